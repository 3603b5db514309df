/*
 * Holds fixed unit tables and small conversion helpers for the car tool. The four consumption
 * units share indices 0 to 3 across the CONSUMPTION, VOLUME and DISTANCE arrays. For example,
 * index 2 pairs "MPG(Imp)" with "gal" and "mi". The length tables use their own indices 0 to 4,
 * with factors measured per meter.
 */
package com.dratalio.android.cartool;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

public class Calculator {

  public static final String[] CONSUMPTION_TXT = {
      "Liters per 100 Kilometers",
      "Kilometers per Liter",
      "Miles per Gallon (Imperial)",
      "Miles per Gallon (US)"};

  public static final String[] CONSUMPTION_TXT_S = {
      "L/100km",
      "km/L",
      "MPG(Imp)",
      "MPG(US)"};

  public static final String[] VOLUME_TXT = {
      "Liters",
      "Liters",
      "UK Gallons",
      "US Gallons"};

  public static final String[] VOLUME_TXT_S = {
    "L",
    "L",
    "gal",
    "gal"};

  /**
   * Amount of each consumption unit's volume per liter, kept in the same index order as
   * VOLUME_TXT. For example, 10 L at index 3 is 10 * 0.264172 ≈ 2.64 US gallons.
   */
  public static final double[] VOLUME_F = { 1., 1., .219969, .264172};

  public static final String[] DISTANCE_TXT = {
      "Kilometers",
      "Kilometers",
      "Miles",
      "Miles"};

  public static final String[] DISTANCE_TXT_S = {
      "km",
      "km",
      "mi",
      "mi"};

  public static final double[] DISTANCE_F = { 1., 1., 0.621371, 0.621371};

  public static final String[] LENGTH_TXT = { "Meter", "Inch", "Foot", "yd", "Mile" };

  public static final String[] LENGTH_TXT_S = { "m", "\"", "ft", "yd", "mi" };

  /**
   * Amount of each length unit per meter, in the order of LENGTH_TXT, so index 1 gives inches per
   * meter.
   */
  public static final double[] LENGTH_F = { 1., 39.370079, 3.28084, 1.093613, 0.000621371 };

  /**
   * Divides by the double 1000. first, so an int input never truncates. For example, 254 mm
   * becomes 0.254 m * 39.370079 ≈ 10.0 inches.
   */
  public static double mm2inch(int mm) {
    return (mm / 1000. * Calculator.LENGTH_F[1]);
  }

  /**
   * Reverses mm2inch. For example, 10 inches / 39.370079 * 1000 ≈ 254 mm.
   */
  public static double inch2mm(double inch) {
    return (inch / Calculator.LENGTH_F[1] * 1000.);
  }

  public static List<String> consumptionNamesL(Context context) {
    List<String> cns = new ArrayList<>();
    Resources res = context.getResources();
    cns.add(res.getString(R.string.cn_consump_l_100km));
    cns.add(res.getString(R.string.cn_consump_km_l));
    cns.add(res.getString(R.string.cn_consump_mpg_imp));
    cns.add(res.getString(R.string.cn_consump_mpg_us));
    return cns;
  }

  /**
   * Builds Consumption entries in the same index order as CONSUMPTION_TXT_S and consumptionNamesL.
   * Each entry takes a short label and the matching localized name, so indices line up with the
   * other unit tables.
   */
  public static List<Consumption> consumptionList(Context context) {
    List<Consumption> cjl = new ArrayList<>();
    Resources res = context.getResources();
    cjl.add(new Consumption(CONSUMPTION_TXT_S[0], res.getString(R.string.cn_consump_l_100km)));
    cjl.add(new Consumption(CONSUMPTION_TXT_S[1], res.getString(R.string.cn_consump_km_l)));
    cjl.add(new Consumption(CONSUMPTION_TXT_S[2], res.getString(R.string.cn_consump_mpg_imp)));
    cjl.add(new Consumption(CONSUMPTION_TXT_S[3], res.getString(R.string.cn_consump_mpg_us)));
    return cjl;
  }

}
