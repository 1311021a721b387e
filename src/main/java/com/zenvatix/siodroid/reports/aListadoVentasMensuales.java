/*
 * Monthly sales report: it shows a date range editor, a filter button, a grid and a chart, all
 * bound to a temporary table TMP_VENTMES with one row per month. The "main" data source groups
 * ticket headers with Estado = 'A' by characters 5 and 6 of FechaCobro (the month key) and sums
 * BaseImponible, Impuestos and Importe, each rounded to the decimals from cZReport.
 * FillCustomTable writes zero rows for months 01 to 12 and then overwrites each month that appears
 * in "main", so months without sales still show as zero. The filter action rebuilds the "main"
 * query and refills the table, and Command_Generic prints from the same table.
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
import com.zenvatix.siobase.components.gsEditChartV2;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditChart;
import com.zenvatix.siobase.gateway.gsAbstractEditDateRange;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsDataDomain;
import com.zenvatix.siobase.persistence.gsDataDomainWrapper;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.pInformesLauncher;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Grid-kind data page. TTable is set only in CreateCustomTable, so FillCustomTable relies on that
 * having run first.
 */
public class aListadoVentasMensuales extends gsGenericData {

    /**
     * Inflated page container. Close empties it and sets it to null.
     */
    private LinearLayout TMP;
    /**
     * The "comp_any" data source, used to run DDL and DML against TMP_VENTMES and to feed the grid
     * and chart.
     */
    gsGenericDataSource TTable;

    /**
     * Builds the page into viewRoot, sets up help texts and layers, and links the page to the
     * hosting activity's menu and form.
     */
    public aListadoVentasMensuales( Object viewRoot, Context context, cSiodroidActivity act ) {
        super( null );
        this.context = context;

        // Codigo is the key name for this data; the grid rows themselves are keyed by MES in
        // TMP_VENTMES.
        Claves.add( "Codigo" );

        InstantiatePage( (LinearLayout) viewRoot, R.string.Ventas_Mensuales );

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        act.setHelpCaption( R.string.Ayuda___Ventas_Mensuales );
        act.setHelpMessage( R.string.HELPVENTASMENSUALES );

        act.setSHelpCaption( "Ayuda___Ventas_Mensuales" );
        act.setSHelpMessage( cHelpWrapper.getHelpSection( cHelpWrapper.HelpIndex.ReportVentasMensuales ) );

        // Large screens get two layers 640 wide; other screens pass -1. Both branches use a manual
        // page layout.
        if( pBasics.isPlus8Inch() ) {
            AddLayer( false, 640, false );
            AddLayer( false, 640, false );
            PageLayout = pEnum.pageLayout.Manual;
        } else {
            AddLayer( false, -1, false );
            AddLayer( false, -1, false );
            PageLayout = pEnum.pageLayout.Manual;
        }

        ActivityMenu = act.ActivityMenu;
        ActivityForm = act;

        ( (pInformesLauncher) ActivityForm ).print_showticketprinter = true;

        // Routes data actions to ODAEL_MODULE, which handles the filter button.
        setOnDataActionAlternative( ODAEL_MODULE );

    }

