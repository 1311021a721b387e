/*
 * Runs the server as an Android service. On each start command it checks the server license, then
 * a background thread polls for a local IP every 5 seconds; once one exists, a main-thread handler
 * starts ServerThread (the TCP listener) and a BroadcastSenderT thread that sends a UDP
 * announcement every 5 seconds. State is shared through static fields of Common (context,
 * SERVERIP, serverSocket) and through announcerThread, which onDestroy interrupts. onCreate sets
 * Common.context before anything else, and on Android O and later it puts the service in the
 * foreground with Common's notification.
 */
package com.zenvatix.siodroid.server;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class Core extends Service {

    private static final String TAG = "SIODROID/srv";

    BroadcastSender Sender;

    /**
     * Holds the running UDP announcer. onStartCommand replaces it only when it is null or no
     * longer alive, so a repeated start command does not start a second announcer on port 55128
     * while one runs; onDestroy interrupts it.
     */
    private Thread announcerThread;

    /**
     * Limits the no-IP toast to the first 5-second wait of each WaitStocketUntilIP call. It is
     * reset to true when that call starts and cleared by the runnable posted to the main looper.
     */
    private	boolean isFirstMessage = true;

    /**
     * Set by ServerAlarmReceiver and ServerAlarmReceiverApi23 when they start this service, and
     * read by ServerThread to stop the service when a license check fails.
     */
    public static Intent SERVICEINTENT;

    private static boolean isServiceRunning = false;
    public static final int NOTIFY_ID = 9999; // Notification ID

    /**
     * Registers this service as Common.context first, then sets up the notification and Common's
     * service state. cMain.isMyServiceRunning() decides whether Common.SetupService() runs and
     * which pair of message keys the notification and toast show.
     */
    @Override
    public void onCreate() {
        Common.context=this;
        // From Android O, a service started with startForegroundService must call startForeground
        // promptly, so this branch enters the foreground before anything else, using the builder
        // from Common.SetupNotificationsBuilder(). Older versions call Common.SetupNotifications()
        // instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForeground(NOTIFY_ID,Common.SetupNotificationsBuilder());
            if ((cMain.isMyServiceRunning())){
                Common.UpdateNotification(cCommon.getLanguageString("SIODROIDSRV_SERVICIOLOCALIZADO"), cCommon.getLanguageString("SIODROIDSRV_LOCALIZADOCORRECTAMENTE"));
                gsSioToast.ShowServerLongToast(cCommon.getLanguageString("SIODROIDSRV_SERVICIOLOCALIZADO"));
            }else {
                Common.SetupService();
                Common.UpdateNotification(cCommon.getLanguageString("SIODROIDSRV_SERVICIOCREADO"), cCommon.getLanguageString("SIODROIDSRV_CREADOCORRECTAMENTE"));
                gsSioToast.ShowServerLongToast(cCommon.getLanguageString("SIODROIDSRV_SERVICIOCREADO"));
            }
        }else{
            if(!cMain.isMyServiceRunning()){
                Common.SetupService();
                Common.SetupNotifications();
                Common.UpdateNotification(cCommon.getLanguageString("SIODROIDSRV_SERVICIOCREADO"), cCommon.getLanguageString("SIODROIDSRV_CREADOCORRECTAMENTE"));
                gsSioToast.ShowServerLongToast(cCommon.getLanguageString("SIODROIDSRV_SERVICIOCREADO"));
            }else {
                Common.SetupNotifications();
                Common.UpdateNotification(cCommon.getLanguageString("SIODROIDSRV_SERVICIOLOCALIZADO"), cCommon.getLanguageString("SIODROIDSRV_LOCALIZADOCORRECTAMENTE"));
                gsSioToast.ShowServerLongToast(cCommon.getLanguageString("SIODROIDSRV_SERVICIOLOCALIZADO"));
            }

        }


        Log.d(TAG, "onCreate");
    }

    /**
     * Closing the shared server socket makes the blocked accept() in ServerThread throw, which
     * ends that thread through its outer catch. Interrupting the announcer wakes it from its
     * sleep, so its finally block closes the UDP socket.
     */
    @Override
    public void onDestroy() {
        try {
            if (Common.serverSocket != null) {
                Common.serverSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (announcerThread != null) {
            announcerThread.interrupt();
        }
        Common.UpdateNotification(cCommon.getLanguageString("SIODROIDSRVSHORT")+ " - " + cCommon.getLanguageString("SERVICIOPARADO"), cCommon.getLanguageString("SERVICIOPARADOCORRECTAMENTE"));
        gsSioToast.ShowServerLongToast(cCommon.getLanguageString("SIODROIDSRVSHORT")+ " - " + cCommon.getLanguageString("SERVICIOPARADO"));
        Log.d(TAG, "onDestroy");
    }

    /**
     * Returning null means clients cannot bind to this service; it is only started.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * When the app's task is removed, closes the server socket and schedules a one-shot restart of
     * this same service class one second later through AlarmManager.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {

        try{
            if (Common.serverSocket!=null){
                Common.serverSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception ex){
            ex.printStackTrace();
        }

        Toast.makeText(getApplicationContext(),"onTaskRemoved called",Toast.LENGTH_LONG).show();
        Log.d("SERVICE","onTaskRemoved called");
        System.out.println("onTaskRemoved called");
        Intent restartService = new Intent(getApplicationContext(),this.getClass());
        restartService.setPackage(getPackageName());
        PendingIntent restartServicePI = PendingIntent.getService(getApplicationContext(),1,restartService, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts time since boot but does not wake the device, so the restart
        // fires at the first wake after the 1000 ms delay.
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()+1000,restartServicePI);

        super.onTaskRemoved(rootIntent);
    }

    /**
     * Updates the notification and toast, then re-checks the license. On failure it stops with
     * START_NOT_STICKY so the system does not recreate the service; otherwise it hands the IP wait
     * to a background thread and returns at once.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Update the status bar notification to show that the service is running.
        Common.UpdateNotification(cCommon.getLanguageString("SIODROIDSRVSHORT")+ " - " + cCommon.getLanguageString("SERVICIOFUNCIONANDO"), cCommon.getLanguageString("SERVICIOFUNCIONANDOCORRECTAMENTE"));
        gsSioToast.ShowServerLongToast(cCommon.getLanguageString("SIODROIDSRVSHORT")+ " - " + cCommon.getLanguageString("SERVICIOFUNCIONANDO"));

        Log.d(TAG, "onStart");

        if(!cCommon.CheckExpireLicenseServer(true)){
            stopSelf();
            return Service.START_NOT_STICKY;
        }

        // Created on the thread running onStartCommand, which is the main thread, so startTask,
        // and with it StartSocket, runs there.
        final Handler handler = new Handler();
        final Runnable startTask = new Runnable() {
            @Override public void run() {
                StartSocket();
                if (announcerThread == null || !announcerThread.isAlive()) {
                    announcerThread = new Thread(new BroadcastSenderT());
                    announcerThread.start();
                }
            }
        };

        // The wait loop sleeps, so it runs on its own thread. startTask is posted, 100 ms later,
        // only when WaitStocketUntilIP returns true, meaning an address was found without an
        // interrupt.
        new Thread()
        {
            @Override public void run() {
                try {
                    if(WaitStocketUntilIP()){
                        handler.postDelayed(startTask, 100);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.start();


        // If the system kills the Service, we'll re-start it
        return Service.START_STICKY;
    }

    /**
     * Polls Common.getLocalIpAddress() every 5 seconds until it returns non-null, storing each
     * result in Common.SERVERIP. Returns true once an address is found and false if the sleep is
     * interrupted.
     */
    private boolean WaitStocketUntilIP(){
        boolean result = true;

        isFirstMessage = true;
        Common.SERVERIP = Common.getLocalIpAddress();
        while (Common.SERVERIP == null ){


            //No internet user has to know
            final Handler handler = new Handler(Looper.getMainLooper());
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Common.UpdateNotification(cCommon.getLanguageString("SIODROIDSRVSHORT") + " - " + cCommon.getLanguageString("SERVICIOFUNCIONANDO"), cCommon.getLanguageString("ESPERANDO5SEGIP"));
                    if(isFirstMessage){
                        gsSioToast.ShowServerLongToast(cCommon.getLanguageString("SIODROIDSRVSHORT")+ " - " + cCommon.getLanguageString("ESPERANDO5SEGIP"));
                    }
                    isFirstMessage = false;
                }};
            handler.post(runnable);

            //Sleep for 5 secs because we have no IP.
            try {
                Thread.sleep(5000);
                Common.SERVERIP = Common.getLocalIpAddress();
            } catch (InterruptedException e) {
                // An interrupt ends the wait with false, so onStartCommand posts nothing, and
                // neither the server nor the announcer starts.
                e.printStackTrace();
                result = false;
                break;
            }
        }

        return result;

    }

    /**
     * Reads the local IP again and repeats the 5-second poll, with notification and toast, while
     * it is null. It then starts ServerThread on a new thread and returns without waiting for it.
     */
    private void StartSocket(){
        Common.SERVERIP = Common.getLocalIpAddress();
        while (Common.SERVERIP == null ){
            Common.UpdateNotification(cCommon.getLanguageString("SIODROIDSRVSHORT")+ " - " + cCommon.getLanguageString("SERVICIOFUNCIONANDO"), cCommon.getLanguageString("ESPERANDO5SEGIP"));
            gsSioToast.ShowServerLongToast(cCommon.getLanguageString("SIODROIDSRVSHORT")+ " - " + cCommon.getLanguageString("ESPERANDO5SEGIP"));

            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Common.SERVERIP = Common.getLocalIpAddress();
        }

        Thread serverThread = new Thread(new ServerThread());
        serverThread.start();
    }





    // The Services Broadcast Sender class
    private class BroadcastSender extends AsyncTask<Void, String, Void> {

        // ##### class global VARIABLES #####
        private boolean server_running = true;

        private DatagramSocket udpSocket;
        private InetAddress BroadcastIP;
        /**
         * Serves both as the local port the socket binds to and as the destination port, so
         * announcements are sent from and to 55128.
         */
        private int BroadcastPort = 55128;

        /**
         * Read only by updateUI; together with TimeSleep, one on/off cycle lasts 1000 + 4000 =
         * 5000 ms.
         */
        private long TimeRefresh = 1000; 	        //time refresh to show and hide entering data
        private long TimeSleep = 4000; 			//time to sleep between UI updates
        private String BroadcastMessage = "SIODROID/Server";


        public boolean isRunning(){
            return server_running;
        }
        /**
         * Clears the flag that doInBackground's loop checks at the top of each pass, so the loop
         * exits after its current send and sleep.
         */
        public void stopSender(){
            server_running = false;
        }

        // --------------------------
        // onPreExecute
        // - runs on UI thread
        // --------------------------
        @Override
        protected void onPreExecute() {
            // Resolving the address and binding the socket here makes both exist before
            // doInBackground's first send.
            InitUI();
            loadSender();
        }


        // -----------------------
        // Load all resources and object associations
        // -----------------------
        private void loadSender() {
            // If binding fails, stopSender() clears the flag, so doInBackground's loop body never
            // runs. BroadcastIP can be null when no address yields a broadcast.
            try {
                //get the broadcast address of the network
                BroadcastIP = getBroadcast();
                // create the UDP socket for sending the message
                udpSocket = new DatagramSocket(BroadcastPort);
                udpSocket.setBroadcast(true);
            } catch (IOException e) {
                Log.e(TAG, "Couldn't create socket", e);
                stopSender();
            }
        }

        // -----------------------------
        // doInBackground
        // - runs on a separate thread from the UI thread
        //
        // @return Void
        // -----------------------------
        @Override
        protected Void doInBackground(Void... params) {

            // Any exception, including an interrupt of the sleep or a failed send, is logged and
            // the loop goes on. Only a cleared flag, set by stopSender() or the cancellation
            // branch, ends it.
            while(isRunning()){
                try {

                    //broadcast a UDP packet
                    DatagramPacket packet = new DatagramPacket(BroadcastMessage.getBytes(),
                            BroadcastMessage.length(), BroadcastIP, BroadcastPort);
                    // The packet length is the string's character count, which equals its byte
                    // count here because the message is ASCII: 15 bytes.
                    udpSocket.send(packet);

                    //sleep before the next iteration
                    Thread.sleep(5000);

                    //if the user cancels the broadcasting, exit the loop and close the connection
                    if (isCancelled()) {
                        // Closing the socket and clearing the flag ends the loop at its next
                        // check.
                        cancelProcess();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception during write", e);

                }
            }
            return null;
        }
        // ----------------------
        // Handle UI updates
        // ----------------------
        private void updateUI(String flag) {
            // Publishes an "on" value, sleeps 1000 ms, publishes "off", then sleeps 4000 ms,
            // blocking the calling thread for the whole 5-second cycle.
            try {

                publishProgress("on", flag);
                Thread.sleep(TimeRefresh);
                publishProgress("off", flag);
                Thread.sleep(TimeSleep);
            } catch (InterruptedException e) {
                Log.e(TAG,"Exception during sleep", e);
            }
        }


        @Override
        protected void onProgressUpdate(String... values) {

                if(values[0].equals("on")){

                }else{

                }

        }

        // --------------------------
        // onPostExecute
        // - runs on UI thread
        //
        // @param result
        // --------------------------
        @Override
        protected void onPostExecute(Void result) {
            // Runs after doInBackground returns and closes the socket if it is still open.
            cancelProcess();
        }

        // _____ CUSTOM _____
        // cancelProcess
        // --------------------------
        private void cancelProcess() {
            //close connection
            if(!udpSocket.isClosed()){
                udpSocket.close();
            }
            stopSender();
        }

        // _____ CUSTOM _____
        // InitUI
        // --------------------------
        private void InitUI() {

        }

        private InetAddress getBroadcastAddress() throws IOException {
            WifiManager wifi = (WifiManager) Common.context.getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcp = wifi.getDhcpInfo();
            if (dhcp == null) {
                Log.d(TAG, "Could not get dhcp info");
                return null;
            }

            int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
            // quads[0] takes bits 0 to 7, so the first octet must sit in the low byte of the int.
            byte[] quads = new byte[4];
            for (int k = 0; k < 4; k++)
                quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
            return InetAddress.getByAddress(quads);
        }

        /**
         * Walks every non-loopback interface and assigns each address's broadcast in turn, so the
         * result comes from the last address enumerated. That value is null for an IPv6 address or
         * one with no broadcast; the system decides the enumeration order.
         */
        private InetAddress getBroadcast()
        {
            // System properties are process-wide, so this IPv4 preference affects the whole app,
            // not only this lookup.
            System.setProperty("java.net.preferIPv4Stack", "true");
            InetAddress ret = null;
            Enumeration<NetworkInterface> niEnum;
            NetworkInterface ni;
            try
            {
                niEnum = NetworkInterface.getNetworkInterfaces();
                while(niEnum.hasMoreElements())
                {
                    ni = niEnum.nextElement();
                    if(!ni.isLoopback())
                    {
                        for (InterfaceAddress interfaceAddress : ni.getInterfaceAddresses())
                            ret = interfaceAddress.getBroadcast();
                    }
                }
            }
            catch (SocketException e)
            {
                // On failure, whatever was assigned so far, possibly null, is returned.
                e.printStackTrace();
            }

            return ret;
        }
    }

    /**
     * Thread-based announcer started by onStartCommand. It resolves the broadcast address, binds a
     * broadcast-enabled UDP socket to port 55128, and sends the message to that address and port
     * every 5 seconds.
     */
    public class BroadcastSenderT implements Runnable {

        // ##### class global VARIABLES #####
        private boolean server_running = true;

        private DatagramSocket udpSocket;
        private InetAddress BroadcastIP;
        private int BroadcastPort = 55128;

        private long TimeRefresh = 1000; 	        //time refresh to show and hide entering data
        private long TimeSleep = 4000; 			//time to sleep between UI updates
        private String BroadcastMessage = "SIODROID/Server";

        @Override
        public void run() {

            try{
                //get the broadcast address of the network
                BroadcastIP = getBroadcast();
                // create the UDP socket for sending the message
                udpSocket = new DatagramSocket(BroadcastPort);
                udpSocket.setBroadcast(true);

                // There is no exit condition; an interrupt or a failed bind ends the thread and
                // closes the socket, while send errors are logged and the loop continues.
                while(true){
                    //broadcast a UDP packet
                    DatagramPacket packet = new DatagramPacket(BroadcastMessage.getBytes(),
                            BroadcastMessage.length(), BroadcastIP, BroadcastPort);
                    try {
                        udpSocket.send(packet);
                    } catch (IOException e) {
                        Log.e(TAG, "Exception during write", e);
                    }

                    //sleep before the next iteration
                    Thread.sleep(5000);
                }
            }catch (Exception ex){
                Log.e(TAG, "Broadcast announcer stopped", ex);
            }finally {
                if (udpSocket != null) {
                    udpSocket.close();
                }
            }
        }

        /**
         * Same derivation as the AsyncTask version: network bits kept, host bits set, low byte
         * becoming the first octet; null without DHCP info.
         */
        private InetAddress getBroadcastAddress() throws IOException {
            WifiManager wifi = (WifiManager) Common.context.getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcp = wifi.getDhcpInfo();
            if (dhcp == null) {
                Log.d(TAG, "Could not get dhcp info");
                return null;
            }

            int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
            byte[] quads = new byte[4];
            for (int k = 0; k < 4; k++)
                quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
            return InetAddress.getByAddress(quads);
        }

        /**
         * Keeps the first non-null broadcast it meets instead of the last. An IPv4 address
         * therefore wins over IPv6 addresses listed after it; returns null if no non-loopback
         * address has a broadcast or enumeration fails.
         */
        private InetAddress getBroadcast()
        {
            System.setProperty("java.net.preferIPv4Stack", "true");
            InetAddress ret = null;
            Enumeration<NetworkInterface> niEnum;
            NetworkInterface ni;
            try
            {
                niEnum = NetworkInterface.getNetworkInterfaces();
                while(niEnum.hasMoreElements())
                {
                    ni = niEnum.nextElement();
                    if(!ni.isLoopback())
                    {
                        for (InterfaceAddress interfaceAddress : ni.getInterfaceAddresses())
                            if (ret == null) ret = interfaceAddress.getBroadcast();
                    }
                }
            }
            catch (SocketException e)
            {
                e.printStackTrace();
            }

            return ret;
        }
    }
}
