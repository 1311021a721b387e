/*
 * Builds a sales comparison screen for two years, with a chart view ("main") and a grid view
 * ("grid"); each view has two date-range editors, a filter button and a button that switches
 * views. Both views read the "comp_any" data source, which is backed by a local table,
 * TMP_COMPANY, that is dropped and recreated when the fields are created. When a view is
 * initialized, or the filter action runs, FillCustomTable takes the year of each selected range
 * and sums paid ticket amounts month by month, with one query per month and year. It then writes
 * twelve rows holding both totals, their difference and a ratio. The chosen ranges and modes are
 * kept in fields, so switching views restores them into the new view's editors.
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

public class aListadoEvolucionAnual extends gsGenericData {
	
	/**
	 * Set from the inflate call in InstantiatePage; Close empties it and sets it to null.
	 */
	private LinearLayout TMP;
	/**
	 * The "comp_any" source, assigned in CreateCustomTable; FillCustomTable reads it, so it needs
	 * that call to have run first.
	 */
	gsGenericDataSource TTable;
    /**
     * Ranges last confirmed with the filter button, or the default current and previous years;
     * null until the first ManuallyCreateComponents call, which uses that null as its first-run
     * test.
     */
    pDateRange DRPERSIST1 = null;
    pDateRange DRPERSIST2 = null;

	/**
	 * Range modes stored beside the ranges, so a restored editor keeps the granularity the user
	 * picked.
	 */
	pEnum.DateRangeModeEnum DRM1;
	pEnum.DateRangeModeEnum DRM2;

	
	public aListadoEvolucionAnual(Object container, Context c, cSiodroidActivity activiti) {
		super(null);
		
        this.context = c;
		Claves.add("Codigo");
		// Creación de la página. el identificador indica el título de la página
        InstantiatePage((LinearLayout) container, R.string.Comparativa_Anual_Ventas);
		// Establecimiento del tipo de página
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		// Pantalla de ayuda
        activiti.setHelpCaption(R.string.Ayuda___Comparativa_Anual_Ventas);
        activiti.setHelpMessage(R.string.HELPCOMPARATIVAMENSUALVENTAS);
        activiti.setSHelpCaption("Ayuda___Comparativa_Anual_Ventas");
        activiti.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportEvolucionAnual));
        
        // The activity is kept so Command_Generic can cast it back to cSiodroidActivity for
        // printing.
        ActivityMenu = activiti.ActivityMenu;
        ActivityForm = activiti;

        // ODAEL_MODULE is a field initializer, which runs before the constructor body, so the
        // listener already exists when it is registered here.
        setOnDataActionAlternative(this.ODAEL_MODULE);
	}

	public void InstantiatePage(LinearLayout layout, int captionId) {
		// Because a root is passed, Android attaches the inflated page to that root and returns
		// the root itself, so TMP is the container layout and the cast to LinearLayout holds.
		TMP = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, layout);
		viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(captionId));
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		setCardCaption(cCommon.getLanguageString(captionId));
	}
	
	//<editor-fold desc="● ∞▫▫▫▫ { OVERRIDES } ▫▫▫▫∞ ◦">
	@Override
	public void Close() {
		super.Close();
		// The null check makes a second Close skip this part; the inflated page views are removed
		// from the container.
		if (TMP != null) {
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
	}

	@Override
	public void CreateDataConnection() {
		// Registers the "comp_any" source that the fields, chart, grid and custom table all look
		// up by this id.
		QueryAdd("comp_any", "", "internal");
        GetDataSourceFindById("comp_any").ActivateDataConnection(false);
	}

	public void Command_Generic(pEnum.PrintAction accion) {
		// Printing runs only from the grid view, because it prints the Gr_Ventas grid, which
		// exists only there.
		if (!pBasics.isEquals(this.ActualView.getId(), "grid")) {
			return;
		}

		gsEditGrid oG = (gsEditGrid) ((gsAbstractEditGrid) GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Ventas").getComponentReference()).getComponent();

		// These editors are read from the active view, which the check above has fixed as grid.
		pDateRange dr1 = (pDateRange) GetDataViewFindById(this.ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
		pDateRange dr2 = (pDateRange) GetDataViewFindById(this.ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas2").GetCurrentValue();

		// Date.getYear returns the year minus 1900, hence the +1900 below; only the start year of
		// each range counts, so a range from 15 March 2023 prints as 1 January 2023 00:00:00 to 31
		// December 2023 23:59:59.
		int iYear1 = dr1.FromDate.getYear();
		int iYear2 = dr2.FromDate.getYear();

		Calendar cal;
		Date DateFrom1;
		Date DateTo1;
		Date DateFrom2;
		Date DateTo2;

		cal = Calendar.getInstance();
		// Calendar months count from 0, so 0 is January and 11 is December.
		cal.set(iYear1 + 1900, 0, 1, 0, 0, 0);
		DateFrom1 = cal.getTime();
		cal = Calendar.getInstance();
		cal.set(iYear1 + 1900, 11, 31, 23, 59, 59);
		DateTo1 = cal.getTime();
		cal = Calendar.getInstance();
		cal.set(iYear2 + 1900, 0, 1, 0, 0, 0);
		DateFrom2 = cal.getTime();
		cal = Calendar.getInstance();
		cal.set(iYear2 + 1900, 11, 31, 23, 59, 59);
		DateTo2 = cal.getTime();

		aListadoFramework.doPrintCommand(accion, oG, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Comparativa_Anual_Ventas), aListadoFramework.getParsedDates(DateFrom1,DateTo1,DateFrom2,DateTo2));
	}
	
	@Override
	public void CreateActions() {
        // Both views get the same filter action, which ODAEL_MODULE handles; the ButtonGrid
        // actions switch main to grid and grid back to main.
        ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, null);
        ActionAdd("grid", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, null);
		
        ActionAdd ("main", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView, "grid");
        ActionAdd ("grid", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView, "main");
		
	}
	
	@Override
	public void CreateFilterBar () {}
	
	@Override
	public void CreateToolBar () {}
	
	@Override
	public void CreateFooterBar () {}

	@Override
	public void CreateFields() {
		// All five fields are added with both visibility flags false; the grid view shows them
		// through its own Edit editors bound to each field.
		Boolean EditVisible=false;
		Boolean GridVisible=false;
		
		FieldAdd("comp_any", "Mes", "DM_NOMBRE_60", GridVisible, EditVisible);
		FieldAdd("comp_any", "Importe", "DM_MONEY", GridVisible, EditVisible);
		FieldAdd("comp_any", "Importe2", "DM_MONEY", GridVisible, EditVisible);
		FieldAdd("comp_any", "Diferencia", "DM_MONEY", GridVisible, EditVisible);
		FieldAdd("comp_any", "Porcentaje", "DM_PERCENT_2DEC", GridVisible, EditVisible);
		
		// CARGAR VISTA PRINCIPAL
		if (pBasics.IsFullSize()) {
			// Full-size screens get a grid button 100 wide at y 71; smaller ones get one 70 wide
			// at y 72, with otherwise the same positions.
			EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);
			EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas2", null, 330, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);
			EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 640, 71, 70, 66, cCommon.getLanguageString("Filtrar"), null, false, "", 0);
			GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);
			EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null, 900, 71, 100, 66, cCommon.getLanguageString("Vista Rejilla"), GetDataSourceFindById("comp_any"), false, "", 0);
		}
		else {
			EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);
			EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 640, 71, 70, 66, cCommon.getLanguageString("Filtrar"), null, false, "", 0);
			GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);
			EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas2", null, 330, 72, 260, 66, "", null, "DM_NOMBRE_20", 0);
			EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null, 900, 72, 70, 66, cCommon.getLanguageString("Vista Rejilla"), GetDataSourceFindById("comp_any"), false, "", 0);
		}
		
		// Two-axis line chart: series one plots Importe and series two plots Importe2, both by
		// Mes; FillCustomTable replaces the "TITULO" titles with the two years.
		EditorAdd("main", pEnum.EditorKindEnum.Chart, "Gr_Chart", null, 10, 135, -1, -1, cCommon.getLanguageString(R.string.Evolucion_Anual_Ventas), GetDataSourceFindById("comp_any"), true, "", 0);
		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartSeriesTitle("TITULO");
		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartCategoryField("Mes");
		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartValueField("Importe");
		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartSeries2Title("TITULO");
		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartCategory2Field("Mes");
		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartValue2Field("Importe2");
		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartType(pEnum.ChartType.LineTwoAxis);
		// Looks up actions registered in CreateActions: the filter button reaches ODAEL_MODULE,
		// and the grid button changes to the grid view.
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonGrid").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("ButtonGrid"));
		
		// CARGAR VISTA REJILLA
		if (pBasics.IsFullSize()) {
			EditorAdd("grid", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);
			EditorAdd("grid", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas2", null, 330, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);
			EditorAdd("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 640, 71, 70, 66, cCommon.getLanguageString("Filtrar"), null, false, "", 0);
			GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);
			EditorAdd("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null, 900, 71, 100, 66, cCommon.getLanguageString("Vista Gráfica"), GetDataSourceFindById("comp_any"), false, "", 0);
	        GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("grid").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
	        GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonGrid").setActionOnClick(GetDataActionFindById("grid").ActionCollectionFindByName("ButtonGrid"));
		}
		else {
			EditorAdd("grid", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);
			EditorAdd("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 640, 71, 70, 66, cCommon.getLanguageString("Filtrar"), null, false, "", 0);
			GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);
			EditorAdd("grid", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas2", null, 330, 72, 260, 66, "", null, "DM_NOMBRE_20", 0);
			EditorAdd("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null, 900, 72, 70, 66, cCommon.getLanguageString("Vista Gráfica"), GetDataSourceFindById("comp_any"), false, "", 0);
	        GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("grid").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
	        GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonGrid").setActionOnClick(GetDataActionFindById("grid").ActionCollectionFindByName("ButtonGrid"));
		}
		
		// The Edit editors below are children of Gr_Ventas and each binds one comp_any field;
		// Ed_Codigo shows Mes.
		EditorAdd("grid", pEnum.EditorKindEnum.Grid, "Gr_Ventas", null, 10, 135, -1, -1, cCommon.getLanguageString("Comparativa Anual"), GetDataSourceFindById("comp_any"), true, "", 0);
		EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Ventas"), 50, 170, 70, 0, cCommon.getLanguageString("Mes"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Mes"), "DM_CODIGO_20", true, 0);
		EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 225, 0, cCommon.getLanguageString("Importe 1"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Importe"), "DM_MONEY", true, 0);
		EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Importe2", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 225, 0, cCommon.getLanguageString("Importe 2"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Importe2"), "DM_MONEY", true, 0);
		EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Diferencia", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 225, 0, cCommon.getLanguageString("Diferencia"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Diferencia"), "DM_MONEY", true, 0);
		EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Porcentaje", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 100, 0, cCommon.getLanguageString("Porcentaje"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Porcentaje"), "DM_PERCENT_2DEC", true, 0);


		// Tabla personalizada
		CreateCustomTable();
	}

	@Override
	public void ManuallyCreateComponents() {

		// On the first run, the active view's editors get the current year and the previous year
		// in Year mode, and both are saved. Later runs restore the saved ranges and modes into
		// whichever view is now active, since main and grid have separate editors with the same
		// names.
		if (DRPERSIST1 == null) {
			DRPERSIST1 = new pDateRange();
			// Example: in 2024, range one is 1 January 2024 00:00:00 to 31 December 2024 23:59:59,
			// and range two covers the same days of 2023.
			int iYearSelected = Calendar.getInstance().get(Calendar.YEAR);
			Calendar cal = Calendar.getInstance();
			cal.set(iYearSelected, 0, 1, 0, 0, 0);
			DRPERSIST1.FromDate = cal.getTime();
			cal = Calendar.getInstance();
			cal.set(iYearSelected, 11, 31, 23, 59, 59);
			DRPERSIST1.ToDate = cal.getTime();
			gsAbstractEditDateRange oGAEDR = (gsAbstractEditDateRange) GetDataViewFindById(ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
			oGAEDR.setFromDate(DRPERSIST1.FromDate);
			oGAEDR.setToDate(DRPERSIST1.ToDate);
			oGAEDR.setDateRangeMode(pEnum.DateRangeModeEnum.Year);
			DRM1 = pEnum.DateRangeModeEnum.Year;

			DRPERSIST2 = new pDateRange();
			iYearSelected = Calendar.getInstance().get(Calendar.YEAR) - 1;
			cal = Calendar.getInstance();
			cal.set(iYearSelected, 0, 1, 0, 0, 0);
			DRPERSIST2.FromDate = cal.getTime();
			cal = Calendar.getInstance();
			cal.set(iYearSelected, 11, 31, 23, 59, 59);
			DRPERSIST2.ToDate = cal.getTime();
			oGAEDR = (gsAbstractEditDateRange) GetDataViewFindById(ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas2").getComponentReference();
			oGAEDR.setFromDate(DRPERSIST2.FromDate);
			oGAEDR.setToDate(DRPERSIST2.ToDate);
			oGAEDR.setDateRangeMode(pEnum.DateRangeModeEnum.Year);
			DRM2 = pEnum.DateRangeModeEnum.Year;
		}
		else {
			gsAbstractEditDateRange oGAEDR;
			// Which view's editors receive the values depends only on the active view id; any id
			// other than "main" is treated as grid.
			if (pBasics.isEquals(this.ActualView.getId(), "main")) {
				oGAEDR = (gsAbstractEditDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
				oGAEDR.setFromDate(DRPERSIST1.FromDate);
				oGAEDR.setToDate(DRPERSIST1.ToDate);
				oGAEDR.setDateRangeMode(DRM1);
				oGAEDR = (gsAbstractEditDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas2").getComponentReference();
				oGAEDR.setFromDate(DRPERSIST2.FromDate);
				oGAEDR.setToDate(DRPERSIST2.ToDate);
				oGAEDR.setDateRangeMode(DRM2);
			}
			else {
				oGAEDR = (gsAbstractEditDateRange) GetDataViewFindById("grid").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
				oGAEDR.setFromDate(DRPERSIST1.FromDate);
				oGAEDR.setToDate(DRPERSIST1.ToDate);
				oGAEDR.setDateRangeMode(DRM1);
				oGAEDR = (gsAbstractEditDateRange) GetDataViewFindById("grid").EditorCollectionFindByName("Ed_RangoFechas2").getComponentReference();
				oGAEDR.setFromDate(DRPERSIST2.FromDate);
				oGAEDR.setToDate(DRPERSIST2.ToDate);
				oGAEDR.setDateRangeMode(DRM2);
			}
		}

	}
	
	@Override
	public void ManuallyDestroyComponents() {
		
	}
	
	@Override
	public void ViewInitialized() {
		// The chart exists only in the main view, so it is unfrozen only there.
		if (pBasics.isEquals(this.ActualView.getId(), "main")) {
			((gsEditChartV2)((gsAbstractEditChart)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").getComponentReference()).getComponent()).Unfreeze();
		}
		// Runs on every view initialization, so each switch between chart and grid reruns all 24
		// monthly queries.
		FillCustomTable();
	}

    /**
     * Registered in the constructor as the alternative handler for this page's data actions.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
    @Override
    public Boolean OnDataActionExecute(gsAction action) {

            switch (action.getAction()) {
                // Every Custom action returns true; other kinds, such as the ChangeView buttons,
                // fall to default and return false.
                case Custom:
                    // Only the filter button saves the editors' ranges and modes, which
                    // ManuallyCreateComponents later restores after a view switch, and then
                    // rebuilds the table.
                    if (pBasics.isEquals(action.getCodigo(), "Bt_ButtonTicketsFiltro")) {
                        // Guardar el dato introducido
                        DRPERSIST1 = (pDateRange) GetDataViewFindById(ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        DRPERSIST2 = (pDateRange) GetDataViewFindById(ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas2").GetCurrentValue();
                        // Guardar el tipo
                        DRM1 = ((gsAbstractEditDateRange) GetDataViewFindById(ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas").getComponentReference()).getDateRangeMode();
                        DRM2 = ((gsAbstractEditDateRange) GetDataViewFindById(ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas2").getComponentReference()).getDateRangeMode();
                        FillCustomTable();
                    }
                    return true;
                default:
                    return false;
            }
        }
    };

    //</editor-fold>
	
	//<editor-fold desc="● ∞▫▫▫▫ { CUSTOM TABLE } ▫▫▫▫∞ ◦">
	protected void CreateCustomTable() {

        String sTableName;

		try {
			
			TTable = GetDataSourceFindById("comp_any");
			sTableName = "TMP_COMPANY";

			// Drop, create and query run in order; an exception at any step skips the rest and is
			// shown as an error message.
			String stmtDrop = "DROP TABLE [" + sTableName + "]";
			TTable.setQuery(stmtDrop);
			TTable.ExecuteSQL();

			String stmtCreate = "";
			// Column names must match the fields added in CreateFields and the ContentValues keys
			// written in FillCustomTable.
			stmtCreate += "CREATE TABLE [" + sTableName + "] (";
			stmtCreate += "\n  [Mes] nvarchar(50)";
			stmtCreate += "\n, [Importe] numeric(18,2)";
			stmtCreate += "\n, [Importe2] numeric(18,2)";
			stmtCreate += "\n, [Diferencia] numeric(18,2)";
			stmtCreate += "\n, [Porcentaje] numeric(18,2)";
			stmtCreate += "\n" + ");";
			TTable.setQuery(stmtCreate);
			TTable.ExecuteSQL();
			
			// From here, comp_any reads the whole temporary table.
			TTable.setQuery("SELECT * FROM " + sTableName);
			
		} catch (Exception e) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
        }
		
	}
	
	protected void FillCustomTable() {
		
		String sTableName = "TMP_COMPANY";
		
		try {

			// Old rows are cleared first, so rows do not pile up across fills; each full pass
			// inserts twelve.
			TTable.ClearData(sTableName);

			String sCommand = "";

            // Conexión de entrenamiento si el usuario está en modo training
            String sConnection = "main";
            // When cCore._TrainingUsuario is set, the monthly queries use the "training"
            // connection; the temporary table stays on comp_any.
            if (cCore._TrainingUsuario) sConnection = "training";
			
			// Cargar el rango seleccionado
			pDateRange dr1 = (pDateRange) GetDataViewFindById(ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
			// Ranges come from the active view's editors, but the chart titles below are always
			// set on the main view.
			pDateRange dr2 = (pDateRange) GetDataViewFindById(ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas2").GetCurrentValue();
			
			// Años de cada rango
			int iYear1 = dr1.FromDate.getYear();
			int iYear2 = dr2.FromDate.getYear();
			
			// Cambiar títulos del gráfico
			GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartSeriesTitle(String.valueOf(iYear1 + 1900));
			GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartSeries2Title(String.valueOf(iYear2 + 1900));
			
			// Months 0 to 11; each pass runs one query per year and inserts one row.
			for (int i = 0; i <= 11; i++) {
				
				// Fecha #1
				pDateRange dr = new pDateRange();
				dr.FromDate = new Date(iYear1, i, 1, 0, 0, 0);
				Calendar c = Calendar.getInstance();
				c.setTime(dr.FromDate);
				// getActualMaximum gives the month's last day, for example 29 for February 2024
				// and 28 for February 2023, so ToDate ends at 23:59:59 on that day.
				dr.ToDate = new Date(iYear1, i, c.getActualMaximum(Calendar.DATE), 23, 59, 59);
				// One ContentValues per month collects both totals; Mes comes from GetMes, which
				// takes months 1 to 12, hence i + 1.
				ContentValues cvs = new ContentValues();
				
				// primera columna
				cvs.put("Mes", cCommon.getLanguageString(GetMes(i + 1)));
				
				gsGenericDataSource dtmp_Importe = new gsGenericDataSource(null);
				dtmp_Importe.setConnectionId(sConnection);
				// Sums Importe over tickets with Estado 'A' whose FechaCobro falls inside the
				// month, with both bounds formatted by pBasics.getFieldFromDate.
				sCommand = "SELECT sum (Importe) \"IMPORTE\" FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(dr.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(dr.ToDate) + "'";
				dtmp_Importe.setQuery(sCommand);
				
				dtmp_Importe.ActivateDataConnection(false);
				// SQL SUM returns a row whose value is null when no ticket matches; that case is
				// stored as 0.
				if (dtmp_Importe.GetCursor().getCount() > 0) {
					
					dtmp_Importe.GetCursor().moveToFirst();
					
					if (dtmp_Importe.GetCursor().isNull("IMPORTE")) cvs.put("Importe", 0f);
					else cvs.put("Importe", dtmp_Importe.GetCursor().getFloat("IMPORTE"));

				}
				// Each temporary source is closed and destroyed before the next one is built.
				dtmp_Importe.CloseDataConnection();
				dtmp_Importe.Destroy();

				
				// Fecha #2
				dr = new pDateRange();
				dr.FromDate = new Date(iYear2, i, 1, 0, 0, 0);
				c = Calendar.getInstance();
				c.setTime(dr.FromDate);
				dr.ToDate = new Date(iYear2, i, c.getActualMaximum(Calendar.DATE), 23, 59, 59);
				
				dtmp_Importe = new gsGenericDataSource(null);
				dtmp_Importe.setConnectionId(sConnection);
				sCommand = "SELECT sum (Importe) \"IMPORTE\" FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(dr.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(dr.ToDate) + "'";
				dtmp_Importe.setQuery(sCommand);
				
				dtmp_Importe.ActivateDataConnection(false);
				if (dtmp_Importe.GetCursor().getCount() > 0) {
					
					dtmp_Importe.GetCursor().moveToFirst();
					
					if (dtmp_Importe.GetCursor().isNull("IMPORTE")) cvs.put("Importe2", 0f);
					else cvs.put("Importe2", dtmp_Importe.GetCursor().getFloat("IMPORTE"));

				}
				dtmp_Importe.CloseDataConnection();
				dtmp_Importe.Destroy();

				
				// Diferencia
				cvs.put("Diferencia", cvs.getAsFloat("Importe2") - cvs.getAsFloat("Importe"));
				
				// Porcentaje
				if (cvs.getAsFloat("Diferencia") == 0f) {
					
					// A zero difference gives a ratio of 0, including the case where both totals
					// are 0.
					cvs.put("Porcentaje", 0f);
					
				} else if (cvs.getAsFloat("Importe") != 0) {
					
					// Diferencia is Importe2 minus Importe; the ratio divides it by Importe and
					// truncates to two decimals. For example, Importe 200 with Importe2 250 gives
					// 50 and 0.25, and Importe2 170 gives -30 and -0.15. Float operands select the
					// float overload.
					cvs.put("Porcentaje", roundToDecimals(cvs.getAsFloat("Diferencia") / cvs.getAsFloat("Importe"), 2));
					
				} else {
					
					// Reached when Importe is 0 but the difference is not; 1000 is stored instead
					// of dividing by zero.
					cvs.put("Porcentaje", 1000f);
					
				}
				
				TTable.Insert(sTableName, cvs);
				
			}
			
			// Running the query again and refreshing the cursor lets the chart and grid bound to
			// comp_any see the new rows.
			TTable.setQuery("SELECT * FROM " + sTableName);
			TTable.RefreshCursor();
			
		} catch (Exception e) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
        }
		
	}
		
	/**
	 * Multiplies by 10 to the power c, casts to int, which drops the fraction toward zero, and
	 * divides back: 0.256 with c = 2 becomes 25.6, then 25, then 0.25, and -0.256 gives -0.25.
	 */
	public double roundToDecimals(double d, int c) {
		
		int temp=(int)((d*Math.pow(10,c)));
		return (((double)temp)/Math.pow(10,c));
	}

	/**
	 * Same steps as the double version, with the result narrowed to float.
	 */
	public float roundToDecimals(float d, int c) {
		
		int temp=(int)((d*Math.pow(10,c)));
		return ((float) (((double)temp)/Math.pow(10,c)));
	}
	
	/**
	 * Maps 1 to 12 onto Spanish month names, which callers use as language string keys; any other
	 * number yields "Mes incorrecto".
	 */
	protected String GetMes(int iMes) {
		switch (iMes) {
            case 1: return "Enero";
            
            case 2: return "Febrero";
            
            case 3: return "Marzo";
            
            case 4: return "Abril";
            
            case 5: return "Mayo";
            
            case 6: return "Junio";
            
            case 7: return "Julio";
            
            case 8: return "Agosto";
            
            case 9: return "Septiembre";
            
            case 10: return "Octubre";
            
            case 11: return "Noviembre";
            
            case 12: return "Diciembre";

            default: return "Mes incorrecto";
		}
	}
	
	//</editor-fold>
	
}
