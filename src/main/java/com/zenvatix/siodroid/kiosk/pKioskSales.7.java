package com.zenvatix.siodroid.kiosk;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.cCustomViewPager;
import com.zenvatix.siobase.components.devices.gsDevicePRTStatus;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cKioskProductos;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.fiscalization.Transmission;
import com.zenvatix.siodroid.pLoginNew;
import java.text.SimpleDateFormat;
import java.util.Date;

public class pKioskSales extends cSiodroidActivity {

    cCustomViewPager vPager;
    /**
     * A single static lock guards IOB. Every show checks for null first so busy overlays never
     * stack, and every destroy sets IOB to null under the same lock.
     */
    private static final Object IOBOBJECT = new Object();

    private Context context;

    private cKioskProductos CPRODUCTOS;

    private String CAJA;
    private String ZONA;
    private String PUESTO;
    private Integer CODIGO;
    private Boolean AUTOCREATE = true;

    private boolean LOADED = false;

    protected Intent callingIntent;

    private sdTicket TICKET;

    /**
     * Set while the payment screen or the client screen is open, and cleared when their results
     * return (requests 20 and 100).
     */
    public boolean IS_COBRANDO_NOW = false;
    public boolean IS_CLIENTE_NOW = false;

    private cTicketVista CTICKET;

    inoutBusy IOB = null;

    /**
     * Called once the last-tendered summary has been handled, so the caller can close the screen
     * or start the next ticket.
     */
    protected interface iLastTenderedCallback{
        public void processed();
    }



