package com.zenvatix.siodroid;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.components.devices.gsDeviceDRA;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDevicePRTStatus;
import com.zenvatix.siobase.components.devices.gsDeviceTEF;
import com.zenvatix.siobase.components.devices.gsDeviceVFD;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistPacks;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.database.cDBDivisas;
import com.zenvatix.siodroid.database.cPersistMedios;
import com.zenvatix.siodroid.exporters.cExporterPaymentSkeleton;
import com.zenvatix.siodroid.helpers.cEndSaleBox;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Semaphore;

public class pPlano extends cSiodroidActivity {

    /**
     * The lock is static, so every instance shares it when creating or destroying the busy
     * overlay.
     */
    private static final Object IOBOBJECT = new Object();
    /**
     * One fair permit allows only one fast payment at a time. tryAcquire does not wait, so a
     * second request while one is running is dropped without a message.
     */
    private final Semaphore available = new Semaphore(1, true);
    inoutBusy IOB = null;
    cExporterPaymentSkeleton mEXPY = null;

    private cTicketVista CTICKET;

    private Context context;

    // Pasa al ticket destino las primeras lineas de tipo 1 o 2 (junto con sus lineas de tipo 3)
    protected void AnyadeTicket(sdTicket TICKET, sdTicket TICKETDESTINO) {
        // Moves only the leading run of type 1 or 2 lines and stops at the first line of any other
        // type. An empty source ends the loop at once.
        while (TICKET.GetLineasTicket().size() > 0) {
            if (!pBasics.isEquals(TICKET.GetLineasTicket().get(0).getTipo(), "1")
                    && !pBasics.isEquals(TICKET.GetLineasTicket().get(0).getTipo(), "2")) {
                break;
            }
            sdTicketLinea NLIN = TICKETDESTINO.AddLineaTicket();
            cTicket.getzTicket().DuplicateLinea(TICKET.GetLineasTicket().get(0), NLIN);
            NLIN.setUnidades(TICKET.GetLineasTicket().get(0).getUnidades());
            NLIN.setUnidadesCocina(TICKET.GetLineasTicket().get(0).getUnidadesCocina());
            // Destination numbers are the destination's line count plus 1000. For example, a
            // destination holding three lines gives 1003.
            NLIN.setLinea(TICKETDESTINO.GetLineasTicket().size() + 1000);
            if (pBasics.isEquals(TICKET.GetLineasTicket().get(0).getTipo(), "2")) {
                boolean terminado = false;
                // Deleting a child shifts the later indices, so the scan is repeated until a whole
                // pass finds no type 3 child left for this parent.
                while (!terminado) {
                    synchronized (TICKET.lineasLockObject) {
                        terminado = true;
                        for (int i = 0; i < TICKET.GetLineasTicket().size(); i++) {
                            sdTicketLinea HIJA = TICKET.GetLineasTicket().get(i);
                            if (pBasics.isEquals(HIJA.getTipo(), "3")
                                    && HIJA.getPerteneceA() == TICKET.GetLineasTicket().get(0).getLinea()) {
                                sdTicketLinea NHIJA = TICKETDESTINO.AddLineaTicket();
                                cTicket.getzTicket().DuplicateLinea(HIJA, NHIJA);
                                NHIJA.setUnidades(HIJA.getUnidades());
                                NHIJA.setLinea(TICKETDESTINO.GetLineasTicket().size() + 1000);
                                // Children are pointed at the parent's new number in the
                                // destination, not the number it had in the source.
                                NHIJA.setPerteneceA(NLIN.getLinea());
                                TICKET.DeleteLineaTicket(Integer.valueOf(i));
                                terminado = false;
                            }
                        }
                    }
                }
            }
            // The parent is removed only after its children. Removing it earlier would change what
            // get(0) returns during the child scan.
            TICKET.GetLineasTicket().remove(0);
            // Pack completeness is worked out after the children are copied, so it sees the whole
            // pack in the destination.
            NLIN.setIsPackComplete(cPersistPacks.IsPackComplete(TICKETDESTINO, NLIN));
        }
        if (pBasics.isEquals(TICKET.GetCabecera().getTarifa(), TICKETDESTINO.GetCabecera().getTarifa())) {
            cTicket.Cambiar_Tarifa_Ticket(TICKET, TICKETDESTINO.GetCabecera().getTarifa(), null, true);
        }
    }

