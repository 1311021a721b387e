// Stand-in for the Pelribex serial port SDK (com.pelribex.hardware.serial), which no registry serves.
// Written from compliant.pelribex.serialDevice: event 1 means received data waits in the port.
package com.pelribex.hardware.serial;

public class SerialPortEvent {

    public static final int DATA_AVAILABLE = 1;

    private final SerialPort port;
    private final int event;

    public SerialPortEvent(SerialPort port, int event) {
        this.port = port;
        this.event = event;
    }

    public int getEvent() {
        return event;
    }

    public SerialPort getPortObject() {
        return port;
    }
}
