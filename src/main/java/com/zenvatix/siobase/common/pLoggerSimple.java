/*
 * Writes log entries to a size-capped file and reads that file back in fixed-size text chunks,
 * with no database path and no filtering by kind. AddSimpleEntry builds the path under the app's
 * Android/data folder and publishes one record through a java.util.logging FileHandler, holding a
 * lock on mLoggerFilename while the handler is open. GetLogFilename rebuilds that same path for
 * the two readers, which decode it as UTF-8. psCommon.context must be set before writing, since
 * the version lookup reads it.
 */
package com.zenvatix.siobase.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

public class pLoggerSimple {
    /**
     * Every call goes to the capped file writer.
     */
    public static void AddSimpleEntry(String origen, String value) {
        mAddSimpleEntryLimitedSize(origen, value);
    }

    /**
     * Appends date|version(12)|user(6)|origin(50)|value lines through openFileOutput to the app's
     * private files directory, a different place from GetLogFilename's path, so the block readers
     * never see them.
     */
    private static void mAddSimpleEntry(String origen, String value) {
        String cEntry = "";
        try {
            synchronized (mLoggerFilename) {
                FileOutputStream fs = psCommon.context.openFileOutput(mLoggerFilename, Context.MODE_APPEND);

                cEntry = getSpainFromDate(new Date()) + "|";
                cEntry = cEntry + fillString(GetVersion(), 12) + "|";
                cEntry = cEntry + fillString(psCommon.mCodigoUsuario, 6) + "|";
                cEntry = cEntry + fillString(origen, 50) + "|";
                cEntry = cEntry + value;

                //Escribo
                fs.write((cEntry + "\n").getBytes());
                fs.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the external storage root if it reports MEDIA_MOUNTED, otherwise the data directory;
     * mAddSimpleEntryLimitedSize repeats this logic, so keep both in step.
     */
    public static String GetLogFilename() {
        String filename = "";
        String value = "";
        String mStoragePath = "";

        filename = mLoggerFilename;
        if (Environment.getExternalStorageState().compareTo(Environment.MEDIA_MOUNTED) == 0)
            mStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        else
            mStoragePath = Environment.getDataDirectory().getAbsolutePath();

        value = mStoragePath + "/Android/data/" + pBasics.GetPackageName() + "/" + filename;

        return value;
    }

    /**
     * A 200-character log yields one 128-character string and a second of 72 characters plus 56
     * spaces; a missing or empty file gives an empty list.
     */
    public static ArrayList<String> GetLogContentIn128BytesBlocks() {
        ArrayList<String> value = new ArrayList<>();

        String cLogPath = GetLogFilename();

        long FileLen = 0;
        InputStream is;

        try {
            File Logfile = new File(cLogPath);
            FileLen = Logfile.length();

            is = new FileInputStream(cLogPath);
        } catch (IOException ex) {
            ex.printStackTrace();
            return value;
        }

        if (FileLen <= 0) {
            closeStream(is);
            return value;
        }

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            char[] buffer = new char[1];
            int res = 0;
            String current = "";

            for (int i = 0; i < FileLen; i++) {
                res = reader.read(buffer, 0, 1);
                // Multi-byte characters make the char count smaller than the byte length
                if (res < 0) break;
                current = current + String.valueOf(buffer);

                if (current.length() >= 128) {
                    value.add(current);
                    current = "";
                }
            }

            //Vaciar lo que quede
            if (current.length() > 0) {
                while (current.length() < 128) {
                    current = current + " ";
                }
                value.add(current);
            }

        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            closeStream(is);
            return value;
        } catch (IOException ex) {
            ex.printStackTrace();
            closeStream(is);
            return value;
        }

        try {
            is.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return value;
    }

    /**
     * Strings are not padded and match each read's length: a 100-byte ASCII log gives 64 and 36
     * characters.
     */
    public static ArrayList<String> GetLogContentIn64BytesBlocks() {
        ArrayList<String> value = new ArrayList<>();

        String cLogPath = GetLogFilename();

        long FileLen = 0;
        InputStream is;

        try {
            File Logfile = new File(cLogPath);
            FileLen = Logfile.length();

            is = new FileInputStream(cLogPath);
        } catch (IOException ex) {
            ex.printStackTrace();
            return value;
        }

        if (FileLen <= 0) {
            closeStream(is);
            return value;
        }

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            char[] buffer = null;
            // FileLen / 64 plus one pass covers the remainder; end of input ends the loop early.
            for (int i = 0; i <= FileLen / 64; i++) {
                buffer = new char[64];
                int res = reader.read(buffer, 0, 64);
                if (res <= 0) break;
                value.add(String.valueOf(buffer, 0, res));
            }
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            closeStream(is);
            return value;
        } catch (IOException ex) {
            ex.printStackTrace();
            closeStream(is);
            return value;
        }

        try {
            is.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return value;
    }

    /**
     * The message is origin padded to 50, a bar, the value and a newline; SimpleFormatter adds a
     * source line with a fixed label, the app version and the padded user code.
     */
    private static void mAddSimpleEntryLimitedSize(String origen, String value) {
        String cEntry = "";
        String filename = "";
        String mStoragePath = "";

        filename = mLoggerFilename;
        if (Environment.getExternalStorageState().compareTo(Environment.MEDIA_MOUNTED) == 0)
            mStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        else
            mStoragePath = Environment.getDataDirectory().getAbsolutePath();

        String filePath = mStoragePath + "/Android/data/" + pBasics.GetPackageName() +
                "/" + filename;

        // Creation, publish and close all happen under this lock, so callers in this class write
        // one at a time.
        synchronized (mLoggerFilename) {
        FileHandler fh = null;
        try {
            // This block configures the handler and its formatter
            fh = new FileHandler(filePath, MAX_FILE_SIZE, 1, true);
            fh.setFormatter(new SimpleFormatter());

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        if (fh != null) {
            try {
                synchronized (mLoggerFilename) {
                    cEntry = fillString(origen, 50) + "|";
                    cEntry = cEntry + value;

                    cEntry = cEntry + "\n";

                    LogRecord lr = new LogRecord(Level.INFO, cEntry);
                    lr.setSourceClassName("SIODROID " + GetVersion());
                    lr.setSourceMethodName("USER: " + fillString(psCommon.mCodigoUsuario, 6));

                    fh.publish(lr);
                    // Closing per record flushes it and frees the file for the next call.
                    fh.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        }
    }

    /**
     * ("ab", 4) gives "ab  " and ("abcdef", 4) gives "abcd"; a value isNotNullAndEmpty rejects
     * becomes all spaces.
     */
    private static String fillString(String value, int Long) {
        String retCad = value;

        if (!pBasics.isNotNullAndEmpty(value)) retCad = "";
        if (retCad.length() > Long) retCad = retCad.substring(0, Long);
        while (retCad.length() < Long) {
            retCad = retCad + " ";
        }

        return retCad;
    }

    private static void closeStream(InputStream is) {
        try {
            is.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private static String getSpainFromDate(Date fecha) {
        SimpleDateFormat formatter;
        String retCad = "";

        if (fecha != null) {
            // Built per call because SimpleDateFormat is not thread-safe; a null date returns "".
            formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            retCad = new StringBuilder(formatter.format(fecha)).toString();
        }

        return retCad;
    }

    /**
     * An empty string is returned if the package lookup fails.
     */
    private static String GetVersion() {
        String version = "";

        PackageManager packageManager = psCommon.context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(psCommon.context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return version;
        }

        version = packageInfo.versionName;

        return version;
    }

    /**
     * 1,048,576 bytes, far smaller than pLogger's cap.
     */
    private static final int MAX_FILE_SIZE = 1 * 1024 * 1024;
    /**
     * This string is also the lock all writers here synchronize on; it differs from pLogger's, so
     * the two classes do not block each other.
     */
    private static String mLoggerFilename = "loggersimple.log";

    /**
     * Null values and byte arrays are left out: {qty=2, img=<bytes>} gives "[qty:2]".
     */
    public static String ConvertContentValues(ContentValues cv) {
        String retval = "";

        for (Map.Entry<String, Object> item : cv.valueSet()) {
            if (item.getValue() != null && !pBasics.isEquals(item.getValue().getClass().getSimpleName(), "byte[]"))
                retval = retval + "[" + item.getKey() + ":" + item.getValue() + "]";
        }

        return retval;
    }

    /**
     * ("id=?", {"7"}) gives "Keys: [id=?] Values: [7; ]".
     */
    public static String ConvertKeys(String values, String[] keys) {
        String retval = "";

        retval = "Keys: [" + values + "] Values: [";
        for (String content : keys) {
            retval = retval + content + "; ";
        }
        retval = retval + "]";

        return retval;
    }
}
