/*
 * Manages the currency table tm_Divisas as an assist page with two switchable views over one
 * "main" data source: a button grid ("main") and a plain grid ("grid"), each with its own
 * default-currency combo. Choosing a value in either combo writes the code to the CLNT/DIVISA
 * config entry and to DivisaActual. Run reads that value back into a combo, and CanClose blocks
 * closing until one is set. Insert and Edit actions open the inner aDivisas_Card form, whose
 * currency-code combo is filled from the static LookupList that ViewInitialized builds. After an
 * insert, modify or delete, the main view's default-currency combo reloads its list.
 */
package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCommonClases;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditComboBox;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siocloud.commons.cCloudCommon;
import com.zenvatix.siocloud.commons.generators.cGeneratorCurrencies;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSecuence;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.cloud.components.cCurrenciesFiller;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

import java.util.ArrayList;
import java.util.List;

public class aDivisas extends gsGenericData {

    /**
     * Holds the view returned by InstantiatePage's inflate call; Close empties it and sets it back
     * to null.
     */
    private LinearLayout TMP;

    /**
     * The chosen default currency code, or "" when none is chosen. The combo listeners set it, Run
     * fills it from config when it is empty, and CanClose uses it to decide whether the page may
     * close.
     */
    public String DivisaActual = "";

    /**
     * Replaces the handling of Insert and Edit with a popup aDivisas_Card that shares this page's
     * data sources. Returning true marks the action as handled; any other action returns false.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction gsaction) {
            switch (gsaction.getAction()) {

                case Insert: {
                    //Si no tiene la licencia para agregar divisas, salimos
                    if (cLicenseManager.isLicenseCore() && !cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.database_upgrade)) {
                        cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.CORE_CURRENCIES_CANT_CREATE), "");
                        return true;
                    } else {
                        aDivisas_Card aDivi = new aDivisas_Card(getWindowParent(), context);
                        aDivi.setCardCaption(cCommon.getLanguageString(R.string.Insertar_Divisa));
                        aDivi.setCardKind(pEnum.CardKind.Insert);
                        aDivi.setCardParent(getWindowParent());
                        aDivi.setDataSources(getDataSources());
                        aDivi.CreateLayout("main");//Carga el Layout propio ( panel, action, filter, footers )
                        return true;
                    }
                }
                case Edit: {
                    // The license query's result is not used, so editing goes ahead under any
                    // license.
                    if (cLicenseManager.isLicenseCore())
                        cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.database_upgrade);
                    aDivisas_Card aDivi = new aDivisas_Card(getWindowParent(), context);
                    aDivi.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Divisa));
                    aDivi.setCardKind(pEnum.CardKind.Edit);
                    aDivi.setCardParent(getWindowParent());
                    aDivi.setDataSources(getDataSources());
                    aDivi.CreateLayout("main");//Carga el Layout propio ( panel, action, filter, footers )
                    return true;
                }

                default:
                    return false;
            }
        }
    };

    public aDivisas(Object container, Context cont, final cSiodroidActivity act) {
        // Claves holds "Codigo", the key column that the card's constructor also registers.
        super(null);
        context = cont;
        Claves.add("Codigo");

        LinearLayout _contenedor = (LinearLayout) container;
        // Must run before the page is used: it inflates the layout and sets viewRoot, which the
        // generic page draws into.
        InstantiatePage(_contenedor, R.string.Divisas);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        act.setHelpCaption(R.string.Ayuda___Gestion_de_Divisas);
        act.setHelpMessage(R.string.HELPDIVISAS);
        act.setSHelpCaption("Ayuda___Gestion_de_Divisas");
        act.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Currencies));
        pEnum.pageLayout _old = PageLayout;
        PageLayout = pEnum.pageLayout.Single_Actions;

        // The page takes the menu and form from the hosting activity, and the help texts above are
        // set on that activity.
        ActivityMenu = act.ActivityMenu;
        ActivityForm = act;

        // Routes data actions through ODAEL_MODULE, so Insert and Edit open the card form.
        setOnDataActionAlternative(ODAEL_MODULE);
    }

    public void InstantiatePage(LinearLayout container, int captionId) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, LayoutInflater.inflate attaches the layout to container and
        // returns container itself, so TMP is the passed-in container. Close therefore clears the
        // container's children.
        TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, container);
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(captionId));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        setCardCaption(cCommon.getLanguageString(captionId));
    }

    @Override
    public void Close() {
        // The base page closes first. The null check then lets a second Close skip the view
        // cleanup.
        super.Close();
        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }

    /**
     * Rebuilds the static LookupList from cCurrenciesFiller as (code, name) pairs. The card's
     * ViewInitialized later reads it, so the card's combo only has entries once this has run.
     */
    @Override
    public void ViewInitialized() {
        //Cargamos la lista de divisas para el combo box
        LookupList = new ArrayList<pCommonClases.ComboBoxData>();
        cCurrenciesFiller gen = new cCurrenciesFiller(null, null, null, null);
        List<cCurrenciesFiller.Currency> MME = gen.FillCurrencySpinner();
        for (cCurrenciesFiller.Currency mm : MME) {
            LookupList.add(new pCommonClases.ComboBoxData(mm.getCode(), mm.getName()));
        }
    }

