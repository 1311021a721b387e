package com.zenvatix.siodroid.server;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.Enumeration;

/**
 * State shared by the embedded server (Core, ServerThread, ClientThread, f* functions): the IP
 * it listens on, the service context, a handler on the main thread for UI work, the listening
 * socket, and the ongoing notification (id Core.NOTIFY_ID) that shows the server's state.
 */
public class Common {

    private static final String TAG = "SIODROID/srv";

    private static final String NOTIFICATION_CHANNEL_ID = "siodroidserver";

    /** IPv4 address of this device the server is reached at; null while there is none. */
    public static String SERVERIP = null;

    /** The running Core service. */
    public static Context context = null;

    /** Posts to the main thread; ServerThread runs off it. */
    public static Handler handler = new Handler(Looper.getMainLooper());

    /** Socket ServerThread accepts on; Core closes it to stop the server. */
    public static ServerSocket serverSocket = null;

    /** Last status shown (ShowStatus). */
    private static String lastStatus = null;

    /**
     * First IPv4 address of a network interface that is not the loopback, or null when the
     * device has none (no network yet).
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "getLocalIpAddress " + ex.toString());
        }
        return null;
    }

    /** Prepares a new service run: main-thread handler, no address and no socket yet. */
    public static void SetupService() {
        handler = new Handler(Looper.getMainLooper());
        SERVERIP = null;
        serverSocket = null;
    }

    /** Shows the server notification with its starting text. */
    public static void SetupNotifications() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(Core.NOTIFY_ID, SetupNotificationsBuilder());
    }

    /** The server notification with its starting text, for Core.startForeground. */
    public static Notification SetupNotificationsBuilder() {
        return BuildNotification(cCommon.getLanguageString("SIODROIDSRVSHORT"), cCommon.getLanguageString("SERVICIOFUNCIONANDO"));
    }

    public static void UpdateNotification(String contentTitle, String contentText) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(Core.NOTIFY_ID, BuildNotification(contentTitle, contentText));
        } catch (Exception e) {
            Log.e(TAG, "UpdateNotification " + e.toString());
        }
    }

    /** Logs the server's state; repeated states are logged once. */
    public static void ShowStatus(String status) {
        if (status != null && !status.equals(lastStatus)) {
            Log.i(TAG, status);
        }
        lastStatus = status;
    }

    private static Notification BuildNotification(String contentTitle, String contentText) {
        NotificationCompat.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
                notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID, cCommon.getLanguageString("SIODROIDSRVSHORT"), NotificationManager.IMPORTANCE_LOW));
            }
            builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        builder.setOngoing(true)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSmallIcon(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "ic_new_notification_bar_icon", ""));

        // Tapping the notification opens the app
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }

        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        return notification;
    }
}
