/*
 * Maintains the tm_Descuentos table as a grid page, with a pop-up card for inserting and editing
 * one discount. The outer class builds the page inside a parent layout, defines the five fields
 * and their grid columns, and loads rows ordered by Nombre. Insert, Edit and Delete go through
 * ODAEL_MODULE, which checks the user's permission first. Insert and Edit open the inner card,
 * which is handed the page's data sources and enables either the percentage or the amount editor
 * depending on Tipo. Before a post the card checks the percentage range for Tipo "1", and before a
 * delete the page asks cQuestions whether the code may be removed.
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
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cQuestions;
import com.zenvatix.siodroid.database.cDBUsuarios;

public class aDescuentos extends gsGenericData {

	/**
	 * Set by InstantiatePage to the layout returned by the inflater, and emptied and cleared in
	 * Close.
	 */
	private LinearLayout TMP;
	
	/**
	 * Card form used for both insert and edit. Its CreateDataConnection is empty, so it has no
	 * query of its own and works on the data sources given to it through setDataSources before
	 * CreateLayout.
	 */
	class aDescuentos_Card extends gsGenericData {
		public String WhereCondition;

		public aDescuentos_Card(Object parent, Context context) {
			super(null);
			this.DataTable = "tm_Descuentos";
			// Codigo is the key column, the same key the outer page uses.
			this.Claves.add("Codigo");
			this.context = context;
			this.setWindowParent(parent);
			this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
			this.setHelpCaption("");
			this.setHelpMessage("");
			this.setCardHeight(580);
			this.setCardWidth(620);
		}

		@Override
		public void CreateDataConnection() {
		}

		@Override
		public void CreateFields() {
			// GetDataSourceFindById("main") must already resolve here, which holds only because
			// the caller passes the page's data sources in before CreateLayout.
			this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), this.GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
			this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 140, 500, 65, cCommon.getLanguageString(R.string.Nombre), this.GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
			this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tipo", null, 20, 200, 160, 65, cCommon.getLanguageString(R.string.Tipo_Descuento), this.GetDataSourceFindById("main").FieldCollectionFindByName("Tipo"), "DM_TIPO_DESCUENTO", 0);
			// Ed_Descuento is bound to the Porcentaje field and Ed_Importe to Importe; depending
			// on Tipo, one of the two is disabled and set to 0.
			this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Descuento", null, 20, 260, 125, 65, cCommon.getLanguageString(R.string.__Dto_), this.GetDataSourceFindById("main").FieldCollectionFindByName("Porcentaje"), "DM_PERCENT_2DEC", 0);
			this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", null, 220, 260, 125, 65, cCommon.getLanguageString(R.string.Imp__Dto_), this.GetDataSourceFindById("main").FieldCollectionFindByName("Importe"), "DM_MONEY", 0);
			// Registered after Ed_Tipo has been added, because the lookup by name needs the editor
			// to exist.
			this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo").addOnCurrentValueChangedListener(cPopup_Descuentos_Card_OnCurrentValueChanged);
		}

		@Override
		public void CreateActions() {
		}

		@Override
		public void ManuallyCreateComponents(){
			// Paired with the removal in ManuallyDestroyComponents, so the check does not stay
			// attached to the data source after the card is gone.
			this.GetDataSourceFindById("main").addOnBeforePost(cDescuentos_Card_OnBeforePost);
		}
		
		@Override
		public void ManuallyDestroyComponents(){
			this.GetDataSourceFindById("main").removeOnBeforePost(cDescuentos_Card_OnBeforePost);
		}
		
		@Override
		protected void ViewInitialized(){
			// The snapshot is keyed by editor name, so Ed_Tipo is used and not the field name
			// Tipo. The checks below put the card in the same state the Tipo change listener
			// would, so a card opened on an existing record starts with the right editor enabled.
			String val = this.GetValuesSnapshot("main").getAsString("Ed_Tipo"); 
			if (pBasics.isEquals("1", val)){
				// Desactivo Ed_Importe, activo descuento, y pongo a 0 "Ed_Importe".
				((gsAbstractEditText) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").getComponentReference()).setEnabled(false);
				this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").SetCurrentValue("0");
				((gsAbstractEditText) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Descuento").getComponentReference()).setEnabled(true);
			}

			// Types "2" and "3" get identical handling, and any other value, null included, leaves
			// both editors as they are.
			if (pBasics.isEquals("2", val)){
				// Desactivo Ed_Descuento, activo importe, y pongo a 0 "Ed_Descuento".
				((gsAbstractEditText) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Descuento").getComponentReference()).setEnabled(false);
				this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Descuento").SetCurrentValue("0");
				((gsAbstractEditText) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").getComponentReference()).setEnabled(true);
			}

			if (pBasics.isEquals("3", val)){
				// Desactivo Ed_Descuento, activo importe, y pongo a 0 "Ed_Descuento".
				((gsAbstractEditText) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Descuento").getComponentReference()).setEnabled(false);
				this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Descuento").SetCurrentValue("0");
				((gsAbstractEditText) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").getComponentReference()).setEnabled(true);
			}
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

		/**
		 * Rejects the post only for Tipo "1"; for types "2" and "3" neither Porcentaje nor Importe
		 * is checked. Returning false stops the post, and the card remains open with the alert
		 * shown.
		 */
		protected gsGenericDataSource.OnBeforePost cDescuentos_Card_OnBeforePost
		= new gsGenericDataSource.OnBeforePost(){

			@Override
			public Boolean onBeforePost(pCursor currentRecord,
					ContentValues currentValues, ContentValues oldValues) {
				if (pBasics.isEquals("1", currentValues.getAsString("Tipo"))){
					String val = currentValues.getAsString("Porcentaje");
					try {
						// A null or non-numeric Porcentaje makes Double.valueOf throw, which is
						// caught below and reported as Descuento_Invalido. For example, "abc"
						// gives that message, and "12.5" passes on to the range check.
						double dbl = Double.valueOf(val);
						// Both bounds are inclusive: 0 and 100 are accepted, while 100.01 or -1
						// gives Descuento_No_Permitido.
						if (!((dbl >= 0) && (dbl <= 100))){
							cCommon.ShowAbstractMessage(aDescuentos_Card.this.context,pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Descuento_No_Permitido),"");
							return false;
						}
					}
					catch (Exception e){
						cCommon.ShowAbstractMessage(aDescuentos_Card.this.context,pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Descuento_Invalido),"");
						return false;
					}
				}
				return true;
			}};
			
		/**
		 * Runs whenever the Tipo combo changes and applies the same rules as ViewInitialized: "1"
		 * enables the percentage, while "2" or "3" enable the amount.
		 */
		gsEditor.OnCurrentValueChangedListener cPopup_Descuentos_Card_OnCurrentValueChanged = new gsEditor.OnCurrentValueChangedListener() {
			@Override
			public void OnCurrentValueChanged(Object sender, Object CurrentValue) {
				// opcion por descuento
				String val = (String) CurrentValue;
				if (pBasics.isEquals("1", val)){
					// Desactivo Ed_Importe, activo descuento, y pongo a 0 "Ed_Importe".
					((gsAbstractEditText) aDescuentos_Card.this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").getComponentReference()).setEnabled(false);
					// Zeroing the editor that is being disabled means that switching type clears
					// whatever was typed under the other type.
					aDescuentos_Card.this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").SetCurrentValue("0");
					((gsAbstractEditText) aDescuentos_Card.this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Descuento").getComponentReference()).setEnabled(true);
				}



				if (pBasics.isEquals("2", val)){
					// Desactivo Ed_Descuento, activo importe, y pongo a 0 "Ed_Descuento".
					((gsAbstractEditText) aDescuentos_Card.this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Descuento").getComponentReference()).setEnabled(false);
					aDescuentos_Card.this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Descuento").SetCurrentValue("0");
					((gsAbstractEditText) aDescuentos_Card.this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").getComponentReference()).setEnabled(true);
				}

				if (pBasics.isEquals("3", val)){
					// Desactivo Ed_Descuento, activo importe, y pongo a 0 "Ed_Descuento".
					((gsAbstractEditText) aDescuentos_Card.this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Descuento").getComponentReference()).setEnabled(false);
					aDescuentos_Card.this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Descuento").SetCurrentValue("0");
					((gsAbstractEditText) aDescuentos_Card.this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").getComponentReference()).setEnabled(true);
				}
			}
		};

	}
		
	/**
	 * The parent must be a LinearLayout, because InstantiatePage inflates the page into it.
	 */
	public aDescuentos(Object parent, Context context, cSiodroidActivity ActivityForm) {
		super(null);		
		this.context = context;
		this.Claves.add("Codigo");
		// InstantiatePage reads this.context, so context has to be set before this call.
		this.InstantiatePage((LinearLayout) parent, R.string.Descuentos);
		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		
		ActivityForm.setHelpCaption(R.string.Ayuda___Mantenimiento_de_Descuentos);
		ActivityForm.setHelpMessage(R.string.HELPDESCUENTOS);
		ActivityForm.setSHelpCaption("Ayuda___Mantenimiento_de_Descuentos");
		// The activity gets two help captions and two help messages: one pair as resource ids, the
		// other pair as a string key and a section from cHelpWrapper.
		ActivityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Discounts));
		
		pEnum.pageLayout tmp = this.PageLayout;
		this.PageLayout = pEnum.pageLayout.Single_Actions;
		this.ActivityMenu = ActivityForm.ActivityMenu;
		this.ActivityForm = ActivityForm;
		
		// Sends data actions to ODAEL_MODULE, which decides per action whether the page handles it
		// itself.
		this.setOnDataActionAlternative(ODAEL_MODULE);
	}

	/**
	 * Inflating with a non-null root attaches the layout to tmpLayout and returns tmpLayout
	 * itself. TMP is therefore the parent passed in, and the findViewById calls search the whole
	 * parent.
	 */
	public void InstantiatePage(LinearLayout tmpLayout, int Caption) {
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		this.TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, tmpLayout);
		this.viewRoot = (RelativeLayout)this.TMP.findViewById(R.id.assistpagebody);
		((TextView) this.TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(Caption));
		((TextView) this.TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		// The same translated text is used both as the visible caption and as the card caption.
		this.setCardCaption(cCommon.getLanguageString(Caption));
	}
	
	/**
	 * Calls super.Close first, then empties the layout held in TMP and drops the reference. The
	 * null check makes a second Close do nothing more than super.Close.
	 */
	@Override
	public void Close(){
		super.Close();
		if (this.TMP != null){
			this.TMP.removeAllViews();
			this.TMP.removeAllViewsInLayout();
			this.TMP = null;
		}
	}

	@Override
	public void CreateFields() {
		this.FieldAdd("main", "Codigo","DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_DESCUENTO");
		this.FieldAdd("main", "Nombre","DM_NOMBRE_60", true, false);
		this.FieldAdd("main", "Tipo","DM_TIPO_DESCUENTO", true, false, "1");
		this.FieldAdd("main", "Porcentaje","DM_PERCENT_2DEC", true, false, 0.0f);
		this.FieldAdd("main", "Importe","DM_MONEY", true, false, 0.0f);

		// The grid is added before its columns, because each column editor below looks up
		// Gr_Descuentos by name as its parent.
		this.EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Descuentos", null, 50, 90, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Descuentos), this.GetDataSourceFindById("main"), true, "",0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Descuentos"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), this.GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Descuentos"), 50, 210, 325, cCommon.getLanguageString(R.string.Nombre), this.GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Tipo", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Descuentos"), 50, 210, 120, cCommon.getLanguageString(R.string.Tipo), this.GetDataSourceFindById("main").FieldCollectionFindByName("Tipo"), "DM_TIPO_DESCUENTO", 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Porcentaje", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Descuentos"), 50, 210, 100, cCommon.getLanguageString(R.string.__Dto_), this.GetDataSourceFindById("main").FieldCollectionFindByName("Porcentaje"), "DM_PERCENT_2DEC", 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Descuentos"), 50, 210, 100, cCommon.getLanguageString(R.string.Imp__Dto_), this.GetDataSourceFindById("main").FieldCollectionFindByName("Importe"), "DM_MONEY", 0);
		
	}

	@Override
	public void CreateDataConnection() {
		// The table name is set separately from the SELECT, and the delete check is attached to
		// the same data source.
		this.QueryAdd("main", "SELECT * FROM tm_Descuentos order by Nombre", "main");
		this.GetDataSourceFindById("main").setTableName("tm_Descuentos");
		this.GetDataSourceFindById("main").addOnBeforeDelete(cDescuentos_OnBeforeDelete);
	}
	
	/**
	 * Asks cQuestions.CanDeleteDescuento about the record's Codigo, and the holder receives the
	 * reason text. When deletion is refused, that text is shown in an alert and false blocks the
	 * delete.
	 */
	gsGenericDataSource.OnBeforeDelete cDescuentos_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {
		@Override
		public Boolean onBeforeDelete(pCursor currentRecord, ContentValues currentValues) {
			
			cQuestions.Holder holder = new cQuestions.Holder<>(null);
			
			if (!cQuestions.CanDeleteDescuento(currentValues.getAsString("Codigo"), null, holder)){												
			  	gsAbstractMessage m = new gsAbstractMessage(context);
				m.setKind(pEnum.MensajeKind.Alert);
				m.setMessage((String) holder.value);
				m.setExtendedInfo("");
				m.Run();	
				return false;
			}
			
			return true;
		}
	};
	
	@Override
	public void CreateActions() {
		// Builds the standard actions on data source and view "main"; the Insert, Edit and Delete
		// actions reach ODAEL_MODULE.
		this.CreateDefaultActions("main", "main");
	}

	@Override
	public void CreateToolBar() {
		// The standard toolbar is created only when cCore.ConnectionKind is local; for any other
		// connection kind the page has none.
		if (cCore.ConnectionKind == cCore.ConnectionKindEnum.local) this.CreateDefaultToolBar("main", "main", "main",0);
	}

	@Override
	public void CreateFilterBar() {
	}

	@Override
	public void CreateFooterBar() {
	}
	
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener(){
		@Override
		public Boolean OnDataActionExecute(gsAction action) {
			// True marks an action as handled here. False, as in the default case, leaves it to
			// the standard handling.
			switch (action.getAction()) {
			case Insert:
				// Insert and Edit both require UP_CREATEDISCOUNTS. When the user lacks it, a toast
				// is shown and true is returned, so nothing else runs for that action.
				if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_CREATEDISCOUNTS)){
					aDescuentos_Card card = new aDescuentos_Card(aDescuentos.this.getWindowParent(), aDescuentos.this.context);
	                card.setCardCaption(cCommon.getLanguageString(R.string.Insertar_Descuento));
	                card.setCardKind(pEnum.CardKind.Insert);
	                card.setCardParent(aDescuentos.this.getWindowParent());
	                // The card is given the page's data sources before CreateLayout, because its
	                // CreateFields looks up "main" in them.
	                card.setDataSources(aDescuentos.this.getDataSources());
	                card.CreateLayout("main");
	                return true;
				}
				else
					gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
					
					return true;
				
			case Edit:
				// Same as Insert, except for the caption and CardKind.Edit.
				if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_CREATEDISCOUNTS)){
					aDescuentos_Card card = new aDescuentos_Card(aDescuentos.this.getWindowParent(), aDescuentos.this.context);
	                card.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Descuento));
	                card.setCardKind(pEnum.CardKind.Edit);
	                card.setCardParent(aDescuentos.this.getWindowParent());
	                card.setDataSources(aDescuentos.this.getDataSources());
	                card.CreateLayout("main");
	                return true;
				}
				else
					gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
					
					return true;
	           	
			case Delete:				
				// Delete uses the same permission as Insert and Edit.
				if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_CREATEDISCOUNTS)){
					// An allowed user gets false, which hands the delete to the standard handling
					// instead of handling it here.
					return false;
				}
				else{
					gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.usuarionoautorizado));					
					return true;
				}	
					
			default:
				return false;
			}
		}
	};
	
}
