/*
 * Opens an RFCOMM Bluetooth socket to one device on a worker thread, and publishes the socket, its
 * streams and a connected flag through static fields that other code reads. The constructor resets
 * that shared state, registers a broadcast receiver and creates the socket. start() then runs
 * run(), which connects and reports the outcome. Each outcome goes through StatusScale, which
 * delivers it to the registered listener on the main thread. cancel() closes the socket and
 * unregisters the receiver.
 */
package com.zenvatix.siodroid.exporters.iPayComponents;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siodroid.commons.persistence.cCore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class ConnectThread extends Thread {
    /**
     * Static, so every instance shares the latest value and each new ConnectThread resets it.
     */
    public static boolean isConnected;
    public static BluetoothSocket mmSocket;

    private static OutputStream mOutputStream;
    public static OutputStream getOutputStream() {
        return mOutputStream;
    }

    private static InputStream mInputStream;
    public static InputStream getInputStream() {
        return mInputStream;
    }

    public static void setOutputStream(OutputStream pOutputStream) {
        mOutputStream = pOutputStream;
    }

    public static void setInputStream(InputStream pInputStream) {
        mInputStream = pInputStream;
    }

    private final BluetoothAdapter mBluetoothAdapter;
    private UUID DEFAULT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");


    public interface socketStatusChange {
        void newSocketStatus(boolean pStatus);
    }


    /**
     * The main thread reads this when a status is delivered, so set it before start() to receive
     * the result.
     */
    protected socketStatusChange mSocketStatusChange = null;

    public void setOnSocketStatusChange(socketStatusChange pListener) {
        mSocketStatusChange = pListener;
    }

    /**
     * run() calls this from the worker thread, and posting to the main looper makes the listener
     * run on the UI thread. The listener is looked up when the post runs, not when it is queued.
     */
    protected void StatusScale(final boolean pStatus) {
        if (pStatus)
            Log.v("StatusScale", "CALLED AND SOCKET IS OPEN");
        else
            Log.v("StatusScale", "CALLED AND SOCKET IS CLOSE");
        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                Log.v("StatusScale", "Sending back status");
                if (mSocketStatusChange != null)
                    mSocketStatusChange.newSocketStatus(pStatus);
            }
        };

        mainHandler.post(myRunnable);
    }

    /**
     * Resetting the statics here means readers see null streams and false until run() finishes. If
     * socket creation throws, mmSocket ends up null and run() reports failure at once.
     */
    public ConnectThread(BluetoothDevice pDevice, Context pContext) {
        // Temporary object that is later assigned to mmSocket.
        BluetoothSocket tmp = null;
        isConnected = false;
        mOutputStream = null;
        mInputStream = null;
        mBTDEVICE = pDevice;

        // Get a BluetoothSocket to connect with the given BluetoothDevice.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Register for broadcasts on ACL connections
        pContext.registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));

        try {
            tmp = mBTDEVICE.createRfcommSocketToServiceRecord(DEFAULT_UUID);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Going through tmp leaves mmSocket null, not holding the previous instance's socket, when
        // createRfcommSocketToServiceRecord throws.
        mmSocket = tmp;
    }

    @Override
    public void run() {
        // Cancel discovery because it otherwise slows down the connection.
        mBluetoothAdapter.cancelDiscovery();

        // Covers a socket that could not be created in the constructor.
        if (mmSocket == null) {
            StatusScale(false);
            return;
        }

        // On failure the socket is closed and false is reported, and the static streams stay null
        // from the constructor.
        try {
            // Connect to the remote device through the socket. This call blocks
            // until it succeeds or throws an exception.
            mmSocket.connect();
        } catch (IOException connectException) {
            // Unable to connect; close the socket and return.
            try {
                mmSocket.close();
            } catch (IOException closeException) {
                //error to close
            }
            StatusScale(false);
            return;
        }

        // Streams are published to the statics before the checks below, so other threads can see
        // them before the true status arrives.
        try {
            setOutputStream(mmSocket.getOutputStream());
            setInputStream(mmSocket.getInputStream());
        } catch (IOException e) {
            setOutputStream(null);
            setOutputStream(null);
            try {
                mmSocket.close();
            } catch (IOException closeException) {
                //error to close
            }
            StatusScale(false);
            return;
        }

        // This check and the next one each close the socket and report false if a stream is null
        // or fetching it throws.
        try {
            if (mmSocket.getOutputStream() == null) {
                try {
                    mmSocket.close();
                } catch (IOException closeException) {

                }
                StatusScale(false);
                return;
            }
        } catch (Exception e) {
            try {
                mmSocket.close();
            } catch (IOException closeException) {

            }
            StatusScale(false);
            return;
        }

        try {
            if (mmSocket.getInputStream() == null) {
                try {
                    mmSocket.close();
                } catch (IOException closeException) {

                }
                StatusScale(false);
                return;
            }
        } catch (Exception e) {
            try {
                mmSocket.close();
            } catch (IOException closeException) {

            }
            StatusScale(false);
            return;
        }

        // The final status follows the socket's own connected state, and only this branch sets
        // isConnected to true.
        if (mmSocket.isConnected()) {
            isConnected = true;
            StatusScale(true);
        }
        else {
            isConnected = false;
            StatusScale(false);
        }
    }

    /**
     * The BroadcastReceiver that listens for ACL connections of devices
     */
    BluetoothDevice mBTDEVICE = null;
    /**
     * Registered with the constructor's context for ACL-connected broadcasts and unregistered in
     * cancel().
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action) && device != null) {
                if (!pBasics.isEquals(mBTDEVICE.getAddress(), device.getAddress())) {
                    return;
                }
            }
        }
    };


    /**
     * isConnected is cleared before closing, so readers see false even if close throws, and
     * closing also unblocks a connect() still waiting in run(). The receiver is unregistered
     * through cCore.context. The IllegalArgumentException raised when it is not registered there
     * is ignored, so a second call does not throw.
     */
    public void cancel() {
        try {
            isConnected = false;
            if (mmSocket != null)
                mmSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            cCore.context.unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            // do nothings
        }
    }

}
