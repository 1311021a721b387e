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

/**
 * Kiosk sales screen. Intent extras select the till, zone, post and ticket, and card readers
 * attached to the screen can set the ticket customer or switch the logged-in user while it is
 * open.
 */
public class pKioskSales extends cSiodroidActivity  {

    public interface CreatePopupViewListener {
        void OnShow(gsActionBar p0);
    }

    private static final int MAX_AVAILABLE = 1;
    public static final String TAG="pKioskSales";
    static Integer ACTIVITY_CREATE=0;
    /**
     * The lock is static, so every instance guards IOB creation with the same monitor.
     */
    private static final Object IOBOBJECT=new Object();

    private String CAJA;
    private String ZONA, RecoverOrCreateTicket_ZONA;
    private String PUESTO;
    private int mLanguage;
    private String mTarifa;
    private Boolean AUTOCREATE=true;

    private Integer CODIGO;
    private Context context;
    protected Intent callingIntent;
    private boolean LOADED = false;
    protected boolean SAVED = false;
    public boolean IS_COBRANDO_NOW = false;
    public boolean IS_CREANDO_NOW = false;
    public boolean IS_CLIENTE_NOW = false;

    inoutBusy IOB=null;

    private sdTicket TICKET;

    private boolean GUARDANDO_TICKET=false;

