package com.lanlelia.nvchuang.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The open helper DatabaseHelper builds on: SQLiteOpenHelper creates or upgrades the database on
 * first use and hands out one shared connection for reads and writes alike.
 */
public abstract class DatabaseOpenHelper extends SQLiteOpenHelper {

    public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public SQLiteDatabase openWritableDatabase() {
        return getWritableDatabase();
    }

    public SQLiteDatabase openReadableDatabase() {
        return getReadableDatabase();
    }

    public void closeDatabase() {
        close();
    }
}
