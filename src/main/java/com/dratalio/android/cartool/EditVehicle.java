/*
 * Adds, edits or deletes a Vehicle record, depending on the intent extras. A missing vehicle extra
 * means a new record, and the delete flag opens the form read-only so OK confirms the deletion.
 * onCreate wires the views and then showValues fills them from the working copy. Tire editing goes
 * through the EditTire subactivity, whose result is written back into the same copy. On OK the
 * form is read and validated, and one database write is chosen: delete, add, or an update only
 * when the copy differs from the snapshot taken at start. The vehicle is then returned to the
 * caller.
 */
package com.dratalio.android.cartool;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.List;

public class EditVehicle extends AppCompatActivity {
    private static final String TAG = "EditVehicle___";

    /**
     * Callers use this code with startActivityForResult to launch this screen.
     */
    public static final int REQUEST_EDIT_VEHICLE = 210;  // The request code for vehicle
    public static final String EXTRA_VEHICLE = "vehiclevehicle";
    /**
     * On input, true puts the form in deletion mode. On output, true tells the caller the record
     * was removed.
     */
    public static final String EXTRA_VEHICLE_DELETE = "vehicledelete";
    public static final String EXTRA_VEHICLE_TITLE = "vehicletitle";

    /**
     * This is the working copy that readValues and onActivityResult modify. It is also the object
     * returned to the caller.
     */
    private Vehicle vehicle = null;
    /**
     * Snapshot taken before any edits. The OK handler compares the working copy against it to
     * decide whether an update is needed.
     */
    private Vehicle sourceVehicle = null;
    private boolean newRecord = true;
    private boolean deleteRecord = false;

    private EditText vehicle_name_et;
    private EditText note_et;
    private TextView err_vehicle_tv;

    private Spinner consumption_spin;
    private LinearLayout consumption_ll;

