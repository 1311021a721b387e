/*
 * Adapts a scanner driven through a Commander to the InputStream and OutputStream shape used
 * elsewhere. doOpen builds the streams and starts the Commander with listener; the listener
 * appends each scan result to a 64-byte buffer, and the stream's read hands back and clears
 * everything collected so far, with both sides locking deviceBuffer. fireTrigger sends a fixed
 * 64-byte command through the same Commander, so doOpen must run before fireTrigger or doClose.
 * The OutputStream accepts writes and does nothing with them.
 */
package com.zenvatix.compliant.ecoplus;

import com.calsato.sp600.Commander;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class scnDeviceNano {
	
	private static int deviceBufferCapacity = 64;
	private ByteBuffer deviceBuffer = ByteBuffer.allocate(deviceBufferCapacity);
	
	private InputStream inputStream = null;
	
	Commander commander;
	
	public scnDeviceNano() {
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
				// The caller's array must have room for available() bytes, up to 64, because the
				// whole backlog is copied in one call.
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
		
		// listener is a field initializer, so it is already set when doOpen runs even though it is
		// declared lower down.
		commander = new Commander(listener);
		commander.init();
		
		return true;
	}
	
	public void doClose(){
		// commander is only assigned in doOpen, so calling this first throws NullPointerException.
		commander.release();
	}
	
	public InputStream getInputStream(){ return inputStream; }
	
	private OutputStream outputStream = null;
	public OutputStream getOutputStream(){ return outputStream; }
	
	 private Commander.OnCommanderListener listener = new Commander.OnCommanderListener() {
	        @Override
	        public void onResult(byte[] data) {
	        	// Scan data that would exceed 64 unread bytes is dropped.
	        	if(data != null && deviceBuffer != null){
					synchronized(deviceBuffer){
						if(data.length <= deviceBuffer.remaining()){
							deviceBuffer.put(data,0,data.length);
						}
					}
	        	}
	        }
	 };
	
	 public void fireTrigger(){
		// Only the first five bytes are set; the remaining 59 stay zero.
		byte[] data  = new byte[64];
		Arrays.fill(data, (byte)0);
		data[0]=(byte) 0x08;		data[1]=(byte) 0x04;		data[2]=(byte) 0x01;		data[3]=(byte) 0x00;		data[4]=(byte) 0x25;
		commander.sendCommand(data);
	 }
	 
}
