/*
 * Builds a report screen that counts, per client, the tickets with Estado 'A' whose FechaCobro
 * falls in a date range, which defaults to the current month. CreateDataConnection puts a grouped
 * query on td_CabecerasTicket into the "main" source and creates a scratch table TMP_TCL behind
 * the "resultado" source that the grid shows. FillCustomTable walks the "main" cursor, looks each
 * client up in tm_Clientes and inserts or adds into TMP_TCL, folding unknown clients into one row
 * with an empty code. The filter button rewrites the "main" query from the range editor and
 * refills the table, and Command_Generic prints the grid with the chosen dates.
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

/**
 * Grid report whose visible data is the local TMP_TCL table, refilled from the ticket query
 * whenever the view starts or the filter runs.
 */
public class aListadoTicketsCliente extends gsGenericData{

	/**
	 * Root of the inflated page, kept so Close can empty and release it.
	 */
	private LinearLayout TMP;
	/**
	 * The "resultado" source over TMP_TCL; assigned in CreateCustomTable, so FillCustomTable needs
	 * that to have run first.
	 */
	gsGenericDataSource TTable;
	
	/**
	 * Registers Codigo as the key field, inflates the page into base, marks the data kind as Grid,
	 * sets the help texts and takes menu and form references from the activity.
	 */
	public aListadoTicketsCliente(Object base,Context TheContext,cSiodroidActivity TheActivity) {
		super(null);
		
		context = TheContext;
		
		Claves.add("Codigo");
		
		InstantiatePage((LinearLayout)base,R.string.Tickets_por_Cliente);
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		
		TheActivity.setHelpCaption(R.string.Ayuda___Tickets_por_Cliente);
		TheActivity.setHelpMessage(R.string.HELPTICKETSPORCLIENTE);
		TheActivity.setSHelpCaption("Ayuda___Tickets_por_Cliente");
		TheActivity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportTicketsCliente));
		
		pEnum.pageLayout P = PageLayout;
		// Forces a single-page layout for this report.
		PageLayout=pEnum.pageLayout.Single;
		
		ActivityMenu = TheActivity.ActivityMenu;
		ActivityForm = TheActivity;
		
		// Routes data actions to ODAEL_MODULE, where the filter button is handled.
		setOnDataActionAlternative(ODAEL_MODULE);

	}	

	
	/**
	 * Inflates the assistpage layout into base; viewRoot becomes the body the editors are placed
	 * in, and the caption text goes both to the header view and to the card caption.
	 */
	public void InstantiatePage(LinearLayout base, int captionid) {
		// Inflate your view
		LayoutInflater inflater = (LayoutInflater)context.getSystemService
		      (Context.LAYOUT_INFLATER_SERVICE);
		TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, base);
		viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(captionid));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		
		setCardCaption(cCommon.getLanguageString(captionid));
		
	}

	
	/**
	 * After the base close, the inflated views are removed and the reference dropped; the null
	 * check makes a second call harmless.
	 */
	@Override
	public void Close(){
		super.Close();
		if (TMP!=null){
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
	}
	
	@Override
	public void CreateFields() {
		
		// These three fields mirror the TMP_TCL columns Codigo, Nombre and Unidades.
		FieldAdd("resultado","Codigo","DM_CODIGO_50",true,false,true);
		FieldAdd("resultado","Nombre","DM_NOMBRE_60",true,false);
		FieldAdd("resultado","Unidades","DM_NUMERIC_0DEC",false,false);
		
		
		EditorAdd("main",pEnum.EditorKindEnum.DateRange,"Ed_RangoFechas",null,20,71,260,66,"",null,"DM_NOMBRE_20",0);
		EditorAdd("main",pEnum.EditorKindEnum.Button,"Bt_ButtonTicketsFiltro",null,330,71,70,66,cCommon.getLanguageString("Filtrar"),GetDataSourceFindById("resultado"),false,"",0);
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);
		// The grid is bound to "resultado", so it shows TMP_TCL, not the raw ticket query.
		EditorAdd("main",pEnum.EditorKindEnum.Grid,"Gr_Documentos",null,10,135,-1,-1,cCommon.getLanguageString("Lista de Clientes"),GetDataSourceFindById("resultado"),true,"",0);		
		EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_CodFamilia",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50,170,100,cCommon.getLanguageString("Cod. Cliente"),GetDataSourceFindById("resultado").FieldCollectionFindByName("Codigo"),"DM_CODIGO_50",0);
		EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_CodArticulo",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50,170,200,cCommon.getLanguageString("Nombre cliente"),GetDataSourceFindById("resultado").FieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",0);
		EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Importe",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,110,cCommon.getLanguageString("Tickets"),GetDataSourceFindById("resultado").FieldCollectionFindByName("Unidades"),"DM_NUMERIC_0DEC",0);
		// The tickets column gets a sum footer with the "Total: " label, giving the total ticket
		// count across clients.
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));
		  
		
		// Clicking the button fires the Bt_ButtonTicketsFiltro action registered in CreateActions.
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
		
	}

	/**
	 * The default range is the whole current month: in a 30-day month FromDate is day 1 at
	 * 00:00:00 and ToDate is day 30 at 23:59:59.
	 */
	@Override
	public void CreateDataConnection() {
		pDateRange DT = new pDateRange();
		
		
		Date today = new Date();
		
		// getYear and getMonth are fed back into the same Date constructor, so the 1900 year
		// offset cancels out.
		DT.FromDate = new Date(today.getYear(),today.getMonth(),1,0,0,0);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(DT.FromDate);
		// getActualMaximum returns 28 to 31 for the month of FromDate, which sets the last day of
		// the range.
		int lastday = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		
		DT.ToDate = new Date(today.getYear(),today.getMonth(),lastday,23,59,59);
		
		// The SQL is the same in both branches; only the connection id differs, "main" or
		// "training", by the training flag.
		if (!cCore._TrainingUsuario)
			QueryAdd("main","select " + 
				"Cliente \"CLIENTE\"" +
				", count(*) \"UNIDADES\"" +
				" from td_CabecerasTicket" + 
				" where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(DT.FromDate) +
				"' and FechaCobro <= '" + pBasics.getFieldFromDate(DT.ToDate) +
				"' group by Cliente order by Cliente asc","main"
			);
		else
			QueryAdd("main","select " + 
					"Cliente \"CLIENTE\"" +
					", count(*) \"UNIDADES\"" + 
					" from td_CabecerasTicket" + 
					" where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(DT.FromDate) +
					"' and FechaCobro <= '" + pBasics.getFieldFromDate(DT.ToDate) +
					"' group by Cliente order by Cliente asc","training");
		
		// "resultado" starts with an empty query on the "internal" connection; CreateCustomTable
		// gives it the TMP_TCL query.
		QueryAdd("resultado","","internal");
		
		
		this.CreateCustomTable();
		
		// Activated only after the table exists and its select query is set.
		GetDataSourceFindById("resultado").ActivateDataConnection(false);
		
	}
	
	/**
	 * On the Custom action with code Bt_ButtonTicketsFiltro, the "main" query is rebuilt from the
	 * date range, with no FechaCobro bounds when AllDates is set, and TMP_TCL is refilled. It
	 * returns true for every action.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener(){
		@Override
		public Boolean OnDataActionExecute(gsAction pActionRef){
			switch (pActionRef.getAction()){
				case Custom:
					if (pBasics.isEquals(pActionRef.getCodigo(),"Bt_ButtonTicketsFiltro")){
						
						pDateRange DR = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
						
						if (DR.AllDates){
						
							gsGenericDataSource GD = GetDataSourceFindById("main");
							
							// Closed, requeried and reopened so the cursor reflects the new query
							// before the table is refilled.
							GD.CloseDataConnection();
							
							GD.setQuery("select" + 
									" Cliente \"CLIENTE\"" +
									", count(*) \"UNIDADES\"" +
									" from td_CabecerasTicket" +
									" where Estado = 'A'" +
									"group by Cliente order by Cliente asc");
							
							GD.ActivateDataConnection(false);
						}else{
							
							gsGenericDataSource GD = GetDataSourceFindById("main");
							
							GD.CloseDataConnection();
							
							GD.setQuery("select" + 
									" Cliente \"CLIENTE\"" +
									", count(*) \"UNIDADES\"" +
									" from td_CabecerasTicket" +
									" where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + 
									"' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "'" +
									" group by Cliente order by Cliente asc");
							
							GD.ActivateDataConnection(false);
						}

						
						// Rebuilds TMP_TCL from the refreshed "main" cursor so the grid shows the
						// new range.
						aListadoTicketsCliente.this.FillCustomTable(null, null);
						
					}				
					break;
				default:
					break;
			}
			return true;
		}
	};
	
	/**
	 * Unwraps the grid editor to its gsEditGrid and hands it to aListadoFramework with the report
	 * title and dates; AllDates passes null for both dates.
	 */
	public void Command_Generic(pEnum.PrintAction pAction){
		
		gsEditGrid TheGrid = (gsEditGrid)((gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent();
		
		pDateRange DR = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
		
		if (DR.AllDates){
			aListadoFramework.doPrintCommand(pAction, TheGrid, (cSiodroidActivity)ActivityForm, cCommon.getLanguageString(R.string.Tickets_por_Cliente), aListadoFramework.getParsedDates(null, null));
		}else{
			aListadoFramework.doPrintCommand(pAction, TheGrid, (cSiodroidActivity)ActivityForm, cCommon.getLanguageString(R.string.Tickets_por_Cliente), aListadoFramework.getParsedDates(DR.FromDate, DR.ToDate));
		}
		
	}		
	
	@Override
	public void CreateToolBar() {
	}
	
	@Override
	public void CreateFilterBar(){
	}
	
	@Override
	public void CreateFooterBar(){
	}	
	
	@Override
	public void CreateActions() {
		
		// The action name matches the button name, which is how ODAEL_MODULE recognises it.
		ActionAdd("main",0,"Bt_ButtonTicketsFiltro","Bt_ButtonTicketsFiltro",pEnum.ToolBarAction.Custom,"main");
	}		
	
	@Override
	public void ViewInitialized() {
		
		// Fills TMP_TCL with the default-month data once the view is ready.
		FillCustomTable(null,null);
	}	
	
	/**
	 * Drops and recreates TMP_TCL so each build starts from an empty table, then points
	 * "resultado" at it. Any exception is shown as an error message and the remaining steps are
	 * skipped.
	 */
	protected void CreateCustomTable(){
		
		try{
			
			TTable = GetDataSourceFindById("resultado");
			
			TTable.setQuery("DROP TABLE [TMP_TCL]");
			
			TTable.ExecuteSQL();
			
			String sql = "CREATE TABLE [TMP_TCL] (\n" +
				"  [Codigo] nvarchar(50)\n" +
				"" +
				", [Nombre] nvarchar(80)\n" +
				", [Unidades] numeric (18,2)\n" +
				"" +
				");";
			
			TTable.setQuery(sql);
			
			TTable.ExecuteSQL();
			
			// Leaves the source query selecting the whole table for the grid.
			TTable.setQuery("SELECT * FROM TMP_TCL");
			
		} catch (Exception e) {
			cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(),e.getStackTrace());
		}
	}
	
	// Doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String sqlQuote(String value){
		// Null stays null; a value such as A'B becomes A''B.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Clears TMP_TCL, then for each grouped row of "main" runs one tm_Clientes lookup and one
	 * TMP_TCL lookup, inserting a new row or adding to an existing one.
	 */
	protected void FillCustomTable(String pFilter,String Nombre){
		
		try{	
			
			TTable.ClearData("TMP_TCL");
			
			gsGenericDataSource GS = GetDataSourceFindById("main");
			
			
			// Temporary source on the "main" connection, reused for every client lookup and
			// destroyed at the end.
			gsGenericDataSource GD = new gsGenericDataSource(null);
			
			GD.setConnectionId("main");
			
			GD.setQuery("select * from tm_Clientes");
			
			ContentValues CV = null;
			
			GD.ActivateDataConnection(false);
			
			// Walks the grouped ticket cursor from the first row until it is past the last.
			for (GS.GetCursor().moveToFirst(); GS.GetCursor().getCursor().isAfterLast() == false; GS.GetCursor().moveToNext()) {
				
				CV = pBasics.getRecord(GS.GetCursor().getCursor());
				
				GD.setQuery("select * from tm_Clientes where Codigo = '" + sqlQuote(CV.getAsString("CLIENTE")) + "'");
				
				GD.RefreshCursor();
				
				GD.GetCursor().moveToFirst();
				
				float ImAux;
				ContentValues CVV = null;
				
				// CVV stays null when the client code has no tm_Clientes record.
				if (GD.GetCursor().getCount()>0)
					CVV = pBasics.getRecord(GD.GetCursor().getCursor());
				
				
				
				if (CVV!=null){
					
					// Checks whether this client already has a row; if so the counts are added,
					// else a new row is inserted.
					TTable.setQuery("SELECT * FROM TMP_TCL where Codigo = '" + sqlQuote(CVV.getAsString("Codigo")) + "'");
					TTable.RefreshCursor();
					TTable.GetCursor().moveToFirst();
					
					
					ContentValues CVVV = null;
					if (TTable.GetCursor().getCount()>0)
						CVVV = pBasics.getRecord(TTable.GetCursor().getCursor());
					
					if (CVVV==null){
						
						ContentValues new_record = new ContentValues();
						new_record.put("Codigo", CVV.getAsString("Codigo"));
						new_record.put("Nombre", CVV.getAsString("Nombre"));
						new_record.put("Unidades",  CV.getAsFloat("UNIDADES"));
						
						TTable.Insert("TMP_TCL", new_record);
						
					}else{
						
						ContentValues update_record = new ContentValues();
						
						
						
						// Adds the incoming count to the stored one, e.g. a stored 3 plus an
						// incoming 2 gives 5.
						ImAux = CVVV.getAsFloat("Unidades") + CV.getAsFloat("UNIDADES");
						
						update_record.put("Unidades", ImAux);
						
						
						
						// Only Unidades is rewritten; code and name stay as first inserted.
						TTable.Modify("TMP_TCL", update_record, "Codigo=?", new String[]{CVV.getAsString("Codigo")});
						
					}	
					
				}else{
					
					// Tickets whose client is not in tm_Clientes are grouped as cash sales
					TTable.setQuery("SELECT * FROM TMP_TCL where Codigo = ''");
					TTable.RefreshCursor();
					TTable.GetCursor().moveToFirst();
					
					
					ContentValues CVVV = null;
					if (TTable.GetCursor().getCount()>0)
						CVVV = pBasics.getRecord(TTable.GetCursor().getCursor());
					
					if (CVVV==null){
						
						ContentValues new_record = new ContentValues();
						// The empty code marks the single shared row for unknown clients, so every
						// unmatched ticket group accumulates here.
						new_record.put("Codigo", "");
						new_record.put("Nombre", cCommon.getLanguageString("VENTAS CONTADO"));
						new_record.put("Unidades",  CV.getAsFloat("UNIDADES"));
						
						TTable.Insert("TMP_TCL", new_record);
						
					}else{
						
						ContentValues update_record = new ContentValues();
						
						
						
						ImAux = CVVV.getAsFloat("Unidades") + CV.getAsFloat("UNIDADES");
						
						update_record.put("Unidades", ImAux);
						
						
						
						// Updates that shared row, matched by its empty code.
						TTable.Modify("TMP_TCL", update_record, "Codigo=?", new String[]{""});
						
					}	
					
					
					
				}
				
				
			}
			
			// Releases the lookup source before the grid query is refreshed.
			GD.CloseDataConnection();
			GD.Destroy();
			
			// The grid reads the finished table ordered by client name.
			TTable.setQuery("SELECT * FROM TMP_TCL order by Nombre");
			
			TTable.RefreshCursor();
			
		} catch (Exception e) {
			// An exception stops the loop, leaving rows already written in TMP_TCL, and is shown
			// as an error message.
			cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(),e.getStackTrace());
		}
	}	
}
