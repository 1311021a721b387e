/*
 * Builds an assist page for maintaining classifications (t0_Propiedades) and their values
 * (t0_PropiedadesValores) as a master-detail pair of data sources with the ids "main" and
 * "valores". The constructor inflates the page, sets up the help texts and two layers, and routes
 * data actions to ODAEL_MODULE. CreateDataConnection defines both queries, binds "valores" to the
 * current "main" row and attaches delete vetoes. CreateFields and CreateActions look these sources
 * up by id, so they need it to have run first. Two views, "main" (button grids) and "grid" (button
 * grid plus data grid), switch back and forth through ChangeView actions. Insert and Edit open the
 * nested card classes on the page's own data sources.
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

public class aClasificaciones extends gsGenericData {

	/**
	 * Holds the layout returned by InstantiatePage so Close can empty it; null before
	 * InstantiatePage and after Close.
	 */
	private LinearLayout TMP;

	/**
	 * Veto for deleting a classification: shows an alert and returns false when values exist or
	 * cQuestions.CanDeletePropiedad refuses; returns true otherwise.
	 */
	gsGenericDataSource.OnBeforeDelete aClasificaciones_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {

		@Override
		public Boolean onBeforeDelete(pCursor cursor, ContentValues ctv) {
			
			// Counts the rows loaded in "valores", which CreateDataConnection binds to the current
			// "main" row, so a classification with any value is refused before cQuestions is
			// asked.
			int hayvalores = GetDataSourceFindById("valores").GetCursor().getCursor().getCount();
			
			if (hayvalores>0){
				gsAbstractMessage mensaje = new gsAbstractMessage(context);
				mensaje.setKind(pEnum.MensajeKind.Alert);
				mensaje.setMessage(cCommon.getLanguageString(R.string.No_se_puede_eliminar_una_clasificacion_que_tiene_valores__Elimine_primero_los_valores_));
				mensaje.setExtendedInfo("");
				mensaje.Run();
				
				return false;
			}
			
			// The holder starts at null and carries back the message that CanDeletePropiedad gives
			// when it refuses; the code comes from the row values passed to the hook.
			cQuestions.Holder<String> meserr = new cQuestions.Holder<String>(null);
			if (!cQuestions.CanDeletePropiedad(ctv.getAsString("Codigo"), null, meserr)){
				
				gsAbstractMessage mensaje = new gsAbstractMessage(context);
				mensaje.setKind(pEnum.MensajeKind.Alert);
				mensaje.setMessage(meserr.value);
				mensaje.setExtendedInfo("");
				mensaje.Run();
				
				return false;
			}
			
			return true;
		}
    	
    };

	/**
	 * Veto for deleting one value: both key parts, Codigo_Propiedad and Codigo, go to
	 * CanDeletePropiedadValores, and its message is shown when it refuses.
	 */
	gsGenericDataSource.OnBeforeDelete aClasificacionesValores_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {

		@Override
		public Boolean onBeforeDelete(pCursor cursor, ContentValues ctv) {

			cQuestions.Holder<String> meserr = new cQuestions.Holder<String>(null);

			if (!cQuestions.CanDeletePropiedadValores(ctv.getAsString("Codigo_Propiedad"), ctv.getAsString("Codigo"),null, meserr)){

				gsAbstractMessage mensaje = new gsAbstractMessage(context);
				mensaje.setKind(pEnum.MensajeKind.Alert);
				mensaje.setMessage(meserr.value);
				mensaje.setExtendedInfo("");
				mensaje.Run();

				return false;
			}

			return true;
		}

	};
	
	
/**
 * Card for inserting or editing one classification, keyed on Codigo of t0_Propiedades;
 * ODAEL_MODULE gives it the page's data sources before CreateLayout.
 */
public class aClasificaciones_Card extends gsGenericData {
		
		public aClasificaciones_Card(Object Parent, Context Context) {
			super(null);
			
			//DataTable
	        DataTable = "t0_Propiedades";
	        
	        //Claves
	        Boolean claves = true;
	        // claves is always true, so Codigo is always registered as the key.
	        if (claves){
	        	Claves.add("Codigo");
	        }
			
	        //Inicializar objetos
			context=Context;
			setWindowParent(Parent);
			
			gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

			setHelpCaption("");
			setHelpMessage("");
			
			setCardHeight(350);
			setCardWidth(620);			
		}
		
