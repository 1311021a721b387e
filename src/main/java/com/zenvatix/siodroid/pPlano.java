package com.zenvatix.siodroid;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.crashlytics.android.Crashlytics;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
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
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketCabecera;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cBotoneraPlanoInferior;
import com.zenvatix.siodroid.components.cListaTicketsAdapter;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.components.cZonasAdapter;
import com.zenvatix.siodroid.components.dListaTickets;
import com.zenvatix.siodroid.components.dPlano;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.database.cPersistMedios;
import com.zenvatix.siodroid.exporters.cExporterPaymentSkeleton;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

public class pPlano extends cSiodroidActivity {
    public static final String TAG = "Plano";
    public String ZONA = "";
    public String NOMBREZONA = "";

    String ORIGEN_CAJA;
    Integer ORIGEN_CODIGO;
    sdTicketCabecera ORIGEN_TICKET;

    private cTicketVista CTICKET, CTICKET1;
    private sdTicketCabecera LASTTICKET;
    cBotoneraPlanoInferior cMI;

    private Context context;
    PopupWindow Popup;

    private dListaTickets theListaTickets;
    private dPlano thePlano;
    private cZonasAdapter zonasAdapter = null;
    public cListaTicketsAdapter listaticketsAdapter;

    private Boolean vistalista = false;
    private String LASTZONA = "";
    private String LASTPUESTO = "";

    private cCommon.OnTicketSavedListener tsListener = null;
    private boolean AUTO_SALE = false;
    private boolean isMooving = false;
    private boolean SPINNER_OPEN = false;
    gsDeviceSCN DeviceSCN;
    String VALUE_SCAN_READED = "";
    LinearLayout mCabecera;
    public boolean getIsMooving() {
        return isMooving;
    }

    /**
     * bt_cancelmove must already be assigned before this is called. The plan is told to begin or
     * end moving only when it exists.
     */
    public void setIsMooving(boolean pIsMooving) {
        isMooving = pIsMooving;
        if (isMooving) {
            bt_cancelmove.setVisibility(View.VISIBLE);
            if (thePlano != null)
                thePlano.BeginMoving();
        }
        else {
            bt_cancelmove.setVisibility(View.GONE);
            if (thePlano != null)
                thePlano.EndMoving();
        }
    }
    Button bt_cancelmove;

    /**
     * Called from onResume and paired with CloseDevices in onPause. Scanner data received here
     * goes through the same barcode path as keyboard input.
     */
    public void OpenDevices() {
        DeviceSCN = dDevices.LoadDeviceSCN();
        if (DeviceSCN != null) {
            DeviceSCN.setOnSerialReceiverListener(new gsBaseDevice.OnSerialReceiverListener() {
                @Override
                public void onSerialReceived(final String pData) {
                    ExternalBarcodeReaded(pData);
                }
            });
            DeviceSCN.InitAsync();
        }
    }

    public void CloseDevices() {
        if (DeviceSCN != null)
            DeviceSCN.CloseAsync();
    }

