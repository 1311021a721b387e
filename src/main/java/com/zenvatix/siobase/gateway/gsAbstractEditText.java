/*
 * Wraps a gsEditText sized from this control's width and height, and lets the caller name the next
 * editor to move to.
 */
package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.components.gsEditText;

public class gsAbstractEditText extends gsAbstractEditBaseControl {
	
	
	//##################################################
	//creamos el elemento visual que crea este control
	//##################################################

	public void CreateVisualComponent() {
		// Editor values are loaded before construction, because the constructor call reads
		// getWidth and getHeight.
		if(getEditor()!=null)
			SetValuesFromEditor();
		setComponent(new gsEditText(getContext(),getWidth(),getHeight()));

		AssignEvents();
		SetCommonProperties();
		((gsEditText)getComponent()).CreateVisualComponent();
	}

	@Override
	public void Dispose()
	{
		super.Dispose();
	}

	//##################################################
	// Le indicamos el siguiente elemento en la estructura
	//##################################################
	public void SetNextEditor(int _index) {
		if(getComponent()!=null)
			((gsEditText)getComponent()).SetNextEditor(_index);
	}

}
