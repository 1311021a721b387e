/*
 * A report screen that computes the average spend per diner ("ticket medio") for tickets in state
 * 'A' within a date range. The "main" source runs a SUM query over td_CabecerasTicket, and
 * FillCustomTable copies its aggregate row into the temporary table TMP_TME, adding TM = Importe /
 * Comensales, which the grid bound to "resultado" displays. CreateDataConnection must run before
 * any fill, because it registers both sources and assigns TTable through CreateCustomTable. The
 * filter button reruns the "main" query with the chosen range and then refills the table, and
 * Command_Generic prints the grid with that range.
 */
package com.zenvatix.siodroid.reports;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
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

public  class aListadoTicketMedio extends gsGenericData  {
    /**
     * Root of the inflated page; Close empties it and drops the reference.
     */
    private LinearLayout TMP;
    /**
     * The "resultado" source, assigned in CreateCustomTable and used by FillCustomTable, so it is
     * null until CreateDataConnection has run.
     */
    gsGenericDataSource TTable;

    protected void CreateCustomTable() {
        try {
        	
        	TTable = GetDataSourceFindById("resultado");

        	// Dropping first lets the CREATE below rebuild TMP_TME each time the connection is
        	// created.
        	TTable.setQuery("DROP TABLE [TMP_TME]");
			TTable.ExecuteSQL();
			
			
			String TempQuery = "";
			// Importe and TM keep two decimals, and Comensales is a whole number, matching the
			// DM_MONEY and DM_NUMERIC_0DEC domains given in CreateFields.
			TempQuery = "CREATE TABLE [TMP_TME] (\n";
			TempQuery += "  [Importe] numeric (18,2)\n";
			TempQuery += ", [Comensales] numeric (18,0)\n";
			TempQuery += ", [TM] numeric (18,2)\n";
			TempQuery += ");";

            TTable.setQuery(TempQuery);
            TTable.ExecuteSQL();
            
            // Leaves the source pointed at the temp table, so activating it in
            // CreateDataConnection reads TMP_TME.
            TTable.setQuery("SELECT * FROM TMP_TME");
            
        } catch (Exception ex) {
            // Errors are only shown to the user and are not rethrown, so the caller carries on.
            cCommon.ShowAbstractMessage(this.context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
        }
    }

    protected void FillCustomTable() {
        try {
        	
        	// Clearing first makes each fill replace the previous result instead of appending to
        	// it.
        	TTable.ClearData("TMP_TME");
        	
        	
        	// With SUM and no GROUP BY, this source yields a single row, so the loop normally
        	// inserts exactly one row.
        	gsGenericDataSource DTS = this.GetDataSourceFindById("main");
        	
        	ContentValues cv;
        	
        	DTS.GetCursor().moveToFirst();
        	
        	while (!DTS.GetCursor().getCursor().isAfterLast()) {
        		
        		cv = pBasics.getRecord(DTS.GetCursor().getCursor());
        		
        		ContentValues dtsRow = new ContentValues();
                dtsRow.put("Importe", cv.getAsFloat("IMPORTE"));
                dtsRow.put("Comensales", cv.getAsInteger("COMENSALES"));
				try {
					// Float division, e.g. Importe 150.00 and Comensales 6 gives TM 25.0; zero
					// diners gives 0 instead of dividing by zero.
					dtsRow.put("TM", (cv.getAsInteger("COMENSALES") == 0) ? (float)0 : (cv.getAsFloat("IMPORTE")) / (cv.getAsInteger("COMENSALES")));
				} catch (Exception ex) {
					// When no ticket matches, SQL SUM returns NULL, getAsInteger returns null, and
					// unboxing it for the == 0 test throws; TM then falls back to 0.
					dtsRow.put("TM", (float)0);
				}

                TTable.Insert("TMP_TME", dtsRow);
				
				DTS.GetCursor().moveToNext();
				
        	}
        	
        	
        	// Resetting the query and refreshing the cursor makes the grid show the rows just
        	// inserted.
        	TTable.setQuery("SELECT * FROM TMP_TME");
			TTable.RefreshCursor();
        	
        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(this.context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
        }
    }


    /**
     * Registered in the constructor; it reacts only to Custom actions coded Bt_ButtonTicketsFiltro
     * and returns true for every action.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {


        @Override
        public Boolean OnDataActionExecute(gsAction DAction) {
            switch (DAction.getAction()) {
                case Custom:

                    if (pBasics.isEquals(DAction.getCodigo(), "Bt_ButtonTicketsFiltro")) {

                        // Current value of the date-range editor defined in CreateFields.
                        pDateRange dRange = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();


                        // AllDates drops the date condition entirely and totals every ticket in
                        // state 'A'.
                        if (dRange.AllDates) {
                            gsGenericDataSource eds = GetDataSourceFindById("main");
                            // The connection is closed before the query changes and reactivated
                            // after it, so the new SQL actually runs.
                            eds.CloseDataConnection();

                            
                            eds.setQuery("select sum(Comensales) \"COMENSALES\", sum(Importe) \"IMPORTE\" from td_CabecerasTicket where Estado = 'A'");
                            eds.ActivateDataConnection(false);
                        } else {
                            gsGenericDataSource eds = GetDataSourceFindById("main");
                            eds.CloseDataConnection();


                            // Both bounds are inclusive and compare FechaCobro with the text that
                            // getFieldFromDate produces.
                            eds.setQuery("select sum(Comensales) \"COMENSALES\", sum(Importe) \"IMPORTE\" from td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(dRange.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(dRange.ToDate) + "' ");
                            eds.ActivateDataConnection(false);

                        }


                        // Must follow the reactivation, since the fill reads the fresh aggregate
                        // row from "main".
                        FillCustomTable();
                    }

            }

            return true;
        }
    };


    public aListadoTicketMedio(Object VG, Context Contexto, cSiodroidActivity _ActivityForm) {
        super(null);
        // Set before InstantiatePage, which uses this.context to get the layout inflater.
        this.context = Contexto;
        this.Claves.add("Codigo");
        InstantiatePage((LinearLayout) VG, R.string.Ticket_Medio);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        _ActivityForm.setHelpCaption(R.string.Ayuda___Ticket_Medio);
        _ActivityForm.setHelpMessage(R.string.HELPTICKETMEDIO);
        _ActivityForm.setSHelpCaption("Ayuda___Ticket_Medio");
        _ActivityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportTicketMedio));

        pEnum.pageLayout temp = PageLayout;
        // Forces a single-page layout for this report.
        PageLayout = pEnum.pageLayout.Single;

        this.ActivityMenu = _ActivityForm.ActivityMenu;

        this.ActivityForm = _ActivityForm;
        this.setOnDataActionAlternative(ODAEL_MODULE);
    }

    @Override
    public void ViewInitialized() {
        // First fill, once the view exists, using the default current-month range from
        // CreateDataConnection.
        FillCustomTable();
    }

    @Override
    public void Close() {
        super.Close();
        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }
    
    @Override
    public void CreateDataConnection() {

        // Default range: the first instant to the last second of the current month.
        pDateRange dRange = new pDateRange();

        Date D0 = new Date();
        Date D1 = new Date();
        Calendar cal;

        // Default range: the whole current month
        D0 = new Date(D0.getYear(), D0.getMonth(), 1, 0, 0, 0);
        cal = Calendar.getInstance();
        cal.setTime(D0);
        // cal holds the first of the month, so getActualMaximum gives that month's length, e.g. 28
        // for February in a non-leap year, making D1 the 28th at 23:59:59.
        D1 = new Date(D1.getYear(), D1.getMonth(), cal.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);

        dRange.FromDate = D0;
        dRange.ToDate = D1;

        // Training users run the same SQL on the "training" connection instead of "main".
        if (!cCore._TrainingUsuario) {
	        this.QueryAdd("main"
	        		, "select sum(Comensales) \"COMENSALES\", sum(Importe) \"IMPORTE\" from td_CabecerasTicket where Estado = 'A' and FechaCobro >= '"
	                            + pBasics.getFieldFromDate(dRange.FromDate)
	                            + "' and FechaCobro <= '"
	                            + pBasics.getFieldFromDate(dRange.ToDate)
	                            + "' "
	                            , "main");        	
        } else {
            this.QueryAdd("main"
            		, "select sum(Comensales) \"COMENSALES\", sum(Importe) \"IMPORTE\" from td_CabecerasTicket where Estado = 'A' and FechaCobro >= '"
	                        + pBasics.getFieldFromDate(dRange.FromDate)
	                        + "' and FechaCobro <= '"
	                        + pBasics.getFieldFromDate(dRange.ToDate)
	                        + "' "
	                        , "training");        	
        }
        
        
        // Empty query on the "internal" connection; CreateCustomTable supplies the real query once
        // it has built TMP_TME.
        this.QueryAdd("resultado", "", "internal");
        
        // Must follow the QueryAdd above, because CreateCustomTable looks up "resultado" by id.
        CreateCustomTable();

        this.GetDataSourceFindById("resultado").ActivateDataConnection(false);

    }

    @Override
    public void CreateFields() {
        this.FieldAdd("resultado", "Importe", "DM_MONEY", true, false, true);
        this.FieldAdd("resultado", "Comensales", "DM_NUMERIC_0DEC", true, false);
        this.FieldAdd("resultado", "TM", "DM_MONEY", false, false);

        // The range editor's initial value is not set here.
        this.EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);
        // The button is linked to "resultado", the source the filter refreshes.
        this.EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 70, 66, cCommon.getLanguageString("Filtrar"), this.GetDataSourceFindById("resultado"), false, "", 0);
        this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);

        this.EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, cCommon.getLanguageString("Ticket Medio"), this.GetDataSourceFindById("resultado"), true, "", 0);
        // Editor names do not match their columns (Ed_CodFamilia shows Importe, Ed_Importe shows
        // TM), so code that looks them up must use these names as written.
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodFamilia", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 100, cCommon.getLanguageString("Importe"), this.GetDataSourceFindById("resultado").FieldCollectionFindByName("Importe"), "DM_MONEY", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 200, cCommon.getLanguageString("Comensales"), this.GetDataSourceFindById("resultado").FieldCollectionFindByName("Comensales"), "DM_NUMERIC_0DEC", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Ticket Medio"), this.GetDataSourceFindById("resultado").FieldCollectionFindByName("TM"), "DM_MONEY", 0);
        // Adds a column total for TM, labelled "Total: ".
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

        // Clicking the button fires the "main" action of the same name from CreateActions, which
        // ODAEL_MODULE handles.
        this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(this.GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
    }

    @Override
    public void CreateActions() {
        // The Custom kind is what ODAEL_MODULE switches on.
        this.ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
    }

    /**
     * Prints or exports the grid under the report title; with AllDates the header receives null
     * dates instead of the range.
     */
    public void Command_Generic(pEnum.PrintAction vaction) {
        gsEditGrid EG = ((gsEditGrid) ((gsAbstractEditGrid) this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent());

        pDateRange dRange = (pDateRange) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

        if (dRange.AllDates) {
            aListadoFramework.doPrintCommand(vaction,EG, (cSiodroidActivity) this.ActivityForm, cCommon.getLanguageString(R.string.Ticket_Medio), aListadoFramework.getParsedDates(null, null));
        } else {
            aListadoFramework.doPrintCommand(vaction,EG, (cSiodroidActivity) this.ActivityForm, cCommon.getLanguageString(R.string.Ticket_Medio), aListadoFramework.getParsedDates(dRange.FromDate, dRange.ToDate));
        }

    }

    /**
     * This override and the two below are left empty, so the page has no filter, tool or footer
     * bar.
     */
    @Override
    public void CreateFilterBar() {

    }

    @Override
    public void CreateToolBar() {

    }

    @Override
    public void CreateFooterBar() {

    }

    public void InstantiatePage(LinearLayout VG, int captionResourceId) {
        LayoutInflater Inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Because a root is passed, inflate attaches assistpage to VG and returns VG itself, so
        // TMP ends up being the container passed in.
        View view = Inflater.inflate(R.layout.assistpage, VG);

        TMP = (LinearLayout) view;

        // Body area where the editors are placed.
        this.viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(captionResourceId));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        this.setCardCaption(cCommon.getLanguageString(captionResourceId));
    }
}
