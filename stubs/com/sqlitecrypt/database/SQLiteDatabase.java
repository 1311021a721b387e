// Stand-in for com.sqlitecrypt.database.SQLiteDatabase, the database class of an encrypted SQLite
// engine that no package registry here serves. It hands every call on to Android's own SQLite
// (android.database.sqlite.SQLiteDatabase). Plain SQLite has no encryption: the password given
// to SQLiteOpenHelper.getWritableDatabase(String) is not used and the file is stored unencrypted.
// The engine-specific statements "PRAGMA lic=..." and "PRAGMA rekey=..." go to SQLite as given;
// SQLite treats an unknown pragma as a no-op, so they change nothing (no licence, no key).
package com.sqlitecrypt.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public final class SQLiteDatabase {

	/** Same role as android.database.sqlite.SQLiteDatabase.CursorFactory; callers pass null. */
	public interface CursorFactory extends android.database.sqlite.SQLiteDatabase.CursorFactory {
	}

	/** The engine loads its native libraries here; Android's SQLite is already loaded. */
	public static void loadLibs(Context context) {
	}

	private final android.database.sqlite.SQLiteDatabase mDb;

	SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		mDb = db;
	}

	boolean isSame(android.database.sqlite.SQLiteDatabase db) {
		return mDb == db;
	}

	public void execSQL(String sql) {
		mDb.execSQL(sql);
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return mDb.rawQuery(sql, selectionArgs);
	}

	public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
		return mDb.insertOrThrow(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return mDb.update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return mDb.delete(table, whereClause, whereArgs);
	}

	public void beginTransaction() {
		mDb.beginTransaction();
	}

	public void setTransactionSuccessful() {
		mDb.setTransactionSuccessful();
	}

	public void endTransaction() {
		mDb.endTransaction();
	}

	public void disableWriteAheadLogging() {
		mDb.disableWriteAheadLogging();
	}

	public boolean isOpen() {
		return mDb.isOpen();
	}

	public void close() {
		mDb.close();
	}
}
