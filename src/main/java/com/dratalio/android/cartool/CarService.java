/*
 * Holds one service record for a vehicle: its date, odometer reading, the distance after which it
 * falls due, price, note, done flag, location and last-edit time. The record id comes from
 * CommonObject. expireable and WaitDistance compute how far the vehicle can still travel before
 * the service is due. The record is Parcelable, and the Parcel constructor reads fields in exactly
 * the order writeToParcel writes them.
 */
package com.dratalio.android.cartool;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class CarService extends CommonObject implements Parcelable {

  public long VehicleID = -1;
  public Date ServiceDate = new Date();
  public long Odometer = 0;
  /**
   * -1 by default, and only a positive value makes the record expireable.
   */
  public long ExpireDistance = -1;         // expiring distance
  public String Name = "";                // service name
  public double Price = 0;                // service price
  public String Note = "";                // note
  public boolean Done = false;            // is it done?
  public double Latitude = 0.0;           // geo coordinate
  public double Longitude = 0.0;          // geo coordinate
  public Date LastEditDate = new Date();  // last edit date
  public boolean updateLastEdit = true;   // update lastEditDate


  public CarService() {
  }

  public CarService(long vId, Date sDate, long odo, long expDist, String name, double price, String note) {
    this(vId, sDate, odo, expDist, name, price, note, false, 0.0, 0.0, new Date());
  }

  public CarService(long vId, Date sDate, long odo, long expDist, String name, double price, String note, boolean done, double lat, double lon, Date editDate) {
    VehicleID = vId;
    ServiceDate = sDate;
    Odometer = odo;
    ExpireDistance = expDist;
    Name = name;
    Price = price;
    Note = note;
    Done = done;
    Latitude = lat;
    Longitude = lon;
    LastEditDate = editDate;
  }

  /**
   * Overloads Object.equals rather than overriding it, so it runs only when the argument's static
   * type is CarService. It ignores id, LastEditDate and updateLastEdit, and compares dates by
   * their millisecond value.
   */
  public boolean equals(CarService other) {
    return this.VehicleID == other.VehicleID
        && this.ServiceDate.getTime() == other.ServiceDate.getTime()
        && this.Odometer == other.Odometer
        && this.ExpireDistance == other.ExpireDistance
        && this.Name.equals(other.Name)
        && this.Price == other.Price
        && this.Note.equals(other.Note)
        && this.Done == other.Done
        && this.Latitude == other.Latitude
        && this.Longitude == other.Longitude
        ;
  }

  /**
   * Gives the copy its own ServiceDate object but passes LastEditDate through unchanged. The copy
   * also keeps the same id. updateLastEdit is not copied, so the copy gets the default true.
   */
  public static CarService clone(CarService c) {
    CarService cs = new CarService(c.VehicleID, new Date(c.ServiceDate.getTime()), c.Odometer, c.ExpireDistance, c.Name, c.Price, c.Note, c.Done, c.Latitude, c.Longitude, c.LastEditDate);
    cs.id = c.id;
    return cs;
  }

  /**
   * A service counts as expiring only when both its odometer reading and its expire distance are
   * positive.
   */
  public boolean expireable() {
    return this.Odometer > 0 && this.ExpireDistance > 0;
  }

  /**
   * Gives the distance remaining until the due reading, Odometer + ExpireDistance. For example,
   * 10000 + 5000 - 14200 = 800. A negative result means the due reading has already been passed.
   * Records that are not expireable report 0.
   */
  public long WaitDistance(long LastOdometer) {
    if (!this.expireable()) return 0;
    return this.Odometer + this.ExpireDistance - LastOdometer;
  }

  @Override
  public String toString() {
    return String.format("%4d v:%2d %18s Odo:%6d +%5dkm  %7.2f %s %s", id, VehicleID, Common.toFullDateString(ServiceDate), Odometer, ExpireDistance, Price, Done ? "Done" : "Progress", Name);
  }

  @Override
  public String getTitle() {
    return null;
  }

  @Override
  public String getTitle2() {
    return null;
  }

  /**
   * Reads fields in the same order writeToParcel writes them, and any change to one must be made
   * to the other. Dates travel as epoch milliseconds and Done as a single byte. updateLastEdit is
   * not parceled, so it comes back as true.
   */
  protected CarService(Parcel in) {
    id = in.readLong();
    VehicleID = in.readLong();
    ServiceDate = new Date(in.readLong());
    Odometer = in.readLong();
    ExpireDistance = in.readLong();
    Name = in.readString();
    Price = in.readDouble();
    Note = in.readString();
    Done = in.readByte() != 0;
    Latitude = in.readDouble();
    Longitude = in.readDouble();
    LastEditDate = new Date(in.readLong());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(id);
    dest.writeLong(VehicleID);
    dest.writeLong(ServiceDate.getTime());
    dest.writeLong(Odometer);
    dest.writeLong(ExpireDistance);
    dest.writeString(Name);
    dest.writeDouble(Price);
    dest.writeString(Note);
    dest.writeByte((byte) (Done ? 1 : 0));
    dest.writeDouble(Latitude);
    dest.writeDouble(Longitude);
    dest.writeLong(LastEditDate.getTime());
  }

  @SuppressWarnings("unused")
  public static final Parcelable.Creator<CarService> CREATOR = new Parcelable.Creator<CarService>() {
    @Override
    public CarService createFromParcel(Parcel in) {
      return new CarService(in);
    }

    @Override
    public CarService[] newArray(int size) {
      return new CarService[size];
    }
  };
}
