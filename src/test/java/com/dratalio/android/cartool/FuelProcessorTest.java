package com.dratalio.android.cartool;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Date;

public class FuelProcessorTest {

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
        assertEquals(130, part(50, 60, 70).totalMoney(), 1e-9);
    }

    @Test
    public void fillUpWithoutMoneyAddsNothing() {
        assertEquals(70, part(50, -1, 70).totalMoney(), 1e-9);
    }
}
