/*
 * Provides four selection cards used when editing articles, each a gsGenericData grid card built
 * through the framework's CreateDataConnection, CreateFields, CreateActions and ViewInitialized
 * hooks. One lets the user pick a single value of a property from t0_PropiedadesValores, and
 * another pairs a pack value from t0_PacksValores with a multi-selection of articles that can be
 * filtered by text and family. The last two copy type '3' articles or t0_Modificadores rows into a
 * scratch table whose Estado column marks each row as selected. Every card routes its OK and
 * Cancel buttons through an unbound-exit listener to a caller-supplied handler interface, passing
 * 0 for OK and 1 for Cancel along with the chosen data. Callers fill the public input fields
 * (Propiedad, ValorInicial, TipoPack, Suplementos, Modificadores) before the hooks that read them
 * run.
 */
package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCommonClases;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.gsEditGridView;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditComboBox;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

import java.util.ArrayList;

/**
 * Holder for the non-static card classes and their handler interfaces; because the cards are inner
 * classes, each instance needs an enclosing aArticulosHelper, e.g. helper.new
 * aArticulos_ModificarPack(parent, ctx).
 */
public  class aArticulosHelper {

    /**
     * Card that lists the values of one property in a single combo box and reports the chosen
     * code; set Propiedad, and optionally ValorInicial, before ViewInitialized runs, and register
     * a handler to receive the result.
     */
    public class aArticulos_ModificarPropiedad extends gsGenericData {

        /**
         * Configures a Grid-kind card over tm_Familias keyed by Codigo and hooks the OK/Cancel
         * listener; no data source is declared because CreateDataConnection is empty and
         * ViewInitialized opens its own query.
         */
        public aArticulos_ModificarPropiedad (Object windowParent,Context context) {
            super(null);

            // The same table and key are set in all four cards of this helper, while this card's
            // displayed values come from t0_PropiedadesValores.
            this.DataTable = "tm_Familias";

            this.Claves.add("Codigo");

            this.context = context;

            this.setWindowParent(windowParent);

            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            this.setHelpCaption("");
            this.setHelpMessage("");

            this.setCardHeight(240);
            this.setCardWidth(420);

            // Instance field initializers run right after super(null) returns and before the rest
            // of this body, so TheCard_OnButtonClick is already non-null here.
            setOnUnboundExitListener(TheCard_OnButtonClick);

        }

        /**
         * Combo entries built by ViewInitialized, recreated on each call so repeated calls do not
         * accumulate entries.
         */
        public ArrayList<pCommonClases.ComboBoxData> LookupList;

        public String WhereCondition;
        /**
         * Codigo_Propiedad used to select rows of t0_PropiedadesValores; read only in
         * ViewInitialized.
         */
        public String Propiedad;
        /**
         * Code handed to the combo's SetValue once the entries are loaded.
         */
        public String ValorInicial;
        gsEditor jADFamilias;

        /**
         * Runs a one-off query on the "main" connection, turns each row into a ComboBoxData of
         * (Codigo, Nombre, record) and feeds the list to Ed_Referencia, which CreateFields must
         * already have added. Example: rows (R, Rojo) and (A, Azul) ordered by Nombre give the
         * list [blank, Azul, Rojo].
         */
        @Override
        public void ViewInitialized () {

            LookupList = new ArrayList<pCommonClases.ComboBoxData>();
            // Leading blank entry, so the combo offers an empty choice ahead of the property
            // values.
            LookupList.add(new pCommonClases.ComboBoxData("", "", null));

            gsGenericDataSource jobj = new gsGenericDataSource(null);
            jobj.setConnectionId("main");
            jobj.setQuery("SELECT * FROM t0_PropiedadesValores where Codigo_Propiedad = '" + pBasics.Normalize(this.Propiedad) + "' order by Nombre");
            // The source stays open while the combo is filled and is closed and destroyed only at
            // the end of the method.
            jobj.ActivateDataConnection(false);
            pCursor csr = jobj.GetCursor();
            // On an empty result the Android cursor reports isAfterLast right away, so the loop is
            // skipped and only the blank entry remains.
            csr.moveToFirst();

            while (!csr .getCursor().isAfterLast()) {
                LookupList.add(new pCommonClases.ComboBoxData(csr.getString("Codigo"), csr.getString("Nombre"), pBasics.getRecord (csr.getCursor())));
                csr.moveToNext();
            }

            ((gsAbstractEditComboBox)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia").getComponentReference()).setComboBoxData(LookupList);
            ((gsAbstractEditComboBox)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia").getComponentReference()).SetValue(this.ValorInicial);
            jobj.CloseDataConnection();
            jobj.Destroy();
        }

        @Override
        public void CreateFields() {
            // Only editor of the card: the Ed_Referencia combo on view "main", filled later by
            // ViewInitialized.
            this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Referencia",null,20,80,240,65, cCommon.getLanguageString(R.string.Valor),null, "DM_STRING",0);
        }

        @Override
        public void CreateFilterBar() {
        }

        @Override
        public void CreateToolBar() {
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

        /**
         * Handles the card's OK and Cancel buttons, identified by editor name; OK passes only if
         * the combo's value is accepted by pBasics.isNotNull and then forwards it as button 0,
         * while Cancel forwards button 1 with an empty string. The handler's Boolean result is
         * ignored: the listener returns true after notifying, and false when validation fails or
         * for any other editor.
         */
        protected gsGenericData.OnUnboundExitListener TheCard_OnButtonClick = new gsGenericData.OnUnboundExitListener() {

            @Override
            public Boolean Listener(gsEditor caller) {

                if (pBasics.isEquals(caller.getEditorName(),"BTOK")) {
                    gsEditor jEd;
                    jEd = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia");

                    if (pBasics.isNotNull((String) jEd.GetCurrentValue())) {

                        // A failure in the cast or inside the handler lands in the catch and is
                        // shown as an invalid-text alert instead of propagating.
                        try {
                            String jValue = (String) jEd.GetCurrentValue();
                            OnSetValueButtonClick(0, jValue);
                        } catch (Exception e) {
                            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.El_texto_introducido_no_es_correcto_), "");
                            return false;
                        }

                        return true;

                    }else {
                        cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_ha_introducido_ningun_texto_), "");
                        return false;
                    }

                } else if (pBasics.isEquals(caller.getEditorName(),"BTCANCEL")) {

                    OnSetValueButtonClick(1, "");

                    return true;

                }

                return false;
            }

        };

