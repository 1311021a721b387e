/*
 * Requests the drawer status with payload 0x01. The reply is turned into a status that goes first
 * to the callback manager and then to the receiver.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;
import com.calbelia.android.sdk.powapos.core.callbacks.PowaPOSCallbackIntMgr;

class TSeriesCashDrawerRequestStatusMsg extends PowaReqMsg {
	public TSeriesCashDrawerRequestStatusMsg(PowaDriverConn conn, PowaReqMsg.Receiver receiver) {
		super(conn, receiver);
		data = new byte[] { 0x01 };
		header.setDeviceType(PowaMsgHeader.DeviceType.CASH_DRAWER);
	}

	@Override
	public void dataReceived(byte[] received) {
		 try
		 {
		 // The status sits at offset 5 of the received frame. If anything in the try throws, such
		 // as a frame shorter than six bytes, the catch swallows it and neither listener hears of
		 // the reply.
		 PowaPOSEnums.CashDrawerStatus status = PowaPOSEnums.CashDrawerStatus.valueOf(received[5]);
		 PowaPOSCallbackIntMgr.getInstance().onCashDrawerStatus(status);
		 
		 // This runs only after the callback manager has been told, so the receiver is notified
		 // second.
		 notify(received, getDataConverted(received, ""));
		 }
		 catch (Exception e)
		 {
			 
		 }
		 return;
	}
}
