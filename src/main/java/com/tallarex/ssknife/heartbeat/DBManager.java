/*
 * Reads and writes results through a MyValue helper, opening the database for each call and
 * closing it before returning, so no connection is kept between calls.
 */
package com.tallarex.ssknife.heartbeat;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 测试结果的存取
 */
public class DBManager {
	private MyValue helper;

	public DBManager(Context context) {
		helper = new MyValue(context);
	}

	/**
	 * Stores one result: its rate, date and time.
	 */
	public void insert(TestResult result) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Values are bound as arguments in the order rate, date, time, matching the column list.
		db.execSQL("INSERT INTO " + MyValue.TABLE_NAME + " (" + MyValue.TESTVALUE + ", "
				+ MyValue.TESTDATE + ", " + MyValue.TESTTIME + ") VALUES (?, ?, ?)",
				new Object[] { result.getDpm(), result.getTestDate(), result.getTestTime() });
		db.close();
	}

	/**
	 * Every stored result, newest first.
	 */
	public List<TestResult> query() {
		List<TestResult> list = new ArrayList<TestResult>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Columns come back as rate, time, date, which is the order the TestResult constructor
		// takes them. Sorting on the id descending puts the last inserted row first. An empty
		// table gives an empty list.
		Cursor c = db.rawQuery("SELECT " + MyValue.TESTVALUE + ", " + MyValue.TESTTIME + ", "
				+ MyValue.TESTDATE + " FROM " + MyValue.TABLE_NAME + " ORDER BY "
				+ MyValue.TESTID + " DESC", null);
		while (c.moveToNext()) {
			list.add(new TestResult(c.getInt(0), c.getString(1), c.getString(2)));
		}
		c.close();
		db.close();
		return list;
	}
}
