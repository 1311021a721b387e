/*
 * Runs card sales, refunds, pre-authorisation completions, reversals, batch closures and a
 * connectivity test against the AEVI payment service, each on a background thread, and hands
 * results back through the three-overload ResponseCallback. A public do* entry point shows the
 * progress dialog, a send* method updates its text, a *_loop wrapper forces resultCode -1 when no
 * response object came back, and a *_internal thread builds the AEVI payment or request, registers
 * a one-shot listener in aeviCallbacks and starts the flow. SendResponseCallback moves results
 * onto the main looper before the UI-facing callback runs, where ProcessResponse maps the outcome
 * onto the inherited transaction fields. ProcessResponse also serializes an aeviInfoExtra JSON
 * into infoExtra, which the void and adjust threads later parse back from InfoPayment.infoExtra.
 * The OPERATION field, written by the worker threads and read by ProcessResponse, ties a request
 * to its recorded operation and onlyAuth flag.
 */
package com.zenvatix.siodroid.exporters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.aevi.sdk.flow.model.AdditionalData;
import com.aevi.sdk.flow.model.FlowException;
import com.aevi.sdk.flow.model.Request;
import com.aevi.sdk.flow.model.Response;
import com.aevi.sdk.pos.flow.PaymentApi;
import com.aevi.sdk.pos.flow.PaymentClient;
import com.aevi.sdk.pos.flow.model.Amounts;
import com.aevi.sdk.pos.flow.model.PaymentBuilder;
import com.aevi.sdk.pos.flow.model.PaymentResponse;
import com.aevi.sdk.pos.flow.model.Transaction;
import com.aevi.sdk.pos.flow.model.TransactionResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.data.gsGenericDataView;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.exporters.aeviComponents.aeviCallbacks;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Currency;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Payment exporter that talks to the AEVI processing service through PaymentClient; every device
 * call happens on a worker thread started by one of the *_internal methods, and results reach the
 * do* methods through ResponseCallback on the main thread.
 */
public class cExporterAEVI extends cExporterPaymentSkeleton {

    /**
     * Three result channels: the PaymentResponse overload carries outcomes of payment flows (sale,
     * refund, preAuthorisation, preAuthCompletion), the Response overload carries generic requests
     * (reversal, batchClosure), and the String overload carries error text or the test summary. An
     * implementer must handle all three, because which one fires depends on the path taken.
     */
    public interface ResponseCallback {
        public void onResult (int resultCode, boolean bsuccess, PaymentResponse response);
        public void onResult (int resultCode, boolean bsuccess, Response response);
        public void onResult (int resultCode, boolean bsuccess, String extendedtext);
    }

    /**
     * Manual entry and cancelling a running transaction are switched off, which matches
     * doManualPayment and doCancelCurrentOperation returning false further down.
     */
    public cExporterAEVI(String classname, String exportername) {
        super(classname, exportername);
        mAllowManual = false;
        mAllowCancelTransaction = false;
    }

    /**
     * Filled by ProcessResponse: "" on approval, the failure or outcome message otherwise, and
     * "Undefined error" when no response object arrived; passed on to
     * PrefetchExporterPaymentCallBackResult.
     */
    public String transactionResultExtendedText = "";
    /**
     * Set by the worker threads to SALE, PREAUTH, RETURN, VOID or POSTAUTH before the flow starts,
     * then read by ProcessResponse to fill aeviInfoExtra.OPERATION and derive onlyAuth, so it must
     * be assigned before the response is processed.
     */
    protected String OPERATION;
    protected boolean sendPayment_internal_reint;
    public String TAG = "cExporterAEVI";
    /**
     * Holds the most recently started worker thread; each *_internal method replaces it with a new
     * thread and starts it.
     */
    protected Thread CURRENT_PROCESS = null;

    /**
     * Static check usable before an instance exists; it queries the processing service with the
     * application-wide psCommon.context rather than mContext.
     */
    public static boolean isLibraryPresent() {
        return PaymentApi.isProcessingServiceInstalled(psCommon.context);
    }

    @Override
    public String GetGratuity(cTicket.PaymentStructCommon InfoPayment) {
        if (InfoPayment != null) {

            String KEY = InfoPayment.infoExtra;

            Gson gson2 = new GsonBuilder()
                    .create();
            aeviInfoExtra reco = null;
            try {
                JSONObject infoExtra = new JSONObject(KEY);
                reco = gson2.fromJson(infoExtra.toString(), aeviInfoExtra.class);
                infoExtra = null;
                return "0";
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return "0";
    }

    /**
     * Formats with two decimals and swaps a comma for a dot, because DecimalFormat uses the
     * default locale's separator; 12.5 becomes "12,50" under a comma locale and is returned as
     * "12.50". Any exception leaves the "0.00" default.
     */
    protected String getAmountString(double importe) {
        DecimalFormat twoDForm = new DecimalFormat("0.00");
        String rp = "0.00";
        try {
            rp = twoDForm.format(importe);
            if (rp != null) {
                rp = rp.replace(',', '.');
            }
        } catch (Exception e) {
        }
        return rp;
    }

    /**
     * Converts a decimal total to the currency's minor units using its ISO default fraction
     * digits; 12.34 in "EUR" (2 digits) becomes 1234, and 500 in "JPY" (0 digits) stays 500.
     * BigDecimal.valueOf goes through the double's shortest decimal text, so 0.1 gives exactly 10,
     * while longValue drops any digits beyond the fraction, so 12.345 "EUR" gives 1234.
     */
    protected long getAmountFromTotal(double importe, String currency) {
        Currency instance = Currency.getInstance(currency);
        int defaultFractionDigits = instance.getDefaultFractionDigits();

        return BigDecimal.valueOf(importe).movePointRight(defaultFractionDigits).longValue();
    }

    /**
     * Inverse of getAmountFromTotal: 1234 in "EUR" moves the point two places left and returns
     * 12.34.
     */
    protected double getTotalFromAmount(long amount, String currency) {
        Currency instance = Currency.getInstance(currency);
        int defaultFractionDigits = instance.getDefaultFractionDigits();

        return BigDecimal.valueOf(amount).movePointLeft(defaultFractionDigits).doubleValue();
    }

    /**
     * The factory matches this exporter only on the exact id literal.
     */
    static public boolean isInstanciable(String EXPORTERID) {
        return (pBasics.isEquals("TEF00021", EXPORTERID));
    }

    @Override
    public boolean doTest(Context context, double amount, int currency) {
        showDialog();
        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);

        // connect to the device
        sendTestCommand(new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean bsuccess, PaymentResponse response) {
                //Dismiss the dialog
                dismissDialog();

                if (bsuccess == true) {
                    pMessage.ShowMessage(mContext
                            , cCore.getMasterLanguageString("Informacion_al_usuario")
                            , cCore.getMasterLanguageString("PAYMENT_DEVICE_FOUND")
                            , pEnum.MensajeKind.Information);
                } else {
                    pMessage.ShowMessage(mContext,
                            cCore.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND")
                            , pEnum.MensajeKind.Error);
                }
            }

            @Override
            public void onResult(int resultCode, boolean bsuccess, Response response) {
            }

            // The test worker reports every outcome through this overload: on success extendedtext
            // holds the readiness line plus API and service versions, on failure it holds the
            // missing-library key or the exception message, and in both cases it is appended below
            // the localized status.
            @Override
            public void onResult(int resultCode, boolean bsuccess, String extendedtext) {
                //Dismiss the dialog
                dismissDialog();

                if (bsuccess == true) {
                    pMessage.ShowMessage(mContext
                            , cCore.getMasterLanguageString("Informacion_al_usuario")
                            , cCore.getMasterLanguageString("PAYMENT_DEVICE_FOUND") + "\n" + extendedtext
                            , pEnum.MensajeKind.Information);
                } else {
                    pMessage.ShowMessage(mContext,
                            cCore.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND") + "\n" + extendedtext
                            , pEnum.MensajeKind.Error);
                }
            }
        });


