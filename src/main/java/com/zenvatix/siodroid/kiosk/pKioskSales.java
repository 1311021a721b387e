package com.zenvatix.siodroid.kiosk;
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

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.cCustomViewPager;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siobase.components.devices.gsDeviceWAN;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCobroRapido;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.components.cAdSales;
import com.zenvatix.siodroid.components.cKioskProductos;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.exporters.cExporterPaymentSkeleton;
import com.zenvatix.siodroid.pBackupRestore;
import com.zenvatix.siodroid.pMantenimientosLauncher;
import com.viewpagerindicator.CirclePageIndicator;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Semaphore;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import com.zenvatix.siobase.common.pBounceInterpolator;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cPersistKiosk;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cVentaProductosAdapterItem;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.helpers.cVentaSelectorZona;
import com.zenvatix.siodroid.pCobro;
import java.util.ArrayList;
import android.database.Cursor;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDevicePRTStatus;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.database.cDBDivisas;
import com.zenvatix.siodroid.database.cPersistMedios;
import android.app.Activity;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.components.devices.gsDeviceTEF;
import com.zenvatix.siodroid.pLoginNew;
import com.zenvatix.siobase.common.pPipes;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.commons.persistence.cTranslations;
import com.zenvatix.siodroid.helpers.cBusqueda;
import com.zenvatix.siodroid.helpers.cVentaSecureExit;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.fiscalization.Transmission;
import com.zenvatix.siodroid.helpers.cVentaCambioNombreTicket;
import java.io.IOException;
import com.zenvatix.siodroid.helpers.cVentaGermanWork;
import android.graphics.Bitmap;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.components.viewlib.CustomViewEngine;
import com.zenvatix.siobase.components.viewlib.TemplateManager;
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.commons.structs.ZData;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import com.zenvatix.siodroid.commons.persistence.cPersistMediosPago;
import com.zenvatix.siodroid.helpers.cEndSaleBox;
import com.zenvatix.siodroid.pCaja;

/**
 * Kiosk sales screen. Intent extras select the till, zone, post and ticket, and card readers
 * attached to the screen can set the ticket customer or switch the logged-in user while it is
 * open.
 *
 * Kiosk sales screen with a product panel and a ticket preview. Products are accepted only after
 * the ticket has been read (LOADED). Barcodes arrive either as key events or from a serial scanner
 * device.
 *
 * Kiosk sales screen actions: reprint, email and gift reprint of the last charged ticket, the
 * employee X report and the proforma of the ticket in edition.
 */
public class pKioskSales extends cSiodroidActivity  {

    /**
     * Callback type held in onCreatePopupViewListener and registered through
     * setOnCreatePopupViewListener; it receives a gsActionBar.
     */
    public interface CreatePopupViewListener {
        void OnShow(gsActionBar p0);
    }

    /**
     * Permit count for the fair semaphore `available`. With one permit, ShowFastCobroContinue2
     * lets only one fast charge run at a time; a second request while a charge is pending fails
     * tryAcquire and is dropped without any message.
     */
    private static final int MAX_AVAILABLE = 1;
    /**
     * Tag used for the lifecycle log lines of this screen.
     */
    public static final String TAG="pKioskSales";
    static Integer ACTIVITY_CREATE=0;
    /**
     * The lock is static, so every instance guards IOB creation with the same monitor.
     *
     * A single static lock guards IOB. Every show checks for null first so busy overlays never
     * stack, and every destroy sets IOB to null under the same lock.
     */
    private static final Object IOBOBJECT=new Object();

    /**
     * Till code from the "CAJA" extra. It is passed to every ticket create, pre-create and show
     * call, is the till whose ticket is unlocked on close, and is replaced by CreateTicket when
     * the next ticket starts.
     */
    private String CAJA;
    /**
     * ZONA and PUESTO come from the intent and are reset to empty by CreateTicket.
     * RecoverOrCreateTicket_ZONA holds the zone resolved inside RecoverOrCreateTicket, so the
     * asynchronous free-post and fetch callbacks read the zone that was finally chosen, whether it
     * came from the single match or from the zone selector.
     */
    private String ZONA, RecoverOrCreateTicket_ZONA;
    private String PUESTO;
    /**
     * Display language from the "LANGUAGE" extra, -1 when the extra is missing.
     * GetTranslatedProduct treats -1 like the default language and returns the plain product name;
     * the value is also passed to the product panel, the ticket views, the number screen and the
     * payment button names.
     */
    private int mLanguage;
    /**
     * Rate code from the "TARIFA" extra. When it is non-empty, onTicketReaded applies it to the
     * ticket before handing the ticket's rate to the product panel.
     */
    private String mTarifa;
    /**
     * Only read when CODIGO is -1: true creates a real ticket (through CreateNewTicket, with the
     * busy overlay), false only pre-creates one and marks the screen LOADED at once.
     */
    private Boolean AUTOCREATE=true;

    /**
     * Ticket number from the "CODIGO" extra, 0 when missing. -1 means start a new ticket; any
     * other value makes the screen show ticket CAJA/CODIGO. Values above -1 also make the close
     * and recover paths unlock that ticket when no ticket object is held.
     */
    private Integer CODIGO;
    //region Properties
    // Miscellaneous
    private Context context;
    /**
     * Result intent built just before setResult. LASTACTION is "D" after an empty ticket is
     * deleted or discarded, "C" after most charges, "LOCK" from ForceCerrarPantalla, and the
     * caller's value (always "P" in this class) through CerrarPantalla.
     */
    protected Intent callingIntent;
    /**
     * Gate for all input: panel taps, scans, card reads and the Back key are ignored while false.
     * It becomes true when onTicketReaded delivers a ticket or right after PreCreateNewTicket, and
     * is set false again while a product is added with no ticket yet, so further taps wait for the
     * ticket to exist.
     */
    private boolean LOADED = false;
    /**
     * Stops onPause and onStop from saving the ticket twice. onPause sets it after saving,
     * onResume clears it, and CerrarPantalla_Internal sets it first so the pause that follows
     * finish() does not save and lock the ticket again.
     */
    protected boolean SAVED = false;
    /**
     * True while pCobro is open through ShowCobro (request 20). onStop skips its save in that
     * window; onActivityResult clears it when the charge screen returns.
     */
    public boolean IS_COBRANDO_NOW = false;
    /**
     * Checked by onPause and onStop; while true no lifecycle save runs.
     */
    public boolean IS_CREANDO_NOW = false;
    /**
     * Set when the customer picker is opened and cleared when request 100 returns, so pausing to
     * show that screen does not save and lock the ticket.
     */
    public boolean IS_CLIENTE_NOW = false;

    /**
     * Busy overlay shown while a ticket is loaded, created, saved or deleted. It is only read or
     * written under IOBOBJECT, and each destroy is followed by setting it to null so the next show
     * check sees no overlay.
     */
    inoutBusy IOB=null;

    //region Properties

    private sdTicket TICKET;

    /**
     * Re-entry guard for the Back key, park, exit and close paths. It is set before the
     * asynchronous delete or save starts and cleared in the completion callback, or when a fiscal
     * check or password fails, so a second press in between returns at once.
     */
    private boolean GUARDANDO_TICKET=false;

    /**
     * Handles strings from the card reader device. On the UI thread it tries the string as a
     * customer card first, then as an employee card that logs that employee in; anything else
     * shows an invalid-card alert.
     */
    gsBaseDevice.OnSerialReceiverListener DeviceWAN_OnAsyncDataReceived=new gsBaseDevice.OnSerialReceiverListener() {
        @Override
        public void onSerialReceived(String CADENA) {
            // The parameter is copied into a final local so the anonymous Runnable below can
            // capture it.
            final String CADENAEVENTO=CADENA;
            // Reads that arrive before the ticket is loaded, or before SetScreenView has set
            // MAINLAYOUT, are dropped rather than queued.
            if (!LOADED) return;
            if (MAINLAYOUT==null) return;

            // Posting to MAINLAYOUT moves the lookups, dialogs and ticket changes onto the UI
            // thread, since the device calls back from its own reader.
            MAINLAYOUT.post(new Runnable() {
                @Override
                public void run() {
                    // Ver si el texto corresponde a un cliente
                    ContentValues CLIENTE=cTicket.GetClienteByTarjeta(CADENAEVENTO);
                    if (CLIENTE!=null)
                    {
                        // A customer card read while no ticket exists is ignored; it is not kept
                        // for a later ticket.
                        if (TICKET==null) return;
                        CTICKET.setCliente(CLIENTE);
                        return;
                    }


                    ContentValues USUARIO=cTicket.GetUsuarioByTarjeta(CADENAEVENTO);
                    if (USUARIO!=null) {
                        // An access type of "T" marks a training user. The reader may not switch
                        // between training and normal mode, because cMain.TRAINING is passed to
                        // every ticket command this screen sends; a mismatch only shows an alert
                        // and keeps the current user.
                        boolean EsEntrenamiento = USUARIO.getAsString("TipoAcceso").equals("T");
                        if (cMain.TRAINING != EsEntrenamiento) {
                            gsAbstractMessage AM = new gsAbstractMessage(context);
                            AM.setKind(pEnum.MensajeKind.Alert);
                            AM.setMessage(cCommon.getLanguageString(R.string.Tipo_de_usuario_no_compatible));
                            AM.setExtendedInfo("");
                            AM.Run();
                            return;
                        }
                        // Logs the card's employee in globally: code, name and photo replace the
                        // current user, TRAINING follows the access type (equal to the current
                        // mode, given the check above), and a login toast is shown.
                        cMain.USUARIO = USUARIO.getAsString("Codigo");
                        cMain.USUARIO_NOMBRE = USUARIO.getAsString("Nombre");
                        cMain.USUARIO_FOTO = USUARIO.getAsByteArray("Imagen");
                        if (USUARIO.getAsString("TipoAcceso").equals("T")) cMain.TRAINING = true;
                        else cMain.TRAINING = false;
                        gsSioToast.ShowLoginLongToast(cCommon.getLanguageString(R.string.loginexito));
                        // After the switch the user is replicated, saved as "lastuser" in the
                        // default preferences with a synchronous commit, and the cached
                        // permissions are cleared, so later IsUserAllowed checks run after the new
                        // user is in place.
                        cCommon.ReplicateUser();
                        SharedPreferences.Editor _Pref1 = PreferenceManager.getDefaultSharedPreferences(cMain.context).edit();
                        _Pref1.putString("lastuser", USUARIO.getAsString("Codigo"));
                        _Pref1.commit();
                        cDBUsuarios.ClearPermissions();
                        if (TICKET==null) return;
                        // The open ticket's creating user is rewritten to the employee who just
                        // presented the card; with no ticket the login still stands.
                        TICKET.GetCabecera().setUsuarioCreacion(cMain.USUARIO);
                    }else
                    {
                        // Neither a customer nor an employee matched the card; a modal alert is
                        // shown and nothing else changes.
                        gsAbstractMessage AM = new gsAbstractMessage(context);
                        AM.setKind(pEnum.MensajeKind.Alert);
                        AM.setMessage(cCommon.getLanguageString(R.string.La_tarjeta_no_continene_una_codificacion_valida));
                        AM.setExtendedInfo("");
                        AM.Run();
                    }
                }
            });

        }
    };

    /**
     * Handles reads from the proximity device registered through cCommon.AddPRXDeviceCallback. It
     * follows the same customer, then employee order as the card reader, but first treats the
     * reader's empty sequence as a logout that parks or charges the ticket.
     */
    cCommon.IPRXReceiver DevicePRX_OnAsyncDataReceived=new cCommon.IPRXReceiver() {
        @Override
        public void DataReceived(String CADENA) {
            // Copied into a final local so the posted Runnable can capture it; reads before LOADED
            // or before MAINLAYOUT exists are dropped.
            final String PRXWRXQR=CADENA;
            if (!LOADED) return;
            if (MAINLAYOUT==null) return;

            MAINLAYOUT.post(new Runnable() {
                @Override
                public void run() {
                    // Ver si el texto corresponde a un cliente
                    ContentValues CLIENTE=cTicket.GetClienteByTarjeta(PRXWRXQR);
                    if (CLIENTE!=null)
                    {
                        if (TICKET==null) return;
                        CTICKET.setCliente(CLIENTE);
                        return;
                    }


                    // When the read equals cCommon.GetPRXEmptySequence(), the screen logs the user
                    // out. The ADMIN user is exempt, and the callback is removed first so no
                    // further reads arrive while the screen parks or charges.
                    if (pBasics.isEquals(cCommon.GetPRXEmptySequence(), PRXWRXQR))
                    {
                        if (pBasics.isEquals(cMain.USUARIO,"ADMIN")) return;
                        if (cCommon.IsPRXDeviceConfigured())
                            cCommon.RemovePRXDeviceCallback(DevicePRX_OnAsyncDataReceived);

                        // ParkReceipt parks the ticket through Action_Park and clears the global
                        // user. TenderReceipt charges a ticket that has lines with a fast charge
                        // in non-exiting mode and keeps the user; with no lines it parks and
                        // clears the user like ParkReceipt. Any other behaviour value falls
                        // through to the employee lookup below.
                        switch (cCommon.GetPRXSalesScreenBehavior()) {
                            case ParkReceipt:
                                Action_Park();
                                cMain.USUARIO = "";
                                cMain.USUARIO_NOMBRE = "";
                                cMain.USUARIO_FOTO = null;
                                return;
                            case TenderReceipt:
                                if (TICKET!=null && TICKET.GetLineasTicket().size()>0)
                                    ShowFastCobro(false);

                                else{
                                    Action_Park();
                                    cMain.USUARIO = "";
                                    cMain.USUARIO_NOMBRE = "";
                                    cMain.USUARIO_FOTO = null;
                                }
                                return;
                        }
                    }


                    // Same employee login as the card reader, but the training-mismatch alert is
                    // shown non-modally.
                    ContentValues USUARIO=cTicket.GetUsuarioByTarjeta(PRXWRXQR);
                    if (USUARIO!=null) {
                        boolean EsEntrenamiento = USUARIO.getAsString("TipoAcceso").equals("T");
                        if (cMain.TRAINING != EsEntrenamiento) {
                            gsAbstractMessage AM = new gsAbstractMessage(context);
                            AM.setKind(pEnum.MensajeKind.Alert);
                            AM.setMessage(cCommon.getLanguageString(R.string.Tipo_de_usuario_no_compatible));
                            AM.setExtendedInfo("");
                            AM.RunNoModal();
                            return;
                        }
                        cMain.USUARIO = USUARIO.getAsString("Codigo");
                        cMain.USUARIO_NOMBRE = USUARIO.getAsString("Nombre");
                        cMain.USUARIO_FOTO = USUARIO.getAsByteArray("Imagen");
                        if (USUARIO.getAsString("TipoAcceso").equals("T")) cMain.TRAINING = true;
                        else cMain.TRAINING = false;
                        gsSioToast.ShowLoginLongToast(cCommon.getLanguageString(R.string.loginexito));
                        cCommon.ReplicateUser();
                        SharedPreferences.Editor _Pref1 = PreferenceManager.getDefaultSharedPreferences(cMain.context).edit();
                        _Pref1.putString("lastuser", USUARIO.getAsString("Codigo"));
                        _Pref1.commit();
                        cDBUsuarios.ClearPermissions();
                        if (TICKET==null) return;
                        TICKET.GetCabecera().setUsuarioCreacion(cMain.USUARIO);
                    }else
                    {
                        gsAbstractMessage AM = new gsAbstractMessage(context);
                        AM.setKind(pEnum.MensajeKind.Alert);
                        AM.setMessage(cCommon.getLanguageString(R.string.La_tarjeta_no_continene_una_codificacion_valida_para_usarse_en_el_empleado_));
                        AM.setExtendedInfo("");
                        // An unknown card shows a non-modal alert; once it is dismissed, whatever
                        // the answer, the ticket is parked and the global user is cleared, so an
                        // invalid card acts as a logout.
                        AM.setOnDialogResult(new gsAbstractMessage.OnDialogResult() {
                            @Override
                            public void onResult(Object TAG, Boolean OKRESULT) {
                                Action_Park();
                                cMain.USUARIO = "";
                                cMain.USUARIO_NOMBRE = "";
                                cMain.USUARIO_FOTO = null;
                            }
                        });
                        AM.RunNoModal();
                    }
                }
            });

        }
    };

	/**
	 * Page switcher; onCreate and CreateTicket move it to page 1 on screens below the 8-inch class
	 * and null-check it first.
	 */
	cCustomViewPager vPager;
    //endregion Properties

    LinearLayout[] LL=new LinearLayout[2];
    /**
     * Cancel discards the ticket through DescartarTicket; the check button opens the review popup
     * and shows the running total with a bounce when it changes.
     */
    private LinearLayout BT_CANCEL,BT_PREVIEW;
    /**
     * The adapter serves the two fixed layouts in LL. The views are reused and never recreated.
     *
     * The pages are the two prebuilt layouts in LL, which must be filled before the pager is used.
     * A view can have only one parent, so destroyItem detaches a page before it is added again.
     */
    private class sliderPagerAdapter extends PagerAdapter {
        /**
         * Fixed at two pages, the length of LL.
         */
        public int getCount() {
            return LL.length;
        }

        /**
         * Adds the prebuilt layout at child index 0 and returns the layout itself as the page key,
         * which is why isViewFromObject can compare by identity.
         */
        public Object instantiateItem(View collection, int position) {
            LinearLayout layout=LL[position];

            ((ViewPager) collection).addView((View)layout, 0);

            return layout;
        }

        /**
         * Detaches the page so the same layout can be added again by instantiateItem later.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((LinearLayout) arg2);
        }

        /**
         * The page key returned by instantiateItem is the view itself, so identity is the whole
         * test.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == ((LinearLayout) arg1);
        }

        /**
         * No pager state is saved, and restoreState below ignores its input, so pages restart from
         * the prebuilt layouts.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
        @Override public void startUpdate(View arg0) {}
        @Override public void finishUpdate(View arg0) {}
        @Override public void restoreState(Parcelable arg0, ClassLoader arg1) {}
    }
    /**
     * Adapter, indicator and the two component wrappers. CTICKET is the main ticket view whose
     * listener sets TICKET; CPRODUCTOS is the product grid. Both are set to null after being
     * closed when the screen finishes.
     */
    sliderPagerAdapter vPageAdapter;
    CirclePageIndicator indicator;
    private cTicketVista CTICKET;
    private cKioskProductos CPRODUCTOS;

    LinearLayout keyboardView;
    /**
     * Root of the kiosk layout. Device and barcode callbacks post to it so their work runs on the
     * UI thread, and its null check tells them that SetScreenView has run.
     */
    LinearLayout MAINLAYOUT;
    LinearLayout rootView;

    /**
     * DeviceSCN feeds barcodes; DeviceWAN reads cards. Both are loaded again on every resume; only
     * DeviceWAN is released and set to null on pause.
     */
    gsDeviceSCN DeviceSCN;
    gsDeviceWAN DeviceWAN;
    /**
     * Characters typed by a keyboard-wedge scanner, collected by dispatchKeyEvent until Enter
     * submits and clears them.
     */
    String VALUE_SCAN_READED="";

	
    /**
     * Fair semaphore with MAX_AVAILABLE permits. The cash and card charge paths take it with
     * tryAcquire and release it in the charge result callback.
     */
    private final Semaphore available = new Semaphore(MAX_AVAILABLE, true);
    /**
     * Cached outcome of getFastCobroKind; NotAnalyzed means the payment methods have not been read
     * yet on this screen.
     */
    protected cCobroRapido.FastCobroKindEnum mFastCobroKind = cCobroRapido.FastCobroKindEnum.NotAnalyzed;
    /**
     * Card terminal payment object for the card charge in progress; it is set before FinalizarFast
     * and cleared as soon as the charge result arrives.
     */
    cExporterPaymentSkeleton mEXPY = null;
    /**
     * Timer thread that hides the "product read" strip 3 seconds after a scan; a new scan
     * interrupts it and starts a fresh one.
     */
    Thread countdownThread = null;
    CreatePopupViewListener onCreatePopupViewListener = null;

