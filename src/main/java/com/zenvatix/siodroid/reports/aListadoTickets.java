/*
 * Lists active ticket headers in a grid on a report page and lets the user narrow them by a date
 * range. The constructor builds the page inside the caller's layout, sets up help texts and
 * registers ODAEL_MODULE to handle data actions. CreateDataConnection first loads the current
 * calendar month. The filter button runs ODAEL_MODULE, which rewrites the main data source query
 * from the range editor and refreshes it. Command_Generic hands the same grid and range to
 * aListadoFramework for printing, and Close empties the inflated page.
 */
package com.zenvatix.siodroid.reports;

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

import java.util.Date;

/**
 * Grid-kind generic data screen whose single "main" data source, view and action set are all
 * looked up by that id.
 */
public class aListadoTickets extends gsGenericData {

    /**
     * Container returned by the inflater in InstantiatePage, kept so Close can strip its child
     * views.
     */
    private LinearLayout TMP;

    public aListadoTickets(Object viewRoot, Context context, cSiodroidActivity PersistenceForm) {
        super(null);

        // Must be set before InstantiatePage, which takes the LayoutInflater from this.context.
        this.context = context;
        // Registers "Codigo" as a key column name for this screen.
        this.Claves.add("Codigo");
        this.InstantiatePage(((LinearLayout) viewRoot), R.string.Lista_de_Tickets);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        PersistenceForm.setHelpCaption(R.string.Ayuda___Lista_de_Tickets);
        PersistenceForm.setHelpMessage(R.string.HELPLISTATICKETS);
        PersistenceForm.setSHelpCaption("Ayuda___Lista_de_Tickets");
        // Help is given both as resource ids and as strings, the message text coming from the
        // ReportTickets section of cHelpWrapper.
        PersistenceForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportTickets));

        this.PageLayout = pEnum.pageLayout.Single;
        this.ActivityMenu = PersistenceForm.ActivityMenu;
        this.ActivityForm = PersistenceForm;
        // ODAEL_MODULE is an instance field initializer, so it has already run by this point in
        // the constructor body and is not null here.
        this.setOnDataActionAlternative(ODAEL_MODULE);
    }

    public void InstantiatePage(LinearLayout viewRoot, int id) {

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the assistpage layout to viewRoot and returns
        // viewRoot itself, so TMP is the caller's container and the lookups below search the whole
        // attached page.
        TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, viewRoot);

        // Points the inherited viewRoot field at the page body instead of the outer container.
        this.viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(id));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        // The same translated caption is shown in the page header and given to the card.
        this.setCardCaption(cCommon.getLanguageString(id));

    }

    public void Close() {

        // The base class is closed first, then the page views are dropped.
        super.Close();

        // The null check and the reset below make a second Close call do nothing here.
        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }

    public void CreateFields() {
        {
            // Key fields pass bMO and bKey as true; most other fields pass bMOD (false) for both
            // flags.
            Boolean bMO = true;
            Boolean bMOD = false;
            Boolean bKey = true;
            this.FieldAdd("main", "Caja", "DM_CODIGO_20", bMO, bMOD, bKey);
            this.FieldAdd("main", "Codigo", "DM_NUMERIC_0DEC", bMO, bMOD, bKey);
            this.FieldAdd("main", "CodigoFiscal", "DM_NUMERIC_0DEC", bMO, bMOD);
            this.FieldAdd("main", "FechaCobro", "DM_DATETIME", bMOD, bMOD);
            // Unbound_NombreAnalitica also takes the key flag and the extra "Cliente" argument,
            // unlike the other non-key fields.
            this.FieldAdd("main", "Unbound_NombreAnalitica", "DM_NOMBRECLIENTES", bMOD, bMOD, bKey, "Cliente");
            this.FieldAdd("main", "BaseImponible", "DM_MONEY", bMOD, bMOD);
            this.FieldAdd("main", "Impuestos", "DM_MONEY", bMOD, bMOD);
            this.FieldAdd("main", "Importe", "DM_MONEY", bMOD, bMOD);
            this.FieldAdd("main", "Impresiones", "DM_NUMERIC_0DEC", bMOD, bMOD);
            this.FieldAdd("main", "Tipo", "DM_TIPO_TICKET", bMOD, bMOD);
        }

        {
            // The date range editor and the filter button share the same row at y 71, above the
            // grid at y 135.
            this.EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 70, 66, cCommon.getLanguageString("Filtrar"), this.GetDataSourceFindById("main"), false, "", 0);
            this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);
            // The -1 width and height are passed instead of fixed sizes; the grid is bound to the
            // main data source.
            this.EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, cCommon.getLanguageString("Lista de Tickets"), this.GetDataSourceFindById("main"), true, "", 0);
            // Each column editor takes the grid editor as its parent, so the grid must already be
            // added under the name "Gr_Documentos".
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Caja", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 50, cCommon.getLanguageString("Caja"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Caja"), "DM_CODIGO_20", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 70, cCommon.getLanguageString("Código"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_NUMERIC_0DEC", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodigoFiscal", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 70, cCommon.getLanguageString("Factura"), this.GetDataSourceFindById("main").FieldCollectionFindByName("CodigoFiscal"), "DM_NUMERIC_0DEC", 0);

            // The displayed invoice number is built per row rather than taken straight from the
            // CodigoFiscal field.
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_CodigoFiscal").setCustomizeValueListener(new gsEditor.OnCustomizeValueListener() {
                @Override
                public Object CustomizeValue(Object Original, gsEditor Editor, Object Custom, pCursor Cursor) {
                    // SerieFiscal, CajaFiscal and IdLocal are not declared fields; they come from
                    // the row cursor because the query selects every column.
                    String Serie = Cursor.getString("SerieFiscal");
                    String Caja = Cursor.getString("CajaFiscal");
                    // CodigoFiscal is read as a float and combined with the series, local id and
                    // till by cTicket.ObtenerInvoice.
                    return cTicket.ObtenerInvoice(Serie, Cursor.getString("IdLocal"), Caja, Cursor.getFloat("CodigoFiscal"));
                }

                @Override
                public Integer CustomizeColor(Object oldColor, gsEditor Editor, Object oldiValue, pCursor Cursor) {
                    return cInterface.getColorElement(psCommon.currentPragma.PRAGMAKIND, "cellTextColorHighlight", "");
                }
            });

            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Fecha", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 120, cCommon.getLanguageString("Fecha"), this.GetDataSourceFindById("main").FieldCollectionFindByName("FechaCobro"), "DM_DATETIME", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 145, cCommon.getLanguageString("Cliente"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_NombreAnalitica"), "DM_NOMBRE_60", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Base", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 100, cCommon.getLanguageString("Base Imp."), this.GetDataSourceFindById("main").FieldCollectionFindByName("BaseImponible"), "DM_MONEY", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Impuestos", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 100, cCommon.getLanguageString("Impuestos"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Impuestos"), "DM_MONEY", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 100, cCommon.getLanguageString("Total"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Importe"), "DM_MONEY", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Tipo", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 70, cCommon.getLanguageString("Tipo"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Tipo"), "DM_TIPO_TICKET", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Impresiones", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 80, cCommon.getLanguageString("Impresiones"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Impresiones"), "DM_NUMERIC_0DEC", 0);
            // Footer totals: a row count under Codigo and sums under base, taxes and total, each
            // with its own translated label.
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Count);
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationLiteral(cCommon.getLanguageString("Líneas: "));
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationLiteral(cCommon.getLanguageString("B.Imp: "));
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Impuestos").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Impuestos").setColumnOperationLiteral(cCommon.getLanguageString("Imp: "));
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

            // Looks up the action by name, so it depends on CreateActions having registered
            // "Bt_ButtonTicketsFiltro".
            this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(this.GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
        }
    }

    public void CreateDataConnection() {
        {
            pDateRange Fechas = new pDateRange();
            Date Hoy = new Date();
            // The deprecated Date constructor takes years since 1900, the same value getYear
            // returns, so the year round-trips unchanged.
            Fechas.FromDate = new Date(Hoy.getYear(), Hoy.getMonth(), 1, 0, 0, 0);

            java.util.Calendar mycal = java.util.Calendar.getInstance();
            // The calendar is set to the first of the month only so that getActualMaximum reports
            // that month's length.
            mycal.setTime(Fechas.FromDate);

            // For a 30-day month this gives day 1 at 00:00:00 through day 30 at 23:59:59; February
            // yields 28 or 29 as the calendar computes.
            Fechas.ToDate = new Date(Hoy.getYear(), Hoy.getMonth(), mycal.getActualMaximum(java.util.Calendar.DAY_OF_MONTH), 23, 59, 59);

            // The SQL text is the same in both branches; only the connection name changes,
            // "training" when cCore._TrainingUsuario is set.
            if (!cCore._TrainingUsuario)
                this.QueryAdd("main", "SELECT * FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(Fechas.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(Fechas.ToDate) + "' order by FechaCobro desc", "main");
            else
                this.QueryAdd("main", "SELECT * FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(Fechas.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(Fechas.ToDate) + "' order by FechaCobro desc", "training");
        }
    }

    public void CreateFilterBar() {

    }

    public void CreateFooterBar() {
    }

    public void CreateToolBar() {
    }

    public void Command_Generic(final pEnum.PrintAction printAction) {
        // The range editor's current value is cast to pDateRange and read without a null check.
        pDateRange Fechas = (pDateRange) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
        // Unwraps the grid editor's component reference to reach the concrete gsEditGrid that is
        // printed.
        gsEditGrid Gr_ListadoClientes_INT = (gsEditGrid) ((gsAbstractEditGrid) this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent();

        // When AllDates is set, both dates are passed as null so the printed header carries no
        // range.
        if (Fechas.AllDates)
            aListadoFramework.doPrintCommand(printAction, Gr_ListadoClientes_INT, (cSiodroidActivity) this.ActivityForm,
                    cCommon.getLanguageString(R.string.Lista_de_Tickets),
                    aListadoFramework.getParsedDates(null, null));
        else
            aListadoFramework.doPrintCommand(printAction, Gr_ListadoClientes_INT, (cSiodroidActivity) this.ActivityForm,
                    cCommon.getLanguageString(R.string.Lista_de_Tickets),
                    aListadoFramework.getParsedDates(Fechas.FromDate, Fechas.ToDate));
    }

    public void CreateActions() {
        // Registers the filter button as a Custom toolbar action, which ODAEL_MODULE tells apart
        // by its code.
        this.ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
    }

    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

        @Override
        public Boolean OnDataActionExecute(gsAction Action) {
            // Only Custom actions whose code is "Bt_ButtonTicketsFiltro" change anything; every
            // other action passes through untouched.
            switch (Action.getAction()) {
                case Custom:
                    if (pBasics.isEquals(Action.getCodigo(), "Bt_ButtonTicketsFiltro")) {
                        pDateRange Fechas = (pDateRange) aListadoTickets.this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        // AllDates drops the FechaCobro bounds entirely, listing every active
                        // ticket newest first.
                        if (Fechas.AllDates) {
                            gsGenericDataSource DS = aListadoTickets.this.GetDataSourceFindById("main");
                            String Query = "SELECT * FROM td_CabecerasTicket where Estado = 'A' order by FechaCobro desc";
                            DS.setQuery(Query);
                            // RefreshCursor reloads the data source so the grid and its footer
                            // totals follow the new query.
                            DS.RefreshCursor();
                        } else {
                            gsGenericDataSource DS = aListadoTickets.this.GetDataSourceFindById("main");
                            // Uses the same date filter as the initial load, with the bounds now
                            // taken from the range editor.
                            String Query = "SELECT * FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(Fechas.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(Fechas.ToDate) + "' order by FechaCobro desc";
                            DS.setQuery(Query);
                            // The refresh goes to the data source found by id "main", whatever
                            // connection CreateDataConnection gave it.
                            DS.RefreshCursor();
                        }
                    }
                    break;
                default:
                    break;
            }

            // Returns true for every action, including those it did not handle.
            return true;
        }

    };

}
