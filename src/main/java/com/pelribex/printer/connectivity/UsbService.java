/*
 * Manages a USB printer link in two stages on the ConnectivityService base. connect() stops any
 * running threads, sets state 1 and starts a ConnectThread. That thread uses the given device, or
 * scans attached devices for an interface with printer class, subclass 1 and protocol 2, opens it,
 * optionally checks its serial and claims the interface. On success it takes the service lock and
 * hands connection and interface to runConnectedThread(). The ConnectedThread there finds the bulk
 * endpoints, turns incoming data into handler messages and writes outgoing data in 16384-byte
 * chunks.
 */
package com.pelribex.printer.connectivity;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelribex.printer.BuildConfig;
import com.pelribex.util.StrUtil;

public final class UsbService extends ConnectivityService
{
    private static final String TAG = UsbService.class.getName();

    /**
     * 生成器
     */
    UsbService(Handler hanlder)
    {
        super(hanlder);
    }

    synchronized String getSerial()
    {
        // Returns the serial from the running session's connection, or null when there is none.
        // The cast holds for threads created by runConnectedThread below. Being synchronized, it
        // sees the same slot that connect() and runConnectedThread() replace.
        if(mConnectedThread != null)
        {
            ConnectedThread t = (ConnectedThread)mConnectedThread;
            return t.getSerialNumber();
        }else{
            return null;
        }
    }

    /**
     * 初始化连接
     */
    synchronized void connect(UsbManager usb, UsbDevice device, String serialNumber)
    {
        //cancel thread
        if (mConnectThread != null)
        {
            // Cancelling an earlier attempt releases any interface it claimed and closes its
            // connection.
            mConnectThread.cancel(false);
            mConnectThread = null;
        }

        //cancel thread
        if (mConnectedThread != null)
        {
            // The old session closes its connection and sets state 0; the setState(1) that follows
            // replaces that.
            mConnectedThread.cancel(false);
            mConnectedThread = null;
        }

        //change state: connecting
        this.setState(1);

        //set device name
        this.setDeviceName(device.getDeviceName());

        //create new thread
        mConnectThread = new ConnectThread(usb, device, serialNumber);
        // Started while the service monitor is held, so the thread's success path cannot reach
        // runConnectedThread until connect() returns.
        mConnectThread.start();
    }

