/*
 * Base for a request to a device, split into chunks that each carry a 5-byte header slot and are
 * sent one at a time. Each chunk after the first goes out only after the reply to the previous
 * one. send hands the payload to sendData, which builds the chunk list and sends the first chunk.
 * onReceive, called with each reply, sends the next chunk or, after the last one, resets and
 * passes the reply to dataReceived. isAvailable pauses this flow: while it is false no chunk goes
 * out, and setAvailability(true) resumes it.
 */
package com.calbelia.android.sdk.powapos.common.communication;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.base.PowaLog;
import com.calbelia.android.sdk.powapos.common.utils.ByteUtils;
import com.calbelia.android.sdk.powapos.common.utils.TimeoutThread;

import java.util.ArrayList;

public abstract class PowaMsg
{
	private static String TAG = "PowaMsg";
	
	protected ArrayList<byte[]> dataChunks;
	protected boolean hasCallback;
	protected PowaDriverConn connection;
	/**
	 * Payload bytes per chunk, not counting the header.
	 */
	final protected int TOTAL_CHUNK = 250;
	protected Event event;
	
	public interface Event
	{
		void onEvent(PowaMsgHeader header, byte[] data);
		void onError(String error);
	}
	
	public int timeout;
	protected PowaMsgHeader header;
	protected TimeoutThread timeoutTimer = null;
	protected byte[] data;
	protected boolean isLast = false;
	protected boolean isSending = false;
	protected boolean isAvailable;
	protected int currentChunk = 0;
	protected boolean hasSequence = false;
    protected int totalChunk;
    
    /**
     * Milliseconds to sleep before each chunk after the first, spent on the thread that delivers
     * the reply.
     */
    private int delay = 0;
    
    protected boolean hasAck = false;
    /**
     * Time of the latest chunk send in milliseconds; onReceive sets it back to 0 when a reply
     * arrives.
     */
    protected long lastSendTime = 0;
	
	public PowaMsg(PowaDriverConn connection)
	{
		header = new PowaMsgHeader();
		isSending = false;
		totalChunk = TOTAL_CHUNK;
		this.connection = connection;
		hasCallback = true;
		timeout = 1000;
		header.setMessageType(PowaMsgHeader.MessageType.DATA);
		isAvailable = true;
	}
	
	// Strips the 5-byte message header
	public static byte[] getOnlyData(byte[] data)
	{
		// Example: a 6-byte reply yields its last byte alone, and a reply of 5 bytes or fewer
		// yields an empty array.
		if (data.length <= 5)		
			return new byte[0];
		
		byte[] ret = new byte[data.length - 5];
		for(int i = 5; i<data.length; ++i)
		{
			ret[i-5] = data[i];
		}
		
		return ret;
	}
	
	public long getLastSendTime()
	{
		return lastSendTime;
	}
	
	public void setDelay(int delay)
	{
		this.delay = delay;
	}
	
	public int getDelay()
	{
		return delay;
	}
	
	public void setEventReceiver(Event event)
	{
		this.event = event;
	}
	
	public boolean isSending()
	{
		return isSending;
	}
	
	public boolean  getAvailability()
	{
		return isAvailable;
	}

	public void setAvailability(boolean availability)
	{
		this.isAvailable = availability;
		
		// Resumes only a message still mid-transfer; after reset isLast is true, so nothing is
		// sent.
		if (isAvailable && !isLast)
		{
			sendChunk();
		}
	}
	
	public void onReceive(byte[] data)
	{
		try
		{
			lastSendTime = 0;
			stopTimeout();
			
			// Every reply advances the inbound counter before the check below, which is why the
			// error case must roll back the inbound counter as well as the outbound one.
			if (hasSequence)
			{
				PowaMsgHeader.incSequenceIn(header.getDeviceType());
				
				// Sequence error reply: roll both counters back
				if (data.length == 6 && data[3] == 0 && data[5] == 90)
				{
					PowaMsgHeader.decSequenceOut(header.getDeviceType());
					PowaMsgHeader.decSequenceIn(header.getDeviceType());
					PowaLog.getInstance().logErrorInternal(TAG,
							header.getDeviceType().name() + " Sequence number has been decreased");
					return;
				}
			}
			
			hasAck = true;
			
			// While unavailable, the reply is counted but the next chunk waits for
			// setAvailability(true).
			if (!isAvailable)
				return;
			
			if (!isLast)
			{
				try{
					Thread.sleep(delay);
				}
				catch (Exception e){};
				sendChunk();
			}
			else
			{
				// State is reset before dataReceived runs, and the reply passed on is the one to
				// the last chunk, as received with its header bytes.
				reset();
				dataReceived(data);
			}
		}
		catch(Exception ex)
		{
			// Any failure abandons the message through reset.
			reset();
		}
	}
	
	public void send()
	{		    	
    	try
		{
	    	sendData(data);
		}
		catch(Exception ex)
		{
			reset();
		}
	}
	
	public abstract void dataReceived(byte[] data);
	
	/**
	 * Leaves the message idle and unavailable; isAvailable must be set true again before a later
	 * send can transmit anything.
	 */
	public void reset()
	{			
		isLast = true;
		isSending = false;
		isAvailable = false;
		currentChunk = 0;
		dataChunks = null;
	}
	
