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

    String currencySymbol;
    float currencyConversion;
    String currencyFormat;
    boolean currencyDerecha;
    int currencyDecimals;

    private String CAJA;
    private String ZONA;
    private String PUESTO;
    private Integer CODIGO;
    private sdTicket TICKET;
    private boolean RECOBRO;

    protected Intent callingIntent;

    private TextView val_importeTicket;
    private TextView lit_importePendiente;
    private TextView val_importePendiente;
    private TextView val_importeCobrado;
    private Button but_dividirTicket, BUTTON_TIPOTICKET, BUTTON_TIPOSERVICIO;
    private TextView val_dividirTicket;

    private DecimalFormat dFormat;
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

    CirclePageIndicator indicator;
    LinearLayout rootView;
    sliderPagerAdapter vPageAdapter;
    ViewPager vPager;

    private String FAMILIA = "";

    gsDeviceDRA DeviceDRA;
    gsDeviceWAN DeviceWAN;

    private Spinner spinDivisa;

    /**
     * Ticket changes can be reported from any thread, so the refresh is posted to the main looper
     * before touching views.
     */
    sdTicket.OnTicketListener OTLISTENER = new sdTicket.OnTicketListener() {
        @Override
        public void onTicketChanged(sdTicket Ticket) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    ShowInfoTicket();

                    AutoCalculateTipoTicket();
                }
            });
        }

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

    boolean ISKEYBOARDVISIBLE = false;

    RelativeLayout MAINLAYOUT = null;
    LinearLayout SUB8LAYOUT = null;

    String CCAADD = "";

    gsActionBar ABAR = null;

    gsAction ACTION_FRACCIONAR = null;

    gsDeviceSCN DeviceSCN;
    gsDeviceTEF DeviceTEF;
    gsDeviceVFD DeviceVFD;

    private int focusedPage = 0;

    LinearLayout[] LL = new LinearLayout[3];

    String CURRENTDIVISA = "";

    private String LAST_CUSTOMER = "jerlkhj23poflh";

    private double LAST_AMOUNT = 0.0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Activity State: onCreate()");

        super.onCreate(savedInstanceState);

        context = this;

        SetTitle(R.string.tituloventa);

        //Asignamos el help
        sHelpCaption = "Ayuda___Cobro";
        sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Tender);

        CAJA = getIntent().getStringExtra("CAJA");
        ZONA = getIntent().getStringExtra("ZONA");
        PUESTO = getIntent().getStringExtra("PUESTO");
        CODIGO = getIntent().getIntExtra("CODIGO", 0);
        RECOBRO = getIntent().getBooleanExtra("RECOBRO", false);

        cMain applicationContext = ((cMain) context.getApplicationContext());
        // The ticket is shared through a static field on cMain and may be null. The listener is
        // only attached when there is a ticket, and later code guards TICKET against null.
        TICKET = cMain.TICKET_COBRO;
        if (TICKET != null) TICKET.addOnTicketListener(OTLISTENER);

        InitializeDefaultDivisa();

        String IMPRACTIVA = gsConfigData.GetConfig("CAJA", "IMPRACTIVA");
        // An unset print flag defaults to "S". Forced printing always writes "S", whatever was
        // stored, so the key holds a value from here on.
        if (!pBasics.isNotNullAndEmpty(IMPRACTIVA)) IMPRACTIVA = "S";
        gsConfigData.SetConfig("CAJA", "IMPRACTIVA", cCommon.IsPrintingForced() ? "S" : IMPRACTIVA);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Both flags are cleared on every creation of the activity.
        IS_PROFORMA = false;
        IS_COBRANDO = false;

        // SetPropina dereferences CLINEASCOBRO and passes CURRENTDIVISA, so the screen and the
        // default currency must be set up before it runs.
        this.SetScreenView();

        this.SetActionBar();

        createNfcDispatchSystem();

        this.SetPropina();

        // Posted so both auto-calculations run after onCreate returns, not during view creation.
        Handler handlerUI = new Handler(Looper.getMainLooper());
        handlerUI.post(new Runnable() {
            public void run() {
                AutoCalculateTipoTicket();
                AutoCalculateTipoServicio();
            }
        });

    }

    /**
     * Returns true when any payment line not in state "D" uses a medio of type "P". It returns
     * false for a null or empty payment list, so lines moved to "D" by a split no longer count as
     * a tip.
     */
    private boolean HayTipInsertado() {
        boolean Resultado = false;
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

    private void SetPropina() {
        if (TICKET != null) {

            // Reopening the tender screen must not add a second automatic tip.
            if (HayTipInsertado()) return; // si ya tiene una propina, salimos

            // Automatic tip example: importe 50.0 with TIPS_PORCENTAJE "10" gives a tip of 5.0.
            // With TIPS_ANTESTAX "A" the base imponible is used instead of the importe.
            if (pBasics.isEquals("S", gsConfigData.GetConfig("CLNT", "TIPS_ACTIVATED"))) {
                if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_MANUALAUTO"), "A")) { //automatica
                    String MEDIO = gsConfigData.GetConfig("CLNT", "TIPS_CODIGOPAGO");
                    String PORCENTAJE = gsConfigData.GetConfig("CLNT", "TIPS_PORCENTAJE");
                    String SOLOMESAS = gsConfigData.GetConfig("CLNT", "TIPS_SOLOMESAS");
                    String COMENSALES = gsConfigData.GetConfig("CLNT", "TIPS_COMENSALES");
                    String ANTESTAX = gsConfigData.GetConfig("CLNT", "TIPS_ANTESTAX");
                    // A missing or non-numeric TIPS_COMENSALES or TIPS_PORCENTAJE throws here, and
                    // the catch below leaves the ticket without a tip.
                    try {
                        int intCOMENSALES = Integer.valueOf(COMENSALES);
                        // The tip applies only when the ticket has at least TIPS_COMENSALES
                        // diners.
                        if (TICKET.GetCabecera().getComensales() >= intCOMENSALES) {
                            Float BASEI = TICKET.GetCabecera().getImporte();
                            if (pBasics.isEquals("A", ANTESTAX)) {
                                BASEI = TICKET.GetCabecera().getBaseImponible();
                            }
                            Float FPORCENTAJE = Float.valueOf(PORCENTAJE);
                            Float TIP = (BASEI * FPORCENTAJE / 100);
                            // TIPS_SOLOMESAS "N" adds the tip to any ticket. Any other value adds
                            // it only when the ticket has a puesto.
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
     * With no default currency row, UseDivisa receives null.
     */
    private void InitializeDefaultDivisa() {
        ContentValues CV = cDBDivisas.GetDefaultDivisa();
        if (CV == null) UseDivisa(null);
        else UseDivisa(CV.getAsString("Codigo"));
    }

    /**
     * The pager shows the prebuilt layouts in LL instead of inflating pages. Nothing is saved or
     * restored across state changes.
     */
    private class sliderPagerAdapter extends PagerAdapter {

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public int getCount() {
            // Always 3, the fixed size of LL.
            return LL.length;
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {

            // LL must be filled before the pager asks for a page, or a null view is added.
            LinearLayout PTI = LL[arg1];

            ((ViewPager) arg0).addView(PTI, 0);
            return PTI;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((LinearLayout) arg2);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The object handed back by instantiateItem is the view itself, so identity is enough.
            return arg0 == ((LinearLayout) arg1);
        }

        @Override
        public void finishUpdate(View container) {
        }

    }

    /**
     * Only the value cCommon reports as the empty sequence triggers anything. Other data from the
     * reader is ignored here, and the ADMIN user is never sent back.
     */
    cCommon.IPRXReceiver PRXAsyncReceiver = new cCommon.IPRXReceiver() {
        @Override
        public void DataReceived(String CADENA) {
            if (pBasics.isEquals(cCommon.GetPRXEmptySequence(), CADENA)) {
                if (pBasics.isEquals(cMain.USUARIO, "ADMIN")) return;

                // On a Dallas reader the callback is removed first, so it cannot fire again after
                // this activity finishes.
                if (cCommon.IsPRXDeviceConfigured() && cCommon.IsPRXDallas())
                    cCommon.RemovePRXDeviceCallback(PRXAsyncReceiver);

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

                        // Result code 2 with COBRADO=false returns to the caller without charging
                        // the ticket. Both behaviours end the same way.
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
     * Reader data is handled on the UI thread by posting to a view. A string matching a customer
     * card sets the customer. Otherwise it goes to cAMS00 when that is set, and to the keypad
     * value when it is not.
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
     * Scanner input follows the same rule as the customer card reader.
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

    cExporterPaymentSkeleton mEXPY = null;

    gsKeyboardPanel.OnKeyboardPanelListener OKPL = new gsKeyboardPanel.OnKeyboardPanelListener() {
        @Override
        public void onKeyPress(String Value, gsKeyboardPanelKey Boton) {
            // Chooses the action page that matches the print flag. Under forced printing the flag
            // is reset to "S" first.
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

            if (pBasics.isEqualsIgnoreCase("Finalizar", Boton.getCode())) {
                doFinalizar(null);
            }

            if (pBasics.isEqualsIgnoreCase("Proforma", Boton.getCode())) {
                doProforma();
            }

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
                                // Lines in state "T" are kept. Every other payment line becomes
                                // "D", which HayTipInsertado and the tip logic then ignore.
                                if (pBasics.isEquals(TP.getEstado(), "T")) continue;
                                TP.setEstado("D");
                            }
                            // The preview is frozen before the split screen opens on request code
                            // 22.
                            if (CTICKETPREVIEW != null) {
                                CTICKETPREVIEW.Freeze();
                            }

                            Intent INTENT = new Intent(pCobro.this, pCobroDividirTicket.class);
                            INTENT.putExtra("CAJA", TICKET.GetCabecera().getCaja());
                            INTENT.putExtra("CODIGO", TICKET.GetCabecera().getNumticket());
                            INTENT.putExtra("ZONA", ZONA);
                            INTENT.putExtra("PUESTO", PUESTO);
                            INTENT.putExtra("FAST", false);
                            // Cast so the extra is stored as a float rather than a double.
                            INTENT.putExtra("FASTIMPORTE", (float) 0.0);
                            INTENT.putExtra("COBROCAJA", "");
                            INTENT.putExtra("COBROCODIGO", 0);
                            INTENT.putExtra("RECOBRO", false);

                            startActivityForResult(INTENT, 22);
                            break;
                        default:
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

            if (pBasics.isEqualsIgnoreCase("Drawer", Boton.getCode())) {
                // Opening the drawer needs the UP_ABRIRCAJON permission, and each opening is also
                // recorded as a ticket action.
                if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_ABRIRCAJON)) {
                    DRA_OpenDrawer();
                    cTicket.AddCashDrawerOpenAction();
                } else
                    gsSioToast.ShowWarningToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
            }

            // Print toggles IMPRACTIVA between "S" and "N" and shows the matching page. Under
            // forced printing it is pinned to "S".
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

        @Override
        public void onPageSelected(String Page, String Group) {

        }

    };

    boolean IS_PROFORMA = false;

    private boolean IS_COBRANDO = false;

    cCobroDevoluiva cAMS00 = null;

    cCobroRapido CR;
}
