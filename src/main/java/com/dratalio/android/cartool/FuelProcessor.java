/*
 * Takes a vehicle's fuel loads in stored order and derives cumulative and per-interval figures
 * from them. calculate() walks the list once to fill running totals on each FuelLoad (distance,
 * factored distance, money, volume, days, estimated next odometer). It then walks the list again
 * through the index getters to record min/max ranges and same-day per-day sums. The index getters
 * pair a load with the one after it, so most of them return -1 or false for the last load, and
 * many read fields that calculate() writes. The totals and min/max accessors therefore expect
 * calculate() to have run on a non-empty list.
 */
package com.dratalio.android.cartool;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class FuelProcessor {

    /**
     * The list's first load once calculate() has run, and null until then; calculate() sets its
     * fDistanceFact and fMoney to zero as the base of the running sums.
     */
    public FuelLoad firstFL;

    // constructor used by Parts class
    public FuelProcessor(){
        detailList = new ArrayList<>();
        firstFL = null;
    }

    private static final String TAG = "FProcessor___ ";

    private class CustomComparator implements Comparator<FuelLoad> {
        @Override
        public int compare(FuelLoad fl1, FuelLoad fl2) {
            int result = 0; // 0 same prio, -1 is lower prio, 1 is higher prio
            return result;
        }
    }

    /**
     * Sentinel magnitude for the min/max pairs: each pair starts as {9999.9, -9999.9}, so the
     * first qualifying value replaces both ends.
     */
    private final double minmaxRange = 9999.9;

    private ArrayList<FuelLoad> detailList;

    /**
     * Each minmax array is {minimum, maximum} over the list, built by calculate(); it stays null
     * until calculate() runs on a non-empty list, and an end keeps its sentinel when no qualifying
     * value was seen.
     */
    private double[] minmaxVolumePer100Distance;
    private double[] minmaxDistancePerVolume;
    private double[] minmaxPricePerVolume;
    private double[] minmaxDistancePerDay;
    private double[] minmaxVolumePerDay;
    private double[] minmaxMoneyPerDay;
    private double[] minmaxMoneyPerDistance100;

    /**
     * Loads every fuel load of one vehicle in the order the query returns them, which matters
     * because later calculations pair each load with the next one; the cursor is closed once all
     * rows are read.
     */
    public FuelProcessor(Context context, long vehicleid){
        detailList = new ArrayList<>();
        firstFL = null;
        CtDatabase ctb = CtDatabase.getInstance(context);
        Cursor cursor = ctb.getReadableDatabase().rawQuery(CtDatabase.queryFuelLoadVehicleID(vehicleid), null);
        while (cursor.moveToNext()){
            detailList.add(ctb.readFuelLoad(cursor));
        }
        cursor.close();
    }

    public int getSize(){
        return detailList.size();
    }

    public ArrayList<FuelLoad> getList(){
        return detailList;
    }

    /**
     * Matches on id rather than on reference, returning the position of the first load with the
     * same id, or -1 when none matches.
     */
    public int indexOfFL(FuelLoad fl){
        for(FuelLoad item : detailList){
            if(item.id == fl.id){
                return detailList.indexOf(item);
            }
        }
        return -1;
    }

    public void addFuelLoad(FuelLoad fl){
        detailList.add(fl);
    }

    /**
     * Returns the same internal list it mutates, so callers see the updated FuelLoad objects; an
     * empty list returns at once and leaves every minmax array null.
     */
    public ArrayList<FuelLoad> calculate() {
        if(detailList.size() <= 0)
            return detailList;

        firstFL = detailList.get(0);
        firstFL.fDistanceFact = 0.0;
        firstFL.fMoney = 0.0;
        double dist = 0;
        // Running totals start at index 1: each load adds its interval since the previous load, so
        // the first load serves only as the base.
        for (int i = 1; i < detailList.size(); i++) {
            FuelLoad thisItem = detailList.get(i);
            FuelLoad prevFuelLoad = detailList.get(i - 1);
            // fDistance is raw odometer progress since the first load, whereas fDistanceFact sums
            // each interval scaled by this load's DFactor, e.g. 500 odometer units at DFactor 0.9
            // add 450.
            thisItem.fDistance = thisItem.Odometer - firstFL.Odometer;
            dist = (thisItem.Odometer - prevFuelLoad.Odometer) * thisItem.DFactor;
            thisItem.fDistanceFact = prevFuelLoad.fDistanceFact + dist;
            // Negative money is counted as zero in the running cost.
            thisItem.fMoney = prevFuelLoad.fMoney + Math.max(thisItem.Money, 0);
            // Cumulative volume leaves out the first load's volume because index 1 starts the sum
            // with its own volume only, e.g. volumes 40, 35, 38 give fVolume 35 and then 73.
            if (i == 1)
                thisItem.fVolume = thisItem.Volume;
            else
                thisItem.fVolume = prevFuelLoad.fVolume + thisItem.Volume;
            // Whole days since the first load and since the previous load; toDays truncates, so 47
            // hours counts as 1 day.
            thisItem.fDays = TimeUnit.MILLISECONDS.toDays(thisItem.LoadDate.getTime() - firstFL.LoadDate.getTime());
            thisItem.fLastDays = TimeUnit.MILLISECONDS.toDays(thisItem.LoadDate.getTime() - prevFuelLoad.LoadDate.getTime());
            // precision consumption - both are full tank
            thisItem.precisionConsumption = (prevFuelLoad.FullTank && thisItem.FullTank);
            double distPerVol = thisItem.getDistPerVolume();
            // Projects the odometer reading at which this fill would be used up, truncated to
            // long, e.g. 10000 + 40 * 12.5 = 10500.
            thisItem.estimatedNextOdometer = (long)(thisItem.Odometer + thisItem.Volume * distPerVol);
        }

        // Fresh sentinel pairs on every call, so a repeated calculate() doesn't keep extremes from
        // earlier data.
        minmaxVolumePer100Distance = initMinMaxArray();
        minmaxDistancePerVolume = initMinMaxArray();
        minmaxPricePerVolume = initMinMaxArray();
        minmaxDistancePerDay = initMinMaxArray();
        minmaxVolumePerDay = initMinMaxArray();
        minmaxMoneyPerDay = initMinMaxArray();
        minmaxMoneyPerDistance100 = initMinMaxArray();

        // Second pass, which relies on the first: the index getters read the running totals of the
        // following load.
        for(int i=0; i < detailList.size(); i++){
            FuelLoad thisItem = detailList.get(i);
            if(getDistPerVolume(i) > minmaxDistancePerVolume[1])
                minmaxDistancePerVolume[1] = getDistPerVolume(i);
            // Minimums ignore zero and negative values, which the getters use to mean no value,
            // e.g. -1 for the last load.
            if(getDistPerVolume(i) < minmaxDistancePerVolume[0]  && getDistPerVolume(i) > 0.0)
                minmaxDistancePerVolume[0] = getDistPerVolume(i);
            if(getVolume100Dist(i) > minmaxVolumePer100Distance[1])
                minmaxVolumePer100Distance[1] = getVolume100Dist(i);
            if(getVolume100Dist(i) < minmaxVolumePer100Distance[0]  && getVolume100Dist(i) > 0.0)
                minmaxVolumePer100Distance[0] = getVolume100Dist(i);

            // Price, per-day money and cost per 100 distance update only when positive, so loads
            // without money or without a precision interval are skipped entirely.
            if(getPricePerVolume(i) > 0.0){
                if(getPricePerVolume(i) > minmaxPricePerVolume[1])
                    minmaxPricePerVolume[1] = getPricePerVolume(i);
                if(getPricePerVolume(i) < minmaxPricePerVolume[0])
                    minmaxPricePerVolume[0] = getPricePerVolume(i);
            }

            // This check comes before the sameDateSums call below, so it reads whatever
            // fPerdayMoney held before this index's same-day aggregation.
            if(getPerdayMoney(i) > 0.0){
                if(getPerdayMoney(i) > minmaxMoneyPerDay[1])
                    minmaxMoneyPerDay[1] = getPerdayMoney(i);
                if(getPerdayMoney(i) < minmaxMoneyPerDay[0])
                    minmaxMoneyPerDay[0] = getPerdayMoney(i);
            }

            if(getPrecisionMoneyPerDistance100(i) > 0.0){
                if(getPrecisionMoneyPerDistance100(i) > minmaxMoneyPerDistance100[1])
                    minmaxMoneyPerDistance100[1] = getPrecisionMoneyPerDistance100(i);
                if(getPrecisionMoneyPerDistance100(i) < minmaxMoneyPerDistance100[0])
                    minmaxMoneyPerDistance100[0] = getPrecisionMoneyPerDistance100(i);
            }

            Date dateFL = Common.onlyDate(thisItem.LoadDate);
            // calculation for multiple load at same day
            if(getDaysToNextFill(i) == 0) { // next fuel load is on the same date
                sameDateSums(dateFL, i);
            }

            // Per-day distance and volume are checked after sameDateSums, so for same-day loads
            // they pick up the day's aggregated values.
            if(getPerdayDistance(i) > minmaxDistancePerDay[1])
                minmaxDistancePerDay[1] = getPerdayDistance(i);
            if(getPerdayDistance(i) < minmaxDistancePerDay[0] && getPerdayDistance(i) > 0.0)
                minmaxDistancePerDay[0] = getPerdayDistance(i);

            if(getPerdayVolume(i) > 0.0){
                if(getPerdayVolume(i) > minmaxVolumePerDay[1])
                    minmaxVolumePerDay[1] = getPerdayVolume(i);
                if(getPerdayVolume(i) < minmaxVolumePerDay[0])
                    minmaxVolumePerDay[0] = getPerdayVolume(i);
            }
        }
        // If no positive price was found, the minimum still exceeds the maximum, so both ends
        // become -1 as a no-data marker; the other pairs keep their sentinels in that case.
        if(minmaxPricePerVolume[0] > minmaxPricePerVolume[1]){
            minmaxPricePerVolume[0] = -1.0;
            minmaxPricePerVolume[1] = -1.0;
        }

        return detailList;
    }

    /**
     * Aggregates from index forward over consecutive loads with the same Common.onlyDate value,
     * then writes the sums into the per-day fields of each of those loads. A call from a later
     * index of the same run overwrites them with sums from that index onward: for same-day loads
     * A, B, C, the call at A writes A+B+C to all three, and a call at B writes B+C to B and C.
     */
    private double[] sameDateSums(Date dateFL, int index){
        double[] sums = new double[3]; // [0] dist, [1] volume, [2] price
        for(int i=0; i < 3; i++)
            sums[i] = 0.0;
        // first aggregate sums from all fuel loads with equal date
        for(int i = index; i < detailList.size(); i++){ //check all entries at same day ahead
            if(Common.onlyDate(detailList.get(i).LoadDate).getTime() != dateFL.getTime())
                break;
            // The last load's -1, meaning no next load, is clamped to 0 so it doesn't reduce the
            // summed distance.
            sums[0] += Math.max(getDistanceToNextFillFact(i), 0);
            sums[1] += detailList.get(i).Volume;
            sums[2] += detailList.get(i).Money;
        }
        // second set perDay calculation to all entries at same day
        for(int i = index; i < detailList.size(); i++){
            if(Common.onlyDate(detailList.get(i).LoadDate).getTime() != dateFL.getTime())
                break;
            FuelLoad item = detailList.get(i);
            item.fPerdayDistance = sums[0];
            item.fPerdayVolume = sums[1];
            item.fPerdayMoney = sums[2];
        }
        return sums;
    }

    private double[] initMinMaxArray() {
        double[] values = new double[2];
        values[0] = minmaxRange;
        values[1] = -minmaxRange;
        return values;
    }

    public double[] minmaxVolumePer100Distance(){
        return minmaxVolumePer100Distance;
    }

    public double[] minmaxDistancePerVolume(){
        return minmaxDistancePerVolume;
    }

    public double[] minmaxPricePerVolume(){
        return minmaxPricePerVolume;
    }

    public double[] minmaxDistancePerDay(){
        return minmaxDistancePerDay;
    }

    public double[] minmaxVolumePerDay(){
        return minmaxVolumePerDay;
    }

    public double[] minmaxMoneyPerDay(){
        return minmaxMoneyPerDay;
    }

    public double[] minmaxMoneyPerDistance100(){
        return minmaxMoneyPerDistance100;
    }

    /**
     * Throws if the list is empty; the totals below read this load's cumulative fields, so they
     * depend on calculate() having run.
     */
    public FuelLoad lastFuelLoad(){
        return detailList.get(detailList.size() - 1);
    }

    public FuelLoad firstFuelLoad(){
        return detailList.get(0);
    }

    public String firstFuelLoadNote(){
        return detailList.get(0).Note;
    }

    public DatePeriod datePeriod(){
        return new DatePeriod(firstFuelLoad().LoadDate, lastFuelLoad().LoadDate);
    }

    // 1. total avg consumption
    public double averageVpD(){// avg consumption
        return lastFuelLoad().getVolume100Dist();
    }

    public double averageDpV(){// avg distance per volume
        return lastFuelLoad().getDistPerVolume();
    }

//    total volume
    public double totalVolume(){
       // Cumulative volume excluding the first load's volume, as built in calculate().
       return lastFuelLoad().fVolume;
    }
//    total money
    public double totalMoney(){
        return lastFuelLoad().fMoney;
    }
//    total distance by odometer
    public long totalDistanceOdometer(){
        return lastFuelLoad().fDistance; // return difference between last odometer and the first odometer
    }
//  total true distance - odometer distances weighted by DFactor
    public long totalDistanceActual(){
        return (long) lastFuelLoad().fDistanceFact;
    }

    @Override
    public String toString(){
        return String.format("FP size: %d  -- firstFL id: %d date: %s    lastFL id: %d date: %s"
                ,detailList.size()
                ,firstFuelLoad().id, Common.toFullDateString(firstFuelLoad().LoadDate)
                ,lastFuelLoad().id, Common.toFullDateString(lastFuelLoad().LoadDate)
                );
    }

    public FuelLoad getFuelLoad(int index){
        return detailList.get(index);
    }
    /**
     * True only for indices below the last one, because every getter using it also reads the load
     * at index + 1; those getters return -1 or false otherwise.
     */
    private boolean validIndex(int index){
        if(index < detailList.size() - 1)
            return true;
        return false;
    }
    public long getDistanceToNextFillFact(int index){
        if(!validIndex(index))
            return -1;
        FuelLoad thisFL = detailList.get(index);
        FuelLoad nextFL = detailList.get(index + 1);
        // Scales by the earlier load's DFactor and truncates to long, e.g. 500 * 0.9 = 450; with
        // factor 1.0 the raw difference is returned as is.
        if(thisFL.DFactor == 1.0) // sans DFactor
            return nextFL.Odometer - thisFL.Odometer;
        else // with DFactor 0.5, 0.9, 2.0, ...
            return (long)((nextFL.Odometer - thisFL.Odometer) * thisFL.DFactor);
    }
    public long getDistanceToNextFillOdo(int index){
        if(!validIndex(index))
            return -1;
        FuelLoad thisFL = detailList.get(index);
        FuelLoad nextFL = detailList.get(index + 1);
        return (nextFL.Odometer - thisFL.Odometer);
    }
    public long getDistanceTotalFact(int index){
        if(!validIndex(index))
            return -1;
        // The next load's cumulative factored distance, so this depends on calculate().
        return (long)detailList.get(index + 1).fDistanceFact;
    }
    public long getDistanceTotalOdo(int index){
        if(!validIndex(index))
            return -1;
        return detailList.get(index + 1).Odometer - detailList.get(0).Odometer;
    }

    public long getDaysToNextFill(int index){
        if(!validIndex(index))
            return -1;
        FuelLoad thisFL = detailList.get(index);
        FuelLoad nextFL = detailList.get(index + 1);
        // Whole 24-hour spans between the two load times, truncated, so loads less than a day
        // apart give 0.
        return TimeUnit.MILLISECONDS.toDays(nextFL.LoadDate.getTime() - thisFL.LoadDate.getTime());
    }

//- consumption values

    public double getPrecisionUsedVolume(int index){ // method returns actual used Volume only for precision consuption (full fill of tank)
        if(!validIndex(index)) // index -1
            return -1.0;
        FuelLoad nextFL = detailList.get(index + 1);
        if(!isPrecisionUsedVolume(index)) {// not a full tank - no accurate calculations
            return -1.0;
        }
        else
            return nextFL.Volume;
    }

    public boolean isPrecisionUsedVolume(int index){
        if(!validIndex(index))
            return false;
        FuelLoad thisFL = detailList.get(index);
        FuelLoad nextFL = detailList.get(index + 1);
        return thisFL.FullTank && nextFL.FullTank;
    }

    public double getTotalUsedVolume(int index){ // summary fill up volumes
        if(!validIndex(index))
            return -1.0;
        // The next load's cumulative fVolume from calculate(), which is all fuel added after the
        // first load up to the next fill.
        return detailList.get(index + 1).fVolume;
    }

    public double getVolume100Dist(int index){
        if(!validIndex(index)) // index -1
            return -1.0;
        // Cumulative volume over cumulative factored distance, e.g. 80 / 1000 * 100 = 8.0; the
        // long distance is promoted to double, so a zero distance yields Infinity or NaN instead
        // of an exception.
        return getTotalUsedVolume(index) / getDistanceTotalFact(index) * 100.0;
    }

    public double getPrecisionVolume100Dist(int index){
        if(!validIndex(index)) // index -1
            return -1.0;
        // Example: 45 volume refilled after 600 factored distance gives 45 / 600 * 100 = 7.5 per
        // 100.
        if(getPrecisionUsedVolume(index) < 0.0)  // returns -1 for not fuel tank filled full
            return -1.0;
        else
            return getPrecisionUsedVolume(index) / getDistanceToNextFillFact(index) * 100.0;
    }

    public double getDistPerVolume(int index){
        if(!validIndex(index))
            return -1.0;
        // Inverse of getVolume100Dist, e.g. 1000 / 80 = 12.5 distance per volume.
        return getDistanceTotalFact(index) / getTotalUsedVolume(index);
    }

    public double getPrecisionDistPerVolume(int index){
        if(!validIndex(index)) {
            return -1.0;
        }
        if(getPrecisionUsedVolume(index) < 0.0)
            return -1.0;
        else
            return getDistanceToNextFillFact(index) / getPrecisionUsedVolume(index);
    }

    /**
     * Has no validIndex check, so it also works for the last load; money of zero or below is
     * marked as no price with -1.
     */
    public double getPricePerVolume(int index) {
        FuelLoad thisFL = detailList.get(index);
        if(thisFL.Money <= 0.0)
            return -1.0;
        return thisFL.Money / thisFL.Volume;
    }

    public double getVolume(int index) {
        return detailList.get(index).Volume;
    }

    public double getMoney(int index) {
        return detailList.get(index).Money;
    }

//- per day values

    public double getPerdayDistance(int index) {
        FuelLoad thisFL = detailList.get(index);
        // A non-negative stored per-day distance, such as a same-day sum from sameDateSums, takes
        // precedence over the interval calculation.
        if(thisFL.fPerdayDistance >= 0.0)
            return thisFL.fPerdayDistance;
        // Otherwise divides the factored distance to the next load by the whole days between them,
        // cast to double to avoid integer division, e.g. 300 / 4 = 75.0; returns -1 when there is
        // no next load or less than one whole day between.
        if(getDaysToNextFill(index) <= 0)
            return -1.0;
        else
            return (double) getDistanceToNextFillFact(index) / getDaysToNextFill(index);
    }

    public double getPerdayVolume(int index) {
        FuelLoad thisFL = detailList.get(index);
        if(thisFL.fPerdayVolume >= 0.0)
            return thisFL.fPerdayVolume;
        // Only the -1 that getDaysToNextFill returns for the last load is rejected here.
        if(getDaysToNextFill(index) < 0.0)
            return -1.0;
        else
            return thisFL.Volume / getDaysToNextFill(index);
    }

    public double getPerdayMoney(int index) {
        FuelLoad thisFL = detailList.get(index);
        if(getMoney(index) <= 0.0)
            return -1.0;
        // Unlike distance and volume, the stored value is used only when strictly positive; money
        // of zero or less has already returned -1.
        if(thisFL.fPerdayMoney > 0.0) // summed money of multiple loads on the same day
            return thisFL.fPerdayMoney;

        if(getDaysToNextFill(index) <= 0)
            return -1.0;
        else
            return thisFL.Money / getDaysToNextFill(index);
    }

    public double getPrecisionMoneyPerDistance100(int index){
        if(!validIndex(index))
            return -1.0;
        if(getPrecisionUsedVolume(index) < 0.0 || getMoney(index) <= 0.0)
            return -1.0;
        // Price per volume times precise volume per 100 distance, e.g. 1.5 * 7.5 = 11.25 money per
        // 100 distance; the checks above exclude the -1 markers of both factors.
        return getPricePerVolume(index) * getPrecisionVolume100Dist(index);
    }
}
