/*
 * Builds a search card over up to three data sources: active articles ("main"), active ticket
 * headers ("tickets") and, only when the configured payment terminal supports pre-authorization,
 * pre-auth card payments joined to their tickets ("ticketsPostAuth"). The framework hooks declare
 * queries, fields, editors and actions, and ODAEL_MODULE dispatches each custom button by its
 * action name. Voiding sends each card payment through the gateway, then builds the credit note,
 * fiscalizes it when required and saves the tickets in a chained sequence. Tip and close-all flows
 * share TicketActual, TPA_ACTUAL and the tip fields across asynchronous terminal callbacks.
 * Selections go back to the caller through two listener interfaces.
 */
package com.zenvatix.siodroid.helpers;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pEnum.CardKind;
import com.zenvatix.siobase.common.pEnum.DateRangeModeEnum;
import com.zenvatix.siobase.common.pEnum.EditorKindEnum;
import com.zenvatix.siobase.common.pEnum.MensajeKind;
import com.zenvatix.siobase.common.pEnum.ToolBarAction;
import com.zenvatix.siobase.common.pEnum.gsGenericDataKindEnum;
import com.zenvatix.siobase.common.pEnum.pageLayout;
import com.zenvatix.siobase.common.pEnum.preAuthEnum;
import com.zenvatix.siobase.common.pEnum.printVoucherEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.FlowLayout;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDeviceTEF;
import com.zenvatix.siobase.components.forms.inoutMessageBox;
import com.zenvatix.siobase.components.gsEditDateRange;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.gateway.gsAbstractEditButton;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cCocina;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.cTicket.PaymentStructCommon;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.components.cTicketPreview;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.exporters.cExporterDATACAP;
import com.zenvatix.siodroid.exporters.cExporterFIRSTDATA;
import com.zenvatix.siodroid.exporters.cExporterPaymentSkeleton;
import com.zenvatix.siodroid.exporters.cExporterPaymentSkeleton.PaymentResult;
import com.zenvatix.siodroid.fiscalization.Transmission;
import com.zenvatix.siodroid.fiscalization.signatures.cSignatureSkeleton;
import com.zenvatix.siodroid.pMantenimientosSelector;
import com.zenvatix.siodroid.queue.generic.cEnqueuePendingPeruCreditDocument;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The strings "main", "tickets" and "ticketsPostAuth" each name a data source, a view and an
 * action set at once, and the last two also name a toolbar. Every lookup below finds its target by
 * one of these strings, so renaming one means renaming it in every Create hook, in ViewInitialized
 * and in every action handler.
 */
public class cBusqueda extends gsGenericData {
    /**
     * Calls the base constructor with null, then sets the context, parent window, exit listener
     * and action listener. TheCard_OnButtonClick and ODAEL_MODULE are instance field initializers,
     * which Java runs right after super returns and before the rest of this body, so both are
     * already non-null when they are registered here. Two layers are added, sized 880 and 400
     * where isPlus8Inch is true and -1 otherwise, and the page layout is Manual in both cases.
     */
    public cBusqueda(Object ParentHandler, Context context) {
        super(null);
        this.DONOTRESIZE = true;
        this.DataTable = "tm_Familias";
        Claves.add("Codigo");
        this.context = context;
        setWindowParent(ParentHandler);
        this.gsGenericDataKind = gsGenericDataKindEnum.Grid;
        this.setHelpCaption("");
        this.setHelpMessage("");
        this.setCardHeight(660);
        this.setCardWidth(660);
        this.setOnUnboundExitListener(TheCard_OnButtonClick);
        this.setOnDataActionAlternative(ODAEL_MODULE);
        if (pBasics.isPlus8Inch()) {
            this.AddLayer(true, 880, false);
            this.AddLayer(false, 400, false);
            this.PageLayout = pageLayout.Manual;
        } else {
            this.AddLayer(true, -1, false);
            this.AddLayer(false, -1, false);
            this.PageLayout = pageLayout.Manual;
        }
    }

    /**
     * Set by the caller before the view is shown. ViewInitialized reads it: onlyArt disables the
     * ticket view buttons in the article view, onlyTik disables the article button in both ticket
     * views, and both, the default, leaves every view reachable.
     */
    public cBusquedaKindEnum cBusquedaKind = cBusquedaKindEnum.both;

    @Override
    public void CreateFilterBar() {
    }

    ;

    /**
     * Registers each query with the connection it runs on: articles always on "main", tickets and
     * pre-auth payments on "training" instead when the logged user is in training mode. The ticket
     * queries start from the same 30-day window that seeds the remembered ranges, so the date
     * pickers and the first result lists agree.
     */
    @Override
    public void CreateDataConnection() {
        // Rango de fechas por defecto: últimos 30 días
        pDateRange range = new pDateRange();
        // Calendar arithmetic handles month lengths: the lower bound is 30 days before the current
        // instant, keeping its time of day, and the upper bound is the current instant.
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -30);
        range.FromDate = c.getTime();
        // fecha final actual (hoy)
        java.util.Date today = java.util.Calendar.getInstance().getTime();
        range.ToDate = today;
        // inicializar la fecha de posauth y visualización de todos tickets con un valor inicial por defecto
        DR_LAST_PREAUTH = range;
        DR_LAST_TICKETS = range;
        DR_LAST_TICKETS_MODE = DateRangeModeEnum.Period;
        DR_LAST_PREAUTH_MODE = DateRangeModeEnum.Period;

        // Query de Artículos
        this.QueryAdd("main", "SELECT * FROM tm_Articulos where Estado = 'A' and PerteneceA IS NULL order by Nombre asc", "main");
        if (!cCore._TrainingUsuario) {
            // Query de documentos según el rango de fechas
            String qry = "SELECT * FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(range.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(range.ToDate) + "' order by FechaCobro desc";
            // Bounds are inclusive on both ends and compared against the text
            // pBasics.getFieldFromDate produces; the newest charge comes first.
            this.QueryAdd("tickets", qry, "main");
        } else {
            // Query de documentos según el rango de fechas
            String qry = "SELECT * FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(range.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(range.ToDate) + "' order by FechaCobro desc";
            this.QueryAdd("tickets", qry, "training");
        }

