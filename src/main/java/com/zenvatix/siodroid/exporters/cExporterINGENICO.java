/*
 * Drives a card terminal through the transaction SDK for sales, returns, post-authorisations and
 * voids, and turns each SDK result into the payment fields of the exporter base class. Each do*
 * entry point stores the ticket, currency and amount, opens the status dialog and calls a send*
 * method. Every send chain first makes sure the SDK subscription is active through
 * initApiManagement. A worker thread then builds a TransactionInputData, registers a done listener
 * and starts the transaction. Results come back through ResponseCallback, are moved to the main
 * thread by SendResponseCallback and pass through ProcessResponse before the base class callback
 * fires; the OPERATION field set on the worker thread is what ProcessResponse records in infoExtra
 * and onlyAuth.
 */
package com.zenvatix.siodroid.exporters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnolix.sdk.apimanagement.ApiManagement;
import com.alnolix.sdk.apimanagement.IApiManagement;
import com.alnolix.sdk.transaction.ITransaction;
import com.alnolix.sdk.transaction.ITransactionDoneListener;
import com.alnolix.sdk.transaction.Transaction;
import com.alnolix.sdk.transaction.data.TransactionInputData;
import com.alnolix.sdk.transaction.data.TransactionResult;
import com.alnolix.sdk.transaction.data.TransactionStatus;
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
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Per-transaction state (OPERATION, TRANSACTIONID and the base class result fields) lives on the
 * instance and is overwritten by each send call, so a second transaction started before the first
 * result is processed would mix their values.
 */
public class cExporterINGENICO extends cExporterPaymentSkeleton {

    /**
     * Shared by every instance: once a subscription succeeds, later initApiManagement calls skip
     * the native key and the subscribe call. It goes back to false only after the user closes the
     * error message of a failed subscribe.
     */
    private static boolean API_KEY_INITIALIZED = false;

    /**
     * Set on the worker thread of each send*_internal method to RETURN, PREAUTH, SALE, VOID or
     * POSTAUTH before the transaction starts, so it is in place when ProcessResponse copies it
     * into infoExtra and derives onlyAuth from it.
     */
    protected String OPERATION;
    protected boolean sendPayment_internal_reint;

    /**
     * Filled by ProcessResponse: the status name from getResultTxt for a non-approved result,
     * "Undefined error" when no result came back, and an empty string on approval.
     */
    public String transactionResultExtendedText = "";

    /**
     * Reference of the last request with its hyphens removed, exactly as it was sent to the SDK.
     */
    private String TRANSACTIONID;

    static {
        // A failure to load the native library is swallowed here, so the class still loads;
        // stringFromJNI, which initApiManagement calls for the subscription key, depends on this
        // library.
        try {
            System.loadLibrary("native-ico-lib");
        } catch (UnsatisfiedLinkError e) {
        }
    }

    /**
     * merchantId and terminalId are read right after the base constructor; ProcessResponse reads
     * them again after each approved result, so later configuration edits are also reported.
     */
    public cExporterINGENICO(String Key, String exporterID) {
        super(Key, exporterID);
        mAllowManual = false;
        mAllowCancelTransaction = false;
        merchantID = getField("merchantId").value;
        terminalID = getField("terminalId").value;
    }


    /**
     * Worker thread started by the latest sendPayment_internal, sendVoid_internal or
     * sendAdjust_internal call; each of these calls replaces it.
     */
    protected Thread CURRENT_PROCESS = null;

    /**
     * Calls callback.initialized on the main thread in every path: posted at once when the static
     * flag is already set, or posted after a background thread subscribes with the key from
     * stringFromJNI. On failure, false is delivered only after the user dismisses the error
     * message, so the send chain waits on that dialog.
     */
    private void initApiManagement(iApiManagementCallback callback) {

        // Even this fast path posts instead of calling directly, so callers receive initialized
        // after initApiManagement has returned, never from inside it.
        if (API_KEY_INITIALIZED) {
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new Runnable() {
                @Override
                public void run() {
                    callback.initialized(true);
                }
            });
            return;
        }

        Thread t = new Thread() {
            @Override
            public void run() {
                IApiManagement apiManagement = ApiManagement.getInstance(psCommon.contextMain);
                try {
                    String key = stringFromJNI();
                    // The returned value is only logged as the validity; success is judged solely
                    // by subscribe not throwing.
                    long exp = apiManagement.subscribe(key);
                    // Set before the success callback is posted, so any send chain started from
                    // that callback already takes the fast path.
                    API_KEY_INITIALIZED = true;
                    Handler h = new Handler(Looper.getMainLooper());
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.initialized(true);
                        }
                    });

