package com.zenvatix.siodroid.kiosk;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pPipes;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.cTranslations;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.helpers.cBusqueda;
import com.zenvatix.siodroid.helpers.cVentaSecureExit;
import com.zenvatix.siodroid.pCobro;
import java.util.ArrayList;

public class pKioskSales extends cSiodroidActivity
{
    private static final Object IOBOBJECT = new Object();
    protected Intent callingIntent;
    private cTicketVista CTICKET;
    private sdTicket TICKET;
    private String CAJA;
    private Integer CODIGO;
    private String ZONA;
    private String PUESTO;
    private int mLanguage;
    private Context context;
    LinearLayout MAINLAYOUT;
    private boolean LOADED = false;
    public boolean IS_CLIENTE_NOW = false;
    inoutBusy IOB = null;
    private boolean GUARDANDO_TICKET = false;
    Thread countdownThread = null;

    @Override
    protected void DoAction(gsAction action) {
        cCommon.ClearSIOTOAST ();
        if (LOADED)
        {
            if (action.getCodigo().equalsIgnoreCase("continuar")) {
                if (GUARDANDO_TICKET)
                    return;
                GUARDANDO_TICKET = true;

                if (!LOADED)
                    return;

                if (cMain.currentPragma.ISKIOSK) {
                    DoActionExitWithPWD ();
                } else {
                    boolean _canFinish = false;
                    if (TICKET != null) {
                        if (TICKET.GetLineasTicket().size() == 0)
                            _canFinish = true;
                    }

                    if (_canFinish) {

                        if (TICKET != null) {
                            cDBTicket.cCommDeleteTicket ddt = new cDBTicket.cCommDeleteTicket();
                            cDBTicket.cCommDeleteTicketData ddd = new cDBTicket.cCommDeleteTicketData();
                            ddd.TRAINING = cMain.TRAINING;
                            ddd.CAJA = TICKET.GetCabecera().getCaja();
                            ddd.CODIGO = TICKET.GetCabecera().getNumticket();
                            ddd.USUARIO = cMain.USUARIO;
                            ddd.ONLYOWNER = cTicket.getzTicket().isUserLockEnabledString(cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_OVERRIDETICKETLOCK));

                            ddt.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                @Override
                                public void onCompleted(syTickets.syResult _syResult, sdTicket _t) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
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
                                    });
                                }
                            });
                            ddt.execute(ddd);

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
                        CerrarPantalla ("P");
                    }
                }
            }
            if (action.getCodigo ().equalsIgnoreCase ("Cliente")) {
                if (CTICKET != null) {
                    CTICKET.PARENTACTIVITY = this;
                    IS_CLIENTE_NOW = true;
                    CTICKET.ShowViewClientes ();
                } else {
                    CTICKET.PARENTACTIVITY = this;
                    IS_CLIENTE_NOW = true;
                    CTICKET.ShowViewClientes ();
                }
            }
            if (action.getCodigo ().equalsIgnoreCase ("Tarifa")) {
                if (CTICKET != null) {
                    CTICKET.PARENTACTIVITY = this;
                    CTICKET.ShowViewTarifas ();
                } else {
                    CTICKET.PARENTACTIVITY = this;
                    CTICKET.ShowViewTarifas ();
                }
            }
            if (action.getCodigo ().equalsIgnoreCase ("CodBarras")) {
                pPipes.setOnBarcodeReaded(new pPipes.OnBarcodeReaded() {
                    @Override
                    public void BarcodeReaded(String codigo) {
                        pPipes.setOnBarcodeReaded(null);
                        ExternalBarcodeReaded(codigo);
                    }});
                pPipes.TakeBarcode ();
            }
            if (action.getCodigo ().equalsIgnoreCase ("Buscar")) {
                cBusqueda b = new cBusqueda (context, context);
                b.setCardCaption (cCommon.getLanguageString (R.string.Busquedas____));
                b.setCardKind (pEnum.CardKind.Unbound);
                b.setCardParent (context);
                b.setOnArticuloButtonClickListener(new cBusqueda.OnArticuloButtonClickListener() {
                    @Override
                    public Boolean ArticuloButtonClick(int i, String Campo, ContentValues Fila) {
                        AddProducto(Campo, cPersistArticulos.generateArticulo(Campo, mLanguage));
                        return true;
                    }});
                b.setOnTicketButtonClickListener(new cBusqueda.OnTicketButtonClickListener() {
                    @Override
                    public Boolean TicketButtonClick(int i, String Codigo, int CodigoTicket, String Familia) {
                        switch (i) {
                            case 0:
                                SaveTicketAndRecover(Codigo, CodigoTicket);
                                break;
                            case 3:
                                sdTicket recobro = cTicket.getzTicket().GetTicketByCodigo(Codigo, CodigoTicket);
                                cMain app = (cMain) context.getApplicationContext();

                                Intent intent = new Intent(pKioskSales.this, pCobro.class);
                                intent.putExtra("CAJA", CAJA);
                                intent.putExtra("CODIGO", -1);
                                intent.putExtra("ZONA", ZONA);
                                intent.putExtra("PUESTO", PUESTO);
                                intent.putExtra("FAST", false);
                                intent.putExtra("FASTIMPORTE", (float) 0);
                                intent.putExtra("COBROCAJA", "");
                                intent.putExtra("COBROCODIGO", 0);
                                intent.putExtra("RECOBRO", true);
                                cMain.TICKET_COBRO = recobro;
                                pKioskSales.this.startActivity(intent);

                                break;
                        }
                        return true;
                    }});
                b.CreateLayout ("main");
            }
            if (action.getCodigo ().equalsIgnoreCase ("Acciones")) {
            }
        }
    }
    protected void DoActionExitWithPWD () {

        final cVentaSecureExit cAMS = new cVentaSecureExit (context, context, true);
        cAMS.NombreActual = "";
        cAMS.setCardCaption (cCommon.getLanguageString (R.string.Contrasenya_));
        // Asociamos la tarjeta
        cAMS.setCardKind (pEnum.CardKind.Unbound);
        cAMS.setCardParent (context);
        // Creamos el evento onsetvaluebuttonclick
        cAMS.setOnSetValueButtonClickHandler (new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
            @Override
            public Boolean ValueButtonClick (Object sender, int i, ArrayList<String> results) {

                if (i == 0) {
                    if (pBasics.isEquals (cAMS.GetCurrentValue (), "0000000")) {
                        boolean _canFinish = false;
                        if (TICKET != null) {
                            if (TICKET.GetLineasTicket().size() == 0)
                                _canFinish = true;
                        }

                        if (_canFinish) {
                            if (TICKET != null) {
                                cDBTicket.cCommDeleteTicket ddt = new cDBTicket.cCommDeleteTicket ();
                                cDBTicket.cCommDeleteTicketData ddd =  new cDBTicket.cCommDeleteTicketData ();
                                ddd.TRAINING = cMain.TRAINING;
                                ddd.CAJA = TICKET.GetCabecera ().getCaja();
                                ddd.CODIGO = TICKET.GetCabecera ().getNumticket();
                                ddd.USUARIO = cMain.USUARIO;
                                ddd.ONLYOWNER = cTicket.getzTicket().isUserLockEnabledString(cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_OVERRIDETICKETLOCK));

                                ddt.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                    @Override
                                    public void onCompleted(syTickets.syResult _syResult, sdTicket _t) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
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
                                        });
                                    }
                                });
                                ddt.execute(ddd);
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
                        } else
                            CerrarPantalla ("P");
                    } else {
                        GUARDANDO_TICKET = false;
                    }
                } else {
                    GUARDANDO_TICKET = false;
                }
                return true;
            }});
        cAMS.CreateLayout ("main");

    }
    public void ExternalBarcodeReaded (String barcode) {
        if (LOADED) {
            MAINLAYOUT.post (new Runnable() {
                public void run() {



            //Check if it's card/key
            ContentValues cVal = cTicket.GetClienteByTarjeta (barcode);
            if (cVal != null) {
                CTICKET.setCliente (cVal);
            } else {
                //Check if it's a CodBarras by peso
                cTicket.CBARPORPESOINFO cinfo = cTicket.descomponeCodigoBarras(barcode);
                if (cinfo.isValid) {
                   Float _unidades = (cinfo.unidades != null) ? cinfo.unidades : (float) 1;
                   try {
                       ContentValues art = cTicket.GetArticuloByCodigo(cinfo.codigo);
                       if (art != null) {
                           if (TICKET == null) {
                               LOADED = false;
                               synchronized (IOBOBJECT) {
                                   if (IOB == null) {
                                       IOB = inoutBusy.show(pKioskSales.this, true);
                                   }
                               }
                           }

                           ShowBarcodeProductReaded (art.getAsString("Codigo"), GetTranslatedProduct (art.getAsString("Codigo"), art.getAsString("Nombre")));
                           if (cinfo.precio == null)
                                CTICKET.AddProductoGeneric(cinfo.codigo, _unidades, null, null, null, cPersistArticulos.generateArticulo(cinfo.codigo, mLanguage), "", null);
                            else
                                CTICKET.AddProductoGeneric (cinfo.codigo,_unidades, null, null, cinfo.precio, cPersistArticulos.generateArticulo(cinfo.codigo, mLanguage), "", null);
                       } else {
                           pQuestion dlg = new pQuestion (cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_), context);
                           dlg.Run ();
                           LOADED = true;
                       }
                   } catch (Exception e) {
                       pQuestion dlg = new pQuestion (cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_), context);
                       dlg.Run ();
                       LOADED = true;
                   }

                } else {
                    //Check if it's CodProducto
                    ContentValues art = cTicket.GetArticuloByCodigoBarras(barcode);
                    if (art != null) {

                        ShowBarcodeProductReaded (art.getAsString("Codigo"), GetTranslatedProduct (art.getAsString("Codigo"), art.getAsString("Nombre")));
                        AddProducto (art.getAsString("Codigo"), cPersistArticulos.generateArticulo(art.getAsString("Codigo"), mLanguage));
                    } else {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_));
                    }
                }
            }

                }
            });

        }
    }
    private String GetTranslatedProduct (String Codigo, String Nombre) {
        String toret = "";
        if ((mLanguage == -1) || (mLanguage == cTranslations.GetDefaultLanguageIso()))
            toret = Nombre;
        else
            toret = cTranslations.GetTranslationForClassIso("PROD", Codigo, mLanguage);

        return toret;
    }
    private void ShowBarcodeProductReaded (String _productoCodigo, String _productoTitulo) {
        // mostrar la linea de articulo leido
        ((TextView) findViewById(R.id.kiosk_text_codabar_code)).setText("1 x");
        ((TextView) findViewById(R.id.kiosk_text_codabar_name)).setText(_productoTitulo);
        String prf = psCommon.nFormat.format(cDBTicket.GetPriceAsIs(_productoCodigo, TICKET.GetCabecera().getTarifa(), null, null, null));
        ((TextView) findViewById(R.id.kiosk_text_codabar_price)).setText("(" + prf + ")");

        findViewById(R.id.kiosk_layout_codabar_readed).setVisibility(View.VISIBLE);

        if (this.countdownThread != null)
            this.countdownThread.interrupt();
        this.countdownThread = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(3000);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            findViewById(R.id.kiosk_layout_codabar_readed).setVisibility(View.GONE);
                        }
                    });

                } catch (InterruptedException e) {
                }
            }
        });

        this.countdownThread.start();
    }
}
