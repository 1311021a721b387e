/*
 * Holds one TCP client socket to a fixed address and port, with connecting, state checks and raw
 * byte reads and writes. connect must run first and off the main thread, which the nested Connect
 * task does. The other calls check socket.isConnected and otherwise return null or do nothing. I/O
 * errors are printed or logged, not thrown.
 */
package com.zenvatix.siodroid.commons.communications;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class cClientTCP {

    private String           serverAddress;
    private int                   serverPort;
    private Context               mContext;
    private Socket                socket;
    private static final String   TAG = "ClientTCP";

    public cClientTCP(Context context, String serverAddress, int serverPort){
        mContext            = context;
        this.serverAddress  = serverAddress;
        this.serverPort     = serverPort;
    }

    /**
     * True only when there is an active network that is connected; it says nothing about reaching
     * serverAddress.
     */
    public boolean isNetworkAvailable(){
        ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo!=null && networkInfo.isConnected();
    }

    /**
     * Each call creates a new Socket and replaces the old reference. The attempt gives up after
     * 3000 ms, and a failure leaves an unconnected socket behind.
     */
    public void connect(){
        try {
            socket = new Socket();
            InetSocketAddress socketAddress = new InetSocketAddress(serverAddress,serverPort);
            socket.connect(socketAddress,3000);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Socket getSocket(){
        if (socket.isConnected()){
            return socket;
        }else {
            return null;
        }
    }

    public void close(){
        if (socket.isConnected()) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Socket.isConnected stays true after a successful connect even once closed, so this reports
     * whether a connection was ever made.
     */
    public boolean isConnected(){
        if(socket!=null)
           return socket.isConnected();
        else
            return false;
    }

    public InputStream getInputStream(){
        InputStream inputStream = null;
        if (socket.isConnected()){
            try {
                inputStream = socket.getInputStream();
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
        }

        return inputStream;
    }

    public OutputStream getOutputStream(){
        OutputStream outputStream = null;
        if (socket.isConnected()){
            try {
                outputStream = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
        }

        return outputStream;
    }

    /**
     * Reads only what is already buffered, without blocking. With 12 bytes available it returns a
     * 12-byte array; with none it returns null.
     */
    public byte[] read(){
        byte[] data= null;
        if (socket.isConnected()){
            try {
                InputStream inputStream = socket.getInputStream();
                int length              = inputStream.available();
                if (length > 0){
                    data   = new byte[length];
                    inputStream.read(data, 0, data.length);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    /**
     * Writes the whole array; does nothing when not connected.
     */
    public void write(byte[] data){
        if (socket.isConnected()){
            OutputStream outputStream;
            try {
               outputStream = socket.getOutputStream();
               outputStream.write(data, 0, data.length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static class Connect extends AsyncTask<Void,Void,cClientTCP> {
        private cClientTCP client;
        private static final String TAG = "Connect";

        private void logD(String l){
            Log.d(TAG,l);
        }
        public Connect(Context context, String address, int port){
            this.client = new cClientTCP(context,address,port);
        }
        /**
         * Returns the client whether or not the connect succeeded, so callers check isConnected on
         * the result.
         */
        @Override
        protected cClientTCP doInBackground(Void... params) {
            client.connect();
            if(client.isConnected()){
                logD("Connected");
            }else{
                logD("No Connected");
            }

            return client;
        }
    }
}
