/*
 * Shows help text in a dialog with one web editor and a single OK button that only dismisses it.
 * The int constructor takes resource ids and the String constructor takes language keys or a URL.
 * Both keep their input in fields that ViewInitialized reads once the view exists, checking the
 * string body first.
 */
package com.zenvatix.siodroid.forms;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditWeb;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

public class fHelp extends gsGenericData {
	protected String sHelpCaption = null;
	protected String sHelpBody = null;
	/**
	 * Resource ids where 0 means none; the String constructor leaves both at 0.
	 */
	protected int helpCaption, helpBody;

	public fHelp(int aCaption, int aHelp) {
		super(null);
		this.setDialogKind(pEnum.sioDialogKind.Help);

		helpCaption = aCaption;
		helpBody = aHelp;

		// A caption id of 0 falls back to the "Ayuda" language string.
		if (helpCaption == 0) {
			this.setCaption(cCommon.getLanguageString("Ayuda"));
		} else {
			this.setCaption(cCommon.getLanguageString(helpCaption));
		}
	}

	public fHelp(String aCaption, String aHelp) {
		super(null);
		this.setDialogKind(pEnum.sioDialogKind.Help);

		sHelpCaption = aCaption;
		sHelpBody = aHelp;

		// When pBasics.isNotNullAndEmpty rejects the caption, the "Ayuda" key is used in its
		// place.
		if (!pBasics.isNotNullAndEmpty(sHelpCaption)) {
			this.setCaption(cCommon.getLanguageString("Ayuda"));
		} else {
			this.setCaption(cCommon.getLanguageString(sHelpCaption));
		}
	}

	@Override
	public void CreateDataConnection() {

	}

	@Override
	public void CreateFields() {
		EditorAdd("main", pEnum.EditorKindEnum.Web, "Help", null, 0,0, -1,-1, "", null, null,0);
	}

	@Override
	public void CreateActions() {

	}

	@Override
	public void CreateToolBar() {
	}

	@Override
	public void CreateFilterBar() {
	}

	@Override
	public void CreateFooterBar() {
		FooterAdd("main", pEnum.EditorKindEnum.Button, "BTOK", null, 0,0, -2,-2, cCommon.getLanguageString(R.string.Aceptar), null, null);

		GetDataFooterFindByIdNoCreate("main").EditorCollectionFindByName("BTOK").setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {
			@Override
			public void onClick(Object sender, gsEditor editor) {
				theDialog.Dismiss();
			}
		});

		GetDataFooterFindByIdNoCreate("main").EditorCollectionFindByName("BTOK").setWebClass("SELECT");
	}

	@Override
	protected void ViewInitialized() {
		// The string body takes priority. The int constructor leaves sHelpBody null, so those
		// dialogs always reach the helpBody branch.
		if (pBasics.isNotNullAndEmpty(sHelpBody)) {
			// Any body beginning with "http", which includes "https", is loaded with ShowUrl.
			// Other strings are looked up as language keys.
			if (sHelpBody.startsWith("http")) {
				((gsAbstractEditWeb) GetDataViewFindById("main").EditorCollectionFindByName("Help").getComponentReference()).ShowUrl(sHelpBody);
			} else {
				((gsAbstractEditWeb) GetDataViewFindById("main").EditorCollectionFindByName("Help").getComponentReference()).SetValue(cCommon.getLanguageString(sHelpBody));
			}
		} else {
			// A body id of 0 shows the HelpNoDisponible text instead of an empty page.
			if (helpBody == 0) {
				((gsAbstractEditWeb) GetDataViewFindById("main").EditorCollectionFindByName("Help").getComponentReference()).SetValue(cCommon.getLanguageString(R.string.HelpNoDisponible));
			} else {
				((gsAbstractEditWeb) GetDataViewFindById("main").EditorCollectionFindByName("Help").getComponentReference()).SetValue(cCommon.getLanguageString(helpBody));
			}
		}
	}
}