    private CheckBox standard_tires_cb;
    private TextView tire_standard_tv;
    private TextView tire_current_tv;
    private LinearLayout tires_ll;
    private ImageButton edit_tires_ib;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_vehicle);
        Common.refreshPreferences(EditVehicle.this);

        // The soft input window should be hidden or closed
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Intent intent = getIntent();
        vehicle = intent.getParcelableExtra(EXTRA_VEHICLE);
        deleteRecord = intent.getBooleanExtra(EXTRA_VEHICLE_DELETE, false);

        // The presence of the vehicle extra alone decides between adding and editing.
        newRecord = vehicle == null;
        if (newRecord) {
            vehicle = new Vehicle();
        }
        // The clone is taken before the views are filled, so it holds the values exactly as they
        // arrived.
        sourceVehicle = Vehicle.clone(vehicle);

        ImageView icon = findViewById(R.id.ebt_icon_iv);
        icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_car));
        TextView titleTV = findViewById(R.id.ebt_title_tv);
        LinearLayout okBut = findViewById(R.id.ebb_ok_button);
        okBut.setOnClickListener(onOkClicked);
        LinearLayout cancelBut = findViewById(R.id.ebb_cancel_button);
        cancelBut.setOnClickListener(onCancelClicked);

        Resources res = getResources();
        // In deletion mode the content block's enable state is set false and the title is blank.
        // The OK button stays wired, and pressing it performs the delete.
        if (deleteRecord) {
            enableControls(false);
            titleTV.setText("");
        } else {
            enableControls(true);
            String title = (newRecord ? res.getString(R.string.edittitle_new_vehicle): res.getString(R.string.edittitle_edit_vehicle));
            titleTV.setText(title);
        }

        err_vehicle_tv = findViewById(R.id.err_vehicle_tv);
        // Passing null clears any error text left on the error view.
        Common.showError(err_vehicle_tv, null);

        vehicle_name_et = findViewById(R.id.vehicle_name_et);
        // The name is validated each time its field loses focus, in addition to the check done on
        // OK.
        vehicle_name_et.setOnFocusChangeListener(focusChangedVehicle);

         note_et = findViewById(R.id.note_et);

        tire_standard_tv = findViewById(R.id.tire_standard_tv);
        tire_current_tv = findViewById(R.id.tire_current_tv);
        tires_ll = findViewById(R.id.tires_ll);

        standard_tires_cb = findViewById(R.id.standard_tires_cb);
        // The listener is registered before showValues runs, so the setChecked call there updates
        // the tire block's visibility whenever it changes the checkbox state.
        standard_tires_cb.setOnCheckedChangeListener(onTiresCheckedListener);
        edit_tires_ib = findViewById(R.id.edit_tires_ib);
        edit_tires_ib.setOnClickListener(onTireEditClick);

        consumption_ll = findViewById(R.id.consumption_ll);
        // The consumption block's enable state follows newRecord, just as the content block's
        // follows the delete flag.
        Common.enableView(consumption_ll, newRecord);
        consumption_spin = findViewById(R.id.consumption_spin);
        // Spinner помощник для расхода топлива
        List<Consumption> consumption_data = Calculator.consumptionList(this);

        SpinnerSimpleAdapter consumption_adapter =
                new SpinnerSimpleAdapter(this, R.layout.spin_common_view, consumption_data);
        consumption_adapter.setDropDownViewResource(R.layout.spin_common_dropdown_view);
        consumption_spin.setAdapter(consumption_adapter);
        // The listener shows the second title of the selected consumption entry in consumption_tv.
        consumption_spin.setOnItemSelectedListener(onConsumptionSelected);

         // This must run last, because it writes into every view and the spinner adapter set up
         // above.
         showValues();

    }



    private void showValues() {
        vehicle_name_et.setText(vehicle.Name);
        // ConsumptionID is used directly as a spinner position, and readValues stores the position
        // back. The ID therefore depends on the order of Calculator.consumptionList.
        consumption_spin.setSelection(vehicle.ConsumptionID);
        note_et.setText(vehicle.Note);

        standard_tires_cb.setChecked(vehicle.isStandartTires());

        showTires();
    }

    private void showTires() {
        Resources res = getResources();
        String noset = res.getString(R.string.txt_notdefined);
        // A null tire is displayed as the "not defined" text instead of calling toString on it.
        tire_standard_tv.setText(vehicle.StandardTire == null ? noset : vehicle.StandardTire.toString());
        tire_current_tv.setText(vehicle.CurrentTire == null ? noset : vehicle.CurrentTire.toString());
    }

    private void enableControls(boolean enableControls) {
        LinearLayout contentLO = findViewById(R.id.content_ll);
        Common.enableView(contentLO, enableControls);
    }

    private boolean checkValues() {

        Resources res = getResources();

        // A name containing only spaces counts as empty. For example, "   " trims to a length of
        // 0, so the error is shown and false is returned.
        if (vehicle_name_et.getText().toString().trim().length() <= 0) {
            Common.showError(err_vehicle_tv, res.getString(R.string.err_vehicle_name));
            return false;
        }
        Common.showError(err_vehicle_tv, null);
        return true;
    }


    /**
     * Copies the form fields into the working vehicle. The OK handler calls this before
     * validation.
     */
    private void readValues() {
        vehicle.Name = vehicle_name_et.getText().toString().trim();
        vehicle.Note = note_et.getText().toString().trim();
        vehicle.ConsumptionID = consumption_spin.getSelectedItemPosition();
        // Standard tires in use: no separate current tire
        if (standard_tires_cb.isChecked()) {
            // While the checkbox is checked, only the standard tire applies, so any current tire
            // chosen earlier is dropped on save.
            vehicle.CurrentTire = null;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the tire request is handled. The data is read only on RESULT_OK, so cancelling
        // EditTire leaves both tires unchanged.
        if (requestCode == EditTire.REQUEST_EDIT_TIRE) {
            Common.LogD("___", "EditTire.REQUEST_EDIT_TIRE");
            if (resultCode == RESULT_OK) {
                vehicle.StandardTire = data.getParcelableExtra(EditTire.EXTRA_TIRE_STANDARD);
                vehicle.CurrentTire = data.getParcelableExtra(EditTire.EXTRA_TIRE_CURRENT);
                showTires();
            }
        }
    }


    View.OnFocusChangeListener focusChangedVehicle = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                checkValues();
            }
        }
    };


    private AdapterView.OnItemSelectedListener onConsumptionSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
            // The item is taken from the spinner rather than from the position argument. Both
            // refer to the same entry.
            Consumption con = (Consumption) consumption_spin.getSelectedItem();
            TextView conView = findViewById(R.id.consumption_tv);
            conView.setText(con.getTitle2());
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private CompoundButton.OnCheckedChangeListener onTiresCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A checked box hides the tire block, since no separate current tire is kept in that
            // case.
            tires_ll.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            showTires();
        }
    };

    private View.OnClickListener onTireEditClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(EditVehicle.this, EditTire.class);
            intent.putExtra(EditTire.EXTRA_TIRE_TITLE, "Enter tire parameters");
            // Null tires are passed as they are, and EditTire substitutes empty ones.
            intent.putExtra(EditTire.EXTRA_TIRE_STANDARD, vehicle.StandardTire);
            intent.putExtra(EditTire.EXTRA_TIRE_CURRENT, vehicle.CurrentTire);
            startActivityForResult(intent, EditTire.REQUEST_EDIT_TIRE);
        }
    };

    private View.OnClickListener onOkClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reading comes before checking, so validation sees the final trimmed name. A failed
            // check leaves the screen open with the error shown.
            readValues();
            if (!checkValues()) {
                return;
            }

            String info;
            Intent returnIntent = new Intent();
            CtDatabase db = CtDatabase.getInstance(EditVehicle.this);

            // The delete flag takes precedence over newRecord, so a deletion request never adds a
            // record.
            if (deleteRecord) {
                info = getResources().getString(R.string.info_record_deleted);
                db.deleteVehicle(vehicle.id);
                returnIntent.putExtra(EditVehicle.EXTRA_VEHICLE_DELETE, true);
            } else if (newRecord) {
                info = getResources().getString(R.string.info_record_added);
                // The id returned by addVehicle is stored so the vehicle sent back to the caller
                // carries its new key.
                vehicle.id = db.addVehicle(vehicle);
            } else {
                // The "not changed" message is the default. It is replaced, and the database
                // written, only when equals reports a difference from the snapshot.
                info = getResources().getString(R.string.info_record_nochanged);
                if (!vehicle.equals(sourceVehicle)) {
                    info = getResources().getString(R.string.info_record_updated);
                    db.updateVehicle(vehicle);
                }
            }
            Common.showInfo(EditVehicle.this, info);
            // The database is obtained and closed within each click.
            db.close();

            // The vehicle is returned in all three modes. After a deletion the caller also
            // receives the delete flag.
            returnIntent.putExtra(EditVehicle.EXTRA_VEHICLE, vehicle);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    };

    private View.OnClickListener onCancelClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };



}
