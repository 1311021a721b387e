/*
 * Wraps a gsEditSwitch. It holds the texts and stored values for the yes and no states, plus a
 * translation flag, and copies them into the switch only when CreateVisualComponent runs. Any
 * change made after that call does not reach an existing switch.
 */
package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.components.gsEditSwitch;

public class gsAbstractEditSwitch extends gsAbstractEditBaseControl {
	
	/**
	 * The display texts default to "Inactivo" and "Activo"; the stored values below stay null
	 * until their setters are called.
	 */
	private String textNo = "Inactivo";
	private String textYes = "Activo";
	private String valueNo;
	private String valueYes;

	public String getTextNo() {
		return textNo;
	}
	public void setTextNo(String _textNo) {
		textNo = _textNo;
	}
	public String getTextYes() {
		return textYes;
	}
	public void setTextYes(String _textYes) {
		textYes = _textYes;
	}
	public String getValueNo() {
		return valueNo;
	}
	public void setValueNo(String _valueNo) {
		valueNo = _valueNo;
	}
	public String getValueYes() {
		return valueYes;
	}
	public void setValueYes(String _valueYes) {
		valueYes = _valueYes;
	}


	/**
	 * On by default; the flag is copied to the switch before its texts are set.
	 */
	private boolean IsTranslationEnabled = true;
	
	public void setIsTranslationEnabled(boolean isTranslationEnabled){
		IsTranslationEnabled = isTranslationEnabled;
	}
	

	//##################################################
	//creamos el elemento visual que crea este control
	//##################################################
	public void CreateVisualComponent() {
		setComponent(new gsEditSwitch(getContext()));
		
		AssignEvents();

		// Common properties are applied before the switch-specific values are copied in, so those
		// values are set last.
		this.SetCommonProperties();

		((gsEditSwitch)getComponent()).IsTranslationEnabled = IsTranslationEnabled;

		((gsEditSwitch)getComponent()).setValueNo(valueNo);
		((gsEditSwitch)getComponent()).setValueYes(valueYes);

		((gsEditSwitch)getComponent()).setTextNo(textNo);
		((gsEditSwitch)getComponent()).setTextYes(textYes);
		
		((gsEditSwitch)getComponent()).CreateVisualComponent();
	}

	//##################################################
	//Hacer el dispose 
	//##################################################
	@Override
	public void Dispose()
	{
		super.Dispose();
	}
	

}
