package com.zenvatix.siobase.common;

import android.os.Environment;

import java.io.File;

/**
 * Storage folders of the app, each ending with "/".
 */
public class pExternalStorage {

    /**
     * The app folder on the external storage, or null when that storage is not mounted.
     */
    public static String getExternalStoragePath() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return null;
        File dir = psCommon.context.getExternalFilesDir(null);
        if (dir == null) return null;
        return dir.getAbsolutePath() + "/";
    }

    public static String getInternalStoragePath() {
        return psCommon.context.getFilesDir().getAbsolutePath() + "/";
    }

    /**
     * Full path of a file already stored (downloaded) under that name, looked for in the external
     * folder and then in the internal one; null when there is none.
     */
    public static String getStoredFile(String fileName) {
        String external = getExternalStoragePath();
        if (external != null && new File(external + fileName).isFile()) return external + fileName;
        String internal = getInternalStoragePath();
        if (new File(internal + fileName).isFile()) return internal + fileName;
        return null;
    }
}
