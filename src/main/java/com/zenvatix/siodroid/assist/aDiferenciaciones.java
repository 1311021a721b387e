/*
 * Builds a data page for keeping differentiations (table t0_Diferenciaciones) and the values under
 * each one (t0_DiferenciacionesValores), using the gsGenericData framework through its Create*
 * overrides. Two data sources, main and valores, are linked by a subscriptor that maps the main
 * row's Codigo onto Codigo_Diferenciacion. Each source is shown in two views, a button-grid view
 * named main and a grid view named grid, and ChangeView actions switch between them. Insert and
 * Edit actions on either source are caught by ODAEL_MODULE, which opens one of the two inner card
 * classes on the page's own data sources. Delete hooks on the page and a post hook on the values
 * card stop deletes and saves that fail their checks and show an alert instead.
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
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siobase.persistence.gsSubscriptor;
import com.zenvatix.siobase.persistence.gsSubscriptorSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cQuestions;

/**
 * Keyed on Codigo alone; the two inner cards also extend gsGenericData but fill in only
 * CreateFields.
 */
public class aDiferenciaciones extends gsGenericData{
	
	/**
	 * Holds the view that InstantiatePage gets back from the inflater; Close empties it and sets
	 * it to null.
	 */
	private LinearLayout TMP; 
	
