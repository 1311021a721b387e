/*
 * Shows an assistant page for choosing the installation type from three buttons coded "1", "2" and
 * "3", and keeps the choice in the CAJA / TIPOINSTALACION config entry. Saving also sets
 * cCore.ConnectionKind to local, sioges or siodroid to match. The constructor inflates the page
 * and sets the help texts, and CreateFields builds the button grid. ViewInitialized takes the grid
 * component, builds the buttons and preselects the stored code. CanClose lets the page close only
 * after a choice is saved, or kept unchanged.
 */
package com.zenvatix.siodroid.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pPragma;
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
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.util.ArrayList;

public class aInstalacion extends gsGenericData {
	
	/**
	 * Holds the layout returned by inflate in InstantiatePage; Close empties it and drops the
	 * reference.
	 */
	private LinearLayout TMP;
	
	protected gsAbstractEditGridView eGV;
	/**
	 * Code loaded from config by LoadSelection, or "" when nothing matched; CanClose reads "" as
	 * first use and saves without asking.
	 */
	protected String ValorAnterior = "";
    protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();

	//El evento de CONECT para el Modulo para el controlar las acciones
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener(){

		// result stays false in every branch, so this listener never marks an action as handled.
		@Override
		public Boolean OnDataActionExecute(gsAction pAction) {
			Boolean result = false;
			
			switch (pAction.getAction()) {
			case Calculate:
			case CheckDetail:
			case Browse:
			case Find:
			case Load:
			case LoadDetail:
			case UnCheckDetail:
			case Unload:
			case Context:
				//Nothing
				break;
			case User:
				break;
			default:
				break;
			}

			return result;
		}

	};

