/*
 * Builds a grid report of ticket lines flagged Invitacion = 'S'. The "main" query sums units and
 * amount (units × unit price) per article, using only lines that join an 'A' state ticket header
 * and are not in state 'D'. FillCustomTable copies each result row into the scratch table
 * TMP_INVITACIONES, adding the article name, family name and a computed cost, and the grid reads
 * that table through the "comp_any" source. CreateFields looks up the sources that
 * CreateDataConnection registers and the action from CreateActions, and it creates the scratch
 * table. ViewInitialized and the filter button both refill it, and the button first rebuilds the
 * "main" query from the chosen date range.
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
import com.zenvatix.siodroid.commons.persistence.cTicket;

import java.util.Calendar;
import java.util.Date;

public class aListadoVentasInvitaciones extends gsGenericData{

	
	public aListadoVentasInvitaciones (Object View, Context TemporalContext, cSiodroidActivity ParentActivity){
		super(null);
		context = TemporalContext;
		Claves.add("Codigo");

        InstantiatePage((LinearLayout)View, R.string.Listado_de_Invitaciones);
        
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        ParentActivity.setHelpCaption(R.string.Ayuda___Listado_de_Invitaciones);
        ParentActivity.setHelpMessage(R.string.HELPLISTADOINVITACIONES);
        ParentActivity.setSHelpCaption("Ayuda___Listado_de_Invitaciones");
        ParentActivity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasInvitaciones));
        pEnum.pageLayout xTEMPlayout = this.PageLayout;
		// The page layout is forced to Single whatever the superclass set.
		this.PageLayout = pEnum.pageLayout.Single;
        ActivityMenu = ParentActivity.ActivityMenu;
		ActivityForm = ParentActivity;
		// Routes data actions to ODAEL_MODULE, which handles only the filter button's custom
		// action.
		setOnDataActionAlternative(ODAEL_MODULE);
		
	}


    public void InstantiatePage(LinearLayout Parent, int CaptionID) {
        LayoutInflater inflater;

        inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);

        // With a non-null root, LayoutInflater.inflate attaches the layout to Parent and returns
        // Parent itself, so TMP is the caller's container and not the inflated child.
        TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, Parent);
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(CaptionID));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        this.setCardCaption(cCommon.getLanguageString(CaptionID));
    }

    /**
     * Holds the container filled by InstantiatePage; Close empties it and drops the reference.
     */
    private LinearLayout TMP;

    @Override
    public void Close(){
        super.Close();
        if (TMP!=null)
        {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }

    
    /**
     * Left empty, so no filter bar is built; the date range editor and filter button come from
     * CreateFields.
     */
    public void CreateFilterBar(){

	}
	
	@Override
	public void CreateFooterBar(){
		
	}
	
	public void CreateFields(){
		
		// These six fields must match the columns that CreateCustomTable gives TMP_INVITACIONES,
		// because the grid reads that table through "comp_any".
		FieldAdd("comp_any", "ARTICULO", "DM_CODIGO_50", false, false);
        FieldAdd("comp_any", "NOMBRE_ARTICULO", "DM_NOMBRE_60", false, false);
        FieldAdd("comp_any", "NOMBRE_FAMILIA", "DM_NOMBRE_60", false, false);
        FieldAdd("comp_any", "UNIDADES", "DM_NUMERIC_3DEC", false, false);
        FieldAdd("comp_any", "IMPORTE", "DM_MONEY", false, false);
        FieldAdd("comp_any", "COSTE", "DM_MONEY", false, false);

		EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas",null,20,71,260,66,"",null,"DM_NOMBRE_20",0);
		
		// The button is tied to the "main" source, whose query the filter action replaces.
		EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro",null,330,71,70,66,cCommon.getLanguageString("Filtrar"),this.GetDataSourceFindById("main"),false,"",0);		
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);
		
		// The grid is bound to "comp_any", the scratch table, not to the aggregated "main" query,
		// so it only changes after FillCustomTable runs.
		EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos",null,10,135,-1,-1,cCommon.getLanguageString("Lista de Invitaciones"),GetDataSourceFindById("comp_any"),true,"",0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50,170,100,cCommon.getLanguageString("Cod. Artículo") ,GetDataSourceFindById("comp_any").FieldCollectionFindByName("ARTICULO"),"DM_CODIGO_50",0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50,170,200,cCommon.getLanguageString("Nombre Artículo"),GetDataSourceFindById("comp_any").FieldCollectionFindByName("NOMBRE_ARTICULO"),"DM_NOMBRE_60",0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50,170,100,cCommon.getLanguageString("Familia"),GetDataSourceFindById("comp_any").FieldCollectionFindByName("NOMBRE_FAMILIA"),"DM_NOMBRE_60",0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Unidades",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,110,cCommon.getLanguageString("Unidades"),GetDataSourceFindById("comp_any").FieldCollectionFindByName("UNIDADES"),"DM_NUMERIC_3DEC",0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,110,cCommon.getLanguageString("Total"),GetDataSourceFindById("comp_any").FieldCollectionFindByName("IMPORTE"),"DM_MONEY",0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Coste",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,110,cCommon.getLanguageString("Coste"),GetDataSourceFindById("comp_any").FieldCollectionFindByName("COSTE"),"DM_MONEY",0);

        // Units, amount and cost columns show a summed total under the grid, each with its own
        // label.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Unidades").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Unidades").setColumnOperationLiteral(cCommon.getLanguageString("Unid.: "));
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Coste").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Coste").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

        // Looks up the action that CreateActions registers under the same name, so CreateActions
        // must have run first or the lookup finds nothing.
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
	
        // Runs after the editors exist and before ViewInitialized, which needs TTable to be set.
        CreateCustomTable();
        
	}
	
	public void ViewInitialized(){
        // The first fill uses the default month query set in CreateDataConnection.
        FillCustomTable();
    }

	@Override
	public void CreateActions(){
		ActionAdd("main",0, "Bt_ButtonTicketsFiltro","Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom,"main");
	}

    @Override
    public void CreateToolBar(){

    }
	
	@Override
	public void CreateDataConnection() {
		// The default range covers the whole current month. For example, with today in February of
		// a non-leap year, FromDate is 1 Feb 00:00:00 and getActualMaximum gives 28, so ToDate is
		// 28 Feb 23:59:59.
		pDateRange FechasPredeterminadas = new pDateRange();

        Date today = new Date();
        // Date(int, int, ...) takes the year minus 1900, the same form getYear returns, so the
        // values pass straight through.
        FechasPredeterminadas.FromDate = new Date(today.getYear(), today.getMonth(), 1, 0,0,0);
        Calendar cal = Calendar.getInstance();
        cal.setTime(FechasPredeterminadas.FromDate);
        FechasPredeterminadas.ToDate = new Date(today.getYear(), today.getMonth(), cal.getActualMaximum(Calendar.DAY_OF_MONTH), 23,59,59);
        
    	// Training users get the same SQL, but the last argument puts it on the "training"
    	// connection instead of "main".
    	if(!cCore._TrainingUsuario)
    	{	
    		QueryAdd("main", "select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.Unidades * LINT.ImporteUnitario) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D' and LINT.Invitacion = 'S' and FechaCobro >= '" + pBasics.getFieldFromDate(FechasPredeterminadas.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(FechasPredeterminadas.ToDate) + "' group by LINT.Articulo order by LINT.Articulo asc", "main");
        	
    	}
    	else
    	{	
    		QueryAdd("main", "select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.Unidades * LINT.ImporteUnitario) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D' and LINT.Invitacion = 'S' and FechaCobro >= '" + pBasics.getFieldFromDate(FechasPredeterminadas.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(FechasPredeterminadas.ToDate) + "' group by LINT.Articulo order by LINT.Articulo asc", "training");
    		
    	}
    	// "comp_any" starts with no query on the "internal" connection; CreateCustomTable later
    	// gives it SQL.
    	QueryAdd("comp_any", "", "internal");
    	
    
    	GetDataSourceFindById("comp_any").ActivateDataConnection(false);

    }
	
	/**
	 * Prints the grid with the report title and a date caption. Both branches print the same way
	 * and differ only in the dates passed, which are null and null when all dates are chosen.
	 */
	public void Command_Generic(pEnum.PrintAction OutputKind){
		
		gsEditGrid Grid = (gsEditGrid)((gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent();
		
		pDateRange DR = ((pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue());
		String Fechas = "";
		if (!DR.AllDates){
			Fechas = aListadoFramework.getParsedDates(DR.FromDate, DR.ToDate);
			aListadoFramework.doPrintCommand(OutputKind, Grid, (cSiodroidActivity)ActivityForm, cCommon.getLanguageString(R.string.Listado_de_Invitaciones), Fechas);
		}else{
			Fechas = aListadoFramework.getParsedDates(null, null);
			aListadoFramework.doPrintCommand(OutputKind, Grid, (cSiodroidActivity)ActivityForm, cCommon.getLanguageString(R.string.Listado_de_Invitaciones), Fechas);
		}
	}
	
	/**
	 * Returns true for every action; the only work is done for the custom action named
	 * Bt_ButtonTicketsFiltro.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener(){

		@Override
		public Boolean OnDataActionExecute(gsAction myAction) {
			
			switch(myAction.getAction()){
			
				case Custom:
					
					if (pBasics.isEquals(myAction.getCodigo(), "Bt_ButtonTicketsFiltro"))
					{	
						
						
						pDateRange DR = ((pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue());
						// With AllDates set, both FechaCobro bounds are dropped and every
						// invitation line is summed.
						if (DR.AllDates){
							gsGenericDataSource SOURCE = GetDataSourceFindById("main");
							// The source is closed before its query is replaced and reopened, so
							// the new SQL takes effect on activation. Only the query text changes;
							// the connection picked in CreateDataConnection is left as it was.
							SOURCE.CloseDataConnection();
                            SOURCE.setQuery("select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.Unidades * LINT.ImporteUnitario) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Invitacion = 'S' and LINT.Estado <> 'D' group by LINT.Articulo order by LINT.Articulo asc");
        					SOURCE.ActivateDataConnection(false);
						}
						else
						{	
							gsGenericDataSource SOURCE = GetDataSourceFindById("main");
							SOURCE.CloseDataConnection();
						    SOURCE.setQuery("select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.Unidades * LINT.ImporteUnitario) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D' and LINT.Invitacion = 'S' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' group by LINT.Articulo order by LINT.Articulo asc");
					    	SOURCE.ActivateDataConnection(false);
						}
                        // The grid shows the scratch table, so it has to be rebuilt from the new
                        // "main" cursor.
                        FillCustomTable();
						
					}
					break;
				}
			return true;
			
		}
		
	};

    /**
     * Drops and recreates TMP_INVITACIONES so every run starts from an empty table with the
     * expected columns, then points "comp_any" at it.
     */
    protected void CreateCustomTable(){
        String SQL = "";

        try
        {

            // TTable is assigned before any SQL runs, so it is set even if a later statement
            // throws.
            TTable = GetDataSourceFindById("comp_any");

            SQL = "DROP TABLE [TMP_INVITACIONES]";
            TTable.setQuery(SQL);
            TTable.ExecuteSQL();

            SQL = "CREATE TABLE [TMP_INVITACIONES] (" + "\n";
            SQL += "  [ARTICULO] nvarchar(50)" + "\n";
            SQL += ", [NOMBRE_ARTICULO] nvarchar(50)" + "\n";
            SQL += ", [NOMBRE_FAMILIA] nvarchar(50)" + "\n";
            SQL += ", [UNIDADES] numeric(18,3)" + "\n";
            SQL += ", [IMPORTE] numeric(18,3)" + "\n";
            SQL += ", [COSTE] numeric(18,2)" + "\n";
            SQL += "" + ");";
            TTable.setQuery(SQL);
            TTable.ExecuteSQL();

            // Only the SELECT is set here; the cursor is refreshed in FillCustomTable once rows
            // exist.
            TTable.setQuery("SELECT * FROM TMP_INVITACIONES");


        }
        catch(Exception ex)
        {
            // A failure is shown to the user and not rethrown, so the report keeps loading.
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
        }

    }

    /**
     * Requires CreateCustomTable to have set TTable. Clears the scratch table, then writes one row
     * per row of the "main" cursor.
     */
    protected void FillCustomTable(){

        try
        {
            TTable.ClearData("TMP_INVITACIONES");

            GetDataSourceFindById("main").GetCursor().moveToFirst();

            while (!GetDataSourceFindById("main").GetCursor().getCursor().isAfterLast())
            {
                ContentValues CV = new ContentValues();

                CV.put("ARTICULO", GetDataSourceFindById("main").GetCursor().getString("ARTICULO"));
                // If the article is not found, NOMBRE_ARTICULO and NOMBRE_FAMILIA are left out of
                // the row. The family is looked up only when the article exists, using the
                // article's Familia code.
                ContentValues dr = cTicket.GetArticuloByCodigo(GetDataSourceFindById("main").GetCursor().getString("ARTICULO"));
                if (dr != null)
                {
                    CV.put("NOMBRE_ARTICULO", dr.getAsString("Nombre"));
                    dr = cTicket.GetFamiliaByCodigo(dr.getAsString("Familia"));
                    if (dr != null)
                        CV.put("NOMBRE_FAMILIA", dr.getAsString("Nombre"));
                }
                CV.put("UNIDADES", GetDataSourceFindById("main").GetCursor().getFloat("UNI"));
                CV.put("IMPORTE", GetDataSourceFindById("main").GetCursor().getFloat("IMP"));
                // COSTE is unit cost times units. For example, a unit cost of 1.5 with UNI 4 gives
                // 6.0, and an article with no priced tariff gets 0.
                Double Coste = 0.00;
                Coste = GetCostPerProduct(GetDataSourceFindById("main").GetCursor().getString("ARTICULO"));
                Double Unidades = (double)GetDataSourceFindById("main").GetCursor().getFloat("UNI");
                Coste = Coste * Unidades;
                CV.put("COSTE", Coste);

                TTable.Insert("TMP_INVITACIONES", CV);
                GetDataSourceFindById("main").GetCursor().moveToNext();
            }

            TTable.setQuery("SELECT * FROM TMP_INVITACIONES");
            // Re-running the SELECT and refreshing the cursor makes the grid show the rows just
            // inserted.
            TTable.RefreshCursor();

        } catch (Exception ex) {
            // On an error the loop stops; rows already inserted stay in the table and the cursor
            // is not refreshed.
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
            return;
        }
    }

    // Cost of the article from the first active type '2' tariff that has a non-zero price for it
    protected double GetCostPerProduct(String Articulo)
    {	
        // A new source is opened on the "main" connection for every call, whether or not the user
        // is in training mode.
        gsGenericDataSource Tarifas = new gsGenericDataSource(null);
        Tarifas.setConnectionId("main");
        Tarifas.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' and Tipo = '2' order by Codigo");
        Tarifas.ActivateDataConnection(false);
        Tarifas.GetCursor().moveToFirst();
        double Coste = 0;
        // Tariffs are tried in Codigo order. For example, if tariff A has no row for the article,
        // B has price 0 and C has 2.5, the result is 2.5; if none has a price, the result is 0.
        while(!Tarifas.GetCursor().getCursor().isAfterLast() && Coste == 0)
        {	
            gsGenericDataSource TarifaArticulo = new gsGenericDataSource(null);
            TarifaArticulo.setConnectionId("main");
            // Single quotes in the codes are doubled so they stay inside the SQL string literals.
            TarifaArticulo.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_Tarifa='" + String.valueOf(Tarifas.GetCursor().getString("Codigo")).replace("'", "''") + "' and Codigo_Articulo='" + String.valueOf(Articulo).replace("'", "''") + "'");
            TarifaArticulo.ActivateDataConnection(false);
            TarifaArticulo.GetCursor().moveToFirst();

            if (TarifaArticulo.GetCursor().getCount() > 0)
            {
                // Only the first matching row's Importe is read.
                Coste = TarifaArticulo.GetCursor().getFloat("Importe");
            }
            // Each per-tariff source is closed and destroyed inside the loop, so none is left open
            // between iterations.
            TarifaArticulo.CloseDataConnection();
            TarifaArticulo.Destroy();
            if (Coste != 0)
                break;
            Tarifas.GetCursor().moveToNext();
        }

        // The tariff list source is released before returning, on both the found and not-found
        // paths.
        Tarifas.CloseDataConnection();
        Tarifas.Destroy();

        return Coste;
    }

    /**
     * Refers to the "comp_any" source; set by CreateCustomTable and used by FillCustomTable to
     * clear, insert and refresh.
     */
    gsGenericDataSource TTable;
}
