/*
 * Maintains price lists (tariffs) on an assist page. One grid lists tm_Tarifas and a second grid
 * shows the per-article prices in tm_TarifasArticulos. The constructor inflates the page, routes
 * toolbar actions through ODAEL_MODULE and seeds default tariffs through CreateTarifas. The
 * Create* overrides then supply the queries, fields, actions and toolbars. A subscriptor maps
 * Codigo of the 'main' source onto Codigo_Tarifa of 'articulos'. Insert and delete hooks keep
 * tm_TarifasArticulos in step with tm_Tarifas, and four inner card classes edit a tariff,
 * duplicate its prices, raise prices by family, or move zones and customers to another tariff.
 * CanClose refuses to close until an active sales tariff and an active purchase tariff both exist.
 */
package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsEditGridView;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractEditSwitch;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siobase.persistence.gsSubscriptor;
import com.zenvatix.siobase.persistence.gsSubscriptorSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCacheTarifa;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cQuestions;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

/**
 * Page-level data form. Its 'main' source holds the tariffs and its 'articulos' source holds the
 * selected tariff's article prices. Each inner card receives this page's data sources through
 * setDataSources and works on the tariff currently selected in 'main'.
 */
public class aTarifas extends gsGenericData {

    /**
     * aWindowMother must be a LinearLayout, because it is cast to one when the page is inflated.
     * aActivity supplies the menu, the form reference and the help texts.
     */
    public aTarifas(Object aWindowMother, Context aContext, cSiodroidActivity aActivity) {
        super(null);

        // context has to be assigned before InstantiatePage, which obtains the LayoutInflater from
        // it.
        context = aContext;

        // Codigo is the key column of tm_Tarifas. The child table and the cards refer to a tariff
        // by this value.
        Claves.add("Codigo");

        InstantiatePage((LinearLayout) aWindowMother, R.string.Gestion_de_Tarifas);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        aActivity.setHelpCaption(R.string.Ayuda___Gestion_de_Tarifas);
        aActivity.setHelpMessage(R.string.HELPTARIFAS);
        aActivity.setSHelpCaption("Ayuda___Gestion_de_Tarifas");
        // Sets the help text from the Prices section of cHelpWrapper, next to the resource-based
        // help set just above.
        aActivity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Prices));

        // Registers two layers: the first with size 250, the second with MATCH_PARENT.
        this.AddLayer(true, 250, false);
        this.AddLayer(true, LinearLayout.LayoutParams.MATCH_PARENT, false);
        PageLayout = pEnum.pageLayout.Manual;

        ActivityMenu = aActivity.ActivityMenu;
        ActivityForm = aActivity;

        // Sends every data action to ODAEL_MODULE below, so that insert, edit and the custom
        // buttons open this file's cards.
        setOnDataActionAlternative(ODAEL_MODULE);

        // Runs on every construction. CreateTarifas inserts rows only when tm_Tarifas has no row
        // with Estado 'A', so reopening the page adds nothing once tariffs exist.
        CreateTarifas();
    }


    /**
     * Action dispatcher. It returns true when it has handled the action itself, including the
     * cases where it only shows an alert, and false for everything it leaves alone.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction aAction) {
            // Only one of these cards is created per call. They stay null on the paths that return
            // early.
            aTarifas_Card Ficha = null;
            aTarifas_CardDuplicate FichaDuplicar = null;

            switch (aAction.getAction()) {
                // Custom actions are matched by their code string. "Duplicar", "Completa", "Inc."
                // and "Cambiar" must stay identical to the names given in CreateActions. Any other
                // custom code returns false.
                case Custom:
                    if (pBasics.isEquals(aAction.getCodigo(), "Duplicar")) {

                        // A cursor position below zero means no tariff row is current, for example
                        // when tm_Tarifas is empty. The duplicate card copies into the current
                        // tariff, so it is not opened.
                        if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition() < 0) {
                            gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ninguna_tarifa_seleccionada_), "", context);
                            return true;
                        }

                        // Unbound card: it edits no record directly. Its OK handler reads the
                        // selected tariff from 'main' and refreshes 'articulos', using the sources
                        // passed in here.
                        FichaDuplicar = new aTarifas_CardDuplicate(getWindowParent(), context);
                        FichaDuplicar.setCardCaption(cCommon.getLanguageString(R.string.Duplicar_Tarifa_existente));
                        FichaDuplicar.setCardKind(pEnum.CardKind.Unbound);
                        FichaDuplicar.setCardParent(getWindowParent());
                        FichaDuplicar.setDataSources(getDataSources());
                        FichaDuplicar.CreateLayout("main");

                        return true;
                    }

                    // ExecCompleta performs its own selection check, so this branch needs none.
                    if (pBasics.isEquals(aAction.getCodigo(), "Completa")) {
                        ExecCompleta();
                        return true;
                    }

                    if (pBasics.isEquals(aAction.getCodigo(), "Cambiar")) {

                        // Same guard as for duplication. A change between tariffs is only offered
                        // while a tariff row is current.
                        if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition() < 0) {
                            gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ninguna_tarifa_seleccionada_), "", context);
                            return true;
                        }

                        aTarifas_CardCambiar FichaCambiar = new aTarifas_CardCambiar(getWindowParent(), context);
                        FichaCambiar.setCardCaption(cCommon.getLanguageString(R.string.Cambiar));
                        FichaCambiar.setCardKind(pEnum.CardKind.Unbound);
                        FichaCambiar.setCardParent(getWindowParent());
                        FichaCambiar.setDataSources(getDataSources());
                        FichaCambiar.CreateLayout("main");

                        return true;
                    }

                    if (pBasics.isEquals(aAction.getCodigo(), "Inc.")) {

                        if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition() < 0) {
                            gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ninguna_tarifa_seleccionada_), "", context);
                            return true;
                        }

                        // The increase card filters by family through its Grv_Families grid, which
                        // is built on the 'familias' source passed in with getDataSources.
                        aTarifas_CardIncrementa FichaIncrementar = new aTarifas_CardIncrementa(getWindowParent(), context);
                        FichaIncrementar.setCardCaption(cCommon.getLanguageString(R.string.Incrementar_Tarifa));
                        FichaIncrementar.setCardKind(pEnum.CardKind.Unbound);
                        FichaIncrementar.setCardParent(getWindowParent());
                        FichaIncrementar.setDataSources(getDataSources());
                        FichaIncrementar.CreateLayout("main");

                        return true;
                    }

                    return false;
                // Only inserts on the 'main' tariff source are intercepted. Inserts on other
                // sources return false.
                case Insert:
                    if (pBasics.isEquals(aAction.getDataSourceId(), "main")) {

                        // Licence caps. A SIODROIDONE licence is refused once
                        // cCommon.is3SalesTarifasCreated reports true. A core licence without the
                        // database_upgrade add-on is refused once is2SalesTarifasCreated reports
                        // true. In both cases an alert is shown, the action counts as handled and
                        // no card opens.
                        if (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDONE) {
                            if (cCommon.is3SalesTarifasCreated()) {
                                gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.SIODROIDONE_3TARIFAS), "", context);
                                return true;
                            }
                        }
                        if (cLicenseManager.isLicenseCore()) {
                            Boolean bDatabaseUpgrade = cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.database_upgrade);
                            if (!bDatabaseUpgrade) {
                                if (cCommon.is2SalesTarifasCreated()) {
                                    gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.CORE_2TARIFAS), "", context);
                                    return true;
                                }
                            }
                        }

                        Ficha = new aTarifas_Card(getWindowParent(), context);
                        Ficha.setCardCaption(cCommon.getLanguageString(R.string.Crear_nueva_Tarifa));
                        Ficha.setCardKind(pEnum.CardKind.Insert);
                        Ficha.setCardParent(getWindowParent());
                        Ficha.setDataSources(getDataSources());
                        // Shares the subscriptor list filled in CreateDataConnection, which holds
                        // the 'articulos' source, with the card.
                        Ficha.DataSubscriptors = DataSubscriptors;
                        Ficha.CreateLayout("main");

                        return true;
                    }
                    return false;

                // Edits on 'main' open the same tariff card in Edit mode.
                case Edit:
                    if (pBasics.isEquals(aAction.getDataSourceId(), "main")) {
                        Ficha = new aTarifas_Card(getWindowParent(), context);
                        Ficha.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Tarifa_existente));
                        Ficha.setCardKind(pEnum.CardKind.Edit);
                        Ficha.setCardParent(getWindowParent());
                        Ficha.setDataSources(getDataSources());
                        Ficha.DataSubscriptors = DataSubscriptors;
                        if (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDONE) {
                            // Under a SIODROIDONE licence the edit card is created with
                            // candeleterecord set to false.
                            Ficha.candeleterecord = false;
                        }
                        Ficha.CreateLayout("main");

                        return true;
                    }
                // An Edit on any source other than 'main' has no return inside its case, so it
                // falls through to here and also returns false.
                default:
                    return false;
            }

        }
    };

    /**
     * Delete guard for tariffs. cQuestions.CanDeleteTarifa decides and fills scMessage with the
     * reason when it refuses; that reason is shown and false is returned. Otherwise the tariff's
     * price rows are deleted first and true is returned.
     */
    gsGenericDataSource.OnBeforeDelete aTarifas_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {
        @Override
        public Boolean onBeforeDelete(pCursor aCursor, ContentValues aValues) {
            // Holder used as an out-parameter. It starts as null and carries the refusal text back
            // from CanDeleteTarifa.
            cQuestions.Holder<String> scMessage = new cQuestions.Holder<String>(null);
            if (!cQuestions.CanDeleteTarifa(aValues.getAsString("Codigo"), null, scMessage)) {
                gsAbstractMessage Msg = new gsAbstractMessage(context);
                Msg.setKind(pEnum.MensajeKind.Alert);
                Msg.setMessage(scMessage.value);
                Msg.setExtendedInfo("");
                Msg.Run();
                return false;
            } else {
                // Remove the tariff's article prices before the tariff itself
                gsGenericDataSource oDS = new gsGenericDataSource(null);
                oDS.setConnectionId("main");

                // Bound argument. Every tm_TarifasArticulos row whose Codigo_Tarifa equals the
                // deleted tariff's Codigo is removed, whatever its price.
                oDS.Delete("tm_TarifasArticulos", "Codigo_Tarifa = ?", new String[]{aValues.getAsString("Codigo")});

                // The temporary source is closed and destroyed before returning, on every path
                // that creates it.
                oDS.CloseDataConnection();
                oDS.Destroy();

                return true;
            }
        }
    };

    /**
     * After a tariff is inserted, every top-level article gets a row with Importe 0. Example: new
     * tariff "5" with top-level articles A1 and A2 produces the rows (5, A1, 0) and (5, A2, 0).
     * Sub-articles with a PerteneceA value get no row.
     */
    gsGenericDataSource.OnAfterInsert aTarifas_OnAfterInsert = new gsGenericDataSource.OnAfterInsert() {
        @Override
        public void onAfterInsert(pCursor aCursor, ContentValues aValues) {
            // Inserts go through the page's 'articulos' source, which is refreshed at the end so
            // the price grid shows the new rows.
            gsGenericDataSource oSource = GetDataSourceFindById("articulos");

            // Add every top-level article to the new tariff with a zero price
            gsGenericDataSource arts = new gsGenericDataSource(null);
            arts.setConnectionId("main");
            arts.setQuery("SELECT Codigo, Nombre, Familia, PerteneceA FROM tm_Articulos where (PerteneceA IS NULL or PerteneceA = '')");
            pCursor cursor = arts.GetCursor();
            // With no top-level articles the cursor is empty, isAfterLast is true at once and
            // nothing is inserted.
            cursor.moveToFirst();
            while (!cursor.getCursor().isAfterLast()) {
                ContentValues oRecord = new ContentValues();
                oRecord.put("Codigo_Tarifa", aValues.getAsString("Codigo"));
                oRecord.put("Codigo_Articulo", cursor.getString("Codigo"));
                // The price starts at zero. The user sets it later in the Ed_Importe column, or
                // copies it with the duplicate card.
                oRecord.put("Importe", 0);
                oSource.Insert("tm_TarifasArticulos", oRecord);

                cursor.moveToNext();
            }
            arts.CloseDataConnection();
            arts.Destroy();

            oSource.RefreshCursor();
        }
    };

    /**
     * super.Close runs first. The inflated page is released afterwards.
     */
    @Override
    public void Close() {
        super.Close();

        // LayoutInflater.inflate with a non-null parent attaches the layout and returns that
        // parent. TMP is therefore the aWindowMother layout, and every view in it is removed here.
        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }

    /**
     * Set by InstantiatePage and cleared by Close. A null value means there is nothing left to
     * release.
     */
    private LinearLayout TMP;

    /**
     * Inflates R.layout.assistpage into aRoot, takes its body as viewRoot for the page's editors,
     * and puts the translated caption, in the bold typeface, in the header and on the card.
     */
    public void InstantiatePage(LinearLayout aRoot, int aCaption) {
        TMP = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, aRoot);

        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(aCaption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        setCardCaption(cCommon.getLanguageString(aCaption));

    }

    /**
     * Declares the columns of the three sources and the editors that show them. bPermisosTarifas
     * is passed as false to every FieldAdd. The trailing literals on the tariff fields ("A", "1",
     * "S", "1", "N", "N", "P") are the same values that CreateTarifas writes into the seeded
     * tariffs.
     */
    @Override
    public void CreateFields() {
        Boolean bPermisosTarifas = false;
        // The tariff code uses the NEXT_TARIFA domain through setFieldDomainNext.
        FieldAdd("main", "Codigo", "DM_CODIGO_20", true, bPermisosTarifas, true).setFieldDomainNext("NEXT_TARIFA");
        FieldAdd("main", "Nombre", "DM_NOMBRE_60", true, bPermisosTarifas);
        FieldAdd("main", "Estado", "DM_ESTADO", true, bPermisosTarifas, "A");
        FieldAdd("main", "Tipo", "DM_TIPO_TARIFA", true, bPermisosTarifas, "1");
        FieldAdd("main", "ImpuestoTarifa", "DM_IMPUESTOS", false, bPermisosTarifas);
        FieldAdd("main", "ImpuestoIncluido", "DM_TARIFA_IMPUESTO_INCLUIDO", true, bPermisosTarifas, "S");
        FieldAdd("main", "DefaultComensales", "DM_NUMERIC_0DEC", true, bPermisosTarifas, "1");
        FieldAdd("main", "AskComensales", "DM_PEDIR_COMENSALES", true, bPermisosTarifas, "N");
        FieldAdd("main", "AskCustomer", "DM_PEDIR_CLIENTE", true, bPermisosTarifas, "N");
        FieldAdd("main", "ChangePrices", "DM_TARIFA_CAMBIOPRECIOS", true, bPermisosTarifas, "P");

        // Tariff list as a button grid on the 'main' source: one column of text-only buttons
        // ordered by text. Each button shows Nombre, uses Codigo as its value and takes its
        // selected state from Estado.
        EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Tarifas", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Tarifas), GetDataSourceFindById("main"), true, "", 0);
        gsEditor jADTarifas = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Tarifas");
        jADTarifas.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        jADTarifas.setGridItemsType("Imageless");
        jADTarifas.setGridCellsCanDecreaseSize(false);
        jADTarifas.setGridCellsCanIncreaseSize(false);
        jADTarifas.setGridCols(1);
        jADTarifas.setGridColsLow(2);
        // With one column and 810 rows, the grid lays the tariffs out as a single vertical list.
        jADTarifas.setGridRows(810);
        jADTarifas.setGridItemsWidth(100d);
        jADTarifas.setGridItemsHeight(40d);
        // SelectionONEPLUS mode, and setGridCanChangeValues(false) a few lines below.
        jADTarifas.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
        jADTarifas.setFieldCodigo(GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
        jADTarifas.setFieldImage(null);
        jADTarifas.setFieldOrder(null);
        jADTarifas.setFieldSelected(GetDataSourceFindById("main").FieldCollectionFindByName("Estado"));
        jADTarifas.setFieldTexto(GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"));
        jADTarifas.setGridCanChangeValues(false);

        // Price rows: the composite key Codigo_Tarifa plus Codigo_Articulo, two unbound name
        // columns resolved from Codigo_Articulo through the DM_ARTICULOS and DM_ARTICULOSFAMILIAS
        // domains, and the editable tax and price.
        FieldAdd("articulos", "Codigo_Tarifa", "DM_CODIGO_20", true, bPermisosTarifas, true);
        FieldAdd("articulos", "Codigo_Articulo", "DM_CODIGO_20", true, bPermisosTarifas);
        FieldAdd("articulos", "Unbound_Nombre_Articulo", "DM_ARTICULOS", false, bPermisosTarifas, true, "Codigo_Articulo");
        FieldAdd("articulos", "Unbound_Nombre_Familia", "DM_ARTICULOSFAMILIAS", false, bPermisosTarifas, true, "Codigo_Articulo");
        FieldAdd("articulos", "Impuesto", "DM_IMPUESTOS", false, bPermisosTarifas);
        FieldAdd("articulos", "Importe", "DM_MONEY", true, bPermisosTarifas);

        // The price grid is built on the 'articulos' source. The Ed_ editors below become its
        // columns, each created with Gr_Articulos as its parent editor.
        EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Articulos", null, 300, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos), GetDataSourceFindById("articulos"), false, "", 1);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 170, 70, 0, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("articulos").FieldCollectionFindByName("Codigo_Articulo"), "DM_CODIGO_20", true, 1);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 210, 225, 0, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("articulos").FieldCollectionFindByName("Unbound_Nombre_Articulo"), "DM_NOMBRE_60", true, 1);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Familia", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 210, 100, 0, cCommon.getLanguageString(R.string.Familia), GetDataSourceFindById("articulos").FieldCollectionFindByName("Unbound_Nombre_Familia"), "DM_NOMBRE_60", true, 1);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 210, 90, 0, cCommon.getLanguageString(R.string.Importe), GetDataSourceFindById("articulos").FieldCollectionFindByName("Importe"), "DM_MONEY", false, 1);
        EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Impuesto", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 210, 90, 0, cCommon.getLanguageString(R.string.Impuesto), GetDataSourceFindById("articulos").FieldCollectionFindByName("Impuesto"), "DM_IMPUESTOS", false, 1);

        // Grid edits are written straight to tm_TarifasArticulos, keyed on both columns. This is
        // the same pair that the Modify calls in the cards use in their where clauses.
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos").setAutoEditTable("tm_TarifasArticulos");
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos").setAutoEditClaves(new String[]{"Codigo_Tarifa", "Codigo_Articulo"});
        // The per-article tax may be left empty.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Impuesto").setValueMandatory(false);

        // The family list is not shown on this page. It feeds Grv_Familias in
        // aTarifas_CardIncrementa.
        FieldAdd("familias", "Codigo", "DM_CODIGO_20", true, bPermisosTarifas);
        FieldAdd("familias", "Nombre", "DM_NOMBRE_60", true, bPermisosTarifas);
    }

    // Creates the default tariffs when there is no active one
    public static void CreateTarifas() {
        // Both branches seed tariffs only when no tariff has Estado 'A'. With a SIODROIDONE
        // licence the seed is three sales tariffs (Tipo "1", codes "1", "2", "3") and one purchase
        // tariff (Tipo "2", code "100"). Otherwise it is one purchase tariff with code "0".
        if (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDONE) {
            gsGenericDataSource oSource = new gsGenericDataSource(null);
            oSource.setConnectionId("main");
            oSource.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A'");
            // Opens the connection before the row count is read.
            oSource.ActivateDataConnection(false);
            oSource.GetCursor();
            if (oSource.GetCursor().getCount() < 1) {
                ContentValues oRecord = new ContentValues();
                // Each seeded row is a new ContentValues inserted into tm_Tarifas through the same
                // source. The diner and customer fields are filled with the same values as the
                // defaults in CreateFields.
                oRecord.put("Codigo", "1");
                oRecord.put("Nombre", cCommon.getLanguageString(R.string.Tarifa_1));
                oRecord.put("Tipo", "1");
                oRecord.put("Estado", "A");
                // The three region checks choose ImpuestoIncluido: "N" for the USA, Panama and
                // Kenya regions and "S" everywhere else. The same test is repeated for every
                // seeded tariff.
                if (cCommon.IsRegionUsaAllCountry() || cCommon.IsRegionPanama() || cCommon.IsRegionKenya())
                    oRecord.put("ImpuestoIncluido", "N");
                else
                    oRecord.put("ImpuestoIncluido", "S");
                oRecord.put("DefaultComensales", 1);
                oRecord.put("AskComensales", "N");
                oRecord.put("AskCustomer", "N");
                oRecord.put("ChangePrices", "P");
                oSource.Insert("tm_Tarifas", oRecord);

                oRecord = new ContentValues();
                oRecord.put("Codigo", "2");
                oRecord.put("Nombre", cCommon.getLanguageString(R.string.Tarifa_2));
                oRecord.put("Tipo", "1");
                oRecord.put("Estado", "A");
                if (cCommon.IsRegionUsaAllCountry() || cCommon.IsRegionPanama() || cCommon.IsRegionKenya())
                    oRecord.put("ImpuestoIncluido", "N");
                else
                    oRecord.put("ImpuestoIncluido", "S");
                oRecord.put("DefaultComensales", 1);
                oRecord.put("AskComensales", "N");
                oRecord.put("AskCustomer", "N");
                oRecord.put("ChangePrices", "P");
                oSource.Insert("tm_Tarifas", oRecord);

                oRecord = new ContentValues();
                oRecord.put("Codigo", "3");
                oRecord.put("Nombre", cCommon.getLanguageString(R.string.Tarifa_3));
                oRecord.put("Tipo", "1");
                oRecord.put("Estado", "A");
                if (cCommon.IsRegionUsaAllCountry() || cCommon.IsRegionPanama() || cCommon.IsRegionKenya())
                    oRecord.put("ImpuestoIncluido", "N");
                else
                    oRecord.put("ImpuestoIncluido", "S");
                oRecord.put("DefaultComensales", 1);
                oRecord.put("AskComensales", "N");
                oRecord.put("AskCustomer", "N");
                oRecord.put("ChangePrices", "P");
                oSource.Insert("tm_Tarifas", oRecord);

                oRecord = new ContentValues();
                // The purchase tariff in this branch uses code "100", so it does not clash with
                // the sales codes "1" to "3" above.
                oRecord.put("Codigo", "100");
                oRecord.put("Nombre", cCommon.getLanguageString(R.string.Compra));
                oRecord.put("Tipo", "2");
                oRecord.put("Estado", "A");
                if (cCommon.IsRegionUsaAllCountry() || cCommon.IsRegionPanama() || cCommon.IsRegionKenya())
                    oRecord.put("ImpuestoIncluido", "N");
                else
                    oRecord.put("ImpuestoIncluido", "S");
                oRecord.put("DefaultComensales", 1);
                oRecord.put("AskComensales", "N");
                oRecord.put("AskCustomer", "N");
                oRecord.put("ChangePrices", "P");
                oSource.Insert("tm_Tarifas", oRecord);

                oSource.RefreshCursor();
            }
            oSource.CloseDataConnection();
            oSource.Destroy();
        } else {
            // Only the purchase tariff "0" is seeded here, so EsCorrecto stays false, and CanClose
            // keeps refusing, until the user creates an active sales tariff.
            gsGenericDataSource oSource = new gsGenericDataSource(null);
            oSource.setConnectionId("main");
            oSource.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A'");
            oSource.ActivateDataConnection(false);
            oSource.GetCursor();
            if (oSource.GetCursor().getCount() < 1) {
                ContentValues oRecord = new ContentValues();
                oRecord.put("Codigo", "0");
                oRecord.put("Nombre", cCommon.getLanguageString(R.string.Compra));
                oRecord.put("Tipo", "2");
                oRecord.put("Estado", "A");
                if (cCommon.IsRegionUsaAllCountry() || cCommon.IsRegionPanama() || cCommon.IsRegionKenya())
                    oRecord.put("ImpuestoIncluido", "N");
                else
                    oRecord.put("ImpuestoIncluido", "S");
                // This record sets only Codigo, Nombre, Tipo, Estado and ImpuestoIncluido.
                // DefaultComensales, AskComensales, AskCustomer and ChangePrices are not written.
                oSource.Insert("tm_Tarifas", oRecord);

                oSource.RefreshCursor();
            }
            oSource.CloseDataConnection();
            oSource.Destroy();
        }
    }

    @Override
    protected void ViewInitialized() {
        super.ViewInitialized();
        // In the Panama region a non-modal alert about tariff taxes is shown every time the view
        // is initialized.
        if (cCommon.IsRegionPanama()) {

            gsGenericCommon.ShowMessageNoModal(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.ALERTA_PANAMA_TARIFAS_IMPUESTOS), "", context);
        }
    }

    /**
     * Defines the three sources on connection "main". The order matters: the subscriptor and the
     * hooks look the sources up by id, so the sources must already exist.
     */
    @Override
    public void CreateDataConnection() {
        QueryAdd("main", "SELECT * FROM tm_Tarifas order by Nombre", "main");
        // Price rows sorted by article code. This query alone passes the extra true flag.
        QueryAdd("articulos", "SELECT * FROM tm_TarifasArticulos order by Codigo_Articulo", "main", true);
        QueryAdd("familias", "SELECT Codigo, Nombre FROM tm_Familias order by Nombre", "main");

        // Subscriptor whose destination is 'articulos' and whose source, named "tarifa", is
        // 'main'. Codigo of the current tariff is mapped onto Codigo_Tarifa.
        gsSubscriptor jSubscriptor = new gsSubscriptor();
        jSubscriptor.setSubscriptorName("name");
        jSubscriptor.setSubscriptorDestination(GetDataSourceFindById("articulos"));
        gsSubscriptorSource jSource = jSubscriptor.AddSource("tarifa", GetDataSourceFindById("main"));
        jSource.AddFieldMap("Codigo", "Codigo_Tarifa");
        jSource.AttachBinding();
        // The same list is handed to aTarifas_Card in the Insert and Edit cases of ODAEL_MODULE.
        DataSubscriptors.add(GetDataSourceFindById("articulos"));

        // The hooks are attached only to 'main', so they run only for inserts and deletes of
        // tariffs, not of price rows.
        GetDataSourceFindById("main").addOnAfterInsert(aTarifas_OnAfterInsert);
        GetDataSourceFindById("main").addOnBeforeDelete(aTarifas_OnBeforeDelete);
    }

    @Override
    public void CreateActions() {
        // Any licence other than SIODROIDONE gets the default action set for 'main'. SIODROIDONE
        // gets only Insert and Edit.
        if (cLicenseManager.getLicenseKind() != cLicenseManager.LicenseKind.SIODROIDONE)
            CreateDefaultActions("maintarifas", "main");
        else {
            ActionAdd("maintarifas", 0, "Insert", cCommon.getLanguageString(R.string.Insertar), pEnum.ToolBarAction.Insert, "main");
            ActionAdd("maintarifas", 1, "Edit", cCommon.getLanguageString(R.string.Modificar), pEnum.ToolBarAction.Edit, "main");
        }

        if (cInterface.getBooleanElement(cMain.currentPragma.PRAGMAKIND, "CommonActionBarWhiteIcons", "")) {
            ActionAdd("mainarticulos", 0, "Duplicar", cCommon.getLanguageString(R.string.Duplicar), pEnum.ToolBarAction.Custom, "articulos", "duplicar");
            ActionAdd("mainarticulos", 1, "Completa", cCommon.getLanguageString(R.string.Completa), pEnum.ToolBarAction.Custom, "articulos", "completar");
            ActionAdd("mainarticulos", 2, "Inc.", cCommon.getLanguageString(R.string.Inc_), pEnum.ToolBarAction.Custom, "articulos", "incrementar");
            ActionAdd("mainarticulos", 3, "Cambiar", cCommon.getLanguageString(R.string.Cambiar), pEnum.ToolBarAction.Custom, "articulos", "cambiar1");
        } else {
            ActionAdd("mainarticulos", 0, "Duplicar", cCommon.getLanguageString(R.string.Duplicar), pEnum.ToolBarAction.Custom, "articulos", "duplicar_black");
            ActionAdd("mainarticulos", 1, "Completa", cCommon.getLanguageString(R.string.Completa), pEnum.ToolBarAction.Custom, "articulos", "completar_black");
            ActionAdd("mainarticulos", 2, "Inc.", cCommon.getLanguageString(R.string.Inc_), pEnum.ToolBarAction.Custom, "articulos", "incrementar_black");
            ActionAdd("mainarticulos", 3, "Cambiar", cCommon.getLanguageString(R.string.Cambiar), pEnum.ToolBarAction.Custom, "articulos", "cambiar1_black");
        }
    }

    @Override
    public void CreateToolBar() {
        if (cLicenseManager.getLicenseKind() != cLicenseManager.LicenseKind.SIODROIDONE) {
            CreateDefaultToolBar("maintarifas", "main", "maintarifas", 0, "main");
        } else {
            CreateDefaultToolBar("maintarifas", "main", "maintarifas", 0, "main");
        }
        CreateDefaultToolBar("mainarticulos", "articulos", "mainarticulos", 1, "main");

        // Actions are looked up by name, so these strings must match the ActionAdd calls in
        // CreateActions.
        ToolBarActionAdd("mainarticulos", GetDataActionFindById("mainarticulos").ActionCollectionFindByName("Duplicar"));
        ToolBarActionAdd("mainarticulos", GetDataActionFindById("mainarticulos").ActionCollectionFindByName("Completa"));
        ToolBarActionAdd("mainarticulos", GetDataActionFindById("mainarticulos").ActionCollectionFindByName("Inc."));
        ToolBarActionAdd("mainarticulos", GetDataActionFindById("mainarticulos").ActionCollectionFindByName("Cambiar"));

    }

    @Override
    public void CreateFilterBar() {
    }

    @Override
    public void CreateFooterBar() {
    }

    /**
     * Adds to the selected tariff, at price 0, every top-level article it does not yet have. The
     * work runs only inside the dialog callback, after the user answers OK. Without a selected
     * tariff only an alert is shown.
     */
    protected void ExecCompleta() {
        if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition() >= 0) {
            pQuestion jQuestion = new pQuestion(cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string._Desea_anyadir_a_la_tarifa_los_articulos_nuevos_), context);
            jQuestion.setOnDialogResult(new pQuestion.OnDialogResult() {
                @Override
                public void onResult(Object sender, pQuestion.DialogResult result) {
                    if (result == pQuestion.DialogResult.OK) {

                        // aSource serves both the per-article existence query and the insert. dTmp
                        // holds the article list being walked, so replacing aSource's query does
                        // not disturb the loop.
                        gsGenericDataSource aSource = new gsGenericDataSource(null);
                        aSource.setConnectionId("main");

                        gsGenericDataSource dTmp = new gsGenericDataSource(null);
                        dTmp.setConnectionId("main");
                        dTmp.setQuery("SELECT Codigo, Nombre, Familia, PerteneceA FROM tm_Articulos where (PerteneceA IS NULL or PerteneceA = '')");
                        pCursor aCursor = dTmp.GetCursor();
                        // The tariff code is read when the user confirms, from whatever row 'main'
                        // is on at that moment.
                        String aCodigoTarifa = GetDataSourceFindById("main").GetCursor().getString("Codigo");
                        aCursor.moveToFirst();
                        // Add only the articles that the tariff does not have yet
                        while (!aCursor.getCursor().isAfterLast()) {
                            // Both values are quoted with DatabaseUtils.sqlEscapeString, so codes
                            // containing quotes still form valid SQL literals.
                            aSource.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_Tarifa = " + DatabaseUtils.sqlEscapeString(aCodigoTarifa) + " and Codigo_Articulo = " + DatabaseUtils.sqlEscapeString(aCursor.getString("Codigo")));
                            aSource.GetCursor().moveToFirst();

                            // Example: the tariff holds A1 and the top-level articles are A1, A2
                            // and A3. Rows for A2 and A3 are inserted with Importe 0, and A1 keeps
                            // its current price.
                            if (aSource.GetCursor().getCount() <= 0) {
                                ContentValues oRecord = new ContentValues();
                                oRecord.put("Codigo_Tarifa", aCodigoTarifa);
                                oRecord.put("Codigo_Articulo", aCursor.getString("Codigo"));
                                oRecord.put("Importe", 0);
                                aSource.Insert("tm_TarifasArticulos", oRecord);
                            }

                            aCursor.moveToNext();
                        }
                        dTmp.CloseDataConnection();
                        dTmp.Destroy();

                        aSource.CloseDataConnection();
                        aSource.Destroy();

                        gsGenericCommon.ShowMessage(pEnum.MensajeKind.Information, cCommon.getLanguageString(R.string.La_tarifa_se_ha_completado_correctamente_), "", context);
                    }
                }
            });

            jQuestion.Run();
            GetDataSourceFindById("articulos").RefreshCursor();
        } else {
            gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ninguna_tarifa_seleccionada_), "", context);
        }
    }

    @Override
    public Boolean CanClose() {

        if (!EsCorrecto()) {
            gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Debe_crear_como_minimo_una_tarifa_de_venta_y_una_de_compra_), "", context);
            return false;
        } else {
            cCacheTarifa.IntializeCache();
            return true;
        }
    }

    // True when there is at least one active purchase tariff and one active sales tariff
    public boolean EsCorrecto() {
        boolean bCompra = false;
        {
            gsGenericDataSource oDS = new gsGenericDataSource(null);
            oDS.setConnectionId("main");
            oDS.setQuery("SELECT * FROM tm_Tarifas where Tipo = '2' and Estado = 'A'");
            oDS.ActivateDataConnection();

            if (oDS.GetCursor().getCount() > 0) bCompra = true;

            oDS.setQuery("SELECT * FROM tm_Tarifas where Tipo = '1' and Estado = 'A'");
            oDS.ActivateDataConnection();
            boolean bVenta = false;
            if (oDS.GetCursor().getCount() > 0) bVenta = true;

            oDS.CloseDataConnection();
            oDS.Destroy();

            // Example: right after the non-SIODROIDONE seed, only purchase tariff "0" is active,
            // so bCompra is true, bVenta is false and the result is false.
            return bCompra && bVenta;
        }
    }


    /**
     * Insert and edit form for one tm_Tarifas row, keyed on Codigo. The editors bind to the fields
     * of the 'main' source received through setDataSources. Changing the type shows or hides the
     * diner and customer options.
     */
    public class aTarifas_Card extends gsGenericData {

        public aTarifas_Card(Object aWindowMother, Context aContext) {
            super(null);

            DataTable = "tm_Tarifas";
            Claves.add("Codigo");

            context = aContext;
            setWindowParent(aWindowMother);

            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            setHelpCaption("");
            setHelpMessage("");

            // Fixed card size of 360 by 620, the same as the other three cards.
            setCardHeight(360);
            setCardWidth(620);
        }

        public String WhereCondition;

        /**
         * Runs AdjustView each time the Ed_Tipo value changes.
         */
        gsEditor.OnCurrentValueChangedListener OCVC = new gsEditor.OnCurrentValueChangedListener() {
            @Override
            public void OnCurrentValueChanged(Object sender, Object value) {
                AdjustView();
            }
        };

        @Override
        public void CreateFields() {
            // The bound editors carry the field, domain and caption for each tariff column. The
            // numbers before the caption place and size each editor on the card.
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Visible", null, 220, 86, 130, 65, cCommon.getLanguageString(R.string.Estado), GetDataSourceFindById("main").FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_ImpuestoIncluido", null, 310, 86, 230, 65, cCommon.getLanguageString("¿Impuestos incluidos?"), GetDataSourceFindById("main").FieldCollectionFindByName("ImpuestoIncluido"), "DM_TARIFA_IMPUESTO_INCLUIDO", 0);

            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
            EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tipo", null, 400, 140, 130, 65, cCommon.getLanguageString(R.string.Tipo), GetDataSourceFindById("main").FieldCollectionFindByName("Tipo"), "DM_TIPO_TARIFA", 0);
            EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_TipoIva", null, 400, 200, 130, 65, cCommon.getLanguageString(R.string.Impuesto), GetDataSourceFindById("main").FieldCollectionFindByName("ImpuestoTarifa"), "DM_IMPUESTOS", 0);

            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_DefaultComensales", null, 20, 240, 180, 65, cCommon.getLanguageString(R.string.Default_Comensales), GetDataSourceFindById("main").FieldCollectionFindByName("DefaultComensales"), "DM_NUMERIC_0DEC", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_PedirComensales", null, 220, 240, 250, 65, cCommon.getLanguageString(R.string.Ask_Comensales), GetDataSourceFindById("main").FieldCollectionFindByName("AskComensales"), "DM_PEDIR_COMENSALES", 0);
            EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_CambioTarifa", null, 20, 241, 180, 65, cCommon.getLanguageString(R.string.CambioTarifa), GetDataSourceFindById("main").FieldCollectionFindByName("ChangePrices"), "DM_TARIFA_CAMBIOPRECIOS", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_PedirCliente", null, 220, 241, 250, 65, cCommon.getLanguageString(R.string.Ask_Clientes), GetDataSourceFindById("main").FieldCollectionFindByName("AskCustomer"), "DM_PEDIR_CLIENTE", 0);
        }

        @Override
        protected void ViewInitialized() {
            super.ViewInitialized();
            if (getCardKind() == pEnum.CardKind.Insert)
                AdjustView();
            else
                AdjustView();

            // AdjustView has already run once for the initial type. The listener is attached
            // afterwards, so later type changes keep the visibility in step.
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo").addOnCurrentValueChangedListener(OCVC);
        }

        // Sales tariffs ("1") show the diner and customer options, purchase tariffs ("2") hide them
        protected void AdjustView() {

            String sTarifaTipo = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo").GetCurrentValue();
            switch (sTarifaTipo) {
                case "1":
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_DefaultComensales").getComponentReference()).setVisible(true);
                    ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PedirComensales").getComponentReference()).setVisible(true);
                    ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PedirCliente").getComponentReference()).setVisible(true);
                    break;

                case "2":
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_DefaultComensales").getComponentReference()).setVisible(false);
                    ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PedirComensales").getComponentReference()).setVisible(false);
                    ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PedirCliente").getComponentReference()).setVisible(false);
                    break;
            }
        }

        /**
         * The card builds no sources, actions or bars of its own. It works with the sources passed
         * to it by setDataSources.
         */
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
    }

    /**
     * Unbound card that raises, by a percentage, the prices of the selected tariff for the
     * articles whose family is selected in a families grid.
     */
    public class aTarifas_CardIncrementa extends gsGenericData {


        public aTarifas_CardIncrementa(Object aWindowMother, Context aContext) {
            super(null);

            DataTable = "tm_Tarifas";
            Claves.add("Codigo");

            context = aContext;
            setWindowParent(aWindowMother);

            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            setHelpCaption("");
            setHelpMessage("");

            setCardHeight(360);
            setCardWidth(620);

            // Unlike the other cards, this card uses the Single_Not_Scroll page layout.
            PageLayout = pEnum.pageLayout.Single_Not_Scroll;
        }

        /**
         * Kept as a field after CreateFields configures it. ProcesaIncremento reads the selected
         * families through Grv_Familias.
         */
        gsEditor jADFamilias;

        @Override
        public void CreateFields() {
            EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_Label", null, 320, 80, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, cCommon.getLanguageString(R.string.INFOINCREMENTARTARIFA), null, null, 0);
            // Percentage input with no bound field. It is read as a String with the
            // DM_PERCENT_2DEC domain.
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Referencia", null, 20, 220, 140, 65, cCommon.getLanguageString(R.string.__Incremento), null, "DM_PERCENT_2DEC", 0);
            // Families button grid on the 'familias' source: up to 6 columns by 8 rows, each
            // button labelled with Nombre and valued by Codigo.
            EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Familias", null, 30, 220, -1, -1, cCommon.getLanguageString(R.string.Familias), GetDataSourceFindById("familias"), true, "", 0);
            jADFamilias = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Familias");
            jADFamilias.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
            jADFamilias.setGridItemsType("Permission");
            jADFamilias.setGridCellsCanDecreaseSize(false);
            jADFamilias.setGridCellsCanIncreaseSize(false);
            jADFamilias.setGridCols(6);
            jADFamilias.setGridColsLow(2);
            jADFamilias.setGridRows(8);
            jADFamilias.setGridItemsWidth(220d);
            jADFamilias.setGridItemsHeight(46d);
            // Edit mode. The families the user picks are read later from the grid component's
            // MultiSelectedValues.
            jADFamilias.setButtonsGridMode(pEnum.ButtonsGridModeEnum.Edit);
            jADFamilias.setFieldCodigo(GetDataSourceFindById("familias").FieldCollectionFindByName("Codigo"));
            jADFamilias.setFieldImage(null);
            jADFamilias.setFieldOrder(null);
            jADFamilias.setFieldSelected(null);
            jADFamilias.setFieldTexto(GetDataSourceFindById("familias").FieldCollectionFindByName("Nombre"));
            jADFamilias.setGridCanChangeValues(false);
        }

        @Override
        protected void Method_Unbound_Ok(Object sender, gsEditor aEditor) {

            gsEditor jEditor = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia");
            if (!pBasics.isNotNullAndEmpty((String) jEditor.GetCurrentValue())) return;

            if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition() < 0) {
                gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ninguna_tarifa_seleccionada_), "", context);
            } else {
                // The editor text is turned into a Float with Float.valueOf and passed, together
                // with the selected tariff's Codigo, to ProcesaIncremento.
                if (!ProcesaIncremento(GetDataSourceFindById("main").GetCursor().getString("Codigo"), Float.valueOf((String) jEditor.GetCurrentValue()))) {
                    gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Se_ha_producido_un_fallo_al_intentar_incrementar_la_tarifa_), "", context);
                } else {
                    gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.La_tarifa_se_ha_incrementado_correctamente_), "", context);
                    super.Method_Unbound_Ok(sender, aEditor);
                }
            }
        }

        // Raises by the given percentage the prices of the articles whose family is selected
        protected boolean ProcesaIncremento(String aTarifa, Float aPorcentaje) {
            try {
                gsGenericDataSource oDST = new gsGenericDataSource(null);
                oDST.setConnectionId("main");

                gsGenericDataSource oDSA = new gsGenericDataSource(null);
                oDSA.setConnectionId("main");

                // The tariff code is normalized with pBasics.Normalize and then escaped, the same
                // value the Modify call uses below.
                oDSA.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_Tarifa=" + DatabaseUtils.sqlEscapeString(pBasics.Normalize(aTarifa)));
                oDSA.ActivateDataConnection(false);

                pCursor oCur = oDSA.GetCursor();
                oCur.moveToFirst();
                while (!oCur.getCursor().isAfterLast()) {

                    gsAbstractEditGridView oAEV = (gsAbstractEditGridView) GetDataViewFindById("main").EditorCollectionFindByName("Grv_Familias").getComponentReference();
                    gsEditGridView oEditGrid = (gsEditGridView) oAEV.getComponent();

                    // oDST is requeried for each price row to fetch that article. Articles missing
                    // from tm_Articulos are skipped.
                    oDST.setQuery("SELECT * FROM tm_Articulos where Codigo=" + DatabaseUtils.sqlEscapeString(oCur.getString("Codigo_Articulo")));
                    oDST.GetCursor().moveToFirst();
                    if (oDST.GetCursor().getCount() > 0) {

                        for (String sFamilia : oEditGrid.MultiSelectedValues) {

                            if (pBasics.isEquals(oDST.GetCursor().getString("Familia"), sFamilia)) {

                                Float fActual = oCur.getFloat("Importe");
                                // New price = old + old × percent / 100, rounded with cCore.round
                                // using 10 to the power currencyDecimals (100 for two decimals).
                                // Example: 10.00 at 5 gives 10 + 0.5 = 10.50. A negative
                                // percentage lowers the price.
                                Float fNuevo = cCore.round(fActual + ((fActual * aPorcentaje) / 100), cCore.pow(10.0, cMain.currencyDecimals));

                                ContentValues oRecord = new ContentValues();
                                oRecord.put("Importe", fNuevo);
                                // Updates the one row with this tariff and article code. The
                                // cursor that is being walked is not requeried.
                                oDSA.Modify("tm_TarifasArticulos", oRecord, "Codigo_Tarifa=? and Codigo_Articulo=?", new String[]{pBasics.Normalize(aTarifa), oCur.getString("Codigo_Articulo")});
                            }
                        }
                    }
                    oCur.moveToNext();
                }

                // Refreshes the 'articulos' source obtained with GetDataSourceFindByIdNoCreate, so
                // the price grid on the page shows the new prices.
                GetDataSourceFindByIdNoCreate("articulos").RefreshCursor();

                oDST.CloseDataConnection();
                oDST.Destroy();

                oDSA.CloseDataConnection();
                oDSA.Destroy();

                return true;
            } catch (Exception e) {
                return false;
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

        @Override
        public void CreateFilterBar() {
        }

        @Override
        public void CreateFooterBar() {
        }

    }

    /**
     * Unbound card that moves every zone and customer from one tariff to another. Neither tariff's
     * price rows are touched.
     */
    public class aTarifas_CardCambiar extends gsGenericData {


        public aTarifas_CardCambiar(Object aWindowMother, Context aContext) {
            super(null);

            DataTable = "tm_Tarifas";
            Claves.add("Codigo");

            context = aContext;
            setWindowParent(aWindowMother);

            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            setHelpCaption("");
            setHelpMessage("");

            setCardHeight(360);
            setCardWidth(620);
        }

        @Override
        public void CreateFields() {
            EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_Label", null, 20, 80, 540, 65, cCommon.getLanguageString(R.string.INFOCAMBIARTARIFA), null, "DM_TARIFAS", 0);
            // Both combos use the DM_TARIFAS domain and no bound field. Their values are read only
            // when OK is pressed.
            EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Desde", null, 20, 160, 160, 65, cCommon.getLanguageString(R.string.De_la_Tarifa), null, "DM_TARIFAS", 0);
            EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Hasta", null, 340, 160, 160, 65, cCommon.getLanguageString(R.string.A_la_Tarifa), null, "DM_TARIFAS", 0);
        }

        @Override
        protected void Method_Unbound_Ok(Object sender, gsEditor aEditor) {
            gsEditor jEditorDesde = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Desde");
            gsEditor jEditorHasta = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Hasta");

            String sDesde = (String) jEditorDesde.GetCurrentValue();
            String sHasta = (String) jEditorHasta.GetCurrentValue();
            if (pBasics.isNotNullAndEmpty(sDesde) && pBasics.isNotNullAndEmpty(sHasta)) {

                if (pBasics.isEquals(sDesde, sHasta)) {
                    gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Las_tarifas_tienen_que_ser_diferentes_), "", context);
                } else {
                    if (!ProcesaCambio(sDesde, sHasta)) {
                        gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Se_ha_producido_un_fallo_al_intentar_cambiar_la_tarifa_), "", context);
                    } else {
                        gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.La_tarifa_se_ha_cambiado_correctamente_), "", context);
                        super.Method_Unbound_Ok(sender, aEditor);
                    }
                }
            }
        }

        // Moves zones and customers from one tariff to another
        protected boolean ProcesaCambio(String aDesde, String aHasta) {
            try {

                gsGenericDataSource oDS = new gsGenericDataSource(null);
                oDS.setConnectionId("main");

                ContentValues oRecord = new ContentValues();
                // Example: with aDesde "1" and aHasta "2", every tm_Zonas row and every
                // tm_Clientes row whose Tarifa is "1" ends up with "2". The where clause uses the
                // normalized aDesde, while the new value is aHasta as given.
                oRecord.put("Tarifa", aHasta);
                oDS.Modify("tm_Zonas", oRecord, "Tarifa=?", new String[]{pBasics.Normalize(aDesde)});

                oRecord = new ContentValues();
                oRecord.put("Tarifa", aHasta);
                oDS.Modify("tm_Clientes", oRecord, "Tarifa=?", new String[]{pBasics.Normalize(aDesde)});

                oDS.CloseDataConnection();
                oDS.Destroy();

                return true;
            } catch (Exception e) {
                return false;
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

        @Override
        public void CreateFilterBar() {
        }

        @Override
        public void CreateFooterBar() {
        }
    }

    /**
     * Unbound card that copies the prices of a chosen reference tariff into the tariff currently
     * selected in 'main'.
     */
    public class aTarifas_CardDuplicate extends gsGenericData {

        public aTarifas_CardDuplicate(Object aWindowMother, Context aContext) {
            super(null);

            DataTable = "tm_Tarifas";
            Claves.add("Codigo");

            context = aContext;
            setWindowParent(aWindowMother);

            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            setHelpCaption("");
            setHelpMessage("");

            setCardHeight(360);
            setCardWidth(620);
        }

        public String WhereCondition;


        @Override
        public void CreateFields() {
            // Reference tariff chosen from the DM_TARIFAS domain. It is the source of the copy,
            // while the destination is the selected row.
            EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Referencia", null, 20, 80, 160, 65, cCommon.getLanguageString(R.string.Tarifa_Referencia), null, "DM_TARIFAS", 0);
        }

        @Override
        protected void Method_Unbound_Ok(Object sender, gsEditor aEditor) {
            gsEditor jEditor = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia");
            String sReferencia = (String) jEditor.GetCurrentValue();

            if (pBasics.isNotNullAndEmpty(sReferencia)) {

                if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition() < 0) {
                    gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ninguna_tarifa_seleccionada_), "", context);
                } else {
                    String sTarifa = GetDataSourceFindById("main").GetCursor().getString("Codigo");
                    if (pBasics.isEquals(sTarifa, sReferencia)) {
                        gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_se_puede_duplicar_una_tarifa_sobre_si_misma_), "", context);
                    } else {
                        // The order of the arguments matters: the selected tariff is the target
                        // (aNueva) and the reference is the source (aExistente).
                        if (!ProcesaDuplicado(sTarifa, sReferencia)) {
                            gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Se_ha_producido_un_fallo_al_intentar_duplicar_la_tarifa_), "", context);
                        } else {
                            gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.La_tarifa_se_ha_duplicado_correctamente_), "", context);
                            super.Method_Unbound_Ok(sender, aEditor);
                        }
                    }
                }

            }
        }

        // Copies the article prices of the existing tariff into the new one
        protected boolean ProcesaDuplicado(String aNueva, String aExistente) {
            try {

                // The card's 'articulos' source is used only for the final refresh.
                gsGenericDataSource oSource = GetDataSourceFindById("articulos");

                gsGenericDataSource oDS = new gsGenericDataSource(null);
                oDS.setConnectionId("main");
                oDS.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_Tarifa = " + DatabaseUtils.sqlEscapeString(pBasics.Normalize(aExistente)));
                oDS.ActivateDataConnection(false);

                // oTmp walks the source rows, while oDS has its query replaced for each article.
                // The walk therefore needs its own cursor, which is never requeried.
                gsGenericDataSource oTmp = new gsGenericDataSource(null);
                oTmp.setConnectionId("main");
                oTmp.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_Tarifa = " + DatabaseUtils.sqlEscapeString(pBasics.Normalize(aExistente)));
                oTmp.ActivateDataConnection(false);

                pCursor aCursor = oTmp.GetCursor();
                aCursor.moveToFirst();
                while (!aCursor.getCursor().isAfterLast()) {

                    // Looks up whether the target already has a row for this article.
                    // RefreshCursor runs the new query before the count is read.
                    oDS.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_Tarifa = " + DatabaseUtils.sqlEscapeString(pBasics.Normalize(aNueva)) + " and Codigo_Articulo = " + DatabaseUtils.sqlEscapeString(aCursor.getString("Codigo_Articulo")));
                    oDS.RefreshCursor();

                    // An existing target row gets only its Importe overwritten. A missing row is
                    // inserted with the copied price.
                    if (oDS.GetCursor().getCount() > 0) {

                        ContentValues oRecord = new ContentValues();
                        oRecord.put("Importe", aCursor.getFloat("Importe"));
                        oDS.Modify("tm_TarifasArticulos", oRecord, "Codigo_Tarifa=? and Codigo_Articulo=?", new String[]{pBasics.Normalize(aNueva), aCursor.getString("Codigo_Articulo")});
                    } else {
                        ContentValues oRecord = new ContentValues();
                        oRecord.put("Codigo_Tarifa", aNueva);
                        oRecord.put("Codigo_Articulo", aCursor.getString("Codigo_Articulo"));
                        oRecord.put("Importe", aCursor.getFloat("Importe"));
                        oDS.Insert("tm_TarifasArticulos", oRecord);
                    }
                    aCursor.moveToNext();
                }
                oSource.RefreshCursor();

                oTmp.CloseDataConnection();
                oTmp.Destroy();

                oDS.CloseDataConnection();
                oDS.Destroy();

                return true;
            } catch (Exception e) {
                return false;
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

        @Override
        public void CreateFilterBar() {
        }

        @Override
        public void CreateFooterBar() {
        }

    }
}
