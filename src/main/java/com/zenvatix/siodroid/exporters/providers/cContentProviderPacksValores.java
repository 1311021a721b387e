/*
 * Binds the shared provider base to the t0_PacksValores table. onCreate fills the authority,
 * table-name and id-column fields, then delegates to the base class. Every overridden internal
 * hook returns false or null.
 */
package com.zenvatix.siodroid.exporters.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class cContentProviderPacksValores extends cContentProviderAbstractClass
{
	
	@Override
	public boolean internalOnCreate() {
		return false;
	}

	@Override
	public boolean onCreate() {
		// These assignments precede super.onCreate(), whose result is returned as is. sIdColumn
		// stays null because this table has no id column configured.
		AUTHORITY = "com.zenvatix.siodroid.exporters.providers.packsvalues";
		sTableName = "t0_PacksValores";
		sIdColumn = null;		
		return super.onCreate();
	}


	@Override
	public Integer internalDelete(Uri uri, String selection,
			String[] selectionArgs) {
		return null;
	}

	@Override
	public String internalGetType(Uri uri) {
		return null;
	}

	@Override
	public Uri internalInsert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public Cursor internalQuery(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Integer internalUpdate(Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {
		return null;
	}

}
