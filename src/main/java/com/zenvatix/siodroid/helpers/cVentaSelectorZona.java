/*
 * Shows a grid of buttons, one per zone, and passes the chosen zone code, or a cancel, to a
 * registered OnSetValueButtonClickZonasHandler. The caller fills Zonas. CreateDataConnection turns
 * each entry into a button in botones, the list that CreateFields hands to the grid editor. The
 * listener maps the grid's selected index back to that list.
 */
package com.zenvatix.siodroid.helpers;

import android.content.ContentValues;
import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

import java.util.ArrayList;

public class cVentaSelectorZona extends gsGenericData {		
	
	gsEditor jADFamilias;
	
	protected ArrayList<pButtonSimple> botones=new ArrayList<pButtonSimple>();
	/**
	 * Each entry should hold "Codigo" and "Nombre"; getAsString yields null for a missing key,
	 * leaving that button without a code or label.
	 */
	public ArrayList<ContentValues> Zonas;
	
	public OnSetValueButtonClickZonasHandler onSetValueButtonClickHandler;
	
	public cVentaSelectorZona(Object _parent, Context _context){
		super(null);
				
		this.DataTable="tm_Familias";
		this.Claves.add("Codigo");
		
		this.context=_context;
		this.setWindowParent(_parent);
		
		this.gsGenericDataKind=pEnum.gsGenericDataKindEnum.Grid;
		
		this.setHelpCaption("");
		this.setHelpMessage("");

		// Fixed size in pixels, not scaled to the screen.
		this.setCardHeight(660);
		this.setCardWidth(660);
		
		this.setOnUnboundExitListener(TheCard_OnButtonClick);
		
		this.PageLayout=pEnum.pageLayout.Simple;
		
		this.Zonas=new ArrayList<ContentValues>();
	} 
	
	protected gsGenericData.OnUnboundExitListener TheCard_OnButtonClick=new  gsGenericData.OnUnboundExitListener()
	{
		@Override
		public Boolean Listener(gsEditor _editor){			
			
			gsAbstractEditGridView lgv;
			// The selection is read before the button name is checked, so every exit goes through
			// this grid lookup.
			gsEditor lEditor = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Articulos");
			
			lgv = (gsAbstractEditGridView)lEditor.getComponentReference();
			
			int lr=lgv.getSelectedElement();
			
			if (pBasics.isEquals(_editor.getEditorName(),"BTOK")) {
				// A negative index means nothing is selected: the user is told to pick an option
				// and false is returned without calling the handler. Picking the second button
				// gives index 1, so the handler gets option 0 and botones.get(1).Codigo.
				if (lr>=0) {
					String codigo = botones.get(lr).Codigo;
					OnSetValueButtonClick(0,codigo);
				}
				else {
					pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Debe_seleccionar_primero_una_de_las_opciones_));
					return false;
				}
				
				return true;
			}
			
			if (pBasics.isEquals(_editor.getEditorName(),"BTCANCEL")) {
				// Cancel sends option 1 with an empty zone code, not null.
				OnSetValueButtonClick(1,"");
				return true;
			}
			
			return false;
		}	
	};
		
	@Override
	public void CreateFields() {
		this.EditorAdd("main",pEnum.EditorKindEnum.ButtonsGrid, "Grv_Articulos", null, 20, 60, -1,-1, cCommon.getLanguageString(R.string.Lista_de_Zonas), null,true,"",0);
		gsEditor lEditor = this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_Articulos");
		lEditor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);

		lEditor.setGridViewKind(pEnum.GridViewKind.Buttons);
		lEditor.setGridItemsType("Button");
		lEditor.setGridCellsCanDecreaseSize(true);
		lEditor.setGridCellsCanIncreaseSize(true);
		// Three columns, two on low layouts, and two rows.
		lEditor.setGridCols(3);
		lEditor.setGridColsLow(2);
		lEditor.setGridRows(2);
		
		// CreateDataConnection clears and refills this same list object rather than replacing it,
		// so the grid keeps the reference it is given here.
		lEditor.setGridViewButtons(botones);
	}

	@Override
	public void CreateFilterBar() {
	}

	@Override
	public void CreateFooterBar() {	
		
	}

	@Override
	public void CreateToolBar() {
		
	}
	
	
	@Override
	public void ViewInitialized() {	
	}	

	@Override
	public void CreateActions() {
		
	}

	@Override
	public void CreateDataConnection() {
		// Rebuilt from scratch on each call, so repeated calls do not duplicate buttons; a null
		// Zonas leaves the list empty.
		botones.clear();
		if (this.Zonas!=null) {
			pButtonSimple boton;
			for (ContentValues zona : this.Zonas) {
	        	boton = new pButtonSimple();
				boton.Codigo= zona.getAsString("Codigo");
				boton.Nombre= zona.getAsString("Nombre");
				boton.Imagen=null;
	        	botones.add(boton);
			}					
		}
	}
	
	public interface OnSetValueButtonClickZonasHandler{
        Boolean ValueButtonClick(Object _sender, int _foption,String _zona);
    }

	public void setOnSetValueButtonClickZonasHandler(OnSetValueButtonClickZonasHandler handler){
		onSetValueButtonClickHandler=handler;
    }

	protected boolean OnSetValueButtonClick(int _foption,String _zona) {		
		// Returns false when no handler is set, otherwise the handler's result.
		if (this.onSetValueButtonClickHandler!=null) return this.onSetValueButtonClickHandler.ValueButtonClick(this,_foption,_zona);
		return false;
	}
}
