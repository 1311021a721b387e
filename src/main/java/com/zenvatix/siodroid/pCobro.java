/*
 * Runs the payment step for the ticket in cMain.TICKET_COBRO. That is the same object the calling
 * screen holds, so lines added and header fields changed here are seen by the caller. onCreate
 * reads the caller's extras, sets the display currency, builds either the large-screen panels or
 * the three-page slider, and may add an automatic tip. Keypad, action-bar and button taps lead to
 * AddLineaPago, doFinalizar, doProforma, doContinuar or the split screen. The ticket listener and
 * ShowInfoTicket keep the totals current. Devices open in onResume and close in onPause, and
 * scanner, card and keyboard input feeds either a customer lookup or the keypad value.
 */
package com.zenvatix.siodroid;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.devices.gsDeviceDRA;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siobase.components.devices.gsDeviceTEF;
import com.zenvatix.siobase.components.devices.gsDeviceVFD;
import com.zenvatix.siobase.components.devices.gsDeviceWAN;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siobase.components.gsKeyboardPanelKey;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketInfoExtra;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.components.cBotoneraCobro;
import com.zenvatix.siodroid.components.cMediosPago;
import com.zenvatix.siodroid.components.cMenuCobro;
import com.zenvatix.siodroid.components.cTicketLineasCobro;
import com.zenvatix.siodroid.components.cTicketPreview;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.components.cTiposServicio;
import com.zenvatix.siodroid.components.cTiposTicket;
import com.zenvatix.siodroid.database.cDBDivisas;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.exporters.cExporterPaymentSkeleton;
import com.zenvatix.siodroid.helpers.cCobroDevoluiva;
import com.viewpagerindicator.CirclePageIndicator;
import java.text.DecimalFormat;
import android.content.res.Configuration;
import android.view.KeyEvent;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.commons.persistence.cPersistTiposServicio;
import com.zenvatix.siodroid.commons.persistence.cPersistTiposTicket;
import com.zenvatix.siodroid.components.cDivisasAdapter;
import com.zenvatix.siodroid.customize.api.cInterface;
import android.util.TypedValue;
import com.zenvatix.siobase.common.pPipes;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.helpers.cVentaGermanWork;
import java.util.ArrayList;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRTStatus;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.fiscalization.Transmission;
import java.io.IOException;
import java.text.SimpleDateFormat;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siodroid.database.cPersistMedios;
import android.os.Environment;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import java.io.File;
import java.io.FileWriter;
import java.text.NumberFormat;

/**
 * Payment screen: shows the ticket, drives the payment keypad, reads scanner and card input, and
 * opens or closes the attached devices with the activity lifecycle.
 *
 * Payment screen for one ticket. On screens of 8 inches or more, the payment lines, the button
 * panel and the ticket preview are laid out together. Otherwise they are spread over a three-page
 * slider. Leaving without collecting sets result code 2 with COBRADO=false.
 *
 * Payment screen for the ticket in TICKET. When RECOBRO is set, the ticket header is never changed
 * here, "Continuar" is disabled and the large-screen editing buttons are hidden.
 *
 * Payment screen for one ticket. It shows the ticket total, the amount paid and the amount still
 * owed or to return, and finishes the charge through cCobroRapido.
 */
public class pCobro extends cSiodroidActivity {

    public static final String TAG = "pCobro";

    static Integer ACTIVITY_CREATE = 0;

    public static Handler handler = null;

    private Context context;

    private cMediosPago CMEDIOSPAGO;

    private cMenuCobro CMENUCOBRO;

    private cBotoneraCobro CBOTONERACOBRO;

    private cTicketLineasCobro CLINEASCOBRO;

    private cTicketVista CTICKET;

    private cTicketPreview CTICKETPREVIEW;

    private cTiposServicio CTIPOSSERVICIO;

    private cTiposTicket CTIPOSTICKET;

    /**
     * Display-currency settings filled by UseDivisa and stored again by InitializeConverters.
     * currencyConversion multiplies ticket amounts before ShowInfoTicket and getPendiente format
     * or compare them. It is forced to 1 when the chosen currency equals CLNT/DIVISA and when the
     * device-locale fallback is used, so base-currency tickets show unchanged figures.
     */
    String currencySymbol;
    float currencyConversion;
    String currencyFormat;
	//endregion


    boolean currencyDerecha;
    /**
     * Set from the device locale in UseDivisa's fallback branches and copied by
     * InitializeConverters. getPendiente rounds with cMain.currencyDecimals, not with this field.
     */
    int currencyDecimals;

    /**
     * Caller's extras, read once in onCreate. A missing string extra leaves null and a missing
     * CODIGO gives 0. ZONA and PUESTO are forwarded unchanged to pCobroDividirTicket whenever a
     * split starts, while the split request takes its caja and number from the ticket header
     * instead.
     */
    private String CAJA;
    private String ZONA;
    private String PUESTO;
    private Integer CODIGO;
    // Variables globales
    private sdTicket TICKET;
    /**
     * Set from the RECOBRO extra. When true, TipoTicketChanged and ServicioTicketChanged leave the
     * header alone and both AutoCalculate methods return at once. doContinuar also does nothing,
     * and endExecution and endProforma finish without calling setResult, so the caller sees
     * Android's default cancelled result.
     */
    private boolean RECOBRO;

    /**
     * Rebuilt on each exit path just before setResult(2, ...). Its COBRADO extra is true only in
     * endExecution, after a successful charge.
     */
    protected Intent callingIntent;

    /**
     * Found in SetScreenView after the layout is inflated, cleared there, then written by
     * ShowInfoTicket. lit_importePendiente switches between the pending caption and the to-return
     * caption depending on the sign of paid minus due.
     */
    private TextView val_importeTicket;
    private TextView lit_importePendiente;
    private TextView val_importePendiente;
    private TextView val_importeCobrado;
    /**
     * BUTTON_TIPOTICKET and BUTTON_TIPOSERVICIO are only looked up on screens under 8 inches. On
     * larger screens the cTiposTicket and cTiposServicio components take their place, these stay
     * null, and the Selecciona*Visual methods check for that.
     */
    private Button but_dividirTicket, BUTTON_TIPOTICKET, BUTTON_TIPOSERVICIO;
    private TextView val_dividirTicket;

	// AJustes de los distintos text boxes
    private DecimalFormat dFormat;
    /**
     * Built by InitializeConverters from currencyFormat whenever UseDivisa runs, so changing the
     * currency swaps the pattern. ShowInfoTicket formats the ticket total, the paid total and the
     * pending amount with it. The amount to return is formatted with cMain.nFormat instead.
     */
    private DecimalFormat nFormat;
    private DecimalFormat notCurrecyFormat;
    private DecimalFormat percentFormat;
    private DecimalFormat percentFormat3dec;
    private DecimalFormat percentFormat4dec;
    private DecimalFormat uFormat;
    private DecimalFormat unidadesFormat;
    private DecimalFormat value_0dec;
    private DecimalFormat value_1dec;
    private DecimalFormat value_2dec;
    private DecimalFormat value_3dec;

    /**
     * Created only on screens under 8 inches, in SetScreenView. vPager shows the three LL pages
     * through sliderPagerAdapter, indicator draws the page dots and relays page changes, and
     * rootView is the cobro_slider container that holds both.
     */
    CirclePageIndicator indicator;
    LinearLayout rootView;
    sliderPagerAdapter vPageAdapter;
    ViewPager vPager;

    private String FAMILIA = "";

    /**
     * Loaded in OpenDevices on every resume and handed to each cCobroRapido built for a charge or
     * void. CloseDevices closes, disposes and nulls DeviceDRA, while DeviceWAN is only closed
     * asynchronously and keeps its reference.
     */
    gsDeviceDRA DeviceDRA;
    gsDeviceWAN DeviceWAN;

    /**
     * An invisible, zero-size spinner added to the payment-methods panel. DivisaAction opens its
     * dialog with performClick. A selection loads that currency's row, passes it to CMEDIOSPAGO,
     * calls UseDivisa and redraws the totals.
     */
    private Spinner spinDivisa;

