package com.zenvatix.siodroid;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.components.devices.gsDeviceDRA;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDevicePRTStatus;
import com.zenvatix.siobase.components.devices.gsDeviceVFD;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.components.cTicketLineasCobro;
import com.zenvatix.siodroid.components.cTicketPreview;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cPersistMedios;
import com.zenvatix.siodroid.exporters.cExporterPaymentSkeleton;
import java.text.DecimalFormat;

/**
 * Payment screen for one ticket. It shows the ticket total, the amount paid and the amount still
 * owed or to return, and finishes the charge through cCobroRapido.
 */
public class pCobro extends cSiodroidActivity {

    cCobroRapido CR;
    private cTicketVista CTICKET;
    private cTicketLineasCobro CLINEASCOBRO;
    private cTicketPreview CTICKETPREVIEW;
    private TextView val_importeTicket;
    private TextView val_importeCobrado;
    private TextView val_importePendiente;
    private TextView lit_importePendiente;
    /**
     * Multiplier applied to every displayed amount and to getPendiente. Payment and ticket amounts
     * themselves stay unconverted.
     */
    float currencyConversion;
    private DecimalFormat nFormat;
    private sdTicket TICKET;
    private Context context;
    gsDeviceVFD DeviceVFD;
    gsDeviceDRA DeviceDRA;
    private boolean RECOBRO;
    cExporterPaymentSkeleton mEXPY = null;

    protected Intent callingIntent;

    gsActionBar ABAR = null;
    gsAction ACTION_FRACCIONAR = null;

    /**
     * Set just before CR.doFinalizar and cleared in its result listener. While it is set,
     * doFinalizar0 returns at once, so a second tap cannot start a second charge.
     */
    private boolean IS_COBRANDO = false;

    public interface IReadyToFinalizeListener {
        void CurrentStatus(ReadyToFinalizeListenerEnum status);
    }

    public enum ReadyToFinalizeListenerEnum {OK, AskForCustomer, Abort}

