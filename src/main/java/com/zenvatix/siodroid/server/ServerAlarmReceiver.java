/*
 * Starts Core whenever this receiver gets a broadcast, storing the intent in Core.SERVICEINTENT
 * and starting it the wakeful way so a wake lock is held while the service starts.
 */
package com.zenvatix.siodroid.server;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class ServerAlarmReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ServerAlarmReceiver", "RECEIVED");
        Core.SERVICEINTENT = new Intent(context, Core.class);
        startWakefulService(context, Core.SERVICEINTENT);
    }
}
