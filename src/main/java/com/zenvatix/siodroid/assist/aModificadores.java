/*
 * Builds a two-pane screen for maintaining modifiers (rows of t0_Modificadores) and their values
 * (rows of t0_ModificadoresValores). It offers a button-grid view "main" and a grid-and-edit view
 * "grid", and the user swaps between them through ChangeView actions. The base class drives the
 * build through the Create* overrides: editors, toolbars, queries with a subscription tying values
 * to the selected modifier, and actions. Insert and Edit actions go to ODAEL_MODULE, which opens
 * one of the two inner card classes on this screen's data sources. Both cards keep a per-record
 * list of name translations, load it in ViewInitialized and write it back after a post, while two
 * delete hooks refuse removals that existing values or cQuestions forbid.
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
import com.zenvatix.siobase.common.pEnum.ButtonsGridModeEnum;
import com.zenvatix.siobase.common.pEnum.CardKind;
import com.zenvatix.siobase.common.pEnum.EditorKindEnum;
import com.zenvatix.siobase.common.pEnum.MensajeKind;
import com.zenvatix.siobase.common.pEnum.ToolBarAction;
import com.zenvatix.siobase.common.pEnum.gsGridOrderModeEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource.OnAfterPost;
import com.zenvatix.siobase.data.database.gsGenericDataSource.OnBeforeDelete;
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
import com.zenvatix.siodroid.commons.persistence.cTranslations;

import java.util.ArrayList;

/**
 * Editors, data sources, views and actions all live in the base class and are found again by id
 * strings such as "main", "valores" and "grid". The same string must be used wherever one of them
 * is created and later looked up.
 */
public class aModificadores extends gsGenericData {

	/**
	 * The layout returned by inflating assistpage into the host layout. Close empties it and sets
	 * it to null.
	 */
	private LinearLayout TMP;
	