    /**
     * With no ticket open, the screen just closes with LASTACTION "D". Otherwise deletion needs
     * UP_BORRARTICKET and a confirmation from the user.
     */
    private void DescartarTicket() {

        if (this.TICKET == null) {

            pKioskSales.this.callingIntent = new Intent();
            pKioskSales.this.callingIntent.putExtra("CAJA", "");
            pKioskSales.this.callingIntent.putExtra("CODIGO", 0);
            pKioskSales.this.callingIntent.putExtra("LASTACTION", "D");

            if (pKioskSales.this.CTICKET != null) {
                pKioskSales.this.CTICKET.CloseView();
                pKioskSales.this.CTICKET.Destroy();
            }

            pKioskSales.this.CTICKET = null;
            pKioskSales.this.setResult(1, pKioskSales.this.callingIntent);
            finish();
        }
        else {
            if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_BORRARTICKET)) {
                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.deseaeliminarticket),
                        context,
                        cCommon.getLanguageString("Aceptar"),
                        cCommon.getLanguageString("Cancelar"),
                        new pQuestion.OnDialogResult() {

                            @Override
                            public void onResult(Object QuestionData, pQuestion.DialogResult result) {

                                if (result == pQuestion.DialogResult.OK) {

                                    if (gsRegionData.GetConfigBoolean("IMPRIMIR_DESCARTES")) {
                                        gsDevicePRTStatus.getPrinterStatusAndQuestion(dDevices.LoadDeviceTIKorPRT(), new gsDevicePRTStatus.PrinterStatusListener() {
                                            @Override
                                            public void onResult(gsDevicePRTStatus.Status status) {
                                                // Any printer status other than Ok ends the flow
                                                // silently, so the ticket is kept.
                                                if (status == gsDevicePRTStatus.Status.Ok) {
                                                    // With the Belgium fiscal engine, the ticket is
                                                    // voided only when the fiscal device reports OK or
                                                    // WARNING. Any other status shows a message and
                                                    // keeps the ticket.
                                                    if( cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium ){
                                                        cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus() {
                                                            @Override
                                                            public void onStatus(Transmission.Status status) {
                                                                if( status == Transmission.Status.OK || status == Transmission.Status.WARNING ){
                                                                    // The fiscal status callback may arrive off the main
                                                                    // thread. The void and the UI work are then posted
                                                                    // to the main looper, and run inline only when
                                                                    // already on it.
                                                                    if (Looper.myLooper() == Looper.getMainLooper()) {
                                                                        cTicket.getzTicket().VoidTicket(TICKET);
                                                                        pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted", "Terminal=" + TICKET.GetCabecera().getCaja() + "; Receipt=" + TICKET.GetCabecera().getNumticket());
                                                                        ShowFastCobro(true);
                                                                    }else{
                                                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                cTicket.getzTicket().VoidTicket(TICKET);
                                                                                pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted", "Terminal=" + TICKET.GetCabecera().getCaja() + "; Receipt=" + TICKET.GetCabecera().getNumticket());
                                                                                ShowFastCobro(true);
                                                                            }
                                                                        });
                                                                    }
                                                                }else{
                                                                    if (Looper.myLooper() == Looper.getMainLooper()) {
                                                                        pMessage.ShowMessageModal(context,
                                                                                cComponentsCommon.getMasterLanguageString("Información al usuario"),
                                                                                cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
                                                                    }else{
                                                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                pMessage.ShowMessageModal(context,
                                                                                        cComponentsCommon.getMasterLanguageString("Información al usuario"),
                                                                                        cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
                                                                            }
                                                                        });
                                                                    }
                                                                }
                                                            }
                                                        });
                                                    }else{
                                                        cTicket.getzTicket().VoidTicket(TICKET);
                                                        pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted", "Terminal=" + TICKET.GetCabecera().getCaja() + "; Receipt=" + TICKET.GetCabecera().getNumticket());
                                                        ShowFastCobro(true);
                                                    }
                                                }
                                            }
                                        }, context);
                                    }else{

                                        // Without discard printing, the ticket is deleted by the
                                        // asynchronous cCommSaveTicketAndDelete. The busy overlay
                                        // is shown here and removed on the main thread when it
                                        // completes.
                                        if (TICKET != null) {
                                            pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted", "Terminal=" + TICKET.GetCabecera().getCaja() + "; Receipt=" + TICKET.GetCabecera().getNumticket());

                                            synchronized (IOBOBJECT) {
                                                if (IOB == null)
                                                    IOB = inoutBusy.show(pKioskSales.this, true);
                                            }

                                            cDBTicket.cCommSaveTicketAndDelete Comm = new cDBTicket.cCommSaveTicketAndDelete();
                                            cDBTicket.cCommSaveTicketAndDeleteData Data = new cDBTicket.cCommSaveTicketAndDeleteData();
                                            Data.TRAINING = cMain.TRAINING;
                                            Data.TICKET = TICKET;
                                            Data.USUARIO = cMain.USUARIO;
                                            // ONLYOWNER is derived from the ticket user-lock
                                            // setting, taking into account whether this user may
                                            // override the lock.
                                            Data.ONLYOWNER =  cTicket.getzTicket().isUserLockEnabledString(cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_OVERRIDETICKETLOCK));

                                            Comm.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                                @Override
                                                public void onCompleted(final syTickets.syResult resultado, final sdTicket ticket) {
                                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            synchronized (IOBOBJECT) {
                                                                inoutBusy.destroy(IOB);
                                                                IOB = null;
                                                            }

                                                            // On success the busy overlay is shown again and not
                                                            // removed here, so the screen stays blocked while it
                                                            // finishes with LASTACTION "D".
                                                            if (resultado == syTickets.syResult.syOK)
                                                            {
                                                                synchronized (IOBOBJECT) {
                                                                    if (IOB == null)
                                                                        IOB = inoutBusy.show(pKioskSales.this, true);
                                                                }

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
                                                            else
                                                                pMessage.ShowMessage(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("ERROR_DELETE_TICKET"), pEnum.MensajeKind.Error);
                                                        }
                                                    });

                                                }
                                            });

                                            Comm.execute(Data);
                                        }

                                    }
                                }

                            }
                        });
            }else
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
        }
    }

    /**
     * Proceso del resultado del intent (cuando hay resultado)
     * RequestCode - codigo de lo que se hace (cuando se llama)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        Bundle res = null;
        if (data != null) {
            res = data.getExtras();
        }

        // Request codes handled here: 20 payment, 32 license check, 100 client, 1003 close, 33333
        // exit. Any other code goes to the ticket view.
        switch (requestCode) {

            case 20:

                // Defaults to true, so a result with no extras is treated as paid. Only an
                // explicit COBRADO=false takes the not-paid branch.
                Boolean _cobrado = true;
                if (res != null)
                    _cobrado = res.getBoolean("COBRADO");

                IS_COBRANDO_NOW = false;

                if (_cobrado) {
                    pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket cobrado", "Terminal=" + TICKET.GetCabecera().getCaja() + "; Receipt=" + TICKET.GetCabecera().getNumticket());

                    String Modelo = gsConfigData.GetConfig("CLNT", "MODELO");
                    String Si = gsConfigData.GetConfig("CLNT", "FORZARMESASINO");
                    String ZonaDefecto = gsConfigData.GetConfig("CLNT", "ZONAPORDEFECTO");

                    // NO is true only when FORZARMESASINO is not "S", no default zone is set and
                    // MODELO is not "1". If any of these holds, the screen closes after the
                    // last-tendered display. Otherwise it stays open for the next sale.
                    boolean NO = !pBasics.isEquals(Si, "S") && !pBasics.isNotNullAndEmpty(ZonaDefecto) && !pBasics.isEquals("1", Modelo);

                    if (!NO)
                    {
                        // si tenemos ticket
                        if (TICKET != null) {
                            // guardamos datos antes de cerrar el ticket
                            String _Ticket_Caja = TICKET.GetCabecera().getCaja();
                            int _Ticket_Number = TICKET.GetCabecera().getNumticket();
                            String _Ticket_Invoice = cTicket.ObtenerInvoice(TICKET);
                            double _Ticket_Total = cTicket.CalcularTotal(TICKET);
                            double _Ticket_Change = cTicket.CalcularCambio(TICKET);
                            double _Ticket_Propina = cTicket.GetPropina(TICKET.GetCabecera());

                            // Codigo ultimo ticket cobrado / anulado
                            cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.nFormat.format((double) TICKET.GetCabecera().getImporte().floatValue() + (double) SetPropina(TICKET));

                            showLastTendered(_Ticket_Caja, _Ticket_Number, _Ticket_Total, _Ticket_Propina, _Ticket_Change, false, cCommon.LAST_VALUE_COBRADO, _Ticket_Invoice, new iLastTenderedCallback() {
                                @Override
                                public void processed() {

                                    pKioskSales.this.callingIntent = new Intent();
                                    pKioskSales.this.callingIntent.putExtra("CAJA", "");
                                    pKioskSales.this.callingIntent.putExtra("CODIGO", 0);
                                    pKioskSales.this.callingIntent.putExtra("LASTACTION", "C");

                                    pKioskSales.this.TICKET = null;

                                    if (pKioskSales.this.CTICKET != null) {
                                        pKioskSales.this.CTICKET.CloseView();
                                        pKioskSales.this.CTICKET.Destroy();
                                    }
                                    pKioskSales.this.CTICKET = null;
                                    pKioskSales.this.setResult(1, pKioskSales.this.callingIntent);
                                    finish();
                                }
                            });
                        }

                    } else {
                        // Codigo ultimo ticket cobrado / anulado
                        cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.nFormat.format((double) TICKET.GetCabecera().getImporte().floatValue() + (double) SetPropina(TICKET));

                        if (TICKET != null) {
                            // guardamos datos antes de cerrar el ticket
                            String _Ticket_Caja = TICKET.GetCabecera().getCaja();
                            int _Ticket_Number = TICKET.GetCabecera().getNumticket();
                            String _Ticket_Invoice = cTicket.ObtenerInvoice(TICKET);
                            double _Ticket_Total = cTicket.CalcularTotal(TICKET);
                            double _Ticket_Change = cTicket.CalcularCambio(TICKET);

                            showLastTendered(_Ticket_Caja, _Ticket_Number, _Ticket_Total, cTicket.GetPropina(TICKET.GetCabecera()), _Ticket_Change, false, cCommon.LAST_VALUE_COBRADO, _Ticket_Invoice, new iLastTenderedCallback() {
                                @Override
                                public void processed() {

                                    // The view is emptied and listeners are detached from the old
                                    // ticket before both references are dropped. This stops the
                                    // finished ticket from driving the view.
                                    CTICKET.ShowEmptyTicket();
                                    TICKET.clearAllListeners();
                                    CTICKET.TICKET = null;
                                    TICKET = null;

                                    String UsuarioSino = gsConfigData.GetConfig("CLNT", "USUARIOSINO");

                                    if (pBasics.isEquals(UsuarioSino, "S")) {

                                        if (CTICKET != null)
                                            CTICKET.IS_LOGEANDO_NOW = true;

                                        Intent i = new Intent(pKioskSales.this, pLoginNew.class);
                                        i.putExtra("INSIDEPLANO", true);
                                        startActivityForResult(i, 52);
                                    } else {
                                        if (!pBasics.isEquals(gsConfigData.GetConfig("CLNT", "MODELO"), "1"))
                                            CreateTicket(gsConfigData.GetConfig("CAJA", "CAJA"));
                                    }
                                }
                            });
                        }
                    }

                } else {

                    // When the payment screen worked on a different ticket object,
                    // DuplicarTicketCompleto is applied between the two before the ticket is shown
                    // again.
                    if (TICKET != null) {
                        cMain main = (cMain) this.context.getApplicationContext();
                        if (cMain.TICKET_COBRO != TICKET)
                            cTicket.getzTicket().DuplicarTicketCompleto(cMain.TICKET_COBRO, TICKET);
                    }

                    if (CTICKET != null)
                        CTICKET.ShowTicket(TICKET);
                }

                break;
            case 32:
                // When unlicensed, the process is killed once the message is acknowledged. The
                // callback unregisters itself first so it runs only once.
                if (!cMain.isLicensed) {
                    pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {
                            pMessage.removeOnMessageCallback();

                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
                    pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DemoFinalizada));
                }

                break;
            case 100:
                // The client flag is cleared before forwarding, so later client requests are not
                // blocked.
                IS_CLIENTE_NOW = false;

                if (CTICKET != null)
                    CTICKET.onActivityResult(requestCode, resultCode, data);

                break;
            case 1003:
                // Closes the screen like a completed payment (LASTACTION "C") without showing the
                // last-tendered data.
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

                setResult(1, callingIntent);
                finish();
                break;
            case 33333:
                // Ends the whole process at once and gives no result to the caller.
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            default:

                if (CTICKET != null)
                    CTICKET.onActivityResult(requestCode, resultCode, data);

                break;
        }
    }

    /**
     * This resets the screen state for a brand-new ticket. CODIGO -1 marks "no existing ticket"
     * and AUTOCREATE true requests immediate creation.
     */
    private void CreateTicket(String tempCaja) {

        CAJA = tempCaja;
        ZONA = "";
        PUESTO = "";
        CODIGO = -1;
        AUTOCREATE = true;
        LOADED = false;

        // Only demo installs on a non-local connection are limited. Each call counts one ticket
        // for the day, and the count is stored under a key that is the current date as yyyyMMdd,
        // so a new day starts a new key.
        if (cMain.isDemo && cCore.ConnectionKind != cCore.ConnectionKindEnum.local) {

            SimpleDateFormat date = new SimpleDateFormat("yyyyMMdd");
            final String currentDateTimeString = date.format(new Date());

            final String KeyLicense = new StringBuilder(currentDateTimeString + "").toString();

            // Limitación de tickets para demostrador
            int PedidosDia = 0;
            SharedPreferences savedVentana = cMain.context.getSharedPreferences("licensedef", 0);
            if (!savedVentana.contains(KeyLicense)) {
                SharedPreferences.Editor edit = savedVentana.edit();
                edit.putInt(KeyLicense, 1);
                // commit() writes synchronously, so the count is stored before the limit check.
                edit.commit();
                PedidosDia = 1;
            } else {
                int value = savedVentana.getInt(KeyLicense, 0) + 1;
                PedidosDia = value;

                SharedPreferences.Editor edit = savedVentana.edit();
                edit.putInt(KeyLicense, value);
                edit.commit();
            }

            // The limit is 20 per day, so the 21st call is refused and the screen closes with
            // LOCK. The counter is still incremented on refused calls.
            if (PedidosDia > 20) {

                pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                    @Override
                    public void MessageCallback() {
                        pKioskSales.this.ForceCerrarPantalla();
                    }
                });
                pMessage.ShowMessage(pKioskSales.this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("MAX_DAY_TICKETS"));

                SetActionBar();
                return;
            }
        }

        int TicketsDia = cTicket.getzTicket().NumeroTicketsDiario();
        // The expiry check runs when the daily count is a multiple of 20, which includes 0, 20 and
        // 40.
        if ((TicketsDia % 20) == 0)
            cCommon.CheckExpireLicense(this, true);

        // Set before creation so the ticket view reports back to this activity.
        CTICKET.PARENTACTIVITY = this;

        if (CODIGO == -1) {

            if (AUTOCREATE) {
                // The busy overlay is shown before the asynchronous creation and is not removed in
                // this method.
                synchronized (IOBOBJECT) {
                    if (IOB == null)
                        IOB = inoutBusy.show(this, true);
                }

                CTICKET.CreateNewTicket(ZONA, PUESTO, CAJA);
            } else {
                CTICKET.PreCreateNewTicket(ZONA, PUESTO, CAJA);
                LOADED = true;
            }

            // On screens under 8 inches the pager moves to page 1 after a ticket is started.
            if( !pBasics.isPlus8Inch() && vPager != null) {
                vPager.setCurrentItem(1);
            }

        } else {

            if (TICKET == null) {
                Log.d("pKioskSales", "Ticket = null");

                synchronized (IOBOBJECT) {
                    if (IOB == null)
                        IOB = inoutBusy.show(pKioskSales.this, true);
                }

                CTICKET.ShowTicket(CAJA, CODIGO);

            } else {
                Log.d("pKioskSales", "Ticket != null");

                synchronized (IOBOBJECT) {
                    if (IOB == null)
                        IOB = inoutBusy.show(pKioskSales.this, true);
                }

                CTICKET.ShowTicket(TICKET);
            }
        }
    }


    /**
     * Used when the demo daily limit is hit. It removes any busy overlay and returns LASTACTION
     * "LOCK" with the current CAJA and CODIGO.
     */
    protected void ForceCerrarPantalla(){
        synchronized (IOBOBJECT) {
            inoutBusy.destroy(IOB);
            IOB = null;
        }

        callingIntent = new Intent();
        callingIntent.putExtra("CAJA", CAJA);
        callingIntent.putExtra("CODIGO", CODIGO);
        callingIntent.putExtra("LASTACTION", "LOCK");

        CTICKET = null;

        // The product panel is closed and destroyed before the reference is dropped.
        if (CPRODUCTOS != null) {
            CPRODUCTOS.CloseView();
            CPRODUCTOS.Destroy();
        }
        CPRODUCTOS = null;

        setResult(1, callingIntent);
        finish();
    }

}
