package com.zenvatix.siodroid;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.components.devices.gsDeviceDRA;
import com.zenvatix.siobase.components.devices.gsDeviceTEF;
import com.zenvatix.siobase.components.devices.gsDeviceVFD;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.components.cBotoneraTicket;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.exporters.cExporterPaymentSkeleton;
import java.util.concurrent.Semaphore;

/**
 * Sales screen. The fast-payment flow below allows only one charge at a time and shows a busy
 * indicator while it runs.
 */
public class pVenta extends cSiodroidActivity {

    gsDeviceDRA DeviceDRA;
    gsDeviceVFD DeviceVFD;
    private sdTicket TICKET;
    private Context context;
    protected Intent callingIntent;
    private cTicketVista CTICKET;
    /**
     * Static, so every instance shows and destroys the busy indicator under the same lock.
     */
    private static final Object IOBOBJECT = new Object();
    /**
     * Null whenever no busy indicator is showing. It is set and cleared only inside IOBOBJECT.
     */
    inoutBusy IOB = null;
    /**
     * One permit with fair ordering. Every fast charge takes it with tryAcquire, so the UI thread
     * never blocks on it. Each path that ends a charge gives the permit back, together with the
     * busy indicator.
     */
    private final Semaphore available = new Semaphore(1, true);

    private cBotoneraTicket cMV;

    cExporterPaymentSkeleton mEXPY = null;

    /**
     * Called once the last-tendered summary has been handled. Each caller uses it to drop the
     * finished ticket and then close or reset the screen.
     */
    protected interface iLastTenderedCallback {
        void processed();
    }