		public void CreateDataConnection() {
			
		}

		public void CreateActions() {
	        
		}
		
		public void CreateFields() {
			
	        // Fields are looked up on "main", so setDataSources must have supplied that source
	        // before the layout is built; the domains match the page's own FieldAdd calls.
	        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"),"DM_CODIGO_20",0);		
			EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Nombre",null,20,140,350,65,cCommon.getLanguageString(R.string.Nombre),GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",0);
			
		}

		public void CreateToolBar() {
			
		}

		public void CreateFilterBar() {
			
		}

		public void CreateFooterBar() {
			
		}
		
	}

/**
 * Card for one value; its key has two parts, Codigo and Codigo_Propiedad, matching the two
 * arguments the value delete veto checks.
 */
public class aClasificacionesValores_Card extends gsGenericData {
	
	public aClasificacionesValores_Card(Object Parent, Context Context) {
		super(null);
		
		//DataTable
        DataTable = "t0_PropiedadesValores";
        OperationID = "valores";
        
        //Claves
        Boolean claves = true;
        if (claves){
        	Claves.add("Codigo");
        	Claves.add("Codigo_Propiedad");
        }
		
        //Inicializar objetos
		context=Context;
		setWindowParent(Parent);
		
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		setHelpCaption("");
		setHelpMessage("");
		
		setCardHeight(420);
		setCardWidth(520);			
		
		OperationID = "valores";
	}
	
	public void CreateDataConnection() {
		
	}

	public void CreateActions() {
        
	}
	
	public void CreateFields() {
		
        EditorAdd("valores", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("valores").FieldCollectionFindByName("Codigo"),"DM_CODIGO_20",0);		
		EditorAdd("valores",pEnum.EditorKindEnum.Edit,"Ed_Nombre",null,20,140,350,65,cCommon.getLanguageString(R.string.Nombre),GetDataSourceFindById("valores").FieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",0);

        // The combo box edits the owning classification through the same DM_PROPIEDADES domain the
        // page gives Codigo_Propiedad.
        EditorAdd("valores",pEnum.EditorKindEnum.ComboBox,"Ed_Propiedad",null,20,200,125,65,cCommon.getLanguageString(R.string.Clasificacion),GetDataSourceFindById("valores").FieldCollectionFindByName("Codigo_Propiedad"),"DM_PROPIEDADES",0);
	}

	public void CreateToolBar() {
		
	}

	public void CreateFilterBar() {
		
	}

	public void CreateFooterBar() {
		
	}
	
}