	public aInstalacion(Object pinflaterParams, Context context, cSiodroidActivity activityform){
		super(null);
		
		this.context = context;
		
		// Rows are keyed on "Codigo", the field each button carries its code in.
		Claves.add("Codigo");

		// pinflaterParams must be a LinearLayout, or the cast throws ClassCastException.
		InstantiatePage((LinearLayout)pinflaterParams, R.string._Tipo_de_instalacion_);

		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		
	    activityform.setHelpCaption(R.string.Ayuda___TIPOINSTALACION);
	    activityform.setHelpMessage(R.string.HELPTIPOINSTALACION);
	    activityform.setSHelpCaption("Ayuda___TIPOINSTALACION");
	    activityform.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.TipoInstalacion));
		
		// Switches the page to a single-page layout.
		pEnum.pageLayout tmp = PageLayout; PageLayout = pEnum.pageLayout.Single;
		
		ActivityMenu = activityform.ActivityMenu;
		ActivityForm = activityform;
		
		this.setOnDataActionAlternative(ODAEL_MODULE);
		
	}
	
	public void InstantiatePage(LinearLayout pinflaterParams, int titlestringid){
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null root, inflate attaches the page and returns that root, so Close ends up
		// clearing the caller's layout.
		TMP = (LinearLayout)vi.inflate(R.layout.assistpage, pinflaterParams);
		viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(titlestringid));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		
		//Para la CARDVIEW
	    setCardCaption(cCommon.getLanguageString(titlestringid));

	}

	@Override
	public void Close() {

		// The base class closes before the inflated views are removed.
		super.Close();

		//Para el LayoutView Clasico
		if (TMP != null){
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP=null;			
		}

	}

	@Override
	public void CreateToolBar() {

	}

	@Override
	public void CreateDataConnection() {

	}

	@Override
	public void CreateFilterBar() {

	}

	@Override
	public void CreateFields() {

		//Un GRID
        this.EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_" , null, 50, 130, -1, -1, "", null, true, "", 0);

        //Eso es para que se vea el ELLIPSIS en los botones y se grafique todo
        gsEditor editor = GetDataViewFindById("main").EditorCollectionFindByName("Grv_");

        //El GRID
        editor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);

        //El Modo de visualización de los botones
        editor.setGridViewKind(pEnum.GridViewKind.Buttons);

        //Que tipo de controles se pone en el GRIDVIEW
        editor.setGridItemsType("Button");

        //esto es para que se adapte el tamanio de los botones a la pantalla
        editor.setGridCellsCanDecreaseSize(true);
        editor.setGridCellsCanIncreaseSize(true);

        // Three columns normally and two on the low setting, with two rows, for the three options.
        editor.setGridCols(3);
        editor.setGridColsLow(2);
        editor.setGridRows(2);

        // The list is still empty here; CreateValores fills this same object later, from
        // ViewInitialized.
        editor.setGridViewButtons(botones);

        // Auto-edit is turned off for this grid, unlike the production-printer page, which leaves
        // the setting untouched.
        editor.setGridAutoEdit(false);

	}

    protected void CreateValores() {

		// The first button is the independent installation, coded "1".
		String instalacionLocal = cCommon.getLanguageString(R.string.InstalacionIndependiente);

        //Debemos crear cada elemento de la lista
    	botones.clear();
        pButtonSimple data = new pButtonSimple();
        data.Codigo = "1";
        data.Nombre = instalacionLocal;
        data.Imagen = cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "modo0", "");
        // When ISCLI is set, option "1" is always disabled.
        if (cMain.currentPragma.ISCLI) data.Enabled = false;
        botones.add(data);

        data = new pButtonSimple();
        data.Codigo = "2";
        data.Nombre = cCommon.getLanguageString(R.string.InstalacionSioges);
        data.Imagen = cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "modo1", "");
        if (cMain.currentPragma.ISCLI && cMain.currentPragma.PRAGMAKIND==pPragma.pragmaKindEnum.royal_cli_market) data.Enabled = false;
        botones.add(data);

        data = new pButtonSimple();
        data.Codigo = "3";
        data.Nombre = cCommon.getLanguageString(R.string.InstalacionSiodroid);
        data.Imagen = cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "modo2", "");
        botones.add(data);

    }

	@Override
	public void CreateFooterBar() {

	}

	@Override
	public void CreateActions() {

	}

	@Override
	public void ViewInitialized() {

		// Needs CreateFields to have created "Grv_" in the "main" view.
		this.eGV = (gsAbstractEditGridView) GetDataViewFindById("main").EditorCollectionFindByName("Grv_").getComponentReference();

        this.CreateValores();

        // Must follow CreateValores so the stored code has buttons to match.
        this.LoadSelection();

	}

	//Para cargar el valor que lleguen en el Config de caja
	private void LoadSelection() {

		//Recorremos el AL de valores
		String sCurrentValue = gsConfigData.GetConfig("CAJA", "TIPOINSTALACION");

		// For example, a stored "2" selects index 1 and sets ValorAnterior to "2". With an unknown
		// or empty value nothing is selected and ValorAnterior stays "".
		for (int i=0;i<eGV.getButtons().size();i++){

			pButtonSimple editcbitem = eGV.getButtons().get(i);

			//Si se selecciona el que coincida
			if (pBasics.isEquals(editcbitem.Codigo, sCurrentValue)){
				this.eGV.setSelectedElement(this.eGV.getButtons().indexOf(eGV.getButtons().get(i)));
				this.ValorAnterior		= sCurrentValue;
			}

		}

	}

	//Para grabar lo seleccionado en el grid
	private Boolean SaveSelection() {

		// A negative selection leaves the code as "": no connection kind is set, and "" is written
		// to config.
		int iCurrentValue = this.eGV.getSelectedElement();

		String sCurrentValue = "";
		if (iCurrentValue>=0) {
			pButtonSimple editcbitem = eGV.getButtons().get(iCurrentValue);
			sCurrentValue = editcbitem.Codigo;
		}
		
		// The three checks exclude each other, so at most one connection kind is assigned, and it
		// is set before the config write even if that write fails.
		if (pBasics.isEquals("1",sCurrentValue)) { 
			cCore.ConnectionKind = cCore.ConnectionKindEnum.local;	
		}
		if (pBasics.isEquals("2",sCurrentValue)) { 
			cCore.ConnectionKind = cCore.ConnectionKindEnum.sioges;
		}
		if (pBasics.isEquals("3",sCurrentValue)) { 
			cCore.ConnectionKind = cCore.ConnectionKindEnum.siodroid;
		}			
		
		return gsConfigData.SetConfig("CAJA", "TIPOINSTALACION", sCurrentValue);

	}

	//Comprobar si se puede cerrar ....
	@Override
	public Boolean CanClose() {

		// No selection shows an alert and returns false. On first use the choice is saved. A
		// changed choice asks the user: only a confirmed and successful save returns true, so
		// declining keeps the page open. An unchanged choice returns true without saving.
		Boolean result = false;
		int iCurrentValue = this.eGV.getSelectedElement();
		if (iCurrentValue>=0){

			//Si es primera vez que se llama
			if (pBasics.isEquals(this.ValorAnterior, "")){
				if (this.SaveSelection()==true) result = true;
			}else{
				//Si no es primera vez que se llama y la seleccion es diferente a la nueva
				if (!pBasics.isEquals(this.ValorAnterior, eGV.getButtons().get(iCurrentValue).Codigo)){

					gsAbstractMessage message = new gsAbstractMessage(this.context);
					// The confirmation is shown with the Alert kind, and its Run result is still
					// read as the user's answer.
					message.setKind(pEnum.MensajeKind.Alert);
					message.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
					message.setExtendedInfo("");

					if (message.Run()){
						if (this.SaveSelection()==true) result = true;
					}
					
				}else result = true;
			}

		}else{

			gsAbstractMessage alert = new gsAbstractMessage(this.context);
			alert.setKind(pEnum.MensajeKind.Alert);
			alert.setMessage(cCommon.getLanguageString(R.string.Debe_seleccionar_primero_una_de_las_opciones_));
			alert.setExtendedInfo("");
			alert.Run();
		}

		return result;
	}


}
