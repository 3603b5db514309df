/*
 * Robolectric tests of the unit converter screen. Typing into one field of a page fills the other
 * fields of that page, and the page buttons switch between distance, volume, temperature,
 * consumption and tire pages. Tests also check that a page shows its last value again when
 * reopened, that the tire page shows its comparison texts, and that recreating the screen leaves a
 * single page in its content container.
 */
package com.dratalio.android.cartool;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UConverterTest extends ScreenTest {
    private UConverter converter;

    @Before
    public void startConverter() {
        converter = startIdle(UConverter.class);
    }

    /**
     * A page switch is completed only after the looper runs, so every click is followed by idle.
     */
    private void page(int button) {
        converter.findViewById(button).performClick();
        idle();
    }

    private EditText editor(int id) {
        return converter.findViewById(id);
    }

    @Test
    public void valueTypedInOneUnitFillsTheOthers() {
        // Typing 10 in field 0 gives 6.214 in field 2 and 10000 in field 1; 0 gives 0.000, so
        // field 2 shows three decimals.
        editor(R.id.calc_distance_0).setText("10");
        assertEquals("6.214", editor(R.id.calc_distance_2).getText().toString());
        assertEquals("10000", editor(R.id.calc_distance_1).getText().toString());
        editor(R.id.calc_distance_0).setText("0");
        assertEquals("0.000", editor(R.id.calc_distance_2).getText().toString());

        page(R.id.temperature_ib);
        editor(R.id.calc_temperature_0).setText("100");
        assertEquals("212.000", editor(R.id.calc_temperature_1).getText().toString());

        page(R.id.consumption_ib);
        editor(R.id.calc_consumption_0).setText("5");
        assertEquals("20.000", editor(R.id.calc_consumption_1).getText().toString());
    }

    @Test
    public void lastValueTypedIsBackWhenPageOpensAgain() {
        EditText miles = editor(R.id.calc_distance_2);
        // The field takes focus before the text is set, as it would when a user types in it.
        miles.requestFocus();
        miles.setText("5");
        page(R.id.volume_ib);
        page(R.id.distance_ib);
        // After leaving the distance page and coming back, the typed 5 comes back as 5.000 and
        // field 0 as 8.047.
        assertEquals("5.000", editor(R.id.calc_distance_2).getText().toString());
        assertEquals("8.047", editor(R.id.calc_distance_0).getText().toString());
    }

    @Test
    public void tirePageComparesTires() {
        page(R.id.tire_ib);
        // Before any diameter is chosen, the distance correction is 1.0000.
        assertEquals("1.0000", text(converter, R.id.dist_correction_tv));
        ((android.widget.Spinner) converter.findViewById(R.id.current_diameter_spin)).setSelection(1);
        idle();
        assertEquals("+25mm  +1.00\"", text(converter, R.id.wheel_diameter_tv));
        // A speed reading of eleven nines is expected to show "0" as the actual speed.
        editor(R.id.speed_reading_et).setText("99999999999");
        assertEquals("0", text(converter, R.id.speed_actual_tv));
    }

    @Test
    public void rotationKeepsOneCalculator() {
        // The controller is built directly so that recreate can be called on it.
        ActivityController<UConverter> turned = Robolectric.buildActivity(UConverter.class).setup();
        turned.recreate();
        idle();
        // After recreation, content_ll holds exactly one child.
        assertEquals(1, ((ViewGroup) turned.get().findViewById(R.id.content_ll)).getChildCount());
    }
}
