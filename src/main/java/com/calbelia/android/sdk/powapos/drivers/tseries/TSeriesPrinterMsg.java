/*
 * Base for printer messages: each one holds a PrintEvent that fires when the device replies, plus
 * a wait time and a data-type tag that subclasses or callers may set.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;

abstract class TSeriesPrinterMsg extends PowaMsg
{
	
	public enum PrintDataType
	{
		RESET,
		
		DATA,
		
		TEXT,
		
		IMAGE,
		
		SET_FORMAT,
		
		SET_FONT,
		
		SET_CODE_PAGE,
		
		SET_PRINTER_SETTINGS
	}
	
	/**
	 * Starts at 0 and is reset to 0 in the constructor; only the getter and setter here change it.
	 */
	public int waitTime = 0;
	public boolean isLastMessage = true;
	PrintDataType printDataType;
	
	/**
	 * Set once in the constructor and invoked from dataReceived.
	 */
	protected PrintEvent printEvent;
	
	public TSeriesPrinterMsg(PowaDriverConn connection, PrintEvent printEvent)
	{
		super(connection);
		this.printEvent = printEvent;
		this.waitTime = 0;
	}
	
	public int getWaitTime()
	{
		return waitTime;
	}
	
	public void setWaitTime(int waitTime)
	{
		this.waitTime = waitTime;
	}
	
	public static interface PrintEvent
	{
		void onEnded();
	}
	
	/**
	 * Any reply to this message counts as the end of its print step, whatever the bytes contain.
	 */
	@Override
	public void dataReceived(byte[] data)
	{
		printEvent.onEnded();
	}
	
}
