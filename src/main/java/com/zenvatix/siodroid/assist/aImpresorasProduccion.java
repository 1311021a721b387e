/*
 * Lists production groups from tm_GruposProduccion and opens a card to insert or edit one. The
 * outer class builds a page with two views over the same "main" source: "main" shows groups as a
 * buttons grid and "grid" shows a table with code and name columns, and two ChangeView actions
 * switch between them. ODAEL_MODULE takes over Insert and Edit on "main" and opens the inner card,
 * handing it the outer data sources so it works on the same row. Deletes pass through a cQuestions
 * check that can refuse with an alert. The card adds switches for six kitchen printers and, when a
 * monitor device is configured, one switch per monitor with Modo 1 or 2; the chosen monitor codes
 * are joined with ";" into Monitor before posting and split back when editing.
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
import com.zenvatix.siobase.persistence.gsCommonDomains;
import com.zenvatix.siobase.persistence.gsDataDomain;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cQuestions;
import com.zenvatix.siodroid.exporters.siomonitor.common.cSiomonitorCommon;

import java.util.ArrayList;

public class aImpresorasProduccion extends gsGenericData{

    /**
     * Holds what inflate returns in InstantiatePage; Close empties it and drops the reference.
     */
    private LinearLayout TMP;

    public aImpresorasProduccion(Object newWindowParent, Context newContext, cSiodroidActivity thisActivity) {
        super(null);

        // The context has to be assigned before InstantiatePage, which uses it to get the layout
        // inflater.
        this.context = newContext;

        // Codigo is registered as the key column, matching the field declared with pkey in
        // CreateFields.
        Claves.add("Codigo");

        this.InstantiatePage((LinearLayout) newWindowParent, R.string.Grupos_de_Produccion);


        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        //Preparo los textos de ayuda
        thisActivity.setHelpCaption(R.string.Ayuda___Gestion_de_Grupos_de_Produccion);
        thisActivity.setHelpMessage(R.string.HELPGRUPOSPRODUCCION);
        thisActivity.setSHelpCaption("Ayuda___Gestion_de_Grupos_de_Produccion");
        thisActivity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Preparation));

        this.PageLayout = pEnum.pageLayout.Single_Actions;
        this.ActivityMenu = thisActivity.ActivityMenu;
        this.ActivityForm = thisActivity;
        // ODAEL_MODULE is an instance field initializer, so it has already been assigned once
        // super() returns and this body runs.
        setOnDataActionAlternative(ODAEL_MODULE);

    }

    public void InstantiatePage(LinearLayout newWindowParent, int captionId) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the page to newWindowParent and returns that
        // root, so TMP is the parent itself and the findViewById calls search the attached page
        // through it.
        TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, newWindowParent);
        this.viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(captionId));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        // The card caption reuses the same localized string as the page header.
        this.setCardCaption(cCommon.getLanguageString(captionId));
    }

    @Override
    public void Close() {
        super.Close();

        // The null guard means a second Close skips the view removal.
        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }

    @Override
    public void CreateFields(){
        Boolean pkey = true;
        Boolean allownull = false;

        // Codigo is the group key and is tied to the NEXT_GRUPOPRODUCCION domain through
        // setFieldDomainNext.
        FieldAdd("main","Codigo","DM_CODIGO_20", pkey, allownull, pkey).setFieldDomainNext("NEXT_GRUPOPRODUCCION");

        FieldAdd("main","Nombre","DM_NOMBRE_60", pkey, allownull);

        FieldAdd("main", "Agrupado", "DM_TIPOTICKETCOCINA", pkey, allownull, "P");
        FieldAdd("main", "TipoImpresion", "DM_TIPOIMPRESIONTICKETCOCINA", pkey, allownull, "D");

        FieldAdd("main","Impresora1","DM_COCINA1", pkey, allownull,"I");
        FieldAdd("main","Impresora2","DM_COCINA2", pkey, allownull,"I");
        FieldAdd("main","Impresora3","DM_COCINA3", pkey, allownull,"I");
        FieldAdd("main","Impresora4","DM_COCINA4", pkey, allownull,"I");
        FieldAdd("main","Impresora5","DM_COCINA5", pkey, allownull,"I");
        FieldAdd("main","Impresora6","DM_COCINA6", pkey, allownull,"I");

        // Monitor has no editor of its own; the card's OnBeforePost fills it with the ";"-joined
        // codes of the selected monitors.
        FieldAdd("main","Monitor","DM_NOMBRE_60", allownull, allownull);
        FieldAdd("main","Precios","DM_ESTADO", pkey, allownull,"I");
        FieldAdd("main","Cabecera","DM_ESTADO", pkey, allownull,"I");

        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null, 50, 90, 150, 60, cCommon.getLanguageString(R.string.Vista_Rejilla), this.GetDataSourceFindById("main"), true, "", 1);
        // The buttons grid lists every row of the "main" source, one button per production group.
        EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Propiedades", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Grupos_de_Produccion), this.GetDataSourceFindById("main"), true, "", 0);

        gsEditor Grv_Valores = this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_Propiedades");

        Grv_Valores.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        Grv_Valores.setGridItemsType("Imageless");
        Grv_Valores.setGridCellsCanDecreaseSize(false);
        Grv_Valores.setGridCellsCanIncreaseSize(false);
        Grv_Valores.setGridCols(6);
        Grv_Valores.setGridColsLow(3);
        Grv_Valores.setGridRows(4);
        Grv_Valores.setGridRows(10);
        Grv_Valores.setGridItemsWidth(100.0);
        Grv_Valores.setGridItemsHeight(40.0);
        Grv_Valores.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONE);
        // Each button is identified by Codigo and labelled with Nombre; with no order field set,
        // the Text order mode sorts buttons by their label.
        Grv_Valores.setFieldCodigo(this.GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
        Grv_Valores.setFieldImage(null);
        Grv_Valores.setFieldOrder(null);
        Grv_Valores.setFieldSelected(null);
        Grv_Valores.setFieldTexto(this.GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"));
        // Values cannot be changed from the grid itself, so changes go through the Insert and Edit
        // actions that open the card.
        Grv_Valores.setGridCanChangeValues(false);

        // Links the button to the ButtonGrid action declared in CreateActions, which switches to
        // the "grid" view.
        this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonGrid").setActionOnClick(this.GetDataActionFindById("main").ActionCollectionFindByName("ButtonGrid"));

        EditorAdd("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonGridView", null, 50, 90, 150, 60, cCommon.getLanguageString(R.string.Vista_Botones), this.GetDataSourceFindById("main"), true, "", 1);
        EditorAdd("grid", pEnum.EditorKindEnum.Grid, "Gr_Valores", null, 300, 130, -1, -1, cCommon.getLanguageString(R.string.Grupos_de_Produccion), this.GetDataSourceFindById("main"), true, "", 1);

        // Ed_Codigo and Ed_Nombre take Gr_Valores as their parent, so they act as the table's two
        // columns.
        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Codigo", this.GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Valores"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), this.GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 1);
        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Nombre", this.GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Valores"), 50, 210, 315, cCommon.getLanguageString(R.string.Nombre), this.GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 1);

        // The matching button in the "grid" view runs ButtonGridView, which switches back to
        // "main".
        this.GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonGridView").setActionOnClick(this.GetDataActionFindById("grid").ActionCollectionFindByName("ButtonGridView"));

    }

    @Override
    public void CreateDataConnection(){
        // The query id "main" is the source that every GetDataSourceFindById("main") call in this
        // class and in the card resolves to, and rows come out sorted by Nombre.
        QueryAdd("main","SELECT * FROM tm_GruposProduccion order by Nombre","main");

        GetDataSourceFindById("main").addOnBeforeDelete(aImpresorasProduccion_OnBeforeDelete);
    }

    /**
     * Asks cQuestions whether the row's Codigo may be deleted. On refusal it shows the reason as
     * an alert and returns false so the delete is cancelled; otherwise it returns true and the
     * delete goes ahead.
     */
    gsGenericDataSource.OnBeforeDelete aImpresorasProduccion_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {
        @Override
        public Boolean onBeforeDelete(pCursor acursor, ContentValues actualcursorvalues) {
            // The holder starts empty and receives the refusal text that the alert then displays.
            cQuestions.Holder<String> wrapper = new cQuestions.Holder<String>(null);
            if (!cQuestions.CanDeleteGrupoProduccion(actualcursorvalues.getAsString("Codigo"), null, wrapper)) {
                gsAbstractMessage message1 = new gsAbstractMessage(context);
                message1.setKind(pEnum.MensajeKind.Alert);
                message1.setMessage(wrapper.value);
                message1.setExtendedInfo("");
                message1.Run();
                return false;
            }
            return true;
        }
    };

    @Override
    public void CreateActions(){
        // Both views get the default actions, and both use the single "main" data source.
        CreateDefaultActions("mainpropiedades", "main");
        CreateDefaultActions("gridpropiedades", "main");

        // The two ChangeView actions point at each other's view, so the two buttons toggle between
        // the buttons grid and the table.
        ActionAdd("main", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView,"grid");
        ActionAdd("grid", 0, "ButtonGridView", "ButtonGridView", pEnum.ToolBarAction.ChangeView,"main");
    }

    @Override
    public void CreateToolBar(){
        CreateDefaultToolBar("mainpropiedades", "main", "mainpropiedades", 0, "main");
        CreateDefaultToolBar("gridpropiedades", "main", "gridpropiedades", 0, "grid");
    }

    @Override
    public void CreateFilterBar(){

    }

    @Override
    public void CreateFooterBar(){

    }

    /**
     * Handles only Insert and Edit on the "main" source, and returns true to report them handled;
     * any other action or source falls through to false.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction action) {

            switch (action.getAction()) {
                case Insert:
                    if (pBasics.isEquals(action.getDataSourceId(), "main")) {
                        // The card gets the same window parent and this screen's data sources, so
                        // it edits or inserts on the same "main" cursor the list shows.
                        aImpresorasProduccion_Card objNewObject = new aImpresorasProduccion_Card(getWindowParent(), context);

                        objNewObject.setCardCaption(cCommon.getLanguageString(R.string.Insertar_Grupo_de_Produccion));
                        // Insert and Edit differ only in caption and CardKind; the card's
                        // ViewInitialized reads CardKind to decide how to preset the monitor
                        // switches.
                        objNewObject.setCardKind(pEnum.CardKind.Insert);
                        objNewObject.setCardParent(getWindowParent());
                        objNewObject.setDataSources(getDataSources());

                        // The data sources must be set before CreateLayout, because the card's
                        // CreateFields binds its editors to fields of the "main" source.
                        objNewObject.CreateLayout("main");

                        return true;
                    }
                    break;

                case Edit:

                    if (pBasics.isEquals(action.getDataSourceId(), "main")) {
                        aImpresorasProduccion_Card objNewObject = new aImpresorasProduccion_Card(getWindowParent(), context);

                        objNewObject.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Grupo_de_Produccion));
                        objNewObject.setCardKind(pEnum.CardKind.Edit);
                        objNewObject.setCardParent(getWindowParent());
                        objNewObject.setDataSources(getDataSources());

                        objNewObject.CreateLayout("main");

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
     * Card for one production group. It binds editors to the outer "main" source and manages the
     * monitor list, which has no column-per-monitor in the table.
     */
    public class aImpresorasProduccion_Card extends gsGenericData {

        /**
         * Codes of the monitors that got a switch, in creation order; CreateFields fills it, and
         * OnBeforePost and ViewInitialized both walk it.
         */
        ArrayList<String> Monitores = new ArrayList<String>();

        /**
         * Joins, in Monitores order, the codes of all monitors whose switch reads "A". For
         * example, with M1, M2 and M3 where M1 and M3 are on, Monitor becomes "M1;M3"; with none
         * on, or no monitors at all, it becomes an empty string.
         */
        protected gsGenericDataSource.OnBeforePost cImpresorasProduccion_Card_OnBeforePost = new gsGenericDataSource.OnBeforePost() {
            @Override
            public Boolean onBeforePost(pCursor agsGenericDataCursor, ContentValues actualcursorvalues, ContentValues oldcursorvalues) {
                String candidato = "";

                for (String MonKey : Monitores) {
                    // Skips codes whose switch cannot be found rather than failing on a null
                    // editor.
                    if (GetDataViewFindById("main").EditorCollectionFindByName("Ed_Monitor_" + MonKey)!=null){
                        if (pBasics.isEquals("A", (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Monitor_" + MonKey).GetCurrentValue())) {
                            // The separator is added only once a code is already present, so the
                            // result never starts with ";".
                            if (pBasics.isNotNullAndEmpty(candidato)) {
                                candidato += ";";
                            }

                            candidato += MonKey;
                        }
                    }
                }

                // Overwrites whatever Monitor held, so codes without a switch on this card are not
                // kept.
                actualcursorvalues.put("Monitor", candidato);

                return true;
            }
        };

        public aImpresorasProduccion_Card(Object newWindowParent, Context newContext) {
            super(null);

            // DataTable names the table the card posts to, the same table the outer query reads.
            this.DataTable = "tm_GruposProduccion";

            Claves.add("Codigo");

            context = newContext;
            setWindowParent(newWindowParent);

            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            this.setHelpCaption("");
            this.setHelpMessage("");


            // The card has a fixed size of 620 by 350.
            this.setCardHeight(350);
            this.setCardWidth(620);
        }

        @Override
        public void CreateFields() {

            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), this.GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre), this.GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);

            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Agrupado", null, 20, 200, 180, 65, cCommon.getLanguageString(R.string.Agrupacion_cocina), this.GetDataSourceFindById("main").FieldCollectionFindByName("Agrupado"), "DM_TIPOTICKETCOCINA", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_TipoImpresion", null, 21, 200, 180, 65, cCommon.getLanguageString(R.string.Tipo_Impresion_cocina), this.GetDataSourceFindById("main").FieldCollectionFindByName("TipoImpresion"), "DM_TIPOIMPRESIONTICKETCOCINA", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Precios", null, 22, 200, 180, 65, cCommon.getLanguageString(R.string.Imprimir_precios), this.GetDataSourceFindById("main").FieldCollectionFindByName("Precios"), "DM_ESTADO", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Cabecera", null, 23, 200, 180, 65, cCommon.getLanguageString(R.string.Imprimir_cabecera), this.GetDataSourceFindById("main").FieldCollectionFindByName("Cabecera"), "DM_ESTADO", 0);
            
            // Panel that groups the six kitchen printer switches, which are placed two per row
            // inside it.
            EditorAdd("main", pEnum.EditorKindEnum.Panel, "PanelImpresoras", null, 50, 92, -1, -2, cCommon.getLanguageString(R.string.panel_impresoras), null, "DM_ACTIVO", 0);
            GetDataViewFindById("main").EditorCollectionFindByName("PanelImpresoras").setLabelClass("RowOddPaddingRound");

            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Cocina1", GetDataViewFindById("main").EditorCollectionFindByName("PanelImpresoras"), 20, 220, 180, 65, cCommon.getLanguageString(R.string.Impresora_de_Cocina_1), this.GetDataSourceFindById("main").FieldCollectionFindByName("Impresora1"), "DM_COCINA1", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Cocina2", GetDataViewFindById("main").EditorCollectionFindByName("PanelImpresoras"), 120, 220, 180, 65, cCommon.getLanguageString(R.string.Impresora_de_Cocina_2), this.GetDataSourceFindById("main").FieldCollectionFindByName("Impresora2"), "DM_COCINA2", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Cocina3", GetDataViewFindById("main").EditorCollectionFindByName("PanelImpresoras"), 20, 230, 180, 65, cCommon.getLanguageString(R.string.Impresora_de_Cocina_3), this.GetDataSourceFindById("main").FieldCollectionFindByName("Impresora3"), "DM_COCINA3", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Cocina4", GetDataViewFindById("main").EditorCollectionFindByName("PanelImpresoras"), 120, 230, 180, 65, cCommon.getLanguageString(R.string.Impresora_de_Cocina_4), this.GetDataSourceFindById("main").FieldCollectionFindByName("Impresora4"), "DM_COCINA4", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Cocina5", GetDataViewFindById("main").EditorCollectionFindByName("PanelImpresoras"), 20, 240, 180, 65, cCommon.getLanguageString(R.string.Impresora_de_Cocina_5), this.GetDataSourceFindById("main").FieldCollectionFindByName("Impresora5"), "DM_COCINA5", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Cocina6", GetDataViewFindById("main").EditorCollectionFindByName("PanelImpresoras"), 120, 240, 180, 65, cCommon.getLanguageString(R.string.Impresora_de_Cocina_6), this.GetDataSourceFindById("main").FieldCollectionFindByName("Impresora6"), "DM_COCINA6", 0);

            // Without a configured monitor device, no monitor switches exist and Monitores stays
            // empty, so a post writes an empty Monitor.
            if (cSiomonitorCommon.isDeviceConfigured()){
                EditorAdd("main", pEnum.EditorKindEnum.Panel, "PanelMonitores", null, 50, 92, -1, -2, cCommon.getLanguageString(R.string.panel_monitores), null, "DM_ACTIVO", 0);
                GetDataViewFindById("main").EditorCollectionFindByName("PanelMonitores").setLabelClass("RowEvenPaddingRound");

                // Clearing keeps a repeated CreateFields from listing the same codes twice.
                if (Monitores != null) {
                    Monitores.clear();
                } else {
                    Monitores = new ArrayList<String>();
                }

                //Extraemos los monitores de bd con modo 1 o 2
                gsGenericDataSource aMon = new gsGenericDataSource(null);
                aMon.setConnectionId("main");
                // Only monitors with Modo 1 or 2 are offered, sorted by name.
                aMon.setQuery("SELECT * FROM tm_Monitors where Modo = 1 or Modo = 2 order by Nombre");
                aMon.ActivateDataConnection();

                // With zero rows the loop is skipped and the monitor panel stays empty.
                if (aMon.GetCursor().getCount() > 0) {
                    aMon.GetCursor().moveToFirst();

                    int columna = 0;
                    int fila = 0;
                    while (!aMon.GetCursor().getCursor().isAfterLast()) {
                        // Each monitor needs its own domain so that its switch shows the monitor's
                        // name.
                        CreateDomainIfNotExists(aMon.GetCursor().getString("Codigo"), aMon.GetCursor().getString("Nombre"));
                        // columna and fila place the switch inside PanelMonitores. Example: the
                        // third monitor lands at column 0, row 1.
                        EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Monitor_" + aMon.GetCursor().getString("Codigo"), GetDataViewFindById("main").EditorCollectionFindByName("PanelMonitores"), columna, fila, 180, 65, aMon.GetCursor().getString("Nombre"), null, "DM_MONITOR_" + aMon.GetCursor().getString("Codigo"), 0);
                        // Monitor names come from the database, so they are shown as they are
                        // rather than looked up for translation.
                        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Monitor_" + aMon.GetCursor().getString("Codigo")).setSwitchMustBeTranslated(false);

                        //Dos monitores por fila
                        columna++;
                        if (columna == 2) {
                            fila += 1;
                            columna = 0;
                        }

                        Monitores.add(aMon.GetCursor().getString("Codigo"));

                        aMon.GetCursor().moveToNext();
                    }
                }

                // The temporary source is closed and destroyed once read; only the codes in
                // Monitores are kept.
                aMon.CloseDataConnection();
                aMon.Destroy();
            }
        }

        /**
         * Registers a two-value lookup domain DM_MONITOR_<Codigo> in the shared gsCommonDomains
         * collection. It returns early when that id already exists, so later cards reuse the first
         * domain, including the name it was built with.
         */
        private void CreateDomainIfNotExists(String Codigo, String Nombre) {

            if (gsCommonDomains.GetDataDomainFindById("DM_MONITOR_" + Codigo) != null){
                return;
            }

            gsDataDomain newDomain = new gsDataDomain();
            newDomain.setDomain_Id("DM_MONITOR_" + Codigo);
            newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
            newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
            newDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
            newDomain.setMustBeTranstated(false);
            newDomain.setDomain_FieldSize(20);

            // "A" maps to the True state and "I" to False; these are the two values OnBeforePost
            // and ViewInitialized compare and set.
            newDomain.getDomain_Lookup().CreateValue("A", Nombre, pEnum.gsDataDomainLookUpValueStatEnum.True);
            newDomain.getDomain_Lookup().CreateValue("I", Nombre, pEnum.gsDataDomainLookUpValueStatEnum.False);

            newDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
            newDomain.getDomain_Lookup().setLookupName("DM_MONITOR_" + Codigo);
            newDomain.getDomain_Lookup().setLookupSourceKey("Key");
            newDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

            gsCommonDomains.DomainCollection.add(newDomain);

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

        @Override
        public void CreateFilterBar() {

        }

        @Override
        public void CreateFooterBar() {

        }

        @Override
        public void ManuallyCreateComponents() {

            // The hook goes onto the outer screen's data source, so it is removed again in
            // ManuallyDestroyComponents to keep it from running on posts made after the card is
            // gone.
            GetDataSourceFindById("main").addOnBeforePost(cImpresorasProduccion_Card_OnBeforePost);

        }

        @Override
        public void ManuallyDestroyComponents() {

            GetDataSourceFindById("main").removeOnBeforePost(cImpresorasProduccion_Card_OnBeforePost);

        }

        @Override
        public void ViewInitialized() {

            // For Edit, all switches are turned off first, then those listed in the row's Monitor
            // value are turned on. For example, "M1;M3" turns on M1 and M3 only. A stored code
            // with no switch, such as a monitor no longer in Modo 1 or 2, is skipped and then
            // dropped at the next post.
            Boolean ciclica = (getCardKind() == pEnum.CardKind.Edit);

            if (ciclica) {
                for (String MonKey : Monitores) {
                    if (GetDataViewFindById("main").EditorCollectionFindByName("Ed_Monitor_" + MonKey)!=null){
                        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Monitor_" + MonKey).SetCurrentValue("I");
                    }
                }

                String candidatos = GetDataSourceFindById("main").GetCursor().getString("Monitor");

                if (pBasics.isNotNullAndEmpty(candidatos)) {
                    String[] trozos = candidatos.split(";");

                    if (trozos != null) {
                        for (String MonKey : trozos) {
                            if (GetDataViewFindById("main").EditorCollectionFindByName("Ed_Monitor_" + MonKey)!=null){
                                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Monitor_" + MonKey).SetCurrentValue("A");
                            }
                        }
                    }
                }

            } else {
                // For Insert, every monitor switch starts off.
                for (String MonKey : Monitores) {
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_Monitor_" + MonKey).SetCurrentValue("I");
                }
            }
        }



    }

}