	/**
	 * Order matters: extras are read, the views are built, the demo day counter may stop the
	 * screen, then the ticket is created or loaded, and only then is the demo-expiry callback
	 * registered.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        Log.d(pKioskSales.TAG, "pVenta: onCreate()");
		super.onCreate(savedInstanceState);

        context=this;
        SetTitle(R.string.tituloventa);

        // CODIGO defaults to 0 and AUTOCREATE to true when the extras are missing; mLanguage
        // defaults to -1, meaning the default language.
        CAJA=getIntent().getStringExtra("CAJA");
        ZONA=getIntent().getStringExtra("ZONA");
        PUESTO=getIntent().getStringExtra("PUESTO");
        CODIGO=getIntent().getIntExtra("CODIGO",0);
        AUTOCREATE=getIntent().getBooleanExtra("AUTOCREATE",true);
        mLanguage=getIntent().getIntExtra("LANGUAGE",-1);
        mTarifa=getIntent().getStringExtra("TARIFA");

        sHelpCaption="Ayuda___Venta";
        sHelpBody=cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Sales);
        
        // The views must exist before any ticket work, since the ticket paths below call CTICKET;
        // if SetScreenView reports failure the screen closes with LASTACTION "LOCK".
        if(!SetScreenView())
        {
            ForceCerrarPantalla();
        }else
        {
            LOADED = false;

            // Demo installs on a non-local connection count each opening of this screen per day in
            // the "licensedef" preferences under a yyyyMMdd key. The first opening of a day stores
            // 1; later ones add 1. From the 21st opening of the same day the limit message is
            // shown and the screen closes.
            if (cMain.isDemo && cCore.ConnectionKind != cCore.ConnectionKindEnum.local) {
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
                StringBuilder sDocDate = new StringBuilder(df.format(new Date()));

                int nTicketCont = 0;
                SharedPreferences _Pref = cMain.context.getSharedPreferences("licensedef", 0);

                // Example: no key for the day stores 1; a stored 20 becomes 21 and triggers the
                // limit, since only counts above 20 stop the sale.
                if (!_Pref.contains(sDocDate.toString())) {
                    SharedPreferences.Editor _PrefP = _Pref.edit();
                    _PrefP.putInt(sDocDate.toString(), 1);
                    _PrefP.commit();
                    nTicketCont = 1;
                } else {
                    nTicketCont = _Pref.getInt(sDocDate.toString(), 0) + 1;
                    SharedPreferences.Editor _PrefP = _Pref.edit();
                    _PrefP.putInt(sDocDate.toString(), nTicketCont);
                    _PrefP.commit();
                }
                if (nTicketCont > 20) {
                    // The screen closes from the message callback, after the user has dismissed
                    // the limit message, not before it is shown.
                    pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {
                            ForceCerrarPantalla();
                        }
                    });
                    pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("MAX_DAY_TICKETS"));
                    // The action bar is still set up and the method returns, so no ticket is
                    // created or loaded for a blocked demo.
                    SetActionBar();
                    return;
                }

            }

            // CODIGO -1 asks for a new ticket instead of an existing one.
            if(CODIGO==-1)
            {
                if (AUTOCREATE)
                {
                    // Creation is posted 500 ms later on the banner view, so it runs on the UI
                    // thread after onCreate has returned. The overlay is shown only if none
                    // exists, and LOADED becomes true when onTicketReaded fires.
                    this.findViewById(R.id.kiosk_layout_banner).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (IOBOBJECT) {
                                if (IOB == null) IOB = inoutBusy.show(pKioskSales.this, true);
                            }

                            CTICKET.CreateNewTicket(ZONA, PUESTO, CAJA);
                        }
                    }, 500);
                }else
                {
                    // Without autocreate the ticket is only pre-created and the screen accepts
                    // input at once; stock figures are recalculated first when CLNT/STOCKENVENTA
                    // is "S".
                    CTICKET.PreCreateNewTicket(ZONA, PUESTO, CAJA);
                    if ("S".equals(gsConfigData.GetConfig("CLNT", "STOCKENVENTA")))
                        cPersistFamilias.RecalculateStocks();
                    LOADED=true;
                }
                // Screens below the 8-inch class switch the pager to page 1.
                if (!pBasics.isPlus8Inch() && vPager != null) vPager.setCurrentItem(1);
            }else
            {
                // With no ticket object the stored ticket CAJA/CODIGO is loaded after the same 500
                // ms delay; a held ticket would be shown again right away under the overlay.
                if(TICKET==null)
                {
                    Log.d(pKioskSales.TAG, "Ticket = null");
                    this.findViewById(R.id.kiosk_layout_banner).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (IOBOBJECT) {
                                if (IOB == null) IOB = inoutBusy.show(pKioskSales.this, true);
                            }
                            CTICKET.ShowTicket(CAJA, CODIGO);
                        }
                    }, 500);
                }else
                {
                    Log.d(pKioskSales.TAG, "Ticket != null");
                    synchronized (IOBOBJECT) {
                        if (IOB == null) IOB = inoutBusy.show(this, true);
                    }
                    CTICKET.ShowTicket(TICKET);
                }
            }

            // The demo-expiry callback removes itself on first call so it runs once. It only acts
            // when the demo has not expired: pure demo builds offer exit, buy or backup, and other
            // builds offer to enter the licence code.
            cCommon.setOnCheckExpiredDemoCallback(new cCommon.OnCheckExpiredDemoCallback() {
                @Override
                public void ExpiredDemoChecked(boolean HasExpired) {

                    cCommon.removeOnCheckExpiredDemoCallback();

                    if (HasExpired == false) {
                        if (cMain.currentPragma.ONLYDEMO) {

                            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString( R.string.BUY_APP_QUESTION), context,
                                    cCommon.getLanguageString("Boton_Salir"), cCommon.getLanguageString( "Boton_Comprar"), cCommon.getLanguageString( "Boton_Copias"),
                                    new pQuestion.OnDialogResult() {

                                        public void onResult(Object TAG, pQuestion.DialogResult RESULT) {
                                            // CANCEL opens the sales web page and then kills the
                                            // process, OK only kills it, and NEUTRAL opens backup
                                            // and restore with request 33333, whose result also
                                            // kills the process.
                                            switch (RESULT) {
                                                case CANCEL:
                                                    cAdSales.GotoWebpage(context, cCommon.GetSalesWebsite());
                                                    android.os.Process.killProcess(android.os.Process.myPid());
                                                    break;
                                                case OK:
                                                    android.os.Process.killProcess(android.os.Process.myPid());
                                                    break;
                                                case NEUTRAL:
                                                    Intent newint1 = new Intent(pKioskSales.this, pBackupRestore.class);
                                                    newint1.putExtra("PERMISOS", 0);
                                                    startActivityForResult(newint1, 33333);
                                                    break;
                                            }
                                        }
                                    });

                        } else {
                            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_introducir_ahora_el_codigo_de_licencia_definitiva__), context,
                                    new pQuestion.OnDialogResult() {

                                        public void onResult(Object TAG, pQuestion.DialogResult RESULT) {
                                            // OK opens the licence page with request 32, whose
                                            // result kills the process if the app is still
                                            // unlicensed; any other answer kills the process at
                                            // once.
                                            if (RESULT==pQuestion.DialogResult.OK) {
                                                Intent ITEMSINT = new Intent(pKioskSales.this.context, pMantenimientosLauncher.class);
                                                new Bundle();

                                                ITEMSINT.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Licencia.value()));
                                                startActivityForResult(ITEMSINT, 32);
                                            }else
                                            {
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

    /**
     * Devices are reopened on every resume to pair with CloseDevices in onPause, and SAVED is
     * cleared so the next pause may save again.
     */
    @Override
    public void onResume() {
        super.onResume();

        OpenDevices();
        SAVED = false;
    }

    /**
     * Devices are closed first so no scan or card read lands on a ticket that is being saved. The
     * ticket is saved and locked only if one exists, it was not already saved, and no ticket
     * creation, login or customer screen is in progress; SAVED then stops onStop from saving it a
     * second time.
     */
    @Override
    public void onPause() {
        CloseDevices();

        Log.d(pKioskSales.TAG, "pVenta: onPause() isFinishing is " + isFinishing() );
        if (CTICKET!=null && TICKET!=null && !SAVED && !IS_CREANDO_NOW && !CTICKET.IS_LOGEANDO_NOW && !IS_CLIENTE_NOW){
            CTICKET.SaveTicketAndLockNoKitchen();
            SAVED = true;
        }
        super.onPause();
    }

    /**
     * Second chance to save when onPause skipped it. It also skips while pCobro is open, and it
     * does not set SAVED.
     */
    @Override
    public void onStop() {
        Log.d(pKioskSales.TAG, "pVenta: onStop() isFinishing is " + isFinishing() );
        super.onStop();
        if (CTICKET!=null && TICKET!=null && !SAVED && !IS_COBRANDO_NOW && !IS_CREANDO_NOW && !CTICKET.IS_LOGEANDO_NOW && !IS_CLIENTE_NOW){
            CTICKET.SaveTicketAndLockNoKitchen();
        }
    }

    @Override
    public void onRestart() {
        Log.d(pKioskSales.TAG, "pKioskSales: onRestart() isFinishing is " + isFinishing() );
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        Log.d(pKioskSales.TAG, "pKioskSales: onDestroy() isFinishing is " + isFinishing() );
        super.onDestroy();
    }


    /**
     * Back key handling for key-down events, clearing any toast first; Back returns true in every
     * case, and other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {

        cCommon.ClearSIOTOAST();

        Log.d("pKioskSales", "Carácter SCANNER leido: " + event.getUnicodeChar());

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (GUARDANDO_TICKET) {
                    return true;
                }
                if (!LOADED)
                    return true;
                if (cMain.currentPragma.ISKIOSK)
                    return true;
                GUARDANDO_TICKET = true;

                // An empty ticket is deleted and the screen finishes with "D"; a ticket with
                // lines, or no ticket, is parked through CerrarPantalla("P").
                if (TICKET != null) {
                    if (TICKET.GetLineasTicket().size() == 0) {

                        if (TICKET != null) {
                            cDBTicket.cCommDeleteTicket c = new cDBTicket.cCommDeleteTicket();
                            cDBTicket.cCommDeleteTicketData d = new cDBTicket.cCommDeleteTicketData();

                            d.TRAINING = cMain.TRAINING;
                            d.CAJA = TICKET.GetCabecera().getCaja();
                            d.CODIGO = TICKET.GetCabecera().getNumticket();
                            d.USUARIO = cMain.USUARIO;
                            // ONLYOWNER is the lock restriction value that cTicket derives from
                            // whether the user may override ticket locks; the delete command
                            // receives it with the till, number and user.
                            d.ONLYOWNER = cTicket.getzTicket().isUserLockEnabledString(cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_OVERRIDETICKETLOCK));
                            c.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                @Override
                                public void onCompleted(syTickets.syResult value, final sdTicket ticket) {
                                    // The delete may complete off the UI thread, so teardown and
                                    // finish are posted to the main looper.
                                    Handler h = new Handler(Looper.getMainLooper());
                                    h.post(new Runnable() {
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

                                            // Result code 1 is the same value as
                                            // Activity.RESULT_FIRST_USER used by the charge paths.
                                            setResult(1, callingIntent);
                                            finish();

                                            // The guard is cleared only after finish(), so no
                                            // second Back can start another delete in between.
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
     * Handles every key event itself and returns true for all but MENU, so keys never reach the
     * views or onKeyDown. Only key-up events act: Back runs the same close logic as onKeyDown,
     * Enter submits the scan buffer, and printable characters are appended to it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {


        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return super.dispatchKeyEvent(event);
        }


        // Key-down events are consumed without action; each key counts once, on release.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

                // The flag is set after the LOADED and kiosk checks, so it blocks repeated Back
                // presses while a delete is in progress.
                if (GUARDANDO_TICKET) {
                    return true;
                }

                if (!LOADED)
                    return true;
                if (cMain.currentPragma.ISKIOSK)
                    return true;
                GUARDANDO_TICKET = true;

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

            // Enter submits whatever was buffered and clears it. Example: a scanner typing 8412345
            // then Enter calls ExternalBarcodeReaded("8412345"); an Enter on an empty buffer
            // submits an empty string.
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                ExternalBarcodeReaded(VALUE_SCAN_READED);
                VALUE_SCAN_READED = "";
                return true;
            }
            else {
                // getUnicodeChar returns 0 for keys with no character; that value is dropped by
                // the check below.
                final char CARACTER = (char) event.getUnicodeChar();

                // Se ignoran los caracteres de control
                if (CARACTER <= 13) {
                    // Codes 0 to 13 are swallowed here, which covers keys without a character as
                    // well as tab, line feed and carriage return, so they never enter the buffer.
                    return true;
                }
                else if (CARACTER == 10) {
                    return true;
                }
                else if (CARACTER == 13) {
                    return true;
                }
                //Quitar los caracteres de las teclas especiales
                else if (event.getKeyCode() == KeyEvent.KEYCODE_SHIFT_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_SHIFT_RIGHT || event.getKeyCode() == KeyEvent.KEYCODE_CTRL_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_CTRL_RIGHT) {
                    // Shift and Ctrl presses carry no barcode character and are dropped.
                    return true;
                }
                else if (event.getAction() == KeyEvent.ACTION_UP
                && !event.isCtrlPressed() && CARACTER != 0) {

                    // The buffer can only be null if set externally; it is reset to empty so the
                    // append does not produce the text "null".
                    if (VALUE_SCAN_READED == null) {
                        VALUE_SCAN_READED = "";
                    }

                    // The buffer has no length limit and is cleared only by Enter, so characters
                    // typed before an Enter that never arrives stay at the front of the next code.
                    VALUE_SCAN_READED += CARACTER;
                }
            }
        }

        return true;
    }

    /**
     * Device configuration is read again on each resume, so changes apply without restarting the
     * screen. Scanner strings go straight to ExternalBarcodeReaded, which posts to the UI itself.
     */
    public void OpenDevices(){
        DeviceSCN = dDevices.LoadDeviceSCN();
        DeviceWAN = dDevices.LoadDeviceWAN();

        if(DeviceSCN!=null){
            DeviceSCN.setOnSerialReceiverListener(new gsBaseDevice.OnSerialReceiverListener() {
                @Override
                public void onSerialReceived(String CADENA) {
                    ExternalBarcodeReaded(CADENA);
                }
            });
            DeviceSCN.InitAsync();
        }

        // The card reader's port is opened before its listener is attached and reading starts. Its
        // listener checks for a customer card on the UI thread and, when none matches, hands the
        // string to DeviceWAN_OnAsyncDataReceived, which tries the customer again and then the
        // employee.
        if(DeviceWAN!=null){
            DeviceWAN.OpenPort();
            DeviceWAN.setOnSerialReceiverListener(new gsBaseDevice.OnSerialReceiverListener() {
                @Override
                public void onSerialReceived(final String CADENA) {
                    if(LOADED){
                        MAINLAYOUT.post(new Runnable() {
                            @Override
                            public void run() {
                                ContentValues cv = cTicket.GetClienteByTarjeta(CADENA);
                                if(cv != null){
                                    CTICKET.setCliente(cv);
                                } else {
                                    DeviceWAN_OnAsyncDataReceived.onSerialReceived(CADENA);
                                }
                            }
                        });
                    }
                }
            });
            DeviceWAN.InitAsync();
        }

        // The proximity callback is registered only when that device is configured; CloseDevices
        // removes it under the same check.
        if(cCommon.IsPRXDeviceConfigured()){
            cCommon.AddPRXDeviceCallback(DevicePRX_OnAsyncDataReceived);
        }
    }

    /**
     * The scanner only stops reading and keeps its object. The card reader loses its listener
     * before the port is closed and disposed, so late data cannot call back into a paused screen,
     * and is set to null for the next resume to reload.
     */
    public void CloseDevices(){
        if(DeviceSCN!=null){
            DeviceSCN.CloseAsync();
        }
        if(DeviceWAN!=null){
            DeviceWAN.CloseAsync();
            DeviceWAN.setOnSerialReceiverListener(null);
            DeviceWAN.ClosePort();
            DeviceWAN.DisposePort();
            DeviceWAN =null;
        }

        if(cCommon.IsPRXDeviceConfigured()){
            cCommon.RemovePRXDeviceCallback(DevicePRX_OnAsyncDataReceived);
        }
    }

    /**
     * No layout change on rotation; the base class handles the configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds the whole screen once and wires the component listeners; it returns true, and
     * onCreate closes the screen if it ever returns false.
     */
    private boolean SetScreenView() {

        setContentView(R.layout.kiosk_sale);

        getWindow().getDecorView().setBackgroundColor(Color.WHITE);

        MAINLAYOUT = (LinearLayout) findViewById(R.id.kiosk_layout_main);

        //Banner
        TextView t_banner = (TextView) findViewById(R.id.kiosk_text_banner);
        // Trade name of the company in the banner, with a black shadow offset 2 px left and down.
        t_banner.setShadowLayer(20, -2, 2, Color.BLACK);
        t_banner.setText(cTicket.GetEmpresaNombreComercial());

        //Panel de productos
        CPRODUCTOS = new cKioskProductos(context, mLanguage);
        // The product grid is built into the main layout with this activity as host; its callbacks
        // clear any toast and only act once LOADED is true.
        CPRODUCTOS.CreateVisualComponent((LinearLayout) findViewById(R.id.kiosk_layout_main), this);
        CPRODUCTOS.setOnProductoListener(new cKioskProductos.OnProductoListener() {

            @Override
            public void onCreateArticulo(String CODART) {

            }

            @Override
            public void onFamiliaSelect(String CODFFAM) {
                cCommon.ClearSIOTOAST();
            }

            // A tap adds one unit of the article.
            @Override
            public void onArticuloSelect(String CODART, final cPersistArticulos.cArticulo ARTICULO) {

                cCommon.ClearSIOTOAST();
                if (LOADED)
                    AddProducto(CODART, ARTICULO);
            }

            // A long press does nothing beyond clearing the toast.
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

            // The minus button removes one unit on the UI thread through RemoveUnitProducto.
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

        // After 300 ms the grid runs its family selection with the code "*****"; any exception is
        // swallowed so the screen still opens with an empty grid.
        Handler h = new Handler(Looper.getMainLooper());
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
        // The ticket view works in kiosk mode, editable, with this activity as parent, and renders
        // into the preview layout.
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

                // Whatever the outcome, the busy overlay from the create or load is removed first.
                synchronized (IOBOBJECT) {
                    inoutBusy.destroy(IOB);
                    IOB = null;
                }

                // A null ticket means the load failed, so the screen closes with "LOCK".
                if (ticket == null) {
                    ForceCerrarPantalla();
                }
                else {
                    // From here products are accepted. Stock figures are recalculated when
                    // CLNT/STOCKENVENTA is "S", and a rate passed in the intent replaces the
                    // ticket's rate before the product panel reads it, so panel prices match the
                    // ticket.
                    TICKET = ticket;
                    LOADED = true;

                    if ("S".equals(gsConfigData.GetConfig("CLNT", "STOCKENVENTA")))
                        cPersistFamilias.RecalculateStocks();

                    //Ponemos la misma tarifa
                    if (pBasics.isNotNullAndEmpty(mTarifa)) {
                        cTicket.Cambiar_Tarifa_Ticket(TICKET, mTarifa, null, false, true);
                    }

                    // The panel receives the ticket's current rate and the ticket itself.
                    if(CPRODUCTOS!=null) {
                        CPRODUCTOS.setTarifa(TICKET.GetCabecera().getTarifa());
                        CPRODUCTOS.setTicket(TICKET);
                    }
                }
            }

            // Line taps are consumed without opening any editor.
            @Override
            public boolean onLineClicked(sdTicketLinea LINEA) {

                cCommon.ClearSIOTOAST();
                //El click en una linea no hará nada.
                return true;
            }

            // Header taps are consumed the same way.
            @Override
            public boolean onCabeceraClicked() {

                return true;
            }

            // A closed business day ends the sale screen with "LOCK".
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
                // Null means the popup shows the whole ticket with its pay options, not a single
                // product.
                RunProductPopup(null);
            }
        });

