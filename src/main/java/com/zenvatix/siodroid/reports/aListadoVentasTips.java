/*
 * Builds a tips report: it selects paid tickets joined with their payments, keeps only payments
 * whose payment medium type is "P", and shows them in a grid with a summed amount column.
 * CreateDataConnection registers the "ventas" query, which by default covers the current month and
 * the logged-in user. It also backs the internal "main" source with the temporary table TMP_LTI,
 * which FillCustomTable empties and refills from the "ventas" cursor. The filter button rebuilds
 * the "ventas" query from the date range and user editors, then refills the table. Whether the
 * user column is UsuarioCobro or UsuarioTips is decided by cTicket.isTipsOverCreationUser(), and
 * each query and the copy loop check it the same way.
 */
package com.zenvatix.siodroid.reports;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.util.Calendar;
import java.util.Date;

public class aListadoVentasTips extends gsGenericData {

	/**
	 * Passes null to the base class and registers ODAEL_MODULE as the handler for data actions, so
	 * the filter button reaches the listener below.
	 */
	public aListadoVentasTips (Object vwForm, Context context, cSiodroidActivity Activity) {
		super(null);
		
		// Must be set before InstantiatePage, which gets the layout inflater from context.
		this.context = context;	
		
		Claves.add("Codigo");
		
		InstantiatePage((LinearLayout)vwForm, R.string.Listado_de_propinas);
		
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		
    	Activity.setHelpCaption ( R.string.Ayuda___Listado_de_propinas);
    	Activity.setHelpMessage (R.string.HELPLISTADOPROPINAS);
    	
    	Activity.setSHelpCaption ( "Ayuda___Listado_de_propinas");
    	Activity.setSHelpMessage (cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasTips));
    			
		pEnum.pageLayout bak = this.PageLayout;
		
		// Switches the page to a single layout before the page is built.
		this.PageLayout = pEnum.pageLayout.Single;
		
		this.ActivityMenu = Activity.ActivityMenu;
		this.ActivityForm = Activity;

