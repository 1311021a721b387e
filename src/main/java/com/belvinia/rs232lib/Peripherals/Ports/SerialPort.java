/*
 * Wraps a serial device node that is opened through native code. The constructor only records the
 * path and line settings, so open() must run before any I/O. open() first makes sure the node is
 * readable and writable, asking su to chmod it if it is not. It then passes the settings to the
 * native openJni, which returns one descriptor shared by a buffered input stream and an output
 * stream. write() sends bytes one at a time and retries EAGAIN failures, read() and the stream
 * getters use the same descriptor, and close() hands teardown to native code.
 */
package com.belvinia.rs232lib.Peripherals.Ports;

import android.system.ErrnoException;
import android.system.OsConstants;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

public class SerialPort implements SerialPortInterface
{
    private static final String TAG = "SerialPort";

    /**
     * Set by open() from the native call; both streams below wrap this one descriptor.
     */
    private FileDescriptor mFileDescriptor;

    private int mBaudRate;
    private int mDataBits;
    private int mParity;
    private int mStopBits;
    private int mFlowControl;
    private int mFlags;

    private File mDevice;
    /**
     * Buffered, so read() may return bytes already pulled from the descriptor earlier; null until
     * open() succeeds, and read() throws while it is null.
     */
    private BufferedInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;

    private static final long TimeOutMs = 60000;

    static
    {
        // Runs once when the class is first initialized; if the native library cannot be loaded,
        // initialization fails and no SerialPort can be built.
        System.loadLibrary("Rs232");
    }

    public SerialPort(String path, int baudrate, int dataBits, int parity, int stopBits, int flowControl, int flags)
            throws SecurityException, IOException
    {
        mDevice        = new File(path);
        mBaudRate    = baudrate;
        mDataBits    = dataBits;
        mParity        = parity;
        mStopBits    = stopBits;
        mFlowControl = flowControl;
        mFlags        = flags;
    }

    public void open() throws IOException
    {
        /* Check access permission */
        if (!mDevice.canRead() || !mDevice.canWrite())
        {
            // Any failure in this block, including the SecurityException thrown just below, lands
            // in the catch and is rethrown as a bare SecurityException, so callers see one
            // exception type for every permission failure.
            try
            {
                /* Missing read/write permission, try to chmod the file */
                Process su = Runtime.getRuntime().exec("/system/bin/su");
                String cmd = "chmod 666 " + mDevice.getAbsolutePath() + "\n"
                        + "exit\n";
                su.getOutputStream().write(cmd.getBytes());
                // Success needs su to exit with 0 and the node to end up both readable and
                // writable.
                if ((su.waitFor() != 0) || !mDevice.canRead()
                        || !mDevice.canWrite())
                {
                    throw new SecurityException();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                throw new SecurityException();
            }
        }

        // The seven ints go to native code as given; SerialPortEsc supplies enum codes here, such
        // as parity 1, 2 or 3.
        mFileDescriptor = openJni(mDevice.getAbsolutePath(), mBaudRate, mDataBits, mParity, mStopBits, mFlowControl, mFlags);

        if (mFileDescriptor == null)
        {
            Log.e(TAG, "native open returns null");
            throw new IOException();
        }

        {

            // Input and output share mFileDescriptor, so neither stream is its sole owner.
            mFileInputStream  = new BufferedInputStream(new FileInputStream(mFileDescriptor));
            mFileOutputStream = new FileOutputStream(mFileDescriptor);
        }

    }

    public void close()
    {
        closeJni();
    }

    public void write(byte[] data) throws IOException
    {
        if(mFileOutputStream != null)
        {

            for(int i = 0; i < data.length; i++)
            {
                // The deadline restarts for every byte, so the 60000 ms limit applies per byte,
                // not per call. On timeout the method throws an IOException, and the remaining
                // bytes stay unsent.
                long endTime = System.currentTimeMillis() + TimeOutMs;

                while (true)
                {
                    // check timeout
                    if (System.currentTimeMillis() > endTime)
                    {
                        Log.d("Send time out for ", Integer.toString(data.length));
                        throw new IOException("Send time out");
                    }

                    try
                    {
                        mFileOutputStream.write(data[i]);
                        break;
                    }
                    catch (IOException e)
                    {
                        boolean retry = false;

                        // Only EAGAIN, carried as the cause, counts as "try again". Any other
                        // IOException ends the call, and bytes before data[i] have already been
                        // sent.
                        if ((e.getCause() instanceof ErrnoException) && (((ErrnoException) e.getCause()).errno == OsConstants.EAGAIN))
                        {
                            retry = true;
                        }

                        if (!retry)
                        {
                            Log.d("Exception on sending ", Integer.toString(data.length));
                            throw e;
                        }
                    }

                    // resource not ready - sleep for some time
                    try
                    {
                        // With 100 ms between attempts, one byte gets at most about 600 tries
                        // before the 60 s deadline. An interrupt ends the write with an
                        // InterruptedIOException and keeps the thread's interrupt status.
                        Thread.sleep(100);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                        throw new InterruptedIOException();
                    }
                }
            }
        }
        else
        {
            throw new IOException();
        }
    }

    public int read(byte[] data) throws IOException
    {
        if(mFileInputStream != null)
        {
            // Returns whatever BufferedInputStream gives: fewer bytes than data.length is normal,
            // and -1 marks end of stream.
            return(mFileInputStream.read(data));
        }
        else
        {
            throw new IOException();
        }
    }

    public OutputStream getOutputStream()
    {
        return mFileOutputStream;
    }

    public InputStream getInputStream()
    {
        return mFileInputStream;
    }

    /**
     * open() treats a null result as failure and throws IOException.
     */
    private native FileDescriptor openJni(String path, int baudrate, int dataBits, int parity, int stopBits, int flowControl, int flags);

    public native void closeJni();
}
