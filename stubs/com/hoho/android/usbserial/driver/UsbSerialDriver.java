// Stand-in for usb-serial-for-android (com.hoho.android.usbserial.driver.UsbSerialDriver), which no registry this project
// uses serves. Written from compliant.devicekit.usbDeviceR2: a USB device and its serial ports.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

public interface UsbSerialDriver {

    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
