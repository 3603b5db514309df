/*
 * Lets the user add, edit or confirm deletion of a single CarService record, writing the result
 * through CtDatabase. onCreate takes the record from the saved Bundle or the launching Intent and
 * keeps a copy as a snapshot. It then fills the vehicle spinner before showValues copies the
 * record into the views. On OK, readValues copies the views back into the record and checkValues
 * validates it. The record is then deleted, added or updated, depending on two flags set once in
 * onCreate. The record goes back to the caller with RESULT_OK, and Cancel simply finishes.
 */
package com.dratalio.android.cartool;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EditCarService extends AppCompatActivity
{
    /**
     * Request code that callers can pass when starting this screen for a result; nothing in this
     * class reads it.
     */
    public static final int REQUEST_EDIT_SERVICE = 230;
    /**
     * One Intent extra key serves both ways: it carries the record in from the caller and the
     * final record back in the result.
     */
    public static final String EXTRA_SERVICE = "service";
    /**
     * Boolean extra; when true the screen opens as a delete confirmation and OK removes the record
     * instead of saving it.
     */
    public static final String EXTRA_SERVICE_DELETE = "servicedel";

    /**
     * Bundle keys that keep the edited record and its unedited snapshot across activity
     * recreation.
     */
    private static final String STATE_SERVICE = "s_service";
    private static final String STATE_SOUSERVICE = "s_souservice";
    private static final String TAG = "EditCarService___";

    private CtDatabase ctdb;
    private Resources resources;

    /**
     * Both flags are decided in onCreate and choose which database call OK makes.
     */
    private boolean newRecord = true;
    private boolean deleteRecord = false;

    /**
     * Collects the user's edits; every listener and readValues write into this object.
     */
    private CarService currentCarService = null;
    /**
     * Copy taken at first launch; OK compares against it to decide whether an update is needed.
     */
    private CarService sourceCarService = null;
    /**
     * Latest stored service found by the database; used to preselect a vehicle and to assign one
     * to a new record.
     */
    private CarService lastCarService = null;

    private List<Vehicle> vehicleL;

    private Spinner vehicle_spin;
    private TextView servicedate_tv;
    private TextView servicetime_tv;
    private TextView odometer_tv;
    private TextView expiredist_tv;
    private TextView price_tv;
    private EditText odometer_et;
    private EditText servicename_et;
    private EditText expiredist_et;
    private EditText price_et;
    private EditText note_et;
    private CheckBox service_done_cb;
    private LinearLayout service_done_ll;

    private TextView err_odometer_tv;
    private TextView err_servicename_tv;

    // *********************************************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_car_service);

        Common.refreshPreferences(this);
        // Keeps the soft keyboard hidden when the form opens, so no field is focused for typing at
        // start.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        resources = getResources();
        ctdb = CtDatabase.getInstance(this);

        // ------------------------------------------------
        // Get data
        if (savedInstanceState != null)
        {
            // On recreation both records come from the Bundle, so the snapshot stays the one from
            // first launch and the edits captured by onSaveInstanceState survive.
            currentCarService = savedInstanceState.getParcelable(STATE_SERVICE);
            sourceCarService = savedInstanceState.getParcelable(STATE_SOUSERVICE);
        }
        else
        {
            Intent in = getIntent();
            currentCarService = in.getParcelableExtra(EXTRA_SERVICE);
            deleteRecord = in.getBooleanExtra(EXTRA_SERVICE_DELETE, false);

            // Without the extra, a blank record is created, which puts the screen in add mode.
            if (currentCarService == null)
            {
                currentCarService = new CarService();
            }
            // The snapshot is taken before any edit so that equals on OK detects real changes
            // only.
            sourceCarService = CarService.clone(currentCarService);
        }

        // A negative id marks a record not yet stored: id -1 gives add mode, while id 12 gives
        // edit mode.
        newRecord = currentCarService.id < 0;

        // ------------------------------------------------
        // Title Bar

        ((ImageView)findViewById(R.id.ebt_icon_iv)).setImageDrawable(
        ContextCompat.getDrawable(this, R.drawable.ic_service));


        TextView ebt_title_tv = findViewById(R.id.ebt_title_tv);

        findViewById(R.id.ebb_ok_button).setOnClickListener(onOkClicked);
        findViewById(R.id.ebb_cancel_button).setOnClickListener(onCancelClicked);

        // ------------------------------------------------
        // Init Values

        String title = "";
        boolean showVehicle = false;

        if (deleteRecord)
            title = resources.getString(R.string.txt_delete) + " ?";
        else if (newRecord)
        {
            title = resources.getString(R.string.edittitle_new_service);
            // The vehicle chooser is enabled only for a new record that arrived without a vehicle;
            // edits and deletions keep their vehicle.
            showVehicle = currentCarService.VehicleID < 0;
        }
        else
            title = resources.getString(R.string.edittitle_edit_service);

        ebt_title_tv.setText(title);

        Common.enableView(findViewById(R.id.vehicle_ll), showVehicle);

        vehicle_spin = findViewById(R.id.vehicle_spin);

        servicedate_tv = findViewById(R.id.servicedate_tv);
        servicedate_tv.setOnClickListener(onServiceDateClicked);

        servicetime_tv = findViewById(R.id.servicetime_tv);
        servicetime_tv.setOnClickListener(onServiceTimeClicked);

        odometer_tv = findViewById(R.id.odometer_tv);
        expiredist_tv = findViewById(R.id.expiredist_tv);
        price_tv = findViewById(R.id.price_tv);
        odometer_et = findViewById(R.id.odometer_et);
        servicename_et = findViewById(R.id.servicename_et);
        expiredist_et = findViewById(R.id.expiredist_et);
        // Registered before showValues fills the field, so the first setText already sets the
        // visibility of the done row.
        expiredist_et.addTextChangedListener(expireDistTextWatcher);
        price_et = findViewById(R.id.price_et);
        note_et = findViewById(R.id.note_et);
        service_done_cb = findViewById(R.id.service_done_cb);
        service_done_ll = findViewById(R.id.service_done_ll);

        err_odometer_tv = findViewById(R.id.err_odometer_tv);
        // Both error labels start cleared; checkValues sets or clears them on each OK.
        Common.showError(err_odometer_tv, null);

        err_servicename_tv = findViewById(R.id.err_servicename_tv);
        Common.showError(err_servicename_tv, null);

        ((TextView)findViewById(R.id.price_tv)).setText(Common.currencyString());

        // Order matters: showValues reads the spinner's selected vehicle for the unit labels, so
        // the adapter and the selection must exist first.
        setVehicles();
        showValues();
    }

    // *********************************************************************************************

    SpinnerSimpleAdapter vehicleAdapter;

    private void setVehicles()
    {
        // Stays at the first vehicle when the record has no vehicle and no earlier service is
        // stored.
        int vindex = 0;

        vehicleL = ctdb.listVehicle();

        // Select vehicle

        if (currentCarService.VehicleID >= 0)
            vindex = Vehicle.indexOfID(new ArrayList<>(vehicleL), currentCarService.VehicleID);
        else
        {
            // For a record without a vehicle, preselect the vehicle of the most recent stored
            // service.
            lastCarService = ctdb.readLastCarService();

            if (lastCarService != null)
                vindex = Vehicle.indexOfID(new ArrayList<>(vehicleL), lastCarService.VehicleID);
        }

        // Set adapter

        vehicleAdapter = new SpinnerSimpleAdapter(
        this, R.layout.spin_common_view, vehicleL);

        vehicleAdapter.setDropDownViewResource(R.layout.spin_common_dropdown_view);

        vehicle_spin.setAdapter(vehicleAdapter);
        vehicle_spin.setOnItemSelectedListener(vehicleOnItemSelectedListener);

        // Select Vehicle
        vehicle_spin.setSelection(vindex);
    }

    // *********************************************************************************************

    public void showValues()
    {
        // Needs a selected item; its ConsumptionID indexes Calculator.DISTANCE_TXT_S for the
        // distance unit text.
        Vehicle vehicle = (Vehicle)vehicle_spin.getSelectedItem();

        servicedate_tv.setText(Common.toDateString(currentCarService.ServiceDate));
        servicetime_tv.setText(Common.toTimeString(currentCarService.ServiceDate));
        // Zero or negative values show as an empty field, and readValues turns an empty field into
        // -1, so an unset Odometer of -1 round-trips as -1.
        odometer_et.setText(currentCarService.Odometer > 0 ?
        Common.odometer2string(currentCarService.Odometer) : "");
        expiredist_et.setText(currentCarService.ExpireDistance > 0 ?
        Common.odometer2string(currentCarService.ExpireDistance) : "");
        servicename_et.setText(currentCarService.Name);
        note_et.setText(currentCarService.Note);
        price_et.setText(currentCarService.Price > 0 ?
        Common.money2string(currentCarService.Price) : "");
        service_done_cb.setChecked(currentCarService.Done);

        // Set unit

        ((TextView)findViewById(R.id.odometer_tv)).setText(Calculator.DISTANCE_TXT_S[vehicle.ConsumptionID]);
        ((TextView)findViewById(R.id.expiredist_tv)).setText(Calculator.DISTANCE_TXT_S[vehicle.ConsumptionID]);
    }

    private void readValues()
    {
        String input_str = "";

        // Odometer

        input_str = odometer_et.getText().toString().trim();
        // Input is trimmed first; an empty field stores -1, which checkValues then rejects.
        currentCarService.Odometer = (input_str.length() > 0) ? Long.valueOf(input_str) : -1;

        // Servicename

        currentCarService.Name = servicename_et.getText().toString().trim();

        // ExpireDistance

        input_str = expiredist_et.getText().toString().trim();
        // An empty expire distance also stores -1, meaning no expiry distance; it is not
        // validated.
        currentCarService.ExpireDistance = (input_str.length() > 0) ? Long.valueOf(input_str) : -1;

        // Price

        input_str = price_et.getText().toString().trim();
        // The price is parsed as a double; an empty field gives -1, which showValues later
        // displays as empty.
        currentCarService.Price = (input_str.length() > 0) ? Double.valueOf(input_str) : -1;

        // Note

        currentCarService.Note = note_et.getText().toString().trim();

        // Done

        currentCarService.Done = service_done_cb.isChecked();
    }

    private boolean checkValues()
    {
        // Every check runs even after one fails, so both error messages can appear at once.
        boolean retval = true;

        // Catches both an empty field (-1) and an explicit 0.
        if (currentCarService.Odometer <= 0)
        {
            Common.showError(err_odometer_tv,
            resources.getString(R.string.err_odometer_empty));
            retval = false;
        }
        else
            Common.showError(err_odometer_tv, null);

        // Name was trimmed in readValues, so a name of only spaces counts as empty.
        if (currentCarService.Name.length() <= 0)
        {
            Common.showError(err_servicename_tv,
            resources.getString(R.string.err_servicename_empty));
            retval = false;
        }
        else
            Common.showError(err_servicename_tv, null);

        return retval;
    }

    // *********************************************************************************************
    //			save instance values
    // *********************************************************************************************

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        // Copies the typed text into the record before saving it, so a rotation keeps unsaved
        // input.
        readValues();

        savedInstanceState.putParcelable(STATE_SERVICE, currentCarService);
        savedInstanceState.putParcelable(STATE_SOUSERVICE, sourceCarService);
    }

    // *********************************************************************************************
    //			listeners
    // *********************************************************************************************

    private View.OnClickListener onServiceDateClicked = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // show date dialog
            Calendar cal = Calendar.getInstance();
            // The dialog opens on the record's current date.
            cal.setTime(currentCarService.ServiceDate);

            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dialog = new DatePickerDialog(
            EditCarService.this, pDateSetListener, year, month, day);

            dialog.show();
        }
    };

    private DatePickerDialog.OnDateSetListener pDateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day)
        {
            Calendar cal = Calendar.getInstance();
            // Starts from the stored date so the time of day is kept; only year, month and day are
            // replaced, with month zero-based as in Calendar.
            cal.setTime(currentCarService.ServiceDate);

            cal.set(year, month, day);

            currentCarService.ServiceDate = cal.getTime();
            servicedate_tv.setText(Common.toDateString(currentCarService.ServiceDate));
        }
    };

    private View.OnClickListener onServiceTimeClicked = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Common.LogD(TAG, "Load Time clicked ");

            // show time dialog
            Calendar cal = Calendar.getInstance();
            cal.setTime(currentCarService.ServiceDate);

            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);

            // The last argument selects the 24-hour picker.
            TimePickerDialog dialog = new TimePickerDialog(
            EditCarService.this, timeSetListener, hour, minute, true);

            dialog.show();
        }
    };

    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int minute)
        {
            Calendar cal = Calendar.getInstance();
            // Keeps the date and the seconds, replacing only the hour and minute.
            cal.setTime(currentCarService.ServiceDate);

            // set the time
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);

            currentCarService.ServiceDate = cal.getTime();
            servicetime_tv.setText(Common.toTimeString(currentCarService.ServiceDate));
        }
    };

    // *********************************************************************************************

    //	Listen to expiredist_et ---> show done_cb

    private TextWatcher expireDistTextWatcher = new TextWatcher()
    {
        @Override
        public void afterTextChanged(Editable s)
        {
            // Any text, even spaces, shows the done checkbox row, and clearing the field hides it.
            boolean show = s.toString().length() > 0;
            service_done_ll.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }
    };

    // *********************************************************************************************

    private AdapterView.OnItemSelectedListener vehicleOnItemSelectedListener = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int pos, long id)
        {
            // Also runs for the initial selection from setVehicles, replacing lastCarService with
            // the latest service of the chosen vehicle.
            Vehicle vehicle = vehicleL.get(pos);

            lastCarService = ctdb.readLastCarService(vehicle.id);

            // assign the selected vehicle to the record

            if (newRecord)
            {
                // For a new record, VehicleID is taken from that last service when one exists,
                // otherwise from the selected vehicle.
                if (lastCarService != null)
                    currentCarService.VehicleID = lastCarService.VehicleID;
                else
                    currentCarService.VehicleID = vehicle.id;
            }
            else
                currentCarService.VehicleID = vehicle.id;

            // Only the units follow the vehicle; the fields keep what was typed.
            ((TextView)findViewById(R.id.odometer_tv)).setText(Calculator.DISTANCE_TXT_S[vehicle.ConsumptionID]);
            ((TextView)findViewById(R.id.expiredist_tv)).setText(Calculator.DISTANCE_TXT_S[vehicle.ConsumptionID]);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
        }
    };

    // *********************************************************************************************
    //			Ok & Cancel
    // *********************************************************************************************

    private View.OnClickListener onOkClicked = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Values are read and validated before any branch, so a delete confirmation also needs
            // a filled odometer and name.
            readValues();

            if (!checkValues())
                return;

            Common.LogD(TAG, "OK: " + currentCarService);

            String info = "";

            if (deleteRecord)
            {
                info = resources.getString(R.string.info_record_deleted);
                // Deletion uses only the id; the edited fields are not stored.
                ctdb.deleteCarService(currentCarService.id);
            }
            else
            {
                if (newRecord)
                {
                    info = resources.getString(R.string.info_record_added);
                    ctdb.addCarService(currentCarService);
                }
                else
                {
                    Common.LogD(TAG, "sou: " + sourceCarService);
                    Common.LogD(TAG, "cur: " + currentCarService);

                    info = getResources().getString(R.string.info_record_nochanged);

                    // An unchanged record is not written; the decision relies on CarService.equals
                    // against the first-launch snapshot.
                    if (!currentCarService.equals(sourceCarService))
                    {
                        info = resources.getString(R.string.info_record_updated);
                        ctdb.updateCarService(currentCarService);
                    }
                }
            }
            Common.showInfo(EditCarService.this, info);
            // The database is closed once the write is done, just before the screen finishes.
            ctdb.close();

            // Return record

            Intent data = new Intent();
            // The record is returned for add, update, delete and no change alike.
            data.putExtra(EXTRA_SERVICE, currentCarService);
            // The caller receives RESULT_OK even when nothing changed, so it must check the
            // returned record itself.
            setResult(RESULT_OK, data);

            finish();
        }
    };

    private View.OnClickListener onCancelClicked = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Finishes without setResult, so the caller receives RESULT_CANCELED and nothing is
            // written.
            finish();
        }
    };
}