                    Log.d("IngenicoAPI", "API Management success, validity is " + exp);
                } catch (Exception e) {
                    Handler h = new Handler(Looper.getMainLooper());
                    h.post(new Runnable() {
                        @Override
                        public void run() {

                            // Shown through the main looper because the failure is caught on the
                            // background thread.
                            pMessage.ShowMessage(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("INGENICO_ERROR_REGISTERING_API") + "\n" + e.getMessage(), pEnum.MensajeKind.Error, new pMessage.OnMessageCallback() {
                                @Override
                                public void MessageCallback() {
                                    // Reset inside the dismissal callback, so the next send
                                    // attempt tries the subscription again.
                                    cExporterINGENICO.API_KEY_INITIALIZED = false;

                                    Handler h = new Handler(Looper.getMainLooper());
                                    h.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.initialized(false);
                                        }
                                    });
                                }
                            });
                        }
                    });

                    Log.e("IngenicoAPI", "Error registering API key: " + e.getMessage(), e);
                }
            }
        };
        t.start();
    }

    @Override
    public String GetGratuity(cTicket.PaymentStructCommon infoPayment){

        // A null payment returns "0" straight away.
        if (infoPayment==null)
            return "0";

        String strinfoExtra=infoPayment.infoExtra;

        // La propina no se extrae de infoExtra; siempre se devuelve "0"
        String strGratuity = "0";

        // Parse failures, for example a null or non-JSON infoExtra, are caught and printed and
        // leave the returned "0" unchanged.
        try {

            Gson gson = new GsonBuilder().create();
            ingenicoInfoExtra parsedInfoExtra = gson.fromJson(new JSONObject(strinfoExtra).toString(),ingenicoInfoExtra.class);

        }catch(Exception e) {
            e.printStackTrace();
        }

        return strGratuity;
    }


    /**
     * Formats with two decimals and no grouping, then forces a dot separator. In a locale with a
     * decimal comma, 12.5 becomes "12,50" and then "12.50", and 1234 becomes "1234.00". If
     * formatting throws, "0.00" is returned.
     */
    protected String getAmountString(double amount) {
        String res = "0.00";
        DecimalFormat df = new DecimalFormat("0.00");

        try {
            res = df.format(amount);
            if (res != null) {
                res = res.replace(',', '.');
            }
        } catch (Exception ex) {
        }

        return res;
    }

    /**
     * Accepts either separator: "12,50" and "12.50" both give 12.5. A null or unparsable string
     * throws inside the try and yields 0. A grouped value such as "1.234,50" turns into
     * "1.234.50", fails to parse, and also yields 0.
     */
    protected double getStringAmount(String amount) {
        double res = 0;

        try {
            res = Double.parseDouble(amount.replace(",", "."));
        } catch (Exception ex) {
        }

        return res;
    }

    /**
     * True only when pBasics.isEquals matches exporterID with "TEF00020".
     */
    public static boolean isInstanciable(String exporterID) {
        if (pBasics.isEquals("TEF00020", exporterID)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens the dialog, runs sendTestCommand and, once the callback arrives on the main thread,
     * shows the found or not-found message chosen by hasData. Returns true as soon as the request
     * is launched, before any result.
     */
    @Override
    public boolean doTest(Context activity, double currentTotal, final int currency) {
        showDialog();
        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);
        sendTestCommand(new ResponseCallback() {
            @Override
            public void onResult(int error, boolean hasData, TransactionResult result) {
                dismissDialog();
                // hasData comes from sendTestCommand_internal, which reports true.
                if (hasData)
                    pMessage.ShowMessage(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("PAYMENT_DEVICE_FOUND"), pEnum.MensajeKind.Information);
                else
                    pMessage.ShowMessage(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"), pEnum.MensajeKind.Error);
            }
        });
        return true;
    }

    @Override
    public boolean doAutoPayment(final Context activity, double currentTotal, Double currentTip, int currency, final boolean inTable, String reference, sdTicketPago ticketpago) {
        // The ticket, currency and amount go into the base fields before sending, because
        // sendPayment_internal reads ticketpago and mCurrency on its worker thread. A currency of
        // -1 selects getDefaultCurrency. Returns true at once; the outcome arrives only through
        // the callback.
        this.ticketpago = ticketpago;
        this.mCurrency = currency == -1 ? this.getDefaultCurrency() : currency; //! valor de divisa seleccionado
        this.mAmount = currentTotal; //! importe de la transaccion
        showDialog();
        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);
        sendPayment(currentTotal, currentTip, reference, inTable, new ResponseCallback() {
            @Override
            public void onResult(int error, boolean hasData, TransactionResult result) {
                dismissDialog();
                // ProcessResponse must run first because it sets transactionResult, which the base
                // class callback below receives; inTable is passed as its fourth argument.
                ProcessResponse(error, hasData, result, inTable);
                // The four-argument form with true is used only when no SDK result came back.
                if (result!=null)
                    PrefetchExporterPaymentCallBackResult(transactionResult,"", error);
                else
                    PrefetchExporterPaymentCallBackResult(transactionResult,"",error,true);
            }
        });
        return true;
    }

    @Override
    public boolean doPostAuth(final Context activity, double currentTotal, double currentAdj, int currency, String reference, cTicket.PaymentStructCommon pinfo, sdTicketPago ticketpago, final boolean showdialog) {
        this.ticketpago = ticketpago;
        this.mCurrency = currency == -1 ? this.getDefaultCurrency() : currency; //! valor de divisa seleccionado
        this.mAmount = currentTotal; //! importe de la transaccion
        if (showdialog) {
            showDialog();
            setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_ADJUSTING"), cExporterPaymentSkeleton.StatusKind.Normal);
            setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_ADJUSTING"), StatusKind.Normal);
        }
        sendAdjust(currentTotal, currentAdj, reference, pinfo, new ResponseCallback() {
            @Override
            public void onResult(int error, boolean hasData, TransactionResult result) {
                if (showdialog)
                    dismissDialog();
                ProcessResponse(error, hasData, result);
                // Unlike doAutoPayment, the base callback here gets the extra true argument
                // whether or not a result arrived.
                PrefetchExporterPaymentCallBackResult(transactionResult,"", error, true);
            }
        });
        return true;
    }

    @Override
    public boolean doVoid(final Context activity, double currentTotal, int currency, String reference, cTicket.PaymentStructCommon pinfo, sdTicketPago ticketpago) {
        this.ticketpago = ticketpago;
        this.mCurrency = currency == -1 ? this.getDefaultCurrency() : currency; //! valor de divisa seleccionado
        this.mAmount = currentTotal; //! importe de la transaccion
        showDialog();
        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_VOIDING"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_VOIDING"), StatusKind.Normal);
        sendVoid(currentTotal, reference, pinfo, new ResponseCallback() {
            @Override
            public void onResult(int error, boolean hasData, TransactionResult result) {
                dismissDialog();
                ProcessResponse(error, hasData, result);
                PrefetchExporterPaymentCallBackResult(transactionResult,"", error, true);
            }
        });
        return true;
    }

    @Override
    protected Boolean isPaymentEnabled(Context activity) {
        // Reports payment as available without checking the terminal.
        return true;
    }

    @Override
    public pEnum.printVoucherEnum mustPrintVoucher() {
        return pEnum.printVoucherEnum.Never;
    }

    @Override
    public pEnum.preAuthEnum onlyPreAuth() {
        // Because this returns Never, sendPayment_internal does not take its PREAUTH branch for
        // this class; only an overriding subclass could enable it.
        return pEnum.preAuthEnum.Never;
    }

    @Override
    protected void onDismissDialog() {
        // Every dialog close calls deviceDisconnect, which is empty here and can be overridden.
        deviceDisconnect();
    }

    @Override
    public String getConfigurationCaption() {
        // Translated caption; the overload that takes an index returns the key itself without
        // translation.
        return cCore.getMasterLanguageString("ConfiguracionParametrosIGNC");
    }

    @Override
    public String getConfigurationHelpContent(String aField) {
        // Returns the same help section whatever aField is.
        return cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Datacap);
    }


    @Override
    protected void defineFields() {

        addField("defaultCurrency", pEnum.EditorKindEnum.ComboBox, 5, 200, cCore.getMasterLanguageString("EXP_TRX_CurrencyCode"), "DM_PAYMENT_CURRENCY", false, "DEFAULTCURRENCY", cExporterSkeleton.variableClassEnum.Terminal, "", true);
        addField("merchantId", pEnum.EditorKindEnum.Edit, 6, 200, cCore.getMasterLanguageString("EXP_TRX_MerchantID"), "DM_NOMBRE_60", false, "MERCHANTID", cExporterSkeleton.variableClassEnum.Terminal, "", true);
        addField("terminalId", pEnum.EditorKindEnum.Edit, 6, 200, cCore.getMasterLanguageString("EXP_TRX_TerminalID"), "DM_NOMBRE_60", false, "TERMINALID", cExporterSkeleton.variableClassEnum.Terminal, "", true);

        addField("testButton", pEnum.EditorKindEnum.Button, 9, 180, cCore.getMasterLanguageString("EXP_TRX_GetTerminalStatus"), "", false, "", cExporterSkeleton.variableClassEnum.Terminal, "", true);

        // Must follow the addField calls: loading fills the declared fields, and the defaults
        // below apply only when a loaded value is still empty.
        loadParameters();

        if (!pBasics.isNotNullAndEmpty(getField("defaultCurrency").value)) {
            getField("defaultCurrency").value = "978";
            saveParameters();
        }
        if (!pBasics.isNotNullAndEmpty(getField("terminalId").value)) {
            getField("terminalId").value = "1";
            saveParameters();
        }

        if (psCommon.currentPragma.ISBETA) {

        }
    }

    /**
     * Delivers a result to the callback and ignores a null callback. With async false it calls on
     * the current thread. With async true it calls directly when already on the main thread and
     * otherwise posts to the main looper, so UI work in the callback runs on the main thread.
     * Every call in this class passes async true.
     */
    protected void SendResponseCallback(final ResponseCallback paymentcallback, final boolean async,final int error,final boolean hasData,final TransactionResult paymentresponse) {
        if (paymentcallback != null) {
            if (async == false) {
                paymentcallback.onResult(error, hasData, paymentresponse);
            } else {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    paymentcallback.onResult(error, hasData, paymentresponse);
                } else {
                    Handler h = new Handler(Looper.getMainLooper());
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            paymentcallback.onResult(error, hasData, paymentresponse);
                        }
                    });
                }
            }
        }
    }


