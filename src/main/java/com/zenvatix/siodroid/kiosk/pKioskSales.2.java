package com.zenvatix.siodroid.kiosk;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pBounceInterpolator;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siobase.components.devices.gsDeviceWAN;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;
import com.zenvatix.siodroid.commons.persistence.cPersistKiosk;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cKioskProductos;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.components.cVentaProductosAdapterItem;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBUsuarios;

/**
 * Kiosk sales screen with a product panel and a ticket preview. Products are accepted only after
 * the ticket has been read (LOADED). Barcodes arrive either as key events or from a serial scanner
 * device.
 */
public class pKioskSales extends cSiodroidActivity {

    protected Intent callingIntent;
    private Integer CODIGO;
    private String CAJA;
    private int mLanguage;
    private String mTarifa;
    private cTicketVista CTICKET;
    gsDeviceSCN DeviceSCN;
    gsDeviceWAN DeviceWAN;
    private sdTicket TICKET;
    private cKioskProductos CPRODUCTOS;
    private Context context;
    LinearLayout MAINLAYOUT;
    private LinearLayout BT_CANCEL;
    private LinearLayout BT_PREVIEW;

    private boolean LOADED = false;

    private static final Object IOBOBJECT = new Object();
    inoutBusy IOB = null;


    /**
     * Back closes the screen. An empty ticket is deleted and the caller gets LASTACTION "D". A
     * ticket with lines, or no ticket, goes to CerrarPantalla("P").
     */
    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {

        cCommon.ClearSIOTOAST();

        Log.d("pKioskSales", "Carácter SCANNER leido: " + (int)event.getUnicodeChar());

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // A second Back press is ignored while the flag is set.
                if (GUARDANDO_TICKET) {
                    return true;
                }
                GUARDANDO_TICKET = true;
                if (!LOADED)
                    return true;
                if (cMain.currentPragma.ISKIOSK)
                    return true;

                if (TICKET != null) {
                    // A ticket with no lines is removed from storage rather than left open.
                    if (TICKET.GetLineasTicket().size() == 0) {

                        if (TICKET != null) {
                            cDBTicket.cCommDeleteTicket c = new cDBTicket.cCommDeleteTicket();
                            cDBTicket.cCommDeleteTicketData d = new cDBTicket.cCommDeleteTicketData();

                            d.TRAINING = cMain.TRAINING;
                            d.CAJA = TICKET.GetCabecera().getCaja();
                            d.CODIGO = TICKET.GetCabecera().getNumticket();
                            d.USUARIO = cMain.USUARIO;
                            // ONLYOWNER combines the user-lock setting with whether this user may
                            // override ticket locks.
                            d.ONLYOWNER = cTicket.getzTicket().isUserLockEnabledString(cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_OVERRIDETICKETLOCK));
                            c.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                @Override
                                public void onCompleted(syTickets.syResult value, final sdTicket ticket) {
                                    // The delete completion may arrive off the UI thread, so
                                    // finishing the activity is posted to the main looper.
                                    Handler h = new Handler(Looper.getMainLooper());
                                    h.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            // Empty CAJA and CODIGO 0 tell the caller that no
                                            // ticket remains.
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

                                            // The flag is cleared only after finish has been
                                            // requested.
                                            GUARDANDO_TICKET = false;
                                        }
                                    });
                                }

                            });
                            c.execute(d);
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
                        CerrarPantalla("P");
                    }
                } else {
                    CerrarPantalla("P");
                }
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Collects characters from a keyboard-style scanner until ENTER ends the code.
     */
    String VALUE_SCAN_READED = "";

    /**
     * Every key except MENU is consumed here, and true is always returned, so keys do not reach
     * the views. Only ACTION_UP events feed the scan buffer or trigger Back.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {


        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return super.dispatchKeyEvent(event);
        }


        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

                // The flag is set before the LOADED and kiosk checks, so it blocks repeated Back
                // presses while a delete is in progress.
                if (GUARDANDO_TICKET) {
                    return true;
                }
                GUARDANDO_TICKET = true;

                if (!LOADED)
                    return true;
                if (cMain.currentPragma.ISKIOSK)
                    return true;

                if (TICKET != null) {
                    if (TICKET.GetLineasTicket().size() == 0) {

                        if (TICKET != null) {
                            cDBTicket.cCommDeleteTicket c = new cDBTicket.cCommDeleteTicket();
                            cDBTicket.cCommDeleteTicketData d = new cDBTicket.cCommDeleteTicketData();

                            d.TRAINING = cMain.TRAINING;
                            d.CAJA = TICKET.GetCabecera().getCaja();
                            d.CODIGO = TICKET.GetCabecera().getNumticket();
                            d.USUARIO = cMain.USUARIO;
                            d.ONLYOWNER = cTicket.getzTicket().isUserLockEnabledString(cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_OVERRIDETICKETLOCK));
                            c.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                @Override
                                public void onCompleted(syTickets.syResult value, final sdTicket ticket) {
                                    Handler h = new Handler(Looper.getMainLooper());
                                    h.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callingIntent = new Intent();
                                            callingIntent.putExtra("CAJA", "");
                                            callingIntent.putExtra("CODIGO", 0);
                                            callingIntent.putExtra("LASTACTION", "D");

                                            TICKET =null;

                                            if(CTICKET!=null){
                                                CTICKET.CloseView();
                                                CTICKET.Destroy();
                                            }
                                            CTICKET=null;

                                            setResult(1, callingIntent);
                                            finish();

                                            GUARDANDO_TICKET = false;
                                        }
                                    });
                                }

                            });
                            c.execute(d);
                        } else {

                            callingIntent = new Intent();
                            callingIntent.putExtra("CAJA", "");
                            callingIntent.putExtra("CODIGO", 0);
                            callingIntent.putExtra("LASTACTION", "D");

                            TICKET =null;

                            if(CTICKET!=null){
                                CTICKET.CloseView();
                                CTICKET.Destroy();
                            }
                            CTICKET=null;

                            setResult(1, callingIntent);
                            finish();

                            GUARDANDO_TICKET = false;
                        }
                    } else {
                        CerrarPantalla("P");
                    }
                } else {
                    CerrarPantalla("P");
                }

                return true;
            }

            // ENTER sends the buffer, even an empty one, to ExternalBarcodeReaded and then starts
            // a new buffer.
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                ExternalBarcodeReaded(VALUE_SCAN_READED);
                VALUE_SCAN_READED = "";
                return true;
            }
            else {
                // getUnicodeChar gives 0 for keys with no printable character, so those keys never
                // reach the buffer.
                final char CARACTER = (char) event.getUnicodeChar();

                // Se ignoran los caracteres de control
                if (CARACTER <= 13) {
                    return true;
                }
                else if (CARACTER == 10) {
                    return true;
                }
                else if (CARACTER == 13) {
                    return true;
                }
                //Quitar los caracteres de las teclas especiales
                else if (event.getKeyCode() == 59 || event.getKeyCode() == 60 || event.getKeyCode() == 113 || event.getKeyCode() == 114) {
                    return true;
                }
                else if (event.getAction() == KeyEvent.ACTION_UP
                && !event.isCtrlPressed() && CARACTER != 0) {

                    // Guards the append in case the buffer was set to null elsewhere.
                    if (VALUE_SCAN_READED == null) {
                        VALUE_SCAN_READED = "";
                    }

                    // Reached only for key-up events without Ctrl and with a nonzero character.
                    VALUE_SCAN_READED += CARACTER;
                }
            }
        }

        return true;
    }

    private boolean GUARDANDO_TICKET = false;

    public void OpenDevices(){
        // Both devices may be unconfigured and null. Each one is set up only when it exists.
        DeviceSCN = dDevices.LoadDeviceSCN();
        DeviceWAN = dDevices.LoadDeviceWAN();

        // Serial scanner input goes to the same handler as keyboard scans.
        if(DeviceSCN!=null){
            DeviceSCN.setOnSerialReceiverListener(new gsBaseDevice.OnSerialReceiverListener() {
                @Override
                public void onSerialReceived(String CADENA) {
                    ExternalBarcodeReaded(CADENA);
                }
            });
            DeviceSCN.InitAsync();
        }

        if(DeviceWAN!=null){
            // The WAN port is opened before the listener is attached and async reading starts.
            DeviceWAN.OpenPort();
            DeviceWAN.setOnSerialReceiverListener(new gsBaseDevice.OnSerialReceiverListener() {
                @Override
                public void onSerialReceived(final String CADENA) {
                    // Card reads are ignored until the ticket is loaded. The customer lookup and
                    // update run on the UI thread through MAINLAYOUT.
                    if(LOADED){
                        MAINLAYOUT.post(new Runnable() {
                            @Override
                            public void run() {
                                ContentValues cv = cTicket.GetClienteByTarjeta(CADENA);
                                if(cv != null){
                                    CTICKET.setCliente(cv);
                                }
                            }
                        });
                    }
                }
            });
            DeviceWAN.InitAsync();
        }

        // The same callback instance must be removed in CloseDevices.
        if(cCommon.IsPRXDeviceConfigured()){
            cCommon.AddPRXDeviceCallback(DevicePRX_OnAsyncDataReceived);
        }
    }

    public void CloseDevices(){
        if(DeviceSCN!=null){
            DeviceSCN.CloseAsync();
        }
        if(DeviceWAN!=null){
            DeviceWAN.CloseAsync();
            // The listener is detached before the port is closed and disposed, then the field is
            // cleared. DeviceSCN is only closed and keeps its reference.
            DeviceWAN.setOnSerialReceiverListener(null);
            DeviceWAN.ClosePort();
            DeviceWAN.DisposePort();
            DeviceWAN =null;
        }

        if(cCommon.IsPRXDeviceConfigured()){
            cCommon.RemovePRXDeviceCallback(DevicePRX_OnAsyncDataReceived);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private boolean SetScreenView() {

        setContentView(R.layout.kiosk_sale);

        getWindow().getDecorView().setBackgroundColor(Color.WHITE);

        MAINLAYOUT = (LinearLayout) findViewById(R.id.kiosk_layout_main);

        //Banner
        TextView t_banner = (TextView) findViewById(R.id.kiosk_text_banner);
        t_banner.setShadowLayer(20, -2, 2, Color.BLACK);
        t_banner.setText(cTicket.GetEmpresaNombreComercial());

        //Panel de productos
        CPRODUCTOS = new cKioskProductos(context, mLanguage);
        CPRODUCTOS.CreateVisualComponent((LinearLayout) findViewById(R.id.kiosk_layout_main), this);
        CPRODUCTOS.setOnProductoListener(new cKioskProductos.OnProductoListener() {

            @Override
            public void onCreateArticulo(String CODART) {

            }

            @Override
            public void onFamiliaSelect(String CODFFAM) {
                cCommon.ClearSIOTOAST();
            }

            @Override
            public void onArticuloSelect(String CODART, final cPersistArticulos.cArticulo ARTICULO) {

                cCommon.ClearSIOTOAST();
                if (LOADED)
                    AddProducto(CODART, ARTICULO);
            }

            @Override
            public void onArticuloLongSelect(cVentaProductosAdapterItem item, cPersistArticulos.cArticulo producto) {

                cCommon.ClearSIOTOAST();
                if (!LOADED)
                    return;

            }

            @Override
            public void onArticuloPlus(String CODART, final cPersistArticulos.cArticulo ARTICULO) {
                cCommon.ClearSIOTOAST();
                if (LOADED)
                    AddProducto(CODART, ARTICULO, 1);
            }

            @Override
            public void onArticuloMinus(final String CODART, final cPersistArticulos.cArticulo ARTICULO) {
                cCommon.ClearSIOTOAST();
                if (LOADED) {
                    Handler h = new Handler(Looper.getMainLooper());
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            RemoveUnitProducto(CODART, ARTICULO);
                        }
                    });

                }
            }
        });

        Handler h = new Handler(Looper.getMainLooper());
        // Family selection waits 300 ms after the views are built. Any exception is dropped so a
        // failed first selection does not break the screen.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (CPRODUCTOS != null)
                    try {CPRODUCTOS.ExecuteFamiliaSeleccion("*****");}
                    catch (Exception ex) {}
            }
        }, 300);

        //Panel de ticket
        CTICKET = new cTicketVista(context);
        CTICKET.mLanguage = mLanguage;
        CTICKET.PARENTACTIVITY = this;
        CTICKET.ReadOnly = false;
        CTICKET.IsKiosk = true;
        CTICKET.CreateVisualComponent((LinearLayout) findViewById(R.id.kiosk_layout_ticket_preview));

        CTICKET.setOnTicketListener(new cTicketVista.OnTicketListener() {

            @Override
            public void onTicketChanged(sdTicket TICKET) {
            }

            @Override
            public void onTicketReaded(sdTicket ticket) {

                // The busy indicator is removed under the shared lock before the result is
                // handled, whether or not a ticket was read.
                synchronized (IOBOBJECT) {
                    inoutBusy.destroy(IOB);
                    IOB = null;
                }

                // Without a ticket the screen cannot sell, so it closes.
                if (ticket == null) {
                    ForceCerrarPantalla();
                }
                else {
                    TICKET = ticket;
                    LOADED = true;

                    // Stock is recalculated only when config CLNT/STOCKENVENTA is "S".
                    if ("S".equals(gsConfigData.GetConfig("CLNT", "STOCKENVENTA")))
                        cPersistFamilias.RecalculateStocks();

                    //Ponemos la misma tarifa
                    if (pBasics.isNotNullAndEmpty(mTarifa)) {
                        // The tariff passed to this screen is applied to the loaded ticket first.
                        // The product panel then reads its tariff from the ticket header, so both
                        // show the same prices.
                        cTicket.Cambiar_Tarifa_Ticket(TICKET, mTarifa, null, false, true);
                    }

                    if(CPRODUCTOS!=null) {
                        CPRODUCTOS.setTarifa(TICKET.GetCabecera().getTarifa());
                        CPRODUCTOS.setTicket(TICKET);
                    }
                }
            }

            @Override
            public boolean onLineClicked(sdTicketLinea LINEA) {

                cCommon.ClearSIOTOAST();
                //El click en una linea no hará nada.
                return true;
            }

            @Override
            public boolean onCabeceraClicked() {

                return true;
            }

            @Override
            public void onJornadaClosed() {
                ForceCerrarPantalla();
            }

            @Override
            public void onTicketSaved() {

            }
        });

        CTICKET.setOnLineaDescartadaListener(new cTicketVista.OnLineaDescartadaListener() {

            @Override
            public void LineaDescartada(sdTicketLinea sdLinea) {
            }
        });

        //Botón cancelar
        BT_CANCEL = (LinearLayout) findViewById(R.id.kiosk_button_cancel);
        BT_CANCEL.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "kiosk_button_sales_cancel", ""));
        BT_CANCEL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DescartarTicket();
            }
        });

        BT_PREVIEW = (LinearLayout) findViewById(R.id.kiosk_button_check);
        BT_PREVIEW.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "kiosk_button_sales_review", ""));
        BT_PREVIEW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RunProductPopup(null);
            }
        });

        CTICKET.setOnShowCabeceraCallback(new cTicketVista.iShowCabeceraCallback() {
            @Override
            public void showCabecera(final sdTicket ticket) {
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        // The label and animation change only when the formatted total differs, so
                        // a repeated header refresh does not bounce the button.
                        String texto = cMain.nFormat.format(ticket.GetCabecera().getImporte().doubleValue());
                        String actual = ((TextView) findViewById(R.id.kiosk_button_check_text)).getText().toString();
                        if(!pBasics.isEquals(texto, actual)) {
                            ((TextView) findViewById(R.id.kiosk_button_check_text)).setText(texto);

                            Animation a = AnimationUtils.loadAnimation(pKioskSales.this, R.anim.bounce);
                            a.setInterpolator(new pBounceInterpolator(0.2, 20));
                            BT_PREVIEW.startAnimation(a);
                        }
                    }
                });

            }
        });

        UpdatePreviewButton();

        AdjustSizes();

        cPersistKiosk.cKioskImages images = cPersistKiosk.getDefinedImages();

        if (images != null) {

            if (images.banner != null) {
                ImageView left_image = (ImageView) findViewById(R.id.kiosk_image_banner);
                left_image.setImageDrawable(pImage.GetImagefromBytes(images.banner, this));

                // setElevation exists only from API 21.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    CardView card = (CardView) findViewById(R.id.kiosk_card_banner);
                    card.setElevation(15);
                }

            }

        }

        return true;
    }

    /**
     * In forced portrait, except on a plus-mini kiosk, sets banner 40 sp, icons 35 dp square and
     * button texts 18 sp. Otherwise only the banner is set to 40 sp.
     */
    private void AdjustSizes() {

        if (pBasics.isForcedPortrait()) {

            if (!pBasics.isPlusMiniKiosk()) {

                ((TextView) findViewById(R.id.kiosk_text_banner)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);

                //Iconos
                ((ImageView) findViewById(R.id.kiosk_button_cancel_image)).setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this,35), pBasics.dpToPx(this,35)));
                ((ImageView) findViewById(R.id.kiosk_button_check_image)).setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this,35), pBasics.dpToPx(this,35)));

                ((TextView) findViewById(R.id.kiosk_button_cancel_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                ((TextView) findViewById(R.id.kiosk_button_check_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }

        } else {

            ((TextView) findViewById(R.id.kiosk_text_banner)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);

        }
    }

    /**
     * Minus button handling: removes one line of CODART, skipping lines in state "D". If any
     * matching line has modifiers or suplementos, nothing is deleted and the product popup opens
     * instead. Example: plain lines A, A, A deletes the third A. If the second A has a modifier,
     * descartar stays false from then on, so the popup opens even though descartado still points
     * at the first A.
     */
    protected void RemoveUnitProducto(String CODART, cPersistArticulos.cArticulo sdArticulo) {
        cCommon.ClearSIOTOAST();
        if (!LOADED)
            return;

        // Holds the ticket's line lock for the whole scan and delete. TICKET is non-null here only
        // because LOADED was checked above.
        synchronized(TICKET.lineasLockObject) {
            boolean ENCONTRADO = false;
            boolean descartar = true;
            sdTicketLinea descartado = null;
            for (sdTicketLinea LINEAACTUAL : TICKET.GetLineasTicket()) {

                // Lines in state "D" are not counted as matches.
                if (pBasics.isEquals("D", LINEAACTUAL.getEstado()))
                    continue;

                // The last removable match wins, so removing a unit takes the most recently listed
                // plain line.
                if (pBasics.isEquals(CODART, LINEAACTUAL.getCodigoArticulo())) {
                    if (LINEAACTUAL.getModificadores() != null && LINEAACTUAL.getModificadores().size() > 0)
                        descartar = false;

                    if (LINEAACTUAL.getSuplementos() != null && LINEAACTUAL.getSuplementos().size() > 0)
                        descartar = false;

                    //Mientras se pueda descartar, se guarda la última línea encontrada
                    if (descartar)
                        descartado = LINEAACTUAL;

                    ENCONTRADO = true;
                }
            }

            // A CODART with no matching line leaves the ticket unchanged.
            if (ENCONTRADO == true) {
                if (descartar) {
                    if (descartado != null) {
                        CTICKET.DeleteLinea(descartado, false);
                    }
                }
                else {
                    RunProductPopup(CODART);
                }
            }
        }
    }

    /**
     * Shows an initial zero total until showCabecera writes the formatted ticket amount.
     */
    private void UpdatePreviewButton() {

        //Ponemos una primera vez el total a 0
        TextView t = (TextView) findViewById(R.id.kiosk_button_check_text);
        if (t != null)
            t.setText("0€");
    }

}
