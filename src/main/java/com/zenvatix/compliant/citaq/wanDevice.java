/*
 * Reads magnetic card tracks from a card service and exposes them as an InputStream. doOpen builds
 * the streams and binds to the service by package and action; once bound, a new thread asks the
 * service for one raw card read and the result arrives in ReadStub. ReadStub writes the first
 * present track, framed, into deviceBuffer, and the InputStream drains that buffer. Both sides
 * lock deviceBuffer because they run on different threads. doClose unbinds using the same
 * connection object that doOpen bound.
 */
package com.zenvatix.compliant.citaq;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.sunmi.aidl.MSCardService;
import com.sunmi.aidl.callback;
import com.zenvatix.siobase.common.psCommon;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class wanDevice {
    private static int deviceBufferCapacity = 128;
    /**
     * Position counts bytes stored and not yet read, because writes only put and reads clear.
     */
    private ByteBuffer deviceBuffer = ByteBuffer.allocate(deviceBufferCapacity);
    /**
     * Stays null until onServiceConnected assigns it, so sendable must not run before then.
     */
    private MSCardService sendservice;

    private InputStream inputStream;
    private OutputStream outputStream;

    public boolean doOpen() {
        inputStream = new InputStream() {
            @Override
            public int available() {
                synchronized (deviceBuffer) {
                    return deviceBuffer.position();
                }
            }
            @Override
            public int read() throws IOException {
                return 0;
            }
            @Override
            public int read(byte[] buffer) throws IOException {
                synchronized (deviceBuffer) {
                    int dataSize = deviceBuffer.position();
                    // Rewind moves position to 0 and keeps the limit at capacity, so get reads
                    // from the first stored byte.
                    deviceBuffer.rewind();
                    deviceBuffer.get(buffer, 0, dataSize);
                    deviceBuffer.clear();
                    return dataSize;
                }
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

        Intent intent = new Intent();
        intent.setPackage("com.sunmi.mscardservice");
        intent.setAction("com.sunmi.mainservice.MainService");

        // BIND_AUTO_CREATE creates the service if it is not running; connectionCallback receives
        // the binder.
        psCommon.context.bindService(intent, connectionCallback, Context.BIND_AUTO_CREATE);

        return true;
    }


    private class ConnectionCallback implements ServiceConnection {   // Takes the card service once bound and starts reading.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            sendservice = MSCardService.Stub.asInterface(service);
            // Each connection starts its own thread, which sends one read request.
            new Thread(sendable).start();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    ReadStub readStub = new ReadStub();
    /**
     * A single instance is kept so unbindService in doClose gets the same ServiceConnection that
     * bindService registered.
     */
    ConnectionCallback connectionCallback = new ConnectionCallback();
    Runnable sendable = new Runnable() {
        @Override
        public void run() {
            try {
                // One request per thread; its result comes back through readStub.MSCardInfo.
                sendservice.readRawMSCard(20000, readStub);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    class ReadStub extends callback.Stub {// Receives the card tracks and stores the first present one framed by '%' and '?'.

        @Override
        public void MSCardInfo(boolean success, final byte[] track1, byte[] track2, byte[] track3) throws RemoteException {
            byte[] pre = { 37 };
            byte[] post = { 63 };

            if (!success) {
                return;
            }

            if(deviceBuffer != null) {
                synchronized (deviceBuffer) {
                    if (track1 != null) {
                        byte[] trackInformation = concatByteArrays(pre, track1, post);
                        // The framed array is track1.length + 2 bytes, so the whole array is put;
                        // a 10-byte track stores 12 bytes after any unread data.
                        deviceBuffer.put(trackInformation, 0, track1.length + 2);
                    } else if (track2 != null) {
                        byte[] trackInformation = concatByteArrays(pre, track2, post);
                        deviceBuffer.put(trackInformation, 0, track2.length + 2);
                    } else if (track3 != null) {
                        byte[] trackInformation = concatByteArrays(pre, track3, post);
                        deviceBuffer.put(trackInformation, 0, track3.length + 2);
                    }
                }


            }
        }
    }

    /**
     * Sums all lengths first, then copies each array in argument order; {37}, {65,66}, {63} gives
     * 4 bytes.
     */
    public static byte[] concatByteArrays(byte[]... arrays) {
        int totalLength = 0;

        for (byte[] array : arrays) {
            totalLength += array.length;
        }

        byte[] combinedArray = new byte[totalLength];
        int offset = 0;

        for (byte[] array : arrays) {
            System.arraycopy(array, 0, combinedArray, offset, array.length);
            offset += array.length;
        }

        return combinedArray;
    }

    public static  <T> T[] concatAll(T[] first, T[]... rest) {
        int totalLength = first.length;
        for (T[] array : rest) {
            totalLength += array.length;
        }
        // copyOf keeps the runtime array type of first and sizes it for all inputs; the loop fills
        // the tail.
        T[] result = Arrays.copyOf(first, totalLength);
        int offset = first.length;
        for (T[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    /**
     * Accepts data only when data[0] is 1, with data[1] as the count of encoded bytes that follow.
     * {1, 2, 0x21, 0x22} gives "AB", since 0x21 + 0x20 is 'A'. Any other first byte returns null.
     */
    public byte[] getTrackInformation(byte[] data) {
        if (data == null) {
            return null;
        }

        byte[] trackInformation = null;

        try {
            if (data[0] == 0x01) {
                // Signed byte, so a count above 127 becomes negative; that array size throws and
                // the catch returns null.
                int numChar = data[1];

                trackInformation = new byte[numChar];

                System.arraycopy(data, 2, trackInformation, 0, numChar);

                byte [] untranslate = trackInformation;

                int b = 0;

                String str = "";

                // Each byte is stored as an offset from the space character.
                while(b < numChar) {
                    str = str + (char)((untranslate[b] & 0xFF) + 0x20);

                    b++;
                }

                trackInformation = str.getBytes();

            }
        } catch (Exception ex) {
            trackInformation = null;
        }

        return trackInformation;
    }

    public void doClose() {
        try {
            psCommon.context.unbindService(connectionCallback);
        } catch (IllegalArgumentException e) {
            // The card service was not bound.
        }
    }

    /**
     * Null until doOpen has run.
     */
    public InputStream getInputStream() { return inputStream; }

    public OutputStream getOutputStream() { return outputStream; }

}
