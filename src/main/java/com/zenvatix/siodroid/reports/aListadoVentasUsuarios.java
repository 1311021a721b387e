/*
 * Builds a report screen that totals ticket payments per user over a date range and shows them in
 * a grid and a pie chart. CreateDataConnection registers a "ventas" query joining payments with
 * ticket headers for the current month, plus a "main" source on the internal connection that
 * CreateCustomTable points at the temporary table TMP_VTM. FillCustomTable walks the "ventas"
 * cursor, which is ordered by user, and folds each user's rows into one TMP_VTM row whose amount
 * subtracts payments whose medium type is "P". ViewInitialized fills the table once, and the
 * filter button rebuilds the "ventas" query from the date range editor and fills it again.
 * Command_Generic prints or exports the "main" rows.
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
import com.zenvatix.siobase.gateway.gsAbstractEditDateRange;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.pInformesLauncher;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class aListadoVentasUsuarios extends gsGenericData {
	/**
	 * Root view inflated by InstantiatePage; Close empties it and drops the reference.
	 */
	private LinearLayout TMP;
    /**
     * The act argument is later cast to pInformesLauncher, so any other activity type raises
     * ClassCastException here.
     */
    public aListadoVentasUsuarios(Object parentForm, Context Ctx, cSiodroidActivity act) {
      super (null);

      context=Ctx;

      Claves.add("Codigo");
 		
      InstantiatePage((LinearLayout) parentForm, R.string.Ventas_por_Usuario);
        
      this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
      
      act.setHelpCaption(R.string.Ayuda___Ventas_por_Usuario);
      act.setHelpMessage(R.string.HELPVENTASUSUARIO);
      act.setSHelpCaption("Ayuda___Ventas_por_Usuario");
      act.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasUsuarios));
    
      // Both branches add two layers and differ only in the width passed (640 on large screens, -1
      // otherwise); editors created in CreateFields pass 0 or 1 as their last argument.
      if (pBasics.isPlus8Inch()) {

    	  this.AddLayer(false, 640, false);
			this.AddLayer(false, 640, false);
			  
			this.PageLayout=pEnum.pageLayout.Manual; 
		
	  } else {
		  
			this.AddLayer(false, -1, false);
			this.AddLayer(false, -1, false);
				  
			this.PageLayout=pEnum.pageLayout.Manual; 
	  }
      
      this.ActivityMenu = act.ActivityMenu;
      this.ActivityForm=act;
      ((pInformesLauncher)ActivityForm).print_showticketprinter=true;
      
      //Add the alternative onDataAction for the alternative Actions
      setOnDataActionAlternative(ODAEL_MODULE);
    }

    /**
     * Inflates the assistpage layout into the container, keeps its body as viewRoot, and sets both
     * the visible caption (in bold) and the card caption from the same localized string.
     */
    public void InstantiatePage(LinearLayout container,int  Caption){
    	TMP = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
    			.inflate(R.layout.assistpage, container);
        this.viewRoot=(RelativeLayout)TMP.findViewById(R.id.assistpagebody);
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(Caption));
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        
        setCardCaption(cCommon.getLanguageString(Caption));
    }
    
    /**
     * The null check lets Close run more than once without failing on the already released layout.
     */
    @Override
    public void Close(){
    	super.Close();
    	
    	if (TMP!=null) {
    		TMP.removeAllViews();
    		TMP.removeAllViewsInLayout();
    		TMP=null;
    	}
    }
    
    @Override
    public void ManuallyCreateComponents() {
      
    	// Presets the date range editor to the whole current month. For example, in February of a
    	// non-leap year it gets 1 Feb 00:00:00 to 28 Feb 23:59:59 and is put in Month mode.
    	pDateRange Rango = new pDateRange();

    	Calendar FirstDayOfThisMonth;
    	Calendar LastDayOfthisMonth;
    	
    	int Year=java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
    	int Month=java.util.Calendar.getInstance().get(java.util.Calendar.MONTH);
    	
		FirstDayOfThisMonth=java.util.Calendar.getInstance();
		FirstDayOfThisMonth.set(Year,Month,1,0,0,0);
		Rango.FromDate=FirstDayOfThisMonth.getTime();
		
		LastDayOfthisMonth=java.util.Calendar.getInstance();
		// getActualMaximum is read from a calendar still holding the current date, so it gives the
		// length of this month.
		LastDayOfthisMonth.set(Year,Month,LastDayOfthisMonth.getActualMaximum(Calendar.DAY_OF_MONTH),23,59,59);
		Rango.ToDate=LastDayOfthisMonth.getTime();
		  	
		gsAbstractEditDateRange ed = ((gsAbstractEditDateRange)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference());

		ed.setFromDate(Rango.FromDate);
		ed.setToDate(Rango.ToDate);
		ed.setDateRangeMode(pEnum.DateRangeModeEnum.Month);
	}   
    
    @Override
    public void CreateFields(){
      
      // These three field names must match the TMP_VTM columns created in CreateCustomTable,
      // because "main" reads that table with SELECT *.
      FieldAdd("main", "USUARIO", "DM_CODIGO_20", false,false);
      FieldAdd("main", "IMP", "DM_MONEY", false,false);
	  // The unbound user name field is declared with USUARIO as its last argument; FillCustomTable
	  // fills its column directly with cTicket.getNombreUsuario.
	  FieldAdd("main", "Unbound_Nombre_Usuario", "DM_NOMBREUSUARIOS",false, true, true, "USUARIO");

      EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "" , null, "DM_NOMBRE_20",0);
      
      EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 70, 66, cCommon.getLanguageString("Filtrar"), this.GetDataSourceFindById("main"), false, "",0);
      GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);        
   
      //Document total Grid
      EditorAdd("main" ,pEnum.EditorKindEnum.Grid,"Gr_Documentos", null, 10, 135, -1, -1, cCommon.getLanguageString("Ventas por Usuario"), GetDataSourceFindById("main"), true, "",0);
      // Ed_Usuario and Ed_Importe take the grid as their parent, so they act as the grid's two
      // columns.
      EditorAdd("main" ,pEnum.EditorKindEnum.Edit,"Ed_Usuario", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 200,cCommon.getLanguageString("Usuario"), GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Nombre_Usuario") , "DM_NOMBRE_60",0);
      EditorAdd("main" ,pEnum.EditorKindEnum.Edit,"Ed_Importe", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110,cCommon.getLanguageString("Total"), GetDataSourceFindById("main").FieldCollectionFindByName("IMP") , "DM_MONEY",0);

      EditorAdd("main", pEnum.EditorKindEnum.Chart, "Gr_Chart", null, 10, 135, -1, -1,cCommon.getLanguageString(R.string.Lista_de_Usuarios), GetDataSourceFindById("main"), true, "",1);

      GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartSeriesTitle(cCommon.getLanguageString(R.string.Ventas_por_Usuario));
      // The chart takes its slice labels from the user name column and its slice sizes from IMP,
      // both in the "main" source.
      GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartCategoryField("Unbound_Nombre_Usuario");
      GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartValueField("IMP");
      GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartType(pEnum.ChartType.Pie);
      GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartInitiallyFreezed(false);  
      
      // Adds a footer under the amount column that sums IMP over all rows, labelled "Total: ".
      GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
      GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));
      
      // Links the button to the custom action registered in CreateActions; ODAEL_MODULE recognises
      // that action by its code.
      GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));      
    }

    @Override
    public void CreateFooterBar() {
    }
    
    @Override
    public void CreateToolBar() {
    }

    @Override
    public void CreateDataConnection(){  
      //fill ventas for the current month
    	
    	pDateRange Rango = new pDateRange();

    	Date today = new Date();
		// The deprecated Date constructor takes the year minus 1900, which is what getYear
		// returns, so FromDate is day 1 of this month at midnight.
		Rango.FromDate= new Date(today.getYear() ,today.getMonth() ,1,0,0,0);
		Calendar c = Calendar.getInstance();
		c.setTime(Rango.FromDate);
		// c holds FromDate, so ToDate is the last day of the same month at 23:59:59, e.g. 30 April
		// for any day in April.
		Rango.ToDate= new Date(today.getYear() ,today.getMonth() ,c.getActualMaximum(Calendar.DAY_OF_MONTH) ,23,59,59);
    	
        // In training mode the same SQL runs against the "training" connection instead of "main".
        // It keeps payments whose header has Estado 'A' and whose own Estado is not 'D', joined on
        // ticket code and till. The ORDER BY on user is required by the grouping in
        // FillCustomTable.
        if (!cCore._TrainingUsuario) 
        	this.QueryAdd("ventas", "select COBT.UsuarioCreacion \"USUARIO\", COBT.Importe \"IMP\", "
      			  + "COBT.MedioPago \"MEDIOPAGO\" from td_CobrosTicket COBT, td_CabecerasTicket CABT "
			      + "where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja "
			      + "and CABT.Estado = 'A' and COBT.Estado <> 'D' "
			      + "and FechaCobro >= '" + pBasics.getFieldFromDate(Rango.FromDate) + "' "
			      + "and FechaCobro <= '" + pBasics.getFieldFromDate(Rango.ToDate) + "' "
			      + "order by COBT.UsuarioCreacion asc", "main");
        else
         	this.QueryAdd("ventas", "select COBT.UsuarioCreacion \"USUARIO\", COBT.Importe \"IMP\", "
    			  + "COBT.MedioPago \"MEDIOPAGO\" from td_CobrosTicket COBT, td_CabecerasTicket CABT "
    		      + "where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja "
    		      + "and CABT.Estado = 'A' and COBT.Estado <> 'D' "
    		      + "and FechaCobro >= '" + pBasics.getFieldFromDate(Rango.FromDate) + "' "
    		      + "and FechaCobro <= '" + pBasics.getFieldFromDate(Rango.ToDate) + "' "
    		      + "order by COBT.UsuarioCreacion asc", "training");
        
      // "main" starts with an empty query on the internal connection; CreateCustomTable then gives
      // it the TMP_VTM table.
      this.QueryAdd("main", "", "internal");
      
      // The table has to be created and set as the query before the source is activated.
      this.CreateCustomTable();
      this.GetDataSourceFindById("main").ActivateDataConnection(false);
    }
    
    @Override
    public void CreateFilterBar() {
    }
    
    @Override
    public void ManuallyDestroyComponents() {
    }
 
    @Override
    public void CreateActions(){
      //Create possible actions in this dataview
      this.ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");

    }
    
    @Override
    public void ViewInitialized(){
    	// Fills the table from the month query registered in CreateDataConnection; TTable must
    	// already have been set by CreateCustomTable.
    	FillCustomTable();
    }
    
    /**
     * As a field initializer this is assigned before the constructor body runs, so it is non-null
     * when passed to setOnDataActionAlternative.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new  gsGenericDataAction.OnDataActionExecuteListener(){
		
		@Override
		public Boolean OnDataActionExecute(gsAction action) {
			
			// Only Custom actions coded Bt_ButtonTicketsFiltro do any work; every other action
			// falls through and still returns true.
			switch (action.getAction()) {
				case Custom:
					if (pBasics.isEquals(action.getCodigo(), "Bt_ButtonTicketsFiltro")) {
						// When the editor reports AllDates, the query has no FechaCobro bounds.
						// Otherwise it uses the editor's From and To dates, formatted by
						// pBasics.getFieldFromDate. The joins and filters match
						// CreateDataConnection, but the query is always run on whatever connection
						// "ventas" was created with.
						pDateRange Rango = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
						if (Rango.AllDates) {
					        GetDataSourceFindById("ventas").setQuery("select COBT.UsuarioCreacion \"USUARIO\", COBT.Importe \"IMP\", "
																+ "COBT.MedioPago \"MEDIOPAGO\" from td_CobrosTicket COBT, td_CabecerasTicket CABT "
															    + "where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja "
															    + "and CABT.Estado = 'A' and COBT.Estado <> 'D' "
															    + "order by COBT.UsuarioCreacion asc");
					        
					        GetDataSourceFindById("ventas").RefreshCursor();
						} else {
					        GetDataSourceFindById("ventas").setQuery("select COBT.UsuarioCreacion \"USUARIO\", COBT.Importe \"IMP\", "
																+ "COBT.MedioPago \"MEDIOPAGO\" from td_CobrosTicket COBT, td_CabecerasTicket CABT "
															    + "where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja "
															    + "and CABT.Estado = 'A' and COBT.Estado <> 'D' "
															    + "and FechaCobro >= '" + pBasics.getFieldFromDate(Rango.FromDate) + "' "
															    + "and FechaCobro <= '" + pBasics.getFieldFromDate(Rango.ToDate) + "' "
															    + "order by COBT.UsuarioCreacion asc");
					        
					        GetDataSourceFindById("ventas").RefreshCursor();
						}
					        
				        // The grid and chart read TMP_VTM, not "ventas", so the table must be
				        // rebuilt after the cursor refresh.
				        FillCustomTable();
					}
					break;
					
				default:
					break;
					
			}
			
			return true;
		}
	};

    /**
     * Prints the "main" rows with the user name (width 25) and the amount, plus a summed amount
     * line. The date span passed is null/null when AllDates is set, otherwise the editor's range.
     */
    public void Command_Generic(pEnum.PrintAction printaction)
	{
          gsEditGrid WR = (gsEditGrid) ((gsAbstractEditGrid)this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent();

          aListadoFramework.IntraListado intra= new aListadoFramework.IntraListado();
          intra.mDataSource=GetDataSourceFindById("main");
          
          intra.mPrint2Lines=false;
          intra.AddPrintField("Unbound_Nombre_Usuario", "Usuario", 25, false, 1);
          intra.AddPrintField("IMP", "Total", -1, true, 1);
          
          intra.AddPrintSumarizeField("IMP", "Total", -1, true,1);
          
	      pDateRange Rango = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
	      
	      if (Rango.AllDates) {
	          aListadoFramework.doPrintCommand(printaction, WR,(cSiodroidActivity) ActivityForm, cCommon.getLanguageString( R.string.Ventas_por_Usuario), aListadoFramework.getParsedDates(null, null),intra);
	      } else {
	          aListadoFramework.doPrintCommand(printaction, WR,(cSiodroidActivity) ActivityForm, cCommon.getLanguageString( R.string.Ventas_por_Usuario), aListadoFramework.getParsedDates(Rango.FromDate, Rango.ToDate),intra);
	      }    
	      
	
	}
    
    
    
	/**
	 * Table handle set by CreateCustomTable and used by FillCustomTable; it stays null until
	 * CreateCustomTable runs.
	 */
	gsGenericDataSource TTable;
	
	protected void CreateCustomTable(){
		try{
			
			TTable = GetDataSourceFindById("main");

			//Delete if already exists	
			TTable.setQuery("DROP TABLE [TMP_VTM]");
			TTable.ExecuteSQL();
			
			//Create new table
	        String Table;
	    	Table = "CREATE TABLE [TMP_VTM] (\n";
	            
            Table +="  [USUARIO] nvarchar(20)\n";
            Table +=", [IMP] numeric (18,2)\n";
            Table +=", [Unbound_Nombre_Usuario] nvarchar(100)\n";
            
            Table += ");";
	        
	        TTable.setQuery(Table);
			TTable.ExecuteSQL();
	        
	        // Leaves "main" reading the new, empty table; rows are added later by FillCustomTable.
	        TTable.setQuery("SELECT * FROM TMP_VTM");
			
		}catch (Exception ex){
			// Failures are only shown as an error message; nothing is rethrown, so later steps run
			// against whatever state the table is in.
			cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
		}
	}

	/**
	 * Created lazily by GetTipoMedio and never cleared, so medium types are looked up once per
	 * instance.
	 */
	ArrayList<MediosCache> mMediosCache = null;
	
	class MediosCache {
		public String medio;
		public String tipo;
	}
	
	/**
	 * Returns the type of a payment medium. It scans the cache first and on a miss calls
	 * cTicket.getTipoMedio once and stores the result, so each distinct medium costs one lookup
	 * per report.
	 */
	protected String GetTipoMedio(String Medio){
				
		if (mMediosCache==null)
			mMediosCache = new ArrayList<MediosCache>();
		
		for (MediosCache c:mMediosCache) {
			if (pBasics.isEquals(c.medio, Medio))
				return c.tipo;
		}
		
		MediosCache c= new MediosCache();
		c.medio= Medio;
		
	 	c.tipo = cTicket.getTipoMedio(Medio);
	 	
	 	mMediosCache.add(c);
		
	 	return c.tipo;
	}
	
	/**
	 * Collapses the user-ordered "ventas" rows into one row per user. For example, rows (A, 10,
	 * cash), (A, 3, a "P" medium), (B, 5, cash) give A = 7 and B = 5. Rows for one user are merged
	 * only while they are consecutive.
	 */
	protected void FillCustomTable(){
		try{
			//Delete data			    
			TTable.ClearData("TMP_VTM");

		    ContentValues Valores = null;
		    String lastUsuario=null;
		    
			// On an empty cursor isAfterLast is true at once, so the loop is skipped and TMP_VTM
			// stays empty.
			GetDataSourceFindById("ventas").GetCursor().moveToFirst();
			
			while (!GetDataSourceFindById("ventas").GetCursor().getCursor().isAfterLast()){
				// A change of user ends the previous group: its values are inserted before a new
				// row starts at 0.
				if (!pBasics.isEquals(lastUsuario,GetDataSourceFindById("ventas").GetCursor().getString("USUARIO"))) {
					
					if (Valores!=null )
						TTable.Insert("TMP_VTM",Valores);
						
					lastUsuario=GetDataSourceFindById("ventas").GetCursor().getString("USUARIO");
					
					Valores = new ContentValues();
					
					Valores.put("USUARIO", GetDataSourceFindById("ventas").GetCursor().getString("USUARIO"));
					Valores.put("Unbound_Nombre_Usuario", cTicket.getNombreUsuario(GetDataSourceFindById("ventas").GetCursor().getString("USUARIO")));					
			    	Valores.put("IMP", 0d);
				}

				// Payments whose medium type is "P" are subtracted, all others added. The running
				// sum is read back and stored as a float each time.
				if (pBasics.isEquals(GetTipoMedio(GetDataSourceFindById("ventas").GetCursor().getString("MEDIOPAGO")), "P")) {
			    	Valores.put("IMP", Valores.getAsFloat("IMP") -(GetDataSourceFindById("ventas").GetCursor().getFloat("IMP"))); 					
				} else {
			    	Valores.put("IMP", Valores.getAsFloat("IMP") +(GetDataSourceFindById("ventas").GetCursor().getFloat("IMP"))); 										
				}
				
				GetDataSourceFindById("ventas").GetCursor().moveToNext();
			}
			
			// Inserts the last group, which the loop never flushes because no later user follows
			// it.
			if (Valores!=null )
				TTable.Insert("TMP_VTM",Valores);
			
	        // Re-running the query makes the grid, chart and footer sum show the rebuilt rows.
	        TTable.setQuery("SELECT * FROM TMP_VTM");
	        TTable.RefreshCursor();

		}catch (Exception ex){
			cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
		}
	}
	
}