        // isPosAuthPreAuth is evaluated again in CreateFields, CreateActions, CreateToolBar and
        // ViewInitialized, and each call reloads the terminal. All guarded blocks therefore assume
        // the terminal configuration stays the same while the card is built; otherwise a view
        // could look up a data source that was never declared.
        if (isPosAuthPreAuth()) {
            // The join returns one row per active payment whose PAYMENT_PREAUTH is 'S' on an
            // active ticket, matching header Caja and Codigo to payment CodigoCaja and
            // CodigoTicket, so a ticket with two such payments appears twice. Header columns are
            // listed by name and COBT.* supplies the PAYMENT_ID, PAYMENT_AMOUNT and
            // PAYMENT_INFOEXTRA columns read later by the grid and by close-all.
            String qry;
            if (cCore._CodigoUsuario == "" || cCore._CodigoUsuario == null)
                qry = "SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and COBT.PAYMENT_PREAUTH = 'S' and CABT.Estado = 'A' and CABT.FechaCobro >= '" + pBasics.getFieldFromDate(range.FromDate) + "' and CABT.FechaCobro <= '" + pBasics.getFieldFromDate(range.ToDate) + "' and COBT.Estado = 'A' order by FechaCobro desc";
            else
                qry = "SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and COBT.PAYMENT_PREAUTH = 'S' and CABT.Estado = 'A' and CABT.FechaCobro >= '" + pBasics.getFieldFromDate(range.FromDate) + "' and CABT.FechaCobro <= '" + pBasics.getFieldFromDate(range.ToDate) + "' and COBT.Estado = 'A' order by FechaCobro desc";

            // Same connection rule as the tickets query: training users read through the
            // "training" connection.
            if (!cCore._TrainingUsuario) {
                this.QueryAdd("ticketsPostAuth", qry, "main");
            } else {
                this.QueryAdd("ticketsPostAuth", qry, "training");
            }
        }
    }

    /**
     * Returns true only when a terminal is configured, an exporter can be instantiated from its
     * device code and port, and that exporter's onlyPreAuth reports anything other than Never. A
     * missing device or exporter yields false, and the pre-auth view, its buttons, actions and
     * toolbar are then left out everywhere.
     */
    protected boolean isPosAuthPreAuth() {
        gsDeviceTEF MASTERTEF = dDevices.LoadDeviceTEF();
        if (MASTERTEF != null) {
            cExporterPaymentSkeleton POS = cExporterPaymentSkeleton.instantiatePayment(MASTERTEF.getDeviceModel().getDeviceCode(), MASTERTEF.getPort());
            if (POS != null) {
                return (POS.onlyPreAuth() != preAuthEnum.Never);
            } else
                return false;
        } else
            return false;
    }

    /**
     * Declares the fields of each data source, then the editors of each view, binding grid columns
     * to fields by name. Each button is wired with setActionOnClick to the action of the same name
     * registered in CreateActions, so a button name and its action name must stay identical. Among
     * the view-switch buttons, the boolean after the data source argument is true only for the one
     * naming the view it sits in.
     */
    @Override
    public void CreateFields() {
        // Campos de la tabla principal
        FieldAdd("main", "Codigo", "DM_CODIGO_20", true, false, true);
        FieldAdd("main", "Nombre", "DM_NOMBRE_60", true, false);
        FieldAdd("main", "Familia", "DM_CODIGO_20", true, false);
        FieldAdd("main", "CodBarras", "DM_CODIGO_20", false, false);
        FieldAdd("main", "Estado", "DM_ESTADO", true, false, "A");
        FieldAdd("main", "PrecioLibre", "DM_ESTADO", true, false, "N");
        FieldAdd("main", "Tipo", "DM_CODIGO_20", true, false, "1");
        FieldAdd("main", "Orden", "DM_ORDEN_ARTICULOS", true, false);
        FieldAdd("main", "Imagen", "DM_IMAGEN", false, true, "noimage.png");
        FieldAdd("main", "IVA", "DM_IMPUESTOS", true, false);
        FieldAdd("main", "HasChildren", "DM_NOMBRE_20", true, false);
        FieldAdd("main", "Unbound_Nombre_Familia", "DM_NOMBREFAMILIAS", false, false, true, "Familia");
        // Stock uses a different domain for training users, matching the connection switch used
        // for the ticket queries.
        if (!cCore._TrainingUsuario)
            FieldAdd("main", "Unbound_Stock_Articulo", "DM_STOCKNORMAL", false, false, true, "Codigo");
        else
            FieldAdd("main", "Unbound_Stock_Articulo", "DM_STOCKTRAINING", false, false, true, "Codigo");

        // Campos de la tabla de documentos
        FieldAdd("tickets", "CajaFiscal", "DM_CODIGO_20", true, false, true);
        FieldAdd("tickets", "Codigo", "DM_NUMERIC_0DEC", true, false, true);
        FieldAdd("tickets", "CodigoFiscal", "DM_NUMERIC_0DEC", true, false);
        FieldAdd("tickets", "FechaCobro", "DM_DATETIME", false, false);
        FieldAdd("tickets", "Unbound_NombreAnalitica", "DM_NOMBRECLIENTES", false, false, true, "Cliente");
        FieldAdd("tickets", "Importe", "DM_MONEY", false, false);
        FieldAdd("tickets", "Tipo", "DM_TIPO_TICKET", false, false);

        if (isPosAuthPreAuth()) {
            // Campos de la tabla post auth
            FieldAdd("ticketsPostAuth", "CajaFiscal", "DM_CODIGO_20", true, false, true);
            FieldAdd("ticketsPostAuth", "Codigo", "DM_NUMERIC_0DEC", true, false, true);
            FieldAdd("ticketsPostAuth", "CodigoFiscal", "DM_NUMERIC_0DEC", true, false);
            FieldAdd("ticketsPostAuth", "FechaCobro", "DM_DATETIME", false, false);
            FieldAdd("ticketsPostAuth", "Unbound_NombreAnalitica", "DM_NOMBREUSUARIOS", false, false, true, "UsuarioCobro");
            FieldAdd("ticketsPostAuth", "Importe", "DM_MONEY", false, false);
            FieldAdd("ticketsPostAuth", "Tipo", "DM_TIPO_TICKET", false, false);
            FieldAdd("ticketsPostAuth", "PAYMENT_ID", "DM_NOMBRE_60", false, false);
            FieldAdd("ticketsPostAuth", "PAYMENT_PREAUTH", "DM_TIPOSTATUSPOSTAUTH", false, false);
            FieldAdd("ticketsPostAuth", "PAYMENT_INFOEXTRA", "DM_NOMBRE_60", false, false);
        }

        // Kept for the Propina column renderers of the pre-auth grid; when no terminal is
        // configured they show "--" and leave the default colour.
        MASTERTEF = dDevices.LoadDeviceTEF();

        // Botones de la vista principal
        this.EditorAdd("main", EditorKindEnum.Button, "Bt_ButtonArticulosView", null, 40, 60, 120, 65, cCommon.getLanguageString("Busc. Artículos"), GetDataSourceFindById("main"), true, "", 0);
        this.EditorAdd("main", EditorKindEnum.Button, "Bt_ButtonTicketView", null, 190, 60, 120, 65, cCommon.getLanguageString("Busc. Tickets"), GetDataSourceFindById("main"), false, "", 0);
        if (isPosAuthPreAuth()) {
            this.EditorAdd("main", EditorKindEnum.Button, "Bt_ButtonTicketPAView", null, 340, 60, 120, 65, cCommon.getLanguageString("Tickets PREAUTH"), GetDataSourceFindById("main"), false, "", 0);
        }
        // The filter box has no bound field; the Filtrar action reads its current value directly
        // when pressed.
        this.EditorAdd("main", EditorKindEnum.Edit, "Ed_Filtro", null, 20, 100, 170, cCommon.getLanguageString("Filtro"), null, "DM_NOMBRE_20", 0);

        this.EditorAdd("main", EditorKindEnum.Button, "Bt_ButtonArticulosFiltro", null, 230, 100, 70, 65, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("main"), false, "", 0);

        this.EditorAdd("main", EditorKindEnum.Grid, "Gr_Articulos", null, 20, 160, -1, -1, cCommon.getLanguageString("Lista de Artículos"), GetDataSourceFindById("main"), true, "", 0);
        this.EditorAdd("main", EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 170, 70, cCommon.getLanguageString("Código"), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
        this.EditorAdd("main", EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 210, 325, cCommon.getLanguageString("Nombre"), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
        this.EditorAdd("main", EditorKindEnum.Edit, "Ed_Familia", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 210, 100, cCommon.getLanguageString("Familia"), GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Nombre_Familia"), "DM_NOMBRE_60", 0);
        // Image and stock editors are not grid columns: the cursor listener set up in
        // ViewInitialized fills them whenever the selected article changes.
        this.EditorAdd("main", EditorKindEnum.Image, "Ed_Imagen", null, 620, 160, 155, 150, cCommon.getLanguageString("Imagen"), GetDataSourceFindById("main").FieldCollectionFindByName("Imagen"), "DM_IMAGEN", 1);

        // Mostrar el stock en un label pequeño
        this.EditorAdd("main", EditorKindEnum.Edit, "Ed_Stock", null, 620, 330, 155, 65, cCommon.getLanguageString("Stock"), GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Stock_Articulo"), "DM_NUMERIC_3DEC", 1);

        this.EditorAdd("main", EditorKindEnum.Button, "Bt_ButtonArticulosTarifas", null, 620, 390, 145, 65, cCommon.getLanguageString("Tarifas"), GetDataSourceFindById("main"), false, "", 1);

        // The Editar button is created and wired only when CAJA/TIPOINSTALACION equals "1". Its
        // action is registered unconditionally in CreateActions, so in other installations the
        // action exists but no button triggers it.
        if (pBasics.isEquals(gsConfigData.GetConfig("CAJA", "TIPOINSTALACION"), "1")) {
            this.EditorAdd("main", EditorKindEnum.Button, "Bt_ButtonArticulosEditar", null, 620, 391, 145, 65, cCommon.getLanguageString("Editar"), GetDataSourceFindById("main"), false, "", 1);
            GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonArticulosEditar").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonArticulosEditar"));
        }

        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonArticulosTarifas").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonArticulosTarifas"));

        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonArticulosFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonArticulosFiltro"));
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonArticulosView").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonArticulosView"));
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketView").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketView"));
        if (isPosAuthPreAuth()) {
            GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketPAView").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketPAView"));
        }

        // Botones de la vista de documentos
        this.EditorAdd("tickets", EditorKindEnum.Button, "Bt_ButtonArticulosView", null, 40, 60, 120, 65, cCommon.getLanguageString("Busc. Artículos"), GetDataSourceFindById("tickets"), false, "", 0);
        this.EditorAdd("tickets", EditorKindEnum.Button, "Bt_ButtonTicketView", null, 190, 60, 120, 65, cCommon.getLanguageString("Busc. Tickets"), GetDataSourceFindById("tickets"), true, "", 0);
        if (isPosAuthPreAuth()) {
            this.EditorAdd("tickets", EditorKindEnum.Button, "Bt_ButtonTicketPAView", null, 340, 60, 120, 65, cCommon.getLanguageString("Tickets PREAUTH"), GetDataSourceFindById("main"), false, "", 0);
        }
        // DateRangePicker arriba y botón Filtrar a la derecha; contenedor para la lista debajo
        if (pBasics.isPlus5Inch())
            this.EditorAdd("tickets", EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 106, 260, 66, "", null, "DM_NOMBRE_20", 0);
        else
            this.EditorAdd("tickets", EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 106, 190, 66, "", null, "DM_NOMBRE_20", 0);
        // Sits to the right of the date picker, which is 260 wide where isPlus5Inch is true and
        // 190 otherwise; the button keeps the same position in both cases.
        this.EditorAdd("tickets", EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 106, 60, 66, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("tickets"), false, "", 0);
        GetDataViewFindById("tickets").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);
        // Colocar la grid debajo del DateRange y botones
        this.EditorAdd("tickets", EditorKindEnum.Grid, "Gr_Documentos", null, 20, 175, -1, -1, cCommon.getLanguageString("Lista de Documentos"), GetDataSourceFindById("tickets"), true, "", 0);
        // Columnas del grid: en PDA ocultamos la columna "Caja"
        if (pBasics.IsFullSize()) {
            this.EditorAdd("tickets", EditorKindEnum.Edit, "Ed_Caja", GetDataViewFindById("tickets").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 40, cCommon.getLanguageString("Caja"), GetDataSourceFindById("tickets").FieldCollectionFindByName("CajaFiscal"), "DM_CODIGO_20", 0);
            this.EditorAdd("tickets", EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("tickets").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 70, cCommon.getLanguageString("Código"), GetDataSourceFindById("tickets").FieldCollectionFindByName("Codigo"), "DM_NUMERIC_0DEC", 0);
        }
        this.EditorAdd("tickets", EditorKindEnum.Edit, "Ed_CodigoFiscal", GetDataViewFindById("tickets").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 100, cCommon.getLanguageString("Factura"), GetDataSourceFindById("tickets").FieldCollectionFindByName("CodigoFiscal"), "DM_NUMERIC_0DEC", 0);
        // Aplicar customizador para mostrar la factura legal de la región en la columna Factura
        GetDataViewFindById("tickets").EditorCollectionFindByName("Ed_CodigoFiscal").setCustomizeValueListener(new gsEditor.OnCustomizeValueListener() {
            @Override
            public Object CustomizeValue(Object value, gsEditor EdEditor, Object DataSource, pCursor cursor) {
                String serie = cursor.getString("SerieFiscal");
                String caja = cursor.getString("CajaFiscal");
                Float codigoFiscal = cursor.getFloat("CodigoFiscal");
                String idlocal = cursor.getString("IdLocal");
                return cTicket.ObtenerInvoice(serie, idlocal, caja, codigoFiscal);
            }

            @Override
            public Integer CustomizeColor(Object value, gsEditor EdEditor, Object DataSource, pCursor cursor) {
                // Every value in this column gets the theme's cellTextColorHighlight colour,
                // whatever its content.
                return cInterface.getColorElement(psCommon.currentPragma.PRAGMAKIND, "cellTextColorHighlight", "");
            }
        });
        this.EditorAdd("tickets", EditorKindEnum.Edit, "Ed_Fecha", GetDataViewFindById("tickets").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 120, cCommon.getLanguageString("Fecha"), GetDataSourceFindById("tickets").FieldCollectionFindByName("FechaCobro"), "DM_DATETIME", 0);
        // Dates in this column use the short form on PDA-sized screens.
        GetDataViewFindById("tickets").EditorCollectionFindByName("Ed_Fecha").setEditorDateTimeShortOnPda(true);

        // Full-size screens also show the Caja and Código columns and a 125-wide Cliente column;
        // smaller screens drop the two and narrow Cliente to 90.
        if (pBasics.IsFullSize())
            this.EditorAdd("tickets", EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("tickets").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 125, cCommon.getLanguageString("Cliente"), GetDataSourceFindById("tickets").FieldCollectionFindByName("Unbound_NombreAnalitica"), "DM_NOMBRE_60", 0);
        else
            this.EditorAdd("tickets", EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("tickets").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, cCommon.getLanguageString("Cliente"), GetDataSourceFindById("tickets").FieldCollectionFindByName("Unbound_NombreAnalitica"), "DM_NOMBRE_60", 0);

        this.EditorAdd("tickets", EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("tickets").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, cCommon.getLanguageString("Importe"), GetDataSourceFindById("tickets").FieldCollectionFindByName("Importe"), "DM_MONEY", 0);
        this.EditorAdd("tickets", EditorKindEnum.Edit, "Ed_Tipo", GetDataViewFindById("tickets").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 70, cCommon.getLanguageString("Tipo"), GetDataSourceFindById("tickets").FieldCollectionFindByName("Tipo"), "DM_TIPO_TICKET", 0);

        GetDataViewFindById("tickets").EditorCollectionFindByName("Bt_ButtonArticulosView").setActionOnClick(GetDataActionFindById("tickets").ActionCollectionFindByName("Bt_ButtonArticulosView"));
        GetDataViewFindById("tickets").EditorCollectionFindByName("Bt_ButtonTicketView").setActionOnClick(GetDataActionFindById("tickets").ActionCollectionFindByName("Bt_ButtonTicketView"));
        GetDataViewFindById("tickets").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("tickets").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
        if (isPosAuthPreAuth())
            GetDataViewFindById("tickets").EditorCollectionFindByName("Bt_ButtonTicketPAView").setActionOnClick(GetDataActionFindById("tickets").ActionCollectionFindByName("Bt_ButtonTicketPAView"));

        // Everything for the pre-auth view is declared only inside this guard, matching the data
        // source declared in CreateDataConnection under the same check.
        if (isPosAuthPreAuth()) {
            // Botones de la vista post auth
            this.EditorAdd("ticketsPostAuth", EditorKindEnum.Button, "Bt_ButtonArticulosView", null, 40, 60, 120, 65, cCommon.getLanguageString("Busc. Artículos"), GetDataSourceFindById("ticketsPostAuth"), false, "", 0);
            this.EditorAdd("ticketsPostAuth", EditorKindEnum.Button, "Bt_ButtonTicketView", null, 190, 60, 120, 65, cCommon.getLanguageString("Busc. Tickets"), GetDataSourceFindById("ticketsPostAuth"), false, "", 0);
            this.EditorAdd("ticketsPostAuth", EditorKindEnum.Button, "Bt_ButtonTicketPAView", null, 340, 60, 120, 65, cCommon.getLanguageString("Tickets PREAUTH"), GetDataSourceFindById("ticketsPostAuth"), true, "", 0);

            // DateRangePicker arriba y botón Filtrar a la derecha; contenedor para la lista debajo
            this.EditorAdd("ticketsPostAuth", EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 106, 260, 66, "", null, "DM_NOMBRE_20", 0);

            // filtros de usuario y estado
            this.EditorAdd("ticketsPostAuth", EditorKindEnum.ComboBox, "Ed_NombreUsuarios", null, 330, 106, 200, 66, cCommon.getLanguageString("Usuarios"), null, "DM_NOMBREUSUARIOS", 0);
            // User and status are unbound combos read by the Bt_ButtonTicketsPAFiltro action, and
            // ViewInitialized seeds them with the current user code and "P". The user is optional:
            // an empty choice leads to a query without any user condition.
            this.EditorAdd("ticketsPostAuth", EditorKindEnum.ComboBox, "Ed_Estado", null, 550, 106, 150, 66, cCommon.getLanguageString("Estado"), null, "DM_TIPOPOSTAUTH", 0);
            GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Ed_NombreUsuarios").setValueMandatory(false);
            this.EditorAdd("ticketsPostAuth", EditorKindEnum.Button, "Bt_ButtonTicketsPAFiltro", null, 710, 106, 60, 66, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("ticketsPostAuth"), false, "", 0);
            // Colocar la grid debajo del DateRange y botones
            this.EditorAdd("ticketsPostAuth", EditorKindEnum.Grid, "Gr_Documentos", null, 20, 175, 700, 400, cCommon.getLanguageString("Lista de Documentos"), GetDataSourceFindById("ticketsPostAuth"), true, "", 0);
            // Columnas del grid: en PDA ocultamos la columna "Caja"
            if (pBasics.IsFullSize()) {
                this.EditorAdd("ticketsPostAuth", EditorKindEnum.Edit, "Ed_Caja", GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 40, cCommon.getLanguageString("Caja"), GetDataSourceFindById("ticketsPostAuth").FieldCollectionFindByName("CajaFiscal"), "DM_CODIGO_20", 0);
                this.EditorAdd("ticketsPostAuth", EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 70, cCommon.getLanguageString("Código"), GetDataSourceFindById("ticketsPostAuth").FieldCollectionFindByName("Codigo"), "DM_NUMERIC_0DEC", 0);
            }
            // The pre-auth grid's Factura column uses the same invoice formatting and highlight
            // colour as the tickets grid.
            this.EditorAdd("ticketsPostAuth", EditorKindEnum.Edit, "Ed_CodigoFiscal", GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 90, cCommon.getLanguageString("Factura"), GetDataSourceFindById("ticketsPostAuth").FieldCollectionFindByName("CodigoFiscal"), "DM_NUMERIC_0DEC", 0);
            // Aplicar customizador para mostrar la factura legal de la región en la columna Factura (post auth)
            GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Ed_CodigoFiscal").setCustomizeValueListener(new gsEditor.OnCustomizeValueListener() {
                @Override
                public Object CustomizeValue(Object value, gsEditor EdEditor, Object DataSource, pCursor cursor) {
                    String serie = cursor.getString("SerieFiscal");
                    String caja = cursor.getString("CajaFiscal");
                    Float codigoFiscal = cursor.getFloat("CodigoFiscal");
                    String idlocal = cursor.getString("IdLocal");
                    return cTicket.ObtenerInvoice(serie, idlocal, caja, codigoFiscal);
                }

                @Override
                public Integer CustomizeColor(Object value, gsEditor EdEditor, Object DataSource, pCursor cursor) {
                    return cInterface.getColorElement(psCommon.currentPragma.PRAGMAKIND, "cellTextColorHighlight", "");
                }
            });
            this.EditorAdd("ticketsPostAuth", EditorKindEnum.Edit, "Ed_Fecha", GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 120, cCommon.getLanguageString("Fecha"), GetDataSourceFindById("ticketsPostAuth").FieldCollectionFindByName("FechaCobro"), "DM_DATETIME", 0);

            // Here the name column is fed from UsuarioCobro through the users domain and captioned
            // Usuario, so it shows who charged the ticket rather than the customer.
            if (pBasics.IsFullSize())
                this.EditorAdd("ticketsPostAuth", EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 125, cCommon.getLanguageString("Usuario"), GetDataSourceFindById("ticketsPostAuth").FieldCollectionFindByName("Unbound_NombreAnalitica"), "DM_NOMBRE_60", 0);
            else
                this.EditorAdd("ticketsPostAuth", EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, cCommon.getLanguageString("Usuario"), GetDataSourceFindById("ticketsPostAuth").FieldCollectionFindByName("Unbound_NombreAnalitica"), "DM_NOMBRE_60", 0);

            this.EditorAdd("ticketsPostAuth", EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, cCommon.getLanguageString("Importe"), GetDataSourceFindById("ticketsPostAuth").FieldCollectionFindByName("Importe"), "DM_MONEY", 0);

            // The Propina column is bound to PAYMENT_INFOEXTRA but never shows that raw text; both
            // callbacks below parse it to decide the text and the colour.
            this.EditorAdd("ticketsPostAuth", EditorKindEnum.Edit, "Ed_Tips", GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, cCommon.getLanguageString("Propina"), GetDataSourceFindById("ticketsPostAuth").FieldCollectionFindByName("PAYMENT_INFOEXTRA"), "DM_MONEY", 0);
            GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Ed_Tips").setCustomizeValueListener(new gsEditor.OnCustomizeValueListener() {
                // Parses the third argument as JSON into datacapInfoExtra and reads Gratuity, only
                // for terminal models accepted by either isInstanciable check. For null text Gson
                // returns null, so reading Gratuity throws inside the try and the tip becomes 0.
                // Example: a Gratuity of 2.5 is shown through formatMoney(2) as 2.50, while a zero
                // tip, another terminal model or no terminal shows "--".
                @Override
                public Object CustomizeValue(Object sender, gsEditor EdEditor, Object value, pCursor cursor) {
                    if (MASTERTEF != null) {
                        double tips = 0;
                        if (cExporterDATACAP.isInstanciable(MASTERTEF.getDeviceModel().getDeviceCode()) || cExporterFIRSTDATA.isInstanciable(MASTERTEF.getDeviceModel().getDeviceCode())) {
                            Gson gsonFile = new GsonBuilder().create();
                            cExporterDATACAP.datacapInfoExtra pagoInfoItemSerialized = gsonFile.fromJson((String) value, cExporterDATACAP.datacapInfoExtra.class);
                            try {
                                tips = Double.valueOf(pagoInfoItemSerialized.Gratuity);
                            } catch (Exception ex) {
                                tips = 0;
                            }
                        }
                        if (tips == 0) {
                            return "--";
                        } else {
                            return gsEditGrid.formatMoney(2).format(tips);
                        }
                    } else
                        return "--";
                }

                // Repeats the same parsing so the cell is red exactly when a non-zero tip is
                // stored; returning null leaves the grid's default colour.
                @Override
                public Integer CustomizeColor(Object sender, gsEditor EdEditor, Object value, pCursor cursor) {
                    if (MASTERTEF != null) {
                        double tips = 0;
                        if (cExporterDATACAP.isInstanciable(MASTERTEF.getDeviceModel().getDeviceCode()) || cExporterFIRSTDATA.isInstanciable(MASTERTEF.getDeviceModel().getDeviceCode())) {
                            Gson gsonFile = new GsonBuilder().create();
                            cExporterDATACAP.datacapInfoExtra pagoInfoItemSerialized = gsonFile.fromJson((String) value, cExporterDATACAP.datacapInfoExtra.class);
                            try {
                                tips = Double.valueOf(pagoInfoItemSerialized.Gratuity);
                            } catch (Exception ex) {
                                tips = 0;
                            }
                        }
                        if (tips == 0) {
                            return null;
                        } else {
                            return Color.RED;
                        }
                    } else
                        return null;
                }
            });
            // Transaction id column in grey; its caption is fixed text, not passed through
            // getLanguageString.
            this.EditorAdd("ticketsPostAuth", EditorKindEnum.Edit, "Ed_ID", GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 100, "ID", GetDataSourceFindById("ticketsPostAuth").FieldCollectionFindByName("PAYMENT_ID"), "DM_NOMBRE_60", 0);
            GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Ed_ID").setTextColor(Color.GRAY);
            this.EditorAdd("ticketsPostAuth", EditorKindEnum.Edit, "Ed_EstadoTransaccion", GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 70, cCommon.getLanguageString("Estado"), GetDataSourceFindById("ticketsPostAuth").FieldCollectionFindByName("PAYMENT_PREAUTH"), "DM_TIPOSTATUSPOSTAUTH", 0);

            GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Bt_ButtonArticulosView").setActionOnClick(GetDataActionFindById("ticketsPostAuth").ActionCollectionFindByName("Bt_ButtonArticulosView"));
            GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Bt_ButtonTicketView").setActionOnClick(GetDataActionFindById("ticketsPostAuth").ActionCollectionFindByName("Bt_ButtonTicketView"));
            GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Bt_ButtonTicketPAView").setActionOnClick(GetDataActionFindById("ticketsPostAuth").ActionCollectionFindByName("Bt_ButtonTicketPAView"));
            GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Bt_ButtonTicketsPAFiltro").setActionOnClick(GetDataActionFindById("ticketsPostAuth").ActionCollectionFindByName("Bt_ButtonTicketsPAFiltro"));
        }
    }

    @Override
    public void CreateFooterBar() {
    }

    ;

    @Override
    public void CreateActions() {
        // Acciones de la vista principal
        this.ActionAdd("main", 0, "Bt_ButtonArticulosEditar", "Bt_ButtonArticulosEditar", ToolBarAction.Custom, "main");
        this.ActionAdd("main", 0, "Bt_ButtonArticulosFiltro", "Bt_ButtonArticulosFiltro", ToolBarAction.Custom, "main");
        this.ActionAdd("main", 0, "Bt_ButtonArticulosView", "Bt_ButtonArticulosView", ToolBarAction.ChangeView, "main");
        this.ActionAdd("main", 0, "Bt_ButtonTicketView", "Bt_ButtonTicketView", ToolBarAction.ChangeView, "tickets");
        if (isPosAuthPreAuth()) {
            this.ActionAdd("main", 0, "Bt_ButtonTicketPAView", "Bt_ButtonTicketPAView", ToolBarAction.ChangeView, "ticketsPostAuth");
        }
        this.ActionAdd("main", 0, "Bt_ButtonArticulosTarifas", "Bt_ButtonArticulosTarifas", ToolBarAction.Custom, "main");

        // Acciones de la vista de documentos
        this.ActionAdd("tickets", 0, "Bt_ButtonArticulosView", "Bt_ButtonArticulosView", ToolBarAction.ChangeView, "main");
        this.ActionAdd("tickets", 0, "Bt_ButtonTicketView", "Bt_ButtonTicketView", ToolBarAction.ChangeView, "tickets");
        if (isPosAuthPreAuth()) {
            this.ActionAdd("tickets", 0, "Bt_ButtonTicketPAView", "Bt_ButtonTicketPAView", ToolBarAction.ChangeView, "ticketsPostAuth");
        }
        this.ActionAdd("tickets", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", ToolBarAction.Custom, "tickets");
        if (pBasics.isPlus8Inch()) {
            this.ActionAdd("tickets", 0, "Visualizar", cCommon.getLanguageString(R.string.Visualizar), ToolBarAction.Custom, "tickets", "tb_preview");
            this.ActionAdd("tickets", 1, "Imprimir", cCommon.getLanguageString(R.string.Imprimir), ToolBarAction.Custom, "tickets", "tb_print");
            this.ActionAdd("tickets", 2, "Abonar", cCommon.getLanguageString(R.string.Abonar), ToolBarAction.Custom, "tickets", "tb_voidreceipt");
            this.ActionAdd("tickets", 3, "Cambiar", cCommon.getLanguageString(R.string.Cambiar), ToolBarAction.Custom, "tickets", "tb_edit");
        } else {
            this.ActionAdd("tickets", 0, "Visualizar", cCommon.getLanguageString(R.string.Visualizar), ToolBarAction.Custom, "tickets", "aa_preview");
            this.ActionAdd("tickets", 1, "Imprimir", cCommon.getLanguageString(R.string.Imprimir), ToolBarAction.Custom, "tickets", "aa_print");
            this.ActionAdd("tickets", 2, "Abonar", cCommon.getLanguageString(R.string.Abonar), ToolBarAction.Custom, "tickets", "aa_voidreceipt");
            this.ActionAdd("tickets", 3, "Cambiar", cCommon.getLanguageString(R.string.Cambiar), ToolBarAction.Custom, "tickets", "aa_edit");
        }

        if (isPosAuthPreAuth()) {
            // Acciones de la vista de documentos post auth
            this.ActionAdd("ticketsPostAuth", 0, "Bt_ButtonArticulosView", "Bt_ButtonArticulosView", ToolBarAction.ChangeView, "main");
            this.ActionAdd("ticketsPostAuth", 0, "Bt_ButtonTicketView", "Bt_ButtonTicketView", ToolBarAction.ChangeView, "tickets");
            this.ActionAdd("ticketsPostAuth", 0, "Bt_ButtonTicketPAView", "Bt_ButtonTicketPAView", ToolBarAction.ChangeView, "ticketsPostAuth");
            this.ActionAdd("ticketsPostAuth", 0, "Bt_ButtonTicketsPAFiltro", "Bt_ButtonTicketsPAFiltro", ToolBarAction.Custom, "ticketsPostAuth");
            if (pBasics.isPlus8Inch()) {
                this.ActionAdd("ticketsPostAuth", 1, "PostAuth", "Post Auth", ToolBarAction.Custom, "ticketsPostAuth", "tb_postauth");
                this.ActionAdd("ticketsPostAuth", 2, "CloseAll", "Close All", ToolBarAction.Custom, "ticketsPostAuth", "tb_actionall");
            } else {
                this.ActionAdd("ticketsPostAuth", 1, "PostAuth", "Post Auth", ToolBarAction.Custom, "ticketsPostAuth", "aa_postauth");
                this.ActionAdd("ticketsPostAuth", 2, "CloseAll", "Close All", ToolBarAction.Custom, "ticketsPostAuth", "aa_actionall");
            }
        }
    }

    @Override
    public void CreateToolBar() {
        // Toolbar de la vista de documentos
        this.CreateDefaultToolBar("tickets", "tickets", "tickets", 0, "tickets");
        this.ToolBarActionAdd("tickets", this.GetDataActionFindById("tickets").ActionCollectionFindByName("Visualizar"));
        this.ToolBarActionAdd("tickets", this.GetDataActionFindById("tickets").ActionCollectionFindByName("Imprimir"));
        this.ToolBarActionAdd("tickets", this.GetDataActionFindById("tickets").ActionCollectionFindByName("Abonar"));
        this.ToolBarActionAdd("tickets", this.GetDataActionFindById("tickets").ActionCollectionFindByName("Cambiar"));
        if (isPosAuthPreAuth()) {
            this.CreateDefaultToolBar("ticketsPostAuth", "ticketsPostAuth", "ticketsPostAuth", 0, "ticketsPostAuth");
            this.ToolBarActionAdd("ticketsPostAuth", this.GetDataActionFindById("ticketsPostAuth").ActionCollectionFindByName("PostAuth"));
            this.ToolBarActionAdd("ticketsPostAuth", this.GetDataActionFindById("ticketsPostAuth").ActionCollectionFindByName("CloseAll"));
        }
    }

    /**
     * Runs each time a view is shown, branching on ActualView, and adjusts button states, filter
     * defaults, the article cursor listener, the preview panel and the date pickers. Components
     * come from getComponentReference, which can be null; several calls check for that before
     * setEnabled.
     */
    @Override
    public void ViewInitialized() {
        // Always false, so every setEnabled below only disables. For onlyArt the article view
        // loses both ticket view buttons, keeping the user in the article list.
        Boolean habilitar = false;
        // Deshabilitar el acceso a las vistas según el tipo de búsqueda
        if (this.cBusquedaKind == cBusquedaKindEnum.onlyArt) {
            ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketView").getComponentReference()).setEnabled(habilitar);
            if (isPosAuthPreAuth()) {
                if (((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketPAView").getComponentReference()) != null) {
                    ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketPAView").getComponentReference()).setEnabled(habilitar);
                }
            }
        }
        // onlyTik removes the way back to articles from both ticket views.
        if (this.cBusquedaKind == cBusquedaKindEnum.onlyTik) {
            if (((gsAbstractEditButton) GetDataViewFindById("tickets").EditorCollectionFindByName("Bt_ButtonArticulosView").getComponentReference()) != null) {
                ((gsAbstractEditButton) GetDataViewFindById("tickets").EditorCollectionFindByName("Bt_ButtonArticulosView").getComponentReference()).setEnabled(habilitar);
            }
            if (isPosAuthPreAuth()) {
                if (((gsAbstractEditButton) GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Bt_ButtonArticulosView").getComponentReference()) != null) {
                    ((gsAbstractEditButton) GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Bt_ButtonArticulosView").getComponentReference()).setEnabled(habilitar);
                }
            }
        }
        // Filter defaults are the logged user's code and status "P", skipped for onlyArt. The
        // pre-auth filter action switches on the status value, so it must hold a value before that
        // button is pressed.
        if (isPosAuthPreAuth() && this.cBusquedaKind != cBusquedaKindEnum.onlyArt) {
            // valores por defecto de los filtros de PreAuths
            GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Ed_NombreUsuarios").SetCurrentValue(cCore._CodigoUsuario);
            GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Ed_Estado").SetCurrentValue("P");
        }

        // Comprobación de permisos de búsqueda de documentos
        if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_SEARCH_RECEIPTS)) {
            ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketView").getComponentReference()).setEnabled(habilitar);
            // Without UP_SEARCH_RECEIPTS the main view's ticket button is disabled just above and
            // the pre-auth button here, whatever cBusquedaKind says.
            if (isPosAuthPreAuth()) {
                if (((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketPAView").getComponentReference()) != null) {
                    ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketPAView").getComponentReference()).setEnabled(habilitar);
                }
            }
        }

        /*----------------------------------------*/
        // Al seleccionar un artículo, muestra su imagen y su stock
        if (OCP_ARTICULOS != null)
            GetDataSourceFindByIdNoCreate("main").GetCursor().removeOnCursorPositionChange(OCP_ARTICULOS);
        // ViewInitialized can run more than once, so the previous listener is removed before this
        // one is created; otherwise each run would register another one and every row change would
        // reload image and stock several times.
        OCP_ARTICULOS = new pCursor.OnCursorPositionChange() {
            @Override
            public void onPositionChange(pCursor Cursor) {
                // For a row at position 0 or beyond, shows its Imagen blob and requests its stock;
                // a negative position, as with an empty list, clears both editors.
                if (Cursor != null) {
                    if (Cursor.getCursor().getPosition() >= 0) {
                        // Establecer la imagen
                        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Imagen").SetCurrentValue(Cursor.getBlob("Imagen"));
                        // Mostrar el stock en un label
                        final cPersistArticulos.cArticulo ART = new cPersistArticulos.cArticulo();
                        ART.codigo = Cursor.getString("Codigo");
                        // The article object carries only its code and controlastock before
                        // FillStocksInfo. The stock label changes only when onStockInfoUpgraded
                        // fires, reading ART.stockactual; ART is final so the anonymous listener
                        // can capture it.
                        ART.controlastock = true;
                        ART.setOnCacheArticuloListener(new cPersistArticulos.cArticulo.OnCacheArticuloListener() {
                            @Override
                            public void onStockInfoUpgraded(cPersistArticulos.cArticulo Articulo) {
                                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Stock").SetCurrentValue(String.valueOf(ART.stockactual));
                            }
                        });
                        ART.FillStocksInfo();
                    } else {
                        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Imagen").SetCurrentValue(null);
                        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Stock").SetCurrentValue("");
                    }
                }
            }
        };
        GetDataSourceFindByIdNoCreate("main").GetCursor().addOnCursorPositionChange(OCP_ARTICULOS);
        /*----------------------------------------*/

        // Crear o destruir el preview según la vista activa
        if (pBasics.isEquals(this.ActualView.getId(), "main")) {
            // In the article view the preview panel is destroyed and nulled, which also makes
            // CursorEvent do nothing; in the ticket views a fresh one replaces any old one inside
            // the unbound card's body at index 1.
            if (CTICKETPREVIEW != null) {
                CTICKETPREVIEW.Destroy();
                CTICKETPREVIEW = null;
            }
        } else {
            if (CTICKETPREVIEW != null)
                CTICKETPREVIEW.Destroy();
            CTICKETPREVIEW = new cTicketPreview(this.context);
            CTICKETPREVIEW.CreateVisualComponent((FlowLayout) TheCardUnbound.getBody(1));
        }
        // Volcar el último rango de fechas para asegurar que el DateRangePicker muestre el valor recuperado
        if (pBasics.isEquals(this.ActualView.getId(), "tickets")) {
            // si modo 'All' no intentar invocar setFromDate/setToDate (pueden ser null y provocar NPE)
            if (DR_LAST_TICKETS_MODE != pEnum.DateRangeModeEnum.All) {
                ((gsEditDateRange) GetDataViewFindById("tickets").EditorCollectionFindByName("Ed_RangoFechas").getComponentFinalReference()).setFromDate(DR_LAST_TICKETS.FromDate);
                ((gsEditDateRange) GetDataViewFindById("tickets").EditorCollectionFindByName("Ed_RangoFechas").getComponentFinalReference()).setToDate(DR_LAST_TICKETS.ToDate);
            }
            ((gsEditDateRange) GetDataViewFindById("tickets").EditorCollectionFindByName("Ed_RangoFechas").getComponentFinalReference()).setDateRangeMode(DR_LAST_TICKETS_MODE);
        }
        // The pre-auth picker gets back the range and mode saved by its own Filtrar action, as the
        // tickets picker does just above. Dates are pushed only outside All mode, and the mode is
        // applied after them.
        if (pBasics.isEquals(this.ActualView.getId(), "ticketsPostAuth")) {
            // si modo 'All' no intentar invocar setFromDate/setToDate (pueden ser null y provocar NPE)
            if (DR_LAST_PREAUTH_MODE != pEnum.DateRangeModeEnum.All) {
                ((gsEditDateRange) GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Ed_RangoFechas").getComponentFinalReference()).setFromDate(DR_LAST_PREAUTH.FromDate);
                ((gsEditDateRange) GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Ed_RangoFechas").getComponentFinalReference()).setToDate(DR_LAST_PREAUTH.ToDate);
            }
            ((gsEditDateRange) GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Ed_RangoFechas").getComponentFinalReference()).setDateRangeMode(DR_LAST_PREAUTH_MODE);
        }
    }

    /**
     * Re-runs the article query and tries to put the cursor back on the row index it had before.
     * The index is kept, not the article, so rows added or removed before it shift the selection,
     * and any exception from moveToPosition is swallowed, for example if index 12 is past the end
     * of a 10-row list.
     */
    public void RefreshProductos() {
        gsGenericDataSource DTS = this.GetDataSourceFindById("main");
        int POS = DTS.GetCursor().internalPosition;
        DTS.RefreshCursor();
        try {
            DTS.GetCursor().moveToPosition(POS);
        } catch (Exception exc) {
        }
    }

    /**
     * Non-null only while a ticket view is shown; CursorEvent uses that as its on and off switch.
     */
    cTicketPreview CTICKETPREVIEW = null;
    /**
     * Read-only ticket view inside the Visualizar popup; destroyed and nulled by the popup's
     * Aceptar button.
     */
    cTicketVista CTICKET1;
    PopupWindow Popup;
    /**
     * Kept so the next ViewInitialized can unregister it from the article cursor before adding a
     * new one.
     */
    pCursor.OnCursorPositionChange OCP_ARTICULOS = null;
    /**
     * Position changes, refreshes and content changes of the tickets cursor all go to CursorEvent.
     * The three objects are registered in ManuallyCreateComponents and the same instances are
     * removed in ManuallyDestroyComponents.
     */
    pCursor.OnCursorPositionChange OCP = new pCursor.OnCursorPositionChange() {
        @Override
        public void onPositionChange(pCursor Cursor) {
            cBusqueda.this.CursorEvent(Cursor);
        }
    };
    pCursor.OnCursorRefreshed OCR = new pCursor.OnCursorRefreshed() {
        @Override
        public void onRefreshed(pCursor Cursor) {
            cBusqueda.this.CursorEvent(Cursor);
        }
    };
    pCursor.OnCursorChanged OCC = new pCursor.OnCursorChanged() {
        @Override
        public void onChanged(pCursor Cursor) {
            cBusqueda.this.CursorEvent(Cursor);
        }
    };

    /**
     * Loads the ticket under the tickets cursor by its Caja and Codigo columns and shows it in the
     * preview panel. Nothing happens when no preview exists or no row is selected, and any
     * exception is printed and swallowed. The return value is always null.
     */
    public Boolean CursorEvent(pCursor Cursor) {
        Boolean result = null;
        if (CTICKETPREVIEW != null)
            try {
                if (this.GetDataSourceFindById("tickets").GetCursor().getCursor().getPosition() >= 0) {
                    String Caja = GetDataSourceFindById("tickets").GetCursor().getString("Caja");
                    int Codigo = GetDataSourceFindById("tickets").GetCursor().getInt("Codigo");
                    sdTicket TICKET = cTicket.getzTicket().GetTicketByCodigo(Caja, Codigo);
                    CTICKETPREVIEW.ShowTicket(TICKET, null);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        return result;
    }

    /**
     * The base creation runs first, then the three tickets-cursor listeners are attached; they
     * stay until ManuallyDestroyComponents removes them.
     */
    @Override
    public void ManuallyCreateComponents() {
        super.ManuallyCreateComponents();
        this.GetDataSourceFindById("tickets").GetCursor().addOnCursorChanged(OCC);
        this.GetDataSourceFindById("tickets").GetCursor().addOnCursorPositionChange(OCP);
        this.GetDataSourceFindById("tickets").GetCursor().addOnCursorRefreshed(OCR);
    }

    ;

    /**
     * Removes exactly the instances added in ManuallyCreateComponents; OCC, OCP and OCR are fields
     * created once, so the references match.
     */
    @Override
    public void ManuallyDestroyComponents() {
        super.ManuallyDestroyComponents();
        this.GetDataSourceFindById("tickets").GetCursor().removeOnCursorChanged(OCC);
        this.GetDataSourceFindById("tickets").GetCursor().removeOnCursorPositionChange(OCP);
        this.GetDataSourceFindById("tickets").GetCursor().removeOnCursorRefreshed(OCR);
    }

    /*---------------------------------------------------------------------------------------------*/

    /*
     * TICKETS
     ---------------------------------------------------------------------------------------------*/
    DateRangeModeEnum DR_LAST_TICKETS_MODE;
    /**
     * Mode and range last applied by each ticket view's Filtrar button, seeded in
     * CreateDataConnection and written back into the pickers by ViewInitialized; in All mode the
     * dates are not pushed.
     */
    DateRangeModeEnum DR_LAST_PREAUTH_MODE;
    pDateRange DR_LAST_TICKETS;
    pDateRange DR_LAST_PREAUTH;

    /**
     * Tells the caller about ticket outcomes: button 3 after Cambiar with the chosen ticket's Caja
     * and number, button 0 after a void with the corrective ticket's. Accion is an empty string in
     * both calls.
     */
    public interface OnTicketButtonClickListener {
        Boolean TicketButtonClick(int button, String Caja, int Codigo, String Accion);
    }

    /**
     * Single handler for every custom action of the three views. Only the action kind with ordinal
     * 10 is handled; any other returns false. Inside it, the action code is compared against each
     * name in turn with separate if blocks, and result is true on every path, early returns
     * included.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE =
            new gsGenericDataAction.OnDataActionExecuteListener() {
                @Override
                public Boolean OnDataActionExecute(gsAction AccionEjecutada) {
                    Boolean result = true;
                    switch (AccionEjecutada.getAction().ordinal()) {
                        case 10:
                            // Editing needs UP_CONFIGURACION and a selected row with a non-empty
                            // Codigo; otherwise nothing happens and no message is shown.
                            if (pBasics.isEquals(AccionEjecutada.getCodigo(), "Bt_ButtonArticulosEditar")) {
                                if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_CONFIGURACION)) {
                                    if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition() >= 0) {
                                        String Codigo = GetDataSourceFindById("main").GetCursor().getString("Codigo");
                                        if (pBasics.isNotNullAndEmpty(Codigo))
                                            ModificarProducto(Codigo);
                                    }
                                }
                            }

                            if (pBasics.isEquals(AccionEjecutada.getCodigo(), "Bt_ButtonTicketsPAFiltro")) {
                                // Mode and range are saved first so that ViewInitialized can
                                // restore them when this view is shown again.
                                DR_LAST_PREAUTH_MODE = ((gsEditDateRange) GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Ed_RangoFechas").getComponentFinalReference()).getDateRangeMode();
                                pDateRange rango = (pDateRange) GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                                //method to update the last range
                                DR_LAST_PREAUTH = rango;
                                // filtros de usuario y estado
                                String USUARIO = (String) GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Ed_NombreUsuarios").GetCurrentValue();
                                // An empty user choice becomes null so the queries below take the
                                // branch without a user condition. quoteSql doubles single quotes,
                                // so a'b is embedded as a''b.
                                if (USUARIO != null && USUARIO.isEmpty())
                                    USUARIO = null;
                                String USUARIO_SQL = quoteSql(USUARIO);
                                String ESTADO = (String) GetDataViewFindById("ticketsPostAuth").EditorCollectionFindByName("Ed_Estado").GetCurrentValue();
                                String aQUERY = "";

                                // Habilitación de los botones en función del estado seleccionado
                                switch (ESTADO) {
                                    // Close-all is enabled only for status "P". DoCloseAllProcess
                                    // walks whatever rows this cursor holds, and with "P" those
                                    // are all 'S' payments. ESTADO must not be null, since a Java
                                    // switch on a null String throws NullPointerException.
                                    case "P":
                                        GetDataToolBarFindById("ticketsPostAuth").ActionCollectionFindByName("CloseAll").setIsEnabled(true);
                                        break;
                                    default:
                                        GetDataToolBarFindById("ticketsPostAuth").ActionCollectionFindByName("CloseAll").setIsEnabled(false);
                                }

                                // With AllDates no date bounds are added. Status maps to
                                // PAYMENT_PREAUTH as D to 'D', P to 'S' and T to either; any other
                                // status leaves the query text empty.
                                if (rango.AllDates) {
                                    // mostrar todos los cobros en función del usuario y el estado
                                    switch (ESTADO) {
                                        case "D":
                                            if (USUARIO != "" && USUARIO != null)
                                                aQUERY = "SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and COBT.PAYMENT_PREAUTH = 'D' and CABT.Estado = 'A' and CABT.UsuarioCobro = '" + USUARIO_SQL + "' and COBT.Estado = 'A' order by FechaCobro desc";
                                            else
                                                aQUERY = "SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and COBT.PAYMENT_PREAUTH = 'D' and CABT.Estado = 'A' and COBT.Estado = 'A' order by FechaCobro desc";
                                            break;
                                        case "P":
                                            if (USUARIO != "" && USUARIO != null)
                                                aQUERY = "SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and COBT.PAYMENT_PREAUTH = 'S' and CABT.Estado = 'A' and CABT.UsuarioCobro = '" + USUARIO_SQL + "' and COBT.Estado = 'A' order by FechaCobro desc";
                                            else
                                                aQUERY = "SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and COBT.PAYMENT_PREAUTH = 'S' and CABT.Estado = 'A' and COBT.Estado = 'A' order by FechaCobro desc";
                                            break;
                                        case "T":
                                            if (USUARIO != "" && USUARIO != null)
                                                aQUERY = "SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and (COBT.PAYMENT_PREAUTH = 'D' or COBT.PAYMENT_PREAUTH = 'S') and CABT.Estado = 'A' and CABT.UsuarioCobro = '" + USUARIO_SQL + "' and COBT.Estado = 'A' order by FechaCobro desc";
                                            else
                                                aQUERY = "SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and (COBT.PAYMENT_PREAUTH = 'D' or COBT.PAYMENT_PREAUTH = 'S') and CABT.Estado = 'A' and COBT.Estado = 'A' order by FechaCobro desc";
                                            break;
                                        default:
                                            aQUERY = "";
                                    }
                                    // The new query text takes effect when RefreshCursor reloads
                                    // the grid.
                                    GetDataSourceFindById("ticketsPostAuth").setQuery(aQUERY);
                                    GetDataSourceFindById("ticketsPostAuth").RefreshCursor();
                                } else {
                                    // mostrar todos los cobros en función del usuario, la fecha y el estado
                                    switch (ESTADO) {
                                        // Same status mapping as above, now also bounded
                                        // inclusively by the picker's FromDate and ToDate.
                                        case "D":
                                            if (USUARIO != "" && USUARIO != null)
                                                aQUERY = "SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and COBT.PAYMENT_PREAUTH = 'D' and CABT.Estado = 'A' and CABT.FechaCobro >= '" + pBasics.getFieldFromDate(rango.FromDate) + "' and CABT.FechaCobro <= '" + pBasics.getFieldFromDate(rango.ToDate) + "' and CABT.UsuarioCobro = '" + USUARIO_SQL + "' and COBT.Estado = 'A' order by FechaCobro desc";
                                            else
                                                aQUERY = "SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and COBT.PAYMENT_PREAUTH = 'D' and CABT.Estado = 'A' and CABT.FechaCobro >= '" + pBasics.getFieldFromDate(rango.FromDate) + "' and CABT.FechaCobro <= '" + pBasics.getFieldFromDate(rango.ToDate) + "' and COBT.Estado = 'A' order by FechaCobro desc";
                                            break;
                                        case "P":
                                            if (USUARIO != "" && USUARIO != null)
                                                aQUERY = "SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and COBT.PAYMENT_PREAUTH = 'S' and CABT.Estado = 'A' and CABT.FechaCobro >= '" + pBasics.getFieldFromDate(rango.FromDate) + "' and CABT.FechaCobro <= '" + pBasics.getFieldFromDate(rango.ToDate) + "' and CABT.UsuarioCobro = '" + USUARIO_SQL + "' and COBT.Estado = 'A' order by FechaCobro desc";
                                            else
                                                aQUERY = "SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and COBT.PAYMENT_PREAUTH = 'S' and CABT.Estado = 'A' and CABT.FechaCobro >= '" + pBasics.getFieldFromDate(rango.FromDate) + "' and CABT.FechaCobro <= '" + pBasics.getFieldFromDate(rango.ToDate) + "' and COBT.Estado = 'A' order by FechaCobro desc";
                                            break;
                                        case "T":
                                            if (USUARIO != "" && USUARIO != null)
                                                aQUERY = "SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and (COBT.PAYMENT_PREAUTH = 'D' or COBT.PAYMENT_PREAUTH = 'S') and CABT.Estado = 'A' and CABT.FechaCobro >= '" + pBasics.getFieldFromDate(rango.FromDate) + "' and CABT.FechaCobro <= '" + pBasics.getFieldFromDate(rango.ToDate) + "' and CABT.UsuarioCobro = '" + USUARIO_SQL + "' and COBT.Estado = 'A' order by FechaCobro desc";
                                            else
                                                aQUERY = "SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and (COBT.PAYMENT_PREAUTH = 'D' or COBT.PAYMENT_PREAUTH = 'S') and CABT.Estado = 'A' and CABT.FechaCobro >= '" + pBasics.getFieldFromDate(rango.FromDate) + "' and CABT.FechaCobro <= '" + pBasics.getFieldFromDate(rango.ToDate) + "' and COBT.Estado = 'A' order by FechaCobro desc";
                                            break;
                                        default:
                                            aQUERY = "";
                                    }
                                    GetDataSourceFindById("ticketsPostAuth").setQuery(aQUERY);
                                    GetDataSourceFindById("ticketsPostAuth").RefreshCursor();
                                }
                            }

                            if (pBasics.isEquals(AccionEjecutada.getCodigo(), "Bt_ButtonTicketsFiltro")) {
                                // Same save-then-query pattern for the tickets view: AllDates
                                // lists every active ticket, otherwise the picker's inclusive
                                // range applies, newest first.
                                DR_LAST_TICKETS_MODE = ((gsEditDateRange) GetDataViewFindById("tickets").EditorCollectionFindByName("Ed_RangoFechas").getComponentFinalReference()).getDateRangeMode();
                                pDateRange rango = (pDateRange) GetDataViewFindById("tickets").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                                //method to update the last range
                                DR_LAST_TICKETS = rango;
                                if (rango.AllDates) {
                                    gsGenericDataSource qry = GetDataSourceFindById("tickets");
                                    String aQUERY = "SELECT * FROM td_CabecerasTicket where Estado = 'A' order by FechaCobro desc";
                                    qry.setQuery(aQUERY);
                                    qry.RefreshCursor();
                                } else {
                                    gsGenericDataSource qry = GetDataSourceFindById("tickets");
                                    String aQUERY = "SELECT * FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(rango.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(rango.ToDate) + "' order by FechaCobro desc";
                                    qry.setQuery(aQUERY);
                                    qry.RefreshCursor();
                                }
                            }

                            if (pBasics.isEquals(AccionEjecutada.getCodigo(), "Bt_ButtonArticulosTarifas")) {
                                // Needs a selected row; a row whose PerteneceA is set returns at
                                // once without opening the tariffs card.
                                if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition() >= 0) {
                                    String Codigo = GetDataSourceFindById("main").GetCursor().getString("Codigo");
                                    // pregunto si el articulo pertenece a un surtido
                                    String pertenece = GetDataSourceFindById("main").GetCursor().getString("PerteneceA");
                                    if (pBasics.isNotNullAndEmpty(pertenece))
                                        return result;
                                    else {
                                        // recojo el articulo para las tarifas
                                        ContentValues ARTICULO = pBasics.getRecord(GetDataSourceFindById("main").GetCursor().getCursor());
                                        cBusqueda_Tarifas CBusqueda_Tarifas = new cBusqueda_Tarifas(cBusqueda.this.getWindowParent(), context);
                                        CBusqueda_Tarifas.setCardCaption(cCommon.getLanguageString("Tarifas del Artículo"));
                                        CBusqueda_Tarifas.setCardKind(CardKind.Unbound);
                                        CBusqueda_Tarifas.setCardParent(cBusqueda.this.getWindowParent());
                                        CBusqueda_Tarifas.ARTICULO = ARTICULO;
                                        CBusqueda_Tarifas.CreateLayout("main");
                                    }
                                }
                            }

                            if (pBasics.isEquals(AccionEjecutada.getCodigo(), "Bt_ButtonArticulosFiltro")) {
                                // Non-empty text is wrapped in % and normalized, then matched with
                                // LIKE against Codigo, Nombre and CodBarras; for example cola
                                // becomes %cola%. Empty or null text lists every active article by
                                // name. Neither query keeps the PerteneceA condition of the
                                // initial list.
                                String filtro = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Filtro").GetCurrentValue();
                                if (pBasics.isNotNullAndEmpty(filtro)) {
                                    filtro = "%" + filtro + "%";
                                    gsGenericDataSource qry = GetDataSourceFindById("main");
                                    String filtroSql = quoteSql(pBasics.Normalize(filtro));
                                    String aQUERY = "SELECT * FROM tm_Articulos where Estado = 'A' and (Codigo like '" + filtroSql + "' or Nombre like '" + filtroSql + "' or CodBarras like '" + filtroSql + "') order by Nombre asc";
                                    qry.setQuery(aQUERY);
                                    qry.RefreshCursor();
                                } else {
                                    gsGenericDataSource qry = GetDataSourceFindById("main");
                                    String aQUERY = "SELECT * FROM tm_Articulos where Estado = 'A' order by Nombre asc";
                                    qry.setQuery(aQUERY);
                                    qry.RefreshCursor();
                                }
                            }
                            if (pBasics.isEquals(AccionEjecutada.getCodigo(), "Visualizar")) {
                                // Under the Belgium fiscal engine this action does nothing, not
                                // even a message.
                                if (!(cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium)) {
                                    if (GetDataSourceFindById("tickets").GetCursor().getCursor().getPosition() >= 0) {
                                        ShowPopup(GetDataSourceFindById("tickets").GetCursor().getString("Caja"), GetDataSourceFindById("tickets").GetCursor().getInt("Codigo"));
                                    } else {
                                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene ningún ticket seleccionado."));
                                    }
                                }
                            }
                            if (pBasics.isEquals(AccionEjecutada.getCodigo(), "Imprimir")) {
                                // Two refusals come first: the region's REPRINT_TICKET flag being
                                // off, then a fiscal printer in Panama. After that a configured
                                // printer prints locally; without one, a non-local connection
                                // sends a print request, and otherwise the user is told no printer
                                // is defined.
                                if (!gsRegionData.GetConfigBoolean("REPRINT_TICKET")) {
                                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No está permitida la reimpresión de tickets"));
                                    return result;
                                }
                                final gsDevicePRT DPRT = dDevices.LoadDeviceTIKorPRT();
                                if (DPRT != null && DPRT.IsFiscal() && cCommon.IsRegionPanama()) {
                                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No está permitida la reimpresión de tickets"));
                                    return result;
                                }
                                if (GetDataSourceFindById("tickets").GetCursor().getCursor().getPosition() >= 0) {
                                    if (dDevices.IsDeviceConfiguredTIKorPRT() || cCore.ConnectionKind != cCore.ConnectionKindEnum.local) {
                                        // impresión local si hay impresora configurada; si no, se pide al servidor
                                        if (dDevices.IsDeviceConfiguredTIKorPRT()) {
                                            sdTicket TICKET = cTicket.getzTicket().GetTicketByCodigo(GetDataSourceFindById("tickets").GetCursor().getString("Caja"), GetDataSourceFindById("tickets").GetCursor().getInt("Codigo"));
                                            gsDevicePRT DPRTPRINTER = dDevices.LoadDeviceTIKorPRT();
                                            if (DPRTPRINTER != null) {
                                                // let's consult the default ticket format for printing
                                                String formatoTck = gsConfigData.GetConfig("CLNT", "FORMATO");
                                                // if not present, cancel the printing
                                                if (!pBasics.isNotNullAndEmpty(formatoTck)) {
                                                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene ningún formato de ticket configurado."));
                                                    return result;
                                                } else {
                                                    // else, let's parse it as an integer and print the ticket
                                                    int formatoTckInt = Integer.parseInt(formatoTck);
                                                    try {
                                                        // Prints with the format number taken from
                                                        // CLNT/FORMATO, which must be an integer string for
                                                        // Integer.parseInt; only IOException from printing
                                                        // is caught.
                                                        cPrintParser.PrintTicket(cTicket.getzTicket(), TICKET, formatoTckInt, true, false, true);
                                                    } catch (final IOException ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                            } else {
                                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene ninguna impresora definida en el programa."));
                                            }
                                        } else {
                                            // Without a local printer the request goes out as an
                                            // asynchronous cCommPrintTicket task carrying the
                                            // training flag and the Caja and Codigo of the
                                            // selected row.
                                            final cDBTicket.cCommPrintTicketData SS = new cDBTicket.cCommPrintTicketData();
                                            SS.TRAINING = cCore._TrainingUsuario;
                                            SS.CAJA = GetDataSourceFindById("tickets").GetCursor().getString("Caja");
                                            SS.CODIGO = GetDataSourceFindById("tickets").GetCursor().getInt("Codigo");
                                            cDBTicket.cCommPrintTicket TA = new cDBTicket.cCommPrintTicket();
                                            TA.execute(SS);
                                        }
                                    } else {
                                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene ninguna impresora definida en el programa."));
                                    }
                                } else
                                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene ningún ticket seleccionado."));
                            }
                            if (pBasics.isEquals(AccionEjecutada.getCodigo(), "Abonar")) {
                                // Only receipts of Tipo N can be voided, by users with
                                // UP_ABONARTICKET. The fiscal device is checked first; its status
                                // callback may run on another thread, so the question or message
                                // is posted to the main looper when needed. OK and WARNING both
                                // allow the void.
                                if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_ABONARTICKET)) {
                                    if (GetDataSourceFindById("tickets").GetCursor().getCursor().getPosition() >= 0) {
                                        String TipoTicket = GetDataSourceFindById("tickets").GetCursor().getString("Tipo");
                                        if (pBasics.isEquals(TipoTicket, "N")) {
                                            // comprobar que el dispositivo fiscal está en línea antes de abonar
                                            cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus() {
                                                @Override
                                                public void onStatus(Transmission.Status status) {
                                                    if (status == Transmission.Status.OK || status == Transmission.Status.WARNING) {
                                                        if (Looper.myLooper() == Looper.getMainLooper()) {
                                                            // pQuestion.Run returns the user's answer, and
                                                            // doVoid starts only on a yes.
                                                            if (pQuestion.Run(cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("¿Desea realmente abonar este ticket?."), cCore.context)) {
                                                                doVoid();
                                                            }
                                                        } else {
                                                            Handler mainHandler = new Handler(Looper.getMainLooper());
                                                            mainHandler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (pQuestion.Run(cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("¿Desea realmente abonar este ticket?."), cCore.context)) {
                                                                        doVoid();
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    } else {
                                                        if (Looper.myLooper() == Looper.getMainLooper()) {
                                                            pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO_ABONO"));
                                                        } else {
                                                            Handler mainHandler = new Handler(Looper.getMainLooper());
                                                            mainHandler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO_ABONO"));
                                                                }
                                                            });
                                                        }
                                                    }
                                                }
                                            });
                                        } else {
                                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No se puede abonar este ticket."));
                                        }
                                    } else
                                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene ningún ticket seleccionado."));
                                } else
                                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene permiso para realizar esta operación."));
                            }
                            if (pBasics.isEquals(AccionEjecutada.getCodigo(), "Cambiar")) {
                                // Checked in order: the region's CHANGE_TICKET flag,
                                // UP_CAMBIARCOBRO, a selected row, Tipo N and a ticket that loads.
                                // Each failing check shows its own message.
                                if (gsRegionData.GetConfigBoolean("CHANGE_TICKET")) {
                                    if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_CAMBIARCOBRO)) {
                                        if (GetDataSourceFindById("tickets").GetCursor().getCursor().getPosition() >= 0) {
                                            String TipoTicket = GetDataSourceFindById("tickets").GetCursor().getString("Tipo");
                                            if (pBasics.isEquals(TipoTicket, "N")) {
                                                sdTicket Ticket = cTicket.getzTicket().GetTicketByCodigo(GetDataSourceFindById("tickets").GetCursor().getString("Caja"), GetDataSourceFindById("tickets").GetCursor().getInt("Codigo"));
                                                if (Ticket != null) {
                                                    boolean encontrado = false;
                                                    // encontrado becomes true when any payment has a
                                                    // non-null, non-zero CodigoParte; for example parts
                                                    // null, 0 and 7 block the change because of the 7.
                                                    // Otherwise the caller receives button 3 with the
                                                    // ticket's Caja and number and the card closes.
                                                    for (sdTicketPago tPAGO : Ticket.GetPagosTicket()) {
                                                        if (tPAGO.getCodigoParte() != null) {
                                                            if (tPAGO.getCodigoParte() != 0)
                                                                encontrado = true;
                                                        }
                                                    }
                                                    if (!encontrado) {
                                                        TicketButtonClick(3, Ticket.GetCabecera().getCaja(), Ticket.GetCabecera().getNumticket(), "");
                                                        TheCardUnbound.Dismiss();
                                                    } else {
                                                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No se puede cambiar un ticket de un parte de caja cerrado."));
                                                    }
                                                } else
                                                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No se puede cambiar este ticket."));
                                            } else
                                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No se puede cambiar este ticket."));
                                        } else
                                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene ningún ticket seleccionado."));
                                    } else
                                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene permiso para realizar esta operación."));
                                } else {
                                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No está permitido modificar tickets cobrados"));
                                }
                            }
                            if (pBasics.isEquals(AccionEjecutada.getCodigo(), "CloseAll")) {
                                // Loads the terminal into DeviceTEFCloseAll for every later step,
                                // then, after confirmation, shows a non-cancellable horizontal
                                // progress dialog whose maximum is the current row count. A
                                // missing terminal shows an alert instead.
                                DeviceTEFCloseAll = dDevices.LoadDeviceTEF();
                                if (DeviceTEFCloseAll != null) {
                                    if (new pQuestion(cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("FINISH_ALL_QUESTION"), context).Run()) {
                                        prDialog = new ProgressDialog(context, R.style.DialogForPopup);
                                        prDialog.setTitle("Processing...");
                                        prDialog.setMessage("Please wait.");
                                        prDialog.setCancelable(false);
                                        prDialog.setCanceledOnTouchOutside(false);
                                        prDialog.setIndeterminate(false);
                                        prDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                        prDialog.setMax(GetDataSourceFindById("ticketsPostAuth").GetCursor().getCount());
                                        prDialog.setProgress(0);
                                        prDialog.show();
                                        // DoCloseAllProcess posts dialog updates through
                                        // mainHandler, so it must exist before the loop starts.
                                        // SUCCESSFUL_FINISHED is reset so only denials from this
                                        // run can clear it.
                                        mainHandler = new Handler(Looper.getMainLooper());
                                        SUCCESSFUL_FINISHED = true;
                                        DoCloseAllProcess();
                                    }
                                } else {
                                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene pasarela de pago definida en el programa."), MensajeKind.Alert);
                                }
                            }
                            if (pBasics.isEquals(AccionEjecutada.getCodigo(), "PostAuth")) {
                                // Requires a tip payment method to exist and a selected row. The
                                // ticket is loaded into TicketActual, and the payment chosen is
                                // the first whose PAYMENT_ID equals the row's.
                                boolean EsPropina = cTicket.IsTipMedioPresent();
                                if (EsPropina) {
                                    if (GetDataSourceFindById("ticketsPostAuth").GetCursor().getCursor().getPosition() >= 0) {
                                        // obtenemos el ticket seleccionado.
                                        cBusqueda.this.TicketActual = cTicket.getzTicket().GetTicketByCodigo(GetDataSourceFindById("ticketsPostAuth").GetCursor().getString("Caja"), GetDataSourceFindById("ticketsPostAuth").GetCursor().getInt("Codigo"));
                                        // encontramos la línea
                                        sdTicketPago TPA = null;
                                        // First match wins; a later payment with the same
                                        // PAYMENT_ID is never considered.
                                        for (sdTicketPago item : cBusqueda.this.TicketActual.GetPagosTicket()) {
                                            if (pBasics.isEquals(item.getPAYMENT_ID(), GetDataSourceFindById("ticketsPostAuth").GetCursor().getString("PAYMENT_ID"))) {
                                                TPA = item;
                                                break;
                                            }
                                        }
                                        // lanzamos el device
                                        gsDeviceTEF TEF = dDevices.LoadDeviceTEF();
                                        if (TEF != null) {
                                            Double AMOUNT = Double.valueOf(TPA.getPAYMENT_AMOUNT());
                                            // The base amount is kept so EPS_TIPS can retry the
                                            // post-authorization without tip.
                                            cBusqueda.this.THE_BASE_AMMOUNT = AMOUNT;
                                            Double PROPINA = 0.0;
                                            Gson gsonFile = new GsonBuilder().create();
                                            if (cExporterDATACAP.isInstanciable(TEF.getDeviceModel().getDeviceCode()) || cExporterFIRSTDATA.isInstanciable(TEF.getDeviceModel().getDeviceCode())) {
                                                cExporterDATACAP.datacapInfoExtra pagoInfoItemSerialized = gsonFile.fromJson(TPA.getPAYMENT_INFOEXTRA(), cExporterDATACAP.datacapInfoExtra.class);
                                                try {
                                                    PROPINA = Double.valueOf(pagoInfoItemSerialized.Gratuity);
                                                } catch (Exception ex) {
                                                    PROPINA = 0.0;
                                                }
                                            }
                                            // ensure that no just added amount is readded again.
                                            if (PROPINA != 0) {
                                                // A payment that already has a non-zero Gratuity is
                                                // refused, so a tip cannot be added twice through
                                                // this action.
                                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("TIPS_ALREADY_ADDED"), MensajeKind.Alert);
                                                return result;
                                            }
                                            // pedir la propina al usuario
                                            cCobroAddTips cIF_Ti = new cCobroAddTips(cBusqueda.this.context, cBusqueda.this.context);
                                            // Opens the tip entry card with the base amount, the
                                            // current tip of 0 and the payment. Its button
                                            // callback reads the values back from the card when
                                            // the user confirms with button 0.
                                            cIF_Ti.setCardCaption(cCommon.getLanguageString(R.string.Anyadir_propina));
                                            cIF_Ti.setCardKind(CardKind.Unbound);
                                            cIF_Ti.setCardParent(cBusqueda.this.context);
                                            cIF_Ti.ammount = AMOUNT;
                                            cIF_Ti.tip = PROPINA;
                                            cIF_Ti.TPA = TPA;
                                            cIF_Ti.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
                                                @Override
                                                public Boolean ValueButtonClick(Object Value, int Button, ArrayList<String> TextEntered) {
                                                    Boolean result = true;
                                                    if (Button == 0) {
                                                        sdTicketPago TPA = cIF_Ti.TPA;
                                                        double enteredTip = cIF_Ti.tip;
                                                        double ammount = cIF_Ti.ammount;

                                                        // TPA_ACTUAL is cleared here and refilled with a
                                                        // snapshot of the payment's PAYMENT_* fields just
                                                        // before the terminal call; EPS_TIPS and
                                                        // EPS_NOAUTHORIZETIPS copy it back when the terminal
                                                        // denies.
                                                        cBusqueda.this.TPA_ACTUAL = null;
                                                        // Tips above GetMaxReomendedTip need confirmation.
                                                        // Example: a ticket total of 48 with a 15 percent
                                                        // setting gives 7.2, so a tip of 10 asks, and a no
                                                        // returns before the terminal is touched.
                                                        if (Math.abs(enteredTip) > Math.abs(cBusqueda.this.GetMaxReomendedTip(cBusqueda.this.TicketActual))) {
                                                            if (!pQuestion.Run(cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("MAX_TIP_REACHED"), cCore.context)) {
                                                                return result;
                                                            }
                                                        }
                                                        // realizar la copia de la información del pago
                                                        cBusqueda.this.TPA_ACTUAL = CopyPago(TPA, cBusqueda.this.TPA_ACTUAL);
                                                        // lanzar instancia del device y patrón skeleton
                                                        cExporterPaymentSkeleton POS = cExporterPaymentSkeleton.instantiatePayment(TEF.getDeviceModel().getDeviceCode(), TEF.getPort());
                                                        if (POS != null) {
                                                            POS.setExtraData(cBusqueda.this.TicketActual, TPA.getMedioPago(), cMain.USUARIO, cMain.USUARIO_NOMBRE);
                                                            POS.startPaymentProcedure(cBusqueda.this.context);
                                                            // The callback is attached before doPostAuth so its
                                                            // result reaches EPS_TIPS.
                                                            POS.setOnExporterPaymentCallBack(cBusqueda.this.EPS_TIPS);
                                                            // valores comunes a los exportadores
                                                            String numeroPedido = TPA.getPAYMENT_ID();
                                                            // Must be set before doPostAuth because EPS_TIPS
                                                            // reads it to build the tip line and to raise the
                                                            // payment's amounts.
                                                            cBusqueda.this.THE_ENTERED_TIP = enteredTip;
                                                            // enviar los valores para el procedimiento de pago.
                                                            cTicket.PaymentStructCommon infoPago = cTicket.GetPaymentInfoFromPago(TPA);
                                                            // preparar el número de pedido
                                                            DecimalFormat nformatFiscal = new DecimalFormat("0000000", psCommon.siodroidDecimalFormatSymbols);
                                                            DecimalFormat nformatPagoIdx = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);
                                                            String numeroPedidoFormateado = cBusqueda.this.TicketActual.GetCabecera().getCaja() + nformatFiscal.format(cBusqueda.this.TicketActual.GetCabecera().getNumticket()) + nformatPagoIdx.format(TPA.getLinea());

                                                            // Requests the post-authorization with the base
                                                            // amount and the entered tip, passing the payment's
                                                            // PAYMENT_ID as the reference argument and payment
                                                            // data built from the payment itself.
                                                            POS.doPostAuth(cBusqueda.this.context, ammount, enteredTip, -1, numeroPedido, infoPago, TPA, true);
                                                        }
                                                    } else {
                                                        // Any other button of the tip card resets the stored
                                                        // tip to 0 and starts nothing.
                                                        cBusqueda.this.THE_ENTERED_TIP = 0;
                                                    }
                                                    return result;
                                                }
                                            });
                                            cIF_Ti.CreateLayout("main");
                                        } else {
                                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene pasarela de pago definida en el programa."), MensajeKind.Alert);
                                        }
                                    } else {
                                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene ningún ticket seleccionado."), MensajeKind.Alert);
                                    }
                                } else {
                                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("Forma de pago de tipo propina no creada. Créela antes de realizar esta acción."), MensajeKind.Alert);
                                    return result;
                                }
                            }
                            break;
                        default:
                            return false;
                    }
                    return result;
                }
            };

    /**
     * Doubles single quotes for embedding in an SQL string literal, for example a'b becomes a''b;
     * null is returned unchanged.
     */
    private static String quoteSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Copies eight PAYMENT_* fields (amount, auth code, cardholder name and number, date-time, id,
     * order id, pre-auth state) from TPA into TPA_ACTUAL, creating the target when null, and
     * returns it. Other fields such as Importe and PAYMENT_INFOEXTRA are left as they are. It
     * serves both to snapshot a payment and to restore that snapshot after a denial.
     */
    private sdTicketPago CopyPago(sdTicketPago TPA, sdTicketPago TPA_ACTUAL) {
        if (TPA_ACTUAL == null)
            TPA_ACTUAL = new sdTicketPago();
        TPA_ACTUAL.setPAYMENT_AMOUNT(TPA.getPAYMENT_AMOUNT());
        TPA_ACTUAL.setPAYMENT_AUTHCODE(TPA.getPAYMENT_AUTHCODE());
        TPA_ACTUAL.setPAYMENT_CARDHOLDERNAME(TPA.getPAYMENT_CARDHOLDERNAME());
        TPA_ACTUAL.setPAYMENT_CARDHOLDERNUMBER(TPA.getPAYMENT_CARDHOLDERNUMBER());
        TPA_ACTUAL.setPAYMENT_DATETIME(TPA.getPAYMENT_DATETIME());
        TPA_ACTUAL.setPAYMENT_ID(TPA.getPAYMENT_ID());
        TPA_ACTUAL.setPAYMENT_ORDERID(TPA.getPAYMENT_ORDERID());
        TPA_ACTUAL.setPAYMENT_PREAUTH(TPA.getPAYMENT_PREAUTH());
        return TPA_ACTUAL;
    }

    // Campos usados por la lógica post-auth
    sdTicket TicketActual;
    /**
     * Terminal loaded by the CloseAll action and reused by each step of DoCloseAllProcess.
     */
    gsDeviceTEF DeviceTEFCloseAll;
    /**
     * Snapshot of the payment being processed, taken before each terminal call and restored into
     * the payment when the terminal denies.
     */
    sdTicketPago TPA_ACTUAL;
    /**
     * Base amount of the current post-authorization, reused when retrying without tip.
     */
    double THE_BASE_AMMOUNT = 0;
    gsDeviceTEF MASTERTEF;
    /**
     * Set to true once a terminal exporter is obtained for a void or close-all step; false until
     * then.
     */
    boolean HAS_PAYMENT_DEVICE_ATTACHED = false;
    /**
     * Payments already sent to the gateway during the current void, identified by
     * infopaymentOriginal.referenceNumber. doVoid clears it, doVoid_internal and EPS_VOID append
     * to it, and ConcilePaymentInfo receives it after TicketActual is saved.
     */
    ArrayList<cTicket.zTicket.VoidInfoPayment> voidInfoPayment = null;

    /**
     * Result of one gateway void. On success or partial success it records the returned payment
     * information, prints a void voucher when the terminal requires one and calls doVoid_internal
     * again, which voids the next payment or, when none is left, creates the credit note. Any
     * other result shows an error and ends the void there, so no credit note is made.
     */
    cExporterPaymentSkeleton.OnExporterPaymentCallBack EPS_VOID = new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
        @Override
        public void onResult(Object sender, PaymentResult result, String errorMessage, int returnCode, PaymentStructCommon paymentInformation, sdTicketPago pago) {
            String AMOUNT = pago.getPAYMENT_AMOUNT();
            switch (result) {
                case PartialSuccess:
                case Success:
                    boolean procesedAnuledReceipt = false;
                    cTicket.zTicket.VoidInfoPayment fnd = null;
                    // No break: if several entries share the reference, the last one is used.
                    for (cTicket.zTicket.VoidInfoPayment item : voidInfoPayment) {
                        if (pBasics.isEquals(item.infopaymentOriginal.referenceNumber, pago.getPAYMENT_ID())) {
                            fnd = item;
                        }
                    }
                    // recuperar el PaymentStructCommon completo con el referenceNumber --> pago.getPAYMENT_ID().
                    if (paymentInformation != null) {
                        // The amount in the returned information is overwritten with the stored
                        // payment amount before it is duplicated into the entry, flagged as not
                        // auth-only and saved back into the payment.
                        paymentInformation.transactionAmount = pago.getPAYMENT_AMOUNT();
                        if (fnd != null) {
                            fnd.infopaymentNew = new cTicket.PaymentStructCommon();
                            cTicket.DuplicateInfoPayment(paymentInformation, fnd.infopaymentNew);
                            fnd.infopaymentNew.onlyAuth = false;
                            cTicket.SaveInfoPaymentToPago(fnd.infopaymentNew, pago);
                            // añadir el referenceNumber recuperado para el nuevo recibo si no estaba ya en la lista.
                            for (cTicket.zTicket.VoidInfoPayment item : voidInfoPayment) {
                                if (pBasics.isEquals(item.infopaymentOriginal.referenceNumber, fnd.infopaymentNew.referenceNumber)) {
                                    procesedAnuledReceipt = true;
                                }
                            }
                            // A placeholder entry holding only the new reference is added when it
                            // is not listed yet, so doVoid_internal also skips a payment whose
                            // PAYMENT_ID equals that new reference.
                            if (!procesedAnuledReceipt) {
                                cTicket.zTicket.VoidInfoPayment newvoidTo = cTicket.getzTicket().new VoidInfoPayment();
                                newvoidTo.infopaymentOriginal = new cTicket.PaymentStructCommon();
                                newvoidTo.infopaymentOriginal.referenceNumber = fnd.infopaymentNew.referenceNumber;
                                voidInfoPayment.add(newvoidTo);
                            }
                        }
                    }
                    // A new exporter is instantiated only to ask mustPrintVoucher; the voucher is
                    // printed as bothCopy with the voided amount, and an IOException is printed
                    // without stopping the void.
                    gsDeviceTEF TEF = dDevices.LoadDeviceTEF();
                    // Imprimir voucher de anulación cuando el dispositivo lo requiera.
                    if (TEF != null && cExporterPaymentSkeleton.instantiatePayment(TEF.getDeviceModel().getDeviceCode(), TEF.getPort()).mustPrintVoucher() != printVoucherEnum.Never) {
                        try {
                            cTicket.getzTicket().PrintVoucher(TicketActual, paymentInformation, true, cTicket.voucherKindEnum.bothCopy, false, true, false, Double.valueOf(AMOUNT));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    doVoid_internal();
                    break;
                case Denied:
                default:
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("ERROR_GATEWAY_VOID"), MensajeKind.Error);
                    break;
            }
        }
    };

    // Método que lanza el procedimiento de abono real
    void doVoid() {
        // Starts a fresh void: TicketActual is cleared so doVoid_internal reloads the selected
        // ticket, and the list of processed payments is created or emptied.
        TicketActual = null;
        // procesar para verificar si existen pagos PreAuths
        if (voidInfoPayment == null) {
            voidInfoPayment = new ArrayList<cTicket.zTicket.VoidInfoPayment>();
        } else {
            voidInfoPayment.clear();
        }
        // llamar al evento de abono, y propagar el PREAUTH correspondiente.
        doVoid_internal();
    }

    /**
     * Voids card payments one per call, then the ticket. The first active payment with a
     * PAYMENT_ID not yet listed is added to voidInfoPayment and sent to the gateway, and the
     * method returns; EPS_VOID calls it again on success. When no such payment is left, cTicket
     * creates the credit note for the selected row. Example: payments with ids x, none and y give
     * a void of x, then of y, then the credit note.
     */
    void doVoid_internal() {
        if (TicketActual == null)
            TicketActual = cTicket.getzTicket().GetTicketByCodigo(this.GetDataSourceFindById("tickets").GetCursor().getString("Caja"), GetDataSourceFindById("tickets").GetCursor().getInt("Codigo"));
        if (TicketActual != null) {
            // buscar el primer pago activo con PAYMENT_ID aún no anulado
            sdTicketPago PAGOPREAUTH = null;
            boolean PAGOENCONTRADO = false;
            for (sdTicketPago PAGO : TicketActual.GetPagosTicket()) {
                if (pBasics.isNotNullAndEmpty(PAGO.getPAYMENT_ID())) {
                    if (pBasics.isEquals("A", PAGO.getEstado())) {
                        if (voidInfoPayment == null)
                            voidInfoPayment = new ArrayList<cTicket.zTicket.VoidInfoPayment>();
                        boolean encontrado = false;
                        for (cTicket.zTicket.VoidInfoPayment item : voidInfoPayment) {
                            if (pBasics.isEquals(item.infopaymentOriginal.referenceNumber, PAGO.getPAYMENT_ID())) {
                                encontrado = true;
                            }
                        }
                        if (!encontrado) {
                            cTicket.zTicket.VoidInfoPayment newvoid = cTicket.getzTicket().new VoidInfoPayment();
                            newvoid.infopaymentOriginal = new cTicket.PaymentStructCommon();
                            cTicket.GetPaymentInfoFromPago(PAGO, newvoid.infopaymentOriginal);
                            voidInfoPayment.add(newvoid);
                            PAGOENCONTRADO = true;
                        }
                    }
                }
                // Checked after each payment; it is true only right after a new entry was added,
                // so the loop stops at that payment.
                if (PAGOENCONTRADO && voidInfoPayment.size() > 0) {
                    PAGOPREAUTH = PAGO;
                    break;
                }
            }
            // anular en la pasarela el pago encontrado
            if (PAGOENCONTRADO && voidInfoPayment.size() > 0) {
                gsDeviceTEF DeviceTEF = dDevices.LoadDeviceTEF();
                cExporterPaymentSkeleton POS = cExporterPaymentSkeleton.instantiatePayment(DeviceTEF.getDeviceModel().getDeviceCode(), DeviceTEF.getPort());
                if (POS != null) {
                    HAS_PAYMENT_DEVICE_ATTACHED = true;
                    POS.setExtraData(TicketActual, PAGOPREAUTH.getMedioPago(), cMain.USUARIO, cMain.USUARIO_NOMBRE);
                    POS.startPaymentProcedure(this.context);
                    POS.setOnExporterPaymentCallBack(EPS_VOID);
                    // preparar el número de pedido
                    DecimalFormat nformatFiscal = new DecimalFormat("0000000", psCommon.siodroidDecimalFormatSymbols);
                    DecimalFormat nformatPagoIdx = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);
                    String numeroPedido = TicketActual.GetCabecera().getCaja() + nformatFiscal.format(TicketActual.GetCabecera().getNumticket()) + nformatPagoIdx.format(PAGOPREAUTH.getLinea());
                    // enviar valor del PAYMENT_ID para la devolución
                    String valorAvalidar = voidInfoPayment.get(voidInfoPayment.size() - 1).infopaymentOriginal.referenceNumber;
                    // The reference and payment data sent are those of the entry just appended,
                    // the last one in the list, with the payment's stored amount.
                    POS.doVoid(this.context, Double.valueOf(PAGOPREAUTH.getPAYMENT_AMOUNT()), -1, valorAvalidar, voidInfoPayment.get(voidInfoPayment.size() - 1).infopaymentOriginal, PAGOPREAUTH);
                    return;
                }
            }
        }

        // The listener's three tickets are passed on by position: its second argument becomes
        // TicketActual and its third becomes TicketRectificativo in both fiscal steps. Nothing
        // follows when no credit note was produced.
        cTicket.getzTicket().AbonarTicket(this.GetDataSourceFindById("tickets").GetCursor().getString("Caja"), this.GetDataSourceFindById("tickets").GetCursor().getInt("Codigo"), new cTicket.OnAbonarTicketListener() {
            @Override
            public void onAmmendTicket(sdTicket TicketAbono, sdTicket TicketAmmended, sdTicket TicketActual) {
                if (TicketAbono != null) {
                    // Hashes are removed from the credit note and the third ticket before
                    // fiscalization and saving.
                    cSignatureSkeleton.removeHashes(new sdTicket[]{TicketAbono, TicketActual});
                    // cocina: conciliar el ticket abonado
                    cCocina.ConcileTicket(TicketAmmended);
                    // Engines with mandatory signature fiscalize the credit note first; the others
                    // go straight to saving.
                    if (cSignatureSkeleton.signatureMandatory(cCommon.getFiscalEngineInternal())) {
                        doVoid_InternalPreFiscal(TicketAbono, TicketAmmended, TicketActual);
                    } else {
                        doVoid_InternalPostFiscal(TicketAbono, TicketAmmended, TicketActual);
                    }
                }
            }
        }, true, null);
        if (!HAS_PAYMENT_DEVICE_ATTACHED) {
        }
    }

    /**
     * Fiscalizes the credit note and branches on the result. FiscalizedOK continues to saving.
     * FiscalizationError and ServerNotFound ask the user: yes calls this method again with the
     * same tickets, no queues the credit note in cEnqueuePendingPeruCreditDocument and continues
     * to saving. ReceiptIsNull shows an alert whose result is handled the same way. Any other
     * result ends the chain.
     */
    protected void doVoid_InternalPreFiscal(final sdTicket TicketAbono, final sdTicket TicketActual, final sdTicket TicketRectificativo) {
        cSignatureSkeleton fiscalLaw = cSignatureSkeleton.instantiateSignature(cCommon.getFiscalEngineInternal());

        fiscalLaw.fiscalizeAbono(TicketAbono, TicketActual, false, new cSignatureSkeleton.iFiscalizeCallback() {
            @Override
            public void processed(cSignatureSkeleton.FiscalizeResult result, String errorText) {
                // si hay errores, mostrar mensaje al usuario.
                switch (result) {
                    case FiscalizationError:
                        inoutMessageBox IMB = null;
                        if (errorText != null) {
                            IMB = new inoutMessageBox(cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("ERROR_FISCALIZING_RECEIPT") + "\n\n" + errorText + "\n\n" + cComponentsCommon.getMasterLanguageString("ERROR_FISCALIZING_RECEIPT_RETRY"), context);
                        } else {
                            IMB = new inoutMessageBox(cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("ERROR_FISCALIZING_RECEIPT") + "\n\n" + cComponentsCommon.getMasterLanguageString("ERROR_FISCALIZING_RECEIPT_RETRY"), context);
                        }
                        IMB.setKind(MensajeKind.Question);
                        IMB.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
                            @Override
                            public void onResult(Object sender, final Boolean resultado) {
                                // The dialog result may arrive off the main thread, so the retry
                                // or continuation is posted to the main looper in that case.
                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                    Context tContext = psCommon.context;
                                    if (resultado)
                                        doVoid_InternalPreFiscal(TicketAbono, TicketActual, TicketRectificativo);
                                    else {
                                        // encolar el TicketAbono para futuros envíos.
                                        cEnqueuePendingPeruCreditDocument.add(TicketAbono, TicketActual, true);
                                        doVoid_InternalPostFiscal(TicketAbono, TicketActual, TicketRectificativo);
                                    }
                                } else {
                                    Handler mHandler = new Handler(Looper.getMainLooper());
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Context tContext = psCommon.context;
                                            if (resultado)
                                                doVoid_InternalPreFiscal(TicketAbono, TicketActual, TicketRectificativo);
                                            else {
                                                // encolar el TicketAbono para futuros envíos.
                                                cEnqueuePendingPeruCreditDocument.add(TicketAbono, TicketActual, true);
                                                doVoid_InternalPostFiscal(TicketAbono, TicketActual, TicketRectificativo);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        IMB.RunNoModal();
                        break;
                    case FiscalizedOK:
                        doVoid_InternalPostFiscal(TicketAbono, TicketActual, TicketRectificativo);
                        break;
                    case ServerNotFound:
                        inoutMessageBox IMB4;
                        if (errorText != null) {
                            IMB4 = new inoutMessageBox(cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("ERROR_CONTACTING_FISCALIZATION_SERVER") + "\n\n" + errorText + "\n\n" + cComponentsCommon.getMasterLanguageString("ERROR_CONTACTING_FISCALIZATION_SERVER_RETRY"), context);
                        } else {
                            IMB4 = new inoutMessageBox(cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("ERROR_CONTACTING_FISCALIZATION_SERVER") + "\n\n" + cComponentsCommon.getMasterLanguageString("ERROR_CONTACTING_FISCALIZATION_SERVER_RETRY"), context);
                        }
                        IMB4.setKind(MensajeKind.Question);
                        IMB4.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
                            @Override
                            public void onResult(Object sender, final Boolean resultado) {
                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                    Context tContext = psCommon.context;
                                    if (resultado)
                                        doVoid_InternalPreFiscal(TicketAbono, TicketActual, TicketRectificativo);
                                    else {
                                        // encolar el TicketAbono para futuros envíos.
                                        cEnqueuePendingPeruCreditDocument.add(TicketAbono, TicketActual, true);
                                        doVoid_InternalPostFiscal(TicketAbono, TicketActual, TicketRectificativo);
                                    }
                                } else {
                                    Handler mHandler = new Handler(Looper.getMainLooper());
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Context tContext = psCommon.context;
                                            if (resultado)
                                                doVoid_InternalPreFiscal(TicketAbono, TicketActual, TicketRectificativo);
                                            else {
                                                // encolar el TicketAbono para futuros envíos.
                                                cEnqueuePendingPeruCreditDocument.add(TicketAbono, TicketActual, true);
                                                doVoid_InternalPostFiscal(TicketAbono, TicketActual, TicketRectificativo);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        IMB4.RunNoModal();
                        break;
                    case ReceiptIsNull:
                        inoutMessageBox IMB3 = new inoutMessageBox(cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("ERROR_FISCALIZING_RECEIPT"), context);
                        IMB3.setKind(MensajeKind.Alert);
                        IMB3.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
                            @Override
                            public void onResult(Object sender, final Boolean resultado) {
                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                    Context tContext = psCommon.context;
                                    if (resultado)
                                        doVoid_InternalPreFiscal(TicketAbono, TicketActual, TicketRectificativo);
                                    else {
                                        // encolar el TicketAbono para futuros envíos.
                                        cEnqueuePendingPeruCreditDocument.add(TicketAbono, TicketActual, true);
                                        doVoid_InternalPostFiscal(TicketAbono, TicketActual, TicketRectificativo);
                                    }
                                } else {
                                    Handler mHandler = new Handler(Looper.getMainLooper());
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Context tContext = psCommon.context;
                                            if (resultado)
                                                doVoid_InternalPreFiscal(TicketAbono, TicketActual, TicketRectificativo);
                                            else {
                                                // encolar el TicketAbono para futuros envíos.
                                                cEnqueuePendingPeruCreditDocument.add(TicketAbono, TicketActual, true);
                                                doVoid_InternalPostFiscal(TicketAbono, TicketActual, TicketRectificativo);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        IMB3.RunNoModal();
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Saves three tickets in sequence, each save started from the previous one's completion:
     * TicketActual, then TicketAbono, then TicketRectificativo. The last completion moves to the
     * main thread to fiscalize the refund in Belgium, offer printing, report success, set payments
     * of method type T in TicketRectificativo to 'D', save it again, and only then hand it back to
     * the caller as button 0 and close the card.
     */
    protected void doVoid_InternalPostFiscal(final sdTicket TicketAbono, final sdTicket TicketActual, final sdTicket TicketRectificativo) {
        // guardar el ticket original en BBDD
        final cDBTicket.cCommSaveTicketData PP = new cDBTicket.cCommSaveTicketData();
        PP.TRAINING = cMain.TRAINING;
        PP.TICKET = TicketActual;
        cDBTicket.cCommSaveTicket T = new cDBTicket.cCommSaveTicket();
        T.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
            // Runs after TicketActual is saved: cCocina.ConcileTicket and ConcilePaymentInfo run
            // on the credit note, the latter with the payments voided at the gateway, before that
            // credit note is saved.
            @Override
            public void onCompleted(syTickets.syResult result, sdTicket ticket) {
                // cocina: marcar el TicketAbono como anulado de la cocina.
                cCocina.ConcileTicket(TicketAbono);
                // marcar voidInfoPayment cuando corresponda.
                cTicket.getzTicket().ConcilePaymentInfo(TicketAbono, voidInfoPayment);
                // guardar el ticket de abono en BBDD
                final cDBTicket.cCommSaveTicketData PP = new cDBTicket.cCommSaveTicketData();
                PP.TRAINING = cMain.TRAINING;
                PP.TICKET = TicketAbono;
                final cDBTicket.cCommSaveTicket T = new cDBTicket.cCommSaveTicket();
                T.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                    @Override
                    public void onCompleted(syTickets.syResult result, sdTicket ticket) {
                        // cocina: conciliar el TicketRectificativo.
                        cCocina.ConcileTicket(TicketRectificativo);
                        final cDBTicket.cCommSaveTicketData PP = new cDBTicket.cCommSaveTicketData();
                        PP.TRAINING = cMain.TRAINING;
                        PP.TICKET = TicketRectificativo;
                        final cDBTicket.cCommSaveTicket T = new cDBTicket.cCommSaveTicket();
                        T.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                            @Override
                            public void onCompleted(syTickets.syResult result, sdTicket ticket) {
                                // The question, printing and messages below are posted to the main
                                // looper rather than run in this completion.
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // preguntar si se requiere imprimir o no el recibo de abono.
                                        if (cCommon.IsRegionBelgica()) {
                                            try {
                                                cPrintParser.FiscalizeTicket(TicketAbono, cPrintParser.FiscalKindEnum.NormalRefund, null);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (pQuestion.Run(cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("¿Desea Imprimir el ticket de Abono?."), cCore.context)) {
                                            // let's consult the default ticket format for printing
                                            String formatoTck = gsConfigData.GetConfig("CLNT", "FORMATO");
                                            // if not present, cancel the printing
                                            if (!pBasics.isNotNullAndEmpty(formatoTck)) {
                                                cCore.ShowMessage(MensajeKind.Alert, cCore.getMasterLanguageString("No tiene ningún formato de ticket configurado."), null, cCore.context);
                                            } else {
                                                // else, let's parse it as an integer and print the ticket
                                                int formatoTckInt = Integer.parseInt(formatoTck);
                                                try {
                                                    cPrintParser.PrintTicket(cTicket.getzTicket(), TicketAbono, formatoTckInt, true, false, false);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        cCore.ShowMessage(MensajeKind.Information, cCore.getMasterLanguageString("Abono y Ticket Rectificativo generados correctamente."), null, cCore.context);
                                        // marcar como 'D' los pagos de tipo "T" del ticket rectificativo y volver a guardarlo
                                        for (sdTicketPago PAGO : TicketRectificativo.GetPagosTicket()) {
                                            // Only payments whose method type is T change to 'D';
                                            // the ticket is then saved once more, and that save's
                                            // completion notifies the caller and dismisses the
                                            // card.
                                            if (pBasics.isEquals("T", cTicket.GetTipoMedioPagoByCodigo(PAGO.getMedioPago()))) {
                                                PAGO.setEstado("D");
                                            }
                                        }
                                        final cDBTicket.cCommSaveTicketData PP = new cDBTicket.cCommSaveTicketData();
                                        PP.TRAINING = cMain.TRAINING;
                                        PP.TICKET = TicketRectificativo;
                                        cDBTicket.cCommSaveTicket T = new cDBTicket.cCommSaveTicket();
                                        T.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                            @Override
                                            public void onCompleted(syTickets.syResult result, sdTicket ticket) {
                                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                                mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // si todo va bien:
                                                        TicketButtonClick(0, TicketRectificativo.GetCabecera().getCaja(), TicketRectificativo.GetCabecera().getNumticket(), "");
                                                        TheCardUnbound.Dismiss();
                                                    }
                                                });
                                            }
                                        });
                                        T.execute(PP);
                                    }
                                });
                            }
                        });
                        T.execute(PP);
                    }
                });
                T.execute(PP);
            }
        });
        T.execute(PP);
    }

    /**
     * Tip entered in the tip card; set before the post-authorization call and read by EPS_TIPS.
     */
    double THE_ENTERED_TIP = 0;

    // callback del resultado de la PostAuth con propina.
    cExporterPaymentSkeleton.OnExporterPaymentCallBack EPS_TIPS = new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
        // On success, adds a new active payment line with the tip method and the tip as both
        // Importe and TotalRecibido, records the terminal data on the original payment, also adds
        // the tip to that payment's Importe and TotalRecibido, saves and reloads. Example: a
        // payment of 40 with a tip of 6 gives a new line of 6 and the payment at 46. On denial or
        // payment error the user can retry without tip or give up.
        @Override
        public void onResult(Object sender, PaymentResult result, String errorMessage, int returnCode, PaymentStructCommon infoPago, sdTicketPago PAGO) {
            // actualizar los datos del PAGO y salvar el ticket en BBDD
            switch (result) {
                case PartialSuccess:
                case Success:
                    // añado una nueva línea de pago al ticket con la forma de pago de propina y el importe de las propinas.
                    String MEDIOPAGO = cTicket.GetTipMedioPago();
                    sdTicketPago NUEVOPAGO = TicketActual.AddLineaPago();
                    ContentValues _MP = cTicket.GetMedioPagoByCodigo(MEDIOPAGO);
                    if (_MP != null) {
                        NUEVOPAGO.setMedioPago_Nombre(_MP.getAsString("Nombre"));
                        NUEVOPAGO.setMedioPago_Imagen(_MP.getAsByteArray("Imagen"));
                    }
                    NUEVOPAGO.setMedioPago(MEDIOPAGO);
                    NUEVOPAGO.setTotalRecibido((float) THE_ENTERED_TIP);
                    NUEVOPAGO.setEstado("A");
                    NUEVOPAGO.setFechaCreacion(pBasics.getFieldFromDate(new java.util.Date()));
                    NUEVOPAGO.setUsuarioCreacion(TicketActual.GetCabecera().getUsuarioCobro());
                    NUEVOPAGO.setImporte((float) THE_ENTERED_TIP);
                    String CAJACOBRO = gsConfigData.GetConfig("CAJA", "CAJA");
                    // An empty CAJA/CAJA setting falls back to "01" as the CajaCobro value.
                    if (!pBasics.isNotNullAndEmpty(CAJACOBRO))
                        CAJACOBRO = "01";
                    NUEVOPAGO.setCajaCobro(CAJACOBRO);
                    NUEVOPAGO.setDivisa(gsConfigData.GetConfig("CLNT", "DIVISA"));
                    NUEVOPAGO.setImporteDivisa(0.0F);
                    if (infoPago != null) {
                        PAGO.setPAYMENT_ID(infoPago.referenceNumber);
                        PAGO.setPAYMENT_AMOUNT(infoPago.transactionAmount);
                        // onlyAuth maps to 'S', otherwise 'N'; only 'S' rows appear in the pending
                        // pre-auth list.
                        if (infoPago.onlyAuth)
                            PAGO.setPAYMENT_PREAUTH("S");
                        else
                            PAGO.setPAYMENT_PREAUTH("N");
                        PAGO.setPAYMENT_ORDERID(infoPago.traceNumber);
                        PAGO.setPAYMENT_AUTHCODE(infoPago.authCode);
                        PAGO.setPAYMENT_DATETIME(pBasics.getTransactionFieldFromDate(infoPago.transactionTime));
                        PAGO.setPAYMENT_CARDHOLDERNAME(infoPago.carholderName);
                        PAGO.setPAYMENT_CARDHOLDERNUMBER(infoPago.carholderNumber);
                    }
                    // Actualizo en el pago los importes
                    PAGO.setImporte(PAGO.getImporte() + (float) THE_ENTERED_TIP);
                    PAGO.setTotalRecibido(PAGO.getTotalRecibido() + (float) THE_ENTERED_TIP);
                    // salvar el ticket al final y refrescar posautheds
                    cTicket.getzTicket().SaveTicket(TicketActual, false);
                    GetDataSourceFindById("ticketsPostAuth").RefreshCursor();
                    break;
                case Denied:
                case PaymentError:
                    // lanzar mensaje de confirmación para ejecutar el preauth sin propina.
                    if (new pQuestion(cComponentsCommon.getMasterLanguageString("Guardar"), cComponentsCommon.getMasterLanguageString("¿Desea finalizar ahora la transacción sin propina?"), context).Run()) {
                        // Reached on a yes: a new post-authorization of THE_BASE_AMMOUNT with tip
                        // 0 goes to the terminal, its result to EPS_NOAUTHORIZETIPS. On a no, the
                        // snapshot is restored into the payment and it is marked 'D' when terminal
                        // data came back, then the ticket is saved and the list reloaded.
                        gsDeviceTEF TEF = dDevices.LoadDeviceTEF();
                        // lanzar instancia del device y patrón skeleton
                        cExporterPaymentSkeleton POS = cExporterPaymentSkeleton.instantiatePayment(TEF.getDeviceModel().getDeviceCode(), TEF.getPort());
                        if (POS != null) {
                            POS.setExtraData(TicketActual, PAGO.getMedioPago(), cMain.USUARIO, cMain.USUARIO_NOMBRE);
                            POS.startPaymentProcedure(context);
                            POS.setOnExporterPaymentCallBack(EPS_NOAUTHORIZETIPS);
                            // preparar el número de pedido
                            java.text.DecimalFormat nformatFiscal = new java.text.DecimalFormat("0000000");
                            java.text.DecimalFormat nformatPagoIdx = new java.text.DecimalFormat("00");
                            String numeroPedido = TicketActual.GetCabecera().getCaja() + nformatFiscal.format(TicketActual.GetCabecera().getNumticket()) + nformatPagoIdx.format(PAGO.getLinea());
                            POS.doPostAuth(context, THE_BASE_AMMOUNT, (double) 0, -1, numeroPedido, infoPago, PAGO, true);
                        }
                    } else {
                        if (infoPago != null) {
                            PAGO = CopyPago(TPA_ACTUAL, PAGO);
                            PAGO.setPAYMENT_PREAUTH("D");
                        }
                        cTicket.getzTicket().SaveTicket(TicketActual, false);
                        GetDataSourceFindById("ticketsPostAuth").RefreshCursor();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // callback del resultado de la PostAuth sin propina.
    cExporterPaymentSkeleton.OnExporterPaymentCallBack EPS_NOAUTHORIZETIPS = new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
        // Result of the retry without tip: success records the terminal data, denial or payment
        // error restores the snapshot and marks 'D' when data came back. Both save the ticket and
        // reload the pre-auth list; other results do nothing.
        @Override
        public void onResult(Object sender, PaymentResult result, String errorMessage, int returnCode, PaymentStructCommon infoPago, sdTicketPago PAGO) {
            switch (result) {
                case PartialSuccess:
                case Success:
                    if (infoPago != null) {
                        PAGO.setPAYMENT_ID(infoPago.referenceNumber);
                        PAGO.setPAYMENT_AMOUNT(infoPago.transactionAmount);
                        if (infoPago.onlyAuth)
                            PAGO.setPAYMENT_PREAUTH("S");
                        else
                            PAGO.setPAYMENT_PREAUTH("N");
                        PAGO.setPAYMENT_ORDERID(infoPago.traceNumber);
                        PAGO.setPAYMENT_AUTHCODE(infoPago.authCode);
                        PAGO.setPAYMENT_DATETIME(pBasics.getTransactionFieldFromDate(infoPago.transactionTime));
                        PAGO.setPAYMENT_CARDHOLDERNAME(infoPago.carholderName);
                        PAGO.setPAYMENT_CARDHOLDERNUMBER(infoPago.carholderNumber);
                    }
                    // salvar el ticket al final y refrescar posautheds
                    cTicket.getzTicket().SaveTicket(TicketActual, false);
                    GetDataSourceFindById("ticketsPostAuth").RefreshCursor();
                    break;
                case Denied:
                case PaymentError:
                    if (infoPago != null) {
                        PAGO = CopyPago(TPA_ACTUAL, PAGO);
                        PAGO.setPAYMENT_PREAUTH("D");
                    }
                    // salvar el ticket al final y refrescar posautheds
                    cTicket.getzTicket().SaveTicket(TicketActual, false);
                    GetDataSourceFindById("ticketsPostAuth").RefreshCursor();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Tip warning threshold: the ticket total rounded to a whole number times
     * CLNT/TIPS_PORCENTAJEAVISO percent. Example: total 47.6 rounds to 48, and a setting of 15
     * gives 48 × 15 / 100 = 7.2. A missing or non-numeric setting returns 999999999, above which a
     * tip would have to go before confirmation is asked.
     */
    double GetMaxReomendedTip(sdTicket TicketActual) {
        double TOTALTICKET = TicketActual.GetCabecera().getImporte();
        TOTALTICKET = Math.round((float) TOTALTICKET);
        String MAYINPUTTIP = gsConfigData.GetConfig("CLNT", "TIPS_PORCENTAJEAVISO");
        if (pBasics.isNotNullAndEmpty(MAYINPUTTIP)) {
            Double MAXPERCENTAGETIP = 0.0;
            try {
                MAXPERCENTAGETIP = Double.valueOf(MAYINPUTTIP);
            } catch (Exception ex) {
                return 999999999;
            }
            MAXPERCENTAGETIP = TOTALTICKET * MAXPERCENTAGETIP / 100;
            return MAXPERCENTAGETIP;
        }
        return 999999999;
    }

    // call back de resultado aprobado/denegado del procedimiento de cierre de todas las propinas realizadas anteriormente.
    cExporterPaymentSkeleton.OnExporterPaymentCallBack EPS_NOENTEREDTIPS = new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
        // Result of one close-all step. Success records the terminal data; a denial clears
        // SUCCESSFUL_FINISHED, restores the snapshot when data came back and marks the payment
        // 'D'. Both save, reload the pre-auth list and call DoCloseAllProcess for the next row;
        // any other result does not call it, so the loop stops at that row with the dialog still
        // shown.
        @Override
        public void onResult(Object sender, PaymentResult result, String errorMessage, int returnCode, PaymentStructCommon infoPago, sdTicketPago PAGO) {
            switch (result) {
                case PartialSuccess:
                case Success:
                    if (infoPago != null) {
                        PAGO.setPAYMENT_ID(infoPago.referenceNumber);
                        PAGO.setPAYMENT_AMOUNT(infoPago.transactionAmount);
                        if (infoPago.onlyAuth)
                            PAGO.setPAYMENT_PREAUTH("S");
                        else
                            PAGO.setPAYMENT_PREAUTH("N");
                        PAGO.setPAYMENT_ORDERID(infoPago.traceNumber);
                        PAGO.setPAYMENT_AUTHCODE(infoPago.authCode);
                        PAGO.setPAYMENT_DATETIME(pBasics.getTransactionFieldFromDate(infoPago.transactionTime));
                        PAGO.setPAYMENT_CARDHOLDERNAME(infoPago.carholderName);
                        PAGO.setPAYMENT_CARDHOLDERNUMBER(infoPago.carholderNumber);
                    }
                    // salvar el ticket al final y refrescar posautheds
                    cTicket.getzTicket().SaveTicket(TicketActual, false);
                    GetDataSourceFindById("ticketsPostAuth").RefreshCursor();
                    DoCloseAllProcess();
                    break;
                case Denied:
                    SUCCESSFUL_FINISHED = false;
                    if (infoPago != null) {
                        PAGO = CopyPago(TPA_ACTUAL, PAGO);
                    }
                    PAGO.setPAYMENT_PREAUTH("D");
                    // salvar el ticket al final y refrescar posautheds
                    cTicket.getzTicket().SaveTicket(TicketActual, false);
                    GetDataSourceFindById("ticketsPostAuth").RefreshCursor();
                    DoCloseAllProcess();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Cleared by any denial during close-all and read when the list is empty to choose the final
     * message.
     */
    protected boolean SUCCESSFUL_FINISHED = true;
    /**
     * Close-all progress dialog, created by the CloseAll action and dismissed when no rows remain.
     */
    ProgressDialog prDialog;
    /**
     * Main-thread handler through which DoCloseAllProcess updates and dismisses the dialog.
     */
    Handler mainHandler;

    /**
     * Each step restarts at the first row of the refreshed pre-auth list, so the loop advances
     * only if the previous step's save and refresh removed the processed row, as happens when its
     * PAYMENT_PREAUTH is no longer 'S' under the P filter. For that row it finds the matching
     * active payment, snapshots it and sends a post-authorization whose result goes to
     * EPS_NOENTEREDTIPS. An empty list ends the loop.
     */
    protected void DoCloseAllProcess() {
        GetDataSourceFindById("ticketsPostAuth").GetCursor().moveToFirst();
        if (!GetDataSourceFindById("ticketsPostAuth").GetCursor().getCursor().isAfterLast()) {
            // show pending length
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Progress counts rows gone: a maximum of 5 with 3 rows left shows 2. The
                    // message shows CajaFiscal, a slash and CodigoFiscal padded to eight digits,
                    // for example 02/00000045.
                    prDialog.setProgress(prDialog.getMax() - GetDataSourceFindById("ticketsPostAuth").GetCursor().getCount());
                    String ticketIdentifier = GetDataSourceFindById("ticketsPostAuth").GetCursor().getString("CajaFiscal") + "/";
                    DecimalFormat df = new DecimalFormat("00000000");
                    ticketIdentifier += df.format(GetDataSourceFindById("ticketsPostAuth").GetCursor().getInt("CodigoFiscal"));
                    prDialog.setMessage(String.format(cCommon.getLanguageString("CLOSING_TIPS"), ticketIdentifier));
                }
            });
            // almacenar las propinas dentro del ticket.
            this.TicketActual = cTicket.getzTicket().GetTicketByCodigo(GetDataSourceFindById("ticketsPostAuth").GetCursor().getString("Caja"), GetDataSourceFindById("ticketsPostAuth").GetCursor().getInt("Codigo"));
            // encontrar el pago.
            sdTicketPago TPA = null;
            // Only an active payment whose PAYMENT_ID equals the row's is taken; the first such
            // match is used.
            for (sdTicketPago item : this.TicketActual.GetPagosTicket()) {
                if (pBasics.isEquals("A", item.getEstado())) {
                    if (pBasics.isEquals(item.getPAYMENT_ID(), GetDataSourceFindById("ticketsPostAuth").GetCursor().getString("PAYMENT_ID"))) {
                        TPA = item;
                        break;
                    }
                }
            }
            // operar sobre el pago
            TPA_ACTUAL = null;
            TPA_ACTUAL = CopyPago(TPA, TPA_ACTUAL);
            // lanzar instancia del device y patrón skeleton
            cExporterPaymentSkeleton POS = cExporterPaymentSkeleton.instantiatePayment(DeviceTEFCloseAll.getDeviceModel().getDeviceCode(), DeviceTEFCloseAll.getPort());
            if (POS != null) {
                HAS_PAYMENT_DEVICE_ATTACHED = true;
                POS.setExtraData(this.TicketActual, TPA.getMedioPago(), cMain.USUARIO, cMain.USUARIO_NOMBRE);
                POS.startPaymentProcedure(this.context);
                POS.setOnExporterPaymentCallBack(EPS_NOENTEREDTIPS);
                // valores comunes a los exportadores
                Double AMOUNT = Double.valueOf(GetDataSourceFindById("ticketsPostAuth").GetCursor().getString("PAYMENT_AMOUNT"));
                // The amount comes from the row's PAYMENT_AMOUNT column rather than the payment
                // object, and is kept as THE_BASE_AMMOUNT.
                THE_BASE_AMMOUNT = AMOUNT;
                // obtener la gratuity desde la información extra del pago
                double PROPINA = 0;
                Gson gsonFile = new GsonBuilder().create();
                // The gratuity already stored in PAYMENT_INFOEXTRA is sent with the amount, or 0
                // for other terminal models or unreadable data; here the whole parse sits inside
                // the try.
                if (cExporterDATACAP.isInstanciable(DeviceTEFCloseAll.getDeviceModel().getDeviceCode()) || cExporterFIRSTDATA.isInstanciable(DeviceTEFCloseAll.getDeviceModel().getDeviceCode())) {
                    try {
                        cExporterDATACAP.datacapInfoExtra pagoInfoItemSerialized = gsonFile.fromJson(TPA.getPAYMENT_INFOEXTRA(), cExporterDATACAP.datacapInfoExtra.class);
                        PROPINA = Double.valueOf(pagoInfoItemSerialized.Gratuity);
                    } catch (Exception ex) {
                        PROPINA = 0;
                    }
                }
                // preparar el número de pedido
                java.text.DecimalFormat nformatFiscal = new java.text.DecimalFormat("0000000", psCommon.siodroidDecimalFormatSymbols);
                java.text.DecimalFormat nformatPagoIdx = new java.text.DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);
                String numeroPedido = TicketActual.GetCabecera().getCaja() + nformatFiscal.format(TicketActual.GetCabecera().getNumticket()) + nformatPagoIdx.format(TPA.getLinea());
                String SUPERNUMEROPEDIDO = TPA.getPAYMENT_ID();
                cTicket.PaymentStructCommon infoPago = cTicket.GetPaymentInfoFromPago(TPA);
                // The payment's PAYMENT_ID is the reference, and the payment data is built from
                // the payment itself.
                POS.doPostAuth(this.context, THE_BASE_AMMOUNT, PROPINA, -1, SUPERNUMEROPEDIDO, infoPago, TPA, false);
            }
        } else {
            // destruir el diálogo
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    prDialog.dismiss();
                }
            });
            // The dialog is dismissed on the main thread; the final message depends on whether any
            // step was denied.
            if (SUCCESSFUL_FINISHED)
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("Proceso finalizado correctamente."), MensajeKind.Information);
            else
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("Algunos cobros no se aprobaron. Revise los tickets denegados."), MensajeKind.Alert);
        }
    }

    //---------------------------------------------------------------------------------------------
    protected void ShowPopup(String Caja, Integer CodigoFiscal) {

        // Shows a read-only preview of one ticket in a popup, loading it by the Caja and Codigo
        // values Visualizar passes.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.vistaticketpreview, null);


        /*------------------------------------------------------------------------*/
        // Creacion del preview del ticket
        /*------------------------------------------------------------------------*/
        CTICKET1 = new cTicketVista(popupView.getContext());
        CTICKET1.ReadOnly = true;
        CTICKET1.CreateVisualComponent((LinearLayout) popupView.findViewById(R.id.container));
        CTICKET1.ShowTicket(Caja, CodigoFiscal);

        // Obtenemos las dimensiones de la pantalla
        Display display = ((WindowManager) context.getSystemService(context.WINDOW_SERVICE)).getDefaultDisplay();

        // El ancho es un tercio de la pantalla en tamaño completo y la pantalla entera en PDA

        int ancho = (display.getWidth() - 50) / 3;
        // Full-size screens get a popup a third of the width after a 50 margin and 200 shorter
        // than the display, for example (1280 - 50) / 3 = 410 wide; other screens get the whole
        // display.
        if (pBasics.IsFullSize())
            Popup = new PopupWindow(popupView, ancho, display.getHeight() - 200);
        else
            Popup = new PopupWindow(popupView, display.getWidth(), display.getHeight());


        // Elevation exists from API 21 (LOLLIPOP); older versions get a background drawable
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            Popup.setElevation(10);
        else
            Popup.setBackgroundDrawable(psCommon.getMasterDrawable("gridview_ticketpreview_under21"));
        Popup.setOutsideTouchable(false);

        final Button btnDismiss = (Button) popupView.findViewById(R.id.btsalir);
        btnDismiss.setText(cCommon.getLanguageString("Aceptar"));
        // Aceptar destroys the ticket view before dismissing and nulls CTICKET1, so the next
        // Visualizar builds a new one.
        btnDismiss.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CTICKET1 != null)
                    CTICKET1.Destroy();
                CTICKET1 = null;
                Popup.dismiss();
            }
        });
        Popup.setFocusable(true);
        // Focusable so the popup takes input; shown centered over the card's root view, offset 30
        // pixels down.
        Popup.showAtLocation(TheCardUnbound.GetRootView(), Gravity.CENTER, 0, 30);
    }

    //---------------------------------------------------------------------------------------------
    // Solución para salir del cardUnbound
    protected gsGenericData.OnUnboundExitListener TheCard_OnButtonClick =
            new gsGenericData.OnUnboundExitListener() {
                // Handles the card's exit buttons. BTOK in the article view passes the selected
                // active article's code and row to the caller as button 0; an inactive or missing
                // selection shows a message and returns false. Every other case returns true. The
                // tariffs card reuses this listener, which still reads the outer card's ActualView
                // and article cursor.
                @Override
                public Boolean Listener(gsEditor EdEditor) {

                    Boolean result = true;
                    if (pBasics.isEquals(EdEditor.getEditorName(), "BTOK")) {
                        if (pBasics.isEquals(cBusqueda.this.ActualView.getId(), "main")) {
                            if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition() >= 0) {
                                String Estado = GetDataSourceFindById("main").GetCursor().getString("Estado");
                                if (pBasics.isEquals(Estado, "A"))
                                    ArticuloButtonClick(0, GetDataSourceFindById("main").GetCursor().getString("Codigo"), pBasics.getRecord(GetDataSourceFindById("main").GetCursor().getCursor()));
                                else {
                                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("Ha seleccionado un Artículo que no está activo. Por favor, seleccione un artículo activo."));
                                    return false;
                                }
                            } else {
                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No ha seleccionado ningún artículo."));
                                return false;
                            }
                        }
                    }
                    if (pBasics.isEquals(EdEditor.getEditorName(), "BTCANCEL")) {
                    }
                    return result;
                }
            };

    // Tarifas del Artículo
    class cBusqueda_Tarifas extends gsGenericData {
        /**
         * Card listing every active tariff with the chosen article's price in each, built in the
         * scratch table TMP_TARIFAS10 through the "tarifas" data source. It uses the
         * Single_Not_Scroll layout and defines no actions or toolbar.
         */
        public cBusqueda_Tarifas(Object ParentHandler, Context context) {
            super(null);
            this.context = context;
            setWindowParent(ParentHandler);
            this.gsGenericDataKind = gsGenericDataKindEnum.Grid;
            this.setHelpCaption("");
            this.setHelpMessage("");
            this.DataTable = "tm_Familias";
            Claves.add("Codigo");
            this.setCardHeight(660);
            this.setCardWidth(660);
            this.setOnUnboundExitListener(cBusqueda.this.TheCard_OnButtonClick);
            this.PageLayout = pageLayout.Single_Not_Scroll;
        }

        /**
         * Row of the chosen article, set by the Tarifas action before CreateLayout; while it is
         * null no tariff rows are written.
         */
        public ContentValues ARTICULO;
        /**
         * The "tarifas" data source, kept after CreateCustomTable so TarifasToTable can clear,
         * insert into and refresh it.
         */
        gsGenericDataSource TTable;

        @Override
        public void CreateDataConnection() {
            // Declared with an empty query on the "internal" connection and activated with false;
            // CreateCustomTable later points it at the scratch table.
            this.QueryAdd("tarifas", "", "internal");
            this.GetDataSourceFindById("tarifas").ActivateDataConnection(false);
        }

        @Override
        public void CreateFields() {
            FieldAdd("tarifas", "Codigo", "DM_CODIGO_20", true, true);
            FieldAdd("tarifas", "Nombre", "DM_NOMBRE_60", true, true);
            FieldAdd("tarifas", "TipoTarifa", "DM_TIPO_TARIFA", true, true);
            FieldAdd("tarifas", "Importe", "DM_MONEY", false, false);

            // Grid
            this.EditorAdd("main", EditorKindEnum.Grid, "Gr_Tarifas", null, 30, 70, 550, 300, cCommon.getLanguageString("Lista de Artículos / Tarifas"), GetDataSourceFindById("tarifas"), true, "", 0);
            this.EditorAdd("main", EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 170, 70, 0, cCommon.getLanguageString("Código"), GetDataSourceFindById("tarifas").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", true, 0);
            this.EditorAdd("main", EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 195, 0, cCommon.getLanguageString("Nombre"), GetDataSourceFindById("tarifas").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", true, 0);
            this.EditorAdd("main", EditorKindEnum.Edit, "Ed_Familia", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 100, 0, cCommon.getLanguageString("Tipo"), GetDataSourceFindById("tarifas").FieldCollectionFindByName("TipoTarifa"), "DM_TIPO_TARIFA", true, 0);
            this.EditorAdd("main", EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 90, 0, cCommon.getLanguageString("Importe"), GetDataSourceFindById("tarifas").FieldCollectionFindByName("Importe"), "DM_MONEY", true, 0);
            // se llama un método donde se llena la tabla con las tarifas del artículo.
            CreateCustomTable();
            // The scratch table has to exist before it is filled, so CreateCustomTable runs first.
            TarifasToTable();
        }

        @Override
        public void CreateFilterBar() {
        }

        ;

        @Override
        public void CreateFooterBar() {
        }

        ;


        @Override
        public void CreateActions() {
        }

        public void CreateToolBar() {
        }

        // Se crea la tabla de tarifas temporal para poder hacer el grid de tarifas.
        protected void CreateCustomTable() {
            // Drops and recreates TMP_TARIFAS10 with four columns matching the fields above, then
            // sets the source's query to read it; any exception is shown as an error message.
            try {
                TTable = this.GetDataSourceFindById("tarifas");
                TTable.setQuery("DROP TABLE [TMP_TARIFAS10]");
                TTable.ExecuteSQL();
                TTable.setQuery("CREATE TABLE [TMP_TARIFAS10] (" + "\n  [Codigo] nvarchar(50)\n" + ", [Nombre] nvarchar(80)\n" + ", [TipoTarifa] nvarchar(1)\n" + ", [Importe] numeric(18,2));");
                TTable.ExecuteSQL();
                TTable.setQuery("SELECT * FROM TMP_TARIFAS10");
            } catch (Exception ex) {
                cCommon.ShowAbstractMessage(context, MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
            }
        }

        // Tabla final para mostrar las tarifas y el importe de las tarifas sobre el Artículo.
        protected void TarifasToTable() {
            // Clears the scratch table, then writes one row per active tariff ordered by Tipo with
            // the article's price from tm_TarifasArticulos, or 0 when there is none or the card is
            // an Insert card. Example: tariffs A and B with only B priced at 3.5 for the article
            // give rows A 0 and B 3.5. Each per-tariff data source is closed and destroyed after
            // use, and the scratch cursor is refreshed at the end.
            try {
                if (ARTICULO == null)
                    return;
                TTable.ClearData("TMP_TARIFAS10");
                gsGenericDataSource DT = new gsGenericDataSource(null);
                DT.setConnectionId("main");
                DT.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' order by Tipo");
                DT.ActivateDataConnection(false);
                ContentValues Registro;
                pCursor Cursor = DT.GetCursor();
                Cursor.moveToFirst();
                // recorrer los registros
                while (!Cursor.getCursor().isAfterLast()) {
                    if (ARTICULO == null || getCardKind() == CardKind.Insert) {
                        Registro = new ContentValues();
                        Registro.put("Codigo", Cursor.getString("Codigo"));
                        Registro.put("Nombre", Cursor.getString("Nombre"));
                        Registro.put("TipoTarifa", Cursor.getString("Tipo"));
                        Registro.put("Importe", 0);
                        TTable.Insert("TMP_TARIFAS10", Registro);
                    } else {
                        gsGenericDataSource DTARTICULOTARIFA = new gsGenericDataSource(null);
                        DTARTICULOTARIFA.setConnectionId("main");
                        // Both codes go through quoteSql before being embedded in the string
                        // literals.
                        DTARTICULOTARIFA.setQuery("select * from tm_TarifasArticulos where Codigo_Articulo = '" + quoteSql(ARTICULO.getAsString("Codigo")) + "' and Codigo_Tarifa = '" + quoteSql(Cursor.getString("Codigo")) + "'");
                        DTARTICULOTARIFA.ActivateDataConnection(false);
                        Registro = new ContentValues();
                        Registro.put("Codigo", Cursor.getString("Codigo"));
                        Registro.put("Nombre", Cursor.getString("Nombre"));
                        Registro.put("TipoTarifa", Cursor.getString("Tipo"));
                        // si hay algo en tarifas
                        pCursor CA = DTARTICULOTARIFA.GetCursor();
                        CA.moveToFirst();
                        if (CA.getCount() > 0) {
                            Registro.put("Importe", CA.getDouble("Importe"));
                        } else {
                            Registro.put("Importe", 0);
                        }
                        TTable.Insert("TMP_TARIFAS10", Registro);
                        DTARTICULOTARIFA.CloseDataConnection();
                        DTARTICULOTARIFA.Destroy();
                    }
                    Cursor.moveToNext();
                }
                // destruir cursores
                DT.CloseDataConnection();
                DT.Destroy();
                // refrescar el cursor de la tabla temporal.
                TTable.RefreshCursor();
            } catch (Exception ex) {
                cCommon.ShowAbstractMessage(context, MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
            }
        }

    }

    /**
     * Opens pMantenimientosSelector on the article maintenance page for this code, with resize and
     * auto-modify extras, using request code 104. The window parent has to be an
     * AppCompatActivity, since it is cast to one both to build the intent and to start it.
     */
    private void ModificarProducto(final String codigoArticulo) {

        // Establecemos un intent con la clase en cuestion
        Intent v = new Intent((AppCompatActivity) getWindowParent(), pMantenimientosSelector.class);


        // Hacemos que la llamada sea por mantenimiento de artículos
        Bundle b = new Bundle();
        v.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Articulos.value()));
        v.putExtra("DATAEXTRA", codigoArticulo);
        v.putExtra("ALLOWRESIZE", true);
        v.putExtra("AUTOMODIFY", true);


        // Lanzamos la llamada
        ((AppCompatActivity) getWindowParent()).startActivityForResult(v, 104);
    }

    /**
     * Callback for an article chosen with BTOK: button 0, its Codigo and the full row as
     * ContentValues.
     */
    public static interface OnArticuloButtonClickListener {
        Boolean ArticuloButtonClick(int button, String Codigo, ContentValues ReturnParameters);
    }

    public OnTicketButtonClickListener onTicketButtonClickListener;

    public void setOnTicketButtonClickListener(OnTicketButtonClickListener onTicketButtonClickListener) {
        this.onTicketButtonClickListener = onTicketButtonClickListener;
    }

    public OnArticuloButtonClickListener onArticuloButtonClickListener;

    public void setOnArticuloButtonClickListener(OnArticuloButtonClickListener onArticuloButtonClickListener) {
        this.onArticuloButtonClickListener = onArticuloButtonClickListener;
    }

    /**
     * Returns false when no listener is set; the change and void flows still close the card in
     * that case.
     */
    protected boolean TicketButtonClick(int button, String Caja, int Codigo, String Accion) {
        if (onTicketButtonClickListener != null)
            return onTicketButtonClickListener.TicketButtonClick(button, Caja, Codigo, Accion);
        else
            return false;
    }

    /**
     * Returns false when no article listener is set; TheCard_OnButtonClick ignores the returned
     * value.
     */
    protected boolean ArticuloButtonClick(int button, String Codigo, ContentValues ReturnArticulo) {
        if (onArticuloButtonClickListener != null)
            return onArticuloButtonClickListener.ArticuloButtonClick(button, Codigo, ReturnArticulo);
        else
            return false;
    }

    /**
     * onlyArt and onlyTik restrict navigation in ViewInitialized; both is the default.
     */
    public enum cBusquedaKindEnum {
        onlyArt,
        onlyTik,
        both
    }
}
