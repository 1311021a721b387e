/*
 * Polls an NFC reader over a UART port on a background thread and hands each newly seen card UID
 * to callers through an InputStream. doOpen builds the streams, creates the shared reader once and
 * starts ReadThread; doClose stops the thread. ReadThread writes UID bytes into deviceBuffer, and
 * the stream's read drains it, with both sides locking deviceBuffer. Each new UID also plays a
 * short tone on the main thread. The OutputStream accepts writes and does nothing with them.
 */
package com.zenvatix.compliant.ecoplus;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import android_libnfc_api.NfcDevice;

import com.zenvatix.siobase.common.pBasics;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class nfcDeviceNano {
	
	/**
	 * Static, so every instance shares one reader on one port; it is created on the first doOpen
	 * only.
	 */
	private static NfcDevice nfcDevice = null;
	/**
	 * Static as well, so UID deduplication carries over between instances and across close and
	 * reopen.
	 */
	private static String LAST_VALUE_READED;
	
	private ReadThread mReadThread;
	private static int deviceBufferCapacity = 64;
	/**
	 * Holds up to 64 UID bytes that have not been read yet; position() is the count of unread
	 * bytes.
	 */
	private ByteBuffer deviceBuffer = ByteBuffer.allocate(deviceBufferCapacity);

	private InputStream inputStream = null;
	
	public nfcDeviceNano() {

	}
	
	public boolean doOpen(){
		
		inputStream = new InputStream() {
			@Override
			public int available() {
				synchronized(deviceBuffer){
					return deviceBuffer.position();
				}
			}

			@Override
			public int read() throws IOException {
				return 0;
			}	
			
			@Override
			public int read(byte[] buffer) throws IOException {
				// Returns every buffered byte at once and empties the buffer, so the caller's
				// array must hold at least available() bytes, at most 64.
				synchronized(deviceBuffer){
					int n = deviceBuffer.position();
					((Buffer) deviceBuffer).rewind();
					deviceBuffer.get(buffer, 0, n);
					((Buffer) deviceBuffer).clear();
					return n;
				}
			}
		};
		
		outputStream = new OutputStream() {
			@Override
			public void write(int oneByte) throws IOException {
			}
			
			@Override
			public void write(byte[] buffer, int offset, int count) throws IOException {
			}
		};
		
        if (nfcDevice == null) {
        	nfcDevice = new NfcDevice();
        	nfcDevice.SetUartPort("/dev/com4"); 
        }
        
		mReadThread = new ReadThread();
		mReadThread.start();
		
		Log.e("nfcDeviceNano","Thread CREATED");
		
		return true;
	}
	
	public void doClose(){
		if(mReadThread!=null){
			Log.e("nfcDeviceNano","Thread CANCELLING");
			// Both steps are needed: interrupt wakes the thread from its 100 ms sleep, but
			// catching InterruptedException clears the interrupt flag, so the cancel flag is what
			// ends the loop.
			mReadThread.CalcelThread();
			mReadThread.interrupt();
		}
	}
	
	public InputStream getInputStream(){ return inputStream; }
	
	private OutputStream outputStream = null;
	public OutputStream getOutputStream(){ return outputStream; }
	
	private class ReadThread extends Thread {
		private boolean threadIsCancelled = false;
		
		public void CalcelThread(){
			this.threadIsCancelled = true;
		}

		@Override
		public void run() {
			super.run();
			
			while(!isInterrupted() && !threadIsCancelled) {
				try {
					// nfcUID stays empty unless the reader returns 0, so any other code counts as
					// no card.
					String nfcUID = "";
					int  ret = nfcDevice.NfcGetUID(255);
						 if(ret ==0){
							 nfcUID = nfcDevice.GetNfcListUidResult()[0];
						 }else if(ret == 2){
							 nfcUID = "";
						 }							
										
					// Only a change is reported: card A held in place is buffered once; removing
					// it stores "" and buffers nothing; presenting A again buffers it again.
					if(!pBasics.isEquals(nfcUID, LAST_VALUE_READED)){
						LAST_VALUE_READED = nfcUID;
						if(pBasics.isNotNullAndEmpty(nfcUID)){
							if(deviceBuffer != null){
								synchronized(deviceBuffer){
									deviceBuffer.put(LAST_VALUE_READED.getBytes(),0,LAST_VALUE_READED.getBytes().length);
								}
							}
							
							// ToneGenerator is created and released on the main looper, and the
							// release is posted 200 ms later so the 200 ms tone can finish.
							Handler mainHandler = new Handler(Looper.getMainLooper());
							mainHandler.post(new Runnable() {
							@Override
							public void run() {
								final ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
								toneG.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);
								new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
									@Override
									public void run() {
										toneG.release();
									}
								}, 200);
							}
							});
							
						}
					}
					
					
				} catch(Exception ignored) {}
			
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {}
			}
			Log.e("nfcDeviceNano","Thread CANCELLED");
		}
	}

}
