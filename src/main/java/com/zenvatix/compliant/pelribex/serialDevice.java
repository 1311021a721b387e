/*
 * Opens a serial port, found by its device path in SerialPortManager's device list, configures it
 * from pEnum settings, and offers it as an InputStream and an OutputStream. Each constructor
 * stores the path, maps the settings to the VALUE_* fields, then calls open(), which builds the
 * streams and calls Init() to open the port. Received bytes reach readers only through the event
 * listener, which fills the 64-byte deviceBuffer and parks overflow in deviceRest. deviceBuffer is
 * also the lock that the listener and the readers share. Every write goes through writePort.
 */
package com.zenvatix.compliant.pelribex;

import com.pelribex.hardware.serial.ISerialPortEventListener;
import com.pelribex.hardware.serial.SerialPort;
import com.pelribex.hardware.serial.SerialPortByteSize;
import com.pelribex.hardware.serial.SerialPortDevice;
import com.pelribex.hardware.serial.SerialPortEvent;
import com.pelribex.hardware.serial.SerialPortFlowControl;
import com.pelribex.hardware.serial.SerialPortIOException;
import com.pelribex.hardware.serial.SerialPortManager;
import com.pelribex.hardware.serial.SerialPortParity;
import com.pelribex.hardware.serial.SerialPortStopBits;
import com.zenvatix.siobase.common.pEnum;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TooManyListenersException;
import java.util.TreeMap;

public class serialDevice
{

    /**
     * Looked up in Init by exact key match with deviceID; null when the path is not in the list.
     */
    public SerialPortDevice mSerialPortDevice;
    /**
     * Refilled from SerialPortManager.getDeviceList() on every Init call and searched by path.
     */
    public HashMap<String, SerialPortDevice> mSerialPortDeviceMap;
    /**
     * Null when no device matched or open threw SerialPortIOException; writePort then sends
     * nothing and reports no error.
     */
    public SerialPort mSerialPort;
    /**
     * The File's path, used as the key into mSerialPortDeviceMap.
     */
    String deviceID;
    /**
     * The enum-typed VALUE_* fields are set only by CreateProtocolParameters; an enum value with
     * no case there leaves its field unchanged, which is null until first set.
     */
    int VALUE_BAUDRATE;
    SerialPortByteSize VALUE_DATABIT;
    SerialPortStopBits VALUE_STOPBIT;
    SerialPortParity VALUE_PARITY;
    SerialPortFlowControl VALUE_PROTOCOL;

    /**
     * At most 64 unread bytes can be held. What does not fit waits in deviceRest, and each read
     * moves as much of it as fits into the emptied buffer.
     */
    private static int deviceBufferCapacity = 64;
    /**
     * Kept in write mode: bytes 0 to position-1 are unread, in arrival order, so position is the
     * unread count.
     */
    private ByteBuffer deviceBuffer = ByteBuffer.allocate(deviceBufferCapacity);  // Buffer para almacenar datos leidos del puerto serie
    /**
     * Bytes received past the buffer's free space, oldest first; they always belong after
     * everything already in deviceBuffer.
     */
    private byte[] deviceRest = new byte[0];
    private InputStream inputStream;
    private OutputStream outputStream;

    /**
     * Only event code 1 is handled. Each such event reads whatever the port object returns and
     * appends it under the deviceBuffer lock; any exception is swallowed, so data from a failed
     * read is lost without notice.
     */
    ISerialPortEventListener SerialEvents = new ISerialPortEventListener()
    {
        @Override
        public void onSerialPortEvent(SerialPortEvent serialPortEvent)
        {
            // Evento 1: datos recibidos
            if (serialPortEvent.getEvent() == 1)
            {
                try
                {
                    int available = serialPortEvent.getPortObject().available();
                    if (available > 0)
                    {
                        // Leer datos
                        byte data[] = serialPortEvent.getPortObject().read();

                        // Guardarlos en el buffer GLOBAL
                        if (deviceBuffer != null)
                        {
                            synchronized (deviceBuffer)
                            {
                                putFitting(data);
                            }
                        }
                    }
                }
                catch(Exception ex)
                {

                }
            }
        }
    };

    /**
     * Opens with flow control None; the other constructor takes it as an argument.
     */
    public serialDevice(File device, int baudrate, pEnum.SerialPortBitsEnum databit, pEnum.SerialPortParityEnum parity, pEnum.SerialPortStopBitsEnum stopbit) throws SecurityException, IOException
    {
        deviceID = device.getPath();
        CreateProtocolParameters(baudrate, databit, parity, stopbit, pEnum.SerialPortProtocolEnum.None);
        // A false result is dropped, so a missing device still gives an object, whose reads find
        // no data and whose writes do nothing.
        open();
    }

    public serialDevice(File device, int baudrate, pEnum.SerialPortBitsEnum databit, pEnum.SerialPortParityEnum parity, pEnum.SerialPortStopBitsEnum stopbit, pEnum.SerialPortProtocolEnum protocol) throws SecurityException, IOException
    {
        deviceID = device.getPath();
        CreateProtocolParameters(baudrate, databit, parity, stopbit, protocol);
        open();
    }

