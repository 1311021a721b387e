/*
 * Shows tickets from td_CabecerasTicket whose Estado is 'D' and whose UsuarioCobro is set, in a
 * grid on a single page, with a date-range filter and count and sum totals under the columns. The
 * constructor inflates the page, sets help texts and registers ODAEL_MODULE. The framework
 * overrides declare the fields, editors, actions and the starting query. That query covers the
 * current month. Pressing the filter button runs ODAEL_MODULE, which rebuilds the query from the
 * range editor and refreshes the cursor. Command_Generic passes the same grid and range to
 * aListadoFramework for printing.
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

public class aListadoTicketsDescartados extends gsGenericData {
    /**
     * Holds the root returned by the inflate call, which is the host container itself. Close uses
     * it to clear the page.
     */
    private LinearLayout TMP;


    public aListadoTicketsDescartados(Object HostContainer, Context context, cSiodroidActivity Activity){
        super(null);
        // Must be set before InstantiatePage, which uses context to get the LayoutInflater.
        this.context=context;

        // Codigo is the record key. It matches the Codigo field declared with isKey in
        // CreateFields.
        Claves.add("Codigo");

        InstantiatePage((LinearLayout)HostContainer, R.string.Lista_de_Tickets_Descartados);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        //Helps
        Activity.setHelpCaption(R.string.Ayuda___Lista_de_Tickets_Descartados);
        Activity.setHelpMessage(R.string.HELPLISTATICKETSDESCARTADOS);
        // The string-based help caption and section mirror the resource-id versions set just
        // above.
        Activity.setSHelpCaption("Ayuda___Lista_de_Tickets_Descartados");
        Activity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportTicketsDescartados));

        PageLayout = pEnum.pageLayout.Single;

        ActivityMenu = Activity.ActivityMenu;
        // Kept so Command_Generic can cast it back to cSiodroidActivity when printing.
        ActivityForm = (Activity);

        // ODAEL_MODULE is already non-null here, because field initializers run before the
        // constructor body after super().
        setOnDataActionAlternative(this.ODAEL_MODULE);
    }

    /**
     * The two-argument inflate with a non-null root attaches the layout and returns that root. So
     * TMP ends up being HostContainer, not a new child view.
     */
    public void InstantiatePage(LinearLayout HostContainer, int CaptionID) {
        LayoutInflater layoutinflater = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // get the View
        TMP = (LinearLayout) layoutinflater.inflate(
                R.layout.assistpage, HostContainer);

        // Editors added in CreateFields are placed inside this body area.
        viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);

        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(CaptionID));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        // The same translated caption goes both in the page header text and in the card caption.
        setCardCaption(cCommon.getLanguageString(CaptionID));
    }

    @Override
    public void Close() {
        // The base class closes first. The host container's views are then removed, and the null
        // check makes a second Close do nothing.
        super.Close();

        if (TMP != null){
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP=null;
        }
    }

    /**
     * Left empty so this page has no footer bar.
     */
    @Override
    public void CreateFooterBar() {

    }

    @Override
    public void CreateFields() {
        // Boxed Booleans are passed into FieldAdd as visibility and key flags.
        Boolean iVisible = true;
        Boolean iNonVisible = false;
        Boolean isKey = true;

        //Fields
        FieldAdd("main", "Caja", "DM_CODIGO_20",iVisible, iNonVisible,isKey);
        FieldAdd("main", "Codigo", "DM_NUMERIC_0DEC",iVisible, iNonVisible, isKey);
        FieldAdd("main", "FechaCobro", "DM_DATETIME",iNonVisible, iNonVisible);
        // This is the only field given a trailing column name, "UsuarioCobro". It uses the
        // user-name domain instead of a plain code.
        FieldAdd("main","Unbound_NombreUsuario", "DM_NOMBREUSUARIOS",iNonVisible,iNonVisible,isKey,"UsuarioCobro");
        FieldAdd("main", "BaseImponible", "DM_MONEY",iNonVisible, iNonVisible);
        FieldAdd("main","Impuestos","DM_MONEY",iNonVisible,iNonVisible);
        FieldAdd("main", "Importe", "DM_MONEY",iNonVisible, iNonVisible);
        FieldAdd("main", "Impresiones", "DM_NUMERIC_0DEC",iNonVisible,iNonVisible);
        FieldAdd("main", "Tipo", "DM_TIPO_TICKET",iNonVisible,iNonVisible);

        //Editors
        EditorAdd("main",pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);
        // The filter button is bound to the "main" data source, like the grid.
        EditorAdd("main",pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 70, 66, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("main"), iNonVisible, "", 0);

        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);

        // The grid editor takes -1 for width and height, unlike the fixed sizes of the other
        // editors. The Ed_ column editors below name it as their parent.
        EditorAdd("main",pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, cCommon.getLanguageString("Lista de Tickets Descartados"), GetDataSourceFindById("main"), iVisible, "", 0);
        // Each column editor links a grid column to one field of the "main" source by name. The
        // name passed must match one declared above.
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Caja", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 50, cCommon.getLanguageString("Caja"), GetDataSourceFindById("main").FieldCollectionFindByName("Caja"), "DM_CODIGO_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 70, cCommon.getLanguageString("Código"), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_NUMERIC_0DEC", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Fecha", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 120, cCommon.getLanguageString("Fecha"), GetDataSourceFindById("main").FieldCollectionFindByName("FechaCobro"), "DM_DATETIME", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 145, cCommon.getLanguageString("Usuario"), GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_NombreUsuario"), "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Base", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 100, cCommon.getLanguageString("Base Imp."), GetDataSourceFindById("main").FieldCollectionFindByName("BaseImponible"), "DM_MONEY", 0);
        EditorAdd("main",pEnum.EditorKindEnum.Edit, "Ed_Impuestos",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,100,cCommon.getLanguageString("Impuestos"),GetDataSourceFindById("main").FieldCollectionFindByName("Impuestos"),"DM_MONEY",0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 100, cCommon.getLanguageString("Total"), GetDataSourceFindById("main").FieldCollectionFindByName("Importe"), "DM_MONEY", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Tipo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 70, cCommon.getLanguageString("Tipo"), GetDataSourceFindById("main").FieldCollectionFindByName("Tipo"), "DM_TIPO_TICKET", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Impresiones", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 80, cCommon.getLanguageString("Impresiones"), GetDataSourceFindById("main").FieldCollectionFindByName("Impresiones"), "DM_NUMERIC_0DEC", 0);

        //set column operations
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Count);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationLiteral(cCommon.getLanguageString("Líneas: "));

        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationLiteral(cCommon.getLanguageString("B.Imp: "));

        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Impuestos").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Impuestos").setColumnOperationLiteral(cCommon.getLanguageString("Imp: "));

        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));


        //Buttons
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));

    }

    /**
     * Empty, so no filter bar is built. Filtering is done only through the range editor and
     * button.
     */
    @Override
    public void CreateFilterBar() {

    }

    @Override
    public void CreateToolBar() {
    }

    @Override
    public void CreateDataConnection() {
        // Sets the starting range to the current calendar month. FromDate is day 1 at 00:00:00.
        final pDateRange r = new pDateRange();
        Date d = new Date();
        // The deprecated Date constructor takes the year as an offset from 1900, which getYear
        // also returns, so the two match.
        r.FromDate = new Date(d.getYear(),d.getMonth(),1,0,0,0);
        Calendar cal = Calendar.getInstance();
        cal.setTime(r.FromDate);
        // getActualMaximum on a calendar set to FromDate gives that month's last day. In a 30-day
        // month, ToDate is day 30 at 23:59:59, so the whole final day is included.
        r.ToDate = new Date(d.getYear(),d.getMonth(),cal.getActualMaximum(Calendar.DATE),23,59,59);

        // When the training flag is set, the same SQL goes to the "training" connection instead of
        // "main".
        if (!cCore._TrainingUsuario)
            QueryAdd("main", "SELECT * FROM td_CabecerasTicket where Estado = 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(r.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(r.ToDate) + "' and UsuarioCobro is not null order by FechaCobro desc", "main");
        else
            QueryAdd("main", "SELECT * FROM td_CabecerasTicket where Estado = 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(r.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(r.ToDate) + "' and UsuarioCobro is not null order by FechaCobro desc", "training");
    }

    /**
     * The only action handled is the custom filter-button action. Every other action falls through
     * to the default.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction Action) {
            switch (Action.getAction()) {
                case Custom:
                    // Matching is by the action code, which is the name given to ActionAdd.
                    if(pBasics.isEquals(Action.getCodigo(),"Bt_ButtonTicketsFiltro")){

                        // The range editor's current value is cast to pDateRange. It is read at
                        // click time, so it reflects whatever the user last picked.
                        pDateRange r = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        // With AllDates set, both FechaCobro limits are dropped. Only the Estado
                        // and UsuarioCobro conditions remain.
                        if (r.AllDates){
                            gsGenericDataSource oGPDS = GetDataSourceFindById("main");

                            oGPDS.setQuery("SELECT * FROM td_CabecerasTicket where Estado = 'D' and UsuarioCobro is not null order by FechaCobro desc");
                            // setQuery alone does not reload the grid. RefreshCursor runs the new
                            // query.
                            oGPDS.RefreshCursor();
                        }
                        else{
                            gsGenericDataSource oGPDS = GetDataSourceFindById("main");

                            // The date limits go through the same pBasics.getFieldFromDate
                            // formatting as the starting query, so the filtered and initial
                            // results compare dates the same way.
                            oGPDS.setQuery("SELECT * FROM td_CabecerasTicket where Estado = 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(r.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(r.ToDate) + "' and UsuarioCobro is not null order by FechaCobro desc");
                            oGPDS.RefreshCursor();
                        }
                    }
                    break;
                default:
                    break;
            }
            // Returns true for every action, including ones this listener ignores.
            return true;
        }
    };

    //..Methods
    public void Command_Generic(pEnum.PrintAction Action){
        // The grid editor's component reference is unwrapped to the gsEditGrid that doPrintCommand
        // prints.
        gsEditGrid mygrid = (gsEditGrid) ((gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent();
        pDateRange r = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

        // With AllDates, null dates are passed to getParsedDates. Otherwise the range currently in
        // the editor is used, even if the filter button was never pressed.
        if (r.AllDates){
            aListadoFramework.doPrintCommand(Action, mygrid, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Lista_de_Tickets_Descartados), aListadoFramework.getParsedDates(null, null));
        }else {
            aListadoFramework.doPrintCommand(Action, mygrid, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Lista_de_Tickets_Descartados),
                    aListadoFramework.getParsedDates(r.FromDate, r.ToDate));
        }
    }

    @Override
    public void CreateActions() {
        // Registers the custom action named Bt_ButtonTicketsFiltro on "main". CreateFields finds
        // it by this name to attach to the button.
        ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
    }
}
