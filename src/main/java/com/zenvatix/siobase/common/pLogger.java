/*
 * Writes log entries and reads the log file back as fixed-size text chunks. Simple entries either
 * go to the OnDBLog callback or to a file under the app's Android/data folder, depending on
 * psCommon.CURRENT_REGION; raw entries always go to the file. File writes open a java.util.logging
 * FileHandler capped at MAX_FILE_SIZE, publish one record and close it, all while holding a lock
 * on mLoggerFilename. GetLogFilename rebuilds the path the writers use, and the two GetLogContent
 * methods read it as UTF-8. psCommon.context must be set before any file write, since the version
 * lookup reads it.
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

public class pLogger {
    /**
     * Receives entries when AddSimpleEntry takes the database branch; while it is null those
     * entries are dropped without error.
     */
    public static OnDBLog onDBLog;

    /**
     * All lines become one record in the same capped file that non-database simple entries use.
     */
    public static void AddRawEntry(ArrayList<String> value) {
        mAddRawEntryLimitedSize(value);
    }

    /**
     * When CURRENT_REGION equals "22", only Programming entries are kept and they go to onDBLog,
     * while every other kind is discarded; in any other region every kind goes to the file and
     * kind plays no part.
     */
    public static void AddSimpleEntry(EntryKind kind, String origen, String value) {
        if (pBasics.isEquals(psCommon.CURRENT_REGION, "22")) {
            if (kind == EntryKind.Programming) {
                mAddSimpleEntryDB(origen, value);
            }
        } else {
            mAddSimpleEntryLimitedSize(origen, value);
        }
    }

    public static void setOnDBLog(OnDBLog onDBLog) {
        pLogger.onDBLog = onDBLog;
    }

    private static void mAddSimpleEntryDB(String origen, String value) {
        String cEntry = "";
        try {
            synchronized (mLoggerFilename) {
                // Origin "Sync" with value "ok" gives "Sync", 46 spaces, then "|ok"; the user code
                // is passed as a separate argument.
                cEntry = fillString(origen, 50) + "|";
                cEntry = cEntry + value;
                if (onDBLog != null) onDBLog.AddSimpleEntry(psCommon.mCodigoUsuario, cEntry);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lines are date|version(12)|user(6)|origin(50)|value, appended through openFileOutput to the
     * app's private files directory, which is not the path GetLogFilename returns, so the block
     * readers never see them.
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
     * Uses the external storage root when it reports MEDIA_MOUNTED, else the data directory. The
     * two file writers build this same path inline, so a change here must be made there too.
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
     * Characters are read one at a time into 128-character strings, and the last partial string is
     * padded with spaces, so 300 characters yield 128, 128, then 44 plus 84 spaces. A missing file
     * makes FileInputStream throw, giving an empty list.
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
     * Each string is exactly as long as its read returned, with no padding. For a 150-byte ASCII
     * log FileLen / 64 is 2, so three passes give 64, 64 and 22 characters.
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
            // The inclusive bound adds one pass for the remainder; end of input stops the loop
            // earlier.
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
     * The message is origin padded to 50, a bar, the value and a newline; SimpleFormatter also
     * prints a fixed label with the app version and the padded user code as the record's source.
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

        // The lock covers create, publish and close, so only one handler from this class has the
        // file open at a time.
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
                    // Closing after each record flushes it and releases the handler's lock on the
                    // file so the next call can reopen it.
                    fh.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        }
    }

    private static void closeStream(InputStream is) {
        try {
            is.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The message is each line plus a newline: ["a","b"] gives "a\nb\n", and an empty list
     * publishes an empty message.
     */
    private static void mAddRawEntryLimitedSize(ArrayList<String> lineas) {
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
                    cEntry = "";
                    for (String linea : lineas) {
                        cEntry = cEntry + linea + "\n";
                    }

                    LogRecord lr = new LogRecord(Level.INFO, cEntry);
                    lr.setSourceClassName("SIODROID " + GetVersion());
                    lr.setSourceMethodName("USER: " + fillString(psCommon.mCodigoUsuario, 6));

                    fh.publish(lr);
                    fh.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        }
    }

    /**
     * ("abc", 6) gives "abc   " and ("abcdefgh", 6) gives "abcdef"; a value isNotNullAndEmpty
     * rejects becomes all spaces.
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

    private static String getSpainFromDate(Date fecha) {
        SimpleDateFormat formatter;
        String retCad = "";

        if (fecha != null) {
            // A fresh formatter per call avoids sharing a SimpleDateFormat, which is not
            // thread-safe; a null date yields "".
            formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            retCad = new StringBuilder(formatter.format(fecha)).toString();
        }

        return retCad;
    }

    /**
     * Returns an empty string when the package lookup fails.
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
     * 20,971,520 bytes.
     */
    private static final int MAX_FILE_SIZE = 20 * 1024 * 1024;
    /**
     * Also the lock object that every writer in this class synchronizes on.
     */
    private static String mLoggerFilename = "logger.log";

    /**
     * Skips null values and byte arrays: {id=5, photo=<bytes>, name=null} gives "[id:5]".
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
     * ("a=?", {"1","2"}) gives "Keys: [a=?] Values: [1; 2; ]".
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

    /**
     * Only Programming is tested, in AddSimpleEntry.
     */
    public enum EntryKind {
        Programming,
        Receipts,
        Documents,
        System,
        Login,
        Dummy,
        Other
    }

    /**
     * Gets the user code and the already formatted origin|value line.
     */
    public interface OnDBLog {
        public void AddSimpleEntry(String codigousuario, String line);
    }
}
