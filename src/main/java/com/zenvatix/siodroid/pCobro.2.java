package com.zenvatix.siodroid;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.devices.gsDeviceDRA;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siobase.components.devices.gsDeviceTEF;
import com.zenvatix.siobase.components.devices.gsDeviceVFD;
import com.zenvatix.siobase.components.devices.gsDeviceWAN;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.components.cBotoneraCobro;
import com.zenvatix.siodroid.components.cTicketPreview;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.components.cTiposServicio;
import com.zenvatix.siodroid.components.cTiposTicket;
import com.zenvatix.siodroid.exporters.cExporterPaymentSkeleton;
import com.zenvatix.siodroid.helpers.cCobroDevoluiva;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Payment screen: shows the ticket, drives the payment keypad, reads scanner and card input, and
 * opens or closes the attached devices with the activity lifecycle.
 */
public class pCobro extends cSiodroidActivity {

    /**
     * Guards the one-time keypad creation in onResume. It is set inside the delayed runnables,
     * even if creation threw, and cleared only in onDestroy.
     */
    boolean ISKEYBOARDVISIBLE = false;
    // Layouts de PANTALLA
    RelativeLayout MAINLAYOUT = null;
    LinearLayout SUB8LAYOUT = null;
    // variables de captura de cadena desde el scanner
    String CCAADD = "";

    // variables para manejo de pagos TEF
    cExporterPaymentSkeleton mEXPY = null;

    // Variables globales
    private sdTicket TICKET;
    private cTicketVista CTICKET;
    private cTicketPreview CTICKETPREVIEW;
    private cTiposTicket CTIPOSTICKET;
    private cTiposServicio CTIPOSSERVICIO;
    private cBotoneraCobro CBOTONERACOBRO;
    gsDeviceVFD DeviceVFD;
    gsDeviceDRA DeviceDRA;
    gsDeviceWAN DeviceWAN;
    gsDeviceSCN DeviceSCN;
    gsDeviceTEF DeviceTEF;

    /**
     * Result of isReadyToFinalize: OK lets the sale close, AskForCustomer asks for a customer
     * first, Abort stops the close.
     */
    public enum ReadyToFinalizeListenerEnum {
        OK,
        AskForCustomer,
        Abort
    }

    /**
     * Receives the isReadyToFinalize result, either at once or later when an error or alert
     * message is dismissed.
     */
    public interface IReadyToFinalizeListener {
        public void CurrentStatus(ReadyToFinalizeListenerEnum status);
    }

    cCobroDevoluiva cAMS00 = null;

    @Override
    public void onResume() {
        super.onResume();

        this.OpenDevices();

        // Crear la botonera una sola vez, con retardo para que el layout esté listo
        if (!ISKEYBOARDVISIBLE) {
            if (pBasics.isPlus8Inch()) {
                if (MAINLAYOUT != null) {
                    // Waits 500 ms so the keypad container has been laid out before the keypad is
                    // built into it.
                    MAINLAYOUT.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                LinearLayout lay = null;
                                lay = (LinearLayout) findViewById(R.id.cobro_botonera);

                                CBOTONERACOBRO.CreateVisualComponent(lay, pCobro.this, "default", null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            ISKEYBOARDVISIBLE = true;
                        }
                    }, 500);
                    // Shows the preview at 800 ms, after the keypad runnable at 500 ms has run.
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
                                    // Core licences without the advanced upgrade get the split
                                    // keys turned off before the keypad is built, so they are
                                    // never drawn enabled.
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

    @Override
    public void onPause() {
        super.onPause();

        this.CloseDevices();
    }

    @Override
    public void onStop() {
        Log.i("pCobro", "pCobro: onStop()");

        super.onStop();

        // The payment procedure is stopped on stop, not on pause. A pause only closes the devices.
        this.StopPaymentProcedure();
    }

    @Override
    public void onRestart() {
        Log.i("pCobro", "pCobro: onRestart()");

        super.onRestart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches this screen's listener so the ticket no longer calls into a destroyed activity.
        if (TICKET != null)
            TICKET.removeOnTicketListener(OTLISTENER);

        if (CTICKETPREVIEW != null)
            CTICKETPREVIEW.Destroy();
        if (CTIPOSTICKET != null) CTIPOSTICKET.Destroy();
        if (CTIPOSSERVICIO != null) CTIPOSSERVICIO.Destroy();
        if (CTICKET != null) {
            // The view's ticket reference is cleared before Destroy so the view does not act on
            // the ticket while it is torn down.
            CTICKET.TICKET = null;
            CTICKET.Destroy();
            CTICKET = null;
        }

        CTIPOSSERVICIO = null;
        CTIPOSTICKET = null;
        CTICKETPREVIEW = null;

        // Lets a later onResume build the keypad again.
        ISKEYBOARDVISIBLE = false;
    }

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

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key other than MENU is consumed here, down events included, so only MENU events
        // reach super and onKeyDown.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return super.dispatchKeyEvent(event);
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                doContinuar();
                return true;
            }

            // ENTER ends a scanner read and hands the buffered text on.
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                Log.d("pVenta", "Carácter SCANNER dispatchKeyEvent: KEYCODE_ENTER");
                ProcesaCadena();
                return true;
            }

