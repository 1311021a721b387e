package com.zenvatix.siodroid.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;

import java.util.ArrayList;

/**
 * Página de tipo de licencia. Carcasa
 */
public class aTipoLicencia extends gsGenericData {
	// ------------------------------------------------------------
	// Vista
	// ------------------------------------------------------------	
	private LinearLayout TMP;

	// GridEdit donde se visualiza las opciones de tipo de licencias
	protected gsAbstractEditGridView eGV;

	// Valor de licencia anterior.
	protected String ValorAnterior = "";

	// Lista de botones con los posibles valores de tipo de licencia
	protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();

	// ------------------------------------------------------------
	// Método inicial.
	// ------------------------------------------------------------
	public aTipoLicencia(Object oParent, Context pContext, cSiodroidActivity pActivity) {
		super(null);

		// Must be set before InstantiatePage, which takes the layout inflater from this context.
		this.context = pContext;
		
		//Añade al array de claves
		Claves.add("Codigo");

		//Instanciar la página
		InstantiatePage((LinearLayout) oParent, R.string._Tipo_de_licencia_);
		// The page is shown as a grid kind of data page, not as a record form.
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		//Informamos la ayuda
		pActivity.setHelpCaption(R.string.Ayuda___TIPOLICENCIA);
		pActivity.setHelpMessage(R.string.HELPTIPOLICENCIA);

		//Cambio el layout a página simple
		pEnum.pageLayout lastone = PageLayout;
		PageLayout = pEnum.pageLayout.Single;
		ActivityMenu = pActivity.ActivityMenu;
		ActivityForm = pActivity;
		// ODAEL_MODULE is a field initializer, so it has already run by the time the constructor
		// body executes and is not null here.
		setOnDataActionAlternative(ODAEL_MODULE);
	}

	// ------------------------------------------------------------
	// Instanciado de la página.
	// ------------------------------------------------------------
	public void InstantiatePage(LinearLayout oParent, int oResource) {
		//Genero el layout de la página dentro del padre
		TMP = (LinearLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.assistpage, oParent);

		//Localizo el body de la assistpage para incrustarle dentro nuestro layout
		viewRoot =  (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
		//Pongo el caption
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(oResource));
		//Se lo cambio en font
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		// The same caption text goes both to the page header and to the card caption.
		setCardCaption(cCommon.getLanguageString(oResource));
	}

	// ------------------------------------------------------------
	// Cuando se cierra la página.
	// ------------------------------------------------------------
	@Override
	public void Close() {
		super.Close();

		//Me cargo el container
		if(TMP!=null){
			// The null check lets Close run more than once without failing, because TMP is cleared
			// after the first call.
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
	}

	// ------------------------------------------------------------
	// Cuando la vista ha sido inicializada
	// ------------------------------------------------------------
	@SuppressWarnings("unchecked")
	@Override
	public void ViewInitialized() {
		// eGV is only assigned here, so LoadSelection, SaveSelection and CanClose all depend on
		// the view having been initialized first.
		this.eGV = (gsAbstractEditGridView) this.GetDataViewFindById("main")
				.EditorCollectionFindByName("Grv_").getComponentReference();

		CreateValores();	// Inicializado de la lista de valores posibles
		// Must follow CreateValores, because it searches the buttons that CreateValores has just
		// filled.
		LoadSelection();	// Carga del valor actual
	}

	// ------------------------------------------------------------
	// Creación de editores
	// ------------------------------------------------------------
	@Override
	public void CreateFields() {
		// Creación del label informativo
		EditorAdd("main", pEnum.EditorKindEnum.Label,
				"Lbl_", null, 50, 90, -1, -2,
				cCommon.getLanguageString(R.string.INFOTIPOLICENCIA),
				null, true, "", 0);

		// Creación del GridEdit.
		EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid,
				"Grv_", null, 50, 130, -1, -1, 
				"", null, true, "",  0);

		// Propiedades de la GridEdit
		GetDataViewFindById("main").EditorCollectionFindByName("Lbl_").setLabelClass("CENTER");

		gsEditor A = GetDataViewFindById("main").EditorCollectionFindByName("Grv_");
		A.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		A.setGridViewKind(pEnum.GridViewKind.Buttons);
		A.setGridItemsType("Button");
		A.setGridCellsCanDecreaseSize(true);
		A.setGridCellsCanIncreaseSize(true);
		// A 2x2 grid holds up to four buttons, and only two are defined.
		A.setGridCols(2);
		A.setGridColsLow(2);
		A.setGridRows(2);
		// This is the same list object that CreateValores clears and refills, so it must not be
		// replaced by a new list there.
		A.setGridViewButtons(botones);
		A.setGridAutoEdit(false);
	}


