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

/**
 * Sales screen for one receipt. It is opened with CAJA, ZONA, PUESTO and CODIGO extras, and
 * optionally AUTOCREATE and ASK_USER.
 */
public class pVenta
        extends cSiodroidActivity {
    private static final int MAX_AVAILABLE = 1;
    static Integer ACTIVITY_CREATE = Integer.valueOf(0);
    private static final Object IOBOBJECT = new Object();
    public static final String TAG = "pVenta";
    gsActionBar BBAR;
    private String CAJA;
    private Integer CODIGO;
    private cVentaProductos CPRODUCTOS;
    private cTicketVista CTICKET;
    private dProductoLinea LPRODUCTO;
    private String PUESTO;
    private String RecoverOrCreateTicket_ZONA;
    private sdTicket TICKET;
    private String ZONA;
    private cBusqueda cBUSQUEDAGLOBAL;
    private cBotoneraVentaInferior cMI;
    private cBotoneraTicket cMV;
    RelativeLayout MAINLAYOUT;
    cCustomViewPager vPager;
    LinearLayout[] LL = new LinearLayout[2];
    CirclePageIndicator indicator;
    sliderPagerAdapter vPageAdapter;
    protected Intent callingIntent;
    private Context context;
    private Boolean AUTOCREATE = false;
    private String LAST_KEYBOARD_STATE = "";
    private String FAMILIA = "";
    private boolean LOADED = false;
    protected boolean SAVED = false;
    public boolean IS_COBRANDO_NOW = false;
    public boolean IS_CREANDO_NOW = false;
    public boolean IS_CLIENTE_NOW = false;
    private boolean ASK_USER = false;
    inoutBusy IOB = null;
    boolean ISKEYBOARDVISIBLE = false;
    Timer countdownIPAYTimer = null;
    /**
     * 60000 ms, i.e. 60 seconds.
     */
    long countdownIPAYDelay = 60000;
    boolean isIPAYConfigured = false;
    Timer autoCloseVentaTimer = null;
    Object SYNCSETSEMAPHORE = new Object();
    boolean ISPAYTRANSMIITING = false;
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
    private class sliderPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return LL.length;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Added at index 0; the pager tells pages apart through isViewFromObject, not by child
            // order.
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
            return null;
        }

        @Override
        public void startUpdate(View container) {}
    }

    /**
     * Lets the ticket view pause the auto-close timer and restart it from zero.
     */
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
     */
    private Semaphore semaphoreTender = new Semaphore(1, false);
    /**
     * Single permit, fair, so waiting threads acquire it in arrival order.
     */
    private final Semaphore available = new Semaphore(MAX_AVAILABLE, true);
    protected cCobroRapido.FastCobroKindEnum mFastCobroKind = cCobroRapido.FastCobroKindEnum.NotAnalyzed;
    cExporterPaymentSkeleton mEXPY = null;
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
}
