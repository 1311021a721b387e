package com.zenvatix.siodroid.kiosk;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.helpers.cVentaSelectorZona;
import com.zenvatix.siodroid.pCobro;
import java.util.ArrayList;

public class pKioskSales extends cSiodroidActivity {
    private Context context;

    protected Intent callingIntent;
    private sdTicket TICKET;
    private cTicketVista CTICKET;
    private String CAJA;
    private String PUESTO;
    private String ZONA;
    private Integer CODIGO;

    private boolean LOADED = false;
    private String RecoverOrCreateTicket_ZONA;
    public boolean IS_COBRANDO_NOW = false;

    inoutBusy IOB = null;
    private static final Object IOBOBJECT = new Object();
    private boolean GUARDANDO_TICKET = false;

    //region COMUN

    protected void RecoverOrCreateTicket(String __PUESTO) {
        // The old ticket's listeners are cleared before both references are dropped, so it can no
        // longer update this screen. A null puesto stops here and leaves the empty ticket showing.
        CTICKET.ShowEmptyTicket();

        if (TICKET != null)
            TICKET.clearAllListeners();

        CTICKET.TICKET = null;
        TICKET = null;

        if (__PUESTO == null) {
            return;
        } else if (__PUESTO.contains("*")) {
            // Only the first "*" splits the code: "12*B" gives puesto "12" and zona "B", and
            // "1*2*3" gives puesto "1" and zona "2*3".
            final String __PUESTO2 = __PUESTO.substring(0,__PUESTO.indexOf("*"));
            final String __ZONA = __PUESTO.substring(__PUESTO.indexOf("*")+1);
            //Miramos si la zona y el puesto existen
            if (cTicket.isZonaExists(__ZONA)==false) {
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Codigo_Zona_Inexistente));
                CTICKET.PreCreateNewTicket(null, null,CAJA);
                return;
            }

