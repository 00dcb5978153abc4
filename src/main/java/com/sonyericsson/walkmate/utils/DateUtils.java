/*
 * Converts between epoch millis and calendar dates in the device's default time zone, using a
 * fresh Calendar on every call. Dates go out as {year, month, day} arrays and come in as separate
 * parts. getMillisToday rounds the current time down to local midnight by converting it to a date
 * and back.
 */
package com.sonyericsson.walkmate.utils;

import java.util.Calendar;

/**
 * Date conversions used by the views and the database. Months are 1 to 12, and the day of the week
 * is 0 for Monday up to 6 for Sunday.
 */
public class DateUtils {

    /**
     * @return the current time in millis.
     */
    public static long getMillisNow() {
        return System.currentTimeMillis();
    }

    /**
     * @return the millis of today's local midnight.
     */
    public static long getMillisToday() {
        int[] date = convertMillisToDate(getMillisNow());
        // The casts fit: years up to 32767 go in a short, and months and days go in a byte.
        return convertDateToMillis((short)date[0], (byte)date[1], (byte)date[2]);
    }

    /**
     * @param millis The time to convert.
     * @return year, month and day of the given time.
     */
    public static int[] convertMillisToDate(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return new int[] {
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)
        };
    }

    /**
     * @return the millis of the local midnight that starts the given date.
     */
    public static long convertDateToMillis(short year, byte month, byte day) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the hour, minutes, seconds and millis, so the result is the day's start
        // rather than the current time of day.
        calendar.clear();
        // Calendar months start at 0, hence month - 1.
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }

    /**
     * @return 0 for Monday up to 6 for Sunday.
     */
    public static int convertMillisToDayOfWeek(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Calendar numbers Sunday 1 to Saturday 7. Adding 5 and taking the rest by 7 gives Monday
        // 2 → 0, Saturday 7 → 5 and Sunday 1 → 6.
        return (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    /**
     * @return year, month and day of today.
     */
    public static int[] getDateToday() {
        return convertMillisToDate(getMillisNow());
    }
}