    /**
     * Reads are ignored until the ticket is loaded and the layout exists. Handling is posted to
     * the UI thread because it touches views and the ticket. A customer card is checked first,
     * then a user card, and anything else raises an alert.
     */
    gsBaseDevice.OnSerialReceiverListener DeviceWAN_OnAsyncDataReceived=new gsBaseDevice.OnSerialReceiverListener() {
        @Override
        public void onSerialReceived(String CADENA) {
            final String CADENAEVENTO=CADENA;
            if (!LOADED) return;
            if (MAINLAYOUT==null) return;

            MAINLAYOUT.post(new Runnable() {
                @Override
                public void run() {
                    // Ver si el texto corresponde a un cliente
                    ContentValues CLIENTE=cTicket.GetClienteByTarjeta(CADENAEVENTO);
                    if (CLIENTE!=null)
                    {
                        // A customer card with no open ticket is dropped. It never reaches the
                        // user lookup.
                        if (TICKET==null) return;
                        CTICKET.setCliente(CLIENTE);
                        return;
                    }


                    ContentValues USUARIO=cTicket.GetUsuarioByTarjeta(CADENAEVENTO);
                    if (USUARIO!=null) {
                        boolean EsEntrenamiento = USUARIO.getAsString("TipoAcceso").equals("T");
                        // A card whose training flag differs from the current mode is rejected, so
                        // a swipe cannot switch between training and live work.
                        if (cMain.TRAINING != EsEntrenamiento) {
                            gsAbstractMessage AM = new gsAbstractMessage(context);
                            AM.setKind(pEnum.MensajeKind.Alert);
                            AM.setMessage(cCommon.getLanguageString(R.string.Tipo_de_usuario_no_compatible));
                            AM.setExtendedInfo("");
                            AM.Run();
                            return;
                        }
                        cMain.USUARIO = USUARIO.getAsString("Codigo");
                        cMain.USUARIO_NOMBRE = USUARIO.getAsString("Nombre");
                        cMain.USUARIO_FOTO = USUARIO.getAsByteArray("Imagen");
                        // Given the check above, this assignment keeps TRAINING at the value it
                        // already had.
                        if (USUARIO.getAsString("TipoAcceso").equals("T")) cMain.TRAINING = true;
                        else cMain.TRAINING = false;
                        gsSioToast.ShowLoginLongToast(cCommon.getLanguageString(R.string.loginexito));
                        cCommon.ReplicateUser();
                        SharedPreferences.Editor _Pref1 = PreferenceManager.getDefaultSharedPreferences(cMain.context).edit();
                        _Pref1.putString("lastuser", USUARIO.getAsString("Codigo"));
                        _Pref1.commit();
                        cDBUsuarios.ClearPermissions();
                        // The login still takes effect without a ticket. Only the ticket creator
                        // update is skipped.
                        if (TICKET==null) return;
                        TICKET.GetCabecera().setUsuarioCreacion(cMain.USUARIO);
                    }else
                    {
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
     * Same handling as the WAN reader, plus the empty-sequence logout. Alerts here are non-modal.
     */
    cCommon.IPRXReceiver DevicePRX_OnAsyncDataReceived=new cCommon.IPRXReceiver() {
        @Override
        public void DataReceived(String CADENA) {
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


                    // The reader's empty sequence logs the current user out instead of being
                    // looked up as a card. ADMIN is never logged out this way.
                    if (pBasics.isEquals(cCommon.GetPRXEmptySequence(), PRXWRXQR))
                    {
                        if (pBasics.isEquals(cMain.USUARIO,"ADMIN")) return;
                        // The reader callback is unregistered before parking or tendering, so this
                        // screen gets no further reads.
                        if (cCommon.IsPRXDeviceConfigured())
                            cCommon.RemovePRXDeviceCallback(DevicePRX_OnAsyncDataReceived);

                        // A behavior other than these two leaves the switch, and the empty
                        // sequence goes on to the user lookup below.
                        switch (cCommon.GetPRXSalesScreenBehavior()) {
                            case ParkReceipt:
                                Action_Park();
                                cMain.USUARIO = "";
                                cMain.USUARIO_NOMBRE = "";
                                cMain.USUARIO_FOTO = null;
                                return;
                            case TenderReceipt:
                                // Tendering needs at least one ticket line. An empty or missing
                                // ticket is parked and the user cleared, the same as ParkReceipt.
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
                        // Whatever button closes the alert, the ticket is parked and the user is
                        // cleared.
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

	cCustomViewPager vPager;
    LinearLayout[] LL=new LinearLayout[2];
    private LinearLayout BT_CANCEL,BT_PREVIEW;
    /**
     * The adapter serves the two fixed layouts in LL. The views are reused and never recreated.
     */
    private class sliderPagerAdapter extends PagerAdapter {
        public int getCount() {
            return LL.length;
        }

        /**
         * The page view itself is the key object, which is why isViewFromObject compares identity.
         */
        public Object instantiateItem(View collection, int position) {
            LinearLayout layout=LL[position];

            ((ViewPager) collection).addView((View)layout, 0);

            return layout;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((LinearLayout) arg2);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == ((LinearLayout) arg1);
        }

        /**
         * No pager state is saved, so the restore below has nothing to apply.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
        @Override public void startUpdate(View arg0) {}
        @Override public void finishUpdate(View arg0) {}
        @Override public void restoreState(Parcelable arg0, ClassLoader arg1) {}
    }
    sliderPagerAdapter vPageAdapter;
    CirclePageIndicator indicator;
    private cTicketVista CTICKET;
    private cKioskProductos CPRODUCTOS;

    LinearLayout keyboardView;
    LinearLayout MAINLAYOUT;
    LinearLayout rootView;

    gsDeviceSCN DeviceSCN;
    gsDeviceWAN DeviceWAN;
    String VALUE_SCAN_READED="";

    private final Semaphore available = new Semaphore(MAX_AVAILABLE, true);
    protected cCobroRapido.FastCobroKindEnum mFastCobroKind = cCobroRapido.FastCobroKindEnum.NotAnalyzed;
    cExporterPaymentSkeleton mEXPY = null;
    Thread countdownThread = null;
    CreatePopupViewListener onCreatePopupViewListener = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        Log.d(pKioskSales.TAG, "pVenta: onCreate()");
		super.onCreate(savedInstanceState);

        context=this;
        SetTitle(R.string.tituloventa);

        CAJA=getIntent().getStringExtra("CAJA");
        ZONA=getIntent().getStringExtra("ZONA");
        PUESTO=getIntent().getStringExtra("PUESTO");
        // A CODIGO of -1 starts a new ticket, and any other value loads that ticket. A missing
        // extra gives 0, which takes the load path.
        CODIGO=getIntent().getIntExtra("CODIGO",0);
        AUTOCREATE=getIntent().getBooleanExtra("AUTOCREATE",true);
        mLanguage=getIntent().getIntExtra("LANGUAGE",-1);
        mTarifa=getIntent().getStringExtra("TARIFA");

        sHelpCaption="Ayuda___Venta";
        sHelpBody=cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Sales);
        
        // If the layout cannot be built, the screen closes and nothing else in onCreate runs.
        if(!SetScreenView())
        {
            ForceCerrarPantalla();
        }else
        {
            // Card reads stay ignored until a ticket is ready. Here LOADED becomes true only in
            // the non-autocreate branch.
            LOADED = false;

            // Demo builds on a non-local connection count openings of this screen per day under a
            // yyyyMMdd key in "licensedef". The count goes up on every onCreate, not per finished
            // ticket. For example, the 21st opening on the same day gives 21 > 20, shows the limit
            // message and closes the screen.
            if (cMain.isDemo && cCore.ConnectionKind != cCore.ConnectionKindEnum.local) {
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
                StringBuilder sDocDate = new StringBuilder(df.format(new Date()));

                int nTicketCont = 0;
                SharedPreferences _Pref = cMain.context.getSharedPreferences("licensedef", 0);

                // The first opening of a day stores 1, and later ones add 1 to the stored value.
                // Keys from earlier days are left in place.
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
                    pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {
                            ForceCerrarPantalla();
                        }
                    });
                    pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("MAX_DAY_TICKETS"));
                    // The action bar is still set up so the screen can show the message. Returning
                    // here skips ticket loading and the expired-demo callback.
                    SetActionBar();
                    return;
                }

            }

            if(CODIGO==-1)
            {
                if (AUTOCREATE)
                {
                    // Creation is delayed 500 ms after layout. The busy indicator is created under
                    // the shared lock, so only one is shown at a time.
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
                    // Without autocreate the ticket is only pre-created. Stocks are recalculated
                    // when CLNT/STOCKENVENTA is "S", and card reads are accepted at once.
                    CTICKET.PreCreateNewTicket(ZONA, PUESTO, CAJA);
                    if ("S".equals(gsConfigData.GetConfig("CLNT", "STOCKENVENTA")))
                        cPersistFamilias.RecalculateStocks();
                    LOADED=true;
                }
                // Screens smaller than 8 inches start on the second pager page.
                if (!pBasics.isPlus8Inch() && vPager != null) vPager.setCurrentItem(1);
            }else
            {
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

            // The callback removes itself first, so it runs at most once. It acts only when
            // HasExpired is false.
            cCommon.setOnCheckExpiredDemoCallback(new cCommon.OnCheckExpiredDemoCallback() {
                @Override
                public void ExpiredDemoChecked(boolean HasExpired) {

                    cCommon.removeOnCheckExpiredDemoCallback();

                    if (HasExpired == false) {
                        if (cMain.currentPragma.ONLYDEMO) {

                            // The choices map as follows. CANCEL opens the sales website and kills
                            // the process. OK kills the process. NEUTRAL opens backup/restore with
                            // request 33333.
                            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString( R.string.BUY_APP_QUESTION), context,
                                    cCommon.getLanguageString("Boton_Salir"), cCommon.getLanguageString( "Boton_Comprar"), cCommon.getLanguageString( "Boton_Copias"),
                                    new pQuestion.OnDialogResult() {

                                        public void onResult(Object TAG, pQuestion.DialogResult RESULT) {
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
                                            // OK opens the licence page of the launcher with
                                            // request 32. Any other answer kills the process.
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

    @Override
    public void onResume() {
        super.onResume();

        // Devices are opened here and closed in onPause. Resetting SAVED lets the next pause save
        // the ticket again.
        OpenDevices();
        SAVED = false;
    }

    @Override
    public void onPause() {
        CloseDevices();

        Log.d(pKioskSales.TAG, "pVenta: onPause() isFinishing is " + isFinishing() );
        // The ticket is saved and locked once per pause, but not while a ticket is being created,
        // a login is in progress or a customer is being chosen. SAVED stops onStop from saving it
        // a second time.
        if (CTICKET!=null && TICKET!=null && !SAVED && !IS_CREANDO_NOW && !CTICKET.IS_LOGEANDO_NOW && !IS_CLIENTE_NOW){
            CTICKET.SaveTicketAndLockNoKitchen();
            SAVED = true;
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.d(pKioskSales.TAG, "pVenta: onStop() isFinishing is " + isFinishing() );
        super.onStop();
        // onStop also skips saving during payment. It does not set SAVED, so after a skipped pause
        // this save can repeat on a later stop.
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

}
