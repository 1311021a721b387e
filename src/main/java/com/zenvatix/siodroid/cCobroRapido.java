/*
 * Finishes the sale of the ticket held in TICKET. It can add a quick cash or card payment line,
 * picks a ticket type, checks regional limits, charges card lines on the payment terminal, assigns
 * a fiscal or amendment number, fiscalizes or signs a copy, saves it, then prints, charges a hotel
 * room and sends emails. Each step starts the next from a dialog, a background task or a terminal
 * callback, so the caller learns the outcome through CobroRapidoListener. Instance fields carry
 * state between those callbacks: card-line counts, the tip split, the extra tip, the prefetched
 * invoice number and the void list.
 */
package com.zenvatix.siodroid;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDeviceDRA;
import com.zenvatix.siobase.components.devices.gsDeviceTEF;
import com.zenvatix.siobase.components.devices.gsDeviceVFD;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.components.forms.inoutMessageBox;
import com.zenvatix.siobase.components.viewlib.TemplateManager;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.commons.persistence.cCocina;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistTiposTicket;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketInfoExtra;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.components.cTicketPreview;
import com.zenvatix.siodroid.database.cDBMediosPago;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.database.cPersistMedios;
import com.zenvatix.siodroid.exporters.cExporterDevoluiva;
import com.zenvatix.siodroid.exporters.cExporterPaymentSkeleton;
import com.zenvatix.siodroid.exporters.interfaces.ghotel.cGHotelComm;
import com.zenvatix.siodroid.fiscalization.Transmission;
import com.zenvatix.siodroid.fiscalization.signatures.cSignatureSkeleton;
import com.zenvatix.siodroid.helpers.cCobroCambioNombre;
import com.zenvatix.siodroid.helpers.cCobroHabitacion;
import com.zenvatix.siodroid.queue.generic.cEnqueuePendingPeruDocument;
import com.zenvatix.siodroid.reports.aListadoZClosed;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * One instance drives one checkout at a time, because the charge, tip and void steps keep their
 * progress in the instance fields below rather than in method arguments; callers set context,
 * TICKET and RECOBRO before starting.
 */
public class cCobroRapido {

    /**
     * Lock object for IOB. The busy indicator is shown on the calling thread and destroyed inside
     * hotel-service callbacks, and both sides synchronize on this object so a second request does
     * not open another indicator while one is already up.
     */
    private static final Object IOBOBJECT = new Object();
    /**
     * Share of the tip already given to earlier terminal charges in CobroTefPartial. The last card
     * charge takes TOTAL_GRATUITY minus this value, so rounding leftovers end up on that charge
     * instead of being lost. The two-argument CobroTef resets it to 0.
     */
    Double ACTUAL_GRATUITY;
    /**
     * Sum of TotalRecibido over state "A" lines whose medium type is "P", taken at the start of
     * the two-argument CobroTef; this is the tip divided among the card charges.
     */
    Double TOTAL_GRATUITY;
    /**
     * Number of state "A" card lines (medium type "T") without PAYMENT_PREAUTH when the
     * two-argument CobroTef starts; it is the divisor of the tip split and marks which charge is
     * the last.
     */
    int NUMERO_PAGOS;
    /**
     * Position of the current terminal charge, counted up in CobroTefPartial before the tip split;
     * when it equals NUMERO_PAGOS the charge is the last one and takes the tip remainder.
     */
    int PAGO_ACTUAL;
    /**
     * Total TotalRecibido of the card lines still to charge, filled in
     * doFinalizarPreCobroContinue; a value of zero there means the terminal is skipped and the
     * flow goes straight to doFinalizarPostTef.
     */
    private double AMMOUNT;
    private sdTicketPago ELVALE_INTERNO;
    /**
     * Count of card lines still to charge when the fiscal device answers. Above 1, each approved
     * charge prints its own voucher inside the payment callbacks; in continueFinalizarPostFiscal
     * it chooses between the receipt and voucher layouts.
     */
    private int NUM_PAGOS_TARJETA;
    /**
     * Card line currently sent to the terminal, or the already authorized line looked up for
     * voiding when a fast checkout ends with a partial approval.
     */
    sdTicketPago LINEA_PAGO_ACTUAL = null;
    /**
     * Copy of doVoid's singleVoid argument, read by OEPB_VOID after the terminal answers to decide
     * whether to look for the next payment to void or to report completion.
     */
    boolean SINGLE_VOID;

    /**
     * This and the next field are saved before a terminal charge so the payment callbacks, which
     * only receive payment data, can re-enter CobroTef with the same paid amount and voucher line.
     */
    Float _PERSISTENCE_PAGADO;
    sdTicketPago _PERSISTENTE_ELVALE;
    /**
     * Amount written to the tip line that OEPC_ForTips appends after an approved tip transaction;
     * it starts at 0.
     */
    Float THE_ENTERED_TIP = 0f;
    /**
     * Transaction amount of the last approved charge, stored by OEPC_Standard; OEPC_ForTips sends
     * it as the post-authorization amount when the operator finishes without a tip.
     */
    Float THE_BASE_AMMOUNT = 0f;

    /**
     * Amount the terminal approved above the line amounts, summed by OEPC_Standard and added to a
     * tip line in doFinalizarPostTef; the two-argument CobroTef resets it to 0 at the start of
     * each charge series.
     */
    double ANYADIR_GRATUITY = 0;
    /**
     * Set by FinalizarFast. With it set, the exporter is told to silence partial approvals, and an
     * incomplete charge voids the card payment already authorized before the checkout fails.
     */
    public boolean IS_FAST_COBRO = false;
    /**
     * Optional ticket preview; doFinalizarPostTef calls FreezeView on it before the final edits,
     * and null skips that call.
     */
    public cTicketPreview CTICKETPREVIEW;
    /**
     * Payments handed to the terminal for voiding, each holding the original payment data and,
     * after success, the void's data. Created on first use; doVoid skips lines whose PAYMENT_ID
     * already appears here as a reference number, and OEPB_VOID finds its entry by that same
     * reference.
     */
    ArrayList<cTicket.zTicket.VoidInfoPayment> voidInfoPayment;
    /**
     * Busy indicator shown during hotel-service calls; guarded by IOBOBJECT and set back to null
     * once destroyed, so the next call can show a new one.
     */
    inoutBusy IOB = null;

    /**
     * Callback of the void run in progress, kept here because OEPB_VOID reports to it after the
     * terminal answers and passes it on when chaining to the next void.
     */
    iVoidcompletedCallback voidcompletedCallback;
    /**
     * Payment kind chosen by FinalizarFast; None, NotAnalyzed and Cash all reach the cash branch
     * of InsertPago.
     */
    private FastCobroKindEnum mFastCobroKind = FastCobroKindEnum.None;
    /**
     * Factor applied to both the paid and the due totals in getPendiente before rounding; the
     * default of 1 leaves amounts unchanged.
     */
    float currencyConversion = 1;
    /**
     * Receives the TotalRecibido of state "A" and "T" lines in doFinalizar and is then passed to
     * CobroTef as the paid amount.
     */
    float Pagado = 0;

    /**
     * Payment exporter consulted after saving: when it is null, the standalone voucher print and
     * the voucher email in continueFinalizarPostFiscal are skipped.
     */
    public cExporterPaymentSkeleton mEXPY = null;

    /**
     * Amount of the card line picked for the next terminal charge in CobroTef; only a value above
     * 0 starts a charge, anything else ends the charge loop.
     */
    float ammount_cobrotef = 0;

    /**
     * Invoice reference built from the caja code and the prefetched fiscal number. While it is
     * empty, CobroTef prefetches the number before the first terminal charge; once it is set,
     * later charges go straight to the terminal.
     */
    String NUM_DE_FACTURA = "";

    /**
     * The caller fills context, TICKET, RECOBRO, the devices and the listeners after construction;
     * nothing is initialized here.
     */
    public cCobroRapido() {
    }

    //DISPOSITIVOS
    public gsDeviceVFD DeviceVFD;
    /**
     * Optional customer display and cash drawer; each helper below does nothing while its device
     * is null.
     */
    public gsDeviceDRA DeviceDRA;

    public void VFD_Clear() {
        if (DeviceVFD != null) DeviceVFD.Command_SendClear();
    }

    /**
     * Shows the payment state on the customer display. The paid total counts TotalRecibido of
     * lines in state "A" or "T", and the change comes from cTicket.CalcularCambio; an 18.00 ticket
     * with one 20.00 state "A" line shows 20.00 paid. TICKET must be set, since it is read before
     * the display null check.
     */
    public void VFD_Preview() {
        Float lPagado = 0f;
        for (sdTicketPago I : TICKET.GetPagosTicket()) {
            if (pBasics.isEquals(I.getEstado(), "A") || pBasics.isEquals(I.getEstado(), "T")) {
                lPagado += I.getTotalRecibido();
            }
        }

        Float lC = cTicket.CalcularCambio(TICKET);

        if (DeviceVFD != null)
            DeviceVFD.Command_ShowPayment(TICKET.GetCabecera().getNumticket(), TICKET.GetCabecera().getImporte(), lPagado, lC, cMain.nFormatNoSymbol);
    }

    /**
     * Opens the drawer only when a drawer device is attached; continueFinalizarPostFiscal calls it
     * after a successful save.
     */
    public void DRA_OpenDrawer() {
        if (DeviceDRA != null) DeviceDRA.Command_OpenDrawer();
    }

    //TICKET
    public sdTicket TICKET;

    /**
     * Appends a payment line of the given amount to TICKET and fills its medium from
     * tm_MediosPago: CreditCard looks for a medium of type "T", every other kind for type "C", and
     * if none matches the first row is used. The line's state ends as "A", or stays empty when the
     * table has no rows.
     */
    protected void InsertPago(FastCobroKindEnum fcke, float value) {
        SimpleDateFormat FDATE = new SimpleDateFormat("yyyyMMddHHmmss");

        // A zero amount always gets a cash medium, whatever kind was asked for; the 0.00 line
        // doFinalizar adds to a zero-total ticket also takes this path.
        if (value == 0) fcke = FastCobroKindEnum.Cash;

        sdTicketPago CPAGO = TICKET.AddLineaPago();
        CPAGO.setEstado("");
        // Linea is the zero-based index of the new line, read after AddLineaPago: with two lines
        // already present the new one is the third and gets 2.
        CPAGO.setLinea(TICKET.GetPagosTicket().size() - 1);

        String _CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
        if (!pBasics.isNotNullAndEmpty(_CAJA)) _CAJA = "01";

        gsGenericDataSource lCDS;
        lCDS = new gsGenericDataSource(null);
        lCDS.setConnectionId("main");
        // Read-only query; the cursor is walked at most twice, once looking for a type match and
        // once more for the fallback.
        lCDS.setIsReadOnly(true);

        lCDS.setQuery("SELECT * from tm_MediosPago");

        lCDS.ActivateDataConnection();

        Cursor CURSOR = lCDS.GetCursor().getCursor();
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop and the
        // fallback are both skipped and the state stays empty.
        CURSOR.moveToFirst();

        switch (fcke) {
            case Cash:
            default:
                // el efectivo se pone por defecto
                while (!CURSOR.isAfterLast()) {
                    // The loop does not stop at the first match, so with several cash media the
                    // last row of type "C" in query order is used.
                    if (CURSOR.getString(CURSOR.getColumnIndex("Tipo")) != null)
                        if (CURSOR.getString(CURSOR.getColumnIndex("Tipo")).equals("C")) {
                            CPAGO.setEstado("A");
                            CPAGO.setMedioPago(CURSOR.getString(CURSOR.getColumnIndex("Codigo")));

                            CPAGO.setMedioPago_Nombre(CURSOR.getString(CURSOR.getColumnIndex("Nombre")));
                            CPAGO.setMedioPago_Imagen(CURSOR.getBlob(CURSOR.getColumnIndex("Imagen")));
                        }
                    CURSOR.moveToNext();
                }

                if (pBasics.isEquals(CPAGO.getEstado(), "")) {
                    // no hay ningún medio de pago del tipo buscado: se usa el primero que haya
                    CURSOR.moveToFirst();
                    if (!CURSOR.isAfterLast()) {
                        CPAGO.setEstado("A");
                        CPAGO.setMedioPago(CURSOR.getString(CURSOR.getColumnIndex("Codigo")));

                        CPAGO.setMedioPago_Nombre(CURSOR.getString(CURSOR.getColumnIndex("Nombre")));
                        CPAGO.setMedioPago_Imagen(CURSOR.getBlob(CURSOR.getColumnIndex("Imagen")));

                        // This break leaves the switch as soon as the fallback row is copied; the
                        // outer break does the same when a match was found.
                        break;
                    }
                }
                break;

            case CreditCard:
                // la tarjeta se pone por defecto
                while (!CURSOR.isAfterLast()) {
                    // As in the cash branch, the loop keeps going, so the last row of type "T"
                    // wins.
                    if (CURSOR.getString(CURSOR.getColumnIndex("Tipo")) != null)
                        if (CURSOR.getString(CURSOR.getColumnIndex("Tipo")).equals("T")) {
                            CPAGO.setEstado("A");
                            CPAGO.setMedioPago(CURSOR.getString(CURSOR.getColumnIndex("Codigo")));

                            CPAGO.setMedioPago_Nombre(CURSOR.getString(CURSOR.getColumnIndex("Nombre")));
                            CPAGO.setMedioPago_Imagen(CURSOR.getBlob(CURSOR.getColumnIndex("Imagen")));
                        }
                    CURSOR.moveToNext();
                }

                if (pBasics.isEquals(CPAGO.getEstado(), "")) {
                    // no hay ningún medio de pago del tipo buscado: se usa el primero que haya
                    CURSOR.moveToFirst();
                    if (!CURSOR.isAfterLast()) {
                        CPAGO.setEstado("A");
                        CPAGO.setMedioPago(CURSOR.getString(CURSOR.getColumnIndex("Codigo")));

                        CPAGO.setMedioPago_Nombre(CURSOR.getString(CURSOR.getColumnIndex("Nombre")));
                        CPAGO.setMedioPago_Imagen(CURSOR.getBlob(CURSOR.getColumnIndex("Imagen")));

                        break;
                    }
                }
                break;
        }

        // Cursor and data source are closed before the amounts are set; each call opens a fresh
        // data source.
        CURSOR.close();
        lCDS.CloseDataConnection();
        lCDS.Destroy();
        lCDS = null;

        // Received amount, amount and currency amount all equal value, with no currency conversion
        // here. Change, if any, is written later as a separate "R" line by
        // continueFinalizarPostNameCodeReceipt.
        CPAGO.setTotalRecibido(value);

        CPAGO.setFechaCreacion(FDATE.format(new Date()));
        CPAGO.setUsuarioCreacion(cMain.USUARIO);

        CPAGO.setImporte(value);
        CPAGO.setCajaCobro(gsConfigData.GetConfig("CAJA", "CAJA"));
        CPAGO.setDivisa(gsConfigData.GetConfig("CLNT", "DIVISA"));
        CPAGO.setImporteDivisa(value);
    }

    /**
     * Used for dialogs and messages throughout; SendVoucherEmail casts it to the activity class,
     * so it must be that activity when vouchers are emailed.
     */
    public Context context;
    /**
     * When true, the ticket is charged again: no fiscal or amendment number is requested, the
     * charge user and date are not stamped, and the printing, hotel and email steps after saving
     * are skipped. It is a Boolean unboxed by !RECOBRO, so it must be set before
     * doFinalizarPostTef runs.
     */
    public Boolean RECOBRO;

    //EVENTOS

    public interface OnCobroRapidoListener {
        /**
         * Receives the outcome from CobroRapidoListener; succeed true comes only from
         * continueFinalizarPostFiscal after a successful save.
         */
        public void onResult(Object sender, boolean succeed);
    }

    public interface iCompleted {
        /**
         * Used by the email helpers: success is true when the send handler reports onSafe and
         * false when building the message throws.
         */
        public void completed(boolean success, Object result);
    }

    public OnCobroRapidoListener onCobroRapidoListener = null;

