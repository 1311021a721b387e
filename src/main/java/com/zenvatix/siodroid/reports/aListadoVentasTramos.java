/*
 * Builds an hourly sales report. A query on the "main" data source sums Importe and counts rows
 * from td_CabecerasTicket with Estado 'A', grouped by a two-character slice of FechaCobro. Its
 * rows are copied into a temporary table TMP_TRAMOS, held by the "comp_any" data source, which
 * both the grid and the bar chart display. CreateFields defines the columns and editors and ends
 * by creating TMP_TRAMOS, and CreateDataConnection sets the default current-year query.
 * FillCustomTable rebuilds the table on view initialization and on each press of the filter
 * button, using the shared TTable field.
 */
package com.zenvatix.siodroid.reports;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.WindowManager;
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
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;

import java.util.Calendar;

public class aListadoVentasTramos extends gsGenericData {
	/**
	 * Inflated assist page, kept so Close can empty it and drop the reference.
	 */
	private LinearLayout TMP;
	/**
	 * Handle to the "comp_any" source. It stays null until CreateCustomTable or PrecreateLines
	 * assigns it, so FillCustomTable depends on one of them having run first.
	 */
	gsGenericDataSource TTable;
	
    /**
     * Field initializers run right after super(null), so ODAEL_MODULE already holds its listener
     * when it is registered at the end of this constructor.
     */
    public aListadoVentasTramos(Object parent, Context ctx, final cSiodroidActivity activity) {
    	//crida genèrica
    	super(null);

    	//Definir el context general
    	context = ctx;

    	//Indiquem totes les claus que hauria de tenir un element abans de fer la desada
        Claves.add("Codigo"); 

        //Alimentar la pàgina
        InstantiatePage((LinearLayout)parent, R.string.Ventas_por_tramo_horario);
        
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        activity.setHelpCaption(R.string.Ayuda___Ventas_por_tramo_horario);
        activity.setHelpMessage(R.string.HELPVENTASTRAMOS);
        activity.setSHelpCaption("Ayuda___Ventas_por_tramo_horario");
        activity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasTramos));

        // On screens reported as 8 inches or larger, both layers are 640 wide; otherwise they fill
        // the parent. The page layout is Manual either way.
        if (pBasics.isPlus8Inch()) {
		    AddLayer(false, 640, false);
		    AddLayer(false, 640, false);
		    
		    PageLayout = pEnum.pageLayout.Manual;
        }
        else {
		    AddLayer(false, WindowManager.LayoutParams.FILL_PARENT, false);
		    AddLayer(false, WindowManager.LayoutParams.FILL_PARENT, false);
		    
		    PageLayout = pEnum.pageLayout.Manual;
        }
        
        ActivityMenu = activity.ActivityMenu;
        ActivityForm = activity; 
        
        this.setOnDataActionAlternative(ODAEL_MODULE);
    }

    /**
     * The caption string is applied twice: to the header TextView in bold and as the card caption.
     * viewRoot becomes the page's body RelativeLayout.
     */
    public void InstantiatePage(LinearLayout parent, int pCaption) {
        // recuperem el layout i l'activem dins del contenidor
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, parent);
        
        viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
        
        // carreguem el títol
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(pCaption));
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        setCardCaption(cCommon.getLanguageString(pCaption));
    }

    /**
     * super.Close runs first; the null check makes a repeated Close harmless.
     */
    public void Close() {
    	super.Close();
    	
    	if (TMP != null) {
        	TMP.removeAllViews();
        	TMP.removeAllViewsInLayout();
    		TMP = null;
    	}
    }
    
    /**
     * All four comp_any fields are declared non-key and not visible. Grid columns come from the
     * Edit editors below, which bind Hora, Tickets and Importe. HoraReducida is used only as the
     * chart category.
     */
    public void CreateFields() {
    	Boolean isPK = false;
        Boolean isVisible = false;
    	
        this.FieldAdd("comp_any", "Hora", "DM_NOMBRE_20", isPK, isVisible);
        this.FieldAdd("comp_any", "Tickets", "DM_NUMERIC_0DEC", isPK, isVisible);
        this.FieldAdd("comp_any", "Importe", "DM_MONEY", isPK, isVisible);
        this.FieldAdd("comp_any", "HoraReducida", "DM_NOMBRE_20", isPK, isVisible);

        this.EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20",0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 70, 66, cCommon.getLanguageString("Filtrar"), this.GetDataSourceFindById("main"), false, "",0);
        this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);
        
        this.EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, cCommon.getLanguageString("Tramos Horarios"), this.GetDataSourceFindById("comp_any"), true, "",0);

        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Mes", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 110, cCommon.getLanguageString("Tramo"),
				this.GetDataSourceFindById("comp_any").FieldCollectionFindByName("Hora"), "DM_NOMBRE_20", 0);
		
		this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Tickets", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Tickets"),
				this.GetDataSourceFindById("comp_any").FieldCollectionFindByName("Tickets"), "DM_NUMERIC_0DEC", 0);

		this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Total"),
				this.GetDataSourceFindById("comp_any").FieldCollectionFindByName("Importe"), "DM_MONEY", 0);

		// Summing both numeric columns, each with its own label, gives report totals over all
		// hours listed, including the zero rows.
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tickets").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);

		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tickets").setColumnOperationLiteral(cCommon.getLanguageString("Tickets: "));
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));
		
        // Binds the button to the Custom action made in CreateActions; ODAEL_MODULE recognizes it
        // by the same code "Bt_ButtonTicketsFiltro".
        this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(this.GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
        
        this.EditorAdd("main", pEnum.EditorKindEnum.Chart, "Gr_Chart", null, 10, 135, -1, -1, cCommon.getLanguageString(R.string.Tramos_Horarios), this.GetDataSourceFindById("comp_any"), true, "",1);

        this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartSeriesTitle(cCommon.getLanguageString(R.string.Ventas_por_tramo_horario));
        // One bar per TMP_TRAMOS row, labelled by HoraReducida and sized by Importe, so hours
        // without sales still appear with a zero bar.
        this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartCategoryField("HoraReducida");
        this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartValueField("Importe");
        this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartType(pEnum.ChartType.BarInverted);

        // Creates TMP_TRAMOS and sets TTable, so later FillCustomTable calls have a target table.
        this.CreateCustomTable();
    }
    
    @Override
    public void ViewInitialized() {
    	// Only the "main" view unfreezes the chart, but the table is refilled on every
    	// initialization.
    	if (pBasics.isEquals(ActualView.getId(), "main")) {
	    	((gsEditChartV2)((gsAbstractEditChart)this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").getComponentReference()).getComponent()).Unfreeze();
    	}
    	
    	this.FillCustomTable();
    }
    
    /**
     * Calendar months are zero-based, so month 0 and month 11 give 1 January 00:00:00 to 31
     * December 23:59:59 of the current year. This is the same range CreateDataConnection queries,
     * so the editor shows the filter that produced the first data.
     */
    public void ManuallyCreateComponents() {
    	pDateRange dateRange = new pDateRange();
    	Calendar c;
    	int iYear = Calendar.getInstance().get(Calendar.YEAR);
    	
    	c = Calendar.getInstance();
    	c.set(iYear, 0, 01, 0, 0, 0);
    	dateRange.FromDate = c.getTime();

    	c = Calendar.getInstance();
    	c.set(iYear, 11, 31, 23, 59, 59);
    	dateRange.ToDate = c.getTime();

		((gsAbstractEditDateRange)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference()).setFromDate(dateRange.FromDate);
		((gsAbstractEditDateRange)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference()).setToDate(dateRange.ToDate);
		((gsAbstractEditDateRange)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference()).setDateRangeMode(pEnum.DateRangeModeEnum.Year);
    }

    public void ManuallyDestroyComponents() {
    }

    public void CreateToolBar() {
    	//No hi ha toolbar
    }

    public void CreateFooterBar() {
    	//No hi ha footerbar
    }

    public void CreateFilterBar() {
    	//No hi ha filterbar
    }

    public void CreateActions() {
    	// The filter button's only action; its code is what ODAEL_MODULE checks.
    	this.ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
    }
    	
    /**
     * Recomputes the same current-year range as ManuallyCreateComponents and builds the initial
     * query from it. Dates are concatenated as text from getFieldFromDate, so the bounds are
     * compared as strings.
     */
    public void CreateDataConnection() {
    	pDateRange dateRange = new pDateRange();
    	Calendar c;
    	int iYear = Calendar.getInstance().get(Calendar.YEAR);
    	
    	c = Calendar.getInstance();
    	c.set(iYear, 0, 01, 0, 0, 0);
    	dateRange.FromDate = c.getTime();

    	c = Calendar.getInstance();
    	c.set(iYear, 11, 31, 23, 59, 59);
    	dateRange.ToDate = c.getTime();

		//Crear les connexions
		if (!cCore._TrainingUsuario) {
			//Session normal de base de dades
			this.QueryAdd("main", "SELECT substr (FechaCobro, 9, 2) \"HORA\", sum (Importe) \"BRUTO\", count(*) \"TICKETS\" FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(dateRange.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(dateRange.ToDate) + "' group by substr (FechaCobro, 9, 2) order by substr (FechaCobro, 9, 2) asc", "main");
		}
		else {
			//Session de training en memoria
			this.QueryAdd("main", "SELECT substr (FechaCobro, 9, 2) \"HORA\", sum (Importe) \"BRUTO\", count(*) \"TICKETS\" FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(dateRange.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(dateRange.ToDate) + "' group by substr (FechaCobro, 9, 2) order by substr (FechaCobro, 9, 2) asc", "training");
		}
		
		// comp_any gets an empty query on the internal connection; its rows come only from
		// TMP_TRAMOS as filled below.
		this.QueryAdd("comp_any","", "internal");
		this.GetDataSourceFindById("comp_any").ActivateDataConnection(false);
    }

    /**
     * Drops and recreates TMP_TRAMOS with four columns, then points the source at it. Any
     * exception, including one from the DROP, is shown as an error message and skips the rest of
     * the try block.
     */
    protected void CreateCustomTable() {
    	try {
    		TTable = this.GetDataSourceFindById("comp_any");
    		
    		//Ensure to reset the table
    		TTable.setQuery("DROP TABLE [TMP_TRAMOS]");
    		TTable.ExecuteSQL();
    		
			String sSQL = "CREATE TABLE [TMP_TRAMOS] (\n" +
					"  [Hora] nvarchar(50)\n" +
					", [Tickets] numeric(18,0)\n" +
					", [Importe] numeric(18,2)\n" +
					", [HoraReducida] nvarchar(50)\n" +
					");";

			TTable.setQuery(sSQL);
			TTable.ExecuteSQL();
			

			//Select Data to use it
			TTable.setQuery("SELECT * FROM TMP_TRAMOS");
			
		} catch(Exception e){
			cCommon.ShowAbstractMessage(this.context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
		}
    }

    /**
     * Hora and HoraReducida get the same hourFormat text for pHora. Tickets and Importe start at
     * 0, so an hour with no sales keeps a zero row.
     */
    public void PrecreateLines(int pHora) {
		//Crear un registre en blanc (valors a 0) per a l'hora indicada
    	TTable = this.GetDataSourceFindById("comp_any");

   		ContentValues acv = new ContentValues();
   		acv.put("Hora", cMain.hourFormat.format(pHora));

   		Float f = 0f;
   		
   		acv.put("Tickets", f);
   		acv.put("Importe", f);
   		acv.put("HoraReducida", cMain.hourFormat.format(pHora));

   		TTable.Insert("TMP_TRAMOS", acv);
    }

    /**
     * Clears TMP_TRAMOS, inserts one zero row per hour, then walks the "main" cursor and
     * overwrites Tickets and Importe in the row whose Hora equals the cursor's HORA. For totals to
     * land, the HORA strings and the hourFormat output must be in the same form. An error at any
     * step is reported through ShowAbstractMessage.
     */
    protected void FillCustomTable() {
    	try {
    		TTable.ClearData("TMP_TRAMOS");

    		//Crear un registre en blanc (valors a 0) per a cada hora del dia
       		for(int iRecorreHoras = 0; iRecorreHoras <= 23; iRecorreHoras++) {
       			PrecreateLines(iRecorreHoras);
      		}

       		//Afegir els valors de les vendes
       		GetDataSourceFindById("main").GetCursor().moveToFirst();
      		
      		while(!GetDataSourceFindById("main").GetCursor().getCursor().isAfterLast()) {

      			ContentValues acv = new ContentValues();
      			
      			// A null TICKETS is stored as 0; BRUTO is read as a float with no null check.
      			if (GetDataSourceFindById("main").GetCursor().isNull("TICKETS")) {
      				acv.put("Tickets", 0);
      			}
      			else {
              		acv.put("Tickets", GetDataSourceFindById("main").GetCursor().getFloat("TICKETS"));
      			}
          		acv.put("Importe", GetDataSourceFindById("main").GetCursor().getFloat("BRUTO"));

          		TTable.Modify("TMP_TRAMOS", acv, "Hora=?", new String[] {GetDataSourceFindById("main").GetCursor().getString("HORA")});
          		
          		GetDataSourceFindById("main").GetCursor().moveToNext();
			}
	        
			//Select Data to use it
			TTable.setQuery("SELECT * FROM TMP_TRAMOS");
			
       		//reget cursor when conected to the grid
       		TTable.RefreshCursor();
			
		} catch(Exception e){
			cCommon.ShowAbstractMessage(this.context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
		}
    }

    /**
     * Only the Custom action with code Bt_ButtonTicketsFiltro does any work; every action returns
     * true.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
    	@Override
		public Boolean OnDataActionExecute(gsAction pAction) {
    		Boolean Result = true;

    		switch (pAction.getAction()) {
	    		case Custom:
	        		if (pBasics.isEquals(pAction.getCodigo(), "Bt_ButtonTicketsFiltro")) {
	        			pDateRange currvalue = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

	        			// AllDates drops the date condition entirely; otherwise the editor's From
	        			// and To dates bound FechaCobro. Refreshing "main" alone does not change
	        			// what is displayed, so FillCustomTable follows to copy the new totals
	        			// into TMP_TRAMOS.
	        			if (currvalue.AllDates) {
		        			//Get data and fill in the table
		        			GetDataSourceFindById("main").setQuery("SELECT substr (FechaCobro, 9, 2) \"HORA\", sum (Importe) \"BRUTO\", count(*) \"TICKETS\" FROM td_CabecerasTicket where Estado = 'A' group by substr (FechaCobro, 9, 2) order by substr (FechaCobro, 9, 2) asc");
		        			GetDataSourceFindById("main").RefreshCursor();
	        			}
	        			else {
	        				//Get data and fill in the table
	        				GetDataSourceFindById("main").setQuery("SELECT substr (FechaCobro, 9, 2) \"HORA\", sum (Importe) \"BRUTO\", count(*) \"TICKETS\" FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(currvalue.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(currvalue.ToDate) + "' group by substr (FechaCobro, 9, 2) order by substr (FechaCobro, 9, 2) asc");
	        				GetDataSourceFindById("main").RefreshCursor();
	        			}
		    			
		    			//Perform crosstab data based on datatable
		    			FillCustomTable();
	        		}
	    			break;
	    		default:
	    			break;
    		}

    		return Result;
    	}
    };
    
    /**
     * Prints from the grid component under the report title. The date text comes from
     * getParsedDates, called with nulls when AllDates is set and with the editor's From and To
     * dates otherwise.
     */
    public void Command_Generic(pEnum.PrintAction pAction) {
    	gsAbstractEditGrid abstractgrid = (gsAbstractEditGrid)this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
		gsEditGrid grid = (gsEditGrid)abstractgrid.getComponent();
		
    	pDateRange currvalue = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

		if (currvalue.AllDates) {
			aListadoFramework.doPrintCommand(pAction, grid, (cSiodroidActivity)ActivityForm, cCommon.getLanguageString(R.string.Ventas_por_tramo_horario), aListadoFramework.getParsedDates(null, null));
		}
		else {
			aListadoFramework.doPrintCommand(pAction, grid, (cSiodroidActivity)ActivityForm, cCommon.getLanguageString(R.string.Ventas_por_tramo_horario), aListadoFramework.getParsedDates(currvalue.FromDate, currvalue.ToDate));
		}
    }
}
