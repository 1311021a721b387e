package com.zenvatix.siodroid;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.devices.gsDeviceDRA;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siobase.components.devices.gsDeviceTEF;
import com.zenvatix.siobase.components.devices.gsDeviceVFD;
import com.zenvatix.siobase.components.devices.gsDeviceWAN;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cBotoneraTicket;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.components.cVentaProductos;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.exporters.cExporterIPAY;
import com.zenvatix.siodroid.exporters.cExporterPaymentSkeleton;
import java.util.Timer;
import java.util.TimerTask;

public class pVenta extends cSiodroidActivity {
    private String LAST_KEYBOARD_STATE = "";

    private boolean LOADED = false;

    protected boolean SAVED = false;
    public boolean IS_COBRANDO_NOW = false;
    public boolean IS_CREANDO_NOW = false;
    public boolean IS_CLIENTE_NOW= false;

    boolean ISKEYBOARDVISIBLE = false;

    RelativeLayout MAINLAYOUT;
    private String CAJA;
    private Integer CODIGO;
    private Context context;

    private sdTicket TICKET;

    protected Intent callingIntent;
    private cTicketVista CTICKET;
    private cVentaProductos CPRODUCTOS;
    private cBotoneraTicket cMV;

    Timer countdownIPAYTimer = null;
    long countdownIPAYDelay = 60000;
    boolean isIPAYConfigured = false;

    Timer autoCloseVentaTimer = null;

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
                                synchronized (SYNCSETSEMAPHORE) {
                                    while (ISPAYTRANSMIITING) Thread.sleep(100, 0);
                                    ISPAYTRANSMIITING = true;
                                    PE.doTest(context, 1.0, -1);
                                }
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

    Object SYNCSETSEMAPHORE = new Object();
    boolean ISPAYTRANSMIITING = false;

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

    private boolean GUARDANDO_TICKET = false;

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
            // before every branch and cleared only after the empty-ticket paths finish, so the
            // kiosk, not-loaded and CerrarPantalla exits leave it set.
            if (GUARDANDO_TICKET) return true;

            GUARDANDO_TICKET = true;

            if (!LOADED) return true;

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

                    GUARDANDO_TICKET = true;

                    if (!LOADED) return true;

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

    gsDeviceVFD DeviceVFD;
    gsDeviceDRA DeviceDRA;
    gsDeviceSCN DeviceSCN;
    gsDeviceWAN DeviceWAN;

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

    boolean isScreenNormal = true;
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

}
