/*
 * Turns events from the Casio IButton device into a byte stream. The callback writes each new key
 * reading, as a hex string, into a 64-byte buffer, and the InputStream built by doOpen drains that
 * buffer. doOpen must run before getInputStream or getOutputStream, which otherwise return null,
 * and the output stream accepts and discards every write. A reading equal to the previous one is
 * dropped, and that previous value is static, so all instances share it.
 */
package com.zenvatix.compliant.vx200;

import com.zenvatix.siobase.common.pBasics;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import jp.co.casio.vx.framework.device.IButton;

public class prxDevice
{
    private static final String DRIVER_PATH_DALLAS_ID = "/dev/dallas";

    static private String LAST_VALUE_READED = null;

    private InputStream inputStream;
    private OutputStream outputStream;
    private ByteBuffer deviceBuffer;
    /**
     * ByteBuffer.put throws BufferOverflowException if more than this many unread bytes pile up
     * before a read.
     */
    private static int deviceBufferCapacity = 64;

    IButton ibutton;

    public prxDevice()
    {
        deviceBuffer = ByteBuffer.allocate(deviceBufferCapacity);
    }

    public boolean doOpen()
    {
        inputStream = new InputStream()
        {
            @Override
            public int available() {
                // The stream methods and the callback all lock on deviceBuffer, so a read never
                // sees a reading that is only half written.
                synchronized (deviceBuffer) {
                    return deviceBuffer.position();
                }
            }

            @Override
            public int read(byte[] dst) throws IOException {
                synchronized (deviceBuffer) {
                    // Copies everything written since the last read and then clears the buffer;
                    // dst must hold at least available() bytes, or ByteBuffer.get throws
                    // IndexOutOfBoundsException.
                    int len = deviceBuffer.position();
                    deviceBuffer.rewind();
                    deviceBuffer.get(dst, 0, len);
                    deviceBuffer.clear();
                    return len;
                }
            }

            @Override
            public int read() throws IOException {
                // The single-byte read always returns 0 and consumes nothing, so data comes out
                // only through read(byte[]).
                return 0;
            }
        };
        outputStream = new OutputStream() {
            @Override
            public void write(int oneByte) throws IOException {
            }

            @Override
            public void write(byte[] buffer, int offset, int len) throws IOException {
            }
        };

        ibutton= new IButton();
        ibutton.open(1,"localhost");

        // Set IButton call back
        ibutton.setCallback(new IButton.StatCallback()
        {
            @Override
            public void onChangeIbutton(boolean value, byte[] pair)
            {
                String valueString = null;
                // When the key is removed, a fixed placeholder string is reported instead of a hex
                // reading.
                if (!value)
                {
                    valueString="0000000000000000";
                }
                else
                {
                    valueString = pBasics.toHexString(pair);
                }
                // Readings longer than 18 characters are cut to their first 17.
                if (valueString.length()>18) valueString = valueString.substring(0,17);
                // Only a reading that differs from the last one is buffered, so a key that stays
                // in place produces a single entry.
                if(!pBasics.isEquals(valueString,LAST_VALUE_READED))
                {
                    LAST_VALUE_READED = valueString;
                    if(deviceBuffer!=null)
                    {
                        synchronized (deviceBuffer) {
                            deviceBuffer.put(LAST_VALUE_READED.getBytes(),0,LAST_VALUE_READED.getBytes().length);
                        }
                    }
                }
            }
        });
        return true;
    }

    public void doClose()
    {
        // Closes only the device; the streams stay assigned, and the buffer keeps any data that
        // has not been read.
        if(ibutton!=null)
            ibutton.close();
    }

    public InputStream getInputStream()
    {
        return inputStream;
    }

    public OutputStream getOutputStream()
    {
        return outputStream;
    }
}
