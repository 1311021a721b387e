/*
 * Holds one static listener and forwards log messages and exceptions to it. With no listener set,
 * both reportEvent calls do nothing, and a new setReportEvent call replaces the previous listener.
 */
package com.zenvatix.siobase.common;

public class pFabric {

	//region Eventos
	//

	public interface iReportEvent {
		void onLog(String msg);
		void onLogException(Exception ex);
	}

	private static iReportEvent mReportEvent;
	public static void setReportEvent(iReportEvent _mReportEvent) {
		pFabric.mReportEvent = _mReportEvent;
	}


	public static void reportEvent(Exception ex) {
		if (mReportEvent != null) {
			mReportEvent.onLogException(ex);
		}
	}

	public static void reportEvent(String msg) {
		if (mReportEvent != null) {
			mReportEvent.onLog(msg);
		}
	}


	// endregion

}
