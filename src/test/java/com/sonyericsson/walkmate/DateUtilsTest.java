/*
 * Checks DateUtils against java.time in the JVM's default zone. Each date goes to its local
 * midnight and back, today's date and midnight agree, and the weekday mapping puts Monday at 0 and
 * Sunday at 6. It runs without Robolectric, since DateUtils uses only java.util.
 */
package com.sonyericsson.walkmate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sonyericsson.walkmate.utils.DateUtils;

import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.Test;

/**
 * The date rules that the database and the charts rest on.
 */
public class DateUtilsTest {

    @Test
    public void datesGoToTheirLocalMidnightAndBack() {
        // Year end, new year and a leap day check the carry across months and years.
        int[][] dates = {{2026, 12, 31}, {2027, 1, 1}, {2028, 2, 29}, {2026, 3, 29}};
        for (int[] date : dates) {
            long millis = DateUtils.convertDateToMillis((short)date[0], (byte)date[1], (byte)date[2]);
            assertEquals(LocalDate.of(date[0], date[1], date[2]).atStartOfDay(ZoneId.systemDefault())
                    .toInstant().toEpochMilli(), millis);
            // On a 24-hour day, 23 hours after midnight is still late in the same date, so the
            // date must be read back from the millis themselves.
            assertArrayEquals(date, DateUtils.convertMillisToDate(millis + 23 * 3600000L));
        }
        LocalDate today = LocalDate.now();
        assertArrayEquals(new int[] {today.getYear(), today.getMonthValue(), today.getDayOfMonth()},
                DateUtils.getDateToday());
        assertEquals(today.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                DateUtils.getMillisToday());
    }

    @Test
    public void weekStartsOnMonday() {
        // 14 December 2026 is a Monday and 20 December a Sunday. Calendar's 2 and 1 give (2 + 5) %
        // 7 = 0 and (1 + 5) % 7 = 6.
        assertEquals(0, DateUtils.convertMillisToDayOfWeek(
                DateUtils.convertDateToMillis((short)2026, (byte)12, (byte)14)));
        assertEquals(6, DateUtils.convertMillisToDayOfWeek(
                DateUtils.convertDateToMillis((short)2026, (byte)12, (byte)20)));
    }
}
