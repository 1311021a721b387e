/*
 * Reports network reachability in two ways. isOnline asks the Android ConnectivityManager about
 * the active network. isNetworkAvailable makes a real HTTP request on a background thread and
 * reports the outcome through a Handler within a time limit. One eagerly created instance is
 * shared, and getInstance only replaces the static context it holds.
 */
package com.zenvatix.siobase.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class pConnectionStatus {
    private static pConnectionStatus instance = new pConnectionStatus ();
    static Context context;
    ConnectivityManager connectivityManager;
    NetworkInfo wifiInfo, mobileInfo;
    boolean connected = false;


    public static pConnectionStatus getInstance(Context ctx) {
        // Each call overwrites the context shared by all callers; isOnline uses its own argument
        // instead of this field.
        context = ctx;
        return instance;
    }

    // custom method to know whether internet connection is available or not
    public boolean isOnline(Context context) {
        try {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            connected = networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();

            return connected;


        } catch (Exception e) {
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            Log.d("connectivity", e.toString());
        }
        // Reached only after an exception, returning the value stored by the last successful
        // check, or false if none ran.
        return connected;
    }

    public void isNetworkAvailable(final Handler handler, final int timeout) {
        // sends message '0' (not connected) or '1' (connected) on 'handler'
        // the answer is sent within the 'timeout' (in milliseconds)

        new Thread() {
            // Written by the probe thread and polled by the waiting thread, hence volatile.
            private volatile boolean responded = false;

            @Override
            public void run() {
                // set 'responded' to TRUE if is able to connect with google mobile
                new Thread() {
                    @Override
                    public void run() {
                        HttpGet requestForTest = new HttpGet("http://m.google.com");
                        DefaultHttpClient client = new DefaultHttpClient();
                        try {
                            client.execute(requestForTest); // can last...
                            // Any completed response counts, whatever its status code, since only
                            // an exception leaves this false.
                            responded = true;
                        } catch (Exception e) {
                        } finally {
                            client.getConnectionManager().shutdown();
                        }
                    }
                }.start();

                try {
                    int waited = 0;
                    // Polls every 100 ms and counts time only while there is no answer, so with a
                    // timeout of 250 the wait ends after about 300 ms; the probe thread keeps
                    // running after that.
                    while (!responded && (waited < timeout)) {
                        sleep(100);
                        if (!responded) {
                            waited += 100;
                        }
                    }
                } catch (InterruptedException e) {
                } // do nothing
                finally {
                    // Runs even if the sleep is interrupted, so the handler always receives
                    // exactly one message.
                    if (!responded) {
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        }.start();
    }
}
