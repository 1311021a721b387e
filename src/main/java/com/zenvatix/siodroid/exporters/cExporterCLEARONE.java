package com.zenvatix.siodroid.exporters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class cExporterCLEARONE
        extends cExporterPaymentSkeleton {
    public String transactionResultExtendedText = "";

    protected Thread CURRENT_PROCESS = null;
    protected String OPERATION;
    protected boolean sendPayment_internal_reint;


    //////////////////////////////
    // Imprescindibles
    //////////////////////////////
    public static boolean isConfigurable(String serialnumber) {
        return true;
    }

    public static boolean isForSingleTerminal(String serialnumber) {
        return true;
    }

    public static boolean isInstanciable(String classname) {
        boolean res = false;
        if (pBasics.isEquals("TEF00022", classname))
            res = true;
        return res;
    }

    public static boolean isCloseInBatchAvailable(String serialnumber) {
        return true;
    }
    //////////////////////////////
    // Fin Imprescindibles
    //////////////////////////////


    //////////////////////////////
    //Public
    //////////////////////////////
    public cExporterCLEARONE(String type, String classname) {
        super(type, classname);

        mAllowManual = false;
        mAllowCancelTransaction = false;

        merchantID = getField("merchantId").value;
        stroreID = getField("storeId").value;
        terminalID = getField("terminalId").value;

    }

    /**
     * Return de gratuity amount
     *
     * @param infoPayment
     * @return String with amount value as in your exporter
     */
    @Override
    public String GetGratuity(cTicket.PaymentStructCommon infoPayment) {
        if (infoPayment != null) {
            String extrainfo = infoPayment.infoExtra;
            Gson gson = new GsonBuilder().create();
            clearoneInfoExtra tmp_extrainfo = null;
            try {
                JSONObject myjsonresult = new JSONObject(extrainfo);
                tmp_extrainfo = gson.fromJson(myjsonresult.toString(), clearoneInfoExtra.class);
                return "0";
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return "0";
    }

    protected String getAmountString(double amount) {
        String res = "0";

        double amount2 = amount * 100;

        DecimalFormat df = new DecimalFormat("0");
        try {
            res = df.format(amount2);

            if (res != null)
                res = res.replace(',', '.');
            else res = "0";

        } catch (Exception ex) {

        }


        return res;
    }

    /**
     * Test payment
     *
     * @param context  Application Context
     * @param amount   Amount of test
     * @param currency Currency of test
     * @return True if payment succesfully started
     */
    @Override
    public boolean doTest(Context context, double amount, int currency) {
        boolean res = false;

        //Show waiting message
        showDialog();
        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);

        //Send test
        sendTestCommand(new ResponseCallback() {
            @Override
            public void onResult(int errorcode, String reason, boolean resultado, String[] processtransresult) {
                //Hide waiting message
                dismissDialog();

                //Response messages
                if (resultado) {
                    pMessage.ShowMessage(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("PAYMENT_DEVICE_FOUND"), pEnum.MensajeKind.Information);
                } else {
                    pMessage.ShowMessage(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND") + "\n" + cCore.getMasterLanguageString(""), pEnum.MensajeKind.Error);
                }
            }
        });

        res = true;
        return res;
    }

    /**
     * Start an payment operation
     *
     * @param context         Application Context
     * @param amount          Amount of the payment in currency format
     * @param gratuity        Gratuity added to the amount, or null
     * @param currency        The currency of the payment
     * @param allowManualCard Whether the ticket belongs to a table
     * @param paymenttype     Reference of the payment
     * @param infoPayment     Information about the payment
     * @return True if payment succesfully started
     */
    @Override
    public boolean doAutoPayment(Context context, double amount, Double gratuity, int currency, boolean allowManualCard, final String paymenttype, sdTicketPago infoPayment) {

        this.ticketpago = infoPayment;

        //Get Currency
        mCurrency = currency == -1 ? getDefaultCurrency() : currency;
        mAmount = amount;

        //Show waiting message
        showDialog();
        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);

        //Send payment
        sendPayment(amount, gratuity, paymenttype, allowManualCard, new ResponseCallback() {
            @Override
            public void onResult(int errorcode, String reason, boolean resultado, String[] processtransresult) {
                //Hide waiting message
                dismissDialog();

                //Execute result routine
                ProcessResponse(errorcode, reason, resultado, processtransresult, allowManualCard);
                if (processtransresult != null)
                    PrefetchExporterPaymentCallBackResult(transactionResult, reason, errorcode);
                else {
                    PrefetchExporterPaymentCallBackResult(transactionResult, reason, errorcode, true);
                }
            }
        });

        return true;
    }

    /**
     * Start an postauth operation
     *
     * @param context             Application Context
     * @param amount              Amount of the payment in currency format
     * @param currency            The currency of the payment
     * @param paymentReference    String with the reference of the payment (an-invoice-e-payment-id 4555-34-001 4547-34-001)
     * @param infoPayment         Information about the payment
     * @param infoPreviousPayment Ticket payment the operation refers to
     * @return True if payment succesfully started
     */
    @Override
    public boolean doPostAuth(Context context, double amount, double gratuity, int currency, String paymentReference, cTicket.PaymentStructCommon infoPayment, sdTicketPago infoPreviousPayment, boolean showdialog) {

        this.ticketpago = infoPreviousPayment;

        //Get Currency
        mCurrency = currency == -1 ? getDefaultCurrency() : currency;
        mAmount = amount;

        if (showdialog) {
            //Show waiting message
            showDialog();
            setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_ADJUSTING"), cExporterPaymentSkeleton.StatusKind.Normal);
            setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_ADJUSTING"), cExporterPaymentSkeleton.StatusKind.Normal);
        }

        //Send adjust
        sendAdjust(amount, gratuity, paymentReference, infoPayment, new ResponseCallback() {
            @Override
            public void onResult(int errorcode, String reason, boolean resultado, String[] processtransresult) {
                //Hide waiting message
                if (showdialog)
                    dismissDialog();

                //Execute result routine
                ProcessResponse(errorcode, reason, resultado, processtransresult);
                PrefetchExporterPaymentCallBackResult(transactionResult, "", errorcode, true);
            }
        });

        return true;

    }

    @Override
    public boolean doBatchPostAuth(Context context, boolean showdialog) {
        boolean res = false;


        //Show waiting message
        if (showdialog) {
            showDialog();
            setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_ADJUSTING"), cExporterPaymentSkeleton.StatusKind.Normal);
            setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_ADJUSTING"), cExporterPaymentSkeleton.StatusKind.Normal);
        }

        //Send batch adjust
        sendBatchAdjust(new ResponseCallback() {
            @Override
            public void onResult(int errorcode, String reason, boolean resultado, String[] processtransresult) {
                //Hide waiting message
                if (showdialog)
                    dismissDialog();

                //Execute result routine
                PrefetchExporterPaymentCallBackResult(transactionResult, "", errorcode, true);
            }
        });

        res = true;

        return res;


    }

    /**
     * Void a payment
     *
     * @param context             Application Context
     * @param amount              Amount of the payment in currency format
     * @param currency            The currency of the payment
     * @param paymentReference    String with the reference of the payment (an-invoice-e-payment-id 4555-34-001 4547-34-001)
     * @param infoPayment         Information about the payment
     * @param infoPreviousPayment Ticket payment the operation refers to
     * @return True if payment succesfully started
     */
    @Override
    public boolean doVoid(Context context, double amount, int currency, String paymentReference, cTicket.PaymentStructCommon infoPayment, sdTicketPago infoPreviousPayment) {

        this.ticketpago = infoPreviousPayment;

        //Get Currency
        mCurrency = currency == -1 ? getDefaultCurrency() : currency;
        mAmount = amount;

        //Show waiting message
        showDialog();
        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_VOIDING"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_VOIDING"), cExporterPaymentSkeleton.StatusKind.Normal);

        //Send void
        sendVoid(amount, paymentReference, infoPayment, new ResponseCallback() {
            @Override
            public void onResult(int errorcode, String reason, boolean resultado, String[] processtransresult) {
                //Hide waiting message
                dismissDialog();

                //Execute result routine
                ProcessResponse(errorcode, reason, resultado, processtransresult);
                if (processtransresult != null)
                    PrefetchExporterPaymentCallBackResult(transactionResult, reason, errorcode);
                else {
                    PrefetchExporterPaymentCallBackResult(transactionResult, reason, errorcode, true);
                }
            }
        });

        return true;

    }

    @Override
    public boolean doCancelCurrentOperation(Context context) {
        return false;
    }

    @Override
    public boolean doCheck(Context context, double amount, int currency) {
        return false;
    }

    @Override
    protected void doInternalManualPayment(String number, String expires, String code, String name) {

    }

    @Override
    public boolean doManualPayment(Context context, double amount, int currency, sdTicketPago infoPayment) {
        return false;
    }

    @Override
    public boolean doRefund(Context context, double amount, int currency, String paymentReference, String paymentInfo, sdTicketPago infoPayment) {
        return false;
    }

    @Override
    protected Boolean isPaymentEnabled(Context context) {
        return true;
    }

    public boolean isDccEnabled() {
        return !pBasics.isEquals("N", getField("dccSale").value);
    }

    @Override
    public pEnum.printVoucherEnum mustPrintVoucher() {
        if (pBasics.isEquals("S", getField("printVoucher").value))
            return pEnum.printVoucherEnum.Standalone;
        else {
            if (pBasics.isEquals("N", getField("printVoucher").value))
                return pEnum.printVoucherEnum.Never;
            else {
                if (pBasics.isEquals("C", getField("printVoucher").value))
                    return pEnum.printVoucherEnum.Embedded;

            }
        }
        return pEnum.printVoucherEnum.Never;

    }

    @Override
    public boolean mustSignOnScreen() {
        return false;

    }

    @Override
    public pEnum.preAuthEnum onlyPreAuth() {

        return pEnum.preAuthEnum.Never;
    }

    @Override
    public boolean mustEmailVoucher() {
        return false;
    }

    @Override
    protected void onDismissDialog() {
        deviceDisconnect();
    }

    protected void
    deviceDisconnect() {

    }
    //////////////////////////////
    //Public
    //////////////////////////////


    //////////////////////////////
    //Presentación
    //////////////////////////////
    @Override
    public String getOptionMenuText(final String classname) {
        return "ClearONE";
    }

    @Override
    public String getOptionMenuImage(final String classname) {
        return "a_menu_clearone";
    }

    @Override
    public String getConfigurationCaption(final String classname) {
        return "ConfiguracionParametrosONE";
    }

    @Override
    public String getConfigurationCaption() {
        String res = cCore.getMasterLanguageString("ConfiguracionParametrosONE");

        return res;
    }

    @Override
    public String getConfigurationHelpCaption(final String classname) {
        return "Ayuda___CONFIGURACIONONE";
    }

    @Override
    public String getConfigurationHelpContent(final String classname) {
        return cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Datacap);
    }
    //////////////////////////////
    //End Presentación
    //////////////////////////////


    //////////////////////////////
    //Fields
    //////////////////////////////

    @Override
    protected void beforeClosing() {
    }

    @Override
    protected String getFieldHeader() {
        return "ONE_";
    }

    @Override
    protected void defineFields() {

        //business editors
        addField("commTimeout", pEnum.EditorKindEnum.Edit, 4, 150, cCore.getMasterLanguageString("EXP_PAX_Timeout"), "DM_NOMBRE_60", false, "COMM_TIMEOUT", variableClassEnum.Terminal, "", true);
        addField("commDestIp", pEnum.EditorKindEnum.Edit, 4, 150, cCore.getMasterLanguageString("EXP_PAX_DestIp"), "DM_NOMBRE_60", false, "COMM_DESTIP", variableClassEnum.Terminal, "", true);
        addField("commDestPort", pEnum.EditorKindEnum.Edit, 4, 150, cCore.getMasterLanguageString("EXP_PAX_DestPort"), "DM_NOMBRE_60", false, "COMM_DESTPORT", variableClassEnum.Terminal, "", true);
        addField("printVoucher", pEnum.EditorKindEnum.ComboBox, 5, 220, cCore.getMasterLanguageString("EXP_TRX_PrintVoucher"), "DM_PRINTVOUCHER_SELECTOR", false, "PRINTVOUCHER", variableClassEnum.Terminal, "S", true);
        addField("defaultCurrency", pEnum.EditorKindEnum.ComboBox, 5, 220, cCore.getMasterLanguageString("EXP_TRX_CurrencyCode"), "DM_PAYMENT_CURRENCY", false, "DEFAULTCURRENCY", variableClassEnum.Terminal, "", true);
        addField("dccSale", pEnum.EditorKindEnum.Switch, 5, 220, cCore.getMasterLanguageString("EXP_TRX_DccSale"), "DM_DCC_SALE", false, "DCCSALE", variableClassEnum.Terminal, "S", true);
        addField("merchantId", pEnum.EditorKindEnum.Edit, 6, 200, cCore.getMasterLanguageString("EXP_TRX_MerchantID"), "DM_NOMBRE_60", false, "MERCHANTID", variableClassEnum.Terminal, "", true);
        addField("storeId", pEnum.EditorKindEnum.Edit, 6, 200, cCore.getMasterLanguageString("EXP_TRX_StoreID"), "DM_NOMBRE_60", false, "STOREID", variableClassEnum.Terminal, "", true);
        addField("terminalId", pEnum.EditorKindEnum.Edit, 6, 200, cCore.getMasterLanguageString("EXP_TRX_TerminalID"), "DM_NOMBRE_60", false, "TERMINALID", variableClassEnum.Terminal, "", true);
        addField("footer", pEnum.EditorKindEnum.Edit, 7, 350, cCore.getMasterLanguageString("EXP_TRX_FreeFooter"), "DM_MEMO", false, "DEFAULTFOOTER", variableClassEnum.Terminal, "", true);
        addField("testButton", pEnum.EditorKindEnum.Button, 9, 180, cCore.getMasterLanguageString("EXP_TRX_GetTerminalStatus"), "", false, "", variableClassEnum.Terminal, "", true);


        //load values
        loadParameters();

        if (!pBasics.isNotNullAndEmpty(getField("defaultCurrency").value)) {
            getField("defaultCurrency").value = "840";
            saveParameters();
        }

        if (psCommon.currentPragma.ISBETA) {

        } else {

        }

    }
    //////////////////////////////
    //Fields
    //////////////////////////////


    //////////////////////////////
    //Metodos internos especificos
    //////////////////////////////
    //ResponseStruct
    class ResponseStruct {
        public int errorcode;
        public String reason;
        public boolean resultado;
    }

    ;
    //Funcion Generica ProcessResult
    public ResponseStruct ParseResponseBasics(String[] processtransresult) {
        ResponseStruct res = new ResponseStruct();

        //Analyze result
        int _errorcode = -9999;
        String _reason = psCommon.getMasterLanguageString("UNKNOWN_PAYMENT_ERROR");
        boolean _resultado = true;

        if (processtransresult == null) {
        } else {
            if (processtransresult.length <= 2) {
                if (processtransresult.length == 2) {
                    try {
                        _errorcode = Integer.valueOf(processtransresult[0]);
                    } catch (Exception e) {
                    }
                    _reason = processtransresult[1];
                } else if (processtransresult.length == 1) {
                    _reason = processtransresult[0];
                }
            } else {
                try {
                    _errorcode = Integer.valueOf(processtransresult[0]);
                } catch (Exception e) {
                }
                _reason = processtransresult[1];
            }
        }

        if (_errorcode != 0)
            _resultado = false;

        //Return object
        res.errorcode = _errorcode;
        res.reason = _reason;
        res.resultado = _resultado;


        return res;
    }

    //ResponseCallback
    public interface ResponseCallback {
        void onResult(int errorcode, String reason, boolean resultado, String[] processtransresult);
    }

    protected void SendResponseCallback(final ResponseCallback callback, boolean isMainThread, final int errorcode, final String reason, final boolean resultado, final String[] processtransresult) {
        if (callback != null) {
            if (!isMainThread) {
                callback.onResult(errorcode, reason, resultado, processtransresult);
            } else {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    callback.onResult(errorcode, reason, resultado, processtransresult);
                } else {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(errorcode, reason, resultado, processtransresult);
                        }
                    };

                    mainHandler.post(myRunnable);
                }
            }
        }
    }


    private void sendTestCommand(final ResponseCallback callback) {

        sendTestCommand_internal(false, new ResponseCallback() {
            @Override
            public void onResult(int errorcode, String reason, boolean resultado, String[] processtransresult) {
                SendResponseCallback(callback, true, errorcode, reason, resultado, processtransresult);
            }
        });

    }

    protected void sendTestCommand_internal(final boolean isMainThread, final ResponseCallback callback) {

        Thread newthread = new Thread(new Runnable() {
            @Override
            public void run() {

                //The test reports success without contacting the terminal
                String[] processtransresult = new String[]{"0", "Success"};
                ResponseStruct res = new ResponseStruct();
                res = ParseResponseBasics(processtransresult);

                //Continue with callback
                SendResponseCallback(callback, true, res.errorcode, res.reason, res.resultado, new String[]{"0", "Success"});


            }
        });


        newthread.start();


    }

    private String composeBase(String recs) {
        String res = "";

        res = recs + getField("merchantId").value + ";" + getField("storeId").value + ";" + getField("terminalId").value + ";";

        return res;
    }

    protected void sendPayment(final double amount, final Double gratuity, String reference, boolean allowManual, final ResponseCallback callback) {

        //Update statuses
        setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), cExporterPaymentSkeleton.StatusKind.Normal);

        sendPayment_loop(amount, gratuity, reference, allowManual, callback);

    }

    protected void sendPayment_loop(final double amount, final Double gratuity, final String reference, final boolean allowManual, final ResponseCallback callback) {

        sendPayment_internal(amount, gratuity, reference, allowManual, new ResponseCallback() {

            @Override
            public void onResult(int errorcode, String reason, boolean _resultado, final String[] processtransresult) {


                //No response from the terminal is reported as -1
                int errorDebug = errorcode;
                if (processtransresult == null)
                    errorDebug = -1;
                else
                    errorDebug = errorcode;

                SendResponseCallback(callback, true, errorDebug, reason, _resultado, processtransresult);


            }


        });


    }

    protected void sendPayment_internal(final double amount, final Double gratuity, String reference, boolean allowManual, final ResponseCallback callback) {

        CURRENT_PROCESS = new Thread(new Runnable() {
            @Override
            public void run() {

                String operation = "10";
                if (amount < 0.0) {
                    OPERATION = "RETURN";
                    operation = "2";
                } else {
                    if (ticketpago != null && (onlyPreAuth() == pEnum.preAuthEnum.Always || (onlyPreAuth() == pEnum.preAuthEnum.OnlyTables && allowManual))) {
                        //ES PREAUTH
                        OPERATION = "PREAUTH";
                        operation = "4";
                    } else {
                        //ES SALE

                        OPERATION = "SALE";
                        operation = !isDccEnabled() ? "1" : "46";
                    }
                }

                //The terminal takes at most the last 8 characters of the reference
                String ref = reference;
                if (ref != null) {
                    ref = ref.replace("-", "");

                    if (ref != null && ref.length() > 8) {
                        ref = ref.substring(ref.length() - 8);
                    }
                }

                String toConv = composeBase("") + "1;" + ref + ";" + operation + ";";
                if (gratuity == null) {
                    toConv += getAmountString(amount) + ";;";
                } else {
                    double gratuityAmount = amount + gratuity;
                    toConv += getAmountString(gratuityAmount) + ";;";
                }

                if (!isDccEnabled()) {
                    toConv += ";;;;;";
                }

                final String parsed = encapsulateString(toConv);

                //Communicate with the terminal
                sendCommand(parsed, new iCommunicationsCallback() {

                    @Override
                    public void onFinished(boolean resultado, String result) {
                        //Analyze result
                        if (resultado) {
                            String[] processtransresult = splitString(decapsulateString(result));

                            if (processtransresult != null) {
                                ResponseStruct res = new ResponseStruct();
                                res = ParseResponseBasics(processtransresult);
                                SendResponseCallback(callback, true, res.errorcode, res.reason, res.resultado, processtransresult);
                            } else {
                                ResponseStruct res = new ResponseStruct();
                                res = ParseResponseBasics(new String[]{"-9999", psCommon.getMasterLanguageString("UNKNOWN_PAYMENT_ERROR")});
                                SendResponseCallback(callback, true, res.errorcode, res.reason, res.resultado, new String[]{"-9999", psCommon.getMasterLanguageString("UNKNOWN_PAYMENT_ERROR")});
                            }

                        } else {
                            result = decapsulateString(result);

                            String[] processtransresult = splitString(result);
                            if (processtransresult != null) {
                                ResponseStruct res = new ResponseStruct();
                                res = ParseResponseBasics(processtransresult);
                                SendResponseCallback(callback, true, res.errorcode, res.reason, res.resultado, processtransresult);
                            } else {
                                ResponseStruct res = new ResponseStruct();
                                res = ParseResponseBasics(new String[]{"-9999", psCommon.getMasterLanguageString("UNKNOWN_PAYMENT_ERROR")});
                                SendResponseCallback(callback, true, res.errorcode, res.reason, res.resultado, new String[]{"-9999", psCommon.getMasterLanguageString("UNKNOWN_PAYMENT_ERROR")});
                            }
                        }

                    }
                });
            }
        });
        CURRENT_PROCESS.start();

    }

    private void sendVoid(final double amount, String reference, final cTicket.PaymentStructCommon infoPayment, final ResponseCallback callback) {

        //Update statuses
        setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), cExporterPaymentSkeleton.StatusKind.Normal);

        sendVoid_loop(amount, reference, infoPayment, callback);

    }

    private void sendVoid_loop(final double amount, final String reference, final cTicket.PaymentStructCommon infoPayment, final ResponseCallback callback) {


        sendVoid_internal(amount, reference, infoPayment, new ResponseCallback() {
            @Override
            public void onResult(int errorcode, String reason, boolean _resultado, final String[] processtransresult) {


                //No response from the terminal is reported as -1
                int errorDebug = errorcode;
                if (processtransresult == null)
                    errorDebug = -1;
                else
                    errorDebug = errorcode;

                SendResponseCallback(callback, true, errorDebug, reason, _resultado, processtransresult);


            }


        });

    }

    private void sendVoid_internal(final double amount, final String reference, final cTicket.PaymentStructCommon infoPayment, final ResponseCallback callback) {
        CURRENT_PROCESS = new Thread(new Runnable() {
            @Override
            public void run() {
                OPERATION = "VOID";
                String ORIGREF = reference;
                String toConv = composeBase("") + "1;" + ORIGREF + ";" + "11;";

                String AMOUNT = infoPayment.transactionAmount;
                toConv += AMOUNT != null ? AMOUNT.replace(".", "") : AMOUNT;
                toConv += ";";

                toConv += infoPayment.referenceNumber + ";";

                Gson gson = new GsonBuilder().create();
                clearoneInfoExtra infoextra = gson.fromJson(infoPayment.infoExtra, clearoneInfoExtra.class);

                toConv += infoextra.NUMOPBCO + ";";
                toConv += infoPayment.authCode;

                final String parsed = encapsulateString(toConv);

                //Communicate with the terminal
                sendCommand(parsed, new iCommunicationsCallback() {

                    @Override
                    public void onFinished(boolean resultado, String result) {

                        //Analyze result
                        if (resultado) {
                            String[] processtransresult = splitString(decapsulateString(result));

                            if (processtransresult != null) {
                                ResponseStruct res = new ResponseStruct();
                                res = ParseResponseBasics(processtransresult);
                                SendResponseCallback(callback, true, res.errorcode, res.reason, res.resultado, processtransresult);
                            } else {
                                ResponseStruct res = new ResponseStruct();
                                res = ParseResponseBasics(new String[]{"-9999", psCommon.getMasterLanguageString("UNKNOWN_PAYMENT_ERROR")});
                                SendResponseCallback(callback, true, res.errorcode, res.reason, res.resultado, new String[]{"-9999", psCommon.getMasterLanguageString("UNKNOWN_PAYMENT_ERROR")});
                            }

                        } else {
                            result = decapsulateString(result);

                            String[] processtransresult = splitString(result);
                            if (processtransresult != null) {
                                ResponseStruct res = new ResponseStruct();
                                res = ParseResponseBasics(processtransresult);
                                SendResponseCallback(callback, true, res.errorcode, res.reason, res.resultado, processtransresult);
                            } else {
                                ResponseStruct res = new ResponseStruct();
                                res = ParseResponseBasics(new String[]{"-9999", psCommon.getMasterLanguageString("UNKNOWN_PAYMENT_ERROR")});
                                SendResponseCallback(callback, true, res.errorcode, res.reason, res.resultado, new String[]{"-9999", psCommon.getMasterLanguageString("UNKNOWN_PAYMENT_ERROR")});
                            }
                        }

                    }
                });
            }
        });
        CURRENT_PROCESS.start();

    }

    private void sendAdjust(final double amount, final Double gratuity, String reference, final cTicket.PaymentStructCommon infoPayment, final ResponseCallback callback) {

        //Update statuses
        setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), cExporterPaymentSkeleton.StatusKind.Normal);


        sendAdjust_loop(amount, gratuity, reference, infoPayment, callback);

    }

    private void sendAdjust_loop(final double amount, final Double gratuity, final String reference, final cTicket.PaymentStructCommon infoPayment, final ResponseCallback callback) {


        sendAdjust_internal(amount, gratuity, reference, infoPayment, new ResponseCallback() {
            @Override
            public void onResult(int errorcode, String reason, boolean _resultado, final String[] processtransresult) {

                //No response from the terminal is reported as -1
                int errorDebug = errorcode;
                if (processtransresult == null)
                    errorDebug = -1;
                else
                    errorDebug = errorcode;

                SendResponseCallback(callback, true, errorDebug, reason, _resultado, processtransresult);


            }


        });


    }

    protected void sendAdjust_internal(final double amount, final Double gratuity, final String reference, final cTicket.PaymentStructCommon infoPayment, final ResponseCallback callback) {
        CURRENT_PROCESS = new Thread(new Runnable() {
            @Override
            public void run() {

                //The adjust reports success without contacting the terminal
                String[] processtransresult = new String[]{"0", "Success"};
                ResponseStruct res = new ResponseStruct();
                res = ParseResponseBasics(processtransresult);

                //Continue with callback
                SendResponseCallback(callback, true, res.errorcode, res.reason, res.resultado, new String[]{"0", "Success"});


            }
        });
        CURRENT_PROCESS.start();
    }

    private void sendBatchAdjust(final ResponseCallback callback) {

        //update statuses
        setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), cExporterPaymentSkeleton.StatusKind.Normal);

        sendBatchAdjust_loop(callback);
    }


    private void sendBatchAdjust_loop(final ResponseCallback callback) {

        sendBatchAdjust_internal(new ResponseCallback() {

            @Override
            public void onResult(int errorcode, String reason, boolean _resultado, final String[] processtransresult) {


                //No response from the terminal is reported as -1
                int errorDebug = errorcode;
                if (processtransresult == null)
                    errorDebug = -1;
                else
                    errorDebug = errorcode;

                SendResponseCallback(callback, true, errorDebug, reason, _resultado, processtransresult);


            }


        });

    }


    protected void sendBatchAdjust_internal(final ResponseCallback callback) {

        CURRENT_PROCESS = new Thread(new Runnable() {
            @Override
            public void run() {

                //The batch adjust reports success without contacting the terminal
                String[] processtransresult = new String[]{"0", "Success"};
                ResponseStruct res = new ResponseStruct();
                res = ParseResponseBasics(processtransresult);

                //Continue with callback
                SendResponseCallback(callback, true, res.errorcode, res.reason, res.resultado, new String[]{"0", "Success"});

            }
        });


        CURRENT_PROCESS.start();
    }

    protected void ProcessResponse(int errorcode, String resultadoText, boolean resultado, String[] processtransresult) {
        ProcessResponse(errorcode, resultadoText, resultado, processtransresult, false);
    }

    protected void ProcessResponse(int errorcode, String resultadoText, boolean resultado, String[] processtransresult, boolean allowManual) {

        if (processtransresult == null) {
            transactionResult = PaymentResult.PaymentError;
            transactionResultText = cCore.getMasterLanguageString("PR_ERROR");
            transactionResultExtendedText = "Undefined error";


        } else {

            //Check payment status
            if (errorcode != 0) {
                transactionResult = PaymentResult.PaymentError;
                transactionResultText = "PR_ERROR";
                transactionResultExtendedText = resultadoText;
            } else {
                transactionResult = PaymentResult.Success;
                transactionResultText = "PR_APPROVED";
                transactionResultExtendedText = "";
            }

            //If payment was successful, populate all the payment info
            if (transactionResult == PaymentResult.Success) {
                //Id's from configuration
                merchantID = getField("merchantId").value;
                terminalID = getField("terminalId").value;

                //Date and time of the transaction
                transactionStringDate = pBasics.getStrDateFromDate(new Date());
                transactionStringTime = pBasics.getStringFromTime(new Date());

                String transactionAmountTemp;
                if (!isDccEnabled()) {
                    //Transaction information

                    transactionAmountTemp = getResponseField(processtransresult, 4);
                    while (transactionAmountTemp.length() < 3) {
                        transactionAmountTemp = "0" + transactionAmountTemp;
                    }
                    transactionAmount = transactionAmountTemp.length() >= 3 ? transactionAmountTemp.substring(0, transactionAmountTemp.length() - 2) +
                            "." + transactionAmountTemp.substring(transactionAmountTemp.length() - 2) : transactionAmountTemp;
                    carholderNumber = getResponseField(processtransresult, 7);
                    carholderExpires = "";
                    carholderName = getResponseField(processtransresult, 9);
                    referenceNumber = getResponseField(processtransresult, 2);
                    authCode = getResponseField(processtransresult, 15);
                    cardBrand = getResponseField(processtransresult, 8);


                    String entryMethodCode = getResponseField(processtransresult, 16);
                    entryMethod = "Manual";
                    if ("1".equals(entryMethodCode)) {
                        entryMethod = "Chip";
                    } else if ("2".equals(entryMethodCode)) {
                        entryMethod = "Swipe";
                    } else if ("4".equals(entryMethodCode)) {
                        entryMethod = "EMV CONTACTLESS";
                    } else if ("3".equals(entryMethodCode)) {
                        entryMethod = "Manual";
                    } else if ("5".equals(entryMethodCode)) {
                        entryMethod = "NFC Mobile";
                    }

                    clearoneInfoExtra infoextra = new clearoneInfoExtra();
                    infoextra.OPERATION = OPERATION;
                    infoextra.NUMOPBCO = getResponseField(processtransresult, 14);
                    Gson gson = new GsonBuilder().create();
                    infoExtra = gson.toJson(infoextra, clearoneInfoExtra.class);
                } else {
                    transactionAmountTemp = getResponseField(processtransresult, 5);
                    while (transactionAmountTemp.length() < 3) {
                        transactionAmountTemp = "0" + transactionAmountTemp;
                    }
                    transactionAmount = transactionAmountTemp.length() >= 3 ? transactionAmountTemp.substring(0, transactionAmountTemp.length() - 2) +
                            "." + transactionAmountTemp.substring(transactionAmountTemp.length() - 2) : transactionAmountTemp;
                    carholderNumber = getResponseField(processtransresult, 8);
                    carholderExpires = "";
                    carholderName = getResponseField(processtransresult, 10);
                    referenceNumber = getResponseField(processtransresult, 3);
                    authCode = getResponseField(processtransresult, 16);
                    cardBrand = getResponseField(processtransresult, 9);


                    String entryMethodCode = getResponseField(processtransresult, 17);
                    entryMethod = "Manual";
                    if ("1".equals(entryMethodCode)) {
                        entryMethod = "Chip";
                    } else if ("2".equals(entryMethodCode)) {
                        entryMethod = "Swipe";
                    } else if ("4".equals(entryMethodCode)) {
                        entryMethod = "EMV CONTACTLESS";
                    } else if ("3".equals(entryMethodCode)) {
                        entryMethod = "Manual";
                    } else if ("5".equals(entryMethodCode)) {
                        entryMethod = "NFC Mobile";
                    }

                    clearoneInfoExtra infoextra = new clearoneInfoExtra();
                    infoextra.OPERATION = OPERATION;
                    infoextra.NUMOPBCO = getResponseField(processtransresult, 15);
                    infoextra.CURRENCY = getResponseField(processtransresult, 2);
                    //The DCC amount comes in a field prefixed by the currency
                    for (int i = 0; i < processtransresult.length; i++) {
                        if (processtransresult[i].contains(infoextra.CURRENCY + ":")) {
                            infoextra.AMOUNT = processtransresult[i].replace(infoextra.CURRENCY + ":", "").trim().replace(",", ".");
                        }
                    }


                    Gson gson = new GsonBuilder().create();
                    infoExtra = gson.toJson(infoextra, clearoneInfoExtra.class);
                }


                transactionSymbol = "$";


            }
        }

        //Analyze PreAuth information
        if (OPERATION != null) {
            onlyAuth = false;
            if (OPERATION.toUpperCase().contains("PREAUTH"))
                onlyAuth = true;
            if (OPERATION.toUpperCase().contains("SALE"))
                onlyAuth = false;
            if (OPERATION.toUpperCase().contains("POSTAUTH")) {
                onlyAuth = false;
            }
            if (OPERATION.toUpperCase().contains("RETURN"))
                onlyAuth = false;
        } else {
            onlyAuth = false;
        }


    }


    private String getResponseField(String[] fields, int index) {
        if (fields == null || index < 0 || index >= fields.length || fields[index] == null)
            return "";
        return fields[index];
    }

    protected String findKeyInResponse(String text, String key_tofind) {
        String res = "";
        //Convert the response string
        String text2 = "<root>" + text + "</root>";

        InputStream stream = new ByteArrayInputStream(text2.getBytes());
        try {
            DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();

            DocumentBuilder builder = fac.newDocumentBuilder();
            Document doc = builder.parse(stream);
            Element root = doc.getDocumentElement();
            NodeList elements = root.getChildNodes();
            for (int i = 0; i < elements.getLength(); i++) {
                Node node = elements.item(i);
                if (node.getNodeName().equals(key_tofind)) {
                    res = node.getFirstChild().getNodeValue();
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return res;


    }


    protected String getSequenceNo() {
        String res = "0010010010";

        SharedPreferences Preference = psCommon.context.getSharedPreferences("PAX", Context.MODE_PRIVATE);
        res = Preference.getString("pax_sequenceno", "0010010010");


        return res;
    }

    protected void setSequenceNo(String sequenceno) {
        SharedPreferences Preference = psCommon.context.getSharedPreferences("PAX", Context.MODE_PRIVATE);
        SharedPreferences.Editor Editor = Preference.edit();

        Editor.putString("pax_sequenceno", sequenceno);

        Editor.commit();
    }

    //Communication block ///////////////////////////
    final char COM_COMMAND_STX = '\u0002';
    final char COM_COMMAND_ETX = '\u0003';

    private String encapsulateString(String data) {
        return COM_COMMAND_STX + data + COM_COMMAND_ETX;
    }

    private String decapsulateString(String data) {

        if (data == null)
            return data;

        String res = data;

        if (res.contains(COM_COMMAND_STX + "") && res.contains(COM_COMMAND_ETX + ""))
            res = res.substring(res.lastIndexOf(COM_COMMAND_STX + "") + 1, res.lastIndexOf(COM_COMMAND_ETX + ""));

        return res;
    }

    private String[] splitString(String data) {

        if (data == null)
            return null;

        return data.split(";", -1);
    }

    protected void sendCommand(final String command, final iCommunicationsCallback callback) {
        new Thread(() -> {
            physicalComm(command, callback);
        }).start();
    }

    public interface iCommunicationsCallback {
        public void onFinished(boolean success, String result);
    }

    protected void physicalComm(final String command, final iCommunicationsCallback callback) {
        Socket socket = null;
        int retryCount = 1;
        while (retryCount-- > 0) {
            try {
                int COMM_TIMEOUT = 300000;
                int COMM_TIMEOUT1 = 300000;

                //Define connection parameters
                String destAddress = getField("commDestIp").value;
                int destPort = Integer.valueOf(getField("commDestPort").value);

                InetSocketAddress isa = new InetSocketAddress(destAddress, destPort);


                //Connect the socket
                socket = new Socket();
                socket.setReceiveBufferSize(131070);
                socket.setSendBufferSize(131070);
                socket.connect(isa, COMM_TIMEOUT);
                socket.setSoTimeout(COMM_TIMEOUT1);

                //Send data
                socket.getOutputStream().write(command.getBytes());
                socket.getOutputStream().flush();
                Log.d("CLEARONE", "> " + command);

                Calendar beginTime = Calendar.getInstance();

                //Wait until the response starts arriving or the timeout expires
                while (true) {
                    //Esperamos el completamiento de la transaccion
                    if (socket.getInputStream().available() != 0 ||
                            (Calendar.getInstance().getTimeInMillis() - beginTime.getTimeInMillis() > COMM_TIMEOUT))
                        break;
                } //while(true)


                String response = "";
                int availableBytes1 = 0;
                String response1 = "";

                //read full response
                availableBytes1 = socket.getInputStream().available();
                while (availableBytes1 > 0) {

                    byte[] buffer = new byte[availableBytes1];
                    socket.getInputStream().read(buffer, 0, availableBytes1);

                    response1 += new String(buffer);

                    if (response1.contains(COM_COMMAND_STX + "") && response1.contains(COM_COMMAND_ETX + "")) {
                        break;
                    }

                    //Esperamos el completamiento de la transaccion
                    beginTime = Calendar.getInstance();
                    do {
                        availableBytes1 = socket.getInputStream().available();
                    } while (availableBytes1 == 0 && (Calendar.getInstance().getTimeInMillis() - beginTime.getTimeInMillis() <= COMM_TIMEOUT));


                    availableBytes1 = socket.getInputStream().available();
                }

                //once we have the entire response string, parse it
                response = decapsulateString(response1);
                if ("".equals(response)) {
                    response = "";
                }

                Log.d("CLEARONE", "< " + response);


                //EN CASO DE QUE REGRESE EL DCC COMPROBAR Y SOLICITAR ESCUCHAR DE NUEVO
                //La respuesta DCC llega con codigo 198 y no terminamos al recibirla
                Boolean isCommandSALE = pBasics.isEquals(OPERATION, "SALE");
                String checkDccRequest = "";
                if (isCommandSALE && isDccEnabled()) {
                    String[] debugPartsCmdStatus = splitString(response);
                    if (debugPartsCmdStatus != null && debugPartsCmdStatus.length > 0 && pBasics.isEquals("198", debugPartsCmdStatus[0])) {
                        checkDccRequest = ";" + response;

                        byte[] ackdcc_out = encapsulateString("ACK_DCC").getBytes();
                        socket.getOutputStream().write(ackdcc_out, 0, ackdcc_out.length);
                        socket.getOutputStream().flush();
                        Log.d("CLEARONE", "> " + decapsulateString(new String(ackdcc_out)));

                        //Esperamos el completamiento de la transaccion
                        beginTime = Calendar.getInstance();
                        do {

                            if (socket.getInputStream().available() == 0 &&
                                    (Calendar.getInstance().getTimeInMillis() - beginTime.getTimeInMillis() <= COMM_TIMEOUT)) {
                                continue;
                            }

                            //read full response
                            availableBytes1 = socket.getInputStream().available();
                            response1 = "";
                            while (availableBytes1 > 0) {

                                byte[] buffer = new byte[availableBytes1];
                                socket.getInputStream().read(buffer, 0, availableBytes1);

                                response1 += new String(buffer);

                                if (response1.contains(COM_COMMAND_STX + "") && response1.contains(COM_COMMAND_ETX + "")) {
                                    break;
                                }

                                //Esperamos el completamiento de la transaccion
                                beginTime = Calendar.getInstance();
                                do {
                                    availableBytes1 = socket.getInputStream().available();
                                } while (availableBytes1 == 0 && (Calendar.getInstance().getTimeInMillis() - beginTime.getTimeInMillis() <= COMM_TIMEOUT));


                                availableBytes1 = socket.getInputStream().available();
                            } //while availableBytes...

                            //once we have the entire response string, parse it
                            response = decapsulateString(response1);
                            if ("".equals(response)) {
                                response = "";
                            }
                            Log.d("CLEARONE", "< " + response);

                            break;
                        } while (true);

                    }//if debugPartsCmdStatus
                }//checkDcc


                byte[] ack_out = encapsulateString("ACK").getBytes();
                socket.getOutputStream().write(ack_out, 0, ack_out.length);
                socket.getOutputStream().flush();
                Log.d("CLEARONE", "> " + decapsulateString(new String(ack_out)));


                try {
                    socket.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (callback != null) {
                    callback.onFinished(true, response + checkDccRequest);
                }
                return;
            } catch (SocketTimeoutException ex) {
                //Timeout: once the retries are exhausted, report it without a response
                if (retryCount <= 0) {
                    if (callback != null) {
                        callback.onFinished(false, null);
                    }
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (callback != null) {
            callback.onFinished(false, "-9998;" + psCommon.getMasterLanguageString("PAYMENT_GATEWAYAPP_NOT_FOUND"));
        }
    }

    //Communication block ///////////////////////////

    @Override
    protected void requestScreenSignature() {


    }

    public class clearoneInfoExtra {
        public String OPERATION;
        public String NUMOPBCO;
        public String CURRENCY;
        public String AMOUNT;
    }

    //////////////////////////////
    //FIN Metodos internos especificos
    //////////////////////////////
}
