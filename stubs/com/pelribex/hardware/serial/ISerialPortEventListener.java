// Stand-in for the Pelribex serial port SDK (com.pelribex.hardware.serial), which no registry serves.
// Written from compliant.pelribex.serialDevice.
package com.pelribex.hardware.serial;

public interface ISerialPortEventListener {

    void onSerialPortEvent(SerialPortEvent serialPortEvent);
}
