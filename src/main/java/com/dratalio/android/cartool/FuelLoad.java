/*
 * Fuel-fill record made of stored fields and "view extension" fields. The stored fields cover
 * vehicle, fuel type, station, date, volume, odometer, full-tank flag, money, note, position and
 * last edit time. The view extension fields are filled elsewhere and read by the ratio getters.
 * The Parcelable methods write and read only id plus the stored fields, in one fixed order, so the
 * computed fields are lost across a parcel. Every field-taking constructor funnels into the full
 * one, which defaults ids to -1, position to 0 and last edit to the current time.
 */
package com.dratalio.android.cartool;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class FuelLoad extends CommonObject implements Parcelable {

    private static final String TAG = "FuelLoad___ ";

    //Parcelable
    public static final Creator<FuelLoad> CREATOR = new Creator<FuelLoad>() {
        @Override
        public FuelLoad createFromParcel(Parcel in) {
            return new FuelLoad(in);
        }

        @Override
        public FuelLoad[] newArray(int size) {
            return new FuelLoad[size];
        }
    };

    //Attributes
    public long VehicleID = -1;
    /**
     * Like VehicleID, -1 means no reference has been set.
     */
    public long FuelTypeID = -1;
    public long StationID = -1;
    public Date LoadDate = new Date();
    public double Volume = -1;
    public long Odometer = -1;
    public double DFactor = 1;
    public boolean FullTank = false;
    public double Money = 0;
    public String Note = "";
    public boolean NewPart = false;
    public double Latitude = 0;
    public double Longitude = 0;
    public Date LastEditDate = new Date();
    public boolean updateLastEdit = true;

    //View extensions
    public long fDistance = -1;
    /**
     * The f-fields start at -1 (or 0) until other code computes them; the consumption getters read
     * them directly, so they give meaningful numbers only after these are filled.
     */
    public double fDistanceFact = -1;
    public double fVolume = -1;
    public double fMoney = -1;
    public double fPerdayDistance = -1;
    public double fPerdayVolume = -1;
    public double fPerdayMoney = -1;
    /**
     * Gates the precision getters; while false they return -1.
     */
    public boolean precisionConsumption = false;
    public long fLastDistance;
    public double fLastDistanceFact;
    public long fLastDays;
    public long estimatedNextOdometer;
    public String StationName = "";
    public String FuelTypeName = "";
    public long fDays;
    public Date startDate;

    //Constructors
    protected FuelLoad(Parcel in) {
        // Reads must follow the exact order of writeToParcel: id, date millis, vehicle, fuel type,
        // station, volume, odometer, DFactor, full flag, money, note, new-part flag, latitude,
        // longitude, edit millis. Adding a field means changing both methods.
        id = in.readLong();
        LoadDate = new Date(in.readLong()); //long
        VehicleID = in.readLong();
        FuelTypeID = in.readLong();
        StationID = in.readLong();
        Volume = in.readDouble();
        Odometer = in.readLong();
        DFactor = in.readDouble();
        FullTank = in.readByte() != 0;
        Money = in.readDouble();
        Note = in.readString();
        NewPart = in.readByte() != 0;
        Latitude = in.readDouble();
        Longitude = in.readDouble();
        LastEditDate = new Date(in.readLong());
    }

    public FuelLoad() {
    }

    /**
     * The short form leaves ids at -1, note empty, new-part false, position 0,0 and last edit at
     * the current time.
     */
    public FuelLoad(Date loadDate, double volume, long odometer, double dFactor,
                    boolean fullTank, double money) {
        this(loadDate, volume, odometer, dFactor, fullTank, money, -1, -1, -1,
                "", false, 0.0, 0.0, new Date());
    }

    public FuelLoad(Date loadDate, double volume, long odometer, double dFactor,
                    boolean fullTank, double money,
                    long vehicleID, long stationID, long fuelTypeID, String note) {
        this(loadDate, volume, odometer, dFactor, fullTank, money, vehicleID, stationID, fuelTypeID,
                note, false, 0.0, 0.0, new Date());
    }

    public FuelLoad(Date loadDate, double volume, long odometer, double dFactor,
                    boolean fullTank, double money,
                    long vehicleID, long stationID, long fuelTypeID, String note, boolean newPart) {
        this(loadDate, volume, odometer, dFactor, fullTank, money, vehicleID, stationID, fuelTypeID,
                note, newPart, 0.0, 0.0, new Date());
    }

    public FuelLoad(Date loadDate, double volume, long odometer, double dFactor,
                    boolean fullTank, double money,
                    long vehicleID, long stationID, long fuelTypeID, String note, boolean newPart,
                    double latitude, double longitude, Date lastEditDate) {
        this.LoadDate = loadDate;
        this.Volume = volume;
        this.Odometer = odometer;
        this.DFactor = dFactor;
        this.FullTank = fullTank;
        this.Money = money;
        this.StationID = stationID;
        this.FuelTypeID = fuelTypeID;
        this.VehicleID = vehicleID;
        this.Note = note;
        this.NewPart = newPart;
        this.Latitude = latitude;
        this.Longitude = longitude;
        this.LastEditDate = lastEditDate;
    }

    /**
     * Compares the stored fields except id and LastEditDate, with doubles matched exactly. Because
     * it takes a FuelLoad it is an overload, used only when the argument's static type is
     * FuelLoad, not by equals(Object).
     */
    public boolean equals(FuelLoad load) {
        return (this.LoadDate.getTime() == load.LoadDate.getTime() &&
                this.Volume == load.Volume &&
                this.Odometer == load.Odometer &&
                this.DFactor == load.DFactor &&
                this.FullTank == load.FullTank &&
                this.Money == load.Money &&
                this.StationID == load.StationID &&
                this.FuelTypeID == load.FuelTypeID &&
                this.VehicleID == load.VehicleID &&
                this.Note.equals(load.Note) &&
                this.NewPart == load.NewPart &&
                this.Latitude == load.Latitude &&
                this.Longitude == load.Longitude
        );
    }

    /**
     * Both Dates are copied into new objects so changing the copy's dates leaves the original
     * intact. id is set afterwards because no constructor takes it, and the computed view fields
     * stay at their defaults.
     */
    public static FuelLoad clone(FuelLoad load) {
        FuelLoad newLoad = new FuelLoad(
            new Date(load.LoadDate.getTime()),
            load.Volume,
            load.Odometer,
            load.DFactor,
            load.FullTank,
            load.Money,
            load.VehicleID,
            load.StationID,
            load.FuelTypeID,
            load.Note,
            load.NewPart,
            load.Latitude,
            load.Longitude,
            new Date(load.LastEditDate.getTime())
        );
        newLoad.id = load.id;
        return newLoad;
    }

    public boolean valid() {
        // A record counts as valid only once id holds a non-negative value.
        return (id >= 0);
    }

    //View extension compute methods
    public double getVolume100Dist() {
        // For example, fVolume 45 over fDistanceFact 600 gives 45 / 600 * 100 = 7.5 volume per 100
        // distance.
        return (fVolume / fDistanceFact * 100);
    }

    public double getDistPerVolume() {
        // The inverse ratio; with the same numbers, 600 / 45 ≈ 13.33 distance per volume unit.
        return (fDistanceFact / fVolume);
    }

    public double getPrecisionVolume100Dist() {
        // Uses this fill's own Volume against the distance since the previous fill; for example,
        // 40 over 500 gives 8.0 per 100.
        if (precisionConsumption) {
            return (Volume / fLastDistanceFact * 100);
        }
        return -1;
    }

    public double getPrecisionDistPerVolume() {
        if (precisionConsumption) {
            return (fLastDistanceFact / Volume);
        }
        return -1;
    }

    public double getDistancePerDay() {
        // With zero days it returns the raw fLastDistance (not the fact value); otherwise, for
        // example, 300 over 3 days gives 100 per day.
        if (fLastDays == 0)
            return fLastDistance;
        return (fLastDistanceFact / fLastDays);
    }

    public double getVolumePerDay() {
        // Zero days returns 0.0 instead of dividing.
        if (fLastDays == 0) return 0.0;
        return (Volume / fLastDays);
    }

    public double getPricePerVolume() {
        // Negative money yields the -1 marker; otherwise, for example, 90 / 45 = 2.0 per volume
        // unit. A Volume of 0 gives Infinity, or NaN when Money is also 0.
        if (Money < 0)
            return -1;
        return (Money / Volume);
    }

    @Override
    public String toString() {
        // Debug line mixing stored values, computed fields and the consumption getters, printed
        // with fixed widths and decimals.
        return String.format(
            "%4d, %14s %6dkm  %5.2fL(%d)  %5.2f$, %.3f "
                + "-- Odo: %4d/%4d+km "
                + "-- Fact: %4.0f/%4.0f+km -- %6.2f+L %5.2f(%5.2f) L/100km  %3d+day estNextOdo:%d vID:%d",
            id, Common.toFullDateString(LoadDate), Odometer, Volume, (FullTank ? 1 : 0), Money, DFactor,
            fDistance, fLastDistance,
            fDistanceFact, fLastDistanceFact, fVolume,
            getVolume100Dist(), getPrecisionVolume100Dist(), fLastDays,
            estimatedNextOdometer, VehicleID
        );
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getTitle2() {
        return null;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents flags.
        return 0;
    }

    //Parcelable
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must stay identical to the read order in the Parcel constructor; booleans go
        // out as single bytes, 1 or 0.
        dest.writeLong(id);
        dest.writeLong(LoadDate.getTime());
        dest.writeLong(VehicleID);
        dest.writeLong(FuelTypeID);
        dest.writeLong(StationID);
        dest.writeDouble(Volume);
        dest.writeLong(Odometer);
        dest.writeDouble(DFactor);
        dest.writeByte((byte) (FullTank ? 1 : 0));
        dest.writeDouble(Money);
        dest.writeString(Note);
        dest.writeByte((byte) (NewPart ? 1 : 0));
        dest.writeDouble(Latitude);
        dest.writeDouble(Longitude);
        dest.writeLong(LastEditDate.getTime());
    }

}
