// Stand-in for the Pelribex serial port SDK (com.pelribex.hardware.serial), which no registry serves.
// Written from compliant.pelribex.serialDevice: what opening or closing a port throws.
package com.pelribex.hardware.serial;

import java.io.IOException;

public class SerialPortIOException extends IOException {

    public SerialPortIOException(String message) {
        super(message);
    }

    public SerialPortIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
