/*
 * Manages one RFCOMM link to a Bluetooth device through two kinds of worker threads. operate()
 * takes a permit from a static one-permit fair semaphore shared by every instance. A ConnectThread
 * then builds the socket, tries up to five connects and hands the socket to a ConnectedThread;
 * when already connected, operate() instead starts a ConnectedThread on the existing socket,
 * unless a matching read thread is still alive. Depending on the mode, the data thread writes
 * bytes in 32-byte chunks and then closes the socket, polls for input every 500 ms, or idles while
 * the callback uses the streams itself. Results reach the caller through OnBluetoothReceiveInfo,
 * and the permit is released on a failed connect, when a read or stream thread starts, or when a
 * write ends without a retry.
 */
package com.zenvatix.siobase.components.hardware.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class BluetoothConnection {
	/**
	 * StreamsSet is called without a null check, so onBluetoothReceiveInfo must be set before any
	 * connection succeeds.
	 */
	public interface OnBluetoothReceiveInfo {
		/**
		 * Receives the socket's streams as each data thread is built; either may be null if
		 * fetching them threw.
		 */
		void StreamsSet(InputStream inStream, OutputStream outStream);

		void SocketClosed();
        /**
         * Asked after each write batch that had no failed write; a non-null array is sent next
         * over the same socket, while null lets the thread flush and close.
         */
        byte[] MustClose();
		/**
		 * Reported when no permit comes within 15 seconds or when every connect attempt fails.
		 */
		void Failed();

		/**
		 * info is the thread's 4096-byte buffer, zeroed and refilled on the next poll, so only the
		 * first size bytes are valid and must be copied before returning.
		 */
		void ReceivedInfo(byte[] info, int size);
	}

	private static final int			MAX_AVAILABLE		= 1;
	/**
	 * Static and fair, so connection setup is serialized across all instances and waiters get the
	 * permit in arrival order.
	 */
	private static final Semaphore		availablemain		= new Semaphore(MAX_AVAILABLE, true);

	/**
	 * When null, sockets are made by reflection on RFCOMM channel 1; otherwise by service-record
	 * lookup with this UUID.
	 */
	public UUID						DEFAULT_UUID;
	/**
	 * Written by the worker threads and by close(); the read and stream loops run only while it is
	 * true.
	 */
	public boolean					connected			= false;
    /**
     * Only ever set to true, so reconnect() keeps working after later write operations.
     */
    public boolean					ReadMode			= false;
	/**
	 * True selects the secure socket factories, false the insecure ones.
	 */
	public boolean					is20orlower			= false;
	/**
	 * Mode of the latest operate() call, reused by write retries and reconnect().
	 */
	private BluetoothPort.BlueMode MODE;

	private ConnectThread		cStart;
	private BluetoothDevice		mmDevice;
	private BluetoothSocket		mmSocket;
	private ConnectedThread		cThread;
	public OnBluetoothReceiveInfo		onBluetoothReceiveInfo	= null;
	/**
	 * RemakeSocket, write retries and reconnect() build sockets from this field, not from
	 * operate()'s argument, so it must be set before those paths run.
	 */
	public BluetoothDevice device;
	/**
	 * Failed writes since the last operate(); it bounds write retries.
	 */
	private int RCOUNT=0;

	public BluetoothConnection() {
	}

	protected void AddWriteQueue() {
	}

	class wQueueItem {
	}

	/**
	 * lostbytes is only sent in write mode; read and stream modes ignore it.
	 */
	public void operate(BluetoothDevice device, byte[] lostbytes, BluetoothPort.BlueMode mode) {
        RCOUNT=0;
		MODE = mode;

		if (!connected) {
            if ((mode== BluetoothPort.BlueMode.read)||(mode== BluetoothPort.BlueMode.stream_read_write))
                ReadMode=true;
			Log.d("Bluetooth.operate", "Entering connected = false");
			// Waits at most 15 seconds for the permit. Without it the connect does not start.
			if (!acquireMain()) {
				btFailed();
				return;
			}
			cStart = new ConnectThread(device, lostbytes, mode);
			cStart.start();
		} else {
            if ((mode== BluetoothPort.BlueMode.read)||(mode== BluetoothPort.BlueMode.stream_read_write))
                ReadMode=true;
			Log.d("Bluetooth.operate", "Entering connected = true");
			// Already connected, so a new data thread runs on the existing socket with the new
			// bytes and mode. A read thread still running goes on reading for the new callback.
			if (mode == BluetoothPort.BlueMode.read && cThread != null && cThread.isAlive() && cThread.Mode == mode)
				return;
			// Relies on cStart from the connect that set connected; this path takes no permit.
			cStart.manageConnectedSocket(mmSocket, lostbytes, mode);
		}
	}

    /**
     * Does nothing unless a read or stream mode was ever requested; a write MODE falls back to
     * read mode.
     */
    public void reconnect(){
        if (ReadMode){
            if (!acquireMain()) {
                btFailed();
                return;
            }
            cStart = new ConnectThread(device, null, MODE == BluetoothPort.BlueMode.stream_read_write ? MODE : BluetoothPort.BlueMode.read);
            cStart.start();
        }
    }

	/**
	 * An interrupt while waiting counts as not acquired.
	 */
	private boolean acquireMain() {
		try {
			return availablemain.tryAcquire(15, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Clearing connected ends the read and stream loops, and closing the socket makes pending I/O
	 * on it fail.
	 */
	public void close() {
		if (cStart != null) {
			cStart.cancel();
		}
	}

	private void btClosed() {
		Log.i("BT", "Antes de enviar SOCKETCLOSED()");
		if (onBluetoothReceiveInfo != null) {
			onBluetoothReceiveInfo.SocketClosed();
		}
	}

	private void btFailed() {
		Log.i("BT", "Antes de enviar FAILED()");
		if (onBluetoothReceiveInfo != null) {
			onBluetoothReceiveInfo.Failed();
		}
	}

	/*
	 * Socket thread
	 */
	private class ConnectThread extends Thread {
        private BluetoothPort.BlueMode Mode;
		private final Semaphore			available = new Semaphore(MAX_AVAILABLE, true);

		byte[]									losbytes;
		private static final int				MAX_AVAILABLE	= 0;

		/**
		 * Runs on the calling thread and only builds the socket, storing it in the outer mmSocket;
		 * connecting happens in run().
		 */
		public ConnectThread(BluetoothDevice device, byte[] lostbytes, BluetoothPort.BlueMode mode) {
			BluetoothSocket tmp = null;
			// Discovery is cancelled because an active scan slows down connects.
			BluetoothPort.mBluetoothAdapter.cancelDiscovery();

			mmDevice = device;

			if (DEFAULT_UUID == null) {
				Method method = null;
				try {
					if (is20orlower) {
						method = device.getClass().getMethod("createRfcommSocket", int.class);
					} else {
						method = device.getClass().getMethod("createInsecureRfcommSocket", int.class);
					}
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
				// If getMethod failed, method is null and invoke throws a NullPointerException
				// that the last catch absorbs, leaving tmp null so run() gives up at once.
				try {
					tmp = (BluetoothSocket) method.invoke(device, 1);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (is20orlower) {
					try {
						tmp = device.createRfcommSocketToServiceRecord(DEFAULT_UUID);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					try {
						tmp = device.createInsecureRfcommSocketToServiceRecord(DEFAULT_UUID);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			mmSocket = tmp;
			losbytes = lostbytes;
            Mode = mode;
		}
		/**
		 * Same socket building as the constructor, from the outer device field; called after each
		 * failed attempt because the failed socket has been closed.
		 */
		private void RemakeSocket()
		{
			BluetoothSocket tmp = null;
			BluetoothPort.mBluetoothAdapter.cancelDiscovery();

			mmDevice = device;

			if (DEFAULT_UUID == null) {
				Method method = null;
				try {
					if (is20orlower) {
						method = mmDevice.getClass().getMethod("createRfcommSocket", int.class);
					} else {
						method = mmDevice.getClass().getMethod("createInsecureRfcommSocket", int.class);
					}
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
				try {
					tmp = (BluetoothSocket) method.invoke(mmDevice, 1);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (is20orlower) {
					try {
						tmp = mmDevice.createRfcommSocketToServiceRecord(DEFAULT_UUID);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					try {
						tmp = mmDevice.createInsecureRfcommSocketToServiceRecord(DEFAULT_UUID);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			mmSocket = tmp;
		}

		@Override
		public void run() {
			// Example: if all five attempts fail, there are five connects and five one-second
			// pauses, then Failed is reported and the permit released.
			int remax = 5;
			boolean correct = false;

			// Connect the device through the socket. This will block
			// until it succeeds or throws an exception
			while ((!correct)&&(remax>0))
			{
				// A null socket from a factory failure ends the loop at once.
				if (mmSocket == null) break;
				try{
					mmSocket.connect();
					connected = true;
					correct = true;
					Log.d("ConnectThread", "Before manageConnectedSocket");
					// The permit stays held here; the data thread releases it.
					manageConnectedSocket(mmSocket);
					Log.d("ConnectThread", "After manageConnectedSocket");
				}
				catch(IOException ex){
					Log.d("ConnectThread", "error in Run() ... "+ex.getMessage());
					try {
						connected = false;
						mmSocket.close();
					} catch (IOException e1) {
					}
					remax --;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Log.d("ConnectThread", "Retry number ... "+(5-remax));
					RemakeSocket();
				}
			}

			if (!correct) {

				Log.v("BluetoothConnection", "Before btClosed cause correct==false");
				btFailed();
				availablemain.release();
			}
		}

		public void manageConnectedSocket(BluetoothSocket mmSocket) {
			cThread = new ConnectedThread(mmSocket, losbytes, Mode);
			cThread.setPriority(Thread.MIN_PRIORITY);
			cThread.start();
		}
		/**
		 * Used by operate() when already connected, with that call's bytes and mode.
		 */
		public void manageConnectedSocket(BluetoothSocket mmSocket, byte[] lostbytes, BluetoothPort.BlueMode mode) {
			cThread = new ConnectedThread(mmSocket, lostbytes, mode);
			cThread.setPriority(Thread.MIN_PRIORITY);
			cThread.start();
		}

		/** Will cancel an in-progress connection, and close the socket */
		public void cancel() {
			try {
				// connected is cleared before closing, so the loops stop even if close throws.
				connected = false;
				mmSocket.close();
			} catch (IOException e) {
			}
		}
	}

	/*
	 * Data thread
	 */
	private class ConnectedThread extends Thread {
		private final BluetoothSocket	mmSocket;
		private final InputStream		mmInStream;
		private final OutputStream		mmOutStream;
		private final BluetoothPort.BlueMode 		Mode;
		private static final int		MAX_AVAILABLE	= 0;
		/**
		 * Starts with no permits because the inner MAX_AVAILABLE is 0, so acquire() blocks until
		 * the 500 ms timer releases; this is how the loops pause.
		 */
		private final Semaphore			available		= new Semaphore(MAX_AVAILABLE, true);

		private byte[]					buffer			= new byte[4096];
		private String					KK				= null;
		private byte[]					losbytes;
		/**
		 * Bytes from the current chunk to the end; after a failed write it holds what a retry
		 * re-sends, including the failed chunk.
		 */
		private byte[]					rest			= null;
		private boolean					writeFailed		= false;

		public ConnectedThread(BluetoothSocket socket, byte[] lostbytes, BluetoothPort.BlueMode mode) {
			mmSocket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;
			
			KK = null;

			// Get the input and output streams, using temp objects because
			// member streams are final
			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
			}

			mmInStream = tmpIn;
			mmOutStream = tmpOut;
			onBluetoothReceiveInfo.StreamsSet(mmInStream, mmOutStream);

			losbytes = lostbytes;
            Mode = mode;
		}

		/**
		 * Concatenates the arrays in order; += on the freshly zeroed array acts as a copy, so
		 * {1,2} and {3} give {1,2,3}, and a null element throws NullPointerException.
		 */
		public byte[] byteMerger(byte[][] byteArrays) {
			int size = 0;
			for(int x = 0; x < byteArrays.length; x++)
			{
				size+= byteArrays[x].length;

			}
			byte[] totalByte = new byte[size];
			int position = 0;
			for(int a = 0; a < byteArrays.length; a++)
			{
				byte[] tmp = byteArrays[a];
				for(int b = 0; b < tmp.length; b++)
				{
					totalByte[position] += tmp[b];
					position++;
				}
			}
			for(int k = 0; k < totalByte.length; k++)
			{
			
			}

			return totalByte;
		}

		public void run() {
			if (Mode == BluetoothPort.BlueMode.write) {
				boolean flag = true;
				while (flag) {
					if (losbytes != null) {
                        // Send in chunks of 32 bytes, pausing after each full chunk
                        for (int i=0; i<=losbytes.length/32;i++){
                            // The loop runs length/32 + 1 times: 70 bytes give passes sending 32,
                            // 32 and 6 bytes with 40 ms pauses after the first two, while 64 bytes
                            // give a third pass with cantidad 0 that sends nothing.
                            int cantidad = losbytes.length-(i*32);
                            if (cantidad>32) cantidad=32;
                            Log.i("BT","Bytes to send ... "+cantidad);

                            if ((i*32)<losbytes.length) {
                                rest = Arrays.copyOfRange(losbytes, i*32, losbytes.length);
                                write(Arrays.copyOfRange(losbytes, i*32, (i*32)+cantidad));
                                // Stops at the first failure so rest still starts at the failed
                                // chunk.
                                if (writeFailed) break;
                            }

                            if (cantidad==32) {
                                try {
                                    Thread.sleep(40);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
					}
					flag = false;

					if (onBluetoothReceiveInfo != null && !writeFailed) {
                        // Skipped after a failure, so a failed batch goes to the retry rather than
                        // continuing here.
                        byte[] bb= onBluetoothReceiveInfo.MustClose();
					    if (bb!=null){
                            losbytes = bb;
                            flag = true;
                        }
					}
				}

				// make sure you close the socket upon exiting

				try {
                    Log.i("BT","Hacemos el flush");
				    mmOutStream.flush();
				} catch (IOException e2) {
					e2.printStackTrace();
				}


				try {
					Log.i("BT","Socket cerrado");
					mmInStream.close();
					mmOutStream.close();
					mmSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				connected = false;
				btClosed();
				// The retry uses the outer device and MODE, and the new ConnectThread gets its own
				// five attempts.
				if (writeFailed && RCOUNT<=3) {
					// The permit passes to the new connect, which returns it.
					cStart = new ConnectThread(device, rest, MODE);
					cStart.start();
				} else {
					availablemain.release();
				}
				// Returning skips the btClosed at the end of run(), as SocketClosed was already
				// reported above.
				return;

			} else if (Mode== BluetoothPort.BlueMode.read) {
				KK = new String();
				// Released at start, so another connect can begin while this thread keeps reading.
				availablemain.release();

				while (connected) { // Keep listening to the InputStream while connected
					try {
						// Read from the InputStream
						Arrays.fill(buffer, (byte) 0);
						// Reading only what is available keeps the loop from blocking on an idle
						// link, so connected is checked every pass.
						if (mmInStream.available() > 0) {
							int bytes = mmInStream.read(buffer); // Get number of bytes and message in "buffer"
							Log.v("BluetoothConnection", "READED VALUE FROM BLUETOOTH INPUT PORT");
							

							if ((bytes > 0) && (onBluetoothReceiveInfo != null)) {
								onBluetoothReceiveInfo.ReceivedInfo(buffer, bytes);
							}

						}

						// Each pass waits about 500 ms even after data, so at most 4096 bytes
						// arrive per pass, roughly 8 KB per second; cancel() ends each Timer's
						// thread.
						Timer myTimer = new Timer();
						myTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								available.release();
							}
						}, 500);

						try {
							available.acquire();
						}
						
						 catch (InterruptedException e) {
							 e.printStackTrace(); 
						 }

						myTimer.cancel();
					} catch (IOException e) {
						// On an I/O error the socket is closed and the loop ends, reaching
						// btClosed below.
						connected = false;
						cancel();
						break;
					}
				}
			}
			
			else if (Mode== BluetoothPort.BlueMode.stream_read_write) {
				KK = new String();
				// The callback already has the streams from StreamsSet; this thread only keeps the
				// connection open, checking connected every 500 ms until close() clears it.
				availablemain.release();

				while (connected) { // Keep waiting while connected
					Timer myTimer = new Timer();
					myTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							available.release();
						}
					}, 500);

					try {
						available.acquire();
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
					myTimer.cancel();
				}
			}

			// Cierre del Thread. Avisamos del close.
			btClosed();
		}

		/* Sends data to the remote device */
		public void write(byte[] bytes) {
			// A null array makes OutputStream.write throw inside the try, so it counts as a failed
			// write.
			int cbytes = 0;
			if (bytes != null)
				cbytes = bytes.length;

			try {
				Log.d("BluetoothConnection", "Before write bytes ... "+cbytes);
				mmOutStream.write(bytes);
			} catch (Exception e) {
				Log.d("BluetoothConnection", e.getMessage());
				// RCOUNT is reset by operate(), so at most three reconnects per operate() call
				// re-send the unsent bytes with the last mode, once run() has closed this socket.
				RCOUNT++;
				writeFailed = true;
			}
		}

		/* Shuts down the connection */
		public void cancel() {
			// Only closes the socket; connected is cleared by the caller.
			try {
				mmSocket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Returns whichever socket the latest ConnectThread or RemakeSocket stored, which is null if
	 * building it failed.
	 */
	public BluetoothSocket getBluetoothSocket() {
		return mmSocket;
	}
}
