/*
 * Shows a grid of buttons, one per active business model, lets the user pick one and stores its
 * code as the client's "MODELO" setting. The constructor builds the page and registers the action
 * listener. The framework then calls CreateFields to declare the label and the button grid.
 * ViewInitialized fills the shared botones list from the catalogue database and preselects the
 * stored code. CanClose decides whether leaving the page saves the choice, asks first, or is
 * refused. ValorAnterior carries the code found at load time so CanClose can tell whether the
 * selection changed.
 */
package com.zenvatix.siodroid.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractEditLabel;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;

import java.util.ArrayList;

public class aModelos extends gsGenericData {
	
	//--------------------------------------------------------------------//
	// Estructuras globales
	//--------------------------------------------------------------------//
	
	//Layout
	private LinearLayout TMP;
	
	//Controles
	protected gsAbstractEditGridView          eGV;
	protected gsAbstractEditLabel             aEL; 
	
	/**
	 * Code that was stored when the page loaded; stays "" when nothing stored matched a button,
	 * which CanClose treats as first use.
	 */
	protected String     ValorAnterior = "";
			
	/**
	 * Button list handed to the grid in CreateFields and filled later by CreateModelos; it is
	 * cleared and refilled rather than replaced, so the same list object is the one that gets
	 * filled.
	 */
	protected  ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();
	