    @Override
    public void CreateFields() {

        //Campos del Datasource, una vez agregadas las queries.
        Boolean IsKey = true;
        Boolean IsNullable = false;
        Boolean IsVisible = true;


        // Codigo is the key column, and its next value comes from the NEXT_DIVISA domain. Every
        // field except Imagen gets the same IsKey and IsNullable flags.
        FieldAdd("main", "Codigo", "DM_CODIGO_20", IsKey, IsNullable, IsVisible).setFieldDomainNext("NEXT_DIVISA");
        FieldAdd("main", "Nombre", "DM_NOMBRE_60", IsKey, IsNullable);
        FieldAdd("main", "Conversion", "DM_NUMERIC_6DEC", IsKey, IsNullable, 1);
        FieldAdd("main", "Simbolo", "DM_NOMBRE_10", IsKey, IsNullable, " ");
        // Besides holding a status, Estado is the selection field of the button grid
        // (setFieldSelected below).
        FieldAdd("main", "Estado", "DM_ESTADO", IsKey, IsNullable, "A");
        FieldAdd("main", "Imagen", "DM_IMAGEN", false, IsNullable);
        FieldAdd("main", "Decimales", "DM_NUMERIC_0DEC", IsKey, IsNullable, 2);
        FieldAdd("main", "Derecha", "DM_ALINEACION_DIVISA", IsKey, IsNullable, "S");
        FieldAdd("main", "CurrencyCode", "DM_CODIGO_20", IsKey, IsNullable);

        //AÑADIR A LA VISTA EL BOTON DE LA REJILLA
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null, 50, 75, 150, 65, cCommon.getLanguageString(R.string.Vista_Rejilla), GetDataSourceFindById("main"), false, "", 0);

        // The combo has no data-source field, so it is not bound to a currency row. Its value only
        // reaches config through currencyChangeListener.
        EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_DivisaPorDefecto", null, 220, 75, 150, 65, cCommon.getLanguageString(R.string.Divisa_por_defecto_), null, "DM_DIVISAS", 0);

        EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Divisas", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Divisas), GetDataSourceFindById("main"), true, "", 0);
        //Presentacion de la rejilla de botones

        gsEditor grvcodigo = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Divisas");
        // Buttons are ordered by text (field order is null below). The grid has 6 columns, 3 in
        // the low setting, 4 rows and 100 x 100 items, and cells may grow or shrink.
        grvcodigo.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        grvcodigo.setGridItemsType("Button");
        grvcodigo.setGridCellsCanDecreaseSize(true);
        grvcodigo.setGridCellsCanIncreaseSize(true);
        grvcodigo.setGridCols(6);
        grvcodigo.setGridColsLow(3);
        grvcodigo.setGridRows(4);
        grvcodigo.setGridItemsWidth(100.0);
        grvcodigo.setGridItemsHeight(100.0);

