/*
 * Tests serialDevice.sendToOutputStream, which writes data to an OutputStream in blocks of 64
 * bytes under a time limit in milliseconds. Each test builds a serialDevice on a temporary file as
 * its port path and passes a hand-made OutputStream that fails or slows down. It then checks that
 * the call throws IOException and how many bytes reached the stream.
 */
package com.zenvatix.compliant.citaq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenvatix.siobase.common.pEnum;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Writing to the Citaq serial port in blocks of 64 bytes.
 */
public class serialDeviceTest {

    @Test
    public void aBlockThatKeepsFailingStopsTheWriteAndFailsIt() throws Exception {
        File port = File.createTempFile("ttyS", null);
        port.deleteOnExit();
        serialDevice dev = new serialDevice(port, 9600, pEnum.SerialPortBitsEnum.b_8, pEnum.SerialPortParityEnum.prt_None, pEnum.SerialPortStopBitsEnum.sb_1);

        byte[] data = new byte[200];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // The second block never gets through
        OutputStream out = new OutputStream() {
            @Override public void write(int b) { sent.write(b); }
            @Override public void write(byte[] b) throws IOException {
                // Blocks arrive through write(byte[]). data[i] equals i, so the block starting
                // with 64 is the second 64-byte block of 0..199, and it is the only one that
                // fails.
                if (b[0] == data[64]) throw new IOException("port busy");
                sent.write(b, 0, b.length);
            }
        };

        try {
            dev.sendToOutputStream(out, data, 3000);
            fail("a write that lost a block reported success");
        } catch (IOException expected) {
        }
        // Nothing after the failed block is written. sent holds exactly bytes 0 to 63, so the
        // write stops rather than going on to the block starting at 128.
        assertArrayEquals(Arrays.copyOfRange(data, 0, 64), sent.toByteArray());
        dev.close();
    }

    @Test
    public void aWriteThatTimesOutStopsSendingAndFailsIt() throws Exception {
        File port = File.createTempFile("ttyS", null);
        port.deleteOnExit();
        serialDevice dev = new serialDevice(port, 9600, pEnum.SerialPortBitsEnum.b_8, pEnum.SerialPortParityEnum.prt_None, pEnum.SerialPortStopBitsEnum.sb_1);

        byte[] data = new byte[64 * 40];
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // A slow line: each block takes 20 ms
        OutputStream out = new OutputStream() {
            @Override public void write(int b) { sent.write(b); }
            @Override public void write(byte[] b) {
                // Busy-waits 20 ms per block, so 40 blocks of 64 bytes need about 800 ms, far past
                // the 100 ms limit passed below.
                long end = System.nanoTime() + 20_000_000L;
                while (System.nanoTime() < end) { }
                sent.write(b, 0, b.length);
            }
        };

        try {
            dev.sendToOutputStream(out, data, 100);
            fail("a write cancelled after its wait reported success");
        } catch (IOException expected) {
        }
        // Gives any sending still under way another 100 ms. After that, fewer than all 2560 bytes
        // may have reached the stream, so the write was cut off and not left running.
        Thread.sleep(100);
        assertTrue(sent.size() < data.length);
        dev.close();
    }
}
