/*
 * Builds a sales-per-article report whose grid shows units, amount, name, family and one column
 * per article property. The constructor inflates the page and hooks the filter listener.
 * CreateFields declares the grid and rebuilds the temporary table TMP_CLA, with one extra column
 * for each row of t0_Propiedades. CreateDataConnection registers the "ventas" aggregate query for
 * the current month. ViewInitialized and the filter button call FillCustomTable, which turns each
 * "ventas" row into a TMP_CLA row that the "main" data source then shows. Both table methods share
 * TTable and rely on TMP_CLA's first five columns being the fixed ones.
 */
package com.zenvatix.siodroid.reports;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;

import java.util.Calendar;
import java.util.Date;

/**
 * Report page driven by the gsGenericData lifecycle overrides: fields, actions, data connection
 * and view initialization.
 */
public class aListadoVentasClasificaciones extends gsGenericData {
    /**
     * owner must be a LinearLayout, because InstantiatePage casts it and inflates the page into
     * it.
     */
    public aListadoVentasClasificaciones(Object owner, Context context,
                                         cSiodroidActivity wActivity) {
        super(null);
        this.context = context;

        Claves.add("Codigo");

        // Components
        {

            // Page Instantiate
            {

                // Instance field initializers, including ODAEL_MODULE, have already run by this
                // point because they execute right after super(null) returns.
                InstantiatePage((LinearLayout) owner,
                        R.string.Ventas_por_Clasificaciones_de_Articulo);

                // Kind Set
                {
                    gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
                }
                // Both the resource-id help setters and the string-based help setters are called,
                // so the activity receives the caption and message in both forms.
                wActivity
                        .setHelpCaption(R.string.Ayuda___Ventas_por_clasificacionesde_articulo);
                wActivity.setHelpMessage(R.string.HELPVENTASPORCLASIFICACION);
                wActivity
                        .setSHelpCaption("Ayuda___Ventas_por_clasificacionesde_articulo");
                wActivity
                        .setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasClasificaciones));
            }

