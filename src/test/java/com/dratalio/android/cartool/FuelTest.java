/*
 * Robolectric tests of the fill-up screens, always reached from the vehicle list that the base
 * class opens with example data. A test expands a vehicle row and presses a bar button, and
 * startNext then opens whatever activity that click started. The test then checks the part
 * spinner, the fill-up rows, the editor's validation messages, and what the database returns
 * through readLastFuelLoad. When an editor finishes, returnTo hands its result back to the list
 * before the list is checked again. Group indices follow the vehicle list's order: group 1 has two
 * parts, and group 2 has no fill-ups.
 */
package com.dratalio.android.cartool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FuelTest extends ScreenTest {
    /**
     * The list screen that every test starts from; startNext stops it behind each screen it opens.
     */
    private ListVehicle vehicles;
    /**
     * Read once at setup, so later database queries for group 1 do not depend on the list after it
     * changes.
     */
    private long passatId;

    @Before
    public void startWithExampleData() {
        // startIdle runs the first ListVehicle and its background tasks, and startNext then opens
        // the activity it started; the cast expects that activity to be a ListVehicle too.
        vehicles = (ListVehicle) startNext(startIdle(ListVehicle.class));
        passatId = vehicle(1).id;
    }

    /**
     * Reads the adapter's group object, so the index means the position in the list as currently
     * shown.
     */
    private Vehicle vehicle(int group) {
        return (Vehicle) ((ExpandableListView) vehicles.findViewById(R.id.vehicles_elv)).getExpandableListAdapter().getGroup(group);
    }

    /** Expands a vehicle in the list and presses its fuel button. */
    private android.app.Activity fuelOf(int group) {
        ((ExpandableListView) vehicles.findViewById(R.id.vehicles_elv)).expandGroup(group);
        // The consumption button acts on the expanded row; fuelOf returns whatever was started, a
        // ListFuelLoad for a vehicle with fill-ups or an EditFuelLoad for group 2.
        vehicles.findViewById(R.id.abb_consumption_ib).performClick();
        return startNext(vehicles);
    }

    /**
     * Looked up on every call, so assertions made after an edit or delete see the list's current
     * adapter.
     */
    private static ExpandableListView rows(ListFuelLoad screen) {
        return screen.findViewById(R.id.fuelloads_elv);
    }

    @Test
    public void partsAndTheirFillUpsAreListed() {
        ListFuelLoad fuel = (ListFuelLoad) fuelOf(1);
        Spinner parts = fuel.findViewById(R.id.fp_period_spin);
        SpinnerAdapter partAdapter = parts.getAdapter();
        // Group 1 has two parts; each spinner entry shows its period across two lines and the
        // consumption unit name.
        assertEquals(2, partAdapter.getCount());
        View first = partAdapter.getView(0, null, parts);
        assertEquals("17.04.12 - \n28.05.12", text(first, R.id.part_period_tv));
        assertEquals("MPG(US)", text(first, R.id.consump_nam_tv));

        // The screen opens on the second part, position 1, whose nine fill-ups fill the list.
        assertEquals(1, parts.getSelectedItemPosition());
        ExpandableListAdapter list = rows(fuel).getExpandableListAdapter();
        assertEquals(9, list.getGroupCount());
        View row = list.getGroupView(1, false, null, rows(fuel));
        assertEquals("09.06.12", text(row, R.id.date_tv));
        assertEquals("Note 1", text(row, R.id.note_tv));
        // The first row's child view holds the details: the odometer reading and the distance
        // since the previous fill-up.
        View details = list.getChildView(0, 0, true, null, rows(fuel));
        assertEquals("163894", text(details, R.id.odometer_val_tv));
        assertEquals("37", text(details, R.id.distance_last_odo_tv));

        parts.setSelection(0);
        // Picking part 0 swaps the rows to that part's seven fill-ups; both the adapter and the
        // view are checked so that they agree.
        assertEquals(7, rows(fuel).getExpandableListAdapter().getGroupCount());
        assertEquals(7, rows(fuel).getCount());
    }

    @Test
    public void newFillUpIsCheckedThenStoredAndListed() {
        ListFuelLoad fuel = (ListFuelLoad) fuelOf(1);
        fuel.findViewById(R.id.abb_new_ib).performClick();
        EditFuelLoad editor = (EditFuelLoad) startNext(fuel);
        // The last stored fill-up is read before anything is typed, so the editor's preselected
        // station and fuel type can be compared with it.
        FuelLoad last = CtDatabase.getInstance(fuel).readLastFuelLoad(passatId);
        assertEquals(last.StationID, ((FuelStation) ((Spinner) editor.findViewById(R.id.fuelstation_spin)).getSelectedItem()).id);
        assertEquals(last.FuelTypeID, ((FuelType) ((Spinner) editor.findViewById(R.id.fueltype_spin)).getSelectedItem()).id);
        View ok = editor.findViewById(R.id.ebb_ok_button);
        ok.performClick();
        // Pressing OK with an empty odometer shows the empty-odometer message in its error field.
        assertEquals(editor.getString(R.string.err_odometer_empty), text(editor, R.id.err_odometer_tv));
        type(editor, R.id.odometer_et, "164689");
        ok.performClick();
        // 164689 is rejected as too low, and the message is formatted with that typed value.
        assertEquals(String.format(editor.getString(R.string.err_odometer_low), 164689), text(editor, R.id.err_odometer_tv));
        type(editor, R.id.odometer_et, "165000");
        ok.performClick();
        // 165000 passes the odometer check, which hides that error field; the volume check then
        // fails, so the editor stays open.
        assertEquals(View.GONE, editor.findViewById(R.id.err_odometer_tv).getVisibility());
        assertEquals(editor.getString(R.string.err_volume_empty), text(editor, R.id.err_volume_tv));
        assertFalse(editor.isFinishing());

        type(editor, R.id.volume_et, "40");
        type(editor, R.id.money_et, "60");
        ((CheckBox) editor.findViewById(R.id.fullTank_cb)).setChecked(true);
        ((Spinner) editor.findViewById(R.id.fuelstation_spin)).setSelection(1);
        ((Spinner) editor.findViewById(R.id.fueltype_spin)).setSelection(2);
        type(editor, R.id.note_et, "Highway");
        ok.performClick();
        // With volume filled in, every check passes and the editor finishes; returnTo then gives
        // the result to the list.
        assertTrue(editor.isFinishing());
        returnTo(fuel, editor);

        FuelLoad stored = CtDatabase.getInstance(fuel).readLastFuelLoad(passatId);
        assertEquals(165000, stored.Odometer);
        assertEquals(40, stored.Volume, 0);
        assertEquals(60, stored.Money, 0);
        assertTrue(stored.FullTank);
        // In the example data, spinner positions 1 and 2 resolve to these station and fuel type
        // names.
        assertEquals("Gulf", stored.StationName);
        assertEquals("Super", stored.FuelTypeName);
        assertEquals("Highway", stored.Note);
        // The open part grows from nine rows to ten, and a fresh FuelProcessorParts counts ten in
        // part 1 as well.
        assertEquals(10, rows(fuel).getExpandableListAdapter().getGroupCount());
        assertEquals(10, new FuelProcessorParts(fuel, passatId).part(1).getSize());
    }

    @Test
    public void expandedFillUpIsEdited() {
        ListFuelLoad fuel = (ListFuelLoad) fuelOf(1);
        // The edit button works on the expanded row, so expanding group 2 makes the editor open
        // that fill-up, prefilled with its odometer.
        rows(fuel).expandGroup(2);
        fuel.findViewById(R.id.abb_edit_ib).performClick();
        EditFuelLoad editor = (EditFuelLoad) startNext(fuel);
        assertEquals("164127", ((EditText) editor.findViewById(R.id.odometer_et)).getText().toString());
        type(editor, R.id.note_et, "Winter tires");
        editor.findViewById(R.id.ebb_ok_button).performClick();
        returnTo(fuel, editor);
        // The child view is rebuilt after returnTo, so it shows the note saved by the editor.
        View details = rows(fuel).getExpandableListAdapter().getChildView(2, 0, true, null, rows(fuel));
        assertEquals("Winter tires", text(details, R.id.note_tv));
    }

    @Test
    public void fillUpAndPartsAreDeletedAfterConfirmation() {
        ListFuelLoad fuel = (ListFuelLoad) fuelOf(1);
        rows(fuel).expandGroup(4);
        // Whether delete is enabled depends on the expanded row: row 4 leaves it disabled, and row
        // 8, the last of nine, enables it.
        assertFalse(fuel.findViewById(R.id.abb_delete_ib).isEnabled());
        rows(fuel).expandGroup(8);
        assertTrue(fuel.findViewById(R.id.abb_delete_ib).isEnabled());
        fuel.findViewById(R.id.abb_delete_ib).performClick();
        confirm();
        idle();
        // Deletion waits for confirm and the looper to run; then one of the nine rows is gone.
        assertEquals(8, rows(fuel).getExpandableListAdapter().getGroupCount());

        // Deleting a part also asks first; afterwards one part is left, and FuelProcessor counts
        // the seven fill-ups of the other part.
        fuel.findViewById(R.id.delete_part_ib).performClick();
        confirm();
        idle();
        assertEquals(1, ((Spinner) fuel.findViewById(R.id.fp_period_spin)).getCount());
        assertEquals(7, new FuelProcessor(fuel, passatId).getSize());
        // Deleting the remaining part leaves the vehicle without fill-ups, and the screen starts
        // the vehicle list.
        fuel.findViewById(R.id.delete_part_ib).performClick();
        confirm();
        idle();
        assertEquals(ListVehicle.class.getName(), shadowOf(fuel).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletingFirstPartShowsTheOther() {
        ListFuelLoad fuel = (ListFuelLoad) fuelOf(1);
        ((Spinner) fuel.findViewById(R.id.fp_period_spin)).setSelection(0);
        // idle lets the list reload for part 0 before a row is expanded.
        idle();
        rows(fuel).expandGroup(5);
        fuel.findViewById(R.id.delete_part_ib).performClick();
        confirm();
        idle();
        // Deleting the first part switches the list to the other part's nine fill-ups.
        assertEquals(9, rows(fuel).getCount());
    }

    @Test
    public void rowExpandedAfterRotationStaysExpandedOnReturn() {
        ((ExpandableListView) vehicles.findViewById(R.id.vehicles_elv)).expandGroup(1);
        vehicles.findViewById(R.id.abb_consumption_ib).performClick();
        // turnExpandAndReturn opens the started fuel list, recreates it, expands row 3, then stops
        // and restarts it before the check.
        assertTrue(turnExpandAndReturn(vehicles, ListFuelLoad.class, R.id.fuelloads_elv, 3).isGroupExpanded(3));
    }

    /** Opens the graph menu; its items stand in menu order: none, consumption, price per volume, ... */
    private ListView graphMenu(ListFuelLoad fuel) {
        // The popup is created after the click is handled, so the looper runs before the latest
        // popup is fetched.
        fuel.findViewById(R.id.abb_flgraphmenu_ib).performClick();
        idle();
        PopupWindow popup = shadowOf(fuel.getApplication()).getLatestPopupWindow();
        // The popup's content is either the menu list itself or a container that holds the list as
        // its first child.
        return popup.getContentView() instanceof ListView ? (ListView) popup.getContentView()
                : (ListView) ((android.view.ViewGroup) popup.getContentView()).getChildAt(0);
    }

    @Test
    public void graphTypeIsPickedAndBarsSwitchOnAndOff() {
        // Group 0 is used because its fill-up rows show the graph bar by default.
        ListFuelLoad fuel = (ListFuelLoad) fuelOf(0);
        View bar = rows(fuel).getExpandableListAdapter().getGroupView(0, false, null, rows(fuel)).findViewById(R.id.graph_ll);
        assertEquals(View.VISIBLE, bar.getVisibility());

        ListView menu = graphMenu(fuel);
        // Menu item 1 is checked at first; clicking position 2 moves the check there, as seen when
        // the menu opens again.
        assertTrue(((MenuItem) menu.getItemAtPosition(1)).isChecked());
        menu.performItemClick(null, 2, 0);
        assertTrue(((MenuItem) graphMenu(fuel).getItemAtPosition(2)).isChecked());

        // The graph button toggles the bars, and group views are rebuilt after each click so they
        // show the current state.
        fuel.findViewById(R.id.abb_flgraph_cbib).performClick();
        bar = rows(fuel).getExpandableListAdapter().getGroupView(0, false, null, rows(fuel)).findViewById(R.id.graph_ll);
        assertEquals(View.GONE, bar.getVisibility());
        fuel.findViewById(R.id.abb_flgraph_cbib).performClick();
        bar = rows(fuel).getExpandableListAdapter().getGroupView(0, false, null, rows(fuel)).findViewById(R.id.graph_ll);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void fuelButtonOfVehicleWithoutFillUpsOpensEditorForIt() {
        // For the vehicle without fill-ups the fuel button opens the editor directly, with the
        // vehicle picker locked to that vehicle.
        EditFuelLoad editor = (EditFuelLoad) fuelOf(2);
        assertFalse(editor.findViewById(R.id.vehicle_ll).isEnabled());
        assertEquals("Your vehicle here", ((Vehicle) ((Spinner) editor.findViewById(R.id.vehicle_spin)).getSelectedItem()).Name);
    }

    @Test
    public void floatingButtonOpensEditorWhereVehicleIsPicked() {
        // The floating button opens the editor with no vehicle fixed, so its picker is enabled.
        vehicles.findViewById(R.id.fab).performClick();
        EditFuelLoad editor = (EditFuelLoad) startNext(vehicles);
        assertTrue(editor.findViewById(R.id.vehicle_ll).isEnabled());
        // Spinner position 2 is then selected; the result is read back through the list's group 2,
        // so the picker is expected to follow the list's order.
        type(editor, R.id.odometer_et, "1200");
        ((Spinner) editor.findViewById(R.id.vehicle_spin)).setSelection(2);
        type(editor, R.id.volume_et, "30");
        editor.findViewById(R.id.ebb_ok_button).performClick();
        assertEquals(1200, CtDatabase.getInstance(editor).readLastFuelLoad(vehicle(2).id).Odometer);
    }
}