    public void ExternalBarcodeReaded(final String barcode) {
        // The work is posted to the main looper because this method is called both from the serial
        // device callback and from key handling. The messages and ticket recovery must run on the
        // UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (pBasics.isNotNullAndEmpty(barcode)) {
                    // A proforma barcode is "P" (either case) followed by a two-character till
                    // code and an eight-character ticket number. For example, "P0100000042" gives
                    // CAJA "01" and CODIGO "00000042", which parses to ticket 42.
                    if (barcode.toUpperCase().startsWith("P")) {
                        if (barcode.length() == 11) {
                            // If the number part holds anything but digits, Integer.parseInt
                            // throws. The catch below then shows the same message as a malformed
                            // code.
                            try {
                                final String CAJA = barcode.substring(1, 3);
                                final String CODIGO = barcode.substring(3);

                                cDBTicket.cCommGetTicketData Data = new cDBTicket.cCommGetTicketData();
                                Data.CAJA = CAJA;
                                Data.CODIGO = Integer.parseInt(CODIGO);
                                Data.TRAINING = cMain.TRAINING;

                                cDBTicket.cCommGetTicket CommGT = new cDBTicket.cCommGetTicket();
                                CommGT.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                    @Override
                                    public void onCompleted(final syTickets.syResult resultado, final sdTicket elemento) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Any result other than syOK is reported as not
                                                // found.
                                                if (resultado == syTickets.syResult.syOK) {
                                                    if (elemento != null) {
                                                        // Only a ticket in state "P" is recovered. A ticket
                                                        // in state "A" and any other state each show their
                                                        // own alert.
                                                        if (pBasics.isEquals("P", elemento.GetCabecera().getEstado())) {
                                                            RecoverTicket(CAJA, Integer.parseInt(CODIGO), null);
                                                        } else if (pBasics.isEquals("A", elemento.GetCabecera().getEstado())) {
                                                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.errorbarcodeproformanottendered), pEnum.MensajeKind.Alert);
                                                        } else {
                                                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.errorbarcodeproformanotfound), pEnum.MensajeKind.Alert);
                                                        }
                                                    }
                                                } else {
                                                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.errorbarcodeproformanotfound), pEnum.MensajeKind.Alert);
                                                }
                                            }});
                                    }
                                });
                                CommGT.execute(Data);
                            } catch (Exception e) {
                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.errorbarcodeproforma), pEnum.MensajeKind.Alert);
                            }
                        }
                        else
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.errorbarcodeproforma), pEnum.MensajeKind.Alert);
                    }
                    else
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.errorbarcodeproforma), pEnum.MensajeKind.Alert);
                }
            }});


    }
    gsActionBar BBAR;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode()==KeyEvent.KEYCODE_MENU) return super.dispatchKeyEvent(event);

        // Only ACTION_UP events act. Every other event except MENU is consumed by the final
        // return, so it never reaches default handling.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                cCommon.ClearSIOTOAST();
                cMain mcontext = (cMain) context.getApplicationContext();
                // Invalidates and drops the shared families adapter before the activity finishes.
                if (cMain.ventaFamiliasAdapter != null) {
                    cMain.ventaFamiliasAdapter.notifyDataSetInvalidated();
                    cMain.ventaFamiliasAdapter = null;
                }
                if (CTICKET != null)
                    CTICKET.CloseView();
                finish();
                return true;
            }
            // ENTER ends a scanned code. The buffer can be cleared right after the call because
            // the posted runnable has already captured the string.
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                ExternalBarcodeReaded(VALUE_SCAN_READED);
                VALUE_SCAN_READED = "";
                return true;
            }
            // Key events are treated as input from a keyboard-style scanner. Characters are
            // collected into VALUE_SCAN_READED until ENTER arrives.
            char c = (char) event.getUnicodeChar();
            // This swallows every character up to carriage return, including 0 from keys that
            // produce no character, so none of them reach the buffer.
            if (c <= '\r') return true;
            if (c == '\n') return true;
            if (c == '\r') return true;
            // Modifier keys are not part of the scanned code
            if (event.getKeyCode() != KeyEvent.KEYCODE_SHIFT_LEFT &&
                    event.getKeyCode() != KeyEvent.KEYCODE_SHIFT_RIGHT &&
                    event.getKeyCode() != KeyEvent.KEYCODE_CTRL_LEFT &&
                    event.getKeyCode() != KeyEvent.KEYCODE_CTRL_RIGHT &&
                    event.getAction() == KeyEvent.ACTION_UP &&
                    !event.isCtrlPressed() && c != 0) {
                // Guards the append if the buffer was ever set to null.
                if (VALUE_SCAN_READED == null) VALUE_SCAN_READED = "";
                // With shift held, the character is upper-cased before it is appended.
                if (event.isShiftPressed())
                    VALUE_SCAN_READED += Character.toUpperCase(c);
                else
                    VALUE_SCAN_READED += c;
            }
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Activity State: onCreate()");
        super.onCreate(savedInstanceState);
        context = this;

        SetTitle(R.string.listadeticketsabiertos);

        // Both flags default to true when the starting intent leaves them out.
        LASTCOBRADO = getIntent().getBooleanExtra("LASTCOBRADO", true);
        AUTO_SALE = getIntent().getBooleanExtra("AUTO_SALE", true);

        sHelpCaption = "Ayuda";
        sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Plano);

        cPersistMedios.Initialize();
        cPersistFamilias.Initialize();

        cTicket.clearTarifasIva();
        cTicket.clearImpuestosIva();

        ZONA = getIntent().getStringExtra("ZONA");

        zonasAdapter = new cZonasAdapter(this);

        SetActionBar();

        SetScreenView();

        // Si no esta activo el modo Zonas/Puestos
        boolean SHOWZPSELECTOR = pBasics.isEquals(gsConfigData.GetConfig("CLNT", "ZONASPUESTOSSINO"), "S");

        // When ZONASPUESTOSSINO is not "S", the plan is hidden, the list view is forced for ZONA,
        // and the grid button is disabled.
        if (!SHOWZPSELECTOR) {
            Button mb1 = (Button) findViewById(R.id.plano_toolbar_gridbutton);
            Button mb2 = (Button) findViewById(R.id.plano_toolbar_viewbutton);

            vistalista = true;
            thePlano.setVisibility(View.GONE);
            theListaTickets.setVisibility(View.VISIBLE);
            theListaTickets.SetZonaAndRefresh(ZONA);

            mb2.setText(cCommon.getLanguageString(R.string.PLANO));
            mb1.setEnabled(false);
        }

        InitializeTicketSavedListener();

        gsConfigData.GetConfig("CLNT", "ZONAPORDEFECTO");
    }

    private void SetLogin() {
        Intent myIntent = new Intent(this, pLoginNew.class);
        myIntent.putExtra("INSIDEPLANO", true);
        startActivityForResult(myIntent, 50);
    }

    private void InitializeTicketSavedListener() {
        tsListener = new cCommon.OnTicketSavedListener() {
            @Override
            public void onTicketSaved(String pUSR, String pPUESTO, sdTicketCabecera pTicket) {
                //Solo hay que cargarlo si esta visible y es "Cuadros grandes"
                if (pBasics.IsFullSize() && pTicket != null) {
                    // With no LASTTICKET, every saved ticket is shown. Otherwise, only a save of
                    // the same till and ticket number is shown.
                    if (LASTTICKET == null) {
                        // A ticket saved in state "A" empties the view and detaches its listeners
                        // instead of being shown.
                        if (pTicket.getEstado().equals("A")) {
                            CTICKET.ShowEmptyTicket();
                            pTicket.clearAllListeners();
                            CTICKET.TICKET = null;
                        } else {
                            if (CTICKET != null)
                                CTICKET.ShowTicket(pTicket.getCaja(), pTicket.getNumticket());
                        }
                    } else {
                        if (LASTTICKET.getCaja().equals(pTicket.getCaja()) && LASTTICKET.getNumticket().equals(pTicket.getNumticket())) {
                            if (pTicket.getEstado().equals("A")) {
                                CTICKET.ShowEmptyTicket();
                                pTicket.clearAllListeners();
                                CTICKET.TICKET = null;
                            } else {
                                if (CTICKET != null)
                                    CTICKET.ShowTicket(pTicket.getCaja(), pTicket.getNumticket());
                            }
                        }
                    }
                }
            }

            @Override
            public void onTicketDeleted(String pUSR, String pPUESTO, String pCAJA, Integer pTICKET) {
                //Solo hay que cargarlo si esta visible y es "Cuadros grandes"
                if (pBasics.IsFullSize() && (LASTTICKET != null)
                        && (LASTTICKET.getCaja().equals(pCAJA))
                        && (LASTTICKET.getNumticket() != null && LASTTICKET.getNumticket().equals(pTICKET))) {
                    if (CTICKET != null)
                        CTICKET.ShowEmptyTicket();
                }
            }
        };
        cCommon.setOnTicketListener(tsListener);
    }

    @Override
    public void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);
        SetScreenView();
    }

    @Override
    public void onStart() {
        super.onStart();
        ISRUN = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    boolean FTIME = true;
    Timer TIMER;
    boolean ISRUN = false;
    boolean LASTCOBRADO = true;
    inoutBusy IOB = null;
    protected boolean ALREADY_LOGGED = false;
    /**
     * This lock is static, so it is shared by every instance. It keeps IOB consistent between the
     * timer thread and UI-thread runnables.
     */
    private static final Object IOBOBJECT = new Object();
    @Override
    public void onResume() {
        Log.d("onResume", "Function called");
        OpenDevices();

        ISRUN = true;

        // The timer and the busy dialog are created only when no timer exists. The timer is set
        // back to null on failure and in onPause, so a resume after either one starts them again.
        if (TIMER == null) {
            TIMER = new Timer();

            Log.d("onResume", "busyDialog engaged");
            ((LinearLayout) findViewById(R.id.plano_surface)).postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (IOBOBJECT) {
                        if (IOB == null)
                            IOB = inoutBusy.show(context, true);
                    }
                }
            }, 300L);
        }

        TIMER.purge();
        // The first refresh runs after 1 s, then every 6 s. Each run re-registers the listener and
        // dismisses the busy dialog.
        TIMER.schedule(new TimerTask() {
            @Override
            public void run() {
                listaticketsAdapter.setOnListaTicketsAdapterListener(new cListaTicketsAdapter.OnListaTicketsAdapterListener() {
                    @Override
                    public void onDataCompleted(final Boolean pResultado) {
                        // After a failed load, the timer is cancelled so polling stops. The
                        // activity only closes if it is still running.
                        if (!pResultado)
                            if (TIMER != null) {
                            TIMER.cancel();
                            TIMER.purge();
                            TIMER = null;
                        }
                        ((LinearLayout) findViewById(R.id.plano_surface)).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // A successful load only dismisses the busy dialog, and
                                    // polling continues.
                                    if (pResultado) {
                                        synchronized (IOBOBJECT) {
                                            inoutBusy.destroy(IOB);
                                            IOB = null;
                                        }
                                        return;
                                    } else {
                                        if (TIMER != null) {
                                            TIMER.cancel();
                                            TIMER.purge();
                                            TIMER = null;
                                        }
                                    }
                                    synchronized (IOBOBJECT) {
                                        inoutBusy.destroy(IOB);
                                        IOB = null;
                                    }
                                    // The error depends on whether the connection kind is local.
                                    // The activity then shuts down the same way as the back key.
                                    if (ISRUN) {
                                        if (cCore.ConnectionKind != cCore.ConnectionKindEnum.local)
                                            pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.erroraccesolistaticketsserver));
                                        else
                                            pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.erroraccesolistatickets));
                                        cMain mcontext = (cMain) context.getApplicationContext();
                                        if (cMain.ventaFamiliasAdapter != null) {
                                            cMain.ventaFamiliasAdapter.notifyDataSetInvalidated();
                                            cMain.ventaFamiliasAdapter = null;
                                        }
                                        if (CTICKET != null)
                                            CTICKET.CloseView();
                                        finish();
                                    }
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                }
                                synchronized (IOBOBJECT) {
                                    inoutBusy.destroy(IOB);
                                    IOB = null;
                                }
                            }
                        }, 300L);
                    }
                });
                synchronized (IOBOBJECT) {
                    inoutBusy.destroy(IOB);
                    IOB = null;
                }

                if (ISRUN) {
                    // No refresh happens while the activity is paused or stopped, or while
                    // SPINNER_OPEN is set.
                    if (!SPINNER_OPEN)
                        listaticketsAdapter.Refresh();
                }
            }
        }, 1000L, 6000L);

        // The adapter is published in a static field only while this activity is resumed. onPause
        // sets it back to null.
        cMain.LISTATICKETSADAPTER = listaticketsAdapter;
        Log.d("pPLano", "ALREADY_LOGGED is " + ALREADY_LOGGED);
        // When USUARIOSINO is "S" and nobody is logged in yet, the login screen opens after 100
        // ms. Otherwise, a Dallas PRX reader is hooked to PRXDataReceiver instead.
        if (!ALREADY_LOGGED) {
            if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "USUARIOSINO"), "S")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SetLogin();
                    }
                }, 100);
            } else {
                if (cCommon.IsPRXDeviceConfigured()) {
                    if (cCommon.IsPRXDallas()) {
                        cCommon.AddPRXDeviceCallback(PRXDataReceiver);
                    }
                }
            }
        } else {
            if (cCommon.IsPRXDeviceConfigured()) {
                if (cCommon.IsPRXDallas()) {
                    cCommon.AddPRXDeviceCallback(PRXDataReceiver);
                }
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // This undoes what onResume set up: scanner, PRX callback, timer, busy dialog and the
        // shared adapter reference.
        CloseDevices();
        if (cCommon.IsPRXDeviceConfigured()) {
            if (cCommon.IsPRXDallas()) {
                cCommon.RemovePRXDeviceCallback(PRXDataReceiver);
            }
        }
        // ISRUN is cleared before the timer is cancelled, so a callback already in flight neither
        // refreshes nor finishes the activity.
        ISRUN = false;
        if (TIMER != null) {
            TIMER.cancel();
            TIMER.purge();
            TIMER = null;
        }
        synchronized (IOBOBJECT) {
            inoutBusy.destroy(IOB);
            IOB = null;
        }
        cMain.LISTATICKETSADAPTER = null;
        super.onPause();
    }
    @Override
    public void onStop() {
        super.onStop();
        ISRUN = false;
    }
    cCommon.IPRXReceiver PRXDataReceiver = new cCommon.IPRXReceiver() {
        @Override
        public void DataReceived(String pData) {
            // The reader's empty sequence logs out any user except ADMIN and closes the activity.
            // ADMIN stays logged in, and the activity stays open.
            if (pBasics.isEquals(cCommon.GetPRXEmptySequence(), pData)) {
                if (!pBasics.isEquals(cMain.USUARIO, "ADMIN")) {
                    cMain.USUARIO = "";
                    cMain.USUARIO_NOMBRE = "";
                    cMain.USUARIO_FOTO = null;
                    finish();
                }
                return;
            }

            ContentValues USR = cTicket.GetUsuarioByTarjeta(pData);
            if (USR != null) {
                boolean ISTRAINING = USR.getAsString("TipoAcceso").equals("T");
                // A card whose TipoAcceso training flag does not match the current TRAINING mode
                // is rejected. The current user is left unchanged.
                if (cMain.TRAINING.booleanValue() != ISTRAINING) {
                    gsAbstractMessage m = new gsAbstractMessage(context);
                    m.setKind(pEnum.MensajeKind.Alert);
                    m.setMessage(cCommon.getLanguageString(R.string.Tipo_de_usuario_no_compatible));
                    m.setExtendedInfo("");
                    m.RunNoModal();
                    return;
                }

                cMain.USUARIO = USR.getAsString("Codigo");
                cMain.USUARIO_NOMBRE = USR.getAsString("Nombre");
                cMain.USUARIO_FOTO = USR.getAsByteArray("Imagen");
                if (USR.getAsString("TipoAcceso").equals("T")) {
                    cMain.TRAINING = true;
                } else {
                    cMain.TRAINING = false;
                }

                gsSioToast.ShowLoginLongToast(cCommon.getLanguageString(R.string.loginexito));

                cCommon.ReplicateUser();

                // Stores the last user code. Permissions are cleared so they reflect the new user.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(cMain.context).edit();
                editor.putString("lastuser", USR.getAsString("Codigo"));
                editor.commit();

                cDBUsuarios.ClearPermissions();
            } else {
                gsAbstractMessage m = new gsAbstractMessage(context);
                m.setKind(pEnum.MensajeKind.Alert);
                m.setMessage(cCommon.getLanguageString(R.string.LLAVE_DALLAS_NO_REGISTRADA));
                m.setExtendedInfo("");
                // For an unregistered card, the user is cleared and the activity finishes only
                // once the alert is dismissed.
                m.setOnDialogResult(new gsAbstractMessage.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, Boolean result) {
                        cMain.USUARIO = "";
                        cMain.USUARIO_NOMBRE = "";
                        cMain.USUARIO_FOTO = null;
                        finish();
                    }
                });
                m.RunNoModal();
            }
        }
    };
    gsActionBar ABAR = null;

    gsAction.OnActionListener OALIST = new gsAction.OnActionListener() {

        @Override
        public void onDoAction(gsAction pAction, String pParams, String pExtraParams) {
            DoPopupAction(pAction);
        }

        @Override
        public void onChangeEnabled(gsAction pAction) {

        }
    };
    private String CURRENT_TURNO = "";
    protected boolean IS_CREATING = false;
    protected boolean IS_RECOVERING = false;

    protected cCobroRapido.FastCobroKindEnum mFastCobroKind = cCobroRapido.FastCobroKindEnum.NotAnalyzed;

    private static final int MAX_AVAILABLE = 1;
    /**
     * Holds a single permit with fair ordering, so waiting threads acquire it in arrival order.
     */
    private final Semaphore available = new Semaphore(MAX_AVAILABLE, true);
    cExporterPaymentSkeleton mEXPY = null;


}
