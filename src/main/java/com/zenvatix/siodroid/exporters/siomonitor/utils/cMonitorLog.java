/*
 * Appends entries to a single log file under the app's Android/data folder through
 * java.util.logging. AddRawEntry and AddSimpleEntry each resolve the path with GetLogFilename,
 * open a fresh FileHandler in append mode, publish one INFO LogRecord formatted by
 * SimpleFormatter, and close the handler. They do all of this while holding the lock on the shared
 * mLoggerFilename string, so concurrent writers take turns. Raw entries also carry the app version
 * and a padded user code in the record's source fields. ConvertContentValues and ConvertKeys are
 * string helpers that build entry text from database values.
 */
package com.zenvatix.siodroid.exporters.siomonitor.utils;

import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

public class cMonitorLog {

    private final static int _MEGABYTE = 1024 * 1024;
    /**
     * 104,857,600 bytes. FileHandler gets a count of 1, so it keeps a single file and starts it
     * again empty once the appended size reaches this limit.
     */
    private final static int MAX_FILE_SIZE = 100 * _MEGABYTE; //100MB
    /**
     * Also serves as the monitor both writers synchronize on, so reassigning it would give later
     * callers a different lock.
     */
    private static String mLoggerFilename = "siomlogger.log";

    public static void AddRawEntry(ArrayList<String> pdatos ) {
        mAddRawEntryLimitedSize( pdatos );
    }
    public static void AddSimpleEntry( String paccion, String pdescripcion ) {
        mAddSimpleEntryLimitedSize( paccion, pdescripcion );
    }

    /**
     * Builds <root>/Android/data/<package name>/siomlogger.log. The root is external storage only
     * when its state is exactly MEDIA_MOUNTED, so a read-only mount falls back to the data
     * directory.
     */
    public static String GetLogFilename() {

        String result;

        result = mLoggerFilename;

        String sSourcePath;
        // Try generate SD path
        boolean sExternalStorageAvailable = android.os.Environment.getExternalStorageState().compareTo(android.os.Environment.MEDIA_MOUNTED)==0;
        if (sExternalStorageAvailable) {
            sSourcePath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            sSourcePath = android.os.Environment.getDataDirectory().getAbsolutePath();
        }

        String sPath =  sSourcePath + "/Android/data/" + pBasics.GetPackageName();

        result = sPath + "/" + result;

        return result;
    }

    /**
     * Writes a text block with the date, an "Acción:" line holding paccion, and then pdescripcion,
     * each ending in a newline. If the handler cannot be opened, the IOException is only printed
     * and the entry is dropped.
     */
    private static void mAddSimpleEntryLimitedSize( String paccion, String pdescripcion ) {

        String sPath =  GetLogFilename();
        // Both writers lock the same static string, so only one entry from this class is written
        // at a time; the inner block takes the same monitor again, which Java monitors allow.
        synchronized (mLoggerFilename) {
        FileHandler fileHandler = null;
        try {

            // append=true keeps earlier entries, and the handler is recreated on every call, so
            // nothing stays open between entries.
            fileHandler = new FileHandler(sPath, MAX_FILE_SIZE, 1, true);
            fileHandler.setFormatter(new SimpleFormatter());

        } catch (IOException e) {
            e.printStackTrace();
        }

        if( fileHandler != null ) {

            try {
                // The lock covers opening, formatting, publishing and closing the handler.
                synchronized (mLoggerFilename) {
                    String sTexto = "";
                    String sFecha = getSpainFromDate(new Date());

                    sTexto = sFecha + "\n";
                    sTexto = sTexto + "Acción: " + paccion + "\n";
                    sTexto = sTexto + pdescripcion + "\n";

                    Level sLevel = Level.INFO;
                    LogRecord record = new LogRecord( sLevel, sTexto );
                    fileHandler.publish(record);
                    fileHandler.close();
                }

            } catch (Exception e){
                e.printStackTrace();
            }
        }
        }
    }

