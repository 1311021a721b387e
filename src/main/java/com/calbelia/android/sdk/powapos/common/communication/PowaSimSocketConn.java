package com.calbelia.android.sdk.powapos.common.communication;

import android.content.Context;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.base.PowaLog;
import com.calbelia.android.sdk.powapos.common.utils.ByteUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Socket connection to a simulator.
 */
public class PowaSimSocketConn extends PowaDriverConn {

    private static String TAG = PowaSimSocketConn.class.getSimpleName();
    private static String URL = "192.168.42.27";
    Socket s;
    /**
     * The Command resp.
     */
    byte[] commandResp;
    BufferedInputStream in;
    BufferedOutputStream out;
    Context hostActivity = null;
    volatile boolean taskAlive = false;

    /**
     * Instantiates a new simulator socket conn.
     *
     * @param context        the context
     * @param connectionEvents the connection events
     */
    public PowaSimSocketConn(Context context, ConnectionEvents connectionEvents) {
        super(context, connectionEvents);
        this.hostActivity = context;
    }

    @Override
    public void bind() {

        // Runs on its own thread because connect blocks for up to 2000 ms. The same thread then
        // stays in the receive loop until taskAlive is cleared.
        taskAlive = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    setUpConnection();
                    registerReceiver();
                } catch (Exception e) {
                    // This catch covers connection setup, because the receive loop catches its own
                    // exceptions.
                    PowaLog.getInstance().log(TAG, e.getMessage());
                    taskAlive = false;
                    events.onError(PowaDriverConn.Error.CONNECTION_FAILED);
                }
            }
        }.start();
    }

    @Override
    public boolean isBound() {
        boolean isBound = false;
        if (s != null && s.isConnected() && !s.isClosed()) {
            isBound = true;
        }
        return isBound;
    }

    @Override
    public void send(byte[] bytes) {

        // When not connected, the bytes are dropped. Write errors are only logged, not rethrown.
        if (s != null && s.isConnected()) {
            try {
                out.write(bytes);
                out.flush();
                String message = ByteUtils.byteArrayToHexStringPretty(bytes);
                PowaLog.getInstance().logInternal(TAG, "Data Sended: (" + message + ") ");

            } catch (IOException e) {
                PowaLog.getInstance().log(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void unbind() {
        //Async cancel
        taskAlive = false;
        closeSocket();
        events.onUnbound();
    }

    private void closeSocket() {
        try {
            if (s != null) {
                s.close();
            }
        } catch (IOException e) {
            PowaLog.getInstance().log(TAG, e.getMessage());
        }
    }


    private void registerReceiver() {

        try {
            // receive() blocks until data arrives, the stream ends or the socket is closed.
            while (taskAlive) {

                commandResp = receive();

                if (commandResp != null) {
                    // Single-byte packets are control signals: 0x00 reports bound and 0xFF reports
                    // unbound. Any other single byte is only logged. Longer packets go to
                    // onReceive.
                    if (commandResp.length == 1) {
                        if (commandResp[0] == 0x00) {
                            //Report that it is connected.
                            events.onBound();
                        }
                        if (commandResp[0] == (byte) 0xFF) {
                            //Report that it is disconnected.
                            events.onUnbound();
                        }

                    } else {
                        events.onReceive(commandResp);
                    }

                    String message = ByteUtils.byteArrayToHexStringPretty(commandResp);
                    PowaLog.getInstance().logInternal(TAG, "Data received: (" + message + ") ");

                    commandResp = null;
                }
            }
        } catch (Exception e) {
            PowaLog.getInstance().log(TAG, "Error received.");
            taskAlive = false;
            closeSocket();
            events.onError(PowaDriverConn.Error.CONNECTION_FAILED);
        }
    }

    /**
     * Set up connection.
     *
     * @throws Exception the exception
     */
    private void setUpConnection() throws Exception {

            s = new Socket();
            // Connect timeout is 2000 ms on port 1234.
            s.connect(new InetSocketAddress(URL, 1234), 2000);
            in = new BufferedInputStream(s.getInputStream());
            out = new BufferedOutputStream(s.getOutputStream());

        // onBound fires only after both streams exist, so send can be called from the callback.
        events.onBound();
    }

    /**
     * Receive byte [ ].
     *
     * @return the byte [ ]
     */
    private byte[] receive() {

        try {

            //Read the data from the socket.
            int len = 0;

            // Blocks for the first byte, then reads only what available() reports, so one result
            // may hold part of a frame or several frames joined together. No framing is done here.
            int first = in.read();
            if (first < 0) {
                // End of stream: the simulator closed the socket.
                taskAlive = false;
                closeSocket();
                events.onUnbound();
                return null;
            }

            if (in.available() > 0) {

                byte[] databuf = new byte[in.available()];
                if ((len = in.read(databuf)) > 0) {
                    byte[] ret = new byte[len + 1];
                    ret[0] = (byte) first;
                    System.arraycopy(databuf, 0, ret, 1, len);

                    return ret;

                } else {
                    //No further data.
                    return new byte[]{(byte) first};
                }

            }
            else
            {
                return new byte[]{(byte) first};
            }

        } catch (IOException e) {
            PowaLog.getInstance().log(TAG, e.getMessage());
            return null;
        }
    }
}
