/*
 * Splits one vehicle's fuel loads into consecutive FuelProcessor parts and offers per-part and
 * whole-history views over them. The database constructor reads loads in query order and starts a
 * new part at the first row and at each load flagged NewPart. calculate() then runs each part's
 * own calculation. Accessors guarded by validParts return null or -1 when there are no parts.
 */
package com.dratalio.android.cartool;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class FuelProcessorParts {
    private final static String TAG = "FPParts___ ";
    private Context context;
    private ArrayList<FuelProcessor> listParts;

    FuelProcessorParts(){
        listParts = new ArrayList<>();
    }

    FuelProcessorParts(Context context, long vehicleid){
        this(CtDatabase.getInstance(context), vehicleid);
    }

    /**
     * A part is added to the list only when the next one begins, so the final part is added after
     * the loop; a query with no rows leaves the list empty.
     */
    FuelProcessorParts(CtDatabase ctb, long vehicleid){
        this.listParts = new ArrayList<>(); // full entries list
        FuelProcessor part = null;
        SQLiteDatabase db = ctb.getReadableDatabase();
        Cursor cursor = db.rawQuery(CtDatabase.queryFuelLoadVehicleID(vehicleid), null);
        int i=0;
        while (cursor.moveToNext()){
            FuelLoad fl = ctb.readFuelLoad(cursor);
            i++;
            // The first row always opens a part, so part is never null at addFuelLoad; a NewPart
            // load closes the current part and starts the next one with itself.
            if(i == 1 || fl.NewPart){ // a load with NewPart starts a new part
                if(part != null)
                    listParts.add(part);
                part = new FuelProcessor();
            }
            part.addFuelLoad(fl);
        }
        if(part != null && part.getSize()>0)
            listParts.add(part);
        cursor.close();
    }

    public int size(){
        return this.listParts.size();
    }

    public int partSize(int index){
        if(!validParts())
            return -1;
        return this.listParts.get(index).getSize();
    }

    /**
     * Returns null only when there are no parts; the index is passed to the list without a range
     * check.
     */
    public FuelProcessor part(int index){
        if(!validParts())
            return null;
        return this.listParts.get(index);
    }

    public ArrayList<FuelLoad> partFlList(int index){
        if(!validParts())
            return null;
        return this.listParts.get(index).getList();
    }

    public FuelLoad partLastFuelLoad(int index){
        if(!validParts())
            return null;
        return part(index).lastFuelLoad();
    }

    public DatePeriod partPeriod(int index){
        if(!validParts())
            return null;
        return part(index).datePeriod();
    }

    public DatePeriod totalPeriod(){
        if(!validParts())
            return null;
        // Spans from the first load of the first part to the last load of the last part, relying
        // on parts being kept in query order.
        return new DatePeriod(part(0).firstFuelLoad().LoadDate, part(size() - 1).lastFuelLoad().LoadDate);
    }

    public int totalFillUps(){
        int i=0;
        for (FuelProcessor part : listParts)
            i += part.getSize();
        return i;
    }

    /**
     * Searches the parts in order by load id; the new ArrayList<CommonObject> is needed because an
     * ArrayList<FuelLoad> is not an ArrayList<CommonObject> in Java generics. Returns null when no
     * part holds the id.
     */
    public FuelProcessor partOf(FuelLoad fl){
        FuelProcessor part = null;
        if(size() <= 0)
            return part;
        for(int i=0; i < size(); i++) {
            part = part(i);
            ArrayList<FuelLoad> fllist = part.getList();
            if (CommonObject.indexOfID(new ArrayList<CommonObject>(fllist), fl.id) >= 0)
                return part;
        }
        return null;
    }

    public FuelLoad firstFuelLoad(){
        if(!validParts())
            return null;
        return part(0).firstFuelLoad();
    }

    public FuelLoad lastFuelLoad(){
        if(!validParts())
            return null;
        return part(size() - 1).lastFuelLoad();
    }

    public int indexOfPart(FuelProcessor fp){
        return listParts.indexOf(fp);
    }

    /**
     * Each part must be calculated before its minmax values and totals are read; the return value
     * is the number of parts.
     */
    public int calculate(){ // method calculates all parts
        for (FuelProcessor fp : listParts)
            fp.calculate();
        return size();
    }

    public double partAvgVpD(int index){
        return partLastFuelLoad(index).getVolume100Dist();
    }

    public double partAvgDpV(int index){
        return partLastFuelLoad(index).getDistPerVolume();
    }

    /**
     * A plain mean of per-part values that weights every part equally whatever its length and
     * skips NaN parts, e.g. 6.0, NaN, 8.0 give 7.0, and NaN when no part has a value. The loop
     * visits only existing parts, so partLastFuelLoad never returns null here.
     */
    public double totalAvgVpD(){
        int count = 0;
        double sum = 0;
        for (int i=0; i < size(); i++) {
            if(Double.isNaN(partAvgVpD(i)))
                continue; // check next fuel part
            count++;
            sum += partAvgVpD(i);
        }
        return count > 0 ? sum / count : Double.NaN;
    }

    public double totalAvgDpV(){
        int count = 0;
        double sum = 0;
        for (int i=0; i < size(); i++) {
            if(Double.isNaN(partAvgDpV(i)))
                continue; // check next fuel part
            count++;
            sum += partAvgDpV(i);
        }
        return count > 0 ? sum / count : Double.NaN;
    }

    private boolean validIndex(int index){
        if(index < 0 || index >= size()){
            return false;
        }
        else
            return true;
    }
    private boolean validParts(){
        if(size() <= 0)
            return false;
        return true;
    }

    @Override
    public String toString(){
        return String.format("FPP parts: %d", size());
    }

}
