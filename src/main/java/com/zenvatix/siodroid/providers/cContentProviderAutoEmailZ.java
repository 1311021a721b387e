/*
 * Runs a daily report when queried rather than serving rows. onCreate fills the shared static
 * state the database layer reads: the context, the SD-card flag from the ed_sdcard preference, and
 * the data connections. It then registers the data and data/# patterns. Each query builds today's
 * date range, asks aListadoZ.PreviewZ for the report pages and, in the callback, writes them to a
 * PDF file. Query arguments are ignored and the result is always a null cursor; the remaining
 * operations are no-ops.
 */
package com.zenvatix.siodroid.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.viewlib.TemplateManager;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.reports.aListadoZ;

import java.util.ArrayList;
import java.util.Date;

public class cContentProviderAutoEmailZ extends ContentProvider {
    protected String BASE_PATH = "data";
    protected String AUTHORITY = "com.zenvatix.siodroid.exporters.providers.autoemailz";
    public Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH);

    public String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/todos";
    public String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/todo";

    protected static final int TODOS = 10;
    protected static final int TODO_ID = 20;

    protected String sTableName = "tm_Clientes";
    protected String sIdColumn = "Codigo";
    protected String connectionId = "main";

    protected gsGenericDataSource gdSource;

    protected  UriMatcher sURIMatcher;

    @Override
    public boolean onCreate() {
        // Each piece of static state is set only if still empty, so values already filled by the
        // running app are kept.
        if (psCommon.context == null) {
            psCommon.context = getContext();
        }

        if (gsGenericCommon.gsGenericCommonValues == null) {
            gsGenericCommon.gsGenericCommonValues = new gsGenericCommon.genericCommonValues();
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(getContext());
            gsGenericCommon.gsGenericCommonValues.onSDCARD = prefs
                    .getBoolean("ed_sdcard", false);
        }

        if (gsGenericDataConnections.DataConnections == null) {
            cCore.FillDatabases(null, null);
        }

        // By this point gsGenericCommonValues has been created if it was missing, so the context
        // assignment below has an object to write into.
        psCommon.DATABASE_BINDED = true;
        gsGenericCommon.gsGenericCommonValues.context = getContext();

        // The matcher is built from AUTHORITY and BASE_PATH as they stand when onCreate runs; #
        // matches a numeric last segment.
        sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH, TODOS);

        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/#", TODO_ID);

        return false;
    }

    @Override
    public Cursor query(Uri arg0, String[] projection, String where,
            String[] whereArgs, String sortOrder) {

        pDateRange DateRange = new pDateRange();
        Date dt = new Date();
        // getYear returns the year minus 1900 and this constructor takes the same offset. The
        // range therefore spans local midnight through 23:59:59 of the current day.
        DateRange.FromDate = new Date(dt.getYear(), dt.getMonth(), dt.getDate(),0,0,0);
        DateRange.ToDate = new Date(dt.getYear(), dt.getMonth(), dt.getDate(),23,59,59);
        try {
            // The PDF is written only when the callback delivers finished pages. Any exception is
            // printed and swallowed, and the query still ends in null.
            aListadoZ.PreviewZ(true,true,DateRange, new aListadoZ.PreviewCallback() {
                @Override
                public void onFinish(ArrayList<TemplateManager.TemplateCreatedItem> pages) {
                    String File = "ppddff.pdf";
                    aListadoZ.GeneratePdfFile(File, pages);
                }
            });
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return null;

    }

    @Override
    public int delete(Uri arg0, String arg1, String[] arg2) {
        return 0;
    }

    @Override
    public String getType(Uri arg0) {
        return null;
    }

    @Override
    public Uri insert(Uri arg0, ContentValues arg1) {
        return null;
    }

    @Override
    public int update(Uri arg0, ContentValues arg1, String arg2, String[] arg3) {
        return 0;
    }
}
