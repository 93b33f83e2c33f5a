/*
 * Abstract database helper that makes the most recently constructed or set instance available
 * process-wide and reads or clears the account table; subclasses supply the schema through
 * onCreate.
 */
package com.ixnenia.framework;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixnenia.framework.model.Account;

public abstract class KDLSQLHelper extends SQLiteOpenHelper {

	private static KDLSQLHelper mSQLHelper;
	private static String TAG = KDLSQLHelper.class.getSimpleName();
	
	public KDLSQLHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		
		// Each construction replaces the shared instance, so the last helper built wins until
		// setSQLHelper overrides it.
		mSQLHelper = this;
	}

	/**
	 * Returns the first row of the account table, or null when the table is empty or any step
	 * throws, such as a missing column giving index -1. The database and cursor are closed either
	 * way.
	 */
	public synchronized Account getAccount() {
		Log.i(TAG, "getAcount");
		
		Account account = null;		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			cursor = db.query(
					Account.Database.TableName,
					null,
					null,
					null,
					null,
					null,
					null
					);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					account = new Account(
										cursor.getString(
												cursor.getColumnIndex(Account.Database.phoneNumName)),
										cursor.getInt(
												cursor.getColumnIndex(Account.Database.uidName)),
										cursor.getString(
												cursor.getColumnIndex(Account.Database.tokenName))
										);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(db);
			closeCursor(cursor);
		}
		return account;
	}
	
	/**
	 * Drops the account table and calls onCreate to recreate it empty; if opening or dropping
	 * fails, it returns without recreating.
	 */
	public synchronized void deleteAccount() {
		Log.i(TAG, "deleteAccount");
		
		SQLiteDatabase db = null;
		
		try {
			db = getWritableDatabase();
			db.execSQL("DROP TABLE IF EXISTS " + Account.Database.TableName);
		} catch (Exception e) {
			e.printStackTrace();
			closeDb(db);
			return;
		}
		
		onCreate(db);
		
		closeDb(db);
	}
	
	public static KDLSQLHelper getInstance() {
		return mSQLHelper;
	}
	
	public static void setSQLHelper(KDLSQLHelper sqlHelper) {
		mSQLHelper = sqlHelper;
	}
	
	protected synchronized void closeCursor(Cursor cursor) {
		try {
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected synchronized void closeDb(SQLiteDatabase db) {
		try {
			if (db != null) {
				db.close();
			}
		} catch (Exception e) {
			Log.i(TAG, "close failed", e);
		}
	}
}
