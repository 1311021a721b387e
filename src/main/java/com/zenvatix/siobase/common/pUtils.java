package com.zenvatix.siobase.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class pUtils {

    /**
     * True when some activity installed on the device handles the intent action.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        Intent intent = new Intent(action);
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
