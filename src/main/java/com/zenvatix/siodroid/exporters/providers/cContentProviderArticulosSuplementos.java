/*
 * Gives table tm_ArticulosSuplementos the productssupplements authority and takes all behaviour
 * from the base class. No hook returns a value, so every request uses the default SQL path, and
 * onCreate reports internalOnCreate's false.
 */
package com.zenvatix.siodroid.exporters.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class cContentProviderArticulosSuplementos extends cContentProviderAbstractClass {

    @Override
    public boolean onCreate() {

        AUTHORITY = "com.zenvatix.siodroid.exporters.providers.productssupplements";

        sTableName = "tm_ArticulosSuplementos";
        // Only the table URI works here. Row URIs throw IllegalArgumentException for query, delete
        // and update, and a successful insert returns the URI it was given.
        sIdColumn = null;

        return super.onCreate();
    }

    @Override
    public boolean internalOnCreate() {
        return false;
    }

    @Override
    public String internalGetType(Uri uri) {
        return null;
    }

    @Override
    public Cursor internalQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri internalInsert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Integer internalDelete(Uri uri, String selection, String[] selectionArgs) {
        return null;
    }

    @Override
    public Integer internalUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return null;
    }
}
