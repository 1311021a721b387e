/*
 * Wraps a gsEditMemo, whose size is fixed when it is created from this control's width and height.
 */
package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.components.gsEditMemo;

public class gsAbstractEditMemo extends gsAbstractEditBaseControl {

	//##################################################
	//Creamos el elemento visual que crea este control
	//##################################################
	public void CreateVisualComponent() {
		// Runs before gsEditMemo is constructed, because the constructor call below reads getWidth
		// and getHeight.
		if(getEditor()!=null)
			SetValuesFromEditor();
		setComponent(new gsEditMemo(getContext(),getWidth(),getHeight()));
		AssignEvents();
		SetCommonProperties();
		((gsEditMemo)getComponent()).CreateVisualComponent();
	}

	@Override
	public void Dispose()
	{
		super.Dispose();
	}

}
