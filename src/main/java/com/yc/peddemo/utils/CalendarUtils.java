package com.yc.peddemo.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CalendarUtils {
    /**
     * The date n days from today as yyyyMMdd, the form the store names its day tables with:
     * -1 is yesterday, 0 today.
     */
    public static String getCalendar(int n) {
        Calendar calendar = Calendar.getInstance();
        // Adding to DAY_OF_MONTH rolls over months and years, so -1 on the 1st gives the previous
        // month's last day.
        calendar.add(Calendar.DAY_OF_MONTH, n);
        // Built per call because SimpleDateFormat is not thread-safe; it uses the default time
        // zone.
        return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
    }
}
