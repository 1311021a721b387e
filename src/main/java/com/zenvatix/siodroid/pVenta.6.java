package com.zenvatix.siodroid;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDevicePRTStatus;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistTiposServicio;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.database.cDBDivisas;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.database.cPersistMedios;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Semaphore;

public class pVenta extends cSiodroidActivity {

    gsActionBar ABAR = null;
    
    private Context context;
    protected Intent callingIntent;

    private boolean LOADED = false;

    private sdTicket TICKET;

    /**
     * Ticket visual
     */
    private cTicketVista CTICKET;

    //Parametros de entrada
    private String PUESTO;
    private String ZONA;
    private Integer CODIGO;
    private String CAJA;
    public boolean IS_COBRANDO_NOW = false;
    private Semaphore semaphoreTender = new Semaphore(1, false);
    private boolean GUARDANDO_TICKET = false;

    ////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Aparcar
     *
     * @param _IS_EXITING se pasa a CerrarPantalla
     */
    private boolean Action_Park(final boolean _IS_EXITING) {

        // Stays false on every path except a missing ticket, which returns true.
        boolean retVal = false;

        // GUARDANDO_TICKET blocks re-entry while a park or delete is in progress. Every path that
        // finishes here must reset it. The CerrarPantalla path leaves it set in this method.
        if (!LOADED || GUARDANDO_TICKET) {
            return retVal;
        }

        GUARDANDO_TICKET = true;

        if (TICKET == null) {
            ForceCerrarPantalla();
            GUARDANDO_TICKET = false;
            return true;
        }

        /**
         * Si no hay lineas en el ticket lo borramos y cerramos la pantalla
         */
        if (TICKET.GetLineasTicket().size() == 0) {
            if (TICKET != null) {
                //Borramos el ticket
                cDBTicket.cCommDeleteTicket del = new cDBTicket.cCommDeleteTicket();
                cDBTicket.cCommDeleteTicketData d = new cDBTicket.cCommDeleteTicketData();
                d.TRAINING = cMain.TRAINING;
                d.CAJA = TICKET.GetCabecera().getCaja();
                d.CODIGO = TICKET.GetCabecera().getNumticket();
                d.USUARIO = cMain.USUARIO;
                d.ONLYOWNER = cTicket.getzTicket().isUserLockEnabledString(cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_OVERRIDETICKETLOCK));

                //Al terminar el borrado cerramos la pantalla
                del.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                    @Override
                    public void onCompleted(syTickets.syResult Result, sdTicket NewTicket) {
                        // The delete completes through a callback. setResult, finish and the view
                        // teardown are posted to the main looper so they run on the UI thread.
                        Handler h = new Handler(Looper.getMainLooper());
                        h.post(new Runnable() {
                            public void run() {
                                //Devolvemos parametros
                                callingIntent = new Intent();
                                callingIntent.putExtra("CAJA", "");
                                callingIntent.putExtra("CODIGO", 0);
                                callingIntent.putExtra("LASTACTION", "D");

                                //Cerramos
                                TICKET = null;
                                if (CTICKET != null) {
                                    CTICKET.CloseView();
                                    CTICKET.Destroy();
                                }
                                CTICKET = null;

                                // Result code 1 with LASTACTION "D", an empty CAJA and CODIGO 0
                                // tells the caller the ticket was removed, not parked.
                                setResult(1, callingIntent);
                                finish();

                                GUARDANDO_TICKET = false;
                            }
                        });
                    }
                });
                del.execute(d);


            } else {
                //Devolvemos parametros
                callingIntent = new Intent();
                callingIntent.putExtra("CAJA", "");
                callingIntent.putExtra("CODIGO", 0);
                callingIntent.putExtra("LASTACTION", "D");

                //Cerramos
                TICKET = null;
                if (CTICKET != null) {
                    CTICKET.CloseView();
                    CTICKET.Destroy();
                }
                CTICKET = null;

                setResult(1, callingIntent);
                finish();

                GUARDANDO_TICKET = false;
            }



        } else {
            // "P" marks the close as a park of a ticket that has lines.
            CerrarPantalla("P", _IS_EXITING);
        }

        return retVal;

    }

    /**
     * ActionBar de operaciones
     */
    public void SetVentaActions() {
        ABAR = new gsActionBar(context);
        ABAR.ActivityMenu = ActivityMenu;

        ABAR.setParentView(layoutActionsPDA);

        ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Anchored);

        if (!cMain.currentPragma.ISKIOSK) {

            // Continuar and Acciones are added only on screens that are not larger than 8 inches.
            if (!pBasics.isPlus8Inch()) {
                // Continuar
                ABAR.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar"))
                        .setForceShow(gsAction.ForceShowEnum.IconText);
            }

            //Si tiene cámara mostramos la opción de leer el codbarras
            gsDeviceSCN SCN = dDevices.LoadDeviceSCN();
            if (SCN != null) {
                // The barcode action appears only for a camera or trigger-operated scanner.
                if (SCN.IsCamera() || SCN.IsTriggered()) {
                    ABAR.AddAction(CreateAction("CodBarras"
                            , cCommon.getLanguageString(R.string.Cod__Barras)
                            , "aa_codbarras"))
                            .setForceShow(gsAction.ForceShowEnum.IconText);
                }
            }

            //Buscar
            ABAR.AddAction(CreateAction("Buscar"
                    , cCommon.getLanguageString(R.string.Buscar)
                    , "aa_buscar"))
                    .setForceShow(gsAction.ForceShowEnum.IconText);

            // Clientes
            if (cMain.currentPragma.PRAGMAKIND != pPragma.pragmaKindEnum.neo_cli_market) {
                ABAR.AddAction(CreateAction("Cliente"
                        , cCommon.getLanguageString(R.string.Cliente)
                        , "aa_clientes"))
                        .setForceShow(gsAction.ForceShowEnum.IconText);
            }

            // Tarifa
            ABAR.AddAction(CreateAction("Tarifa"
                    , cCommon.getLanguageString(R.string.Tarifa)
                    , "aa_tarifas"))
                    .setForceShow(gsAction.ForceShowEnum.IconText);

            // Servicio
            if (cPersistTiposServicio.GetTiposServicioCount(cPersistTiposServicio.AmbitoEnum.pos) > 0) {
                ABAR.AddAction(CreateAction("TiposServicio"
                        , cCommon.getLanguageString(R.string.Servicio)
                        , "aa_tarifas"))
                        .setForceShow(gsAction.ForceShowEnum.IconText);
            }

            if (!pBasics.isPlus8Inch() && (psCommon.currentPragma.PRAGMAKIND != pPragma.pragmaKindEnum.neo_cli_market)) {
                // Acciones
                ABAR.AddAction(CreateAction("Acciones"
                        , cCommon.getLanguageString(R.string.Acciones)
                        , "aa_acciones"))
                        .setForceShow(gsAction.ForceShowEnum.IconText);
            }

        } else {
            //Salir
            ABAR.AddAction(CreateAction("Continuar"
                    , cCommon.getLanguageString(R.string.Salir)
                    , "aa_continuar"))
                    .setForceShow(gsAction.ForceShowEnum.IconText);
        }

        // The visual component must be built after all actions are added and before Show.
        ABAR.CreateVisualComponent();
        ABAR.Show();
    }

    private void ShowCobro() {

        try {

            // Non-blocking single permit: a second tap while a tender is being opened returns at
            // once instead of opening pCobro twice. Every validation failure below must release
            // the permit. After pCobro is started this method keeps the permit held, so further
            // calls return here.
            if (!semaphoreTender.tryAcquire())
            {
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }


        if (TICKET == null) {
            return;
        }

        // A ticket can be tendered only if at least one line has an estado other than "D". The
        // scan holds lineasLockObject so lines cannot change during it.
        boolean lineasnodel = false;
        /**
         * Validacion de lineas
         */
        if (TICKET.GetLineasTicket() != null) {
            synchronized (TICKET.lineasLockObject) {
                for (sdTicketLinea l : TICKET.GetLineasTicket()) {
                    if (!pBasics.isEquals("D", l.getEstado())) {
                        lineasnodel = true;
                    }
                }
            }
        }

        if (!lineasnodel) {
            gsAbstractMessage m = new gsAbstractMessage(context);
            m.setKind(pEnum.MensajeKind.Alert);
            m.setMessage(cCommon.getLanguageString(R.string.NO_SE_PUEDE_COBRAR_UN_TICKET_SIN_LINEAS));
            m.setExtendedInfo("");
            m.Run();
            semaphoreTender.release();
            return;
        }

        /**
         * Validacion de importe negativo
         */
        if (!gsRegionData.GetConfigBoolean("TENDER_NEGATIVE") && TICKET.GetCabecera().getImporte() < 0) {
            gsAbstractMessage m = new gsAbstractMessage(context);
            m.setKind(pEnum.MensajeKind.Alert);
            m.setMessage(cCommon.getLanguageString(R.string.NO_SE_PUEDE_COBRAR_UN_TICKET_CON_IMPORTE_NEGATIVO));
            m.setExtendedInfo("");
            m.Run();
            semaphoreTender.release();
            return;
        }

        /**
         * Si BE comprobamos que el empleado tenga asignado SSOC
         */
        if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
            String ssoc = cTicket.getSSOCUsuario(cMain.USUARIO);
            // The SSOC must be present and exactly 11 characters long, for example "12345678901".
            Boolean ok = pBasics.isNotNullAndEmpty(ssoc) && ssoc.length() == 11;

            if (!ok) {

                gsAbstractMessage m = new gsAbstractMessage(context);
                m.setKind(pEnum.MensajeKind.Alert);
                m.setMessage(cCommon.getLanguageString(R.string.EL_EMPLEADO_NO_TIENE_SSOC_ASIGNADO));
                m.setExtendedInfo("");
                m.Run();
                semaphoreTender.release();
                return;
            }
        }

        cMain l = (cMain) context.getApplicationContext();

        Intent ntask = new Intent(this, pCobro.class);

        ntask.putExtra("CAJA", CAJA);
        // CODIGO -1 and the empty COBRO fields go with the ticket handed over through the
        // application object on the next lines, not through the intent. Result code 20 identifies
        // this request when pCobro returns.
        ntask.putExtra("CODIGO", new Integer(-1));
        ntask.putExtra("ZONA", ZONA);
        ntask.putExtra("PUESTO", PUESTO);
        ntask.putExtra("FAST", false);
        ntask.putExtra("FASTIMPORTE", 0.0F);
        ntask.putExtra("COBROCAJA", "");
        ntask.putExtra("COBROCODIGO", 0);
        ntask.putExtra("RECOBRO", false);

        // pCobro reads the ticket from the application object, so this must be set before the
        // activity starts.
        l.TICKET_COBRO = TICKET;

        // Set before launching so other code can tell a tender screen is open.
        IS_COBRANDO_NOW = true;
        startActivityForResult(ntask, 20);
    }

    /**
     * Returns the automatic tip that was added as a payment, or 0. It adds one only when
     * TIPS_ACTIVATED is "S" and TIPS_MANUALAUTO is "A".
     */
    private double SetPropina(sdTicket TF) {

        double propina = 0;

        if (TF != null) {
            if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_ACTIVATED"), "S")) {

                //Manual o auto
                if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_MANUALAUTO"), "A")) {

                    String KEY_MEDIOPAGO_TIPS = gsConfigData.GetConfig("CLNT", "TIPS_CODIGOPAGO");
                    String KEY_PORCENTAJE = gsConfigData.GetConfig("CLNT", "TIPS_PORCENTAJE");
                    String KEY_SOLOMESAS = gsConfigData.GetConfig("CLNT", "TIPS_SOLOMESAS");
                    String KEY_NCOMENSALES = gsConfigData.GetConfig("CLNT", "TIPS_COMENSALES");

                    // A missing or non-numeric TIPS_COMENSALES or TIPS_PORCENTAJE is caught here
                    // and silently yields no tip.
                    try {

                        Integer NCOMENSALES = Integer.valueOf(KEY_NCOMENSALES);

                        //Numero minimo de comensales
                        if (TF.GetCabecera().getComensales().intValue() >= NCOMENSALES.intValue()) {

                            Float TOTAL = TF.GetCabecera().getImporte();
                            Float PORCENTAJE = Float.valueOf(KEY_PORCENTAJE);
                            // The tip is a percentage of the ticket total. For example, a total of
                            // 50.00 at 10 gives 5.00.
                            Float PROPINA = TOTAL * PORCENTAJE / 100.0F;

                            //Si no se limita a tickets de mesa se aplica siempre
                            if (pBasics.isEquals(KEY_SOLOMESAS, "N")) {
                                propina = PROPINA.floatValue();
                                SetPropinaOnTicket(TF, KEY_MEDIOPAGO_TIPS, PROPINA, null);
                            } else {
                                //Comprobamos que tiene puesto
                                if (pBasics.isNotNullAndEmpty(TF.GetCabecera().getPuesto())) {
                                    propina = PROPINA.floatValue();
                                    SetPropinaOnTicket(TF, KEY_MEDIOPAGO_TIPS, PROPINA, null);
                                }
                            }

                        }

                    } catch (Exception e) {

                    }

                }

            }
        }

        return propina;
    }

    public void SetPropinaOnTicket(sdTicket TF, String _MEDIOPAGO_TIPS, Float propina, String _DIVISA) {

        //Calculamos el pago
        sdTicketPago p = TF.AddLineaPago();
        // Freeze and UnFreeze bracket the setters, so the payment is filled in as one block.
        p.Freeze();
        p.setUsuarioCreacion(cMain.USUARIO);
        SimpleDateFormat defFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        p.setFechaCreacion(defFormat.format(new Date()));
        // The line number is the payment count read after AddLineaPago.
        p.setLinea(TF.GetPagosTicket().size());
        p.setMedioPago(_MEDIOPAGO_TIPS);
        p.setMedioPago_Nombre(cPersistMedios.getNombre(_MEDIOPAGO_TIPS));
        p.setEstado("A");

        // A null or empty currency means the local CLNT currency.
        if (!pBasics.isNotNullAndEmpty(_DIVISA)) {
            p.setDivisa(gsConfigData.GetConfig("CLNT", "DIVISA"));
        } else {
            p.setDivisa(_DIVISA);
        }

        if (pBasics.isEquals(p.getDivisa(), gsConfigData.GetConfig("CLNT", "DIVISA"))) {
            p.setImporte(propina);
            p.setImporteDivisa(propina);
            p.setTotalRecibido(propina);
        } else {
            //Obtenemos datos de la divisa
            ContentValues divisa = cDBDivisas.GetDivisa(p.getDivisa());
            if (divisa != null) {
                //Convertir a CLNT_DIVISA
                float IMPORTECLNT = propina / divisa.getAsFloat("Conversion");
                p.setImporte(IMPORTECLNT);
                p.setImporteDivisa(propina);
                p.setTotalRecibido(IMPORTECLNT);
            } else {
                p.setImporte(propina);
                p.setImporteDivisa(propina);
                p.setTotalRecibido(propina);
            }
        }

        p.setCajaCobro(gsConfigData.GetConfig("CAJA", "CAJA"));
        p.UnFreeze();
    }

    protected cCobroRapido.FastCobroKindEnum mFastCobroKind = cCobroRapido.FastCobroKindEnum.NotAnalyzed;

    protected cCobroRapido.FastCobroKindEnum getFastCobroKind() {
        // The kind is computed once from the payment methods table and cached for the life of this
        // activity.
        if (mFastCobroKind == cCobroRapido.FastCobroKindEnum.NotAnalyzed) {
            gsGenericDataSource mds = new gsGenericDataSource(null);
            mds.setConnectionId("main");
            // Only active payment methods (Estado 'A') count.
            mds.setQuery("SELECT * from tm_MediosPago where Estado = 'A'");
            mds.ActivateDataConnection();
            Cursor mp = mds.GetCursor().getCursor();

            mp.moveToFirst();

            boolean hasBank = false;
            boolean hasCash = false;

            while (!mp.isAfterLast()) {
                if (mp.getString(mp.getColumnIndex("Tipo")) != null) {
                    if (mp.getString(mp.getColumnIndex("Tipo")).equals("T")) {
                        hasBank = true;
                    }
                }
                // Putting the constant first makes a null Tipo compare as false instead of
                // throwing.
                if ("C".equals(mp.getString(mp.getColumnIndex("Tipo")))) {
                    hasCash = true;
                }
                mp.moveToNext();
            }
            mp.close();
            mds.CloseDataConnection();
            mds.Destroy();

            // If only card methods exist, the kind is CreditCard. If only cash methods exist, it
            // is Cash. If both or neither exist, TIPOCOBRORAPIDO decides: "T" gives CreditCard,
            // anything else gives Cash.
            if (!hasCash && hasBank) {
                //Solo tarjeta
                mFastCobroKind = cCobroRapido.FastCobroKindEnum.CreditCard;
            } else if (hasCash && !hasBank) {
                //Solo efectivo
                mFastCobroKind = cCobroRapido.FastCobroKindEnum.Cash;
            } else {
                //lo que indique el KEY
                if (pBasics.isEquals("T", gsConfigData.GetConfig("CLNT", "TIPOCOBRORAPIDO"))) {
                    mFastCobroKind = cCobroRapido.FastCobroKindEnum.CreditCard;
                } else {
                    mFastCobroKind = cCobroRapido.FastCobroKindEnum.Cash;
                }
            }
            return mFastCobroKind;
        } else {
            return mFastCobroKind;
        }



    }

    /**
     * This is the fast tender path. It runs the same checks as ShowCobro but does not take
     * semaphoreTender.
     */
    private void ShowFastCobro(final Boolean _IS_EXITING) {

        Log.v("pVenta","ShowFastCobro() called!");
        if (TICKET == null) {
            return;
        }

        boolean lineasnodel = false;
        /**
         * Validacion de lineas
         */
        if (TICKET.GetLineasTicket() != null) {
            synchronized (TICKET.lineasLockObject) {
                for (sdTicketLinea l : TICKET.GetLineasTicket()) {
                    if (!pBasics.isEquals("D", l.getEstado())) {
                        lineasnodel = true;
                    }
                }
            }
        }

        if (!lineasnodel) {
            gsAbstractMessage m = new gsAbstractMessage(context);
            m.setKind(pEnum.MensajeKind.Alert);
            m.setMessage(cCommon.getLanguageString(R.string.NO_SE_PUEDE_COBRAR_UN_TICKET_SIN_LINEAS));
            m.setExtendedInfo("");
            m.Run();
            return;
        }

        /**
         * Validacion de importe negativo
         */
        if (!gsRegionData.GetConfigBoolean("TENDER_NEGATIVE") && TICKET.GetCabecera().getImporte() < 0) {
            gsAbstractMessage m = new gsAbstractMessage(context);
            m.setKind(pEnum.MensajeKind.Alert);
            m.setMessage(cCommon.getLanguageString(R.string.NO_SE_PUEDE_COBRAR_UN_TICKET_CON_IMPORTE_NEGATIVO));
            m.setExtendedInfo("");
            m.Run();
            return;
        }

        /**
         * Si BE comprobamos que el empleado tenga asignado SSOC
         */
        if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
            String ssoc = cTicket.getSSOCUsuario(cMain.USUARIO);
            Boolean ok = pBasics.isNotNullAndEmpty(ssoc) && ssoc.length() == 11;

            if (!ok) {

                gsAbstractMessage m = new gsAbstractMessage(context);
                m.setKind(pEnum.MensajeKind.Alert);
                m.setMessage(cCommon.getLanguageString(R.string.EL_EMPLEADO_NO_TIENE_SSOC_ASIGNADO));
                m.setExtendedInfo("");
                m.Run();
                return;
            }
        }

        gsDevicePRT PRT = dDevices.LoadDeviceTIKorPRT();

        //Sin impresion obligatoria ni activa no se consulta la impresora
        boolean skipPrint = !gsRegionData.GetConfigBoolean("ALWAYS_PRINT") && !cCommon.IsPrintingForced() && !pBasics.isEquals("S", gsConfigData.GetConfig("CAJA", "IMPRACTIVA"));

        gsDevicePRTStatus.getPrinterStatusAndQuestion(skipPrint ? null : PRT, new gsDevicePRTStatus.PrinterStatusListener() {
            @Override
            public void onResult(gsDevicePRTStatus.Status status) {

                // Any status other than Ok ends the fast tender with no further action here.
                if (status == gsDevicePRTStatus.Status.Ok) {
                    ShowFastCobroContinue(_IS_EXITING);
                }


            }
        },context);
        return;
    }


    protected void ShowFastCobroContinue(final boolean _IS_EXITING) {

        // isReadyToFinalize decides whether the ticket can be closed directly or first needs a
        // customer.
        pCobro.isReadyToFinalize(pVenta.this, TICKET, new pCobro.IReadyToFinalizeListener() {
            @Override
            public void CurrentStatus(final pCobro.ReadyToFinalizeListenerEnum rtfle) {
                switch (rtfle) {
                    case OK:
                        ShowFastCobroContinue2(_IS_EXITING);
                        break;
                    case AskForCustomer:
                        // The customer picker needs this activity as its parent before it opens.
                        CTICKET.PARENTACTIVITY = pVenta.this;
                        CTICKET.ShowViewClientes(new cTicketVista.IShowViewClientesCallback() {
                            @Override
                            public void WindowClosed(boolean ok) {
                                //Debemos volver al hilo de ui
                                if (ok){
                                    Handler h = new Handler(Looper.getMainLooper());
                                    h.post(new Runnable() {
                                        public void run() {
                                            // After a customer is chosen, the readiness check runs
                                            // again from the start, because the ticket may still
                                            // not be ready.
                                            ShowFastCobroContinue(_IS_EXITING);
                                        }
                                    });

                                }  else {
                                    // If the picker is closed without a customer, the fast tender
                                    // stops and the user is shown a message.
                                    pMessage.ShowMessage(
                                            context,
                                            cCore.getMasterLanguageString("Informacion_al_usuario"),
                                            cCore.getMasterLanguageString("ERROR_PERU_TICKET_SUPERAIMPORTE"),
                                            pEnum.MensajeKind.Information
                                    );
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

}
