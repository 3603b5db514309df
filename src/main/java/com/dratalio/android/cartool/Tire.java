/*
 * Tire size given as width, aspect ratio and rim diameter, with size math for comparing a
 * replacement tire against a standard one. DiameterInch gives the overall diameter, and
 * compareDistance and compareClearance turn two diameters into a ratio and a height change. The
 * String tables list the sizes that can be picked, and the default constructor takes the first
 * entry of each. The Parcelable members carry the three ints in a fixed order.
 */
package com.dratalio.android.cartool;

import android.os.Parcel;
import android.os.Parcelable;

public class Tire implements Parcelable  {
    /**
     * Selection tables; callers turn entries into ints with Integer.valueOf, so every entry must
     * be a plain number.
     */
    public static final String[] TIRE_WIDTH = {"145", "155", "165", "175", "185", "195", "205", "215", "225", "235", "245", "255", "265", "275", "285", "295", "305", "315", "325", "335"};
    public static final String[] TIRE_RATIO = {"25", "30", "35", "40", "45", "50", "55", "60", "65", "70", "75", "80", "85",};
    public static final String[] TIRE_DIAMETER = {"12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};

    public int width = 0;
    public int ratio = 0;
    public int diameter = 0;

    /**
     * Defaults to the first entry of each table, 145/25 R12.
     */
    public Tire() {
        this.width = Integer.valueOf(TIRE_WIDTH[0]);
        this.ratio = Integer.valueOf(TIRE_RATIO[0]);
        this.diameter = Integer.valueOf(TIRE_DIAMETER[0]);
    }

    public Tire(int width, int ratio, int diameter) {
        this.width = width;
        this.ratio = ratio;
        this.diameter = diameter;
    }

    public boolean valid() {
        return width > 0 && ratio > 0 && diameter > 0;
    }

    public double DiameterInch() {
        double ret = 0;
        if (valid()) {
            // Sidewall height is width × ratio%, counted twice for top and bottom and turned from
            // mm to inches with 25.4, plus the rim. For 205/55 R16: 205 × 2 × 0.55 = 225.5 mm, or
            // 8.88 in, plus 16 gives 24.88 in.
            ret = width * 2 * (ratio * 0.01) / 25.4 + diameter;
        }
        return ret;
    }

    public boolean isEqual(Tire _other) {
        if (_other == null) {
            return false;
        }
        return (width == _other.width && ratio == _other.ratio && diameter == _other.diameter);
    }

    /**
     * Two nulls are equal. One null is unequal, because isEqual on the non-null side returns false
     * for a null argument.
     */
    public static boolean equal(Tire _src, Tire _dst) {
        if (_src == null && _dst == null) {
            return true;
        } else if (_src != null) {
            return _src.isEqual(_dst);
        } else {
            return _dst.isEqual(_src);
        }
    }

    /**
     * Ratio of the other tire's circumference to this one's; π cancels, so it is the diameter
     * ratio. Standard 205/55 R16 (24.88 in) against 225/45 R17 (24.97 in) gives about 1.0036.
     * Returns 1 when either tire is invalid.
     */
    public double compareDistance(Tire _other_tire) {
        double ret = 1;
        if (valid() && _other_tire.valid()) {
            ret = (_other_tire.DiameterInch() * Math.PI) / (this.DiameterInch() * Math.PI);
        }
        return ret;
    }

    /**
     * Half the diameter difference, which is the change in axle height, in inches. From 24.88 to
     * 24.97 it is about +0.045. Returns 0 when either tire is invalid.
     */
    public double compareClearance(Tire _other_tire) {
        double ret = 0;
        if (valid() && _other_tire.valid()) {
            ret = (_other_tire.DiameterInch() - this.DiameterInch()) / 2;
        }
        return ret;
    }

    static public Tire clone(Tire _src) {
        if (_src != null) {
            Tire ret = new Tire();
            ret.width = _src.width;
            ret.ratio = _src.ratio;
            ret.diameter = _src.diameter;
            return ret;
        } else {
            return null;
        }
    }

    public String toString() {
        if (valid()) {
            return this.width + "/" + this.ratio + " R" + this.diameter;
        } else {
            return "Not set";
        }
    }

    // mandatory for Parcelable
    public Tire(Parcel _in) {
        width = _in.readInt();
        ratio = _in.readInt();
        diameter = _in.readInt();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel _dest, int _flags) {
        _dest.writeInt(width);
        _dest.writeInt(ratio);
        _dest.writeInt(diameter);
    }

    public static final Parcelable.Creator<Tire> CREATOR = new Parcelable.Creator<Tire>() {
        public Tire createFromParcel(Parcel in) {
            return new Tire(in);
        }

        @Override
        public Tire[] newArray(int size) {
            // A negative size gives an empty array instead of throwing.
            return new Tire[Math.max(size, 0)];
        }
    };
}
