/*
 * Opens one serial port through the uart library, translating the enum settings into the integer
 * codes its config call takes, then hands out that port's input and output streams. All setup
 * happens during construction, in the order config, binary mode, open; close releases the port and
 * nulls the handle. getOutputStream records the stream it returns so that refreshOutputStream can
 * later flush and close that same stream, and waitForCTS polls the clear-to-send status before
 * data is written.
 */
package com.zenvatix.compliant.sap4000;

import android.os.Build;
import android.os.SystemClock;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.bellarex.uart.uart;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class serialDevice {

    /**
     * Poll limit for waitForCTS; with a 50 ms sleep per try, the wait tops out at about 50
     * seconds.
     */
    private static int MAX_RETRIES_COUNT = 1000;

    private uart sPort = null;
    private int portnumber = 0;

    private OutputStream internalOS = null;

    public serialDevice(File device, int baudrate, pEnum.SerialPortBitsEnum databits, pEnum.SerialPortParityEnum parity, pEnum.SerialPortStopBitsEnum stopbits) throws SecurityException, IOException {
        serialDeviceInternal(device, baudrate, databits, parity, stopbits, pEnum.SerialPortProtocolEnum.Hardware);
    }

    public serialDevice(File device, int baudrate, pEnum.SerialPortBitsEnum databits, pEnum.SerialPortParityEnum parity, pEnum.SerialPortStopBitsEnum stopbits, pEnum.SerialPortProtocolEnum protocol) throws SecurityException, IOException {
        serialDeviceInternal(device, baudrate, databits, parity, stopbits, protocol);
    }

    public void serialDeviceInternal(File device, int baudrate, pEnum.SerialPortBitsEnum databits, pEnum.SerialPortParityEnum parity, pEnum.SerialPortStopBitsEnum stopbits, pEnum.SerialPortProtocolEnum protocol) throws SecurityException, IOException {

        sPort = new uart();
        portnumber = 0;
        if (pBasics.isEquals("", device.getPath())) portnumber = 0;
        if (pBasics.isEquals("", device.getPath())) portnumber = 1;
        if (pBasics.isEquals("", device.getPath())) portnumber = 2;
        if (pBasics.isEquals("", device.getPath())) portnumber = 3;

        // Each code starts at a default that any enum value not listed in its switch keeps: 8 data
        // bits, parity code 0 and stop-bit code 1; a null enum throws NullPointerException in the
        // switch.
        int dbcode = 8;
        switch (databits) {
            case b_7:
                dbcode = 7;
                break;
        }

        int prcode = 0;
        switch (parity) {
            case prt_Even:
                prcode = 2;
                break;
            case prt_Odd:
                prcode = 1;
                break;
        }

        int sbcode = 1;
        switch (stopbits) {
            case sb_0:
            case sb_15:
                sbcode = 0;
                break;
            case sb_2:
                sbcode = 2;
                break;
        }

        int fccode = 0;
        // Flow control stays at code 0 on API level 15 and below; above that level, Hardware
        // selects 2 and XonXoff selects 1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            switch (protocol) {
                case Hardware:
                    fccode = 2;
                    break;
                case XonXoff:
                    fccode = 1;
                    break;
            }
        }

        sPort.config(portnumber, baudrate, dbcode, sbcode, fccode, prcode);
        sPort.setBinaryMode(portnumber, true);
        sPort.open(portnumber);
    }

    public InputStream getInputStream() {
        if (sPort == null)
            return null;
        else
            return sPort.getInputStream(portnumber);
    }

    public OutputStream getOutputStream() {
        if (sPort == null)
            internalOS = null;
        else
            internalOS = sPort.getOutputStream(portnumber);
        return internalOS;
    }

    public boolean refreshOutputStream() {
        // Does nothing and returns false until getOutputStream has been called on an open port; if
        // flush throws, close is skipped and the error is printed, yet true is still returned.
        if (sPort != null && internalOS != null) {
            try {
                this.internalOS.flush();
                this.internalOS.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    public boolean canWriteOutputStream() {
        // With no port, the method reports the stream as writable, so after close waitForCTS
        // returns true at once.
        if(sPort==null)
            return true;
        else
            return (sPort.getCTSStatus(portnumber)!=0);
    }

    public boolean waitForCTS(){
        int retries=MAX_RETRIES_COUNT;
        boolean canwrite = canWriteOutputStream();
        while(retries>0 && canwrite==false){
            try {
                Thread.sleep(50,0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            retries--;
            canwrite = canWriteOutputStream();
        }
        return canwrite;
    }

    public boolean close() {
        // Waits 100 ms before closing; a second call finds sPort null and throws
        // NullPointerException.
        SystemClock.sleep(100);
        sPort.close(portnumber);
        sPort = null;
        return true;
    }
}
