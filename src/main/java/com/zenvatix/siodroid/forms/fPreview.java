/*
 * Hosts a cPreview component in a dialog body so callers can show template items, and closes from
 * a single OK button. ViewInitialized creates CPREVIEW against theDialog's body, and PreviewData
 * does nothing before that. OK stores the current build as "VERSION" in the "languagedef"
 * preferences, destroys the preview, dismisses the dialog, and then calls onPreviewCloseListener
 * directly.
 */
package com.zenvatix.siodroid.forms;

import android.content.SharedPreferences;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.viewlib.TemplateManager;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.components.cPreview;

import java.util.ArrayList;

public class fPreview extends gsGenericData {

	public interface OnPreviewCloseListener {
		void onClose(Object sender);
	}

	/**
	 * Null until ViewInitialized runs, so calls to PreviewData made earlier are skipped silently.
	 */
	protected cPreview CPREVIEW;

    public OnPreviewCloseListener onPreviewCloseListener = null;

	public fPreview() {
		super(null);
		this.setDialogKind(pEnum.sioDialogKind.WhatsNew);
		this.setCaption(cCommon.getLanguageString(R.string.PREVIEW_WINDOW).toUpperCase());
	}

	public fPreview(String aTitle) {
		super(null);
		this.setDialogKind(pEnum.sioDialogKind.WhatsNew);
		this.setCaption(aTitle);
	}


	@Override
	public void CreateDataConnection() {

	}

	@Override
	public void CreateFields() {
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
				SharedPreferences spEula = cMain.context.getSharedPreferences("languagedef", 0);
				SharedPreferences.Editor editor2 = spEula.edit();
				// The build number is committed synchronously, so it is already stored when the
				// close listener runs.
				editor2.putInt("VERSION", cCommon.GetBuild());
				editor2.commit();
				// The preview is destroyed before Dismiss. The null check covers OK being pressed
				// before the view was initialised.
				if(CPREVIEW != null){
					CPREVIEW.Destroy();
				}
				theDialog.Dismiss();

				// The listener is called synchronously right after Dismiss, not from a dismiss
				// listener. The sender is the anonymous click listener.
				if (onPreviewCloseListener != null) {
                    onPreviewCloseListener.onClose(this);
                }


			}
		});

		GetDataFooterFindByIdNoCreate("main").EditorCollectionFindByName("BTOK").setWebClass("INSERT");
	}

	@Override
	protected void ViewInitialized() {
		CPREVIEW = new cPreview(context);
		CPREVIEW.CreateVisualComponent(theDialog.getBody());
	}

	/**
	 * Exceptions thrown by ShowPreview pass straight to the caller.
	 */
	public void PreviewData(ArrayList<TemplateManager.TemplateCreatedItem> elements) throws Exception{
		if(CPREVIEW != null) {
			CPREVIEW.ShowPreview(elements);
		}
	}

	public void setOnPreviewCloseListener(OnPreviewCloseListener listener) {
	    this.onPreviewCloseListener = listener;
    }

}