    /**
     * Registered on the ticket in onCreate and removed in onDestroy, so callbacks arrive only
     * while this activity exists.
     */
    sdTicket.OnTicketListener OTLISTENER = new sdTicket.OnTicketListener() {
        @Override
        public void onTicketChanged(sdTicket Ticket) {
            // Posting to the main looper makes the view updates run on the UI thread, whatever
            // thread reported the change. The work runs after the current message finishes.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    ShowInfoTicket();

                    // Cheap to call on every change, because AutoCalculateTipoTicket does nothing
                    // unless the customer or the amount differs from what it last saw.
                    AutoCalculateTipoTicket();
                }
            });
        }

        // Line, payment and info-extra events do nothing here. Refreshes come from onTicketChanged
        // and from the CLINEASCOBRO and cCobroRapido callbacks.
        @Override
        public void onLineaAdded(sdTicketLinea TicketLinea) {
        }

        @Override
        public void onCobroAdded(sdTicketPago TicketPago) {
        }

        @Override
        public void onInfoExtraAdded(sdTicketInfoExtra TicketInfoExtra) {
        }
    };

    /**
     * Guards the delayed keypad creation in onResume, so a later resume does not build the panel
     * again. It is set only at the end of the delayed task and cleared in onDestroy.
     */
    boolean ISKEYBOARDVISIBLE = false;

    // Layouts de PANTALLA
    RelativeLayout MAINLAYOUT = null;
    /**
     * The same object as LL[0] on screens under 8 inches, and null on larger ones. onResume builds
     * the keypad into it after a delay.
     */
    LinearLayout SUB8LAYOUT = null;

    // variables de captura de cadena desde el scanner
    String CCAADD = "";

    /**
     * Built in SetCobroActions with Continuar, an optional CodBarras and Finalizar. ShowInfoTicket
     * calls UpdateMenu on it after changing ACTION_FRACCIONAR.
     */
    gsActionBar ABAR = null;

    /**
     * ShowInfoTicket enables it only when the ticket amount is above zero and the fiscal engine is
     * not Belgium. Every use checks it for null.
     */
    gsAction ACTION_FRACCIONAR = null;

    /**
     * DeviceSCN, DeviceTEF and DeviceVFD are reloaded by OpenDevices on each resume. VFD is nulled
     * in CloseDevices and SCN is only closed asynchronously. TEF keeps its reference, and its
     * exporter is stopped in onStop instead.
     */
    gsDeviceSCN DeviceSCN;
    gsDeviceTEF DeviceTEF;
    gsDeviceVFD DeviceVFD;

    /**
     * Index of the slider page last selected, written by MyPageChangeListener.
     */
    private int focusedPage = 0;

	/**
	 * Slider pages: 0 is also kept as SUB8LAYOUT, 1 holds the payment lines and 2 holds the ticket
	 * preview. getCount follows this array's length.
	 *
	 * The three pages of the pager. getCount follows this length, and page index 2 is the preview
	 * page.
	 */
    LinearLayout[] LL = new LinearLayout[3];

    /*
     * Cambiar divisa
     */
    String CURRENTDIVISA = "";

    /**
     * With LAST_AMOUNT, holds the customer and amount that AutoCalculateTipoTicket last acted on.
     * A new run happens only when either one differs from these stored values.
     */
    private String LAST_CUSTOMER = "jerlkhj23poflh";

    /**
     * Stored as the float value of the header amount and compared with the same conversion, so the
     * check uses float precision even though the field is a double.
     */
    private double LAST_AMOUNT = 0.0;

    /**
     * Order matters here. The currency must be set before SetScreenView builds views that format
     * amounts, and SetScreenView must create CLINEASCOBRO before SetPropina can add a tip line
     * through it. The ticket-type and service-type defaults are applied only after onCreate has
     * returned.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Activity State: onCreate()");

        super.onCreate(savedInstanceState);

        context = this;

        SetTitle(R.string.tituloventa);

        //Asignamos el help
        sHelpCaption = "Ayuda___Cobro";
        sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Tender);

        // Missing string extras come back null and a missing CODIGO becomes 0. Of these, only
        // RECOBRO and, through the split screen, ZONA and PUESTO are used later in this class.
        CAJA = getIntent().getStringExtra("CAJA");
        ZONA = getIntent().getStringExtra("ZONA");
        PUESTO = getIntent().getStringExtra("PUESTO");
        CODIGO = getIntent().getIntExtra("CODIGO", 0);
        RECOBRO = getIntent().getBooleanExtra("RECOBRO", false);

        cMain applicationContext = ((cMain) context.getApplicationContext());
        // The ticket comes from a static field on cMain rather than from the intent. A null ticket
        // is tolerated by ShowInfoTicket, SetPropina and the AutoCalculate methods, which check
        // for it.
        TICKET = cMain.TICKET_COBRO;
        if (TICKET != null) TICKET.addOnTicketListener(OTLISTENER);

        // Builds nFormat and the currency fields before SetScreenView, because ShowInfoTicket
        // formats totals with them as soon as they are refreshed.
        InitializeDefaultDivisa();

        // An empty or missing IMPRACTIVA is treated as S. With forced printing the stored value
        // always becomes S. Otherwise the current or defaulted value is written back, so the key
        // exists before the print toggles read it.
        String IMPRACTIVA = gsConfigData.GetConfig("CAJA", "IMPRACTIVA");
        if (!pBasics.isNotNullAndEmpty(IMPRACTIVA)) IMPRACTIVA = "S";
        gsConfigData.SetConfig("CAJA", "IMPRACTIVA", cCommon.IsPrintingForced() ? "S" : IMPRACTIVA);

        // Keeps the display awake while the payment screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Both re-entry guards start cleared. doProforma checks IS_PROFORMA and doFinalizar0
        // checks IS_COBRANDO.
        IS_PROFORMA = false;
        IS_COBRANDO = false;

        // Builds every view and component. SetActionBar and SetPropina rely on what it creates, in
        // particular CLINEASCOBRO.
        this.SetScreenView();

        this.SetActionBar();

        createNfcDispatchSystem();

        // Adds the automatic tip line when the configuration asks for one and no tip line is
        // active yet.
        this.SetPropina();

        // Posting defers the ticket-type and service-type defaults until the current message,
        // including onCreate, has finished, and runs them on the main thread.
        Handler handlerUI = new Handler(Looper.getMainLooper());
        handlerUI.post(new Runnable() {
            public void run() {
                AutoCalculateTipoTicket();
                AutoCalculateTipoServicio();
            }
        });

    }

    /**
     * Returns true when any payment line not marked D uses a method whose type, from
     * cTicket.getTipoMedio, is P.
     */
    private boolean HayTipInsertado() {
        boolean Resultado = false;
        // The null and size checks make a ticket without payments report no tip.
        if (TICKET != null && TICKET.GetPagosTicket() != null && TICKET.GetPagosTicket().size() > 0) {

            for (sdTicketPago TP : TICKET.GetPagosTicket()) {
                if (pBasics.isEquals("D", TP.getEstado())) continue;
                if (pBasics.isEquals("P", cTicket.getTipoMedio(TP.getMedioPago()))) {
                    Resultado = true;
                }
            }

        }
        return Resultado;
    }

    /**
     * Adds the automatic tip through CLINEASCOBRO when TIPS_ACTIVATED is S, TIPS_MANUALAUTO is A
     * and no active tip exists. The tip is TIPS_PORCENTAJE percent of the ticket amount, or of the
     * tax base when TIPS_ANTESTAX is A, and only for tickets with at least TIPS_COMENSALES diners.
     * Example: amount 40.00, 4 diners, TIPS_COMENSALES "4" and TIPS_PORCENTAJE "10" give a tip of
     * 4.0.
     */
    private void SetPropina() {
        if (TICKET != null) {

            // An active tip line of any amount, manual or automatic, stops another one from being
            // added. That makes calling SetPropina again after a split or a zero-amount tip tap
            // harmless.
            if (HayTipInsertado()) return; // si ya tiene una propina, salimos

            if (pBasics.isEquals("S", gsConfigData.GetConfig("CLNT", "TIPS_ACTIVATED"))) {
                if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_MANUALAUTO"), "A")) { //automatica
                    String MEDIO = gsConfigData.GetConfig("CLNT", "TIPS_CODIGOPAGO");
                    String PORCENTAJE = gsConfigData.GetConfig("CLNT", "TIPS_PORCENTAJE");
                    String SOLOMESAS = gsConfigData.GetConfig("CLNT", "TIPS_SOLOMESAS");
                    String COMENSALES = gsConfigData.GetConfig("CLNT", "TIPS_COMENSALES");
                    String ANTESTAX = gsConfigData.GetConfig("CLNT", "TIPS_ANTESTAX");
                    try {
                        // A missing or non-numeric TIPS_COMENSALES or TIPS_PORCENTAJE throws here
                        // or below. The empty catch then skips the tip without any message.
                        int intCOMENSALES = Integer.valueOf(COMENSALES);
                        if (TICKET.GetCabecera().getComensales() >= intCOMENSALES) {
                            Float BASEI = TICKET.GetCabecera().getImporte();
                            // Only the exact value A switches the base to the taxable amount. Any
                            // other value keeps the full ticket amount.
                            if (pBasics.isEquals("A", ANTESTAX)) {
                                BASEI = TICKET.GetCabecera().getBaseImponible();
                            }
                            Float FPORCENTAJE = Float.valueOf(PORCENTAJE);
                            Float TIP = (BASEI * FPORCENTAJE / 100);
                            // Only N gives every ticket the tip. Any other value, including null,
                            // limits it to tickets whose header has a non-empty puesto.
                            if (pBasics.isEquals(SOLOMESAS, "N")) {
                                this.CLINEASCOBRO.AddProducto(MEDIO, TIP, CURRENTDIVISA);
                            } else {
                                if (pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getPuesto())) {
                                    this.CLINEASCOBRO.AddProducto(MEDIO, TIP, CURRENTDIVISA);
                                }
                            }
                        }
                    } catch (Exception ex) {

                    }
                }
            }
        }
    }

    /**
     * With no default row, UseDivisa(null) falls back to CLNT/DIVISA and then to the device
     * locale's currency. Either way CURRENTDIVISA ends as the raw code, or null.
     */
    private void InitializeDefaultDivisa() {
        ContentValues CV = cDBDivisas.GetDefaultDivisa();
        // The Codigo column of the default currency row is the code handed on.
        if (CV == null) UseDivisa(null);
        else UseDivisa(CV.getAsString("Codigo"));
    }

    /**
     * The pager shows the prebuilt layouts in LL instead of inflating pages. Nothing is saved or
     * restored across state changes.
     *
	 * Each page is a view created up front in LL, so the page object and its view are the same
	 * instance. isViewFromObject can therefore compare by identity.
     */
    private class sliderPagerAdapter extends PagerAdapter {

	    // No state to restore
        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

		/**
		 * Returning null means the pager keeps no state of its own across recreation.
		 */
	    // No state to save
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public int getCount() {
            // Always three pages, matching the three layouts SetScreenView builds.
            return LL.length;
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {

            // LL must be filled before the pager asks for a page, or a null view is added.
            // Each page is a prebuilt layout. The layout itself serves as the page key, which is
            // why isViewFromObject compares by identity.
            LinearLayout PTI = LL[arg1];

            ((ViewPager) arg0).addView(PTI, 0);
            return PTI;
        }

	    // Destroy a page
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((LinearLayout) arg2);
        }

	    // Check whether the page view belongs to the given object
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == ((LinearLayout) arg1);
        }

        @Override
        public void finishUpdate(View container) {
        }

    }

    /**
     * Callback for a Dallas-type proximity reader. Only a string equal to
     * cCommon.GetPRXEmptySequence() acts, and any other data is ignored. For the ADMIN user
     * nothing happens. Otherwise the pending payments are dropped and the screen closes with
     * COBRADO=false, for the ParkReceipt and TenderReceipt sales-screen behaviors alike.
     */
    cCommon.IPRXReceiver PRXAsyncReceiver = new cCommon.IPRXReceiver() {
        @Override
        public void DataReceived(String CADENA) {
            if (pBasics.isEquals(cCommon.GetPRXEmptySequence(), CADENA)) {
                if (pBasics.isEquals(cMain.USUARIO, "ADMIN")) return;

                // Removing the callback before acting stops further empty reads from running this
                // exit again.
                if (cCommon.IsPRXDeviceConfigured() && cCommon.IsPRXDallas())
                    cCommon.RemovePRXDeviceCallback(PRXAsyncReceiver);

                // Both handled behaviors run the same steps. Any other behavior leaves the screen
                // as it is.
                switch (cCommon.GetPRXSalesScreenBehavior()) {
                    case ParkReceipt:

                        //Vaciamos
                        removePagos(TICKET);

                        callingIntent = new Intent();
                        callingIntent.putExtra("COBRADO", false);

                        if (CTICKETPREVIEW != null) {
                            CTICKETPREVIEW.Destroy();
                        }
                        CTICKETPREVIEW = null;

                        if (CLINEASCOBRO != null) {
                            CLINEASCOBRO.Destroy();
                        }
                        CLINEASCOBRO = null;

                        setResult(2, callingIntent);
                        finish();
                        break;
                    case TenderReceipt:
                        //Vaciamos
                        removePagos(TICKET);

                        callingIntent = new Intent();
                        callingIntent.putExtra("COBRADO", false);

                        if (CTICKETPREVIEW != null) {
                            CTICKETPREVIEW.Destroy();
                        }
                        CTICKETPREVIEW = null;

                        if (CLINEASCOBRO != null) {
                            CLINEASCOBRO.Destroy();
                        }
                        CLINEASCOBRO = null;

                        setResult(2, callingIntent);
                        finish();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Callback for non-Dallas proximity readers. Posting to a view runs the lookup on the UI
     * thread. A card string that matches a customer sets that customer through CTICKET. Otherwise
     * the string goes to the open DEVOLUIVA form, if any, or becomes the keypad value.
     */
    cCommon.IPRXReceiver PRXAsyncReceiverCustomer = new cCommon.IPRXReceiver() {
        @Override
        public void DataReceived(final String CADENA) {
            ((TextView) findViewById(R.id.cobro_ed_totalticket)).post(new Runnable() {
                @Override
                public void run() {
                    ContentValues CV = cTicket.GetClienteByTarjeta(CADENA);
                    if (CV != null) {
                        CTICKET.setCliente(CV);
                    } else {
                        if (cAMS00 != null) cAMS00.SetCodigoActual(CADENA);
                        else CBOTONERACOBRO.setValue(CADENA);
                    }
                }
            });
        }
    };


    /**
     * Same handling as PRXAsyncReceiverCustomer, for serial scanners. DoAction also feeds camera
     * barcodes through it, so serial and camera barcodes share one path.
     */
    gsBaseDevice.OnSerialReceiverListener SERIAL_SCN_RECEIVER = new gsBaseDevice.OnSerialReceiverListener() {
        @Override
        public void onSerialReceived(final String CADENA) {
            ((TextView) findViewById(R.id.cobro_ed_totalticket)).post(new Runnable() {
                @Override
                public void run() {
                    ContentValues CV = cTicket.GetClienteByTarjeta(CADENA);
                    if (CV != null) {
                        CTICKET.setCliente(CV);
                    } else {
                        if (cAMS00 != null) cAMS00.SetCodigoActual(CADENA);
                        else CBOTONERACOBRO.setValue(CADENA);
                    }
                }
            });
        }
    };

    // variables para manejo de pagos TEF
    cExporterPaymentSkeleton mEXPY = null;

    /**
     * Keypad listener shared by both layouts. Each key code is tested in turn rather than with
     * else-if, but the codes are distinct strings, so at most one branch runs per press.
     */
    gsKeyboardPanel.OnKeyboardPanelListener OKPL = new gsKeyboardPanel.OnKeyboardPanelListener() {
        @Override
        public void onKeyPress(String Value, gsKeyboardPanelKey Boton) {
            // Alternate1 opens the actions page in the variant that matches the printing state:
            // actions when IMPRACTIVA is S, actionsnoprt otherwise. With forced printing
            // IMPRACTIVA is reset to S first, so the page is always actions.
            if (pBasics.isEqualsIgnoreCase("Alternate1", Boton.getCode())) {
                if (cCommon.IsPrintingForced()) {
                    gsConfigData.SetConfig("CAJA", "IMPRACTIVA", "S");
                    CBOTONERACOBRO.setPage("actions");
                }
                String IMPRACTIVA = gsConfigData.GetConfig("CAJA", "IMPRACTIVA");
                if (CBOTONERACOBRO != null)
                    if (pBasics.isEquals("S", IMPRACTIVA))
                        CBOTONERACOBRO.setPage("actions");
                    else CBOTONERACOBRO.setPage("actionsnoprt");
            }

            if (pBasics.isEqualsIgnoreCase("Alternate2", Boton.getCode())) {
                if (CBOTONERACOBRO != null) {
                    CBOTONERACOBRO.setPage("default");
                }
            }

            // Finalizar is passed no voucher line. doFinalizar runs the regional checks before any
            // charge.
            if (pBasics.isEqualsIgnoreCase("Finalizar", Boton.getCode())) {
                doFinalizar(null);
            }

            if (pBasics.isEqualsIgnoreCase("Proforma", Boton.getCode())) {
                doProforma();
            }

            // Dividir uses the number typed on the keypad as the count of diners; see
            // DividirTicket.
            if (pBasics.isEqualsIgnoreCase("Dividir", Boton.getCode())) {
                DividirTicket();
            }

            if (pBasics.isEqualsIgnoreCase("Fraccionar", Boton.getCode())) {
                if (CTICKET != null) {
                    switch (psCommon.currentPragma.PRAGMAKIND) {
                        case pulsa_cashr_market:
                        case pulsa_cli_market:
                        case pulsa_market:

                            CBOTONERACOBRO.clearValue();
                            DividirTicket();

                            //Poner todas las lineas de pago a estado D
                            for (sdTicketPago TP : TICKET.GetPagosTicket()) {
                                // T lines keep their state. Every other line is marked D, so
                                // totals, tip sums and fee sums skip it. Marked lines stay in the
                                // list, and they remain D if the split is cancelled.
                                if (pBasics.isEquals(TP.getEstado(), "T")) continue;
                                TP.setEstado("D");
                            }
                            // Freezing stops the preview from redrawing while the ticket is handed
                            // to the split screen. onActivityResult unfreezes it.
                            if (CTICKETPREVIEW != null) {
                                CTICKETPREVIEW.Freeze();
                            }

                            Intent INTENT = new Intent(pCobro.this, pCobroDividirTicket.class);
                            INTENT.putExtra("CAJA", TICKET.GetCabecera().getCaja());
                            INTENT.putExtra("CODIGO", TICKET.GetCabecera().getNumticket());
                            INTENT.putExtra("ZONA", ZONA);
                            INTENT.putExtra("PUESTO", PUESTO);
                            INTENT.putExtra("FAST", false);
                            INTENT.putExtra("FASTIMPORTE", (float) 0.0);
                            INTENT.putExtra("COBROCAJA", "");
                            INTENT.putExtra("COBROCODIGO", 0);
                            INTENT.putExtra("RECOBRO", false);

                            // Request code 22 is handled in onActivityResult. Result 1 copies the
                            // split ticket back; any other result only unfreezes the preview.
                            startActivityForResult(INTENT, 22);
                            break;
                        default:
                            // The question is non-modal. The split starts only inside the OK
                            // callback, so nothing changes when the user cancels.
                            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Si_fracciona_ticket__se_eliminaran_todas_las_lineas_de_pago_introducidas_), cMain.context, cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
                                @Override
                                public void onResult(Object object, pQuestion.DialogResult Result) {
                                    if (Result == pQuestion.DialogResult.OK) {
                                        CBOTONERACOBRO.clearValue();
                                        DividirTicket();

                                        //Poner todas las lineas de pago a estado D
                                        for (sdTicketPago TP : TICKET.GetPagosTicket()) {
                                            if (pBasics.isEquals(TP.getEstado(), "T")) continue;
                                            TP.setEstado("D");
                                        }
                                        if (CTICKETPREVIEW != null) {
                                            CTICKETPREVIEW.Freeze();
                                        }

                                        Intent INTENT = new Intent(pCobro.this, pCobroDividirTicket.class);
                                        INTENT.putExtra("CAJA", TICKET.GetCabecera().getCaja());
                                        INTENT.putExtra("CODIGO", TICKET.GetCabecera().getNumticket());
                                        INTENT.putExtra("ZONA", ZONA);
                                        INTENT.putExtra("PUESTO", PUESTO);
                                        INTENT.putExtra("FAST", false);
                                        INTENT.putExtra("FASTIMPORTE", (float) 0.0);
                                        INTENT.putExtra("COBROCAJA", "");
                                        INTENT.putExtra("COBROCODIGO", 0);
                                        INTENT.putExtra("RECOBRO", false);

                                        startActivityForResult(INTENT, 22);
                                    }
                                }
                            });
                            break;
                    }
                }
            }

            // Discount and Customer open CTICKET's views with this activity as parent. Any
            // activity results with codes other than 22 are forwarded to CTICKET in
            // onActivityResult.
            if (pBasics.isEqualsIgnoreCase("Discount", Boton.getCode())) {
                if (CTICKET != null) {
                    CTICKET.PARENTACTIVITY = pCobro.this;
                    CTICKET.ShowViewDescuentos();
                }
            }

            if (pBasics.isEqualsIgnoreCase("Customer", Boton.getCode())) {
                if (CTICKET != null) {
                    CTICKET.PARENTACTIVITY = pCobro.this;
                    CTICKET.ShowViewClientes();
                }
            }

            // Opening the drawer needs UP_ABRIRCAJON. When allowed, the drawer command is sent and
            // an open-drawer action is recorded through cTicket. Otherwise only a warning toast is
            // shown.
            if (pBasics.isEqualsIgnoreCase("Drawer", Boton.getCode())) {
                if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_ABRIRCAJON)) {
                    DRA_OpenDrawer();
                    cTicket.AddCashDrawerOpenAction();
                } else
                    gsSioToast.ShowWarningToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
            }

            // Print toggles IMPRACTIVA between S and N and switches the keypad page to match. With
            // forced printing the toggle is ignored and the value stays S.
            if (pBasics.isEqualsIgnoreCase("Print", Boton.getCode())) {

                if (cCommon.IsPrintingForced()) {
                    gsConfigData.SetConfig("CAJA", "IMPRACTIVA", "S");
                    CBOTONERACOBRO.setPage("actions");
                } else {

                    if (pBasics.isEquals("S", gsConfigData.GetConfig("CAJA", "IMPRACTIVA"))) {
                        gsConfigData.SetConfig("CAJA", "IMPRACTIVA", "N");
                        CBOTONERACOBRO.setPage("actionsnoprt");
                    } else {
                        gsConfigData.SetConfig("CAJA", "IMPRACTIVA", "S");
                        CBOTONERACOBRO.setPage("actions");
                    }
                }
            }

        }

        // Keypad page changes need no handling here.
        @Override
        public void onPageSelected(String Page, String Group) {

        }

    };

    /**
     * Re-entry guard for doProforma. It is set when the user confirms and cleared on each outcome
     * of the printer and fiscal checks, so a second tap while a proforma runs returns at once.
     */
    boolean IS_PROFORMA = false;

	/**
	 * True while a void runs through cCobroRapido.
	 *
     * Set just before CR.doFinalizar and cleared in its result listener. While it is set,
     * doFinalizar0 returns at once, so a second tap cannot start a second charge.
	 */
    private boolean IS_COBRANDO = false;

	/*
     * Funciones de acciones especiales
	 */

    cCobroDevoluiva cAMS00 = null;

    /**
     * Rebuilt for every charge or void. Each time it receives the ticket, preview, drawer, VFD,
     * mEXPY, RECOBRO and context through its fields, and its result listener decides whether the
     * screen closes.
     */
    cCobroRapido CR;

    /**
     * Result of isReadyToFinalize: OK lets the sale close, AskForCustomer asks for a customer
     * first, Abort stops the close.
     */
	//region ReadyToFinalizeListener
    public enum ReadyToFinalizeListenerEnum {
        OK,
        AskForCustomer,
        Abort
    }

    /**
     * isReadyToFinalize calls CurrentStatus once per check, either directly or from a message
     * callback after the user dismisses an error or warning. With a null listener nothing is
     * reported.
     */
    public interface IReadyToFinalizeListener {
        public void CurrentStatus(ReadyToFinalizeListenerEnum status);
    }

    /**
     * Devices are reopened on every resume, paired with CloseDevices in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();

        this.OpenDevices();

        // Crear la botonera una sola vez, con retardo para que el layout esté listo
        if (!ISKEYBOARDVISIBLE) {
            // On large screens the keypad is built 500 ms later and the preview 800 ms later, both
            // posted on MAINLAYOUT. On smaller screens, a core license without advanced_upgrade
            // disables Dividir and Fraccionar on the pages where they appear, before the panel is
            // built into SUB8LAYOUT. If the needed layout references are null, no task is posted
            // and ISKEYBOARDVISIBLE stays false.
            if (pBasics.isPlus8Inch()) {
                if (MAINLAYOUT != null) {
                    MAINLAYOUT.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                LinearLayout lay = null;
                                lay = (LinearLayout) findViewById(R.id.cobro_botonera);

                                // Exceptions are printed and swallowed, so a failed build still
                                // marks the keypad as created.
                                CBOTONERACOBRO.CreateVisualComponent(lay, pCobro.this, "default", null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            ISKEYBOARDVISIBLE = true;
                        }
                    }, 500);
                    MAINLAYOUT.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CTICKETPREVIEW.ShowTicket(TICKET, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 800);
                }
            } else {
                if (SUB8LAYOUT != null)
                    if (MAINLAYOUT != null) {
                        MAINLAYOUT.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (cLicenseManager.isLicenseCore() && !cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.advanced_upgrade)) {
                                        CBOTONERACOBRO.setKeyState("default", "Dividir", false);
                                        CBOTONERACOBRO.setKeyState("actions", "Fraccionar", false);
                                        CBOTONERACOBRO.setKeyState("actionsnoprt", "Fraccionar", false);
                                    }

                                    CBOTONERACOBRO.CreateVisualComponent(SUB8LAYOUT, pCobro.this, "default", null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                ISKEYBOARDVISIBLE = true;
                            }
                        }, 500);
                    }
            }
        }
    }

    /**
     * Closes what onResume opened, so the ports are released while the screen is not in front.
     */
    @Override
    public void onPause() {
        super.onPause();

        this.CloseDevices();
    }

    /**
     * onRestart starts a new payment procedure on the same exporter once the screen is visible
     * again.
     */
    @Override
    public void onStop() {
        Log.i("pCobro", "pCobro: onStop()");

        super.onStop();

        this.StopPaymentProcedure();
    }

    @Override
    public void onRestart() {
        Log.i("pCobro", "pCobro: onRestart()");

        super.onRestart();

        // Restarts the card-terminal procedure on the exporter kept from OpenDevices. With no TEF
        // device mEXPY is null and nothing happens.
        if (mEXPY != null) mEXPY.startPaymentProcedure(this);
    }

    /**
     * Detaches from the shared ticket and destroys the sub-components. CTICKET's ticket reference
     * is cleared before its Destroy call, and the keypad flag is reset.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removing the listener stops the ticket held in cMain from calling back into this
        // destroyed activity.
        if (TICKET != null)
            TICKET.removeOnTicketListener(OTLISTENER);

        if (CTICKETPREVIEW != null)
            CTICKETPREVIEW.Destroy();
        if (CTIPOSTICKET != null) CTIPOSTICKET.Destroy();
        if (CTIPOSSERVICIO != null) CTIPOSSERVICIO.Destroy();
        if (CTICKET != null) {
            CTICKET.TICKET = null;
            CTICKET.Destroy();
            CTICKET = null;
        }

        CTIPOSSERVICIO = null;
        CTIPOSTICKET = null;
        CTICKETPREVIEW = null;

        ISKEYBOARDVISIBLE = false;
    }

    /**
     * Back runs doContinuar, which asks before dropping payments, instead of closing the activity
     * directly.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        char caracter = (char) event.getUnicodeChar();
        Log.d("pVenta", "Carácter SCANNER leido: " + Integer.valueOf(caracter));

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doContinuar();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads a keyboard-wedge scanner. Characters from key-up events collect in CCAADD, and Enter
     * hands the string to ProcesaCadena. Menu keys go to the normal dispatch, and every other
     * event, key-downs included, is consumed by returning true. Example: key-ups for 4, 2, 1 and
     * then Enter leave CCAADD as "421", which then becomes the keypad value.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return super.dispatchKeyEvent(event);
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                doContinuar();
                return true;
            }

            // Enter ends a scan: the buffer is processed and emptied.
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                Log.d("pVenta", "Carácter SCANNER dispatchKeyEvent: KEYCODE_ENTER");
                ProcesaCadena();
                return true;
            }

            char caracter = (char) event.getUnicodeChar();

            // Line feeds and carriage returns are dropped rather than added to the buffer.
            if (caracter == '\n')
                return true;
            else if (caracter == '\r')
                return true;

            // Shift keys and keys with no Unicode character add nothing. Shifted characters still
            // arrive, because getUnicodeChar uses the meta state carried by the next key's event.
            if (event.getKeyCode() != KeyEvent.KEYCODE_SHIFT_LEFT && event.getKeyCode() != KeyEvent.KEYCODE_SHIFT_RIGHT)
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (caracter != 0) {
                        // Characters collect across events until Enter, whether they come from a
                        // scanner or from a hardware keyboard.
                        CCAADD = CCAADD + caracter;
                    }
                }
        }
        return true;
    }

    /**
     * Decides what a scanned string means. A string longer than two characters that starts with %
     * is a card swipe: every % and ? is removed, and the rest is looked up as a customer card and,
     * if found, made the ticket's customer, but only when a WAN device is loaded. Example:
     * "%12345?" is looked up as "12345". Any other string becomes the keypad value, and the buffer
     * is emptied in both cases.
     */
    private void ProcesaCadena() {
        // Una cadena que empieza por "%" es una tarjeta de cliente
        if (CCAADD.length() > 2 && pBasics.isEquals(CCAADD.substring(0, 1), "%"))
        {
            if (DeviceWAN != null) {
                // replace removes every % and ?, including any inside the string, not just those
                // at the ends.
                ContentValues CVCLIENTE = cTicket.GetClienteByTarjeta(CCAADD.replace("%", "").replace("?", ""));
                if (CVCLIENTE != null) cTicket.Cambiar_Cliente(TICKET, CVCLIENTE.getAsString("Codigo"));
            }
            CCAADD = "";
        }
        else
        {
            CBOTONERACOBRO.setValue(CCAADD);
            CCAADD = "";
        }
    }

    /* ****************************************************
     * OpenDevices
     * Carga los dispositivos configurados, abre sus puertos
     * y asigna sus manejadores
     * */
    public void OpenDevices() {
        // Reloading every device on each resume picks up the current device configuration.
        DeviceVFD = dDevices.LoadDeviceVFD();
        DeviceDRA = dDevices.LoadDeviceDRA();
        DeviceWAN = dDevices.LoadDeviceWAN();
        DeviceSCN = dDevices.LoadDeviceSCN();
        DeviceTEF = dDevices.LoadDeviceTEF();
        // The drawer only needs its port open; it has no input listener.
        if (DeviceDRA != null) DeviceDRA.OpenPort();
        if (DeviceWAN != null) {
            DeviceWAN.OpenPort();
            // Card-reader input goes to the open DEVOLUIVA form first. Otherwise a matching
            // customer is set on the ticket through cTicket.Cambiar_Cliente, and an unknown card
            // is ignored rather than typed into the keypad.
            DeviceWAN.setOnSerialReceiverListener(new gsBaseDevice.OnSerialReceiverListener() {
                @Override
                public void onSerialReceived(final String CADENA) {
                    TextView TVACTION = (TextView) findViewById(R.id.cobro_ed_totalticket);
                    TVACTION.post(new Runnable() {
                        @Override
                        public void run() {
                            if (cAMS00 != null) {
                                cAMS00.SetCodigoActual(CADENA);
                            } else {
                                ContentValues CVCLIENTE = cTicket.GetClienteByTarjeta(CADENA);
                                if (CVCLIENTE != null) cTicket.Cambiar_Cliente(TICKET, CVCLIENTE.getAsString("Codigo"));
                            }
                        }
                    });
                }
            });
            DeviceWAN.InitAsync();
        }
        // The serial scanner's input goes through SERIAL_SCN_RECEIVER, which the camera barcode
        // action also uses.
        if (DeviceSCN != null) {
            DeviceSCN.OpenPort();
            DeviceSCN.setOnSerialReceiverListener(SERIAL_SCN_RECEIVER);
            DeviceSCN.InitAsync();
        }
        // The exporter is created once and reused on later resumes; only its caller activity is
        // refreshed. Without a TEF device it is dropped, and onRestart then has nothing to
        // restart.
        if (DeviceTEF != null) {
            // cargar EXPY
            if (mEXPY == null) {
                // instantiatePayment is chosen from the device code and port and may return null,
                // in which case no payment procedure starts.
                mEXPY = cExporterPaymentSkeleton.instantiatePayment(DeviceTEF.getDeviceModel().getDeviceCode(),
                        DeviceTEF.getPort());
                if (mEXPY != null) mEXPY.startPaymentProcedure(this);
            }
            if (mEXPY != null) mEXPY.mCallerActivity = this;
        } else {
            mEXPY = null;
        }
        // Dallas readers get PRXAsyncReceiver, which can close the screen. Other readers get
        // PRXAsyncReceiverCustomer, for customer cards. CloseDevices removes the receiver chosen
        // by the same tests.
        if (cCommon.IsPRXDeviceConfigured()) {
            if (cCommon.IsPRXDallas())
                cCommon.AddPRXDeviceCallback(PRXAsyncReceiver);
            else
                cCommon.AddPRXDeviceCallback(PRXAsyncReceiverCustomer);
        }

    }

    /* ****************************************************
     * CloseDevices
     * Cierra los puertos de los dispositivos
     * que se encuentran inicializados
     * */
    public void CloseDevices() {
        // Device - VFD
        if (DeviceVFD != null) {
            // The VFD and the drawer are fully released and loaded again on the next resume. The
            // scanners below are only closed asynchronously. The TEF device is left untouched here
            // because StopPaymentProcedure handles it in onStop.
            DeviceVFD.ClosePort();
            DeviceVFD.DisposePort();
            DeviceVFD = null;
        }
        // Device - DRA
        if (DeviceDRA != null) {
            DeviceDRA.ClosePort();
            DeviceDRA.DisposePort();
            DeviceDRA = null;
        }
        // Device - WAN
        if (DeviceWAN != null) {
            // The WAN and SCN references stay set after CloseAsync. OpenDevices replaces them with
            // freshly loaded objects on the next resume.
            DeviceWAN.CloseAsync();
        }
        // Device - SCN
        if (DeviceSCN != null) {
            DeviceSCN.CloseAsync();
        }
        // Device - TEF
        if (DeviceTEF != null) {
        }
        // Mirrors the registration in OpenDevices, so the callback removed is the one that was
        // added.
        if (cCommon.IsPRXDeviceConfigured() && cCommon.IsPRXDallas())
            cCommon.RemovePRXDeviceCallback(PRXAsyncReceiver);
        else if (cCommon.IsPRXDeviceConfigured())
            cCommon.RemovePRXDeviceCallback(PRXAsyncReceiverCustomer);
    }

    /**
     * cancelamos y paramos el procedimiento de recepcion de pagos sin opcion a recuperar
     */
    public void StopPaymentProcedure() {
        // Device - TEF
        if (DeviceTEF != null) {
            // Acts only when a TEF device was loaded and an exporter exists.
            if (mEXPY != null) mEXPY.stopPaymentProcedure();
        }
    }

    /**
     * Applies regional fiscal rules before a ticket is charged and reports OK, AskForCustomer or
     * Abort. A null ticket aborts. Peru and Germany compare the amount with a configured threshold
     * and require a customer at or above it. Honduras checks the authorization date and the
     * invoice range. Other regions pass straight to OK.
     */
    public static void isReadyToFinalize(final Context context, final sdTicket ticket, IReadyToFinalizeListener listener) {
        if (ticket == null) {
            if (listener != null) listener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
            return;
        }

        // In Peru, a zero-amount ticket cannot be sent and aborts. With FSC_TAX_PERU_IMPCLI set to
        // 700, a 750.00 ticket without a customer asks for one, a 750.00 ticket with a customer
        // passes, and 699.99 passes either way.
        if (cCommon.IsRegionPeru()) {
            if (ticket.GetCabecera().getImporte() == 0) {
                pMessage.ShowMessage(context,
                        cCore.getMasterLanguageString("Informacion_al_usuario"),
                        cCore.getMasterLanguageString("CANT_SEND_PERU_FISCAL"),
                        pEnum.MensajeKind.Error,
                        new pMessage.OnMessageCallback() {
                            @Override
                            public void MessageCallback() {
                                if (listener != null) listener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
                            }
                        });
                return;
            }
            // An empty or missing threshold aborts with a message, because the rule cannot be
            // checked.
            String CIFMAX = gsConfigData.GetConfig("CAJA", "FSC_TAX_PERU_IMPCLI");
            if (!pBasics.isNotNullAndEmpty(CIFMAX)) {
                pMessage.ShowMessage(context,
                        cCore.getMasterLanguageString("Informacion_al_usuario"),
                        cCore.getMasterLanguageString("ERROR_PERU_VALUES_MISSING"),
                        pEnum.MensajeKind.Error,
                        new pMessage.OnMessageCallback() {
                            @Override
                            public void MessageCallback() {
                                if (listener != null) listener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
                            }
                        });
                return;
            } else {
                Float IMPMAX = Float.valueOf(CIFMAX);
                // The comparison is inclusive, so an amount equal to the threshold already needs a
                // customer.
                if (ticket.GetCabecera().getImporte() >= IMPMAX) {
                    // comprobar CIP

                    if (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getCliente())) {
                        if (listener != null) listener.CurrentStatus(ReadyToFinalizeListenerEnum.OK);
                        return;
                    } else {
                        // pedir si desea añadir CIP
                        if (listener != null)
                            listener.CurrentStatus(ReadyToFinalizeListenerEnum.AskForCustomer);
                        return;
                    }
                } else {
                    if (listener != null) listener.CurrentStatus(ReadyToFinalizeListenerEnum.OK);
                    return;
                }

            }
        } else if (cCommon.IsRegionGermany()) {
            // Germany applies the same threshold rule, from FSC_TAX_GER_IMPCLI, without Peru's
            // zero-amount check.
            String CIFMAX = gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_IMPCLI");
            if (!pBasics.isNotNullAndEmpty(CIFMAX)) {
                pMessage.ShowMessage(context,
                        cCore.getMasterLanguageString("Informacion_al_usuario"),
                        cCore.getMasterLanguageString("ERROR_GERMANY_VALUES_MISSING"),
                        pEnum.MensajeKind.Error,
                        new pMessage.OnMessageCallback() {
                            @Override
                            public void MessageCallback() {
                                if (listener != null) listener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
                            }
                        });
                return;
            } else {
                Float IMPMAX = Float.valueOf(CIFMAX);
                if (ticket.GetCabecera().getImporte() >= IMPMAX) {
                    // comprobar CIP

                    if (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getCliente())) {
                        if (listener != null) listener.CurrentStatus(ReadyToFinalizeListenerEnum.OK);
                        return;
                    } else {
                        // pedir si desea añadir CIP
                        if (listener != null)
                            listener.CurrentStatus(ReadyToFinalizeListenerEnum.AskForCustomer);
                        return;
                    }
                } else {
                    if (listener != null) listener.CurrentStatus(ReadyToFinalizeListenerEnum.OK);
                    return;
                }

            }
        } else if (cCommon.IsRegionHonduras()) {
            // In Honduras, FSC_TAX_HONDURAS_FECMAX is the last valid date and
            // FSC_TAX_HONDURAS_ULTFRA the last valid invoice number. A missing or unreadable date
            // or number aborts, as do a date already reached and a next fiscal number beyond the
            // range. Near either limit the sale still goes ahead after a warning.
            Date FECHAACTUAL = new Date();
            String CFECMAX = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_FECMAX");
            Date FECHAMAX = null;
            try {
                // A parse exception and a null result lead to the same abort message.
                FECHAMAX = pBasics.getDateFromField(CFECMAX);
            } catch (Exception ex) {
                pMessage.ShowMessage(context,
                        cCore.getMasterLanguageString("Informacion_al_usuario"),
                        cCore.getMasterLanguageString("HONDURAS_NOT_SET"),
                        pEnum.MensajeKind.Error,
                        new pMessage.OnMessageCallback() {
                            @Override
                            public void MessageCallback() {
                                if (listener != null) listener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
                            }
                        });
                return;
            }

            if (FECHAMAX == null) {
                pMessage.ShowMessage(context,
                        cCore.getMasterLanguageString("Informacion_al_usuario"),
                        cCore.getMasterLanguageString("HONDURAS_NOT_SET"),
                        pEnum.MensajeKind.Error,
                        new pMessage.OnMessageCallback() {
                            @Override
                            public void MessageCallback() {
                                if (listener != null) listener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
                            }
                        });
                return;
            }

            // The limit is compared with the current instant, so a limit equal to now or earlier
            // aborts.
            if (FECHAMAX.compareTo(FECHAACTUAL) <= 0) {
                pMessage.ShowMessage(context,
                        cCore.getMasterLanguageString("Informacion_al_usuario"),
                        cCore.getMasterLanguageString("HONDURAS_FECHA_SUPERADA"),
                        pEnum.MensajeKind.Error,
                        new pMessage.OnMessageCallback() {
                            @Override
                            public void MessageCallback() {
                                if (listener != null) listener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
                            }
                        });
                return;
            } else {
                // The register code defaults to 01 when unset.
                String CCAJA = gsConfigData.GetConfig("CAJA", "CAJA");
                if (!pBasics.isNotNullAndEmpty(CCAJA))
                    CCAJA = "01";

                // The next fiscal number is looked up for the ticket's fiscal series on this
                // register.
                int NEXTFSC = cTicket.getzTicket().NextFiscalReadOnly(ticket.GetCabecera().getSerieFiscal(), CCAJA);

                String CFACMAX = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_ULTFRA");
                int NFACMAX = 0;
                try {
                    NFACMAX = Integer.parseInt(CFACMAX);
                } catch (Exception ex) {
                    pMessage.ShowMessage(context,
                            cCore.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.getMasterLanguageString("HONDURAS_NOT_SET"),
                            pEnum.MensajeKind.Error,
                            new pMessage.OnMessageCallback() {
                                @Override
                                public void MessageCallback() {
                                    if (listener != null) listener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
                                }
                            });
                    return;
                }

                // Example: with ULTFRA 5000, a next number of 5001 aborts. A next number of 4200
                // leaves 800, so a ticket whose number leaves remainder 1 when divided by 100,
                // such as 301, gets the low-range warning.
                if (NEXTFSC > NFACMAX) {
                    pMessage.ShowMessage(context,
                            cCore.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.getMasterLanguageString("HONDURAS_FACTURA_SUPERADA"),
                            pEnum.MensajeKind.Error,
                            new pMessage.OnMessageCallback() {
                                @Override
                                public void MessageCallback() {
                                    if (listener != null) listener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
                                }
                            });
                    return;
                } else if ((int) TimeUnit.DAYS.convert(FECHAMAX.getTime() - FECHAACTUAL.getTime(), TimeUnit.MILLISECONDS) < 30 && ticket.GetCabecera().getNumticket() % 100 == 0) {
                    pMessage.ShowMessage(context,
                            cCore.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.getMasterLanguageString("HONDURAS_MENOS_30_DIAS"),
                            pEnum.MensajeKind.Alert,
                            new pMessage.OnMessageCallback() {
                                @Override
                                public void MessageCallback() {
                                    if (listener != null) listener.CurrentStatus(ReadyToFinalizeListenerEnum.OK);
                                }
                            });
                    return;
                } else if ((NFACMAX - NEXTFSC) <= 1000 && ticket.GetCabecera().getNumticket() % 100 == 1) {
                    pMessage.ShowMessage(context,
                            cCore.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.getMasterLanguageString("HONDURAS_MENOS_1000_TICKETS"),
                            pEnum.MensajeKind.Alert,
                            new pMessage.OnMessageCallback() {
                                @Override
                                public void MessageCallback() {
                                    if (listener != null) listener.CurrentStatus(ReadyToFinalizeListenerEnum.OK);
                                }
                            });
                    return;
                }
            }
        }
        // Regions without rules, and Honduras when no warning applies, end here with OK.
        if (listener != null) listener.CurrentStatus(ReadyToFinalizeListenerEnum.OK);
    }

    /* *
     * VFD_Clear
     * envía el comando LIMPIAR al dispositivo
     * */
    public void VFD_Clear() {
        // Does nothing when no VFD is loaded.
        if (DeviceVFD != null) {
            DeviceVFD.Command_SendClear();
        }
    }

    /* *
     * VFD_Preview
     * envía las informaciones del importe varias
     * */
    public void VFD_Preview() {
        // Shows the ticket number, the amount due, the amount received and the change on the VFD.
        // The change comes from cTicket.CalcularCambio. TICKET must be set; ShowInfoTicket calls
        // this only in that case.
        Float nTotalARecibir = TICKET.GetCabecera().getImporte();
        Float nTotalRecibido = 0f;
        // Only lines in state A or T count as received, so lines marked D and lines in any other
        // state are left out.
        for (sdTicketPago cPago : TICKET.GetPagosTicket())
            if (pBasics.isEquals(cPago.getEstado(), "A") || pBasics.isEquals(cPago.getEstado(), "T")) {
                nTotalRecibido = nTotalRecibido + cPago.getTotalRecibido();
            }
        Float nCambio = cTicket.CalcularCambio(TICKET);
        if (DeviceVFD != null) {
            DeviceVFD.Command_ShowPayment(TICKET.GetCabecera().getNumticket().intValue(),
                    nTotalARecibir,
                    nTotalRecibido,
                    nCambio,
                    cMain.nFormatNoSymbol);
        }
    }

    /* *
     * DRA_OpenDrawer
     * abre el cajón portamonedas
     * */
    public void DRA_OpenDrawer() {
        // Does nothing when no drawer is loaded. Callers check the permission.
        if (DeviceDRA != null) {
            DeviceDRA.Command_OpenDrawer();
        }
    }

    /* *
     * OnConfigurationChanged
     *
     * se ejecuta este procedimiento cuando cambia la configuración,
     * por ejemplo cuando el usuario gira la pantalla
     * */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // SetScreenView inflates the layout again and builds new components, replacing the field
        // references, so a rotation rebuilds the screen for the new orientation within the running
        // activity.
        SetScreenView();
    }

	/**
	 * Registered on the CirclePageIndicator in SetScreenView; the indicator forwards the pager's
	 * page changes to it.
	 */
	private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// The index is recorded before the preview is touched, so it stays correct even if
			// ShowTicket throws.
			focusedPage = position;

			// La página 2 es la de previsualización del ticket
			// The third page shows the ticket preview. Switching to any other page clears it by
			// passing null.
			if (position == 2)
			{
				try {
					CTICKETPREVIEW.ShowTicket(TICKET, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else
			{
				try {
					CTICKETPREVIEW.ShowTicket(null, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void SetScreenView()
    {
		// If the layout cannot be inflated at this resolution, the user is told and the screen
		// closes with COBRADO=false. The return skips every lookup that would fail on the missing
		// views.
		try {
			if (!pBasics.IsFullSize()){
				setContentView(R.layout.cobrosimple);
			}else{
				setContentView(R.layout.cobro);
			}
		} catch (Exception ex){

			pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.incorrectresolution));
			this.callingIntent = new Intent();
			this.callingIntent.putExtra("COBRADO", false);

			this.setResult(2, callingIntent);
			this.finish();

			return;

		}

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay();

		int currentOrient = cMain.context.getResources().getConfiguration().orientation;

		// These panels may be absent from a layout, so each is coloured only when found, and the
		// background call depends on the API level.
		View ll_totalticket = this.findViewById(R.id.ll_totalticket);
		if (ll_totalticket!=null)
		{
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				ll_totalticket.setBackground(this.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablepaymentregion1","")));
			} else {
				ll_totalticket.setBackgroundDrawable(this.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablepaymentregion1","")));
			}
		}

		View ll_totalentregado = this.findViewById(R.id.ll_totalentregado);
		if (ll_totalentregado!=null)
		{
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				ll_totalentregado.setBackground(this.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablepaymentregion1","")));
			} else {
				ll_totalentregado.setBackgroundDrawable(this.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablepaymentregion1","")));
			}
		}

		View cobro_lymedios = this.findViewById(R.id.cobro_lymedios);
		if (cobro_lymedios!=null)
		{
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				cobro_lymedios.setBackground(this.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablepaymentregion2","")));
			} else {
				cobro_lymedios.setBackgroundDrawable(this.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablepaymentregion2","")));
			}
		}

		// The same layout for now
		if (!pBasics.IsFullSize()){
			MAINLAYOUT = (RelativeLayout)this.findViewById(R.layout.cobro);
		}
		else{
			MAINLAYOUT = (RelativeLayout)this.findViewById(R.layout.cobro);
		}

		// MountCabecera fills the header area of the inflated layout.
		LinearLayout cabecera = (LinearLayout)findViewById(R.id.cobro_cabecera);

		MountCabecera(context, cabecera);

		// Payment-method taps become payment lines through AddLineaPago. Other actions go to
		// AddOtherAction, and the currency button opens the hidden spinner.
		CMEDIOSPAGO = new cMediosPago(context);
		CMEDIOSPAGO.setDivisa(cDBDivisas.GetDefaultDivisa());
		CMEDIOSPAGO.CreateVisualComponent((LinearLayout)findViewById(R.id.cobro_lymedios), this);
		CMEDIOSPAGO.setOnMediosPagoListener(new cMediosPago.OnMediosPagoListener() {

			@Override
			public void onMedioPagoSelect(String MEDIO) {
				AddLineaPago(MEDIO);
			}

			@Override
			public void onOtherActionSelect(String ACTION) {
				AddOtherAction(ACTION);
			}

			@Override
			public void onDivisaSelect() {
				DivisaAction();
			}

		});
		// Large screens show the ticket-type component in cobro_lytipos. When POS service types
		// exist, the service-type component is added to the same container. Both start from the
		// current ticket.
		if (pBasics.isPlus8Inch()) {

			int cuentaTiposServicio = cPersistTiposServicio.GetTiposServicioCount(cPersistTiposServicio.AmbitoEnum.pos);
			CTIPOSTICKET = new cTiposTicket(context, (cuentaTiposServicio!=0));
			CTIPOSTICKET.CreateVisualComponent((LinearLayout)findViewById(R.id.cobro_lytipos), this);
			CTIPOSTICKET.SetTicket(TICKET);
			CTIPOSTICKET.setOnTiposTicketListener(new cTiposTicket.OnTiposTicketListener() {

				@Override
				public void onTipoTicketSelect(String codigo) {
					TipoTicketChanged(codigo);
				}

			});
			if (cuentaTiposServicio > 0) {
				CTIPOSSERVICIO = new cTiposServicio(context, (cuentaTiposServicio!=0));
				CTIPOSSERVICIO.CreateVisualComponent((LinearLayout)findViewById(R.id.cobro_lytipos), this);
				CTIPOSSERVICIO.SetTicket(TICKET);
				CTIPOSSERVICIO.setOnTiposTicketListener(new cTiposServicio.OnTiposTicketListener() {
					@Override
					public void onTipoTicketSelect(String codigo) {
						ServicioTicketChanged(codigo, true);
					}
				});
			}

		} else {
			// Small screens use two buttons instead. With no service types, the ticket-type button
			// gets weight 2 and the service button is hidden; otherwise small margins separate the
			// two.
			int cuentaTiposServicio = cPersistTiposServicio.GetTiposServicioCount(cPersistTiposServicio.AmbitoEnum.pos);

			BUTTON_TIPOTICKET = (Button)findViewById(R.id.cobro_button_tipoticket);
			BUTTON_TIPOSERVICIO = (Button)findViewById(R.id.cobro_button_tiposervicio);

			if (cuentaTiposServicio == 0) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) BUTTON_TIPOTICKET.getLayoutParams();
				lp.weight = 2F;
				BUTTON_TIPOTICKET.setLayoutParams(lp);
				BUTTON_TIPOSERVICIO.setVisibility(View.GONE);
			} else {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) BUTTON_TIPOTICKET.getLayoutParams();
				lp.rightMargin = pBasics.DPtoPixels(2);
				lp.setMarginEnd(pBasics.DPtoPixels(2));
				BUTTON_TIPOTICKET.setLayoutParams(lp);
				LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) BUTTON_TIPOSERVICIO.getLayoutParams();
				lp2.leftMargin = pBasics.DPtoPixels(3);
				lp2.setMarginStart(pBasics.DPtoPixels(3));
				BUTTON_TIPOSERVICIO.setLayoutParams(lp2);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				BUTTON_TIPOTICKET.setBackground(context.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawabletipoticket","")));
				BUTTON_TIPOSERVICIO.setBackground(context.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawabletipoticket","")));
			}
			else
			{
				BUTTON_TIPOTICKET.setBackgroundDrawable(context.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawabletipoticket","")));
				BUTTON_TIPOSERVICIO.setBackgroundDrawable(context.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawabletipoticket","")));
			}

			if (BUTTON_TIPOTICKET != null) {

				if (TICKET != null)
					BUTTON_TIPOTICKET.setText(cPersistTiposTicket.getNombre(TICKET.GetCabecera().getTipoTicket()));

				// The dialog preselects the ticket's current type and reads the checked row only
				// on Aceptar. The code at that position in getTiposTicket(TICKET) is then applied
				// on the main thread, after the dialog is dismissed.
				BUTTON_TIPOTICKET.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
 						new AlertDialog.Builder(context,R.style.DialogForPopup)
								.setSingleChoiceItems(cPersistTiposTicket.getAllAvaible(TICKET), cPersistTiposTicket.getPositionForCodigo(TICKET.GetCabecera().getTipoTicket()), null)
								.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {

										dialog.dismiss();
										// The checked row is read from the dialog's list view,
										// because the single-choice list was given no click
										// listener.
										int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
										final String NEW_CODIGO = cPersistTiposTicket.getTiposTicket(TICKET).get(selectedPosition).codigo;
										new Handler(Looper.getMainLooper()).post(new Runnable() {
											@Override
											public void run() {
												BUTTON_TIPOTICKET.setText(cPersistTiposTicket.getNombre(NEW_CODIGO));
												TipoTicketChanged(NEW_CODIGO);
											}
										});

									}
								})
								.show();
					}
				});
			}

			if (BUTTON_TIPOSERVICIO != null) {

				if (TICKET != null)
					BUTTON_TIPOSERVICIO.setText(cPersistTiposServicio.GetTipoServicioNombreInternal(TICKET.GetCabecera().getTipoServicio()));

				// Same pattern for the service type. The POS service list supplies both the names
				// and the codes, and the change is applied with tariff recalculation.
				BUTTON_TIPOSERVICIO.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(context,R.style.DialogForPopup)
								.setSingleChoiceItems(cPersistTiposServicio.GetTiposServicioNombres(cPersistTiposServicio.AmbitoEnum.pos), cPersistTiposServicio.GetPositionForCodigo(TICKET.GetCabecera().getTipoServicio()), null)
								.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {

										dialog.dismiss();
										int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
										final String NEW_CODIGO = cPersistTiposServicio.GetTiposServicioStruct(cPersistTiposServicio.AmbitoEnum.pos).get(selectedPosition).codigo;
										new Handler(Looper.getMainLooper()).post(new Runnable() {
											@Override
											public void run() {
												BUTTON_TIPOSERVICIO.setText(cPersistTiposServicio.GetTipoServicioNombreInternal(NEW_CODIGO));
												ServicioTicketChanged(NEW_CODIGO, true);
											}
										});

									}
								})
								.show();
					}
				});

			}

		}

		pBasics.IsFullSize();

		// On large screens the payment lines, the keypad and the preview sit side by side in the
		// same layout.
		if (pBasics.isPlus8Inch()){
			CLINEASCOBRO = new cTicketLineasCobro(context);
			CLINEASCOBRO.CreateVisualComponent((LinearLayout)findViewById(R.id.cobro_lineascobro));

			// The list component shows the ticket's payment lines and reports deletions through
			// the listener below.
			CLINEASCOBRO.ShowTicket(TICKET);
			CLINEASCOBRO.setOnLineasCobroListener(new cTicketLineasCobro.OnLineasCobroListener() {

						@Override
                        public void onTicketSaved() {
                        }

                        @Override
                        public void onTicketReaded(sdTicket elemento) {
                        }

                        @Override
                        public void onTicketChanged(sdTicket elemento) {
                        }

                        @Override
						public void onPagoDeleted(sdTicketPago elemento) {
							// Si hemos eliminado un pago, ajustar o quitar las fees relacionadas
							if (cTicket.IsFeesEnabled()) {

								if (isFee(elemento.getMedioPago()) && TICKET != null) {
									// La línea eliminada es una fee: descontarla de la línea
									// de medio de pago que la generó
									synchronized (TICKET.GetPagosTicket()) {
										// The payments list is used as the lock, so other code
										// synchronizing on the same list waits while lines are
										// searched and changed.
										for (sdTicketPago pagotick: TICKET.GetPagosTicket()) {
											if ((pBasics.isEquals(pagotick.getEstado(), "A")
													|| pBasics.isEquals(pagotick.getEstado(), "T"))
													&& cTicket.MustApplyFee(pagotick.getMedioPago(), pagotick.getTotalRecibido())) {
												// Línea 'grande' de un medio de pago que acepta fee,
												// comprobar si su fee coincide con la línea eliminada
												float importe_fee = elemento.getTotalRecibido();
												float neto_base = pagotick.getTotalRecibido() - importe_fee;

												// TotalRecibido, Importe and ImporteDivisa are all
												// reduced by the fee, so the line reads as if it had
												// been entered without it.
												if (cTicket.GetFeeCalculatedAmount(pagotick.getMedioPago(), neto_base) == importe_fee) {
													pagotick.setTotalRecibido(pagotick.getTotalRecibido() - importe_fee);
													pagotick.setImporte(pagotick.getImporte() - importe_fee);
													pagotick.setImporteDivisa(pagotick.getImporteDivisa() - importe_fee);
													ShowInfoTicket();

													return;
												}
											}
										}
									}
								}

								if (cTicket.MustApplyFee(elemento.getMedioPago(), elemento.getTotalRecibido())
										&& TICKET != null) {
									// La línea eliminada aceptaba fee: borrar la fee que le corresponde
									synchronized (TICKET.GetPagosTicket()) {
										for (sdTicketPago pagotick: TICKET.GetPagosTicket()) {
											if ((pBasics.isEquals(pagotick.getEstado(), "A")
													|| pBasics.isEquals(pagotick.getEstado(), "T"))
													&& isFee(pagotick.getMedioPago())) {
												float neto_base = elemento.getTotalRecibido() - pagotick.getTotalRecibido();

												if (cTicket.GetFeeCalculatedAmount(elemento.getMedioPago(), neto_base)
														== pagotick.getTotalRecibido().floatValue()) {
													// Coincide, borrar fee y salir
													CLINEASCOBRO.DeleteLineaSilence(pagotick);
													ShowInfoTicket();
													return;
												}
											}
										}
									}
								}
							}

							// Reached when fees are off or no pair matched; the totals are redrawn
							// in either case.
							ShowInfoTicket();
						}

						// Decides whether the list may delete a line itself. Lines carrying a
						// PAYMENT_ID were charged through the card terminal and are never deleted
						// directly. After confirmation they are voided through cCobroRapido, and
						// on success the screen closes with COBRADO=false. Fee lines need
						// UP_DELETE_FEE. Returning false keeps the line.
						@Override
						public boolean onBeforePagoDeleted(
								final sdTicketPago elemento) {
							boolean RET = true;

							if (pBasics.isNotNullAndEmpty(elemento.getPAYMENT_ID())) {
								// Se intenta eliminar una línea de pago que ha sido cobrada con tpv virtual
								// Convertir al proceso de eliminar el pago
								pQuestion pq = new pQuestion(
										cCommon.getLanguageString(R.string.Informacion_al_usuario),
										cCommon.getLanguageString(R.string.ELIMINAR_LINEA_COBRADA_TEF), context);

								if (pq.Run()) {
									// Continuar con la anulación de la linea marcada
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											// A fresh cCobroRapido receives the current ticket,
											// devices, exporter and preview. Posting to the main
											// looper runs the void after the current callback
											// returns.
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
												public void onResult(Object object, boolean Success) {

													// Both onResult and the void's completion callback
													// clear the guard, so it is released whichever one
													// arrives.
													IS_COBRANDO = false;

													// A successful void drops all non-T lines and leaves
													// the screen. On failure the lines stay and the user
													// remains here.
													if (Success) {
														removePagos(TICKET);

														callingIntent = new Intent();
														callingIntent.putExtra("COBRADO", false);

														if (CTICKETPREVIEW != null)
															CTICKETPREVIEW.Destroy();
														CTICKETPREVIEW = null;

														if (CLINEASCOBRO != null)
															CLINEASCOBRO.Destroy();
														CLINEASCOBRO = null;

														setResult(2, callingIntent);

														finish();
													}

												}
											});
											CR.setOnRecalcularCambioActionHandler(new cCobroRapido.RecalcularCambioActionHandler() {
												@Override
												public void OnRecalcular(Object result) {
													ShowInfoTicket();
													CLINEASCOBRO.ShowTicket(TICKET);

												}
											});

											// Set just before the void, so doFinalizar0 refuses to
											// start a charge while it runs.
											IS_COBRANDO = true;
											// Passes true and the chosen line, unlike doContinuar,
											// which passes false and no line.
											CR.doVoid(true, elemento, new cCobroRapido.iVoidcompletedCallback() {
												@Override
												public void completed(boolean success) {
													IS_COBRANDO = false;

												}
											});
										}
									});
								}
								// The list never removes a card-charged line itself, whether or
								// not the user confirms; only the void above can change it.
								RET = false;
							} else {
								// Ordinary lines delete normally; only fee lines are checked
								// against UP_DELETE_FEE.
								if (isFee(elemento.getMedioPago())
										&& !cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_DELETE_FEE)) {
									// Es una fee, intentan eliminarla y no tiene permisos
									RET = false;

									pMessage.ShowMessage(
											context,
											cCommon.getLanguageString(R.string.Informacion_al_usuario),
											cCommon.getLanguageString("DELETE_FEE_NO_PERMISSION"));
								}
							}

							return RET;
						}

					});

			//cbotoneracobro
			CBOTONERACOBRO = new cBotoneraCobro(context, "PAYMENT");
			CBOTONERACOBRO.setOnKeyboardPanelListener(OKPL);
			LinearLayout cobro_botonera = (LinearLayout)this.findViewById(R.id.cobro_botonera);
			cobro_botonera.setPadding(3, 3, 3, 3);

			// The lines panel's height is derived from the panels container once that container
			// has a real height. While its height is 0 the listener stays and tries again on the
			// next frame. After the first non-zero height it removes itself and sets
			// cobro_lylineas to height / 2.2, so 660 px gives 300 px. Returning true lets the
			// frame draw.
			final RelativeLayout cobro_panels = (RelativeLayout)this.findViewById(R.id.cobro_panels);
			final ViewTreeObserver vto = cobro_panels.getViewTreeObserver();
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {

					int h = cobro_panels.getHeight();

					if (h == 0) {
					} else {

						// An observer fetched earlier can stop being alive after layout changes;
						// in that case the view's current observer is used for the removal.
						if (vto.isAlive()) {
							vto.removeOnPreDrawListener(this);
						} else {
							RelativeLayout a = (RelativeLayout) findViewById(R.id.cobro_panels);
							if (a != null) {
								cobro_panels.getViewTreeObserver()
										.removeOnPreDrawListener(this);
							}
						}
						RelativeLayout.LayoutParams lp;

						lp = (RelativeLayout.LayoutParams) ((LinearLayout) findViewById(R.id.cobro_lylineas))
								.getLayoutParams();
						lp.height = (int) (h / 2.2f);
						((LinearLayout) findViewById(R.id.cobro_lylineas))
								.setLayoutParams(lp);
					}

					return true;

				}
			});

			// The preview starts empty, and onResume shows the ticket in it after a delay. Its
			// change callback needs no action here.
			CTICKETPREVIEW = new cTicketPreview(context);
			CTICKETPREVIEW.CreateVisualComponent((LinearLayout)findViewById(R.id.cobro_preview));
			CTICKETPREVIEW.setOnTicketPreviewChangedCallback(new cTicketPreview.iTicketPreviewChangedCallback() {

				@Override
				public void changed() {
				}
			});
		}

		else{
			// On smaller screens the three pages are built in code: the keypad holder in LL[0],
			// the payment lines in LL[1] and the preview in LL[2]. The keypad itself is created
			// later, in onResume.
			rootView = (LinearLayout)this.findViewById(R.id.cobro_slider);

			LL[0] = new LinearLayout(context);
			LL[0].setLayoutParams(
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			LL[0].setOrientation(LinearLayout.VERTICAL);
			LL [0].setPadding (10, 5, 10, 5);
			// The keypad page doubles as SUB8LAYOUT, so onResume can build into it without
			// touching the slider.
			SUB8LAYOUT = LL[0];

			//cbotoneracobro
			CBOTONERACOBRO = new cBotoneraCobro(context, "PAYMENT");
			CBOTONERACOBRO.setOnKeyboardPanelListener(OKPL);

			LL[1] = new LinearLayout(context);
			LL[1].setLayoutParams(
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			LL[1].setPadding (5, 5, 5, 5);
			CLINEASCOBRO = new cTicketLineasCobro(context);
			CLINEASCOBRO.CreateVisualComponent(LL[1]);

			CLINEASCOBRO.ShowTicket(TICKET);
			// Unlike the large-screen listener, a deletion here only redraws the totals. For a
			// card-charged line it only asks; if the user agrees, the list deletes the line
			// itself, with no void and no fee handling.
			CLINEASCOBRO.setOnLineasCobroListener(new cTicketLineasCobro.OnLineasCobroListener() {
				@Override
				public void onTicketSaved() {
				}

				@Override
				public void onTicketReaded(sdTicket elemento) {
				}

				@Override
				public void onTicketChanged(sdTicket elemento) {
				}

				@Override
				public void onPagoDeleted(sdTicketPago elemento)
				{
					ShowInfoTicket();
				}

				@Override
				public boolean onBeforePagoDeleted(sdTicketPago elemento) {
					boolean RET = true;

					if (pBasics.isNotNullAndEmpty(elemento.getPAYMENT_ID())) {
						// Se intenta eliminar una línea de pago que ha sido cobrada con tpv virtual
						pQuestion pq = new pQuestion(
								cCommon.getLanguageString(R.string.Informacion_al_usuario),
								cCommon.getLanguageString(R.string.ELIMINAR_LINEA_COBRADA_TEF), context);

						if (!pq.Run()) {
							RET = false;
						}
					}

					return RET;
				}

			});

			LL[2] = new LinearLayout(context);
			LL[2].setLayoutParams(
					new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			LL [2].setPadding (10, 5, 10, 5);
			CTICKETPREVIEW = new cTicketPreview(context);
			CTICKETPREVIEW.CreateVisualComponent(LL[2]);
			CTICKETPREVIEW.setOnTicketPreviewChangedCallback(new cTicketPreview.iTicketPreviewChangedCallback() {

				@Override
				public void changed() {
				}
			});

			// The indicator sits above the pager in cobro_slider and carries MyPageChangeListener.
			indicator = new CirclePageIndicator(context);
			indicator.setLayoutParams(
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			indicator.setPadding(0, 0, 0, 8);
			indicator.setBackgroundColor(0);
			indicator.setFillColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "indicatorfillcolor",""));

			indicator.setOnPageChangeListener(new MyPageChangeListener());
			vPageAdapter = new sliderPagerAdapter();
			vPager = new ViewPager(context);
			RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			vPager.setLayoutParams(pagerParams);
			rootView.addView(indicator);
			rootView.addView(vPager);
			// The adapter is set before setViewPager, because the indicator needs a pager that
			// already has an adapter.
			vPager.setAdapter(vPageAdapter);
			indicator.setViewPager(vPager);
		}

		// textviews
		val_importeTicket = (TextView)this.findViewById(R.id.cobro_ed_totalticket);
		// The four totals views start empty until ShowInfoTicket first fills them.
		val_importeCobrado = (TextView)this.findViewById(R.id.cobro_ed_totalentregado);
		val_importePendiente = (TextView)this.findViewById(R.id.cobro_ed_totalpendiente);
		lit_importePendiente  = (TextView)this.findViewById(R.id.cobro_lb_totalpendiente);
		val_importeTicket.setText("");
		val_importeCobrado.setText("");
		val_importePendiente.setText("");
		lit_importePendiente.setText("");


		// PRINT SECTION

		final Button BT_PRINTYN = (Button)this.findViewById(R.id.cobro_bt_imprimirsino);

		// The print toggle exists only when printing is neither always-on for the region nor
		// forced. A tap flips IMPRACTIVA between S and N and colours the button red or green to
		// match. Otherwise IMPRACTIVA is set to S and, on full-size layouts, the button is shown
		// disabled.
		if (!gsRegionData.GetConfigBoolean("ALWAYS_PRINT") && !cCommon.IsPrintingForced())
		{

			if (BT_PRINTYN != null)
			{
				// Si se trata de una tablet usamos el estilo
				if (pBasics.IsFullSize()){
					IniButtonStyle(BT_PRINTYN);
				}

				BT_PRINTYN.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						if (pBasics.isEquals("S", gsConfigData.GetConfig("CAJA", "IMPRACTIVA")))
						{
							gsConfigData.SetConfig("CAJA", "IMPRACTIVA", "N");
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
								BT_PRINTYN.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardred","")));
							} else {
								BT_PRINTYN.setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardred","")));
							}
							BT_PRINTYN.setText(cCommon.getLanguageString(R.string.Imp__Inactiva));

						} else {
							gsConfigData.SetConfig("CAJA", "IMPRACTIVA", "S");
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
								BT_PRINTYN.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardgreen","")));
							} else {
								BT_PRINTYN.setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardgreen","")));
							}
							BT_PRINTYN.setText(cCommon.getLanguageString(R.string.Imp__Activa));

						}
					}
				});

				// Initial state: only an explicit N stays off. Any other stored value, including
				// an empty one, is rewritten as S and shown as active.
				if (pBasics.isEquals("N", gsConfigData.GetConfig("CAJA", "IMPRACTIVA")))
				{
					gsConfigData.SetConfig("CAJA", "IMPRACTIVA", "N");
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
						BT_PRINTYN.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardred","")));
					} else {
						BT_PRINTYN.setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardred","")));
					}
					BT_PRINTYN.setText(cCommon.getLanguageString(R.string.Imp__Inactiva));

				} else {
					gsConfigData.SetConfig("CAJA", "IMPRACTIVA", "S");
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
						BT_PRINTYN.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardgreen","")));
					} else {
						BT_PRINTYN.setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardgreen","")));
					}
					BT_PRINTYN.setText(cCommon.getLanguageString(R.string.Imp__Activa));

				}
			}
		}else {
			gsConfigData.SetConfig("CAJA", "IMPRACTIVA", "S");

			if (pBasics.IsFullSize()){
				IniButtonStyle(BT_PRINTYN);
				BT_PRINTYN.setEnabled(false);
			}

		}

		//boton dividir ticket
		this.but_dividirTicket = (Button)this.findViewById(R.id.cobro_bt_dividirticket);

		if (but_dividirTicket != null) {
			but_dividirTicket.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardstandard","")));
		}

		// Si se trata de una tablet usamos el estilo
		if (pBasics.IsFullSize()){
			IniButtonStyle(but_dividirTicket);
		}

		// A core license without advanced_upgrade leaves the split button visible but disabled. A
		// click splits by the number typed on the keypad.
		if (this.but_dividirTicket != null)
		{
			// Licensing: en la versión core el botón solo se habilita con la advanced-upgrade
			if (cLicenseManager.isLicenseCore()) {
				if (!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.advanced_upgrade)) {
					but_dividirTicket.setEnabled(false);
				}
			}

			this.but_dividirTicket.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DividirTicket();
				}
			});

		}

		// Shows the per-diner amount written by DividirTicket, which also shows or hides its panel
		// cobro_lydividir.
		val_dividirTicket = (TextView)this.findViewById(R.id.cobro_ed_dividirticket);
		if (val_dividirTicket != null)
		{
			val_dividirTicket.setTypeface(psCommon.tf_Bold);
			val_dividirTicket.setTextColor(0xFF0D47A1);
			val_dividirTicket.setText("");
		}


		// Not placed in any layout here. It carries the ticket for the customer and discount
		// views, for SaveTicket after a split, and for activity results it started.
		CTICKET = new cTicketVista(context);
		CTICKET.ReadOnly = false;
		CTICKET.TICKET = TICKET;

		// From Honeycomb on, the spinner opens as a dialog; older versions use the default mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			spinDivisa = new Spinner(context, null, android.R.attr.spinnerStyle, Spinner.MODE_DIALOG);
		} else {

			spinDivisa = new Spinner(context);

		}

		spinDivisa.setAdapter(new cDivisasAdapter(context));
		// A selection applies the currency to the payment-methods component, sets CURRENTDIVISA
		// and the formats through UseDivisa, and redraws the totals in that currency.
		spinDivisa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView< ? > parent, View view,
					int position, long id) {
				// The adapter's items are currency codes, read back with getItemAtPosition.
				String CODIGO = (String)parent.getItemAtPosition(position);
				ContentValues divi = cDBDivisas.GetDivisa(CODIGO);
				CMEDIOSPAGO.setDivisa(divi);
				UseDivisa(CODIGO);
				ShowInfoTicket();
			}

			@Override
			public void onNothingSelected(AdapterView< ? > parent) {
			}

		});

		// Invisible and zero-sized, so it takes no space; it only serves to show the selection
		// dialog.
		spinDivisa.setVisibility(View.INVISIBLE);
		spinDivisa.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		LinearLayout handleLL = (LinearLayout)this.findViewById(R.id.cobro_lymedios);
		handleLL.addView(spinDivisa);

		// Builds the action bar and the large-screen buttons once all views exist.
		SetCobroActions();
	}

	/**
	 * Applies a service type. The header changes only outside RECOBRO and only when the code
	 * differs, and the ticket is unfrozen with recalculation only when something changed. With
	 * pRecalcular, the service's tariff, when it has one, is then applied to the whole ticket.
	 * Example: the ticket already has service S1 and S1 is chosen again. Nothing changes in the
	 * header and UnFreezeNoRecalc runs, but the tariff is still applied when pRecalcular is true.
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
	 * Applies a ticket type. When FSC_TAX_GER_WORK is A, the GERMW type first opens a form
	 * prefilled from four GERMAN_PARAM info-extras. Outside RECOBRO, the header's type and the
	 * fiscal series of that type are then updated, with recalculation only if either one changed.
	 */
	private void TipoTicketChanged(String pTipoTicket) {
		if (pBasics.isEquals("GERMW", pTipoTicket) && pBasics.isEquals("A", gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_WORK"))) {
			final cVentaGermanWork cVGW = new cVentaGermanWork(context, context);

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
					// Only button index 0 stores the four values; the handler returns true for
					// every button.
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
			// The series comes from the type's configuration, so changing the type can change the
			// fiscal series too.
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
	 * Null-safe, so it accepts buttons that a layout lacks.
	 */
	protected void IniButtonStyle(Button bt){
		if (bt!=null) {
			bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			bt.setTypeface(psCommon.tf_Normal);
		}
	}

	/**
	 * Builds the action bar: Continuar, disabled in RECOBRO; CodBarras, only for camera or
	 * triggered scanners; and Finalizar. On large screens it also styles the layout buttons. In
	 * RECOBRO most of them are hidden and get no listeners, while Salir and Finalizar are wired in
	 * every mode.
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

		// DeviceSCN is only loaded in onResume, which runs after onCreate, so the scanner is
		// loaded separately here to decide whether to offer the barcode action.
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
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				buttonProforma.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardblue", "")));
			else
				buttonProforma.setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardblue", "")));
			
			Button buttonFinalizar = (Button) findViewById(R.id.buttonFinalizar);
			IniButtonStyle(buttonFinalizar);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				buttonFinalizar.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardgreen", "")));
			else
				buttonFinalizar.setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardgreen", "")));

			Button buttonDividirTickets = (Button) findViewById(R.id.cobro_bt_dividirticket_tickets);
			buttonDividirTickets.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardstandard", "")));
			IniButtonStyle(buttonDividirTickets);
			
			// Core licenses without advanced_upgrade disable the split button and draw it at a
			// quarter opacity.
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

			// INVISIBLE keeps each hidden button's space, so the layout does not shift in RECOBRO.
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
				// Same split flow as the Fraccionar key, except that the keypad is not cleared and
				// DividirTicket is not run first.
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

									if(CTICKETPREVIEW!=null) CTICKETPREVIEW.Freeze();

									Intent intentionMarket=new Intent(pCobro.this, pCobroDividirTicket.class);
									intentionMarket.putExtra("CAJA", TICKET.GetCabecera().getCaja());
									intentionMarket.putExtra("CODIGO", TICKET.GetCabecera().getNumticket());
									intentionMarket.putExtra("ZONA", pCobro.this.ZONA);
									intentionMarket.putExtra("PUESTO", pCobro.this.PUESTO);
									intentionMarket.putExtra("FAST", false);
									intentionMarket.putExtra("FASTIMPORTE", 0f);
									intentionMarket.putExtra("COBROCAJA", "");
									intentionMarket.putExtra("COBROCODIGO", 0);
									intentionMarket.putExtra("RECOBRO", false);

									// Every split entry point uses request code 22, so
									// onActivityResult handles them all alike.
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
				// The customer, discount and drawer buttons mirror the keypad keys with the same
				// purpose.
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
				// The permission is checked on each tap, so a change of user takes effect without
				// rebuilding the screen.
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
			// Salir goes through doContinuar, the same path as Back and the Continuar action.
			if(buttonSalir!=null) buttonSalir.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
						doContinuar();
				};
			});
			
			// Finalizar is passed no voucher line, as with the keypad and action-bar Finalizar.
			if(buttonFinalizar!=null) buttonFinalizar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					doFinalizar(null);
				};
			}); 
		}
		// The bar is built and shown once all actions have been added.
		ABAR.CreateVisualComponent();
		ABAR.Show(); 
	}

	/**
	 * Routes action-bar and menu codes, compared without regard to case. The fraccionar action
	 * always asks before splitting; it has no market shortcut.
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
			// Requires CTICKET, which SetScreenView always creates. The confirmation text warns
			// that the payment lines will be removed.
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
			// Same permission rule as the keypad Drawer key.
			if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_ABRIRCAJON)) {
				DRA_OpenDrawer();
				cTicket.AddCashDrawerOpenAction();
			} else
				gsSioToast.ShowWarningToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
		} else if (pAction.getCodigo().equalsIgnoreCase("CodBarras")) {  
			if (DeviceSCN.IsCamera()){
				// The callback unregisters itself first, so each action takes only one barcode,
				// then routes the code through SERIAL_SCN_RECEIVER like a serial scan.
				pPipes.setOnBarcodeReaded(new pPipes.OnBarcodeReaded() {
					public void BarcodeReaded(String pBarcode) {
						pPipes.setOnBarcodeReaded(null); 
						SERIAL_SCN_RECEIVER.onSerialReceived(pBarcode);
					}
				});								
				pPipes.TakeBarcode();
			}
			// A triggered scanner is fired instead; its reading arrives through
			// SERIAL_SCN_RECEIVER, which OpenDevices attached.
			if (DeviceSCN.IsTriggered()){
				DeviceSCN.fireTrigger();
			}
		}
	}
	
	/**
	 * Request 22 returns from the split screen. Result 1 means a split ticket is ready: it is
	 * copied into cMain.TICKET_COBRO, which becomes TICKET again, the automatic tip is reapplied,
	 * the lines are redrawn, and the ticket is saved before the preview unfreezes. Any other
	 * result only unfreezes the preview and republishes TICKET. Other request codes go to CTICKET.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (intent!=null) {
			intent.getExtras();
		}

		switch(requestCode)	{
		case 22:
			if (TICKET!=null) {
				// Any result other than 1 is treated as a cancelled split; lines marked D before
				// the split stay D.
				if (resultCode==1) {
					//resultado dividir ticket
                    if(CTICKETPREVIEW!=null) CTICKETPREVIEW.Freeze();
					cMain myApp = (cMain)pCobro.this.context.getApplicationContext();
					
					//Aqui hay que copiar sobre el cMain
					cTicket.getzTicket().DuplicarTicketCompleto(cMain.TICKET_COBRO_DIVIDIR, cMain.TICKET_COBRO);
					TICKET = cMain.TICKET_COBRO;
					// Lines marked D before the split no longer count as tips, so the automatic
					// tip can be added again to the new ticket.
					SetPropina();
					
					CLINEASCOBRO.ShowTicket(TICKET);
					CTICKET.TICKET = TICKET;
					// The preview is unfrozen and redrawn only after the save completes, so it
					// shows the saved ticket.
					CTICKET.SaveTicket(new cTicketVista.ISaveTicketListener() {
						
						@Override
						public void OnComplete() {
							if(CTICKETPREVIEW!=null) CTICKETPREVIEW.UnFreeze();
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
					// Publishes this screen's ticket to cMain.TICKET_COBRO again.
					cMain.TICKET_COBRO = TICKET;
				}
			}
			break;
		default:
			if (CTICKET!=null) {
				// Results from the customer and discount views are handled by CTICKET.
				CTICKET.onActivityResult(requestCode, resultCode, intent);
			}
			break;
		}
	}
	
	/**
	 * Leaves the screen without charging. In RECOBRO it does nothing. With no ticket or no lines
	 * it closes at once with COBRADO=false; otherwise it asks first. If an active line in state A
	 * carries a PAYMENT_ID, a second question leads to a void through cCobroRapido, and the screen
	 * closes only when that void reports success. Otherwise all non-T lines are dropped and the
	 * screen closes.
	 */
	protected void doContinuar(){
		
		if (!this.RECOBRO){
			
			if (this.TICKET == null || this.TICKET.GetPagosTicket().size()<=0){

				this.callingIntent = new Intent();
				this.callingIntent.putExtra("COBRADO", false);

				if (this.CTICKETPREVIEW!=null) this.CTICKETPREVIEW.Destroy();
				this.CTICKETPREVIEW=null;
				if (this.CLINEASCOBRO!=null) this.CLINEASCOBRO.Destroy();
				this.CLINEASCOBRO=null;

				setResult(2, this.callingIntent);
				finish();
			}
			else{
				
				pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Si_continua_con_la_venta__se_eliminaran_todas_las_lineas_de_pago_introducidas_), cMain.context, cCommon.getLanguageString("Aceptar"),cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
    				
    				public void onResult(Object eventData, pQuestion.DialogResult result) {
    					
    					if (result==pQuestion.DialogResult.OK){

    						// Payment lines already charged through the card terminal
    						boolean LINEASFORO=false;
        					// Only lines with a PAYMENT_ID and state A need a void. Other lines
        					// are simply dropped by removePagos, which still keeps T lines.
        					for (sdTicketPago cP : TICKET.GetPagosTicket()) {
            					if (pBasics.isNotNullAndEmpty(cP.getPAYMENT_ID()) && pBasics.isEquals("A", cP.getEstado())){
            						LINEASFORO=true;
            					}
                			}
            				
                			if (LINEASFORO){
                				pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.ELIMINAR_LINEAS_COBRADA_TEF), cMain.context, cCommon.getLanguageString("Aceptar"),cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
                				
                        			public void onResult(Object eventData, pQuestion.DialogResult result) {
                            				
                            				if (result==pQuestion.DialogResult.OK){

                            					Handler handler = new Handler(Looper.getMainLooper());
                        	    			    handler.post(new Runnable() {
                        							
                        	    			    	@Override
                        							public void run() {
                        	    			    		
                        	    			    		// Same setup as the other void: a new cCobroRapido
                        	    			    		// with the ticket, devices, exporter and preview,
                        	    			    		// with the guard set while it runs.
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

                        	                					IS_COBRANDO=false;
                        	                					// The screen closes only when CR reports a performed
                        	                					// charge; otherwise the lines stay.
                        	                					if (PerformedCharge){
                        	                						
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
                        	                    		
                        	                    		CR.setOnRecalcularCambioActionHandler(new cCobroRapido.RecalcularCambioActionHandler() {
                        									
                        									@Override
                        									public void OnRecalcular(Object eventData) {

                        										ShowInfoTicket();
                        	                					CLINEASCOBRO.ShowTicket(TICKET);
                        									}
                        								});
                        	                    		
                        	                    		IS_COBRANDO = true;
                        						    	// Called with false and no line, unlike the
                        						    	// single-line void in the deletion listener. The
                        						    	// completion passes its flag on to
                        						    	// CR.CobroRapidoListener.
                        						    	CR.doVoid(false, null, new cCobroRapido.iVoidcompletedCallback() {
                        										
                        										@Override
                        										public void completed(boolean hasLineasVoiding) {
                        											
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
	                				
	                				// With no card-charged lines, the non-T lines are dropped
	                				// without a void.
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
		
		// Restarts the scan after each removal so that removing from the list never skips an
		// element. It stops when a full pass removes nothing or the list is empty. Example: states
		// [A, T, D] become [T, D], then [T], and the next pass removes nothing. Each pass is
		// linear, so n removals cost about n squared checks. Lines in state T are always kept.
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
	 * Prints or records a proforma instead of charging. It asks first, because the entered
	 * payments are dropped, and then checks the printer. Under the Belgian fiscal engine the
	 * ticket is fiscalized as a proforma sale or refund before continuing. A fiscal failure blanks
	 * the fields filled for it and closes the screen.
	 */
	protected void doProforma(){

		if (IS_PROFORMA) return;
		
		pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Si_continua_con_la_venta__se_eliminaran_todas_las_lineas_de_pago_introducidas_), cMain.context, cCommon.getLanguageString("Aceptar"),cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
			
			public void onResult(Object eventData, pQuestion.DialogResult result) {
				
				if (result==pQuestion.DialogResult.OK){
					
					IS_PROFORMA=true;

					// The preview's view is frozen, so it does not redraw while payments are
					// removed and the proforma is built.
					if (CTICKETPREVIEW!=null) CTICKETPREVIEW.FreezeView();

					// Payments are dropped before the printer check, so even a failed check leaves
					// the ticket without its non-T lines.
					removePagos(TICKET);

					// The rest runs in this callback once the printer status is known.
					gsDevicePRTStatus.getPrinterStatusAndQuestion(dDevices.LoadDevicePRT(), new gsDevicePRTStatus.PrinterStatusListener() {
						
						@Override
						public void onResult(gsDevicePRTStatus.Status printerStatus) {
							
							// Any status other than Ok ends the proforma and closes the screen.
							if (printerStatus==gsDevicePRTStatus.Status.Ok)
							{

								if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
										
										try {
											// Amounts of zero or more are proforma sales; negative
											// amounts are proforma refunds.
											cPrintParser.FiscalKindEnum theKind = TICKET.GetCabecera().getImporte().floatValue() >= 0.0F ? cPrintParser.FiscalKindEnum.ProformaSale : cPrintParser.FiscalKindEnum.ProformaRefund; 
											
											new SimpleDateFormat("yyyyMMddHHmmss");

											// The fiscal fields are filled before fiscalizing and
											// blanked again if fiscalization fails. The fiscal
											// number reuses the ticket number.
											TICKET.GetCabecera().setCajaFiscal(gsConfigData.GetConfig("CAJA", "CAJA"));
											TICKET.GetCabecera().setNumfiscal(TICKET.GetCabecera().getNumticket());
											TICKET.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
											TICKET.GetCabecera().setUsuarioCobro(cMain.USUARIO);
											TICKET.GetCabecera().setUsuarioCobro_Nombre(cDBUsuarios.getNombreUsuario(cMain.USUARIO));

											// Fiscalization reports back through onFinished, which
											// may arrive on a thread other than the main one.
											cPrintParser.FiscalizeTicket(TICKET, theKind, new cPrintParser.OnFiscalizeListener() {
												
												@Override
												public void onFinished(final Transmission.Status fiscalizeResult) {
													
													// Check if is UI context							
													if (Looper.myLooper() == Looper.getMainLooper()) {
														
														// OK and WARNING both count as success; WARNING also
														// shows a long toast.
														if (fiscalizeResult != Transmission.Status.OK && fiscalizeResult != Transmission.Status.WARNING) {
															
															pMessage.ShowMessageModal(context,
																cComponentsCommon.getMasterLanguageString("Información al usuario"), 
																cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL")
															);	

															// Blanks the fields filled above, so a failed
															// attempt leaves no fiscal data on the header.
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

													} else {
														
														// Off the main thread, the same handling is posted
														// to the main looper, because it shows dialogs and
														// toasts and may close the screen.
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

											IS_PROFORMA=false;
											endProforma();
										}									
								}
								else {
									// Without the Belgian engine no fiscalization happens, and the
									// proforma proceeds directly.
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
	 * Completes the proforma. With a printer, it prints in the CLNT/FORMATO format (1 when unset),
	 * marks every line D and closes the screen. Without one, the ticket is saved, read back and
	 * copied over TICKET. Then sioges and siodroid connections run cCommProformaTicket, while
	 * local connections clear the fiscal data in place. A failed save or read-back closes the
	 * screen.
	 */
	private void doProformaContinue(){
		
		if (dDevices.IsDeviceConfiguredPRT()){
			
			try {

	        	// FORMATO is parsed as an integer when set.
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
			
			// All lines, T included, are marked D here, unlike the earlier removePagos, which kept
			// T lines.
			for (sdTicketPago cP : TICKET.GetPagosTicket()) {

				cP.setEstado("D");
			}
			
			endProforma();
		}
		else{
			
			// Save, read back, then the connection-specific step; each step runs in the previous
			// step's completion callback.
			cDBTicket.cCommSaveTicket CCOMM = new cDBTicket.cCommSaveTicket();
			cDBTicket.cCommSaveTicketData CDATA = new cDBTicket.cCommSaveTicketData();
			
			CDATA.TRAINING = cMain.TRAINING;
			CDATA.TICKET = TICKET;
			// The save is asked neither to print nor to unlock.
			CDATA.PRINT = false;
			CDATA.UNLOCK = false;
			
			CCOMM.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
				
				@Override
				public void onCompleted(syTickets.syResult syResult, sdTicket Ticket) {
					
					// A save failure ends the proforma at once.
					if (syResult==syTickets.syResult.syOK){
						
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
					            	// The stored copy replaces the in-memory ticket's contents, so
					            	// the later steps use what was saved.
					            	if (Ticket!=null) cTicket.getzTicket().DuplicarTicketCompleto(Ticket, TICKET);
					            	
					            	// The connection kind decides how the proforma is completed.
					            	switch (cCore.ConnectionKind) {
										case sioges:
										case siodroid:

											cDBTicket.cCommProformaTicket CCOMM = new cDBTicket.cCommProformaTicket();
											cDBTicket.cCommProformaTicketData CDATA = new cDBTicket.cCommProformaTicketData();
											
							        		CDATA.TRAINING = cMain.TRAINING;
							        		CDATA.CAJA = TICKET.GetCabecera().getCaja();
							        		CDATA.CODIGO = TICKET.GetCabecera().getNumticket();
							        		
							        		CCOMM.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
												
												@Override
												public void onCompleted(syTickets.syResult syResult, sdTicket Ticket) {
													
													// Runs whatever the proforma result is. Lines go to
													// D, the signature and counter info-extras are
													// removed, and the fiscal header fields are blanked,
													// so the ticket carries no fiscal data from this
													// attempt.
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
									// Local connections send no proforma command; they clear the
									// same fiscal data here.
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
									
									// A failed read-back closes the screen without touching the
									// lines.
									endProforma();
								}
							}
						});
						
						CCOMM.execute(CDATA);
					
					}			
					else{
						
						// A failed save closes the screen the same way.
						endProforma();
					}
					
				}
			});
			
			CCOMM.execute(CDATA);

		}
	}

    /**
     * Entry point for charging, with isReadyToFinalize deciding first. OK charges. AskForCustomer
     * opens the customer view and charges only if it closes confirmed; otherwise it shows the
     * above-threshold message. Abort does nothing. ELVALE is the voucher line to issue, or null.
     */
    private void doFinalizar(final sdTicketPago ELVALE) {
        isReadyToFinalize(this, TICKET, new IReadyToFinalizeListener() {
            @Override
            public void CurrentStatus(ReadyToFinalizeListenerEnum rtfle) {
                switch (rtfle) {
                    case OK:
                        doFinalizar0(ELVALE);
                        break;
                    case AskForCustomer:
                        CTICKET.PARENTACTIVITY = pCobro.this;
                        CTICKET.ShowViewClientes(new cTicketVista.IShowViewClientesCallback() {
                            @Override
                            public void WindowClosed(boolean esta_seguro) {
                                // The charge is posted, so it starts after the customer view's
                                // callback returns.
                                if (esta_seguro) {
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            doFinalizar0(ELVALE);
                                        }
                                    });
                                } else {
                                    pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"),
                                            cCore.getMasterLanguageString("ERROR_PERU_TICKET_SUPERAIMPORTE"), pEnum.MensajeKind.Information);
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
     * Charges through a new cCobroRapido. Only an Ok printer status continues. A successful charge
     * ends the screen with COBRADO=true; a failed one redraws the totals and lines and stays.
     */
    private void doFinalizar0(final sdTicketPago ELVALE) {

        // Protect
        if (IS_COBRANDO) return;

        //Si la impresion no esta activa ni forzada no se comprueba la impresora
        gsDevicePRT TIKPRINTER = dDevices.LoadDeviceTIKorPRT();
        // The status query receives null instead of the ticket printer when printing is neither
        // always-on, forced nor active. Example: no regional always-print, no forcing and
        // IMPRACTIVA N pass null; IMPRACTIVA S passes the printer.
        gsDevicePRTStatus.getPrinterStatusAndQuestion((!gsRegionData.GetConfigBoolean("ALWAYS_PRINT") && !cCommon.IsPrintingForced() && !pBasics.isEquals("S", gsConfigData.GetConfig("CAJA", "IMPRACTIVA"))) ? null : TIKPRINTER, new gsDevicePRTStatus.PrinterStatusListener() {
            @Override
            public void onResult(gsDevicePRTStatus.Status mStatus) {
                if (mStatus == gsDevicePRTStatus.Status.Ok) {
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
                        public void onResult(Object data, boolean result) {
                            IS_COBRANDO = false;
                            if (result) {
                                Log.d("DOFINALIZAR1", "EL importe es " + TICKET.GetCabecera().getImporte());
                                endExecution();
                            } else {
                                ShowInfoTicket();
                                CLINEASCOBRO.ShowTicket(TICKET);                        }
                        }
                    });
                    CR.setOnRecalcularCambioActionHandler(new cCobroRapido.RecalcularCambioActionHandler() {
                        @Override
                        public void OnRecalcular(Object data) {
                            ShowInfoTicket();
                            CLINEASCOBRO.ShowTicket(TICKET);
                        }
                    });

                    // Set after the listeners are attached and before doFinalizar, and cleared in
                    // onResult.
                    IS_COBRANDO = true;

                    CR.doFinalizar(ELVALE);
                    Log.d("DOFINALIZAR0", "EL importe es " + TICKET.GetCabecera().getImporte());
                }
            }
        }, context);

    }

    /**
     * Outside RECOBRO, the caller gets result 2 with COBRADO=true after the lines and preview are
     * destroyed. In RECOBRO the activity finishes with no result set, which Android reports as
     * cancelled.
     */
    private void endExecution() {
        if (!RECOBRO) {
            this.callingIntent = new Intent();
            this.callingIntent.putExtra("COBRADO", true);

            if (CTICKETPREVIEW != null) CTICKETPREVIEW.Destroy();
            CTICKETPREVIEW = null;
            if (CLINEASCOBRO != null) CLINEASCOBRO.Destroy();
            CLINEASCOBRO = null;

            setResult(2, this.callingIntent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Same shape as endExecution but with COBRADO=false; every proforma ends here.
     */
    private void endProforma() {
        if (!RECOBRO) {
            this.callingIntent = new Intent();
            this.callingIntent.putExtra("COBRADO", false);

            if (CTICKETPREVIEW != null) CTICKETPREVIEW.Destroy();
            CTICKETPREVIEW = null;
            if (CLINEASCOBRO != null) CLINEASCOBRO.Destroy();
            CLINEASCOBRO = null;

            setResult(2, this.callingIntent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Sums Importe over active tip lines (type P, not in state D), and gives 0 with no ticket.
     * Example: an active tip line of 2.00 and one of 1.00 in state D give 2.00.
     */
    protected Float getTipValue() {
        Float rettip = 0.0f;
        if (TICKET != null)
            for (sdTicketPago CPAGOT : TICKET.GetPagosTicket())
                if (!pBasics.isEquals(CPAGOT.getEstado(), "D"))
                    if (isPropina(CPAGOT.getMedioPago()))
                        rettip += CPAGOT.getImporte();
        return rettip;
    }
    /**
     * True when any line not in state D uses a tip method; AddLineaPago relies on it to allow only
     * one tip.
     */
    protected boolean isTipEntered() {
        boolean rettip = false;
        if (TICKET != null)
            for (sdTicketPago CPAGOT : TICKET.GetPagosTicket())
                if (!pBasics.isEquals(CPAGOT.getEstado(), "D"))
                    if (isPropina(CPAGOT.getMedioPago()))
                        rettip = true;
        return rettip;
    }

    /**
     * Sums Importe over active fee lines (type F) in the same way. ShowInfoTicket and
     * DividirTicket add the result to the ticket total.
     */
    protected Float getFeeValue() {
        Float rettip = 0.0f;
        if (TICKET != null)
            for (sdTicketPago CPAGOT : TICKET.GetPagosTicket())
                if (!pBasics.isEquals(CPAGOT.getEstado(), "D"))
                    if (isFee(CPAGOT.getMedioPago()))
                        rettip += CPAGOT.getImporte();
        return rettip;
    }

    /**
     * Counts active fee lines and active lines paid with GetFeeOverPaymentMethod, and returns true
     * when there are more fees than such lines. Example: two fee lines and one over-method line
     * give 2 > 1, so true; one of each gives false. AddLineaPago adds no automatic fee while this
     * is true.
     */
    protected boolean isManualFeeEntered() {
        boolean manual = false;
        String over_method = cTicket.GetFeeOverPaymentMethod();

        int nfees = 0;
        int nover = 0;
        if(TICKET != null) {
            for(sdTicketPago CPAGOT: TICKET.GetPagosTicket()) {
                if (!pBasics.isEquals(CPAGOT.getEstado(), "D")) {
                    if (isFee(CPAGOT.getMedioPago()))
                        nfees++;
                    if(pBasics.isEquals(CPAGOT.getMedioPago(), over_method))
                        nover++;
                }


            }
        }

        if (nfees > nover) manual = true;

        return manual;

    }

    /**
     * Redraws the totals. Due is the header amount plus active tips and fees; paid is every active
     * line that is neither a tip nor a fee. Both are multiplied by currencyConversion. If paid is
     * below due, the difference shows as pending; otherwise it shows as the amount to return.
     * Example: amount 50.00, tip 5.00 and cash 60.00 give due 55.00, paid 60.00 and a return of
     * 5.00. Cash 20.00 with no tip leaves 30.00 pending.
     */
    private void ShowInfoTicket() {
        if (TICKET != null) {
            Log.v("pCobro", "ShowInfoTicket CALLED");

            // The fraccionar action state depends only on the bare header amount; tips and fees
            // are added afterwards.
            Float fImporteTicket = TICKET.GetCabecera().getImporte();

            if(fImporteTicket <= 0 && ACTION_FRACCIONAR != null) {
                ACTION_FRACCIONAR.setIsEnabled(false);
                if (ABAR != null) ABAR.UpdateMenu();
            } else {
                if(ACTION_FRACCIONAR != null) {
                    ACTION_FRACCIONAR.setIsEnabled(true);
                    if (ABAR != null) ABAR.UpdateMenu();
                }
            }

            //No fraccionar en regimen fiscal belga
            if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
                if(ACTION_FRACCIONAR != null) {
                    ACTION_FRACCIONAR.setIsEnabled(false);
                    if (ABAR != null) ABAR.UpdateMenu();
                }
            }

            fImporteTicket += getTipValue() + getFeeValue(); //Le sumamos la propina y la comision porque esta informacion hay que mostrarla tambien
            String Ticket_Val;
            Ticket_Val = nFormat.format(fImporteTicket * currencyConversion);
            val_importeTicket.setText(Ticket_Val);

            float factual = 0;
            if (TICKET != null) {
                for (sdTicketPago CPAGOT : TICKET.GetPagosTicket())
                    if (!pBasics.isEquals(CPAGOT.getEstado(), "D")) {
                        if (!isPropina(CPAGOT.getMedioPago()) && !isFee(CPAGOT.getMedioPago()))
                            factual += CPAGOT.getImporte();
                    }
            }

            String Cobrado_Val;
            Cobrado_Val = nFormat.format(factual * currencyConversion);
            val_importeCobrado.setText(Cobrado_Val);
            // The sign picks the panel: negative means money is still owed; zero or positive means
            // the ticket is covered, with zero showing a return of 0.
            float flack = (factual * currencyConversion) - (fImporteTicket * currencyConversion);
            if (flack < 0) {

                if (findViewById(R.id.ll_totalpendiente) != null)
                    findViewById(R.id.ll_totalpendiente).setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablepaymentregionpending", "")));

                lit_importePendiente.setText(R.string.Falta_por_Pagar_);
                lit_importePendiente.setTextColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "paymentpendingtextcolor", ""));

                val_importePendiente.setTextColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "paymentpendingtextcolor", ""));
                val_importePendiente.setText(nFormat.format(Math.abs(flack)));

            } else {
                if (findViewById(R.id.ll_totalpendiente) != null)
                    findViewById(R.id.ll_totalpendiente).setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablepaymentregioncovered", "")));

                lit_importePendiente.setText(R.string.Total_a_Devolver_);
                lit_importePendiente.setTextColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "paymentcompletedtextcolor", ""));

                val_importePendiente.setTextColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "paymentcompletedtextcolor", ""));

                // The return amount is recomputed from the same lines without currencyConversion
                // and formatted with cMain.nFormat instead of nFormat.
                float famount = TICKET.GetCabecera().getImporte();
                float block;
                famount += getTipValue() + getFeeValue();

                float factual1 = 0;
                if (TICKET != null) {
                    for (sdTicketPago CPAGOT : TICKET.GetPagosTicket())
                        if (!pBasics.isEquals(CPAGOT.getEstado(), "D")) {
                            if (!isPropina(CPAGOT.getMedioPago()) && !isFee(CPAGOT.getMedioPago()))
                                factual1 += CPAGOT.getImporte();
                        }
                }

                block = factual1 - famount;

                val_importePendiente.setText(cMain.nFormat.format(Math.abs(block)));
            }
            // Keeps the VFD in step with the screen.
            VFD_Preview();
        } else {
            if (findViewById(R.id.ll_totalpendiente) != null)
                findViewById(R.id.ll_totalpendiente).setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablepaymentregionpending", "")));
            val_importeTicket.setText("");
            val_importeCobrado.setText("");
            val_importePendiente.setText("");
            lit_importePendiente.setText(R.string.Falta_por_Pagar_);
            lit_importePendiente.setTextColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "paymentpendingtextcolor", ""));

            val_importePendiente.setTextColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "paymentpendingtextcolor", ""));
            VFD_Clear();
        }
    }

    /**
     * Type P from cPersistMedios marks a tip method.
     */
    private boolean isPropina(String mp) {
        if (pBasics.isEquals(cPersistMedios.getTipo(mp), "P"))
            return true;
        return false;
    }

    /**
     * Type F from cPersistMedios marks a fee method.
     */
    private boolean isFee(String mp) {
        if (pBasics.isEquals(cPersistMedios.getTipo(mp), "F"))
            return true;
        return false;
    }

    /**
     * Amount still owed in the display currency: positive means owed, negative overpaid, zero
     * exact. Due is the header amount plus active tips and fees, converted and rounded through
     * pBasics.round with 10 to the power of cMain.currencyDecimals. Paid is the sum of active
     * ordinary lines, converted but not rounded. Example with conversion 1: amount 42.50 and cash
     * 50.00 give -7.50.
     */
    private float getPendiente() {
        float fImporteTicket = 0;
        float fImportePropina = 0;
        float fImporteComision = 0;

        if (TICKET == null)
            return 0;

        for (sdTicketPago CPAGOT : TICKET.GetPagosTicket())
            if (!pBasics.isEquals(CPAGOT.getEstado(), "D")) {
                if (!isPropina(CPAGOT.getMedioPago()) && !isFee(CPAGOT.getMedioPago()))
                    fImporteTicket += CPAGOT.getImporte();
                else if (isPropina(CPAGOT.getMedioPago()))
                    fImportePropina += CPAGOT.getImporte();
                else if (isFee(CPAGOT.getMedioPago()))
                    fImporteComision += CPAGOT.getImporte();
            }

        // Only the paid side is converted here; the due side is converted below, together with
        // tips and fees.
        fImporteTicket *= currencyConversion;

        // Tips and fees count on the due side only; lines of those types never reduce what is
        // owed.
        float factual2 = pBasics.round(((TICKET.GetCabecera().getImporte() + fImportePropina + fImporteComision) * currencyConversion), pBasics.pow(10.0, cMain.currencyDecimals));

        return factual2 - fImporteTicket;
    }

    /**
     * Turns a payment-method tap into a line. The keypad value is the amount, or a voucher code
     * for voucher methods, and an empty keypad means the pending amount. Type A needs a customer,
     * V issues or redeems vouchers, R multiplies a unit count by the method's rate, P adds one tip
     * and F adds a manual fee. Other types may first add an automatic fee. The keypad is cleared
     * on every path except after declining the maximum-tip question.
     */
    private void AddLineaPago(String MEDIO) {

        String tipoMedio = cPersistMedios.getTipo(MEDIO);

        // A method unknown to cPersistMedios adds nothing.
        if (tipoMedio == null) {
            CBOTONERACOBRO.clearValue();
            return;
        }

        // Type A is a deferred payment and needs a customer on the ticket.
        if (pBasics.isEquals(tipoMedio, "A")) {
            if (!pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getCliente())) {
                pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString("No puede aplicar una forma de pago aplazada si no tiene un cliente asignado al ticket."));
                CBOTONERACOBRO.clearValue();
                return;
            }
        }

        // VALOR serves only as the voucher code for V methods; a non-numeric keypad leaves it at
        // 0.
        double VALOR = 0;

        try {
            VALOR = Double.valueOf(CBOTONERACOBRO.getValueAsString());
        } catch (Exception ex) {

        }

        // Vouchers: with nothing owed, none can be used. When the ticket is overpaid, the excess
        // can be issued as a new voucher. When money is owed, the keypad must hold the code of a
        // voucher to redeem.
        if (pBasics.isEquals(tipoMedio, "V")) {

            // Rendimos vale
            float vPendiente = getPendiente();

            // An exact payment leaves no room for a voucher in either direction.
            if (vPendiente == 0) {
                // No se puede utilizar vale
                pMessage.ShowMessage(this.context,
                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.No_se_puede_utilizar_la_formade_pago_VALE_el_tickets_de_cobro_exacto_));

                CBOTONERACOBRO.clearValue();
                return;
            } else if (vPendiente < 0) {
                // Generar vale
                String MsgCaption = cCommon.getLanguageString(R.string.Informacion_al_usuario);
                String MsgText = cCommon.getLanguageString(R.string._Desea_finalizar_el_ticket__imprimirlo_y_generar_un_vale_de);

                // The offered voucher value is the overpayment: a pending amount of -7.50 offers
                // 7.50.
                MsgText = MsgText + " " + nFormat.format(Math.abs(getPendiente())) + "?";
                pQuestion vQ = new pQuestion(MsgCaption, MsgText, this.context);

                if (vQ.Run()) {
                    // The voucher line carries the overpayment as a positive amount, and
                    // doFinalizar receives it as ELVALE.
                    sdTicketPago vTP = CLINEASCOBRO.AddProductoVale(MEDIO, -vPendiente);
                    doFinalizar(vTP);
                    CBOTONERACOBRO.clearValue();
                    ShowInfoTicket();
                } else {
                    CBOTONERACOBRO.clearValue();
                }
                return;
            } else if (vPendiente > 0) {
                // Utilizar vale
                if (VALOR == 0) {
                    pMessage.ShowMessage(
                            this.context,
                            cCommon.getLanguageString(R.string.Informacion_al_usuario),
                            cCommon.getLanguageString(R.string.Introduza_antes_el_codigo_del_vale_a_utilizar_));

                    CBOTONERACOBRO.clearValue();
                    return;
                } else {
                    // The numeric code is split into register, document, kind and legacy flag to
                    // look the voucher up. A non-numeric document becomes 0.
                    cTicket.zTicket.ValeStruct VS = cTicket.getzTicket().DesglosaCodigoVale(VALOR);

                    final cDBTicket.cCommGetValeData vCVasync = new cDBTicket.cCommGetValeData();
                    vCVasync.TRAINING = cMain.TRAINING;
                    vCVasync.CAJA = VS.CAJA;
                    try {
                        vCVasync.CODIGO = Integer.valueOf(VS.DOCUMENTO);
                    } catch (Exception e) {
                        vCVasync.CODIGO = 0;
                    }
                    vCVasync.TIPO = Integer.valueOf(VS.KIND);
                    vCVasync.LEGACY = VS.LEGACY;

                    cDBTicket.cCommGetVale vAsync = new cDBTicket.cCommGetVale();

                    vAsync.SetOncCommGetValeCompleted(new cDBTicket.OncCommGetValeCompleted() {
                        @Override
                        public void onCompleted(syTickets.syResult result, sdTicketPago payment) {

                            // A found voucher is refused if any non-D line of this ticket already
                            // carries the same recomposed code. Otherwise its full TotalRecibido
                            // is added as a redemption line.
                            if (payment != null) {
                                // Comprobamos que no se haya utilizado
                                String CODIGOVALE = cTicket.getzTicket().ComponeCodigoVale(VS.KIND, VS.CAJA, Double.valueOf(VS.DOCUMENTO));

                                boolean DUPPLICATED = false;
                                for (sdTicketPago TP : TICKET.GetPagosTicket()) {
                                    if (pBasics.isEquals(TP.getVale(), CODIGOVALE))
                                        if (!pBasics.isEquals(TP.getEstado(), "D")) {
                                            DUPPLICATED = true;
                                            break;
                                        }
                                }

                                // A voucher already used on this ticket is refused with a message.
                                if (DUPPLICATED) {
                                    // Vale utilizado
                                    pMessage.ShowMessage(
                                            pCobro.this.context,
                                            cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                            cCommon.getLanguageString(R.string.Vale_ya_utilizado_));
                                    return;
                                }

                                // The voucher's whole value is used, even when it exceeds the
                                // pending amount.
                                CLINEASCOBRO.AddProductoUsoVale(MEDIO, payment.getTotalRecibido(), CODIGOVALE);
                                CBOTONERACOBRO.clearValue();
                                ShowInfoTicket();
                            } else {
                                // Vale no localizado
                                pMessage.ShowMessage(
                                        pCobro.this.context,
                                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                        cCommon.getLanguageString(R.string.Vale_no_localizado_));

                                CBOTONERACOBRO.clearValue();
                            }

                        }
                    });

                    // The lookup runs asynchronously; the keypad is cleared right below and again
                    // in the callback.
                    vAsync.execute(vCVasync);
                }
                CBOTONERACOBRO.clearValue();
                return;
            }
        }

        // For non-voucher methods, the keypad value is read as a float.
        float FVALUE = CBOTONERACOBRO.getValueAsFloat();

        if (pBasics.isEquals(tipoMedio, "R")) {
            // caso de que el valor leido sea 0, entonces ponemos un 1, sino calculamos su importe en función del cambio del dia
            if (FVALUE == 0) FVALUE = 1;
            // Example: a rate of 1.10 and a keypad value of 20 give 22.00; an empty keypad counts
            // as one unit and gives 1.10.
            FVALUE = FVALUE * cPersistMedios.getValor(MEDIO);
        } else if (FVALUE == 0) {
            // An empty keypad pays exactly the pending amount; for example, 12.40 still owed adds
            // a line of 12.40. Tips are excluded, so they never default to the whole balance.
            if (!pBasics.isEquals(tipoMedio, "P"))
                FVALUE = getPendiente();
        }

        // Caso especial PROPINA
        if (pBasics.isEquals(cTicket.getTipoMedio(MEDIO), "P")) {
            // An explicit tip amount is allowed once per ticket. Amounts above GetMaxReomendedTip
            // need confirmation, and declining leaves the keypad as it is.
            if (FVALUE != 0) {

                if (isTipEntered()) {
                    pMessage.ShowMessage(
                            this.context,
                            cCommon.getLanguageString(R.string.Informacion_al_usuario),
                            cCommon.getLanguageString(R.string.Solo_se_permite_una_linea_de_tipo_propina_));
                    CBOTONERACOBRO.clearValue();
                    return;
                } else {

                    if (Math.abs(FVALUE) > Math.abs(GetMaxReomendedTip(TICKET))) {
                        String MsgCaption = cCommon.getLanguageString(R.string.Informacion_al_usuario);
                        String MsgText = cCommon.getLanguageString("MAX_TIP_REACHED");
                        pQuestion vQ = new pQuestion(MsgCaption, MsgText, this.context);

                        if (!vQ.Run())
                            return;
                    }

                    CLINEASCOBRO.AddProducto(MEDIO, FVALUE, CURRENTDIVISA);
                    CBOTONERACOBRO.clearValue();
                    ShowInfoTicket();
                }

            } else {
                if (FVALUE == 0) {
                    if (isTipEntered()) {
                        pMessage.ShowMessage(
                                this.context,
                                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(R.string.Solo_se_permite_una_linea_de_tipo_propina_));
                        CBOTONERACOBRO.clearValue();
                        return;
                    } else {

                        // With an empty keypad and an overpayment, the excess can become the tip
                        // and the ticket is charged at once. Example: 7.50 overpaid adds a tip of
                        // 7.50 and calls doFinalizar.
                        if (getPendiente() < 0) {
                            // existe sobrante

                            String MsgCaption = cCommon.getLanguageString(R.string.Informacion_al_usuario);
                            String MsgText = cCommon.getLanguageString(R.string._Desea_aplicar_el_sobrante_de);
                            MsgText = MsgText + " " + nFormat.format(Math.abs(getPendiente())) + " " + cCommon.getLanguageString(R.string.a_propina__finalizar_el_ticket_e_imprimirlo_);
                            pQuestion vQ = new pQuestion(MsgCaption, MsgText, this.context);
                            if (vQ.Run()) {
                                if (Math.abs(getPendiente()) > Math.abs(GetMaxReomendedTip(TICKET))) {
                                    String MsgCaption2 = cCommon.getLanguageString(R.string.Informacion_al_usuario);
                                    String MsgText2 = cCommon.getLanguageString("MAX_TIP_REACHED");
                                    pQuestion vQ2 = new pQuestion(MsgCaption2, MsgText2, this.context);

                                    if (!vQ2.Run()) {
                                        return;
                                    }
                                }

                                // -getPendiente() turns the overpayment into a positive tip
                                // amount.
                                CLINEASCOBRO.AddProducto(MEDIO, -getPendiente(), CURRENTDIVISA);
                                doFinalizar(null);
                                CBOTONERACOBRO.clearValue();
                                ShowInfoTicket();
                            } else {
                                CBOTONERACOBRO.clearValue();
                            }
                        } else {
                            // With no overpayment, the automatic percentage tip is tried instead.
                            SetPropina();
                            CBOTONERACOBRO.clearValue();
                        }
                    }

                }
            }
        } else if(pBasics.isEquals(cTicket.getTipoMedio(MEDIO),"F")){
        	// A manual fee needs an explicit non-zero amount; the pending amount is never used
        	// here.
        	float MyAmount = CBOTONERACOBRO.getValueAsFloat();
            if(MyAmount != 0){
                CLINEASCOBRO.AddProducto(MEDIO, MyAmount, CURRENTDIVISA);
                CBOTONERACOBRO.clearValue();
            } else {
                pMessage.ShowMessage(
                        this.context,
                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString("NO_FEE_WITHOUT_VALUE"), pEnum.MensajeKind.Alert);
                CBOTONERACOBRO.clearValue();
            }

        } else {
            // Zero amounts add nothing. When fees are on, no manual fee exists and the method
            // requires one, the fee line is added first and the amount is recomputed by the same
            // rules, so an empty keypad also covers the fee. Example: with 100.00 owed and a fee
            // of 3.00 on 100.00, a 3.00 fee line is added and then a 103.00 line, the pair that
            // the deletion listener later matches.
            if (FVALUE != 0) {

                // Aplicación de fees
                if (cTicket.IsFeesEnabled() && !isManualFeeEntered() && cTicket.MustApplyFee(MEDIO, FVALUE)) {
                    String feePaymentMethod = cTicket.GetFeePaymentMethod();
                    // The fee is computed on the amount before recomputation, so with an empty
                    // keypad it is based on the pending amount without the fee.
                    float feeAmount = cTicket.GetFeeCalculatedAmount(MEDIO, FVALUE);

                    // The fee line is added before the payment line.
                    CLINEASCOBRO.AddProducto(feePaymentMethod, feeAmount, CURRENTDIVISA);

                    FVALUE = CBOTONERACOBRO.getValueAsFloat();

                    if (pBasics.isEquals(tipoMedio, "R")) {
                        // caso de que el valor leido sea 0, entonces ponemos un 1, sino calculamos su importe en función del cambio del dia
                        if (FVALUE == 0) FVALUE = 1;
                        FVALUE = FVALUE * cPersistMedios.getValor(MEDIO);
                    } else if (FVALUE == 0) {
                        if (!pBasics.isEquals(tipoMedio, "P"))
                            FVALUE = getPendiente();
                    }
                }

                if (CLINEASCOBRO != null)
                    CLINEASCOBRO.AddProducto(MEDIO, FVALUE, CURRENTDIVISA);
            }
            CBOTONERACOBRO.clearValue();
        }
    }

    /**
     * Highest tip accepted without asking: the header amount rounded to a whole number, times
     * TIPS_PORCENTAJEAVISO percent. Example: 84.60 rounds to 85, and "15" gives 12.75. An empty or
     * non-numeric setting returns 999999999, which no normal tip reaches.
     */
    double GetMaxReomendedTip(sdTicket TICKET) {
        double result = Math.round(TICKET.GetCabecera().getImporte());

        String v = gsConfigData.GetConfig("CLNT", "TIPS_PORCENTAJEAVISO");
        if (!pBasics.isNotNullAndEmpty(v))
            return 999999999;
        else {
            double vP;
            try {
                vP = Double.valueOf(v);
            } catch (Exception ex) {
                return 999999999;
            }

            return result * vP / 100;
        }
    }

    /**
     * Only DEVOLUIVA is handled. It opens a form for that customer code, prefilled from the
     * ticket's DEVOLUIVA_CUSTOMER info-extra. While the form is open cAMS00 is set, so scanner and
     * card input go to it.
     */
    private void AddOtherAction(String ActionKey) {

        if (pBasics.isEquals("DEVOLUIVA", ActionKey)) {
            // Each call creates a new form and replaces any previous reference.
            cAMS00 = new cCobroDevoluiva(this.context, this.context);
            if (TICKET.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER") != null)
                cAMS00.CodigoActual = TICKET.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER").getValor();
            cAMS00.setCardCaption(cCommon.getLanguageString(R.string.devoluiva_customer));
            cAMS00.setCardKind(pEnum.CardKind.Unbound);
            cAMS00.setCardParent(this.context);
            cAMS00.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
                @Override
                public Boolean ValueButtonClick(Object sender, int ButtonIndex, ArrayList<String> ValuesEntered) {
                    // The first button stores a non-empty value as the customer and sets
                    // DEVOLUIVA_LINKED to N. An empty value, or any other button, offers to remove
                    // an existing link after a warning.
                    if (ButtonIndex == 0) {
                        if (pBasics.isNotNullAndEmpty(cAMS00.GetCurrentValue())) {
                            TICKET.SetInfoExtraTicket("DEVOLUIVA_CUSTOMER", cAMS00.GetCurrentValue());
                            TICKET.SetInfoExtraTicket("DEVOLUIVA_LINKED", "N");
                            CLINEASCOBRO.GetAdapter().notifyDataSetChanged();
                        } else if (TICKET.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER") != null) {
                            // Pregunte si eliminar la asociación
                            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Esta_operacion_no_se_puede_deshacer_), cCommon.getLanguageString(R.string._Desea_eliminar_la_asignacion_de_customer_devoluiva), pCobro.this.context, new pQuestion.OnDialogResult() {
                                @Override
                                public void onResult(Object Sender, pQuestion.DialogResult R) {
                                    if (R == pQuestion.DialogResult.OK) {
                                        TICKET.DeleteInfoExtraTicket("DEVOLUIVA_CUSTOMER");
                                        TICKET.DeleteInfoExtraTicket("DEVOLUIVA_LINKED");
                                        CLINEASCOBRO.GetAdapter().notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    } else {
                        if (TICKET.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER") != null) {
                            // Pregunte si eliminar la asociación
                            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Esta_operacion_no_se_puede_deshacer_), cCommon.getLanguageString(R.string._Desea_eliminar_la_asignacion_de_customer_devoluiva), pCobro.this.context, new pQuestion.OnDialogResult() {
                                @Override
                                public void onResult(Object Sender, pQuestion.DialogResult R) {
                                    if (R == pQuestion.DialogResult.OK) {
                                        TICKET.DeleteInfoExtraTicket("DEVOLUIVA_CUSTOMER");
                                        TICKET.DeleteInfoExtraTicket("DEVOLUIVA_LINKED");
                                        CLINEASCOBRO.GetAdapter().notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    }
                    // Cleared after any button, so scanned input goes back to the keypad or the
                    // customer lookup.
                    cAMS00 = null;
                    return true;
                }
            });
            cAMS00.CreateLayout("main");
        }
    }

    /**
     * The spinner is hidden, so this click is the only way its selection dialog appears.
     */
    private void DivisaAction() {
        spinDivisa.performClick();
    }

    /*
     * Fin de Cambiar divisa
     */

    /*
     * Función Dividir Ticket
     */
    private void DividirTicket() {

        // Example: amount 90.00 with no tips or fees and 4 typed gives 22.50 per diner, stored as
        // DividirEntre 4 and TotalDividir 22.50. Zero or a negative value hides the panel and
        // resets both fields to 0. The keypad is cleared either way.
        float v = CBOTONERACOBRO.getValueAsFloat();
        if (v > 0) {
            findViewById(R.id.cobro_lydividir).setVisibility(View.VISIBLE);
            val_dividirTicket
                    .setText(cCommon.getLanguageString(R.string.El_importe_a_pagar_por_cada_uno_de_los) +
                            " " +
                            new DecimalFormat("0", psCommon.siodroidDecimalFormatSymbols)
                                    .format(v) +
                            " "
                            + cCommon.getLanguageString(R.string.comensales_es_)
                            + " "
                            + cMain.nFormat.format((TICKET.GetCabecera().getImporte().floatValue()
                            + getTipValue().floatValue() + getFeeValue().floatValue()) / v));

            if (TICKET != null && TICKET.GetCabecera() != null) {
                TICKET.GetCabecera().setDividirEntre(v);
                TICKET.GetCabecera().setTotalDividir((TICKET.GetCabecera().getImporte() + getTipValue() + getFeeValue()) / v);
            }

        } else {
            findViewById(R.id.cobro_lydividir).setVisibility(View.GONE);
            val_dividirTicket.setText("");
            if (TICKET != null && TICKET.GetCabecera() != null) {
                TICKET.GetCabecera().setDividirEntre(0f);
                TICKET.GetCabecera().setTotalDividir(0f);
            }
        }
        CBOTONERACOBRO.clearValue();
    }
;

	/**
	 * Sets the display currency. CURRENTDIVISA keeps the raw argument, possibly null, and is
	 * passed with every line added. An empty code falls back to CLNT/DIVISA. If that is empty too,
	 * or the code has no tm_Divisas row, the device locale's currency is used with conversion 1.
	 * Otherwise symbol, side, decimals and conversion come from the row, and the base currency
	 * CLNT/DIVISA always converts at 1.
	 */
	protected void UseDivisa(String divisa) {
		CURRENTDIVISA = divisa;

		if (!pBasics.isNotNullAndEmpty(divisa))
			divisa = gsConfigData.GetConfig("CLNT", "DIVISA");

		// The base currency code, compared below to force conversion 1.
		String DIVISAEUROS = gsConfigData.GetConfig("CLNT", "DIVISA");

		if (!pBasics.isNotNullAndEmpty(divisa)) {
			// Default as phone:
			int decimales = NumberFormat.getCurrencyInstance().getCurrency().getDefaultFractionDigits();
			// Decimal counts 0 to 3 pick a pattern with that many places; any other count uses 2.
			// The symbol is quoted, so DecimalFormat prints it literally after the number.
			switch (decimales) {
				case 0:
					currencyFormat = "#,###,##0'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
					break;
				case 1:
					currencyFormat = "#,###,##0.0'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
					break;
				case 2:
					currencyFormat = "#,###,##0.00'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
					break;
				case 3:
					currencyFormat = "#,###,##0.000'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
					break;
				default:
					currencyFormat = "#,###,##0.00'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
					break;
			}
			currencyDecimals = NumberFormat.getCurrencyInstance().getCurrency().getDefaultFractionDigits();
			currencySymbol = NumberFormat.getCurrencyInstance().getCurrency().getSymbol();
			currencyDerecha = true;
			currencyConversion = 1;
		}
		else {
			// Coge los mil y un simbolos de divisa
			gsGenericDataSource tmp = new gsGenericDataSource(null);
			tmp.setConnectionId("main");
			// Single quotes in the code are doubled, so the code stays one SQL string literal.
			tmp.setQuery("SELECT * FROM tm_Divisas where Codigo = '" + divisa.replace("'", "''") + "'");
			tmp.ActivateDataConnection(false);
			// A code with no row falls back to the device locale.
			if (tmp.GetCursor().getCursor().getCount() > 0)
			{
				tmp.GetCursor().moveToFirst();
				// Derecha S puts the symbol after the number; any other value puts it before.
				// Example: Decimales 2, symbol $ and Derecha N give the pattern '$'#,###,##0.00,
				// so 1234.5 prints as $1,234.50, using the grouping and decimal characters of
				// psCommon.siodroidDecimalFormatSymbols.
				if (pBasics.isEquals(tmp.GetCursor().getCursor().getString(tmp.GetCursor().getCursor().getColumnIndex("Derecha")), "S")) {
					int decimales = tmp.GetCursor().getCursor().getInt(tmp.GetCursor().getCursor().getColumnIndex("Decimales"));
					switch (decimales) {
						case 0:
							currencyFormat = "#,###,##0'" + tmp.GetCursor().getCursor().getString(tmp.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'";
							break;
						case 1:
							currencyFormat = "#,###,##0.0'" + tmp.GetCursor().getCursor().getString(tmp.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'";
							break;
						case 2:
							currencyFormat = "#,###,##0.00'" + tmp.GetCursor().getCursor().getString(tmp.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'";
							break;
						case 3:
							currencyFormat = "#,###,##0.000'" + tmp.GetCursor().getCursor().getString(tmp.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'";
							break;
						default:
							currencyFormat = "#,###,##0.00'" + tmp.GetCursor().getCursor().getString(tmp.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'";
							break;
					}
					currencyDerecha = true;
				} else {
					int decimales = tmp.GetCursor().getCursor().getInt(tmp.GetCursor().getCursor().getColumnIndex("Decimales"));
					switch (decimales) {
						case 0:
							currencyFormat = "'" + tmp.GetCursor().getCursor().getString(tmp.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'#,###,##0";
							break;
						case 1:
							currencyFormat = "'" + tmp.GetCursor().getCursor().getString(tmp.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'#,###,##0.0";
							break;
						case 2:
							currencyFormat = "'" + tmp.GetCursor().getCursor().getString(tmp.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'#,###,##0.00";
							break;
						case 3:
							currencyFormat = "'" + tmp.GetCursor().getCursor().getString(tmp.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'#,###,##0.000";
							break;
						default:
							currencyFormat = "'" + tmp.GetCursor().getCursor().getString(tmp.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'#,###,##0.00";
							break;
					}
					currencyDerecha = false;
				}
				currencySymbol = tmp.GetCursor().getCursor().getString(tmp.GetCursor().getCursor().getColumnIndex("Simbolo"));
				// Conversion multiplies base amounts for display; for example, 1.10 shows a 10.00
				// total as 11.00.
				currencyConversion = tmp.GetCursor().getCursor().getFloat(tmp.GetCursor().getCursor().getColumnIndex("Conversion"));
			}
			else
			{
				// Default as phone:
				int decimales = NumberFormat.getCurrencyInstance().getCurrency().getDefaultFractionDigits();
				switch (decimales) {
					case 0:
						currencyFormat = "#,###,##0'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
						break;
					case 1:
						currencyFormat = "#,###,##0.0'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
						break;
					case 2:
						currencyFormat = "#,###,##0.00'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
						break;
					case 3:
						currencyFormat = "#,###,##0.000'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
						break;
					default:
						currencyFormat = "#,###,##0.00'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
						break;
				}
				currencyDecimals = NumberFormat.getCurrencyInstance().getCurrency().getDefaultFractionDigits();
				currencySymbol = NumberFormat.getCurrencyInstance().getCurrency().getSymbol();
				currencyDerecha = true;
				currencyConversion = 1;
			}
			// The data source is closed and destroyed once the row has been read.
			tmp.CloseDataConnection();
			tmp.Destroy();
		}

		// The base currency never converts, whatever its row says.
		if (pBasics.isEquals(divisa, DIVISAEUROS))
			currencyConversion = 1;

		InitializeConverters(
				currencyFormat,
				currencyDecimals,
				currencySymbol,
				currencyDerecha);
	}
	/**
	 * Rebuilds every formatter with psCommon.siodroidDecimalFormatSymbols. Only nFormat depends on
	 * the currency; the others use fixed patterns.
	 */
	private void InitializeConverters(String currencyFormat, int currencyDecimals, String currencySymbol, boolean currencyDerecha){
		// Lo primero asegurarse de que están todos inicializados!!
		dFormat = new DecimalFormat("000000", psCommon.siodroidDecimalFormatSymbols);
		uFormat = new DecimalFormat("0.000", psCommon.siodroidDecimalFormatSymbols);
		notCurrecyFormat = new DecimalFormat("#,##0.00", psCommon.siodroidDecimalFormatSymbols);
		value_0dec = new DecimalFormat("#,##0", psCommon.siodroidDecimalFormatSymbols);
		value_1dec = new DecimalFormat("#,##0.0", psCommon.siodroidDecimalFormatSymbols);
		value_2dec = new DecimalFormat("#,##0.00", psCommon.siodroidDecimalFormatSymbols);
		value_3dec = new DecimalFormat("#,##0.000", psCommon.siodroidDecimalFormatSymbols);
		// nFormat uses the pattern built in UseDivisa, so its symbol and decimals follow the
		// chosen currency.
		nFormat = new DecimalFormat(currencyFormat, psCommon.siodroidDecimalFormatSymbols);

		this.currencyDecimals = currencyDecimals;
		this.currencyFormat = currencyFormat;
		this.currencySymbol = currencySymbol;
		this.currencyDerecha = currencyDerecha;
	}

	/**
	 * Picks the service type for a new charge: the ticket's own type, else
	 * CAJA/TIPOSERVICIOPORDEFECTO, else the first POS entry. Only the ticket's own type is applied
	 * without a tariff change.
	 */
	private void AutoCalculateTipoServicio()
	{
		if (RECOBRO)
			return;

		if (TICKET == null)
			return;

		// Nothing happens when no POS service types exist.
		if (cPersistTiposServicio.GetTiposServicioCount(cPersistTiposServicio.AmbitoEnum.pos) > 0) {
			// Primero - Ver si ya lo trae del tpv
			if (pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getTipoServicio()))
			{
				// The ticket already has a type, so it is shown and stored without recalculating
				// prices.
				SeleccionaTipoServicioVisual(TICKET.GetCabecera().getTipoServicio());
				ServicioTicketChanged(TICKET.GetCabecera().getTipoServicio(), false);
			}
			else {
				// Segundo - Ver el tipo de servicio por defecto
				String servicioPorDefecto = gsConfigData.GetConfig("CAJA", "TIPOSERVICIOPORDEFECTO");
				if (pBasics.isNotNullAndEmpty(servicioPorDefecto)) {
					SeleccionaTipoServicioVisual(servicioPorDefecto);
					ServicioTicketChanged(servicioPorDefecto, true);
				} else {

					// y por último si no hay nada.... El primero que coja la tabla :D
					String nombreEnPantalla = cPersistTiposServicio.GetTiposServicio(cPersistTiposServicio.AmbitoEnum.pos)[0];
					SeleccionaTipoServicioVisual(nombreEnPantalla);
					ServicioTicketChanged(nombreEnPantalla, true);
				}
			}
		}
	}

	/**
	 * Picks the ticket type again only when the customer or amount has changed since the last run.
	 * It uses the default type for this ticket if there is one, else the current type if it is
	 * still valid (with its series corrected), else the first valid type. Example: setting a
	 * customer for whom the current type is not valid applies the first valid type.
	 */
	private void AutoCalculateTipoTicket() {
		if (RECOBRO)
			return;

		if (TICKET == null)
			return;

		// With the same customer and amount as last time the method returns without changes, so a
		// type chosen by the user stays until either one changes.
		if (!pBasics.isEquals(LAST_CUSTOMER, TICKET.GetCabecera().getCliente()) ||
				LAST_AMOUNT != TICKET.GetCabecera().getImporte().floatValue()) {
			LAST_CUSTOMER = TICKET.GetCabecera().getCliente();
			LAST_AMOUNT = TICKET.GetCabecera().getImporte().floatValue();

			if (CTIPOSTICKET != null)
				CTIPOSTICKET.SetTicket(TICKET);

			// A type flagged as default for this ticket takes precedence over the current one.
			String primerTipoTicketPorDefecto = cPersistTiposTicket.getDefaultTipo(TICKET);
			if (pBasics.isNotNullAndEmpty(primerTipoTicketPorDefecto)) {
				SeleccionaTipoTicketVisual(primerTipoTicketPorDefecto);
				TipoTicketChanged(primerTipoTicketPorDefecto);
			} else {

				String nombrePantalla = TICKET.GetCabecera().getTipoTicket();

				ArrayList<cPersistTiposTicket.cTipoTicket> tiposTicketValidados = cPersistTiposTicket.getTiposTicket(TICKET);
				boolean encontrado = false;

				if (tiposTicketValidados != null)
					for (cPersistTiposTicket.cTipoTicket tp: tiposTicketValidados)
						if (pBasics.isEquals(tp.codigo, nombrePantalla)) {
							encontrado = true;
							break;
						}

				// A current type that is still valid is kept, and its series is corrected if
				// needed.
				if (encontrado) {
					String serieTipoTicket = cPersistTiposTicket.getSerie(nombrePantalla);
					if (!pBasics.isEquals(serieTipoTicket, TICKET.GetCabecera().getSerieFiscal()))
						// Meter serie correcta!
						TICKET.GetCabecera().setSerieFiscal(serieTipoTicket);

					SeleccionaTipoTicketVisual(nombrePantalla);
					TipoTicketChanged(nombrePantalla);
				}
				else if (tiposTicketValidados != null && tiposTicketValidados.size() > 0) {
					// Type and series are set together inside the header's Freeze and UnFreeze, so
					// TipoTicketChanged then finds them already equal and ends with
					// UnFreezeNoRecalc.
					TICKET.GetCabecera().Freeze();
					TICKET.GetCabecera().setTipoTicket(tiposTicketValidados.get(0).codigo);
					TICKET.GetCabecera().setSerieFiscal(cPersistTiposTicket.getSerie(tiposTicketValidados.get(0).codigo));
					TICKET.GetCabecera().UnFreeze();

					SeleccionaTipoTicketVisual(tiposTicketValidados.get(0).codigo);
					TipoTicketChanged(tiposTicketValidados.get(0).codigo);
				}

			}
		}
	}

	/**
	 * Updates whichever widget this screen size created; the other reference is null.
	 */
	private void SeleccionaTipoTicketVisual(String codigo) {
		if (CTIPOSTICKET != null)
			CTIPOSTICKET.SetSurrentSelection(codigo);

		if (BUTTON_TIPOTICKET != null)
			BUTTON_TIPOTICKET.setText(cPersistTiposTicket.getNombre(codigo));
	}

	/**
	 * Same as SeleccionaTipoTicketVisual, for the service type.
	 */
	private void SeleccionaTipoServicioVisual(String codigo) {
		if (CTIPOSSERVICIO != null)
			CTIPOSSERVICIO.SetSurrentSelection(codigo);

		if (BUTTON_TIPOSERVICIO != null)
			BUTTON_TIPOSERVICIO.setText(cPersistTiposServicio.GetTipoServicioNombreInternal(codigo));
	}

	protected void doOption(String command) { }

	@Override
	protected void MenuCreated() { }

	/**
	 * Sends the ticket as a JSON attachment after confirmation. The creator photo is taken out
	 * before Gson serializes the ticket and put back right after, so its bytes stay out of the
	 * file. Writing the file and sending it run on a worker thread, and the success toast is
	 * posted back to the main looper.
	 */
	@Override
	protected void SendTicketJson() {
		if (TICKET != null) {
			pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),
					cCommon.getLanguageString("Enviar_Zs_Emailticket"),context);

			question.setOnDialogResult(new pQuestion.OnDialogResult() {
				@Override
				public void onResult(Object sender, pQuestion.DialogResult dialogResult) {
					if (dialogResult == pQuestion.DialogResult.OK) {
						// The photo bytes are kept aside and restored, so the in-memory ticket
						// ends unchanged.
						byte[] fotoConserve = TICKET.GetCabecera().getUsuarioCreacion_Foto();
						TICKET.GetCabecera().setUsuarioCreacion_Foto(null);
						Gson gson = new GsonBuilder().setPrettyPrinting().create();
						// Serialization happens on the UI thread before the worker starts, so the
						// photo can be restored immediately.
						final String receiptString = gson.toJson(TICKET,sdTicket.class);
						TICKET.GetCabecera().setUsuarioCreacion_Foto(fotoConserve);

						// Writing the file and sending the email run on a worker
						// thread so the UI stays responsive during file I/O.
						Thread thread = new Thread() {
							@Override
							public void run() {
								// Example: ticket 1234 writes receipt_1234.json in the external
								// storage root.
								String filename = "receipt_" + String.valueOf(Double.valueOf(TICKET.GetCabecera().getNumticket().intValue()).intValue()) + ".json";
								String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
								File file = new File(path, filename);
								// Delete then create leaves an empty file, so the append-mode
								// writer writes only this JSON. Write errors are only logged, and
								// the email is still sent.
								file.delete();
								try {
									file.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}

								FileWriter fw = null;
								try {
									fw = new FileWriter(new File(path, filename), true);
									fw.write(receiptString);
									fw.flush();
									fw.close();
								} catch (IOException e) {
									Log.e("Exception", "File write failed: " + e.toString());
								}

								// Sent through the activity held in psCommon.context, which need
								// not be this one.
								ArrayList<File> listFiles = new ArrayList<File>();
								listFiles.add(new File(path, filename));
								((cSiodroidActivity) psCommon.context).SendEmailFileAttach("product@vendor.example", "JSON DE TICKET N\u00daMERO: " + String.valueOf(Double.valueOf(TICKET.GetCabecera().getNumticket().intValue()).intValue()), 
										"Se incluye el archivo JSON DE TICKET N\u00daMERO: " + String.valueOf(Double.valueOf(TICKET.GetCabecera().getNumticket().intValue()).intValue()), listFiles, true, new cSiodroidActivity.OnSendEmailSafeHandler() {
									@Override
									public void onSafe() {
										Handler uiHandler = new Handler(Looper.getMainLooper());

										uiHandler.post(new Runnable() {
											@Override
											public void run() {
												gsSioToast.ShowInformationToast("JSON DE TICKET ENVIADO");
											}
										});
									}
								});
							}
						};
						// The worker is started and not joined; the dialog callback returns at
						// once.
						thread.start();
					}
				}
			});
			// Sending starts only from the dialog's OK result.
			question.Run();
		}
	}
}
