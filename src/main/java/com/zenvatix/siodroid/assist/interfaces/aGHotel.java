/*
 * Builds a configuration page for an external interface with three text fields (IP address, port,
 * dining room name) and a connection-test button on a single tab. The constructor inflates the
 * page into the given container, CreateFields registers the editors, and ViewInitialized attaches
 * the test listener and fills the fields from the "CAJA" config section. The test button reads the
 * fields as currently typed and reports the asynchronous result through message boxes on the UI
 * thread. CanClose asks whether to save, writes the fields back to the same config keys, and
 * notifies the optional close listener whenever it lets the page close.
 */
package com.zenvatix.siodroid.assist.interfaces;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditBaseControl;
import com.zenvatix.siobase.gateway.gsAbstractEditButton;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.exporters.interfaces.ghotel.cGHotelComm;

import java.util.ArrayList;

public class aGHotel extends gsGenericData {
	/**
	 * Holds the inflated page container; Close empties it and sets it to null.
	 */
	private LinearLayout TMP;
	protected gsAbstractEditGridView eGV;
	protected String ValorAnterior = "";
	protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();

	public interface OnCloseActions {
		void onClose();
	}

	/**
	 * Optional; CanClose invokes it each time it returns true, and skips it while it is null.
	 */
	private aGHotel.OnCloseActions onCloseActions;

	public void setOnCloseActions(aGHotel.OnCloseActions onCloseActions) {
		this.onCloseActions = onCloseActions;
	}

