package com.calbelia.android.sdk.powapos.common.communication.usbsocket;

import android.content.Context;
import android.os.Bundle;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.base.PowaLog;
import com.calbelia.android.sdk.powapos.common.communication.usbsocket.device.PowaUsbDeviceSocket;
import com.calbelia.android.sdk.powapos.common.communication.usbsocket.host.PowaUsbHostSocket;

/**
 * USB device or host connection.
 */
public class PowaUsbSocket extends PowaDriverConn implements UsbModeDetector.ModeDetectorCallback{

    static final String TAG = PowaUsbSocket.class.getSimpleName();
    private UsbModeDetector usbModeDetector;
    private PowaDriverConn usbSocket;

    private boolean isStarted, isScanning;

    /**
     * Default constructor.
     *
     * @param context the context
     * @param connectionEvents the connection events
     */
    public PowaUsbSocket(Context context, ConnectionEvents connectionEvents) {
        super(context, connectionEvents);
    }

    @Override
    public void bind() {
        // Binding happens in two steps. The first call starts a scan, and onModeDetected then
        // creates the concrete socket and calls bind again, which takes this branch. A call made
        // while a scan still waits for an attach replaces that scan with a new one.
        if (isStarted){
            PowaLog.getInstance().log(TAG, "binding to attached Tseries device.");
            usbSocket.bind();
        } else {
            PowaLog.getInstance().log(TAG, "scanning usb hub to find Tseries device");
            if (usbModeDetector != null) {
                usbModeDetector.cancel();
            }
            isScanning = true;
            usbModeDetector = new UsbModeDetector(context, this);
            usbModeDetector.getMode();
        }
    }

    @Override
    public void send(byte[] bytes) {
        if (isStarted) {
            usbSocket.send(bytes);
        }
    }

    @Override
    public void unbind() { //if socket is bound, wait until the socket is completely destroyed.
        if (isStarted) {
            isStarted = false;
            usbSocket.unbind();

            // Waits for the inner socket to report unbound, for about 800 iterations of a sleep of
            // at least 1 ms. The logged count is the budget left; 0 means the wait timed out.
            int timeoutLoop = 800;
            while (usbSocket.isBound() && timeoutLoop > 0) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                timeoutLoop--;
            }

            PowaLog.getInstance().log(TAG, "T25 synchronizing disconnection" + Integer.toString(timeoutLoop));
        } else if (isScanning) {
            isScanning = false;
            if (usbModeDetector != null) {
                usbModeDetector.cancel();
            }
        }
    }

    @Override
    public boolean isBound() {
        if (isStarted) {
            return usbSocket.isBound();
        } else {
            return false;
        }
    }

    @Override
    public void onModeDetected(int mode, Bundle modeInfo) {
        // DEVICE_MODE comes from a matched accessory and does not use the bundle. HOST_MODE comes
        // from a matched device, whose bundle carries the keys read below.
        if (mode == PowaUsbConstants.DEVICE_MODE) {
            usbSocket = new PowaUsbDeviceSocket(context, events);
            isStarted = true;
            isScanning = false;
            usbModeDetector = null;
            bind();
        } else if (mode == PowaUsbConstants.HOST_MODE) {
            usbSocket = new PowaUsbHostSocket(context, events,
                    modeInfo.getInt("Vid"), modeInfo.getInt("Pid"),
                    modeInfo.getInt("Class"), modeInfo.getInt("Subclass"), modeInfo.getInt("Protocol"));
            isStarted = true;
            isScanning = false;
            usbModeDetector = null;
            bind();
        } else if (mode == PowaUsbConstants.DEVICE_NOT_FOUND && events!=null) {
            events.onError(PowaDriverConn.Error.CONNECTION_FAILED);
        }
    }
}