    private void ShowFastCobro(final sdTicket TICKET) {

        Log.v("pVenta", "ShowFastCobro() called!");
        boolean error = false;

        if (TICKET != null) {

            boolean found = false;

            if (TICKET.GetLineasTicket() != null) {
                synchronized (TICKET.lineasLockObject) {
                    for (sdTicketLinea TLIN : TICKET.GetLineasTicket()) {
                        // A line counts as chargeable only when its state is not "D". A ticket
                        // whose lines are all "D", or that has none, gets the alert.
                        if (pBasics.isEquals("D", TLIN.getEstado()) == false) {
                            found = true;
                        }
                    }
                }
            }

            if (found == false) {

                gsAbstractMessage GM = new gsAbstractMessage(this.context);
                GM.setKind(pEnum.MensajeKind.Alert);
                GM.setMessage(cCommon.getLanguageString(R.string.NO_SE_PUEDE_COBRAR_UN_TICKET_SIN_LINEAS));
                GM.setExtendedInfo("");
                GM.Run();

                error = true;
            } else if (gsRegionData.GetConfigBoolean("TENDER_NEGATIVE") == false && TICKET.GetCabecera().getImporte() < 0) {
                gsAbstractMessage GM = new gsAbstractMessage(this.context);
                GM.setKind(pEnum.MensajeKind.Alert);
                GM.setMessage(cCommon.getLanguageString(R.string.NO_SE_PUEDE_COBRAR_UN_TICKET_CON_IMPORTE_NEGATIVO));
                GM.setExtendedInfo("");
                GM.Run();
                error = true;
            }

            if (error == false && cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
                String ssoc = cTicket.getSSOCUsuario(cMain.USUARIO);
                // Under the Belgian fiscal engine the user's SSOC must be present and exactly 11
                // characters long.
                if (!pBasics.isNotNullAndEmpty(ssoc) || ssoc.length() != 11) {
                    gsAbstractMessage GM = new gsAbstractMessage(this.context);
                    GM.setKind(pEnum.MensajeKind.Alert);
                    GM.setMessage(cCommon.getLanguageString(R.string.EL_EMPLEADO_NO_TIENE_SSOC_ASIGNADO));
                    GM.setExtendedInfo("");
                    GM.Run();
                    error = true;
                }
            }

            if (error == false) {

                gsDevicePRT DevicePRT = dDevices.LoadDeviceTIKorPRT();

                // When printing is required the chosen printer's status is checked. Otherwise null
                // is passed, and only an Ok result continues.
                if (gsRegionData.GetConfigBoolean("ALWAYS_PRINT")
                        || cCommon.IsPrintingForced()
                        || pBasics.isEquals("S", gsConfigData.GetConfig("CAJA", "IMPRACTIVA"))) {
                    gsDevicePRTStatus.getPrinterStatusAndQuestion(DevicePRT,
                            new gsDevicePRTStatus.PrinterStatusListener() {
                                @Override
                                public void onResult(gsDevicePRTStatus.Status status) {
                                    if (status == gsDevicePRTStatus.Status.Ok) {
                                        ShowFastCobroContinue(TICKET);
                                    }
                                }
                            },
                            this.context);
                } else {
                    gsDevicePRTStatus.getPrinterStatusAndQuestion(null,
                            new gsDevicePRTStatus.PrinterStatusListener() {
                                @Override
                                public void onResult(gsDevicePRTStatus.Status status) {
                                    if (status == gsDevicePRTStatus.Status.Ok) {
                                        ShowFastCobroContinue(TICKET);
                                    }
                                }
                            },
                            this.context);
                }

            }
        }
    }

