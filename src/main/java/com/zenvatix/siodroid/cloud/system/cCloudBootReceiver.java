package com.zenvatix.siodroid.cloud.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.zenvatix.siobase.common.psCommon;

/**
 * Re-arms the realtime sales alarm after the device boots. It is enabled only while the cloud
 * realtime sales are on (cCloudCommons.EnableBootreceiver / DisableBootreceiver).
 */
public class cCloudBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("cCloudBootReceiver" , "RECEIVED");

        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // After a boot the program has not started yet, so the shared context the
                // pre-23 alarm uses may still be unset.
                if (psCommon.context == null)
                    psCommon.context = context.getApplicationContext();
                cCloudCommons.ActivateAlarmsForRealtimeSalesPre23();
            } else
                cCloudCommons.ActivateAlarmsForRealtimeSalesPost23(context);
        }
    }
}