            if (cTicket.IsPuestoExists(__ZONA,__PUESTO2)==false) {
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.Codigo_Puesto_Inexistente));
                CTICKET.PreCreateNewTicket(null,null ,CAJA);
                return;
            }

            //Miramos si existe ya ticket
            cDBTicket.cCommGetPuestoIsFreeData PUESTOISFREEDATA = new cDBTicket.cCommGetPuestoIsFreeData();
            cDBTicket.cCommGetPuestoIsFree PUESTOISFREE = new cDBTicket.cCommGetPuestoIsFree();
            PUESTOISFREEDATA.TRAINING = cMain.TRAINING;
            PUESTOISFREEDATA.ZONA = __ZONA;
            PUESTOISFREEDATA.PUESTO = __PUESTO2;


            PUESTOISFREE.setOnGetPuestoIsFreeListener(new cDBTicket.cCommGetPuestoIsFree.OnGetPuestoIsFreeListener() {
                @Override
                public void onGetPuestoIsFreeReceived(Boolean Result) {
                    // The busy overlay is shared by every lookup path. It is always cleared under
                    // IOBOBJECT and set back to null, so the next show call can create a fresh
                    // one.
                    synchronized (IOBOBJECT) {
                        inoutBusy.destroy(IOB);
                        IOB = null;
                    }

                    if (Result == false) {
                        cDBTicket.cCommGetTicketByPuestoData TICKETBYPUESTODATA = new cDBTicket.cCommGetTicketByPuestoData();
                        cDBTicket.cCommGetTicketByPuesto TICKETBYPUESTO = new cDBTicket.cCommGetTicketByPuesto();
                        TICKETBYPUESTODATA.TRAINING = cMain.TRAINING;
                        TICKETBYPUESTODATA.ZONA = __ZONA;
                        TICKETBYPUESTODATA.PUESTO = __PUESTO2;

                        TICKETBYPUESTO.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                            @Override
                            public void onCompleted(syTickets.syResult sYRESULT, sdTicket DATA) {
                                synchronized (IOBOBJECT) {
                                    inoutBusy.destroy(IOB);
                                    IOB = null;
                                }

                                // Any result other than syOK falls back to a blank ticket, just
                                // like a lookup that finds nothing.
                                if (sYRESULT == syTickets.syResult.syOK) {
                                    if (DATA != null) {
                                        //Si existe, lo sacamos en pantalla
                                        CTICKET.ShowTicket(DATA.GetCabecera().getCaja(), DATA.GetCabecera().getNumticket());
                                    } else {
                                        //Si no, lo creamos
                                        CTICKET.PreCreateNewTicket("","",CAJA);
                                    }
                                } else {
                                    CTICKET.PreCreateNewTicket("","",CAJA);
                                }
                            }
                        });

                        //Y ejecutamos
                        TICKETBYPUESTO.execute(TICKETBYPUESTODATA);

                        // A blank ticket is shown straight away. When the ticket lookup returns,
                        // its callback replaces it with the found ticket or with another blank.
                        CTICKET.PreCreateNewTicket("","",CAJA);
                    } else {
                        // A free puesto asks the user before creating a ticket. OK pre-creates and
                        // then creates the ticket in that zone and puesto, and any other answer
                        // leaves a blank ticket.
                        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_crear_un_nuevo_ticket_en_este_puesto__), context, new pQuestion.OnDialogResult() {
                            @Override
                            public void onResult(Object value, pQuestion.DialogResult result) {
                                if (result == pQuestion.DialogResult.OK) {
                                    CTICKET.PreCreateNewTicket(__ZONA, __PUESTO2,CAJA);
                                    CTICKET.CreateNewTicket(__ZONA, __PUESTO2,CAJA);
                                } else
                                    CTICKET.PreCreateNewTicket("","",CAJA);
                            }
                        });
                    }
                }
            });

            //Y ejecutamos
            PUESTOISFREE.execute(PUESTOISFREEDATA);

            // The overlay is shown only when none is held. A second show can therefore never
            // replace, and lose track of, an overlay that is still on screen.
            synchronized (IOBOBJECT) {
                if (IOB == null)
                    IOB = inoutBusy.show(this, true);
            }
        } else {
            // This is a field rather than a final local because the zone selector assigns it after
            // this method has returned. The nested callbacks read it only when they fire, so they
            // always see the latest assignment.
            RecoverOrCreateTicket_ZONA = "";
            //Miramos si el puesto existe
            if (cTicket.IsPuestoExists(__PUESTO) == false) {
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Codigo_Puesto_Inexistente));
                CTICKET.PreCreateNewTicket(null, null,CAJA);
                return;
            }

            //Comprobamos si existe ese puesto en varias zonas y necesitamos seleccionar la zona
            ArrayList<ContentValues> ZONASPUESTOS = cTicket.GetZonasByCodigoPuesto(__PUESTO);
            // A puesto that belongs to exactly one zone uses that zone directly. Any other count
            // opens the zone selector instead.
            if (ZONASPUESTOS.size()==1) {
                RecoverOrCreateTicket_ZONA = ZONASPUESTOS.get(0).getAsString("Codigo");

                //Miramos si existe ya ticket
                cDBTicket.cCommGetPuestoIsFreeData PUESTOISFREEDATA = new cDBTicket.cCommGetPuestoIsFreeData();
                cDBTicket.cCommGetPuestoIsFree PUESTOISFREE = new cDBTicket.cCommGetPuestoIsFree();
                PUESTOISFREEDATA.TRAINING = cMain.TRAINING;
                PUESTOISFREEDATA.ZONA = RecoverOrCreateTicket_ZONA;
                PUESTOISFREEDATA.PUESTO = __PUESTO;


                PUESTOISFREE.setOnGetPuestoIsFreeListener(new cDBTicket.cCommGetPuestoIsFree.OnGetPuestoIsFreeListener() {
                    @Override
                    public void onGetPuestoIsFreeReceived(Boolean Result) {
                        if (Result == false) {
                            //Si el puesto está ocupado, intentamos recuperar el ticket de dicho puesto. (Puede ser que no encontremos ninguno y le creamos uno nuevo)
                            cDBTicket.cCommGetTicketByPuestoData TICKETBYPUESTODATA = new cDBTicket.cCommGetTicketByPuestoData();
                            cDBTicket.cCommGetTicketByPuesto TICKETBYPUESTO = new cDBTicket.cCommGetTicketByPuesto();
                            TICKETBYPUESTODATA.TRAINING = cMain.TRAINING;
                            TICKETBYPUESTODATA.ZONA = RecoverOrCreateTicket_ZONA;
                            TICKETBYPUESTODATA.PUESTO = __PUESTO;

                            TICKETBYPUESTO.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                @Override
                                public void onCompleted(syTickets.syResult sYRESULT, sdTicket DATA) {
                                    synchronized (IOBOBJECT) {
                                        inoutBusy.destroy(IOB);
                                        IOB = null;
                                    }

                                    if (sYRESULT == syTickets.syResult.syOK) {
                                        if (DATA != null) {
                                            //Si existe, lo sacamos en pantalla
                                            CTICKET.ShowTicket(DATA.GetCabecera().getCaja(), DATA.GetCabecera().getNumticket());
                                        } else {
                                            //Si no, lo creamos
                                            CTICKET.PreCreateNewTicket("","",CAJA);
                                        }
                                    } else {
                                        CTICKET.PreCreateNewTicket("","",CAJA);
                                    }
                                }
                            });

                            CTICKET.PreCreateNewTicket("","",CAJA);

                            //Y ejecutamos
                            TICKETBYPUESTO.execute(TICKETBYPUESTODATA);
                        } else {
                            synchronized (IOBOBJECT) {
                                inoutBusy.destroy(IOB);
                                IOB = null;
                            }

                            // This path returns no ticket lookup, so the overlay is cleared here,
                            // before the question is shown.
                            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_crear_un_nuevo_ticket_en_este_puesto__), context, new pQuestion.OnDialogResult() {
                                @Override
                                public void onResult(Object value, pQuestion.DialogResult result) {
                                    if (result == pQuestion.DialogResult.OK) {
                                        CTICKET.PreCreateNewTicket(RecoverOrCreateTicket_ZONA, __PUESTO,CAJA);
                                        CTICKET.CreateNewTicket(RecoverOrCreateTicket_ZONA, __PUESTO,CAJA);
                                    } else
                                        CTICKET.PreCreateNewTicket("","",CAJA);
                                }
                            });
                        }
                    }
                });

                //Y ejecutamos
                PUESTOISFREE.execute(PUESTOISFREEDATA);

                synchronized (IOBOBJECT) {
                    if (IOB == null)
                        IOB = inoutBusy.show(this, true);
                }
            } else {
                final cVentaSelectorZona selectorZonas = new cVentaSelectorZona(context,context);
                selectorZonas.setCardCaption(cCommon.getLanguageString(R.string.Busquedas____));
                selectorZonas.setCardKind(pEnum.CardKind.Unbound);
                selectorZonas.setCardParent(context);
                selectorZonas.Zonas = ZONASPUESTOS;
                selectorZonas.setOnSetValueButtonClickZonasHandler(new cVentaSelectorZona.OnSetValueButtonClickZonasHandler() {
                    @Override
                    public Boolean ValueButtonClick(Object sender, int index, String data) {
                        Boolean Result = true;

                        // Only index 0 starts the lookup, using the zone passed in data. Any other
                        // index leaves a blank ticket, and the handler always returns true.
                        if (index==0) {
                            RecoverOrCreateTicket_ZONA = data;

                            //Miramos si existe ya ticket
                            cDBTicket.cCommGetPuestoIsFreeData PUESTOISFREEDATA = new cDBTicket.cCommGetPuestoIsFreeData();
                            cDBTicket.cCommGetPuestoIsFree PUESTOISFREE = new cDBTicket.cCommGetPuestoIsFree();
                            PUESTOISFREEDATA.TRAINING = cMain.TRAINING;
                            PUESTOISFREEDATA.ZONA = RecoverOrCreateTicket_ZONA;
                            PUESTOISFREEDATA.PUESTO = __PUESTO;

                            PUESTOISFREE.setOnGetPuestoIsFreeListener(new cDBTicket.cCommGetPuestoIsFree.OnGetPuestoIsFreeListener() {
                                @Override
                                public void onGetPuestoIsFreeReceived(Boolean Result) {
                                    if (Result == false) {
                                        //Si el puesto está ocupado, intentamos recuperar el ticket de dicho puesto. (Puede ser que no encontremos ninguno y le creamos uno nuevo)
                                        cDBTicket.cCommGetTicketByPuestoData TICKETBYPUESTODATA = new cDBTicket.cCommGetTicketByPuestoData();
                                        cDBTicket.cCommGetTicketByPuesto TICKETBYPUESTO = new cDBTicket.cCommGetTicketByPuesto();
                                        TICKETBYPUESTODATA.TRAINING = cMain.TRAINING;
                                        TICKETBYPUESTODATA.ZONA = RecoverOrCreateTicket_ZONA;
                                        TICKETBYPUESTODATA.PUESTO = __PUESTO;

                                        TICKETBYPUESTO.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                            @Override
                                            public void onCompleted(syTickets.syResult sYRESULT, sdTicket DATA) {
                                                synchronized (IOBOBJECT) {
                                                    inoutBusy.destroy(IOB);
                                                    IOB = null;
                                                }

                                                if (sYRESULT == syTickets.syResult.syOK) {
                                                    if (DATA != null) {
                                                        //Si existe, lo sacamos en pantalla
                                                        CTICKET.ShowTicket(DATA.GetCabecera().getCaja(), DATA.GetCabecera().getNumticket());
                                                    } else {
                                                        //Si no, lo creamos
                                                        CTICKET.PreCreateNewTicket("","",CAJA);
                                                    }
                                                } else {
                                                    CTICKET.PreCreateNewTicket("","",CAJA);
                                                }
                                            }
                                        });

                                        CTICKET.PreCreateNewTicket("","",CAJA);

                                        //Y ejecutamos
                                        TICKETBYPUESTO.execute(TICKETBYPUESTODATA);

                                    } else {
                                        synchronized (IOBOBJECT) {
                                            inoutBusy.destroy(IOB);
                                            IOB = null;
                                        }

                                        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_crear_un_nuevo_ticket_en_este_puesto__), context, new pQuestion.OnDialogResult() {
                                            @Override
                                            public void onResult(Object value, pQuestion.DialogResult result) {
                                                if (result == pQuestion.DialogResult.OK) {
                                                    CTICKET.PreCreateNewTicket(RecoverOrCreateTicket_ZONA, __PUESTO,CAJA);
                                                    CTICKET.CreateNewTicket(RecoverOrCreateTicket_ZONA, __PUESTO,CAJA);
                                                } else
                                                    CTICKET.PreCreateNewTicket("","",CAJA);
                                            }
                                        });
                                    }
                                }
                            });

                            //Y ejecutamos
                            PUESTOISFREE.execute(PUESTOISFREEDATA);

                            synchronized (IOBOBJECT) {
                                if (IOB == null)
                                    IOB = inoutBusy.show(pKioskSales.this, true);
                            }
                        } else {
                            CTICKET.PreCreateNewTicket("","",CAJA);
                        }

                        return Result;
                    }
                });

                // The blank ticket below stays on screen until a zone is picked in the selector.
                selectorZonas.CreateLayout("main");

                CTICKET.PreCreateNewTicket("","",CAJA);
            }
        }
    }

    //endregion COMUN

    private boolean Action_Park() {
        // GUARDANDO_TICKET is raised before any work starts. A second park request made while the
        // delete is still running is ignored.
        if (LOADED==true && !GUARDANDO_TICKET) {
            GUARDANDO_TICKET = true;
            if (TICKET == null) {
                ForceCerrarPantalla();
                GUARDANDO_TICKET = false;
                return true;
            } else {
                if (TICKET.GetLineasTicket().size()==0) {
                    if (TICKET != null) {
                        //Ticket vacío: lo borramos y cerramos
                        cDBTicket.cCommDeleteTicket DELETETICKET = new cDBTicket.cCommDeleteTicket();
                        cDBTicket.cCommDeleteTicketData params = new cDBTicket.cCommDeleteTicketData();
                        params.TRAINING = cMain.TRAINING;
                        params.CAJA = TICKET.GetCabecera().getCaja();
                        params.CODIGO = TICKET.GetCabecera().getNumticket();
                        params.USUARIO = cMain.USUARIO;
                        // The permission to override the ticket lock is turned into the ONLYOWNER
                        // flag string that the delete request expects.
                        params.ONLYOWNER = cTicket.getzTicket().isUserLockEnabledString(cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_OVERRIDETICKETLOCK));

                        DELETETICKET.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                            @Override
                            public void onCompleted(syTickets.syResult sYRESULT, sdTicket DATA) {
                                // The delete callback is not guaranteed to arrive on the UI
                                // thread. View teardown, setResult and finish are posted to the
                                // main looper.
                                final Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The caller receives result code 1 with an empty CAJA,
                                        // CODIGO 0 and LASTACTION "D". This marks that the empty
                                        // ticket was deleted rather than parked.
                                        callingIntent = new Intent();
                                        callingIntent.putExtra("CAJA","");
                                        callingIntent.putExtra("CODIGO", 0);
                                        callingIntent.putExtra("LASTACTION", "D");
                                        TICKET = null;
                                        if (CTICKET!=null) {
                                            CTICKET.CloseView();
                                            CTICKET.Destroy();
                                        }
                                        CTICKET = null;
                                        setResult(1, callingIntent);
                                        finish();

                                        GUARDANDO_TICKET = false;
                                    }
                                });
                            }
                        });

                        //Y ejecutamos
                        DELETETICKET.execute(params);
                    } else {
                        callingIntent = new Intent();
                        callingIntent.putExtra("CAJA","");
                        callingIntent.putExtra("CODIGO", 0);
                        callingIntent.putExtra("LASTACTION", "D");
                        TICKET = null;
                        if (CTICKET!=null) {
                            CTICKET.CloseView();
                            CTICKET.Destroy();
                        }
                        CTICKET = null;
                        setResult(1, callingIntent);
                        finish();

                        GUARDANDO_TICKET = false;
                    }
                }
                else
                    CerrarPantalla("P");
            }
        }
        // The method returns true only when there was no ticket and the screen was closed. Every
        // other path returns false, including a request ignored by the guard.
        return false;
    }

    //region COBROS

    private void ShowCobro() {
        if (TICKET!=null) {
            if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
                String SSOC = cTicket.getSSOCUsuario(cMain.USUARIO);

                // The null or empty check runs first, so length() is never called on null. Any
                // SSOC that is not exactly 11 characters long blocks payment under the Belgian
                // fiscal engine.
                if (pBasics.isNotNullAndEmpty(SSOC) == false || SSOC.length() != 11) {
                    gsAbstractMessage MSG = new gsAbstractMessage(context);
                    MSG.setKind(pEnum.MensajeKind.Alert);
                    MSG.setMessage(cCommon.getLanguageString(R.string.EL_EMPLEADO_NO_TIENE_SSOC_ASIGNADO));
                    MSG.setExtendedInfo("");
                    MSG.Run();
                    return;
                }
            }

            cMain MAIN = (cMain) context.getApplicationContext();

            Intent INTENT = new Intent(this, pCobro.class);
            INTENT.putExtra("CAJA", CAJA);
            // CODIGO -1 is sent because the ticket itself travels through cMain.TICKET_COBRO, not
            // through the extras.
            INTENT.putExtra("CODIGO", new Integer(-1));
            INTENT.putExtra("ZONA", ZONA);
            INTENT.putExtra("PUESTO", PUESTO);

            INTENT.putExtra("FAST", false);
            INTENT.putExtra("FASTIMPORTE", 0f);
            INTENT.putExtra("COBROCAJA", "");
            INTENT.putExtra("COBROCODIGO", 0);
            INTENT.putExtra("RECOBRO", false);

            //Asignamos en su correspondiente el ticket
            cMain.TICKET_COBRO = TICKET;

            // The flag is raised before the payment screen starts. The result for request code 20
            // arrives later, through onActivityResult.
            IS_COBRANDO_NOW = true;

            startActivityForResult(INTENT, 20);
        }
    }

    //endregion COBROS

    //region Tips
    private double SetPropina(sdTicket CTICKET) {
        // The parameter named CTICKET hides the cTicketVista field of the same name inside this
        // method.
        double PROPINA;
        PROPINA = 0;

        if (CTICKET!=null) {
            String TIPS_ACTIVATED = gsConfigData.GetConfig("CLNT", "TIPS_ACTIVATED");

            // Tips are applied only when TIPS_ACTIVATED is exactly "S".
            if (pBasics.isEquals(TIPS_ACTIVATED, "S")) {
                String TIPS_MANUALAUTO = gsConfigData.GetConfig("CLNT", "TIPS_MANUALAUTO");

                //AUTOMÁTICO
                if (pBasics.isEquals(TIPS_MANUALAUTO, "A")) {
                    String TIPS_CODIGOPAGO = gsConfigData.GetConfig("CLNT", "TIPS_CODIGOPAGO");
                    String TIPS_PORCENTAJE = gsConfigData.GetConfig("CLNT", "TIPS_PORCENTAJE");
                    String TIPS_SOLOMESAS = gsConfigData.GetConfig("CLNT", "TIPS_SOLOMESAS");
                    String TIPS_COMENSALES = gsConfigData.GetConfig("CLNT", "TIPS_COMENSALES");

                    //Miramos los límites para que se pueda establecer una propina
                    try {
                        // A null or non-numeric TIPS_COMENSALES makes Integer.valueOf throw. The
                        // catch below then leaves the tip at 0.
                        int iTIPS_COMENSALES = Integer.valueOf(TIPS_COMENSALES);
                        // With a threshold of 4, a ticket for 3 diners gets no tip, while one for
                        // 4 or more does.
                        if (CTICKET.GetCabecera().getComensales() >= iTIPS_COMENSALES) {
                            Float IMPORTE = CTICKET.GetCabecera().getImporte();

                            Float PERCENTAGE = Float.valueOf(TIPS_PORCENTAJE);
                            // For example, an amount of 40.00 at a percentage of 10 gives (40.00 *
                            // 10) / 100 = 4.00.
                            Float PROPINA_COMPUTED = (IMPORTE * PERCENTAGE) / 100;

                            // "N" applies the tip to every ticket. Any other value applies it only
                            // when the ticket header has a puesto.
                            if (pBasics.isEquals(TIPS_SOLOMESAS, "N")) {
                                PROPINA = PROPINA_COMPUTED;
                                //Añadimos la propina
                                SetPropinaOnTicket(CTICKET, TIPS_CODIGOPAGO, PROPINA_COMPUTED, null);
                            } else if (pBasics.isNotNullAndEmpty(CTICKET.GetCabecera().getPuesto())) {
                                PROPINA = PROPINA_COMPUTED;
                                //Añadimos la propina
                                SetPropinaOnTicket(CTICKET, TIPS_CODIGOPAGO, PROPINA_COMPUTED, null);
                            }
                        }
                    } catch (Exception excp) {
                        //Configuración no válida: sin propina
                    }
                }
            }
        }
        // The tip is 0 when tips are off, not automatic, below the diner threshold, without a
        // puesto where one is required, or when the configuration cannot be parsed.
        return PROPINA;
    }
    //endregion Tips

}
