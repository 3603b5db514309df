package com.dratalio.android.cartool;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * A period between two dates, e.g. of a vehicle's fill-ups or services.
 */
public class DatePeriod {
    private Date startDate;
    private Date endDate;

    public DatePeriod(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * Whole days from start to end, truncated as FuelProcessor counts its days.
     */
    public long periodDays() {
        return TimeUnit.MILLISECONDS.toDays(endDate.getTime() - startDate.getTime());
    }
}
