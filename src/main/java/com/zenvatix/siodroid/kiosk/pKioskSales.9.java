package com.zenvatix.siodroid.kiosk;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.fiscalization.Transmission;
import com.zenvatix.siodroid.helpers.cVentaCambioNombreTicket;
import com.zenvatix.siodroid.helpers.cVentaGermanWork;
import com.zenvatix.siodroid.pMantenimientosLauncher;
import java.util.ArrayList;

public class pKioskSales extends cSiodroidActivity {
	private static final Object IOBOBJECT = new Object();
	private String CAJA;
	private Integer CODIGO;
	private cTicketVista CTICKET;
	private sdTicket TICKET;
	protected Intent callingIntent;
	private Context context;
	private boolean LOADED = false;
	inoutBusy IOB = null;
	CreatePopupViewListener onCreatePopupViewListener = null;

	interface IGetTicketCompleted
	{
		void Completed(sdTicket Ticket);
	}

	public interface CreatePopupViewListener{
		void OnShow(gsActionBar bar);
	}

	protected void SaveTicketAndRecoverTable(final String PUESTO)
	{
		// Under the Belgian fiscal engine the ticket is saved only if the fiscal device reports OK
		// or WARNING; any other status shows a message and leaves the ticket unsaved.
		if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium)
		{
			cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus() {
				@Override
				public void onStatus(final Transmission.Status status) {

					if (status != Transmission.Status.OK && status != Transmission.Status.WARNING) {

						// The status callback may arrive off the main thread, so the modal message
						// and the save are posted to the main looper when needed.
						if (Looper.myLooper() == Looper.getMainLooper()) {
							pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
							return;
						}
						else
						{
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								public void run() {
									pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
								}
							});

							return;
						}
					}

					if (Looper.myLooper() == Looper.getMainLooper()) {
						SaveTicketAndRecoverTable_Internal(PUESTO);
					}
					else
					{
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								SaveTicketAndRecoverTable_Internal(PUESTO);
							}
						});
					}

				}
			});
		}
		else
		{
			SaveTicketAndRecoverTable_Internal(PUESTO);
		}


	}

	protected void SaveTicketAndRecoverTable_Internal(final String PUESTO)
	{
			// A ticket with no zone asks for a name before it is saved. Tickets with a zone, or no
			// ticket at all, go straight to the save, unlock or recover steps below.
			if (TICKET != null && !pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getZona())) {
				final cVentaCambioNombreTicket cAMS = new cVentaCambioNombreTicket(context, context);
				// The name field is prefilled with the parking name first, then the client name,
				// and is left unset if both are empty.
				if (pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getNombreParking()))
					cAMS.NombreActual = TICKET.GetCabecera().getNombreParking();
				else if (pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getCliente_Nombre()))
					cAMS.NombreActual = TICKET.GetCabecera().getCliente_Nombre();
				cAMS.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_nombre));

				cAMS.setCardKind(pEnum.CardKind.Unbound);
				cAMS.setCardParent(context);

				cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
					@Override
					public Boolean ValueButtonClick(Object object,
													int buttonPressed, ArrayList<String> arrayString) {

						// Button 1 closes the dialog without saving. Button 0 stores the entered
						// name before saving. Any other button saves the ticket with its name
						// unchanged.
						if (buttonPressed == 1) {
							return true;
						} else if (buttonPressed == 0) {
							TICKET.GetCabecera().Freeze();
							TICKET.GetCabecera().setNombreParking(cAMS.GetCurrentValue());
						}

						callingIntent = new Intent();

						if (TICKET != null)
						{
							final cDBTicket.cCommSaveTicket CCSET = new cDBTicket.cCommSaveTicket();
							final cDBTicket.cCommSaveTicketData CCSET_DATA = new cDBTicket.cCommSaveTicketData();
							CCSET_DATA.TRAINING = cMain.TRAINING;
							CCSET_DATA.TICKET = TICKET;
							CCSET.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
								@Override
								public void onCompleted(syTickets.syResult result, sdTicket output) {
									// The next ticket is recovered or created only when the save
									// succeeds, so a failed save leaves the screen on the current
									// ticket.
									if (result == syTickets.syResult.syOK) {
										RecoverOrCreateTicket(PUESTO);
									}
								}
							});
							CCSET.execute(CCSET_DATA);
						}
						else if (CODIGO > -1)
						{
							//Deseleccionamos el ticket bloqueado
							final cDBTicket.cCommUnlockTicket CCSET = new cDBTicket.cCommUnlockTicket();
							final cDBTicket.cCommUnlockTicketData CCSET_DATA = new cDBTicket.cCommUnlockTicketData();
							CCSET_DATA.TRAINING = cMain.TRAINING;
							CCSET_DATA.CAJA = CAJA;
							CCSET_DATA.CODIGO = CODIGO;
							CCSET.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
								@Override
								public void onCompleted(syTickets.syResult result, sdTicket output) {
									if (result == syTickets.syResult.syOK) {
										RecoverOrCreateTicket(PUESTO);
									}
								}
							});
							CCSET.execute(CCSET_DATA);

						}

						return true;
					}
				});
				cAMS.CreateLayout("main");
			}
			else {
					 if (TICKET != null)
					{
						final cDBTicket.cCommSaveTicket CCSET = new cDBTicket.cCommSaveTicket();
						final cDBTicket.cCommSaveTicketData CCSET_DATA = new cDBTicket.cCommSaveTicketData();
						CCSET_DATA.TRAINING = cMain.TRAINING;
						CCSET_DATA.TICKET = TICKET;
						CCSET.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
							@Override
							public void onCompleted(syTickets.syResult result, sdTicket output) {
								if (result == syTickets.syResult.syOK) {
									RecoverOrCreateTicket(PUESTO);
								}
							}
						});
						CCSET.execute(CCSET_DATA);

					}
					else if (CODIGO > -1)
					{
						//Deseleccionamos el ticket bloqueado
						final cDBTicket.cCommUnlockTicket CCSET = new cDBTicket.cCommUnlockTicket();
						final cDBTicket.cCommUnlockTicketData CCSET_DATA = new cDBTicket.cCommUnlockTicketData();
						CCSET_DATA.TRAINING = cMain.TRAINING;
						CCSET_DATA.CAJA = CAJA;
						CCSET_DATA.CODIGO = CODIGO;
						CCSET.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
							@Override
							public void onCompleted(syTickets.syResult result, sdTicket output) {
								if (result == syTickets.syResult.syOK) {
									RecoverOrCreateTicket(PUESTO);
								}
							}
						});
						CCSET.execute(CCSET_DATA);

					}
					else RecoverOrCreateTicket(PUESTO);

			}
	}

	/**
	 * Adds one unit of the article. When no ticket exists yet, LOADED is cleared and a busy
	 * indicator is shown until the ticket is loaded.
	 */
	protected void AddProducto(String caja, cPersistArticulos.cArticulo articulo) {
		cCommon.ClearSIOTOAST();
		if (TICKET == null) {
			LOADED = false;
			// The lock is static and so shared by every instance. Together with the null check it
			// ensures only one busy indicator is created.
			synchronized (IOBOBJECT) {
				if (IOB == null)
					IOB = inoutBusy.show(this, true);
			}
		}
		if (CTICKET != null)
		{
			CTICKET.AddProductoGeneric(caja, 1F, null, null, null, articulo, "", null);
		}
	}

	/**
	 * Same as the one-unit overload, but with the quantity given by the caller.
	 */
	protected void AddProducto(String caja, cPersistArticulos.cArticulo articulo, float pCantidad) {
		cCommon.ClearSIOTOAST();
		if (TICKET == null) {
			LOADED = false;
			synchronized (IOBOBJECT) {
				if (IOB == null)
					IOB = inoutBusy.show(this, true);
			}
		}
		if (CTICKET != null)
			CTICKET.AddProductoGeneric(caja, pCantidad, null, null, null, articulo, "", null);

	}

	public void ShowViewClientes() {
		Intent intent = new Intent(context, pMantenimientosLauncher.class);
		Bundle bundle = new Bundle();
		intent.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Clientes.value()));
		// Request code 100 identifies the client maintenance result when it returns to this
		// activity.
		startActivityForResult(intent, 100);
	}

	public void setOnCreatePopupViewListener(CreatePopupViewListener onCreatePopupViewListener) {
		this.onCreatePopupViewListener = onCreatePopupViewListener;
	}

		void GetTicketForEditing(final String pCaja, final Integer pCodigo, final IGetTicketCompleted callback)
	{
			switch (cCore.ConnectionKind) {
				case sioges:
				case siodroid:
					cDBTicket.cCommPrintTicket CCGet_ = new cDBTicket.cCommPrintTicket();
					cDBTicket.cCommPrintTicketData CCGetData_ = new cDBTicket.cCommPrintTicketData();
					CCGetData_.CAJA = cMain.LastCobroCaja;
					CCGetData_.CODIGO = cMain.LastCobroCodigo;
					CCGetData_.TRAINING = cMain.TRAINING;
					CCGet_.execute(CCGetData_);
					break;
			    case local:
					// In local mode the lookup runs synchronously on the calling thread. Any
					// exception reaches the callback as a null ticket.
					try {
						sdTicket salida = cTicket.getzTicket().GetTicketByCodigo(pCaja, pCodigo);
						if (callback != null)
							callback.Completed(salida);
					} catch (Exception ex1) {
						if (callback != null)
							callback.Completed(null);
					}

					break;
			}
	}

	/**
	 * Saves an edited ticket. The callback gets the stored ticket on success and null on any other
	 * result.
	 */
	void SetTicketEdited(final sdTicket ticket, final IGetTicketCompleted callback)
	{

		final cDBTicket.cCommSaveTicket CCTSNA = new cDBTicket.cCommSaveTicket();
		final cDBTicket.cCommSaveTicketData CCTSNA_DATA = new cDBTicket.cCommSaveTicketData();
		CCTSNA_DATA.TRAINING = cMain.TRAINING;
		CCTSNA_DATA.TICKET = ticket;
		String impResult = gsConfigData.GetConfig("CAJA", "IMPRACTIVA");

		// The save is asked to print only when printing is active for the till and no printer
		// device is configured here.
		if (pBasics.isEquals(impResult, "S") && !dDevices.IsDeviceConfiguredPRT()) {
			CCTSNA_DATA.PRINT = true;
		} else {
			CCTSNA_DATA.PRINT = false;
		}

		CCTSNA.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
			@Override
			public void onCompleted(syTickets.syResult result, sdTicket output) {
				if (result == syTickets.syResult.syOK) {
					if (callback != null)
						callback.Completed(output);
				} else {
					if (callback != null)
						callback.Completed(null);
				}
			}
		});
		CCTSNA.execute(CCTSNA_DATA);
	}

	/**
	 * Reprints the last charged ticket as type "GERMW".
	 */
	void Accion_ReimprimirGermany()
	{
		// A last code of 0 means no ticket has been charged yet.
		if (cMain.LastCobroCodigo == 0)
		{
			pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
		}
		else
		{
			// Reprinting must be allowed by the region setting.
			if (!gsRegionData.GetConfigBoolean("REPRINT_TICKET"))
			{
				pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No está permitida la reimpresión de tickets"));
			}
			else
			{
				GetTicketForEditing(cMain.LastCobroCaja, cMain.LastCobroCodigo, new IGetTicketCompleted() {
					@Override
					public void Completed(final sdTicket ticket) {
						// The ticket may come back on a background thread, and dialogs and
						// printing need the main thread.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								if (ticket != null)
								{
									String IMP = gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_WORK");
									// In mode "A" the four parameters are asked for first,
									// prefilled from the values already stored on the ticket.
									if (pBasics.isEquals("A", IMP)) {
										final cVentaGermanWork cVGW = new cVentaGermanWork(context, context);

										if (ticket.GetInfoExtraTicket("GERMAN_PARAM1_DATA") != null)
											cVGW.Param1 = ticket.GetInfoExtraTicket("GERMAN_PARAM1_DATA").getValor();

										if (ticket.GetInfoExtraTicket("GERMAN_PARAM2_DATA") != null)
											cVGW.Param2 = ticket.GetInfoExtraTicket("GERMAN_PARAM2_DATA").getValor();

										if (ticket.GetInfoExtraTicket("GERMAN_PARAM3_DATA") != null)
											cVGW.Param3 = ticket.GetInfoExtraTicket("GERMAN_PARAM3_DATA").getValor();

										if (ticket.GetInfoExtraTicket("GERMAN_PARAM4_DATA") != null)
											cVGW.Param4 = ticket.GetInfoExtraTicket("GERMAN_PARAM4_DATA").getValor();

										cVGW.setCardCaption(cCommon.getLanguageString(R.string.PEDIR_WORK_WINDOWS_CAPTION));

										cVGW.setCardKind(pEnum.CardKind.Unbound);
										cVGW.setCardParent(context);

										cVGW.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
											@Override
											public Boolean ValueButtonClick(Object object,
																			int buttonPressed, ArrayList<String> arrayString) {
												// Only button 0 stores the parameters, saves and
												// reprints. Any other button closes the dialog
												// without reprinting.
												if (buttonPressed == 0) {
													ticket.SetInfoExtraTicket("GERMAN_PARAM1_DATA", cVGW.GetParam1Value());
													ticket.SetInfoExtraTicket("GERMAN_PARAM2_DATA", cVGW.GetParam2Value());
													ticket.SetInfoExtraTicket("GERMAN_PARAM3_DATA", cVGW.GetParam3Value());
													ticket.SetInfoExtraTicket("GERMAN_PARAM4_DATA", cVGW.GetParam4Value());
													// The type is set before saving so that the stored
													// ticket and its reprint both carry it.
													ticket.GetCabecera().setTipoTicket("GERMW");

													SetTicketEdited(ticket, new IGetTicketCompleted() {
														@Override
														public void Completed(final sdTicket ticket) {
															new Handler(Looper.getMainLooper()).post(new Runnable() {
																public void run() {
																	if (ticket != null) {

																		// With no ticket or receipt printer loaded, the
																		// reprint is skipped and no message is shown.
																		gsDevicePRT prt = dDevices.LoadDeviceTIKorPRT();
																		if (prt != null) {
																			try {
																				String _Form = gsConfigData.GetConfig("CLNT", "FORMATO");
																				// An empty client format setting prints with format
																				// 1. Otherwise the setting is parsed as the format
																				// number.
																				if (!pBasics.isNotNullAndEmpty(_Form)) {
																					cPrintParser.PrintTicket(cTicket.getzTicket(), ticket, 1, true, false, true);
																					// The port is closed and released after each reprint
																					// so it is not left open.
																					prt.ClosePort();
																					prt.DisposePort();
																				} else {
																					int iForm = Integer.parseInt(_Form);
																					cPrintParser.PrintTicket(cTicket.getzTicket(), ticket, iForm, true, false, true);
																					prt.ClosePort();
																					prt.DisposePort();
																				}
																			} catch (Exception ignored) {
																			}
																		}
																	} else {
																		pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_recuperando_ticket_anterior), pEnum.MensajeKind.Alert);
																	}
																}
															});
														}
													});
												}

												return true;
											}
										});
										cVGW.CreateLayout("main");
									}
									else
									{
										// In any other mode the ticket is only retyped, then saved
										// and reprinted with no dialog.
										ticket.GetCabecera().setTipoTicket("GERMW");
										SetTicketEdited(ticket, new IGetTicketCompleted() {
											@Override
											public void Completed(final sdTicket ticket) {
												new Handler(Looper.getMainLooper()).post(new Runnable() {
													public void run() {
														if (ticket != null) {

															gsDevicePRT prt = dDevices.LoadDeviceTIKorPRT();
															if (prt != null) {
																try {
																	String _Form = gsConfigData.GetConfig("CLNT", "FORMATO");
																	if (!pBasics.isNotNullAndEmpty(_Form)) {
																		cPrintParser.PrintTicket(cTicket.getzTicket(), ticket, 1, true, false, true);
																		prt.ClosePort();
																		prt.DisposePort();
																	} else {
																		int iForm = Integer.parseInt(_Form);
																		cPrintParser.PrintTicket(cTicket.getzTicket(), ticket, iForm, true, false, true);
																		prt.ClosePort();
																		prt.DisposePort();
																	}
																} catch (Exception ignored) {
																}
															}
														} else {
															pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_recuperando_ticket_anterior), pEnum.MensajeKind.Alert);
														}
													}
												});
											}
										});
									}
								}
								else
								{
									pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_recuperando_ticket_anterior), pEnum.MensajeKind.Alert);
								}
							}
						});
					}
				});
			}
		}
	}


}
