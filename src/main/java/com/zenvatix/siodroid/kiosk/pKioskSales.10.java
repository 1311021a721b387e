package com.zenvatix.siodroid.kiosk;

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
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCobroRapido;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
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
 * Kiosk sales screen actions: reprint, email and gift reprint of the last charged ticket, the
 * employee X report and the proforma of the ticket in edition.
 */
public class pKioskSales extends cSiodroidActivity {

	private Context context;

	private Integer CODIGO;
	private String CAJA;
	private sdTicket TICKET;

	/**
	 * Reprints the last charged ticket, identified by cMain.LastCobroCaja and
	 * cMain.LastCobroCodigo.
	 */
	void Accion_Reimprimir() {

		// A LastCobroCodigo of zero means no ticket has been charged yet.
		if (cMain.LastCobroCodigo == 0){

			pMessage.ShowMessage (context,
					cCommon.getLanguageString (R.string.Informacion_al_usuario),
					cCommon.getLanguageString (R.string.No_hay_ningun_ticket_anterior_));
			return;
		}
		else{

		// Reprinting is blocked unless the region config enables REPRINT_TICKET.
		if (	gsRegionData.GetConfigBoolean("REPRINT_TICKET") == false){

			pMessage.ShowMessage (context,
					cCommon.getLanguageString (R.string.Informacion_al_usuario),
					cCommon.getLanguageString ("No está permitida la reimpresión de tickets"));
			return;

		}

		// With a printer configured, the ticket is printed directly whatever the connection kind;
		// otherwise the connection kind decides.
		if (dDevices.IsDeviceConfiguredPRT())
		{
			try {

				sdTicket elTicket = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja,cMain.LastCobroCodigo);

				gsDevicePRT dri = dDevices.LoadDeviceTIKorPRT();
				if (dri != null){
					String nfor = gsConfigData.GetConfig("CLNT", "FORMATO");
					// An empty or null FORMATO selects format 1; any other value must parse as an
					// integer, and a non-numeric value throws into the empty catch, so nothing
					// prints.
					if (pBasics.isNotNullAndEmpty(nfor) == false) {
						cPrintParser.PrintTicket (cTicket.getzTicket(), elTicket,1, true, false, true);
						// The port is closed and disposed only after a print attempt, and only
						// when a device was loaded.
						dri.ClosePort();
						dri.DisposePort();
					} else {
						int nf = Integer.parseInt(nfor);
						cPrintParser.PrintTicket (cTicket.getzTicket(), elTicket, nf, true, false, true);
						dri.ClosePort();
						dri.DisposePort();
					}
				}
			} catch (Exception e1) {
			}

		}
		else
		{
		    switch (cCore.ConnectionKind)
		    {
		        // Remote connections send only the box and ticket number with REPRINT set; the
		        // ticket is not loaded locally.
		        case sioges:
		        case siodroid:
                    cDBTicket.cCommPrintTicket ct = new cDBTicket.cCommPrintTicket();
                    cDBTicket.cCommPrintTicketData ctd = new cDBTicket.cCommPrintTicketData();

                    ctd .CAJA = cMain.LastCobroCaja;
                    ctd .CODIGO = cMain.LastCobroCodigo;
                    ctd .REPRINT = true;
                    ctd .TRAINING=cMain.TRAINING;
                    ct.execute(ctd);
		            break;
		        case local:
		            try {

                        sdTicket elTicket = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja, cMain.LastCobroCodigo);

                        gsDevicePRT dri = dDevices.LoadDeviceTIKorPRT();
                        if (dri != null) {
                            String nfor = gsConfigData.GetConfig("CLNT", "FORMATO");
                            if (pBasics.isNotNullAndEmpty(nfor) == false) {
                                cPrintParser.PrintTicket (cTicket.getzTicket(), elTicket, 1, true, false, true);
                                dri.ClosePort();
                                dri.DisposePort();
                            } else {
                                int nf = Integer.parseInt(nfor);
                                cPrintParser.PrintTicket (cTicket.getzTicket(), elTicket,nf, true, false, true);
                                dri.ClosePort();
                                dri.DisposePort();
                            }
                        } else {
                            // Only the local connection path tells the user that no printer is
                            // defined.
                            pMessage.ShowMessage(	context,
                                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                    cCommon.getLanguageString(R.string.No_tiene_ninguna_impresora_definida_en_el_programa_));
                        }
                    } catch (Exception e1) {
                    }
                    break;
		    }
		}
	  }
	}

	/**
	 * Emails the last charged ticket; a zero code shows a message and a ticket that cannot be
	 * found is ignored silently.
	 */
	void Accion_EmailLastTicket() {

		if (cMain.LastCobroCodigo == 0){

			pMessage.ShowMessage (context,
					cCommon.getLanguageString (R.string.Informacion_al_usuario),
					cCommon.getLanguageString (R.string.No_hay_ningun_ticket_anterior_));
			return;
		}
		else{

			sdTicket elTicket = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja,cMain.LastCobroCodigo);

			if (elTicket != null) {
				cCobroRapido.SendTicketEmail(elTicket,"",null);
			}
		}
	}

	/**
	 * Reprints the last charged ticket as a gift ticket after the user confirms.
	 */
	void Accion_Regalo()
	{
		if (cMain.LastCobroCodigo == 0){

			pMessage.ShowMessage (context,
					cCommon.getLanguageString (R.string.Informacion_al_usuario),
					cCommon.getLanguageString (R.string.No_hay_ningun_ticket_anterior_));
			return;
		}
		//PREGUNTAMOS

		else{
			pQuestion preg = new pQuestion (
					cCommon.getLanguageString (R.string.Informacion_al_usuario),
					cCommon.getLanguageString (R.string._Desea_realmente_reimprimir_el_ultlimo_ticket_como_ticket_regalo__),
					context);

			// Nothing happens unless the user accepts the question.
			if (preg.Run())
			{
				if (dDevices.IsDeviceConfiguredPRT())
				{
					try {

						sdTicket elTicket = cTicket.getzTicket().GetTicketByCodigo (cMain.LastCobroCaja,cMain.LastCobroCodigo);

						String nfor = gsConfigData.GetConfig("CLNT","FORMATO");

						if (dDevices.IsDeviceConfiguredPRT()) {
							if (cCommon.isNotNullAndEmpty (nfor) == false) {
								// As with reprinting, an empty FORMATO selects format 1.
								cTicket.getzTicket().PrintTicketRegalo(elTicket,1, true);
							}
							else {
								cTicket.getzTicket().PrintTicketRegalo(elTicket,Integer.parseInt (nfor), true);
							}

						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				else
				{
				    switch (cCore.ConnectionKind)
                    {
                        // Remote connections pass only the training flag, box and ticket number.
                        case sioges:
                        case siodroid:
                            cDBTicket.cCommPrintTicketRegalo tkr = new cDBTicket.cCommPrintTicketRegalo();
                            cDBTicket.cCommPrintTicketRegaloData tkrd = new cDBTicket.cCommPrintTicketRegaloData();
                            tkrd.TRAINING=cMain.TRAINING;
                            tkrd.CAJA=cMain.LastCobroCaja;
                            tkrd.CODIGO=cMain.LastCobroCodigo;
                            tkr.execute(tkrd);
                            break;
                        case local:
                            try {

                                sdTicket elTicket = cTicket.getzTicket().GetTicketByCodigo (cMain.LastCobroCaja,cMain.LastCobroCodigo);

                                String nfor = gsConfigData.GetConfig("CLNT","FORMATO");

                                if (dDevices .IsDeviceConfiguredPRT()) {
                                    if (cCommon.isNotNullAndEmpty (nfor) == false) {
                                        cTicket.getzTicket().PrintTicketRegalo(elTicket,1, true);
                                    }
                                    else {
                                        cTicket.getzTicket().PrintTicketRegalo(elTicket,Integer.parseInt (nfor), true);
                                    }

                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            break;
                    }

				}
			}
		}
	}

    /**
     * Collects the text of created template items in their original order; an empty input gives an
     * empty list.
     */
    protected static ArrayList<String> GetTextFromCreatedItems(ArrayList<TemplateManager.TemplateCreatedItem> items){

        ArrayList<String> lst = new ArrayList<String>();

        for (TemplateManager.TemplateCreatedItem item : items){
            Bitmap tmpImage = item._Image;
            // Skips items without a text accessor and items whose text is the literal string
            // "null".
            if (item._AccessText != null && pBasics.isEquals(item._AccessText.getText(),"null") == false)
                lst.add(item._AccessText.getText());
        }

        return lst;

    }

    /**
     * Employee X report, allowed only for users with the UP_X_IN_SALES permission.
     */
    public void Accion_PrintX(final boolean Print_Articulos, final boolean Print_Tramos) {
        if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_X_IN_SALES)) {

            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.DESEA_IMPRIMIR_X_EMPLEADO_ONLY),
                    context,
                    new pQuestion.OnDialogResult() {
                        @Override
                        public void onResult(Object oContext, pQuestion.DialogResult result) {
                            // Only an OK answer starts the report; any exception from starting it
                            // is swallowed.
                            if (result == pQuestion.DialogResult.OK) {
                                try {
                                    Accion_PrintXInternal(Print_Articulos, Print_Tramos);
                                } catch (Exception e) {
                                }
                            }
                        }
                    });
        } else {
            pMessage.ShowMessage(context,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.usuarionoautorizado));
        }
    }

    /**
     * Checks the printer state first and generates the X report only when the status is Ok.
     */
    public void Accion_PrintXInternal(final boolean Print_Articulos, final boolean Print_Tramos) throws IOException {

        gsDevicePRTStatus.getPrinterStatusAndQuestion(dDevices.LoadDevicePRT(), new gsDevicePRTStatus.PrinterStatusListener() {
            @Override
            public void onResult(gsDevicePRTStatus.Status result) {
                if (result == gsDevicePRTStatus.Status.Ok) {
                    try {
                        pDateRange dr = new pDateRange();
                        // AllDates makes the X report cover every date instead of a range.
                        dr.AllDates = true;

                        cZReport.GenerateZ(cZReport.ZKIND.X, Print_Articulos, Print_Tramos, dr, 0, false, new cZReport.ZGeneratedCallback() {
                            @Override
                            public void onGenerated(final ZData receipt) {
                                // Looper.prepare throws when this thread already has a looper, so
                                // the empty catch lets the callback run on any thread, with or
                                // without one.
                                try { Looper.prepare(); } catch (Exception e) { }

                                // GenerateZ may call back off the main thread, so the printing and
                                // template work is posted to the main looper.
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post( new Runnable() {
                                    @Override
                                    public void run() {

                                        try {
                                            // A null receipt ends the job with nothing printed and
                                            // nothing logged.
                                            if (receipt == null) {
                                                return;
                                            }

                                            // Every fiscal engine gets the employee-only X
                                            // printout; the Belgium block below only renders the
                                            // same receipt through a template and logs its text.
                                            cPrintParser.PrintXOnlyEmployee(receipt, cMain.USUARIO);

                                            if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {

                                                TemplateManager mgrReceiptBigInternacionalCHK = new TemplateManager();

                                                mgrReceiptBigInternacionalCHK.PrintLanguage = cCore.LanguageIdPrinter;

                                                double inches = pBasics.getScreenInches((Activity) psCommon.context);

                                                //Comparamos contra las dimensiones en las que disenamos 3"
                                                //Sacamos todas las pulgadas que pasa
                                                double largura = inches  - 3.0;
                                                //Escalamos el tamano en funcion de la pantalla que tengamos
                                                if (largura < 0.0){
                                                    // Screens under 3 inches are clamped to zero extra
                                                    // inches, so ratioSize is never below 1.0.
                                                    largura = 0.0;
                                                }

                                                double ratioSizeScreen = 0.06669999659061432;
                                                // For a 7-inch screen, largura is 4.0 and ratioSize
                                                // is 1 + 0.0667 * 4, about 1.267.
                                                float ratioSize = (float)(1.0 + ratioSizeScreen * largura);

                                                mgrReceiptBigInternacionalCHK.sizeCompress = 7.9f * ratioSize;
                                                mgrReceiptBigInternacionalCHK.sizeNormal = 12f * ratioSize;

                                                mgrReceiptBigInternacionalCHK.sizeCompress = 11f;
                                                mgrReceiptBigInternacionalCHK.sizeNormal = 15f;

                                                gsDevicePRT prt = dDevices.LoadDevicePRT();

                                                if (prt == null)
                                                {
                                                    // With no printer loaded, the default character
                                                    // table asset is used; otherwise the printer's own
                                                    // command-character asset is used.
                                                    mgrReceiptBigInternacionalCHK.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
                                                }
                                                else
                                                {
                                                    mgrReceiptBigInternacionalCHK.Init(cCore.context.getAssets().open(prt.Get_Command_Characters()));
                                                }

                                                mgrReceiptBigInternacionalCHK.DevicePRT = prt;

                                                String prefix  = cTicket.getRegionPrefixForPrinting();

                                                // A non-empty prefix becomes a subfolder, so a
                                                // prefix of "XX" loads "xml/XX/Xemployee.xml".
                                                if (pBasics.isNotNullAndEmpty(prefix))
                                                    prefix = prefix + "/";
                                                TemplateManager mgrReceipt80 = new TemplateManager();

                                                mgrReceipt80.PrintLanguage = cCore.LanguageIdPrinter;

                                                largura = largura  - 3.0;
                                                if (largura < 0.0){
                                                    largura = 0.0;
                                                }

                                                mgrReceipt80.sizeCompress = 7.9f * ratioSize;
                                                mgrReceipt80.sizeNormal = 12f * ratioSize;

                                                mgrReceipt80.sizeCompress = 11f;
                                                mgrReceipt80.sizeNormal = 15f;

                                                if (prt == null)
                                                {
                                                    mgrReceipt80.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
                                                }
                                                else
                                                {
                                                    mgrReceipt80.Init(cCore.context.getAssets().open(prt.Get_Command_Characters()));
                                                }

                                                mgrReceipt80.DevicePRT = prt;

                                                // The template is read from the prefixed asset path,
                                                // while "xml/Xemployee.xml" is passed separately as
                                                // the last argument.
                                                mgrReceipt80.LoadTemplate(cCore.context.getAssets().open("xml/" + prefix + "Xemployee.xml"), "ES", "PruebaReceipt", "xml/Xemployee.xml");

                                                CustomViewEngine cve = new CustomViewEngine();

                                                cve.setDataToPrint(receipt);

                                                try {

                                                    // Only the text of the created items reaches the
                                                    // log; a rendering failure is printed and the rest
                                                    // of the job is unaffected.
                                                    ArrayList<String> a = GetTextFromCreatedItems(cve.Print(mgrReceipt80, "ES", "PruebaReceipt"));
                                                    pLogger.AddRawEntry(a);

                                                }
                                                catch (Exception ex){
                                                    ex.printStackTrace();
                                                }

                                            }

                                        } catch (Exception e) {
                                        }

                                    }
                                });
                            }
                        });

                    } catch (Exception e) {
                    }
                }
            }
        },context);
    }

	/**
	 * Saves the ticket in edition and then starts the proforma; with no ticket, a message is shown
	 * instead.
	 */
	void Accion_Proforma(){
        if (TICKET != null)
        {
            cDBTicket.cCommSaveTicket ct = new cDBTicket.cCommSaveTicket();

            cDBTicket.cCommSaveTicketData ctd = new cDBTicket.cCommSaveTicketData();

            ctd .TRAINING=cMain.TRAINING;

            ctd .TICKET=TICKET;
            ctd .UNLOCK=false;

            ct .SetOncCommCompleted(new cDBTicket.OncCommCompleted()
            {
                @Override
                public void onCompleted (syTickets.syResult result, sdTicket rdo)
                {
                    // On non-local connections the saved ticket is read back by box and ticket
                    // number before the proforma starts.
                    if (cCore.ConnectionKind != cCore.ConnectionKindEnum.local) {

                        cDBTicket.cCommGetTicket ct = new cDBTicket.cCommGetTicket();
                        cDBTicket.cCommGetTicketData ctd = new cDBTicket.cCommGetTicketData();

                        ctd.TRAINING = cMain.TRAINING;

                        ctd.CAJA = TICKET.GetCabecera().getCaja();
                        ctd.CODIGO = TICKET.GetCabecera().getNumticket();

                        ct.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                            @Override
                            public void onCompleted(syTickets.syResult result, sdTicket rdo) {

                                // A failed read-back stops the proforma; a null ticket with an OK
                                // result still continues with TICKET unchanged.
                                if (result == syTickets.syResult.syOK) {
                                    if (rdo != null) {
                                        cTicket.getzTicket().DuplicarTicketCompleto(rdo,TICKET);
                                    }

                                    // Vamos a ver si estamos en el main thread
                                    if (Looper.myLooper() == Looper.getMainLooper()) {
                                        doProformaFase1(TICKET);
                                    } else {
                                        // Forzamos ir al main thread
                                        Handler mainHandler = new Handler(Looper.getMainLooper());
                                        mainHandler.post(new Runnable() {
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

                        // Vamos a ver si estamos en el main thread
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            doProformaFase1(TICKET);
                        } else {
                            // Forzamos ir al main thread
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    doProformaFase1(TICKET);
                                }
                            });
                        }
                    }
                }
            });

            ct .execute(ctd);

        }
        else
        {
            pMessage.ShowMessage(context,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.No_hay_ningun_ticket_en_edicion_));
        }
    }

	/**
	 * Phase 1 of the proforma: printer check, then Belgium fiscalization, then phase 2. A printer
	 * status other than Ok stops it.
	 */
	private void doProformaFase1(sdTicket TICKET) {

		gsDevicePRTStatus.getPrinterStatusAndQuestion(dDevices.LoadDevicePRT(), new gsDevicePRTStatus.PrinterStatusListener() {
			@Override
			public void onResult(gsDevicePRTStatus.Status result) {

				if (result == gsDevicePRTStatus.Status.Ok) {

					if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {

						try {

							cPrintParser.FiscalKindEnum kind;
							// The sign of the amount picks the fiscal kind; a zero amount counts
							// as a sale.
							if (TICKET.GetCabecera().getImporte().floatValue() >= 0.0f) {
								kind = cPrintParser.FiscalKindEnum.ProformaSale;
							}
							else
							{
								kind = cPrintParser.FiscalKindEnum.ProformaRefund;
							}

							SimpleDateFormat formatterTime = new SimpleDateFormat("yyyyMMddHHmmss");

							// Datos del evento fiscalizable
							TICKET.GetCabecera().setCajaFiscal(gsConfigData.GetConfig("CAJA", "CAJA"));
							// The header is stamped with the fiscal box, number, charge time and
							// user before fiscalizing, so the fiscal event carries these values.
							TICKET.GetCabecera().setNumfiscal(TICKET.GetCabecera().getNumticket());
							TICKET.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
							TICKET.GetCabecera().setUsuarioCobro(cMain.USUARIO);
							TICKET.GetCabecera().setUsuarioCobro_Nombre(cDBUsuarios.getNombreUsuario(cMain.USUARIO));

							// Armar la llamada para generarlo y transmitirlo
							cPrintParser.FiscalizeTicket(TICKET, kind, new cPrintParser.OnFiscalizeListener() {
								@Override
								public void onFinished(Transmission.Status status) {
									// Any status other than OK or WARNING shows a modal error,
									// reverts the stamped header fields and never reaches phase 2.
									if ((status != Transmission.Status.OK) && (status != Transmission.Status.WARNING)){

										// Vamos a ver si estamos en el main thread
										if (Looper.myLooper() == Looper.getMainLooper()) {
											pMessage.ShowMessageModal(context,
													cComponentsCommon.getMasterLanguageString("Información al usuario"),
													cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL")
											);

											// Dejar el ticket sin numfiscal
											TICKET.GetCabecera().setCajaFiscal("");
											// The fiscal number is cleared to null while the text
											// fields are cleared to empty strings.
											TICKET.GetCabecera().setNumfiscal(null);
											TICKET.GetCabecera().setFechaCobro("");
											TICKET.GetCabecera().setUsuarioCobro("");
											TICKET.GetCabecera().setUsuarioCobro_Nombre("");
										}
										else
										{
											// Forzamos ir al main thread
											Handler mainHandler = new Handler(Looper.getMainLooper());
											mainHandler.post(new Runnable() {
												@Override
												public void run() {
													pMessage.ShowMessageModal(context,
															cComponentsCommon.getMasterLanguageString("Información al usuario"),
															cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL")
													);

													// Dejar el ticket sin numfiscal
													TICKET.GetCabecera().setCajaFiscal("");
													TICKET.GetCabecera().setNumfiscal(null);
													TICKET.GetCabecera().setFechaCobro("");
													TICKET.GetCabecera().setUsuarioCobro("");
													TICKET.GetCabecera().setUsuarioCobro_Nombre("");
												}
											});
										}
									}
									else
									{
										// Vamos a ver si estamos en el main thread
										if (Looper.myLooper() == Looper.getMainLooper()) {
											// A WARNING status still continues to phase 2, after a
											// long warning toast.
											if (status == Transmission.Status.WARNING) {
												gsSioToast.ShowWarningLongToast(cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"));
											}

											doProformaFase2(TICKET);
										} else {
											// Forzamos ir al main thread
											Handler mainHandler = new Handler(Looper.getMainLooper());
											mainHandler.post(new Runnable() {
												@Override
												public void run() {
													if (status == Transmission.Status.WARNING) {
														gsSioToast.ShowWarningLongToast(cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"));
													}

													doProformaFase2(TICKET);
												}
											});
										}
									}
								}
							});

						} catch (IOException e) {
						}
					}
					else
					{
						// Other fiscal engines skip fiscalization and go straight to phase 2.
						doProformaFase2(TICKET);
					}
				}
			}
		},context);

	}
}