        /**
         * -------------------------------------------------------------------------------------------------------------------------------
         * Eventos asociados a la pantalla
         * -------------------------------------------------------------------------------------------------------------------------------
         * */

        public OnSetValueButtonClickPropiedadHandler onSetValueButtonClickHandler;

        /**
         * Only one handler is kept; a later call replaces the earlier one.
         */
        public void setOnSetValueButtonClickHandler(OnSetValueButtonClickPropiedadHandler jHandler) {
            this.onSetValueButtonClickHandler = jHandler;
        }

        /**
         * Returns the handler's answer, or false when none is registered; the listener above
         * ignores this result.
         */
        protected boolean OnSetValueButtonClick (int TheButton, String TheValue) {

            if (onSetValueButtonClickHandler != null) {
                return onSetValueButtonClickHandler.ValueButtonClick(this, TheButton, TheValue);
            }

            return false;

        }
    }

    /**
     * Receives the result of aArticulos_ModificarPropiedad; caller is the card instance, and
     * TheValue is the chosen Codigo on OK or an empty string on Cancel.
     */
    public interface OnSetValueButtonClickPropiedadHandler {

        /**
         * "ACEPTAR" si TheButton = 0
         * "CANCELAR" si TheButton = 1
         * */
        Boolean ValueButtonClick(Object caller, int TheButton, String TheValue);

    }

    /**
     * Plain holder of a code and a name, with a getter and setter for each.
     */
    public class aArticulos_ModificarPropiedad_Lookup {

        private String codigo;
        public String getCodigo() { return codigo; }
        public void setCodigo(String jVal) { codigo = jVal; }

        private String nombre;
        public String getNombre() { return nombre; }
        public void setNombre(String jVal) { nombre = jVal; }

    }

    /**
     * Card that combines a pack value chosen in Ed_Referencia with a multi-selection of articles
     * from a filterable button grid; set TipoPack before ViewInitialized and register a handler to
     * receive the value together with the selected article codes.
     */
    public class aArticulos_ModificarPack extends gsGenericData {

        /**
         * Same base setup as the property card, plus a non-scrolling single page and an action
         * listener for the filter button.
         */
        public aArticulos_ModificarPack (Object windowParent,Context context) {
            super(null);

            this.DataTable = "tm_Familias";

            this.Claves.add("Codigo");

            this.context = context;

            this.setWindowParent(windowParent);

            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            this.setHelpCaption("");
            this.setHelpMessage("");

            this.setCardHeight(540);
            this.setCardWidth(800);

            this.PageLayout = pEnum.pageLayout.Single_Not_Scroll;

            setOnUnboundExitListener(TheCard_OnButtonClick);
            // Routes framework actions, here only the Custom filter action, to ODAEL_MODULE.
            this.setOnDataActionAlternative(ODAEL_MODULE);

        }

        public String WhereCondition;
        public ArrayList<pCommonClases.ComboBoxData> LookupList;
        /**
         * Codigo_Pack used to load the values of t0_PacksValores into Ed_Referencia.
         */
        public String TipoPack;
        public String Propiedad;
        public String ValorInicial;
        gsEditor jADFamilias;

        /**
         * Loads the pack values ordered by Orden into LookupList as (Codigo, Nombre) pairs and
         * attaches the list to the combo both as a data source keyed by Codigo and shown by
         * Nombre, and as its plain combo data. Unlike the property card, no blank entry is added
         * and ValorInicial is not applied here.
         */
        @Override
        public void ViewInitialized () {

            // Recreated on each call so repeated initialisation does not duplicate entries.
            this.LookupList = new ArrayList<pCommonClases.ComboBoxData>();

            //Inicializo el combo de los valores
            gsGenericDataSource jQuery = new gsGenericDataSource(null);
            jQuery.setConnectionId("main");
            jQuery.setQuery("SELECT * from t0_PacksValores where Codigo_Pack = '"+pBasics.Normalize(this.TipoPack)+"' order by Orden");
            jQuery.ActivateDataConnection(false);
            pCursor jCursor = jQuery.GetCursor();
            jCursor.moveToFirst();
            while(!jCursor.getCursor().isAfterLast()) {
                this.LookupList.add(new pCommonClases.ComboBoxData(
                        jQuery.GetCursor().getString("Codigo"),
                        jQuery.GetCursor().getString("Nombre")));
                jCursor.moveToNext();
            }

            ((gsAbstractEditComboBox)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia").getComponentReference()).setDataSourceList(this.LookupList);
            ((gsAbstractEditComboBox)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia").getComponentReference()).setDataSourceListKey("Codigo");
            ((gsAbstractEditComboBox)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia").getComponentReference()).setDataSourceListPath("Nombre");
            jQuery.CloseDataConnection();
            jQuery.Destroy();

            ((gsAbstractEditComboBox)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia").getComponentReference()).setComboBoxData(this.LookupList);

        }

        /**
         * Declares the article fields of data source "main" that the button grid binds to, then
         * the editors: the pack combo, a filter text box, a family combo, the filter button and
         * the Grv_Articulos grid. It looks up the "main" query from CreateDataConnection and the
         * Bt_ButtonArticulosFiltro action from CreateActions by name, so both must exist by the
         * time this runs.
         */
        @Override
        public void CreateFields() {

            this.FieldAdd("main", "Codigo", "DM_CODIGO_20", true, false, true);
            this.FieldAdd("main", "Nombre", "DM_NOMBRE_60", true, false);
            this.FieldAdd("main", "Familia", "DM_CODIGO_20", true, false);
            this.FieldAdd("main", "CodBarras", "DM_CODIGO_20", false, false);
            this.FieldAdd("main", "Estado", "DM_ESTADO", true, false, "A");
            this.FieldAdd("main", "PrecioLibre", "DM_ESTADO", true, false, "N");
            this.FieldAdd("main", "Tipo", "DM_CODIGO_20", true, false, "1");
            this.FieldAdd("main", "Orden", "DM_ORDEN_ARTICULOS", true, false);
            this.FieldAdd("main", "Imagen", "DM_IMAGEN", false, true, "noimage.png");
            this.FieldAdd("main", "IVA", "DM_IMPUESTOS", true, false);
            this.FieldAdd("main", "HasChildren", "DM_NOMBRE_20", true, false);
            this.FieldAdd("main", "Color", "", false, false, (Object) null);
            this.FieldAdd("main", "Unbound_Nombre_Familia", "DM_NOMBREFAMILIAS", false, false, true, "Familia");

            this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Referencia",null,20,60,240,65, cCommon.getLanguageString(R.string.Grupo),null, "DM_STRING",0);

            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Filtro",null,20,120,200,65, cCommon.getLanguageString(R.string.Filtro),null, "DM_NOMBRE_20",0);

            this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Familias",null,21,120,200,66, cCommon.getLanguageString("Familias"),null, "DM_FAMILIA",0);
            // The family filter is optional; with no family chosen the filter button searches
            // across all families.
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Familias").setValueMandatory(false);

            this.EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonArticulosFiltro",null,230,120,70,65, cCommon.getLanguageString(R.string.Filtrar),this.GetDataSourceFindById("main"), false,"",0);
            // Clicking the filter button fires the Custom action registered in CreateActions,
            // which ODAEL_MODULE handles.
            this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonArticulosFiltro").setActionOnClick(this.GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonArticulosFiltro"));

            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia").setIsEditable(false);

            // Article grid bound to data source "main"; its MultiSelectedValues list is what OK
            // sends as ListValues.
            this.EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Articulos",null,300,130,-1,-1, cCommon.getLanguageString(R.string.Lista_de_Articulos),this.GetDataSourceFindById("main"), true,"",0);

            gsEditor jEd = this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_Articulos");
            jEd.setGridOrderMode(pEnum.gsGridOrderModeEnum.Order);
            jEd.setGridItemsType("Articulo");
            jEd.setGridCellsCanDecreaseSize(true);
            jEd.setGridCellsCanIncreaseSize(true);
            jEd.setGridCols(6);
            jEd.setGridColsLow(3);
            jEd.setGridRows(4);
            jEd.setGridItemsWidth(95);
            jEd.setGridItemsHeight(105);
            jEd.setButtonsGridMode(pEnum.ButtonsGridModeEnum.Edit);
            // Maps the grid's code, image, order, caption, has-children and colour roles to the
            // fields declared above, so those FieldAdd calls must come first.
            jEd.setFieldCodigo(this.GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
            jEd.setFieldImage(this.GetDataSourceFindById("main").FieldCollectionFindByName("Imagen"));
            jEd.setFieldOrder(this.GetDataSourceFindById("main").FieldCollectionFindByName("Orden"));
            jEd.setFieldTexto(this.GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"));
            jEd.setFieldHasChildren(this.GetDataSourceFindById("main").FieldCollectionFindByName("HasChildren"));
            jEd.setFieldColor(this.GetDataSourceFindById("main").FieldCollectionFindByName("Color"));
            jEd.setGridOrderByCode(false);
            jEd.setGridOrderByCount(false);
            jEd.setGridOrderByOrder(true);
            jEd.setGridOrderByText(true);
            jEd.setGridCanChangeValues(false);


        }

        @Override
        public void CreateFilterBar() {

        }

        @Override
        public void CreateToolBar() {

        }

        @Override
        public void CreateFooterBar() {

        }

        /**
         * Initial article list: type '1', state 'A' and no PerteneceA, ordered by name;
         * ODAEL_MODULE rewrites this same query when filtering, and an empty filter with no family
         * restores exactly this text.
         */
        @Override
        public void CreateDataConnection() {

            this.QueryAdd("main",
                    "SELECT * FROM tm_Articulos where Tipo = '1' and Estado = 'A' and (PerteneceA IS NULL or PerteneceA = '') order by Nombre asc",
                    "main");

        }

        /**
         * Registers the Custom action that the filter button triggers; CreateFields looks it up
         * under the same name.
         */
        @Override
        public void CreateActions() {

            this.ActionAdd("main", 0, "Bt_ButtonArticulosFiltro", "Bt_ButtonArticulosFiltro", pEnum.ToolBarAction.Custom, "main");

        }

        /**
         * Handles the filter button by rebuilding the "main" query from Ed_Filtro and Ed_Familias,
         * refreshing the cursor and redrawing the grid. Non-empty filter text is tried with LIKE
         * on Codigo, Nombre and CodBarras; a non-empty family adds Familia = value. Example:
         * filter "cola" and family "BEB" select active type-1 articles of family BEB whose code,
         * name or barcode matches '%cola%'. Returns true only for that action code and false for
         * every other action.
         */
        public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new  gsGenericDataAction.OnDataActionExecuteListener() {

            @Override
            public Boolean OnDataActionExecute(gsAction action) {
                boolean jResult = false;
                gsGenericDataSource jDataSource = null;

                switch (action.getAction()) {

                    case Custom:

                        if (pBasics.isEquals(action.getCodigo(), "Bt_ButtonArticulosFiltro")) {

                            String jValorFiltro = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Filtro").GetCurrentValue();
                            String jValorFamilia = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Familias").GetCurrentValue();

                            if (pBasics.isNotNullAndEmpty(jValorFiltro)) {

                                // Wraps the text in % so LIKE matches it anywhere; the whole
                                // pattern is passed through pBasics.Normalize before being spliced
                                // in.
                                String vFilterValor = "%" + jValorFiltro + "%";

                                //Segun todos los campos
                                jDataSource = GetDataSourceFindById("main");
                                if (pBasics.isNotNullAndEmpty(jValorFamilia)) {
                                    jDataSource.setQuery("SELECT * FROM tm_Articulos where Tipo = '1' and Estado = 'A' and Familia = '"+pBasics.Normalize(jValorFamilia)+"' and (PerteneceA IS NULL or PerteneceA = '') and (Codigo like '" + pBasics.Normalize(vFilterValor) + "' or Nombre like '" + pBasics.Normalize(vFilterValor) + "' or CodBarras like '" + pBasics.Normalize(vFilterValor) + "') order by Nombre asc");
                                } else {
                                    jDataSource.setQuery("SELECT * FROM tm_Articulos where Tipo = '1' and Estado = 'A' and (PerteneceA IS NULL or PerteneceA = '') and (Codigo like '" + pBasics.Normalize(vFilterValor) + "' or Nombre like '" + pBasics.Normalize(vFilterValor) + "' or CodBarras like '" + pBasics.Normalize(vFilterValor) + "') order by Nombre asc");
                                }

                                // RefreshCursor re-runs the new query; the grid redraw after the
                                // if/else then shows the result.
                                jDataSource.RefreshCursor();

                            } else {
                                jDataSource = GetDataSourceFindById("main");
                                if (pBasics.isNotNullAndEmpty(jValorFamilia)) {
                                    jDataSource.setQuery("SELECT * FROM tm_Articulos where Tipo = '1' and Estado = 'A' and Familia = '"+pBasics.Normalize(jValorFamilia)+"' and (PerteneceA IS NULL or PerteneceA = '') order by Nombre asc");
                                } else {
                                    jDataSource.setQuery("SELECT * FROM tm_Articulos where Tipo = '1' and Estado = 'A' and (PerteneceA IS NULL or PerteneceA = '') order by Nombre asc");
                                }
                                jDataSource.RefreshCursor();
                            }
                            ((gsEditGridView) ((gsAbstractEditGridView) GetDataViewFindById("main").EditorCollectionFindByName("Grv_Articulos").getComponentReference()).getComponent()).RefreshNew();
                            jResult = true;
                        }


                        break;

                }

                return jResult;
            }
        };

        /**
         * OK needs both a non-empty pack value and at least one article in the grid's
         * MultiSelectedValues; a null and an empty selection get the same alert. On success pack
         * "P1" with articles A1 and A2 gives (0, "P1", [A1, A2]); Cancel sends (1, "", empty
         * array). Handler results are ignored.
         */
        protected gsGenericData.OnUnboundExitListener TheCard_OnButtonClick = new gsGenericData.OnUnboundExitListener() {

            @Override
            public Boolean Listener(gsEditor caller) {

                if (pBasics.isEquals(caller.getEditorName(),"BTOK")) {
                    gsEditor jEd;
                    jEd = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia");

                    if (pBasics.isNotNullAndEmpty((String) jEd.GetCurrentValue())) {

                        // The selection is read straight from the grid component, and the code
                        // below treats a null list the same as an empty one.
                        ArrayList<String> jValores = ((gsEditGridView) ((gsAbstractEditGridView) GetDataViewFindById("main").EditorCollectionFindByName("Grv_Articulos").getComponentReference()).getComponent()).MultiSelectedValues;

                        try {
                            if (jValores != null) {
                                if (jValores.size() > 0) {
                                    String jValue = (String) jEd.GetCurrentValue();
                                    // toArray copies the list into a String array sized to the
                                    // selection.
                                    OnSetValueButtonClick(0, jValue, jValores.toArray(new String[jValores.size()]));

                                } else {
                                    cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Debe_seleccionar_primero_una_de_las_opciones_), "");
                                    return false;
                                }
                            } else {
                                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Debe_seleccionar_primero_una_de_las_opciones_), "");
                                return false;
                            }
                        } catch (Exception e) {
                            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString("El_grupo_introducido_no_es_correcto_"), "");
                            return false;
                        }

                        return true;

                    } else {
                        cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_ha_introducido_ningun_grupo_), "");
                        return false;
                    }

                } else if (pBasics.isEquals(caller.getEditorName(),"BTCANCEL")) {

                    OnSetValueButtonClick(1, "", new String[]{});

                    return true;

                }

                return false;
            }

        };

        /**
         * -------------------------------------------------------------------------------------------------------------------------------
         * Eventos asociados a la pantalla
         * -------------------------------------------------------------------------------------------------------------------------------
         * */

        public OnSetValueButtonClickPackHandler onSetValueButtonClickHandler;

        /**
         * Only one handler is kept; a later call replaces the earlier one.
         */
        public void setOnSetValueButtonClickHandler(OnSetValueButtonClickPackHandler jHandler) {
            this.onSetValueButtonClickHandler = jHandler;
        }

        /**
         * Returns the handler's result, or false when none is registered; the listener ignores it.
         */
        protected boolean OnSetValueButtonClick (int TheButton, String TheValue, String[] ListValues) {

            if (onSetValueButtonClickHandler != null) {
                return onSetValueButtonClickHandler.ValueButtonClick(this, TheButton, TheValue, ListValues);
            }

            return false;

        }
    }

    /**
     * Result of aArticulos_ModificarPack: TheValue is the pack code and ListValues the selected
     * article codes on OK; on Cancel TheValue is empty and ListValues an empty array, so the card
     * never passes null here.
     */
    public interface OnSetValueButtonClickPackHandler {

        /**
         * "ACEPTAR" si TheButton = 0
         * "CANCELAR" si TheButton = 1
         * */
        Boolean ValueButtonClick(Object caller, int TheButton, String TheValue, String[] ListValues);

    }


    /**
     * Card that shows the type-3 articles as toggleable buttons backed by the scratch table
     * TMP_SUPLEMENTOS, with the codes in Suplementos starting as selected; on OK it returns the
     * codes whose Estado is 'A'.
     */
    public class aArticulos_ModificarSuplementos extends gsGenericData {

        /**
         * Same base setup as the other cards, with a square card and a non-scrolling single page.
         */
        public aArticulos_ModificarSuplementos (Object windowParent,Context context) {
            super(null);

            this.DataTable = "tm_Familias";

            this.Claves.add("Codigo");

            this.context = context;

            this.setWindowParent(windowParent);

            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            this.setHelpCaption("");
            this.setHelpMessage("");

            this.setCardHeight(660);
            this.setCardWidth(660);

            setOnUnboundExitListener(TheCard_OnButtonClick);

            this.PageLayout = pEnum.pageLayout.Single_Not_Scroll;

            // Starts empty, so a card that nobody presets marks every row 'I'.
            this.Suplementos = new ArrayList<String>();

        }

        /**
         * Codes to mark as selected; read once by SuplementosToTable during CreateFields, so fill
         * it before that runs.
         */
        public ArrayList<String> Suplementos;
        public String WhereCondition;
        public String Propiedad;
        public String ValorInicial;
        gsEditor jADFamilias;

        @Override
        public void ViewInitialized () {

        }

        /**
         * Order matters: the scratch table is dropped, recreated and filled before the fields and
         * grid are bound to the "suplementos" source, which CreateDataConnection must already have
         * registered. The grid's table name and key field point it at TMP_SUPLEMENTOS rows keyed
         * by Codigo.
         */
        @Override
        public void CreateFields() {
            this.CreateCustomTableSuplementos();
            this.SuplementosToTable();
            this.FieldAdd("suplementos", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_ARTICULO");
            this.FieldAdd("suplementos", "Nombre", "DM_NOMBRE_60", true, false);
            this.FieldAdd("suplementos", "Estado", "DM_ESTADO", true, false, "A");
            this.FieldAdd("suplementos", "Imagen", "DM_IMAGEN", false, false, (Object) null);
            this.FieldAdd("suplementos", "Color", "", false, false, (Object) null);

            // The grid sits on view "main" but draws from data source "suplementos".
            this.EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Articulos",null,20,60,-1,-1, cCommon.getLanguageString(R.string.Lista_de_Suplementos),this.GetDataSourceFindById("suplementos"), true,"",0);
            gsEditor jEd = this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_Articulos");
            jEd.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
            jEd.setGridItemsType("Articulo");
            jEd.setGridCellsCanDecreaseSize(true);
            jEd.setGridCellsCanIncreaseSize(true);
            jEd.setGridCols(6);
            jEd.setGridColsLow(2);
            jEd.setGridRows(4);
            jEd.setGridItemsWidth(95);
            jEd.setGridItemsHeight(105);
            jEd.setButtonsGridMode(pEnum.ButtonsGridModeEnum.Edit);
            jEd.setFieldCodigo(this.GetDataSourceFindById("suplementos").FieldCollectionFindByName("Codigo"));
            jEd.setFieldImage(this.GetDataSourceFindById("suplementos").FieldCollectionFindByName("Imagen"));
            // Estado is the field the grid uses for each button's selected state; the OK listener
            // later treats 'A' as selected.
            jEd.setFieldSelected(this.GetDataSourceFindById("suplementos").FieldCollectionFindByName("Estado"));
            jEd.setFieldTexto(this.GetDataSourceFindById("suplementos").FieldCollectionFindByName("Nombre"));
            jEd.setFieldColor(this.GetDataSourceFindById("suplementos").FieldCollectionFindByName("Color"));
            jEd.setTableName("TMP_SUPLEMENTOS");
            jEd.setKeyFields(new String[]{"Codigo"});
            jEd.setGridOrderByCode(false);
            jEd.setGridOrderByCount(false);
            jEd.setGridOrderByOrder(false);
            jEd.setGridOrderByText(true);
            jEd.setGridCanChangeValues(true);

        }

        @Override
        public void CreateFilterBar() {

        }

        @Override
        public void CreateToolBar() {
        }

        @Override
        public void CreateFooterBar() {

        }

        @Override
        public void CreateDataConnection() {
            // The "suplementos" source reads the scratch table over the "internal" connection,
            // separate from the "main" connection used to read tm_Articulos.
            this.QueryAdd("suplementos", "SELECT * FROM TMP_SUPLEMENTOS", "internal");

        }

        @Override
        public void CreateActions() {

        }

        /**
         * OK walks every row of TTable and collects the Codigo of each row whose Estado is 'A', in
         * cursor order; with nothing selected it still sends an empty list. Example: rows S1 'A',
         * S2 'I', S3 'A' give [S1, S3]. Cancel sends null instead of a list, so handlers must
         * check for it. Both return true; other editors return false.
         */
        protected gsGenericData.OnUnboundExitListener TheCard_OnButtonClick = new gsGenericData.OnUnboundExitListener() {

            @Override
            public Boolean Listener(gsEditor caller) {

                if (pBasics.isEquals(caller.getEditorName(),"BTOK"))		{

                    ArrayList<String> jValues = new ArrayList<String>();

                    TTable.GetCursor().moveToFirst();
                    while (!TTable.GetCursor().getCursor().isAfterLast()) {
                        String jValue = TTable.GetCursor().getString("Estado");

                        if (pBasics.isEquals(jValue, "A")) {
                            jValues.add(TTable.GetCursor().getString("Codigo"));
                        }

                        TTable.GetCursor().moveToNext();
                    }

                    OnSetValueButtonClick(0,jValues);

                    return true;

                } else if (pBasics.isEquals(caller.getEditorName(),"BTCANCEL")) {
                    OnSetValueButtonClick(1,null);
                    return true;
                }

                return false;
            }

        };

        /**
         * -------------------------------------------------------------------------------------------------------------------------------
         * Eventos asociados a la pantalla
         * -------------------------------------------------------------------------------------------------------------------------------
         * */

        public OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;

        /**
         * Only one handler is kept; a later call replaces the earlier one.
         */
        public void setOnSetValueButtonClickHandler(OnSetValueButtonClickSuplementosHandler jHandler) {
            this.onSetValueButtonClickHandler = jHandler;
        }

        /**
         * Returns the handler's result, or false when none is registered; the listener ignores it.
         */
        protected boolean OnSetValueButtonClick (int TheButton, ArrayList<String> TheValue) {

            if (onSetValueButtonClickHandler != null) {
                return onSetValueButtonClickHandler.ValueButtonClick(this, TheButton, TheValue);
            }

            return false;

        }

        /**
         * Data source over TMP_SUPLEMENTOS, set by CreateCustomTableSuplementos and shared with
         * SuplementosToTable and the OK listener.
         */
        gsGenericDataSource TTable;

        /**
         * Drops any earlier TMP_SUPLEMENTOS so each card starts from an empty table, recreates it
         * with the five columns the fields expect, and sets TTable's query to a SELECT so later
         * refreshes read the table. Errors are reported through ShowAbstractMessage instead of
         * being rethrown.
         */
        protected void CreateCustomTableSuplementos () {

            try {

                this.TTable = this.GetDataSourceFindById("suplementos");

                // DROP IF EXISTS keeps a second opening of the card from failing on CREATE TABLE.
                TTable.setQuery("DROP TABLE IF EXISTS [TMP_SUPLEMENTOS]");
                TTable.ExecuteSQL();

                TTable.setQuery("CREATE TABLE [TMP_SUPLEMENTOS] (\n" +
                        "  [Codigo] nvarchar(20)\n" +
                        ", [Nombre] nvarchar(80)\n" +
                        ", [Estado] nvarchar(1)\n" +
                        ", [Imagen] image\n" +
                        ", [Color] int);");
                TTable.ExecuteSQL();

                TTable.setQuery("SELECT * FROM TMP_SUPLEMENTOS");
                TTable.GetCursor();
            }catch(Exception e) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
            }

        }

        /**
         * Copies each active type-3 article without PerteneceA from "main" into the scratch table,
         * marking Estado 'A' when its Codigo is in Suplementos and 'I' otherwise, with Imagen and
         * Color stored as null. Example: Suplementos [S1] and articles S1, S2 yield rows (S1, 'A')
         * and (S2, 'I'); codes in Suplementos that match no article produce no row. Needs TTable
         * from CreateCustomTableSuplementos.
         */
        protected void SuplementosToTable() {

            try {

                gsGenericDataSource jobj = new gsGenericDataSource(null);
                jobj.setConnectionId("main");
                jobj.setQuery("SELECT * FROM tm_Articulos where Tipo = '3' and Estado = 'A' and (PerteneceA is null or PerteneceA = '') order by Nombre");
                jobj.ActivateDataConnection(false);
                pCursor csr = jobj.GetCursor();

                csr.moveToFirst();
                while (!csr.getCursor().isAfterLast()) {

                    ContentValues jArgs = new ContentValues();

                    jArgs.put("Codigo", csr.getString("Codigo"));
                    jArgs.put("Nombre", csr.getString("Nombre"));
                    // List.indexOf compares with equals, so matching is exact and case-sensitive.
                    if (Suplementos.indexOf(csr.getString("Codigo")) >= 0) {
                        jArgs.put("Estado", "A");
                    } else {
                        jArgs.put("Estado", "I");
                    }
                    jArgs.putNull("Imagen");
                    jArgs.putNull("Color");
                    TTable.Insert("TMP_SUPLEMENTOS", jArgs);

                    csr.moveToNext();
                }

                // Refreshing after the inserts lets TTable's cursor include the new rows.
                TTable.RefreshCursor();

                jobj.CloseDataConnection();
                jobj.Destroy();

            }catch(Exception e) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
            }

        }



    }

    /**
     * Result of aArticulos_ModificarSuplementos: the selected codes on OK, possibly an empty list,
     * and null on Cancel.
     */
    public interface OnSetValueButtonClickSuplementosHandler {

        /**
         * "ACEPTAR" si TheButton = 0
         * "CANCELAR" si TheButton = 1
         * */
        Boolean ValueButtonClick(Object caller, int TheButton, ArrayList<String> TheValue);

    }

    /**
     * Same scratch-table pattern as the Suplementos card, fed from t0_Modificadores into
     * TMP_MODIFICADORES, with Modificadores holding the codes that start selected.
     */
    public class aArticulos_ModificarModificadores extends gsGenericData {

        public aArticulos_ModificarModificadores(Object windowParent,Context context) {
            super(null);

            this.DataTable = "tm_Familias";

            this.Claves.add("Codigo");

            this.context = context;

            this.setWindowParent(windowParent);

            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            this.setHelpCaption("");
            this.setHelpMessage("");

            this.setCardHeight(660);
            this.setCardWidth(660);

            setOnUnboundExitListener(TheCard_OnButtonClick);

            this.PageLayout = pEnum.pageLayout.Single_Not_Scroll;

            this.Modificadores = new ArrayList<String>();

        }

        /**
         * Preselected codes, read once by ModificadoresToTable during CreateFields; fill it before
         * that runs.
         */
        public ArrayList<String> Modificadores;
        public String WhereCondition;

        @Override
        public void ViewInitialized() {

        }

        @Override
        public void CreateFields() {
            this.CreateCustomTableModificadores();
            this.ModificadoresToTable();
            this.FieldAdd("modificadores", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_ARTICULO");
            this.FieldAdd("modificadores", "Nombre", "DM_NOMBRE_60", true, false);
            this.FieldAdd("modificadores", "Estado", "DM_ESTADO", true, false, "A");
            // Unlike the Suplementos card, Imagen here has a default value.
            this.FieldAdd("modificadores", "Imagen", "DM_IMAGEN", false, false, "noimage.png");
            this.FieldAdd("modificadores", "Color", "", false, false, (Object) null);

            this.EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Articulos", null, 20, 60, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Modificadores), this.GetDataSourceFindById("modificadores"), true, "", 0);
            gsEditor jEd = this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_Articulos");
            jEd.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
            jEd.setGridItemsType("Articulo");
            jEd.setGridCellsCanDecreaseSize(true);
            jEd.setGridCellsCanIncreaseSize(true);
            jEd.setGridCols(6);
            jEd.setGridColsLow(2);
            jEd.setGridRows(4);
            jEd.setGridItemsWidth(95);
            jEd.setGridItemsHeight(105);
            jEd.setButtonsGridMode(pEnum.ButtonsGridModeEnum.Edit);
            jEd.setFieldCodigo(this.GetDataSourceFindById("modificadores").FieldCollectionFindByName("Codigo"));
            jEd.setFieldImage(this.GetDataSourceFindById("modificadores").FieldCollectionFindByName("Imagen"));
            jEd.setFieldSelected(this.GetDataSourceFindById("modificadores").FieldCollectionFindByName("Estado"));
            jEd.setFieldTexto(this.GetDataSourceFindById("modificadores").FieldCollectionFindByName("Nombre"));
            jEd.setFieldColor(this.GetDataSourceFindById("modificadores").FieldCollectionFindByName("Color"));
            jEd.setTableName("TMP_MODIFICADORES");
            jEd.setKeyFields(new String[]{"Codigo"});
            jEd.setGridOrderByCode(false);
            jEd.setGridOrderByCount(false);
            jEd.setGridOrderByOrder(false);
            jEd.setGridOrderByText(true);
            jEd.setGridCanChangeValues(true);
        }

        @Override
        public void CreateFilterBar() {

        }

        @Override
        public void CreateToolBar() {
        }

        @Override
        public void CreateFooterBar() {

        }

        @Override
        public void CreateDataConnection() {
            // Registered with an empty query; CreateCustomTableModificadores sets it to SELECT *
            // FROM TMP_MODIFICADORES once the table exists.
            this.QueryAdd("modificadores", "", "internal");

        }

        @Override
        public void CreateActions() {

        }

        /**
         * Collects the codes with Estado 'A' on OK and sends null on Cancel, exactly as the
         * Suplementos card does.
         */
        protected gsGenericData.OnUnboundExitListener TheCard_OnButtonClick = new gsGenericData.OnUnboundExitListener() {

            @Override
            public Boolean Listener(gsEditor caller) {

                if (pBasics.isEquals(caller.getEditorName(),"BTOK")) {

                    ArrayList<String> jValues = new ArrayList<String>();

                    TTable.GetCursor().moveToFirst();
                    while (!TTable.GetCursor().getCursor().isAfterLast()) {
                        String jValue = TTable.GetCursor().getString("Estado");

                        if (pBasics.isEquals(jValue, "A")) {
                            jValues.add(TTable.GetCursor().getString("Codigo"));
                        }

                        TTable.GetCursor().moveToNext();
                    }

                    OnSetValueButtonClick(0, jValues);

                    return true;

                } else if (pBasics.isEquals(caller.getEditorName(),"BTCANCEL")) {
                    OnSetValueButtonClick(1, null);
                    return true;
                }

                return false;
            }

        };

        /**
         * -------------------------------------------------------------------------------------------------------------------------------
         * Eventos asociados a la pantalla
         * -------------------------------------------------------------------------------------------------------------------------------
         * */

        public OnSetValueButtonClickModificadoresHandler onSetValueButtonClickHandler;

        /**
         * Only one handler is kept; a later call replaces the earlier one.
         */
        public void setOnSetValueButtonClickHandler(OnSetValueButtonClickModificadoresHandler jHandler) {
            this.onSetValueButtonClickHandler = jHandler;
        }

        /**
         * Returns the handler's result, or false when none is registered; the listener ignores it.
         */
        protected boolean OnSetValueButtonClick(int TheButton, ArrayList<String> TheValue) {

            if (onSetValueButtonClickHandler != null) {
                return onSetValueButtonClickHandler.ValueButtonClick(this, TheButton, TheValue);
            }

            return false;

        }

        /**
         * Starts null and is set only by CreateCustomTableModificadores, so the OK listener relies
         * on CreateFields having run.
         */
        gsGenericDataSource TTable = null;

        /**
         * Drops and recreates TMP_MODIFICADORES with the same columns as the Suplementos table,
         * then sets TTable's query so later cursors read it; errors go to ShowAbstractMessage.
         */
        protected void CreateCustomTableModificadores() {

            try {

                this.TTable = this.GetDataSourceFindById("modificadores");

                TTable.setQuery("DROP TABLE IF EXISTS [TMP_MODIFICADORES]");
                TTable.ExecuteSQL();

                TTable.setQuery("CREATE TABLE [TMP_MODIFICADORES] (\n" +
                        "  [Codigo] nvarchar(20)\n" +
                        ", [Nombre] nvarchar(80)\n" +
                        ", [Estado] nvarchar(1)\n" +
                        ", [Imagen] image\n" +
                        ", [Color] int);");
                TTable.ExecuteSQL();

                TTable.setQuery("SELECT * FROM TMP_MODIFICADORES");
                TTable.GetCursor();
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
            }

        }

        /**
         * Copies every row of t0_Modificadores ordered by Nombre, with no Tipo or Estado filter,
         * marking Estado 'A' for codes listed in Modificadores and 'I' otherwise; Imagen and Color
         * are stored as null.
         */
        protected void ModificadoresToTable() {

            try {

                gsGenericDataSource jobj = new gsGenericDataSource(null);
                jobj.setConnectionId("main");
                jobj.setQuery("SELECT * FROM t0_Modificadores order by Nombre");
                jobj.ActivateDataConnection(false);
                pCursor csr = jobj.GetCursor();

                csr.moveToFirst();
                while (!csr.getCursor().isAfterLast()) {

                    ContentValues jArgs = new ContentValues();

                    jArgs.put("Codigo", csr.getString("Codigo"));
                    jArgs.put("Nombre", csr.getString("Nombre"));
                    if (Modificadores.indexOf(csr.getString("Codigo")) >= 0) {
                        jArgs.put("Estado", "A");
                    } else {
                        jArgs.put("Estado", "I");
                    }
                    jArgs.putNull("Imagen");
                    jArgs.putNull("Color");
                    TTable.Insert("TMP_MODIFICADORES", jArgs);

                    csr.moveToNext();
                }

                // Refreshing after the inserts lets the cursor read by the grid and the OK
                // listener include the new rows.
                TTable.RefreshCursor();

                jobj.CloseDataConnection();
                jobj.Destroy();

            } catch (Exception e) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
            }

        }

    }

    /**
     * Result of aArticulos_ModificarModificadores: the selected codes on OK, possibly an empty
     * list, and null on Cancel.
     */
    public interface OnSetValueButtonClickModificadoresHandler {

        /**
         * "ACEPTAR" si TheButton = 0
         * "CANCELAR" si TheButton = 1
         * */
        Boolean ValueButtonClick(Object caller, int TheButton, ArrayList<String> TheValue);

    }

}
