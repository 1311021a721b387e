package com.zenvatix.siodroid.cloud.system;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

/**
 * Triggered by the realtime sales alarm. Starts <code>cCloudRealtimeSales</code> while holding a wake lock
 * so the device does not go to sleep during execution.
 */

public class cCloudAlarmReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("cCloudAlarmReceiver" , "RECEIVED");

        // startWakefulService holds a wake lock until the started service releases it, so the
        // device stays awake while the sync starts.
        Intent mIntent = new Intent(context, cCloudRealtimeSales.class);
        startWakefulService(context, mIntent);
    }

}
