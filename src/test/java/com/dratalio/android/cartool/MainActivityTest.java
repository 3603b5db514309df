/*
 * Robolectric tests of MainActivity's buttons: each should start its own screen, and the recreate
 * button should rebuild the example data. Buttons and expected activities sit in two arrays
 * matched by index, and each click is checked against the next started activity.
 */
package com.dratalio.android.cartool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ScreenTest {

    @Test
    public void eachButtonOpensItsScreenAndRecreateRebuildsExampleData() {
        // The list screen runs first so that the example data exists before a vehicle is deleted.
        startIdle(ListVehicle.class);
        MainActivity main = start(MainActivity.class);
        int[] buttons = {R.id.button, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6,
                R.id.button7, R.id.preference_b, R.id.list_service_b};
        Class<?>[] screens = {EditFuelLoad.class, EditVehicle.class, EditTire.class, EditCarService.class,
                ListVehicle.class, ListFuelLoad.class, UConverter.class, Preferences.class, ListCarService.class};
        // The arrays are matched by index, so both must keep the same length and order.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        CtDatabase db = CtDatabase.getInstance(main);
        // One vehicle is deleted so that the count going back to three shows the rebuild took
        // place.
        db.deleteVehicle(db.listVehicle().get(0).id);
        main.findViewById(R.id.recreate_db_b).performClick();
        idle();
        assertEquals(3, db.listVehicle().size());
    }

    @Test
    public void serviceButtonWithoutStoredServicesOpensNewService() {
        // No list screen is started here, and button4 is expected to open EditCarService.
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.button4).performClick();
        assertEquals(EditCarService.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
