/*
 * Drives card payments through a separate Android app named by the package string, launching it
 * with Intents carrying action codes V (sale), A (void) and C (close) and turning the returned
 * extras into the payment fields of cExporterPaymentSkeleton. Each public operation shows the
 * status dialog, calls a send* chain, and finishes through PrefetchExporterPaymentCallBackResult
 * or ExporterPaymentCallBackResult. Each chain has three layers: the outer method sets dialog
 * text, the _loop method normalises the requestID, and the _internal method builds the Intent on a
 * new worker thread. Results come back through the callback set with
 * setPaymentGategayIntentResultCallback and are moved onto the main looper by
 * SendResponseCallback. The worker threads write the shared OPERATION field, and ProcessResponse
 * reads it afterwards to fill infoExtra and onlyAuth.
 */
package com.zenvatix.siodroid.exporters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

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
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Payment exporter for device code TEF00023. Manual entry, cancellation, refunds, checks and batch
 * post-auth all return false. Sale, void, close and a device test are supported, and post-auth is
 * accepted but always ends in an error.
 */
public class cExporterLARO extends cExporterPaymentSkeleton {

    /**
     * Set on the worker thread once the external app has been launched ("SALE" for payments,
     * "VOID" for voids and closes), then read by ProcessResponse.
     */
    protected String OPERATION;
    protected boolean sendPayment_internal_reint;
    /**
     * Detail text for the last result. ProcessResponse sets it, and doAutoPayment passes it on
     * with transactionResult.
     */
    public String transactionResultExtendedText = "";
    public String TAG = "cExporterLARO";
    /**
     * The worker thread of the most recent send*_internal call. Each new operation replaces it, so
     * it refers only to the latest one.
     */
    protected Thread CURRENT_PROCESS = null;

    /**
     * Manual card entry and cancelling a running operation are turned off for this device.
     */
    public cExporterLARO(String pDeviceID, String pTag) {
        super(pDeviceID, pTag);
        mAllowManual = false;
        mAllowCancelTransaction = false;
    }

    /**
     * Returns "0" on every path. The infoExtra JSON is parsed into laroInfoExtra, but the parsed
     * value does not change the result. A parse failure prints the stack trace and also returns
     * "0", and so does a null InfoPayment.
     */
    @Override
    public String GetGratuity(cTicket.PaymentStructCommon InfoPayment) {

        if (InfoPayment != null) {
            String infoextra = InfoPayment.infoExtra;
            Gson gson = new GsonBuilder().create();
            try {
                JSONObject obj = new JSONObject(infoextra);
                laroInfoExtra vric = gson.fromJson(obj.toString(), laroInfoExtra.class);
                return "0";
            } catch (Exception error) {
                error.printStackTrace();
                return "0";
            }
        } else {
            return "0";
        }
    }

    /**
     * DecimalFormat uses the default locale, so a comma locale gives 12.5 → "12,50", which the
     * replace turns into "12.50". Any exception falls through to the "0.00" fallback.
     */
    protected String getAmountString(double pAmount) {
        DecimalFormat format = new DecimalFormat("0.00");
        try {
            String resfr = format.format(pAmount);
            if (resfr != null)
                return resfr.replace(',', '.');
        } catch (Exception error) {
        }
        return "0.00";
    }

    /**
     * Converts to cents by multiplying by 100, and the cast to long truncates the fraction, e.g.
     * 12.5 → 1250.
     */
    protected long getAmountFromTotal(double pAmount) {
        return (long) (pAmount * 100);
    }

    /**
     * Inverse of getAmountFromTotal: dividing cents by 100 in double arithmetic, e.g. 1250 → 12.5.
     */
    protected double getTotalFromAmount(long pAmount) {
        double res = pAmount;
        res = res / 100;
        return res;
    }

    /**
     * Only the exact device code TEF00023 selects this exporter.
     */
    public static boolean isInstanciable(String pDEVICECODE) {
        if (pBasics.isEquals("TEF00023", pDEVICECODE))
            return true;
        else
            return false;
    }

    @Override
    public pEnum.preAuthEnum onlyPreAuth() {
        return pEnum.preAuthEnum.Never;
    }

    @Override
    public boolean isCloseable() {
        return true;
    }

    /**
     * Always true, whatever device code is passed.
     */
    public static boolean isCloseInBatchAvailable(String pDEVICECODE) {
        return true;
    }

    /**
     * Manual payments are not offered, matching mAllowManual = false in the constructor.
     */
    @Override
    public boolean doManualPayment(Context pContext, final double pAmount, final int pCurrency, final sdTicketPago pTicketpago) {
        return false;
    }

    @Override
    protected void doInternalManualPayment(String pCardNumber, String pExpires, String pCVV, String pHolder) {
    }