	/**
	 * context is cast to LinearLayout when the page is inflated, so it must be one. p_Context
	 * supplies system services and strings, and oActivity supplies the help texts, menu and form
	 * used below.
	 */
	public aModificadores(Object context, Context p_Context, cSiodroidActivity oActivity) {
		super(null);
		
		this.context = p_Context;

		Claves.add("Codigo");
		InstantiatePage((LinearLayout)context, R.string.Modificadores);

		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		
		oActivity.setHelpCaption(R.string.Ayuda___Gestion_de_Modificadores_de_Articulo);
		oActivity.setHelpMessage(R.string.HELPMODIFICADORES);
		oActivity.setSHelpCaption("Ayuda___Gestion_de_Modificadores_de_Articulo");
		oActivity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Modifiers));
		
		// Two layers are registered in this order. Later calls in this class pass 0 for the
		// modifier-side editors and toolbars and 1 for the value side.
		this.AddLayer(true, 250, false);
		this.AddLayer(true, -1, false);

		pEnum.pageLayout p = this.PageLayout;
		this.PageLayout = pEnum.pageLayout.Manual;
		
        this.ActivityMenu = oActivity.ActivityMenu;       
        this.ActivityForm = oActivity;	
        
        // ODAEL_MODULE is an instance field, so its initializer has already run after super(null)
        // returned and it is non-null here.
        this.setOnDataActionAlternative(ODAEL_MODULE);

	}
	
	/**
	 * LayoutInflater.inflate with a non-null root attaches the new views to that root and returns
	 * the root itself. TMP is therefore the host LinearLayout, and the caption and body are found
	 * inside it.
	 */
	public void InstantiatePage(LinearLayout context, int pageCaption){
		
    	LayoutInflater inflate=(LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);								         
		TMP = (LinearLayout) inflate.inflate(R.layout.assistpage,context);
		this.viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(pageCaption));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold); 
		
		// The same translated caption is used for the header text view and the card caption.
		this.setCardCaption(cCommon.getLanguageString(pageCaption));

	}	
	
	/**
	 * The base close runs first. Because TMP is the host layout, clearing it removes the page and
	 * anything else placed in that layout. Nulling the field makes a second Close skip this block.
	 */
	@Override
	public void Close(){
		super.Close();
		
		if (this.TMP!=null)
		{
			this.TMP.removeAllViews();
			this.TMP.removeAllViewsInLayout();
			this.TMP=null;
		}
	}
	
	/**
	 * This screen adds no filter bar and no footer bar, so both overrides are left empty.
	 */
	@Override
	public void CreateFilterBar() {

	}
	
	@Override
	public void CreateFooterBar() {
		
	}

	@Override
	public void CreateFields() {
		
    	// Codigo takes an extra true flag that Nombre lacks and gets the NEXT_MODIFICADOR
    	// next-value domain. Both fields must exist before the grids below, because those grids
    	// look them up by name.
    	this.FieldAdd("main", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_MODIFICADOR");
    	this.FieldAdd("main", "Nombre", "DM_NOMBRE_60", true, false);

		// Modifier list for the "main" view: one column (two on low layouts), ten rows of fixed
		// 100x40 text-only cells and single selection. Codigo is the key and Nombre the label.
		// There are no image, order or selected fields, and values cannot be changed inside the
		// grid.
		this.EditorAdd("main", EditorKindEnum.ButtonsGrid, "Grv_Propiedades", null, 50,130,-1, -1, cCommon.getLanguageString(R.string.Modificadores), this.GetDataSourceFindById("main"), true,"",0);
		gsEditor G1=this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_Propiedades");
			G1.setGridOrderMode(gsGridOrderModeEnum.Text);
			G1.setGridItemsType("Imageless");
			G1.setGridCellsCanDecreaseSize(false);
			G1.setGridCellsCanIncreaseSize(false);
			G1.setGridCols(1); 
			G1.setGridColsLow(2); 
			G1.setGridRows(10); 
			G1.setGridItemsWidth(100);G1.setGridItemsHeight(40); 
			G1.setButtonsGridMode(ButtonsGridModeEnum.SelectionONE);
			G1.setFieldCodigo(this.GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
			G1.setFieldImage(null);
			G1.setFieldOrder(null);
			G1.setFieldSelected(null);
			G1.setFieldTexto(this.GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"));
			G1.setGridCanChangeValues(false);

    	// Codigo_Modificador is the column that the subscription in CreateDataConnection matches
    	// against the selected modifier's Codigo.
    	this.FieldAdd("valores", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_MODIFICADORES_VALOR");
    	this.FieldAdd("valores", "Codigo_Modificador", "DM_MODIFICADORES", true, false);
    	this.FieldAdd("valores", "Nombre", "DM_NOMBRE_60", true, false);
    	
		// This button has no action yet. It is bound at the end of this block to the ButtonGrid
		// action, which switches to the "grid" view.
		this.EditorAdd("main", EditorKindEnum.Button, "Bt_ButtonGrid", null, 50,90,150,60, cCommon.getLanguageString(R.string.Vista_Rejilla), this.GetDataSourceFindById("main"), false,"",1);
		
		// Value buttons for the selected modifier, drawn from the valores source. They use
		// "Articulo" items with 75x75 cells that may grow or shrink, six columns (three on low
		// layouts) and single selection.
		this.EditorAdd("main", EditorKindEnum.ButtonsGrid, "Grv_Valores", null, 300,130,-1, -1, cCommon.getLanguageString(R.string.Lista_de_Valores), this.GetDataSourceFindById("valores"), true,"",1);
		gsEditor G2=this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_Valores");
			G2.setGridOrderMode(gsGridOrderModeEnum.Text);
			G2.setGridItemsType("Articulo"); 
			G2.setGridCellsCanDecreaseSize(true);
			G2.setGridCellsCanIncreaseSize(true);
			G2.setGridCols(6);G2.setGridColsLow(3); G2.setGridRows(4); G2.setGridRows(5);
			G2.setGridItemsWidth(75);G2.setGridItemsHeight(75); 
			G2.setButtonsGridMode(ButtonsGridModeEnum.SelectionONE);	
			G2.setFieldCodigo(this.GetDataSourceFindById("valores").FieldCollectionFindByName("Codigo"));
			G2.setFieldImage(null);
			G2.setFieldOrder(null);
			G2.setFieldSelected(null);
			G2.setFieldTexto(this.GetDataSourceFindById("valores").FieldCollectionFindByName("Nombre"));
			G2.setGridCanChangeValues(false);
		
    	
		// The lookup expects the ButtonGrid action registered in CreateActions to already exist on
		// the "main" action set.
		this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonGrid").setActionOnClick(this.GetDataActionFindById("main").ActionCollectionFindByName("ButtonGrid"));
				
		// Matches G1 but belongs to the "grid" view and uses SelectionONEPLUS instead of
		// SelectionONE.
		this.EditorAdd("grid", EditorKindEnum.ButtonsGrid, "Grv_Propiedades", null, 50,130,-1, -1, cCommon.getLanguageString(R.string.Modificadores), this.GetDataSourceFindById("main"), true,"",0);
		gsEditor G3=this.GetDataViewFindById("grid").EditorCollectionFindByName("Grv_Propiedades");
			G3.setGridOrderMode(gsGridOrderModeEnum.Text);
			G3.setGridItemsType("Imageless");
			G3.setGridCellsCanDecreaseSize(false);
			G3.setGridCellsCanIncreaseSize(false);
			G3.setGridCols(1); 
			G3.setGridColsLow(2); 
			G3.setGridRows(10); 
			G3.setGridItemsWidth(100);G3.setGridItemsHeight(40); 
			G3.setButtonsGridMode(ButtonsGridModeEnum.SelectionONEPLUS);
			G3.setFieldCodigo(this.GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
			G3.setFieldImage(null);
			G3.setFieldOrder(null);
			G3.setFieldSelected(null);
			G3.setFieldTexto(this.GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"));
			G3.setGridCanChangeValues(false);
		
		this.EditorAdd("grid", EditorKindEnum.Button, "Bt_ButtonGridView", null, 50,90,150,60, cCommon.getLanguageString(R.string.Vista_Botones), this.GetDataSourceFindById("main"), false,"",1);

		// In the "grid" view the values appear in a plain grid. The two edits below are given that
		// grid as their parent editor and are bound to the valores Codigo and Nombre fields.
		this.EditorAdd("grid", EditorKindEnum.Grid, "Gr_Valores", null, 300,130,-1, -1, cCommon.getLanguageString(R.string.Lista_de_Valores), this.GetDataSourceFindById("valores"), true,"",1);
		
		this.EditorAdd("grid", EditorKindEnum.Edit, "Ed_Codigo", this.GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Valores"),50,170,70, cCommon.getLanguageString(R.string.Codigo), this.GetDataSourceFindById("valores").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20",1);
		this.EditorAdd("grid", EditorKindEnum.Edit, "Ed_Nombre", this.GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Valores"),50,210,315, cCommon.getLanguageString(R.string.Nombre), this.GetDataSourceFindById("valores").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60",1);
		
		// Mirrors the binding in the "main" view: ButtonGridView switches back to "main".
		this.GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonGridView").setActionOnClick(this.GetDataActionFindById("grid").ActionCollectionFindByName("ButtonGridView"));
		
		
	}

	@Override
	public void CreateToolBar() {

    	// Four toolbars, one per data source in each view. The first and third arguments repeat
    	// the same id, which must match the ids passed to CreateDefaultActions. The trailing index
    	// selects the layer and the last argument the view.
    	this.CreateDefaultToolBar("mainpropiedades","main","mainpropiedades",0, "main");
    	this.CreateDefaultToolBar("mainvalores","valores","mainvalores",1, "main");
    	
    	this.CreateDefaultToolBar("gridpropiedades","main","gridpropiedades",0, "grid");
    	this.CreateDefaultToolBar("gridvalores","valores","gridvalores",1, "grid");

	}

	@Override
	public void CreateDataConnection() {

    	// Both queries sort by Nombre. The values query passes an extra true that the modifier
    	// query does not.
    	this.QueryAdd("main", "SELECT * FROM t0_Modificadores order by Nombre", "main");
    	this.QueryAdd("valores", "SELECT * FROM t0_ModificadoresValores order by Nombre", "main", true);
		
		// The values follow the selected modifier
		gsSubscriptor s1=new gsSubscriptor();
		// Destination is valores and source is main. AddFieldMap takes the source column first and
		// the destination column second. For example, selecting a modifier with Codigo "M1" ties
		// valores to rows whose Codigo_Modificador is "M1". AttachBinding puts the mapping into
		// effect.
		s1.setSubscriptorName("name");
		s1.setSubscriptorDestination(this.GetDataSourceFindById("valores"));
		gsSubscriptorSource ss1=s1.AddSource("propiedad", this.GetDataSourceFindById("main"));
		ss1.AddFieldMap("Codigo", "Codigo_Modificador");
		ss1.AttachBinding();
		
		// Each source gets its own guard. Returning false from a guard refuses the delete after an
		// alert has been shown.
		this.GetDataSourceFindById("main").addOnBeforeDelete(aModificadores_OnBeforeDelete);
		this.GetDataSourceFindById("valores").addOnBeforeDelete(aModificadoresValores_OnBeforeDelete);
				
	}

	@Override
	public void CreateActions() {

		// Default actions are created under the same ids the toolbars use, each bound to its data
		// source.
		this.CreateDefaultActions("mainpropiedades","main");
		this.CreateDefaultActions("mainvalores","valores");
		this.CreateDefaultActions("gridpropiedades","main");
		this.CreateDefaultActions("gridvalores","valores");
		
		// ChangeView actions on the layer-0 action set swap between the two views. Each view's
		// toggle button is bound to one of them in CreateFields.
		this.ActionAdd("main", 0, "ButtonGrid", "ButtonGrid", ToolBarAction.ChangeView, "grid");
			
		this.ActionAdd("grid", 0, "ButtonGridView", "ButtonGridView", ToolBarAction.ChangeView, "main");
		
		// The generic Insert captions are replaced so that each toolbar names what it creates, a
		// modifier or a value.
		this.GetDataActionFindById("mainpropiedades").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Modificador));
		this.GetDataActionFindById("gridpropiedades").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Modificador));
		this.GetDataActionFindById("mainvalores").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Valor));
		this.GetDataActionFindById("gridvalores").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Valor));
		
		
	}
	
	/**
	 * Refuses a modifier delete in two steps, and only returns true when both pass. First, if the
	 * valores cursor holds any rows (for example three values, so the count is 3), an alert is
	 * shown. Then cQuestions.CanDeleteModificador is asked about the modifier's Codigo, and its
	 * refusal text comes back through RES.
	 */
	OnBeforeDelete aModificadores_OnBeforeDelete=new OnBeforeDelete() {
					
					@Override
					public Boolean onBeforeDelete(pCursor cur, ContentValues actual_values) {
						
						// This counts the rows the subscription has bound to valores, not rows
						// read from actual_values. It relies on that cursor following the modifier
						// being deleted.
						int ii= aModificadores.this.GetDataSourceFindById("valores").GetCursor().getCursor().getCount();
						
						if (ii>0){
							
							gsAbstractMessage a = new gsAbstractMessage(aModificadores.this.context);
							a.setKind(MensajeKind.Alert); 
							a.setMessage(cCommon.getLanguageString(R.string.No_se_puede_eliminar_un_modificador_que_tiene_valores__Elimine_primero_los_valores_)); 
							a.setExtendedInfo("");
							a.Run();
							
							return false;
							
						}
						
						// The holder starts with a null value and carries cQuestions' refusal text
						// back to be shown in the alert.
						cQuestions.Holder<String> RES=new cQuestions.Holder<String>(null);
						
						if (!cQuestions.CanDeleteModificador(actual_values.getAsString("Codigo"),null,RES)){
							
							gsAbstractMessage a = new gsAbstractMessage(aModificadores.this.context);
							a.setKind(MensajeKind.Alert); 
							a.setMessage(RES.value); 
							a.setExtendedInfo("");
							a.Run();
							
							return false;
							
						}						
						
						return true;
					}
				};
	
	/**
	 * Value deletes skip the row-count check and only ask cQuestions, passing both key parts: the
	 * owning modifier code and the value code.
	 */
	OnBeforeDelete aModificadoresValores_OnBeforeDelete=new OnBeforeDelete() {
		
		@Override
		public Boolean onBeforeDelete(pCursor cur, ContentValues actual_values) {
			
			cQuestions.Holder<String> RES=new cQuestions.Holder<String>(null);
			
			if (!cQuestions.CanDeleteModificadorValores(actual_values.getAsString("Codigo_Modificador"),actual_values.getAsString("Codigo"),null,RES)){
				
				gsAbstractMessage a = new gsAbstractMessage(aModificadores.this.context);
				a.setKind(MensajeKind.Alert); 
				a.setMessage(RES.value); 
				a.setExtendedInfo("");
				a.Run();
				
				return false;
				
			}						
			
			return true;
		}
	}; 

	/**
	 * Edit card for one value. Its key has two parts, Codigo and Codigo_Modificador, and the
	 * record is tied to the "valores" operation id of the shared data sources.
	 */
	public class aModificadoresValores_Card extends gsGenericData {

		public aModificadoresValores_Card(Object context, Context p_Context) {
			super(null);
			
			this.DataTable = "t0_ModificadoresValores";
			this.OperationID = "valores";
			this.Claves.add("Codigo");
			this.Claves.add("Codigo_Modificador");
			
			this.context = p_Context;
			// Here context is the window parent, kept so the translation dialog can open on the
			// same window.
			this.setWindowParent(context);
			this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

			this.setHelpCaption("");
			this.setHelpMessage("");
			
			this.setCardHeight(420);
			this.setCardWidth(520);
			
			this.OperationID = "valores";
		}

		@Override
		public void CreateFilterBar() {

		}

		@Override
		public void CreateFooterBar() {

		}

		@Override
		public void CreateFields() {

			// Editors go on the "valores" view, because ODAEL_MODULE calls CreateLayout("valores")
			// for this card.
			this.EditorAdd("valores", EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), this.GetDataSourceFindById("valores").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20",0);
		    
			// The read-only image shows a language flag, set in ViewInitialized. It has no field
			// and is placed on the same row as Ed_Nombre.
			this.EditorAdd("valores", EditorKindEnum.Image, "Ed_Image_First", null, 20, 140, 65, 55, "", null, "DM_NOMBRE_60",0);
			this.GetDataViewFindById("valores").EditorCollectionFindByName("Ed_Image_First").setEditorReadOnly(true);
			
			// On full-size layouts the name editor gets a width of 350; otherwise -1 is passed.
			if (pBasics.IsFullSize() )
				this.EditorAdd("valores", EditorKindEnum.Edit, "Ed_Nombre", null, 20, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre), this.GetDataSourceFindById("valores").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60",0);
			else
				this.EditorAdd("valores", EditorKindEnum.Edit, "Ed_Nombre", null, 20, 140, -1, 65, cCommon.getLanguageString(R.string.Nombre), this.GetDataSourceFindById("valores").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60",0);

			// With exactly two languages a second flag and an unbound name editor are added. The
			// after-post listener saves that editor's text as the translation for the language at
			// position 0.
			if (cTranslations.GetCount()==2)
			{
				this.EditorAdd("valores", EditorKindEnum.Image, "Ed_Image_Second", null, 20, 141, 65, 55, "", null, "DM_NOMBRE_60",0);
				this.GetDataViewFindById("valores").EditorCollectionFindByName("Ed_Image_Second").setEditorReadOnly(true);

				if (pBasics.IsFullSize() )
					this.EditorAdd("valores", EditorKindEnum.Edit, "Ed_Nombre_Second", null, 20, 141, 350, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60",0);
				else
					this.EditorAdd("valores", EditorKindEnum.Edit, "Ed_Nombre_Second", null, 20, 141, -1, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60",0);
					 
			}
			
			// With more than two languages the name editor becomes multi-language, and its
			// language control opens the translation dialog instead of extra editors.
			if (cTranslations.GetCount()>2)
			{
				this.GetDataViewFindById("valores").EditorCollectionFindByName("Ed_Nombre").setTextMultiLanguage(true);
				this.GetDataViewFindById("valores").EditorCollectionFindByName("Ed_Nombre").setOnControlLanguageClickListener(new gsEditor.OnEditorControlLanguageClickListener() {
					
					@Override
					public void onClick(final Object sender, final gsEditor editor) {
						
						 // The dialog is unbound and opens on this card's window. It gets class
						 // code MODV plus the code and name currently typed in the editors, which
						 // may not be saved yet.
						 final aMultiidioma cI_I=new aMultiidioma(aModificadoresValores_Card.this.getWindowParent(), aModificadoresValores_Card.this.context);
		
						  cI_I.setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
						  cI_I.setCardKind(CardKind.Unbound);  
						
						  cI_I.setCardParent(aModificadoresValores_Card.this.getWindowParent());
						  cI_I.CLASE="MODV";
						  cI_I.CODIGO=(String) aModificadoresValores_Card.this.GetDataViewFindById("valores").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue();
						  cI_I.TEXTONATIVO=(String) aModificadoresValores_Card.this.GetDataViewFindById("valores").EditorCollectionFindByName("Ed_Nombre").GetCurrentValue();
						  // The dialog starts from the list loaded in ViewInitialized.
						  cI_I.TRANSLATION_VALUES=TRANSLATION_VALUES;
						  
						  cI_I.setOnWindowCloseListener(new OnWindowCloseListener() {
							
							@Override
							public void Listener(boolean p_ok) {

								// On OK the dialog's result list replaces the card's list. On
								// cancel the card takes back the dialog's TRANSLATION_VALUES.
								if ( p_ok  )
								  TRANSLATION_VALUES=cI_I.RESULT_TRANSLATION_VALUES;
								else
								  TRANSLATION_VALUES=cI_I.TRANSLATION_VALUES;
							
							}
						});
						  
						  cI_I.CreateLayout("main");		
						
					}
				});
			}
			
			// The combo box is bound to Codigo_Modificador with the DM_MODIFICADORES domain, so
			// the owning modifier can be picked on the card.
			this.EditorAdd("valores", EditorKindEnum.ComboBox, "Ed_Propiedad", null, 20, 200, 250, 65, cCommon.getLanguageString(R.string.Modificador), this.GetDataSourceFindById("valores").FieldCollectionFindByName("Codigo_Modificador"), "DM_MODIFICADORES",0);
			
		}

		@Override
		public void CreateDataConnection() {

		}

		@Override
		public void CreateActions() {

		}
		
	    /**
	     * Null until ViewInitialized runs, which sets it to the stored translations when editing
	     * or an empty list when inserting. The dialog may replace it, and the after-post listener
	     * saves it.
	     */
	    ArrayList<ContentValues> TRANSLATION_VALUES=null;

		/**
		 * Runs after the values source posts. It saves the whole translation list under MODV and
		 * the posted Codigo. With two languages it then writes the second-name editor for language
		 * 0, so that write comes last.
		 */
		protected OnAfterPost cOrden_Card_OnAfterPost=new OnAfterPost() {

			@Override
			public void onAfterPost(pCursor p_cursor,
					ContentValues p_values, ContentValues previous_values) {
				
				cTranslations.SaveAllTranslations("MODV", p_values.getAsString("Codigo"), TRANSLATION_VALUES);
				
				if (cTranslations.GetCount()==2)
				{
					int l_code=cTranslations.GetLanguageCodeAtPos(0);
					String l_value=(String) aModificadoresValores_Card.this.GetDataViewFindById("valores").EditorCollectionFindByName("Ed_Nombre_Second").GetCurrentValue();
					cTranslations.SetTranslationForClassCode("MODV", p_values.getAsString("Codigo"), l_code, l_value);
				}
				
			}
		};

		@Override
		public void ManuallyCreateComponents(){
			
			// The listener is attached when the card's components are built and removed in
			// ManuallyDestroyComponents. This keeps it from remaining on the shared source after
			// the card is gone.
			this.GetDataSourceFindById("valores").addOnAfterPost(cOrden_Card_OnAfterPost);
			
		}
		
		@Override
		public void ManuallyDestroyComponents(){
			
			this.GetDataSourceFindById("valores").removeOnAfterPost(cOrden_Card_OnAfterPost);
			
		}
		
		
		@Override
		public void CreateToolBar() {

		}
		
		/**
		 * How c sets the flags: c = 0 sets nothing. c = 1 sets only the first flag. c = 2 sets
		 * both flags and, when editing, fills the second name from the stored translation. c = 3
		 * sets only the first flag, since the dialog handles the rest.
		 */
		@Override
		public void ViewInitialized() {
			
			final int c = cTranslations.GetCount();
			
			if (c>=1)
				this.GetDataViewFindById("valores").EditorCollectionFindByName("Ed_Image_First").SetCurrentValue(cTranslations.GetDefaultLanguageFlag());
			if (c==2){
				this.GetDataViewFindById("valores").EditorCollectionFindByName("Ed_Image_Second").SetCurrentValue(cTranslations.GetLanguageFlagAtPos(0));
				if (getCardKind()==CardKind.Edit){
					final int l_code=cTranslations.GetLanguageCodeAtPos(0);
					// The code is read from the current cursor row, which is the record being
					// edited.
					final String l_value=cTranslations.GetTranslationForClassCode("MODV", this.GetDataSourceFindById("valores").GetCursor().getString("Codigo"), l_code);
					this.GetDataViewFindById("valores").EditorCollectionFindByName("Ed_Nombre_Second").SetCurrentValue(l_value);
				}
			}
			
			
			// An Insert card starts with an empty list, so the first post saves no translations
			// unless the dialog added some.
			if (getCardKind()==CardKind.Edit){
				TRANSLATION_VALUES=cTranslations.GetAllTranslations("MODV", this.GetDataSourceFindById("valores").GetCursor().getString("Codigo"));
			}else{
				TRANSLATION_VALUES=new ArrayList<ContentValues>();
			}			
			
		}
		
	}

	/**
	 * Edit card for one modifier. It follows aModificadoresValores_Card but works on the "main"
	 * view with class code MODC. Its only key is Codigo, it sets no OperationID and it has no
	 * modifier combo box.
	 */
	public class aModificadores_Card extends gsGenericData {

		public aModificadores_Card(Object context, Context p_Context) {
			super(null);

			this.DataTable = "t0_Modificadores";
			this.Claves.add("Codigo");
			
			this.context = p_Context;
			this.setWindowParent(context);
			this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

			this.setHelpCaption("");
			this.setHelpMessage("");
			
			this.setCardHeight(350);
			this.setCardWidth(620);
		}

		@Override
		public void CreateFilterBar() {

		}

		@Override
		public void CreateFooterBar() {

		}

		@Override
		public void CreateFields() {

			this.EditorAdd("main", EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), this.GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20",0);
		    
			this.EditorAdd("main", EditorKindEnum.Image, "Ed_Image_First", null, 20, 140, 65, 55, "", null, "DM_NOMBRE_60",0);
			this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_First").setEditorReadOnly(true);
			
			if (pBasics.IsFullSize() )
				this.EditorAdd("main", EditorKindEnum.Edit, "Ed_Nombre", null, 20, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre), this.GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60",0);
			else
				this.EditorAdd("main", EditorKindEnum.Edit, "Ed_Nombre", null, 20, 140, -1, 65, cCommon.getLanguageString(R.string.Nombre), this.GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60",0);

			if (cTranslations.GetCount()==2)
			{
				this.EditorAdd("main", EditorKindEnum.Image, "Ed_Image_Second", null, 20, 141, 65, 55, "", null, "DM_NOMBRE_60",0);
				this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_Second").setEditorReadOnly(true);

				if (pBasics.IsFullSize() )
					this.EditorAdd("main", EditorKindEnum.Edit, "Ed_Nombre_Second", null, 20, 141, 350, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60",0);
				else
					this.EditorAdd("main", EditorKindEnum.Edit, "Ed_Nombre_Second", null, 20, 141, -1, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60",0);
					 
			}
			
			if (cTranslations.GetCount()>2)
			{
				this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").setTextMultiLanguage(true);
				// Same dialog flow as the value card, but with class code MODC and the editors of
				// the "main" view.
				this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").setOnControlLanguageClickListener(new gsEditor.OnEditorControlLanguageClickListener() {
					
					@Override
					public void onClick(final Object sender, final gsEditor editor) {
						
						 final aMultiidioma cI_I=new aMultiidioma(aModificadores_Card.this.getWindowParent(), aModificadores_Card.this.context);
						  
						  cI_I.setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
						  cI_I.setCardKind(CardKind.Unbound);  
						
						  cI_I.setCardParent(aModificadores_Card.this.getWindowParent());
						  cI_I.CLASE="MODC";
						  cI_I.CODIGO=(String) aModificadores_Card.this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue();
						  cI_I.TEXTONATIVO=(String) aModificadores_Card.this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").GetCurrentValue();
						  cI_I.TRANSLATION_VALUES=TRANSLATION_VALUES;
						  
						  cI_I.setOnWindowCloseListener(new OnWindowCloseListener() {
							
							@Override
							public void Listener(boolean p_ok) {

								if ( p_ok  )
								  TRANSLATION_VALUES=cI_I.RESULT_TRANSLATION_VALUES;
								else
								  TRANSLATION_VALUES=cI_I.TRANSLATION_VALUES;
							
							}
						});
						  
						  cI_I.CreateLayout("main");		
						
					}
				});
			}			
			
		}

		@Override
		public void CreateDataConnection() {

		}

		@Override
		public void CreateActions() {

		}

		@Override
		public void CreateToolBar() {

		}
		
	    ArrayList<ContentValues> TRANSLATION_VALUES=null;
	    
	    /**
	     * Runs after the main source posts. It saves the MODC translations for the posted Codigo
	     * and, with two languages, writes the second-name editor for language 0 last.
	     */
	    protected OnAfterPost cOrden_Card_OnAfterPost=new OnAfterPost() {

			@Override
			public void onAfterPost(pCursor p_cursor,
					ContentValues p_values, ContentValues previous_values) {
				
				cTranslations.SaveAllTranslations("MODC", p_values.getAsString("Codigo"), TRANSLATION_VALUES);
				
				if (cTranslations.GetCount()==2)
				{
					int l_code=cTranslations.GetLanguageCodeAtPos(0);
					String l_value=(String) aModificadores_Card.this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre_Second").GetCurrentValue();
					cTranslations.SetTranslationForClassCode("MODC", p_values.getAsString("Codigo"), l_code, l_value);
				}
				
			}
		};

		/**
		 * The add here and the remove in ManuallyDestroyComponents form a pair on the "main"
		 * source.
		 */
		@Override
		public void ManuallyCreateComponents(){
			
			this.GetDataSourceFindById("main").addOnAfterPost(cOrden_Card_OnAfterPost);
			
		}
		
		@Override
		public void ManuallyDestroyComponents(){
			
			this.GetDataSourceFindById("main").removeOnAfterPost(cOrden_Card_OnAfterPost);
			
		}
		
		/**
		 * Same flag and translation loading as the value card, read from the main cursor under
		 * MODC.
		 */
		@Override
		public void ViewInitialized() {
			
			final int c = cTranslations.GetCount();
			
			if (c>=1)
				this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_First").SetCurrentValue(cTranslations.GetDefaultLanguageFlag());
			if (c==2){
				this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_Second").SetCurrentValue(cTranslations.GetLanguageFlagAtPos(0));
				if (getCardKind()==CardKind.Edit){
					final int l_code=cTranslations.GetLanguageCodeAtPos(0);
					final String l_value=cTranslations.GetTranslationForClassCode("MODC", this.GetDataSourceFindById("main").GetCursor().getString("Codigo"), l_code);
					this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre_Second").SetCurrentValue(l_value);
				}
			}
			
			if (getCardKind()==CardKind.Edit){
				TRANSLATION_VALUES=cTranslations.GetAllTranslations("MODC", this.GetDataSourceFindById("main").GetCursor().getString("Codigo"));
			}else{
				TRANSLATION_VALUES=new ArrayList<ContentValues>();
			}			
			
		}
		
	}

	
	
	
	
	/**
	 * Handles Insert and Edit by the action's data source id. "main" opens a modifier card and
	 * "valores" opens a value card, each laid out on the view of the same name. It returns true
	 * once a card is shown and false otherwise.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
		
		@Override
		public Boolean OnDataActionExecute(gsAction p_action) {

			gsGenericData card = null;

			switch (p_action.getAction()) {

				case Insert:
			
						// Each card is built on this screen's window and data sources. The id
						// passed to CreateLayout must name the view the card's editors were added
						// to.
						if (pBasics.isEquals(p_action.getDataSourceId(),"main")){

							card = new aModificadores_Card(getWindowParent(), context);
						    card.setCardCaption(cCommon.getLanguageString(R.string.Crear_nuevo_Modificador));
						  	card.setCardKind(CardKind.Insert);
						  	
						  	card.setCardParent(getWindowParent());
							card.setDataSources(getDataSources());
							
							card.CreateLayout("main");
							
							return true;							
							
						}

						if (pBasics.isEquals(p_action.getDataSourceId(),"valores")){

							card = new aModificadoresValores_Card(getWindowParent(), context);
						    card.setCardCaption(cCommon.getLanguageString(R.string.Crear_nuevo_Valor));
						  	card.setCardKind(CardKind.Insert);
						  	
						  	card.setCardParent(getWindowParent());
							card.setDataSources(getDataSources());
								
							card.CreateLayout("valores");
							
							return true;							
							
						}
				
					// Reached when an Insert names neither known source. The method then returns
					// false.
					break;
	
				// Edit opens the same cards with CardKind.Edit, which makes ViewInitialized load
				// the stored translations for the current row.
				case Edit:
						
							if (pBasics.isEquals(p_action.getDataSourceId(),"main")){
	
								card = new aModificadores_Card(getWindowParent(), context);
							    card.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Modificador_existente));
							  	card.setCardKind(CardKind.Edit);
							  	
							  	card.setCardParent(getWindowParent());
								card.setDataSources(getDataSources());
								
								card.CreateLayout("main");
								
								return true;							
								
							}
	
							if (pBasics.isEquals(p_action.getDataSourceId(),"valores")){
	
								card = new aModificadoresValores_Card(getWindowParent(), context);
							    card.setCardCaption(cCommon.getLanguageString(R.string.Modificar_valor_existente));
							  	card.setCardKind(CardKind.Edit);
							  	
							  	card.setCardParent(getWindowParent());
								card.setDataSources(getDataSources());
									
								card.CreateLayout("valores");
								
								return true;							
								
							}
					
				    	break;
					
				default:
					break;
			}

			// Returned for any other action kind, and for Insert or Edit on an unknown data
			// source.
			return false;
			
		}
	};
	
}
