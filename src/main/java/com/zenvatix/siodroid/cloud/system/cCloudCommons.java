/*
 * Arms, disarms and re-arms the periodic realtime sales trigger, and switches the boot receiver on
 * or off. Below API 23 the trigger is a repeating AlarmManager broadcast to cCloudAlarmReceiver.
 * From API 23 on it is a one-shot JobScheduler job with id 0, which cCloudAlarmReceiverApi23
 * schedules again on every run. The parameterless methods read psCommon.context, so it must be set
 * before they are called.
 */
package com.zenvatix.siodroid.cloud.system;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import com.zenvatix.siobase.common.psCommon;

public class cCloudCommons{
    public static void ActivateAlarmsForRealtimeSales(){
        //Alarm start
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            ActivateAlarmsForRealtimeSalesPre23();
        else
            ActivateAlarmsForRealtimeSalesPost23(psCommon.context);
    }

    public static void DeactivateAlarmsForRealtimeSales(){
        //Alarm stop
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            DeactivateAlarmsForRealtimeSalesPre23();
        else
            DeactivateAlarmsForRealtimeSalesPost23(psCommon.context);
    }

    /**
     * Cancels first, so repeated calls leave a single alarm. The first broadcast comes about 6000
     * ms (6 s) after the call, then roughly every half hour. The alarm is inexact, so the system
     * may batch it, and ELAPSED_REALTIME_WAKEUP wakes the device.
     */
    public static void ActivateAlarmsForRealtimeSalesPre23(){
        DeactivateAlarmsForRealtimeSalesPre23();

        // Create an IntentSender that will launch our service, to be scheduled
        AlarmManager alarmManager = (AlarmManager) psCommon.context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(psCommon.context, cCloudAlarmReceiver.class);
        PendingIntent alarmPending = PendingIntent.getBroadcast(psCommon.context, 0, alarmIntent, 0);

        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 6000,
                AlarmManager.INTERVAL_HALF_HOUR,
                alarmPending);
    }

    public static void DeactivateAlarmsForRealtimeSalesPre23(){
        // Rebuild the same IntentSender so the scheduled alarm can be cancelled
        AlarmManager alarmManager = (AlarmManager) psCommon.context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(psCommon.context, cCloudAlarmReceiver.class);
        // The same context, request code 0, intent and flags as in the activate method, so cancel
        // matches the PendingIntent the alarm was set with.
        PendingIntent alarmPending = PendingIntent.getBroadcast(psCommon.context, 0, alarmIntent, 0);

        if (alarmManager!=null)
            alarmManager.cancel(alarmPending);
    }

    @TargetApi(23)
    public static void ActivateAlarmsForRealtimeSalesPost23(Context context){
        ComponentName serviceComponent = new ComponentName(context, cCloudAlarmReceiverApi23.class);
        // Job id 0 is shared with DeactivateAlarmsForRealtimeSalesPost23. Scheduling again with
        // the same id replaces the pending job instead of adding a second one.
        JobInfo.Builder builder = new JobInfo.Builder(0, serviceComponent);
        // The job runs no sooner than 1,200,000 ms (20 min) and no later than 2,400,000 ms (40
        // min) after scheduling.
        builder.setMinimumLatency(20 * 60 * 1000); // 20 minute
        builder.setOverrideDeadline(40 * 60 * 1000); // 40 minute

        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        jobScheduler.schedule(builder.build());
    }

    @TargetApi(23)
    public static void DeactivateAlarmsForRealtimeSalesPost23(Context context){
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        jobScheduler.cancel(0);
    }

    public static void EnableBootreceiver(){
        ComponentName receiver = new ComponentName(psCommon.context, cCloudBootReceiver.class);
        PackageManager pm = psCommon.context.getPackageManager();

        // DONT_KILL_APP keeps the running process alive while the component state changes. The
        // enabled state persists across restarts until changed again.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static void DisableBootreceiver(){
        ComponentName receiver = new ComponentName(psCommon.context, cCloudBootReceiver.class);
        PackageManager pm = psCommon.context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