    /**
     * Turns pEnum settings into the serial library's values. A baud rate not in the list becomes
     * 115200, so 14400 takes the default branch. sb_0 and sb_1 both map to one stop bit, and
     * XonXoff maps to Software flow control.
     */
    protected void CreateProtocolParameters(int baudrate, pEnum.SerialPortBitsEnum databit, pEnum.SerialPortParityEnum parity, pEnum.SerialPortStopBitsEnum stopbit, pEnum.SerialPortProtocolEnum protocol)
    {
        switch(baudrate)
        {
            case 110:
                VALUE_BAUDRATE = 110;
                break;
            case 300:
                VALUE_BAUDRATE = 300;
                break;
            case 1200:
                VALUE_BAUDRATE = 1200;
                break;
            case 2400:
                VALUE_BAUDRATE = 2400;
                break;
            case 4800:
                VALUE_BAUDRATE = 4800;
                break;
            case 9600:
                VALUE_BAUDRATE = 9600;
                break;
            case 19200:
                VALUE_BAUDRATE = 19200;
                break;
            case 38400:
                VALUE_BAUDRATE = 38400;
                break;
            case 57600:
                VALUE_BAUDRATE = 57600;
                break;
            case 115200:
                VALUE_BAUDRATE = 115200;
                break;
            default:
                VALUE_BAUDRATE = 115200;
                break;
        }

        switch(databit)
        {
            case b_7:
                VALUE_DATABIT = SerialPortByteSize.SevenBits;
                break;
            case b_8:
                VALUE_DATABIT = SerialPortByteSize.EightBits;
                break;

        }

        switch(parity)
        {
            case prt_Even:
                VALUE_PARITY = SerialPortParity.Even;
                break;
            case prt_Odd:
                VALUE_PARITY = SerialPortParity.Odd;
                break;
            case prt_None:
                VALUE_PARITY = SerialPortParity.None;
                break;
        }

        switch(stopbit)
        {
            case sb_0:
                VALUE_STOPBIT = SerialPortStopBits.One;
                break;
            case sb_1:
                VALUE_STOPBIT = SerialPortStopBits.One;
                break;
            case sb_15:
                VALUE_STOPBIT = SerialPortStopBits.OnePointFive;
                break;
            case sb_2:
                VALUE_STOPBIT = SerialPortStopBits.Two;
                break;
        }

        switch(protocol)
        {
            case None:
                VALUE_PROTOCOL = SerialPortFlowControl.None;
                break;
            case XonXoff:
                VALUE_PROTOCOL = SerialPortFlowControl.Software;
                break;
            case Hardware:
                VALUE_PROTOCOL = SerialPortFlowControl.Hardware;
                break;
        }
    }

    // Appends data after the bytes still waiting, puts what fits into the buffer and keeps the
    // rest. Called with the buffer's lock held.
    private void putFitting(byte[] data)
    {
        byte[] all = Arrays.copyOf(deviceRest, deviceRest.length + data.length);
        System.arraycopy(data, 0, all, deviceRest.length, data.length);
        // Example: 3 bytes waiting, 70 new, 10 buffered (54 free) gives all 73 bytes and fits 54;
        // the buffer fills to 64 and deviceRest keeps the last 19. With empty data it only moves
        // waiting bytes into free space.
        int fits = Math.min(all.length, deviceBuffer.remaining());
        deviceBuffer.put(all, 0, fits);
        deviceRest = Arrays.copyOfRange(all, fits, all.length);
    }

    public boolean open()
    {
        this.inputStream = new InputStream()
        {
            // One buffered byte, taken from the front, or -1 when none has arrived. The
            // InputStream reads with an offset come through here.
            @Override
            public int read() throws IOException
            {
                synchronized(deviceBuffer)
                {
                    // An empty buffer returns -1 at once instead of blocking, even while bytes
                    // wait in deviceRest only if the buffer is empty, which cannot happen after
                    // putFitting.
                    if (deviceBuffer.position() == 0)
                        return -1;
                    // flip sets the limit to the unread count and position to 0; compact then
                    // shifts the rest to index 0 and restores write mode, so 64 unread leaves
                    // position 63.
                    deviceBuffer.flip();
                    int first = deviceBuffer.get() & 0xFF;
                    deviceBuffer.compact();
                    // Refills the slot just freed from deviceRest, so with bytes waiting the
                    // buffer returns to 64.
                    putFitting(new byte[0]);
                    return first;
                }
            }

            @Override
            public int available()
            {
                synchronized(deviceBuffer)
                {
                    // Counts only deviceBuffer, so it is at most 64 even when deviceRest holds
                    // more.
                    return deviceBuffer.position();
                }
            }

            // This returns everything buffered, empties the buffer and moves in what waited in
            // deviceRest, which the next read returns. The array must be at least
            // available() bytes long (at most 64), or get throws.
            @Override
            public int read(byte[] buffer) throws IOException {
                synchronized(deviceBuffer)
                {
                    // Returns 0, not -1, when nothing is buffered.
                    int bufferLen = deviceBuffer.position();
                    // After clear or compact the limit is the capacity, so rewind alone lets get
                    // copy bytes 0 to bufferLen-1.
                    deviceBuffer.rewind();
                    deviceBuffer.get(buffer, 0, bufferLen);
                    deviceBuffer.clear();
                    putFitting(new byte[0]);
                    return bufferLen;
                }
            }
        };

        // Both write paths go through writePort, so each write blocks for the time it takes to
        // transmit.
        this.outputStream = new OutputStream()
        {
            @Override
            public void write(int oneByte) throws IOException
            {
                byte[] buffer = new byte[1];
                // The cast keeps only the low 8 bits of oneByte.
                buffer[0] = ((byte) oneByte);
                writePort(buffer, 0, 1);
            }

            @Override
            public void write(byte[] buffer, int off, int len) throws IOException
            {
                // off and len are not checked here; a bad range makes copyOfRange throw inside
                // writePort, which rethrows it as IOException.
                writePort(buffer, off, len);
            }
        };

        // Init() relies on the VALUE_* fields being set already. open() returns false when the
        // device is missing or fails to open.
        Init();

        return mSerialPort != null;
    }

