// Stand-in for PAX POSLink's log settings (com.pax.poslink.LogSetting), PAX terminal SDK not served by any registry.
// Written from the present Log.java: logging is off unless switched on, to the app's files folder.
package com.pax.poslink;

public final class LogSetting {

    public enum LOGLEVEL {
        ERROR, DEBUG
    }

    private static boolean loggable = false;
    private static LOGLEVEL level = LOGLEVEL.ERROR;
    private static String outputPath = "";

    private LogSetting() {
    }

    public static boolean isLoggable() {
        return loggable;
    }

    public static LOGLEVEL getLevel() {
        return level;
    }

    public static String getOutputPath() {
        return outputPath;
    }
}
