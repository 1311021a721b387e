/*
 * Shows a small card with one password-style field, prefilled from NombreActual, and passes an OK
 * or Cancel press to the handler set through setOnSetValueButtonClickHandler. The constructor
 * sizes the card from screen and kiosk checks and wires the button listener. The handler can then
 * read the typed text with GetCurrentValue.
 */
package com.zenvatix.siodroid.helpers;

import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.cCommon;

import java.util.ArrayList;

public class cVentaSecureExit extends gsGenericData {		
	
	public String NombreActual;
	gsEditor jADFamilias;
	/**
	 * Copied from the constructor argument; when true it also turns off full screen and sets the
	 * inherited kiosk flag.
	 */
	public boolean IsKiosk;
	
	public aArticulosHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;
	
	public cVentaSecureExit(Object _parent, Context _context, boolean _kiosk){
		super(null);
		
		IsKiosk=false;
				
		this.DataTable="tm_Familias";
		this.Claves.add("Codigo");
		
		this.context=_context;
		this.setWindowParent(_parent);
		
		this.gsGenericDataKind=pEnum.gsGenericDataKindEnum.Grid;
		IsKiosk=_kiosk;
		
		if (IsKiosk) {
			this.fullScreen = false;
			this.isKiosk=true;
		}
		
		this.setHelpCaption("");
		this.setHelpMessage("");

		// Default size is a third of the screen each way; the kiosk and large-screen branches
		// below replace it, e.g. a forced-landscape mini kiosk of 1920x1080 gets 1080/2 = 540 high
		// and 1920/3.2 = 600 wide.
		this.setCardHeight(pBasics.getScreenHeight()/3);
		this.setCardWidth(pBasics.getScreenWidth()/3);
		
		this.setOnUnboundExitListener(TheCard_OnButtonClick);
		
		this.PageLayout=pEnum.pageLayout.Single_Not_Scroll;
		
		if (_kiosk) {
			if (pBasics.isPlusMiniKiosk())
			{
				if (pBasics.isForcedLandscape())
				{
					this.setCardHeight((int)(pBasics.getScreenHeight()/2f));
					this.setCardWidth((int)(pBasics.getScreenWidth()/3.2f));							
				}
				else {
					this.setCardHeight((int)(pBasics.getScreenHeight()/6f));
					this.setCardWidth((int)(pBasics.getScreenWidth()/2f));		
				}
			}
			else {
				if (pBasics.isForcedLandscape())
				{
					this.setCardHeight((int)(pBasics.getScreenHeight()/3f));
					this.setCardWidth((int)(pBasics.getScreenWidth()/2f));							
				}
				else {
					this.setCardHeight((int)(pBasics.getScreenHeight()/5f));
					this.setCardWidth((int)(pBasics.getScreenWidth()/1.5f));		
				}
			}
		}else {
			// Outside kiosk mode only these larger screens change size: below 9 inches the height
			// is half the screen, otherwise 1/2.2 of it (1200 px gives 545), width stays a third,
			// and full screen is turned off.
			if (pBasics.isPlus8Inch())
			{
				if (pBasics.screenInches<9.0) {
					this.setCardHeight(pBasics.getScreenHeight()/2);
					this.setCardWidth(pBasics.getScreenWidth()/3);					
				}
				else {
					this.setCardHeight((int)(pBasics.getScreenHeight()/2.2));
					this.setCardWidth(pBasics.getScreenWidth()/3);	
				}
				this.fullScreen = false;
			}	
		}

	} 
	
	/**
	 * Returns true for BTOK and BTCANCEL and false for any other editor; the handler's own result
	 * is ignored.
	 */
	protected gsGenericData.OnUnboundExitListener TheCard_OnButtonClick=new  gsGenericData.OnUnboundExitListener()
	{
		@Override
		public Boolean Listener(gsEditor _editor){
						
			
			if (pBasics.isEquals(_editor.getEditorName(),"BTOK")) {
				// This password dialog has no option or product list, so the handler gets option 0
				// (or 1 for cancel) and null.
				OnSetValueButtonClick(0,null);					
				return true;
			}
			
			if (pBasics.isEquals(_editor.getEditorName(),"BTCANCEL")) {
				OnSetValueButtonClick(1,null);
				return true;
			}
			
			return false;
		}	
	};
		
	@Override
	public void CreateFields() {
		// Field "Ed" in view "main" uses the DM_PASSWORD_100 domain; ViewInitialized and
		// GetCurrentValue find it by these exact names.
		this.EditorAdd("main",pEnum.EditorKindEnum.Edit, "Ed", null, 20, 60, -1,66, cCommon.getLanguageString(R.string.Contrasenya_), null,"DM_PASSWORD_100",0);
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
		gsEditor ledit;
		
		// Depends on CreateFields having already added "Ed" to "main".
		ledit=this.GetDataViewFindById("main").EditorCollectionFindByName("Ed");
		ledit.SetCurrentValue(NombreActual);
	}	
	
	@Override
	public void DataInitialized() {
		
	}

	@Override
	public void CreateActions() {
		
	}

	public String GetCurrentValue(){
		gsEditor ledit;
		
		ledit=this.GetDataViewFindById("main").EditorCollectionFindByName("Ed");		

		// The cast expects a String value; any other type throws ClassCastException.
		return (String) ledit.GetCurrentValue();
	}
	
	public void setOnSetValueButtonClickHandler(aArticulosHelper.OnSetValueButtonClickSuplementosHandler handler){
		onSetValueButtonClickHandler=handler;
    }

	protected boolean OnSetValueButtonClick(int foption,ArrayList<String> productos) {		
		// With no handler registered the press is dropped and false is returned.
		if (this.onSetValueButtonClickHandler!=null) return this.onSetValueButtonClickHandler.ValueButtonClick(this,foption,productos);
		return false;
	}

	@Override
	public void CreateDataConnection() {
		
	}
}
