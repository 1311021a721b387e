/*
 * Writes commands to the accessory output stream, either from its own polling loop or directly on
 * the caller's thread. The loop polls every 2 ms: in IDLE it moves to COMMAND_AVAILABLE once the
 * queue is non-empty, then writes one command. On a write failure it posts code 1 to the client
 * handler and exits. send only queues; sendDirect queues and writes at once; sendWithThread queues
 * a copy and starts a short-lived thread that drains the queue. Every queue access and write
 * synchronizes on commandList. Release posts code 0 and clears the stream, handler and queue
 * references.
 */
package com.calbelia.android.sdk.powapos.common.communication.usbsocket.device;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calbelia.android.sdk.powapos.common.base.PowaLog;
import com.calbelia.android.sdk.powapos.common.communication.usbsocket.UsbCommandQueue;

import java.io.FileOutputStream;

public class PowaUsbDeviceSenderThread extends Thread
{
	private String						TAG						= "Sam at PowaUsbDeviceSenderThread";

	FileOutputStream					mOutputStream;
	UsbCommandQueue						commandList;
	byte[]								commandToSend;
	Handler								clientHandler;
	boolean								running;
	boolean								closeCommand			= false;
	boolean								sendToMcu				= false;
	PowaUsbDeviceSenderThread.State		currentState;
	public enum State
	{
		IDLE,
		COMMAND_AVAILABLE,
		ERROR
	};
	
	/**
	 * True while a drain thread from sendWithThread is running, so further calls only enqueue and
	 * that thread writes their commands too.
	 */
	boolean isSending = false;
	
	public PowaUsbDeviceSenderThread( FileOutputStream mOutputStream, Handler clientHandler )
	{
		this.mOutputStream = mOutputStream;
		this.clientHandler = clientHandler;
		this.commandList = new UsbCommandQueue();
		this.currentState = State.IDLE;
	}

	/**
	 * Sends queued commands one by one and reports a write failure to the client handler.
	 */
	@Override
	public void run()
	{
		super.run();
		running = true;

		while(running)
		{
			switch (currentState)
			{

				case COMMAND_AVAILABLE:
					if(sendOneCommand())
					{
						Log.d(TAG, "Sending Data Success");
						currentState = State.IDLE;
					}
					else
					{
						// Any exception from the write moves to ERROR, which ends the loop on the
						// next pass.
						currentState = State.ERROR;
					}
					break;

				case IDLE:
					if(closeCommand)
					{
						running = false;
					}
					else
					{
						// The lock is held only for the emptiness check; the command itself is
						// taken in sendOneCommand.
						synchronized (commandList)
						{
							if (!commandList.isEmpty())
								currentState = State.COMMAND_AVAILABLE;
						}

					}
					break;
				
				case ERROR:
					Log.v( TAG, "Leaving Writing Thread because an exception was thrown" );
					// 1: output stream closed
					sendToClientHandler( 1 );
					// Like the reader, this exit skips releaseUsbResources, so code 0 is not
					// posted.
					return;
			}
			
			// Every pass sleeps 2 ms, except the ERROR pass, which returns first.
			delay( 2 );
		}

		releaseUsbResources();
	}

	private boolean sendOneCommand()
	{
		// Java monitors are re-entrant, so this works when sendDirect or the drain thread already
		// holds the lock.
		synchronized (commandList)
		{
			try
			{
				// Writes whichever command the queue yields next, not necessarily the one a caller
				// just added.
				commandToSend = commandList.getNext();
				mOutputStream.write( commandToSend );
			}
			catch( Exception e )
			{
			    e.printStackTrace();
			    PowaLog.getInstance().logError(TAG, "writing to mcu failed, exception thrown.");
				return false;
			}
		}
		
		return true;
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
	 * Non-blocking send: only queues the command so that no commands are skipped.
	 * @param commandToSend the command to queue
	 */
	public void send( final byte[] commandToSend )
	{
		synchronized (commandList)
		{
			commandList.addLast( commandToSend );
		};
	}
		
	/**
	 * Blocking write: queues the command and writes it immediately while holding the
	 * command queue lock, so data cannot be sent out of order.
	 * @param commandToSend the command to write
	 */
	public void sendDirect( final byte[] commandToSend)
	{
		// Once a write has failed or close() ran, the flag stays set and later calls return
		// silently.
		if( closeCommand )
			return;
		
		synchronized (commandList)
		{
			// Enqueuing first keeps order with commands added by send or sendWithThread, because
			// sendOneCommand writes whatever the queue yields next.
			commandList.addLast(commandToSend);

			if(sendOneCommand())
			{ PowaLog.getInstance().log(TAG, "Sending Data Success"); }
			else
			{
				PowaLog.getInstance().logError(TAG, "Leaving Writing Thread because an exception was thrown");
				// The flag is set before release, so a later close() only sets it again and
				// returns because clientHandler is then null.
				closeCommand = true;
				releaseUsbResources();
			}
		}
	}
		
	public void sendWithThread(final byte[] commandToSend)
	{
		if( closeCommand )
			return;
		
		/*
		 * Synchronizing so that the queue is not modified while it is being drained
		 */
		synchronized (commandList)
		{
			// Copies the caller's array so later changes the caller makes to it do not alter the
			// queued bytes.
			byte[] tempArray = new byte[ commandToSend.length ];
			System.arraycopy( commandToSend, 0, tempArray, 0, commandToSend.length );
			commandList.addLast( tempArray );
			
			if( isSending == false )
			{
				isSending = true;
				
				Thread tempThread = new Thread(new Runnable()
				{
					public void run()
					{
						PowaLog.getInstance().log(TAG, "Starting Sender temporary thread");

						// The drain thread waits here until the caller leaves its synchronized
						// block, then holds the lock while it writes every queued command.
						synchronized (commandList)
						{
							while( !commandList.isEmpty() )
							{
								if( sendOneCommand() == true )
								{ PowaLog.getInstance().log(TAG, "Sending Data Success"); }
								else
								{
									PowaLog.getInstance().logError(TAG, "Leaving Writing Thread because an exception was thrown");									
									closeCommand = true;
									releaseUsbResources();
									// closeCommand is already set, so later sendWithThread calls
									// return before they reach isSending.
									return;
								}
							}

							PowaLog.getInstance().log(TAG, "Leaving Sender temporary thread");
							isSending = false;
						}
					}
				});
				tempThread.start();
			}
		}
	}
		
	private void sendToClientHandler( int what )
	{

		Message mesg = clientHandler.obtainMessage();
		mesg.what = what;
		mesg.sendToTarget();
	}

	private void releaseUsbResources()
	{
		// 0: sender thread closed
		sendToClientHandler( 0 );
		mOutputStream = null;
		clientHandler = null;
		commandList = null;
		commandToSend = null;

		PowaLog.getInstance().log(TAG, "Closing Sender Thread");
	}

	/**
	 * After the first release clientHandler is null, so repeat calls only set the flag and post
	 * nothing.
	 */
	public void close()
	{
		closeCommand = true;
		if( clientHandler == null )
			return;
		releaseUsbResources();
	}
}
