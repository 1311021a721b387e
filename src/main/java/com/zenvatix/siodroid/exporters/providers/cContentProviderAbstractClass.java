package com.zenvatix.siodroid.exporters.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.database.gsGenericDataConnection;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.commons.persistence.cCore;

import java.lang.reflect.Field;

/**
 * Subclasses implement six hooks. For the five request hooks, returning null (a null Integer for
 * delete and update) means "use the default table handling below".
 */
public abstract class cContentProviderAbstractClass extends ContentProvider {

    /**
     * Stays null until onCreate creates and activates it. Every default query, insert, delete and
     * update runs through this one instance.
     */
    protected gsGenericDataSource gdSource;

    // Used for the UriMatcher
    protected static final int TODOS = 10;
    protected static final int TODO_ID = 20;

    /**
     * Default authority. Subclasses overwrite it in their onCreate, and only the value present
     * when super.onCreate builds sURIMatcher is registered.
     */
    protected String AUTHORITY = "com.zenvatix.siodroid.exporters.providers.customers";
    protected String BASE_PATH = "data";
    /**
     * Built once when the instance is constructed, from the AUTHORITY and BASE_PATH values at that
     * moment.
     */
    public Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

    public String CONTENT_TYPE = "vnd.android.cursor.dir/todos";
    public String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/todo";

    protected UriMatcher sURIMatcher;

    /**
     * Table that every default statement targets; each subclass assigns its own.
     */
    protected String sTableName = "tm_Clientes";
    /**
     * Key column for single-row URIs. When it is null, data/<n> URIs make query, delete and update
     * throw IllegalArgumentException.
     */
    protected String sIdColumn = "Codigo";
    /**
     * Connection name that onCreate hands to gdSource before activating it.
     */
    protected String connectionId = "main";

