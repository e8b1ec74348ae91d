package com.torsalia.api.field;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateField {
    private Date mDate;

    /**
     * Today, as of construction.
     */
    public DateField() {
        // The day is fixed at construction and formatted in the default time zone, so an instance
        // kept past midnight names the earlier day.
        mDate = new Date();
    }

    @Override
    public String toString() {
        // A new format on every call, as SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(mDate);
    }
}
