package com.zenvatix.siodroid;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pPipes;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.components.cVentaProductos;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.exporters.siomonitor.common.cSiomonitorCommon;
import com.zenvatix.siodroid.helpers.cBusqueda;
import com.zenvatix.siodroid.helpers.cVentaSecureExit;
import java.util.ArrayList;

/*
 * Point-of-sale activity: exiting with a password, handling actions from the action bar,
 * and processing barcodes read by the scanner.
 */
public class pVenta extends cSiodroidActivity {
	/**
	 * Lock object for creating IOB, so that only one busy indicator is ever shown even if two
	 * scans race.
	 */
	private static final Object IOBOBJECT = new Object();

	private cTicketVista CTICKET;
    private cVentaProductos CPRODUCTOS;

	private boolean LOADED = false;

	RelativeLayout MAINLAYOUT;

	protected Intent callingIntent;
	public boolean IS_CLIENTE_NOW = false;

	gsDeviceSCN DeviceSCN;

	gsActionBar BBAR;

	/**
	 * Stays null until the first busy indicator is shown; it is read and written only under
	 * IOBOBJECT.
	 */
	inoutBusy IOB = null;

    private String CURRENT_TURNO = "";
	
	private cBusqueda cBUSQUEDAGLOBAL;

	private String CAJA;
	private String ZONA;
	private String PUESTO;
	private Integer CODIGO;
	
	private sdTicket TICKET;

	private Context context;

