package com.zenvatix.compliant.xxx;

import android.content.Context;

import com.zenvatix.siobase.common.pEnum;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Serial port of a device with no vendor driver: the plain port of the zonerich driver, and the
 * serial device files found under /dev as the port names.
 */
public class serialDevice extends com.zenvatix.compliant.zonerich.serialDevice {

    public serialDevice(File device, int baudrate, pEnum.SerialPortBitsEnum bits, pEnum.SerialPortParityEnum parity, pEnum.SerialPortStopBitsEnum stopBits) throws SecurityException, IOException {
        super(device, baudrate, bits, parity, stopBits);
    }

    /**
     * The ttyS, ttyUSB and ttyACM device files, sorted, for example "/dev/ttyS0".
     */
    public static String[] getDevices(Context con) {
        ArrayList<String> result = new ArrayList<String>();
        File[] files = new File("/dev").listFiles();
        if (files != null) {
            for (File f : files) {
                String name = f.getName();
                if (name.startsWith("ttyS") || name.startsWith("ttyUSB") || name.startsWith("ttyACM")) {
                    result.add(f.getAbsolutePath());
                }
            }
        }
        String[] devices = result.toArray(new String[0]);
        Arrays.sort(devices);
        return devices;
    }
}
