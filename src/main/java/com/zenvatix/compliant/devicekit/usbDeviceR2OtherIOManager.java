package com.zenvatix.compliant.devicekit;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

// ============================================================================ //
//                                    USB PART                                  //
// ============================================================================ //

/**
 * Utility class to exchange data through USB bulk endpoints.
 */
public class usbDeviceR2OtherIOManager {
    private enum State {NOTINITIATED, STOPPED, RUNNING, STOPPING}

    private static final String TAG = usbDeviceR2OtherIOManager.class.getSimpleName();
    private static final boolean DEBUG = true;
    /**
     * Default read timeout to a bigger value. At the worst case, this timeout will slow down all
     * the way down to the standard "read may only return one USB packet, i.e., up to 64 bytes of data".
     */
    private static final int READ_WAIT_MILLIS = 200;
    /**
     * Applies to each bulk transfer attempt, not to the whole write.
     */
    private static final int WRITE_WAIT_MILLIS = 4000;

    private static final int BUFSIZ = 4096;
    /**
     * Only the first 64 bytes are used per read, matching one USB packet.
     */
    private final ByteBuffer mReadBuffer = ByteBuffer.allocate(BUFSIZ);
    // Synchronized by 'mWriteBuffer'
    private ByteArrayOutputStream mWriteBuffer = new ByteArrayOutputStream();
    private State mState = State.NOTINITIATED;
    private UsbInterface mIntF;
    private UsbDeviceConnection mConnection;
    private UsbEndpoint mEndpointToSendData;
    private UsbEndpoint mEndpointToReceiveData;
    private Listener mListener;  // Synchronized by 'this'


    /**
     * Interface for a {@link usbDeviceR2OtherIOManager.Listener}
     */
    public interface Listener {

        /**
         * Called when new incoming data is available.
         */
        void onNewData(byte[] data);

        /**
         * Called when {@link usbDeviceR2OtherIOManager#run()} aborts due to an error.
         */
        void onRunError(Exception e);

        /**
         * Called when THE usbDeviceR2OtherIOManager STOPS.
         */
        void onStopped(UsbInterface intF, UsbDeviceConnection connection);
        /**
         * Called when THE usbDeviceR2OtherIOManager DATA SENT.
         */
        void onDataSent(usbDeviceR2OtherIOManager usbIOManager);
    }

    public usbDeviceR2OtherIOManager(UsbEndpoint sendDataEndpoint, UsbEndpoint receiveDataEndpoint, UsbInterface intF, UsbDeviceConnection connection) {
        this(sendDataEndpoint, receiveDataEndpoint, intF, connection, null);
    }

    public usbDeviceR2OtherIOManager(UsbEndpoint sendDataEndpoint, UsbEndpoint receiveDataEndpoint, UsbInterface intF, UsbDeviceConnection connection, Listener listener) {
        this.mEndpointToSendData = sendDataEndpoint;
        this.mEndpointToReceiveData = receiveDataEndpoint;
        this.mIntF = intF;
        this.mConnection = connection;
        this.mListener = listener;
    }

    public synchronized void setListener(Listener listener) {
        mListener = listener;
    }

    public synchronized Listener getListener() {
        return mListener;
    }

    /**
     * Queued bytes go out on the next step; null is ignored and separate calls are concatenated.
     */
    public void writeAsync(byte[] data) {
        if (data == null) return;

        synchronized (mWriteBuffer) {
            Log.v("writeAsync", "LEN OF DATA BEING WRITE ... " + data.length);
            mWriteBuffer.write(data, 0, data.length);
        }
    }

    /**
     * Stops the usbDeviceR2OtherIOManager after the current step.
     */
    public synchronized void stop() {
        // A running loop only sees this after its current step ends, and its finally block then
        // reports onStopped.
        if (mState == State.RUNNING) {
            mState = State.STOPPING;
            return;
        }
        mState = State.STOPPED;

        Log.i(TAG, "Stopped.");

        if (mListener != null) {
            mListener.onStopped(mIntF, mConnection);
        }

    }

