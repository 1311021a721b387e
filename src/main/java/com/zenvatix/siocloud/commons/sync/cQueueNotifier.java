/*
 * Posts and refreshes one persistent notification for the cloud sync queue, always under the same
 * id, so each post replaces the previous one. InitializeCloudNotifier posts it with the starting
 * text, and UpdateNotification reposts it with a caller's title and text, returning early when the
 * text matches LAST_CONTENT_TEXT. Both paths create the low-importance "default" channel first on
 * Android O and later. A tap opens the activity in ListClass and the action button broadcasts to
 * ForceClass, so both fields and psCommon.contextMain must be set before either public method
 * runs.
 */
package com.zenvatix.siocloud.commons.sync;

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

public class cQueueNotifier{

    /**
     * Shared by every notify call in this class, so the system replaces the one queue notification
     * instead of stacking new ones.
     */
    private static int NOTIFY_ID = 9998;
    private static NotificationManager mNotificationManager;
    private static Notification notification;
    private static PendingIntent contentIntent;

    /**
     * Activity class opened when the notification body is tapped; it is read each time a
     * notification is built.
     */
    public static Class<?> ListClass;
    /**
     * Receiver class targeted by the force-sending action's broadcast; it is read each time a
     * notification is built.
     */
    public static Class<?> ForceClass;

    /**
     * Every system-service lookup and PendingIntent here uses this shared context.
     */
    private static Context getContext()
    {
        return psCommon.contextMain;
    }
    /**
     * Public entry point: posts the first notification, with the starting text, before any
     * UpdateNotification call changes it.
     */
    public static void InitializeCloudNotifier()
    {
        SetupNotifications();
    }

    private static void SetupNotifications()
    {
        String NOTIFICATION_CHANNEL_ID = "default";

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;

        // Channels exist only from API 26, so that branch passes a channel id to the builder, and
        // older releases use the channel-less builder. In both branches the large-icon drawable
        // must be a BitmapDrawable, or the cast throws before anything is posted.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {

            NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created only when missing, so repeated setup or updates leave an
            // existing channel and its user settings alone.
            if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null)
            {
                // The id doubles as the user-visible channel name. On O and later the channel's
                // low importance, not the builder's PRIORITY_MAX, decides how the notification is
                // shown.
                NotificationChannel defaultChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_LOW);