    /**
     * Called last in onCreate, after gdSource is active, so the hook can already use it; its
     * boolean is what onCreate returns.
     */
    public abstract boolean internalOnCreate();
    public abstract String internalGetType(Uri uri);
    public abstract Cursor internalQuery(Uri uri, String[] projection, String selection,
                                         String[] selectionArgs, String sortOrder);
    public abstract Uri internalInsert(Uri uri, ContentValues values);
    public abstract Integer internalDelete(Uri uri, String selection, String[] selectionArgs);
    public abstract Integer internalUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs);

    // Returns the MIME type of URI

    @Override
    public String getType(Uri uri) {
        // When the hook gives null, the default also returns null, so the base class reports no
        // MIME type for any URI.
        String internalType = internalGetType(uri);
        if ( internalType != null )
            return internalType;

        return null;
    }

    // Called when the contentProvider is created
    @Override
    public boolean onCreate() {

        // Filled only if no other code has set the shared static context yet; an existing value is
        // kept.
        if ( psCommon.context == null ) psCommon.context = getContext();

        // Runs only while the shared values object is null. It creates the object and reads
        // onSDCARD from the ed_sdcard preference, defaulting to false; once the object exists,
        // neither step repeats here.
        if (gsGenericCommon.gsGenericCommonValues == null) {
            gsGenericCommon.gsGenericCommonValues = new gsGenericCommon.genericCommonValues();

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());

            //General configuration reference to configuration parameteres
            gsGenericCommon.gsGenericCommonValues.onSDCARD = sp.getBoolean("ed_sdcard", false);
        }
        // The encryption callback is installed only when isCheckEncryptionConnected() returns
        // false. Each later check() call reads BuildConfig.ENCRYPT_DB through getBuildConfigValue,
        // using this provider's context.
        if (!gsGenericDataConnection.isCheckEncryptionConnected())
        {
            gsGenericDataConnection.setCheckEncryption(new gsGenericDataConnection.iCheckEncryption() {
                @Override
                public boolean check() {
                    return  (Boolean)cContentProviderAbstractClass.getBuildConfigValue(getContext(), "ENCRYPT_DB");
                }
            });
        }

        // Fills the connection list only while it is null, and does so before gdSource below
        // activates connectionId.
        if (gsGenericDataConnections.DataConnections == null) {
            cCore.FillDatabases(null, null);
        }

        // Unlike psCommon.context above, this is overwritten by every provider's onCreate.
        gsGenericCommon.gsGenericCommonValues.context = getContext();

        psCommon.contextMain = getContext().getApplicationContext();

        // The matcher is built here, not at field initialisation, so the AUTHORITY a subclass
        // assigned before super.onCreate is the one registered. The '#' in the row pattern matches
        // digits only, so data/abc gets NO_MATCH and is rejected as unknown.
        sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // URI for all rows of data table
        sURIMatcher.addURI(AUTHORITY, BASE_PATH, TODOS);

        // URI for a single row
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/#", TODO_ID);

        // The source gets connectionId and is activated before internalOnCreate runs.
        gdSource = new gsGenericDataSource(null);
        gdSource.setConnectionId(connectionId);
        gdSource.ActivateDataConnection();

        return internalOnCreate();

    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        Cursor internalCursor = internalQuery(uri, projection, selection, selectionArgs, sortOrder);

        if ( internalCursor != null ) {
            return  internalCursor;
        }

        //La condicion indicada se aplica como filtro; si no hay condicion se devuelve todo.
        String condition = pBasics.isNotNullAndEmpty(selection) ? "(" + selection + ")" : null;

        int uriType = sURIMatcher.match(uri);

        // Example with tm_Clientes and Codigo: .../data with selection x=1 gives SELECT * FROM
        // tm_Clientes WHERE (x=1). .../data/7 with no selection gives ... WHERE Codigo=7, and with
        // x=1 it gives ... WHERE Codigo=7 AND (x=1). The parentheses stop an OR inside the
        // selection from escaping the id test.
        switch (uriType) {
            case TODOS:
                selection="SELECT * FROM " + sTableName + (condition != null ? " WHERE " + condition : "");
                break;
            case TODO_ID:
                // Adding the ID to the original query
                if ( sIdColumn != null)
                    selection="SELECT * FROM " + sTableName + " WHERE " + sIdColumn + "=" + uri.getLastPathSegment() + (condition != null ? " AND " + condition : "");
                else
                    throw new IllegalArgumentException("URI not allowed: " + uri);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // gdSource is a field shared by every call on this provider, so each request replaces the
        // previous statement before the cursor is refreshed and read.
        gdSource.setQuery(selection);

        gdSource.RefreshCursor();

        return gdSource.GetCursor().getCursor();

    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        Uri internalUri = internalInsert(uri, values);

        if ( internalUri != null ) {
            return  internalUri;
        }

        boolean result = false;

        // Only the table URI accepts inserts; data/<n> and any other URI throw
        // IllegalArgumentException.
        int uriType = sURIMatcher.match(uri);

        switch (uriType) {
            case TODOS:

                result = gdSource.Insert(sTableName, values);

                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Observers of the URI are notified even when the insert reported failure.
        getContext().getContentResolver().notifyChange(uri, null);

        // The new row's own URI is the one query, update and delete take: its sIdColumn value
        // after the table URI. A table without sIdColumn has no row URI and gets the table's.
        if ( !result )
            return null;
        // Example: values with Codigo=15 inserted on .../data return .../data/15, while values
        // without Codigo return .../data itself.
        if ( sIdColumn != null && values.getAsString(sIdColumn) != null )
            return Uri.withAppendedPath(uri, values.getAsString(sIdColumn));
        return uri;

    }

    /* (non-Javadoc)
     * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        boolean result = false;

        Integer internalCreate = internalDelete(uri, selection, selectionArgs);

        if ( internalCreate != null ) {
            return  internalCreate.intValue();
        }

        // A table URI deletes with the caller's selection and arguments unchanged; a row URI puts
        // sIdColumn=<segment> in front.
        int uriType = sURIMatcher.match(uri);

        switch (uriType) {

            case TODOS:

                result = gdSource.Delete(sTableName, selection, selectionArgs);

                break;

            case TODO_ID:

                // Example with Codigo: .../data/5 and no selection deletes where Codigo=5, passing
                // null arguments. With selection x=? and args {1}, it deletes where Codigo=5 and
                // (x=?) with those args. TextUtils.isEmpty treats null and "" alike.
                String id = uri.getLastPathSegment();

                // Adding the ID to the original query
                if (TextUtils.isEmpty(selection)) {

                    if ( sIdColumn != null)
                        result = gdSource.Delete(sTableName, sIdColumn + "=" + id, null);
                    else
                        throw new IllegalArgumentException("URI not allowed: " + uri);

                } else {
                    if ( sIdColumn != null)
                        result = gdSource.Delete(sTableName, sIdColumn + "=" + id + " and (" + selection + ")", selectionArgs);
                    else
                        throw new IllegalArgumentException("URI not allowed: " + uri);
                }

                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);

        }

        // Sent whether or not the delete succeeded.
        getContext().getContentResolver().notifyChange(uri, null);

        // The boolean from gdSource becomes 1 for true and 0 for false.
        if ( result )
            return 1;
        else
            return 0;

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        boolean result = false;

        Integer internalCreate = internalUpdate(uri, values, selection, selectionArgs);

        if ( internalCreate != null ) {
            return  internalCreate.intValue();
        }

        int uriType = sURIMatcher.match(uri);

        switch (uriType) {

            case TODOS:

                result = gdSource.Modify(sTableName, values, selection, selectionArgs);

                break;

            case TODO_ID:
                // Uses the same id rule as delete: sIdColumn=<segment>, ANDed with the
                // parenthesised selection when one is given. The values go to gdSource.Modify as
                // received.
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    if ( sIdColumn != null)
                        result = gdSource.Modify(sTableName, values, sIdColumn + "=" + id, null);
                    else
                        throw new IllegalArgumentException("URI not allowed: " + uri);
                } else {
                    if ( sIdColumn != null)
                        result = gdSource.Modify(sTableName, values, sIdColumn + "=" + id + " and (" + selection + ")", selectionArgs);
                    else
                        throw new IllegalArgumentException("URI not allowed: " + uri);
                }

                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);

        }

        // Notification and the 1-or-0 result follow the same rules as delete.
        getContext().getContentResolver().notifyChange(uri, null);

        if ( result )
            return 1;
        else
            return 0;

    }

    /**
     * Reads a public static field of the fixed BuildConfig class by reflection and returns its
     * value boxed, for example a Boolean for a boolean field, which is how the encryption check
     * casts it. If the class or field is missing or not accessible, it prints the stack trace and
     * returns null.
     */
    public static Object getBuildConfigValue(Context context, String fieldName) {
        try {
            context.getPackageName();
            Class<?> clazz = Class.forName("com.zenvatix.siodroid" + ".BuildConfig");
            Field field = clazz.getField(fieldName);
            return field.get(null);
        } catch (ClassNotFoundException e) {e.printStackTrace();} catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }
}
