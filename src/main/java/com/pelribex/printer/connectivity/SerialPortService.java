/*
 * Manages a serial-port printer link in two stages on the ConnectivityService base. connect()
 * stops any running threads and starts a ConnectThread, which opens either the given device or the
 * first device in the manager's list that opens. When the opened port is valid and open, that
 * thread takes the service lock, reports success and hands the port to runConnectedThread(), which
 * starts a ConnectedThread. The ConnectedThread polls the port and forwards incoming bytes to the
 * handler, writes outgoing data in chunks, and on cancel closes the port and resets the state. The
 * mConnectThread and mConnectedThread slots are replaced here only while the service monitor is
 * held.
 */
package com.pelribex.printer.connectivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelribex.hardware.serial.SerialPort;
import com.pelribex.hardware.serial.SerialPortDevice;
import com.pelribex.hardware.serial.SerialPortIOException;
import com.pelribex.hardware.serial.SerialPortManager;
import com.pelribex.hardware.serial.SerialPortTimeout;
import com.pelribex.printer.BuildConfig;
import com.pelribex.util.StrUtil;

import java.io.IOException;

public final class SerialPortService extends ConnectivityService
{
    private static final String TAG = SerialPortService.class.getName();

    /**
     * 生成器
     */
    SerialPortService(Handler hanlder)
    {
        super(hanlder);
    }

    /**
     * 扩展通信 初始化连接
     */
    synchronized void connect(SerialPortManager manager, SerialPortDevice device)
    {
        //cancel thread
        if (mConnectThread != null)
        {
            // Passing false cancels an earlier attempt without waiting for it; the ConnectThread's
            // cancel ignores the flag and just closes any port it has opened.
            mConnectThread.cancel(false);
            mConnectThread = null;
        }

        //cancel thread
        if (mConnectedThread != null)
        {
            // An existing session is shut down too. Its cancel closes the port and sets state 0,
            // and the setState(1) below then replaces that.
            mConnectedThread.cancel(false);
            mConnectedThread = null;
        }

        //set device name
        this.setDeviceName(device.getDeviceName());

        //create new thread
        mConnectThread = new ConnectThread(manager, device);
        // The thread starts before the state becomes 1. Because connect() holds the service
        // monitor, the thread's success path, which locks the same monitor, cannot reach
        // runConnectedThread until this method returns.
        mConnectThread.start();

        //change state: connecting
        this.setState(1);
    }

    /**
     * start connected thread
     */
    synchronized void runConnectedThread(SerialPortDevice device, SerialPort socket)
    {
        //cancel thread
        if (mConnectThread != null)
        {
            // When ConnectThread.run calls this method, it already holds the service lock and has
            // set mConnectThread to null, so this branch is skipped on that path.
            mConnectThread.cancel(false);
            mConnectThread = null;
        }

        //cancel thread
        if (mConnectedThread != null)
        {
            mConnectedThread.cancel(false);
            mConnectedThread = null;
        }

        //create new thread
        mConnectedThread = new ConnectedThread(device, socket);
        // The new ConnectedThread takes ownership of the open port; its constructor has already
        // set the 1000 ms timeouts before the loop starts.
        mConnectedThread.start();

        //change state: connected
        this.setState(2);
    }

    /**
     * 主动通信的类
     */
    private class ConnectThread extends ConnectivityService.ConnectThread
    {
        SerialPortManager mmManager;
        SerialPortDevice mmDevice;
        SerialPort mmDeviceConn; //通信的工具类

        //constructor
        ConnectThread(SerialPortManager manager, SerialPortDevice device)
        {
            this.mmManager = manager;
            this.mmDevice = device;
            this.mmDeviceConn = null;
        }

