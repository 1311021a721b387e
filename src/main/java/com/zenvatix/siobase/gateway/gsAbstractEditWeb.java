/*
 * Wraps a gsEditWeb and hands it a WebView supplied from outside before it builds itself; unlike
 * most wrappers, it does not call AssignEvents. ShowUrl then loads pages into it.
 */
package com.zenvatix.siobase.gateway;

import android.webkit.WebView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.components.gsEditWeb;

public class gsAbstractEditWeb extends gsAbstractEditBaseControl {


	/**
	 * Stays null unless setWebView is called before CreateVisualComponent, the only point where it
	 * is passed on.
	 */
	private WebView webview = null;

	//##################################################
	//creamos el elemento visual que crea este control
	//##################################################
	public void CreateVisualComponent() {
		setComponent(new gsEditWeb(getContext()));
		
		SetCommonProperties();
		((gsEditWeb)getComponent()).setWebView(webview);
		((gsEditWeb)getComponent()).CreateVisualComponent();
	}

	public void setWebView(WebView _webview){
		webview=_webview;
	}
	
	
	//##################################################
	// Hacer el dispose 
	//##################################################
	@Override
	public void Dispose()
	{
		super.Dispose();
	}
	

	//##################################################
	// con URL
	//##################################################
	public void ShowUrl(String _url){
		// Ignored before creation, and only URLs that pBasics.isNotNullAndEmpty accepts are passed
		// to the component.
		if (component==null)
			return;
		if (pBasics.isNotNullAndEmpty(_url)==true){
			((gsEditWeb)component).ShowUrl(_url);
		}
	}
	
}
