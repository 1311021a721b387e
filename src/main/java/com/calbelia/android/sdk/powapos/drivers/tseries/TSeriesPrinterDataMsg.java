/*
 * Builds a printer-bound message whose payload is raw bytes supplied by the caller, with
 * sequencing enabled and an optional delay applied once the data is sent.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.utils.ArrayUtils;

class TSeriesPrinterDataMsg extends TSeriesPrinterMsg
{

	public TSeriesPrinterDataMsg(PowaDriverConn connection, PrintEvent printEvent, byte[] bytes, int delayOnceDataIsSent)
	{
		super(connection, printEvent);
		// Empty arrays on both sides add no bytes, so the payload holds exactly the caller's bytes
		// in order.
		this.data = ArrayUtils.concatAll(new byte[]{}, bytes, new byte[]{});
		this.header.setDeviceType(PowaMsgHeader.DeviceType.PRINTER);
		// Printer data is sequenced, so the header carries a per-device sequence number.
		this.hasSequence = true;
		this.setDelay(delayOnceDataIsSent);
	}
	
	/**
	 * Same as the four-argument constructor with a delay of 0.
	 */
	public TSeriesPrinterDataMsg(PowaDriverConn connection, PrintEvent printEvent, byte[] bytes)
	{
		this(connection, printEvent, bytes, 0);
	}

}