	// ------------------------------------------------------------
	// Inicialización de los valores actuales
	// ------------------------------------------------------------
	@SuppressWarnings("deprecation")
	protected void CreateValores() {
		// The list is cleared before it is refilled, so calling this again does not duplicate the
		// buttons.
		this.botones.clear();
		// Valor de TPV PAD
		pButtonSimple A = new pButtonSimple();
		// The codes "P" and "M" are what gets stored under CAJA/TIPOLICENCIA and compared in
		// SaveSelection, so they must stay in sync.
		A.Codigo =  "P";
		A.Nombre =  cCommon.getLanguageString(R.string.LicensePAD);
		A.Imagen =  cMain.context.getResources().getDrawable(R.drawable.lic_venta);
		this.botones.add(A);

		// Valor de Pedidos de menú
		A = new pButtonSimple();
		A.Codigo =  "M";
		A.Nombre =  cCommon.getLanguageString(R.string.LicenseMENU);
		A.Imagen =  cMain.context.getResources().getDrawable(R.drawable.lic_menu);
		this.botones.add(A);
	}


	// ------------------------------------------------------------
	// Carga del valor de tipo de licencia
	// ------------------------------------------------------------
	private void LoadSelection() {
		String value = gsConfigData.GetConfig("CAJA", "TIPOLICENCIA");
		// If the stored value matches no button, nothing is selected and ValorAnterior stays "".
		for (int i = 0; i < this.eGV.getButtons().size(); i++) {
			if (pBasics.isEquals(((pButtonSimple) this.eGV.getButtons().get(i)).Codigo, value)) {
				this.eGV.setSelectedElement(this.eGV.getButtons()
						.indexOf(this.eGV.getButtons().get(i)));
				this.ValorAnterior = value;
			}
		}
	}

	// ------------------------------------------------------------
	// Guardado del valor de tipo de licencia
	// ------------------------------------------------------------
	private Boolean SaveSelection() {
		int pos = this.eGV.getSelectedElement();
		String Seleccionado = "";
		
		// With no selection, an empty string is saved and LicenseKind is left unchanged.
		if (pos >= 0) {
			pButtonSimple p = (pButtonSimple) this.eGV.getButtons().get(pos);
			Seleccionado = p.Codigo;
		}

		// Any code other than "P" or "M" is still saved, but LicenseKind is not changed.
		if(pBasics.isEquals("P", Seleccionado)){
			cCore.LicenseKind = cCore.LicenseKindEnum.pad;
		}
		if(pBasics.isEquals("M", Seleccionado)){
			cCore.LicenseKind = cCore.LicenseKindEnum.menu;
		}

		// Guardar el tipo de licencia en la configuración
		return gsConfigData.SetConfig("CAJA", "TIPOLICENCIA", Seleccionado);
	}

	// ------------------------------------------------------------
	// Comprobación del valor seleccionado
	// ------------------------------------------------------------
	@Override
	public Boolean CanClose() {
		int pos = this.eGV.getSelectedElement();
		if (pos >= 0) {
			// Si no hay valor anterior, guardar el tipo de licencia
			// seleccionado
			if (pBasics.isEquals(this.ValorAnterior, "")) {
				if (SaveSelection())
					return true;
				else
					return false;
			}

			// ValorAnterior is only set by LoadSelection, so after a save it still holds the value
			// that was loaded.
			if (!pBasics.isEquals(this.ValorAnterior, ((pButtonSimple) this.eGV.getButtons().get(pos)).Codigo)) {
				gsAbstractMessage A = new gsAbstractMessage(
						this.context);
				A.setKind(pEnum.MensajeKind.Question);
				A.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
				A.setExtendedInfo("");
				// If the user declines the question, the page still closes and the stored value is
				// kept.
				if (A.Run()) {
					if (SaveSelection())
						return true;
					else
						return false;
				}
				// Si no se quiere guardar, se cierra sin cambios
				return true;
			} else
				return true;

		} else {
			gsAbstractMessage A = new gsAbstractMessage(
					this.context);
			A.setKind(pEnum.MensajeKind.Alert);
			A.setMessage(cCommon.getLanguageString(R.string.Debe_seleccionar_primero_una_de_las_opciones_));
			A.setExtendedInfo("");
			A.Run();
			// The page stays open until one of the options is selected.
			return false;
		}
	}

	// ------------------------------------------------------------
	// Barras y acciones: no se usan en esta página
	// ------------------------------------------------------------
	@Override
	public void CreateToolBar() {}
	@Override
	public void CreateDataConnection() {}
	@Override
	public void CreateActions() {}
	@Override
	public void CreateFilterBar() {}
	@Override
	public void CreateFooterBar() {}

	// ------------------------------------------------------------
	// Eventos generados por el editor de datos.
	// ------------------------------------------------------------
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
		@Override
		public Boolean OnDataActionExecute(gsAction A) {
			switch (A.getAction()) {
			// No action is handled here; every action returns false.
			default:
				return false;
			}
		}
	};
}