    /**
     * Handles custom actions. Only Bt_ButtonTicketsFiltro does any work, and the listener returns
     * true for every action.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

        @Override
        public Boolean OnDataActionExecute( gsAction action ) {
            switch( action.getAction() ) {
                case Custom:
                    if( pBasics.isEquals( action.getCodigo(), "Bt_ButtonTicketsFiltro" ) ) {
                        // Reads the range currently chosen in the date editor, not the default
                        // range set up at creation.
                        pDateRange vdr = (pDateRange)GetDataViewFindById( "main" ).EditorCollectionFindByName( "Ed_RangoFechas" ).GetCurrentValue();

                        // With AllDates the query has no date condition, and because it groups by
                        // month only, sales from the same month in different years add up in one
                        // row.
                        if( vdr.AllDates ){
                            gsGenericDataSource ds = GetDataSourceFindById( "main" );
                            ds.setQuery( "SELECT substr (FechaCobro, 5, 2) \"MES\", sum (round(BaseImponible," + cZReport.GetDecimales( true ) + ")) \"BI\", sum (round(Impuestos," + cZReport.GetDecimales( true ) + ")) \"IMP\", sum (round(Importe," + cZReport.GetDecimales( true ) + ")) \"BRUTO\" FROM td_CabecerasTicket where Estado = 'A' group by substr (FechaCobro, 5, 2) order by substr (FechaCobro, 5, 2) asc" );
                            ds.RefreshCursor();
                        }else{
                            gsGenericDataSource ds = GetDataSourceFindById( "main" );
                            // Both bounds are inclusive string comparisons on the values
                            // pBasics.getFieldFromDate produces for the chosen dates.
                            ds.setQuery( "SELECT substr (FechaCobro, 5, 2) \"MES\", sum (round(BaseImponible," + cZReport.GetDecimales( true ) + ")) \"BI\", sum (round(Impuestos," + cZReport.GetDecimales( true ) + ")) \"IMP\", sum (round(Importe," + cZReport.GetDecimales( true ) + ")) \"BRUTO\" FROM td_CabecerasTicket where Estado = 'A'  and FechaCobro >= '" + pBasics.getFieldFromDate( vdr.FromDate ) + "' and FechaCobro <= '" + pBasics.getFieldFromDate( vdr.ToDate ) + "' group by substr (FechaCobro, 5, 2) order by substr (FechaCobro, 5, 2) asc" );
                            ds.RefreshCursor();
                        }

                        // Copies the new totals from "main" into TMP_VENTMES; without this the
                        // grid and chart keep showing the old figures.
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
     * Inflates assistpage into TParent and sets the caption. Because a root is passed, inflate
     * attaches the layout and returns TParent itself, so TMP ends up as the caller's view root.
     */
    public void InstantiatePage( LinearLayout TParent, int captionid ) {

        LayoutInflater vi = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        TMP = (LinearLayout) vi.inflate( R.layout.assistpage, TParent );
        // The page body inside the inflated layout becomes the area where editors are placed.
        viewRoot = (RelativeLayout) TMP.findViewById( R.id.assistpagebody );

        ((TextView)TMP.findViewById( R.id.assistpagecaptiontext )).setText( cCommon.getLanguageString( captionid ) );
        ((TextView)TMP.findViewById( R.id.assistpagecaptiontext )).setTypeface( psCommon.tf_Bold );

        setCardCaption( cCommon.getLanguageString( captionid ) );

    }

