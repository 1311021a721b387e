/*
 * Wraps a gsEditPanelLinear: it builds it like the other panel wrappers and then takes child views
 * through AddBodyComponent.
 */
package com.zenvatix.siobase.gateway;

import android.view.View;

import com.zenvatix.siobase.components.gsEditPanelLinear;

public class gsAbstractEditPanelLinear extends gsAbstractEditBaseControl {

	//################################################################################
	//creamos el elemento visual que crea este control
	//################################################################################
	public void CreateVisualComponent() {
		setComponent(new gsEditPanelLinear(getContext()));
		AssignEvents();
		SetCommonProperties();
		((gsEditPanelLinear)getComponent()).CreateVisualComponent();
	}

	@Override
	public void Dispose()
	{
		super.Dispose();
	}
	

	//########################################################
	// Añadimos la vista contenida
	//########################################################
	public void AddBodyComponent(View _Component) {
		// Does nothing while the component is missing, so children added before creation are lost.
		if(getComponent()!=null)
			 ((gsEditPanelLinear)getComponent()).AddBodyComponent(_Component);
	}


}
