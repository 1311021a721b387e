/*
 * Runs the open-tickets screen: the tickets of one zone are shown either on a floor plan (dPlano)
 * or in a list (dListaTickets), both fed by one shared cListaTicketsAdapter, and full-size screens
 * also show the selected ticket in a side view (CTICKET). From here tickets are created, reopened,
 * moved or merged, deleted, unlocked, printed as proformas and fast-charged. onResume opens the
 * scanner, starts a Timer that refreshes the shared adapter every six seconds and may launch
 * login; onPause undoes all of it. onActivityResult chooses by request code (10, 12, 50, 100)
 * whether to stay on the plan, open the next sale or finish. Many ticket reads and writes go
 * through cDBTicket commands whose results are posted back to the main looper, and the busy
 * overlay IOB is only created or destroyed under the static IOBOBJECT lock.
 */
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
import android.app.Activity;
import android.graphics.Color;
import android.view.Display;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import com.zenvatix.siobase.components.cAdvancedSpinner;
import com.zenvatix.siodroid.customize.api.cInterface;
import android.graphics.drawable.Drawable;
import android.view.ViewTreeObserver;
import com.zenvatix.siobase.common.pPipes;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDeviceDRA;
import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siobase.components.gsKeyboardPanelKey;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.exporters.siomonitor.common.cSiomonitorCommon;
import com.zenvatix.siodroid.exporters.siomonitor.common.cSiomonitorCurrentTurno;
import com.zenvatix.siodroid.exporters.siomonitor.common.cSiomonitorNextTurno;
import com.zenvatix.siodroid.exporters.siomonitor.structs.cTurnoData;
import com.zenvatix.siodroid.helpers.cBusqueda;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.components.cTicketAdapterV2;
import com.zenvatix.siodroid.helpers.cVentaGermanWork;
import java.io.IOException;
import java.util.ArrayList;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRTStatus;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.fiscalization.Transmission;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.database.Cursor;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.commons.syncro.syTickets.syResult;
import com.zenvatix.siodroid.database.cDBTicket.OncCommCompleted;
import com.zenvatix.siodroid.database.cDBTicket.cCommDeleteTicket;
import com.zenvatix.siodroid.database.cDBTicket.cCommDeleteTicketData;
import com.zenvatix.siodroid.database.cDBTicket.cCommGetTicket;
import com.zenvatix.siodroid.database.cDBTicket.cCommGetTicketData;
import com.zenvatix.siodroid.database.cDBTicket.cCommSaveTicket;
import com.zenvatix.siodroid.database.cDBTicket.cCommSaveTicketData;
import com.zenvatix.siobase.components.devices.gsDeviceTEF;
import com.zenvatix.siobase.components.devices.gsDeviceVFD;
import com.zenvatix.siodroid.commons.persistence.cPersistPacks;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.database.cDBDivisas;
import com.zenvatix.siodroid.helpers.cEndSaleBox;

/**
 * Screen that shows open tickets as a floor plan or as a list, filtered by zone. On full-size
 * screens it also shows the selected ticket beside them.
 *
 * Activity that opens sale (pVenta) and menu (pPad) tickets, runs quick charging and prints
 * proformas, with guards against double taps.
 */
public class pPlano extends cSiodroidActivity {
    public static final String TAG = "Plano";
    /**
     * Current zone code. It starts from the ZONA extra, is replaced by CLNT/ZONAPORDEFECTO when
     * that is set, changes with the spinner selection, and SetNombreZona replaces a value missing
     * from zonasAdapter with the first zone, or "" when there are none. It is also passed to
     * pCobro when the search recharges a ticket.
     */
    public String ZONA = "";
    /**
     * Display name of ZONA read from tm_Zonas by SetNombreZona, or the SIN_ZONA text when no row
     * matches.
     */
    public String NOMBREZONA = "";

    /**
     * Origin of a move, stored by onTicketBeginMove and read by MoveTicket. ORIGEN_TICKET wins,
     * and the caja/codigo pair is used only when it is null. None of the three is cleared after a
     * move or a cancel.
     */
    String ORIGEN_CAJA;
    Integer ORIGEN_CODIGO;
    sdTicketCabecera ORIGEN_TICKET;

    /**
     * CTICKET is the side view and is created only on full-size screens in SetScreenView, so uses
     * outside a full-size branch check it for null. CTICKET1 is the read-only preview built by
     * ShowPopup, and CTICKETCLIENTE is the view that picks a customer during a fast charge.
     */
    private cTicketVista CTICKET, CTICKET1, CTICKETCLIENTE;
    /**
     * Ticket last selected on the plan or in the list on a full-size screen. It is null when an
     * empty place is selected or nothing has been chosen yet. tsListener uses it to decide which
     * saved or deleted tickets refresh the side view.
     */
    private sdTicketCabecera LASTTICKET;
    /**
     * Lower keypad, built only on screens above 8 inches. The turn callbacks check it for null
     * before relabelling keys.
     */
    cBotoneraPlanoInferior cMI;

    private Context context;
    /**
     * Current preview window from ShowPopup. SetScreenView resizes it when it is still showing
     * after a rebuild.
     */
    PopupWindow Popup;

    private dListaTickets theListaTickets;
    private dPlano thePlano;
    private cZonasAdapter zonasAdapter = null;
    public cListaTicketsAdapter listaticketsAdapter;

    /**
     * True when the list is shown instead of the plan. SetScreenView does not reset it, so a
     * configuration change keeps the chosen view.
     */
    private Boolean vistalista = false;
	
    /**
     * Zone and place of the last selection on the plan. A selection in the list resets both to ""
     * because list rows carry no place.
     */
    private String LASTZONA = "";
    private String LASTPUESTO = "";

    /**
     * Listener registered with cCommon in InitializeTicketSavedListener; it keeps the side view in
     * step with ticket saves and deletes.
     */
    private cCommon.OnTicketSavedListener tsListener = null;
    private boolean AUTO_SALE = false;
    /**
     * True between onTicketBeginMove and either onTicketEndMove or the cancel button; read through
     * getIsMooving.
     */
    private boolean isMooving = false;
    /**
     * Set while the zone dropdown is open. The refresh timer skips listaticketsAdapter.Refresh()
     * for that whole time.
     */
    private boolean SPINNER_OPEN = false;
    /**
     * Scanner opened in onResume and closed in onPause. DoAction reads this field, not the local
     * copy made in SetPlanoActions, for the CodBarras action.
     */
    gsDeviceSCN DeviceSCN;
    /**
     * Characters typed by a keyboard-style scanner. dispatchKeyEvent gathers them until ENTER
     * hands the buffer to ExternalBarcodeReaded and resets it.
     */
    String VALUE_SCAN_READED = "";
    LinearLayout mCabecera;
    public boolean getIsMooving() {
        return isMooving;
    }

    /**
     * Switches move mode on or off: showing the cancel button and calling BeginMoving on the plan,
     * or hiding it and calling EndMoving. It is called by onTicketBeginMove, by onTicketEndMove
     * after MoveTicket, and by the cancel button. bt_cancelmove must already exist, and
     * SetScreenView creates it before any of these can fire.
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
     * Loads the configured serial scanner and routes each reading to ExternalBarcodeReaded.
     * InitAsync opens the device without blocking this call. It runs on every onResume and is
     * paired with CloseDevices in onPause, so each resume gets a freshly loaded device object.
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

    /**
     * Closes the scanner opened by OpenDevices. Nothing happens when no scanner was configured.
     */
    public void CloseDevices() {
        if (DeviceSCN != null)
            DeviceSCN.CloseAsync();
    }