//region Send functions

    public interface ResponseCallback {
        /**
         * error is -1 on every failure path in this class; hasData is false with a null result
         * when the request never started, and true when the SDK done listener fired.
         */
        void onResult(int error, boolean hasData, TransactionResult result);
    }

    private void sendTestCommand(final ResponseCallback paymentcallback){
        // Routes the result through SendResponseCallback; since the inner call already delivers on
        // the main thread, this second pass calls the callback directly.
        sendTestCommand_internal(false,new ResponseCallback() {
            @Override
            public void onResult(int error, boolean hasData, TransactionResult result) {
                SendResponseCallback(paymentcallback, true, error, hasData, result);
            }
        });
    }

    protected void sendTestCommand_internal(boolean reint, final ResponseCallback paymentcallback){
        // Runs on a new thread but does not contact the terminal: it always reports error 0,
        // hasData true and a null result.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String read = "";
                read = cCore.getMasterLanguageString("PAX_READY_CARD");

                SendResponseCallback(paymentcallback, true, 0, true, null);
            }
        });
        t.start();
    }

    protected void sendPayment(double currentTotal, Double currentTip, String reference, boolean inTable, ResponseCallback paymentcallback) {
        // Only updates the dialog text; the dialog must already be open, as doAutoPayment ensures.
        setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
        sendPayment_loop(currentTotal, currentTip, reference, inTable, paymentcallback);
    }

    protected void sendPayment_loop(final double Amount, final Double Gratuity, final String ref, final boolean inTable, final ResponseCallback paymentcallback) {

        // Runs once: sendPayment_internal is started only when initApiManagement reports success,
        // and otherwise the callback gets -1 with no data.
        initApiManagement(new iApiManagementCallback() {
            @Override
            public void initialized(boolean success) {
                // Check if authorized or not
                if (success) {
                    sendPayment_internal(Amount, Gratuity, ref, inTable, new ResponseCallback() {
                        @Override
                        public void onResult(int error, boolean hasData, TransactionResult result) {
                            Log.v("sendPayment_loop", "onResult received");
                            // A missing result always becomes error -1; otherwise the inner
                            // callback's error is passed on unchanged.
                            error = result == null ? -1 : error;
                            SendResponseCallback(paymentcallback, true, error, hasData, result);
                        }
                    });
                } else {
                    SendResponseCallback(paymentcallback, true, -1, false, null);
                }
            }
        });
    }

    private ITransaction getTransaction(){
        // Fetches the SDK transaction object for mContext on each call; the done listeners call it
        // again to unregister themselves.
        return Transaction.getInstance(mContext);
    }

    protected void sendPayment_internal(final double Amount, final Double gratuity, final String ref, final boolean inTable, final ResponseCallback paymentcallback) {

        // Builds and starts one transaction on a new worker thread; the result arrives later
        // through the done listener, not from this method. The type follows the amount sign and
        // preauth setting: -25.0 gives type 20 and RETURN; 25.0 with a ticket and onlyPreAuth
        // Always gives 30 and PREAUTH; any other amount of zero or more gives 0 and SALE.
        CURRENT_PROCESS = new Thread(new Runnable() {
            @Override
            public void run() {

                // BigDecimal.valueOf uses the shortest decimal text of the double, so 12.1 is
                // sent as 12.1 rather than its exact binary expansion.
                TransactionInputData.Builder b = TransactionInputData.builder().setAmount(BigDecimal.valueOf(Amount)).setCurrency((long) mCurrency);

                // A negative amount marks a return, and the negative value is still the amount
                // sent.
                if (Amount < 0) {
                    b.setTransactionType(20);
                    OPERATION = "RETURN";
                } else  if (ticketpago != null) {
                    // OnlyTables also needs inTable to be true; without a ticketpago the sale path
                    // is taken whatever this setting is.
                    if (onlyPreAuth() == pEnum.preAuthEnum.Always || (onlyPreAuth() == pEnum.preAuthEnum.OnlyTables && inTable)) {
                        b.setTransactionType(30);
                        OPERATION = "PREAUTH";

                    } else {
                        b.setTransactionType(0);
                        OPERATION = "SALE";
                    }

                } else {
                    b.setTransactionType(0);
                    OPERATION = "SALE";
                }

                // Hyphens are removed, so "12-34-56" is sent as "123456"; a null reference stays
                // null and is passed as null to both ids.
                String refS = ref;
                if (refS != null)
                    refS=refS.replace("-", "");

                b.setTransactionId(refS);
                b.setInvoiceId(refS);

                // A single-entry payment-means list; voids set the same list, while post-auth
                // requests set none.
                ArrayList<Integer> arrayMeans=new ArrayList<Integer>();
                arrayMeans.add(Integer.valueOf(65536));
                b.setPaymentMeans(arrayMeans);


                TRANSACTIONID = refS;

                ITransaction transactions=getTransaction();
                // Passes error -1 with hasData true and the SDK result, then unregisters itself
                // through a fresh getTransaction call.
                final ITransactionDoneListener doneListener = new ITransactionDoneListener() {
                    @Override
                    public void onTransactionDone(TransactionResult transactionResult) {
                        SendResponseCallback(paymentcallback, true, -1, true, transactionResult);
                        getTransaction().unregisterTransactionDoneListener(this);
                    }
                };
                // Registered before start so that a result delivered right after start is not
                // missed.
                transactions.registerTransactionDoneListener(doneListener);

                try {

                    TransactionInputData ventaData = b.build();

                    // If the SDK refuses the request, the listener is removed and the callback
                    // gets -1 with no data, so the loop wrapper reports an error and the caller
                    // closes its dialog.
                    if (!transactions.start(ventaData).isRequestAccepted()) {
                        transactions.unregisterTransactionDoneListener(doneListener);
                        SendResponseCallback(paymentcallback, true, -1, false, null);
                        return;
                    }

                }catch (Exception e) {
                    // Covers build or start throwing, with the same cleanup and error report as a
                    // refused request.
                    transactions.unregisterTransactionDoneListener(doneListener);
                    SendResponseCallback(paymentcallback, true, -1, false, null);
                }
            }
        });
        CURRENT_PROCESS.start();

    }

    private void sendVoid(double currentTotal, String reference, cTicket.PaymentStructCommon pInfo, final ResponseCallback paymentcallback) {
        setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
        // Updates the dialog and hands over to sendVoid_loop.
        sendVoid_loop( currentTotal, reference, pInfo, paymentcallback);
    }

    private void sendVoid_loop(double currentTotal, String reference, cTicket.PaymentStructCommon pInfo, final ResponseCallback paymentcallback) {
        // Same subscription gate as sendPayment_loop: sendVoid_internal runs only after a
        // successful initApiManagement, and a missing result becomes -1.
        initApiManagement(new iApiManagementCallback() {
            @Override
            public void initialized(boolean success) {
                if (success) {
                    sendVoid_internal( currentTotal, reference, pInfo, new ResponseCallback() {
                        @Override
                        public void onResult(int error, boolean hasData, TransactionResult result) {
                            Log.v("sendVoid_loop", "onResult received");
                            error = result == null ? -1 : error;
                            SendResponseCallback(paymentcallback, true, error, hasData, result);
                        }
                    });
                } else {
                    SendResponseCallback(paymentcallback, true, -1, false, null);
                }
            }
        });

    }

    private void sendVoid_internal(double currentTotal, String reference, cTicket.PaymentStructCommon pInfo, final ResponseCallback paymentcallback) {

        // Starts a void on a worker thread. pInfo must not be null, since its infoExtra is read
        // before any try block. Only the type, payment means and invoice id are set on the
        // builder; no amount, currency or transaction id is sent.
        CURRENT_PROCESS = new Thread(new Runnable() {
            @Override
            public void run() {
                String strinfoExtra=pInfo.infoExtra;
                ingenicoInfoExtra parsedInfoExtra=null;

                // Parse errors, such as a null or non-JSON infoExtra, are printed and leave
                // parsedInfoExtra null.
                try {
                    Gson gson = new GsonBuilder().create();
                    parsedInfoExtra = gson.fromJson(new JSONObject(strinfoExtra).toString(),ingenicoInfoExtra.class);

                }catch(Exception e) {
                    e.printStackTrace();
                }

                // A stored amount such as "12,50" becomes 12.5, or 0 if it cannot be parsed.
                double originalCurrentTotal = getStringAmount(pInfo.transactionAmount);

                TransactionInputData.Builder b = TransactionInputData.builder();
                b.setTransactionType(2);
                OPERATION = "VOID";

                // The reference loses its hyphens as in sendPayment_internal and becomes both the
                // invoice id and TRANSACTIONID.
                String refS=reference;
                if (refS != null)
                    refS=refS.replace("-", "");

                ArrayList<Integer> arrayMeans=new ArrayList<Integer>();
                arrayMeans.add(Integer.valueOf(65536));
                b.setPaymentMeans(arrayMeans);

                b.setInvoiceId(refS);

                TRANSACTIONID = refS;

                ITransaction transactions=getTransaction();
                // Same listener pattern as sendPayment_internal: it is registered before start,
                // unregisters itself on completion, and is unregistered on refusal or exception.
                final ITransactionDoneListener doneListener = new ITransactionDoneListener() {
                    @Override
                    public void onTransactionDone(TransactionResult transactionResult) {
                        SendResponseCallback(paymentcallback, true, -1, true, transactionResult);
                        getTransaction().unregisterTransactionDoneListener(this);
                    }
                };
                transactions.registerTransactionDoneListener(doneListener);

                try {

                    TransactionInputData ventaData = b.build();

                    if (!transactions.start(ventaData).isRequestAccepted()) {
                        transactions.unregisterTransactionDoneListener(doneListener);
                        SendResponseCallback(paymentcallback, true, -1, false, null);
                        return;
                    }

                }catch (Exception e) {
                    transactions.unregisterTransactionDoneListener(doneListener);
                    SendResponseCallback(paymentcallback, true, -1, false, null);
                }
            }
        });
        CURRENT_PROCESS.start();

    }

    private void sendAdjust(double currentTotal, Double currentTip, String reference, cTicket.PaymentStructCommon pInfo, final ResponseCallback paymentcallback) {
        setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
        // Hands over to sendAdjust_loop; currentTip carries the adjustment passed in by
        // doPostAuth.
        sendAdjust_loop(currentTotal, currentTip, reference, pInfo, paymentcallback);            
    }

    private void sendAdjust_loop(double currentTotal, Double currentTip, String reference, cTicket.PaymentStructCommon pInfo, final ResponseCallback paymentcallback) {
        // Gated on initApiManagement like the other loops, and a missing result again becomes -1.
        initApiManagement(new iApiManagementCallback() {
            @Override
            public void initialized(boolean success) {
                if (success) {
                    sendAdjust_internal( currentTotal, currentTip, reference, pInfo, new ResponseCallback() {
                        @Override
                        public void onResult(int error, boolean hasData, TransactionResult result) {
                            Log.v("sendAdjust_loop", "onResult received");
                            error = result == null ? -1 : error;
                            SendResponseCallback(paymentcallback, true, error, hasData, result);
                        }
                    });
                } else {
                    SendResponseCallback(paymentcallback, true, -1, false, null);
                }
            }
        });

    }

    protected void sendAdjust_internal(final double Amount, final Double currentTip, final String reference, cTicket.PaymentStructCommon pInfo, final ResponseCallback paymentcallback) {

        // Sends type 32 with OPERATION set to POSTAUTH for Amount in mCurrency, with the
        // hyphen-free reference as both transaction and invoice id. Unlike payments and voids, no
        // payment-means list is set.
        CURRENT_PROCESS = new Thread(new Runnable() {
            @Override
            public void run() {

                // The same double-to-BigDecimal conversion as in sendPayment_internal
                // applies here.
                TransactionInputData.Builder b = TransactionInputData.builder().setAmount(BigDecimal.valueOf(Amount)).setCurrency((long) mCurrency);

                b.setTransactionType(32);
                    OPERATION = "POSTAUTH";

                String refS = reference;
                if (refS != null)
                    refS=refS.replace("-", "");

                b.setTransactionId(refS);
                b.setInvoiceId(refS);


                TRANSACTIONID = refS;

                ITransaction transactions=getTransaction();
                // Listener handling is the same as in sendPayment_internal.
                final ITransactionDoneListener doneListener = new ITransactionDoneListener() {
                    @Override
                    public void onTransactionDone(TransactionResult transactionResult) {
                        SendResponseCallback(paymentcallback, true, -1, true, transactionResult);
                        getTransaction().unregisterTransactionDoneListener(this);
                    }
                };
                transactions.registerTransactionDoneListener(doneListener);

                try {

                    TransactionInputData ventaData = b.build();

                    if (!transactions.start(ventaData).isRequestAccepted()) {
                        transactions.unregisterTransactionDoneListener(doneListener);
                        SendResponseCallback(paymentcallback, true, -1, false, null);
                        return;
                    }

                }catch (Exception e) {
                    transactions.unregisterTransactionDoneListener(doneListener);
                    SendResponseCallback(paymentcallback, true, -1, false, null);
                }
            }
        });
        CURRENT_PROCESS.start();

    }

