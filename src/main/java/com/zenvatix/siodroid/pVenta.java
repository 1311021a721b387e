package com.zenvatix.siodroid;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.cCustomViewPager;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.devices.gsDeviceDRA;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siobase.components.devices.gsDeviceVFD;
import com.zenvatix.siobase.components.devices.gsDeviceWAN;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.components.cAdSales;
import com.zenvatix.siodroid.components.cBotoneraTicket;
import com.zenvatix.siodroid.components.cBotoneraVentaInferior;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.components.cVentaProductos;
import com.zenvatix.siodroid.components.dProductoLinea;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.exporters.cExporterPaymentSkeleton;
import com.zenvatix.siodroid.helpers.cBusqueda;
import com.viewpagerindicator.CirclePageIndicator;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.concurrent.Semaphore;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.zenvatix.siobase.components.devices.gsDeviceTEF;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.exporters.cExporterIPAY;
import java.util.TimerTask;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.commons.persistence.cCacheImpuestos;
import com.zenvatix.siodroid.commons.persistence.cCacheTarifa;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.components.cVentaProductosAdapterItem;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.helpers.cVentaSelectorZona;
import java.util.ArrayList;
import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siobase.components.gsKeyboardPanelKey;
import com.zenvatix.siodroid.exporters.siomonitor.common.cSiomonitorCommon;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;
import android.database.Cursor;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDevicePRTStatus;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.commons.persistence.cPersistTiposServicio;
import com.zenvatix.siodroid.database.cDBDivisas;
import com.zenvatix.siodroid.database.cPersistMedios;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.pPipes;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.helpers.cVentaSecureExit;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.fiscalization.Transmission;
import com.zenvatix.siodroid.helpers.cVentaCambioNombreTicket;
import java.io.IOException;
import android.graphics.drawable.Drawable;
import com.zenvatix.siodroid.helpers.cVentaGermanWork;
import android.app.Activity;
import android.graphics.Bitmap;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.components.viewlib.CustomViewEngine;
import com.zenvatix.siobase.components.viewlib.TemplateManager;
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.commons.structs.ZData;
import com.zenvatix.siodroid.exporters.siomonitor.common.cSiomonitorCurrentTurno;
import com.zenvatix.siodroid.exporters.siomonitor.common.cSiomonitorNextTurno;
import com.zenvatix.siodroid.exporters.siomonitor.structs.cTurnoData;
import com.zenvatix.siodroid.helpers.cEndSaleBox;

/**
 * Sales screen for one receipt. It is opened with CAJA, ZONA, PUESTO and CODIGO extras, and
 * optionally AUTOCREATE and ASK_USER.
 *
 * Pantalla de venta. Cabecera + productos + ticket. Pantallas chica/grande.
 *
 * Sales screen that recovers the open ticket of a post (puesto) or creates a new one for it, and
 * can launch product creation for an unknown code.
 *
 * Sales screen. It builds the ticket key panel cMV, and on isPlus8Inch devices also a lower panel
 * cMI. Key presses are routed to ticket and till actions.
 *
 * Sales screen. The fast-payment flow below allows only one charge at a time and shows a busy
 * indicator while it runs.
 *
 * Point-of-sale activity: exiting with a password, handling actions from the action bar,
 * and processing barcodes read by the scanner.
 *
 * Ticket sale screen. The method shown closes it: it saves or unlocks the ticket, then finishes
 * with result code 1 and the extras CAJA, CODIGO and LASTACTION.
 *
 * Sales screen actions on the ticket being edited and on the last charged ticket: reprint, email,
 * gift ticket, employee X report and proforma.
 */
public class pVenta
        extends cSiodroidActivity {
    private static final int MAX_AVAILABLE = 1;
    static Integer ACTIVITY_CREATE = Integer.valueOf(0);
    /**
     * Static, so every instance of this screen shares one lock around IOB.
     */
    /*
     * DECLARATIONS
     */
    /**
     * Static lock guarding show and destroy of IOB, shared by every instance.
     */
    /**
     * Static, so every instance shows and destroys the busy indicator under the same lock.
     */
	/**
	 * Lock object for creating IOB, so that only one busy indicator is ever shown even if two
	 * scans race.
	 */
	/**
	 * This lock is static, so every instance of the screen shares it when destroying the busy
	 * indicator.
	 */
	/**
	 * Bloqueo para el acceso al indicador IOB
	 */
    private static final Object IOBOBJECT = new Object();
    public static final String TAG = "pVenta";
    gsActionBar BBAR;
	/**
	 * Caja del Ticket, Ticket y Caja con la que se abre la pVenta
	 */
    private String CAJA;
    private Integer CODIGO;
    private cVentaProductos CPRODUCTOS;
    /*
     * WIDGETS
     */
    /**
     * Ticket visual
     */
	/**
	 * Vista que se esta mostrando
	 */
    private cTicketVista CTICKET;
    private dProductoLinea LPRODUCTO;
    //Parametros de entrada
    private String PUESTO;
    /**
     * Kept as a field, not a local, because the zone selector assigns it inside its handler and
     * the query callbacks read it later; a local captured by them would have to be effectively
     * final.
     */
    private String RecoverOrCreateTicket_ZONA;
	/**
	 * Ticket que se esta mostrando
	 */
    private sdTicket TICKET;
    private String ZONA;
    private cBusqueda cBUSQUEDAGLOBAL;
    private cBotoneraVentaInferior cMI;
    private cBotoneraTicket cMV;
    RelativeLayout MAINLAYOUT;
    cCustomViewPager vPager;
	/**
	 * Pages of the compact slider: index 0 holds the ticket, index 1 holds the products.
	 */
    LinearLayout[] LL = new LinearLayout[2];
	/*************
	 * Only Compact Screen
	 *///region Only Compact Screen
    CirclePageIndicator indicator;
    sliderPagerAdapter vPageAdapter;
    protected Intent callingIntent;
    private Context context;
    private Boolean AUTOCREATE = false;
    /**
     * When not empty, this overrides cMV.getDefaultKeyboard() as the page the panel opens on.
     */
    private String LAST_KEYBOARD_STATE = "";
	/**
	 * The last family selected in the product grid.
	 */
    private String FAMILIA = "";
    /**
     * Stays false until a non-null ticket has been read.
     *
	 * Cash, FastCash, Recover, Descartar and Enter do nothing while this is false.
     *
	 * Variable a cierto si estan cargados los datos
     */
    private boolean LOADED = false;
    protected boolean SAVED = false;
    public boolean IS_COBRANDO_NOW = false;
    //AUTOCREACION DE UN PRODUCTO
    public boolean IS_CREANDO_NOW = false;
    public boolean IS_CLIENTE_NOW = false;
    private boolean ASK_USER = false;
	/**
	 * Busy indicator. It is shown only when null, so at most one is open through these paths.
	 *
     * Null whenever no busy indicator is showing. It is set and cleared only inside IOBOBJECT.
	 *
	 * Stays null until the first busy indicator is shown; it is read and written only under
	 * IOBOBJECT.
	 *
	 * Indicator de acciones por IOB
	 */
    inoutBusy IOB = null;
    boolean ISKEYBOARDVISIBLE = false;
    Timer countdownIPAYTimer = null;
    /**
     * 60000 ms, i.e. 60 seconds.
     */
    long countdownIPAYDelay = 60000;
    boolean isIPAYConfigured = false;
    Timer autoCloseVentaTimer = null;
    //region SYNC STUFF

    Object SYNCSETSEMAPHORE = new Object();
	/**
	 * The payment keys wait while this is true.
	 */
    boolean ISPAYTRANSMIITING = false;
    /**
     * Re-entrancy flag for "continuar". It is set before the exit or delete starts and cleared
     * only once finish() has been requested, so extra taps in between are ignored.
     *
	 * Every exit path of CerrarPantalla_Internal sets this back to false, including failures and
	 * the case with no ticket view.
     */
    private boolean GUARDANDO_TICKET = false;
    public static interface CreatePopupViewListener {
        void OnShow(gsActionBar Bbar);
    }

    gsDeviceVFD DeviceVFD;
    gsDeviceWAN DeviceWAN;
    gsDeviceSCN DeviceSCN;
    gsDeviceDRA DeviceDRA;
    /**
     * Card-reader input: a card that matches a client is set on the ticket first, and only then is
     * it tried as a user login. Reads are ignored until LOADED is true. The work is posted to
     * MAINLAYOUT so the lookups and dialogs run on the UI thread.
     */
    gsBaseDevice.OnSerialReceiverListener DeviceWAN_OnAsyncDataReceived = new gsBaseDevice.OnSerialReceiverListener() {
        public void onSerialReceived(final String CADENA) {
            resetAutoCloseVentaTimer();

            if (LOADED == false)
                return;

            if (MAINLAYOUT == null)
                return;

            MAINLAYOUT.post(new Runnable() {
                @Override
                public void run() {
                    // A card that resolves to a client never reaches the user lookup below. With
                    // no TICKET open, the client match is consumed silently.
                    ContentValues CodeEntry = cTicket.GetClienteByTarjeta(CADENA);

                    if (CodeEntry != null) {
                        if (TICKET != null)
                            CTICKET.setCliente(CodeEntry);
                        return;
                    }
                    CodeEntry = cTicket.GetUsuarioByTarjeta(CADENA);
                    if (CodeEntry != null) {
                        // A user whose "T" access type differs from the current cMain.TRAINING is
                        // refused. Logging in by card therefore never switches between training
                        // and normal mode.
                        boolean isTraining = CodeEntry.getAsString("TipoAcceso").equals("T");

                        if (cMain.TRAINING != isTraining) {
                            gsAbstractMessage ddm = new gsAbstractMessage(context);
                            ddm.setKind(pEnum.MensajeKind.Alert);
                            ddm.setMessage(cCommon.getLanguageString(R.string.Tipo_de_usuario_no_compatible));
                            ddm.setExtendedInfo("");
                            ddm.Run();
                            return;
                        }

                        cMain.USUARIO = CodeEntry.getAsString("Codigo");
                        cMain.USUARIO_NOMBRE = CodeEntry.getAsString("Nombre");
                        cMain.USUARIO_FOTO = CodeEntry.getAsByteArray("Imagen");
                        if (CodeEntry.getAsString("TipoAcceso").equals("T")) {
                            cMain.TRAINING = true;
                        } else {
                            cMain.TRAINING = false;
                        }
                        gsSioToast.ShowLoginLongToast(cCommon.getLanguageString(R.string.loginexito));
                        cCommon.ReplicateUser();

                        //Guardamos el codigo del usuario
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cMain.context);
                        SharedPreferences.Editor ed = prefs.edit();
                        ed.putString("lastuser", CodeEntry.getAsString("Codigo"));
                        ed.commit();

                        // Runs after the user globals have changed, so anything read afterwards
                        // refers to the new cMain.USUARIO.
                        cDBUsuarios.ClearPermissions();

                        // The open ticket's creator is restamped with the user who just logged in.
                        if (TICKET != null)
                            TICKET.GetCabecera().setUsuarioCreacion(cMain.USUARIO);
                    } else {
                        gsAbstractMessage ddm = new gsAbstractMessage(context);
                        ddm.setKind(pEnum.MensajeKind.Alert);
                        ddm.setMessage(cCommon.getLanguageString(R.string.La_tarjeta_no_continene_una_codificacion_valida));
                        ddm.setExtendedInfo("");
                        ddm.Run();
                        return;
                    }
                }
            });
        }
    };


    /**
     * Proximity-reader variant of the card handler. It differs in handling the empty sequence and
     * in parking the receipt when a card is not recognised.
     */
    cCommon.IPRXReceiver DevicePRX_OnAsyncDataReceived = new cCommon.IPRXReceiver() {
        public void DataReceived(final String CADENA) {
            resetAutoCloseVentaTimer();

            if (LOADED == false)
                return;

            if (MAINLAYOUT == null)
                return;

            MAINLAYOUT.post(new Runnable() {
                @Override
                public void run() {
                    ContentValues CodeEntry = cTicket.GetClienteByTarjeta(CADENA);

                    if (CodeEntry != null) {
                        if (TICKET != null)
                            CTICKET.setCliente(CodeEntry);
                        return;
                    }

                    // The empty sequence from the reader triggers the configured sales-screen
                    // behaviour, except for ADMIN, who is never logged out this way.
                    if (pBasics.isEquals(cCommon.GetPRXEmptySequence(), CADENA)) {
                        if (pBasics.isEquals(cMain.USUARIO, "ADMIN"))
                            return;

                        // The callback is removed before parking, so further reads are not handled
                        // by this screen while it closes.
                        if (cCommon.IsPRXDeviceConfigured())
                            cCommon.RemovePRXDeviceCallback(DevicePRX_OnAsyncDataReceived);
                        switch (cCommon.GetPRXSalesScreenBehavior()) {
                            case ParkReceipt:
                                Action_Park(true);
                                cMain.USUARIO = "";
                                cMain.USUARIO_NOMBRE = "";
                                cMain.USUARIO_FOTO = null;
                                return;
                            case TenderReceipt:
                                // A receipt with at least one line goes to payment. An empty one
                                // is parked like ParkReceipt.
                                if ((TICKET != null) && (TICKET.GetLineasTicket().size() > 0)) {
                                    // Both timers are stopped first so neither fires while the
                                    // payment screen is open.
                                    disableAutoCloseVentaTimer();
                                    disableIPAYTimer();
                                    ShowFastCobro(false);
                                } else {
                                    Action_Park(true);
                                    cMain.USUARIO = "";
                                    cMain.USUARIO_NOMBRE = "";
                                    cMain.USUARIO_FOTO = null;
                                }
                                return;
                            default:
                                break;
                        }
                    }

                    CodeEntry = cTicket.GetUsuarioByTarjeta(CADENA);
                    if (CodeEntry != null) {
                        boolean isTraining = CodeEntry.getAsString("TipoAcceso").equals("T");

                        if (cMain.TRAINING != isTraining) {
                            gsAbstractMessage ddm = new gsAbstractMessage(context);
                            ddm.setKind(pEnum.MensajeKind.Alert);
                            ddm.setMessage(cCommon.getLanguageString(R.string.Tipo_de_usuario_no_compatible));
                            ddm.setExtendedInfo("");
                            ddm.RunNoModal();
                            return;
                        }

                        cMain.USUARIO = CodeEntry.getAsString("Codigo");
                        cMain.USUARIO_NOMBRE = CodeEntry.getAsString("Nombre");
                        cMain.USUARIO_FOTO = CodeEntry.getAsByteArray("Imagen");
                        if (CodeEntry.getAsString("TipoAcceso").equals("T")) {
                            cMain.TRAINING = true;
                        } else {
                            cMain.TRAINING = false;
                        }
                        gsSioToast.ShowLoginLongToast(cCommon.getLanguageString(R.string.loginexito));
                        cCommon.ReplicateUser();

                        //Guardamos el codigo del usuario
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cMain.context);
                        SharedPreferences.Editor ed = prefs.edit();
                        ed.putString("lastuser", CodeEntry.getAsString("Codigo"));
                        ed.commit();

                        cDBUsuarios.ClearPermissions();

                        if (TICKET != null)
                            TICKET.GetCabecera().setUsuarioCreacion(cMain.USUARIO);
                    } else {
                        gsAbstractMessage ddm = new gsAbstractMessage(context);
                        ddm.setKind(pEnum.MensajeKind.Alert);
                        ddm.setMessage(cCommon.getLanguageString(R.string.La_tarjeta_no_continene_una_codificacion_valida_para_usarse_en_el_empleado_));
                        ddm.setExtendedInfo("");
                        // Whatever the dialog result, an unrecognised card parks the receipt and
                        // clears the logged-in user once the message is dismissed.
                        ddm.setOnDialogResult(new gsAbstractMessage.OnDialogResult() {
                            @Override
                            public void onResult(Object Sender, Boolean Result) {
                                Action_Park(true);
                                cMain.USUARIO = "";
                                cMain.USUARIO_NOMBRE = "";
                                cMain.USUARIO_FOTO = null;
                            }
                        });
                        ddm.RunNoModal();
                        return;
                    }
                }
            });
        }
    };
    LinearLayout rootView, keyboardView, mCabecera;
    boolean isScreenNormal = true;
    /**
     * Two-page adapter over LL. Pages are the fixed LinearLayouts, so the count is always
     * LL.length.
     */
	/*************
	 * End Only Compact Screen
	 */
	//endregion

	/**
	 * Slider class adapter
	 * 
	 */
    
    /**
     * Serves the two layouts in LL as pages; every slot must hold a non-null LinearLayout before
     * the pager asks for it.
     */
    private class sliderPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // LL has a fixed length of 2, so the count is always 2.
            return LL.length;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Added at index 0; the pager tells pages apart through isViewFromObject, not by child
            // order.
            // The page is inserted at child index 0, not at its position; pages are matched by
            // identity in isViewFromObject.
            // Both entries of LL must be set before the pager instantiates a page, or a null view
            // is added.
            LinearLayout ll = LL[position];
            ((ViewPager)container).addView(ll,0);
            return ll;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView((LinearLayout)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Reference comparison: each page view is its own key object.
            return (view==(LinearLayout)object);
        }

        @Override
        public void finishUpdate(View container) {}

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {}

        @Override
        public Parcelable saveState() {
            // Returning null means the pager keeps no adapter state across recreation.
            // Returning null means no pager state is saved or restored.
            // No pager state is saved or restored across recreation.
            return null;
        }

        @Override
        public void startUpdate(View container) {}
    }

    /**
     * Lets the ticket view pause the auto-close timer and restart it from zero.
     */
    //Timer actions of the ticket view
    cTicketVista.OnActionsListener ParkActions = new cTicketVista.OnActionsListener() {
        @Override
        public void onStopTimer() {
            disableAutoCloseVentaTimer();
        }

        @Override
        public void onStartTimer() {
            resetAutoCloseVentaTimer();
        }
    };

    gsActionBar ABAR = null;
    /**
     * Single permit, non-fair.
     *
	 * One permit, released when the tender screen returns (request 20).
     */
    private Semaphore semaphoreTender = new Semaphore(1, false);
    /**
     * Single permit, fair, so waiting threads acquire it in arrival order.
     *
     * One permit with fair ordering. Every fast charge takes it with tryAcquire, so the UI thread
     * never blocks on it. Each path that ends a charge gives the permit back, together with the
     * busy indicator.
     */
    private final Semaphore available = new Semaphore(MAX_AVAILABLE, true);
    protected cCobroRapido.FastCobroKindEnum mFastCobroKind = cCobroRapido.FastCobroKindEnum.NotAnalyzed;
    cExporterPaymentSkeleton mEXPY = null;
