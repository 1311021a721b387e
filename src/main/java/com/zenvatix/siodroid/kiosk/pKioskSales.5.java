package com.zenvatix.siodroid.kiosk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.components.devices.gsDeviceTEF;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCobroRapido;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.exporters.cExporterPaymentSkeleton;
import com.zenvatix.siodroid.pLoginNew;
import java.util.concurrent.Semaphore;

public class pKioskSales extends cSiodroidActivity {

	private static final Object IOBOBJECT = new Object();

	inoutBusy IOB = null;
	protected Intent callingIntent;
	private Integer CODIGO;
	private String CAJA;
	private Context context;
	private cTicketVista CTICKET;
	private sdTicket TICKET;
	
	/**
	 * Fair semaphore with a single permit, so only one fast charge runs at a time. Each branch
	 * below uses tryAcquire, so a call made while a charge is still open is silently ignored until
	 * a result path releases the permit.
	 */
	private final Semaphore available = new Semaphore(1, true);
	
	private int mLanguage;

	cExporterPaymentSkeleton mEXPY = null;

	// ____________________________________________________________________________________
	protected void ShowFastCobroContinue2(final boolean _IS_EXITING){
		// Only Cash and CreditCard do anything; every other kind returns without acquiring the
		// permit.
		switch (getFastCobroKind()) {
			case Cash:
				if (available.tryAcquire()) {
					// The busy indicator is guarded by IOBOBJECT and is created only if none is
					// showing. Each result path destroys it and sets it to null.
					synchronized (IOBOBJECT) {
						if (IOB==null) IOB = inoutBusy.show(context, true);
					}
					// An empty or missing IMPRACTIVA setting is stored back as "S". When printing
					// is forced, "S" is stored whatever the setting was.
					String impractiva = gsConfigData.GetConfig("CAJA","IMPRACTIVA");
					if (!(pBasics.isNotNullAndEmpty(impractiva))) {
						impractiva = "S";
					}
					gsConfigData.SetConfig("CAJA","IMPRACTIVA", (cCommon.IsPrintingForced()?"S":impractiva));
					// Every existing payment entry on the ticket is set to state "D" before the
					// fast charge runs.
					for (sdTicketPago p : TICKET.GetPagosTicket()) {
						p.setEstado("D");
					}
					double propina=SetPropina(TICKET);
					final cMain applicationContext = (cMain) context.getApplicationContext();
					cCobroRapido sCOBRO = new cCobroRapido();
					sCOBRO.CTICKETPREVIEW = null;
					sCOBRO.RECOBRO=false;
					// The ticket being charged is also published through the static
					// cMain.TICKET_COBRO, and the charge object uses that same reference.
					cMain.TICKET_COBRO = TICKET;
					sCOBRO.TICKET = cMain.TICKET_COBRO;
					sCOBRO.context = context;
					sCOBRO.setOnCobroRapidoListener(new cCobroRapido.OnCobroRapidoListener() {
						public void onResult(Object sender, boolean RESULT) {
							if (RESULT) {
								if (_IS_EXITING) {
									// Salimos ...
									try {
										// Cerrar IOB
										synchronized (IOBOBJECT) {
											inoutBusy.destroy(IOB);
											IOB = null;
										}
									} catch (Exception ex) {}
				
									available.release();
				
									if (TICKET != null){
										// These values are copied before the callback runs because
										// the later handlers set TICKET to null and may destroy
										// the view.
										final String _mCaja = TICKET.GetCabecera().getCaja();
										final int _mTicket = TICKET.GetCabecera().getNumticket();
										final String _inv = cTicket.ObtenerInvoice(TICKET);
										final double _total = cTicket.CalcularTotal(TICKET);
										final double _cambio  = cTicket.CalcularCambio(TICKET);
										final double _propina  = cTicket.GetPropina(TICKET.GetCabecera());
										showLastTendered (_mCaja, _mTicket, _total, _propina, _cambio, true, cCommon.LAST_VALUE_COBRADO, _inv, new iLastTenderedCallback() {
				
											@Override
											public void processed() {
												// On the exiting path, the finished ticket is read
												// back read-only by terminal and number. Only a
												// successful read opens the number screen with its
												// kitchen code; any other result just finishes.
												cDBTicket.cCommGetTicketData commGetTicketData = new cDBTicket.cCommGetTicketData();
												commGetTicketData.CAJA = _mCaja;
												commGetTicketData.CODIGO = _mTicket;
												commGetTicketData.TRAINING = cMain.TRAINING;
												commGetTicketData.ReadOnly = true;
												
												cDBTicket.cCommGetTicket commGetTicket = new cDBTicket.cCommGetTicket();
												commGetTicket.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
													
													@Override
													public void onCompleted(syTickets.syResult result, sdTicket ticket) {
														if (result == syTickets.syResult.syOK) {
															Intent mIntent = new Intent(pKioskSales.this, pKioskNumber.class);
															mIntent.putExtra("NUMBER", ticket.GetCabecera().getCodigoCocina());
															mIntent.putExtra("LANGUAGE", mLanguage);
															// The result comes back under request code 1003.
															startActivityForResult(mIntent, 1003);
															
														} else finish();
													}
												});
												commGetTicket.execute(commGetTicketData);

												return;
											}			
										});
									}
									return;
				
								} else { // CERRAR TICKET
									// COBRO
									pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket cobrado","Terminal="+TICKET.GetCabecera().getCaja()+"; Receipt="+TICKET.GetCabecera().getNumticket());
				
									String modoIncial = gsConfigData.GetConfig("CLNT", "MODELO");
									String forzarMesasNo = gsConfigData.GetConfig("CLNT", "FORZARMESASINO");
									String zonaPorDefecto = gsConfigData.GetConfig("CLNT", "ZONAPORDEFECTO");
				
									boolean isModoNormalEnMesas = false;
				
									// Table mode applies only when all three hold: FORZARMESASINO
									// is not "S", there is no default zone, and MODELO is not "1".
									if( (!pBasics.isEquals(forzarMesasNo, "S")) && (!pBasics.isNotNullAndEmpty(zonaPorDefecto)) && (!pBasics.isEquals("1", modoIncial)) ) {
										isModoNormalEnMesas = true;
									}
				
									if (isModoNormalEnMesas){
										// After a successful charge the label is rebuilt from
										// importe plus a fresh SetPropina value.
										cCommon.LAST_VALUE_COBRADO =  cCommon.getLanguageString(R.string.Codigo_ultimo_ticket)+" "+cMain.nFormat.format(TICKET.GetCabecera().getImporte().floatValue()+SetPropina(TICKET));
				
										if (TICKET != null){
											final String _mCaja = TICKET.GetCabecera().getCaja();
											final int _mTicket = TICKET.GetCabecera().getNumticket();
											final String _inv = cTicket.ObtenerInvoice(TICKET);
											final double _total = cTicket.CalcularTotal(TICKET);
											final double _cambio  = cTicket.CalcularCambio(TICKET);
											final double _propina  = cTicket.GetPropina(TICKET.GetCabecera());
											showLastTendered (_mCaja, _mTicket, _total, _propina, _cambio, true, cCommon.LAST_VALUE_COBRADO, _inv, new iLastTenderedCallback() {

												@Override
												public void processed() {
													// In table mode the activity stays open. The ticket
													// view is emptied and the ticket's listeners are
													// cleared before both references are dropped.
													CTICKET.ShowEmptyTicket();
													TICKET.clearAllListeners();
													
													CTICKET.TICKET = null;
													TICKET = null;
													
													// If user login is enabled, the login screen opens
													// under request code 52. Otherwise a new ticket is
													// created for the configured terminal, unless MODELO
													// is "1".
													if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "USUARIOSINO"),"S")){
														// The view is flagged as logging in before the login
														// screen is started.
														if(CTICKET != null) CTICKET.IS_LOGEANDO_NOW = true;
														Intent intent = new Intent(pKioskSales.this, pLoginNew.class);
														intent.putExtra("INSIDEPLANO", true);
														startActivityForResult(intent, 52);
				
													} else if (!pBasics.isEquals(gsConfigData.GetConfig("CLNT", "MODELO"),"1")) {
														CreateTicket(gsConfigData.GetConfig("CAJA","CAJA"));
													}
				
													return;
												}			
											});
										}
				
									} else {
				
										if (TICKET != null){
											final String _mCaja = TICKET.GetCabecera().getCaja();
											final int _mTicket = TICKET.GetCabecera().getNumticket();
											final String _inv = cTicket.ObtenerInvoice(TICKET);
											final double _total = cTicket.CalcularTotal(TICKET);
											final double _cambio  = cTicket.CalcularCambio(TICKET);
											final double _propina  = cTicket.GetPropina(TICKET.GetCabecera());
											showLastTendered (_mCaja, _mTicket, _total, _propina, _cambio, true, cCommon.LAST_VALUE_COBRADO, _inv, new iLastTenderedCallback() {
				
												@Override
												public void processed() {
				
													// The caller receives an empty CAJA, a CODIGO of 0,
													// and LASTACTION "C".
													callingIntent = new Intent();
				
													callingIntent.putExtra("CAJA","");
													callingIntent.putExtra("CODIGO",0);
													callingIntent.putExtra("LASTACTION","C");
													TICKET = null;
													if (CTICKET != null) {
														CTICKET.CloseView();
														CTICKET.Destroy();
													}
													CTICKET = null;
				
													// Cerrar IOB
													try {
														synchronized (IOBOBJECT) {
															inoutBusy.destroy(IOB);
															IOB = null;
														}
				
													} catch (Exception ex) {}
													available.release();
													setResult(Activity.RESULT_FIRST_USER, callingIntent);
													finish();
													return;
												}			
											});
										}
				
									}
								}
							}
				
							// CERRAR IOB
							try {
								// Cerrar IOB
								synchronized (IOBOBJECT) {
									inoutBusy.destroy(IOB);
									IOB = null;
								}
				
							} catch (Exception ex) {}
				
							available.release();
						}
					});
		
					// This must be set before FinalizarFast, because the result listener passes
					// LAST_VALUE_COBRADO to showLastTendered. For example, an importe of 12.50
					// plus a propina of 1.00 gives the localized label followed by 13.50 as
					// formatted by nFormat.
					cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket)+" "+cMain.nFormat.format(TICKET.GetCabecera().getImporte().floatValue()+propina);
					sCOBRO.FinalizarFast(0, cCobroRapido.FastCobroKindEnum.Cash);

				}
				break;
			case CreditCard:
				if (available.tryAcquire()) {
					Log.v("pVenta", "ShowFastCobro() called!");

					String impractiva = gsConfigData.GetConfig("CAJA","IMPRACTIVA");
					if (!(pBasics.isNotNullAndEmpty(impractiva))) {
						impractiva = "S";
					}
					gsConfigData.SetConfig("CAJA","IMPRACTIVA", (cCommon.IsPrintingForced()?"S":impractiva));

					for (sdTicketPago p : TICKET.GetPagosTicket()) {
						p.setEstado("D");
					}
					double propina=SetPropina(TICKET);
					final cMain applicationContext = (cMain) context.getApplicationContext();
					gsDeviceTEF device = dDevices.LoadDeviceTEF();

					// A payment exporter exists only when a TEF device is configured and
					// instantiatePayment returns one. Otherwise the charge runs with a null mEXPY.
					if (device!=null) {
						mEXPY = cExporterPaymentSkeleton.instantiatePayment(device.getDeviceModel().getDeviceCode(), device.getPort());
						if (mEXPY!=null) {
							this.mEXPY.startPaymentProcedure(this);
							mEXPY.mCallerActivity = (this);
						}
					} else {
						mEXPY=null;
					}

					cCobroRapido sCOBRO = new cCobroRapido();
					sCOBRO.mEXPY=mEXPY;
					sCOBRO.CTICKETPREVIEW = null;
					sCOBRO.DeviceDRA=null;
					sCOBRO.DeviceVFD=null;
					sCOBRO.RECOBRO=false;
					cMain.TICKET_COBRO = TICKET;
					sCOBRO.TICKET = cMain.TICKET_COBRO;
					sCOBRO.context = context;
					sCOBRO.setOnCobroRapidoListener(new cCobroRapido.OnCobroRapidoListener() {
						public void onResult(Object sender, boolean RESULT) {
							// The exporter is dropped on every result, so the next card charge
							// creates a new one.
							mEXPY=null;
							if (RESULT) {
								if (_IS_EXITING) {
									// Salimos ...
									try {
										// Cerrar IOB
										synchronized (IOBOBJECT) {
											inoutBusy.destroy(IOB);
											IOB = null;
										}
									} catch (Exception ex) {}

									available.release();

									if (TICKET != null){
										final String _mCaja = TICKET.GetCabecera().getCaja();
										final int _mTicket = TICKET.GetCabecera().getNumticket();
										final String _inv = cTicket.ObtenerInvoice(TICKET);
										final double _total = cTicket.CalcularTotal(TICKET);
										final double _cambio  = cTicket.CalcularCambio(TICKET);
										final double _propina  = cTicket.GetPropina(TICKET.GetCabecera());
										showLastTendered (_mCaja, _mTicket, _total, _propina, _cambio, true, cCommon.LAST_VALUE_COBRADO, _inv, new iLastTenderedCallback() {

											@Override
											public void processed() {

												callingIntent = new Intent();

												callingIntent.putExtra("CAJA","");
												callingIntent.putExtra("CODIGO",0);
												// On the card exiting path the caller receives
												// LASTACTION "D" instead of "C".
												callingIntent.putExtra("LASTACTION","D");
												TICKET = null;
												if (CTICKET != null) {
													CTICKET.CloseView();
													CTICKET.Destroy();
												}
												CTICKET = null;

												setResult(Activity.RESULT_FIRST_USER, callingIntent);
												finish();
												return;
											}			
										});
									}
									return;

								} else { // CERRAR TICKET
									// COBRO
									final String modoIncial = gsConfigData.GetConfig("CLNT", "MODELO");

									// In kiosk mode (MODELO "1") the charged ticket is handed back
									// to the caller and the activity finishes.
									if (pBasics.isEquals("1", modoIncial)) {// Si es modo kiosco devolvemos y finalizar
										
										if (TICKET !=null) {
											final String _mCaja = TICKET.GetCabecera().getCaja();
											final int _mTicket = TICKET.GetCabecera().getNumticket();
											final String _inv = cTicket.ObtenerInvoice(TICKET);
											final double _total = cTicket.CalcularTotal(TICKET);
											final double _cambio  = cTicket.CalcularCambio(TICKET);
											final double _propina  = cTicket.GetPropina(TICKET.GetCabecera());
											showLastTendered (_mCaja, _mTicket, _total, _propina, _cambio, true, cCommon.LAST_VALUE_COBRADO, _inv, new iLastTenderedCallback() {
												
												@Override
												public void processed() {
													callingIntent = new Intent();
													callingIntent.putExtra("CAJA","");
													callingIntent.putExtra("CODIGO",0);
													callingIntent.putExtra("LASTACTION","C");
													TICKET = null;
													
													if (CTICKET!=null) {
														CTICKET.CloseView();
														CTICKET.Destroy();
													}
													
													CTICKET = null;

													available.release();
													setResult(Activity.RESULT_FIRST_USER, callingIntent);
													finish();
												}			
											});
										}

									} else {
										// After a successful charge the label is rebuilt from
										// importe plus a fresh SetPropina value.
										cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket)+" "+cMain.nFormat.format(TICKET.GetCabecera().getImporte().floatValue()+SetPropina(TICKET));
										if (TICKET != null) {
											final String _mCaja = TICKET.GetCabecera().getCaja();
											final int _mTicket = TICKET.GetCabecera().getNumticket();
											final String _inv = cTicket.ObtenerInvoice(TICKET);
											final double _total = cTicket.CalcularTotal(TICKET);
											final double _cambio  = cTicket.CalcularCambio(TICKET);
											final double _propina  = cTicket.GetPropina(TICKET.GetCabecera());
											showLastTendered (_mCaja, _mTicket, _total, _propina, _cambio, true, cCommon.LAST_VALUE_COBRADO, _inv, new iLastTenderedCallback() {

												@Override
												public void processed() {
													CTICKET.ShowEmptyTicket();
													TICKET.clearAllListeners();
													CTICKET.TICKET = null;
													TICKET = null;

													if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "USUARIOSINO"),"S")){
														if(CTICKET != null) CTICKET.IS_LOGEANDO_NOW = true;
														Intent intent = new Intent(pKioskSales.this, pLoginNew.class);
														intent.putExtra("INSIDEPLANO", true);
														startActivityForResult(intent, 52);

													} else if (!pBasics.isEquals(gsConfigData.GetConfig("CLNT", "MODELO"),"1")) {
														CreateTicket(gsConfigData.GetConfig("CAJA","CAJA"));
													}
												}
											});
										}
									}
									
								}
							}  

							available.release();
						}
					});

					// This must be set before FinalizarFast, because the result listener passes
					// LAST_VALUE_COBRADO to showLastTendered.
					cCommon.LAST_VALUE_COBRADO =  cCommon.getLanguageString(R.string.Codigo_ultimo_ticket)+" "+cMain.nFormat.format(TICKET.GetCabecera().getImporte().floatValue()+propina);

					sCOBRO.FinalizarFast(0, cCobroRapido.FastCobroKindEnum.CreditCard);
				}
				break;
			default:
				break;
		}
	}	
	
	/**
	 * Called once the last-tendered summary has been handled. Each charge path uses it to decide
	 * whether to stay on this screen, open another one, or finish.
	 */
	protected interface iLastTenderedCallback {
		void processed();
	}
	
}
