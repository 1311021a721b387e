package com.zenvatix.siodroid;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pPipes;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.commons.persistence.cPersistTiposServicio;
import com.zenvatix.siodroid.commons.persistence.cPersistTiposTicket;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.components.cTicketLineasCobro;
import com.zenvatix.siodroid.components.cTicketPreview;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.helpers.cVentaGermanWork;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;
import java.util.ArrayList;

/**
 * Payment screen for the ticket in TICKET. When RECOBRO is set, the ticket header is never changed
 * here, "Continuar" is disabled and the large-screen editing buttons are hidden.
 */
public class pCobro extends cSiodroidActivity {
	private sdTicket TICKET;
	private String ZONA;
	private String PUESTO;

	gsDeviceSCN DeviceSCN;
	private Context context;
	
	private cTicketLineasCobro CLINEASCOBRO;
	private cTicketVista CTICKET;
	private cTicketPreview CTICKETPREVIEW;
	private boolean RECOBRO;

	gsActionBar ABAR = null;

	/**
	 * Sets the service type on the header and, if pRecalcular is set, applies that service type's
	 * tariff. The tariff step runs whenever pRecalcular is set and the tariff is non-empty,
	 * whatever RECOBRO is.
	 */
	private void ServicioTicketChanged(String pTipoServicio, boolean pRecalcular) {
		
		// Coger la nueva tarifa
		TICKET.Freeze();
		boolean Changed=false;
		if(!RECOBRO) {
			if (! pBasics.isEquals(TICKET.GetCabecera().getTipoServicio(), pTipoServicio)) {
				TICKET.GetCabecera().setTipoServicio(pTipoServicio); 
				Changed = true; 
			}
		}
		// Every Freeze must be closed by exactly one unfreeze on every path. A full recalculation
		// happens only when a header field really changed; otherwise the ticket is released
		// without recalculating.
		if (Changed) 
			TICKET.UnFreeze();
		else
			TICKET.UnFreezeNoRecalc();

		if(pRecalcular) {
	        String Tarifa = cPersistTiposServicio.GetTipoServicioTarifa(pTipoServicio);
	        if (pBasics.isNotNullAndEmpty(Tarifa)) {
	        	cTicket.Cambiar_Tarifa_Ticket(TICKET, Tarifa, null, false, false);
	        }			
		}
	}
	
	/**
	 * Applies a new ticket type and its fiscal series. With "GERMW" and CAJA/FSC_TAX_GER_WORK set
	 * to "A", a dialog is opened first. The header update below does not wait for that dialog to
	 * close.
	 */
	private void TipoTicketChanged(String pTipoTicket) {
		if (pBasics.isEquals("GERMW", pTipoTicket) && pBasics.isEquals("A", gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_WORK"))) {
			final cVentaGermanWork cVGW = new cVentaGermanWork(context, context);

			// Each field is prefilled only when the ticket already holds that extra-info key. A
			// missing key leaves the dialog's own value.
			if (TICKET.GetInfoExtraTicket("GERMAN_PARAM1_DATA")!=null)
				cVGW.Param1= TICKET.GetInfoExtraTicket("GERMAN_PARAM1_DATA").getValor();
			if (TICKET.GetInfoExtraTicket("GERMAN_PARAM2_DATA")!=null)
				cVGW.Param2= TICKET.GetInfoExtraTicket("GERMAN_PARAM2_DATA").getValor();
			if (TICKET.GetInfoExtraTicket("GERMAN_PARAM3_DATA")!=null)
				cVGW.Param3= TICKET.GetInfoExtraTicket("GERMAN_PARAM3_DATA").getValor();
			if (TICKET.GetInfoExtraTicket("GERMAN_PARAM4_DATA")!=null)
				cVGW.Param4= TICKET.GetInfoExtraTicket("GERMAN_PARAM4_DATA").getValor();

			cVGW.setCardCaption(cCommon.getLanguageString(R.string.PEDIR_WORK_WINDOWS_CAPTION));
			cVGW.setCardKind(pEnum.CardKind.Unbound);
			cVGW.setCardParent(context);
			cVGW.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
				@Override
				public Boolean ValueButtonClick(final Object pSender, int pButtonIndex, final ArrayList<String> pMultiGetValues) {
					// Only button index 0 stores the four values back on the ticket. Any other
					// button leaves the stored values as they were, and both cases return true.
					if (pButtonIndex == 0) {
						TICKET.SetInfoExtraTicket("GERMAN_PARAM1_DATA", cVGW.GetParam1Value());
						TICKET.SetInfoExtraTicket("GERMAN_PARAM2_DATA", cVGW.GetParam2Value());
						TICKET.SetInfoExtraTicket("GERMAN_PARAM3_DATA", cVGW.GetParam3Value());
						TICKET.SetInfoExtraTicket("GERMAN_PARAM4_DATA", cVGW.GetParam4Value());
					}

					return true;
				}
			});
			cVGW.setOnDialogDismissListener(new gsGenericData.OnDialogDismissListener() {

				@Override
				public void DialogDismiss(DialogInterface pDialog) {
					gsSioToast.ShowInformationToast("PULSEDDDD");
				}
			});
			cVGW.CreateLayout("main");
		}
		
