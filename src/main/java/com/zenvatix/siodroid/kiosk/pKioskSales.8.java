package com.zenvatix.siodroid.kiosk;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cKioskProductos;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.fiscalization.Transmission;
import com.zenvatix.siodroid.helpers.cVentaCambioNombreTicket;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class pKioskSales extends cSiodroidActivity {

    //region Properties
    private Context context;
    protected Intent callingIntent;

    private String CAJA;
    private Integer CODIGO;

    private cTicketVista CTICKET;
    private cKioskProductos CPRODUCTOS;

    protected boolean SAVED = false;

    private static final Object IOBOBJECT = new Object();
    inoutBusy IOB = null;

    /**
     * Every exit path of CerrarPantalla ends by setting this back to false, including a missing
     * view, fiscal failure and an IOException. SaveTicketAndRecover never touches it.
     */
    private boolean GUARDANDO_TICKET = false;

    private sdTicket TICKET;
    //endregion

    protected void CerrarPantalla(final String __LASTACTION){

        // Under the Belgian engine the fiscal device must report OK or WARNING before anything is
        // saved. Otherwise only a message is shown and the screen stays open.
        if (cTicket.getFiscalEngineInternal()== cCore.FISCAL_ENGINES.Belgium) {
            cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus() {
                @Override
                public void onStatus(Transmission.Status __status) {
                    if ((__status == Transmission.Status.OK) || (__status == Transmission.Status.WARNING)) {
                        // The status callback may arrive on any thread. All UI work and the close
                        // itself therefore run on the main looper, directly when already there.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            CerrarPantalla_Internal(__LASTACTION);
                        } else {
                            new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    CerrarPantalla_Internal(__LASTACTION);
                                }
                            });
                        }
                    }
                    else{
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            pMessage.ShowMessageModal(
                                    context,
                                    cComponentsCommon.getMasterLanguageString("Información al usuario"),
                                    cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
                            GUARDANDO_TICKET = false;
                        } else {
                            new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    pMessage.ShowMessageModal(
                                            context,
                                            cComponentsCommon.getMasterLanguageString("Información al usuario"),
                                            cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
                                    GUARDANDO_TICKET = false;
                                }
                            });
                        }
                    }
                }
            });
            // Without this return, the closing would also run immediately, before the device
            // status is known.
            return;
        }
        else {
            CerrarPantalla_Internal(__LASTACTION);
        }
    }

    protected void CerrarPantalla_Internal(final String __LASTACTION) {
        // SAVED is set before any check, so it is true even when CTICKET is null and nothing is
        // closed.
        SAVED = true;

        // The busy indicator is released under a lock shared by all instances, and the field is
        // cleared so it is not destroyed twice.
        synchronized (IOBOBJECT) {
            inoutBusy.destroy(IOB);
            IOB = null;
        }

        // With no ticket view there is nothing to save; the flag is reset but the activity is not
        // finished.
        if (CTICKET == null) {
            GUARDANDO_TICKET = false;
            return;
        }

        if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
            if (TICKET != null) {
                try {
                    cPrintParser.FiscalKindEnum fke;
                    // The sign of the total picks the proforma kind. A zero total counts as a
                    // sale; only negative totals are refunds.
                    if (TICKET.GetCabecera().getImporte().floatValue() >= 0.0F) {
                        fke = cPrintParser.FiscalKindEnum.ProformaSale;
                    } else {
                        fke = cPrintParser.FiscalKindEnum.ProformaRefund;
                    }
                    // Dates
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");

                    // The fiscal number reuses the ticket number, and the payment date and user
                    // are stamped now for the fiscal transmission.
                    TICKET.GetCabecera().setCajaFiscal(gsConfigData.GetConfig("CAJA", "CAJA"));
                    TICKET.GetCabecera().setNumfiscal(TICKET.GetCabecera().getNumticket());
                    TICKET.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
                    TICKET.GetCabecera().setUsuarioCobro(cMain.USUARIO);
                    TICKET.GetCabecera().setUsuarioCobro_Nombre(cDBUsuarios.getNombreUsuario(cMain.USUARIO));

                    cPrintParser.FiscalizeTicket(TICKET, fke, new cPrintParser.OnFiscalizeListener() {
                        @Override
                        public void onFinished(final Transmission.Status __status) {
                            if ((__status == Transmission.Status.OK) || (__status == Transmission.Status.WARNING)) {
                                new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                                    public void run() {
                                        pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "RECEIPT", "Receipt parked");

                                        try {
                                            // An empty format setting falls back to format 1. A
                                            // non-numeric value throws inside parseInt, and like
                                            // any print error it is swallowed, so the screen still
                                            // closes without a proforma.
                                            String _parkticket = gsConfigData.GetConfig("CLNT", "FORMATO");
                                            if ((cCommon.isNotNullAndEmpty(_parkticket))) {
                                                cTicket.getzTicket().PrintProforma(TICKET, Integer.parseInt(_parkticket), true, cCore.LanguageIdPrinter,false);
                                            }
                                            else {
                                                cTicket.getzTicket().PrintProforma(TICKET, 1, true, cCore.LanguageIdPrinter,false);
                                            }
                                        } catch (Exception _ex) {
                                        }
                                        // The fiscal fields set before fiscalization are blanked
                                        // again before SaveTicket runs below. The stored ticket
                                        // therefore never keeps the cash-desk, fiscal number,
                                        // payment date or payment user used for the proforma.
                                        TICKET.GetCabecera().setCajaFiscal("");
                                        TICKET.GetCabecera().setNumfiscal(null);
                                        TICKET.GetCabecera().setFechaCobro("");
                                        TICKET.GetCabecera().setUsuarioCobro("");
                                        TICKET.GetCabecera().setUsuarioCobro_Nombre("");
                                        if (__status == Transmission.Status.WARNING) {
                                            // A WARNING status still closes the screen but shows a
                                            // long toast.
                                            gsSioToast.ShowWarningLongToast(cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"));
                                        }
                                        callingIntent = new Intent();

                                        if (TICKET != null) {
                                            CTICKET.SaveTicket();
                                            callingIntent.putExtra("CAJA", TICKET.GetCabecera().getCaja());
                                            callingIntent.putExtra("CODIGO", TICKET.GetCabecera().getNumticket());
                                            callingIntent.putExtra("LASTACTION", __LASTACTION);
                                        } else {
                                            // This branch runs only if TICKET became null before
                                            // the posted runnable ran. The held code is then
                                            // unlocked without waiting, and empty extras are
                                            // returned.
                                            if (CODIGO > -1) {
                                                cDBTicket.cCommUnlockTicket _ul = new cDBTicket.cCommUnlockTicket();
                                                cDBTicket.cCommUnlockTicketData _uld = new cDBTicket.cCommUnlockTicketData();
                                                _uld.TRAINING = cMain.TRAINING;
                                                _uld.CAJA = CAJA;
                                                _uld.CODIGO = CODIGO;

                                                _ul.execute(_uld);
                                            }
                                            callingIntent.putExtra("CAJA", "");
                                            callingIntent.putExtra("CODIGO", 0);
                                            callingIntent.putExtra("LASTACTION", __LASTACTION);
                                        }

                                        // References are cleared before the views are destroyed,
                                        // and each view is closed before it is destroyed.
                                        TICKET = null;

                                        if (CTICKET != null) {
                                            CTICKET.CloseView();
                                            CTICKET.Destroy();
                                        }
                                        CTICKET = null;

                                        if (CPRODUCTOS != null) {
                                            CPRODUCTOS.CloseView();
                                            CPRODUCTOS.Destroy();
                                        }
                                        CPRODUCTOS = null;

                                        // Every closing path returns result code 1 with CAJA,
                                        // CODIGO and LASTACTION extras. CAJA is empty and CODIGO
                                        // is 0 when no ticket was kept.
                                        setResult(1, callingIntent);
                                        finish();
                                        GUARDANDO_TICKET = false;

                                    }
                                });

                            }
                            else {
                                new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                                    public void run() {
                                        // On fiscal failure the same fields are blanked so a later
                                        // retry starts from a clean header. The ticket is not
                                        // saved and the screen stays open.
                                        TICKET.GetCabecera().setCajaFiscal("");
                                        TICKET.GetCabecera().setNumfiscal(null);
                                        TICKET.GetCabecera().setFechaCobro("");
                                        TICKET.GetCabecera().setUsuarioCobro("");
                                        TICKET.GetCabecera().setUsuarioCobro_Nombre("");
                                        pMessage.ShowMessageModal(
                                                context,
                                                cComponentsCommon.getMasterLanguageString("Información al usuario"),
                                                cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL")+ " Unit1");
                                        GUARDANDO_TICKET = false;
                                    }
                                });
                            }
                        }
                    });
                    // The Belgian path finishes inside the callback, so it must not fall through
                    // to the ordinary save below. When TICKET is null under the Belgian engine,
                    // execution does continue below.
                    return;
                }
                catch (IOException _io){
                    _io.printStackTrace();
                    GUARDANDO_TICKET = false;
                    return;
                }
            }
        }

        callingIntent = new Intent();

        if (TICKET != null) {
            // Saving and unlocking are asynchronous; the result is set and the activity finished
            // only in OnComplete.
            CTICKET.SaveTicketAndUnLock(new cTicketVista.ISaveTicketListener() {
                @Override
                public void OnComplete() {
                    Log.v("pVenta", "SAVING AND UNLOCK COMPLETED");
                    if (TICKET != null) {
                        // If reading the header fails, CAJA and CODIGO are left out of the result,
                        // but LASTACTION is still added.
                        try {
                            callingIntent.putExtra("CAJA", TICKET.GetCabecera().getCaja());
                            callingIntent.putExtra("CODIGO", TICKET.GetCabecera().getNumticket());
                        }
                        catch (Exception _e) {}
                    }

                    callingIntent.putExtra("LASTACTION", __LASTACTION);

                    TICKET = null;

                    if (CTICKET != null) {
                        CTICKET.CloseView();
                        CTICKET.Destroy();
                    }
                    CTICKET = null;

                    if (CPRODUCTOS != null) {
                        CPRODUCTOS.CloseView();
                        CPRODUCTOS.Destroy();
                    }
                    CPRODUCTOS = null;

                    setResult(1, callingIntent);
                    finish();
                    GUARDANDO_TICKET = false;
                }
            });
        }
        else
        if (CODIGO > -1) {
            // Unlock the ticket first and close the screen once the unlock completes
            cDBTicket.cCommUnlockTicket _ul = new cDBTicket.cCommUnlockTicket();
            cDBTicket.cCommUnlockTicketData _uld = new cDBTicket.cCommUnlockTicketData();
            _uld.TRAINING = cMain.TRAINING;
            _uld.CAJA = CAJA;
            _uld.CODIGO = CODIGO;

            _ul.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                @Override
                public void onCompleted(syTickets.syResult __oResult, sdTicket __oReturnData) {
                    // The unlock result is ignored and the screen closes whatever it reports. The
                    // completion may arrive off the UI thread, so the close work is posted to the
                    // main looper.
                    new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            callingIntent.putExtra("CAJA", "");
                            callingIntent.putExtra("CODIGO", 0);
                            callingIntent.putExtra("LASTACTION", __LASTACTION);

                            TICKET = null;

                            if (CTICKET != null) {
                                CTICKET.CloseView();
                                CTICKET.Destroy();
                            }
                            CTICKET = null;

                            if (CPRODUCTOS != null) {
                                CPRODUCTOS.CloseView();
                                CPRODUCTOS.Destroy();
                            }
                            CPRODUCTOS = null;

                            setResult(1, callingIntent);
                            finish();
                            GUARDANDO_TICKET = false;
                        }
                    });
                }
            });

            _ul.execute(_uld);
        }
        else {
            // With neither a ticket nor a held code, the screen closes at once.
            callingIntent.putExtra("CAJA", "");
            callingIntent.putExtra("CODIGO", 0);
            callingIntent.putExtra("LASTACTION", __LASTACTION);

            TICKET = null;

            if (CTICKET != null) {
                CTICKET.CloseView();
                CTICKET.Destroy();
            }
            CTICKET = null;

            if (CPRODUCTOS != null) {
                CPRODUCTOS.CloseView();
                CPRODUCTOS.Destroy();
            }
            CPRODUCTOS = null;

            setResult(1, callingIntent);
            finish();
            GUARDANDO_TICKET = false;
        }
    }

    /**
     * The same device check is done as for closing, but a failure here only shows the message.
     */
    protected void SaveTicketAndRecover(final String _caja, final int _codigo){

        if (cTicket.getFiscalEngineInternal()== cCore.FISCAL_ENGINES.Belgium) {
            cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus() {
                @Override
                public void onStatus(Transmission.Status __status) {
                    if ((__status == Transmission.Status.OK) || (__status == Transmission.Status.WARNING)) {
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            SaveTicketAndRecover_Internal(_caja,_codigo);
                        } else {
                            new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    SaveTicketAndRecover_Internal(_caja,_codigo);
                                }
                            });
                        }
                    }
                    else{
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            pMessage.ShowMessageModal(
                                    context,
                                    cComponentsCommon.getMasterLanguageString("Información al usuario"),
                                    cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
                        } else {
                            new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    pMessage.ShowMessageModal(
                                            context,
                                            cComponentsCommon.getMasterLanguageString("Información al usuario"),
                                            cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
                                }
                            });
                        }
                    }
                }
            });

        } else
        {
            SaveTicketAndRecover_Internal(_caja,_codigo);
        }
    }

    /**
     * A null ticket or a null line list counts as having no lines.
     */
    protected boolean AreLinesEntered(sdTicket __ticket){
        if (__ticket==null) return false;
        if (__ticket.GetLineasTicket()==null)return false;
        if (__ticket.GetLineasTicket().size()>0)
            return true;
        return false;
    }

    protected void SaveTicketAndRecover_Internal(final String _caja, final int _codigo) {
        // Only a ticket with lines and no zone asks for a name before switching. A ticket with a
        // zone, or with no lines, goes straight to the save-or-delete step below.
        if (TICKET != null && !pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getZona()) && AreLinesEntered(TICKET)){
            final cVentaCambioNombreTicket cAMS = new cVentaCambioNombreTicket(context,context);
            // The name prompt is prefilled with the parking name, otherwise the customer name,
            // otherwise left as it is.
            if (pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getNombreParking())){
                cAMS.NombreActual = TICKET.GetCabecera().getNombreParking();
            }
            else
            if (pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getCliente_Nombre())){
                cAMS.NombreActual = TICKET.GetCabecera().getCliente_Nombre();
            }
            cAMS.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_nombre));
            cAMS.setCardKind(pEnum.CardKind.Unbound);
            cAMS.setCardParent(context);;
            cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler(){
                public Boolean ValueButtonClick(Object __sender, int __resultIndex,ArrayList<String> listObject){
                    // Index 1 returns without saving or switching tickets. Index 0 stores the
                    // entered name first. Any other index saves and switches without renaming.
                    if (__resultIndex == 1){
                        return true;
                    }
                    if (__resultIndex == 0){
                        TICKET.GetCabecera().Freeze();
                        TICKET.GetCabecera().setNombreParking(cAMS.GetCurrentValue());
                    }

                    callingIntent = new Intent();
                    if (TICKET != null){
                        CTICKET.SaveTicket();
                        CTICKET.ShowTicket(_caja, _codigo);
                    }
                    else {
                        if (CODIGO>-1){
                            cDBTicket.cCommUnlockTicket _ul = new cDBTicket.cCommUnlockTicket();
                            cDBTicket.cCommUnlockTicketData _uld = new cDBTicket.cCommUnlockTicketData();
                            _uld.TRAINING = cMain.TRAINING;
                            _uld.CAJA = CAJA;
                            _uld.CODIGO = CODIGO;

                            _ul.execute(_uld);
                        }
                        CTICKET.ShowTicket(_caja, _codigo);
                    }
                    return true;
                }
            });
            cAMS.CreateLayout("main");
            // Saving and switching continue only from the button handler above.
            return;
        }

        // A ticket without lines is removed through cCommDeleteTicket rather than saved, so empty
        // tickets are not kept.
        if (TICKET != null){
            // A ticket without lines is deleted instead of saved
            if(AreLinesEntered(TICKET))
                CTICKET.SaveTicket();
            else{
                cDBTicket.cCommDeleteTicket _nt = new cDBTicket.cCommDeleteTicket();
                cDBTicket.cCommDeleteTicketData _ntd = new cDBTicket.cCommDeleteTicketData();
                _ntd.TRAINING = cMain.TRAINING;
                _ntd.CAJA = TICKET.GetCabecera().getCaja();
                _ntd.CODIGO = TICKET.GetCabecera().getNumticket();
                _ntd.USUARIO = cMain.USUARIO;
                // ONLYOWNER is derived from whether the current user may override ticket locks.
                _ntd.ONLYOWNER = cTicket.getzTicket().isUserLockEnabledString(cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_OVERRIDETICKETLOCK));
                _nt.execute(_ntd);
            }

            // After the current ticket is saved or deleted, the view loads the requested ticket in
            // place; this activity is not finished.
            CTICKET.ShowTicket(_caja, _codigo);
        }
        else{
            // With no ticket loaded but a held code, that code is unlocked before another ticket
            // is shown. The unlock is not awaited.
            if (CODIGO>-1){
                cDBTicket.cCommUnlockTicket _ul = new cDBTicket.cCommUnlockTicket();
                cDBTicket.cCommUnlockTicketData _uld = new cDBTicket.cCommUnlockTicketData();
                _uld.TRAINING = cMain.TRAINING;
                _uld.CAJA = CAJA;
                _uld.CODIGO = CODIGO;

                _ul.execute(_uld);
            }
            CTICKET.ShowTicket(_caja, _codigo);
        }
    }
}
