/*
 * Creates and opens the SQLite database Value.db, which holds one table of test readings: an
 * auto-increment id, an integer value, and a date and time stored as text.
 */
package com.tallarex.ssknife.heartbeat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyValue extends SQLiteOpenHelper {
	public static final int DATABASE_VERSION = 1; // 数据库版本
	public static final String DATABASE_NAME = "Value.db";// 设置数据库名字
	public static final String TABLE_NAME = "valuetable";// 表名
	public final static String TESTID = "testid";
	public final static String TESTVALUE = "testvalue";
	public final static String TESTDATE = "testdate";
	public final static String TESTTIME = "testtime";



	public MyValue(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public MyValue(Context context) {
		// SQLiteOpenHelper compares this version with the one stored on the device and runs
		// onUpgrade when it is higher.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
				+ TESTID + " INTEGER primary key autoincrement, " + TESTVALUE
				+ " INTEGER, " + TESTDATE + " text, " + TESTTIME + " text" + ");";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade deletes the table and every stored reading, then recreates the table empty.
		String sql2 = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql2);
		onCreate(db);
	}
}