        grvcodigo.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);

        // Each button maps to a row: Codigo is its value, Imagen its picture, Nombre its caption
        // and Estado its selected state.
        grvcodigo.setFieldCodigo(GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
        grvcodigo.setFieldImage(GetDataSourceFindById("main").FieldCollectionFindByName("Imagen"));
        grvcodigo.setFieldOrder(null);
        grvcodigo.setFieldSelected(GetDataSourceFindById("main").FieldCollectionFindByName("Estado"));
        grvcodigo.setFieldTexto(GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"));

        // A null value deletes the CLNT/DIVISA config entry and resets DivisaActual to "". Any
        // other value is cast to String, stored in config and kept in DivisaActual. The grid
        // view's listener below does the same.
        currencyChangeListener = new gsEditor.OnCurrentValueChangedListener() {
            @Override
            public void OnCurrentValueChanged(Object sender, Object nuevoEstado) {
                if (nuevoEstado==null){
                    gsConfigData.DelConfig("CLNT", "DIVISA");
                    DivisaActual = "";
                } else {
                    String codigo = (String)nuevoEstado;
                    gsConfigData.SetConfig("CLNT", "DIVISA", codigo);
                    DivisaActual = codigo;
                }

            }
        };

        defaultCurrencyEditor = GetDataViewFindById("main").EditorCollectionFindByName("Ed_DivisaPorDefecto");
        defaultCurrencyEditor.addOnCurrentValueChangedListener(currencyChangeListener);

        // Wires the button to the ButtonGrid action that CreateActions registers, which switches
        // to the "grid" view.
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonGrid").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("ButtonGrid"));

        //****************************************************************************************************************

        //VISTA DE CADA DIVISA
        EditorAdd("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonGridView", null, 50, 75, 150, 65, cCommon.getLanguageString(R.string.Vista_Botones), GetDataSourceFindById("main"), false, "", 0);

        EditorAdd("grid", pEnum.EditorKindEnum.ComboBox, "Ed_DivisaPorDefecto1", null, 220, 75, 150, 65, cCommon.getLanguageString(R.string.Divisa_por_defecto_), null, "DM_DIVISAS", 0);

        //Creamos la propia grid
        EditorAdd("grid", pEnum.EditorKindEnum.Grid, "Gr_Divisas", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Divisas), GetDataSourceFindById("main"), true, "", 0);

        //Atributos de la grid
        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Divisas"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);

        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Divisas"), 50, 210, 325, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);

        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Conversion", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Divisas"), 50, 210, 100, cCommon.getLanguageString(R.string.Conversion), GetDataSourceFindById("main").FieldCollectionFindByName("Conversion"), "DM_NUMERIC_6DEC", 0);

        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Simbolo", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Divisas"), 50, 210, 100, cCommon.getLanguageString(R.string.Simbolo), GetDataSourceFindById("main").FieldCollectionFindByName("Simbolo"), "DM_NOMBRE_10", 0);

        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Estado", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Divisas"), 50, 210, 100, cCommon.getLanguageString(R.string.Estado), GetDataSourceFindById("main").FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);

        // Keeps the grid view's combo in step with config and DivisaActual, in the same way as the
        // main view's listener.
        this.gridCurrencyChangeListener = new gsEditor.OnCurrentValueChangedListener() {
            @Override
            public void OnCurrentValueChanged(Object sender, Object nuevoEstado) {
                if (nuevoEstado==null){
                    gsConfigData.DelConfig("CLNT", "DIVISA");
                    DivisaActual = "";
                } else {
                    String codigo = (String)nuevoEstado;
                    gsConfigData.SetConfig("CLNT", "DIVISA", codigo);
                    DivisaActual = codigo;
                }

            }
        };

        gridDefaultCurrencyEditor = GetDataViewFindById("grid").EditorCollectionFindByName("Ed_DivisaPorDefecto1");
        gridDefaultCurrencyEditor.addOnCurrentValueChangedListener(gridCurrencyChangeListener);

        // Wires the button to the ButtonGridView action, which switches back to "main".
        GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonGridView").setActionOnClick(GetDataActionFindById("grid").ActionCollectionFindByName("ButtonGridView"));
    }

    @Override
    public void CreateActions() {

        //ACTION DEL MODULO PARA LA VISTA DE REJILLAS, INSERTAR, ETC..
        CreateDefaultActions("main", "main");
        ActionAdd("main", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView, "grid");
        ActionAdd("grid", 0, "ButtonGridView", "ButtonGridView", pEnum.ToolBarAction.ChangeView, "main");
    }

    @Override
    public void CreateDataConnection() {
        //CONEXION ENTRE LA DATABASE  Y LA ACTION DEL MODULO
        String CodigoSqlLibre = "SELECT * FROM tm_Divisas order by Nombre";
        QueryAdd("main", CodigoSqlLibre, "main");

        GetDataSourceFindById("main").setTableName("tm_Divisas");

        // All three hooks only reload the main view's default-currency combo, so its list follows
        // added, renamed or deleted currencies.
        GetDataSourceFindById("main").addOnAfterModify(aDivisas_OnAfterModify);
        GetDataSourceFindById("main").addOnAfterInsert(aDivisas_OnAfterInsert);
        GetDataSourceFindById("main").addOnAfterDelete(aDivisas_OnAfterDelete);
    }

    @Override
    public void CreateFooterBar() {
    }

    @Override
    public void CreateFilterBar() {
    }

    @Override
    public void CreateToolBar() {
        // Both views get the default toolbar built on the "main" action set and data source.
        CreateDefaultToolBar("main", "main", "main", 0);
        CreateDefaultToolBar("grid", "main", "main", 0);
    }

    @Override
    public Boolean Run(String viewid) {
        // After the base run, an empty DivisaActual is filled from CLNT/DIVISA. The value then
        // goes to the main view's combo when viewid compares equal to "main", and to the grid
        // view's combo otherwise.
        super.Run(viewid);
        if (DivisaActual == "") {
            DivisaActual = gsConfigData.GetConfig("CLNT", "DIVISA");
        }
        if (viewid == "main")
            defaultCurrencyEditor.SetCurrentValue(DivisaActual);
        else
            gridDefaultCurrencyEditor.SetCurrentValue(DivisaActual);

        return true;
    }

    @Override
    public Boolean CanClose() {
        // With no default currency chosen, an alert appears and false keeps the page open.
        if (pBasics.isEquals("", DivisaActual)) {
            gsAbstractMessage mens = new gsAbstractMessage(context);
            mens.setKind(pEnum.MensajeKind.Alert);
            mens.setMessage(cCommon.getLanguageString(R.string.Debe_seleccionar_primero_la_divisa_principal_));
            mens.setExtendedInfo("");
            mens.Run();
            return false;
        } else {
            // Once a default exists, the sequence data is initialised for it. Currencies are sent
            // to the cloud only when enrollment is active and the cloud is configured.
            cSecuence.InitializeDivisa();
           if ( cMain.Enrollment_Active && cCloudCommon.IsConfigured()) {
                cGeneratorCurrencies.SendCurrenciesToCloud();
            }
            return true;
        }
    }

    /**
     * Set in CreateFields and used by Run, so Run needs CreateFields to have run first.
     */
    gsEditor defaultCurrencyEditor;
    gsEditor.OnCurrentValueChangedListener currencyChangeListener;

    gsEditor gridDefaultCurrencyEditor;
    gsEditor.OnCurrentValueChangedListener gridCurrencyChangeListener;

    /**
     * A popup form for one currency row, used for both Insert and Edit. It has no toolbar, filter,
     * actions or query of its own and works on the data sources that the page hands it.
     */
    public class aDivisas_Card extends gsGenericData {

        public String WhereCondition;

        public aDivisas_Card(Object parent, Context cont) {
            super(null);
            DataTable = "tm_Divisas";
            Claves.add("Codigo");
            context = cont;
            setWindowParent(parent);
            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            setHelpCaption("");
            setHelpMessage("");


            // Fixed card size of 430 wide by 500 high.
            setCardHeight(500);
            setCardWidth(430);

        }

        @Override
        public void CreateToolBar() {
        }

        @Override
        public void CreateFilterBar() {
        }

        @Override
        public void CreateFields() {

            // Ed_Conversion, Ed_Simbolo and Ed_CurrencyCode all share
            // row 200. They are told apart only by their x position and width.
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
            // The status is edited as a switch on the same row as the code.
            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Estado", null, 220, 80, 130, 65, cCommon.getLanguageString(R.string.Estado), GetDataSourceFindById("main").FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Conversion", null, 20, 200, 125, 65, cCommon.getLanguageString(R.string.Conversion), GetDataSourceFindById("main").FieldCollectionFindByName("Conversion"), "DM_NUMERIC_6DEC", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Simbolo", null, 220, 200, 125, 65, cCommon.getLanguageString(R.string.Simbolo), GetDataSourceFindById("main").FieldCollectionFindByName("Simbolo"), "DM_NOMBRE_10", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Image, "Ed_Imagen", null, 20, 260, 155, 150, cCommon.getLanguageString(R.string.Imagen), GetDataSourceFindById("main").FieldCollectionFindByName("Imagen"), "DM_IMAGEN", 0);
            EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Posicion", null, 220, 260, 150, 65, cCommon.getLanguageString(R.string.Posicion_simbolo), GetDataSourceFindById("main").FieldCollectionFindByName("Derecha"), "DM_ALINEACION_DIVISA", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Decimales", null, 220, 320, 150, 65, cCommon.getLanguageString(R.string.Numero_decimales), GetDataSourceFindById("main").FieldCollectionFindByName("Decimales"), "DM_NUMERIC_0DEC", 0);
            // The lookup combo is bound to CurrencyCode. Its entries are set in ViewInitialized.
            EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_CurrencyCode", null, 440, 200, 250, 65, cCommon.getLanguageString(R.string.Currency_Code), GetDataSourceFindById("main").FieldCollectionFindByName("CurrencyCode"), "DM_CODIGO_20", 0);

            //Seccion y categoria por defecto del editor de imagen
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_Imagen").setDefaultSection("divisas");
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_Imagen").setImageDefaultCategory("divisas");

        }

        @Override
        public void CreateActions() {
        }

        @Override
        public void CreateDataConnection() {
        }

        @Override
        public void CreateFooterBar() {
        }

        /**
         * Vetoes the post by returning false, after an alert, when pBasics.isNotNullAndEmpty
         * rejects the Conversion value of CurrentValues. Otherwise it lets the post go on.
         */
        protected gsGenericDataSource.OnBeforePost cDivisas_Card_OnBeforePost = new gsGenericDataSource.OnBeforePost() {

            @Override
            public Boolean onBeforePost(pCursor cursor, ContentValues CurrentValues, ContentValues NewValues) {

                if (pBasics.isNotNullAndEmpty(CurrentValues.getAsString("Conversion"))) {
                    return true;
                } else {
                    gsAbstractMessage mens = new gsAbstractMessage(context);
                    mens.setKind(pEnum.MensajeKind.Alert);
                    mens.setMessage(cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar_));
                    mens.setExtendedInfo("");
                    mens.Run();
                    return false;
                }
            }
        };

        @Override
        public void ManuallyCreateComponents() {
            // Attaches the Conversion check to the data source for as long as the card exists. The
            // matching remove below keeps the check from staying on that data source after the
            // card is gone.
            this.GetDataSourceFindById("main").addOnBeforePost(cDivisas_Card_OnBeforePost);
        }

        @Override
        public void ManuallyDestroyComponents() {
            this.GetDataSourceFindById("main").removeOnBeforePost(cDivisas_Card_OnBeforePost);
        }

        @Override
        public void ViewInitialized() {

            ((gsAbstractEditComboBox) (this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_CurrencyCode").getComponentReference())).setComboBoxData(LookupList);

            // When editing, the combo shows the CurrencyCode of the data source's current row,
            // which is the row handed to the card by the Edit handler. When inserting, it starts
            // at "".
            if (this.getCardKind() == pEnum.CardKind.Edit) {
                ((gsAbstractEditComboBox) (this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_CurrencyCode").getComponentReference())).SetValue(GetDataSourceFindById("main").GetCursor().getString("CurrencyCode"));
            } else {
                ((gsAbstractEditComboBox) (this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_CurrencyCode").getComponentReference())).SetValue("");
            }

        }

    }

    /**
     * Static, so every instance and every card shares it. It stays null until a page's
     * ViewInitialized runs and is rebuilt each time that method runs.
     */
    public static ArrayList<pCommonClases.ComboBoxData> LookupList = null;

    gsGenericDataSource.OnAfterInsert aDivisas_OnAfterInsert = new gsGenericDataSource.OnAfterInsert() {

        @Override
        public void onAfterInsert(pCursor cursor, ContentValues values) {

            // Both the editor and its component may be null, for example before the view is built,
            // and then the reload is skipped.
            gsEditor edTerminales = GetDataViewFindById("main").EditorCollectionFindByName("Ed_DivisaPorDefecto");
            if (edTerminales != null && edTerminales.getComponentReference() != null)
                ((gsAbstractEditComboBox) edTerminales.getComponentReference()).RefreshData();
        }
    };

    gsGenericDataSource.OnAfterModify aDivisas_OnAfterModify = new gsGenericDataSource.OnAfterModify() {

        @Override
        public void onAfterModify(pCursor cursor, ContentValues CurrentValues, ContentValues NewValues) {

            // Same reload as after an insert, so a renamed currency shows its new name in the
            // combo.
            gsEditor edTerminales = GetDataViewFindById("main").EditorCollectionFindByName("Ed_DivisaPorDefecto");
            if (edTerminales != null && edTerminales.getComponentReference() != null)
                ((gsAbstractEditComboBox) edTerminales.getComponentReference()).RefreshData();
        }
    };

    gsGenericDataSource.OnAfterDelete aDivisas_OnAfterDelete = new gsGenericDataSource.OnAfterDelete() {

        @Override
        public void onAfterDelete(pCursor cursor, ContentValues values) {

            // Same reload after a delete, so a removed currency drops out of the combo list.
            gsEditor edTerminales = GetDataViewFindById("main").EditorCollectionFindByName("Ed_DivisaPorDefecto");
            if (edTerminales != null && edTerminales.getComponentReference() != null)
                ((gsAbstractEditComboBox) edTerminales.getComponentReference()).RefreshData();
        }
    };
}
