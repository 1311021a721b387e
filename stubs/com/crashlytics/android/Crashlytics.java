// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), the Fabric crash-reporting service, which is not
// served by any registry and whose service is not used here. Written from its callers (cCloudRealtimeSales,
// ServerThread, fTicket): reported exceptions go to the device log only; nothing leaves the device.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.w(TAG, "Reported exception", throwable);
    }
}
