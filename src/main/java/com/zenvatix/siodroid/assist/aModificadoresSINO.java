/*
 * Asks whether items carry modifiers, offering two fixed buttons coded "S" and "N", and stores the
 * chosen code as the client's "MODIFICADORESSINO" setting. The framework calls CreateFields to lay
 * out a label and a two-by-two button grid. ViewInitialized then builds the two buttons into the
 * shared botones list and selects the stored code if it matches. CanClose saves silently on first
 * use, asks before overwriting a different stored value, and refuses to close while nothing is
 * selected.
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

public class aModificadoresSINO extends gsGenericData {
	
	//--------------------------------------------------------------------//
	// Estructuras globales
	//--------------------------------------------------------------------//
	
	//Layout
	private LinearLayout TMP;
	
	//Controles
	protected gsAbstractEditGridView          eGV;
	
	/**
	 * Stays "" unless the stored setting equals "S" or "N", and CanClose reads "" as first use.
	 */
	protected String     ValorAnterior = "";
			
	protected  ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();
	
	public aModificadoresSINO(Object Root,Context cntxt,cSiodroidActivity FormActivity){		
		
		// context is set before InstantiatePage because that method needs it to obtain the
		// inflater.
		super(null);
		
		//Utilizado para la gestion de acciones y gestion de eventos
		context = cntxt ;
		Claves.add("Codigo");
		
		//Montar la pantalla
		InstantiatePage((LinearLayout)Root,R.string._Trabaja_con_Modificadores_por_Articulo_);
		
		//Fijar el DataKind
		gsGenericDataKind=pEnum.gsGenericDataKindEnum.Grid;
		
		//Si se requiere ayuda
		FormActivity.setHelpCaption(R.string.Ayuda___MODIFICADORES_SI_NO);
		FormActivity.setHelpMessage(R.string.HELPMODIFICADORESSINO);
		FormActivity.setSHelpCaption("Ayuda___MODIFICADORES_SI_NO");
		// Help caption and text are set both from resources and as strings from the help wrapper's
		// yes/no modifier section.
		FormActivity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ModifiersYN));
		
		//Si se utilizan varias paginas 1 por tab
		this.PageLayout = pEnum.pageLayout.Single;
				
		// ODAEL_MODULE is built as a field before this body runs, so registering it at the end
		// passes a ready listener.
		this.ActivityMenu = FormActivity.ActivityMenu;
		
		//Necesitamos un puntero a la Activity donde está la pantalla
		this.ActivityForm = FormActivity;
		
		//Alternative
		this.setOnDataActionAlternative(ODAEL_MODULE);
	}
 
	public void InstantiatePage(LinearLayout Root,int PageTitle)
	{
		LayoutInflater inflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		// inflate with a non-null root attaches the page and returns Root, so TMP holds the
		// caller's container.
		TMP=(LinearLayout) inflater.inflate(R.layout.assistpage,Root);
		
		viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
		
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(PageTitle));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		
		setCardCaption(cCommon.getLanguageString(PageTitle));			
	}
	
	@Override
	public void Close(){
		
		super.Close();
		
		// Guarded by null so a second Close is harmless; clearing TMP empties the whole Root
		// container.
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
				
		// The two buttons must be in place before LoadSelection looks for the stored code among
		// them.
		CreateValores();
		
		LoadSelection();		
		
	}
	
	@Override
	public void CreateFilterBar(){
 
	}
	
	@Override
	public void CreateFields(){
 
		//Los editores
		EditorAdd("main",pEnum.EditorKindEnum.Label,"Lbl_",null,50,90,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,cCommon.getLanguageString(R.string.INFOMODIFICADORESSINO),null,true,"",0);		
		// Unlike the label, the grid gets an empty caption.
		EditorAdd("main",pEnum.EditorKindEnum.ButtonsGrid,"Grv_",null,50,130,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,"",null,true,"",0);		
				
		//Los labels
		GetDataViewFindById("main").EditorCollectionFindByName("Lbl_").setLabelClass("CENTER");
		
		//El selector
		final gsEditor selector = GetDataViewFindById("main").EditorCollectionFindByName("Grv_");
		selector.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		selector.setGridViewKind(pEnum.GridViewKind.Buttons);
		selector.setGridItemsType("Button");
		selector.setGridCellsCanDecreaseSize(true);
		selector.setGridCellsCanIncreaseSize(true);
		// Two columns in both the normal and low settings, so the two options sit side by side.
		selector.setGridCols(2);
		selector.setGridColsLow(2);
		selector.setGridRows(2);
		selector.setGridViewButtons(botones);
	 
	}
	
	@Override
	public void CreateToolBar(){
 
	}
	
	@Override
	public void CreateFooterBar(){

	}
	
	@Override
	public void CreateDataConnection() {
 
	}
	
	@Override
	public void CreateActions() {
	 
	}
	
	/**
	 * Clearing first keeps repeated calls from adding the yes/no pair twice.
	 */
	protected void CreateValores(){
		
		//Se trabajara o no con modificadores de articulo por defecto
		botones.clear();
		pButtonSimple butSmp;
		
		butSmp = new pButtonSimple();
		
		// "S" and "N" are the exact values written to and matched against the configuration.
		butSmp.Codigo = "S";
		butSmp.Nombre = cCommon.getLanguageString(R.string.Los_articulos_tienen_modificadores);
		butSmp.Imagen = cMain.context.getResources().getDrawable(R.drawable.si);
		botones.add(butSmp);
		
		butSmp = new pButtonSimple();		
		butSmp.Codigo = "N";
		butSmp.Nombre = cCommon.getLanguageString(R.string.Los_articulos_NO_tienen_modificadores);
		butSmp.Imagen = cMain.context.getResources().getDrawable(R.drawable.no);
		botones.add(butSmp);
			
	}
	
	@Override
	public Boolean CanClose() {
		
		//Si es la primera vez grabamos sin mas
		int i = eGV.getSelectedElement();
		// A negative index means no selection and leads to the alert branch.
		if (i>=0){
		
			if (pBasics.isEquals(ValorAnterior, "")){
				if (SaveSelection()) return true; else return false;
				
			}
			else if (!pBasics.isEquals(ValorAnterior, eGV.getButtons().get(i).Codigo)){
				//El valor actual es distinto al anterior , preguntamos si queremos grabar
				
				gsAbstractMessage Salir =new gsAbstractMessage(context);
				Salir.setKind(pEnum.MensajeKind.Question);
				Salir.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
				Salir.setExtendedInfo("");
				// Yes saves and closes only when the save succeeds; No closes and leaves the
				// stored value as it was.
				if (Salir.Run()) {
					if (SaveSelection()) return true; else return false;
				} else return true;
				
			}else return true;
			
		} else {

		      //No has seleccionado nada 

			gsAbstractMessage NO_SELECCION =new gsAbstractMessage(context);
			NO_SELECCION.setKind(pEnum.MensajeKind.Alert);
			NO_SELECCION.setMessage(cCommon.getLanguageString(R.string.Debe_seleccionar_primero_una_de_las_opciones_));
			NO_SELECCION.setExtendedInfo("");
			NO_SELECCION.Run();		        	
		        	
			// Closing is blocked until one of the two options is chosen.
			return false;    		        	
		}  
	}
	
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener(){
		@Override
		public Boolean OnDataActionExecute(gsAction Action) {
			// Only a default branch exists, so the listener reports false for every action.
			switch(Action.getAction())
            {
				default:
				
            };
			
			return false;
		}
	};
	
	private void LoadSelection (){
								
		String Codigo = "";
		// A stored value other than "S" or "N", or an empty one, leaves no button selected and
		// ValorAnterior at "".
		Codigo = gsConfigData.GetConfig("CLNT", "MODIFICADORESSINO");
		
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
		String Codigo = "";
		// With no selection the code written is ""; CanClose only calls this after checking for a
		// selection.
		if (i>=0)
			Codigo = eGV.getButtons().get(i).Codigo;
		
		// The configuration call's result is cast to Boolean and becomes the save's success flag.
		Object result = gsConfigData.SetConfig("CLNT", "MODIFICADORESSINO", Codigo);
		return (Boolean)result;
	}		
}
