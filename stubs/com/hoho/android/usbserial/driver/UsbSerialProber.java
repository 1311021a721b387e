// Stand-in for usb-serial-for-android (com.hoho.android.usbserial.driver.UsbSerialProber), which no registry this project
// uses serves. Written from compliant.devicekit.usbDeviceR2. The stand-in carries no adapter drivers, so it
// recognises no device; usbDeviceR2 then talks to the device through its raw endpoints, its own fallback.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

public class UsbSerialProber {

    private static final UsbSerialProber DEFAULT = new UsbSerialProber();

    public static UsbSerialProber getDefaultProber() {
        return DEFAULT;
    }

    public UsbSerialDriver probeDevice(UsbDevice device) {
        return null;
    }
}
