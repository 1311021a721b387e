/*
 * Builds a report page that merges per-article ticket totals and per-article totals from documents
 * of class 'AC' into a temporary table named TMP_MSTOCKS, shown in a grid with a margin and a
 * margin ratio per article. CreateDataConnection registers the "main" (ticket) and "albc"
 * (document) queries for the current month, plus an internal "comp_any" source, and builds the
 * table. ViewInitialized then calls FillCustomTable, which seeds one row per catalogue article and
 * overlays the two query results in that order. The filter button re-runs both queries for the
 * chosen date range and refills the table. Command_Generic prints the grid.
 */
package com.zenvatix.siodroid.documents;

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
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.reports.aListadoFramework;

import java.util.Calendar;

public class aListadoMovimientosStocks extends gsGenericData {

    /**
     * The layout returned by inflating assistpage into the caller's container; kept so Close can
     * empty it.
     */
    private LinearLayout TMP = null;
    public aListadoMovimientosStocks(Object O, Context C, cSiodroidActivity cA) {
        super(null);

        // Must be set before InstantiatePage, which gets the inflater service from this context.
        context = C;
        Claves.add("Codigo");

        InstantiatePage((LinearLayout) O, R.string.Listado_Movimientos_Stock);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        cA.setHelpCaption(R.string.Ayuda___Listado_Movimientos_Stock);
        cA.setHelpMessage(R.string.HELPLISTADOMOVIMIENTOSSTOCK);

        cA.setSHelpCaption("Ayuda___Listado_Movimientos_Stock");
        cA.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ListadoMovientosStock));

        pEnum.pageLayout tmppageLayout = PageLayout;
        // The page layout is forced to Single_Actions for this report.
        PageLayout = pEnum.pageLayout.Single_Actions;

        ActivityMenu = cA.ActivityMenu;
        // ActivityForm is later cast back to cSiodroidActivity by Command_Generic for printing.
        ActivityForm = cA;

        // ODAEL_MODULE is an instance field initializer, so it has already run and is non-null by
        // the time this constructor body executes.
        setOnDataActionAlternative(ODAEL_MODULE);
    }

    /**
     * Because inflate is given a non-null root, it attaches the layout to O and returns O itself,
     * so TMP ends up referring to the container passed in. viewRoot is set to the body area inside
     * the inflated page.
     */
    public void InstantiatePage(LinearLayout O, int TituloId) {
        LayoutInflater inflater = null;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, O);

        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(TituloId));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        // The card caption uses the same localized title as the page header.
        setCardCaption(cCommon.getLanguageString(TituloId));

    }

    @Override
    public void Close() {
        // The base class closes first; the null guard then makes a second Close call a no-op.
        // Since TMP is the caller's container, its children are removed as well.
        super.Close();
        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }

    @Override
    public void CreateFields() {

        // Each field of "comp_any" has the same name as a column of TMP_MSTOCKS, so the grid can
        // bind directly to rows of that table.
        FieldAdd("comp_any", "ARTICULO", "DM_CODIGO_50", true, false, true);
        FieldAdd("comp_any", "UNI", "DM_NUMERIC_3DEC", false, false);
        FieldAdd("comp_any", "IMP", "DM_MONEY", false, false);
        FieldAdd("comp_any", "UNIC", "DM_NUMERIC_3DEC", false, false);
        FieldAdd("comp_any", "IMPC", "DM_MONEY", false, false);
        FieldAdd("comp_any", "MARGEN", "DM_MONEY", false, false);
        FieldAdd("comp_any", "PORBENEFICIO", "DM_PERCENT_2DEC", false, false);

        // These two fields are not filled by the SQL aggregates; FillCustomTable fills them
        // through name lookups keyed by article and family code.
        FieldAdd("comp_any", "Unbound_Nombre_Articulo", "DM_NOMBRE_60", false, false);
        FieldAdd("comp_any", "Unbound_Nombre_Familia", "DM_NOMBRE_60", false, false);

        // The current value of this date range editor is read both by the filter action and by
        // Command_Generic.
        EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);

        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 70, 66, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("main"), false, "", 0);
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);

        // The grid is bound to "comp_any", so it shows the contents of TMP_MSTOCKS rather than
        // either raw query.
        EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, cCommon.getLanguageString("Lista de Artículos"), GetDataSourceFindById("comp_any"), true, "", 0);

        // Each column editor takes the grid editor as its parent and binds to one "comp_any" field
        // by name.
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 100, 0, cCommon.getLanguageString("Cod. Artículo"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("ARTICULO"), "DM_CODIGO_50", true, 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo1", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 160, 0, cCommon.getLanguageString("Nombre Artículo"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Unbound_Nombre_Articulo"), "DM_NOMBRE_60", true, 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo2", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 100, 0, cCommon.getLanguageString("Familia"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Unbound_Nombre_Familia"), "DM_NOMBRE_60", true, 0);

        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Ventas", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, 0, cCommon.getLanguageString("Ventas"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("UNI"), "DM_NUMERIC_3DEC", true, 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_ImporteV", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, 0, cCommon.getLanguageString("Total"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("IMP"), "DM_MONEY", true, 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Compras", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, 0, cCommon.getLanguageString("Compras"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("UNIC"), "DM_NUMERIC_3DEC", true, 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_ImporteC", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, 0, cCommon.getLanguageString("Total"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("IMPC"), "DM_MONEY", true, 0);

        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Margen", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, 0, cCommon.getLanguageString("Margen"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("MARGEN"), "DM_MONEY", true, 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_PorMargen", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, 0, cCommon.getLanguageString("% Margen"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("PORBENEFICIO"), "DM_PERCENT_2DEC", true, 0);

        // Ticket columns get the green cell class and 'AC' document columns get the red one.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Ventas").setColumnClass("CellGreenStyle");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImporteV").setColumnClass("CellGreenStyle");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Compras").setColumnClass("CellRedStyle");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImporteC").setColumnClass("CellRedStyle");

        // Footer sums are set only on the three amount columns; the unit columns and the ratio
        // column get no column operation.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImporteV").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImporteV").setColumnOperationLiteral(cCommon.getLanguageString("Ventas: "));

        GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImporteC").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImporteC").setColumnOperationLiteral(cCommon.getLanguageString("Coste: "));

        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Margen").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Margen").setColumnOperationLiteral(cCommon.getLanguageString("Margen: "));

        // The button is linked to the action found by the name "Bt_ButtonTicketsFiltro". That name
        // must match the one registered in CreateActions, which ODAEL_MODULE also compares
        // against.
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));

    }

    @Override
    public void ViewInitialized() {
        // The table is filled only after the view is initialized, using the "main" and "albc"
        // cursors opened by CreateDataConnection.
        FillCustomTable();
    }

    /**
     * The footer, toolbar and filter bar builders are left empty, so the page adds none of these
     * bars.
     */
    @Override
    public void CreateFooterBar() {

    }

    @Override
    public void CreateToolBar() {

    }

    @Override
    public void CreateFilterBar() {

    }

    @Override
    public void CreateActions() {

        // The Custom kind routes a click to the Custom case of ODAEL_MODULE.
        ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");

    }

    /**
     * The default range covers the current calendar month. For a 30-day month it runs from day 1
     * at 00:00:00 to day 30 at 23:59:59. Calendar.MONTH is zero-based and is passed unchanged to
     * GetMaxDaysInMonth.
     */
    @Override
    public void CreateDataConnection() {

        String SQL = "";

        pDateRange DR = new pDateRange();
        int Year = Calendar.getInstance().get(Calendar.YEAR);
        int Month = Calendar.getInstance().get(Calendar.MONTH);

        Calendar cMin = Calendar.getInstance();
        cMin.set(Year, Month, 1, 0, 0, 0);
        DR.FromDate = cMin.getTime();

        Calendar cMax = Calendar.getInstance();
        cMax.set(Year, Month, pBasics.GetMaxDaysInMonth(Year, Month), 23, 59, 59);
        DR.ToDate = cMax.getTime();

        // Both branches build the same SQL text. They differ only in the connection id passed to
        // QueryAdd: "main" for normal users and "training" in training mode.
        if (!cCore._TrainingUsuario) {
            // Sums units and total amount per article over ticket lines joined to their header on
            // ticket code and till. Only headers with Estado 'A' and lines with Estado other than
            // 'D' are counted, with FechaCobro inside the range. Dates are compared as the strings
            // produced by getFieldFromDate.
            SQL = "select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' group by LINT.Articulo order by LINT.Articulo asc";
            QueryAdd("main", SQL, "main");

            // Same shape and the same column aliases as the ticket query, so FillCustomTable can
            // read both cursors as ARTICULO, UNI and IMP. This query filters on header class 'AC'
            // and on FechaCreacion.
            SQL = "select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" from td_LineasDocumento LINT, td_CabecerasDocumento CABT where CABT.Codigo = LINT.CodigoDocumento and CABT.Clase = LINT.CodigoClase and CABT.Clase = 'AC' and CABT.Estado = 'A' and LINT.Estado <> 'D' and CABT.FechaCreacion >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and CABT.FechaCreacion <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' group by LINT.Articulo order by LINT.Articulo asc";
            QueryAdd("albc", SQL, "main");
        } else {
            SQL = "select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' group by LINT.Articulo order by LINT.Articulo asc";
            QueryAdd("main", SQL, "training");

            SQL = "select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" from td_LineasDocumento LINT, td_CabecerasDocumento CABT where CABT.Codigo = LINT.CodigoDocumento and CABT.Clase = LINT.CodigoClase and CABT.Clase = 'AC' and CABT.Estado = 'A' and LINT.Estado <> 'D' and CABT.FechaCreacion >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and CABT.FechaCreacion <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' group by LINT.Articulo order by LINT.Articulo asc";
            QueryAdd("albc", SQL, "training");
        }

        SQL = "";
        // The internal source starts with an empty query; CreateCustomTable gives it its real
        // SELECT.
        QueryAdd("comp_any", SQL, "internal");

        // The table and its SELECT must exist before "comp_any" is activated on the next line.
        CreateCustomTable();

        GetDataSourceFindById("comp_any").ActivateDataConnection(false);

    }

    /**
     * Set by CreateCustomTable and reused by FillCustomTable. If it is still null, FillCustomTable
     * throws, and its catch block shows the error instead.
     */
    gsGenericDataSource TTable_comp_any;

    protected void CreateCustomTable() {

        try {
            TTable_comp_any = GetDataSourceFindById("comp_any");
            // Drops any table left from an earlier page so the CREATE below starts from an empty
            // structure.
            TTable_comp_any.setQuery("DROP TABLE [TMP_MSTOCKS]");
            TTable_comp_any.ExecuteSQL();

            //CREAMOS LA TABLA
            String CreateSQL = "";
            // The column names match the "comp_any" field names. Every numeric column, the ratio
            // included, is declared numeric(18,2).
            CreateSQL += "CREATE TABLE [TMP_MSTOCKS] (\n";
            CreateSQL += "  [ARTICULO] nvarchar(50)\n";
            CreateSQL += ", [Unbound_Nombre_Articulo] nvarchar(100)\n";
            CreateSQL += ", [Unbound_Nombre_Familia] nvarchar(100)\n";
            CreateSQL += ", [UNI] numeric(18,2)\n";
            CreateSQL += ", [IMP] numeric(18,2)\n";
            CreateSQL += ", [UNIC] numeric(18,2)\n";
            CreateSQL += ", [IMPC] numeric(18,2)\n";
            CreateSQL += ", [MARGEN] numeric(18,2)\n";
            CreateSQL += ", [PORBENEFICIO] numeric(18,2)\n";
            CreateSQL += ");";

            TTable_comp_any.setQuery(CreateSQL);
            TTable_comp_any.ExecuteSQL();

            // Leaves the source pointing at the whole table, which is what the grid reads.
            TTable_comp_any.setQuery("SELECT * FROM TMP_MSTOCKS");
        } catch (Exception e) {
            // Failures are reported to the user and not rethrown, so construction continues even
            // if the table could not be built.
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
        }
    }

    // Doubles single quotes so the value can be embedded in a SQL string literal
    private static String sqlQuote(String value) {
        // Example: a code A'1 becomes A''1, which embeds as 'A''1'. A null stays null, and
        // concatenation then turns it into the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Rebuilds TMP_MSTOCKS in three passes: seed rows, ticket totals, then 'AC' totals. The ticket
     * pass must run first because the last pass computes the margin from the IMP value it stored.
     * Query rows for articles that were not seeded are skipped.
     */
    protected void FillCustomTable() {
        try {

            // Emptying the table first keeps a refill after filtering from duplicating rows.
            TTable_comp_any.ClearData("TMP_MSTOCKS");

            String SQL = "";
            /*Rellenamos una tabla con todos los articulos que controlan stock*/
            gsGenericDataSource TNewDS = new gsGenericDataSource(null);
            TNewDS.setConnectionId("main");
            // Seeds only articles with ControlaStock 'S', Tipo '1' or '3' and no PerteneceA value.
            // The inner join with tm_familias also drops any article whose family row is missing.
            SQL = "select A.Codigo \"A_Codigo\", A.Nombre \"A_Nombre\", A.Familia \"A_Familia\", A.StMin \"A_StMin\", F.Codigo \"F_Codigo\", F.Nombre \"F_Nombre\" from tm_Articulos A, tm_familias F where F.Codigo = A.Familia and A.ControlaStock = 'S' and (A.Tipo='1' or A.Tipo='3') and (A.PerteneceA is null or A.PerteneceA = '') order by A.Nombre";
            TNewDS.setQuery(SQL);
            TNewDS.ActivateDataConnection();

            TNewDS.GetCursor().moveToFirst();
            while (!TNewDS.GetCursor().getCursor().isAfterLast()) {
                ContentValues Rec = new ContentValues();
                Rec.put("ARTICULO", TNewDS.GetCursor().getString("A_Codigo"));
                // The displayed names come from lookups by code, not from the A_Nombre and
                // F_Nombre columns this query returns.
                Rec.put("Unbound_Nombre_Articulo", cTicket.GetNombreArticulo(TNewDS.GetCursor().getString("A_Codigo")));
                Rec.put("Unbound_Nombre_Familia", cTicket.GetNombreFamilia(TNewDS.GetCursor().getString("A_Familia")));
                // Totals start at zero. PORBENEFICIO starts at 1000, the same value the last pass
                // stores when no ratio can be computed from a zero cost.
                Rec.put("UNI", 0f);
                Rec.put("IMP", 0f);
                Rec.put("UNIC", 0f);
                Rec.put("IMPC", 0f);
                Rec.put("MARGEN", 0);
                Rec.put("PORBENEFICIO", 1f * 1000);

                TTable_comp_any.Insert("TMP_MSTOCKS", Rec);

                TNewDS.GetCursor().moveToNext();
            }
            // The temporary catalogue source is closed and destroyed once the seed rows have been
            // inserted.
            TNewDS.CloseDataConnection();
            TNewDS.Destroy();

            //AHORA RELLENAMOS DE TICKETS Y DEVOLUCIONES

            gsGenericDataSource TDS = GetDataSourceFindById("main");
            // At this point IMPC is still the seeded 0, so the margin computed below equals IMP.
            // For example, IMP 150 gives MARGEN 150.
            TDS.GetCursor().moveToFirst();
            while (!TDS.GetCursor().getCursor().isAfterLast()) {

                TTable_comp_any.setQuery("SELECT * FROM TMP_MSTOCKS WHERE ARTICULO = '" + sqlQuote(TDS.GetCursor().getString("ARTICULO")) + "'");
                TTable_comp_any.RefreshCursor();
                TTable_comp_any.GetCursor().moveToFirst();
                if (TTable_comp_any.GetCursor().getCount() > 0) {
                    // Copies the matched row into ContentValues so it can be edited and written
                    // back in full.
                    ContentValues Record = pBasics.getRecord(TTable_comp_any.GetCursor().getCursor());
                    if (Record != null) {
                        Record.put("UNI", TDS.GetCursor().getFloat("UNI"));
                        Record.put("IMP", TDS.GetCursor().getFloat("IMP"));
                        Record.put("MARGEN", 1f * ((Record.getAsFloat("IMP") != null ? Record.getAsFloat("IMP") : 0f) - (Record.getAsFloat("IMPC") != null ? Record.getAsFloat("IMPC") : 0f)));
                        Record.put("PORBENEFICIO", 1f * 1000);
                        // The update uses a bound argument for ARTICULO, while the lookup above
                        // relies on sqlQuote.
                        TTable_comp_any.Modify("TMP_MSTOCKS", Record, "ARTICULO = ?", new String[]{TDS.GetCursor().getString("ARTICULO")});
                    }
                }

                TDS.GetCursor().moveToNext();
            }

            //AHORA RELLENAMOS DE ALBARANES  DE COMPRA

            gsGenericDataSource TDS_Albc = GetDataSourceFindById("albc");
            // For rows with a match, this pass sets UNIC and IMPC and recomputes both MARGEN and
            // PORBENEFICIO.
            TDS_Albc.GetCursor().moveToFirst();
            while (!TDS_Albc.GetCursor().getCursor().isAfterLast()) {

                TTable_comp_any.setQuery("SELECT * FROM TMP_MSTOCKS WHERE ARTICULO = '" + sqlQuote(TDS_Albc.GetCursor().getString("ARTICULO")) + "'");
                TTable_comp_any.RefreshCursor();
                TTable_comp_any.GetCursor().moveToFirst();
                if (TTable_comp_any.GetCursor().getCount() > 0) {
                    ContentValues Record = pBasics.getRecord(TTable_comp_any.GetCursor().getCursor());
                    if (Record != null) {
                        Record.put("UNIC", TDS_Albc.GetCursor().getFloat("UNI"));
                        Record.put("IMPC", TDS_Albc.GetCursor().getFloat("IMP"));

                        // Example: IMP 150 and IMPC 100 give MARGEN 50. With no tickets, IMP 0 and
                        // IMPC 60 give MARGEN -60.
                        Record.put("MARGEN", 1f * ((Record.getAsFloat("IMP") != null ? Record.getAsFloat("IMP") : 0f) - (Record.getAsFloat("IMPC") != null ? Record.getAsFloat("IMPC") : 0f)));
                        float fmargen = Record.getAsFloat("MARGEN") != null ? Record.getAsFloat("MARGEN") : 0f;
                        float fcoste = Record.getAsFloat("IMPC") != null ? Record.getAsFloat("IMPC") : 0f;

                        if (fmargen != 0f && fcoste != 0f) {
                            try {
                                // The ratio is stored as a fraction of cost, not multiplied by
                                // 100. For example, 50 / 100 stores 0.5, and -60 / 60 stores -1.
                                Record.put("PORBENEFICIO", 1f * (fmargen / fcoste));
                            } catch (Exception ex) {
                                Record.put("PORBENEFICIO", 1f * 1000);
                            }
                        } else {
                            // A zero margin with non-zero cost stores -1000, as with IMP 100 and
                            // IMPC 100. A zero cost stores 1000. If both are zero, the second
                            // check runs last, so the row keeps 1000.
                            if (fmargen == 0f) {
                                Record.put("PORBENEFICIO", -1f * 1000);
                            }
                            if (fcoste == 0f) {
                                Record.put("PORBENEFICIO", 1f * 1000);
                            }
                        }

                        TTable_comp_any.Modify("TMP_MSTOCKS", Record, "ARTICULO = ?", new String[]{TDS_Albc.GetCursor().getString("ARTICULO")});
                    }
                }

                TDS_Albc.GetCursor().moveToNext();
            }

            // Restores the whole-table query after the per-article lookups, so the grid cursor
            // shows every row again.
            TTable_comp_any.setQuery("SELECT * FROM TMP_MSTOCKS");
            TTable_comp_any.RefreshCursor();

        } catch (Exception e) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Handles only the Custom action named "Bt_ButtonTicketsFiltro". It rewrites both aggregate
     * queries for the editor's date range, drops the date conditions when AllDates is set, and
     * then rebuilds the table. It returns true for every action, handled or not.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

        @Override
        public Boolean OnDataActionExecute(gsAction O) {

            Boolean result = true;

            switch (O.getAction()) {

                case Custom:
                    if (pBasics.isEquals(O.getCodigo(), "Bt_ButtonTicketsFiltro")) {

                        // The editor's value is used directly; nothing here checks it for null
                        // before reading AllDates.
                        pDateRange CurrentDateRange = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        if (CurrentDateRange.AllDates == true) {

                            gsGenericDataSource TDS = GetDataSourceFindById("main");
                            TDS.setQuery("select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D' group by LINT.Articulo order by LINT.Articulo asc");
                            TDS.RefreshCursor();

                            // The "albc" source has its connection closed before its query is
                            // replaced and its cursor refreshed.
                            TDS = GetDataSourceFindById("albc");
                            TDS.CloseDataConnection();
                            TDS.setQuery("select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" from td_LineasDocumento LINT, td_CabecerasDocumento CABT where CABT.Codigo = LINT.CodigoDocumento and CABT.Clase = LINT.CodigoClase and CABT.Clase = 'AC' and CABT.Estado = 'A' and LINT.Estado <> 'D' group by LINT.Articulo order by LINT.Articulo asc");
                            TDS.RefreshCursor();
                        } else {
                            gsGenericDataSource TDS = GetDataSourceFindById("main");
                            // Uses the same conditions as the ticket query in
                            // CreateDataConnection, with the user's FromDate and ToDate in place
                            // of the current month.
                            TDS.setQuery("select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(CurrentDateRange.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(CurrentDateRange.ToDate) + "' group by LINT.Articulo order by LINT.Articulo asc");
                            TDS.RefreshCursor();

                            TDS = GetDataSourceFindById("albc");
                            TDS.CloseDataConnection();
                            TDS.setQuery("select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" from td_LineasDocumento LINT, td_CabecerasDocumento CABT where CABT.Codigo = LINT.CodigoDocumento and CABT.Clase = LINT.CodigoClase and CABT.Clase = 'AC' and CABT.Estado = 'A' and LINT.Estado <> 'D' and CABT.FechaCreacion >= '" + pBasics.getFieldFromDate(CurrentDateRange.FromDate) + "' and CABT.FechaCreacion <= '" + pBasics.getFieldFromDate(CurrentDateRange.ToDate) + "' group by LINT.Articulo order by LINT.Articulo asc");
                            TDS.RefreshCursor();

                        }

                        // Runs only after both cursors have been refreshed, because
                        // FillCustomTable reads "main" and then "albc".
                        FillCustomTable();

                    }
                    break;

                default:
                    break;
            }
            return result;
        }
    };

    @Override
    public void ManuallyCreateComponents() {
    }

    @Override
    public void ManuallyDestroyComponents() {
    }

    /**
     * Prints or exports the grid through aListadoFramework, using the underlying gsEditGrid from
     * the grid editor. The date text is built with null dates when AllDates is set, and from the
     * editor's range otherwise.
     */
    public void Command_Generic(pEnum.PrintAction A) {

        gsEditGrid GV = (gsEditGrid) ((gsAbstractEditGrid) GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent();
        pDateRange CurrentDateRange = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
        if (CurrentDateRange.AllDates == true) {
            aListadoFramework.doPrintCommand(A, GV, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Listado_Movimientos_Stock), aListadoFramework.getParsedDates(null, null));
        } else {
            aListadoFramework.doPrintCommand(A, GV, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Listado_Movimientos_Stock), aListadoFramework.getParsedDates(CurrentDateRange.FromDate, CurrentDateRange.ToDate));
        }

    }

}
