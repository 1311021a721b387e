package com.zenvatix.siodroid;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketCabecera;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.components.cTicketAdapterV2;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.helpers.cVentaGermanWork;

import java.io.IOException;
import java.util.ArrayList;

public class pPlano extends cSiodroidActivity {

    private cTicketVista CTICKET;

    private Context context;

    /**
     * Completion callback for loading or saving a ticket. A null argument means the operation
     * failed.
     */
    interface IGetTicketCompleted
	{
		void Completed(sdTicket vTicket);
	}

    /**
     * German reprint of the last charged ticket. The ticket is fetched, marked as type GERMW,
     * saved again, and then printed from the saved copy. Unlike Accion_Reimprimir, the "no
     * previous ticket" check runs before the REPRINT_TICKET permission check.
     */
    void Accion_ReimprimirGermany() {
        if (cMain.LastCobroCodigo == 0) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
        } else {
            if (gsRegionData.GetConfigBoolean("REPRINT_TICKET") == false) {
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No est\u00e1 permitida la reimpresi\u00f3n de tickets"));
                return;
            }
            GetTicketForEditing(cMain.LastCobroCaja, cMain.LastCobroCodigo, new IGetTicketCompleted() {
                @Override
                public void Completed(final sdTicket vTicket) {
                    // The ticket callback can run off the UI thread, for example after a remote
                    // request, so dialogs and printing are posted to the main looper. On the local
                    // path this is the UI thread already, and the post only defers the work.
                    Handler vHandler = new Handler(Looper.getMainLooper());
                    Runnable vRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (vTicket != null) {

                                //Segun opcion parametrizada
                                if (pBasics.isEquals("A", gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_WORK"))) {
                                    // Prefills the dialog with any GERMAN_PARAM1..4_DATA values
                                    // already stored on the ticket. A missing entry leaves that
                                    // parameter at the dialog's default.
                                    final cVentaGermanWork cVGW = new cVentaGermanWork(context, context);
                                    if (vTicket.GetInfoExtraTicket("GERMAN_PARAM1_DATA")!=null) cVGW.Param1 = vTicket.GetInfoExtraTicket("GERMAN_PARAM1_DATA").getValor();
                                    if (vTicket.GetInfoExtraTicket("GERMAN_PARAM2_DATA")!=null) cVGW.Param2 = vTicket.GetInfoExtraTicket("GERMAN_PARAM2_DATA").getValor();
                                    if (vTicket.GetInfoExtraTicket("GERMAN_PARAM3_DATA")!=null) cVGW.Param3 = vTicket.GetInfoExtraTicket("GERMAN_PARAM3_DATA").getValor();
                                    if (vTicket.GetInfoExtraTicket("GERMAN_PARAM4_DATA")!=null) cVGW.Param4 = vTicket.GetInfoExtraTicket("GERMAN_PARAM4_DATA").getValor();

                                    cVGW.setCardCaption(cCommon.getLanguageString(R.string.PEDIR_WORK_WINDOWS_CAPTION));
                                    cVGW.setCardKind(pEnum.CardKind.Unbound);
                                    cVGW.setCardParent(context);

                                    cVGW.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
                                        @Override
                                        public Boolean ValueButtonClick(Object view, int row, ArrayList<String> selecteditem) {
                                            // Only row 0 stores the parameters, retypes the ticket
                                            // and saves it. Any other row changes nothing and
                                            // still returns true.
                                            if (row==0) {
                                                vTicket.SetInfoExtraTicket("GERMAN_PARAM1_DATA", cVGW.GetParam1Value());
                                                vTicket.SetInfoExtraTicket("GERMAN_PARAM2_DATA", cVGW.GetParam2Value());
                                                vTicket.SetInfoExtraTicket("GERMAN_PARAM3_DATA", cVGW.GetParam3Value());
                                                vTicket.SetInfoExtraTicket("GERMAN_PARAM4_DATA", cVGW.GetParam4Value());
                                                vTicket.GetCabecera().setTipoTicket("GERMW");

                                                SetTicketEdited(vTicket, new IGetTicketCompleted() {
                                                    @Override
                                                    public void Completed(final sdTicket ticketEdited) {
                                                        Handler vHandler = new Handler(Looper.getMainLooper());
                                                        Runnable vRunnable = new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (ticketEdited != null) {
                                                                    // LoadDeviceTIKorPRT accepts either device kind,
                                                                    // while the plain reprint paths use LoadDevicePRT.
                                                                    // With no device the saved ticket is not printed,
                                                                    // and no message is shown.
                                                                    gsDevicePRT vDevicePRT = dDevices.LoadDeviceTIKorPRT();
                                                                    if (vDevicePRT != null) {
                                                                        try {
                                                                            String vPrinter = gsConfigData.GetConfig("CLNT", "FORMATO");
                                                                            // An empty or null CLNT/FORMATO selects print format
                                                                            // 1. Otherwise the value must parse as an int. If it
                                                                            // does not, or if printing throws, the catch below
                                                                            // hides the error and the port is left open, because
                                                                            // ClosePort/DisposePort only run after a successful
                                                                            // print.
                                                                            if (pBasics.isNotNullAndEmpty(vPrinter) == false) {
                                                                                cPrintParser.PrintTicket(cTicket.getzTicket(), ticketEdited, 1, true, false, true);
                                                                                vDevicePRT.ClosePort();
                                                                                vDevicePRT.DisposePort();
                                                                            } else {
                                                                                int imp = Integer.parseInt(vPrinter);
                                                                                cPrintParser.PrintTicket(cTicket.getzTicket(), ticketEdited, imp, true, false, true);
                                                                                vDevicePRT.ClosePort();
                                                                                vDevicePRT.DisposePort();
                                                                            }
                                                                        } catch (Exception e) {
                                                                        }
                                                                    }
                                                                } else {
                                                                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_recuperando_ticket_anterior), pEnum.MensajeKind.Alert);
                                                                }
                                                            }
                                                        };
                                                        vHandler.post(vRunnable);
                                                    }
                                                });
                                            }
                                            return true;
                                        }
                                    });

                                    // The dialog is shown here. Saving and printing happen later,
                                    // inside the button handler, not after this call.
                                    cVGW.CreateLayout("main");
                                }
                                //Como un reprint normal
                                else {
                                    // Without the "A" option, the ticket is retyped and re-saved
                                    // as it is, with no parameter dialog.
                                    vTicket.GetCabecera().setTipoTicket("GERMW");
                                    SetTicketEdited(vTicket, new IGetTicketCompleted() {
                                        @Override
                                        public void Completed(final sdTicket ticketEdited) {
                                            Handler vHandler = new Handler(Looper.getMainLooper());
                                            Runnable vRunnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (ticketEdited != null) {
                                                        gsDevicePRT vDevicePRT = dDevices.LoadDeviceTIKorPRT();
                                                        if (vDevicePRT != null) {
                                                            try {
                                                                String vPrinter = gsConfigData.GetConfig("CLNT", "FORMATO");
                                                                if (pBasics.isNotNullAndEmpty(vPrinter) == false) {
                                                                    cPrintParser.PrintTicket(cTicket.getzTicket(), ticketEdited, 1, true, false, true);
                                                                    vDevicePRT.ClosePort();
                                                                    vDevicePRT.DisposePort();
                                                                } else {
                                                                    int imp = Integer.parseInt(vPrinter);
                                                                    cPrintParser.PrintTicket(cTicket.getzTicket(), ticketEdited, imp, true, false, true);
                                                                    vDevicePRT.ClosePort();
                                                                    vDevicePRT.DisposePort();
                                                                }
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                    } else {
                                                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_recuperando_ticket_anterior), pEnum.MensajeKind.Alert);
                                                    }
                                                }
                                            };
                                            vHandler.post(vRunnable);
                                        }
                                    });
                                }

                            } else {
                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_recuperando_ticket_anterior), pEnum.MensajeKind.Alert);
                            }
                        }
                    };
                    vHandler.post(vRunnable);
                }
            });
        }
    }

    /**
     * Loads a ticket and reports it through the callback. A null ticket means the load failed. On
     * the local path the callback runs synchronously on the calling thread, and any exception from
     * the lookup becomes null.
     */
    void GetTicketForEditing(final String vCaja, final Integer vCodigo, final IGetTicketCompleted OnQuitar2Completed) {
        switch (cCore.ConnectionKind) {
            case local:
                try {
                    sdTicket vTicket=cTicket.getzTicket().GetTicketByCodigo(vCaja, vCodigo);
                    if (OnQuitar2Completed!=null) OnQuitar2Completed.Completed(vTicket);
                } catch (Exception e) {
                    if (OnQuitar2Completed!=null) OnQuitar2Completed.Completed(null);
                }

                break;
            case sioges:
            case siodroid:
                // The remote request is built from cMain.LastCobroCaja and cMain.LastCobroCodigo.
                // The vCaja and vCodigo arguments only reach the local lookup.
                cDBTicket.cCommPrintTicket vCommDB=new cDBTicket.cCommPrintTicket();
                cDBTicket.cCommPrintTicketData vCommDBData=new cDBTicket.cCommPrintTicketData();

                vCommDBData.CAJA=cMain.LastCobroCaja;
                vCommDBData.CODIGO=cMain.LastCobroCodigo;
                vCommDBData.TRAINING=cMain.TRAINING;
                vCommDB.execute(vCommDBData);
                break;
        }
    }

    /**
     * Sets the PRINT flag for the save request. It is true only when CAJA/IMPRACTIVA is "S" and no
     * PRT device is configured. With a local printer the flag stays false because the caller
     * prints after the save, which avoids a second copy.
     */
    void SetTicketEdited(final sdTicket vTicket, final IGetTicketCompleted OnQuitar2Completed) {
        cDBTicket.cCommSaveTicket vCommDB=new cDBTicket.cCommSaveTicket();
        cDBTicket.cCommSaveTicketData vCommDBData=new cDBTicket.cCommSaveTicketData();

        vCommDBData.TRAINING=cMain.TRAINING;
        vCommDBData.TICKET=vTicket;

        if (pBasics.isEquals(gsConfigData.GetConfig("CAJA", "IMPRACTIVA"), "S")== false) {
            vCommDBData.PRINT=false;
        } else {
            if (dDevices.IsDeviceConfiguredPRT()){
                vCommDBData.PRINT=false;
            } else {
                vCommDBData.PRINT=true;
            }
        }

        vCommDB.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
            @Override
            public void onCompleted(syTickets.syResult vResult, sdTicket vTicket) {
                if (vResult == syTickets.syResult.syOK) {
                    if (OnQuitar2Completed != null) OnQuitar2Completed.Completed(vTicket);
                } else {
                    if (OnQuitar2Completed != null) OnQuitar2Completed.Completed(null);
                }
            }
        });
        vCommDB.execute(vCommDBData);
    }

    /**
     * Reprints the last charged ticket. The REPRINT_TICKET permission is checked first, so a
     * denied user never sees the "no previous ticket" message.
     */
    void Accion_Reimprimir() {

        //No pueden reimprimir
        if (gsRegionData.GetConfigBoolean("REPRINT_TICKET") == false) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No est\u00e1 permitida la reimpresi\u00f3n de tickets"));
            return;
        }

        if (cMain.LastCobroCodigo == 0) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
        } else {
            // A configured PRT device prints locally whatever the connection kind. Only without
            // one does the connection kind decide between local printing and a remote print
            // request.
            if (dDevices.IsDeviceConfiguredPRT()) {
                try {
                    sdTicket vTicket = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja, cMain.LastCobroCodigo);
                    gsDevicePRT vDevicePRT = dDevices.LoadDevicePRT();
                    if (vDevicePRT != null) {
                        String vPrinter = gsConfigData.GetConfig("CLNT", "FORMATO");
                        if (pBasics.isNotNullAndEmpty(vPrinter) == false) {
                            cPrintParser.PrintTicket(cTicket.getzTicket(), vTicket, 1, true, false, true);
                            vDevicePRT.ClosePort();
                            vDevicePRT.DisposePort();
                        } else {
                            int imp = Integer.parseInt(vPrinter);
                            cPrintParser.PrintTicket(cTicket.getzTicket(), vTicket, imp, true, false, true);
                            vDevicePRT.ClosePort();
                            vDevicePRT.DisposePort();
                        }
                    }
                } catch (Exception e) {
                }
            } else {

                switch (cCore.ConnectionKind) {
                    case local:
                        try {
                            sdTicket vTicket = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja, cMain.LastCobroCodigo);
                            gsDevicePRT vDevicePRT = dDevices.LoadDevicePRT();
                            if (vDevicePRT != null) {
                                String vPrinter = gsConfigData.GetConfig("CLNT", "FORMATO");
                                if (pBasics.isNotNullAndEmpty(vPrinter) == false) {
                                    cPrintParser.PrintTicket(cTicket.getzTicket(), vTicket, 1, true, false, true);
                                    vDevicePRT.ClosePort();
                                    vDevicePRT.DisposePort();
                                } else {
                                    int imp = Integer.parseInt(vPrinter);
                                    cPrintParser.PrintTicket(cTicket.getzTicket(), vTicket, imp, true, false, true);
                                    vDevicePRT.ClosePort();
                                    vDevicePRT.DisposePort();
                                }
                            } else
                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_tiene_ninguna_impresora_definida_en_el_programa_));
                        } catch (Exception e) {
                        }
                        break;
                    case sioges:
                    case siodroid:
                        // On sioges/siodroid connections the print is requested through
                        // cCommPrintTicket, and this method does not wait for its outcome.
                        cDBTicket.cCommPrintTicket vComm = new cDBTicket.cCommPrintTicket();
                        cDBTicket.cCommPrintTicketData vData = new cDBTicket.cCommPrintTicketData();
                        vData.CAJA = cMain.LastCobroCaja;
                        vData.CODIGO = cMain.LastCobroCodigo;
                        vData.TRAINING = cMain.TRAINING;
                        vComm.execute(vData);
                        break;
                }
            }
        }
    }

    /**
     * Reprints the last charged ticket as a gift ticket after the user confirms. This path does
     * not check REPRINT_TICKET.
     */
    void Accion_Regalo() {

        if (pBasics.isEquals((Integer) 0, (Integer) cMain.LastCobroCodigo)) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
        } else {
            pQuestion vQuest = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_realmente_reimprimir_el_ultlimo_ticket_como_ticket_regalo__), context);
            // Continues only when the user answers yes to the confirmation question.
            if (vQuest.Run()) {
                if (dDevices.IsDeviceConfiguredPRT()) {
                    try {
                        sdTicket vTicket = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja, cMain.LastCobroCodigo);
                        String vPrinter = gsConfigData.GetConfig("CLNT", "FORMATO");
                        if (dDevices.IsDeviceConfiguredPRT()) {
                            if (cCommon.isNotNullAndEmpty(vPrinter)) {
                                // A non-empty FORMATO is used as the print format number.
                                // Otherwise format 1 is used, the same default as the normal
                                // reprint.
                                cTicket.getzTicket().PrintTicketRegalo(vTicket, Integer.parseInt(vPrinter), true);
                            } else {
                                cTicket.getzTicket().PrintTicketRegalo(vTicket, 1, true);
                            }
                        }
                    } catch (IOException vException) {
                        vException.printStackTrace();
                    }
                }
                else {
                    switch (cCore.ConnectionKind) {
                        case local:
                            try {
                                sdTicket vTicket = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja, cMain.LastCobroCodigo);
                                String vPrinter = gsConfigData.GetConfig("CLNT", "FORMATO");
                                if (dDevices.IsDeviceConfiguredPRT()) {
                                    if (cCommon.isNotNullAndEmpty(vPrinter)) {
                                        cTicket.getzTicket().PrintTicketRegalo(vTicket, Integer.parseInt(vPrinter), true);
                                    } else {
                                        cTicket.getzTicket().PrintTicketRegalo(vTicket, 1, true);
                                    }
                                }
                            } catch (IOException vException) {
                                vException.printStackTrace();
                            }
                            break;
                        case sioges:
                        case siodroid:
                            // Remote connections hand the gift reprint to cCommPrintTicketRegalo,
                            // together with the caja, code and training flag.
                            cDBTicket.cCommPrintTicketRegalo vComm = new cDBTicket.cCommPrintTicketRegalo();
                            cDBTicket.cCommPrintTicketRegaloData vData = new cDBTicket.cCommPrintTicketRegaloData();
                            vData.TRAINING = cMain.TRAINING;
                            vData.CAJA = cMain.LastCobroCaja;
                            vData.CODIGO = cMain.LastCobroCodigo;
                            vComm.execute(vData);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Returns early in effect when there is no previous charge, and only shows the message in that
     * case.
     */
    void Accion_FicheRepas() {
        if (cMain.LastCobroCodigo == 0) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
        }


    }


    private void Accion_AddMovimientoCaja() {
        // Opens pCaja on its Movimientos page for the current caja and its open parte in the
        // current training mode. Request code 33 identifies the result when this activity receives
        // it.
        Intent intent = new Intent(this, pCaja.class);
        intent.putExtra("LAUNCH", cCommon.CajaPagesEnum.Movimientos.value());
        intent.putExtra("CAJA", cTicket.Get_Caja());
        intent.putExtra("CODIGO", cTicket.Get_Parte_Caja_Open(cMain.TRAINING));
        startActivityForResult(intent, 33);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // On Back, the static family adapter is invalidated and the reference is cleared, and the
        // ticket view is closed. Afterwards the key still goes to super, so the default Back
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cCommon.ClearSIOTOAST();
            cMain vMain = (cMain) context.getApplicationContext();
            // ventaFamiliasAdapter is static and outlives this activity. Clearing it here stops a
            // later screen from reusing an adapter bound to this one.
            if (cMain.ventaFamiliasAdapter != null) {
                cMain.ventaFamiliasAdapter.notifyDataSetInvalidated();
                cMain.ventaFamiliasAdapter = null;
            }
            if (CTICKET != null) {
                CTICKET.CloseView();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the ticket asynchronously through cTicketAdapterV2 and starts proforma phase 1 once it
     * has been read.
     */
    protected void ProformaTicket(String caja, Integer codigo, sdTicketCabecera cabecera) {
        final cTicketAdapterV2 vData = new cTicketAdapterV2(this.getBaseContext(), true);

        vData.setOnProductoTicketListener(new cTicketAdapterV2.OnProductoTicketListener() {

            @Override
            public void onTicketChanged(sdTicket vTicket) {
            }

            @Override
            public void onTicketReaded(sdTicket vTicket) {

                // A ticket that could not be read is ignored, and the proforma is not started.
                if (vTicket != null) {
                    doProformaFase1(vTicket);
                }
            }
        });

        vData.go(caja, codigo);
    }

}