        //线程的查找
        @Override
        public void run()
        {
            setName("ConnectThread");
            // With a given device only that device is tried. With null, the manager's device list
            // is walked and the first device that opens wins, which setInterface signals by
            // returning true.
            if (mmDevice != null)
            {
                setInterface(mmDevice);
            }
            else
            {
                for (SerialPortDevice d : SerialPortManager.getDeviceList().values())
                {
                    if (setInterface(d))
                    {
                        break;
                    }
                }
            }

            // mmDevice and mmDeviceConn are both non-null only after setInterface succeeded. The
            // port must also report itself valid and open to count as connected.
            if(mmDevice != null && mmDeviceConn != null){//如果设备没初始化完毕，连接失败
                if(mmDeviceConn.isValid() && mmDeviceConn.isOpen()){
                    //reset connect thread
                    synchronized (SerialPortService.this){
                        // If connect() ran again in the meantime, a newer ConnectThread owns the
                        // slot. This one then closes its port and exits without reporting, so only
                        // the latest attempt can succeed.
                        if (mConnectThread != this)
                        {
                            setInterface(null);
                            return;
                        }

                        // Cleared before runConnectedThread so that method does not cancel this
                        // thread, which would close the port just handed over.
                        mConnectThread = null;

                        //tell service connection succeeded
                        connectionSucceeded();

                        //run connected thread
                        runConnectedThread(mmDevice, mmDeviceConn);
                    }
                }else{
                    //tell service connection failed
                    connectionFailed();
                }
            }else{
                //tell service connection failed
                connectionFailed();
            }
        }

        /**
         * 关闭线程
         */
        @Override
        void cancel(boolean notify)
        {
            // notify is ignored. Closing through setInterface(null) also clears mmDevice and
            // mmDeviceConn, so a run() that has not yet reached its check reports failure.
            setInterface(null);
        }

        /**
         * Synchronized on the thread object so cancel() and run() do not open and close the port
         * at the same time. Any earlier port is closed first, with close errors ignored, and both
         * fields are cleared. Then null returns false; otherwise the device is opened and kept
         * only if openDevice returned non-null. Example: scanning three devices where the first
         * fails to open and the second opens leaves the second stored and stops the loop.
         */
        private synchronized boolean setInterface(SerialPortDevice device)
        {
            if (this.mmDeviceConn != null)
            {
                try
                {
                    this.mmDeviceConn.close();
                }
                catch (IOException ignored)
                {
                }

                this.mmDevice = null;
                this.mmDeviceConn = null;
            }

            if(device == null){
                return false;
            }

            this.mmDeviceConn = SerialPortManager.openDevice(device);
            if(this.mmDeviceConn == null){
                return false;
            }else{
                this.mmDevice = device;
                return true;
            }
        }
    }

    /**
     * Owns the open port after connecting. run() polls it and posts the bytes it receives, write()
     * sends data in pieces of up to 4096 bytes, and cancel() closes the port.
     */
    private class ConnectedThread extends ConnectivityService.ConnectedThread
    {
        // 执行init过程
        private final boolean EXEC_INIT     = false;

        // SerialPort BulkTransfer 大小
        private final int BULK_TRANSFER_SIZE = 4 * 1024;

        // timeout
        private final int M_TIMEOUT = 1000;

        // is shutdown
        private volatile boolean mmShutdown   = false;

        // 串口设备
        SerialPortDevice mmDevice;

        // 通信对象
        volatile SerialPort mmDeviceConn;
        
        String mmSerialNumber = "0";
        
        String getSerialNumber() {
        	return mmSerialNumber;
        }
        
        //constructor
        ConnectedThread(SerialPortDevice device, SerialPort connection)
        {
            this.mmDevice = device;
            this.mmDeviceConn = connection;

            //configure timeout
            SerialPortTimeout timeout = this.mmDeviceConn.getTimeout();
            // Both constant timeout terms are forced to 1000 ms, and the whole struct is written
            // back with setTimeout so reads and writes use them.
            if (timeout.read_timeout_constant != M_TIMEOUT) {
                timeout.read_timeout_constant = M_TIMEOUT;
            }
            if (timeout.write_timeout_constant != M_TIMEOUT) {
                timeout.write_timeout_constant = M_TIMEOUT;
            }
            this.mmDeviceConn.setTimeout(timeout);
        }

