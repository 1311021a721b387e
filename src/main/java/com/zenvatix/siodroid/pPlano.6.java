package com.zenvatix.siodroid;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRTStatus;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketCabecera;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.components.cTicketAdapterV2;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.components.cZonasAdapter;
import com.zenvatix.siodroid.components.dPlano;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.exporters.cExporterPaymentSkeleton;
import com.zenvatix.siodroid.fiscalization.Transmission;
import java.util.concurrent.Semaphore;

public class pPlano extends cSiodroidActivity {
	/**
	 * Lock that guards creating and clearing IOB, so callbacks on different threads show at most
	 * one busy indicator and both clear the same one.
	 */
	private static final Object IOBOBJECT = new Object();
	private cTicketVista CTICKET1;
	PopupWindow Popup;
	private Context context;
	private dPlano thePlano;
	public String ZONA = "";
	public String NOMBREZONA = "";
	private cZonasAdapter zonasAdapter = null;
	inoutBusy IOB = null;
	protected cCobroRapido.FastCobroKindEnum mFastCobroKind = cCobroRapido.FastCobroKindEnum.NotAnalyzed;
	/**
	 * One permit, fair. Fast charges use tryAcquire, so a second charge started while one is still
	 * running is ignored rather than queued.
	 */
	private final Semaphore available = new Semaphore(1, true);
	cExporterPaymentSkeleton mEXPY = null;
	