            {
                // Page Layout
                {
                    PageLayout = pEnum.pageLayout.Single;

                    // ActivityForm keeps the activity so that Command_Generic can cast it back to
                    // cSiodroidActivity for printing.
                    ActivityMenu = wActivity.ActivityMenu;
                    ActivityForm = wActivity;
                }
            }

        }

        // Alternatives
        {
            // Data actions are routed to ODAEL_MODULE, which reacts only to the filter button's
            // Custom action.
            setOnDataActionAlternative(ODAEL_MODULE);
        }
    }

    /**
     * Root returned by inflating the page; Close empties it and drops the reference.
     */
    private LinearLayout TMP;

    /**
     * Points at the "main" data source; CreateCustomTable and FillCustomTable both reassign it
     * before use.
     */
    gsGenericDataSource TTable;

    /**
     * Inflates the assist page layout under owner and fills its caption and card title with the
     * same localized string.
     */
    public void InstantiatePage(LinearLayout owner, int nTitle) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // LayoutInflater.inflate(resource, root) with a non-null root attaches the layout and
        // returns root itself, so TMP is the owner layout passed in.
        TMP = (LinearLayout) inflater.inflate(R.layout.assistpage,
                owner);

        // viewRoot is the body container inside the inflated page, distinct from the caption
        // views.
        viewRoot = (RelativeLayout) TMP
                .findViewById(R.id.assistpagebody);
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(nTitle));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        setCardCaption(cCommon.getLanguageString(nTitle));
    }

    @Override
    public void Close() {
        // The parent closes first; the null check makes a second Close call do nothing.
        super.Close();
        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }

    @Override
    public void CreateFields() {

        // Fields
        {
            // These five fields match, in order, the first five columns of TMP_CLA;
            // FillCustomTable starts reading property columns at index 5 because of this.
            FieldAdd("main", "ARTICULO", "DM_CODIGO_50", true, false, true);
            FieldAdd("main", "UNI", "DM_NUMERIC_3DEC", false, false);
            FieldAdd("main", "IMP", "DM_MONEY", false, false);
            FieldAdd("main", "NOMBRE", "DM_NOMBRE_60", false, false);
            FieldAdd("main", "FAMILIA", "DM_NOMBRE_60", false, false);
        }

        // Editors - Grids
        {
            // Range Dates
            EditorAdd("main", pEnum.EditorKindEnum.DateRange,
                    "Ed_RangoFechas", null, 20, 71, 260, 66, "",
                    null, "DM_NOMBRE_20", 0);

            // Button
            EditorAdd("main", pEnum.EditorKindEnum.Button,
                    "Bt_ButtonTicketsFiltro", null, 330, 71, 70, 66, cCommon.getLanguageString("Filtrar"),
                    GetDataSourceFindById("main"), false, "", 0);
            GetDataViewFindById("main")
                    .EditorCollectionFindByName("Bt_ButtonTicketsFiltro")
                    .setbW(true);

            // The grid is bound to the "main" data source, whose query ends up selecting from
            // TMP_CLA.
            EditorAdd("main", pEnum.EditorKindEnum.Grid,
                    "Gr_Documentos", null, 10, 135, -1, -1, cCommon.getLanguageString("Lista de Artículos"),
                    GetDataSourceFindById("main"), true, "", 0);

            EditorAdd("main", pEnum.EditorKindEnum.Edit,
                    "Ed_CodArticulo",
                    GetDataViewFindById("main")
                            .EditorCollectionFindByName("Gr_Documentos"),
                    50, 170, 100, cCommon.getLanguageString("Cod. Artículo"), GetDataSourceFindById("main")
                    .FieldCollectionFindByName("ARTICULO"),
                    "DM_CODIGO_50", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit,
                    "Ed_CodArticulo",
                    GetDataViewFindById("main")
                            .EditorCollectionFindByName("Gr_Documentos"),
                    50, 170, 200, cCommon.getLanguageString("Nombre Artículo"), GetDataSourceFindById("main")
                    .FieldCollectionFindByName("NOMBRE"),
                    "DM_NOMBRE_60", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit,
                    "Ed_CodArticulo",
                    GetDataViewFindById("main")
                            .EditorCollectionFindByName("Gr_Documentos"),
                    50, 170, 100, cCommon.getLanguageString("Familia"), GetDataSourceFindById("main")
                    .FieldCollectionFindByName("FAMILIA"),
                    "DM_NOMBRE_60", 0);

            EditorAdd("main", pEnum.EditorKindEnum.Edit,
                    "Ed_Unidades",
                    GetDataViewFindById("main")
                            .EditorCollectionFindByName("Gr_Documentos"),
                    50, 210, 110, cCommon.getLanguageString("Unidades"),
                    GetDataSourceFindById("main")
                            .FieldCollectionFindByName("UNI"),
                    "DM_NUMERIC_3DEC", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit,
                    "Ed_Importe",
                    GetDataViewFindById("main")
                            .EditorCollectionFindByName("Gr_Documentos"),
                    50, 210, 110, cCommon.getLanguageString("Total"),
                    GetDataSourceFindById("main")
                            .FieldCollectionFindByName("IMP"), "DM_MONEY", 0);
            // Units and amount columns get a Sum footer with its own localized label, e.g. "Unid.:
            // " followed by the column total.
            GetDataViewFindById("main")
                    .EditorCollectionFindByName("Ed_Unidades")
                    .setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
            GetDataViewFindById("main")
                    .EditorCollectionFindByName("Ed_Unidades")
                    .setColumnOperationLiteral(cCommon.getLanguageString("Unid.: "));
            GetDataViewFindById("main")
                    .EditorCollectionFindByName("Ed_Importe")
                    .setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
            GetDataViewFindById("main")
                    .EditorCollectionFindByName("Ed_Importe")
                    .setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

            // The click is bound to the action that CreateActions registers under the same name,
            // so that action must already exist when this lookup runs.
            GetDataViewFindById("main")
                    .EditorCollectionFindByName("Bt_ButtonTicketsFiltro")
                    .setActionOnClick(
                            GetDataActionFindById("main")
                                    .ActionCollectionFindByName(
                                            "Bt_ButtonTicketsFiltro"));
        }

        // Searchers
        {
            // Generic
            QueryAdd("main", "", "internal");
            // Runs after the fixed fields are added, so the per-property fields and editors it
            // creates come after them in the grid.
            CreateCustomTable();
        }
    }

    @Override
    public void CreateDataConnection() {
        // Default period is the whole current month. For a 30-day month, ultimo is 30, so the
        // range runs from day 1 at 00:00:00 to day 30 at 23:59:59.
        pDateRange Rango = new pDateRange();
        Date cAhora = new Date();
        Rango.FromDate = new Date(cAhora.getYear(), cAhora.getMonth(), 1, 0,
                0, 0);
        Calendar c = Calendar.getInstance();
        c.setTime(Rango.FromDate);
        // getActualMaximum gives the real month length, e.g. 28 for February in a non-leap year.
        int ultimo = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        Rango.ToDate = new Date(cAhora.getYear(), cAhora.getMonth(), ultimo,
                23, 59, 59);
        // The SQL text is the same in both branches; only the connection differs, "main" for
        // normal users and "training" in training mode. Lines are summed per article, keeping
        // headers in state 'A' and lines not in state 'D', and rows are sorted by article name.
        if (!cCore._TrainingUsuario)
            QueryAdd(
                    "ventas",
                    "select LINT.Articulo \"ARTICULO\", (sum (LINT.Unidades)) \"UNI\", (sum(LINT.ImporteTotal)) \"IMP\"" +
                            " from td_LineasTicket LINT, td_CabecerasTicket CABT, tm_Articulos TART" +
                            " where CABT.Codigo = LINT.CodigoTicket" +
                            " and CABT.Caja = LINT.CodigoCaja" +
                            " and TART.Codigo = LINT.Articulo" +
                            " and CABT.Estado = \'A\'" +
                            " and LINT.Estado <> \'D\'" +
                            " and FechaCobro >= \'" + pBasics.getFieldFromDate(Rango.FromDate) +
                            "\' and FechaCobro <= \'" + pBasics.getFieldFromDate(Rango.ToDate) +
                            "\' group by LINT.Articulo order by TART.Nombre asc",
                    "main");
        else
            QueryAdd(
                    "ventas",
                    "select LINT.Articulo \"ARTICULO\", (sum (LINT.Unidades)) \"UNI\", (sum(LINT.ImporteTotal)) \"IMP\"" +
                            " from td_LineasTicket LINT, td_CabecerasTicket CABT, tm_Articulos TART" +
                            " where CABT.Codigo = LINT.CodigoTicket" +
                            " and CABT.Caja = LINT.CodigoCaja" +
                            " and TART.Codigo = LINT.Articulo" +
                            " and CABT.Estado = \'A\'" +
                            " and LINT.Estado <> \'D\'" +
                            " and FechaCobro >= \'" + pBasics.getFieldFromDate(Rango.FromDate) +
                            "\' and FechaCobro <= \'" + pBasics.getFieldFromDate(Rango.ToDate) +
                            "\' group by LINT.Articulo order by TART.Nombre asc",
                    "training");
        // Opens the "main" source, whose query is the TMP_CLA select that CreateCustomTable sets
        // on success.
        GetDataSourceFindById("main").ActivateDataConnection(false);
    }

    /**
     * Prints or exports the grid under the report title; the date text comes from the range
     * editor, with null bounds when "all dates" is chosen.
     */
    public void Command_Generic(pEnum.PrintAction wOperation) {

        pDateRange dr = null;

        // The concrete gsEditGrid is reached through the editor's component reference wrapper.
        gsEditGrid mainGrid = (gsEditGrid) (((gsAbstractEditGrid) GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference())).getComponent();

        dr = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
        if (dr.AllDates)
            aListadoFramework.doPrintCommand(wOperation, mainGrid, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Ventas_por_Clasificaciones_de_Articulo), aListadoFramework.getParsedDates(null, null));
        else
            aListadoFramework.doPrintCommand(wOperation, mainGrid, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Ventas_por_Clasificaciones_de_Articulo), aListadoFramework.getParsedDates(dr.FromDate, dr.ToDate));


    }

    @Override
    public void CreateActions() {
        // Connections
        {
            // Action Defs
            {
                ActionAdd("main", 0, "Bt_ButtonTicketsFiltro",
                        "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom,
                        "main");
            }
        }
    }

    @Override
    public void CreateFilterBar() {
    }

    @Override
    public void CreateFooterBar() {
    }

    @Override
    public void CreateToolBar() {
    }

    @Override
    public void ViewInitialized() {
        FillCustomTable();
    }

    /**
     * Returns true for every action, including those it does not handle.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {


        @Override
        public Boolean OnDataActionExecute(gsAction action) {
            switch (action.getAction()) {
                case Custom:
                    if (pBasics.isEquals(action.getCodigo(),
                            "Bt_ButtonTicketsFiltro")) {

                        // The current value of the range editor decides whether the new query
                        // keeps the FechaCobro bounds.
                        pDateRange dr = (pDateRange) GetDataViewFindById(
                                "main").EditorCollectionFindByName(
                                "Ed_RangoFechas").GetCurrentValue();
                        if (dr.AllDates) {
                            //ALL DATES:
                            gsGenericDataSource DS = GetDataSourceFindById("ventas");
                            // Same aggregate as CreateDataConnection but without the date
                            // conditions. Only the query text of "ventas" changes, so the
                            // connection chosen there is kept.
                            DS.setQuery("select LINT.Articulo \"ARTICULO\", (sum (LINT.Unidades)) \"UNI\", (sum(LINT.ImporteTotal)) \"IMP\"" +
                                    " from td_LineasTicket LINT, td_CabecerasTicket CABT, tm_Articulos TART" +
                                    " where CABT.Codigo = LINT.CodigoTicket" +
                                    " and CABT.Caja = LINT.CodigoCaja" +
                                    " and TART.Codigo = LINT.Articulo" +
                                    " and CABT.Estado = \'A\'" +
                                    " and LINT.Estado <> \'D\'" +
                                    " group by LINT.Articulo order by TART.Nombre asc");
                            DS.RefreshCursor();
                        } else {
                            //SOME DATES:
                            gsGenericDataSource DS = GetDataSourceFindById("ventas");
                            // Uses the user's From/To dates in place of the default month.
                            DS.setQuery("select LINT.Articulo \"ARTICULO\", (sum (LINT.Unidades)) \"UNI\", (sum(LINT.ImporteTotal)) \"IMP\"" +
                                    " from td_LineasTicket LINT, td_CabecerasTicket CABT, tm_Articulos TART" +
                                    " where CABT.Codigo = LINT.CodigoTicket" +
                                    " and CABT.Caja = LINT.CodigoCaja" +
                                    " and TART.Codigo = LINT.Articulo" +
                                    " and CABT.Estado = \'A\'" +
                                    " and LINT.Estado <> \'D\'" +
                                    " and FechaCobro >= \'" + pBasics.getFieldFromDate(dr.FromDate) +
                                    "\' and FechaCobro <= \'" + pBasics.getFieldFromDate(dr.ToDate) +
                                    "\' group by LINT.Articulo order by TART.Nombre asc");
                            DS.RefreshCursor();
                        }

                        // TMP_CLA is rebuilt from the refreshed "ventas" cursor so the grid
                        // reflects the new range.
                        FillCustomTable();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    // Doubles single quotes so a value can be placed inside an SQL string literal
    private static String sqlQuote(String value) {
        // Doubling quotes turns O'Brien into O''Brien. A null input passes through as null, and
        // string concatenation then writes the text null into the SQL.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Recreates TMP_CLA with the five fixed columns plus one varchar(60) column per row of
     * t0_Propiedades, ordered by name, and adds a matching field and green grid column for each
     * property. Any exception stops the remaining steps and is shown as an error message.
     */
    protected void CreateCustomTable() {
        try {
            TTable = GetDataSourceFindById("main");
            TTable.setQuery("DROP TABLE " + "[" + "TMP_CLA" + "]");
            TTable.ExecuteSQL();
            String SQL = "CREATE TABLE " + "[" + "TMP_CLA" + "]" + " (\n  [ARTICULO] nvarchar(50)\n, [UNI] numeric (18,3)\n, [IMP] numeric (18,2)\n, [NOMBRE] nvarchar(50)\n, [FAMILIA] nvarchar(50)\n";

            // A separate data source reads the property list so TTable's query is not replaced; it
            // is closed and destroyed after the loop.
            gsGenericDataSource DS = new gsGenericDataSource(null);
            DS.setConnectionId("main");
            DS.setQuery("SELECT * FROM t0_Propiedades order by Nombre");
            DS.ActivateDataConnection(false);
            DS.GetCursor().moveToFirst();
            while (!DS.GetCursor().getCursor().isAfterLast()) {
                ContentValues CV = pBasics.getRecord(DS.GetCursor()
                        .getCursor());
                // A property with Codigo 07 produces the column CLA07. The field and editor use
                // the same name, which lets FillCustomTable strip the three-letter prefix to
                // recover the code.
                SQL += ", " + " [" + "CLA" + CV.getAsString("Codigo") + "]"
                        + " varchar(60)\n";
                FieldAdd(
                        "main",
                        "CLA"
                                + CV.getAsString("Codigo"),
                        "DM_NOMBRE_60", false, true);

                // The column header is the property's Nombre, while the editor and field names use
                // its code.
                EditorAdd(
                        "main",
                        pEnum.EditorKindEnum.Edit,
                        "CLA"
                                + CV.getAsString("Codigo"),
                        GetDataViewFindById("main")
                                .EditorCollectionFindByName(
                                        "Gr_Documentos"), 50, 210,
                        90,
                        CV.getAsString("Nombre"),
                        GetDataSourceFindById("main")
                                .FieldCollectionFindByName(
                                        "CLA"
                                                + CV.getAsString("Codigo")),
                        "DM_NOMBRE_60", 0);

                GetDataViewFindById("main")
                        .EditorCollectionFindByName(
                                "CLA"
                                        + CV.getAsString("Codigo"))
                        .setColumnClass("CellGreenStyle");

                DS.GetCursor().moveToNext();
            }
            DS.CloseDataConnection();
            DS.Destroy();

            SQL += ");";

            TTable.setQuery(SQL);
            TTable.ExecuteSQL();
            // From here on, "main" reads TMP_CLA, which is what the grid shows.
            TTable.setQuery("SELECT * FROM " + "TMP_CLA");
        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error,
                    ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Empties TMP_CLA and refills it with one row per "ventas" row, resolving name, family and
     * each property's display value through lookups. Any exception is shown as an error message.
     */
    protected void FillCustomTable() {
        try {
            final String wTabla = "TMP_CLA";
            TTable = GetDataSourceFindById("main");
            // Clearing first prevents rows from an earlier fill staying alongside the new ones.
            TTable.ClearData(wTabla);

            // The three helper sources are opened once with broad queries; inside the loop only
            // their queries are replaced and refreshed for each article.
            gsGenericDataSource DSV = new gsGenericDataSource(null);
            DSV.setConnectionId("main");
            DSV.setQuery("select * from t0_PropiedadesValores");
            DSV.ActivateDataConnection(false);

            gsGenericDataSource DSAP = new gsGenericDataSource(null);
            DSAP.setConnectionId("main");
            DSAP.setQuery("select * from tm_ArticulosPropiedades");
            DSAP.ActivateDataConnection(false);

            gsGenericDataSource DSA = new gsGenericDataSource(null);
            DSA.setConnectionId("main");
            DSA.setQuery("select A.Codigo \"A.Codigo\", A.Nombre \"A.Nombre\", A.Familia \"A.Familia\", F.Codigo \"F.Codigo\", F.Nombre \"F.Nombre\" from tm_Articulos A, tm_familias F where F.Codigo = A.Familia order by A.Codigo");
            DSA.ActivateDataConnection(false);

            // Needs "ventas" to have been registered and activated; the loop walks its cursor from
            // the first row to past the last.
            GetDataSourceFindById("ventas").GetCursor().moveToFirst();

            while (!GetDataSourceFindById("ventas").GetCursor().getCursor().isAfterLast()) {

                ContentValues CVLT = pBasics.getRecord(GetDataSourceFindById("ventas").GetCursor().getCursor());
                ContentValues HAVE = new ContentValues();
                HAVE.put("ARTICULO", CVLT.getAsString("ARTICULO"));
                HAVE.put("UNI", CVLT.getAsFloat("UNI"));
                HAVE.put("IMP", CVLT.getAsFloat("IMP"));


                // The join with tm_familias means an article without a matching family returns no
                // row, so NOMBRE and FAMILIA are left out of HAVE for it.
                DSA.setQuery("select A.Codigo \"A.Codigo\", A.Nombre \"A.Nombre\", A.Familia \"A.Familia\", F.Codigo \"F.Codigo\", F.Nombre \"F.Nombre\" from tm_Articulos A, tm_familias F where F.Codigo = A.Familia and A.Codigo = \'" + sqlQuote(CVLT.getAsString("ARTICULO")) + "\' order by A.Codigo");
                DSA.RefreshCursor();

                if (DSA.GetCursor().getCount() > 0) {
                    DSA.GetCursor().moveToFirst();
                    ContentValues CVA = pBasics.getRecord(DSA.GetCursor().getCursor());
                    HAVE.put("NOMBRE", CVA.getAsString("A.Nombre"));
                    HAVE.put("FAMILIA", CVA.getAsString("F.Nombre"));
                }

                // TTable's cursor still holds the TMP_CLA select, so its column list is the
                // table's layout. Index 0 to 4 are the fixed columns; with columns ARTICULO, UNI,
                // IMP, NOMBRE, FAMILIA and CLA07, i = 5 reads CLA07.
                for (int i = 5; i < TTable.GetCursor().getCursor().getColumnCount(); i++) {
                    String RealField = TTable.GetCursor().getCursor().getColumnNames()[i];
                    // Removing the "CLA" prefix gives back the property code, e.g. 07.
                    String fieldCode = RealField.substring(3);
                    // Looks up the value this article has for this property.
                    DSAP.setQuery("select * from tm_ArticulosPropiedades where Codigo_Articulo = \'" + sqlQuote(CVLT.getAsString("ARTICULO")) + "\' and Codigo_Propiedad = \'" + sqlQuote(fieldCode) + "\'");
                    DSAP.RefreshCursor();
                    if (DSAP.GetCursor().getCursor().getCount() > 0) {
                        DSAP.GetCursor().moveToFirst();
                        ContentValues CVP = pBasics.getRecord(DSAP.GetCursor().getCursor());

                        // Converts the stored value code into its display name. If no name
                        // matches, the raw value is kept; if the article has no value for the
                        // property, the cell is an empty string.
                        DSV.setQuery("select * from t0_PropiedadesValores where Codigo_Propiedad = \'" + sqlQuote(fieldCode) + "\' and Codigo = \'" + sqlQuote(CVP.getAsString("Valor_Propiedad")) + "\'");
                        DSV.RefreshCursor();
                        if (DSV.GetCursor().getCount() > 0) {
                            DSV.GetCursor().moveToFirst();
                            HAVE.put(RealField, DSV.GetCursor().getString("Nombre"));
                        } else
                            HAVE.put(RealField, CVP.getAsString("Valor_Propiedad"));
                    } else
                        HAVE.put(RealField, "");
                }
                // One insert per "ventas" row, carrying the totals plus whatever name, family and
                // property values were found.
                TTable.Insert(wTabla,
                        HAVE);
                GetDataSourceFindById("ventas").GetCursor().moveToNext();
            }

            // Closes the helper sources now that the loop no longer needs them.
            DSAP.CloseDataConnection();
            DSAP.Destroy();
            DSV.CloseDataConnection();
            DSV.Destroy();
            DSA.CloseDataConnection();
            DSA.Destroy();

            // Restores the TMP_CLA select and refreshes it so the grid shows the new rows.
            TTable.setQuery("SELECT * FROM " + wTabla);
            TTable.RefreshCursor();
        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error,
                    ex.getMessage(), ex.getStackTrace());
        }
    }
}
