/*
 * Creates and versions the SQLite table that stores one step count per calendar date, taking the
 * database name, version, table name and column names from WalkmateConstants.
 */
package com.sonyericsson.walkmate.model.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sonyericsson.walkmate.utils.WalkmateConstants;

public class DataBaseHelper extends SQLiteOpenHelper {

    public DataBaseHelper(Context context) {
        super(context, WalkmateConstants.getDATABASE_NAME(), null, WalkmateConstants.getDATABASE_VERSION());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps SQLite from handing out the ids of deleted rows again.
        db.execSQL("CREATE TABLE " + WalkmateConstants.getTABLE_NAME() + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + WalkmateConstants.getYEAR() + " INTEGER,"
                + WalkmateConstants.getMONTH() + " SMALLINT," + WalkmateConstants.getDAY() + " SMALLINT,"
                + WalkmateConstants.getSTEPS()
                + " INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change throws away every stored day, because the old table is dropped before
        // onCreate rebuilds it empty.
        db.execSQL("DROP TABLE IF EXISTS " + WalkmateConstants.getTABLE_NAME());
        onCreate(db);
    }
}
