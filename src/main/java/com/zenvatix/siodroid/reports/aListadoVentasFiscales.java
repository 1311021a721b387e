/*
 * Builds a fiscal sales report screen that totals paid tax by tax code over a date range and shows
 * the result as a grid and a bar chart. The constructor inflates the page, sets help and a
 * two-layer manual layout, and registers ODAEL_MODULE as the data-action handler. CreateFields,
 * CreateDataConnection and CreateActions declare the fields, editors, starting query and filter
 * action in the "main" data source and view, while ManuallyCreateComponents sets the date editor
 * to the current year. Pressing the filter button rebuilds and reruns the query from the chosen
 * range. Command_Generic prints the grid rows and their sums through aListadoFramework.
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

public class aListadoVentasFiscales extends gsGenericData {

	/**
	 * oMandatoryParent must be a LinearLayout because InstantiatePage casts it. oParentActivity
	 * must also be a pInformesLauncher, because ActivityForm is cast to that type further down.
	 */
	public aListadoVentasFiscales(Object oMandatoryParent, Context oContext, cSiodroidActivity oParentActivity) {
		super(null);

		// set the current context
		context = oContext;

		// add the primary key for this view data
		Claves.add("Codigo");

		// instantiate our view into the parent
		InstantiatePage((LinearLayout)oMandatoryParent, R.string.Ventas_Fiscales);

		// All done, create columns...
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		// set some help
		oParentActivity.setHelpCaption(R.string.Ayuda___Ventas_Fiscales);
		oParentActivity.setHelpMessage(R.string.HELPVENTASFISCALES);
		oParentActivity.setSHelpCaption("Ayuda___Ventas_Fiscales");
		// Sets the same help twice: once by resource id and once by string key, with the message
		// text taken from the ReportVentasFiscales section of cHelpWrapper.
		oParentActivity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasFiscales));

		// Push our page layout definition...
		if(pBasics.isPlus8Inch()){
			// Define slot for filter bar
			AddLayer(false, 640, false);
			// Define slot for body
			AddLayer(false, 640, false);

			// Both branches add a filter layer and a body layer with a manual layout. Only the
			// width argument differs: 640 on screens over eight inches, and -1 otherwise.
			PageLayout = pEnum.pageLayout.Manual;
		}
		else {
			// Define slot for filter bar
			AddLayer(false, -1, false);
			// Define slot for body
			AddLayer(false, -1, false);

			PageLayout = pEnum.pageLayout.Manual;
		}

		// Shares the parent's menu and keeps the activity. Command_Generic later casts
		// ActivityForm to cSiodroidActivity to print.
		ActivityMenu = oParentActivity.ActivityMenu;
		ActivityForm = oParentActivity;

		((pInformesLauncher)ActivityForm).print_showticketprinter = true;

		// Java runs instance field initialisers before the rest of the constructor body, so
		// ODAEL_MODULE is already built here. From now on the filter button's Custom action
		// reaches its OnDataActionExecute.
		setOnDataActionAlternative(ODAEL_MODULE);
	}

	//-----------------------------------------
	// Variables globals a totes les funcions
	//-----------------------------------------
	// Layout interior de la view principal
	private LinearLayout TMP;

	//---------------------------------------------------------------------------------------
	// LA PAGINA
	//---------------------------------------------------------------------------------------
	public void InstantiatePage(LinearLayout oOwner, int iCaption) {
		// With a non-null root, LayoutInflater.inflate attaches the layout to oOwner and returns
		// oOwner itself. TMP is therefore the owner, not the inflated page, and the cast to
		// LinearLayout holds because the owner is one.
		LayoutInflater oLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TMP = (LinearLayout)oLayoutInflater.inflate(R.layout.assistpage, oOwner);
		// viewRoot is the page body that the framework places the layers and editors into.
		viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);

		// set the caption...
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(iCaption));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

		// The card caption uses the same translated string as the visible caption text.
		this.setCardCaption(cCommon.getLanguageString(iCaption));
	}

	/**
	 * The base class closes first, then every child of the owner is removed. TMP is set to null,
	 * so a second call skips the cleanup.
	 */
	public void Close(){
		super.Close();

		if (TMP!=null){
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
	}

	// Update Manual de todos lo componentes
	public void ManuallyCreateComponents() {
		// Builds the whole current year as the default filter. For year Y, From is 1 January Y
		// 00:00:00 (month 0) and To is 31 December Y 23:59:59 (month 11). Calendar.set leaves the
		// milliseconds at their current value.
		pDateRange oRange = new pDateRange();

		Calendar oCalendar = Calendar.getInstance();
		int iYear = oCalendar.get(Calendar.YEAR);

		Calendar oCalendarFrom = Calendar.getInstance();
		oCalendarFrom.set(iYear, 0, 1, 0, 0, 0);
		oRange.FromDate = oCalendarFrom.getTime();

		Calendar oCalendarTo = Calendar.getInstance();
		oCalendarTo.set(iYear, 11, 31, 23, 59, 59);
		oRange.ToDate = oCalendarTo.getTime();

		// set the whole current year on the date range editor
		gsAbstractEditDateRange oDate = (gsAbstractEditDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
		// The editor is looked up by name in view "main", so CreateFields must have added
		// Ed_RangoFechas before this runs. Year mode fits the January-to-December range just set.
		oDate.setFromDate(oRange.FromDate);
		oDate.setToDate(oRange.ToDate);
		oDate.setDateRangeMode(pEnum.DateRangeModeEnum.Year);
	}

	// Creación de los fields.
	public void CreateFields() {

		//----------------------------------------------------------------------------------
		// Campos Principales
		//----------------------------------------------------------------------------------
		FieldAdd("main", "IMPUESTO", "DM_CODIGO_20", false, false);
		// IMPUESTO, BASE, CUOTA and TOTAL match the column aliases of the report query, so each
		// result column binds to a field by name.
		FieldAdd("main", "BASE", "DM_MONEY", false, false);
		FieldAdd("main", "CUOTA", "DM_MONEY", false, false);
		FieldAdd("main", "TOTAL", "DM_MONEY", false, false);

		// An unbound field tied to IMPUESTO through the DM_IMPUESTOS domain. The grid column, the
		// chart category and the printout all use it in place of the raw tax code.
		FieldAdd("main", "Unbound_Nombre_Impuesto", "DM_IMPUESTOS", false, true, true, "IMPUESTO");

		//------------------------------------------------------
		// Los editores
		//------------------------------------------------------
		// Rango de fecha
		EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);
		// boton de buscar
		EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 70, 66, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("main"), false, "", 0);
			// The button is bound to the "main" data source. Its click is wired to the action of
			// the same name at the end of this method.
			GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);

		//rejilla de documentos
		EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, cCommon.getLanguageString("Ventas Fiscales"), GetDataSourceFindById("main"), true, "", 0);
		// The four columns are created with Gr_Documentos as their parent, so the grid must be
		// added before them. The tax column shows the unbound name field, not IMPUESTO.
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Impuesto", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),   50, 170, 135, cCommon.getLanguageString("Impuesto"), GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Nombre_Impuesto"), "DM_NOMBRE_60", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Base",     GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),   50, 210, 90, cCommon.getLanguageString("Base"), GetDataSourceFindById("main").FieldCollectionFindByName("BASE"), "DM_MONEY", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Cuota",    GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),   50, 210, 90, cCommon.getLanguageString("Cuota"), GetDataSourceFindById("main").FieldCollectionFindByName("CUOTA"), "DM_MONEY", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe",  GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),  50, 210, 90, cCommon.getLanguageString("Total"), GetDataSourceFindById("main").FieldCollectionFindByName("TOTAL"), "DM_MONEY", 0);

		// The chart
		EditorAdd("main", pEnum.EditorKindEnum.Chart, "Gr_Chart", null, 10, 135, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Impuestos), GetDataSourceFindById("main"), true, "", 1);
			// The chart is configured by name after EditorAdd has created it. With category
			// Unbound_Nombre_Impuesto and value TOTAL, each query row, meaning each tax code,
			// becomes one bar.
			GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartSeriesTitle(cCommon.getLanguageString(R.string.Ventas_Fiscales));
			GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartCategoryField("Unbound_Nombre_Impuesto");
			GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartValueField("TOTAL");
			GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartType(pEnum.ChartType.Bar);
			GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartInitiallyFreezed(false);

		//---------------------------------------
		// Columnas especiales, después de EditorAdd
		// Operaciones
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		// Each money column gets a summed footer with its own label. These calls must follow
		// EditorAdd, which creates the columns.
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationLiteral(cCommon.getLanguageString("Base: "));
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cuota").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cuota").setColumnOperationLiteral(cCommon.getLanguageString("Cuota: "));
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

		// -----------------------------------------------------------------------------------
		// Enganchamos todas las acciones
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));

	}

	// Creación del cursor.
	public void CreateDataConnection() {
		// The first query uses the same whole-year range as ManuallyCreateComponents, so the first
		// load matches what the date editor shows.
		String sSQLInitialScript = "";

		// initial range: the whole current year, matching the date range editor
		pDateRange oRange = new pDateRange();
		// The current moment, whose year bounds both ends of the starting range.
		Date now =  new Date();
		// The deprecated Date constructor takes the year as an offset from 1900, which is what
		// getYear returns, so the two cancel out. This initial query covers the whole current
		// year.
		oRange.FromDate = new Date(now.getYear(), 0, 1, 0, 0, 0);
		// The range ends on 31 December, the last day of the year.
		oRange.ToDate = new Date(now.getYear(), 11, 31, 23, 59, 59);

		sSQLInitialScript += "";
		sSQLInitialScript += "select IMPT.Impuesto \"IMPUESTO\", ";
		// Each tax line's gross is round(BaseCalculo) + round(ImporteCuota) +
		// round(ImporteRecargo), each rounded to cZReport.GetDecimales(true) places. BASE sums
		// gross / (1 + PorImpuesto/100), so the base is derived from the gross rather than taken
		// from BaseCalculo. Example at 21%: gross 121 gives 121 / 1.21 = 100. The 100.0 literal
		// keeps the division in floating point. At a 0% rate, BASE equals the gross.
		sSQLInitialScript += "(sum((round(IMPT.BaseCalculo,"+cZReport.GetDecimales(true)+") + round(IMPT.ImporteCuota,"+cZReport.GetDecimales(true)+") + round(IMPT.ImporteRecargo,"+cZReport.GetDecimales(true)+")) / (1.0+(TIMP.PorImpuesto/100.0)))) as \"BASE\", ";
		// CUOTA is the summed gross minus the derived BASE. In the 21% example that is 121 − 100 =
		// 21. The tax is never read from ImporteCuota alone.
		sSQLInitialScript += "(sum(round(IMPT.BaseCalculo,"+cZReport.GetDecimales(true)+") + round(IMPT.ImporteCuota,"+cZReport.GetDecimales(true)+") + round(IMPT.ImporteRecargo,"+cZReport.GetDecimales(true)+"))) - (sum((round(IMPT.BaseCalculo,"+cZReport.GetDecimales(true)+") + round(IMPT.ImporteCuota,"+cZReport.GetDecimales(true)+") + round(IMPT.ImporteRecargo,"+cZReport.GetDecimales(true)+")) / (1.0+(TIMP.PorImpuesto/100.0)))) as \"CUOTA\", ";
		// TOTAL is the summed gross, so BASE + CUOTA equals TOTAL for every row.
		sSQLInitialScript += "(sum(round(IMPT.BaseCalculo,"+cZReport.GetDecimales(true)+") + round(IMPT.ImporteCuota,"+cZReport.GetDecimales(true)+") + round(IMPT.ImporteRecargo,"+cZReport.GetDecimales(true)+"))) as \"TOTAL\" ";
		// Joins tax lines to ticket headers and to the tax master table.
		sSQLInitialScript += "from td_ImpuestosTicket IMPT, td_CabecerasTicket CABT, tm_Impuestos TIMP  where ";
		// A line counts only when its header matches on both the ticket code and the register, and
		// the header's Estado is 'A'.
		sSQLInitialScript += "CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja and CABT.Estado = 'A' and TIMP.Codigo = IMPT.Impuesto and ";
		// FechaCobro is compared with text from pBasics.getFieldFromDate, both ends inclusive.
		// Grouping by IMPUESTO gives one row per tax code, in ascending order.
		sSQLInitialScript += "FechaCobro >= '" + pBasics.getFieldFromDate(oRange.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(oRange.ToDate) + "' group by IMPT.Impuesto order by IMPT.Impuesto asc";

		// make working now the built-in query
		if (!cCore._TrainingUsuario)
			QueryAdd("main", sSQLInitialScript, "main");
		else
			QueryAdd("main", sSQLInitialScript, "training");

	}

	// Creación de los actions para los componentes
	public void CreateActions() {

		// Botón de filtrar
		ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");

	}

	/**
	 * Handles the data actions of this screen. It is created with the instance and registered in
	 * the constructor.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE=new gsGenericDataAction.OnDataActionExecuteListener(){

		// Only a Custom action named Bt_ButtonTicketsFiltro rebuilds the query. Any other action
		// passes through without effect.
		public Boolean OnDataActionExecute(gsAction oActionParent)
		{
			// first check what is calling...
			switch (oActionParent.getAction()) {
			case Custom:
				// ---------------------------------------------------------------------------------------
				// RE-GENERAR EL REPORT EN FUNCION DE LOS FILTROS SELECCIONADOS...
				// ---------------------------------------------------------------------------------------
				if (pBasics.isEquals(oActionParent.getCodigo(),"Bt_ButtonTicketsFiltro")) {
					// Armamos la script...
					// primero miramos el rango de fechas seleccionado
					pDateRange oRange = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
					// check if all dates...
					if (oRange.AllDates) {
						// get the source...
						gsGenericDataSource oSource = GetDataSourceFindById("main");

						// When the editor has all dates selected, the query is the same as the
						// dated one except that the FechaCobro conditions are dropped, so every
						// paid ticket is totalled.
						String sSQLScript = "";
						sSQLScript += "";
						sSQLScript += "select IMPT.Impuesto \"IMPUESTO\", ";
						sSQLScript += "(sum((round(IMPT.BaseCalculo,"+cZReport.GetDecimales(true)+") + round(IMPT.ImporteCuota,"+cZReport.GetDecimales(true)+") + round(IMPT.ImporteRecargo,"+cZReport.GetDecimales(true)+")) / (1.0+(TIMP.PorImpuesto/100.0)))) as \"BASE\", ";
						sSQLScript += "(sum(round(IMPT.BaseCalculo,"+cZReport.GetDecimales(true)+") + round(IMPT.ImporteCuota,"+cZReport.GetDecimales(true)+") + round(IMPT.ImporteRecargo,"+cZReport.GetDecimales(true)+"))) - (sum((round(IMPT.BaseCalculo,"+cZReport.GetDecimales(true)+") + round(IMPT.ImporteCuota,"+cZReport.GetDecimales(true)+") + round(IMPT.ImporteRecargo,"+cZReport.GetDecimales(true)+")) / (1.0+(TIMP.PorImpuesto/100.0)))) as \"CUOTA\", ";
						sSQLScript += "(sum(round(IMPT.BaseCalculo,"+cZReport.GetDecimales(true)+") + round(IMPT.ImporteCuota,"+cZReport.GetDecimales(true)+") + round(IMPT.ImporteRecargo,"+cZReport.GetDecimales(true)+"))) as \"TOTAL\" ";
						sSQLScript += "from td_ImpuestosTicket IMPT, td_CabecerasTicket CABT, tm_Impuestos TIMP  where ";
						// setQuery replaces the source's SQL, and RefreshCursor then reruns it so
						// the grid, chart and footers reload.
						sSQLScript += "CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja and CABT.Estado = 'A' and TIMP.Codigo = IMPT.Impuesto  group by IMPT.Impuesto order by IMPT.Impuesto asc";

						// set the final script..
						oSource.setQuery(sSQLScript);

						// refresh the cursor
						oSource.RefreshCursor();
					}
					else {
						// get the source...
						gsGenericDataSource oSource = GetDataSourceFindById("main");

						// Uses the editor's current From and To dates in place of the
						// constructor's year range, with the same columns, joins and grouping.
						String sSQLScript = "";
						sSQLScript += "";
						sSQLScript += "select IMPT.Impuesto \"IMPUESTO\", ";
						sSQLScript += "(sum((round(IMPT.BaseCalculo,"+cZReport.GetDecimales(true)+") + round(IMPT.ImporteCuota,"+cZReport.GetDecimales(true)+") + round(IMPT.ImporteRecargo,"+cZReport.GetDecimales(true)+")) / (1.0+(TIMP.PorImpuesto/100.0)))) as \"BASE\", ";
						sSQLScript += "(sum(round(IMPT.BaseCalculo,"+cZReport.GetDecimales(true)+") + round(IMPT.ImporteCuota,"+cZReport.GetDecimales(true)+") + round(IMPT.ImporteRecargo,"+cZReport.GetDecimales(true)+"))) - (sum((round(IMPT.BaseCalculo,"+cZReport.GetDecimales(true)+") + round(IMPT.ImporteCuota,"+cZReport.GetDecimales(true)+") + round(IMPT.ImporteRecargo,"+cZReport.GetDecimales(true)+")) / (1.0+(TIMP.PorImpuesto/100.0)))) as \"CUOTA\", ";
						sSQLScript += "(sum(round(IMPT.BaseCalculo,"+cZReport.GetDecimales(true)+") + round(IMPT.ImporteCuota,"+cZReport.GetDecimales(true)+") + round(IMPT.ImporteRecargo,"+cZReport.GetDecimales(true)+"))) as \"TOTAL\" ";
						sSQLScript += "from td_ImpuestosTicket IMPT, td_CabecerasTicket CABT, tm_Impuestos TIMP  where ";
						sSQLScript += "CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja and CABT.Estado = 'A' and TIMP.Codigo = IMPT.Impuesto and ";
						// Both range ends pass through getFieldFromDate, just like the starting
						// query.
						sSQLScript += "FechaCobro >= '" + pBasics.getFieldFromDate(oRange.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(oRange.ToDate) + "' group by IMPT.Impuesto order by IMPT.Impuesto asc";


						// set the final script..
						oSource.setQuery(sSQLScript);

						// refresh the cursor
						oSource.RefreshCursor();
					}
				}

			default:
				break;
			}


			// Returns true for every action, whether or not it was handled.
			return true;
		}
	};

	/**
	 * Prints the rows currently loaded in the "main" source, laid out by IntraListado, with the
	 * grid and activity passed to aListadoFramework.
	 */
	public void Command_Generic(pEnum.PrintAction iAction) {

		// the grid to print
		gsAbstractEditGrid oContent = (gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
		// The grid editor wraps a gsEditGrid, which is taken from the component reference.
		gsEditGrid oGrid = (gsEditGrid)oContent.getComponent();

		// The print layout reads its rows straight from the "main" data source, so it shows
		// whatever the last filter loaded.
		aListadoFramework.IntraListado oIntralistado = new aListadoFramework.IntraListado();
		oIntralistado.mDataSource = GetDataSourceFindById("main");

		// add template fields
		oIntralistado.mPrint2Lines = true;
		oIntralistado.AddPrintField("Unbound_Nombre_Impuesto", "Impuesto", 18, false, 1);
		oIntralistado.AddPrintField("TOTAL", "Total", -1, true, 1);
		oIntralistado.AddPrintField("BASE", "Base", 18, false, 2);
		oIntralistado.AddPrintField("CUOTA", "Cuota", -1, true, 2);

		// global
		oIntralistado.AddPrintSumarizeField("TOTAL", "Total", -1, true, 1);
		// The summary line follows the same two-line split: the total first, then base and tax
		// amount.
		oIntralistado.AddPrintSumarizeField("BASE", "Base", -1, true, 2);
		oIntralistado.AddPrintSumarizeField("CUOTA", "Cuota", -1, true, 2);

		// grab the filtering range...
		pDateRange oRange = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

		// When all dates are selected, getParsedDates gets nulls in place of a range. Otherwise it
		// gets the editor's From and To dates for the printed heading.
		if (oRange.AllDates)
			aListadoFramework.doPrintCommand(iAction, oGrid, (cSiodroidActivity)ActivityForm, cCommon.getLanguageString(R.string.Ventas_Fiscales), aListadoFramework.getParsedDates(null, null), oIntralistado);
		else
			aListadoFramework.doPrintCommand(iAction, oGrid, (cSiodroidActivity)ActivityForm, cCommon.getLanguageString(R.string.Ventas_Fiscales), aListadoFramework.getParsedDates(oRange.FromDate, oRange.ToDate), oIntralistado);


	}

	// En este tipo de informe no se usa

	public void CreateFooterBar() {
	}

	/**
	 * Left empty because the filter controls are placed as editors in CreateFields.
	 */
	public void CreateFilterBar() {
	}

	/**
	 * Left empty, so the default toolbar stays unchanged.
	 */
	public void CreateToolBar() {
		// no customiza nada
	}


	// En este tipo de informe no se usa
	public void ManuallyDestroyComponents() {
	}



}