    private synchronized State getState() {
        return mState;
    }

    /**
     * Blocks the calling thread. Entering in STOPPING keeps that state, so the do-while runs
     * exactly one step. Any exit ends in STOPPED with onStopped.
     */
    public void run() {
        synchronized (this) {
            if (getState() == State.RUNNING) {
                throw new IllegalStateException("Already running.");
            }
            if (mState != State.STOPPING)
                mState = State.RUNNING;
        }
        Log.i(TAG, "Running ..");
        try {
            do {
                step();
            } while (getState() == State.RUNNING);
            Log.i(TAG, "Stopping mState=" + getState());
        } catch (Exception e) {
            Log.w(TAG, "Run ending due to exception: " + e.getMessage(), e);
            final Listener listener = getListener();
            if (listener != null) {
                listener.onRunError(e);
            }
        } finally {
            synchronized (this) {


                mState = State.STOPPED;
                Log.i(TAG, "Stopped.");

                if (mListener != null) {
                    mListener.onStopped(mIntF, mConnection);
                }
            }
        }

    }

    /**
     * Runs a single step.
     */
    private void forceStep() throws IOException {
        step();
    }

    /**
     * Writes the pending data, or reads incoming data when there is none, then notifies the listener.
     */
    public void step() throws IOException {
        Log.v("step()", "step()");

        byte[] dataToWriteBytes = null;
        synchronized (mWriteBuffer) {
            // Taking and resetting under the lock moves bytes queued by writeAsync into exactly
            // one step; with nothing queued the array stays null and a read runs instead.
            if (mWriteBuffer.size() > 0) {
                dataToWriteBytes = mWriteBuffer.toByteArray();
                mWriteBuffer.reset();
            }
        }

        if (dataToWriteBytes != null) {
            {
                Log.d(TAG, "Writing data len=" + dataToWriteBytes.length);
                int datalen = dataToWriteBytes.length;
                // Six failed transfers (5 down to 0) end the loop, and unsent bytes are dropped
                // because the queue was already reset.
                int timeoutTries = 5;

                while (datalen > 0 && timeoutTries >= 0) {
                    int len = 0;
                    // The offset form needs API 18; older versions send a copy of the unsent tail.
                    // Example: 100 bytes with 64 sent gives offset 64 and 36 left.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        len = mConnection.bulkTransfer(mEndpointToSendData, dataToWriteBytes, dataToWriteBytes.length - datalen, datalen, WRITE_WAIT_MILLIS);
                    } else {
                        len = mConnection.bulkTransfer(mEndpointToSendData, Arrays.copyOfRange(dataToWriteBytes, dataToWriteBytes.length - datalen, dataToWriteBytes.length), datalen, WRITE_WAIT_MILLIS);
                    }

                    if (len < 0) {
                        timeoutTries--;
                    } else {
                        // A zero-length transfer uses no retry, so the loop keeps trying while
                        // bytes remain.
                        datalen -= len;
                    }
                    Log.d(TAG, "bulktransfer returned value: " + len);
                }

            }
        } else {
            if (mEndpointToReceiveData != null) {
                // The transfer fills the backing array from index 0 without moving the buffer
                // position, so get reads from the start.
                final int len = mConnection.bulkTransfer(mEndpointToReceiveData, mReadBuffer.array(), 64, READ_WAIT_MILLIS);
                if (len > 0) {
                    if (DEBUG)
                        Log.d(TAG, "Read data len=" + len);
                    final Listener listener = getListener();
                    if (listener != null) {
                        final byte[] data = new byte[len];
                        mReadBuffer.get(data, 0, len);
                        listener.onNewData(data);
                    }
                    // Resets the position that get advanced, so the next read is copied from index
                    // 0 again.
                    mReadBuffer.clear();
                }
            } else
                Log.v("step()", "step() -> mEndpointToReceiveData IS NULL");
        }

        // Reads the listener once through getListener, and fires after every step, whether it
        // read, wrote or did nothing.
        final Listener stepListener = getListener();
        if (stepListener != null)
            stepListener.onDataSent(this);
    }
}