	/**
	 * Parent must be a LinearLayout because InstantiatePage casts it; the activity supplies the
	 * menu and receives the help texts.
	 */
	public aClasificaciones(Object Parent, Context Context,cSiodroidActivity activity) {
		super(null);
				
        //Claves
        Boolean claves = true;
        if (claves){
        	Claves.add("Codigo");
        }
		
        //Inicializar objetos
		context=Context;
		InstantiatePage((LinearLayout) Parent, R.string.Clasificaciones);
		
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		activity.setHelpCaption(R.string.Ayuda___Gestion_de_Clasificaciones_de_Articulo);
		activity.setHelpMessage(R.string.HELPCLASIFICACIONES);		
		activity.setSHelpCaption("Ayuda___Gestion_de_Clasificaciones_de_Articulo");
		// The help section comes from cHelpWrapper under its Groups index.
		activity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Groups));
		
		
		// Exactly two layers are added; the editors and toolbars below use only the indexes 0 and
		// 1.
		this.AddLayer(true, 250, false);
    	this.AddLayer(true, -1, false);
		this.PageLayout = pEnum.pageLayout.Manual;
		
		ActivityMenu = activity.ActivityMenu;
		
		ActivityForm = activity;
		
		// Field initializers run before this body, so ODAEL_MODULE is already set when it is
		// installed here.
		this.setOnDataActionAlternative(ODAEL_MODULE);
	}

	public void InstantiatePage(LinearLayout Parent, int name){		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null root, inflate attaches the layout to Parent and returns Parent itself,
		// so TMP is the parent layout and Close empties all of its children.
		TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, Parent);
		
		// The body view becomes viewRoot, and the same localized name is used for the bold caption
		// text and for the card caption.
		viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);  
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(name));        
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        this.setCardCaption(cCommon.getLanguageString(name));
	}

	/**
	 * The base close runs first; the null check makes a second Close do nothing here.
	 */
	public void Close(){
		super.Close();
		if (TMP!=null) {
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}		
	}
	
	public void CreateDataConnection() {
		
		// "valores" loads every value sorted by Nombre, with "main" as its third argument; the
		// subscriptor below ties it to the selected classification.
		QueryAdd("main", "SELECT * FROM t0_Propiedades order by Nombre","main");
		QueryAdd("valores", "SELECT * FROM t0_PropiedadesValores order by Nombre","main", true);
		
		//Relacion maestro detalle
		gsSubscriptor subs = new gsSubscriptor();
		subs.setSubscriptorName("name");
		subs.setSubscriptorDestination(GetDataSourceFindById("valores"));
	    
		gsSubscriptorSource res = subs.AddSource("propiedad", GetDataSourceFindById("main"));
        res.AddFieldMap("Codigo","Codigo_Propiedad");
		res.AttachBinding();
		
		// Each source gets its own veto; the classification veto reads "valores", which exists
		// because it was added above.
		GetDataSourceFindById("main").addOnBeforeDelete(aClasificaciones_OnBeforeDelete);
		GetDataSourceFindById("valores").addOnBeforeDelete(aClasificacionesValores_OnBeforeDelete);

	}

	public void CreateActions() {
						
		// One default action set per view and source; these names are reused by the caption
		// lookups below and by CreateToolBar.
		CreateDefaultActions("mainpropiedades","main");
		CreateDefaultActions("mainvalores","valores");
		CreateDefaultActions("gridpropiedades","main");
		CreateDefaultActions("gridvalores","valores");
				
		// "ButtonGrid" switches from view "main" to "grid" and "ButtonGridView" switches back;
		// CreateFields wires each to a button in its view.
		ActionAdd("main", 0, "ButtonGrid","ButtonGrid",pEnum.ToolBarAction.ChangeView,"grid");
		ActionAdd("grid", 0, "ButtonGridView","ButtonGridView",pEnum.ToolBarAction.ChangeView,"main");

		
		// Each lookup relies on CreateDefaultActions having created an "Insert" action in that
		// set; only its caption changes.
		GetDataActionFindById("mainpropiedades").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Clasificacion));
		GetDataActionFindById("gridpropiedades").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Clasificacion));
		GetDataActionFindById("mainvalores").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Valor));
		GetDataActionFindById("gridvalores").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Valor));

	}

	public void CreateFields() {
		
		//Desglose
		{
			// The two Codigo fields get different next-value names, NEXT_PROPIEDAD here and
			// NEXT_PROPIEDADES_VALOR for values.
			FieldAdd("main","Codigo","DM_CODIGO_20",true,false,true).setFieldDomainNext("NEXT_PROPIEDAD");
			FieldAdd("main","Nombre","DM_NOMBRE_60",true,false);
		
			// Text-only list of classifications with one selection, showing Nombre and identified
			// by Codigo; its items cannot change values.
			EditorAdd("main",pEnum.EditorKindEnum.ButtonsGrid,"Grv_Propiedades",null,50,130,-1,-1,cCommon.getLanguageString(R.string.Clasificaciones),GetDataSourceFindById("main"),true,"",0);
			// The editor is fetched back by name from view "main", so the name must match the one
			// given to EditorAdd.
			gsEditor GRV_Propiedades = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Propiedades");
			GRV_Propiedades.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
			GRV_Propiedades.setGridItemsType("Imageless");
			GRV_Propiedades.setGridCellsCanDecreaseSize(false);
			GRV_Propiedades.setGridCellsCanIncreaseSize(false);
			GRV_Propiedades.setGridCols(1);
			GRV_Propiedades.setGridColsLow(2);
			GRV_Propiedades.setGridRows(10);
			GRV_Propiedades.setGridItemsWidth(100);
			GRV_Propiedades.setGridItemsHeight(40);

			GRV_Propiedades.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONE);
			GRV_Propiedades.setFieldCodigo(GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
			GRV_Propiedades.setFieldImage(null);
			GRV_Propiedades.setFieldOrder(null);
			GRV_Propiedades.setFieldSelected(null);
			GRV_Propiedades.setFieldTexto(GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"));
			GRV_Propiedades.setGridCanChangeValues(false);

			// The value fields are added before Grv_Valores, which binds to "valores" and looks up
			// its Codigo and Nombre.
			FieldAdd("valores","Codigo","DM_CODIGO_20",true,false,true).setFieldDomainNext("NEXT_PROPIEDADES_VALOR");
			FieldAdd("valores","Codigo_Propiedad","DM_PROPIEDADES",true,false);
			FieldAdd("valores","Nombre","DM_NOMBRE_60",true,false);
			
			EditorAdd("main", pEnum.EditorKindEnum.Button,"Bt_ButtonGrid",null, 50, 90, 150, 60,cCommon.getLanguageString(R.string.Vista_Rejilla), GetDataSourceFindById("main"), false,"",1);

			// Value buttons are larger, 75 by 75, and may grow or shrink, unlike the fixed
			// classification cells.
			EditorAdd("main",pEnum.EditorKindEnum.ButtonsGrid,"Grv_Valores",null,300,130,-1,-1,cCommon.getLanguageString(R.string.Lista_de_Valores),GetDataSourceFindById("valores"),true,"",1);
			gsEditor GRV_Valores = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Valores");
			GRV_Valores.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
			GRV_Valores.setGridItemsType("Articulo");
			GRV_Valores.setGridCellsCanDecreaseSize(true);
			GRV_Valores.setGridCellsCanIncreaseSize(true);
			GRV_Valores.setGridCols(6);
			GRV_Valores.setGridColsLow(3);
			GRV_Valores.setGridRows(4);
			GRV_Valores.setGridRows(5);
			GRV_Valores.setGridItemsWidth(75);
			GRV_Valores.setGridItemsHeight(75);

			GRV_Valores.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONE);
			GRV_Valores.setFieldCodigo(GetDataSourceFindById("valores").FieldCollectionFindByName("Codigo"));
			GRV_Valores.setFieldImage(null);
			GRV_Valores.setFieldOrder(null);
			GRV_Valores.setFieldSelected(null);
			GRV_Valores.setFieldTexto(GetDataSourceFindById("valores").FieldCollectionFindByName("Nombre"));
			GRV_Valores.setGridCanChangeValues(false);

			//Actions
			GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonGrid").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("ButtonGrid"));

		}
		//Vista rejilla
		{
			// Vista de parrilla
			EditorAdd("grid", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Propiedades",null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Clasificaciones), GetDataSourceFindById("main"), true,"",0);
			// The grid view repeats the classification list, so both views show the same master
			// rows.
			gsEditor GRV_Propiedades = GetDataViewFindById("grid").EditorCollectionFindByName("Grv_Propiedades");
			GRV_Propiedades.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
			GRV_Propiedades.setGridItemsType("Imageless");
			GRV_Propiedades.setGridCellsCanDecreaseSize(false);
			GRV_Propiedades.setGridCellsCanIncreaseSize(false);
			GRV_Propiedades.setGridCols(1);
			GRV_Propiedades.setGridColsLow(2);
			GRV_Propiedades.setGridRows(10);
			GRV_Propiedades.setGridItemsWidth(100);
			GRV_Propiedades.setGridItemsHeight(40);

			// Unlike the main view, this list uses SelectionONEPLUS rather than SelectionONE.
			GRV_Propiedades.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
			GRV_Propiedades.setFieldCodigo(GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
			GRV_Propiedades.setFieldImage(null);
			GRV_Propiedades.setFieldOrder(null);
			GRV_Propiedades.setFieldSelected(null);
			GRV_Propiedades.setFieldTexto(GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"));
			GRV_Propiedades.setGridCanChangeValues(false);

			EditorAdd("grid", pEnum.EditorKindEnum.Button,"Bt_ButtonGridView",null, 50, 90, 150, 60,cCommon.getLanguageString(R.string.Vista_Botones), GetDataSourceFindById("main"), false,"",1);

			// Gr_Valores is a data grid; the two Edit editors below pass it as their fourth
			// argument and use an overload with one fewer numeric argument.
			EditorAdd("grid", pEnum.EditorKindEnum.Grid, "Gr_Valores", null, 300, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Valores), GetDataSourceFindById("valores"), true,"",1);

			EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Valores"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo),GetDataSourceFindById("valores").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20",1);

			EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Valores"), 50, 210, 315, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("valores").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60",1);

			// Completes the view switch: this button runs the action that returns to "main".
			GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonGridView").setActionOnClick(GetDataActionFindById("grid").ActionCollectionFindByName("ButtonGridView"));
		}
	}

	public void CreateToolBar() {

		// Each toolbar reuses an action set from CreateActions, with layer index 0 or 1 and the
		// view it belongs to.
		CreateDefaultToolBar("mainpropiedades","main","mainpropiedades",0, "main");
		CreateDefaultToolBar("mainvalores","valores","mainvalores",1, "main");

		CreateDefaultToolBar("gridpropiedades","main","gridpropiedades",0, "grid");
		CreateDefaultToolBar("gridvalores","valores","gridvalores",1, "grid");

	}
	
	public void CreateFilterBar() {
		
	}

	public void CreateFooterBar() {
		
	}
	
	/**
	 * For Insert and Edit, opens the card for the action's data source, shares the page's window
	 * parent and data sources, and returns true. An Insert whose source matches neither id falls
	 * into the Edit case, checks the same ids again and ends at return false.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

		@Override
		public Boolean OnDataActionExecute(gsAction ACTION) {
			switch (ACTION.getAction()){
			case Insert:
				if (pBasics.isEquals(ACTION.getDataSourceId(), "main")){
			    	aClasificaciones_Card Card =new aClasificaciones_Card(getWindowParent(),context); 

			    	Card.setCardCaption(cCommon.getLanguageString(R.string.Crear_nueva_Clasificacion));
		        	Card.setCardKind(pEnum.CardKind.Insert);
					Card.setCardParent(getWindowParent());
			    	Card.setDataSources(getDataSources());
			    	// CreateLayout comes after setDataSources so the card's field lookups on
			    	// "main" find the shared source.
			    	Card.CreateLayout("main");
		        	
					return true;
				}
				else if (pBasics.isEquals(ACTION.getDataSourceId(), "valores")){
			    	aClasificacionesValores_Card Card =new aClasificacionesValores_Card(getWindowParent(),context); 
			    	
			    	Card.setCardCaption(cCommon.getLanguageString(R.string.Crear_nuevo_Valor));
		        	Card.setCardKind(pEnum.CardKind.Insert);
					Card.setCardParent(getWindowParent());
			    	Card.setDataSources(getDataSources());
			    	// The id passed here must be "valores", matching the source the value card's
			    	// editors use.
			    	Card.CreateLayout("valores");
		        	
					return true;
				}
			case Edit:
				if (pBasics.isEquals(ACTION.getDataSourceId(), "main")){
			    	aClasificaciones_Card Card =new aClasificaciones_Card(getWindowParent(),context); 

			    	Card.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Clasificacion_existente));
		        	Card.setCardKind(pEnum.CardKind.Edit);
					Card.setCardParent(getWindowParent());
			    	Card.setDataSources(getDataSources());
			    	Card.CreateLayout("main");
		        	
					return true;
				}
				else if (pBasics.isEquals(ACTION.getDataSourceId(), "valores")){
			    	aClasificacionesValores_Card Card =new aClasificacionesValores_Card(getWindowParent(),context); 
			    	
			    	Card.setCardCaption(cCommon.getLanguageString(R.string.Modificar_valor_existente));
		        	Card.setCardKind(pEnum.CardKind.Edit);
					Card.setCardParent(getWindowParent());
			    	Card.setDataSources(getDataSources());
			    	Card.CreateLayout("valores");
		        	
					return true;
				}
			}
			// Reached for any other action kind, or when the data source id matches neither "main"
			// nor "valores".
			return false;
		}		
	};
	


}
