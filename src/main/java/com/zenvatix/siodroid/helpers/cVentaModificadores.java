/*
 * Shows a card for one article, whose code is in Master, with one button grid per modifier group
 * linked to that article. The user picks values, and the picks are copied to and from a ticket
 * line's modifier list. CreateDataConnection runs the group query into MODIFICADORES and registers
 * one value data source per group. CreateFields must run after it, because it walks the same
 * cursor to build one grid per group. ViewInitialized fills the captions and preselects the values
 * already on LineaActual, and the OK button writes the selection back; when TicketActual or
 * LineaActual is null, neither copy step reads or writes anything.
 */
package com.zenvatix.siodroid.helpers;

import android.app.Activity;
import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsEditGridView;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.cTranslations;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketLineaModificador;

import java.util.ArrayList;

public class cVentaModificadores extends gsGenericData {

	/**
	 * -1 means no language was chosen: captions and value names then come from the database
	 * columns, and the translation listener on the grids is not attached.
	 */
	public int mLanguage = -1;

	/**
	 * One row per modifier group linked to the article. CreateDataConnection, CreateFields and
	 * both copy methods each rewind this cursor and walk it, leaving it past the last row.
	 */
	gsGenericDataSource MODIFICADORES;
	gsEditor jADFamilias;

	public Object CallbackObject;

	/**
	 * Receives 0 after OK has stored the selection and 1 when the cancel dialog closes;
	 * OnSetValueButtonClick forwards to it.
	 */
	public aArticulosHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;
	public void setOnSetValueButtonClickHandler(aArticulosHelper.OnSetValueButtonClickSuplementosHandler eventHandler) {
		onSetValueButtonClickHandler = eventHandler;
	}

	public cVentaModificadores(Object oParent, final Context Context, boolean isKiosk) {
		super(null);

		// The card is keyed on tm_Familias.Codigo, but the grids are fed by the per-group data
		// sources added in CreateDataConnection.
		this.DataTable = "tm_Familias";
		this.Claves.add("Codigo");

		this.context = Context;
		this.setWindowParent(oParent);
		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		IsKiosk = isKiosk;
		if (IsKiosk) {
			this.fullScreen = false;
		}

		// Both IsKiosk and the inherited isKiosk are read below. isKiosk is only raised to true
		// here, so a non-kiosk card keeps whatever value it already had.
		if (IsKiosk)
			this.isKiosk = true;

		this.setHelpCaption("");
		this.setHelpMessage("");

		// Kiosk cards are sized from the screen. For example, a 1080-pixel-high screen in forced
		// landscape gives a height of 1080 / 1.2 = 900. A non-kiosk card is always 660 by 660.
		if (this.isKiosk) {
            if(pBasics.isPlusMiniKiosk()){
                if (pBasics.isForcedLandscape())
                {
                    this.setCardHeight((int) (pBasics.getScreenHeight() / (float)1.2));
                    this.setCardWidth((int) (pBasics.getScreenWidth() / (float)1.5));
                }
                else
                {
                    this.setCardHeight((int) (pBasics.getScreenHeight() / (float)1.8));
                    this.setCardWidth((int) (pBasics.getScreenWidth() / (float)1.5));
                }
            }
            else {
                if (pBasics.isForcedLandscape()) {
                    this.setCardHeight((int) (pBasics.getScreenHeight() / (float) 1.2));
                    this.setCardWidth((int) (pBasics.getScreenWidth() / (float) 1.5));
                } else {
                    this.setCardHeight((int) (pBasics.getScreenHeight() / (float) 1.4));
                    this.setCardWidth((int) (pBasics.getScreenWidth() / (float) 1.3));
                }
            }
		}
		else
		{
			this.setCardHeight(660);
			this.setCardWidth(660);
		}

		// Button presses on the card go to TheCard_OnButtonClick, which reacts to BTOK and
		// BTCANCEL.
		this.setOnUnboundExitListener(TheCard_OnButtonClick);

		this.PageLayout = pEnum.pageLayout.Single_Not_Scroll;

		Suplementos = new ArrayList<String>();
	}	
	
