/*
 * Opens the cash drawer by sending a one-byte zero payload with a cash drawer header, with no
 * callback expected and both receive handlers doing nothing.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;

class TSeriesCashDrawerOpenMsg extends PowaMsg {
	public TSeriesCashDrawerOpenMsg(PowaDriverConn conn) {
		super(conn);
		data = new byte[] { 0 };
		header.setDeviceType(PowaMsgHeader.DeviceType.CASH_DRAWER);
		// No reply is expected, so the empty handlers below never act on incoming data.
		hasCallback = false;
	}

	@Override
	public void dataReceived(byte[] received) {
		return;
	}
	
	@Override
	 public void onReceive(byte[] received)
	 {
		return;
	 }
}
