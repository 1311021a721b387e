package com.zenvatix.siodroid;
import android.content.Context;
import android.content.Intent;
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
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.components.cVentaProductos;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.fiscalization.Transmission;
import com.zenvatix.siodroid.helpers.cBusqueda;
import java.util.concurrent.Semaphore;

public class pVenta extends cSiodroidActivity {

	private cVentaProductos CPRODUCTOS;
	private cTicketVista CTICKET;
	private sdTicket TICKET;
	private Context context;
	private cBusqueda cBUSQUEDAGLOBAL;
	private String CAJA;
	private String PUESTO;
	private String ZONA;
	protected Intent callingIntent;

	cCustomViewPager vPager;

	public boolean IS_COBRANDO_NOW = false;
	public boolean IS_CREANDO_NOW = false;
	public boolean IS_CLIENTE_NOW = false;

	inoutBusy IOB = null;
	private static final Object IOBOBJECT = new Object();

	/**
	 * Discards the current ticket. With no ticket it just closes and returns result 1 with
	 * LASTACTION "D". Otherwise it needs the UP_BORRARTICKET permission and a confirmation before
	 * anything is voided or deleted.
	 */
	private void DescartarTicket() {

		if (TICKET == null) {
			callingIntent = new Intent();
			callingIntent.putExtra("CAJA", "");
			callingIntent.putExtra("CODIGO", 0);
			callingIntent.putExtra("LASTACTION", "D");
			if (CTICKET != null) {
				CTICKET.CloseView();
				CTICKET.Destroy();
			}
			CTICKET = null;
			setResult(1, callingIntent);
			finish();
		} else if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_BORRARTICKET)) {
				pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.deseaeliminarticket), this.context,
						cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {

							@Override
							public void onResult(Object sender, pQuestion.DialogResult result) {

								if (result == pQuestion.DialogResult.OK) {
									if (gsRegionData.GetConfigBoolean("IMPRIMIR_DESCARTES")) {
										// When discards are printed, the printer must report Ok
										// first. Any other status leaves the ticket untouched,
										// with no message from this code.
										gsDevicePRTStatus.getPrinterStatusAndQuestion(dDevices.LoadDeviceTIKorPRT(), new gsDevicePRTStatus.PrinterStatusListener() {
											@Override
											public void onResult(gsDevicePRTStatus.Status status) {
												if(status == gsDevicePRTStatus.Status.Ok) {
													 // With the Belgian fiscal engine, the fiscal device
													 // must answer OK or WARNING before the ticket is
													 // voided. Any other answer only shows a message and
													 // keeps the ticket.
													 if(cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium)
													 {
														 cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus() {
															 @Override
															 public void onStatus(Transmission.Status result) {
																 if(result == Transmission.Status.OK || result == Transmission.Status.WARNING)
																 {
																	 // The status may arrive on another thread, so UI work goes through the main looper
																	 if(Looper.myLooper() == Looper.getMainLooper())
																	 {
																		 cTicket.getzTicket().VoidTicket(TICKET);
																		 pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted","Terminal=" + TICKET.GetCabecera().getCaja() + "; Receipt=" + TICKET.GetCabecera().getNumticket());
																		 ShowFastCobro(true);
																	 } else {
																		 new Handler(Looper.getMainLooper()).post(new Runnable() {
																			 @Override
																			 public void run() {
																				 cTicket.getzTicket().VoidTicket(TICKET);
																				 pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted","Terminal=" + TICKET.GetCabecera().getCaja() + "; Receipt=" + TICKET.GetCabecera().getNumticket());
																				 ShowFastCobro(true);
																			 }
																		 });
																	 }
																 } else {
																	 // The status may arrive on another thread, so UI work goes through the main looper
																	 if(Looper.myLooper() == Looper.getMainLooper())
																	 {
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
													 }
													 else
													 {
														cTicket.getzTicket().VoidTicket(TICKET);
														pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted","Terminal=" + TICKET.GetCabecera().getCaja() + "; Receipt=" + TICKET.GetCabecera().getNumticket());
														ShowFastCobro(true);
													}
												 }
											}
										}, context);
									} else {
										// TICKET is checked again because it may have been cleared
										// while the dialog was open.
										if (TICKET != null)
										{
											pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted","Terminal=" + TICKET.GetCabecera().getCaja() + "; Receipt=" + TICKET.GetCabecera().getNumticket());
											// Only one busy overlay may exist. The check and the
											// assignment share the IOBOBJECT lock with the
											// completion handler that destroys it.
											synchronized (IOBOBJECT) {
												if (IOB == null) {
													IOB = inoutBusy.show(pVenta.this, true);
												}
											}
											cDBTicket.cCommSaveTicketAndDelete _sT_aD = new cDBTicket.cCommSaveTicketAndDelete();
											cDBTicket.cCommSaveTicketAndDeleteData _sT_aD_inputData = new cDBTicket.cCommSaveTicketAndDeleteData();
											_sT_aD_inputData.TRAINING = cMain.TRAINING;
											_sT_aD_inputData.TICKET = TICKET;
											_sT_aD_inputData.USUARIO = cMain.USUARIO;
											// ONLYOWNER depends on whether the user may override
											// ticket locks, so the delete can be limited to the
											// ticket's owner.
											_sT_aD_inputData.ONLYOWNER = cTicket.getzTicket().isUserLockEnabledString(cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_OVERRIDETICKETLOCK));

											_sT_aD.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {

												@Override
												public void onCompleted(final syTickets.syResult resultado, final sdTicket pTICKET) {
													// The completion callback is not assumed to run on
													// the main thread, so the overlay and UI changes are
													// posted to the main looper.
													new Handler(Looper.getMainLooper())
															.post(new Runnable() {

																@Override
																public void run() {
																	synchronized (IOBOBJECT) {
																		// The overlay is removed before the result is
																		// checked, so it also goes away when the delete
																		// fails.
																		inoutBusy.destroy(IOB);
																		IOB = null;
																	}

																	if (resultado == syTickets.syResult.syOK) {
																		// Kiosk mode stays in the sale screen with a fresh
																		// ticket instead of returning to the caller.
																		if (cMain.currentPragma.ISKIOSK) {
																			synchronized (IOBOBJECT) {
																				if (IOB == null) {
																					IOB = inoutBusy.show(pVenta.this, true);
																				}
																			}
																			CTICKET.CreateNewTicket(ZONA, PUESTO, CAJA);
																			// Below 8 inches the ticket and products sit on
																			// separate pager pages, and page 1 is shown after a
																			// new ticket.
																			if (!pBasics.isPlus8Inch()) {
																				if (vPager != null) {
																					vPager.setCurrentItem(1);
																				}
																			}

																		} else {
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
																	} else {
																		pMessage.ShowMessage(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("ERROR_DELETE_TICKET"), pEnum.MensajeKind.Error);
																	}
																}
															});
												}

											});
											_sT_aD.execute(_sT_aD_inputData);
										}
									}
								}
							}
						});
			
		} else {
			pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
		}

	}

	/**
	 * Called once the last-tendered summary has been handled, to decide what follows the sale.
	 */
	protected interface iLastTenderedCallback {
		public void processed();
	}

	/**
	 * One permit, released when the tender screen returns (request 20).
	 */
	private Semaphore semaphoreTender = new Semaphore(1, false);

	/**
	 * Each request code maps to the screen that was started: 100 client, 104 and 103 product
	 * screens, 32 licence check, 33333 forced exit, 20 tender, 55 ticket creation, 52 and 50
	 * login. Any other code is forwarded to the ticket view.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle extras = null;
		if (data != null)
			extras = data.getExtras();
		switch (requestCode) {
			case 100:
				IS_CLIENTE_NOW = false;
				if (CTICKET != null)
					CTICKET.onActivityResult(requestCode, resultCode, data);

				break;

			case 104:
				if (resultCode == 1) {
					if (cBUSQUEDAGLOBAL != null)
						cBUSQUEDAGLOBAL.RefreshProductos();
					if (CPRODUCTOS != null)
						CPRODUCTOS.InvalidateCurrentSelection(false);
				}
				break;

			case 103:
				IS_CREANDO_NOW = false;
				if (resultCode == 1) {
					if (CPRODUCTOS != null)
						CPRODUCTOS.RefreshCurrentSelection(true);
				}
				break;

			case 32:
				// When the demo has ended, the process is killed once the message callback fires.
				// The callback removes itself first so it runs only once.
				if (!cMain.isLicensed) {
					pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
						@Override
						public void MessageCallback() {
							pMessage.removeOnMessageCallback();
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					});
					pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario),
							cCommon.getLanguageString(R.string.DemoFinalizada));
				}
				break;

			// Ends the whole process, not just this activity.
			case 33333:
				android.os.Process.killProcess(android.os.Process.myPid());
				break;

			case 20:
				this.semaphoreTender.release();
				// Without extras the ticket counts as tendered
				Boolean _TENDERTOTALASK = true;
				if (extras != null)
					_TENDERTOTALASK = extras.getBoolean("COBRADO");

				this.IS_COBRANDO_NOW = false;
				if (_TENDERTOTALASK) {
					if (TICKET != null) {
						pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket cobrado", "Terminal=" + TICKET.GetCabecera().getCaja() + "; Receipt=" + TICKET.GetCabecera().getNumticket());

					}
					String _MODELO = gsConfigData.GetConfig("CLNT", "MODELO");
					String _FORCEALWUSER = gsConfigData.GetConfig("CLNT", "FORZARMESASINO");
					String _DEFAULTZONE = gsConfigData.GetConfig("CLNT", "ZONAPORDEFECTO");
					// True only when tables are not forced, no default zone is set and MODELO is
					// not "1". Then the screen stays open for the next sale. Otherwise the
					// activity closes with LASTACTION "C".
					boolean _BOOL_USRLOGIN = !pBasics.isEquals(_FORCEALWUSER, "S")
							&& !pBasics.isNotNullAndEmpty(_DEFAULTZONE)
							&& !pBasics.isEquals("1", _MODELO);
					if (!_BOOL_USRLOGIN) {
						if (TICKET != null) {
							String _mCaja = TICKET.GetCabecera().getCaja();
							int _mTicket = TICKET.GetCabecera().getNumticket();
							String _mInvoice = cTicket.ObtenerInvoice(TICKET);
							double _mTotal = cTicket.CalcularTotal(TICKET);
							double _mCambio = cTicket.CalcularCambio(TICKET);
							double _mPropina = cTicket.GetPropina(TICKET.GetCabecera());

							// The shown amount is the header amount as a float plus
							// SetPropina(TICKET). For example, 12.50 plus 1.00 is formatted as
							// 13.50.
							cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.nFormat.format(TICKET.GetCabecera().getImporte().floatValue() + SetPropina(TICKET));

							Log.d("LASTTENDERED",
									"_mInvoice=" + _mInvoice + " and _mTotal=" + TICKET.GetCabecera().getImporte() + " and TICKET=" + TICKET);

							showLastTendered(_mCaja, _mTicket, _mTotal, _mPropina, _mCambio, false, cCommon.LAST_VALUE_COBRADO, _mInvoice, new iLastTenderedCallback() {

								@Override
								public void processed() {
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
								}
							});

						}
					} else {
						if (TICKET != null) {
							String _mCaja = TICKET.GetCabecera().getCaja();
							int _mTicket = TICKET.GetCabecera().getNumticket();
							String _mInvoice = cTicket.ObtenerInvoice(TICKET);
							double _mTotal = cTicket.CalcularTotal(TICKET);
							double _mCambio = cTicket.CalcularCambio(TICKET);
							double _mPropina = cTicket.GetPropina(TICKET.GetCabecera());

							Log.d("LASTTENDERED",
									"_mInvoice=" + _mInvoice + " and _mTotal=" + TICKET.GetCabecera().getImporte() + " and TICKET=" + TICKET);

							cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.nFormat.format(TICKET.GetCabecera().getImporte().floatValue() + SetPropina(TICKET));

							showLastTendered(_mCaja, _mTicket, _mTotal, _mPropina, _mCambio, false, cCommon.LAST_VALUE_COBRADO, _mInvoice, new iLastTenderedCallback() {

								@Override
								public void processed() {
									// The view and the ticket's listeners are cleared before
									// TICKET is dropped, so the old ticket no longer drives the
									// view.
									CTICKET.ShowEmptyTicket();
									TICKET.clearAllListeners();
									CTICKET.TICKET = null;
									TICKET = null;
									// With USUARIOSINO set to "S", a new login runs (request 52)
									// and the next ticket is created there. MODELO "1" never gets
									// an automatic ticket.
									boolean _USUARIOSINO = pBasics.isEquals(gsConfigData.GetConfig("CLNT", "USUARIOSINO"), "S");
									if (_USUARIOSINO) {
										if (CTICKET != null)
											CTICKET.IS_LOGEANDO_NOW = true;

										Intent i = new Intent(pVenta.this, pLoginNew.class);
										i.putExtra("INSIDEPLANO", true);
										pVenta.this.startActivityForResult(i, 52);
									} else {
										String MODELO = gsConfigData.GetConfig("CLNT", "MODELO");
										if (!pBasics.isEquals(MODELO, "1"))
											CreateTicket(gsConfigData.GetConfig("CAJA", "CAJA"));

									}

								}
							});

						}
					}

				} else {
					if (TICKET != null) {

						// When the tender was cancelled, changes made on the shared TICKET_COBRO
						// copy are copied back, unless it is the same object.
						cMain appState = ((cMain) this.context.getApplicationContext());

						if (appState.TICKET_COBRO != TICKET)
							cTicket.getzTicket().DuplicarTicketCompleto(appState.TICKET_COBRO, TICKET);

					}

					if (CTICKET != null) {
						CTICKET.ShowTicket(TICKET);
					}
				}
				// Both timers restart whether or not the ticket was tendered.
				resetIPAYTimer();
				resetAutoCloseVentaTimer();
				break;

			case 55:

				if (resultCode == 1) {
					synchronized (IOBOBJECT) {
						if (IOB == null) {
							IOB = inoutBusy.show(pVenta.this, true);
						}
					}
					// Result 1 means a ticket may be opened. Any other result closes the sale
					// screen with the existing calling intent.
					CTICKET.CreateNewTicket(ZONA, PUESTO, CAJA);
					if (!pBasics.isPlus8Inch()) {
						if (vPager != null) {
							vPager.setCurrentItem(1);
						}
					}
					UpdateScreenOrientation();
					SetVentaActions();

				} else {
					TICKET = null;
					if (CTICKET != null) {
						CTICKET.CloseView();
						CTICKET.Destroy();
					}
					CTICKET = null;
					setResult(1, callingIntent);
					finish();
				}
				break;

			case 52:

				if (CTICKET != null)
					CTICKET.IS_LOGEANDO_NOW = false;

				// After a successful login, a ticket is created unless MODELO is "1". A failed
				// login closes the sale screen.
				if (resultCode == 1) {
					String MODELO = gsConfigData.GetConfig("CLNT", "MODELO");
					if (!pBasics.isEquals(MODELO, "1")) {
						CreateTicket(gsConfigData.GetConfig("CAJA", "CAJA"));
					}
					UpdateScreenOrientation();
					if (CPRODUCTOS != null)
						CPRODUCTOS.RefreshCurrentSelectionNoMove();
				} else {
					TICKET = null;
					if (CTICKET != null) {
						CTICKET.CloseView();
						CTICKET.Destroy();
					}
					CTICKET = null;
					setResult(1, callingIntent);
					finish();
				}
				break;

			case 50:

				if (CTICKET != null)
					CTICKET.IS_LOGEANDO_NOW = false;
				if (resultCode == 1) {
					// After a user change the open ticket is reassigned to the newly logged-in
					// user.
					if (TICKET != null)
						TICKET.GetCabecera().setUsuarioCreacion(cMain.USUARIO);
					UpdateScreenOrientation();
					if (CPRODUCTOS != null)
						CPRODUCTOS.RefreshCurrentSelectionNoMove();
				}
				break;

			default:
				if (CTICKET != null)
					CTICKET.onActivityResult(requestCode, resultCode, data);
		}

	}

}
