/*
 * Lazily creates one shared open helper for the file "EncryptedDB.sqlite" and returns its writable
 * database opened with KEY. closeInstance closes that helper and empties the slot, so the next
 * getDatabase call builds a new one. Both lifecycle hooks are empty, so opening the file creates
 * or migrates no tables.
 */
package com.zenvatix.siobase.data.database;

import android.content.Context;

import com.sqlitecrypt.database.SQLiteDatabase;
import com.sqlitecrypt.database.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicReference;

public class EncryptedDBOpenHelper  extends SQLiteOpenHelper {

    public static final String KEY = null;
    public static final int VERSION = 1;

    protected EncryptedDBOpenHelper(Context context) {
        super(context, "EncryptedDB.sqlite", null, VERSION);
    }

    protected static final AtomicReference<EncryptedDBOpenHelper> sInstance = new AtomicReference<>();

    public static SQLiteDatabase getDatabase(Context ctx) {
        EncryptedDBOpenHelper helper;
        // The lock makes the null check and the set one step, so concurrent first calls end up
        // sharing one helper.
        synchronized (sInstance) {
            if (sInstance.get() == null) sInstance.set(new EncryptedDBOpenHelper(ctx));
            helper = sInstance.get();
        }
        return helper.getWritableDatabase(KEY);
    }

    public static void closeInstance() {
        synchronized (sInstance) {
            sInstance.get().close();
            sInstance.set(null);
        }
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
