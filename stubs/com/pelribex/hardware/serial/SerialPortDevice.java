// Stand-in for the Pelribex serial port SDK (com.pelribex.hardware.serial), which no registry serves.
// Written from compliant.pelribex.serialDevice: a serial device file and the line settings to open it with.
package com.pelribex.hardware.serial;

public class SerialPortDevice {

    final String path;
    int baudrate = 9600;
    SerialPortByteSize dataBits = SerialPortByteSize.EightBits;
    SerialPortParity parityBits = SerialPortParity.None;
    SerialPortStopBits stopBits = SerialPortStopBits.One;
    SerialPortFlowControl flowControl = SerialPortFlowControl.None;

    public SerialPortDevice(String path) {
        this.path = path;
    }

    public void setBaudrate(int baudrate) {
        this.baudrate = baudrate;
    }

    public void setDataBits(SerialPortByteSize dataBits) {
        this.dataBits = dataBits;
    }

    public void setParityBits(SerialPortParity parityBits) {
        this.parityBits = parityBits;
    }

    public void setStopBits(SerialPortStopBits stopBits) {
        this.stopBits = stopBits;
    }

    public void setFlowControl(SerialPortFlowControl flowControl) {
        this.flowControl = flowControl;
    }
}
