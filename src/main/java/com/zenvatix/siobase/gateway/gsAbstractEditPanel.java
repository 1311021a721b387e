/*
 * Wraps a gsEditPanel, a container: it creates the panel, applies events and common properties,
 * and lets the panel build itself. Child views are then added through AddBodyComponent.
 */
package com.zenvatix.siobase.gateway;

import android.view.View;

import com.zenvatix.siobase.components.gsEditPanel;

public class gsAbstractEditPanel extends gsAbstractEditBaseControl {

	//################################################################################
	//creamos el elemento visual que crea este control
	//################################################################################
	public void CreateVisualComponent() {

		setComponent(new gsEditPanel(getContext()));

		AssignEvents();
		SetCommonProperties();
		((gsEditPanel)getComponent()).CreateVisualComponent();
	}

	
	
	//################################################################################
	// Hacemos el dispose
	//################################################################################
	@Override
	public void Dispose()
	{
		super.Dispose();
	}
	
	//########################################################
	// Añadimos la vista contenida
	//########################################################
	public void AddBodyComponent(View _Component) {
		// A child added before CreateVisualComponent is dropped, not queued, so panel contents
		// must be added after creation.
		if(getComponent()!=null)
			 ((gsEditPanel)getComponent()).AddBodyComponent(_Component);
	}
	
}
