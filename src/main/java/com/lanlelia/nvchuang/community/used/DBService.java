/*
 * SQLite helper for a one-table cache database at version 1: onCreate builds the table on first
 * open, and onUpgrade leaves the schema as it is when the version number rises.
 */
package com.lanlelia.nvchuang.community.used;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBService extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "qh_study_mobile.db";
	private static final int DATABASE_VERSION = 1;

// 判断如果没有此表，则创建表
@Override
public void onCreate(SQLiteDatabase db) {
	// Each row pairs a request_key with its result, both VARCHAR(500), under an autoincrement _id.
	String sql = "CREATE TABLE [qh_study_mobile_cache_table]("
			+ "[_id] INTEGER PRIMARY KEY autoincrement,"
			+ "[request_key] VARCHAR(500)," + "[result] VARCHAR(500),"
			+ "CONSTRAINT [sqlite_autoindex_tab_bottom_1] )";
	db.execSQL(sql);
}

// 判断数据库如果版本变化，那么要做什么操作
@Override
public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

}

protected DBService() {
	super(null, DATABASE_NAME, (SQLiteDatabase.CursorFactory) null, DATABASE_VERSION);
}
}
