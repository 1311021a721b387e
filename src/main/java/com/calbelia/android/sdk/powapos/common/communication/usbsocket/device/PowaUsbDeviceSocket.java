/*
 * Connects to a USB accessory through UsbManager and exposes it as a PowaDriverConn byte channel.
 * bind registers a receiver for permission, detach and attach broadcasts and calls getHost.
 * getHost opens accessories that already have permission and requests it for the rest; a granted
 * permission leads back to openAccessory. openAccessory wraps the accessory file descriptor in
 * input and output streams, starts the reader thread, creates the sender, marks the connection and
 * reports onBound. Incoming chunks and thread shutdown codes return through usbResponseHandler,
 * which forwards data to onReceive and tears the connection down on close codes. send writes
 * through sendDirect on the calling thread.
 */
package com.calbelia.android.sdk.powapos.common.communication.usbsocket.device;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressWarnings("deprecation")
public class PowaUsbDeviceSocket extends PowaDriverConn
{
	private static final String	TAG = PowaUsbDeviceSocket.class.getName();

	/**
	 * Used both for the permission PendingIntent and the receiver filter, so the permission result
	 * is delivered to usbIntentReceiver.
	 */
	private static final String ACTION_USB_PERMISSION = "com.calbelia.powapos.android.usb.ACTION_USB_PERMISSION";
	
	/**
	 * Each handler case and the detach branch clear this before calling closeAccessory, so only
	 * the first shutdown signal closes the streams.
	 */
	private boolean isConnected;
	private Context hostActivity;
	private ConnectionEvents powaUsbInterface;

	private UsbAccessory currentAccessory;
	private ParcelFileDescriptor parcelFileDescriptor;
	private PowaUsbDeviceReaderThread powaUsbReaderThread;
	private PowaUsbDeviceSenderThread powaUsbSenderThread;
	private FileInputStream mInputStream;
	private FileOutputStream mOutputStream;
	private UsbManager usbManager;

	private boolean receiverRegistered = false;

	public PowaUsbDeviceSocket(Context currentActivity, ConnectionEvents powaUsbInterface)
	{
		super(currentActivity, powaUsbInterface);

		this.hostActivity = currentActivity;
		this.powaUsbInterface = powaUsbInterface;
		isConnected = false;
	}

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that constructs the
	 * socket, so handleMessage runs there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler usbResponseHandler = new Handler()
	{
		@Override
		public void handleMessage( Message msg )
		{
			// These codes match those the threads post: 2 data, 1 write failure, 5 read failure or
			// end of stream, 0 sender released, 4 reader released.
			switch( msg.what )
			{
				// data received from the reader thread
				case 2:
					byte[] msgResponse = (byte[])msg.obj;
					Log.d(TAG, "Receiving response chunk from reader thread");
					powaUsbInterface.onReceive( msgResponse );
					break;
				// output stream closed
				case 1:
					if( isConnected == true )
					{
						isConnected = false;
						closeAccessory();
					}
					usbSendingError();
					break;
				// input stream closed
				case 5:
					if( isConnected == true )
					{
						isConnected = false;
						// On a read failure the sender is closed too, so its close flag makes
						// later sendDirect calls return without writing.
						closeSenderThread();
						closeAccessory();
					}
					usbReadingError();
					break;
				// sender thread closed
				case 0:
					if( isConnected == true )
					{
						isConnected = false;
						closeAccessory();
					}
					Log.d( TAG, "sender thread closed" );
					break;
				// reader thread closed
				case 4:
					if( isConnected == true )
					{
						isConnected = false;
						closeSenderThread();
						closeAccessory();
					}
					Log.d( TAG, "reader thread closed" );
					break;
			}
		}
	};


