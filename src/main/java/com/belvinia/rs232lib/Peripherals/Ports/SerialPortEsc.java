/*
 * Gives a serial device an open-on-demand interface that reports trouble through return values or
 * silence rather than exceptions. SendData and ReceiveData open the port when needed. Any
 * IOException during I/O closes the port and drops the SerialPort, so the next SendData or
 * ReceiveData reopens it. Receives come in three forms: fill the whole buffer until a read returns
 * nothing, read until a timeout, or read byte by byte until a delimiter. The timeout receives and
 * ClearReceiveBuffer never open the port themselves.
 */
package com.belvinia.rs232lib.Peripherals.Ports;

import android.util.Log;

import java.io.IOException;

public class SerialPortEsc
{
    /**
     * Null means closed or not opened; besides its initializer, only open() and close() change it.
     */
    private SerialPort mSerialPort = null;
    String     mDevice;
    SerialPortConfig   mConfig;
    int        mFlags;

    public SerialPortEsc(String device, SerialPortConfig config, int flags)
    {
        mDevice = device;
        mConfig = config;
        mFlags  = flags;
    }

    /**
     * If the port cannot be opened or the write fails, the data is dropped without notice, and the
     * caller cannot tell whether anything was sent.
     */
    public void SendData(byte[] data)
    {
        if (mSerialPort == null)
        {
            this.open();
        }

        if (mSerialPort != null)
        {
            try
            {
                /* Write command */

                mSerialPort.write(data);
            }
            catch (IOException e)
            {
                // Closing drops the SerialPort, so the next call builds and opens a fresh one.
                this.close();
            }
        }
    }

    public int ReceiveData(byte[] data)
    {
        int received = 0;

        if (mSerialPort == null)
        {
            this.open();
        }

        if (mSerialPort != null)
        {
            do
            {
                // Each pass reads into a new array sized to the space left; e.g. a 10-byte buffer
                // that already holds 4 bytes asks for 6.
                int bytesLeft = data.length - received;

                if(bytesLeft <= 0)
                {
                    break;
                }

                byte[] dataTmp = new byte[bytesLeft];

                try
                {
                    int numRead = mSerialPort.read(dataTmp);

                    // Serial port does not wait for any data to arrive so we
                    // must catch it here.
                    if(numRead <= 0)
                    {
                        throw new Exception();
                    }

                    for(int i = 0; i < numRead; i++)
                    {
                        data[received++] = dataTmp[i];
                    }
                }
                catch (IOException e)
                {
                    this.close();
                    return received;
                }
                catch (Exception ex)
                {
                    // Reached on a read of 0 or -1; unlike an IOException, this path keeps the
                    // port open.
                    return received;
                }
            } while(received < data.length);
        }

        return received;
    }

    public void ClearReceiveBuffer()
    {
        int receivedLen;
        // Caps the drain at 100 reads of up to 64 bytes, about 6400 bytes, so a line that never
        // falls silent cannot keep this looping.
        int i, max_i = 100;

        if (mSerialPort != null)
        {
            byte[] data = new byte[64];
            try
            {
                for (i = 0; i < max_i; i++)
                {
                    /* Read data, clear COM buffers */
                    receivedLen = mSerialPort.read(data);

                    /* No more data */
                    if (receivedLen == 0)
                    {
                        return;
                    }
                }
            } catch (IOException e)
            {
                this.close();
                return;
            }

            // Reached only when all 100 reads returned a non-zero count.
            Log.e("PrinterEsc.java", "Garbage from printer constantly received");
        }
    }

    public int ReceiveWithTimeout(byte[] buffer, int timeout)
    {
        long startTime = System.currentTimeMillis();
        long curTime = startTime;
        int received = 0;

        // Unlike ReceiveData, this does not open the port.
        if(mSerialPort == null)
        {
            return 0;
        }

        do
        {
            int bytesLeft = buffer.length - received;

            if(bytesLeft <= 0)
                break;

            byte[] dataTmp = new byte[bytesLeft];
            try
            {
                int numRead = mSerialPort.read(dataTmp);

                // A -1 result copies nothing, so the loop just reads again until the deadline.
                for(int i = 0; i < numRead; i++)
                {
                    buffer[received++] = dataTmp[i];
                }
            }
            catch(IOException e)
            {
                this.close();
                return received;
            }

            curTime = System.currentTimeMillis();

        } while((curTime < (startTime + timeout)) && (received < buffer.length));

        return received;
    }

    public int ReceiveWithTimeout(byte[] buffer, int timeout, byte endByte)
    {
        long startTime = System.currentTimeMillis();
        long curTime = startTime;
        int received = 0;
        boolean endByteFound = false;

        if(mSerialPort == null)
        {
            return 0;
        }

        do
        {
            int bytesLeft = buffer.length - received;

            if(bytesLeft <= 0)
                break;

            // One-byte reads let the loop stop right at the delimiter without consuming bytes that
            // follow it.
            byte[] dataTmp = new byte[1];
            try
            {
                // Read ONE byte at a time
                int numRead = mSerialPort.read(dataTmp);

                // A result of 0 or -1 stores nothing; the loop only checks the clock and reads
                // again.
                if (dataTmp.length == numRead)
                {
                    // Receive the data until the delimiter is found
                    // Data structure: <data> <delimiter>
                    buffer[received++] = dataTmp[0];

                    // Check if delimiter was received
                    if (dataTmp[0] == endByte)
                    {
                        // The delimiter is kept and counted; e.g. input 'O','K','\r' with endByte
                        // '\r' returns 3.
                        endByteFound = true;

                        // Finished, flag end
                        break;
                    }
                }
            }
            catch(IOException e)
            {
                this.close();
                return received;
            }

            curTime = System.currentTimeMillis();

        }
        while
                (
                        (endByteFound == false) &&
                                (curTime < (startTime + timeout)) &&
                                (received < buffer.length)
                );

        return received;
    }

    private void open()
    {
        if (mSerialPort == null)
        {
            try
            {
                // The path comes from mDevice, not mConfig.port; a null enum field in mConfig
                // throws NullPointerException out of this method.
                mSerialPort = new SerialPort(mDevice, mConfig.baudRate.getValue(), mConfig.dataBits.getValue(), mConfig.parity.getValue(), mConfig.stopBits.getValue(), mConfig.flowControl.getValue(), mFlags);

                /* Open device */
                mSerialPort.open();
            }
            catch (SecurityException e)
            {
                // A failed open leaves the field null, which every caller reads as not open.
                mSerialPort = null;
            }
            catch(IOException ex)
            {
                mSerialPort = null;
            }
        }
    }

    public void close()
    {
        if (mSerialPort != null)
        {
            mSerialPort.close();
            mSerialPort = null;
        }
    }
}
