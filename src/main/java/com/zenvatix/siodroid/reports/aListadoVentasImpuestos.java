/*
 * Builds a sales-by-tax report. For each tax code it shows the rounded base, the tax amount plus
 * surcharge, and their sum, in a grid with column totals and in a bar chart. The constructor
 * inflates the page, registers the help texts, sets up two layers and hooks ODAEL_MODULE as the
 * action listener. The Create overrides declare fields, editors, the initial query and the filter
 * action on the "main" data source. Clicking the filter button rewrites and refreshes that query
 * from the chosen date range, and Command_Generic prints the grid for the same range.
 */
package com.zenvatix.siodroid.reports;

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
import com.zenvatix.siobase.gateway.gsAbstractEditDateRange;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.pInformesLauncher;

import java.util.Calendar;
import java.util.Date;

public class aListadoVentasImpuestos extends gsGenericData{

	/**
	 * Holds the value returned by the inflate call; Close empties it and drops the reference.
	 */
	private LinearLayout TMP;
	
	public void InstantiatePage(LinearLayout widgetcontainer, int idtitle) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Because a non-null root is passed, the layout is attached to widgetcontainer and the
		// container itself is returned, so TMP is the container and the lookups below search
		// inside it.
		TMP = (LinearLayout)inflater.inflate(R.layout.assistpage, widgetcontainer);
		
		viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idtitle));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

		setCardCaption(cCommon.getLanguageString(idtitle));


	}
	
	@Override
	public void Close() {
		super.Close();
		// The null check and reset make a second Close call a no-op instead of a
		// NullPointerException.
		if(TMP!=null){
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP=null;
		}
		
	}
	
    public aListadoVentasImpuestos(Object pLinearLayout, Context pContext,    cSiodroidActivity formAsignado){
	    // context must be assigned before InstantiatePage, which uses it to obtain the layout
	    // inflater.
	    super(null);
		context = pContext;
		
		Claves.add("Codigo");
		
		InstantiatePage((LinearLayout)pLinearLayout, R.string.Ventas_por_Impuesto);		
		
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        //Help data
        formAsignado.setHelpCaption(R.string.Ayuda___Ventas_por_Impuesto);
        formAsignado.setHelpMessage(R.string.HELPVENTASIMPUESTO);
        formAsignado.setSHelpCaption("Ayuda___Ventas_por_Impuesto");
        formAsignado.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasImpuestos));



        // Large screens get two layers of width 640, others two layers of width -1. Editors later
        // pass 0 as their last argument, except the chart, which passes 1.
        if (pBasics.isPlus8Inch()){
			this.AddLayer(false, 640, false);
			this.AddLayer(false, 640, false);
			PageLayout = pEnum.pageLayout.Manual;
		}else{
			this.AddLayer(false, -1, false);
			this.AddLayer(false, -1, false);
			PageLayout = pEnum.pageLayout.Manual;
		}

		ActivityMenu=formAsignado.ActivityMenu;
		ActivityForm=formAsignado;
		((pInformesLauncher)ActivityForm).print_showticketprinter=true;

		// ODAEL_MODULE is a field initializer, so it has already run after super(null) and is
		// non-null at this point.
		setOnDataActionAlternative(ODAEL_MODULE);		

	}
    
    // Sets the date range selector to the current year
 	@Override
 	public void ManuallyCreateComponents() {
		// Calendar months are zero-based, so 0 is January and 11 is December, giving January 1
		// 00:00:00 to December 31 23:59:59 of the current year. set() leaves the milliseconds of
		// getInstance() untouched.
		pDateRange pDR = new pDateRange();
		Calendar cal = Calendar.getInstance();
		int currentYear = cal.get(Calendar.YEAR);
		
		Calendar calFrom = Calendar.getInstance();
		calFrom.set(currentYear, 0, 1, 0, 0, 0);
		pDR.FromDate = calFrom.getTime();
		
		Calendar calTo = Calendar.getInstance();
		calTo.set(currentYear, 11, 31, 23, 59, 59);
		pDR.ToDate = calTo.getTime();
		
 		// Depends on the "Ed_RangoFechas" editor declared in CreateFields; the cast assumes its
 		// component is a date-range editor.
 		gsAbstractEditDateRange pDateRangeSel = (gsAbstractEditDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
 		pDateRangeSel.setFromDate(pDR.FromDate);
 		pDateRangeSel.setToDate(pDR.ToDate);
 		pDateRangeSel.setDateRangeMode(pEnum.DateRangeModeEnum.Year);
 	}

 	@Override
 	public void ManuallyDestroyComponents() {
 		
 	}
 	
	@Override
	public void CreateFields() {

		FieldAdd("main", "IMPUESTO", "DM_CODIGO_20", false, false);
		FieldAdd("main", "BASE", "DM_MONEY", false, false);
		FieldAdd("main", "CUOTA", "DM_MONEY", false, false);
		FieldAdd("main", "TOTAL", "DM_MONEY", false, false);
		// Display field resolved from IMPUESTO through the DM_IMPUESTOS domain; the grid's first
		// column and the chart categories use it instead of the raw code.
		FieldAdd("main", "Unbound_Nombre_Impuesto", "DM_IMPUESTOS", false, true, true, "IMPUESTO");
		
		EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null , "DM_NOMBRE_20", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 70, 66, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("main"), false, "", 0);
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);
		
		EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, cCommon.getLanguageString("Lista de Impuestos"), GetDataSourceFindById("main"), true, "", 0);
		// Column editors take Gr_Documentos as parent and bind to fields by name, so these names
		// must match the FieldAdd calls above.
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Impuesto", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170,135, cCommon.getLanguageString("Impuesto"), GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Nombre_Impuesto"), "DM_NOMBRE_60", 0);
		
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Base", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, cCommon.getLanguageString("Base"), GetDataSourceFindById("main").FieldCollectionFindByName("BASE"), "DM_MONEY", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Cuota", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, cCommon.getLanguageString("Cuota"), GetDataSourceFindById("main").FieldCollectionFindByName("CUOTA"), "DM_MONEY", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, cCommon.getLanguageString("Total"), GetDataSourceFindById("main").FieldCollectionFindByName("TOTAL"), "DM_MONEY", 0);
		
		// Occupies the same position as the grid; only its last argument, 1 instead of 0, differs.
		EditorAdd("main", pEnum.EditorKindEnum.Chart, "Gr_Chart", null, 10, 135, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Impuestos), GetDataSourceFindById("main"), true, "", 1);
		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartSeriesTitle(cCommon.getLanguageString(R.string.Ventas_por_Impuesto));
		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartCategoryField("Unbound_Nombre_Impuesto");
		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartValueField("TOTAL");
		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartType(pEnum.ChartType.Bar);
		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartInitiallyFreezed(false);
		
		// Each money column gets a Sum footer with its own caption, for example "Total: " followed
		// by the summed TOTAL column.
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationLiteral(cCommon.getLanguageString("Base: "));
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cuota").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cuota").setColumnOperationLiteral(cCommon.getLanguageString("Cuota: "));
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));
		
		// Binds the click to the action of the same name added in CreateActions; ODAEL_MODULE
		// recognises it by that code.
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
		
	}

	// Initial query covers the current month
	@Override
	public void CreateDataConnection() {
		
 		pDateRange pDR = new pDateRange();
 		Date dateToday = new Date();
 		// getYear() returns year minus 1900 and the deprecated constructor expects the same, so
 		// the year round-trips. getActualMaximum then gives the month's length, e.g. 29 for a
 		// leap-year February, so the range spans the first to the last day of the current month.
 		pDR.FromDate = new Date(dateToday.getYear(), dateToday.getMonth(), 1, 0, 0, 0);
 		Calendar cal = Calendar.getInstance();
 		cal.setTime(pDR.FromDate);
 		int iMonthMax = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
 		pDR.ToDate = new Date(dateToday.getYear(), dateToday.getMonth(), iMonthMax, 23, 59, 59);

		// Joins tax lines to ticket headers on ticket code and till and keeps only state 'A'. Each
		// row is rounded to GetDecimales(true) places before summing. For example, with 2 places,
		// base 10.004, quota 2.104 and surcharge 0.52 become BASE 10.00, CUOTA 2.62 and TOTAL
		// 12.62. Dates are compared as quoted literals from getFieldFromDate.
		String cSel = "select IMPT.Impuesto \"IMPUESTO\", sum(round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + ")) \"BASE\", (sum(round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + "))) \"CUOTA\", (sum(round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + "))) \"TOTAL\" from td_ImpuestosTicket IMPT, td_CabecerasTicket CABT where CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja and CABT.Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(pDR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(pDR.ToDate) + "' group by IMPT.Impuesto order by IMPT.Impuesto asc";
		// Training users run the same statement against the "training" connection instead of
		// "main".
		if (!cCore._TrainingUsuario)
			QueryAdd("main", cSel, "main");
		else
			QueryAdd("main", cSel, "training");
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
	public void CreateActions() {
		
		// Registered as a Custom action so that the listener's Custom branch receives it.
		ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");

	}

	// Handles the actions defined in the data module
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
		@Override
		public Boolean OnDataActionExecute(gsAction pAction){
			// Only the Custom action with code "Bt_ButtonTicketsFiltro" does anything; every path
			// returns true.
			switch (pAction.getAction()) {
				case Custom:	
					if (pBasics.isEquals(pAction.getCodigo(), "Bt_ButtonTicketsFiltro")) {
						
						gsGenericDataSource dtComboDS = null;
						pDateRange pRange = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
						
						// When the range covers all dates, the FechaCobro conditions are dropped.
						// This statement and the two others in this class must keep identical
						// columns, because the grid, chart and print fields bind to them by name.
						if (pRange.AllDates){
							dtComboDS = GetDataSourceFindById("main");

							dtComboDS.setQuery("select IMPT.Impuesto \"IMPUESTO\", sum(round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + ")) \"BASE\", (sum(round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + "))) \"CUOTA\", (sum(round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + "))) \"TOTAL\" from td_ImpuestosTicket IMPT, td_CabecerasTicket CABT where CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja and CABT.Estado = 'A' group by IMPT.Impuesto order by IMPT.Impuesto asc");
							// The new query takes effect only when the cursor is refreshed.
							dtComboDS.RefreshCursor();
						} else {
							dtComboDS = GetDataSourceFindById("main");
							// Same statement as the initial query, but bounded by the editor's
							// current From and To dates.
							dtComboDS.setQuery("select IMPT.Impuesto \"IMPUESTO\", sum(round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + ")) \"BASE\", (sum(round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + "))) \"CUOTA\", (sum(round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + "))) \"TOTAL\" from td_ImpuestosTicket IMPT, td_CabecerasTicket CABT where CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja and CABT.Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(pRange.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(pRange.ToDate) + "' group by IMPT.Impuesto order by IMPT.Impuesto asc");
							dtComboDS.RefreshCursor();
						}
						
					}
					break;

				default:
					break;
			}
			
			return true;
		}
	};
	
	public void Command_Generic(pEnum.PrintAction action) {
		
		// The grid's component is needed by doPrintCommand, so Gr_Documentos must be backed by a
		// gsEditGrid.
		gsAbstractEditGrid pEGrid = ((gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference());
		gsEditGrid gGridComponent = (gsEditGrid)pEGrid.getComponent();
		
		aListadoFramework.IntraListado p_Listado = new aListadoFramework.IntraListado();
		p_Listado.mDataSource = GetDataSourceFindById("main");
		p_Listado.mPrint2Lines = true;
		
		p_Listado.AddPrintField("Unbound_Nombre_Impuesto", "Impuesto", 18, false, 1);
		p_Listado.AddPrintField("TOTAL", "Total", -1, true, 1);
		p_Listado.AddPrintField("BASE", "Base", 18, false, 2);
		p_Listado.AddPrintField("CUOTA", "Cuota", -1, true, 2);

		//Sumarize
		p_Listado.AddPrintSumarizeField("TOTAL", "Total", -1, true, 1);
		p_Listado.AddPrintSumarizeField("BASE", "Base", -1, true, 2);
		p_Listado.AddPrintSumarizeField("CUOTA", "Cuota", -1, true, 2);
		
		pDateRange pDate = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
		// With AllDates set, null bounds are passed to getParsedDates; otherwise the chosen range
		// is used, matching the query built by the filter action.
		if (pDate.AllDates){
			aListadoFramework.doPrintCommand(action, gGridComponent, (cSiodroidActivity)ActivityForm, cCommon.getLanguageString(R.string.Ventas_por_Impuesto), aListadoFramework.getParsedDates(null, null), p_Listado);
		} else {
			aListadoFramework.doPrintCommand(action, gGridComponent, (cSiodroidActivity)ActivityForm, cCommon.getLanguageString(R.string.Ventas_por_Impuesto), aListadoFramework.getParsedDates(pDate.FromDate, pDate.ToDate), p_Listado);
		}
		
	}
	
}