    /**
     * Finalizes only when isReadyToFinalize allows it. With AskForCustomer it first opens the
     * customer picker. With Abort nothing happens.
     */
    private void doFinalizar(final sdTicketPago ELVALE) {
        isReadyToFinalize(this, TICKET, new IReadyToFinalizeListener() {
            @Override
            public void CurrentStatus(ReadyToFinalizeListenerEnum rtfle) {
                switch (rtfle) {
                    case OK:
                        doFinalizar0(ELVALE);
                        break;
                    case AskForCustomer:
                        CTICKET.PARENTACTIVITY = pCobro.this;
                        CTICKET.ShowViewClientes(new cTicketVista.IShowViewClientesCallback() {
                            @Override
                            public void WindowClosed(boolean esta_seguro) {
                                if (esta_seguro) {
                                    // Posted to the main looper so doFinalizar0 always runs on the
                                    // UI thread, whatever thread delivers WindowClosed.
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            doFinalizar0(ELVALE);
                                        }
                                    });
                                } else {
                                    // The picker was closed without confirming, so the ticket
                                    // stays open and only a notice is shown.
                                    pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"),
                                            cCore.getMasterLanguageString("ERROR_PERU_TICKET_SUPERAIMPORTE"), pEnum.MensajeKind.Information);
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

    private void doFinalizar0(final sdTicketPago ELVALE) {

        // Protect
        if (IS_COBRANDO) return;

        //Si la impresion no esta activa ni forzada no se comprueba la impresora
        gsDevicePRT TIKPRINTER = dDevices.LoadDeviceTIKorPRT();
        // The printer is passed as null unless ALWAYS_PRINT is on, printing is forced, or
        // CAJA/IMPRACTIVA is "S". The charge starts only on Status.Ok. Any other status leaves the
        // ticket unpaid and IS_COBRANDO false.
        gsDevicePRTStatus.getPrinterStatusAndQuestion((!gsRegionData.GetConfigBoolean("ALWAYS_PRINT") && !cCommon.IsPrintingForced() && !pBasics.isEquals("S", gsConfigData.GetConfig("CAJA", "IMPRACTIVA"))) ? null : TIKPRINTER, new gsDevicePRTStatus.PrinterStatusListener() {
            @Override
            public void onResult(gsDevicePRTStatus.Status mStatus) {
                if (mStatus == gsDevicePRTStatus.Status.Ok) {
                    CR = new cCobroRapido();
                    CR.mEXPY = mEXPY;
                    CR.CTICKETPREVIEW = CTICKETPREVIEW;
                    CR.DeviceDRA = DeviceDRA;
                    CR.DeviceVFD = DeviceVFD;
                    CR.RECOBRO = RECOBRO;
                    CR.TICKET = TICKET;
                    CR.context = context;
                    CR.setOnCobroRapidoListener(new cCobroRapido.OnCobroRapidoListener() {
                        @Override
                        public void onResult(Object data, boolean result) {
                            // Cleared before either branch, so a failed charge can be retried from
                            // this screen.
                            IS_COBRANDO = false;
                            if (result) {
                                Log.d("DOFINALIZAR1", "EL importe es " + TICKET.GetCabecera().getImporte());
                                endExecution();
                            } else {
                                // On failure the screen is refreshed from the ticket, which may
                                // already hold partial payments.
                                ShowInfoTicket();
                                CLINEASCOBRO.ShowTicket(TICKET);                        }
                        }
                    });
                    CR.setOnRecalcularCambioActionHandler(new cCobroRapido.RecalcularCambioActionHandler() {
                        @Override
                        public void OnRecalcular(Object data) {
                            ShowInfoTicket();
                            CLINEASCOBRO.ShowTicket(TICKET);
                        }
                    });

                    // Raised only after both listeners are attached, right before the charge
                    // starts.
                    IS_COBRANDO = true;

                    CR.doFinalizar(ELVALE);
                    Log.d("DOFINALIZAR0", "EL importe es " + TICKET.GetCabecera().getImporte());
                }
            }
        }, context);

    }

    /**
     * A normal charge returns result code 2 with COBRADO=true. A re-charge (RECOBRO) just finishes
     * and sets no result.
     */
    private void endExecution() {
        if (!RECOBRO) {
            this.callingIntent = new Intent();
            this.callingIntent.putExtra("COBRADO", true);

            if (CTICKETPREVIEW != null) CTICKETPREVIEW.Destroy();
            CTICKETPREVIEW = null;
            if (CLINEASCOBRO != null) CLINEASCOBRO.Destroy();
            CLINEASCOBRO = null;

            setResult(2, this.callingIntent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Same exit as endExecution, but it reports COBRADO=false.
     */
    private void endProforma() {
        if (!RECOBRO) {
            this.callingIntent = new Intent();
            this.callingIntent.putExtra("COBRADO", false);

            if (CTICKETPREVIEW != null) CTICKETPREVIEW.Destroy();
            CTICKETPREVIEW = null;
            if (CLINEASCOBRO != null) CLINEASCOBRO.Destroy();
            CLINEASCOBRO = null;

            setResult(2, this.callingIntent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Sums tip payments, meaning payment methods of type "P". Payments in state "D" are skipped
     * here and in every other total on this screen.
     */
    protected Float getTipValue() {
        Float rettip = 0.0f;
        if (TICKET != null)
            for (sdTicketPago CPAGOT : TICKET.GetPagosTicket())
                if (!pBasics.isEquals(CPAGOT.getEstado(), "D"))
                    if (isPropina(CPAGOT.getMedioPago()))
                        rettip += CPAGOT.getImporte();
        return rettip;
    }
    protected boolean isTipEntered() {
        boolean rettip = false;
        if (TICKET != null)
            for (sdTicketPago CPAGOT : TICKET.GetPagosTicket())
                if (!pBasics.isEquals(CPAGOT.getEstado(), "D"))
                    if (isPropina(CPAGOT.getMedioPago()))
                        rettip = true;
        return rettip;
    }

    /**
     * Sums fee payments, meaning payment methods of type "F", skipping state "D".
     */
    protected Float getFeeValue() {
        Float rettip = 0.0f;
        if (TICKET != null)
            for (sdTicketPago CPAGOT : TICKET.GetPagosTicket())
                if (!pBasics.isEquals(CPAGOT.getEstado(), "D"))
                    if (isFee(CPAGOT.getMedioPago()))
                        rettip += CPAGOT.getImporte();
        return rettip;
    }

    /**
     * Manual when there are more fee payments than payments made with the fee-over method.
     * Example: 2 fees and 1 over-method payment gives true, and 1 of each gives false. Over-method
     * payments count even when they are not fees.
     */
    protected boolean isManualFeeEntered() {
        boolean manual = false;
        String over_method = cTicket.GetFeeOverPaymentMethod();

        int nfees = 0;
        int nover = 0;
        if(TICKET != null) {
            for(sdTicketPago CPAGOT: TICKET.GetPagosTicket()) {
                if (!pBasics.isEquals(CPAGOT.getEstado(), "D")) {
                    if (isFee(CPAGOT.getMedioPago()))
                        nfees++;
                    if(pBasics.isEquals(CPAGOT.getMedioPago(), over_method))
                        nover++;
                }


            }
        }

        if (nfees > nover) manual = true;

        return manual;

    }

    private void ShowInfoTicket() {
        if (TICKET != null) {
            Log.v("pCobro", "ShowInfoTicket CALLED");

            Float fImporteTicket = TICKET.GetCabecera().getImporte();

            // Splitting is offered only for a positive ticket total.
            if(fImporteTicket <= 0 && ACTION_FRACCIONAR != null) {
                ACTION_FRACCIONAR.setIsEnabled(false);
                if (ABAR != null) ABAR.UpdateMenu();
            } else {
                if(ACTION_FRACCIONAR != null) {
                    ACTION_FRACCIONAR.setIsEnabled(true);
                    if (ABAR != null) ABAR.UpdateMenu();
                }
            }

            //No fraccionar en regimen fiscal belga
            if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
                if(ACTION_FRACCIONAR != null) {
                    ACTION_FRACCIONAR.setIsEnabled(false);
                    if (ABAR != null) ABAR.UpdateMenu();
                }
            }

            // The paid amount below excludes tips and fees, so they are added to the shown total
            // to keep both figures comparable.
            fImporteTicket += getTipValue() + getFeeValue(); //Le sumamos la propina y la comision porque esta informacion hay que mostrarla tambien
            String Ticket_Val;
            Ticket_Val = nFormat.format(fImporteTicket * currencyConversion);
            val_importeTicket.setText(Ticket_Val);

            float factual = 0;
            if (TICKET != null) {
                for (sdTicketPago CPAGOT : TICKET.GetPagosTicket())
                    if (!pBasics.isEquals(CPAGOT.getEstado(), "D")) {
                        if (!isPropina(CPAGOT.getMedioPago()) && !isFee(CPAGOT.getMedioPago()))
                            factual += CPAGOT.getImporte();
                    }
            }

            String Cobrado_Val;
            Cobrado_Val = nFormat.format(factual * currencyConversion);
            val_importeCobrado.setText(Cobrado_Val);
            // A negative value means money is still owed. Example: total 10, tip 1 and paid 8 at
            // conversion 1 give -3, shown as 3 pending.
            float flack = (factual * currencyConversion) - (fImporteTicket * currencyConversion);
            if (flack < 0) {

                if (findViewById(R.id.ll_totalpendiente) != null)
                    findViewById(R.id.ll_totalpendiente).setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablepaymentregionpending", "")));

                lit_importePendiente.setText(R.string.Falta_por_Pagar_);
                lit_importePendiente.setTextColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "paymentpendingtextcolor", ""));

                val_importePendiente.setTextColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "paymentpendingtextcolor", ""));
                val_importePendiente.setText(nFormat.format(Math.abs(flack)));

            } else {
                if (findViewById(R.id.ll_totalpendiente) != null)
                    findViewById(R.id.ll_totalpendiente).setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablepaymentregioncovered", "")));

                lit_importePendiente.setText(R.string.Total_a_Devolver_);
                lit_importePendiente.setTextColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "paymentcompletedtextcolor", ""));

                val_importePendiente.setTextColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "paymentcompletedtextcolor", ""));

                // The change is recomputed from unconverted amounts and formatted with
                // cMain.nFormat.
                float famount = TICKET.GetCabecera().getImporte();
                float block;
                famount += getTipValue() + getFeeValue();

                float factual1 = 0;
                if (TICKET != null) {
                    for (sdTicketPago CPAGOT : TICKET.GetPagosTicket())
                        if (!pBasics.isEquals(CPAGOT.getEstado(), "D")) {
                            if (!isPropina(CPAGOT.getMedioPago()) && !isFee(CPAGOT.getMedioPago()))
                                factual1 += CPAGOT.getImporte();
                        }
                }

                block = factual1 - famount;

                val_importePendiente.setText(cMain.nFormat.format(Math.abs(block)));
            }
            VFD_Preview();
        } else {
            // With no ticket, all amounts are blanked, the pending style is shown and the display
            // is cleared.
            if (findViewById(R.id.ll_totalpendiente) != null)
                findViewById(R.id.ll_totalpendiente).setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablepaymentregionpending", "")));
            val_importeTicket.setText("");
            val_importeCobrado.setText("");
            val_importePendiente.setText("");
            lit_importePendiente.setText(R.string.Falta_por_Pagar_);
            lit_importePendiente.setTextColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "paymentpendingtextcolor", ""));

            val_importePendiente.setTextColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "paymentpendingtextcolor", ""));
            VFD_Clear();
        }
    }

    private boolean isPropina(String mp) {
        if (pBasics.isEquals(cPersistMedios.getTipo(mp), "P"))
            return true;
        return false;
    }

    private boolean isFee(String mp) {
        if (pBasics.isEquals(cPersistMedios.getTipo(mp), "F"))
            return true;
        return false;
    }

    /**
     * Amount still owed in converted currency. It is positive while unpaid and negative when
     * change is due, and 0 with no ticket.
     */
    private float getPendiente() {
        float fImporteTicket = 0;
        float fImportePropina = 0;
        float fImporteComision = 0;

        if (TICKET == null)
            return 0;

        for (sdTicketPago CPAGOT : TICKET.GetPagosTicket())
            if (!pBasics.isEquals(CPAGOT.getEstado(), "D")) {
                // A method has one type, so each payment lands in exactly one of the three sums.
                if (!isPropina(CPAGOT.getMedioPago()) && !isFee(CPAGOT.getMedioPago()))
                    fImporteTicket += CPAGOT.getImporte();
                else if (isPropina(CPAGOT.getMedioPago()))
                    fImportePropina += CPAGOT.getImporte();
                else if (isFee(CPAGOT.getMedioPago()))
                    fImporteComision += CPAGOT.getImporte();
            }

        fImporteTicket *= currencyConversion;

        // Only the target total is rounded, to cMain.currencyDecimals places. Example: header 10,
        // tip 1 and paid 8 at conversion 1 return 3.
        float factual2 = pBasics.round(((TICKET.GetCabecera().getImporte() + fImportePropina + fImporteComision) * currencyConversion), pBasics.pow(10.0, cMain.currencyDecimals));

        return factual2 - fImporteTicket;
    }

}
