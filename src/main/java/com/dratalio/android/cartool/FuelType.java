/*
 * A named fuel type as a CommonObject whose titles and text form are all just its name.
 */
package com.dratalio.android.cartool;

public class FuelType extends CommonObject {
    public String Name;
    public FuelType(){
        this.Name = "";
    }

    public FuelType(String name){
        this.Name = name;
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
        return Name;
    }
}
