// Stand-in for the Pelribex serial port SDK (com.pelribex.hardware.serial), which no registry serves.
// Written from compliant.pelribex.serialDevice. A plain port on the device file: writes go to the file, and a reader
// thread keeps what arrives and tells the listener (event 1). The line settings are kept, not applied to the line.
package com.pelribex.hardware.serial;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TooManyListenersException;

public class SerialPort {

    public static class Builder {

        private final SerialPortDevice device;

        public Builder(SerialPortDevice device) {
            this.device = device;
        }

        public SerialPort create() {
            return new SerialPort(device);
        }
    }

    private final SerialPortDevice device;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private ISerialPortEventListener listener;
    private FileInputStream in;
    private FileOutputStream out;
    private Thread reader;

    SerialPort(SerialPortDevice device) {
        this.device = device;
    }

    public void setOnEventListener(ISerialPortEventListener listener) throws TooManyListenersException {
        if (listener != null && this.listener != null) {
            throw new TooManyListenersException();
        }
        this.listener = listener;
    }

    public void open() throws SerialPortIOException {
        try {
            out = new FileOutputStream(device.path);
            in = new FileInputStream(device.path);
        } catch (IOException e) {
            throw new SerialPortIOException("Cannot open " + device.path, e);
        }
        reader = new Thread(this::readLoop, "SerialPort " + device.path);
        reader.setDaemon(true);
        reader.start();
    }

    private void readLoop() {
        byte[] buffer = new byte[256];
        try {
            int n;
            while ((n = in.read(buffer)) > 0) {
                synchronized (received) {
                    received.write(buffer, 0, n);
                }
                ISerialPortEventListener l = listener;
                if (l != null) {
                    l.onSerialPortEvent(new SerialPortEvent(this, SerialPortEvent.DATA_AVAILABLE));
                }
            }
        } catch (IOException e) {
            // port closed
        }
    }

    public int available() {
        synchronized (received) {
            return received.size();
        }
    }

    public byte[] read() {
        synchronized (received) {
            byte[] data = received.toByteArray();
            received.reset();
            return data;
        }
    }

    public void write(byte[] buffer, int len) throws IOException {
        if (out == null) {
            throw new SerialPortIOException("Port not open");
        }
        out.write(buffer, 0, len);
    }

    public void flushOutput() throws IOException {
        if (out != null) {
            out.flush();
        }
    }

    /** Waits as long as the line takes to send count bytes (10 bits each) at the port's baud rate. */
    public void waitByteTimes(int count) throws InterruptedException {
        long millis = (count * 10L * 1000L) / Math.max(device.baudrate, 1);
        if (millis > 0) {
            Thread.sleep(millis);
        }
    }

    public void close() throws IOException {
        try {
            if (in != null) {
                in.close();
            }
        } finally {
            if (out != null) {
                out.close();
            }
            in = null;
            out = null;
        }
    }
}
