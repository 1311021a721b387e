/*
 * Shows a report page of ticket tax totals per day and per tax code, with a date-range picker, a
 * filter button and a grid with summed money columns. The "main" data source queries paid ticket
 * tax lines, grouped by day and tax, defaulting to the current month. FillCustomTable copies those
 * rows into the local table TMP_LID, merging rows that share date and tax and adding the tax name
 * from tm_Impuestos. The grid reads TMP_LID through the "comp_any" source, so every new query on
 * "main" must be followed by FillCustomTable before the grid shows it. Printing passes the grid
 * and the chosen range to aListadoFramework.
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
import com.zenvatix.siodroid.commons.persistence.cZReport;

import java.util.Calendar;
import java.util.Date;

public class aListadoImpuestosDesglosados extends gsGenericData {
	
	/**
	 * Builds the page into the passed LinearLayout, sets the help texts on the activity and
	 * registers ODAEL_MODULE as the action handler. ODAEL_MODULE is an instance field initializer,
	 * so it has already run by the time the body after super(null) passes it on, and the listener
	 * is never null here.
	 */
	public aListadoImpuestosDesglosados(Object ctx, Context cont, cSiodroidActivity actividad) {
		super(null);
		context = cont;
		
		this.Claves.add("Codigo");			
		// Needs context to be set first, because InstantiatePage gets the layout inflater from it.
		InstantiatePage((LinearLayout) ctx, R.string.Ventas_Diarias_por_Impuesto);
		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

	    actividad.setHelpCaption(R.string.Ayuda___DailyTax);
		actividad.setHelpMessage(R.string.HELPDAILYTAX);
		actividad.setSHelpCaption("Ayuda___DailyTax");
		actividad.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportImpuestosDesglosados));
		
		pEnum.pageLayout tmpPL = this.PageLayout;
		// The page always uses the single layout, whatever the layout was before.
		this.PageLayout = pEnum.pageLayout.Single;					
		this.ActivityMenu = actividad.ActivityMenu;
		this.ActivityForm = actividad;

		// Routes actions to ODAEL_MODULE, including the filter button's Custom action registered
		// in CreateActions.
		this.setOnDataActionAlternative(ODAEL_MODULE);				
	}
	
	/**
	 * Inflates the assistpage layout into ctx and sets the caption text, bold typeface and card
	 * caption to the localized title. Because inflate is given a non-null root, the view is
	 * attached to ctx and ctx itself is returned, so TMP ends up pointing at the caller's
	 * container.
	 */
	public void InstantiatePage(LinearLayout ctx, int title) {
		// ctx must be a non-null LinearLayout, since the result of inflate is cast to that type.
		TMP = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, ctx); 
		viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);		
		
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(title));
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);		
		setCardCaption(cCommon.getLanguageString(title));
	}
	/**
	 * The page container returned by inflate. Close empties it and then clears this reference.
	 */
	private LinearLayout TMP;


	@Override
	public void Close() {
		super.Close();
		
		if (TMP!=null) {
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
	}
	
	@Override
	public void CreateFields() {

		// Field names here must match the TMP_LID column names exactly, because the grid reads
		// "SELECT * FROM TMP_LID" through this source.
		this.FieldAdd("comp_any","Fecha","DM_DATE",false,false);
		this.FieldAdd("comp_any","TipoImpuesto","DM_CODIGO_20",false,false);
		this.FieldAdd("comp_any","Nombre","DM_NOMBRE_60",false,false);
		this.FieldAdd("comp_any","BaseImponible","DM_MONEY",false,false);
		this.FieldAdd("comp_any","CuotaIVA","DM_MONEY",false,false);
		this.FieldAdd("comp_any","Total","DM_MONEY",false,false);

		this.EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66,"", null,"DM_NOMBRE_20", 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 70, 66,cCommon.getLanguageString("Filtrar"),this.GetDataSourceFindById("main"),false,"", 0);
		this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);	
				
		
		// The grid is bound to "comp_any", so it shows the merged rows of TMP_LID rather than the
		// raw rows of "main".
		this.EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1,cCommon.getLanguageString("Lista de Impuestos / Dia"),this.GetDataSourceFindById("comp_any"), true,"", 0);

		this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Fecha", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 135, cCommon.getLanguageString("Fecha"), this.GetDataSourceFindById("comp_any").FieldCollectionFindByName("Fecha"), "DM_DATE", 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Impuesto", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 95, cCommon.getLanguageString("Impuesto"), this.GetDataSourceFindById("comp_any").FieldCollectionFindByName("TipoImpuesto"), "DM_CODIGO_20", 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_NombreImpuesto", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 135, cCommon.getLanguageString("Nombre"), this.GetDataSourceFindById("comp_any").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);

		this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Base", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Base"), this.GetDataSourceFindById("comp_any").FieldCollectionFindByName("BaseImponible"), "DM_MONEY", 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Cuota", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Cuota"), this.GetDataSourceFindById("comp_any").FieldCollectionFindByName("CuotaIVA"), "DM_MONEY", 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Total"), this.GetDataSourceFindById("comp_any").FieldCollectionFindByName("Total"), "DM_MONEY", 0);

		// Sum adds a column total shown with the given label, so the grid footer shows the base,
		// quota and total over all listed rows.
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationLiteral(cCommon.getLanguageString("Base: "));
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cuota").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cuota").setColumnOperationLiteral(cCommon.getLanguageString("Cuota: "));
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));
		
		// Links the button to the action of the same name that CreateActions registers on the
		// "main" data action.
		this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(this.GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));	
	}

	@Override
	public void CreateDataConnection() {

		pDateRange dr = new pDateRange();
		Date D = new Date();
		// The deprecated Date(year, month, ...) constructor takes the same year-minus-1900 value
		// that getYear returns, so the current year is kept.
		dr.FromDate = new Date(D.getYear(),D.getMonth(),1,0,0,0);
		Calendar cal = Calendar.getInstance();
		cal.setTime(dr.FromDate);
		// getActualMaximum gives the real month length, so for example February in a leap year
		// ends on day 29 at 23:59:59.
		dr.ToDate = new Date(D.getYear(),D.getMonth(),cal.getActualMaximum(Calendar.DAY_OF_MONTH),23,59,59);
		// Training users get the same SQL on the "training" connection. Live users read the "main"
		// connection.
		if (!cCore._TrainingUsuario) {
			// Joins each tax line to its ticket header on ticket code and till, keeping only
			// headers with state 'A' inside the range. Rows are grouped by the first 8 characters
			// of FechaCobro and by tax code. Each amount is rounded to GetDecimales(true) places
			// before it is summed. CUOTA adds the surcharge to the quota, and TOTAL is base plus
			// quota plus surcharge.
			this.QueryAdd("main", "select CABT.FechaCobro \"FECHA\", IMPT.Impuesto \"IMPUESTO\", sum(round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + ")) \"BASE\", sum(round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + ")) \"CUOTA\", sum(round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + ")) \"TOTAL\" from td_ImpuestosTicket IMPT, td_CabecerasTicket CABT where CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja and CABT.Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(dr.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(dr.ToDate) + "' group by SUBSTR(CABT.FechaCobro,1,8), IMPT.Impuesto order by CABT.FechaCobro, IMPT.Impuesto asc", "main");
		} else {
			this.QueryAdd("main", "select CABT.FechaCobro \"FECHA\", IMPT.Impuesto \"IMPUESTO\", sum(round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + ")) \"BASE\", sum(round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + ")) \"CUOTA\", sum(round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + ")) \"TOTAL\" from td_ImpuestosTicket IMPT, td_CabecerasTicket CABT where CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja and CABT.Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(dr.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(dr.ToDate) + "' group by SUBSTR(CABT.FechaCobro,1,8), IMPT.Impuesto order by CABT.FechaCobro, IMPT.Impuesto asc", "training");
		}

		// The empty query on the "internal" connection only creates the "comp_any" source.
		// CreateCustomTable then gives it its table and query.
		this.QueryAdd("comp_any", "", "internal");
		
		// Must run before the activation below, so that "comp_any" is opened on "SELECT * FROM
		// TMP_LID".
		CreateCustomTable();		
		GetDataSourceFindById("comp_any").ActivateDataConnection(false);
	}
	
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
	    @Override
	    public Boolean OnDataActionExecute(gsAction Accion) {
	    	// Only the filter button's Custom action does any work. Every action, handled or not,
	    	// returns true.
	    	switch (Accion.getAction()) {
	    	case Custom:{
	    		if (pBasics.isEquals(Accion.getCodigo(),"Bt_ButtonTicketsFiltro")) {
		    		
					pDateRange dr = null;
	    			// The editor value is read as a pDateRange, and its AllDates flag decides
	    			// whether any date bounds are added to the query.
	    			dr = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
	    			if (dr.AllDates) {
	    				
	    				gsGenericDataSource DSS_MAIN = GetDataSourceFindById("main");
	    				// The connection is closed before the query is changed and opened again
	    				// afterwards, so the new SQL replaces the cursor.
	    				DSS_MAIN.CloseDataConnection();
			    		// Same query as in CreateDataConnection but with no FechaCobro bounds, so
			    		// every paid ticket is grouped.
			    		DSS_MAIN.setQuery( "select CABT.FechaCobro \"FECHA\", IMPT.Impuesto \"IMPUESTO\", sum(round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + ")) \"BASE\", sum(round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + ")) \"CUOTA\", sum(round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + ")) \"TOTAL\" from td_ImpuestosTicket IMPT, td_CabecerasTicket CABT where CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja and CABT.Estado = 'A' group by SUBSTR(CABT.FechaCobro,1,8), IMPT.Impuesto order by CABT.FechaCobro, IMPT.Impuesto asc");
			    		DSS_MAIN.ActivateDataConnection(false);
	    			} else {
	    				
	    				gsGenericDataSource DSS_MAIN = GetDataSourceFindById("main");
	    				DSS_MAIN.CloseDataConnection();
			    		// Same query as in CreateDataConnection, with the bounds taken from the
			    		// chosen range instead of the current month.
			    		DSS_MAIN.setQuery( "select CABT.FechaCobro \"FECHA\", IMPT.Impuesto \"IMPUESTO\", sum(round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + ")) \"BASE\", sum(round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + ")) \"CUOTA\", sum(round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + "))+sum(round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + ")) \"TOTAL\" from td_ImpuestosTicket IMPT, td_CabecerasTicket CABT where CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja and CABT.Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(dr.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(dr.ToDate) + "' group by SUBSTR(CABT.FechaCobro,1,8), IMPT.Impuesto order by CABT.FechaCobro, IMPT.Impuesto asc");
			    		DSS_MAIN.ActivateDataConnection(false);
	    				
	    			}
	            	
					// Rebuilds TMP_LID from the new cursor of "main", so the grid shows the
					// filtered rows.
					FillCustomTable();

    			}
	    		break;
	    		}
	    	default:
	    		break;
	    	}

	    	return true;
	    }
	};
	
	/**
	 * Prints or exports the grid under the report title. When "all dates" is chosen, null bounds
	 * are passed to getParsedDates.
	 */
	public void Command_Generic(pEnum.PrintAction Accion) {
		
		// Unwraps the grid editor's component reference to get the gsEditGrid that doPrintCommand
		// takes.
		gsEditGrid gridDocumentos = (gsEditGrid) ((gsAbstractEditGrid) GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent();
		pDateRange dr = null;
		dr = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
		if (dr.AllDates) {
			aListadoFramework.doPrintCommand(Accion, gridDocumentos, (cSiodroidActivity)ActivityForm, cCommon.getLanguageString(R.string.Ventas_Diarias_por_Impuesto), aListadoFramework.getParsedDates(null, null));
		} else {
			aListadoFramework.doPrintCommand(Accion, gridDocumentos, (cSiodroidActivity)ActivityForm, cCommon.getLanguageString(R.string.Ventas_Diarias_por_Impuesto), aListadoFramework.getParsedDates(dr.FromDate, dr.ToDate));
		}
	}

	@Override
	public void CreateToolBar() {
	}

	@Override
	public void CreateActions() {
		// Registers the Custom action on "main" that the filter button in CreateFields looks up by
		// the same name.
		this.ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
	}

	@Override
	public void CreateFilterBar() {
	}

	@Override
	public void CreateFooterBar() {
	}

	@Override
	public void ViewInitialized() {
		FillCustomTable();	
	}
	
	/**
	 * The "comp_any" source, shared by CreateCustomTable and FillCustomTable. Its query is
	 * switched between lookups and "SELECT * FROM TMP_LID", and it must end on the latter for the
	 * grid.
	 */
	gsGenericDataSource TTable;
	/**
	 * Drops TMP_LID and creates it again empty, then points TTable at it. Any exception stops the
	 * remaining steps and is shown as an error message.
	 */
	protected void CreateCustomTable() {
		try {
			TTable = GetDataSourceFindById("comp_any");
			TTable.setQuery("DROP TABLE [TMP_LID]");
			TTable.ExecuteSQL();
			
			// Fecha holds up to 14 characters, and the three money columns are numeric(18,2).
			String S = "CREATE TABLE [TMP_LID] (\n";
			S = S + "  [Fecha] nvarchar(14)\n";
			S = S + ", [TipoImpuesto] nvarchar(80)\n";
			S = S + ", [Nombre] nvarchar(80)\n";
			S = S + ", [BaseImponible] numeric (18,2)\n";
			S = S + ", [CuotaIVA] numeric (18,2)\n";
			S = S + ", [Total] numeric (18,2)\n";
			S = S + ");";
			TTable.setQuery(S);
			TTable.ExecuteSQL();
			
			// Only sets the query. The cursor is opened later by ActivateDataConnection in
			// CreateDataConnection.
			TTable.setQuery("SELECT * FROM TMP_LID");
		} catch (Exception E) {
			cCommon.ShowAbstractMessage(context,pEnum.MensajeKind.Error,E.getMessage(),E.getStackTrace());
		}
	}
	
	// Accumulates the rows of "main" into TMP_LID, adding amounts to an existing row with the same date and tax
	protected void FillCustomTable () {
		try {
			// Empties TMP_LID first, so each fill starts from scratch and totals from an earlier
			// filter are not added again. TTable must already be set by CreateCustomTable.
			TTable.ClearData("TMP_LID");
			// A separate source on the "main" connection looks up tax names in tm_Impuestos, so
			// the cursor of the "main" report source is not disturbed.
			gsGenericDataSource DSS_MAIN = new gsGenericDataSource(null);			
			DSS_MAIN.setConnectionId("main");
	    	DSS_MAIN.setQuery("SELECT * FROM tm_Impuestos");
	    	DSS_MAIN.ActivateDataConnection(false);
			
			// Rewinds the report cursor, so repeated fills read it from the start. When the query
			// returns no rows, isAfterLast is true at once and TMP_LID stays empty.
			GetDataSourceFindById("main").GetCursor().moveToFirst();
			while (!GetDataSourceFindById("main").GetCursor().getCursor().isAfterLast()) {

				// Checks whether a row already exists for this FECHA and IMPUESTO pair. The result
				// decides between a merge and an insert.
				TTable.setQuery("SELECT * FROM TMP_LID where Fecha = '" + GetDataSourceFindById("main").GetCursor().getString("FECHA") + "' and TipoImpuesto = '" + GetDataSourceFindById("main").GetCursor().getString("IMPUESTO") +"'");
				TTable.RefreshCursor();
				
				// Example: a first row with BASE 10.00 is inserted. A second row with the same
				// date and tax and BASE 5.50 takes this branch, and the stored BaseImponible
				// becomes 15.50.
				if (TTable.GetCursor().getCount()>0) {
					ContentValues VT = new ContentValues();
					
					// Amounts go through double here, so sums carry double precision, not the
					// numeric(18,2) of the column.
					VT.put("BaseImponible", ((Double)(TTable.GetCursor().getDouble("BaseImponible") + GetDataSourceFindById("main").GetCursor().getDouble("BASE"))));
					VT.put("CuotaIVA", ((Double)(TTable.GetCursor().getDouble("CuotaIVA") + GetDataSourceFindById("main").GetCursor().getDouble("CUOTA"))));
					VT.put("Total", ((Double)(TTable.GetCursor().getDouble("Total") + GetDataSourceFindById("main").GetCursor().getDouble("TOTAL"))));

					// The update uses the same date and tax condition as the lookup, so only the
					// matched row changes.
					TTable.Modify("TMP_LID", VT, "Fecha = '" + GetDataSourceFindById("main").GetCursor().getString("FECHA") + "' and TipoImpuesto = '" + GetDataSourceFindById("main").GetCursor().getString("IMPUESTO") + "'", null);
				} else {
					ContentValues VT = new ContentValues();
					
					VT.put("Fecha", GetDataSourceFindById("main").GetCursor().getString("FECHA"));
					VT.put("TipoImpuesto", GetDataSourceFindById("main").GetCursor().getString("IMPUESTO"));
					
			    	// The tax name comes from the tm_Impuestos row whose Codigo equals the tax
			    	// code. With no match, Nombre is left out of the insert.
			    	DSS_MAIN.setQuery("SELECT * FROM tm_Impuestos where Codigo = '" + GetDataSourceFindById("main").GetCursor().getString("IMPUESTO") + "'");
			    	DSS_MAIN.RefreshCursor();
			    	if (DSS_MAIN.GetCursor().getCount()>0) {
			    		DSS_MAIN.GetCursor().moveToFirst();
						VT.put("Nombre",DSS_MAIN.GetCursor().getString("Nombre"));							    		
			    	}
							
					VT.put("BaseImponible",((Double)GetDataSourceFindById("main").GetCursor().getDouble("BASE")));
					VT.put("CuotaIVA",((Double)GetDataSourceFindById("main").GetCursor().getDouble("CUOTA")));
					VT.put("Total",((Double)GetDataSourceFindById("main").GetCursor().getDouble("TOTAL")));

					TTable.Insert("TMP_LID", VT);
									
				}			
				
				// Advances the cursor; the loop ends when the cursor passes the last row.
				GetDataSourceFindById("main").GetCursor().moveToNext();
			}

			// Closes and destroys the lookup source once the loop has finished.
			DSS_MAIN.CloseDataConnection();
			DSS_MAIN.Destroy();
			
			// Puts TTable back on the full table and refreshes its cursor, so the grid bound to
			// "comp_any" shows the rebuilt rows.
			TTable.setQuery("SELECT * FROM TMP_LID");
			TTable.RefreshCursor();
			
		} catch (Exception E) {
			cCommon.ShowAbstractMessage(context,pEnum.MensajeKind.Error,E.getMessage(),E.getStackTrace());
		}
	}		
}