    /**
     * Joins each string in pdatos with a trailing newline into one message; an empty list gives an
     * empty message that is still published. The finally block closes the handler even if building
     * or publishing the record throws.
     */
    private static void mAddRawEntryLimitedSize( ArrayList<String> pdatos ) {

        String sPath =  GetLogFilename();
        synchronized (mLoggerFilename) {
        FileHandler fileHandler = null;
        try {

            fileHandler = new FileHandler(sPath, MAX_FILE_SIZE, 1, true);
            fileHandler.setFormatter(new SimpleFormatter());

        } catch (IOException e) {
            e.printStackTrace();
        }

        if( fileHandler != null ) {

            try {
                synchronized (mLoggerFilename) {
                    String sTexto = "";

                    for(String sItem : pdatos) {
                        sTexto = sTexto + sItem + "\n";
                    }

                    Level sLevel = Level.INFO;

                    LogRecord record = new LogRecord( sLevel, sTexto );
                    // SimpleFormatter prints the source class and method in the record header, so
                    // these fields label the entry, e.g. "SIODROID <versionName> USER: AB    " for
                    // user code AB.
                    record.setSourceClassName("SIODROID " + GetVersion());
                    record.setSourceMethodName("USER: " + fillString( psCommon.mCodigoUsuario, 6 ));
                    fileHandler.publish(record);
                }

            } catch (Exception e){
                e.printStackTrace();
            } finally {
                fileHandler.close();
            }
        }
        }
    }

    /**
     * Forces ptexto to exactly plongitud characters: text rejected by pBasics.isNotNullAndEmpty
     * becomes empty, longer text is cut, and shorter text is right-padded with spaces. With
     * plongitud 6, "AB" gives "AB    " and "ABCDEFGH" gives "ABCDEF".
     */
    private static String fillString( String ptexto, int plongitud ) {
        String result;

        result = ptexto;
        if(!pBasics.isNotNullAndEmpty(result)) result = "";
        if(result.length() > plongitud) result = result.substring(0, plongitud);

        while(result.length() < plongitud) {
            result = result + " ";
        }

        return result;
    }
    /**
     * Returns an empty string for a null date. A new SimpleDateFormat is made on each call, so no
     * formatter instance is shared between threads.
     */
    private static String getSpainFromDate(Date pdate) {
        String result;

        result = "";

        if( pdate != null ) {
            SimpleDateFormat iDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            result = new StringBuilder( iDateFormat.format(pdate) ).toString();
        }

        return result;
    }
    /**
     * Reads versionName of this app's own package through psCommon.context; if the lookup throws
     * NameNotFoundException, the empty string is returned.
     */
    private static String GetVersion() {
        String result;

        result = "";

        PackageManager PM = psCommon.context.getPackageManager();
        PackageInfo infoPackage;
        try {
            infoPackage = PM.getPackageInfo( psCommon.context.getPackageName() , PackageManager.GET_META_DATA);
            result = infoPackage.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }
    /**
     * Renders each non-null entry as [key:value], joined with no separator, and skips values whose
     * class is byte[]. For example, name="x", qty=2 and a blob give "[name:x][qty:2]", in the
     * set's iteration order.
     */
    public static String ConvertContentValues(ContentValues values) {
        String result = "";

        for (Map.Entry<String, Object> entry : values.valueSet()) {
            Object object = entry.getValue();

            if(object != null) {
                Class typeObjet = object.getClass();
                String sClase = typeObjet.getSimpleName();

                if(!( pBasics.isEquals(sClase, "byte[]")) ) {
                    result = result + "[" + entry.getKey() + ":" + entry.getValue() + "]";
                }
            }
        }

        return result;
    }
    /**
     * Follows every value with "; ", so key "id" with values {"5","7"} gives "Keys: [id] Values:
     * [5; 7; ]", and an empty array gives "Keys: [id] Values: []".
     */
    public static String ConvertKeys( String key, String[] values ) {
        String result = "";

        result = "Keys: " + "[" + key + "] Values: [";
        for(String item : values) {
            result = result + item + "; ";
        }
        result = result + "]";

        return result;
    }
}
