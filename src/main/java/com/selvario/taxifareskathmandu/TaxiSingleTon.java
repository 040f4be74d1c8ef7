/*
 * At each start it builds the DatabaseHelper, copies the asset database into place and opens it.
 * Every screen then reaches that helper through the static getter.
 */
package com.selvario.taxifareskathmandu;

import android.app.Application;

import java.io.IOException;

/**
 * The Application: copies the asset database into place at start and hands out the one opened
 * DatabaseHelper.
 */
public class TaxiSingleTon extends Application {

	private static DatabaseHelper dbHelper = null;

	@Override
	public void onCreate() {
		super.onCreate();
		dbHelper = new DatabaseHelper(this);
		// On IOException the trace is printed and openDatabase is skipped, so the getter returns a
		// helper that is not opened.
		try {
			dbHelper.createDataBase();
			dbHelper.openDatabase();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static DatabaseHelper getDatabaseHelper() {
		return dbHelper;
	}
}
