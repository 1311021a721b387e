package com.zenvatix.siobase.components.forms;

public class cFormsCallbacks {

	//region Public iCardUnboundStyle Interface
	public static iCardUnboundStyle mCardUnboundStyle = null;
	public interface iCardUnboundStyle {
		int getStyle();
	}
	//endregion

}
