/*
 * Client-side TLS link. connect opens a non-blocking socket, waits up to timeOut milliseconds for
 * the TCP connection, runs a TLS 1.2 handshake through SSLSocketChannel, and then starts that
 * channel on its own reader thread. send, receive and ready all use the channel that connect
 * created, so they need a successful connect first. receive gathers bytes with readWithTimeout and
 * copies them into the caller's array, and close stops the reader thread and closes the channel.
 */
package com.pax.poslink.network;

import com.pax.poslink.Log;
import com.pax.poslink.ssl.SSLSocketChannel;
import com.pax.poslink.util.ArrayUtil;
import com.pax.poslink.util.LogStaticWrapper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

/**
 * TLS connection; this endpoint can only be a client
 */
public class SSLConnection extends IConnection {


    private SSLSocketChannel channel = null;
    protected final String ip;
    protected final int port;
    protected final int timeOut;
    private Thread readerThread;

    public SSLConnection(String ip, int port, int timeOut) {
        this.ip = ip;
        this.port = port;
        this.timeOut = timeOut;
    }

    @Override
    public int connect() {
        // Start point for the timeOut limit, which covers only the TCP connect phase, not the
        // handshake.
        long startTime = System.currentTimeMillis();
        SocketChannel socketChannel = null;
        try {
            socketChannel = SocketChannel.open();
            socketChannel.configureBlocking(false);

            InetSocketAddress socketAddr = new InetSocketAddress(ip, port);
            socketChannel.connect(socketAddr);
            LogStaticWrapper.getLog().v("ip:" + ip + " port:" + port);
            // Polls without sleeping until the connection completes; once more than timeOut ms
            // have passed, it returns -2.
            while (!socketChannel.finishConnect()) {
                if (timeOut < System.currentTimeMillis() - startTime) {
                    closeQuietly(socketChannel);
                    return -2;
                }
            }
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            // Null key and trust managers make JSSE use its defaults, and no client certificate is
            // offered.
            sslContext.init(null, null, new SecureRandom());

            channel = new SSLSocketChannel(socketChannel, 10240, sslContext);
            int hsResult = channel.doHandShake();
            // A negative handshake result closes the channel, which holds the socket, and returns
            // -1.
            if (hsResult < 0) {
                channel.close();
                return -1;
            }
        } catch (IOException e) {
            Log.exceptionLog(e);
            closeQuietly(socketChannel);
            return -1;
        } catch (IllegalArgumentException e) {
            Log.exceptionLog(e);
            return -3;
        } catch (Exception e) {
            Log.exceptionLog(e);
            return -1;
        }
        // The channel is the Runnable run by the reader thread, which starts only after a
        // successful handshake.
        readerThread = new Thread(channel);
        readerThread.start();
        return 0;
    }

    @Override
    public void send(String data) {
        LogStaticWrapper.getLog().v(Log.Convert2Hex(data, 0));

        try {
            // Data is sent as UTF-8 bytes; write errors are only logged and not reported to the
            // caller.
            channel.write(ByteBuffer.wrap(data.getBytes("utf-8")));
        } catch (IOException e) {
            Log.exceptionLog(e);
        }
    }

    @Override
    public int receive(byte[] responce, int offset, int timeOut) {
        super.receive(responce, offset, timeOut);

        List<Byte> tmpResponse = new ArrayList<>(4096);
        // The timeOut argument is passed as the wanted byte count, while the overall wait uses the
        // constructor's timeOut. For example, receive(buf, 0, 100) waits up to this.timeOut ms for
        // 100 bytes.
        int readSize = readWithTimeout(timeOut, this.timeOut, tmpResponse);
        // Negative codes pass through unchanged: -1 on a read failure, -2 when nothing arrived in
        // time.
        if (readSize < 0){
            return readSize;
        }
        // responce must have room for offset plus the returned count.
        for (int i = 0; i < tmpResponse.size(); i++) {
            responce[offset + i] = tmpResponse.get(i);
        }
        return readSize;
    }

    @Override
    public boolean ready() {
        return channel.available() > 0;
    }

    @Override
    public void reset() {

    }

    @Override
    public void close() {
        // Both fields are nulled, so a second close does nothing.
        if (readerThread != null) {
            readerThread.interrupt();
            readerThread = null;
        }
        if (channel != null) {
            channel.close();
            channel = null;
        }
    }

    /**
     * Read data until <br>
     * Read Complete<br>
     * Timeout<br>
     * An Exception occurrence<br>
     * if <i>Read Complete</i> or <i>Timeout</i> with data, Return data length
     * else return negative interger
     * @param minReadlen number of bytes wanted
     * @param overAllTimeout overAllTimeout
     * @param data receives the bytes read
     * @return data length, -1 on exception, -2 on timeout without data
     */
    private int readWithTimeout(int minReadlen, final int overAllTimeout, final List<Byte> data) {
        // A request for zero bytes returns 0 without touching the channel.
        if (minReadlen == 0) {
            return minReadlen;
        }
        long startTime = System.currentTimeMillis();
        int cLen = 0;
        while (!isTimedOut(startTime, overAllTimeout)) {
            try {
                // Drains what is available but reads at most the bytes still missing. For
                // minReadlen 100, 40 available bytes are all read, while 150 available yield only
                // 100.
                while ((cLen = channel.available()) > 0) {
                    // wait until  data length >= minReadlen
                    if (data.size() >= minReadlen) {
                        return data.size();
                    }

                    if (cLen < (minReadlen - data.size())) {
                        // receive all, but data is not enough
                        ArrayUtil.addByteArray(data, channel.read(cLen));
                    } else {
                        // receive data contains whole packet
                        ArrayUtil.addByteArray(data, channel.read(minReadlen - data.size()));
                    }
                }
            } catch (Exception e) {
                LogStaticWrapper.getLog().exceptionLog(e);
                e.printStackTrace();
                return -1;
            }

            // Returns as soon as any data has arrived and the channel is momentarily empty, so
            // fewer than minReadlen bytes may come back. For example, with 40 of 100 bytes read
            // and nothing more available, it returns 40.
            if (data.size() > 0) {
                // data length is > 0, but < minReadlen.
                // return received data length
                return data.size();
            }
        }
        // Read 0 data, And timeout.
        return -2;
    }

    private static void closeQuietly(SocketChannel socketChannel) {
        if (socketChannel == null) {
            return;
        }
        try {
            socketChannel.close();
        } catch (IOException e) {
            Log.exceptionLog(e);
        }
    }

    private static boolean isTimedOut(final long startTime, final int overAllTimeout) {
        // True once more than overAllTimeout ms have passed since startTime.
        return overAllTimeout < (System.currentTimeMillis() - startTime);
    }
}
