/*
 * Lets other apps read one setting through a content URI: only the prefs path under AUTHORITY
 * matches. A query there returns a single-row cursor with columns Pref and Value, holding
 * ed_autostart as the text True or False. Inserts, updates and deletes do nothing and report zero
 * rows or a null URI.
 */
package com.zenvatix.siodroid.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.zenvatix.siodroid.cMain;

public class cContentProvider extends ContentProvider  {
	
    private static final String PREFS_TABLE_NAME = "prefs";
    public static final String AUTHORITY = "com.zenvatix.siodroid.exporters.providers.dataprovider";
    private static final int PREFS = 1;
    
    /**
     * Static and filled once by the block below, so the single PREFS pattern is ready before any
     * call.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);
	
    static {
        sUriMatcher.addURI(cContentProvider.AUTHORITY, PREFS_TABLE_NAME, PREFS);
    }

	@Override
	public int delete( Uri uri, String arg1, String[] arg2) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {		
        switch (sUriMatcher.match(uri)) {

        case PREFS:
            return AUTHORITY + "." + PREFS_TABLE_NAME;
        default:            
            throw new IllegalArgumentException("Unknown URI SIODROID "+ uri);
        }
		
	}

	@Override
	public Uri insert(Uri uri, ContentValues arg1) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return false;
	}
	
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        switch (sUriMatcher.match(uri)) {

        case PREFS:

    		// Reads the app's default preferences through the static cMain.context rather than
    		// this provider's own context.
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cMain.context);
            MatrixCursor mc = new MatrixCursor(
                    new String[] { "Pref","Value" });

            // A missing key counts as false, so the row is always present and reads False until
            // the option is set.
            if (prefs.getBoolean("ed_autostart",false))
            	mc.addRow( new Object[] { "ed_autostart", "True" });
            else
            	mc.addRow( new Object[] { "ed_autostart", "False" });
            
            return mc;

        default:
            // If the URI doesn't match any of the known patterns, throw an
            // exception.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }


	@Override
	public int update(Uri uri, ContentValues arg1, String arg2, String[] arg3) {

		return 0;
	}

}