	@Override
	public void CreateDataConnection() {

        // Master must be set before this runs, since this query and the group query both filter on
        // it. The article row feeds the Codigo, Nombre and Imagen fields declared in CreateFields.
        QueryAdd("articulo","SELECT * FROM tm_Articulos where Codigo ='" + pBasics.Normalize(Master) + "'", "main");

		MODIFICADORES = new gsGenericDataSource(null);
		MODIFICADORES.setConnectionId("main");

        MODIFICADORES.setQuery("SELECT * FROM tm_ArticulosModificadores A, t0_Modificadores M where M.Codigo = A.Codigo_Modificador and A.Codigo_Articulo = '"+ pBasics.Normalize(Master) + "'");

		// Activated at once so its cursor can be walked right here to declare the per-group fields
		// and queries.
		MODIFICADORES.ActivateDataConnection(false);
		MODIFICADORES.GetCursor().moveToFirst();

		while(!MODIFICADORES.GetCursor().getCursor().isAfterLast()){

			// Each group gets its own data source, named after its modifier code, with the Codigo
			// and Nombre of its values. CreateFields finds it again by that name to bind the grid
			// of the same name.
			this.FieldAdd(MODIFICADORES.GetCursor().getString("Codigo_Modificador"), "Codigo", "DM_CODIGO_20", true,
					false);

			this.FieldAdd(MODIFICADORES.GetCursor().getString("Codigo_Modificador"), "Nombre", "DM_NOMBRE_60", true,
					false);

			String SQL = "SELECT * FROM t0_ModificadoresValores where Codigo_Modificador = '" + MODIFICADORES.GetCursor().getString("Codigo_Modificador") + "'";
			this.QueryAdd(MODIFICADORES.GetCursor().getString("Codigo_Modificador"), SQL, "main", false);

			MODIFICADORES.GetCursor().moveToNext();
		}

	}	
	
