package com.zenvatix.siodroid;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.cCustomViewPager;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siobase.components.gsKeyboardPanelKey;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cBotoneraTicket;
import com.zenvatix.siodroid.components.cBotoneraVentaInferior;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.components.cVentaProductos;
import com.zenvatix.siodroid.components.dProductoLinea;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.exporters.siomonitor.common.cSiomonitorCommon;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

/**
 * Sales screen. It builds the ticket key panel cMV, and on isPlus8Inch devices also a lower panel
 * cMI. Key presses are routed to ticket and till actions.
 */
public class pVenta extends cSiodroidActivity {

	private cBotoneraTicket cMV;
	private cBotoneraVentaInferior cMI;

	private String CAJA;
	private Integer CODIGO;
	private cVentaProductos CPRODUCTOS;
	private cTicketVista CTICKET;
	private dProductoLinea LPRODUCTO;
	private sdTicket TICKET;
	private Context context;

    /**
     * When not empty, this overrides cMV.getDefaultKeyboard() as the page the panel opens on.
     */
    private String LAST_KEYBOARD_STATE ="";

	LinearLayout keyboardView;

	cCustomViewPager vPager;

	/**
	 * Cash, FastCash, Recover, Descartar and Enter do nothing while this is false.
	 */
	private boolean LOADED =false;
	/**
	 * The payment keys wait while this is true.
	 */
	boolean ISPAYTRANSMIITING=false;

    /**
     * Static lock guarding show and destroy of IOB, shared by every instance.
     */
    private static final Object IOBOBJECT = new Object();

	/**
	 * Busy indicator. It is shown only when null, so at most one is open through these paths.
	 */
	inoutBusy IOB = null;