    protected void Init()
    {
        // The list is fetched again on each call, so a device added since an earlier Init can be
        // found.
        mSerialPortDeviceMap = SerialPortManager.getDeviceList();
        mSerialPortDeviceMap.keySet();
        mSerialPortDevice = null;
        if(mSerialPortDeviceMap.containsKey(deviceID))
        {
            mSerialPortDevice = mSerialPortDeviceMap.get(deviceID);
        }

        // OPEN THE PORT
        if(mSerialPortDevice != null)
        {
            // Settings are applied to the device before the builder creates the port from it.
            mSerialPortDevice.setBaudrate(VALUE_BAUDRATE);
            mSerialPortDevice.setDataBits(VALUE_DATABIT);
            mSerialPortDevice.setFlowControl(VALUE_PROTOCOL);
            mSerialPortDevice.setParityBits(VALUE_PARITY);
            mSerialPortDevice.setStopBits(VALUE_STOPBIT);

            // Open failures are logged and leave mSerialPort null. If the listener cannot be attached, mSerialPort is
            // set but never opened, and later writes fail with logged errors.
            try
            {
                //  try open serial port
                final SerialPort.Builder builder = new SerialPort.Builder(mSerialPortDevice);
                mSerialPort = builder.create();
                mSerialPort.setOnEventListener(SerialEvents);
                mSerialPort.open();
            } catch (SerialPortIOException e)
            {
                e.printStackTrace();
                mSerialPort = null;
            } catch (TooManyListenersException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Detaches the listener before closing, prints any failure and always returns true;
     * mSerialPort is not cleared.
     */
    public boolean close()
    {
        if(mSerialPort != null)
        {
            try
            {
                try {
                    mSerialPort.setOnEventListener(null);
                } catch (TooManyListenersException e) {
                    e.printStackTrace();
                }
                mSerialPort.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Copies the map into a TreeMap only to walk its keys in sorted order; returns the device
     * whose key equals devicePath, or null for a null or empty map or no match.
     */
    private SerialPortDevice getSerialPortDevice(String devicePath)
    {
        SerialPortDevice mSerialPortDevice = null;

        if (mSerialPortDeviceMap != null && mSerialPortDeviceMap.size() > 0)
        {
            Iterator<String> iterator = new TreeMap<String, SerialPortDevice>(mSerialPortDeviceMap).keySet().iterator();
            while (iterator.hasNext())
            {
                final String key = iterator.next();
                if (key.equals(devicePath))
                {
                    mSerialPortDevice = mSerialPortDeviceMap.get(key);
                    break;
                }
            }
        }

        return mSerialPortDevice;
    }

    public InputStream getInputStream()
    {
        return this.inputStream;
    }

    public OutputStream getOutputStream()
    {

        return this.outputStream;
    }

    /**
     * Same as a stream write, but an IOException is printed instead of thrown.
     */
    public void SendMessage(byte buffer[], int off, int len)
    {
        try
        {
            writePort(buffer, off, len);
        }
        catch (IOException exp)
        {
            exp.printStackTrace();
        }
    }

    private void writePort(byte buffer[], int off, int len) throws IOException
    {
        // With no port the call returns without sending or throwing.
        if(mSerialPort != null)
        {
            try
            {
                mSerialPort.write(Arrays.copyOfRange(buffer, off, off + len), len);
                mSerialPort.flushOutput();
                mSerialPort.waitByteTimes(len);  // PARA EVITAR SOBREESCRITURAS EN LA IMPRESION
            }
            catch (Exception exp)
            {
                // Every failure, a bad range included, leaves as IOException with the original as
                // cause.
                throw new IOException(exp);
            }
        }
    }
}