	/**
	 * Broadcast Receiver for permission, attached and detached intents
	 */
	private final BroadcastReceiver usbIntentReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{
			String action = intent.getAction();

			if( ACTION_USB_PERMISSION.equals( action ) )
			{
				// Locks the receiver object itself, the same monitor getHost takes as
				// usbIntentReceiver.
				synchronized( this )
				{
					if( intent.getBooleanExtra( UsbManager.EXTRA_PERMISSION_GRANTED, false ) )
					{
						UsbAccessory accessory = intent.getParcelableExtra( UsbManager.EXTRA_ACCESSORY );

						if( accessory != null )
						{
							openAccessory( accessory );
						}

					}
					else
					{
						Log.d( TAG, "permission denied for accessory " );
					}
				}
			}
			else if( UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals( action ) )
			{
				UsbAccessory accessory = intent.getParcelableExtra( UsbManager.EXTRA_ACCESSORY );

				// Detach of any accessory other than the one last opened is ignored.
				if( accessory != null && accessory.equals( currentAccessory ) )
				{
					if( isConnected == true )
					{
						isConnected = false;
						closeAccessory();
					}
				}
			}
			else if( UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals( action ) )
			{
				synchronized( this )
				{
					UsbAccessory accessory = intent.getParcelableExtra( UsbManager.EXTRA_ACCESSORY );

					if( accessory != null )
					{
						// Rescans the whole accessory list instead of opening only the accessory
						// in the intent.
						getHost();
					}
				}
			}
		}
	};

	@Override
	public void bind()
	{
		// If already connected, connected event may be called
		if (isConnected)
		{
			powaUsbInterface.onBound();
			return;
		}
		
		if( receiverRegistered == false )
		{
			// If the service is unavailable, bind returns without registering or reporting
			// anything.
			usbManager = (UsbManager)hostActivity.getSystemService( Context.USB_SERVICE );
			if( usbManager == null )
				return;

			IntentFilter filter = new IntentFilter( ACTION_USB_PERMISSION );

			filter.addAction( UsbManager.ACTION_USB_ACCESSORY_DETACHED );
			hostActivity.registerReceiver( usbIntentReceiver, filter );

			IntentFilter filter1 = new IntentFilter( UsbManager.ACTION_USB_ACCESSORY_ATTACHED );

			// Attach is registered only with LocalBroadcastManager, so it is received only when an
			// attach intent is sent locally within the app.
			LocalBroadcastManager.getInstance( hostActivity ).registerReceiver( usbIntentReceiver, filter1 );

			receiverRegistered = true;
		}
		getHost();
	}

	/**
	 * Opens each connected USB accessory, or requests permission for it
	 */
	private void getHost()
	{
		UsbAccessory[] accessoryList = usbManager.getAccessoryList();

		if( accessoryList == null )
			return;

		// Example: with two permitted accessories, openAccessory runs twice and the fields keep
		// only the second one's streams and threads.
		for( int i = 0; i < accessoryList.length; i++ )
		{
			UsbAccessory accessor = accessoryList[i];

			if( accessor != null )
			{
				if( usbManager.hasPermission( accessor ) )
				{
					openAccessory( accessor );
				}
				else
				{
					synchronized( usbIntentReceiver )
					{
						// The result arrives as an ACTION_USB_PERMISSION broadcast carrying
						// EXTRA_PERMISSION_GRANTED and the accessory.
						PendingIntent mPermissionIntent = PendingIntent.getBroadcast( hostActivity, 0, new Intent( ACTION_USB_PERMISSION ), 0 );
						usbManager.requestPermission( accessor, mPermissionIntent );
					}

				}
			}
			else
			{
				Log.d( TAG, "coming accessory return null" );
			}

		}
	}

	/**
	 * Given a generic USB accessory, configures it to work as our device.
	 */
	private void openAccessory( UsbAccessory accessory )
	{
		// Recorded before opening, so a later detach broadcast can still be matched if opening
		// fails.
		currentAccessory = accessory;

		parcelFileDescriptor = usbManager.openAccessory( accessory );

		if( parcelFileDescriptor != null )
		{
			FileDescriptor fd = parcelFileDescriptor.getFileDescriptor();
			mInputStream = new FileInputStream( fd );
			// Both streams share one descriptor, which closeAccessory closes along with them.
			mOutputStream = new FileOutputStream( fd );

			powaUsbReaderThread = new PowaUsbDeviceReaderThread( mInputStream, usbResponseHandler );
			powaUsbSenderThread = new PowaUsbDeviceSenderThread( mOutputStream, usbResponseHandler );

			// Only the reader runs as a thread; writes go through sendDirect on the caller's
			// thread and do not need the sender's run loop.
			powaUsbReaderThread.start();
			
			isConnected = true;
			hostAttached();
		}
		else
		{
			Log.d( TAG, "File descriptor failed to open" );
			usbConnectionFailed();
		}
	}

	private void closeAccessory()
	{
		if( parcelFileDescriptor != null )
		{
			try
			{
				// If any of these closes throws, the remaining closes are skipped, but onUnbound
				// is still reported below.
				parcelFileDescriptor.close();
				mInputStream.close();
				mOutputStream.close();

				Log.e( TAG, "closing fd, is and os" );

				isConnected = false;
				
			}
			catch( IOException e )
			{
				e.printStackTrace();
			}
		}
		// Runs even when no descriptor was opened, so every call reports onUnbound.
		hostDetached();
	}

	@Override
	public boolean isBound()
	{
		return isConnected;
	}

	@Override
	public void send(byte[] data)
	{
		if( isConnected == false )
		{
			Log.d( TAG, "file descriptor was not opened or Sender Thread is null" );
			return;
		}

		// sendDirect writes synchronously on the calling thread while holding the sender's queue
		// lock.
		powaUsbSenderThread.sendDirect(data);
	}

	@Override
	public void unbind()
	{
		if( receiverRegistered == true )
		{
			hostActivity.unregisterReceiver( usbIntentReceiver );
			receiverRegistered = false;

			LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(usbIntentReceiver);
		}

		// The sender is not closed here; the handler closes it when the reader posts code 4 or 5
		// while still connected.
		closeReaderThread();
	}
	
	private void closeReaderThread()
	{
		if( powaUsbReaderThread != null )
		{
			powaUsbReaderThread.close();

			// The end command is written only while the reader is still alive, so that its
			// blocking read can return and it can see the close flag.
			if (powaUsbReaderThread.isAlive() && powaUsbSenderThread != null)
			{
				Log.e(TAG, "sending end command to mcu");
				powaUsbSenderThread.sendDirect(new byte[]{ 7, 0, 0, 0, 0, 7, 0 });
			}
		}
	}

	private void closeSenderThread()
	{
		if( powaUsbSenderThread != null )
		{
			powaUsbSenderThread.close();
		}
	}

	/**
	 * Central host events
	 */
	private void hostAttached()
	{
		powaUsbInterface.onBound();
	}
	
	private void hostDetached()
	{
		powaUsbInterface.onUnbound();
	}
	
	private void usbSendingError()
	{
	}

	private void usbReadingError()
	{
	}
	
	private void usbConnectionFailed()
	{
	}

}
