/*
 * Wraps a vendor SerialCom port as a pair of Java streams. A constructor picks the port number
 * from the device path, turns the line settings into the driver's integer codes, reads the receive
 * buffer size and starts a low-priority polling thread. Every 50 ms that thread reads from the
 * driver and posts each chunk to the main looper, which appends it to the shared 4096-byte
 * deviceBuffer. getInputStream drains that buffer, while getOutputStream writes straight through
 * SendMessage. close stops the thread and waits for it before releasing the port.
 */
package com.zenvatix.compliant.vx200;

import android.os.Handler;
import android.os.Looper;

import com.zenvatix.siobase.common.pEnum;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import jp.co.casio.vx.framework.device.SerialCom;

public class serialDevice {

	private SerialCom mCom;

	/**
	 * One-element array so getRecvBufferSize can fill it in; element 0 sets the size of every
	 * readData array.
	 */
	private int[] receiveBufferSize = new int[1];

	private static int deviceBufferCapacity = 4096;

	/* call back function */
	SerialCom.StatCallback CALLBACK = new SerialCom.StatCallback() {
		@Override
		public void onChangeControl(byte[] cntlStat) {
			byte[] stat = cntlStat;

			if (null == stat)
				return;

			if(0 != (stat[0] & 4)){}else{
				// read the pending data into the shared receive buffer

				readData = new byte[receiveBufferSize[0]];

				iavailable = mCom.readData(readData);

				if (iavailable > 0)
				{
					new Handler().post(new Runnable() {
						@Override
						public void run()
						{
							deviceBuffer.put(readData, 0, iavailable);
						}
					});
				}
			}
		}
	};

	/*
	*
	* Device buffer for incoming data. Here we use Buffer Class to allow inputstream for async read times.
	*
	*/
	private ByteBuffer deviceBuffer = ByteBuffer.allocate(deviceBufferCapacity);

	/*
	*
	* Async InputStream (see readThread) Input Stream will be combined with the deviceBuffer
	*
	*/
	InputStream serialInputStream = new InputStream() {

		// The buffer stays in write mode between reads, so its position is the number of bytes
		// waiting.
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
		public int read(byte[] b) throws IOException {

			// Drains everything in one call: rewind moves the position to 0 with the limit still
			// at capacity, get copies the first iAvailable bytes into b from index 0, and clear
			// empties the buffer for the next put. b must hold at least available() bytes, or get
			// throws. Example: after 10 bytes arrive, b[0..9] receives them and 10 is returned.
			synchronized (deviceBuffer) {

				int iAvailable=deviceBuffer.position();

				deviceBuffer.rewind();

				deviceBuffer.get(b,0,iAvailable);

				deviceBuffer.clear();

				return iAvailable;
			}

		}
	};

	/*
	 *
	 * Serial output stream without buffer
	 *
	 */
	OutputStream serialOutputStream = new OutputStream() {


		@Override
		public void write(int oneByte) throws IOException {
			byte[] b = new byte[1];

			b[0] = (byte) oneByte;
			SendMessage(b, 1);
		}

		@Override
		public void write(byte[] b, int off, int len)
				throws IOException {

			// Copies the slice so SendMessage gets an array starting at index 0, e.g. off 2 and
			// len 3 send b[2..4].
			SendMessage(Arrays.copyOfRange(b, off, off + len), len);

		}

	};

	public InputStream getInputStream() {
		return this.serialInputStream;
	}

	public OutputStream getOutputStream() {
		return this.serialOutputStream;
	}

	public serialDevice(File device, int baudRate,
			pEnum.SerialPortBitsEnum dataBits,
			pEnum.SerialPortParityEnum parity,
			pEnum.SerialPortStopBitsEnum stopBits, pEnum.SerialPortProtocolEnum protocol)
			throws SecurityException, IOException {
		int port = 1;


		mCom = new SerialCom();
		// COM3 takes precedence over COM2, anything else is port 1
		if (device.getAbsolutePath().contains("COM2"))
			port = 2;
		if (device.getAbsolutePath().contains("COM3"))
			port = 3;


		int ret,rate,bits,par,stop,flow;

		ret = mCom.open(port, 1, "localhost");
		if (ret < 0) {
			// A failed open throws IOException and no read thread starts.
			throw new IOException("serial port open failed: " + ret);
		}

		// device baud rate codes
		rate = 3;
		// Unlisted baud rates keep code 3, the same as 9600, so 57600 is configured as 9600.
		switch(baudRate)
		{
		case 1200: rate = 128; break;
		case 2400: rate = 1; break;
		case 4800: rate = 2; break;
		case 9600: rate = 3; break;
		case 14400: rate = 129; break;
		case 19200: rate = 4; break;
		case 38400: rate = 130; break;
		case 115200: rate = 5; break;
		}


		bits = 8;
		// Values other than b_7 give 8 data bits; further down, parity other than even or odd
		// gives 0, and stop bits other than sb_2 or sb_15 give 0.
		switch(dataBits)
		{
		case b_7: bits = 7; break;
		}

		par = 0;
		switch(parity)
		{
			case prt_Even: par = 1; break;
			case prt_Odd: par = 2; break;
		}

		stop = 0;
		switch(stopBits)
		{
			case sb_2: stop = 1; break;
			case sb_15: stop = 2; break;
		}

		flow = 0;
		switch(protocol)
		{
		case XonXoff: flow = 1; break;
		case Hardware: flow = 2; break;
		}

		// After a successful open, each later failure closes the port again before throwing.
		ret = mCom.connectCom(rate, bits, par, stop, flow);
		if (ret < 0) {
			mCom.close();
			throw new IOException("serial port configuration failed: " + ret);
		}

		ret = mCom.getRecvBufferSize(receiveBufferSize);
		if (ret < 0) {
			mCom.close();
			throw new IOException("serial port buffer size query failed: " + ret);
		}

		ret = mCom.setControl(9);

		connectFunction();

	}

