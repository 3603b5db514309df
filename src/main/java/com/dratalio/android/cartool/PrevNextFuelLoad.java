/*
 * Finds the fuel loads just before and just after a base load in one vehicle's list. Each
 * constructor works out the two neighbours once and stores them in public fields. A neighbour that
 * does not exist stays an empty FuelLoad rather than null, so the isFirst, isLast, isMiddle and
 * isSingle tests can call valid() on both without null checks.
 */
package com.dratalio.android.cartool;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PrevNextFuelLoad {
    /**
     * Empty placeholders stand for "no neighbour" and are replaced only when a neighbour is found.
     */
    public FuelLoad previousFuelLoad = new FuelLoad();
    public FuelLoad nextFuelLoad = new FuelLoad();
    public FuelLoad baseFuelLoad = null;
    private Context context = null;
    private FuelProcessor fuelProcessor = null;

    /**
     * Builds from neighbours the caller already has; a null argument keeps the empty placeholder.
     */
    public PrevNextFuelLoad(FuelLoad _previousFuelLoad, FuelLoad _nextFuelLoad, FuelLoad _baseFuelLoad) {
        if (_previousFuelLoad != null) {
            previousFuelLoad = _previousFuelLoad;
        }
        if (_nextFuelLoad != null) {
            nextFuelLoad = _nextFuelLoad;
        }
        baseFuelLoad = _baseFuelLoad;
    }

    public PrevNextFuelLoad(Context _context, FuelLoad _baseFuelLoad) {
        baseFuelLoad = _baseFuelLoad;
        context = _context;
        // A null base or a negative VehicleID leaves both neighbours as placeholders.
        if (baseFuelLoad == null || baseFuelLoad.VehicleID < 0) {
            return;
        }
        // Declared locally, so the fuelProcessor field keeps its null for objects built by this
        // constructor.
        FuelProcessor fuelProcessor = new FuelProcessor(_context, baseFuelLoad.VehicleID);
        if (fuelProcessor.getList().size() <= 0) {
            return;
        }
        // indexOfFL returns a negative index when the base is not in the list, and then no
        // neighbours are set.
        int index = fuelProcessor.indexOfFL(baseFuelLoad);
        if (index < 0) {
            return;
        }
        // The guards stop at either end, so a base at index 0 keeps an empty previous and a base
        // at the last index keeps an empty next.
        if (index > 0)
            previousFuelLoad = fuelProcessor.getList().get(index - 1);
        if (index < fuelProcessor.getList().size() - 1)
            nextFuelLoad = fuelProcessor.getList().get(index + 1);
    }

    public PrevNextFuelLoad(FuelProcessor _fuelProcessor, FuelLoad _baseFuelLoad) {
        fuelProcessor = _fuelProcessor;
        baseFuelLoad = _baseFuelLoad;
        if (baseFuelLoad == null || baseFuelLoad.VehicleID < 0) {
            return;
        }
        // Copies the processor's list so that inserting the base below does not change the
        // processor's own data.
        ArrayList<FuelLoad> newlist = new ArrayList(fuelProcessor.getList());
        // When the base fails valid(), it is added to the copy, and the copy is sorted by LoadDate
        // so the base sits among the others by date; a valid base is looked up in the list in the
        // order it came back.
        if (!baseFuelLoad.valid()) {
            newlist.add(baseFuelLoad);
            Collections.sort(newlist, new loaddateComparator());
        }
        // Matches on id; with no match the neighbours stay placeholders.
        int index = FuelLoad.indexOfID(new ArrayList(newlist), baseFuelLoad.id);
        if (index < 0) {
            return;
        }
        if (index > 0)
            previousFuelLoad = newlist.get(index - 1);
        // Same test as index < size - 1: there must be a next element. For a list of 3 and index
        // 1, 1 <= 1 holds and element 2 becomes next.
        if (index <= newlist.size() - 2)
            nextFuelLoad = newlist.get(index + 1);

    }

    /**
     * The four tests cover each combination of the two neighbours' valid() results, so exactly one
     * of them is true for any object.
     */
    public boolean isFirst() {
        return !previousFuelLoad.valid() && nextFuelLoad.valid();
    }

    public boolean isLast() {
        return !nextFuelLoad.valid() && previousFuelLoad.valid();
    }

    public boolean isMiddle() {
        return previousFuelLoad.valid() && nextFuelLoad.valid();
    }

    public boolean isSingle() {
        return !previousFuelLoad.valid() && !nextFuelLoad.valid();
    }


    @Override
    public String toString() {
        return String.format("previousFuelLoad.id: %d  baseFuelLoad.id: %d  nextFuelLoad.id: %d",
                previousFuelLoad.id, baseFuelLoad.id, nextFuelLoad.id);
    }

    /**
     * Puts loads in ascending LoadDate order, earliest first.
     */
    private class loaddateComparator implements Comparator<FuelLoad> {
        public int compare(FuelLoad left, FuelLoad right) {
            return left.LoadDate.compareTo(right.LoadDate);
        }
    }
};
