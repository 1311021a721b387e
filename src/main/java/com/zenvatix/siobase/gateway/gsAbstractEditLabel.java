/*
 * Wraps a gsEditLabel: it creates the label, applies events and common properties, then lets the
 * label build itself. UpdateLayoutClass passes a layout update on to the label.
 */
package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.components.gsEditLabel;

public class gsAbstractEditLabel extends gsAbstractEditBaseControl {
	
	//################################################################################
	// creamos el elemento visual que crea este control
	//################################################################################

	public void CreateVisualComponent() {
		setComponent(new gsEditLabel(getContext()));

		AssignEvents();
		SetCommonProperties();
		((gsEditLabel)getComponent()).CreateVisualComponent();
	}

	//################################################################################
	// Dispose del objeto
	//################################################################################
	@Override
	public void Dispose()
	{
		super.Dispose();
	}

	//################################################################################
	// Actualizamos los layout de los label
	//################################################################################
	public void UpdateLayoutClass(){
		// Before CreateVisualComponent this does nothing, so a layout update requested too early
		// is not applied later.
		if (getComponent()!=null){
			((gsEditLabel)getComponent()).UpdateLayoutClass();
		}
		
	}
}