//endregion

    @Override
    protected void requestScreenSignature() {

    }

    @Override
    public boolean mustSignOnScreen() {
        // No on-screen signature is collected for this terminal.
        return false;
    }

    @Override
    public boolean mustEmailVoucher() {
        return false;
    }


    @Override
    public boolean doCheck(Context activity, double iCurrentTotal, int currency){
        // Returns false without contacting the terminal.
        return false;
    }


    @Override
    public boolean doCancelCurrentOperation(Context activity){
        // Returns false without contacting the terminal, consistent with mAllowCancelTransaction
        // being set to false in the constructor.
        return false;

    }

    @Override
    public boolean doRefund(Context activity, double currentTotal, final int currency, final String pPayment, String pCurrency, sdTicketPago tPago) {

        // Returns false without contacting the terminal.
        return false;
    }

    /**
     * Maps a status to its constant name for transactionResultExtendedText. A null result gives
     * "General error", and a status not listed gives "TXN_STATUS_UNKNOWN".
     */
    protected String getResultTxt(TransactionResult r) {
        if (r!=null) {
            switch (r.getStatus()) {
                case TXN_STATUS_OK:
                    return "TXN_STATUS_OK";
                case TXN_STATUS_KO:
                    return "TXN_STATUS_KO";
                case TXN_STATUS_MOBILE:
                    return "TXN_STATUS_MOBILE";
                case TXN_STATUS_INVALID_INPUT_DATA:
                    return "TXN_STATUS_INVALID_INPUT_DATA";
                case TXN_STATUS_NOT_AUTHORIZED:
                    return "TXN_STATUS_NOT_AUTHORIZED";
                case TXN_STATUS_TXN_APPROVED:
                    return "TXN_STATUS_TXN_APPROVED";
                case TXN_STATUS_TXN_DECLINED:
                    return "TXN_STATUS_TXN_DECLINED";
                case TXN_STATUS_NO_MATCHING_METHOD:
                    return "TXN_STATUS_NO_MATCHING_METHOD";
                case TXN_STATUS_TXN_TERMINATED:
                    return "TXN_STATUS_TXN_TERMINATED";
                case TXN_STATUS_FUNCTION_NOT_IMPLEMENTED:
                    return "TXN_STATUS_FUNCTION_NOT_IMPLEMENTED";
                case TXN_STATUS_CARD_MUTE:
                    return "TXN_STATUS_CARD_MUTE";
                case TXN_STATUS_NO_PARAMETERS:
                    return "TXN_STATUS_NO_PARAMETERS";
                case TXN_STATUS_TXN_ABORTED:
                    return "TXN_STATUS_TXN_ABORTED";
                case TXN_STATUS_EXPIRED_CERTIFICATE:
                    return "TXN_STATUS_EXPIRED_CERTIFICATE";
                case TXN_STATUS_SERVICE_NOT_AVAILABLE:
                    return "TXN_STATUS_SERVICE_NOT_AVAILABLE";
                // This status maps to "TXN_ALREADY_CONNECTED", without the STATUS part, so any
                // text matching must use that form.
                case TXN_STATUS_ALREADY_CONNECTED:
                    return "TXN_ALREADY_CONNECTED";
                case TXN_STATUS_NOT_CONNECTED:
                    return "TXN_STATUS_NOT_CONNECTED";
                case TXN_STATUS_CARD_UNKNOWN:
                    return "TXN_STATUS_CARD_UNKNOWN";
                case TXN_STATUS_TXN_ONLINE_REQUEST:
                    return "TXN_STATUS_TXN_ONLINE_REQUEST";
                case TXN_STATUS_NO_CLESS_APPLICATION:
                    return "TXN_STATUS_NO_CLESS_APPLICATION";
                case TXN_STATUS_INTERNAL_ERROR:
                    return "TXN_STATUS_INTERNAL_ERROR";
                case TXN_STATUS_DATABASE_ERROR:
                    return "TXN_STATUS_DATABASE_ERROR";
                case TXN_STATUS_CARD_ERROR:
                    return "TXN_STATUS_CARD_ERROR";
                case TXN_STATUS_TXN_CARD_NOT_SUPPORTED:
                    return "TXN_STATUS_TXN_CARD_NOT_SUPPORTED";
                case TXN_STATUS_TXN_NO_CARD:
                    return "TXN_STATUS_TXN_NO_CARD";
                case TXN_STATUS_NOT_IN_PROGRESS:
                    return "TXN_STATUS_NOT_IN_PROGRESS";
                case TXN_STATUS_TXN_RESTART_A:
                    return "TXN_STATUS_TXN_RESTART_A";
                case TXN_STATUS_TXN_RESTART_B_COMM_ERROR:
                    return "TXN_STATUS_TXN_RESTART_B_COMM_ERROR";
                case TXN_STATUS_TXN_RESTART_B_DOUBLE_TAP:
                    return "TXN_STATUS_TXN_RESTART_B_DOUBLE_TAP";
                case TXN_STATUS_TXN_RESTART_B_SAME_METHOD:
                    return "TXN_STATUS_TXN_RESTART_B_SAME_METHOD";
                case TXN_STATUS_TXN_RESTART_B_OTHER:
                    return "TXN_STATUS_TXN_RESTART_B_OTHER";
                case TXN_STATUS_TXN_RESTART_B_TRY_AGAIN:
                    return "TXN_STATUS_TXN_RESTART_B_TRY_AGAIN";
                case TXN_STATUS_TXN_RESTART_C:
                    return "TXN_STATUS_TXN_RESTART_C";
                case TXN_STATUS_TXN_RESTART_C_SAME_METHOD:
                    return "TXN_STATUS_TXN_RESTART_C_SAME_METHOD";
                case TXN_STATUS_TXN_RESTART_D:
                    return "TXN_STATUS_TXN_RESTART_D";
                case TXN_STATUS_TXN_RESTART_CHIP:
                    return "TXN_STATUS_TXN_RESTART_CHIP";
                case TXN_STATUS_TXN_RESTART_SWIPE:
                    return "TXN_STATUS_TXN_RESTART_SWIPE";
                case TXN_STATUS_NOT_AVAILABLE:
                    return "TXN_STATUS_NOT_AVAILABLE";
                case TXN_STATUS_TXN_FALLBACK_ON_SWIPE:
                    return "TXN_STATUS_TXN_FALLBACK_ON_SWIPE";
                case TXN_STATUS_TXN_USE_CONTACT_INTERFACE:
                    return "TXN_STATUS_TXN_USE_CONTACT_INTERFACE";
                case TXN_STATUS_TXN_USE_CHIP_ONLY:
                    return "TXN_STATUS_TXN_USE_CHIP_ONLY";
                case TXN_STATUS_TXN_USE_SWIPE_ONLY:
                    return "TXN_STATUS_TXN_USE_SWIPE_ONLY";
                case TXN_STATUS_CARD_REMOVED:
                    return "TXN_STATUS_CARD_REMOVED";
                case TXN_STATUS_CARD_ALREADY_INSERTED:
                    return "TXN_STATUS_CARD_ALREADY_INSERTED";
                case TXN_STATUS_MISSING_DATA:
                    return "TXN_STATUS_MISSING_DATA";
                case TXN_STATUS_CARD_DATA_MISSING:
                    return "TXN_STATUS_CARD_DATA_MISSING";
                case TXN_STATUS_CARD_DATA_REDUNDANT:
                    return "TXN_STATUS_CARD_DATA_REDUNDANT";
                case TXN_STATUS_INVALID_COMPONENT_VERSION:
                    return "TXN_STATUS_INVALID_COMPONENT_VERSION";
                case TXN_STATUS_COMPONENT_NOT_LOADED:
                    return "TXN_STATUS_COMPONENT_NOT_LOADED";
                case TXN_STATUS_TXN_SUSPENDED:
                    return "TXN_STATUS_TXN_SUSPENDED";
                case TXN_STATUS_LIB_INTERFACE_ERROR:
                    return "TXN_STATUS_LIB_INTERFACE_ERROR";
                case TXN_STATUS_CLASE_NOT_LOADED:
                    return "TXN_STATUS_CLASE_NOT_LOADED";
                case TXN_STATUS_L1_INTERFACE_NOT_LOADED:
                    return "TXN_STATUS_L1_INTERFACE_NOT_LOADED";
                case TXN_STATUS_COMMUNICATION_ERROR:
                    return "TXN_STATUS_COMMUNICATION_ERROR";
                case TXN_STATUS_APPLICATION_BLOCKED:
                    return "TXN_STATUS_APPLICATION_BLOCKED";
                case TXN_STATUS_RNG_ERROR:
                    return "TXN_STATUS_RNG_ERROR";
                case TXN_STATUS_APP_UNEXPECTED_RETURN:
                    return "TXN_STATUS_APP_UNEXPECTED_RETURN";
                case TXN_STATUS_BAD_CARD_RESPONSE_FOLLOWING_RESELECTION:
                    return "TXN_STATUS_BAD_CARD_RESPONSE_FOLLOWING_RESELECTION";
                case TXN_STATUS_MUTEX_ERROR:
                    return "TXN_STATUS_MUTEX_ERROR";
                case TXN_STATUS_SEMAPHORE_ERROR:
                    return "TXN_STATUS_SEMAPHORE_ERROR";
                case TXN_STATUS_TXN_NOT_ALLOWED:
                    return "TXN_STATUS_TXN_NOT_ALLOWED";
                case TXN_STATUS_MUTEX_TIMEOUT:
                    return "TXN_STATUS_MUTEX_TIMEOUT";
                case TXN_STATUS_APP_INVALID_DATA:
                    return "TXN_STATUS_APP_INVALID_DATA";
                case TXN_STATUS_APP_MISSING_DATA:
                    return "TXN_STATUS_APP_MISSING_DATA";
                case TXN_STATUS_INVALID_OBJECT:
                    return "TXN_STATUS_INVALID_OBJECT";
                case TXN_STATUS_MEMORY:
                    return "TXN_STATUS_MEMORY";
                case TXN_STATUS_L1_NOT_OPENED:
                    return "TXN_STATUS_L1_NOT_OPENED";
                case TXN_STATUS_EP_PPR_NOT_EXECUTED:
                    return "TXN_STATUS_EP_PPR_NOT_EXECUTED";
                case TXN_STATUS_EP_NOT_LOADED:
                    return "TXN_STATUS_EP_NOT_LOADED";
                case TXN_STATUS_ABORTED:
                    return "TXN_STATUS_ABORTED";
                case TXN_STATUS_APDU_AFTER_MATCHED:
                    return "TXN_STATUS_APDU_AFTER_MATCHED";
                case TXN_STATUS_APDU_BEFORE_MATCHED:
                    return "TXN_STATUS_APDU_BEFORE_MATCHED";
                case TXN_STATUS_APDU_NOT_LOADED:
                    return "TXN_STATUS_APDU_NOT_LOADED";
                case TXN_STATUS_CARD_BLOCKED:
                    return "TXN_STATUS_CARD_BLOCKED";
                case TXN_STATUS_CARD_DATA_ERROR:
                    return "TXN_STATUS_CARD_DATA_ERROR";
                case TXN_STATUS_CONDITIONS_OF_USE_NOT_SATISFIED:
                    return "TXN_STATUS_CONDITIONS_OF_USE_NOT_SATISFIED";
                case TXN_STATUS_FINAL_SELECT_NOT_DONE:
                    return "TXN_STATUS_FINAL_SELECT_NOT_DONE";
                case TXN_STATUS_LOA_MATCHED:
                    return "TXN_STATUS_LOA_MATCHED";
                case TXN_STATUS_LOA_NOT_LOADED:
                    return "TXN_STATUS_LOA_NOT_LOADED";
                case TXN_STATUS_NO_ELIGIBLE_CRITERIA:
                    return "TXN_STATUS_NO_ELIGIBLE_CRITERIA";
                case TXN_STATUS_NOT_ALLOWED:
                    return "TXN_STATUS_NOT_ALLOWED";
                case TXN_STATUS_NOT_LOADED:
                    return "TXN_STATUS_NOT_LOADED";
                case TXN_STATUS_PPSE_APPLICATION_BLOCKED:
                    return "TXN_STATUS_PPSE_APPLICATION_BLOCKED";
                case TXN_STATUS_PPSE_MATCHED:
                    return "TXN_STATUS_PPSE_MATCHED";
                case TXN_STATUS_PPSE_NOT_FOUND:
                    return "TXN_STATUS_PPSE_NOT_FOUND";
                case TXN_STATUS_PPSE_UNEXPECTED_SW:
                    return "TXN_STATUS_PPSE_UNEXPECTED_SW";
                case TXN_STATUS_TECHNO_NOT_SUPPORTED:
                    return "TXN_STATUS_TECHNO_NOT_SUPPORTED";
                case TXN_STATUS_UNEXPECTED_SW:
                    return "TXN_STATUS_UNEXPECTED_SW";
                default:
                    return "TXN_STATUS_UNKNOWN";
            }
        }
        return "General error";
    }

    protected void ProcessResponse(int error, boolean hasData, TransactionResult paymentresponse){
        // Form used by post-auth and void; it passes false as the fourth argument.
        ProcessResponse(error,hasData,paymentresponse,false);
    }
    /**
     * Sets the base class result fields from an SDK result. A null result is PaymentError; an
     * aborted status is UserCancel, declined is Denied, and any other non-approved status is
     * PaymentError. These three non-approved cases return at once, leaving card fields and
     * onlyAuth from the previous transaction. Only an approved result fills the receipt fields
     * below.
     */
    protected void ProcessResponse(int error, boolean hasData, TransactionResult paymentresponse,boolean Adjust){

        if (paymentresponse==null) {
            transactionResult= PaymentResult.PaymentError;
            // Only this branch stores a translated text; the other branches store the key itself,
            // such as "PR_DENIED".
            transactionResultText=cCore.getMasterLanguageString("PR_ERROR");
            transactionResultExtendedText = "Undefined error";
        } else if (paymentresponse.getStatus()!= TransactionStatus.TXN_STATUS_TXN_APPROVED) {
            switch (paymentresponse.getStatus()) {
                case TXN_STATUS_TXN_ABORTED:
                        transactionResult = PaymentResult.UserCancel;
                        transactionResultText = "PR_CANCELLED";
                        transactionResultExtendedText = getResultTxt(paymentresponse);
                    return;
                case TXN_STATUS_TXN_DECLINED:
                        transactionResult = PaymentResult.Denied;
                        transactionResultText = "PR_DENIED";
                        transactionResultExtendedText = getResultTxt(paymentresponse);
                    return;
                default:
                        transactionResult = PaymentResult.PaymentError;
                        transactionResultText = "PR_ERROR";
                        transactionResultExtendedText = getResultTxt(paymentresponse);
                    return;
            }
        } else {
            transactionResult= PaymentResult.Success;
            transactionResultText="PR_APPROVED";
            transactionResultExtendedText="";
        }

        // Reached with a non-null result only when it was approved, because the other statuses
        // already returned.
        if (paymentresponse!=null) {
            // Read again so that a merchant or terminal id changed in configuration after
            // construction is reported.
            merchantID = getField("merchantId").value;
            terminalID = getField("terminalId").value;
            // Date and time come from the device clock when the result is processed, not from the
            // SDK.
            transactionStringDate = pBasics.getStrDateFromDate(new Date());
            transactionStringTime = pBasics.getStringFromTime(new Date());

            // Only the masked prefix is stored; no digits of the card number are appended.
            carholderNumber = "**** **** **** ";
            transactionAmount=String.valueOf(paymentresponse.getAuthorizedAmount());
            carholderExpires = paymentresponse.getExpirationDate();

            authCode = "";
            carholderName = "";
            referenceNumber = paymentresponse.getTransactionId();
            traceNumber = "";
            // Codes 0 to 13 map to names. A code outside that range leaves cardBrand as it was,
            // and a null brand sets it to an empty string.
            if (paymentresponse.getCardBrand()!=null)
                switch (paymentresponse.getCardBrand()) {
                    case 0 :{
                        cardBrand = "Debit";
                        break;
                    }

                    case 1 :{
                        cardBrand = "Visa";
                        break;
                    }

                    case 2 :{
                        cardBrand = "Mastercard";
                        break;
                    }

                    case 3 :{
                        cardBrand = "Amex";
                        break;
                    }

                    case 4 :{
                        cardBrand = "Diners club";
                        break;
                    }

                    case 5 :{
                        cardBrand = "Discover card";
                        break;
                    }

                    case 6 :{
                        cardBrand = "JCB";
                        break;
                    }

                    case 7 :{
                        cardBrand = "Union Pay";
                        break;
                    }

                    case 8 :{
                        cardBrand = "Other";
                        break;
                    }

                    case 9 :{
                        cardBrand = "Gift card";
                        break;
                    }

                    case 10 :{
                        cardBrand = "Cash";
                        break;
                    }

                    case 11 :{
                        cardBrand = "EBT Food stamp";
                        break;
                    }

                    case 12 :{
                        cardBrand = "EBT Cash bebefit";
                        break;
                    }

                    case 13 :{
                        cardBrand = "Paypal";
                        break;
                    }
                }
            else
                cardBrand ="";
            purchaseSequence = "";
            transactionType = "****";

            String strinfoExtra= null;

            // infoExtra carries only the operation, for example {"OPERATION":"SALE"}; Gson omits
            // null fields, so a null OPERATION gives {}. GetGratuity and sendVoid_internal parse
            // this JSON back.
            ingenicoInfoExtra c = new ingenicoInfoExtra();
            c.OPERATION = OPERATION;

            Gson gson = new GsonBuilder().create();
            strinfoExtra = gson.toJson(c,ingenicoInfoExtra.class);

            infoExtra = strinfoExtra;

            transactionSymbol = "$";
        }
        // Reached for approved and null results. onlyAuth ends true only when OPERATION contains
        // PREAUTH and none of SALE, POSTAUTH or RETURN. POSTAUTH does not contain PREAUTH, so a
        // post-auth leaves it false, and so does VOID.
        if (OPERATION!=null) {
            onlyAuth=false;
            if (OPERATION.toUpperCase().contains("PREAUTH"))
                this.onlyAuth=true;
            if (OPERATION.toUpperCase().contains("SALE"))
                this.onlyAuth=false;
            if (OPERATION.toUpperCase().contains("POSTAUTH"))
                this.onlyAuth=false;
            if (OPERATION.toUpperCase().contains("RETURN"))
                this.onlyAuth=false;
        } else
            onlyAuth=false;
    }

    /**
     * Returns the text of the first top-level element named key in a fragment of sibling elements:
     * key "B" in "<A>1</A><B>2</B>" gives "2". Nested elements are not searched. A parse error, or
     * a matching element with no child such as "<B/>", throws inside the try and yields "".
     */
    protected String findKeyInResponse(String response, String key) {
        // Envolver la respuesta en un elemento <root> para garantizar un documento XML bien formado
        String wrappedResponse = "<root>" + response + "</root>";

        // Convertir el String en una cadena de entrada XML
        ByteArrayInputStream inputStream = new ByteArrayInputStream(wrappedResponse.getBytes());

        try {
            // Crear un DocumentBuilderFactory
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

            // No admitir DOCTYPE ni entidades externas, si el parser lo permite
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (Exception e) {
            }

            // Crear un DocumentBuilder
            DocumentBuilder builder = factory.newDocumentBuilder();

            // Parsear el XML
            Document document = builder.parse(inputStream);

            // Obtener el nodo raíz
            Element root = document.getDocumentElement();

            // Obtener la lista de nodos hijos
            NodeList nodeList = root.getChildNodes();

            // Iterar sobre los nodos hijos
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);

                // Comprobar si el nodo tiene la clave de interés
                if (node.getNodeName().equals(key)) {
                    // Obtener y devolver el valor asociado a la clave
                    return node.getFirstChild().getNodeValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Si no se encontró la clave, devolver una cadena vacía
        return "";
    }

    protected String getSequenceNo() {
        // Reads the stored sequence number from a private preferences file and returns the
        // built-in default when none has been saved; setSequenceNo writes the same key.
        SharedPreferences spsdPOS = psCommon.context.getSharedPreferences("PAX",Context.MODE_PRIVATE);
        return spsdPOS.getString("pax_sequenceno", "0010010010");
    }

    protected void setSequenceNo(String numSeq) {
        SharedPreferences spsdPOS = psCommon.context.getSharedPreferences("PAX",Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = spsdPOS.edit();
        spe.putString("pax_sequenceno", numSeq);
        // commit writes the value synchronously before returning.
        spe.commit();
    }

    @Override
    public String getConfigurationHelpCaption(String aField) {
        return "Ayuda___CONFIGURACIONIGNC";
    }

    @Override
    protected String getFieldHeader() {
        return "IGNC_";
    }

    @Override
    protected void beforeClosing() {

    }

    @Override
    protected void doInternalManualPayment(final String pCCNum, final String pDate, final String pCCV, final String pCurrentCurrency) {

    }

    public static boolean isConfigurable(final String exporterID) {
        // Returns true for any exporterID.
        return true;
    }

    public static boolean isForSingleTerminal(final String exporterID) {
        // Returns true for any exporterID.
        return true;
    }

    public static boolean isCloseInBatchAvailable(final String exporterID) {
        // Returns true for any exporterID.
        return true;
    }

    @Override
    public boolean doManualPayment(Context activity, double currentTotal, int currency, sdTicketPago ticketpago){
        // Manual card entry is refused, matching mAllowManual being set to false in the
        // constructor.
        return false;
    }

    @Override
    public String getOptionMenuText(String key){
        return "INGENICO";
    }

    @Override
    public String getOptionMenuImage(String key){
        return "a_menu_ingenico";
    }

    @Override
    public boolean doBatchPostAuth(Context activity, boolean CloseBatch){

        return false;
    }

    @Override
    public String getConfigurationCaption(String index){
        // Returns the caption key untranslated, whatever index is.
        return "ConfiguracionParametrosIGNC";
    }

    /**
     * Empty here; onDismissDialog calls it each time the dialog closes, so a subclass can release
     * the device there.
     */
    protected void deviceDisconnect() {
    }

    /**
     * Receives the subscription outcome, which initApiManagement delivers on the main thread in
     * each of its paths.
     */
    interface iApiManagementCallback {
        void initialized(boolean success);
    }

    /**
     * A native method that is implemented by the 'native-ico-lib' native library,
     * which is packaged with this application.
     */
    native String stringFromJNI();

    /**
     * JSON shape of infoExtra: ProcessResponse writes it, and GetGratuity and sendVoid_internal
     * read it back.
     */
    public class ingenicoInfoExtra {
        /**
         * Copied from the outer OPERATION field when an approved or empty result is processed.
         */
        public String OPERATION;
    }

}
