/*
 * Each call to openDrawer opens a serial port at 115200 baud, 8 data bits, no parity and one stop
 * bit, writes and flushes one byte array, and closes the port. An IOException is printed, not
 * thrown.
 */
package com.zenvatix.compliant.chdroid;

import com.zenvatix.siobase.common.pEnum;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class drawerDevice {
    public void openDrawer() {
        final serialDevice SDEV;
        try {
            SDEV = new serialDevice(
                    new File(""),
                    115200,
                    pEnum.SerialPortBitsEnum.b_8,
                    pEnum.SerialPortParityEnum.prt_None,
                    pEnum.SerialPortStopBitsEnum.sb_1);
            {
                OutputStream outputStream = SDEV.getOutputStream();
                // serialDevice returns a null stream when it holds no port object, and the write
                // is skipped in that case.
                if (outputStream != null) {
                    outputStream.write(new byte[]{});
                    outputStream.flush();
                }
            }

            SDEV.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