	public aDiferenciaciones(Object parent, Context icontext, cSiodroidActivity pActivity){
	   super(null); 
	   
	   context = icontext;

	   Claves.add("Codigo");
			   	   
	   // Must run after context is set, since InstantiatePage reads context to get the inflater
	   // service.
	   InstantiatePage((LinearLayout)parent, R.string.Diferenciaciones);	   
	   
	   gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid; 
	   
	   //Inicializamos la ayuda
	   pActivity.setHelpCaption(R.string.Ayuda___Gestion_de_Diferenciaciones_de_Articulo);
	   pActivity.setHelpMessage(R.string.HELPDIFERENCIACIONES);
	   pActivity.setSHelpCaption("Ayuda___Gestion_de_Diferenciaciones_de_Articulo");
	   pActivity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Matrix));
	   
	   this.AddLayer(true, 250, false);
	   this.AddLayer(true, -1, false);
	   
	   pEnum.pageLayout olayout = PageLayout; 
	   PageLayout = pEnum.pageLayout.Manual; 
	   ActivityMenu = pActivity.ActivityMenu;
	   ActivityForm = pActivity;
	   

	   
	   // ODAEL_MODULE is an instance field, and Java runs field initializers right after super
	   // returns, so it is already set here and not null.
	   setOnDataActionAlternative(ODAEL_MODULE);	   
	}
	   
	public void InstantiatePage(LinearLayout parent, int captionID) 
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);               
		// With a non-null root, LayoutInflater.inflate attaches the assistpage layout to parent
		// and returns parent itself, not the new child, so TMP is the same LinearLayout the
		// constructor passed in.
		TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, parent);
				
		// viewRoot and the caption text view are both found through TMP, which works because the
		// inflated page now sits under parent.
		viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);

		TextView cpDataCode = ((TextView)TMP.findViewById(R.id.assistpagecaptiontext));
		// The same localized caption goes into the header text view and into the card caption.
		cpDataCode.setText(cCommon.getLanguageString(captionID));
		cpDataCode.setTypeface(psCommon.tf_Bold);
		
		setCardCaption(cCommon.getLanguageString(captionID));
	}		
	
	public void Close(){
		super.Close();
		
		// TMP is the parent container (see InstantiatePage), so this strips every child view from
		// it, not only the inflated page; the null check makes a second Close skip this step.
		if(TMP!=null){
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();		
			TMP=null;
		}
	}

	/* Duplica las comillas simples para usar el valor dentro de un literal SQL */
	private static String escapeSql(String value) {
		// For example D'or becomes D''or, so inside a '...' literal in the values card queries it
		// reads as one quote character; null comes back as null, which string concatenation then
		// writes as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Defines fields for both sources and editors for both views; the lookups by name below need
	 * those fields, sources and actions to be registered already, so the order of the calls
	 * matters.
	 */
	@Override
	public void CreateFields() {
		FieldAdd("main", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_DIFERENCIACION");
		FieldAdd("main", "Nombre", "DM_NOMBRE_60", true, false);
		FieldAdd("main", "PosCodigo", "DM_NUMERIC_0DEC", true, false).setFieldDomainNext("NEXT_DIFERENCIACION_POSCODIGO");
		FieldAdd("main", "PosCodBarra", "DM_NUMERIC_0DEC", true, false).setFieldDomainNext("NEXT_DIFERENCIACION_POSCODIGOBARRA");
		
		//Editores Grid propiedades (evolucionado)
		EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Propiedades", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Diferenciaciones), GetDataSourceFindById("main"), true, "", 0);
		// The editor is fetched back by name from the main view to configure it, so the name must
		// match the one just passed to EditorAdd.
		gsEditor gcontrol = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Propiedades");
		gcontrol.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		gcontrol.setGridItemsType("Imageless");
		gcontrol.setGridCellsCanDecreaseSize(false);
		gcontrol.setGridCellsCanIncreaseSize(false);
		// One column and ten rows of 100 by 40 text-only buttons; selection mode is SelectionONE
		// here and SelectionONEPLUS in the grid view.
		gcontrol.setGridCols(1);
		gcontrol.setGridColsLow(2);
		gcontrol.setGridRows(10);
		gcontrol.setGridItemsWidth(100);
		gcontrol.setGridItemsHeight(40);
		gcontrol.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONE);
		// Each button carries Codigo and shows Nombre; the image, order and selected fields are
		// left null.
		gcontrol.setFieldCodigo(GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
		gcontrol.setFieldImage(null);
		gcontrol.setFieldOrder(null);
		gcontrol.setFieldSelected(null);
		gcontrol.setFieldTexto(GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"));
		gcontrol.setGridCanChangeValues(false);		
		
		
		// The valores fields are added here, before Grv_Valores and the Ed_ editors look them up
		// by name; placed after those calls, the lookups would run against fields that do not
		// exist yet.
		FieldAdd("valores", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_DIFERENCIACIONES_VALOR");
		// Codigo_Diferenciacion is the column the subscriptor in CreateDataConnection fills from
		// the main row's Codigo.
		FieldAdd("valores", "Codigo_Diferenciacion", "DM_DIFERENCIACIONES", true, false);
		FieldAdd("valores", "Nombre", "DM_NOMBRE_60", true, false);
		FieldAdd("valores", "Extender_Articulo", "DM_NOMBRE_2", true, false);
		FieldAdd("valores", "Extender_CodBarras", "DM_NOMBRE_2", true, false);
		
		//Botón para la vista en Grid
		EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null, 50, 90, 150, 60, cCommon.getLanguageString(R.string.Vista_Rejilla), GetDataSourceFindById("main"), false, "", 1);
		
		//Columna de valores en la vista Botones
		EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Valores", null, 300, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Valores), GetDataSourceFindById("valores"), true, "", 1);
		// Values are shown as resizable Articulo-type tiles of 75 by 75 in six columns, taken from
		// the valores source rather than main.
		gcontrol = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Valores");
		gcontrol.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		gcontrol.setGridItemsType("Articulo");
		gcontrol.setGridCellsCanDecreaseSize(true);
		gcontrol.setGridCellsCanIncreaseSize(true);
		gcontrol.setGridCols(6);
		gcontrol.setGridColsLow(3);
		gcontrol.setGridRows(4);
		gcontrol.setGridRows(5);
		gcontrol.setGridItemsWidth(75);
		gcontrol.setGridItemsHeight(75);
		gcontrol.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONE);
		gcontrol.setFieldCodigo(GetDataSourceFindById("valores").FieldCollectionFindByName("Codigo"));
		gcontrol.setFieldImage(null);
		gcontrol.setFieldOrder(null);
		gcontrol.setFieldSelected(null);
		gcontrol.setFieldTexto(GetDataSourceFindById("valores").FieldCollectionFindByName("Nombre"));
		gcontrol.setGridCanChangeValues(false);
		
		// Binds the switch button to the ButtonGrid action that CreateActions adds under the main
		// data action; that action changes to the grid view.
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonGrid").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("ButtonGrid"));
		
		
		//GRID (no evolucionado)
		//Editores Grid propiedades (evolucionado)
		EditorAdd("grid", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Propiedades", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Diferenciaciones), GetDataSourceFindById("main"), true, "", 0);
		// The grid view repeats the differentiation list with the same settings, except that its
		// selection mode is SelectionONEPLUS.
		gcontrol = GetDataViewFindById("grid").EditorCollectionFindByName("Grv_Propiedades");
		gcontrol.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		gcontrol.setGridItemsType("Imageless");
		gcontrol.setGridCellsCanDecreaseSize(false);
		gcontrol.setGridCellsCanIncreaseSize(false);
		gcontrol.setGridCols(1);
		gcontrol.setGridColsLow(2);
		gcontrol.setGridRows(10);
		gcontrol.setGridItemsWidth(100);
		gcontrol.setGridItemsHeight(40);
		gcontrol.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
		gcontrol.setFieldCodigo(GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
		gcontrol.setFieldImage(null);
		gcontrol.setFieldOrder(null);
		gcontrol.setFieldSelected(null);
		gcontrol.setFieldTexto(GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"));
		gcontrol.setGridCanChangeValues(false);		
		
		//Botón para la vista en Botones
		EditorAdd("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonGridView", null, 50, 90, 150, 60, cCommon.getLanguageString(R.string.Vista_Botones), GetDataSourceFindById("main"), false, "", 1);
		
		// Gr_Valores is a plain grid on valores; the four Edit editors below pass it as their
		// parent, so they become its columns, bound to Codigo, Nombre and the two suffix fields.
		EditorAdd("grid", pEnum.EditorKindEnum.Grid, "Gr_Valores", null, 300, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Valores), GetDataSourceFindById("valores"), true, "", 1);
		EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Valores"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("valores").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 1);
		EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Valores"), 50, 210, 315, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("valores").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 1);
		EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Externder_Articulo", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Valores"), 50, 210, 100, cCommon.getLanguageString(R.string.Suf__Articulo), GetDataSourceFindById("valores").FieldCollectionFindByName("Extender_Articulo"), "DM_NOMBRE_2", 1);
		EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Externder_CodBarras", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Valores"), 50, 210, 100, cCommon.getLanguageString(R.string.Suf__Cod__Barras), GetDataSourceFindById("valores").FieldCollectionFindByName("Extender_CodBarras"), "DM_NOMBRE_2", 1);			

		// Mirror of the main view's button: ButtonGridView switches back to the main view.
		GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonGridView").setActionOnClick(GetDataActionFindById("grid").ActionCollectionFindByName("ButtonGridView"));
		
	}	
 
	/**
	 * Main lists every differentiation by Nombre and valores loads all values by Nombre; the
	 * subscriptor then ties valores to the current main row.
	 */
	@Override
	public void CreateDataConnection() {
		
		QueryAdd("main", "SELECT * FROM t0_Diferenciaciones order by Nombre",  "main");
		QueryAdd("valores", "SELECT * FROM t0_DiferenciacionesValores order by Nombre", "main", true);
		
		gsSubscriptor gsubs = new gsSubscriptor();
		gsubs.setSubscriptorName("name");
		gsubs.setSubscriptorDestination(GetDataSourceFindById("valores"));
		// The subscriptor feeds valores from main, and the map below copies main's Codigo into
		// Codigo_Diferenciacion, so with differentiation TALLA selected the values side is bound
		// to Codigo_Diferenciacion TALLA.
		gsSubscriptorSource gss = gsubs.AddSource("propiedad", GetDataSourceFindById("main"));

		gss.AddFieldMap("Codigo", "Codigo_Diferenciacion");
	
		gss.AttachBinding();
		
		// Delete hooks go on the sources after QueryAdd has created them; each hook returns false
		// to stop the delete.
		GetDataSourceFindById("main").addOnBeforeDelete(aDiferenciaciones_OnBeforeDelete);
		GetDataSourceFindById("valores").addOnBeforeDelete(aDiferenciacionesValores_OnBeforeDelete);

	}
	
	/* OnBeforeDelete */
    gsGenericDataSource.OnBeforeDelete aDiferenciaciones_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {
		// Refuses to delete a differentiation while the valores source's cursor holds any row and
		// tells the user to delete the values first; returning true lets the delete go ahead.
		@Override
		public Boolean onBeforeDelete(pCursor data, ContentValues values) {
			//Comprobamos que no tenga valores
			if(GetDataSourceFindById("valores").GetCursor().getCursor().getCount()>0){				
				gsAbstractMessage um = new gsAbstractMessage(context);
				um.setKind(pEnum.MensajeKind.Alert);
				um.setMessage(cCommon.getLanguageString(R.string.No_se_puede_eliminar_una_diferenciacion_que_tiene_valores__Elimine_primero_los_valores_));
				um.setExtendedInfo("");
				um.Run();					
				return false;
			}
			
			return true;
		}
	};
	
    gsGenericDataSource.OnBeforeDelete aDiferenciacionesValores_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {
		@Override
		public Boolean onBeforeDelete(pCursor data, ContentValues values) {
			// CanDeleteValores gets the differentiation and code of the row about to be deleted;
			// when it refuses, the text in the SQLWhere holder becomes the alert message.
			Boolean lError=false;
			
			cQuestions.Holder<String> SQLWhere = new cQuestions.Holder<String>(null);
			
			if(!cQuestions.CanDeleteValores(values.getAsString("Codigo_Diferenciacion"), values.getAsString("Codigo"), null, SQLWhere))
				lError=true;
			
			if(lError){				
				gsAbstractMessage um = new gsAbstractMessage(context);
				um.setKind(pEnum.MensajeKind.Alert);
				um.setMessage(SQLWhere.value);
				um.setExtendedInfo("");
				um.Run();				
				return false;
			}
			
			return true;
		}
	};
	
	/*Acciones programadas*/
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
		
    	// Returns true once it has opened a card for the action; for any other action, or a source
    	// id other than main or valores, it breaks out and returns false. Both cards get the
    	// page's window parent and the page's data source collection.
    	public Boolean OnDataActionExecute(gsAction dataaction) {
    		 
    		switch (dataaction.getAction()) 
    		{  
    			   case Insert:
    				   if (pBasics.isEquals(dataaction.getDataSourceId(), "main")) 
    				   {     	
							/**************************
							 * Propiedades
							 **************************/
							aDiferenciaciones_Card newCard = new aDiferenciaciones_Card(getWindowParent(), context);
							newCard.setCardCaption(cCommon.getLanguageString(R.string.Crear_nueva_Diferenciacion));
							// Apart from the caption, the CardKind is the only thing that differs
							// from the Edit branch below.
							newCard.setCardKind(pEnum.CardKind.Insert);
							newCard.setCardParent(getWindowParent());
							newCard.setDataSources(getDataSources());
							// CreateLayout gets the id whose editors the card defines: main here
							// and valores for the values card.
							newCard.CreateLayout("main");
							return true;
    				   }
    				   else if (pBasics.isEquals(dataaction.getDataSourceId(), "valores")) 
    				   {
    					    aDiferenciacionesValores_Card newCard = new aDiferenciacionesValores_Card(getWindowParent(), context);
    					    newCard.setCardCaption(cCommon.getLanguageString(R.string.Crear_nuevo_Valor));
    					    newCard.setCardKind(pEnum.CardKind.Insert);
    					    newCard.setCardParent(getWindowParent());
    					    newCard.setDataSources(getDataSources());
    					    newCard.CreateLayout("valores");
    					    return true;
	   				   }
    				   // Reached only when the source id matches neither branch, and leads to
    				   // return false.
    				   break;
    				   
    			   case Edit:
    				   if (pBasics.isEquals(dataaction.getDataSourceId(), "main")) 
	   				   {
    				      	/**************************
		    					 * Propiedades
		    					 **************************/
			   					aDiferenciaciones_Card newCard = new aDiferenciaciones_Card(getWindowParent(), context);
			   					newCard.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Diferenciacion_existente));
			   					newCard.setCardKind(pEnum.CardKind.Edit);
			   					newCard.setCardParent(getWindowParent());
			   					newCard.setDataSources(getDataSources());
			   					newCard.CreateLayout("main");
			   					return true;	   				   
	   				   } else if (pBasics.isEquals(dataaction.getDataSourceId(), "valores")) 
	   				   {
	   					aDiferenciacionesValores_Card newCard = new aDiferenciacionesValores_Card(getWindowParent(), context);
	   					newCard.setCardCaption(cCommon.getLanguageString(R.string.Modificar_valor_existente));
	   					newCard.setCardKind(pEnum.CardKind.Edit);
	   					newCard.setCardParent(getWindowParent());
	   					newCard.setDataSources(getDataSources());
	   					newCard.CreateLayout("valores");
	   					return true;
	   				  }
    				   break;    				   
    			   default:
    				   break;   		
    		}
    		
    		return false;
    	}
    };
	
	
	/**
	 * Data action ids are built by concatenation: main plus propiedades gives mainpropiedades,
	 * keyed on the main source, and the same pattern gives mainvalores, gridpropiedades and
	 * gridvalores. These four strings are looked up further down and in CreateToolBar, so they
	 * must stay in step.
	 */
	@Override
	public void CreateActions() 
	{
		String CCODE = "main"; 
		String CCLAVE = "main"; 
				
		CreateDefaultActions(CCODE+"propiedades", CCLAVE);
		
		CCLAVE = "valores"; 
		CCODE = "main"; 
		CreateDefaultActions(CCODE+CCLAVE, CCLAVE);
		
		CCODE = "grid"; 
		CCLAVE = "main"; 
		CreateDefaultActions(CCODE+"propiedades", CCLAVE);
		
		CCLAVE = "valores"; 
		CCODE = "grid"; 
		CreateDefaultActions(CCODE+CCLAVE, CCLAVE);		
		
		/*definimos el cambio de vista*/
		ActionAdd("main", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView, "grid");
		
		/*definimos el cambio de vista*/
		ActionAdd("grid", 0, "ButtonGridView", "ButtonGridView", pEnum.ToolBarAction.ChangeView, "main");

		
		//Nombres de los botones de insert
		GetDataActionFindById("mainpropiedades").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Diferenciacion));
		// Together with the line above, this gives the Insert action of every default set a short
		// caption: Diferenciacion for the two property sets and Valor for the two value sets.
		GetDataActionFindById("gridpropiedades").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Diferenciacion));
		GetDataActionFindById("mainvalores").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Valor));
		GetDataActionFindById("gridvalores").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Valor));
	}

	/**
	 * Adds one default toolbar for each data action built in CreateActions. The arguments are the
	 * data action id, the source key, the card key (equal to the data action id), an order and the
	 * view id. ORDEN is 0 for differentiations and 1 for values, the same split as the trailing 0
	 * and 1 on the editors in CreateFields.
	 */
	@Override
	public void CreateToolBar() {
		String CCLAVE =""; 
		String CCLAVECARD = ""; 
		String CCDATA = "";
		int ORDEN = 0;
		//-----------------------------------------------------------------------							 				
		//----- PROPIEDADES							 
		//-----------------------------------------------------------------------					
		CCDATA = "mainpropiedades";
		CCLAVE = "main";
		CCLAVECARD = "mainpropiedades";
		ORDEN = 0;
		
		CreateDefaultToolBar(CCDATA, CCLAVE, CCLAVECARD, ORDEN, "main");
		
		//-----------------------------------------------------------------------							 				
		//----- VALORES							 
		//-----------------------------------------------------------------------					
		CCDATA = "mainvalores";
		CCLAVE = "valores";
		CCLAVECARD = "mainvalores";
		ORDEN = 1;		
		
		CreateDefaultToolBar(CCDATA, CCLAVE, CCLAVECARD, ORDEN, "main");
		
		
		//-----------------------------------------------------------------------							 				
		//----- PROPIEDADES							 
		//-----------------------------------------------------------------------					
		CCDATA = "gridpropiedades";
		// Same pair as above, but for the grid view.
		CCLAVE = "main";
		CCLAVECARD = "gridpropiedades";
		ORDEN = 0;
		
		CreateDefaultToolBar(CCDATA, CCLAVE, CCLAVECARD, ORDEN, "grid");
		
		//-----------------------------------------------------------------------							 				
		//----- VALORES							 
		//-----------------------------------------------------------------------					
		CCDATA =  "gridvalores";
		CCLAVE = "valores";
		CCLAVECARD = "gridvalores";
		ORDEN = 1;		
		
		CreateDefaultToolBar(CCDATA, CCLAVE, CCLAVECARD, ORDEN, "grid");



	}
	/**
	 * Empty: the page adds nothing to the footer bar, and CreateFilterBar below adds no filter bar
	 * either.
	 */
	@Override	
	public void CreateFooterBar() 
	{
	}
	
	@Override	
	public void CreateFilterBar() {
	
	}
	
	
	/**
	 * Card for inserting or editing one value; its data connection, actions and bars are empty,
	 * and it works on the data sources that ODAEL_MODULE hands in.
	 */
	public class aDiferenciacionesValores_Card extends gsGenericData
	{
		public aDiferenciacionesValores_Card(Object parent, Context icontext) 
		{
			super(null); 
			
		     DataTable      = "t0_DiferenciacionesValores";  
		     OperationID    = "valores"; 

			   // Keyed on both Codigo and Codigo_Diferenciacion, while the page keys on Codigo
			   // alone.
			   Claves.add("Codigo");
			   Claves.add("Codigo_Diferenciacion");
			     
		     context = icontext;
		     
			   this.setWindowParent(parent); 
			   gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;             
			   this.setHelpCaption(""); 
			   this.setHelpMessage("");
			   
			   setCardHeight(420);
			   setCardWidth(520);
			   
			   OperationID = "valores";
		}
		  
		/**
		 * Editors on the valores source for the code, the name, a combo for the owning
		 * differentiation and the two suffixes. The post check reads Ed_Codigo, Ed_Propiedad,
		 * Ed_Extender_Articulo and Ed_Externder_CodBarras by exactly these names.
		 */
		public void CreateFields()  
		{  
			   EditorAdd("valores",pEnum.EditorKindEnum.Edit, "Ed_Codigo",     null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo),  GetDataSourceFindById("valores").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);    
			   EditorAdd("valores",pEnum.EditorKindEnum.Edit, "Ed_Nombre",     null, 20, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre),  GetDataSourceFindById("valores").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);    
			   EditorAdd("valores",pEnum.EditorKindEnum.ComboBox, "Ed_Propiedad",     null, 20,200,125, 65, cCommon.getLanguageString(R.string.Diferenciacion),  GetDataSourceFindById("valores").FieldCollectionFindByName("Codigo_Diferenciacion"), "DM_DIFERENCIACIONES", 0);
			   EditorAdd("valores",pEnum.EditorKindEnum.Edit, "Ed_Extender_Articulo",     null, 20, 260, 125, 65, cCommon.getLanguageString(R.string.Sufijo_Articulo),  GetDataSourceFindById("valores").FieldCollectionFindByName("Extender_Articulo"), "DM_CODIGO_20", 0);    
			   EditorAdd("valores",pEnum.EditorKindEnum.Edit, "Ed_Externder_CodBarras",     null, 220, 260, 125, 65, cCommon.getLanguageString(R.string.Sufijo_Cod__Barras),  GetDataSourceFindById("valores").FieldCollectionFindByName("Extender_CodBarras"), "DM_CODIGO_20", 0);    
		 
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

		@Override
		public void CreateActions() {
		}

		public void ManuallyCreateComponents() 
		{
			  // super runs first, then the before-post check is attached to the valores source.
			  super.ManuallyCreateComponents(); 
			  GetDataSourceFindById("valores").addOnBeforePost(aDiferenciacionesValores_OnBeforepost);
			
		}
		
		public void ManuallyDestroyComponents() 
		{
			  // Removes the same listener object before the base teardown; any exception from the
			  // lookup or the removal is swallowed, so super.ManuallyDestroyComponents still runs.
			  try{GetDataSourceFindById("valores").removeOnBeforePost(aDiferenciacionesValores_OnBeforepost);}catch(Exception ex){}
			
			  super.ManuallyDestroyComponents(); 
		}
		
		gsGenericDataSource.OnBeforePost aDiferenciacionesValores_OnBeforepost = new gsGenericDataSource.OnBeforePost() {
			
			// Reads the suffixes, code and differentiation from the card's editors, not from
			// newData. Both suffixes must be non-empty, and each must be unused by any other value
			// (different Codigo) of the same differentiation. Example: TALLA has value S with
			// article suffix 01; saving value M with suffix 01 counts one row and is refused,
			// while saving S again excludes itself through Codigo <> 'S' and counts zero.
			@Override
			public Boolean onBeforePost(pCursor data, ContentValues newData, ContentValues oldData) {
				
				/*Validamos que los codigos de los sufijos no estén usados en otra diferenciación*/
				String CodArticulo = (String) GetDataViewFindById("valores").EditorCollectionFindByName("Ed_Extender_Articulo").GetCurrentValue();
				String CodCodBarras = (String) GetDataViewFindById("valores").EditorCollectionFindByName("Ed_Externder_CodBarras").GetCurrentValue();
				String Codigo = (String) GetDataViewFindById("valores").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue();
				String Propiedad = (String) GetDataViewFindById("valores").EditorCollectionFindByName("Ed_Propiedad").GetCurrentValue();
				
				// A null or empty value in either suffix stops the save before any query runs.
				if(!pBasics.isNotNullAndEmpty(CodArticulo) || !pBasics.isNotNullAndEmpty(CodCodBarras))
				{
					gsAbstractMessage um = new gsAbstractMessage(context);
					um.setKind(pEnum.MensajeKind.Alert);
					um.setMessage(cCommon.getLanguageString(R.string.Ha_de_introducir_el_Sufijo_del_Articulo_y_el_Sufijo_del_Codigo_de_Barras_));
					um.setExtendedInfo("");
					um.Run();					
					return false;
				}
				
				// A throwaway data source on connection main runs the count; it is closed and
				// destroyed both when the save is refused and when it passes.
				gsGenericDataSource aux = new gsGenericDataSource(null);
				aux.setConnectionId("main");
				aux.setQuery("SELECT count (*) from t0_DiferenciacionesValores where Codigo <> '"+escapeSql(Codigo)+"' and " +
						"Codigo_Diferenciacion = '"+escapeSql(Propiedad)+"' and Extender_Articulo = '"+escapeSql(CodArticulo)+"'");
				aux.ActivateDataConnection(false);
				// count(*) returns one row; the getCount guard only keeps moveToFirst off an empty
				// cursor, and the real test is the count in column 0.
				if(aux.GetCursor().getCursor().getCount()>0){
					aux.GetCursor().moveToFirst();
					if(aux.GetCursor().getCursor().getInt(0)!=0){
						gsAbstractMessage um = new gsAbstractMessage(context);
						um.setKind(pEnum.MensajeKind.Alert);
						um.setMessage(cCommon.getLanguageString(R.string.El_sufijo_de_Articulo_ya_se_utiliza_en_otra_diferenciacion__Cambie_su_valor_));
						um.setExtendedInfo("");
						um.Run();
			    		
						aux.CloseDataConnection();
						aux.Destroy();
						aux=null;
						
						return false;
					}
				}
				
				aux.CloseDataConnection();
				aux.Destroy();				
				aux=null;
				
				// Same check for the barcode suffix, run on a new throwaway source.
				aux = new gsGenericDataSource(null);
				aux.setConnectionId("main");
				aux.setQuery("SELECT count (*) from t0_DiferenciacionesValores where Codigo <> '"+escapeSql(Codigo)+"' and " +
						"Codigo_Diferenciacion = '"+escapeSql(Propiedad)+"' and Extender_CodBarras = '"+escapeSql(CodCodBarras)+"'");
				aux.ActivateDataConnection(false);
				if(aux.GetCursor().getCursor().getCount()>0){
					aux.GetCursor().moveToFirst();
					if(aux.GetCursor().getCursor().getInt(0)!=0){
						gsAbstractMessage um = new gsAbstractMessage(context);
						um.setKind(pEnum.MensajeKind.Alert);
						um.setMessage(cCommon.getLanguageString(R.string.El_sufijo_de_Codigo_de_Barras_ya_se_utiliza_en_otra_diferenciacion__Cambie_su_valor_));
						um.setExtendedInfo("");
						um.Run();
			    		
						aux.CloseDataConnection();
						aux.Destroy();
						aux=null;
						
						return false;
					}
				}		
				
				aux.CloseDataConnection();
				aux.Destroy();				
				aux=null;				
				
				// Both suffixes passed, so true lets the post continue.
				return true;
			}
		};
	}
	 
	
	/**
	 * Card for inserting or editing one differentiation on the main source; like the values card,
	 * it only defines editors.
	 */
	public class aDiferenciaciones_Card extends gsGenericData 
	{
		public aDiferenciaciones_Card(Object parent, Context icontext) 
		{
			super(null); 
			
		     DataTable      = "t0_Diferenciaciones";  

			   Claves.add("Codigo");
			   
		     context = icontext;
		     
			   this.setWindowParent(parent); 
			   gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;             
			   this.setHelpCaption(""); 
			   this.setHelpMessage("");
			   
			   setCardHeight(350);
			   setCardWidth(620);
		}
		  
		/**
		 * Editors for Codigo and Nombre, with the two position fields side by side at x 20 and x
		 * 420.
		 */
		public void CreateFields()  
		{  
			   EditorAdd("main",pEnum.EditorKindEnum.Edit, "Ed_Codigo",     null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo),  GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);    
			   EditorAdd("main",pEnum.EditorKindEnum.Edit, "Ed_Nombre",     null, 20, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre),  GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);    
			   EditorAdd("main",pEnum.EditorKindEnum.Edit, "Ed_PosCodigo",     null, 20, 200, 155, 65, cCommon.getLanguageString(R.string.Posicion_Codigo),  GetDataSourceFindById("main").FieldCollectionFindByName("PosCodigo"), "DM_CODIGO_20", 0);    
			   EditorAdd("main",pEnum.EditorKindEnum.Edit, "Ed_PosCodBarra",     null, 420, 200, 155, 65, cCommon.getLanguageString(R.string.Posicion_Codigo_Barras),  GetDataSourceFindById("main").FieldCollectionFindByName("PosCodBarra"), "DM_CODIGO_20", 0);    
			   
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

		@Override
		public void CreateActions() {
		}
	}	

	
}
