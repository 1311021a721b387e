/*
 * Driver connection over an already created Bluetooth socket. bind connects on a new thread, which
 * then stays in registerReceiver as the reader loop, passing each block of bytes read to
 * events.onReceive. send writes on the caller's thread. The taskAlive flag ties the two together:
 * the loop runs while it is set, and unbind clears it before closing the socket, so the resulting
 * read failure does not report onUnbound.
 */
package com.calbelia.android.sdk.powapos.common.communication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Looper;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.base.PowaLog;
import com.calbelia.android.sdk.powapos.common.utils.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PowaBluetoothSocketConn extends PowaDriverConn {

    private static String TAG = "PowaBluetoothSocketConn";
	Context hostActivity = null;

    byte[] commandResp;
    InputStream in;
    OutputStream out;
    
    boolean taskAlive = false;
    
    BluetoothSocket socket;
    
    public PowaBluetoothSocketConn(Context context, BluetoothSocket socket, PowaDriverConn.ConnectionEvents conn) 
    {
        super(context, conn);
    
        hostActivity = context;
        
        this.socket = socket;
    }    
    
	@Override
	public void bind() 
	{
		// Connecting blocks, so it runs off the caller's thread; the same thread then becomes the
		// reader.
		new Thread() {
			public void run() {
				try 
				{
				    
				    // Discovery is cancelled before connecting, because an ongoing discovery slows
				    // a Bluetooth connection.
				    BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
				    socket.connect();
				    
                    in = socket.getInputStream();
                    // Gives this worker thread a Looper; the thread never runs loop() because it
                    // stays in the read loop below.
                    Looper.prepare();

                    out = socket.getOutputStream();

                    // onBound fires before the read loop starts, and registerReceiver does not
                    // return until reading stops.
                    events.onBound();

                    registerReceiver();
                } catch (Exception e) {
                	try{ 
                		
                		socket.close();
                	} 
                	catch(Exception e2) {}
                	
                	PowaLog.getInstance().log(TAG, e.getMessage());
                	
                	taskAlive = false;                
                	// A failure during connect or stream setup closes the socket and is reported
                	// once as CONNECTION_FAILED.
                	events.onError(PowaDriverConn.Error.CONNECTION_FAILED);
                }
			}
		}.start();				    
	}

	@Override
	public boolean isBound() {
		if (socket != null && socket.isConnected())
			return true;
		return false;
	}

	@Override
	public void send(byte[] command) {
		
		// Writes are silently dropped while the socket is not connected.
		if (!isBound())
			return;
		
		try {
			
			String hex = String.valueOf(ByteUtils.byteArrayToHexStringPretty(command));
		    PowaLog.getInstance().logInternal(TAG, "Data: (" + hex +") ");
		    
		    out.write(command);
		    out.flush();
		    
		    PowaLog.getInstance().logInternal(TAG, "Data sended.");
		} 
		catch (IOException e)
		{
		    // A write error is logged and closes the socket; no event is raised from here.
		    PowaLog.getInstance().logInternal(TAG, e.getMessage());
		    try {
		        socket.close();
		    }
		    catch(IOException ex2) {}
		}
			
	}

    /**
     * Runs on the bind thread until taskAlive is cleared.
     */
    private void registerReceiver()
    {
        taskAlive = true;
        
        while (taskAlive)
        {
        	try{
                commandResp = receive();
                	
                if (commandResp != null)
                {
                	PowaLog.getInstance().logInternal(TAG, "Data received.");
                	events.onReceive(commandResp);
                	commandResp = null;
                }
        	} catch (Exception e)
        	{
        		PowaLog.getInstance().log(TAG, e.getMessage());
        		
        		// The guard makes onUnbound fire at most once, and not at all after unbind, which
        		// clears taskAlive first.
        		if (taskAlive)
        		{
        			taskAlive = false;
        			events.onUnbound();
        		}
        		
        		try{
        			socket.close();
                } 
                catch(IOException ex2) {}
        	}
        }
    }

    /**
     * Waits 25 ms, then blocks on one read of up to 1024 bytes and returns exactly the bytes read,
     * or null when the read returns 0 or -1. A device reply longer than 1024 bytes, or one that
     * arrives in pieces, reaches onReceive as several arrays.
     */
    private byte[] receive() throws Exception
    {
    	try {
    		Thread.sleep(25);
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
        
        int bufferSize = 1024;
        byte[] commandIn = new byte[bufferSize];

        int amount = in.read(commandIn, 0, commandIn.length);

        if (amount > 0) {
            byte[] newResp = new byte[ amount ];
            System.arraycopy(commandIn, 0, newResp, 0, amount);

            return newResp;
        }

        return null;
    }

	@Override
	public void unbind() {
		taskAlive = false;
		
        try {
        	socket.close();
        } 
        catch(IOException ex2) {}
		
	}

}
