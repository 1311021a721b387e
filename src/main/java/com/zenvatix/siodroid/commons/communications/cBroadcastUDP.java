/*
 * Finds a device on the local network by UDP broadcast, and sends configuration bytes to it.
 * search binds a socket to the port, broadcasts the command from SendAsync, and waits in
 * ReceiveAsync for a 35-byte reply, which reaches the listener as onFound or onNotFound. config
 * only broadcasts and reports onConfigured. Both actions share the single socket field, the
 * isSaving flag and the listener, so a new action reopens the socket used by the previous one.
 */
package com.zenvatix.siodroid.commons.communications;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class cBroadcastUDP {

    /**
     * Receive timeout in milliseconds. Each socket.receive call waits at most 5 s, and the wait
     * starts again after every packet of the wrong length.
     */
    private static final int timeout = 5000;
    private       Context       mContext;
    private       DatagramSocket socket;
    private byte[] broadcastCommand;
    private int broadcastPort;
    private OnFoundListener onFoundListener;
    private ActionEnum mCurrentAction;
    /**
     * True during config. Then send failures are reported through onNotFound and a finished send
     * through onConfigured; during search, the receive task reports the outcome instead.
     */
    private boolean isSaving = false;
    private static final String TAG = "BroadcastUPD";

    private static void logD(String txt)
    {
        Log.d(TAG, txt);
    }

    public void setOnFoundListener(OnFoundListener onFoundListener){
        this.onFoundListener = onFoundListener;
    }

    public cBroadcastUDP(Context context, int serverPort)
    {
        mContext = context;
        broadcastPort  = serverPort;
    }

    public cBroadcastUDP(Context context, int serverPort, OnFoundListener onFoundListener)
    {
        mContext = context;
        broadcastPort  = serverPort;
        this.onFoundListener = onFoundListener;
    }

    /**
     * Disconnects, closes and clears the field, in that order. The null check makes a second call
     * a no-op.
     */
    public void CloseSocket()
    {
        if(socket!=null)
        {
            socket.disconnect();
            socket.close();
            socket = null;
        }
    }

    /**
     * Closes any earlier socket first so the port can be bound again. If binding fails, the error
     * is only logged and socket stays null.
     */
    public void OpenSocket()
    {
        CloseSocket();
        try
        {
            socket = new DatagramSocket(broadcastPort);
            socket.setBroadcast(true);
            socket.setSoTimeout(timeout);
        }
        catch (IOException e)
        {
             logD("setSocket() " + e.toString());
        }
    }

    /**
     * broadcastCommand is stored before the tasks run because ReceiveAsync sizes its buffer from
     * it. With the default AsyncTask executor the two tasks run one after the other, so the
     * request is sent before the reply is awaited.
     */
    public void search(byte[] broadcastCommand){
        isSaving = false;
        mCurrentAction = ActionEnum.Search;
        OpenSocket();
        this.broadcastCommand = broadcastCommand;

        SendAsync sendAsync = new SendAsync();
        ReceiveAsync receiveAsync = new ReceiveAsync();

        sendAsync.execute(broadcastCommand);
        receiveAsync.execute();
    }

    /**
     * Sends the bytes without waiting for any reply.
     */
    public void config(byte[] config)
    {
        isSaving = true;
        mCurrentAction = ActionEnum.Config;
        OpenSocket();
        SendAsync sendAsync = new SendAsync();
        sendAsync.execute(config);
    }

    public class SendAsync extends AsyncTask<byte[], String, Void>
    {
        // Returns 255.255.255.255 when a non-loopback IPv4 interface with broadcast support exists
        private InetAddress getBroadcastAddress()
                throws SocketException, IOException
        {
            System.setProperty("java.net.preferIPv4Stack", "true");
            for (Enumeration<NetworkInterface> niEnum = NetworkInterface.getNetworkInterfaces(); niEnum.hasMoreElements(); ) {
                NetworkInterface ni = niEnum.nextElement();
                if (!ni.isLoopback())
                {
                    for (InterfaceAddress interfaceAddress : ni.getInterfaceAddresses()) {
                        // The address must be in IPv4 text form and the interface must report a
                        // broadcast address. The first such address ends the search.
                        if(org.apache.http.conn.util.InetAddressUtils.isIPv4Address(interfaceAddress.getAddress().getHostAddress().toString()) && interfaceAddress.getBroadcast() != null) {
                            byte[] octets = new byte[4];
                            for (int i = 0; i < 4; i++) {
                                octets[i] = (byte) 255;
                            }
                            return InetAddress.getByAddress(octets);
                        }
                    }
                }
            }
            // Null when no interface qualifies, for example when only loopback is up.
            // doInBackground then logs the error.
            return null;
        }

        @Override
        protected Void doInBackground(byte[]... command) {
            try{
                // Only a single command array is sent; any other argument count does nothing.
                if(command!=null && command.length==1)
                {
                    byte[] receivedpacket = command[0];
                    InetAddress broadcast = getBroadcastAddress();
                    if(broadcast != null)
                    {
                        // The packet goes to the same port the local socket is bound to.
                        DatagramPacket SocketData = new DatagramPacket(receivedpacket, receivedpacket.length, broadcast, broadcastPort);
                        // If OpenSocket failed, socket is null and this throws. The catch below,
                        // or the receive task during a search, turns that into onNotFound.
                        socket.send(SocketData);
                        logD("Search Fiscal Box sent");
                    }else{
                        logD("Error Searching Fiscal Box");
                        publishProgress("Error Searching Fiscal Box");
                        if (isSaving && onFoundListener != null) {
                            onFoundListener.onNotFound();
                        }
                    }
                }
            }catch (Exception ex){
                Log.e(TAG, "SendAsync() " + ex.toString());
                publishProgress("Error Searching Fiscal Box");
                if (isSaving && onFoundListener != null) {
                    onFoundListener.onNotFound();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            Log.e(TAG, values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (isSaving && onFoundListener != null) {
                onFoundListener.onConfigured();
            }
        }
    }

    public class ReceiveAsync extends AsyncTask<Void,String,byte[]>
    {
        private String getLocalIpAddress() {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            String ip = inetAddress.getHostAddress();
                            if (org.apache.http.conn.util.InetAddressUtils.isIPv4Address(ip))
                                return ip;
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e("IP Address", ex.toString());
            }
            return null;
        }

        @Override
        protected byte[] doInBackground(Void... voids)
        {
            byte[] data = null;
            try{
                // The buffer length equals the command length, and longer datagrams are cut to it.
                // A command shorter than 35 bytes can never match: with 20 bytes, every read
                // reports at most 20, the loop runs until the 5000 ms timeout, and the result is
                // null.
                byte[] byteBuffer = new byte[broadcastCommand.length];
                DatagramPacket socketData = new DatagramPacket(byteBuffer, byteBuffer.length);
                getLocalIpAddress();
                // Wait for a 35-byte answer
                do{
                    // Datagrams of any other length are dropped and the wait continues. A
                    // SocketTimeoutException leaves the loop through the catch.
                    socket.receive(socketData);
                    socketData.getAddress();
                }while (socketData.getLength() != 35);
                publishProgress(socketData.getAddress().getHostAddress().toString());
                data = new byte[35];
                // Copies the first 35 bytes into a new array, separate from the packet's buffer.
                System.arraycopy(socketData.getData(), 0, data, 0, 35);
                logD(socketData.getAddress()+"");
                return data;
            }catch (Exception e){
                Log.e(TAG, "ReceiveAsync() " + e.toString());
                publishProgress(" Not Found");
                // data is still null here, so onPostExecute reports onNotFound.
                return data;
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            Log.e(TAG, values[0]);
        }

        @Override
        protected void onPostExecute(byte[] s) {
            super.onPostExecute(s);

            // Runs on the main thread. A 35-byte reply goes to onFound; a timeout, a missing
            // socket or any other failure goes to onNotFound.
            if (s != null) {
                if (onFoundListener != null) {
                    onFoundListener.onFound(s);
                }
            } else{
                if (onFoundListener != null) {
                    onFoundListener.onNotFound();
                }
            }
        }
    }

    public enum ActionEnum{
        Search,
        Config
    }

    /**
     * Callbacks for both actions; onFound carries the 35-byte reply.
     */
    public interface OnFoundListener{
        void onFound(byte[] resultByteArray);
        void onNotFound();
        void onConfigured();
    }

    /**
     * Takes effect at the next OpenSocket and send.
     */
    public void setBroadcastPort(int broadcastPort) {
        this.broadcastPort = broadcastPort;
    }

    /**
     * search overwrites this field, so a value set here is replaced on the next search.
     */
    public void setBroadcastCommand(byte[] broadcastCommand) {
        this.broadcastCommand = broadcastCommand;
    }
}
