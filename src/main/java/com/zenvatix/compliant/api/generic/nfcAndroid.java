/*
 * Collects text passed to insertValues in one 64-byte buffer that every instance shares, and
 * exposes it through an InputStream built by doOpen. Each bulk read hands back every byte stored
 * since the previous read and empties the buffer, so a reader polls available() and then calls
 * read(byte[]). The OutputStream discards everything written to it. doOpen clears the shared
 * buffer, so values inserted before it are lost, and all buffer access is synchronized on the
 * buffer object itself.
 */
package com.zenvatix.compliant.api.generic;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class nfcAndroid {
    /**
     * Capacity in bytes; insertValues drops any value that would push the stored total past it.
     */
    private static int deviceBufferCapacity = 64;
    private static ByteBuffer deviceBuffer = ByteBuffer.allocate(nfcAndroid.deviceBufferCapacity);

    private static String LAST_VALUE_READED = null;

    private InputStream inputStream;
    private OutputStream outputStream;

    public boolean doOpen() {
        synchronized (deviceBuffer) {
            // Clearing here discards whatever an earlier session or earlier insertValues calls
            // left behind.
            deviceBuffer.clear();
        }

        inputStream = new InputStream() {
            @Override
            public int available() {
                synchronized (deviceBuffer) {
                    // The position equals the number of bytes stored since the last clear, because
                    // puts advance it and nothing flips the buffer.
                    return deviceBuffer.position();
                }
            }

            @Override
            public int read(byte[] buffer) throws IOException {
                synchronized (deviceBuffer) {
                    // The caller's array must be at least available() bytes long, otherwise
                    // ByteBuffer.get throws IndexOutOfBoundsException. Example: after inserting
                    // "AB" and then "CDE" the position is 5, rewind moves it to 0, five bytes are
                    // copied and clear makes the next available() return 0.
                    int lresult = deviceBuffer.position();
                    deviceBuffer.rewind();
                    deviceBuffer.get(buffer, 0, lresult);
                    deviceBuffer.clear();
                    return lresult;
                }
            }

            @Override
            public int read() throws IOException {
                return 0;
            }
        };

        outputStream = new OutputStream() {
            @Override
            public void write(int oneByte) throws IOException {
            }

            @Override
            public void write(byte[] buffer, int offset, int count) throws IOException {
            }
        };

        return true;
    }

    public void doClose() {
    }

    public InputStream getInputStream() {
        return this.inputStream;
    }

    public OutputStream getOutputStream() {
        return this.outputStream;
    }

    public static void insertValues(String value) {
        // The length is counted in bytes of the platform default charset, so a multi-byte
        // character uses more than one slot. Example: with 60 bytes already stored, a 4-byte value
        // fits exactly and a 5-byte value is dropped whole, not cut short.
        if (deviceBuffer != null) {
            synchronized (deviceBuffer) {
                // Taps come in whether or not a reader reads them, so a value that no longer fits is
                // dropped, as the ecoplus reader drops it.
                if (deviceBuffer.remaining() >= value.getBytes().length)
                    deviceBuffer.put(value.getBytes(), 0, value.getBytes().length);
            }
        }
    }
}