    /**
     * Opens the ticket named by a scanned code. The work is posted to the main looper, so scanner
     * threads and UI callers can both use this method. A valid code starts with 'P' in either case
     * and is 11 characters long: characters 1-2 are the caja and 3-10 the ticket number, so
     * "P0100001234" gives caja "01" and number 1234. Any other code shows errorbarcodeproforma,
     * and null or empty input does nothing.
     */
    public void ExternalBarcodeReaded(final String barcode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (pBasics.isNotNullAndEmpty(barcode)) {
                    if (barcode.toUpperCase().startsWith("P")) {
                        if (barcode.length() == 11) {
                            try {
                                final String CAJA = barcode.substring(1, 3);
                                final String CODIGO = barcode.substring(3);

                                cDBTicket.cCommGetTicketData Data = new cDBTicket.cCommGetTicketData();
                                Data.CAJA = CAJA;
                                // A number part that is not numeric throws in parseInt and ends in
                                // the catch below, which shows the same errorbarcodeproforma
                                // message as a wrongly shaped code.
                                Data.CODIGO = Integer.parseInt(CODIGO);
                                Data.TRAINING = cMain.TRAINING;

                                cDBTicket.cCommGetTicket CommGT = new cDBTicket.cCommGetTicket();
                                CommGT.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                    @Override
                                    public void onCompleted(final syTickets.syResult resultado, final sdTicket elemento) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A ticket in state "P" is reopened through
                                                // RecoverTicket, with that method's 1.5 s double-tap
                                                // guard. State "A" shows the not-tendered alert and
                                                // any other state the not-found alert. An OK result
                                                // carrying a null ticket shows nothing at all.
                                                if (resultado == syTickets.syResult.syOK) {
                                                    if (elemento != null) {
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
                                // The read runs asynchronously; its handler posts back to the main
                                // looper before showing any message or opening the sale.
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
    /**
     * Floating popup of actions built by ShowActionsPopup. DoPopupAction hides it after each
     * action, so it has to exist before any popup action runs.
     */
    gsActionBar BBAR;

    /**
     * Consumes every key event except MENU by returning true without calling the base class, so
     * other keys never reach the default handling. Only ACTION_UP is acted on: BACK closes the
     * screen, ENTER submits the scanner buffer, and printable characters are appended to
     * VALUE_SCAN_READED, upper-cased when Shift is held. Typing "p0100001234" and then ENTER
     * reaches ExternalBarcodeReaded unchanged, and its prefix test ignores case.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode()==KeyEvent.KEYCODE_MENU) return super.dispatchKeyEvent(event);

        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Before finishing, the shared family adapter in cMain is invalidated and dropped
                // and the side view is closed. Continuar, onKeyDown and a cancelled login do the
                // same cleanup.
                cCommon.ClearSIOTOAST();
                cMain mcontext = (cMain) context.getApplicationContext();
                if (cMain.ventaFamiliasAdapter != null) {
                    cMain.ventaFamiliasAdapter.notifyDataSetInvalidated();
                    cMain.ventaFamiliasAdapter = null;
                }
                if (CTICKET != null)
                    CTICKET.CloseView();
                finish();
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                // ENTER ends a scan: the buffer is handed over and then reset, whether or not the
                // code turns out to be valid.
                ExternalBarcodeReaded(VALUE_SCAN_READED);
                VALUE_SCAN_READED = "";
                return true;
            }
            // Any character with a code of 13 or lower, including 0 and the line feed, is
            // swallowed here without being buffered.
            char c = (char) event.getUnicodeChar();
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
                if (VALUE_SCAN_READED == null) VALUE_SCAN_READED = "";
                if (event.isShiftPressed())
                    VALUE_SCAN_READED += Character.toUpperCase(c);
                else
                    VALUE_SCAN_READED += c;
            }
        }
        return true;
    }

    /**
     * Reads the LASTCOBRADO and AUTO_SALE extras, both defaulting to true, and the ZONA extra. It
     * then calls the Initialize and clear methods of cPersistMedios, cPersistFamilias and cTicket
     * before building any view. SetScreenView may replace ZONA with the configured default zone.
     * When CLNT/ZONASPUESTOSSINO is not "S", the screen starts in list view with the grid button
     * disabled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Activity State: onCreate()");
        super.onCreate(savedInstanceState);
        context = this;

        SetTitle(R.string.listadeticketsabiertos);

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

        // Does the same switch as the view button, applied at start-up. vistalista is set so later
        // rebuilds keep the list.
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

        // Registered after SetScreenView, so that CTICKET, which the listener drives, already
        // exists on full-size screens.
        InitializeTicketSavedListener();

        gsConfigData.GetConfig("CLNT", "ZONAPORDEFECTO");
    }

    /**
     * Starts pLoginNew with INSIDEPLANO set. Its result comes back to onActivityResult as request
     * 50.
     */
    private void SetLogin() {
        Intent myIntent = new Intent(this, pLoginNew.class);
        myIntent.putExtra("INSIDEPLANO", true);
        startActivityForResult(myIntent, 50);
    }

    /**
     * Installs the cCommon save and delete listener. Only full-size screens react, because only
     * they have the side view.
     */
    private void InitializeTicketSavedListener() {
        tsListener = new cCommon.OnTicketSavedListener() {
            @Override
            public void onTicketSaved(String pUSR, String pPUESTO, sdTicketCabecera pTicket) {
                //Solo hay que cargarlo si esta visible y es "Cuadros grandes"
                if (pBasics.IsFullSize() && pTicket != null) {
                    // With nothing selected, any saved ticket is shown in the side view. Once a
                    // ticket is selected, only saves of that same caja and number refresh it. A
                    // saved ticket in state "A" empties the view, drops its listeners and clears
                    // CTICKET.TICKET.
                    if (LASTTICKET == null) {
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

            // Empties the side view only when the deleted ticket is the selected one, matched by
            // caja and number. A selection whose number is null never matches.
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

    /**
     * Rebuilds the layout, both views, the shared adapter and CTICKET through SetScreenView.
     * vistalista and ZONA keep their values, so the same view and zone come back. The refresh
     * timer reads listaticketsAdapter at each run, so it picks up the new adapter.
     */
    @Override
    public void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);
        SetScreenView();
    }

    /**
     * ISRUN is also set in onResume and cleared in onPause and onStop. The timer's refresh and its
     * error path act only while it is true.
     */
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
    /**
     * Refresh timer. onResume creates it when it is null; onPause, or a failed load, cancels it
     * and sets it back to null, so at most one timer is live per resume.
     */
    Timer TIMER;
    /**
     * True while the screen is started or resumed. It stops a late load failure from showing
     * errors or finishing a screen that is no longer shown.
     */
    boolean ISRUN = false;
    /**
     * Whether the last sale came back with LASTACTION "C". After a login (request 50), a new
     * ticket is opened only when this is true.
     */
    boolean LASTCOBRADO = true;
    inoutBusy IOB = null;
    /**
     * Set by a successful login result (request 50) and cleared when a sale returns (request 10).
     * Android calls onActivityResult before onResume, so onResume sees the new value: when
     * CLNT/USUARIOSINO is "S", login is asked for again after each sale but not right after a
     * login.
     */
    protected boolean ALREADY_LOGGED = false;
    /**
     * This lock is static, so it is shared by every instance. It keeps IOB consistent between the
     * timer thread and UI-thread runnables.
     *
	 * Lock for IOB: the busy dialog is shown from a posted runnable and destroyed from the
	 * free-place callback, so both go through this lock.
     *
	 * Lock that guards creating and clearing IOB, so callbacks on different threads show at most
	 * one busy indicator and both clear the same one.
     *

     * The lock is static, so every instance shares it when creating or destroying the busy
     * overlay.
     */
    private static final Object IOBOBJECT = new Object();
    /**
     * Opens the scanner, starts the refresh timer, and shows a busy overlay 300 ms later. It then
     * publishes the adapter in cMain.LISTATICKETSADAPTER and either launches login or registers
     * the Dallas PRX callback.
     */
    @Override
    public void onResume() {
        Log.d("onResume", "Function called");
        OpenDevices();

        ISRUN = true;

        // A new timer means a first load is pending, so the overlay is posted on plano_surface
        // with a 300 ms delay. It is not shown when IOB is already set.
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

        // The first run starts after 1 s and then repeats every 6 s on the timer thread. Each run
        // installs the completion listener again, clears the overlay and, unless the screen is
        // paused or the zone dropdown is open, calls Refresh. The plan and list therefore update
        // about every 6 seconds from the shared adapter.
        TIMER.purge();
        TIMER.schedule(new TimerTask() {
            @Override
            public void run() {
                listaticketsAdapter.setOnListaTicketsAdapterListener(new cListaTicketsAdapter.OnListaTicketsAdapterListener() {
                    @Override
                    public void onDataCompleted(final Boolean pResultado) {
                        // A failed load stops the timer immediately, so no more refreshes are
                        // attempted while the error is shown.
                        if (!pResultado)
                            if (TIMER != null) {
                            TIMER.cancel();
                            TIMER.purge();
                            TIMER = null;
                        }
                        ((LinearLayout) findViewById(R.id.plano_surface)).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Handled on the UI thread 300 ms after completion, through the
                                // surface view. Success only clears the overlay. Failure shows the
                                // server or local access error, does the usual cleanup and
                                // finishes the screen, but only while ISRUN, so a failure after
                                // onPause does not close a hidden screen.
                                try {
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
                // Clearing here means the overlay posted at 300 ms is removed when the first run
                // starts at 1000 ms, before that run's Refresh completes.
                synchronized (IOBOBJECT) {
                    inoutBusy.destroy(IOB);
                    IOB = null;
                }

                if (ISRUN) {
                    if (!SPINNER_OPEN)
                        listaticketsAdapter.Refresh();
                }
            }
        }, 1000L, 6000L);

        // Published in cMain while the screen is resumed; onPause sets it back to null.
        cMain.LISTATICKETSADAPTER = listaticketsAdapter;
        Log.d("pPLano", "ALREADY_LOGGED is " + ALREADY_LOGGED);
        // When users are enabled and no login has happened since the last sale, login is posted
        // 100 ms later. Otherwise a configured Dallas PRX device has its readings routed to
        // PRXDataReceiver, which onPause removes again.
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

    /**
     * Undoes onResume: it closes the scanner and removes the PRX callback, then cancels and clears
     * the timer so the next onResume builds a new one with a new overlay. It also destroys any
     * overlay and drops the global adapter reference.
     */
    @Override
    public void onPause() {
        CloseDevices();
        if (cCommon.IsPRXDeviceConfigured()) {
            if (cCommon.IsPRXDallas()) {
                cCommon.RemovePRXDeviceCallback(PRXDataReceiver);
            }
        }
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
    /**
     * Handles a Dallas key reading. The empty sequence logs out any user except ADMIN and closes
     * the screen; ADMIN stays without change. A registered key logs that user in, unless its
     * access type does not match the current training mode, and stores its code as lastuser. An
     * unregistered key shows an alert and logs out once the alert is dismissed.
     */
    cCommon.IPRXReceiver PRXDataReceiver = new cCommon.IPRXReceiver() {
        @Override
        public void DataReceived(String pData) {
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
                // TipoAcceso "T" is compared with cMain.TRAINING. A user whose mode differs is
                // refused with an alert, and the session is left unchanged.
                boolean ISTRAINING = USR.getAsString("TipoAcceso").equals("T");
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
                // The mismatch check above has already returned, so this sets the value
                // cMain.TRAINING already held.
                if (USR.getAsString("TipoAcceso").equals("T")) {
                    cMain.TRAINING = true;
                } else {
                    cMain.TRAINING = false;
                }

                gsSioToast.ShowLoginLongToast(cCommon.getLanguageString(R.string.loginexito));

                cCommon.ReplicateUser();

                // commit() writes synchronously, so lastuser is stored before ClearPermissions
                // runs.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(cMain.context).edit();
                editor.putString("lastuser", USR.getAsString("Codigo"));
                editor.commit();

                cDBUsuarios.ClearPermissions();
            } else {
                gsAbstractMessage m = new gsAbstractMessage(context);
                m.setKind(pEnum.MensajeKind.Alert);
                m.setMessage(cCommon.getLanguageString(R.string.LLAVE_DALLAS_NO_REGISTRADA));
                m.setExtendedInfo("");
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
    /**
     * Anchored action bar, rebuilt by SetPlanoActions after each screen build and after each sale
     * or login result.
     */
    gsActionBar ABAR = null;

    /**
     * Shared listener attached by both CreateAction overloads, so every popup action ends in
     * DoPopupAction.
     */
    gsAction.OnActionListener OALIST = new gsAction.OnActionListener() {
        //Gestionamos las acciones del popup al pulsarlas

        @Override
        public void onDoAction(gsAction pAction, String pParams, String pExtraParams) {
            DoPopupAction(pAction);
        }

        @Override
        public void onChangeEnabled(gsAction pAction) {

        }
    };
    /**
     * Turn code from the last turn call, or "#error#" after a failure. ShowActionsPopup puts it in
     * front of the NEXTTURNO caption.
     */
    private String CURRENT_TURNO = "";
    /**
     * Double-tap guards. Each is set when a sale screen is launched and reset 1.5 s later, and
     * taps within that window are ignored.
     */
    protected boolean IS_CREATING = false;
    protected boolean IS_RECOVERING = false;

    /**
     * Cache for getFastCobroKind. It stays NotAnalyzed until the first fast charge of this
     * activity instance.
     */
    protected cCobroRapido.FastCobroKindEnum mFastCobroKind = cCobroRapido.FastCobroKindEnum.NotAnalyzed;

    private static final int MAX_AVAILABLE = 1;
    /**
     * Holds a single permit with fair ordering, so waiting threads acquire it in arrival order.
     *
	 * One permit, fair. Fast charges use tryAcquire, so a second charge started while one is still
	 * running is ignored rather than queued.
     *
     * One fair permit allows only one fast payment at a time. tryAcquire does not wait, so a
     * second request while one is running is dropped without a message.
     */
    private final Semaphore available = new Semaphore(MAX_AVAILABLE, true);
    /**
     * Card-terminal exporter for the current card fast charge. ShowFastCobroContinue2 sets it and
     * its result callback clears it.
     */
    cExporterPaymentSkeleton mEXPY = null;
	
	
	/**
	 * Dispatches by request code: 12 from pPad, 10 from pVenta, 100 from the customer picker, and
	 * 50 from pLoginNew. A result with no Intent returns before the switch. Request 33 from pCaja
	 * has no case, so that result changes nothing here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		if (data == null) return;
		
		Bundle extras = data.getExtras();
		
		switch (requestCode) {
		
			
			// On full-size screens, a returned CODIGO of 0, which is also the default when the
			// extra is missing, empties the side view.
			case 12:
				supportInvalidateOptionsMenu();
				
				if(pBasics.IsFullSize()){
					String CAJA = extras.getString("CAJA");
					Integer CODIGO = extras.getInt("CODIGO", 0);	
					if (CODIGO==0) {
						CTICKET.TICKET = null;
						CTICKET.ShowEmptyTicket();
					}
				}				
				
				break;
				
			// Back from a sale: login becomes due again, the current-ticket globals are cleared
			// and the action bar is rebuilt. LASTACTION "C" sets LASTCOBRADO. Without user login,
			// a charged sale also opens the next ticket straight away, unless tables are forced, a
			// default zone is set, or CLNT/MODELO is "1".
			case 10:
				ALREADY_LOGGED = false;	
				
				
				
				cCore.CURRENT_TICKET_CAJA = null;
				cCore.CURRENT_TICKET_NUMERO = null;
				
				Log.d("pPlano", "Returning from ACTIVITY_VENTA");
				
				SetPlanoActions();
				
				supportInvalidateOptionsMenu();
				
				if(pBasics.IsFullSize()){
					String CAJA = extras.getString("CAJA");
					Integer CODIGO = extras.getInt("CODIGO", 0);
					String LASTACTION = extras.getString("LASTACTION");
					// A CODIGO of 0, or none returned, empties the side view.
					if (CODIGO!=0) LASTCOBRADO = false; else {
						if (CTICKET != null) {
							CTICKET.TICKET = null;
							CTICKET.ShowEmptyTicket();
						}
					}				

					if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "USUARIOSINO"), "S")) {
						if (pBasics.isEquals(LASTACTION,"C")) LASTCOBRADO = true; else LASTCOBRADO = false;
					}
					else {
						if (pBasics.isEquals(LASTACTION,"C")) {
							LASTCOBRADO = true;

							String modelo = gsConfigData.GetConfig("CLNT", "MODELO");
							// Example: FORZARMESASINO "N", an empty ZONAPORDEFECTO and MODELO "2"
							// open a new ticket with no zone or place at once. If any one of the
							// three conditions fails, the plan stays on screen.
							if (!pBasics.isEquals(gsConfigData.GetConfig("CLNT", "FORZARMESASINO"), "S")
									&& !pBasics.isNotNullAndEmpty(gsConfigData.GetConfig("CLNT", "ZONAPORDEFECTO"))
									&& !pBasics.isEquals("1",modelo)){
								CreateTicket("","", gsConfigData.GetConfig("CAJA",	"CAJA"),
										false);
							}
						}
						else {
							LASTCOBRADO = false;
						}
					}
				}
				else {
					// Compact screens follow the same rules but have no side view to empty.
					String CAJA = extras.getString("CAJA");
					Integer CODIGO = extras.getInt("CODIGO", 0);
					String LASTACTION = extras.getString("LASTACTION");
					
					if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "USUARIOSINO"), "S")) {
						if (pBasics.isEquals(LASTACTION,"C")) LASTCOBRADO = true; else LASTCOBRADO = false;
					}
					else {
						if (pBasics.isEquals(LASTACTION,"C")) {
							LASTCOBRADO = true;

							String modelo = gsConfigData.GetConfig("CLNT", "MODELO");
							if (!pBasics.isEquals(gsConfigData.GetConfig("CLNT", "FORZARMESASINO"), "S")
									&& !pBasics.isNotNullAndEmpty(gsConfigData.GetConfig("CLNT", "ZONAPORDEFECTO"))
									 && !pBasics.isEquals("1",modelo)){
								CreateTicket("","", gsConfigData.GetConfig("CAJA",	"CAJA"),
										false);
							}
						}
						else {
							LASTCOBRADO = false;
						}
					}
				}				
				
				break;
				
			// Forwarded to the view that launched the picker. It is null when no fast charge has
			// asked for a customer.
			case 100:
				// The customer picked for a fast charge.
				if (CTICKETCLIENTE != null) CTICKETCLIENTE.onActivityResult(requestCode, resultCode, data);
				break;

			// Back from login. A cancelled login closes the screen with the usual cleanup.
			// Otherwise ALREADY_LOGGED stops onResume from asking again. When the last sale was
			// charged, resultCode 1 opens a new ticket under the same three conditions as case 10,
			// and any other code closes the screen; when it was not charged, the plan stays.
			case 50:

				if (resultCode==Activity.RESULT_CANCELED) {
					final cMain MAIN = (cMain) (pPlano.this.context.getApplicationContext()); 
					if (cMain.ventaFamiliasAdapter!=null) { cMain.ventaFamiliasAdapter.notifyDataSetInvalidated();cMain.ventaFamiliasAdapter = null; }
					if (CTICKET!=null) CTICKET.CloseView();
					finish();
					return;
				}
				
				ALREADY_LOGGED = true;
				
				SetPlanoActions();
				
				supportInvalidateOptionsMenu();
				
				if (!LASTCOBRADO) return;
				
				if (resultCode==1) { // NUEVO TICKET
					String modelo = gsConfigData.GetConfig("CLNT", "MODELO");
					if (!pBasics.isEquals(gsConfigData.GetConfig("CLNT", "FORZARMESASINO"), "S")
							&& !pBasics.isNotNullAndEmpty(gsConfigData.GetConfig("CLNT", "ZONAPORDEFECTO"))
							 && !pBasics.isEquals("1",modelo)){
						CreateTicket("","", gsConfigData.GetConfig("CAJA",	"CAJA"),
								false);
					}
				}
				else {
					final cMain MAIN = (cMain) (pPlano.this.context.getApplicationContext()); 
					if (cMain.ventaFamiliasAdapter!=null) { cMain.ventaFamiliasAdapter.notifyDataSetInvalidated();cMain.ventaFamiliasAdapter = null; }
					if (CTICKET!=null) CTICKET.CloseView();
					finish();
				}
			break;
		}
	}
	
	/**
	 * Builds the whole screen from scratch. It picks the layout by screen size, mounts the header,
	 * creates one cListaTicketsAdapter that feeds both the plan and the list, wires their
	 * listeners and the toolbar buttons, and creates the side view on full size. Last come the
	 * zone, the lower keypad and the action bar. It runs from onCreate and again on every
	 * configuration change, replacing every view and adapter it creates.
	 */
	private void SetScreenView() {
		// Asignar vista
		if (!pBasics.IsFullSize())
			setContentView(R.layout.ticketsencursosimple);
		else
			setContentView(R.layout.ticketsencurso);	
		
		final Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay(); 
		final int differentiatingKey = cMain.context.getResources().getConfiguration().orientation;
		RelativeLayout rLayout;
		
		if(!pBasics.IsFullSize()){
			rLayout = (RelativeLayout) findViewById(R.layout.ticketsencurso);
		}
		else
			rLayout = (RelativeLayout) findViewById(R.layout.ticketsencurso);
		
        rLayout.setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND,"loginbackgroundcolorforlogin", ""));        
        

        LinearLayout CABECERA = null;
        
		// plano_cabecera is also the anchor view for the preview popup in ShowPopup.
		mCabecera = (LinearLayout) findViewById(R.id.plano_cabecera);
		CABECERA = mCabecera;
				
		
		// Montar cabecera para el diseño de esta Activity
		MountCabecera(context, CABECERA);		
		
		LinearLayout SURFACE = (LinearLayout) findViewById(R.id.plano_surface);

		// One adapter is shared by the plan and the list, so the timer's Refresh updates whichever
		// of them is visible.
		listaticketsAdapter = new cListaTicketsAdapter(context);
		
		thePlano = new dPlano(context, listaticketsAdapter);		
		thePlano.ParentActivity = this;
		thePlano.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		thePlano.setPadding(0, 0, 0, 0);
		
		// Plan events. A selection matters only on full-size screens, where it drives LASTTICKET
		// and the side view. Every action clears the toast and then calls the matching method of
		// this activity.
		thePlano.setOnPlanoListener(new dPlano.OnPlanoListener() {
			
			@Override
			public void onPuestoSelect(String ZONA, String PUESTO, sdTicketCabecera TICKET) {
				if (TICKET!=null) {
					if(pBasics.IsFullSize()){
						LASTTICKET = TICKET;
						LASTZONA = ZONA;
						LASTPUESTO = PUESTO;
						if (CTICKET!=null) CTICKET.ShowTicket(TICKET.getCaja(), TICKET.getNumticket());
					}					
				}
				else {
					if(pBasics.IsFullSize()){
						LASTTICKET = null;
						LASTZONA = ZONA;
						LASTPUESTO = PUESTO;
						if (CTICKET!=null) CTICKET.ShowEmptyTicket();	
					}
				}
				
			}
			
			@Override
			public void onTicketCobroRapido(String CAJA, Integer CODIGO, sdTicketCabecera TICKET) {
				cCommon.ClearSIOTOAST();
				CobroRapidoTicket(CAJA,CODIGO,TICKET);

			}

			@Override
			public void onTicketPreview(String CAJA, Integer CODIGO, sdTicketCabecera TICKET) {
				cCommon.ClearSIOTOAST();
				ShowPopup(CAJA,CODIGO,TICKET);
				
			}

			@Override
			public void onTicketRecover(String CAJA, Integer CODIGO, sdTicketCabecera TICKET) {
				cCommon.ClearSIOTOAST();
				
				// With the pad license a ticket opens in pVenta (request 10), and otherwise in
				// pPad (request 12). onTicketNew uses the same split for new tickets.
				if (cCore.LicenseKind == cCore.LicenseKindEnum.pad)
					RecoverTicket(CAJA,CODIGO, TICKET);
				else
					RecoverTicketMENU(CAJA,CODIGO, TICKET);
			}

			@Override
			public void onTicketDelete(String CAJA, Integer CODIGO, sdTicketCabecera TICKET) {		
				cCommon.ClearSIOTOAST();
				DeleteTicket(CAJA,CODIGO, TICKET);
			}
			
			@Override
			public void onTicketDesbloquea(String CAJA, Integer CODIGO, sdTicketCabecera TICKET) {
				cCommon.ClearSIOTOAST();
				DesbloqueaTicket(CAJA,CODIGO, TICKET);	
			}

			@Override
			public void onTicketNew(String ZONA, String PUESTO, String CAJA) {
				cCommon.ClearSIOTOAST();
				if (cCore.LicenseKind == cCore.LicenseKindEnum.pad)
					CreateTicket(ZONA, PUESTO, CAJA, true);
				else
					CreateTicketMENU(ZONA, PUESTO, CAJA);
					
			}

			@Override
			public void onTicketProforma(String CAJA, Integer CODIGO,
					sdTicketCabecera TICKET) {
				cCommon.ClearSIOTOAST();
				ProformaTicket(CAJA,CODIGO,TICKET);
								
			}

			// Only records the origin and enters move mode; the move itself runs when the target
			// place or ticket is picked.
			@Override
			public void onTicketBeginMove(String Caja, Integer Numero, sdTicketCabecera TICKET) {
				cCommon.ClearSIOTOAST();				
				
				ORIGEN_CAJA = Caja;
				ORIGEN_CODIGO = Numero;
				ORIGEN_TICKET = TICKET;
				setIsMooving(true);	
				
			}

			@Override
			public void onTicketEndMove(String Caja, Integer Numero, String ZONA, String PUESTO,
					sdTicketCabecera TICKET) {
				cCommon.ClearSIOTOAST();				
				
				// Move mode ends right after MoveTicket returns, whatever the answer to its
				// question and whatever the result of the saves it starts.
				MoveTicket(Caja,Numero,ZONA,PUESTO,TICKET);
				setIsMooving(false);
				
			}
			
		});
		
		// Both views are added hidden. The block near the end of this method shows the one chosen
		// by vistalista.
		thePlano.setVisibility(View.GONE);
		SURFACE.addView(thePlano);
		
		
		theListaTickets = new dListaTickets(context, listaticketsAdapter);		
		theListaTickets.ParentActivity = this;
		theListaTickets.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		theListaTickets.setPadding(0, 0, 0, 0);
		
		// List events mirror the plan's, but a list row has no place: LASTZONA and LASTPUESTO are
		// reset to "" and there are no move events.
		theListaTickets.setOnListaTicketsListener(new dListaTickets.OnListaTicketsListener() {
			

			@Override
			public void onTicketSelect(sdTicketCabecera TICKET) {
				if (TICKET!=null) {
					if(pBasics.IsFullSize()){
						LASTTICKET = TICKET;
						LASTZONA = "";
						LASTPUESTO = "";
						if (CTICKET!=null) CTICKET.ShowTicket(TICKET.getCaja(), TICKET.getNumticket());	
					}					
				}
				else {
					if(pBasics.IsFullSize()){
						LASTTICKET = null;
						LASTZONA = "";
						LASTPUESTO = "";
						if (CTICKET!=null) CTICKET.ShowEmptyTicket();	
					}
				}
				
			}
			
			@Override
			public void onTicketCobroRapido(String CAJA, Integer CODIGO, sdTicketCabecera TICKET) {
				cCommon.ClearSIOTOAST();
				CobroRapidoTicket(CAJA,CODIGO,TICKET);

			}

			@Override
			public void onTicketPreview(String CAJA, Integer CODIGO, sdTicketCabecera TICKET) {
				cCommon.ClearSIOTOAST();
				ShowPopup(CAJA,CODIGO,TICKET);
				
			}

			@Override
			public void onTicketRecover(String CAJA, Integer CODIGO, sdTicketCabecera TICKET) {
				cCommon.ClearSIOTOAST();
				
				if (cCore.LicenseKind == cCore.LicenseKindEnum.pad)
					RecoverTicket(CAJA,CODIGO, TICKET);
				else
					RecoverTicketMENU(CAJA,CODIGO, TICKET);
			}

			@Override
			public void onTicketDelete(String CAJA, Integer CODIGO, sdTicketCabecera TICKET) {
				DeleteTicket(CAJA,CODIGO, TICKET);
			}
			
			@Override
			public void onTicketDesbloquea(String CAJA, Integer CODIGO, sdTicketCabecera TICKET) {
				cCommon.ClearSIOTOAST();
				DesbloqueaTicket(CAJA,CODIGO, TICKET);	
			}

			@Override
			public void onTicketNew(String ZONA, String PUESTO, String CAJA) {
				cCommon.ClearSIOTOAST();
				if (cCore.LicenseKind == cCore.LicenseKindEnum.pad)
					CreateTicket(ZONA, PUESTO, CAJA, true);
				else
					CreateTicketMENU(ZONA, PUESTO, CAJA);	
			}

			@Override
			public void onTicketProforma(String CAJA, Integer CODIGO,
					sdTicketCabecera TICKET) {
				cCommon.ClearSIOTOAST();
				ProformaTicket(CAJA,CODIGO,TICKET);
				
			}
			
		});
		
		theListaTickets.setVisibility(View.GONE);
		SURFACE.addView(theListaTickets);
		
		// Selecting a zone stores the item's text in ZONA and calls ExecuteZonaSeleccion, which
		// updates the zone button and passes the zone to the plan.
		cAdvancedSpinner spinnerZona = (cAdvancedSpinner)	findViewById(R.id.plano_toolbar_zona);
		spinnerZona.setAdapter(zonasAdapter);
		
		spinnerZona.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		    	String SELECTED = parent.getItemAtPosition(pos).toString();
		    	ZONA = SELECTED;
		    	ExecuteZonaSeleccion();
		    }

		    public void onNothingSelected(AdapterView<?> arg0) {
		    	 
		    }
		});
		
		
		// Tracks whether the dropdown is open, so the refresh timer holds off while the user is
		// choosing.
		spinnerZona.setSpinnerEventsListener(new cAdvancedSpinner.OnSpinnerEventsListener() {

		    @Override
		    public void onSpinnerOpened(Spinner spinner) {
		        SPINNER_OPEN = true;
		    }

		    @Override
		    public void onSpinnerClosed(Spinner spinner) {
		        SPINNER_OPEN = false;
		    }
		});
		
		// The zone button opens the spinner by simulating a click on it.
		Button BT_ZONA  = (Button) findViewById(R.id.plano_toolbar_zonabutton);		
		BT_ZONA.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cCommon.ClearSIOTOAST();
	    		Spinner spinner = (Spinner)	findViewById(R.id.plano_toolbar_zona);
	    		spinner.performClick();
									
			}
		});
		
		// Toggles the plan between its grid and real layouts. The caption names the layout the
		// next click will switch to.
		final Button BT_GRID  = (Button) findViewById(R.id.plano_toolbar_gridbutton);		
		BT_GRID.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				cCommon.ClearSIOTOAST();
				// Cambiar vista en plano
				thePlano.setRejillaView(!thePlano.getRejillaView());
				if (!thePlano.getRejillaView()) 
					((Button)v).setText(cCommon.getLanguageString(R.string.CUADRICULA));
				else
					((Button)v).setText(cCommon.getLanguageString(R.string.REAL));
				
			}
		});
		
		
		// Switches between the list and the plan and refreshes the one shown for ZONA. The grid
		// button is disabled in list mode because it only acts on thePlano.
		final Button BT_VIEW  = (Button) findViewById(R.id.plano_toolbar_viewbutton);		
		BT_VIEW.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cCommon.ClearSIOTOAST();
				if (!vistalista) {
					vistalista = true;
					thePlano.setVisibility(View.GONE);
					theListaTickets.setVisibility(View.VISIBLE);
					theListaTickets.SetZonaAndRefresh(ZONA);
					((Button)v).setText(cCommon.getLanguageString(R.string.PLANO));
					BT_GRID.setEnabled(false);
				}
				else {
					vistalista = false;
					thePlano.setVisibility(View.VISIBLE);
					theListaTickets.setVisibility(View.GONE);
					thePlano.SetZonaAndRefresh(ZONA);
					((Button)v).setText(cCommon.getLanguageString(R.string.LISTA));
					BT_GRID.setEnabled(true);
				}
				
			}
		});
		

		bt_cancelmove = (Button) findViewById(R.id.plano_toolbar_cancelmove);		
		bt_cancelmove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cCommon.ClearSIOTOAST();
				setIsMooving(false);				
			}
		});
		
		int TEXTCOLOR = Color.WHITE;
		bt_cancelmove.setTextColor(TEXTCOLOR);
		bt_cancelmove.setText(cCommon.getLanguageString(R.string.Cancelar));
		
		
		// Mostrar vista establecida actual
		if (vistalista) {
			// Restores the mode held in vistalista: false on first creation unless onCreate has
			// not yet forced the list, and the user's last choice after a rebuild.
			vistalista = true;
			thePlano.setVisibility(View.GONE);
			theListaTickets.setVisibility(View.VISIBLE);
			theListaTickets.SetZonaAndRefresh(ZONA);
			BT_VIEW.setText(cCommon.getLanguageString(R.string.PLANO));
			BT_GRID.setEnabled(false);
		}
		else {
			vistalista = false;
			thePlano.setVisibility(View.VISIBLE);
			theListaTickets.setVisibility(View.GONE);
			thePlano.SetZonaAndRefresh(ZONA);
			BT_VIEW.setText(cCommon.getLanguageString(R.string.LISTA));
			BT_GRID.setEnabled(true);
		}
		
		if (!thePlano.getRejillaView()) 
			BT_GRID.setText(cCommon.getLanguageString(R.string.CUADRICULA));
		else
			BT_GRID.setText(cCommon.getLanguageString(R.string.REAL));
		
	    // CTICKET is created only here, so on compact screens it stays null.
	    if(pBasics.IsFullSize()){
	    	//Si es tablet, se muestran el plano y los tickets
			CTICKET = new cTicketVista(context);
			CTICKET.CreateVisualComponent((LinearLayout) (findViewById(R.id.ticket_surface)));
	    }
		

		// Keeps an open preview within the new display. On full size the width is the display
		// width minus 50, capped at 500, and the height is the display height minus 150: a
		// 1280x800 display gives 500x650, and a 480-wide one gives width 430. Compact screens use
		// the whole display. Both orientations apply the same sizes.
		if (IsDisplayPortrait()) {
			if (Popup!=null) {
				if (Popup.isShowing()) {
					if(pBasics.IsFullSize()){
						int Width = display.getWidth()-50;
						if (Width>500) Width=500;
						Popup.update(Width,display.getHeight()-150);
					}
					else
						Popup.update(display.getWidth(),display.getHeight());
				}
			}
		}
		else {
			if (Popup!=null) {
				if (Popup.isShowing()) {
					if(pBasics.IsFullSize()){
						int Width = display.getWidth()-50;
						if (Width>500) Width=500;
						Popup.update(Width,display.getHeight()-150);
					}
					else
						Popup.update(display.getWidth(),display.getHeight());
				}
			}
		}
		
		// A configured default zone overrides ZONA here, after the visible view has already been
		// refreshed with the previous value. SetNombreZona then checks the zone against the zone
		// list and passes it to the plan through SetZona.
		String ZONAPORDEFECTO = gsConfigData.GetConfig("CLNT", "ZONAPORDEFECTO"); 
		if ( (pBasics.isNotNullAndEmpty(ZONAPORDEFECTO)) )  {			
			ZONA = ZONAPORDEFECTO;
		}
		
		
		SetNombreZona();
		CreateVisualComponent();
		SetPlanoActions();	
	}

    /**
     * On screens above 8 inches, builds the lower keypad and wires its key codes to actions: the
     * drawer, reprint, cash movement, gift ticket and turn actions of the Acciones popup, plus
     * NewTicket, email and Accion_ReimprimirGermany. When turns are enabled, it also asks for the
     * current turn so the NextTurno key can be labelled.
     */
    protected void CreateVisualComponent() {

        //Ponemos la botonera inferior.
        if (pBasics.isPlus8Inch()) {
            cMI = new cBotoneraPlanoInferior(this.context, "LOWER");
            cMI.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            if (pBasics.isEquals(gsConfigData.GetConfig("CAJA", "KEYBOARDKEYSIZE"), "S"))
                cMI.isMaxi = true;

            // The reprint, gift-ticket and new-ticket keys are disabled when the region forbids
            // reprinting or gift tickets, or when tables are forced.
            if (gsRegionData.GetConfigBoolean("REPRINT_TICKET") != true)
                cMI.setKeyState("default", "PrintLastSale", false);
            if (gsRegionData.GetConfigBoolean("TICKET_REGALO") != true)
                cMI.setKeyState("default", "Regalo", false);
            if (pBasics.isEquals("S", gsConfigData.GetConfig("CLNT", "FORZARMESASINO")))
                cMI.setKeyState("default", "NewTicket", false);

            cMI.setOnKeyboardPanelListener(new gsKeyboardPanel.OnKeyboardPanelListener() {
                @Override
                public void onPageSelected(String kbName, String keyRegionName) {

                }

                @Override
                public void onKeyPress(String kbName, gsKeyboardPanelKey currentKey) {
                    // The codes are compared one after another without else; a key code matches at
                    // most one of them.
                    if (pBasics.isEquals(currentKey.getCode(), "OpenCashD"))
                        Accion_AbrirCajon();
                    if (pBasics.isEquals(currentKey.getCode(), "PrintLastSaleGer"))
                        Accion_ReimprimirGermany();
                    if (pBasics.isEquals(currentKey.getCode(), "PrintLastSale"))
                        Accion_Reimprimir();
                    if (pBasics.isEquals(currentKey.getCode(), "EmailLastSale"))
                        Accion_EmailLastTicket();
                    if (pBasics.isEquals(currentKey.getCode(), "DailyCash"))
                        Accion_AddMovimientoCaja();
                    if (pBasics.isEquals(currentKey.getCode(), "Regalo"))
                        Accion_Regalo();
                    // NewTicket opens a ticket with no place, and CreateTicket's double-tap guard
                    // and FORZARMESASINO check still apply.
                    if (pBasics.isEquals(currentKey.getCode(), "NewTicket"))
                        CreateTicket("", "", gsConfigData.GetConfig("CAJA", "CAJA"), false);
                    if (pBasics.isEquals(currentKey.getCode(), "NextTurno"))
                        Accion_NextTurno();
                }
            });

            // The keypad is built in a one-shot pre-draw listener, once plano_lyadmob has been
            // laid out. The listener first removes itself, from the saved observer if that is
            // still alive or else from the view's current observer. Returning true lets the frame
            // draw.
            final ViewTreeObserver vtokeyb = ((LinearLayout) this.findViewById(R.id.plano_lyadmob)).getViewTreeObserver();
            vtokeyb.addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            if (vtokeyb.isAlive())
                                vtokeyb.removeOnPreDrawListener(this);
                            else if ((LinearLayout) findViewById(R.id.plano_lyadmob) != null)
                                ((LinearLayout) findViewById(R.id.plano_lyadmob)).getViewTreeObserver().removeOnPreDrawListener(this);


                            try {
                                // Any exception while building the keypad is printed, and the
                                // screen continues without the keypad.
                                String defaultKeyboard = cMI.getDefaultKeyboard();
                                cMI.CreateVisualComponent(((LinearLayout) findViewById(R.id.plano_lyadmob)), pPlano.this, defaultKeyboard, ((LinearLayout) findViewById(R.id.plano_center)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                    });
        }

        if (cSiomonitorCommon.isTurnoActivated())
            Accion_CurrentTurno();
    }

    /**
     * Rebuilds the anchored action bar from scratch. Continuar is always added; CodBarras when the
     * scanner is a camera or trigger device; Buscar for the pad license outside neo_cli_market;
     * and Acciones on screens that have no lower keypad. It is called after each screen build and
     * after a sale or login result.
     */
    public void SetPlanoActions() {
        ABAR = new gsActionBar(context);
        ABAR.ActivityMenu = this.ActivityMenu;
        ABAR.setParentView(this.layoutActionsPDA);
        ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Anchored);

        gsAction PA = ABAR.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar"));
        PA.setForceShow(gsAction.ForceShowEnum.IconText);

        // A scanner object is loaded here only to check its kind; the field DeviceSCN opened in
        // onResume is the one DoAction uses.
        gsDeviceSCN DeviceSCN = dDevices.LoadDeviceSCN();
        if (DeviceSCN != null) {
            if (DeviceSCN.IsCamera() || DeviceSCN.IsTriggered()) {
                PA = ABAR.AddAction(CreateAction("CodBarras", cCommon.getLanguageString(R.string.Cod__Barras), "aa_codbarras"));
                PA.setForceShow(gsAction.ForceShowEnum.IconText);
            }
        }
        if (cCore.LicenseKind == cCore.LicenseKindEnum.pad && psCommon.currentPragma.PRAGMAKIND != pPragma.pragmaKindEnum.neo_cli_market) {
            PA = ABAR.AddAction(CreateAction("Buscar", cCommon.getLanguageString(R.string.Buscar), "aa_buscar"));
            PA.setForceShow(gsAction.ForceShowEnum.IconText);
        }

        if (!pBasics.isPlus8Inch() && psCommon.currentPragma.PRAGMAKIND != pPragma.pragmaKindEnum.neo_cli_market) {
            PA = ABAR.AddAction(CreateAction("Acciones", cCommon.getLanguageString(R.string.Acciones), "aa_acciones"));
            PA.setForceShow(gsAction.ForceShowEnum.IconText);
        }

        ABAR.CreateVisualComponent();
        ABAR.Show();
    }

    /**
     * Runs an action-bar item by its code, compared case-insensitively. Continuar does the usual
     * cleanup and finishes. CodBarras starts a camera read, whose result arrives once through
     * pPipes, or fires the trigger of a triggered scanner. Buscar opens the ticket search, and
     * Acciones the floating popup.
     */
    @Override
    protected void DoAction(gsAction PA) {
        cCommon.ClearSIOTOAST();
        if (PA.getCodigo().equalsIgnoreCase("continuar")) {
            cMain main = (cMain) context.getApplicationContext();
            if (cMain.ventaFamiliasAdapter != null) {
                cMain.ventaFamiliasAdapter.notifyDataSetInvalidated();
                cMain.ventaFamiliasAdapter = null;
            }
            if (CTICKET != null)
                CTICKET.CloseView();
            finish();
        }
        if (PA.getCodigo().equalsIgnoreCase("CodBarras")) {
            // DeviceSCN is set by OpenDevices in onResume, and this action is only added when a
            // scanner of one of these two kinds loads.
            if (DeviceSCN.IsCamera()) {
                pPipes.setOnBarcodeReaded(new pPipes.OnBarcodeReaded() {
                    @Override
                    public void BarcodeReaded(String barcode) {
                        // The pipe listener is removed before handling, so a later camera read
                        // does not reach this screen again.
                        pPipes.setOnBarcodeReaded(null);
                        ExternalBarcodeReaded(barcode);
                    }
                });
                pPipes.TakeBarcode();
            }
            if (DeviceSCN.IsTriggered()) {
                DeviceSCN.fireTrigger();
            }
        }
        if (PA.getCodigo().equalsIgnoreCase("Buscar")) {
            // Searching is refused for the menu license and for users without UP_SEARCH_RECEIPTS.
            if (cCore.LicenseKind == cCore.LicenseKindEnum.menu)
                return;
            if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_SEARCH_RECEIPTS)) {
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
                return;
            }
            //Si pulsamos buscar
            cBusqueda CB = new cBusqueda(this.context, this.context);
            CB.setCardCaption(cCommon.getLanguageString(R.string.Busquedas____));
            CB.setCardKind(pEnum.CardKind.Unbound);
            CB.cBusquedaKind = cBusqueda.cBusquedaKindEnum.onlyTik;
            CB.setCardParent(this.context);
            CB.setOnArticuloButtonClickListener(
                    new cBusqueda.OnArticuloButtonClickListener() {
                        @Override
                        public Boolean ArticuloButtonClick(int id, String caption, ContentValues values) {
                            return true;
                        }
                    });
            CB.setOnTicketButtonClickListener(
                    new cBusqueda.OnTicketButtonClickListener() {
                        @Override
                        public Boolean TicketButtonClick(int id, String caja, int codigo, String expedient) {
                            // Button 0 reopens the ticket in pVenta. Button 3 recharges it: pCobro
                            // gets CODIGO -1 and RECOBRO true and receives the ticket, read
                            // locally through cTicket, via cMain.TICKET_COBRO. Other ids do
                            // nothing, and true is returned in every case.
                            switch (id) {
                                //Recuperamos el ticket seleccionado
                                case 0:
                                    RecoverTicket(caja, codigo, null);
                                    break;
                                //Cobramos el ticket seleccionado
                                case 3:
                                    cMain main = (cMain) context.getApplicationContext();
                                    sdTicket t = cTicket.getzTicket().GetTicketByCodigo(caja, codigo);

                                    Intent cobro = new Intent(pPlano.this, pCobro.class);
                                    cobro.putExtra("CAJA", caja);
                                    cobro.putExtra("CODIGO", Integer.valueOf(-1));
                                    cobro.putExtra("ZONA", ZONA);
                                    cobro.putExtra("PUESTO", "");
                                    cobro.putExtra("FAST", false);
                                    cobro.putExtra("FASTIMPORTE", 0F);
                                    cobro.putExtra("COBROCAJA", "");
                                    cobro.putExtra("COBROCODIGO", 0);
                                    cobro.putExtra("RECOBRO", true);
                                    cMain.TICKET_COBRO = t;
                                    startActivity(cobro);
                                    break;
                            }
                            return true;
                        }
                    });
            CB.CreateLayout("tickets");
        }

