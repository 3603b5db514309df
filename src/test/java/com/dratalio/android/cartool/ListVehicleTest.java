/*
 * Robolectric tests of the vehicle list screen on the example data. They cover the vehicle names
 * in order, the period, fill-up, consumption and service figures drawn in each group row, and the
 * bar buttons that expanding a row enables. They also cover the per-part child rows, a vehicle
 * delete that waits for a confirm dialog and removes the vehicle's services and fill-ups, and the
 * about popup reached through the app menu. Each group view is built fresh from the adapter when
 * it is checked.
 */
package com.dratalio.android.cartool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListVehicleTest extends ScreenTest {
    private ListVehicle list;
    /**
     * The vehicle list, looked up once after the screen has finished loading.
     */
    private ExpandableListView elv;

    @Before
    public void startWithExampleData() {
        // The first ListVehicle starts another, and startNext opens that second one, whose data is
        // already built.
        list = (ListVehicle) startNext(startIdle(ListVehicle.class));
        elv = list.findViewById(R.id.vehicles_elv);
    }

    private View group(int i) {
        // Each call builds a new view from the adapter, so the figures reflect the data at that
        // moment.
        return elv.getExpandableListAdapter().getGroupView(i, false, null, elv);
    }

    @Test
    public void firstStartListsExampleVehiclesWithTheirFigures() {
        ExpandableListAdapter a = elv.getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        // Names come from the adapter's group objects, so the joined string checks both the count
        // and the order.
        for (int i = 0; i < a.getGroupCount(); i++) names.add(((Vehicle) a.getGroup(i)).Name);
        assertEquals("[Demo. Pajero IO, Demo. VolksWagen Passat, Your vehicle here]", names.toString());

        View pajero = group(0);
        // The Pajero row shows its first and last fill-up dates, the day count between them, its
        // 16 fill-ups, and the consumption value with its unit.
        assertEquals("08.05.14 - 22.02.16", text(pajero, R.id.period_fu_date_tv));
        assertEquals("655", text(pajero, R.id.days_after_first_tv));
        assertEquals("16", text(pajero, R.id.total_filups_tv));
        assertEquals("10.18", text(pajero, R.id.consump_val_tv));
        assertEquals("L/100km", text(pajero, R.id.consump_nam_tv));
        // Pajero: two services pending, none near or late; Passat: one late.
        assertEquals(View.VISIBLE, pajero.findViewById(R.id.services_ll).getVisibility());
        assertEquals(View.GONE, pajero.findViewById(R.id.expired_service_ll).getVisibility());
        View passat = group(1);
        assertEquals(View.VISIBLE, passat.findViewById(R.id.expired_service_ll).getVisibility());
        assertEquals("1", text(passat, R.id.service_expired_val_tv));
        // Group 2 has no fill-ups, so it shows the no-fill-ups text and hides the services block.
        assertEquals(View.VISIBLE, group(2).findViewById(R.id.no_fillups_tv).getVisibility());
        assertEquals(View.GONE, group(2).findViewById(R.id.services_ll).getVisibility());
    }

    @Test
    public void expandingVehicleEnablesEditorButtonsAndShowsParts() {
        // Edit is disabled until a row is expanded; expanding group 1 enables edit, delete,
        // consumption and service.
        assertFalse(list.findViewById(R.id.abb_edit_ib).isEnabled());
        elv.expandGroup(1);
        for (int id : new int[]{R.id.abb_edit_ib, R.id.abb_delete_ib, R.id.abb_consumption_ib, R.id.abb_service_ib})
            assertTrue(list.findViewById(id).isEnabled());
        ExpandableListAdapter a = elv.getExpandableListAdapter();
        // The Passat has one child row per part; the second part lists 9 fill-ups with its period
        // and volume.
        assertEquals(2, a.getChildrenCount(1));
        View part = a.getChildView(1, 1, true, null, elv);
        assertEquals("04.06.12 - 25.07.12", text(part, R.id.part_period_tv));
        assertEquals("9", text(part, R.id.tot_fuelloads_tv));
        assertEquals("MPG(US)", text(part, R.id.consump_nam_tv));
        assertEquals("47.53", text(part, R.id.volume_tv));
    }

    @Test
    public void deleteAsksThenRemovesVehicleWithItsRecords() {
        elv.expandGroup(1);
        long passatId = ((Vehicle) elv.getExpandableListAdapter().getGroup(1)).id;
        list.findViewById(R.id.abb_delete_ib).performClick();
        // Until the dialog is answered, all three vehicles remain stored.
        assertEquals(3, CtDatabase.getInstance(list).listVehicle().size());
        confirm();
        idle();
        assertEquals(2, elv.getExpandableListAdapter().getGroupCount());
        CtDatabase db = CtDatabase.getInstance(list);
        // Besides the row, the vehicle's services and fill-ups are gone, so both counts for its id
        // drop to zero.
        assertEquals(0, db.listCarService(passatId).size());
        assertEquals(0, new FuelProcessor(list, passatId).getSize());
    }

    @Test
    public void navigationOpensAppMenuAndAboutShowsVersion() {
        list.findViewById(R.id.abt_navigation_ib).performClick();
        idle();
        // The menu popup is created after the click is handled, so the looper runs before the
        // latest popup is taken.
        PopupWindow menu = shadowOf(list.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.about_ll).performClick();
        idle();
        PopupWindow about = shadowOf(list.getApplication()).getLatestPopupWindow();
        // The about entry opens a second popup, which shows the app version string.
        assertEquals("v1.3.8 (25)", text(about.getContentView(), R.id.appVersion_tv));
    }
}