        // Header updates may come from any thread, so the total is posted to the main looper. The
        // label is changed and the button bounces only when the formatted total differs: going
        // from 3.00 to 4.50 bounces once, and a second event with 4.50 changes nothing.
        CTICKET.setOnShowCabeceraCallback(new cTicketVista.iShowCabeceraCallback() {
            @Override
            public void showCabecera(final sdTicket ticket) {
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new Runnable() {
                    @Override
                    public void run() {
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

        // Starts the check button at a zero total before any ticket exists.
        UpdatePreviewButton();

        AdjustSizes();

        // Kiosk images are optional; without a banner the layout's own image stays. Elevation is
        // set only on API 21 and above, where View.setElevation exists.
        cPersistKiosk.cKioskImages images = cPersistKiosk.getDefinedImages();

        if (images != null) {

            if (images.banner != null) {
                ImageView left_image = (ImageView) findViewById(R.id.kiosk_image_banner);
                left_image.setImageDrawable(pImage.GetImagefromBytes(images.banner, this));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    CardView card = (CardView) findViewById(R.id.kiosk_card_banner);
                    card.setElevation(15);
                }

            }

        }

        return true;
    }

    /**
     * In forced portrait on devices that are not mini kiosks, the banner is 40 sp, button icons 35
     * dp square and button labels 18 sp; mini kiosks in portrait keep the layout sizes. Outside
     * forced portrait only the banner is set to 40 sp.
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
     * Removes one unit of CODART only when that is unambiguous. Non-deleted lines of the article
     * are scanned; if any has modifiers or supplements, the popup limited to that product opens so
     * the user picks the line, otherwise the last matching line is deleted. Example: plain lines
     * A, B, A delete the second A; if one A has a supplement, the popup opens instead.
     */
    protected void RemoveUnitProducto(String CODART, cPersistArticulos.cArticulo sdArticulo) {
        cCommon.ClearSIOTOAST();
        if (!LOADED || TICKET == null)
            return;

        // Holds the ticket's line lock for the whole scan and delete. TICKET is non-null here
        // because it was checked above.
        synchronized(TICKET.lineasLockObject) {
            boolean ENCONTRADO = false;
            boolean descartar = true;
            sdTicketLinea descartado = null;
            for (sdTicketLinea LINEAACTUAL : TICKET.GetLineasTicket()) {

                // Lines in state "D" are already removed and are skipped.
                if (pBasics.isEquals("D", LINEAACTUAL.getEstado()))
                    continue;

                if (pBasics.isEquals(CODART, LINEAACTUAL.getCodigoArticulo())) {
                    if (LINEAACTUAL.getModificadores() != null && LINEAACTUAL.getModificadores().size() > 0)
                        descartar = false;

                    if (LINEAACTUAL.getSuplementos() != null && LINEAACTUAL.getSuplementos().size() > 0)
                        descartar = false;

                    //Mientras se pueda descartar, se guarda la última línea encontrada
                    if (descartar)
                        descartado = LINEAACTUAL;

                    // Once any match has modifiers or supplements, descartar stays false for the
                    // rest of the scan.
                    ENCONTRADO = true;
                }
            }

            // With no matching line nothing happens.
            if (ENCONTRADO == true) {
                if (descartar) {
                    if (descartado != null) {
                        // Deletes the single line found, passing false as the second argument.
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
     * Shows a zero total on the check button until the first header update arrives.
     */
    private void UpdatePreviewButton() {

        //Ponemos una primera vez el total a 0
        TextView t = (TextView) findViewById(R.id.kiosk_button_check_text);
        if (t != null)
            t.setText("0€");
    }

    //region COMUN

    protected void RecoverOrCreateTicket(String __PUESTO) {
        // Clears the current ticket, then finds or creates the ticket for a post code.
        // "PUESTO*ZONA" names post and zone; a bare post code is looked up in every zone. A busy
        // post has its ticket fetched and shown, a free post asks whether to create a ticket
        // there, and failures fall back to an empty pre-created ticket on this till.
        CTICKET.ShowEmptyTicket();

        // Listeners are cleared so the discarded ticket stops notifying this screen.
        if (TICKET != null)
            TICKET.clearAllListeners();

        CTICKET.TICKET = null;
        TICKET = null;

        // A null post code leaves the empty ticket view and no ticket.
        if (__PUESTO == null) {
            return;
        } else if (__PUESTO.contains("*")) {
            // The post is the text before the first '*', the zone everything after it. Example:
            // "12*TERR" gives post "12" and zone "TERR"; "5*A*B" gives post "5" and zone "A*B".
            final String __PUESTO2 = __PUESTO.substring(0,__PUESTO.indexOf("*"));
            final String __ZONA = __PUESTO.substring(__PUESTO.indexOf("*")+1);
            //Miramos si la zona y el puesto existen
            if (cTicket.isZonaExists(__ZONA)==false) {
                // An unknown zone or post shows a message and pre-creates an empty ticket on this
                // till.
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
            // Asks whether the post is free; the overlay shown after execute stays until the
            // answer arrives.
            cDBTicket.cCommGetPuestoIsFree PUESTOISFREE = new cDBTicket.cCommGetPuestoIsFree();
            PUESTOISFREEDATA.TRAINING = cMain.TRAINING;
            PUESTOISFREEDATA.ZONA = __ZONA;
            PUESTOISFREEDATA.PUESTO = __PUESTO2;


            PUESTOISFREE.setOnGetPuestoIsFreeListener(new cDBTicket.cCommGetPuestoIsFree.OnGetPuestoIsFreeListener() {
                @Override
                public void onGetPuestoIsFreeReceived(Boolean Result) {
                    synchronized (IOBOBJECT) {
                        inoutBusy.destroy(IOB);
                        IOB = null;
                    }

                    // A busy post: its ticket is fetched, and a successful fetch with data shows
                    // it by till and number; an empty fetch or a failure pre-creates an empty
                    // ticket.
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

                        // Runs right after the fetch is started, so an empty ticket is displayed
                        // until the fetch callback shows the post's ticket.
                        CTICKET.PreCreateNewTicket("","",CAJA);
                    } else {
                        // A free post asks first; OK pre-creates and then creates a ticket bound
                        // to that zone and post, any other answer leaves an empty ticket on this
                        // till.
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

            // Shown after the command is started; the null check keeps a second overlay from
            // stacking on one that already exists.
            synchronized (IOBOBJECT) {
                if (IOB == null)
                    IOB = inoutBusy.show(this, true);
            }
        } else {
            // Cleared first so a stale zone from a previous call is not reused.
            RecoverOrCreateTicket_ZONA = "";
            //Miramos si el puesto existe
            if (cTicket.IsPuestoExists(__PUESTO) == false) {
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Codigo_Puesto_Inexistente));
                CTICKET.PreCreateNewTicket(null, null,CAJA);
                return;
            }

            //Comprobamos si existe ese puesto en varias zonas y necesitamos seleccionar la zona
            ArrayList<ContentValues> ZONASPUESTOS = cTicket.GetZonasByCodigoPuesto(__PUESTO);
            // A post that exists in exactly one zone uses that zone's code directly and runs the
            // same free-post check.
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

                            // In this branch the empty pre-created ticket is shown before the
                            // fetch is started.
                            CTICKET.PreCreateNewTicket("","",CAJA);

                            //Y ejecutamos
                            TICKETBYPUESTO.execute(TICKETBYPUESTODATA);
                        } else {
                            // A free post closes the overlay before the question, so the dialog is
                            // not covered.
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
                        IOB = inoutBusy.show(this, true);
                }
            } else {
                // A post found in several zones opens a zone selector. Button index 0 returns the
                // chosen zone code in data and runs the same free-post check for it; any other
                // index pre-creates an empty ticket. The listener always returns true.
                final cVentaSelectorZona selectorZonas = new cVentaSelectorZona(context,context);
                selectorZonas.setCardCaption(cCommon.getLanguageString(R.string.Busquedas____));
                selectorZonas.setCardKind(pEnum.CardKind.Unbound);
                selectorZonas.setCardParent(context);
                selectorZonas.Zonas = ZONASPUESTOS;
                selectorZonas.setOnSetValueButtonClickZonasHandler(new cVentaSelectorZona.OnSetValueButtonClickZonasHandler() {
                    @Override
                    public Boolean ValueButtonClick(Object sender, int index, String data) {
                        Boolean Result = true;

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

                // The selector runs non-blocking; meanwhile an empty ticket is pre-created on this
                // till.
                selectorZonas.CreateLayout("main");

                CTICKET.PreCreateNewTicket("","",CAJA);
            }
        }
    }

    //endregion COMUN

    private boolean Action_Park() {
        // Parks the ticket when loaded and not already saving. No ticket closes with "LOCK"; an
        // empty ticket is deleted and the screen finishes with "D"; a ticket with lines goes
        // through CerrarPantalla("P"). It returns true only for the no-ticket case.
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
                        params.ONLYOWNER = cTicket.getzTicket().isUserLockEnabledString(cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_OVERRIDETICKETLOCK));

                        // The delete may complete off the UI thread; teardown and finish are
                        // posted to the main looper and the guard is cleared last.
                        DELETETICKET.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                            @Override
                            public void onCompleted(syTickets.syResult sYRESULT, sdTicket DATA) {
                                final Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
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
        return false;
    }

    //region COBROS

    private void ShowCobro() {
        // Opens the full charge screen for the current ticket. Under the Belgian fiscal engine the
        // user's SSOC must be exactly 11 characters; example: "12345678901" passes, while a
        // missing, empty or 4-character value only shows an alert.
        if (TICKET!=null) {
            if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
                String SSOC = cTicket.getSSOCUsuario(cMain.USUARIO);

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

            // pCobro gets CODIGO -1 and FAST false; the ticket itself travels through the static
            // cMain.TICKET_COBRO rather than the intent, and the result comes back as request 20.
            Intent INTENT = new Intent(this, pCobro.class);
            INTENT.putExtra("CAJA", CAJA);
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

            // Set before the charge screen starts so onStop, which runs while pCobro covers this
            // screen, does not save the ticket.
            IS_COBRANDO_NOW = true;

            startActivityForResult(INTENT, 20);
        }
    }

    //endregion COBROS

    //region Tips
    private double SetPropina(sdTicket CTICKET) {
        // Adds an automatic tip as a payment line and returns its amount, or 0. It acts only when
        // TIPS_ACTIVATED is "S", the mode is "A" and the diners reach TIPS_COMENSALES; the tip is
        // TIPS_PORCENTAJE percent of the total. Example: total 40 with 10 gives 4.0. With
        // TIPS_SOLOMESAS "N" every ticket gets it; otherwise only tickets with a post.
        double PROPINA;
        PROPINA = 0;

        if (CTICKET!=null) {
            String TIPS_ACTIVATED = gsConfigData.GetConfig("CLNT", "TIPS_ACTIVATED");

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
                        // A non-numeric diners or percentage setting throws here; the exception is
                        // caught below and no tip is added.
                        int iTIPS_COMENSALES = Integer.valueOf(TIPS_COMENSALES);
                        if (CTICKET.GetCabecera().getComensales() >= iTIPS_COMENSALES) {
                            Float IMPORTE = CTICKET.GetCabecera().getImporte();

                            Float PERCENTAGE = Float.valueOf(TIPS_PORCENTAJE);
                            Float PROPINA_COMPUTED = (IMPORTE * PERCENTAGE) / 100;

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
        return PROPINA;
    }
    //endregion Tips

    public void SetPropinaOnTicket(sdTicket pTicket, String pMEDIOPAGO, Float pAMOUNT, String pDIVISA) {
        // Appends a payment line for pAMOUNT in pMEDIOPAGO. The amount in the base currency is
        // stored as given; a foreign amount is divided by that currency's Conversion. Example: 10
        // with Conversion 2 stores Importe 5, ImporteDivisa 10 and TotalRecibido 5.
        sdTicketPago mPago = pTicket.AddLineaPago();
        // All fields are set between Freeze and UnFreeze on the payment line.
        mPago.Freeze();
        mPago.setUsuarioCreacion(cMain.USUARIO);
        mPago.setFechaCreacion(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));

        // The line number is the count of payment lines read after AddLineaPago.
        mPago.setLinea(pTicket.GetPagosTicket().size());
        mPago.setMedioPago(pMEDIOPAGO);
        mPago.setMedioPago_Nombre(cPersistMedios.getNombre(pMEDIOPAGO));

        mPago.setEstado("A");

        float mIMPORTE = pAMOUNT;

        // A null or empty currency falls back to the base currency in CLNT/DIVISA.
        if (pBasics.isNotNullAndEmpty(pDIVISA) == false) {
            mPago.setDivisa(gsConfigData.GetConfig("CLNT", "DIVISA"));
        } else {
            mPago.setDivisa(pDIVISA);
        }

        if (pBasics.isEquals(mPago.getDivisa(), gsConfigData.GetConfig("CLNT", "DIVISA"))) {
            mPago.setImporte(mIMPORTE);
            mPago.setImporteDivisa(mIMPORTE);

            mPago.setTotalRecibido(mIMPORTE);
        } else {
            ContentValues c = cDBDivisas.GetDivisa(mPago.getDivisa());

            if (c != null) {
                float mConversion = c.getAsFloat("Conversion");

                float mImporteEuros = mIMPORTE / mConversion;

                mPago.setImporte(mImporteEuros);
                mPago.setImporteDivisa(mIMPORTE);

                mPago.setTotalRecibido(mImporteEuros);
            } else {
                // Unknown currency: store the amount unconverted
                mPago.setImporte(mIMPORTE);
                mPago.setImporteDivisa(mIMPORTE);
                mPago.setTotalRecibido(mIMPORTE);
            }
        }

        // The collecting till is the one configured for this device (CAJA/CAJA), not the ticket's
        // till.
        mPago.setCajaCobro(gsConfigData.GetConfig("CAJA", "CAJA"));

        mPago.UnFreeze();
    }
    /**
     * Decides once per screen whether a fast charge is cash or card. Active payment methods are
     * read: only card types ("T") give CreditCard, only cash types ("C") give Cash, and both or
     * neither fall back to CLNT/TIPOCOBRORAPIDO, where "T" means CreditCard. The result is cached,
     * so later method changes are not seen until the screen is recreated.
     */
    protected cCobroRapido.FastCobroKindEnum getFastCobroKind() {
        if (mFastCobroKind == cCobroRapido.FastCobroKindEnum.NotAnalyzed) {
            gsGenericDataSource mSTATICDATASOURCE = new gsGenericDataSource(null);
            mSTATICDATASOURCE.setConnectionId("main");
            mSTATICDATASOURCE.setQuery("SELECT * from tm_MediosPago where Estado = 'A'");
            mSTATICDATASOURCE.ActivateDataConnection();
            Cursor mCURSOR = mSTATICDATASOURCE.GetCursor().getCursor();

            // On an empty result moveToFirst leaves the cursor after the last row, the loop is
            // skipped, and the configuration setting decides.
            mCURSOR.moveToFirst();
            boolean isCash = false;
            boolean isTarjeta = false;

            while (!mCURSOR.isAfterLast()) {
                if (mCURSOR.getString(mCURSOR.getColumnIndex("Tipo")) != null && mCURSOR.getString(mCURSOR.getColumnIndex("Tipo")).equals("T")) {
                    isTarjeta = true;
                }
                if ("C".equals(mCURSOR.getString(mCURSOR.getColumnIndex("Tipo")))) {
                    isCash = true;
                }
                mCURSOR.moveToNext();
            }

            // The cursor, connection and data source are released before the decision so the query
            // holds nothing open.
            mCURSOR.close();
            mSTATICDATASOURCE.CloseDataConnection();
            mSTATICDATASOURCE.Destroy();

            if (!isCash && isTarjeta) {
                mFastCobroKind = cCobroRapido.FastCobroKindEnum.CreditCard;
            } else if (isCash && !isTarjeta) {
                mFastCobroKind = cCobroRapido.FastCobroKindEnum.Cash;
            } else {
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
     * Starts a fast charge of the current ticket. A Belgian fiscal engine requires an 11-character
     * SSOC. The printer check receives the ticket printer only when ALWAYS_PRINT, forced printing
     * or CAJA/IMPRACTIVA "S" applies, otherwise null, and only an Ok status continues; pIS_EXITING
     * says whether the screen ends after charging.
     */
    private void ShowFastCobro(Boolean pIS_EXITING) {

        Log.v("pVenta", "ShowFastCobro() called!");

        if (TICKET != null) {
            boolean ENVIABELGICA = true;

            if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
                // Si es belga comprobamos el SSOC del camarero
                String mTEFUsuario = cTicket.getSSOCUsuario(cMain.USUARIO);

                if (!pBasics.isNotNullAndEmpty(mTEFUsuario) || mTEFUsuario.length() != 11) {
                    ENVIABELGICA = false;
                    gsAbstractMessage msg = new gsAbstractMessage(context);
                    msg.setKind(pEnum.MensajeKind.Alert);
                    msg.setMessage(cCommon.getLanguageString(R.string.EL_EMPLEADO_NO_TIENE_SSOC_ASIGNADO));
                    msg.setExtendedInfo("");

                    msg.Run();
                }
            }
            if (ENVIABELGICA == true) {

                // FER LLAMADA AL PREGUNTA_IMPRESORA
                gsDevicePRT mTIKPRINT = dDevices.LoadDeviceTIKorPRT();

                gsDevicePRTStatus.getPrinterStatusAndQuestion(gsRegionData.GetConfigBoolean("ALWAYS_PRINT") || cCommon.IsPrintingForced() || pBasics.isEquals("S", gsConfigData.GetConfig("CAJA", "IMPRACTIVA")) ? mTIKPRINT : null, new gsDevicePRTStatus.PrinterStatusListener() {
                    @Override
                    public void onResult(gsDevicePRTStatus.Status status) {
                        if (status == gsDevicePRTStatus.Status.Ok) {
                            ShowFastCobroContinue(pIS_EXITING);
                        }
                    }
                }, context);
            }

        }

    }
    protected void ShowFastCobroContinue(final boolean _IS_EXITING) {

        // pCobro decides whether the ticket can be finalized. AskForCustomer opens the customer
        // picker and, when it closes with OK, re-runs this check posted to the main looper; a
        // cancelled picker only shows a message. OK moves on to the charge itself, and other
        // statuses stop here.
        pCobro.isReadyToFinalize(this, TICKET, new pCobro.IReadyToFinalizeListener() {

            @Override
            public void CurrentStatus(pCobro.ReadyToFinalizeListenerEnum CurrentStatus) {
                switch (CurrentStatus) {
                    case AskForCustomer:

                        CTICKET.PARENTACTIVITY = pKioskSales.this;
                        CTICKET.ShowViewClientes(new cTicketVista.IShowViewClientesCallback() {

                            @Override
                            public void WindowClosed(boolean Ok) {

                                if (Ok) {
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        public void run() {
                                            ShowFastCobroContinue(_IS_EXITING);
                                        }
                                    });
                                } else {
                                    pMessage.ShowMessage(context,
                                            cCore.getMasterLanguageString("Informacion_al_usuario"),
                                            cCore.getMasterLanguageString("ERROR_PERU_TICKET_SUPERAIMPORTE"),
                                            pEnum.MensajeKind.Information);
                                }
                            }
                        });

                        break;

                    case OK:
                        ShowFastCobroContinue2(_IS_EXITING);
                        break;
                }
            }

        });
    }

	// ____________________________________________________________________________________
	protected void ShowFastCobroContinue2(final boolean _IS_EXITING){
		// Performs the fast charge by the kind from getFastCobroKind. Both kinds take the single
		// permit with tryAcquire and silently do nothing if a charge is already running; the
		// permit is released in the charge result callback.
		switch (getFastCobroKind()) {
			case Cash:
				if (available.tryAcquire()) {
					synchronized (IOBOBJECT) {
						// The cash path shows the busy overlay; the card path below does not.
						if (IOB==null) IOB = inoutBusy.show(context, true);
					}
					// IMPRACTIVA is written back: empty becomes "S", forced printing always writes
					// "S", otherwise the stored value stays. Example: "N" stays "N" unless
					// printing is forced.
					String impractiva = gsConfigData.GetConfig("CAJA","IMPRACTIVA");
					if (!(pBasics.isNotNullAndEmpty(impractiva))) {
						impractiva = "S";
					}
					gsConfigData.SetConfig("CAJA","IMPRACTIVA", (cCommon.IsPrintingForced()?"S":impractiva));
					// Existing payment lines are marked "D" so the fast charge supplies the only
					// active payment, after an automatic tip line is added by SetPropina.
					for (sdTicketPago p : TICKET.GetPagosTicket()) {
						p.setEstado("D");
					}
					double propina=SetPropina(TICKET);
					final cMain applicationContext = (cMain) context.getApplicationContext();
					cCobroRapido sCOBRO = new cCobroRapido();
					sCOBRO.CTICKETPREVIEW = null;
					sCOBRO.RECOBRO=false;
					// The charge object takes the ticket through the static cMain.TICKET_COBRO,
					// like the full charge screen.
					cMain.TICKET_COBRO = TICKET;
					sCOBRO.TICKET = cMain.TICKET_COBRO;
					sCOBRO.context = context;
					sCOBRO.setOnCobroRapidoListener(new cCobroRapido.OnCobroRapidoListener() {
						public void onResult(Object sender, boolean RESULT) {
							// A failed charge skips all of this and only closes the overlay and
							// releases the permit at the end of the callback.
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
				
									// The exiting path releases the permit itself and returns, so
									// the release at the end of the callback runs only for
									// failures and the non-exiting paths.
									available.release();
				
									if (TICKET != null){
										// Values are captured before the summary, because the
										// callback runs later and TICKET may be cleared by then.
										final String _mCaja = TICKET.GetCabecera().getCaja();
										final int _mTicket = TICKET.GetCabecera().getNumticket();
										final String _inv = cTicket.ObtenerInvoice(TICKET);
										final double _total = cTicket.CalcularTotal(TICKET);
										final double _cambio  = cTicket.CalcularCambio(TICKET);
										final double _propina  = cTicket.GetPropina(TICKET.GetCabecera());
										// forceShow true means the end-of-sale box appears only
										// when SHOWLASTRECEIPTPAYMENT is "A"; with "C" only the
										// toast is shown.
										showLastTendered (_mCaja, _mTicket, _total, _propina, _cambio, true, cCommon.LAST_VALUE_COBRADO, _inv, new iLastTenderedCallback() {
				
											@Override
											public void processed() {
												// After the summary the ticket is read back
												// read-only to get its kitchen code; on success the
												// number screen opens with request 1003, whose
												// result finishes with "C", and on failure the
												// screen finishes without setting a result.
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
				
									// True only when FORZARMESASINO is not "S", no default zone is
									// set and MODELO is not "1". Example: "N", empty zone and "2"
									// give true; any default zone gives false.
									if( (!pBasics.isEquals(forzarMesasNo, "S")) && (!pBasics.isNotNullAndEmpty(zonaPorDefecto)) && (!pBasics.isEquals("1", modoIncial)) ) {
										isModoNormalEnMesas = true;
									}
				
									if (isModoNormalEnMesas){
										// After a successful charge the label is rebuilt from
										// importe plus the tip already on the ticket.
										cCommon.LAST_VALUE_COBRADO =  cCommon.getLanguageString(R.string.Codigo_ultimo_ticket)+" "+cMain.nFormat.format(TICKET.GetCabecera().getImporte().floatValue()+cTicket.GetPropina(TICKET.GetCabecera()));
				
										if (TICKET != null){
											final String _mCaja = TICKET.GetCabecera().getCaja();
											final int _mTicket = TICKET.GetCabecera().getNumticket();
											final String _inv = cTicket.ObtenerInvoice(TICKET);
											final double _total = cTicket.CalcularTotal(TICKET);
											final double _cambio  = cTicket.CalcularCambio(TICKET);
											final double _propina  = cTicket.GetPropina(TICKET.GetCabecera());
											// After the summary the view is emptied and the ticket
											// released; with USUARIOSINO "S" the login screen
											// opens (request 52) and IS_LOGEANDO_NOW keeps
											// lifecycle saves off, otherwise a new ticket starts
											// on this device's till.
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
											// Otherwise the screen finishes with "C" after the
											// summary, closing the overlay on the way out.
											showLastTendered (_mCaja, _mTicket, _total, _propina, _cambio, true, cCommon.LAST_VALUE_COBRADO, _inv, new iLastTenderedCallback() {
				
												@Override
												public void processed() {
				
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
													// RESULT_FIRST_USER has the value 1, the same result
													// code the other finish paths pass literally.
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
									// Reached on failure and on the non-exiting success paths: the
									// overlay is closed and the permit released, so a later charge
									// can start.
									inoutBusy.destroy(IOB);
									IOB = null;
								}
				
							} catch (Exception ex) {}
				
							available.release();
						}
					});
		
					// The last-charge label is set before charging, from the total plus the tip
					// just added. Example: total 20.00 and tip 2.00 append 22.00 in cMain.nFormat.
					cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket)+" "+cMain.nFormat.format(TICKET.GetCabecera().getImporte().floatValue()+propina);
					sCOBRO.FinalizarFast(0, cCobroRapido.FastCobroKindEnum.Cash);

				}
				break;
			case CreditCard:
				// The card path uses the same permit, IMPRACTIVA handling, payment reset and tip,
				// but no overlay.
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
					// When a card terminal is configured, a payment object is built from its model
					// code and port and its payment procedure is started with this activity;
					// without a terminal mEXPY stays null.
					gsDeviceTEF device = dDevices.LoadDeviceTEF();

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
					// The charge object gets the terminal payment object and no drawer or customer
					// display.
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
							// The terminal object is dropped on every result, success or not.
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

									// Exiting after a card charge releases the permit here and
									// finishes with LASTACTION "D" once the summary is
									// acknowledged.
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

									// MODELO "1" finishes with "C" after the summary.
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
													setResult(Activity.RESULT_FIRST_USER, callingIntent);
													finish();
												}			
											});
										}

									} else {
										// After a successful charge the label is rebuilt from
										// importe plus the tip already on the ticket.
										cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket)+" "+cMain.nFormat.format(TICKET.GetCabecera().getImporte().floatValue()+cTicket.GetPropina(TICKET.GetCabecera()));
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

							// Released for failures and non-exiting successes, which do not return
							// early.
							available.release();
						}
					});

					// Label from total plus the tip added above, as in the cash path.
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
	 *
     * Called once the last-tendered summary has been handled, so the caller can close the screen
     * or start the next ticket.
	 *
     * Signals that the end-of-sale display has been acknowledged.
	 */
	protected interface iLastTenderedCallback {
		void processed();
	}

    /**
     * Runs action-bar codes, compared without case, only once the ticket is loaded: "continuar"
     * exits, "Cliente" opens customers, "Tarifa" opens rates, "CodBarras" reads one barcode,
     * "Buscar" opens search, and "Acciones" does nothing.
     */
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
                    // Only an existing ticket with zero lines counts as finishable without
                    // parking.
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
            // The flag is set before the customer screen opens so the pause it causes does not
            // save the ticket; request 100 clears it.
            if (action.getCodigo ().equalsIgnoreCase ("Cliente")) {
                if (CTICKET != null) {
                    CTICKET.PARENTACTIVITY = this;
                    IS_CLIENTE_NOW = true;
                    CTICKET.ShowViewClientes ();
                } else {
                    IS_CLIENTE_NOW = true;
                    ShowViewClientes ();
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
            // The barcode listener removes itself before handling the code, so only one read is
            // taken.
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
                // A search hit on an article adds one unit of it.
                b.setOnArticuloButtonClickListener(new cBusqueda.OnArticuloButtonClickListener() {
                    @Override
                    public Boolean ArticuloButtonClick(int i, String Campo, ContentValues Fila) {
                        AddProducto(Campo, cPersistArticulos.generateArticulo(Campo, mLanguage));
                        return true;
                    }});
                b.setOnTicketButtonClickListener(new cBusqueda.OnTicketButtonClickListener() {
                    @Override
                    public Boolean TicketButtonClick(int i, String Codigo, int CodigoTicket, String Familia) {
                        // Index 0 saves the current ticket and shows the chosen one; index 3 loads
                        // the chosen ticket into cMain.TICKET_COBRO and opens pCobro with RECOBRO
                        // true, started without a request code so no result returns here.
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
    /**
     * Password gate for leaving a kiosk. Button 0 with the value equal to
     * CAJA/KIOSK_SALES_EXIT_PASSWORD (or its configured default) runs the same exit as
     * "continuar"; a wrong value or any other button clears GUARDANDO_TICKET so the exit can be
     * tried again. The handler returns true in every case.
     */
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
                    if (pBasics.isEquals (cAMS.GetCurrentValue (), gsConfigData.GetConfigWithDefault ("CAJA", "KIOSK_SALES_EXIT_PASSWORD", "0000000"))) {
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
    /**
     * Handles a scanned code on the UI thread, only when loaded. The code is tried as a customer
     * card, then as a weight or price barcode split by descomponeCodigoBarras, then as an article
     * barcode; anything else reports the product as missing.
     */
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
                // A weight or price barcode adds its article with the decoded units, or 1 when
                // none. Example: units 0.35 add 0.35 of the article; a decoded price replaces the
                // article price, otherwise the rate price applies.
                if (cinfo.isValid) {
                   Float _unidades = (cinfo.unidades != null) ? cinfo.unidades : (float) 1;
                   try {
                       ContentValues art = cTicket.GetArticuloByCodigo(cinfo.codigo);
                       if (art != null) {
                           // With no ticket yet, input is locked and the overlay shown until
                           // onTicketReaded creates the ticket and sets LOADED again.
                           if (TICKET == null) {
                               LOADED = false;
                               synchronized (IOBOBJECT) {
                                   if (IOB == null) {
                                       IOB = inoutBusy.show(pKioskSales.this, true);
                                   }
                               }
                           }

                           // The read strip needs the ticket's rate for the price, so it only
                           // appears when a ticket exists.
                           if (TICKET != null) ShowBarcodeProductReaded (art.getAsString("Codigo"), GetTranslatedProduct (art.getAsString("Codigo"), art.getAsString("Nombre")));
                           if (cinfo.precio == null)
                                CTICKET.AddProductoGeneric(cinfo.codigo, _unidades, null, null, null, cPersistArticulos.generateArticulo(cinfo.codigo, mLanguage), "", null);
                            else
                                CTICKET.AddProductoGeneric (cinfo.codigo,_unidades, null, null, cinfo.precio, cPersistArticulos.generateArticulo(cinfo.codigo, mLanguage), "", null);
                       } else {
                           // An unknown article shows a blocking question and unlocks input again;
                           // a lookup exception is handled the same way.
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
                    // A plain barcode adds one unit through AddProducto.
                    if (art != null) {

                        if (TICKET != null) ShowBarcodeProductReaded (art.getAsString("Codigo"), GetTranslatedProduct (art.getAsString("Codigo"), art.getAsString("Nombre")));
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
    /**
     * Returns the plain name for language -1 or the default language; other languages get the
     * "PROD" translation for the code, whatever that lookup returns.
     */
    private String GetTranslatedProduct (String Codigo, String Nombre) {
        String toret = "";
        if ((mLanguage == -1) || (mLanguage == cTranslations.GetDefaultLanguageIso()))
            toret = Nombre;
        else
            toret = cTranslations.GetTranslationForClassIso("PROD", Codigo, mLanguage);

        return toret;
    }
    /**
     * Shows "1 x", the product title and its price at the ticket's rate for 3 seconds. The
     * previous timer is interrupted, and an interrupted timer does not hide the strip, so each
     * scan gets the full time. Example: scans at 0 s and 2 s hide the strip at 5 s. TICKET must be
     * non-null here.
     */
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



    /**
     * Discards the ticket. With no ticket the screen finishes with "D". Otherwise the user needs
     * UP_BORRARTICKET and must confirm; when IMPRIMIR_DESCARTES is set and the printer is Ok, the
     * ticket is voided, logged and passed to a fast charge in exiting mode, after the fiscal
     * device check under Belgium; otherwise it is saved and deleted in one command.
     */
    private void DescartarTicket() {

        if (this.TICKET == null) {

            pKioskSales.this.callingIntent = new Intent();
            pKioskSales.this.callingIntent.putExtra("CAJA", "");
            pKioskSales.this.callingIntent.putExtra("CODIGO", 0);
            pKioskSales.this.callingIntent.putExtra("LASTACTION", "D");

            if (pKioskSales.this.CTICKET != null) {
                pKioskSales.this.CTICKET.CloseView();
                pKioskSales.this.CTICKET.Destroy();
            }

            pKioskSales.this.CTICKET = null;
            pKioskSales.this.setResult(1, pKioskSales.this.callingIntent);
            finish();
        }
        else {
            if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_BORRARTICKET)) {
                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.deseaeliminarticket),
                        context,
                        cCommon.getLanguageString("Aceptar"),
                        cCommon.getLanguageString("Cancelar"),
                        new pQuestion.OnDialogResult() {

                            @Override
                            public void onResult(Object QuestionData, pQuestion.DialogResult result) {

                                if (result == pQuestion.DialogResult.OK) {

                                    if (gsRegionData.GetConfigBoolean("IMPRIMIR_DESCARTES")) {
                                        gsDevicePRTStatus.getPrinterStatusAndQuestion(dDevices.LoadDeviceTIKorPRT(), new gsDevicePRTStatus.PrinterStatusListener() {
                                            @Override
                                            public void onResult(gsDevicePRTStatus.Status status) {
                                                if (status == gsDevicePRTStatus.Status.Ok) {
                                                    if( cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium ){
                                                        cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus() {
                                                            @Override
                                                            public void onStatus(Transmission.Status status) {
                                                                if( status == Transmission.Status.OK || status == Transmission.Status.WARNING ){
                                                                    // The fiscal callback may run on any thread; the
                                                                    // void and the charge run on the main thread either
                                                                    // directly or through a post.
                                                                    if (Looper.myLooper() == Looper.getMainLooper()) {
                                                                        cTicket.getzTicket().VoidTicket(TICKET);
                                                                        pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted", "Terminal=" + TICKET.GetCabecera().getCaja() + "; Receipt=" + TICKET.GetCabecera().getNumticket());
                                                                        ShowFastCobro(true);
                                                                    }else{
                                                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                cTicket.getzTicket().VoidTicket(TICKET);
                                                                                pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted", "Terminal=" + TICKET.GetCabecera().getCaja() + "; Receipt=" + TICKET.GetCabecera().getNumticket());
                                                                                ShowFastCobro(true);
                                                                            }
                                                                        });
                                                                    }
                                                                }else{
                                                                    if (Looper.myLooper() == Looper.getMainLooper()) {
                                                                        pMessage.ShowMessageModal(context,
                                                                                cComponentsCommon.getMasterLanguageString("Información al usuario"),
                                                                                cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
                                                                    }else{
                                                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                pMessage.ShowMessageModal(context,
                                                                                        cComponentsCommon.getMasterLanguageString("Información al usuario"),
                                                                                        cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
                                                                            }
                                                                        });
                                                                    }
                                                                }
                                                            }
                                                        });
                                                    }else{
                                                        cTicket.getzTicket().VoidTicket(TICKET);
                                                        pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted", "Terminal=" + TICKET.GetCabecera().getCaja() + "; Receipt=" + TICKET.GetCabecera().getNumticket());
                                                        ShowFastCobro(true);
                                                    }
                                                }
                                            }
                                        }, context);
                                    }else{

                                        if (TICKET != null) {
                                            pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted", "Terminal=" + TICKET.GetCabecera().getCaja() + "; Receipt=" + TICKET.GetCabecera().getNumticket());

                                            // The overlay covers the save-and-delete; on success
                                            // it is shown again while the screen finishes with
                                            // "D", on failure an error message appears and the
                                            // ticket stays.
                                            synchronized (IOBOBJECT) {
                                                if (IOB == null)
                                                    IOB = inoutBusy.show(pKioskSales.this, true);
                                            }

                                            cDBTicket.cCommSaveTicketAndDelete Comm = new cDBTicket.cCommSaveTicketAndDelete();
                                            cDBTicket.cCommSaveTicketAndDeleteData Data = new cDBTicket.cCommSaveTicketAndDeleteData();
                                            Data.TRAINING = cMain.TRAINING;
                                            Data.TICKET = TICKET;
                                            Data.USUARIO = cMain.USUARIO;
                                            Data.ONLYOWNER =  cTicket.getzTicket().isUserLockEnabledString(cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_OVERRIDETICKETLOCK));

                                            Comm.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                                @Override
                                                public void onCompleted(final syTickets.syResult resultado, final sdTicket ticket) {
                                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            synchronized (IOBOBJECT) {
                                                                inoutBusy.destroy(IOB);
                                                                IOB = null;
                                                            }

                                                            if (resultado == syTickets.syResult.syOK)
                                                            {
                                                                synchronized (IOBOBJECT) {
                                                                    if (IOB == null)
                                                                        IOB = inoutBusy.show(pKioskSales.this, true);
                                                                }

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
                                                            else
                                                                pMessage.ShowMessage(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("ERROR_DELETE_TICKET"), pEnum.MensajeKind.Error);
                                                        }
                                                    });

                                                }
                                            });

                                            Comm.execute(Data);
                                        }

                                    }
                                }

                            }
                        });
            }else
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
        }
    }

    /**
     * Proceso del resultado del intent (cuando hay resultado)
     * RequestCode - codigo de lo que se hace (cuando se llama)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 20 is the full charge screen, 32 the licence page, 100 the customer picker, 1003
        // the order number screen, 33333 backup and restore; other codes go to the ticket view.
        super.onActivityResult(requestCode, resultCode, data);

        Bundle res = null;
        if (data != null) {
            res = data.getExtras();
        }

        switch (requestCode) {

            case 20:

                // With no extras the ticket counts as charged; with extras a missing COBRADO reads
                // as false.
                Boolean _cobrado = true;
                if (res != null)
                    _cobrado = res.getBoolean("COBRADO");

                // The charge screen is closed, so onStop may save again.
                IS_COBRANDO_NOW = false;

                if (_cobrado) {
                    pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket cobrado", "Terminal=" + TICKET.GetCabecera().getCaja() + "; Receipt=" + TICKET.GetCabecera().getNumticket());

                    String Modelo = gsConfigData.GetConfig("CLNT", "MODELO");
                    String Si = gsConfigData.GetConfig("CLNT", "FORZARMESASINO");
                    String ZonaDefecto = gsConfigData.GetConfig("CLNT", "ZONAPORDEFECTO");

                    // NO is true when tables are not forced, there is no default zone and MODELO
                    // is not "1". Then the summary leads to a new ticket or the login; otherwise
                    // it finishes with "C".
                    boolean NO = !pBasics.isEquals(Si, "S") && !pBasics.isNotNullAndEmpty(ZonaDefecto) && !pBasics.isEquals("1", Modelo);

                    if (!NO)
                    {
                        // si tenemos ticket
                        if (TICKET != null) {
                            // guardamos datos antes de cerrar el ticket
                            String _Ticket_Caja = TICKET.GetCabecera().getCaja();
                            int _Ticket_Number = TICKET.GetCabecera().getNumticket();
                            String _Ticket_Invoice = cTicket.ObtenerInvoice(TICKET);
                            double _Ticket_Total = cTicket.CalcularTotal(TICKET);
                            double _Ticket_Change = cTicket.CalcularCambio(TICKET);
                            double _Ticket_Propina = cTicket.GetPropina(TICKET.GetCabecera());

                            // Codigo ultimo ticket cobrado / anulado
                            cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.nFormat.format((double) TICKET.GetCabecera().getImporte().floatValue() + cTicket.GetPropina(TICKET.GetCabecera()));

                            // forceShow false lets SHOWLASTRECEIPTPAYMENT "A" or "C" show the
                            // end-of-sale box.
                            showLastTendered(_Ticket_Caja, _Ticket_Number, _Ticket_Total, _Ticket_Propina, _Ticket_Change, false, cCommon.LAST_VALUE_COBRADO, _Ticket_Invoice, new iLastTenderedCallback() {
                                @Override
                                public void processed() {

                                    pKioskSales.this.callingIntent = new Intent();
                                    pKioskSales.this.callingIntent.putExtra("CAJA", "");
                                    pKioskSales.this.callingIntent.putExtra("CODIGO", 0);
                                    pKioskSales.this.callingIntent.putExtra("LASTACTION", "C");

                                    pKioskSales.this.TICKET = null;

                                    if (pKioskSales.this.CTICKET != null) {
                                        pKioskSales.this.CTICKET.CloseView();
                                        pKioskSales.this.CTICKET.Destroy();
                                    }
                                    pKioskSales.this.CTICKET = null;
                                    pKioskSales.this.setResult(1, pKioskSales.this.callingIntent);
                                    finish();
                                }
                            });
                        }

                    } else {
                        // Codigo ultimo ticket cobrado / anulado
                        cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.nFormat.format((double) TICKET.GetCabecera().getImporte().floatValue() + cTicket.GetPropina(TICKET.GetCabecera()));

                        if (TICKET != null) {
                            // guardamos datos antes de cerrar el ticket
                            String _Ticket_Caja = TICKET.GetCabecera().getCaja();
                            int _Ticket_Number = TICKET.GetCabecera().getNumticket();
                            String _Ticket_Invoice = cTicket.ObtenerInvoice(TICKET);
                            double _Ticket_Total = cTicket.CalcularTotal(TICKET);
                            double _Ticket_Change = cTicket.CalcularCambio(TICKET);

                            showLastTendered(_Ticket_Caja, _Ticket_Number, _Ticket_Total, cTicket.GetPropina(TICKET.GetCabecera()), _Ticket_Change, false, cCommon.LAST_VALUE_COBRADO, _Ticket_Invoice, new iLastTenderedCallback() {
                                @Override
                                public void processed() {

                                    CTICKET.ShowEmptyTicket();
                                    TICKET.clearAllListeners();
                                    CTICKET.TICKET = null;
                                    TICKET = null;

                                    String UsuarioSino = gsConfigData.GetConfig("CLNT", "USUARIOSINO");

                                    if (pBasics.isEquals(UsuarioSino, "S")) {

                                        if (CTICKET != null)
                                            CTICKET.IS_LOGEANDO_NOW = true;

                                        Intent i = new Intent(pKioskSales.this, pLoginNew.class);
                                        i.putExtra("INSIDEPLANO", true);
                                        startActivityForResult(i, 52);
                                    } else {
                                        if (!pBasics.isEquals(gsConfigData.GetConfig("CLNT", "MODELO"), "1"))
                                            CreateTicket(gsConfigData.GetConfig("CAJA", "CAJA"));
                                    }
                                }
                            });
                        }
                    }

                } else {

                    // Not charged: if pCobro worked on a different ticket object,
                    // DuplicarTicketCompleto is called with the charge ticket first and this
                    // screen's ticket second, as Accion_Proforma does with a freshly read copy,
                    // and the ticket is shown again.
                    if (TICKET != null) {
                        cMain main = (cMain) this.context.getApplicationContext();
                        if (cMain.TICKET_COBRO != TICKET)
                            cTicket.getzTicket().DuplicarTicketCompleto(cMain.TICKET_COBRO, TICKET);
                    }

                    if (CTICKET != null)
                        CTICKET.ShowTicket(TICKET);
                }

                break;
            case 32:
                // Still unlicensed after the licence page: a message is shown and the process is
                // killed when it is dismissed.
                if (!cMain.isLicensed) {
                    pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {
                            pMessage.removeOnMessageCallback();

                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
                    pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DemoFinalizada));
                }

                break;
            case 100:
                // The customer picker is closed, so lifecycle saves resume; the ticket view
                // handles the result.
                IS_CLIENTE_NOW = false;

                if (CTICKET != null)
                    CTICKET.onActivityResult(requestCode, resultCode, data);

                break;
            case 1003:
                // The number screen closed, so the sale ends with "C".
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
                break;
            case 33333:
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            default:

                if (CTICKET != null)
                    CTICKET.onActivityResult(requestCode, resultCode, data);

                break;
        }
    }

    /**
     * Resets this screen to a new ticket on tempCaja without leaving it. The demo day counter
     * shares the key used by onCreate, so both count towards the same limit of 20.
     */
    private void CreateTicket(String tempCaja) {

        CAJA = tempCaja;
        ZONA = "";
        PUESTO = "";
        CODIGO = -1;
        AUTOCREATE = true;
        LOADED = false;

        if (cMain.isDemo && cCore.ConnectionKind != cCore.ConnectionKindEnum.local) {

            SimpleDateFormat date = new SimpleDateFormat("yyyyMMdd");
            final String currentDateTimeString = date.format(new Date());

            final String KeyLicense = new StringBuilder(currentDateTimeString + "").toString();

            // Limitación de tickets para demostrador
            int PedidosDia = 0;
            SharedPreferences savedVentana = cMain.context.getSharedPreferences("licensedef", 0);
            if (!savedVentana.contains(KeyLicense)) {
                SharedPreferences.Editor edit = savedVentana.edit();
                edit.putInt(KeyLicense, 1);
                edit.commit();
                PedidosDia = 1;
            } else {
                int value = savedVentana.getInt(KeyLicense, 0) + 1;
                PedidosDia = value;

                SharedPreferences.Editor edit = savedVentana.edit();
                edit.putInt(KeyLicense, value);
                edit.commit();
            }

            if (PedidosDia > 20) {

                pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                    @Override
                    public void MessageCallback() {
                        pKioskSales.this.ForceCerrarPantalla();
                    }
                });
                pMessage.ShowMessage(pKioskSales.this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("MAX_DAY_TICKETS"));

                SetActionBar();
                return;
            }
        }

        // A licence check runs whenever the day's ticket count is a multiple of 20, including 0.
        // Example: 40 checks, 41 does not.
        int TicketsDia = cTicket.getzTicket().NumeroTicketsDiario();
        if ((TicketsDia % 20) == 0)
            cCommon.CheckExpireLicense(this, true);

        CTICKET.PARENTACTIVITY = this;

        // CODIGO was just set to -1, so AUTOCREATE being true creates a ticket under the overlay
        // right away, without the 500 ms delay used by onCreate.
        if (CODIGO == -1) {

            if (AUTOCREATE) {
                synchronized (IOBOBJECT) {
                    if (IOB == null)
                        IOB = inoutBusy.show(this, true);
                }

                CTICKET.CreateNewTicket(ZONA, PUESTO, CAJA);
            } else {
                CTICKET.PreCreateNewTicket(ZONA, PUESTO, CAJA);
                LOADED = true;
            }

            // Small screens switch the pager to page 1, as onCreate does.
            if( !pBasics.isPlus8Inch() && vPager != null) {
                vPager.setCurrentItem(1);
            }

        } else {

            if (TICKET == null) {
                Log.d("pKioskSales", "Ticket = null");

                synchronized (IOBOBJECT) {
                    if (IOB == null)
                        IOB = inoutBusy.show(pKioskSales.this, true);
                }

                CTICKET.ShowTicket(CAJA, CODIGO);

            } else {
                Log.d("pKioskSales", "Ticket != null");

                synchronized (IOBOBJECT) {
                    if (IOB == null)
                        IOB = inoutBusy.show(pKioskSales.this, true);
                }

                CTICKET.ShowTicket(TICKET);
            }
        }
    }


    /**
     * Ends the screen at once with "LOCK", returning the current till and number. The overlay is
     * removed; the ticket view reference is dropped while the product panel is closed and
     * destroyed.
     */
    protected void ForceCerrarPantalla(){
        synchronized (IOBOBJECT) {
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

        setResult(1, callingIntent);
        finish();
    }
    //endregion

    protected void CerrarPantalla(final String __LASTACTION){

        // Under the Belgian engine the fiscal device must be online first; OK or WARNING closes on
        // the main thread, anything else shows a message and clears the guard so the user can
        // retry.
        if (cTicket.getFiscalEngineInternal()== cCore.FISCAL_ENGINES.Belgium) {
            cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus() {
                @Override
                public void onStatus(Transmission.Status __status) {
                    if ((__status == Transmission.Status.OK) || (__status == Transmission.Status.WARNING)) {
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            CerrarPantalla_Internal(__LASTACTION);
                        } else {
                            new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    CerrarPantalla_Internal(__LASTACTION);
                                }
                            });
                        }
                    }
                    else{
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            pMessage.ShowMessageModal(
                                    context,
                                    cComponentsCommon.getMasterLanguageString("Información al usuario"),
                                    cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
                            GUARDANDO_TICKET = false;
                        } else {
                            new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    pMessage.ShowMessageModal(
                                            context,
                                            cComponentsCommon.getMasterLanguageString("Información al usuario"),
                                            cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
                                    GUARDANDO_TICKET = false;
                                }
                            });
                        }
                    }
                }
            });
            return;
        }
        else {
            CerrarPantalla_Internal(__LASTACTION);
        }
    }

