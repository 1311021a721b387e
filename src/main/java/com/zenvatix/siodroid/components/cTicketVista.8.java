package com.zenvatix.siodroid.components;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cCacheImpuestos;
import com.zenvatix.siodroid.commons.persistence.cCacheTarifa;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.helpers.cVentaCambioImporte;
import com.zenvatix.siodroid.helpers.cVentaCambioNombre;
import com.zenvatix.siodroid.helpers.cVentaModificadores;
import com.zenvatix.siodroid.helpers.cVentaSuplementos;
import com.zenvatix.siodroid.helpers.cVentaTextoCocina;
import com.zenvatix.siodroid.pMantenimientosSelector;
import java.util.ArrayList;

public class cTicketVista {

    public sdTicket TICKET;
    /**
     * Zone, post and till are passed to CreateNewTicket when a ticket has to be created on demand.
     */
    private String ___ZONA;
    private String ___PUESTO;
    private String ___CAJA;
    public Activity PARENTACTIVITY;
    Context mContext;

    public Boolean IsKiosk;
    public int mLanguage;

    gsActionBar ABAR;
    /**
     * Each action code is tested in turn, with no else between the tests. Except for "Comensales",
     * every action expects A.InfoExtra to hold the sdTicketLinea it applies to.
     */
    public void DoAction(gsAction A) {

        if (pBasics.isEquals(A.getCodigo(), "Inc"))
            IncProducto((sdTicketLinea) A.InfoExtra, 1f);
        if (pBasics.isEquals(A.getCodigo(), "Dec"))
            IncProducto((sdTicketLinea) A.InfoExtra, -1f);

        if (pBasics.isEquals(A.getCodigo(), "Borrar")) {
            DeleteLinea((sdTicketLinea) A.InfoExtra);
            if (ABAR!=null)
                ABAR.Hide();
        }

        if (pBasics.isEquals(A.getCodigo(), "Suplementos")) {
            // Autopark is stopped while the supplements card is open and restarted by its button
            // handler, whichever button closes it.
            StopAutopark();
            cVentaSuplementos CAMS =  new cVentaSuplementos(mContext,mContext,IsKiosk);
            CAMS.TicketActual = TICKET;
            CAMS.LineaActual = (sdTicketLinea) A.InfoExtra;
            CAMS.TarifaActual = ((sdTicketLinea) A.InfoExtra).getTarifa();
            CAMS.Master = ((sdTicketLinea) A.InfoExtra).getCodigoArticulo();
            CAMS.mLanguage = mLanguage;

            CAMS.setCardCaption(cCommon.getLanguageString(R.string.Suplementos));
            CAMS.setCardKind(pEnum.CardKind.Unbound);
            CAMS.setCardParent(mContext);
            CAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {

                @Override
                public Boolean ValueButtonClick(Object ND, int Which, ArrayList<String> args) {

                    StartAutopark();
                    return  true;

                }

            });
            CAMS.CreateLayout("main");
            if (ABAR!=null)
                ABAR.Hide();
        }

