/*
 * Builds a sales-by-family report: ticket lines are summed per article, then each article's totals
 * are added into its family's row in the temporary table TMP_LVF, which feeds the grid.
 * CreateDataConnection sets up the per-article query on the "main" data source for the current
 * month, and ViewInitialized fills the family table. After that, the filter button's action
 * rebuilds that query from the date-range editor and refills the table. The "resultado" data
 * source is shared by CreateCustomTable and FillCustomTable, so the table must be created before
 * any fill. Command_Generic sends the grid's rows to aListadoFramework for printing.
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
import com.zenvatix.siodroid.pInformesLauncher;

import java.util.Calendar;
import java.util.Date;

public class aListadoVentasFamilias extends gsGenericData{
	
	/**
	 * Holds what inflate returned in InstantiatePage. Because a parent is passed to inflate, this
	 * is the parent container svRootUI itself, not the inflated page.
	 */
	private LinearLayout     TMP;
	
	/**
	 * The "resultado" data source, set in CreateCustomTable and used by FillCustomTable. The local
	 * variables of the same name inside ODAEL_MODULE hide this field and point to "main" instead.
	 */
	gsGenericDataSource TTable		;

	public aListadoVentasFamilias(Object svRootUI, Context context, cSiodroidActivity FormPadre) {
		super(null);

		this.context = context;
		// Codigo, the family code, is the row key of the grid's data.
		Claves.add("Codigo");

		InstantiatePage((LinearLayout) svRootUI, R.string.Ventas_por_Familia);
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		FormPadre.setHelpCaption(R.string.Ayuda___Ventas_por_Familia);
		FormPadre.setHelpMessage(R.string.HELPVENTASPORFAMILIA);
		FormPadre.setSHelpCaption("Ayuda___Ventas_por_Familia");
		FormPadre.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasFamilias));

		pEnum.pageLayout TMPPageLayout = PageLayout;
		PageLayout = pEnum.pageLayout.Single;
		
		ActivityMenu = FormPadre.ActivityMenu;
		ActivityForm = FormPadre;
		
		((pInformesLauncher) ActivityForm).print_showticketprinter = true;
		// ODAEL_MODULE is a field initializer, so it has already run once super(null) returns and
		// is not null here.
		setOnDataActionAlternative(ODAEL_MODULE);

	}
	
	public void InstantiatePage(LinearLayout llcTMP, int iTabLiteral) {

		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null root, inflate attaches the page to llcTMP and returns llcTMP, so the
		// findViewById calls below search the whole container.
		TMP = (LinearLayout) vi.inflate(R.layout.assistpage, llcTMP);

		viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
		
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(iTabLiteral));
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		setCardCaption(cCommon.getLanguageString(iTabLiteral));

	}
	
	@Override
	public void Close(){

		super.Close();
		// Clearing the views and nulling TMP makes a second Close skip this block.
		if (TMP != null) {
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}

	}

	@Override
	public void CreateFields() {

		Boolean LBTrue = true;
		Boolean LBFalse = false;

		// These four fields of "resultado" have the same names as the columns of TMP_LVF, so the
		// SELECT * on that table maps onto them.
		FieldAdd("resultado", "Codigo", "DM_CODIGO_50", LBTrue, LBFalse, LBTrue);
		FieldAdd("resultado", "Nombre", "DM_NOMBRE_60", LBTrue, LBFalse);
		FieldAdd("resultado", "Unidades", "DM_NUMERIC_3DEC", LBFalse, LBFalse);
		FieldAdd("resultado", "Importe", "DM_MONEY", LBFalse, LBFalse);

		EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 70, 66, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("resultado"), LBFalse, "", 0);
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(LBTrue);

		EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, cCommon.getLanguageString("Lista de Familias"), GetDataSourceFindById("resultado"), LBTrue, "", 0);
		
		// Grid columns are bound by field, not by position: Ed_CodArticulo shows the family name
		// (Nombre), not an article code.
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodFamilia", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 100, cCommon.getLanguageString("Cod. Familia"), GetDataSourceFindById("resultado").FieldCollectionFindByName("Codigo"), "DM_CODIGO_50", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 200, cCommon.getLanguageString("Familia"), GetDataSourceFindById("resultado").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Unidades", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Unidades"), GetDataSourceFindById("resultado").FieldCollectionFindByName("Unidades"), "DM_NUMERIC_3DEC", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Total"), GetDataSourceFindById("resultado").FieldCollectionFindByName("Importe"), "DM_MONEY", 0);
		
		// Unidades and Importe get a Sum operation with a label, giving grid footers that total
		// all family rows.
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Unidades").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Unidades").setColumnOperationLiteral(cCommon.getLanguageString("Unid.: "));
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

		// Links the button to the action of the same name registered in CreateActions, which
		// ODAEL_MODULE handles.
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));

	}

	@Override
	public void CreateDataConnection() {

		//Conexiones de datos
		String TMPFilter = "";
		// The default range is the current month. For a day in February of a non-leap year,
		// FromDate is the 1st at 00:00:00 and ToDate is the 28th at 23:59:59, from
		// getActualMaximum.
		pDateRange dateRange = new pDateRange();

		Date dAux = new Date();
		dateRange.FromDate = new Date(dAux.getYear(), dAux.getMonth(), 1, 0, 0,0);
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(dateRange.FromDate);
		dateRange.ToDate = new Date(dAux.getYear(), dAux.getMonth(), cal.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
		
		// The same per-article query is registered on the "training" connection when the training
		// user flag is set, and on "main" otherwise.
		if (!cCore._TrainingUsuario){
			// Sums units and amounts per article over lines not in state 'D' of tickets in state
			// 'A', within the paid-date range. Each value is rounded to the decimals from cZReport
			// before summing.
			QueryAdd("main", "select LINT.Articulo \"ARTICULO\", sum (round(LINT.Unidades," + cZReport.GetDecimales(false) + ")) \"UNI\", sum(round(LINT.ImporteTotal," + cZReport.GetDecimales(true) + ")) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(dateRange.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(dateRange.ToDate) + "' group by LINT.Articulo order by LINT.Articulo asc", "main");
		}
		else {
			QueryAdd("main", "select LINT.Articulo \"ARTICULO\", sum (round(LINT.Unidades," + cZReport.GetDecimales(false) + ")) \"UNI\", sum(round(LINT.ImporteTotal," + cZReport.GetDecimales(true) + ")) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(dateRange.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(dateRange.ToDate) + "' group by LINT.Articulo order by LINT.Articulo asc", "training");
		}
		// The empty query on "internal" is only a placeholder; CreateCustomTable replaces it with
		// a select on TMP_LVF before the connection is activated.
		QueryAdd("resultado", TMPFilter, "internal");
		
		// Creación de tabla virtual
    	CreateCustomTable();
		
		// Propiedades de las conexiones de datos
		GetDataSourceFindById("resultado").ActivateDataConnection(false);
	}
	
	/**
	 * Prints or exports the family grid. Columns and summary fields are described by name to
	 * aListadoFramework.IntraListado, and the header dates come from the date-range editor.
	 */
	public void Command_Generic(pEnum.PrintAction iAction){
		
		gsEditGrid TMPEdit = (gsEditGrid) (((gsAbstractEditGrid) GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent());
		
		// Inicializamos datos
		aListadoFramework.IntraListado TMPCls = new aListadoFramework.IntraListado();
		TMPCls.mDataSource = GetDataSourceFindById("resultado");
		TMPCls.mPrint2Lines = true;
		
		// Definimos las columnas
		TMPCls.AddPrintField("Codigo", "Cod. Familia", 14, false, 1);
		TMPCls.AddPrintField("Nombre", "Familia", -1, false, 1);
		TMPCls.AddPrintField("Unidades", "Unidades", 18, false, 2);		
		TMPCls.AddPrintField("Importe", "Total", -1, true, 2);
		
		// Definimos las columnas sumarizables
		TMPCls.AddPrintSumarizeField("Unidades", "Unidades", -1, true, 1);
		TMPCls.AddPrintSumarizeField("Importe", "Total", -1, true, 2);		
		
		pDateRange dateRange = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
		
		// With AllDates set, null dates are passed so the header carries no range; otherwise the
		// editor's From and To dates are used.
		if (dateRange.AllDates)
		aListadoFramework.doPrintCommand(iAction, TMPEdit, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Ventas_por_Familia), aListadoFramework.getParsedDates(null, null), TMPCls);
		else aListadoFramework.doPrintCommand(iAction, TMPEdit, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Ventas_por_Familia), aListadoFramework.getParsedDates(dateRange.FromDate, dateRange.ToDate), TMPCls);
		
	}
	
	@Override
	public void CreateActions() {
		
		ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");

	}
	
	/**
	 * Handles the filter button and rebuilds the per-article query from the editor's range. Other
	 * action kinds fall through without doing anything. It returns true for every action.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
		public Boolean OnDataActionExecute(gsAction pActionRow){
			
			switch(pActionRow.getAction()){
			case Custom:
				if (pBasics.isEquals(pActionRow.getCodigo(), "Bt_ButtonTicketsFiltro")){
					
					pDateRange dateRange = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
					
					// With AllDates, the query has no FechaCobro condition, so every accepted
					// ticket line counts.
					if (dateRange.AllDates){
						gsGenericDataSource TTable = GetDataSourceFindById("main");
						TTable.setQuery("select LINT.Articulo \"ARTICULO\", sum (round(LINT.Unidades," + cZReport.GetDecimales(false) + ")) \"UNI\", sum(round(LINT.ImporteTotal," + cZReport.GetDecimales(true) + ")) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D' group by LINT.Articulo order by LINT.Articulo asc");
						TTable.RefreshCursor();
					}
					else {
						gsGenericDataSource TTable = GetDataSourceFindById("main");
						TTable.setQuery("select LINT.Articulo \"ARTICULO\", sum (round(LINT.Unidades," + cZReport.GetDecimales(false) + ")) \"UNI\", sum(round(LINT.ImporteTotal," + cZReport.GetDecimales(true) + ")) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(dateRange.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(dateRange.ToDate) + "' group by LINT.Articulo order by LINT.Articulo asc");
						TTable.RefreshCursor();
					}
					
					// The family table is built from the "main" cursor, so it must be refilled
					// after every refresh of that cursor, or the grid keeps the previous totals.
					FillCustomTable(null, null);
					
				}
				break;
			default:
				break;
			}
			return true;
		}
	};

	@Override
	public void ViewInitialized() {
		
		// Fills the family table from the month query set up in CreateDataConnection.
		FillCustomTable(null, null);
		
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
	 * Drops and recreates TMP_LVF, then leaves "resultado" pointing at SELECT * FROM TMP_LVF. Any
	 * exception is shown through ShowAbstractMessage and not thrown, and the steps after the
	 * failing one are skipped.
	 */
	protected void CreateCustomTable() {

	   	try {		
	   		
	   		// Borramos la tabla TMP
	   		TTable = GetDataSourceFindById("resultado");		
			TTable.setQuery("DROP TABLE [TMP_LVF]");
			TTable.ExecuteSQL();

				// Instrucción SQL para la creación de la tabla temporal
				String Tsql =		"CREATE TABLE [TMP_LVF] ("
		             	+"\n  [Codigo] nvarchar(50)"
           			 	+"\n, [Nombre] nvarchar(80)"
           			 	+"\n, [Unidades] numeric (18,2)"
           			 	+"\n, [Importe] numeric (18,2)"
           			 	+"\n" + ");";

				// Ejecutar la instrucción SQL
				TTable.setQuery(Tsql);
				TTable.ExecuteSQL();

	    	// Instrucción para cargar la tabla vacia
			TTable.setQuery("SELECT * FROM TMP_LVF");

    	}catch (Exception e) { 
    		cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage() , e.getStackTrace()); 
    	}		

	}
	
	/**
	 * Empties TMP_LVF, then walks the per-article cursor of "main" and folds each article's totals
	 * into its family's row. Articles with no match in tm_Articulos, or whose Familia has no match
	 * in tm_Familias, add nothing. AParser1 and AParser2 are not read.
	 */
	protected void FillCustomTable(String AParser1, String AParser2) {	
		
	   	try {
        	
	   		// Vaciamos la tabla temporal
	   		TTable.ClearData("TMP_LVF");
	   		
	   		// Variables temporales
	   		ContentValues TMPArticulo = null;
	   		ContentValues TMPFamilia = null;
	   		ContentValues TMPTemporal = null;
	   		ContentValues TMPRegtIn = null;    	
	   		
	   		Double TMP_CT_UNI = null;
	   		Double TMP_CT_IMP = null;
	   		
	   		gsGenericDataSource TMPDataArticulos = null;
	   		gsGenericDataSource TMPDataFamilias = null;
	   		// Each row of this cursor has ARTICULO, UNI and IMP, the aliases used in the queries.
	   		gsGenericDataSource inDataLT = GetDataSourceFindById("main");
	   		
	   		// Creamos la conexion con tm_articulos
	   		TMPDataArticulos = new gsGenericDataSource(null);
			TMPDataArticulos.setConnectionId("main");
	   		TMPDataArticulos.setQuery("select * from tm_Articulos");
	   		TMPDataArticulos.ActivateDataConnection(false);
	   		
	   		// Creamos la conexion con tm_familias
	   		TMPDataFamilias = new gsGenericDataSource(null);
			TMPDataFamilias.setConnectionId("main");
		   	TMPDataFamilias.setQuery("select * from tm_Familias");
		   	TMPDataFamilias.ActivateDataConnection(false);
	   		
	   		// Empezamos a recorrer la consulta original
	   		inDataLT.GetCursor().moveToFirst();
	   		// The loop ends only when the cursor passes its last row. An empty result leaves
	   		// TMP_LVF empty.
	   		while (!inDataLT.GetCursor().getCursor().isAfterLast()) {
	   			
	   			// Buscamos su Artículo
	   			TMPRegtIn = pBasics.getRecord(inDataLT.GetCursor().getCursor());
	   			// Codes are put into the SQL text through EscapeSQL so a quote inside a code
	   			// cannot end the literal.
	   			TMPDataArticulos.setQuery("select * from tm_Articulos where Codigo = '" + EscapeSQL(TMPRegtIn.getAsString("ARTICULO")) + "'");
	   			TMPDataArticulos.RefreshCursor();
	   			TMPDataArticulos.GetCursor().moveToFirst();
	   			if (TMPDataArticulos.GetCursor().getCount() > 0)
		   			TMPArticulo = pBasics.getRecord(TMPDataArticulos.GetCursor().getCursor());
	   			else TMPArticulo = null;
	   			
	   			// The family lookup is nested here because it needs the article's Familia value.
	   			if (TMPArticulo != null) {
	   				
	   				// Buscamos su familia
	   				// Si encontramos la familia para el articulo, y no la habiamos procesado ya, la añadimos
	    			TMPDataFamilias.setQuery("select * from tm_Familias where Codigo = '" + EscapeSQL(TMPArticulo.getAsString("Familia")) + "'");
	    			TMPDataFamilias.RefreshCursor();
	    			TMPDataFamilias.GetCursor().moveToFirst();
	    			if (TMPDataFamilias.GetCursor().getCount() > 0)
	    				TMPFamilia = pBasics.getRecord(TMPDataFamilias.GetCursor().getCursor());
		   			else TMPFamilia = null;

	   				if (TMPFamilia != null) {
		   				
	   	    			// Buscamos su Código en la tabla temporal
	   	    			TTable.setQuery("SELECT * FROM TMP_LVF where Codigo = '" + EscapeSQL(TMPFamilia.getAsString("Codigo")) + "'");
	   	    			// Looks for an existing row for this family so that several articles of
	   	    			// one family collapse into a single row.
	   	    			TTable.RefreshCursor();
	   	    			TTable.GetCursor().moveToFirst();
	   	    			if (TTable.GetCursor().getCount() > 0)
	   		   				TMPTemporal = pBasics.getRecord(TTable.GetCursor().getCursor());
	   		   			else TMPTemporal = null;
	   		   			
	   	    			// The family's first article inserts the row with its own totals.
	   	    			if (TMPTemporal == null) {
	   	    				
	   	    				// Insertar el registro en la temporal
	   	    				ContentValues TMPValores = new ContentValues();
	   	    				TMPValores.put("Codigo", TMPFamilia.getAsString("Codigo"));
	   	    				TMPValores.put("Nombre", TMPFamilia.getAsString("Nombre"));
	   	    				TMPValores.put("Unidades", TMPRegtIn.getAsDouble("UNI"));
	   	    				TMPValores.put("Importe", TMPRegtIn.getAsDouble("IMP"));
	   	    				
	   	    				TTable.Insert("TMP_LVF", TMPValores);
	   	    				
	   	    			}
	   	    			else {
	   	    				
	   	    				// Actualizar el registro
	   	    				ContentValues TMPValores = new ContentValues();
	   	    				// The stored totals are read back as Double and the new article's
	   	    				// totals are added to them. The columns are numeric(18,2).
	   	    				TMP_CT_IMP = TMPTemporal.getAsDouble("Importe");
	   	    				TMP_CT_UNI = TMPTemporal.getAsDouble("Unidades");
	   	    				
	   	    				// Example: if F1 already holds Unidades 2 and Importe 10.00, and the
	   	    				// next F1 article has UNI 3 and IMP 4.50, the row becomes 5 and 14.50.
	   	    				TMPValores.put("Unidades", (TMP_CT_UNI + TMPRegtIn.getAsDouble("UNI")));
		   	    			TMPValores.put("Importe", (TMP_CT_IMP + TMPRegtIn.getAsDouble("IMP")));
		   	    			
		   	    			// The update matches on Codigo through a bound argument, so this code
		   	    			// needs no escaping.
		   	    			TTable.Modify("TMP_LVF", TMPValores, "Codigo=?", new String[]{ TMPFamilia.getAsString("Codigo") });
		   	    			
	   	    			}
	   		   			
	   				}   				
	   				
	   			}

	   			// Avanzar
	   			inDataLT.GetCursor().moveToNext();
	   			
	   		}
	   		
	   		// Cerramos las conexiones abiertas
	   		TMPDataFamilias.CloseDataConnection();
 			// The two lookup sources are created on each call, so they are closed and destroyed
 			// here at the end of the call.
 			TMPDataFamilias.Destroy();
 			
 			TMPDataArticulos.CloseDataConnection();
 			TMPDataArticulos.Destroy();
	   		
	   		// Refrescar el cursor de esta ediccion
	   		TTable.setQuery("SELECT * FROM TMP_LVF");
	   		// Points "resultado" back at the whole table, since the loop left it filtered on the
	   		// last family looked up.
	   		TTable.RefreshCursor();

	   	}catch(Exception e){ 
    		cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage() , e.getStackTrace()); 
	   	}
	}

	// Duplica las comillas simples para usar el valor dentro de un literal SQL
	private static String EscapeSQL(String value) {
		// Doubles each single quote; for example, O'Neil becomes O''Neil.
		if (value == null) return null;
		return value.replace("'", "''");
	}

}