        //从设备读数据
        public void run()
        {
            if (BuildConfig.DEBUG) Log.i(TAG, "BEGIN ConnectedThread");

            byte[] buffer = new byte[BULK_TRANSFER_SIZE];

            boolean isOK = true;

            // The loop ends when cancel() sets mmShutdown or clears mmDeviceConn. Both fields are
            // volatile, so a change made by the cancelling thread is seen here.
            while (!mmShutdown && mmDeviceConn != null)
            {
                try
                {
                    // read to buffer
                    SerialPort conn = mmDeviceConn;
                    if (conn == null)
                    {
                        break;
                    }
                    int actual = conn.available();
                    // A negative available() is treated as a dead link. Zero means nothing is
                    // waiting, and the loop polls again straight away.
                    if (actual < 0)
                    {
                        isOK = false;
                        break;
                    } else if (actual > 0)
                    {
                        // Reads up to 4096 bytes. The count that read returns, not the one from
                        // available(), sizes the message.
                        actual = conn.read(buffer, 0, buffer.length);

                        if (actual > 0)
                        {
                            // send to handler
                            Message msg = mHandler.obtainMessage(16, -1, actual,
                                    StrUtil.copyOfRange(buffer, 0, actual));
                            // The message carries what 16, arg1 -1, arg2 the byte count and obj a
                            // copy of just the received bytes, so reusing the buffer on the next
                            // pass does not alter it. The device name goes in the data bundle.
                            Bundle bundle = new Bundle();
                            bundle.putString("PRINTER.DEVICE.NAME", mmDevice.getDeviceName());
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (SerialPortIOException e)
                {
                    // A port I/O exception ends the loop as an error.
                    e.printStackTrace();
                    isOK = false;
                    break;
                }
            }

            // connectionLost() is reported only for an error seen while not shutting down, so an
            // ordinary cancel() does not raise it.
            if (!isOK && !mmShutdown)
            {
                //tell service connection lost
                connectionLost();
                Log.e(TAG, "connection lost");
            }

            if (BuildConfig.DEBUG) Log.i(TAG, "EXIT ConnectedThread");
        }

        /**
         * stop thread...
         */
        @Override
        void cancel(boolean notify)
        {
            if (BuildConfig.DEBUG) Log.d(TAG, "ConnectedThread.cancel()");

            // set shutdown flag
            mmShutdown = true;

            // waiting fro close
            if (notify)
            {
                // With notify true the caller waits for run() to exit before the port is closed.
                // Calling cancel(true) from this same thread would block forever in join.
                try
                {
                    this.join();
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            // close SerialPort interface
            if (this.mmDeviceConn != null)
            {
                try
                {
                    this.mmDeviceConn.close();
                } catch (IOException ignored)
                {
                }

                // Clearing the field also stops the run loop through its null check.
                this.mmDeviceConn = null;
            }

            //tell service connected thread closed
            connectionClosed();

            //set state none
            setState(0);
        }

        /**
         * write with synchronous
         */
        @Override
        void write(byte[] bytes)
        {
            try
            {
                // Sends the array in pieces of at most 4096 bytes and advances by the count the
                // port reports. Example: 10000 bytes go as 4096, 4096 and 1808 when each write
                // completes in full; a partial write of 3000 on the first piece makes the next
                // piece start at offset 3000.
                int round = 0, transfer;

                // loop write
                while (round < bytes.length)
                {
                    transfer = (bytes.length - round) > BULK_TRANSFER_SIZE ? BULK_TRANSFER_SIZE : bytes.length - round;

                    byte[] overlap = StrUtil.copyOfRange(bytes, round, round + transfer);

                    int actual = mmDeviceConn.write(overlap, transfer);

                    // A negative count reports the link lost and stops. round then stays short of
                    // the length, so no completion message is sent.
                    if (actual < 0)
                    {
                        Log.e(TAG, "Exception during write");
                        connectionLost();
                        break;
                    }

                    round += actual;
                }

                // send to handler
                if (round == bytes.length)
                {
                    // Only a buffer sent in full is echoed to the handler, as what 17 with arg2
                    // the byte count and obj the caller's own array.
                    Message msg = mHandler.obtainMessage(17, -1, round, bytes);
                    Bundle bundle = new Bundle();
                    bundle.putString("PRINTER.DEVICE.NAME", mmDevice.getDeviceName());
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }

            } catch (SerialPortIOException e)
            {
                e.printStackTrace();
                // An I/O exception mid-write also skips the completion message.
                connectionLost();
            }
        }
    }
    
}
