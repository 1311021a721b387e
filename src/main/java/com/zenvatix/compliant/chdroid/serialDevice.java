/*
 * Turns enum-based serial settings into integer codes and opens a SerialPort with them inside the
 * constructor, so a constructed object already holds an open port. The five-argument constructor
 * uses Hardware flow control by default. The stream getters and close forward to that port, and
 * return null or do nothing when no port object exists.
 */
package com.zenvatix.compliant.chdroid;

import com.belvinia.rs232lib.Peripherals.Ports.SerialPort;
import com.zenvatix.siobase.common.pEnum;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class serialDevice {

    private SerialPort sPort = null;

    /**
     * Same as the six-argument form, with the protocol fixed to Hardware.
     */
    public serialDevice(File device, int baudRate, pEnum.SerialPortBitsEnum dats, pEnum.SerialPortParityEnum parity, pEnum.SerialPortStopBitsEnum stopBits) throws SecurityException, IOException {
        serialDeviceInternal(device, baudRate, dats, parity, stopBits, pEnum.SerialPortProtocolEnum.Hardware);
    }

    public serialDevice(File device, int baudRate, pEnum.SerialPortBitsEnum dats, pEnum.SerialPortParityEnum parity, pEnum.SerialPortStopBitsEnum stopBits, pEnum.SerialPortProtocolEnum sProto) throws SecurityException, IOException {
        serialDeviceInternal(device, baudRate, dats, parity, stopBits, sProto);
    }

    public void serialDeviceInternal(File device, int baudRate, pEnum.SerialPortBitsEnum dats, pEnum.SerialPortParityEnum parity, pEnum.SerialPortStopBitsEnum stopBits, pEnum.SerialPortProtocolEnum sProto) throws SecurityException, IOException {

        // Each code starts from a default, so an enum value without a case below keeps it: 8 data
        // bits, parity code 0, one stop bit, handshaking code 0.
        int serialPort_SerialDatBits = 8;
        int serialPort_SerialParity = 0;
        int serialPort_StopBits = 1;
        int serialPort_Handshaking = 0;

        switch (dats) {
            case b_7:
                serialPort_SerialDatBits = 7;
                break;
            case b_8:
                serialPort_SerialDatBits = 8;
                break;
            default:
                break;
        }

        // Parity codes: None gives 1, Odd 2, Even 3, and Mark gives 0, the same as the default.
        // Example: prt_None, used by every caller shown, passes 1.
        switch (parity) {
            case prt_Even:
                serialPort_SerialParity = 3;
                break;
            case prt_Mark:
                serialPort_SerialParity = 0;
                break;
            case prt_None:
                serialPort_SerialParity = 1;
                break;
            case prt_Odd:
                serialPort_SerialParity = 2;
                break;
        }

        switch (stopBits) {
            case sb_1:
                serialPort_StopBits = 1;
                break;
            // 1.5 stop bits maps to 1, the same as sb_1.
            case sb_1dot5:
                serialPort_StopBits = 1;
                break;
            case sb_2:
                serialPort_StopBits = 2;
                break;
            default:
                break;
        }

        // None and XonXoff both map to 1, and Hardware maps to 2.
        switch (sProto) {
            case Hardware:
                serialPort_Handshaking = 2;
                break;
            case None:
                serialPort_Handshaking = 1;
                break;
            case XonXoff:
                serialPort_Handshaking = 1;
                break;
            default:
                break;
        }

        // The path is made absolute first, so a relative File resolves against the process working
        // directory. An IOException from open propagates out of the constructor.
        sPort = new SerialPort(device.getAbsolutePath(), baudRate, serialPort_SerialDatBits, serialPort_SerialParity, serialPort_StopBits, serialPort_Handshaking, 0);
        sPort.open();
    }

    public InputStream getInputStream() {
        if (this.sPort != null)
            return this.sPort.getInputStream();

        return null;
    }

    public OutputStream getOutputStream() {
        if (this.sPort != null)
            return this.sPort.getOutputStream();

        return null;
    }

    /**
     * Always returns true, whether or not a port existed.
     */
    public boolean close() {
        if (this.sPort != null)
            this.sPort.close();

        return true;
    }
}
