/*
 * Shows a dialog whose single web editor displays an HTML asset picked by brand prefix and
 * language. ViewInitialized calls getWNContent to build the text. That method first tries the
 * branded file name, then the name without the brand. When the user presses OK, the current build
 * number is stored under "VERSION" in the "languagedef" preferences, the dialog is dismissed and
 * the optional close listener is notified, in that order.
 */
package com.zenvatix.siodroid.forms;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditWeb;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class fWhatsNew extends gsGenericData {
	
    /**
     * Callback fired after OK has saved the build number and dismissed the dialog; the sender
     * passed is the click listener object.
     */
    public interface OnWhatsNewCloseListener { 
        public void WhatsNewClose(Object sender);
    }

	public OnWhatsNewCloseListener onWhatsNewCloseListener = null;

	@Override
	public void CreateFields() {
		EditorAdd("main", pEnum.EditorKindEnum.Web, "Help", null, 0, 0, -1, -1, "", null, null, 0);
		// The web editor is looked up by the same "main" view id and "Help" name used when adding
		// it, so both strings must stay in step.
		GetDataViewFindById("main").EditorCollectionFindByName("Help").setWebClass("WhatsNew");
	}

	@Override
	protected void ViewInitialized() {
		// If the asset cannot be read, the IOException is only printed and the web editor is left
		// without content.
		try {
			((gsAbstractEditWeb)GetDataViewFindById("main").EditorCollectionFindByName("Help").getComponentReference()).SetValue(getWNContent());
		} catch (IOException e) {
			e.printStackTrace();
		}
	};
	
	@Override
	public void CreateFooterBar() {
		FooterAdd("main", pEnum.EditorKindEnum.Button, "BTOK", null, 0,0,-2,-2, cCommon.getLanguageString(R.string.Aceptar), null, null);
		GetDataFooterFindByIdNoCreate("main").EditorCollectionFindByName("BTOK").setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {
			@Override
			public void onClick(Object sender, gsEditor Editor) {
				//Guarda en la configuracion la version actual
            	SharedPreferences sharedref = cMain.context.getSharedPreferences("languagedef", Context.MODE_PRIVATE);
            	SharedPreferences.Editor preferencesEditor = sharedref.edit();
            	// commit() writes synchronously, so the stored build is on disk before the dialog
            	// closes and the listener runs.
            	preferencesEditor.putInt("VERSION", cCommon.GetBuild());
            	preferencesEditor.commit();

				theDialog.Dismiss();
				// The listener is optional; without one, OK only saves and dismisses.
				if (onWhatsNewCloseListener != null) {
					onWhatsNewCloseListener.WhatsNewClose(this);
				}
			}
		});
		GetDataFooterFindByIdNoCreate("main").EditorCollectionFindByName("BTOK").setWebClass("INSERT");
		
	}

	@Override
	public void CreateToolBar() {
	}

	@Override
	public void CreateFilterBar() {
	}

	@Override
	public void CreateDataConnection() {
	}

	@Override
	public void CreateActions() {
	}
	
	public fWhatsNew() {
		super(null);
		
		setDialogKind(pEnum.sioDialogKind.WhatsNew);
		
		setCaption(cCommon.getLanguageString(R.string.WhatsNewCaption).toUpperCase());
	}
	
	private String getWNContentBranded() {
		// The underscore is added here so that, with no prefix, the name has no stray separator;
		// prefix "ABC" gives "_ABC".
		if (pBasics.isNotNullAndEmpty(cMain.currentPragma.WHATS_NEW_PREFIX)){
			return "_"+cMain.currentPragma.WHATS_NEW_PREFIX;
		}else 
			return "";
	}
	
	private InputStream getWNContentStream(String FileName) throws IOException{
		return cMain.context.getAssets().open(FileName);
	}
	
	private String getWNContent() throws IOException{
		int idioma;
		String results="";
		idioma = cCommon.GetIdioma();
		
		// Example: prefix "ABC" and language index 6 give "whatsnew_ABC_de.html"; with no prefix
		// it is "whatsnew_de.html".
		String TheFile = "whatsnew"+getWNContentBranded()+getWNContentIdioma(idioma)+".html";
		InputStream inFile = null;
		
		// A failed open is swallowed on purpose, leaving inFile null so the unbranded name is
		// tried next.
		try {
			inFile = getWNContentStream(TheFile);
		} catch (Exception e1) {
		}
		
		//Busco el fichero sin el prefijo de marca
		if(inFile == null){
			TheFile = "whatsnew"+getWNContentIdioma(idioma)+".html";
			try{
				inFile = getWNContentStream(TheFile);
			}catch(Exception e1) {
			}
		}
		
		//Compruebo si se ha encontrado
		if(inFile!=null){
			try {
			//El archivo ha sido encontrado, cargamos el contenido
			BufferedReader br = new BufferedReader(new InputStreamReader(inFile, "UTF-8"));
		    String strLine;
		    
		    while ((strLine = br.readLine()) != null)   {
		    	// Every line, the last included, gets CRLF appended, so "a\nb" becomes
		    	// "a\r\nb\r\n".
		    	results+=strLine+"\r\n";
		    }
		    return pBasics.debrandString(results, cMain.currentPragma, cCommon.GetRegion());
			} finally {
				// The stream is closed even when reading or debrandString throws; a close failure
				// reaches ViewInitialized as an IOException.
				inFile.close();
			}
		}
		
		return results;
	}
	
	/**
	 * Indexes 0, 1, 2, 3 and 19 map to "_es", 6 to "_de", 18 to "_jp", and any other value to
	 * "_en".
	 */
	private String getWNContentIdioma(int idioma){
		switch (idioma) {
		case 0:
			return "_es";

		case 1:
			return "_es";

		case 2:
			return "_es";

		case 3:
			return "_es";

		case 6:
			return "_de";

		case 18:
			return "_jp";
			
		case 19:
			return "_es";

		default:
			return "_en";
		}
	}
	
	public void setOnWhatsNewCloseListener(OnWhatsNewCloseListener onClose) {
		onWhatsNewCloseListener=onClose;
	}
	
}
