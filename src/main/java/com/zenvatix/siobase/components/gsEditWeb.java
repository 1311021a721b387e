/*
 * Wraps a WebView as an editor control that shows either a URL or an HTML fragment.
 * CreateVisualComponent creates and configures the WebView unless one was given through
 * setWebView. It then chooses the header and footer HTML that SetValue wraps around fragments,
 * based on the editor's web class and the screen size. ShowUrl and SetValue do nothing until
 * component exists. Dispose clears history and cache and loads a blank page.
 */
package com.zenvatix.siobase.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvatix.siobase.common.pBasics;

public class gsEditWeb extends gsEditBaseControl {
	
	/**
	 * Null until setWebView or CreateVisualComponent provides it.
	 */
	private WebView component = null;

	/**
	 * Header and footer HTML are assigned only in CreateVisualComponent, and SetValue wraps every
	 * fragment in them.
	 */
	private String htmlCABECERA;
	private String htmlPIE;
	
	
  //constructor
	public gsEditWeb(Context context) {
		super(context);
	}
	
	
	public WebView getComponent() {
		return this.component;
	}
	
	/**
	 * Must be called before CreateVisualComponent to be used. A view given here is not created,
	 * configured for JavaScript or added to this control by this class.
	 */
	public void setWebView(WebView pValue) {
		this.component = pValue;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public void CreateVisualComponent() {
		super.CreateVisualComponent();


		// JavaScript, popups and DOM storage are enabled only on a WebView created here.
		if (component==null) {
			component = new WebView(theContext);
			
			
			
			
			component.setWebChromeClient(new WebChromeClient());
			component.setWebViewClient(new WebViewClient());
	
		
			component.clearHistory();
			component.clearCache(true);
			component.getSettings().setJavaScriptEnabled(true);
			component.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			
			component.getSettings().setDomStorageEnabled(true);
			
			
			
			// The WebView is added to this control only in this creation branch.
			this.addView(component);
		}

		// On devices where isPlus30 holds, a hardware layer is requested here; ShowUrl and
		// SetValue may switch it to software later.
		if (pBasics.isPlus30()) {
			if (!pBasics.isCHDROID()) {
				component.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
			} else {
				component.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
			}
		}
		
		
		component.setScrollbarFadingEnabled(false);
		
		// Replaces the plain client set above: each link loads in this same view, and returning
		// true stops the system from handling it.
		component.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
			    // keep navigation inside this WebView
			    view.loadUrl(url);
			    return true;
			}
		});
		
		// No editor, or an empty web class, gives the italic serif header. The "WhatsNew" class
		// gives the same header without italics, and any other class gets the italic default.
		// IsFullSize and IsLarge choose among size variants, and the footer is always "</body>".
		if (getEditor()==null) {
			
			htmlCABECERA = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>Untitled Document</title><style type=\"text/css\">body { font-family: \"Times New Roman\", Times, serif; font-style: italic;}</style></head><body style=\"background-color:transparent;\">" ;
			if (pBasics.IsFullSize())
				htmlCABECERA = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>Untitled Document</title><style type=\"text/css\">body { font-family: \"Times New Roman\", Times, serif; font-style: italic;}</style></head><body style=\"background-color:transparent;\">" ;
			else if (IsLarge())
				htmlCABECERA = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>Untitled Document</title><style type=\"text/css\">body { font-family: \"Times New Roman\", Times, serif; font-style: italic;}</style></head><body style=\"background-color:transparent;\">" ;

			htmlPIE = "</body>";
			
	
		} else {
			
			if (!pBasics.isNotNullAndEmpty(getEditor().getWebClass())) {
						
				htmlCABECERA = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>Untitled Document</title><style type=\"text/css\">body { font-family: \"Times New Roman\", Times, serif; font-style: italic;}</style></head><body style=\"background-color:transparent;\">" ;
				if (pBasics.IsFullSize())
					htmlCABECERA = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>Untitled Document</title><style type=\"text/css\">body { font-family: \"Times New Roman\", Times, serif; font-style: italic;}</style></head><body style=\"background-color:transparent;\">" ;
				else if (IsLarge())
					htmlCABECERA = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>Untitled Document</title><style type=\"text/css\">body { font-family: \"Times New Roman\", Times, serif; font-style: italic;}</style></head><body style=\"background-color:transparent;\">" ;
	
				htmlPIE = "</body>";
						
			} else {
					
				htmlCABECERA = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>Untitled Document</title><style type=\"text/css\">body { font-family: \"Times New Roman\", Times, serif; font-style: italic;}</style></head><body style=\"background-color:transparent;\">" ;
				htmlPIE = "</body>";
				if (pBasics.isEquals(getEditor().getWebClass(),"WhatsNew")) {
					
					htmlCABECERA = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>Untitled Document</title><style type=\"text/css\">body { font-family: \"Times New Roman\", Times, serif; }</style></head><body style=\"background-color:transparent;\">" ;
					if (pBasics.IsFullSize())
						htmlCABECERA = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>Untitled Document</title><style type=\"text/css\">body { font-family: \"Times New Roman\", Times, serif; }</style></head><body style=\"background-color:transparent;\">" ;
					else if (IsLarge())
						htmlCABECERA = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>Untitled Document</title><style type=\"text/css\">body { font-family: \"Times New Roman\", Times, serif; }</style></head><body style=\"background-color:transparent;\">" ;
	
					htmlPIE = "</body>";
					
				}
				
			}
		}

		// Fully transparent, matching the body's transparent background so the parent shows
		// through.
		component.setBackgroundColor(0x00000000);
		
		
	}
	

	public void ShowUrl(String pUrl) {
	
		if (component==null) return;
		
		// Up to API 20 (KITKAT_WATCH), each load switches to a software layer, which overrides any
		// hardware layer set in CreateVisualComponent.
		if (android.os.Build.VERSION.SDK_INT<=android.os.Build.VERSION_CODES.KITKAT_WATCH) component.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		
		// Null or empty URLs are ignored, and the page currently shown stays.
		if (pBasics.isNotNullAndEmpty(pUrl)) {
			
			if (!pBasics.isCHDROID()) {
					component.loadUrl(pUrl);
			} else {
					component.loadUrl(pUrl);
			}
			
		}
		
	}
	
	
	/**
	 * Passed to loadDataWithBaseURL; utf-8 matches the charset declared in the header's meta tag.
	 */
	private String mimetype = "text/html";
	private String encoding = "utf-8";
	
	
	
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void SetValue(Object value) {

		if (component==null) return;
		if (android.os.Build.VERSION.SDK_INT<=android.os.Build.VERSION_CODES.KITKAT_WATCH) component.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		
		// The value must be a String or null; any other type throws ClassCastException.
		String text_html = (String)value;
		
		// Null shows a fixed sample paragraph wrapped in the same header and footer.
		if (text_html==null) {
			
			text_html = htmlCABECERA + "<p>Esto es un ejemplo de descripción de las las características de un producto incluyendo <strong>Textos en Negrita</strong>, <em>Textos en Itálica</em> y <u>Textos Subrayados</u>.</p><p>El contenido es configurable por el usuario y muestra todos los datos relacionados con el producto con el formato que el usuario estime oportuno.</p>" + htmlPIE;
			
			component.loadDataWithBaseURL (null, text_html, mimetype, encoding, "about:blank");
			
		} else {
			
			// Example: "<p>Hi</p>" becomes htmlCABECERA + "<p>Hi</p>" + "</body>", loaded with a
			// null base URL and "about:blank" as the history URL.
			text_html = htmlCABECERA + text_html + htmlPIE;

			component.loadDataWithBaseURL (null, text_html, mimetype, encoding, "about:blank");
			
		}
		
	}
	

	@Override
	public void Dispose() {
		
		// Base cleanup runs first; the WebView is then blanked only if one exists.
		super.Dispose();
		
		if (component!=null) {
			component.clearHistory();
			component.clearCache(true);
			component.loadUrl("about:blank");		
		}
		
	}

	
	@Override
	public Object GetValue() {
		return null;
	}

}