    //FUNCIONES COBROS
    public void FinalizarFast(float amount, FastCobroKindEnum fastCobroKind) {
        // Quick checkout entry. It marks the run as fast, checks that a ticket exists and passes
        // the regional checks, adds one payment line and finishes once a ticket type is chosen. An
        // amount of 0 means the whole due amount, ticket total plus tip: 20.00 plus 1.50 gives a
        // 21.50 line. A failed check reports false before any line is added.
        IS_FAST_COBRO = true;

        if (TICKET == null) {
            CobroRapidoListener(false);
            return;
        }

        if (!isReadyToFinalize()) {
            CobroRapidoListener(false);
            return;
        }

        mFastCobroKind = fastCobroKind;


        if (amount == 0)
            amount = (float) ((double) TICKET.GetCabecera().getImporte() + cTicket.GetPropina(TICKET.GetCabecera()));

        InsertPago(mFastCobroKind, amount);

        // The display is refreshed after the line is added so it already shows the new paid total.
        VFD_Preview();

        // The type is settled before doFinalizar because ChangeTipoTicket may move the ticket to
        // another fiscal series and recalculate it; the selected callback may run later, from the
        // choice dialog.
        AutoSelectTipoTicket(TICKET, new iAutoSelectTipoTicketCallback() {
            @Override
            public void selected() {
                doFinalizar(null);
            }

            @Override
            public void cancelled() {
                pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("NO_SE_HA_SELECCIONADO_NINGUN_TIPO_DE_TICKET"), pEnum.MensajeKind.Alert);
                CobroRapidoListener(false);
            }

            @Override
            public void empty() {
                pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("NO_HAY_NINGUN_TIPO_DE_TICKET_DISPONIBLE"), pEnum.MensajeKind.Alert);
                CobroRapidoListener(false);
            }
        });
    }

    /**
     * AutoSelectTipoTicket reports through one of these: selected after the ticket's type is set,
     * cancelled when the operator declines the dialog, empty when no type is allowed.
     */
    interface iAutoSelectTipoTicketCallback {
        public void selected();

        public void cancelled();

        public void empty();
    }

    /**
     * Picks the ticket type. A default type from cPersistTiposTicket wins outright; otherwise the
     * allowed list decides, with a null or empty list reporting empty, a single entry applied
     * directly, and several entries offered in a single-choice dialog with the first preselected.
     * Direct choices call back synchronously; dialog choices call back through the main looper.
     */
    protected void AutoSelectTipoTicket(final sdTicket ticket, final iAutoSelectTipoTicketCallback callback) {
        String tipodefecto = cPersistTiposTicket.getDefaultTipo(ticket);
        if (pBasics.isNotNullAndEmpty(tipodefecto)) {
            ChangeTipoTicket(ticket, tipodefecto);

            if (callback != null) callback.selected();

            return;
        }

        final ArrayList<cPersistTiposTicket.cTipoTicket> PERMITIDOS = cPersistTiposTicket.getTiposTicket(ticket);
        if (PERMITIDOS != null) {
            if (PERMITIDOS.size() == 0) {
                if (callback != null) callback.empty();
                return;
            }

            if (PERMITIDOS.size() == 1) {
                ChangeTipoTicket(ticket, PERMITIDOS.get(0).codigo);

                if (callback != null) callback.selected();

                return;
            }

            CharSequence[] Arr = new CharSequence[PERMITIDOS.size()];

            for (int i = 0; i < PERMITIDOS.size(); i++)
                Arr[i] = PERMITIDOS.get(i).nombre;

            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogForPopup)
                    .setSingleChoiceItems(Arr, 0, null)
                    .setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // The first item starts checked, so Accept without touching the list
                            // applies the first allowed type.
                            int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                            String CODIGO = PERMITIDOS.get(selectedPosition).codigo;
                            ChangeTipoTicket(ticket, CODIGO);

                            // selected is posted rather than called so it runs after the dialog
                            // has been dismissed and this click handler has returned.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) callback.selected();
                                }
                            });
                        }
                    })
                    .setNegativeButton(R.string.Cancelar, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) callback.cancelled();
                                }
                            });
                        }
                    });
            builder.show();
        } else {
            if (callback != null) callback.empty();
        }
    }

    /**
     * Applies a ticket type and its fiscal series between Freeze and an unfreeze; the ticket is
     * recalculated only when the type or the series actually changed, otherwise UnFreezeNoRecalc
     * leaves its amounts as they are.
     */
    protected void ChangeTipoTicket(sdTicket ticket, String codigo) {
        ticket.Freeze();

        boolean needRecalc = false;

        if (!pBasics.isEquals(ticket.GetCabecera().getTipoTicket(), codigo)) {
            ticket.GetCabecera().setTipoTicket(codigo);
            needRecalc = true;
        }

        // The series comes from the type's own configuration, so choosing a type can also move the
        // ticket to another fiscal numbering.
        if (!pBasics.isEquals(ticket.GetCabecera().getSerieFiscal(), cPersistTiposTicket.getSerie(codigo))) {
            ticket.GetCabecera().setSerieFiscal(cPersistTiposTicket.getSerie(codigo));
            needRecalc = true;
        }

        if (needRecalc) ticket.UnFreeze();
        else ticket.UnFreezeNoRecalc();
    }

    /**
     * Returns the amount still due. Lines not in state "D" are split into tip-medium lines and
     * other payments; the due total is ticket amount plus tips; both are scaled by
     * currencyConversion, rounded to cCore.currencyDecimals, and paid is subtracted from due.
     * Amount 20.00, a 2.00 tip line and a 21.00 card line give 22.00 minus 21.00, so 1.00 is due.
     * A negative result means overpayment; no ticket gives 0.
     */
    private float getPendiente() {
        sdTicket TICKET = this.TICKET;
        float Pagado = 0f;
        float Propina = 0f;
        float lRet = 0f;


        if (TICKET != null) {
            for (sdTicketPago I : TICKET.GetPagosTicket()) {
                if (!pBasics.isEquals(I.getEstado(), "D")) {
                    // Tip lines add to what is owed, not to what was paid, so a tip entered as its
                    // own line must be covered by the other payments.
                    if (!isPropina(I.getMedioPago())) {
                        Pagado += I.getImporte();
                    } else {
                        Propina += I.getImporte();
                    }
                }
            }

            Pagado *= currencyConversion;
            // Propina is reused here to hold the full due amount, ticket total plus tips, before
            // rounding.
            Propina = (TICKET.GetCabecera().getImporte() + Propina) * currencyConversion;

            // With two currency decimals the factor is 100, so both totals are rounded to cents
            // before subtracting and float noise cannot leave a tiny amount due.
            double roundfactor = cCore.pow(10, cCore.currencyDecimals);

            Float PagadoRounded = pBasics.round(Pagado, roundfactor);
            Float TicketRounded = pBasics.round(Propina, roundfactor);

            lRet = TicketRounded - PagadoRounded;
        }

        return lRet;
    }

    /**
     * A medium counts as a tip when its configured type is "P"; a code without a type gives false.
     */
    private boolean isPropina(String CODIGO) {
        String TTIPO = cPersistMedios.getTipo(CODIGO);

        if (pBasics.isEquals(TTIPO, "P")) return true;

        return false;
    }

    /**
     * Validates and starts the normal finalize: it repeats the regional checks, makes sure a
     * zero-total ticket has a payment, adds the received amounts to Pagado and refuses with a
     * toast while anything is still due. ELVALE, when given, is carried through every later step
     * and printed or sent once the fiscal number is assigned.
     */
    protected void doFinalizar(sdTicketPago ELVALE) {
        if (!isReadyToFinalize()) {
            CobroRapidoListener(false);
            return;
        }

        if (TICKET != null) {
            // A ticket of 0.00 with no state "A" or "T" line gets a 0.00 cash line so it is saved
            // with a payment.
            if (TICKET.GetCabecera().getImporte() == 0) {
                boolean findpago = false;
                for (sdTicketPago CPAGO : TICKET.GetPagosTicket()) {
                    if (CPAGO.getEstado().equals("A") || CPAGO.getEstado().equals("T")) {
                        findpago = true;
                    }
                }
                if (!findpago) {
                    InsertPago(FastCobroKindEnum.Cash, 0);
                }
            }

            for (sdTicketPago CPAGO : TICKET.GetPagosTicket()) {
                if (CPAGO.getEstado().equals("A") || CPAGO.getEstado().equals("T")) {
                    Pagado += CPAGO.getTotalRecibido();
                }
            }

            // Only a positive remainder blocks; overpayment passes and becomes a change line in
            // continueFinalizarPostNameCodeReceipt.
            double pending = getPendiente();
            if (pending > 0) {
                gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.Falta_dinero_para_cubrir_el_importe_));

                CobroRapidoListener(false);

                return;
            }

            doFinalizarPreCobro(ELVALE);
        }
    }

    /**
     * Charges the saved ticket to a hotel room when TICKET has a state "A" line whose medium type
     * is "H" and that has no PAYMENT_PREAUTH. The room comes from the HOTEL_HAB extra info, and a
     * missing or non-numeric value becomes room 0. On failure the operator can retry, which calls
     * this method again, or give up with an error toast. Every path passes true to finished.
     */
    protected void doEnviarHotel(final sdTicket TICKETFINAL, final iEnviarHotelCallback callback) {
        boolean proceed = false;
        for (sdTicketPago CPAGO : TICKET.GetPagosTicket()) {
            if (pBasics.isEquals("A", CPAGO.getEstado())) {
                ContentValues CV = cTicket.GetMedioPagoByCodigo(CPAGO.getMedioPago());

                if (CV != null) {
                    String mPTipoMedio = CV.getAsString("Tipo");
                    if (pBasics.isEquals("H", mPTipoMedio)) {
                        if (!pBasics.isNotNullAndEmpty(CPAGO.getPAYMENT_PREAUTH())) {
                            proceed = true;
                        }
                    }
                }
            }
        }

        if (proceed) {
            // If an indicator is already up it is kept instead of opening a second one.
            synchronized (IOBOBJECT) {
                if (IOB == null)
                    IOB = inoutBusy.show(context, true);
            }

            sdTicketInfoExtra TIE = TICKETFINAL.GetInfoExtraTicket("HOTEL_HAB");
            String HAB = "0";
            if (TIE != null)
                HAB = TIE.getValor();
            int numhabitacion = 0;
            try {
                numhabitacion = Integer.valueOf(HAB);
            } catch (Exception e) {
            }

            cGHotelComm.ProcessReceipt(numhabitacion, TICKETFINAL, new cGHotelComm.iGHotelReceiptCallback() {
                @Override
                public void result(final boolean result, final String errordescription, final int numhabitacion) {
                    // Cleared under the same lock before the result is shown, whichever thread the
                    // hotel service calls back on.
                    synchronized (IOBOBJECT) {
                        inoutBusy.destroy(IOB);
                        IOB = null;
                    }

                    // The outcome is handled on the main looper; the inner post queues it once
                    // more, behind whatever the first post found waiting.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!result) {
                                        String _question = cComponentsCommon.getMasterLanguageString("GHOTEL_REINTENTAR_CARGAR_0") + "\n" + errordescription + "\n";
                                        _question += cComponentsCommon.getMasterLanguageString("GHOTEL_REINTENTAR_CARGAR_1");

                                        pQuestion.Run(cComponentsCommon.getMasterLanguageString("Información al usuario"), _question, context, cComponentsCommon.getMasterLanguageString("GHOTEL_REINTENTAR"), cComponentsCommon.getMasterLanguageString("GHOTEL_ANULAR"), new pQuestion.OnDialogResult() {
                                            @Override
                                            public void onResult(Object sender, pQuestion.DialogResult result) {
                                                final pQuestion.DialogResult _result = result;

                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Retry restarts the whole hotel step with the same
                                                        // saved ticket and callback, showing a new busy
                                                        // indicator.
                                                        if (_result == pQuestion.DialogResult.OK)
                                                            doEnviarHotel(TICKETFINAL, callback);
                                                        else {
                                                            gsSioToast.ShowErrorLongToast(String.format(cComponentsCommon.getMasterLanguageString("GHOTEL_ERROR_CARGAR_HABITACION"), String.valueOf(numhabitacion)));
                                                            if (callback != null) callback.finished(true);
                                                        }
                                                    }
                                                });

                                            }
                                        });
                                    } else {
                                        gsSioToast.ShowInformationToast(String.format(cComponentsCommon.getMasterLanguageString("GHOTEL_TICKET_CARGADO"), String.valueOf(numhabitacion)));
                                        if (callback != null) callback.finished(true);
                                    }
                                }
                            });
                        }
                    });
                }
            });

        } else {
            if (callback != null) callback.finished(true);
        }
    }

    interface iEnviarHotelCallback {
        public void finished(boolean ok);
    }

    /**
     * Before charging, asks for a room when a state "A" line has a medium of type "H" and no
     * PAYMENT_PREAUTH. The number must be non-empty, an integer and not 0; it is looked up on the
     * hotel service, and its reservation, holder and dates are shown for confirmation. Confirming
     * stores the room as a HOTEL_HAB extra info line and continues; any refusal or error reports
     * false. Without such a line the flow continues at once.
     */
    protected void doFinalizarPreCobro(final sdTicketPago ELVALE) {

        // si hay pagos con cargo a habitación sin preautorizar, se pide la habitación

        boolean proceed = false;
        for (sdTicketPago CPAGO : TICKET.GetPagosTicket()) {
            if (pBasics.isEquals("A", CPAGO.getEstado())) {
                ContentValues CV = cTicket.GetMedioPagoByCodigo(CPAGO.getMedioPago());

                if (CV != null) {
                    String mPTipoMedio = CV.getAsString("Tipo");
                    if (pBasics.isEquals("H", mPTipoMedio)) {
                        if (!pBasics.isNotNullAndEmpty(CPAGO.getPAYMENT_PREAUTH())) {
                            proceed = true;
                        }
                    }
                }
            }
        }

        if (proceed) {
            final cCobroHabitacion cIF_Ti = new cCobroHabitacion(context, context);
            cIF_Ti.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_Habitacion));
            cIF_Ti.setCardKind(pEnum.CardKind.Unbound);
            cIF_Ti.setCardParent(context);

            cIF_Ti.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
                @Override
                public Boolean ValueButtonClick(Object sender, int index, ArrayList<String> selectedvalues) {
                    // Index 0 is the accept button of the room card; any other button reports that
                    // a room must be chosen and fails the checkout.
                    if (index == 0) {
                        final String HABITACION = cIF_Ti.GetCurrentValue();

                        if (!pBasics.isNotNullAndEmpty(HABITACION)) {
                            pMessage.ShowMessage(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DEBE_SELECCIONAR_UNA_HABITACION"), pEnum.MensajeKind.Alert);
                            CobroRapidoListener(false);

                            return false;
                        }

                        int numhabitacion = 0;
                        try {
                            // Integer.valueOf rejects text such as "12A", which fails the same way
                            // as an empty room; a parsed 0 is rejected just below.
                            numhabitacion = Integer.valueOf(HABITACION);
                        } catch (Exception e) {
                            pMessage.ShowMessage(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("NUMERO_HABITACION_INCORRECTO"), pEnum.MensajeKind.Alert);
                            CobroRapidoListener(false);
                            return false;
                        }

                        if (numhabitacion == 0) {
                            pMessage.ShowMessage(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("NUMERO_HABITACION_INCORRECTO"), pEnum.MensajeKind.Alert);
                            CobroRapidoListener(false);
                            return false;
                        }

                        synchronized (IOBOBJECT) {
                            if (IOB == null)
                                IOB = inoutBusy.show(context, true);
                        }

                        // The lookup runs asynchronously; the busy indicator is shown first and
                        // cleared in the callback under IOBOBJECT.
                        cGHotelComm.GetHabitacionInfo(numhabitacion, new cGHotelComm.iGHotelInfoCallback() {
                            @Override
                            public void result(final boolean result, final String errordescription, final String reserva, final String titular, final String fentrada, final String fsalida) {
                                synchronized (IOBOBJECT) {
                                    inoutBusy.destroy(IOB);
                                    IOB = null;
                                }

                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!result) {
                                            pMessage.ShowMessage(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), errordescription, pEnum.MensajeKind.Alert);
                                            CobroRapidoListener(false);
                                        } else {
                                            String _question = cComponentsCommon.getMasterLanguageString("GHOTEL_INFO_HABITACION") + "\n";
                                            _question += reserva + "\n";
                                            _question += titular + "\n";
                                            _question += fentrada + " - " + fsalida + "\n";
                                            _question += cComponentsCommon.getMasterLanguageString("GHOTEL_ACEPTAR_CANCELAR");

                                            pQuestion.Run(cComponentsCommon.getMasterLanguageString("Información al usuario"), _question, context, cComponentsCommon.getMasterLanguageString("GHOTEL_REALIZAR_CARGO"), cComponentsCommon.getMasterLanguageString("GHOTEL_ANULAR_CARGO"), new pQuestion.OnDialogResult() {
                                                @Override
                                                public void onResult(Object sender, pQuestion.DialogResult result) {
                                                    final pQuestion.DialogResult _result = result;

                                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (_result == pQuestion.DialogResult.OK) {
                                                                // The room is stored on TICKET; doEnviarHotel later
                                                                // reads HOTEL_HAB back from the ticket that was
                                                                // saved.
                                                                sdTicketInfoExtra TIE = TICKET.AddLineaInfoExtra();
                                                                TIE.setClase("HOTEL_HAB");
                                                                TIE.setValor(HABITACION);

                                                                doFinalizarPreCobroContinue(ELVALE);
                                                            } else {
                                                                CobroRapidoListener(false);
                                                            }
                                                        }
                                                    });

                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        });

                        return true;
                    } else {
                        pMessage.ShowMessage(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DEBE_SELECCIONAR_UNA_HABITACION"), pEnum.MensajeKind.Alert);
                        CobroRapidoListener(false);

                        return true;
                    }
                }
            });

            cIF_Ti.CreateLayout("main");

        } else {
            doFinalizarPreCobroContinue(ELVALE);
        }

    }

    /**
     * Checks the fiscal device, then decides whether a terminal is needed by totalling the state
     * "A" card lines without PAYMENT_PREAUTH into AMMOUNT and NUM_PAGOS_TARJETA. With a configured
     * terminal and a non-zero total it starts CobroTef; otherwise it goes to doFinalizarPostTef
     * with no payment data. Card lines of 10.00 and 5.00 give AMMOUNT 15.00 and a count of 2. A
     * status other than OK or WARNING stops with a modal message and false.
     */
    protected void doFinalizarPreCobroContinue(final sdTicketPago ELVALE) {

        Log.d("cCobroRapido", "Antes de cPrintParser.IsFiscalDeviceOnline: " + TICKET.GetInfoExtraTicket().size());

        cPrintParser.IsFiscalDeviceOnline(true, new cPrintParser.OnFiscalizeStatus() {
            @Override
            public void onStatus(Transmission.Status status) {
                if (status != Transmission.Status.OK && status != Transmission.Status.WARNING) {
                    // no hay dispositivo fiscal online
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
                        CobroRapidoListener(false);
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
                                CobroRapidoListener(false);
                            }
                        });
                    }
                } else {
                    // Reset before counting so a repeated finalize on the same instance does not
                    // add to the totals of an earlier attempt.
                    NUM_PAGOS_TARJETA = 0;
                    AMMOUNT = 0.0;
                    for (sdTicketPago CPAGO : TICKET.GetPagosTicket()) {
                        if (pBasics.isEquals("A", CPAGO.getEstado())) {
                            ContentValues CV = cTicket.GetMedioPagoByCodigo(CPAGO.getMedioPago());

                            if (CV != null) {
                                String mPTipoMedio = CV.getAsString("Tipo");
                                if (pBasics.isEquals("T", mPTipoMedio)) {
                                    if (!pBasics.isNotNullAndEmpty(CPAGO.getPAYMENT_PREAUTH())) {
                                        AMMOUNT += CPAGO.getTotalRecibido();
                                        NUM_PAGOS_TARJETA++;
                                    }
                                }
                            }
                        }
                    }

                    // The status callback may arrive on any thread; both branches make the same
                    // choice, the second one posted to the main looper because CobroTef and its
                    // dialogs need it.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        if (dDevices.LoadDeviceTEF() == null) {
                            doFinalizarPostTef(ELVALE, null);
                        } else {
                            if (AMMOUNT != 0) {
                                CobroTef(Pagado, ELVALE);
                            } else {
                                doFinalizarPostTef(ELVALE, null);
                            }
                        }
                    } else {

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (dDevices.LoadDeviceTEF() == null) {
                                    doFinalizarPostTef(ELVALE, null);
                                } else {
                                    if (AMMOUNT != 0) {
                                        CobroTef(Pagado, ELVALE);
                                    } else {
                                        doFinalizarPostTef(ELVALE, null);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Runs after all card charges: adds any extra the terminal approved to a tip line, marks the
     * header state "A" and obtains the fiscal number. Without RECOBRO, a total of 0 or more uses
     * the normal fiscal series and a negative total the amendment series, which also sets header
     * type "A"; a number already on the ticket is reused. With RECOBRO, 0 is passed on.
     * paymentinfo is the last terminal result, or null.
     */
    protected void doFinalizarPostTef(final sdTicketPago ELVALE, final cTicket.PaymentStructCommon paymentinfo) {
        if (CTICKETPREVIEW != null) CTICKETPREVIEW.FreezeView();

        // The extra goes onto the first tip line if there is one; otherwise a new line with the
        // first tip medium is created. 23.00 approved on a 20.00 line leaves 3.00 here, and an
        // existing 1.00 tip line becomes 4.00. Without any tip medium configured the extra is not
        // recorded.
        if (ANYADIR_GRATUITY != 0) {
            sdTicketPago CPAGO = getTipsEnteredPagoLinea(TICKET);
            if (CPAGO != null) {
                CPAGO.setTotalRecibido(CPAGO.getTotalRecibido() + (float) ANYADIR_GRATUITY);
                CPAGO.setImporte(CPAGO.getImporte() + (float) ANYADIR_GRATUITY);
                CPAGO.setImporteDivisa(CPAGO.getImporteDivisa() + (float) ANYADIR_GRATUITY);
            } else {
                ContentValues CV = cTicket.GetFirstPropina();
                if (CV != null) {
                    CPAGO = TICKET.AddLineaPago();
                    CPAGO.setEstado("A");
                    CPAGO.setMedioPago(CV.getAsString("Codigo"));

                    CPAGO.setMedioPago_Nombre(CV.getAsString("Nombre"));
                    CPAGO.setMedioPago_Imagen(CV.getAsByteArray("Imagen"));

                    SimpleDateFormat FDATE = new SimpleDateFormat("yyyyMMddHHmmss");

                    CPAGO.setTotalRecibido((float) ANYADIR_GRATUITY);

                    CPAGO.setFechaCreacion(FDATE.format(new Date()));
                    CPAGO.setUsuarioCreacion(cMain.USUARIO);

                    CPAGO.setImporte((float) ANYADIR_GRATUITY);
                    CPAGO.setCajaCobro(gsConfigData.GetConfig("CAJA", "CAJA"));
                    CPAGO.setDivisa(gsConfigData.GetConfig("CLNT", "DIVISA"));
                    CPAGO.setImporteDivisa((float) ANYADIR_GRATUITY);
                }
            }
        }

        // The header is marked before the number is requested; if Belgium fiscalization fails
        // later it is set back to "P".
        TICKET.GetCabecera().setEstado("A");
        String    _CAJA = gsConfigData.GetConfig("CAJA", "CAJA");

        if (!pBasics.isNotNullAndEmpty(_CAJA)) _CAJA = "01";

        if (!RECOBRO) {
            // A total of exactly 0 follows the normal series, not the amendment one.
            if (TICKET.GetCabecera().getImporte()>=0) {
                //Ticket normal

                if (TICKET.GetCabecera().getNumfiscal() == null || TICKET.GetCabecera().getNumfiscal() == 0) {
                    // The next number comes from a background task; its listener continues with
                    // the result flag and the number, and that flag is passed along to the
                    // following steps.
                    cDBTicket.cCommGetNextFiscal NF = new cDBTicket.cCommGetNextFiscal();
                    cDBTicket.cCommGetNextFiscalData D = new cDBTicket.cCommGetNextFiscalData();
                    D.TRAINING = cMain.TRAINING;
                    D.SERIE = TICKET.GetCabecera().getSerieFiscal();
                    D.CAJA = gsConfigData.GetConfig("CAJA","CAJA");
                    NF.setOnNextFiscalListener(new cDBTicket.cCommGetNextFiscal.OnNextFiscalListener() {
                        @Override
                        public void onNextFiscalReceived(Boolean resultado, Integer fiscal) {
                            continueFinalizar(ELVALE,resultado,fiscal,paymentinfo);
                        }
                    });
                    NF.execute(D);
                } else {
                    continueFinalizar(ELVALE, true, TICKET.GetCabecera().getNumfiscal(),paymentinfo);
                }
            } else {
                //Ticket rectificativo
                if (TICKET.GetCabecera().getNumfiscal() == null || TICKET.GetCabecera().getNumfiscal() == 0) {
                    cDBTicket.cCommGetNextAmmend NF = new cDBTicket.cCommGetNextAmmend();
                    cDBTicket.cCommGetNextAmmendData D = new cDBTicket.cCommGetNextAmmendData();
                    D.TRAINING = cMain.TRAINING;
                    D.SERIE = TICKET.GetCabecera().getSerieFiscal();
                    D.CAJA = gsConfigData.GetConfig("CAJA","CAJA");
                    NF.setOnNextAmmendListener(new cDBTicket.cCommGetNextAmmend.OnNextAmmendListener() {
                        @Override
                        public void onNextAmmendReceived(Boolean resultado, Integer fiscal) {
                            // Type "A" is set only when the amendment number arrives, so it is
                            // applied together with the number.
                            TICKET.GetCabecera().setTipo("A");
                            continueFinalizar(ELVALE, resultado, fiscal,paymentinfo);
                        }
                    });
                    NF.execute(D);
                } else {
                    TICKET.GetCabecera().setTipo("A");
                    continueFinalizar(ELVALE, true, TICKET.GetCabecera().getNumfiscal(),paymentinfo);
                }
            }
        } else {
            continueFinalizar(ELVALE, true, 0,paymentinfo);
        }
    }

    /**
     * Asks for a kitchen code before the ticket is completed when cCocina requires one, prefilled
     * with the ticket's CODE_KITCHEN value. It returns true at once; the outcome follows through
     * the callbacks.
     */
    protected boolean continueFinalizar(final sdTicketPago ELVALE, final Boolean resultado, final Integer next, final cTicket.PaymentStructCommon paymentinfo) {
        if (cCocina.MustEnterCodeForTenderedTicket()) {
            final cCobroCambioNombre cAMS = new cCobroCambioNombre(context, context);

            if (TICKET.GetInfoExtraTicket("CODE_KITCHEN") != null)
                cAMS.CodigoActual = TICKET.GetInfoExtraTicket("CODE_KITCHEN").getValor();
            else
                cAMS.CodigoActual = "";

            cAMS.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_codigo_preparacion));
            cAMS.setCardKind(pEnum.CardKind.Unbound);
            cAMS.setCardParent(context);

            cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
                @Override
                public Boolean ValueButtonClick(Object sender, int index, ArrayList<String> selectedvalues) {
                    // The card's current value is stored as it is, empty included, and any button
                    // continues the checkout.
                    TICKET.SetInfoExtraTicket("CODE_KITCHEN", cAMS.GetCurrentValue());
                    continueFinalizarPostNameCodeReceipt(ELVALE, resultado, next,paymentinfo);

                    return true;
                }
            });

            cAMS.CreateLayout("main");
        } else {
            continueFinalizarPostNameCodeReceipt(ELVALE, resultado, next,paymentinfo);
        }

        return true;
    }

    /**
     * Completes the ticket's data under Freeze: stamps the fiscal number and charge data, adds a
     * change line, gives state "T" lines the current caja, prints or sends the voucher line ELVALE
     * and marks used vouchers. It then copies TICKET into TICKETGUARDAR and sends that copy on to
     * fiscalization or signing, so TICKET is replaced by the saved version only after a successful
     * save.
     */
    protected boolean continueFinalizarPostNameCodeReceipt(final sdTicketPago ELVALE, final Boolean resultado, final Integer next, final cTicket.PaymentStructCommon paymentinfo) {
        TICKET.Freeze();
        SimpleDateFormat FDATE = new SimpleDateFormat("yyyyMMddHHmmss");

        if (!RECOBRO) {
            // An existing non-zero number is kept; if it differs from the one just obtained, the
            // mismatch is logged as an Answers event with both numbers and the device model, and
            // the new number is not applied.
            if (TICKET.GetCabecera().getNumfiscal() != null) {
                if (TICKET.GetCabecera().getNumfiscal() != 0) {
                    if (!pBasics.isEquals(TICKET.GetCabecera().getNumfiscal(), next)) {
                        Answers.getInstance().logCustom(new CustomEvent("Fiscal number already present")
                                .putCustomAttribute("Alreade number", TICKET.GetCabecera().getNumfiscal())
                                .putCustomAttribute("New number", next)
                                .putCustomAttribute("APP VERSION", cCommon.GetVersion())
                                .putCustomAttribute("Manufacturer", Build.MANUFACTURER)
                                .putCustomAttribute("Product", Build.PRODUCT)
                                .putCustomAttribute("Model", Build.MODEL)
                        );
                    }
                } else TICKET.GetCabecera().setNumfiscal(next);
            } else TICKET.GetCabecera().setNumfiscal(next);

            TICKET.GetCabecera().setCajaFiscal(gsConfigData.GetConfig("CAJA", "CAJA"));
            TICKET.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
            TICKET.GetCabecera().setUsuarioCobro(cMain.USUARIO);
            TICKET.GetCabecera().setUsuarioCobro_Nombre(cDBUsuarios.getNombreUsuario(cMain.USUARIO));
        }

        // Change line: all "A", "T" and "R" lines are added up and the gap to the ticket total is
        // written as a new "R" line. An 18.00 total paid with a 20.00 cash line gives a -2.00
        // line. Because existing "R" lines are included, a second run over the same ticket finds a
        // gap of 0 and adds nothing.
        if (cTicket.CalcularCambio(TICKET) > 0) {
            float pago = 0;

            for (sdTicketPago CPAGO : TICKET.GetPagosTicket()) {
                if (CPAGO.getEstado().equals("A") || CPAGO.getEstado().equals("T")) {
                    pago += CPAGO.getTotalRecibido();
                }
            }

            for (sdTicketPago CPAGO : TICKET.GetPagosTicket()) {
                if (CPAGO.getEstado().equals("R")) {
                    pago += CPAGO.getTotalRecibido();
                }
            }

            if (TICKET.GetCabecera().getImporte() - pago != 0) {
                sdTicketPago CPAGO = TICKET.AddLineaPago();
                CPAGO.setEstado("");

                //metemos el cambio.
                gsGenericDataSource lCDS;
                lCDS = new gsGenericDataSource(null);
                lCDS.setConnectionId("main");
                lCDS.setIsReadOnly(true);

                lCDS.setQuery("SELECT * from tm_MediosPago");

                lCDS.ActivateDataConnection();

                Cursor CURSOR = lCDS.GetCursor().getCursor();
                CURSOR.moveToFirst();

                // As in InsertPago, the last cash medium in query order is used, with the first
                // row as fallback.
                while (!CURSOR.isAfterLast()) {
                    if (CURSOR.getString(CURSOR.getColumnIndex("Tipo")) != null)
                        if (CURSOR.getString(CURSOR.getColumnIndex("Tipo")).equals("C")) {
                            CPAGO.setEstado("R");
                            CPAGO.setMedioPago(CURSOR.getString(CURSOR.getColumnIndex("Codigo")));

                            CPAGO.setMedioPago_Nombre(CURSOR.getString(CURSOR.getColumnIndex("Nombre")));
                            CPAGO.setMedioPago_Imagen(CURSOR.getBlob(CURSOR.getColumnIndex("Imagen")));
                        }
                    CURSOR.moveToNext();
                }

                if (CPAGO.getEstado().equals("")) {
                    // no hay ningún medio de pago en efectivo: se usa el primero que haya
                    CURSOR.moveToFirst();
                    if (!CURSOR.isAfterLast()) {
                        CPAGO.setEstado("R");
                        CPAGO.setMedioPago(CURSOR.getString(CURSOR.getColumnIndex("Codigo")));

                        CPAGO.setMedioPago_Nombre(CURSOR.getString(CURSOR.getColumnIndex("Nombre")));
                        CPAGO.setMedioPago_Imagen(CURSOR.getBlob(CURSOR.getColumnIndex("Imagen")));
                    }
                }

                CURSOR.close();
                lCDS.CloseDataConnection();
                lCDS.Destroy();
                lCDS = null;

                CPAGO.setTotalRecibido(TICKET.GetCabecera().getImporte() - pago);
                CPAGO.setFechaCreacion(FDATE.format(new Date()));
                CPAGO.setUsuarioCreacion(cMain.USUARIO);
                CPAGO.setImporte(TICKET.GetCabecera().getImporte() - pago);
                CPAGO.setCajaCobro(gsConfigData.GetConfig("CAJA", "CAJA"));
                CPAGO.setDivisa(gsConfigData.GetConfig("CLNT", "DIVISA"));
                // The change line's currency amount is 0, unlike its amount and received amount.
                CPAGO.setImporteDivisa(0f);
            }
        }

        for (sdTicketPago CPAGO : TICKET.GetPagosTicket()) {
            if (CPAGO.getEstado().equals("T")) {
                CPAGO.setCajaCobro(gsConfigData.GetConfig("CAJA", "CAJA"));
            }
        }

        // The voucher line is printed locally when a printer is configured; otherwise the
        // connection kind decides between a server request and local printing, and other kinds do
        // nothing. Print errors are only logged.
        if (ELVALE != null) {
            try {
                if (dDevices.IsDeviceConfiguredPRT()) {
                    cPrintParser.PrintVale(cTicket.getzTicket(), TICKET, ELVALE);
                } else {
                    switch (cCore.ConnectionKind) {
                        case sioges:
                        case siodroid:
                            cDBTicket.cCommValeTicket T = new cDBTicket.cCommValeTicket();
                            cDBTicket.cCommValeTicketData D = new cDBTicket.cCommValeTicketData();
                            D.TRAINING = cMain.TRAINING;
                            D.TICKET = TICKET;
                            D.PAGO = ELVALE;
                            T.execute(D);
                            break;
                        case local:
                            cPrintParser.PrintVale(cTicket.getzTicket(), TICKET, ELVALE);
                            break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Each line with a voucher code that is not in state "D" has its voucher marked as used on
        // the server; DesglosaCodigoVale splits the code into kind, caja, document and legacy
        // flag.
        for (sdTicketPago CPAGO : TICKET.GetPagosTicket()) {
            if (pBasics.isNotNullAndEmpty(CPAGO.getVale()) && !CPAGO.getEstado().equals("D")) {
                //mandamos el número de vale para que se marque como usado
                cTicket.zTicket.ValeStruct IVALE = cTicket.getzTicket().DesglosaCodigoVale(CPAGO.getVale());
                cDBTicket.cCommSetValeUsado SVU = new cDBTicket.cCommSetValeUsado();
                cDBTicket.cCommSetValeUsadoData D = new cDBTicket.cCommSetValeUsadoData();
                D.TRAINING = cMain.TRAINING;
                D.TIPO = Integer.valueOf(IVALE.KIND);
                D.CAJA = IVALE.CAJA;
                D.CODIGO = Integer.valueOf(IVALE.DOCUMENTO);
                D.LEGACY = IVALE.LEGACY;

                SVU.execute(D);
                SVU = null;
            }
        }

        // UnFreezeNoRecalc keeps the stamped fields and the change line as written instead of
        // recalculating the ticket.
        TICKET.UnFreezeNoRecalc();

        // Later steps work on this copy, so a fiscal failure can be rolled back and a failed save
        // retried with the same data.
        final sdTicket TICKETGUARDAR = new sdTicket();
        cTicket.getzTicket().DuplicarTicketCompleto(TICKET, TICKETGUARDAR);

        // With the Belgium engine the copy is fiscalized first, as a sale when its total is 0 or
        // more and as a refund otherwise. OK and WARNING continue to saving, WARNING with a toast.
        // Any other status undoes the charge: both tickets go back to state "P" and lose fiscal
        // caja, number, charge date and user, and the number is handed back through
        // RollbackFiscalNumber.
        if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
            try {
                cPrintParser.FiscalKindEnum FKE = TICKETGUARDAR.GetCabecera().getImporte() >= 0 ? cPrintParser.FiscalKindEnum.NormalSale : cPrintParser.FiscalKindEnum.NormalRefund;

                Log.d("cCobroRapido", "Antes de cPrintParser.FiscalizeTicket: " + TICKETGUARDAR.GetInfoExtraTicket().size());

                cPrintParser.FiscalizeTicket(TICKETGUARDAR, FKE, new cPrintParser.OnFiscalizeListener() {
                    @Override
                    public void onFinished(final Transmission.Status status) {
                        Log.v("cCobroRapido", "cPrintParser.FiscalizeTicket returned onFinished status.");
                        if (status == Transmission.Status.OK || status == Transmission.Status.WARNING) {
                            // fiscalizado: se continúa con el guardado

                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                if (status == Transmission.Status.WARNING)
                                    gsSioToast.ShowWarningLongToast(cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"));
                                Log.d("cCobroRapido", "Antes de continueFinalizarPostFiscal: " + TICKETGUARDAR.GetInfoExtraTicket().size());
                                continueFinalizarPostFiscal(ELVALE, resultado, next, paymentinfo, TICKETGUARDAR);
                            } else {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (status == Transmission.Status.WARNING)
                                            gsSioToast.ShowWarningLongToast(cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"));
                                        Log.d("cCobroRapido", "Antes de continueFinalizarPostFiscal: " + TICKETGUARDAR.GetInfoExtraTicket().size());
                                        continueFinalizarPostFiscal(ELVALE, resultado, next, paymentinfo, TICKETGUARDAR);
                                    }
                                });
                            }
                        } else {
                            // No se ha podido fiscalizar por error en la fiscalización.
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL"));

                                TICKETGUARDAR.GetCabecera().setEstado("P");
                                // The rollback reads series, caja and number from the copy, so it
                                // must run before those fields are cleared below.
                                cTicket.getzTicket().RollbackFiscalNumber(TICKETGUARDAR.GetCabecera().getSerieFiscal(), TICKETGUARDAR.GetCabecera().getCajaFiscal(), TICKETGUARDAR.GetCabecera().getNumfiscal());

                                TICKETGUARDAR.GetCabecera().setCajaFiscal("");
                                TICKETGUARDAR.GetCabecera().setNumfiscal(null);
                                TICKETGUARDAR.GetCabecera().setFechaCobro("");
                                TICKETGUARDAR.GetCabecera().setUsuarioCobro("");
                                TICKETGUARDAR.GetCabecera().setUsuarioCobro_Nombre("");

                                TICKET.GetCabecera().setEstado("P");

                                TICKET.GetCabecera().setCajaFiscal("");
                                TICKET.GetCabecera().setNumfiscal(null);
                                TICKET.GetCabecera().setFechaCobro("");
                                TICKET.GetCabecera().setUsuarioCobro("");
                                TICKET.GetCabecera().setUsuarioCobro_Nombre("");

                                CobroRapidoListener(false);
                            } else {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL"));

                                        TICKETGUARDAR.GetCabecera().setEstado("P");

                                        cTicket.getzTicket().RollbackFiscalNumber(TICKETGUARDAR.GetCabecera().getSerieFiscal(), TICKETGUARDAR.GetCabecera().getCajaFiscal(), TICKETGUARDAR.GetCabecera().getNumfiscal());

                                        TICKETGUARDAR.GetCabecera().setCajaFiscal("");
                                        TICKETGUARDAR.GetCabecera().setNumfiscal(null);
                                        TICKETGUARDAR.GetCabecera().setFechaCobro("");
                                        TICKETGUARDAR.GetCabecera().setUsuarioCobro("");
                                        TICKETGUARDAR.GetCabecera().setUsuarioCobro_Nombre("");

                                        TICKET.GetCabecera().setEstado("P");
                                        TICKET.GetCabecera().setCajaFiscal("");
                                        TICKET.GetCabecera().setNumfiscal(null);
                                        TICKET.GetCabecera().setFechaCobro("");
                                        TICKET.GetCabecera().setUsuarioCobro("");
                                        TICKET.GetCabecera().setUsuarioCobro_Nombre("");

                                        CobroRapidoListener(false);
                                    }
                                });
                            }
                        }
                    }
                });
            } catch (IOException e) {
                // No se ha podido fiscalizar por una interrupción en la fiscalización.
                CobroRapidoListener(false);
                return false;
            }
        } else if (cSignatureSkeleton.signatureMandatory(cCommon.getFiscalEngineInternal())) {
            // Engines that require a signature go through continueFinalizarPreFiscal; all others
            // save directly.
            return continueFinalizarPreFiscal(ELVALE, resultado, next, paymentinfo, TICKETGUARDAR);
        } else {
            return continueFinalizarPostFiscal(ELVALE, resultado, next, paymentinfo, TICKETGUARDAR);
        }

        // Reached only by the Belgium path, which returns before the fiscalization result arrives.
        return true;
    }

    /**
     * Sends the copy to the signature service of the configured engine. Success goes on to saving.
     * A fiscalization error or unreachable server shows the detail, when there is one, and asks
     * whether to retry: yes calls this method again with the same copy, no queues the copy as a
     * pending document and saves it anyway. A null receipt shows an alert with the same follow-up.
     * The dialog's answer replaces resultado in the calls that follow.
     */
    protected boolean continueFinalizarPreFiscal(final sdTicketPago ELVALE, final Boolean resultado, final Integer next, final cTicket.PaymentStructCommon paymentinfo, final sdTicket TICKETGUARDAR) {
        // Enviamos al firmador el ticket
        cSignatureSkeleton csk = cSignatureSkeleton.instantiateSignature(cCommon.getFiscalEngineInternal());
        csk.fiscalizeTicket(TICKETGUARDAR, false, new cSignatureSkeleton.iFiscalizeCallback() {
            @Override
            public void processed(cSignatureSkeleton.FiscalizeResult status, final String errordetail) {
                switch (status) {
                    case FiscalizedOK:
                        continueFinalizarPostFiscal(ELVALE, resultado, next, paymentinfo, TICKETGUARDAR);
                        break;

                    case FiscalizationError:

                        inoutMessageBox IB2;

                        if (errordetail == null)
                            IB2 = new inoutMessageBox(cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("ERROR_FISCALIZING_RECEIPT") + "\n\n" + cComponentsCommon.getMasterLanguageString("ERROR_FISCALIZING_RECEIPT_RETRY"), context);
                        else
                            IB2 = new inoutMessageBox(cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("ERROR_FISCALIZING_RECEIPT") + "\n\n" + errordetail + "\n\n" + cComponentsCommon.getMasterLanguageString("ERROR_FISCALIZING_RECEIPT_RETRY"), context);

                        IB2.setKind(pEnum.MensajeKind.Question);
                        IB2.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
                            @Override
                            public void onResult(Object sender, final Boolean resultado) {
                                // The dialog may answer on any thread; the main-looper branch and
                                // the posted branch do the same thing.
                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                    if (resultado) {
                                        continueFinalizarPreFiscal(ELVALE, resultado, next, paymentinfo, TICKETGUARDAR);
                                    } else {
                                        // Giving up still saves the ticket; the copy is added to
                                        // the pending-document queue first.
                                        cEnqueuePendingPeruDocument.add(TICKETGUARDAR, true);
                                        continueFinalizarPostFiscal(ELVALE, resultado, next, paymentinfo, TICKETGUARDAR);
                                    }
                                } else {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (resultado) {
                                                continueFinalizarPreFiscal(ELVALE, resultado, next, paymentinfo, TICKETGUARDAR);
                                            } else {
                                                cEnqueuePendingPeruDocument.add(TICKETGUARDAR, true);
                                                continueFinalizarPostFiscal(ELVALE, resultado, next, paymentinfo, TICKETGUARDAR);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        IB2.RunNoModal();
                        break;

                    case ServerNotFound:

                        inoutMessageBox IB3;

                        if (errordetail == null)
                            IB3 = new inoutMessageBox(cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("ERROR_CONTACTING_FISCALIZATION_SERVER") + "\n\n" + cComponentsCommon.getMasterLanguageString("ERROR_CONTACTING_FISCALIZATION_SERVER_RETRY"), context);
                        else
                            IB3 = new inoutMessageBox(cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("ERROR_CONTACTING_FISCALIZATION_SERVER") + "\n\n" + errordetail + "\n\n" + cComponentsCommon.getMasterLanguageString("ERROR_CONTACTING_FISCALIZATION_SERVER_RETRY"), context);

                        IB3.setKind(pEnum.MensajeKind.Question);
                        IB3.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
                            @Override
                            public void onResult(Object sender, final Boolean resultado) {
                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                    if (resultado) {
                                        continueFinalizarPreFiscal(ELVALE, resultado, next, paymentinfo, TICKETGUARDAR);
                                    } else {
                                        cEnqueuePendingPeruDocument.add(TICKETGUARDAR, true);
                                        continueFinalizarPostFiscal(ELVALE, resultado, next, paymentinfo, TICKETGUARDAR);
                                    }
                                } else {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (resultado) {
                                                continueFinalizarPreFiscal(ELVALE, resultado, next, paymentinfo, TICKETGUARDAR);
                                            } else {
                                                cEnqueuePendingPeruDocument.add(TICKETGUARDAR, true);
                                                continueFinalizarPostFiscal(ELVALE, resultado, next, paymentinfo, TICKETGUARDAR);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        IB3.RunNoModal();
                        break;

                    case ReceiptIsNull:

                        inoutMessageBox IB = new inoutMessageBox(cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("ERROR_FISCALIZING_RECEIPT"), context);
                        IB.setKind(pEnum.MensajeKind.Alert);
                        IB.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
                            @Override
                            public void onResult(Object sender, final Boolean resultado) {
                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                    if (resultado) {
                                        continueFinalizarPreFiscal(ELVALE, resultado, next, paymentinfo, TICKETGUARDAR);
                                    } else {
                                        cEnqueuePendingPeruDocument.add(TICKETGUARDAR, true);
                                        continueFinalizarPostFiscal(ELVALE, resultado, next, paymentinfo, TICKETGUARDAR);
                                    }
                                } else {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (resultado) {
                                                continueFinalizarPreFiscal(ELVALE, resultado, next, paymentinfo, TICKETGUARDAR);
                                            } else {
                                                cEnqueuePendingPeruDocument.add(TICKETGUARDAR, true);
                                                continueFinalizarPostFiscal(ELVALE, resultado, next, paymentinfo, TICKETGUARDAR);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        IB.RunNoModal();
                        break;

                    default:
                        break;
                }
            }
        });

        return true;
    }

    /**
     * True when the terminal's payment data carries a non-zero gratuity. The exporter for the
     * configured terminal reads it, and an empty, unparsable or zero value gives false, for
     * example "0.00" or "abc". A configured terminal is needed, since LoadDeviceTEF is
     * dereferenced; null payment data gives false.
     */
    public boolean isTipsEntered(final cTicket.PaymentStructCommon ppaymentinfo) {
        if (ppaymentinfo == null) return false;

        // The exporter is created from the terminal's device code and port on each call; only its
        // GetGratuity reading is used.
        String gsArgData = cExporterPaymentSkeleton.instantiatePayment(dDevices.LoadDeviceTEF().getDeviceModel().getDeviceCode(), dDevices.LoadDeviceTEF().getPort()).GetGratuity(ppaymentinfo);

        if (pBasics.isNotNullAndEmpty(gsArgData)) {
            try {
                double t_gratuity = Double.valueOf(gsArgData);
                if (t_gratuity != 0) return true;
            } catch (Exception e) {

            }
        }

        return false;
    }

    /**
     * True when any state "A" or "T" line uses a medium for which cTicket.getTipoMedio returns
     * "P".
     */
    public boolean isTipsEntered(final sdTicket ticket) {
        boolean mIncluyePropina = false;
        for (sdTicketPago CPAGO : ticket.GetPagosTicket()) {
            if ((pBasics.isEquals("A", CPAGO.getEstado()) || pBasics.isEquals("T", CPAGO.getEstado())) && pBasics.isEquals("P", cTicket.getTipoMedio(CPAGO.getMedioPago()))) {
                mIncluyePropina = true;
            }
        }

        return mIncluyePropina;
    }

    /**
     * Returns the first such tip line, or null; doFinalizarPostTef adds the terminal's extra
     * amount to it.
     */
    public sdTicketPago getTipsEnteredPagoLinea(final sdTicket ticket) {
        for (sdTicketPago CPAGO : ticket.GetPagosTicket()) {
            if ((pBasics.isEquals("A", CPAGO.getEstado()) || pBasics.isEquals("T", CPAGO.getEstado())) && pBasics.isEquals("P", cTicket.getTipoMedio(CPAGO.getMedioPago()))) {
                return CPAGO;
            }
        }

        return null;
    }

    /**
     * Tips are enabled only with TIPS_ACTIVATED set to "S". Then TIPS_SOLOMESAS "N" allows them on
     * any ticket, and any other value, unset included, requires the ticket to have a zona: with
     * "S" and an empty zona the result is false.
     */
    public boolean isTipsEnabled(final sdTicket ticket) {
        String _TIPS = gsConfigData.GetConfig("CLNT", "TIPS_ACTIVATED");
        String _SOLOMESAS = gsConfigData.GetConfig("CLNT", "TIPS_SOLOMESAS");

        if (!pBasics.isEquals("S", _TIPS)) return false;
        if (pBasics.isEquals("N", _SOLOMESAS)) return true;

        //Con propinas solo en mesas, el ticket debe tener zona
        if (!pBasics.isNotNullAndEmpty(ticket.GetCabecera().getZona())) return false;

        return true;
    }

    /**
     * Saves the fiscalized copy through a background task and finishes. On success the copy is
     * written back into TICKET and, unless RECOBRO, the receipt is printed or the drawer opened,
     * the last charged ticket is recorded, the hotel charge is sent, the vending machine is
     * notified, emails go out, and true is reported. On failure an error dialog names the cause
     * and, once closed, the same save is tried again with the same copy.
     */
    protected boolean continueFinalizarPostFiscal(final sdTicketPago ELVALE, final Boolean resultado, final Integer next, final cTicket.PaymentStructCommon paymentinfo, final sdTicket TICKETGUARDAR) {
        Log.v("cCobroRapido", "continueFinalizarPostFiscal CALLED");

        // Fiscal data is filled on the copy before the save so the stored ticket carries it.
        cTicket.getzTicket().FillFiscalInformation(TICKETGUARDAR);

        // A tax-free (DEVOLUIVA) ticket is stored with its XML for the refund service.
        if (TICKETGUARDAR.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER") != null)
            TICKETGUARDAR.SetInfoExtraTicket("DEVOLUIVA_XML", new cExporterDevoluiva().ParseTicketToXML(TICKETGUARDAR));

        cDBTicket.cCommSaveTicket Q = new cDBTicket.cCommSaveTicket();
        cDBTicket.cCommSaveTicketData D = new cDBTicket.cCommSaveTicketData();
        D.TRAINING = cMain.TRAINING;
        D.TICKET = TICKETGUARDAR;

        if (!RECOBRO) {
            // sin impresora local configurada, la impresión se pide junto con el guardado
            if (pBasics.isEquals(gsConfigData.GetConfig("CAJA", "IMPRACTIVA"), "S") && !dDevices.IsDeviceConfiguredTIKorPRT()) {
                // The server prints only when the client accepts printed tickets and the tender
                // media allow it; with a local ticket or general printer the receipt is printed
                // after the save instead.
                if (ticketMustPrint() && cTicket.getzTicket().IsTenderMediaPrintable(TICKETGUARDAR))
                    D.PRINT = true;
                else
                    D.PRINT = false;
            } else D.PRINT = false;
        }

        Q.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
            @Override
            public void onCompleted(final syTickets.syResult result, final sdTicket T) {
                if (result == syTickets.syResult.syOK) {
                    // TICKET is replaced with the saved version only after the save succeeds.
                    cTicket.getzTicket().DuplicarTicketCompleto(TICKETGUARDAR, TICKET);

                    if (!RECOBRO) {
                        if (pBasics.isEquals(gsConfigData.GetConfig("CAJA", "IMPRACTIVA"), "S")) {
                            // When IMPRACTIVA is "S" but the client refuses printed tickets,
                            // neither the receipt nor the drawer is handled here.
                            if (ticketMustPrint())
                                try {
                                    String formato_impresion = gsConfigData.GetConfig("CLNT", "FORMATO");

                                    // With a local ticket or general printer the drawer opens and
                                    // the receipt is printed here; without one only the drawer
                                    // opens, since any printing was requested together with the
                                    // save.
                                    if (dDevices.IsDeviceConfiguredTIKorPRT()) {
                                        int nformato = 0;
                                        DRA_OpenDrawer();
                                        // FORMATO selects the print layout; an empty value means
                                        // layout 1.
                                        nformato = cCommon.isNotNullAndEmpty(formato_impresion) ? Integer.parseInt(formato_impresion) : 1;

                                        // Without payment data the receipt is printed once. With
                                        // card payments, a terminal whose vouchers are not
                                        // embedded gets the receipt with the payment flag; an
                                        // embedded one gets receipt end, merchant voucher, receipt
                                        // end again and cardholder voucher, in that order.
                                        if (paymentinfo == null) {
                                            if (cCommon.isNotNullAndEmpty(formato_impresion))
                                                cPrintParser.PrintTicket(cTicket.getzTicket(), TICKETGUARDAR, Integer.parseInt(formato_impresion), true);
                                            else
                                                cPrintParser.PrintTicket(cTicket.getzTicket(), TICKETGUARDAR, 1, true);

                                        } else if ((NUM_PAGOS_TARJETA >= 1)) {
                                            // si hay al menos un pago con tarjeta

                                            if (cExporterPaymentSkeleton.instantiatePayment(dDevices.LoadDeviceTEF().getDeviceModel().getDeviceCode(), dDevices.LoadDeviceTEF().getPort()).mustPrintVoucher() != pEnum.printVoucherEnum.Embedded) {
                                                cPrintParser.PrintTicket(cTicket.getzTicket(), TICKETGUARDAR, nformato, true, paymentinfo != null);
                                            }

                                            if (cExporterPaymentSkeleton.instantiatePayment(dDevices.LoadDeviceTEF().getDeviceModel().getDeviceCode(), dDevices.LoadDeviceTEF().getPort()).mustPrintVoucher() == pEnum.printVoucherEnum.Embedded) {
                                                //debe imprimir el final del ticket primero
                                                cPrintParser.PrintTicket(cTicket.getzTicket(), TICKETGUARDAR, nformato, false, paymentinfo != null);
                                                // copia del comercio
                                                cPrintParser.PrintVoucher(cTicket.getzTicket(), TICKETGUARDAR, paymentinfo, true, cTicket.voucherKindEnum.merchantCopy, true, isTipsEntered(paymentinfo), isTipsEnabled(TICKETGUARDAR));
                                                //debe volver a imprimir el final del ticket
                                                cPrintParser.PrintTicket(cTicket.getzTicket(), TICKETGUARDAR, nformato, false, paymentinfo != null);
                                                // copia del titular
                                                cPrintParser.PrintVoucher(cTicket.getzTicket(), TICKETGUARDAR, paymentinfo, true, cTicket.voucherKindEnum.cardholderCopy, true, isTipsEntered(paymentinfo), isTipsEnabled(TICKETGUARDAR));
                                            }
                                        } else {
                                            if (cCommon.isNotNullAndEmpty(formato_impresion))
                                                cPrintParser.PrintTicket(cTicket.getzTicket(), TICKETGUARDAR, Integer.parseInt(formato_impresion), true);
                                            else
                                                cPrintParser.PrintTicket(cTicket.getzTicket(), TICKETGUARDAR, 1, true);
                                        }

                                        // A standalone voucher with both copies follows when there
                                        // is payment data, a terminal, at most one card payment
                                        // and a standalone voucher mode; with several card
                                        // payments each voucher was already printed as its charge
                                        // was approved.
                                        if (paymentinfo != null && dDevices.LoadDeviceTEF() != null && NUM_PAGOS_TARJETA <= 1 && cExporterPaymentSkeleton.instantiatePayment(dDevices.LoadDeviceTEF().getDeviceModel().getDeviceCode(), dDevices.LoadDeviceTEF().getPort()).mustPrintVoucher() == pEnum.printVoucherEnum.Standalone) {
                                            //impresion del voucher de tef
                                            cPrintParser.PrintVoucher(cTicket.getzTicket(), TICKETGUARDAR, paymentinfo, true, cTicket.voucherKindEnum.bothCopy, false, isTipsEntered(paymentinfo), isTipsEnabled(TICKETGUARDAR));
                                        }
                                        // fin de bloque de impresion
                                    } else {
                                        DRA_OpenDrawer();
                                    }
                                } catch (IOException e) {
                                    // no ha podido imprimir el ticket.
                                    e.printStackTrace();
                                }


                        } else {
                            // With printing off only the drawer opens; a standalone voucher is
                            // still printed when mEXPY asks for one and a printer is configured.
                            DRA_OpenDrawer();

                            // Requires payment data, an exporter in mEXPY and at least one card
                            // payment.
                            if (paymentinfo!= null && mEXPY != null && NUM_PAGOS_TARJETA >= 1) {
                                if (mEXPY.mustPrintVoucher() == pEnum.printVoucherEnum.Standalone && dDevices.IsDeviceConfiguredPRT()) {
                                    try {
                                        cPrintParser.PrintVoucher(cTicket.getzTicket(), TICKETGUARDAR, paymentinfo, true, cTicket.voucherKindEnum.bothCopy, true, isTipsEntered(paymentinfo), isTipsEnabled(TICKETGUARDAR));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }

                        // The saved ticket's caja and number are recorded in cMain as the last
                        // charge.
                        cMain.LastCobroCaja = TICKETGUARDAR.GetCabecera().getCaja();
                        cMain.LastCobroCodigo = TICKETGUARDAR.GetCabecera().getNumticket();

                        // Everything after the hotel step waits for its callback, so emails and
                        // the final true come only after the room charge ends, successfully or
                        // not.
                        doEnviarHotel(TICKETGUARDAR, new iEnviarHotelCallback() {
                            @Override
                            public void finished(boolean ok) {
                                cTicket.getzTicket().SendVendingMachine(TICKETGUARDAR);

                                String mailticket = ticketMustEmail();
                                boolean maildestinoinformado = pBasics.isNotNullAndEmpty(mailticket);

                                // The ticket is emailed when FORCEEMAIL is "S" or the client has
                                // an address with SendEmail "A"; the voucher email follows when
                                // mEXPY asks for it, and the result of either email is ignored
                                // before true is reported.
                                if (pBasics.isEquals("S", gsConfigData.GetConfig("CAJA", "FORCEEMAIL")) ||
                                        maildestinoinformado
                                        ) {
                                    SendTicketEmail(TICKETGUARDAR, mailticket, new iCompleted() {
                                        @Override
                                        public void completed(boolean success, Object result) {
                                            if (paymentinfo!=null && mEXPY != null && mEXPY.mustEmailVoucher()) {
                                                SendVoucherEmail(TICKETGUARDAR, paymentinfo, "", new iCompleted() {
                                                    @Override
                                                    public void completed(boolean success, Object result) {
                                                        CobroRapidoListener(true);
                                                    }
                                                });
                                            } else
                                                CobroRapidoListener(true);
                                        }
                                    });
                                } else {
                                    if (paymentinfo != null && mEXPY != null && mEXPY.mustEmailVoucher()) {
                                        SendVoucherEmail(TICKETGUARDAR, paymentinfo, "", new iCompleted() {
                                            @Override
                                            public void completed(boolean success, Object result) {
                                                CobroRapidoListener(true);
                                            }
                                        });
                                    } else
                                        CobroRapidoListener(true);
                                }
                            }
                        });
                    } else {
                        CobroRapidoListener(true);
                    }
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Maps the save result to a message key; any other result leaves the
                            // key empty.
                            String errordetail = "";
                            switch (result) {
                                case syERROR:
                                case sySERVERERROR:
                                    errordetail = "ERROR_SAVING_TICKET";
                                    break;
                                case syIOERROR:
                                    errordetail = "ERROR_SAVING_TICKET_NETWORK";
                                    break;
                                case syLOCKJOURNEY:
                                    errordetail = "ERROR_SAVING_TICKET_LOCKJOURNEY";
                                    break;
                            }

                            inoutMessageBox IB = new inoutMessageBox(cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString(errordetail), context);
                            IB.setKind(pEnum.MensajeKind.Error);
                            IB.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
                                @Override
                                public void onResult(Object sender, final Boolean resultado) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        public void run() {
                                            // The retry saves the same copy again, with the
                                            // dialog's answer passed as resultado.
                                            continueFinalizarPostFiscal(ELVALE, resultado, next, paymentinfo, TICKETGUARDAR);
                                        }
                                    });
                                }
                            });
                            IB.RunNoModal();
                        }
                    });

                }
            }
        });
        Q.execute(D);

        return true;
    }

    /**
     * Emails a receipt. It renders the ticket with the FORMATO layout, writes it as a PDF into the
     * public Downloads folder, builds a subject from the company name, a fixed text and the
     * invoice code, and an HTML body of company details joined with <br>, then sends it through
     * the activity held in psCommon.context. A PDF failure only drops the attachment; any other
     * exception reports completed(false).
     */
    public static void SendTicketEmail(final sdTicket ticket, final String email, final iCompleted callback) {
        String _MESSAGE = "";
        String formato_impresion = gsConfigData.GetConfig("CLNT", "FORMATO");

        try {
            ArrayList M = null;

            if (cCommon.isNotNullAndEmpty(formato_impresion)) {
                int nformato = Integer.parseInt(formato_impresion);
                M = cTicket.getzTicket().PreviewTicket(ticket, nformato, false,0);
            } else
                M = cTicket.getzTicket().PreviewTicket(ticket, 1, false,0);

            ArrayList<String> _items;
            _items = new ArrayList<String>();

            ((cSiodroidActivity) psCommon.context).getCacheDir();

            //generamos el archivo
            File _attachment = null;
            try {
                // The file name carries the fiscal caja and the formatted fiscal number, so
                // emailing the same ticket again writes to the same file name.
                String fiscal = ticket.GetCabecera().getCajaFiscal() + "-" + cCore.dFormat.format(ticket.GetCabecera().getNumfiscal().doubleValue());
                String filename = "siodroid-receipt-" + fiscal + ".pdf";

                _attachment = aListadoZClosed.GeneratePdfFile("", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + filename, M, true);
            } catch (Exception e) {
                e.printStackTrace();
                _attachment = null;
            }

            String _SUBJECT = "";

            String lSQL;
            gsGenericDataSource lCDS;
            Cursor CURSOR;

            lCDS = new gsGenericDataSource(null);
            lCDS.setConnectionId("main");
            lSQL = "SELECT * from t0_Empresa";
            lCDS.setQuery(lSQL);
            lCDS.ActivateDataConnection();
            try {
                CURSOR = lCDS.GetCursor().getCursor();

                // The first row of t0_Empresa supplies the company data; with no row the subject
                // starts with the fixed text and the body stays empty.
                if (CURSOR.getCount() > 0) {
                    CURSOR.moveToFirst();
                } else {
                    CURSOR = null;
                }

                if (CURSOR != null)
                    _SUBJECT += CURSOR.getString(CURSOR.getColumnIndex("NombreComercial")) + " - ";

                // The invoice code joins series, local id, fiscal caja and fiscal number through
                // ComponeCodigoFactura; a ticket without a fiscal number throws here and ends in
                // completed(false).
                _SUBJECT += cCommon.getLanguageString(R.string.SubjectEmailTicket) + " ";
                _SUBJECT += cTicket.getzTicket().ComponeCodigoFactura(ticket.GetCabecera().getSerieFiscal(), ticket.GetCabecera().getIdLocal(), ticket.GetCabecera().getCajaFiscal(), ticket.GetCabecera().getNumfiscal().doubleValue());

                if (CURSOR != null) {
                    _items.add(CURSOR.getString(CURSOR.getColumnIndex("NombreComercial")));
                    _items.add(CURSOR.getString(CURSOR.getColumnIndex("Direccion")));
                    _items.add(CURSOR.getString(CURSOR.getColumnIndex("CPostal")) + " - " + CURSOR.getString(CURSOR.getColumnIndex("Poblacion")));
                    _items.add(CURSOR.getString(CURSOR.getColumnIndex("Provincia")));
                    _items.add("");
                    _items.add(cCommon.getLanguageString(R.string.Telefono) + ": " + CURSOR.getString(CURSOR.getColumnIndex("Telefono")));
                    _items.add(cCommon.getLanguageString(R.string.Email) + ": " + CURSOR.getString(CURSOR.getColumnIndex("Email")));
                    _items.add("");
                    _items.add(cCommon.getLanguageString(R.string.Comprobante_compra_numero) + ": " + cTicket.getzTicket().ComponeCodigoFactura(ticket.GetCabecera().getSerieFiscal(), ticket.GetCabecera().getIdLocal(), ticket.GetCabecera().getCajaFiscal(), ticket.GetCabecera().getNumfiscal().doubleValue()));
                    _items.add(cCommon.getLanguageString(R.string.Comprobante_compra_fecha) + ": " + pBasics.getStringFromDate(pBasics.getDateFromField(ticket.GetCabecera().getFechaCobro())));
                    _items.add(cCommon.getLanguageString(R.string.Comprobante_compra_importe) + ": " + cMain.nFormat.format(ticket.GetCabecera().getImporte() + 0.0));
                    _items.add("");
                    _items.add("");
                    _items.add(cCommon.getLanguageString(R.string.Gracias_por_su_Compra));
                    _items.add("");

                    for (String T : _items) {
                        _MESSAGE += T + "<br>";
                    }
                }
            } finally {
                // Closed in finally so an exception while reading the company row does not leave
                // the data source open.
                lCDS.CloseDataConnection();
                lCDS.Destroy();
                lCDS = null;
            }

            ((cSiodroidActivity) psCommon.context).SendEmailFileAttach(email, _SUBJECT, _MESSAGE, _attachment, true, new cSiodroidActivity.OnSendEmailSafeHandler() {
                @Override
                public void onSafe() {
                    // completed always runs on the main thread: directly when onSafe is already
                    // there, otherwise posted to it.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        if (callback != null)
                            callback.completed(true, null);
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null)
                                    callback.completed(true, null);
                            }
                        });
                    }
                }
            });

        } catch (NumberFormatException e) {
            e.printStackTrace();
            if (callback != null) callback.completed(false, null);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.completed(false, null);
        }
    }

    /**
     * Emails the terminal voucher. It works on a duplicate of the payment data, renders the
     * voucher preview and keeps only its text items, one per line; the subject joins the company
     * name, a fixed text and the payment reference number, and the send call is given an empty
     * address. Any exception reports completed(false).
     */
    private void SendVoucherEmail(sdTicket ticket, cTicket.PaymentStructCommon paymentinfo, String gsEMAIL, final iCompleted callback) {
        try {
            cTicket.PaymentStructCommon Ainfopayment = new cTicket.PaymentStructCommon();
            cTicket.DuplicateInfoPayment(paymentinfo, Ainfopayment);

            ArrayList<TemplateManager.TemplateCreatedItem> Minfovoucher = cTicket.getzTicket().PreviewVoucher(ticket, Ainfopayment);
            ArrayList Mprintinfovoucher = new ArrayList();

            String voucherBody = "";

            Iterator<TemplateManager.TemplateCreatedItem> I = Minfovoucher.iterator();
            while (I.hasNext()) {
                TemplateManager.TemplateCreatedItem _item = I.next();
                // Items with an image are skipped, so only the voucher's text reaches the body.
                if (_item._Image == null) {
                    Mprintinfovoucher.add(_item._AccessText.getText());
                    voucherBody += _item._AccessText.getText() + "\n";
                }
            }

            String _SUBJECT = "";

            String lSQL;
            gsGenericDataSource lCDS;
            Cursor CURSOR;

            lCDS = new gsGenericDataSource(null);
            lCDS.setConnectionId("main");
            lSQL = "SELECT * from t0_Empresa";
            lCDS.setQuery(lSQL);
            lCDS.ActivateDataConnection();
            CURSOR = lCDS.GetCursor().getCursor();

            if (CURSOR.getCount() > 0) {
                CURSOR.moveToFirst();
            } else {
                CURSOR = null;
            }

            if (CURSOR != null)
                _SUBJECT += CURSOR.getString(CURSOR.getColumnIndex("NombreComercial")) + " - ";

            _SUBJECT += cCommon.getLanguageString("SubjectEmailPayment") + " ";
            _SUBJECT += Ainfopayment.referenceNumber;

            lCDS.CloseDataConnection();
            lCDS.Destroy();
            lCDS = null;

            ((cSiodroidActivity) context).SendEmailFileAttach("", _SUBJECT, voucherBody, new cSiodroidActivity.OnSendEmailSafeHandler() {
                @Override
                public void onSafe() {
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        if (callback != null)
                            callback.completed(true, null);
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null)
                                    callback.completed(true, null);
                            }
                        });
                    }
                }

            });
        } catch (NumberFormatException e) {
            e.printStackTrace();
            if (callback != null) callback.completed(false, null);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.completed(false, null);
        }
    }

    /**
     * Printing is refused only for a ticket whose client has PrintTicket "I"; no client, an
     * unknown client or any other value allows printing.
     */
    public boolean ticketMustPrint() {
        if (TICKET != null && pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getCliente())) {
            ContentValues CV = cTicket.GetClienteByCodigo(TICKET.GetCabecera().getCliente());
            if (CV != null) {
                String PrintTicket = CV.getAsString("PrintTicket");
                if (pBasics.isEquals(PrintTicket, "I")) return false;
            }
        }
        return true;
    }

    /**
     * Returns the client's email when it is set and SendEmail is "A"; otherwise null, which means
     * no automatic email.
     */
    public String ticketMustEmail() {
        if (TICKET != null && pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getCliente())) {
            ContentValues CV = cTicket.GetClienteByCodigo(TICKET.GetCabecera().getCliente());
            if (CV != null) {
                String Email = CV.getAsString("Email");
                if (pBasics.isNotNullAndEmpty(Email)) {
                    String send = CV.getAsString("SendEmail");

                    if (pBasics.isEquals(send, "A"))
                        return Email;
                }
            }
        }
        return null;
    }

    /**
     * Starts a series of terminal charges: resets the tip split and the extra-tip total, sums the
     * tip lines into TOTAL_GRATUITY and counts the card lines without PAYMENT_PREAUTH into
     * NUMERO_PAGOS, then enters the charge loop. A 3.00 tip over two card lines gives 1.50 per
     * charge.
     */
    public void CobroTef(Float Pagado, sdTicketPago ELVALE) {
        ACTUAL_GRATUITY = 0.0;

        TOTAL_GRATUITY = 0.0;
        NUMERO_PAGOS = 0;
        PAGO_ACTUAL = 0;
        ANYADIR_GRATUITY = 0;

        // Only state "A" tip lines are summed here, while isTipsEntered(ticket) also counts state
        // "T" lines.
        for (sdTicketPago I : TICKET.GetPagosTicket()) {
            if (pBasics.isEquals(I.getEstado(), "A") && pBasics.isEquals(cDBMediosPago.getTipoMedio(I.getMedioPago()), "P"))
                TOTAL_GRATUITY += I.getTotalRecibido();
        }

        for (sdTicketPago CPAGO : TICKET.GetPagosTicket()) {
            if (pBasics.isEquals(CPAGO.getEstado(), "A") && pBasics.isEquals(cDBMediosPago.getTipoMedio(CPAGO.getMedioPago()), "T")) {
                if (!pBasics.isNotNullAndEmpty(CPAGO.getPAYMENT_PREAUTH())) NUMERO_PAGOS++;
            }
        }

        CobroTef(Pagado, ELVALE, null, true);
    }


    /**
     * Charge loop. When the previous charge was incomplete (continuar false) it fails, in fast
     * mode after voiding the authorized card payments. Otherwise it takes the first state "A" card
     * line without PAYMENT_PREAUTH; a positive amount is charged, after prefetching the invoice
     * number on the first charge, and the loop re-enters here from the payment callbacks. When
     * there is no such line, or its amount is not positive, it moves to doFinalizarPostTef with
     * the last payment data.
     */
    public void CobroTef(final Float Pagado, final sdTicketPago ELVALE, final cTicket.PaymentStructCommon paymentinfo, boolean continuar) {

        if (!continuar) {
            if (IS_FAST_COBRO) {
                // en cobro rápido, el pago parcial ya autorizado se anula
                pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("PARTIAL_PAYMENT_WILL_BE_VOID"), pEnum.MensajeKind.Error, new pMessage.OnMessageCallback() {
                    @Override
                    public void MessageCallback() {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                LINEA_PAGO_ACTUAL = null;

                                // The first state "A" card line already carrying PAYMENT_PREAUTH
                                // is the candidate for voiding.
                                for (sdTicketPago CPAGO : TICKET.GetPagosTicket()) {
                                    if (pBasics.isEquals(CPAGO.getEstado(), "A") && pBasics.isEquals(cDBMediosPago.getTipoMedio(CPAGO.getMedioPago()), "T") && pBasics.isNotNullAndEmpty(CPAGO.getPAYMENT_PREAUTH())) {
                                        LINEA_PAGO_ACTUAL = CPAGO;
                                        break;
                                    }
                                }

                                // With singleVoid false doVoid chooses the lines to void itself,
                                // so LINEA_PAGO_ACTUAL only decides whether a void is attempted at
                                // all.
                                if (LINEA_PAGO_ACTUAL != null) {
                                    doVoid(false, LINEA_PAGO_ACTUAL, new iVoidcompletedCallback() {
                                        @Override
                                        public void completed(boolean result) {
                                            CobroRapidoListener(false);
                                        }
                                    });
                                } else {
                                    CobroRapidoListener(false);
                                }
                            }
                        });
                    }
                });
                return;
            }

            CobroRapidoListener(false);
            return;
        }

        // Without a terminal the loop ends at once with the payment data received.
        if (dDevices.LoadDeviceTEF() != null) {
            ammount_cobrotef = 0;

            LINEA_PAGO_ACTUAL = null;

            // Only the first pending line is taken; the others are reached on later passes once
            // this one is no longer pending.
            for (sdTicketPago CPAGO : TICKET.GetPagosTicket()) {
                if (pBasics.isEquals(CPAGO.getEstado(), "A") && pBasics.isEquals(cDBMediosPago.getTipoMedio(CPAGO.getMedioPago()), "T") && !pBasics.isNotNullAndEmpty(CPAGO.getPAYMENT_PREAUTH())) {
                    ammount_cobrotef = CPAGO.getTotalRecibido();
                    LINEA_PAGO_ACTUAL = CPAGO;
                    break;
                }
            }

            if (ammount_cobrotef > 0) {
                if (pBasics.isNotNullAndEmpty(NUM_DE_FACTURA)) {
                    _PERSISTENTE_ELVALE = ELVALE;
                    _PERSISTENCE_PAGADO = Pagado;
                    CobroTefPartial(ammount_cobrotef, ELVALE, LINEA_PAGO_ACTUAL);
                } else {
                    //Esperar a obtener el número de factura

                    cDBTicket.cCommPrefetchNextFiscal Q = new cDBTicket.cCommPrefetchNextFiscal();
                    cDBTicket.cCommGetNextFiscalData D = new cDBTicket.cCommGetNextFiscalData();
                    D.TRAINING = cMain.TRAINING;
                    D.SERIE = TICKET.GetCabecera().getSerieFiscal();
                    D.CAJA = gsConfigData.GetConfig("CAJA","CAJA");

                    // The prefetch asks for an amendment number when the ticket total is negative,
                    // matching the series doFinalizarPostTef will use.
                    if (TICKET.GetCabecera().getImporte()>=0)
                    {
                        D.ISAMMEND = false;
                    } else
                    {
                        D.ISAMMEND = true;
                    }

                    Q.setOnNextFiscalListener(new cDBTicket.cCommPrefetchNextFiscal.OnNextFiscalListener() {
                        @Override
                        public void onNextFiscalReceived(Boolean resultado, Integer fiscal) {
                            // A failed prefetch or a missing number stops the checkout before any
                            // card is charged.
                            if (!Boolean.TRUE.equals(resultado) || fiscal == null) {
                                CobroRapidoListener(false);
                                return;
                            }
                            DecimalFormat dFormat = new DecimalFormat("0000000", psCommon.siodroidDecimalFormatSymbols);
                            // Caja "01" and fiscal 42 give "01/" followed by 42 in cCore.dFormat's
                            // pattern.
                            NUM_DE_FACTURA = gsConfigData.GetConfig("CAJA", "CAJA") + "/" + cCore.dFormat.format(fiscal);

                            _PERSISTENTE_ELVALE = ELVALE;
                            _PERSISTENCE_PAGADO = Pagado;
                            CobroTefPartial(ammount_cobrotef, ELVALE, LINEA_PAGO_ACTUAL);
                        }
                    });

                    Q.execute(D);
                }
                // The chain continues from the charge result, not from here.
                return;
            }

            doFinalizarPostTef(ELVALE, paymentinfo);
        } else {
            doFinalizarPostTef(ELVALE, paymentinfo);
        }
    }

    /**
     * Charges one card line on the terminal. The amount is the line's TotalRecibido rounded to the
     * currency decimals; Pagado is only passed on. Two device codes run a synchronous transaction:
     * -1 and -2 fail, 0 marks the line with PAYMENT_PREAUTH "N" and restarts the loop. Other
     * devices use a payment exporter whose result arrives later in OEPC_Standard; the method then
     * returns true once the request is sent, and a zero amount returns false.
     */
    private boolean CobroTefPartial(Float Pagado, sdTicketPago ELVALE, sdTicketPago CPAGO) {
        // pagamos el importe con el TEF.
        gsDeviceTEF TEF = dDevices.LoadDeviceTEF();

        Float valorimporte = CPAGO.getTotalRecibido();

        if (valorimporte != 0) {
            //primero redondeamos el importe
            double roundfactor = cCore.pow(10, cCore.currencyDecimals);

            valorimporte = pBasics.round(valorimporte, roundfactor);

            if (pBasics.isEquals(TEF.getDeviceModel().getDeviceCode(), "TEF00001") || pBasics.isEquals(TEF.getDeviceModel().getDeviceCode(), "TEF00011")) {
                // pagamos con tef común.
                int TEFRETURN = TEF.CommitTransaction(valorimporte, false);
                // The port is closed and released right after the synchronous call, before its
                // result is examined.
                TEF.ClosePort();
                TEF.DisposePort();

                switch (TEFRETURN) {
                    case -1:
                        //el pago falla
                        pMessage.ShowMessageModal(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("Fallo en la comunicación con el dispositivo de cobro."), pEnum.MensajeKind.Alert);
                        CobroRapidoListener(false);
                        return false;
                    case 0:
                        pMessage.ShowMessageModal(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("Operación de cobro realizada CORRECTAMENTE."), pEnum.MensajeKind.Information);

                        CPAGO.setPAYMENT_PREAUTH("N");

                        // The two-argument CobroTef resets the tip split and recounts the pending
                        // lines, which no longer include this one.
                        CobroTef(Pagado, ELVALE);
                        return true;
                    case -2:
                        pMessage.ShowMessageModal(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("Operación de cobro NO ACEPTADA."), pEnum.MensajeKind.Error);
                        CobroRapidoListener(false);
                        return false;
                }
            } else {
                // Counted before the tip split, so the first charge is 1 and the last equals
                // NUMERO_PAGOS.
                PAGO_ACTUAL++;

                cExporterPaymentSkeleton PO = cExporterPaymentSkeleton.instantiatePayment(TEF.getDeviceModel().getDeviceCode(), TEF.getPort());

                if (PO != null) {
                    PO.setExtraData(TICKET, CPAGO.getMedioPago(), cMain.USUARIO, cMain.USUARIO_NOMBRE);
                    PO.startPaymentProcedure(context);

                    boolean mIncluyePropina = isTipsEntered(TICKET);
                    Double newgratuity = null;

                    // A 10.00 tip over three charges gives 3.33, 3.33 and then 10.00 minus 6.66,
                    // which is 3.34; the exporter path re-enters through the four-argument
                    // CobroTef, so these counters survive between charges.
                    if (mIncluyePropina) {
                        // la propina se reparte entre los pagos con tarjeta; el último lleva el resto
                        if (NUMERO_PAGOS == PAGO_ACTUAL) {
                            newgratuity = TOTAL_GRATUITY - ACTUAL_GRATUITY;
                        } else {
                            newgratuity = pBasics.roundd(TOTAL_GRATUITY / NUMERO_PAGOS, roundfactor);
                            ACTUAL_GRATUITY += newgratuity;
                        }
                    }

                    // The exporter is told whether the ticket has a tip line, and fast checkouts
                    // set partial_aproval_silenced on it.
                    PO.mIncluyePropina = mIncluyePropina;

                    //FASTCOBRO
                    if (IS_FAST_COBRO)
                        PO.partial_aproval_silenced = true;
                    else
                        PO.partial_aproval_silenced = false;

                    // The charge result goes to OEPC_Standard, which continues the loop.
                    PO.setOnExporterPaymentCallBack(OEPC_Standard);

                    DecimalFormat dFormat = new DecimalFormat("0000000", psCommon.siodroidDecimalFormatSymbols);
                    DecimalFormat dFormat2 = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);

                    String TEF_INV = TICKET.GetCabecera().getCaja() + dFormat.format(TICKET.GetCabecera().getNumticket()) + dFormat2.format(CPAGO.getLinea());

                    // The tip share is taken out of the authorized amount and sent separately as
                    // the gratuity: a 33.33 line with a 3.33 share authorizes 30.00 plus 3.33.
                    Float toauth = valorimporte;
                    if (newgratuity != null) {
                        toauth = valorimporte - (float) newgratuity.doubleValue();
                    }

                    PO.doAutoPayment(context, pBasics.getFloatAsDouble(toauth), newgratuity, -1, cTicket.getzTicket().isTicketOnTable(TICKET), TEF_INV, CPAGO);

                    PO = null;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Entry for a charge handled outside the loop: true shows success and continues to
     * doFinalizarPostTef with the saved voucher line and no payment data; false shows the error
     * text and reports false.
     */
    public void CobroTefContinue(boolean result, String errordescription) {
        if (result) {
            pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("Operación de cobro realizada CORRECTAMENTE."));
            doFinalizarPostTef(_PERSISTENTE_ELVALE, null);
        } else {
            pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("Operación de cobro NO ACEPTADA.") + "\n" + errordescription);
            CobroRapidoListener(false);
        }
    }

    public void setOnCobroRapidoListener(OnCobroRapidoListener pOnCobroRapidoListener) {
        onCobroRapidoListener = pOnCobroRapidoListener;
    }

    //METODOS SOBREESCRIBIBLES
    public void CobroRapidoListener(boolean result) {
        // The log line shows the ticket amount, or null when there is no ticket.
        Log.d("COBROLISTENER", "El valor es " + (TICKET != null ? TICKET.GetCabecera().getImporte() : null));

        if (onCobroRapidoListener != null) {
            onCobroRapidoListener.onResult(this, result);
        }
    }

    /**
     * Kind of quick payment; InsertPago treats every value other than CreditCard as cash.
     */
    public enum FastCobroKindEnum {
        NotAnalyzed,
        None,
        Cash,
        CreditCard
    }

    interface iVoidcompletedCallback {
        void completed(boolean result);
    }

    /**
     * Void run without division undo: when nothing is left to void, the change is recalculated and
     * ContinuarAction fires.
     */
    void doVoid(final boolean singleVoid, final sdTicketPago TicketPago, final iVoidcompletedCallback callback) {
        doVoid(singleVoid, TicketPago, false, null, null, callback);
    }

    /**
     * Voids card payments one at a time. With singleVoid false it picks the first state "A" line
     * with a PAYMENT_ID not yet recorded in voidInfoPayment and ignores TicketPago; with
     * singleVoid true it voids TicketPago. The terminal's answer comes back in OEPB_VOID, which
     * calls here again for the next one. When nothing is left, lines not in state "T" are removed
     * and the callback gets true before the follow-up actions.
     */
    void doVoid(final boolean singleVoid, final sdTicketPago TicketPago, boolean isFromDivision, sdTicket Ticket, sdTicket Ticket2, iVoidcompletedCallback voidcompletedCallback) {
        SINGLE_VOID = singleVoid;
        this.voidcompletedCallback = voidcompletedCallback;
        // Without a ticket there is nothing to void and the callback gets true at once.
        if (TICKET != null) {
            sdTicketPago CPAGO = null;
            boolean validforvoid = false;

            if (!singleVoid) {
                for (sdTicketPago I : TICKET.GetPagosTicket()) {
                    CPAGO = I;
                    if (pBasics.isNotNullAndEmpty(CPAGO.getPAYMENT_ID()) && pBasics.isEquals(CPAGO.getEstado(), "A")) {
                        boolean alreadypresent = false;

                        if (voidInfoPayment == null) voidInfoPayment = new ArrayList<>();
                        for (cTicket.zTicket.VoidInfoPayment VIP : voidInfoPayment)
                            if (pBasics.isEquals(VIP.infopaymentOriginal.referenceNumber, CPAGO.getPAYMENT_ID()))
                                alreadypresent = true;

                        // Recording the payment before the terminal answers keeps the next pass
                        // from choosing the same line again.
                        if (!alreadypresent) {
                            cTicket.zTicket.VoidInfoPayment VIP = cTicket.getzTicket().new VoidInfoPayment();

                            VIP.infopaymentOriginal = new cTicket.PaymentStructCommon();
                            cTicket.GetPaymentInfoFromPago(CPAGO, VIP.infopaymentOriginal);

                            voidInfoPayment.add(VIP);
                            validforvoid = true;
                            break;
                        }
                    }
                }
            } else {
                if (voidInfoPayment == null) voidInfoPayment = new ArrayList<>();

                cTicket.zTicket.VoidInfoPayment VIP = cTicket.getzTicket().new VoidInfoPayment();

                VIP.infopaymentOriginal = new cTicket.PaymentStructCommon();
                cTicket.GetPaymentInfoFromPago(TicketPago, VIP.infopaymentOriginal);

                voidInfoPayment.add(VIP);
                CPAGO = TicketPago;

                validforvoid = true;
            }

            if (validforvoid && voidInfoPayment.size() > 0) {
                // se anula el pago con tarjeta pendiente en el TEF
                gsDeviceTEF TEF = dDevices.LoadDeviceTEF();
                cExporterPaymentSkeleton PO = cExporterPaymentSkeleton.instantiatePayment(TEF.getDeviceModel().getDeviceCode(), TEF.getPort());
                if (PO != null) {
                    PO.setExtraData(TICKET, CPAGO.getMedioPago(), cMain.USUARIO, cMain.USUARIO_NOMBRE);
                    PO.setOnExporterPaymentCallBack(OEPB_VOID);
                    PO.startPaymentProcedure(context);

                    DecimalFormat dFormat = new DecimalFormat("0000000", psCommon.siodroidDecimalFormatSymbols);
                    DecimalFormat dFormat2 = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);

                    String TEF_INV = TICKET.GetCabecera().getCaja() + dFormat.format(TICKET.GetCabecera().getNumticket()) + dFormat2.format(CPAGO.getLinea());

                    // The void is sent with amount 0.0 and the original payment data of the entry
                    // just added.
                    PO.doVoid(context, 0.0, -1, TEF_INV, voidInfoPayment.get(voidInfoPayment.size() - 1).infopaymentOriginal, CPAGO);
                }
            } else {
                // se eliminan todos los pagos que no están anulados
                boolean removed = true;
                // Removing shifts the list, so the scan restarts after each removal until a full
                // pass removes nothing; [A, T, A] becomes [T, A] and then [T].
                while (TICKET.GetPagosTicket().size() > 0 && removed) {
                    removed = false;
                    for (int k = 0; k < TICKET.GetPagosTicket().size(); k++) {
                        if (!pBasics.isEquals("T", TICKET.GetPagosTicket().get(k).getEstado())) {
                            TICKET.GetPagosTicket().remove(TICKET.GetPagosTicket().get(k));
                            removed = true;
                            break;
                        }
                    }
                }

                // The callback runs before the follow-up actions, so it sees the cleaned payment
                // list first.
                if (this.voidcompletedCallback != null)
                    this.voidcompletedCallback.completed(true);

                if (!isFromDivision) {
                    RecalcularCambioAction();
                    ContinuarAction();
                } else {
                    // After a division both tickets are merged back, and the diner count is taken
                    // from getComensales_originales.
                    cTicket.getzTicket().DeshacerDivision(Ticket, Ticket2);

                    Ticket.GetCabecera().setComensales(Ticket.GetCabecera().getComensales_originales());

                    DeshacerAction();
                }
            }

        } else {
            if (this.voidcompletedCallback != null) this.voidcompletedCallback.completed(true);
        }
    }

    //EVENTOS
    //TRATADOR DE CONTINUAR
    ContinuarActionHandler onContinuarActionHandler = null;

    /**
     * These handlers let the screen react when a void run ends with nothing left to void:
     * continue, recalculate change, or undo a division.
     */
    public interface ContinuarActionHandler {
        public void OnContinuar(Object sender);
    }

    public void setOnContinuarActionHandler(ContinuarActionHandler pOnContinuarActionHandler) {
        onContinuarActionHandler = pOnContinuarActionHandler;
    }

    void ContinuarAction() {
        if (onContinuarActionHandler != null) {
            onContinuarActionHandler.OnContinuar(this);
        }
    }

    RecalcularCambioActionHandler onRecalcularCambioActionHandler = null;

    public interface RecalcularCambioActionHandler {
        public void OnRecalcular(Object sender);
    }

    public void setOnRecalcularCambioActionHandler(RecalcularCambioActionHandler pOnRecalcularCambioActionHandler) {
        onRecalcularCambioActionHandler = pOnRecalcularCambioActionHandler;
    }

    void RecalcularCambioAction() {
        if (onRecalcularCambioActionHandler != null) {
            onRecalcularCambioActionHandler.OnRecalcular(this);
        }
    }

    DeshacerActionHandler onDeshacerActionHandler = null;

    public interface DeshacerActionHandler {
        public void OnDeshacer(Object sender);
    }

    public void setOnDeshacerActionHandler(DeshacerActionHandler pOnDeshacerActionHandler) {
        onDeshacerActionHandler = pOnDeshacerActionHandler;
    }

    //METODOS SOBREESCRIBIBLES
    void DeshacerAction() {
        if (onDeshacerActionHandler != null) {
            onDeshacerActionHandler.OnDeshacer(this);
        }
    }

    /**
     * Regional checks before charging; each failing check shows its own message and returns false.
     * Peru and Germany need a configured amount from which a client is required, and return at
     * once. Honduras and Colombia need an authorized end date in the future and a next fiscal
     * number not past the last authorized one, and also stop at reminder points. Other regions
     * pass.
     */
    protected boolean isReadyToFinalize() {
        if (TICKET == null) return false;

        if (cCommon.IsRegionPeru()) {
            String _IMPCLI = gsConfigData.GetConfig("CAJA", "FSC_TAX_PERU_IMPCLI");
            // A missing limit blocks every ticket until it is configured.
            if (!pBasics.isNotNullAndEmpty(_IMPCLI)) {
                pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("ERROR_PERU_VALUES_MISSING"), pEnum.MensajeKind.Error);
                return false;
            }

            // por encima de este importe el ticket necesita cliente
            Float IMPORTEMAXIMO = Float.valueOf(_IMPCLI);
            // With a limit of 700, a ticket of exactly 700.00 already needs a client.
            if (TICKET.GetCabecera().getImporte() >= IMPORTEMAXIMO) {
                if (pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getCliente())) return true;

                pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("ERROR_PERU_TICKET_SUPERAIMPORTE"), pEnum.MensajeKind.Information);
                return false;
            }
            return true;
        }

        if (cCommon.IsRegionGermany()) {
            String _IMPCLI = gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_IMPCLI");
            if (!pBasics.isNotNullAndEmpty(_IMPCLI)) {
                pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("ERROR_GERMANY_VALUES_MISSING"), pEnum.MensajeKind.Error);
                return false;
            }

            // por encima de este importe el ticket necesita cliente
            Float IMPORTEMAXIMO = Float.valueOf(_IMPCLI);
            if (TICKET.GetCabecera().getImporte() >= IMPORTEMAXIMO) {
                if (pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getCliente())) return true;

                pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("ERROR_GERMANY_TICKET_SUPERAIMPORTE"), pEnum.MensajeKind.Information);
                return false;
            }
            return true;
        }

        if (cCommon.IsRegionHonduras()) {
            Date AHORA = new Date();
            String _FECMAX = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_FECMAX");
            Date FECHAMAXIMA;
            try {
                // An unparsable date and a null date both show the not-set message.
                FECHAMAXIMA = pBasics.getDateFromField(_FECMAX);
            } catch (Exception e) {
                pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("HONDURAS_NOT_SET"), pEnum.MensajeKind.Error);
                return false;
            }

            if (FECHAMAXIMA == null) {
                pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("HONDURAS_NOT_SET"), pEnum.MensajeKind.Error);
                return false;
            }

            // The end date must be strictly after now; a date equal to now fails.
            if (FECHAMAXIMA.compareTo(AHORA) <= 0) {
                pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("HONDURAS_FECHA_SUPERADA"), pEnum.MensajeKind.Error);
                return false;
            }

            String _CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
            if (!pBasics.isNotNullAndEmpty(_CAJA)) _CAJA = "01";

            // The next fiscal number for the ticket's series and this caja, "01" when CAJA is
            // unset, is compared with the last authorized number.
            int SIGUIENTEFACTURA = cTicket.getzTicket().NextFiscalReadOnly(TICKET.GetCabecera().getSerieFiscal(), _CAJA);

            String _ULTFRA = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_ULTFRA");
            int ULTIMAFACTURA;
            try {
                ULTIMAFACTURA = Integer.parseInt(_ULTFRA);
            } catch (Exception e) {
                pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("HONDURAS_NOT_SET"), pEnum.MensajeKind.Error);
                return false;
            }

            // With last authorized 5000, a next number of 5001 stops and 5000 passes.
            if (SIGUIENTEFACTURA > ULTIMAFACTURA) {
                pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("HONDURAS_FACTURA_SUPERADA"), pEnum.MensajeKind.Error);
                return false;
            }

            // avisos periódicos, cada 100 tickets
            long diferencia = FECHAMAXIMA.getTime() - AHORA.getTime();
            // These reminders also return false: with under 30 whole days left, a ticket whose
            // number is a multiple of 100 stops with a warning, for example ticket 300 with 20
            // days left.
            if ((int) TimeUnit.DAYS.convert(diferencia, TimeUnit.MILLISECONDS) < 30 && TICKET.GetCabecera().getNumticket() % 100 == 0) {
                pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("HONDURAS_MENOS_30_DIAS"), pEnum.MensajeKind.Alert);
                return false;
            }

            // Likewise, with 1000 or fewer numbers left, ticket numbers ending in 01 stop: last
            // 5000, next 4200 and ticket 301 give 800 left and a warning.
            if (ULTIMAFACTURA - SIGUIENTEFACTURA <= 1000 && TICKET.GetCabecera().getNumticket() % 100 == 1) {
                pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("HONDURAS_MENOS_1000_TICKETS"), pEnum.MensajeKind.Alert);
                return false;
            }
        }

        if (cCommon.IsRegionColombia()) {
            Date AHORA = new Date();
            // Same rules as Honduras, with the Colombian configuration keys and messages.
            String _FECMAX = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_FECMAX");
            Date FECHAMAXIMA;
            try {
                FECHAMAXIMA = pBasics.getDateFromField(_FECMAX);
            } catch (Exception e) {
                pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("COLOMBIA_NOT_SET"), pEnum.MensajeKind.Error);
                return false;
            }

            if (FECHAMAXIMA == null) {
                pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("COLOMBIA_NOT_SET"), pEnum.MensajeKind.Error);
                return false;
            }

            if (FECHAMAXIMA.compareTo(AHORA) <= 0) {
                pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("COLOMBIA_FECHA_SUPERADA"), pEnum.MensajeKind.Error);
                return false;
            }

            String _CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
            if (!pBasics.isNotNullAndEmpty(_CAJA)) _CAJA = "01";

            int SIGUIENTEFACTURA = cTicket.getzTicket().NextFiscalReadOnly(TICKET.GetCabecera().getSerieFiscal(), _CAJA);

            String _ULTFRA = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_ULTFRA");
            int ULTIMAFACTURA;
            try {
                ULTIMAFACTURA = Integer.parseInt(_ULTFRA);
            } catch (Exception e) {
                pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("COLOMBIA_NOT_SET"), pEnum.MensajeKind.Error);
                return false;
            }

            if (SIGUIENTEFACTURA > ULTIMAFACTURA) {
                pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("COLOMBIA_FACTURA_SUPERADA"), pEnum.MensajeKind.Error);
                return false;
            }

            // avisos periódicos, cada 100 tickets
            long diferencia = FECHAMAXIMA.getTime() - AHORA.getTime();
            if ((int) TimeUnit.DAYS.convert(diferencia, TimeUnit.MILLISECONDS) < 30 && TICKET.GetCabecera().getNumticket() % 100 == 0) {
                pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("COLOMBIA_MENOS_30_DIAS"), pEnum.MensajeKind.Alert);
                return false;
            }

            if (ULTIMAFACTURA - SIGUIENTEFACTURA <= 1000 && TICKET.GetCabecera().getNumticket() % 100 == 1) {
                pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("COLOMBIA_MENOS_1000_TICKETS"), pEnum.MensajeKind.Alert);
                return false;
            }
        }

        return true;
    }

    /**
     * Result of a terminal charge started in CobroTefPartial. On success it adds the reported
     * gratuity to the approved amount and compares the sum with the line: more puts the excess
     * into ANYADIR_GRATUITY, less is a partial approval that lowers the line to what was approved.
     * It stores the payment data, prints a voucher per charge when several card lines exist, and
     * re-enters CobroTef, which fails on a partial approval.
     */
    cExporterPaymentSkeleton.OnExporterPaymentCallBack OEPC_Standard = new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
        @Override
        public void onResult(Object sender, cExporterPaymentSkeleton.PaymentResult result, String errorMsg, int errorCode, final cTicket.PaymentStructCommon paymentinfo, final sdTicketPago ticketpago) {
            switch (result) {
                case Success:
                case PartialSuccess:

                    final cExporterPaymentSkeleton TEFO_NO_AUTHORIZED_PROPINA = cExporterPaymentSkeleton.instantiatePayment(dDevices.LoadDeviceTEF().getDeviceModel().getDeviceCode(), dDevices.LoadDeviceTEF().getPort());
                    // propina introducida en el terminal
                    double PROPOSETIP = 0;
                    if (TEFO_NO_AUTHORIZED_PROPINA!=null) {
                        if (pBasics.isNotNullAndEmpty(TEFO_NO_AUTHORIZED_PROPINA.GetGratuity(paymentinfo)))
                            PROPOSETIP = java.lang.Double.valueOf(TEFO_NO_AUTHORIZED_PROPINA.GetGratuity(paymentinfo));
                    }

                    // transactionAmount is text parsed as a float. 20.00 approved plus 2.00
                    // gratuity on a 20.00 line gives 22.00 and 2.00 extra; 15.00 approved on a
                    // 20.00 line lowers it to 15.00 and marks the charge partial.
                    float NEW_AMMOUNT = Float.valueOf(paymentinfo.transactionAmount) + (float)PROPOSETIP;

                    // queda a false si el importe autorizado es menor que el del pago (parcial)
                    boolean importeCompleto = false;
                    if (NEW_AMMOUNT != ticketpago.getImporte()) {
                        if (NEW_AMMOUNT > ticketpago.getImporte()) {
                            // añadir a la propina
                            ANYADIR_GRATUITY += NEW_AMMOUNT-ticketpago.getImporte();
                            importeCompleto = true;
                        }
                        ticketpago.setImporte(NEW_AMMOUNT);
                        ticketpago.setTotalRecibido(NEW_AMMOUNT);
                        ticketpago.setImporteDivisa(NEW_AMMOUNT);
                    } else {
                        importeCompleto = true;
                    }

                    cTicket.SaveInfoPaymentToPago(paymentinfo, ticketpago);
                    
                    // Kept for OEPC_ForTips, which post-authorizes this base amount when a tip is
                    // refused.
                    THE_BASE_AMMOUNT = Float.valueOf(paymentinfo.transactionAmount);

                    if (NUM_PAGOS_TARJETA > 1) {
                        // tickets de tarjeta.
                        if (dDevices.LoadDeviceTEF() != null) {
                            cExporterPaymentSkeleton TEFO = cExporterPaymentSkeleton.instantiatePayment(dDevices.LoadDeviceTEF().getDeviceModel().getDeviceCode(), dDevices.LoadDeviceTEF().getPort());

                            // Vouchers print here, once per charge, only when several card lines
                            // are charged and the mode is not Never; a single charge's voucher is
                            // handled after saving.
                            if (TEFO.mustPrintVoucher() != pEnum.printVoucherEnum.Never) {
                                try {
                                    cPrintParser.PrintVoucher(cTicket.getzTicket(), TICKET, paymentinfo, true, cTicket.voucherKindEnum.bothCopy, false, isTipsEntered(paymentinfo),isTipsEnabled(TICKET));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    CobroTef(_PERSISTENCE_PAGADO, _PERSISTENTE_ELVALE, paymentinfo, importeCompleto);
                    break;
                // Denial voids the ticket's authorized payments, not only this one, before
                // reporting false; other results do the same.
                case Denied:
                    doVoid(false, null, new iVoidcompletedCallback() {
                        @Override
                        public void completed(boolean result) {
                            CobroRapidoListener(false);
                        }
                    });
                    break;

                default:
                    doVoid(false, null, new iVoidcompletedCallback() {
                        @Override
                        public void completed(boolean result) {
                            CobroRapidoListener(false);
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Result of a tip transaction. On success a new tip line is added with the last tip medium in
     * tm_MediosPago and THE_ENTERED_TIP, the payment data is stored and the charge loop continues.
     * On denial the operator is asked whether to finish without a tip: yes sends a
     * post-authorization for THE_BASE_AMMOUNT with no tip, answered in OEPC_ForNoAuthorizedTips;
     * no stores the payment data with flag "S" and continues.
     */
    cExporterPaymentSkeleton.OnExporterPaymentCallBack OEPC_ForTips = new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
        @Override
        public void onResult(Object sender, cExporterPaymentSkeleton.PaymentResult result, String errorMsg, int errorCode, final cTicket.PaymentStructCommon paymentinfo, final sdTicketPago ticketpago) {
            switch (result) {
                case Success:
                case PartialSuccess:
                    // apuntamos la propina como un pago más del ticket

                    gsGenericDataSource lCDS;
                    lCDS = new gsGenericDataSource(null);
                    lCDS.setConnectionId("main");
                    lCDS.setIsReadOnly(true);

                    lCDS.setQuery("SELECT * from tm_MediosPago");

                    lCDS.ActivateDataConnection();

                    Cursor CURSOR = lCDS.GetCursor().getCursor();
                    CURSOR.moveToFirst();

                    // Stays empty when no tip medium exists; the new line then gets an empty
                    // medium and no name or image.
                    String CODIGOPAGO = "";
                    while (!CURSOR.isAfterLast()) {
                        if (CURSOR.getString(CURSOR.getColumnIndex("Tipo")) != null)
                            if (CURSOR.getString(CURSOR.getColumnIndex("Tipo")).equals("P")) {
                                CODIGOPAGO = CURSOR.getString(CURSOR.getColumnIndex("Codigo"));
                            }
                        CURSOR.moveToNext();
                    }

                    // The tip line is added to TICKET with state "A" and the caja fallback "01",
                    // separately from the charged line.
                    sdTicketPago PROPINAPAGO = TICKET.AddLineaPago();

                    ContentValues CV = cTicket.GetMedioPagoByCodigo(CODIGOPAGO);

                    if (CV != null) {
                        PROPINAPAGO.setMedioPago_Nombre(CV.getAsString("Nombre"));
                        PROPINAPAGO.setMedioPago_Imagen(CV.getAsByteArray("Imagen"));
                    }

                    PROPINAPAGO.setMedioPago(CODIGOPAGO);
                    PROPINAPAGO.setTotalRecibido(THE_ENTERED_TIP);
                    PROPINAPAGO.setEstado("A");
                    PROPINAPAGO.setFechaCreacion(pBasics.getFieldFromDate(new Date()));
                    PROPINAPAGO.setUsuarioCreacion(cCore._CodigoUsuario);
                    PROPINAPAGO.setImporte(THE_ENTERED_TIP);

                    String _CAJA = gsConfigData.GetConfig("CAJA", "CAJA");

                    if (!pBasics.isNotNullAndEmpty(_CAJA)) _CAJA = "01";

                    PROPINAPAGO.setCajaCobro(_CAJA);
                    PROPINAPAGO.setDivisa(gsConfigData.GetConfig("CLNT", "DIVISA"));
                    PROPINAPAGO.setImporteDivisa(THE_ENTERED_TIP);

                    cTicket.SaveInfoPaymentToPago(paymentinfo, ticketpago);

                    if (NUM_PAGOS_TARJETA > 1) {
                        // tickets de tarjeta.
                        if (dDevices.LoadDeviceTEF() != null) {
                            cExporterPaymentSkeleton TEFO = cExporterPaymentSkeleton.instantiatePayment(dDevices.LoadDeviceTEF().getDeviceModel().getDeviceCode(), dDevices.LoadDeviceTEF().getPort());

                            if (TEFO.mustPrintVoucher() != pEnum.printVoucherEnum.Never) {
                                try {
                                    cPrintParser.PrintVoucher(cTicket.getzTicket(), TICKET, paymentinfo, true, cTicket.voucherKindEnum.bothCopy, false, isTipsEntered(paymentinfo),isTipsEnabled(TICKET));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    CobroTef(_PERSISTENCE_PAGADO, _PERSISTENTE_ELVALE, paymentinfo, true);
                    break;
                case Denied:
                    // se pregunta si se finaliza sin propina
                    boolean result__ = new pQuestion(cComponentsCommon.getMasterLanguageString("Guardar"), cComponentsCommon.getMasterLanguageString("¿Desea finalizar ahora la transacción sin propina?"), context).Run();
                    // pQuestion.Run is used synchronously here, so its answer is known before
                    // either branch runs.
                    if (result__) {
                        // se lanza la postautorización sin propina
                        gsDeviceTEF TEF = dDevices.LoadDeviceTEF();
                        final cExporterPaymentSkeleton TEFO_NO_AUTHORIZED_PROPINA = cExporterPaymentSkeleton.instantiatePayment(TEF.getDeviceModel().getDeviceCode(), TEF.getPort());

                        if (TEFO_NO_AUTHORIZED_PROPINA != null) {
                            TEFO_NO_AUTHORIZED_PROPINA.setExtraData(TICKET, ticketpago.getMedioPago(), cMain.USUARIO, cMain.USUARIO_NOMBRE);
                            TEFO_NO_AUTHORIZED_PROPINA.startPaymentProcedure(context);
                            TEFO_NO_AUTHORIZED_PROPINA.setOnExporterPaymentCallBack(OEPC_ForNoAuthorizedTips);

                            DecimalFormat dFormat = new DecimalFormat("0000000", psCommon.siodroidDecimalFormatSymbols);
                            DecimalFormat dFormat2 = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);

                            String TEF_INV = TICKET.GetCabecera().getCaja() + dFormat.format(TICKET.GetCabecera().getNumticket()) + dFormat2.format(ticketpago.getLinea());

                            TEFO_NO_AUTHORIZED_PROPINA.doPostAuth(context, pBasics.getFloatAsDouble(THE_BASE_AMMOUNT), 0.0, -1, TEF_INV, paymentinfo, ticketpago, true);
                            // Returns so the loop waits for the post-authorization result instead
                            // of continuing now.
                            return;
                        }
                    } else {
                        cTicket.SaveInfoPaymentToPago(paymentinfo, ticketpago, "S");
                        if (NUM_PAGOS_TARJETA > 1) {
                            // tickets de tarjeta.
                            if (dDevices.LoadDeviceTEF() != null) {
                                cExporterPaymentSkeleton TEFO = cExporterPaymentSkeleton.instantiatePayment(dDevices.LoadDeviceTEF().getDeviceModel().getDeviceCode(), dDevices.LoadDeviceTEF().getPort());

                                if (TEFO.mustPrintVoucher() != pEnum.printVoucherEnum.Never) {
                                    try {
                                        cPrintParser.PrintVoucher(cTicket.getzTicket(), TICKET, paymentinfo, true, cTicket.voucherKindEnum.bothCopy, false, isTipsEntered(paymentinfo),isTipsEnabled(TICKET));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        CobroTef(_PERSISTENCE_PAGADO, _PERSISTENTE_ELVALE, paymentinfo, true);
                    }
                    break;
            }
        }
    };

    /**
     * Result of the post-authorization without tip: approval stores the payment data, denial
     * stores it with flag "S"; both print a voucher per charge when several card lines exist and
     * continue the loop. Other results do nothing.
     */
    cExporterPaymentSkeleton.OnExporterPaymentCallBack OEPC_ForNoAuthorizedTips = new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
        @Override
        public void onResult(Object sender, cExporterPaymentSkeleton.PaymentResult result, String errorMsg, int errorCode, final cTicket.PaymentStructCommon paymentinfo, final sdTicketPago ticketpago) {
            switch (result) {
                case Success:
                case PartialSuccess:
                    cTicket.SaveInfoPaymentToPago(paymentinfo, ticketpago);
                    if (NUM_PAGOS_TARJETA > 1) {
                        // tickets de tarjeta.
                        if (dDevices.LoadDeviceTEF() != null) {
                            cExporterPaymentSkeleton TEFO = cExporterPaymentSkeleton.instantiatePayment(dDevices.LoadDeviceTEF().getDeviceModel().getDeviceCode(), dDevices.LoadDeviceTEF().getPort());

                            if (TEFO.mustPrintVoucher() != pEnum.printVoucherEnum.Never) {
                                try {
                                    cPrintParser.PrintVoucher(cTicket.getzTicket(), TICKET, paymentinfo, true, cTicket.voucherKindEnum.bothCopy, false, isTipsEntered(paymentinfo),isTipsEnabled(TICKET));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    CobroTef(_PERSISTENCE_PAGADO, _PERSISTENTE_ELVALE, paymentinfo, true);
                    break;
                case Denied:
                    cTicket.SaveInfoPaymentToPago(paymentinfo, ticketpago, "S");
                    if (NUM_PAGOS_TARJETA > 1) {
                        // tickets de tarjeta.
                        if (dDevices.LoadDeviceTEF() != null) {
                            cExporterPaymentSkeleton TEFO = cExporterPaymentSkeleton.instantiatePayment(dDevices.LoadDeviceTEF().getDeviceModel().getDeviceCode(), dDevices.LoadDeviceTEF().getPort());

                            if (TEFO.mustPrintVoucher() != pEnum.printVoucherEnum.Never) {
                                try {
                                    cPrintParser.PrintVoucher(cTicket.getzTicket(), TICKET, paymentinfo, true, cTicket.voucherKindEnum.bothCopy, false, isTipsEntered(paymentinfo),isTipsEnabled(TICKET));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    CobroTef(_PERSISTENCE_PAGADO, _PERSISTENTE_ELVALE, paymentinfo, true);
                    break;
            }
        }
    };

    /**
     * Result of a void sent by doVoid. On success it finds the voidInfoPayment entry with the
     * line's PAYMENT_ID, records the void's payment data on it and appends a negative mirror line
     * in state "T" with the same medium, caja and voucher. Lines with that reference become "T", a
     * void voucher prints unless the mode is Never, and doVoid runs again or the callback gets
     * true. Failure shows a message and gives the callback false.
     */
    cExporterPaymentSkeleton.OnExporterPaymentCallBack OEPB_VOID = new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
        @Override
        public void onResult(Object sender, cExporterPaymentSkeleton.PaymentResult result, String errorMsg, int errorCode, final cTicket.PaymentStructCommon paymentinfo, final sdTicketPago ticketpago) {

            // Read before any changes, so the void voucher shows the amount of the voided line.
            final String VOID_AMOUNT = ticketpago.getPAYMENT_AMOUNT();

            switch (result) {
                case Success:
                case PartialSuccess:
                    cTicket.zTicket.VoidInfoPayment _infopayment = null;
                    // If several entries share the reference, the last one is used.
                    for (cTicket.zTicket.VoidInfoPayment I : voidInfoPayment) {
                        if (pBasics.isEquals(I.infopaymentOriginal.referenceNumber, ticketpago.getPAYMENT_ID()))
                            _infopayment = I;
                    }

                    if (paymentinfo != null) {
                        // The void's payment data takes the original line's amount, and onlyAuth
                        // is cleared on the copy stored in the entry.
                        paymentinfo.transactionAmount = ticketpago.getPAYMENT_AMOUNT();
                        if (_infopayment != null) {
                            _infopayment.infopaymentNew = new cTicket.PaymentStructCommon();
                            cTicket.DuplicateInfoPayment(paymentinfo, _infopayment.infopaymentNew);
                            _infopayment.infopaymentNew.onlyAuth = false;

                            // vamos a añadir un pago negativo de anulación.
                            sdTicketPago CPAGO = TICKET.AddLineaPago();
                            // The mirror line is filled between Freeze and UnFreeze, as the ticket
                            // itself is edited elsewhere in this class.
                            CPAGO.Freeze();

                            CPAGO.setLinea(TICKET.GetPagosTicket().size() - 1);
                            CPAGO.setFechaCreacion(pBasics.getFieldFromDate(new Date()));
                            CPAGO.setUsuarioCreacion(cCore._CodigoUsuario);

                            CPAGO.setMedioPago(ticketpago.getMedioPago());

                            ContentValues CV = cTicket.GetMedioPagoByCodigo(CPAGO.getMedioPago());

                            if (CV != null) {
                                CPAGO.setMedioPago_Nombre(CV.getAsString("Nombre"));
                                CPAGO.setMedioPago_Imagen(CV.getAsByteArray("Imagen"));
                            }

                            // Amount, currency amount and received amount are negated copies, so a
                            // 25.00 payment and its void add up to 0.00.
                            CPAGO.setImporte(-ticketpago.getImporte());

                            CPAGO.setDivisa(ticketpago.getDivisa());
                            CPAGO.setImporteDivisa(-ticketpago.getImporteDivisa());

                            CPAGO.setTotalRecibido(-ticketpago.getTotalRecibido());
                            CPAGO.setEstado("T");
                            CPAGO.setCajaCobro(ticketpago.getCajaCobro());

                            CPAGO.setCajaParte(null);
                            CPAGO.setCodigoParte(0);
                            CPAGO.setVale(ticketpago.getVale());

                            cTicket.SaveInfoPaymentToPago(_infopayment.infopaymentNew, CPAGO);

                            // Whatever SaveInfoPaymentToPago left in PAYMENT_AMOUNT gets a leading
                            // minus sign.
                            String payment_amount = CPAGO.getPAYMENT_AMOUNT();
                            CPAGO.setPAYMENT_AMOUNT("-" + payment_amount);


                            CPAGO.UnFreeze();
                        }
                    }

                    //Marco como T todos los que tienen ese ID
                    for (sdTicketPago CPAGO : TICKET.GetPagosTicket()) {
                        // State "T" keeps these lines out of doVoid's next scan, which takes only
                        // state "A", and out of its final removal, which keeps only "T".
                        if (pBasics.isEquals(CPAGO.getPAYMENT_ID(), _infopayment.infopaymentOriginal.referenceNumber))
                            CPAGO.setEstado("T");
                    }

                    if (dDevices.LoadDeviceTEF() != null) {
                        cExporterPaymentSkeleton TEFOVOID = cExporterPaymentSkeleton.instantiatePayment(dDevices.LoadDeviceTEF().getDeviceModel().getDeviceCode(), dDevices.LoadDeviceTEF().getPort());

                        // The void voucher prints both copies with the original amount unless the
                        // terminal's mode is Never.
                        if (TEFOVOID.mustPrintVoucher() != pEnum.printVoucherEnum.Never) {
                            try {
                                cPrintParser.PrintVoucher(cTicket.getzTicket(), TICKET, paymentinfo, true, cTicket.voucherKindEnum.bothCopy, false, true,false,Double.valueOf(VOID_AMOUNT));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // In a multi-void run the next pass picks the next unrecorded payment, and the
                    // original callback is passed on.
                    if (!SINGLE_VOID) {
                        // se sigue con el siguiente pago a anular
                        doVoid(false, null, voidcompletedCallback);
                    } else {
                        if (voidcompletedCallback != null) voidcompletedCallback.completed(true);
                    }
                    break;
                default:
                    // The callback gets false only after the message is acknowledged, and the void
                    // chain stops here.
                    pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("ERROR_GATEWAY_VOID"), pEnum.MensajeKind.Error, new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {
                            if (voidcompletedCallback != null) voidcompletedCallback.completed(false);
                        }
                    });
                    break;
            }
        }
    };
}