//region POPUP
    gsAction.OnActionListener OALIST = new gsAction.OnActionListener() {
        @Override
        public void onDoAction(gsAction action, String s, String s1) {
            DoPopupAction(action);
        }

        @Override
        public void onChangeEnabled(gsAction action) {}
    };
    CreatePopupViewListener onCreatePopupViewListener = null;
    private String CURRENT_TURNO = "";

    /**
     * Order matters: the extras must be read before SetScreenView, and the demo check runs before
     * any ticket is created or shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, TAG + ": onCreate()");
        super.onCreate(savedInstanceState);

        context = this;
        SetTitle(R.string.tituloventa);

        //Inicializamos las variables
        CAJA = this.getIntent().getStringExtra("CAJA");
        ZONA = this.getIntent().getStringExtra("ZONA");
        PUESTO = this.getIntent().getStringExtra("PUESTO");
        // Read as int with default 0 and boxed into CODIGO, so it is never null.
        CODIGO = this.getIntent().getIntExtra("CODIGO", 0);
        AUTOCREATE = this.getIntent().getBooleanExtra("AUTOCREATE", false);
        ASK_USER = this.getIntent().getBooleanExtra("ASK_USER", false);
        LAST_KEYBOARD_STATE = "";

        sHelpCaption = "Ayuda___Venta";
        sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Sales);


        // If the layout cannot be built, the screen is closed and no ticket, action bar or reader
        // setup happens.
        if (!SetScreenView()) {
            ForceCerrarPantalla();
        } else {
            UpdateScreenOrientation();
            // Card and proximity reads are ignored until this becomes true.
            LOADED = false;


            // En modo demo se limita el numero de tickets por dia
            boolean MAYNOTE = false;
            // Demo limit when the connection is not local. The key is the day as yyyyMMdd in the
            // "licensedef" preferences, and every onCreate that reaches this point counts,
            // including reopening an existing ticket. The first of the day stores 1, and the 21st
            // stores 21, which exceeds 20 and blocks.
            if (cMain.isDemo && (cCore.ConnectionKind != cCore.ConnectionKindEnum.local)) {
                SimpleDateFormat formateadorUS = new SimpleDateFormat("yyyyMMdd");
                String DateTemp = formateadorUS.format(new Date());

                int TICKETDAY = 1;
                SharedPreferences prefs = cMain.context.getSharedPreferences("licensedef", Context.MODE_PRIVATE);
                if (!prefs.contains(DateTemp)) {
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putInt(DateTemp, 1);
                    ed.commit();
                } else {
                    // The default 0 only applies if the key vanished between contains() and
                    // getInt(); the count then restarts at 1.
                    TICKETDAY = prefs.getInt(DateTemp, 0);
                    TICKETDAY += 1;
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putInt(DateTemp, TICKETDAY);
                    ed.commit();
                }

                // Over the limit the screen closes when the message is acknowledged. The
                // ticket-loading block below is skipped, but the action bar is still set up.
                if (TICKETDAY > 20) {
                    MAYNOTE = true;

                    pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {
                            ForceCerrarPantalla();
                        }
                    });
                    pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("MAX_DAY_TICKETS"));

                    SetActionBar();
                }
            }

            if (!MAYNOTE) {
                if (ASK_USER == false) {

                    // CODIGO -1 means a new ticket. Any other value, including the default 0 when
                    // the extra is absent, loads the ticket with that code.
                    if (CODIGO == -1) {
                        if (AUTOCREATE == true) {
                            //Bloqueamos la pantalla y esperamos 500 milisegundos y luego ejecutamos la creacion del ticket
                            findViewById(R.id.venta_cabecera).postDelayed(new Runnable() {
                                public void run() {
                                    synchronized (IOBOBJECT) {
                                        if (IOB == null)
                                            IOB = inoutBusy.show(pVenta.this, true);
                                    }
                                    CTICKET.CreateNewTicket(ZONA, PUESTO, CAJA);
                                }
                            }, 500);
                        } else {
                            // Only this path sets LOADED here. The auto-create and show-ticket
                            // paths leave card input ignored.
                            CTICKET.PreCreateNewTicket(ZONA, PUESTO, CAJA);

                            //Si esta configurado el stock en ventas, recalculamos el stock
                            if ("S".equals(gsConfigData.GetConfig("CLNT", "STOCKENVENTA")))
                                cPersistFamilias.RecalculateStocks();

                            LOADED = true;
                        }

                        // On screens under 8 inches the pager opens on its second page.
                        if (!pBasics.isPlus8Inch()) {
                            if (vPager != null)
                                vPager.setCurrentItem(1);
                        }
                    } else {
                        // Without a ticket object, the ticket is loaded by CAJA and CODIGO after
                        // the same 500 ms delay and busy overlay.
                        if (TICKET == null) {
                            Log.d(TAG, "Ticket = null");
                            //Bloqueamos la pantalla y recuperamos el ticket pasados 500 milisegundos
                            findViewById(R.id.venta_cabecera).postDelayed(new Runnable() {
                                public void run() {
                                    synchronized (IOBOBJECT) {
                                        if (IOB == null)
                                            IOB = inoutBusy.show(pVenta.this, true);
                                    }
                                    CTICKET.ShowTicket(CAJA, CODIGO);
                                }
                            }, 500);
                        } else {
                            Log.d(TAG, "Ticket != null");
                            synchronized (IOBOBJECT) {
                                if (IOB == null)
                                    IOB = inoutBusy.show(this, true);
                            }
                            CTICKET.ShowTicket(TICKET);
                        }
                    }
                } else {
                    // When ASK_USER is set, no ticket is loaded here. The login screen is opened
                    // with request code 55.
                    Intent lduTemp = new Intent(this, pLoginNew.class);
                    lduTemp.putExtra("INSIDEPLANO", true);
                    startActivityForResult(lduTemp, 55);
                }

                SetActionBar();

                createNfcDispatchSystem();

                // The callback removes itself first, so it acts only once.
                cCommon.setOnCheckExpiredDemoCallback(new cCommon.OnCheckExpiredDemoCallback() {
                    @Override
                    public void ExpiredDemoChecked(boolean Success) {
                        cCommon.removeOnCheckExpiredDemoCallback();
                        if (Success == false) {
                            if (cMain.currentPragma.ONLYDEMO) {
                                // CANCEL opens the sales website and then kills the process. OK
                                // kills the process. NEUTRAL opens backup/restore with request
                                // code 33333 and keeps the app running.
                                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.BUY_APP_QUESTION), context, cCommon.getLanguageString("Boton_Salir"), cCommon.getLanguageString("Boton_Comprar"), cCommon.getLanguageString("Boton_Copias"), new pQuestion.OnDialogResult() {
                                    @Override
                                    public void onResult(Object Sender, pQuestion.DialogResult Result) {
                                        if (Result == pQuestion.DialogResult.CANCEL) {
                                            cAdSales.GotoWebpage(context, cCommon.GetSalesWebsite());
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                        } else if (Result == pQuestion.DialogResult.OK) {
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                        } else if (Result == pQuestion.DialogResult.NEUTRAL) {
                                            Intent pBCK = new Intent(pVenta.this, pBackupRestore.class);
                                            pBCK.putExtra("PERMISOS", 0);
                                            startActivityForResult(pBCK, 33333);
                                        }
                                    }
                                });
                            } else {
                                // OK opens the licence page through the maintenance launcher with
                                // request code 32. Any other result kills the process.
                                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_introducir_ahora_el_codigo_de_licencia_definitiva__), context, new pQuestion.OnDialogResult() {
                                    @Override
                                    public void onResult(Object Sender, pQuestion.DialogResult Result) {
                                        if (Result == pQuestion.DialogResult.OK) {
                                            Intent pEntraCodigoDefinitivo = new Intent(context, pMantenimientosLauncher.class);
                                            Bundle lduBundle = new Bundle();
                                            pEntraCodigoDefinitivo.putExtra("LAUNCH", cCommon.AssistPagesEnum.Licencia.value());
                                            startActivityForResult(pEntraCodigoDefinitivo, 32);
                                        } else {
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Cancel, purge and null the field, so it can be called repeatedly and a later reset can
     * create a fresh Timer. It does nothing when no timer exists.
     */
    public void disableAutoCloseVentaTimer() {
        if (autoCloseVentaTimer != null) {
            autoCloseVentaTimer.cancel();
            autoCloseVentaTimer.purge();
            autoCloseVentaTimer = null;
        }
    }

    public void resetAutoCloseVentaTimer()
    {
        // Cancels any pending park first, so only one countdown is ever live and each reset starts
        // it from zero.
        disableAutoCloseVentaTimer();

        // AUTOPARK is read as seconds despite the variable name: "30" schedules the park after 30
        // * 1000 = 30000 ms. A value that is not a number leaves 0, and no timer is created.
        String MILISECONDS = gsConfigData.GetConfig("CLNT", "AUTOPARK");
        if (pBasics.isNotNullAndEmpty(MILISECONDS)) {
            Integer MILLISECONDS_NUMBER = 0;
            try {
                MILLISECONDS_NUMBER =  Integer.valueOf(MILISECONDS);
            } catch (Exception e) {

            }

            if (MILLISECONDS_NUMBER > 0) {
                autoCloseVentaTimer = new Timer();
                autoCloseVentaTimer.schedule(new TimerTask() {
                    @Override
                    public void run() { new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Action_Park(false);
                        }
                    }); } }, MILLISECONDS_NUMBER * 1000);
            }
        }
    }

    public void disableIPAYTimer() {
        if (isIPAYConfigured && countdownIPAYTimer != null) {
            countdownIPAYTimer.cancel();
            countdownIPAYTimer.purge();
            countdownIPAYTimer = null;
        }
    }

    public void resetIPAYTimer() {
        if (isIPAYConfigured && countdownIPAYTimer != null) {
            countdownIPAYTimer.cancel();
            countdownIPAYTimer.purge();
            countdownIPAYTimer = null;
        }

        if (isIPAYConfigured) {
            countdownIPAYTimer = new Timer();
            // Repeats every countdownIPAYDelay ms, with the first run one full delay after
            // scheduling: 60000 gives a run at 60 s, 120 s, and so on. The task runs on the Timer
            // thread, not the UI thread.
            countdownIPAYTimer.schedule(new TimerTask() {
                @Override
                public void run() { {
                    try {
                        final gsDeviceTEF TEF = dDevices.LoadDeviceTEF();
                        if (TEF != null) {
                            final cExporterPaymentSkeleton PE = cExporterPaymentSkeleton.instantiatePayment(TEF.getDeviceModel().getDeviceCode(), TEF.getPort());
                            if (PE != null) {
                                PE.startPaymentProcedure(context);
                                PE.setInvoiceNumber("0001");
                                PE.setSilenced(true);
                                PE.setOnExporterPaymentCallBack(new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
                                    @Override
                                    public void onResult(Object sender, cExporterPaymentSkeleton.PaymentResult result, String text, int sign, cTicket.PaymentStructCommon payment, sdTicketPago sdPayment) {
                                        synchronized (SYNCSETSEMAPHORE) {
                                            ISPAYTRANSMIITING = false;
                                        }
                                    }
                                });
                                PE.mCallerActivity = pVenta.this;

                                // The flag is cleared by the result callback or by the catch
                                // below. Either one lets the next tick run a new test.
                                while (true) {
                                    synchronized (SYNCSETSEMAPHORE) {
                                        if (!ISPAYTRANSMIITING) { ISPAYTRANSMIITING = true; break; }
                                    }
                                    Thread.sleep(100, 0);
                                }
                                PE.doTest(context, 1.0, -1);
                            }
                        }

                    }catch (Exception ex) {
                        synchronized (SYNCSETSEMAPHORE) {
                            ISPAYTRANSMIITING = false;
                        }
                    }
                }
                }}, countdownIPAYDelay, countdownIPAYDelay);}
    }

    @Override
    public void onResume() {
        super.onResume();

        OpenDevices();

        // OpenDevices must run first, because it sets isIPAYConfigured, which decides whether this
        // timer is created at all.
        resetIPAYTimer();
        resetAutoCloseVentaTimer();

        SAVED=false;
    }

    @Override
    public void onPause() {

        if(cMV!=null)
        {
            // Keeps the panel's current region so it can be restored when the screen comes back.
            LAST_KEYBOARD_STATE=cMV.getRegionActual();
        }

        CloseDevices();

        Log.d("pVenta", "pVenta: onPause() isFinishing is " + String.valueOf(this.isFinishing()));

        // SAVED stops onStop from saving the same ticket a second time; onResume clears it again.
        // No save happens while a ticket is being created, a login is running or a client is being
        // chosen.
        if (CTICKET!=null && TICKET != null && !SAVED && !IS_CREANDO_NOW && ! CTICKET.IS_LOGEANDO_NOW && !IS_CLIENTE_NOW) {
            CTICKET.SaveTicketAndLockNoKitchen();
            SAVED=true;
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        Log.d("pVenta", "pVenta: onStop() isFinishing is " + String.valueOf(this.isFinishing()));
        super.onStop();

        // Unlike onPause, this also skips the save while a payment is in progress.
        if (CTICKET!=null && TICKET != null && !SAVED && !IS_COBRANDO_NOW && !IS_CREANDO_NOW && ! CTICKET.IS_LOGEANDO_NOW && !IS_CLIENTE_NOW) {
            CTICKET.SaveTicketAndLockNoKitchen();
        }
    }

    @Override
    public void onRestart() {
        Log.d("pVenta", "pVenta: onRestart() isFinishing is " + String.valueOf(this.isFinishing()));
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        Log.d("pVenta", "pVenta: onDestroy() isFinishing is " + String.valueOf(this.isFinishing()));
        // Cancels both timers so no park or payment test fires after the activity is gone.
        disableIPAYTimer();
        disableAutoCloseVentaTimer();
        ISKEYBOARDVISIBLE = false;
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        resetAutoCloseVentaTimer();
        // Returning false leaves the touch unhandled; the call is only here to restart the
        // auto-park countdown.
        return false;
    }

    // IF THE USER WORKS WITH THE APP
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        resetAutoCloseVentaTimer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        cCommon.ClearSIOTOAST();

        resetAutoCloseVentaTimer();

        // Aquí se puede detectar el valor del lector
        char charCode = (char) event.getUnicodeChar();
        Integer intCode = Integer.valueOf(charCode);
        Log.d("pVenta", "Carácter SCANNER leido: " + intCode);

        // Si se sale por back button
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            // GUARDANDO_TICKET stops repeated back presses while a close is in progress. It is set
            // only once the screen has loaded, and cleared when the close finishes or is abandoned.
            if (GUARDANDO_TICKET) return true;

            if (!LOADED) return true;

            GUARDANDO_TICKET = true;

            if (cMain.currentPragma.ISKIOSK) {
                DoActionExitWithPWD();
                return true;
            }

            if (TICKET != null) {
                // A ticket with no lines is deleted rather than kept. The caller gets result 1
                // with LASTACTION "D" and an empty CAJA and CODIGO 0.
                if (TICKET.GetLineasTicket().size() == 0) {
                    if (this.TICKET != null) {
                        cDBTicket.cCommDeleteTicket dtc = new cDBTicket.cCommDeleteTicket();
                        cDBTicket.cCommDeleteTicketData d = new cDBTicket.cCommDeleteTicketData();
                        d.TRAINING =cMain.TRAINING;
                        d.CAJA = TICKET.GetCabecera().getCaja();
                        d.CODIGO = TICKET.GetCabecera().getNumticket();
                        d.USUARIO = cMain.USUARIO;
                        // Without the override-lock permission, the delete is limited to tickets
                        // this user owns.
                        d.ONLYOWNER = cTicket.getzTicket().isUserLockEnabledString(cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_OVERRIDETICKETLOCK));

                        dtc.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                            @Override
                            public void onCompleted(syTickets.syResult result, sdTicket value) {
                                // The delete completes off the UI thread, so closing the views and
                                // finishing are posted to the main looper.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callingIntent =new Intent();
                                        callingIntent.putExtra("CAJA", "");
                                        callingIntent.putExtra("CODIGO", 0);
                                        callingIntent.putExtra("LASTACTION","D");

                                        TICKET=null;

                                        if (CTICKET!=null) {
                                            CTICKET.CloseView();
                                            CTICKET.Destroy();
                                        }
                                        CTICKET= null;

                                        setResult(1, callingIntent);
                                        finish();

                                        GUARDANDO_TICKET = false;
                                    }
                                });
                            }
                        });
                        dtc.execute(d);

                    } else {
                        callingIntent =new Intent();
                        callingIntent.putExtra("CAJA", "");
                        callingIntent.putExtra("CODIGO", 0);
                        callingIntent.putExtra("LASTACTION", "D");

                        TICKET=null;

                        if (CTICKET!=null) {
                            CTICKET.CloseView();
                            CTICKET.Destroy();
                        }
                        CTICKET= null;

                        setResult(1, callingIntent);
                        finish();

                        GUARDANDO_TICKET = false;
                    }
                    return true;
                } else {
                    CerrarPantalla("P", true);
                    return true;
                }
            } else {
                CerrarPantalla("P", true);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return super.dispatchKeyEvent(event);
        } else {
            // Only key-up events are acted on; key-down events fall through to the final return
            // and are swallowed, so each scanner character is appended once.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

                    if (GUARDANDO_TICKET) return true;

                    if (!LOADED) return true;

                    GUARDANDO_TICKET = true;

                    if (cMain.currentPragma.ISKIOSK) {
                        DoActionExitWithPWD();
                        return true;
                    }

                    if (TICKET != null) {
                        if (TICKET.GetLineasTicket().size() == 0) {
                            if (this.TICKET != null) {
                                cDBTicket.cCommDeleteTicket dtc = new cDBTicket.cCommDeleteTicket();
                                cDBTicket.cCommDeleteTicketData d = new cDBTicket.cCommDeleteTicketData();
                                d.TRAINING =cMain.TRAINING;
                                d.CAJA = TICKET.GetCabecera().getCaja();
                                d.CODIGO = TICKET.GetCabecera().getNumticket();
                                d.USUARIO = cMain.USUARIO;
                                d.ONLYOWNER = cTicket.getzTicket().isUserLockEnabledString(cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_OVERRIDETICKETLOCK));

                                dtc.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                    @Override
                                    public void onCompleted(syTickets.syResult result, sdTicket value) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {

                                                callingIntent =new Intent();
                                                callingIntent.putExtra("CAJA", "");
                                                callingIntent.putExtra("CODIGO", 0);
                                                callingIntent.putExtra("LASTACTION","D");

                                                TICKET=null;

                                                if (CTICKET!=null) {
                                                    CTICKET.CloseView();
                                                    CTICKET.Destroy();
                                                }
                                                CTICKET= null;

                                                setResult(1, callingIntent);
                                                finish();

                                                GUARDANDO_TICKET = false;
                                            }
                                        });
                                    }
                                });
                                dtc.execute(d);

                            } else {
                                callingIntent =new Intent();
                                callingIntent.putExtra("CAJA", "");
                                callingIntent.putExtra("CODIGO", 0);
                                callingIntent.putExtra("LASTACTION", "D");

                                TICKET=null;

                                if (CTICKET!=null) {
                                    CTICKET.CloseView();
                                    CTICKET.Destroy();
                                }
                                CTICKET= null;

                                setResult(1, callingIntent);
                                finish();

                                GUARDANDO_TICKET = false;
                            }
                            return true;
                        } else {
                            CerrarPantalla("P", true);
                            return true;
                        }
                    } else {
                        CerrarPantalla("P", true);
                        return true;
                    }
                }

                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    Log.d("pVenta", "Carácter SCANNER dispatchKeyEvent: KEYCODE_ENTER");
                    // A scanner's terminating Enter is turned into the panel's own Enter action,
                    // which submits the accumulated code.
                    cMV.SimulateKeyPress("Enter");
                    return true;
                }

                char scancode = (char) event.getUnicodeChar();
                Integer intCode = Integer.valueOf(scancode);
                // Drops NUL and all control characters up to carriage return. Scanner line ends
                // come through the ENTER branch above instead.
                if (intCode <= 13) return true;
                if (intCode == 10) return true;
                if (intCode == 13) return true;

                // Aquí se puede detectar el valor del lector
                if ((event.getKeyCode() == KeyEvent.KEYCODE_SHIFT_LEFT) || (event.getKeyCode() == KeyEvent.KEYCODE_SHIFT_RIGHT)
                        || (event.getKeyCode() == KeyEvent.KEYCODE_CTRL_LEFT) || (event.getKeyCode() == KeyEvent.KEYCODE_CTRL_RIGHT)
                        || (event.getAction() != KeyEvent.ACTION_UP) || (event.isCtrlPressed()) || (scancode == 0))
                    return true;

                // Scanner input arrives as separate key events, so each printable character is
                // appended to the current value of the ticket button panel.
                String oldValue = cMV.getValueAsString();
                cMV.setValue(oldValue + scancode);
            }
            return true;
        }
    }

    public void OpenDevices() {
        DeviceVFD = dDevices.LoadDeviceVFD();
        DeviceDRA = dDevices.LoadDeviceDRA();
        DeviceSCN = dDevices.LoadDeviceSCN();
        DeviceWAN = dDevices.LoadDeviceWAN();

        if (DeviceDRA != null) {
            DeviceDRA.OpenPort();
        }

        if (DeviceSCN != null) {
            DeviceSCN.setOnSerialReceiverListener(new gsBaseDevice.OnSerialReceiverListener() {
                @Override
                public void onSerialReceived(String _Text) {
                    ExternalBarcodeReaded(_Text);
                }
            });

            DeviceSCN.InitAsync();
        }

        if (DeviceWAN != null) {
            DeviceWAN.OpenPort();
            DeviceWAN.setOnSerialReceiverListener(new gsBaseDevice.OnSerialReceiverListener() {
                @Override
                public void onSerialReceived(final String CADENA) {

                    // Card reads before the screen has loaded are dropped. After loading, the
                    // lookup and client change are posted to the layout's UI thread.
                    if (!LOADED) return;
                    MAINLAYOUT.post(new Runnable() {
                        @Override
                        public void run() {
                            ContentValues CV = cTicket.GetClienteByTarjeta(CADENA);
                            // An unknown card returns null and leaves the current client
                            // unchanged.
                            if(CV!=null)
                            {
                                CTICKET.setCliente(CV);
                            }
                        }
                    });
                }
            });
            DeviceWAN.InitAsync();
        }

        // isIPAYConfigured is true only when a payment terminal is configured and its model can be
        // created by the IPAY exporter. It controls whether the periodic test timer runs.
        gsDeviceTEF TEF = dDevices.LoadDeviceTEF();
        if(TEF!=null)
        {
            if(cExporterIPAY.isInstanciable(TEF.getDeviceModel().getDeviceCode()))
            {
                isIPAYConfigured = true;
            }
            else
            {
                isIPAYConfigured = false;
            }
        } else {
            isIPAYConfigured = false;
        }

        if (cCommon.IsPRXDeviceConfigured())
            cCommon.AddPRXDeviceCallback(DevicePRX_OnAsyncDataReceived);
    }

    public void CloseDevices() {
        if (DeviceVFD != null) {
            DeviceVFD.ClosePort();
            DeviceVFD.DisposePort();
            DeviceVFD = null;
        }

        if (DeviceDRA != null) {
            DeviceDRA.ClosePort();
            DeviceDRA.DisposePort();
            DeviceDRA = null;
        }

        // The scanner is only stopped here, not released. OpenDevices loads a new instance on the
        // next resume.
        if (DeviceSCN != null) {
            DeviceSCN.CloseAsync();
        }

        if (DeviceWAN != null) {
            DeviceWAN.CloseAsync();
            DeviceWAN.setOnSerialReceiverListener(null);
            DeviceWAN.ClosePort();
            DeviceWAN.DisposePort();
            DeviceWAN = null;
        }

        if (cCommon.IsPRXDeviceConfigured())
            cCommon.RemovePRXDeviceCallback(DevicePRX_OnAsyncDataReceived);
    }

    public void VFD_Clear() {
        if (DeviceVFD != null) DeviceVFD.Command_SendClear();
    }

    public void DRA_OpenDrawer() {
        if (DeviceDRA != null) DeviceDRA.Command_OpenDrawer();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    private void SetScreenNormal() {
        if (pBasics.IsFullSize() && !pBasics.isForcedPortrait()) {
            int PADS = pBasics.DPtoPixels(10);
            // isScreenNormal makes the swap happen only once, so the two panels are not removed
            // and re-added on every call. The product panel is still updated each time.
            if (!isScreenNormal) {
                LinearLayout LL = findViewById(R.id.LinearLayout1);
                RelativeLayout VL = findViewById(R.id.venta_lyleft);
                LinearLayout VT = findViewById(R.id.venta_lyopticket);

                LL.removeAllViews();

                // The ticket panel gets 10 dp of padding on every side except the one that faces
                // the product panel. Reverse mode mirrors this.
                VT.setPaddingRelative(0, PADS, PADS, PADS);

                LL.addView(VL);
                LL.addView(VT);

                isScreenNormal = true;
            }
            CPRODUCTOS.SetScreenNormal();
        }
    }

    private void SetScreenReverse() {
        if (pBasics.IsFullSize() && !pBasics.isForcedPortrait()) {
            int PADS = pBasics.DPtoPixels(10);
            if (isScreenNormal) {

                LinearLayout LL = findViewById(R.id.LinearLayout1);
                RelativeLayout VL = findViewById(R.id.venta_lyleft);
                LinearLayout VT = findViewById(R.id.venta_lyopticket);

                VT.setPaddingRelative(PADS, PADS, 0, PADS);

                LL.removeAllViews();

                LL.addView(VT);
                LL.addView(VL);

                isScreenNormal=false;
            }
            CPRODUCTOS.SetScreenReverse();
        }
    }

    protected void UpdateScreenOrientation()
    { 
        if (cDBUsuarios.isReverseUsuario()) {
            SetScreenReverse();
        } else {
            SetScreenNormal();
        }
    }

	//This will inflate the views for the full size or the compact screen
	private boolean SetScreenView(){
    	//region Inflate layout
    	if (!pBasics.IsFullSize()){
    		setContentView(R.layout.ventasimple);
    	}else{
    		setContentView(R.layout.venta);
    	}
    	
    	//Get Orientation
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay();
        int orientation = cMain.context.getResources().getConfiguration().orientation;

    	if (!pBasics.IsFullSize()){
            MAINLAYOUT = (RelativeLayout) findViewById(R.layout.venta);
    	}else{
            MAINLAYOUT = (RelativeLayout) findViewById(R.layout.venta);
    	}

		mCabecera = (LinearLayout) findViewById(R.id.venta_cabecera);
		MountCabecera(context,mCabecera);

        //endregion
    	
    	//region FULLSCREEN
	    if (pBasics.isPlus8Inch()){

            //region INITIALIZE KEYBOARD WITH PERSISTED CONFIG
	    	boolean bisLarge = pBasics.isEquals(gsConfigData.GetConfig("CAJA", "KEYBOARDKEYSIZE"), "S");
	    	//endregion

	    	//region Set FIXED WEIGHT
	    	//If Resolution is correct
	    	if (((findViewById(R.id.venta_lyarticulos) != null) && (findViewById(R.id.venta_lyopticket) != null)
	    			)){
	    		//recalculate
	    		if (bisLarge){
		    		try{
		    			((LinearLayout.LayoutParams) ((findViewById(R.id.venta_lyleft))).getLayoutParams()).weight = 6;
		    			((LinearLayout.LayoutParams) ((findViewById(R.id.venta_lyopticket))).getLayoutParams()).weight = 4;
		    		}catch (Exception e){
		    			pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.incorrectresolution));
		    			return false;
		    		}
	    		}
	    	}else{
    			pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.incorrectresolution));
    			return false;
    	    	
	    	}
	    	//endregion

	    	//region Inicialize productos visualcomponent
	    	CPRODUCTOS = new cVentaProductos(context);
	    	
	    	CPRODUCTOS.setOrdenCocinaCallback(new cVentaProductos.iOrdenCocinaCallback(){
				@Override
				public void onSelect(String strSelected) {
					// Kitchen-order selections are ignored until the ticket view exists. In the
					// full-size path it is created after the product grid.
					if (CTICKET!=null) CTICKET.setCurrentOrdenCocina(strSelected);
				}
	    	});
	    	
	    	CPRODUCTOS.CreateVisualComponent((LinearLayout)findViewById(R.id.venta_lyarticulos),this);
	    	//endregion
	    	
	    	//region Set ArticuloClick listener
	    	CPRODUCTOS.setOnProductoListener(new cVentaProductos.OnProductoListener() {
                @Override
                public void onFamiliaSelect(String strFamilia) {
                	cCommon.ClearSIOTOAST();
                	resetAutoCloseVentaTimer();
                	FAMILIA = strFamilia;
                }
                
                @Override
                public void onArticuloSelect(String strArticuloCode,cPersistArticulos.cArticulo R,String strFlags) {
                	cCommon.ClearSIOTOAST();
                	resetAutoCloseVentaTimer();
                	
                	if (LOADED){
                		AddProducto(strArticuloCode,R,strFlags);
                	}
                }
                @Override
                public void onArticuloLongSelect(cVentaProductosAdapterItem VALUE,cPersistArticulos.cArticulo Ra) {
                	cCommon.ClearSIOTOAST();
                	resetAutoCloseVentaTimer();
                	
                	// Kiosk mode never opens the long-press popup.
                	if ((LOADED) && (!cMain.currentPragma.ISKIOSK)){
                		ShowLongClickPopup(VALUE,Ra);
                	}
                }
                
				@Override
				public void onCreateArticulo(String strArticuloCode) {
                	resetAutoCloseVentaTimer();

					CreateProducto(strArticuloCode);
				}
	    	});
	    	//endregion
	    	
			//region Timer to show families
			Handler timerHandler3 = new Handler(Looper.getMainLooper());
			timerHandler3.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (CPRODUCTOS != null){
						try{
							CPRODUCTOS.ExecuteFamiliaSeleccion("*****");
						}catch(Exception e) {}
					}
				}
			}, 300);
			//endregion
			
		    CTICKET = new cTicketVista(context);
        	CTICKET.PARENTACTIVITY = this;
        	CTICKET.ReadOnly=false;
        	
        	//region Set timer actions
        	CTICKET.setOnActionsListener(ParkActions);
        	//endregion
        	
        	CTICKET.CreateVisualComponent((LinearLayout)findViewById(R.id.venta_lyticket));
	    	
    	    //region Force familias and products
        	CTICKET.setOnRefreshCallback(new cTicketVista.iRefreshCallback() {
				@Override
				public void onForceFamiliasProducts() {
					resetAutoCloseVentaTimer();
					ForceRefreshBotonera();
				}
        	});
    	    //endregion

    	    //region Set ticket Listener
        	CTICKET.setOnTicketListener(new cTicketVista.OnTicketListener() {
				@Override
				public boolean onLineClicked(sdTicketLinea linea) {
                	cCommon.ClearSIOTOAST();
					resetAutoCloseVentaTimer();

					// An empty keyboard returns false, so the click is not reported as handled.
					// With any entry, the keyboard is cleared and true is returned, even when
					// permission or a price check refuses the change.
					if (!KB_IsEmpty()){
						//If Percent
						if (KB_IsPercent()){
							if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_DESCUENTOS)){
								pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.usuarionoautorizado));
								
								KB_Clear();
								
								return true;
							}
							
							// Discounts are accepted only from 0 to 100 inclusive. Anything else
							// is rejected and the entry is cleared.
							if ((KB_GetPercent() < 0) || (KB_GetPercent() > 100)){
								pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.Descuento_No_Permitido));

								KB_Clear();
								
								return true;
							}
							
							// Lines marked as invitation ("S") keep their discount. The typed
							// percent is discarded.
							if (!pBasics.isEquals(linea.getInvitacion(),"S")){
								linea.Freeze();
								
				            	linea.setPorcentajeDescuento(KB_GetPercent());
								
								//ImporteNeto
				            	if (cCacheTarifa.GetTarifaIVAINCLUIDO(linea.TicketRef.GetCabecera().getTarifa()))
				            		linea.setImporteTotal(cDBTicket.GetPriceTotal(linea.getCodigoArticulo(), TICKET.GetCabecera().getTarifa(),null,linea.getImporteArticulo(),TICKET.GetCabecera(),linea.getUnidades(),linea.getPorcentajeDescuento()));
								else
				            		linea.setImporteTotal(cDBTicket.GetPriceTotal(linea.getCodigoArticulo(), TICKET.GetCabecera().getTarifa(),null,linea.ImporteArticuloBase,TICKET.GetCabecera(),linea.getUnidades(),linea.getPorcentajeDescuento()));
								
								linea.UnFreeze();
							}
							KB_Clear();
							
							return true;
						}
						
						//If Units
						if (KB_IsUnits()){
							//Check permission
							if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_MODIFICARLINEAS)){
								pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.usuarionoautorizado));
								
							}
							else{
								
								// A typed 0 units marks the line as deleted ("D") and does not set
								// units to 0. This needs UP_BORRARLINEAS on top of
								// UP_MODIFICARLINEAS.
								if (KB_GetUnits()==0){
									//Check if user can delete
									if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_BORRARLINEAS)){
										linea.Freeze();
										linea.setEstado("D");
										linea.UnFreeze();
									}else{
										pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.usuarionoautorizado));
									}
								}else{
									
									//Check sign
									if (!gsRegionData.GetConfigBoolean("PLUS_MINUS")){
										float total = TICKET.GetCabecera().getImporte();
										if ((total > 0) && (KB_GetUnits() * linea.getImporteArticulo() < 0)){
											cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas positivas"), null, cCore.context);
											
											// Returns without KB_Clear, so the typed entry stays
											// on the keyboard.
											return true;
										}else if ((total < 0) && (KB_GetUnits() * linea.getImporteArticulo() > 0)){
											cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas negativas"), null, cCore.context);
											
											return true;
										}
									}
									
									//If decreases duplicate line
									if (KB_GetUnits() < linea.getUnidades()){
										sdTicketLinea NewR = new sdTicketLinea();
										NewR.Freeze();
										cTicket.getzTicket().DuplicateLinea(linea, NewR);

										//the new line holds the removed units as deleted
										NewR.setEstado("D");
										NewR.setUnidades(linea.getUnidades()-KB_GetUnits());
										NewR.Freeze();
										TICKET.AddTicketLineaNoNotifyCreation(NewR);
										// The split line is numbered with the list size after it
										// was added, so it lands last. A ticket that had 4 lines
										// numbers it 5.
										NewR.setLinea(TICKET.GetLineasTicket().size());
										NewR.setEstado("D");
										NewR.UnFreezeNoMessage();
									}
									
                                    linea.Freeze();
									linea.setUnidades(KB_GetUnits());
									
									//ImporteNeto
                                    if (cCacheTarifa.GetTarifaIVAINCLUIDO(linea.TicketRef.GetCabecera().getTarifa()))
                                        linea.setImporteTotal(cDBTicket.GetPriceTotal(linea.getCodigoArticulo(), TICKET.GetCabecera().getTarifa(),null,linea.getImporteArticulo(),TICKET.GetCabecera(),linea.getUnidades(),linea.getPorcentajeDescuento()));
                                    else
                                        linea.setImporteTotal(cDBTicket.GetPriceTotal(linea.getCodigoArticulo(), TICKET.GetCabecera().getTarifa(),null,linea.ImporteArticuloBase,TICKET.GetCabecera(),linea.getUnidades(),linea.getPorcentajeDescuento()));
									
									linea.UnFreeze();
								}
							}
						}
						
						//If PRICE
                        if (KB_IsPrice()){
							cPersistArticulos.cArticulo R2  = cPersistArticulos.generateArticulo(linea.getCodigoArticulo());
							// CanChangePrice may refuse the change. The keyboard is still cleared
							// below.
							if (CTICKET.CanChangePrice(linea.getCodigoArticulo(), true, R2)){
								linea.Freeze();
								
								//Importe linea
								String tarifauuid = TICKET.GetCabecera().getTarifa();
                                // A tax-included tariff stores the typed price as is. Otherwise
                                // taxes are added to it, using the article's UnidadValor from its
                                // database row.
                                if (cCacheTarifa.GetTarifaIVAINCLUIDO(tarifauuid)){
                                	//IVAINCUIDO
                                	linea.setImporteArticulo(KB_GetPrice());
                                }
                                else{
                                	//Get IVA
                                    ContentValues AR = cTicket.GetArticuloByCodigo(linea.getCodigoArticulo());

                                    linea.setImporteArticulo(cCacheImpuestos.getImporteConImpuestos(linea.getCodigoArticulo(), tarifauuid, KB_GetPrice(), TICKET.GetCabecera().getTipoImpuesto(),linea.getUnidades(),AR.getAsFloat("UnidadValor")));
                                }
								
                                //Importe Neto
                                if (cCacheTarifa.GetTarifaIVAINCLUIDO(TICKET.GetCabecera().getTarifa()))
                                    linea.setImporteTotal(cDBTicket.GetPriceTotal(linea.getCodigoArticulo(), TICKET.GetCabecera().getTarifa(),null,linea.getImporteArticulo(),TICKET.GetCabecera(),linea.getUnidades(),linea.getPorcentajeDescuento()));
                                else
                                    linea.setImporteTotal(cDBTicket.GetPriceTotal(linea.getCodigoArticulo(), TICKET.GetCabecera().getTarifa(),null,KB_GetPrice(),TICKET.GetCabecera(),linea.getUnidades(),linea.getPorcentajeDescuento()));
								
								linea.UnFreeze();    			 
							}
						}
						
						KB_Clear();
						
						return true;
					}
					
					return false;
				}
				
				@Override
				public boolean onCabeceraClicked() {
					resetAutoCloseVentaTimer();
					
					// cMV may still be null when the header is clicked. The click is then consumed
					// with no page change.
					if (cMV!=null) cMV.setPage("header");
					
					return true;
				}
	    	    
				@Override
				public void onTicketReaded(sdTicket R) {
					resetAutoCloseVentaTimer();
                	
                	// IOB is released under the static lock before R is checked, so the busy
                	// indicator is gone whether or not a ticket arrived.
                	synchronized(IOBOBJECT){
            			inoutBusy.destroy(IOB);
            			IOB = null;
            		}
                	
                	// A null ticket closes the screen instead of selling on it.
                	if (R == null){
                		ForceCerrarPantalla();
                	}else{
                		TICKET = R;
                		
                		// LOADED gates AddProducto and the long-press popup. Product taps that
                		// arrive before the ticket is read are dropped.
                		LOADED = true;
                    	
                    	//Si tiene configurado verificar stock en venta
                    	if ("S".equals(gsConfigData.GetConfig("CLNT", "STOCKENVENTA"))) 
                    		cPersistFamilias.RecalculateStocks();

    		    		// The current tariff, register and ticket number are set before the
    		    		// product buttons are refreshed.
    		    		cCore.CURRENT_TARIFA = TICKET.GetCabecera().getTarifa();
    		    		
    		    		cCore.CURRENT_TICKET_CAJA = TICKET.GetCabecera().getCaja();
    		    		cCore.CURRENT_TICKET_NUMERO = TICKET.GetCabecera().getNumticket();
						
    		    		//Refresh botoneras
                    	ForceRefreshBotonera();

                	}
				}

				@Override
				public void onTicketSaved() {
					
				}

				@Override
				public void onTicketChanged(sdTicket R) {
					resetAutoCloseVentaTimer();
				}

				@Override
				public void onJornadaClosed() {
					ForceCerrarPantalla();
				}
	    	});
	    	//endregion
	    	
	    	//region Set ticket and actions height
	    	ViewTreeObserver vto = ((LinearLayout)findViewById(R.id.venta_lyopticket)).getViewTreeObserver(); 
				vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

	            @Override
	            public boolean onPreDraw() {
	            	// A height of 0 means layout has not happened yet. The listener stays
	            	// registered and tries again on the next pre-draw.
	            	int h = ((LinearLayout)findViewById(R.id.venta_lyopticket)).getHeight(); //height is ready

	                if (h!=0){
		                // The captured observer may no longer be alive. In that case the listener
		                // is removed from the view's current observer instead.
		                if (vto.isAlive()) {
		                	vto.removeOnPreDrawListener(this);
		                } else {
		                    if (((LinearLayout)findViewById(R.id.venta_lyopticket)) != null) {
		                    		((LinearLayout)findViewById(R.id.venta_lyopticket)).getViewTreeObserver().removeOnPreDrawListener(this);
		                    }
		                }
						
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ((LinearLayout)findViewById(R.id.venta_lyticket)).getLayoutParams();

						if (!pBasics.isForcedPortrait()){
                            // The ticket gets two thirds of the pane minus 20dp, and the actions
                            // get one third. Example: h = 900 px gives 600 px minus 20dp for the
                            // ticket and 300 px for the actions. In forced portrait, the ticket
                            // keeps its layout height.
                            lp.height = (int) ((float) h / 3 * 2) - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
						}																						   
						((LinearLayout)findViewById(R.id.venta_lyticket)).setLayoutParams(lp);
						//set actions height
						LinearLayout.LayoutParams lpA = (LinearLayout.LayoutParams) ((LinearLayout)findViewById(R.id.venta_lyactions)).getLayoutParams();
						lpA.height = (int) ((float) h / 3);																						   
						((LinearLayout)findViewById(R.id.venta_lyactions)).setLayoutParams(lpA);
	                }					
	                
	                // Always true, so the frame is drawn even before the height is known.
	                return true;
	            }
		    });		
	    	//endregion
    	}
    	//endregion
    	//region NOT FULLSCREEN
    	else{
    		//***********************
    		//region Build keyboard & ticket wrapper
    		
    		//region CREATE PAGE INDICATOR
    		indicator = new CirclePageIndicator(context);
    		indicator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    		indicator.setPadding(0, 0, 0, 8);
    		indicator.setBackgroundColor(Color.TRANSPARENT);
    		indicator.setFillColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "indicatorfillcolor", ""));
    		
    		//region Slider
    		//Inicialize slider adapter with 2 pages
    		vPageAdapter = new sliderPagerAdapter();
    		//Inicialize view pager which will contain the 2 pages
    		vPager = new cCustomViewPager(context);
    		
    		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
    				RelativeLayout.LayoutParams.MATCH_PARENT,
    				RelativeLayout.LayoutParams.MATCH_PARENT);

    		vPager.setLayoutParams(lp2);
    		
    		//Set adapter
    		vPager.setAdapter(vPageAdapter);
    		
    		//Set page indicator adapter
    		indicator.setViewPager(vPager);

    		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
    			@Override
    			public void onPageScrollStateChanged(int arg0) {
    			}

    			@Override
    			public void onPageScrolled(int arg0, float arg1, int arg2) {
    			}

    			@Override
    			public void onPageSelected(int arg0) {
    			}
    			
            });
    		
    		//Add indicator
    		((LinearLayout)findViewById(R.id.venta_lyticket)).addView(indicator);
    		//endregion
    		
    		//****************
    		rootView = new LinearLayout(context);
    		rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    		rootView.setOrientation(LinearLayout.VERTICAL);
    		
    		((LinearLayout)findViewById(R.id.venta_lyticket)).addView(rootView);
    		//****************
    		
    		rootView.addView(vPager);
    		//****************
    		
    		keyboardView = new LinearLayout(context);
    		keyboardView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    		keyboardView.setOrientation(LinearLayout.VERTICAL);
    		
    		rootView.addView(keyboardView);
    		//endregion
    		
    		//***********************
    		//region Ticket page
    		LL[0] = new LinearLayout(context);
    		LL[0].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    		LL[0].setOrientation(LinearLayout.VERTICAL);
    		// Side padding is in raw pixels, not dp.
    		LL[0].setPadding(10, 0, 10, 0);
        	
        	CTICKET = new cTicketVista(context);
        	CTICKET.PARENTACTIVITY = this;
        	CTICKET.ReadOnly=false;
        	
        	//region Set timer actions
            CTICKET.setOnActionsListener(ParkActions);
        	//endregion

        	CTICKET.CreateVisualComponent(LL[0]);
        	
    	    //region Force familias and products
        	CTICKET.setOnRefreshCallback(new cTicketVista.iRefreshCallback() {
				@Override
				public void onForceFamiliasProducts() {
					resetAutoCloseVentaTimer();

					ForceRefreshBotonera();
				}
        	});
    	    //endregion
    	    
    	    //region Set ticket Listener
        	CTICKET.setOnTicketListener(new cTicketVista.OnTicketListener() {
				@Override
				public boolean onLineClicked(sdTicketLinea linea) {
					// This compact handler only sets the field. It does no sign check, no split
					// into a deleted line, and no ImporteTotal recalculation. Zero units is not
					// treated as a delete.
					resetAutoCloseVentaTimer();
					
                	cCommon.ClearSIOTOAST();

					if (!KB_IsEmpty()){
						//If Percent
						if (KB_IsPercent()){
							if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_DESCUENTOS)){
								pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.usuarionoautorizado));
								
								KB_Clear();
								
								return true;
							}
							
							if ((KB_GetPercent() < 0) || (KB_GetPercent() > 100)){
								pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.Descuento_No_Permitido));

								KB_Clear();
								
								return true;
							}
							
							if (!pBasics.isEquals(linea.getInvitacion(),"S")){
								linea.Freeze();
								
				            	linea.setPorcentajeDescuento(KB_GetPercent());
								
								linea.UnFreeze();
							}
								
							KB_Clear();
							
							return true;
						}
						
						//If Units
						if (KB_IsUnits()){
							// Typed units are written as is, including 0, whenever
							// UP_MODIFICARLINEAS is granted.
							if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_MODIFICARLINEAS)){
								linea.Freeze();
								
								linea.setUnidades(KB_GetUnits());

								linea.UnFreeze();
							}else{
								pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.usuarionoautorizado));
							}
						}
						
						//If PRICE
                        if (KB_IsPrice()){
							cPersistArticulos.cArticulo R2  = cPersistArticulos.generateArticulo(linea.getCodigoArticulo());
							if (CTICKET.CanChangePrice(linea.getCodigoArticulo(), true, R2)){
								linea.Freeze();
								
								//Importe linea
								String tarifauuid = TICKET.GetCabecera().getTarifa();
                                if (cCacheTarifa.GetTarifaIVAINCLUIDO(tarifauuid)){
                                	//IVAINCUIDO
                                	linea.setImporteArticulo(KB_GetPrice());
                                }
                                else{
                                	//Get IVA
                                    ContentValues AR = cTicket.GetArticuloByCodigo(linea.getCodigoArticulo());

                                    linea.setImporteArticulo(cCacheImpuestos.getImporteConImpuestos(linea.getCodigoArticulo(), tarifauuid, KB_GetPrice(), TICKET.GetCabecera().getTipoImpuesto(),linea.getUnidades(),AR.getAsFloat("UnidadValor")));
                                }
								
								linea.UnFreeze();    			 
							}
						}
						
						KB_Clear();
						
						return true;
					}
					
					return false;
				}
				
				@Override
				public boolean onCabeceraClicked() {
					// Unlike the full-size handler, this one does not reset the auto-close timer.
					if (cMV!=null) cMV.setPage("header");
					
					return true;
				}
	    	    
				@Override
				public void onTicketReaded(sdTicket R) {
					resetAutoCloseVentaTimer();
                	
                	synchronized(IOBOBJECT){
            			inoutBusy.destroy(IOB);
            			IOB = null;
            		}
                	
                	if (R == null){
                		ForceCerrarPantalla();
                	}else{
                		TICKET = R;
                		
                		LOADED = true;
                    	
                    	//to allow change product
                    	if (LPRODUCTO!=null) LPRODUCTO.setTicket(TICKET);
                    	
                    	//Si tiene configurado verificar stock en venta
                    	if ("S".equals(gsConfigData.GetConfig("CLNT", "STOCKENVENTA"))) 
                    		cPersistFamilias.RecalculateStocks();
                    	
    		    		cCore.CURRENT_TARIFA = TICKET.GetCabecera().getTarifa();
    		    		
    		    		cCore.CURRENT_TICKET_CAJA = TICKET.GetCabecera().getCaja();
    		    		cCore.CURRENT_TICKET_NUMERO = TICKET.GetCabecera().getNumticket();
    		    		
    		    		//Refresh botoneras
                    	ForceRefreshBotonera();
                	}
				}

				@Override
				public void onTicketChanged(sdTicket R) {
					resetAutoCloseVentaTimer();
				}

				@Override
				public void onTicketSaved() {
				}

				@Override
				public void onJornadaClosed() {
					ForceCerrarPantalla();
				}
	    	});
	    	//endregion
	    	
	    	//*************
	    	//region Remove the pre-draw listener once drawn
		    ViewTreeObserver vto = LL[0].getViewTreeObserver(); 
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

	            @Override
	            public boolean onPreDraw() {
	                // The listener is removed on the first pre-draw and does nothing else with the
	                // layout.
	                if (vto.isAlive()) {
	                	vto.removeOnPreDrawListener(this);
	                } else {
	                    if (LL[0] != null) {
	                    	LL[0].getViewTreeObserver().removeOnPreDrawListener(this);
	                    }
	                }
					
	                int h = LL[0].getHeight(); //height is ready
					
	            	return true;
	            }
		    });		
	    	//endregion
		    //****************
		    LL[1] = new LinearLayout(context);
		    LL[1].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		    LL[1].setOrientation(LinearLayout.VERTICAL);
		    LL[1].setPadding(10, 0, 10, 0);

		    // Inflated with attachToRoot false so that LL[1] gets the view through the explicit
		    // addView.
		    final RelativeLayout mProductos = (RelativeLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.productos, LL[1], false);
		    LL[1].addView(mProductos);			
    		
			//region Create Productos Opts (linea.setProducto ++ --)
			LPRODUCTO = new dProductoLinea(context,(RelativeLayout)mProductos.findViewById(R.id.productos_linea));
			LPRODUCTO.setLineOptions(new dProductoLinea.iLineOptions(){

				@Override
				public void onLinePlus(sdTicketLinea R) {
					resetAutoCloseVentaTimer();
					
					CTICKET.IncProducto(R, 1f);
				}

				@Override
				public void onLineMinus(sdTicketLinea R) {
					resetAutoCloseVentaTimer();
					
					CTICKET.IncProducto(R, -1f);
				}
				
				@Override
				public void onLineVoid(sdTicketLinea R) {
					resetAutoCloseVentaTimer();
					
					CTICKET.DeleteLinea(R);
				}
				
			});
			LPRODUCTO.Initialize();
			//endregion
			
			CPRODUCTOS = new cVentaProductos(context);

	    	CPRODUCTOS.setOrdenCocinaCallback(new cVentaProductos.iOrdenCocinaCallback(){
				@Override
				public void onSelect(String strSelected) {
					if (CTICKET!=null) CTICKET.setCurrentOrdenCocina(strSelected);
				}
	    	});
	    	
			// The grid is handed whatever TICKET holds now. The read ticket is assigned later in
			// onTicketReaded.
			CPRODUCTOS.SetTicket(TICKET);
			
			// A failure building the grid is reported as an incorrect resolution and stops setup.
			try{
				CPRODUCTOS.CreateVisualComponent((LinearLayout)mProductos.findViewById(R.id.productos_grid),this);
				}catch (Exception e){
					pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.incorrectresolution));
					return false;
			    }
	    	
	    	CPRODUCTOS.setOnProductoListener(new cVentaProductos.OnProductoListener() {
                @Override
                public void onFamiliaSelect(String strFamilia) {
                	resetAutoCloseVentaTimer();
                	
                	cCommon.ClearSIOTOAST();

                	FAMILIA = strFamilia;
                }
                
                @Override
                public void onArticuloSelect(String strArticuloCode,cPersistArticulos.cArticulo R,String strFlags) {
                	resetAutoCloseVentaTimer();
                	
                	cCommon.ClearSIOTOAST();

                	if (LOADED){
                		AddProducto(strArticuloCode,R,strFlags);
                	}
                }
                @Override
                public void onArticuloLongSelect(cVentaProductosAdapterItem VALUE,cPersistArticulos.cArticulo Ra) {
                	resetAutoCloseVentaTimer();
                	
                	cCommon.ClearSIOTOAST();
                	
                	if ((LOADED) && (!cMain.currentPragma.ISKIOSK)){
                		ShowLongClickPopup(VALUE,Ra);
                	}
                }
                
				@Override
				public void onCreateArticulo(String strArticuloCode) {
					resetAutoCloseVentaTimer();

					CreateProducto(strArticuloCode);
				}
	    	});

            // Links the ticket view to the line-options panel so line selections can reach it.
            CTICKET.PRODUCTOLINEA = LPRODUCTO;

	    	//Show Familias
			CPRODUCTOS.ExecuteFamiliaSeleccion("*****");
    	}
    	
    	// Both branches either created CTICKET or returned false, so it is non-null here.
    	CTICKET.setOnLineaDescartadaListener(new cTicketVista.OnLineaDescartadaListener() {
            @Override
            public void LineaDescartada(sdTicketLinea R) {
				resetAutoCloseVentaTimer();

            }
        });
    	
		CreateVisualComponents();
		
		SetVentaActions();
		
		return true;    	
	}


    //Recarga las familias de la botonera de venta (solo en neo_cli_market)
    private void ForceRefreshBotonera(){
        if (psCommon.currentPragma.PRAGMAKIND==pPragma.pragmaKindEnum.neo_cli_market){
            cPersistFamilias.Initialize();

            // Throws ClassCastException if the application object is not a cMain.
            cMain applCtx = (cMain) context.getApplicationContext();
            applCtx.ventaFamiliasAdapter.RefreshElements();
            applCtx.ventaFamiliasAdapter.notifyDataSetInvalidated();

            CPRODUCTOS.RefreshCurrentSelectionFamiProd();
        }
    }


    private void CreateProducto(String codigo_producto){
        // Raised before the activity starts, so it is already true when the result for request
        // code 103 comes back.
        IS_CREANDO_NOW = true;

        Intent intent = new Intent(this, pMantenimientosSelector.class);
        Bundle bundle = new Bundle();

        // The page value is passed boxed as an Integer, so the receiver must read it with the
        // matching type.
        intent.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Articulos.value()));
        intent.putExtra("DATAEXTRA", codigo_producto);
        intent.putExtra("ALLOWRESIZE", true);
        intent.putExtra("AUTOCREATE", true);

        // 103 is the request code that identifies this creation when the result is delivered.
        startActivityForResult(intent, 103);
    }

    /*
     * MANAGEMENT
     */
    protected void RecoverOrCreateTicket(final String PCODE)
    {
        // Without a ticket view nothing can be shown, so only the busy indicator is removed.
        if(CTICKET==null){
            synchronized(IOBOBJECT){
                if(IOB!=null) inoutBusy.destroy(IOB);
                IOB=null;
            }

            return;
        }

        CTICKET.ShowEmptyTicket();
        // Listeners are detached before the reference is dropped so the old ticket no longer
        // notifies this screen.
        if(TICKET!=null)TICKET.clearAllListeners();
        CTICKET.TICKET=null;
        TICKET=null;
        // A null code leaves the empty ticket on screen and starts no query.
        if(PCODE==null) return;

        final String CODIGO = PCODE;

        // The split is on the first '*': "12*B" gives post "12" and zone "B"; any further '*'
        // stays in the zone part. These locals shadow the PUESTO and ZONA fields.
        if (CODIGO.contains("*"))
        {
            final String PUESTO = CODIGO.substring(0,CODIGO.indexOf("*"));
            final String ZONA = CODIGO.substring(CODIGO.indexOf("*")+1);

            if (!cTicket.isZonaExists(ZONA)){
                pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Codigo_Zona_Inexistente));
                // Unknown zone or post gives a pre-created ticket with null zone and post, where
                // the query paths use empty strings.
                CTICKET.PreCreateNewTicket(null,null,CAJA);
                return;
            }

            if (!cTicket.IsPuestoExists(ZONA,PUESTO)){
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Codigo_Puesto_Inexistente));
                CTICKET.PreCreateNewTicket(null,null,CAJA);
                return;
            }

            cDBTicket.cCommGetPuestoIsFreeData params = new cDBTicket.cCommGetPuestoIsFreeData();
            cDBTicket.cCommGetPuestoIsFree thread  = new cDBTicket.cCommGetPuestoIsFree();

            params.TRAINING=cMain.TRAINING;
            params.ZONA=ZONA;
            params.PUESTO=PUESTO;



            thread.setOnGetPuestoIsFreeListener(new cDBTicket.cCommGetPuestoIsFree.OnGetPuestoIsFreeListener() {
                @Override
                public void onGetPuestoIsFreeReceived(Boolean result) {

                    synchronized(IOBOBJECT){
                        // In this branch the busy indicator is removed as soon as the free/busy
                        // answer arrives, before the ticket lookup runs.
                        inoutBusy.destroy(IOB);
                        IOB = null;
                    }

                    // false means the post is occupied, so its stored ticket is fetched and shown;
                    // true means it is free and the user is asked.
                    if (result== false){
                        //El puesto está ocupado: se recupera su ticket
                        cDBTicket.cCommGetTicketByPuestoData params = new cDBTicket.cCommGetTicketByPuestoData();
                        cDBTicket.cCommGetTicketByPuesto thread  = new cDBTicket.cCommGetTicketByPuesto();

                        params.TRAINING=cMain.TRAINING;
                        params.ZONA=ZONA;
                        params.PUESTO=PUESTO;

                        thread.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                            @Override
                            public void onCompleted(syTickets.syResult pResult, sdTicket pTicket) {

                                synchronized(IOBOBJECT){
                                    inoutBusy.destroy(IOB);
                                    IOB=null;
                                }

                                if (pResult == syTickets.syResult.syOK) {
                                    if (pTicket != null) {
                                        CTICKET.ShowTicket(pTicket.GetCabecera().getCaja(), pTicket.GetCabecera().getNumticket());
                                    } else {
                                        CTICKET.PreCreateNewTicket("", "", CAJA);
                                    }
                                } else {
                                    CTICKET.PreCreateNewTicket("", "", CAJA);
                                }

                            }
                        });

                        thread.execute(params);

                        // An empty ticket is shown while the lookup runs; onCompleted replaces it
                        // with the found ticket or keeps an empty one.
                        CTICKET.PreCreateNewTicket("", "", CAJA);
                    } else {
                        pQuestion.RunNoModal(
                                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(R.string._Desea_crear_un_nuevo_ticket_en_este_puesto__),
                                context,
                                new pQuestion.OnDialogResult() {
                                    @Override
                                    public void onResult(Object argument, pQuestion.DialogResult result) {
                                        if (result == pQuestion.DialogResult.OK){
                                            CTICKET.PreCreateNewTicket(ZONA, PUESTO, CAJA);
                                            // Pre-creation sets the view up for the zone and post;
                                            // creation follows only after the user accepts.
                                            CTICKET.CreateNewTicket(ZONA,PUESTO,CAJA);
                                        } else {
                                            CTICKET.PreCreateNewTicket("", "", CAJA);
                                        }
                                    }
                                }
                        );
                    }
                }
            });

            thread.execute(params);


            synchronized(IOBOBJECT){
                // The null check keeps a single indicator even if one is already up; the callbacks
                // above destroy it.
                if(IOB==null)  IOB  = inoutBusy.show(this,true);
            }


            return;
        }


        // Reset for the plain post code case; it is filled once the zone is known.
        RecoverOrCreateTicket_ZONA="";

        if (!cTicket.IsPuestoExists(CODIGO)){
            pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.Codigo_Puesto_Inexistente));
            CTICKET.PreCreateNewTicket(null,null,CAJA);
            return;
        }

        // A post code may exist in several zones; exactly one match is used directly, any other
        // count, zero included, goes to the zone selector.
        ArrayList<ContentValues> vals = cTicket.GetZonasByCodigoPuesto(CODIGO);
        if (vals.size()==1){

            RecoverOrCreateTicket_ZONA = vals.get(0).getAsString("Codigo");

            cDBTicket.cCommGetPuestoIsFreeData params = new cDBTicket.cCommGetPuestoIsFreeData();
            cDBTicket.cCommGetPuestoIsFree thread  = new cDBTicket.cCommGetPuestoIsFree();

            params.TRAINING=cMain.TRAINING;
            params.ZONA=RecoverOrCreateTicket_ZONA;
            params.PUESTO=CODIGO;

            thread.setOnGetPuestoIsFreeListener(new cDBTicket.cCommGetPuestoIsFree.OnGetPuestoIsFreeListener() {
                @Override
                public void onGetPuestoIsFreeReceived(Boolean result) {

                    if (result==false){
                        //El puesto está ocupado: se recupera su ticket
                        cDBTicket.cCommGetTicketByPuestoData params = new cDBTicket.cCommGetTicketByPuestoData();
                        cDBTicket.cCommGetTicketByPuesto thread  = new cDBTicket.cCommGetTicketByPuesto();

                        params.TRAINING=cMain.TRAINING;
                        params.ZONA=RecoverOrCreateTicket_ZONA;
                        params.PUESTO=CODIGO;

                        thread.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                            @Override
                            public void onCompleted(syTickets.syResult pResult, sdTicket pTicket) {

                                // Here the indicator stays up through both queries and is removed
                                // only when the ticket lookup completes.
                                synchronized(IOBOBJECT){
                                    inoutBusy.destroy(IOB);
                                    IOB=null;
                                }

                                if (pResult == syTickets.syResult.syOK) {
                                    if (pTicket != null) {
                                        CTICKET.ShowTicket(pTicket.GetCabecera().getCaja(), pTicket.GetCabecera().getNumticket());
                                    } else {
                                        CTICKET.PreCreateNewTicket("", "", CAJA);
                                    }
                                } else {
                                    CTICKET.PreCreateNewTicket("", "", CAJA);
                                }

                            }
                        });

                        CTICKET.PreCreateNewTicket("", "", CAJA);

                        thread.execute(params);

                    } else {
                        // Free post: the indicator is removed before the question is shown so it
                        // does not cover the dialog.
                        synchronized(IOBOBJECT){
                            inoutBusy.destroy(IOB);
                            IOB=null;
                        }


                        pQuestion.RunNoModal(
                                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(R.string._Desea_crear_un_nuevo_ticket_en_este_puesto__),
                                context,
                                new pQuestion.OnDialogResult() {
                                    @Override
                                    public void onResult(Object argument, pQuestion.DialogResult result) {
                                        if (result == pQuestion.DialogResult.OK){
                                            CTICKET.PreCreateNewTicket(RecoverOrCreateTicket_ZONA, CODIGO, CAJA);
                                            CTICKET.CreateNewTicket(RecoverOrCreateTicket_ZONA, CODIGO, CAJA);
                                        } else {
                                            CTICKET.PreCreateNewTicket("", "", CAJA);
                                        }
                                    }
                                }
                        );
                    }
                }
            });

            thread.execute(params);


            synchronized(IOBOBJECT){
                if(IOB==null)  IOB  = inoutBusy.show(pVenta.this,true);
            }

            return;
        }

        // si hay mas de una zona mostraremos un cuadro para elegir *********************************
        cVentaSelectorZona zonas = new cVentaSelectorZona(context, context);

        zonas.setCardCaption(cCommon.getLanguageString(R.string.Busquedas____));
        zonas.setCardKind(pEnum.CardKind.Unbound);
        zonas.setCardParent(context);
        zonas.Zonas = vals;

        zonas.setOnSetValueButtonClickZonasHandler(new cVentaSelectorZona.OnSetValueButtonClickZonasHandler(){
            @Override
            public Boolean ValueButtonClick(Object sender,int tag, String value)
            {
                Boolean result = true;
                // Tag 0 means a zone was picked and its code arrives in value; any other tag
                // leaves an empty ticket. The handler returns true in both cases.
                if (tag==0)
                {
                    // Written before the queries start so the nested callbacks use the chosen
                    // zone.
                    RecoverOrCreateTicket_ZONA=value;


                    cDBTicket.cCommGetPuestoIsFreeData params = new cDBTicket.cCommGetPuestoIsFreeData();
                    cDBTicket.cCommGetPuestoIsFree thread  = new cDBTicket.cCommGetPuestoIsFree();

                    params.TRAINING=cMain.TRAINING;
                    params.ZONA=RecoverOrCreateTicket_ZONA;
                    params.PUESTO=CODIGO;

                    thread.setOnGetPuestoIsFreeListener(new cDBTicket.cCommGetPuestoIsFree.OnGetPuestoIsFreeListener() {
                        @Override
                        public void onGetPuestoIsFreeReceived(Boolean result) {

                            if (result==false){
                                //El puesto está ocupado: se recupera su ticket
                                cDBTicket.cCommGetTicketByPuestoData params = new cDBTicket.cCommGetTicketByPuestoData();
                                cDBTicket.cCommGetTicketByPuesto thread  = new cDBTicket.cCommGetTicketByPuesto();

                                params.TRAINING=cMain.TRAINING;
                                params.ZONA=RecoverOrCreateTicket_ZONA;
                                params.PUESTO=CODIGO;

                                thread.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                    @Override
                                    public void onCompleted(syTickets.syResult pResult, sdTicket pTicket) {

                                        synchronized(IOBOBJECT){
                                            inoutBusy.destroy(IOB);
                                            IOB=null;
                                        }

                                        if (pResult == syTickets.syResult.syOK){
                                            if (pTicket!=null){
                                                CTICKET.ShowTicket(pTicket.GetCabecera().getCaja(), pTicket.GetCabecera().getNumticket());
                                            } else {
                                                CTICKET.PreCreateNewTicket("","",CAJA);
                                            }
                                        } else {
                                            CTICKET.PreCreateNewTicket("","",CAJA);
                                        }


                                    }
                                });

                                CTICKET.PreCreateNewTicket("","",CAJA);

                                thread.execute(params);

                            } else {
                                synchronized(IOBOBJECT){
                                    inoutBusy.destroy(IOB);
                                    IOB=null;
                                }


                                pQuestion.RunNoModal(
                                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                        cCommon.getLanguageString(R.string._Desea_crear_un_nuevo_ticket_en_este_puesto__),
                                        context,
                                        new pQuestion.OnDialogResult() {
                                            @Override
                                            public void onResult(Object argument, pQuestion.DialogResult result) {
                                                if (result == pQuestion.DialogResult.OK){
                                                    CTICKET.PreCreateNewTicket(RecoverOrCreateTicket_ZONA, CODIGO, CAJA);
                                                    CTICKET.CreateNewTicket(RecoverOrCreateTicket_ZONA, CODIGO, CAJA);
                                                } else {
                                                    CTICKET.PreCreateNewTicket("", "", CAJA);
                                                }
                                            }
                                        }
                                );

                            }


                        }
                    });

                    thread.execute(params);


                    synchronized(IOBOBJECT){
                        if(IOB==null)  IOB  = inoutBusy.show(pVenta.this,true);
                    }

                } else
                {
                    CTICKET.PreCreateNewTicket("","",CAJA);

                    return true;
                }
                return result;
            }
        });

        // The selector is non-blocking; the empty ticket below stays on screen until a zone is
        // chosen.
        zonas.CreateLayout("main");
        //************************************************************************************************

        CTICKET.PreCreateNewTicket("","",CAJA);

    }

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
                                    // Under SYNCSETSEMAPHORE, a press while ISPAYTRANSMIITING is
                                    // true is ignored. Otherwise the auto-close and IPAY timers are
                                    // turned off and the fast payment screen opened.
                                    synchronized (SYNCSETSEMAPHORE) {
                                        if (ISPAYTRANSMIITING)
                                            return;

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
                                    // Same check as for FastCash. Both payment keys take this lock,
                                    // so one cannot open while the other is still in this block.
                                    synchronized (SYNCSETSEMAPHORE) {
                                        if (ISPAYTRANSMIITING)
                                            return;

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

									LOADED = true;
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

										LOADED = true;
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
									KB_Clear();
									LOADED = true;
									return;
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

    //endregion

    ////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Aparcar
     *
     * @param _IS_EXITING se pasa a CerrarPantalla
     */
    private boolean Action_Park(final boolean _IS_EXITING) {

        // Stays false on every path except a missing ticket, which returns true.
        boolean retVal = false;

        // GUARDANDO_TICKET blocks re-entry while a park or delete is in progress. Every path that
        // finishes here must reset it. The CerrarPantalla path leaves it set in this method.
        if (!LOADED || GUARDANDO_TICKET) {
            return retVal;
        }

        GUARDANDO_TICKET = true;

        if (TICKET == null) {
            ForceCerrarPantalla();
            GUARDANDO_TICKET = false;
            return true;
        }

        /**
         * Si no hay lineas en el ticket lo borramos y cerramos la pantalla
         */
        if (TICKET.GetLineasTicket().size() == 0) {
            if (TICKET != null) {
                //Borramos el ticket
                cDBTicket.cCommDeleteTicket del = new cDBTicket.cCommDeleteTicket();
                cDBTicket.cCommDeleteTicketData d = new cDBTicket.cCommDeleteTicketData();
                d.TRAINING = cMain.TRAINING;
                d.CAJA = TICKET.GetCabecera().getCaja();
                d.CODIGO = TICKET.GetCabecera().getNumticket();
                d.USUARIO = cMain.USUARIO;
                d.ONLYOWNER = cTicket.getzTicket().isUserLockEnabledString(cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_OVERRIDETICKETLOCK));

                //Al terminar el borrado cerramos la pantalla
                del.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                    @Override
                    public void onCompleted(syTickets.syResult Result, sdTicket NewTicket) {
                        // The delete completes through a callback. setResult, finish and the view
                        // teardown are posted to the main looper so they run on the UI thread.
                        Handler h = new Handler(Looper.getMainLooper());
                        h.post(new Runnable() {
                            public void run() {
                                //Devolvemos parametros
                                callingIntent = new Intent();
                                callingIntent.putExtra("CAJA", "");
                                callingIntent.putExtra("CODIGO", 0);
                                callingIntent.putExtra("LASTACTION", "D");

                                //Cerramos
                                TICKET = null;
                                if (CTICKET != null) {
                                    CTICKET.CloseView();
                                    CTICKET.Destroy();
                                }
                                CTICKET = null;

                                // Result code 1 with LASTACTION "D", an empty CAJA and CODIGO 0
                                // tells the caller the ticket was removed, not parked.
                                setResult(1, callingIntent);
                                finish();

                                GUARDANDO_TICKET = false;
                            }
                        });
                    }
                });
                del.execute(d);


            } else {
                //Devolvemos parametros
                callingIntent = new Intent();
                callingIntent.putExtra("CAJA", "");
                callingIntent.putExtra("CODIGO", 0);
                callingIntent.putExtra("LASTACTION", "D");

                //Cerramos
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
            // "P" marks the close as a park of a ticket that has lines.
            CerrarPantalla("P", _IS_EXITING);
        }

        return retVal;

    }

    /**
     * ActionBar de operaciones
     */
    public void SetVentaActions() {
        ABAR = new gsActionBar(context);
        ABAR.ActivityMenu = ActivityMenu;

        ABAR.setParentView(layoutActionsPDA);

        ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Anchored);

        if (!cMain.currentPragma.ISKIOSK) {

            // Continuar and Acciones are added only on screens that are not larger than 8 inches.
            if (!pBasics.isPlus8Inch()) {
                // Continuar
                ABAR.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar"))
                        .setForceShow(gsAction.ForceShowEnum.IconText);
            }

            //Si tiene cámara mostramos la opción de leer el codbarras
            gsDeviceSCN SCN = dDevices.LoadDeviceSCN();
            if (SCN != null) {
                // The barcode action appears only for a camera or trigger-operated scanner.
                if (SCN.IsCamera() || SCN.IsTriggered()) {
                    ABAR.AddAction(CreateAction("CodBarras"
                            , cCommon.getLanguageString(R.string.Cod__Barras)
                            , "aa_codbarras"))
                            .setForceShow(gsAction.ForceShowEnum.IconText);
                }
            }

            //Buscar
            ABAR.AddAction(CreateAction("Buscar"
                    , cCommon.getLanguageString(R.string.Buscar)
                    , "aa_buscar"))
                    .setForceShow(gsAction.ForceShowEnum.IconText);

            // Clientes
            if (cMain.currentPragma.PRAGMAKIND != pPragma.pragmaKindEnum.neo_cli_market) {
                ABAR.AddAction(CreateAction("Cliente"
                        , cCommon.getLanguageString(R.string.Cliente)
                        , "aa_clientes"))
                        .setForceShow(gsAction.ForceShowEnum.IconText);
            }

            // Tarifa
            ABAR.AddAction(CreateAction("Tarifa"
                    , cCommon.getLanguageString(R.string.Tarifa)
                    , "aa_tarifas"))
                    .setForceShow(gsAction.ForceShowEnum.IconText);

            // Servicio
            if (cPersistTiposServicio.GetTiposServicioCount(cPersistTiposServicio.AmbitoEnum.pos) > 0) {
                ABAR.AddAction(CreateAction("TiposServicio"
                        , cCommon.getLanguageString(R.string.Servicio)
                        , "aa_tarifas"))
                        .setForceShow(gsAction.ForceShowEnum.IconText);
            }

            if (!pBasics.isPlus8Inch() && (psCommon.currentPragma.PRAGMAKIND != pPragma.pragmaKindEnum.neo_cli_market)) {
                // Acciones
                ABAR.AddAction(CreateAction("Acciones"
                        , cCommon.getLanguageString(R.string.Acciones)
                        , "aa_acciones"))
                        .setForceShow(gsAction.ForceShowEnum.IconText);
            }

        } else {
            //Salir
            ABAR.AddAction(CreateAction("Continuar"
                    , cCommon.getLanguageString(R.string.Salir)
                    , "aa_continuar"))
                    .setForceShow(gsAction.ForceShowEnum.IconText);
        }

        // The visual component must be built after all actions are added and before Show.
        ABAR.CreateVisualComponent();
        ABAR.Show();
    }

    private void ShowCobro() {

        try {

            // Non-blocking single permit: a second tap while a tender is being opened returns at
            // once instead of opening pCobro twice. Every validation failure below must release
            // the permit. After pCobro is started this method keeps the permit held, so further
            // calls return here.
            if (!semaphoreTender.tryAcquire())
            {
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }


        if (TICKET == null) {
            semaphoreTender.release();
            return;
        }

        // A ticket can be tendered only if at least one line has an estado other than "D". The
        // scan holds lineasLockObject so lines cannot change during it.
        boolean lineasnodel = false;
        /**
         * Validacion de lineas
         */
        if (TICKET.GetLineasTicket() != null) {
            synchronized (TICKET.lineasLockObject) {
                for (sdTicketLinea l : TICKET.GetLineasTicket()) {
                    if (!pBasics.isEquals("D", l.getEstado())) {
                        lineasnodel = true;
                    }
                }
            }
        }

        if (!lineasnodel) {
            gsAbstractMessage m = new gsAbstractMessage(context);
            m.setKind(pEnum.MensajeKind.Alert);
            m.setMessage(cCommon.getLanguageString(R.string.NO_SE_PUEDE_COBRAR_UN_TICKET_SIN_LINEAS));
            m.setExtendedInfo("");
            m.Run();
            semaphoreTender.release();
            return;
        }

        /**
         * Validacion de importe negativo
         */
        if (!gsRegionData.GetConfigBoolean("TENDER_NEGATIVE") && TICKET.GetCabecera().getImporte() < 0) {
            gsAbstractMessage m = new gsAbstractMessage(context);
            m.setKind(pEnum.MensajeKind.Alert);
            m.setMessage(cCommon.getLanguageString(R.string.NO_SE_PUEDE_COBRAR_UN_TICKET_CON_IMPORTE_NEGATIVO));
            m.setExtendedInfo("");
            m.Run();
            semaphoreTender.release();
            return;
        }

        /**
         * Si BE comprobamos que el empleado tenga asignado SSOC
         */
        if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
            String ssoc = cTicket.getSSOCUsuario(cMain.USUARIO);
            // The SSOC must be present and exactly 11 characters long, for example "12345678901".
            Boolean ok = pBasics.isNotNullAndEmpty(ssoc) && ssoc.length() == 11;

            if (!ok) {

                gsAbstractMessage m = new gsAbstractMessage(context);
                m.setKind(pEnum.MensajeKind.Alert);
                m.setMessage(cCommon.getLanguageString(R.string.EL_EMPLEADO_NO_TIENE_SSOC_ASIGNADO));
                m.setExtendedInfo("");
                m.Run();
                semaphoreTender.release();
                return;
            }
        }

        cMain l = (cMain) context.getApplicationContext();

        Intent ntask = new Intent(this, pCobro.class);

        ntask.putExtra("CAJA", CAJA);
        // CODIGO -1 and the empty COBRO fields go with the ticket handed over through the
        // application object on the next lines, not through the intent. Result code 20 identifies
        // this request when pCobro returns.
        ntask.putExtra("CODIGO", new Integer(-1));
        ntask.putExtra("ZONA", ZONA);
        ntask.putExtra("PUESTO", PUESTO);
        ntask.putExtra("FAST", false);
        ntask.putExtra("FASTIMPORTE", 0.0F);
        ntask.putExtra("COBROCAJA", "");
        ntask.putExtra("COBROCODIGO", 0);
        ntask.putExtra("RECOBRO", false);

        // pCobro reads the ticket from the application object, so this must be set before the
        // activity starts.
        l.TICKET_COBRO = TICKET;

        // Set before launching so other code can tell a tender screen is open.
        IS_COBRANDO_NOW = true;
        startActivityForResult(ntask, 20);
    }

    /**
     * Returns the automatic tip that was added as a payment, or 0. It adds one only when
     * TIPS_ACTIVATED is "S" and TIPS_MANUALAUTO is "A".
     */
    private double SetPropina(sdTicket TF) {

        double propina = 0;

        if (TF != null) {
            if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_ACTIVATED"), "S")) {

                //Manual o auto
                if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_MANUALAUTO"), "A")) {

                    String KEY_MEDIOPAGO_TIPS = gsConfigData.GetConfig("CLNT", "TIPS_CODIGOPAGO");
                    String KEY_PORCENTAJE = gsConfigData.GetConfig("CLNT", "TIPS_PORCENTAJE");
                    String KEY_SOLOMESAS = gsConfigData.GetConfig("CLNT", "TIPS_SOLOMESAS");
                    String KEY_NCOMENSALES = gsConfigData.GetConfig("CLNT", "TIPS_COMENSALES");

                    // A missing or non-numeric TIPS_COMENSALES or TIPS_PORCENTAJE is caught here
                    // and silently yields no tip.
                    try {

                        Integer NCOMENSALES = Integer.valueOf(KEY_NCOMENSALES);

                        //Numero minimo de comensales
                        if (TF.GetCabecera().getComensales().intValue() >= NCOMENSALES.intValue()) {

                            Float TOTAL = TF.GetCabecera().getImporte();
                            Float PORCENTAJE = Float.valueOf(KEY_PORCENTAJE);
                            // The tip is a percentage of the ticket total. For example, a total of
                            // 50.00 at 10 gives 5.00.
                            Float PROPINA = TOTAL * PORCENTAJE / 100.0F;

                            //Si no se limita a tickets de mesa se aplica siempre
                            if (pBasics.isEquals(KEY_SOLOMESAS, "N")) {
                                propina = PROPINA.floatValue();
                                SetPropinaOnTicket(TF, KEY_MEDIOPAGO_TIPS, PROPINA, null);
                            } else {
                                //Comprobamos que tiene puesto
                                if (pBasics.isNotNullAndEmpty(TF.GetCabecera().getPuesto())) {
                                    propina = PROPINA.floatValue();
                                    SetPropinaOnTicket(TF, KEY_MEDIOPAGO_TIPS, PROPINA, null);
                                }
                            }

                        }

                    } catch (Exception e) {

                    }

                }

            }
        }

        return propina;
    }

    public void SetPropinaOnTicket(sdTicket TF, String _MEDIOPAGO_TIPS, Float propina, String _DIVISA) {

        //Calculamos el pago
        sdTicketPago p = TF.AddLineaPago();
        // Freeze and UnFreeze bracket the setters, so the payment is filled in as one block.
        p.Freeze();
        p.setUsuarioCreacion(cMain.USUARIO);
        SimpleDateFormat defFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        p.setFechaCreacion(defFormat.format(new Date()));
        // The line number is the payment count read after AddLineaPago.
        p.setLinea(TF.GetPagosTicket().size());
        p.setMedioPago(_MEDIOPAGO_TIPS);
        p.setMedioPago_Nombre(cPersistMedios.getNombre(_MEDIOPAGO_TIPS));
        p.setEstado("A");

        // A null or empty currency means the local CLNT currency.
        if (!pBasics.isNotNullAndEmpty(_DIVISA)) {
            p.setDivisa(gsConfigData.GetConfig("CLNT", "DIVISA"));
        } else {
            p.setDivisa(_DIVISA);
        }

        if (pBasics.isEquals(p.getDivisa(), gsConfigData.GetConfig("CLNT", "DIVISA"))) {
            p.setImporte(propina);
            p.setImporteDivisa(propina);
            p.setTotalRecibido(propina);
        } else {
            //Obtenemos datos de la divisa
            ContentValues divisa = cDBDivisas.GetDivisa(p.getDivisa());
            if (divisa != null) {
                //Convertir a CLNT_DIVISA
                float IMPORTECLNT = propina / divisa.getAsFloat("Conversion");
                p.setImporte(IMPORTECLNT);
                p.setImporteDivisa(propina);
                p.setTotalRecibido(IMPORTECLNT);
            } else {
                p.setImporte(propina);
                p.setImporteDivisa(propina);
                p.setTotalRecibido(propina);
            }
        }

        p.setCajaCobro(gsConfigData.GetConfig("CAJA", "CAJA"));
        p.UnFreeze();
    }

    protected cCobroRapido.FastCobroKindEnum getFastCobroKind() {
        // The kind is computed once from the payment methods table and cached for the life of this
        // activity.
        if (mFastCobroKind == cCobroRapido.FastCobroKindEnum.NotAnalyzed) {
            gsGenericDataSource mds = new gsGenericDataSource(null);
            mds.setConnectionId("main");
            // Only active payment methods (Estado 'A') count.
            mds.setQuery("SELECT * from tm_MediosPago where Estado = 'A'");
            mds.ActivateDataConnection();
            Cursor mp = mds.GetCursor().getCursor();

            mp.moveToFirst();

            boolean hasBank = false;
            boolean hasCash = false;

            while (!mp.isAfterLast()) {
                if (mp.getString(mp.getColumnIndex("Tipo")) != null) {
                    if (mp.getString(mp.getColumnIndex("Tipo")).equals("T")) {
                        hasBank = true;
                    }
                }
                // Putting the constant first makes a null Tipo compare as false instead of
                // throwing.
                if ("C".equals(mp.getString(mp.getColumnIndex("Tipo")))) {
                    hasCash = true;
                }
                mp.moveToNext();
            }
            mp.close();
            mds.CloseDataConnection();
            mds.Destroy();

            // If only card methods exist, the kind is CreditCard. If only cash methods exist, it
            // is Cash. If both or neither exist, TIPOCOBRORAPIDO decides: "T" gives CreditCard,
            // anything else gives Cash.
            if (!hasCash && hasBank) {
                //Solo tarjeta
                mFastCobroKind = cCobroRapido.FastCobroKindEnum.CreditCard;
            } else if (hasCash && !hasBank) {
                //Solo efectivo
                mFastCobroKind = cCobroRapido.FastCobroKindEnum.Cash;
            } else {
                //lo que indique el KEY
                if (pBasics.isEquals("T", gsConfigData.GetConfig("CLNT", "TIPOCOBRORAPIDO"))) {
                    mFastCobroKind = cCobroRapido.FastCobroKindEnum.CreditCard;
                } else {
                    mFastCobroKind = cCobroRapido.FastCobroKindEnum.Cash;
                }
            }
            return mFastCobroKind;
        } else {
            return mFastCobroKind;
        }



    }

    /**
     * This is the fast tender path. It runs the same checks as ShowCobro but does not take
     * semaphoreTender.
     */
    private void ShowFastCobro(final Boolean _IS_EXITING) {

        Log.v("pVenta","ShowFastCobro() called!");
        if (TICKET == null) {
            return;
        }

        boolean lineasnodel = false;
        /**
         * Validacion de lineas
         */
        if (TICKET.GetLineasTicket() != null) {
            synchronized (TICKET.lineasLockObject) {
                for (sdTicketLinea l : TICKET.GetLineasTicket()) {
                    if (!pBasics.isEquals("D", l.getEstado())) {
                        lineasnodel = true;
                    }
                }
            }
        }

        if (!lineasnodel) {
            gsAbstractMessage m = new gsAbstractMessage(context);
            m.setKind(pEnum.MensajeKind.Alert);
            m.setMessage(cCommon.getLanguageString(R.string.NO_SE_PUEDE_COBRAR_UN_TICKET_SIN_LINEAS));
            m.setExtendedInfo("");
            m.Run();
            return;
        }

        /**
         * Validacion de importe negativo
         */
        if (!gsRegionData.GetConfigBoolean("TENDER_NEGATIVE") && TICKET.GetCabecera().getImporte() < 0) {
            gsAbstractMessage m = new gsAbstractMessage(context);
            m.setKind(pEnum.MensajeKind.Alert);
            m.setMessage(cCommon.getLanguageString(R.string.NO_SE_PUEDE_COBRAR_UN_TICKET_CON_IMPORTE_NEGATIVO));
            m.setExtendedInfo("");
            m.Run();
            return;
        }

        /**
         * Si BE comprobamos que el empleado tenga asignado SSOC
         */
        if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
            String ssoc = cTicket.getSSOCUsuario(cMain.USUARIO);
            Boolean ok = pBasics.isNotNullAndEmpty(ssoc) && ssoc.length() == 11;

            if (!ok) {

                gsAbstractMessage m = new gsAbstractMessage(context);
                m.setKind(pEnum.MensajeKind.Alert);
                m.setMessage(cCommon.getLanguageString(R.string.EL_EMPLEADO_NO_TIENE_SSOC_ASIGNADO));
                m.setExtendedInfo("");
                m.Run();
                return;
            }
        }

        gsDevicePRT PRT = dDevices.LoadDeviceTIKorPRT();

        //Sin impresion obligatoria ni activa no se consulta la impresora
        boolean skipPrint = !gsRegionData.GetConfigBoolean("ALWAYS_PRINT") && !cCommon.IsPrintingForced() && !pBasics.isEquals("S", gsConfigData.GetConfig("CAJA", "IMPRACTIVA"));

        gsDevicePRTStatus.getPrinterStatusAndQuestion(skipPrint ? null : PRT, new gsDevicePRTStatus.PrinterStatusListener() {
            @Override
            public void onResult(gsDevicePRTStatus.Status status) {

                // Any status other than Ok ends the fast tender with no further action here.
                if (status == gsDevicePRTStatus.Status.Ok) {
                    ShowFastCobroContinue(_IS_EXITING);
                }


            }
        },context);
        return;
    }


    protected void ShowFastCobroContinue(final boolean _IS_EXITING) {

        // isReadyToFinalize decides whether the ticket can be closed directly or first needs a
        // customer.
        pCobro.isReadyToFinalize(pVenta.this, TICKET, new pCobro.IReadyToFinalizeListener() {
            @Override
            public void CurrentStatus(final pCobro.ReadyToFinalizeListenerEnum rtfle) {
                switch (rtfle) {
                    case OK:
                        ShowFastCobroContinue2(_IS_EXITING);
                        break;
                    case AskForCustomer:
                        // The customer picker needs this activity as its parent before it opens.
                        CTICKET.PARENTACTIVITY = pVenta.this;
                        CTICKET.ShowViewClientes(new cTicketVista.IShowViewClientesCallback() {
                            @Override
                            public void WindowClosed(boolean ok) {
                                //Debemos volver al hilo de ui
                                if (ok){
                                    Handler h = new Handler(Looper.getMainLooper());
                                    h.post(new Runnable() {
                                        public void run() {
                                            // After a customer is chosen, the readiness check runs
                                            // again from the start, because the ticket may still
                                            // not be ready.
                                            ShowFastCobroContinue(_IS_EXITING);
                                        }
                                    });

                                }  else {
                                    // If the picker is closed without a customer, the fast tender
                                    // stops and the user is shown a message.
                                    pMessage.ShowMessage(
                                            context,
                                            cCore.getMasterLanguageString("Informacion_al_usuario"),
                                            cCore.getMasterLanguageString("ERROR_PERU_TICKET_SUPERAIMPORTE"),
                                            pEnum.MensajeKind.Information
                                    );
                                }

                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });


    }

    /**
     * Called once the last-tendered summary has been handled. Each caller uses it to drop the
     * finished ticket and then close or reset the screen.
     *
	 * Called once the last-tendered summary has been handled, to decide what follows the sale.
     */
    protected interface iLastTenderedCallback {
        void processed();
    }

    /**
     * Charges the current ticket by the configured fast-payment kind. When _IS_EXITING is true, a
     * completed payment shows the last-tendered summary and then closes this activity with result
     * 1. When it is false, the screen may stay open for the next sale. A tap while a charge is
     * still running does not queue. It only resets the inactivity timers.
     */
    protected void ShowFastCobroContinue2(final boolean _IS_EXITING) {
        switch (getFastCobroKind()) {
            case Cash:
                if (available.tryAcquire()) {

                    //Muestra el mensaje IOBusy
                    synchronized (IOBOBJECT) {
                        // The null check keeps a second show from stacking another indicator over
                        // one that is still open.
                        if (IOB == null) IOB = inoutBusy.show(context, true);
                    }

                    // A missing or empty print flag counts as "S". Forced printing overrides it to
                    // "S". The result is written back before charging, so the charge reads a
                    // stored value either way.
                    String strImprActiva = gsConfigData.GetConfig("CAJA", "IMPRACTIVA");
                    if (!pBasics.isNotNullAndEmpty(strImprActiva))
                        strImprActiva = "S";
                    if (cCommon.IsPrintingForced()) {
                        gsConfigData.SetConfig("CAJA", "IMPRACTIVA", "S");
                    } else {
                        gsConfigData.SetConfig("CAJA", "IMPRACTIVA", strImprActiva);
                    }

                    // Every payment line of the ticket gets state "D" before the charge starts.
                    for (Object objItem : TICKET.GetPagosTicket()) {
                        sdTicketPago TicketPago = (sdTicketPago) objItem;
                        TicketPago.setEstado("D");
                    }

                    // The tip is computed once here. The shortfall check, the change and the
                    // last-value text below all use this value.
                    final double invoicePropina = SetPropina(TICKET);

                    cMain contextGlobal = (cMain) context.getApplicationContext();

                    cCobroRapido cr = new cCobroRapido();
                    cr.CTICKETPREVIEW = null;

                    cr.DeviceDRA = DeviceDRA;
                    cr.DeviceVFD = DeviceVFD;
                    cr.RECOBRO = false;
                    // The ticket being charged is also published through cMain.TICKET_COBRO.
                    cr.TICKET = cMain.TICKET_COBRO = TICKET;

                    cr.context = context;
                    cr.setOnCobroRapidoListener(new cCobroRapido.OnCobroRapidoListener() {
                        @Override
                        public void onResult(Object objItem, boolean completed) {
                            // A charge that did not complete skips straight to the shared cleanup
                            // at the end of this listener.
                            if (completed) {
                                if (_IS_EXITING) {
                                    try {
                                        synchronized (IOBOBJECT) {
                                            inoutBusy.destroy(IOB);
                                            IOB = null;
                                        }
                                    } catch (Exception ex) {
                                    }
                                    // The permit and busy indicator go here because the return
                                    // below skips the shared cleanup. The activity then finishes
                                    // from the summary callback.
                                    available.release();
                                    resetIPAYTimer();
                                    resetAutoCloseVentaTimer();
                                    if (TICKET != null) {
                                        final String mTicketCaja = TICKET.GetCabecera().getCaja();
                                        final int mTicketNumber = TICKET.GetCabecera().getNumticket();
                                        final String mInvoiceNumber = cTicket.ObtenerInvoice(TICKET);
                                        final double mInvoiceAmount = cTicket.CalcularTotal(TICKET);
                                        final double mInvoiceReturn = cTicket.CalcularCambio(TICKET);
                                        final double mInvoicePropina = cTicket.GetPropina(TICKET.GetCabecera());
                                        showLastTendered(mTicketCaja, mTicketNumber, mInvoiceAmount, mInvoicePropina, mInvoiceReturn, true, cCommon.LAST_VALUE_COBRADO, mInvoiceNumber, new iLastTenderedCallback() {
                                            @Override
                                            public void processed() {
                                                callingIntent = new Intent();
                                                callingIntent.putExtra("CAJA", "");
                                                callingIntent.putExtra("CODIGO", 0);
                                                // "C" is the last action reported to the caller for
                                                // this path. The card path's exiting branch reports
                                                // "D".
                                                callingIntent.putExtra("LASTACTION", "C");
                                                TICKET = null;

                                                // Close and destroy the ticket view before finish()
                                                // so it does not outlive the activity.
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
                                    return;
                                } else {
                                    // TICKET is read here without a null check. Only the branches
                                    // below guard it.
                                    pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket cobrado",
                                            "Terminal=" + TICKET.GetCabecera().getCaja() + "; Receipt=" + TICKET.GetCabecera().getNumticket());

                                    String strModelo = gsConfigData.GetConfig("CLNT", "MODELO");
                                    String strForzarMesasInSino = gsConfigData.GetConfig("CLNT", "FORZARMESASINO");
                                    String strZonaPorDefecto = gsConfigData.GetConfig("CLNT", "ZONAPORDEFECTO");

                                    // Any one of these closes the screen after the sale: the
                                    // forced flag "S", a non-empty default zone, or model "1".
                                    // Otherwise the screen stays for a new ticket.
                                    boolean isNoMesas = false;
                                    isNoMesas |= pBasics.isEquals(strForzarMesasInSino, "S");
                                    isNoMesas |= pBasics.isNotNullAndEmpty(strZonaPorDefecto);
                                    isNoMesas |= pBasics.isEquals("1", strModelo);

                                    if (isNoMesas) {

                                        if (TICKET != null) {
                                            final String mTicketCaja = TICKET.GetCabecera().getCaja();
                                            final int mTicketNumber = TICKET.GetCabecera().getNumticket();
                                            final String mInvoiceNumber = cTicket.ObtenerInvoice(TICKET);
                                            final double mInvoiceAmount = cTicket.CalcularTotal(TICKET);
                                            final double mInvoiceReturn = cTicket.CalcularCambio(TICKET);
                                            final double mInvoicePropina = cTicket.GetPropina(TICKET.GetCabecera());
                                            showLastTendered(mTicketCaja, mTicketNumber, mInvoiceAmount, mInvoicePropina, mInvoiceReturn, true, cCommon.LAST_VALUE_COBRADO, mInvoiceNumber, new iLastTenderedCallback() {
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

                                                    try {
                                                        synchronized (IOBOBJECT) {
                                                            inoutBusy.destroy(IOB);
                                                            IOB = null;
                                                        }
                                                    } catch (Exception ex) {
                                                    }
                                                    available.release();

                                                    setResult(1, callingIntent);
                                                    finish();

                                                }
                                            });
                                            // The summary callback gives back the permit, so the
                                            // shared cleanup below is skipped.
                                            try {
                                                synchronized (IOBOBJECT) {
                                                    inoutBusy.destroy(IOB);
                                                    IOB = null;
                                                }
                                            } catch (Exception ex) {
                                            }
                                            resetIPAYTimer();
                                            resetAutoCloseVentaTimer();
                                            return;
                                        }

                                    } else {

                                        // Rebuilt from the ticket amount plus invoicePropina.
                                        cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " +
                                                cMain.nFormat.format((TICKET.GetCabecera().getImporte().floatValue() + invoicePropina));

                                        if (TICKET != null) {
                                            final String mTicketCaja = TICKET.GetCabecera().getCaja();
                                            final int mTicketNumber = TICKET.GetCabecera().getNumticket();
                                            final String mInvoiceNumber = cTicket.ObtenerInvoice(TICKET);
                                            final double mInvoiceAmount = cTicket.CalcularTotal(TICKET);
                                            final double mInvoiceReturn = cTicket.CalcularCambio(TICKET);
                                            final double mInvoicePropina = cTicket.GetPropina(TICKET.GetCabecera());
                                            showLastTendered(mTicketCaja, mTicketNumber, mInvoiceAmount, mInvoicePropina, mInvoiceReturn, true, cCommon.LAST_VALUE_COBRADO, mInvoiceNumber, new iLastTenderedCallback() {
                                                @Override
                                                public void processed() {
                                                    // Empty the view first, then detach listeners from
                                                    // the old ticket before dropping it, so it stops
                                                    // notifying the view.
                                                    CTICKET.ShowEmptyTicket();
                                                    TICKET.clearAllListeners();
                                                    CTICKET.TICKET = null;
                                                    TICKET = null;

                                                    // With users enabled, the next sale starts at login,
                                                    // opened with request code 52 and INSIDEPLANO set.
                                                    // Otherwise a new ticket is created for the
                                                    // configured till, except on model "1".
                                                    if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "USUARIOSINO"), "S")) {
                                                        if (CTICKET != null)
                                                            CTICKET.IS_LOGEANDO_NOW = true;
                                                        Intent intent = new Intent(pVenta.this, pLoginNew.class);
                                                        intent.putExtra("INSIDEPLANO", true);
                                                        startActivityForResult(intent, 52);
                                                    } else {
                                                        if (!pBasics.isEquals(gsConfigData.GetConfig("CLNT", "MODELO"), "1")) {
                                                            CreateTicket(gsConfigData.GetConfig("CAJA", "CAJA"));
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                            // Shared cleanup for incomplete charges and for non-exiting completions
                            // that keep the screen open: hide the busy indicator, give back the
                            // permit and reset the timers.
                            try {
                                synchronized (IOBOBJECT) {
                                    inoutBusy.destroy(IOB);
                                    IOB = null;
                                }
                            } catch (Exception ex) {
                            }
                            available.release();
                            resetIPAYTimer();
                            resetAutoCloseVentaTimer();
                        }
                    });

                    // Built before the charge starts. Example: an amount of 12.50 with a 1.50 tip
                    // shows the label followed by 14 in nFormat.
                    cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " +
                            cMain.nFormat.format((TICKET.GetCabecera().getImporte().floatValue() + invoicePropina));

                    //El teclado está vacío
                    if (KB_IsEmpty()) {

                        cr.FinalizarFast(0, cCobroRapido.FastCobroKindEnum.Cash);

                    } else {

                        // Input that does not parse leaves 0 tendered. That fails the shortfall
                        // check below unless the total plus tip is 0 or less.
                        float nEntregado = 0;
                        try {
                            nEntregado = Float.parseFloat(cMV.getValueAsString());
                        } catch (Exception ex) {
                        }

                        //Falta dinero
                        if ((nEntregado < (TICKET.GetCabecera().getImporte().floatValue() + invoicePropina))) {

                            gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.Falta_dinero_para_cubrir_el_importe_));

                            //Se ha intentado cobrar, quitamos la marca
                            try {
                                synchronized (IOBOBJECT) {
                                    inoutBusy.destroy(IOB);
                                    IOB = null;
                                }
                            } catch (Exception ex) {
                            }
                            available.release();

                            //Hay dinero
                        } else {

                            //Sobra dinero
                            if (nEntregado > (TICKET.GetCabecera().getImporte().floatValue() + invoicePropina)) {

                                // Example: 20 tendered against 15.50 due plus 0.50 tip shows 4 as
                                // change.
                                String strCambio = cCommon.getLanguageString(R.string.Cambio_a_devolver_) + " " + cMain.nFormat.format(nEntregado - (TICKET.GetCabecera().getImporte().floatValue() + invoicePropina));
                                gsSioToast.ShowSaleLongToast(strCambio);

                            }

                            cr.FinalizarFast(nEntregado, cCobroRapido.FastCobroKindEnum.Cash);
                        }
                    }

                    //Resetea el teclado
                    KB_Clear();
                    break;

                } else {
                    // The permit is held by a charge in progress, so this tap only counts as
                    // activity.
                    resetIPAYTimer();
                    resetAutoCloseVentaTimer();
                }
                break;

            case CreditCard:
                if (available.tryAcquire()) {
                    Log.v("pVenta", "ShowFastCobro() called!");

                    //Vemos si tenemos que imprimir el ticket
                    String strImprActiva = gsConfigData.GetConfig("CAJA", "IMPRACTIVA");
                    if (!pBasics.isNotNullAndEmpty(strImprActiva))
                        strImprActiva = "S";
                    if (cCommon.IsPrintingForced()) {
                        gsConfigData.SetConfig("CAJA", "IMPRACTIVA", "S");
                    } else {
                        gsConfigData.SetConfig("CAJA", "IMPRACTIVA", strImprActiva);
                    }

                    for (Object objItem : TICKET.GetPagosTicket()) {
                        sdTicketPago TicketPago = (sdTicketPago) objItem;
                        TicketPago.setEstado("D");
                    }

                    final double invoicePropina = SetPropina(TICKET);

                    cMain contextGlobal = (cMain) context.getApplicationContext();

                    // Por si tenemos pagos con tarjeta
                    gsDeviceTEF TEF = dDevices.LoadDeviceTEF();
                    if (TEF != null) {

                        // The exporter is chosen by the terminal's device code and port. It may
                        // come back null, and then no payment procedure starts.
                        mEXPY = cExporterPaymentSkeleton.instantiatePayment(TEF.getDeviceModel().getDeviceCode(), TEF.getPort());
                        if (mEXPY != null) {
                            // The procedure is started before mCallerActivity is assigned.
                            mEXPY.startPaymentProcedure(this);
                            mEXPY.mCallerActivity = this;
                        }

                    } else {
                        mEXPY = null;
                    }

                    cCobroRapido cr = new cCobroRapido();
                    cr.mEXPY = mEXPY;

                    cr.CTICKETPREVIEW = null;

                    cr.DeviceDRA = DeviceDRA;
                    cr.DeviceVFD = DeviceVFD;
                    cr.RECOBRO = false;
                    cr.TICKET = cMain.TICKET_COBRO = TICKET;

                    cr.context = context;
                    cr.setOnCobroRapidoListener(new cCobroRapido.OnCobroRapidoListener() {
                        @Override
                        public void onResult(Object objItem, boolean completed) {
                            // Cleared first, so a finished charge never leaves its exporter behind
                            // for the next one.
                            mEXPY = null;

                            if (completed) {
                                if (_IS_EXITING) {
                                    try {
                                        synchronized (IOBOBJECT) {
                                            inoutBusy.destroy(IOB);
                                            IOB = null;
                                        }
                                    } catch (Exception ex) {
                                    }
                                    // Released here because the return below skips the cleanup at
                                    // the end of this listener.
                                    available.release();
                                    resetIPAYTimer();
                                    resetAutoCloseVentaTimer();
                                    if (TICKET != null) {
                                        final String mTicketCaja = TICKET.GetCabecera().getCaja();
                                        final int mTicketNumber = TICKET.GetCabecera().getNumticket();
                                        final String mInvoiceNumber = cTicket.ObtenerInvoice(TICKET);
                                        final double mInvoiceAmount = cTicket.CalcularTotal(TICKET);
                                        final double mInvoiceReturn = cTicket.CalcularCambio(TICKET);
                                        final double mInvoicePropina = cTicket.GetPropina(TICKET.GetCabecera());
                                        showLastTendered(mTicketCaja, mTicketNumber, mInvoiceAmount, mInvoicePropina, mInvoiceReturn, true, cCommon.LAST_VALUE_COBRADO, mInvoiceNumber, new iLastTenderedCallback() {
                                            @Override
                                            public void processed() {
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
                                        });
                                    }
                                    return;
                                }

                                // On card payments only model "1" closes the screen. The table and
                                // zone flags checked on the cash path are not read here.
                                if (pBasics.isEquals("1", gsConfigData.GetConfig("CLNT", "MODELO"))) {

                                    if (TICKET != null) {
                                        final String mTicketCaja = TICKET.GetCabecera().getCaja();
                                        final int mTicketNumber = TICKET.GetCabecera().getNumticket();
                                        final String mInvoiceNumber = cTicket.ObtenerInvoice(TICKET);
                                        final double mInvoiceAmount = cTicket.CalcularTotal(TICKET);
                                        final double mInvoiceReturn = cTicket.CalcularCambio(TICKET);
                                        final double mInvoicePropina = cTicket.GetPropina(TICKET.GetCabecera());
                                        showLastTendered(mTicketCaja, mTicketNumber, mInvoiceAmount, mInvoicePropina, mInvoiceReturn, true, cCommon.LAST_VALUE_COBRADO, mInvoiceNumber, new iLastTenderedCallback() {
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

                                                // This callback gives back the permit itself; the
                                                // listener returns early so the release at its end
                                                // is skipped.
                                                available.release();

                                                setResult(1, callingIntent);
                                                finish();

                                            }
                                        });
                                        resetIPAYTimer();
                                        resetAutoCloseVentaTimer();
                                        return;
                                    }

                                } else {

                                    cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " +
                                            cMain.nFormat.format((TICKET.GetCabecera().getImporte().floatValue() + invoicePropina));

                                    if (TICKET != null) {
                                        final String mTicketCaja = TICKET.GetCabecera().getCaja();
                                        final int mTicketNumber = TICKET.GetCabecera().getNumticket();
                                        final String mInvoiceNumber = cTicket.ObtenerInvoice(TICKET);
                                        final double mInvoiceAmount = cTicket.CalcularTotal(TICKET);
                                        final double mInvoiceReturn = cTicket.CalcularCambio(TICKET);
                                        final double mInvoicePropina = cTicket.GetPropina(TICKET.GetCabecera());
                                        showLastTendered(mTicketCaja, mTicketNumber, mInvoiceAmount, mInvoicePropina, mInvoiceReturn, true, cCommon.LAST_VALUE_COBRADO, mInvoiceNumber, new iLastTenderedCallback() {
                                            @Override
                                            public void processed() {
                                                // Same reset as the cash path: empty the view,
                                                // detach the old ticket's listeners, then drop both
                                                // references.
                                                CTICKET.ShowEmptyTicket();
                                                TICKET.clearAllListeners();
                                                CTICKET.TICKET = null;
                                                TICKET = null;

                                                if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "USUARIOSINO"), "S")) {
                                                    if (CTICKET != null)
                                                        CTICKET.IS_LOGEANDO_NOW = true;
                                                    Intent intent = new Intent(pVenta.this, pLoginNew.class);
                                                    intent.putExtra("INSIDEPLANO", true);
                                                    startActivityForResult(intent, 52);
                                                } else {
                                                    // Model "1" was handled by the branch above when the
                                                    // config was first read. This reads the config
                                                    // again.
                                                    if (!pBasics.isEquals(gsConfigData.GetConfig("CLNT", "MODELO"), "1")) {
                                                        CreateTicket(gsConfigData.GetConfig("CAJA", "CAJA"));
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                            // Shared cleanup for incomplete charges and non-exiting completions that
                            // keep the screen open on the card path.
                            available.release();
                            resetIPAYTimer();
                            resetAutoCloseVentaTimer();
                        }
                    });

                    cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " +
                            cMain.nFormat.format((TICKET.GetCabecera().getImporte().floatValue() + invoicePropina));

                    // Card charges always pass 0 as tendered. Any typed amount is ignored and then
                    // cleared below.
                    cr.FinalizarFast(0, cCobroRapido.FastCobroKindEnum.CreditCard);

                    //Resetea el teclado
                    KB_Clear();
                    break;
                } else {
                    // The permit is held by a charge in progress, so this tap only resets the
                    // timers.
                    resetIPAYTimer();
                    resetAutoCloseVentaTimer();
                }
                break;
        }
    }

    /**
     * Asks for a password before leaving the sale screen. Only button index 0 with a matching
     * value goes on; any other value or button only clears GUARDANDO_TICKET, and the handler
     * always returns true.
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
                    // The typed value is compared with the CAJA setting VENTA_EXIT_PASSWORD, 4106363 when unset.
                    if (pBasics.isEquals(tpwd, gsConfigData.GetConfigWithDefault("CAJA", "VENTA_EXIT_PASSWORD", "4106363"))) {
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
                    } else {
                        GUARDANDO_TICKET = false;
                    }
                } else {
                    GUARDANDO_TICKET = false;
                }

                return true;
            }
        });

        cAMS.CreateLayout("main");
    }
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
                    IS_CLIENTE_NOW = true;
                    ShowViewClientes();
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
							// the recorded tip _mPropina. For example, 12.50 plus 1.00 is formatted as
							// 13.50.
							cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.nFormat.format(TICKET.GetCabecera().getImporte().floatValue() + _mPropina);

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

							cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.nFormat.format(TICKET.GetCabecera().getImporte().floatValue() + _mPropina);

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

  private void CreateTicket(String Caja) {
    // Inicializo valores
    CAJA = Caja;
    ZONA = "";
    PUESTO = "";
    // A CODIGO of -1 selects the new-ticket branch below. With AUTOCREATE true, this method always
    // calls CreateNewTicket.
    CODIGO = -1;
    AUTOCREATE = true;
    LOADED = false;

    // In demo mode on a non-local connection, tickets created per day are counted in the
    // "licensedef" preferences under a yyyyMMdd key, so the count restarts each calendar day.
    if (cMain.isDemo && cCore.ConnectionKind != cCore.ConnectionKindEnum.local) {
      SimpleDateFormat formatter =
          new SimpleDateFormat("yyyyMMdd");
      String datenow = formatter.format(new Date());

      SharedPreferences settings =
          cMain.context.getSharedPreferences("licensedef", 0);

      int count = 0;

      if (settings.contains(datenow + "")) {
        count = settings.getInt(datenow + "", 0);
        count += 1;

        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(datenow + "", count);

        // Commit the edits!
        editor.commit();
      } else {
        // The first ticket of a day stores 1, so the key only exists once at least one ticket was
        // counted.
        count = 1;
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(datenow + "", count);

        // Commit the edits!
        editor.commit();
      }

      // The 21st creation of the day exceeds the limit. The screen then closes when the message is
      // dismissed, and no ticket is created.
      if (count > 20) {
        pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
          @Override
          public void MessageCallback() {
            ForceCerrarPantalla();
          }
        });

        pMessage.ShowMessage(this,
            cCommon.getLanguageString(R.string.Informacion_al_usuario),
            cCommon.getLanguageString("MAX_DAY_TICKETS"));

        SetActionBar();
        return;
      }
    }

    int numticket = cTicket.getzTicket().NumeroTicketsDiario();
    // This runs on daily ticket numbers 0, 20, 40 and so on, so the expiry check happens at most
    // once every 20 tickets.
    if (numticket % 20 == 0) {
      cCommon.CheckExpireLicense(this, true);
    }

    // Decidimos que composicion se debe hacer: crear un ticket nuevo, o
    // mostrar el actual
    CTICKET.PARENTACTIVITY = this;

    // Hay que montar un ticket nuevo o mostrar el existente?
    if (CODIGO == -1) {
      // Montamos el ticket actual

      if (AUTOCREATE) {
        // IOB is shared with ForceCerrarPantalla, so it is only shown under IOBOBJECT and only if
        // no busy dialog is already up.
        synchronized (IOBOBJECT) {
          if (IOB == null) {
            IOB = inoutBusy.show(this, true);
          }
        }
        CTICKET.CreateNewTicket(ZONA, PUESTO, CAJA);
      } else {
        CTICKET.PreCreateNewTicket(ZONA, PUESTO, CAJA);
        LOADED = true;
      }

      if (!pBasics.isPlus8Inch() && vPager != null) {
        // Forzamos que se muestre la segunda pagina
        vPager.setCurrentItem(1);
      }

    } else {
      if (TICKET == null) {
        Log.d("pVenta", "Ticket = null");
        // Cargamos el ticket con el cod/serie
        synchronized (IOBOBJECT) {
          if (IOB == null) {
            IOB = inoutBusy.show(this, true);
          }
        }
        CTICKET.ShowTicket(CAJA, CODIGO);
      } else {
        Log.d("pVenta", "Ticket != null");
        // Cargamos el ticket que nos mandan
        synchronized (IOBOBJECT) {
          if (IOB == null) {
            IOB = inoutBusy.show(this, true);
          }
        }
        CTICKET.ShowTicket(TICKET);
      }
    }
  }

  protected void ForceCerrarPantalla() {
    synchronized (IOBOBJECT) {
      // The busy dialog is removed before finishing, and IOB is reset so a later show creates a
      // new one.
      inoutBusy.destroy(IOB);
      IOB = null;
    }

    callingIntent = new Intent();
    callingIntent.putExtra("CAJA", CAJA);
    callingIntent.putExtra("CODIGO", CODIGO);
    callingIntent.putExtra("LASTACTION", "LOCK");

    CTICKET = null;
    if (CPRODUCTOS != null) {
      CPRODUCTOS.CloseView();
      CPRODUCTOS.Destroy();
    }
    CPRODUCTOS = null;

    cMV = null;


    // Result code 1 with LASTACTION "LOCK" tells the caller the screen was closed without a normal
    // exit.
    setResult(1, callingIntent);
    finish();
  }

  protected void CerrarPantalla(final String __LASTACTION, final boolean askforname) {
    // With the Belgian fiscal engine, closing only proceeds when the fiscal device reports OK or
    // WARNING.
    if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
      cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus() {
        @Override
        public void onStatus(Transmission.Status _status) {
          if (_status != Transmission.Status.OK && _status != Transmission.Status.WARNING) {
            // The status callback may arrive off the UI thread, so dialogs and closing are posted
            // to the main looper.
            if (Looper.myLooper() == Looper.getMainLooper()) {
              pMessage.ShowMessageModal(
                  context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));

              // Clearing the flag lets the user try saving again.
              GUARDANDO_TICKET = false;
            } else {
              (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                  pMessage.ShowMessageModal(
                      context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));

                  GUARDANDO_TICKET = false;
                }
              });
            }
          } else {
            if (Looper.myLooper() == Looper.getMainLooper()) {
              CerrarPantalla_Internal(__LASTACTION, askforname);
            } else {
              (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                  CerrarPantalla_Internal(__LASTACTION, askforname);
                }
              });
            }
          }
        }
      });
    } else {
      CerrarPantalla_Internal(__LASTACTION, askforname);
    }
  }

	/**
	 * lastAction is passed back unchanged in the LASTACTION extra. askName only matters for
	 * tickets with no zone; when true, a name dialog is shown first and closing happens from its
	 * button handler.
	 */
	protected void CerrarPantalla_Internal(final String lastAction, final boolean askName)
	{
		// SAVED is set before any save is attempted, so it is already true even when fiscalization
		// later fails and the screen stays open.
		SAVED = true;
		VFD_Clear();

		if (this.DeviceVFD!=null) this.DeviceVFD.enableSlideShow();

		// The indicator reference is cleared inside the same lock that destroys it, so no other
		// holder of the lock sees a destroyed indicator.
		synchronized(IOBOBJECT){
			inoutBusy.destroy(IOB);
			IOB = null;
		}

		if (CTICKET != null)
		{
		// Only tickets without a zone are asked for a name. Tickets with a zone, or calls with
		// askName false, go straight to the save path below.
		if((TICKET != null) && !pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getZona()) && askName)
		{
			final cVentaCambioNombreTicket cAMS = new cVentaCambioNombreTicket(context, context);
			// The parking name is preferred as the preset. The customer name is used only when no
			// parking name exists, and the preset stays untouched when both are empty.
			if (pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getNombreParking()))
				cAMS.NombreActual = TICKET.GetCabecera().getNombreParking();
			else
			if (pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getCliente_Nombre()))
				cAMS.NombreActual = TICKET.GetCabecera().getCliente_Nombre();
			cAMS.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_nombre));
			cAMS.setCardKind(pEnum.CardKind.Unbound);
			//Asignamos quien es el Padre del Card
			cAMS.setCardParent(context);
			//Configuramos el Listener
			cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
												@Override
												public Boolean ValueButtonClick(Object sender, int buttonIndex, ArrayList<String> VALUES) {
													Boolean resultado = true;
													// Because && binds tighter than ||, button 1
													// proceeds only when a PRX device is configured and
													// its last read equals the empty sequence. Any other
													// button always proceeds.
													if (cCommon.IsPRXDeviceConfigured() && pBasics.isEquals(cCommon.GetPRXLastValueReaded(), cCommon.GetPRXEmptySequence()) || (buttonIndex!=1)) {
														if (buttonIndex == 0) {
															TICKET.GetCabecera().Freeze();
															TICKET.GetCabecera().setNombreParking(cAMS.GetCurrentValue());
														}
														else
														{
															TICKET.GetCabecera().Freeze();
															TICKET.GetCabecera().setNombreParking(cAMS.GetCurrentValue());
														}

														//Send to fiscal device if is neccesary

														if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
															try {
																//Fiscalize
																cPrintParser.FiscalKindEnum kind;
																// A zero amount counts as a sale. Only a negative
																// amount is sent as a refund.
																if (TICKET.GetCabecera().getImporte().floatValue() >= 0.0F)
																	kind = cPrintParser.FiscalKindEnum.ProformaSale;
																else
																	kind = cPrintParser.FiscalKindEnum.ProformaRefund;

																SimpleDateFormat preferredFormat = new SimpleDateFormat("yyyyMMddHHmmss");

																// These payment fields are set only for the fiscal
																// transmission. Both outcomes blank them again
																// before the ticket is saved or left open.
																TICKET.GetCabecera().setCajaFiscal(gsConfigData.GetConfig("CAJA","CAJA"));
																TICKET.GetCabecera().setNumfiscal(TICKET.GetCabecera().getNumticket());
																TICKET.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
																TICKET.GetCabecera().setUsuarioCobro(cMain.USUARIO);
																TICKET.GetCabecera().setUsuarioCobro_Nombre(cDBUsuarios.getNombreUsuario(cMain.USUARIO));

																// Fiscalization reports back through the listener.
																// The screen is closed only there, so returning from
																// this handler leaves it open until onFinished runs.
																cPrintParser.FiscalizeTicket(TICKET, kind, new cPrintParser.OnFiscalizeListener() {
																	@Override
																	public void onFinished(Transmission.Status status) {
																		// OK and WARNING both count as success. WARNING also
																		// shows a toast after printing.
																		if ((status != Transmission.Status.OK) && (status != Transmission.Status.WARNING)) {
																			//Error!
																			new Handler(Looper.getMainLooper()).post(new Runnable() {
																				@Override
																				public void run() {
																					TICKET.GetCabecera().setCajaFiscal("");
																					TICKET.GetCabecera().setNumfiscal(null);
																					TICKET.GetCabecera().setFechaCobro("");
																					TICKET.GetCabecera().setUsuarioCobro("");
																					TICKET.GetCabecera().setUsuarioCobro_Nombre("");

																					// The trailing Unit 0 separates this failure from
																					// the one raised by the path without the name
																					// dialog, which reports Unit 1.
																					pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Informaci\u00f3n al usuario"), cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL") +" " + "Unit" + (0));
																					// The flag is cleared so the user can try saving
																					// again. The ticket and the screen stay as they
																					// were.
																					GUARDANDO_TICKET=false;
																				}
																			});
																		}
																		else
																		{
																			new Handler(Looper.getMainLooper()).post(new Runnable() {
																				@Override
																				public void run() {
																					//We log "Receipts"
																					pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts,"RECEIPT", "Receipt parked");
																					boolean isPrepayTicket = false;
																					try {
																						String PrinterFORMAT = gsConfigData.GetConfig("CLNT","FORMATO");
																						// An empty FORMATO falls back to format 1. Any print
																						// failure, including a non-numeric FORMATO, is
																						// ignored so parking continues.
																						if (cCommon.isNotNullAndEmpty(PrinterFORMAT))
																							cTicket.getzTicket().PrintProforma(TICKET, Integer.parseInt(PrinterFORMAT), true, cCore.LanguageIdPrinter, isPrepayTicket);
																						else
																							cTicket.getzTicket().PrintProforma(TICKET, 1, true, cCore.LanguageIdPrinter, isPrepayTicket);
																					}
																					catch (Exception ex)
																					{
																					}

																					// The fields are cleared only after PrintProforma,
																					// so the print call still receives the values set
																					// before fiscalization.
																					TICKET.GetCabecera().setCajaFiscal("");
																					TICKET.GetCabecera().setNumfiscal(null);
																					TICKET.GetCabecera().setFechaCobro("");
																					TICKET.GetCabecera().setUsuarioCobro("");
																					TICKET.GetCabecera().setUsuarioCobro_Nombre("");

																					if (status == Transmission.Status.WARNING)
																						gsSioToast.ShowWarningLongToast(cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"));

																					if (TICKET != null) {
																						CTICKET.SaveTicket(new cTicketVista.ISaveTicketListener() {
																							@Override
																							public void OnComplete() {
																								callingIntent = new Intent();

																								// The extras are read from TICKET before it is
																								// nulled just below. Reversing the order would
																								// dereference null.
																								callingIntent.putExtra("CAJA", TICKET.GetCabecera().getCaja());
																								callingIntent.putExtra("CODIGO", TICKET.GetCabecera().getNumticket());
																								callingIntent.putExtra("LASTACTION", lastAction);

																								TICKET = null;

																								if (CTICKET != null) {
																									CTICKET.CloseView();
																									CTICKET.Destroy();
																								}
																								CTICKET = null;
																								if (CPRODUCTOS != null) {
																									CPRODUCTOS.CloseView();
																									CPRODUCTOS.Destroy();
																								}
																								CPRODUCTOS = null;
																								cMV = null;
																								// The result is set before finish() so the caller
																								// receives it.
																								setResult(1, callingIntent);
																								finish();
																								GUARDANDO_TICKET = false;
																							}
																						});
																					} else if (CODIGO > -1) {
																						CTICKET.UnlockTicket(cMain.TRAINING, CAJA, CODIGO, new cTicketVista.ISaveTicketListener() {
																							@Override
																							public void OnComplete() {
																								callingIntent = new Intent();


																								callingIntent.putExtra("CAJA", "");
																								callingIntent.putExtra("CODIGO", 0);
																								callingIntent.putExtra("LASTACTION", lastAction);
																								TICKET = null;
																								if (CTICKET != null) {
																									CTICKET.CloseView();
																									CTICKET.Destroy();
																								}
																								CTICKET = null;
																								if (CPRODUCTOS != null) {
																									CPRODUCTOS.CloseView();
																									CPRODUCTOS.Destroy();
																								}
																								CPRODUCTOS = null;
																								cMV = null;
																								setResult(1, callingIntent);
																								finish();
																								GUARDANDO_TICKET = false;
																							}
																						});

																					} else {
																						callingIntent = new Intent();


																						callingIntent.putExtra("CAJA", "");
																						callingIntent.putExtra("CODIGO", 0);
																						callingIntent.putExtra("LASTACTION", lastAction);
																						TICKET = null;
																						if (CTICKET != null) {
																							CTICKET.CloseView();
																							CTICKET.Destroy();
																						}
																						CTICKET = null;
																						if (CPRODUCTOS != null) {
																							CPRODUCTOS.CloseView();
																							CPRODUCTOS.Destroy();
																						}
																						CPRODUCTOS = null;
																						cMV = null;
																						setResult(1, callingIntent);
																						finish();
																						GUARDANDO_TICKET = false;

																					}
																				}
																			});
																		}
																	}
																});
															} catch (IOException e) {
																e.printStackTrace();
																GUARDANDO_TICKET=false;
																// The dialog handler still returns true. With the
																// flag cleared and nothing saved, the screen remains
																// open.
																return resultado;
															}
														} else {

															callingIntent = new Intent();
															if (TICKET != null) {
																CTICKET.SaveTicket(new cTicketVista.ISaveTicketListener() {
																	@Override
																	public void OnComplete() {
																		Log.v("pVenta", "SAVING COMPLETED");

																		callingIntent.putExtra("CAJA", TICKET.GetCabecera().getCaja());
																		callingIntent.putExtra("CODIGO", TICKET.GetCabecera().getNumticket());
																		callingIntent.putExtra("LASTACTION", lastAction);
																		TICKET = null;
																		if (CTICKET != null) {
																			CTICKET.CloseView();
																			CTICKET.Destroy();
																		}
																		CTICKET = null;
																		if (CPRODUCTOS != null) {
																			CPRODUCTOS.CloseView();
																			CPRODUCTOS.Destroy();
																		}
																		CPRODUCTOS = null;
																		cMV = null;
																		setResult(1, callingIntent);
																		finish();
																		GUARDANDO_TICKET = false;
																	}
																});
															} else if (CODIGO > -1) {
																CTICKET.UnlockTicket(cMain.TRAINING, CAJA, CODIGO, new cTicketVista.ISaveTicketListener() {
																	@Override
																	public void OnComplete() {

																		new Handler(Looper.getMainLooper()).post(new Runnable() {
																			@Override
																			public void run() {
																				callingIntent.putExtra("CAJA", "");
																				callingIntent.putExtra("CODIGO", 0);
																				callingIntent.putExtra("LASTACTION", lastAction);
																				TICKET = null;
																				if (CTICKET != null) {
																					CTICKET.CloseView();
																					CTICKET.Destroy();
																				}
																				CTICKET = null;
																				if (CPRODUCTOS != null) {
																					CPRODUCTOS.CloseView();
																					CPRODUCTOS.Destroy();
																				}
																				CPRODUCTOS = null;
																				cMV = null;
																				setResult(1, callingIntent);
																				finish();
																				GUARDANDO_TICKET = false;
																			}
																		});
																	}
																});

															} else {
																callingIntent.putExtra("CAJA", "");
																callingIntent.putExtra("CODIGO", 0);
																callingIntent.putExtra("LASTACTION", lastAction);
																TICKET = null;
																if (CTICKET != null) {
																	CTICKET.CloseView();
																	CTICKET.Destroy();
																}
																CTICKET = null;
																if (CPRODUCTOS != null) {
																	CPRODUCTOS.CloseView();
																	CPRODUCTOS.Destroy();
																}
																CPRODUCTOS = null;
																cMV = null;
																setResult(1, callingIntent);
																finish();
																GUARDANDO_TICKET = false;

															}

														}
													}
													else
														GUARDANDO_TICKET=false;
													// This is always true, whether or not the button led
													// to a save.
													return resultado;
												}
							}
			);

			//Lanzamos el CARD
			cAMS.CreateLayout("main");

		}
		else
		{
			// This is the path without a name dialog. The same fiscalize, print and clear sequence
			// runs before parking, but only when a ticket exists.
			if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
				if (TICKET != null) {
					try {

						cPrintParser.FiscalKindEnum kind;
						if (TICKET.GetCabecera().getImporte().floatValue() >= 0.0F)
							kind = cPrintParser.FiscalKindEnum.ProformaSale;
						else
							kind = cPrintParser.FiscalKindEnum.ProformaRefund;

						SimpleDateFormat preferredFormat = new SimpleDateFormat("yyyyMMddHHmmss");

						TICKET.GetCabecera().setCajaFiscal(gsConfigData.GetConfig("CAJA","CAJA"));
						TICKET.GetCabecera().setNumfiscal(TICKET.GetCabecera().getNumticket());
						TICKET.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
						TICKET.GetCabecera().setUsuarioCobro(cMain.USUARIO);
						TICKET.GetCabecera().setUsuarioCobro_Nombre(cDBUsuarios.getNombreUsuario(cMain.USUARIO));

						cPrintParser.FiscalizeTicket(TICKET, kind, new cPrintParser.OnFiscalizeListener() {
							@Override
							public void onFinished(Transmission.Status status) {
								if ((status != Transmission.Status.OK) && (status != Transmission.Status.WARNING)) {
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											TICKET.GetCabecera().setCajaFiscal("");
											TICKET.GetCabecera().setNumfiscal(null);
											TICKET.GetCabecera().setFechaCobro("");
											TICKET.GetCabecera().setUsuarioCobro("");
											TICKET.GetCabecera().setUsuarioCobro_Nombre("");

											//Error!
											pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Informaci\u00f3n al usuario"), cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL") +" " + "Unit" + (1));
											GUARDANDO_TICKET=false;
										}
									});


								} else {
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											//We log "Receipts"
											pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts,"RECEIPT", "Receipt parked");
											boolean isPrepayTicket = false;
											try {
												String PrinterFORMAT = gsConfigData.GetConfig("CLNT","FORMATO");
												if (cCommon.isNotNullAndEmpty(PrinterFORMAT))
													cTicket.getzTicket().PrintProforma(TICKET, Integer.parseInt(PrinterFORMAT), true, cCore.LanguageIdPrinter, isPrepayTicket);
												else
													cTicket.getzTicket().PrintProforma(TICKET, 1, true, cCore.LanguageIdPrinter, isPrepayTicket);
											}
											catch (Exception ex)
											{
											}

											TICKET.GetCabecera().setCajaFiscal("");
											TICKET.GetCabecera().setNumfiscal(null);
											TICKET.GetCabecera().setFechaCobro("");
											TICKET.GetCabecera().setUsuarioCobro("");
											TICKET.GetCabecera().setUsuarioCobro_Nombre("");

											if (status == Transmission.Status.WARNING)
												gsSioToast.ShowWarningLongToast(cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"));

											callingIntent = new Intent();
											if (TICKET != null) {
												// Unlike the other paths, this saves and queues the
												// unlock without waiting for a completion callback
												// before the screen closes.
												CTICKET.SaveTicket();
												callingIntent.putExtra("CAJA", TICKET.GetCabecera().getCaja());
												callingIntent.putExtra("CODIGO", TICKET.GetCabecera().getNumticket());
												callingIntent.putExtra("LASTACTION", lastAction);
											}
											else {
												if (CODIGO>-1) {
													cDBTicket.cCommUnlockTicket act = new cDBTicket.cCommUnlockTicket();
													cDBTicket.cCommUnlockTicketData data = new cDBTicket.cCommUnlockTicketData();
													data.TRAINING = cMain.TRAINING;
													data.CAJA = CAJA;
													data.CODIGO = CODIGO;
													act.execute(data);
												}
												callingIntent.putExtra("CAJA", "");
												callingIntent.putExtra("CODIGO", 0);
												callingIntent.putExtra("LASTACTION", lastAction);
											}


											TICKET = null;
											if (CTICKET!=null) {
												CTICKET.CloseView();
												CTICKET.Destroy();
											}
											CTICKET=null;
											if (CPRODUCTOS!=null) {
												CPRODUCTOS.CloseView();
												CPRODUCTOS.Destroy();
											}
											CPRODUCTOS = null;
											cMV = null;
											setResult(1, callingIntent);
											finish();
											GUARDANDO_TICKET=false;
										}
									});

								}
							}
						});
						// This return skips the plain save below. Closing is left entirely to the
						// fiscalization listener.
						return;
					} catch (IOException e) {
						e.printStackTrace();
						GUARDANDO_TICKET=false;
						// After an IOException nothing is saved and the screen stays open. Only
						// the flag is cleared.
						return;
					}
				}
			}

				// This is reached by non-Belgium engines and by a Belgium engine when TICKET is
				// null.
				callingIntent = new Intent();
				if (TICKET != null) {
					CTICKET.SaveTicketAndUnLock(new cTicketVista.ISaveTicketListener() {
						@Override
						public void OnComplete() {

							Log.v("pVenta", "SAVING AND UNLOCK COMPLETED");

							// A failure while reading the header only drops CAJA and CODIGO.
							// LASTACTION is still returned and the screen still closes.
							if (TICKET != null)
							try {
								callingIntent.putExtra("CAJA", TICKET.GetCabecera().getCaja());
								callingIntent.putExtra("CODIGO", TICKET.GetCabecera().getNumticket());
							} catch (Exception ex) {}
							callingIntent.putExtra("LASTACTION", lastAction);


							TICKET=null;
							if (CTICKET!=null) {
								CTICKET.CloseView();
								CTICKET.Destroy();
							}
							CTICKET=null;
							if (CPRODUCTOS!=null) {
								CPRODUCTOS.CloseView();
								CPRODUCTOS.Destroy();
							}
							CPRODUCTOS=null;
							cMV=null;
							setResult(1, callingIntent);
							finish();
							GUARDANDO_TICKET=false;
						}
					});
				} else if (CODIGO>-1) {
					CTICKET.UnlockTicket(cMain.TRAINING, CAJA,CODIGO, new cTicketVista.ISaveTicketListener() {
						@Override
						public void OnComplete() {

							// Unlock completion is moved to the main looper before the views are
							// destroyed and the screen finishes.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									callingIntent.putExtra("CAJA", "");
									callingIntent.putExtra("CODIGO", 0);
									callingIntent.putExtra("LASTACTION", lastAction);


									TICKET = null;
									if (CTICKET != null) {
										CTICKET.CloseView();
										CTICKET.Destroy();
									}
									CTICKET = null;
									if (CPRODUCTOS != null) {
										CPRODUCTOS.CloseView();
										CPRODUCTOS.Destroy();
									}
									CPRODUCTOS = null;
									cMV = null;
									setResult(1, callingIntent);
									finish();
									GUARDANDO_TICKET=false;
								}
							});


						}
					});
				} else {
					callingIntent.putExtra("CAJA", "");
					callingIntent.putExtra("CODIGO", 0);
					callingIntent.putExtra("LASTACTION", lastAction);


					TICKET = null;
					if (CTICKET != null) {
						CTICKET.CloseView();
						CTICKET.Destroy();
					}
					CTICKET = null;
					if (CPRODUCTOS != null) {
						CPRODUCTOS.CloseView();
						CPRODUCTOS.Destroy();
					}
					CPRODUCTOS = null;
					cMV = null;
					setResult(1, callingIntent);
					finish();
					GUARDANDO_TICKET=false;
				}
		}
		}
		else
			GUARDANDO_TICKET = false;
	}

	/**
	 * With the Belgian fiscal engine, the ticket is saved only when the fiscal device reports OK
	 * or WARNING. Any other status shows a message and leaves the ticket untouched.
	 */
	protected void SaveTicketAndRecover(final String _caja, final int _codigo) {
		final pVenta _this = this;
		if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
			cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus() {

				@Override
				public void onStatus(Transmission.Status status) {
					if (status == Transmission.Status.OK || status == Transmission.Status.WARNING) {
						// The status callback may arrive on another thread. Saving and showing
						// dialogs touch the UI, so they are run on the main looper.
						if (Looper.myLooper() == Looper.getMainLooper())
							_this.SaveTicketAndRecover_Internal(_caja, _codigo);
						else
							new Handler(Looper.getMainLooper()).post(new Runnable() {

								@Override
								public void run() {
									_this.SaveTicketAndRecover_Internal(_caja, _codigo);
								}
							});
					} else {
						if (Looper.myLooper() == Looper.getMainLooper()) {
							pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"),
									cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
						} else {
							new Handler(Looper.getMainLooper()).post(new Runnable() {

								@Override
								public void run() {
									pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"),
											cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
								}
							});
						}
					}
				}
			});

		} else
			_this.SaveTicketAndRecover_Internal(_caja, _codigo);
	}

	/**
	 * Null-safe: a null ticket or a null line list counts as having no lines.
	 */
	protected boolean AreLinesEntered(sdTicket _ticket) {
		if (_ticket != null && _ticket.GetLineasTicket() != null && _ticket.GetLineasTicket().size() > 0)
			return true;
		else
			return false;
	}

	/**
	 * A ticket with lines and no zone first asks for a name. A ticket with no lines is deleted
	 * rather than saved. With no ticket, the lock on CAJA/CODIGO is released. In every case the
	 * view then shows _caja/_codigo.
	 */
	protected void SaveTicketAndRecover_Internal(final String _caja, final int _codigo) {
		final Context _base_context = context;
		if (TICKET != null && !pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getZona()) && this.AreLinesEntered(TICKET)) {

			final cVentaCambioNombreTicket cAMS = new cVentaCambioNombreTicket(context, _base_context);

			if (pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getNombreParking()))
				cAMS.NombreActual = TICKET.GetCabecera().getNombreParking();
			else if (pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getCliente_Nombre()))
				cAMS.NombreActual = TICKET.GetCabecera().getCliente_Nombre();

			cAMS.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_nombre));
			cAMS.setCardKind(pEnum.CardKind.Unbound);
			cAMS.setCardParent(context);
			cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {

				@Override
				public Boolean ValueButtonClick(Object ctr, int button, ArrayList<String> _values) {
					// Button 1 closes the dialog without saving or switching ticket. Button 0
					// stores the typed name before saving, and any other button saves without
					// renaming.
					if (button != 1) {

						if (button == 0) {
							//Actualizar el ticket
							TICKET.GetCabecera().Freeze();
							TICKET.GetCabecera().setNombreParking(cAMS.GetCurrentValue());
						}
						callingIntent = new Intent();

						if (TICKET != null) {
							CTICKET.SaveTicket();
							CTICKET.ShowTicket(_caja, _codigo);
						} else {

							if (CODIGO > -1) {
								cDBTicket.cCommUnlockTicket _cmdUnlockTicket = new cDBTicket.cCommUnlockTicket();
								cDBTicket.cCommUnlockTicketData _data = new cDBTicket.cCommUnlockTicketData();
								_data.TRAINING = cMain.TRAINING;
								_data.CAJA = CAJA;
								_data.CODIGO = CODIGO;
								_cmdUnlockTicket.execute(_data);
							}

							CTICKET.ShowTicket(_caja, _codigo);

						}
					}
					return true;
				}
			});
			cAMS.CreateLayout("main");

		} else if (TICKET != null) {

			if (this.AreLinesEntered(TICKET))
				CTICKET.SaveTicket();
			else {

				cDBTicket.cCommDeleteTicket _cmdDTicket = new cDBTicket.cCommDeleteTicket();

				cDBTicket.cCommDeleteTicketData _data = new cDBTicket.cCommDeleteTicketData();
				_data.TRAINING = cMain.TRAINING;
				_data.CAJA = TICKET.GetCabecera().getCaja();
				_data.CODIGO = TICKET.GetCabecera().getNumticket();
				_data.USUARIO = cMain.USUARIO;

				// ONLYOWNER depends on whether the user holds the permission to override ticket
				// locks.
				String _params = cTicket.getzTicket().isUserLockEnabledString(cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_OVERRIDETICKETLOCK));

				_data.ONLYOWNER = _params;

				_cmdDTicket.execute(_data);
			}

			CTICKET.ShowTicket(_caja, _codigo);

		} else {

			// A CODIGO of -1 or less means no ticket is locked, so there is nothing to unlock.
			if (CODIGO > -1) {
				cDBTicket.cCommUnlockTicket _cmdUnlockTicket = new cDBTicket.cCommUnlockTicket();
				cDBTicket.cCommUnlockTicketData _data = new cDBTicket.cCommUnlockTicketData();
				_data.TRAINING = cMain.TRAINING;
				_data.CAJA = CAJA;
				_data.CODIGO = CODIGO;
				_cmdUnlockTicket.execute(_data);

			}

			CTICKET.ShowTicket(_caja, _codigo);

		}
	}

	/**
	 * The table variant of SaveTicketAndRecover, with the same fiscal-device gate and main-thread
	 * handoff.
	 */
	protected void SaveTicketAndRecoverTable(final String mesa) {
		final pVenta _this = this;
		if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
			cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus() {

				@Override
				public void onStatus(Transmission.Status status) {
					if (status == Transmission.Status.OK || status == Transmission.Status.WARNING) {
						if (Looper.myLooper() == Looper.getMainLooper())
							_this.SaveTicketAndRecoverTable_Internal(mesa);
						else
							new Handler(Looper.getMainLooper()).post(new Runnable() {

								@Override
								public void run() {
									_this.SaveTicketAndRecoverTable_Internal(mesa);
								}
							});
					} else {
						if (Looper.myLooper() == Looper.getMainLooper()) {
							pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"),
									cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
						} else {
							new Handler(Looper.getMainLooper()).post(new Runnable() {

								@Override
								public void run() {
									pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"),
											cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
								}
							});
						}
					}
				}
			});

		} else
			_this.SaveTicketAndRecoverTable_Internal(mesa);
	}

	/**
	 * Unlike SaveTicketAndRecover_Internal, the name is asked for any zoneless ticket, even one
	 * without lines, and empty tickets are saved, not deleted. The table is recovered only after
	 * the save or unlock reports syOK. On failure the current ticket stays on screen.
	 */
	protected void SaveTicketAndRecoverTable_Internal(final String mesa) {
		final Context _base_context = context;
		if (TICKET != null && !pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getZona())) {

			final cVentaCambioNombreTicket cAMS = new cVentaCambioNombreTicket(context, _base_context);

			if (pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getNombreParking()))
				cAMS.NombreActual = TICKET.GetCabecera().getNombreParking();
			else if (pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getCliente_Nombre()))
				cAMS.NombreActual = TICKET.GetCabecera().getCliente_Nombre();

			cAMS.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_nombre));
			cAMS.setCardKind(pEnum.CardKind.Unbound);
			cAMS.setCardParent(context);
			cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {

				@Override
				public Boolean ValueButtonClick(Object ctr, int button, ArrayList<String> _values) {
					if (button != 1) {

						if (button == 0) {
							//Actualizar el ticket
							TICKET.GetCabecera().Freeze();
							TICKET.GetCabecera().setNombreParking(cAMS.GetCurrentValue());
						}
						callingIntent = new Intent();

						if (TICKET != null) {

							cDBTicket.cCommSaveTicket _cmd = new cDBTicket.cCommSaveTicket();
							cDBTicket.cCommSaveTicketData data = new cDBTicket.cCommSaveTicketData();
							data.TRAINING = cMain.TRAINING;
							data.TICKET = TICKET;
							_cmd.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {

								@Override
								public void onCompleted(syTickets.syResult _sdResult, sdTicket _retVal) {
									if (_sdResult == syTickets.syResult.syOK) {
										RecoverOrCreateTicket(mesa);
									}
								}
							});
							_cmd.execute(data);

						} else {

							if (CODIGO > -1) {
								cDBTicket.cCommUnlockTicket _cmdUnlockTicket = new cDBTicket.cCommUnlockTicket();
								cDBTicket.cCommUnlockTicketData _data = new cDBTicket.cCommUnlockTicketData();
								_data.TRAINING = cMain.TRAINING;
								_data.CAJA = CAJA;
								_data.CODIGO = CODIGO;
								_cmdUnlockTicket.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {

									@Override
									public void onCompleted(syTickets.syResult _sdResult, sdTicket _retVal) {
										if (_sdResult == syTickets.syResult.syOK) {
											RecoverOrCreateTicket(mesa);
										}
									}
								});
								_cmdUnlockTicket.execute(_data);

							}
						}
					}
					return true;
				}
			});
			cAMS.CreateLayout("main");

		} else if (TICKET != null) {

			cDBTicket.cCommSaveTicket _cmd = new cDBTicket.cCommSaveTicket();
			cDBTicket.cCommSaveTicketData data = new cDBTicket.cCommSaveTicketData();
			data.TRAINING = cMain.TRAINING;
			data.TICKET = TICKET;

			_cmd.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {

				@Override
				public void onCompleted(syTickets.syResult _sdResult, sdTicket _retVal) {
					if (_sdResult == syTickets.syResult.syOK) {
						RecoverOrCreateTicket(mesa);
					}
				}
			});
			_cmd.execute(data);

		} else {

			if (CODIGO > -1) {
				cDBTicket.cCommUnlockTicket _cmdUnlockTicket = new cDBTicket.cCommUnlockTicket();
				cDBTicket.cCommUnlockTicketData _data = new cDBTicket.cCommUnlockTicketData();
				_data.TRAINING = cMain.TRAINING;
				_data.CAJA = CAJA;
				_data.CODIGO = CODIGO;
				_cmdUnlockTicket.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {

					@Override
					public void onCompleted(syTickets.syResult _sdResult, sdTicket _retVal) {
						if (_sdResult == syTickets.syResult.syOK) {
							RecoverOrCreateTicket(mesa);
						}
					}
				});
				_cmdUnlockTicket.execute(_data);

			} else {
				RecoverOrCreateTicket(mesa);
			}

		}
	}

	/**
	 * Adds an article using its default units, or the units and price typed on the keypad, then
	 * clears the keypad so the next entry starts empty.
	 */
	protected void AddProducto(String CODARTICULO, cPersistArticulos.cArticulo artObject, String CODPADRE) {
		cCommon.ClearSIOTOAST();
		if (TICKET == null) {
			LOADED = false;
			// The lock keeps the null check and the show together, so only one busy indicator is
			// created.
			synchronized (IOBOBJECT) {
				if (IOB == null)
					IOB = inoutBusy.show(this, true);
			}
		}

		float UNIDADES;

		if (artObject != null)
			UNIDADES = artObject.unidaddefecto;
		else
			UNIDADES = cTicket.GetArticuloUnidadDefectoByCodigo(CODARTICULO);

		// A default of zero units means the article is not added.
		if (UNIDADES == 0)
			return;

		Float KBPRICE = null;

		if (!this.KB_IsEmpty()) {
			if (this.KB_IsUnits())
				UNIDADES = this.KB_GetUnits();

			if (KB_IsPrice()) {
				// Check if we can change the price
				if (!CTICKET.CanChangePrice(CODARTICULO, true, artObject)) {
					this.KB_Clear();
					if (TICKET == null) {
						LOADED = true;
					}

					synchronized (IOBOBJECT) {
						inoutBusy.destroy(IOB);
						IOB = null;
					}
					return;
				}
				KBPRICE = this.KB_GetPrice();
			} else
				KBPRICE = null;
		}

		this.KB_Clear();

		if (CTICKET != null)
			CTICKET.AddProductoGeneric(CODARTICULO, UNIDADES, null, null, KBPRICE, artObject, CODPADRE, null);
	}

	public void ShowViewClientes() {

		Intent i = new Intent(context, pMantenimientosLauncher.class);
		Bundle extras = new Bundle();
		i.putExtra("LAUNCH", cCommon.AssistPagesEnum.Clientes.value());
		// Opens the customers maintenance page. The result comes back with request code 100.
		startActivityForResult(i, 100);
	}

	// /////////////////////////////////////////////////////
	// Teclado
	// /////////////////////////////////////////////////////

	protected void KB_Clear() {
		if (cMV != null)
			cMV.clearValue();
	}

	protected boolean KB_IsEmpty() {
		return (cMV == null || !pBasics.isNotNullAndEmpty(cMV.getValueAsString()));
	}

	protected boolean KB_IsPercent() {
		return (cMV != null && pBasics.isNotNullAndEmpty(cMV.getValueAsString()) && cMV.getValueAsString().contains("%"));
	}

	/**
	 * Reads the part before "%" as a percentage, e.g. "10%" gives 10. A value that fails to parse
	 * gives 0.
	 */
	protected float KB_GetPercent() {
		if (KB_IsPercent()) {
			try {
				return Float.parseFloat(cMV.getValueAsString().substring(0, cMV.getValueAsString().indexOf("%")));
			} catch (Exception ex) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Keypad syntax is "units*price". The value is a price when it has no "*" ("2.5"), or when
	 * something follows the "*" ("3*2.5" or "*2.5"). "3*" is units only.
	 */
	protected boolean KB_IsPrice() {
		if (KB_IsEmpty() || KB_IsPercent())
			return false;

		// A lone "-" is rewritten in the keypad itself to "-1*", meaning one negative unit. The
		// same rewrite is repeated in the other KB_ methods, so whichever runs first changes the
		// stored value.
		if (pBasics.isEquals(cMV.getValueAsString(), "-"))
			cMV.setValue("-1*");

		if (cMV.getValueAsString().indexOf("*") == -1)
			return true;
		if (cMV.getValueAsString().indexOf("*") < cMV.getValueAsString().length() - 1)
			return true;

		return false;
	}

	/**
	 * Returns the text after "*", or the whole value when there is no "*". For "3*" the empty
	 * remainder fails to parse and gives 0, so callers check KB_IsPrice first.
	 */
	protected float KB_GetPrice() {
		if (KB_IsEmpty() || KB_IsPercent())
			return 0;

		if (pBasics.isEquals(cMV.getValueAsString(), "-"))
			cMV.setValue("-1*");

		if (cMV.getValueAsString().indexOf("*") == -1) {
			try {
				return Float.parseFloat(cMV.getValueAsString());
			} catch (Exception ex) {
				return 0;
			}
		}
		if (cMV.getValueAsString().indexOf("*") < cMV.getValueAsString().length()) {
			try {
				return Float.parseFloat(cMV.getValueAsString().substring(cMV.getValueAsString().indexOf("*") + 1));
			} catch (Exception ex) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Units need a "*" at position 1 or later. "*2.5" is a price with no units, and "3*" is three
	 * units.
	 */
	protected boolean KB_IsUnits() {
		if (KB_IsEmpty() || KB_IsPercent())
			return false;

		if (pBasics.isEquals(cMV.getValueAsString(), "-"))
			cMV.setValue("-1*");

		return (cMV.getValueAsString().indexOf("*") > 0) ? true : false;
	}

	/**
	 * Returns the number before "*", e.g. "3*2.5" gives 3. It defaults to 1 when no units are
	 * typed or they do not parse.
	 */
	protected float KB_GetUnits() {
		if (KB_IsEmpty() || KB_IsPercent())
			return 1;

		if (pBasics.isEquals(cMV.getValueAsString(), "-"))
			cMV.setValue("-1*");

		if (cMV.getValueAsString().indexOf("*") > 0) {
			try {
				return Float.parseFloat(cMV.getValueAsString().substring(0, cMV.getValueAsString().indexOf("*")));
			} catch (Exception ex) {
				return 1;
			}
		}
		return 1;
	}
;

    /**
     * Builds a new floating bar on every long click and replaces ABAR, so DoPopupAction always
     * hides the bar of the latest popup. The favourite entry shown is the opposite of the
     * article's current state.
     */
    public void ShowLongClickPopup(cVentaProductosAdapterItem View, cPersistArticulos.cArticulo Articulo){

        ABAR = new gsActionBar(context);
        ABAR.setParentView(View);
        ABAR.SelectedBackground = cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "drawableproductoventa_longclick", "");
        ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Floating);

        if (Articulo.isfavorito) {
            ABAR.AddAction(CreateAction("NOFavorito", cCommon.getLanguageString(R.string.Eliminar_de_Favoritos), cCommon.getDrawable(R.drawable.act_nofav), Articulo));
        } else {
            ABAR.AddAction(CreateAction("SIFavorito", cCommon.getLanguageString(R.string.Anyadir_a_Favoritos), cCommon.getDrawable(R.drawable.act_fav), Articulo));
        }

        // Both price actions are always added; when the ticket view refuses a price change for
        // this item they appear disabled instead of being left out.
        if (CTICKET.CanChangePrice(View.getCodigo(), false, Articulo)) {
            ABAR.AddAction(CreateAction("CambiarPrecio", cCommon.getLanguageString(R.string.Modificar_precio_en_ticket), cCommon.getDrawable(R.drawable.act_precio), Articulo));
        } else {
            ABAR.AddAction(CreateAction("CambiarPrecio", cCommon.getLanguageString(R.string.Modificar_precio_en_ticket), cCommon.getDrawable(R.drawable.act_precio), Articulo, false));
        }

        if (CTICKET.CanChangePrice(View.getCodigo(), false, Articulo)) {
            ABAR.AddAction(CreateAction("CambiarPrecioTarifa", cCommon.getLanguageString(R.string.Modificar_precio_en_tarifa_y_en_ticket), cCommon.getDrawable(R.drawable.act_preciotarifa), Articulo));
        } else {
            ABAR.AddAction(CreateAction("CambiarPrecioTarifa", cCommon.getLanguageString(R.string.Modificar_precio_en_tarifa_y_en_ticket), cCommon.getDrawable(R.drawable.act_preciotarifa), Articulo, false));
        }

        Float precio = getProductPrice(Articulo.codigo);
        if (precio != null) {
            // "DUMMY" matches no branch in DoPopupAction, so these entries only display
            // information and do nothing when tapped.
            ABAR.AddAction(CreateAction("DUMMY", cCommon.getLanguageString(R.string.Precio_Tarifa) + " " + psCommon.nFormat.format(precio), null, Articulo));
        }

        // Stock lines appear only when stocks are available and the article controls stock; until
        // the stock info has been updated, a placeholder line is shown instead of figures.
        if (cCommon.IsStocksAvailable() && Articulo.controlastock) {
            if (Articulo.isstockinfoupgraded) {
                ABAR.AddAction(CreateAction("DUMMY", cCommon.getLanguageString(R.string.Stock_actual_) + " " + psCommon.uFormat.format(Articulo.stockactual), null, Articulo));
                ABAR.AddAction(CreateAction("DUMMY", cCommon.getLanguageString(R.string.Stock_minimo_) + " " + psCommon.uFormat.format(Articulo.stockminimo), null, Articulo));
            } else {
                ABAR.AddAction(CreateAction("DUMMY", cCommon.getLanguageString(R.string.CALCULATING_CHECKLATER), null, Articulo));
            }
        }

        // With a listener set, the listener receives the bar and must create and show it itself;
        // this method then does neither.
        if (onCreatePopupViewListener != null) {
            onCreatePopupViewListener.OnShow(ABAR);
        } else {
            ABAR.CreateVisualComponent();
            ABAR.Show();
        }

    }

    /**
     * Returns null when there is no current tarifa, and the popup then shows no price line. When a
     * ticket exists its header is passed, so the price is looked up in the context of that ticket.
     */
    public Float getProductPrice(String codigoArticulo) {

        if (!pBasics.isNotNullAndEmpty(cCore.CURRENT_TARIFA)) {
            return null;
        }

        if (TICKET != null)
            return cDBTicket.GetPriceAsIs(codigoArticulo, cCore.CURRENT_TARIFA, null, null, TICKET.GetCabecera());
        else
            return cDBTicket.GetPriceAsIs(codigoArticulo, cCore.CURRENT_TARIFA, null, null, null);

    }

    /**
     * InfoExtra carries the article; DoPopupAction casts it to cArticulo for the product actions,
     * so those must be created with a cArticulo.
     */
    public gsAction CreateAction(String Codigo, String Caption, Drawable BitmapResource, Object ArticuloObj) {

        gsAction oACTION = new gsAction();

        oACTION.setCodigo(Codigo);
        oACTION.setCaption(Caption);
        oACTION.setIsEnabled(true);
        oACTION.setBitmapResource(BitmapResource);
        oACTION.setAction(pEnum.ToolBarAction.Custom);
        oACTION.addOnActionListener(OALIST);
        oACTION.InfoExtra = ArticuloObj;

        return oACTION;

    }

    public gsAction CreateAction(String Codigo, String Caption, Drawable BitmapResource, Object ArticuloObj, boolean Enabled) {

        gsAction oACTION = new gsAction();

        oACTION.setCodigo(Codigo);
        oACTION.setCaption(Caption);
        oACTION.setIsEnabled(true);
        oACTION.setBitmapResource(BitmapResource);
        oACTION.setAction(pEnum.ToolBarAction.Custom);
        oACTION.addOnActionListener(OALIST);
        // This overrides the true set above, so the action ends up enabled exactly when Enabled is
        // true.
        oACTION.setIsEnabled(Enabled);
        oACTION.InfoExtra = ArticuloObj;

        return oACTION;

    }

    public void setOnCreatePopupViewListener(CreatePopupViewListener listener) {
        onCreatePopupViewListener = listener;
    }

    /**
     * Each code is tested in its own if rather than an else-if chain, so one action runs at most
     * one branch only because the codes differ. Product codes hide ABAR, the bar from the latest
     * long-click popup; every other code hides BBAR, so BBAR must already exist before any of
     * those actions can fire.
     */
    protected void DoPopupAction(gsAction action) {
        float c;

        if (pBasics.isEquals(action.getCodigo(), "CambiarPrecio")) {

            // The keypad value becomes the quantity only when it holds units; any other keypad
            // entry is cleared but the quantity falls back to 1, and an empty keypad also gives 1.
            // For example, typing 3 as units and choosing the action changes the price for 3 units
            // and empties the keypad.
            if (!KB_IsEmpty()) {
                if (KB_IsUnits()){
                    c = KB_GetUnits();
                } else {

                    c = 1;
                }
                KB_Clear();

            } else {
                c = 1;
            }

            CTICKET.ShowViewChangePriceAuto(((cPersistArticulos.cArticulo)action.InfoExtra).codigo, c, null, null, null, ((cPersistArticulos.cArticulo)action.InfoExtra), CPRODUCTOS.getActiveOrder(), null);

            ABAR.Hide();

        }

        if (pBasics.isEquals(action.getCodigo(), "CambiarPrecioTarifa")) {

            if (!KB_IsEmpty()) {
                if (KB_IsUnits()){
                    c = KB_GetUnits();
                } else {

                    c = 1;
                }
                KB_Clear();

            } else {
                c = 1;
            }

            CTICKET.ShowViewChangePriceTarifaAuto(((cPersistArticulos.cArticulo)action.InfoExtra).codigo, c, null, null, null, ((cPersistArticulos.cArticulo)action.InfoExtra), CPRODUCTOS.getActiveOrder(), null);

            ABAR.Hide();

        }

        if (pBasics.isEquals(action.getCodigo(), "NOFavorito")) {

            cTicket.SetArticuloDesactivarFavorito(((cPersistArticulos.cArticulo)action.InfoExtra).codigo);
            ((cPersistArticulos.cArticulo)action.InfoExtra).isfavorito = false;

            ABAR.Hide();

            // With a product grid its favourites are refreshed; without one, the families are
            // initialized first. In both cases the "*****" article list is refilled when it
            // exists.
            if (CPRODUCTOS!=null){
                CPRODUCTOS.RefreshFavoritos();
                if (cPersistFamilias.getArticulos("*****")!=null){
                    cPersistFamilias.getArticulos("*****").Fill();
                }
            }else{
                cPersistFamilias.Initialize();
                if (cPersistFamilias.getArticulos("*****")!=null){
                    cPersistFamilias.getArticulos("*****").Fill();
                }
            }

        }

        if (pBasics.isEquals(action.getCodigo(), "SIFavorito")) {

            cTicket.SetArticuloActivarFavorito(((cPersistArticulos.cArticulo)action.InfoExtra).codigo);
            ((cPersistArticulos.cArticulo)action.InfoExtra).isfavorito = true;

            ABAR.Hide();

            if (CPRODUCTOS!=null){
                CPRODUCTOS.RefreshFavoritos();
                if (cPersistFamilias.getArticulos("*****")!=null){
                    cPersistFamilias.getArticulos("*****").Fill();
                }
            }else{
                cPersistFamilias.Initialize();
                if (cPersistFamilias.getArticulos("*****")!=null){
                    cPersistFamilias.getArticulos("*****").Fill();
                }
            }

        }

        if (pBasics.isEquals(action.getCodigo(), "ABRIRCAJON")) {

            Accion_AbrirCajon();
            BBAR.Hide();

        }

        if (pBasics.isEquals(action.getCodigo(), "REIMPRIMIR")) {

            Accion_Reimprimir();
            BBAR.Hide();

        }

        if (pBasics.isEquals(action.getCodigo(), "REIMPRIMIRWORK")) {

            Accion_ReimprimirGermany();
            BBAR.Hide();

        }


        if (pBasics.isEquals(action.getCodigo(), "PROFORMA")) {

            Accion_Proforma();
            BBAR.Hide();

        }

        if (pBasics.isEquals(action.getCodigo(), "CAJA")) {

            Accion_AddMovimientoCaja();
            BBAR.Hide();

        }

        if (pBasics.isEquals(action.getCodigo(), "TICKETREGALO")) {

            Accion_Regalo();
            BBAR.Hide();

        }

        if (pBasics.isEquals(action.getCodigo(), "EMAIL")) {

            Accion_EmailLastTicket();
            BBAR.Hide();

        }

        if (pBasics.isEquals(action.getCodigo(), "INFORMEX")) {

            Accion_PrintX(true,true);
            BBAR.Hide();

        }

        if (pBasics.isEquals(action.getCodigo(), "NEXTTURNO")) {

            Accion_NextTurno();
            BBAR.Hide();

        }

    }
    //endregion

    //region OPENDRAWER
    void Accion_AbrirCajon(){

        // Without UP_ABRIRCAJON the drawer stays closed and no open action is recorded; otherwise
        // the drawer is opened first and the opening is then recorded.
        if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_ABRIRCAJON)) {
            DRA_OpenDrawer();
            cTicket.AddCashDrawerOpenAction();
        }else{
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
        }

    }
    //endregion

    //region TICKETANTERIOR

    interface IGetTicketCompleted {
        public void Completed(sdTicket Ticket);
    }

    /**
     * In local mode the callback runs synchronously and receives the ticket, or null when the
     * lookup throws. Connection kinds other than siodroid, sioges and local do nothing and never
     * call the callback.
     */
    void GetTicketForEditing(String Caja, Integer Codigo, IGetTicketCompleted callback) {

        switch (cCore.ConnectionKind) {
            case siodroid:
            case sioges:
                // Remote request for the ticket; the callback gets it, or null on failure

                cDBTicket.cCommGetTicket cCTICKET;
                cDBTicket.cCommGetTicketData CTICKETDATA;

                cCTICKET = new cDBTicket.cCommGetTicket();

                CTICKETDATA = new cDBTicket.cCommGetTicketData();
                CTICKETDATA.CAJA = Caja;
                CTICKETDATA.CODIGO = Codigo;
                CTICKETDATA.TRAINING = cMain.TRAINING;
                final IGetTicketCompleted call_back = callback;
                cCTICKET.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                    @Override
                    public void onCompleted(syTickets.syResult status, sdTicket Ticket) {
                        if (call_back != null)
                            call_back.Completed(status == syTickets.syResult.syOK ? Ticket : null);
                    }
                });
                cCTICKET.execute(CTICKETDATA);

                break;
            case local:
                try {

                    sdTicket oTICKET = cTicket.getzTicket().GetTicketByCodigo(Caja, Codigo);

                    if (callback != null)
                        callback.Completed(oTICKET);

                } catch (Exception e) {
                    if (callback != null)
                        callback.Completed(null);
                }

                break;
            default:
                break;
        }

    }
    //endregion

    //region EDITTICKET
    void SetTicketEdited(sdTicket TICKET, IGetTicketCompleted callback) {

        // The save request asks for printing only when IMPRACTIVA is "S" and no local PRT device
        // is configured; with a local printer the flag stays false and printing is done below
        // after the save returns.
        cDBTicket.cCommSaveTicket oCOMM_TICKET;
        cDBTicket.cCommSaveTicketData oCOMM_TICKET_DATA;

        oCOMM_TICKET = new cDBTicket.cCommSaveTicket();
        oCOMM_TICKET_DATA = new cDBTicket.cCommSaveTicketData();

        oCOMM_TICKET_DATA.TRAINING = cMain.TRAINING;
        oCOMM_TICKET_DATA.TICKET = TICKET;

        if (pBasics.isEquals(gsConfigData.GetConfig("CAJA", "IMPRACTIVA"), "S") && !dDevices.IsDeviceConfiguredPRT())
            oCOMM_TICKET_DATA.PRINT = true;
        else
            oCOMM_TICKET_DATA.PRINT = false;

        // The anonymous listener below can only capture a final local, hence this copy of the
        // parameter.
        final IGetTicketCompleted call_back = callback;

        oCOMM_TICKET.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
            @Override
            public void onCompleted(syTickets.syResult status, sdTicket Ticket) {

                // Any status other than syOK reaches the callback as a null ticket, and the
                // callers treat null as the error case.
                if (status == syTickets.syResult.syOK) {

                    if (call_back != null)
                        call_back.Completed(Ticket);

                } else {

                    if (call_back != null)
                        call_back.Completed(null);
                }
            }
        });

        oCOMM_TICKET.execute(oCOMM_TICKET_DATA);

    }
    //endregion

    //region ACCION_REIMPRIMIR_GERMANY
    void Accion_ReimprimirGermany() {

        // A LastCobroCodigo of 0 means there is no previous charged ticket to reprint.
        if (cMain.LastCobroCodigo==0){

            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));

        }else {

            // Reprinting must be allowed by the region configuration
            if (! gsRegionData.GetConfigBoolean("REPRINT_TICKET")){
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No está permitida la reimpresión de tickets"));
                return;
            }


            GetTicketForEditing(cMain.LastCobroCaja, cMain.LastCobroCodigo, new IGetTicketCompleted() {
                @Override
                public void Completed(final sdTicket Ticket) {

                    // The callback can run on the calling thread or from the request path, so the
                    // dialog, the save and the messages are posted to the main looper and always
                    // touch the UI on the main thread.
                    Handler mainHandler = new Handler(Looper.getMainLooper());

                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {


                            if (Ticket != null) {

                                // Only the value "A" shows the dialog for the four parameters; any
                                // other value marks and saves the ticket directly in the else
                                // branch.
                                if (pBasics.isEquals("A", gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_WORK"))) {

                                    final cVentaGermanWork cVGW = new cVentaGermanWork(context, context);

                                    // Values already stored on the ticket are loaded into the
                                    // dialog when present, so a reprint starts from the previous
                                    // entries.
                                    if (Ticket.GetInfoExtraTicket("GERMAN_PARAM1_DATA")!=null)
                                        cVGW.Param1 = Ticket.GetInfoExtraTicket("GERMAN_PARAM1_DATA").getValor();
                                    if (Ticket.GetInfoExtraTicket("GERMAN_PARAM2_DATA")!=null)
                                        cVGW.Param2 = Ticket.GetInfoExtraTicket("GERMAN_PARAM2_DATA").getValor();
                                    if (Ticket.GetInfoExtraTicket("GERMAN_PARAM3_DATA")!=null)
                                        cVGW.Param3 = Ticket.GetInfoExtraTicket("GERMAN_PARAM3_DATA").getValor();
                                    if (Ticket.GetInfoExtraTicket("GERMAN_PARAM4_DATA")!=null)
                                        cVGW.Param4 = Ticket.GetInfoExtraTicket("GERMAN_PARAM4_DATA").getValor();


                                    cVGW.setCardCaption(cCommon.getLanguageString(R.string.PEDIR_WORK_WINDOWS_CAPTION));
                                    cVGW.setCardKind(pEnum.CardKind.Unbound);
                                    cVGW.setCardParent(context);

                                    cVGW.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
                                        @Override
                                        public Boolean ValueButtonClick(Object sender, int valor, ArrayList<String> selected) {

                                            // Only button 0 stores the parameters and saves; any
                                            // other button leaves the ticket unchanged.
                                            if (valor == 0) {

                                                Ticket.SetInfoExtraTicket("GERMAN_PARAM1_DATA", cVGW.GetParam1Value());
                                                Ticket.SetInfoExtraTicket("GERMAN_PARAM2_DATA", cVGW.GetParam2Value());
                                                Ticket.SetInfoExtraTicket("GERMAN_PARAM3_DATA", cVGW.GetParam3Value());
                                                Ticket.SetInfoExtraTicket("GERMAN_PARAM4_DATA", cVGW.GetParam4Value());

                                                // The ticket type is set before SetTicketEdited so
                                                // the saved and printed ticket carries "GERMW".
                                                Ticket.GetCabecera().setTipoTicket("GERMW");

                                                SetTicketEdited(Ticket, new IGetTicketCompleted() {
                                                    @Override
                                                    public void Completed(final sdTicket Ticket) {

                                                        Handler mainHandler = new Handler(Looper.getMainLooper());

                                                        Runnable myRunnable = new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (Ticket != null) {

                                                                    // With no ticket or printer device loaded, nothing
                                                                    // is printed and no message is shown.
                                                                    gsDevicePRT PPORT = dDevices.LoadDeviceTIKorPRT();

                                                                    if (PPORT != null) {

                                                                        try {

                                                                            // An empty FORMATO prints with format 1; otherwise
                                                                            // it is parsed as an int, and a non-numeric value
                                                                            // throws into the empty catch below, so nothing is
                                                                            // printed and no message is shown.
                                                                            String Formato = gsConfigData.GetConfig("CLNT", "FORMATO");

                                                                            if (!pBasics.isNotNullAndEmpty(Formato)) {
                                                                                cPrintParser.PrintTicket(cTicket.getzTicket(), Ticket, 1, true, false, true);
                                                                                PPORT.ClosePort();
                                                                                PPORT.DisposePort();
                                                                            } else {
                                                                                int F = Integer.parseInt(Formato);
                                                                                cPrintParser.PrintTicket(cTicket.getzTicket(), Ticket, F, true, false, true);
                                                                                PPORT.ClosePort();
                                                                                PPORT.DisposePort();
                                                                            }

                                                                        } catch (Exception e) {

                                                                        }

                                                                    }

                                                                } else {

                                                                    // A null ticket here means the save did not return
                                                                    // syOK.
                                                                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_recuperando_ticket_anterior), pEnum.MensajeKind.Alert);

                                                                }

                                                            }
                                                        };
                                                        mainHandler.post(myRunnable);
                                                    }
                                                });

                                            } // valor==0

                                            return true;

                                        }
                                    });
                                    // This only shows the dialog; saving and printing happen
                                    // later, in the button handler.
                                    cVGW.CreateLayout("main");

                                } else {

                                    Ticket.GetCabecera().setTipoTicket("GERMW");
                                    SetTicketEdited(Ticket, new IGetTicketCompleted() {
                                        @Override
                                        public void Completed(final sdTicket Ticket) {

                                            Handler mainHandler = new Handler(Looper.getMainLooper());

                                            Runnable myRunnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (Ticket != null) {

                                                        gsDevicePRT PPORT = dDevices.LoadDeviceTIKorPRT();

                                                        if (PPORT != null) {

                                                            try {

                                                                String Formato = gsConfigData.GetConfig("CLNT", "FORMATO");

                                                                if (!pBasics.isNotNullAndEmpty(Formato)) {
                                                                    cPrintParser.PrintTicket(cTicket.getzTicket(), Ticket, 1, true, false, true);
                                                                    PPORT.ClosePort();
                                                                    PPORT.DisposePort();
                                                                } else {
                                                                    int F = Integer.parseInt(Formato);
                                                                    cPrintParser.PrintTicket(cTicket.getzTicket(), Ticket, F, true, false, true);
                                                                    PPORT.ClosePort();
                                                                    PPORT.DisposePort();
                                                                }

                                                            } catch (Exception e) {

                                                            }

                                                        }

                                                    } else {

                                                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_recuperando_ticket_anterior), pEnum.MensajeKind.Alert);

                                                    }

                                                }
                                            };
                                            mainHandler.post(myRunnable);
                                        }
                                    });

                                }


                            } else {

                                // A null ticket here means the previous ticket could not be
                                // retrieved.
                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_recuperando_ticket_anterior), pEnum.MensajeKind.Alert);

                            }

                        }
                    };
                    mainHandler.post(myRunnable);
                }
            });

        }
    }
    //endregion

    /**
     * Reimprimimos el ultimo ticket
     */
    void Accion_Reimprimir() {
        // A LastCobroCodigo of 0 means no ticket has been charged yet. The reprint, email and gift
        // actions all check this before they look anything up.
        if (cMain.LastCobroCodigo == 0) {
            //  No hay ningun ticket anterior
            pMessage.ShowMessage(
                    context,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
        } else {

            // Comprobar parámetro para permitir reimprimir tickets
            if (!gsRegionData.GetConfigBoolean("REPRINT_TICKET")) {
                pMessage.ShowMessage(
                        context,
                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString("No está permitida la reimpresión de tickets")
                );
                // When REPRINT_TICKET is off, the action stops here, before any printer is loaded
                // or any request is sent.
                return;
            }

            // A printer configured on this device takes priority over the connection kind. With
            // one present, the reprint is always done here, even on sioges or siodroid
            // connections.
            if (dDevices.IsDeviceConfiguredPRT()) {

                try {

                    sdTicket t = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja, cMain.LastCobroCodigo);

                    gsDevicePRT PRT = dDevices.LoadDeviceTIKorPRT();
                    if (PRT != null) {
                        // An empty or missing CLNT/FORMATO prints with format 1; otherwise its
                        // integer value is used. A non-numeric value makes parseInt throw, which
                        // ends the reprint in the catch below without printing.
                        String formato = gsConfigData.GetConfig("CLNT", "FORMATO");
                        if (!pBasics.isNotNullAndEmpty(formato)) {
                            cPrintParser.PrintTicket(cTicket.getzTicket(), t,
                                    1, true, false, true);
                            // The port is closed and disposed after each print, so every reprint
                            // loads the device again through LoadDeviceTIKorPRT.
                            PRT.ClosePort();
                            PRT.DisposePort();
                        } else {
                            int myformato = Integer.parseInt(formato);
                            cPrintParser.PrintTicket(cTicket.getzTicket(), t,
                                    myformato, true, false, true);
                            PRT.ClosePort();
                            PRT.DisposePort();
                        }
                    }
                } catch (Exception err) {
                }

            } else {
                // With no local printer, a local connection loads the printer itself and tells the
                // user when none is defined. Sioges and siodroid hand the caja and code of the
                // last charge to cCommPrintTicket instead. Any other kind does nothing.
                switch (cCore.ConnectionKind) {
                    case local:
                        try {
                            sdTicket t = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja, cMain.LastCobroCodigo);

                            gsDevicePRT PRT = dDevices.LoadDeviceTIKorPRT();
                            if (PRT != null) {
                                String formato = gsConfigData.GetConfig("CLNT", "FORMATO");
                                if (!pBasics.isNotNullAndEmpty(formato)) {
                                    cPrintParser.PrintTicket(cTicket.getzTicket(), t,
                                            1, true, false, true);
                                    PRT.ClosePort();
                                    PRT.DisposePort();
                                } else {
                                    int myformato = Integer.parseInt(formato);
                                    cPrintParser.PrintTicket(cTicket.getzTicket(), t,
                                            myformato, true, false, true);
                                    PRT.ClosePort();
                                    PRT.DisposePort();
                                }
                            } else {
                                //  No tiene ninguna impresora definida en el programa
                                pMessage.ShowMessage(
                                        context,
                                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                        cCommon.getLanguageString(R.string.No_tiene_ninguna_impresora_definida_en_el_programa_));
                            }
                        } catch (Exception err) {
                        }
                        break;

                    case sioges:
                    case siodroid:
                        // The request carries the training flag, so the reprint uses the same mode
                        // as the current session.
                        cDBTicket.cCommPrintTicket ctp = new cDBTicket.cCommPrintTicket();
                        cDBTicket.cCommPrintTicketData ctpd = new cDBTicket.cCommPrintTicketData();
                        ctpd.CAJA = cMain.LastCobroCaja;
                        ctpd.CODIGO = cMain.LastCobroCodigo;
                        ctpd.TRAINING = cMain.TRAINING;
                        ctpd.REPRINT = true;
                        ctp.execute(ctpd);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Enviamos el ultimo ticket por correo electronico
     */
    void Accion_EmailLastTicket() {
        if (cMain.LastCobroCodigo == 0) {
            //  No hay ningun ticket anterior
            pMessage.ShowMessage(
                    context,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
        } else {
            // If no ticket is found for the last caja and code, nothing is sent and no message is
            // shown.
            sdTicket t = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja, cMain.LastCobroCodigo);
            if (t != null) {
                cCobroRapido.SendTicketEmail(t, "", null);
            }
        }
    }

    /**
     * Reimprimimos el ultimo ticket como ticket regalo
     */
    void Accion_Regalo() {
        if (cMain.LastCobroCodigo == 0) {
            //  No hay ningun ticket anterior
            pMessage.ShowMessage(
                    context,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
        } else {
            pQuestion q = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string._Desea_realmente_reimprimir_el_ultlimo_ticket_como_ticket_regalo__), context);

            // The gift ticket is printed only after the user confirms the question.
            if (q.Run()) {
                if (dDevices.IsDeviceConfiguredPRT()) {
                    try {
                        sdTicket cabRegalo = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja, cMain.LastCobroCodigo);
                        String formato = gsConfigData.GetConfig("CLNT", "FORMATO");
                        if (dDevices.IsDeviceConfiguredPRT()) {
                            // Same FORMATO rule as the reprint: empty means format 1, otherwise
                            // its integer value.
                            if (cCommon.isNotNullAndEmpty(formato))
                                cTicket.getzTicket().PrintTicketRegalo(cabRegalo, Integer.parseInt(formato), true);
                            else
                                cTicket.getzTicket().PrintTicketRegalo(cabRegalo, 1, true);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    switch (cCore.ConnectionKind) {
                        case local:
                            try {
                                sdTicket cabRegalo = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja, cMain.LastCobroCodigo);
                                String formato = gsConfigData.GetConfig("CLNT", "FORMATO");
                                if (dDevices.IsDeviceConfiguredPRT()) {
                                    if (cCommon.isNotNullAndEmpty(formato))
                                        cTicket.getzTicket().PrintTicketRegalo(cabRegalo, Integer.parseInt(formato), true);
                                    else
                                        cTicket.getzTicket().PrintTicketRegalo(cabRegalo, 1, true);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            break;

                        case sioges:
                        case siodroid:
                            // On sioges and siodroid connections the gift print is requested by
                            // caja and code, the same as the plain reprint.
                            cDBTicket.cCommPrintTicketRegalo ctp = new cDBTicket.cCommPrintTicketRegalo();
                            cDBTicket.cCommPrintTicketRegaloData ctpd = new cDBTicket.cCommPrintTicketRegaloData();
                            ctpd.TRAINING = cMain.TRAINING;
                            ctpd.CAJA = cMain.LastCobroCaja;
                            ctpd.CODIGO = cMain.LastCobroCodigo;
                            ctp.execute(ctpd);
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Extrae los textos de los elementos generados por la plantilla
     */
    protected static ArrayList<String> GetTextFromCreatedItems(ArrayList<TemplateManager.TemplateCreatedItem> items) {
        // Collects the text of every rendered template item that has accessible text, in item
        // order. Items whose text is null or the literal string "null" are skipped. An empty input
        // gives an empty list.
        ArrayList<String> result = new ArrayList<String>();
        for (TemplateManager.TemplateCreatedItem it : items) {
            Bitmap bmp = it._Image;
            if (it._AccessText != null && !pBasics.isEquals(it._AccessText.getText(), "null")) {
                result.add(it._AccessText.getText());
            }
        }

        return result;
    }

    /**
     * Imprimimos el informe X del empleado desde pVenta
     */
    public void Accion_PrintX(boolean Print_Articulos, boolean Print_Tramos) {

        // Requires the UP_X_IN_SALES permission. The question is non-modal, so this method returns
        // before the user answers, and printing happens only in the OK callback.
        if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_X_IN_SALES)) {
            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.DESEA_IMPRIMIR_X_EMPLEADO_ONLY),
                    context,
                    new pQuestion.OnDialogResult() {
                        @Override
                        public void onResult(Object sender, pQuestion.DialogResult result) {
                            if (result == pQuestion.DialogResult.OK) {
                                try {
                                    Accion_PrintXInternal(Print_Articulos,Print_Tramos);

                                } catch (Exception e) {
                                }
                            }
                        }
                    });

        } else {
            pMessage.ShowMessage(
                    context,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.usuarionoautorizado)
                    );
        }

    }

    /**
     * Flow: check printer status, generate an X report over all dates, then on the main thread
     * print the employee-only X. For the Belgium fiscal engine, its text is also written to the
     * log.
     */
    public void Accion_PrintXInternal(final boolean Print_Articulos, final boolean Print_Tramos) throws IOException {

        // Primero comprobamos el estado de la impresora
        gsDevicePRTStatus.getPrinterStatusAndQuestion(
                dDevices.LoadDevicePRT(),
                new gsDevicePRTStatus.PrinterStatusListener() {
                    @Override
                    public void onResult(gsDevicePRTStatus.Status result) {
                        // Any printer status other than Ok stops the report without generating it.
                        if (result == gsDevicePRTStatus.Status.Ok) {

                            try {

                                final pDateRange drange = new pDateRange();
                                // AllDates makes the X cover every date instead of a range.
                                drange.AllDates = true;

                                cZReport.GenerateZ(cZReport.ZKIND.X, Print_Articulos, Print_Tramos, drange, 0.0, false,
                                        new cZReport.ZGeneratedCallback() {
                                            @Override
                                            public void onGenerated(final ZData receipt) {
                                                try {
                                                    // Looper.prepare throws when the thread already has
                                                    // a looper. Catching it lets this callback run from
                                                    // either kind of thread.
                                                    Looper.prepare();
                                                } catch (Exception err) {
                                                }
                                                // Printing and logging are posted to the main looper
                                                // because the generation callback may arrive on a
                                                // background thread.
                                                final Handler h = new Handler(Looper.getMainLooper());
                                                h.post(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        try {

                                                            // A null receipt means nothing is printed or logged.
                                                            if (receipt == null) return;

                                                            cPrintParser.PrintXOnlyEmployee(receipt, cMain.USUARIO);
                                                            // Only for the Belgium engine is the rendered report
                                                            // also written to the log.
                                                            if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
                                                                // Registramos en el log el texto del informe X del empleado
                                                                TemplateManager printingEngine = new TemplateManager();
                                                                printingEngine.PrintLanguage = cCore.LanguageIdPrinter;
                                                                double inchs = pBasics.getScreenInches((Activity) psCommon.context);
                                                                double extra = inchs - 3;
                                                                if (extra < 0) extra = 0;
                                                                printingEngine.sizeCompress = 7.9f * (1 + (float) (extra * 0.0667));
                                                                printingEngine.sizeNormal = 12f * (1 + (float) (extra * 0.0667));

                                                                printingEngine.sizeCompress = 11;
                                                                printingEngine.sizeNormal = 15;

                                                                gsDevicePRT PRT = dDevices.LoadDevicePRT();
                                                                // Without a printer, the character map comes from
                                                                // xml/InternationalChars.xml. With one, it comes
                                                                // from the asset named by the printer's command
                                                                // characters.
                                                                if (PRT == null) {
                                                                    printingEngine.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
                                                                } else {
                                                                    printingEngine.Init(cCore.context.getAssets().open(PRT.Get_Command_Characters()));
                                                                }

                                                                printingEngine.DevicePRT = PRT;

                                                                // Preparamos las plantillas de customización del recibo
                                                                String regionPrefix = cTicket.getRegionPrefixForPrinting();
                                                                // The slash is added only to a non-empty prefix. For
                                                                // example, prefix "BE" gives "xml/BE/Xemployee.xml",
                                                                // and an empty prefix gives "xml/Xemployee.xml".
                                                                if (pBasics.isNotNullAndEmpty(regionPrefix)) {
                                                                    regionPrefix = regionPrefix + "/";
                                                                }

                                                                printingEngine = new TemplateManager();
                                                                printingEngine.PrintLanguage = cCore.LanguageIdPrinter;
                                                                extra = inchs - 3;
                                                                if (extra < 0) extra = 0;

                                                                printingEngine.sizeCompress = 7.9f * (1 + (float) (extra * 0.0667));
                                                                printingEngine.sizeNormal = 12f * (1 + (float) (extra * 0.0667));

                                                                printingEngine.sizeCompress = 11;
                                                                printingEngine.sizeNormal = 15;

                                                                if (PRT == null) {
                                                                    printingEngine.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
                                                                } else {
                                                                    printingEngine.Init(cCore.context.getAssets().open(PRT.Get_Command_Characters()));
                                                                }

                                                                printingEngine.DevicePRT = PRT;

                                                                String languageIso = "ES";
                                                                String templateId = "PruebaReceipt";
                                                                String fileNameSource = "xml/Xemployee.xml";
                                                                String fileName = "xml/" + regionPrefix + "Xemployee.xml";

                                                                // The template is read from the region path, and the
                                                                // unprefixed path is passed alongside it.
                                                                printingEngine.LoadTemplate(cCore.context.getAssets().open(fileName), languageIso, templateId, fileNameSource);

                                                                CustomViewEngine cve = new CustomViewEngine();
                                                                cve.setDataToPrint(receipt);

                                                                try {
                                                                    // The rendered items are reduced to their text lines
                                                                    // and added to the log as raw entries. A failure
                                                                    // here is printed to the stack trace and does not
                                                                    // affect the printed report.
                                                                    ArrayList<String> list = GetTextFromCreatedItems(cve.Print(printingEngine, languageIso, templateId));
                                                                    pLogger.AddRawEntry(list);
                                                                } catch (Exception err) {
                                                                    err.printStackTrace();
                                                                }
                                                            }

                                                        } catch (Exception err) {
                                                        }

                                                    }
                                                });
                                            }
                                        });
                            } catch (Exception err) {
                            }
                        }
                    }
                },
                context);
    }

    /**
     * Generamos una proforma del ticket actual
     */
    void Accion_Proforma() {
        // With no ticket in edition, only a message is shown and nothing is saved or printed.
        if (TICKET != null) {

            cDBTicket.cCommSaveTicket ct = new cDBTicket.cCommSaveTicket();
            cDBTicket.cCommSaveTicketData ctd = new cDBTicket.cCommSaveTicketData();
            ctd.TRAINING = cMain.TRAINING;
            ctd.TICKET = TICKET;
            ctd.UNLOCK = false;
            // The proforma is started only from the save completion callback, so it is built from
            // the saved state.
            ct.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                @Override
                public void onCompleted(syTickets.syResult result, sdTicket theTICKET) {

                    // On non-local connections the ticket is read back after saving and passed
                    // with the in-memory TICKET to DuplicarTicketCompleto before printing. If the
                    // read does not return syOK, no proforma is produced and no message is shown.
                    if (cCore.ConnectionKind != cCore.ConnectionKindEnum.local) {
                        cDBTicket.cCommGetTicket ctt = new cDBTicket.cCommGetTicket();
                        cDBTicket.cCommGetTicketData cttd = new cDBTicket.cCommGetTicketData();
                        cttd.TRAINING = cMain.TRAINING;
                        cttd.CAJA = TICKET.GetCabecera().getCaja();
                        cttd.CODIGO = TICKET.GetCabecera().getNumticket();
                        ctt.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                            @Override
                            public void onCompleted(syTickets.syResult result, sdTicket theTICKET) {
                                if (result == syTickets.syResult.syOK) {
                                    if (theTICKET != null) {
                                        cTicket.getzTicket().DuplicarTicketCompleto(theTICKET, TICKET);
                                    }
                                    // doProformaFase1 opens printer dialogs, so it must run on the
                                    // main thread. The completion callback may arrive on any
                                    // thread, so it either runs directly or is posted.
                                    if (Looper.myLooper() == Looper.getMainLooper()) {
                                        doProformaFase1(TICKET);
                                    } else {
                                        Handler h = new Handler(Looper.getMainLooper());
                                        h.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                doProformaFase1(TICKET);
                                            }
                                        });
                                    }
                                }
                            }
                        });
                        ctt.execute(cttd);
                    } else {
                        // Local connections skip the read-back and go straight to phase 1, with
                        // the same main-thread rule.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            doProformaFase1(TICKET);
                        } else {
                            Handler h = new Handler(Looper.getMainLooper());
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    doProformaFase1(TICKET);
                                }
                            });
                        }
                    }
                }
            });
            ct.execute(ctd);
        } else {
            pMessage.ShowMessage(
                    context,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.No_hay_ningun_ticket_en_edicion_));
        }
    }

    /**
     * Phase 1: check the printer. For the Belgium engine, fiscalize the ticket as a proforma
     * before phase 2 prints it. Other engines go straight to phase 2. Any printer status other
     * than Ok ends the proforma.
     */
    private void doProformaFase1(final sdTicket TICKET) {

        // Primero comprobamos el estado de la impresora
        gsDevicePRTStatus.getPrinterStatusAndQuestion(
                dDevices.LoadDevicePRT(),
                new gsDevicePRTStatus.PrinterStatusListener() {
                    @Override
                    public void onResult(gsDevicePRTStatus.Status result) {
                        if (result == gsDevicePRTStatus.Status.Ok) {

                            if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {

                                try {

                                    cPrintParser.FiscalKindEnum fk = cPrintParser.FiscalKindEnum.ProformaSale;
                                    // A negative amount makes it a refund proforma. Zero and
                                    // positive amounts are sales.
                                    if (TICKET.GetCabecera().getImporte().floatValue() < 0) {
                                        fk = cPrintParser.FiscalKindEnum.ProformaRefund;
                                    }

                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                                    // The fiscal header fields are filled before FiscalizeTicket
                                    // reads the ticket. The fiscal number is the ticket number,
                                    // and the charge date and user are the current ones. They are
                                    // cleared again if the transmission fails.
                                    TICKET.GetCabecera().setCajaFiscal(gsConfigData.GetConfig("CAJA", "CAJA"));
                                    TICKET.GetCabecera().setNumfiscal(TICKET.GetCabecera().getNumticket());
                                    TICKET.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
                                    TICKET.GetCabecera().setUsuarioCobro(cMain.USUARIO);
                                    TICKET.GetCabecera().setUsuarioCobro_Nombre(cDBUsuarios.getNombreUsuario(cMain.USUARIO));

                                    cPrintParser.FiscalizeTicket(TICKET, fk, new cPrintParser.OnFiscalizeListener() {
                                        @Override
                                        public void onFinished(final Transmission.Status result) {

                                            // OK and WARNING both continue to phase 2. WARNING
                                            // shows a long toast first.
                                            if (result == Transmission.Status.OK || result == Transmission.Status.WARNING) {
                                                // The toast and phase 2 touch the UI, so they run
                                                // directly on the main thread or are posted to it.
                                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                                    if (result == Transmission.Status.WARNING) {
                                                        gsSioToast.ShowWarningLongToast(cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"));
                                                    }

                                                    doProformaFase2(TICKET);
                                                } else {
                                                    Handler h = new Handler(Looper.getMainLooper());
                                                    h.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (result == Transmission.Status.WARNING) {
                                                                gsSioToast.ShowWarningLongToast(cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"));
                                                            }

                                                            doProformaFase2(TICKET);
                                                        }
                                                    });
                                                }
                                            } else {
                                                // On a failed transmission the user gets a modal
                                                // message, and the fiscal fields set above are
                                                // reset: empty strings, with Numfiscal set to null.
                                                // Phase 2 is not run, so no proforma is printed.
                                                if (Looper.myLooper() == Looper.getMainLooper()) {

                                                    pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL"));

                                                    TICKET.GetCabecera().setCajaFiscal("");
                                                    TICKET.GetCabecera().setNumfiscal(null);
                                                    TICKET.GetCabecera().setFechaCobro("");
                                                    TICKET.GetCabecera().setUsuarioCobro("");
                                                    TICKET.GetCabecera().setUsuarioCobro_Nombre("");
                                                } else {
                                                    Handler h = new Handler(Looper.getMainLooper());
                                                    h.post(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL"));

                                                            TICKET.GetCabecera().setCajaFiscal("");
                                                            TICKET.GetCabecera().setNumfiscal(null);
                                                            TICKET.GetCabecera().setFechaCobro("");
                                                            TICKET.GetCabecera().setUsuarioCobro("");
                                                            TICKET.GetCabecera().setUsuarioCobro_Nombre("");
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    });
                                } catch (IOException e) {
                                }

                            } else {
                                doProformaFase2(TICKET);
                            }
                        }
                    }
                },
                context);
    }

	/**
	 * Prints a proforma directly when a printer is configured; otherwise the ticket is saved first
	 * and the proforma is produced from the save callback.
	 */
	private void doProformaFase2(final sdTicket TICKET) {
    	
    	if (dDevices.IsDeviceConfiguredPRT()){
    		try {
    			// An empty FORMATO falls back to format 1. A non-numeric value makes parseInt
    			// throw NumberFormatException, which the IOException catch does not handle.
    			String impresoraFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
    			if (dDevices.IsDeviceConfiguredPRT()){
    				if (cCommon.isNotNullAndEmpty(impresoraFormato)) {
						cTicket.getzTicket().PrintProforma(TICKET,Integer.parseInt(impresoraFormato),true);
					} else {
						cTicket.getzTicket().PrintProforma(TICKET,1,true);
					}

				}
			} catch (IOException e) {
				e.printStackTrace();
    		}
    		// This runs after the catch, so payments are set to "D" even when printing failed.
    		// This branch leaves the fiscal extras and header fields untouched.
    		for (sdTicketPago p:TICKET.GetPagosTicket())
    			p.setEstado("D");
    	}else{
    		cDBTicket.cCommSaveTicket tSaveT = new cDBTicket.cCommSaveTicket();
	        cDBTicket.cCommSaveTicketData tSaveTD = new cDBTicket.cCommSaveTicketData();
		
	        tSaveTD.TRAINING = cMain.TRAINING;
	        tSaveTD.TICKET = TICKET;
	        // The save neither prints nor unlocks; printing happens only in the local branch
	        // below.
	        tSaveTD.PRINT = false;
	        tSaveTD.UNLOCK = false;
	        
	        tSaveT.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
				@Override
				public void onCompleted(syTickets.syResult result, sdTicket data) {
					// On any result other than syOK nothing follows: no proforma is made and the
					// payments keep their state.
					if(result==syTickets.syResult.syOK) {
						cDBTicket.cCommProformaTicket tSaveT;
						// A connection kind other than these three cases does nothing, since the
						// switch has no default.
						switch (cCore.ConnectionKind) {
							case siodroid:
							case sioges:
								tSaveT = new cDBTicket.cCommProformaTicket();
								cDBTicket.cCommProformaTicketData tSaveTD = new cDBTicket.cCommProformaTicketData();

								tSaveTD.TRAINING = cMain.TRAINING;
								tSaveTD.CAJA=TICKET.GetCabecera().getCaja();
								tSaveTD.CODIGO=TICKET.GetCabecera().getNumticket();
					        
								tSaveT.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {

									@Override
									public void onCompleted(syTickets.syResult result, sdTicket data) {
										// The result is not checked here, so the payments and
										// fiscal data are reset whatever the proforma request
										// returned.
										for (sdTicketPago p:TICKET.GetPagosTicket())
											p.setEstado("D");
										// This reset list is repeated in the local branch below;
										// keep the two in step.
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
									}

								});
					        
								tSaveT.execute(tSaveTD);
								break;
							case local:
								try {
									String impresoraFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
									if (dDevices.IsDeviceConfiguredPRT()) {
										if (cCommon.isNotNullAndEmpty(impresoraFormato)) {
											cTicket.getzTicket().PrintProforma(TICKET, Integer.parseInt(impresoraFormato), true);
										} else {
											cTicket.getzTicket().PrintProforma(TICKET, 1, true);
										}
									}
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								for (sdTicketPago p:TICKET.GetPagosTicket())
									p.setEstado("D");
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
								break;
						}

					}
				}
	          });
	        // Runs asynchronously, so this method returns before the save completes.
	        tSaveT.execute(tSaveTD);
        }
    }
    
    void Accion_FicheRepas() {
    	// Only shows a message when LastCobroCodigo is 0; any other value does nothing here.
    	if(cMain.LastCobroCodigo == 0){
    		pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
    	}
    }
    
    
    private void Accion_AddMovimientoCaja() {
			Intent i = new Intent(this, pCaja.class);
			i.putExtra("LAUNCH", cCommon.CajaPagesEnum.Movimientos.value());
			i.putExtra("CAJA", cTicket.Get_Caja());
			i.putExtra("CODIGO", cTicket.Get_Parte_Caja_Open(cMain.TRAINING));
    		// Request code 33 identifies this launch when the result comes back.
    		startActivityForResult(i,33);
    }

	private void Accion_CurrentTurno(){
		cSiomonitorCurrentTurno cTurno = new cSiomonitorCurrentTurno(this, new cSiomonitorCurrentTurno.iSiomonitorCurrentTurnoCallback() {
			@Override
			public void Finalized(boolean processed, final cTurnoData data) {
				if(processed){
					// CURRENT_TURNO is set on the callback's thread. Only the button update is
					// posted to the main looper, so the view is touched on the UI thread.
					CURRENT_TURNO = data.TurnCode;
					Handler refresh = new Handler(Looper.getMainLooper());
					refresh.post(new Runnable() {
							 public void run()
							 {
								 // The bottom bar or its buttons may not exist yet. Only keys
								 // coded "NextTurno" are relabelled.
								 if (cMI!=null&&cMI.getButtons()!=null) {
									 for (gsKeyboardPanelKey o : cMI.getButtons()) {
										 if (pBasics.isEquals("NextTurno", o.getCode())) {
											 o.setReadableText(data.TurnCode+ "\n" + cCommon.getLanguageString(R.string.KB_NEXT_TURNO));
											 o.RedrawButton();
										 }
									 }
								 }
							 }
					});
				}else{
					// "#error#" is stored both as the turn code and as the button label.
					CURRENT_TURNO = "#error#";
					Handler refresh = new Handler(Looper.getMainLooper());
					refresh.post(new Runnable() {
						public void run()
						{
							if (cMI!=null&&cMI.getButtons()!=null) {
								for (gsKeyboardPanelKey o : cMI.getButtons()) {
									if (pBasics.isEquals("NextTurno", o.getCode())) {
										o.setReadableText("#error#");
										o.RedrawButton();
									}
								}
							}
							gsSioToast.ShowErrorLongToast(cCommon.getLanguageString(R.string.ERROR_NEXT_TURNO));
						}
					});
				}
			}});
		cTurno.perform();
	}

	private void Accion_NextTurno(){
		cSiomonitorNextTurno nTurno = new cSiomonitorNextTurno(this, new cSiomonitorNextTurno.iSiomonitorNextTurnoCallback() {
			@Override
			public void Finalized(boolean processed, final Object data) {
				if(processed) {
					// A successful result must carry a cTurnoData; any other type throws
					// ClassCastException.
					CURRENT_TURNO = ((cTurnoData) data).TurnCode;
					Handler refresh = new Handler(Looper.getMainLooper());{
						refresh.post(new Runnable() {
							public void run()
							{
								if (cMI!=null&&cMI.getButtons()!=null) {
									for (gsKeyboardPanelKey o : cMI.getButtons()) {
										if (pBasics.isEquals("NextTurno", o.getCode())) {
											o.setReadableText(((cTurnoData) data).TurnCode + "\n" + cCommon.getLanguageString(R.string.KB_NEXT_TURNO));
											o.RedrawButton();
										}
									}
								}
							}
						});
					}
				}else{
					CURRENT_TURNO = "#error#";
					// Only the String "105" gives the warning toast. Every other failure,
					// including non-String data, gives the error toast. Both paths show "#error#".
					if (data instanceof String&&pBasics.isEquals("105",(String)data)) {
						Handler refresh = new Handler(Looper.getMainLooper());
						refresh.post(new Runnable() {
							public void run() {
								if (cMI != null && cMI.getButtons() != null) {
									for (gsKeyboardPanelKey o : cMI.getButtons()) {
										if (pBasics.isEquals("NextTurno", o.getCode())) {
											o.setReadableText("#error#");
											o.RedrawButton();
										}
									}
								}
								gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.NEXT_TURN_NOMORE));
							}
						});
					}else{
						Handler refresh = new Handler(Looper.getMainLooper());
						refresh.post(new Runnable() {
							public void run() {
								if (cMI != null && cMI.getButtons() != null) {
									for (gsKeyboardPanelKey o : cMI.getButtons()) {
										if (pBasics.isEquals("NextTurno", o.getCode())) {
											o.setReadableText("#error#");
											o.RedrawButton();
										}
									}
								}
								gsSioToast.ShowErrorLongToast(cCommon.getLanguageString(R.string.ERROR_NEXT_TURNO));
							}
						});
					}
				}
			}});
		nTurno.perform();
	}

	protected void showLastTendered(final String mTicketCaja,
			final int mTicketNumber, double mInvoiceAmount,
			double mInvoicePropina, final double mInvoiceReturn, boolean mPending,
			String mMessage, final String mInvoiceNumber, final iLastTenderedCallback callback) {
		
		// "A" always shows the end-of-sale box, and "C" shows it only when the sale is not
		// pending. Any other value shows a toast instead.
		String Config = gsConfigData.GetConfig("CAJA", "SHOWLASTRECEIPTPAYMENT");
		boolean show = pBasics.isEquals("A", Config);
		if (pBasics.isEquals("C", Config)&&!mPending )
			show = true;

		if (show){

			final cEndSaleBox mBox = new cEndSaleBox(context);

			mBox.mTicketCaja = mTicketCaja;
			mBox.mTicketNumber = mTicketNumber;
			mBox.mInvoiceAmount = mInvoiceAmount;
			mBox.mInvoicePropina = mInvoicePropina;
			mBox.mInvoiceReturn = mInvoiceReturn;
			mBox.mInvoiceNumber = mInvoiceNumber;
			mBox.setOnDialogResult(new cEndSaleBox.OnDialogResult() {

				@Override
				public void onResult(Object value, cEndSaleBox.DialogResultEnum button) {

					// Only OK calls the callback; the other buttons run their action without it.
					switch (button){
						case OK:
							if (callback!=null)
								callback.processed();
							break;
						case CashDrawer:
							Accion_AbrirCajon();
							break;
						case Reprint:
							Accion_Reimprimir();
							break;
						case SendEmail:
							Accion_EmailLastTicket();
							break;
						case GermanPrint:
							Accion_ReimprimirGermany();
							break;
						case Gift:
							Accion_Regalo();
							break;
					}
				}

			});

			mBox.RunNoModal();
		}else{
			// Without the box the callback runs immediately after the toast.
			gsSioToast.ShowSaleLongToast(mMessage);
			if (callback!=null)
				callback.processed();
		}
	}

    
    @Override
    protected void MenuCreated() { 
    	
    }
}