    /**
     * Saves and leaves the screen with __LASTACTION. SAVED is set first so the pause after
     * finish() does not save again, and the overlay is removed.
     */
    protected void CerrarPantalla_Internal(final String __LASTACTION) {
        SAVED = true;

        synchronized (IOBOBJECT) {
            inoutBusy.destroy(IOB);
            IOB = null;
        }

        // With no ticket view there is nothing to save; only the guard is cleared.
        if (CTICKET == null) {
            GUARDANDO_TICKET = false;
            return;
        }

        // Belgian tickets are fiscalized as a proforma before parking: ProformaSale for totals of
        // 0 or more, ProformaRefund for negative ones. Example: -3.50 gives a refund, 0.00 a sale.
        if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
            if (TICKET != null) {
                try {
                    cPrintParser.FiscalKindEnum fke;
                    if (TICKET.GetCabecera().getImporte().floatValue() >= 0.0F) {
                        fke = cPrintParser.FiscalKindEnum.ProformaSale;
                    } else {
                        fke = cPrintParser.FiscalKindEnum.ProformaRefund;
                    }
                    // Dates
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");

                    // The fiscal header fields are filled only for the fiscal event and cleared
                    // again after printing or on failure.
                    TICKET.GetCabecera().setCajaFiscal(gsConfigData.GetConfig("CAJA", "CAJA"));
                    TICKET.GetCabecera().setNumfiscal(TICKET.GetCabecera().getNumticket());
                    TICKET.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
                    TICKET.GetCabecera().setUsuarioCobro(cMain.USUARIO);
                    TICKET.GetCabecera().setUsuarioCobro_Nombre(cDBUsuarios.getNombreUsuario(cMain.USUARIO));

                    cPrintParser.FiscalizeTicket(TICKET, fke, new cPrintParser.OnFiscalizeListener() {
                        @Override
                        public void onFinished(final Transmission.Status __status) {
                            if ((__status == Transmission.Status.OK) || (__status == Transmission.Status.WARNING)) {
                                new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                                    public void run() {
                                        pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "RECEIPT", "Receipt parked");

                                        // A non-numeric FORMATO throws here; the exception is
                                        // ignored, nothing prints and the close continues.
                                        try {
                                            String _parkticket = gsConfigData.GetConfig("CLNT", "FORMATO");
                                            if ((cCommon.isNotNullAndEmpty(_parkticket))) {
                                                cTicket.getzTicket().PrintProforma(TICKET, Integer.parseInt(_parkticket), true, cCore.LanguageIdPrinter,false);
                                            }
                                            else {
                                                cTicket.getzTicket().PrintProforma(TICKET, 1, true, cCore.LanguageIdPrinter,false);
                                            }
                                        } catch (Exception _ex) {
                                        }
                                        TICKET.GetCabecera().setCajaFiscal("");
                                        TICKET.GetCabecera().setNumfiscal(null);
                                        TICKET.GetCabecera().setFechaCobro("");
                                        TICKET.GetCabecera().setUsuarioCobro("");
                                        TICKET.GetCabecera().setUsuarioCobro_Nombre("");
                                        // WARNING still parks the ticket, with a warning toast.
                                        if (__status == Transmission.Status.WARNING) {
                                            gsSioToast.ShowWarningLongToast(cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"));
                                        }
                                        callingIntent = new Intent();

                                        if (TICKET != null) {
                                            CTICKET.SaveTicket();
                                            callingIntent.putExtra("CAJA", TICKET.GetCabecera().getCaja());
                                            callingIntent.putExtra("CODIGO", TICKET.GetCabecera().getNumticket());
                                            callingIntent.putExtra("LASTACTION", __LASTACTION);
                                        } else {
                                            if (CODIGO > -1) {
                                                cDBTicket.cCommUnlockTicket _ul = new cDBTicket.cCommUnlockTicket();
                                                cDBTicket.cCommUnlockTicketData _uld = new cDBTicket.cCommUnlockTicketData();
                                                _uld.TRAINING = cMain.TRAINING;
                                                _uld.CAJA = CAJA;
                                                _uld.CODIGO = CODIGO;

                                                _ul.execute(_uld);
                                            }
                                            callingIntent.putExtra("CAJA", "");
                                            callingIntent.putExtra("CODIGO", 0);
                                            callingIntent.putExtra("LASTACTION", __LASTACTION);
                                        }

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

                                        setResult(1, callingIntent);
                                        finish();
                                        GUARDANDO_TICKET = false;

                                    }
                                });

                            }
                            else {
                                // A failed fiscal send clears the temporary fields, reports it and
                                // leaves the screen open with the guard cleared.
                                new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                                    public void run() {
                                        TICKET.GetCabecera().setCajaFiscal("");
                                        TICKET.GetCabecera().setNumfiscal(null);
                                        TICKET.GetCabecera().setFechaCobro("");
                                        TICKET.GetCabecera().setUsuarioCobro("");
                                        TICKET.GetCabecera().setUsuarioCobro_Nombre("");
                                        pMessage.ShowMessageModal(
                                                context,
                                                cComponentsCommon.getMasterLanguageString("Información al usuario"),
                                                cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL")+ " Unit1");
                                        GUARDANDO_TICKET = false;
                                    }
                                });
                            }
                        }
                    });
                    return;
                }
                catch (IOException _io){
                    // A fiscalization IOException also leaves the screen open with the guard
                    // cleared.
                    _io.printStackTrace();
                    GUARDANDO_TICKET = false;
                    return;
                }
            }
        }

        callingIntent = new Intent();

        if (TICKET != null) {
            // The result extras are filled only after the save and unlock complete, so the caller
            // gets the ticket's till and number; errors reading them are ignored and the result
            // then lacks those two extras.
            CTICKET.SaveTicketAndUnLock(new cTicketVista.ISaveTicketListener() {
                @Override
                public void OnComplete() {
                    Log.v("pVenta", "SAVING AND UNLOCK COMPLETED");
                    if (TICKET != null) {
                        try {
                            callingIntent.putExtra("CAJA", TICKET.GetCabecera().getCaja());
                            callingIntent.putExtra("CODIGO", TICKET.GetCabecera().getNumticket());
                        }
                        catch (Exception _e) {}
                    }

                    callingIntent.putExtra("LASTACTION", __LASTACTION);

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

                    setResult(1, callingIntent);
                    finish();
                    GUARDANDO_TICKET = false;
                }
            });
        }
        else
        if (CODIGO > -1) {
            // Unlock the ticket first and close the screen once the unlock completes
            cDBTicket.cCommUnlockTicket _ul = new cDBTicket.cCommUnlockTicket();
            cDBTicket.cCommUnlockTicketData _uld = new cDBTicket.cCommUnlockTicketData();
            _uld.TRAINING = cMain.TRAINING;
            _uld.CAJA = CAJA;
            _uld.CODIGO = CODIGO;

            _ul.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                @Override
                public void onCompleted(syTickets.syResult __oResult, sdTicket __oReturnData) {
                    new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            callingIntent.putExtra("CAJA", "");
                            callingIntent.putExtra("CODIGO", 0);
                            callingIntent.putExtra("LASTACTION", __LASTACTION);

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

                            setResult(1, callingIntent);
                            finish();
                            GUARDANDO_TICKET = false;
                        }
                    });
                }
            });

            _ul.execute(_uld);
        }
        else {
            // Nothing to save or unlock; close right away.
            callingIntent.putExtra("CAJA", "");
            callingIntent.putExtra("CODIGO", 0);
            callingIntent.putExtra("LASTACTION", __LASTACTION);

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

            setResult(1, callingIntent);
            finish();
            GUARDANDO_TICKET = false;
        }
    }

    protected void SaveTicketAndRecover(final String _caja, final int _codigo){

        // Under the Belgian engine the fiscal device must be online before switching tickets;
        // otherwise only a message is shown and the current ticket stays.
        if (cTicket.getFiscalEngineInternal()== cCore.FISCAL_ENGINES.Belgium) {
            cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus() {
                @Override
                public void onStatus(Transmission.Status __status) {
                    if ((__status == Transmission.Status.OK) || (__status == Transmission.Status.WARNING)) {
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            SaveTicketAndRecover_Internal(_caja,_codigo);
                        } else {
                            new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    SaveTicketAndRecover_Internal(_caja,_codigo);
                                }
                            });
                        }
                    }
                    else{
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            pMessage.ShowMessageModal(
                                    context,
                                    cComponentsCommon.getMasterLanguageString("Información al usuario"),
                                    cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
                        } else {
                            new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    pMessage.ShowMessageModal(
                                            context,
                                            cComponentsCommon.getMasterLanguageString("Información al usuario"),
                                            cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
                                }
                            });
                        }
                    }
                }
            });

        } else
        {
            SaveTicketAndRecover_Internal(_caja,_codigo);
        }
    }

    /**
     * True only for a non-null ticket with a non-null line list holding at least one line.
     */
    protected boolean AreLinesEntered(sdTicket __ticket){
        if (__ticket==null) return false;
        if (__ticket.GetLineasTicket()==null)return false;
        if (__ticket.GetLineasTicket().size()>0)
            return true;
        return false;
    }

    protected void SaveTicketAndRecover_Internal(final String _caja, final int _codigo) {
        // A ticket with lines but no zone is named before it is saved. The name field starts from
        // the parking name or else the customer name; button 1 cancels and keeps the ticket,
        // button 0 stores the entered name, and any other index saves without renaming. Then the
        // ticket is saved and CAJA/CODIGO-style target _caja/_codigo is shown.
        if (TICKET != null && !pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getZona()) && AreLinesEntered(TICKET)){
            final cVentaCambioNombreTicket cAMS = new cVentaCambioNombreTicket(context,context);
            if (pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getNombreParking())){
                cAMS.NombreActual = TICKET.GetCabecera().getNombreParking();
            }
            else
            if (pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getCliente_Nombre())){
                cAMS.NombreActual = TICKET.GetCabecera().getCliente_Nombre();
            }
            cAMS.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_nombre));
            cAMS.setCardKind(pEnum.CardKind.Unbound);
            cAMS.setCardParent(context);;
            cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler(){
                public Boolean ValueButtonClick(Object __sender, int __resultIndex,ArrayList<String> listObject){
                    if (__resultIndex == 1){
                        return true;
                    }
                    if (__resultIndex == 0){
                        TICKET.GetCabecera().Freeze();
                        TICKET.GetCabecera().setNombreParking(cAMS.GetCurrentValue());
                    }

                    callingIntent = new Intent();
                    if (TICKET != null){
                        CTICKET.SaveTicket();
                        CTICKET.ShowTicket(_caja, _codigo);
                    }
                    else {
                        if (CODIGO>-1){
                            cDBTicket.cCommUnlockTicket _ul = new cDBTicket.cCommUnlockTicket();
                            cDBTicket.cCommUnlockTicketData _uld = new cDBTicket.cCommUnlockTicketData();
                            _uld.TRAINING = cMain.TRAINING;
                            _uld.CAJA = CAJA;
                            _uld.CODIGO = CODIGO;

                            _ul.execute(_uld);
                        }
                        CTICKET.ShowTicket(_caja, _codigo);
                    }
                    return true;
                }
            });
            cAMS.CreateLayout("main");
            return;
        }

        // A ticket with lines is saved; an empty one is deleted without waiting for the result;
        // then the target ticket is shown.
        if (TICKET != null){
            // A ticket without lines is deleted instead of saved
            if(AreLinesEntered(TICKET))
                CTICKET.SaveTicket();
            else{
                cDBTicket.cCommDeleteTicket _nt = new cDBTicket.cCommDeleteTicket();
                cDBTicket.cCommDeleteTicketData _ntd = new cDBTicket.cCommDeleteTicketData();
                _ntd.TRAINING = cMain.TRAINING;
                _ntd.CAJA = TICKET.GetCabecera().getCaja();
                _ntd.CODIGO = TICKET.GetCabecera().getNumticket();
                _ntd.USUARIO = cMain.USUARIO;
                _ntd.ONLYOWNER = cTicket.getzTicket().isUserLockEnabledString(cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_OVERRIDETICKETLOCK));
                _nt.execute(_ntd);
            }

            CTICKET.ShowTicket(_caja, _codigo);
        }
        else{
            // With no ticket, the ticket this screen opened is unlocked if CODIGO is above -1
            // before showing the target.
            if (CODIGO>-1){
                cDBTicket.cCommUnlockTicket _ul = new cDBTicket.cCommUnlockTicket();
                cDBTicket.cCommUnlockTicketData _uld = new cDBTicket.cCommUnlockTicketData();
                _uld.TRAINING = cMain.TRAINING;
                _uld.CAJA = CAJA;
                _uld.CODIGO = CODIGO;

                _ul.execute(_uld);
            }
            CTICKET.ShowTicket(_caja, _codigo);
        }
    }

	/**
	 * Receives the ticket, or null when it could not be read or saved.
	 */
	interface IGetTicketCompleted
	{
		void Completed(sdTicket Ticket);
	}

	/**
	 * Saves the current ticket and moves to the ticket of a post code; under the Belgian engine
	 * this waits for the fiscal device, and a failed check only shows a message.
	 */
	protected void SaveTicketAndRecoverTable(final String PUESTO)
	{
		if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium)
		{
			cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus() {
				@Override
				public void onStatus(final Transmission.Status status) {

					if (status != Transmission.Status.OK && status != Transmission.Status.WARNING) {

						if (Looper.myLooper() == Looper.getMainLooper()) {
							pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
							return;
						}
						else
						{
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								public void run() {
									pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
								}
							});

							return;
						}
					}

					if (Looper.myLooper() == Looper.getMainLooper()) {
						SaveTicketAndRecoverTable_Internal(PUESTO);
					}
					else
					{
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								SaveTicketAndRecoverTable_Internal(PUESTO);
							}
						});
					}

				}
			});
		}
		else
		{
			SaveTicketAndRecoverTable_Internal(PUESTO);
		}


	}

	protected void SaveTicketAndRecoverTable_Internal(final String PUESTO)
	{
			// A ticket without zone is named first, as in SaveTicketAndRecover_Internal but even
			// when it has no lines. Button 1 cancels; otherwise the ticket is saved and
			// RecoverOrCreateTicket runs only if the save succeeds, so a failed save leaves the
			// current ticket on screen.
			if (TICKET != null && !pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getZona())) {
				final cVentaCambioNombreTicket cAMS = new cVentaCambioNombreTicket(context, context);
				if (pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getNombreParking()))
					cAMS.NombreActual = TICKET.GetCabecera().getNombreParking();
				else if (pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getCliente_Nombre()))
					cAMS.NombreActual = TICKET.GetCabecera().getCliente_Nombre();
				cAMS.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_nombre));

				cAMS.setCardKind(pEnum.CardKind.Unbound);
				cAMS.setCardParent(context);

				cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
					@Override
					public Boolean ValueButtonClick(Object object,
													int buttonPressed, ArrayList<String> arrayString) {

						if (buttonPressed == 1) {
							return true;
						} else if (buttonPressed == 0) {
							TICKET.GetCabecera().Freeze();
							TICKET.GetCabecera().setNombreParking(cAMS.GetCurrentValue());
						}

						callingIntent = new Intent();

						if (TICKET != null)
						{
							final cDBTicket.cCommSaveTicket CCSET = new cDBTicket.cCommSaveTicket();
							final cDBTicket.cCommSaveTicketData CCSET_DATA = new cDBTicket.cCommSaveTicketData();
							CCSET_DATA.TRAINING = cMain.TRAINING;
							CCSET_DATA.TICKET = TICKET;
							CCSET.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
								@Override
								public void onCompleted(syTickets.syResult result, sdTicket output) {
									if (result == syTickets.syResult.syOK) {
										RecoverOrCreateTicket(PUESTO);
									}
								}
							});
							CCSET.execute(CCSET_DATA);
						}
						else if (CODIGO > -1)
						{
							//Deseleccionamos el ticket bloqueado
							final cDBTicket.cCommUnlockTicket CCSET = new cDBTicket.cCommUnlockTicket();
							final cDBTicket.cCommUnlockTicketData CCSET_DATA = new cDBTicket.cCommUnlockTicketData();
							CCSET_DATA.TRAINING = cMain.TRAINING;
							CCSET_DATA.CAJA = CAJA;
							CCSET_DATA.CODIGO = CODIGO;
							CCSET.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
								@Override
								public void onCompleted(syTickets.syResult result, sdTicket output) {
									if (result == syTickets.syResult.syOK) {
										RecoverOrCreateTicket(PUESTO);
									}
								}
							});
							CCSET.execute(CCSET_DATA);

						}

						return true;
					}
				});
				cAMS.CreateLayout("main");
			}
			else {
					 // Without the dialog, a held ticket is saved, an opened ticket number is
					 // unlocked, and otherwise the post is recovered directly; each async branch
					 // recovers only on syOK.
					 if (TICKET != null)
					{
						final cDBTicket.cCommSaveTicket CCSET = new cDBTicket.cCommSaveTicket();
						final cDBTicket.cCommSaveTicketData CCSET_DATA = new cDBTicket.cCommSaveTicketData();
						CCSET_DATA.TRAINING = cMain.TRAINING;
						CCSET_DATA.TICKET = TICKET;
						CCSET.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
							@Override
							public void onCompleted(syTickets.syResult result, sdTicket output) {
								if (result == syTickets.syResult.syOK) {
									RecoverOrCreateTicket(PUESTO);
								}
							}
						});
						CCSET.execute(CCSET_DATA);

					}
					else if (CODIGO > -1)
					{
						//Deseleccionamos el ticket bloqueado
						final cDBTicket.cCommUnlockTicket CCSET = new cDBTicket.cCommUnlockTicket();
						final cDBTicket.cCommUnlockTicketData CCSET_DATA = new cDBTicket.cCommUnlockTicketData();
						CCSET_DATA.TRAINING = cMain.TRAINING;
						CCSET_DATA.CAJA = CAJA;
						CCSET_DATA.CODIGO = CODIGO;
						CCSET.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
							@Override
							public void onCompleted(syTickets.syResult result, sdTicket output) {
								if (result == syTickets.syResult.syOK) {
									RecoverOrCreateTicket(PUESTO);
								}
							}
						});
						CCSET.execute(CCSET_DATA);

					}
					else RecoverOrCreateTicket(PUESTO);

			}
	}

	/**
	 * Adds one unit; callers pass the article code as the first argument. With no ticket yet,
	 * input is locked and the overlay shown until onTicketReaded sets LOADED again.
	 */
	protected void AddProducto(String caja, cPersistArticulos.cArticulo articulo) {
		cCommon.ClearSIOTOAST();
		if (TICKET == null) {
			LOADED = false;
			synchronized (IOBOBJECT) {
				if (IOB == null)
					IOB = inoutBusy.show(this, true);
			}
		}
		if (CTICKET != null)
		{
			CTICKET.AddProductoGeneric(caja, 1F, null, null, null, articulo, "", null);
		}
	}

	/**
	 * Same as above with an explicit quantity.
	 */
	protected void AddProducto(String caja, cPersistArticulos.cArticulo articulo, float pCantidad) {
		cCommon.ClearSIOTOAST();
		if (TICKET == null) {
			LOADED = false;
			synchronized (IOBOBJECT) {
				if (IOB == null)
					IOB = inoutBusy.show(this, true);
			}
		}
		if (CTICKET != null)
			CTICKET.AddProductoGeneric(caja, pCantidad, null, null, null, articulo, "", null);

	}

	/**
	 * Opens the customer maintenance page with request 100, handled in onActivityResult.
	 */
	public void ShowViewClientes() {
		Intent intent = new Intent(context, pMantenimientosLauncher.class);
		Bundle bundle = new Bundle();
		intent.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Clientes.value()));
		startActivityForResult(intent, 100);
	}

	public void setOnCreatePopupViewListener(CreatePopupViewListener onCreatePopupViewListener) {
		this.onCreatePopupViewListener = onCreatePopupViewListener;
	}

		/**
		 * Reads a ticket for editing. Remote connections use the async get command and pass the
		 * ticket on syOK, else null; a local connection reads synchronously and passes null on any
		 * exception. Other connection kinds do not call the callback.
		 */
		void GetTicketForEditing(final String pCaja, final Integer pCodigo, final IGetTicketCompleted callback)
	{
			switch (cCore.ConnectionKind) {
				case sioges:
				case siodroid:
					cDBTicket.cCommGetTicket CCGet_ = new cDBTicket.cCommGetTicket();
					cDBTicket.cCommGetTicketData CCGetData_ = new cDBTicket.cCommGetTicketData();
					CCGetData_.CAJA = pCaja;
					CCGetData_.CODIGO = pCodigo;
					CCGetData_.TRAINING = cMain.TRAINING;
					CCGet_.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
						@Override
						public void onCompleted(syTickets.syResult result, sdTicket ticket) {
							if (callback != null)
								callback.Completed(result == syTickets.syResult.syOK ? ticket : null);
						}
					});
					CCGet_.execute(CCGetData_);
					break;
			    case local:
					try {
						sdTicket salida = cTicket.getzTicket().GetTicketByCodigo(pCaja, pCodigo);
						if (callback != null)
							callback.Completed(salida);
					} catch (Exception ex1) {
						if (callback != null)
							callback.Completed(null);
					}

					break;
			}
	}

	/**
	 * Saves the ticket and returns the stored copy, or null on failure. PRINT is true only when
	 * IMPRACTIVA is "S" and no local printer is configured. Example: "S" with a printer configured
	 * gives false.
	 */
	void SetTicketEdited(final sdTicket ticket, final IGetTicketCompleted callback)
	{

		final cDBTicket.cCommSaveTicket CCTSNA = new cDBTicket.cCommSaveTicket();
		final cDBTicket.cCommSaveTicketData CCTSNA_DATA = new cDBTicket.cCommSaveTicketData();
		CCTSNA_DATA.TRAINING = cMain.TRAINING;
		CCTSNA_DATA.TICKET = ticket;
		String impResult = gsConfigData.GetConfig("CAJA", "IMPRACTIVA");

		if (pBasics.isEquals(impResult, "S") && !dDevices.IsDeviceConfiguredPRT()) {
			CCTSNA_DATA.PRINT = true;
		} else {
			CCTSNA_DATA.PRINT = false;
		}

		CCTSNA.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
			@Override
			public void onCompleted(syTickets.syResult result, sdTicket output) {
				if (result == syTickets.syResult.syOK) {
					if (callback != null)
						callback.Completed(output);
				} else {
					if (callback != null)
						callback.Completed(null);
				}
			}
		});
		CCTSNA.execute(CCTSNA_DATA);
	}

	/**
	 * Reprints the last charged ticket as a "GERMW" ticket. It needs a last charge (code not 0)
	 * and REPRINT_TICKET. With FSC_TAX_GER_WORK "A", a dialog prefilled from the four GERMAN_PARAM
	 * info extras collects new values; button 0 stores them, marks the ticket, saves and prints.
	 * Otherwise the ticket is marked, saved and printed directly.
	 */
	void Accion_ReimprimirGermany()
	{
		if (cMain.LastCobroCodigo == 0)
		{
			pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
		}
		else
		{
			if (!gsRegionData.GetConfigBoolean("REPRINT_TICKET"))
			{
				pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No está permitida la reimpresión de tickets"));
			}
			else
			{
				GetTicketForEditing(cMain.LastCobroCaja, cMain.LastCobroCodigo, new IGetTicketCompleted() {
					@Override
					public void Completed(final sdTicket ticket) {
						// The fetch may complete off the UI thread, so dialogs and printing are
						// posted to the main looper.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								if (ticket != null)
								{
									String IMP = gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_WORK");
									if (pBasics.isEquals("A", IMP)) {
										final cVentaGermanWork cVGW = new cVentaGermanWork(context, context);

										if (ticket.GetInfoExtraTicket("GERMAN_PARAM1_DATA") != null)
											cVGW.Param1 = ticket.GetInfoExtraTicket("GERMAN_PARAM1_DATA").getValor();

										if (ticket.GetInfoExtraTicket("GERMAN_PARAM2_DATA") != null)
											cVGW.Param2 = ticket.GetInfoExtraTicket("GERMAN_PARAM2_DATA").getValor();

										if (ticket.GetInfoExtraTicket("GERMAN_PARAM3_DATA") != null)
											cVGW.Param3 = ticket.GetInfoExtraTicket("GERMAN_PARAM3_DATA").getValor();

										if (ticket.GetInfoExtraTicket("GERMAN_PARAM4_DATA") != null)
											cVGW.Param4 = ticket.GetInfoExtraTicket("GERMAN_PARAM4_DATA").getValor();

										cVGW.setCardCaption(cCommon.getLanguageString(R.string.PEDIR_WORK_WINDOWS_CAPTION));

										cVGW.setCardKind(pEnum.CardKind.Unbound);
										cVGW.setCardParent(context);

										cVGW.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
											@Override
											public Boolean ValueButtonClick(Object object,
																			int buttonPressed, ArrayList<String> arrayString) {
												if (buttonPressed == 0) {
													ticket.SetInfoExtraTicket("GERMAN_PARAM1_DATA", cVGW.GetParam1Value());
													ticket.SetInfoExtraTicket("GERMAN_PARAM2_DATA", cVGW.GetParam2Value());
													ticket.SetInfoExtraTicket("GERMAN_PARAM3_DATA", cVGW.GetParam3Value());
													ticket.SetInfoExtraTicket("GERMAN_PARAM4_DATA", cVGW.GetParam4Value());
													ticket.GetCabecera().setTipoTicket("GERMW");

													SetTicketEdited(ticket, new IGetTicketCompleted() {
														@Override
														public void Completed(final sdTicket ticket) {
															new Handler(Looper.getMainLooper()).post(new Runnable() {
																public void run() {
																	if (ticket != null) {

																		gsDevicePRT prt = dDevices.LoadDeviceTIKorPRT();
																		if (prt != null) {
																			try {
																				// FORMATO picks the print format, 1 when empty; the
																				// printer port is closed and disposed after
																				// printing, and print errors are ignored.
																				String _Form = gsConfigData.GetConfig("CLNT", "FORMATO");
																				if (!pBasics.isNotNullAndEmpty(_Form)) {
																					cPrintParser.PrintTicket(cTicket.getzTicket(), ticket, 1, true, false, true);
																					prt.ClosePort();
																					prt.DisposePort();
																				} else {
																					int iForm = Integer.parseInt(_Form);
																					cPrintParser.PrintTicket(cTicket.getzTicket(), ticket, iForm, true, false, true);
																					prt.ClosePort();
																					prt.DisposePort();
																				}
																			} catch (Exception ignored) {
																			}
																		}
																	} else {
																		pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_recuperando_ticket_anterior), pEnum.MensajeKind.Alert);
																	}
																}
															});
														}
													});
												}

												return true;
											}
										});
										cVGW.CreateLayout("main");
									}
									else
									{
										ticket.GetCabecera().setTipoTicket("GERMW");
										SetTicketEdited(ticket, new IGetTicketCompleted() {
											@Override
											public void Completed(final sdTicket ticket) {
												new Handler(Looper.getMainLooper()).post(new Runnable() {
													public void run() {
														if (ticket != null) {

															gsDevicePRT prt = dDevices.LoadDeviceTIKorPRT();
															if (prt != null) {
																try {
																	String _Form = gsConfigData.GetConfig("CLNT", "FORMATO");
																	if (!pBasics.isNotNullAndEmpty(_Form)) {
																		cPrintParser.PrintTicket(cTicket.getzTicket(), ticket, 1, true, false, true);
																		prt.ClosePort();
																		prt.DisposePort();
																	} else {
																		int iForm = Integer.parseInt(_Form);
																		cPrintParser.PrintTicket(cTicket.getzTicket(), ticket, iForm, true, false, true);
																		prt.ClosePort();
																		prt.DisposePort();
																	}
																} catch (Exception ignored) {
																}
															}
														} else {
															pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_recuperando_ticket_anterior), pEnum.MensajeKind.Alert);
														}
													}
												});
											}
										});
									}
								}
								else
								{
									pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_recuperando_ticket_anterior), pEnum.MensajeKind.Alert);
								}
							}
						});
					}
				});
			}
		}
	}

	/**
	 * Reprints the last charged ticket when one exists and REPRINT_TICKET allows it. With a local
	 * printer the ticket is read and printed here in FORMATO or format 1; otherwise remote
	 * connections send a reprint command, and a local connection prints or reports that no printer
	 * is defined. Exceptions are ignored.
	 */
	void Accion_Reimprimir() {

		if (cMain.LastCobroCodigo == 0){

			pMessage.ShowMessage (context,
					cCommon.getLanguageString (R.string.Informacion_al_usuario),
					cCommon.getLanguageString (R.string.No_hay_ningun_ticket_anterior_));
			return;
		}
		else{

		if (	gsRegionData.GetConfigBoolean("REPRINT_TICKET") == false){

			pMessage.ShowMessage (context,
					cCommon.getLanguageString (R.string.Informacion_al_usuario),
					cCommon.getLanguageString ("No está permitida la reimpresión de tickets"));
			return;

		}

		if (dDevices.IsDeviceConfiguredPRT())
		{
			try {

				sdTicket elTicket = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja,cMain.LastCobroCodigo);

				gsDevicePRT dri = dDevices.LoadDeviceTIKorPRT();
				if (dri != null){
					String nfor = gsConfigData.GetConfig("CLNT", "FORMATO");
					if (pBasics.isNotNullAndEmpty(nfor) == false) {
						cPrintParser.PrintTicket (cTicket.getzTicket(), elTicket,1, true, false, true);
						dri.ClosePort();
						dri.DisposePort();
					} else {
						int nf = Integer.parseInt(nfor);
						cPrintParser.PrintTicket (cTicket.getzTicket(), elTicket, nf, true, false, true);
						dri.ClosePort();
						dri.DisposePort();
					}
				}
			} catch (Exception e1) {
			}

		}
		else
		{
		    switch (cCore.ConnectionKind)
		    {
		        case sioges:
		        case siodroid:
                    cDBTicket.cCommPrintTicket ct = new cDBTicket.cCommPrintTicket();
                    cDBTicket.cCommPrintTicketData ctd = new cDBTicket.cCommPrintTicketData();

                    ctd .CAJA = cMain.LastCobroCaja;
                    ctd .CODIGO = cMain.LastCobroCodigo;
                    ctd .REPRINT = true;
                    ctd .TRAINING=cMain.TRAINING;
                    ct.execute(ctd);
		            break;
		        case local:
		            try {

                        sdTicket elTicket = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja, cMain.LastCobroCodigo);

                        gsDevicePRT dri = dDevices.LoadDeviceTIKorPRT();
                        if (dri != null) {
                            String nfor = gsConfigData.GetConfig("CLNT", "FORMATO");
                            if (pBasics.isNotNullAndEmpty(nfor) == false) {
                                cPrintParser.PrintTicket (cTicket.getzTicket(), elTicket, 1, true, false, true);
                                dri.ClosePort();
                                dri.DisposePort();
                            } else {
                                int nf = Integer.parseInt(nfor);
                                cPrintParser.PrintTicket (cTicket.getzTicket(), elTicket,nf, true, false, true);
                                dri.ClosePort();
                                dri.DisposePort();
                            }
                        } else {
                            pMessage.ShowMessage(	context,
                                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                    cCommon.getLanguageString(R.string.No_tiene_ninguna_impresora_definida_en_el_programa_));
                        }
                    } catch (Exception e1) {
                    }
                    break;
		    }
		}
	  }
	}

	/**
	 * Emails the last charged ticket with an empty address argument; a ticket that cannot be read
	 * sends nothing.
	 */
	void Accion_EmailLastTicket() {

		if (cMain.LastCobroCodigo == 0){

			pMessage.ShowMessage (context,
					cCommon.getLanguageString (R.string.Informacion_al_usuario),
					cCommon.getLanguageString (R.string.No_hay_ningun_ticket_anterior_));
			return;
		}
		else{

			sdTicket elTicket = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja,cMain.LastCobroCodigo);

			if (elTicket != null) {
				cCobroRapido.SendTicketEmail(elTicket,"",null);
			}
		}
	}

	/**
	 * Reprints the last charged ticket as a gift ticket after a blocking confirmation. With a
	 * local printer it prints in FORMATO or format 1; otherwise remote connections send the gift
	 * print command and a local connection prints when a printer exists.
	 */
	void Accion_Regalo()
	{
		if (cMain.LastCobroCodigo == 0){

			pMessage.ShowMessage (context,
					cCommon.getLanguageString (R.string.Informacion_al_usuario),
					cCommon.getLanguageString (R.string.No_hay_ningun_ticket_anterior_));
			return;
		}
		//PREGUNTAMOS

		else{
			pQuestion preg = new pQuestion (
					cCommon.getLanguageString (R.string.Informacion_al_usuario),
					cCommon.getLanguageString (R.string._Desea_realmente_reimprimir_el_ultlimo_ticket_como_ticket_regalo__),
					context);

			if (preg.Run())
			{
				if (dDevices.IsDeviceConfiguredPRT())
				{
					try {

						sdTicket elTicket = cTicket.getzTicket().GetTicketByCodigo (cMain.LastCobroCaja,cMain.LastCobroCodigo);

						String nfor = gsConfigData.GetConfig("CLNT","FORMATO");

						if (dDevices.IsDeviceConfiguredPRT()) {
							if (cCommon.isNotNullAndEmpty (nfor) == false) {
								cTicket.getzTicket().PrintTicketRegalo(elTicket,1, true);
							}
							else {
								cTicket.getzTicket().PrintTicketRegalo(elTicket,Integer.parseInt (nfor), true);
							}

						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				else
				{
				    switch (cCore.ConnectionKind)
                    {
                        case sioges:
                        case siodroid:
                            cDBTicket.cCommPrintTicketRegalo tkr = new cDBTicket.cCommPrintTicketRegalo();
                            cDBTicket.cCommPrintTicketRegaloData tkrd = new cDBTicket.cCommPrintTicketRegaloData();
                            tkrd.TRAINING=cMain.TRAINING;
                            tkrd.CAJA=cMain.LastCobroCaja;
                            tkrd.CODIGO=cMain.LastCobroCodigo;
                            tkr.execute(tkrd);
                            break;
                        case local:
                            try {

                                sdTicket elTicket = cTicket.getzTicket().GetTicketByCodigo (cMain.LastCobroCaja,cMain.LastCobroCodigo);

                                String nfor = gsConfigData.GetConfig("CLNT","FORMATO");

                                if (dDevices .IsDeviceConfiguredPRT()) {
                                    if (cCommon.isNotNullAndEmpty (nfor) == false) {
                                        cTicket.getzTicket().PrintTicketRegalo(elTicket,1, true);
                                    }
                                    else {
                                        cTicket.getzTicket().PrintTicketRegalo(elTicket,Integer.parseInt (nfor), true);
                                    }

                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            break;
                    }

				}
			}
		}
	}

    /**
     * Collects the texts of rendered items whose text holder exists and whose text is not the
     * literal "null". Example: items with "Total", no holder and "null" give only "Total".
     */
    protected static ArrayList<String> GetTextFromCreatedItems(ArrayList<TemplateManager.TemplateCreatedItem> items){

        ArrayList<String> lst = new ArrayList<String>();

        for (TemplateManager.TemplateCreatedItem item : items){
            Bitmap tmpImage = item._Image;
            if (item._AccessText != null && pBasics.isEquals(item._AccessText.getText(),"null") == false)
                lst.add(item._AccessText.getText());
        }

        return lst;

    }

    /**
     * X report for the current employee, needing UP_X_IN_SALES and a confirmation; errors from the
     * report are swallowed.
     */
    public void Accion_PrintX(final boolean Print_Articulos, final boolean Print_Tramos) {
        if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_X_IN_SALES)) {

            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.DESEA_IMPRIMIR_X_EMPLEADO_ONLY),
                    context,
                    new pQuestion.OnDialogResult() {
                        @Override
                        public void onResult(Object oContext, pQuestion.DialogResult result) {
                            if (result == pQuestion.DialogResult.OK) {
                                try {
                                    Accion_PrintXInternal(Print_Articulos, Print_Tramos);
                                } catch (Exception e) {
                                }
                            }
                        }
                    });
        } else {
            pMessage.ShowMessage(context,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.usuarionoautorizado));
        }
    }

    public void Accion_PrintXInternal(final boolean Print_Articulos, final boolean Print_Tramos) throws IOException {

        // Runs only when the printer check returns Ok. The report covers all dates; its callback
        // may run on a worker thread, so printing is posted to the main looper, and a null report
        // prints nothing.
        gsDevicePRTStatus.getPrinterStatusAndQuestion(dDevices.LoadDevicePRT(), new gsDevicePRTStatus.PrinterStatusListener() {
            @Override
            public void onResult(gsDevicePRTStatus.Status result) {
                if (result == gsDevicePRTStatus.Status.Ok) {
                    try {
                        pDateRange dr = new pDateRange();
                        dr.AllDates = true;

                        cZReport.GenerateZ(cZReport.ZKIND.X, Print_Articulos, Print_Tramos, dr, 0, false, new cZReport.ZGeneratedCallback() {
                            @Override
                            public void onGenerated(final ZData receipt) {
                                // Looper.prepare throws on a thread that already has a looper; the
                                // exception is ignored.
                                try { Looper.prepare(); } catch (Exception e) { }

                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post( new Runnable() {
                                    @Override
                                    public void run() {

                                        try {
                                            if (receipt == null) {
                                                return;
                                            }

                                            cPrintParser.PrintXOnlyEmployee(receipt, cMain.USUARIO);

                                            // Under the Belgian engine the report is also rendered
                                            // through the Xemployee template and its text lines
                                            // are logged with pLogger.AddRawEntry.
                                            if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {

                                                TemplateManager mgrReceiptBigInternacionalCHK = new TemplateManager();

                                                mgrReceiptBigInternacionalCHK.PrintLanguage = cCore.LanguageIdPrinter;

                                                // Screen inches above 3 scale the sizes: ratioSize
                                                // is 1 + 0.0667 times the excess, never below 1.
                                                // Example: a 10-inch screen gives 1.467; the fixed
                                                // 11 and 15 assigned right after are the sizes in
                                                // effect.
                                                double inches = pBasics.getScreenInches((Activity) psCommon.context);

                                                //Comparamos contra las dimensiones en las que disenamos 3"
                                                //Sacamos todas las pulgadas que pasa
                                                double largura = inches  - 3.0;
                                                //Escalamos el tamano en funcion de la pantalla que tengamos
                                                if (largura < 0.0){
                                                    largura = 0.0;
                                                }

                                                double ratioSizeScreen = 0.06669999659061432;
                                                float ratioSize = (float)(1.0 + ratioSizeScreen * largura);

                                                mgrReceiptBigInternacionalCHK.sizeCompress = 7.9f * ratioSize;
                                                mgrReceiptBigInternacionalCHK.sizeNormal = 12f * ratioSize;

                                                mgrReceiptBigInternacionalCHK.sizeCompress = 11f;
                                                mgrReceiptBigInternacionalCHK.sizeNormal = 15f;

                                                gsDevicePRT prt = dDevices.LoadDevicePRT();

                                                // Character maps come from the printer's own file,
                                                // or from the default international file when no
                                                // printer is configured.
                                                if (prt == null)
                                                {
                                                    mgrReceiptBigInternacionalCHK.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
                                                }
                                                else
                                                {
                                                    mgrReceiptBigInternacionalCHK.Init(cCore.context.getAssets().open(prt.Get_Command_Characters()));
                                                }

                                                mgrReceiptBigInternacionalCHK.DevicePRT = prt;

                                                // A non-empty region prefix becomes a folder: prefix
                                                // P loads "xml/P/Xemployee.xml"; an empty prefix
                                                // loads "xml/Xemployee.xml".
                                                String prefix  = cTicket.getRegionPrefixForPrinting();

                                                if (pBasics.isNotNullAndEmpty(prefix))
                                                    prefix = prefix + "/";
                                                TemplateManager mgrReceipt80 = new TemplateManager();

                                                mgrReceipt80.PrintLanguage = cCore.LanguageIdPrinter;

                                                largura = largura  - 3.0;
                                                if (largura < 0.0){
                                                    largura = 0.0;
                                                }

                                                mgrReceipt80.sizeCompress = 7.9f * ratioSize;
                                                mgrReceipt80.sizeNormal = 12f * ratioSize;

                                                mgrReceipt80.sizeCompress = 11f;
                                                mgrReceipt80.sizeNormal = 15f;

                                                if (prt == null)
                                                {
                                                    mgrReceipt80.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
                                                }
                                                else
                                                {
                                                    mgrReceipt80.Init(cCore.context.getAssets().open(prt.Get_Command_Characters()));
                                                }

                                                mgrReceipt80.DevicePRT = prt;

                                                mgrReceipt80.LoadTemplate(cCore.context.getAssets().open("xml/" + prefix + "Xemployee.xml"), "ES", "PruebaReceipt", "xml/Xemployee.xml");

                                                CustomViewEngine cve = new CustomViewEngine();

                                                cve.setDataToPrint(receipt);

                                                try {

                                                    // Rendering failures are printed to the log and the
                                                    // report print above still stands.
                                                    ArrayList<String> a = GetTextFromCreatedItems(cve.Print(mgrReceipt80, "ES", "PruebaReceipt"));
                                                    pLogger.AddRawEntry(a);

                                                }
                                                catch (Exception ex){
                                                    ex.printStackTrace();
                                                }

                                            }

                                        } catch (Exception e) {
                                        }

                                    }
                                });
                            }
                        });

                    } catch (Exception e) {
                    }
                }
            }
        },context);
    }

	/**
	 * Prints a proforma of the ticket being edited and parks it. The ticket is saved without
	 * unlocking; remote connections read it back and copy that copy into TICKET before phase 1,
	 * while a local connection goes straight to phase 1. Phase 1 always runs on the main thread; a
	 * failed read back stops here.
	 */
	void Accion_Proforma(){
        if (TICKET != null)
        {
            cDBTicket.cCommSaveTicket ct = new cDBTicket.cCommSaveTicket();

            cDBTicket.cCommSaveTicketData ctd = new cDBTicket.cCommSaveTicketData();

            ctd .TRAINING=cMain.TRAINING;

            ctd .TICKET=TICKET;
            ctd .UNLOCK=false;

            ct .SetOncCommCompleted(new cDBTicket.OncCommCompleted()
            {
                @Override
                public void onCompleted (syTickets.syResult result, sdTicket rdo)
                {
                    if (cCore.ConnectionKind != cCore.ConnectionKindEnum.local) {

                        cDBTicket.cCommGetTicket ct = new cDBTicket.cCommGetTicket();
                        cDBTicket.cCommGetTicketData ctd = new cDBTicket.cCommGetTicketData();

                        ctd.TRAINING = cMain.TRAINING;

                        ctd.CAJA = TICKET.GetCabecera().getCaja();
                        ctd.CODIGO = TICKET.GetCabecera().getNumticket();

                        ct.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                            @Override
                            public void onCompleted(syTickets.syResult result, sdTicket rdo) {

                                if (result == syTickets.syResult.syOK) {
                                    if (rdo != null) {
                                        cTicket.getzTicket().DuplicarTicketCompleto(rdo,TICKET);
                                    }

                                    // Vamos a ver si estamos en el main thread
                                    if (Looper.myLooper() == Looper.getMainLooper()) {
                                        doProformaFase1(TICKET);
                                    } else {
                                        // Forzamos ir al main thread
                                        Handler mainHandler = new Handler(Looper.getMainLooper());
                                        mainHandler.post(new Runnable() {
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

                        // Vamos a ver si estamos en el main thread
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            doProformaFase1(TICKET);
                        } else {
                            // Forzamos ir al main thread
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    doProformaFase1(TICKET);
                                }
                            });
                        }
                    }
                }
            });

            ct .execute(ctd);

        }
        else
        {
            pMessage.ShowMessage(context,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.No_hay_ningun_ticket_en_edicion_));
        }
    }

	/**
	 * Phase 1: the printer check must return Ok. Under the Belgian engine the ticket is fiscalized
	 * as a proforma sale or refund by the sign of its total, a failure clears the temporary fiscal
	 * fields and reports it, and OK or WARNING continue to phase 2; other engines go straight to
	 * phase 2.
	 */
	private void doProformaFase1(sdTicket TICKET) {

		gsDevicePRTStatus.getPrinterStatusAndQuestion(dDevices.LoadDevicePRT(), new gsDevicePRTStatus.PrinterStatusListener() {
			@Override
			public void onResult(gsDevicePRTStatus.Status result) {

				if (result == gsDevicePRTStatus.Status.Ok) {

					if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {

						try {

							cPrintParser.FiscalKindEnum kind;
							if (TICKET.GetCabecera().getImporte().floatValue() >= 0.0f) {
								kind = cPrintParser.FiscalKindEnum.ProformaSale;
							}
							else
							{
								kind = cPrintParser.FiscalKindEnum.ProformaRefund;
							}

							SimpleDateFormat formatterTime = new SimpleDateFormat("yyyyMMddHHmmss");

							// Datos del evento fiscalizable
							TICKET.GetCabecera().setCajaFiscal(gsConfigData.GetConfig("CAJA", "CAJA"));
							TICKET.GetCabecera().setNumfiscal(TICKET.GetCabecera().getNumticket());
							TICKET.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
							TICKET.GetCabecera().setUsuarioCobro(cMain.USUARIO);
							TICKET.GetCabecera().setUsuarioCobro_Nombre(cDBUsuarios.getNombreUsuario(cMain.USUARIO));

							// Armar la llamada para generarlo y transmitirlo
							cPrintParser.FiscalizeTicket(TICKET, kind, new cPrintParser.OnFiscalizeListener() {
								@Override
								public void onFinished(Transmission.Status status) {
									if ((status != Transmission.Status.OK) && (status != Transmission.Status.WARNING)){

										// Vamos a ver si estamos en el main thread
										if (Looper.myLooper() == Looper.getMainLooper()) {
											pMessage.ShowMessageModal(context,
													cComponentsCommon.getMasterLanguageString("Información al usuario"),
													cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL")
											);

											// Dejar el ticket sin numfiscal
											TICKET.GetCabecera().setCajaFiscal("");
											TICKET.GetCabecera().setNumfiscal(null);
											TICKET.GetCabecera().setFechaCobro("");
											TICKET.GetCabecera().setUsuarioCobro("");
											TICKET.GetCabecera().setUsuarioCobro_Nombre("");
										}
										else
										{
											// Forzamos ir al main thread
											Handler mainHandler = new Handler(Looper.getMainLooper());
											mainHandler.post(new Runnable() {
												@Override
												public void run() {
													pMessage.ShowMessageModal(context,
															cComponentsCommon.getMasterLanguageString("Información al usuario"),
															cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL")
													);

													// Dejar el ticket sin numfiscal
													TICKET.GetCabecera().setCajaFiscal("");
													TICKET.GetCabecera().setNumfiscal(null);
													TICKET.GetCabecera().setFechaCobro("");
													TICKET.GetCabecera().setUsuarioCobro("");
													TICKET.GetCabecera().setUsuarioCobro_Nombre("");
												}
											});
										}
									}
									else
									{
										// Vamos a ver si estamos en el main thread
										if (Looper.myLooper() == Looper.getMainLooper()) {
											if (status == Transmission.Status.WARNING) {
												gsSioToast.ShowWarningLongToast(cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"));
											}

											doProformaFase2(TICKET);
										} else {
											// Forzamos ir al main thread
											Handler mainHandler = new Handler(Looper.getMainLooper());
											mainHandler.post(new Runnable() {
												@Override
												public void run() {
													if (status == Transmission.Status.WARNING) {
														gsSioToast.ShowWarningLongToast(cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"));
													}

													doProformaFase2(TICKET);
												}
											});
										}
									}
								}
							});

						} catch (IOException e) {
						}
					}
					else
					{
						doProformaFase2(TICKET);
					}
				}
			}
		},context);

	}

    /**
     * Phase 2: prints the proforma and parks. With a local printer it prints here, marks payments
     * "D" and parks. Otherwise the ticket is saved without printing; a local connection then
     * prints, while remote ones send the proforma command; both strip the fiscal info extras and
     * header fields, mark payments "D" and park. A failed save does nothing.
     */
    private void doProformaFase2(final sdTicket TICKET) {

        if (dDevices.IsDeviceConfiguredPRT()) {

            try {

                String Formato = "";
                Formato = gsConfigData.GetConfig("CLNT", "FORMATO");

                // The else belongs to the inner if: with a printer configured, an empty FORMATO
                // prints format 1; without one nothing prints here.
                if (dDevices.IsDeviceConfiguredPRT()) if (cCommon.isNotNullAndEmpty(Formato)) cTicket.getzTicket().PrintProforma(TICKET, Integer.parseInt(Formato), true);
                else cTicket.getzTicket().PrintProforma(TICKET, 1, true);

            } catch (IOException e) {
                e.printStackTrace();
            }

            for (sdTicketPago p : TICKET.GetPagosTicket()) {
                p.setEstado("D");
            }

            Action_Park();
        }
        else {

            cDBTicket.cCommSaveTicket saveTicket = new cDBTicket.cCommSaveTicket();
            cDBTicket.cCommSaveTicketData saveTicketData = new cDBTicket.cCommSaveTicketData();

            saveTicketData.TRAINING = cMain.TRAINING;
            saveTicketData.TICKET = TICKET;
            saveTicketData.PRINT = false;  // Print is done here

            saveTicket.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                @Override
                public void onCompleted(final syTickets.syResult result, final sdTicket SavedTicket) {

                    if (result == syTickets.syResult.syOK) {

                        switch (cCore.ConnectionKind) {

                            case local:

                                try {

                                    String Formato = "";
                                    Formato = gsConfigData.GetConfig("CLNT", "FORMATO");

                                    if (dDevices.IsDeviceConfiguredPRT()) if (cCommon.isNotNullAndEmpty(Formato)) cTicket.getzTicket().PrintProforma(TICKET, Integer.parseInt(Formato), true);
                                    else cTicket.getzTicket().PrintProforma(TICKET, 1, true);


                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                for (sdTicketPago p : TICKET.GetPagosTicket()) {
                                    p.setEstado("D");
                                }

                                // -- The ticket has been created; we have to instruct the player to get rid of the signature, as it should not print this inforamtion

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

                                Action_Park();

                                break;

                            case siodroid:
                            case sioges:

                                cDBTicket.cCommProformaTicket proformaTicket = new cDBTicket.cCommProformaTicket();
                                cDBTicket.cCommProformaTicketData proformaTicketData = new cDBTicket.cCommProformaTicketData();

                                proformaTicketData.TRAINING = cMain.TRAINING;
                                proformaTicketData.CAJA = TICKET.GetCabecera().getCaja();
                                proformaTicketData.CODIGO = TICKET.GetCabecera().getNumticket();

                                proformaTicket.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                    @Override
                                    public void onCompleted(final syTickets.syResult result, final sdTicket Ticket) {

                                        // This cleanup runs whatever result the proforma command
                                        // returns.
                                        for (sdTicketPago p : TICKET.GetPagosTicket()) {
                                            p.setEstado("D");
                                        }

                                        // -- The ticket has been created; we have to instruct the player to get rid of the signature, as it should not print this inforamtion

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

                                        Action_Park();
                                    }
                                });

                                proformaTicket.execute(proformaTicketData);

                                break;

                            default:
                                break;
                        }
                    }
                }
            });

            saveTicket.execute(saveTicketData);

        }
    }

    /**
     * Only reports the absence of a previous ticket; with one, nothing happens.
     */
    void Accion_FicheRepas() {

        if (cMain.LastCobroCodigo == 0) {

            pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));

        }
    }

    /**
     * Opens the till movements page for the current till and its open period, chosen with the
     * training flag; request 33 goes to the ticket view's result handler.
     */
    private void Accion_AddMovimientoCaja() {

        Intent i = new Intent(pKioskSales.this, pCaja.class);
        i.putExtra("LAUNCH", cCommon.CajaPagesEnum.Movimientos.value());
        i.putExtra("CAJA", cTicket.Get_Caja());
        i.putExtra("CODIGO", cTicket.Get_Parte_Caja_Open(cMain.TRAINING));
        pKioskSales.this.startActivityForResult(i, 33);

    }

    /**
     * Shows the sale summary and then calls back. SHOWLASTRECEIPTPAYMENT "A", or "C" when
     * forceShow is false, shows the end-of-sale box, and only its OK button calls back, so closing
     * or starting the next ticket waits for OK. Otherwise a toast is shown and the callback runs
     * at once. Example: "C" with forceShow true shows only the toast.
     */
    protected void showLastTendered(String mInvoiceCaja, int mInvoiceCodigo, double mInvoiceAmount,
                                    double mInovicePropina, double mInvoiceReturn, boolean forceShow, String toastMessage, String printerReport,
                                    final iLastTenderedCallback callback) {
        String EndSaleBox = gsConfigData.GetConfig("CAJA", "SHOWLASTRECEIPTPAYMENT");

        // Show the end-of-sale box, otherwise only a toast
        if (pBasics.isEquals("A", EndSaleBox) || (pBasics.isEquals("C", EndSaleBox) && !forceShow)) {

            cEndSaleBox endSaleBox = new cEndSaleBox(context);
            endSaleBox.mTicketCaja = mInvoiceCaja;
            endSaleBox.mTicketNumber = mInvoiceCodigo;
            endSaleBox.mInvoiceAmount = mInvoiceAmount;
            endSaleBox.mInvoicePropina = mInovicePropina;
            endSaleBox.mInvoiceReturn = mInvoiceReturn;
            endSaleBox.mInvoiceNumber = printerReport;
            endSaleBox.setOnDialogResult(new cEndSaleBox.OnDialogResult() {
                @Override
                public void onResult(Object source,
                                     cEndSaleBox.DialogResultEnum drenum) {
                    switch (drenum) {
                        case OK:
                            if(callback != null)callback.processed();
                            break;
                        default:
                            break;
                    }
                }
            });
            endSaleBox.RunNoModal();

        } else {

            gsSioToast.ShowSaleLongToast(toastMessage);

            if(callback != null)callback.processed();
        }

    }

    //region Productos

    public void RunProductPopup(String PRODUCT_ONLY) {

        // Builds the review popup with its own ticket view over the same TICKET, header read-only.
        // A product code limits it to that product and hides the pay button; null shows the full
        // ticket with the pay options set by AdjustPopupPayments.
        final AlertDialog.Builder pDialog;

        pDialog = new AlertDialog.Builder(context, R.style.DialogForPopup);

        View miView = pBasics.GetLayoutInflater(this.context).inflate(R.layout.kiosk_view_ticket, null);

        cTicketVista myTicketVista = new cTicketVista(context);

        myTicketVista.mLanguage = mLanguage;

        myTicketVista.CabeceraReadOnly = true;
        myTicketVista.IsKiosk = true;
        myTicketVista.PARENTACTIVITY = this;
        myTicketVista.ReadOnly = false;

        if (pBasics.isNotNullAndEmpty(PRODUCT_ONLY)) {
            myTicketVista.PRODUCT_ONLY = PRODUCT_ONLY;
        }
        else {
            myTicketVista.PRODUCT_ONLY = PRODUCT_ONLY;
        }

        myTicketVista.CreateVisualComponent((ViewGroup) miView.findViewById(R.id.kiosk_vt_layout_body));

        myTicketVista.ShowTicket(TICKET);

        pDialog.setView(miView);

        pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        pDialog.setCancelable(false);

        // Looper.prepare throws on the UI thread, which already has a looper; the exception is
        // ignored.
        try {
            Looper.prepare();
        } catch (Exception e) {
        }

        // The dialog is not cancelable, so only its cancel and pay buttons close it.
        final AlertDialog alertDialog = pDialog.create();

        ((LinearLayout) miView.findViewById(R.id.kiosk_vt_button_cancel)).setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "kiosk_button_sales_cancel", ""));

        ((LinearLayout) miView.findViewById(R.id.kiosk_vt_button_cancel)).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        if (pBasics.isNotNullAndEmpty(PRODUCT_ONLY)) {
            ((LinearLayout) miView.findViewById(R.id.kiosk_vt_button_pay)).setVisibility(View.INVISIBLE);
        }

        ((LinearLayout) miView.findViewById(R.id.kiosk_vt_button_pay)).setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "kiosk_button_sales_pay", ""));

        ((LinearLayout) miView.findViewById(R.id.kiosk_vt_button_pay)).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                alertDialog.dismiss();

                Handler mHandler = new Handler(Looper.getMainLooper());

                //This will call run() on the UI thread:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The pay button's tag, set by AdjustPopupPayments, picks the action:
                        // "*pagobarra*" prints a proforma and parks, any other tag starts a fast
                        // charge in exiting mode after the dialog is gone.
                        if (pBasics.isEquals("*pagobarra*", (String)v.getTag())){
                            Accion_Proforma();
                        } else {
                            ShowFastCobro(true);
                        }
                    }
                });
            }
        });

        ((TextView) miView.findViewById(R.id.kiosk_vt_button_pay_text)).setText(pBasics.capitalizeFirstLetter(cCommon.getLanguageString(R.string.PAGAR_AHORA)));

        // Forced portrait on devices that are not mini kiosks uses 35 dp icons and 18 sp labels;
        // landscape uses 40 dp and 20 sp; mini kiosks keep layout sizes.
        if (pBasics.isForcedPortrait()) {

            if (pBasics.isPlusMiniKiosk()) {

            } else {
                ((ImageView) miView.findViewById(R.id.kiosk_vt_button_cancel_image)).setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this, 35), pBasics.dpToPx(this, 35)));
                ((ImageView) miView.findViewById(R.id.kiosk_vt_button_pay_image)).setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this, 35), pBasics.dpToPx(this, 35)));

                ((TextView) miView.findViewById(R.id.kiosk_vt_button_cancel_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                ((TextView) miView.findViewById(R.id.kiosk_vt_button_pay_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }

        } else {
            ((ImageView) miView.findViewById(R.id.kiosk_vt_button_cancel_image)).setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this, 40), pBasics.dpToPx(this, 40)));
            ((ImageView) miView.findViewById(R.id.kiosk_vt_button_pay_image)).setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this, 40), pBasics.dpToPx(this, 40)));

            ((TextView) miView.findViewById(R.id.kiosk_vt_button_cancel_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            ((TextView) miView.findViewById(R.id.kiosk_vt_button_pay_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }

        // Payment buttons and tags must be set before show so the first click sees them.
        AdjustPopupPayments(miView, alertDialog);

        alertDialog.show();

        if (pBasics.isForcedPortrait()) {
            if (pBasics.isPlusMiniKiosk()) {
                double dbHeight = pBasics.getScreenHeight();

                WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
                wmlp.copyFrom(alertDialog.getWindow().getAttributes());
                // Mini kiosks in forced portrait get two thirds of the screen height at the top.
                // Example: 1920 px gives 1280 px. Other forced-portrait screens get the height
                // minus 200 px, 1720 px in the same case.
                wmlp.height = (int) (dbHeight * 2 / 3);
                wmlp.y = 0;

                alertDialog.getWindow().setAttributes(wmlp);
            }
            else {
                double dbHeight = pBasics.getScreenHeight();

                WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
                wmlp.copyFrom(alertDialog.getWindow().getAttributes());
                wmlp.height = (int) (dbHeight - (200));

                alertDialog.getWindow().setAttributes(wmlp);
            }
        }

    }

    //endregion Productos

    //region Pagar

    private boolean IsPagoEnBarraActivated() {
        // True only when kiosk parameters exist and their cobroenbarra is "S".
        boolean resultado = false;

        cPersistKiosk.cKioskExtraParams kPE = cPersistKiosk.getDefinedParams();

        if (kPE != null) {
            resultado = pBasics.isEquals("S", kPE.cobroenbarra);
        }

        return resultado;
    }
    private void AdjustPopupPayments(View pView, AlertDialog pAlertDialog) {

        String[] mediosPago = cPersistKiosk.GetMediosPago();

        // The option count is the configured methods plus one for bar payment. One or none: the
        // single pay button is tagged with bar payment, the only method or "", and the list is
        // hidden. Example: no methods and bar active gives "*pagobarra*"; two methods give the
        // list instead of the pay button.
        int barraMedio = mediosPago.length;
        boolean barraActiva = IsPagoEnBarraActivated();
        if (barraActiva) barraMedio++;

        if (barraMedio <= 1) {
            if (barraActiva)
                pView.findViewById(R.id.kiosk_vt_button_pay).setTag("*pagobarra*");
            else if (mediosPago.length > 0)
                pView.findViewById(R.id.kiosk_vt_button_pay).setTag(mediosPago[0]);
            else pView.findViewById(R.id.kiosk_vt_button_pay).setTag("");
            pView.findViewById(R.id.kiosk_vt_layout_payments).setVisibility(View.GONE);
        } else {
            pView.findViewById(R.id.kiosk_vt_layout_payments).setVisibility(View.VISIBLE);
            pView.findViewById(R.id.kiosk_vt_button_pay).setVisibility(View.GONE);
            pView.findViewById(R.id.kiosk_vt_space_pay).setVisibility(View.GONE);
            ((LinearLayout) pView.findViewById(R.id.kiosk_vt_layout_actions)).setWeightSum(6);

            AdjustMediosButtons(mediosPago, barraActiva, (LinearLayout) pView.findViewById(R.id.kiosk_vt_layout_payments), pAlertDialog);
        }
    }

    private void AdjustMediosButtons(String[] mediosPago, boolean pBarraActiva, LinearLayout pLayoutPagos, final AlertDialog alertDialog) {
        // Rebuilds the payment buttons from scratch so repeated popups do not add duplicates.
        pLayoutPagos.removeAllViews();

        int numeroMedios = mediosPago.length;
        if (pBarraActiva) numeroMedios++;

        if (pBasics.isForcedPortrait()) {
            pLayoutPagos.setPadding(pBasics.dpToPx(this, 20), 0, pBasics.dpToPx(this, 20), 0);
        } else {
            pLayoutPagos.setPadding(pBasics.dpToPx(this, 20), 0, pBasics.dpToPx(this, 20), 0);
        }
        // Each wrapper has weight 1 against a weight sum equal to the option count, so three
        // options take a third each.
        pLayoutPagos.setWeightSum(numeroMedios);


        // Bar payment first, then the configured payment methods

        ArrayList<String> mediosOrdenados = new ArrayList<String>();

        // Bar payment comes first, then the methods in configured order.
        if (pBarraActiva) mediosOrdenados.add("*pagobarra*");
        for (String medio : mediosPago) {
            mediosOrdenados.add(medio);
        }

        for (String medio : mediosOrdenados) {
            LinearLayout pLayoutPago0 = new LinearLayout(this);
            pLayoutPago0.setOrientation(android.widget.LinearLayout.HORIZONTAL);
            pLayoutPago0.setGravity(Gravity.CENTER);
            pLayoutPago0.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

            LinearLayout pLayoutPago = new LinearLayout(this);
            pLayoutPago.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "kiosk_button_payments", ""));
            pLayoutPago.setOrientation(android.widget.LinearLayout.VERTICAL);
            pLayoutPago.setTag(medio);
            pLayoutPago.setGravity(Gravity.CENTER);

            // Mini kiosks use 200 dp cards, 75 dp icons and 24 sp names; others use 150 dp, 50 dp
            // and 16 sp.
            if (pBasics.isPlusMiniKiosk()) {
                LinearLayout.LayoutParams layoutImagen = new LinearLayout.LayoutParams(pBasics.dpToPx(this, 200), LinearLayout.LayoutParams.WRAP_CONTENT);
                pLayoutPago.setLayoutParams(layoutImagen);
            }
            else {
                LinearLayout.LayoutParams layoutImagen = new LinearLayout.LayoutParams(pBasics.dpToPx(this, 150), LinearLayout.LayoutParams.WRAP_CONTENT);
                pLayoutPago.setLayoutParams(layoutImagen);

            }

            ImageView pImagen = new ImageView(this);
            if (pBasics.isPlusMiniKiosk()) {
                if (pBasics.isForcedPortrait()) {
                    LinearLayout.LayoutParams layoutImagen = new LinearLayout.LayoutParams(pBasics.dpToPx(this, 75), pBasics.dpToPx(this, 75));
                    pImagen.setLayoutParams(layoutImagen);
                } else {
                    LinearLayout.LayoutParams layoutImagen = new LinearLayout.LayoutParams(pBasics.dpToPx(this, 75), pBasics.dpToPx(this, 75));
                    pImagen.setLayoutParams(layoutImagen);
                }
            } else {
                if (pBasics.isForcedPortrait()) {
                    LinearLayout.LayoutParams layoutImagen = new LinearLayout.LayoutParams(pBasics.dpToPx(this, 50), pBasics.dpToPx(this, 50));
                    pImagen.setLayoutParams(layoutImagen);
                } else {
                    LinearLayout.LayoutParams layoutImagen = new LinearLayout.LayoutParams(pBasics.dpToPx(this, 50), pBasics.dpToPx(this, 50));
                    pImagen.setLayoutParams(layoutImagen);
                }
            }
            pImagen.setAdjustViewBounds(true);

            // Bar payment uses the master drawable "posicon"; a method with no stored image keeps
            // an empty icon.
            if (pBasics.isEquals("*pagobarra*", medio)) {
                pImagen.setImageDrawable(psCommon.getMasterDrawable("posicon"));
            } else {
                byte[] icono = cTicket.GetImagenMedioPagoByCodigo(medio);
                if (icono != null) {
                    pImagen.setImageDrawable(pImage.GetImagefromBytes(icono, this));
                }
            }


            TextView pNombre = new TextView(this);
            pNombre.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // Names get exactly two lines so cards of different methods line up.
            pNombre.setLines(2);
            pNombre.setMaxLines(2);
            pNombre.setGravity(Gravity.CENTER);
            pNombre.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            if (pBasics.isPlusMiniKiosk()) {
                pNombre.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            } else {
                pNombre.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }

            pNombre.setPadding(0, pBasics.dpToPx(this, 10), 0, 0);

            if (pBasics.isEquals("*pagobarra*", medio)) {
                pNombre.setText(cComponentsCommon.getMasterLanguageString("pago_barra_medio"));
            }
            else {
                pNombre.setText(cPersistMediosPago.GetMedioNombre(medio, mLanguage));
            }


            pLayoutPago.addView(pImagen);
            pLayoutPago.addView(pNombre);

            pLayoutPago.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // Close the Alert Dialog
                    alertDialog.dismiss();

                    Handler mHandler = new Handler(Looper.getMainLooper());

                    //This will call run() on the UI thread:
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A method button only dismisses and starts the fast charge; the
                            // tapped method code is not passed on, and getFastCobroKind decides
                            // cash or card.
                            if (pBasics.isEquals("*pagobarra*", (String)v.getTag())){
                                Accion_Proforma();
                            } else {
                                ShowFastCobro(true);
                            }
                        }
                    });
                }
            });

            pLayoutPago0.addView(pLayoutPago);

            pLayoutPagos.addView(pLayoutPago0);
        }
    }
    //endregion Pagar


}