        return true;
    }

    @Override
    public boolean doAutoPayment(Context context, double amount, Double Gratuity, int currency, boolean isTables, String infoExtra, sdTicketPago ticketpago) {
        this.ticketpago = ticketpago;
        mCurrency = currency == -1 ? getDefaultCurrency() : currency;
        mAmount = amount;

        showDialog();
        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);

        // connect to the device
        sendPayment(amount, Gratuity, infoExtra, isTables, new ResponseCallback() {
            // ProcessResponse fills transactionResult and transactionResultExtendedText first, and
            // only then are they read for the final report; a null response selects the overload
            // with the trailing true flag.
            @Override
            public void onResult(int resultCode, boolean bsuccess, PaymentResponse response) {
                //Dismiss the dialog
                dismissDialog();

                //Process the response
                ProcessResponse(resultCode, bsuccess, response, isTables);

                //Finish the transaction
                if (response != null)
                    PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, resultCode);
                else
                    PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, resultCode, true);
            }

            public void onResult(int resultCode, boolean bsuccess, Response response) {

            }

            // Any error text, whatever its resultCode, is reported as PaymentError with that text
            // as the extended message.
            @Override
            public void onResult(int resultCode, boolean bsuccess, String extendedtext) {
                //Dismiss the dialog
                dismissDialog();

                //Finish the transaction
                PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, extendedtext, resultCode, true);
            }
        });

        return true;
    }

    @Override
    public boolean doPostAuth(Context context, double importe, double Gratuity, int currency, String infoExtra, cTicket.PaymentStructCommon InfoPayment, sdTicketPago ticketpago, boolean viaPadp) {
        this.ticketpago = ticketpago;
        mCurrency = currency == -1 ? getDefaultCurrency() : currency;
        mAmount = importe;

        if (viaPadp == true) {
            showDialog();
            setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_ADJUSTING"), StatusKind.Normal);
            setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_ADJUSTING"), StatusKind.Normal);
        }

        // connect to the device
        sendAdjust(importe, Gratuity, infoExtra, InfoPayment, new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean bsuccess, PaymentResponse response) {
                //Dismiss the dialog
                if (viaPadp == true) dismissDialog();

                //Process the response
                ProcessResponse(resultCode, bsuccess, response);

                //Finish the transaction
                PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, resultCode, true);
            }

            public void onResult(int resultCode, boolean bsuccess, Response response) {

            }

            @Override
            public void onResult(int resultCode, boolean bsuccess, String extendedtext) {
                //Dismiss the dialog
                dismissDialog();

                //Finish the transaction
                PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, extendedtext, resultCode, true);
            }
        });

        return true;
    }

    @Override
    public boolean doVoid(Context context, double importe, int currency, String address, cTicket.PaymentStructCommon InfoPayment, sdTicketPago ticketpago) {
        this.ticketpago = ticketpago;
        mCurrency = currency == -1 ? getDefaultCurrency() : currency;
        mAmount = importe;

        if (ticketpago != null) {
            mAmount = ticketpago.getImporte().floatValue();
        }

        showDialog();

        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_VOIDING"), StatusKind.Normal);
        setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_VOIDING"), StatusKind.Normal);

        // connect to the device
        sendVoid(mAmount, address, InfoPayment, new ResponseCallback() {
            // A reversal is a generic AEVI request, so its outcome arrives as a Response and goes
            // through the Response form of ProcessResponse, which sets only the result fields and
            // not the card details.
            @Override
            public void onResult(int resultCode, boolean bsuccess, Response response) {
                //Dismiss the dialog
                dismissDialog();

                //Process the response
                ProcessResponse(resultCode, bsuccess, response);

                //Finish the transaction
                PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, resultCode, true);
            }

            @Override
            public void onResult(int resultCode, boolean bsuccess, String extendedtext) {
                //Dismiss the dialog
                dismissDialog();

                //Finish the transaction
                PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, extendedtext, resultCode, true);
            }

            @Override
            public void onResult(int resultCode, boolean bsuccess, PaymentResponse response) {

            }

        });

        return true;
    }

    @Override
    protected Boolean isPaymentEnabled(Context context) {
        Boolean rp = true;

        return rp;
    }

    @Override
    public boolean mustEmailVoucher() {
        return false;
    }

    @Override
    public pEnum.printVoucherEnum mustPrintVoucher() {
        return pEnum.printVoucherEnum.Never;
    }

    @Override
    public boolean mustSignOnScreen() {
        return false;
    }

    @Override
    protected void requestScreenSignature() {

    }

    @Override
    public pEnum.preAuthEnum onlyPreAuth() {
        // Returning Never here means the pre-authorisation branch in sendPayment_internal is not
        // taken for this class, and every positive payment uses the sale flow.
        return pEnum.preAuthEnum.Never;
    }

    @Override
    protected void beforeClosing() {

    }

    @Override
    protected void onDismissDialog() {
        deviceDisconnect();
    }

    protected void deviceDisconnect() {

    }

    @Override
    protected void doInternalManualPayment(String importe, String country, String currency, String infoExtra) {

    }

    /**
     * True only when the stored switch value is exactly "S"; any other value, including the "N"
     * default from defineFields, leaves the payment method unset in the payment request.
     */
    private boolean mustSetPaymentMethod() {
        String paymentmethodchosser = getField("debitcreditSwitch").value;
        if (pBasics.isEquals("S", paymentmethodchosser)) {
            return true;
        }
        return false;
    }

    private String getDebitMethod() {
        String debitcreditmethod = "";
        debitcreditmethod = getField("debitSelection").value;
        return debitcreditmethod;
    }

    private String getCreditMethod() {
        String debitcreditmethod = "";
        debitcreditmethod = getField("creditSelection").value;
        return debitcreditmethod;
    }

    /**
     * Maps a tender id to an AEVI payment method: an id equal to the configured debit selection
     * gives "debitCard", and any other id, including one matching neither selection, gives
     * "creditCard". With debit "3" and credit "7", id "3" gives "debitCard" while both "7" and "9"
     * give "creditCard".
     */
    private String getPaymentMethod(String paymentmethodid) {
        String rp = "";

        if (pBasics.isEquals(getDebitMethod(), paymentmethodid)) rp = "debitCard";
        else rp = "creditCard";

        return rp;
    }

    @Override
    public String getConfigurationCaption() {
        return cCore.getMasterLanguageString("ConfiguracionParametrosAEVI");
    }

    @Override
    public String getConfigurationHelpContent(String exporterName) {
        return cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Datacap);
    }

    @Override
    public String getOptionMenuText(String exporterName) {
        return cCore.getMasterLanguageString("AEVI_SETUP");
    }

    @Override
    protected String getFieldHeader() {
        return "AEVI_";
    }

    @Override
    protected void defineFields() {
        // The switch defaults to "N"; the explanation label and both combo boxes are meant to be
        // shown only when it is "S", as doFieldValueChanged enforces.
        addField("debitcreditSwitch", pEnum.EditorKindEnum.Switch, 1, 300, cCore.getMasterLanguageString("EXP_AEVI_DEBIT_CREDIT"), "DM_SINO", false, "DEBITCREDITSWITCH", variableClassEnum.Terminal, "N", true);
        addField("debitcreditLabel", pEnum.EditorKindEnum.Label, 2, 400, cCore.getMasterLanguageString("EXP_AEVI_DEBIT_CREDIT_EXPLANATION"), "DM_SINO", false, null, variableClassEnum.Terminal, "N", false);
        getField("debitcreditLabel").editorHeight = -2;
        getField("debitcreditLabel").editorLabelClass = "EXTRA_PADDING";
        addField("debitSelection", pEnum.EditorKindEnum.ComboBox, 3, 200, cCore.getMasterLanguageString("EXP_AEVI_DEBIT_SELECTION"), "DM_MEDIOSPAGO_TARJETA", false, "DEBITSELECTION", variableClassEnum.Terminal, "", true);
        addField("creditSelection", pEnum.EditorKindEnum.ComboBox, 3, 200, cCore.getMasterLanguageString("EXP_AEVI_CREDIT_SELECTION"), "DM_MEDIOSPAGO_TARJETA", false, "CREDITSELECTION", variableClassEnum.Terminal, "", true);
        addField("testButton", pEnum.EditorKindEnum.Button, 9, 180, cCore.getMasterLanguageString("EXP_TRX_GetTerminalStatus"), "", false, "", variableClassEnum.Terminal, "", true);

        //Load parameters
        loadParameters();

        boolean isBeta = psCommon.currentPragma.ISBETA;
    }

    @Override
    public boolean doFieldValueChanged(String fieldID, Object value) {
        boolean rp = false;
        String sval = "";
        if (pBasics.isEquals("debitcreditSwitch", fieldID)) {
            sval = (String) value;
            switch (sval) {
                case "S":
                    getField("debitcreditLabel").isEnabled = true;
                    getField("debitSelection").isEnabled = true;
                    getField("creditSelection").isEnabled = true;
                    getField("debitcreditLabel").isVisible = true;
                    getField("debitSelection").isVisible = true;
                    getField("creditSelection").isVisible = true;
                    break;
                case "N":
                default:
                    getField("debitcreditLabel").isEnabled = false;
                    getField("debitSelection").isEnabled = false;
                    getField("creditSelection").isEnabled = false;
                    getField("debitcreditLabel").isVisible = false;
                    getField("debitSelection").isVisible = false;
                    getField("creditSelection").isVisible = false;
                    break;
            }
            rp = true;
        }
        return rp;

    }

    @Override
    public boolean doCheck(Context context, double importe, int currency) {
        return false;
    }

    @Override
    public boolean doRefund(Context context, double importe, int currency, String address, String infoExtra, sdTicketPago ticketpago) {
        return false;
    }

    @Override
    public boolean doManualPayment(Context context, double importe, int currency, sdTicketPago ticketpago) {
        return false;
    }

    /**
     * Falls back to the application-wide psCommon.context when no context is given, which is how
     * doCanSaveParameters calls it.
     */
    public static void ShowAbstractMessage(Context ctx, pEnum.MensajeKind kind, String message, String extendedinfo) {
        gsAbstractMessage mensaje = null;
        if (ctx != null)
            mensaje = new gsAbstractMessage(ctx);
        else mensaje = new gsAbstractMessage(psCommon.context);

        mensaje.setKind(kind);
        mensaje.setMessage(message);
        mensaje.setExtendedInfo(extendedinfo);
        mensaje.Run();
    }

    @Override
    public boolean doCanSaveParameters(gsGenericDataView view) {
        String debitcreditSwitch = (String) view.EditorCollectionFindByName("debitcreditSwitch").GetCurrentValue();

        boolean rp = true;

        switch (debitcreditSwitch) {
            case "S":{
                String debitSelection = (String) view.EditorCollectionFindByName("debitSelection").GetCurrentValue();
                String creditSelection = (String) view.EditorCollectionFindByName("creditSelection").GetCurrentValue();
                if (pBasics.isNotNullAndEmpty(debitSelection) == false){
                    ShowAbstractMessage(null, pEnum.MensajeKind.Alert, psCommon.getMasterLanguageString("DEBIT_MANDATORY"),"");
                    return false;
                }
                if (pBasics.isNotNullAndEmpty(creditSelection) == false){
                    ShowAbstractMessage(null, pEnum.MensajeKind.Alert, psCommon.getMasterLanguageString("CREDIT_MANDATORY"),"");
                    return false;
                }
                if (pBasics.isEquals(debitSelection,creditSelection) == true){
                    ShowAbstractMessage(null, pEnum.MensajeKind.Alert, psCommon.getMasterLanguageString("SAME_DEBIT_CREDIT"),"");
                    return false;
                }
            }break;
        }
        return rp;
    }

    /**
     * With BLOCKMAINTHREAD false the callback runs on the current thread. Otherwise it runs
     * directly when already on the main looper, or is posted to the main looper so it runs later
     * on the UI thread. A null callback is ignored, and the other two overloads behave the same
     * with a different payload.
     */
    protected void SendResponseCallback(cExporterAEVI.ResponseCallback responseCallback,
                                        boolean BLOCKMAINTHREAD,
                                        int resultCode,
                                        boolean bsuccess,
                                        PaymentResponse response) {
        if (responseCallback != null) {

            if (BLOCKMAINTHREAD == false) {
                responseCallback.onResult(resultCode, bsuccess, response);
            } else {
                // Plain worker threads have no looper, so myLooper returns null there and the
                // comparison sends the call through the Handler post.
                Looper looper = Looper.myLooper();
                Looper mainLooper = Looper.getMainLooper();

                if (looper == mainLooper) {
                    responseCallback.onResult(resultCode, bsuccess, response);
                } else {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            responseCallback.onResult(resultCode, bsuccess, response);
                        }
                    });
                }
            }

        }
    }

    protected void SendResponseCallback(cExporterAEVI.ResponseCallback responseCallback,
                                        boolean BLOCKMAINTHREAD,
                                        int resultCode,
                                        boolean bsuccess,
                                        Response response) {
        if (responseCallback != null) {

            if (BLOCKMAINTHREAD == false) {
                responseCallback.onResult(resultCode, bsuccess, response);
            } else {
                Looper looper = Looper.myLooper();
                Looper mainLooper = Looper.getMainLooper();

                if (looper == mainLooper) {
                    responseCallback.onResult(resultCode, bsuccess, response);
                } else {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            responseCallback.onResult(resultCode, bsuccess, response);
                        }
                    });
                }
            }
        }
    }

    protected void SendResponseCallback(cExporterAEVI.ResponseCallback responseCallback,
                                        boolean BLOCKMAINTHREAD,
                                        int resultCode,
                                        boolean bsuccess,
                                        String extendedtext) {
        if (responseCallback != null) {

            if (BLOCKMAINTHREAD == false) {
                responseCallback.onResult(resultCode, bsuccess, extendedtext);
            } else {
                Looper looper = Looper.myLooper();
                Looper mainLooper = Looper.getMainLooper();

                if (looper == mainLooper) {
                    responseCallback.onResult(resultCode, bsuccess, extendedtext);
                } else {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            responseCallback.onResult(resultCode, bsuccess, extendedtext);
                        }
                    });
                }
            }

        }
    }

    /**
     * Every result from the test worker is rerouted through SendResponseCallback with
     * BLOCKMAINTHREAD true, so doTest's callback always runs on the main thread.
     */
    private void sendTestCommand(final cExporterAEVI.ResponseCallback responseCallback) {
        sendTestCommand_internal(false, new cExporterAEVI.ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean bsuccess, Response response) {
                //Sending to the main thread if needed
                SendResponseCallback(responseCallback, true, resultCode, bsuccess, response);
            }

            @Override
            public void onResult(int resultCode, boolean bsuccess, PaymentResponse response) {
                //Sending to the main thread if needed
                SendResponseCallback(responseCallback, true, resultCode, bsuccess, response);
            }

            @Override
            public void onResult(int resultCode, boolean bsuccess, String extendedtext) {
                //Sending to the main thread if needed
                SendResponseCallback(responseCallback, true, resultCode, bsuccess, extendedtext);
            }
        });
    }

    /**
     * Runs on a new thread because the settings query below blocks. resultCode is 0 in all three
     * outcomes, so callers tell success from failure only by bsuccess.
     */
    protected void sendTestCommand_internal(boolean USECACHE, final cExporterAEVI.ResponseCallback responseCallback) {

        // Make a worker thread
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                //Before to do anything we are going to return whether the library is there or not
                if (PaymentApi.isProcessingServiceInstalled(mContext) == false) {
                    SendResponseCallback(responseCallback, true, 0, false, "AEVI_LIBRARY_NOT_FOUND");
                } else {
                    //Get the client
                    PaymentClient paymentClient = PaymentApi.getPaymentClient(mContext);

                    //Query the payment settings
                    try {
                        // Used as a reachability probe: blockingGet waits for the payment
                        // settings, and any exception ends the test with its message as the
                        // failure text, so the returned settings are not needed.
                        paymentClient.getPaymentSettings().blockingGet();
                    } catch (Exception e) {
                        SendResponseCallback(responseCallback, true, 0, false, e.getMessage());
                        return;
                    }

                    //Build the resulting message
                    String strRp = cCore.getMasterLanguageString("PAX_READY_CARD") + "\n";
                    strRp = strRp + cCore.getMasterLanguageString("AEVI_INTERNAL_API_VERSION") + " " + PaymentApi.getApiVersion() + "\n";
                    strRp = strRp + cCore.getMasterLanguageString("AEVI_SERVICES_VERSION") + " " + PaymentApi.getProcessingServiceVersion(mContext);

                    SendResponseCallback(responseCallback, true, 0, true, strRp);
                }


            }
        });
        thread.start();
    }

    /**
     * Returns null when the processing service is missing, and each worker turns that null into an
     * AEVI_LIBRARY_NOT_FOUND error instead of building a request.
     */
    protected PaymentClient getPaymentGatewayClient() {
        if (PaymentApi.isProcessingServiceInstalled(mContext) == false) return null;
        return PaymentApi.getPaymentClient(mContext);
    }

    protected void sendPayment(final double amount, final Double gratuity, final String ref, final boolean intables, final cExporterAEVI.ResponseCallback responseCallback) {
        // The dialog text is updated on the calling thread before the worker starts, so the UI is
        // changed from the caller's thread and not from the worker.
        setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);

        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
        sendPayment_loop(amount, gratuity, ref, intables, responseCallback);

    }

    /**
     * Calls sendPayment_internal once and forces resultCode -1 when a response object is null. The
     * inner results already arrive on the main looper, so this outer SendResponseCallback finds
     * itself on the main thread and calls through directly.
     */
    protected void sendPayment_loop(final double amount, final Double gratuity, final String ref, final boolean inTable, final cExporterAEVI.ResponseCallback responseCallback) {
        sendPayment_internal(amount, gratuity, ref, inTable, new cExporterAEVI.ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean bsuccess, Response response) {
                if (response == null) {
                    resultCode = -1;
                }
                SendResponseCallback(responseCallback, true, resultCode, bsuccess, response);
            }

            @Override
            public void onResult(int resultCode, boolean bsuccess, PaymentResponse response) {
                if (response == null) {
                    resultCode = -1;
                }
                SendResponseCallback(responseCallback, true, resultCode, bsuccess, response);
            }

            @Override
            public void onResult(int resultCode, boolean bsuccess, String extendedtext) {
                SendResponseCallback(responseCallback, true, resultCode, bsuccess, extendedtext);
            }
        });
    }

    /**
     * The request is built in order: client, currency code, amounts in minor units, then the flow.
     * Sale is the default flow with an employee_id entry taken from userid and an optional payment
     * method. A negative amount switches to refund and RETURN. A positive amount with a ticket
     * uses preAuthorisation only when onlyPreAuth allows it, and otherwise uses sale.
     */
    protected void sendPayment_internal(final double amount, final Double gratuity, final String ref, final boolean inTable, final cExporterAEVI.ResponseCallback responseCallback) {

        CURRENT_PROCESS = new Thread(new Runnable() {
            @Override
            public void run() {
                PaymentClient paymentClient = getPaymentGatewayClient();
                if (paymentClient == null) {
                    SendResponseCallback(responseCallback, true, -1, false, cCore.getMasterLanguageString("AEVI_LIBRARY_NOT_FOUND"));
                    return;
                }

                //Now we have to define the currency code and make sure is not blank
                String CC = "";
                // The currency code must be non-blank before getAmountFromTotal runs, since that
                // method looks the code up as an ISO currency.
                CC = GetCurrencyCode();
                if (pBasics.isNotNullAndEmpty(CC) == false) {
                    String strError = "";
                    strError = cCore.getMasterLanguageString("PAYMENT_CURRENCY_NOT_DEFINED");
                    SendResponseCallback(responseCallback, true, -1, false, strError);
                    return;
                }

                // prepare the amounts
                Amounts amounts = new Amounts(getAmountFromTotal(amount, CC), CC);
                // The tip is added as an additional amount only when it is neither null nor zero;
                // a gratuity of 1.50 in "EUR" is added as 150.
                if (gratuity != null && gratuity != 0) amounts.addAdditionalAmount("tip", getAmountFromTotal(gratuity, CC));

                // construct the payment
                PaymentBuilder paymentBuilder = new PaymentBuilder().withPaymentFlow("sale").withAmounts(amounts);
                paymentBuilder.addAdditionalData("employee_id", new String[]{userid});
                if (mustSetPaymentMethod() == true) {
                    // The configured tender comes from the inherited mediopago field and is mapped
                    // to debitCard or creditCard by getPaymentMethod.
                    paymentBuilder.withPaymentMethod(getPaymentMethod(mediopago));
                }

                // A negative total is passed as a negative minor-unit amount under the refund
                // flow; -5.00 in "EUR" is sent as -500.
                if (amount < 0) {
                    paymentBuilder.withPaymentFlow("refund");
                    OPERATION = "RETURN";
                } else {
                    if (ticketpago != null) {

                        if (onlyPreAuth() == pEnum.preAuthEnum.Always
                                || (onlyPreAuth() == pEnum.preAuthEnum.OnlyTables && inTable)) {
                            paymentBuilder.withPaymentFlow("preAuthorisation");

                            OPERATION = "PREAUTH";

                        } else {
                            paymentBuilder.withPaymentFlow("sale");
                            OPERATION = "SALE";
                        }
                    } else {
                        paymentBuilder.withPaymentFlow("sale");
                        OPERATION = "SALE";
                    }
                }

                String validref = ref;
                if (ref != null) {
                    validref = validref.replace("-", "");
                }
                if (validref != null) {
                    if (validref.length() > 8) {
                        validref = validref.substring(validref.length() - 8);
                    }
                }

                //Manage request callback
                aeviCallbacks.setCallbackPaymentResponse(new aeviCallbacks.iAeviPaymentResponse() {
                    @Override
                    public void notifyResponse(PaymentResponse paymentResponse) {
                        // resultCode is -1 even for a delivered response; callers judge the result
                        // from the response's outcome in ProcessResponse, not from this code.
                        SendResponseCallback(responseCallback, true, -1, true, paymentResponse);
                        aeviCallbacks.setCallbackPaymentResponse(null);
                    }

                    @Override
                    public void notifyError(String ERRORCODE, String ERRORMESSAGE) {
                        SendResponseCallback(responseCallback, true, -1, false, ERRORMESSAGE);
                        aeviCallbacks.setCallbackPaymentResponse(null);
                    }
                });

                // execute the payment
                paymentClient.initiatePayment(paymentBuilder.build()).subscribe(
                        () -> Log.i(TAG, "FPS accepted Payment request"),
                        throwable -> {
                            if (throwable instanceof FlowException) {
                                FlowException e = (FlowException) throwable;
                                String message = e.getErrorCode() + "\n" + e.getErrorMessage();

                                SendResponseCallback(responseCallback, true, -1, false, message);
                            } else {
                                String message = throwable.getMessage();

                                SendResponseCallback(responseCallback, true, -1, false, message);
                            }
                        }
                );
            }
        });

        CURRENT_PROCESS.start();
    }

    private void sendVoid(final double amount, final String ref, final cTicket.PaymentStructCommon InfoPayment, final cExporterAEVI.ResponseCallback responseCallback) {
        setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);

        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
        sendVoid_loop(amount, ref, InfoPayment, responseCallback);
    }

    /**
     * Same shape as sendPayment_loop: a null response object forces resultCode -1 before the
     * result is relayed, here to doVoid's callback.
     */
    private void sendVoid_loop(final double amount, final String ref, final cTicket.PaymentStructCommon InfoPayment, final cExporterAEVI.ResponseCallback responseCallback) {
        sendVoid_internal(amount, ref, InfoPayment, new cExporterAEVI.ResponseCallback() {

            @Override
            public void onResult(int resultCode, boolean bsuccess, Response response) {
                if (response == null) {
                    resultCode = -1;
                }
                SendResponseCallback(responseCallback, true, resultCode, bsuccess, response);
            }

            @Override
            public void onResult(int resultCode, boolean bsuccess, PaymentResponse response) {
                if (response == null) {
                    resultCode = -1;
                }
                SendResponseCallback(responseCallback, true, resultCode, bsuccess, response);
            }

            @Override
            public void onResult(int resultCode, boolean bsuccess, String extendedtext) {
                SendResponseCallback(responseCallback, true, resultCode, bsuccess, extendedtext);
            }
        });
    }

    /**
     * Reverses an earlier transaction using the infoExtra JSON that ProcessResponse stored for it.
     * aeviInfoExtra.REFERENCES is itself a JSON string of the original AdditionalData references,
     * so it is parsed a second time and passed into the reversal request.
     */
    private void sendVoid_internal(final double amount, final String ref, final cTicket.PaymentStructCommon InfoPayment, final cExporterAEVI.ResponseCallback responseCallback) {

        CURRENT_PROCESS = new Thread(new Runnable() {
            @Override
            public void run() {
                PaymentClient paymentClient = getPaymentGatewayClient();

                if (paymentClient == null) {
                    SendResponseCallback(responseCallback, true, -1, false, cCore.getMasterLanguageString("AEVI_LIBRARY_NOT_FOUND"));
                    return;
                }

                String OPERATIONLOCAL = "";
                String KEY = InfoPayment.infoExtra;

                Gson gson2 = new GsonBuilder()
                        .create();
                aeviInfoExtra reco = null;
                try {
                    JSONObject infoExtra = new JSONObject(KEY);
                    reco = gson2.fromJson(infoExtra.toString(), aeviInfoExtra.class);
                    OPERATIONLOCAL = reco.OPERATION;
                    infoExtra = null;
                } catch (Exception e) {
                    // A malformed or missing infoExtra is only printed; reco stays null and the
                    // reversal is sent with no references.
                    e.printStackTrace();
                }
                // Starts empty so the reversal request is still built when there are no stored
                // references or they fail to parse.
                AdditionalData additionalData = new AdditionalData();
                if (reco != null && reco.REFERENCES != null) {
                    try {
                        JSONObject infoExtra = new JSONObject(reco.REFERENCES);
                        additionalData = gson2.fromJson(infoExtra.toString(), AdditionalData.class);
                        infoExtra = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // construct the request
                Request request = new Request("reversal",additionalData);
                request.addAdditionalData("employee_id", new String[]{userid});

                // Recorded as VOID, but the void result goes through the Response form of
                // ProcessResponse, which does not read OPERATION.
                OPERATION = "VOID";
                String validref = ref;
                if (ref != null) {
                    validref = validref.replace("-", "");
                }
                if (validref != null) {
                    if (validref.length() > 8) {
                        validref = validref.substring(validref.length() - 8);
                    }
                }

                //Manage request callback
                aeviCallbacks.setCallbackRequestResponse(new aeviCallbacks.iAeviRequestResponse() {
                    @Override
                    public void notifyResponse(Response response) {
                        SendResponseCallback(responseCallback, true, -1, true, response);
                        aeviCallbacks.setCallbackRequestResponse(null);
                    }

                    @Override
                    public void notifyError(String ERRORCODE, String ERRORMESSAGE) {
                        SendResponseCallback(responseCallback, true, -1, false, ERRORMESSAGE);
                        aeviCallbacks.setCallbackRequestResponse(null);
                    }
                });

                // execute the request
                paymentClient.initiateRequest(request).subscribe(
                        () -> Log.i(TAG, "FPS accepted Payment request"),
                        throwable -> {
                            if (throwable instanceof FlowException) {
                                FlowException e = (FlowException) throwable;
                                String message = e.getErrorCode() + "\n" + e.getErrorMessage();

                                SendResponseCallback(responseCallback, true, -1, false, message);
                            } else {
                                String message = throwable.getMessage();

                                SendResponseCallback(responseCallback, true, -1, false, message);
                            }
                        });

            }
        });

        CURRENT_PROCESS.start();
    }

    /**
     * Updates the dialog text on the caller's thread, then hands off to sendAdjust_loop, which
     * starts the completion worker.
     */
    private void sendAdjust(final double amount, final Double gratuity, final String ref, final cTicket.PaymentStructCommon InfoPayment, final cExporterAEVI.ResponseCallback responseCallback) {
        setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);

        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
        sendAdjust_loop(amount, gratuity, ref, InfoPayment, responseCallback);
    }

    private void sendAdjust_loop(final double amount, final Double gratuity, final String ref, final cTicket.PaymentStructCommon InfoPayment, final cExporterAEVI.ResponseCallback responseCallback) {
        sendAdjust_internal(amount, gratuity, ref, InfoPayment, new cExporterAEVI.ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean bsuccess, Response response) {
                if (response == null) {
                    resultCode = -1;
                }
                SendResponseCallback(responseCallback, true, resultCode, bsuccess, response);
            }

            @Override
            public void onResult(int resultCode, boolean bsuccess, PaymentResponse response) {
                if (response == null) {
                    resultCode = -1;
                }
                SendResponseCallback(responseCallback, true, resultCode, bsuccess, response);
            }

            @Override
            public void onResult(int resultCode, boolean bsuccess, String extendedtext) {
                SendResponseCallback(responseCallback, true, resultCode, bsuccess, extendedtext);
            }
        });
    }

    /**
     * Completes a pre-authorisation with the new amount and optional tip under the
     * preAuthCompletion flow, recording POSTAUTH. Apart from the amounts, employee_id is not added
     * here, unlike the sale and reversal paths.
     */
    protected void sendAdjust_internal(final double amount, final Double gratuity, final String ref, final cTicket.PaymentStructCommon InfoPayment, final cExporterAEVI.ResponseCallback responseCallback) {

        CURRENT_PROCESS = new Thread(new Runnable() {
            @Override
            public void run() {
                PaymentClient paymentClient = getPaymentGatewayClient();
                if (paymentClient == null) {
                    SendResponseCallback(responseCallback, true, -1, false, cCore.getMasterLanguageString("AEVI_LIBRARY_NOT_FOUND"));
                    return;
                }

                //Now we have to define the currency code and make sure is not blank
                String CC = "";
                CC = GetCurrencyCode();
                if (pBasics.isNotNullAndEmpty(CC) == false) {
                    String strError = "";
                    strError = cCore.getMasterLanguageString("PAYMENT_CURRENCY_NOT_DEFINED");
                    SendResponseCallback(responseCallback, true, -1, false, strError);
                    return;
                }

                // prepare the amounts
                Amounts amounts = new Amounts(getAmountFromTotal(amount, CC), CC);
                // Same rule as in sendPayment_internal: the tip is added only when it is non-null
                // and non-zero.
                if (gratuity != null && gratuity != 0) amounts.addAdditionalAmount("tip", getAmountFromTotal(gratuity, CC));

                // construct the payment
                PaymentBuilder paymentBuilder = new PaymentBuilder().withPaymentFlow("preAuthCompletion").withAmounts(amounts);

                //Key from transaction
                String OPERATIONLOCAL = "";
                String KEY = InfoPayment.infoExtra;

                Gson gson2 = new GsonBuilder()
                        .create();
                aeviInfoExtra reco = null;
                try {
                    JSONObject infoExtra = new JSONObject(KEY);
                    reco = gson2.fromJson(infoExtra.toString(), aeviInfoExtra.class);
                    OPERATIONLOCAL = reco.OPERATION;
                    infoExtra = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                OPERATION = "POSTAUTH";
                String validref = ref;
                if (ref != null) {
                    validref = validref.replace("-", "");
                }
                if (validref != null) {
                    if (validref.length() > 8) {
                        validref = validref.substring(validref.length() - 8);
                    }
                }

                //Manage request callback
                aeviCallbacks.setCallbackPaymentResponse(new aeviCallbacks.iAeviPaymentResponse() {
                    @Override
                    public void notifyResponse(PaymentResponse paymentResponse) {
                        SendResponseCallback(responseCallback, true, -1, true, paymentResponse);
                        aeviCallbacks.setCallbackPaymentResponse(null);
                    }

                    @Override
                    public void notifyError(String ERRORCODE, String ERRORMESSAGE) {
                        SendResponseCallback(responseCallback, true, -1, false, ERRORMESSAGE);
                        aeviCallbacks.setCallbackPaymentResponse(null);
                    }
                });

                // execute the payment
                paymentClient.initiatePayment(paymentBuilder.build()).subscribe(
                        () -> Log.i(TAG, "FPS accepted Payment request"),
                        throwable -> {
                            if (throwable instanceof FlowException) {
                                FlowException e = (FlowException) throwable;
                                String message = e.getErrorCode() + "\n" + e.getErrorMessage();

                                SendResponseCallback(responseCallback, true, -1, false, message);
                            } else {
                                String message = throwable.getMessage();

                                SendResponseCallback(responseCallback, true, -1, false, message);
                            }
                        }
                );
            }
        });

        CURRENT_PROCESS.start();
    }

    /**
     * Entry point for payment flows with no table context; the fromtables flag is passed as false.
     */
    protected void ProcessResponse(int resultCode, boolean bsuccess, PaymentResponse resObj) {
        ProcessResponse(resultCode, bsuccess, resObj, false);
    }

    /**
     * Maps the outcome: null gives PaymentError with "Undefined error", FULFILLED gives Success,
     * PARTIALLY_FULFILLED gives PartialSuccess, FAILED splits into Denied for DECLINED, UserCancel
     * for CANCELLED and PaymentError otherwise, and any other outcome gives PaymentError. Failure
     * branches return before the field resolution below, so card, reference, infoExtra and
     * onlyAuth are written only for fulfilled or partially fulfilled outcomes.
     */
    protected void ProcessResponse(int resultCode, boolean bsuccess, PaymentResponse resObj, boolean fromtables) {

        //Set the process result
        if (resObj == null) {
            transactionResult = PaymentResult.PaymentError;
            transactionResultText = cCore.getMasterLanguageString("PR_ERROR");
            transactionResultExtendedText = "Undefined error";
        } else {
            switch (resObj.getOutcome()) {
                case FULFILLED:
                    transactionResult = PaymentResult.Success;
                    transactionResultText = cCore.getMasterLanguageString("PR_APPROVED");
                    transactionResultExtendedText = "";
                    break;
                case PARTIALLY_FULFILLED:
                    transactionResult = PaymentResult.PartialSuccess;
                    transactionResultText = cCore.getMasterLanguageString("PR_PARCIAL_APPROVED");
                    transactionResultExtendedText = "";
                    break;
                case FAILED:
                    switch (resObj.getFailureReason()) {
                        case DECLINED:
                            transactionResult = PaymentResult.Denied;
                            transactionResultText = cCore.getMasterLanguageString("PR_DENIED");
                            transactionResultExtendedText = resObj.getFailureMessage();
                            return;
                        case CANCELLED:
                            transactionResult = PaymentResult.UserCancel;
                            transactionResultText = cCore.getMasterLanguageString("PR_CANCELLED");
                            transactionResultExtendedText = resObj.getFailureMessage();
                            return;
                        default:
                            transactionResult = PaymentResult.PaymentError;
                            transactionResultText = cCore.getMasterLanguageString("PR_ERROR");
                            transactionResultExtendedText = resObj.getFailureMessage();
                            return;
                    }

                default:
                    transactionResult = PaymentResult.PaymentError;
                    transactionResultText = cCore.getMasterLanguageString("PR_ERROR");
                    transactionResultExtendedText = resObj.getFailureMessage();
                    return;
            }
        }

        //Resolve transaction fields
        if (resObj != null) {
            // Date and time come from the device clock at processing time, not from the response.
            transactionStringDate = pBasics.getStrDateFromDate(new Date());
            transactionStringTime = pBasics.getStringFromTime(new Date());
            // Placeholder prefix that stays only when the response carries no card; otherwise it
            // is replaced by the masked PAN.
            carholderNumber = "**** **** **** ";

            Amounts amounts = resObj.getTotalAmountsProcessed();
            if (amounts != null) {
                // Converts back from minor units with the response's own currency; a total of 1234
                // in "EUR" is stored as "12.34".
                transactionAmount = String.valueOf(getTotalFromAmount(amounts.getTotalAmount().getValue(), amounts.getCurrency()));
            }

            //additionalData initial assign
            AdditionalData adicionalData = null;

            //From transactionResponse
            if (resObj.getTransactions() != null && resObj.getTransactions().size() > 0) {
                // Only the first transaction and its first transaction response are read; any
                // further entries are ignored.
                Transaction transactionResponse = resObj.getTransactions().get(0);

                if (transactionResponse.getTransactionResponses() != null && transactionResponse.getTransactionResponses().size() > 0) {
                    TransactionResponse transaction = transactionResponse.getTransactionResponses().get(0);

                    referenceNumber = transaction.getId();
                    // These references are kept so they can be serialized into infoExtra below and
                    // later sent back in a reversal.
                    adicionalData = transaction.getReferences();

                    if (transaction.getCard() != null) {
                        carholderExpires = transaction.getCard().getExpiryDate();
                        carholderName = transaction.getCard().getCardholderName();
                        carholderNumber = transaction.getCard().getMaskedPan();

                        if (transaction.getCard().getAdditionalData() != null) {
                            // Brand, entry method and AID are read from the card's additional data
                            // under the keys "network", "entryMethod" and "aid".
                            cardBrand = transaction.getCard().getAdditionalData().getStringValue("network");
                            entryMethod = transaction.getCard().getAdditionalData().getStringValue("entryMethod");
                            AID = transaction.getCard().getAdditionalData().getStringValue("aid");
                        }

                    }

                    if (transaction.getReferences() != null) {
                        merchantID = transaction.getReferences().getStringValue("merchantId");
                        terminalID = transaction.getReferences().getStringValue("terminalId");

                        // Cleared whenever references are present, because no authorization code
                        // or trace number is taken from the AEVI response.
                        authCode = "";
                        traceNumber = "";
                    }
                }
            }

            // Builds the JSON kept in infoExtra, for example
            // {"OPERATION":"SALE","MERCHANTID":"m1","TERMINALID":"t1","REFERENCES":"{...}"}.
            // REFERENCES holds nested JSON as a string, and Gson by default leaves out null
            // fields, so REFERENCES is absent when there were no references. sendVoid_internal and
            // sendAdjust_internal parse this shape back.
            aeviInfoExtra reco = new aeviInfoExtra();
            reco.OPERATION = OPERATION;
            reco.MERCHANTID = merchantID;
            reco.TERMINALID = terminalID;

            Gson gson2 = new GsonBuilder()
                    .create();
            if (adicionalData != null) {
                reco.REFERENCES = gson2.toJson(adicionalData, AdditionalData.class);
            }
            infoExtra = gson2.toJson(reco, aeviInfoExtra.class);

            // The symbol is fixed to "$" whatever currency the response reports.
            transactionSymbol = "$";
        }


        // Only a PREAUTH operation sets onlyAuth to true; SALE, POSTAUTH, RETURN and VOID leave it
        // false, as does a null OPERATION. "POSTAUTH" does not contain "PREAUTH", so a completion
        // is never marked as authorisation-only.
        if (OPERATION != null) {
            onlyAuth = false;
            if (OPERATION.toUpperCase().contains("PREAUTH")) onlyAuth = true;
            if (OPERATION.toUpperCase().contains("SALE")) onlyAuth = false;
            if (OPERATION.toUpperCase().contains("POSTAUTH")) onlyAuth = false;
            if (OPERATION.toUpperCase().contains("RETURN")) onlyAuth = false;
        } else {
            onlyAuth = false;
        }

    }

    protected void ProcessResponse(int resultCode, boolean bsuccess, Response resObj) {
        ProcessResponse(resultCode, bsuccess, resObj, false);
    }

    /**
     * Generic requests only report success or failure: wasSuccessful gives Success, anything else
     * gives Denied with the outcome message, and a null object gives PaymentError. Card, reference
     * and infoExtra fields are left as they were.
     */
    protected void ProcessResponse(int resultCode, boolean bsuccess, Response resObj, boolean fromtables) {
        if (resObj == null) {
            transactionResult = PaymentResult.PaymentError;
            transactionResultText = cCore.getMasterLanguageString("PR_ERROR");
            transactionResultExtendedText = "Undefined error";
        } else {
            if (resObj.wasSuccessful()) {
                transactionResult = PaymentResult.Success;
                transactionResultText = "PR_APPROVED";
                transactionResultExtendedText = "";
            } else {

                transactionResult = PaymentResult.Denied;
                transactionResultText = "PR_DENIED";
                transactionResultExtendedText = resObj.getOutcomeMessage();
            }
        }
    }

    /**
     * Wraps the text in a root element so a run of sibling elements parses as one document, then
     * returns the text of the first direct child with the given name. For "<a>1</a><b>2</b>" with
     * key "b" it returns "2". A parse error, a missing key or an empty matching element (its null
     * first child throws and is caught) all give "".
     */
    protected String findKeyInResponse(String xml, String key) {
        xml = "<root>" + xml + "</root>";
        ByteArrayInputStream input = new ByteArrayInputStream(xml.getBytes());
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(input);
            Element element = doc.getDocumentElement();
            NodeList nodes = element.getChildNodes();

            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (node.getNodeName().equals(key)) {
                    return node.getFirstChild().getNodeValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    protected String getSequenceNo() {
        // The stored value is returned as is, and the literal
        // default applies until setSequenceNo has run.
        SharedPreferences sp = psCommon.context.getSharedPreferences("PAX", Context.MODE_PRIVATE);
        return sp.getString("pax_sequenceno", "0010010010");
    }

    /**
     * commit writes the value synchronously; the boolean it returns is not checked.
     */
    protected void setSequenceNo(String sequenceno) {
        SharedPreferences sp = psCommon.context.getSharedPreferences("PAX", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("pax_sequenceno", sequenceno);
        // Commit the edits!
        editor.commit();
    }

    @Override
    public void doClose(Context context) {

        showDialog();

        //Lanzamos el cierre del datafono
        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_CLOSING"), StatusKind.Normal);
        setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_CLOSING"), StatusKind.Normal);

        // Cerramos el batch
        sendClose(new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean bsuccess, Response response) {
                dismissDialog();
                if (resultCode == -1) {
                    ExporterPaymentCallBackResult(PaymentResult.MessageError, "", resultCode);
                } else {
                    // Success
                    ExporterPaymentCallBackResult(PaymentResult.Success, "", resultCode);
                }
            }

            @Override
            public void onResult(int resultCode, boolean bsuccess, PaymentResponse response) {
                dismissDialog();
                if (resultCode == -1) {
                    ExporterPaymentCallBackResult(PaymentResult.MessageError, "", resultCode);
                } else {
                    // Success
                    ExporterPaymentCallBackResult(PaymentResult.Success, "", resultCode);
                }
            }

            @Override
            public void onResult(int resultCode, boolean bsuccess, String extendedtext) {
                dismissDialog();
                if (resultCode == -1) {
                    ExporterPaymentCallBackResult(PaymentResult.MessageError, extendedtext, resultCode);
                } else {
                    // Success
                    ExporterPaymentCallBackResult(PaymentResult.Success, "", resultCode);
                }
            }
        });
    }

    /**
     * Updates the dialog text on the caller's thread, then starts the batch-closure worker through
     * sendClose_loop.
     */
    protected void sendClose(final cExporterAEVI.ResponseCallback responseCallback) {
        setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);

        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
        sendClose_loop(responseCallback);
    }

    /**
     * A null response object forces resultCode -1, which doClose reports as MessageError.
     */
    protected void sendClose_loop(final cExporterAEVI.ResponseCallback responseCallback) {
        sendClose_internal(new cExporterAEVI.ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean bsuccess, Response response) {
                if (response == null) {
                    resultCode = -1;
                }
                SendResponseCallback(responseCallback, true, resultCode, bsuccess, response);
            }

            @Override
            public void onResult(int resultCode, boolean bsuccess, PaymentResponse response) {
                if (response == null) {
                    resultCode = -1;
                }
                SendResponseCallback(responseCallback, true, resultCode, bsuccess, response);
            }

            @Override
            public void onResult(int resultCode, boolean bsuccess, String extendedtext) {
                SendResponseCallback(responseCallback, true, resultCode, bsuccess, extendedtext);
            }
        });
    }

    /**
     * Sends a batchClosure request with no additional data and, like the reversal, receives its
     * result through the request-response listener.
     */
    protected void sendClose_internal(final cExporterAEVI.ResponseCallback responseCallback) {

        CURRENT_PROCESS = new Thread(new Runnable() {
            @Override
            public void run() {
                PaymentClient paymentClient = getPaymentGatewayClient();

                if (paymentClient == null) {
                    SendResponseCallback(responseCallback, true, -1, false, cCore.getMasterLanguageString("AEVI_LIBRARY_NOT_FOUND"));
                    return;
                }

                // construct the settlement
                Request request = new Request("batchClosure");

                //Manage request callback
                aeviCallbacks.setCallbackRequestResponse(new aeviCallbacks.iAeviRequestResponse() {
                    @Override
                    public void notifyResponse(Response response) {
                        // Unlike the payment paths, the code here carries the outcome: 0 for a
                        // successful closure and -1 otherwise, and doClose relies on it, since
                        // bsuccess is true for any delivered response.
                        SendResponseCallback(responseCallback, true, (response != null && response.wasSuccessful()) ? 0 : -1, true, response);
                        aeviCallbacks.setCallbackRequestResponse(null);
                    }

                    @Override
                    public void notifyError(String ERRORCODE, String ERRORMESSAGE) {
                        SendResponseCallback(responseCallback, true, -1, false, ERRORMESSAGE);
                        aeviCallbacks.setCallbackRequestResponse(null);
                    }
                });

                // execute the request
                paymentClient.initiateRequest(request).subscribe(
                        () -> Log.i(TAG, "FPS accepted Payment request"),
                        throwable -> {
                            if (throwable instanceof FlowException) {
                                FlowException e = (FlowException) throwable;
                                String message = e.getErrorCode() + "\n" + e.getErrorMessage();

                                SendResponseCallback(responseCallback, true, -1, false, message);
                            } else {
                                String message = throwable.getMessage();

                                SendResponseCallback(responseCallback, true, -1, false, message);
                            }
                        });

            }
        });

        CURRENT_PROCESS.start();
    }

    @Override
    public boolean doBatchPostAuth(Context context, boolean viaPadp) {
        // Batch post-authorisation is not offered; the method reports false without contacting the
        // device.
        return false;
    }

    /**
     * Returns the caption key itself, while the no-argument getConfigurationCaption returns its
     * translated text.
     */
    @Override
    public String getConfigurationCaption(String exporterName) {
        return "ConfiguracionParametrosAEVI";
    }

    @Override
    public String getConfigurationHelpCaption(String helpcaption) {
        return "Ayuda___CONFIGURACIONAEVI";
    }

    /**
     * Every exporter id is reported as configurable, and isForSingleTerminal and
     * isCloseInBatchAvailable likewise return true for any id.
     */
    static public boolean isConfigurable(String EXPORTERID) {
        return true;
    }

    @Override
    public String getOptionMenuImage(String exporterName) {
        return "a_menu_aevi";
    }


    static public boolean isForSingleTerminal(String EXPORTERID) {
        return true;
    }

    @Override
    public boolean doCancelCurrentOperation(Context context) {
        // Matches mAllowCancelTransaction being false: a running AEVI flow cannot be cancelled
        // from here.
        return false;
    }

    /**
     * Shape of the JSON that ProcessResponse writes to infoExtra and that the void and adjust
     * workers read back; REFERENCES holds the original AdditionalData serialized as a JSON string.
     */
    public class aeviInfoExtra {
        // Fields
        public String MERCHANTID;
        public String TERMINALID;
        public String OPERATION;
        public String REFERENCES;
    }

    static public boolean isCloseInBatchAvailable(String EXPORTERID) {
        return true;
    }
}
