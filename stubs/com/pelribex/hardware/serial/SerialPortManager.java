// Stand-in for the Pelribex serial port SDK (com.pelribex.hardware.serial), which no registry serves.
// Written from compliant.pelribex.serialDevice: the serial device files of this machine (/dev/tty*S*, USB and ACM
// ports), keyed by path.
package com.pelribex.hardware.serial;

import java.io.File;
import java.util.HashMap;

public final class SerialPortManager {

    private SerialPortManager() {
    }

    public static HashMap<String, SerialPortDevice> getDeviceList() {
        HashMap<String, SerialPortDevice> devices = new HashMap<>();
        File[] files = new File("/dev").listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (name.startsWith("ttyS") || name.startsWith("ttyUSB") || name.startsWith("ttyACM")
                        || name.startsWith("ttyGS") || name.startsWith("ttyMT")) {
                    devices.put(file.getPath(), new SerialPortDevice(file.getPath()));
                }
            }
        }
        return devices;
    }
}
