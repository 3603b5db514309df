/*
 * Drives a multi-unit converter screen from one named set of Android resources: a title string
 * plus name, abbreviation and factor arrays, all looked up by paramSet plus a suffix. Callers
 * register one EditText per unit through setViewParameters. When an editor changes, the caller
 * finds its index, calls one of the calculateFor variants to recompute every unit from the new
 * text, and then calls populateEditors to write the other fields back. The factor list, the
 * computed values and the editors are all read by index, so the three must stay the same size and
 * in the same order.
 */
package com.dratalio.android.cartool;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class CalculatorParams {
  private static final String arraySufix_title = "_title";
  private static final String arraySufix_name = "_name";
  private static final String arraySufix_abr = "_abr";
  private static final String arraySufix_fact = "_fact";
  /**
   * Values other than zero with a smaller magnitude are shown as "<0.001"; "%.3f" would give 0.000.
   */
  private static final double ABS_MIN_FRAC = 0.0005;
  private static final double ABS_MAX_VAL = 9999;
  private static final String TAG = "CalculatorParams___";

  private String title;
  private String[] nameArray;
  private String[] abrArray;
  private String[] factArray;
  /**
   * Parsed factors. Each factor says how many of that unit equal the common base amount, so the
   * ratio between two factors converts one unit into another.
   */
  private ArrayList<Double> dfactArrayList = new ArrayList<>();
  /**
   * Latest value for each unit, which every calculate method rewrites in place and returns. The
   * same list object is returned each time.
   */
  private ArrayList<Double> calculatedArrayList;
  private ArrayList<EditText> editorArray;

  public CalculatorParams(Context context, String paramSet) {
    String packName = context.getPackageName();
    Resources res = context.getResources();
    // getIdentifier returns 0 when no resource has the built name, and the lookups that follow
    // then throw Resources.NotFoundException. A factor string that is not a number makes
    // Double.valueOf throw NumberFormatException out of the constructor.
    title = res.getString(res.getIdentifier(paramSet + arraySufix_title, "string", packName));
    nameArray = res.getStringArray(res.getIdentifier(paramSet + arraySufix_name, "array", packName));
    abrArray = res.getStringArray(res.getIdentifier(paramSet + arraySufix_abr, "array", packName));
    factArray = res.getStringArray(res.getIdentifier(paramSet + arraySufix_fact, "array", packName));
    ArrayList<String> factList = new ArrayList<>(Arrays.asList(factArray));
    for (String f : factList) {
      dfactArrayList.add(Double.valueOf(f));
    }
    // Starts as a copy of the factors, so the later set() calls have one slot for each unit.
    calculatedArrayList = new ArrayList<>(dfactArrayList);
    editorArray = new ArrayList<>();
  }

  public String getTitle() {
    return title;
  }

  public int size() {
    return dfactArrayList.size();
  }

  public String getName(int index) {
    return nameArray[index];
  }

  public String getAbbreveation(int index) {
    return abrArray[index];
  }

  public Double getFactor(int index) {
    return dfactArrayList.get(index);
  }

  /**
   * An index that is out of range yields NaN instead of an exception.
   */
  public Double getEditorValueOf(int index) {
    try {
      return calculatedArrayList.get(index);
    } catch (Exception e) {
      return Double.NaN;
    }
  }

  /**
   * Reads the editor by its list position, so it depends on editors having been registered in
   * nameID order.
   */
  public void setEditorValueOf(int index, Double val) {
    editorArray.get(index).setText(double2formattedString(val));
  }

  public ArrayList<EditText> getEditors() {
    return editorArray;
  }

  /**
   * Finds the editor whose text has the same hash code as s and returns its tag, which holds the
   * nameID set in setViewParameters. It returns -1 when no editor matches.
   */
  public int indexOfEdited(Editable s) {
    for (EditText e : editorArray) {
      if (e.getText().hashCode() == s.hashCode()) return (int) e.getTag();
    }
    return -1;
  }

  public int indexOfFocused() {
    for (EditText e : editorArray) {
      if (e.hasFocus()) return (int) e.getTag();
    }
    return -1;
  }

  /**
   * Scales every other unit by the ratio of its factor to the edited unit's factor. For example,
   * with factors {1, 1000}, editing index 1 to 500 sets index 0 to 1 / 1000 * 500 = 0.5.
   */
  public ArrayList<Double> calculateFor(int editIndex, double newValue) {
    Double fact = dfactArrayList.get(editIndex);
    for (int i = 0; i < dfactArrayList.size(); i++) {
      if (i == editIndex)
        calculatedArrayList.set(i, newValue);
      else
        calculatedArrayList.set(i, dfactArrayList.get(i) / fact * newValue);
    }
    return calculatedArrayList;
  }

  private void toNaNarray() {
    for (int i = 0; i < calculatedArrayList.size(); i++) {
      calculatedArrayList.set(i, Double.NaN);
    }
  }

  /**
   * Text that does not parse as a number, such as an empty field, turns every value into NaN.
   * populateEditors then shows those values as empty text.
   */
  public ArrayList<Double> calculateFor(int editIndex, String newString) {
    try {
      calculateFor(editIndex, Double.valueOf(newString));
    } catch (NumberFormatException e) {
      toNaNarray();
    }
    return calculatedArrayList;
  }

  /**
   * Uses a fixed formula instead of the factors, because these units differ by an offset. Index 0
   * maps to index 1 as d * 1.8 + 32, so 100 gives 212, and index 1 maps back as (d - 32) * 5/9.
   * Only indices 0 and 1 are recomputed.
   */
  public ArrayList<Double> calculateForTemperature(int editIndex, String newString) {
    try {
      Double d = Double.valueOf(newString);
      calculatedArrayList.set(editIndex, d);
      if (editIndex == 0) {
        calculatedArrayList.set(1, d * 1.8 + 32);
      } else if (editIndex == 1) {
        calculatedArrayList.set(0, (d - 32)*(5/9.));
      }
    } catch (NumberFormatException e) {
      toNaNarray();
    }
    return calculatedArrayList;
  }

  /**
   * Consumption units are not all proportional: L/100km is inverse to the other three. A
   * conversion from or to index 0 therefore divides a constant by d, while the rest multiply. For
   * example, 5 L/100km gives 100 / 5 = 20 km/L, and 20 km/L gives back 100 / 20 = 5.
   */
  public ArrayList<Double> calculateForConsumption(int editIndex, String newString) {
    try {
      Double d = Double.valueOf(newString);
      calculatedArrayList.set(editIndex, d);
      if (editIndex == 0) { // from L/100km
        calculatedArrayList.set(1, 100 / d);
        calculatedArrayList.set(2, 282.48093627967 / d);
        calculatedArrayList.set(3, 235.214583333333 / d);
      } else if (editIndex == 1) { // from km/L
        calculatedArrayList.set(0, 100 / d);
        calculatedArrayList.set(2, d * 2.82481053);
        calculatedArrayList.set(3, d * 2.35214583);
      } else if (editIndex == 2) { // from MPG (Imperial)
        calculatedArrayList.set(0, 282.481053 / d);
        calculatedArrayList.set(1, d * 0.354006044);
        calculatedArrayList.set(3, d * 0.832673839);
      } else if (editIndex == 3) { // from MPG (US)
        calculatedArrayList.set(0, 235.214583333333 / d);
        calculatedArrayList.set(1, d * 0.425143707);
        calculatedArrayList.set(2, d * 1.20095042);
      }
    } catch (NumberFormatException e) {
      toNaNarray();
    }
    return calculatedArrayList;
  }

  /**
   * NaN prints as "" and a very small nonzero value prints as "<0.001". Otherwise the number
   * prints with three decimals, or none once its magnitude is above 9999, so 1.5 gives "1.500" and
   * 12345.6 gives "12346". Locale.ROOT keeps a '.' decimal point, so Double.valueOf can parse the
   * text again.
   */
  private String double2formattedString(Double d) {
    if (!d.isNaN()) {
      if (d != 0 && Math.abs(d) < ABS_MIN_FRAC) return "<0.001";
      if (Math.abs(d) > ABS_MAX_VAL) return String.format(Locale.ROOT,"%.0f", d);
      else return String.format(Locale.ROOT,"%.3f", d);
    }
    return "";
  }


  /**
   * Skips the edited field so its text, and the user's cursor, are left alone. Each editor's list
   * position is used as its value index.
   */
  public void populateEditors(int editIndex) {
    for (int i = 0; i < editorArray.size(); i++) {
      if (i != editIndex) editorArray.get(i).setText(double2formattedString(calculatedArrayList.get(i)));
    }
  }

  /**
   * The tag stores nameID so that indexOfEdited and indexOfFocused can report it. Calls must come
   * in nameID order, because the editor is appended and other methods use its list position as the
   * index.
   */
  public void setViewParameters(int nameID, EditText editor, TextView title, TextView abreve, TextWatcher watcher) {
    editor.setTag(nameID);
    editor.addTextChangedListener(watcher);
    title.setText(nameArray[nameID]);
    abreve.setText(abrArray[nameID]);
    editorArray.add(editor);
  }
}