        if (pBasics.isEquals(A.getCodigo(), "Modificadores")) {
            // Autopark is paused here in the same way as for supplements, and restarted by any
            // button of the card.
            StopAutopark();
            cVentaModificadores CAMS =  new cVentaModificadores(mContext,mContext,IsKiosk);
            CAMS.TicketActual = TICKET;
            CAMS.LineaActual = (sdTicketLinea) A.InfoExtra;
            CAMS.Master = ((sdTicketLinea) A.InfoExtra).getCodigoArticulo();
            CAMS.mLanguage=mLanguage;

            CAMS.setCardCaption(cCommon.getLanguageString(R.string.Modificadores));
            CAMS.setCardKind(pEnum.CardKind.Unbound);
            CAMS.setCardParent(mContext);
            CAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {

                @Override
                public Boolean ValueButtonClick(Object ND, int Which, ArrayList<String> args) {

                    StartAutopark();
                    return  true;

                }

            });
            CAMS.CreateLayout("main");
            if (ABAR!=null)
                ABAR.Hide();
        }

        if (pBasics.isEquals(A.getCodigo(), "Packs")) {

            ShowPack((sdTicketLinea) A.InfoExtra,null);
            if (ABAR!=null)
                ABAR.Hide();
        }

        if (pBasics.isEquals(A.getCodigo(), "Invitar")) {

            // Inviting asks for confirmation first. The line is then marked "S" and given a 100%
            // discount inside one Freeze/UnFreeze pair.
            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string._Desea_aplicar_una_invitacion_del_100__del_importe_a_la_linea__), mContext, new pQuestion.OnDialogResult() {

                @Override
                public void onResult(Object sender,
                                     pQuestion.DialogResult result) {
                    if (result == pQuestion.DialogResult.OK) {

                        sdTicketLinea SDTL = (sdTicketLinea) A.InfoExtra;
                        SDTL.Freeze();
                        SDTL.setInvitacion("S");
                        SDTL.setPorcentajeDescuento(100f);
                        SDTL.UnFreeze();

                    }
                }
            });

            if (ABAR!=null)
                ABAR.Hide();
        }

        if (pBasics.isEquals(A.getCodigo(), "NoInvitar")) {

            // Undoing an invitation needs no confirmation. It clears the mark and resets the
            // discount to 0.
            sdTicketLinea SDTL = (sdTicketLinea) A.InfoExtra;
            SDTL.Freeze();
            SDTL.setInvitacion("");
            SDTL.setPorcentajeDescuento(0f);
            SDTL.UnFreeze();

            if (ABAR!=null)
                ABAR.Hide();

        }

        if (pBasics.isEquals(A.getCodigo(), "EliminarNombre")) {

            sdTicketLinea SDTL = (sdTicketLinea) A.InfoExtra;
            SDTL.Freeze();
            SDTL.setNombre("");
            SDTL.UnFreeze();
            if (ABAR!=null)
                ABAR.Hide();

        }

        if (pBasics.isEquals(A.getCodigo(), "CambiarNombre")) {

            final cVentaCambioNombre CAMS =  new cVentaCambioNombre(mContext,mContext);
            CAMS.NombreActual = ((sdTicketLinea) A.InfoExtra).getNombre();
            CAMS.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Nombre));
            CAMS.setCardKind(pEnum.CardKind.Unbound);
            CAMS.setCardParent(mContext);
            CAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {

                @Override
                public Boolean ValueButtonClick(Object ND, int Which, ArrayList<String> args) {
                    // Which 0 is the accept button; the entered name replaces the current one as
                    // typed.
                    if (Which == 0) {
                        String _P = CAMS.GetCurrentValue();
                        sdTicketLinea SDTL = (sdTicketLinea) A.InfoExtra;
                        SDTL.Freeze();
                        SDTL.setNombre(_P);
                        SDTL.UnFreeze();


                    }
                    return  true;

                }

            });
            CAMS.CreateLayout("main");

            if (ABAR!=null)
                ABAR.Hide();
        }

        if (pBasics.isEquals(A.getCodigo(), "CambiarPrecio")) {

            final cVentaCambioImporte CAMS =  new cVentaCambioImporte(mContext,mContext);
            CAMS.PrecioActual = ((sdTicketLinea) A.InfoExtra).getImporteArticulo();
            CAMS.EnTarifa = false;
            CAMS.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Precio));
            CAMS.setCardKind(pEnum.CardKind.Unbound);
            CAMS.setCardParent(mContext);
            CAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {

                @Override
                public Boolean ValueButtonClick(Object ND, int Which, ArrayList<String> args) {
                    // Which 0 is the accept button. A value that fails to parse, or any error
                    // while converting it, shows the same message and makes the handler return
                    // false.
                    if (Which == 0) {
                        try {
                            Float _P = Float.parseFloat(CAMS.GetCurrentValue());
                            sdTicketLinea SDTL = (sdTicketLinea) A.InfoExtra;
                            SDTL.Freeze();

                            // Under a tax-included tariff the typed price is stored as is.
                            // Otherwise it is converted with the ticket's tariff and tax type, the
                            // line's units and the article's UnidadValor.
                            if (cCacheTarifa.GetTarifaIVAINCLUIDO(TICKET.GetCabecera().getTarifa()))
                                SDTL.setImporteArticulo(_P);
                            else {
                                ContentValues CVART = cTicket.GetArticuloByCodigo(SDTL.getCodigoArticulo());
                                SDTL.setImporteArticulo(cCacheImpuestos.getImporteConImpuestos(SDTL.getCodigoArticulo(), TICKET.GetCabecera().getTarifa(), _P, TICKET.GetCabecera().getTipoImpuesto(), SDTL.getUnidades(), CVART.getAsFloat("UnidadValor")));
                            }

                            SDTL.UnFreeze();
                        } catch (Exception e) {
                            pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
                            return  false;
                        }

                    }
                    return  true;

                }

            });
            CAMS.CreateLayout("main");

            if (ABAR!=null)
                ABAR.Hide();
        }

        if (pBasics.isEquals(A.getCodigo(), "TextoCocina")) {

            final cVentaTextoCocina CAMS =  new cVentaTextoCocina(mContext,mContext);
            CAMS.TextoActual = ((sdTicketLinea) A.InfoExtra).getTextoCocina();
            CAMS.setCardCaption(cCommon.getLanguageString(R.string.Texto_Cocina));
            CAMS.setCardKind(pEnum.CardKind.Unbound);
            CAMS.setCardParent(mContext);
            CAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {

                @Override
                public Boolean ValueButtonClick(Object ND, int Which, ArrayList<String> args) {
                    // Which 0 saves the typed kitchen text, and Which 1 asks before clearing it.
                    if (Which == 0) {
                        String _P = CAMS.GetCurrentValue();
                        sdTicketLinea SDTL = (sdTicketLinea) A.InfoExtra;
                        SDTL.Freeze();
                        SDTL.setTextoCocina(_P);
                        SDTL.UnFreeze();


                    }
                    if (Which == 1) {
                        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string._Desea_eliminar_el_texto_a_cocina__), mContext, new pQuestion.OnDialogResult() {

                            @Override
                            public void onResult(Object sender,
                                                 pQuestion.DialogResult result) {
                                if (result == pQuestion.DialogResult.OK) {

                                    sdTicketLinea SDTL = (sdTicketLinea) A.InfoExtra;
                                    SDTL.Freeze();
                                    SDTL.setTextoCocina("");
                                    SDTL.UnFreeze();

                                }
                            }
                        });

                    }
                    return  true;

                }

            });
            CAMS.CreateLayout("main");
            if (ABAR!=null)
                ABAR.Hide();
        }

        if (pBasics.isEquals(A.getCodigo(), "Comensales")) {
            ShowComensales();
            if (ABAR!=null)
                ABAR.Hide();
        }
    }

    /**
     * This is called after a client change, so that the families and products shown follow the new
     * tariff.
     */
    private iRefreshCallback onRefreshCallback;
    public interface iRefreshCallback {
        void onForceFamiliasProducts();
    }
    public void setOnRefreshCallback(iRefreshCallback callback) {
        onRefreshCallback = callback;
    }

    /**
     * Changing the client can change the ticket's tariff, so CURRENT_TARIFA is copied from the
     * header and the product grid is asked to refresh. With no ticket yet, one is created first
     * and the change is made once creation reports back.
     */
    public void setCliente(final ContentValues CV) {
        if (TICKET != null){
            cTicket.Cambiar_Cliente(TICKET,CV.getAsString("Codigo"));
            cCore.CURRENT_TARIFA = TICKET.GetCabecera().getTarifa();
            if (onRefreshCallback != null)
                onRefreshCallback.onForceFamiliasProducts();
        } else {

            // The listener is registered before CreateNewTicket so that it is already in place
            // when the creation result arrives.
            setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
                @Override
                public void onNewTicketCreated(sdTicket t) {
                    if (t != null){
                        // The change is applied to the TICKET field, not to t; only the null test
                        // uses t.
                        cTicket.Cambiar_Cliente(TICKET,CV.getAsString("Codigo"));
                        cCore.CURRENT_TARIFA = TICKET.GetCabecera().getTarifa();

                        if (onRefreshCallback != null)
                            onRefreshCallback.onForceFamiliasProducts();
                    }
                    // The listener removes itself whether or not a ticket was created, so it runs
                    // at most once.
                    setOnInternalNewTicketListener(null);
                }
            });
            CreateNewTicket(___ZONA,___PUESTO,___CAJA);
        }

    }

    public void onActivityResult(int requestCode, int resultCode,
                                 Intent returnedIntent) {

        Bundle bnd = null;
        if (returnedIntent != null)
            bnd = returnedIntent.getExtras();

        // 100: client selector, 101: discount selector
        switch (requestCode) {
            case (100) : {
                // A resultCode of 1 means the selector returned a chosen record in
                // "CurrentRecord". Any other code, including a plain back out, is taken as a
                // request to remove the current assignment.
                if (resultCode==1){
                    cCommon.UpdateContext(mContext);
                    setCliente((ContentValues) returnedIntent.getParcelableExtra("CurrentRecord"));
                    // The caller learns that a client was chosen, and the wrapper clears itself
                    // after this single call.
                    if (mShowViewClientesCallback!=null)
                        mShowViewClientesCallback.WindowClosed(true);
                } else
                    if (TICKET!=null) {
                        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Esta_operacion_no_se_puede_deshacer_),cCommon.getLanguageString(R.string._Desea_eliminar_la_asignacion_de_cliente_al_ticket___Esta_operacion_no_elimina_el_descuento_del_ticket_), mContext, new pQuestion.OnDialogResult() {

                            @Override
                            public void onResult(Object sender,
                                                 pQuestion.DialogResult result) {
                                if (result == pQuestion.DialogResult.OK) {
                                    if (TICKET!=null)
                                        cTicket.Eliminar_Cliente(TICKET);

                                    if (mShowViewClientesCallback!=null)
                                        mShowViewClientesCallback.WindowClosed(false);

                                } else
                                    if (mShowViewClientesCallback!=null)
                                        mShowViewClientesCallback.WindowClosed(false);
                            }
                        });


                    }
            };break;
            case (101) : {

                if (resultCode==1){

                    cCommon.UpdateContext(mContext);

                    ContentValues record = (ContentValues) returnedIntent.getParcelableExtra("CurrentRecord");

                    if (pBasics.isEquals("2",record.getAsString("Tipo"))){

                        final float Des_NuevoValor = record.getAsFloat("Importe");
                        // A type "2" discount is checked against the ticket total (Importe). It is
                        // refused when the total is zero or negative, or when the discount is
                        // larger than the total. For example, a total of 10.00 takes a discount of
                        // 10.00 (leaving 0) but refuses 12.50 (leaving -2.50).
                        if (TICKET.GetCabecera().getImporte()==0){
                            cCommon.ShowAbstractMessage(mContext, pEnum.MensajeKind.Alert,cCommon.getLanguageString(R.string.Descuento_No_Aplicable),"");
                            // This return leaves onActivityResult, so Cambiar_Descuento_Pie below
                            // is never reached for a refused discount.
                            return;
                        }
                        if (TICKET.GetCabecera().getImporte()>0)
                            if ((TICKET.GetCabecera().getImporte()) - Des_NuevoValor < 0){
                                cCommon.ShowAbstractMessage(mContext, pEnum.MensajeKind.Alert,cCommon.getLanguageString(R.string.Descuento_No_Aplicable),"");
                                return;
                            }
                        if (TICKET.GetCabecera().getImporte() <0){
                            cCommon.ShowAbstractMessage(mContext, pEnum.MensajeKind.Alert,cCommon.getLanguageString(R.string.Descuento_No_Aplicable),"");
                            return;
                        }
                    }

                    if (pBasics.isEquals("3",record.getAsString("Tipo"))){

                        final float Des_NuevoValor = record.getAsFloat("Importe");
                        if (TICKET.GetCabecera().getImporte()==0){
                            cCommon.ShowAbstractMessage(mContext, pEnum.MensajeKind.Alert,cCommon.getLanguageString(R.string.Descuento_No_Aplicable),"");
                            return;
                        }
                        if (TICKET.GetCabecera().getImporte()>0)
                            if ((TICKET.GetCabecera().getBaseImponible()) - Des_NuevoValor < 0){
                                cCommon.ShowAbstractMessage(mContext, pEnum.MensajeKind.Alert,cCommon.getLanguageString(R.string.Descuento_No_Aplicable),"");
                                return;
                            }
                        if (TICKET.GetCabecera().getImporte() <0){
                            cCommon.ShowAbstractMessage(mContext, pEnum.MensajeKind.Alert,cCommon.getLanguageString(R.string.Descuento_No_Aplicable),"");
                            return;
                        }
                    }

                    // Only discount types "2" and "3" are checked; any other type is applied here
                    // with no amount check.
                    cTicket.Cambiar_Descuento_Pie(TICKET,record.getAsString("Codigo"));

                } else {
                    // If the selector closes with any code other than 1, the foot discount is
                    // removed only after the user confirms.
                    pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Esta_operacion_no_se_puede_deshacer_),cCommon.getLanguageString(R.string._Desea_eliminar_la_asignacion_del_descuento_al_ticket__), mContext, new pQuestion.OnDialogResult() {

                        @Override
                        public void onResult(Object sender,
                                             pQuestion.DialogResult result) {
                            if (result == pQuestion.DialogResult.OK) {
                                if (TICKET!=null)
                                    cTicket.Eliminar_Descuento_Pie(TICKET);
                            }
                        }
                    });
                }

            };
            break;

            default:
                break;
        }
    }


    public interface IShowViewClientesCallback {
        void WindowClosed(boolean SeleccionadoCliente);
    }
    private IShowViewClientesCallback mShowViewClientesCallback;
    /**
     * Request code 100 must match the client case in onActivityResult. This form registers no
     * WindowClosed callback.
     */
    public void ShowViewClientes() {

        if (PARENTACTIVITY != null) {
            Intent intent = new Intent(mContext, pMantenimientosSelector.class);
            Bundle bnd = new Bundle();
            intent.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Clientes.value()));
            intent.putExtra("ALLOWRESIZE",true);
            PARENTACTIVITY.startActivityForResult(intent, 100);
        }
    }
    public void ShowViewClientes(final IShowViewClientesCallback callback) {

        if (PARENTACTIVITY != null) {
            // The caller's callback is wrapped so that it is cleared after it fires once. A later
            // selector opened without a callback then reports to nobody.
            mShowViewClientesCallback = new IShowViewClientesCallback() {
                @Override
                public void WindowClosed(boolean SeleccionadoCliente) {

                    if (callback!=null)
                        callback.WindowClosed(SeleccionadoCliente);

                    mShowViewClientesCallback=null;

                }
            };
            Intent intent = new Intent(mContext, pMantenimientosSelector.class);
            Bundle bnd = new Bundle();
            intent.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Clientes.value()));
            intent.putExtra("ALLOWRESIZE",true);
            PARENTACTIVITY.startActivityForResult(intent, 100);
        }
    }

    /**
     * Discounts need a ticket with a header, because the result handler reads the header's
     * amounts.
     */
    public void ShowViewDescuentos() {

        if (TICKET == null) return;
        if (TICKET.GetCabecera() == null) return;

        if (PARENTACTIVITY != null) {
            Intent intent = new Intent(mContext, pMantenimientosSelector.class);
            Bundle bnd = new Bundle();
            intent.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Descuentos.value()));
            // Request code 101 must match the discount case in onActivityResult.
            PARENTACTIVITY.startActivityForResult(intent, 101);
        }
    }

    /**
     * setCliente registers this to continue once a ticket has been created; t is null if creation
     * produced no ticket.
     */
    public interface  OnInternalNewTicketListener {
        void onNewTicketCreated(sdTicket t);
    }
}
