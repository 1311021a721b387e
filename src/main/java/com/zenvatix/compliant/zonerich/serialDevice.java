/*
 * Opens a serial device through SerialPortCitaq and hands out its input and output streams, which
 * close() releases. The stream getters return null when no port is held.
 */
package com.zenvatix.compliant.zonerich;

import android_serialport_api.SerialPortCitaq;

import com.zenvatix.siobase.common.pEnum;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class serialDevice {

    private SerialPortCitaq sPort=null;


    public serialDevice(File device, int baudrate, pEnum.SerialPortBitsEnum bits, pEnum.SerialPortParityEnum parity,pEnum.SerialPortStopBitsEnum stopBits) throws SecurityException, IOException {

        if(device.getAbsolutePath().contains("S1"))
            sPort = new SerialPortCitaq(device, baudrate, 0, false);
        else
            sPort = new SerialPortCitaq(device, baudrate, 0, false);

    }

    public InputStream getInputStream(){
        if(sPort!=null)
            return sPort.getInputStream();
        return null;
    }

    public OutputStream getOutputStream(){
        if(sPort!=null)
            return sPort.getOutputStream();
        return null;
    }

    /**
     * Returns true whether or not a port was open.
     */
    public boolean close() {

        if(sPort!=null){

            sPort.close();

        }
        return true;
    }
}
