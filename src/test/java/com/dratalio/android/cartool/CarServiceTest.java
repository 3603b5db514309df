/*
 * Robolectric tests of the service screens, run against the example data that the vehicle list
 * holds after its first start. A test expands a vehicle's group in that list and presses its
 * service button, then checks the rows, colors and detail views that ListCarService's adapter
 * builds. Other tests drive EditCarService to add, edit or reject services and then read the
 * results back from CtDatabase. Every test starts from the ListVehicle screen that
 * startWithExampleData puts in the vehicles field.
 */
package com.dratalio.android.cartool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDatePickerDialog;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CarServiceTest extends ScreenTest {
    private ListVehicle vehicles;

    @Before
    public void startWithExampleData() {
        vehicles = (ListVehicle) startNext(startIdle(ListVehicle.class));
    }

    /**
     * Expanding a group picks the vehicle that the service button acts on. The result is an
     * Activity, because a vehicle with no services gets the editor instead of the list (see the
     * last test).
     */
    private Activity servicesOf(int group) {
        ((ExpandableListView) vehicles.findViewById(R.id.vehicles_elv)).expandGroup(group);
        vehicles.findViewById(R.id.abb_service_ib).performClick();
        return startNext(vehicles);
    }

    private static ExpandableListView rows(Activity screen) {
        return screen.findViewById(R.id.carservice_elv);
    }

    private static View row(Activity screen, int group) {
        // Passing a null convertView makes the adapter build a fresh row for the group, so the
        // checks read what it binds now, whether or not the row is on screen.
        return rows(screen).getExpandableListAdapter().getGroupView(group, false, null, rows(screen));
    }

    /**
     * Resolves the color through a context so it can be compared with
     * TextView.getCurrentTextColor().
     */
    private int color(int id) {
        return ContextCompat.getColor(vehicles, id);
    }

    @Test
    public void servicesAreListedByDateWithTheirMarks() {
        // Group 1 is the Passat, with 12 services; dates show as dd.MM.yy.
        Activity services = servicesOf(1);
        assertEquals("Demo. VolksWagen Passat", text(services, R.id.name_tv));
        assertEquals("170691", text(services, R.id.last_odometer_val_tv));
        ExpandableListAdapter list = rows(services).getExpandableListAdapter();
        assertEquals(12, list.getGroupCount());
        assertEquals("16.05.09", text(row(services, 0), R.id.date_tv));

        // Row 8 is late by 318: the last odometer 170691 minus the due odometer 170373 shown in
        // its details.
        View late = row(services, 8);
        assertEquals("318", text(late, R.id.wait_distance_tv));
        assertEquals(color(R.color.ictint_service_late), ((TextView) late.findViewById(R.id.wait_distance_tv)).getCurrentTextColor());
        // Row 9 still has 3193 to go before it is due.
        View pending = row(services, 9);
        assertEquals("3193", text(pending, R.id.wait_distance_tv));
        assertEquals(color(R.color.ictint_service_pending), ((TextView) pending.findViewById(R.id.wait_distance_tv)).getCurrentTextColor());
        // Row 6 has no next-service odometer, so that panel is hidden.
        assertEquals(View.GONE, row(services, 6).findViewById(R.id.nextservice_odo_ll).getVisibility());

        // 8318 = 170691 − 162373, the distance since the service; the due mark 170373 is 8000 past
        // the service odometer.
        View details = list.getChildView(8, 0, true, null, rows(services));
        assertEquals("162373", text(details, R.id.odometer_val_tv));
        assertEquals("170373", text(details, R.id.odometer_next_val_tv));
        assertEquals("8318", text(details, R.id.drove_from_here_tv));
        assertEquals("174.00", text(details, R.id.price_val_tv));
    }

    @Test
    public void notifyDistanceSettingMarksNearServices() {
        // A notify distance of 4000 exceeds row 9's remaining 3193, so that row takes the notify
        // color.
        PreferenceManager.getDefaultSharedPreferences(vehicles).edit()
                .putString(vehicles.getString(R.string.pref_service_notifidist_key), "4000").commit();
        Activity services = servicesOf(1);
        View near = row(services, 9);
        assertEquals(color(R.color.ictint_service_pending_notify), ((TextView) near.findViewById(R.id.wait_distance_tv)).getCurrentTextColor());
    }

    @Test
    public void clearedNotifyDistanceFallsBackToDefault() {
        // An empty setting must not break the parse, and whatever default replaces it must leave
        // row 9, 3193 away, without the notify color.
        PreferenceManager.getDefaultSharedPreferences(vehicles).edit()
                .putString(vehicles.getString(R.string.pref_service_notifidist_key), "").commit();
        Activity services = servicesOf(1);
        assertEquals(color(R.color.ictint_service_pending), ((TextView) row(services, 9).findViewById(R.id.wait_distance_tv)).getCurrentTextColor());
    }

    @Test
    public void rowExpandedAfterRotationStaysExpandedOnReturn() {
        ((ExpandableListView) vehicles.findViewById(R.id.vehicles_elv)).expandGroup(1);
        vehicles.findViewById(R.id.abb_service_ib).performClick();
        // The group expanded on the service list has to survive the helper's rotation and return.
        assertTrue(turnExpandAndReturn(vehicles, ListCarService.class, R.id.carservice_elv, 3).isGroupExpanded(3));
    }

    @Test
    public void pickingAnotherVehicleKeepsWhatWasTyped() {
        EditCarService editor = start(EditCarService.class);
        type(editor, R.id.odometer_et, "1234");
        ((Spinner) editor.findViewById(R.id.vehicle_spin)).setSelection(2);
        // Lets the spinner's selection listener run before the typed text is checked.
        idle();
        assertEquals("1234", text(editor, R.id.odometer_et));
    }

    /**
     * Saving is refused twice, first with an empty odometer and then with an empty name; the
     * editor stays open until both are filled.
     */
    @Test
    public void newServiceIsCheckedThenStoredAndCounted() {
        Activity services = servicesOf(0);
        services.findViewById(R.id.abb_new_ib).performClick();
        EditCarService editor = (EditCarService) startNext(services);
        View ok = editor.findViewById(R.id.ebb_ok_button);
        ok.performClick();
        assertEquals(editor.getString(R.string.err_odometer_empty), text(editor, R.id.err_odometer_tv));
        type(editor, R.id.odometer_et, "95400");
        ok.performClick();
        assertEquals(editor.getString(R.string.err_servicename_empty), text(editor, R.id.err_servicename_tv));
        assertFalse(editor.isFinishing());

        editor.findViewById(R.id.servicedate_tv).performClick();
        // Sets the date through the picker Robolectric recorded last and confirms it with the
        // positive button.
        DatePickerDialog date = (DatePickerDialog) ShadowDatePickerDialog.getLatestDialog();
        date.updateDate(2016, Calendar.MARCH, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("01.03.16", text(editor, R.id.servicedate_tv));
        type(editor, R.id.servicename_et, "Brake pads");
        type(editor, R.id.expiredist_et, "100");
        type(editor, R.id.price_et, "80");
        type(editor, R.id.note_et, "Front");
        ok.performClick();
        // A finishing editor means the save went through.
        assertTrue(editor.isFinishing());
        returnTo(services, editor);

        List<CarService> stored = CtDatabase.getInstance(services).listCarService(vehicleId(0));
        // The test takes the last stored service as the new one.
        CarService added = stored.get(stored.size() - 1);
        assertEquals("Brake pads", added.Name);
        assertEquals(95400, added.Odometer);
        assertEquals(100, added.ExpireDistance);
        // Delta 0: the price must be exactly 80.
        assertEquals(80, added.Price, 0);
        // Group 0 now lists 9 services, one more than before.
        assertEquals(9, rows(services).getExpandableListAdapter().getGroupCount());
        // 95400 + 100 is within 500 of the last odometer: the vehicle list counts it as near.
        returnTo(vehicles, services);
        View pajero = ((ExpandableListView) vehicles.findViewById(R.id.vehicles_elv)).getExpandableListAdapter()
                .getGroupView(0, false, null, rows(vehicles));
        assertEquals("1", text(pajero, R.id.service_pending_val_tv));
    }

    /**
     * Reads the id from the Vehicle object behind that group of the vehicle list.
     */
    private long vehicleId(int group) {
        return ((Vehicle) ((ExpandableListView) vehicles.findViewById(R.id.vehicles_elv)).getExpandableListAdapter().getGroup(group)).id;
    }

    /**
     * Row 8 ("Oil changed") is the Passat's late service. Once it is marked done, its next-service
     * panel is hidden and the vehicle has no expired services left.
     */
    @Test
    public void serviceMarkedDoneIsSavedAndLosesItsLateMark() {
        Activity services = servicesOf(1);
        rows(services).expandGroup(8);
        services.findViewById(R.id.abb_edit_ib).performClick();
        EditCarService editor = (EditCarService) startNext(services);
        assertEquals("Oil changed", ((EditText) editor.findViewById(R.id.servicename_et)).getText().toString());
        ((CheckBox) editor.findViewById(R.id.service_done_cb)).setChecked(true);
        editor.findViewById(R.id.ebb_ok_button).performClick();
        returnTo(services, editor);
        assertEquals(View.GONE, row(services, 8).findViewById(R.id.nextservice_odo_ll).getVisibility());
        assertEquals(0, new CarServiceProcessor(services, vehicleId(1)).getExpiredServices());
    }

    @Test
    public void deleteAsksThenRemovesService() {
        Activity services = servicesOf(1);
        rows(services).expandGroup(3);
        services.findViewById(R.id.abb_delete_ib).performClick();
        // Still 12: nothing is deleted until the dialog is confirmed.
        assertEquals(12, CtDatabase.getInstance(services).listCarService(vehicleId(1)).size());
        confirm();
        idle();
        assertEquals(11, CtDatabase.getInstance(services).listCarService(vehicleId(1)).size());
        assertEquals(11, rows(services).getExpandableListAdapter().getGroupCount());
    }

    /**
     * Vehicle 2 has no services, so the service button opens the editor straight away with the
     * vehicle chooser disabled.
     */
    @Test
    public void serviceButtonOfVehicleWithoutServicesOpensEditorForIt() {
        EditCarService editor = (EditCarService) servicesOf(2);
        assertFalse(editor.findViewById(R.id.vehicle_ll).isEnabled());
        type(editor, R.id.odometer_et, "1000");
        type(editor, R.id.servicename_et, "Tires");
        editor.findViewById(R.id.ebb_ok_button).performClick();
        assertEquals("Tires", CtDatabase.getInstance(editor).listCarService(vehicleId(2)).get(0).Name);
    }
}
