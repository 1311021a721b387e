package com.zenvatix.compliant.pelribex;

import static org.junit.Assert.assertArrayEquals;

import com.pelribex.hardware.serial.SerialPort;
import com.pelribex.hardware.serial.SerialPortDevice;
import com.zenvatix.siobase.common.pEnum;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Bytes received on a Pelribex serial port reach the input stream.
 */
public class serialDeviceTest {

    @Test
    public void aChunkLargerThanTheBufferIsReadWholeAndByteByByte() throws Exception {
        File dir = Files.createTempDirectory("pelribex").toFile();
        File line = new File(dir, "ttyS");
        new ProcessBuilder("mkfifo", line.getPath()).start().waitFor();
        dir.deleteOnExit();
        line.deleteOnExit();
        // A path the port list lacks: no port of its own, the events come from the line below
        serialDevice dev = new serialDevice(new File(dir, "none"), 9600, pEnum.SerialPortBitsEnum.b_8, pEnum.SerialPortParityEnum.prt_None, pEnum.SerialPortStopBitsEnum.sb_1);

        // The line loops back what is written to it
        Thread other = new Thread(() -> {
            try (FileInputStream end = new FileInputStream(line)) {
                Thread.sleep(3000);
            } catch (Exception e) {
            }
        });
        other.start();
        SerialPort port = new SerialPort.Builder(new SerialPortDevice(line.getPath())).create();
        port.setOnEventListener(dev.SerialEvents);
        port.open();

        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        port.write(data, data.length);

        InputStream in = dev.getInputStream();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        long end = System.currentTimeMillis() + 2000;
        while (got.size() < data.length && System.currentTimeMillis() < end) {
            byte[] buffer = new byte[64];
            got.write(buffer, 0, in.read(buffer));
            Thread.sleep(10);
        }
        assertArrayEquals(data, got.toByteArray());

        // A read with an offset, as a scale's reply is read byte by byte
        port.write(new byte[] {7, 8, 9}, 3);
        for (end = System.currentTimeMillis() + 2000; in.available() < 3 && System.currentTimeMillis() < end; ) Thread.sleep(10);
        byte[] three = new byte[3];
        in.read(three, 0, 3);
        port.close();
        assertArrayEquals(new byte[] {7, 8, 9}, three);
    }
}
