// Stand-in for the rs232lib port interface (com.belvinia.rs232lib.Peripherals.Ports.SerialPortInterface), part of the
// CHD device library that no registry serves. Written from the present Ports/SerialPort.java, which implements it.
package com.belvinia.rs232lib.Peripherals.Ports;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface SerialPortInterface {

    void open() throws IOException;

    void close();

    void write(byte[] data) throws IOException;

    int read(byte[] data) throws IOException;

    OutputStream getOutputStream();

    InputStream getInputStream();
}
