/*
 * Builds a sales-by-client report page: a date range editor, a filter button and a grid showing
 * client code, name and total sales. The "main" query sums Importe of tickets with Estado 'A',
 * grouped by Cliente, for the current month by default. It uses the "training" connection instead
 * when cCore._TrainingUsuario is set. FillCustomTable walks those grouped rows, looks each client
 * up in tm_Clientes and writes Codigo, Nombre and Importe into the temporary table TMP_TCL1, which
 * backs the "resultado" source and the grid. The filter button swaps the main query for the chosen
 * range, or for all dates, and refills the table. TTable is set in CreateCustomTable and read in
 * FillCustomTable, so the table must be created before any fill.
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

public class aListadoVentasClientes extends gsGenericData {

    /* Custom table attributes */
	gsGenericDataSource TTable;
    /*__________________*/

    private LinearLayout TMP;

    public aListadoVentasClientes(Object Reference, Context _context, cSiodroidActivity _activity) {
	    super(null);
        // context must be assigned before InstantiatePage runs, because that method reads it to
        // get the layout inflater service.
        context = _context;

	    Claves.add("Codigo");

        // The caption string id is used twice: once for the page title text and once for the card
        // caption.
        this.InstantiatePage((LinearLayout) Reference, R.string.Ventas_por_Cliente);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        // Both kinds of help are registered on the hosting activity: resource ids for the caption
        // and message, plus a string key and a section fetched from cHelpWrapper.
        _activity.setHelpCaption(R.string.Ayuda___Ventas_por_Cliente);
        _activity.setHelpMessage(R.string.HELPVENTASPORCLIENTE);
        _activity.setSHelpCaption("Ayuda___Ventas_por_Cliente");
        _activity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasClientes));

        pEnum.pageLayout layout = PageLayout;
        this.PageLayout = pEnum.pageLayout.Single;

        this.ActivityMenu = _activity.ActivityMenu;
        this.ActivityForm = _activity;

        // Data actions on this page go through ODAEL_MODULE, so the filter button's custom action
        // reaches the switch below.
        this.setOnDataActionAlternative(ODAEL_MODULE);
    }

    /**
     * Reacts only to a Custom action whose code is Bt_ButtonTicketsFiltro. Any other action falls
     * through without doing anything.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction action) {
            switch (action.getAction()) {
                case Custom:
                    if (pBasics.isEquals(action.getCodigo(), "Bt_ButtonTicketsFiltro")) {
                        // The range editor's current value decides the query: AllDates drops the
                        // FechaCobro bounds and keeps only the Estado and grouping clauses.
                        pDateRange di = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        if (di.AllDates) {
                            gsGenericDataSource ds = GetDataSourceFindById("main");
                            // The connection is closed before the query is replaced and
                            // reactivated afterwards, so the main cursor holds rows for the new
                            // query when FillCustomTable reads it.
                            ds.CloseDataConnection();
                            ds.setQuery("select " +
                                    "Cliente \"CLIENTE\"," +
                                    " sum (Importe) \"IMPORTE\"" +
                                    " from td_CabecerasTicket" +
                                    " where Estado = 'A'" +
                                    "group by Cliente " +
                                    "order by Cliente " +
                                    "asc");
                            ds.ActivateDataConnection(false);
                        } else {
                            gsGenericDataSource ds = GetDataSourceFindById("main");
                            ds.CloseDataConnection();
                            // Both bounds are inclusive and are written as quoted literals in the
                            // form pBasics.getFieldFromDate produces.
                            ds.setQuery("select " +
                                    "Cliente \"CLIENTE\"," +
                                    " sum (Importe) \"IMPORTE\"" +
                                    " from td_CabecerasTicket" +
                                    " where Estado = 'A'" +
                                    " and FechaCobro >= '" + pBasics.getFieldFromDate(di.FromDate) + "'" +
                                    " and FechaCobro <= '" + pBasics.getFieldFromDate(di.ToDate) + "'" +
                                    " group by Cliente " +
                                    "order by Cliente " +
                                    "asc");
                            ds.ActivateDataConnection(false);
                        }
                        // Rebuilds TMP_TCL1 from the freshly activated main cursor, which
                        // refreshes the grid's data.
                        FillCustomTable(null, null);
                    }
                    break;
                default:
                    break;
            }
            // Every action is reported as handled, whatever its kind.
            return true;
        }
    };

    /**
     * Inflates the assist page into the given parent, takes its body as viewRoot and sets the
     * caption text in bold.
     */
    public void InstantiatePage(LinearLayout prnt, int capTextId){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout to prnt and returns prnt itself, so
        // TMP holds the parent container that Close later empties.
        TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, prnt);
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(capTextId));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        this.setCardCaption(cCommon.getLanguageString(capTextId));
    }

    @Override
    public void Close(){
        super.Close();
        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }

    /**
     * The tool, footer and filter bars are left empty, so this page adds no bar of its own. The
     * only controls are the editors added in CreateFields.
     */
    @Override
    public void CreateToolBar() {

    }

    @Override
    public void CreateFooterBar() {

    }

    @Override
    public void CreateFilterBar() {

    }

    @Override
    public void CreateFields() {
        // These three fields match the TMP_TCL1 columns created in CreateCustomTable, so rows
        // written to that table map straight onto them.
        this.FieldAdd("resultado", "Codigo", "DM_CODIGO_50", true, false, true);
        this.FieldAdd("resultado", "Nombre", "DM_NOMBRE_60", true, false);
        this.FieldAdd("resultado", "Importe", "DM_MONEY", false, false);

        this.EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);

        // The button sits to the right of the date range editor on the same row and is bound to
        // the resultado source.
        this.EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 70, 66, cCommon.getLanguageString("Filtrar"), this.GetDataSourceFindById("resultado"), false, "", 0);
        this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);

        this.EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, cCommon.getLanguageString("Lista de Clientes"), this.GetDataSourceFindById("resultado"), true, "", 0);

        // The grid columns are Edit editors whose parent is Gr_Documentos. The editor names are
        // kept as they are, but they are bound to the Codigo and Nombre fields.
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodFamilia", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 100, cCommon.getLanguageString("Cod. Cliente"), this.GetDataSourceFindById("resultado").FieldCollectionFindByName("Codigo"), "DM_CODIGO_50", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 200, cCommon.getLanguageString("Nombre cliente"), this.GetDataSourceFindById("resultado").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Total"), this.GetDataSourceFindById("resultado").FieldCollectionFindByName("Importe"), "DM_MONEY", 0);
        // The total column gets a Sum operation with the label "Total: ", so the grid sums Importe
        // across the client rows.
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));
        // Links the button click to the action CreateActions registers under the same name on
        // "main".
        this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(this.GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
    }

    @Override
    public void CreateDataConnection() {
        // The default range covers the current month, from day 1 at 00:00:00 to the last day at
        // 23:59:59. The Date constructor and getYear/getMonth use the same year-minus-1900 and
        // zero-based month, so they agree.
        pDateRange di = new pDateRange();
        Date actualDate = new Date();
        di.FromDate = new Date(actualDate.getYear(), actualDate.getMonth(), 1, 0, 0, 0);
        Calendar cal = Calendar.getInstance();
        cal.setTime(di.FromDate);
        // The calendar is set to the first of the month, so getActualMaximum gives that month's
        // length. For example, a February in a leap year yields 29, making ToDate the 29th at
        // 23:59:59.
        di.ToDate = new Date(actualDate.getYear(), actualDate.getMonth(), cal.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);

        // Training users get the same SQL, but on the "training" connection id instead of "main".
        if (!cCore._TrainingUsuario) {
            this.QueryAdd("main",
                "select Cliente \"CLIENTE\"," +
                        " sum (Importe) \"IMPORTE\"" +
                        " from td_CabecerasTicket" +
                        " where Estado = 'A'" +
                        " and FechaCobro >= '" + pBasics.getFieldFromDate(di.FromDate) + "'" +
                        " and FechaCobro <= '" + pBasics.getFieldFromDate(di.ToDate) + "'" +
                        " group by Cliente " +
                        "order by Cliente " +
                        "asc",
            "main");
        } else {
            this.QueryAdd("main",
                    "select Cliente \"CLIENTE\"," +
                            " sum (Importe) \"IMPORTE\"" +
                            " from td_CabecerasTicket" +
                            " where Estado = 'A'" +
                            " and FechaCobro >= '" + pBasics.getFieldFromDate(di.FromDate) + "'" +
                            " and FechaCobro <= '" + pBasics.getFieldFromDate(di.ToDate) + "'" +
                            " group by Cliente " +
                            "order by Cliente " +
                            "asc",
                    "training");
        }
        // resultado starts with an empty query on the internal connection. CreateCustomTable then
        // gives it the TMP_TCL1 query before it is activated.
        this.QueryAdd("resultado", "", "internal");

        /* Custom table creation */
            this.CreateCustomTable();
        /*_______________________*/

        gsGenericDataSource ds = GetDataSourceFindById("resultado");
        // Activation comes after the table is built, so the cursor opens on SELECT * FROM
        // TMP_TCL1.
        ds.ActivateDataConnection(false);
    }

    /**
     * Sends a print action for the grid's current rows with the report title and a date text. When
     * AllDates is set it passes null dates, otherwise the editor's range.
     */
    public void Command_Generic(pEnum.PrintAction command) {
        gsEditGrid gr_d = (gsEditGrid) ((gsAbstractEditGrid) this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent();
        pDateRange di = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
        if (di.AllDates) {
            aListadoFramework.doPrintCommand(command, gr_d, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Ventas_por_Cliente), aListadoFramework.getParsedDates(null, null));
        } else {
            aListadoFramework.doPrintCommand(command, gr_d, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Ventas_por_Cliente), aListadoFramework.getParsedDates(di.FromDate, di.ToDate));
        }
    }

    @Override
    public void CreateActions(){
        // Registers the filter button's custom action on "main". Its execution lands in the Custom
        // case of ODAEL_MODULE.
        this.ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
    }

    @Override
    public void ViewInitialized(){
        // Fills the table once the view exists, using the default current-month results of the
        // main query.
        FillCustomTable(null, null);
    }

    /* CUSTOM CODE - CUSTOM CODE - CUSTOM CODE - CUSTOM CODE - CUSTOM CODE */
    protected void CreateCustomTable() {
        // Drops and recreates TMP_TCL1 each time the page builds its data connection, so it starts
        // with an empty table. Any SQL error is shown as an error message.
        try {
            // TTable is the same object as the resultado source, so rows written through it are
            // the rows the grid displays.
            TTable = this.GetDataSourceFindById("resultado");

            String l_Query = "DROP TABLE [TMP_TCL1]";

            TTable.setQuery(l_Query);
            TTable.ExecuteSQL();

            l_Query = "CREATE TABLE [TMP_TCL1] (";
            l_Query += "\n  [Codigo] nvarchar(50)" +
                    "\n, [Nombre] nvarchar(80)" +
                    "\n, [Importe] numeric (18,2)";

            l_Query += "\n)";
            l_Query += ";";

            TTable.setQuery(l_Query);
            TTable.ExecuteSQL();

            // Leaves the source pointing at the whole table. The refill later replaces this with
            // an ordered query.
            TTable.setQuery("SELECT * FROM TMP_TCL1");

        } catch (Exception e) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Turns grouped ticket totals into named rows. Each client found in tm_Clientes gets a row
     * keyed by its code, and every unmatched client code adds to a single row with empty Codigo
     * labelled "VENTAS CONTADO". For example, rows (C1, 100.00), (X9 not in tm_Clientes, 20.00)
     * and (an empty code not in tm_Clientes, 5.50) give a C1 row of 100.00 and an empty-code row
     * of 25.50. The desc and familia arguments are not read.
     */
    protected void FillCustomTable(String desc, String familia) {
        try {
            // Emptying the table first keeps a refill from adding onto totals from a previous
            // fill.
            TTable.ClearData("TMP_TCL1");
            gsGenericDataSource ds = GetDataSourceFindById("main");
            // A separate source on the "main" connection is reused for every client lookup by
            // swapping its query and refreshing its cursor.
            gsGenericDataSource tm_ds = new gsGenericDataSource(null);
            tm_ds.setConnectionId("main");
            tm_ds.setQuery("select * from tm_Clientes");
            tm_ds.ActivateDataConnection(false);
            ds.GetCursor().moveToFirst();
            // The loop stops once the main cursor passes its last row, so an empty result leaves
            // TMP_TCL1 empty.
            while (!ds.GetCursor().getCursor().isAfterLast()) {
                ContentValues cv = pBasics.getRecord(ds.GetCursor().getCursor());

                // Quotes inside the code are doubled so the literal stays intact
                tm_ds.setQuery("select * from tm_Clientes where Codigo = '"+String.valueOf(cv.getAsString("CLIENTE")).replace("'", "''")+"'");
                tm_ds.RefreshCursor();
                tm_ds.GetCursor().moveToFirst();
                ContentValues cv_cliente = null;
                // When no client matches, cv_cliente stays null and the row goes to the cash-sales
                // branch.
                if (tm_ds.GetCursor().getCount() > 0) {
                    cv_cliente = pBasics.getRecord(tm_ds.GetCursor().getCursor());
                }

                if (cv_cliente!=null) {

                    // Looks for an existing row for this code, with quotes doubled as in the
                    // lookup above.
                    String filter = "SELECT * FROM TMP_TCL1 where Codigo = '" + String.valueOf(cv_cliente.getAsString("Codigo")).replace("'", "''") + "'";
                    TTable.setQuery(filter);
                    TTable.RefreshCursor();
                    TTable.GetCursor().moveToFirst();

                    ContentValues cv_item = null;

                    if (TTable.GetCursor().getCount() > 0) {
                        cv_item = pBasics.getRecord(TTable.GetCursor().getCursor());
                    }

                    if (cv_item == null) {
                        cv_item = new ContentValues();
                        cv_item.put("Codigo", cv_cliente.getAsString("Codigo"));
                        cv_item.put("Nombre", cv_cliente.getAsString("Nombre"));
                        // A new client row takes its name from tm_Clientes and its amount from the
                        // grouped IMPORTE.
                        cv_item.put("Importe", cv.getAsDouble("IMPORTE"));
                        TTable.Insert("TMP_TCL1", cv_item);
                    } else {
                        // Each Cliente comes once from the grouped query, so this branch runs only
                        // when a later row resolves to a client code that is already stored. The
                        // amounts are read and summed as double.
                        cv_item.put("Importe", cv_item.getAsDouble("Importe") + cv.getAsDouble("IMPORTE"));
                        TTable.Modify("TMP_TCL1", cv_item, "Codigo=?", new String[]{cv_cliente.getAsString("Codigo")});
                    }

                }else{
                    //Calculamos al cliente vacío que son ventas de contado
                    String filter = "SELECT * FROM TMP_TCL1 where Codigo = ''";
                    // Every unmatched row shares this one empty-code row, so the first creates it
                    // and later ones add to its Importe.
                    TTable.setQuery(filter);
                    TTable.RefreshCursor();
                    TTable.GetCursor().moveToFirst();

                    ContentValues cv_item = null;
                    if (TTable.GetCursor().getCount() > 0) {
                        cv_item = pBasics.getRecord(TTable.GetCursor().getCursor());
                    }

                    if (cv_item == null) {
                        cv_item = new ContentValues();
                        cv_item.put("Codigo", "");
                        cv_item.put("Nombre", cCommon.getLanguageString("VENTAS CONTADO"));
                        cv_item.put("Importe", cv.getAsDouble("IMPORTE"));
                        TTable.Insert("TMP_TCL1", cv_item);
                    } else {
                        cv_item.put("Importe", cv_item.getAsDouble("Importe") + cv.getAsDouble("IMPORTE"));
                        // The empty code is passed as the where argument so that only the
                        // cash-sales row is updated.
                        TTable.Modify("TMP_TCL1", cv_item, "Codigo=?", new String[]{""});
                    }
                }
                // Advancing the main cursor is what ends the loop; without it the same row would
                // be processed forever.
                ds.GetCursor().moveToNext();
            }
            // The lookup source is closed and destroyed on each fill, since a new one is created
            // every time.
            tm_ds.CloseDataConnection();
            tm_ds.Destroy();
            // Rows are finally ordered by Nombre, not by client code as the main query returns
            // them. The cash-sales row sorts by its translated label.
            TTable.setQuery("SELECT * FROM TMP_TCL1 order by Nombre");
            TTable.RefreshCursor();
        } catch (Exception e) {
            // On an exception the message is shown, and rows inserted before the failure stay in
            // TMP_TCL1.
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
        }
    }

}