    /**
     * Returns true at once. The outcome appears later in a message box when sendTestCommand
     * replies on the main thread.
     */
    @Override
    public boolean doTest(Context pContext, final double pAmount, final int pCurrency) {
        showDialog();
        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);
        // Both overloads close the dialog first. The String overload adds the reply text under the
        // found/not-found message.
        sendTestCommand(new ResponseCallback() {
            @Override
            public void onResult(int requestID, boolean result, Intent data) {
                dismissDialog();
                if (result)
                    pMessage.ShowMessage(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("PAYMENT_DEVICE_FOUND"), pEnum.MensajeKind.Information);
                else
                    pMessage.ShowMessage(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"), pEnum.MensajeKind.Error);
            }

            @Override
            public void onResult(int requestID, boolean result, String data) {
                dismissDialog();
                if (result)
                    pMessage.ShowMessage(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("PAYMENT_DEVICE_FOUND") + "\n" + data, pEnum.MensajeKind.Information);
                else
                    pMessage.ShowMessage(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND") + "\n" + data, pEnum.MensajeKind.Error);
            }
        });
        return true;
    }

    /**
     * Records the ticket, currency and total before starting the sale, so ProcessResponse can
     * later report mAmount as transactionAmount.
     */
    @Override
    public boolean doAutoPayment(Context pContext, final double pAmount, final Double pGratuity, final int pCurrency, final boolean inTable, final String pOtherData, final sdTicketPago pTicketpago) {

        ticketpago = pTicketpago;
        // A currency of -1 means "not given" and is replaced by getDefaultCurrency().
        mCurrency = (pCurrency == -1) ? getDefaultCurrency() : pCurrency;
        this.mAmount = pAmount;
        // mAmount includes the gratuity, e.g. 20.0 + 2.5 = 22.5. sendPayment_internal adds the
        // same gratuity to the amount it sends, so both totals match.
        if (pGratuity != null)
            this.mAmount += pGratuity;

        showDialog();
        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);

        // The original pAmount and pGratuity are passed separately. sendPayment_internal sums them
        // itself.
        sendPayment(pAmount, pGratuity, pOtherData, inTable, new ResponseCallback() {
            @Override
            public void onResult(int requestID, boolean result, Intent data) {
                dismissDialog();
                ProcessResponse(requestID, result, data, inTable);
                // A missing result Intent takes the overload with the extra true flag.
                // ProcessResponse has already set PaymentError for a null Intent.
                if (data != null) {
                    PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, requestID);

                } else {
                    PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, requestID, true);
                }
            }

            // The String path is used when the app cannot be found or the activity result code is
            // not -1. It always reports PaymentError with the reply text.
            @Override
            public void onResult(int requestID, boolean result, String data) {
                dismissDialog();
                PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, data, requestID, true);
            }
        });

        return true;
    }

    @Override
    public boolean doCheck(Context pContext, final double pAmount, final int pCurrency) {
        return false;
    }

    @Override
    public boolean doBatchPostAuth(Context pContext, final boolean showdialog) {
        return false;
    }

    @Override
    public boolean doCancelCurrentOperation(Context pContext) {
        return false;
    }

    /**
     * Stores the ticket, currency and post-auth amount plus tip, then calls sendAdjust.
     * sendAdjust_internal always replies on the String path with false, so this method always ends
     * with PaymentError and an empty text.
     */
    @Override
    public boolean doPostAuth(Context pContext, double pPostAuthAmount, double pTip, final int pCurrency, String pPaymentReference, cTicket.PaymentStructCommon InfoPayment, final sdTicketPago pTicketpago, final boolean showdialog) {
        ticketpago = pTicketpago;
        mCurrency = (pCurrency == -1) ? getDefaultCurrency() : pCurrency;
        this.mAmount = pPostAuthAmount;
        this.mAmount += pTip;
        if (showdialog) {
            showDialog();
            setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_ADJUSTING"), StatusKind.Normal);
            setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_ADJUSTING"), StatusKind.Normal);
        }
        // In the Intent overload the dialog is closed only if it was shown. The String overload
        // calls dismissDialog without checking showdialog.
        sendAdjust(pPostAuthAmount, pTip, pPaymentReference, InfoPayment, new ResponseCallback() {
            @Override
            public void onResult(int requestID, boolean result, Intent data) {
                if (showdialog)
                    dismissDialog();
                ProcessResponse(requestID, result, data);
                PrefetchExporterPaymentCallBackResult(transactionResult, "", requestID, true);
            }
            @Override
            public void onResult(int requestID, boolean result, String data) {
                dismissDialog();
                PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, data, requestID, true);
            }
        });
        return true;
    }

    @Override
    public boolean doRefund(Context pContext, double pAmount, final int pCurrency, String pPaymentReference, String pReason, final sdTicketPago pTicketpago) {
        return false;
    }

    /**
     * Like the sale flow, but the app is identified by InfoPayment.referenceNumber, so InfoPayment
     * must not be null.
     */
    @Override
    public boolean doVoid(Context pContext, double pTicketAmount, int pCurrency, String pPaymentReference, cTicket.PaymentStructCommon InfoPayment, final sdTicketPago pTicketpago) {
        ticketpago = pTicketpago;
        mCurrency = (pCurrency == -1) ? getDefaultCurrency() : pCurrency;
        this.mAmount = pTicketAmount;
        // When a ticket is present, its amount replaces pTicketAmount, going through float before
        // being stored in the double mAmount.
        if (pTicketpago != null)
            this.mAmount = pTicketpago.getImporte().floatValue();
        showDialog();
        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_VOIDING"), StatusKind.Normal);
        setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_VOIDING"), StatusKind.Normal);
        sendVoid(this.mAmount, pPaymentReference, InfoPayment, new ResponseCallback() {
            @Override
            public void onResult(int requestID, boolean result, Intent data) {
                dismissDialog();
                // The Intent overload is reached only when the activity result code was -1, and
                // sendVoid_internal always passes requestID -1 there, so this branch reports
                // Success. No response extras are read for a void.
                if (requestID == -1)
                    PrefetchExporterPaymentCallBackResult(PaymentResult.Success, "", requestID, true);
                else
                    PrefetchExporterPaymentCallBackResult(PaymentResult.Denied, "", requestID, true);
            }

            @Override
            public void onResult(int requestID, boolean result, String data) {
                dismissDialog();
                PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, data, requestID, true);
            }
        });
        return true;
    }

    /**
     * Asks the external app to close the batch (action "C"). It reports through
     * ExporterPaymentCallBackResult, not the Prefetch variant used by sale and void.
     */
    @Override
    public void doClose(Context pContext) {
        showDialog();
        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_CLOSING"), StatusKind.Normal);
        setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_CLOSING"), StatusKind.Normal);
        sendClose(new ResponseCallback() {
            @Override
            public void onResult(int requestID, boolean result, Intent data) {
                dismissDialog();
                // As with void, the Intent overload only arrives with requestID -1, so it maps to
                // Success. Failures come through the String overload as MessageError.
                if (requestID == -1)
                    ExporterPaymentCallBackResult(PaymentResult.Success, "", requestID);
                else
                    ExporterPaymentCallBackResult(PaymentResult.MessageError, "", requestID);
            }

            @Override
            public void onResult(int requestID, boolean result, String data) {
                dismissDialog();
                ExporterPaymentCallBackResult(PaymentResult.MessageError, data, requestID);
            }
        });
    }

    @Override
    protected Boolean isPaymentEnabled(Context pcontext) {
        return true;
    }

    @Override
    public String getConfigurationCaption(String pDEVICECODE) {
        return "ConfiguracionParametrosLARO";
    }

    @Override
    public String getConfigurationCaption() {
        return cCore.getMasterLanguageString("ConfiguracionParametrosLARO");
    }

    @Override
    public String getConfigurationHelpContent(String pDEVICECODE) {
        return cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Datacap);
    }

    @Override
    public String getConfigurationHelpCaption(String pDEVICECODE) {
        return "Ayuda___CONFIGURACIONLARO";
    }

    /**
     * The stored switch value "S" turns on on-screen signing. Anything else, including the default
     * "N", turns it off.
     */
    @Override
    public boolean mustSignOnScreen() {
        return (pBasics.isEquals("S", getField("signOnScreen").value));
    }

    /**
     * Maps the printVoucher combo value: "S" → Standalone, "N" → Never, "C" → Embedded. Any other
     * value, including empty, falls back to Never. The field's default is "S".
     */
    @Override
    public pEnum.printVoucherEnum mustPrintVoucher() {
        if (pBasics.isEquals("S", getField("printVoucher").value))
            return pEnum.printVoucherEnum.Standalone;
        else if (pBasics.isEquals("N", getField("printVoucher").value))
            return pEnum.printVoucherEnum.Never;
        else if (pBasics.isEquals("C", getField("printVoucher").value))
            return pEnum.printVoucherEnum.Embedded;
        else
            return pEnum.printVoucherEnum.Never;
    }

    @Override
    public boolean mustEmailVoucher() {
        return (false);
    }

    @Override
    protected void requestScreenSignature() {
    }

    @Override
    protected void onDismissDialog() {
        deviceDisconnect();
    }

    @Override
    public String getOptionMenuImage(String pDEVICECODE) {
        return "a_menu_laro";
    }

    @Override
    public String getOptionMenuText(String pDEVICECODE) {
        return "LARO";
    }

    public static boolean isForSingleTerminal(String pDEVICECODE) {
        return true;
    }

    @Override
    protected String getFieldHeader() {
        return "LARO_";
    }

    /**
     * Declares the editable terminal parameters. Their values are read with getField(name).value,
     * for example userID and password, which go into every Intent.
     */
    @Override
    protected void defineFields() {
        pEnum.EditorKindEnum kind;

        kind = pEnum.EditorKindEnum.ComboBox;
        // Passes the arguments in the order addField takes them: name, editor kind, two numbers,
        // translated caption, a selector or domain key, a flag, a storage key, the variable class,
        // the default value and a final flag.
        addField("printVoucher", kind, 3, 200, cCore.getMasterLanguageString("EXP_TRX_PrintVoucher"), "DM_PRINTVOUCHER_SELECTOR", false, "PRINTVOUCHER", variableClassEnum.Terminal, "S", true);

        kind = pEnum.EditorKindEnum.ComboBox;
        addField("onlyPreAuth", kind, 3, 200, cCore.getMasterLanguageString("EXP_TRX_OnlyPreAuth"), "DM_POSTAUTH_NEVER_SELECTOR", false, "ONLYPREAUTH", variableClassEnum.Terminal, "S", true);

        kind = pEnum.EditorKindEnum.Switch;
        addField("signOnScreen", kind, 4, 100, cCore.getMasterLanguageString("EXP_TRX_SignOnScreen"), "DM_SINO", false, "SIGNONSCREEN", variableClassEnum.Terminal, "N", true);

        kind = pEnum.EditorKindEnum.Switch;
        addField("emailVoucher", kind, 4, 100, cCore.getMasterLanguageString("EXP_TRX_EmailVoucher"), "DM_SINO", false, "EMAILVOUCHER", variableClassEnum.Terminal, "N", true);

        kind = pEnum.EditorKindEnum.Switch;
        addField("emvPromptGratuity", kind, 4, 150, cCore.getMasterLanguageString("EXP_TRX_EmvPromptGratuity"), "DM_SINO", false, "EMVPROMPTGRATUITY", variableClassEnum.Terminal, "S", true);

        kind = pEnum.EditorKindEnum.ComboBox;
        addField("defaultCurrency", kind, 5, 200, cCore.getMasterLanguageString("EXP_TRX_CurrencyCode"), "DM_PAYMENT_CURRENCY", false, "DEFAULTCURRENCY", variableClassEnum.Terminal, "", true);

        kind = pEnum.EditorKindEnum.Edit;
        addField("userID", kind, 6, 200, cCore.getMasterLanguageString("EXP_TRX_USERID"), "DM_NOMBRE_60", false, "USERID", variableClassEnum.Terminal, "", true);

        kind = pEnum.EditorKindEnum.Edit;
        addField("password", kind, 6, 200, cCore.getMasterLanguageString("EXP_TRX_PASSWORD"), "DM_PASSWORD_100A", false, "PASSWORD", variableClassEnum.Terminal, "", true);

        kind = pEnum.EditorKindEnum.Edit;
        addField("footer", kind, 7, 350, cCore.getMasterLanguageString("EXP_TRX_FreeFooter"), "DM_MEMO", false, "DEFAULTFOOTER", variableClassEnum.Terminal, "", true);

        kind = pEnum.EditorKindEnum.Button;
        addField("testButton", kind, 9, 180, cCore.getMasterLanguageString("EXP_TRX_GetTerminalStatus"), "", false, "", variableClassEnum.Terminal, "", true);
        kind = pEnum.EditorKindEnum.Button;
        addField("closeButton", kind, 9, 180, cCore.getMasterLanguageString("EXP_TRX_CloseTransactions"), "", false, "", variableClassEnum.Terminal, "", true);


        // Loads the stored values only after every field is declared, so that saved settings
        // replace the defaults given above.
        loadParameters();
        // If no currency is stored, it is set to "978" and saved right away, so later loads find a
        // value.
        if (!pBasics.isNotNullAndEmpty(getField("defaultCurrency").value)) {
            getField("defaultCurrency").value = "978";
            saveParameters();
        }

        boolean isBeta = psCommon.currentPragma.ISBETA;
    }

    /**
     * Two-channel reply: the Intent overload carries the external app's result data, and the
     * String overload carries a message, such as a not-found key or an error text.
     */
    public interface ResponseCallback {
        void onResult(int requestID, boolean result, Intent data);

        void onResult(int requestID, boolean result, String data);
    }

    /**
     * Delivers the Intent reply. With pAssureInMainThread false it calls back on the current
     * thread. Otherwise it calls directly when already on the main looper, or posts a Runnable to
     * a main-looper Handler. A null callback is ignored.
     */
    protected void SendResponseCallback(final ResponseCallback callback, boolean pAssureInMainThread, final int requestID, final boolean result, final Intent data) {
        if (callback != null) {
            // UI code in the callbacks, such as dismissDialog and ShowMessage, relies on this
            // switch to the main thread when called from worker threads.
            if (!pAssureInMainThread)
                callback.onResult(requestID, result, data);
            else if (Looper.myLooper() == Looper.getMainLooper())
                callback.onResult(requestID, result, data);
            else
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(requestID, result, data);
                    }
                });
        }
    }

    /**
     * Same dispatch rules as the Intent version, for String replies.
     */
    protected void SendResponseCallback(final ResponseCallback callback, boolean pAssureInMainThread, final int requestID, final boolean result, final String data) {
        if (callback != null) {
            if (!pAssureInMainThread)
                callback.onResult(requestID, result, data);
            else if (Looper.myLooper() == Looper.getMainLooper())
                callback.onResult(requestID, result, data);
            else
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(requestID, result, data);
                    }
                });
        }
    }

    /**
     * Wraps the test so both reply kinds are delivered to the caller on the main thread.
     */
    private void sendTestCommand(final ResponseCallback pCallBack) {
        sendTestCommand_internal(false, new ResponseCallback() {
            @Override
            public void onResult(int requestID, boolean result, Intent data) {
                SendResponseCallback(pCallBack, true, requestID, result, data);
            }

            @Override
            public void onResult(int requestID, boolean result, String data) {
                SendResponseCallback(pCallBack, true, requestID, result, data);
            }
        });
    }


    /**
     * Only checks that the external app can be launched. It starts no activity and replies with
     * requestID 0. Missing app → false with "LARO_LIBRARY_NOT_FOUND", found → true with the
     * translated ready message.
     */
    protected void sendTestCommand_internal(final boolean pAssureInMainThread, final ResponseCallback pCallBack) {
        Thread pThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launch activity. That null is the "device not found" signal.
                Intent myIntent = mContext.getPackageManager().getLaunchIntentForPackage("com.laro.coolpoint");
                if (myIntent == null) {
                    SendResponseCallback(pCallBack, true, 0, false, "LARO_LIBRARY_NOT_FOUND");
                    return;
                }
                String message = cCore.getMasterLanguageString("PAX_READY_CARD");
                // This runs on the new thread, so the reply always goes through
                // SendResponseCallback with the main-thread flag set.
                SendResponseCallback(pCallBack, true, 0, true, message);
            }
        });
        pThread.start();
    }

    /**
     * Updates the dialog to the transaction stage before the external app takes over the screen.
     */
    protected void sendPayment(double pAmount, Double pGratuity, String pPaymentReference, boolean inTable, final ResponseCallback pCallBack) {
        setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
        sendPayment_loop(pAmount, pGratuity, pPaymentReference, inTable, pCallBack);
    }

    /**
     * A null result Intent forces requestID to -1, so callers see the same ID whether or not the
     * app returned data. String replies pass through unchanged.
     */
    protected void sendPayment_loop(double pAmount, Double pGratuity, String pPaymentReference, boolean inTable, final ResponseCallback pCallBack) {
        sendPayment_internal(pAmount, pGratuity, pPaymentReference, inTable, new ResponseCallback() {
            @Override
            public void onResult(int requestID, boolean result, Intent data) {
                // requestID is a parameter copy, so overwriting it here affects only this call.
                if (data == null)
                    requestID = -1;
                SendResponseCallback(pCallBack, true, requestID, result, data);
            }

            @Override
            public void onResult(int requestID, boolean result, String data) {
                SendResponseCallback(pCallBack, true, requestID, result, data);
            }
        });
    }

    /**
     * Runs on a new thread stored in CURRENT_PROCESS. Launches the external app for result with
     * request code 8100 and action "V", then waits for the gateway callback.
     */
    protected void sendPayment_internal(final double Amount, final Double Gratuity, final String pPaymentData, boolean inTable, final ResponseCallback pCallBack) {
        CURRENT_PROCESS = new Thread(new Runnable() {
            @Override
            public void run() {
                double amount = Amount;
                // Sums amount and gratuity, e.g. 20.0 + 2.5 → 22.5, sent as REQUEST_AMOUNT "22.5".
                if (Gratuity != null)
                    amount = amount + Gratuity;
                Intent intent = mContext.getPackageManager().getLaunchIntentForPackage("com.laro.coolpoint");
                if (intent == null) {
                    SendResponseCallback(pCallBack, true, -1, false, "LARO_LIBRARY_NOT_FOUND");
                    return;
                }
                // Clears the flags carried by the launch Intent (it comes with the new-task flag),
                // so the started activity can return its result to this activity.
                intent.setFlags(0);
                // The US number format always uses '.' for decimals. It also groups thousands and
                // keeps at most three fraction digits, e.g. 1234.5 → "1,234.5".
                intent.putExtra("REQUEST_AMOUNT", NumberFormat.getInstance(Locale.US).format(amount));
                intent.putExtra("REQUEST_USERNAME", getField("userID").value);
                intent.putExtra("REQUEST_USERPASSWORD", getField("password").value);
                // Action code "V" selects a sale. Void uses "A" and close uses "C".
                intent.putExtra("REQUEST_ACTION", "V");
                ((AppCompatActivity) mContext).startActivityForResult(intent, 8100);
                // The host is expected to hand the activity result to this callback. ResultCode -1
                // is Activity.RESULT_OK, and any other code becomes the String reply
                // "INVALID_PAYMENT_RESULTCODE".
                setPaymentGategayIntentResultCallback(new iPaymentGategayIntentResultCallback() {
                    @Override
                    public void onResult(int ResultCode, Intent data) {
                        // Clears the registered callback before replying, so a later activity
                        // result is not routed to this finished sale.
                        setPaymentGategayIntentResultCallback(null);
                        if (ResultCode == -1) {
                            SendResponseCallback(pCallBack, true, -1, true, data);
                        } else {
                            SendResponseCallback(pCallBack, true, -1, false, psCommon.getMasterLanguageString("INVALID_PAYMENT_RESULTCODE"));
                        }
                    }
                });
                // Set after the launch and the callback registration, on this worker thread.
                // ProcessResponse reads it later when building infoExtra.
                OPERATION = "SALE";
            }
        });
        CURRENT_PROCESS.start();
    }

    /**
     * Same stage as sendPayment: updates the dialog text, then runs the void chain.
     */
    private void sendVoid(double Amount, String pPaymentData, cTicket.PaymentStructCommon InfoPayment, final ResponseCallback pCallBack) {
        setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
        sendVoid_loop(Amount, pPaymentData, InfoPayment, pCallBack);
    }

    /**
     * Same requestID normalisation as sendPayment_loop: a null Intent becomes -1.
     */
    private void sendVoid_loop(double Amount, String pPaymentData, cTicket.PaymentStructCommon InfoPayment, final ResponseCallback pCallBack) {
        sendVoid_internal(Amount, pPaymentData, InfoPayment, new ResponseCallback() {
            @Override
            public void onResult(int requestID, boolean result, Intent data) {
                if (data == null)
                    requestID = -1;
                SendResponseCallback(pCallBack, true, requestID, result, data);
            }

            @Override
            public void onResult(int requestID, boolean result, String data) {
                SendResponseCallback(pCallBack, true, requestID, result, data);
            }
        });
    }

    /**
     * Runs on a new thread and sends action "A" with the invoice taken from
     * InfoPayment.referenceNumber. Result handling is the same as for sales, except the callback
     * is cleared after replying.
     */
    private void sendVoid_internal(double Amount, String pPaymentData, final cTicket.PaymentStructCommon InfoPayment, final ResponseCallback pCallBack) {
        CURRENT_PROCESS = new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = mContext.getPackageManager().getLaunchIntentForPackage("com.laro.coolpoint");
                if (intent == null) {
                    SendResponseCallback(pCallBack, true, -1, false, "LARO_LIBRARY_NOT_FOUND");
                    return;
                }
                intent.setFlags(0);
                // The invoice stored on the original payment identifies which transaction the
                // external app should cancel.
                intent.putExtra("REQUEST_INVOICE", InfoPayment.referenceNumber);
                intent.putExtra("REQUEST_USERNAME", getField("userID").value);
                intent.putExtra("REQUEST_USERPASSWORD", getField("password").value);
                intent.putExtra("REQUEST_ACTION", "A");
                ((AppCompatActivity) mContext).startActivityForResult(intent, 8100);
                setPaymentGategayIntentResultCallback(new iPaymentGategayIntentResultCallback() {
                    @Override
                    public void onResult(int ResultCode, Intent data) {
                        // Success passes the result Intent on with true. Any other result code
                        // becomes the translated invalid-result message.
                        if (ResultCode == -1)
                            SendResponseCallback(pCallBack, true, -1, true, data);
                        else
                            SendResponseCallback(pCallBack, true, -1, false, psCommon.getMasterLanguageString("INVALID_PAYMENT_RESULTCODE"));
                        // Cleared after the reply has been sent, unlike the sale path, which
                        // clears before replying.
                        setPaymentGategayIntentResultCallback(null);
                    }
                });
                OPERATION = "VOID";
            }
        });
        CURRENT_PROCESS.start();
    }

    /**
     * Entry for batch closing: sets the dialog text, then starts the close chain.
     */
    private void sendClose(final ResponseCallback pCallBack) {
        setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
        sendClose_loop(pCallBack);
    }

    /**
     * Same normalisation as the other _loop methods: a null Intent turns into requestID -1.
     */
    private void sendClose_loop(final ResponseCallback pCallBack) {
        sendClose_internal(new ResponseCallback() {
            @Override
            public void onResult(int requestID, boolean result, Intent data) {
                if (data == null)
                    requestID = -1;
                SendResponseCallback(pCallBack, true, requestID, result, data);
            }

            @Override
            public void onResult(int requestID, boolean result, String data) {
                SendResponseCallback(pCallBack, true, requestID, result, data);
            }
        });
    }

    /**
     * Like sendVoid_internal, but only credentials and action "C" are sent, with no amount or
     * invoice.
     */
    private void sendClose_internal(final ResponseCallback pCallBack) {
        CURRENT_PROCESS = new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = mContext.getPackageManager().getLaunchIntentForPackage("com.laro.coolpoint");
                if (intent == null) {
                    SendResponseCallback(pCallBack, true, -1, false, "LARO_LIBRARY_NOT_FOUND");
                    return;
                }
                intent.setFlags(0);
                intent.putExtra("REQUEST_USERNAME", getField("userID").value);
                intent.putExtra("REQUEST_USERPASSWORD", getField("password").value);
                // "C" is the close action. This flow labels OPERATION "VOID", so ProcessResponse
                // would treat it like a void.
                intent.putExtra("REQUEST_ACTION", "C");
                ((AppCompatActivity) mContext).startActivityForResult(intent, 8100);
                // Lambda form of the same result handler: -1 forwards the Intent as success, any
                // other code sends the error text, then the callback is cleared.
                setPaymentGategayIntentResultCallback((ResultCode, data) -> {
                    if (ResultCode == -1)
                        SendResponseCallback(pCallBack, true, -1, true, data);
                    else
                        SendResponseCallback(pCallBack, true, -1, false, psCommon.getMasterLanguageString("INVALID_PAYMENT_RESULTCODE"));
                    setPaymentGategayIntentResultCallback(null);
                });
                OPERATION = "VOID";
            }
        });
        CURRENT_PROCESS.start();
    }

    /**
     * Same dialog stage as the other operations, followed by the adjust chain, which always fails.
     */
    private void sendAdjust(double Amount, Double pGratuity, String pPaymentData, cTicket.PaymentStructCommon InfoPayment, final ResponseCallback pCallBack) {
        setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
        sendAdjust_loop(Amount, pGratuity, pPaymentData, InfoPayment, pCallBack);
    }

    /**
     * Kept the same shape as the other _loop methods, although sendAdjust_internal only ever
     * replies on the String path.
     */
    private void sendAdjust_loop(double Amount, Double pGratuity, String pPaymentData, cTicket.PaymentStructCommon InfoPayment, final ResponseCallback pCallBack) {
        sendAdjust_internal(Amount, pGratuity, pPaymentData, InfoPayment, new ResponseCallback() {
            @Override
            public void onResult(int requestID, boolean result, Intent data) {
                if (data == null)
                    requestID = -1;
                SendResponseCallback(pCallBack, true, requestID, result, data);
            }

            @Override
            public void onResult(int requestID, boolean result, String data) {
                SendResponseCallback(pCallBack, true, requestID, result, data);
            }
        });
    }

    // Adjustments are not supported by this device; always reports failure.
    protected void sendAdjust_internal(final double Amount, final Double pGratuity, final String pPaymentData, final cTicket.PaymentStructCommon InfoPayment, final ResponseCallback pCallBack) {
        CURRENT_PROCESS = new Thread(new Runnable() {
            @Override
            public void run() {
                SendResponseCallback(pCallBack, true, -1, false, "");
            }
        });
        CURRENT_PROCESS.start();
    }

    /**
     * Convenience overload used by doPostAuth, with inTable defaulting to false.
     */
    protected void ProcessResponse(int requestID, boolean Result, Intent data) {
        ProcessResponse(requestID, Result, data, false);
    }

    /**
     * Turns the external app's result Intent into transactionResult and its texts. On success it
     * also copies the card and transaction extras into the inherited fields, and finally sets
     * onlyAuth from OPERATION.
     */
    protected void ProcessResponse(int requestID, boolean Result, Intent intent, boolean inTable) {

        // A null Intent means no data came back. It is reported as PaymentError with translated
        // generic texts, and the success block below is skipped.
        if (intent == null) {
            transactionResult = PaymentResult.PaymentError;
            transactionResultText = cCore.getMasterLanguageString("PR_ERROR");
            transactionResultExtendedText = cCore.getMasterLanguageString("UNDEFINED_ERROR");
        } else {
            String REQUEST_ACTION = intent.getStringExtra("RESPONSE_ACTION");
            String RESPONSECODE = intent.getStringExtra("RESPONSE_CODE");
            String RESPONSEDESCRIPTION = intent.getStringExtra("RESPONSE_CODEDESCRIPTION");
            // "00" = approved, "WR" = cancelled by the user, anything else = denied
            switch (RESPONSECODE) {
                case ("00"):
                    transactionResult = PaymentResult.Success;
                    transactionResultText = "PR_APPROVED";
                    transactionResultExtendedText = "";
                    break;
                case ("WR"):
                    transactionResult = PaymentResult.UserCancel;
                    transactionResultText = "PR_CANCELLED";
                    transactionResultExtendedText = RESPONSEDESCRIPTION;
                    break;
                default:
                    transactionResult = PaymentResult.MessageError;
                    transactionResultText = "PR_DENIED";
                    transactionResultExtendedText = RESPONSEDESCRIPTION;
                    break;
            }
        }
        // The success branch records the current date and time as the transaction time, not a time
        // sent by the external app.
        if (transactionResult == PaymentResult.Success) {
            transactionStringDate = pBasics.getStrDateFromDate(new Date());
            transactionStringTime = pBasics.getStringFromTime(new Date());
            // The RESPONSE_* extras are copied as-is. Any extra that is absent leaves its field
            // null. Expiry and holder name are not returned and are set to empty.
            carholderNumber = intent.getStringExtra("RESPONSE_MASKEDPAN");
            referenceNumber = intent.getStringExtra("RESPONSE_INVOICE");
            merchantID = intent.getStringExtra("RESPONSE_MERCHANTID");
            terminalID = intent.getStringExtra("RESPONSE_TERMINALID");
            authCode = intent.getStringExtra("RESPONSE_AUTH");
            traceNumber = intent.getStringExtra("RESPONSE_SYSTEMTRACENUMBER");
            carholderExpires = "";
            carholderName = "";
            // transactionAmount comes from mAmount set by the caller, e.g. 22.5 → "22.5", not from
            // the app's response.
            transactionAmount = String.valueOf(mAmount);
            entryMethod = intent.getStringExtra("RESPONSE_ENTRYMODECHARACTER");
            AID = intent.getStringExtra("RESPONSE_AID");
            RRN = intent.getStringExtra("RESPONSE_RRN");
            // infoExtra stores only OPERATION as JSON, e.g. {"OPERATION":"SALE"}. GetGratuity
            // parses this same structure.
            laroInfoExtra ie = new laroInfoExtra();
            ie.OPERATION = OPERATION;
            infoExtra = new GsonBuilder().create().toJson(ie, laroInfoExtra.class);
            transactionSymbol = "$";
        }

        // onlyAuth ends true only when OPERATION contains "PREAUTH" and none of "SALE", "POSTAUTH"
        // or "RETURN". The values set in this class, "SALE" and "VOID", both give false.
        if (OPERATION != null) {
            onlyAuth = false;
            if (OPERATION.toUpperCase().contains("PREAUTH"))
                onlyAuth = true;
            if (OPERATION.toUpperCase().contains("SALE"))
                onlyAuth = false;
            if (OPERATION.toUpperCase().contains("POSTAUTH"))
                onlyAuth = false;
            if (OPERATION.toUpperCase().contains("RETURN"))
                onlyAuth = false;
        } else {
            onlyAuth = false;
        }
    }

    /**
     * JSON shape for infoExtra, written by ProcessResponse and read by GetGratuity through Gson.
     */
    public class laroInfoExtra {
        public String OPERATION;
    }

    /**
     * Returns the text of the first direct child element named key, e.g. "<A>1</A><B>2</B>" with
     * key "B" → "2". Nested elements are not searched.
     */
    protected String findKeyInResponse(String pReceipt, String key) {
        // Wrapping the input in a root element lets several top-level elements parse as one
        // document.
        pReceipt = "<root>" + pReceipt + "</root>";
        InputStream is = new ByteArrayInputStream(pReceipt.getBytes());

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Reject DOCTYPE declarations to avoid external entity resolution, where the parser supports it
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (Exception ignored) {
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(is);

            Element rootElement = doc.getDocumentElement();
            NodeList group = rootElement.getChildNodes();
            for (int i = 0; i < group.getLength(); i++) {
                Node groupItem = group.item(i);
                // An element with no child content has no first child, which raises an exception.
                // That is caught below and gives "".
                if (groupItem.getNodeName().equals(key))
                    return groupItem.getFirstChild().getNodeValue();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned when nothing matches or when parsing fails.
        return "";
    }

    protected void deviceDisconnect() {
    }

    /**
     * Reads the stored sequence number from the "PAX" preferences file, or the default constant
     * when none has been saved.
     */
    protected String getSequenceNo() {
        SharedPreferences app_preferences = psCommon.context.getSharedPreferences("PAX", Context.MODE_PRIVATE);
        return app_preferences.getString("pax_sequenceno", "0010010010");
    }

    /**
     * commit() writes synchronously, so the new value is on disk before the method returns.
     */
    protected void setSequenceNo(String pValue) {
        SharedPreferences app_preferences = psCommon.context.getSharedPreferences("PAX", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = app_preferences.edit();
        editor.putString("pax_sequenceno", pValue);
        editor.commit();
    }

    /**
     * Always true, so the configuration editor is offered for every device code.
     */
    public static boolean isConfigurable(String pDEVICECODE) {
        return true;
    }

    /**
     * Nothing needs releasing before close, since each operation's state lives in its own thread
     * and callback.
     */
    @Override
    protected void beforeClosing() {

    }


}
