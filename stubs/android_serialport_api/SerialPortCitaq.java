// Stand-in for android_serialport_api.SerialPortCitaq, the JNI serial port library of Citaq/Zonerich/Intel-based
// terminals; no registry serves it. Written from compliant.citaq, intel and zonerich serialDevice. A plain port on the
// device file: it opens the file for reading and writing; baud rate and flow control are kept, not applied.
package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPortCitaq {

    private final FileInputStream in;
    private final FileOutputStream out;
    private final int baudrate;
    private final boolean flowControl;

    public SerialPortCitaq(File device, int baudrate, int flags, boolean flowControl) throws SecurityException, IOException {
        this.baudrate = baudrate;
        this.flowControl = flowControl;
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