	public aModelos(Object Root,Context cntxt,cSiodroidActivity FormActivity){		
		
		// context must be assigned before InstantiatePage, which uses it to get the layout
		// inflater.
		super(null);
		
		//Utilizado para la gestion de acciones y gestion de eventos
		context = cntxt ;
		// "Codigo" is registered as the key field, matching the Codigo carried by each button.
		Claves.add("Codigo");
		
		//Montar la pantalla
		InstantiatePage((LinearLayout)Root,R.string.Modelos);
		
		//Fijar el DataKind
		gsGenericDataKind=pEnum.gsGenericDataKindEnum.Grid;
		
		//Si se requiere ayuda
		FormActivity.setHelpCaption(R.string.Ayuda___Seleccion_del_Modelo_de_Negocio);
		// Help is set both as resource ids and as plain strings, the latter taken from the models
		// section of the help wrapper.
		FormActivity.setHelpMessage(R.string.HELPMODELOS);
		FormActivity.setSHelpCaption("Ayuda___Seleccion_del_Modelo_de_Negocio");
		FormActivity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Models));
		
		//Si se utilizan varias paginas 1 por tab
		this.PageLayout = pEnum.pageLayout.Single;
				
		// ODAEL_MODULE is a field initializer, so it is already built when it is registered at the
		// end of this constructor.
		this.ActivityMenu = FormActivity.ActivityMenu;
		
		//Necesitamos un puntero a la Activity donde está la pantalla
		this.ActivityForm = FormActivity;
		
		//Alternative
		this.setOnDataActionAlternative(ODAEL_MODULE);
	}
 
	public void InstantiatePage(LinearLayout Root,int PageTitle)
	{
		LayoutInflater inflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		// With a non-null root, inflate attaches the page to Root and returns Root itself, so TMP
		// is the caller's container, not just the inflated page.
		TMP=(LinearLayout) inflater.inflate(R.layout.assistpage,Root);
		
		viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
		
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(PageTitle));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		
		// The same translated title goes to both the visible caption and the card caption.
		setCardCaption(cCommon.getLanguageString(PageTitle));			
	}
	
	@Override
	public void Close(){
		
		super.Close();
		
		// The null check lets Close run twice without failing; since TMP is Root, every view in
		// that container is removed.
		if (TMP!=null){
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP=null;
		} 
					
	}
	
	@Override
	public void ViewInitialized() {		
						
		//Localizar el selector
		eGV  = (gsAbstractEditGridView)GetDataViewFindById("main").EditorCollectionFindByName("Grv_").getComponentReference();
				
		// Buttons must exist before LoadSelection, which searches them for the stored code.
		CreateModelos();
		
		LoadSelection();		
		
	}
	
	@Override
	public void CreateFilterBar(){
 
	}
	
	@Override
	public void CreateFields(){
 
		//Los editores
		EditorAdd("main",pEnum.EditorKindEnum.Label,"Lbl_",null,50,90,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,cCommon.getLanguageString(R.string.INFOMODELOS),null,true,"",0);		
		EditorAdd("main",pEnum.EditorKindEnum.ButtonsGrid,"Grv_",null,50,130,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,cCommon.getLanguageString(R.string.Modelos),null,true,"",0);		
				
		//Los labels
		GetDataViewFindById("main").EditorCollectionFindByName("Lbl_").setLabelClass("CENTER");
		
		//El selector
		final gsEditor selector = GetDataViewFindById("main").EditorCollectionFindByName("Grv_");
		selector.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		selector.setGridViewKind(pEnum.GridViewKind.Buttons);
		selector.setGridItemsType("Button");
		selector.setGridCellsCanDecreaseSize(true);
		selector.setGridCellsCanIncreaseSize(true);
		// Five columns normally and three in the low setting, over two rows; cells may shrink or
		// grow to fit.
		selector.setGridCols(5);
		selector.setGridColsLow(3);
		selector.setGridRows(2);
		selector.setGridViewButtons(botones);
		selector.setMustBeTranslated(true);
		selector.setGridAutoEdit(false);
	 
	}
	
	@Override
	public void CreateToolBar(){
 
	}
	
	@Override
	public void CreateFooterBar(){

	}
	
	/**
	 * Data is not bound here; CreateModelos opens and closes its own source when the view is
	 * ready.
	 */
	@Override
	public void CreateDataConnection() {
 
	}
	
	@Override
	public void CreateActions() {
	 
	}
	
	/**
	 * Reads active catalogue rows (Estado 'A') in ascending Orden, so button order follows the
	 * catalogue's Orden column.
	 */
	protected void CreateModelos(){
		
		//Sacamos los modelos de negocio activos del catalogo global
		gsGenericDataSource dtModelos = new gsGenericDataSource(null);
		dtModelos.setConnectionId("glo");
		dtModelos.setQuery("SELECT * FROM CatalogoModelos where Estado = 'A' order by Orden asc");
		dtModelos.ActivateDataConnection();		
		 
		//Llenado de la lista de modelos 		
		botones.clear();
		pButtonSimple butSmp;
		
		// Walks the cursor from the first row until isAfterLast; with no rows the loop body never
		// runs and the grid stays empty.
		dtModelos.GetCursor().moveToFirst();
		while (!dtModelos.GetCursor().getCursor().isAfterLast()) {			
			
			butSmp = new pButtonSimple();
			
			butSmp.Codigo = dtModelos.GetCursor().getCursor().getString(dtModelos.GetCursor().getCursor().getColumnIndex("Codigo"));
			butSmp.Nombre = dtModelos.GetCursor().getCursor().getString(dtModelos.GetCursor().getCursor().getColumnIndex("Nombre"));
			 
			byte[]Foto = dtModelos.GetCursor().getCursor().getBlob(dtModelos.GetCursor().getCursor().getColumnIndex("Imagen"));
			// A row with no image leaves Imagen unset and the button gets no picture.
			if (Foto!=null) {
														
	   			butSmp.Imagen = pImage.GetImagefromBytes(Foto,cCore.context);
	   			 	   		
	   		 }	  		 
			botones.add(butSmp);
	    	dtModelos.GetCursor().moveToNext();
	    }  

		// The connection is closed and the source destroyed once all rows are copied into buttons.
		dtModelos.CloseDataConnection();
		dtModelos.Destroy();
			
	}
	
	@Override
	public Boolean CanClose() {
		
		//Si es la primera vez grabamos sin mas
		int i = eGV.getSelectedElement();
		// getSelectedElement gives a negative index when nothing is chosen, which falls through to
		// the alert below.
		if (i>=0){
		
			// No stored code matched at load time, so the choice is saved without a prompt; the
			// save result decides whether the page may close.
			if (pBasics.isEquals(ValorAnterior, "")){
				if (SaveSelection()) return true; else return false;
				
			}
			else if (!pBasics.isEquals(ValorAnterior, eGV.getButtons().get(i).Codigo)){
				//El valor actual es distinto al anterior , preguntamos si queremos grabar
				
				gsAbstractMessage GCM_Salir =new gsAbstractMessage(context);
				GCM_Salir.setKind(pEnum.MensajeKind.Question);
				GCM_Salir.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_el_Modelo_de_Negocio_del_programa___Desea_guardar_los_cambios_y_generar_de_nuevo_las_tablas_de_configuracion_));
				GCM_Salir.setExtendedInfo("");
				// Yes saves and closes only if the save succeeds; No closes without saving,
				// keeping the old setting.
				if (GCM_Salir.Run()) {
					if (SaveSelection()) return true; else return false;
				} else return true;
				
			}else return true;
			
		} else {

		      //No has seleccionado nada 

			gsAbstractMessage GCM_NO_SELECCION =new gsAbstractMessage(context);
			GCM_NO_SELECCION.setKind(pEnum.MensajeKind.Alert);
			GCM_NO_SELECCION.setMessage(cCommon.getLanguageString(R.string.Debe_seleccionar_primero_un_Modelo));
			GCM_NO_SELECCION.setExtendedInfo("");
			GCM_NO_SELECCION.Run();		        	
		        	
			// With no selection the page refuses to close after the alert.
			return false;    		        	
		}  
	}
	
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener(){
		@Override
		public Boolean OnDataActionExecute(gsAction Action) {
			// The switch has only a default branch, so every action returns false.
			switch(Action.getAction())
            {
				default:
				
            };
			
			return false;
		}
	};
	
	private void LoadSelection (){
								
		String Codigo = "";
		Codigo = gsConfigData.GetConfig("CLNT", "MODELO");
		
		// If several buttons share the stored code, the last match is the one left selected;
		// indexOf on the element from position i gives i unless an earlier element compares equal.
		for (int i=0;i<eGV.getButtons().size();i++){
			
			if (pBasics.isEquals(eGV.getButtons().get(i).Codigo, Codigo)){
				//Lo asignamos
				eGV.setSelectedElement( eGV.getButtons().indexOf(eGV.getButtons().get(i)) );
				//Luego hay que guardar en selection anterior el valor de partida
				ValorAnterior = Codigo;
			}
			
		}

	}
	
	private Boolean SaveSelection (){
		
		//Obtenemos el valor actual
		int i = eGV.getSelectedElement();
		// Only called from CanClose after i>=0 is checked, so the index is valid; SetConfig's
		// result is cast to Boolean and returned as success.
		Object result  = gsConfigData.SetConfig("CLNT", "MODELO", eGV.getButtons().get(i).Codigo);
		return (Boolean)result;
	}		
}
