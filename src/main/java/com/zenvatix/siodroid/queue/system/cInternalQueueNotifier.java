package com.zenvatix.siodroid.queue.system;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.NotificationCompat;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.customize.api.cInterface;

public class cInternalQueueNotifier {

    /**
     * Every notify call in this class passes this id, so a later post replaces the notification
     * already shown instead of adding a second one.
     */
    private static int NOTIFY_ID = 9998;


    private static Notification notification;
    private static NotificationManager mNotificationManager;
    private static PendingIntent contentIntent;
    /**
     * Read on every call rather than cached, so the notification always uses whatever
     * psCommon.contextMain holds at that moment.
     */
    private static Context getContext(){
        return psCommon.contextMain;
    }
    /**
     * The activity opened when the notification is tapped. It is read each time a notification is
     * built, so it must be assigned before InitializeCloudNotifier or UpdateNotification runs.
     */
    public static Class<?> ListClass;
    /**
     * The broadcast receiver target for the force-sending action button. Like ListClass, it is
     * read on every build.
     */
    public static Class<?> ForceClass;
    private static CharSequence LAST_CONTENT_TEXT = null;
    /**
     * Entry point that posts the notification in its initial starting state.
     */
    public static void InitializeCloudNotifier(){
        SetupNotifications();
    }

