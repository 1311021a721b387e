// Stand-in for com.sqlitecrypt.database.SQLiteOpenHelper, the open helper of an encrypted SQLite
// engine that no package registry here serves. It opens the file through Android's own
// android.database.sqlite.SQLiteOpenHelper and wraps the result in the stand-in SQLiteDatabase.
// Plain SQLite has no encryption: the password is accepted and not used.
package com.sqlitecrypt.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {

	private final android.database.sqlite.SQLiteOpenHelper mHelper;
	private SQLiteDatabase mDatabase;

	public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		mHelper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {
			@Override
			public void onCreate(android.database.sqlite.SQLiteDatabase db) {
				SQLiteOpenHelper.this.onCreate(wrap(db));
			}

			@Override
			public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
				SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
			}
		};
	}

	private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
		if (mDatabase == null || !mDatabase.isSame(db)) mDatabase = new SQLiteDatabase(db);
		return mDatabase;
	}

	/** Opens (creating if needed) the database; the password is not used (no encryption). */
	public synchronized SQLiteDatabase getWritableDatabase(String password) {
		return wrap(mHelper.getWritableDatabase());
	}

	public synchronized void close() {
		mHelper.close();
		mDatabase = null;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