	/**
	 * Same setup as the constructor above, except that flow control is always off.
	 */
	public serialDevice(File device, int baudRate,
			pEnum.SerialPortBitsEnum dataBits,
			pEnum.SerialPortParityEnum parity,
			pEnum.SerialPortStopBitsEnum stopBits) throws SecurityException,
			IOException {
		int port = 1;

		deviceBuffer.clear();


		mCom = new SerialCom();
		// COM3 takes precedence over COM2, anything else is port 1
		if (device.getAbsolutePath().contains("COM2"))
			port = 2;
		if (device.getAbsolutePath().contains("COM3"))
			port = 3;


		int ret,rate,bits,par,stop,flow;

		ret = mCom.open(port, 1, "localhost");
		if (ret < 0) {
			throw new IOException("serial port open failed: " + ret);
		}

		// device baud rate codes
		rate = 3;
		switch(baudRate)
		{
		case 1200: rate = 128; break;
		case 2400: rate = 1; break;
		case 4800: rate = 2; break;
		case 9600: rate = 3; break;
		case 14400: rate = 129; break;
		case 19200: rate = 4; break;
		case 38400: rate = 130; break;
		case 115200: rate = 5; break;
		}

		bits = 8;
		switch(dataBits)
		{
		case b_7: bits = 7; break;
		}

		par = 0;
		switch(parity)
		{
			case prt_Even: par = 1; break;
			case prt_Odd: par = 2; break;
		}

		stop = 0;
		switch(stopBits)
		{
			case sb_2: stop = 1; break;
			case sb_15: stop = 2; break;
		}

		flow = 0;

		ret = mCom.connectCom(rate, bits, par, stop, flow);
		if (ret < 0) {
			mCom.close();
			throw new IOException("serial port configuration failed: " + ret);
		}

		ret = mCom.getRecvBufferSize(receiveBufferSize);
		if (ret < 0) {
			mCom.close();
			throw new IOException("serial port buffer size query failed: " + ret);
		}

		ret = mCom.setControl(9);

		connectFunction();

	}

	public boolean close()
	{
		// Clearing the flag ends the read loop after its current sleep, and join then waits for
		// it. The join is skipped when close runs on the read thread itself, because a thread
		// cannot wait for its own end.
		disconnectFunction();
		if (read_thread != null && read_thread != Thread.currentThread()) {
			try {
				read_thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (mCom != null) {
			mCom.setControl(0);
			mCom.setCallback(null);
			mCom.disconnectCom();
			mCom.close();
		}
		return true;
	}

	public void SendMessage(byte[] b,int len)
	{
		if(mCom == null)
			return;

		mCom.writeData(b,len);
	}

	public boolean bReadThreadGoing=false;

	// threading
	public readThread read_thread;

	/* disconnect serial port
   function */
	private void disconnectFunction() {
		bReadThreadGoing = false;
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/* connect to serial port
   function */
	private void connectFunction() {
		// Calling this while the thread is already running starts nothing.
		if (!bReadThreadGoing) {
			bReadThreadGoing = true;
			// init thread utility
			read_thread = new readThread();
			read_thread.start();
		}
	}

	public int readcount=0;

	public int iavailable=0;

	/**
	 * Latest chunk from the driver; each read replaces it, so a posted copy must finish before the
	 * next read.
	 */
	byte[] readData;

	/**Read process separate thread*/
	private class readThread extends Thread {

		/**
		 * True while a posted copy of readData is still waiting on the main looper. The loop skips
		 * reading until it clears, so readData is not replaced before its bytes are copied.
		 */
		boolean isprocessing = false;

		readThread() {
			setPriority(MIN_PRIORITY);
		}

		/* start running */
		@Override
		public void run() {
			isprocessing = false;
			while (true == bReadThreadGoing) {

				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}

				synchronized (mCom) {

					if(isprocessing==false){

						readData = new byte[receiveBufferSize[0]];
						iavailable = mCom.readData(readData);


						if (iavailable > 0)
						{
							isprocessing = true;

							// A final local lets the posted task use this read's count even if
							// iavailable changes.
							final int final_available = iavailable;

							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {

									// Bytes beyond the free room in the 4096-byte buffer are
									// dropped.
									synchronized (deviceBuffer) {
										// Example: with 4000 bytes buffered and 200 read,
										// remaining is 96, so 96 bytes are stored.
										deviceBuffer.put(readData, 0, Math.min(final_available, deviceBuffer.remaining()));
									}
									isprocessing = false;
								}
							});

						}
					}

				}

			}
		}
	}
}