    private static void SetupNotifications(){
        int sdkInt = android.os.Build.VERSION.SDK_INT;
        // Channels exist only from Android O, so O and later build against a channel and older
        // releases use the channel-less builder.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager =
                    (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);

            String NOTIFICATION_CHANNEL_ID = "default";
            NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
            // The channel is created only when it does not exist yet, so repeated calls reuse the
            // existing one. On O and later the channel's low importance, not PRIORITY_MAX, decides
            // how the notification is presented.
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_LOW);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            // The large-icon drawable is cast to BitmapDrawable, so a resource of any other
            // drawable type throws ClassCastException here.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getContext(), NOTIFICATION_CHANNEL_ID)
                    .setOngoing(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentTitle(psCommon.getMasterLanguageString("SIOCOM_MASTER_NOTIFICATION"))
                    .setContentText(psCommon.getMasterLanguageString("SIOCOM_MASTER_NOTIFICATION_STARTING"))
                    .setSmallIcon(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "ic_new_notification_bar_icon", ""))
                    .setLargeIcon(((BitmapDrawable) cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "notificationbadge_sendingcloud", "")).getBitmap())
                    .setColor(cInterface.getColorElement(psCommon.currentPragma.PRAGMAKIND, "notifySiocloudColor", ""))
                    .setContentIntent(GetQueueListPendingIntent())
                    .addAction(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "tic_close", ""), psCommon.getMasterLanguageString("SIOCOM_FORCE_SENDING"), ForceSendingPendingIntent());
            Notification notification = notificationBuilder.build();

            // Ongoing notification that the user cannot clear
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
            // Reusing NOTIFY_ID updates the existing notification in place.
            mNotificationManager.notify(NOTIFY_ID, notification);

        } else {
            // Before O there is no channel, so PRIORITY_MAX applies directly. setOngoing sets the
            // ongoing flag, but FLAG_NO_CLEAR is not added on this branch.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getContext())
                    .setOngoing(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentTitle(psCommon.getMasterLanguageString("SIOCOM_MASTER_NOTIFICATION"))
                    .setContentText(psCommon.getMasterLanguageString("SIOCOM_MASTER_NOTIFICATION_STARTING"))
                    .setSmallIcon(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "ic_new_notification_bar_icon", ""))
                    .setLargeIcon(((BitmapDrawable) cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "notificationbadge_sendingcloud", "")).getBitmap())
                    .setColor(cInterface.getColorElement(psCommon.currentPragma.PRAGMAKIND, "notifySiocloudColor", ""))
                    .setContentIntent(GetQueueListPendingIntent())
                    .addAction(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "tic_close", ""), psCommon.getMasterLanguageString("SIOCOM_FORCE_SENDING"), ForceSendingPendingIntent());
            NotificationManager mNotificationManager =
                    (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(NOTIFY_ID, notificationBuilder.build());

        }
    }


    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means each rebuild reuses the same PendingIntent
     * slot and refreshes its intent rather than creating a new one.
     */
    private static PendingIntent GetQueueListPendingIntent(){
        Intent it = new Intent(getContext(), ListClass);
        return PendingIntent.getActivity(getContext(), 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * A broadcast PendingIntent is a separate kind from the activity one, so sharing request code
     * 0 with GetQueueListPendingIntent does not make them collide.
     */
    private static PendingIntent ForceSendingPendingIntent(){
        Intent it = new Intent(getContext(), ForceClass);
        return  PendingIntent.getBroadcast(getContext(), 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Rebuilds the whole notification with new text; all other content matches SetupNotifications.
     * A null title falls back to the default master notification title.
     */
    public static void UpdateNotification(CharSequence ContentTitle, CharSequence ContentText){

        if (ContentTitle == null){
            ContentTitle = psCommon.getMasterLanguageString("SIOCOM_MASTER_NOTIFICATION");
        }
        // Skip the update when the text has not changed since the last one
        boolean NeedsUpdate;
        // Compares by string content, so equal text in different CharSequence types counts as
        // unchanged. When LAST_CONTENT_TEXT is set, ContentText must be non-null or toString
        // throws. With no previous text the update always goes ahead.
        if (LAST_CONTENT_TEXT != null)
            NeedsUpdate = !pBasics.isEquals(LAST_CONTENT_TEXT.toString(),ContentText.toString());
        else
            NeedsUpdate = true;
        if (NeedsUpdate == false)
            return;

        int sdkInt = android.os.Build.VERSION.SDK_INT;
        if (ContentTitle == null)
            ContentTitle = psCommon.getMasterLanguageString("SIOCOM_MASTER_NOTIFICATION");

        // Same branching and channel handling as SetupNotifications, so both paths produce a
        // notification that looks the same apart from title and text.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager =
                    (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);

            String NOTIFICATION_CHANNEL_ID = "default";
            NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_LOW);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getContext(), NOTIFICATION_CHANNEL_ID)
                    .setOngoing(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentTitle(ContentTitle)
                    .setContentText(ContentText)
                    .setSmallIcon(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "ic_new_notification_bar_icon", ""))
                    .setLargeIcon(((BitmapDrawable) cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "notificationbadge_sendingcloud", "")).getBitmap())
                    .setColor(cInterface.getColorElement(psCommon.currentPragma.PRAGMAKIND, "notifySiocloudColor", ""))
                    .setContentIntent(GetQueueListPendingIntent())
                    .addAction(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "tic_close", ""), psCommon.getMasterLanguageString("SIOCOM_FORCE_SENDING"), ForceSendingPendingIntent());
            Notification notification = notificationBuilder.build();

            // Ongoing notification that the user cannot clear
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
            mNotificationManager.notify(NOTIFY_ID, notification);

        } else {
            // The pre-O path mirrors the SetupNotifications fallback, carrying the caller's title
            // and text.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getContext())
                    .setOngoing(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentTitle(ContentTitle)
                    .setContentText(ContentText)
                    .setSmallIcon(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "ic_new_notification_bar_icon", ""))
                    .setLargeIcon(((BitmapDrawable) cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "notificationbadge_sendingcloud", "")).getBitmap())
                    .setColor(cInterface.getColorElement(psCommon.currentPragma.PRAGMAKIND, "notifySiocloudColor", ""))
                    .setContentIntent(GetQueueListPendingIntent())
                    .addAction(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "tic_close", ""), psCommon.getMasterLanguageString("SIOCOM_FORCE_SENDING"), ForceSendingPendingIntent());
            NotificationManager mNotificationManager =
                    (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting under NOTIFY_ID replaces the notification from InitializeCloudNotifier or
            // from an earlier update.
            mNotificationManager.notify(NOTIFY_ID, notificationBuilder.build());

        }
    }

}