		boolean Changed=false;
		TICKET.Freeze();
		if(!RECOBRO) {
			if (! pBasics.isEquals(TICKET.GetCabecera().getTipoTicket(), pTipoTicket)) {
				TICKET.GetCabecera().setTipoTicket(pTipoTicket); 
				Changed = true; 
			}
			// The series is checked apart from the type, so a series that differs still counts as
			// a change even when the type is the same.
			if (! pBasics.isEquals(TICKET.GetCabecera().getSerieFiscal(), cPersistTiposTicket.getSerie(pTipoTicket))) {
				TICKET.GetCabecera().setSerieFiscal(cPersistTiposTicket.getSerie(pTipoTicket)); 
				Changed = true; 
			}
		}
		if (Changed) 
			TICKET.UnFreeze();
		else
			TICKET.UnFreezeNoRecalc();
	}
	
	/**
	 * Accepts null, so buttons missing from the current layout are skipped.
	 */
	protected void IniButtonStyle(Button bt){
		if (bt!=null) {
			bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			bt.setTypeface(psCommon.tf_Normal);
		}
	}

	/**
	 * Builds the action bar. The barcode action is added only when a scanner is configured and is
	 * either camera or trigger based. The fixed buttons are wired only on screens where
	 * isPlus8Inch is true.
	 */
	public void SetCobroActions() {
		ABAR = new gsActionBar(context);
		ABAR.ActivityMenu = this.ActivityMenu;
		ABAR.setParentView(this.layoutActionsPDA);
		ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Anchored);
		gsAction aCont=CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar");
		if (RECOBRO)
			aCont.setIsEnabled(false);
		else
			aCont.setIsEnabled(true);
		ABAR.AddAction(aCont).setForceShow(gsAction.ForceShowEnum.IconText);

		gsDeviceSCN SCN=dDevices.LoadDeviceSCN();
		if ((SCN!=null) && (SCN.IsCamera() || SCN.IsTriggered())){ 
			ABAR.AddAction(CreateAction("CodBarras", cCommon.getLanguageString(R.string.Cod__Barras), "aa_codbarras")).setForceShow(gsAction.ForceShowEnum.IconText);
		}

		ABAR.AddAction(CreateAction("Finalizar", cCommon.getLanguageString(R.string.Finalizar), "aa_finalizar")).setForceShow(gsAction.ForceShowEnum.IconText);

		if(pBasics.isPlus8Inch()){
			Button buttonSalir = (Button) findViewById(R.id.buttonSalir);
			IniButtonStyle(buttonSalir);

			Button buttonProforma = (Button) findViewById(R.id.buttonProforma);
			IniButtonStyle(buttonProforma);
			// setBackground exists from API 16. Older versions need setBackgroundDrawable.
			if(Build.VERSION.SDK_INT >= 16)
				buttonProforma.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardblue", "")));
			else
				buttonProforma.setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardblue", "")));
			
			Button buttonFinalizar = (Button) findViewById(R.id.buttonFinalizar);
			IniButtonStyle(buttonFinalizar);
			if(Build.VERSION.SDK_INT >= 16)
				buttonFinalizar.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardgreen", "")));
			else
				buttonFinalizar.setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardgreen", "")));

			Button buttonDividirTickets = (Button) findViewById(R.id.cobro_bt_dividirticket_tickets);
			buttonDividirTickets.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardstandard", "")));
			IniButtonStyle(buttonDividirTickets);
			
			// A core license without the advanced_upgrade add-on leaves the split button visible
			// but disabled and dimmed to 25% opacity.
			if( (cLicenseManager.isLicenseCore() && !cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.advanced_upgrade))	) {
				buttonDividirTickets.setEnabled(false);
				buttonDividirTickets.setAlpha((float) 0.25);
			}			

			Button buttonCliente = (Button) findViewById(R.id.cobro_bt_customer);
			buttonCliente.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardstandard", "")));
			IniButtonStyle(buttonCliente);
			
			Button buttonDescuento = (Button) findViewById(R.id.cobro_bt_discount);
			buttonDescuento.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardstandard", "")));
			IniButtonStyle(buttonDescuento);

			Button buttonAbrirCajon = (Button) findViewById(R.id.cobro_bt_drawer);
			buttonAbrirCajon.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardstandard", "")));
			IniButtonStyle(buttonAbrirCajon);

			// INVISIBLE keeps the layout space. In RECOBRO mode these buttons get no listeners.
			// Finalizar stays visible and active.
			if (RECOBRO) {
				if(buttonProforma != null) buttonProforma.setVisibility(View.INVISIBLE);
				buttonDividirTickets.setVisibility(View.INVISIBLE);
				buttonCliente.setVisibility(View.INVISIBLE);
				buttonDescuento.setVisibility(View.INVISIBLE);
				buttonAbrirCajon.setVisibility(View.INVISIBLE);
				if(buttonSalir != null) buttonSalir.setVisibility(View.INVISIBLE);
			} else {
				if(buttonProforma!=null) {
					buttonProforma.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							doProforma();
						}
					});
				}
				buttonDividirTickets.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (CTICKET!=null) {
								switch (psCommon.currentPragma.PRAGMAKIND) {
								case pulsa_market:
								case pulsa_cli_market:
								case pulsa_cashr_market:
									// En modo market se fracciona sin pedir confirmacion
									for(sdTicketPago Pte: TICKET.GetPagosTicket()) {
										if (!pBasics.isEquals(Pte.getEstado(), "T")) {
											Pte.setEstado("D");
										}
									}

									// The preview stays frozen while the split screen runs.
									// Request 22 in onActivityResult unfreezes it on both result
									// paths.
									if(CTICKETPREVIEW!=null) CTICKETPREVIEW.Freeze();

									Intent intentionMarket=new Intent(pCobro.this, pCobroDividirTicket.class);
									intentionMarket.putExtra("CAJA", TICKET.GetCabecera().getCaja());
									intentionMarket.putExtra("CODIGO", TICKET.GetCabecera().getNumticket());
									intentionMarket.putExtra("ZONA", pCobro.this.ZONA);
									intentionMarket.putExtra("PUESTO", pCobro.this.PUESTO);
									// The split is always opened as a normal charge: not fast,
									// zero amount, no charge reference, not a re-charge.
									intentionMarket.putExtra("FAST", false);
									intentionMarket.putExtra("FASTIMPORTE", 0f);
									intentionMarket.putExtra("COBROCAJA", "");
									intentionMarket.putExtra("COBROCODIGO", 0);
									intentionMarket.putExtra("RECOBRO", false);

									// Request code 22 must match the case handled in
									// onActivityResult.
									startActivityForResult(intentionMarket, 22);
									break;
								default:
									pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), 
											cCommon.getLanguageString(R.string.Si_fracciona_ticket__se_eliminaran_todas_las_lineas_de_pago_introducidas_), 
											cMain.context, 
											cCommon.getLanguageString("Aceptar") , 
											cCommon.getLanguageString("Cancelar"),
											new pQuestion.OnDialogResult()
									{
										@Override
										public void onResult(Object pCaller, pQuestion.DialogResult pResult) {
											if (pResult == pQuestion.DialogResult.OK) {
												//TRATAMIENTO PTES DE PAGO
												for(sdTicketPago Pte: TICKET.GetPagosTicket()) {
													if (!pBasics.isEquals(Pte.getEstado(), "T")) {
														Pte.setEstado("D");
													}
												}

												if(CTICKETPREVIEW!=null) CTICKETPREVIEW.Freeze();

												Intent intention=new Intent(pCobro.this, pCobroDividirTicket.class);
												intention.putExtra("CAJA", TICKET.GetCabecera().getCaja());
												intention.putExtra("CODIGO", TICKET.GetCabecera().getNumticket());
												intention.putExtra("ZONA", pCobro.this.ZONA);
												intention.putExtra("PUESTO", pCobro.this.PUESTO);
												intention.putExtra("FAST", false);
												intention.putExtra("FASTIMPORTE", 0f);
												intention.putExtra("COBROCAJA", "");
												intention.putExtra("COBROCODIGO", 0);
												intention.putExtra("RECOBRO", false);


												startActivityForResult(intention, 22);
											}
										}});
									break;
								}
							}
						};
					}
					);
				buttonDescuento.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (CTICKET!=null) {
							CTICKET.PARENTACTIVITY = pCobro.this;
							CTICKET.ShowViewDescuentos();
						}
					};
				});
				buttonCliente.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (CTICKET!=null) {
							CTICKET.PARENTACTIVITY = pCobro.this;
							CTICKET.ShowViewClientes();
						}
					};
				});
				buttonAbrirCajon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_ABRIRCAJON)) {
							DRA_OpenDrawer();
							cTicket.AddCashDrawerOpenAction();
						} else
							gsSioToast.ShowWarningToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
					}
				});
			}
			if(buttonSalir!=null) buttonSalir.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
						doContinuar();
				};
			});
			
			if(buttonFinalizar!=null) buttonFinalizar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					doFinalizar(null);
				};
			}); 
		}
		ABAR.CreateVisualComponent();
		ABAR.Show(); 
	}

	/**
	 * Action codes are compared ignoring case.
	 */
	@Override
	protected void DoAction(gsAction pAction) {
		if (pAction.getCodigo().equalsIgnoreCase("continuar")) {
			doContinuar();
		} else if (pAction.getCodigo().equalsIgnoreCase("proforma")) {
			doProforma();
		} else if (pAction.getCodigo().equalsIgnoreCase("finalizar")) {
			doFinalizar(null);
		} else if (pAction.getCodigo().equalsIgnoreCase("cliente")) {
			if (CTICKET!=null) {
				CTICKET.PARENTACTIVITY = this;
				CTICKET.ShowViewClientes();
			}
		} else if (pAction.getCodigo().equalsIgnoreCase("descuento")) {
			if (CTICKET!=null) {
				CTICKET.PARENTACTIVITY = this;
				CTICKET.ShowViewDescuentos();
			}
		} else if (pAction.getCodigo().equalsIgnoreCase("fraccionar")) {
			if (CTICKET!=null) { 
				pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), 
						cCommon.getLanguageString(R.string.Si_fracciona_ticket__se_eliminaran_todas_las_lineas_de_pago_introducidas_), 
						cMain.context, 
						cCommon.getLanguageString("Aceptar") , 
						cCommon.getLanguageString("Cancelar"),
						new pQuestion.OnDialogResult()
				{
					@Override
					public void onResult(Object pCaller, pQuestion.DialogResult pResult) {
						if (pResult == pQuestion.DialogResult.OK) {
							//TRATAMIENTO PTES DE PAGO
							for(sdTicketPago Pte: TICKET.GetPagosTicket()) {
								if (!pBasics.isEquals(Pte.getEstado(), "T")) {
									Pte.setEstado("D");
								}
							}

							if(CTICKETPREVIEW!=null) CTICKETPREVIEW.Freeze();

							Intent intention=new Intent(pCobro.this, pCobroDividirTicket.class);
							intention.putExtra("CAJA", TICKET.GetCabecera().getCaja());
							intention.putExtra("CODIGO", TICKET.GetCabecera().getNumticket());
							intention.putExtra("ZONA", pCobro.this.ZONA);
							intention.putExtra("PUESTO", pCobro.this.PUESTO);
							intention.putExtra("FAST", false);
							intention.putExtra("FASTIMPORTE", 0f);
							intention.putExtra("COBROCAJA", "");
							intention.putExtra("COBROCODIGO", 0);
							intention.putExtra("RECOBRO", false);

							startActivityForResult(intention, 22);
						}
					}});
			}
		} else if (pAction.getCodigo().equalsIgnoreCase("cajon")) {
			if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_ABRIRCAJON)) {
				DRA_OpenDrawer();
				cTicket.AddCashDrawerOpenAction();
			} else
				gsSioToast.ShowWarningToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
		} else if (pAction.getCodigo().equalsIgnoreCase("CodBarras")) {  
			// Camera and trigger are not exclusive. If both apply, both are started.
			if (DeviceSCN.IsCamera()){
				// One-shot listener. It removes itself on the first barcode, so later reads are
				// not routed here. The code is then passed to the serial scanner receiver.
				pPipes.setOnBarcodeReaded(new pPipes.OnBarcodeReaded() {
					public void BarcodeReaded(String pBarcode) {
						pPipes.setOnBarcodeReaded(null); 
						SERIAL_SCN_RECEIVER.onSerialReceived(pBarcode);
					}
				});								
				pPipes.TakeBarcode();
			}
			if (DeviceSCN.IsTriggered()){
				DeviceSCN.fireTrigger();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (intent!=null) {
			intent.getExtras();
		}

		// Request 22 is the ticket split and is handled here. Every other request is passed to the
		// ticket view.
		switch(requestCode)	{
		case 22:
			if (TICKET!=null) {
				// Result 1 means the split was accepted. Any other result just unfreezes the
				// preview and puts the current ticket back as the shared charge ticket.
				if (resultCode==1) {
					//resultado dividir ticket
                    if(CTICKETPREVIEW!=null) CTICKETPREVIEW.Freeze();
					cMain myApp = (cMain)pCobro.this.context.getApplicationContext();
					
					//Aqui hay que copiar sobre el cMain
					cTicket.getzTicket().DuplicarTicketCompleto(cMain.TICKET_COBRO_DIVIDIR, cMain.TICKET_COBRO);
					TICKET = cMain.TICKET_COBRO;
					SetPropina();
					
					CLINEASCOBRO.ShowTicket(TICKET);
					CTICKET.TICKET = TICKET;
					// The preview stays frozen until the save completes. It is unfrozen and
					// redrawn only in the completion callback.
					CTICKET.SaveTicket(new cTicketVista.ISaveTicketListener() {
						
						@Override
						public void OnComplete() {
							if(CTICKETPREVIEW!=null) CTICKETPREVIEW.UnFreeze();
							// A failure while redrawing the preview is printed, and the ticket
							// info is still refreshed.
							try {
								CTICKETPREVIEW.ShowTicket(TICKET, null);
							} catch (Exception e) {
								e.printStackTrace();
							}
							ShowInfoTicket();
						}
					});
				} else {
					cMain myApp = (cMain)pCobro.this.context.getApplicationContext();
                    if(CTICKETPREVIEW!=null) CTICKETPREVIEW.UnFreeze();
					cMain.TICKET_COBRO = TICKET;
				}
			}
			break;
		default:
			if (CTICKET!=null) {
				CTICKET.onActivityResult(requestCode, resultCode, intent);
			}
			break;
		}
	}

}
