/*
 * Decides which USB role to take by first checking attached USB devices against the
 * supported-device table and then attached accessories against the supported-host table. getMode
 * must be called first because it fetches the UsbManager that both filters use. A device match
 * reports HOST_MODE with the device IDs in a Bundle, and an accessory match reports DEVICE_MODE.
 * If neither matches, it registers a receiver with LocalBroadcastManager for attach events and
 * reports DEVICE_NOT_FOUND. The receiver runs the same filters again, and any match unregisters it
 * through cancel before calling the listener.
 */
package com.calbelia.android.sdk.powapos.common.communication.usbsocket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.calbelia.android.sdk.powapos.common.base.PowaLog;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Detects whether a supported Powa USB device or USB accessory is attached
 * and reports the matching USB mode to the listener.
 */

public class UsbModeDetector {

    private static final String TAG = UsbModeDetector.class.getSimpleName();

    private Context hostActivity;
    private ModeDetectorCallback listener;
    private UsbManager usbManager;
    PowaUsbReceiver usbEventReceiver;
    /**
     * Lets cancel skip unregistering when no receiver is registered, so repeated or early calls
     * have no effect.
     */
    private boolean receiverRegistered;

    /**
     * The Mode detector callback.
     */
    public interface ModeDetectorCallback {
        /**
         * modeType is one of the PowaUsbConstants codes. deviceInfo is null for
         * USB_FEATURE_NOT_AVAILABLE and DEVICE_NOT_FOUND.
         */
        void onModeDetected(int modeType, Bundle deviceInfo);
    }

    public UsbModeDetector(Context activity, ModeDetectorCallback callback) {
        hostActivity = activity;
        listener = callback;
    }

    public void getMode() {
        usbManager = (UsbManager) hostActivity.getSystemService(Context.USB_SERVICE);

        // With no USB system service, the listener gets USB_FEATURE_NOT_AVAILABLE and no receiver
        // is registered.
        if (usbManager == null) {
            listener.onModeDetected(PowaUsbConstants.USB_FEATURE_NOT_AVAILABLE, null);
            return;
        }

        // Because && short-circuits, accessories are only checked when no device matched, so a
        // device match always wins.
        if (!filterPowaDevice() && !filterPowaHost()) {
            // no match for existing usb devices:
            // register a receiver and handle incoming USB events
            registerBroadcastReceiver();
            // Reported after registration, so the receiver stays active and a later attach can
            // still report a mode. PowaUsbSocket turns this code into a CONNECTION_FAILED error.
            listener.onModeDetected(PowaUsbConstants.DEVICE_NOT_FOUND,null);
        }
    }

    void registerBroadcastReceiver() {
        // now register the usb broadcast receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);

        // Removes any earlier receiver so that calling this twice leaves only one registered.
        cancel();
        usbEventReceiver = new PowaUsbReceiver();
        LocalBroadcastManager.getInstance(hostActivity).registerReceiver(usbEventReceiver, filter);
        receiverRegistered = true;
    }

    private boolean filterPowaDevice() {
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        if (deviceList.isEmpty()) {
            return false;
        }

        Iterator<UsbDevice> iter = deviceList.values().iterator();
        while (iter.hasNext()) {
            UsbDevice device = iter.next();
            Iterator<PowaUsbConstants.UsbDeviceInfo> iter2 = PowaUsbConstants.deviceSupported.iterator();
            while (iter2.hasNext()) {
                PowaUsbConstants.UsbDeviceInfo devInfo = iter2.next();

                // Only the first product ID of each entry is compared. For example, vendor 0x2ac0
                // with product 0x5425 and class, subclass and protocol all 0 matches the second
                // table entry.
                if (device.getVendorId() == devInfo.Vid
                        && device.getProductId() == devInfo.Pids[0]
                        && device.getDeviceClass() == devInfo.Class
                        && device.getDeviceSubclass() == devInfo.Subclass
                        && device.getDeviceProtocol() == devInfo.Protocol) {

                    try {
                        UsbInterface intf = device.getInterface(0);
                        // The device also needs interface 0 to report class, subclass and protocol
                        // all equal to 255. Otherwise the search moves on to the next entry.
                        if (intf.getInterfaceClass()==255 && intf.getInterfaceSubclass()==255 && intf.getInterfaceProtocol()==255) {
                            Bundle modeInfo = new Bundle();
                            modeInfo.putInt("Vid",device.getVendorId());
                            modeInfo.putInt("Pid",device.getProductId());
                            modeInfo.putInt("Class",device.getDeviceClass());
                            modeInfo.putInt("Subclass",device.getDeviceSubclass());
                            modeInfo.putInt("Protocol",device.getDeviceProtocol());

                            // The receiver is removed before the listener runs, because the
                            // listener may go straight on to binding.
                            cancel();
                            // an attached Powa device means this side acts as USB host
                            listener.onModeDetected(PowaUsbConstants.HOST_MODE, modeInfo);
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        PowaLog.getInstance().logError(TAG, "Error when parsing coming Android device descriptor. This error is related to some hardware problem in T25. Make sure the power supply on T25 can supply 3.75A and 24V DC. Also make sure the cable you are using is the right for your tablet. Now power off the T25 POS and power it on back, it should work properly, if you see this error message too often then contact powapos support team.");
                    }
                }
            }
        }
        return false;
    }

    private boolean filterPowaHost() {
        UsbAccessory[] accessoryList = usbManager.getAccessoryList();
        // A null list means no accessory is attached.
        if (accessoryList == null) {
            return false;
        }

        for (int i = 0; i < accessoryList.length; i++) {
            UsbAccessory accessory = accessoryList[i];

            if (accessory != null) {
                Iterator<PowaUsbConstants.UsbHostInfo> iter2 = PowaUsbConstants.hostSupported.iterator();
                while (iter2.hasNext()) {
                    PowaUsbConstants.UsbHostInfo hostInfo = iter2.next();

                    // Only the manufacturer string must match; the model is not checked.
                    if (accessory.getManufacturer().equals(hostInfo.Manufacturer)) {

                        Bundle modeInfo = new Bundle();
                        modeInfo.putString("Manufacturer",hostInfo.Manufacturer);
                        modeInfo.putString("Model",hostInfo.Model);

                        cancel();
                        // an attached Powa accessory means this side acts as USB device
                        listener.onModeDetected(PowaUsbConstants.DEVICE_MODE, modeInfo);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void cancel() {
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(usbEventReceiver);
            receiverRegistered = false;
        }
    }

    public class PowaUsbReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filters' return values are ignored. A match reaches the listener from inside the
            // filter, while a miss leaves the receiver registered for the next attach event.
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                filterPowaDevice();
            } else if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(action)) {
                filterPowaHost();
            }
        }
    }

}
