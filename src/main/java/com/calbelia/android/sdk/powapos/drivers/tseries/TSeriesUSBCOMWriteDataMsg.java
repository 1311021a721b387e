/*
 * Wraps one outgoing write to a USB COM port as a sequenced message addressed to that port's
 * device type, and hands the device's reply to a Receiver.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;

class TSeriesUSBCOMWriteDataMsg extends PowaMsg
{
	
	/**
	 * In TSeriesUSB this is the port queue's shared receiver, which advances that queue.
	 */
	protected Receiver receiver;

	public TSeriesUSBCOMWriteDataMsg(PowaDriverConn connection, Receiver receiver, PowaPOSEnums.PowaUSBCOMPort usbcomPort, byte[] data)
	{
		super(connection);
		this.receiver = receiver;
		this.data = data;

		// The port's byte value is reused as the header device type, the same mapping TSeriesUSB
		// uses to route replies back.
		PowaMsgHeader.DeviceType deviceType = PowaMsgHeader.DeviceType.getValueOf(usbcomPort.getValue());
		header.setDeviceType(deviceType);
		hasSequence = true;
	}
	
	/**
	 * Exceptions thrown by the receiver are printed and swallowed, so a failing receiver does not
	 * break the receive path.
	 */
	@Override
	public void dataReceived(byte[] data)
	{
		try
		{
			receiver.onReceive(this, data, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * This class always passes null as result.
	 */
	public interface Receiver
	{
		void onReceive(PowaMsg powaMsg, byte[] data, Object result);
	}
}
