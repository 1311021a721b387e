package com.zenvatix.siodroid;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRTStatus;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketCabecera;
import com.zenvatix.siodroid.commons.syncro.syTickets.syResult;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.database.cDBTicket.OncCommCompleted;
import com.zenvatix.siodroid.database.cDBTicket.cCommDeleteTicket;
import com.zenvatix.siodroid.database.cDBTicket.cCommDeleteTicketData;
import com.zenvatix.siodroid.database.cDBTicket.cCommGetTicket;
import com.zenvatix.siodroid.database.cDBTicket.cCommGetTicketData;
import com.zenvatix.siodroid.database.cDBTicket.cCommSaveTicket;
import com.zenvatix.siodroid.database.cDBTicket.cCommSaveTicketData;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.fiscalization.Transmission;

public class pPlano extends cSiodroidActivity {

	/**
	 * Origin of a move. ORIGEN_TICKET, when set, overrides the box and code pair.
	 */
	String ORIGEN_CAJA;
	Integer ORIGEN_CODIGO;
	sdTicketCabecera ORIGEN_TICKET;
	private Context context = null;

	/**
	 * Either merges the origin ticket into a destination ticket (given as TICKET or as
	 * CAJA/CODIGO), or relocates the origin to ZONA/PUESTO. The user confirms before anything is
	 * loaded. All loading and saving is asynchronous, so the method returns before the move
	 * finishes. Outcomes are reported only through messages.
	 */
	public void MoveTicket(final String CAJA, final Integer CODIGO, final String ZONA, final String PUESTO, final sdTicketCabecera TICKET) {
		// Debemos obtener primero la informacion del ticket de origen
		String INFO_ORG_TICKET_CAJA;
		Integer INFO_ORG_TICKET_CODIGO;
		// A loaded origin ticket takes precedence over ORIGEN_CAJA/ORIGEN_CODIGO. An empty box or
		// a code of 0 counts as no origin, and the move is refused with an alert.
		if (ORIGEN_TICKET != null) {
			INFO_ORG_TICKET_CAJA = ORIGEN_TICKET.getCaja();
			INFO_ORG_TICKET_CODIGO = ORIGEN_TICKET.getNumticket();
		} else if (pBasics.isNotNullAndEmpty(ORIGEN_CAJA) && ORIGEN_CODIGO != 0) {
			INFO_ORG_TICKET_CAJA = ORIGEN_CAJA;
			INFO_ORG_TICKET_CODIGO = ORIGEN_CODIGO;
		} else {
			cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_se_puede_mover_el_ticket_), "");
			return;
		}

		// Si el ticket destino es el propio ticket de origen, no hay nada que hacer
		if ((!pBasics.isNotNull(CAJA) && CODIGO != 0) || (TICKET != null)) {
			// A merge of a ticket into itself, with both box and number matching, returns silently
			// before any confirmation.
			if (TICKET != null) {
				if (pBasics.isEquals(TICKET.getCaja(), INFO_ORG_TICKET_CAJA) && pBasics.isEquals(TICKET.getNumticket(), INFO_ORG_TICKET_CODIGO))
					// Tanto la caja como el codigo coinciden, retorna
					return;
			} else if (pBasics.isEquals(CAJA, INFO_ORG_TICKET_CAJA) && pBasics.isEquals(CODIGO, INFO_ORG_TICKET_CODIGO))
				// Tanto la caja como el codigo coinciden, retorna
				return;
		}

		// The same test decides merge versus relocation in the guard above, here, and again inside
		// the load callback. All three must stay identical, or the question asked will not match
		// the action taken.
		if ((!pBasics.isNotNull(CAJA) && CODIGO != 0) || (TICKET != null)) {
			pQuestion pq = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),
					cCommon.getLanguageString(R.string._Desea_unir_el_ticket_con_el_ticket_del_puesto_seleccionado__), context);
			if (!pq.Run())
				return;
		} else {
			pQuestion pq = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),
					cCommon.getLanguageString(R.string._Desea_mover_ticket_al_puesto_seleccionado__), context);
			if (!pq.Run())
				return;
		}


		// Obtenemos el ticket de origen
		cCommGetTicket getCmd = new cCommGetTicket();
		cCommGetTicketData getData = new cCommGetTicketData();

		// Tenemos Caja y codigo
		getData.CAJA = INFO_ORG_TICKET_CAJA;
		getData.CODIGO = INFO_ORG_TICKET_CODIGO;

		// Both loads are writable, and every command carries cMain.TRAINING. Each save below
		// passes UNLOCK = true and PRINT = false.
		getData.TRAINING = cMain.TRAINING;
		getData.ReadOnly = false;

		getCmd.SetOncCommCompleted(new OncCommCompleted() {
			@Override
			public void onCompleted(syResult pResult, final sdTicket elementoEntrada) {
				// A missing ticket or any result other than syOK ends the move with an alert.
				// Nothing has been changed at that point.
				if (elementoEntrada != null && pResult == syResult.syOK) {
					final String ORIGEN_ZONA = elementoEntrada.GetCabecera().getZona();
					final String ORIGEN_PUESTO = elementoEntrada.GetCabecera().getPuesto();
					if ((!pBasics.isNotNull(CAJA) && CODIGO != 0) || (TICKET != null)) {
						// Obtenemos la caja y el codigo del ticket destino
						String INFO_DST_TICKET_CAJA;
						Integer INFO_DST_TICKET_CODIGO;
						// Destination resolution mirrors the origin's: a given ticket wins over
						// CAJA/CODIGO.
						if (TICKET != null) {
							INFO_DST_TICKET_CAJA = TICKET.getCaja();
							INFO_DST_TICKET_CODIGO = TICKET.getNumticket();
						} else if (pBasics.isNotNullAndEmpty(CAJA) && CODIGO != 0) {
							INFO_DST_TICKET_CAJA = CAJA;
							INFO_DST_TICKET_CODIGO = CODIGO;
						} else {
							cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_se_puede_mover_el_ticket_), "");
							return;
						}

						cCommGetTicket getDstCmd = new cCommGetTicket();
						cCommGetTicketData getDstData = new cCommGetTicketData();
						getDstData.CAJA = INFO_DST_TICKET_CAJA;
						getDstData.CODIGO = INFO_DST_TICKET_CODIGO;
						getDstData.TRAINING = cMain.TRAINING;
						getDstData.ReadOnly = false;

						getDstCmd.SetOncCommCompleted(new OncCommCompleted() {
							@Override
							public void onCompleted(syResult pResultDestino, final sdTicket elementoDestino) {
								if (elementoDestino != null && pResultDestino == syResult.syOK) {
									// For the Belgium fiscal engine, nothing is changed until the
									// fiscal device reports OK and the printer check returns Ok.
									// If the printer check is not Ok, this code shows no message
									// and leaves both tickets untouched.
									if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
										cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus() {
											@Override
											public void onStatus(Transmission.Status status) {
												if (status == Transmission.Status.OK) {
													// onStatus may arrive on any thread, as its failure
													// branch tests the looper. So the printer check is
													// posted to the main looper.
													new Handler(Looper.getMainLooper()).post(new Runnable() {
														@Override
														public void run() {
															gsDevicePRTStatus.getPrinterStatusAndQuestion(dDevices.LoadDevicePRT(), new gsDevicePRTStatus.PrinterStatusListener() {
																@Override
																public void onResult(gsDevicePRTStatus.Status status) {
																	if (status == gsDevicePRTStatus.Status.Ok) {
																		// The printer result is posted back to the main
																		// looper again before the tickets are modified and
																		// saved.
																		new Handler(Looper.getMainLooper()).post(new Runnable() {
																			@Override
																			public void run() {

																				AnyadeTicket(elementoEntrada, elementoDestino);

																				cCommSaveTicket sCmd = new cCommSaveTicket();
																				cCommSaveTicketData sData = new cCommSaveTicketData();
																				// The destination is saved first, and the origin is
																				// deleted only from the save callback. This way the
																				// merged lines are stored before the origin ticket
																				// goes away. Reversing the order would delete the
																				// origin before its lines are written.
																				sData.TICKET = elementoDestino;
																				sData.TRAINING = cMain.TRAINING;
																				sData.PRINT = false;
																				sData.UNLOCK = true;

																				sCmd.SetOncCommCompleted(new OncCommCompleted() {

																					@Override
																					public void onCompleted(syResult pResult, sdTicket elemento) {
																						// Borramos el ticket de origen
																						cCommDeleteTicket cmd = new cCommDeleteTicket();
																						cCommDeleteTicketData data = new cCommDeleteTicketData();

																						data.TRAINING = cMain.TRAINING;
																						data.CAJA = elementoEntrada.GetCabecera().getCaja();
																						data.CODIGO = elementoEntrada.GetCabecera().getNumticket();
																						data.USUARIO = cMain.USUARIO;
																						// ONLYOWNER is derived from whether the current user
																						// holds the UP_OVERRIDETICKETLOCK permission.
																						data.ONLYOWNER = cTicket.getzTicket().isUserLockEnabledString(cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_OVERRIDETICKETLOCK));
																						data.PRINTKITCHEN = false;

																						cmd.execute(data);

																						pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts,
																								"Ticket moved", "Terminal=" + INFO_ORG_TICKET_CAJA + " Receipt=" + INFO_ORG_TICKET_CODIGO + "moved from ZONE= " + ORIGEN_ZONA + " TABLE=" + ORIGEN_PUESTO + " moved to ZONE=" + ZONA + " TABLE=" + PUESTO);

																						// Only the fiscal paths pass a header-only copy to
																						// doProformaFase1. The non-fiscal paths save without
																						// it.
																						doProformaFase1(getOnlyCabecera(elementoDestino));

																						// Information to the user
																						cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Information, cCommon.getLanguageString(R.string.Proceso_finalizado), "");
																					}
																				});

																				sCmd.execute(sData);
																			}
																		});
																	}
																}
															}, context);
														}
													});
												} else {
													// The modal message has to run on the main thread.
													// It is shown directly if already there, and posted
													// otherwise.
													if (Looper.myLooper() == Looper.getMainLooper()) {
														// I am on the main thread, call directly
														pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
													} else {
														new Handler(Looper.getMainLooper()).post(new Runnable() {
															@Override
															public void run() {
																pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
															}
														});

													}
												}
											}
										});
									} else {

										AnyadeTicket(elementoEntrada, elementoDestino);

										cCommSaveTicket sCmd = new cCommSaveTicket();
										cCommSaveTicketData sData = new cCommSaveTicketData();
										sData.TICKET = elementoDestino;
										sData.TRAINING = cMain.TRAINING;
										sData.PRINT = false;
										sData.UNLOCK = true;

										sCmd.SetOncCommCompleted(new OncCommCompleted() {

											@Override
											public void onCompleted(syResult pResult, sdTicket elemento) {
												// Borramos el ticket de origen
												cCommDeleteTicket cmd = new cCommDeleteTicket();
												cCommDeleteTicketData data = new cCommDeleteTicketData();

												data.TRAINING = cMain.TRAINING;
												data.CAJA = elementoEntrada.GetCabecera().getCaja();
												data.CODIGO = elementoEntrada.GetCabecera().getNumticket();
												data.USUARIO = cMain.USUARIO;
												data.ONLYOWNER = cTicket.getzTicket().isUserLockEnabledString(cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_OVERRIDETICKETLOCK));
												data.PRINTKITCHEN = false;

												cmd.execute(data);

												pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts,
														"Ticket moved", "Terminal=" + INFO_ORG_TICKET_CAJA + " Receipt=" + INFO_ORG_TICKET_CODIGO + "moved from ZONE= " + ORIGEN_ZONA + " TABLE=" + ORIGEN_PUESTO + " moved to ZONE=" + ZONA + " TABLE=" + PUESTO);

												// Information to the user
												cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Information, cCommon.getLanguageString(R.string.Proceso_finalizado), "");
											}
										});

										sCmd.execute(sData);
									}
								} else {
									cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Error_al_recuperar_el_ticket_),
											"");
								}
							}
						});

						getDstCmd.execute(getDstData);
					} else {

						if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
							cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus() {
								@Override
								public void onStatus(Transmission.Status status) {
									if (status == Transmission.Status.OK) {
										new Handler(Looper.getMainLooper()).post(new Runnable() {
											@Override
											public void run() {
												gsDevicePRTStatus.getPrinterStatusAndQuestion(dDevices.LoadDevicePRT(), new gsDevicePRTStatus.PrinterStatusListener() {
													@Override
													public void onResult(gsDevicePRTStatus.Status status) {
														if (status == gsDevicePRTStatus.Status.Ok) {
															new Handler(Looper.getMainLooper()).post(new Runnable() {
																@Override
																public void run() {
																	// Relocation rewrites zone and position on the
																	// origin ticket itself and saves it. No ticket is
																	// deleted on this path.
																	elementoEntrada.GetCabecera().setZona(ZONA);
																	elementoEntrada.GetCabecera().setPuesto(PUESTO);

																	// Buscamos el nombre del puesto para guardarlo en el ticket
																	ContentValues row = cTicket.GetPuestoByCodigo(pBasics.Normalize(elementoEntrada.GetCabecera().getZona()),
																			pBasics.Normalize(elementoEntrada.GetCabecera().getPuesto()));
																	// If no position row is found, the previous
																	// Puesto_Nombre is kept.
																	if (row != null) {
																		elementoEntrada.GetCabecera().setPuesto_Nombre(row.getAsString("Nombre"));
																	}

																	// Actualizamos la tarifa si procede
																	if (pBasics.isNotNullAndEmpty(ZONA)) {
																		ContentValues rowT = cTicket.GetTarifaByZona(ZONA);
																		if (!pBasics.isEquals(elementoEntrada.GetCabecera().getTarifa(), rowT.getAsString("Codigo"))) {
																			cTicket.Cambiar_Tarifa_Ticket(elementoEntrada, rowT.getAsString("Codigo"), null, true);
																		}
																	}

																	cCommSaveTicket sCmd = new cCommSaveTicket();
																	cCommSaveTicketData sData = new cCommSaveTicketData();
																	sData.TICKET = elementoEntrada;
																	sData.TRAINING = cMain.TRAINING;
																	sData.PRINT = false;
																	sData.UNLOCK = true;

																	sCmd.SetOncCommCompleted(new OncCommCompleted() {
																		@Override
																		public void onCompleted(syResult pResult, sdTicket elemento) {
																			pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts,
																					"Ticket moved", "Terminal=" + INFO_ORG_TICKET_CAJA + " Receipt=" + INFO_ORG_TICKET_CODIGO + "moved from ZONE= " + ORIGEN_ZONA + " TABLE=" + ORIGEN_PUESTO + " moved to ZONE=" + ZONA + " TABLE=" + PUESTO);

																			// The proforma is built from the ticket returned by
																			// the save, not from the local copy.
																			doProformaFase1(getOnlyCabecera(elemento));

																			// Information to the user
																			cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Information, cCommon.getLanguageString(R.string.Proceso_finalizado), "");
																		}
																	});

																	sCmd.execute(sData);
																}
															});
														}
													}
												}, context);
											}
										});
									} else {
										if (Looper.myLooper() == Looper.getMainLooper()) {
											// I am on the main thread, call directly
											pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
										} else {
											new Handler(Looper.getMainLooper()).post(new Runnable() {
												@Override
												public void run() {
													pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
												}
											});

										}
									}
								}
							});
						}else{

							// Unlike the fiscal path, this path does not refresh Puesto_Nombre.
							elementoEntrada.GetCabecera().setZona(ZONA);
							elementoEntrada.GetCabecera().setPuesto(PUESTO);

							// Actualizamos la tarifa si procede
							if (pBasics.isNotNullAndEmpty(ZONA)) {
								ContentValues rowT = cTicket.GetTarifaByZona(ZONA);
								if (!pBasics.isEquals(elementoEntrada.GetCabecera().getTarifa(), rowT.getAsString("Codigo"))) {
									cTicket.Cambiar_Tarifa_Ticket(elementoEntrada, rowT.getAsString("Codigo"), null, true);
								}
							}

							cCommSaveTicket sCmd = new cCommSaveTicket();
							cCommSaveTicketData sData = new cCommSaveTicketData();
							sData.TICKET = elementoEntrada;
							sData.TRAINING = cMain.TRAINING;
							sData.PRINT = false;
							sData.UNLOCK = true;

							sCmd.SetOncCommCompleted(new OncCommCompleted() {
								@Override
								public void onCompleted(syResult pResult, sdTicket elemento) {

									pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts,
											"Ticket moved", "Terminal=" + INFO_ORG_TICKET_CAJA + " Receipt=" + INFO_ORG_TICKET_CODIGO + "moved from ZONE= " + ORIGEN_ZONA + " TABLE=" + ORIGEN_PUESTO + " moved to ZONE=" + ZONA + " TABLE=" + PUESTO);

									// Information to the user
									cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Information, cCommon.getLanguageString(R.string.Proceso_finalizado), "");
								}
							});

							sCmd.execute(sData);
						}
					}
				} else {
					cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Error_al_recuperar_el_ticket_),
							"");
				}
			}
		});

		// Starts the origin load. Everything else happens in its callback.
		getCmd.execute(getData);

	}

	/**
	 * Builds a new ticket with only the header identity and classification of the given one, and
	 * no lines. Amounts, print count and refund reference are reset. For example, a ticket with
	 * Importe 12.50 and NumImpresiones 2 gives a copy with Importe 0.0, NumImpresiones 0,
	 * CajaAbono null and CodigoAbono 0, but the same Caja, Numticket, Zona and Puesto.
	 */
	protected sdTicket getOnlyCabecera(sdTicket euro_ticket) {
		sdTicket ticket = new sdTicket();

		ticket.GetCabecera().setCaja(euro_ticket.GetCabecera().getCaja());
		ticket.GetCabecera().setNumticket(euro_ticket.GetCabecera().getNumticket());
		ticket.GetCabecera().setFechaCreacion(euro_ticket.GetCabecera().getFechaCreacion());
		ticket.GetCabecera().setUsuarioCreacion(euro_ticket.GetCabecera().getUsuarioCreacion());
		ticket.GetCabecera().setUsuarioCobro(euro_ticket.GetCabecera().getUsuarioCobro());
		ticket.GetCabecera().setImporte(0.0F);
		ticket.GetCabecera().setImporte_Bruto(0.0F);
		ticket.GetCabecera().setImporte_Descuentos(0.0F);
		ticket.GetCabecera().setBaseImponible(0.0F);
		ticket.GetCabecera().setImpuestos(0.0F);
		ticket.GetCabecera().setTarifa(euro_ticket.GetCabecera().getTarifa());
		ticket.GetCabecera().setCliente(euro_ticket.GetCabecera().getCliente());
		ticket.GetCabecera().setZona(euro_ticket.GetCabecera().getZona());
		ticket.GetCabecera().setPuesto(euro_ticket.GetCabecera().getPuesto());
		ticket.GetCabecera().setPuesto_Nombre(euro_ticket.GetCabecera().getPuesto_Nombre());
		ticket.GetCabecera().setEstado(euro_ticket.GetCabecera().getEstado());
		ticket.GetCabecera().setTipo(euro_ticket.GetCabecera().getTipo());
		ticket.GetCabecera().setCajaAbono(null);
		ticket.GetCabecera().setCodigoAbono(0);
		ticket.GetCabecera().setNumImpresiones(0.0F);
		ticket.GetCabecera().setTipoVenta(euro_ticket.GetCabecera().getTipoVenta());
		ticket.GetCabecera().setTipoImpuesto(euro_ticket.GetCabecera().getTipoImpuesto());
		ticket.GetCabecera().setImpuestoIncluido(euro_ticket.GetCabecera().getImpuestoIncluido());
		ticket.GetCabecera().setJornada(euro_ticket.GetCabecera().getJornada());
		ticket.GetCabecera().setJornadaTxt(euro_ticket.GetCabecera().getJornadaTxt());
		ticket.GetCabecera().setReportZ(euro_ticket.GetCabecera().getReportZ());

		return ticket;
	}

}
