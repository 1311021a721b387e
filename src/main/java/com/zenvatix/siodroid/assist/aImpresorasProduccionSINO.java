/*
 * Shows an assistant page that asks whether there are production printers, as a grid of two
 * buttons coded "S" and "N", and keeps the answer in the CLNT / GRUPOSPRODUCCIONSINO config entry.
 * The constructor inflates the page and sets the help texts. CreateFields builds a centred label
 * and the button grid. ViewInitialized then takes the grid component, fills the button list and
 * preselects the stored code. CanClose lets the page close only once a choice has been saved, or
 * kept after the user is asked.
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
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;

import java.util.ArrayList;

public class aImpresorasProduccionSINO extends gsGenericData {
	
	/**
	 * Set to whatever inflate returns in InstantiatePage and emptied in Close.
	 */
	private LinearLayout TMP;
	
	protected gsAbstractEditGridView eGV;
	/**
	 * Code read from config by LoadSelection, or "" when no button matched; CanClose reads "" as
	 * first use and saves without asking.
	 */
	protected String ValorAnterior = "";
    protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();

	//El evento de CONECT para el Modulo para el controlar las acciones
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener(){

		// Every action, listed or default, leaves result false, so this listener reports no action
		// as handled.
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

	public aImpresorasProduccionSINO(Object pinflaterParams, Context context, cSiodroidActivity activityform){
		// The page keys its rows on "Codigo"; the button grid uses that same field to carry each
		// option's code.
		super(null);
		
		this.context = context;
		
		Claves.add("Codigo");

		// The cast needs pinflaterParams to be a LinearLayout; any other object throws
		// ClassCastException.
		InstantiatePage((LinearLayout) pinflaterParams, R.string._Tiene_impresoras_de_Produccion_);

		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		
	    activityform.setHelpCaption(R.string.Ayuda___GRUPOS_DE_PRODUCCION_SI_NO);
	    activityform.setHelpMessage(R.string.HELPGRUPOSPRODUCCIONSINO);
	    activityform.setSHelpCaption("Ayuda___GRUPOS_DE_PRODUCCION_SI_NO");
	    activityform.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.PreparationYN));
		
		// Forces a single-page layout for this assistant step.
		pEnum.pageLayout tmp = PageLayout; PageLayout = pEnum.pageLayout.Single;
		
		ActivityMenu = activityform.ActivityMenu;
		ActivityForm = activityform;
		
		this.setOnDataActionAlternative(ODAEL_MODULE);
		
	}
	
	public void InstantiatePage(LinearLayout pinflaterParams, int titlestringid){
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// When a root is passed, LayoutInflater.inflate attaches the page to it and returns that
		// root. TMP is then the caller's layout, and Close empties it.
		TMP = (LinearLayout)vi.inflate(R.layout.assistpage, pinflaterParams);
		viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(titlestringid));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		
		//Para la CARDVIEW
	    setCardCaption(cCommon.getLanguageString(titlestringid));
	}

	@Override
	public void Close() {

		// The base class closes first; the views held in TMP are removed after that.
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

		//Un Label y un Grid
		this.EditorAdd("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 50, 90, -1, -2, cCommon.getLanguageString(R.string.INFOGRUPOSPRODUCCIONSINO), null, true, "", 0);
		// Placed below the label at a larger vertical offset so the two don't overlap.
		this.EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_" , null, 50, 130, -1, -1, "", null, true, "", 0);

		//Esto es para que se centre el LABEL
		GetDataViewFindById("main").EditorCollectionFindByName("Lbl_").setLabelClass("CENTER");

		//Eso es para que se vea el ELLIPSIS en los botones y se grafique todo
		gsEditor editor = GetDataViewFindById("main").EditorCollectionFindByName("Grv_");

		//El GRID
		editor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);

		//El Modo de visualización de los botones
		editor.setGridViewKind(com.zenvatix.siobase.common.pEnum.GridViewKind.Buttons);

		//Que tipo de controles se pone en el GRIDVIEW
		editor.setGridItemsType("Button");

		//esto es para que se adapte el tamanio de los botones a la pantalla
		editor.setGridCellsCanDecreaseSize(true);
		editor.setGridCellsCanIncreaseSize(true);

		editor.setGridCols(2);
		editor.setGridColsLow(2);
		editor.setGridRows(2);

		// The list is still empty here; CreateValores fills this same list object later, from
		// ViewInitialized.
		editor.setGridViewButtons(botones);


	}

    /**
     * Button order fixes the grid index: "S" is 0 and "N" is 1. The list is cleared first, so
     * calling this again doesn't duplicate entries.
     */
    protected void CreateValores() {

        //Debemos crear cada elemento de la lista
    	botones.clear();
        pButtonSimple data = new pButtonSimple();
        data.Codigo = "S";
        data.Nombre = cCommon.getLanguageString(R.string.Hay_impresoras_de_Produccion);
        data.Imagen = cMain.context.getResources().getDrawable(R.drawable.si);
        botones.add(data);

        data = new pButtonSimple();
        data.Codigo = "N";
        data.Nombre = cCommon.getLanguageString(R.string.NO_hay_impresoras_de_Produccion);
        data.Imagen = cMain.context.getResources().getDrawable(R.drawable.no);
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

		// Needs CreateFields to have added "Grv_" to the "main" view first.
		this.eGV = (gsAbstractEditGridView) GetDataViewFindById("main").EditorCollectionFindByName("Grv_").getComponentReference();

        this.CreateValores();

        // Runs after CreateValores so there are buttons to match the stored code against.
        this.LoadSelection();

	}

	//Para cargar el valor guardado en la configuración
	private void LoadSelection() {

		//Recorremos el AL de valores
		String sCurrentValue = gsConfigData.GetConfig("CLNT", "GRUPOSPRODUCCIONSINO");

		// For example, a stored "N" matches index 1, which gets selected, and ValorAnterior
		// becomes "N". With no match nothing is selected and ValorAnterior stays "".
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

		// A negative index means nothing is selected, and "" is then written to config.
		int iCurrentValue = this.eGV.getSelectedElement();

		String sCurrentValue = "";
		if (iCurrentValue>=0) {
			pButtonSimple editcbitem = eGV.getButtons().get(iCurrentValue);
			sCurrentValue = editcbitem.Codigo;
		}
		
		// The result of the config write decides whether CanClose succeeds.
		return gsConfigData.SetConfig("CLNT", "GRUPOSPRODUCCIONSINO", sCurrentValue);

	}

	//Comprobar si se puede cerrar ....
	@Override
	public Boolean CanClose() {

		// Nothing selected shows an alert and returns false. On first use the choice is saved. If
		// the choice differs from the stored one, for example "S" changed to "N", the user is
		// asked: yes saves, no closes without saving. An unchanged choice closes at once.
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
					message.setKind(pEnum.MensajeKind.Question);
					message.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
					message.setExtendedInfo("");

					if (message.Run()){
						if (this.SaveSelection()==true) result = true;
					}else result = true;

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