    protected void ShowFastCobroContinue(final sdTicket TICKET) {
        pCobro.isReadyToFinalize(this, TICKET, new pCobro.IReadyToFinalizeListener() {
            @Override
            public void CurrentStatus(pCobro.ReadyToFinalizeListenerEnum rtfle) {
                switch (rtfle) {
                    case OK:
                        ShowFastCobroContinue2(TICKET);
                        break;
                    case AskForCustomer:
                        CTICKET.PARENTACTIVITY = pPlano.this;
                        CTICKET.ShowViewClientes(new cTicketVista.IShowViewClientesCallback() {

                            @Override
                            public void WindowClosed(boolean correct) {
                                if (correct) {
                                    // After a customer is picked, the readiness check runs again
                                    // on the main thread so the new customer is taken into
                                    // account.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ShowFastCobroContinue(TICKET);
                                        }
                                    });
                                } else {
                                    // Closing the customer window without a valid choice stops the
                                    // payment and only shows a message.
                                    pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("ERROR_PERU_TICKET_SUPERAIMPORTE"), pEnum.MensajeKind.Information);
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });
    }

    protected void ShowFastCobroContinue2(final sdTicket TICKET) {

        switch (getFastCobroKind()) {
            case Cash:
                if (this.available.tryAcquire()) {
                    // The overlay is created only if none is showing, and the listener clears it
                    // under the same lock.
                    synchronized (IOBOBJECT) {
                        if (this.IOB == null) {
                            this.IOB = inoutBusy.show(context, true);
                        }
                    }

                    String IMPRACTIVA = gsConfigData.GetConfig("CAJA", "IMPRACTIVA");
                    // An unset IMPRACTIVA counts as "S". Forced printing always stores "S".
                    if (!pBasics.isNotNullAndEmpty(IMPRACTIVA)) {
                        IMPRACTIVA = "S";
                    }

                    gsConfigData.SetConfig("CAJA", "IMPRACTIVA", cCommon.IsPrintingForced() ? "S" : IMPRACTIVA);

                    // Existing payments are set to "D" before any automatic tip is added. The tip
                    // line is created in state "A".
                    for (sdTicketPago PAG : TICKET.GetPagosTicket()) {
                        PAG.setEstado("D");
                    }

                    double FLTipsAmount = SetPropina(TICKET);

                    gsDeviceDRA DeviceDRA = dDevices.LoadDeviceDRA();
                    gsDeviceVFD DeviceVFD = dDevices.LoadDeviceVFD();

                    cMain GV = (cMain) this.context.getApplicationContext();

                    cCobroRapido CR = new cCobroRapido();

                    CR.CTICKETPREVIEW = null;
                    CR.DeviceDRA = DeviceDRA;
                    CR.DeviceVFD = DeviceVFD;
                    CR.RECOBRO = false;

                    GV.TICKET_COBRO = TICKET;
                    CR.TICKET = TICKET;
                    CR.context = this.context;

                    CR.setOnCobroRapidoListener(new cCobroRapido.OnCobroRapidoListener() {
                        @Override
                        public void onResult(Object source, boolean resultOK) {
                            // Drawer and display ports are closed whether the payment succeeded or
                            // not.
                            if (DeviceDRA != null) DeviceDRA.ClosePort();
                            if (DeviceVFD != null) DeviceVFD.ClosePort();

                            if (resultOK) {
                                pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket cobrado", "Terminal=" + TICKET.GetCabecera().getCaja() + "; Receipt=" + TICKET.GetCabecera().getNumticket());

                                cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.nFormat.format((double) TICKET.GetCabecera().getImporte().floatValue() + SetPropina(TICKET));

                                if (TICKET != null) {
                                    String mTicketCaja = TICKET.GetCabecera().getCaja();
                                    int mTicketNumber = TICKET.GetCabecera().getNumticket();
                                    String mInvoiceNumber = cTicket.ObtenerInvoice(TICKET);
                                    double mInvoiceAmount = cTicket.CalcularTotal(TICKET);
                                    double mInvoiceReturn = cTicket.CalcularCambio(TICKET);
                                    double mInvoicePropina = cTicket.GetPropina(TICKET.GetCabecera());
                                    showLastTendered(mTicketCaja, mTicketNumber, mInvoiceAmount, mInvoicePropina, mInvoiceReturn, true, cCommon.LAST_VALUE_COBRADO, mInvoiceNumber, new pVenta.iLastTenderedCallback() {
                                        @Override
                                        public void processed() {
                                        }
                                    });
                                }
                            }

                            try {
                                synchronized (IOBOBJECT) {
                                    inoutBusy.destroy(IOB);
                                    IOB = null;
                                }
                            } catch (Exception e) {

                            }
                            // This is the only place the cash branch returns its permit. If the
                            // listener never fires, later fast payments are ignored.
                            available.release();
                        }
                    });

                    // The amount label is set before FinalizarFast, so it holds ticket amount plus
                    // tip even before the result is known. On success the listener rebuilds it.
                    cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.nFormat.format((double) TICKET.GetCabecera().getImporte().floatValue() + FLTipsAmount);

                    CR.FinalizarFast(0, cCobroRapido.FastCobroKindEnum.Cash);
                }
                break;

            case CreditCard:

                if (this.available.tryAcquire()) {

                    Log.v("pVenta", "ShowFastCobro() called!");

                    String IMPRACTIVA = gsConfigData.GetConfig("CAJA", "IMPRACTIVA");

                    if (!pBasics.isNotNullAndEmpty(IMPRACTIVA)) {
                        IMPRACTIVA = "S";
                    }

                    gsConfigData.SetConfig("CAJA", "IMPRACTIVA", cCommon.IsPrintingForced() ? "S" : IMPRACTIVA);

                    for (sdTicketPago PAG : TICKET.GetPagosTicket()) {
                        PAG.setEstado("D");
                    }

                    double FLTipsAmount = SetPropina(TICKET);

                    cMain GV = (cMain) this.context.getApplicationContext();

                    gsDeviceTEF DeviceTEF = dDevices.LoadDeviceTEF();
                    if (DeviceTEF != null) {
                        // The payment exporter is chosen from the TEF device's model code and
                        // port. With no TEF device, mEXPY stays null and the sale goes on without
                        // it.
                        mEXPY = cExporterPaymentSkeleton.instantiatePayment(DeviceTEF.getDeviceModel().getDeviceCode(), DeviceTEF.getPort());
                        if (mEXPY != null) {
                            mEXPY.startPaymentProcedure(this);
                            mEXPY.mCallerActivity = this;
                        }
                    } else {
                        mEXPY = null;
                    }

                    gsDeviceDRA DeviceDRA = dDevices.LoadDeviceDRA();
                    gsDeviceVFD DeviceVFD = dDevices.LoadDeviceVFD();

                    cCobroRapido CR = new cCobroRapido();
                    CR.mEXPY = mEXPY;
                    CR.CTICKETPREVIEW = null;
                    CR.DeviceDRA = DeviceDRA;
                    CR.DeviceVFD = DeviceVFD;
                    CR.RECOBRO = false;

                    GV.TICKET_COBRO = TICKET;
                    CR.TICKET = TICKET;
                    CR.context = this.context;

                    CR.setOnCobroRapidoListener(new cCobroRapido.OnCobroRapidoListener() {
                        @Override
                        public void onResult(Object source, boolean resultOK) {
                            if (DeviceDRA != null) DeviceDRA.ClosePort();
                            if (DeviceVFD != null) DeviceVFD.ClosePort();

                            // The exporter reference is dropped once the payment ends, whatever
                            // the result.
                            mEXPY = null;

                            if (resultOK) {
                                cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.nFormat.format((double) TICKET.GetCabecera().getImporte().floatValue() + SetPropina(TICKET));

                                if (TICKET != null) {
                                    String mTicketCaja = TICKET.GetCabecera().getCaja();
                                    int mTicketNumber = TICKET.GetCabecera().getNumticket();
                                    String mInvoiceNumber = cTicket.ObtenerInvoice(TICKET);
                                    double mInvoiceAmount = cTicket.CalcularTotal(TICKET);
                                    double mInvoiceReturn = cTicket.CalcularCambio(TICKET);
                                    double mInvoicePropina = cTicket.GetPropina(TICKET.GetCabecera());
                                    showLastTendered(mTicketCaja, mTicketNumber, mInvoiceAmount, mInvoicePropina, mInvoiceReturn, true, cCommon.LAST_VALUE_COBRADO, mInvoiceNumber, new pVenta.iLastTenderedCallback() {
                                        @Override
                                        public void processed() {
                                        }
                                    });
                                }
                            }
                            // This is the only place the card branch returns its permit.
                            available.release();
                        }
                    });

                    cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.nFormat.format((double) TICKET.GetCabecera().getImporte().floatValue() + FLTipsAmount);

                    CR.FinalizarFast(0, cCobroRapido.FastCobroKindEnum.CreditCard);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Adds an automatic tip payment and returns its amount, or 0 when no tip applies. Tips must be
     * activated ("S") and set to automatic mode ("A").
     */
    private double SetPropina(sdTicket TICKET) {
        double ret = 0;
        if (TICKET != null) {

            if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_ACTIVATED"), "S")) {
                if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_MANUALAUTO"), "A")) {
                    String TIPS_CODIGOPAGO = gsConfigData.GetConfig("CLNT", "TIPS_CODIGOPAGO");
                    String TIPS_PORCENTAJE = gsConfigData.GetConfig("CLNT", "TIPS_PORCENTAJE");
                    String TIPS_SOLOMESAS = gsConfigData.GetConfig("CLNT", "TIPS_SOLOMESAS");
                    String TIPS_COMENSALES = gsConfigData.GetConfig("CLNT", "TIPS_COMENSALES");

                    try {
                        // A missing or non-numeric setting throws, and the catch below turns that
                        // into no tip and a return of 0.
                        int MinCustomers = Integer.valueOf(TIPS_COMENSALES);
                        if (TICKET.GetCabecera().getComensales().intValue() >= MinCustomers) {
                            // The tip is a percentage of the ticket total. For example, 50 at 10
                            // percent gives 5.
                            Float TipsAmount = TICKET.GetCabecera().getImporte() * Float.valueOf(TIPS_PORCENTAJE) / 100;
                            boolean Enviar = true;
                            // "N" tips every ticket. Any other value tips only tickets with a
                            // puesto.
                            if (pBasics.isEquals(TIPS_SOLOMESAS, "N")) {
                                Enviar = true;
                            } else {
                                if (pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getPuesto())) {
                                    Enviar = true;
                                } else {
                                    Enviar = false;
                                }
                            }
                            if (Enviar) {
                                ret = TipsAmount;
                                SetPropinaOnTicket(TICKET, TIPS_CODIGOPAGO, TipsAmount, null);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Adds a payment line for a tip in state "A", numbered by the payment count read after
     * AddLineaPago. Freeze and UnFreeze bracket all field changes.
     */
    public void SetPropinaOnTicket(sdTicket TICKET, String codigo, Float importe, String Divisa) {

        sdTicketPago TPAG = TICKET.AddLineaPago();
        TPAG.Freeze();

        TPAG.setUsuarioCreacion(cMain.USUARIO);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        TPAG.setFechaCreacion(sdf.format(new Date()));

        TPAG.setLinea(TICKET.GetPagosTicket().size());
        TPAG.setMedioPago(codigo);
        TPAG.setMedioPago_Nombre(cPersistMedios.getNombre(codigo));
        TPAG.setEstado("A");
        if (pBasics.isNotNullAndEmpty(Divisa)) {
            TPAG.setDivisa(Divisa);
        } else {
            TPAG.setDivisa(gsConfigData.GetConfig("CLNT", "DIVISA"));
        }
        // In the default currency, the amount, currency amount and amount received are all the
        // given value.
        if (pBasics.isEquals(TPAG.getDivisa(), gsConfigData.GetConfig("CLNT", "DIVISA"))) {
            TPAG.setImporte(importe);
            TPAG.setImporteDivisa(importe);
            TPAG.setTotalRecibido(importe);
        } else {
            ContentValues CV = cDBDivisas.GetDivisa(TPAG.getDivisa());
            if (CV != null) {
                float conversion = CV.getAsFloat("Conversion");
                // A foreign amount is divided by the rate. For example, 10 at Conversion 2 stores
                // Importe 5 and ImporteDivisa 10. A rate of 0 gives Infinity under float division.
                float div_importe = importe / conversion;
                TPAG.setImporte(div_importe);
                TPAG.setImporteDivisa(importe);
                TPAG.setTotalRecibido(div_importe);
            } else {
                TPAG.setImporte(importe);
                TPAG.setImporteDivisa(importe);
                TPAG.setTotalRecibido(importe);
            }
        }

        TPAG.setCajaCobro(gsConfigData.GetConfig("CAJA", "CAJA"));
        TPAG.UnFreeze();
    }

    interface IGetTicketCompleted {
        public void Completed(sdTicket TICKET);
    }

    protected void showLastTendered(String mTicketCaja, int mTicketNumber, double mInvoiceAmount, double mInvoicePropina, double mInvoiceReturn, boolean fromCobro, String endSaleMessage, String mInvoiceNumber, final pVenta.iLastTenderedCallback callback) {
        String showLastReceipt = gsConfigData.GetConfig("CAJA", "SHOWLASTRECEIPTPAYMENT");
        // "A" always shows the end-of-sale box. "C" shows it only when the call does not come from
        // a payment. Any other value shows a toast instead.
        boolean showIt = pBasics.isEquals("A", showLastReceipt);
        if (pBasics.isEquals("C", showLastReceipt) && !fromCobro) {
            showIt = true;
        }
        if (showIt) {
            cEndSaleBox CESB = new cEndSaleBox(this.context);
            CESB.mTicketCaja = mTicketCaja;
            CESB.mTicketNumber = mTicketNumber;
            CESB.mInvoiceAmount = mInvoiceAmount;
            CESB.mInvoicePropina = mInvoicePropina;
            CESB.mInvoiceReturn = mInvoiceReturn;
            CESB.mInvoiceNumber = mInvoiceNumber;
            CESB.setOnDialogResult(new cEndSaleBox.OnDialogResult() {
                @Override
                public void onResult(Object source, cEndSaleBox.DialogResultEnum result) {
                    switch (result) {
                        case OK:
                            // The callback runs only for OK. The other buttons start their action
                            // without calling it.
                            if (callback != null) {
                                callback.processed();
                            }
                            break;
                        case Gift:
                            Accion_Regalo();
                            break;
                        case CashDrawer:
                            Accion_AbrirCajon();
                            break;
                        case Reprint:
                            Accion_Reimprimir();
                            break;
                        case SendEmail:
                            Accion_EmailLastTicket();
                            break;
                        case GermanPrint:
                            Accion_ReimprimirGermany();
                            break;
                        default:
                            break;
                    }
                }
            });
            CESB.RunNoModal();
        } else {
            // Without the box, the toast is shown and the callback runs at once.
            gsSioToast.ShowSaleLongToast(endSaleMessage);
            if (callback != null)
                callback.processed();
        }
    }

    @Override
    protected void MenuCreated() {
    }
}