    /**
     * Asks for a password before leaving the sale screen. Only button index 0 with a matching
     * value goes on; any other value or button does nothing here, and the handler always returns
     * true.
     */
    protected void DoActionExitWithPWD() {
        final cVentaSecureExit cAMS = new cVentaSecureExit(context, context, false);

        cAMS.NombreActual = "";
        cAMS.setCardCaption(cCommon.getLanguageString(R.string.Contrasenya_));
        cAMS.setCardKind(pEnum.CardKind.Unbound);
        cAMS.setCardParent(context);
        cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
            @Override
            public Boolean ValueButtonClick(Object sender, int index, ArrayList<String> data) {
                if (index == 0) {
                    String tpwd = cAMS.GetCurrentValue();
                    // The typed value is compared with a fixed literal.
                    if (pBasics.isEquals(tpwd, "4106363")) {
                        if (TICKET != null) {
                            // An empty ticket is deleted from storage before leaving. A ticket
                            // with lines, or no ticket at all, is closed through
                            // CerrarPantalla("P", true).
                            if (TICKET.GetLineasTicket().size() == 0) {
                                if (TICKET != null) {
                                    cDBTicket.cCommDeleteTicket icomm = new cDBTicket.cCommDeleteTicket();
                                    cDBTicket.cCommDeleteTicketData idata = new cDBTicket.cCommDeleteTicketData();
                                    idata.TRAINING = cMain.TRAINING;
                                    idata.CAJA = TICKET.GetCabecera().getCaja();
                                    idata.CODIGO = TICKET.GetCabecera().getNumticket();
                                    idata.USUARIO = cMain.USUARIO;
                                    // ONLYOWNER depends on whether the current user may override
                                    // ticket locks.
                                    idata.ONLYOWNER = cTicket.getzTicket().isUserLockEnabledString(cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_OVERRIDETICKETLOCK));

                                    icomm.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                        @Override
                                        public void onCompleted(syTickets.syResult result, sdTicket ticket) {
                                            // The completion result is not checked. The teardown
                                            // is posted to the main looper, so setResult, finish()
                                            // and the view calls run on the UI thread whichever
                                            // thread delivers the completion.
                                            Handler mainHandler = new Handler(Looper.getMainLooper());
                                            Runnable myRunnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The caller gets LASTACTION "D" with an empty CAJA
                                                    // and CODIGO 0, meaning no ticket remains to reopen.
                                                    callingIntent = new Intent();
                                                    callingIntent.putExtra("CAJA", "");
                                                    callingIntent.putExtra("CODIGO", 0);
                                                    callingIntent.putExtra("LASTACTION", "D");

                                                    // The ticket and its view are cleared before
                                                    // finish(). CloseView runs before Destroy, and
                                                    // nulling CTICKET keeps later code from reaching a
                                                    // destroyed view.
                                                    TICKET = null;
                                                    if (CTICKET != null) {
                                                        CTICKET.CloseView();
                                                        CTICKET.Destroy();
                                                    }
                                                    CTICKET = null;

                                                    setResult(1, callingIntent);
                                                    finish();

                                                    // The flag is reset only after finish() has been
                                                    // requested.
                                                    GUARDANDO_TICKET = false;
                                                }
                                            };
                                            mainHandler.post(myRunnable);
                                        }
                                    });
                                    icomm.execute(idata);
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

                                    GUARDANDO_TICKET = false;
                                }
                            } else {
                                CerrarPantalla("P", true);
                            }
                        } else {
                            CerrarPantalla("P", true);
                        }
                    }
                }

                return true;
            }
        });

        cAMS.CreateLayout("main");
    }

    /**
     * Re-entrancy flag for "continuar". It is set before the exit or delete starts and cleared
     * only once finish() has been requested, so extra taps in between are ignored.
     */
    private boolean GUARDANDO_TICKET = false;
	@Override
	protected void DoAction(gsAction p_Accion) {
		gsAction Accion = p_Accion;

		// The pending toast is cleared before any action runs.
		cCommon.ClearSIOTOAST();

		if (LOADED) {
			if (Accion.getCodigo().equalsIgnoreCase("continuar")) {
                // A second "continuar" that arrives while the first is still running is dropped.
                if (GUARDANDO_TICKET)
                    return;

                GUARDANDO_TICKET = true;

				//CONTROL DE SEGURIDAD. NO DEBERIA DARSE NUNCA
				if (!LOADED) {
					return;
				}
				// In kiosk mode, leaving requires the password card. The non-kiosk path below does
				// the same delete-or-close work without asking.
				if (cMain.currentPragma.ISKIOSK) {
                    DoActionExitWithPWD();
                }
				else {
                    if (TICKET != null) {
                        if (TICKET.GetLineasTicket().size() == 0) {
                            if (TICKET != null) {
                                cDBTicket.cCommDeleteTicket icomm = new cDBTicket.cCommDeleteTicket();
                                cDBTicket.cCommDeleteTicketData idata = new cDBTicket.cCommDeleteTicketData();
                                idata.TRAINING = cMain.TRAINING;
                                idata.CAJA = TICKET.GetCabecera().getCaja();
                                idata.CODIGO = TICKET.GetCabecera().getNumticket();
                                idata.USUARIO = cMain.USUARIO;
                                idata.ONLYOWNER = cTicket.getzTicket().isUserLockEnabledString(cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_OVERRIDETICKETLOCK));

                                icomm.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                    @Override
                                    public void onCompleted(syTickets.syResult result, sdTicket ticket) {
                                        Handler mainHandler = new Handler(Looper.getMainLooper());
                                        Runnable myRunnable = new Runnable() {
                                            @Override
                                            public void run() {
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

                                                GUARDANDO_TICKET = false;
                                            }
                                        };
                                        mainHandler.post(myRunnable);
                                    }
                                });
                                icomm.execute(idata);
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

                                GUARDANDO_TICKET = false;
                            }
                        } else {
                            CerrarPantalla("P", true);
                        }
                    } else {
                        CerrarPantalla("P", true);
                    }
                }
			}
			
			if (Accion.getCodigo().equalsIgnoreCase("Cliente")) {
				if (CTICKET != null) {
					CTICKET.PARENTACTIVITY = this;
					// Records that the customer view was opened from here.
					IS_CLIENTE_NOW = true;

					CTICKET.ShowViewClientes();
				}
				else {
                    CTICKET.PARENTACTIVITY = this;
                    IS_CLIENTE_NOW = true;
                    CTICKET.ShowViewClientes();
				}
			}
			
			if (Accion.getCodigo().equalsIgnoreCase("Tarifa")) {
				// Tariff selection needs a ticket view; without one it returns quietly.
				if (CTICKET == null) {return;}

				CTICKET.PARENTACTIVITY = this;

				CTICKET.ShowViewTarifas();
			}

			if (Accion.getCodigo().equalsIgnoreCase("CodBarras")) {
				if (DeviceSCN.IsCamera()) {
					// The camera listener is one-shot. It unregisters itself before handling the
					// code, so a later read does not call back into this screen. The camera and
					// trigger checks are independent, so a device that reports both runs both.
					pPipes.setOnBarcodeReaded(new pPipes.OnBarcodeReaded() {
						@Override
						public void BarcodeReaded(String barcodigo) {
							pPipes.setOnBarcodeReaded(null);
							ExternalBarcodeReaded(barcodigo);
						}
					});
					pPipes.TakeBarcode();
				}
				if (DeviceSCN.IsTriggered()) {
					DeviceSCN.fireTrigger();
				}
			}
			
			if (Accion.getCodigo().equalsIgnoreCase("Buscar")) {
				cBUSQUEDAGLOBAL = new cBusqueda(context, context);
				cBUSQUEDAGLOBAL.setCardCaption(cCommon.getLanguageString(R.string.Busquedas____));
				cBUSQUEDAGLOBAL.setCardKind(pEnum.CardKind.Unbound);
				cBUSQUEDAGLOBAL.setCardParent(context);
				cBUSQUEDAGLOBAL.setOnArticuloButtonClickListener(new cBusqueda.OnArticuloButtonClickListener() {
	                @Override
	                public Boolean ArticuloButtonClick(int index, String idarticulo, ContentValues articulo) {
						// The chosen article is added to the order that is active in the product
						// panel.
						AddProducto(idarticulo, cPersistArticulos.generateArticulo(idarticulo), CPRODUCTOS.getActiveOrder());
	                    return true;
	                }
	            });
				cBUSQUEDAGLOBAL.setOnTicketButtonClickListener(new cBusqueda.OnTicketButtonClickListener() {
	                @Override
	                public Boolean TicketButtonClick(int index, String nombreticket, int codigoticket, String importeticket) {
                        // Index 0 saves the current ticket and then loads the chosen one. Index 3
                        // opens the payment screen to charge the chosen ticket again. Other
                        // indexes are ignored.
                        switch (index) {
                            case 0:
                                //AQUI TENGO QUE GUARDAR ANTES EL TICKET ACTUAL...
                                SaveTicketAndRecover(nombreticket, codigoticket);

                                break;
                            case 3:
                                sdTicket ticket = cTicket.getzTicket().GetTicketByCodigo(nombreticket,
                                        codigoticket);
                                cMain dmain = (cMain) context.getApplicationContext();
                                Intent iCOBRO = new Intent(pVenta.this, pCobro.class);
                                iCOBRO.putExtra("CAJA", CAJA);
                                // CODIGO -1 with RECOBRO true marks a repeat payment. The ticket
                                // itself goes through cMain.TICKET_COBRO, which must be set before
                                // startActivity.
                                iCOBRO.putExtra("CODIGO", new Integer(-1));
                                iCOBRO.putExtra("ZONA", ZONA);
                                iCOBRO.putExtra("PUESTO", PUESTO);
                                iCOBRO.putExtra("FAST", false);
                                iCOBRO.putExtra("FASTIMPORTE", 0f);
                                iCOBRO.putExtra("COBROCAJA", "");
                                iCOBRO.putExtra("COBROCODIGO", 0);
                                iCOBRO.putExtra("RECOBRO", true);
    							cMain.TICKET_COBRO = ticket;

                                startActivity(iCOBRO);
                                break;
                            default:
                                break;
                        }
	                    return true;
	                }
	            });
				
				if (psCommon.currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.neo_cli_market)
				{
					cBUSQUEDAGLOBAL.cBusquedaKind = cBusqueda.cBusquedaKindEnum.onlyArt;
				}
				
				cBUSQUEDAGLOBAL.CreateLayout("main");
			}

            if (Accion.getCodigo().equalsIgnoreCase("Acciones"))
            {
                ShowActionsPopup();
            }

            if (Accion.getCodigo().equalsIgnoreCase("TiposServicio")) {
                if (CTICKET != null) {
                    CTICKET.PARENTACTIVITY = this;

                    CTICKET.ShowViewServicio();
                }
            }
		}
	}
	
	/**
	 * Ignored until LOADED. The work is posted to MAINLAYOUT so it runs on the UI thread. The code
	 * is first tried as a customer card, then as a barcode with embedded data, then as a plain
	 * article barcode.
	 */
	public void ExternalBarcodeReaded(String codebar) {
		if (!LOADED)
			return;

		final String _ebard = codebar;

		MAINLAYOUT.post(new Runnable(){
			public void run(){
				ContentValues ccli = cTicket.GetClienteByTarjeta(_ebard);
				if (ccli != null) {
					// A matching customer card only sets the ticket's customer; no product is
					// added.
					CTICKET.setCliente(ccli);
				}
				else {
					cTicket.CBARPORPESOINFO cbar = cTicket.descomponeCodigoBarras(_ebard);
					if (cbar.isValid) {
						String codigoproducto = cbar.codigo;
						// A barcode with no quantity adds 1 unit; for example, a code that gives
						// only the article adds 1.
						Float unidades = (cbar.unidades != null ? cbar.unidades : 1f);

						try {
							ContentValues cart =  cTicket.GetArticuloByCodigo(codigoproducto);
							if (cart != null) {
								KB_Clear();

								// With no ticket yet, LOADED goes false and the busy indicator
								// appears, which blocks further scans and actions until LOADED is
								// set true again.
								if (TICKET == null) {
					            	LOADED = false;
									synchronized(IOBOBJECT) {
										if ( IOB == null ) {
											IOB = inoutBusy.show(pVenta.this, true);
										}
									}	
								}
								
								// An embedded price is passed only when the barcode carries one;
								// otherwise the price argument is null.
								if (cbar.precio == null)
									CTICKET.AddProductoGeneric(codigoproducto, unidades, null, null, null, cPersistArticulos.generateArticulo(codigoproducto), CPRODUCTOS.getActiveOrder(), null);
								else
									CTICKET.AddProductoGeneric(codigoproducto, unidades, null, null, cbar.precio, cPersistArticulos.generateArticulo(codigoproducto), CPRODUCTOS.getActiveOrder(), null);

								// Success returns here. A missing article, or any exception during
								// the lookup, falls through to the "product not found" message.
								return;
							}
						} catch (Exception e) {
						}
						pQuestion msgbox = new pQuestion(
								cCommon.getLanguageString(R.string.Informacion_al_usuario),
								cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_),
								pVenta.this.context);
						msgbox.Run();

						// LOADED is set true again after the message, whatever it was before, so
						// the screen accepts input again.
						LOADED = true;
						KB_Clear();
					}
					else {
				    	ContentValues rs_art = cTicket.GetArticuloByCodigoBarras(_ebard);
				    	// A plain barcode adds the article by its "Codigo" column, not by the
				    	// scanned code.
				    	if (rs_art != null)
				    		AddProducto(rs_art.getAsString("Codigo"), cPersistArticulos.generateArticulo(rs_art.getAsString("Codigo")), CPRODUCTOS.getActiveOrder());
				    	else
				    		pMessage.ShowMessage(pVenta.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_));
					}
				}
			}
		});
	}

    /**
     * Builds a new floating action bar on every call. The order of the AddAction calls is the
     * order of the menu.
     */
    public void ShowActionsPopup() {
        BBAR = new gsActionBar(this);
        BBAR.setHorizontalAlign(gsActionBar.gsActionBarHorizontalAlign.Right);

        BBAR.setParentView(findActionBar(this));
        BBAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Floating);

        BBAR.AddAction(CreateAction("ABRIRCAJON", cCommon.getLanguageString(R.string.Abrir_Cajon),
                cCommon.getDrawable(R.drawable.act_cajon), ""));

        // Reprint is offered only when the region config enables REPRINT_TICKET.
        if (gsRegionData.GetConfigBoolean("REPRINT_TICKET")) {
            BBAR.AddAction(CreateAction("REIMPRIMIR", cCommon.getLanguageString(R.string.Reimprimir),
                    cCommon.getDrawable(R.drawable.act_reimprimir), ""));
        }

        // The work-document reprint appears only in the German region when FSC_TAX_GER_WORK_ACT is
        // "A".
        if (cCommon.IsRegionGermany() && pBasics.isEquals("A", gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_WORK_ACT"))) {
            BBAR.AddAction(CreateAction("REIMPRIMIRWORK", cCommon.getLanguageString(R.string.ReimprimirWork),
                    cCommon.getDrawable(R.drawable.act_reimprimir), ""));
        }

        BBAR.AddAction(CreateAction("EMAIL", cCommon.getLanguageString(R.string.Enviar_last_email),
                cCommon.getDrawable(R.drawable.act_email1), ""));
        BBAR.AddAction(CreateAction("CAJA", cCommon.getLanguageString(R.string.Movimientos_Parte_de_Caja),
                cCommon.getDrawable(R.drawable.act_movcaja), ""));
        BBAR.AddAction(CreateAction("PROFORMA", cCommon.getLanguageString(R.string.Proforma),
                cCommon.getDrawable(R.drawable.act_proforma1), ""));

        if (gsRegionData.GetConfigBoolean("TICKET_REGALO")) {
            BBAR.AddAction(CreateAction("TICKETREGALO", cCommon.getLanguageString(R.string.Ticket_Regalo),
                    cCommon.getDrawable(R.drawable.act_ticketregalo), ""));
        }

        // The X report is offered only on a local connection.
        if (cCore.ConnectionKind == cCore.ConnectionKindEnum.local) {
            BBAR.AddAction(CreateAction("INFORMEX", cCommon.getLanguageString(R.string.VENTA_INFORME_X),
                    cCommon.getDrawable(R.drawable.act_x), ""));
        }

        if (cSiomonitorCommon.isTurnoActivated()) {
            // The caption starts with CURRENT_TURNO. While that is still "", the text begins with
            // a single space.
            BBAR.AddAction(CreateAction("NEXTTURNO", CURRENT_TURNO + " " + cCommon.getLanguageString(R.string.KB_NEXT_TURNO),
                    cCommon.getDrawable(R.drawable.act_x), ""));
        }

        BBAR.CreateVisualComponent();
        BBAR.Show();
    }

}
