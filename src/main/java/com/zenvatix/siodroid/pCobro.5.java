package com.zenvatix.siodroid;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDeviceDRA;
import com.zenvatix.siobase.components.devices.gsDevicePRTStatus;
import com.zenvatix.siobase.components.devices.gsDeviceVFD;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.components.cTicketLineasCobro;
import com.zenvatix.siodroid.components.cTicketPreview;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.exporters.cExporterPaymentSkeleton;
import com.zenvatix.siodroid.fiscalization.Transmission;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class pCobro extends cSiodroidActivity {
	private String CAJA;
	private Integer CODIGO;
	private boolean RECOBRO = false;

	private cTicketLineasCobro CLINEASCOBRO;
	private cTicketPreview CTICKETPREVIEW;
	private sdTicket TICKET;
	private Context context;
	gsDeviceDRA DeviceDRA;
	gsDeviceVFD DeviceVFD;
	
	cCobroRapido CR;

	cExporterPaymentSkeleton mEXPY = null;
	
	boolean IS_PROFORMA = false;
	
	private boolean IS_COBRANDO = false;
	
	protected Intent callingIntent;
	
	/**
	 * Leaves the payment screen without charging, and does nothing in RECOBRO mode. With no
	 * payment lines it closes at once; otherwise the user must confirm, because the lines are
	 * removed.
	 */
	protected void doContinuar(){
		
		if (!this.RECOBRO){
			
			// No payment lines means nothing is lost, so no question is asked.
			if (this.TICKET.GetPagosTicket().size()<=0){

				this.callingIntent = new Intent();
				this.callingIntent.putExtra("COBRADO", false);

				// Views are destroyed and nulled before finishing, so any later callback skips
				// them through the null checks.
				if (this.CTICKETPREVIEW!=null) this.CTICKETPREVIEW.Destroy();
				this.CTICKETPREVIEW=null;
				if (this.CLINEASCOBRO!=null) this.CLINEASCOBRO.Destroy();
				this.CLINEASCOBRO=null;

				// The caller receives result code 2 with COBRADO=false.
				setResult(2, this.callingIntent);
				finish();
			}
			else{
				
				pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Si_continua_con_la_venta__se_eliminaran_todas_las_lineas_de_pago_introducidas_), cMain.context, cCommon.getLanguageString("Aceptar"),cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
    				
    				public void onResult(Object eventData, pQuestion.DialogResult result) {
    					
    					if (result==pQuestion.DialogResult.OK){

    						// Payment lines already charged through the card terminal
    						boolean LINEASFORO=false;
        					// A line counts only if it has a PAYMENT_ID and state "A". The loop
        					// keeps going after a match, which does not change the outcome.
        					for (sdTicketPago cP : TICKET.GetPagosTicket()) {
            					if (pBasics.isNotNullAndEmpty(cP.getPAYMENT_ID()) && pBasics.isEquals("A", cP.getEstado())){
            						LINEASFORO=true;
            					}
                			}
            				
                			// Such lines need a second confirmation and must go through doVoid.
                			// Without them the lines are simply removed.
                			if (LINEASFORO){
                				pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.ELIMINAR_LINEAS_COBRADA_TEF), cMain.context, cCommon.getLanguageString("Aceptar"),cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
                				
                        			public void onResult(Object eventData, pQuestion.DialogResult result) {
                            				
                            				if (result==pQuestion.DialogResult.OK){

                            					// CR is built and started on the main thread.
                            					Handler handler = new Handler(Looper.getMainLooper());
                        	    			    handler.post(new Runnable() {
                        							
                        	    			    	@Override
                        							public void run() {
                        	    			    		
                        	    			    		// CR gets this activity's references, so it works on
                        	    			    		// the same TICKET, preview and devices.
                        	    			    		CR = new cCobroRapido();
                        	    			    		
                        	    			    		CR.mEXPY = mEXPY;
                        	    			    		CR.CTICKETPREVIEW = CTICKETPREVIEW;
                        	                    		CR.DeviceDRA = DeviceDRA;
                        	                    		CR.DeviceVFD = DeviceVFD;
                        	                    		CR.RECOBRO = RECOBRO;
                        	                    		CR.TICKET = TICKET;
                        	                    		CR.context = context;
                        	                    		
                        	                    		CR.setOnCobroRapidoListener(new cCobroRapido.OnCobroRapidoListener() {
                        	                				
                        	                				@Override
                        	                				public void onResult(Object eventData, boolean PerformedCharge) {

                        	                					// IS_COBRANDO is cleared whatever the outcome. Only
                        	                					// a performed charge removes the payments and closes
                        	                					// the screen.
                        	                					IS_COBRANDO=false;
                        	                					if (PerformedCharge){
                        	                						
                        	                						// Lines in state "T" survive removePagos.
                        	                						removePagos(TICKET);
                        	                			    	        
                        	                			    	        callingIntent = new Intent();
                        	        								callingIntent.putExtra("COBRADO", false);
                        	        								
                        	        								if (CTICKETPREVIEW!=null) CTICKETPREVIEW.Destroy();
                        	        								CTICKETPREVIEW=null;
                        	        								if (CLINEASCOBRO!=null) CLINEASCOBRO.Destroy();
                        	        								CLINEASCOBRO=null;
                        	        								
                        	        								setResult(2, callingIntent);
                        	        								finish();
                        	                					}
                        	                				}
                        	                			});
                        	                    		
                        	                    		// CLINEASCOBRO is used without a null check, so it
                        	                    		// must still exist whenever CR asks to recalculate.
                        	                    		CR.setOnRecalcularCambioActionHandler(new cCobroRapido.RecalcularCambioActionHandler() {
                        									
                        									@Override
                        									public void OnRecalcular(Object eventData) {

                        										ShowInfoTicket();
                        	                					CLINEASCOBRO.ShowTicket(TICKET);
                        									}
                        								});
                        	                    		
                        	                    		// Set before doVoid starts, so it stays true for the
                        	                    		// whole void.
                        	                    		IS_COBRANDO = true;
                        						    	CR.doVoid(false, null, new cCobroRapido.iVoidcompletedCallback() {
                        										
                        										@Override
                        										public void completed(boolean hasLineasVoiding) {
                        											
                        											// The void result is passed on to CR's own listener,
                        											// which ends in onResult above.
                        											CR.CobroRapidoListener(hasLineasVoiding);
                        										}
                        									});
                        	    					}
                        							
                        							});
                            				}
                            			}
                        			});
	                			}
	                			else{
	                				
	                				removePagos(TICKET);
	                		        
	                		        callingIntent = new Intent();
									callingIntent.putExtra("COBRADO", false);
									
									if (CTICKETPREVIEW!=null) CTICKETPREVIEW.Destroy();
									CTICKETPREVIEW=null;
									if (CLINEASCOBRO!=null) CLINEASCOBRO.Destroy();
									CLINEASCOBRO=null;
									
									setResult(2, callingIntent);
									finish();
	                			}
                			}
    					}
        			});
			}
		}					
	}
	
	// Removes every payment line whose state is not "T"
	public static void removePagos(sdTicket TICKET){
		
		boolean removed=true;
		while(TICKET.GetPagosTicket().size()>0 && removed){
			removed = false;
			for (int I=0;I<TICKET.GetPagosTicket().size();I++){
				if (!pBasics.isEquals(TICKET.GetPagosTicket().get(I).getEstado(), "T")){
					TICKET.GetPagosTicket().remove(TICKET.GetPagosTicket().get(I));
					removed=true;
					break;
				}
			}
		}
	}
	

	
	/**
	 * IS_PROFORMA blocks a second proforma while one runs. It is set only after the user accepts,
	 * and each ending path resets it.
	 */
	protected void doProforma(){

		if (IS_PROFORMA) return;
		
		pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Si_continua_con_la_venta__se_eliminaran_todas_las_lineas_de_pago_introducidas_), cMain.context, cCommon.getLanguageString("Aceptar"),cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
			
			public void onResult(Object eventData, pQuestion.DialogResult result) {
				
				if (result==pQuestion.DialogResult.OK){
					
					IS_PROFORMA=true;

					// The preview is frozen before the payment lines are removed.
					if (CTICKETPREVIEW!=null) CTICKETPREVIEW.FreezeView();

					removePagos(TICKET);

					// Any printer status other than Ok ends the proforma at once.
					gsDevicePRTStatus.getPrinterStatusAndQuestion(dDevices.LoadDevicePRT(), new gsDevicePRTStatus.PrinterStatusListener() {
						
						@Override
						public void onResult(gsDevicePRTStatus.Status printerStatus) {
							
							if (printerStatus==gsDevicePRTStatus.Status.Ok)
							{

								// Only the Belgium engine fiscalizes before printing. Other
								// engines go straight to doProformaContinue.
								if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
										
										try {
											// The sign of the total picks the kind: zero or more
											// gives ProformaSale, so 0.00 counts as a sale, while
											// -3.50 gives ProformaRefund.
											cPrintParser.FiscalKindEnum theKind = TICKET.GetCabecera().getImporte().floatValue() >= 0.0F ? cPrintParser.FiscalKindEnum.ProformaSale : cPrintParser.FiscalKindEnum.ProformaRefund; 
											
											new SimpleDateFormat("yyyyMMddHHmmss");

											// The header fiscal fields are filled before
											// fiscalizing, and the fiscal number reuses the ticket
											// number. The failure paths below blank them again.
											TICKET.GetCabecera().setCajaFiscal(gsConfigData.GetConfig("CAJA", "CAJA"));
											TICKET.GetCabecera().setNumfiscal(TICKET.GetCabecera().getNumticket());
											TICKET.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
											TICKET.GetCabecera().setUsuarioCobro(cMain.USUARIO);
											TICKET.GetCabecera().setUsuarioCobro_Nombre(cDBUsuarios.getNombreUsuario(cMain.USUARIO));

											cPrintParser.FiscalizeTicket(TICKET, theKind, new cPrintParser.OnFiscalizeListener() {
												
												@Override
												public void onFinished(final Transmission.Status fiscalizeResult) {
													
													// Check if is UI context							
													if (Looper.myLooper() == Looper.getMainLooper()) {
														
														// Only OK and WARNING let the proforma go on. Any
														// other status clears the fiscal header fields set
														// before FiscalizeTicket and ends the proforma.
														if (fiscalizeResult != Transmission.Status.OK && fiscalizeResult != Transmission.Status.WARNING) {
															
															pMessage.ShowMessageModal(context,
																cComponentsCommon.getMasterLanguageString("Información al usuario"), 
																cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL")
															);	

															TICKET.GetCabecera().setCajaFiscal("");
															TICKET.GetCabecera().setNumfiscal(null);
															TICKET.GetCabecera().setFechaCobro("");
															TICKET.GetCabecera().setUsuarioCobro("");
															TICKET.GetCabecera().setUsuarioCobro_Nombre("");			

															IS_PROFORMA=false;
															endProforma();
														}
														else {
															// WARNING shows a toast but still continues like OK.
															if (fiscalizeResult == Transmission.Status.WARNING) {
																gsSioToast.ShowWarningLongToast(cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"));
															}

															doProformaContinue();
															IS_PROFORMA=false;
														}

													} else {
														
														Handler mainHandler = new Handler(Looper.getMainLooper());
														mainHandler.post(new Runnable() {
															
															@Override
															public void run() {
																
																if (fiscalizeResult != Transmission.Status.OK && fiscalizeResult != Transmission.Status.WARNING) {

																	pMessage.ShowMessageModal(context,
																			cComponentsCommon.getMasterLanguageString("Información al usuario"), 
																			cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL")
																	);	

																	TICKET.GetCabecera().setCajaFiscal("");
																	TICKET.GetCabecera().setNumfiscal(null);
																	TICKET.GetCabecera().setFechaCobro("");
																	TICKET.GetCabecera().setUsuarioCobro("");
																	TICKET.GetCabecera().setUsuarioCobro_Nombre("");			

																	IS_PROFORMA=false;
																	endProforma();
																}
																else {
																	if (fiscalizeResult == Transmission.Status.WARNING) {
																		gsSioToast.ShowWarningLongToast(cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"));
																	}

																	doProformaContinue();
																	IS_PROFORMA=false;
																}
															}
														});
														
													}
												}
											});

										} catch (IOException e) {

											// An IOException here ends the proforma and resets the
											// guard.
											IS_PROFORMA=false;
											endProforma();
										}									
								}
								else {
									doProformaContinue();
									IS_PROFORMA=false;
								}

								
							}
							else
							{
								IS_PROFORMA=false;
								endProforma();
							}
							
						}
					}, context);
				}
			}
		});
	}
	
	/**
	 * With a printer configured, prints the proforma here and marks payments "D". Without one,
	 * saves the ticket, reads it back and branches on the connection kind.
	 */
	private void doProformaContinue(){
		
		if (dDevices.IsDeviceConfiguredPRT()){
			
			try {

	        	// CLNT/FORMATO selects the print format and falls back to 1 when null or empty. A
	        	// non-numeric value makes parseInt throw NumberFormatException, which the
	        	// IOException catch does not handle.
	        	String ImprimirTicket = gsConfigData.GetConfig("CLNT","FORMATO");
	        	
	        	if (dDevices.IsDeviceConfiguredPRT()){
	        		
	    	        if (cCommon.isNotNullAndEmpty(ImprimirTicket)){
	    	        	cTicket.getzTicket().PrintProforma(TICKET,Integer.parseInt(ImprimirTicket),true);
	    	        }
	    	        else{
	    	        	cTicket.getzTicket().PrintProforma(TICKET,1,true);
	    	        }
	    	        
	        	}

	        } catch (IOException e) {
				e.printStackTrace();
			}
			
			// Payment lines are marked "D" even when printing threw, since the IOException is only
			// logged.
			for (sdTicketPago cP : TICKET.GetPagosTicket()) {

				cP.setEstado("D");
			}
			
			endProforma();
		}
		else{
			
			cDBTicket.cCommSaveTicket CCOMM = new cDBTicket.cCommSaveTicket();
			cDBTicket.cCommSaveTicketData CDATA = new cDBTicket.cCommSaveTicketData();
			
			CDATA.TRAINING = cMain.TRAINING;
			CDATA.TICKET = TICKET;
			CDATA.PRINT = false;
			// Saves without printing and without unlocking the ticket.
			CDATA.UNLOCK = false;
			
			CCOMM.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
				
				@Override
				public void onCompleted(syTickets.syResult syResult, sdTicket Ticket) {
					
					if (syResult==syTickets.syResult.syOK){
						
						// After a successful save the ticket is re-read by caja and number. A
						// failure at the save or the read just ends the proforma.
						cDBTicket.cCommGetTicket CCOMM = new cDBTicket.cCommGetTicket();
						cDBTicket.cCommGetTicketData CDATA = new cDBTicket.cCommGetTicketData();
						
						CDATA.TRAINING = cMain.TRAINING;
						CDATA.CAJA = TICKET.GetCabecera().getCaja();
						CDATA.CODIGO = TICKET.GetCabecera().getNumticket();
						
						CCOMM.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
							
							@Override
							public void onCompleted(syTickets.syResult syResult, sdTicket Ticket) {
								
								if (syResult==syTickets.syResult.syOK){
									
					            	Log.d("pCobro", "READED AFTER SAVED");
					            	// The ticket read back after saving is copied into TICKET, so
					            	// later steps use the stored version. A null result leaves
					            	// TICKET unchanged.
					            	if (Ticket!=null) cTicket.getzTicket().DuplicarTicketCompleto(Ticket, TICKET);
					            	
					            	// sioges and siodroid hand the proforma to
					            	// cCommProformaTicket. local prints here and does the same
					            	// clean-up itself.
					            	switch (cCore.ConnectionKind) {
										case sioges:
										case siodroid:

											cDBTicket.cCommProformaTicket CCOMM = new cDBTicket.cCommProformaTicket();
											cDBTicket.cCommProformaTicketData CDATA = new cDBTicket.cCommProformaTicketData();
											
							        		CDATA.TRAINING = cMain.TRAINING;
							        		CDATA.CAJA = TICKET.GetCabecera().getCaja();
							        		CDATA.CODIGO = TICKET.GetCabecera().getNumticket();
							        		
							        		CCOMM.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
												
												// syResult is not checked, so the clean-up and
												// endProforma run whatever the result.
												@Override
												public void onCompleted(syTickets.syResult syResult, sdTicket Ticket) {
													
													for (sdTicketPago cP : TICKET.GetPagosTicket()) {
														
														cP.setEstado("D");
													}
													
													// Fiscal signature and counter extras are dropped
													// and the header fiscal fields blanked, so the
													// stored ticket no longer carries these values.
													TICKET.DeleteInfoExtraTicket("FB_SIGNATURE");
													TICKET.DeleteInfoExtraTicket("PLU_HASH");
													TICKET.DeleteInfoExtraTicket("BFB_PRODUCTIONNUMBER");
													TICKET.DeleteInfoExtraTicket("BFB_VCSIDENTIFICATION");
													TICKET.DeleteInfoExtraTicket("BFB_DATE");
													TICKET.DeleteInfoExtraTicket("BFB_TIME");
													TICKET.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTER");
													TICKET.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTERTOTAL");
													
													TICKET.GetCabecera().setCajaFiscal("");
													TICKET.GetCabecera().setNumfiscal(null);
													TICKET.GetCabecera().setFechaCobro("");
													TICKET.GetCabecera().setUsuarioCobro("");
													TICKET.GetCabecera().setUsuarioCobro_Nombre("");			
													
													
									    			callingIntent = new Intent();
													callingIntent.putExtra("COBRADO", false);
								
													if (CTICKETPREVIEW!=null) CTICKETPREVIEW.Destroy();
									    			CTICKETPREVIEW=null;
									    			if (CLINEASCOBRO!=null) CLINEASCOBRO.Destroy();
									    			CLINEASCOBRO=null;
									    			
									    			endProforma();
													
												}
											});
											
											CCOMM.execute(CDATA);
											
										
									    break;	
									case local:

										try {

								        	String ImprimirTicket = gsConfigData.GetConfig("CLNT","FORMATO");
								        	
								        	if (dDevices.IsDeviceConfiguredPRT()){
								        		
								    	        if (cCommon.isNotNullAndEmpty(ImprimirTicket)){
								    	        	cTicket.getzTicket().PrintProforma(TICKET,Integer.parseInt(ImprimirTicket),true);
								    	        }
								    	        else{
								    	        	cTicket.getzTicket().PrintProforma(TICKET,1,true);
								    	        }   	        
								        	}

								        } catch (IOException e) {
											e.printStackTrace();
										}
										
										for (sdTicketPago cP : TICKET.GetPagosTicket()) {
											
											cP.setEstado("D");
										}

										TICKET.DeleteInfoExtraTicket("FB_SIGNATURE");
										TICKET.DeleteInfoExtraTicket("PLU_HASH");
										TICKET.DeleteInfoExtraTicket("BFB_PRODUCTIONNUMBER");
										TICKET.DeleteInfoExtraTicket("BFB_VCSIDENTIFICATION");
										TICKET.DeleteInfoExtraTicket("BFB_DATE");
										TICKET.DeleteInfoExtraTicket("BFB_TIME");
										TICKET.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTER");
										TICKET.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTERTOTAL");
										
										TICKET.GetCabecera().setCajaFiscal("");
										TICKET.GetCabecera().setNumfiscal(null);
										TICKET.GetCabecera().setFechaCobro("");
										TICKET.GetCabecera().setUsuarioCobro("");
										TICKET.GetCabecera().setUsuarioCobro_Nombre("");			
										
										endProforma();
										
										break;
									default:
										break;
									}
								}
								else{
									
									endProforma();
								}
							}
						});
						
						CCOMM.execute(CDATA);
					
					}			
					else{
						
						endProforma();
					}
					
				}
			});
			
			CCOMM.execute(CDATA);

		}
	}

}
