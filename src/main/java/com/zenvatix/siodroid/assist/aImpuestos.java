/*
 * Maintains the tax table tm_Impuestos through a grid screen, with pop-up cards for editing one
 * tax and for moving every use of one tax code to another. Opening the screen first sets
 * CALCULO_IMPUESTO to "B" on every tax row, then loads the grid ordered by name. ODAEL_MODULE
 * catches the toolbar actions: Insert, Edit and Delete are refused unless the region setting
 * EDIT_TAXES is on, and the custom "Cambiar" action opens the code-swap card. Both cards get this
 * screen's data sources through getDataSources, so they work on the same "main" cursor the grid
 * shows. Closing is refused while the table is empty, and a successful close rebuilds the tax
 * cache.
 */
package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.gateway.gsAbstractEditComboBox;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCacheImpuestos;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cQuestions;
import com.zenvatix.siodroid.customize.api.cInterface;

/**
 * Top-level screen; the two inner card classes and the delete hook below reach its context and
 * data sources, so they must be built from a live instance.
 */
public class aImpuestos extends gsGenericData{	
	
	//Elementos principales
	private LinearLayout TMP = null;
	
	/**
	 * The context must be assigned before InstantiatePage, which uses it to get the layout
	 * inflater; super(null) leaves the window parent unset here.
	 */
	public aImpuestos(Object _view, Context _context, cSiodroidActivity _Activity){
		super(null);
		
		context = _context;
		
		//Claves
		Claves.add("Codigo");
		
		// Inflates the page into the host view and sets the localized "Impuestos" title as both
		// header text and card caption.
		InstantiatePage((LinearLayout)_view,R.string.Impuestos);
		
		// Grid kind makes the "main" data view list all tax rows instead of a single record form.
		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		
		//Ayuda
		_Activity.setHelpCaption(R.string.Ayuda___Mantenimiento_de_Impuestos);
		_Activity.setHelpMessage(R.string.HELPIMPUESTOS);
		// The string-keyed help caption and the help text from the Taxes section are set as well
		// as the resource-id versions, so both help paths have content.
		_Activity.setSHelpCaption("Ayuda___Mantenimiento_de_Impuestos");
		_Activity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Taxes));
		
		pEnum.pageLayout lay_tmp = PageLayout;
		// Forces the single-actions page layout for this screen.
		PageLayout = pEnum.pageLayout.Single_Actions;
		// Menu and form are borrowed from the hosting activity so the actions built later land in
		// its action bar.
		ActivityMenu = _Activity.ActivityMenu;
		ActivityForm = _Activity;
		
		//Definicion del cOnDataActionExecuteListener...
		setOnDataActionAlternative(ODAEL_MODULE);
		
	}
	
	/**
	 * LayoutInflater.inflate with a non-null root attaches the page to that root and returns the
	 * root, so TMP ends up being the host view itself and Close empties the host.
	 */
	public void InstantiatePage(LinearLayout view, int idTitle){
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, view);
		
		// The page body is the container the framework fills with the grid and editors.
		viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
		
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idTitle));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		
		setCardCaption(cCommon.getLanguageString(idTitle));
		
	}
	
	/**
	 * The base class is closed first, then every child view is removed from the host and TMP
	 * dropped; a second call finds TMP null and does nothing more.
	 */
	@Override
	public void Close(){
		super.Close();
		
		if (TMP!=null) {
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			
			TMP = null;
		}
		
	}
	
	/**
	 * Builds the default actions, then adds the custom action coded "Cambiar" at index 3; that
	 * code is what CreateToolBar looks up and what ODAEL_MODULE matches.
	 */
	@Override
	public void CreateActions(){
		
		CreateDefaultActions("main","main");
		
		if (cInterface.getBooleanElement(cMain.currentPragma.PRAGMAKIND,"CommonActionBarWhiteIcons", "")) {
			ActionAdd("main", 3, "Cambiar", cCommon.getLanguageString(R.string.Cambiar), pEnum.ToolBarAction.Custom, "main", "cambio");
		}else{
			ActionAdd("main", 3, "Cambiar", cCommon.getLanguageString(R.string.Cambiar), pEnum.ToolBarAction.Custom, "main", "cambio_black");
		}
		
	}	
	
	/**
	 * Opens the grid's data; it runs a one-off update first, so every opening of the screen
	 * rewrites the calculation mode of all taxes.
	 */
	@Override
	public void CreateDataConnection(){
		
		//Reseteo CALCULO_IMPUESTO a "B" en todos los impuestos
		gsGenericDataSource cImp = new gsGenericDataSource(null);
		cImp.setConnectionId("main");
		cImp.ActivateDataConnection(true);
		
		ContentValues cTmp = new ContentValues();
		cTmp.put("CALCULO_IMPUESTO", "B");
		
		// SQLite's IS NOT compares NULL as a value, so rows whose CALCULO_IMPUESTO is NULL also
		// get "B"; rows already at "B" are left alone.
		cImp.Modify("tm_Impuestos",cTmp,"CALCULO_IMPUESTO IS NOT ?", new String[] {"B"});
		
		cImp.CloseDataConnection();
		cImp.Destroy();
		
		// Rows come back ordered by Nombre, so the grid and the cursor position used by "Cambiar"
		// follow alphabetical order.
		QueryAdd("main","SELECT * FROM tm_Impuestos order by Nombre","main");
		
		// The table name tells the data source where to post and delete; the before-delete hook
		// then vets each deletion against the rest of the data.
		GetDataSourceFindById("main").setTableName("tm_Impuestos");
		GetDataSourceFindById("main").addOnBeforeDelete(cImpuestos_OnBeforeDelete);
		
	}
	
	/**
	 * Declares every tm_Impuestos column the cards write, with defaults where given (zero
	 * percents, type "N", calculation "B"); the grid shows only code, name, tax, surcharge and
	 * fixed amount.
	 */
	@Override
	public void CreateFields(){
			
		// The code field also gets the "NEXT_IMPUESTO" domain as its next-value source.
		FieldAdd("main","Codigo","DM_CODIGO_20",true,false,true).setFieldDomainNext("NEXT_IMPUESTO");
		FieldAdd("main","Nombre","DM_NOMBRE_60",true,false);
		FieldAdd("main","PorImpuesto","DM_PERCENT_4DEC",true,false,0f);
		FieldAdd("main","PorRecargo","DM_PERCENT_4DEC",true,false,0f);
		FieldAdd("main","PorFicheRepas","DM_PERCENT_4DEC",false,false,0f);
		FieldAdd("main","TIPO_IMPUESTO","DM_TIPO_IMPUESTO",true,false,"N");

		FieldAdd("main","CALCULO_IMPUESTO","DM_TIPO_IMPUESTO_CALCULO",true,false,"B");
		FieldAdd("main","IMPUESTO_LINEAL","DM_NUMERIC_4DEC",false,false,0.0f);

		// ImpuestoGrupo_1 to ImpuestoGrupo_10 hold the member taxes of a type "G" tax; they are
		// only shown and kept for that type, see AdjustView and OBP.
		FieldAdd("main","ImpuestoGrupo_1","DM_IMPUESTOS_FINALES",false,false);
		FieldAdd("main","ImpuestoGrupo_2","DM_IMPUESTOS_FINALES",false,false);
		FieldAdd("main","ImpuestoGrupo_3","DM_IMPUESTOS_FINALES",false,false);
		FieldAdd("main","ImpuestoGrupo_4","DM_IMPUESTOS_FINALES",false,false);
		FieldAdd("main","ImpuestoGrupo_5","DM_IMPUESTOS_FINALES",false,false);
		FieldAdd("main","ImpuestoGrupo_6","DM_IMPUESTOS_FINALES",false,false);
		FieldAdd("main","ImpuestoGrupo_7","DM_IMPUESTOS_FINALES",false,false);
		FieldAdd("main","ImpuestoGrupo_8","DM_IMPUESTOS_FINALES",false,false);
		FieldAdd("main","ImpuestoGrupo_9","DM_IMPUESTOS_FINALES",false,false);
		FieldAdd("main","ImpuestoGrupo_10","DM_IMPUESTOS_FINALES",false,false);

		// The grid editor is tied to the "main" data source; the Edit editors that follow name it
		// as parent, which makes them its columns.
		EditorAdd("main",pEnum.EditorKindEnum.Grid, "Gr_Impuestos", null, 50, 90, -1, -1,cCommon.getLanguageString(R.string.Lista_de_Impuestos),GetDataSourceFindById("main"),true,"",0);
		EditorAdd("main",pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Impuestos"), 50, 170, 70,cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"),"DM_CODIGO_20",0);
		EditorAdd("main",pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Impuestos"), 50, 210, 325,cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",0);
		EditorAdd("main",pEnum.EditorKindEnum.Edit, "Ed_Impuesto", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Impuestos"), 50, 210, 100,cCommon.getLanguageString(R.string.__Impuesto), GetDataSourceFindById("main").FieldCollectionFindByName("PorImpuesto"),"DM_PERCENT_4DEC",0);
		EditorAdd("main",pEnum.EditorKindEnum.Edit, "Ed_Recargo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Impuestos"), 50, 210,  100,cCommon.getLanguageString(R.string.__Recargo), GetDataSourceFindById("main").FieldCollectionFindByName("PorRecargo"),"DM_PERCENT_4DEC",0);
		EditorAdd("main",pEnum.EditorKindEnum.Edit, "Ed_ImpLineal", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Impuestos"), 50, 210,  100,cCommon.getLanguageString(R.string.I_Lineal), GetDataSourceFindById("main").FieldCollectionFindByName("IMPUESTO_LINEAL"),"DM_NUMERIC_4DEC",0);

		
	}
	
	/**
	 * Closing is blocked while the cursor holds no rows: an alert is shown and false returned, so
	 * the screen stays open until one tax exists.
	 */
	@Override
	public Boolean CanClose(){
		
		//Debe existir al menos un impuesto
		if (GetDataSourceFindById("main").GetCursor().getCursor().getCount()<=0){
			
			gsAbstractMessage Mensage = new gsAbstractMessage(context);
			Mensage.setKind(pEnum.MensajeKind.Alert);
			Mensage.setMessage(cCommon.getLanguageString(R.string.Debe_crear_al_menos_un_impuesto));
			Mensage.setExtendedInfo("");
			Mensage.Run();
			
			return false;
			
		}
		
		// Only reached when at least one tax exists; the tax cache is rebuilt so later readers see
		// the edits made here.
		cCacheImpuestos.IntializeCache();
		
		return true;
		
	}
	
	@Override
	public void CreateFilterBar(){	
	}
	
	@Override
	public void CreateFooterBar(){		
	}

	/**
	 * Default toolbar for "main", plus a button for the "Cambiar" action, which CreateActions must
	 * already have created under that name.
	 */
	@Override
	public void CreateToolBar(){
		
		CreateDefaultToolBar("main","main","main",0);		
		ToolBarActionAdd("main",GetDataActionFindById("main").ActionCollectionFindByName("Cambiar"));
		
	}
	
	/**
	 * Returns true when it has dealt with the action itself, by opening a card, showing a refusal
	 * or handling a custom code; it returns false only for an allowed Delete and for any action
	 * not listed, leaving those to the default processing.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener(){

		public Boolean OnDataActionExecute(gsAction gsa) {
			
			Boolean Excep = false;
		
			switch (gsa.getAction()){
				
				case Insert:
					// Without the EDIT_TAXES region setting, inserting is refused with an alert
					// and the action counts as handled.
					if (!gsRegionData.GetConfigBoolean("EDIT_TAXES")){
						gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("No puede crear nuevos impuestos"), "", context);
						Excep = true;
					}else{

						// The insert card is handed the screen's own data sources, so it posts
						// into the same "main" cursor the grid shows.
						aImpuestos_Card icl = new aImpuestos_Card(getWindowParent(), context);
						
						icl.setCardCaption(cCommon.getLanguageString(R.string.Insertar_Impuesto));
						icl.setCardKind(pEnum.CardKind.Insert);
						icl.setCardParent(getWindowParent());
						icl.setDataSources(getDataSources());
						icl.CreateLayout("main");
						
						Excep = true;
						
					}
					
					break;
					
				case Edit:
					// Same gate as Insert; editing opens the same card class in Edit mode on the
					// row under the grid cursor.
					if (!gsRegionData.GetConfigBoolean("EDIT_TAXES")){
						gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("No puede modificar impuestos"), "", context);
						Excep = true;
					}else{
					
						aImpuestos_Card icl = new aImpuestos_Card(getWindowParent(), context);						
						icl.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Impuesto));
						icl.setCardKind(pEnum.CardKind.Edit);
						icl.setCardParent(getWindowParent());
						icl.setDataSources(getDataSources());
						icl.CreateLayout("main");
						
						Excep = true;
						
					}
					break;
					
				case Delete:
					// A refused delete is marked handled; an allowed one returns false and goes on
					// to the default delete, where cImpuestos_OnBeforeDelete has the last word.
					if (!gsRegionData.GetConfigBoolean("EDIT_TAXES")){
						gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("No puede eliminar impuestos"), "", context);
						Excep = true;	
						
					}else{
						Excep = false;
						
					}
					
					break;
					
				case Custom:
					
					// Only the "Cambiar" code opens a card, but every Custom action, known or not,
					// returns true below.
					if (pBasics.isEquals("Cambiar", gsa.getCodigo()))
					{
						
						// Android cursors report -1 before the first row, so with no selected row
						// posicionActual is -1 and the alert is shown instead of the card.
						int posicionActual = GetDataSourceFindById("main").GetCursor().getCursor().getPosition();
						
						if (posicionActual>=0){
						
							// The swap card is Unbound: its editors are not tied to fields, and
							// its OK button runs Method_Unbound_Ok.
							aImpuestos_CardCambiar icl = new aImpuestos_CardCambiar(getWindowParent(), context);
							
							icl.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Impuesto));
							icl.setCardKind(pEnum.CardKind.Unbound);
							icl.setCardParent(getWindowParent());
							icl.setDataSources(getDataSources());
							icl.CreateLayout("main");
						
						}else{
							
							gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ningun_impuesto_seleccionado_), "", context);
							
						}
						
					}
					
					Excep = true;
					
					break;
					
				default:
						Excep = false;
					break;
					
			}
			
			return Excep;
			
		}
		
	};
	
	/**
	 * Card that moves every reference to one tax code onto another across articles and tariffs;
	 * the rows of tm_Impuestos themselves are not changed.
	 */
	public class aImpuestos_CardCambiar extends gsGenericData{
		
		public aImpuestos_CardCambiar(Object _view, Context _context){
			super(null);
			
			DataTable="tm_Impuestos";
	
			//Claves
			Claves.add("Codigo");
	
			context = _context;
			setWindowParent(_view);
			
			this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
			
			//Ayuda
			setHelpCaption("");		
			setHelpMessage("");
			
			// Fixed card size in the framework's layout units.
			setCardHeight(780);
			setCardWidth(620);
		}		
	
		@Override
		public void CreateFields(){
			
			// An info label and two tax pickers over the DM_IMPUESTOS domain; all three pass null
			// as field, so they hold values only in the editors.
			EditorAdd("main",pEnum.EditorKindEnum.Label, "Ed_Label", null,  20, 80, 540, 65, cCommon.getLanguageString(R.string.INFOCAMBIARIMPUESTOS), null,"DM_TARIFAS",0);
			EditorAdd("main",pEnum.EditorKindEnum.ComboBox, "Ed_Desde", null,  20, 160, 160, 65, cCommon.getLanguageString(R.string.Del_impuesto), null,"DM_IMPUESTOS",0);
			EditorAdd("main",pEnum.EditorKindEnum.ComboBox, "Ed_Hasta", null,  340, 160, 160, 65, cCommon.getLanguageString(R.string.Al_impuesto), null,"DM_IMPUESTOS",0);
			
		}
		
		/**
		 * Does nothing when either picker is empty, alerts and stays open when both match, and
		 * otherwise runs ProcesaCambio and reports the outcome before passing on to the base OK
		 * handler.
		 */
		@Override
		protected void Method_Unbound_Ok(Object item, gsEditor edt){
			
			Boolean result = false;
			
			gsEditor EdDesde = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Desde");
			gsEditor EdHasta = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Hasta");
			
			// Picker values are read as strings; a null from an empty picker fails the check
			// below, and nothing happens.
			String Desde = (String)EdDesde.GetCurrentValue();
			String Hasta = (String)EdHasta.GetCurrentValue();

			if (pBasics.isNotNullAndEmpty(Desde) && pBasics.isNotNullAndEmpty(Hasta))
			{
				
				// Swapping a code for itself would change nothing, so it is refused before any
				// table is touched.
				if (pBasics.isEquals(Desde,Hasta)){
					
					gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Los_impuestos_tienen_que_ser_diferentes_), "", context);
					
				
				}else{

					// On success and on failure alike, the matching message is shown first and the
					// base OK handler is then called.
					result = ProcesaCambio(Desde,Hasta);
					
					if (!result)
					{
						gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Se_ha_producido_un_fallo_al_intentar_cambiar_los_impuestos_), "", context);
						super.Method_Unbound_Ok(item,edt);
					}
					else
					{
						gsGenericCommon.ShowMessage(pEnum.MensajeKind.Information, cCommon.getLanguageString(R.string.El_impuesto_se_ha_cambiado_correctamente_), "", context);
						super.Method_Unbound_Ok(item,edt);
					}
				
				}
				
			}
			

			
		}
		
		/**
		 * Runs four updates in a row, each with a fresh data source on "main": tm_Articulos.IVA,
		 * tm_Articulos.IVA2, tm_Tarifas.ImpuestoTarifa and tm_TarifasArticulos.Impuesto, setting
		 * each value equal to Desde to Hasta. Example: Desde "IVA21", Hasta "IVA10" moves every
		 * article and tariff on "IVA21" to "IVA10". Any exception returns false, and the updates
		 * already done stay in place.
		 */
		protected Boolean ProcesaCambio(String Desde, String Hasta){
			
			try{
	
				gsGenericDataSource cTmp = new gsGenericDataSource(null);
				cTmp.setConnectionId("main");
				// The select text embeds the Normalize'd code, while the update below matches with
				// a bound argument holding the raw Desde.
				cTmp.setQuery("SELECT * FROM tm_Articulos where IVA = '" + pBasics.Normalize(Desde) + "'");
				cTmp.ActivateDataConnection(false);
				ContentValues cTmp2 = new ContentValues();
				cTmp2.put("IVA", Hasta);
						
				// The where clause "IVA=?" matches exact values only; articles whose IVA holds
				// some other value are untouched.
				cTmp.Modify("tm_Articulos",cTmp2,"IVA=?", new String[] {Desde});
				cTmp.CloseDataConnection();
				cTmp.Destroy();
				
				
				// Second pass over the same table for the second article tax column.
				cTmp = new gsGenericDataSource(null);
				cTmp.setConnectionId("main");
				cTmp.setQuery("SELECT * FROM tm_Articulos where IVA2 = '" + pBasics.Normalize(Desde) + "'");
				cTmp.ActivateDataConnection(false);
				cTmp2 = new ContentValues();
				cTmp2.put("IVA2", Hasta);
						
				cTmp.Modify("tm_Articulos",cTmp2,"IVA2=?", new String[] {Desde});
				cTmp.CloseDataConnection();
				cTmp.Destroy();
				
				// Tariff-level tax column.
				cTmp = new gsGenericDataSource(null);
				cTmp.setConnectionId("main");
				cTmp.setQuery("SELECT * FROM tm_Tarifas where ImpuestoTarifa = '" + pBasics.Normalize(Desde) + "'");
				cTmp.ActivateDataConnection(false);
				cTmp2 = new ContentValues();
				cTmp2.put("ImpuestoTarifa", Hasta);
						
				cTmp.Modify("tm_Tarifas",cTmp2,"ImpuestoTarifa=?", new String[] {Desde});
				cTmp.CloseDataConnection();
				cTmp.Destroy();
				
				// Per-article tariff tax column, the last table updated.
				cTmp = new gsGenericDataSource(null);
				cTmp.setConnectionId("main");
				cTmp.setQuery("SELECT * FROM tm_TarifasArticulos where Impuesto = '" + pBasics.Normalize(Desde) + "'");
				cTmp.ActivateDataConnection(false);
				cTmp2 = new ContentValues();
				cTmp2.put("Impuesto", Hasta);
						
				cTmp.Modify("tm_TarifasArticulos",cTmp2,"Impuesto=?", new String[] {Desde});
				cTmp.CloseDataConnection();
				cTmp.Destroy();
				
				// Reached only when all four updates finished without throwing.
				return true;
		
			}catch(Exception e){
				
				return false;
				
			}
			
		}
		
		@Override
		public void CreateFilterBar(){	
		}
		
		@Override
		public void CreateFooterBar(){		
		}

		@Override
		public void CreateToolBar(){
			
		}		
		
		@Override
		public void CreateActions(){
			
			
		}		
		
		@Override
		public void CreateDataConnection(){
	
		}
		
	}

	
	/**
	 * Bound insert and edit card for one tax row; which editors are visible follows the
	 * TIPO_IMPUESTO combo, and OBP checks and trims each row before it is posted.
	 */
	class aImpuestos_Card extends gsGenericData{
		
		public String WhereCondition;

		public aImpuestos_Card(Object _view, Context _context){
			super(null);

			DataTable="tm_Impuestos";

			//Claves
			Claves.add("Codigo");

			context = _context;
			setWindowParent(_view);

			this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

			//Ayuda
			setHelpCaption("");
			setHelpMessage("");

			// Fixed card size in the framework's layout units.
			setCardHeight(580);
			setCardWidth(620);
		}

		@Override
		public void CreateFields(){

			//Campos de la tabla tm_Impuestos relacionados con estos editores
			EditorAdd("main",pEnum.EditorKindEnum.Edit, "Ed_Codigo", null,  20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"),"DM_CODIGO_20",0);
			EditorAdd("main",pEnum.EditorKindEnum.Edit, "Ed_Nombre", null,  20, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",0);
			EditorAdd("main",pEnum.EditorKindEnum.ComboBox, "Ed_Tipo", null,  380, 140, 130, cCommon.getLanguageString("Tipo"), GetDataSourceFindById("main").FieldCollectionFindByName("TIPO_IMPUESTO"),"DM_TIPO_IMPUESTO",0);
			
			// Several editors share positions, such as Ed_Impuesto, Ed_Fijo and Ed_ImpuestoGrupo_1
			// all at 20,200; they only avoid overlapping because AdjustView shows one type's set
			// at a time.
			EditorAdd("main",pEnum.EditorKindEnum.Edit, "Ed_Impuesto", null,  20, 200, 125, 65, cCommon.getLanguageString(R.string.__Impuesto), GetDataSourceFindById("main").FieldCollectionFindByName("PorImpuesto"),"DM_PERCENT_4DEC",0);
			EditorAdd("main",pEnum.EditorKindEnum.Edit, "Ed_Recargo", null,  220, 200, 125, 65, cCommon.getLanguageString(R.string.__Recargo), GetDataSourceFindById("main").FieldCollectionFindByName("PorRecargo"),"DM_PERCENT_4DEC",0);
			EditorAdd("main",pEnum.EditorKindEnum.Edit, "Ed_FicheRepas", null,  20, 260, 125, 65, cCommon.getLanguageString(R.string.__Fiche_Repas), GetDataSourceFindById("main").FieldCollectionFindByName("PorFicheRepas"),"DM_PERCENT_4DEC",0);
			// One editor serves the fixed amount and the per-quantity amount, both stored in
			// IMPUESTO_LINEAL; AdjustView changes its label.
			EditorAdd("main",pEnum.EditorKindEnum.Edit, "Ed_Fijo", null,  20, 200, 125, cCommon.getLanguageString("Importe fijo"), GetDataSourceFindById("main").FieldCollectionFindByName("IMPUESTO_LINEAL"),"DM_NUMERIC_4DEC",0);
			
			// The ten group pickers are laid out in rows of four, four and two at y 200, 260 and
			// 320.
			EditorAdd("main",pEnum.EditorKindEnum.ComboBox, "Ed_ImpuestoGrupo_1", null,  20, 200, 110, cCommon.getLanguageString("Tipo 1"), GetDataSourceFindById("main").FieldCollectionFindByName("ImpuestoGrupo_1"),"DM_IMPUESTOS_FINALES",0);
			EditorAdd("main",pEnum.EditorKindEnum.ComboBox, "Ed_ImpuestoGrupo_2", null,  140, 200, 110, cCommon.getLanguageString("Tipo 2"), GetDataSourceFindById("main").FieldCollectionFindByName("ImpuestoGrupo_2"),"DM_IMPUESTOS_FINALES",0);
			EditorAdd("main",pEnum.EditorKindEnum.ComboBox, "Ed_ImpuestoGrupo_3", null,  260, 200, 110, cCommon.getLanguageString("Tipo 3"), GetDataSourceFindById("main").FieldCollectionFindByName("ImpuestoGrupo_3"),"DM_IMPUESTOS_FINALES",0);
			EditorAdd("main",pEnum.EditorKindEnum.ComboBox, "Ed_ImpuestoGrupo_4", null,  380, 200, 110, cCommon.getLanguageString("Tipo 4"), GetDataSourceFindById("main").FieldCollectionFindByName("ImpuestoGrupo_4"),"DM_IMPUESTOS_FINALES",0);

			EditorAdd("main",pEnum.EditorKindEnum.ComboBox, "Ed_ImpuestoGrupo_5", null,  20, 260, 110, cCommon.getLanguageString("Tipo 5"), GetDataSourceFindById("main").FieldCollectionFindByName("ImpuestoGrupo_5"),"DM_IMPUESTOS_FINALES",0);
			EditorAdd("main",pEnum.EditorKindEnum.ComboBox, "Ed_ImpuestoGrupo_6", null,  140, 260, 110, cCommon.getLanguageString("Tipo 6"), GetDataSourceFindById("main").FieldCollectionFindByName("ImpuestoGrupo_6"),"DM_IMPUESTOS_FINALES",0);
			EditorAdd("main",pEnum.EditorKindEnum.ComboBox, "Ed_ImpuestoGrupo_7", null,  260, 260, 110, cCommon.getLanguageString("Tipo 7"), GetDataSourceFindById("main").FieldCollectionFindByName("ImpuestoGrupo_7"),"DM_IMPUESTOS_FINALES",0);
			EditorAdd("main",pEnum.EditorKindEnum.ComboBox, "Ed_ImpuestoGrupo_8", null,  380, 260, 110, cCommon.getLanguageString("Tipo 8"), GetDataSourceFindById("main").FieldCollectionFindByName("ImpuestoGrupo_8"),"DM_IMPUESTOS_FINALES",0);

			EditorAdd("main",pEnum.EditorKindEnum.ComboBox, "Ed_ImpuestoGrupo_9", null,  20, 320, 110, cCommon.getLanguageString("Tipo 9"), GetDataSourceFindById("main").FieldCollectionFindByName("ImpuestoGrupo_9"),"DM_IMPUESTOS_FINALES",0);
			EditorAdd("main",pEnum.EditorKindEnum.ComboBox, "Ed_ImpuestoGrupo_10", null,  140, 320, 110, cCommon.getLanguageString("Tipo 10"), GetDataSourceFindById("main").FieldCollectionFindByName("ImpuestoGrupo_10"),"DM_IMPUESTOS_FINALES",0);
			
			// The calculation-mode picker appears only for type "G" taxes.
			EditorAdd("main",pEnum.EditorKindEnum.ComboBox, "Ed_IVA_CALCULO", null,  380, 320, 130, cCommon.getLanguageString("C\u00e1lculo"), GetDataSourceFindById("main").FieldCollectionFindByName("CALCULO_IMPUESTO"),"DM_TIPO_IMPUESTO_CALCULO",0);

		}

		/**
		 * After the base view is ready, the visibility is set once for the loaded type, and the
		 * type combo is then watched so each change re-runs AdjustView.
		 */
		@Override
		protected void ViewInitialized(){
			super.ViewInitialized();

			AdjustView();
			
			GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo").addOnCurrentValueChangedListener(OCVC);
			
		}

		
		/**
		 * Re-runs AdjustView whenever the type combo's value changes; the old value is not used.
		 */
		gsEditor.OnCurrentValueChangedListener OCVC = new gsEditor.OnCurrentValueChangedListener(){

			public void OnCurrentValueChanged(Object Sender, Object OldValue) {

				AdjustView();

			}
		};

		/**
		 * Hides every type-dependent editor, then shows the set for the current code: "N" shows
		 * the tax percent, plus surcharge when RECARGO_EQUIVALENCIA is on and Fiche Repas when
		 * FICHE_REPAS is on; "F" and "I" show the amount editor labelled "Importe fijo" or
		 * "Importe x cantidad"; "G" shows the ten group pickers and the calculation picker. A null
		 * or any other code leaves them all hidden.
		 */
		protected void AdjustView(){

			final gsEditor MainEditor = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo");

			String codigo = (String)MainEditor.GetCurrentValue();

			// Hiding everything first means a switch between types, e.g. "G" to "N", never leaves
			// the old type's editors on screen.
			DisableAllFields();

			if (pBasics.isEquals(codigo, "N")){

				((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Impuesto").getComponentReference()).setVisible(true);
				
				if (gsRegionData.GetConfigBoolean("RECARGO_EQUIVALENCIA"))
				{
					((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Recargo").getComponentReference()).setVisible(true);
				}
				
				if (gsRegionData.GetConfigBoolean("FICHE_REPAS"))
				{
					((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_FicheRepas").getComponentReference()).setVisible(true);
				}

			}

			if (pBasics.isEquals(codigo, "F")){


				((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Fijo").getComponentReference()).setVisible(true);		
				// The label is set on the editor and then pushed to its component with
				// UpdateCaption, because the text differs between "F" and "I".
				GetDataViewFindById("main").EditorCollectionFindByName("Ed_Fijo").setEditorLabel(cCommon.getLanguageString("Importe fijo"));
				((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Fijo").getComponentReference()).UpdateCaption();							
			}

			if (pBasics.isEquals(codigo, "I")){


				((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Fijo").getComponentReference()).setVisible(true);		
				GetDataViewFindById("main").EditorCollectionFindByName("Ed_Fijo").setEditorLabel(cCommon.getLanguageString("Importe x cantidad"));
				((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Fijo").getComponentReference()).UpdateCaption();							
			}


			if (pBasics.isEquals(codigo, "G")){

				((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpuestoGrupo_1").getComponentReference()).setVisible(true);
				((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpuestoGrupo_2").getComponentReference()).setVisible(true);
				((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpuestoGrupo_3").getComponentReference()).setVisible(true);
				((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpuestoGrupo_4").getComponentReference()).setVisible(true);
				((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpuestoGrupo_5").getComponentReference()).setVisible(true);
				((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpuestoGrupo_6").getComponentReference()).setVisible(true);
				((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpuestoGrupo_7").getComponentReference()).setVisible(true);
				((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpuestoGrupo_8").getComponentReference()).setVisible(true);

				((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpuestoGrupo_9").getComponentReference()).setVisible(true);
				((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpuestoGrupo_10").getComponentReference()).setVisible(true);
				
				((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IVA_CALCULO").getComponentReference()).setVisible(true);

			}


		}

		/**
		 * Only hides the type-dependent editors; they stay bound, so their values still reach
		 * newData and are trimmed by OBP.
		 */
		private void DisableAllFields() {

			((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Impuesto").getComponentReference()).setVisible(false);
			((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Recargo").getComponentReference()).setVisible(false);
			((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_FicheRepas").getComponentReference()).setVisible(false);
			((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Fijo").getComponentReference()).setVisible(false);

			((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpuestoGrupo_1").getComponentReference()).setVisible(false);
			((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpuestoGrupo_2").getComponentReference()).setVisible(false);
			((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpuestoGrupo_3").getComponentReference()).setVisible(false);
			((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpuestoGrupo_4").getComponentReference()).setVisible(false);
			((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpuestoGrupo_5").getComponentReference()).setVisible(false);
			((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpuestoGrupo_6").getComponentReference()).setVisible(false);
			((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpuestoGrupo_7").getComponentReference()).setVisible(false);
			((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpuestoGrupo_8").getComponentReference()).setVisible(false);

			((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpuestoGrupo_9").getComponentReference()).setVisible(false);
			((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpuestoGrupo_10").getComponentReference()).setVisible(false);

			((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IVA_CALCULO").getComponentReference()).setVisible(false);

			
		}

		/**
		 * OBP is attached once the base class has built the components, and is detached in
		 * ManuallyDestroyComponents, so the hook lives exactly as long as the card.
		 */
		@Override
		protected void ManuallyCreateComponents(){
			
			super.ManuallyCreateComponents();
			GetDataSourceFindById("main").addOnBeforePost(OBP);
		}


		@Override
		protected void ManuallyDestroyComponents(){
			
			// Removing the listener keeps the shared "main" data source from calling OBP after the
			// card is gone.
			super.ManuallyDestroyComponents();
			GetDataSourceFindById("main").removeOnBeforePost(OBP);
			
		}

		/**
		 * Before a row is posted, refuses a type change on an existing tax, then blanks the
		 * columns the chosen type does not use; returning false stops the post.
		 */
		gsGenericDataSource.OnBeforePost OBP = new gsGenericDataSource.OnBeforePost() {
			
			
			public Boolean onBeforePost(pCursor cAllData2, ContentValues newData, ContentValues linked) {
				
				// Both values come from the data about to be written, not from the stored row.
				String Impuesto = newData.getAsString("Codigo");
				String Tipo = newData.getAsString("TIPO_IMPUESTO");
				
				//En modificacion no se permite cambiar el tipo del impuesto
				if (linked != null){
				
					gsGenericDataSource cConsulta = new gsGenericDataSource(null);
					cConsulta.setConnectionId("main");
					cConsulta.setQuery("SELECT * from tm_Impuestos where Codigo = '" + pBasics.Normalize(Impuesto) + "'");
					cConsulta.ActivateDataConnection();
					
					// When no stored row has this code, e.g. because the code was edited too, the
					// type check is skipped and the post goes on.
					if (cConsulta.GetCursor().getCount()>0)
					{
						
						cConsulta.GetCursor().moveToFirst();
						
						if (!pBasics.isEquals(Tipo, cConsulta.GetCursor().getString("TIPO_IMPUESTO")))
						{
							
							// On this early return the query source is closed and destroyed before
							// the alert, just as on the normal path below.
							cConsulta.CloseDataConnection();
							cConsulta.Destroy();
							
							gsAbstractMessage Mensage = new gsAbstractMessage(context);
							Mensage.setKind(pEnum.MensajeKind.Alert);
							Mensage.setMessage(cCommon.getLanguageString("No se permite cambiar el tipo de un impuesto."));
							Mensage.setExtendedInfo("");
							Mensage.Run();
							
							return false;
							
						}
						
					}				
					
					cConsulta.CloseDataConnection();
					cConsulta.Destroy();
				
				}
				
				
				
				
				// Type "N" is percentage-based: group members are blanked and the fixed amount set
				// to 0, while the percents are kept.
				if (pBasics.isEquals(Tipo, "N")){

					newData.put("ImpuestoGrupo_1", "");
					newData.put("ImpuestoGrupo_2", "");
					newData.put("ImpuestoGrupo_3", "");
					
					newData.put("ImpuestoGrupo_4", "");
					newData.put("ImpuestoGrupo_5", "");
					newData.put("ImpuestoGrupo_6", "");
					
					newData.put("ImpuestoGrupo_7", "");
					newData.put("ImpuestoGrupo_8", "");

					newData.put("ImpuestoGrupo_9", "");
					newData.put("ImpuestoGrupo_10", "");

					newData.put("IMPUESTO_LINEAL", 0.0f);

				}

				// Type "F" keeps only IMPUESTO_LINEAL: groups are blanked and all three percents
				// set to 0, e.g. a 21 left in PorImpuesto is saved as 0.
				if (pBasics.isEquals(Tipo, "F")){

					newData.put("ImpuestoGrupo_1", "");
					newData.put("ImpuestoGrupo_2", "");
					newData.put("ImpuestoGrupo_3", "");
					
					newData.put("ImpuestoGrupo_4", "");
					newData.put("ImpuestoGrupo_5", "");
					newData.put("ImpuestoGrupo_6", "");
					
					newData.put("ImpuestoGrupo_7", "");
					newData.put("ImpuestoGrupo_8", "");

					newData.put("ImpuestoGrupo_9", "");
					newData.put("ImpuestoGrupo_10", "");

					newData.put("PorImpuesto", 0.0f);
					newData.put("PorRecargo", 0.0f);
					newData.put("PorFicheRepas", 0.0f);

				}

				// Type "I" is cleared exactly like "F"; the two differ only in the amount's label
				// on screen.
				if (pBasics.isEquals(Tipo, "I")){

					newData.put("ImpuestoGrupo_1", "");
					newData.put("ImpuestoGrupo_2", "");
					newData.put("ImpuestoGrupo_3", "");
					
					newData.put("ImpuestoGrupo_4", "");
					newData.put("ImpuestoGrupo_5", "");
					newData.put("ImpuestoGrupo_6", "");
					
					newData.put("ImpuestoGrupo_7", "");
					newData.put("ImpuestoGrupo_8", "");

					newData.put("ImpuestoGrupo_9", "");
					newData.put("ImpuestoGrupo_10", "");

					newData.put("PorImpuesto", 0.0f);
					newData.put("PorRecargo", 0.0f);
					newData.put("PorFicheRepas", 0.0f);

				}

				// Type "G" keeps the group members and zeroes the fixed amount and all percents;
				// CALCULO_IMPUESTO is never cleared here for any type.
				if (pBasics.isEquals(Tipo, "G")){

					newData.put("IMPUESTO_LINEAL", 0.0f);
					newData.put("PorImpuesto", 0.0f);
					newData.put("PorRecargo", 0.0f);
					newData.put("PorFicheRepas", 0.0f);

				}			
				
				return true;
			}
		};


		@Override
		public void CreateFilterBar(){

		}

		@Override
		public void CreateFooterBar(){

		}

		@Override
		public void CreateToolBar(){

		}

		@Override
		public void CreateActions(){

		}

		@Override
		public void CreateDataConnection(){

		}


	}
	
	/**
	 * Asks cQuestions whether the tax code being deleted may go; on a refusal the text left in the
	 * holder by that call is shown as an alert, and the verdict is returned as the delete
	 * decision.
	 */
	gsGenericDataSource.OnBeforeDelete cImpuestos_OnBeforeDelete  = new gsGenericDataSource.OnBeforeDelete(){

		public Boolean onBeforeDelete(pCursor current, ContentValues values) {

			cQuestions.Holder<String> Mensaje = new cQuestions.Holder<String>(null);

			Boolean Delete = cQuestions.CanDeleteImpuesto(values.getAsString("Codigo"), null, Mensaje);

			if (!Delete){

				gsAbstractMessage Mensage = new gsAbstractMessage(context);
				Mensage.setKind(pEnum.MensajeKind.Alert);
				Mensage.setMessage(Mensaje.value);
				Mensage.setExtendedInfo("");
				Mensage.Run();


			}

			return Delete; 

		}

	};
	
}
