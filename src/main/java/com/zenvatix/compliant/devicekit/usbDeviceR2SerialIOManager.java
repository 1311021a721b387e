package com.zenvatix.compliant.devicekit;

import android.util.Log;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Utility class to read data from the serial port.
 */
public class usbDeviceR2SerialIOManager {
    private enum State {NOTINITIATED, STOPPED, RUNNING, STOPPING}

    private static final String TAG = usbDeviceR2SerialIOManager.class.getSimpleName();
    private static final boolean DEBUG = true;
    /**
     * Default read timeout to a bigger value. At the worst case, this timeout will slow down all
     * the way down to the standard "read may only return one USB packet, i.e., up to 64 bytes of data".
     */
    private static final int READ_WAIT_MILLIS = 200;
    /**
     * Applies to each driver write call; a partial write starts a new call with the full timeout.
     */
    private static final int WRITE_WAIT_MILLIS = 40000;

    private static final int BUFSIZ = 4096;
    private final ByteBuffer mReadBuffer = ByteBuffer.allocate(BUFSIZ);
    // Synchronized by 'mWriteBuffer'
    private ByteArrayOutputStream mWriteBuffer = new ByteArrayOutputStream();
    private State mState = State.NOTINITIATED;
    private Listener mListener;  // Synchronized by 'this'

    private final UsbSerialPort mDriver;

    /**
     * Interface for a {@link usbDeviceR2SerialIOManager.Listener}
     */
    public interface Listener {
        /**
         * Called when new incoming data is available.
         */
        public void onNewData(byte[] data);

        /**
         * Called when {@link usbDeviceR2SerialIOManager#run()} aborts due to an error.
         */
        void onRunError(Exception e);

        /**
         * Called when THE usbDeviceR2SerialIOManager STOPS.
         */
        void onStopped(UsbSerialPort customizeDriver);
        /**
         * Called when THE usbDeviceR2SerialIOManager DATA SENT.
         */
        void onDataSent(usbDeviceR2SerialIOManager usbIOManager);
    }

    public usbDeviceR2SerialIOManager(UsbSerialPort driver) {
        this(driver, null);
    }

    public usbDeviceR2SerialIOManager(UsbSerialPort driver, Listener listener) {
        this.mDriver = driver;
        this.mListener = listener;
    }

    public synchronized void setListener(Listener listener) {
        mListener = listener;
    }

    public synchronized Listener getListener() {
        return mListener;
    }

    public void writeAsync(byte[] data) {
        if (data == null) return;

        synchronized (mWriteBuffer) {
            Log.v("writeAsync", "LEN OF DATA BEING WRITE ... " + data.length);
            mWriteBuffer.write(data, 0, data.length);
        }
    }

    /**
     * Asks a running loop to stop, which reports the stop when it ends; otherwise reports a stop to the listener.
     */
    public synchronized void stop() {
        if (mState == State.RUNNING) {
            Log.i(TAG, "Stop requested");
            mState = State.STOPPING;
            return;
        }
        Log.i(TAG, "Stopped.");

        if (mListener != null) {
            mListener.onStopped(mDriver);
        }

    }

    private synchronized State getState() {
        return mState;
    }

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
                    mListener.onStopped(mDriver);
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
        byte[] dataToWriteBytes = null;
        synchronized (mWriteBuffer) {
            dataToWriteBytes = mWriteBuffer.toByteArray();
            mWriteBuffer.reset();
        }

        if (dataToWriteBytes.length > 0) {
            {
                Log.d(TAG, "Writing data len=" + dataToWriteBytes.length);
                int datalen = dataToWriteBytes.length;
                int timeoutTries = 5;

                // Same limit as the USB manager: six failed writes end the loop and the unsent
                // remainder is lost.
                while (datalen > 0 && timeoutTries >= 0) {
                    int len = mDriver.write(dataToWriteBytes, WRITE_WAIT_MILLIS);

                    if(len < 0) {
                        timeoutTries--;
                    } else {
                        datalen -= len;
                    }
                    // Trims the array to the unsent tail because write always starts at index 0.
                    // Example: 100 bytes with 40 written leaves a 60-byte copy.
                    if(datalen>0){
                        dataToWriteBytes = Arrays.copyOfRange(dataToWriteBytes, dataToWriteBytes.length-datalen, dataToWriteBytes.length);
                    }

                    Log.d(TAG, "mDriver.write returned value: " + len);
                }

            }
        } else {
            // The driver fills the backing array from index 0 and leaves the position at 0, so get
            // copies the first len bytes.
            final int len = mDriver.read(mReadBuffer.array(), READ_WAIT_MILLIS);
            if (len > 0) {
                if (DEBUG)
                    Log.d(TAG, "Read data len=" + len);
                final Listener listener = getListener();
                if (listener != null) {
                    final byte[] data = new byte[len];
                    mReadBuffer.get(data, 0, len);
                    listener.onNewData(data);
                }
                // Resets the position advanced by get; skipped when nothing was read, since the
                // position is still 0.
                mReadBuffer.clear();
            }
        }

        // Reads the listener once through getListener, and fires after every step.
        final Listener stepListener = getListener();
        if (stepListener != null)
            stepListener.onDataSent(this);
    }
}