	/**
	 * Reads IP and port straight from the editors, so unsaved edits can be tested before closing.
	 */
	private gsAbstractEditBaseControl.OnAbstractControlClickListener test = new gsAbstractEditBaseControl.OnAbstractControlClickListener() {
		@Override
		public void onClick(Object o, gsEditor gsEditor) {
			String ip = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").GetCurrentValue();
			String port = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").GetCurrentValue();
			try {
				// Integer.valueOf throws NumberFormatException for an empty, null or non-numeric
				// port such as "80a", which lands in the catch below; the connection result itself
				// arrives later through the callback.
				cGHotelComm.Test(ip, Integer.valueOf(port), new cGHotelComm.iGHotelTestCallback() {
					@Override
					public void result(final boolean success, final String value) {
						// The callback may arrive on a worker thread; show messages on the UI thread
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
                            public void run() {
								if (success) {
									pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.GHOTEL_LOCATED) + "\n" + value, pEnum.MensajeKind.Information);
								} else {
									pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.GHOTEL_CANT_CONNECT), pEnum.MensajeKind.Error);
								}
							}
						});

					}
				});
			} catch (Exception e) {
				// Covers only exceptions thrown before or during the Test call; a failed
				// connection is reported through the callback with success false.
				pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.SERVER_PORT_ERROR), pEnum.MensajeKind.Error);
			}
		}
	};

	/**
	 * The first argument is cast to LinearLayout and becomes the parent the page is inflated into.
	 */
	public aGHotel(Object o, Context context, cSiodroidActivity activity) {
		super(null);

		this.context = context;
		this.Claves.add("Codigo");
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		InstantiatePage((LinearLayout) o, R.string.Configuracion_Interface_GHOTEL);

		activity.setHelpCaption(R.string.Ayuda___Configuracion_Interface_GHOTEL);
		activity.setHelpMessage(R.string.HELPCONFIGURACIONGHOTEL);

		PageLayout = pEnum.pageLayout.Single;
		ActivityMenu = activity.ActivityMenu;
		ActivityForm = activity;

		// Routes data actions to ODAEL_MODULE below.
		setOnDataActionAlternative(ODAEL_MODULE);
	}

	/**
	 * Reports Custom actions as handled by returning true and returns false for every other action
	 * kind.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
		@Override
		public Boolean OnDataActionExecute(gsAction action) {
			switch (action.getAction()) {
				case Custom: {
					if (pBasics.isEquals(action.getCodigo(), "testButton")) {

					}
					return true;
				}
				default:
					return false;
			}
		}
	};

	public void InstantiatePage(LinearLayout c, int captionid) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Because a root is passed, inflate attaches the layout to c and returns c itself, so TMP
		// is the caller's container.
		TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, c);

		viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(captionid));
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		// The same caption text goes both to the header label and to the card caption.
		setCardCaption(cCommon.getLanguageString(captionid));
	}


	@Override
	public void Close() {
		// The null check on TMP makes a second Close call harmless.
		super.Close();
		if (TMP != null) {
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();

			TMP = null;
		}
	}

	@Override
	public void CreateFooterBar() {

	}

	@Override
	public void CreateToolBar() {

	}

	@Override
	public void CreateFilterBar() {

	}

	/**
	 * No data connection is created; field values come from and return to gsConfigData.
	 */
	@Override
	public void CreateDataConnection() {

	}

	/**
	 * Relies on the "Bt_Test" and "Ed_*" editors that CreateFields registered, and casts the
	 * button's component to attach the test listener.
	 */
	@Override
	public void ViewInitialized() {
		((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Bt_Test").getComponentReference())
				.setOnControlClickListener(test);
		// Runs after the listener is attached, so the fields show the stored config when the page
		// appears.
		LoadSelection();
	}

	@Override
	public void CreateActions() {

	}

	@Override
	public void CreateFields() {

		//region pestanyas
		EditorAdd("main", pEnum.EditorKindEnum.TabComponent, "Ed_TabComponent", null, 20, 80, -1, -1, "", null, null, 0);

		// Each parent must be added before a child looks it up by name: the tab page needs
		// Ed_TabComponent, and the fields and button below need Ed_Tab1.
		EditorAdd("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab1", GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Datos_Basicos), null, null, 0);
		//endregion

		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_IP", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 59, 250, 60, cCommon.getLanguageString("DIRECCION_IP"), null, "DM_MEMO", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_PORT", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 60, 250, 60, cCommon.getLanguageString("DIRECCION_PORT"), null, "DM_NOMBRE_50", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_COMEDOR", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 61, 250, 60, cCommon.getLanguageString("NOMBRE_COMEDOR"), null, "DM_NOMBRE_50", 0);

		EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_Test", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 62, 150, 60, cCommon.getLanguageString("INTERFACE_TEST"), null, "DM_NOMBRE_50", 0);
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_Test").setbW(true);

	}

	/**
	 * Reads the three IFC_GHOTEL_* keys of section "CAJA" into the editors; SaveSelection writes
	 * the same keys back.
	 */
	private void LoadSelection() {
		String ip =     gsConfigData.GetConfig("CAJA", "IFC_GHOTEL_IP");
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").SetCurrentValue(ip);
		String port =   gsConfigData.GetConfig("CAJA", "IFC_GHOTEL_PORT");
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").SetCurrentValue(port);
		String comedor = gsConfigData.GetConfig("CAJA", "IFC_GHOTEL_COMEDOR");
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_COMEDOR").SetCurrentValue(comedor);

	}

	/**
	 * Copies the current editor text into the config keys; the result is true as written.
	 */
	private Boolean SaveSelection() {
		Boolean ret = true;

		gsConfigData.SetConfig("CAJA", "IFC_GHOTEL_IP", (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").GetCurrentValue());
		gsConfigData.SetConfig("CAJA", "IFC_GHOTEL_PORT", (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").GetCurrentValue());
		gsConfigData.SetConfig("CAJA", "IFC_GHOTEL_COMEDOR", (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_COMEDOR").GetCurrentValue());

		return ret;
	}

	/**
	 * Only IP and port are required; the dining room name is not checked. Returns true when both
	 * are filled and the user answers the save question either way, or when one is empty and the
	 * user confirms discarding the changes.
	 */
	@Override
	public Boolean CanClose() {
		Boolean ret = false;

		boolean ip = pBasics.isNotNullAndEmpty((String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").GetCurrentValue());
		boolean port = pBasics.isNotNullAndEmpty((String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").GetCurrentValue());
		if (!port || !ip) {
			gsAbstractMessage msg = new gsAbstractMessage(context);
			msg.setKind(pEnum.MensajeKind.Question);
			msg.setMessage(cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar__Desea_descartar_cambios));
			msg.setExtendedInfo("");

			// Confirming here discards the edits: nothing is saved, but the close callback still
			// runs and the page closes.
			if (msg.Run()) {
				if (this.onCloseActions != null) {
					this.onCloseActions.onClose();
				}
				ret = true;
			} else
				ret = false;
		} else {
			gsAbstractMessage msg = new gsAbstractMessage(context);
			msg.setKind(pEnum.MensajeKind.Question);
			msg.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
			msg.setExtendedInfo("");

			// The close listener runs only after SaveSelection reports success.
			if (msg.Run()) {
				if (SaveSelection()) {
					if (this.onCloseActions != null) {
						this.onCloseActions.onClose();
					}
					ret = true;
				}
			} else {
				// Declining to save still closes the page, and the edited values are not written.
				if (this.onCloseActions != null) {
					this.onCloseActions.onClose();
				}
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * True only for a non-empty string containing a comma: "3,7" gives true, "37" and null give
	 * false.
	 */
	private static boolean isValidValue(String v) {
		boolean ret = false;

		if (pBasics.isNotNullAndEmpty(v) == false) return (false);

		if (v.contains(",")) {
			ret = true;
		}

		return (ret);
	}

	/**
	 * Parses the text before the first comma: "3,7" gives 3. With no comma, indexOf returns -1,
	 * substring throws, and the result is 0; " 3,7" also gives 0 because parseInt rejects the
	 * space.
	 */
	private static Integer getLeftValue(String v) {
		int ret = 0;

		try {
			ret = Integer.parseInt(v.substring(0, v.indexOf(",")));
		} catch (Exception ex) {
			ret = 0;
		}

		return (ret);
	}

	/**
	 * Parses everything after the first comma: "3,7" gives 7, while "3,7,9" gives 0 because "7,9"
	 * is not a number. With no comma, indexOf -1 plus 1 is 0, so "37" parses whole to 37; null
	 * gives 0 through the catch.
	 */
	private static Integer getRightValue(String v) {
		int ret = 0;

		try {
			ret = Integer.parseInt(v.substring(v.indexOf(",") + 1));
		} catch (Exception ex) {
			ret = 0;
		}

		return (ret);
	}

}