		// ODAEL_MODULE is an instance field initializer, so it already holds its listener when the
		// constructor body reaches this call.
		setOnDataActionAlternative(ODAEL_MODULE);
	}

	// escapa las comillas simples para usar el valor dentro de un literal SQL
	private static String sqlEscape(String value) {
		// Doubles each single quote so the value stays inside one SQL literal, e.g. it's becomes
		// it''s; a null value is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Reacts only to Custom actions whose code is Bt_ButtonTicketsFiltro, which CreateActions
	 * registers and CreateFields binds to the filter button.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
		public Boolean OnDataActionExecute(gsAction inAction) {		
			
			switch (inAction.getAction()) {
			case Custom:
				if (pBasics.isEquals(inAction.getCodigo(), "Bt_ButtonTicketsFiltro")) {
					
					// Reads the current filter values; dates is dereferenced below, so the range
					// editor must hold a value.
					pDateRange dates = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
					String user = (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_NombreUsuarios").GetCurrentValue();
					

					// An empty or null user means no user condition, so tips for every user are
					// listed.
					if (!pBasics.isNotNullAndEmpty(user)) {

						// When false, the header's UsuarioCobro column is selected; when true,
						// UsuarioTips is selected, and FillCustomTable reads back whichever column
						// this same check picked.
						if (!cTicket.isTipsOverCreationUser()){
							// AllDates drops both FechaCobro bounds, so only the state and join
							// conditions remain.
							if (dates.AllDates) {
								gsGenericDataSource ORQ = GetDataSourceFindById("ventas");						
								// Joins each payment to its ticket header on ticket code and till,
								// keeping headers in state 'A' and payments not in state 'D'.
								ORQ.setQuery("select CABT.Caja, CABT.Codigo, CABT.CajaFiscal, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.Fechacobro, CABT.UsuarioCobro, COBT.Importe, COBT.MedioPago from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' and COBT.Estado <> 'D' order by FechaCobro asc");							
								ORQ.ActivateDataConnection(false);
							}else {
								gsGenericDataSource ORQ = GetDataSourceFindById("ventas");					
								// Both bounds are inclusive, and the dates are turned into text by
								// pBasics.getFieldFromDate before comparison.
								ORQ.setQuery("select CABT.Caja, CABT.Codigo, CABT.CajaFiscal, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.Fechacobro, CABT.UsuarioCobro, COBT.Importe, COBT.MedioPago from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' and COBT.Estado <> 'D' and FechaCobro >= '"+pBasics.getFieldFromDate(dates.FromDate) +"' and FechaCobro <= '"+pBasics.getFieldFromDate(dates.ToDate)+"' order by FechaCobro asc");							
								ORQ.ActivateDataConnection(false);						
							}
						} else {
							if (dates.AllDates) {
								gsGenericDataSource ORQ = GetDataSourceFindById("ventas");						
								ORQ.setQuery("select CABT.Caja, CABT.Codigo, CABT.CajaFiscal, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.Fechacobro, CABT.UsuarioTips, COBT.Importe, COBT.MedioPago from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' and COBT.Estado <> 'D' order by FechaCobro asc");							
								ORQ.ActivateDataConnection(false);
							}else {
								gsGenericDataSource ORQ = GetDataSourceFindById("ventas");					
								ORQ.setQuery("select CABT.Caja, CABT.Codigo, CABT.CajaFiscal, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.Fechacobro, CABT.UsuarioTips, COBT.Importe, COBT.MedioPago from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' and COBT.Estado <> 'D' and FechaCobro >= '"+pBasics.getFieldFromDate(dates.FromDate) +"' and FechaCobro <= '"+pBasics.getFieldFromDate(dates.ToDate)+"' order by FechaCobro asc");							
								ORQ.ActivateDataConnection(false);						
							}
						}
					}
					
					// si no es vacio, filtramos por usuario
					else {
						// With a user chosen, the filter column is the same one the select list
						// shows, so listed names match the filter.
						if (!cTicket.isTipsOverCreationUser()){
							if (dates.AllDates) {
								gsGenericDataSource ORQ = GetDataSourceFindById("ventas");						
								ORQ.setQuery("select CABT.Caja, CABT.Codigo, CABT.CajaFiscal, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.Fechacobro, CABT.UsuarioCobro, COBT.Importe, COBT.MedioPago from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' and COBT.Estado <> 'D' and UsuarioCobro = '"+sqlEscape(user)+"' order by FechaCobro asc");							
								ORQ.ActivateDataConnection(false);
							}else {
								gsGenericDataSource ORQ = GetDataSourceFindById("ventas");					
								// Combines the inclusive date bounds with the escaped user code.
								ORQ.setQuery("select CABT.Caja, CABT.Codigo, CABT.CajaFiscal, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.Fechacobro, CABT.UsuarioCobro, COBT.Importe, COBT.MedioPago from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' and COBT.Estado <> 'D' and FechaCobro >= '"+pBasics.getFieldFromDate(dates.FromDate) +"' and FechaCobro <= '"+pBasics.getFieldFromDate(dates.ToDate)+"' and UsuarioCobro = '"+sqlEscape(user)+"' order by FechaCobro asc");							
								ORQ.ActivateDataConnection(false);						
							}
						}else {
							if (dates.AllDates) {
								gsGenericDataSource ORQ = GetDataSourceFindById("ventas");						
								// The column is qualified with CABT here, while the UsuarioCobro
								// branches use it unqualified.
								ORQ.setQuery("select CABT.Caja, CABT.Codigo, CABT.CajaFiscal, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.Fechacobro, CABT.UsuarioTips, COBT.Importe, COBT.MedioPago from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' and COBT.Estado <> 'D' and CABT.UsuarioTips = '"+sqlEscape(user)+"' order by FechaCobro asc");							
								ORQ.ActivateDataConnection(false);
							}else {
								gsGenericDataSource ORQ = GetDataSourceFindById("ventas");					
								ORQ.setQuery("select CABT.Caja, CABT.Codigo, CABT.CajaFiscal, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.Fechacobro, CABT.UsuarioTips, COBT.Importe, COBT.MedioPago from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' and COBT.Estado <> 'D' and FechaCobro >= '"+pBasics.getFieldFromDate(dates.FromDate) +"' and FechaCobro <= '"+pBasics.getFieldFromDate(dates.ToDate)+"' and CABT.UsuarioTips = '"+sqlEscape(user)+"' order by FechaCobro asc");							
								ORQ.ActivateDataConnection(false);						
							}
						}	
						
					}				
					// Runs after whichever of the eight queries was set, rebuilding TMP_LTI from
					// the newly loaded "ventas" cursor.
					FillCustomTable();
				}
				break;
			}
			// Returns true for every action, including ones this switch does not handle.
			return true;
		}	
	};
	
	//Forms Related
	public void InstantiatePage(LinearLayout parent, int capId) {
		// Because a parent is passed, inflate attaches the assistpage layout to it and returns the
		// parent itself, so TMP refers to the container given to the constructor.
		TMP = (LinearLayout)((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, parent);
		// viewRoot is the body area of the inflated page.
		viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(capId));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		// The card caption uses the same language string as the header text.
		setCardCaption(cCommon.getLanguageString(capId));
	}
	public void Close() {
		// Base cleanup runs first; then the container is emptied and released. The null check
		// makes a second Close do nothing.
		super.Close();
		if (TMP!=null) {
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
	}
	/**
	 * The "main" data source backed by TMP_LTI; it is assigned in CreateCustomTable, and
	 * FillCustomTable depends on that assignment.
	 */
	gsGenericDataSource TTable;
	private LinearLayout TMP;
	
	@Override
	public void CreateFields() {
		// Field names match the TMP_LTI columns, so the grid editors bound to these fields show
		// the table rows.
		FieldAdd("main", "Caja", "DM_CODIGO_20", true, false, true);
		FieldAdd("main", "Codigo", "DM_NUMERIC_0DEC", true, false, true);		
		FieldAdd("main", "CodigoFiscal", "DM_CODIGO_20", true, false);
		FieldAdd("main", "FechaCobro", "DM_DATETIME", false, false);
		FieldAdd("main", "UsuarioCobro", "DM_NOMBRE_60", false, false);
		FieldAdd("main", "IMP", "DM_MONEY", false, false);		
		

		// Date range editor read by the filter handler and by Command_Generic.
		EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);
		
		EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_NombreUsuarios", null, 40, 71, 260, 66, "", null, "DM_NOMBREUSUARIOS", 0);
		// Made optional so the combo may be left empty, which the filter treats as all users.
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_NombreUsuarios").setValueMandatory(false);
		
		EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 70, 66, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("main"), false, "", 0);
		// Sits next to the two filter editors.
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);
		
		// Grid whose column editors follow, each bound to a "main" field.
		EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, cCommon.getLanguageString("Lista de Propinas"), GetDataSourceFindById("main"), true, "", 0);
		
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Caja", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 50, cCommon.getLanguageString("Caja"), GetDataSourceFindById("main").FieldCollectionFindByName("Caja"), "DM_CODIGO_20", 0);	
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 70, cCommon.getLanguageString("C\u00f3digo"), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_NUMERIC_0DEC", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodigoFiscal", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 70, cCommon.getLanguageString("Factura"), GetDataSourceFindById("main").FieldCollectionFindByName("CodigoFiscal"), "DM_CODIGO_20", 0);
		
		

		// Every fiscal code cell is drawn in the theme's highlight text colour, and its value is
		// shown unchanged.
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_CodigoFiscal").setCustomizeValueListener(new gsEditor.OnCustomizeValueListener() {
			
			@Override
			public Integer CustomizeColor(Object Control, gsEditor inE, Object CurValue, pCursor drow) {
				return cInterface.getColorElement(psCommon.currentPragma.PRAGMAKIND, "cellTextColorHighlight","");
			}
			
			@Override
			public Object CustomizeValue(Object Control, gsEditor inE, Object CurValue, pCursor drow) {
				return CurValue;
			}
		});

		
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Fecha", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 120, cCommon.getLanguageString("Fecha"), GetDataSourceFindById("main").FieldCollectionFindByName("FechaCobro"), "DM_DATETIME", 0);
		// The UsuarioCobro field holds a display name from either user column, depending on the
		// tips setting used while filling.
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 145, cCommon.getLanguageString("Vendedor"), GetDataSourceFindById("main").FieldCollectionFindByName("UsuarioCobro"), "DM_NOMBRE_60", 0);			

		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Propina"), GetDataSourceFindById("main").FieldCollectionFindByName("IMP"), "DM_MONEY", 0);
		// Adds a footer that sums the tip amounts, labelled with the translated "Total: " text.
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));
		
		// Binds the button to the action of the same name, whose code is what ODAEL_MODULE
		// matches.
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
	}

	@Override
	public void CreateDataConnection() {
		
		// cogemos el primer y utimo dia del mes para crear una query por defecto
		pDateRange dates = new pDateRange();
		
		@SuppressWarnings("deprecation")
		Date current = new Date();
		
		@SuppressWarnings("deprecation")
		Date temp = new Date(current.getYear(), current.getMonth(), 1, 0,0,0);					
		dates.FromDate = temp;
		
		// The calendar is set to the first of the month so getActualMaximum returns that month's
		// length, e.g. 30 for April, giving a range of April 1 to April 30 23:59:59.
		Calendar c = Calendar.getInstance();
		c.setTime(temp);
		
		@SuppressWarnings("deprecation")
		Date temp2 = new Date(current.getYear(), current.getMonth(), c.getActualMaximum(Calendar.DAY_OF_MONTH), 23,59,59);
		dates.ToDate = temp2;
		
		// Uses the same column choice as the filter handler, so the first listing matches a later
		// filter.
		if (!cTicket.isTipsOverCreationUser()){
			// A training user runs the same SQL on the "training" connection instead of "main"; in
			// every case the default lists only the current user's tips.
			if (!cCore._TrainingUsuario) {
				QueryAdd("ventas",""
			    	    + "select "
						+ "CABT.Caja, CABT.Codigo, CABT.CajaFiscal, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.Fechacobro, CABT.UsuarioCobro, COBT.Importe, COBT.MedioPago "
			        	+ "from "
			        	+ "td_CobrosTicket COBT, "
			        	+ "td_CabecerasTicket CABT "
			        	+ "where "
						+ "CABT.Codigo = COBT.CodigoTicket and "
						+ "CABT.Caja = COBT.CodigoCaja and "
			        	+ "CABT.Estado = 'A' and "
			        	+ "COBT.Estado <> 'D' "
			 	    	+ "and FechaCobro >= '"+pBasics.getFieldFromDate(dates.FromDate) +"' and FechaCobro <= '"+pBasics.getFieldFromDate(dates.ToDate)+"' "
			 	    	+ "and UsuarioCobro = '"+sqlEscape(cCore._CodigoUsuario)+"' "
			 	    	+ "order by FechaCobro asc", "main");
			}else {
				QueryAdd("ventas",""
			    	    + "select "
						+ "CABT.Caja, CABT.Codigo, CABT.CajaFiscal, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.Fechacobro, CABT.UsuarioCobro, COBT.Importe, COBT.MedioPago "
			        	+ "from "
			        	+ "td_CobrosTicket COBT, "
			        	+ "td_CabecerasTicket CABT "
			        	+ "where "
						+ "CABT.Codigo = COBT.CodigoTicket and "
						+ "CABT.Caja = COBT.CodigoCaja and "
			        	+ "CABT.Estado = 'A' and "
			        	+ "COBT.Estado <> 'D' "
			 	    	+ "and FechaCobro >= '"+pBasics.getFieldFromDate(dates.FromDate) +"' and FechaCobro <= '"+pBasics.getFieldFromDate(dates.ToDate)+"' "
			 	    	+ "and UsuarioCobro = '"+sqlEscape(cCore._CodigoUsuario)+"' "					 	    	
			 	    	+ "order by FechaCobro asc", "training");
			}		
		} else {
			if (!cCore._TrainingUsuario) {
				QueryAdd("ventas",""
			    	    + "select "
						+ "CABT.Caja, CABT.Codigo, CABT.CajaFiscal, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.Fechacobro, CABT.UsuarioTips, COBT.Importe, COBT.MedioPago "
			        	+ "from "
			        	+ "td_CobrosTicket COBT, "
			        	+ "td_CabecerasTicket CABT "
			        	+ "where "
						+ "CABT.Codigo = COBT.CodigoTicket and "
						+ "CABT.Caja = COBT.CodigoCaja and "
			        	+ "CABT.Estado = 'A' and "
			        	+ "COBT.Estado <> 'D' "
			 	    	+ "and FechaCobro >= '"+pBasics.getFieldFromDate(dates.FromDate) +"' and FechaCobro <= '"+pBasics.getFieldFromDate(dates.ToDate)+"' "
			 	    	+ "and CABT.UsuarioTips = '"+sqlEscape(cCore._CodigoUsuario)+"' "
			 	    	+ "order by FechaCobro asc", "main");
			}else {
				QueryAdd("ventas",""
			    	    + "select "
						+ "CABT.Caja, CABT.Codigo, CABT.CajaFiscal, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.Fechacobro, CABT.UsuarioTips, COBT.Importe, COBT.MedioPago "
			        	+ "from "
			        	+ "td_CobrosTicket COBT, "
			        	+ "td_CabecerasTicket CABT "
			        	+ "where "
						+ "CABT.Codigo = COBT.CodigoTicket and "
						+ "CABT.Caja = COBT.CodigoCaja and "
			        	+ "CABT.Estado = 'A' and "
			        	+ "COBT.Estado <> 'D' "
			 	    	+ "and FechaCobro >= '"+pBasics.getFieldFromDate(dates.FromDate) +"' and FechaCobro <= '"+pBasics.getFieldFromDate(dates.ToDate)+"' "
			 	    	+ "and CABT.UsuarioTips = '"+sqlEscape(cCore._CodigoUsuario)+"' "					 	    	
			 	    	+ "order by FechaCobro asc", "training");
			}		
		}		
		
		// The "main" source uses the internal connection; its query is replaced in
		// CreateCustomTable.
		QueryAdd("main","","internal");	
		
		// Must run before activation so that "main" already has the table and the SELECT on
		// TMP_LTI as its query.
		CreateCustomTable();
		
		GetDataSourceFindById("main").ActivateDataConnection(false);
		
	}

	@Override
	public void CreateToolBar() {
		

	}

	@Override
	public void CreateFilterBar() {
		
		
	}

	
	/**
	 * Prints or exports the grid's current contents; with AllDates, null dates are passed so no
	 * period is parsed.
	 */
	public void Command_Generic(pEnum.PrintAction action) {
		// Gets the concrete grid component behind the Gr_Documentos editor.
		gsEditGrid TG = (gsEditGrid) ((gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent();
		
		pDateRange dates = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
		if (dates.AllDates) {
			aListadoFramework.doPrintCommand( action,
					TG,
					(cSiodroidActivity)this.ActivityForm, cCommon.getLanguageString(R.string.Listado_de_propinas), aListadoFramework.getParsedDates(null, null));
		} else {
			aListadoFramework.doPrintCommand( action,
					TG,
					(cSiodroidActivity)this.ActivityForm, cCommon.getLanguageString(R.string.Listado_de_propinas), aListadoFramework.getParsedDates(dates.FromDate, dates.ToDate));
		}
	}
	
	@Override
	public void CreateActions() {
		// The action name and code must match the button name checked in ODAEL_MODULE.
		ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");		
	}
	@Override
	public void ViewInitialized() {			
				
		// Preselects the current user code, which matches the user condition of the default query.
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_NombreUsuarios").SetCurrentValue(cCore._CodigoUsuario);
		
		// Fills the table from the default query's results.
		FillCustomTable();
	}
	
	public void CreateFooterBar() {

	}
	
	protected void CreateCustomTable() {
		
		try {
			TTable = GetDataSourceFindById("main");
			
			// Drops any earlier TMP_LTI so that each page starts with a freshly created table.
			TTable.setQuery("DROP TABLE [TMP_LTI]");
			TTable.ExecuteSQL();
			
			
			// Column names and order match the fields declared in CreateFields; FechaCobro is
			// stored as text of up to 14 characters.
			String L = "CREATE TABLE [TMP_LTI] (\n"; 
			
			L += "  [Caja] nvarchar(2)\n";
			L += ", [Codigo] numeric (18,0)\n";
			L += ", [CodigoFiscal] nvarchar(20)\n";
			L += ", [FechaCobro] nvarchar(14)\n";
			L += ", [UsuarioCobro] nvarchar(80)\n";		
			L += ", [IMP] numeric (18,2)\n";
			
			L += ");";
			TTable.setQuery(L);
			TTable.ExecuteSQL();
			
			// Left as the source query so that activating "main" reads the new, empty table.
			TTable.setQuery("SELECT * FROM TMP_LTI");
			
		}catch(Exception ex) {		
			// Any exception from these statements is shown as an error message and not passed on.
			cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
		}
	}
	protected void FillCustomTable() {
		
		try {
			// Empties the table first, so repeated filters replace the rows and do not add to
			// them.
			TTable.ClearData("TMP_LTI");	
		
			//Obtenemos los impuestos
			gsGenericDataSource ORQ = new gsGenericDataSource(null);
			ORQ.setConnectionId("main");
			ORQ.setQuery("SELECT * FROM tm_Impuestos");
			ORQ.ActivateDataConnection(false);
			
			//Para cada cobro con medio de pago de propina metemos una línea en la tabla temporal
			
				GetDataSourceFindById("ventas").GetCursor().moveToFirst();
				// Walks every row of the current "ventas" cursor, starting from the first one.
				while(!GetDataSourceFindById("ventas").GetCursor().getCursor().isAfterLast()) {
					
					// Only payments whose payment medium type is "P" are copied; all other
					// payments are skipped.
					if (pBasics.isEquals(cTicket.getTipoMedio(GetDataSourceFindById("ventas").GetCursor().getString("MedioPago")), "P")){
						ContentValues as_ContentValues = new ContentValues();
						
						as_ContentValues.put("Caja", GetDataSourceFindById("ventas").GetCursor().getString("Caja"));
						// The ticket code is read as a float into a numeric(18,0) column.
						as_ContentValues.put("Codigo", GetDataSourceFindById("ventas").GetCursor().getFloat("Codigo"));
						
						String s = GetDataSourceFindById("ventas").GetCursor().getString("SerieFiscal");
						String c = GetDataSourceFindById("ventas").GetCursor().getString("CajaFiscal");
						// Stores the invoice string built from fiscal series, local id, fiscal
						// till and fiscal code, not the raw fiscal code.
						as_ContentValues.put("CodigoFiscal", cTicket.ObtenerInvoice(s, GetDataSourceFindById("ventas").GetCursor().getString("IdLocal"), c, GetDataSourceFindById("ventas").GetCursor().getFloat("CodigoFiscal")));
						
						as_ContentValues.put("FechaCobro", GetDataSourceFindById("ventas").GetCursor().getString("FechaCobro"));
						
						// Must match the query's column choice, because the cursor contains only
						// the user column that the query selected.
						if (!cTicket.isTipsOverCreationUser()){
							as_ContentValues.put("UsuarioCobro", cTicket.getNombreUsuario(GetDataSourceFindById("ventas").GetCursor().getString("UsuarioCobro")));	
						}else {
							as_ContentValues.put("UsuarioCobro", cTicket.getNombreUsuario(GetDataSourceFindById("ventas").GetCursor().getString("UsuarioTips")));	
						}
						// Tip amount that the grid footer sums.
						as_ContentValues.put("IMP", GetDataSourceFindById("ventas").GetCursor().getFloat("Importe"));
						TTable.Insert("TMP_LTI", as_ContentValues);												
					}					
					// Advances outside the if, so skipped rows still move the cursor and the loop
					// ends after the last row.
					GetDataSourceFindById("ventas").GetCursor().moveToNext();
				}
			
				
			// Resets the query and refreshes the cursor so the grid shows the rows just inserted.
			TTable.setQuery("SELECT * FROM TMP_LTI");
			TTable.RefreshCursor();
			
		}catch(Exception ex) {		
			cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
		}
	}	

}
