/*
 * Wraps a gsEditTabComponent, a page container. Text-line, scroll and colour settings are stored
 * here and handed over in CreateVisualComponent. After that, pages are added with AddNewPage,
 * their contents with AddBodyComponent, and single pages are switched on or off by their code.
 * Every call that works on pages does nothing when the component does not exist yet, and
 * GetCurrentPage then returns 0.
 */
package com.zenvatix.siobase.gateway;

import android.view.View;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsEditTabComponent;

public class gsAbstractEditTabComponent extends gsAbstractEditBaseControl {

	/**
	 * These settings are read only in CreateVisualComponent, so changes made after that call never
	 * reach the component.
	 */
	private int mTextMaxLines=1;
	public void setTextMaxLines(int _TextMaxLines){
		mTextMaxLines = _TextMaxLines;
	}
	
	private boolean mTextScroll=false;
	public void setTextScroll(boolean _TextScroll){
		mTextScroll = _TextScroll;
	}
	
	private pEnum.ColorDominant mColorDominant=null;
	public void setColorDominant(pEnum.ColorDominant _colorDominant){
		mColorDominant = _colorDominant;
	}
	
	
	public void CreateVisualComponent() {
		setComponent(new gsEditTabComponent(getContext()));
		AssignEvents();
		// The caption is hidden on every creation, whatever value was set before, and this happens
		// ahead of SetCommonProperties.
		hideCaption = true;
		// If no colour was set earlier, it is taken from psCommon.currentPragma at this point.
		if (mColorDominant==null)
			mColorDominant=psCommon.currentPragma.COLORDOMINANT;
		SetCommonProperties();
		
		((gsEditTabComponent)getComponent()).setTextMaxLines(mTextMaxLines);
		((gsEditTabComponent)getComponent()).setTextScroll(mTextScroll);
		((gsEditTabComponent)getComponent()).setColorDominant(mColorDominant);
		
		((gsEditTabComponent)getComponent()).CreateVisualComponent();
	}

	@Override
	public void Dispose()
	{
		super.Dispose();
	}
	
	
	//##################################################
	//Añadimos la vista contenida
	//##################################################
	public void AddBodyComponent(View _Component, String _Codigo) {
		// The code given here links the child view to a page, which is how EnablePageByCodigo and
		// DisablePageByCodigo find it later.
		if(getComponent()!=null)
			 ((gsEditTabComponent)getComponent()).AddBodyComponent(_Component,_Codigo);
	}

	//#################################################################
	// Dar de alta una página
	//#################################################################
	public void AddNewPage(String title, String imageKey, boolean isEnabled) {
		if (getComponent()!=null)
			 ((gsEditTabComponent)getComponent()).AddNewPage(title, imageKey, isEnabled);
	}
	
	//#################################################################
	// Dar de alta una página
	//#################################################################
	public void AddNewPage(String title, String imageKey, boolean isEnabled,boolean _autoFocus) {
		if (getComponent()!=null)
			 ((gsEditTabComponent)getComponent()).AddNewPage(title, imageKey, isEnabled,_autoFocus);
	}
	
	

	//#################################################################
	// Activar una página 
	//#################################################################
	public void EnablePageByCodigo(String _codigo) {
		if (getComponent()!=null){
			// An unknown code returns null, so nothing changes and RefreshPages is skipped.
			gsEditTabComponent.LAYOUT nuevo = ((gsEditTabComponent)getComponent()).GetPageByCodigo(_codigo);
			if (nuevo!=null){
				// Only the page's flag is changed; the following RefreshPages call is what applies
				// it.
				nuevo.isEnabled = true;
				((gsEditTabComponent)getComponent()).RefreshPages();
			}
		}
	}
	public void DisablePageByCodigo(String _codigo) {
		if (getComponent()!=null){
			gsEditTabComponent.LAYOUT nuevo = ((gsEditTabComponent)getComponent()).GetPageByCodigo(_codigo);
			if (nuevo!=null){
				// Mirrors EnablePageByCodigo, clearing the flag and refreshing only when the code
				// matches a page.
				nuevo.isEnabled = false;
				((gsEditTabComponent)getComponent()).RefreshPages();
			}
		}
	}
	
	public void Run() {
		if (getComponent()!=null)
			 ((gsEditTabComponent)getComponent()).Run();
	}
	
	//#################################################################
	// obtenemos a que número estoy
	//#################################################################
	public int GetCurrentPage(){
		// Returns 0 when there is no component, the same value as the first page.
		if (getComponent()!=null)
			 return ((gsEditTabComponent)getComponent()).GetCurrentPage();
		return 0;
	}
	
		//#################################################################
	// Ponemos en que página estoy
	//#################################################################
	public void SetCurrentPage(int _PageNo){
		if (getComponent()!=null)
			((gsEditTabComponent)getComponent()).SetCurrentPage(_PageNo);
	}

	public void ShowPage(String _PageCodigo){
		 
	}
	
	

	private Object GetPageByCodigo(String codigo) {
		return null;
	}

	public int GetNextPageOrder() {
		return 0;
	}
	

}
