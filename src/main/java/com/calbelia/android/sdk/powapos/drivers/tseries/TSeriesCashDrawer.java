/*
 * Gives access to the cash drawer by building a fresh message for each request and sending it over
 * the shared connection. Replies passed to onReceive go to the latest status request. The open
 * message is replaced on each call and never gets a reply.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import android.content.Context;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaCashDrawer;

class TSeriesCashDrawer implements PowaCashDrawer {
	private PowaDriverConn connection;
	private Context context;
	private PowaReqMsg.Receiver messageReceiver;
	private TSeriesCashDrawerOpenMsg openCashDrawerMsg;
	private TSeriesCashDrawerRequestStatusMsg requestCashDrawerStatusMsg;

	public TSeriesCashDrawer(PowaDriverConn conn, Context context, PowaReqMsg.Receiver receiver) {
		this.connection = conn;
		this.context = context;
		this.messageReceiver = receiver;
	}

	@Override
	public void openCashDrawer() {
		this.openCashDrawerMsg = new TSeriesCashDrawerOpenMsg(connection);
		this.openCashDrawerMsg.send();
	}

	@Override
	public void requestCashDrawerStatus() {
		// The field is overwritten on each call, so replies are routed only to the most recent
		// status request and not to any earlier one.
		this.requestCashDrawerStatusMsg = new TSeriesCashDrawerRequestStatusMsg(connection, messageReceiver);
		this.requestCashDrawerStatusMsg.send();
	}

	public void dispose() {
		
	}
	
	public void onReceive(byte[] received)
	{
		// Before any status request, requestCashDrawerStatusMsg is null and incoming bytes are
		// dropped.
		if(this.requestCashDrawerStatusMsg != null)
		{
			requestCashDrawerStatusMsg.onReceive(received);
		}
	}
}
