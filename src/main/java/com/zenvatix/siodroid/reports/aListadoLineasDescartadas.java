/*
 * Builds a grid report of discarded ticket lines: rows of td_LineasTicket with Estado 'D' and a
 * discarding user, joined to a ticket header whose own Estado is not 'D', newest discard first.
 * CreateDataConnection seeds the "main" query with the current calendar month. The date-range
 * editor and the Filtrar button send a Custom action to ODAEL_MODULE, which rewrites that query
 * for the chosen span or for all dates and reloads it. CreateFields lays out the filter row and
 * the grid columns with count and sum footers, and Command_Generic prints the grid using the range
 * currently in the editor.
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
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;

import java.util.Calendar;
import java.util.Date;

public class aListadoLineasDescartadas extends gsGenericData {
	/**
	 * Holds the layout the page was inflated into, so Close can empty it and drop the reference.
	 */
	private LinearLayout TMP;
	
	/**
	 * Receives the data actions registered through setOnDataActionAlternative; only a Custom
	 * action whose code is "Bt_ButtonTicketsFiltro" changes anything, and every action returns
	 * true.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
		public Boolean OnDataActionExecute(gsAction pAction) {
			switch (pAction.getAction()) {
				case Custom:
					if ((pBasics.isEquals(pAction.getCodigo(),"Bt_ButtonTicketsFiltro"))) {
		                // The cast assumes the Ed_RangoFechas editor's current value is a
		                // pDateRange.
		                pDateRange t_Range = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue(); 

		    			// With AllDates both FechaDescarte bounds are dropped; the join, state and
		    			// user conditions stay identical to the dated branch.
		    			if (t_Range.AllDates) {
							gsGenericDataSource tm_ds = GetDataSourceFindById("main");
							tm_ds.setQuery(
									"SELECT tLIN.* " +
									"from td_CabecerasTicket tCAB, td_LineasTicket tLIN " +
									"where " +
									"tCAB.Estado <> 'D' and " +
									"tCAB.Caja = tLIN.CodigoCaja and " +
									"tCAB.Codigo = tLIN.CodigoTicket and " +
									"tLIN.Estado = 'D' and " +
									"tLIN.UsuarioDescarte is not null " +
									"order by tLIN.FechaDescarte desc"
									);
							// Reloads the data source with the query just set, so the grid
							// reflects the new filter.
							tm_ds.RefreshCursor();	    			
		    			}
		    			else{
							gsGenericDataSource tm_ds = GetDataSourceFindById("main");
							// Both bounds are inclusive; each Date is turned into text by
							// pBasics.getFieldFromDate and quoted into the SQL.
							tm_ds.setQuery(
									"SELECT tLIN.* " +
									"from td_CabecerasTicket tCAB, td_LineasTicket tLIN " +
									"where " +
									"tCAB.Estado <> 'D' and " +
									"tCAB.Caja = tLIN.CodigoCaja and " +
									"tCAB.Codigo = tLIN.CodigoTicket and " +
									"tLIN.Estado = 'D'  and " +
									"tLIN.FechaDescarte >= '"+pBasics.getFieldFromDate(t_Range.FromDate)+"' and "+
									"tLIN.FechaDescarte <= '"+pBasics.getFieldFromDate(t_Range.ToDate)+"' and "+
									"tLIN.UsuarioDescarte is not null " +
									"order by tLIN.FechaDescarte desc"
									);
							tm_ds.RefreshCursor();
		    			}
					}
					break;
			}
			return true;
		}
	};
		
	/**
	 * The view passed in must be a LinearLayout. The constructor builds the page, keys the report
	 * on "Codigo", sets the help texts and a single page layout, takes the activity's menu and
	 * form, and registers ODAEL_MODULE so the filter button reaches it.
	 */
	public aListadoLineasDescartadas(Object pView, Context pContext, cSiodroidActivity pActivity) {
		super(null);
		context=pContext;
		Claves.add("Codigo");
		LinearLayout t_Layout =(LinearLayout)pView; 
		InstantiatePage(t_Layout, R.string.Lista_de_Lineas_Descartadas);
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		
		// Help is given twice: by resource ids here and by caption name plus a cHelpWrapper
		// section below.
		pActivity.setHelpCaption(R.string.Ayuda___Lista_de_Lineas_Descartadas);
		pActivity.setHelpMessage(R.string.HELPLISTALINEASDESCARTADAS);		

		pActivity.setSHelpCaption("Ayuda___Lista_de_Lineas_Descartadas");
		pActivity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportLineasDescartadas));		
		
		pEnum.pageLayout t_PageLayout = PageLayout;
		PageLayout = pEnum.pageLayout.Single;
		
		ActivityMenu = pActivity.ActivityMenu;
		ActivityForm = pActivity;
		
		//Set On Module DataAction listener
		setOnDataActionAlternative(ODAEL_MODULE);		
	}
	
	/**
	 * Because inflate is given a root, it attaches assistpage to pLayout and returns pLayout
	 * itself, so TMP is the caller's layout and Close clears everything in it.
	 */
	public void InstantiatePage(LinearLayout pLayout, int pCaptionId) {
		
		LayoutInflater t_Inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    TMP = (LinearLayout)t_Inflater.inflate(R.layout.assistpage, pLayout);	

	    // viewRoot is the body area inside the inflated page; the caption text view above it gets
	    // the same localized title as the card.
	    viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
		 
	    ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(pCaptionId));
	    ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
	    
	    setCardCaption(cCommon.getLanguageString(pCaptionId));		
	}

	/**
	 * The base class closes first; the null check makes a repeated Close skip the layout cleanup.
	 */
	public void Close() {
		super.Close();
		
		if (TMP != null) {
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			this.TMP = null;
		}
	}
	
	public void CreateFields() {
		
		// All fields belong to the "main" data source; the two Unbound_ fields name their source
		// columns, UsuarioDescarte and Articulo, as the last argument.
		FieldAdd("main", "CodigoCaja", "DM_CODIGO_20",		true, false, true);
		FieldAdd("main", "CodigoTicket", "DM_NUMERIC_0DEC",	true, false, true);
		FieldAdd("main", "FechaDescarte","DM_DATETIME",		false, false);
		FieldAdd("main", "Unbound_NombreUsuario","DM_NOMBREUSUARIOS", false, false, true, "UsuarioDescarte");
		FieldAdd("main", "Unbound_NombreArticulo","DM_ARTICULOS", false, false, true, "Articulo");
		FieldAdd("main", "Unidades","DM_NUMERIC_3DEC", false, false);
		FieldAdd("main", "ImporteTotal","DM_MONEY", false, false);

		// Filter row: the range editor spans x 20 to 280 at y 71, and the button starts at x 330
		// on the same row, both 66 high.
		EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20",0);		
		EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 70, 66, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("main"), false, "", 0);
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);

		
		int Y = 135;
		int X = 10;

		// The grid is created before its columns because each column editor below takes it as
		// parent.
		EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, X, 135, -1, -1, cCommon.getLanguageString("Lista de Tickets Descartados"), GetDataSourceFindById("main"),true, "", 0);
		
		Y = 170;
		
		X = 50;		
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Caja", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), X, Y, 50, cCommon.getLanguageString("Caja"), GetDataSourceFindById("main").FieldCollectionFindByName("CodigoCaja"), "DM_CODIGO_20",0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), X, Y, 70, cCommon.getLanguageString("Código"), GetDataSourceFindById("main").FieldCollectionFindByName("CodigoTicket"), "DM_NUMERIC_0DEC",0);
		Y = 210;
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Fecha", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), X, Y, 120, cCommon.getLanguageString("Fecha"), GetDataSourceFindById("main").FieldCollectionFindByName("FechaDescarte"), "DM_DATETIME",0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), X, Y, 145, cCommon.getLanguageString("Usuario"), GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_NombreUsuario"), "DM_NOMBRE_60",0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Articulo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), X, Y, 145, cCommon.getLanguageString("Articulo"), GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_NombreArticulo"), "DM_NOMBRE_60",0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Unidades", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), X, Y, 100, cCommon.getLanguageString("Unidades"), GetDataSourceFindById("main").FieldCollectionFindByName("Unidades"), "DM_NUMERIC_3DEC",0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), X, Y, 100, cCommon.getLanguageString("Total"), GetDataSourceFindById("main").FieldCollectionFindByName("ImporteTotal"), "DM_MONEY",0);
		
		
		// Footers: a row count on Ed_Codigo labelled "Líneas: " and sums on Unidades and Importe.
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Count);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationLiteral(cCommon.getLanguageString("Líneas: "));
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Unidades").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Unidades").setColumnOperationLiteral(cCommon.getLanguageString("Unid: "));
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));
		
		// Looks up the action that CreateActions registers under this name; its code is what
		// ODAEL_MODULE compares against.
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));		
	}
	
	public void CreateActions() {
		// Custom kind and the code "Bt_ButtonTicketsFiltro" together select the filter branch in
		// ODAEL_MODULE.
		ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
	}
	
	public void CreateDataConnection() {

		// Default range is the current month, from the 1st at 00:00:00 to the last day at
		// 23:59:59; in a 30-day month that ends on the 30th, in February of a leap year on the
		// 29th.
		pDateRange t_Range = new pDateRange();
		Date t_Date = new Date();
		// getYear and getMonth return the 1900-based year and 0-based month that this Date
		// constructor expects, so they pass straight through.
		t_Range.FromDate = new Date(t_Date.getYear(), t_Date.getMonth(), 1, 0, 0, 0);
		Calendar calendar = Calendar.getInstance();
		// The calendar is set to the month's first day so getActualMaximum returns that month's
		// length.
		calendar.setTime(t_Range.FromDate);			
		t_Range.ToDate = new Date(t_Date.getYear(), t_Date.getMonth(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
		
		// Same SQL as the dated branch of ODAEL_MODULE; the two must change together for the
		// initial load and a later filter to agree.
		String t_LocalQuery = "SELECT tLIN.* "+
				"from td_CabecerasTicket tCAB, td_LineasTicket tLIN "+
				"where "+
				"tCAB.Estado <> 'D' and "+
				"tCAB.Caja = tLIN.CodigoCaja and "+
				"tCAB.Codigo = tLIN.CodigoTicket and "+
				"tLIN.Estado = 'D'  and "+
				"tLIN.FechaDescarte >= '"+pBasics.getFieldFromDate(t_Range.FromDate)+"' and "+
				"tLIN.FechaDescarte <= '"+pBasics.getFieldFromDate(t_Range.ToDate)+"' and "+				
				"tLIN.UsuarioDescarte is not null "+			
				"order by tLIN.FechaDescarte desc";
		
		// Training users get the same SQL bound to "training" instead of "main" as the third
		// argument.
		if (!cCore._TrainingUsuario) {
			QueryAdd("main", t_LocalQuery, "main");
		}
		else {
			QueryAdd("main", t_LocalQuery, "training");
		}
	}
	
	/**
	 * Prints the grid under the Lista_de_Lineas_Descartadas title. AllDates passes null bounds, so the header
	 * carries no date span.
	 */
	public void Command_Generic(pEnum.PrintAction pPrintAction) {
		gsEditGrid t_Grid = (gsEditGrid)((gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent();
		
		// The range is read at print time, so the printed header follows the editor even if
		// Filtrar was not pressed after changing it.
		pDateRange t_Range = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

		
		if (t_Range.AllDates) {
			aListadoFramework.doPrintCommand(pPrintAction, t_Grid, (cSiodroidActivity)this.ActivityForm, cCommon.getLanguageString(R.string.Lista_de_Lineas_Descartadas), aListadoFramework.getParsedDates(null, null));
		}
		else {
			aListadoFramework.doPrintCommand(pPrintAction, t_Grid, (cSiodroidActivity)this.ActivityForm, cCommon.getLanguageString(R.string.Lista_de_Lineas_Descartadas), aListadoFramework.getParsedDates(t_Range.FromDate, t_Range.ToDate));
		}
	}	
	
	/**
	 * These hooks are left empty, so the report adds no footer, filter or toolbar bar through
	 * them.
	 */
	public void CreateFooterBar() {}
	public void CreateFilterBar() {}
	public void CreateToolBar() {}
}
