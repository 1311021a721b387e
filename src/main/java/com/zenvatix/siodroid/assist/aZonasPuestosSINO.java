/*
 * Shows an assistant page asking whether there are zones and consumption posts, as a centred label
 * over a two-button grid with the codes "S" and "N". The constructor builds the page. Once the
 * view is initialized, the grid reference is taken, the buttons are built and the stored choice is
 * selected. The choice is read from and written to the config key "CLNT"/"ZONASPUESTOSSINO".
 * CanClose decides whether the page may close and whether to save, asking the user when the
 * selection changed.
 */
package com.zenvatix.siodroid.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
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

public class aZonasPuestosSINO extends gsGenericData {
	
	//DECLARE INTERFACE ELEMENTS
	//(Declarar los elementos del interfaz)
        protected gsAbstractEditGridView eGV = null;
	

	@Override
    public void CreateDataConnection() {
    	
    }
	
	@Override
	public void CreateToolBar() {
	
	}
	
	@Override
	public void CreateFilterBar() {
	
	}
	
	@Override
	public void CreateFooterBar() {
	}
	
	@Override
	public void CreateFields() {
		// Both editors live in the "main" data view, and the names "Lbl_" and "Grv_" are how the
		// rest of the class finds them again.
		EditorAdd("main",pEnum.EditorKindEnum.Label,"Lbl_",null,50,90,-1,-2,cCommon.getLanguageString(R.string.INFOZONASSINO),null,true,"",0);
		
		EditorAdd("main",pEnum.EditorKindEnum.ButtonsGrid,"Grv_",null, 50,130,-1,-1,"",null,true,"",0);
		
		GetDataViewFindById("main").EditorCollectionFindByName("Lbl_").setLabelClass("CENTER");
		
		// The grid is ordered by button text and laid out as 2 columns by 2 rows, with cells
		// allowed to shrink or grow; its buttons come from the botones list that CreateValores
		// fills.
		gsEditor tmpEditor = GetDataViewFindById("main").EditorCollectionFindByName("Grv_");
                tmpEditor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        tmpEditor.setGridViewKind(pEnum.GridViewKind.Buttons);
        tmpEditor.setGridItemsType("Button");
        tmpEditor.setGridCellsCanDecreaseSize(true);
        tmpEditor.setGridCellsCanIncreaseSize(true);
        tmpEditor.setGridCols(2);
        tmpEditor.setGridColsLow(2);
        tmpEditor.setGridRows(2);
        tmpEditor.setGridViewButtons(botones);
	}

	@Override
	public void CreateActions() {
	
	}
	