    /**
     * Runs base cleanup first, then detaches every child view from the container so a later page
     * can reuse it.
     */
    @Override
    public void Close() {

        super.Close();

        if( TMP != null ) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }

    }

    /**
     * Sets the date editor to the current year. Calendar months are zero-based, so 0 is January 1
     * at 00:00:00 and 11 is December 31 at 23:59:59.
     */
    @Override
    public void ManuallyCreateComponents(){
        pDateRange vdr = new pDateRange();
        int year = Calendar.getInstance().get( Calendar.YEAR );

        Calendar calfrom = Calendar.getInstance();
        calfrom.set( year, 0, 1, 0, 0, 0 );
        vdr.FromDate = calfrom.getTime();

        Calendar calto = Calendar.getInstance();
        calto.set( year, 11, 31, 23, 59, 59 );
        vdr.ToDate = calto.getTime();

        gsAbstractEditDateRange evdr = (gsAbstractEditDateRange)GetDataViewFindById( "main" ).EditorCollectionFindByName( "Ed_RangoFechas" ).getComponentReference();
        evdr.setFromDate( vdr.FromDate );
        evdr.setToDate( vdr.ToDate );
        // Year mode is set after the bounds, so the editor opens on the same year that
        // CreateDataConnection queries.
        evdr.setDateRangeMode( pEnum.DateRangeModeEnum.Year );

    }

    @Override
    public void ManuallyDestroyComponents(){}

    @Override
    public void CreateFilterBar() {}

    @Override
    public void CreateFooterBar() {}

    @Override
    public void CreateToolBar() {}

    /**
     * Declares the comp_any fields (these match the TMP_VENTMES columns), then the editors, the
     * chart bindings, the column sums and the button action.
     */
    @Override
    public void CreateFields(){

        FieldAdd( "comp_any", "MES", "DM_MESES", false, false );
        FieldAdd( "comp_any", "BI", "DM_MONEY", false, false );
        FieldAdd( "comp_any", "IMP", "DM_MONEY", false, false );
        FieldAdd( "comp_any", "BRUTO", "DM_MONEY", false, false );

        // Month name column. It has no SQL source; FillCustomTable fills it from the DM_MESES
        // domain.
        FieldAdd( "comp_any", "Unbound_Nombre_Mes", "DM_NOMBRE_60", false, false );

        EditorAdd( "main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20", 0 );
        // The button is bound to the "main" data source.
        EditorAdd( "main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 80, 66, cCommon.getLanguageString( R.string.Filtrar ), GetDataSourceFindById( "main" ), false, "", 0 ); GetDataViewFindById( "main" ).EditorCollectionFindByName( "Bt_ButtonTicketsFiltro" ).setbW( true );

        // The grid and its column editors read from comp_any, meaning the temporary table, not
        // from the raw aggregate query.
        EditorAdd( "main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, cCommon.getLanguageString( R.string.Lista_de_Meses ), GetDataSourceFindById( "comp_any" ), true, "", 0 );

        // Each Edit editor below has the grid as its parent, which makes it a grid column bound to
        // one comp_any field.
        EditorAdd( "main", pEnum.EditorKindEnum.Edit, "Ed_Mes", GetDataViewFindById( "main" ).EditorCollectionFindByName( "Gr_Documentos" ), 50, 170, 70, cCommon.getLanguageString( R.string.Mes ), GetDataSourceFindById( "comp_any" ).FieldCollectionFindByName( "Unbound_Nombre_Mes" ), "DM_NOMBRE_50", 0 );
        EditorAdd( "main", pEnum.EditorKindEnum.Edit, "Ed_Base", GetDataViewFindById( "main" ).EditorCollectionFindByName( "Gr_Documentos" ), 50, 210, 110, cCommon.getLanguageString( R.string.Base_Imp_ ), GetDataSourceFindById( "comp_any" ).FieldCollectionFindByName( "BI" ), "DM_MONEY", 0 );
        EditorAdd( "main", pEnum.EditorKindEnum.Edit, "Ed_Impuestos", GetDataViewFindById( "main" ).EditorCollectionFindByName( "Gr_Documentos" ), 50, 210, 110, cCommon.getLanguageString( R.string.Impuestos ), GetDataSourceFindById( "comp_any" ).FieldCollectionFindByName( "IMP" ), "DM_MONEY", 0 );
        EditorAdd( "main", pEnum.EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById( "main" ).EditorCollectionFindByName( "Gr_Documentos" ), 50, 210, 110, cCommon.getLanguageString( R.string.Total ), GetDataSourceFindById( "comp_any" ).FieldCollectionFindByName( "BRUTO" ), "DM_MONEY", 0 );

        // The chart shares the grid's position and data source.
        EditorAdd( "main", pEnum.EditorKindEnum.Chart, "Gr_Chart", null, 10, 135, -1, -1, cCommon.getLanguageString( R.string.Lista_de_Meses ), GetDataSourceFindById( "comp_any" ), true, "", 1 );
        GetDataViewFindById( "main" ).EditorCollectionFindByName( "Gr_Chart" ).setChartSeriesTitle( cCommon.getLanguageString( R.string.Ventas_Mensuales ) );
        // The chart uses month names as categories and the gross total BRUTO as values.
        GetDataViewFindById( "main" ).EditorCollectionFindByName( "Gr_Chart" ).setChartCategoryField( "Unbound_Nombre_Mes" );
        GetDataViewFindById( "main" ).EditorCollectionFindByName( "Gr_Chart" ).setChartValueField( "BRUTO" );

        // Base, tax and total columns show a summed footer, labeled by the literals that follow.
        GetDataViewFindById( "main" ).EditorCollectionFindByName( "Ed_Base" ).setColumnOperationKind( pEnum.ColumnOperationKindEnum.Sum );
        GetDataViewFindById( "main" ).EditorCollectionFindByName( "Ed_Impuestos" ).setColumnOperationKind( pEnum.ColumnOperationKindEnum.Sum );
        GetDataViewFindById( "main" ).EditorCollectionFindByName( "Ed_Importe" ).setColumnOperationKind( pEnum.ColumnOperationKindEnum.Sum );

        GetDataViewFindById( "main" ).EditorCollectionFindByName( "Ed_Base" ).setColumnOperationLiteral( cCommon.getLanguageString( R.string.B_Imp__ ) );
        GetDataViewFindById( "main" ).EditorCollectionFindByName( "Ed_Impuestos" ).setColumnOperationLiteral( cCommon.getLanguageString( R.string.Imp__ ) );
        GetDataViewFindById( "main" ).EditorCollectionFindByName( "Ed_Importe" ).setColumnOperationLiteral( cCommon.getLanguageString( R.string.Total__ ) );

        // Links the button to the action named Bt_ButtonTicketsFiltro in the "main" action
        // collection, the one defined in CreateActions.
        GetDataViewFindById( "main" ).EditorCollectionFindByName( "Bt_ButtonTicketsFiltro" ).setActionOnClick( GetDataActionFindById( "main" ).ActionCollectionFindByName( "Bt_ButtonTicketsFiltro" ) );

        // Drops and recreates TMP_VENTMES once the comp_any fields exist.
        CreateCustomTable();

    }

    /**
     * When the "main" view is shown, unfreezes the chart and then refills the table, so the first
     * display already has the current totals.
     */
    @Override
    public void ViewInitialized() {

        if( pBasics.isEquals( ActualView.getId(), "main" ) ) {

            gsEditChartV2 component = (gsEditChartV2)((gsAbstractEditChart)GetDataViewFindById( "main" ).EditorCollectionFindByName( "Gr_Chart" ).getComponentReference()).getComponent();
            component.Unfreeze();

        }

        FillCustomTable();

    }

    /**
     * Registers the Custom action that ODAEL_MODULE matches by code.
     */
    @Override
    public void CreateActions(){

        ActionAdd( "main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main" );

    }

    /**
     * Builds the initial "main" query for the current year, using the same bounds as
     * ManuallyCreateComponents.
     */
    @Override
    public void CreateDataConnection() {

        pDateRange vdr = new pDateRange();
        int year = Calendar.getInstance().get( Calendar.YEAR );

        Calendar calfrom = Calendar.getInstance();
        calfrom.set( year, 0, 1, 0, 0, 0 );
        vdr.FromDate = calfrom.getTime();

        Calendar calto = Calendar.getInstance();
        calto.set( year, 11, 31, 23, 59, 59 );
        vdr.ToDate = calto.getTime();

        // The SQL text is the same in both branches. Only the last argument changes: training
        // users get "training" instead of "main".
        if( !cCore._TrainingUsuario ) {

            QueryAdd( "main", "SELECT substr (FechaCobro, 5, 2) \"MES\", sum (round(BaseImponible," + cZReport.GetDecimales( true ) + ")) \"BI\", sum (round(Impuestos," + cZReport.GetDecimales( true ) + ")) \"IMP\", sum (round(Importe," + cZReport.GetDecimales( true ) + ")) \"BRUTO\" FROM td_CabecerasTicket where Estado = 'A'  and FechaCobro >= '" + pBasics.getFieldFromDate( vdr.FromDate ) + "' and FechaCobro <= '" + pBasics.getFieldFromDate( vdr.ToDate ) + "' group by substr (FechaCobro, 5, 2) order by substr (FechaCobro, 5, 2) asc", "main" );

        }else{

            QueryAdd( "main", "SELECT substr (FechaCobro, 5, 2) \"MES\", sum (round(BaseImponible," + cZReport.GetDecimales( true ) + ")) \"BI\", sum (round(Impuestos," + cZReport.GetDecimales( true ) + ")) \"IMP\", sum (round(Importe," + cZReport.GetDecimales( true ) + ")) \"BRUTO\" FROM td_CabecerasTicket where Estado = 'A'  and FechaCobro >= '" + pBasics.getFieldFromDate( vdr.FromDate ) + "' and FechaCobro <= '" + pBasics.getFieldFromDate( vdr.ToDate ) + "' group by substr (FechaCobro, 5, 2) order by substr (FechaCobro, 5, 2) asc", "training" );

        }

        // comp_any has an empty query on "internal". CreateCustomTable later sets its real SELECT.
        QueryAdd( "comp_any", "", "internal" );

        // Activated with false; its query is replaced and refreshed in CreateCustomTable and
        // FillCustomTable.
        GetDataSourceFindById( "comp_any" ).ActivateDataConnection( false );

    }

    /**
     * Prints or exports the report from comp_any. The header uses the chosen range, or no dates
     * when AllDates is set.
     */
    public void Command_Generic( pEnum.PrintAction command ) {

        pDateRange vdr = (pDateRange)GetDataViewFindById( "main" ).EditorCollectionFindByName( "Ed_RangoFechas" ).GetCurrentValue();

        gsEditGrid gridcomponent = (gsEditGrid) ((gsAbstractEditGrid)GetDataViewFindById( "main" ).EditorCollectionFindByName( "Gr_Documentos" ).getComponentReference()).getComponent();

        aListadoFramework.IntraListado ilist = new aListadoFramework.IntraListado();

        ilist.mDataSource = GetDataSourceFindById( "comp_any" );

        ilist.mPrint2Lines = true;

        ilist.AddPrintField( "Unbound_Nombre_Mes", "Mes", 18, false, 1 );
        ilist.AddPrintField( "BRUTO", "Total", -1, true, 1 );

        ilist.AddPrintField( "BI", "Base_Imponible", 18, false, 2 );
        ilist.AddPrintField( "IMP", "Impuestos", -1, true, 2 );

        // Summary lines for total, base and tax, ordered by the last argument from 1 to 3.
        ilist.AddPrintSumarizeField( "BRUTO", "IMPORTE_TOTAL", -1, true, 1 );

        ilist.AddPrintSumarizeField( "BI", "BASE_IMP_TOTAL", -1, true, 2 );
        ilist.AddPrintSumarizeField( "IMP", "IMPUESTOS_TOTAL", -1, true, 3 );

        // getParsedDates gets nulls for an unbounded range, so no date span is printed.
        if( vdr.AllDates ) {
            aListadoFramework.doPrintCommand( command, gridcomponent, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString( R.string.Ventas_Mensuales ), aListadoFramework.getParsedDates( null, null ), ilist );
        } else {
            aListadoFramework.doPrintCommand( command, gridcomponent, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString( R.string.Ventas_Mensuales ), aListadoFramework.getParsedDates( vdr.FromDate, vdr.ToDate ), ilist );
        }

    }

    /**
     * Replaces TMP_VENTMES with a new empty table whose columns mirror the comp_any fields, then
     * points TTable at it. Any exception is shown to the user as an error message.
     */
    protected void CreateCustomTable(){

        try {

            TTable = GetDataSourceFindById( "comp_any" );

            // Eliminamos la posible antigua
            TTable.setQuery( "DROP TABLE [TMP_VENTMES]" );
            TTable.ExecuteSQL();

            // Creamos la tabla nueva
            String szSql = "";
            szSql = szSql + "CREATE TABLE [TMP_VENTMES] (\n";
            // MES is a two-character text, holding the same "01" to "12" keys that the substr
            // grouping produces.
            szSql = szSql + "  [MES] nvarchar(2)\n";
            szSql = szSql + ", [BI] numeric(18,2)\n";
            szSql = szSql + ", [IMP] numeric(18,2)\n";
            szSql = szSql + ", [BRUTO] numeric(18,2)\n";
            szSql = szSql + ", [Unbound_Nombre_Mes] nvarchar(50)\n";
            szSql = szSql + ");";

            TTable.setQuery( szSql );
            TTable.ExecuteSQL();

            // Only sets the query; FillCustomTable loads the data and refreshes the cursor.
            TTable.setQuery( "SELECT * FROM TMP_VENTMES" );

        } catch( Exception e ) {
            cCommon.ShowAbstractMessage( context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace() );
        }


    }

    /**
     * Rebuilds the table on each call. It clears the table, inserts twelve zero rows, then updates
     * each month with the totals found in "main".
     */
    protected void FillCustomTable(){

        ContentValues TDatosFila;

        try {

            TTable.ClearData( "TMP_VENTMES" );

            gsDataDomain vdd = gsDataDomainWrapper.InstanciaDomain( "DM_MESES" );

            // Pads to two digits, so 3 becomes "03". This matches the substr month key and the
            // DM_MESES lookup value.
            DecimalFormat format = new DecimalFormat( "00", psCommon.siodroidDecimalFormatSymbols );

            // Months 1 to 12 are always present, so the grid and chart have a fixed set of twelve
            // categories.
            for( int idx=1; idx<=12; idx++ ) {
                TDatosFila = new ContentValues();

                TDatosFila.put( "MES", format.format( idx ) );
                TDatosFila.put( "BI", 0.0F );
                TDatosFila.put( "IMP", 0.0F );
                TDatosFila.put( "BRUTO", 0.0F );
                // Looks up the month name from the DM_MESES domain using the padded key.
                TDatosFila.put( "Unbound_Nombre_Mes", (String)vdd.ResolveValue( format.format( idx ) ) );

                TTable.Insert( "TMP_VENTMES", TDatosFila );
            }

            gsGenericDataSource TDS = GetDataSourceFindById( "main" );

            // Walks every aggregated row of "main". If "main" is empty, all twelve months stay at
            // zero.
            TDS.GetCursor().moveToFirst();

            while( !TDS.GetCursor().getCursor().isAfterLast() ) {

                TDatosFila = new ContentValues();

                TDatosFila.put( "BI", TDS.GetCursor().getFloat( "BI" ) );
                TDatosFila.put( "IMP", TDS.GetCursor().getFloat( "IMP" ) );
                TDatosFila.put( "BRUTO", TDS.GetCursor().getFloat( "BRUTO" ) );

                // Updates the row whose MES equals the grouped key. A key outside "01" to "12"
                // matches no row and changes nothing.
                TTable.Modify( "TMP_VENTMES", TDatosFila, "MES = ?", new String[] { TDS.GetCursor().getString( "MES" ) } );

                TDS.GetCursor().moveToNext();

            }

            // Re-runs the SELECT so the grid and chart cursors show the updated rows.
            TTable.setQuery( "SELECT * FROM TMP_VENTMES" );
            TTable.RefreshCursor();

        } catch( Exception e ) {
            cCommon.ShowAbstractMessage( context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace() );
        }


    }

}