	/**
	 * Voids a ticket after the delete permission and a confirmation. With IMPRIMIR_DESCARTES on,
	 * the ticket is read and voided locally. With it off, the delete goes through
	 * cCommDeleteTicket using cAJA and cODIGO.
	 */
	protected void DeleteTicket(String cAJA, Integer cODIGO, sdTicketCabecera tICKET){
		if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_BORRARTICKET)) {
			
			pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), 
					cCommon.getLanguageString(R.string.deseaeliminarticket), 
					cMain.context, 
					cCommon.getLanguageString("Aceptar"), 
					cCommon.getLanguageString("Cancelar"), 
					new pQuestion.OnDialogResult() {
						public void onResult(Object sender, pQuestion.DialogResult answer) {
							if (answer ==  pQuestion.DialogResult.OK){
								// A null ticket makes a confirmed delete do nothing.
								if (tICKET != null){
									
									if (gsRegionData.GetConfigBoolean("IMPRIMIR_DESCARTES"))	{
										
											// The discard path only continues when the printer
											// reports Ok. Any other status ends the delete with no
											// further message here.
											gsDevicePRTStatus.getPrinterStatusAndQuestion(dDevices.LoadDevicePRT(), new gsDevicePRTStatus.PrinterStatusListener() {
												public void onResult(gsDevicePRTStatus.Status answer) {
													if (answer == gsDevicePRTStatus.Status.Ok){
														
														//Fisical device needed if Belgium
														if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
															
															cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus(){
																@Override
																public void onStatus(Transmission.Status status) {
																	// WARNING counts as online, so only other statuses
																	// block the delete.
																	if (status == Transmission.Status.OK ||
																		status == Transmission.Status.WARNING) {
																		
																		// The fiscal status callback may arrive off the main
																		// thread. The adapter is then built and run through
																		// a posted Runnable on the main looper.
																		if (Looper.myLooper() == Looper.getMainLooper()){
																			
																			final cTicketAdapterV2 myAdapter = new cTicketAdapterV2(pPlano.this.getBaseContext(), true);
																			myAdapter.setOnProductoTicketListener(new cTicketAdapterV2.OnProductoTicketListener() {
																				
																				@Override
																				public void onTicketReaded(sdTicket tTicket) {
																					//Only when the ticket could be read
																					if (tTicket != null) {
																						
																						// Voiding happens only after the ticket has been
																						// read back. The log entry and ShowFastCobro use the
																						// ticket as read, not the tICKET header.
																						cTicket.getzTicket().VoidTicket(tTicket);
																						pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted", "Terminal=" + tTicket.GetCabecera().getCaja() + "; Receipt=" + tTicket.GetCabecera().getNumticket());
																						
																						ShowFastCobro(tTicket);
																					}
																				}
																				
																				@Override
																				public void onTicketChanged(sdTicket tTicket) {
																						//Ignore changes
																				}
																			});
																			
																			// Loads by the header's terminal and receipt number.
																			// Completion comes through onTicketReaded.
																			myAdapter.go(tICKET.getCaja(), tICKET.getNumticket());
																		} else {
																			
																				new Handler(Looper.getMainLooper()).post(new Runnable() {																		
																					
																					@Override
																					public void run() {
																					
																						final cTicketAdapterV2 myAdapter = new cTicketAdapterV2(pPlano.this.getBaseContext(), true);
																						myAdapter.setOnProductoTicketListener(new cTicketAdapterV2.OnProductoTicketListener() {
																					
																							@Override
																							public void onTicketReaded(sdTicket tTicket) {
																								//Only when the ticket could be read
																								if (tTicket != null) {
																									
																									cTicket.getzTicket().VoidTicket(tTicket);
																									pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted", "Terminal=" + tTicket.GetCabecera().getCaja() + "; Receipt=" + tTicket.GetCabecera().getNumticket());
																									
																									ShowFastCobro(tTicket);
																								}
																							}
																																	
																							@Override
																							public void onTicketChanged(sdTicket tTicket) {
																								//Ignore changes
																							}
																						});
																					
																						myAdapter.go(tICKET.getCaja(), tICKET.getNumticket());
																						
																					}
																				});
																			}
																		
																	} else {
																		//Dispositivo fiscal no conectado
																		if (Looper.myLooper() == Looper.getMainLooper()){
																			pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
																		}else{
																			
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
															final cTicketAdapterV2 myAdapter = new cTicketAdapterV2(pPlano.this.getBaseContext(), true);
															myAdapter.setOnProductoTicketListener(new cTicketAdapterV2.OnProductoTicketListener() {
																
																@Override
																public void onTicketReaded(sdTicket tTicket) {
																	//Only when the ticket could be read
																	if (tTicket != null) {
																		
																		cTicket.getzTicket().VoidTicket(tTicket);
																		pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted", "Terminal=" + tTicket.GetCabecera().getCaja() + "; Receipt=" + tTicket.GetCabecera().getNumticket());
																		
																		ShowFastCobro(tTicket);
																	}
																}
																
																@Override
																public void onTicketChanged(sdTicket tTicket) {
																	//Ignore changes
																}
															});
															
															myAdapter.go(tICKET.getCaja(), tICKET.getNumticket());
														}
														
													}
												}
											}, context); 
											
										
									}else{
										// Busy indicator is created only if none is showing. It is
										// cleared in the completion callback below.
										synchronized (IOBOBJECT) {
											if(IOB == null)
												IOB = inoutBusy.show(pPlano.this, true);
										}
										
										cDBTicket.cCommDeleteTicket myComm = new cDBTicket.cCommDeleteTicket();
										cDBTicket.cCommDeleteTicketData mydata = new cDBTicket.cCommDeleteTicketData();
										
										mydata.TRAINING = cMain.TRAINING;
										mydata.CAJA = cAJA;
										mydata.CODIGO = cODIGO;
										mydata.USUARIO = cMain.USUARIO;
										// Whether the delete is limited to the ticket's owner
										// depends on whether this user may override ticket locks.
										mydata.ONLYOWNER = cTicket.getzTicket().isUserLockEnabledString(cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_OVERRIDETICKETLOCK));
										
										myComm.SetOncCommCompleted(new cDBTicket.OncCommCompleted(){
											
											@Override
											public void onCompleted(final syTickets.syResult resultado, sdTicket tTicket) {
												// Completion may run off the main thread. Hiding the
												// busy indicator and showing the error both need the
												// main looper.
												new Handler(Looper.getMainLooper()).post(new Runnable() {
													
													@Override
													public void run() {
														
														synchronized (IOBOBJECT) {
															inoutBusy.destroy(IOB);
															IOB = null;
														}
														
														// The busy indicator is cleared before checking the
														// result, so it is gone on failure too.
														if (resultado != syTickets.syResult.syOK){
															pMessage.ShowMessage(pPlano.this.context,
																	cComponentsCommon.getMasterLanguageString("Información al usuario"),
																	cComponentsCommon.getMasterLanguageString("ERROR_DELETE_TICKET"),
																	pEnum.MensajeKind.Error);
														}
													}
												});
											}
										});
										
										myComm.execute(mydata);
									}
									
								}
							}
						}
					}
			);
			
		}else{
			gsSioToast.ShowWarningToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
		}
	}
	
	/**
	 * Result is cached in mFastCobroKind for the life of this instance. Later changes to payment
	 * methods are not seen until a new instance is created.
	 */
	protected cCobroRapido.FastCobroKindEnum getFastCobroKind(){
		if (mFastCobroKind == cCobroRapido.FastCobroKindEnum.NotAnalyzed){
			gsGenericDataSource myGDS = new gsGenericDataSource(null);
			myGDS.setConnectionId("main");
			// Only active payment methods (Estado = 'A') count.
			myGDS.setQuery("SELECT * from tm_MediosPago where Estado = 'A'");
			myGDS.ActivateDataConnection();
			Cursor myCursor = myGDS.GetCursor().getCursor();
	    	myCursor.moveToFirst();
			boolean bT = false;
			boolean bC = false;
			while (!myCursor.isAfterLast()) {

				// A null Tipo sets neither flag.
				if (myCursor.getString(myCursor.getColumnIndex("Tipo")) != null && myCursor.getString(myCursor.getColumnIndex("Tipo")).equals("T"))
					bT = true;
				if (myCursor.getString(myCursor.getColumnIndex("Tipo")) != null && myCursor.getString(myCursor.getColumnIndex("Tipo")).equals("C"))
					bC = true;

				myCursor.moveToNext();
			}
			myCursor.close();
			myGDS.CloseDataConnection();
			myGDS.Destroy();
			
			// Only 'T' types give CreditCard. Only 'C' types give Cash. Both or neither fall back
			// to CLNT/TIPOCOBRORAPIDO, where "T" means CreditCard and anything else, including
			// unset, means Cash. Example: rows T, C and T give both flags, so the config decides.
			if (!bC && bT)
				mFastCobroKind = cCobroRapido.FastCobroKindEnum.CreditCard;
			else if (bC && !bT)
				mFastCobroKind = cCobroRapido.FastCobroKindEnum.Cash;
			else if (pBasics.isEquals("T", gsConfigData.GetConfig("CLNT", "TIPOCOBRORAPIDO")))
				mFastCobroKind = cCobroRapido.FastCobroKindEnum.CreditCard;
			else
				mFastCobroKind = cCobroRapido.FastCobroKindEnum.Cash;				

			return mFastCobroKind;
		} else{
			return mFastCobroKind;
		}
		
	}
	
	/**
	 * Charges ticket t directly through cCobroRapido, without a payment screen. A null ticket does
	 * nothing.
	 */
	private void ShowFastCobro_LEGACY(final sdTicket t){
		Log.v("pVenta", "ShowFastCobro() called!");
		if (t!=null){
			
			if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
				String mSSOC = cTicket.getSSOCUsuario(cMain.USUARIO);
				// Under the Belgian engine the user's SSOC must be exactly 11 characters.
				// Otherwise an alert is shown and nothing is charged.
				boolean isSSOCOK = pBasics.isNotNullAndEmpty(mSSOC) && (mSSOC.length() == 11);
				if (!isSSOCOK){
					//SSOC validation
					gsAbstractMessage gm = new gsAbstractMessage(context);
					gm.setKind(pEnum.MensajeKind.Alert);
					gm.setMessage(cCommon.getLanguageString(R.string.EL_EMPLEADO_NO_TIENE_SSOC_ASIGNADO));
					gm.setExtendedInfo("");
					gm.Run();
					return;
				}
			}
		

			switch (getFastCobroKind()) {
			case Cash:
				// If a fast charge is already running, the permit is taken and this call does
				// nothing.
				if (available.tryAcquire()) {
					synchronized (IOBOBJECT) {
						if(IOB == null)
							IOB = inoutBusy.show(context, true);
					}
	
					// An empty or missing IMPRACTIVA counts as "S". Forced printing always makes
					// it "S". The result is written back before charging.
					String impActiva = gsConfigData.GetConfig("CAJA", "IMPRACTIVA");
					if(!pBasics.isNotNullAndEmpty(impActiva))
						impActiva= "S";
	
					impActiva = cCommon.IsPrintingForced() ? "S" : impActiva;			
	
					//Preserve printer
					gsConfigData.SetConfig("CAJA", "IMPRACTIVA", impActiva);
	
					// Every existing payment on the ticket is set to "D" before the fast charge
					// adds its own.
					for (sdTicketPago tp : t.GetPagosTicket()) {
						tp.setEstado("D");
					}
	
					cMain myMain = (cMain)context.getApplicationContext();
	
					//crear fast
					cCobroRapido fast = new cCobroRapido();
					fast.CTICKETPREVIEW = null;
					fast.DeviceDRA = null;
					fast.DeviceVFD = null;
					fast.RECOBRO = false;					
	
					cMain.TICKET_COBRO = t;
					fast.TICKET = t;
	
					fast.context=context;
					// The busy indicator and the permit are released on both success and failure.
					// If this listener never runs, the permit stays taken and further fast charges
					// are ignored.
					fast.setOnCobroRapidoListener(new cCobroRapido.OnCobroRapidoListener() {
	
						@Override
						public void onResult(Object sender, boolean success) {
							
							if(success){
	
								try{
									synchronized (IOBOBJECT) {
										inoutBusy.destroy(IOB);
										IOB = null;
									}
								}catch(Exception ex){}
	
								available.release();
	
							}else{
	
								try{
									synchronized (IOBOBJECT) {
										inoutBusy.destroy(IOB);
										IOB = null;
									}
								}catch(Exception ex){}
	
								available.release();						
							}
	
							
						}
	
					});
	
					fast.FinalizarFast(0,cCobroRapido.FastCobroKindEnum.Cash);
				}
	
				break;
			// Same steps as Cash, but no busy indicator is shown here and the TEF device is loaded
			// first. The listener still clears IOB.
			case CreditCard:
				if (available.tryAcquire()){
					String impActiva = gsConfigData.GetConfig("CAJA", "IMPRACTIVA");
					if(!pBasics.isNotNullAndEmpty(impActiva))
						impActiva= "S";
	
					impActiva = cCommon.IsPrintingForced() ? "S" : impActiva;
	
					//Preserve printer
					gsConfigData.SetConfig("CAJA", "IMPRACTIVA", impActiva);
	
					for (sdTicketPago tp : t.GetPagosTicket()) {
						tp.setEstado("D");
					}
	
					cMain myMain = (cMain)context.getApplicationContext();
					dDevices.LoadDeviceTEF();
	
					cCobroRapido fast = new cCobroRapido();
					fast.mEXPY = null;
					fast.CTICKETPREVIEW = null;
					fast.DeviceDRA = null;
					fast.DeviceVFD = null;
					fast.RECOBRO = false;
	
					cMain.TICKET_COBRO = t;
					fast.TICKET = t;
	
					fast.context=context;
					fast.setOnCobroRapidoListener(new cCobroRapido.OnCobroRapidoListener() {
	
						@Override
						public void onResult(Object sender, boolean success) {
							if(success){
	
								try{
									synchronized (IOBOBJECT) {
										inoutBusy.destroy(IOB);
										IOB = null;
									}
								}catch(Exception ex){}
	
								available.release();
	
							}else{
	
								try{
									synchronized (IOBOBJECT) {
										inoutBusy.destroy(IOB);
										IOB = null;
									}
								}catch(Exception ex){}
	
								available.release();
							}
	
							
						}
	
					});
	
					fast.FinalizarFast(0,cCobroRapido.FastCobroKindEnum.CreditCard);
	
				}
	
				break;
			}	
		}
	}
	
	protected void DesbloqueaTicket(final String cAJA, final Integer cODIGO, final sdTicketCabecera tICKET){
		// Unlocking needs two confirmations. tICKET must be non-null, because its owner is put
		// into the first message.
		if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_RESCATEBLOQUEADO)) {
			// desbloqueo un ticket
			pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), 
					cCommon.getLanguageString(R.string.deseadesbloquearticket) + "\n" + cCommon.getLanguageString("Está en uso en el terminal") + " " + tICKET.getOwner() + ".", 
					cMain.context, 
					cCommon.getLanguageString("Aceptar"), 
					cCommon.getLanguageString("Cancelar"), 
					new pQuestion.OnDialogResult() {
						public void onResult(Object sender, pQuestion.DialogResult answer) {
							if (answer ==  pQuestion.DialogResult.OK){
								pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), 
										cCommon.getLanguageString("¿Desea desbloquear este ticket2?"), 
										cMain.context, 
										cCommon.getLanguageString("Aceptar"), 
										cCommon.getLanguageString("Cancelar"), 
										new pQuestion.OnDialogResult() {

											@Override
											public void onResult(Object sender, pQuestion.DialogResult answer) {
					
												if (answer ==  pQuestion.DialogResult.OK){
													
													if (tICKET != null){
														cDBTicket.cCommUnlockTicket myComm = new cDBTicket.cCommUnlockTicket();
														cDBTicket.cCommUnlockTicketData mydata = new cDBTicket.cCommUnlockTicketData();
														
														mydata.TRAINING = cMain.TRAINING;
														mydata.CAJA = cAJA;
														mydata.CODIGO = cODIGO;
														
														// The unlock runs asynchronously with no completion
														// listener. The analytics event below is logged
														// right away, whatever the outcome.
														myComm.execute(mydata);
														Answers.getInstance().logCustom(new CustomEvent("Ticket unlocked")
														.putCustomAttribute("APP VERSION", cCommon.GetVersion())
														.putCustomAttribute("Manufacturer", android.os.Build.MANUFACTURER)
														.putCustomAttribute("Product", android.os.Build.PRODUCT)
														.putCustomAttribute("Model", android.os.Build.MODEL));
														
													}
													
										
												}
											}
										}
								
								);
								
							}
						}
					}
			);
			
		}else{
			gsSioToast.ShowWarningToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
		}
		
	}

	/**
	 * Shows a read-only preview of ticket cAJA/cODIGO in a popup over the floor plan.
	 */
	protected void ShowPopup(String cAJA, Integer cODIGO, sdTicketCabecera tICKET) {
		//creo el popup con el layout de la tabla
		View view  = null;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.vistaticketpreview, null);

		CTICKET1 = new cTicketVista(view.getContext());
		CTICKET1.ReadOnly = true;

		CTICKET1.CreateVisualComponent((LinearLayout) view.findViewById(R.id.container));
		CTICKET1.ShowTicket(cAJA, cODIGO);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		
		// About a third of the screen width after a 50 px margin, for example (1280 - 50) / 3 =
		// 410.
		int width = (d.getWidth() - 50 ) / 3;

		// Full-size screens get a narrow popup 200 px shorter than the display. Other screens get
		// the whole display.
		if (pBasics.IsFullSize())
			Popup = new PopupWindow(view, width, d.getHeight() - 200);
		else
			Popup = new PopupWindow(view, d.getWidth(), d.getHeight() );

		// Elevation exists only from Lollipop. Older versions get a drawable background instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
			Popup.setElevation(10);
		else
			Popup.setBackgroundDrawable(psCommon.getMasterDrawable("gridview_ticketpreview_under21"));

		Popup.setOutsideTouchable(false);

		Button button = (Button) view.findViewById(R.id.btsalir);
		button.setText(cCommon.getLanguageString("Aceptar"));
		button.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {

				// The ticket view is destroyed and cleared before dismissing, so a later ShowPopup
				// starts with a fresh one.
				if (CTICKET1!=null)CTICKET1.Destroy();
				CTICKET1=null;
				Popup.dismiss();

			}
		});

		// Focusable so the popup takes key input while it is showing.
		Popup.setFocusable(true);

		// Centred, shifted 30 px down, anchored on the plan header view.
		Popup.showAtLocation(findViewById(R.id.plano_cabecera), Gravity.CENTER, 0, 30);
	}
	
	protected void ExecuteZonaSeleccion(){
		SetNombreZona();
	}
	
	/**
	 * Selects ZONA in the zone spinner, looks up its name for the toolbar button, and passes ZONA
	 * to the plan. zonasAdapter must already be set.
	 */
	protected void SetNombreZona(){
		Spinner spinner = (Spinner) findViewById(R.id.plano_toolbar_zona);

		boolean bEncontrada = false;
		for (int i = 0; i < zonasAdapter.getCount(); i++) {
			if (zonasAdapter.getItem(i).equals(ZONA)){
				((Spinner)findViewById(R.id.plano_toolbar_zona)).setSelection(i);
				bEncontrada = true;
				break;
			}
		}

		// An unknown ZONA falls back to the first zone, or to "" when there are no zones.
		if (!bEncontrada) {
			ZONA = "";
			if (zonasAdapter.getCount() > 0) {
				ZONA = (String) zonasAdapter.getItem(0);
				((Spinner)findViewById(R.id.plano_toolbar_zona)).setSelection(0);
			}
		}

		gsGenericDataSource myGDS = new gsGenericDataSource(null);
		myGDS.setConnectionId("main");
		// Quotes are doubled so the zone code cannot break out of the SQL literal
		myGDS.setQuery("SELECT * from tm_Zonas where Codigo = '" + String.valueOf(ZONA).replace("'", "''") + "'");
		myGDS.ActivateDataConnection();
		Cursor myCursor = myGDS.GetCursor().getCursor();

		// No matching row, including ZONA "", shows SIN_ZONA as the name.
		if (myCursor.getCount() > 0) { // esta en la zona que yo quiero que este
			myCursor.moveToFirst();
			((Button)findViewById(R.id.plano_toolbar_zonabutton)).setText(myCursor.getString(myCursor.getColumnIndex("Nombre")));
			NOMBREZONA = myCursor.getString(myCursor.getColumnIndex("Nombre"));
		} else {
			((Button)findViewById(R.id.plano_toolbar_zonabutton)).setText(cCommon.getLanguageString(R.string.SIN_ZONA));
			NOMBREZONA = cCommon.getLanguageString(R.string.SIN_ZONA);
		}
		myCursor.close();
		
		myGDS.CloseDataConnection();
		myGDS.Destroy();

		// Runs last, so the plan gets the zone after any fallback above.
		thePlano.SetZona(ZONA);
	}

}
