/*
 * Checks the step history through WalkmateDataBase with dates in the local zone. The week array is
 * indexed Monday 0 to Sunday 6 and holds only the last seven days, and it stays right across a
 * 23-hour day. The month average divides by earlier days only, and a full table reuses the oldest
 * date's row. The last test opens the database file directly to see its rows.
 */
package com.sonyericsson.walkmate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sonyericsson.walkmate.model.database.WalkmateDataBase;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;

/**
 * The rules of walkmate.db that the charts and the counter rest on.
 */
public class DataBaseTest extends AppTest {

    @Test
    public void lastWeekIsOrderedMondayFirst() {
        LocalDate today = LocalDate.now();
        for (int i = 0; i < 7; i++) {
            storeSteps(today.minusDays(i), 100 + i);
        }
        // Eight days ago falls on today's weekday, so if it leaked into the week it would
        // overwrite today's slot with 999.
        storeSteps(today.minusDays(7), 999);
        int[] week = WalkmateDataBase.getStepsForLastWeek();
        for (int i = 0; i < 7; i++) {
            // getValue gives Monday 1 to Sunday 7, and minus 1 matches the array. For example,
            // with a Wednesday today, slot 2 holds 100 and the Monday before holds 102 in slot 0.
            assertEquals(100 + i, week[today.minusDays(i).getDayOfWeek().getValue() - 1]);
        }
    }

    @Test
    public void lastWeekKeepsTheDayWhenTheClocksWentForward() {
        // A zone whose clocks went forward an hour, at 01:00, three days ago.
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // start is read in UTC so the chosen days do not depend on the zone about to be replaced.
        // Summer time then runs from three days ago to 117 days ahead, so it is on now.
        start.add(Calendar.DAY_OF_MONTH, -3);
        Calendar end = (Calendar)start.clone();
        end.add(Calendar.DAY_OF_MONTH, 120);
        // Raw offset is 0. A day-of-week of 0 makes each rule an exact day of the month, and
        // 3600000 millis puts each change at 01:00 with the default saving of one hour.
        TimeZone.setDefault(new SimpleTimeZone(0, "Spring", start.get(Calendar.MONTH),
                start.get(Calendar.DAY_OF_MONTH), 0, 3600000, end.get(Calendar.MONTH),
                end.get(Calendar.DAY_OF_MONTH), 0, 3600000));
        Calendar day = Calendar.getInstance();
        // Noon keeps each one-day step back on the intended date, even across the 23-hour day.
        day.set(Calendar.HOUR_OF_DAY, 12);
        int[] week = new int[7];
        for (int i = 0; i < 7; i++, day.add(Calendar.DAY_OF_MONTH, -1)) {
            WalkmateDataBase.setSteps(100 + i, day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                    day.get(Calendar.DAY_OF_MONTH));
            // Uses the same (DAY_OF_WEEK + 5) % 7 mapping as DateUtils, giving Monday 0.
            week[(day.get(Calendar.DAY_OF_WEEK) + 5) % 7] = 100 + i;
        }
        assertArrayEquals(week, WalkmateDataBase.getStepsForLastWeek());
    }

    @Test
    public void monthAverageDividesByEveryEarlierDayOfTheMonth() {
        // Days 1, 3, 5, 7 and 9 hold 5000 each, 25000 in all, and days without rows count as 0.
        for (int day = 1; day <= 10; day += 2) {
            storeSteps(LocalDate.of(2026, 6, day), 5000);
        }
        storeSteps(LocalDate.of(2026, 6, 11), 40000);
        storeSteps(LocalDate.of(2026, 5, 31), 40000);
        // Day 11's own 40000 and May 31 stay out, and 25000 over the ten days 1 to 10 gives 2500.
        assertEquals(2500, WalkmateDataBase.getStepsByMonth(2026, 6, 11));
        // On the first of the month there is no earlier day, and the result is 0.
        assertEquals(0, WalkmateDataBase.getStepsByMonth(2026, 6, 1));
    }

    @Test
    public void aFullTableReusesTheRowOfTheOldestDate() {
        // One row in December 2025 and 29 in January 2026 make 30 rows, the oldest being December
        // 20.
        storeSteps(LocalDate.of(2025, 12, 20), 1);
        for (int day = 1; day <= 29; day++) {
            storeSteps(LocalDate.of(2026, 1, day), 1);
        }
        // A date already stored is updated in place, so the count stays 30.
        storeSteps(LocalDate.of(2026, 1, 5), 7);
        // A new date with 30 rows stored takes over the December row, so the count is still 30 and
        // no 2025 row is left.
        storeSteps(LocalDate.of(2026, 2, 1), 8);

        // A second, read-only connection sees what the app's connection wrote to the same file.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("walkmate.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor rows = db.rawQuery("SELECT year, month, day, steps FROM walkmatehistorytable"
                + " ORDER BY year, month, day", null)) {
            assertEquals(30, rows.getCount());
            rows.moveToFirst();
            assertEquals(2026, rows.getInt(0));
            // Position 4 is January 5, after January 1 to 4.
            rows.moveToPosition(4);
            assertEquals(7, rows.getInt(3));
            rows.moveToLast();
            assertEquals(2, rows.getInt(1));
            assertEquals(8, rows.getInt(3));
        } finally {
            db.close();
        }
    }
}
