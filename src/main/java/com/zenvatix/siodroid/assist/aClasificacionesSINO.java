/*
 * An assist page that lets the user pick one of two buttons, coded "S" or "N", and stores that
 * code as the configuration value "CLASIFICACIONESSINO" under "CLNT". The constructor inflates the
 * page, sets its caption and help, and registers an action handler. CreateFields declares a label
 * and a two-by-two button grid that is handed the botones list. ViewInitialized then fills that
 * list, looks up the grid and marks the stored choice. CanClose checks the selection and decides
 * whether to save before the page may close.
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

public class aClasificacionesSINO extends gsGenericData {

	/*
	 * Alternative action handler: no toolbar action is handled here
	 */
	public gsGenericDataAction.OnDataActionExecuteListener  ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
         
         public Boolean OnDataActionExecute(gsAction Action){

        	 switch(Action.getAction()){
        	 }
        	 
        	 return false;


         }
    };
	
	/**
	 * Inflated page layout, kept so Close can empty and release it.
	 */
	private LinearLayout TMP;
	protected gsAbstractEditGridView eGV;
	/**
	 * Code that was stored and matched a button when the page loaded; it stays empty if nothing
	 * matched, which CanClose treats as a first-time choice.
	 */
	protected String ValorAnterior = "";
	protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();

    public aClasificacionesSINO(Object mActivity, Context mContext, cSiodroidActivity ActivityForm) {
		super(null);
		
		this.context = mContext;
		
        Claves.add("Codigo"); 
        
		// The caption and the view root are set up before the help texts and the action handler.
		InstantiatePage((LinearLayout) mActivity, R.string._Trabaja_con_Clasificaciones_por_Articulo_);

		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

	    ActivityForm.setHelpCaption(R.string.Ayuda___CLASIFICACIONES_SI_NO);
	    ActivityForm.setHelpMessage(R.string.HELPCLASIFICACIONESSINO);       	
	    ActivityForm.setSHelpCaption("Ayuda___CLASIFICACIONES_SI_NO");
	    ActivityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.GroupsYN));  
	    
	    pEnum.pageLayout oldPL = this.PageLayout;
        this.PageLayout = pEnum.pageLayout.Single;
        
	    this.ActivityMenu = ActivityForm.ActivityMenu;
		this.ActivityForm = ActivityForm;
	    
        setOnDataActionAlternative(ODAEL_MODULE);

	}
	
    public void InstantiatePage(LinearLayout view, int ResourceString){

    	LayoutInflater ll = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
    	// Passing view as the root attaches the inflated page to it, so the returned TMP is view
    	// itself, from which both the body and the caption are found.
    	TMP = (LinearLayout) ll.inflate(R.layout.assistpage,view);
    	
		viewRoot =  (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
    	
 		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(ResourceString));
 		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
	    
	    setCardCaption(cCommon.getLanguageString(ResourceString));
	   

    }
    
    public void Close(){
    	
    	// The base class is closed first; only after that is the inflated layout emptied and the
    	// reference dropped.
    	super.Close();
		
		if (TMP!=null) {
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
		
    }
    
	@Override
	public void CreateActions() {
		
		
		
	}
	 
    @Override
    public void ViewInitialized() {
    	// Looks up the grid created in CreateFields, so this only works once the view built from
    	// those fields exists; buttons must be filled before LoadSelection reads them.
    	eGV = (gsAbstractEditGridView) this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_").getComponentReference();
    	CreateValores();
    	LoadSelection();
    }
    
    @Override
	public void CreateFields() {

        final String sHD = "main";
        Boolean bTemp = true;

        this.EditorAdd(sHD, pEnum.EditorKindEnum.Label, "Lbl_", null, 50 , 90, -1, -2, cCommon.getLanguageString(R.string.INFOCLASIFICACIONESSINO), null, bTemp, "", 0);
        this.EditorAdd(sHD, pEnum.EditorKindEnum.ButtonsGrid, "Grv_", null, 50 , 130, -1, -1, "", null, bTemp, "", 0);
        
        this.GetDataViewFindById(sHD).EditorCollectionFindByName("Lbl_").setLabelClass("CENTER");
        
		gsEditor eD = this.GetDataViewFindById(sHD).EditorCollectionFindByName("Grv_");

		eD.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);

		eD.setGridViewKind(pEnum.GridViewKind.Buttons);
		eD.setGridItemsType("Button");
		eD.setGridCellsCanDecreaseSize(true);
		eD.setGridCellsCanIncreaseSize(true);
		
		// Two columns and two rows give room for the two buttons built in CreateValores.
		eD.setGridCols(2);
		eD.setGridColsLow(2);
		eD.setGridRows(2);
	    
        // The grid receives the botones list before it has any entries; CreateValores fills it
        // later.
        eD.setGridViewButtons(this.botones);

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
    public void CreateDataConnection() {

    }
	
	protected void CreateValores(){
		
		// Clearing first keeps a repeated call from adding the yes/no buttons twice.
		this.botones.clear();
		
		  pButtonSimple p1 = new pButtonSimple();
		    
		    //Codigo
		    p1.Codigo = "S"; 

		    //Nombre del button
		    p1.Nombre = cCommon.getLanguageString(R.string.Los_articulos_tienen_clasficiaciones); 

		    p1.Imagen = cMain.context.getResources().getDrawable(R.drawable.si);

		    this.botones.add(p1);
		    
		    p1 = new pButtonSimple();
		    
		    //Codigo
		    p1.Codigo = "N"; 

		    //Nombre del button
		    p1.Nombre = cCommon.getLanguageString(R.string.Los_articulos_NO_tienen_clasificaciones); 
		    p1.Imagen = cMain.context.getResources().getDrawable(R.drawable.no); 

		    this.botones.add(p1);
		    
	}

	
	private void LoadSelection(){
		
		String ValAc;

		// The stored value is matched against each button code; for a stored "N" the loop selects
		// index 1 and sets ValorAnterior to "N".
		ValAc = gsConfigData.GetConfig("CLNT", "CLASIFICACIONESSINO");
		
		for (int i=0;i<this.eGV.getButtons().size();i++){
			
			if (pBasics.isEquals(this.eGV.getButtons().get(i).Codigo, ValAc)){
				this.eGV.setSelectedElement(this.eGV.getButtons().indexOf(eGV.getButtons().get(i)));
				this.ValorAnterior = ValAc;
			}
		}
		
	}
	
	
	private Boolean SaveSelection(){
		String ValSave;
		int posSel;
		Boolean bRet = false;
		
		posSel = this.eGV.getSelectedElement();
		
		// With no selection (index -1) an empty string is saved instead of a code.
		ValSave = posSel>=0? this.eGV.getButtons().get(posSel).Codigo : "";
		
		bRet = gsConfigData.SetConfig("CLNT", "CLASIFICACIONESSINO", ValSave);

		return bRet;
	}
	
	@Override
	public Boolean CanClose(){
		Boolean bRet = false;
		
		int posSel = this.eGV.getSelectedElement();
		
		// Nothing selected shows an alert and returns false, so the page stays open.
		if (posSel>=0){
			// No previously stored value means the choice is saved without asking; closing then
			// depends on whether SetConfig succeeds.
			if (pBasics.isEquals(this.ValorAnterior, "")){
				if (SaveSelection()){
					bRet = true;
				}
			}else if(!pBasics.isEquals(this.ValorAnterior, this.eGV.getButtons().get(posSel).Codigo)){
				gsAbstractMessage mm = new gsAbstractMessage(this.context);
				mm.setKind(pEnum.MensajeKind.Question);
				mm.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
				mm.setExtendedInfo("");
				if(mm.Run()==true){
					if (SaveSelection()){
						bRet = true;
					}
				}else{
					bRet = true;
				}
			}else{
				// The selection equals the stored code, so nothing needs saving.
				bRet = true;
			}
		}else{
			gsAbstractMessage mm = new gsAbstractMessage(this.context);
			mm.setKind(pEnum.MensajeKind.Alert);
			mm.setMessage(cCommon.getLanguageString(R.string.Debe_seleccionar_primero_una_de_las_opciones_));
			mm.setExtendedInfo("");
			mm.Run();
		}
		
		return bRet;
	}
}
