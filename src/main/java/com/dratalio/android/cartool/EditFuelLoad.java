/*
 * Edits a single fuel-load record and saves it to the database: the record is new when the
 * incoming FuelLoad is not valid, and otherwise it is an existing one. onCreate restores or
 * receives the record, keeps a clone of it to detect changes, wires up the views and fills the
 * station, type and vehicle spinners. Each vehicle selection builds a FuelProcessor and a
 * PrevNextFuelLoad that find the neighbouring loads, fills defaults for new records and rewrites
 * every input. The date, odometer and volume checks compare currentFuelLoad, which all handlers
 * share, against those neighbours, so flPrevNext must be set by a vehicle selection before they
 * run. OK reads the inputs, runs all three checks, then adds or updates the record and returns it
 * with RESULT_OK.
 */
package com.dratalio.android.cartool;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class EditFuelLoad extends AppCompatActivity {

    //region ==================================================================================== Constants
    private static final String TAG =  "EditFuelLoad___";
    /**
     * Intent extra key under which a caller passes the FuelLoad to edit; onOkClicked returns the
     * saved record under the same key.
     */
    public static final String EXTRA_FUELLOAD = "fuelload";
    /**
     * These keys and the request code are public for callers; inside this class only
     * EXTRA_FUELLOAD is read or written.
     */
    public static final String EXTRA_FUELLOAD_ID = "fuelloadndx";
    public static final String EXTRA_FUELLOAD_DELETE = "fuelloaddelete";
    public static final String EXTRA_FPP_PART_NDX = "fuelprocessor_part_ndx";
    public static final int REQUEST_EDIT_FUELLOAD = 220;
    //endregion

    //region ==================================================================================== Properties
    private FuelLoad currentFuelLoad;
    /**
     * Snapshot of the record taken when the screen first opens; an existing record is written on
     * OK only if currentFuelLoad no longer equals it.
     */
    private FuelLoad sourceFuelLoad = null;

    /**
     * Set from FuelLoad.valid(): an invalid record counts as new. It chooses add or update on OK,
     * the title, and whether defaults are filled on vehicle selection.
     */
    private boolean newRecord = true;
    /**
     * True only when the incoming record had a negative VehicleID; it is kept across recreation so
     * a restored screen keeps the same lock on the vehicle.
     */
    private boolean canSelectVehicle = false;

    private CtDatabase ctdb;
    /**
     * Rebuilt for every vehicle selection; checkOdometer uses it to build a fresh neighbour lookup
     * for new records.
     */
    private FuelProcessor fuelProcessor;
    private FuelProcessorParts fuelProcessorParts;
    /**
     * Previous and next loads around currentFuelLoad for the selected vehicle. It stays null until
     * the first vehicle selection, and the selection handler uses that to tell whether the inputs
     * hold anything to keep yet.
     */
    private PrevNextFuelLoad flPrevNext;

    private Resources resources;

    private TextView loaddate_tv;
    private TextView loadtime_tv;
    private TextView odometer_tv, volume_tv;

    /**
     * Error labels for the three checks; Common.showError with null clears them.
     */
    private TextView err_loaddatetime_tv;
    private TextView err_odometer_tv;
    private TextView err_volume_tv;

    private Spinner vehicle_spin;
    private EditText odometer_et;
    private EditText volume_et;
    private EditText money_et;
    private CheckBox fullTank_cb;
    private Spinner fuelstation_spin;
    private Spinner fueltype_spin;
    private EditText note_et;
    private CheckBox newpart_cb;

    private SpinnerSimpleAdapter vehicleAdapter;

    /**
     * Backing lists for the spinners; readValues casts the selected spinner item back to these
     * types.
     */
    private List<Vehicle> vehicleL;
    private List<FuelStation>  fuelStationL;
    private List<FuelType> fuelTypeL;

    //endregion

    //region ==================================================================================== Constants
    private static final String STATE_FUELLOAD = "s_fuelload";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_SOUFUELLOAD = "s_soufuelload";
    private static final String STATE_CANSELECTVEHICLE = "s_canselectvehicle";
    //endregion

    //region ==================================================================================== Dialogs processing

     //region ==================================================================================== Fields Checks
        View.OnFocusChangeListener focusChangedOdometer = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validates only when focus leaves the field, so errors do not appear while the
                // user is still typing.
                if (hasFocus)
                    return;
                checkOdometer();
            }
        };

        View.OnFocusChangeListener focusChangedVolume = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    return;
                checkVolume();
            }
        };
    //endregion

    //region ==================================================================================== onLoadDateClicked and pDateSetListener
        private View.OnClickListener onLoadDateClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seeds the picker with the stored LoadDate. Calendar.MONTH is zero-based, and
                // DatePickerDialog takes the same zero-based month, so the value passes unchanged.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentFuelLoad.LoadDate);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dpd = new DatePickerDialog(EditFuelLoad.this, pDateSetListener, year, month, day);
                dpd.show();
            }
        };

        private DatePickerDialog.OnDateSetListener pDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // Starts from the existing LoadDate and replaces only year, month and day, so the
                // time chosen earlier is kept; for example 14:30 on 3 March becomes 14:30 on 10
                // March.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentFuelLoad.LoadDate);
                calendar.set(year,month,day);
                currentFuelLoad.LoadDate = calendar.getTime();
                loaddate_tv.setText(Common.toDateString(currentFuelLoad.LoadDate));
                // Re-checks the new date against the neighbouring loads at once; this needs
                // flPrevNext to be set already.
                checkLoadDate();
            }
        };
    //endregion

    //region ==================================================================================== onLoadTimeClicked and timeSetListener
        private View.OnClickListener onLoadTimeClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.LogD(TAG, "Load Time clicked ");

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentFuelLoad.LoadDate);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);

                // The true argument selects the 24-hour view, matching HOUR_OF_DAY above.
                TimePickerDialog timePickerDialog = new TimePickerDialog(EditFuelLoad.this, timeSetListener, hour, minute, true);
                timePickerDialog.show();
            }
        };

        private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Only hour and minute are replaced; the day and the remaining fields of the old
                // LoadDate stay as they were.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentFuelLoad.LoadDate);

                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);

                currentFuelLoad.LoadDate = calendar.getTime();

                loadtime_tv.setText(Common.toTimeString(currentFuelLoad.LoadDate));

                checkLoadDate();
            }
        };
    //endregion


    //endregion

    //region ==================================================================================== onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_fuel_load);

        Common.refreshPreferences(this);
        // Keeps the soft keyboard hidden when the screen opens, so the whole form is visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        resources = getResources();

        ctdb = CtDatabase.getInstance(this);

        // On recreation the record already holds the typed values, because onSaveInstanceState ran
        // readValues before storing it.
        if (savedInstanceState != null) {
            currentFuelLoad = savedInstanceState.getParcelable(STATE_FUELLOAD);
            sourceFuelLoad = savedInstanceState.getParcelable(STATE_SOUFUELLOAD);

            canSelectVehicle = savedInstanceState.getBoolean(STATE_CANSELECTVEHICLE);

        } else {
            Intent srcIntent = getIntent();

            // With no record in the intent, a blank FuelLoad is edited as a new record.
            currentFuelLoad = srcIntent.getParcelableExtra(EXTRA_FUELLOAD);
            if (currentFuelLoad == null)
                currentFuelLoad = new FuelLoad();

            // Taken before any editing, so onOkClicked can compare against the values the screen
            // started with.
            sourceFuelLoad = FuelLoad.clone(currentFuelLoad);

            // A record with a negative VehicleID makes the vehicle chooser usable; any other
            // record fixes the vehicle.
            canSelectVehicle = currentFuelLoad.VehicleID < 0;
        }

        // Computed after both branches, so a restored screen decides new or existing from the
        // restored record.
        newRecord = !currentFuelLoad.valid();

        ImageView icon_iv = findViewById(R.id.ebt_icon_iv);
        icon_iv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fuelcan_add));

        TextView title_tv =  findViewById(R.id.ebt_title_tv);

        LinearLayout ok_button = findViewById(R.id.ebb_ok_button);
        ok_button.setOnClickListener(onOkClicked);

        LinearLayout cancel_button = findViewById(R.id.ebb_cancel_button);
        cancel_button.setOnClickListener(onCancelClicked);

        title_tv.setText(newRecord ? resources.getString(R.string.edittitle_new_fuelload) : resources.getString(R.string.edittitle_edit_fuelload));

        View vehicle_ll = findViewById(R.id.vehicle_ll);
        // Enables or disables the vehicle row according to canSelectVehicle.
        Common.enableView(vehicle_ll, canSelectVehicle);

        err_loaddatetime_tv = findViewById(R.id.err_loaddatetime_tv);
        // All error labels start cleared; the checks fill them later.
        Common.showError(err_loaddatetime_tv, null);

        err_odometer_tv = findViewById(R.id.err_odometer_tv);
        Common.showError(err_odometer_tv, null);

        err_volume_tv = findViewById(R.id.err_volume_tv);
        Common.showError(err_volume_tv, null);

        loaddate_tv = findViewById(R.id.loaddate_tv);
        loaddate_tv.setText((Common.toDateString(currentFuelLoad.LoadDate)));
        loaddate_tv.setOnClickListener(onLoadDateClicked);

        loadtime_tv = findViewById(R.id.loadtime_tv);
        loadtime_tv.setOnClickListener(onLoadTimeClicked);
        loadtime_tv.setText((Common.toTimeString(currentFuelLoad.LoadDate)));

        odometer_et = findViewById(R.id.odometer_et);
        odometer_et.setOnFocusChangeListener(focusChangedOdometer);

        volume_et = findViewById(R.id.volume_et);
        volume_et.setOnFocusChangeListener(focusChangedVolume);

        money_et = findViewById(R.id.money_et);

        odometer_tv = findViewById(R.id.odometer_tv);
        volume_tv = findViewById(R.id.volume_tv);

        vehicle_spin = findViewById(R.id.vehicle_spin);
        fullTank_cb = findViewById(R.id.fullTank_cb);

        fuelstation_spin = findViewById(R.id.fuelstation_spin);
        fueltype_spin = findViewById(R.id.fueltype_spin);

        note_et = findViewById(R.id.note_et);

        newpart_cb = findViewById(R.id.newpart_cb);
        newpart_cb.setOnCheckedChangeListener(onNewPartChecked);

        TextView money_tv =  findViewById(R.id.money_tv);
        money_tv.setText(Common.currencyString());

        ctdb.listVehicle();                                     // lookup for vehicles

        // The station and type spinners get their adapters first, because the vehicle selection
        // triggered by setVehicles sets their selections.
        setStationType();
        setVehicles();
    }

    /**
     * Loads stations and fuel types from the database into their spinners.
     */
    private void setStationType() {
        fuelStationL = ctdb.listFuelStation();
        FuelStation fuelStation = new FuelStation();
        // Inserting a blank FuelStation at position 0 gives the spinner an empty choice ahead of
        // the stored stations.
        fuelStationL.add(0,fuelStation);                            // add blank configuration
        SpinnerSimpleAdapter adapter = new SpinnerSimpleAdapter(this, R.layout.spin_common_view, fuelStationL);
        adapter.setDropDownViewResource(R.layout.spin_common_dropdown_view);
        fuelstation_spin.setAdapter(adapter);

        fuelTypeL = ctdb.listFuelType();
        FuelType fuelType = new FuelType();
        fuelTypeL.add(0,fuelType);                            // add blank configuration
        SpinnerSimpleAdapter adapterT = new SpinnerSimpleAdapter(this, R.layout.spin_common_view, fuelTypeL);
        adapterT.setDropDownViewResource(R.layout.spin_common_dropdown_view);
        fueltype_spin.setAdapter(adapterT);

    }

    /**
     * Chooses the initial vehicle: the record's own VehicleID when it is not negative, otherwise
     * the vehicle of the last stored fuel load, and otherwise position 0.
     */
    private void setVehicles() {
        vehicleL = ctdb.listVehicle();

        int selectedVehicleIndex = 0;

        if (currentFuelLoad.VehicleID >= 0) {
            selectedVehicleIndex = Vehicle.indexOfID(new ArrayList<CommonObject>(vehicleL),currentFuelLoad.VehicleID);

        } else {
            // Without a vehicle, the record defaults to the vehicle of the most recent load, and
            // that VehicleID is also written into currentFuelLoad.
            FuelLoad lastFuelLoad = ctdb.readLastFuelLoad();
            if (lastFuelLoad != null) {

                currentFuelLoad.VehicleID = lastFuelLoad.VehicleID;
                selectedVehicleIndex = Vehicle.indexOfID(new ArrayList<CommonObject>(vehicleL),lastFuelLoad.VehicleID);
            }
        }

        // Shows the tire label for the initial vehicle before any selection event has run.
        Vehicle currentVehicle = vehicleL.get(selectedVehicleIndex);

        TextView tire_type_tv = findViewById(R.id.tire_type_tv);
        tire_type_tv.setText(getString((currentVehicle.isStandartTires() ? R.string.txt_standard_t : R.string.txt_nonstandard_t)));

        vehicleAdapter = new SpinnerSimpleAdapter(this, R.layout.spin_common_view, vehicleL);
        vehicleAdapter.setDropDownViewResource(R.layout.spin_common_dropdown_view);
        vehicle_spin.setAdapter(vehicleAdapter);

        // The listener is attached before setSelection, so the initial selection reaches
        // vehicleOnItemSelectedListener, which fills all the inputs.
        vehicle_spin.setOnItemSelectedListener(vehicleOnItemSelectedListener);
        vehicle_spin.setSelection(selectedVehicleIndex);
   }

    private CompoundButton.OnCheckedChangeListener onNewPartChecked = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        }
    };

    /**
     * Runs for every vehicle choice, including the initial one. It keeps the typed values, builds
     * this vehicle's processors and neighbour lookup, applies defaults to new records and then
     * rewrites every input.
     */
    private Spinner.OnItemSelectedListener vehicleOnItemSelectedListener = new Spinner.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Vehicle vehicle = vehicleL.get(position);

            // After the first selection the fields hold what was typed; it is kept.
            if (flPrevNext != null) readValues();
            // Clears the previous vehicle's lookup before building new ones for the chosen
            // vehicle.
            fuelProcessor = null;
            flPrevNext = null;


            fuelProcessorParts = new FuelProcessorParts(EditFuelLoad.this,vehicle.id);

            fuelProcessor = new FuelProcessor(EditFuelLoad.this,vehicle.id);

            // Both get their previous and next loads from the processor of the chosen vehicle; a new
            // record is placed among them by its date.
            if (newRecord) {
                // The VehicleID is set before PrevNextFuelLoad is built, so the lookup runs on
                // this vehicle's record.
                currentFuelLoad.VehicleID = vehicle.id;
                flPrevNext = new PrevNextFuelLoad(fuelProcessor,currentFuelLoad);
            } else {
                flPrevNext = new PrevNextFuelLoad(fuelProcessor,currentFuelLoad);           // nastaveni prev and next podle aktualni fuelload
            }

            // With no other loads (single), only the vehicle and distance factor are set. As the
            // last load, the record also copies station, fuel type and full-tank flag from the
            // previous one. First and middle new records keep their values.
            if (newRecord) {                                                                    // Defaultni hodnoty jen pro novy zaznam

                if (flPrevNext.isSingle()) {
                    currentFuelLoad.VehicleID = vehicle.id;
                    currentFuelLoad.DFactor = vehicle.getDistanceFactor();

                } else if (flPrevNext.isLast()) {
                    currentFuelLoad.VehicleID = flPrevNext.previousFuelLoad.VehicleID;
                    currentFuelLoad.StationID = flPrevNext.previousFuelLoad.StationID;
                    currentFuelLoad.FuelTypeID = flPrevNext.previousFuelLoad.FuelTypeID;
                    currentFuelLoad.DFactor = vehicle.getDistanceFactor();
                    currentFuelLoad.FullTank = flPrevNext.previousFuelLoad.FullTank;
                }
            }

            // Distance and volume unit labels are taken from tables indexed by the vehicle's
            // ConsumptionID.
            odometer_tv.setText(Calculator.DISTANCE_TXT_S[vehicle.ConsumptionID]);
            volume_tv.setText(Calculator.VOLUME_TXT_S[vehicle.ConsumptionID]);

            // Every vehicle selection rewrites all inputs from currentFuelLoad, into which typed
            // text was read above.
            fuelstation_spin.setSelection(CommonObject.indexOfID(new ArrayList<CommonObject>(fuelStationL),currentFuelLoad.StationID));
            fueltype_spin.setSelection(CommonObject.indexOfID(new ArrayList<CommonObject>(fuelTypeL),currentFuelLoad.FuelTypeID));

            fullTank_cb.setChecked(currentFuelLoad.FullTank);

            loaddate_tv.setText(Common.toDateString(currentFuelLoad.LoadDate));
            loadtime_tv.setText(Common.toTimeString(currentFuelLoad.LoadDate));
            // Non-positive numbers, including the -1 that readValues stores for an empty field,
            // are shown as an empty field; for example, an Odometer of -1 shows "".
            odometer_et.setText((currentFuelLoad.Odometer > 0 ) ? Common.odometer2string(currentFuelLoad.Odometer) : "");
            volume_et.setText((currentFuelLoad.Volume > 0) ? Common.volume2string(currentFuelLoad.Volume) : "");
            money_et.setText((currentFuelLoad.Money > 0 ) ? Common.money2string(currentFuelLoad.Money) : "");
            note_et.setText(currentFuelLoad.Note);

            newpart_cb.setChecked(currentFuelLoad.NewPart);

            TextView tire_type_tv = findViewById(R.id.tire_type_tv);
            tire_type_tv.setText(getString((vehicle.isStandartTires() ? R.string.txt_standard_t : R.string.txt_nonstandard_t)));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    //endregion

    //region ==================================================================================== readValues
    private void readValues() {
        // Copies every input into currentFuelLoad. Empty numeric fields become -1, which the
        // checks and the refill in the selection handler treat as missing.
        String sodometer = odometer_et.getText().toString().trim();
        currentFuelLoad.Odometer = sodometer.length() > 0 ? Long.valueOf(sodometer) : -1;

        String svolume = volume_et.getText().toString().trim();
        currentFuelLoad.Volume = svolume.length() > 0 ? Double.valueOf(svolume) : -1;

        String smoney = money_et.getText().toString().trim();
        currentFuelLoad.Money = smoney.length() > 0 ? Double.valueOf(smoney) : -1;

        // The selected item is cast back to FuelStation and FuelType; the blank entry at position
        // 0 supplies its own id.
        FuelStation selectedFuelStation = (FuelStation)fuelstation_spin.getSelectedItem();
        currentFuelLoad.StationID = selectedFuelStation.id;

        FuelType selectedFuelType = (FuelType)fueltype_spin.getSelectedItem();
        currentFuelLoad.FuelTypeID = selectedFuelType.id;

        currentFuelLoad.FullTank = fullTank_cb.isChecked();

        currentFuelLoad.Note = note_et.getText().toString().trim();

        currentFuelLoad.NewPart = newpart_cb.isChecked();
    }
    //endregion

    //region ==================================================================================== checkLoadDate
    private boolean checkVolume() {

        // Parses the field again, so a check run on focus loss sees the current text; empty text
        // gives -1, and -1 or 0 is rejected.
        String svolume = volume_et.getText().toString().trim();
        currentFuelLoad.Volume = svolume.length() > 0 ? Double.valueOf(svolume) : -1;

        if (currentFuelLoad.Volume <= 0) {
            Common.showError(err_volume_tv, resources.getString(R.string.err_volume_empty));
            return false;
        }

            Common.showError(err_volume_tv, null);

            return true;

    }

    private boolean checkLoadDate() {
        // A middle record must lie between its neighbours. after and before are strict
        // comparisons, so a date equal to a neighbour's date passes. A single record has nothing
        // to compare with and always passes.
        if (flPrevNext.isMiddle()) {
            if (currentFuelLoad.LoadDate.after(flPrevNext.nextFuelLoad.LoadDate) || currentFuelLoad.LoadDate.before(flPrevNext.previousFuelLoad.LoadDate)) {
                Common.showError(err_loaddatetime_tv, String.format(resources.getString(R.string.err_date_between),Common.toFullDateString(flPrevNext.previousFuelLoad.LoadDate),Common.toFullDateString(flPrevNext.nextFuelLoad.LoadDate)));
                return false;
            }
        }

        // A last record only has to be no earlier than the previous load; for example, previous 5
        // May 10:00 rejects 5 May 09:59 and accepts 10:00.
        if (flPrevNext.isLast()) {
            if (currentFuelLoad.LoadDate.before(flPrevNext.previousFuelLoad.LoadDate)) {
                Common.showError(err_loaddatetime_tv, String.format(resources.getString(R.string.err_date_before),Common.toFullDateString(flPrevNext.previousFuelLoad.LoadDate)));
                return false;
            }
        }

        // A first record only has to be no later than the next load.
        if (flPrevNext.isFirst()) {
            if (currentFuelLoad.LoadDate.after(flPrevNext.nextFuelLoad.LoadDate)) {
                Common.showError(err_loaddatetime_tv, String.format(resources.getString(R.string.err_date_after),Common.toFullDateString(flPrevNext.nextFuelLoad.LoadDate)));
                return false;
            }
        }

        Common.showError(err_loaddatetime_tv,null);


        return true;
    }
    //endregion

    //region ==================================================================================== checkOdometer
    private boolean checkOdometer() {

        // Existing records use the lookup built on vehicle selection.
        PrevNextFuelLoad prevNextFuelLoad = flPrevNext;

        String sodometer = odometer_et.getText().toString().trim();
        currentFuelLoad.Odometer = sodometer.length() > 0 ? Long.valueOf(sodometer) : -1;

        // For a new record the lookup is rebuilt from currentFuelLoad with its current values,
        // because the record's place among the loads can change after selection.
        if (newRecord)
            prevNextFuelLoad = new PrevNextFuelLoad(fuelProcessor,currentFuelLoad);

        // An empty field has become -1 above, so it lands here with the empty-odometer error.
        if (currentFuelLoad.Odometer <= 0) {
             Common.showError(err_odometer_tv, resources.getString(R.string.err_odometer_empty));
             return false;
        }

        if (prevNextFuelLoad.isMiddle()) {
            // Strictly between the neighbours: with a previous reading of 10000 and a next reading
            // of 10500, both 10000 and 10500 are rejected and 10001 is accepted.
            if (currentFuelLoad.Odometer <= prevNextFuelLoad.previousFuelLoad.Odometer || currentFuelLoad.Odometer >= prevNextFuelLoad.nextFuelLoad.Odometer) {
                Common.showError(err_odometer_tv, String.format(resources.getString(R.string.err_odometer_between),prevNextFuelLoad.previousFuelLoad.Odometer,prevNextFuelLoad.nextFuelLoad.Odometer));
                return false;
            }
        }

        if (prevNextFuelLoad.isLast()) {
            // A last record must exceed the previous reading; an equal reading is rejected.
            if (currentFuelLoad.Odometer <= prevNextFuelLoad.previousFuelLoad.Odometer) {
                Common.showError(err_odometer_tv, String.format(resources.getString(R.string.err_odometer_low),prevNextFuelLoad.previousFuelLoad.Odometer));
                return false;
            }
        }

        if (prevNextFuelLoad.isFirst()) {
            // A first record must stay below the next reading; an equal reading is rejected.
            if (currentFuelLoad.Odometer >= prevNextFuelLoad.nextFuelLoad.Odometer) {
                Common.showError(err_odometer_tv, String.format(resources.getString(R.string.err_odometer_high),prevNextFuelLoad.nextFuelLoad.Odometer));
                return false;
            }
        }

        Common.showError(err_odometer_tv,null);

        return true;
    }
    //endregion

    //region ==================================================================================== onOkClicked
    private View.OnClickListener onOkClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the inputs first, so the checks and the save see the latest values. The checks
            // run as date, odometer, volume, and the first failure stops the save with its error
            // shown.
            readValues();

            if (!checkLoadDate())
                return;

            if (!checkOdometer())
                return;

            if (!checkVolume())
                return;


            String resultMessage = "";

            if (newRecord) {
                resultMessage = getResources().getString(R.string.info_record_added);

                long newId = ctdb.addFuelLoad(currentFuelLoad);

                // Re-read by the new id, so the record returned to the caller carries the id it
                // was stored under.
                currentFuelLoad = ctdb.readFuelLoad(newId);

            } else {
                resultMessage = getResources().getString(R.string.info_record_nochanged);

                // An unchanged existing record is not written; the user sees the not-changed
                // message instead.
                if (!currentFuelLoad.equals(sourceFuelLoad)) {
                    resultMessage = getResources().getString(R.string.info_record_updated);

                    ctdb.updateFuelLoad(currentFuelLoad);
                }
            }

            Common.showInfo(EditFuelLoad.this, resultMessage);

            // The database is closed after saving and before the activity finishes.
            ctdb.close();

            Intent returnIntent = new Intent();
            // The saved record goes back to the caller under EXTRA_FUELLOAD with RESULT_OK.
            returnIntent.putExtra(EXTRA_FUELLOAD,currentFuelLoad);

            setResult(Activity.RESULT_OK,returnIntent);
            finish();

        }
    };
    //endregion

    //region ==================================================================================== onCancelClicked
    private View.OnClickListener onCancelClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                // No result is set, so the caller receives the Activity default, RESULT_CANCELED.
                finish();
        }
    };
    //endregion

    //region ==================================================================================== onSaveInstanceState
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Typed values are copied into currentFuelLoad first, so they survive recreation through
        // the bundle.
        readValues();                                                   // save aktualnich hodnot z dialogu

        outState.putParcelable(STATE_FUELLOAD,currentFuelLoad);

        outState.putParcelable(STATE_SOUFUELLOAD,sourceFuelLoad);

        outState.putBoolean(STATE_CANSELECTVEHICLE,canSelectVehicle);
    }
    //endregion

    //region ==================================================================================== showDebug_PrevNext
    private void showDebug_PrevNext(PrevNextFuelLoad p) {
        // Logs the three loads and the four position flags of a lookup, to trace how a record was
        // placed.
        Common.LogD(TAG,"prev: "+p.previousFuelLoad);
        Common.LogD(TAG,"base: "+p.baseFuelLoad);
        Common.LogD(TAG,"next: "+p.nextFuelLoad);
        Common.LogD(TAG,"first:"+p.isFirst()+"  last:"+p.isLast()+"  middle:"+p.isMiddle()+"  single:"+p.isSingle());
    }
    //endregion

}
