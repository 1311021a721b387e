/*
 * Runs a supplier maintenance page: a grid over the tm_Proveedores table with a text filter, plus
 * an inner card form for inserting and editing one supplier. The constructor inflates the page,
 * sets help texts and attaches ODAEL_MODULE as the data action listener. CreateFields,
 * CreateDataConnection, CreateActions and CreateToolBar declare fields, editors, the query,
 * actions and the toolbar, all keyed by the id "main". ODAEL_MODULE opens an aProveedores_Card
 * sharing this page's data sources for Insert and Edit, and rewrites the grid query for the filter
 * button. A before-delete hook vetoes deletion when cQuestions.CanDeleteProveedor refuses the
 * supplier code.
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
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cQuestions;

public class aProveedores extends gsGenericData {

    private LinearLayout TMP;

    /**
     * Tax type domain name chosen in the constructor from the RECARGO_EQUIVALENCIA setting;
     * CreateFields passes it as the domain of TipoImpuesto.
     */
    String DOMINIO_TIPO_IMPUESTO;

    public aProveedores(Object parent, Context context, cSiodroidActivity parentactivity) {

        super(null);

        this.context = context;

        // Codigo is the key column, matching the field CreateFields marks as primary key.
        this.Claves.add("Codigo");

        // The parent must be a LinearLayout, or this cast throws ClassCastException.
        InstantiatePage((LinearLayout) parent, R.string.Proveedores);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        parentactivity.setHelpCaption(R.string.Ayuda___Mantenimiento_de_Proveedores);
        parentactivity.setHelpMessage(R.string.HELPPROVEEDORES);

        parentactivity.setSHelpCaption("Ayuda___Mantenimiento_de_Proveedores");
        parentactivity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Suppliers));

        pEnum.pageLayout save = this.PageLayout;
        this.PageLayout = pEnum.pageLayout.Single_Actions;
        this.ActivityMenu = parentactivity.ActivityMenu;
        this.ActivityForm = parentactivity;

        // Instance field initializers run right after super(null) returns, so ODAEL_MODULE is
        // already built when it is passed here.
        this.setOnDataActionAlternative(this.ODAEL_MODULE);

        // Both branches name an entry tax domain; the choice depends only on the region config
        // flag.
        if (gsRegionData.GetConfigBoolean("RECARGO_EQUIVALENCIA"))
            DOMINIO_TIPO_IMPUESTO = "DM_TIPO_IMPUESTO_ENT_CONRECARGO";
        else
            DOMINIO_TIPO_IMPUESTO = "DM_TIPO_IMPUESTO_ENT_SINRECARGO";
    }

    /**
     * Because inflate is given a non-null root, Android attaches the assistpage layout to Layout
     * and returns Layout itself. TMP is therefore the parent view, and the findViewById lookups
     * search its whole subtree.
     */
    public void InstantiatePage(LinearLayout Layout, int CURRENT_CAPTION_STRING) {
        LayoutInflater inflater = null;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, Layout);

        this.viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(CURRENT_CAPTION_STRING));

        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        this.setCardCaption(cCommon.getLanguageString(CURRENT_CAPTION_STRING));
    }

    /**
     * Runs the base close first, then empties the layout the page was inflated into. The null
     * check makes a second call harmless.
     */
    public void Close() {

        super.Close();
        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }

    /**
     * Declares the columns of data source "main" and the grid editors bound to them. Only Codigo
     * gets a third flag and setFieldDomainNext("NEXT_PROVEEDOR"). NIF, Estado and TipoImpuesto are
     * the only fields given a trailing string argument (" ", "A" and "1").
     */
    public void CreateFields() {

        Boolean T = true;
        Boolean F = false;

        FieldAdd("main", "Codigo", "DM_CODIGO_20", T, F, T).setFieldDomainNext("NEXT_PROVEEDOR"); //PK
        FieldAdd("main", "Nombre", "DM_NOMBRE_60", T, F);
        FieldAdd("main", "Direccion", "DM_NOMBRE_60", F, F);
        FieldAdd("main", "Poblacion", "DM_NOMBRE_60", F, F);
        FieldAdd("main", "CPostal", "DM_NOMBRE_60", F, F);
        FieldAdd("main", "Provincia", "DM_NOMBRE_60", F, F);
        FieldAdd("main", "Telefono", "DM_NOMBRE_60", F, F);
        FieldAdd("main", "NIF", "DM_NOMBRE_60", F, F, " ");
        FieldAdd("main", "Email", "DM_NOMBRE_60", F, F);
        FieldAdd("main", "Descuento", "DM_DESCUENTOS", F, F);
        FieldAdd("main", "Estado", "DM_ESTADO", T, F, "A");
        FieldAdd("main", "Tarifa", "DM_TARIFAS_COMPRA", T, F);
        //impuestos generales
        FieldAdd("main", "TipoImpuesto", DOMINIO_TIPO_IMPUESTO, T, F, "1");

        // The filter edit box and its button are read and dispatched by the Custom branch of
        // ODAEL_MODULE.
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Filtro", null, 20, 100, 200, cCommon.getLanguageString("Filtro"), null, "DM_NOMBRE_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonFiltro", null, 230, 100, 70, 65, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("main"), F, "", 0);
        // Binds the button's click to the action that CreateActions registers under the same name
        // "Bt_ButtonFiltro".
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonFiltro"));

        // The grid is bound to the whole "main" data source. Each of the following editors passes
        // the grid as its parent and is bound to a single field.
        EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Proveedores", null, 50, 90, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Proveedores), GetDataSourceFindById("main"), T, "", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Proveedores"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Proveedores"), 50, 210, 325, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_NIF", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Proveedores"), 50, 210, 120, cCommon.getLanguageString(R.string.NIF), GetDataSourceFindById("main").FieldCollectionFindByName("NIF"), "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Estado", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Proveedores"), 50, 210, 100, cCommon.getLanguageString(R.string.ESTADO), GetDataSourceFindById("main").FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);

    }

    /**
     * The default query sorts by Nombre. The filter's empty branch restores this same text, so the
     * two must be kept in step.
     */
    public void CreateDataConnection() {

        QueryAdd("main", "SELECT * FROM tm_Proveedores order by Nombre", "main");

        // Names the table that rows of this data source belong to, separate from the SELECT text.
        GetDataSourceFindById("main").setTableName("tm_Proveedores");

        // Installs the delete veto defined at cProveedores_OnBeforeDelete.
        GetDataSourceFindById("main").addOnBeforeDelete(cProveedores_OnBeforeDelete);

    }

    /**
     * Adds the custom action "Bt_ButtonFiltro" to the default actions. Its code is what
     * ODAEL_MODULE compares in its Custom case.
     */
    public void CreateActions() {

        CreateDefaultActions("main", "main");

        ActionAdd("main", 0, "Bt_ButtonFiltro", "Bt_ButtonFiltro", pEnum.ToolBarAction.Custom, "main");


    }

    public void CreateToolBar() {

        CreateDefaultToolBar("main", "main", "main", 0);


    }

    public void CreateFilterBar() {
    }

    public void CreateFooterBar() {
    }

    //OBJETOS AUXILIAR
    class aProveedores_Card extends gsGenericData {

        public String WhereCondition;
        /**
         * Chosen by the same config rule as the outer field. It hides that field, so the card's
         * tax combo reads its own copy.
         */
        protected String DOMINIO_TIPO_IMPUESTO;

        /**
         * Card form for one supplier, 620 wide and 580 high, on table tm_Proveedores with Codigo
         * as its key. It clears both help texts.
         */
        public aProveedores_Card(Object parent, Context context) {

            super(null);

            this.DataTable = "tm_Proveedores";
            Claves.add("Codigo");

            this.context = context;
            this.setWindowParent(parent);
            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            this.setHelpCaption("");
            this.setHelpMessage("");

            this.setCardHeight(580);
            this.setCardWidth(620);

            if (gsRegionData.GetConfigBoolean("RECARGO_EQUIVALENCIA"))
                DOMINIO_TIPO_IMPUESTO = "DM_TIPO_IMPUESTO_ENT_CONRECARGO";
            else
                DOMINIO_TIPO_IMPUESTO = "DM_TIPO_IMPUESTO_ENT_SINRECARGO";

        }

        /**
         * Declares only editors and no fields. Each lookup goes through
         * GetDataSourceFindById("main"), so the card depends on setDataSources being called before
         * CreateLayout, as ODAEL_MODULE does.
         */
        public void CreateFields() {
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Estado", null, 160, 88, 130, 65, cCommon.getLanguageString(R.string.Estado), GetDataSourceFindById("main").FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);
            EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Impuestos", null, 330, 80, 200, 65, cCommon.getLanguageString("Impuestos"), GetDataSourceFindById("main").FieldCollectionFindByName("TipoImpuesto"), DOMINIO_TIPO_IMPUESTO, 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 140, 500, 65, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Direccion", null, 20, 200, 300, 65, cCommon.getLanguageString(R.string.Direccion), GetDataSourceFindById("main").FieldCollectionFindByName("Direccion"), "DM_NOMBRE_60", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CPostal", null, 340, 200, 180, 65, cCommon.getLanguageString(R.string.CPostal), GetDataSourceFindById("main").FieldCollectionFindByName("CPostal"), "DM_POSTAL", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Poblacion", null, 20, 260, 300, 65, cCommon.getLanguageString(R.string.Poblacion), GetDataSourceFindById("main").FieldCollectionFindByName("Poblacion"), "DM_NOMBRE_40", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Provincia", null, 340, 260, 180, 65, cCommon.getLanguageString(R.string.Provincia), GetDataSourceFindById("main").FieldCollectionFindByName("Provincia"), "DM_NOMBRE_30", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_NIF", null, 20, 320, 150, 65, cCommon.getLanguageString(R.string.NIF), GetDataSourceFindById("main").FieldCollectionFindByName("NIF"), "DM_NOMBRE_20", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Telefono", null, 190, 320, 150, 65, cCommon.getLanguageString(R.string.Telefono), GetDataSourceFindById("main").FieldCollectionFindByName("Telefono"), "DM_NOMBRE_20", 0);
            EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Descuento", null, 360, 320, 200, 65, cCommon.getLanguageString(R.string.Descuento), GetDataSourceFindById("main").FieldCollectionFindByName("Descuento"), "DM_DESCUENTOS", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_EMAIL", null, 20, 380, 300, 65, cCommon.getLanguageString(R.string.e_mail), GetDataSourceFindById("main").FieldCollectionFindByName("Email"), "DM_NOMBRE_60", 0);
            EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tarifa", null, 340, 380, 200, 65, cCommon.getLanguageString(R.string.Tarifa_Especial), GetDataSourceFindById("main").FieldCollectionFindByName("Tarifa"), "DM_TARIFAS_COMPRA", 0);
            
        }

        /**
         * These empty overrides leave the card without its own query, actions or toolbar. It works
         * solely on the data sources handed to it.
         */
        public void CreateActions() {
        }

        public void CreateDataConnection() {
        }

        protected void ViewInitialized() {
        }

        public void CreateToolBar() {
        }

        public void CreateFilterBar() {
        }

        public void CreateFooterBar() {
        }
    }

    /**
     * Returns false, after showing the reason as an alert, when CanDeleteProveedor refuses the
     * row's Codigo. Otherwise it returns true.
     */
    gsGenericDataSource.OnBeforeDelete cProveedores_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {

        public Boolean onBeforeDelete(pCursor DataSourceCursor, ContentValues ContentValues) {
            // Out-parameter that CanDeleteProveedor fills with the refusal text shown in the
            // alert.
            cQuestions.Holder<String> sterr = new cQuestions.Holder<String>(null);
            if (!cQuestions.CanDeleteProveedor(ContentValues.getAsString("Codigo"), null, sterr)) {
                gsAbstractMessage mess = new gsAbstractMessage(context);
                mess.setKind(pEnum.MensajeKind.Alert);
                mess.setMessage(sterr.value);
                mess.setExtendedInfo("");

                mess.Run();

                return false;
            }
            return true;
        }
    };

    /**
     * Handles Insert, Edit and Custom actions itself and returns true for them. It returns false
     * for every other action kind.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

        public Boolean OnDataActionExecute(gsAction action) {

            switch (action.getAction()) {

                case Insert:
                    // A new card object is built on each Insert; nothing is cached between
                    // actions.
                    aProveedores_Card tmppage = new aProveedores_Card(getWindowParent(), context);

                    tmppage.setCardCaption(cCommon.getLanguageString(R.string.Insertar_Proveedor));
                    tmppage.setCardKind(pEnum.CardKind.Insert);
                    tmppage.setCardParent(getWindowParent());

                    // Sharing the page's data sources makes the card's editors bind to the same
                    // "main" source as the grid.
                    tmppage.setDataSources(getDataSources());

                    tmppage.CreateLayout("main");
                    return true;

                // Same as Insert except for the caption and the Edit card kind.
                case Edit:
                    aProveedores_Card tmppage1 = new aProveedores_Card(getWindowParent(), context);

                    tmppage1.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Proveedor));
                    tmppage1.setCardKind(pEnum.CardKind.Edit);
                    tmppage1.setCardParent(getWindowParent());

                    tmppage1.setDataSources(getDataSources());

                    tmppage1.CreateLayout("main");
                    return true;

                // Only the Bt_ButtonFiltro code is acted on, but any Custom action reaches the
                // return true below.
                case Custom:

                    if (pBasics.isEquals(action.getCodigo(), "Bt_ButtonFiltro")) {
                        String filtro = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Filtro").GetCurrentValue();
                        // Null or empty filter text falls to the else branch and restores the
                        // unfiltered query.
                        if (pBasics.isNotNullAndEmpty(filtro)) {
                            // The text is wrapped for a substring match. Example: "Ana" becomes
                            // "%Ana%", and if Normalize leaves it unchanged the query tests Codigo
                            // like '%Ana%' or Nombre like '%Ana%'.
                            String F = "%" + filtro + "%";
                            gsGenericDataSource ds = GetDataSourceFindById("main");
                            // Quotes are doubled after normalizing so the text stays inside the
                            // SQL quotes. Example: "%O'Neil%" becomes "%O''Neil%".
                            String literal = sqlLiteral(pBasics.Normalize(F));
                            ds.setQuery("SELECT * FROM tm_Proveedores where (Codigo like '" + literal + "' or Nombre like '" + literal + "') order by Nombre asc");
                            // The new query only shows up in the grid after the cursor is
                            // refreshed.
                            ds.RefreshCursor();
                        } else {
                            gsGenericDataSource ds = GetDataSourceFindById("main");
                            ds.setQuery("SELECT * FROM tm_Proveedores order by Nombre");
                            ds.RefreshCursor();
                        }

                    }

                    return true;
            }

            return false;
        }
    };

    /**
     * Doubles every single quote for use inside a quoted SQL string. A null value yields an empty
     * string, so the LIKE patterns above never contain the text "null".
     */
    private static String sqlLiteral(String value) {
        return value == null ? "" : value.replace("'", "''");
    }

}
