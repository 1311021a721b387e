/*
 * Builds a sequenced printer message from a string, with a delay applied once it is sent.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.utils.ArrayUtils;

public class TSeriesPrinterTextMsg extends TSeriesPrinterMsg
{
	public TSeriesPrinterTextMsg(PowaDriverConn connection, PrintEvent printEvent, String text, int delayMillis)
	{
		super(connection, printEvent);
		try
		{
			// getBytes uses the platform default charset, so non-ASCII text encodes differently
			// from device to device.
			this.data = ArrayUtils.concatAll(new byte[]{}, text.getBytes(), new byte[]{});
		}
		catch (Exception e)
		{
			// On failure the message is still built but carries an empty payload.
			e.printStackTrace();
			this.data = new byte[]{};
		}
		this.header.setDeviceType(PowaMsgHeader.DeviceType.PRINTER);
		this.hasSequence = true;
		this.setDelay(delayMillis);
	}
}
