/*
 * Background worker that runs one realtime sales cycle per start. It rebuilds the shared static
 * state that a cold process lacks, brings up the cloud queue and sends the X report to the cloud.
 * While it runs, it shows an ongoing notification with id NOTIFY_ID: a foreground notification
 * from API 26 on, an ordinary one before. The notification is removed when the service is
 * destroyed. The service is started either by cCloudAlarmReceiver under a wake lock or by the API
 * 23 job service.
 */
package com.zenvatix.siodroid.cloud.system;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.crashlytics.android.Crashlytics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siocloud.commons.sync.cQueueManager;
import com.zenvatix.siocloud.commons.sync.cQueueNotifier;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSecuence;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.pMenu;

import io.fabric.sdk.android.Fabric;

import java.util.Calendar;
import java.util.Date;

public class cCloudRealtimeSales extends IntentService {

    /**
     * Shared by startForeground, notify and cancel, so the notification shown in onCreate is the
     * one removed in onDestroy.
     */
    public static final int NOTIFY_ID = 9997;
    public static final String TAG = "cCloudRealtimeSales";

    public cCloudRealtimeSales() {
        super("cCloudRealtimeSales");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // From API 26, a service started with startForegroundService must call startForeground
        // shortly afterwards. Doing it in onCreate meets that before any intent is handled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            this.startForeground(NOTIFY_ID, SetupNotification(this));
        else
            DisplayNotification(this);
    }

    @Override
    public void onDestroy() {
        // IntentService stops itself once its queued intents are handled, which brings it here and
        // removes the notification.
        super.onDestroy();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            this.stopForeground(true);
        else
            DismissNotification(this);
    }

    /**
     * Opens pMenu when the notification is tapped. Request code 0 with FLAG_UPDATE_CURRENT reuses
     * one PendingIntent and refreshes its extras.
     */
    private static PendingIntent GetMainPendingIntent(Context context){
        return PendingIntent.getActivity(
                context,
                0,
                new Intent(context, pMenu.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static Notification SetupNotification(Context context){
        Notification mNotification;

        final int Version = Build.VERSION.SDK_INT;
        // Both branches build the same ongoing notification. From API 26 it must name a channel,
        // so the "default" channel is created with low importance only when it does not exist yet;
        // an existing channel keeps its settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String NOTIFICATION_CHANNEL_ID = "default";

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);

            //If the notification channel has not been created, create one
            if (notificationChannel == null) {
                int importance = NotificationManager.IMPORTANCE_LOW;
                notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, importance);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // Create a notification and set the notification channel.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentTitle(psCommon.getMasterLanguageString("SIODROID_REALTIME_EVENT_TITLE"))
                    .setContentText(psCommon.getMasterLanguageString("SIODROID_REALTIME_EVENT_BODY"))
                    .setSmallIcon(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "ic_new_notification_bar_icon", ""))
                    .setLargeIcon(((BitmapDrawable) cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "notificationbadge_newz", "")).getBitmap())
                    .setColor(cInterface.getColorElement(psCommon.currentPragma.PRAGMAKIND, "notifySiocloudColor", ""))
                    .setContentIntent(GetMainPendingIntent(context))
                    .setTicker(psCommon.getMasterLanguageString("SIODROID_REALTIME_EVENT_TITLE"));

            mNotification = notificationBuilder.build();
        }
        else
        {
            // The badge drawable must be a BitmapDrawable, or the cast for setLargeIcon throws
            // ClassCastException. This branch names no channel.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentTitle(psCommon.getMasterLanguageString("SIODROID_REALTIME_EVENT_TITLE"))
                    .setContentText(psCommon.getMasterLanguageString("SIODROID_REALTIME_EVENT_BODY"))
                    .setSmallIcon(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "ic_new_notification_bar_icon", ""))
                    .setLargeIcon(((BitmapDrawable) cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "notificationbadge_newz", "")).getBitmap())
                    .setColor(cInterface.getColorElement(psCommon.currentPragma.PRAGMAKIND, "notifySiocloudColor", ""))
                    .setContentIntent(GetMainPendingIntent(context))
                    .setTicker(psCommon.getMasterLanguageString("SIODROID_REALTIME_EVENT_TITLE"));

            mNotification = notificationBuilder.build();
        }

        return mNotification;
    }

    /**
     * Shows the notification without making the service foreground; used below API 26.
     */
    private static void DisplayNotification(Context context){
        // Get an instance of the Notification manager
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Display the notification
        mNotificationManager.notify(NOTIFY_ID, SetupNotification(context));
    }

    private static void DismissNotification(Context context){
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFY_ID);
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        // The process may have been started by the alarm or job alone, with no activity run first.
        // Each shared static is therefore filled only while still null, and values already set by
        // the app are kept.
        if (psCommon.context==null)
            psCommon.context= this;

        // ed_sdcard reads as false when the preference was never saved.
        if (gsGenericCommon.gsGenericCommonValues==null) {
            gsGenericCommon.gsGenericCommonValues = new gsGenericCommon.genericCommonValues();
            final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            gsGenericCommon.gsGenericCommonValues.onSDCARD= mPrefs.getBoolean("ed_sdcard", false);
        }

        // Databases are loaded once per process, but DATABASE_BINDED is set true whether or not
        // they were just loaded.
        if (gsGenericDataConnections.DataConnections==null)
            cCore.FillDatabases(null, null);
        psCommon.DATABASE_BINDED=true;

        // Crashlytics is initialized here as well, only if not done yet, so crash reporting covers
        // this background path.
        if (!Fabric.isInitialized())
            Fabric.with(getApplicationContext(), new Crashlytics());

        // Unlike the guarded steps above, these three calls run on every cycle.
        cCommon.InitializeComponentsResourcesCallback();
        cSecuence.InitializeRegion();
        cSecuence.InitializeDivisa();

        if (gsGenericCommon.gsGenericCommonValues.context==null)
            gsGenericCommon.gsGenericCommonValues.context=this;

        // Classes opened by the queue notifications
        cQueueNotifier.ListClass =pMenu.class;
        // ForceClass points at cCloudRetryQueueReceiver, which retries every queued element when
        // triggered.
        cQueueNotifier.ForceClass=cCloudRetryQueueReceiver.class;

        //Initialize Cloud queue
        cQueueManager.InitializeChannels();
        cQueueManager.InitializeCloudQueue();

        //Send X informes
        cZReport.SendXReportToCloud();

        // Release the wake lock held by the starting receiver, if any.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Returns a new Date one second later, carrying over through Calendar in the default time
     * zone. For example, 23:59:59 becomes 00:00:00 of the next day.
     */
    private static Date OneSecondMore(Date dateToAdd){

        Calendar cal = Calendar.getInstance();
        cal.setTime(dateToAdd);
        cal.add(Calendar.SECOND, 1);

        return cal.getTime();
    }
}