            char caracter = (char) event.getUnicodeChar();

            // Line breaks are dropped so they never enter the buffer.
            if (caracter == '\n')
                return true;
            else if (caracter == '\r')
                return true;

            // Shift presses carry no character of their own, and a zero character from a
            // non-printing key is skipped too.
            if (event.getKeyCode() != KeyEvent.KEYCODE_SHIFT_LEFT && event.getKeyCode() != KeyEvent.KEYCODE_SHIFT_RIGHT)
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (caracter != 0) {
                        CCAADD = CCAADD + caracter;
                    }
                }
        }
        return true;
    }

    /**
     * Hands the scanned buffer on and always clears it. A read such as "%1234?" longer than 2
     * chars that starts with "%" is a customer card: "%" and "?" are stripped, which gives "1234".
     * Any other text goes to the keypad as its value.
     */
    private void ProcesaCadena() {
        // Una cadena que empieza por "%" es una tarjeta de cliente
        if (CCAADD.length() > 2 && pBasics.isEquals(CCAADD.substring(0, 1), "%"))
        {
            // Card reads only change the customer when a WAN device is loaded. Otherwise the read
            // is dropped.
            if (DeviceWAN != null) {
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
        // Devices are reloaded from configuration on every resume, so configuration changes take
        // effect after a pause.
        DeviceVFD = dDevices.LoadDeviceVFD();
        DeviceDRA = dDevices.LoadDeviceDRA();
        DeviceWAN = dDevices.LoadDeviceWAN();
        DeviceSCN = dDevices.LoadDeviceSCN();
        DeviceTEF = dDevices.LoadDeviceTEF();
        if (DeviceDRA != null) DeviceDRA.OpenPort();
        if (DeviceWAN != null) {
            DeviceWAN.OpenPort();
            DeviceWAN.setOnSerialReceiverListener(new gsBaseDevice.OnSerialReceiverListener() {
                @Override
                public void onSerialReceived(final String CADENA) {
                    // The serial callback can arrive off the UI thread, so its work is posted
                    // through a view to run on the UI thread.
                    TextView TVACTION = (TextView) findViewById(R.id.cobro_ed_totalticket);
                    TVACTION.post(new Runnable() {
                        @Override
                        public void run() {
                            // While cAMS00 is set the read goes to it. Otherwise the read is
                            // looked up as a customer card.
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
        if (DeviceSCN != null) {
            DeviceSCN.OpenPort();
            DeviceSCN.setOnSerialReceiverListener(SERIAL_SCN_RECEIVER);
            DeviceSCN.InitAsync();
        }
        if (DeviceTEF != null) {
            // cargar EXPY
            if (mEXPY == null) {
                mEXPY = cExporterPaymentSkeleton.instantiatePayment(DeviceTEF.getDeviceModel().getDeviceCode(),
                        DeviceTEF.getPort());
                if (mEXPY != null) mEXPY.startPaymentProcedure(this);
            }
            if (mEXPY != null) mEXPY.mCallerActivity = this;
        } else {
            // Without a TEF device any earlier exporter is dropped.
            mEXPY = null;
        }
        if (cCommon.IsPRXDeviceConfigured()) {
            // Registers the Dallas receiver or the customer receiver, depending on the reader
            // type.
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
            // VFD and DRA are fully disposed and nulled. WAN and SCN only stop their async reading
            // and keep their references until OpenDevices replaces them.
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
            DeviceWAN.CloseAsync();
        }
        // Device - SCN
        if (DeviceSCN != null) {
            DeviceSCN.CloseAsync();
        }
        // Device - TEF
        if (DeviceTEF != null) {
        }
        if (cCommon.IsPRXDeviceConfigured() && cCommon.IsPRXDallas())
            cCommon.RemovePRXDeviceCallback(PRXAsyncReceiver);
    }

    /**
     * cancelamos y paramos el procedimiento de recepcion de pagos sin opcion a recuperar
     */
    public void StopPaymentProcedure() {
        // Device - TEF
        if (DeviceTEF != null) {
            if (mEXPY != null) mEXPY.stopPaymentProcedure();
        }
    }

    /**
     * Checks the region's fiscal rules before a ticket is closed. The listener gets exactly one
     * status: directly, or from the callback of an error or alert message. A null ticket aborts.
     * Regions without rules get OK.
     */
    public static void isReadyToFinalize(final Context context, final sdTicket ticket, IReadyToFinalizeListener listener) {
        if (ticket == null) {
            if (listener != null) listener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
            return;
        }

        if (cCommon.IsRegionPeru()) {
            // A zero-amount ticket can never be closed in the Peru region.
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
            // Amount at or above which a Peru ticket needs a customer. An empty value aborts.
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
                // At or above the limit, a ticket with a customer is OK and one without gets
                // AskForCustomer. Example: limit 700, amount 700 and no customer gives
                // AskForCustomer.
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
            // Same rule as for Peru, with the German limit. There is no zero-amount check here.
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
            Date FECHAACTUAL = new Date();
            // The Honduras close needs a limit date in the future and a free fiscal number up to
            // the last authorised one. A limit date that is missing, unreadable or past aborts.
            String CFECMAX = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_FECMAX");
            Date FECHAMAX = null;
            try {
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

            // A limit equal to now counts as passed.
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
                String CCAJA = gsConfigData.GetConfig("CAJA", "CAJA");
                // Without a configured till, "01" is used for the fiscal number lookup.
                if (!pBasics.isNotNullAndEmpty(CCAJA))
                    CCAJA = "01";

                int NEXTFSC = cTicket.getzTicket().NextFiscalReadOnly(ticket.GetCabecera().getSerieFiscal(), CCAJA);

                String CFACMAX = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_ULTFRA");
                int NFACMAX = 0;
                try {
                    // A missing or non-numeric last-number setting aborts.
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

                // Example: last authorised 5000 and next 5001 aborts, while next 5000 is still
                // allowed.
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
        // Reached by other regions and by Honduras tickets that pass every check without a
        // warning.
        if (listener != null) listener.CurrentStatus(ReadyToFinalizeListenerEnum.OK);
    }

    /* *
     * VFD_Clear
     * envía el comando LIMPIAR al dispositivo
     * */
    public void VFD_Clear() {
        if (DeviceVFD != null) {
            DeviceVFD.Command_SendClear();
        }
    }

    /* *
     * VFD_Preview
     * envía las informaciones del importe varias
     * */
    public void VFD_Preview() {
        // TICKET must be set. Only payments in state "A" or "T" count as received. Example: 20 in
        // "A" and 5 in "T" give 25 received.
        Float nTotalARecibir = TICKET.GetCabecera().getImporte();
        Float nTotalRecibido = 0f;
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

        // Rebuilds the screen for the new configuration, for example after a rotation.
        SetScreenView();
    }
}
