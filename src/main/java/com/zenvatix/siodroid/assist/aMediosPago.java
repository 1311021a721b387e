/*
 * Manages the tender records of table tm_MediosPago in a page with two switchable views: "main", a
 * grid of buttons, and "grid", a table with code, name, type and status columns. Insert and Edit
 * actions go through ODAEL_MODULE, which opens an aMediosPago_Card on the page's own data sources.
 * The card validates a row before it is posted and stores its name translations after. A delete is
 * refused when cQuestions.CanDeleteMedioPago says no, and CanClose keeps the page open while the
 * table has no rows.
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
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cDominios;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cQuestions;
import com.zenvatix.siodroid.commons.persistence.cTranslations;
import com.zenvatix.siodroid.database.cPersistMedios;

import java.util.ArrayList;

public class aMediosPago extends gsGenericData {

	/**
	 * Root returned by the inflate call in InstantiatePage; Close empties it and sets it to null.
	 */
	private LinearLayout TMP;
	
	public aMediosPago(Object oWinParent,Context context,cSiodroidActivity activity) {
		super(null);
		// context has to be set before InstantiatePage, which uses it to get the LayoutInflater.
		this.context = context;

		Claves.add("Codigo");
		
    	InstantiatePage((LinearLayout)oWinParent,R.string.Medios_de_Pago);

		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		
		activity.setHelpCaption(R.string.Ayuda___Gestion_de_Medios_de_Pago);
		activity.setHelpMessage(R.string.HELPMEDIOSPAGO);
		
		activity.setSHelpCaption("Ayuda___Gestion_de_Medios_de_Pago");
		activity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.TenderMedia));
		
		ActivityMenu = activity.ActivityMenu;
		ActivityForm = activity;
    	
    	pEnum.pageLayout olayout = PageLayout;
    	PageLayout = pEnum.pageLayout.Single_Actions;
    	
    	// ODAEL_MODULE is an instance field initializer, so it has already run by the time the
    	// constructor body reaches this line.
    	setOnDataActionAlternative(ODAEL_MODULE);

	}
	
	public void InstantiatePage(LinearLayout TmpParent,int CaptionId){
	    LayoutInflater tmpinflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // With a non-null root, inflate(int, ViewGroup) attaches the layout to TmpParent and
	    // returns TmpParent itself, so TMP is the parent container and the lookups below search
	    // all of it.
	    TMP = (LinearLayout) tmpinflater.inflate(R.layout.assistpage, TmpParent); 
	    
	    viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
	    ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(CaptionId));
	    ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

	    // The card caption gets the same localized text as the header TextView.
	    setCardCaption(cCommon.getLanguageString(CaptionId));
	}
	
	/**
	 * Runs the base close first, then removes every child of TMP (the parent container given to
	 * InstantiatePage), then calls cPersistMedios.Initialize on each close.
	 */
	@Override
	public void Close() {
		super.Close();
		if (TMP != null){
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}			
		
		cPersistMedios.Initialize();
	};
	
	///////////////////////////////////////////////////////
	
	@Override
	public void CreateFields() {
		
		// Campos de control
		FieldAdd("main", "Codigo", "DM_CODIGO_20", true, false,true).setFieldDomainNext("NEXT_MEDIO");
		// Each field is bound to a domain, and some get a default value: Estado "A", Tipo "C" and
		// Valor 0.0f. Tipo's domain depends on cCommon.IsRegionUsaAllCountry.
		FieldAdd("main", "Nombre", "DM_NOMBRE_60", true, false);
		FieldAdd("main", "Estado", "DM_ESTADO", true,false,"A");
		
		FieldAdd("main", "Imagen", "DM_IMAGEN", false,false);
		
		// Campos relacionados
		if (cCommon.IsRegionUsaAllCountry())
			FieldAdd("main", "Tipo", "DM_TIPO_PAGO", true, false,"C");
		else
			FieldAdd("main", "Tipo", "DM_TIPO_PAGO_NO_FEE", true, false,"C");
		
		FieldAdd("main", "Valor", "DM_MONEY", true, false,0.0f);
			
		FieldAdd("main", "Imprimir", "DM_IMPRIMIR_TICKET", true, false,"S");
		FieldAdd("main", "AbrirCajon", "DM_ABRIR_CAJON", true, false,"S");
		
		// This button switches from the "main" view to the "grid" view through the ButtonGrid
		// action wired below.
		EditorAdd("main",pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null, 50, 90, 150, 60,cCommon.getLanguageString(R.string.Vista_Rejilla), GetDataSourceFindById("main"), false, "", 0);
		
		EditorAdd("main",pEnum.EditorKindEnum.ButtonsGrid, "Grv_Pagos", null, 50, 130, -1, -1,cCommon.getLanguageString(R.string.Lista_de_Medios_de_Pago), GetDataSourceFindById("main"), true, "", 0);		
		gsEditor mEditor = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Pagos");
		// No order field is set (setFieldOrder(null) below), so buttons are ordered by their text,
		// which is the Nombre field.
		mEditor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		mEditor.setGridItemsType("Button");
		mEditor.setGridCellsCanDecreaseSize(true);
		mEditor.setGridCellsCanIncreaseSize(true);
		// Six columns, or three in the low setting, by four rows of 100x100 cells. Cells may grow
		// or shrink.
		mEditor.setGridCols(6);
		mEditor.setGridColsLow(3);
		mEditor.setGridRows(4);
		mEditor.setGridItemsWidth(100F);
		mEditor.setGridItemsHeight(100F);
		
		mEditor.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
		
		// The grid is built from this mapping: Codigo identifies a button, Imagen is its picture,
		// Nombre its text, and Estado marks it selected.
		mEditor.setFieldCodigo(GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
		mEditor.setFieldImage(GetDataSourceFindById("main").FieldCollectionFindByName("Imagen"));
		mEditor.setFieldOrder(null);
		mEditor.setFieldSelected(GetDataSourceFindById("main").FieldCollectionFindByName("Estado"));
		mEditor.setFieldTexto(GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"));		

		// Looks up the ButtonGrid action added in CreateActions. That action is a ChangeView to
		// "grid", so it must exist for the click to do anything.
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonGrid").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("ButtonGrid"));
		
		
		// The mirror button in the "grid" view switches back to "main".
		EditorAdd("grid",pEnum.EditorKindEnum.Button, "Bt_ButtonGridView", null, 50, 90, 150, 60,cCommon.getLanguageString(R.string.Vista_Botones), GetDataSourceFindById("main"), false, "", 0);
		
		EditorAdd("grid",pEnum.EditorKindEnum.Grid, "Gr_Pagos", null, 50, 130, -1, -1,cCommon.getLanguageString(R.string.Lista_de_Medios_de_Pago), GetDataSourceFindById("main"), true, "", 0);
		// The table columns edit the same "main" data source fields that the button grid shows, so
		// both views display one cursor.
		EditorAdd("grid",pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Pagos"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"),"DM_CODIGO_20", 0);
		EditorAdd("grid",pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Pagos"), 50, 210, 325, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"),"DM_NOMBRE_60", 0);
		EditorAdd("grid",pEnum.EditorKindEnum.Edit, "Ed_Tipo", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Pagos"), 50, 210, 100, cCommon.getLanguageString(R.string.Tipo), GetDataSourceFindById("main").FieldCollectionFindByName("Tipo"),"DM_TIPO_PAGO", 0);
		EditorAdd("grid",pEnum.EditorKindEnum.Edit, "Ed_Estado", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Pagos"), 50, 210, 100, cCommon.getLanguageString(R.string.Estado), GetDataSourceFindById("main").FieldCollectionFindByName("Estado"),"DM_ESTADO", 0);
    
		GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonGridView").setActionOnClick(GetDataActionFindById("grid").ActionCollectionFindByName("ButtonGridView"));

	}
	
	
	@Override
	public void CreateDataConnection() {
		
		// Rows come back ordered by Nombre. Writes and deletes go to the table named on the next
		// line.
		QueryAdd("main", "SELECT * FROM tm_MediosPago order by Nombre", "main");
		GetDataSourceFindById("main").setTableName("tm_MediosPago");
		// Every delete on this data source passes first through cValores_OnBeforeDelete.
		GetDataSourceFindById("main").addOnBeforeDelete(cValores_OnBeforeDelete);
		
	}
	
	gsGenericDataSource.OnBeforeDelete cValores_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {
		// Returning false cancels the delete. cQuestions.CanDeleteMedioPago is asked about the
		// row's Codigo and writes its reason into the Aviso holder, which is shown as an alert
		// before refusing.
		@Override
		public Boolean onBeforeDelete(pCursor oCursor, ContentValues cRowData) {

			cQuestions.Holder Aviso = new cQuestions.Holder(null);
			if (!cQuestions.CanDeleteMedioPago(cRowData.getAsString("Codigo"),cRowData,null,Aviso)){
				gsAbstractMessage cTmpMessage = new gsAbstractMessage(context);
				cTmpMessage.setKind(pEnum.MensajeKind.Alert);
				// Aviso.value is cast to String, so the check must leave text there whenever it
				// refuses.
				cTmpMessage.setMessage((String)Aviso.value);
				cTmpMessage.setExtendedInfo("");
				cTmpMessage.Run();
				return false;
			} else {
				return true;
			}
		}};
	
		@Override
		public void CreateActions() {
			// Default actions are created on the "main" action set for data source "main". The two
			// ChangeView actions let the views switch into each other.
			CreateDefaultActions("main","main");
			
			ActionAdd("main", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView,"grid");
			ActionAdd("grid", 0, "ButtonGridView", "ButtonGridView", pEnum.ToolBarAction.ChangeView,"main");

		}

		@Override
		public void CreateToolBar() {
			// Both views share the same default toolbar, bound to the "main" actions and data
			// source.
			CreateDefaultToolBar("main", "main", "main", 0);
			CreateDefaultToolBar("grid", "main", "main", 0);
		}

		@Override
		public void CreateFilterBar() {
			
		}

		@Override
		public void CreateFooterBar() {
			
		}

		/**
		 * The page can close only if tm_MediosPago has at least one row. For example, zero rows
		 * shows an alert and returns false.
		 */
		@Override
		public Boolean CanClose() {

			Boolean mReturn = false;
			
			if(GetDataSourceFindById("main").GetCursor().getCursor().getCount()<=0){			
				gsAbstractMessage cTmpMessage = new gsAbstractMessage(context);
				cTmpMessage.setKind(pEnum.MensajeKind.Alert);
				cTmpMessage.setMessage(cCommon.getLanguageString(R.string.Debe_crear_como_minimo_un_Medio_de_Pago_));
				cTmpMessage.setExtendedInfo("");
				cTmpMessage.Run();
				mReturn = false;
			} else {
				mReturn = true;
				
				// A separate data source on connection "main" counts the rows whose Estado is 'A'.
				// If none, only a warning is shown: mReturn is already true, so three rows that
				// are all inactive still let the page close.
				gsGenericDataSource oTmpDs = new gsGenericDataSource(null);
				oTmpDs.setConnectionId("main");
				oTmpDs.setQuery("SELECT * FROM tm_MediosPago where Estado = 'A'");
				oTmpDs.ActivateDataConnection();
				
				if(oTmpDs.GetCursor().getCursor().getCount()<=0){								
					gsAbstractMessage cTmpMessage = new gsAbstractMessage(context);
					cTmpMessage.setKind(pEnum.MensajeKind.Alert);
					cTmpMessage.setMessage(cCommon.getLanguageString(R.string.Debe_crear_como_minimo_un_Medio_de_Pago_Contado_));
					cTmpMessage.setExtendedInfo("");
					cTmpMessage.Run();
				}
			}
			
			return mReturn;
			
		}
		
		
	// ASSIST --------------------------------------------
		
	public class aMediosPago_Card extends gsGenericData {
		
		/**
		 * The card is an inner class that edits one tender row. ODAEL_MODULE passes it the page's
		 * data sources, so it reads and posts the page's current row. It is sized 430 wide by 500
		 * high.
		 */
		public aMediosPago_Card(Object oWinParent,Context context){
			super(null);
			DataTable = "tm_MediosPago";
			
			Claves.add("Codigo");
			
			this.context = context;

			setWindowParent(oWinParent);
	    	
	    	gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
			
			setHelpCaption("");
			setHelpMessage("");
			
			setCardHeight(500);
			setCardWidth(430);

		}
		

		/**
		 * The card's working list of name translations for the row. It is null until
		 * ViewInitialized fills it, can be swapped out by the aMultiidioma editor, and is written
		 * back in cMedios_Card_OnAfterPost.
		 */
		ArrayList<ContentValues> TRANSLATION_VALUES = null;
		
		@Override
		public void CreateActions() {
			
		}

		// Habilita el campo Valor solo para el tipo "R"
		gsEditor.OnCurrentValueChangedListener OCVC = new gsEditor.OnCurrentValueChangedListener(){

			// Runs when Ed_Tipo changes. A null or empty value changes nothing. "R" enables
			// Ed_Valor. Any other value disables it and sets it to "0".
			@Override
			public void OnCurrentValueChanged(Object sender, Object value) {
				
				String mTMP = (String)value;
				if (pBasics.isNotNullAndEmpty(mTMP)){
					
					if (pBasics.isEquals(mTMP,"R")){
						((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Valor").getComponentReference()).setEnabled(true);
					} else {
						((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Valor").getComponentReference()).setEnabled(false);
						GetDataViewFindById("main").EditorCollectionFindByName("Ed_Valor").SetCurrentValue("0");
					}
					
				}
				
			}
        };

		@Override
		public void CreateDataConnection() {
			
		}

		@Override
		public void CreateFields() {
			
			// The payment-type domains are reloaded before the Ed_Tipo combo is built from them.
			cDominios.ReloadTiposPago();
			
			EditorAdd("main",pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"),"DM_CODIGO_20", 0);
			
			// A read-only flag image sits beside the name. ViewInitialized fills it with the
			// default language flag.
			EditorAdd("main",pEnum.EditorKindEnum.Image, "Ed_Image_First", null, 20, 140, 65, 55, "", null,"DM_NOMBRE_60", 0);
			GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_First").setEditorReadOnly(true);

			// On full-size screens the name box is 350 wide. Otherwise it is given -1, as are the
			// stretching grids above.
			if (pBasics.IsFullSize()){
				EditorAdd("main",pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 21, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"),"DM_NOMBRE_60", 0);
			}else{
				EditorAdd("main",pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 21, 140, -1, 65, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"),"DM_NOMBRE_60", 0);
			}

			// With exactly two languages, a second flag and the Ed_Nombre2 box are added.
			// Ed_Nombre2 has no bound field: ViewInitialized loads it and cMedios_Card_OnAfterPost
			// saves it through cTranslations. With one language neither branch adds anything.
			if (cTranslations.GetCount()==2) {
				EditorAdd("main",pEnum.EditorKindEnum.Image, "Ed_Image_Second", null, 20, 141, 65, 55, "", null,"DM_NOMBRE_60", 0);
				GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_Second").setEditorReadOnly(true);

				if (pBasics.IsFullSize()){
					EditorAdd("main",pEnum.EditorKindEnum.Edit, "Ed_Nombre2", null, 21, 141, 350, 65, cCommon.getLanguageString(R.string.Nombre), null,"DM_NOMBRE_60", 0);
				}else{
					EditorAdd("main",pEnum.EditorKindEnum.Edit, "Ed_Nombre2", null, 21, 141, -1, 65, cCommon.getLanguageString(R.string.Nombre), null,"DM_NOMBRE_60", 0);
				}
			}

			// With more than two languages, Ed_Nombre gets a language button instead, which opens
			// aMultiidioma for class "MPAG" and the current code.
			if (cTranslations.GetCount()>2) {
				GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").setTextMultiLanguage(true);
				GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").setOnControlLanguageClickListener(new gsEditor.OnEditorControlLanguageClickListener() {
					@Override
					public void onClick(Object sender, gsEditor gsEditor) {

						final aMultiidioma cI_I = new aMultiidioma(getWindowParent(),context);
						cI_I.setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
						cI_I.setCardKind(pEnum.CardKind.Unbound);
						cI_I.setCardParent(getWindowParent());
						cI_I.CLASE = "MPAG";
						cI_I.CODIGO = (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue();
						cI_I.TEXTONATIVO = (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").GetCurrentValue();
						// The editor receives the card's current list. On confirm the card takes
						// RESULT_TRANSLATION_VALUES. On cancel it takes back
						// cI_I.TRANSLATION_VALUES, which was set from that same list.
						cI_I.TRANSLATION_VALUES = TRANSLATION_VALUES;
						cI_I.setOnWindowCloseListener(new OnWindowCloseListener() {
							@Override
							public void Listener(boolean bResult) {
								if (bResult) {
									TRANSLATION_VALUES = cI_I.RESULT_TRANSLATION_VALUES;
								} else {
									TRANSLATION_VALUES = cI_I.TRANSLATION_VALUES;
								}
							}
						});
						cI_I.CreateLayout("main");
					}
				});
			}

			// Ed_Tipo uses the same region-dependent domain as the Tipo field.
			if (cCommon.IsRegionUsaAllCountry())
				EditorAdd("main",pEnum.EditorKindEnum.ComboBox, "Ed_Tipo", null, 20, 200, 225, 65, cCommon.getLanguageString(R.string.Tipo), GetDataSourceFindById("main").FieldCollectionFindByName("Tipo"),"DM_TIPO_PAGO", 0);
			else
				EditorAdd("main",pEnum.EditorKindEnum.ComboBox, "Ed_Tipo", null, 20, 200, 225, 65, cCommon.getLanguageString(R.string.Tipo), GetDataSourceFindById("main").FieldCollectionFindByName("Tipo"),"DM_TIPO_PAGO_NO_FEE", 0);
			
			EditorAdd("main",pEnum.EditorKindEnum.Switch, "Ed_Estado", null, 220, 86, 130, 65, cCommon.getLanguageString(R.string.Estado), GetDataSourceFindById("main").FieldCollectionFindByName("Estado"),"DM_ESTADO", 0);
			EditorAdd("main",pEnum.EditorKindEnum.Switch, "Ed_Imprimir", null, 221, 86, 130, 65, cCommon.getLanguageString(R.string.Imprimir), GetDataSourceFindById("main").FieldCollectionFindByName("Imprimir"),"DM_IMPRIMIR_TICKET", 0);
			EditorAdd("main",pEnum.EditorKindEnum.Switch, "Ed_AbrirCajon", null, 222, 86, 130, 65, cCommon.getLanguageString(R.string.Abrir_Cajon), GetDataSourceFindById("main").FieldCollectionFindByName("AbrirCajon"),"DM_ABRIR_CAJON", 0);
			
			// Ed_Imagen and Ed_Valor are added here, so both exist before OCVC is attached below
			// and before ViewInitialized enables or clears Ed_Valor.
			EditorAdd("main",pEnum.EditorKindEnum.Image, "Ed_Imagen", null, 20, 260, 155, 150, cCommon.getLanguageString(R.string.Imagen), GetDataSourceFindById("main").FieldCollectionFindByName("Imagen"),"DM_IMAGEN", 0);
			EditorAdd("main",pEnum.EditorKindEnum.Edit, "Ed_Valor", null, 205, 260, 155, 65, cCommon.getLanguageString(R.string.Valor), GetDataSourceFindById("main").FieldCollectionFindByName("Valor"),"DM_MONEY", 0);
			
			// "medios de pago" is the default section and image category for picking the picture.
			GetDataViewFindById("main").EditorCollectionFindByName("Ed_Imagen").setDefaultSection("medios de pago");
			GetDataViewFindById("main").EditorCollectionFindByName("Ed_Imagen").setImageDefaultCategory("medios de pago");
			
			// Listening on Ed_Tipo keeps Ed_Valor's enabled state in step with each type change.
			GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo").addOnCurrentValueChangedListener(OCVC);
			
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
		public void ViewInitialized(){
			
			// Base initialization runs first so the editors hold the row's values before they are
			// read.
			super.ViewInitialized();

			// Cargamos los valores que nos interesan
			String mTMP = (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo").GetCurrentValue();

			
			if (mTMP!=null){
				// Same rule as OCVC for the loaded type, but compared ignoring case here. A null
				// type leaves Ed_Valor untouched.
				if (mTMP.equalsIgnoreCase("R")){
					((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Valor").getComponentReference()).setEnabled(true);
				} else {
					((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Valor").getComponentReference()).setEnabled(false);
					GetDataViewFindById("main").EditorCollectionFindByName("Ed_Valor").SetCurrentValue("0");
				}
			}
			int LanguageCount=cTranslations.GetCount();
			// With one or more languages the first flag shows the default language. Ed_Image_First
			// is created in every case, so this lookup always finds it.
			if (LanguageCount>=1){
				GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_First").SetCurrentValue(cTranslations.GetDefaultLanguageFlag());
			}
			//-- si hay traduccion, llenamos la caja con el valor leido.
			if (LanguageCount==2) {
				// In two-language mode the second box stands for the language at position 0. When
				// editing, it shows the stored "MPAG" translation for the row's Codigo in that
				// language. When inserting it stays empty.
				GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_Second").SetCurrentValue(cTranslations.GetLanguageFlagAtPos(0));
				if (getCardKind() == pEnum.CardKind.Edit){
					int languageCode=cTranslations.GetLanguageCodeAtPos(0);
					String Value=cTranslations.GetTranslationForClassCode("MPAG",GetDataSourceFindById("main").GetCursor().getString("Codigo"),languageCode);
					GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre2").SetCurrentValue(Value);
				}
			}
			// Editing loads every stored translation for the row's Codigo. Inserting starts from
			// an empty list, so cMedios_Card_OnAfterPost never gets null from this path.
			if (getCardKind() == pEnum.CardKind.Edit){
				String sCode=GetDataSourceFindById("main").GetCursor().getString("Codigo");
				TRANSLATION_VALUES = cTranslations.GetAllTranslations("MPAG", sCode);
			} else {
				TRANSLATION_VALUES = new ArrayList<ContentValues>();
			}

		}
		
		/**
		 * These post hooks go on the data source that ODAEL_MODULE handed to the card.
		 * ManuallyDestroyComponents removes them again, so a closed card's hooks do not stay on
		 * that data source.
		 */
		@Override
		public  void ManuallyCreateComponents(){
			GetDataSourceFindById("main").addOnBeforePost(cMedios_Card_OnBeforePost);
			GetDataSourceFindById("main").addOnAfterPost(cMedios_Card_OnAfterPost);
		}
		
		@Override
		public void ManuallyDestroyComponents(){
			GetDataSourceFindById("main").removeOnBeforePost(cMedios_Card_OnBeforePost);
			GetDataSourceFindById("main").removeOnAfterPost(cMedios_Card_OnAfterPost);
		}
		
		//OnBeforePost del medio de pago
		protected gsGenericDataSource.OnBeforePost cMedios_Card_OnBeforePost = new gsGenericDataSource.OnBeforePost(){
			// Returning false blocks the post. A null row always blocks. Type "R" needs a
			// non-empty Valor and otherwise shows an alert.
			@Override
			public Boolean onBeforePost(pCursor oCursor, ContentValues cRowData,ContentValues cRowData_Before) {

				Boolean sReturn=false;
	
					if (cRowData!=null){
						
						if (pBasics.isEquals(cRowData.getAsString("Tipo"),"R")){
							if (pBasics.isNotNullAndEmpty(cRowData.getAsString("Valor"))){
								sReturn=true;
							} else {
								cCommon.ShowAbstractMessage(context,pEnum.MensajeKind.Alert,cCommon.getLanguageString(R.string.Los_medios_de_pago_de_tipo_Ticket_Restaurant_han_de_tener_un_valor_),"");
							}
						} else if (pBasics.isEquals(cRowData.getAsString("Tipo"),"P")){
							
							//Vbles configuracion tips
							Boolean cTIPS_activado = pBasics.isEquals("S",gsConfigData.GetConfig("CLNT","TIPS_ACTIVATED"));
							// Three client settings drive the "P" case: TIPS_ACTIVATED must be
							// "S", TIPS_MANUALAUTO must be "A", and TIPS_CODIGOPAGO names one
							// tender code.
							Boolean cTIPS_activado_MANUALAUTO = pBasics.isEquals("A",gsConfigData.GetConfig("CLNT","TIPS_MANUALAUTO"));
							String cTIPS_codigo_medio_pago = gsConfigData.GetConfig("CLNT","TIPS_CODIGOPAGO");
							
							//Es el medio de pago que se usa para hacer el tip
							if (pBasics.isEquals(cTIPS_codigo_medio_pago,cRowData.getAsString("Codigo"))){
								//Si tips activado y manual/auto
								if (cTIPS_activado && cTIPS_activado_MANUALAUTO) {
									
									//Si Estado activado --> OK
									if (pBasics.isEquals("A",cRowData.getAsString("Estado"))){
										// The "P" row is blocked only when all of these hold: its
										// Codigo equals TIPS_CODIGOPAGO, both settings match, and
										// Estado is anything other than "A". For example, with
										// tips "S" and mode "A", switching that code's Estado off
										// shows NO_SE_PUEDE_DESACTIVAR_TIP and returns false.
										sReturn=true;
									} else {
										cCommon.ShowAbstractMessage(context,pEnum.MensajeKind.Alert,cCommon.getLanguageString(R.string.NO_SE_PUEDE_DESACTIVAR_TIP),"");
									}
									
								} else {
									// Tips not active or not in mode "A", so this code's Estado is
									// not checked.
									sReturn=true;
								}
							} else {
								sReturn=true;
							}
						} else {
							// Any type other than "R" or "P" posts without checks.
							sReturn=true;
						}
						
					}

				return sReturn;
			};
		};
		
		
		protected gsGenericDataSource.OnAfterPost cMedios_Card_OnAfterPost = new gsGenericDataSource.OnAfterPost(){
			// After a post, the full translation list is saved under "MPAG" and the row's Codigo.
			@Override
			public void onAfterPost(pCursor oCursor, ContentValues cRowData,ContentValues cRowData_Before) {

				//-- Grabamos todas las traducciones
				cTranslations.SaveAllTranslations("MPAG", cRowData.getAsString("Codigo"), TRANSLATION_VALUES);
				//-- si solo hay 2 traducciones, aprovechamos para meter la traduccion
				if (cTranslations.GetCount() == 2) {
					// In two-language mode the Ed_Nombre2 text is then written for the language at
					// position 0. It runs after SaveAllTranslations, so it replaces any value the
					// list held for that language.
					int languageCode = cTranslations.GetLanguageCodeAtPos(0);
					String Value = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre2").GetCurrentValue();
					cTranslations.SetTranslationForClassCode("MPAG", cRowData.getAsString("Codigo"), languageCode, Value);
				}
				
			};
		};
		
	}


	
	/////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////

	
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener(){
		// ODAEL de la actividad
		@Override
		public Boolean OnDataActionExecute(gsAction action) {
			
			// Returns true for the actions it handles (Insert and Edit) and false for every other
			// action.
			Boolean bReturn = false;

			switch (action.getAction()) {

			case Insert:				
				
				bReturn = true;
				
				// The card shares this page's window parent and data sources. The card kind
				// decides whether ViewInitialized loads the existing row's translations.
				aMediosPago_Card aMP_C = new aMediosPago_Card(getWindowParent(),context);
				aMP_C.setCardCaption(cCommon.getLanguageString(R.string.Insertar_Medio_de_Pago));
				aMP_C.setCardKind(pEnum.CardKind.Insert);	
				aMP_C.setCardParent(getWindowParent());
				aMP_C.setDataSources(getDataSources());
				aMP_C.CreateLayout("main");
				
				break;
			case Edit:
				
				bReturn = true;
				
				// The Edit case reuses the aMP_C declared in the Insert case, which is allowed
				// because all cases of a switch share one scope.
				aMP_C = new aMediosPago_Card(getWindowParent(),context);
				aMP_C.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Medio_de_Pago));
				aMP_C.setCardKind(pEnum.CardKind.Edit);	
				aMP_C.setCardParent(getWindowParent());
				aMP_C.setDataSources(getDataSources());
				aMP_C.CreateLayout("main");
				
				break;

			default:
				bReturn = false;
				break;
			}
			
			return bReturn;
		}
	};
	
}
