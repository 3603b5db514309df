/*
 * Loads one vehicle's service records and its last odometer reading from CtDatabase, and reads the
 * notify distance from preferences. It counts expired, pending and soon-due services once, in the
 * constructor. The counts are not refreshed later, so a change needs a new instance. With the
 * no-argument constructor the list is null and every count stays at -1.
 */
package com.dratalio.android.cartool;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.List;

public class CarServiceProcessor {
  private static final String TAG = "CSProcessor___ ";
  private List<CarService> csList = null;
  private int pendingServices = -1;
  private int notifyPendingServices = -1;
  private int expiredServices = -1;
  private long lastOdometer = -1;
  private long notifyDistance;
  private final double minmaxRange = 9999.9;

  public CarServiceProcessor() {
  }

  public CarServiceProcessor(Context context, long fromVehicleID) {
    this(context, CtDatabase.getInstance(context), fromVehicleID);
  }

  public CarServiceProcessor(Context context, CtDatabase db, long fromVehicleID) {
    super();
    csList = db.listCarService(fromVehicleID);
    lastOdometer = db.getLastOdometer(fromVehicleID);
    notifyDistance = readNotifyDistance(context);
    calculate();

  }

  /**
   * The preference is stored as a string, and non-numeric text, such as a cleared field, counts
   * as the default 500.
   */
  static long readNotifyDistance(Context context) {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    try {
      return Long.valueOf(sp.getString(context.getString(R.string.pref_service_notifidist_key), "500"));
    } catch (NumberFormatException e) {
      return 500;
    }
  }

    /**
     * Looks only at expireable services that are not done. A negative wait distance counts as
     * expired, and anything else counts as pending. A pending service whose wait is below
     * notifyDistance is also counted for notification. With notifyDistance 500, a wait of 300
     * counts as pending and notify, a wait of 800 counts as pending only, and a wait of -50 counts
     * as expired.
     */
    private void calculate() {
    pendingServices = 0;
    notifyPendingServices = 0;
    expiredServices = 0;
    for (CarService service : csList) {
      if (service.expireable() && !service.Done) {
        long value = service.WaitDistance(lastOdometer);
        if (value < 0) {
          expiredServices++;
        } else {
          pendingServices++;
          if (value < notifyDistance) {
            notifyPendingServices++;
          }
        }
      }
    }
  }

  public int getPendingServices() {
    return pendingServices;
  }

  public int getNotifyPendingServices() {
    return notifyPendingServices;
  }

  public int getExpiredServices() {
    return expiredServices;
  }

  public int getTotalServices() {
    if (csList != null) {
      return csList.size();
    } else {
      return -1;
    }
  }

  /**
   *  returns list of this CarService records
   */
  public List<CarService> getList() {
    return csList;
  }

  /**
   * Builds the period from the first and last entries in list order. It returns null when there is
   * no list or the list is empty.
   */
  public DatePeriod totalPeriod() {
    if (csList != null && csList.size() > 0) return new DatePeriod(csList.get(0).ServiceDate, csList.get(csList.size() - 1).ServiceDate);
    else return null;
  }

  @Override
  public String toString() {
    return String.format("total: %d   pending: %d   expired: %d", getTotalServices(), pendingServices, expiredServices);
  }
}
