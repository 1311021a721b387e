/*
 * Builds the maintenance page for the rows of tm_Orders, read in Orden order, with two views of
 * the same "main" data source: a button grid ("main") and a tabular grid with inline editors
 * ("grid"). A toolbar button in each view switches to the other one. Insert and Edit actions open
 * the nested aDivisas_Card, which shares this page's data sources and edits one row. The card also
 * keeps the Nombre translations held by cTranslations: one inline second-language field when
 * exactly two languages exist, or a translations dialog when there are more than two. After the
 * card posts a row, those translations are saved under class "ORDN" and the row's Codigo.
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
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cPersistOrden;
import com.zenvatix.siodroid.commons.persistence.cTranslations;

import java.util.ArrayList;

public class aOrden extends gsGenericData{
	
	//region Variables

	public String DivisaActual = "";
	
	//endregion	
	
	// region Constructors
	public aOrden(Object pParent, Context context, cSiodroidActivity pActivity){
		// The parent is not passed to the superclass; it is only used by InstantiatePage below to
		// host the page.
		super(null);

		this.context=context;
		
		// Codigo is the key column for this page's records.
		Claves.add("Codigo");
		InstantiatePage(((LinearLayout)pParent), R.string.Ordenes);
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		
	      pActivity.setSHelpCaption("Ayuda___Ordenes");
	      pActivity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Ordenes));
	      PageLayout = pEnum.pageLayout.Single_Actions;
	      ActivityMenu = pActivity.ActivityMenu;
	      ActivityForm = pActivity;
	      
	      // ODAEL_MODULE is a field initializer, so it has already run when the constructor body
	      // reaches this line; this call registers it as the alternative handler for the page's
	      // data actions.
	      setOnDataActionAlternative(ODAEL_MODULE);
	      
	}
	
    //region Miembros
    
    
	private LinearLayout TMP;
		 	
    /**
     * Because a root is passed, LayoutInflater.inflate attaches the assistpage layout to pLayout
     * and returns pLayout itself, so TMP is the parent layout and the lookups below search inside
     * it.
     */
    public void InstantiatePage(LinearLayout pLayout, int pTitle){
			
 		TMP =(LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, pLayout);
 		        
 		// viewRoot is the body container the editors are placed in; the caption text view gets the
 		// translated title in bold.
 		viewRoot = (RelativeLayout)  TMP.findViewById(R.id.assistpagebody);
 		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(pTitle));
    	((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
 		// The same translated title is also used as the card caption.
 		setCardCaption(cCommon.getLanguageString(pTitle));
		 
	}
	
	@Override
	public void Close(){
		// The base close runs first; then the inflated views are removed and TMP is cleared, so a
		// second Close finds TMP null and skips this step.
		super.Close();
		
		if (TMP!=null){
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
	}    	
    
    
    //endregion    
	//endregion
    
	//region Estructura
    
	@Override
	public void CreateDataConnection(){
    	
		// Rows are read ordered by the Orden column, and the source is tied to tm_Orders by name.
		QueryAdd("main","SELECT * FROM tm_Orders order by Orden", "main");
    	GetDataSourceFindById("main").setTableName("tm_Orders");
    	    	
	}
	
	@Override
	public void CreateFields(){
		//CREATE FIELDS PER DataSources and DataView
			
		// FIELDS MAIN
		FieldAdd("main","Codigo","DM_CODIGO_20",true,false,true).setFieldDomainNext("NEXT_ORDEN");
		// Like Codigo, each of these fields is created with true, false as its two flags; Codigo
		// passes a third true, and its next-value domain is NEXT_ORDEN.
		FieldAdd("main","Nombre","DM_NOMBRE_60",true,false);
		FieldAdd("main","Orden","DM_NUMERIC_0DEC",true,false);
		FieldAdd("main","NombreCorto","DM_NOMBRE_10",true,false);
		FieldAdd("main","Color","DM_NUMERIC_0DEC",true,false);
    	     

       	//EDITORS MAIN GRID
		EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null, 50, 75, 150, 65, cCommon.getLanguageString(R.string.Vista_Rejilla), GetDataSourceFindById("main"), false,"",0);
		 		
		// The ButtonsGrid editor shows one button per row of the main source, placed at 50,130
		// with -1 for width and height.
		EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Orders", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Ordenes), GetDataSourceFindById("main"), true,"",0);
		gsEditor TMPGRID = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Orders");
		// The grid is text-ordered, 6 columns by 4 rows of 100 by 100 items, with 3 as the
		// alternative column count, and cells may shrink or grow.
		TMPGRID.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		TMPGRID.setGridItemsType("Button");
		TMPGRID.setGridCellsCanDecreaseSize(true);
		TMPGRID.setGridCellsCanIncreaseSize(true);
		TMPGRID.setGridCols(6);
		TMPGRID.setGridColsLow(3);
		TMPGRID.setGridRows(4);
		TMPGRID.setGridItemsWidth(100);
		TMPGRID.setGridItemsHeight(100);			
		
		// The selection mode is SelectionONEPLUS; each button takes its code from Codigo, its
		// caption from Nombre, and its image and selected state from the Imagen and Estado
		// lookups.
		TMPGRID.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
		TMPGRID.setFieldCodigo(GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
		TMPGRID.setFieldImage(GetDataSourceFindById("main").FieldCollectionFindByName("Imagen"));
		TMPGRID.setFieldOrder(null);
		TMPGRID.setFieldSelected(GetDataSourceFindById("main").FieldCollectionFindByName("Estado"));
		TMPGRID.setFieldTexto(GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"));
			        
		// The ButtonGrid action is created in CreateActions, so it exists here only if
		// CreateActions has already run.
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonGrid").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("ButtonGrid"));
		
		
       	//EDITORS GRID
		EditorAdd("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonGridView", null, 50, 75, 150, 65, cCommon.getLanguageString(R.string.Vista_Botones), GetDataSourceFindById("main"), false,"",0);
		
		// In the "grid" view the Edit editors below are attached to Gr_Orders, the second
		// argument, so Gr_Orders must be added before them.
		EditorAdd("grid",pEnum.EditorKindEnum.Grid, "Gr_Orders",null,50,130,-1,-1,cCommon.getLanguageString(R.string.Lista_de_Ordenes),GetDataSourceFindById("main"),true,"",0);
		
		EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Orders"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
    	EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Nombre",GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Orders"), 50, 210, 325, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
    	EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Orden", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Orders"), 50, 210, 100, cCommon.getLanguageString(R.string.Orden), GetDataSourceFindById("main").FieldCollectionFindByName("Orden"), "DM_NUMERIC_0DEC", 0);
    	EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_NombreCorto", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Orders"), 50, 210, 100, cCommon.getLanguageString(R.string.Nombre_corto), GetDataSourceFindById("main").FieldCollectionFindByName("NombreCorto"), "DM_NOMBRE_10", 0);
     	
        // This links the reverse switch: ButtonGridView returns to the "main" button view.
        GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonGridView").setActionOnClick(GetDataActionFindById("grid").ActionCollectionFindByName("ButtonGridView"));
        
	}
		
	//CREAR ACTIONS
	@Override
	public void CreateActions(){
    	
		// default actions ( collection, action ) in the variable main!
		CreateDefaultActions("main","main");

		// Each action is a ChangeView whose last argument names the target view, so the two
		// buttons toggle between "main" and "grid".
		ActionAdd("main",0,"ButtonGrid","ButtonGrid",pEnum.ToolBarAction.ChangeView,"grid");
		ActionAdd("grid",0,"ButtonGridView","ButtonGridView",pEnum.ToolBarAction.ChangeView,"main");		
				
	}

	//CREAR ToolBars, default actions ( pToolBarNameKey, pDataSourceKey, pDataActionkey, pMoreActions )
	@Override
	public void CreateToolBar(){
		
		// Both toolbars use the main data source and the main action collection, so insert and
		// edit behave the same in either view.
		CreateDefaultToolBar("main","main","main",0);
		CreateDefaultToolBar("grid","main","main",0);
			
	}
	
    @Override
    public void CreateFilterBar() {
    	    	
	}

	@Override
	public void CreateFooterBar() {
			
	}
    
	@Override
	public Boolean CanClose(){
		// cPersistOrden.Initialize() is called each time the page is asked whether it may close,
		// and the close is never refused.
		cPersistOrden.Initialize();
		return true;
	}
	

	//endregion
	
	//region Events
	
	gsEditor.OnCurrentValueChangedListener currentValueListener;
	gsEditor.OnCurrentValueChangedListener secondCurrentValueListener;
	gsEditor editor;
	gsEditor secondEditor;
	

	//region Divisas
	
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

		// Insert and Edit differ only in caption and card kind; both hand this page's data sources
		// to the card and lay it out from "main", then return true. Every other action kind
		// returns false.
		@Override
		public Boolean OnDataActionExecute(gsAction action) {
			switch (action.getAction()) {
				case Insert: {
		    	    aDivisas_Card aDC = new aDivisas_Card( getWindowParent(), context);
					aDC.setCardCaption(cCommon.getLanguageString(R.string.Insertar_Orden));	
					aDC.setCardKind(pEnum.CardKind.Insert);	
					aDC.setCardParent(getWindowParent());
					aDC.setDataSources(getDataSources());
					aDC.CreateLayout("main");
					
					return true;
				}
				case Edit: {
		    	    aDivisas_Card aDC = new aDivisas_Card( getWindowParent(), context);
					aDC.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Orden));	
					aDC.setCardKind(pEnum.CardKind.Edit);	
					aDC.setCardParent(getWindowParent());
					aDC.setDataSources(getDataSources());
					aDC.CreateLayout("main");
					
					return true;
				}
				default:break;		
			}
			return false;
		}
	};			
					
	
	/**
	 * A card window that edits one tm_Orders row with fields bound to the shared "main" source. It
	 * also carries the Nombre translations in TRANSLATION_VALUES between ViewInitialized, the
	 * translation editors and the after-post callback.
	 */
	public class aDivisas_Card extends gsGenericData {		
		
	  /**
	   * Holds the translations to save for this row; ViewInitialized fills it, either from storage
	   * for Edit or as an empty list otherwise.
	   */
	  ArrayList<ContentValues> TRANSLATION_VALUES = null;
	  public String WhereCondition;	  
		
      public aDivisas_Card(Object pParent, Context pContext){
    	  super(null);
  			
		  DataTable = "tm_Orders";
		  Claves.add("Codigo");
			
    	  context= pContext;	
    	  setWindowParent( pParent);
    	  gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;                                  
		  setHelpCaption("");
		  setHelpMessage("");
	      // The card is 430 wide and 500 high.
	      setCardHeight(500);
	      setCardWidth(430);
      }
      
      @Override
      public void CreateFields(){	
      		      		
    		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo",null, 20,80,100,65, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
      		      		
      		EditorAdd("main", pEnum.EditorKindEnum.Image, "Ed_Image_First",null, 20,140,65,55, "", null, "DM_NOMBRE_60", 0);
      		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_First").setEditorReadOnly(true);
      		
                // On full-size screens Nombre gets a fixed width of 350; otherwise -1 is passed as
                // the width.
                if (pBasics.IsFullSize()){
                    EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 21, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
                }else{
                    EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 21, 140, -1, 65, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
                }

			// With exactly two languages the second one is edited inline: a read-only flag image
			// plus Ed_Nombre_Second, which has no bound field and is saved by the after-post
			// callback instead.
			if (cTranslations.GetCount()==2) {
				EditorAdd("main", pEnum.EditorKindEnum.Image, "Ed_Image_Second",
						null, 20, 141,65,55, "",
						null, "DM_NOMBRE_60", 0);
				GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_Second").setEditorReadOnly(true);
				
		    	if (pBasics.IsFullSize()){
		    		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Second",
						null, 20, 141, 350, 65, cCommon.getLanguageString(R.string.Nombre),
						null, "DM_NOMBRE_60", 0);
		    	}else{
		    		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Second",
						null, 20, 141, -1, 65, cCommon.getLanguageString(R.string.Nombre),
						null, "DM_NOMBRE_60", 0);
		    	}				
			}
			
	      	EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Orden",null, 20,200,125,65, cCommon.getLanguageString(R.string.Orden), GetDataSourceFindById("main").FieldCollectionFindByName("Orden"), "DM_NUMERIC_0DEC", 0);
			EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_NombreCorto",null, 220,200,125,65, cCommon.getLanguageString(R.string.Nombre_corto), GetDataSourceFindById("main").FieldCollectionFindByName("NombreCorto"), "DM_NOMBRE_10", 0);
			// Ed_Color is an image editor that only shows a color, read from the Color field.
			EditorAdd("main", pEnum.EditorKindEnum.Image, "Ed_Color",null, 20,260,155,150, cCommon.getLanguageString(R.string.Imagen), null, "DM_IMAGEN", 0);
			GetDataViewFindById("main").EditorCollectionFindByName("Ed_Color").setFieldColor(GetDataSourceFindById("main").FieldCollectionFindByName("Color"));
			GetDataViewFindById("main").EditorCollectionFindByName("Ed_Color").setOnlyColor(true);
			// The short name is limited to 3 characters while typing, even though its domain is
			// DM_NOMBRE_10.
			GetDataViewFindById("main").EditorCollectionFindByName("Ed_NombreCorto").setTextMaxLength(3);

			// With more than two languages, Nombre gets a language button that opens aMultiidioma
			// for the row's Codigo and native text.
			if (cTranslations.GetCount()>2) {
				GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").setTextMultiLanguage(true);
				GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").setOnControlLanguageClickListener(new gsEditor.OnEditorControlLanguageClickListener() {
					@Override
					public void onClick(Object sender, gsEditor clickedEditor) {
						final aMultiidioma cI_I=new aMultiidioma( getWindowParent(), context);
						cI_I.setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
						cI_I.setCardKind(pEnum.CardKind.Unbound);
						cI_I.setCardParent(getWindowParent());
						cI_I.CLASE = "ORDN"; //Orden
						cI_I.CODIGO = (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue();
						cI_I.TEXTONATIVO = (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").GetCurrentValue();
						// The dialog receives the card's current list; on accept the card takes
						// RESULT_TRANSLATION_VALUES, otherwise it takes back the dialog's
						// TRANSLATION_VALUES.
						cI_I.TRANSLATION_VALUES=TRANSLATION_VALUES;
						cI_I.setOnWindowCloseListener(new OnWindowCloseListener() {
							@Override
							public void Listener(boolean accept) {
								if ((accept)) {
									TRANSLATION_VALUES = cI_I.RESULT_TRANSLATION_VALUES;
								} else {
									TRANSLATION_VALUES = cI_I.TRANSLATION_VALUES;
								}
							}
						});
						// The dialog is laid out only after the close listener is set, so the
						// result is never missed.
						cI_I.CreateLayout("main");
					}
				});
			}

      }
      
      @Override
      public void CreateDataConnection(){  	
      }
      
      @Override
      public void CreateActions(){  	    	
      }
      
      @Override
      public void CreateToolBar(){  	    	
      }
      

      
	  @Override
	  public void CreateFilterBar() {

	  }

	  @Override
	  public void CreateFooterBar() {

	  }
	  
	    //region Events
	    @Override
		public void ManuallyCreateComponents() {

	    	// Registered here and removed in ManuallyDestroyComponents with the same field
	    	// instance, so the two calls pair up.
	    	GetDataSourceFindById("main").addOnAfterPost(cOrden_Card_OnAfterPost);

		}
	    
	    @Override
		public void ManuallyDestroyComponents() {

	    	GetDataSourceFindById("main").removeOnAfterPost(cOrden_Card_OnAfterPost);

		}
	    	
	    @Override
		public void ViewInitialized(){	
			// The first flag shows the default language whenever at least one language exists;
			// Ed_Image_First is created unconditionally in CreateFields.
			if (cTranslations.GetCount()>=1){
				GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_First").SetCurrentValue(cTranslations.GetDefaultLanguageFlag());
			}
			// Ed_Image_Second and Ed_Nombre_Second exist only when the count is exactly 2,
			// matching the condition in CreateFields. For Edit, the stored "ORDN" translation for
			// the language at position 0 is loaded for the current Codigo.
			if (cTranslations.GetCount()==2){

				GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_Second").SetCurrentValue(cTranslations.GetLanguageFlagAtPos(0));

				if (getCardKind()==pEnum.CardKind.Edit) { 
				      int  tmpLanguageCode = cTranslations.GetLanguageCodeAtPos(0);
				      String tmpNombre2 = cTranslations.GetTranslationForClassCode("ORDN", GetDataSourceFindById("main").GetCursor().getString("Codigo"), tmpLanguageCode);
				      GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre_Second").SetCurrentValue(tmpNombre2);
				}
		     }			
			// Edit starts from every stored translation of the row; Insert starts from an empty
			// list.
			if (getCardKind()==pEnum.CardKind.Edit) { 
			      TRANSLATION_VALUES = cTranslations.GetAllTranslations("ORDN", GetDataSourceFindById("main").GetCursor().getString("Codigo"));
			}else{
				  TRANSLATION_VALUES = new ArrayList<ContentValues>();
			}

		}
	    
	    //endregion
	   	   
	    //region cOrden CallBacks
	    protected gsGenericDataSource.OnAfterPost cOrden_Card_OnAfterPost = new gsGenericDataSource.OnAfterPost() {
			
			// This runs after each post of the main source. For example, with two languages, all
			// of TRANSLATION_VALUES is saved first, and then the inline Ed_Nombre_Second text is
			// written for language 0, so the inline value is what remains for that language.
			@Override
			public void onAfterPost(pCursor pCursor, ContentValues pToUpdateCV, ContentValues pPreviousCV)  {
				// The Codigo comes from the posted values, so a newly inserted row is covered as
				// well.
				cTranslations.SaveAllTranslations("ORDN", pToUpdateCV.getAsString("Codigo"), TRANSLATION_VALUES);

				if(cTranslations.GetCount()==2){
					int tmpLanguageCode = cTranslations.GetLanguageCodeAtPos(0);
					String tmpTraduccion = (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre_Second").GetCurrentValue();
					cTranslations.SetTranslationForClassCode("ORDN", pToUpdateCV.getAsString("Codigo"), tmpLanguageCode, tmpTraduccion);						
				}
			}
		};
	    
		//endregion	
      	
	}
	
	//endregion		

	//endregion

}
