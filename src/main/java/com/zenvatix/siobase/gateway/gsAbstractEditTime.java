/*
 * Wraps a gsEditButtonTime, a time button, and keeps its caption matched with this control's
 * caption.
 */
package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.components.gsEditButtonTime;

public class gsAbstractEditTime extends gsAbstractEditBaseControl {


	//##################################################
	// Creamos el elemento visual que crea este control
	//##################################################
	public void CreateVisualComponent() {
		setComponent(new gsEditButtonTime(getContext()));
		                
		AssignEvents();
		SetCommonProperties();
		((gsEditButtonTime)getComponent()).CreateVisualComponent();
	}

	@Override
	public void Dispose()
	{
		super.Dispose();
	}
	
	//##################################################
	// Heredamos el Set Caption
	//##################################################
	@Override
	public void setCaption(String _caption) {
		// The base caption is always stored. The button is updated as well only once it exists, so
		// a caption set before creation reaches it through SetCommonProperties, if that method
		// applies captions.
		super.setCaption(_caption);
		if(component!=null)
			((gsEditButtonTime)getComponent()).setCaption(_caption);
	}




}
