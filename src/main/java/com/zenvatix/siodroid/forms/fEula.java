/*
 * Shows the EULA HTML in a web editor inside a dialog and stores the user's answer. CreateFields
 * adds the "Help" web editor, ViewInitialized fills it with the text from getWNContent, and
 * CreateFooterBar wires the accept and cancel buttons. Each button writes the "EULA" flag into the
 * "languagedef" shared preferences, installs a dismiss listener, and then dismisses the dialog. As
 * a result, onEulaCloseListener learns the answer (true or false) only after the dialog has
 * closed.
 */
package com.zenvatix.siodroid.forms;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractDialog;
import com.zenvatix.siobase.gateway.gsAbstractEditWeb;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class fEula extends gsGenericData {
	public interface OnEulaCloseListener {
		void EulaClose(Object sender, boolean accepted);
	}
	/**
	 * Optional; when it is null, closing the dialog still stores the preference but notifies
	 * nobody.
	 */
	public OnEulaCloseListener onEulaCloseListener = null;

	public fEula() {
		super(null);
		this.setDialogKind(pEnum.sioDialogKind.WhatsNew);
		this.setCaption(cCommon.getLanguageString(R.string.EULACAPTION));
	}

	@Override
	public void CreateDataConnection() {

	}

	@Override
	public void CreateFields() {
		EditorAdd("main", pEnum.EditorKindEnum.Web, "Help", null, 0,0, -1,-1, "", null, null,0);
		GetDataViewFindById("main").EditorCollectionFindByName("Help").setWebClass("WhatsNew");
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
		FooterAdd("main", pEnum.EditorKindEnum.Button, "BTCANCEL", null, 0,0, -2,-2, cCommon.getLanguageString(R.string.Cancelar), null, null);

		GetDataFooterFindByIdNoCreate("main").EditorCollectionFindByName("BTOK").setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {
			@Override
			public void onClick(Object sender, gsEditor editor) {
				SharedPreferences spEula = cMain.context.getSharedPreferences("languagedef", 0);
				SharedPreferences.Editor editor2 = spEula.edit();
				editor2.putBoolean("EULA", true);
				// commit writes synchronously, so the stored flag is in place before the dialog
				// closes and the listener runs.
				editor2.commit();
				// The dismiss listener is installed just before Dismiss so that it fires once the
				// dialog is gone. Posting to the main looper runs EulaClose on the main thread
				// after the current dismiss handling returns. The sender argument is the anonymous
				// Runnable.
				theDialog.setOnDialogDismissListener(new gsAbstractDialog.OnDialogDismissListener() {
					@Override
					public void DialogDismiss(DialogInterface dialogInterface) {
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (onEulaCloseListener != null) {
									onEulaCloseListener.EulaClose(this, true);
								}
							}
						});
					}
				});
				theDialog.Dismiss();
			}
		});

		GetDataFooterFindByIdNoCreate("main").EditorCollectionFindByName("BTCANCEL").setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {
			@Override
			public void onClick(Object sender, gsEditor editor) {
				SharedPreferences spEula = cMain.context.getSharedPreferences("languagedef", 0);
				SharedPreferences.Editor editor2 = spEula.edit();
				// Cancel stores an explicit false rather than leaving the key unset, so later
				// reads of "EULA" see false.
				editor2.putBoolean("EULA", false);
				editor2.commit();
				theDialog.setOnDialogDismissListener(new gsAbstractDialog.OnDialogDismissListener() {
					@Override
					public void DialogDismiss(DialogInterface dialogInterface) {
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (onEulaCloseListener != null) {
									onEulaCloseListener.EulaClose(this, false);
								}
							}
						});
					}
				});
				theDialog.Dismiss();
			}
		});

		GetDataFooterFindByIdNoCreate("main").EditorCollectionFindByName("BTOK").setWebClass("INSERT");
		GetDataFooterFindByIdNoCreate("main").EditorCollectionFindByName("BTCANCEL").setWebClass("CANCEL");
	}

	@Override
	protected void ViewInitialized() {
		// An IOException from reading the asset is only printed, and the editor is then not given
		// a value.
		try {
			((gsAbstractEditWeb) GetDataViewFindById("main").EditorCollectionFindByName("Help").getComponentReference()).SetValue(getWNContent());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String getWNContent() throws IOException {

		String toret = "";

		// The default is eula_en.html; GetIdioma codes 0, 1, 2, 3 and 0x13 switch to eula_es.html.
		// For example, a code of 5 keeps the English file.
		String sFileName = "eula_en.html";
		switch (cCommon.GetIdioma()) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 0x13:
				sFileName = "eula_es.html";
				break;
		}


        InputStream input = cMain.context.getAssets().open(sFileName);
        try {
        // The file is decoded as UTF-8 and read line by line, and each line, including the last,
        // gets "\r\n" appended. A two-line file therefore becomes "a\r\nb\r\n".
        BufferedReader bis = new BufferedReader(new InputStreamReader(input, "UTF-8"));

        String line;
        while ((line = bis.readLine()) != null) {
            toret += line + "\r\n";
        }
        } finally {
            // The asset stream is closed in finally, so it is released even when a read throws.
            input.close();
        }


		return pBasics.debrandString(toret, cMain.currentPragma, cCommon.GetRegion());
	}

	public void setOnEulaCloseListener(OnEulaCloseListener listener) {
		this.onEulaCloseListener = listener;
	}

}
