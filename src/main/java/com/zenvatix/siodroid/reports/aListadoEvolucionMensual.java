/*
 * Builds a report page that compares, day by day, the paid-ticket totals of two chosen months. It
 * shows them either as a two-line chart in the "main" view or as a table in the "grid" view.
 * CreateFields defines the "comp_any" fields and both views' editors, then calls CreateCustomTable
 * to recreate the temporary table TMP_COMPMES. ViewInitialized and the filter action call
 * FillCustomTable, which sums each day's tickets for both months, derives difference and
 * percentage, fills the table and re-queries it. The chosen ranges and modes are kept in
 * DRPERSIST1/2 and DRM1/2, and ManuallyCreateComponents copies them back into whichever view is
 * current.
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
import com.zenvatix.siobase.components.gsEditChartV2;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditChart;
import com.zenvatix.siobase.gateway.gsAbstractEditDateRange;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;

import java.util.Calendar;
import java.util.Date;

public class aListadoEvolucionMensual extends gsGenericData {

    /**
     * Date-range modes of the first and second range editors. They are set to Month when the
     * defaults are built and captured again by the filter action, so a view switch restores the
     * user's mode.
     */
    pEnum.DateRangeModeEnum DRM1;
    pEnum.DateRangeModeEnum DRM2;

    /**
     * Last ranges read from the two date editors. ManuallyCreateComponents treats a null
     * DRPERSIST1 as "first setup" and builds the current-month and previous-month defaults.
     */
    pDateRange DRPERSIST1 = null;
    pDateRange DRPERSIST2 = null;

    /**
     * Page container returned by the inflater. Because a non-null root is passed to
     * LayoutInflater.inflate, this is the pView given to InstantiatePage, which Close later
     * empties.
     */
    private LinearLayout TMP;

    /**
     * The "comp_any" data source, assigned in CreateCustomTable. FillCustomTable uses it
     * unchecked, so a fill before CreateCustomTable fails and only reaches the error message in
     * its catch.
     */
    gsGenericDataSource TTable;

    /**
     * Builds the page, the help texts and the menu references, and routes this report's actions to
     * ODAEL_MODULE.
     */
    public aListadoEvolucionMensual(Object pView,
                                    Context pContext,
                                    cSiodroidActivity pForm
    ) {
        // The base is built with null, and context is assigned right after. InstantiatePage reads
        // context to get the inflater, so it must run after this assignment.
        super(null);
        context = pContext;

        //Definición de la clave del listado
        Claves.add("Codigo");

        // Inflates the page into pView and sets both the card caption and the header caption from
        // the same string resource.
        InstantiatePage((LinearLayout) pView, R.string.Comparativa_Mensual_Ventas);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        pForm.setHelpCaption(R.string.Ayuda___Comparativa_Mensual_Ventas);
        pForm.setHelpMessage(R.string.HELPCOMPARATIVAMENSUALVENTAS);
        pForm.setSHelpCaption("Ayuda___Comparativa_Mensual_Ventas");
        pForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportEvolucionMensual));

        // Menu and form references come from the hosting activity. Command_Generic later casts
        // ActivityForm back to cSiodroidActivity for printing.
        ActivityMenu = pForm.ActivityMenu;
        ActivityForm = pForm;

        // ODAEL_MODULE is a field initializer, so it is already set here. Instance initializers
        // run after super() and before the rest of the constructor body.
        setOnDataActionAlternative(ODAEL_MODULE);
    }

    /**
     * Inflates the assistpage layout into pView, keeps its body as viewRoot, and writes the
     * caption in bold.
     */
    public void InstantiatePage(LinearLayout pView, int pLabelStringResource) {
        LayoutInflater oInf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TMP = (LinearLayout) oInf.inflate(R.layout.assistpage, pView);
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(pLabelStringResource));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        setCardCaption(cCommon.getLanguageString(pLabelStringResource));
    }

    /**
     * Runs the base close first, then removes every child of the page container and drops the
     * reference. The null check makes a repeated Close do nothing.
     */
    @Override
    public void Close() {
        super.Close();
        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }

    /**
     * Declares five "comp_any" fields that mirror the columns of TMP_COMPMES. Both views get their
     * own date editors and filter button under the same names, so code that looks editors up by
     * ActualView.getId() reaches the visible copies. Full-size and compact layouts differ only in
     * small offsets and widths.
     */
    @Override
    public void CreateFields() {
        FieldAdd("comp_any", "Dia", "DM_NOMBRE_60", false, false);
        FieldAdd("comp_any", "Importe", "DM_MONEY", false, false);
        FieldAdd("comp_any", "Importe2", "DM_MONEY", false, false);
        FieldAdd("comp_any", "Diferencia", "DM_MONEY", false, false);
        FieldAdd("comp_any", "Porcentaje", "DM_PERCENT_2DEC", false, false);

        if (pBasics.IsFullSize()) {

            EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);
            EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas2", null, 330, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);
            // The X position is written as 920 - 280, which is 640, to the right of the second
            // range editor at 330 + 260.
            EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 920 - 280, 71, 70, 66, cCommon.getLanguageString("Filtrar"), null, false, "", 0);
            GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);

            // Toggle button that switches to the grid view, at X 1160 - 260 = 900. Its click is
            // bound below to the "ButtonGrid" action of the main view.
            EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null, 1160 - 260, 71, 100, 66, cCommon.getLanguageString("Vista Rejilla"), GetDataSourceFindById("comp_any"), false, "", 0);

            // Chart width and height are -1. It plots two series over the same category field,
            // Dia: Importe for the first month and Importe2 for the second. FillCustomTable
            // overwrites both "TITULO" series titles with month/year text.
            EditorAdd("main", pEnum.EditorKindEnum.Chart, "Gr_Chart", null, 10, 135 + 0, -1, -1, cCommon.getLanguageString(R.string.Evolucion_Mensual_Ventas), GetDataSourceFindById("comp_any"), true, "", 0);
            GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartSeriesTitle("TITULO");
            GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartCategoryField("Dia");
            GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartValueField("Importe");
            GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartSeries2Title("TITULO");
            GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartCategory2Field("Dia");
            GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartValue2Field("Importe2");
            GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartType(pEnum.ChartType.LineTwoAxis);

            // Action names looked up here must match those registered in CreateActions:
            // "Bt_ButtonTicketsFiltro" and "ButtonGrid".
            GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
            GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonGrid").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("ButtonGrid"));

            EditorAdd("grid", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);
            EditorAdd("grid", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas2", null, 330, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);
            EditorAdd("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 920 - 280, 71, 70, 66, cCommon.getLanguageString("Filtrar"), null, false, "", 0);
            GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);
            EditorAdd("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null, 1160 - 260, 71, 100, 66, cCommon.getLanguageString("Vista Gráfica"), GetDataSourceFindById("comp_any"), false, "", 0);

            GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("grid").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
        } else {

            // Compact layout keeps the same editors and names as the full-size branch. The second
            // row sits at Y 72 instead of 71, and the view button is 70 wide instead of 100.
            EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 920 - 280, 71, 70, 66, cCommon.getLanguageString("Filtrar"), null, false, "", 0);

            EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas2", null, 330, 72, 260, 66, "", null, "DM_NOMBRE_20", 0);
            GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);
            EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null, 1160 - 260, 72, 70, 66, cCommon.getLanguageString("Vista Rejilla"), GetDataSourceFindById("comp_any"), false, "", 0);

            EditorAdd("main", pEnum.EditorKindEnum.Chart, "Gr_Chart", null, 10, 135 + 0, -1, -1, cCommon.getLanguageString(R.string.Evolucion_Mensual_Ventas), GetDataSourceFindById("comp_any"), true, "", 0);

            GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartSeriesTitle("TITULO");
            GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartCategoryField("Dia");
            GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartValueField("Importe");
            GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartSeries2Title("TITULO");
            GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartCategory2Field("Dia");
            GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartValue2Field("Importe2");
            GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartType(pEnum.ChartType.LineTwoAxis);

            GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
            GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonGrid").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("ButtonGrid"));

            EditorAdd("grid", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);
            EditorAdd("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 920 - 280, 71, 70, 66, cCommon.getLanguageString("Filtrar"), null, false, "", 0);

            EditorAdd("grid", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas2", null, 330, 72, 260, 66, "", null, "DM_NOMBRE_20", 0);
            GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);
            EditorAdd("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null, 1160 - 260, 72, 70, 66, cCommon.getLanguageString("Vista Gráfica"), GetDataSourceFindById("comp_any"), false, "", 0);

            GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("grid").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
        }

        // The grid view's toggle is bound once here, after the branch, because both layouts need
        // the same binding.
        GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonGrid").setActionOnClick(GetDataActionFindById("grid").ActionCollectionFindByName("ButtonGrid"));


        // Table editor over "comp_any". The Edit editors that follow, parented to it, supply its
        // five columns: Dia, the two amounts, the difference and the percentage.
        EditorAdd("grid", pEnum.EditorKindEnum.Grid, "Gr_Ventas", null, 10, 135 + 0, -1, -1, cCommon.getLanguageString("Comparativa Anual"), GetDataSourceFindById("comp_any"), true, "", 0);

        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Ventas"), 50, 170, 70, 0, cCommon.getLanguageString("Dia"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Dia"), "DM_CODIGO_20", true, 0);
        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 225, 0, cCommon.getLanguageString("Importe 1"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Importe"), "DM_MONEY", true, 0);
        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Importe2", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 225, 0, cCommon.getLanguageString("Importe 2"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Importe2"), "DM_MONEY", true, 0);
        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Diferencia", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 225, 0, cCommon.getLanguageString("Diferencia"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Diferencia"), "DM_MONEY", true, 0);
        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Porcentaje", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 100, 0, cCommon.getLanguageString("Porcentaje"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Porcentaje"), "DM_PERCENT_2DEC", true, 0);

        // Runs last, so the data source already has its fields before the table behind it is
        // recreated.
        CreateCustomTable();
    }

    /**
     * Registers one Custom filter action per view, both targeting "main", for ODAEL_MODULE to
     * handle. It also registers one ChangeView action per view, each pointing at the other view,
     * which lets the toggle button flip between chart and grid.
     */
    @Override
    public void CreateActions() {
        ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
        ActionAdd("grid", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
        ActionAdd("main", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView, "grid");
        ActionAdd("grid", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView, "main");
    }

    @Override
    public void CreateToolBar() {
    }

    @Override
    public void CreateFooterBar() {
    }

    @Override
    public void CreateFilterBar() {

    }


    /**
     * Handles report actions. Every Custom action returns true, and only the filter code triggers
     * a refresh; other action kinds return false.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

        //ACCIONES
        @Override
        public Boolean OnDataActionExecute(gsAction actn) {

            switch (actn.getAction()) {

                case Custom:

                    // Reads both ranges and modes from the current view's editors into the
                    // persisted fields before refilling. The other view can then restore them
                    // through ManuallyCreateComponents.
                    if (pBasics.isEquals(actn.getCodigo(), "Bt_ButtonTicketsFiltro")) {
                        //Persistencia

                        DRPERSIST1 = (pDateRange) GetDataViewFindById(ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        DRPERSIST2 = (pDateRange) GetDataViewFindById(ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas2").GetCurrentValue();

                        DRM1 = ((gsAbstractEditDateRange) GetDataViewFindById(ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas").getComponentReference()).getDateRangeMode();
                        DRM2 = ((gsAbstractEditDateRange) GetDataViewFindById(ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas2").getComponentReference()).getDateRangeMode();

                        // Recomputes all 31 rows from the ranges just read.
                        FillCustomTable();
                    }


                    return true;

                default:

                    return false;
            }


        }
    };

    /**
     * In the chart view, the chart component is unfrozen first. The table is then refilled on
     * every view initialization, so each switch between chart and grid reruns all the day queries.
     */
    @Override
    public void ViewInitialized() {
        if (pBasics.isEquals(ActualView.getId(), "main")) {
            ((gsEditChartV2) ((gsAbstractEditChart) GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").getComponentReference()).getComponent()).Unfreeze();
        }

        FillCustomTable();


    }

    /**
     * Drops and recreates TMP_COMPMES with the five report columns, then points the data source at
     * it. Any exception in these steps is shown to the user as an error message, not thrown.
     */
    protected void CreateCustomTable() {

        try {
            TTable = GetDataSourceFindById("comp_any");

            TTable.setQuery("DROP TABLE [TMP_COMPMES]");
            TTable.ExecuteSQL();

            String _query = "CREATE TABLE [TMP_COMPMES] (\n"
                    + "  [Dia] nvarchar(50)\n"
                    + ", [Importe] numeric(18,2)\n"
                    + ", [Importe2] numeric(18,2)\n"
                    + ", [Diferencia] numeric(18,2)\n"
                    + ", [Porcentaje] numeric(18,2)\n"
                    + ");";
            TTable.setQuery(_query);
            TTable.ExecuteSQL();
            TTable.setQuery("SELECT * FROM TMP_COMPMES");

        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Rebuilds TMP_COMPMES from the month of each range's FromDate. Each range's ToDate is not
     * used. For each day number, it runs two sum queries, stores both amounts, derives Diferencia
     * and Porcentaje, and inserts one row.
     */
    protected void FillCustomTable() {

        try {
            // Old rows are cleared first, so repeated fills don't stack duplicate days.
            TTable.ClearData("TMP_COMPMES");

            String _connectionSource = "";
            // Ticket sums are read from the "training" connection when the user is in training
            // mode, otherwise from "main".
            if (!cCore._TrainingUsuario)
                _connectionSource = "main";
            else
                _connectionSource = "training";

            pDateRange _DR = (pDateRange) GetDataViewFindById(ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
            pDateRange _DR2 = (pDateRange) GetDataViewFindById(ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas2").GetCurrentValue();

            // Date.getYear counts years from 1900 and getMonth counts from 0. A FromDate in March
            // 2024 gives _year 124 and _month 2, so the title below becomes "3/2024".
            int _year = _DR.FromDate.getYear();
            int _month = _DR.FromDate.getMonth();

            int _year2 = _DR2.FromDate.getYear();
            int _month2 = _DR2.FromDate.getMonth();

            GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartSeriesTitle(String.valueOf(_month + 1) + "/" + String.valueOf(_year + 1900));
            GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartSeries2Title(String.valueOf(_month2 + 1) + "/" + String.valueOf(_year2 + 1900));

            // Day numbers run 1 to 31 for both months, so the table always gets 31 rows and row N
            // pairs day N of month one with day N of month two.
            for (int _ii = 1; _ii <= 31; _ii++) {

                pDateRange _currentRange = new pDateRange();
                // The Date(int, ...) constructor takes the same 1900-based year and 0-based month,
                // so _year and _month pass straight back in. The range covers 00:00:00 to 23:59:59
                // of that day.
                _currentRange.FromDate = new Date(_year, _month, _ii, 0, 0, 0);
                Calendar calendario = Calendar.getInstance();
                calendario.setTime(_currentRange.FromDate);


                _currentRange.ToDate = new Date(_year, _month, _ii, 23, 59, 59);

                ContentValues cv = new ContentValues();
                // Dia holds the day number as text. It is the shared category of both chart series
                // and the first grid column.
                cv.put("Dia", String.valueOf(_ii));

                // Suma de los tickets cobrados en el día del primer mes
                gsGenericDataSource gsgds = new gsGenericDataSource(null);
                gsgds.setConnectionId(_connectionSource);

                // Sums Importe of tickets with Estado 'A' whose FechaCobro lies within the day,
                // bounds inclusive. The dates are formatted by pBasics.getFieldFromDate.
                String _query_importe = "SELECT sum (Importe) \"IMPORTE\" FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(_currentRange.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(_currentRange.ToDate) + "'";

                gsgds.setQuery(_query_importe);

                gsgds.ActivateDataConnection(false);

                // SQL SUM returns one row with NULL when no ticket matches, and that case is
                // stored as 0. With no row at all, no Importe value is put.
                if (gsgds.GetCursor().getCount() > 0) {
                    gsgds.GetCursor().moveToFirst();
                    if (!gsgds.GetCursor().isNull("IMPORTE")) {

                        cv.put("Importe", gsgds.GetCursor().getFloat("IMPORTE"));

                    } else {

                        cv.put("Importe", 0f);
                    }
                }

                // Each day's source is closed and destroyed before the next, so at most one
                // per-month query source is open at a time.
                gsgds.CloseDataConnection();
                gsgds.Destroy();


                // Suma de los tickets cobrados en el día del segundo mes
                pDateRange _currentRange2 = new pDateRange();
                // Same day number in the second month, built the same way from _year2 and _month2.
                _currentRange2.FromDate = new Date(_year2, _month2, _ii, 0, 0, 0);
                Calendar calendario2 = Calendar.getInstance();
                calendario2.setTime(_currentRange2.FromDate);


                _currentRange2.ToDate = new Date(_year2, _month2, _ii, 23, 59, 59);

                gsGenericDataSource gsgds2 = new gsGenericDataSource(null);
                gsgds2.setConnectionId(_connectionSource);

                String _query_importe2 = "SELECT sum (Importe) \"IMPORTE\" FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(_currentRange2.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(_currentRange2.ToDate) + "'";

                gsgds2.setQuery(_query_importe2);

                gsgds2.ActivateDataConnection(false);

                if (gsgds2.GetCursor().getCount() > 0) {

                    gsgds2.GetCursor().moveToFirst();
                    if (!gsgds2.GetCursor().isNull("IMPORTE")) {

                        cv.put("Importe2", gsgds2.GetCursor().getFloat("IMPORTE"));

                    } else {
                        cv.put("Importe2", 0f);
                    }
                }

                gsgds2.CloseDataConnection();
                gsgds2.Destroy();


                // Difference is second month minus first. Importe 200 and Importe2 250 give 50;
                // swapped, they give -50.
                cv.put("Diferencia", cv.getAsFloat("Importe2") - cv.getAsFloat("Importe"));

                // A zero difference gives 0%, which also covers both days being zero. Otherwise
                // the ratio is computed against the first month.
                if (cv.getAsFloat("Diferencia") == 0) {
                    cv.put("Porcentaje", 0f);
                } else {
                    if (cv.getAsFloat("Importe") != 0) {

                        // The float overload of roundToDecimals is chosen. The value is a
                        // fraction, not times 100: 50 / 200 = 0.25 is stored as 0.25, and 1 / 3 is
                        // stored as 0.33.
                        cv.put("Porcentaje", roundToDecimals(cv.getAsFloat("Diferencia") / cv.getAsFloat("Importe"), 2));

                    } else {

                        // With no first-month amount, there is nothing to divide by, so a fixed
                        // 1000 is stored. Importe 0 and Importe2 80 give 1000.
                        cv.put("Porcentaje", 1000f);
                    }
                }

                TTable.Insert("TMP_COMPMES", cv);
            }

            // The query is reset and the cursor refreshed, so the chart and grid bound to
            // "comp_any" read the 31 new rows.
            TTable.setQuery("SELECT * FROM TMP_COMPMES");
            TTable.RefreshCursor();


        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
        }

    }

    /**
     * Truncates toward zero to c decimals rather than rounding. For d = 1.239 and c = 2: 123.9
     * becomes 123, giving 1.23. For -0.256 the result is -0.25. The int cast clamps values beyond
     * the int range to Integer.MAX_VALUE or MIN_VALUE.
     */
    public double roundToDecimals(double d, int c) {
        int temp = (int) (d * Math.pow(10, c));
        return ((double) temp) / Math.pow(10, c);
    }

    /**
     * Float version of the same truncation, computed in double and narrowed to float at the end.
     * Example: 0.6666f with c = 2 gives 0.66f.
     */
    public float roundToDecimals(float d, int c) {
        int temp = (int) (d * Math.pow(10, c));
        return (float) (((double) temp) / Math.pow(10, c));
    }

    /**
     * On first setup it builds default ranges: the current month for the first editor and the
     * previous month for the second. Later calls copy the persisted ranges and modes into the
     * editors of the current view.
     */
    @Override
    public void ManuallyCreateComponents() {

        if (DRPERSIST1 == null) {
            DRPERSIST1 = new pDateRange();
            int _year = Calendar.getInstance().get(Calendar.YEAR);
            // Calendar.MONTH is 0-based, matching the month argument of Calendar.set below.
            int _month = Calendar.getInstance().get(Calendar.MONTH);

            //INICIO MES ACTUAL
            Calendar cldr = Calendar.getInstance();
            cldr.set(_year, _month, 1, 0, 0, 0);
            // Days in the chosen month: 28 or 29 for February, 30 or 31 for the others. The range
            // end is built from this.
            int _emaximum = cldr.getActualMaximum(Calendar.DAY_OF_MONTH);
            DRPERSIST1.FromDate = cldr.getTime();
            //INICIO MES ACTUAL

            //FIN MES ACTUAL
            Calendar cldr2 = Calendar.getInstance();
            cldr2.set(_year, _month, _emaximum, 23, 59, 59);
            DRPERSIST1.ToDate = cldr2.getTime();
            //FIN MES ACTUAL

            gsAbstractEditDateRange _datePersit = ((gsAbstractEditDateRange) GetDataViewFindById(ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas").getComponentReference());


            //Rango en el layout
            _datePersit.setFromDate(DRPERSIST1.FromDate);
            _datePersit.setToDate(DRPERSIST1.ToDate);
            _datePersit.setDateRangeMode(pEnum.DateRangeModeEnum.Month);
            DRM1 = pEnum.DateRangeModeEnum.Month;

            // Second default range: the whole previous month.
            DRPERSIST2 = new pDateRange();


            _year = Calendar.getInstance().get(Calendar.YEAR);
            // Previous month. In January, MONTH 0 minus 1 gives -1, which wraps below to December
            // of last year: January 2025 becomes December 2024.
            _month = Calendar.getInstance().get(Calendar.MONTH) - 1;
            if (_month == -1) {
                _month = 11;
                _year = _year - 1;
            }


            //INICIO MES ANTERIOR
            Calendar cldr4 = Calendar.getInstance();
            cldr4.set(_year, _month, 1, 0, 0, 0);
            _emaximum = cldr4.getActualMaximum(Calendar.DAY_OF_MONTH);
            DRPERSIST2.FromDate = cldr4.getTime();
            //INICIO MES ANTERIOR

            //FIN MES ANTERIOR
            Calendar cldr5 = Calendar.getInstance();
            cldr5.set(_year, _month, _emaximum, 23, 59, 59);
            DRPERSIST2.ToDate = cldr5.getTime();
            //FIN MES ANTERIOR


            _datePersit = ((gsAbstractEditDateRange) GetDataViewFindById(ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas2").getComponentReference());
            //Rango en el layout
            _datePersit.setFromDate(DRPERSIST2.FromDate);
            _datePersit.setToDate(DRPERSIST2.ToDate);

            _datePersit.setDateRangeMode(pEnum.DateRangeModeEnum.Month);
            DRM2 = pEnum.DateRangeModeEnum.Month;
        } else if (pBasics.isEquals(ActualView.getId(), "main")) {

            // Restores into the main view's editors when that is the current view.
            gsAbstractEditDateRange _datePersit = ((gsAbstractEditDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference());
            _datePersit.setFromDate(DRPERSIST1.FromDate);
            _datePersit.setToDate(DRPERSIST1.ToDate);
            _datePersit.setDateRangeMode(DRM1);

            gsAbstractEditDateRange _datePersit2 = ((gsAbstractEditDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas2").getComponentReference());
            _datePersit2.setFromDate(DRPERSIST2.FromDate);
            _datePersit2.setToDate(DRPERSIST2.ToDate);
            _datePersit2.setDateRangeMode(DRM2);


        } else {

            // Any view id other than "main" is treated as the grid view.
            gsAbstractEditDateRange _datePersit = ((gsAbstractEditDateRange) GetDataViewFindById("grid").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference());
            _datePersit.setFromDate(DRPERSIST1.FromDate);
            _datePersit.setToDate(DRPERSIST1.ToDate);
            _datePersit.setDateRangeMode(DRM1);

            gsAbstractEditDateRange _datePersit2 = ((gsAbstractEditDateRange) GetDataViewFindById("grid").EditorCollectionFindByName("Ed_RangoFechas2").getComponentReference());
            _datePersit2.setFromDate(DRPERSIST2.FromDate);
            _datePersit2.setToDate(DRPERSIST2.ToDate);
            _datePersit2.setDateRangeMode(DRM2);
        }
    }

    /**
     * Printing works from the grid only; in other views it returns without doing anything. It
     * expands the month of each range's FromDate to its full first and last day and passes those
     * dates, the grid component and the report title to aListadoFramework.doPrintCommand.
     */
    public void Command_Generic(pEnum.PrintAction pAction) {
        //Para imprimir se ha de referir a una rejilla
        if (!pBasics.isEquals(ActualView.getId(), "grid"))
            return;

        gsAbstractEditGrid EditGrid = (gsAbstractEditGrid) GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Ventas").getComponentReference();

        gsEditGrid gsEG = (gsEditGrid) EditGrid.getComponent();

        // Ranges are read from the grid view's editors, since the early return ensures it is the
        // current view.
        pDateRange range1 = (pDateRange) GetDataViewFindById(ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
        pDateRange range2 = (pDateRange) GetDataViewFindById(ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas2").GetCurrentValue();

        int _year1 = range1.FromDate.getYear();
        int _month1 = range1.FromDate.getMonth();
        int _year2 = range2.FromDate.getYear();
        int _month2 = range2.FromDate.getMonth();

        //INICIO MES 1
        Calendar cldr = Calendar.getInstance();
        // Calendar.set takes the full year, so the 1900 offset from Date.getYear is added back. A
        // FromDate in February 2024 gives 124 + 1900 = 2024.
        cldr.set(_year1 + 1900, _month1, 1, 0, 0, 0);
        // The month's last day gives the end date. For February 2024 that is 29, so the span runs
        // from 1 Feb 00:00:00 to 29 Feb 23:59:59.
        int _emaximum = cldr.getActualMaximum(Calendar.DAY_OF_MONTH);
        Date DT_ini1 = cldr.getTime();
        //INICIO MES 1
        //FIN MES 1
        Calendar cldr2 = Calendar.getInstance();
        cldr2.set(_year1 + 1900, _month1, _emaximum, 23, 59, 59);
        Date DT_fin1 = cldr2.getTime();
        //FIN MES 1

        //INICIO MES 2
        Calendar cldr3 = Calendar.getInstance();
        cldr3.set(_year2 + 1900, _month2, 1, 0, 0, 0);
        _emaximum = cldr3.getActualMaximum(Calendar.DAY_OF_MONTH);
        Date DT_ini2 = cldr3.getTime();
        //INICIO MES 2

        //FIN MES 2
        Calendar cldr4 = Calendar.getInstance();
        cldr4.set(_year2 + 1900, _month2, _emaximum, 23, 59, 59);
        Date DT_fin2 = cldr4.getTime();
        //FIN MES 2


        aListadoFramework.doPrintCommand(pAction,
                gsEG,
                (cSiodroidActivity) ActivityForm,
                cCommon.getLanguageString(R.string.Comparativa_Mensual_Ventas),
                aListadoFramework.getParsedDates(DT_ini1, DT_fin1, DT_ini2, DT_fin2) // fechas, para imprimirlas
        );

    }

    /**
     * Registers "comp_any" on the "internal" connection with an empty query and activates it.
     * CreateCustomTable later gives it its SELECT on TMP_COMPMES.
     */
    @Override
    public void CreateDataConnection() {
        //CONEXIONES DE DATOS
        QueryAdd("comp_any", "", "internal");

        GetDataSourceFindById("comp_any").ActivateDataConnection(false);
    }

    @Override
    public void ManuallyDestroyComponents() {
    }


    /**
     * Maps a 1-based month number to its Spanish name, returning "Mes incorrecto" for anything
     * outside 1 to 12. A 0-based value from Date.getMonth must have 1 added first; passing 0
     * directly yields "Mes incorrecto".
     */
    protected String GetMes(int pMes) {

        String salida;

        switch (pMes) {
            case 1:
                salida = "Enero";
                break;
            case 2:
                salida = "Febrero";
                break;
            case 3:
                salida = "Marzo";
                break;
            case 4:
                salida = "Abril";
                break;
            case 5:
                salida = "Mayo";
                break;
            case 6:
                salida = "Junio";
                break;
            case 7:
                salida = "Julio";
                break;
            case 8:
                salida = "Agosto";
                break;
            case 9:
                salida = "Septiembre";
                break;
            case 10:
                salida = "Octubre";
                break;
            case 11:
                salida = "Noviembre";
                break;
            case 12:
                salida = "Diciembre";
                break;
            default:
                salida = "Mes incorrecto";
        }

        return salida;
    }

}
