package com.sonyericsson.walkmate.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sonyericsson.walkmate.utils.DateUtils;
import com.sonyericsson.walkmate.utils.WalkmateConstants;

/**
 * Class for access to the pedometer database, which in turn is used to generate
 * information for the user
 */
public class WalkmateDataBase {

    /**
     * Shared by all static methods. getInstance must run first, otherwise every query dereferences
     * null and throws a NullPointerException.
     */
    private static DataBaseHelper dataBaseHelper;

    /**
     * Returned when no row matches.
     */
    private static final short RECORD_NOT_FOUND = -1;

    /**
     * Once the table holds this many rows, a new date takes over the oldest date's row instead of
     * adding one.
     */
    public static final short MAX_NUMBER_ROWS = 30;

    public static final short DAY_INDEX = 0;

    public static final short STEP_NUMBER_INDEX = 1;

    public static final short MAX_NUMBER_OF_DAYS_IN_HISTORY = 30;

    /**
     * Last slot of the 30-entry month array: today goes here and each earlier day one slot lower,
     * down to 0.
     */
    public static final short INDEX_TODAY = 29;

    public static final short MAX_NUMBER_OF_DAYS_IN_WEEK = 7;
    
    /**
     * Earlier days are reached by subtracting whole multiples of this from today's noon, which a
     * clock change of an hour keeps on the right date.
     */
    private static final long ONE_DAY_IN_MILLIS = 86400000;

    /**
     * Static method that attempts to instantiate the dataBaseHelper
     * 
     * @param context The context of the application that makes use of the
     *            database
     */
    public static synchronized void getInstance(Context context) {
        // Only the first context passed in is used; later calls keep the existing helper.
        if (dataBaseHelper == null) {
            dataBaseHelper = new DataBaseHelper(context);
        }
    }

    /**
     * Released the dataBaseHelper to avoid complications when the program
     * terminates
     */
    public static synchronized void closeDatabase() {
        // The helper itself stays set, so a later getInstance does not create a new one.
        dataBaseHelper.getWritableDatabase().close();
    }

    /**
     * Used to store the number of steps for the current day.
     * 
     * @param steps The total number of steps the user has made throughout today
     */
    public static synchronized void setStepsForToday(int steps) {
        int[] date = DateUtils.convertMillisToDate(System.currentTimeMillis());
        setSteps(steps, date[0], date[1], date[2]);
    }

    /**
     * Used to retrieve the number of StepsSeen for the current day.
     * 
     * @return The total number of steps the user has made throughout today
     */
    public static synchronized int getStepsForToday() {
        int[] date = DateUtils.convertMillisToDate(System.currentTimeMillis());
        int steps = getSteps(date[0], date[1], date[2]);
        // An unrecorded day reads as zero steps.
        if (steps == RECORD_NOT_FOUND) {
            steps = 0;
        }
        return steps;

    }

