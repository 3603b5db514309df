/*
 * Holds a fuel station's name and coordinates as a CommonObject, with the name serving as both
 * titles.
 */
package com.dratalio.android.cartool;

public class FuelStation extends CommonObject {
    public String Name;
    public double Latitude;
    public double Longitude;

    public FuelStation(){
        this.Name = "";
        this.Latitude = 0.0;
        this.Longitude = 0.0;
    }

    public FuelStation(String name, double lat, double lon){
        this.Name = name;
        this.Latitude = lat;
        this.Longitude = lon;
    }

    @Override
    public String getTitle(){
        return Name;
    }

    @Override
    public String getTitle2(){
        return Name;
    }

    @Override
    public String toString(){
        // Right-aligns the name in 20 characters, then prints latitude and longitude with six
        // decimals.
        String format = " %20s   %6.6f : %6.6f";
        return String.format(format, Name, Latitude, Longitude);
    }
}
