/*
 * Builds a two-byte status message for the MCU that expects no callback, so both receive hooks are
 * left empty.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;

class TSeriesPrinterStatusMsg extends PowaMsg
{

	public TSeriesPrinterStatusMsg(PowaDriverConn connection, byte printerStatus)
	{
		super(connection);
		// A fixed leading byte followed by the status value passed in.
		this.data = new byte[]{(byte) 0x0F, printerStatus};

		header.setDeviceType(PowaMsgHeader.DeviceType.MCU);
		// With no callback expected, the empty overrides below do nothing with a reply.
		this.hasCallback = false;
	}
	
	@Override
	public void onReceive(byte[] data)
	{
	}
	
	@Override
	public void dataReceived(byte[] data)
	{
	}
	
}
