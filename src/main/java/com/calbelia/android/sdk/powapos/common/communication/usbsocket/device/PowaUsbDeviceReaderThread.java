/*
 * Reads raw chunks from the accessory input stream on its own thread and posts each non-empty
 * chunk, copied to its exact length, to the client handler as message code 2. A two-state loop
 * keeps reading until a read throws or reports end of stream. Either of those moves it to ERROR,
 * which posts code 5 and exits without the release step. After close() sets the flag, the loop
 * ends at the next successful read, then posts code 4 and drops its stream and handler references.
 */
package com.calbelia.android.sdk.powapos.common.communication.usbsocket.device;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.ClosedByInterruptException;

public class PowaUsbDeviceReaderThread extends Thread
{
	private String				TAG				= "Sam at PowaUsbDeviceReaderThread";

	private FileInputStream		mInputStream;
	private Handler				clientHandler;
	private boolean				running			= false;
	private boolean				closeCommand	= false;
	private State				currentState;
	/**
	 * Reused for every read; each chunk is copied into a new array before posting, so the handler
	 * never sees a later read overwrite its data.
	 */
	private byte[]				commandResponse	= new byte[256];

	private enum State { WAITING_RESPONSE, ERROR };

	public PowaUsbDeviceReaderThread( FileInputStream mInputStream, Handler clientHandler )
	{
		this.mInputStream = mInputStream;
		this.clientHandler = clientHandler;
		this.currentState = State.WAITING_RESPONSE;
	}

	@Override
	public void run()
	{
		super.run();
		running = true;

		while( running )
		{
			switch( currentState )
			{
				case WAITING_RESPONSE:
					// A read of zero bytes also counts as success, so only end of stream or an
					// exception reaches ERROR.
					if( readCommandResponse() == true )
					{
						if( closeCommand )
						{
							running = false;
						}
					}
					else
					{
						currentState = State.ERROR;
					}
					break;
				case ERROR:
					Log.v( TAG, "Leaving Reader Thread because an exception was thrown" );
					// 5: input stream closed
					sendMesgToClientHandler( null, 5 );
					// Returns without calling releaseUsbResources, so code 4 is not posted on this
					// path and the socket reacts to code 5 instead.
					return;

			}
		}

		releaseUsbResources();
	}

	private boolean readCommandResponse()
	{
		try
		{
			// Blocks until data arrives, so a close() request is only noticed after this call
			// returns.
			int ret = mInputStream.read( commandResponse );
			if( ret > 0 )
			{
				// Example: a 10-byte read posts a 10-byte array rather than the whole 256-byte
				// buffer.
				byte[] tempArray = new byte[ret];
				System.arraycopy( commandResponse, 0, tempArray, 0, ret );

				// 2: data received
				sendMesgToClientHandler( tempArray, 2 );
				Log.v( TAG, "Reading " + ret + " byte from Input buffer" );
				return true;
			}
			else if( ret < 0 )
			{
				Log.v( TAG, "ret=-1, Input buffer end reached" );
			}
			else
			{
				Log.v( TAG, "Read 0 byte from Input buffer" );
				return true;
			}
		}
		catch( ClosedByInterruptException e )
		{
			e.printStackTrace();
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		return false;
	}

	private void sendMesgToClientHandler( byte[] tempArray, int what )
	{

		Message mesg = clientHandler.obtainMessage();
		if( tempArray != null )
		{
			mesg.what = what;
			mesg.obj = tempArray;
			mesg.sendToTarget();
		}
		else
		{
			mesg.what = what;
			mesg.sendToTarget();
		}

	}

	private void releaseUsbResources()
	{
		Log.d( TAG, "closing Reader Thread" );
		// 4: reader thread closed
		sendMesgToClientHandler( null, 4 );
		// The stream is not closed here; PowaUsbDeviceSocket.closeAccessory closes it.
		mInputStream = null;
		clientHandler = null;
	}

	private void delay( int time )
	{
		try
		{
			Thread.sleep( time );
		}
		catch( InterruptedException e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Only sets the flag; the run loop checks it after its next successful read.
	 */
	public void close()
	{
		Log.d( TAG, "trying to close Reader Thread" );
		closeCommand = true;
	}
}
