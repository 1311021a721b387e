package com.zenvatix.siodroid;

import android.content.Context;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cBotoneraCobro;
import com.zenvatix.siodroid.components.cTicketLineasCobro;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cPersistMedios;
import com.zenvatix.siodroid.helpers.cCobroDevoluiva;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class pCobro extends cSiodroidActivity {

    private Context context;
    private Integer CODIGO;
    private String CAJA;

    private cTicketLineasCobro CLINEASCOBRO;
    private cBotoneraCobro CBOTONERACOBRO;

    private DecimalFormat nFormat;
    private TextView val_dividirTicket;
    private Spinner spinDivisa;

    private sdTicket TICKET;

    /**
     * Turns the keypad entry into a payment line for payment method MEDIO, branching on its type.
     * An unknown type only clears the entry. "A" needs a client on the ticket, "V" is a voucher,
     * "R" is converted by rate, "P" is a tip and "F" is a fee. Any other type is an ordinary
     * payment.
     */
    private void AddLineaPago(String MEDIO) {

        String tipoMedio = cPersistMedios.getTipo(MEDIO);

        if (tipoMedio == null) {
            CBOTONERACOBRO.clearValue();
            return;
        }

        if (pBasics.isEquals(tipoMedio, "A")) {
            if (!pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getCliente())) {
                pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString("No puede aplicar una forma de pago aplazada si no tiene un cliente asignado al ticket."));
                CBOTONERACOBRO.clearValue();
                return;
            }
        }

        double VALOR = 0;

        try {
            // If the entry does not parse, VALOR stays 0, which the voucher branch treats as "no
            // voucher code entered".
            VALOR = Double.valueOf(CBOTONERACOBRO.getValueAsString());
        } catch (Exception ex) {

        }

        if (pBasics.isEquals(tipoMedio, "V")) {

            // Rendimos vale
            float vPendiente = getPendiente();

            // Pending 0 means an exact payment, so there is nothing for a voucher to cover or
            // issue. A negative pending is change owed, and it becomes a new voucher. For example,
            // pending -3.50 issues a voucher of 3.50 and finalizes the ticket.
            if (vPendiente == 0) {
                // No se puede utilizar vale
                pMessage.ShowMessage(this.context,
                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.No_se_puede_utilizar_la_formade_pago_VALE_el_tickets_de_cobro_exacto_));

                CBOTONERACOBRO.clearValue();
                return;
            } else if (vPendiente < 0) {
                // Generar vale
                String MsgCaption = cCommon.getLanguageString(R.string.Informacion_al_usuario);
                String MsgText = cCommon.getLanguageString(R.string._Desea_finalizar_el_ticket__imprimirlo_y_generar_un_vale_de);

                MsgText = MsgText + " " + nFormat.format(Math.abs(getPendiente())) + "?";
                pQuestion vQ = new pQuestion(MsgCaption, MsgText, this.context);

                if (vQ.Run()) {
                    sdTicketPago vTP = CLINEASCOBRO.AddProductoVale(MEDIO, -vPendiente);
                    doFinalizar(vTP);
                    CBOTONERACOBRO.clearValue();
                    ShowInfoTicket();
                } else {
                    CBOTONERACOBRO.clearValue();
                }
                return;
            } else if (vPendiente > 0) {
                // Utilizar vale
                if (VALOR == 0) {
                    pMessage.ShowMessage(
                            this.context,
                            cCommon.getLanguageString(R.string.Informacion_al_usuario),
                            cCommon.getLanguageString(R.string.Introduza_antes_el_codigo_del_vale_a_utilizar_));

                    CBOTONERACOBRO.clearValue();
                    return;
                } else {
                    // The voucher is looked up asynchronously. The keypad is cleared and the
                    // method returns at once, so the callback below runs later and must not rely
                    // on keypad state.
                    cTicket.zTicket.ValeStruct VS = cTicket.getzTicket().DesglosaCodigoVale(VALOR);

                    final cDBTicket.cCommGetValeData vCVasync = new cDBTicket.cCommGetValeData();
                    vCVasync.TRAINING = cMain.TRAINING;
                    vCVasync.CAJA = VS.CAJA;
                    try {
                        // A document part that is not numeric is looked up as code 0.
                        vCVasync.CODIGO = Integer.valueOf(VS.DOCUMENTO);
                    } catch (Exception e) {
                        vCVasync.CODIGO = 0;
                    }
                    vCVasync.TIPO = Integer.valueOf(VS.KIND);
                    vCVasync.LEGACY = VS.LEGACY;

                    cDBTicket.cCommGetVale vAsync = new cDBTicket.cCommGetVale();

                    vAsync.SetOncCommGetValeCompleted(new cDBTicket.OncCommGetValeCompleted() {
                        @Override
                        public void onCompleted(syTickets.syResult result, sdTicketPago payment) {

                            if (payment != null) {
                                // Comprobamos que no se haya utilizado
                                String CODIGOVALE = cTicket.getzTicket().ComponeCodigoVale(VS.KIND, VS.CAJA, Double.valueOf(VS.DOCUMENTO));

                                boolean DUPPLICATED = false;
                                // A voucher counts as already used only if a payment line with the
                                // same code is not in state "D". Lines in state "D" do not block
                                // reuse.
                                for (sdTicketPago TP : TICKET.GetPagosTicket()) {
                                    if (pBasics.isEquals(TP.getVale(), CODIGOVALE))
                                        if (!pBasics.isEquals(TP.getEstado(), "D")) {
                                            DUPPLICATED = true;
                                            break;
                                        }
                                }

                                if (DUPPLICATED) {
                                    // Vale utilizado
                                    pMessage.ShowMessage(
                                            pCobro.this.context,
                                            cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                            cCommon.getLanguageString(R.string.Vale_ya_utilizado_));
                                    return;
                                }

                                CLINEASCOBRO.AddProductoUsoVale(MEDIO, payment.getTotalRecibido(), CODIGOVALE);
                                CBOTONERACOBRO.clearValue();
                                ShowInfoTicket();
                            } else {
                                // Vale no localizado
                                pMessage.ShowMessage(
                                        pCobro.this.context,
                                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                        cCommon.getLanguageString(R.string.Vale_no_localizado_));

                                CBOTONERACOBRO.clearValue();
                            }

                        }
                    });

                    vAsync.execute(vCVasync);
                }
                // This runs before the lookup callback, so even the duplicate-voucher path, which
                // does not clear the entry itself, leaves the keypad empty.
                CBOTONERACOBRO.clearValue();
                return;
            }
        }

        // From here the entry is read as a float, separately from the double VALOR used for
        // voucher codes.
        float FVALUE = CBOTONERACOBRO.getValueAsFloat();

        if (pBasics.isEquals(tipoMedio, "R")) {
            // caso de que el valor leido sea 0, entonces ponemos un 1, sino calculamos su importe en función del cambio del dia
            if (FVALUE == 0) FVALUE = 1;
            FVALUE = FVALUE * cPersistMedios.getValor(MEDIO);
        } else if (FVALUE == 0) {
            if (!pBasics.isEquals(tipoMedio, "P"))
                FVALUE = getPendiente();
        }

        // Caso especial PROPINA
        if (pBasics.isEquals(cTicket.getTipoMedio(MEDIO), "P")) {
            if (FVALUE != 0) {

                // Only one tip line is allowed per ticket.
                if (isTipEntered()) {
                    pMessage.ShowMessage(
                            this.context,
                            cCommon.getLanguageString(R.string.Informacion_al_usuario),
                            cCommon.getLanguageString(R.string.Solo_se_permite_una_linea_de_tipo_propina_));
                    CBOTONERACOBRO.clearValue();
                    return;
                } else {

                    // A tip above the recommended maximum needs confirmation. Declining returns
                    // without clearing the keypad, so the amount can be edited.
                    if (Math.abs(FVALUE) > Math.abs(GetMaxReomendedTip(TICKET))) {
                        String MsgCaption = cCommon.getLanguageString(R.string.Informacion_al_usuario);
                        String MsgText = cCommon.getLanguageString("MAX_TIP_REACHED");
                        pQuestion vQ = new pQuestion(MsgCaption, MsgText, this.context);

                        if (!vQ.Run())
                            return;
                    }

                    CLINEASCOBRO.AddProducto(MEDIO, FVALUE, CURRENTDIVISA);
                    CBOTONERACOBRO.clearValue();
                    ShowInfoTicket();
                }

            } else {
                if (FVALUE == 0) {
                    if (isTipEntered()) {
                        pMessage.ShowMessage(
                                this.context,
                                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(R.string.Solo_se_permite_una_linea_de_tipo_propina_));
                        CBOTONERACOBRO.clearValue();
                        return;
                    } else {

                        // When the customer has overpaid, the surplus becomes the tip and the
                        // ticket is finalized. For example, pending -2.00 adds a tip of 2.00.
                        if (getPendiente() < 0) {
                            // existe sobrante

                            String MsgCaption = cCommon.getLanguageString(R.string.Informacion_al_usuario);
                            String MsgText = cCommon.getLanguageString(R.string._Desea_aplicar_el_sobrante_de);
                            MsgText = MsgText + " " + nFormat.format(Math.abs(getPendiente())) + " " + cCommon.getLanguageString(R.string.a_propina__finalizar_el_ticket_e_imprimirlo_);
                            pQuestion vQ = new pQuestion(MsgCaption, MsgText, this.context);
                            if (vQ.Run()) {
                                if (Math.abs(getPendiente()) > Math.abs(GetMaxReomendedTip(TICKET))) {
                                    String MsgCaption2 = cCommon.getLanguageString(R.string.Informacion_al_usuario);
                                    String MsgText2 = cCommon.getLanguageString("MAX_TIP_REACHED");
                                    pQuestion vQ2 = new pQuestion(MsgCaption2, MsgText2, this.context);

                                    if (!vQ2.Run()) {
                                        return;
                                    }
                                }

                                CLINEASCOBRO.AddProducto(MEDIO, -getPendiente(), CURRENTDIVISA);
                                doFinalizar(null);
                                CBOTONERACOBRO.clearValue();
                                ShowInfoTicket();
                            } else {
                                CBOTONERACOBRO.clearValue();
                            }
                        } else {
                            SetPropina();
                            CBOTONERACOBRO.clearValue();
                        }
                    }

                }
            }
        } else if(pBasics.isEquals(cTicket.getTipoMedio(MEDIO),"F")){
        	// Fees read the raw entry, so an empty entry is rejected instead of defaulting to the
        	// pending amount.
        	float MyAmount = CBOTONERACOBRO.getValueAsFloat();
            if(MyAmount != 0){
                CLINEASCOBRO.AddProducto(MEDIO, MyAmount, CURRENTDIVISA);
                CBOTONERACOBRO.clearValue();
            } else {
                pMessage.ShowMessage(
                        this.context,
                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString("NO_FEE_WITHOUT_VALUE"), pEnum.MensajeKind.Alert);
                CBOTONERACOBRO.clearValue();
            }

        } else {
            if (FVALUE != 0) {

                // Aplicación de fees
                if (cTicket.IsFeesEnabled() && !isManualFeeEntered() && cTicket.MustApplyFee(MEDIO, FVALUE)) {
                    String feePaymentMethod = cTicket.GetFeePaymentMethod();
                    float feeAmount = cTicket.GetFeeCalculatedAmount(MEDIO, FVALUE);

                    CLINEASCOBRO.AddProducto(feePaymentMethod, feeAmount, CURRENTDIVISA);

                    // The amount is derived again from the keypad with the same rules as above.
                    // Keep both blocks in sync when changing either.
                    FVALUE = CBOTONERACOBRO.getValueAsFloat();

                    if (pBasics.isEquals(tipoMedio, "R")) {
                        // caso de que el valor leido sea 0, entonces ponemos un 1, sino calculamos su importe en función del cambio del dia
                        if (FVALUE == 0) FVALUE = 1;
                        FVALUE = FVALUE * cPersistMedios.getValor(MEDIO);
                    } else if (FVALUE == 0) {
                        if (!pBasics.isEquals(tipoMedio, "P"))
                            FVALUE = getPendiente();
                    }
                }

                if (CLINEASCOBRO != null)
                    CLINEASCOBRO.AddProducto(MEDIO, FVALUE, CURRENTDIVISA);
            }
            CBOTONERACOBRO.clearValue();
        }
    }

    /**
     * Returns the tip warning threshold: the ticket total rounded to a whole unit, times the
     * TIPS_PORCENTAJEAVISO percentage. For example, total 47.60 rounds to 48, and at 10 the
     * threshold is 4.8. A missing or unparsable setting returns 999999999, which turns the warning
     * off in practice.
     */
    double GetMaxReomendedTip(sdTicket TICKET) {
        double result = Math.round(TICKET.GetCabecera().getImporte());

        String v = gsConfigData.GetConfig("CLNT", "TIPS_PORCENTAJEAVISO");
        if (!pBasics.isNotNullAndEmpty(v))
            return 999999999;
        else {
            double vP;
            try {
                vP = Double.valueOf(v);
            } catch (Exception ex) {
                return 999999999;
            }

            return result * vP / 100;
        }
    }

	/*
     * Funciones de acciones especiales
	 */

    cCobroDevoluiva cAMS00 = null;

    /**
     * Only "DEVOLUIVA" is handled. Any other key does nothing.
     */
    private void AddOtherAction(String ActionKey) {

        if (pBasics.isEquals("DEVOLUIVA", ActionKey)) {
            cAMS00 = new cCobroDevoluiva(this.context, this.context);
            if (TICKET.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER") != null)
                cAMS00.CodigoActual = TICKET.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER").getValor();
            cAMS00.setCardCaption(cCommon.getLanguageString(R.string.devoluiva_customer));
            cAMS00.setCardKind(pEnum.CardKind.Unbound);
            cAMS00.setCardParent(this.context);
            cAMS00.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
                @Override
                public Boolean ValueButtonClick(Object sender, int ButtonIndex, ArrayList<String> ValuesEntered) {
                    // Button 0 with a value stores the customer and resets DEVOLUIVA_LINKED to
                    // "N". An empty value, or any other button, offers to remove both keys, but
                    // only if a customer is already set.
                    if (ButtonIndex == 0) {
                        if (pBasics.isNotNullAndEmpty(cAMS00.GetCurrentValue())) {
                            TICKET.SetInfoExtraTicket("DEVOLUIVA_CUSTOMER", cAMS00.GetCurrentValue());
                            TICKET.SetInfoExtraTicket("DEVOLUIVA_LINKED", "N");
                            CLINEASCOBRO.GetAdapter().notifyDataSetChanged();
                        } else if (TICKET.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER") != null) {
                            // Pregunte si eliminar la asociación
                            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Esta_operacion_no_se_puede_deshacer_), cCommon.getLanguageString(R.string._Desea_eliminar_la_asignacion_de_customer_devoluiva), pCobro.this.context, new pQuestion.OnDialogResult() {
                                @Override
                                public void onResult(Object Sender, pQuestion.DialogResult R) {
                                    if (R == pQuestion.DialogResult.OK) {
                                        TICKET.DeleteInfoExtraTicket("DEVOLUIVA_CUSTOMER");
                                        TICKET.DeleteInfoExtraTicket("DEVOLUIVA_LINKED");
                                        CLINEASCOBRO.GetAdapter().notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    } else {
                        if (TICKET.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER") != null) {
                            // Pregunte si eliminar la asociación
                            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Esta_operacion_no_se_puede_deshacer_), cCommon.getLanguageString(R.string._Desea_eliminar_la_asignacion_de_customer_devoluiva), pCobro.this.context, new pQuestion.OnDialogResult() {
                                @Override
                                public void onResult(Object Sender, pQuestion.DialogResult R) {
                                    if (R == pQuestion.DialogResult.OK) {
                                        TICKET.DeleteInfoExtraTicket("DEVOLUIVA_CUSTOMER");
                                        TICKET.DeleteInfoExtraTicket("DEVOLUIVA_LINKED");
                                        CLINEASCOBRO.GetAdapter().notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    }
                    // The helper is dropped after any button. The removal callbacks do not use it,
                    // so clearing it here is harmless to them.
                    cAMS00 = null;
                    return true;
                }
            });
            cAMS00.CreateLayout("main");
        }
    }

    /*
     * Cambiar divisa
     */
    String CURRENTDIVISA = "";

    private void DivisaAction() {
        spinDivisa.performClick();
    }

    /*
     * Fin de Cambiar divisa
     */

    /*
     * Función Dividir Ticket
     */
    private void DividirTicket() {

        // Splits the ticket total plus tip and fee among v diners. For example, total 90, tip 6
        // and fee 0 split among 4 gives 24 each. An entry of 0 or less hides the panel and resets
        // both split fields to 0.
        float v = CBOTONERACOBRO.getValueAsFloat();
        if (v > 0) {
            findViewById(R.id.cobro_lydividir).setVisibility(View.VISIBLE);
            // The diner count is shown with pattern "0", so 2.6 displays as "3", while the
            // division still uses 2.6.
            val_dividirTicket
                    .setText(cCommon.getLanguageString(R.string.El_importe_a_pagar_por_cada_uno_de_los) +
                            " " +
                            new DecimalFormat("0", psCommon.siodroidDecimalFormatSymbols)
                                    .format(v) +
                            " "
                            + cCommon.getLanguageString(R.string.comensales_es_)
                            + " "
                            + cMain.nFormat.format((TICKET.GetCabecera().getImporte().floatValue()
                            + getTipValue().floatValue() + getFeeValue().floatValue()) / v));

            if (TICKET != null && TICKET.GetCabecera() != null) {
                TICKET.GetCabecera().setDividirEntre(v);
                TICKET.GetCabecera().setTotalDividir((TICKET.GetCabecera().getImporte() + getTipValue() + getFeeValue()) / v);
            }

        } else {
            findViewById(R.id.cobro_lydividir).setVisibility(View.GONE);
            val_dividirTicket.setText("");
            if (TICKET != null && TICKET.GetCabecera() != null) {
                TICKET.GetCabecera().setDividirEntre(0f);
                TICKET.GetCabecera().setTotalDividir(0f);
            }
        }
        CBOTONERACOBRO.clearValue();
    }
}
