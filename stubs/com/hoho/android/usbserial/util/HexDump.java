// Stand-in for usb-serial-for-android's HexDump (com.hoho.android.usbserial.util.HexDump), which no registry this project uses
// serves. Written from compliant.devicekit.usbDeviceR2, which shows vendor and product ids with it.
package com.hoho.android.usbserial.util;

public final class HexDump {

    private HexDump() {
    }

    public static String toHexString(short value) {
        return String.format("%04X", value & 0xFFFF);
    }
}