	protected void sendData(byte[] data)
	{
		// Only DATA messages set isSending; other message types leave it unchanged.
		if (header.getMessageType()
				.equals(PowaMsgHeader.MessageType.DATA))
		{
			isSending = true;
		}
		
		int 
		startIndex = 0,
		endIndex = 0;

		currentChunk = 0;
		totalChunk = TOTAL_CHUNK;
		int chunkSize = totalChunk;
		int totalSize = data.length;
	
		dataChunks = new ArrayList<byte[]>();
		
		// An empty payload still sends one chunk holding just the 5 header bytes.
		if (totalSize == 0)
		{
			byte[] dataChunk = new byte[5];
			dataChunks.add(dataChunk);
			
			sendChunk();
		}
		else
		{
			// The loop takes only full chunks, and the remainder is added after it. Example: 600
			// bytes at 250 per chunk give chunks 0-250 and 250-500; then 600 % 250 = 100 leaves a
			// last chunk 500-600. Each chunk array is 5 bytes longer to hold the header.
			while (startIndex < totalSize - chunkSize + 1)
			{			
				endIndex = startIndex + chunkSize;
				
				byte[] dataChunk = copyOfRange(data, startIndex, endIndex);
				
				dataChunks.add(dataChunk);
				
				startIndex = endIndex;
			}
			
			int left = totalSize % chunkSize;
			if(left != 0)
			{ 
				byte[] dataChunk = copyOfRange(data, totalSize - left, totalSize);
				
				dataChunks.add(dataChunk);
			}
			
			sendChunk();
		}
	}
	
	protected void startTimeout()
	{
		
	}

	
    protected void sendChunk () 
    {
    	// Cleared first so that a message paused by isAvailable still counts as unfinished and
    	// setAvailability(true) resumes it.
    	isLast = false;
    	
    	if (!isAvailable)
    		return;
    	
    	int count = dataChunks.size();
    	if (currentChunk >= 0 && currentChunk < count)
        {
			String hex = "";
			
	    	byte[] dataChunk = dataChunks.get(currentChunk);
	    	
            long chunkSizeBytes = dataChunk.length;
            
            // The length set is the whole chunk array, including the 5 reserved bytes.
            header.setLength(chunkSizeBytes);
            // The chunk takes the current outbound sequence value; the counter advances only for
            // sequenced messages, after the header is copied in.
            header.setSequence(PowaMsgHeader.getSequenceOutward(header.getDeviceType()));
            
            byte[] newDataChunk = header.copyHeaderTo(dataChunk);
	    	
            if (hasSequence)
            	PowaMsgHeader.incSequenceOut(header.getDeviceType());

            // currentChunk now points at the next chunk to send, and resendChunk steps back from
            // it.
            currentChunk++;
            if (currentChunk >= dataChunks.size())
            	isLast = true;
        	
            stopTimeout();
            
            // No timeout is started for an MCU chunk whose sixth byte is 4; startTimeout is an
            // empty hook in this class.
            if (!(header.getDeviceType().equals(PowaMsgHeader.DeviceType.MCU) && newDataChunk.length >= 6 && newDataChunk[5] == 4))
            	startTimeout();
            
            hex = ByteUtils.byteArrayToHexStringPretty(newDataChunk);
            PowaLog.getInstance().logInternal(TAG, "Data to send: ("+hex+") ");
            
            // hasAck turns true again in onReceive when the reply to this chunk arrives.
            hasAck = false;
           
            connection.send(newDataChunk);   
            

            lastSendTime = System.currentTimeMillis();
            
            // A single-chunk message without a callback, such as an acknowledgement, is finished
            // as soon as it is written.
            if (count == 1 && !hasCallback)
            {
            	isLast = true;
            	reset();
            }
        }
    } 
    
    // Copies the range into a new chunk, leaving room for the 5-byte header
    protected byte[] copyOfRange(byte[] data, int startIndex, int endIndex)
    {
		// Example: range 250-500 gives a 255-byte array with the payload at indexes 5 to 254 and
		// the first 5 bytes zero.
		byte[] dataChunk = new byte[(endIndex-startIndex) + 5];

		int chunkIndex = 0;
		for (int i = startIndex; i < endIndex; ++i, ++chunkIndex)
		{
			dataChunk[chunkIndex + 5] = data[i];
		}
		
		return dataChunk;
    }
    
    protected void resendChunk()
    {
		PowaLog.getInstance().log(TAG, toString());
		
    	// Stepping back one makes sendChunk send the previous chunk again; if no chunk has been
    	// sent, currentChunk becomes -1 and nothing is sent.
    	currentChunk--;   
    	
    	sendChunk();
    }

	private void sendError(String error)
	{
		timeoutTimer = null;
		
		if (event != null)
			event.onError(error);
	}

	/**
	 * Stops and drops any running timer; this is called before each chunk is sent and on each
	 * reply, so a timer never outlives the chunk it was started for.
	 */
	protected void stopTimeout()
	{
		if (timeoutTimer != null)
		{
			PowaLog.getInstance().logInternal(TAG, "Timer stopped");
			
			timeoutTimer.stop();
			timeoutTimer= null;
		}
	}
}
