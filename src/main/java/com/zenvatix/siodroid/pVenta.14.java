package com.zenvatix.siodroid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDevicePRTStatus;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.viewlib.CustomViewEngine;
import com.zenvatix.siobase.components.viewlib.TemplateManager;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.structs.ZData;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.fiscalization.Transmission;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Sales screen actions on the ticket being edited and on the last charged ticket: reprint, email,
 * gift ticket, employee X report and proforma.
 */
public class pVenta extends cSiodroidActivity {

    private sdTicket TICKET;

    private Integer CODIGO;
    private String CAJA;
    private Context context;

    /**
     * Reimprimimos el ultimo ticket
     */
    void Accion_Reimprimir() {
        // A LastCobroCodigo of 0 means no ticket has been charged yet. The reprint, email and gift
        // actions all check this before they look anything up.
        if (cMain.LastCobroCodigo == 0) {
            //  No hay ningun ticket anterior
            pMessage.ShowMessage(
                    context,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
        } else {

            // Comprobar parámetro para permitir reimprimir tickets
            if (!gsRegionData.GetConfigBoolean("REPRINT_TICKET")) {
                pMessage.ShowMessage(
                        context,
                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString("No está permitida la reimpresión de tickets")
                );
                // When REPRINT_TICKET is off, the action stops here, before any printer is loaded
                // or any request is sent.
                return;
            }

            // A printer configured on this device takes priority over the connection kind. With
            // one present, the reprint is always done here, even on sioges or siodroid
            // connections.
            if (dDevices.IsDeviceConfiguredPRT()) {

                try {

                    sdTicket t = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja, cMain.LastCobroCodigo);

                    gsDevicePRT PRT = dDevices.LoadDeviceTIKorPRT();
                    if (PRT != null) {
                        // An empty or missing CLNT/FORMATO prints with format 1; otherwise its
                        // integer value is used. A non-numeric value makes parseInt throw, which
                        // ends the reprint in the catch below without printing.
                        String formato = gsConfigData.GetConfig("CLNT", "FORMATO");
                        if (!pBasics.isNotNullAndEmpty(formato)) {
                            cPrintParser.PrintTicket(cTicket.getzTicket(), t,
                                    1, true, false, true);
                            // The port is closed and disposed after each print, so every reprint
                            // loads the device again through LoadDeviceTIKorPRT.
                            PRT.ClosePort();
                            PRT.DisposePort();
                        } else {
                            int myformato = Integer.parseInt(formato);
                            cPrintParser.PrintTicket(cTicket.getzTicket(), t,
                                    myformato, true, false, true);
                            PRT.ClosePort();
                            PRT.DisposePort();
                        }
                    }
                } catch (Exception err) {
                }

            } else {
                // With no local printer, a local connection loads the printer itself and tells the
                // user when none is defined. Sioges and siodroid hand the caja and code of the
                // last charge to cCommPrintTicket instead. Any other kind does nothing.
                switch (cCore.ConnectionKind) {
                    case local:
                        try {
                            sdTicket t = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja, cMain.LastCobroCodigo);

                            gsDevicePRT PRT = dDevices.LoadDeviceTIKorPRT();
                            if (PRT != null) {
                                String formato = gsConfigData.GetConfig("CLNT", "FORMATO");
                                if (!pBasics.isNotNullAndEmpty(formato)) {
                                    cPrintParser.PrintTicket(cTicket.getzTicket(), t,
                                            1, true, false, true);
                                    PRT.ClosePort();
                                    PRT.DisposePort();
                                } else {
                                    int myformato = Integer.parseInt(formato);
                                    cPrintParser.PrintTicket(cTicket.getzTicket(), t,
                                            myformato, true, false, true);
                                    PRT.ClosePort();
                                    PRT.DisposePort();
                                }
                            } else {
                                //  No tiene ninguna impresora definida en el programa
                                pMessage.ShowMessage(
                                        context,
                                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                        cCommon.getLanguageString(R.string.No_tiene_ninguna_impresora_definida_en_el_programa_));
                            }
                        } catch (Exception err) {
                        }
                        break;

                    case sioges:
                    case siodroid:
                        // The request carries the training flag, so the reprint uses the same mode
                        // as the current session.
                        cDBTicket.cCommPrintTicket ctp = new cDBTicket.cCommPrintTicket();
                        cDBTicket.cCommPrintTicketData ctpd = new cDBTicket.cCommPrintTicketData();
                        ctpd.CAJA = cMain.LastCobroCaja;
                        ctpd.CODIGO = cMain.LastCobroCodigo;
                        ctpd.TRAINING = cMain.TRAINING;
                        ctpd.REPRINT = true;
                        ctp.execute(ctpd);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Enviamos el ultimo ticket por correo electronico
     */
    void Accion_EmailLastTicket() {
        if (cMain.LastCobroCodigo == 0) {
            //  No hay ningun ticket anterior
            pMessage.ShowMessage(
                    context,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
        } else {
            // If no ticket is found for the last caja and code, nothing is sent and no message is
            // shown.
            sdTicket t = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja, cMain.LastCobroCodigo);
            if (t != null) {
                cCobroRapido.SendTicketEmail(t, "", null);
            }
        }
    }

    /**
     * Reimprimimos el ultimo ticket como ticket regalo
     */
    void Accion_Regalo() {
        if (cMain.LastCobroCodigo == 0) {
            //  No hay ningun ticket anterior
            pMessage.ShowMessage(
                    context,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
        } else {
            pQuestion q = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string._Desea_realmente_reimprimir_el_ultlimo_ticket_como_ticket_regalo__), context);

            // The gift ticket is printed only after the user confirms the question.
            if (q.Run()) {
                if (dDevices.IsDeviceConfiguredPRT()) {
                    try {
                        sdTicket cabRegalo = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja, cMain.LastCobroCodigo);
                        String formato = gsConfigData.GetConfig("CLNT", "FORMATO");
                        if (dDevices.IsDeviceConfiguredPRT()) {
                            // Same FORMATO rule as the reprint: empty means format 1, otherwise
                            // its integer value.
                            if (cCommon.isNotNullAndEmpty(formato))
                                cTicket.getzTicket().PrintTicketRegalo(cabRegalo, Integer.parseInt(formato), true);
                            else
                                cTicket.getzTicket().PrintTicketRegalo(cabRegalo, 1, true);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    switch (cCore.ConnectionKind) {
                        case local:
                            try {
                                sdTicket cabRegalo = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja, cMain.LastCobroCodigo);
                                String formato = gsConfigData.GetConfig("CLNT", "FORMATO");
                                if (dDevices.IsDeviceConfiguredPRT()) {
                                    if (cCommon.isNotNullAndEmpty(formato))
                                        cTicket.getzTicket().PrintTicketRegalo(cabRegalo, Integer.parseInt(formato), true);
                                    else
                                        cTicket.getzTicket().PrintTicketRegalo(cabRegalo, 1, true);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            break;

                        case sioges:
                        case siodroid:
                            // On sioges and siodroid connections the gift print is requested by
                            // caja and code, the same as the plain reprint.
                            cDBTicket.cCommPrintTicketRegalo ctp = new cDBTicket.cCommPrintTicketRegalo();
                            cDBTicket.cCommPrintTicketRegaloData ctpd = new cDBTicket.cCommPrintTicketRegaloData();
                            ctpd.TRAINING = cMain.TRAINING;
                            ctpd.CAJA = cMain.LastCobroCaja;
                            ctpd.CODIGO = cMain.LastCobroCodigo;
                            ctp.execute(ctpd);
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Extrae los textos de los elementos generados por la plantilla
     */
    protected static ArrayList<String> GetTextFromCreatedItems(ArrayList<TemplateManager.TemplateCreatedItem> items) {
        // Collects the text of every rendered template item that has accessible text, in item
        // order. Items whose text is null or the literal string "null" are skipped. An empty input
        // gives an empty list.
        ArrayList<String> result = new ArrayList<String>();
        for (TemplateManager.TemplateCreatedItem it : items) {
            Bitmap bmp = it._Image;
            if (it._AccessText != null && !pBasics.isEquals(it._AccessText.getText(), "null")) {
                result.add(it._AccessText.getText());
            }
        }

        return result;
    }

    /**
     * Imprimimos el informe X del empleado desde pVenta
     */
    public void Accion_PrintX(boolean Print_Articulos, boolean Print_Tramos) {

        // Requires the UP_X_IN_SALES permission. The question is non-modal, so this method returns
        // before the user answers, and printing happens only in the OK callback.
        if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_X_IN_SALES)) {
            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.DESEA_IMPRIMIR_X_EMPLEADO_ONLY),
                    context,
                    new pQuestion.OnDialogResult() {
                        @Override
                        public void onResult(Object sender, pQuestion.DialogResult result) {
                            if (result == pQuestion.DialogResult.OK) {
                                try {
                                    Accion_PrintXInternal(Print_Articulos,Print_Tramos);

                                } catch (Exception e) {
                                }
                            }
                        }
                    });

        } else {
            pMessage.ShowMessage(
                    context,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.usuarionoautorizado)
                    );
        }

    }

    /**
     * Flow: check printer status, generate an X report over all dates, then on the main thread
     * print the employee-only X. For the Belgium fiscal engine, its text is also written to the
     * log.
     */
    public void Accion_PrintXInternal(final boolean Print_Articulos, final boolean Print_Tramos) throws IOException {

        // Primero comprobamos el estado de la impresora
        gsDevicePRTStatus.getPrinterStatusAndQuestion(
                dDevices.LoadDevicePRT(),
                new gsDevicePRTStatus.PrinterStatusListener() {
                    @Override
                    public void onResult(gsDevicePRTStatus.Status result) {
                        // Any printer status other than Ok stops the report without generating it.
                        if (result == gsDevicePRTStatus.Status.Ok) {

                            try {

                                final pDateRange drange = new pDateRange();
                                // AllDates makes the X cover every date instead of a range.
                                drange.AllDates = true;

                                cZReport.GenerateZ(cZReport.ZKIND.X, Print_Articulos, Print_Tramos, drange, 0.0, false,
                                        new cZReport.ZGeneratedCallback() {
                                            @Override
                                            public void onGenerated(final ZData receipt) {
                                                try {
                                                    // Looper.prepare throws when the thread already has
                                                    // a looper. Catching it lets this callback run from
                                                    // either kind of thread.
                                                    Looper.prepare();
                                                } catch (Exception err) {
                                                }
                                                // Printing and logging are posted to the main looper
                                                // because the generation callback may arrive on a
                                                // background thread.
                                                final Handler h = new Handler(Looper.getMainLooper());
                                                h.post(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        try {

                                                            // A null receipt means nothing is printed or logged.
                                                            if (receipt == null) return;

                                                            cPrintParser.PrintXOnlyEmployee(receipt, cMain.USUARIO);
                                                            // Only for the Belgium engine is the rendered report
                                                            // also written to the log.
                                                            if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
                                                                // Registramos en el log el texto del informe X del empleado
                                                                TemplateManager printingEngine = new TemplateManager();
                                                                printingEngine.PrintLanguage = cCore.LanguageIdPrinter;
                                                                double inchs = pBasics.getScreenInches((Activity) psCommon.context);
                                                                double extra = inchs - 3;
                                                                if (extra < 0) extra = 0;
                                                                printingEngine.sizeCompress = 7.9f * (1 + (float) (extra * 0.0667));
                                                                printingEngine.sizeNormal = 12f * (1 + (float) (extra * 0.0667));

                                                                printingEngine.sizeCompress = 11;
                                                                printingEngine.sizeNormal = 15;

                                                                gsDevicePRT PRT = dDevices.LoadDevicePRT();
                                                                // Without a printer, the character map comes from
                                                                // xml/InternationalChars.xml. With one, it comes
                                                                // from the asset named by the printer's command
                                                                // characters.
                                                                if (PRT == null) {
                                                                    printingEngine.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
                                                                } else {
                                                                    printingEngine.Init(cCore.context.getAssets().open(PRT.Get_Command_Characters()));
                                                                }

                                                                printingEngine.DevicePRT = PRT;

                                                                // Preparamos las plantillas de customización del recibo
                                                                String regionPrefix = cTicket.getRegionPrefixForPrinting();
                                                                // The slash is added only to a non-empty prefix. For
                                                                // example, prefix "BE" gives "xml/BE/Xemployee.xml",
                                                                // and an empty prefix gives "xml/Xemployee.xml".
                                                                if (pBasics.isNotNullAndEmpty(regionPrefix)) {
                                                                    regionPrefix = regionPrefix + "/";
                                                                }

                                                                printingEngine = new TemplateManager();
                                                                printingEngine.PrintLanguage = cCore.LanguageIdPrinter;
                                                                extra = inchs - 3;
                                                                if (extra < 0) extra = 0;

                                                                printingEngine.sizeCompress = 7.9f * (1 + (float) (extra * 0.0667));
                                                                printingEngine.sizeNormal = 12f * (1 + (float) (extra * 0.0667));

                                                                printingEngine.sizeCompress = 11;
                                                                printingEngine.sizeNormal = 15;

                                                                if (PRT == null) {
                                                                    printingEngine.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
                                                                } else {
                                                                    printingEngine.Init(cCore.context.getAssets().open(PRT.Get_Command_Characters()));
                                                                }

                                                                printingEngine.DevicePRT = PRT;

                                                                String languageIso = "ES";
                                                                String templateId = "PruebaReceipt";
                                                                String fileNameSource = "xml/Xemployee.xml";
                                                                String fileName = "xml/" + regionPrefix + "Xemployee.xml";

                                                                // The template is read from the region path, and the
                                                                // unprefixed path is passed alongside it.
                                                                printingEngine.LoadTemplate(cCore.context.getAssets().open(fileName), languageIso, templateId, fileNameSource);

                                                                CustomViewEngine cve = new CustomViewEngine();
                                                                cve.setDataToPrint(receipt);

                                                                try {
                                                                    // The rendered items are reduced to their text lines
                                                                    // and added to the log as raw entries. A failure
                                                                    // here is printed to the stack trace and does not
                                                                    // affect the printed report.
                                                                    ArrayList<String> list = GetTextFromCreatedItems(cve.Print(printingEngine, languageIso, templateId));
                                                                    pLogger.AddRawEntry(list);
                                                                } catch (Exception err) {
                                                                    err.printStackTrace();
                                                                }
                                                            }

                                                        } catch (Exception err) {
                                                        }

                                                    }
                                                });
                                            }
                                        });
                            } catch (Exception err) {
                            }
                        }
                    }
                },
                context);
    }

    /**
     * Generamos una proforma del ticket actual
     */
    void Accion_Proforma() {
        // With no ticket in edition, only a message is shown and nothing is saved or printed.
        if (TICKET != null) {

            cDBTicket.cCommSaveTicket ct = new cDBTicket.cCommSaveTicket();
            cDBTicket.cCommSaveTicketData ctd = new cDBTicket.cCommSaveTicketData();
            ctd.TRAINING = cMain.TRAINING;
            ctd.TICKET = TICKET;
            ctd.UNLOCK = false;
            // The proforma is started only from the save completion callback, so it is built from
            // the saved state.
            ct.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                @Override
                public void onCompleted(syTickets.syResult result, sdTicket theTICKET) {

                    // On non-local connections the ticket is read back after saving and passed
                    // with the in-memory TICKET to DuplicarTicketCompleto before printing. If the
                    // read does not return syOK, no proforma is produced and no message is shown.
                    if (cCore.ConnectionKind != cCore.ConnectionKindEnum.local) {
                        cDBTicket.cCommGetTicket ctt = new cDBTicket.cCommGetTicket();
                        cDBTicket.cCommGetTicketData cttd = new cDBTicket.cCommGetTicketData();
                        cttd.TRAINING = cMain.TRAINING;
                        cttd.CAJA = TICKET.GetCabecera().getCaja();
                        cttd.CODIGO = TICKET.GetCabecera().getNumticket();
                        ctt.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                            @Override
                            public void onCompleted(syTickets.syResult result, sdTicket theTICKET) {
                                if (result == syTickets.syResult.syOK) {
                                    if (theTICKET != null) {
                                        cTicket.getzTicket().DuplicarTicketCompleto(theTICKET, TICKET);
                                    }
                                    // doProformaFase1 opens printer dialogs, so it must run on the
                                    // main thread. The completion callback may arrive on any
                                    // thread, so it either runs directly or is posted.
                                    if (Looper.myLooper() == Looper.getMainLooper()) {
                                        doProformaFase1(TICKET);
                                    } else {
                                        Handler h = new Handler(Looper.getMainLooper());
                                        h.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                doProformaFase1(TICKET);
                                            }
                                        });
                                    }
                                }
                            }
                        });
                        ctt.execute(cttd);
                    } else {
                        // Local connections skip the read-back and go straight to phase 1, with
                        // the same main-thread rule.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            doProformaFase1(TICKET);
                        } else {
                            Handler h = new Handler(Looper.getMainLooper());
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    doProformaFase1(TICKET);
                                }
                            });
                        }
                    }
                }
            });
            ct.execute(ctd);
        } else {
            pMessage.ShowMessage(
                    context,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.No_hay_ningun_ticket_en_edicion_));
        }
    }

    /**
     * Phase 1: check the printer. For the Belgium engine, fiscalize the ticket as a proforma
     * before phase 2 prints it. Other engines go straight to phase 2. Any printer status other
     * than Ok ends the proforma.
     */
    private void doProformaFase1(final sdTicket TICKET) {

        // Primero comprobamos el estado de la impresora
        gsDevicePRTStatus.getPrinterStatusAndQuestion(
                dDevices.LoadDevicePRT(),
                new gsDevicePRTStatus.PrinterStatusListener() {
                    @Override
                    public void onResult(gsDevicePRTStatus.Status result) {
                        if (result == gsDevicePRTStatus.Status.Ok) {

                            if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {

                                try {

                                    cPrintParser.FiscalKindEnum fk = cPrintParser.FiscalKindEnum.ProformaSale;
                                    // A negative amount makes it a refund proforma. Zero and
                                    // positive amounts are sales.
                                    if (TICKET.GetCabecera().getImporte().floatValue() < 0) {
                                        fk = cPrintParser.FiscalKindEnum.ProformaRefund;
                                    }

                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                                    // The fiscal header fields are filled before FiscalizeTicket
                                    // reads the ticket. The fiscal number is the ticket number,
                                    // and the charge date and user are the current ones. They are
                                    // cleared again if the transmission fails.
                                    TICKET.GetCabecera().setCajaFiscal(gsConfigData.GetConfig("CAJA", "CAJA"));
                                    TICKET.GetCabecera().setNumfiscal(TICKET.GetCabecera().getNumticket());
                                    TICKET.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
                                    TICKET.GetCabecera().setUsuarioCobro(cMain.USUARIO);
                                    TICKET.GetCabecera().setUsuarioCobro_Nombre(cDBUsuarios.getNombreUsuario(cMain.USUARIO));

                                    cPrintParser.FiscalizeTicket(TICKET, fk, new cPrintParser.OnFiscalizeListener() {
                                        @Override
                                        public void onFinished(final Transmission.Status result) {

                                            // OK and WARNING both continue to phase 2. WARNING
                                            // shows a long toast first.
                                            if (result == Transmission.Status.OK || result == Transmission.Status.WARNING) {
                                                // The toast and phase 2 touch the UI, so they run
                                                // directly on the main thread or are posted to it.
                                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                                    if (result == Transmission.Status.WARNING) {
                                                        gsSioToast.ShowWarningLongToast(cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"));
                                                    }

                                                    doProformaFase2(TICKET);
                                                } else {
                                                    Handler h = new Handler(Looper.getMainLooper());
                                                    h.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (result == Transmission.Status.WARNING) {
                                                                gsSioToast.ShowWarningLongToast(cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"));
                                                            }

                                                            doProformaFase2(TICKET);
                                                        }
                                                    });
                                                }
                                            } else {
                                                // On a failed transmission the user gets a modal
                                                // message, and the fiscal fields set above are
                                                // reset: empty strings, with Numfiscal set to null.
                                                // Phase 2 is not run, so no proforma is printed.
                                                if (Looper.myLooper() == Looper.getMainLooper()) {

                                                    pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL"));

                                                    TICKET.GetCabecera().setCajaFiscal("");
                                                    TICKET.GetCabecera().setNumfiscal(null);
                                                    TICKET.GetCabecera().setFechaCobro("");
                                                    TICKET.GetCabecera().setUsuarioCobro("");
                                                    TICKET.GetCabecera().setUsuarioCobro_Nombre("");
                                                } else {
                                                    Handler h = new Handler(Looper.getMainLooper());
                                                    h.post(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL"));

                                                            TICKET.GetCabecera().setCajaFiscal("");
                                                            TICKET.GetCabecera().setNumfiscal(null);
                                                            TICKET.GetCabecera().setFechaCobro("");
                                                            TICKET.GetCabecera().setUsuarioCobro("");
                                                            TICKET.GetCabecera().setUsuarioCobro_Nombre("");
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    });
                                } catch (IOException e) {
                                }

                            } else {
                                doProformaFase2(TICKET);
                            }
                        }
                    }
                },
                context);
    }
}