        if (PA.getCodigo().equalsIgnoreCase("Acciones")) {
            ShowActionsPopup();
        }
    }

    /**
     * Builds a new floating bar each time, right-aligned under the action bar. Reprint and gift
     * ticket appear only when the region allows them, and the turn entry only when turns are
     * active, captioned with CURRENT_TURNO.
     */
    public void ShowActionsPopup() {
        BBAR = new gsActionBar(context);
        BBAR.setHorizontalAlign(gsActionBar.gsActionBarHorizontalAlign.Right);
        BBAR.setParentView(findActionBar(this));
        BBAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Floating);

        //Abrir cajon
        BBAR.AddAction(CreateAction("ABRIRCAJON", cCommon.getLanguageString(R.string.Abrir_Cajon),
                cCommon.getDrawable(R.drawable.act_cajon), ""));

        if (gsRegionData.GetConfigBoolean("REPRINT_TICKET"))
            BBAR.AddAction(CreateAction("REIMPRIMIR", cCommon.getLanguageString(R.string.Reimprimir),
                    cCommon.getDrawable(R.drawable.act_reimprimir), ""));

        BBAR.AddAction(CreateAction("CAJA", cCommon.getLanguageString(R.string.Movimientos_Parte_de_Caja),
                cCommon.getDrawable(R.drawable.act_movcaja), ""));

        if (gsRegionData.GetConfigBoolean("TICKET_REGALO"))
            BBAR.AddAction(CreateAction("TICKETREGALO", cCommon.getLanguageString(R.string.Ticket_Regalo),
                    cCommon.getDrawable(R.drawable.act_ticketregalo), ""));

        if (cSiomonitorCommon.isTurnoActivated())
            BBAR.AddAction(CreateAction("NEXTTURNO", CURRENT_TURNO + " " + cCommon.getLanguageString(R.string.KB_NEXT_TURNO),
                    cCommon.getDrawable(R.drawable.act_x), ""));


        BBAR.CreateVisualComponent();
        BBAR.Show();
    }

    /**
     * Builds an enabled custom action whose clicks reach OALIST and so DoPopupAction. ImagenHelp
     * is stored in InfoExtra.
     */
    public gsAction CreateAction(String Code, String Caption, Drawable icono, String ImagenHelp) {
        gsAction result;
        result = new gsAction();
        result.setCodigo(Code);
        result.setCaption(Caption);
        result.setIsEnabled(true);
        result.setBitmapResource(icono);
        result.setAction(pEnum.ToolBarAction.Custom);
        result.addOnActionListener(OALIST);
        result.InfoExtra = ImagenHelp;
        return result;
    }

    /**
     * Same as the four-argument form, but the second setIsEnabled call wins, so the action is
     * enabled only when active is true.
     */
    public gsAction CreateAction(String Code, String Caption, Drawable icono, String ImagenHelp,
                                 boolean active) {
        gsAction result;
        result = new gsAction();
        result.setCodigo(Code);
        result.setCaption(Caption);
        result.setIsEnabled(true);
        result.setBitmapResource(icono);
        result.setAction(pEnum.ToolBarAction.Custom);
        result.addOnActionListener(OALIST);
        result.setIsEnabled(active);
        result.InfoExtra = ImagenHelp;
        return result;
    }

    /**
     * Maps popup codes to the Accion_ methods and hides BBAR after each one. Each code is checked
     * on its own, so an unknown code does nothing and leaves the popup open.
     */
    protected void DoPopupAction(gsAction action) {
        //Acción abrir cajon
        if (pBasics.isEquals(action.getCodigo(), "ABRIRCAJON")) {
            Accion_AbrirCajon();
            BBAR.Hide();
        }
        //Acción reimprimir
        if (pBasics.isEquals(action.getCodigo(), "REIMPRIMIR")) {
            Accion_Reimprimir();
            BBAR.Hide();
        }
        //Acción movimiento de caja
        if (pBasics.isEquals(action.getCodigo(), "CAJA")) {
            Accion_AddMovimientoCaja();
            BBAR.Hide();
        }
        if (pBasics.isEquals(action.getCodigo(), "TICKETREGALO")) {
            Accion_Regalo();
            BBAR.Hide();
        }
        if (pBasics.isEquals(action.getCodigo(), "NEXTTURNO")) {
            Accion_NextTurno();
            BBAR.Hide();
        }
    }

    /**
     * Asks the monitor for the current turn. Finalized may run off the UI thread, so key
     * relabelling is posted to the main looper. Success stores the code and labels the NextTurno
     * key as the code, a line break and the KB_NEXT_TURNO text; failure stores and shows "#error#"
     * and raises an error toast.
     */
    private void Accion_CurrentTurno() {
        final cSiomonitorCurrentTurno callTurno = new cSiomonitorCurrentTurno(pPlano.this, new cSiomonitorCurrentTurno.iSiomonitorCurrentTurnoCallback() {
            @Override
            public void Finalized(boolean ok, cTurnoData data) {
                if (ok) {
                    CURRENT_TURNO = data.TurnCode;
                    Handler handler = new Handler(Looper.getMainLooper());
                    final cTurnoData finalData1 = data;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // cMI is null on screens of 8 inches or less, where only CURRENT_TURNO
                            // is updated, for the popup caption.
                            if (cMI == null || cMI.getButtons() == null) return;
                            for (gsKeyboardPanelKey key : cMI.getButtons()) {
                                if (pBasics.isEquals("NextTurno", key.getCode())) {
                                    key.setReadableText(finalData1.TurnCode + "\n" + cCommon.getLanguageString(R.string.KB_NEXT_TURNO));
                                    key.RedrawButton();
                                }
                            }
                        }
                    });
                } else {
                    CURRENT_TURNO = "#error#";
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (cMI != null && cMI.getButtons() != null) {
                                for (gsKeyboardPanelKey key : cMI.getButtons()) {
                                    if (pBasics.isEquals("NextTurno", key.getCode())) {
                                        key.setReadableText("#error#");
                                        key.RedrawButton();
                                    }
                                }
                            }
                            gsSioToast.ShowErrorLongToast(cCommon.getLanguageString(R.string.ERROR_NEXT_TURNO));
                        }
                    });

                }
            }
        });

        callTurno.perform();
    }

    /**
     * Advances to the next turn and relabels the NextTurno key as Accion_CurrentTurno does. A
     * failure whose result is the String "105" shows the NEXT_TURN_NOMORE warning, and any other
     * failure shows the generic error toast. Both failures set CURRENT_TURNO to "#error#".
     */
    private void Accion_NextTurno() {
        final cSiomonitorNextTurno callTurno = new cSiomonitorNextTurno(pPlano.this, new cSiomonitorNextTurno.iSiomonitorNextTurnoCallback() {
            @Override
            public void Finalized(boolean ok, Object resultData) {
                if (ok) {
                    CURRENT_TURNO = ((cTurnoData) resultData).TurnCode;
                    Handler handler = new Handler(Looper.getMainLooper());
                    final cTurnoData finalData1 = ((cTurnoData) resultData);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (cMI == null || cMI.getButtons() == null) return;
                            for (gsKeyboardPanelKey key : cMI.getButtons()) {
                                if (pBasics.isEquals("NextTurno", key.getCode())) {
                                    key.setReadableText(finalData1.TurnCode + "\n" + cCommon.getLanguageString(R.string.KB_NEXT_TURNO));
                                    key.RedrawButton();
                                }
                            }
                        }
                    });
                } else {
                    CURRENT_TURNO = "#error#";
                    if (resultData instanceof String && pBasics.isEquals("105", (String) resultData)) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (cMI != null && cMI.getButtons() != null) {
                                    for (gsKeyboardPanelKey key : cMI.getButtons()) {
                                        if (pBasics.isEquals("NextTurno", key.getCode())) {
                                            key.setReadableText("#error#");
                                            key.RedrawButton();
                                        }
                                    }
                                }
                                gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.NEXT_TURN_NOMORE));
                            }
                        });

                    } else {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (cMI != null && cMI.getButtons() != null) {
                                    for (gsKeyboardPanelKey key : cMI.getButtons()) {
                                        if (pBasics.isEquals("NextTurno", key.getCode())) {
                                            key.setReadableText("#error#");
                                            key.RedrawButton();
                                        }
                                    }
                                }
                                gsSioToast.ShowErrorLongToast(cCommon.getLanguageString(R.string.ERROR_NEXT_TURNO));
                            }
                        });
                    }
                }
            }
        });

        callTurno.perform();
    }

    /**
     * Opens the cash drawer for users with UP_ABRIRCAJON and records the opening through
     * cTicket.AddCashDrawerOpenAction. Other users get a warning toast and the drawer stays shut.
     */
    void Accion_AbrirCajon() {
        if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_ABRIRCAJON)) {
            DRA_OpenDrawer();
            cTicket.AddCashDrawerOpenAction();
        } else {
            //Si el usuario no tiene permiso para hacerlo
            //Ventana informativa que lo indique.
            gsSioToast.ShowWarningToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
        }
    }

    /**
     * Opens the port, sends the open command, then closes and disposes of the port, so no drawer
     * connection is kept between calls. Does nothing when no drawer is configured.
     */
    public void DRA_OpenDrawer() {
        gsDeviceDRA dra = dDevices.LoadDeviceDRA();
        if (dra != null) {
            dra.OpenPort();
            dra.Command_OpenDrawer();
            dra.ClosePort();
            dra.DisposePort();
        }
    }

    /**
     * Emails the last charged ticket, read from the local store by cMain.LastCobroCaja and
     * LastCobroCodigo. A code of 0 means there is no previous ticket; a ticket that cannot be read
     * is skipped silently.
     */
    void Accion_EmailLastTicket() {
        if (cMain.LastCobroCodigo == 0) {
            pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
        } else {
            sdTicket ticket = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja, cMain.LastCobroCodigo);
            if (ticket != null)
                cCobroRapido.SendTicketEmail(ticket, "", null);
        }
    }

    /**
     * Callback for the read and save steps of Accion_ReimprimirGermany. Completed receives null on
     * failure, and callers post their UI work to the main looper before touching views.
     */
    interface IGetTicketCompleted
	{
		void Completed(sdTicket vTicket);
	}

    /**
     * Reprints the last charged ticket with type "GERMW" after saving it. It checks that a
     * previous ticket exists and that the region allows reprinting, and reads the ticket through
     * GetTicketForEditing. It may then ask for the four GERMAN_PARAM values, saves with
     * SetTicketEdited, and prints the saved copy. Each callback step is posted to the main looper.
     */
    void Accion_ReimprimirGermany() {
        if (cMain.LastCobroCodigo == 0) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
        } else {
            if (gsRegionData.GetConfigBoolean("REPRINT_TICKET") == false) {
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No est\u00e1 permitida la reimpresi\u00f3n de tickets"));
                return;
            }
            GetTicketForEditing(cMain.LastCobroCaja, cMain.LastCobroCodigo, new IGetTicketCompleted() {
                @Override
                public void Completed(final sdTicket vTicket) {
                    Handler vHandler = new Handler(Looper.getMainLooper());
                    Runnable vRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (vTicket != null) {

                                //Segun opcion parametrizada
                                if (pBasics.isEquals("A", gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_WORK"))) {
                                    // With CAJA/FSC_TAX_GER_WORK "A", cVentaGermanWork opens
                                    // prefilled from the ticket's stored parameters. Only a click
                                    // reporting row 0 stores the new values, sets the type and
                                    // saves; other rows just return true.
                                    final cVentaGermanWork cVGW = new cVentaGermanWork(context, context);
                                    if (vTicket.GetInfoExtraTicket("GERMAN_PARAM1_DATA")!=null) cVGW.Param1 = vTicket.GetInfoExtraTicket("GERMAN_PARAM1_DATA").getValor();
                                    if (vTicket.GetInfoExtraTicket("GERMAN_PARAM2_DATA")!=null) cVGW.Param2 = vTicket.GetInfoExtraTicket("GERMAN_PARAM2_DATA").getValor();
                                    if (vTicket.GetInfoExtraTicket("GERMAN_PARAM3_DATA")!=null) cVGW.Param3 = vTicket.GetInfoExtraTicket("GERMAN_PARAM3_DATA").getValor();
                                    if (vTicket.GetInfoExtraTicket("GERMAN_PARAM4_DATA")!=null) cVGW.Param4 = vTicket.GetInfoExtraTicket("GERMAN_PARAM4_DATA").getValor();

                                    cVGW.setCardCaption(cCommon.getLanguageString(R.string.PEDIR_WORK_WINDOWS_CAPTION));
                                    cVGW.setCardKind(pEnum.CardKind.Unbound);
                                    cVGW.setCardParent(context);

                                    cVGW.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
                                        @Override
                                        public Boolean ValueButtonClick(Object view, int row, ArrayList<String> selecteditem) {
                                            if (row==0) {
                                                vTicket.SetInfoExtraTicket("GERMAN_PARAM1_DATA", cVGW.GetParam1Value());
                                                vTicket.SetInfoExtraTicket("GERMAN_PARAM2_DATA", cVGW.GetParam2Value());
                                                vTicket.SetInfoExtraTicket("GERMAN_PARAM3_DATA", cVGW.GetParam3Value());
                                                vTicket.SetInfoExtraTicket("GERMAN_PARAM4_DATA", cVGW.GetParam4Value());
                                                vTicket.GetCabecera().setTipoTicket("GERMW");

                                                SetTicketEdited(vTicket, new IGetTicketCompleted() {
                                                    @Override
                                                    public void Completed(final sdTicket ticketEdited) {
                                                        Handler vHandler = new Handler(Looper.getMainLooper());
                                                        Runnable vRunnable = new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (ticketEdited != null) {
                                                                    // Prints on the TIK or PRT device in the
                                                                    // CLNT/FORMATO format, or in format 1 when that is
                                                                    // empty; "3" prints in format 3. A format that is
                                                                    // not a number, or a printer error, is caught and
                                                                    // nothing is shown.
                                                                    gsDevicePRT vDevicePRT = dDevices.LoadDeviceTIKorPRT();
                                                                    if (vDevicePRT != null) {
                                                                        try {
                                                                            String vPrinter = gsConfigData.GetConfig("CLNT", "FORMATO");
                                                                            if (pBasics.isNotNullAndEmpty(vPrinter) == false) {
                                                                                cPrintParser.PrintTicket(cTicket.getzTicket(), ticketEdited, 1, true, false, true);
                                                                                vDevicePRT.ClosePort();
                                                                                vDevicePRT.DisposePort();
                                                                            } else {
                                                                                int imp = Integer.parseInt(vPrinter);
                                                                                cPrintParser.PrintTicket(cTicket.getzTicket(), ticketEdited, imp, true, false, true);
                                                                                vDevicePRT.ClosePort();
                                                                                vDevicePRT.DisposePort();
                                                                            }
                                                                        } catch (Exception e) {
                                                                        }
                                                                    }
                                                                } else {
                                                                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_recuperando_ticket_anterior), pEnum.MensajeKind.Alert);
                                                                }
                                                            }
                                                        };
                                                        vHandler.post(vRunnable);
                                                    }
                                                });
                                            }
                                            return true;
                                        }
                                    });

                                    cVGW.CreateLayout("main");
                                }
                                //Como un reprint normal
                                else {
                                    // Without the work dialog, the ticket is saved and printed at
                                    // once, with the same printing rules.
                                    vTicket.GetCabecera().setTipoTicket("GERMW");
                                    SetTicketEdited(vTicket, new IGetTicketCompleted() {
                                        @Override
                                        public void Completed(final sdTicket ticketEdited) {
                                            Handler vHandler = new Handler(Looper.getMainLooper());
                                            Runnable vRunnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (ticketEdited != null) {
                                                        gsDevicePRT vDevicePRT = dDevices.LoadDeviceTIKorPRT();
                                                        if (vDevicePRT != null) {
                                                            try {
                                                                String vPrinter = gsConfigData.GetConfig("CLNT", "FORMATO");
                                                                if (pBasics.isNotNullAndEmpty(vPrinter) == false) {
                                                                    cPrintParser.PrintTicket(cTicket.getzTicket(), ticketEdited, 1, true, false, true);
                                                                    vDevicePRT.ClosePort();
                                                                    vDevicePRT.DisposePort();
                                                                } else {
                                                                    int imp = Integer.parseInt(vPrinter);
                                                                    cPrintParser.PrintTicket(cTicket.getzTicket(), ticketEdited, imp, true, false, true);
                                                                    vDevicePRT.ClosePort();
                                                                    vDevicePRT.DisposePort();
                                                                }
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                    } else {
                                                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_recuperando_ticket_anterior), pEnum.MensajeKind.Alert);
                                                    }
                                                }
                                            };
                                            vHandler.post(vRunnable);
                                        }
                                    });
                                }

                            } else {
                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_recuperando_ticket_anterior), pEnum.MensajeKind.Alert);
                            }
                        }
                    };
                    vHandler.post(vRunnable);
                }
            });
        }
    }

    /**
     * Fetches a ticket for Accion_ReimprimirGermany. A local connection reads it synchronously and
     * calls back on the calling thread, with null on any exception. Server connections use
     * cCommGetTicket with cMain.LastCobroCaja, LastCobroCodigo and the training flag, and pass the
     * ticket on only for syOK. The only caller passes those same values.
     */
    void GetTicketForEditing(final String vCaja, final Integer vCodigo, final IGetTicketCompleted OnQuitar2Completed) {
        switch (cCore.ConnectionKind) {
            case local:
                try {
                    sdTicket vTicket=cTicket.getzTicket().GetTicketByCodigo(vCaja, vCodigo);
                    if (OnQuitar2Completed!=null) OnQuitar2Completed.Completed(vTicket);
                } catch (Exception e) {
                    if (OnQuitar2Completed!=null) OnQuitar2Completed.Completed(null);
                }

                break;
            case sioges:
            case siodroid:
                cDBTicket.cCommGetTicket vCommDB=new cDBTicket.cCommGetTicket();
                cDBTicket.cCommGetTicketData vCommDBData=new cDBTicket.cCommGetTicketData();

                vCommDBData.CAJA=cMain.LastCobroCaja;
                vCommDBData.CODIGO=cMain.LastCobroCodigo;
                vCommDBData.TRAINING=cMain.TRAINING;
                vCommDB.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                    @Override
                    public void onCompleted(syTickets.syResult vResult, sdTicket vTicket) {
                        if (OnQuitar2Completed!=null) OnQuitar2Completed.Completed(vResult == syTickets.syResult.syOK ? vTicket : null);
                    }
                });
                vCommDB.execute(vCommDBData);
                break;
        }
    }

    /**
     * Saves the ticket through cCommSaveTicket and calls back with the returned ticket on syOK, or
     * null otherwise. PRINT asks the save to print only when CAJA/IMPRACTIVA is "S" and no local
     * printer is configured. With a local printer the caller prints instead, and with printing off
     * nothing prints.
     */
    void SetTicketEdited(final sdTicket vTicket, final IGetTicketCompleted OnQuitar2Completed) {
        cDBTicket.cCommSaveTicket vCommDB=new cDBTicket.cCommSaveTicket();
        cDBTicket.cCommSaveTicketData vCommDBData=new cDBTicket.cCommSaveTicketData();

        vCommDBData.TRAINING=cMain.TRAINING;
        vCommDBData.TICKET=vTicket;

        if (pBasics.isEquals(gsConfigData.GetConfig("CAJA", "IMPRACTIVA"), "S")== false) {
            vCommDBData.PRINT=false;
        } else {
            if (dDevices.IsDeviceConfiguredPRT()){
                vCommDBData.PRINT=false;
            } else {
                vCommDBData.PRINT=true;
            }
        }

        vCommDB.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
            @Override
            public void onCompleted(syTickets.syResult vResult, sdTicket vTicket) {
                if (vResult == syTickets.syResult.syOK) {
                    if (OnQuitar2Completed != null) OnQuitar2Completed.Completed(vTicket);
                } else {
                    if (OnQuitar2Completed != null) OnQuitar2Completed.Completed(null);
                }
            }
        });
        vCommDB.execute(vCommDBData);
    }

    /**
     * Reprints the last charged ticket. With a local printer configured, it reads the ticket
     * locally and prints in the CLNT/FORMATO format, or format 1. Otherwise a local connection
     * does the same through LoadDevicePRT and reports when no printer exists, while server
     * connections ask cCommPrintTicket to print.
     */
    void Accion_Reimprimir() {

        //No pueden reimprimir
        if (gsRegionData.GetConfigBoolean("REPRINT_TICKET") == false) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No est\u00e1 permitida la reimpresi\u00f3n de tickets"));
            return;
        }

        if (cMain.LastCobroCodigo == 0) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
        } else {
            if (dDevices.IsDeviceConfiguredPRT()) {
                try {
                    sdTicket vTicket = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja, cMain.LastCobroCodigo);
                    gsDevicePRT vDevicePRT = dDevices.LoadDevicePRT();
                    if (vDevicePRT != null) {
                        String vPrinter = gsConfigData.GetConfig("CLNT", "FORMATO");
                        if (pBasics.isNotNullAndEmpty(vPrinter) == false) {
                            cPrintParser.PrintTicket(cTicket.getzTicket(), vTicket, 1, true, false, true);
                            vDevicePRT.ClosePort();
                            vDevicePRT.DisposePort();
                        } else {
                            int imp = Integer.parseInt(vPrinter);
                            cPrintParser.PrintTicket(cTicket.getzTicket(), vTicket, imp, true, false, true);
                            vDevicePRT.ClosePort();
                            vDevicePRT.DisposePort();
                        }
                    }
                } catch (Exception e) {
                    // A ticket that cannot be read, or a FORMATO that is not a number, ends here
                    // with the read-error message.
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_recuperando_ticket_anterior), pEnum.MensajeKind.Alert);
                }
            } else {

                switch (cCore.ConnectionKind) {
                    case local:
                        try {
                            sdTicket vTicket = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja, cMain.LastCobroCodigo);
                            gsDevicePRT vDevicePRT = dDevices.LoadDevicePRT();
                            if (vDevicePRT != null) {
                                String vPrinter = gsConfigData.GetConfig("CLNT", "FORMATO");
                                if (pBasics.isNotNullAndEmpty(vPrinter) == false) {
                                    cPrintParser.PrintTicket(cTicket.getzTicket(), vTicket, 1, true, false, true);
                                    vDevicePRT.ClosePort();
                                    vDevicePRT.DisposePort();
                                } else {
                                    int imp = Integer.parseInt(vPrinter);
                                    cPrintParser.PrintTicket(cTicket.getzTicket(), vTicket, imp, true, false, true);
                                    vDevicePRT.ClosePort();
                                    vDevicePRT.DisposePort();
                                }
                            } else
                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_tiene_ninguna_impresora_definida_en_el_programa_));
                        } catch (Exception e) {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_recuperando_ticket_anterior), pEnum.MensajeKind.Alert);
                        }
                        break;
                    case sioges:
                    case siodroid:
                        cDBTicket.cCommPrintTicket vComm = new cDBTicket.cCommPrintTicket();
                        cDBTicket.cCommPrintTicketData vData = new cDBTicket.cCommPrintTicketData();
                        vData.CAJA = cMain.LastCobroCaja;
                        vData.CODIGO = cMain.LastCobroCodigo;
                        vData.TRAINING = cMain.TRAINING;
                        // The server print has no completion listener, so its failures are not
                        // reported on this screen.
                        vComm.execute(vData);
                        break;
                }
            }
        }
    }

    /**
     * After a confirmation, prints the last charged ticket as a gift ticket, in the CLNT/FORMATO
     * format or format 1. Without a local printer, server connections send cCommPrintTicketRegalo.
     * Only IOException is caught on the local paths.
     */
    void Accion_Regalo() {

        // Compares through isEquals with an Integer: a LastCobroCodigo of 0 means there is no
        // previous ticket.
        if (pBasics.isEquals((Integer) 0, cMain.LastCobroCodigo)) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
        } else {
            pQuestion vQuest = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_realmente_reimprimir_el_ultlimo_ticket_como_ticket_regalo__), context);
            // pQuestion.Run returns true when the user confirms, and only then is anything
            // printed.
            if (vQuest.Run()) {
                if (dDevices.IsDeviceConfiguredPRT()) {
                    try {
                        sdTicket vTicket = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja, cMain.LastCobroCodigo);
                        String vPrinter = gsConfigData.GetConfig("CLNT", "FORMATO");
                        if (dDevices.IsDeviceConfiguredPRT()) {
                            if (cCommon.isNotNullAndEmpty(vPrinter)) {
                                cTicket.getzTicket().PrintTicketRegalo(vTicket, Integer.parseInt(vPrinter), true);
                            } else {
                                cTicket.getzTicket().PrintTicketRegalo(vTicket, 1, true);
                            }
                        }
                    } catch (IOException vException) {
                        vException.printStackTrace();
                    }
                }
                else {
                    switch (cCore.ConnectionKind) {
                        case local:
                            try {
                                sdTicket vTicket = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja, cMain.LastCobroCodigo);
                                String vPrinter = gsConfigData.GetConfig("CLNT", "FORMATO");
                                if (dDevices.IsDeviceConfiguredPRT()) {
                                    if (cCommon.isNotNullAndEmpty(vPrinter)) {
                                        cTicket.getzTicket().PrintTicketRegalo(vTicket, Integer.parseInt(vPrinter), true);
                                    } else {
                                        cTicket.getzTicket().PrintTicketRegalo(vTicket, 1, true);
                                    }
                                }
                            } catch (IOException vException) {
                                vException.printStackTrace();
                            }
                            break;
                        case sioges:
                        case siodroid:
                            cDBTicket.cCommPrintTicketRegalo vComm = new cDBTicket.cCommPrintTicketRegalo();
                            cDBTicket.cCommPrintTicketRegaloData vData = new cDBTicket.cCommPrintTicketRegaloData();
                            vData.TRAINING = cMain.TRAINING;
                            vData.CAJA = cMain.LastCobroCaja;
                            vData.CODIGO = cMain.LastCobroCodigo;
                            vComm.execute(vData);
                            break;
                    }
                }
            }
        }
    }

    void Accion_FicheRepas() {
        if (cMain.LastCobroCodigo == 0) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
        }


    }


    /**
     * Opens pCaja on its Movimientos page for this terminal and its open cash part in the current
     * training mode, as request 33.
     */
    private void Accion_AddMovimientoCaja() {
        Intent intent = new Intent(this, pCaja.class);
        intent.putExtra("LAUNCH", cCommon.CajaPagesEnum.Movimientos.value());
        intent.putExtra("CAJA", cTicket.Get_Caja());
        intent.putExtra("CODIGO", cTicket.Get_Parte_Caja_Open(cMain.TRAINING));
        startActivityForResult(intent, 33);
    }

    /**
     * Runs the same back-key cleanup as dispatchKeyEvent, then passes the key on to the base
     * class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cCommon.ClearSIOTOAST();
            cMain vMain = (cMain) context.getApplicationContext();
            if (cMain.ventaFamiliasAdapter != null) {
                cMain.ventaFamiliasAdapter.notifyDataSetInvalidated();
                cMain.ventaFamiliasAdapter = null;
            }
            if (CTICKET != null) {
                CTICKET.CloseView();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads the full ticket asynchronously through cTicketAdapterV2 and starts the proforma with
     * doProformaFase1 once it is read. A failed read (null) does nothing, and cabecera is not
     * read.
     */
    protected void ProformaTicket(String caja, Integer codigo, sdTicketCabecera cabecera) {
        final cTicketAdapterV2 vData = new cTicketAdapterV2(this.getBaseContext(), true);

        vData.setOnProductoTicketListener(new cTicketAdapterV2.OnProductoTicketListener() {

            @Override
            public void onTicketChanged(sdTicket vTicket) {
            }

            @Override
            public void onTicketReaded(sdTicket vTicket) {

                if (vTicket != null) {
                    doProformaFase1(vTicket);
                }
            }
        });

        vData.go(caja, codigo);
    }
	/**
	 * Crear un ticket nuevo asignando mesa
	 * @param ZONA
	 * @param PUESTO
	 * @param CAJA
	 * @param AUTOCREATE
	 */
	protected void CreateTicket(final String ZONA, final String PUESTO, final String CAJA, final boolean AUTOCREATE)
	{
		// A second call while a start is pending returns at once. The flag clears 1.5 s after
		// pVenta is launched, or immediately when the place is taken or a place is required; for
		// example, two taps 300 ms apart open a single sale.
		if(IS_CREATING)
			return;

		IS_CREATING = true;

		// When a place is given, the server is asked whether it is free before pVenta starts. A
		// place in use shows TERM_LOCK. The busy overlay is posted to the surface while the check
		// runs and is destroyed in the callback.
		if(pBasics.isNotNullAndEmpty(PUESTO))
		{
			//Comprobar que el puesto está libre antes de abrir la venta
			cDBTicket.cCommGetPuestoIsFreeData puestoData = new cDBTicket.cCommGetPuestoIsFreeData();
			puestoData.TRAINING = cCore._TrainingUsuario;
			puestoData.ZONA = ZONA;
			puestoData.PUESTO = PUESTO;

			cDBTicket.cCommGetPuestoIsFree isFreePuesto = new cDBTicket.cCommGetPuestoIsFree();
			isFreePuesto.setOnGetPuestoIsFreeListener(new cDBTicket.cCommGetPuestoIsFree.OnGetPuestoIsFreeListener() {
				@Override
				public void onGetPuestoIsFreeReceived(Boolean isFree) {
					if(isFree)
					{
						// CODIGO -1 marks a new ticket. AUTOCREATE is passed as given: true from
						// the plan and list, false from the keypad and from the automatic next
						// ticket.
						Intent i = new Intent(pPlano.this, pVenta.class);
						i.putExtra("CAJA", CAJA);
						i.putExtra("CODIGO", new Integer(-1));
						i.putExtra("ZONA", ZONA);
						i.putExtra("PUESTO", PUESTO);
						i.putExtra("AUTOCREATE", AUTOCREATE);
						startActivityForResult(i, 10);
						Handler handler = new Handler(Looper.getMainLooper());
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								IS_CREATING = false;
							}
						}, 1500);
					}
					else
					{
						pMessage.ShowMessage(psCommon.context,psCommon.getMasterLanguageString("Información al usuario"),psCommon.getMasterLanguageString("TERM_LOCK"));
						IS_CREATING = false;
					}

					synchronized(IOBOBJECT){ inoutBusy.destroy(IOB); IOB = null;}
				}
			});

			((LinearLayout)findViewById(R.id.plano_surface)).post(new Runnable() {
				@Override
				public void run() {
					synchronized(IOBOBJECT){ if(IOB==null) IOB = inoutBusy.show(context,true);}
				}
			});

			isFreePuesto.execute(new cDBTicket.cCommGetPuestoIsFreeData[]{puestoData});
		}
		else
		{
			// With no place: when tables are forced, the user must pick an empty place on the
			// plan; otherwise pVenta opens a ticket with no place.
			if(pBasics.isEquals(gsConfigData.GetConfig("CLNT","FORZARMESASINO"),"S"))
			{
				gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.seleccioneunpuestovacioenelplano));
				IS_CREATING = false;
			}
			else
			{
				Intent i = new Intent(pPlano.this, pVenta.class);
				i.putExtra("CAJA", CAJA);
				i.putExtra("CODIGO", new Integer(-1));
				i.putExtra("ZONA", ZONA);
				i.putExtra("PUESTO", PUESTO);
				i.putExtra("AUTOCREATE", AUTOCREATE);
				startActivityForResult(i, 10);
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						IS_CREATING = false;
					}
				}, 1500);
			}
		}

	}

	/**
	 * Crear un ticket nuevo de menu (PAD)
	 * @param CAJA
	 */
	protected void CreateTicketMENU( String ZONA, String PUESTO, final String CAJA)
	{
		// Opens pPad for a new ticket (CODIGO -1) in the given zone and place, as request 12.
		// Unlike CreateTicket, it has no double-tap guard and no free-place check.
		Intent i = new Intent(pPlano.this, pPad.class);
		i.putExtra("CAJA", CAJA);
		i.putExtra("CODIGO", new Integer(-1));
		i.putExtra("ZONA", ZONA);
		i.putExtra("PUESTO", PUESTO);
		startActivityForResult(i, 12);
	}

	/**
	 * Abrir ticket
	 * @param caja
	 * @param codigo
	 * @param item
	 */
	protected void RecoverTicket(final String caja,final Integer codigo, final sdTicketCabecera item)
	{
		// Reopens an existing ticket in pVenta as request 10. IS_RECOVERING ignores further calls
		// for 1.5 s, such as a double tap or a repeated scan. item is not read, so callers may
		// pass null, as the barcode and search paths do.
		if(IS_RECOVERING)
			return;

		IS_RECOVERING = true;

		Intent i = new Intent(pPlano.this, pVenta.class);
		i.putExtra("CAJA", caja);
		i.putExtra("CODIGO", codigo);

		startActivityForResult(i, 10);

		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				IS_RECOVERING = false;
			}
		}, 1500);
	}

	/**
	 * Cobro rápido
	 * @param caja
	 * @param codigo
	 * @param item
	 */
	protected void CobroRapidoTicket(final String caja,final Integer codigo, final sdTicketCabecera item)
	{
		//Chequear el permiso
		if(cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_COBRORAPIDO))
		{
			// Charging is allowed unless CAJA/TENDERENABLED is exactly "N", so an unset value
			// allows it. The full ticket is then loaded by item's caja and number, so item must
			// not be null; caja and codigo are not read.
			if(!pBasics.isEquals("N",gsConfigData.GetConfig("CAJA","TENDERENABLED")))
			{
				cTicketAdapterV2		adapter = new cTicketAdapterV2(getBaseContext(),true);
				adapter.setOnProductoTicketListener(new cTicketAdapterV2.OnProductoTicketListener() {
					@Override
					public void onTicketChanged(sdTicket ticket) {

					}

					@Override
					public void onTicketReaded(sdTicket ticket) {
						if(ticket!=null)
						{
							ShowFastCobro(ticket);
						}
					}
				});
				adapter.go(item.getCaja(), item.getNumticket());
			}
			else
				gsSioToast.ShowWarningToast(cCommon.getLanguageString(R.string.terminalnopuedecobrar));
		}
		else gsSioToast.ShowWarningToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
	}

	/**
	 * Abrir ticket de menu (PAD)
	 * @param caja
	 * @param codigo
	 * @param item
	 */
	protected void RecoverTicketMENU(final String caja,final Integer codigo, final sdTicketCabecera item)
	{
		// Opens an existing ticket in pPad as request 12, with no double-tap guard.
		Intent i = new Intent(pPlano.this, pPad.class);
		i.putExtra("CAJA", caja);
		i.putExtra("CODIGO", codigo);
		startActivityForResult(i, 12);
	}

	/**
	 * Starts a proforma with a printer status check, and only an Ok status continues. With the
	 * Belgian fiscal engine, the header gets fiscal caja, number, charge date and user and is sent
	 * to FiscalizeTicket; doProformaFase2 runs only on OK or WARNING, and otherwise the fields are
	 * reset and an error is shown. Other engines go straight to doProformaFase2.
	 */
	private void doProformaFase1(final sdTicket TICKET) {
		gsDevicePRTStatus.getPrinterStatusAndQuestion(dDevices.LoadDevicePRT(), new gsDevicePRTStatus.PrinterStatusListener() {
			@Override
			public void onResult(gsDevicePRTStatus.Status status) {
				if(status == gsDevicePRTStatus.Status.Ok)
				{
					//Si es bélgica debo hacer el envío fiscal antes de imprimir la proforma
					if(cCommon.getFiscalEngine()== cCore.FISCAL_ENGINES.Belgium)
					{
						try
						{
							cPrintParser.FiscalKindEnum fiscalKind;

							// The sign of the total picks the kind: 12.50 gives ProformaSale, 0 is
							// also a sale, and -3.00 gives ProformaRefund.
							if(TICKET.GetCabecera().getImporte().floatValue()>=0)
								fiscalKind = cPrintParser.FiscalKindEnum.ProformaSale;
							else
								fiscalKind = cPrintParser.FiscalKindEnum.ProformaRefund;

							SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
							TICKET.GetCabecera().setCajaFiscal(gsConfigData.GetConfig("CAJA","CAJA"));
							// The fiscal number is set to the ticket's own number.
							TICKET.GetCabecera().setNumfiscal(TICKET.GetCabecera().getNumticket());
							TICKET.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
							TICKET.GetCabecera().setUsuarioCobro(cMain.USUARIO);
							TICKET.GetCabecera().setUsuarioCobro_Nombre(cDBUsuarios.getNombreUsuario(cMain.USUARIO));

							cPrintParser.FiscalizeTicket(TICKET, fiscalKind, new cPrintParser.OnFiscalizeListener() {
								@Override
								public void onFinished(final Transmission.Status status) {
									//Coger el resultado fiscal
									if (status != Transmission.Status.OK && status != Transmission.Status.WARNING) {

										// The fiscalization callback can arrive on any thread; UI
										// work runs directly when already on the main thread and
										// is posted to it otherwise.
										if (Looper.myLooper() == Looper.getMainLooper()) {
											// already on the UI thread
											pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL"));
											// Undoes the header fields filled before sending, so a
											// failed proforma leaves the in-memory ticket without
											// fiscal data.
											TICKET.GetCabecera().setCajaFiscal("");
											TICKET.GetCabecera().setNumfiscal(null);
											TICKET.GetCabecera().setFechaCobro("");
											TICKET.GetCabecera().setUsuarioCobro("");
											TICKET.GetCabecera().setUsuarioCobro_Nombre("");
										} else {
											// post to the UI thread
											new Handler(Looper.getMainLooper()).post(new Runnable() {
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
									} else {

										if (Looper.myLooper() == Looper.getMainLooper()) {
											// already on the UI thread
											if (status == Transmission.Status.WARNING)
												gsSioToast.ShowWarningLongToast(cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"));

											doProformaFase2(TICKET);
										} else {
											// post to the UI thread
											new Handler(Looper.getMainLooper()).post(new Runnable() {
												@Override
												public void run() {
													if (status == Transmission.Status.WARNING)
														gsSioToast.ShowWarningLongToast(cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"));

													doProformaFase2(TICKET);
												}
											});
										}
									}
								}
							});
						}
						catch (IOException e)
						{
							TICKET.GetCabecera().setCajaFiscal("");
							TICKET.GetCabecera().setNumfiscal(null);
							TICKET.GetCabecera().setFechaCobro("");
							TICKET.GetCabecera().setUsuarioCobro("");
							TICKET.GetCabecera().setUsuarioCobro_Nombre("");
							pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL"));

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
	 * Prints or requests the proforma, then marks every payment of the in-memory ticket "D". With
	 * a local printer, the proforma prints in the CLNT/FORMATO format or format 1, and only the
	 * payments change. A local connection also removes the FB_, PLU_HASH and BFB_ extra info and
	 * resets the header fields set in doProformaFase1. Server connections send cCommProformaTicket
	 * and do the same cleanup in its callback, whatever the result.
	 */
	private void doProformaFase2(final sdTicket TICKET)
	{
		cDBTicket.cCommProformaTicketData		data;

		//Con impresora configurada se imprime la proforma localmente
		if(dDevices.IsDeviceConfiguredPRT())
		{
			try
			{
				String formato = gsConfigData.GetConfig("CLNT", "FORMATO");

				if (dDevices.IsDeviceConfiguredPRT())
				{
					if (cCommon.isNotNullAndEmpty(formato))
						cTicket.getzTicket().PrintProforma(TICKET, Integer.parseInt(formato), true);
					else
						cTicket.getzTicket().PrintProforma(TICKET, 1, true);
				}
			}catch (IOException e1) {
				e1.printStackTrace();
			}


			for(sdTicketPago pago : TICKET.GetPagosTicket())
				pago.setEstado("D");
		}
		else
		{
			switch (cCore.ConnectionKind)
			{
				case local:
					try
					{
						String formato = gsConfigData.GetConfig("CLNT", "FORMATO");

						if (dDevices.IsDeviceConfiguredPRT())
						{
							if (cCommon.isNotNullAndEmpty(formato))
								cTicket.getzTicket().PrintProforma(TICKET, Integer.parseInt(formato), true);
							else
								cTicket.getzTicket().PrintProforma(TICKET, 1, true);
						}
					}catch (IOException e1) {
						e1.printStackTrace();
					}

					for(sdTicketPago pago : TICKET.GetPagosTicket())
						pago.setEstado("D");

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
				case siodroid:
				case sioges:
					data = new cDBTicket.cCommProformaTicketData();
					data.TRAINING = cMain.TRAINING;
					data.CAJA = TICKET.GetCabecera().getCaja();
					data.CODIGO = TICKET.GetCabecera().getNumticket();

					cDBTicket.cCommProformaTicket proimpl = new cDBTicket.cCommProformaTicket();

					proimpl.SetOncCommCompleted(new cDBTicket.OncCommCompleted()
					{
						@Override
						public void onCompleted(syTickets.syResult result, sdTicket nticket)
						{
							for(sdTicketPago pago : TICKET.GetPagosTicket())
								pago.setEstado("D");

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

					proimpl.execute(new cDBTicket.cCommProformaTicketData[]{data});
					break;
			}
		}
	}
	
	/**
	 * Deletes an open ticket after a non-modal confirmation, for users with UP_BORRARTICKET. When
	 * IMPRIMIR_DESCARTES is set, the ticket is loaded, voided, logged and passed to ShowFastCobro,
	 * after a printer check and, for the Belgian engine, a fiscal-device check that accepts OK or
	 * WARNING. Otherwise the server deletes it by cAJA and cODIGO, behind the busy overlay. A null
	 * tICKET does nothing after the answer.
	 */
	protected void DeleteTicket(String cAJA, Integer cODIGO, sdTicketCabecera tICKET){
		if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_BORRARTICKET)) {
			
			pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), 
					cCommon.getLanguageString(R.string.deseaeliminarticket), 
					cMain.context, 
					cCommon.getLanguageString("Aceptar"), 
					cCommon.getLanguageString("Cancelar"), 
					new pQuestion.OnDialogResult() {
						public void onResult(Object sender, pQuestion.DialogResult answer) {
							if (answer ==  pQuestion.DialogResult.OK){
								if (tICKET != null){
									
									if (gsRegionData.GetConfigBoolean("IMPRIMIR_DESCARTES"))	{
										
											gsDevicePRTStatus.getPrinterStatusAndQuestion(dDevices.LoadDevicePRT(), new gsDevicePRTStatus.PrinterStatusListener() {
												public void onResult(gsDevicePRTStatus.Status answer) {
													if (answer == gsDevicePRTStatus.Status.Ok){
														
														//Fisical device needed if Belgium
														if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
															
															// The status callback can come on any thread; the
															// ticket load is started on the main looper in both
															// cases.
															cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus(){
																@Override
																public void onStatus(Transmission.Status status) {
																	if (status == Transmission.Status.OK ||
																		status == Transmission.Status.WARNING) {
																		
																		if (Looper.myLooper() == Looper.getMainLooper()){
																			
																			final cTicketAdapterV2 myAdapter = new cTicketAdapterV2(pPlano.this.getBaseContext(), true);
																			myAdapter.setOnProductoTicketListener(new cTicketAdapterV2.OnProductoTicketListener() {
																				
																				@Override
																				public void onTicketReaded(sdTicket tTicket) {
																					//Only when the ticket could be read
																					if (tTicket != null) {
																						
																						// VoidTicket runs on the loaded copy, which is then
																						// logged and sent to ShowFastCobro. ShowFastCobro
																						// refuses it when no line remains outside state "D".
																						cTicket.getzTicket().VoidTicket(tTicket);
																						pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted", "Terminal=" + tTicket.GetCabecera().getCaja() + "; Receipt=" + tTicket.GetCabecera().getNumticket());
																						
																						ShowFastCobro(tTicket);
																					}
																				}
																				
																				@Override
																				public void onTicketChanged(sdTicket tTicket) {
																						//Ignore changes
																				}
																			});
																			
																			myAdapter.go(tICKET.getCaja(), tICKET.getNumticket());
																		} else {
																			
																				new Handler(Looper.getMainLooper()).post(new Runnable() {																		
																					
																					@Override
																					public void run() {
																					
																						final cTicketAdapterV2 myAdapter = new cTicketAdapterV2(pPlano.this.getBaseContext(), true);
																						myAdapter.setOnProductoTicketListener(new cTicketAdapterV2.OnProductoTicketListener() {
																					
																							@Override
																							public void onTicketReaded(sdTicket tTicket) {
																								//Only when the ticket could be read
																								if (tTicket != null) {
																									
																									cTicket.getzTicket().VoidTicket(tTicket);
																									pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted", "Terminal=" + tTicket.GetCabecera().getCaja() + "; Receipt=" + tTicket.GetCabecera().getNumticket());
																									
																									ShowFastCobro(tTicket);
																								}
																							}
																																	
																							@Override
																							public void onTicketChanged(sdTicket tTicket) {
																								//Ignore changes
																							}
																						});
																					
																						myAdapter.go(tICKET.getCaja(), tICKET.getNumticket());
																						
																					}
																				});
																			}
																		
																	} else {
																		//Dispositivo fiscal no conectado
																		if (Looper.myLooper() == Looper.getMainLooper()){
																			pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
																		}else{
																			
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
															
														} else {
															final cTicketAdapterV2 myAdapter = new cTicketAdapterV2(pPlano.this.getBaseContext(), true);
															myAdapter.setOnProductoTicketListener(new cTicketAdapterV2.OnProductoTicketListener() {
																
																@Override
																public void onTicketReaded(sdTicket tTicket) {
																	//Only when the ticket could be read
																	if (tTicket != null) {
																		
																		cTicket.getzTicket().VoidTicket(tTicket);
																		pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted", "Terminal=" + tTicket.GetCabecera().getCaja() + "; Receipt=" + tTicket.GetCabecera().getNumticket());
																		
																		ShowFastCobro(tTicket);
																	}
																}
																
																@Override
																public void onTicketChanged(sdTicket tTicket) {
																	//Ignore changes
																}
															});
															
															myAdapter.go(tICKET.getCaja(), tICKET.getNumticket());
														}
														
													}
												}
											}, context); 
											
										
									}else{
										// The overlay is shown only if none is up. The completion
										// handler clears it on the main looper before reporting
										// any failure.
										synchronized (IOBOBJECT) {
											if(IOB == null)
												IOB = inoutBusy.show(pPlano.this, true);
										}
										
										cDBTicket.cCommDeleteTicket myComm = new cDBTicket.cCommDeleteTicket();
										cDBTicket.cCommDeleteTicketData mydata = new cDBTicket.cCommDeleteTicketData();
										
										mydata.TRAINING = cMain.TRAINING;
										mydata.CAJA = cAJA;
										mydata.CODIGO = cODIGO;
										mydata.USUARIO = cMain.USUARIO;
										// ONLYOWNER is the string isUserLockEnabledString returns
										// for the user's UP_OVERRIDETICKETLOCK permission.
										mydata.ONLYOWNER = cTicket.getzTicket().isUserLockEnabledString(cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_OVERRIDETICKETLOCK));
										
										myComm.SetOncCommCompleted(new cDBTicket.OncCommCompleted(){
											
											@Override
											public void onCompleted(final syTickets.syResult resultado, sdTicket tTicket) {
												new Handler(Looper.getMainLooper()).post(new Runnable() {
													
													@Override
													public void run() {
														
														synchronized (IOBOBJECT) {
															inoutBusy.destroy(IOB);
															IOB = null;
														}
														
														if (resultado != syTickets.syResult.syOK){
															pMessage.ShowMessage(pPlano.this.context,
																	cComponentsCommon.getMasterLanguageString("Información al usuario"),
																	cComponentsCommon.getMasterLanguageString("ERROR_DELETE_TICKET"),
																	pEnum.MensajeKind.Error);
														}
													}
												});
											}
										});
										
										myComm.execute(mydata);
									}
									
								}
							}
						}
					}
			);
			
		}else{
			gsSioToast.ShowWarningToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
		}
	}
	
	/**
	 * Decides once per activity instance whether a fast charge is cash or card, from the active
	 * payment methods (tm_MediosPago with Estado 'A'). Only type T gives CreditCard, only type C
	 * gives Cash, and both or neither fall back to CLNT/TIPOCOBRORAPIDO, where "T" gives
	 * CreditCard and anything else Cash. Rows with a null Tipo are skipped, and methods changed
	 * later are not seen until the screen is created again.
	 */
	protected cCobroRapido.FastCobroKindEnum getFastCobroKind(){
		if (mFastCobroKind == cCobroRapido.FastCobroKindEnum.NotAnalyzed){
			gsGenericDataSource myGDS = new gsGenericDataSource(null);
			myGDS.setConnectionId("main");
			myGDS.setQuery("SELECT * from tm_MediosPago where Estado = 'A'");
			myGDS.ActivateDataConnection();
			// Reading starts at the first row; an empty result leaves both flags false, which
			// falls through to the config setting.
			Cursor myCursor = myGDS.GetCursor().getCursor();
	    	myCursor.moveToFirst();
			boolean bT = false;
			boolean bC = false;
			while (!myCursor.isAfterLast()) {

				if (myCursor.getString(myCursor.getColumnIndex("Tipo")) != null && myCursor.getString(myCursor.getColumnIndex("Tipo")).equals("T"))
					bT = true;
				if (myCursor.getString(myCursor.getColumnIndex("Tipo")) != null && myCursor.getString(myCursor.getColumnIndex("Tipo")).equals("C"))
					bC = true;

				myCursor.moveToNext();
			}
			myCursor.close();
			myGDS.CloseDataConnection();
			myGDS.Destroy();
			
			// Example: active types C, C and T set both flags and fall through to the config;
			// active types T and T give CreditCard.
			if (!bC && bT)
				mFastCobroKind = cCobroRapido.FastCobroKindEnum.CreditCard;
			else if (bC && !bT)
				mFastCobroKind = cCobroRapido.FastCobroKindEnum.Cash;
			else if (pBasics.isEquals("T", gsConfigData.GetConfig("CLNT", "TIPOCOBRORAPIDO")))
				mFastCobroKind = cCobroRapido.FastCobroKindEnum.CreditCard;
			else
				mFastCobroKind = cCobroRapido.FastCobroKindEnum.Cash;				

			return mFastCobroKind;
		} else{
			return mFastCobroKind;
		}
		
	}
	
	private void ShowFastCobro_LEGACY(final sdTicket t){
		Log.v("pVenta", "ShowFastCobro() called!");
		if (t!=null){
			
			if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
				String mSSOC = cTicket.getSSOCUsuario(cMain.USUARIO);
				boolean isSSOCOK = pBasics.isNotNullAndEmpty(mSSOC) && (mSSOC.length() == 11);
				if (!isSSOCOK){
					//SSOC validation
					gsAbstractMessage gm = new gsAbstractMessage(context);
					gm.setKind(pEnum.MensajeKind.Alert);
					gm.setMessage(cCommon.getLanguageString(R.string.EL_EMPLEADO_NO_TIENE_SSOC_ASIGNADO));
					gm.setExtendedInfo("");
					gm.Run();
					return;
				}
			}
		

			switch (getFastCobroKind()) {
			case Cash:
				if (available.tryAcquire()) {
					synchronized (IOBOBJECT) {
						if(IOB == null)
							IOB = inoutBusy.show(context, true);
					}
	
					String impActiva = gsConfigData.GetConfig("CAJA", "IMPRACTIVA");
					if(!pBasics.isNotNullAndEmpty(impActiva))
						impActiva= "S";
	
					impActiva = cCommon.IsPrintingForced() ? "S" : impActiva;			
	
					//Preserve printer
					gsConfigData.SetConfig("CAJA", "IMPRACTIVA", impActiva);
	
					for (sdTicketPago tp : t.GetPagosTicket()) {
						tp.setEstado("D");
					}
	
					cMain myMain = (cMain)context.getApplicationContext();
	
					//crear fast
					cCobroRapido fast = new cCobroRapido();
					fast.CTICKETPREVIEW = null;
					fast.DeviceDRA = null;
					fast.DeviceVFD = null;
					fast.RECOBRO = false;					
	
					cMain.TICKET_COBRO = t;
					fast.TICKET = t;
	
					fast.context=context;
					fast.setOnCobroRapidoListener(new cCobroRapido.OnCobroRapidoListener() {
	
						@Override
						public void onResult(Object sender, boolean success) {
							
							if(success){
	
								try{
									synchronized (IOBOBJECT) {
										inoutBusy.destroy(IOB);
										IOB = null;
									}
								}catch(Exception ex){}
	
								available.release();
	
							}else{
	
								try{
									synchronized (IOBOBJECT) {
										inoutBusy.destroy(IOB);
										IOB = null;
									}
								}catch(Exception ex){}
	
								available.release();						
							}
	
							
						}
	
					});
	
					fast.FinalizarFast(0,cCobroRapido.FastCobroKindEnum.Cash);
				}
	
				break;
			case CreditCard:
				if (available.tryAcquire()){
					String impActiva = gsConfigData.GetConfig("CAJA", "IMPRACTIVA");
					if(!pBasics.isNotNullAndEmpty(impActiva))
						impActiva= "S";
	
					impActiva = cCommon.IsPrintingForced() ? "S" : impActiva;
	
					//Preserve printer
					gsConfigData.SetConfig("CAJA", "IMPRACTIVA", impActiva);
	
					for (sdTicketPago tp : t.GetPagosTicket()) {
						tp.setEstado("D");
					}
	
					cMain myMain = (cMain)context.getApplicationContext();
					dDevices.LoadDeviceTEF();
	
					cCobroRapido fast = new cCobroRapido();
					fast.mEXPY = null;
					fast.CTICKETPREVIEW = null;
					fast.DeviceDRA = null;
					fast.DeviceVFD = null;
					fast.RECOBRO = false;
	
					cMain.TICKET_COBRO = t;
					fast.TICKET = t;
	
					fast.context=context;
					fast.setOnCobroRapidoListener(new cCobroRapido.OnCobroRapidoListener() {
	
						@Override
						public void onResult(Object sender, boolean success) {
							if(success){
	
								try{
									synchronized (IOBOBJECT) {
										inoutBusy.destroy(IOB);
										IOB = null;
									}
								}catch(Exception ex){}
	
								available.release();
	
							}else{
	
								try{
									synchronized (IOBOBJECT) {
										inoutBusy.destroy(IOB);
										IOB = null;
									}
								}catch(Exception ex){}
	
								available.release();
							}
	
							
						}
	
					});
	
					fast.FinalizarFast(0,cCobroRapido.FastCobroKindEnum.CreditCard);
	
				}
	
				break;
			}	
		}
	}
	
	/**
	 * Unlocks a ticket held by another terminal after two confirmations, for users with
	 * UP_RESCATEBLOQUEADO. The first prompt names the terminal from tICKET.getOwner(). The unlock
	 * command is sent without a completion listener, so its result is not reported on this screen.
	 */
	protected void DesbloqueaTicket(final String cAJA, final Integer cODIGO, final sdTicketCabecera tICKET){
		if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_RESCATEBLOQUEADO)) {
			// desbloqueo un ticket
			pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), 
					cCommon.getLanguageString(R.string.deseadesbloquearticket) + "\n" + cCommon.getLanguageString("Está en uso en el terminal") + " " + tICKET.getOwner() + ".", 
					cMain.context, 
					cCommon.getLanguageString("Aceptar"), 
					cCommon.getLanguageString("Cancelar"), 
					new pQuestion.OnDialogResult() {
						public void onResult(Object sender, pQuestion.DialogResult answer) {
							if (answer ==  pQuestion.DialogResult.OK){
								pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), 
										cCommon.getLanguageString("¿Desea desbloquear este ticket2?"), 
										cMain.context, 
										cCommon.getLanguageString("Aceptar"), 
										cCommon.getLanguageString("Cancelar"), 
										new pQuestion.OnDialogResult() {

											@Override
											public void onResult(Object sender, pQuestion.DialogResult answer) {
					
												if (answer ==  pQuestion.DialogResult.OK){
													
													if (tICKET != null){
														cDBTicket.cCommUnlockTicket myComm = new cDBTicket.cCommUnlockTicket();
														cDBTicket.cCommUnlockTicketData mydata = new cDBTicket.cCommUnlockTicketData();
														
														mydata.TRAINING = cMain.TRAINING;
														mydata.CAJA = cAJA;
														mydata.CODIGO = cODIGO;
														
														myComm.execute(mydata);
														// The Answers event is logged right after the
														// command starts, not after it completes.
														Answers.getInstance().logCustom(new CustomEvent("Ticket unlocked")
														.putCustomAttribute("APP VERSION", cCommon.GetVersion())
														.putCustomAttribute("Manufacturer", android.os.Build.MANUFACTURER)
														.putCustomAttribute("Product", android.os.Build.PRODUCT)
														.putCustomAttribute("Model", android.os.Build.MODEL));
														
													}
													
										
												}
											}
										}
								
								);
								
							}
						}
					}
			);
			
		}else{
			gsSioToast.ShowWarningToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
		}
		
	}

	/**
	 * Shows a read-only preview of the ticket in a PopupWindow centred over the header. On
	 * full-size screens the width is a third of (display width minus 50) and the height is the
	 * display height minus 200, so 1280x800 gives 410x600; compact screens use the whole display.
	 * Accept destroys the preview view and dismisses the window.
	 */
	protected void ShowPopup(String cAJA, Integer cODIGO, sdTicketCabecera tICKET) {
		//creo el popup con el layout de la tabla
		View view  = null;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.vistaticketpreview, null);

		CTICKET1 = new cTicketVista(view.getContext());
		CTICKET1.ReadOnly = true;

		CTICKET1.CreateVisualComponent((LinearLayout) view.findViewById(R.id.container));
		CTICKET1.ShowTicket(cAJA, cODIGO);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		
		int width = (d.getWidth() - 50 ) / 3;

		if (pBasics.IsFullSize())
			Popup = new PopupWindow(view, width, d.getHeight() - 200);
		else
			Popup = new PopupWindow(view, d.getWidth(), d.getHeight() );

		// Elevation gives the popup its depth on API 21 and later; older versions get a drawable
		// background instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
			Popup.setElevation(10);
		else
			Popup.setBackgroundDrawable(psCommon.getMasterDrawable("gridview_ticketpreview_under21"));

		Popup.setOutsideTouchable(false);

		Button button = (Button) view.findViewById(R.id.btsalir);
		button.setText(cCommon.getLanguageString("Aceptar"));
		button.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {

				if (CTICKET1!=null)CTICKET1.Destroy();
				CTICKET1=null;
				Popup.dismiss();

			}
		});

		Popup.setFocusable(true);

		Popup.showAtLocation((View) findViewById(R.id.plano_cabecera), Gravity.CENTER, 0, 30);
	}
	
	/**
	 * Called after the spinner stores a new ZONA; all the work is done in SetNombreZona.
	 */
	protected void ExecuteZonaSeleccion(){
		SetNombreZona();
	}
	
	/**
	 * Makes ZONA one of the spinner's zones, shows its name on the zone button and passes it to
	 * the plan. A ZONA not found in zonasAdapter becomes the first zone, or "" when there are
	 * none.
	 */
	protected void SetNombreZona(){
		Spinner spinner = (Spinner) findViewById(R.id.plano_toolbar_zona);

		boolean bEncontrada = false;
		// Matches by equals against the adapter items; setSelection moves the spinner to the
		// match.
		for (int i = 0; i < zonasAdapter.getCount(); i++) {
			if (zonasAdapter.getItem(i).equals(ZONA)){
				((Spinner)findViewById(R.id.plano_toolbar_zona)).setSelection(i);
				bEncontrada = true;
				break;
			}
		}

		if (!bEncontrada) {
			ZONA = "";
			if (zonasAdapter.getCount() > 0) {
				ZONA = (String) zonasAdapter.getItem(0);
				((Spinner)findViewById(R.id.plano_toolbar_zona)).setSelection(0);
			}
		}

		// The name comes from tm_Zonas. When there is no row, as for "", the button shows
		// SIN_ZONA. For a zone O'NEIL the query compares with 'O''NEIL'.
		gsGenericDataSource myGDS = new gsGenericDataSource(null);
		myGDS.setConnectionId("main");
		// Quotes are doubled so the zone code cannot break out of the SQL literal
		myGDS.setQuery("SELECT * from tm_Zonas where Codigo = '" + String.valueOf(ZONA).replace("'", "''") + "'");
		myGDS.ActivateDataConnection();
		Cursor myCursor = myGDS.GetCursor().getCursor();

		if (myCursor.getCount() > 0) { // esta en la zona que yo quiero que este
			myCursor.moveToFirst();
			((Button)findViewById(R.id.plano_toolbar_zonabutton)).setText(myCursor.getString(myCursor.getColumnIndex("Nombre")));
			NOMBREZONA = myCursor.getString(myCursor.getColumnIndex("Nombre"));
		} else {
			((Button)findViewById(R.id.plano_toolbar_zonabutton)).setText(cCommon.getLanguageString(R.string.SIN_ZONA));
			NOMBREZONA = cCommon.getLanguageString(R.string.SIN_ZONA);
		}
		myCursor.close();
		
		myGDS.CloseDataConnection();
		myGDS.Destroy();

		// Only the plan is told here; the list gets the zone when it is shown through
		// SetZonaAndRefresh.
		thePlano.SetZona(ZONA);
	}

	/**
	 * Moves a ticket to another place, or merges it into the ticket already at the target. The
	 * origin comes from the fields set by onTicketBeginMove. The target counts as a ticket when
	 * TICKET is non-null, or when CAJA fails isNotNull while CODIGO is not 0; otherwise it is an
	 * empty place. After a confirmation, the origin is fetched and the merge or move runs
	 * asynchronously.
	 */
	public void MoveTicket(final String CAJA, final Integer CODIGO, final String ZONA, final String PUESTO, final sdTicketCabecera TICKET) {
		// Debemos obtener primero la informacion del ticket de origen
		String INFO_ORG_TICKET_CAJA;
		Integer INFO_ORG_TICKET_CODIGO;
		// ORIGEN_TICKET is preferred. Without it, a non-empty ORIGEN_CAJA and a non-zero
		// ORIGEN_CODIGO are required, or else the move is refused with an alert.
		if (ORIGEN_TICKET != null) {
			INFO_ORG_TICKET_CAJA = ORIGEN_TICKET.getCaja();
			INFO_ORG_TICKET_CODIGO = ORIGEN_TICKET.getNumticket();
		} else if (pBasics.isNotNullAndEmpty(ORIGEN_CAJA) && ORIGEN_CODIGO != 0) {
			INFO_ORG_TICKET_CAJA = ORIGEN_CAJA;
			INFO_ORG_TICKET_CODIGO = ORIGEN_CODIGO;
		} else {
			cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_se_puede_mover_el_ticket_), "");
			return;
		}

		// Si el ticket destino es el propio ticket de origen, no hay nada que hacer
		if ((!pBasics.isNotNull(CAJA) && CODIGO != 0) || (TICKET != null)) {
			// Dropping a ticket onto itself returns silently, without asking anything.
			if (TICKET != null) {
				if (pBasics.isEquals(TICKET.getCaja(), INFO_ORG_TICKET_CAJA) && pBasics.isEquals(TICKET.getNumticket(), INFO_ORG_TICKET_CODIGO))
					// Tanto la caja como el codigo coinciden, retorna
					return;
			} else if (pBasics.isEquals(CAJA, INFO_ORG_TICKET_CAJA) && pBasics.isEquals(CODIGO, INFO_ORG_TICKET_CODIGO))
				// Tanto la caja como el codigo coinciden, retorna
				return;
		}

		// Merges and moves use different prompts, and a No answer ends the method before any
		// fetch.
		if ((!pBasics.isNotNull(CAJA) && CODIGO != 0) || (TICKET != null)) {
			pQuestion pq = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),
					cCommon.getLanguageString(R.string._Desea_unir_el_ticket_con_el_ticket_del_puesto_seleccionado__), context);
			if (!pq.Run())
				return;
		} else {
			pQuestion pq = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),
					cCommon.getLanguageString(R.string._Desea_mover_ticket_al_puesto_seleccionado__), context);
			if (!pq.Run())
				return;
		}


		// Obtenemos el ticket de origen
		cCommGetTicket getCmd = new cCommGetTicket();
		cCommGetTicketData getData = new cCommGetTicketData();

		// Tenemos Caja y codigo
		getData.CAJA = INFO_ORG_TICKET_CAJA;
		getData.CODIGO = INFO_ORG_TICKET_CODIGO;

		getData.TRAINING = cMain.TRAINING;
		getData.ReadOnly = false;

		getCmd.SetOncCommCompleted(new OncCommCompleted() {
			@Override
			public void onCompleted(syResult pResult, final sdTicket elementoEntrada) {
				// The origin's zone and place are kept only for the log line.
				if (elementoEntrada != null && pResult == syResult.syOK) {
					final String ORIGEN_ZONA = elementoEntrada.GetCabecera().getZona();
					final String ORIGEN_PUESTO = elementoEntrada.GetCabecera().getPuesto();
					if ((!pBasics.isNotNull(CAJA) && CODIGO != 0) || (TICKET != null)) {
						// Obtenemos la caja y el codigo del ticket destino
						String INFO_DST_TICKET_CAJA;
						Integer INFO_DST_TICKET_CODIGO;
						if (TICKET != null) {
							INFO_DST_TICKET_CAJA = TICKET.getCaja();
							INFO_DST_TICKET_CODIGO = TICKET.getNumticket();
						} else if (pBasics.isNotNullAndEmpty(CAJA) && CODIGO != 0) {
							INFO_DST_TICKET_CAJA = CAJA;
							INFO_DST_TICKET_CODIGO = CODIGO;
						} else {
							cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_se_puede_mover_el_ticket_), "");
							return;
						}

						cCommGetTicket getDstCmd = new cCommGetTicket();
						cCommGetTicketData getDstData = new cCommGetTicketData();
						getDstData.CAJA = INFO_DST_TICKET_CAJA;
						getDstData.CODIGO = INFO_DST_TICKET_CODIGO;
						getDstData.TRAINING = cMain.TRAINING;
						getDstData.ReadOnly = false;

						getDstCmd.SetOncCommCompleted(new OncCommCompleted() {
							@Override
							public void onCompleted(syResult pResultDestino, final sdTicket elementoDestino) {
								// Merge: AnyadeTicket moves the origin's leading lines into the
								// destination, which is saved with UNLOCK, and the origin is
								// deleted only after a successful save. With the Belgian engine
								// this also needs the fiscal device at OK (WARNING is not accepted
								// here) and an Ok printer, and a header-only proforma of the
								// destination follows the delete.
								if (elementoDestino != null && pResultDestino == syResult.syOK) {
									if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
										cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus() {
											@Override
											public void onStatus(Transmission.Status status) {
												if (status == Transmission.Status.OK) {
													new Handler(Looper.getMainLooper()).post(new Runnable() {
														@Override
														public void run() {
															gsDevicePRTStatus.getPrinterStatusAndQuestion(dDevices.LoadDevicePRT(), new gsDevicePRTStatus.PrinterStatusListener() {
																@Override
																public void onResult(gsDevicePRTStatus.Status status) {
																	if (status == gsDevicePRTStatus.Status.Ok) {
																		new Handler(Looper.getMainLooper()).post(new Runnable() {
																			@Override
																			public void run() {

																				AnyadeTicket(elementoEntrada, elementoDestino);

																				cCommSaveTicket sCmd = new cCommSaveTicket();
																				cCommSaveTicketData sData = new cCommSaveTicketData();
																				sData.TICKET = elementoDestino;
																				sData.TRAINING = cMain.TRAINING;
																				sData.PRINT = false;
																				sData.UNLOCK = true;

																				sCmd.SetOncCommCompleted(new OncCommCompleted() {

																					@Override
																					public void onCompleted(syResult pResult, sdTicket elemento) {
																						// A failed save stops before the delete, so the
																						// stored origin is not deleted.
																						if (pResult != syResult.syOK) {
																							cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_se_puede_mover_el_ticket_), "");
																							return;
																						}
																						// Borramos el ticket de origen
																						cCommDeleteTicket cmd = new cCommDeleteTicket();
																						cCommDeleteTicketData data = new cCommDeleteTicketData();

																						data.TRAINING = cMain.TRAINING;
																						data.CAJA = elementoEntrada.GetCabecera().getCaja();
																						data.CODIGO = elementoEntrada.GetCabecera().getNumticket();
																						data.USUARIO = cMain.USUARIO;
																						data.ONLYOWNER = cTicket.getzTicket().isUserLockEnabledString(cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_OVERRIDETICKETLOCK));
																						data.PRINTKITCHEN = false;

																						cmd.execute(data);

																						pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts,
																								"Ticket moved", "Terminal=" + INFO_ORG_TICKET_CAJA + " Receipt=" + INFO_ORG_TICKET_CODIGO + "moved from ZONE= " + ORIGEN_ZONA + " TABLE=" + ORIGEN_PUESTO + " moved to ZONE=" + ZONA + " TABLE=" + PUESTO);

																						// The proforma is built from getOnlyCabecera, a
																						// header with zeroed amounts and no lines, not from
																						// the merged ticket.
																						doProformaFase1(getOnlyCabecera(elementoDestino));

																						// Information to the user
																						cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Information, cCommon.getLanguageString(R.string.Proceso_finalizado), "");
																					}
																				});

																				sCmd.execute(sData);
																			}
																		});
																	}
																}
															}, context);
														}
													});
												} else {
													if (Looper.myLooper() == Looper.getMainLooper()) {
														// I am on the main thread, call directly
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
									} else {

										// Other engines merge the same way, without the fiscal and
										// printer checks and without a proforma.
										AnyadeTicket(elementoEntrada, elementoDestino);

										cCommSaveTicket sCmd = new cCommSaveTicket();
										cCommSaveTicketData sData = new cCommSaveTicketData();
										sData.TICKET = elementoDestino;
										sData.TRAINING = cMain.TRAINING;
										sData.PRINT = false;
										sData.UNLOCK = true;

										sCmd.SetOncCommCompleted(new OncCommCompleted() {

											@Override
											public void onCompleted(syResult pResult, sdTicket elemento) {
												if (pResult != syResult.syOK) {
													cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_se_puede_mover_el_ticket_), "");
													return;
												}
												// Borramos el ticket de origen
												cCommDeleteTicket cmd = new cCommDeleteTicket();
												cCommDeleteTicketData data = new cCommDeleteTicketData();

												data.TRAINING = cMain.TRAINING;
												data.CAJA = elementoEntrada.GetCabecera().getCaja();
												data.CODIGO = elementoEntrada.GetCabecera().getNumticket();
												data.USUARIO = cMain.USUARIO;
												data.ONLYOWNER = cTicket.getzTicket().isUserLockEnabledString(cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_OVERRIDETICKETLOCK));
												data.PRINTKITCHEN = false;

												cmd.execute(data);

												pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts,
														"Ticket moved", "Terminal=" + INFO_ORG_TICKET_CAJA + " Receipt=" + INFO_ORG_TICKET_CODIGO + "moved from ZONE= " + ORIGEN_ZONA + " TABLE=" + ORIGEN_PUESTO + " moved to ZONE=" + ZONA + " TABLE=" + PUESTO);

												// Information to the user
												cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Information, cCommon.getLanguageString(R.string.Proceso_finalizado), "");
											}
										});

										sCmd.execute(sData);
									}
								} else {
									cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Error_al_recuperar_el_ticket_),
											"");
								}
							}
						});

						getDstCmd.execute(getDstData);
					} else {

						// Move to an empty place: the origin's zone and place are rewritten, and
						// when the new zone has a different tariff the ticket is repriced with
						// Cambiar_Tarifa_Ticket before it is saved with UNLOCK. The Belgian branch
						// also stores the place name and prints a header-only proforma after the
						// save.
						if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
							cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus() {
								@Override
								public void onStatus(Transmission.Status status) {
									if (status == Transmission.Status.OK) {
										new Handler(Looper.getMainLooper()).post(new Runnable() {
											@Override
											public void run() {
												gsDevicePRTStatus.getPrinterStatusAndQuestion(dDevices.LoadDevicePRT(), new gsDevicePRTStatus.PrinterStatusListener() {
													@Override
													public void onResult(gsDevicePRTStatus.Status status) {
														if (status == gsDevicePRTStatus.Status.Ok) {
															new Handler(Looper.getMainLooper()).post(new Runnable() {
																@Override
																public void run() {
																	elementoEntrada.GetCabecera().setZona(ZONA);
																	elementoEntrada.GetCabecera().setPuesto(PUESTO);

																	// Buscamos el nombre del puesto para guardarlo en el ticket
																	ContentValues row = cTicket.GetPuestoByCodigo(pBasics.Normalize(elementoEntrada.GetCabecera().getZona()),
																			pBasics.Normalize(elementoEntrada.GetCabecera().getPuesto()));
																	// The place name is set only when GetPuestoByCodigo
																	// finds a row for the normalized zone and place.
																	if (row != null) {
																		elementoEntrada.GetCabecera().setPuesto_Nombre(row.getAsString("Nombre"));
																	}

																	// Actualizamos la tarifa si procede
																	if (pBasics.isNotNullAndEmpty(ZONA)) {
																		// An empty target zone keeps the ticket's current
																		// tariff.
																		ContentValues rowT = cTicket.GetTarifaByZona(ZONA);
																		if (!pBasics.isEquals(elementoEntrada.GetCabecera().getTarifa(), rowT.getAsString("Codigo"))) {
																			cTicket.Cambiar_Tarifa_Ticket(elementoEntrada, rowT.getAsString("Codigo"), null, true);
																		}
																	}

																	cCommSaveTicket sCmd = new cCommSaveTicket();
																	cCommSaveTicketData sData = new cCommSaveTicketData();
																	sData.TICKET = elementoEntrada;
																	sData.TRAINING = cMain.TRAINING;
																	sData.PRINT = false;
																	sData.UNLOCK = true;

																	sCmd.SetOncCommCompleted(new OncCommCompleted() {
																		@Override
																		public void onCompleted(syResult pResult, sdTicket elemento) {
																			// The log line and the finished message follow the
																			// save whatever its result.
																			pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts,
																					"Ticket moved", "Terminal=" + INFO_ORG_TICKET_CAJA + " Receipt=" + INFO_ORG_TICKET_CODIGO + "moved from ZONE= " + ORIGEN_ZONA + " TABLE=" + ORIGEN_PUESTO + " moved to ZONE=" + ZONA + " TABLE=" + PUESTO);

																			doProformaFase1(getOnlyCabecera(elemento));

																			// Information to the user
																			cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Information, cCommon.getLanguageString(R.string.Proceso_finalizado), "");
																		}
																	});

																	sCmd.execute(sData);
																}
															});
														}
													}
												}, context);
											}
										});
									} else {
										if (Looper.myLooper() == Looper.getMainLooper()) {
											// I am on the main thread, call directly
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
						}else{

							// Same rewrite as the Belgian branch, without the fiscal checks, the
							// place name and the proforma.
							elementoEntrada.GetCabecera().setZona(ZONA);
							elementoEntrada.GetCabecera().setPuesto(PUESTO);

							// Actualizamos la tarifa si procede
							if (pBasics.isNotNullAndEmpty(ZONA)) {
								ContentValues rowT = cTicket.GetTarifaByZona(ZONA);
								if (!pBasics.isEquals(elementoEntrada.GetCabecera().getTarifa(), rowT.getAsString("Codigo"))) {
									cTicket.Cambiar_Tarifa_Ticket(elementoEntrada, rowT.getAsString("Codigo"), null, true);
								}
							}

							cCommSaveTicket sCmd = new cCommSaveTicket();
							cCommSaveTicketData sData = new cCommSaveTicketData();
							sData.TICKET = elementoEntrada;
							sData.TRAINING = cMain.TRAINING;
							sData.PRINT = false;
							sData.UNLOCK = true;

							sCmd.SetOncCommCompleted(new OncCommCompleted() {
								@Override
								public void onCompleted(syResult pResult, sdTicket elemento) {

									pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts,
											"Ticket moved", "Terminal=" + INFO_ORG_TICKET_CAJA + " Receipt=" + INFO_ORG_TICKET_CODIGO + "moved from ZONE= " + ORIGEN_ZONA + " TABLE=" + ORIGEN_PUESTO + " moved to ZONE=" + ZONA + " TABLE=" + PUESTO);

									// Information to the user
									cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Information, cCommon.getLanguageString(R.string.Proceso_finalizado), "");
								}
							});

							sCmd.execute(sData);
						}
					}
				} else {
					cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Error_al_recuperar_el_ticket_),
							"");
				}
			}
		});

		getCmd.execute(getData);

	}

	/**
	 * Builds a new ticket that copies the header's identifying, classification and tax fields from
	 * euro_ticket, while setting every amount and the print count to zero and clearing the
	 * credit-note reference. No lines or payments are copied, so a proforma of it carries no sale
	 * detail.
	 */
	protected sdTicket getOnlyCabecera(sdTicket euro_ticket) {
		sdTicket ticket = new sdTicket();

		ticket.GetCabecera().setCaja(euro_ticket.GetCabecera().getCaja());
		ticket.GetCabecera().setNumticket(euro_ticket.GetCabecera().getNumticket());
		ticket.GetCabecera().setFechaCreacion(euro_ticket.GetCabecera().getFechaCreacion());
		ticket.GetCabecera().setUsuarioCreacion(euro_ticket.GetCabecera().getUsuarioCreacion());
		ticket.GetCabecera().setUsuarioCobro(euro_ticket.GetCabecera().getUsuarioCobro());
		ticket.GetCabecera().setImporte(0.0F);
		ticket.GetCabecera().setImporte_Bruto(0.0F);
		ticket.GetCabecera().setImporte_Descuentos(0.0F);
		ticket.GetCabecera().setBaseImponible(0.0F);
		ticket.GetCabecera().setImpuestos(0.0F);
		ticket.GetCabecera().setTarifa(euro_ticket.GetCabecera().getTarifa());
		ticket.GetCabecera().setCliente(euro_ticket.GetCabecera().getCliente());
		ticket.GetCabecera().setZona(euro_ticket.GetCabecera().getZona());
		ticket.GetCabecera().setPuesto(euro_ticket.GetCabecera().getPuesto());
		ticket.GetCabecera().setPuesto_Nombre(euro_ticket.GetCabecera().getPuesto_Nombre());
		ticket.GetCabecera().setEstado(euro_ticket.GetCabecera().getEstado());
		ticket.GetCabecera().setTipo(euro_ticket.GetCabecera().getTipo());
		ticket.GetCabecera().setCajaAbono(null);
		ticket.GetCabecera().setCodigoAbono(0);
		ticket.GetCabecera().setNumImpresiones(0.0F);
		ticket.GetCabecera().setTipoVenta(euro_ticket.GetCabecera().getTipoVenta());
		ticket.GetCabecera().setTipoImpuesto(euro_ticket.GetCabecera().getTipoImpuesto());
		ticket.GetCabecera().setImpuestoIncluido(euro_ticket.GetCabecera().getImpuestoIncluido());
		ticket.GetCabecera().setJornada(euro_ticket.GetCabecera().getJornada());
		ticket.GetCabecera().setJornadaTxt(euro_ticket.GetCabecera().getJornadaTxt());
		ticket.GetCabecera().setReportZ(euro_ticket.GetCabecera().getReportZ());

		return ticket;
	}

    // Pasa al ticket destino las primeras lineas de tipo 1 o 2 (junto con sus lineas de tipo 3)
    protected void AnyadeTicket(sdTicket TICKET, sdTicket TICKETDESTINO) {
        // Each pass works on the first line of TICKET and removes it at the end. The loop stops as
        // soon as the first line is not type "1" or "2", so a ticket whose first line is type "3"
        // moves nothing.
        while (TICKET.GetLineasTicket().size() > 0) {
            if (!pBasics.isEquals(TICKET.GetLineasTicket().get(0).getTipo(), "1")
                    && !pBasics.isEquals(TICKET.GetLineasTicket().get(0).getTipo(), "2")) {
                break;
            }
            // Each copy gets the number destination size + 1000, taken after the add: in an empty
            // destination the first line becomes 1001 and its first child 1002.
            sdTicketLinea NLIN = TICKETDESTINO.AddLineaTicket();
            cTicket.getzTicket().DuplicateLinea(TICKET.GetLineasTicket().get(0), NLIN);
            NLIN.setUnidades(TICKET.GetLineasTicket().get(0).getUnidades());
            NLIN.setUnidadesCocina(TICKET.GetLineasTicket().get(0).getUnidadesCocina());
            NLIN.setLinea(TICKETDESTINO.GetLineasTicket().size() + 1000);
            // For a type "2" line, its type "3" children (PerteneceA equal to the parent's Linea)
            // are copied under the new parent and deleted from the source. Deleting shifts the
            // later lines, so each deletion forces another full pass under lineasLockObject until
            // a pass finds no child.
            if (pBasics.isEquals(TICKET.GetLineasTicket().get(0).getTipo(), "2")) {
                boolean terminado = false;
                while (!terminado) {
                    synchronized (TICKET.lineasLockObject) {
                        terminado = true;
                        for (int i = 0; i < TICKET.GetLineasTicket().size(); i++) {
                            sdTicketLinea HIJA = TICKET.GetLineasTicket().get(i);
                            if (pBasics.isEquals(HIJA.getTipo(), "3")
                                    && HIJA.getPerteneceA() == TICKET.GetLineasTicket().get(0).getLinea()) {
                                sdTicketLinea NHIJA = TICKETDESTINO.AddLineaTicket();
                                cTicket.getzTicket().DuplicateLinea(HIJA, NHIJA);
                                NHIJA.setUnidades(HIJA.getUnidades());
                                NHIJA.setLinea(TICKETDESTINO.GetLineasTicket().size() + 1000);
                                NHIJA.setPerteneceA(NLIN.getLinea());
                                TICKET.DeleteLineaTicket(Integer.valueOf(i));
                                terminado = false;
                            }
                        }
                    }
                }
            }
            // The parent is removed only after its children, because the children are matched
            // against get(0).
            TICKET.GetLineasTicket().remove(0);
            // Pack completeness is recomputed against the destination once parent and children are
            // both there.
            NLIN.setIsPackComplete(cPersistPacks.IsPackComplete(TICKETDESTINO, NLIN));
        }
        // When the tariffs differ, Cambiar_Tarifa_Ticket is applied to the source ticket with the
        // destination's tariff.
        if (!pBasics.isEquals(TICKET.GetCabecera().getTarifa(), TICKETDESTINO.GetCabecera().getTarifa())) {
            cTicket.Cambiar_Tarifa_Ticket(TICKET, TICKETDESTINO.GetCabecera().getTarifa(), null, true);
        }
    }

    /**
     * Checks that a ticket may be fast-charged, then hands it to ShowFastCobroContinue after a
     * printer status check. It is refused when no line is outside state "D", when the total is
     * negative and the region forbids TENDER_NEGATIVE, or, for the Belgian engine, when the user's
     * SSOC is not 11 characters long. Each refusal shows a modal alert.
     */
    private void ShowFastCobro(final sdTicket TICKET) {

        Log.v("pVenta", "ShowFastCobro() called!");
        boolean error = false;

        if (TICKET != null) {

            boolean found = false;

            if (TICKET.GetLineasTicket() != null) {
                synchronized (TICKET.lineasLockObject) {
                    for (sdTicketLinea TLIN : TICKET.GetLineasTicket()) {
                        // A ticket whose lines are all "D", or that has no lines, counts as empty.
                        if (pBasics.isEquals("D", TLIN.getEstado()) == false) {
                            found = true;
                        }
                    }
                }
            }

            if (found == false) {

                gsAbstractMessage GM = new gsAbstractMessage(this.context);
                GM.setKind(pEnum.MensajeKind.Alert);
                GM.setMessage(cCommon.getLanguageString(R.string.NO_SE_PUEDE_COBRAR_UN_TICKET_SIN_LINEAS));
                GM.setExtendedInfo("");
                GM.Run();

                error = true;
            } else if (gsRegionData.GetConfigBoolean("TENDER_NEGATIVE") == false && TICKET.GetCabecera().getImporte() < 0) {
                gsAbstractMessage GM = new gsAbstractMessage(this.context);
                GM.setKind(pEnum.MensajeKind.Alert);
                GM.setMessage(cCommon.getLanguageString(R.string.NO_SE_PUEDE_COBRAR_UN_TICKET_CON_IMPORTE_NEGATIVO));
                GM.setExtendedInfo("");
                GM.Run();
                error = true;
            }

            if (error == false && cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
                String ssoc = cTicket.getSSOCUsuario(cMain.USUARIO);
                if (!pBasics.isNotNullAndEmpty(ssoc) || ssoc.length() != 11) {
                    gsAbstractMessage GM = new gsAbstractMessage(this.context);
                    GM.setKind(pEnum.MensajeKind.Alert);
                    GM.setMessage(cCommon.getLanguageString(R.string.EL_EMPLEADO_NO_TIENE_SSOC_ASIGNADO));
                    GM.setExtendedInfo("");
                    GM.Run();
                    error = true;
                }
            }

            if (error == false) {

                gsDevicePRT DevicePRT = dDevices.LoadDeviceTIKorPRT();

                // The real printer is checked only when printing will happen (ALWAYS_PRINT, forced
                // printing, or IMPRACTIVA "S"); otherwise the check runs with no device. Only an
                // Ok status continues.
                if (gsRegionData.GetConfigBoolean("ALWAYS_PRINT")
                        || cCommon.IsPrintingForced()
                        || pBasics.isEquals("S", gsConfigData.GetConfig("CAJA", "IMPRACTIVA"))) {
                    gsDevicePRTStatus.getPrinterStatusAndQuestion(DevicePRT,
                            new gsDevicePRTStatus.PrinterStatusListener() {
                                @Override
                                public void onResult(gsDevicePRTStatus.Status status) {
                                    if (status == gsDevicePRTStatus.Status.Ok) {
                                        ShowFastCobroContinue(TICKET);
                                    }
                                }
                            },
                            this.context);
                } else {
                    gsDevicePRTStatus.getPrinterStatusAndQuestion(null,
                            new gsDevicePRTStatus.PrinterStatusListener() {
                                @Override
                                public void onResult(gsDevicePRTStatus.Status status) {
                                    if (status == gsDevicePRTStatus.Status.Ok) {
                                        ShowFastCobroContinue(TICKET);
                                    }
                                }
                            },
                            this.context);
                }

            }
        }
    }

    /**
     * Asks pCobro whether the ticket can be finalized. OK goes on to ShowFastCobroContinue2.
     * AskForCustomer opens a customer picker and, after a successful pick, repeats this check on
     * the main looper, so the chosen customer is checked again before charging. A cancelled pick
     * shows ERROR_PERU_TICKET_SUPERAIMPORTE, and other statuses stop silently.
     */
    protected void ShowFastCobroContinue(final sdTicket TICKET) {
        pCobro.isReadyToFinalize(this, TICKET, new pCobro.IReadyToFinalizeListener() {
            @Override
            public void CurrentStatus(pCobro.ReadyToFinalizeListenerEnum rtfle) {
                switch (rtfle) {
                    case OK:
                        ShowFastCobroContinue2(TICKET);
                        break;
                    case AskForCustomer:
                        // CTICKET exists only on full-size screens, so the customer is taken for
                        // the ticket being charged by a ticket view of its own, as in pCobro.
                        CTICKETCLIENTE = new cTicketVista(context);
                        CTICKETCLIENTE.TICKET = TICKET;
                        CTICKETCLIENTE.PARENTACTIVITY = pPlano.this;
                        CTICKETCLIENTE.ShowViewClientes(new cTicketVista.IShowViewClientesCallback() {

                            @Override
                            public void WindowClosed(boolean correct) {
                                if (correct) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ShowFastCobroContinue(TICKET);
                                        }
                                    });
                                } else {
                                    pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("ERROR_PERU_TICKET_SUPERAIMPORTE"), pEnum.MensajeKind.Information);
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
     * Runs the fast charge. The one-permit semaphore admits one charge at a time: a call made
     * while one runs is dropped, and the permit is released only in the cCobroRapido result
     * callback. Both kinds set earlier payments to "D", add the automatic tip, and close the
     * drawer and display ports in the callback.
     */
    protected void ShowFastCobroContinue2(final sdTicket TICKET) {

        switch (getFastCobroKind()) {
            case Cash:
                if (this.available.tryAcquire()) {
                    synchronized (IOBOBJECT) {
                        if (this.IOB == null) {
                            this.IOB = inoutBusy.show(context, true);
                        }
                    }

                    // An empty IMPRACTIVA, or forced printing, is written back to the config as
                    // "S", so the charge prints.
                    String IMPRACTIVA = gsConfigData.GetConfig("CAJA", "IMPRACTIVA");
                    if (!pBasics.isNotNullAndEmpty(IMPRACTIVA)) {
                        IMPRACTIVA = "S";
                    }

                    gsConfigData.SetConfig("CAJA", "IMPRACTIVA", cCommon.IsPrintingForced() ? "S" : IMPRACTIVA);

                    for (sdTicketPago PAG : TICKET.GetPagosTicket()) {
                        PAG.setEstado("D");
                    }

                    // Returns the tip added as a payment, or 0 when none is added; it is included
                    // in the total shown afterwards.
                    double FLTipsAmount = SetPropina(TICKET);

                    gsDeviceDRA DeviceDRA = dDevices.LoadDeviceDRA();
                    gsDeviceVFD DeviceVFD = dDevices.LoadDeviceVFD();

                    cMain GV = (cMain) this.context.getApplicationContext();

                    cCobroRapido CR = new cCobroRapido();

                    CR.CTICKETPREVIEW = null;
                    CR.DeviceDRA = DeviceDRA;
                    CR.DeviceVFD = DeviceVFD;
                    CR.RECOBRO = false;

                    GV.TICKET_COBRO = TICKET;
                    CR.TICKET = TICKET;
                    CR.context = this.context;

                    CR.setOnCobroRapidoListener(new cCobroRapido.OnCobroRapidoListener() {
                        @Override
                        public void onResult(Object source, boolean resultOK) {
                            // Drawer and display are loaded for this charge and their ports are
                            // closed when it ends, whatever the result.
                            if (DeviceDRA != null) DeviceDRA.ClosePort();
                            if (DeviceVFD != null) DeviceVFD.ClosePort();

                            if (resultOK) {
                                pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket cobrado", "Terminal=" + TICKET.GetCabecera().getCaja() + "; Receipt=" + TICKET.GetCabecera().getNumticket());

                                // The last-sale text is the ticket total plus the tip: 20.00 with
                                // a 2.00 tip shows 22.00, formatted by cMain.nFormat. It is set
                                // before FinalizarFast and set again on success.
                                cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.nFormat.format((double) TICKET.GetCabecera().getImporte().floatValue() + FLTipsAmount);

                                if (TICKET != null) {
                                    String mTicketCaja = TICKET.GetCabecera().getCaja();
                                    int mTicketNumber = TICKET.GetCabecera().getNumticket();
                                    String mInvoiceNumber = cTicket.ObtenerInvoice(TICKET);
                                    double mInvoiceAmount = cTicket.CalcularTotal(TICKET);
                                    double mInvoiceReturn = cTicket.CalcularCambio(TICKET);
                                    double mInvoicePropina = cTicket.GetPropina(TICKET.GetCabecera());
                                    // Whether a summary box or a toast appears depends on
                                    // CAJA/SHOWLASTRECEIPTPAYMENT; fromCobro is true here.
                                    showLastTendered(mTicketCaja, mTicketNumber, mInvoiceAmount, mInvoicePropina, mInvoiceReturn, true, cCommon.LAST_VALUE_COBRADO, mInvoiceNumber, new pVenta.iLastTenderedCallback() {
                                        @Override
                                        public void processed() {
                                        }
                                    });
                                }
                            }

                            // The overlay is cleared and the permit released on success and on
                            // failure alike.
                            try {
                                synchronized (IOBOBJECT) {
                                    inoutBusy.destroy(IOB);
                                    IOB = null;
                                }
                            } catch (Exception e) {

                            }
                            available.release();
                        }
                    });

                    cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.nFormat.format((double) TICKET.GetCabecera().getImporte().floatValue() + FLTipsAmount);

                    CR.FinalizarFast(0, cCobroRapido.FastCobroKindEnum.Cash);
                }
                break;

            case CreditCard:

                if (this.available.tryAcquire()) {

                    Log.v("pVenta", "ShowFastCobro() called!");

                    String IMPRACTIVA = gsConfigData.GetConfig("CAJA", "IMPRACTIVA");

                    if (!pBasics.isNotNullAndEmpty(IMPRACTIVA)) {
                        IMPRACTIVA = "S";
                    }

                    gsConfigData.SetConfig("CAJA", "IMPRACTIVA", cCommon.IsPrintingForced() ? "S" : IMPRACTIVA);

                    for (sdTicketPago PAG : TICKET.GetPagosTicket()) {
                        PAG.setEstado("D");
                    }

                    double FLTipsAmount = SetPropina(TICKET);

                    cMain GV = (cMain) this.context.getApplicationContext();

                    // The card terminal's exporter is created from its model code and port and
                    // started before the charge; CR reaches it through mEXPY. Without a terminal,
                    // mEXPY is null.
                    gsDeviceTEF DeviceTEF = dDevices.LoadDeviceTEF();
                    if (DeviceTEF != null) {
                        mEXPY = cExporterPaymentSkeleton.instantiatePayment(DeviceTEF.getDeviceModel().getDeviceCode(), DeviceTEF.getPort());
                        if (mEXPY != null) {
                            mEXPY.startPaymentProcedure(this);
                            mEXPY.mCallerActivity = this;
                        }
                    } else {
                        mEXPY = null;
                    }

                    gsDeviceDRA DeviceDRA = dDevices.LoadDeviceDRA();
                    gsDeviceVFD DeviceVFD = dDevices.LoadDeviceVFD();

                    cCobroRapido CR = new cCobroRapido();
                    CR.mEXPY = mEXPY;
                    CR.CTICKETPREVIEW = null;
                    CR.DeviceDRA = DeviceDRA;
                    CR.DeviceVFD = DeviceVFD;
                    CR.RECOBRO = false;

                    GV.TICKET_COBRO = TICKET;
                    CR.TICKET = TICKET;
                    CR.context = this.context;

                    CR.setOnCobroRapidoListener(new cCobroRapido.OnCobroRapidoListener() {
                        @Override
                        public void onResult(Object source, boolean resultOK) {
                            if (DeviceDRA != null) DeviceDRA.ClosePort();
                            if (DeviceVFD != null) DeviceVFD.ClosePort();

                            mEXPY = null;

                            if (resultOK) {
                                cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.nFormat.format((double) TICKET.GetCabecera().getImporte().floatValue() + FLTipsAmount);

                                if (TICKET != null) {
                                    String mTicketCaja = TICKET.GetCabecera().getCaja();
                                    int mTicketNumber = TICKET.GetCabecera().getNumticket();
                                    String mInvoiceNumber = cTicket.ObtenerInvoice(TICKET);
                                    double mInvoiceAmount = cTicket.CalcularTotal(TICKET);
                                    double mInvoiceReturn = cTicket.CalcularCambio(TICKET);
                                    double mInvoicePropina = cTicket.GetPropina(TICKET.GetCabecera());
                                    showLastTendered(mTicketCaja, mTicketNumber, mInvoiceAmount, mInvoicePropina, mInvoiceReturn, true, cCommon.LAST_VALUE_COBRADO, mInvoiceNumber, new pVenta.iLastTenderedCallback() {
                                        @Override
                                        public void processed() {
                                        }
                                    });
                                }
                            }
                            available.release();
                        }
                    });

                    cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.nFormat.format((double) TICKET.GetCabecera().getImporte().floatValue() + FLTipsAmount);

                    CR.FinalizarFast(0, cCobroRapido.FastCobroKindEnum.CreditCard);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Adds an automatic tip payment when CLNT/TIPS_ACTIVATED is "S" and TIPS_MANUALAUTO is "A",
     * the ticket's getComensales is at least TIPS_COMENSALES, and either TIPS_SOLOMESAS is "N" or
     * the ticket has a place. The tip is the total times TIPS_PORCENTAJE / 100, so 40.00 at 10
     * gives 4.00. A setting that fails to parse, or a null count, is caught and gives 0.
     */
    private double SetPropina(sdTicket TICKET) {
        double ret = 0;
        if (TICKET != null) {

            if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_ACTIVATED"), "S")) {
                if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_MANUALAUTO"), "A")) {
                    String TIPS_CODIGOPAGO = gsConfigData.GetConfig("CLNT", "TIPS_CODIGOPAGO");
                    String TIPS_PORCENTAJE = gsConfigData.GetConfig("CLNT", "TIPS_PORCENTAJE");
                    String TIPS_SOLOMESAS = gsConfigData.GetConfig("CLNT", "TIPS_SOLOMESAS");
                    String TIPS_COMENSALES = gsConfigData.GetConfig("CLNT", "TIPS_COMENSALES");

                    try {
                        int MinCustomers = Integer.valueOf(TIPS_COMENSALES);
                        if (TICKET.GetCabecera().getComensales().intValue() >= MinCustomers) {
                            Float TipsAmount = TICKET.GetCabecera().getImporte() * Float.valueOf(TIPS_PORCENTAJE) / 100;
                            boolean Enviar = true;
                            if (pBasics.isEquals(TIPS_SOLOMESAS, "N")) {
                                Enviar = true;
                            } else {
                                if (pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getPuesto())) {
                                    Enviar = true;
                                } else {
                                    Enviar = false;
                                }
                            }
                            if (Enviar) {
                                ret = TipsAmount;
                                SetPropinaOnTicket(TICKET, TIPS_CODIGOPAGO, TipsAmount, null);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Appends a payment line with medium codigo, state "A", and the creation user and time,
     * between Freeze and UnFreeze. In the default currency all three amounts equal importe. In
     * another currency, Importe and TotalRecibido become importe / Conversion, so 10 at 1.25 gives
     * 8.0, while ImporteDivisa keeps importe. A currency missing from cDBDivisas is not converted.
     */
    public void SetPropinaOnTicket(sdTicket TICKET, String codigo, Float importe, String Divisa) {

        sdTicketPago TPAG = TICKET.AddLineaPago();
        TPAG.Freeze();

        TPAG.setUsuarioCreacion(cMain.USUARIO);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        TPAG.setFechaCreacion(sdf.format(new Date()));

        TPAG.setLinea(TICKET.GetPagosTicket().size());
        TPAG.setMedioPago(codigo);
        TPAG.setMedioPago_Nombre(cPersistMedios.getNombre(codigo));
        TPAG.setEstado("A");
        if (pBasics.isNotNullAndEmpty(Divisa)) {
            TPAG.setDivisa(Divisa);
        } else {
            TPAG.setDivisa(gsConfigData.GetConfig("CLNT", "DIVISA"));
        }
        if (pBasics.isEquals(TPAG.getDivisa(), gsConfigData.GetConfig("CLNT", "DIVISA"))) {
            TPAG.setImporte(importe);
            TPAG.setImporteDivisa(importe);
            TPAG.setTotalRecibido(importe);
        } else {
            ContentValues CV = cDBDivisas.GetDivisa(TPAG.getDivisa());
            if (CV != null) {
                float conversion = CV.getAsFloat("Conversion");
                float div_importe = importe / conversion;
                TPAG.setImporte(div_importe);
                TPAG.setImporteDivisa(importe);
                TPAG.setTotalRecibido(div_importe);
            } else {
                TPAG.setImporte(importe);
                TPAG.setImporteDivisa(importe);
                TPAG.setTotalRecibido(importe);
            }
        }

        TPAG.setCajaCobro(gsConfigData.GetConfig("CAJA", "CAJA"));
        TPAG.UnFreeze();
    }

    /**
     * Shows the end-of-sale box when CAJA/SHOWLASTRECEIPTPAYMENT is "A", or when it is "C" and
     * fromCobro is false; otherwise it shows a long toast with endSaleMessage. The box's buttons
     * run the gift, drawer, reprint, email and Accion_ReimprimirGermany actions. The callback runs
     * only on OK in the box, but at once after the toast.
     */
    protected void showLastTendered(String mTicketCaja, int mTicketNumber, double mInvoiceAmount, double mInvoicePropina, double mInvoiceReturn, boolean fromCobro, String endSaleMessage, String mInvoiceNumber, final pVenta.iLastTenderedCallback callback) {
        String showLastReceipt = gsConfigData.GetConfig("CAJA", "SHOWLASTRECEIPTPAYMENT");
        boolean showIt = pBasics.isEquals("A", showLastReceipt);
        if (pBasics.isEquals("C", showLastReceipt) && !fromCobro) {
            showIt = true;
        }
        if (showIt) {
            cEndSaleBox CESB = new cEndSaleBox(this.context);
            CESB.mTicketCaja = mTicketCaja;
            CESB.mTicketNumber = mTicketNumber;
            CESB.mInvoiceAmount = mInvoiceAmount;
            CESB.mInvoicePropina = mInvoicePropina;
            CESB.mInvoiceReturn = mInvoiceReturn;
            CESB.mInvoiceNumber = mInvoiceNumber;
            CESB.setOnDialogResult(new cEndSaleBox.OnDialogResult() {
                @Override
                public void onResult(Object source, cEndSaleBox.DialogResultEnum result) {
                    switch (result) {
                        case OK:
                            if (callback != null) {
                                callback.processed();
                            }
                            break;
                        case Gift:
                            Accion_Regalo();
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
                        default:
                            break;
                    }
                }
            });
            CESB.RunNoModal();
        } else {
            gsSioToast.ShowSaleLongToast(endSaleMessage);
            if (callback != null)
                callback.processed();
        }
    }

    @Override
    protected void MenuCreated() {
    }


}