    /**
     * Panels are built on the first pre-draw pass of their host layout, not here. Key visibility
     * is set before that build.
     */
    protected void CreateVisualComponents() {

        if (pBasics.isPlus8Inch()) {
            cMI = new cBotoneraVentaInferior(context, "LOWER");
            cMI.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // Both panels read the same key-size setting. "S" sets isMaxi.
            if (pBasics.isEquals(gsConfigData.GetConfig("CAJA", "KEYBOARDKEYSIZE"), "S"))
                cMI.isMaxi = true;

            if (!gsRegionData.GetConfigBoolean("REPRINT_TICKET"))
                cMI.setKeyState("default", "PrintLastSale", false);

            if (!gsRegionData.GetConfigBoolean("TICKET_REGALO"))
                cMI.setKeyState("default", "Regalo", false);

            // The user report key is offered only on a local connection.
            if (cCore.ConnectionKind != cCore.ConnectionKindEnum.local)
                cMI.setKeyState("default", "UserReport", false);


            // Each code is tested in turn. Unknown codes are ignored.
            cMI.setOnKeyboardPanelListener(new gsKeyboardPanel.OnKeyboardPanelListener() {
                @Override
                public void onKeyPress(String id, gsKeyboardPanelKey key) {
                    if (pBasics.isEquals(key.getCode(), "OpenCashD")) {
                        Accion_AbrirCajon();
                    }

                    if (pBasics.isEquals(key.getCode(), "PrintLastSale")) {
                        Accion_Reimprimir();
                    }

                    if (pBasics.isEquals(key.getCode(), "EmailLastSale")) {
                        Accion_EmailLastTicket();
                    }

                    if (pBasics.isEquals(key.getCode(), "PrintLastSaleGer")) {
                        Accion_ReimprimirGermany();
                    }

                    if (pBasics.isEquals(key.getCode(), "Proforma")) {
                        Accion_Proforma();
                    }

                    if (pBasics.isEquals(key.getCode(), "DailyCash")) {
                        Accion_AddMovimientoCaja();
                    }

                    if (pBasics.isEquals(key.getCode(), "NextTurno")) {
                        Accion_NextTurno();
                    }

                    if (pBasics.isEquals(key.getCode(), "Regalo")) {
                        Accion_Regalo();
                    }

                    if (pBasics.isEquals(key.getCode(), "UserReport")) {
                        Accion_PrintX(true, true);
                    }
                }

                @Override
                public void onPageSelected(String id, String pgid) {

                }
            });

            final LinearLayout finalLyadmob = (LinearLayout) findViewById(R.id.venta_lyadmob);

            final ViewTreeObserver vtokeyb = finalLyadmob.getViewTreeObserver();

            vtokeyb.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The captured observer may no longer be alive. In that case removal goes
                    // through the view's current observer. Removing first means the panel is built
                    // on one pre-draw pass only, even if the build throws.
                    if (vtokeyb.isAlive())
                        vtokeyb.removeOnPreDrawListener(this);
                    else if ((LinearLayout) findViewById(R.id.venta_lyadmob) != null)
                        ((LinearLayout) findViewById(R.id.venta_lyadmob)).getViewTreeObserver().removeOnPreDrawListener(this);

                    // Build errors are printed and swallowed. Returning true lets the frame draw
                    // anyway.
                    try {
                        String defaultKeyboard = cMI.getDefaultKeyboard();

                        cMI.CreateVisualComponent((LinearLayout) findViewById(R.id.venta_lyadmob), pVenta.this, defaultKeyboard, (LinearLayout) findViewById(R.id.venta_lyarticulos));

                    } catch (
                            Exception ex
                            ) {
                        ex.printStackTrace();
                    }

                    return true;
                }
            });
        }

        cMV = new cBotoneraTicket(context, "VENTA");
        cMV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        if (pBasics.isEquals(gsConfigData.GetConfig("CAJA", "KEYBOARDKEYSIZE"), "S"))
            cMV.isMaxi = true;

        // TENDERENABLED "N" hides both payment keys on all four pages: default, mini, line and
        // header.
        if (pBasics.isEquals("N", gsConfigData.GetConfig("CAJA", "TENDERENABLED"))) {
            cMV.setKeyState("default", "FastCash", false);
            cMV.setKeyState("default", "Cash", false);
            cMV.setKeyState("mini", "FastCash", false);
            cMV.setKeyState("mini", "Cash", false);
            cMV.setKeyState("line", "FastCash", false);
            cMV.setKeyState("line", "Cash", false);
            cMV.setKeyState("header", "FastCash", false);
            cMV.setKeyState("header", "Cash", false);
        }

        // A core license without advanced_upgrade hides Comensales on header and Cocina on line.
        if(cLicenseManager.isLicenseCore()&&!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.advanced_upgrade)) {
            cMV.setKeyState("header", "Comensales", false);
            cMV.setKeyState("line", "Cocina", false);
        }


		cMV.setOnKeyboardPanelListener(new gsKeyboardPanel.OnKeyboardPanelListener(){

			@Override
            public void onKeyPress(String id, gsKeyboardPanelKey key) {
				// This logs the listener object, not the key id.
				Log.v("cBotoneraTicket", "TECLA PULSADA id " + this);

				// Any toast still showing is cleared before the key is handled.
				cCommon.ClearSIOTOAST();

				if (key != null) {
					if (key.getButtonKind() == gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom) {
						// FastCash needs LOADED and UP_COBRORAPIDO. Without the permission a
						// message is shown. Without LOADED the key does nothing.
						if (pBasics.isEquals(key.getCode(), "FastCash")) {
                            if (LOADED) {
                                if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_COBRORAPIDO)) {
                                    // Holds SYNCSETSEMAPHORE and polls every 100 ms until
                                    // ISPAYTRANSMIITING is false. An interrupt is printed and the
                                    // wait goes on. Only then are the auto-close and IPAY timers
                                    // turned off and the fast payment screen opened.
                                    synchronized (SYNCSETSEMAPHORE) {
                                        while (ISPAYTRANSMIITING)
                                            try {
                                                Thread.sleep(100, 0);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }

                                        disableAutoCloseVentaTimer();
                                        disableIPAYTimer();

                                        ShowFastCobro(false);
                                    }
                                } else {
                                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
                                    return;
                                }
                            }
						}

						if (pBasics.isEquals(key.getCode(), "Cash")) {
                            if (LOADED) {
                                if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_COBRO)) {
                                    // Same wait as for FastCash. Both payment keys take this lock,
                                    // so one cannot open while the other is still in this block.
                                    synchronized (SYNCSETSEMAPHORE) {
                                        while (ISPAYTRANSMIITING)
                                            try {
                                                Thread.sleep(100, 0);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }

                                        disableAutoCloseVentaTimer();
                                        disableIPAYTimer();

                                        ShowCobro();
                                    }
                                } else {
                                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
                                    return;
                                }
                            }
						}

						// Park1 moves the panel to the mini page and Park2 back to default.
						if (pBasics.isEquals(key.getCode(), "Park1")) {

							if (CTICKET != null)
								CTICKET.unRemarkCabecera();

							cMV.setPage("mini");

						}

						if (pBasics.isEquals(key.getCode(), "Park2")) {

							if (CTICKET != null)
								CTICKET.unRemarkCabecera();

							cMV.setPage("default");
						}

						// Runs a gsAction coded "Comensales" on the ticket view.
						if (pBasics.isEquals(key.getCode(), "Comensales")) {

							gsAction action = new gsAction();

							action.setCodigo("Comensales");

							if (CTICKET != null)
								CTICKET.DoAction(action);

							if (CTICKET != null)
								CTICKET.unRemarkCabecera();

							cMV.setPage("*");
						}

						if (pBasics.isEquals(key.getCode(), "User")) {
							if (CTICKET != null)
							{
								// IS_LOGEANDO_NOW is set before DoLogin() runs.
								CTICKET.IS_LOGEANDO_NOW = true;
								CTICKET.DoLogin();
							}

							if (CTICKET != null)
								CTICKET.unRemarkCabecera();

							cMV.setPage("*");
						}

						if (pBasics.isEquals(key.getCode(), "Park")) {
							// A true result from Action_Park ends handling of this key.
							if (Action_Park(true))
								return;
						}

						// Recover reads the entered table value and clears the keyboard first.
						// With no ticket it drops the busy indicator and recovers or creates
						// directly. With an empty ticket it deletes that ticket and recovers only
						// when the delete reports syOK. Otherwise the current ticket is saved
						// before the table is recovered.
						if (pBasics.isEquals(key.getCode(), "Recover")) {
                            if (LOADED) {
                                String NMESA=cMV.getValueAsString();

                                cMV.clearValue();

                                // The callback below needs a final copy of the table value.
                                final String finalNMESA = NMESA;

                                if (TICKET == null) {
                                    synchronized (IOBOBJECT) {
                                        inoutBusy.destroy(IOB);
                                        IOB = null;
                                    }

                                    RecoverOrCreateTicket(finalNMESA);
                                }
                                else if (TICKET.GetLineasTicket().size() == 0)
                                {
                                    if (TICKET != null)
                                    {
                                        cDBTicket.cCommDeleteTicket dl = new cDBTicket.cCommDeleteTicket();

                                        cDBTicket.cCommDeleteTicketData p = new cDBTicket.cCommDeleteTicketData();

                                        p.TRAINING = cMain.TRAINING;
                                        p.CAJA = TICKET.GetCabecera().getCaja();
                                        p.CODIGO = TICKET.GetCabecera().getNumticket();
                                        p.USUARIO = cMain.USUARIO;
                                        // The ONLYOWNER value comes from whether the user may
                                        // override ticket locks.
                                        p.ONLYOWNER = cTicket.getzTicket().isUserLockEnabledString(cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_OVERRIDETICKETLOCK));

                                        dl.SetOncCommCompleted(new cDBTicket.OncCommCompleted()
                                        {
                                            @Override
                                            public void onCompleted(syTickets.syResult sr, sdTicket ticket)
                                            {
                                                if(sr==syTickets.syResult.syOK)
                                                RecoverOrCreateTicket(finalNMESA);
                                            }
                                        });

                                        dl.execute(p);
                                    }
                                }
                                else
                                    SaveTicketAndRecoverTable(NMESA);
							}
						}

						if (pBasics.isEquals(key.getCode(), "Descartar")) {
                            if (LOADED)
							    DescartarTicket();
						}
					}

					// Enter reads the input in order: customer card, employee card, then article.
					// The article forms are quantity*code, a %-prefixed card, a weight barcode, a
					// barcode, then a plain code. The first match that returns stops the chain.
					if (key.getButtonKind() == gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Enter) {
						if (LOADED) {
							// With no ticket, LOADED drops to false. The paths that find nothing
							// set it back to true.
							if (TICKET == null)
								LOADED = false;

							if (!KB_IsEmpty()) {

								//1ª - Comprobar si es tarjeta de cliente.
								ContentValues valuesCliente = cTicket.GetClienteByTarjeta(cMV.getValueAsString());

								if (valuesCliente != null) {

									if (TICKET != null)
										CTICKET.setCliente(valuesCliente);

									return;
								}


								//2ª - Comprobar si es tarjeta de empleado
								ContentValues valuesUsuario = cTicket.GetUsuarioByTarjeta(cMV.getValueAsString());

								if (valuesUsuario != null) {

									// TipoAcceso "T" marks a training user. A card whose training
									// mode differs from the session's is refused with an alert,
									// and the session user stays the same.
									boolean tipo_acceso_training = valuesUsuario.getAsString("TipoAcceso").equals("T");

									if (cMain.TRAINING != tipo_acceso_training){
										gsAbstractMessage m= new gsAbstractMessage(context);

                                        m.setKind(pEnum.MensajeKind.Alert);
					                    m.setMessage(cCommon.getLanguageString(R.string.Tipo_de_usuario_no_compatible));
					                    m.setExtendedInfo("");

										m.Run();

										return;
									}
									
									// The session user and training flag switch to the card's
									// owner.
									cMain.USUARIO = valuesUsuario.getAsString("Codigo");
									cMain.USUARIO_NOMBRE = valuesUsuario.getAsString("Nombre");
									cMain.USUARIO_FOTO = valuesUsuario.getAsByteArray("Imagen");
									boolean tipo_acceso = valuesUsuario.getAsString("TipoAcceso").equals("T");
									if (tipo_acceso) {
										cMain.TRAINING = true;
									} else {
										cMain.TRAINING = false;
									}

									gsSioToast.ShowLoginLongToast(cCommon.getLanguageString(R.string.loginexito));

									cCommon.ReplicateUser();

									final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cMain.context);

			                        SharedPreferences.Editor prefsEditor = prefs.edit();
			                        // commit() writes the last user synchronously before going on.
			                        prefsEditor.putString("lastuser", valuesUsuario.getAsString("Codigo"));
			                        prefsEditor.commit();						

									//Limpiamos lista de permisos
					                cDBUsuarios.ClearPermissions();

									// An open ticket takes the new user as its creator.
									if (TICKET != null) {
										TICKET.GetCabecera().setUsuarioCreacion(cMain.USUARIO);
			                        }									
								}
							}

							if (!KB_IsEmpty()) {

								//3ª - Ver si lo que hay es codigo de articulo, si es así añadir unidades
								float unidades = 1;

								String codigo = null;
								int posx = cMV.getValueAsString().indexOf("*");
								if (posx > 0) {
									try {
										//Averiguamos el número de unidades
										unidades = Float.parseFloat(cMV.getValueAsString().substring(0, cMV.getValueAsString().indexOf("*")));
									} catch (Exception x) {
									}

									//Buscamos el artículo
									codigo = cMV.getValueAsString().substring(cMV.getValueAsString().indexOf("*") + 1);

								} else codigo = cMV.getValueAsString();

								if (pBasics.isNotNullAndEmpty(codigo)) {

									//Si el código empieza por %, es una tarjeta de cliente
									if (codigo.length() > 2)
										if (pBasics.isEquals(codigo.substring(0, 1), "%")){
											if(dDevices.LoadDeviceWAN()!=null){
												//Obtenemos el cliente por tarjeta
												ContentValues values = cTicket.GetClienteByTarjeta(codigo.replace("%", "").replace("?", ""));
		
												if (values != null) {
	
													KB_Clear();
	
													CTICKET.setCliente(values);

		                                            LOADED=true;
	
													return;
												}
											}
                                            LOADED=true;

                                            KB_Clear();

											return;
										}

									//Comprobamos si el código es un código de barra para pesado
									cTicket.CBARPORPESOINFO info = cTicket.descomponeCodigoBarras(codigo);

									if (info.isValid) {

										if (info.unidades != null)
											unidades = info.unidades;

											try {
												if (cTicket.GetArticuloByCodigo(info.codigo) != null) {

													KB_Clear();

					                                	// The first article on an empty ticket keeps LOADED
					                                	// false. It shows the busy indicator only if none is
					                                	// shown yet.
					                                	if (TICKET == null){
					                                		LOADED=false;

			                                            	synchronized (IOBOBJECT) {
			                                                	if (IOB == null) 
			                                                    	IOB = inoutBusy.show(pVenta.this, true);
			                                            	}
					                                	}

													// A null price is passed when the barcode carries no
													// price.
													if (info.precio == null)
														CTICKET.AddProductoGeneric(info.codigo, unidades, null, null, null, cPersistArticulos.generateArticulo(info.codigo), CPRODUCTOS.getActiveOrder(), null);
													else
														CTICKET.AddProductoGeneric(info.codigo, unidades, null, null, info.precio, cPersistArticulos.generateArticulo(info.codigo), CPRODUCTOS.getActiveOrder(), null);

													return;
												}

                                                //Si hemos llegado hasta aquí es porque no se ha añadido el producto

                                                }
											catch (Exception e) {
											}

											//Si no se ha encontrado producto mostramos mensaje
											pQuestion p = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_), context);
											p.Run();

                                    LOADED=true;

                                    KB_Clear();
											
										return;
									}

									// Lookup errors are swallowed so the search falls through to
									// the next form. A barcode hit is added under the article's
									// own Codigo.
									try {
										//Buscamos el producto por código de barras
										ContentValues values = cTicket.GetArticuloByCodigoBarras(codigo);

										//Si existe lo añadimos con sus unidades
										if (values != null) {

											KB_Clear();

											codigo = values.getAsString("Codigo");

											if (TICKET == null){
												LOADED=false;

			                                    synchronized (IOBOBJECT) {
					                                if (IOB == null) 
					                                    IOB = inoutBusy.show(pVenta.this, true);
			                                    }
											}
												
											CTICKET.AddProductoGeneric(codigo, unidades, null, null, null, cPersistArticulos.generateArticulo(codigo), CPRODUCTOS.getActiveOrder(), null);
											return;
										}

									} catch (Exception e) {
									}

									try {
										//Buscamos el producto por código
										//Si existe lo añadimos con sus unidades
										if (cTicket.GetArticuloByCodigo(codigo) != null) {

											KB_Clear();

											if (TICKET == null){
												LOADED=false;

			                                    synchronized (IOBOBJECT) {
			                                                if (IOB == null) 
			                                                    IOB = inoutBusy.show(pVenta.this, true);
			                                    }
											}
												
											CTICKET.AddProductoGeneric(codigo, unidades, null, null, null, cPersistArticulos.generateArticulo(codigo), CPRODUCTOS.getActiveOrder(), null);
											return;
										}
									} catch (Exception e) {
									}

									//Si no se ha encontrado producto mostramos mensaje
									pQuestion p = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_), context);
									p.Run();

                                    LOADED =true;
								}
							}
							// The keyboard is cleared after every Enter that did not return early.
							KB_Clear();

						}
					}
				}
			}

			@Override
			public void onPageSelected(String id, String pgid){
				// Every page but header clears the header highlight.
				if (!pBasics.isEquals("header", pgid)) {
					if (CTICKET != null)
						CTICKET.unRemarkCabecera();
				}

				// On small devices only, the mini page shows the product line and images, and
				// other pages hide them.
				if(pBasics.isEquals("mini", pgid)){
					if (!pBasics.isPlus8Inch()) {
						LPRODUCTO.Show();
						CPRODUCTOS.setImagesVisibility(true);
					}
				}
				else if (!pBasics.isPlus8Inch()) {
					LPRODUCTO.Hide();
					CPRODUCTOS.setImagesVisibility(false);
				}
			}
		});

        // Large devices place cMV in venta_lyactions beside venta_lyticket. Small devices place it
        // in keyboardView with vPager.
        if (pBasics.isPlus8Inch()) {

            final LinearLayout finalLyactions = (LinearLayout) findViewById(R.id.venta_lyactions);

            final ViewTreeObserver vtokeyb = finalLyactions.getViewTreeObserver();

            vtokeyb.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (vtokeyb.isAlive())
                        vtokeyb.removeOnPreDrawListener(this);
                    else if ((LinearLayout) findViewById(R.id.venta_lyactions) != null)
                        ((LinearLayout) findViewById(R.id.venta_lyactions)).getViewTreeObserver().removeOnPreDrawListener(this);

                    try {
                        if (pBasics.isPlus8Inch()) {

                            String defaultKeyboard;

                            if(pBasics.isNotNullAndEmpty(LAST_KEYBOARD_STATE))
                                defaultKeyboard = LAST_KEYBOARD_STATE;
                                else defaultKeyboard = cMV.getDefaultKeyboard();

                            if (!pBasics.isForcedPortrait())
                                cMV.CreateVisualComponent((LinearLayout) findViewById(R.id.venta_lyactions), pVenta.this, defaultKeyboard, (LinearLayout) findViewById(R.id.venta_lyticket));
                            else {
                                // In forced portrait the upper view is not resized.
                                cMV.RESIZE_VISTA_SUPERIOR = false;
                                cMV.CreateVisualComponent((LinearLayout) findViewById(R.id.venta_lyactions), pVenta.this, defaultKeyboard, (LinearLayout) findViewById(R.id.venta_lyticket));
                            }

                            // The ticket view gets the panel once it is built, if it exists.
                            if (CTICKET != null)
                                CTICKET.setBotonera(cMV);
                        }
                        else {
                            String defaultKeyboard;

                            if(pBasics.isNotNullAndEmpty(LAST_KEYBOARD_STATE))
                                defaultKeyboard = LAST_KEYBOARD_STATE;
                            else defaultKeyboard = cMV.getDefaultKeyboard();

                            cMV.CreateVisualComponent(keyboardView, pVenta.this, defaultKeyboard, vPager);

                            if (CTICKET != null)
                                CTICKET.setBotonera(cMV);
                        }

                    } catch (
                            Exception ex
                            ) {
                        ex.printStackTrace();
                    }

                    return true;
                }
            });
        }
        else {
            final ViewTreeObserver vtokeyb = keyboardView.getViewTreeObserver();

            vtokeyb.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (vtokeyb.isAlive())
                        vtokeyb.removeOnPreDrawListener(this);
                    else if (keyboardView != null)
                        keyboardView.getViewTreeObserver().removeOnPreDrawListener(this);


                    try {
                        if (pBasics.isPlus8Inch()) {
                            String defaultKeyboard;

                            if(pBasics.isNotNullAndEmpty(LAST_KEYBOARD_STATE))
                                defaultKeyboard = LAST_KEYBOARD_STATE;
                            else defaultKeyboard = cMV.getDefaultKeyboard();

                            cMV.CreateVisualComponent((LinearLayout) findViewById(R.id.venta_lyactions), pVenta.this, defaultKeyboard, (LinearLayout) findViewById(R.id.venta_lyticket));

                            if (CTICKET != null)
                                CTICKET.setBotonera(cMV);
                        }
                        else {
                            String defaultKeyboard;

                            if(pBasics.isNotNullAndEmpty(LAST_KEYBOARD_STATE))
                                defaultKeyboard = LAST_KEYBOARD_STATE;
                            else defaultKeyboard = cMV.getDefaultKeyboard();

                            cMV.CreateVisualComponent(keyboardView, pVenta.this, defaultKeyboard, vPager);

                            if (CTICKET != null)
                                CTICKET.setBotonera(cMV);
                        }

                    } catch (Exception ex
                            ) {
                        ex.printStackTrace();
                    }

                    return true;
                }
            });
        }


        //Launch the turno action
        if (cSiomonitorCommon.isTurnoActivated())
            Accion_CurrentTurno();
    }


    //region SYNC STUFF

    Object SYNCSETSEMAPHORE=new Object();

    //endregion
}
