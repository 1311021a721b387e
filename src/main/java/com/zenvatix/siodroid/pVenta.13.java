package com.zenvatix.siodroid;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.components.cVentaProductos;
import com.zenvatix.siodroid.components.cVentaProductosAdapterItem;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.helpers.cVentaGermanWork;
import java.util.ArrayList;

public class pVenta extends cSiodroidActivity{

    private Context context;
    private sdTicket TICKET;
    private cVentaProductos CPRODUCTOS;
    private cTicketVista CTICKET;
    gsActionBar ABAR = null;
    gsActionBar BBAR;

//region POPUP
    gsAction.OnActionListener OALIST = new gsAction.OnActionListener() {

        @Override
        public void onDoAction(gsAction sender, String ticketCodigo, String orderCodigo) {
            DoPopupAction(sender);
        }

        @Override
        public void onChangeEnabled(gsAction sender) {
        }
    };

    public interface CreatePopupViewListener {
        void OnShow(gsActionBar ABAR);
    };

    /**
     * Builds a new floating bar on every long click and replaces ABAR, so DoPopupAction always
     * hides the bar of the latest popup. The favourite entry shown is the opposite of the
     * article's current state.
     */
    public void ShowLongClickPopup(cVentaProductosAdapterItem View, cPersistArticulos.cArticulo Articulo){

        ABAR = new gsActionBar(context);
        ABAR.setParentView(View);
        ABAR.SelectedBackground = cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "drawableproductoventa_longclick", "");
        ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Floating);

        if (Articulo.isfavorito) {
            ABAR.AddAction(CreateAction("NOFavorito", cCommon.getLanguageString(R.string.Eliminar_de_Favoritos), cCommon.getDrawable(R.drawable.act_nofav), Articulo));
        } else {
            ABAR.AddAction(CreateAction("SIFavorito", cCommon.getLanguageString(R.string.Anyadir_a_Favoritos), cCommon.getDrawable(R.drawable.act_fav), Articulo));
        }

        // Both price actions are always added; when the ticket view refuses a price change for
        // this item they appear disabled instead of being left out.
        if (CTICKET.CanChangePrice(View.getCodigo(), false, Articulo)) {
            ABAR.AddAction(CreateAction("CambiarPrecio", cCommon.getLanguageString(R.string.Modificar_precio_en_ticket), cCommon.getDrawable(R.drawable.act_precio), Articulo));
        } else {
            ABAR.AddAction(CreateAction("CambiarPrecio", cCommon.getLanguageString(R.string.Modificar_precio_en_ticket), cCommon.getDrawable(R.drawable.act_precio), Articulo, false));
        }

        if (CTICKET.CanChangePrice(View.getCodigo(), false, Articulo)) {
            ABAR.AddAction(CreateAction("CambiarPrecioTarifa", cCommon.getLanguageString(R.string.Modificar_precio_en_tarifa_y_en_ticket), cCommon.getDrawable(R.drawable.act_preciotarifa), Articulo));
        } else {
            ABAR.AddAction(CreateAction("CambiarPrecioTarifa", cCommon.getLanguageString(R.string.Modificar_precio_en_tarifa_y_en_ticket), cCommon.getDrawable(R.drawable.act_preciotarifa), Articulo, false));
        }

        Float precio = getProductPrice(Articulo.codigo);
        if (precio != null) {
            // "DUMMY" matches no branch in DoPopupAction, so these entries only display
            // information and do nothing when tapped.
            ABAR.AddAction(CreateAction("DUMMY", cCommon.getLanguageString(R.string.Precio_Tarifa) + " " + psCommon.nFormat.format(precio), null, Articulo));
        }

        // Stock lines appear only when stocks are available and the article controls stock; until
        // the stock info has been updated, a placeholder line is shown instead of figures.
        if (cCommon.IsStocksAvailable() && Articulo.controlastock) {
            if (Articulo.isstockinfoupgraded) {
                ABAR.AddAction(CreateAction("DUMMY", cCommon.getLanguageString(R.string.Stock_actual_) + " " + psCommon.uFormat.format(Articulo.stockactual), null, Articulo));
                ABAR.AddAction(CreateAction("DUMMY", cCommon.getLanguageString(R.string.Stock_minimo_) + " " + psCommon.uFormat.format(Articulo.stockminimo), null, Articulo));
            } else {
                ABAR.AddAction(CreateAction("DUMMY", cCommon.getLanguageString(R.string.CALCULATING_CHECKLATER), null, Articulo));
            }
        }

        // With a listener set, the listener receives the bar and must create and show it itself;
        // this method then does neither.
        if (onCreatePopupViewListener != null) {
            onCreatePopupViewListener.OnShow(ABAR);
        } else {
            ABAR.CreateVisualComponent();
            ABAR.Show();
        }

    }

    /**
     * Returns null when there is no current tarifa, and the popup then shows no price line. When a
     * ticket exists its header is passed, so the price is looked up in the context of that ticket.
     */
    public Float getProductPrice(String codigoArticulo) {

        if (!pBasics.isNotNullAndEmpty(cCore.CURRENT_TARIFA)) {
            return null;
        }

        if (TICKET != null)
            return cDBTicket.GetPriceAsIs(codigoArticulo, cCore.CURRENT_TARIFA, null, null, TICKET.GetCabecera());
        else
            return cDBTicket.GetPriceAsIs(codigoArticulo, cCore.CURRENT_TARIFA, null, null, null);

    }

    /**
     * InfoExtra carries the article; DoPopupAction casts it to cArticulo for the product actions,
     * so those must be created with a cArticulo.
     */
    public gsAction CreateAction(String Codigo, String Caption, Drawable BitmapResource, Object ArticuloObj) {

        gsAction oACTION = new gsAction();

        oACTION.setCodigo(Codigo);
        oACTION.setCaption(Caption);
        oACTION.setIsEnabled(true);
        oACTION.setBitmapResource(BitmapResource);
        oACTION.setAction(pEnum.ToolBarAction.Custom);
        oACTION.addOnActionListener(OALIST);
        oACTION.InfoExtra = ArticuloObj;

        return oACTION;

    }

    public gsAction CreateAction(String Codigo, String Caption, Drawable BitmapResource, Object ArticuloObj, boolean Enabled) {

        gsAction oACTION = new gsAction();

        oACTION.setCodigo(Codigo);
        oACTION.setCaption(Caption);
        oACTION.setIsEnabled(true);
        oACTION.setBitmapResource(BitmapResource);
        oACTION.setAction(pEnum.ToolBarAction.Custom);
        oACTION.addOnActionListener(OALIST);
        // This overrides the true set above, so the action ends up enabled exactly when Enabled is
        // true.
        oACTION.setIsEnabled(Enabled);
        oACTION.InfoExtra = ArticuloObj;

        return oACTION;

    }

    CreatePopupViewListener onCreatePopupViewListener = null;

    public void setOnCreatePopupViewListener(CreatePopupViewListener listener) {
        onCreatePopupViewListener = listener;
    }

    /**
     * Each code is tested in its own if rather than an else-if chain, so one action runs at most
     * one branch only because the codes differ. Product codes hide ABAR, the bar from the latest
     * long-click popup; every other code hides BBAR, so BBAR must already exist before any of
     * those actions can fire.
     */
    protected void DoPopupAction(gsAction action) {
        float c;

        if (pBasics.isEquals(action.getCodigo(), "CambiarPrecio")) {

            // The keypad value becomes the quantity only when it holds units; any other keypad
            // entry is cleared but the quantity falls back to 1, and an empty keypad also gives 1.
            // For example, typing 3 as units and choosing the action changes the price for 3 units
            // and empties the keypad.
            if (!KB_IsEmpty()) {
                if (KB_IsUnits()){
                    c = KB_GetUnits();
                } else {

                    c = 1;
                }
                KB_Clear();

            } else {
                c = 1;
            }

            CTICKET.ShowViewChangePriceAuto(((cPersistArticulos.cArticulo)action.InfoExtra).codigo, c, null, null, null, ((cPersistArticulos.cArticulo)action.InfoExtra), CPRODUCTOS.getActiveOrder(), null);

            ABAR.Hide();

        }

        if (pBasics.isEquals(action.getCodigo(), "CambiarPrecioTarifa")) {

            if (!KB_IsEmpty()) {
                if (KB_IsUnits()){
                    c = KB_GetUnits();
                } else {

                    c = 1;
                }
                KB_Clear();

            } else {
                c = 1;
            }

            CTICKET.ShowViewChangePriceTarifaAuto(((cPersistArticulos.cArticulo)action.InfoExtra).codigo, c, null, null, null, ((cPersistArticulos.cArticulo)action.InfoExtra), CPRODUCTOS.getActiveOrder(), null);

            ABAR.Hide();

        }

        if (pBasics.isEquals(action.getCodigo(), "NOFavorito")) {

            cTicket.SetArticuloDesactivarFavorito(((cPersistArticulos.cArticulo)action.InfoExtra).codigo);
            ((cPersistArticulos.cArticulo)action.InfoExtra).isfavorito = false;

            ABAR.Hide();

            // With a product grid its favourites are refreshed; without one, the families are
            // initialized first. In both cases the "*****" article list is refilled when it
            // exists.
            if (CPRODUCTOS!=null){
                CPRODUCTOS.RefreshFavoritos();
                if (cPersistFamilias.getArticulos("*****")!=null){
                    cPersistFamilias.getArticulos("*****").Fill();
                }
            }else{
                cPersistFamilias.Initialize();
                if (cPersistFamilias.getArticulos("*****")!=null){
                    cPersistFamilias.getArticulos("*****").Fill();
                }
            }

        }

        if (pBasics.isEquals(action.getCodigo(), "SIFavorito")) {

            cTicket.SetArticuloActivarFavorito(((cPersistArticulos.cArticulo)action.InfoExtra).codigo);
            ((cPersistArticulos.cArticulo)action.InfoExtra).isfavorito = true;

            ABAR.Hide();

            if (CPRODUCTOS!=null){
                CPRODUCTOS.RefreshFavoritos();
                if (cPersistFamilias.getArticulos("*****")!=null){
                    cPersistFamilias.getArticulos("*****").Fill();
                }
            }else{
                cPersistFamilias.Initialize();
                if (cPersistFamilias.getArticulos("*****")!=null){
                    cPersistFamilias.getArticulos("*****").Fill();
                }
            }

        }

        if (pBasics.isEquals(action.getCodigo(), "ABRIRCAJON")) {

            Accion_AbrirCajon();
            BBAR.Hide();

        }

        if (pBasics.isEquals(action.getCodigo(), "REIMPRIMIR")) {

            Accion_Reimprimir();
            BBAR.Hide();

        }

        if (pBasics.isEquals(action.getCodigo(), "REIMPRIMIRWORK")) {

            Accion_ReimprimirGermany();
            BBAR.Hide();

        }


        if (pBasics.isEquals(action.getCodigo(), "PROFORMA")) {

            Accion_Proforma();
            BBAR.Hide();

        }

        if (pBasics.isEquals(action.getCodigo(), "CAJA")) {

            Accion_AddMovimientoCaja();
            BBAR.Hide();

        }

        if (pBasics.isEquals(action.getCodigo(), "TICKETREGALO")) {

            Accion_Regalo();
            BBAR.Hide();

        }

        if (pBasics.isEquals(action.getCodigo(), "EMAIL")) {

            Accion_EmailLastTicket();
            BBAR.Hide();

        }

        if (pBasics.isEquals(action.getCodigo(), "INFORMEX")) {

            Accion_PrintX(true,true);
            BBAR.Hide();

        }

        if (pBasics.isEquals(action.getCodigo(), "NEXTTURNO")) {

            Accion_NextTurno();
            BBAR.Hide();

        }

    }
    //endregion

    //region OPENDRAWER
    void Accion_AbrirCajon(){

        // Without UP_ABRIRCAJON the drawer stays closed and no open action is recorded; otherwise
        // the drawer is opened first and the opening is then recorded.
        if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_ABRIRCAJON)) {
            DRA_OpenDrawer();
            cTicket.AddCashDrawerOpenAction();
        }else{
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
        }

    }
    //endregion

    //region TICKETANTERIOR

    interface IGetTicketCompleted {
        public void Completed(sdTicket Ticket);
    }

    /**
     * In local mode the callback runs synchronously and receives the ticket, or null when the
     * lookup throws. Connection kinds other than siodroid, sioges and local do nothing and never
     * call the callback.
     */
    void GetTicketForEditing(String Caja, Integer Codigo, IGetTicketCompleted callback) {

        switch (cCore.ConnectionKind) {
            case siodroid:
            case sioges:
                // Remote request for the last charged ticket; the callback is not invoked here

                cDBTicket.cCommPrintTicket cCTICKET;
                cDBTicket.cCommPrintTicketData CTICKETDATA;

                cCTICKET = new cDBTicket.cCommPrintTicket();

                CTICKETDATA = new cDBTicket.cCommPrintTicketData();
                // The request is built from cMain.LastCobroCaja and cMain.LastCobroCodigo, not
                // from the Caja and Codigo arguments.
                CTICKETDATA.CAJA = cMain.LastCobroCaja;
                CTICKETDATA.CODIGO = cMain.LastCobroCodigo;
                CTICKETDATA.TRAINING = cMain.TRAINING;
                cCTICKET.execute(CTICKETDATA);

                break;
            case local:
                try {

                    sdTicket oTICKET = cTicket.getzTicket().GetTicketByCodigo(Caja, Codigo);

                    if (callback != null)
                        callback.Completed(oTICKET);

                } catch (Exception e) {
                    if (callback != null)
                        callback.Completed(null);
                }

                break;
            default:
                break;
        }

    }
    //endregion

    //region EDITTICKET
    void SetTicketEdited(sdTicket TICKET, IGetTicketCompleted callback) {

        // The save request asks for printing only when IMPRACTIVA is "S" and no local PRT device
        // is configured; with a local printer the flag stays false and printing is done below
        // after the save returns.
        cDBTicket.cCommSaveTicket oCOMM_TICKET;
        cDBTicket.cCommSaveTicketData oCOMM_TICKET_DATA;

        oCOMM_TICKET = new cDBTicket.cCommSaveTicket();
        oCOMM_TICKET_DATA = new cDBTicket.cCommSaveTicketData();

        oCOMM_TICKET_DATA.TRAINING = cMain.TRAINING;
        oCOMM_TICKET_DATA.TICKET = TICKET;

        if (pBasics.isEquals(gsConfigData.GetConfig("CAJA", "IMPRACTIVA"), "S") && !dDevices.IsDeviceConfiguredPRT())
            oCOMM_TICKET_DATA.PRINT = true;
        else
            oCOMM_TICKET_DATA.PRINT = false;

        // The anonymous listener below can only capture a final local, hence this copy of the
        // parameter.
        final IGetTicketCompleted call_back = callback;

        oCOMM_TICKET.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
            @Override
            public void onCompleted(syTickets.syResult status, sdTicket Ticket) {

                // Any status other than syOK reaches the callback as a null ticket, and the
                // callers treat null as the error case.
                if (status == syTickets.syResult.syOK) {

                    if (call_back != null)
                        call_back.Completed(Ticket);

                } else {

                    if (call_back != null)
                        call_back.Completed(null);
                }
            }
        });

        oCOMM_TICKET.execute(oCOMM_TICKET_DATA);

    }
    //endregion

    //region ACCION_REIMPRIMIR_GERMANY
    void Accion_ReimprimirGermany() {

        // A LastCobroCodigo of 0 means there is no previous charged ticket to reprint.
        if (cMain.LastCobroCodigo==0){

            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));

        }else {

            // Reprinting must be allowed by the region configuration
            if (! gsRegionData.GetConfigBoolean("REPRINT_TICKET")){
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No está permitida la reimpresión de tickets"));
                return;
            }


            GetTicketForEditing(cMain.LastCobroCaja, cMain.LastCobroCodigo, new IGetTicketCompleted() {
                @Override
                public void Completed(final sdTicket Ticket) {

                    // The callback can run on the calling thread or from the request path, so the
                    // dialog, the save and the messages are posted to the main looper and always
                    // touch the UI on the main thread.
                    Handler mainHandler = new Handler(Looper.getMainLooper());

                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {


                            if (Ticket != null) {

                                // Only the value "A" shows the dialog for the four parameters; any
                                // other value marks and saves the ticket directly in the else
                                // branch.
                                if (pBasics.isEquals("A", gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_WORK"))) {

                                    final cVentaGermanWork cVGW = new cVentaGermanWork(context, context);

                                    // Values already stored on the ticket are loaded into the
                                    // dialog when present, so a reprint starts from the previous
                                    // entries.
                                    if (Ticket.GetInfoExtraTicket("GERMAN_PARAM1_DATA")!=null)
                                        cVGW.Param1 = Ticket.GetInfoExtraTicket("GERMAN_PARAM1_DATA").getValor();
                                    if (Ticket.GetInfoExtraTicket("GERMAN_PARAM2_DATA")!=null)
                                        cVGW.Param2 = Ticket.GetInfoExtraTicket("GERMAN_PARAM2_DATA").getValor();
                                    if (Ticket.GetInfoExtraTicket("GERMAN_PARAM3_DATA")!=null)
                                        cVGW.Param3 = Ticket.GetInfoExtraTicket("GERMAN_PARAM3_DATA").getValor();
                                    if (Ticket.GetInfoExtraTicket("GERMAN_PARAM4_DATA")!=null)
                                        cVGW.Param4 = Ticket.GetInfoExtraTicket("GERMAN_PARAM4_DATA").getValor();


                                    cVGW.setCardCaption(cCommon.getLanguageString(R.string.PEDIR_WORK_WINDOWS_CAPTION));
                                    cVGW.setCardKind(pEnum.CardKind.Unbound);
                                    cVGW.setCardParent(context);

                                    cVGW.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
                                        @Override
                                        public Boolean ValueButtonClick(Object sender, int valor, ArrayList<String> selected) {

                                            // Only button 0 stores the parameters and saves; any
                                            // other button leaves the ticket unchanged.
                                            if (valor == 0) {

                                                Ticket.SetInfoExtraTicket("GERMAN_PARAM1_DATA", cVGW.GetParam1Value());
                                                Ticket.SetInfoExtraTicket("GERMAN_PARAM2_DATA", cVGW.GetParam2Value());
                                                Ticket.SetInfoExtraTicket("GERMAN_PARAM3_DATA", cVGW.GetParam3Value());
                                                Ticket.SetInfoExtraTicket("GERMAN_PARAM4_DATA", cVGW.GetParam4Value());

                                                // The ticket type is set before SetTicketEdited so
                                                // the saved and printed ticket carries "GERMW".
                                                Ticket.GetCabecera().setTipoTicket("GERMW");

                                                SetTicketEdited(Ticket, new IGetTicketCompleted() {
                                                    @Override
                                                    public void Completed(final sdTicket Ticket) {

                                                        Handler mainHandler = new Handler(Looper.getMainLooper());

                                                        Runnable myRunnable = new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (Ticket != null) {

                                                                    // With no ticket or printer device loaded, nothing
                                                                    // is printed and no message is shown.
                                                                    gsDevicePRT PPORT = dDevices.LoadDeviceTIKorPRT();

                                                                    if (PPORT != null) {

                                                                        try {

                                                                            // An empty FORMATO prints with format 1; otherwise
                                                                            // it is parsed as an int, and a non-numeric value
                                                                            // throws into the empty catch below, so nothing is
                                                                            // printed and no message is shown.
                                                                            String Formato = gsConfigData.GetConfig("CLNT", "FORMATO");

                                                                            if (!pBasics.isNotNullAndEmpty(Formato)) {
                                                                                cPrintParser.PrintTicket(cTicket.getzTicket(), Ticket, 1, true, false, true);
                                                                                PPORT.ClosePort();
                                                                                PPORT.DisposePort();
                                                                            } else {
                                                                                int F = Integer.parseInt(Formato);
                                                                                cPrintParser.PrintTicket(cTicket.getzTicket(), Ticket, F, true, false, true);
                                                                                PPORT.ClosePort();
                                                                                PPORT.DisposePort();
                                                                            }

                                                                        } catch (Exception e) {

                                                                        }

                                                                    }

                                                                } else {

                                                                    // A null ticket here means the save did not return
                                                                    // syOK.
                                                                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_recuperando_ticket_anterior), pEnum.MensajeKind.Alert);

                                                                }

                                                            }
                                                        };
                                                        mainHandler.post(myRunnable);
                                                    }
                                                });

                                            } // valor==0

                                            return true;

                                        }
                                    });
                                    // This only shows the dialog; saving and printing happen
                                    // later, in the button handler.
                                    cVGW.CreateLayout("main");

                                } else {

                                    Ticket.GetCabecera().setTipoTicket("GERMW");
                                    SetTicketEdited(Ticket, new IGetTicketCompleted() {
                                        @Override
                                        public void Completed(final sdTicket Ticket) {

                                            Handler mainHandler = new Handler(Looper.getMainLooper());

                                            Runnable myRunnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (Ticket != null) {

                                                        gsDevicePRT PPORT = dDevices.LoadDeviceTIKorPRT();

                                                        if (PPORT != null) {

                                                            try {

                                                                String Formato = gsConfigData.GetConfig("CLNT", "FORMATO");

                                                                if (!pBasics.isNotNullAndEmpty(Formato)) {
                                                                    cPrintParser.PrintTicket(cTicket.getzTicket(), Ticket, 1, true, false, true);
                                                                    PPORT.ClosePort();
                                                                    PPORT.DisposePort();
                                                                } else {
                                                                    int F = Integer.parseInt(Formato);
                                                                    cPrintParser.PrintTicket(cTicket.getzTicket(), Ticket, F, true, false, true);
                                                                    PPORT.ClosePort();
                                                                    PPORT.DisposePort();
                                                                }

                                                            } catch (Exception e) {

                                                            }

                                                        }

                                                    } else {

                                                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_recuperando_ticket_anterior), pEnum.MensajeKind.Alert);

                                                    }

                                                }
                                            };
                                            mainHandler.post(myRunnable);
                                        }
                                    });

                                }


                            } else {

                                // A null ticket here means the previous ticket could not be
                                // retrieved.
                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_recuperando_ticket_anterior), pEnum.MensajeKind.Alert);

                            }

                        }
                    };
                    mainHandler.post(myRunnable);
                }
            });

        }
    }
    //endregion
}