    /**
     * start connected thread
     */
    synchronized void runConnectedThread(UsbDevice device, UsbDeviceConnection connection, UsbInterface intf)
    {
        //cancel thread
        if (mConnectThread != null)
        {
            // On the path from ConnectThread.run, mConnectThread has already been set to null, so
            // this branch is skipped there.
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
        mConnectedThread = new ConnectedThread(device, connection, intf);
        // The constructor throws IllegalArgumentException when the interface lacks a bulk IN or
        // OUT endpoint. That happens before start(), before setState(2) and before the slot is
        // assigned.
        mConnectedThread.start();

        //change state: connected
        this.setState(2);
    }

    /**
     * 主动通信的类
     */
    private class ConnectThread extends ConnectivityService.ConnectThread
    {
        /**
         * Used both to list the attached devices and to open the chosen one.
         */
        UsbManager mmManager;
        // BulkTransfer(in/out) 连接
        UsbDeviceConnection mmDeviceConn;
        // BulkTransfer UsbInterface
        UsbInterface mmInterface;
        // 需要连接的 USB 设备(可为null)
        UsbDevice mmDevice;
        // 需要匹配的序列号(可为null)
        String mmSerial;

        //constructor
        ConnectThread(UsbManager manager, UsbDevice device, String serial)
        {
            this.mmManager = manager;
            this.mmDevice = device;
            this.mmSerial = serial;
            this.mmDeviceConn = null;
            this.mmInterface = null;
        }

        /**
         * 查找设备的打印机接口
         *
         * @param device USB设备
         * @return {@link UsbInterface}
         */
        private UsbInterface lookupInterface(UsbDevice device)
        {
            // Returns the first interface whose class is the USB printer class with subclass 1 and
            // protocol 2, or null. Only that exact triple matches, so a printer-class interface
            // with any other subclass or protocol is skipped.
            for (int i = 0, size = device.getInterfaceCount(); i < size; i++)
            {
                UsbInterface intf = device.getInterface(i);
                int IntfClass = intf.getInterfaceClass();
                int IntfSubClass = intf.getInterfaceSubclass();
                int IntfProtocol = intf.getInterfaceProtocol();

                // Printer
                if (IntfClass == UsbConstants.USB_CLASS_PRINTER && IntfSubClass == 1 && IntfProtocol == 2)
                {
                    return intf;
                }
            }

            return null;
        }

        /**
         * 扩展UsbDeviceConnection.setInterface 设置并获取连接
         *
         * @param device    USB设备
         * @param intf      USB接口
         * @return 布尔型
         */
        private synchronized boolean setInterface(UsbDevice device, UsbInterface intf)
        {
            // release and close last device interface
            if (this.mmDeviceConn != null)
            {
                // Any previous connection is torn down first, with the interface released before
                // the connection closes. Each call therefore leaves at most the new device
                // claimed.
                if (this.mmInterface != null)
                {
                    this.mmDeviceConn.releaseInterface(this.mmInterface);
                    this.mmInterface = null;
                }

                this.mmDeviceConn.close();
                this.mmDevice = null;
                this.mmDeviceConn = null;
            }

            // check if interface valid
            if (device == null || intf == null)
            {
                // A device with no matching printer interface arrives with intf null from
                // lookupInterface and is rejected without being opened.
                Log.e(TAG, "setInterface: invalid a device context!");
                return false;
            }

            // open device connection
            UsbDeviceConnection conn = this.mmManager.openDevice(device);

            // check serial number
            if (!(conn == null || (this.mmSerial != null && !conn.getSerial().equals(this.mmSerial))))
            {
                // Reached when the open succeeded and either no serial was requested or the
                // connection's serial equals it. Example: with mmSerial null the first printer
                // found is accepted; with mmSerial set, printers with another serial are skipped.
                // Passing true asks the system to force the claim, detaching a kernel driver if
                // needed.
                if (conn.claimInterface(intf, true))
                {
                    // Fields are set only after the claim succeeds, so run() can treat non-null
                    // mmDevice, mmDeviceConn and mmInterface as a claimed connection.
                    this.mmDevice = device;
                    this.mmDeviceConn = conn;
                    this.mmInterface = intf;

                    // debug info
                    if (BuildConfig.DEBUG)
                    {
                        Log.d(TAG, "\n=================== UsbDevice ===================" +
                            "\nDeviceClass: " + this.mmDevice.getDeviceClass() +
                            "\nDeviceID: " + this.mmDevice.getDeviceId() +
                            "\nDeviceName: " + this.mmDevice.getDeviceName() +
                            "\nDeviceProtocol: " + this.mmDevice.getDeviceProtocol() +
                            "\nDeviceSubclass: " + this.mmDevice.getDeviceSubclass() +
                            "\nInterfaceCount: " + this.mmDevice.getInterfaceCount() +
                            "\nProduceId: " + this.mmDevice.getProductId() +
                            "\nVendorId: " + this.mmDevice.getVendorId() +
                            "\n=================================================\n");

                        Log.d(TAG, "\n============== UsbDeviceConnection ==============" +
                            "\nFileDescriptor: " + this.mmDeviceConn.getFileDescriptor() +
                            "\nSerialPort: " + this.mmDeviceConn.getSerial() +
                            "\n=================================================\n");

                        Log.d(TAG, "\n================= UsbInterface ==================" +
                            "\nEndpointCount: " + this.mmInterface.getEndpointCount() +
                            "\nId: " + this.mmInterface.getId() +
                            "\nInterfaceClass: " + this.mmInterface.getInterfaceClass() +
                            "\nInterfaceProtocol: " + this.mmInterface.getInterfaceProtocol() +
                            "\nInterfaceSubClass: " + this.mmInterface.getInterfaceSubclass() +
                            "\n=================================================\n");
                    }

                    return true;
                }else{
                    Log.e(TAG, "setInterface: claim interface failed!");
                    // A failed claim closes the freshly opened connection and returns false.
                    conn.close();
                }
            }else{
                // This branch covers both a failed open and a serial that does not match.
                Log.e(TAG, "setInterface: USB connection open failed");
                // release a connection opened for a device with another serial number
                if (conn != null)
                {
                    conn.close();
                }
            }

            return false;
        }

        //线程的查找
        @Override
        public void run()
        {
            if (BuildConfig.DEBUG) Log.d(TAG, "BEGIN ConnectThread");
            setName("UsbService.ConnectThread");

            // With no device given, every attached device is tried in list order. A device without
            // a printer interface passes null to setInterface and is rejected.
            if (this.mmDevice == null)
            {
                for (UsbDevice d : mmManager.getDeviceList().values())
                {
                    if (BuildConfig.DEBUG) Log.d(TAG, "UsbDevice: " + d.toString());

                    UsbInterface intf = lookupInterface(d);
                    if (setInterface(d, intf))
                    {
                        break;
                    }
                }
            }
            else
            {
                // A given device is tried once, with no fallback to other devices.
                UsbInterface intf = lookupInterface(this.mmDevice);
                setInterface(this.mmDevice, intf);
            }

            // All three fields are non-null only after a successful claim.
            if (this.mmDevice == null || this.mmDeviceConn == null || this.mmInterface == null)
            {
                // tell service connection failed
                connectionFailed();
            }
            else
            {
                // reset connect thread
                synchronized (UsbService.this)
                {
                    // An attempt superseded by a newer connect() releases its claim and exits
                    // without reporting.
                    if (mConnectThread != this)
                    {
                        setInterface(null, null);
                        return;
                    }

                    // Cleared before runConnectedThread so that method does not cancel this thread
                    // and close the connection just handed over.
                    mConnectThread = null;

                    // tell service connection succeeded
                    connectionSucceeded();

                    // run connected thread
                    runConnectedThread(this.mmDevice, this.mmDeviceConn, this.mmInterface);
                }
            }

            if (BuildConfig.DEBUG) Log.d(TAG, "EXIT ConnectThread");
        }

        /**
         * 关闭线程
         */
        @Override
        void cancel(boolean notify)
        {
            if (BuildConfig.DEBUG) Log.d(TAG, "ConnectThread cancel()");
            // notify is ignored. The release clears the fields, so a run() that has not yet
            // checked them reports failure.
            setInterface(null, null);
        }
    }

    /**
     * Owns a claimed connection. The constructor picks the bulk endpoints, run() reads from the IN
     * endpoint and posts the data, write() sends to the OUT endpoint in chunks, and cancel()
     * releases the interface and closes the connection.
     */
    private class ConnectedThread extends ConnectivityService.ConnectedThread
    {
        // 执行init过程
        private final boolean EXEC_INIT = false;

        // USB-Port BulkTransfer 大小
        @SuppressWarnings("all")
        private final int BULK_TRANSFER_SIZE = 16 * 1024;

        // USB-Port BulkTransfer 超时
        final int M_TIMEOUT = 0;

        // USB 设备
        UsbDevice mmDevice;

        // USB DeviceConn
        UsbDeviceConnection mmDeviceConn;

        /**
         * Replaced in the constructor by the connection's serial string.
         */
        String mmSerialNumber = "0";

        String getSerialNumber()
        {
        	return mmSerialNumber;
        }

        // USB Interface
        UsbInterface mmInterface;

        // USB In/Out Endpoints
        final UsbEndpoint mmEndpointOut;
        final UsbEndpoint mmEndpointIn;

        // 关闭标识 为true不再IO
        private volatile boolean mmShutdown = false;

        //constructor
        ConnectedThread(UsbDevice device, UsbDeviceConnection connection, UsbInterface intf)
        {
            this.mmDevice = device;
            this.mmDeviceConn = connection;
            this.mmInterface = intf;
            this.mmSerialNumber = connection.getSerial();
            UsbEndpoint epOut = null, epIn = null;

            // loop to find usb out/in endpoint
            for (int i = 0, size = this.mmInterface.getEndpointCount(); i < size; i++)
            {
                // Only bulk endpoints count. If the interface lists several in one direction, the
                // last one listed is used.
                UsbEndpoint ep = this.mmInterface.getEndpoint(i);

                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK)
                {
                    switch (ep.getDirection())
                    {
                        case UsbConstants.USB_DIR_OUT:
                            epOut = ep;
                            break;
                        case UsbConstants.USB_DIR_IN:
                            epIn = ep;
                            break;
                    }
                }
            }

            mmEndpointOut = epOut;
            mmEndpointIn = epIn;

            if (this.mmEndpointOut == null || this.mmEndpointIn == null)
            {
                // Both directions are required. The exception propagates out through
                // runConnectedThread to the ConnectThread run, so mConnectedThread is not
                // assigned.
                throw new IllegalArgumentException("Not found endpoints!");
            }

            if (BuildConfig.DEBUG)
            {
                StringBuilder info = new StringBuilder();
                info.append("device online: ").append(getSerialNumber());
                info.append("\n=========== UsbEndpoint (USB_DIR_OUT) ===========");
                info.append("\nAddress: ").append(this.mmEndpointOut.getAddress());
                info.append("\nAttributes: ").append(this.mmEndpointOut.getAttributes());
                info.append("\nDirection: ").append(this.mmEndpointOut.getDirection());
                info.append("\nEndpointNumber: ").append(this.mmEndpointOut.getEndpointNumber());
                info.append("\nInterval: ").append(this.mmEndpointOut.getInterval());
                info.append("\nMaxPacketSize: ").append(this.mmEndpointOut.getMaxPacketSize());
                info.append("\nType: ").append(this.mmEndpointOut.getType());
                info.append("\n=========== UsbEndpoint (USB_DIR_IN) ============");
                info.append("\nAddress: ").append(this.mmEndpointIn.getAddress());
                info.append("\nAttributes: ").append(this.mmEndpointIn.getAttributes());
                info.append("\nDirection: ").append(this.mmEndpointIn.getDirection());
                info.append("\nEndpointNumber: ").append(this.mmEndpointIn.getEndpointNumber());
                info.append("\nInterval: ").append(this.mmEndpointIn.getInterval());
                info.append("\nMaxPacketSize: ").append(this.mmEndpointIn.getMaxPacketSize());
                info.append("\nType: ").append(this.mmEndpointIn.getType());
                info.append("\n=================================================\n");

                Log.d(TAG, info.toString());
            }
        }

        public void run()
        {
            if (BuildConfig.DEBUG) Log.d(TAG, "BEGIN ConnectedThread");

            byte[] buffer = new byte[BULK_TRANSFER_SIZE];

            boolean isOK = true;
            while (!mmShutdown && mmDeviceConn != null)
            {
                try
                {
                    // A timeout of 0 makes bulkTransfer wait until data arrives or the transfer
                    // fails, so this thread blocks instead of spinning. The return value is the
                    // byte count, or negative on failure.
                    final int actual = mmDeviceConn.bulkTransfer(mmEndpointIn, buffer, buffer.length, M_TIMEOUT);

                    if (actual < 0)
                    {
                        // A negative count after cancel() is logged as closed and is not counted
                        // as an error.
                        if (!mmShutdown)
                        {
                            isOK = false;
                            Log.e(TAG, "[" + mmEndpointIn + "]" + " BulkTransfer[Read] error occurred");
                        }
                        else
                            Log.e(TAG, "[" + mmEndpointIn + "]" + " BulkTransfer[Read] closed");
                        break;
                    }

                    if (actual > 0)
                    {
                        // Posted as what 16, arg1 -1, arg2 the byte count and obj a copy of the
                        // received bytes, so the reused 16384-byte buffer can be overwritten
                        // safely. The device name goes in the data bundle.
                        Message msg = mHandler.obtainMessage(16, -1, actual, StrUtil.copyOfRange(buffer, 0, actual));
                        Bundle bundle = new Bundle();
                        bundle.putString("PRINTER.DEVICE.NAME", mmDevice.getDeviceName());
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                } catch (NullPointerException ex)
                {
                    // A NullPointerException also ends the loop. If it comes from cancel()
                    // clearing mmDeviceConn, mmShutdown is already true, so no loss is reported.
                    ex.printStackTrace();
                    isOK = false;
                    break;
                }
            }

            // isOK is cleared by a read error seen before shutdown, or by a NullPointerException
            // in the loop. Only then, and not after cancel(), is connectionLost() reported.
            if (!isOK && !mmShutdown)
            {
                //tell service connection lost
                Log.e(TAG, "connection lost");
                connectionLost();
            }

            if (BuildConfig.DEBUG) Log.d(TAG, "EXIT ConnectedThread");
        }

        /**
         * stop thread...
         */
        @Override
        void cancel(boolean notify)
        {
            if (BuildConfig.DEBUG) Log.d(TAG, "ConnectedThread.cancel()");
            // set shutdown flag
            this.mmShutdown = true;

            // close device connection
            if (this.mmDeviceConn != null)
            {
                // notify is ignored and nothing waits for run() to exit. The interface is released
                // before the connection is closed.
                if (this.mmInterface != null)
                {
                    this.mmDeviceConn.releaseInterface(this.mmInterface);
                    this.mmInterface = null;
                }

                this.mmDeviceConn.close();
                // Clearing the field also ends the run loop through its null check.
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
        @SuppressWarnings("unused")
        @Override
        void write(byte[] bytes)
        {
            // Sends chunks of at most 16384 bytes to the OUT endpoint with timeout 0, so each call
            // waits until its transfer completes or fails. Example: 40000 bytes go as 16384, 16384
            // and 7232; a short count moves the next chunk's start to the new round.
            int round = 0;
            while (round < bytes.length)
            {
                int transfer = (bytes.length - round) > BULK_TRANSFER_SIZE ? BULK_TRANSFER_SIZE : bytes.length - round;
                byte[] overlap = StrUtil.copyOfRange(bytes, round, round + transfer);
                int actual = mmDeviceConn.bulkTransfer(mmEndpointOut, overlap, transfer, M_TIMEOUT);
                // A negative count reports the link lost and stops. round stays short, so no
                // completion message follows.
                if (actual < 0)
                {
                    Log.e(TAG, "[" + mmEndpointOut + "]" + " BulkTransfer[Write] error occurred");
                    connectionLost();
                    break;
                }

                round += actual;
            }

            if (round == bytes.length)
            {
                // Only a buffer sent in full is echoed, as what 17 with arg2 the byte count and
                // obj the caller's own array.
                Message msg = mHandler.obtainMessage(17, -1, round, bytes);
                Bundle bundle = new Bundle();
                bundle.putString("PRINTER.DEVICE.NAME", mmDevice.getDeviceName());
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }
    }
}
