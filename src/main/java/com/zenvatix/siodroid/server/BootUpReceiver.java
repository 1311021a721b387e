/*
 * Reacts only to boot completion and reads two preferences that both default to false. One wakes
 * the embedded server and the other opens the main menu. The server start is scheduled for about
 * one second later. Before API 23 this is a one-shot wake-up alarm; from API 23 on it is a job.
 * Both use the request or job id SERVER_JOB_ID.
 */
package com.zenvatix.siodroid.server;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zenvatix.siodroid.pMenu;

/**
 * At boot starts the app (pref ed_autostartapp) and/or the embedded server (pref ed_autostart).
 * The server is always woken through its alarm receivers: ServerAlarmReceiver before API 23,
 * the ServerAlarmReceiverApi23 job from API 23 on; both start Core.
 */
public class BootUpReceiver extends BroadcastReceiver {

    private static final String TAG = "BootUpReceiver";

    /** Job id of the server start; the cloud realtime sales job uses 0. */
    private static final int SERVER_JOB_ID = 55128;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast, or a null intent, is ignored.
        if (intent == null || !Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) return;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (prefs.getBoolean("ed_autostart", false)) {
            Log.d(TAG, "Waking up server");
            WakeUpServiceNormally(context);
        }

        if (prefs.getBoolean("ed_autostartapp", false)) {
            Log.d(TAG, "Starting app");
            Intent i = new Intent(context, pMenu.class);
            // A receiver's context is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    public static void WakeUpServiceNormally(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            WakeUpServicePre23(context);
        else
            WakeUpServicePost23(context);
    }

    private static void WakeUpServicePre23(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, ServerAlarmReceiver.class);
        PendingIntent alarmPending = PendingIntent.getBroadcast(context, SERVER_JOB_ID, alarmIntent, 0);
        // The alarm fires 1000 ms after now on the elapsed-realtime clock and wakes the device if
        // it is asleep.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, alarmPending);
    }

    @TargetApi(23)
    private static void WakeUpServicePost23(Context context) {
        ComponentName serviceComponent = new ComponentName(context, ServerAlarmReceiverApi23.class);
        JobInfo.Builder builder = new JobInfo.Builder(SERVER_JOB_ID, serviceComponent);
        // The job runs no sooner than 1 s and no later than 5 s from now. Scheduling again with
        // the same id replaces a pending job that has that id.
        builder.setMinimumLatency(1000);
        builder.setOverrideDeadline(5000);
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        jobScheduler.schedule(builder.build());
    }
}