    /**
     * Charges the current ticket by the configured fast-payment kind. When _IS_EXITING is true, a
     * completed payment shows the last-tendered summary and then closes this activity with result
     * 1. When it is false, the screen may stay open for the next sale. A tap while a charge is
     * still running does not queue. It only resets the inactivity timers.
     */
    protected void ShowFastCobroContinue2(final boolean _IS_EXITING) {
        switch (getFastCobroKind()) {
            case Cash:
                if (available.tryAcquire()) {

                    //Muestra el mensaje IOBusy
                    synchronized (IOBOBJECT) {
                        // The null check keeps a second show from stacking another indicator over
                        // one that is still open.
                        if (IOB == null) IOB = inoutBusy.show(context, true);
                    }

                    // A missing or empty print flag counts as "S". Forced printing overrides it to
                    // "S". The result is written back before charging, so the charge reads a
                    // stored value either way.
                    String strImprActiva = gsConfigData.GetConfig("CAJA", "IMPRACTIVA");
                    if (!pBasics.isNotNullAndEmpty(strImprActiva))
                        strImprActiva = "S";
                    if (cCommon.IsPrintingForced()) {
                        gsConfigData.SetConfig("CAJA", "IMPRACTIVA", "S");
                    } else {
                        gsConfigData.SetConfig("CAJA", "IMPRACTIVA", strImprActiva);
                    }

                    // Every payment line of the ticket gets state "D" before the charge starts.
                    for (Object objItem : TICKET.GetPagosTicket()) {
                        sdTicketPago TicketPago = (sdTicketPago) objItem;
                        TicketPago.setEstado("D");
                    }

                    // The tip is computed once here. The shortfall check, the change and the
                    // last-value text below all use this value.
                    final double invoicePropina = SetPropina(TICKET);

                    cMain contextGlobal = (cMain) context.getApplicationContext();

                    cCobroRapido cr = new cCobroRapido();
                    cr.CTICKETPREVIEW = null;

                    cr.DeviceDRA = DeviceDRA;
                    cr.DeviceVFD = DeviceVFD;
                    cr.RECOBRO = false;
                    // The ticket being charged is also published through cMain.TICKET_COBRO.
                    cr.TICKET = cMain.TICKET_COBRO = TICKET;

                    cr.context = context;
                    cr.setOnCobroRapidoListener(new cCobroRapido.OnCobroRapidoListener() {
                        @Override
                        public void onResult(Object objItem, boolean completed) {
                            // A charge that did not complete skips straight to the shared cleanup
                            // at the end of this listener.
                            if (completed) {
                                if (_IS_EXITING) {
                                    try {
                                        synchronized (IOBOBJECT) {
                                            inoutBusy.destroy(IOB);
                                            IOB = null;
                                        }
                                    } catch (Exception ex) {
                                    }
                                    // The permit and busy indicator go here because the return
                                    // below skips the shared cleanup. The activity then finishes
                                    // from the summary callback.
                                    available.release();
                                    resetIPAYTimer();
                                    resetAutoCloseVentaTimer();
                                    if (TICKET != null) {
                                        final String mTicketCaja = TICKET.GetCabecera().getCaja();
                                        final int mTicketNumber = TICKET.GetCabecera().getNumticket();
                                        final String mInvoiceNumber = cTicket.ObtenerInvoice(TICKET);
                                        final double mInvoiceAmount = cTicket.CalcularTotal(TICKET);
                                        final double mInvoiceReturn = cTicket.CalcularCambio(TICKET);
                                        final double mInvoicePropina = cTicket.GetPropina(TICKET.GetCabecera());
                                        showLastTendered(mTicketCaja, mTicketNumber, mInvoiceAmount, mInvoicePropina, mInvoiceReturn, true, cCommon.LAST_VALUE_COBRADO, mInvoiceNumber, new iLastTenderedCallback() {
                                            @Override
                                            public void processed() {
                                                callingIntent = new Intent();
                                                callingIntent.putExtra("CAJA", "");
                                                callingIntent.putExtra("CODIGO", 0);
                                                // "C" is the last action reported to the caller for
                                                // this path. The card path's exiting branch reports
                                                // "D".
                                                callingIntent.putExtra("LASTACTION", "C");
                                                TICKET = null;

                                                // Close and destroy the ticket view before finish()
                                                // so it does not outlive the activity.
                                                if (CTICKET != null) {
                                                    CTICKET.CloseView();
                                                    CTICKET.Destroy();
                                                }
                                                CTICKET = null;

                                                setResult(1, callingIntent);
                                                finish();
                                            }
                                        });
                                    }
                                    return;
                                } else {
                                    // TICKET is read here without a null check. Only the branches
                                    // below guard it.
                                    pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket cobrado",
                                            "Terminal=" + TICKET.GetCabecera().getCaja() + "; Receipt=" + TICKET.GetCabecera().getNumticket());

                                    String strModelo = gsConfigData.GetConfig("CLNT", "MODELO");
                                    String strForzarMesasInSino = gsConfigData.GetConfig("CLNT", "FORZARMESASINO");
                                    String strZonaPorDefecto = gsConfigData.GetConfig("CLNT", "ZONAPORDEFECTO");

                                    // Any one of these closes the screen after the sale: the
                                    // forced flag "S", a non-empty default zone, or model "1".
                                    // Otherwise the screen stays for a new ticket.
                                    boolean isNoMesas = false;
                                    isNoMesas |= pBasics.isEquals(strForzarMesasInSino, "S");
                                    isNoMesas |= pBasics.isNotNullAndEmpty(strZonaPorDefecto);
                                    isNoMesas |= pBasics.isEquals("1", strModelo);

                                    if (isNoMesas) {

                                        if (TICKET != null) {
                                            final String mTicketCaja = TICKET.GetCabecera().getCaja();
                                            final int mTicketNumber = TICKET.GetCabecera().getNumticket();
                                            final String mInvoiceNumber = cTicket.ObtenerInvoice(TICKET);
                                            final double mInvoiceAmount = cTicket.CalcularTotal(TICKET);
                                            final double mInvoiceReturn = cTicket.CalcularCambio(TICKET);
                                            final double mInvoicePropina = cTicket.GetPropina(TICKET.GetCabecera());
                                            showLastTendered(mTicketCaja, mTicketNumber, mInvoiceAmount, mInvoicePropina, mInvoiceReturn, true, cCommon.LAST_VALUE_COBRADO, mInvoiceNumber, new iLastTenderedCallback() {
                                                @Override
                                                public void processed() {
                                                    callingIntent = new Intent();
                                                    callingIntent.putExtra("CAJA", "");
                                                    callingIntent.putExtra("CODIGO", 0);
                                                    callingIntent.putExtra("LASTACTION", "C");
                                                    TICKET = null;

                                                    if (CTICKET != null) {
                                                        CTICKET.CloseView();
                                                        CTICKET.Destroy();
                                                    }
                                                    CTICKET = null;

                                                    try {
                                                        synchronized (IOBOBJECT) {
                                                            inoutBusy.destroy(IOB);
                                                            IOB = null;
                                                        }
                                                    } catch (Exception ex) {
                                                    }
                                                    available.release();

                                                    setResult(1, callingIntent);
                                                    finish();

                                                }
                                            });
                                        }

                                    } else {

                                        // Rebuilt from the ticket amount plus a fresh SetPropina
                                        // call, not from invoicePropina.
                                        cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " +
                                                cMain.nFormat.format((TICKET.GetCabecera().getImporte().floatValue() + SetPropina(TICKET)));

                                        if (TICKET != null) {
                                            final String mTicketCaja = TICKET.GetCabecera().getCaja();
                                            final int mTicketNumber = TICKET.GetCabecera().getNumticket();
                                            final String mInvoiceNumber = cTicket.ObtenerInvoice(TICKET);
                                            final double mInvoiceAmount = cTicket.CalcularTotal(TICKET);
                                            final double mInvoiceReturn = cTicket.CalcularCambio(TICKET);
                                            final double mInvoicePropina = cTicket.GetPropina(TICKET.GetCabecera());
                                            showLastTendered(mTicketCaja, mTicketNumber, mInvoiceAmount, mInvoicePropina, mInvoiceReturn, true, cCommon.LAST_VALUE_COBRADO, mInvoiceNumber, new iLastTenderedCallback() {
                                                @Override
                                                public void processed() {
                                                    // Empty the view first, then detach listeners from
                                                    // the old ticket before dropping it, so it stops
                                                    // notifying the view.
                                                    CTICKET.ShowEmptyTicket();
                                                    TICKET.clearAllListeners();
                                                    CTICKET.TICKET = null;
                                                    TICKET = null;

                                                    // With users enabled, the next sale starts at login,
                                                    // opened with request code 52 and INSIDEPLANO set.
                                                    // Otherwise a new ticket is created for the
                                                    // configured till, except on model "1".
                                                    if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "USUARIOSINO"), "S")) {
                                                        if (CTICKET != null)
                                                            CTICKET.IS_LOGEANDO_NOW = true;
                                                        Intent intent = new Intent(pVenta.this, pLoginNew.class);
                                                        intent.putExtra("INSIDEPLANO", true);
                                                        startActivityForResult(intent, 52);
                                                    } else {
                                                        if (!pBasics.isEquals(gsConfigData.GetConfig("CLNT", "MODELO"), "1")) {
                                                            CreateTicket(gsConfigData.GetConfig("CAJA", "CAJA"));
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                            // Shared cleanup for both incomplete charges and non-exiting
                            // completions: hide the busy indicator, give back the permit and reset
                            // the timers.
                            try {
                                synchronized (IOBOBJECT) {
                                    inoutBusy.destroy(IOB);
                                    IOB = null;
                                }
                            } catch (Exception ex) {
                            }
                            available.release();
                            resetIPAYTimer();
                            resetAutoCloseVentaTimer();
                        }
                    });

                    // Built before the charge starts. Example: an amount of 12.50 with a 1.50 tip
                    // shows the label followed by 14 in nFormat.
                    cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " +
                            cMain.nFormat.format((TICKET.GetCabecera().getImporte().floatValue() + invoicePropina));

                    //El teclado está vacío
                    if (KB_IsEmpty()) {

                        cr.FinalizarFast(0, cCobroRapido.FastCobroKindEnum.Cash);

                    } else {

                        // Input that does not parse leaves 0 tendered. That fails the shortfall
                        // check below unless the total plus tip is 0 or less.
                        float nEntregado = 0;
                        try {
                            nEntregado = Float.parseFloat(cMV.getValueAsString());
                        } catch (Exception ex) {
                        }

                        //Falta dinero
                        if ((nEntregado < (TICKET.GetCabecera().getImporte().floatValue() + invoicePropina))) {

                            gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.Falta_dinero_para_cubrir_el_importe_));

                            //Se ha intentado cobrar, quitamos la marca
                            try {
                                synchronized (IOBOBJECT) {
                                    inoutBusy.destroy(IOB);
                                    IOB = null;
                                }
                            } catch (Exception ex) {
                            }
                            available.release();

                            //Hay dinero
                        } else {

                            //Sobra dinero
                            if (nEntregado > (TICKET.GetCabecera().getImporte().floatValue() + invoicePropina)) {

                                // Example: 20 tendered against 15.50 due plus 0.50 tip shows 4 as
                                // change.
                                String strCambio = cCommon.getLanguageString(R.string.Cambio_a_devolver_) + " " + cMain.nFormat.format(nEntregado - (TICKET.GetCabecera().getImporte().floatValue() + invoicePropina));
                                gsSioToast.ShowSaleLongToast(strCambio);

                            }

                            cr.FinalizarFast(nEntregado, cCobroRapido.FastCobroKindEnum.Cash);
                        }
                    }

                    //Resetea el teclado
                    KB_Clear();
                    break;

                } else {
                    // The permit is held by a charge in progress, so this tap only counts as
                    // activity.
                    resetIPAYTimer();
                    resetAutoCloseVentaTimer();
                }
                break;

            case CreditCard:
                if (available.tryAcquire()) {
                    Log.v("pVenta", "ShowFastCobro() called!");

                    //Vemos si tenemos que imprimir el ticket
                    String strImprActiva = gsConfigData.GetConfig("CAJA", "IMPRACTIVA");
                    if (!pBasics.isNotNullAndEmpty(strImprActiva))
                        strImprActiva = "S";
                    if (cCommon.IsPrintingForced()) {
                        gsConfigData.SetConfig("CAJA", "IMPRACTIVA", "S");
                    } else {
                        gsConfigData.SetConfig("CAJA", "IMPRACTIVA", strImprActiva);
                    }

                    for (Object objItem : TICKET.GetPagosTicket()) {
                        sdTicketPago TicketPago = (sdTicketPago) objItem;
                        TicketPago.setEstado("D");
                    }

                    final double invoicePropina = SetPropina(TICKET);

                    cMain contextGlobal = (cMain) context.getApplicationContext();

                    // Por si tenemos pagos con tarjeta
                    gsDeviceTEF TEF = dDevices.LoadDeviceTEF();
                    if (TEF != null) {

                        // The exporter is chosen by the terminal's device code and port. It may
                        // come back null, and then no payment procedure starts.
                        mEXPY = cExporterPaymentSkeleton.instantiatePayment(TEF.getDeviceModel().getDeviceCode(), TEF.getPort());
                        if (mEXPY != null) {
                            // The procedure is started before mCallerActivity is assigned.
                            mEXPY.startPaymentProcedure(this);
                            mEXPY.mCallerActivity = this;
                        }

                    } else {
                        mEXPY = null;
                    }

                    cCobroRapido cr = new cCobroRapido();
                    cr.mEXPY = mEXPY;

                    cr.CTICKETPREVIEW = null;

                    cr.DeviceDRA = DeviceDRA;
                    cr.DeviceVFD = DeviceVFD;
                    cr.RECOBRO = false;
                    cr.TICKET = cMain.TICKET_COBRO = TICKET;

                    cr.context = context;
                    cr.setOnCobroRapidoListener(new cCobroRapido.OnCobroRapidoListener() {
                        @Override
                        public void onResult(Object objItem, boolean completed) {
                            // Cleared first, so a finished charge never leaves its exporter behind
                            // for the next one.
                            mEXPY = null;

                            if (completed) {
                                if (_IS_EXITING) {
                                    try {
                                        synchronized (IOBOBJECT) {
                                            inoutBusy.destroy(IOB);
                                            IOB = null;
                                        }
                                    } catch (Exception ex) {
                                    }
                                    // Released here because the return below skips the cleanup at
                                    // the end of this listener.
                                    available.release();
                                    resetIPAYTimer();
                                    resetAutoCloseVentaTimer();
                                    if (TICKET != null) {
                                        final String mTicketCaja = TICKET.GetCabecera().getCaja();
                                        final int mTicketNumber = TICKET.GetCabecera().getNumticket();
                                        final String mInvoiceNumber = cTicket.ObtenerInvoice(TICKET);
                                        final double mInvoiceAmount = cTicket.CalcularTotal(TICKET);
                                        final double mInvoiceReturn = cTicket.CalcularCambio(TICKET);
                                        final double mInvoicePropina = cTicket.GetPropina(TICKET.GetCabecera());
                                        showLastTendered(mTicketCaja, mTicketNumber, mInvoiceAmount, mInvoicePropina, mInvoiceReturn, true, cCommon.LAST_VALUE_COBRADO, mInvoiceNumber, new iLastTenderedCallback() {
                                            @Override
                                            public void processed() {
                                                callingIntent = new Intent();
                                                callingIntent.putExtra("CAJA", "");
                                                callingIntent.putExtra("CODIGO", 0);
                                                callingIntent.putExtra("LASTACTION", "D");
                                                TICKET = null;

                                                if (CTICKET != null) {
                                                    CTICKET.CloseView();
                                                    CTICKET.Destroy();
                                                }
                                                CTICKET = null;

                                                setResult(1, callingIntent);
                                                finish();
                                            }
                                        });
                                    }
                                    return;
                                }

                                // On card payments only model "1" closes the screen. The table and
                                // zone flags checked on the cash path are not read here.
                                if (pBasics.isEquals("1", gsConfigData.GetConfig("CLNT", "MODELO"))) {

                                    if (TICKET != null) {
                                        final String mTicketCaja = TICKET.GetCabecera().getCaja();
                                        final int mTicketNumber = TICKET.GetCabecera().getNumticket();
                                        final String mInvoiceNumber = cTicket.ObtenerInvoice(TICKET);
                                        final double mInvoiceAmount = cTicket.CalcularTotal(TICKET);
                                        final double mInvoiceReturn = cTicket.CalcularCambio(TICKET);
                                        final double mInvoicePropina = cTicket.GetPropina(TICKET.GetCabecera());
                                        showLastTendered(mTicketCaja, mTicketNumber, mInvoiceAmount, mInvoicePropina, mInvoiceReturn, true, cCommon.LAST_VALUE_COBRADO, mInvoiceNumber, new iLastTenderedCallback() {
                                            @Override
                                            public void processed() {
                                                callingIntent = new Intent();
                                                callingIntent.putExtra("CAJA", "");
                                                callingIntent.putExtra("CODIGO", 0);
                                                callingIntent.putExtra("LASTACTION", "C");
                                                TICKET = null;

                                                if (CTICKET != null) {
                                                    CTICKET.CloseView();
                                                    CTICKET.Destroy();
                                                }
                                                CTICKET = null;

                                                // This callback gives back the permit itself, and
                                                // control also reaches the release at the end of
                                                // this listener.
                                                available.release();

                                                setResult(1, callingIntent);
                                                finish();

                                            }
                                        });
                                    }

                                } else {

                                    cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " +
                                            cMain.nFormat.format((TICKET.GetCabecera().getImporte().floatValue() + SetPropina(TICKET)));

                                    if (TICKET != null) {
                                        final String mTicketCaja = TICKET.GetCabecera().getCaja();
                                        final int mTicketNumber = TICKET.GetCabecera().getNumticket();
                                        final String mInvoiceNumber = cTicket.ObtenerInvoice(TICKET);
                                        final double mInvoiceAmount = cTicket.CalcularTotal(TICKET);
                                        final double mInvoiceReturn = cTicket.CalcularCambio(TICKET);
                                        final double mInvoicePropina = cTicket.GetPropina(TICKET.GetCabecera());
                                        showLastTendered(mTicketCaja, mTicketNumber, mInvoiceAmount, mInvoicePropina, mInvoiceReturn, true, cCommon.LAST_VALUE_COBRADO, mInvoiceNumber, new iLastTenderedCallback() {
                                            @Override
                                            public void processed() {
                                                // Same reset as the cash path: empty the view,
                                                // detach the old ticket's listeners, then drop both
                                                // references.
                                                CTICKET.ShowEmptyTicket();
                                                TICKET.clearAllListeners();
                                                CTICKET.TICKET = null;
                                                TICKET = null;

                                                if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "USUARIOSINO"), "S")) {
                                                    if (CTICKET != null)
                                                        CTICKET.IS_LOGEANDO_NOW = true;
                                                    Intent intent = new Intent(pVenta.this, pLoginNew.class);
                                                    intent.putExtra("INSIDEPLANO", true);
                                                    startActivityForResult(intent, 52);
                                                } else {
                                                    // Model "1" was handled by the branch above when the
                                                    // config was first read. This reads the config
                                                    // again.
                                                    if (!pBasics.isEquals(gsConfigData.GetConfig("CLNT", "MODELO"), "1")) {
                                                        CreateTicket(gsConfigData.GetConfig("CAJA", "CAJA"));
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                            // Shared cleanup for incomplete charges and non-exiting completions on
                            // the card path.
                            available.release();
                            resetIPAYTimer();
                            resetAutoCloseVentaTimer();
                        }
                    });

                    cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " +
                            cMain.nFormat.format((TICKET.GetCabecera().getImporte().floatValue() + invoicePropina));

                    // Card charges always pass 0 as tendered. Any typed amount is ignored and then
                    // cleared below.
                    cr.FinalizarFast(0, cCobroRapido.FastCobroKindEnum.CreditCard);

                    //Resetea el teclado
                    KB_Clear();
                    break;
                } else {
                    // The permit is held by a charge in progress, so this tap only resets the
                    // timers.
                    resetIPAYTimer();
                    resetAutoCloseVentaTimer();
                }
                break;
        }
    }

}
