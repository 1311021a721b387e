/*
 * Frames requests and reads responses over the streams held by ConnectThread, each message
 * carrying a two-byte big-endian length that counts the header itself. SendMPOS prepends that
 * header and writes, while ReadMPOS polls for the header, checks the length, reads the rest into a
 * fixed buffer and hands it to MPOSResponse.Parse. Both are static and need
 * ConnectThread.isConnected to be true; otherwise they log and fail.
 */
package com.zenvatix.siodroid.exporters.iPayComponents;

import android.bluetooth.BluetoothAdapter;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class MPOSCommunication extends Thread {

    public static final int LENGHT_OF_SIZE_HEADER = 2;
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    private Socket mSocket = null;
    private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();

    public static boolean SendMPOS(byte[] rData) {

        // add 2 bytes with lenght of request to start of request
        int mLenght = rData.length + LENGHT_OF_SIZE_HEADER;
        // Example: a 5-byte request gives a length of 7, sent as bytes 0x00 and 0x07 ahead of the
        // payload; lengths above 65535 lose their high bits.
        byte[] convData = new byte[mLenght];
        convData[0] = (byte) (mLenght >> 8);
        convData[1] = (byte) mLenght;

        System.arraycopy(rData, 0, convData, LENGHT_OF_SIZE_HEADER, rData.length);
        byte[] newData = convData;

        // Write errors are logged and reported as failure.
        if (ConnectThread.isConnected) {
            try {
                OutputStream MBTOfStream = ConnectThread.getOutputStream();
                MBTOfStream.write(newData);
                MBTOfStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            Log.e("Error: ", "Data not send. Device not connected");
            return false;
        }
        return true;
    }

    public static MPOSResponse ReadMPOS(int TimeOut) {
        // A timeout of 0 means 30000 milliseconds; other values are used as given.
        if (TimeOut == 0)
            TimeOut = 30000;
        MPOSResponse ret = null;
        if (ConnectThread.isConnected) {
            InputStream MBTIfStream = null;
            try {
                MBTIfStream = ConnectThread.getInputStream();
            } catch (Exception ex) {
                //
            }

            // Holds header and body together, so a message can be at most 3072 bytes including the
            // header.
            byte[] buff = new byte[3072];
            int read = 0;
            int sumRead = 0;
            long lStartTime = SystemClock.uptimeMillis();
            Log.v("WAITING FOR RECEIVE DATA FROM D200","WAITING FOR RECEIVE DATA FROM D200");
            // Polls available() without sleeping until the timeout ends. Returns null on timeout,
            // on disconnect, on an IO error, on a bad size or on a short body.
            while((SystemClock.uptimeMillis() < lStartTime+TimeOut)) {
                try {
                    if (ConnectThread.isConnected) {
                        if (MBTIfStream.available() > 0 ) {
                            // Asks only for the header bytes still missing, so a header split over
                            // two reads is joined across loop passes.
                            read = MBTIfStream.read(buff, sumRead, LENGHT_OF_SIZE_HEADER - sumRead);
                            sumRead += read;
                            Log.v("DATA RECEIVED FROM D200","Received: "+read+" and Total is: "+sumRead);
                            if (sumRead == LENGHT_OF_SIZE_HEADER) {
                                // the 2-byte header holds the total message length
                                String tmpData = bytesToHex(buff);
                                // Only the first four hex digits matter, being the two header
                                // bytes. Example: bytes 0x01 0x2C give "012C", a size of 300.
                                String mSize = tmpData.substring(0, 4);
                                int lSizeOfResponse = Integer.parseInt(mSize, 16);
                                if (lSizeOfResponse < LENGHT_OF_SIZE_HEADER || lSizeOfResponse > buff.length) {
                                    Log.e("Error: ", "Invalid response size: " + lSizeOfResponse);
                                    break;
                                }
                                do {
                                    // Blocking reads continue until the size is reached or read
                                    // returns 0 or less.
                                    read = MBTIfStream.read(buff, sumRead, lSizeOfResponse - sumRead);
                                    if (read > 0)
                                        sumRead += read;
                                } while ((read > 0) && (sumRead < lSizeOfResponse));
                                // A short body leaves the result null; otherwise Parse gets the
                                // body starting after the header and the total length.
                                if (sumRead == lSizeOfResponse)
                                    ret = MPOSResponse.Parse(buff, 2, sumRead);
                                break;
                            }
                        }
                    } else break;
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            }
            Log.v("END RECEIVING DATA FROM D200","END RECEIVING DATA FROM D200");
            return ret;
        } else Log.e("Error: ", "Data not read. Device not connected");
        return ret;
    }

    /**
     * Writes each byte as two uppercase hex digits, high nibble first, so a 3-byte input gives 6
     * characters.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public void cancel() {
        try {
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (IOException e) {
            //
        }
    }


}
