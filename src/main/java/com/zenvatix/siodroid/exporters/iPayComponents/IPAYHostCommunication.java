/*
 * Sends one request to a host over TLS and reads back one length-prefixed response, with the whole
 * exchange done in the AsyncTask background step. doInBackground checks its inputs, opens a socket
 * through getConnection, sends the data with Write, reads a two-byte size header, then fills the
 * rest with Read. It returns the full response, header included, or null after any failed check,
 * write, read or I/O error, and its finally block always attempts to close the socket. Trust
 * material comes from the static mCertificate, which all instances share.
 */
package com.zenvatix.siodroid.exporters.iPayComponents;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class IPAYHostCommunication extends AsyncTask<Void, Void, byte[]> {
    /**
     * The response begins with this many bytes, which give the body length.
     */
    public static final int LENGHT_OF_SIZE_HEADER = 2;

    private String mHostAddress = null;
    private int mHostPort;
    private byte[] mData = null;
    private byte[] mCertificateFingerPrint = null;
    /**
     * Static and read by the static getConnection, so it affects every connection made in the
     * process.
     */
    private static X509Certificate mCertificate = null;

    public IPAYHostCommunication(String pHostUrl, int pHostPort, byte[] pData, byte[] pCertificate) {
        mHostAddress = pHostUrl;
        mHostPort = pHostPort;
        mCertificateFingerPrint = pCertificate;
        mData = pData;
    }

    /**
     * Builds an empty key store that holds mCertificate when it is set, makes a default-algorithm
     * trust manager from it, and opens a TLS socket through a custom X509TrustManager wrapped
     * around that manager. Returns null if the TLS context cannot be created or initialised, while
     * an IOException from connecting propagates to the caller.
     */
    public static SSLSocket getConnection(String pHostAddress, int pPort) throws IOException {
        TrustManagerFactory tmf = null;

        try {
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream creates an empty store, so mCertificate, when set, is its
            // only entry.
            ks.load(null, null);
            if (mCertificate != null) {
                ks.setCertificateEntry(mCertificate.getSubjectX500Principal().getName(), mCertificate);
            }
            tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);

        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }
        TrustManager[] tms = tmf.getTrustManagers();
        X509TrustManager tm = null;
        // Takes the first X509TrustManager and logs the subject and issuer of each certificate it
        // accepts.
        for (TrustManager t : tms) {
            if (t instanceof X509TrustManager) {
                tm = (X509TrustManager) t;
                X509Certificate[] acceptableCerts = tm.getAcceptedIssuers();
                for (X509Certificate cert :
                        acceptableCerts) {
                    Log.d("ANCHOR", "S:" + cert.getSubjectDN().getName() + "\nI:" + cert.getIssuerDN().getName());
                }
                break;
            }
        }
        final X509TrustManager finalTm = tm;
        TrustManager[] trustManagers = new TrustManager[]{new X509TrustManager() {
            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return finalTm.getAcceptedIssuers();
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                if (chain[0].getIssuerDN().equals(chain[0].getSubjectDN())) {
                    boolean validCert = false;
                    if (mCertificate != null) {
                        String msIssuer = chain[0].getIssuerDN().toString().replace("Intercard", "ICARD");
                        String irsIssuer = mCertificate.getIssuerDN().toString();
                        validCert = msIssuer.equalsIgnoreCase(irsIssuer);
                    }
                    // Self-signed certificates not matching the known one go through normal validation
                    if (!validCert) {
                        finalTm.checkServerTrusted(chain, authType);
                    }
                } else {
                    finalTm.checkServerTrusted(chain, authType);
                }
            }

            // Client certificates are passed unchanged to the store-based trust manager.
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                finalTm.checkClientTrusted(chain, authType);
            }
        }};
        SSLSocket sslSocket = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, null);
            Log.v("getConnection Update: ", "Before sslContext.getSocketFactory().createSocket('" + pHostAddress + "', " + pPort + ").");
            sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(pHostAddress, pPort); //creating socket to the given host
            Log.v("getConnection Update: ", "After sslContext.getSocketFactory().createSocket('" + pHostAddress + "', " + pPort + ").");

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return sslSocket;
    }

    @Override
    protected byte[] doInBackground(Void... params) {
        Log.v("Stage 4/5 Update: ", "Just entered in doInBackground routine.");
        Socket sslSocket = null;
        byte pay_load_length_in_byte_array[] = new byte[LENGHT_OF_SIZE_HEADER];
        byte[] transactionByte = null;
        byte[] rxByte = null;
        InputStream input_stream = null;

        try {
            // A null or empty host, null or empty data, or a negative port returns null before any
            // network access.
            if (mHostAddress == null || mHostAddress.equalsIgnoreCase("")) {
                Log.e("Stage 4/5 Update: ", "Invalid Host Address.");
                rxByte = null;
                return rxByte;
            }
            if (mData == null || mData.length == 0) {
                return null;
            }
            if (mHostPort < 0) {
                Log.e("Stage 4/5 Update: ", "Invalid Host Port.");
                rxByte = null;
                return rxByte;
            }

            new MPOSGetCertificate();
            // A missing fingerprint is only logged, and the exchange still goes ahead.
            if (mCertificateFingerPrint == null) {
                Log.e("Stage 4/5 Update: ", "No fingerprint found.");
            }
            int total_bytes_written = 0;
            int request_packet_length;

            Log.v("Stage 4/5 Update: ", "Before getConnection().");
            // sslSocket is always null here, so each run makes a new connection. If getConnection
            // returns null, Write hits an exception inside its try and returns 0, which ends the
            // task with null.
            if (sslSocket == null) {
                sslSocket = getConnection(mHostAddress, mHostPort);
            }

            Log.v("Stage 4/5 Update: ", "Before write().");
            total_bytes_written = Write(sslSocket, mData, 0, mData.length);
            Log.v("Stage 4/5 Update: ", "After write().");

            // A mismatch means Write returned 0 after its time check or an exception.
            if (total_bytes_written != mData.length) {
                return null;
            }

            // From here, a blocking read that gets no data for 40 seconds throws a timeout
            // IOException, which lands in the catch below.
            sslSocket.setSoTimeout(40000);
            input_stream = sslSocket.getInputStream();

            //Check for first bytes to come in
            Log.v("Stage 4/5 Update: ", "Before read().");
            // One read must return both header bytes, so a single byte or end-of-stream (-1)
            // counts as failure.
            int bytesRead = input_stream.read(pay_load_length_in_byte_array, 0, pay_load_length_in_byte_array.length);
            Log.v("Stage 4/5 Update: ", "After read().");
            if (bytesRead != pay_load_length_in_byte_array.length) {

                // Read error nothing to read from server/homego.
                return null;
            }
            //Allocate rxByte buffer here for Socket
            int dataLength = LENGHT_OF_SIZE_HEADER + Integer.parseInt(MPOSCommunication.bytesToHex(pay_load_length_in_byte_array), 16);
            // The hex text of the two header bytes is parsed base 16 as the body length, and the
            // header size is added to it. Header text 012C gives 300 + 2 = 302 bytes.
            request_packet_length = dataLength;
            rxByte = new byte[request_packet_length];

            // Copying the header in makes the returned array the whole message, and Read then
            // fills it from index 2 onward.
            System.arraycopy(pay_load_length_in_byte_array, 0, rxByte, 0, LENGHT_OF_SIZE_HEADER);
            // A short body zeroes the partial buffer and returns transactionByte, which is still
            // null here, so a partial response is never returned.
            if (!((bytesRead + Read(input_stream, rxByte, bytesRead, request_packet_length - bytesRead)) == request_packet_length)) {
                if (rxByte != null) {
                    try {
                        Arrays.fill(rxByte, 0, rxByte.length, Byte.valueOf("0"));
                        return transactionByte;
                    } catch (Exception ex) {
                    }
                    return transactionByte;
                }
            }
            transactionByte = rxByte;

        } catch (IOException he) {
            he.printStackTrace();
            {
                // A buffer already allocated is zeroed. Either way the result is null, because
                // transactionByte is set only after a full read.
                if (rxByte != null) {
                    try {
                        Arrays.fill(rxByte, 0, rxByte.length, Byte.valueOf("0"));
                        return transactionByte;
                    } catch (Exception ex) {
                    }
                    return transactionByte;
                }
            }

        } finally {
            // Any failure while closing, including a null socket, is swallowed so the result is
            // still returned.
            try {
                // ensure Socket/connection close
                sslSocket.getOutputStream().close();
                sslSocket.getInputStream().close();
                sslSocket.close();
            } catch (Exception ex) {
            }

        }
        return transactionByte;
    }

    /**
     * @param inStream Socket InputStream
     * @param rxByte   Response buffer to hold data received from server/host
     * @param offset   Start position in buffer from which writing in buffer starts
     * @param BYTE_TO_READ Maximum number of bytes to receive from server
     * @return Number of bytes read from buffer
     */
    public static int Read(InputStream inStream, byte[] rxByte, int offset, int BYTE_TO_READ) {
        // Loops until BYTE_TO_READ bytes are stored from offset, a read returns 0 or less, or 40
        // seconds of uptime have passed. The time check runs only between reads, so a single
        // blocked read is limited by the socket's own timeout, which doInBackground sets to 40
        // seconds. Exceptions are printed and the count so far is returned. For offset 2 and 300
        // bytes, reads of 200 and then 100 fill indexes 2 to 301 and return 300.
        int totalBytesRead = 0;
        int bytesRead = 0;
        // packetCounter stays at the start offset, and the write position advances by
        // totalBytesRead.
        int packetCounter = offset;

        long start = SystemClock.uptimeMillis();
        try {
            do {
                // Stop waiting for socket response after 40 seconds
                if (SystemClock.uptimeMillis() > (start + 40000)) {
                    return totalBytesRead;
                }
                bytesRead = inStream.read(rxByte, packetCounter + totalBytesRead, BYTE_TO_READ - totalBytesRead);

                totalBytesRead = totalBytesRead + bytesRead;

            } while (bytesRead > 0 && totalBytesRead < BYTE_TO_READ);

            return totalBytesRead;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalBytesRead;
    }

    /**
     * Writes data to the socket.
     *
     * @return Number of bytes written, or 0 on error or timeout
     */
    public static int Write(Socket socket, byte[] data, int offset, int dataLength) {
        long start = SystemClock.uptimeMillis();
        OutputStream output_stream;
        try {
            Log.v("Write Update: ", "Before socket.getOutputStream().");
            output_stream = socket.getOutputStream();
            Log.v("Write Update: ", "After socket.getOutputStream().");
            // The 20-second check runs once, after getting the stream and before writing, so the
            // write and flush themselves are not timed.
            if (SystemClock.uptimeMillis() <= (start + 20000)) {
                Log.v("Write Update: ", "Before outStream.write().");
                output_stream.write(data, offset, dataLength);
                Log.v("Write Update: ", "After outStream.write().");
                output_stream.flush();
                Log.v("Write Update: ", "After outStream.flush().");
                // The full dataLength is reported, since OutputStream.write either writes every
                // byte or throws.
                return dataLength;
            }
            Log.v("Write Update: ", "BREAK TIMEOUT.");
        } catch (Exception e) {
            Log.v("Write Update: ", "EXCEPTION: " + e.getMessage());
            e.printStackTrace();
        }
        return 0;
    }

}
