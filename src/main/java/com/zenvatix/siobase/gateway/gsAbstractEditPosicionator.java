/*
 * Obtains its component from the static gsEditPosicionator.getComponent instead of constructing
 * one. It skips AssignEvents, SetCommonProperties and the component's own CreateVisualComponent.
 */
package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.components.gsEditPosicionator;

public class gsAbstractEditPosicionator extends gsAbstractEditBaseControl {

	//##################################################
	//El componente lo proporciona gsEditPosicionator
	//##################################################
	public void CreateVisualComponent() {
		setComponent(gsEditPosicionator.getComponent(getContext()));
	}

	@Override
	public void Dispose()
	{
		super.Dispose();
	}


}
