package com.torvoto.weddingdressesmarried.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the bundled suits database. The constructor only keeps the context, so the helper can be
 * made before the activity is attached.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "Suitdb.sql";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    /**
     * Creates the (empty) database file in the app's databases folder.
     */
    public void createDatabase() {
        getReadableDatabase();
        close();
    }

    public SQLiteDatabase openDatabase() {
        return getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
