/*
 * Acknowledgement message sent to a device; it expects no reply.
 */
package com.calbelia.android.sdk.powapos.common.communication;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;

public class PowaAckMsg extends PowaMsg{
	
	private static String TAG = "PowaAckMsg";
	
	public PowaAckMsg(PowaDriverConn connection, PowaMsgHeader.DeviceType deviceType)
	{
		super(connection);
		// Without a callback, a single-chunk send resets the message right after writing instead
		// of waiting for a reply.
		this.hasCallback = false;
		
		header.setDeviceType(deviceType);
		header.setMessageType(PowaMsgHeader.MessageType.ACKNOWLEDGEMENT);
	}

	@Override
	public void dataReceived(byte[] data) 
	{
		
	}

	@Override
	public void onReceive(byte[] data) 
	{
	
		
	}
}
