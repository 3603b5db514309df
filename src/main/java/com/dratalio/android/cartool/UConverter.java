/*
 * Hosts a unit converter screen: eight calculator buttons, each of which swaps one calculator
 * fragment into the content_ll container. Except for the tire calculator, each calculator fragment
 * creates a CalculatorParams in onAttach and stores it in a static field. It then binds its
 * editors to numbered slots in onCreateView. The static TextWatcher shares that field: editing one
 * slot recomputes the others and writes them back. Each fragment saves the focused slot's value
 * and index to SharedPreferences in onPause and reads them back in onStart. onResume always
 * reopens the distance calculator.
 */
package com.dratalio.android.cartool;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

/**
 * Calculator state lives in static fields so that the static nested fragments and the static
 * watcher can reach it without an activity reference; they all act on whatever value was assigned
 * last.
 */
public class UConverter
        extends AppCompatActivity
{
    private static final String TAG = "UConverter___";

    /**
     * Assigned in onCreate and read by the save/restore helpers and by FragmentTire, so those
     * calls depend on onCreate having run first.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * Appended to a calculator key to form the key for the saved editor index, e.g.
     * "calc_distance" + "_ndx" gives "calc_distance_ndx"; the value itself is stored under the
     * bare key.
     */
    public static final String CALC_NDX_KEY_SUFFIX = "_ndx";
    /**
     * Each key is given to that calculator's CalculatorParams and also names its saved preference
     * entries.
     */
    public static final String CALC_DISTANCE_KEY = "calc_distance";
    public static final String CALC_VOLUME_KEY = "calc_volume";
    public static final String CALC_CONSUMPTION_KEY = "calc_consumption";
    public static final String CALC_SPEED_KEY = "calc_speed";
    public static final String CALC_POWER_KEY = "calc_power";
    public static final String CALC_TEMPERATURE_KEY = "calc_temperature";
    public static final String CALC_PRESSURE_KEY = "calc_pressure";
    public static final String CALC_TIRE_KEY = "calc_tire";

    /**
     * Cleared while the watcher writes results back, so that the text changes this causes return
     * early instead of recursing.
     */
    private static boolean textwatcherEnabled = true;

    ScrollView content_scroll;                      // the scrollview that contains content_ll
    LinearLayout content_ll;                    // the secondary container that contains all the options
    /**
     * Replaced by each calculator fragment's onAttach; the watcher and both preference helpers use
     * whichever instance was set most recently.
     */
    private static CalculatorParams calculatorParams;
    /**
     * Compared by identity in onCalcUnitClicked and in the watcher to tell which calculator is
     * active.
     */
    private static ImageButton distance_ib, volume_ib, consumption_ib, speed_ib,
                        power_ib, temperature_ib, pressure_ib, tire_ib;
    /**
     * Set on each calculator button click, before the fragment is added; the watcher reads it to
     * choose the calculation method.
     */
    private static ImageButton pressedCalcButton;

    /**
     * A single watcher instance is registered on every editor of every calculator; it finds out
     * which editor changed from the Editable it receives.
     */
    private static TextWatcher calcTextWatcher = new TextWatcher()
    {
        public void afterTextChanged(Editable sv)
        {
            // to avoid re-entering this call as a result of 'populateEditors'
            if( !textwatcherEnabled )
                return;

            // Slot of the editor whose text changed; it is passed both to the calculation and to
            // populateEditors.
            int ndx = calculatorParams.indexOfEdited(sv);
            // Cleared before any editor is rewritten, so the afterTextChanged calls triggered by
            // populateEditors on other editors stop at the check above.
            textwatcherEnabled = false;
            String userInput = sv.toString();
            // Temperature and consumption have their own methods and every other calculator shares
            // calculateFor, so pressedCalcButton must match the calculator that is attached.
            if( pressedCalcButton == temperature_ib )
                calculatorParams.calculateForTemperature(ndx, userInput);
            else if( pressedCalcButton == consumption_ib )
                calculatorParams.calculateForConsumption(ndx, userInput);
            else
                calculatorParams.calculateFor(ndx, userInput);

            calculatorParams.populateEditors(ndx);
            // Restored only after every editor has been rewritten; typing after this point
            // triggers a new calculation.
            textwatcherEnabled = true;
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        { }
        public void onTextChanged(CharSequence s, int start, int before, int count)
        { }
    };

    private Bundle mySavedInstanceState = null;

    /* ******************** callbacks ******************** */

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uconverter);
        if( savedInstanceState != null )
            mySavedInstanceState = savedInstanceState;

        // Keeps the soft keyboard hidden whenever the window takes focus, instead of it popping up
        // for the first editor.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Fragments are only added from onResume and from button clicks, both after this point, so
        // their onPause/onStart always find the preferences set.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // populate some rendering parameters
        content_scroll = findViewById(R.id.content_scroll);

        // for activities
        ImageView icon_iv = findViewById(R.id.top_activity_icon_iv);
        icon_iv.setImageResource(R.drawable.ic_calculator);
        TextView title_tv = findViewById(R.id.top_activity_title_tv);
        title_tv.setText(R.string.title_unit_converter);
        // The two top-bar buttons get their own listeners; the eight calculator buttons below all
        // share onCalcUnitClicked, which tells them apart by reference.
        findViewById(R.id.abt_vehicle_ib).setOnClickListener(onVehicleClicked);
        findViewById(R.id.abt_navigation_ib).setOnClickListener(onNavigationClicked);
        distance_ib = findViewById(R.id.distance_ib);
            distance_ib.setOnClickListener(onCalcUnitClicked);
        volume_ib = findViewById(R.id.volume_ib);
            volume_ib.setOnClickListener(onCalcUnitClicked);
        consumption_ib = findViewById(R.id.consumption_ib);
            consumption_ib.setOnClickListener(onCalcUnitClicked);
        speed_ib = findViewById(R.id.speed_ib);
            speed_ib.setOnClickListener(onCalcUnitClicked);
        power_ib = findViewById(R.id.power_ib);
            power_ib.setOnClickListener(onCalcUnitClicked);
        temperature_ib = findViewById(R.id.temperature_ib);
            temperature_ib.setOnClickListener(onCalcUnitClicked);
        pressure_ib = findViewById(R.id.pressure_ib);
            pressure_ib.setOnClickListener(onCalcUnitClicked);
        tire_ib = findViewById(R.id.tire_ib);
            tire_ib.setOnClickListener(onCalcUnitClicked);
    }

    /**
     * Replaces whatever calculator is in content_ll with the given fragment, marks it retained and
     * scrolls the content back to the top; only onCalcUnitClicked calls it.
     */
    private void addFragment( Fragment fragment )
    {
        FragmentManager frag_manager = getSupportFragmentManager();
        // The outgoing fragment saves through the shared calculatorParams in its onPause, and the
        // incoming one replaces that field in its onAttach, so the removal is committed as its own
        // transaction ahead of the add. While nothing is shown the removal is skipped; a retained
        // calculator put back after recreation is removed too. This keeps at most one calculator
        // in content_ll.
        if( frag_manager.findFragmentById(R.id.content_ll) != null )
        {
            Fragment frag = frag_manager.findFragmentById(R.id.content_ll);
            FragmentTransaction frag_tx = frag_manager.beginTransaction();
            frag_tx.remove(frag);
            frag_tx.commit();
        }
        FragmentTransaction fragmentTransaction = frag_manager.beginTransaction();
        fragmentTransaction.add(R.id.content_ll, fragment);
        fragmentTransaction.commit();
        // commit only schedules the transaction, so the retain flag is set before the fragment is
        // actually added.
        fragment.setRetainInstance(true);
        // Returns to the top so a newly shown calculator starts at its title rather than at the
        // previous calculator's scroll offset.
        content_scroll.smoothScrollTo(0,0);
    }

    private View.OnClickListener onVehicleClicked = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            Intent intent = new Intent(UConverter.this, ListVehicle.class);
            // NEW_TASK together with CLEAR_TASK clears the current task, this activity included,
            // so Back from the vehicle list does not return here; the visible calculator's onPause
            // still saves its value.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            UConverter.this.startActivity(intent);
        }
    };

    private View.OnClickListener onNavigationClicked = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            // Delegates to Common with the top-right position constant; onPrepareOptionsMenu uses
            // the bottom-center one.
            Common.applicationMenuShow(UConverter.this, Common.APPMENU_TOPRIGHT);
        }
    };

    private View.OnClickListener onCalcUnitClicked = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            // Stored before the fragment is added so that, by the time the user can type, the
            // watcher's dispatch matches the new calculator.
            pressedCalcButton = (ImageButton)v;

            // Every click builds a fresh fragment, so even clicking the calculator already shown
            // replaces it: the old instance saves under its key in onPause, and the new one reads
            // that key back in onStart.
            if( pressedCalcButton == distance_ib )
                addFragment(new FragmentDistance());
            else if( pressedCalcButton == volume_ib )
                addFragment(new FragmentVolume());
            else if( pressedCalcButton == consumption_ib )
                addFragment(new FragmentConsumption());
            else if( pressedCalcButton == speed_ib )
                addFragment(new FragmentSpeed());
            else if( pressedCalcButton == power_ib )
                addFragment(new FragmentPower());
            else if( pressedCalcButton == temperature_ib )
                addFragment(new FragmentTemperature());
            else if( pressedCalcButton == pressure_ib )
                addFragment(new FragmentPressure());
            else if( pressedCalcButton == tire_ib )
                addFragment(new FragmentTire());
        }
    };

    /**
     * Persists the focused editor's value together with its slot index. When indexOfFocused is
     * negative (no editor focused), nothing is written and the previously saved pair is kept.
     */
    private static void preferenceSaveFocusedValue( String key )
    {
        int ndx = calculatorParams.indexOfFocused();
        if( ndx < 0 )
            return;

        double saveValue =  calculatorParams.getEditorValueOf(ndx);
        SharedPreferences.Editor prefs_editor = sharedPreferences.edit();
        // Stored as a float, so precision beyond about seven significant digits is lost:
        // 1234567.89 is saved and later restored as 1234567.875.
        prefs_editor.putFloat(key, (float)saveValue);
        prefs_editor.putInt(key + CALC_NDX_KEY_SUFFIX, ndx);
        // commit writes synchronously and returns only once the value is stored, so the save is
        // complete before the fragment's view goes away.
        prefs_editor.commit();
        Common.LogD(TAG, "save. key: " + key + "   ndx: " + ndx + "   val: " + saveValue);
    }

    /**
     * Puts the saved value back into the slot it came from. Each calculator has its own key, so
     * the index always comes from the same layout it was saved in.
     */
    private static void preferenceRestoreFocusedValue( String key )
    {
        // With nothing saved yet, the defaults put 1.0 into slot 0, e.g. the first distance editor
        // on a fresh install.
        int ndx = sharedPreferences.getInt(key + CALC_NDX_KEY_SUFFIX, 0);
        double restoredValue = sharedPreferences.getFloat(key, 1.f);
        calculatorParams.setEditorValueOf(ndx, restoredValue);
        Common.LogD(TAG, "restore. key: " + key + "   ndx: " + ndx + "   val: " + restoredValue);
    }

    /* ******************** activity menus ******************** */

    public boolean onPrepareOptionsMenu( Menu menu )
    {
        // Shows the application menu at the bottom-center in place of the system options menu;
        // returning false tells Android not to display the standard menu.
        Common.applicationMenuShow(this, Common.APPMENU_BOTTOMCENTER);
        return false;
    }

    /* ******************** activity life cycles ******************** */

    public void onResume()
    {
        super.onResume();
        // Runs on every resume, not just the first one, so coming back from another activity or
        // from a screen-off resets the screen to the distance calculator, even if another one was
        // chosen. The calculator being replaced saves its value first.
        onCalcUnitClicked.onClick(distance_ib);
        // Called after the distance calculator has been requested, passing the shared preferences
        // and true.
        Common.refreshPreferences(this, sharedPreferences, true);
    }

    public void onConfigurationChanged( Configuration newConfig )
    {
        super.onConfigurationChanged(newConfig);
    }

    /* ******************** fragments ******************** */

    public static class FragmentConsumption
            extends Fragment
    {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        /**
         * A new CalculatorParams is created on every attach. Android runs onAttach before
         * onCreateView, so the title and bindings below use this fragment's instance.
         */
        @Override
        public void onAttach( Context context )
        {
            super.onAttach(context);
            calculatorParams = new CalculatorParams(context, CALC_CONSUMPTION_KEY);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View v = inflater.inflate(R.layout.frag_consumption, container, false);
            TextView title_tv = v.findViewById(R.id.calc_consumption_title);
            title_tv.setText(calculatorParams.getTitle());
            // Four slots, 0 to 3; each call ties an editor and its two companion views to a slot
            // and registers the shared watcher.
            calculatorParams.setViewParameters(0,
                    v.findViewById(R.id.calc_consumption_0),
                    v.findViewById(R.id.calc_consumption_0_txt),
                    v.findViewById(R.id.calc_consumption_0_abr),
                    calcTextWatcher);
            calculatorParams.setViewParameters(1,
                    v.findViewById(R.id.calc_consumption_1),
                    v.findViewById(R.id.calc_consumption_1_txt),
                    v.findViewById(R.id.calc_consumption_1_abr),
                    calcTextWatcher);
            calculatorParams.setViewParameters(2,
                    v.findViewById(R.id.calc_consumption_2),
                    v.findViewById(R.id.calc_consumption_2_txt),
                    v.findViewById(R.id.calc_consumption_2_abr),
                    calcTextWatcher);
            calculatorParams.setViewParameters(3,
                    v.findViewById(R.id.calc_consumption_3),
                    v.findViewById(R.id.calc_consumption_3_txt),
                    v.findViewById(R.id.calc_consumption_3_abr),
                    calcTextWatcher);
            return v;
        }

        @Override
        public void onPause() {
            super.onPause();
            // Also runs when addFragment removes this fragment, so switching calculators saves the
            // focused value.
            preferenceSaveFocusedValue(CALC_CONSUMPTION_KEY);
            Common.LogD(TAG, "onPause: " + CALC_CONSUMPTION_KEY );
        }

        @Override
        public void onStart() {
            super.onStart();
            // onStart follows onCreateView, so every editor is already bound when the saved value
            // is written into its slot.
            preferenceRestoreFocusedValue(CALC_CONSUMPTION_KEY);
        }
    }

    /**
     * Distance calculator with five slots; it follows the same attach, bind, save and restore
     * sequence as the consumption calculator.
     */
    public static class FragmentDistance
            extends Fragment
    {
        @Override
        public void onCreate( Bundle savedInstanceState )
        {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onAttach( Context context )
        {
            super.onAttach(context);
            calculatorParams = new CalculatorParams(context, CALC_DISTANCE_KEY);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View v = inflater.inflate(R.layout.frag_distance, container, false);
            TextView title_tv = v.findViewById(R.id.calc_distance_title);
            title_tv.setText(calculatorParams.getTitle());
            // Slots 0 to 4 must be bound here so that a saved index of up to 4 has an editor to
            // restore into.
            calculatorParams.setViewParameters(0,
                    v.findViewById(R.id.calc_distance_0),
                    v.findViewById(R.id.calc_distance_0_txt),
                    v.findViewById(R.id.calc_distance_0_abr),
                    calcTextWatcher);
            calculatorParams.setViewParameters(1,
                    v.findViewById(R.id.calc_distance_1),
                    v.findViewById(R.id.calc_distance_1_txt),
                    v.findViewById(R.id.calc_distance_1_abr),
                    calcTextWatcher);
            calculatorParams.setViewParameters(2,
                    v.findViewById(R.id.calc_distance_2),
                    v.findViewById(R.id.calc_distance_2_txt),
                    v.findViewById(R.id.calc_distance_2_abr),
                    calcTextWatcher);
            calculatorParams.setViewParameters(3,
                    v.findViewById(R.id.calc_distance_3),
                    v.findViewById(R.id.calc_distance_3_txt),
                    v.findViewById(R.id.calc_distance_3_abr),
                    calcTextWatcher);
            calculatorParams.setViewParameters(4,
                    v.findViewById(R.id.calc_distance_4),
                    v.findViewById(R.id.calc_distance_4_txt),
                    v.findViewById(R.id.calc_distance_4_abr),
                    calcTextWatcher);
            return v;
        }

        @Override
        public void onPause() {
            super.onPause();
            preferenceSaveFocusedValue(CALC_DISTANCE_KEY);
        }

        @Override
        public void onStart() {
            super.onStart();
            preferenceRestoreFocusedValue(CALC_DISTANCE_KEY);
        }
    }

    /**
     * Volume calculator with three slots, 0 to 2, saved under CALC_VOLUME_KEY.
     */
    public static class FragmentVolume
            extends Fragment
    {
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onAttach( Context context )
        {
            super.onAttach(context);
            calculatorParams = new CalculatorParams(context, CALC_VOLUME_KEY);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View v = inflater.inflate(R.layout.frag_volume, container, false);
            TextView title_tv = v.findViewById(R.id.calc_volume_title);
            title_tv.setText(calculatorParams.getTitle());
            calculatorParams.setViewParameters(0,
                            v.findViewById(R.id.calc_volume_0),
                            v.findViewById(R.id.calc_volume_0_txt),
                            v.findViewById(R.id.calc_volume_0_abr),
                            calcTextWatcher);
            calculatorParams.setViewParameters(1,
                            v.findViewById(R.id.calc_volume_1),
                            v.findViewById(R.id.calc_volume_1_txt),
                            v.findViewById(R.id.calc_volume_1_abr),
                            calcTextWatcher);
            calculatorParams.setViewParameters(2,
                            v.findViewById(R.id.calc_volume_2),
                            v.findViewById(R.id.calc_volume_2_txt),
                            v.findViewById(R.id.calc_volume_2_abr),
                            calcTextWatcher);
            return v;
        }

        @Override
        public void onPause() {
            super.onPause();
            preferenceSaveFocusedValue(CALC_VOLUME_KEY);
        }

        @Override
        public void onStart() {
            super.onStart();
            preferenceRestoreFocusedValue(CALC_VOLUME_KEY);
        }
    }

    /**
     * Speed calculator with four slots, 0 to 3, saved under CALC_SPEED_KEY.
     */
    public static class FragmentSpeed
            extends Fragment
    {
        @Override
        public void onCreate( Bundle savedInstanceState )
        {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onAttach( Context context )
        {
            super.onAttach(context);
            calculatorParams = new CalculatorParams(context, CALC_SPEED_KEY);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View v = inflater.inflate(R.layout.frag_speed, container, false);
            TextView title_tv = v.findViewById(R.id.calc_speed_title);
            title_tv.setText(calculatorParams.getTitle());
            calculatorParams.setViewParameters(0,
                    v.findViewById(R.id.calc_speed_0),
                    v.findViewById(R.id.calc_speed_0_txt),
                    v.findViewById(R.id.calc_speed_0_abr),
                    calcTextWatcher);
            calculatorParams.setViewParameters(1,
                    v.findViewById(R.id.calc_speed_1),
                    v.findViewById(R.id.calc_speed_1_txt),
                    v.findViewById(R.id.calc_speed_1_abr),
                    calcTextWatcher);
            calculatorParams.setViewParameters(2,
                    v.findViewById(R.id.calc_speed_2),
                    v.findViewById(R.id.calc_speed_2_txt),
                    v.findViewById(R.id.calc_speed_2_abr),
                    calcTextWatcher);
            calculatorParams.setViewParameters(3,
                    v.findViewById(R.id.calc_speed_3),
                    v.findViewById(R.id.calc_speed_3_txt),
                    v.findViewById(R.id.calc_speed_3_abr),
                    calcTextWatcher);
            return v;
        }

        @Override
        public void onPause() {
            super.onPause();
            preferenceSaveFocusedValue(CALC_SPEED_KEY);
        }

        @Override
        public void onStart() {
            super.onStart();
            preferenceRestoreFocusedValue(CALC_SPEED_KEY);
        }
    }

    /**
     * Power calculator with three slots, 0 to 2, saved under CALC_POWER_KEY.
     */
    public static class FragmentPower
            extends Fragment
    {
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onAttach( Context context )
        {
            super.onAttach(context);
            calculatorParams = new CalculatorParams(context, CALC_POWER_KEY);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View v = inflater.inflate(R.layout.frag_power, container, false);
            TextView title_tv = v.findViewById(R.id.calc_power_title);
            title_tv.setText(calculatorParams.getTitle());
            calculatorParams.setViewParameters(0,
                    v.findViewById(R.id.calc_power_0),
                    v.findViewById(R.id.calc_power_0_txt),
                    v.findViewById(R.id.calc_power_0_abr),
                    calcTextWatcher);
            calculatorParams.setViewParameters(1,
                    v.findViewById(R.id.calc_power_1),
                    v.findViewById(R.id.calc_power_1_txt),
                    v.findViewById(R.id.calc_power_1_abr),
                    calcTextWatcher);
            calculatorParams.setViewParameters(2,
                    v.findViewById(R.id.calc_power_2),
                    v.findViewById(R.id.calc_power_2_txt),
                    v.findViewById(R.id.calc_power_2_abr),
                    calcTextWatcher);
            return v;
        }

        @Override
        public void onPause() {
            super.onPause();
            preferenceSaveFocusedValue(CALC_POWER_KEY);
        }

        @Override
        public void onStart() {
            super.onStart();
            preferenceRestoreFocusedValue(CALC_POWER_KEY);
        }
    }

    /**
     * Temperature calculator with two slots; while it is active the watcher calls
     * calculateForTemperature instead of calculateFor.
     */
    public static class FragmentTemperature
            extends Fragment
    {
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onAttach( Context context )
        {
            super.onAttach(context);
            // Because the watcher's dispatch depends on pressedCalcButton rather than on this
            // field, this fragment must be added through the temperature button.
            calculatorParams = new CalculatorParams(context, CALC_TEMPERATURE_KEY);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View v = inflater.inflate(R.layout.frag_temperature, container, false);
            TextView title_tv = v.findViewById(R.id.calc_temperature_title);
            title_tv.setText(calculatorParams.getTitle());
            calculatorParams.setViewParameters(0,
                    v.findViewById(R.id.calc_temperature_0),
                    v.findViewById(R.id.calc_temperature_0_txt),
                    v.findViewById(R.id.calc_temperature_0_abr),
                    calcTextWatcher);
            calculatorParams.setViewParameters(1,
                    v.findViewById(R.id.calc_temperature_1),
                    v.findViewById(R.id.calc_temperature_1_txt),
                    v.findViewById(R.id.calc_temperature_1_abr),
                    calcTextWatcher);
            return v;
        }

        @Override
        public void onPause() {
            super.onPause();
            preferenceSaveFocusedValue(CALC_TEMPERATURE_KEY);
        }

        @Override
        public void onStart() {
            super.onStart();
            preferenceRestoreFocusedValue(CALC_TEMPERATURE_KEY);
        }
    }

    /**
     * Pressure calculator with three slots, 0 to 2, saved under CALC_PRESSURE_KEY.
     */
    public static class FragmentPressure
            extends Fragment
    {
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onAttach( Context context )
        {
            super.onAttach(context);
            calculatorParams = new CalculatorParams(context, CALC_PRESSURE_KEY);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View v = inflater.inflate(R.layout.frag_pressure, container, false);
            TextView title_tv = v.findViewById(R.id.calc_pressure_title);
            title_tv.setText(calculatorParams.getTitle());
            calculatorParams.setViewParameters(0,
                    v.findViewById(R.id.calc_pressure_0),
                    v.findViewById(R.id.calc_pressure_0_txt),
                    v.findViewById(R.id.calc_pressure_0_abr),
                    calcTextWatcher);
            calculatorParams.setViewParameters(1,
                    v.findViewById(R.id.calc_pressure_1),
                    v.findViewById(R.id.calc_pressure_1_txt),
                    v.findViewById(R.id.calc_pressure_1_abr),
                    calcTextWatcher);
            calculatorParams.setViewParameters(2,
                    v.findViewById(R.id.calc_pressure_2),
                    v.findViewById(R.id.calc_pressure_2_txt),
                    v.findViewById(R.id.calc_pressure_2_abr),
                    calcTextWatcher);
            return v;
        }

        @Override
        public void onPause() {
            super.onPause();
            preferenceSaveFocusedValue(CALC_PRESSURE_KEY);
        }

        @Override
        public void onStart() {
            super.onStart();
            preferenceRestoreFocusedValue(CALC_PRESSURE_KEY);
        }
    }

    /**
     * Tire calculator whose view and state handling are inherited from TireFragment. Here it only
     * passes the shared preferences and CALC_TIRE_KEY to the inherited save and restore methods,
     * without using the static preference helpers.
     */
    public static class FragmentTire
            extends TireFragment
    {
        @Override
        public void onCreate( Bundle savedInstanceState )
        {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onPause() {
            super.onPause();
            // Depends on the static sharedPreferences that the activity's onCreate assigned.
            preferencesSave(sharedPreferences, CALC_TIRE_KEY);
        }

        @Override
        public void onStart() {
            super.onStart();
            // Reads back what the previous tire fragment saved in onPause under the same key.
            preferenceRestore(sharedPreferences, CALC_TIRE_KEY);
        }
    }
}