                notificationManager.createNotificationChannel(defaultChannel);
            }

            // Create Notification using NotificationCompat.Builder
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(),NOTIFICATION_CHANNEL_ID)
                // Set Ongoing
                .setOngoing(true)
                // Priority
                .setPriority(NotificationCompat.PRIORITY_MAX)
                        // Set Title
                .setContentTitle(psCommon.getMasterLanguageString("SIOCOM_MASTER_NOTIFICATION"))
                        // Set Text
                .setContentText(psCommon.getMasterLanguageString("SIOCOM_MASTER_NOTIFICATION_STARTING"))
                        // Set Icon
                .setSmallIcon(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "ic_new_notification_bar_icon", ""))
                .setLargeIcon(((BitmapDrawable) cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "notificationbadge_sendingcloud", "")).getBitmap())
                .setColor(cInterface.getColorElement(psCommon.currentPragma.PRAGMAKIND, "notifySiocloudColor", ""))

                .setContentIntent(GetQueueListPendingIntent())
                .addAction(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "tic_close", ""), psCommon.getMasterLanguageString("SIOCOM_FORCE_SENDING"), ForceSendingPendingIntent());

            // Build Notification
            Notification notification = builder.build();
            // Ongoing notification that cannot be cleared by the user
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

            // Show the notification
            notificationManager.notify(NOTIFY_ID, notification);
        }
        else
        {

            // Create Notification using NotificationCompat.Builder
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext())
                    // Set Ongoing
                    .setOngoing(true)
                    // Priority
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    // Set Title
                    .setContentTitle(psCommon.getMasterLanguageString("SIOCOM_MASTER_NOTIFICATION"))
                    // Set Text
                    .setContentText(psCommon.getMasterLanguageString("SIOCOM_MASTER_NOTIFICATION_STARTING"))
                    // Set Icon
                    .setSmallIcon(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "ic_new_notification_bar_icon", ""))
                    .setLargeIcon(((BitmapDrawable) cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "notificationbadge_sendingcloud", "")).getBitmap())
                    .setColor(cInterface.getColorElement(psCommon.currentPragma.PRAGMAKIND, "notifySiocloudColor", ""))
                    .setContentIntent(GetQueueListPendingIntent())
                    .addAction(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "tic_close", ""), psCommon.getMasterLanguageString("SIOCOM_FORCE_SENDING"), ForceSendingPendingIntent());

            // No flags are set on this pre-O path; setOngoing(true) on the builder is what keeps
            // it from being swiped away.
            NotificationManager mNotifyMgr = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);

            // Build the notification and show it
            mNotifyMgr.notify(NOTIFY_ID, builder.build());
        }
    }
    /**
     * Request code 0 with FLAG_UPDATE_CURRENT makes every rebuild reuse one PendingIntent for this
     * activity target instead of creating a new one.
     */
    private static PendingIntent GetQueueListPendingIntent()
    {
        Intent intent = new Intent(getContext(), ListClass);
        // getActivity starts ListClass as an activity, so ListClass must be an Activity subclass
        // for the tap to open anything.
        PendingIntent pendingList = PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        return pendingList;
    }
    /**
     * Also uses request code 0, but PendingIntents are told apart by kind, so this broadcast one
     * does not replace the activity one from GetQueueListPendingIntent.
     */
    private static PendingIntent ForceSendingPendingIntent()
    {
        Intent intent = new Intent(getContext(), ForceClass);

        // getBroadcast delivers to ForceClass as a broadcast, so ForceClass must be a receiver for
        // the action button to have an effect.
        PendingIntent pendingForce = PendingIntent.getBroadcast(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        return pendingForce;
    }

    /**
     * Text that incoming content is compared against; while it is null, the check in
     * UpdateNotification always lets the update through.
     */
    private static CharSequence LAST_CONTENT_TEXT;
    /**
     * Reposts the notification with new text under NOTIFY_ID, replacing what the user sees, with
     * the same icons, tap target and action as the initial post.
     */
    public static void UpdateNotification(CharSequence contentTitle, CharSequence contentText)
    {
        // A null title falls back to the same master string used at setup, so callers can change
        // only the text.
        if (contentTitle == null)
            contentTitle = psCommon.getMasterLanguageString("SIOCOM_MASTER_NOTIFICATION");

        boolean updatenotify = false;
        // Only the text is compared, through pBasics.isEquals on the two strings. With "3 pending"
        // stored, a call with "3 pending" returns without reposting even if the title differs,
        // while "2 pending" goes on to repost. contentText must be non-null here, since toString
        // is called on it.
        if (LAST_CONTENT_TEXT != null)
            updatenotify = !pBasics.isEquals(LAST_CONTENT_TEXT.toString(), contentText.toString());
        else
            updatenotify = true;

        if (!updatenotify)
            return;

        String NOTIFICATION_CHANNEL_ID = "default";
        if (contentTitle == null)
            contentTitle = psCommon.getMasterLanguageString("SIOCOM_MASTER_NOTIFICATION");

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // Same split as in SetupNotifications: the channel-aware builder on API 26 and later, and
        // the plain builder below that.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Checked again on every update, so the channel is recreated if it is missing when the
            // update runs.
            if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null)
            {
                NotificationChannel defaultChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_LOW);

                notificationManager.createNotificationChannel(defaultChannel);
            }


            // Create Notification using NotificationCompat.Builder
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(),NOTIFICATION_CHANNEL_ID)
                    // Set Ongoing
                    .setOngoing(true)
                    // Priority
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    // Set Title
                    .setContentTitle(contentTitle)
                    // Set Text
                    .setContentText(contentText)
                    // Set Icon
                    .setSmallIcon(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "ic_new_notification_bar_icon", ""))
                    .setLargeIcon(((BitmapDrawable) cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "notificationbadge_sendingcloud", "")).getBitmap())

                    .setColor(cInterface.getColorElement(psCommon.currentPragma.PRAGMAKIND, "notifySiocloudColor", ""))

                    .setContentIntent(GetQueueListPendingIntent())
                    .addAction(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "tic_close", ""), psCommon.getMasterLanguageString("SIOCOM_FORCE_SENDING"), ForceSendingPendingIntent());

            // Build Notification
            Notification notification = builder.build();
            // Ongoing notification that cannot be cleared by the user
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

            // Show the notification
            notificationManager.notify(NOTIFY_ID, notification);

        }
        else
        {

            // Create Notification using NotificationCompat.Builder
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext())
                    // Set Ongoing
                    .setOngoing(true)
                    // Priority
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    // Set Title
                    .setContentTitle(contentTitle)
                    // Set Text
                    .setContentText(contentText)
                    // Set Icon
                    .setSmallIcon(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "ic_new_notification_bar_icon", ""))
                    .setLargeIcon(((BitmapDrawable) cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "notificationbadge_sendingcloud", "")).getBitmap())
                    .setColor(cInterface.getColorElement(psCommon.currentPragma.PRAGMAKIND, "notifySiocloudColor", ""))
                    .setContentIntent(GetQueueListPendingIntent())
                    .addAction(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "tic_close", ""), psCommon.getMasterLanguageString("SIOCOM_FORCE_SENDING"), ForceSendingPendingIntent());



            // The pre-O update, like the pre-O setup, relies on setOngoing for persistence and
            // reposts under the shared NOTIFY_ID.
            NotificationManager mNotifyMgr = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);

            // Build the notification and show it
            mNotifyMgr.notify(NOTIFY_ID, builder.build());
        }
    }
}