	@Override
	public void CreateFields() {
		
		this.FieldAdd("articulo", "Codigo", "DM_CODIGO_20", false, true);
		this.FieldAdd("articulo", "Nombre", "DM_NOMBRE_60", false, true);
		this.FieldAdd("articulo", "Imagen", "DM_IMAGEN", false, true);

		int[] gridColors;
		switch(psCommon.currentPragma.PRAGMAKIND){
			case factorypos_cashr_market:
			case factorypos_market:
				gridColors = new int[]{0xFFFFCDD2, 0xFFB3E5FC, 0xFFC8E6C9, 0xFFD1C4E9};
				break;
			default:
				gridColors = new int[]{0xFFB3E5FC, 0xFFC8E6C9, 0xFFD1C4E9, 0xFFFFCDD2};
				break;
		}

		// The non-kiosk layout puts the name on row 1 and the explanation on row 2; its caption is
		// only a placeholder until ViewInitialized replaces it. The kiosk layout puts 24-high
		// separators on rows 2 and 4 around a fixed explanation on row 3. Edd_Panel1 hosts the
		// group grids in both layouts.
		if (!IsKiosk){
			EditorAdd("main", pEnum.EditorKindEnum.Label, "Edd_Nombre", null, 2, 1, -1, -2, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
			GetDataViewFindById("main").EditorCollectionFindByName("Edd_Nombre").setLabelClass("HELPER_CENTER_BOLD");
			EditorAdd("main", pEnum.EditorKindEnum.Label, "Edd_Explanation", null, 2, 2, -1, -2, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
			GetDataViewFindById("main").EditorCollectionFindByName("Edd_Explanation").setLabelClass("HELPER_CENTER");
			EditorAdd("main", pEnum.EditorKindEnum.PanelLinear, "Edd_Panel1", null, 21, 60, -1, -1, null, null, "DM_NOMBRE_60", 0);
		}
		else
		{
			EditorAdd("main", pEnum.EditorKindEnum.Label, "Edd_Nombre", null, 2, 1, -1, -2, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
			GetDataViewFindById("main").EditorCollectionFindByName("Edd_Nombre").setLabelClass("KIOSK_HELPER_CAPTION");

			EditorAdd("main", pEnum.EditorKindEnum.Panel, "Edd_Separator", null, 2, 2, -1, 24, "", null, "DM_NOMBRE_60", 0);
			GetDataViewFindById("main").EditorCollectionFindByName("Edd_Separator").setLabelClass("Separator");

			EditorAdd("main", pEnum.EditorKindEnum.Label, "Edd_Explanation", null, 2, 3, -1, -2, cCommon.getLanguageString(R.string.Modifiers_Explanation), null, "DM_NOMBRE_60", 0);
			GetDataViewFindById("main").EditorCollectionFindByName("Edd_Explanation").setLabelClass("KIOSK_HELPER_EXPLANATION");

			EditorAdd("main", pEnum.EditorKindEnum.Panel, "Edd_Separator1", null, 2, 4, -1, 24, "", null, "DM_NOMBRE_60", 0);
			GetDataViewFindById("main").EditorCollectionFindByName("Edd_Separator1").setLabelClass("Separator");

			EditorAdd("main", pEnum.EditorKindEnum.PanelLinear, "Edd_Panel1", null, 21, 60, -1, -1, null, null, "DM_NOMBRE_60", 0);
		}
		
		
		
		gsEditor editor = null;
		int currentWeight = 0;

		// Counts the groups built so far, so it is the 1-based position of the current grid; it
		// picks the color and detects the last grid.
		MAX_NUM=0;
		
		MODIFICADORES.GetCursor().moveToFirst();
		while(!MODIFICADORES.GetCursor().getCursor().isAfterLast()){

			MAX_NUM++;
			
			pBasics.getScreenWidth((Activity) context);
			
			// With no language or the default one, the grid caption is the group's Nombre column;
			// otherwise it is the MODC translation of its modifier code.
			if((this.mLanguage == -1) || (this.mLanguage == cTranslations.GetDefaultLanguageIso()))
			{	
			this.EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, MODIFICADORES.GetCursor().getString("Codigo_Modificador"),
				GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel1"), 0, 0, 0, -1,
				MODIFICADORES.GetCursor().getString("Nombre"), this.GetDataSourceFindById(MODIFICADORES.GetCursor().getString("Codigo_Modificador")), true, "", 0);
			}
			else
			{
				this.EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, MODIFICADORES.GetCursor().getString("Codigo_Modificador"),
					GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel1"), 0, 0, 0, -1,
					cTranslations.GetTranslationForClassIso("MODC", MODIFICADORES.GetCursor().getString("Codigo_Modificador"), this.mLanguage), this.GetDataSourceFindById(MODIFICADORES.GetCursor().getString("Codigo_Modificador")), true, "", 0);
			}

			editor = GetDataViewFindById("main").EditorCollectionFindByName(MODIFICADORES.GetCursor().getString("Codigo_Modificador"));

			// The last grid takes the remainder so the weights add up to 1000
			if(MAX_NUM==MODIFICADORES.GetCursor().getCount()){
				// For example, three groups give 333, 333 and then 1000 - 666 = 334, while a
				// single group takes the whole 1000.
				currentWeight = 1000-currentWeight;
				editor.setWeight(currentWeight);
			}
			else{
				editor.setWeight(1000/MODIFICADORES.GetCursor().getCount());
				currentWeight = currentWeight+1000/MODIFICADORES.GetCursor().getCount();
			}
			
			editor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
			
			editor.setGridItemsType("Articulo");
			editor.setGridCellsCanDecreaseSize(false);
			editor.setGridCellsCanIncreaseSize(false);

			// Outside kiosk mode each grid has 2 columns and 8 rows. Below 8-inch screens, text
			// shrinks to 10 when several groups share the panel, else it is 13.
			if (!isKiosk) {
				editor.setGridCols(2);
				editor.setGridColsLow(2);
				editor.setGridRows(8);
				if(pBasics.isPlus8Inch()){
					editor.setGridElementoHeight(120);
				}
				else{
					if(MODIFICADORES.GetCursor().getCount() > 1){
						editor.setGridElementoTextSize(10);
					}else {
						editor.setGridElementoTextSize(13);
					}
					editor.setGridElementoHeight(70);
				}
			}
			else {
				// In kiosk mode, fewer groups give wider grids. Portrait gives 3 columns for one
				// group, 2 for two or three groups and 1 for four or more; landscape gives 5, 3
				// and 1.
				if (pBasics.isForcedPortrait()) {
					if(MODIFICADORES.GetCursor().getCount() <= 1){
						editor.setGridCols(3);
					} else if(MODIFICADORES.GetCursor().getCount() <= 3){
						editor.setGridCols(2);
					} else if(MODIFICADORES.GetCursor().getCount() > 3){
						editor.setGridCols(1);
					}

					editor.setGridColsLow(1);
					editor.setGridRows(11);
					editor.setGridItemsHeight(pBasics.DPtoPixels(60));

					editor.setGridElementoWidth(MODIFICADORES.GetCursor().getCount());

				} else {
					if(MODIFICADORES.GetCursor().getCount() <= 1){
						editor.setGridCols(5);
					} else if(MODIFICADORES.GetCursor().getCount() <= 3 ){
						editor.setGridCols(3);
					} else if(MODIFICADORES.GetCursor().getCount() > 3){
						editor.setGridCols(1);
					}

					editor.setGridColsLow(1);
					editor.setGridRows(11);
					editor.setGridItemsHeight(pBasics.DPtoPixels(60));

					editor.setGridElementoWidth(MODIFICADORES.GetCursor().getCount());

				}
			}

			// Colors cycle every four grids, so the first and fifth grids both use gridColors[0].
			editor.setGridItemsColor(gridColors[(MAX_NUM - 1) % 4]);

			editor.setIsFancy(true);
			editor.setIsKiosk(isKiosk);
			editor.setButtonsGridMode(pEnum.ButtonsGridModeEnum.EditOne);

			// The copy methods read and fill MultiSelectedValues of each grid's component with
			// value codes, which come from the Codigo field bound here.
			editor.setFieldCodigo(this.GetDataSourceFindById(MODIFICADORES.GetCursor().getString("Codigo_Modificador")).FieldCollectionFindByName("Codigo"));
			editor.setFieldImage(null);
			editor.setFieldOrder(null);
			editor.setFieldSelected(null);
			editor.setFieldTexto(this.GetDataSourceFindById(MODIFICADORES.GetCursor().getString("Codigo_Modificador")).FieldCollectionFindByName("Nombre"));

			// The listener is attached for any chosen language. It only replaces the button text
			// with the MODV translation of the value code when that language differs from the
			// default; otherwise it returns the text it was given.
			if(this.mLanguage != -1)
			{
				editor.setButtonCustomizeValueListener(new gsEditor.OnButtonCustomizeValueListener(){
					@Override
					public Object CustomizeValue(Object value, com.zenvatix.siobase.persistence.gsEditor editor, Object key, Object notifier) 
					{
						if(mLanguage != -1 && (mLanguage != cTranslations.GetDefaultLanguageIso()))
							notifier = cTranslations.GetTranslationForClassIso("MODV", (String)key, mLanguage);
						
						return notifier;
					}
				});
			}

			editor.setGridCanChangeValues(false);
			
			MODIFICADORES.GetCursor().moveToNext();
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

	@Override
	public void CreateActions() {

	}

	@Override
	public void DataInitialized() {

		// Positions the article cursor on its first row, the one matching Master.
		this.GetDataSourceFindById("articulo").GetCursor().moveToFirst();

	}

	@Override
	public void ViewInitialized() {

		// The kiosk title uses the product name translated to mLanguage. The non-kiosk title
		// always passes -1, and the placeholder explanation is replaced with the
		// HELPER_MODIFICADORES_EXPLANATION text. The null checks let either label be absent.
		if (isKiosk) {
			if (this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Nombre") != null) {
				this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Nombre").SetCurrentValue(cPersistArticulos.getProductoNombreTranslated(this.Master, cTicket.GetNombreArticulo(this.Master), mLanguage));
			}
		}
		else
		{
			if (this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Nombre") != null) {
				this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Nombre").SetCurrentValue(cPersistArticulos.getProductoNombreTranslated(this.Master, cTicket.GetNombreArticulo(this.Master), -1));
			}
			if (this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Explanation") != null) {
				this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Explanation").SetCurrentValue(cCommon.getLanguageString("HELPER_MODIFICADORES_EXPLANATION"));
			}

		}

		// Runs last, so the grids built in CreateFields exist when the current line's values are
		// preselected.
		LineaTicketToModificadores();
	}

	/*
	 * 
	 * EVENTOS
	 * 
	 */

	protected gsGenericData.OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {

		@Override
		public Boolean Listener(gsEditor Editor) {

			// Stays false for BTCANCEL and any other button, so only BTOK returns true. The cancel
			// dialog is non-modal: the listener returns at once, and the dialog callback closes
			// the card itself.
			Boolean rt = false;

			if (pBasics.isEquals(Editor.getEditorName(), "BTOK")) {
				// Writes the grid selection to LineaActual before the handler is told 0, so the
				// handler sees the updated modifiers.
				ModificadoresToLineaTicket();

				OnSetValueButtonClick(0, null);

				return true;
			}

			if (pBasics.isEquals(Editor.getEditorName(), "BTCANCEL")) {

				pQuestion.OnDialogResult diagres = new pQuestion.OnDialogResult() {
					@Override
					public void onResult(Object sender, pQuestion.DialogResult result) {
						// Only an OK answer clears the modifiers, under the lock of the line's own
						// ticket, or with no lock when the line has none. Any answer still
						// notifies the handler with 1 and closes the card, so declining keeps the
						// line's modifiers.
						if (result == pQuestion.DialogResult.OK) {
							if(LineaActual != null) {
								LineaActual.Freeze();
                                if (LineaActual.TicketRef != null) {
                                    synchronized (LineaActual.TicketRef.modificadoresLockObject) {
                                        LineaActual.GetModificadores().clear();
                                    }
                                } else {
                                    LineaActual.GetModificadores().clear();
                                }
                                LineaActual.UnFreeze();
                            }
						}

						OnSetValueButtonClick(1, null);

						// BeforeClose, Close and then Dismiss of the unbound card run in this
						// order, after the handler has been notified.
						BeforeClose();
						Close();
						TheCardUnbound.Dismiss();
					}
				};
				
				pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_eliminar_los_modificadores_del_articulo__), context, diagres);

			}

			return rt;
		}
	};

	/**
	 * Returns the handler's answer, or false when no handler is set.
	 */
	protected boolean OnSetValueButtonClick(int expressResult, ArrayList<String> selectedID) {
		if (onSetValueButtonClickHandler != null)
			return onSetValueButtonClickHandler.ValueButtonClick(this, expressResult, selectedID);
		else
			return false;
	}
	
	@Override
	public void ManuallyDestroyComponents() {
		
		// The null check and the reset make a second call do nothing.
		if(MODIFICADORES != null){
			MODIFICADORES.CloseDataConnection();
			MODIFICADORES.Destroy();
			MODIFICADORES = null;		
		}
}

	
	public String Master;

    public boolean IsKiosk;
	
	public ArrayList<String> Suplementos;
	
	public sdTicket TicketActual;

	public sdTicketLinea LineaActual;

	int MAX_NUM=0;
	
	/**
	 * Number of values preselected from LineaActual; it is reset to 0 even when the method returns
	 * early.
	 */
	int NUM_ORIGINAL;

	protected void LineaTicketToModificadores() {

		NUM_ORIGINAL=0;

		if (TicketActual == null)
			return;
		if (LineaActual == null)
			return;

        // The ticket's modifier lock is held while the line's list is read. For each group, the
        // line's entries whose modifier code matches are added to that grid's selection, and then
        // the grid is refreshed. For example, a line with two values of group A and one of group B
        // ends with NUM_ORIGINAL at 3.
        synchronized (TicketActual.modificadoresLockObject) {

            MODIFICADORES.GetCursor().moveToFirst();
            while (!MODIFICADORES.GetCursor().getCursor().isAfterLast()) {

                gsEditor editorGroup = this.GetDataViewFindById("main").EditorCollectionFindByName(MODIFICADORES.GetCursor().getString("Codigo_Modificador"));

                for (sdTicketLineaModificador chmod : LineaActual.GetModificadores()) {
                    if (pBasics.isEquals(chmod.getCodigoModificador(), MODIFICADORES.GetCursor().getString("Codigo_Modificador"))) {
                        ((gsEditGridView) ((gsAbstractEditGridView) editorGroup.getComponentReference()).getComponent()).MultiSelectedValues.add(chmod.getCodigoModificadorValor());
                        NUM_ORIGINAL++;
                    }
                }

                ((gsEditGridView) ((gsAbstractEditGridView) editorGroup.getComponentReference()).getComponent()).Refresh();
                MODIFICADORES.GetCursor().moveToNext();
            }
        }
	}

	protected void ModificadoresToLineaTicket(){

		if(TicketActual == null){
			return;
        }
		if(LineaActual == null){
			return;
        }

		// Freeze and UnFreeze bracket the rewrite. The list is cleared first, so a group with
		// nothing selected ends with no entries on the line.
		LineaActual.Freeze();

        synchronized (TicketActual.modificadoresLockObject) {

            LineaActual.GetModificadores().clear();

            // This is the same lock object as the outer block; Java monitors are reentrant, so the
            // thread already holds it.
            synchronized (TicketActual.modificadoresLockObject) {
                MODIFICADORES.GetCursor().moveToFirst();
                while (!MODIFICADORES.GetCursor().getCursor().isAfterLast()) {

                    gsEditor editorGroup = this.GetDataViewFindById("main").EditorCollectionFindByName(MODIFICADORES.GetCursor().getString("Codigo_Modificador"));

                    String sqlModifedValue;

                    // An exception ends only this group's remaining values. Entries already added
                    // stay on the line, and the cursor still moves on to the next group.
                    try {

                        for (String SelModifedValueCode : ((gsEditGridView) ((gsAbstractEditGridView) editorGroup.getComponentReference()).getComponent()).MultiSelectedValues) {

                            // Each selected code becomes one new entry, and its Linea is its index
                            // in the line's list after it is added.
                            sdTicketLineaModificador lm = LineaActual.AddModificadorLinea();
                            lm.setCodigoModificador(MODIFICADORES.GetCursor().getString("Codigo_Modificador"));
                            lm.setNombreModificador(MODIFICADORES.GetCursor().getString("Nombre"));
                            lm.setLinea(LineaActual.GetModificadores().indexOf(lm));
                            lm.setCodigoModificadorValor(SelModifedValueCode);

                            gsGenericDataSource mySqlConnection = new gsGenericDataSource(null);
                            mySqlConnection.setConnectionId("main");
                            // Looks up the value's name for each entry. A missing row stores N/A,
                            // and a non-default language stores the MODV translation of the code
                            // instead of the Nombre column.
                            mySqlConnection.setQuery("SELECT * FROM t0_ModificadoresValores where Codigo_Modificador = '" + MODIFICADORES.GetCursor().getString("Codigo_Modificador") + "' and Codigo = '" + SelModifedValueCode + "'");

                            mySqlConnection.ActivateDataConnection();
                            mySqlConnection.GetCursor().moveToFirst();

                            if (mySqlConnection.GetCursor().getCount() > 0) {

                                if (mLanguage == -1 || mLanguage == cTranslations.GetDefaultLanguageIso())
                                    sqlModifedValue = mySqlConnection.GetCursor().getString("Nombre");
                                else
                                    sqlModifedValue = cTranslations.GetTranslationForClassIso("MODV", SelModifedValueCode, mLanguage);

                                lm.setNombreModificadorValor(sqlModifedValue);
                            } else {
                                sqlModifedValue = "N/A";
                                lm.setNombreModificadorValor(sqlModifedValue);
                            }

                            // Each lookup opens its own data source and closes and destroys it
                            // before the next selected code.
                            mySqlConnection.CloseDataConnection();
                            mySqlConnection.Destroy();
                        }
                    } catch (Exception e) {

                    }

                    MODIFICADORES.GetCursor().moveToNext();
                }
            }
        }

		LineaActual.UnFreeze();
	}
	

}
