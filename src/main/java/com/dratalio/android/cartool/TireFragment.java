/*
 * Screen that compares a standard tire size with the size actually fitted. It shows the distance
 * or speed correction factor, the change in wheel diameter and ground clearance, and the true
 * speed for a typed speedometer reading. Six spinners, three per tire, feed one shared listener
 * that reads all six into the two Tire objects and then recalculates. The speed field recomputes
 * only the true speed. onCreateView must have run before setTires or preferenceRestore, since both
 * move spinners assigned there. Saved sizes are stored per vehicle in SharedPreferences.
 */
package com.dratalio.android.cartool;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class TireFragment extends Fragment {
    /**
     * Key parts for preferences; a full key is vehicle + field + suffix, e.g. "car1" gives
     * "car1tire_width_standard".
     */
    private final static String CURRENT = "_current";
    private final static String STANDARD = "_standard";
    private final static String TIRE_WIDTH = "tire_width";
    private final static String TIRE_RATIO = "tire_ratio";
    private final static String TIRE_DIAMETER = "tire_diameter";
    /**
     * Both start at the table defaults. setTires replaces them with the caller's own objects,
     * which later spinner changes then modify in place.
     */
    private Tire standardTire = new Tire();
    private Tire currentTire = new Tire();
    private Spinner standard_width_spin, standard_ratio_spin, standard_diameter_spin, current_width_spin, current_ratio_spin, current_diameter_spin;
    private ArrayAdapter<String> standardWidthAdapter, standardRatioAdapter, standardDiameterAdapter, currentWidthAdapter, currentRatioAdapter, currentDiameterAdapter;
    TextView dist_correction_tv, wheel_diameter_tv, clearance_tv, speed_actual_tv;
    EditText speed_reading_et;

    /**
     * The listener reads all six spinners, so it stays off until every spinner has its adapter and
     * is turned on at the end of onCreateView.
     */
    private boolean enableSpinnerListener = false;

    private static final String TAG = "TireFragment___";

    @Override
    public void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater _inflator, ViewGroup _viewgroup, Bundle _bundle) {
        View ret = _inflator.inflate(R.layout.frag_tire, _viewgroup, false);
        FragmentActivity activity = getActivity();
        dist_correction_tv = ret.findViewById(R.id.dist_correction_tv);
        wheel_diameter_tv = ret.findViewById(R.id.wheel_diameter_tv);
        clearance_tv = ret.findViewById(R.id.clearance_tv);
        speed_actual_tv = ret.findViewById(R.id.speed_actual_tv);
        speed_reading_et = ret.findViewById(R.id.speed_reading_et);
        speed_reading_et.addTextChangedListener(readingOnChange);

        // Both editor blocks are forced visible whatever the layout declares.
        ret.findViewById(R.id.tire_standard_editor_ll).setVisibility(View.VISIBLE);
        ret.findViewById(R.id.tire_current_editor_ll).setVisibility(View.VISIBLE);
        standard_width_spin = ret.findViewById(R.id.standard_width_spin);
        // Each spinner gets its own adapter over the shared Tire table; the selected item's text
        // is later parsed back into an int.
        standardWidthAdapter = new ArrayAdapter(activity, R.layout.spin_common_view, Tire.TIRE_WIDTH);
        standardWidthAdapter.setDropDownViewResource(R.layout.spin_common_dropdown_view);
        standard_width_spin.setAdapter(standardWidthAdapter);
        standard_width_spin.setOnItemSelectedListener(spinItemSelectedListener);
        standard_ratio_spin = ret.findViewById(R.id.standard_ratio_spin);
        standardRatioAdapter = new ArrayAdapter(activity, R.layout.spin_common_view, Tire.TIRE_RATIO);
        standardRatioAdapter.setDropDownViewResource(R.layout.spin_common_dropdown_view);
        standard_ratio_spin.setAdapter(standardRatioAdapter);
        standard_ratio_spin.setOnItemSelectedListener(spinItemSelectedListener);
        // The id spelling must match the layout resource exactly.
        standard_diameter_spin = ret.findViewById(R.id.standatd_diameter_spin);
        standardDiameterAdapter = new ArrayAdapter(activity, R.layout.spin_common_view, Tire.TIRE_DIAMETER);
        standardDiameterAdapter.setDropDownViewResource(R.layout.spin_common_dropdown_view);
        standard_diameter_spin.setAdapter(standardDiameterAdapter);
        standard_diameter_spin.setOnItemSelectedListener(spinItemSelectedListener);

        current_width_spin = ret.findViewById(R.id.current_width_spin);
        currentWidthAdapter = new ArrayAdapter(activity, R.layout.spin_common_view, Tire.TIRE_WIDTH);
        currentWidthAdapter.setDropDownViewResource(R.layout.spin_common_dropdown_view);
        current_width_spin.setAdapter(currentWidthAdapter);
        current_width_spin.setOnItemSelectedListener(spinItemSelectedListener);
        current_ratio_spin = ret.findViewById(R.id.current_ratio_spin);
        currentRatioAdapter = new ArrayAdapter(activity, R.layout.spin_common_view, Tire.TIRE_RATIO);
        currentRatioAdapter.setDropDownViewResource(R.layout.spin_common_dropdown_view);
        current_ratio_spin.setAdapter(currentRatioAdapter);
        current_ratio_spin.setOnItemSelectedListener(spinItemSelectedListener);
        current_diameter_spin = ret.findViewById(R.id.current_diameter_spin);
        currentDiameterAdapter = new ArrayAdapter(activity, R.layout.spin_common_view, Tire.TIRE_DIAMETER);
        currentDiameterAdapter.setDropDownViewResource(R.layout.spin_common_dropdown_view);
        current_diameter_spin.setAdapter(currentDiameterAdapter);
        current_diameter_spin.setOnItemSelectedListener(spinItemSelectedListener);

        enableSpinnerListener = true;

        return ret;

    }

    /**
     * Shared by all six spinners. Whichever one changed, both tires are rebuilt from the current
     * selections of all six, so the two Tire objects always match what is shown.
     */
    private AdapterView.OnItemSelectedListener spinItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View view, int pos, long id) {
            if (!enableSpinnerListener) {
                return;
            }
            standardTire.width = Integer.valueOf(standard_width_spin.getSelectedItem().toString());
            standardTire.ratio = Integer.valueOf(standard_ratio_spin.getSelectedItem().toString());
            standardTire.diameter = Integer.valueOf(standard_diameter_spin.getSelectedItem().toString());
            currentTire.width = Integer.valueOf(current_width_spin.getSelectedItem().toString());
            currentTire.ratio = Integer.valueOf(current_ratio_spin.getSelectedItem().toString());
            currentTire.diameter = Integer.valueOf(current_diameter_spin.getSelectedItem().toString());
            calculate();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    TextWatcher readingOnChange = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            showActualSpeed();

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Reads the typed speed and scales it by the circumference ratio, because the speedometer is
     * assumed to be set for the standard tire.
     */
    private void showActualSpeed() {
        int reading = 0;
        String str = speed_reading_et.getText().toString().trim();
        // Empty input, or a number too large for an int, counts as a reading of 0.
        if (str.length() > 0) {
            try {
                reading = Integer.valueOf(str);
            } catch (NumberFormatException e) {
                reading = 0;
            }
        }
        // Example: a reading of 100 with a factor of 1.05 (the current tire is larger) shows 105;
        // the result is rounded to a whole number.
        double actual = reading * standardTire.compareDistance(currentTire);
        speed_actual_tv.setText(String.format("%.0f", actual));
   }
    /**
     * Refreshes all four outputs from the current two tires. Differences are current minus
     * standard, so positive means the fitted tire is bigger or sits higher.
     */
    private void calculate() {
        double distcor = standardTire.compareDistance(currentTire);
        dist_correction_tv.setText(String.format("%.4f", distcor));
        double diameterdiff_inch = currentTire.DiameterInch() - standardTire.DiameterInch();
        // Calculator.inch2mm turns the inch difference into millimetres so both units can be shown
        // side by side.
        double diameterdiff_mm = Calculator.inch2mm(diameterdiff_inch);
        wheel_diameter_tv.setText(String.format("%smm  %s\"", double2signedStr(diameterdiff_mm, "%.0f"), double2signedStr(diameterdiff_inch, "%.2f")));
        double clearance_inch = standardTire.compareClearance(currentTire);
        double clearance_mm = Calculator.inch2mm(clearance_inch);
        clearance_tv.setText(String.format("%smm  %s\"", double2signedStr(clearance_mm, "%.0f"), double2signedStr(clearance_inch, "%.2f")));
        showActualSpeed();
    }

    /**
     * Prefixes an explicit sign and formats the magnitude, so -3.4 with "%.0f" gives "-3" and 0.05
     * with "%.2f" gives "+0.05". Values within 0.001 of zero get no sign, so rounding noise prints
     * as plain "0".
     */
    private String double2signedStr(double value, String format) {
        String sign = "";
        if (Math.abs(value) > 0.001f) {
            sign = value > 0.0 ? "+" : "-";
        }
        return String.format("%s" + format, sign, Math.abs(value));
    }

    /**
     * Callback shape for passing a standard and a current tire together.
     */
    public interface onGetTires {
        void onSetTires(Tire _standard, Tire _current);
    }

    public void setTires(Tire _standard, Tire _current) {
        standardTire = _standard;
        currentTire = _current;
        // A spinner may report each selection at once; the listener would then read the spinners
        // not yet set back into these tires. Layout reports the selections afterwards.
        enableSpinnerListener = false;
        // getPosition looks up the value's text in the table, so a size is shown only if it
        // matches a table entry exactly.
        standard_width_spin.setSelection(standardWidthAdapter.getPosition(Integer.toString(_standard.width)));
        standard_ratio_spin.setSelection(standardRatioAdapter.getPosition(Integer.toString(standardTire.ratio)));
        standard_diameter_spin.setSelection(standardDiameterAdapter.getPosition(Integer.toString(standardTire.diameter)));
        current_width_spin.setSelection(currentWidthAdapter.getPosition(Integer.toString(currentTire.width)));
        current_ratio_spin.setSelection(currentRatioAdapter.getPosition(Integer.toString(currentTire.ratio)));
        current_diameter_spin.setSelection(currentDiameterAdapter.getPosition(Integer.toString(currentTire.diameter)));
        enableSpinnerListener = true;
    }

    public Tire getStandardTire() {
        return standardTire;
    }

    public Tire getCurrentTire() {
        return currentTire;
    }

    /**
     * Writes all six values under vehicle-specific keys; commit() writes synchronously, and its
     * result is not checked.
     */
    public void preferencesSave(SharedPreferences _sharedprefs, String _vehicle) {

        SharedPreferences.Editor edit = _sharedprefs.edit();
        edit.putInt(_vehicle + TIRE_WIDTH + STANDARD, standardTire.width);
        edit.putInt(_vehicle + TIRE_RATIO + STANDARD, standardTire.ratio);
        edit.putInt(_vehicle + TIRE_DIAMETER + STANDARD, standardTire.diameter);
        edit.putInt(_vehicle + TIRE_WIDTH + CURRENT, currentTire.width);
        edit.putInt(_vehicle + TIRE_RATIO + CURRENT, currentTire.ratio);
        edit.putInt(_vehicle + TIRE_DIAMETER + CURRENT, currentTire.diameter);
        edit.commit();
    }

    /**
     * A missing key falls back to the first table entry, the same default as new Tire(). The
     * restored values go through setTires, so the spinners show them and the layout's later
     * selection callbacks recalculate the outputs.
     */
    public void preferenceRestore(SharedPreferences _sharedprefs, String _vehicle) {
        Tire standard = new Tire();
        Tire current = new Tire();
        standard.width = _sharedprefs.getInt(_vehicle + TIRE_WIDTH + STANDARD, Integer.valueOf(Tire.TIRE_WIDTH[0]));
        standard.ratio = _sharedprefs.getInt(_vehicle + TIRE_RATIO + STANDARD, Integer.valueOf(Tire.TIRE_RATIO[0]));
        standard.diameter = _sharedprefs.getInt(_vehicle + TIRE_DIAMETER + STANDARD, Integer.valueOf(Tire.TIRE_DIAMETER[0]));
        current.width = _sharedprefs.getInt(_vehicle + TIRE_WIDTH + CURRENT, Integer.valueOf(Tire.TIRE_WIDTH[0]));
        current.ratio = _sharedprefs.getInt(_vehicle + TIRE_RATIO + CURRENT, Integer.valueOf(Tire.TIRE_RATIO[0]));
        current.diameter = _sharedprefs.getInt(_vehicle + TIRE_DIAMETER + CURRENT, Integer.valueOf(Tire.TIRE_DIAMETER[0]));
        setTires(standard, current);

    }
}
