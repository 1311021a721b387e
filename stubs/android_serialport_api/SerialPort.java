// Stand-in for android_serialport_api.SerialPort (the JNI serial port library of Calsato/Eco terminals); no registry serves it.
// Written from compliant.ecoplus.serialDevice. A plain port on the device file: it opens the file for reading and writing; the line
// settings are kept, not applied to the line.
package android_serialport_api;

import com.zenvatix.siobase.common.pEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

    private final FileInputStream in;
    private final FileOutputStream out;
    private final int baudrate;
    private final pEnum.SerialPortProtocolEnum protocol;

    public SerialPort(File device, int baudrate, pEnum.SerialPortBitsEnum bits, pEnum.SerialPortParityEnum parity,
                      pEnum.SerialPortStopBitsEnum stopBits, pEnum.SerialPortProtocolEnum protocol)
            throws SecurityException, IOException {
        this.baudrate = baudrate;
        this.protocol = protocol;
        this.out = new FileOutputStream(device);
        this.in = new FileInputStream(device);
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public void close() {
        try {
            in.close();
        } catch (IOException e) {
            // already closed
        }
        try {
            out.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