	//CONSTRUCTOR
    //(Constructor de la clase)
	public aZonasPuestosSINO(Object tmpViewItems, Context tmpContext, cSiodroidActivity tmpParent) {
        super(null);

        // context must be set before InstantiatePage, which uses it to get the layout inflater.
        context = tmpContext;

        //Keys definition
        //(Definición de las claves de acceso)
        Claves.add("Codigo");

        //INSTANTIATE THE PAGE
        //(Instanciar la página)
        InstantiatePage((LinearLayout)tmpViewItems, R.string._Trabaja_con_Zonas_y_Puestos_);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        // Help caption and message are pushed to the parent activity, both as resource ids and as
        // string keys/sections.
        tmpParent.setHelpCaption(R.string.Ayuda___ZONAS_SI_NO);
        tmpParent.setHelpMessage(R.string.HELPZONASSINO);
        tmpParent.setSHelpCaption("Ayuda___ZONAS_SI_NO");
        tmpParent.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.AreasYN));

        pEnum.pageLayout old = PageLayout;
        PageLayout = pEnum.pageLayout.Single;
        ActivityMenu = tmpParent.ActivityMenu;
        ActivityForm = tmpParent;

        //Set the Data Action (CRUD) override event
        //(Definir el evento "alternativo" de la Acción de Datos (CRUD) )
        setOnDataActionAlternative(ODAEL_MODULE);
    }

    /**
     * Root of the inflated page, kept so Close can strip its children.
     */
    private LinearLayout TMP;

    /**
     * Code found in config when the page loaded; it stays "" when nothing was stored or no button
     * matched, which CanClose treats as "no previous choice".
     */
    protected String ValorAnterior = "";
    protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();
    
    public void InstantiatePage(LinearLayout ParentLayout, int TitleResource){
    	
    	LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // With a non-null root, LayoutInflater.inflate returns that root, so v (and TMP) is
        // ParentLayout itself with the assist page added inside it.
        View v = vi.inflate(R.layout.assistpage, ParentLayout);

        TMP = (LinearLayout)v;
        
        viewRoot = (RelativeLayout)((LinearLayout)v).findViewById(R.id.assistpagebody);

        ((TextView)v.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(TitleResource));
		((TextView)v.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		
		this.setCardCaption(cCommon.getLanguageString(TitleResource));
    }
    
	@Override
	public void Close(){
		// The base class is closed first; the page's views are then removed from TMP, and the
		// reference is dropped.
		super.Close();
		
		if(TMP != null){
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
	}

	

	//ACTION MODULE
    //(Acciones de módulo)
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener(){

        @Override
        public Boolean OnDataActionExecute(gsAction tmpAction) {
            // The switch has no cases, so every action returns false.
            Boolean ret = false;
            switch(tmpAction.getAction()) {

            };

            return ret;
        }
    };

    
	@Override
	public void ViewInitialized() {
		// The buttons are rebuilt before LoadSelection looks up the stored code among the grid's
		// buttons.
		eGV = (gsAbstractEditGridView) GetDataViewFindById("main").EditorCollectionFindByName("Grv_").getComponentReference();
		CreateValores();
		
		LoadSelection();
	}
	
	protected void CreateValores(){
		
		// Clearing first keeps repeated calls from duplicating the "S"/"N" entries.
		botones.clear();
		
		pButtonSimple Boton_ = new pButtonSimple();
		Boton_.Codigo = "S";
		Boton_.Nombre = cCommon.getLanguageString(R.string.Hay_Zonas_y_Puestos_de_Consumo);
		Boton_.Imagen = cMain.context.getResources().getDrawable(R.drawable.si);
		botones.add(Boton_);
		
		pButtonSimple Boton__ = new pButtonSimple();
		Boton__.Codigo = "N";
		Boton__.Nombre = cCommon.getLanguageString(R.string.NO_hay_Zonas_y_Puestos_de_Consumo);
		Boton__.Imagen = cMain.context.getResources().getDrawable(R.drawable.no);
		botones.add(Boton__);
	}
	
	private void LoadSelection(){
		// Example: if the stored value is "N", the loop matches the second button, selects it and
		// sets ValorAnterior to "N"; with no match, nothing is selected.
		String valor = gsConfigData.GetConfig("CLNT","ZONASPUESTOSSINO");
		
		for(int i=0;i<eGV.getButtons().size();i++){
			
			if(pBasics.isEquals(eGV.getButtons().get(i).Codigo, valor)){
				eGV.setSelectedElement(eGV.getButtons().indexOf(eGV.getButtons().get(i)));
				ValorAnterior = valor;
			}
		}
	}
	
	private Boolean SaveSelection(){
		// A negative index means no selection and would save an empty string, but CanClose only
		// calls this with an index of 0 or more.
		int valor = eGV.getSelectedElement();
		
		String value = "";
		
		if (valor>=0)
			value = eGV.getButtons().get(valor).Codigo;
		
		return gsConfigData.SetConfig("CLNT","ZONASPUESTOSSINO",value);
	}
	
	@Override
	public Boolean CanClose(){
		// Cases: no selection shows an alert and returns false; no previous value saves silently;
		// a changed value asks the user; an unchanged value returns true without saving. Example:
		// ValorAnterior "S" with "N" selected asks, and answering no returns true while config
		// keeps "S".
		int valor = eGV.getSelectedElement();
		Boolean ret = true;
		
		if(valor>=0){
			if(pBasics.isEquals(ValorAnterior, "")){
				ret = SaveSelection();
			}
			else if(!pBasics.isEquals(ValorAnterior, eGV.getButtons().get(valor).Codigo)){
				gsAbstractMessage msg = new gsAbstractMessage(this.context);
					msg.setKind(pEnum.MensajeKind.Question);
					msg.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
					msg.setExtendedInfo("");
				Boolean USERANSWER = msg.Run();
				
				if(USERANSWER) ret = SaveSelection(); else ret = true;
			}
		}
		else{
			ret = false;
			
			gsAbstractMessage msg = new gsAbstractMessage(context);
				msg.setKind(pEnum.MensajeKind.Alert);
				msg.setMessage(cCommon.getLanguageString(R.string.Debe_seleccionar_primero_una_de_las_opciones_));
				msg.setExtendedInfo("");
			msg.Run();
		}
		
		return ret;
	}
    
}