    /**
     * Method for inserting data into the database
     * 
     * @param steps The number of steps made for a given date
     * @param year The year in which target date occurred
     * @param month The month in which target date occurred
     * @param day The day in which target date occurred
     */
    public static synchronized void setSteps(int steps, int year, int month,
            int day) {

        String[] columnsToReturn = {
            "_id", WalkmateConstants.getSTEPS()
        };

        // All rows are fetched only to count them for the full-table check below.
        Cursor cursor = dataBaseHelper.getWritableDatabase().query(WalkmateConstants.getTABLE_NAME(),
                columnsToReturn,
                null, null, null, null, null);

        try {

            if (cursor != null) {
                int numberOfRows = cursor.getCount();
                int id = getRecordId(year, month, day);
                // An existing date is updated in place. A new date is inserted until
                // MAX_NUMBER_ROWS rows exist, then reuses the oldest date's row, keeping the table
                // at that size.
                if (id == RECORD_NOT_FOUND) {
                    // The date was not registered in the database
                    if (numberOfRows == MAX_NUMBER_ROWS) {
                        // It is time to reuse a data slot since the database is
                        // full.
                        int targetRecordId = getOldestRecordIds();
                        overwriteDataAndSteps(targetRecordId, steps, year,
                                month,
                                day);
                    } else {// We have available slots in the database
                        insertNewDaySteps(steps, year, month, day);
                    }
                } else {
                    // Update an already existing data slot in the database
                    overwriteDataAndSteps(id, steps, year, month, day);
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Method for retrieving the number of steps seen at target date
     * 
     * @param year The year in which target date occurred
     * @param month The month in which target date occurred
     * @param day The day in which target date occurred
     * @return The number of steps seen at the targeted date, returns -1 if it
     *         was not registered in the database
     */
    private static synchronized int getSteps(int year, int month, int day) {
        // Stays -1 when no row matches, so callers can tell an unrecorded day from a recorded
        // zero.
        int steps = RECORD_NOT_FOUND;

        String WHERE = "(" + WalkmateConstants.getYEAR() + "=" + year + " AND " + WalkmateConstants.getMONTH() + "="
                + month + " AND " + WalkmateConstants.getDAY() + "=" + day
                + ")";
        String[] columnsToReturn = {
                "_id", WalkmateConstants.getSTEPS(), WalkmateConstants.getYEAR()
        };
        Cursor cursor = dataBaseHelper.getWritableDatabase().query(WalkmateConstants.getTABLE_NAME(),
                columnsToReturn, WHERE, null, null, null, null);

        if (cursor != null) {
            try {
                // If a date was stored more than once, only the first matching row is read.
                if (cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    steps = cursor.getInt(cursor.getColumnIndex(WalkmateConstants.getSTEPS()));

                }
            } finally {
                cursor.close();
            }
        }
        return steps;
    }

    /**
     * Will retrieve the sum of all the steps for all the days of the month leading
     * up to but not including the given day, and return the result divided by the
     * number of days.
     */
    public static synchronized int getStepsByMonth(int year, int month, int day) {
        // Days without a row still count in the divisor, and the division truncates. Example: day
        // 11 with rows for days 1-10 summing 50000 gives 5000; if only five of those days have
        // rows, summing 25000, the result is 2500.
        int steps = 0;

        String WHERE = "(" + WalkmateConstants.getYEAR() + "=" + year + " AND " + WalkmateConstants.getMONTH() + "="
                + month + " AND " + WalkmateConstants.getDAY() + " < " + day
                + ")";
        String[] columnsToReturn = {
                "_id", WalkmateConstants.getSTEPS(), WalkmateConstants.getYEAR()
        };
        Cursor cursor = dataBaseHelper.getWritableDatabase().query(WalkmateConstants.getTABLE_NAME(),
                columnsToReturn, WHERE, null, null, null, null);

        if (cursor != null) {
            try {

                while ( cursor.moveToNext()) {
                    steps += cursor.getInt(cursor.getColumnIndex(WalkmateConstants.getSTEPS()));

                }
            } finally {
                    cursor.close();
            }

        }
        // No earlier days exist on the 1st; this also avoids dividing by zero.
        if ( day == 1 )
        {
        	steps = 0;
        }
        else
        {
        	steps = steps / (day-1);
        }
        return steps;
    }

    /**
     * Method for retrieving the number of steps made on each of the previous
     * seven days
     * 
     * @return An array of 7 ints containing the steps made on each of the last
     *         seven days
     */
    public static synchronized int[] getStepsForLastWeek() {
        // Slots are ordered by weekday, not by age: the day i steps back lands at (7 - i +
        // dayOfWeek) % 7. Example: dayOfWeek 3 puts today in slot 3, yesterday in 2, three days
        // ago in 0 and four days ago in 6.
        int[] stepsForLastWeek = new int[MAX_NUMBER_OF_DAYS_IN_WEEK];
        int steps = 0;
        int[] date = DateUtils.convertMillisToDate(System.currentTimeMillis());
        // Today's noon is rebuilt from year, month and day only, and each earlier day is found by
        // subtracting whole days from it.
        long millisToday = DateUtils.convertDateToMillis((short)date[0], (byte)date[1], (byte)date[2])
                + ONE_DAY_IN_MILLIS / 2;
        int dayOfWeek = DateUtils.convertMillisToDayOfWeek(millisToday);

        for (int i = 0; i != MAX_NUMBER_OF_DAYS_IN_WEEK; i++) {
        	date = DateUtils.convertMillisToDate(millisToday - i * ONE_DAY_IN_MILLIS);
            steps = getSteps(date[0], date[1], date[2]);
            if (steps == RECORD_NOT_FOUND) {
                steps = 0;
            }
            stepsForLastWeek[(MAX_NUMBER_OF_DAYS_IN_WEEK - i + dayOfWeek) % MAX_NUMBER_OF_DAYS_IN_WEEK] = steps;
            // also possible to insert date[2] in position 0 (same for Hole
            // month below)
        }
        return stepsForLastWeek;
    }

    /**
     * Method for retrieving the number of steps made on each of the previous
     * thirty days
     * 
     * @return An array of 30 int-arrays containing the date in the first
     *         position, and the second containing the steps made for the
     *         corresponding date
     */
    public static synchronized int[][] getStepsForLastMonth() {

        // Row 29 is today and row 0 is 29 days ago. Column 0 holds the day of month as a label
        // only for i = 0, 5, 10, 15, 20, 25 and 29 (rows 29, 24, 19, 14, 9, 4, 0), and -1
        // otherwise. Column 1 holds the steps.
        int[][] stepsForLastMonth = new int[MAX_NUMBER_OF_DAYS_IN_HISTORY][2];
        int steps = 0;
        int[] date = DateUtils.convertMillisToDate(System.currentTimeMillis());
        long millisToday = DateUtils.convertDateToMillis((short)date[0], (byte)date[1], (byte)date[2])
                + ONE_DAY_IN_MILLIS / 2;

        for (int i = 0; i != MAX_NUMBER_OF_DAYS_IN_HISTORY; i++) {
        	date = DateUtils.convertMillisToDate(millisToday - i * ONE_DAY_IN_MILLIS);
            steps = getSteps(date[0], date[1], date[2]);
            if (steps == RECORD_NOT_FOUND) {
                steps = 0;
            }

            if ((i % 5 == 0) || i == INDEX_TODAY) {
                stepsForLastMonth[INDEX_TODAY - i][DAY_INDEX] = date[2]; // Put Date
            }
            else {
            	stepsForLastMonth[INDEX_TODAY - i][DAY_INDEX] = -1; // No date label
            }
            stepsForLastMonth[INDEX_TODAY - i][STEP_NUMBER_INDEX] = steps;

        }

        return stepsForLastMonth;
    }

    /**
     * Counts the days among the six before today (i runs 1 to 6) that have a stored row, even a
     * row of zero steps. Today is not counted, so the result is 0 to 6.
     */
    public static synchronized int getDaysWithStepsLastWeek() {
        int stepsDays = 0;
        int[] date = DateUtils.convertMillisToDate(System.currentTimeMillis());
        long millisToday = DateUtils.convertDateToMillis((short)date[0], (byte)date[1], (byte)date[2])
                + ONE_DAY_IN_MILLIS / 2;
        for (int i = 1; i != MAX_NUMBER_OF_DAYS_IN_WEEK; i++) {
            date = DateUtils
                    .convertMillisToDate(millisToday - i * ONE_DAY_IN_MILLIS);
            if (getSteps(date[0], date[1], date[2]) != RECORD_NOT_FOUND) {
                stepsDays += 1;
            }
        }
        return stepsDays;
    }

    /**
     * Helper method for retrieving the id of the registered date
     * 
     * @param year The year in which target date occurred
     * @param month The month in which target date occurred
     * @param day The day in which target date occurred
     * @return The id of the target date, or -1 if it was not registered.
     */
    protected static synchronized int getRecordId(int year, int month, int day) {
        int id = RECORD_NOT_FOUND;

        String WHERE = "(" + WalkmateConstants.getYEAR() + "=" + year + " AND " + WalkmateConstants.getMONTH() + "="
                + month + " AND " + WalkmateConstants.getDAY() + "=" + day
                + ")";
        String[] columnsToReturn = {
                "_id", WalkmateConstants.getSTEPS()
        };
        Cursor cursor = dataBaseHelper.getWritableDatabase().query(WalkmateConstants.getTABLE_NAME(),
                columnsToReturn, WHERE, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() != 0) {
                    if (cursor.moveToFirst()) {
                        id = cursor.getInt(cursor.getColumnIndex("_id"));
                    }

                }
            } finally {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * Use when making the initial insert of a day into the database
     * 
     * @param steps The number of steps made for a given date
     * @param year The year in which target date occurred
     * @param month The month in which target date occurred
     * @param day The day in which target date occurred
     */
    private static synchronized void insertNewDaySteps(int steps, int year,
            int month, int day) {

        ContentValues newRow = new ContentValues();
        newRow.put(WalkmateConstants.getYEAR(), year);
        newRow.put(WalkmateConstants.getMONTH(), month);
        newRow.put(WalkmateConstants.getDAY(), day);
        newRow.put(WalkmateConstants.getSTEPS(), steps);
        // Throws on a failed insert rather than returning -1.
        dataBaseHelper.getWritableDatabase().insertOrThrow(WalkmateConstants.getTABLE_NAME(), null,
                newRow);
    }

    /**
     * Use when there is a need to update an existing data slot in the database,
     * rather than inserting a new.
     * 
     * @param targetRecordId The id of the data slot that is targeted for
     *            overwriting
     * @param steps The number of steps made for a given date
     * @param year The year in which target date occurred
     * @param month The month in which target date occurred
     * @param day The day in which target date occurred
     */
    private static synchronized void overwriteDataAndSteps(int targetRecordId,
            int steps, int year, int month, int day) {
        // The date columns are rewritten too, so a reused row takes on the new date; _id is put
        // back unchanged.
        String WHERE = "_id" + "=" + targetRecordId;

        ContentValues newRow = new ContentValues();
        newRow.put("_id", targetRecordId);
        newRow.put(WalkmateConstants.getYEAR(), year);
        newRow.put(WalkmateConstants.getMONTH(), month);
        newRow.put(WalkmateConstants.getDAY(), day);
        newRow.put(WalkmateConstants.getSTEPS(), steps);
        dataBaseHelper.getWritableDatabase().update(WalkmateConstants.getTABLE_NAME(), newRow, WHERE,
                null);
    }

    /**
     * Helper method for finding the id of the oldest registered date in the
     * database
     */
    protected static synchronized int getOldestRecordIds() {
        int id = RECORD_NOT_FOUND;

        String[] columnsToReturn = {
                "_id", WalkmateConstants.getYEAR(), WalkmateConstants.getMONTH(), WalkmateConstants.getDAY()
        };
        Cursor cursor = dataBaseHelper.getWritableDatabase().query(WalkmateConstants.getTABLE_NAME(),
                columnsToReturn,
                null, null, null, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // This sentinel date is later than any stored one, so the first row always
                    // becomes the initial candidate.
                    int year = Short.MAX_VALUE;
                    int month = 13;
                    int day = 32;
                    int iYear = cursor.getColumnIndex(WalkmateConstants.getYEAR());
                    int iMonth = cursor.getColumnIndex(WalkmateConstants.getMONTH());
                    int iDay = cursor.getColumnIndex(WalkmateConstants.getDAY());
                    int iId = cursor.getColumnIndex("_id");
                    boolean older;
                    // Rows are compared as (year, month, day) in that order, and a tie keeps the
                    // earlier-read row. older is reset before the loop test, so every row is
                    // scanned. An empty table leaves the result at RECORD_NOT_FOUND.
                    do {
                        older = false;
                        if (cursor.getInt(iYear) < year) {
                            older = true;
                        }
                        else if ((cursor.getInt(iYear) == year)
                                && (cursor.getInt(iMonth) < month)) {
                            older = true;
                        }
                        else if ((cursor.getInt(iYear) == year)
                                && (cursor.getInt(iMonth) == month)
                                && (cursor.getInt(iDay) < day)) {
                            older = true;
                        }
                        if (older) {
                            year = cursor.getInt(iYear);
                            month = cursor.getInt(iMonth);
                            day = cursor.getInt(iDay);
                            id = cursor.getInt(iId);
                            older = false;
                        }
                    } while (cursor.moveToNext() && !older);

                }
            } finally {
                cursor.close();
            }
        }

        return id;
    }

}
