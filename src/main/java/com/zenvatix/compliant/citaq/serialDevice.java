/*
 * Opens a serial port through SerialPortCitaq, exposes its streams and adds a timed, chunked write
 * helper. Callers take the output stream from the wrapper and pass it to sendToOutputStream, which
 * writes on a worker thread in 64-byte blocks with retries while the caller waits up to a timeout.
 * When the wait runs out the worker is interrupted and given a further bounded wait. The helper
 * returns true only when every byte was counted as written and throws an IOException otherwise.
 */
package com.zenvatix.compliant.citaq;

import android_serialport_api.SerialPortCitaq;

import com.zenvatix.siobase.common.pEnum;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.ClosedByInterruptException;

public class serialDevice {

    /**
     * Set by either constructor; the stream getters return null while it is null.
     */
    private SerialPortCitaq sPort = null;

    public serialDevice(File phPort, int piSpeed, pEnum.SerialPortBitsEnum pfeData, pEnum.SerialPortParityEnum pfeParity, pEnum.SerialPortStopBitsEnum pfeStpBits) throws SecurityException, IOException {

        if (phPort.getAbsolutePath().contains("")) {
            sPort = new SerialPortCitaq(phPort, piSpeed, 0, true) ;
        }
        else {
            sPort = new SerialPortCitaq(phPort, piSpeed, 0, false) ;
        }
    }

    /**
     * The fourth SerialPortCitaq argument is true only for the Hardware protocol; the speed is
     * passed through unchanged and the third argument is always 0.
     */
    public serialDevice(File phPort, int piSpeed, pEnum.SerialPortBitsEnum pfeData, pEnum.SerialPortParityEnum pfeParity, pEnum.SerialPortStopBitsEnum pfeStpBits, pEnum.SerialPortProtocolEnum pfeProtocol) throws SecurityException, IOException {

        if (pfeProtocol == pEnum.SerialPortProtocolEnum.Hardware) {
            sPort = new SerialPortCitaq(phPort, piSpeed, 0, true) ;
        }
        else {
            sPort = new SerialPortCitaq(phPort, piSpeed, 0, false) ;
        }
    }

	
	public InputStream getInputStream() {
		if(sPort != null)
			return sPort.getInputStream();
		else
			return null;
	}

    public OutputStream getOutputStream() {
        if(sPort != null)
            return sPort.getOutputStream();
        else
            return null;
    }

    /**
     * Reports true in every case; a null port is simply not closed.
     */
    public boolean close() {

            boolean closed = true;

            if(sPort != null)
                sPort.close();

            return closed;
    }

    /**
     * Blocks the caller, waiting toWait ms (0 means 3000) for the writer before interrupting it
     * and waiting again. A stored IOException or a short byte count ends in an IOException rather
     * than a return value.
     */
    public boolean sendToOutputStream(OutputStream ps, byte[] pbData, long toWait) throws IOException, InterruptedException {

        if(toWait == 0) toWait = 3000;
        // One-element arrays let the anonymous writer thread update values the caller reads after
        // the joins.
        final int[] iLength = {0};

        final boolean[] cancelExec = {false};
        final IOException[] maybeException = {null};

        Thread write = new Thread(){
            @Override
            public void run() {

                try {

                    int PACKAGESIZE = 64;
                    // The loop runs length/64 + 1 times: 130 bytes give blocks of 64, 64 and 2,
                    // while for 128 bytes the last pass writes an empty block.
                    for (int j=0; j<=(pbData.length / PACKAGESIZE);j++){


                        int iSize = pbData.length - j*PACKAGESIZE;
                        if (iSize > PACKAGESIZE) iSize = PACKAGESIZE;
                        byte[] barcodeBytes = new byte[iSize];

                        for (int i = 0; i < iSize; i++) {
                            barcodeBytes[i] = pbData[j*PACKAGESIZE+i];
                        }


                        // A write that throws is retried up to three times, 10 ms apart, and only
                        // a successful write adds to iLength.
                        int RETRIES = 3;
                        while (RETRIES > 0){
                            try {
                                ps.write(barcodeBytes);
                                iLength[0] += iSize;
                                RETRIES = 0;
                            }
                            catch (Exception ex){
                                RETRIES--;
                                Thread.sleep(10);
                            }
                        }
                        // A block that failed three times stops the write; nothing is sent past the gap
                        if (iLength[0] < j*PACKAGESIZE + iSize) break;

                        // Flushes after each block; an IOException from the flush lands in the
                        // outer catch and is rethrown to the caller.
                        ps.flush();

                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            // Cancelled: nothing more is sent
                            break;
                        }
                    }

                } catch (ClosedByInterruptException e) {

                } catch (IOException e) {
                    // Store the IOException that we received to rethrow it later
                    maybeException[0] = e;
                }catch (Exception ex){

                }

            }
        };
        // Started only after the first wait runs out; interrupting the writer ends its sleeps and,
        // on interruptible channels, its blocked write.
        Thread t = new Thread() {
            public void run() {
                // Cancel our write process
                write.interrupt();
                cancelExec[0]  = true;
            }
        };

        // Each extra wait after cancelling is 20 s, or 90 s for data over 20000 bytes, so a stuck
        // call can block for toWait plus two such waits.
        int TIMEOUTFORCLOSE = 20000;
        if (pbData.length >20000) TIMEOUTFORCLOSE = 90000;

        write.start();

        // An InterruptedException from these joins reaches the caller.
        write.join(toWait);
        if (write.isAlive()) {
            t.start();
            t.join(TIMEOUTFORCLOSE);
            write.join(TIMEOUTFORCLOSE);
            if (write.isAlive()) {

            }
        }

        // If we got an IOException rethrow it
        if (maybeException[0] != null) throw maybeException[0];
        // A write that timed out, was cancelled or gave up on a block did not send everything
        if (iLength[0] < pbData.length) throw new IOException("Serial write incomplete: " + iLength[0] + " of " + pbData.length + " bytes");

        return true;

    }

}
