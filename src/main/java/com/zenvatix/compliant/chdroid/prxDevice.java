/*
 * Polls a device file for an 8-byte id every 100 ms on a background thread. Each time the id
 * differs from the last one seen, its text is appended to a 64-byte buffer. The InputStream built
 * by doOpen reports and drains that buffer in one read(byte[]) call, and the OutputStream discards
 * writes. doClose stops the thread with both a flag and an interrupt. The last value seen is
 * static and shared by all instances, while each instance has its own buffer.
 */
package com.zenvatix.compliant.chdroid;

import com.zenvatix.siobase.common.pBasics;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class prxDevice {
    private static final String DRIVER_PATH_DALLAS_ID = "/dev/dallas";

    private static int deviceBufferCapacity = 64;

    private ByteBuffer deviceBuffer = ByteBuffer.allocate(prxDevice.deviceBufferCapacity);

    /**
     * Because this is static, an id already seen by one instance's thread is not appended by
     * another instance until the id changes.
     */
    private static String LAST_VALUE_READED;

    private InputStream inputStream;
    private OutputStream outputStream;
    private ReadThread mReadThread;

    /**
     * GetDallasIdStr.
     *
     * @return the Dallas Id in Hexa string.
     */
    public static String GetDallasIdStr() {
        String result = "";
        try {
            FileInputStream fileInputStream = new FileInputStream(DRIVER_PATH_DALLAS_ID);
            byte[] buff = new byte[8];
            // Only one read is made; anything other than exactly 8 bytes, -1 at end of file
            // included, ends in an error and an empty result.
            int bytesReaded = fileInputStream.read(buff, 0, buff.length);
            fileInputStream.close();

            if (0 == bytesReaded)
                throw new IOException("Empty dallas id.");
            else if (bytesReaded != buff.length)
                throw new IOException("Error in reading dallas id.");
            result = pBasics.toHexString(buff);
            if (pBasics.isEquals("0000000000000000", result) || pBasics.isEquals("", result)) {
                // An all-zero or empty id is returned as it was read
            }
        } catch (IOException e) {
            result = "";
        }

        return result;
    }

    public boolean doOpen() {
        inputStream = new InputStream() {
            @Override
            public int available() {
                synchronized (deviceBuffer) {
                    return deviceBuffer.position();
                }
            }

            @Override
            public int read(byte[] buffer) throws IOException {
                // The caller's array must hold at least available() bytes. The read returns
                // everything stored and then clears the buffer for the polling thread.
                synchronized (deviceBuffer) {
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

        // The thread is started only after both streams exist, so a reader never sees them null
        // once doOpen returns.
        mReadThread = new ReadThread();
        mReadThread.start();
        return true;
    }

    public void doClose() {
        if (mReadThread != null) {
            // The flag ends the loop at its next check, and the interrupt cuts the 100 ms sleep
            // short. The sleep's catch swallows the interrupt and clears its status, so the flag
            // is what ends the loop for sure.
            mReadThread.CalcelThread();
            mReadThread.interrupt();
        }
    }

    public InputStream getInputStream() {
        return this.inputStream;
    }

    public OutputStream getOutputStream() {
        return this.outputStream;
    }

    private class ReadThread extends Thread {
        /**
         * Set by CalcelThread and checked once per loop pass.
         */
        private boolean threadIsCancelled = false;

        public void CalcelThread() {
            this.threadIsCancelled = true;
        }

        @Override
        public void run() {
            super.run();
            while (!isInterrupted() && !this.threadIsCancelled) {
                try {
                    String DALLAS_ID_STR = prxDevice.GetDallasIdStr();

                    // A failed read gives "", which counts as a change but appends no bytes.
                    // Example: id A is read, then a read fails, then A is read again, and A ends
                    // up in the buffer twice.
                    if (!pBasics.isEquals(DALLAS_ID_STR, LAST_VALUE_READED)) {
                        LAST_VALUE_READED = DALLAS_ID_STR;

                        if (deviceBuffer != null) {
                            synchronized (deviceBuffer) {
                                // put throws BufferOverflowException when the id does not fit in
                                // the remaining space. The catch below discards that, and since
                                // LAST_VALUE_READED is already updated, the same id is not tried
                                // again.
                                deviceBuffer.put(LAST_VALUE_READED.getBytes(), 0, LAST_VALUE_READED.getBytes().length);
                            }
                        }
                    }
                } catch (Exception e) {
                }

                try {
                    // Sets the 100 ms poll interval. An interrupt here is swallowed and the loop
                    // condition decides whether to stop.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
        }
    }

}
