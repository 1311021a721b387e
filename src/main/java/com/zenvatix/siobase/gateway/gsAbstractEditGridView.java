/*
 * Wraps a gsEditGridView and exposes its selection, colours, buttons, devices, parameters and view
 * kind through null-checked pass-through accessors. CreateVisualComponent creates the view and
 * sets its item kind from the editor's grid items type. It then applies events and common
 * properties and attaches relays for control-select and multi-select changes before the view
 * builds itself. Each getter returns a fixed default and each setter does nothing while the view
 * does not exist, so values only stick once CreateVisualComponent has run.
 */
package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pCommonClases;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.gsEditGridView;
import com.zenvatix.siobase.persistence.gsEditor;

import java.util.ArrayList;

public class gsAbstractEditGridView extends gsAbstractEditBaseControl {
	
	/**
	 * CreateVisualComponent never reads this field; it sets the item kind on the component itself.
	 */
	public pEnum.enumItemKind itemKind = pEnum.enumItemKind.custom;

	@Override
	public void Dispose()
	{
		super.Dispose();
	}

	//#################################################################
	// creamos el elemento visual que crea este control
	//#################################################################
	
	public void CreateVisualComponent() {
		setComponent(new gsEditGridView(getContext()));
		// Only the exact strings "Familia" and "Articulo" change the view's item kind. Any other
		// value, or no editor at all, leaves the view's own default in place.
		if(getEditor()!=null)
		{
			if(pBasics.isEquals(getEditor().getGridItemsType(), "Familia"))
				((gsEditGridView)component).itemKind=pEnum.enumItemKind.familia;
			if(pBasics.isEquals(getEditor().getGridItemsType(), "Articulo"))
				((gsEditGridView)component).itemKind=pEnum.enumItemKind.articulo;
		}
		// Events and common properties are applied before the relays are attached and before the
		// view's own CreateVisualComponent runs.
		AssignEvents();
		SetCommonProperties();
		((gsEditGridView)component).setOnControlSelectListener(new gsEditGridView.OnControlSelectListener() {
			
			@Override
			public void onSelect(Object sender, Object control, boolean selected,int layer) {
				if(onControlSelectListener!=null)
					onControlSelectListener.onSelect(sender, control, selected, layer);
			}
		});

		((gsEditGridView)component).setOnItemMultiSelectChange(OIM);
		((gsEditGridView)getComponent()).CreateVisualComponent();
	}

	/**
	 * Before the view exists this returns 0, the same value as a real selection at index 0.
	 */
	public int getSelectedElement(){
		if(component!=null)
			return ((gsEditGridView)component).getSelectedElement();
		else 
			return 0;
	}

	public void setSelectedElement(int selectedElement){
		if(component!=null)
			((gsEditGridView)component).setSelectedElement(selectedElement);
	}


	/**
	 * Called before CreateVisualComponent, the colours are dropped rather than kept for later; the
	 * other setters here behave the same way.
	 */
	public void setColores(ArrayList<Integer> _colores)
	{
		if(component!=null)
			((gsEditGridView)component).setColores(_colores);
	}
	/**
	 * Returns null until the view exists, so callers must check for null before iterating.
	 */
	public ArrayList<Integer> getColores()
	{
		if(component!=null)
			return ((gsEditGridView)component).getColores();
		else
			return null;	
	}
	
	public void setButtons(ArrayList<pButtonSimple> _Buttons)
	{
		if(component!=null)
			((gsEditGridView)component).setButtons(_Buttons);
	}
	public ArrayList<pButtonSimple> getButtons()
	{
		if(component!=null)
			return ((gsEditGridView)component).getButtons();
		else
			return null;
	}

	public void setDevices(ArrayList<pCommonClases.DeviceButton> _Devices)
	{
		if(component!=null)
			((gsEditGridView)component).setDevices(_Devices);
	}
	public ArrayList<pCommonClases.DeviceButton> getDevices()
	{
		if(component!=null)
			return ((gsEditGridView)component).getDevices();
		else
			return null;
	}

	public void setParametros(ArrayList<pCommonClases.ParametroButton> _Parametros)
	{
		if(component!=null)
			((gsEditGridView)component).setParametros(_Parametros);
	}
	public ArrayList<pCommonClases.ParametroButton> getParametros()
	{
		if(component!=null)
			return ((gsEditGridView)component).getParametros();
		else
			return null;
	}
	
	public void setViewKind(pEnum.GridViewKind _ViewKind)
	{
		if(component!=null)
			((gsEditGridView)component).setViewKind(_ViewKind);
	}
	/**
	 * Before the view exists this reports GridViewKind.Default, whatever kind was requested.
	 */
	public pEnum.GridViewKind getViewKind()
	{
		if(component!=null)
			return ((gsEditGridView)component).getViewKind();
		else
			return pEnum.GridViewKind.Default;
	}
	
	//##########################################################################

	public OnControlSelectListener onControlSelectListener = null;

    public interface OnControlSelectListener {
        public void onSelect(Object sender, Object control, boolean selected, int layer);
    }

	public void setOnControlSelectListener(OnControlSelectListener onControlSelectListener)
	{this.onControlSelectListener=onControlSelectListener;
	}

	//##########################################################################

	gsEditGridView.OnItemMultiSelectChange OIM = new gsEditGridView.OnItemMultiSelectChange() {
		@Override
		public void onChange(gsEditor editor, int index, boolean selected) {
			// This relay is handed to the view in CreateVisualComponent and reads the public
			// listener on each change, so a listener set later still takes effect; with none set,
			// the change is ignored.
			if(onItemMultiSelectChange!=null)
				onItemMultiSelectChange.onChange(editor, index, selected);
			
		}
	}; 
	
	
	public OnItemMultiSelectChange onItemMultiSelectChange = null;

    public interface OnItemMultiSelectChange {
        public void onChange(gsEditor editor, int index, boolean selected);
    }

	public void setOnItemMultiSelectChange(OnItemMultiSelectChange onItemMultiSelectChange)
	{this.onItemMultiSelectChange=onItemMultiSelectChange;
	}

}
