/*
 * Sends commands to a printer over a serial port. print, commandInitialize and
 * commandPostInitialize each open their own port in the SDEV field, send through write() and close
 * the port again, while doOpen, doClose and the stream getters keep one port in that same field.
 * write sends one byte at a time and retries a byte that fails with EAGAIN every 100 ms, until a
 * one-minute deadline per byte. It rethrows any other IOException. print_legacy instead writes
 * 48-byte blocks with up to ten attempts each. GetPrinterCapabilities asks a PrinterEsc object for
 * bitmap-mode and auto-cutter support and does not touch SDEV.
 */
package com.zenvatix.compliant.chdroid;

import com.belvinia.rs232lib.Peripherals.Printer;
import com.belvinia.rs232lib.Peripherals.PrinterEsc;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class printerDevice {

    /**
     * The deadline restarts for every byte, so sending a long array can take longer than one
     * minute in total. A byte still failing with EAGAIN when its minute ends makes write return
     * quietly, and the rest of the array is not sent.
     */
    private static final long TimeOutMs = 60 * 1000; //1 min timeout for write operations

    /**
     * Every open-and-write method reassigns this field, so after such a call it refers to a port
     * that method has already closed.
     */
    serialDevice SDEV;

    public void print(byte[] commandToPrint) {
        try {
            SDEV = new serialDevice(
                    new File(""),
                    115200,
                    pEnum.SerialPortBitsEnum.b_8,
                    pEnum.SerialPortParityEnum.prt_None,
                    pEnum.SerialPortStopBitsEnum.sb_1);
            {
                try {
                    // An IOException from write is swallowed, so the port is still closed below.
                    write(commandToPrint, SDEV.getOutputStream());
                } catch (IOException e) {
                }
            }

            SDEV.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void commandInitialize() {
        try {
            // This method uses 38400 baud, while the other methods here use 115200.
            SDEV = new serialDevice(
                    new File(""),
                    38400,
                    pEnum.SerialPortBitsEnum.b_8,
                    pEnum.SerialPortParityEnum.prt_None,
                    pEnum.SerialPortStopBitsEnum.sb_1);
            {
                try {
                    write(new byte[]{}, SDEV.getOutputStream());
                    write(new byte[]{}, SDEV.getOutputStream());
                    write(new byte[]{}, SDEV.getOutputStream());
                } catch (IOException e) {
                }
            }

            SDEV.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void commandPostInitialize() {
        try {
            SDEV = new serialDevice(
                    new File(""),
                    115200,
                    pEnum.SerialPortBitsEnum.b_8,
                    pEnum.SerialPortParityEnum.prt_None,
                    pEnum.SerialPortStopBitsEnum.sb_1);
            {
                try {
                    {
                        write(new byte[]{}, SDEV.getOutputStream());
                        write(new byte[]{}, SDEV.getOutputStream());
                        //Print text
                        String startStr = "*** PRINTER INIT ***";
                        write(startStr.getBytes(), SDEV.getOutputStream());
                        // A shared flag chooses which of two trailing commands follows the text.
                        if (psCommon.IS_CHD_PRINTER_CUTTER == true) {
                            write(new byte[]{}, SDEV.getOutputStream());
                        } else {
                            write(new byte[]{}, SDEV.getOutputStream());
                        }
                    }
                } catch (IOException e) {
                }
            }

            SDEV.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public psCommon.PrinterCapabilities GetPrinterCapabilities() {
        // The listener ignores the status updates it receives.
        PrinterEsc mPrinter = new PrinterEsc(new Printer.Listener() {
            @Override
            public void onStatusRead(Printer.Status status) {

            }
        });

        PrinterEsc.AutoCutter autoCutterPresent = mPrinter.HasAutoCutter();

        psCommon.PrinterCapabilities result = new psCommon.PrinterCapabilities();
        result.isGraphicModeSupported = mPrinter.isPrintingInBitmapModeSupported();
        // Only AutoCutter.Present counts as a cutter; any other answer gives false.
        result.isPaperCutterPresent = autoCutterPresent == PrinterEsc.AutoCutter.Present;

        return result;
    }

    public void write(byte [] b, OutputStream ostream) throws IOException
    {
        // A null stream, which serialDevice returns when it holds no port, is reported as an
        // IOException before anything is sent.
        if(ostream == null)
            throw new IOException();

        // i advances only after a successful write, so the inner loop keeps retrying the same byte
        // until it goes out, times out, or fails with another error.
        for(int i = 0; i < b.length;){
            long timeOut = System.currentTimeMillis() + TimeOutMs;
            while(true) {

                if(timeOut < System.currentTimeMillis()){
                    android.util.Log.d("Send time out for ", Integer.toString(b.length));
                    return;
                }

                try {
                    ostream.write(b[i]);
                    ++i;
                    break;
                } catch (IOException ex) {
                    // Only an IOException caused by an ErrnoException with errno EAGAIN, the
                    // non-blocking "try again" code, is retried. Any other failure is logged and
                    // rethrown.
                    final boolean timeOutException =  (ex.getCause() instanceof android.system.ErrnoException) &&
                            (((android.system.ErrnoException)(ex.getCause())).errno == android.system.OsConstants.EAGAIN);

                    if(timeOutException == false) {
                        android.util.Log.d("Exception on sending ", Integer.toString(b.length));
                        throw ex;
                    }
                    try {
                        // An interrupt during the pause is printed, and the retry loop carries on.
                        Thread.sleep(100);
                    } catch (
                            InterruptedException e
                            ) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void print_legacy(byte[] commandToPrint) {
        try {
            SDEV = new serialDevice(
                    new File(""),
                    115200,
                    pEnum.SerialPortBitsEnum.b_8,
                    pEnum.SerialPortParityEnum.prt_None,
                    pEnum.SerialPortStopBitsEnum.sb_1);
            {
                OutputStream outputStream = SDEV.getOutputStream();
                if (outputStream != null) {
                    // This runs length / 48 + 1 times. Example: 100 bytes give blocks of 48, 48
                    // and 4. 96 bytes give 48, 48 and a final block of 0 bytes, which writes an
                    // empty array.
                    for (int i_byteBlocks = 0; i_byteBlocks <= ((commandToPrint.length / 48)); i_byteBlocks++) {
                        int finalSize = commandToPrint.length - (i_byteBlocks * 48);
                        finalSize = finalSize > 48 ? 48 : finalSize;
                        byte[] finalByteOut = new byte[finalSize];
                        for (int iByte = 0; iByte < finalSize; iByte++)
                            finalByteOut[iByte] = commandToPrint[(i_byteBlocks * 48) + iByte];

                        // Each block gets up to ten attempts, 10 ms apart. After ten failures the
                        // block is left unsent and the next block follows.
                        int tryPrinting = 10;
                        while (tryPrinting > 0) {
                            try {
                                outputStream.write(finalByteOut);
                                outputStream.flush();
                                tryPrinting = 0;
                            } catch (IOException e) {
                                //An error has occurred
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException ee) {
                                    e.printStackTrace();
                                }
                                tryPrinting--;
                            }
                        }
                        try {
                            // There is a 30 ms pause after every block, whether or not it was
                            // sent.
                            Thread.sleep(30);
                        } catch (
                                InterruptedException e
                                ) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            SDEV.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean doOpen() {
        try {
            // The port opened here stays in SDEV for getInputStream and getOutputStream until
            // doClose.
            SDEV = new serialDevice(new File(""), 115200, pEnum.SerialPortBitsEnum.b_8, pEnum.SerialPortParityEnum.prt_None, pEnum.SerialPortStopBitsEnum.sb_1);
        } catch (IOException e) {
            return false;
        }

        return true;
    }

    public void doClose() {
        if (SDEV != null)
            SDEV.close();
    }

    public InputStream getInputStream() {
        // Returns null while SDEV is unset.
        if (SDEV != null)
            return SDEV.getInputStream();

        return null;
    }

    public OutputStream getOutputStream() {
        if (SDEV != null)
            return SDEV.getOutputStream();

        return null;
    }
}
