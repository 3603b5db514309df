/*
 * Plain JUnit checks of FuelProcessor's money and per-day distance totals, of Common.onlyDate
 * under a shifted time zone and of CommonObject.indexOfID. Each FuelProcessor is filled with
 * addFuelLoad and then calculate() is called, before any total is read.
 */
package com.dratalio.android.cartool;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class FuelProcessorTest {

    /**
     * Fill-ups 10 days apart (86400000 ms is a day), 500 apart on the odometer, with the given
     * money and ids 0, 1, 2….
     */
    private static FuelProcessor part(double... money) {
        FuelProcessor fp = new FuelProcessor();
        for (int i = 0; i < money.length; i++) {
            FuelLoad fl = new FuelLoad(new Date(86400000L * 10 * (i + 1)), 40, 1000 + 500 * i, 1.0, true, money[i]);
            fl.id = i;
            fp.addFuelLoad(fl);
        }
        fp.calculate();
        return fp;
    }

    @Test
    public void moneyTotalCountsMoneyAfterFirstFillUp() {
        // 130 = 60 + 70: the first fill-up's 50 is left out.
        assertEquals(130, part(50, 60, 70).totalMoney(), 1e-9);
    }

    @Test
    public void fillUpWithoutMoneyAddsNothing() {
        // −1 marks a fill-up without money: 70 rather than 69 shows it adds nothing.
        assertEquals(70, part(50, -1, 70).totalMoney(), 1e-9);
    }

    private static FuelLoad load(int day, int hour, long odometer) {
        FuelLoad fl = new FuelLoad(new GregorianCalendar(2020, 0, day, hour, 0).getTime(), 40, odometer, 1.0, true, 50);
        // day·100 + hour keeps the ids of the four loads distinct.
        fl.id = day * 100 + hour;
        return fl;
    }

    @Test
    public void perDayDistanceSumsSameDayFillUpsAndKeepsFractions() {
        FuelProcessor fp = new FuelProcessor();
        fp.addFuelLoad(load(10, 8, 1000));
        fp.addFuelLoad(load(10, 12, 1100));
        fp.addFuelLoad(load(13, 12, 1200));
        fp.addFuelLoad(load(16, 12, 1300));
        fp.calculate();
        assertEquals(200, fp.getPerdayDistance(0), 1e-9);
        // 100 km (1200 to 1300) over the 3 days from the 13th to the 16th is 33.333.
        assertEquals(33.333, fp.getPerdayDistance(2), 1e-3);
    }

    @Test
    public void dayStartsAtLocalMidnight() {
        TimeZone zone = TimeZone.getDefault();
        // At GMT+3, 01:30 on the 10th is still the 9th in UTC; onlyDate must keep the local day.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        try {
            Date afterMidnight = new GregorianCalendar(2020, 0, 10, 1, 30).getTime();
            assertEquals(new GregorianCalendar(2020, 0, 10).getTime(), Common.onlyDate(afterMidnight));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void consumptionMadeFromIdIsFoundById() {
        List<CommonObject> list = new ArrayList<>();
        list.add(new Consumption(3));
        // The Consumption made with 3 is found at index 0 when searched by id 3.
        assertEquals(0, CommonObject.indexOfID(list, 3));
    }
}
