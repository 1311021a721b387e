package com.zenvatix.siodroid;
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
import com.zenvatix.siobase.components.devices.gsDeviceVFD;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.components.cBotoneraTicket;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.components.cVentaProductos;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.fiscalization.Transmission;
import com.zenvatix.siodroid.helpers.cVentaCambioNombreTicket;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Ticket sale screen. The method shown closes it: it saves or unlocks the ticket, then finishes
 * with result code 1 and the extras CAJA, CODIGO and LASTACTION.
 */
public class pVenta extends cSiodroidActivity {
	/**
	 * This lock is static, so every instance of the screen shares it when destroying the busy
	 * indicator.
	 */
	private final static Object IOBOBJECT = new Object();

	private Integer CODIGO;
	private String CAJA;

	private sdTicket TICKET;
	private cTicketVista CTICKET;
	private cVentaProductos CPRODUCTOS;
	private cBotoneraTicket cMV;

	gsDeviceVFD DeviceVFD;

	protected Intent callingIntent;

	private Context context;

	protected boolean SAVED = false;

	inoutBusy IOB = null;

	/**
	 * Every exit path of CerrarPantalla_Internal sets this back to false, including failures and
	 * the case with no ticket view.
	 */
	private boolean GUARDANDO_TICKET = false;

	/**
	 * lastAction is passed back unchanged in the LASTACTION extra. askName only matters for
	 * tickets with no zone; when true, a name dialog is shown first and closing happens from its
	 * button handler.
	 */
	protected void CerrarPantalla_Internal(final String lastAction, final boolean askName)
	{
		// SAVED is set before any save is attempted, so it is already true even when fiscalization
		// later fails and the screen stays open.
		SAVED = true;
		VFD_Clear();

		if (this.DeviceVFD!=null) this.DeviceVFD.enableSlideShow();

		// The indicator reference is cleared inside the same lock that destroys it, so no other
		// holder of the lock sees a destroyed indicator.
		synchronized(IOBOBJECT){
			inoutBusy.destroy(IOB);
			IOB = null;
		}

		if (CTICKET != null)
		{
		// Only tickets without a zone are asked for a name. Tickets with a zone, or calls with
		// askName false, go straight to the save path below.
		if((TICKET != null) && !pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getZona()) && askName)
		{
			final cVentaCambioNombreTicket cAMS = new cVentaCambioNombreTicket(context, context);
			// The parking name is preferred as the preset. The customer name is used only when no
			// parking name exists, and the preset stays untouched when both are empty.
			if (pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getNombreParking()))
				cAMS.NombreActual = TICKET.GetCabecera().getNombreParking();
			else
			if (pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getCliente_Nombre()))
				cAMS.NombreActual = TICKET.GetCabecera().getCliente_Nombre();
			cAMS.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_nombre));
			cAMS.setCardKind(pEnum.CardKind.Unbound);
			//Asignamos quien es el Padre del Card
			cAMS.setCardParent(context);
			//Configuramos el Listener
			cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
												@Override
												public Boolean ValueButtonClick(Object sender, int buttonIndex, ArrayList<String> VALUES) {
													Boolean resultado = true;
													// Because && binds tighter than ||, button 1
													// proceeds only when a PRX device is configured and
													// its last read equals the empty sequence. Any other
													// button always proceeds.
													if (cCommon.IsPRXDeviceConfigured() && pBasics.isEquals(cCommon.GetPRXLastValueReaded(), cCommon.GetPRXEmptySequence()) || (buttonIndex!=1)) {
														if (buttonIndex == 0) {
															TICKET.GetCabecera().Freeze();
															TICKET.GetCabecera().setNombreParking(cAMS.GetCurrentValue());
														}
														else
														{
															TICKET.GetCabecera().Freeze();
															TICKET.GetCabecera().setNombreParking(cAMS.GetCurrentValue());
														}

														//Send to fiscal device if is neccesary

														if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
															try {
																//Fiscalize
																cPrintParser.FiscalKindEnum kind;
																// A zero amount counts as a sale. Only a negative
																// amount is sent as a refund.
																if (TICKET.GetCabecera().getImporte().floatValue() >= 0.0F)
																	kind = cPrintParser.FiscalKindEnum.ProformaSale;
																else
																	kind = cPrintParser.FiscalKindEnum.ProformaRefund;

																SimpleDateFormat preferredFormat = new SimpleDateFormat("yyyyMMddHHmmss");

																// These payment fields are set only for the fiscal
																// transmission. Both outcomes blank them again
																// before the ticket is saved or left open.
																TICKET.GetCabecera().setCajaFiscal(gsConfigData.GetConfig("CAJA","CAJA"));
																TICKET.GetCabecera().setNumfiscal(TICKET.GetCabecera().getNumticket());
																TICKET.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
																TICKET.GetCabecera().setUsuarioCobro(cMain.USUARIO);
																TICKET.GetCabecera().setUsuarioCobro_Nombre(cDBUsuarios.getNombreUsuario(cMain.USUARIO));

																// Fiscalization reports back through the listener.
																// The screen is closed only there, so returning from
																// this handler leaves it open until onFinished runs.
																cPrintParser.FiscalizeTicket(TICKET, kind, new cPrintParser.OnFiscalizeListener() {
																	@Override
																	public void onFinished(Transmission.Status status) {
																		// OK and WARNING both count as success. WARNING also
																		// shows a toast after printing.
																		if ((status != Transmission.Status.OK) && (status != Transmission.Status.WARNING)) {
																			//Error!
																			new Handler(Looper.getMainLooper()).post(new Runnable() {
																				@Override
																				public void run() {
																					TICKET.GetCabecera().setCajaFiscal("");
																					TICKET.GetCabecera().setNumfiscal(null);
																					TICKET.GetCabecera().setFechaCobro("");
																					TICKET.GetCabecera().setUsuarioCobro("");
																					TICKET.GetCabecera().setUsuarioCobro_Nombre("");

																					// The trailing Unit 0 separates this failure from
																					// the one raised by the path without the name
																					// dialog, which reports Unit 1.
																					pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Informaci\u00f3n al usuario"), cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL") +" " + "Unit" + (0));
																					// The flag is cleared so the user can try saving
																					// again. The ticket and the screen stay as they
																					// were.
																					GUARDANDO_TICKET=false;
																				}
																			});
																		}
																		else
																		{
																			new Handler(Looper.getMainLooper()).post(new Runnable() {
																				@Override
																				public void run() {
																					//We log "Receipts"
																					pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts,"RECEIPT", "Receipt parked");
																					boolean isPrepayTicket = false;
																					try {
																						String PrinterFORMAT = gsConfigData.GetConfig("CLNT","FORMATO");
																						// An empty FORMATO falls back to format 1. Any print
																						// failure, including a non-numeric FORMATO, is
																						// ignored so parking continues.
																						if (cCommon.isNotNullAndEmpty(PrinterFORMAT))
																							cTicket.getzTicket().PrintProforma(TICKET, Integer.parseInt(PrinterFORMAT), true, cCore.LanguageIdPrinter, isPrepayTicket);
																						else
																							cTicket.getzTicket().PrintProforma(TICKET, 1, true, cCore.LanguageIdPrinter, isPrepayTicket);
																					}
																					catch (Exception ex)
																					{
																					}

																					// The fields are cleared only after PrintProforma,
																					// so the print call still receives the values set
																					// before fiscalization.
																					TICKET.GetCabecera().setCajaFiscal("");
																					TICKET.GetCabecera().setNumfiscal(null);
																					TICKET.GetCabecera().setFechaCobro("");
																					TICKET.GetCabecera().setUsuarioCobro("");
																					TICKET.GetCabecera().setUsuarioCobro_Nombre("");

																					if (status == Transmission.Status.WARNING)
																						gsSioToast.ShowWarningLongToast(cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"));

																					if (TICKET != null) {
																						CTICKET.SaveTicket(new cTicketVista.ISaveTicketListener() {
																							@Override
																							public void OnComplete() {
																								callingIntent = new Intent();

																								// The extras are read from TICKET before it is
																								// nulled just below. Reversing the order would
																								// dereference null.
																								callingIntent.putExtra("CAJA", TICKET.GetCabecera().getCaja());
																								callingIntent.putExtra("CODIGO", TICKET.GetCabecera().getNumticket());
																								callingIntent.putExtra("LASTACTION", lastAction);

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
																								cMV = null;
																								// The result is set before finish() so the caller
																								// receives it.
																								setResult(1, callingIntent);
																								finish();
																								GUARDANDO_TICKET = false;
																							}
																						});
																					} else if (CODIGO > -1) {
																						CTICKET.UnlockTicket(cMain.TRAINING, CAJA, CODIGO, new cTicketVista.ISaveTicketListener() {
																							@Override
																							public void OnComplete() {
																								callingIntent = new Intent();


																								callingIntent.putExtra("CAJA", "");
																								callingIntent.putExtra("CODIGO", 0);
																								callingIntent.putExtra("LASTACTION", lastAction);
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
																								cMV = null;
																								setResult(1, callingIntent);
																								finish();
																								GUARDANDO_TICKET = false;
																							}
																						});

																					} else {
																						callingIntent = new Intent();


																						callingIntent.putExtra("CAJA", "");
																						callingIntent.putExtra("CODIGO", 0);
																						callingIntent.putExtra("LASTACTION", lastAction);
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
																						cMV = null;
																						setResult(1, callingIntent);
																						finish();
																						GUARDANDO_TICKET = false;

																					}
																				}
																			});
																		}
																	}
																});
															} catch (IOException e) {
																e.printStackTrace();
																GUARDANDO_TICKET=false;
																// The dialog handler still returns true. With the
																// flag cleared and nothing saved, the screen remains
																// open.
																return resultado;
															}
														} else {

															callingIntent = new Intent();
															if (TICKET != null) {
																CTICKET.SaveTicket(new cTicketVista.ISaveTicketListener() {
																	@Override
																	public void OnComplete() {
																		Log.v("pVenta", "SAVING COMPLETED");

																		callingIntent.putExtra("CAJA", TICKET.GetCabecera().getCaja());
																		callingIntent.putExtra("CODIGO", TICKET.GetCabecera().getNumticket());
																		callingIntent.putExtra("LASTACTION", lastAction);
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
																		cMV = null;
																		setResult(1, callingIntent);
																		finish();
																		GUARDANDO_TICKET = false;
																	}
																});
															} else if (CODIGO > -1) {
																CTICKET.UnlockTicket(cMain.TRAINING, CAJA, CODIGO, new cTicketVista.ISaveTicketListener() {
																	@Override
																	public void OnComplete() {

																		new Handler(Looper.getMainLooper()).post(new Runnable() {
																			@Override
																			public void run() {
																				callingIntent.putExtra("CAJA", "");
																				callingIntent.putExtra("CODIGO", 0);
																				callingIntent.putExtra("LASTACTION", lastAction);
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
																				cMV = null;
																				setResult(1, callingIntent);
																				finish();
																				GUARDANDO_TICKET = false;
																			}
																		});
																	}
																});

															} else {
																callingIntent.putExtra("CAJA", "");
																callingIntent.putExtra("CODIGO", 0);
																callingIntent.putExtra("LASTACTION", lastAction);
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
																cMV = null;
																setResult(1, callingIntent);
																finish();
																GUARDANDO_TICKET = false;

															}

														}
													}
													else
														GUARDANDO_TICKET=false;
													// This is always true, whether or not the button led
													// to a save.
													return resultado;
												}
							}
			);

			//Lanzamos el CARD
			cAMS.CreateLayout("main");

		}
		else
		{
			// This is the path without a name dialog. The same fiscalize, print and clear sequence
			// runs before parking, but only when a ticket exists.
			if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
				if (TICKET != null) {
					try {

						cPrintParser.FiscalKindEnum kind;
						if (TICKET.GetCabecera().getImporte().floatValue() >= 0.0F)
							kind = cPrintParser.FiscalKindEnum.ProformaSale;
						else
							kind = cPrintParser.FiscalKindEnum.ProformaRefund;

						SimpleDateFormat preferredFormat = new SimpleDateFormat("yyyyMMddHHmmss");

						TICKET.GetCabecera().setCajaFiscal(gsConfigData.GetConfig("CAJA","CAJA"));
						TICKET.GetCabecera().setNumfiscal(TICKET.GetCabecera().getNumticket());
						TICKET.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
						TICKET.GetCabecera().setUsuarioCobro(cMain.USUARIO);
						TICKET.GetCabecera().setUsuarioCobro_Nombre(cDBUsuarios.getNombreUsuario(cMain.USUARIO));

						cPrintParser.FiscalizeTicket(TICKET, kind, new cPrintParser.OnFiscalizeListener() {
							@Override
							public void onFinished(Transmission.Status status) {
								if ((status != Transmission.Status.OK) && (status != Transmission.Status.WARNING)) {
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											TICKET.GetCabecera().setCajaFiscal("");
											TICKET.GetCabecera().setNumfiscal(null);
											TICKET.GetCabecera().setFechaCobro("");
											TICKET.GetCabecera().setUsuarioCobro("");
											TICKET.GetCabecera().setUsuarioCobro_Nombre("");

											//Error!
											pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Informaci\u00f3n al usuario"), cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL") +" " + "Unit" + (1));
											GUARDANDO_TICKET=false;
										}
									});


								} else {
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											//We log "Receipts"
											pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts,"RECEIPT", "Receipt parked");
											boolean isPrepayTicket = false;
											try {
												String PrinterFORMAT = gsConfigData.GetConfig("CLNT","FORMATO");
												if (cCommon.isNotNullAndEmpty(PrinterFORMAT))
													cTicket.getzTicket().PrintProforma(TICKET, Integer.parseInt(PrinterFORMAT), true, cCore.LanguageIdPrinter, isPrepayTicket);
												else
													cTicket.getzTicket().PrintProforma(TICKET, 1, true, cCore.LanguageIdPrinter, isPrepayTicket);
											}
											catch (Exception ex)
											{
											}

											TICKET.GetCabecera().setCajaFiscal("");
											TICKET.GetCabecera().setNumfiscal(null);
											TICKET.GetCabecera().setFechaCobro("");
											TICKET.GetCabecera().setUsuarioCobro("");
											TICKET.GetCabecera().setUsuarioCobro_Nombre("");

											if (status == Transmission.Status.WARNING)
												gsSioToast.ShowWarningLongToast(cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"));

											callingIntent = new Intent();
											if (TICKET != null) {
												// Unlike the other paths, this saves and queues the
												// unlock without waiting for a completion callback
												// before the screen closes.
												CTICKET.SaveTicket();
												callingIntent.putExtra("CAJA", TICKET.GetCabecera().getCaja());
												callingIntent.putExtra("CODIGO", TICKET.GetCabecera().getNumticket());
												callingIntent.putExtra("LASTACTION", lastAction);
											}
											else {
												if (CODIGO>-1) {
													cDBTicket.cCommUnlockTicket act = new cDBTicket.cCommUnlockTicket();
													cDBTicket.cCommUnlockTicketData data = new cDBTicket.cCommUnlockTicketData();
													data.TRAINING = cMain.TRAINING;
													data.CAJA = CAJA;
													data.CODIGO = CODIGO;
													act.execute(data);
												}
												callingIntent.putExtra("CAJA", "");
												callingIntent.putExtra("CODIGO", 0);
												callingIntent.putExtra("LASTACTION", lastAction);
											}


											TICKET = null;
											if (CTICKET!=null) {
												CTICKET.CloseView();
												CTICKET.Destroy();
											}
											CTICKET=null;
											if (CPRODUCTOS!=null) {
												CPRODUCTOS.CloseView();
												CPRODUCTOS.Destroy();
											}
											CPRODUCTOS = null;
											cMV = null;
											setResult(1, callingIntent);
											finish();
											GUARDANDO_TICKET=false;
										}
									});

								}
							}
						});
						// This return skips the plain save below. Closing is left entirely to the
						// fiscalization listener.
						return;
					} catch (IOException e) {
						e.printStackTrace();
						GUARDANDO_TICKET=false;
						// After an IOException nothing is saved and the screen stays open. Only
						// the flag is cleared.
						return;
					}
				}
			}

				// This is reached by non-Belgium engines and by a Belgium engine when TICKET is
				// null.
				callingIntent = new Intent();
				if (TICKET != null) {
					CTICKET.SaveTicketAndUnLock(new cTicketVista.ISaveTicketListener() {
						@Override
						public void OnComplete() {

							Log.v("pVenta", "SAVING AND UNLOCK COMPLETED");

							// A failure while reading the header only drops CAJA and CODIGO.
							// LASTACTION is still returned and the screen still closes.
							if (TICKET != null)
							try {
								callingIntent.putExtra("CAJA", TICKET.GetCabecera().getCaja());
								callingIntent.putExtra("CODIGO", TICKET.GetCabecera().getNumticket());
							} catch (Exception ex) {}
							callingIntent.putExtra("LASTACTION", lastAction);


							TICKET=null;
							if (CTICKET!=null) {
								CTICKET.CloseView();
								CTICKET.Destroy();
							}
							CTICKET=null;
							if (CPRODUCTOS!=null) {
								CPRODUCTOS.CloseView();
								CPRODUCTOS.Destroy();
							}
							CPRODUCTOS=null;
							cMV=null;
							setResult(1, callingIntent);
							finish();
							GUARDANDO_TICKET=false;
						}
					});
				} else if (CODIGO>-1) {
					CTICKET.UnlockTicket(cMain.TRAINING, CAJA,CODIGO, new cTicketVista.ISaveTicketListener() {
						@Override
						public void OnComplete() {

							// Unlock completion is moved to the main looper before the views are
							// destroyed and the screen finishes.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									callingIntent.putExtra("CAJA", "");
									callingIntent.putExtra("CODIGO", 0);
									callingIntent.putExtra("LASTACTION", lastAction);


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
									cMV = null;
									setResult(1, callingIntent);
									finish();
									GUARDANDO_TICKET=false;
								}
							});


						}
					});
				} else {
					callingIntent.putExtra("CAJA", "");
					callingIntent.putExtra("CODIGO", 0);
					callingIntent.putExtra("LASTACTION", lastAction);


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
					cMV = null;
					setResult(1, callingIntent);
					finish();
					GUARDANDO_TICKET=false;
				}
		}
		}
		else
			GUARDANDO_TICKET = false;
	}

}
