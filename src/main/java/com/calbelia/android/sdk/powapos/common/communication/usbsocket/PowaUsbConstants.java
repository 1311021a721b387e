/*
 * Holds the integer codes passed between the USB mode detector and the USB connection classes,
 * plus the tables of supported devices and accessories that the detector compares attached
 * hardware against. PowaUsbSocket reads DEVICE_MODE, HOST_MODE and DEVICE_NOT_FOUND to decide
 * which socket to create or whether to report an error.
 */
package com.calbelia.android.sdk.powapos.common.communication.usbsocket;

import java.util.ArrayList;

/**
 * Constants for USB
 */
public class PowaUsbConstants {
    /**
     * USB feature not available.
     */
    public static final int USB_FEATURE_NOT_AVAILABLE = -1;
    /**
     * Error sending command.
     */
    public static final int ERROR_SENDING_COMMAND = 1;
    /**
     * Mcu data available.
     */
    public static final int MCU_DATA_AVAILABLE = 2;
    /**
     * Closing sender thread.
     */
    public static final int CLOSING_SENDER_THREAD = 0;
    /**
     * Closing reader thread.
     */
    public static final int CLOSING_READER_THREAD = 4;
    /**
     * Error reading thread.
     */
    public static final int ERROR_READING_THREAD = 5;

    /**
     * Device mode
     */
    public static final int DEVICE_MODE = 7;

    /**
     * Host mode
     */
    public static final int HOST_MODE = 6;

    /**
     * USB device or host, not found.
     */
    public static final int DEVICE_NOT_FOUND = 8;

    /**
     * The constant ACTION_USB_PERMISSION.
     */
    public static final String ACTION_USB_PERMISSION = "com.calbelia.powapos.android.usb.ACTION_USB_PERMISSION";

    /**
     * Filled once by the static block below; an attached device matches an entry only if its
     * vendor ID, first product ID, device class, subclass and protocol all equal that entry's
     * values.
     */
    public static final ArrayList<UsbDeviceInfo> deviceSupported = new ArrayList<UsbDeviceInfo>();

    static {
        // Each entry has one product ID and zero for class, subclass and protocol. The detector
        // reads only Pids[0], so extra IDs in an array would never match.
        deviceSupported.add(new UsbDeviceInfo(0x04d8, new int[]{0x0204}, 0, 0, 0));
        deviceSupported.add(new UsbDeviceInfo(0x2ac0, new int[]{0x5425}, 0, 0, 0));
        deviceSupported.add(new UsbDeviceInfo(0x0483, new int[]{0x5731}, 0, 0, 0));
    }


    public static final ArrayList<UsbHostInfo> hostSupported = new ArrayList<UsbHostInfo>();
    static {
        // The detector compares only Manufacturer; Model is just copied into the mode bundle.
        hostSupported.add(new UsbHostInfo("Powa", "mcu"));
    }

    public static class UsbDeviceInfo {

        public int Vid;
        public int Pids[];
        public int Class;
        public int Subclass;
        public int Protocol;

        /**
         * The pids array is stored by reference, not copied.
         */
        public UsbDeviceInfo(int vid, int[] pids, int dclass, int dsubclass, int dprotocol)
        {
            this.Vid = vid;
            this.Pids = pids;
            this.Class = dclass;
            this.Subclass = dsubclass;
            this.Protocol = dprotocol;
        }
    }

    public static class UsbHostInfo {

        public String Manufacturer;
        public String Model;

        public UsbHostInfo(String manufacturer, String model)
        {
            this.Manufacturer = manufacturer;
            this.Model = model;
        }
    }

}
