/*
 * Robolectric tests of the vehicle editor and the tire editor it opens, against the example data
 * of three vehicles. Tests start EditVehicle from the list's new or edit buttons, with the
 * expanded group picking the vehicle to edit. After saving they read CtDatabase or the list
 * adapter to see what was stored. The last test starts EditTire on its own with two tire sizes and
 * checks the values it derives.
 */
package com.dratalio.android.cartool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditVehicleTest extends ScreenTest {
    private ListVehicle list;

    @Before
    public void startWithExampleData() {
        list = (ListVehicle) startNext(startIdle(ListVehicle.class));
    }

    private List<Vehicle> vehicles() {
        return CtDatabase.getInstance(list).listVehicle();
    }

    /**
     * Presses a button on the vehicle list and returns the editor that the click starts.
     */
    private EditVehicle open(int button) {
        list.findViewById(button).performClick();
        return (EditVehicle) startNext(list);
    }

    @Test
    public void newVehicleIsAddedAndListed() {
        // Pressing OK on an empty form shows the error and adds nothing; there are still 3
        // vehicles.
        EditVehicle editor = open(R.id.abb_new_ib);
        View error = editor.findViewById(R.id.err_vehicle_tv);
        editor.findViewById(R.id.ebb_ok_button).performClick();
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(3, vehicles().size());

        ((EditText) editor.findViewById(R.id.vehicle_name_et)).setText("Audi A4");
        ((EditText) editor.findViewById(R.id.note_et)).setText("Rental");
        ((Spinner) editor.findViewById(R.id.consumption_spin)).setSelection(1);
        editor.findViewById(R.id.ebb_ok_button).performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertTrue(editor.isFinishing());
        returnTo(list, editor);

        // The test expects the new vehicle first in listVehicle(); the list then shows 4 groups.
        Vehicle audi = vehicles().get(0);
        assertEquals("Audi A4", audi.Name);
        assertEquals("Rental", audi.Note);
        assertEquals(1, audi.ConsumptionID);
        ExpandableListView elv = list.findViewById(R.id.vehicles_elv);
        assertEquals(4, elv.getExpandableListAdapter().getGroupCount());
    }

    /**
     * First OK without edits must report no change; the second round renames group 2 and expects
     * the update toast.
     */
    @Test
    public void editedNameIsSavedAndUnchangedIsReported() {
        ((ExpandableListView) list.findViewById(R.id.vehicles_elv)).expandGroup(2);
        EditVehicle editor = open(R.id.abb_edit_ib);
        editor.findViewById(R.id.ebb_ok_button).performClick();
        assertEquals(list.getString(R.string.info_record_nochanged), ShadowToast.getTextOfLatestToast());

        list.findViewById(R.id.abb_edit_ib).performClick();
        editor = (EditVehicle) startNext(list);
        ((EditText) editor.findViewById(R.id.vehicle_name_et)).setText("My Golf");
        editor.findViewById(R.id.ebb_ok_button).performClick();
        assertEquals(list.getString(R.string.info_record_updated), ShadowToast.getTextOfLatestToast());
        returnTo(list, editor);
        ExpandableListView elv = list.findViewById(R.id.vehicles_elv);
        assertEquals("My Golf", ((Vehicle) elv.getExpandableListAdapter().getGroup(2)).Name);
    }

    /**
     * The Passat (group 1) has non-standard tires, so the checkbox is off and the tire panel
     * shows. The sizes picked in EditTire come back formatted as width/ratio R diameter.
     */
    @Test
    public void tiresChosenInTireEditorAreShownAndSaved() {
        ((ExpandableListView) list.findViewById(R.id.vehicles_elv)).expandGroup(1);
        EditVehicle editor = open(R.id.abb_edit_ib);
        assertFalse(((CheckBox) editor.findViewById(R.id.standard_tires_cb)).isChecked());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.tires_ll).getVisibility());
        editor.findViewById(R.id.edit_tires_ib).performClick();
        EditTire tires = (EditTire) startNext(editor);
        assertEquals("215", ((Spinner) tires.findViewById(R.id.standard_width_spin)).getSelectedItem());
        assertEquals("17", ((Spinner) tires.findViewById(R.id.current_diameter_spin)).getSelectedItem());
        select(tires, R.id.standard_width_spin, "205");
        select(tires, R.id.standard_ratio_spin, "55");
        select(tires, R.id.standatd_diameter_spin, "16");
        select(tires, R.id.current_width_spin, "225");
        select(tires, R.id.current_ratio_spin, "45");
        select(tires, R.id.current_diameter_spin, "17");
        tires.findViewById(R.id.ebb_ok_button).performClick();
        returnTo(editor, tires);

        assertEquals("205/55 R16", text(editor, R.id.tire_standard_tv));
        assertEquals("225/45 R17", text(editor, R.id.tire_current_tv));
        editor.findViewById(R.id.ebb_ok_button).performClick();
        Vehicle saved = vehicles().get(1);
        assertEquals("205/55 R16", saved.StandardTire.toString());
        assertEquals("225/45 R17", saved.CurrentTire.toString());
    }

    /**
     * Selects the item equal to value; if none matches, the selection stays as it was. idle() lets
     * the spinner listeners update the screen.
     */
    private void select(EditTire screen, int spinner, String value) {
        Spinner s = screen.findViewById(spinner);
        for (int i = 0; i < s.getCount(); i++)
            if (s.getItemAtPosition(i).equals(value)) s.setSelection(i);
        idle();
    }

    /**
     * 215/65 R16 gives 406.4 + 2·215·0.65 = 685.9 mm, and 225/65 R17 gives 431.8 + 292.5 = 724.3
     * mm. The difference of 38.4 mm is "+38mm", 1.51"; half of it, 19.2 mm, is the clearance
     * change. The ratio 724.3/685.9 ≈ 1.0560, so a reading of 100 means about 106.
     */
    @Test
    public void tireFragmentComparesSizes() {
        Intent intent = new Intent(list, EditTire.class)
                .putExtra(EditTire.EXTRA_TIRE_STANDARD, new Tire(215, 65, 16))
                .putExtra(EditTire.EXTRA_TIRE_CURRENT, new Tire(225, 65, 17));
        EditTire tires = (EditTire) launchIdle(intent);
        ((EditText) tires.findViewById(R.id.speed_reading_et)).setText("100");
        assertEquals("1.0560", text(tires, R.id.dist_correction_tv));
        assertEquals("+38mm  +1.51\"", text(tires, R.id.wheel_diameter_tv));
        assertEquals("+19mm  +0.76\"", text(tires, R.id.clearance_tv));
        assertEquals("106", text(tires, R.id.speed_actual_tv));
    }
}
