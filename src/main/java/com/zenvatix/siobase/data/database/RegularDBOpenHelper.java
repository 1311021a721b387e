/*
 * Encrypted-database helper whose file name, cursor factory and version come from the caller;
 * gsGenericDataConnection builds an anonymous subclass of it for each encrypted connection. The
 * static getDatabase and closeInstance manage a shared, lazily created helper under a lock and
 * open it writable with whatever password the caller passes.
 */
package com.zenvatix.siobase.data.database;

import android.content.Context;

import com.sqlitecrypt.database.SQLiteDatabase;
import com.sqlitecrypt.database.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicReference;

public class RegularDBOpenHelper extends SQLiteOpenHelper {

    public static final int VERSION = 1;

    /**
     * Protected, so it is reached through subclasses or this package; gsGenericDataConnection
     * passes the full file path as the name and version 1.
     */
    protected RegularDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    protected static final AtomicReference<EncryptedDBOpenHelper> sInstance = new AtomicReference<>();

    public static SQLiteDatabase getDatabase(Context ctx, String password) {
        EncryptedDBOpenHelper helper;
        // The check and set happen under one lock, so concurrent first calls get the same
        // instance.
        synchronized (sInstance) {
            if (sInstance.get() == null) sInstance.set(new EncryptedDBOpenHelper(ctx));
            helper = sInstance.get();
        }
        return helper.getWritableDatabase(password);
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
