/*
 * Connects the point-of-sale payment flow to a cloud card gateway: it signs on through
 * LanriTecApi, then posts JSON sale, void and adjust requests with basic authentication and maps
 * each reply onto the base class's transaction fields. Each public operation opens the progress
 * dialog and starts a worker thread. The outcome comes back through a ResponseCallback, which
 * SendResponseCallback moves to the main thread. ProcessResponse must run before
 * PrefetchExporterPaymentCallBackResult, since it fills transactionResult. The static
 * httpPostMaster holds the POST in flight so a dialog cancel can abort it, and doPost turns that
 * abort into status 9998.
 */
package com.zenvatix.siodroid.exporters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanritec.sdk.api.LanriTecApi;
import com.lanritec.sdk.api.user.SignOnRequest;
import com.lanritec.sdk.api.user.SignOnResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum.EditorKindEnum;
import com.zenvatix.siobase.common.pEnum.MensajeKind;
import com.zenvatix.siobase.common.pEnum.preAuthEnum;
import com.zenvatix.siobase.common.pEnum.printVoucherEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket.PaymentStructCommon;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/**
 * Built with the base class's group and key filters. The inner request and response classes are
 * non-static so their constructors can read this instance's merchant, terminal and device
 * settings.
 */
public class cExporterEVOPAYMENTS extends cExporterPaymentSkeleton {

    /**
     * Reset to false by each sale, void and adjust entry point.
     */
    private boolean mTest = false;

    /**
     * Holds the worker thread most recently started by sendPayment_internal, sendVoid_internal or
     * sendAdjust_internal; each start replaces the previous reference without waiting for that
     * thread.
     */
    Thread CURRENT_PROCESS = null;

    /**
     * Static, so it is shared by every instance. It is null whenever no POST is running.
     */
    static HttpPost httpPostMaster = null;

    /**
     * One endpoint serves all three gateway operations; sale, void and adjust differ only in the
     * TranCode and fields of the JSON body, not in the URL.
     */
    String HOST_ADRESS = "https://trancloud.dsipscs.com/ProcessEMVTransaction/";

    /**
     * Passes both filters to the base class and clears mAllowManual; doManualPayment below also
     * returns false.
     */
    public cExporterEVOPAYMENTS(String groupFilter, String keyFilter) {
        super(groupFilter, keyFilter);
        mAllowManual = false;
    }

    @Override
    protected void cancelDialogAction() {
        // Acts only while a POST is running; a cancel during sign-on, or before the POST starts,
        // finds httpPostMaster null and does nothing.
        if (httpPostMaster != null) {
            try {
                // The flag must be set before abort: when the aborted execute fails, doPost's
                // general catch reads USER_CANCEL_FLAG to report 9998 instead of 9999, then clears
                // it, so each cancel is counted once. Any exception from abort is swallowed.
                setUSER_CANCEL_FLAG();
                httpPostMaster.abort();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Checks that the gateway can be reached by running only the sign-on step. It returns true at
     * once, and the found or not-found message appears later on the main thread from the callback.
     */
    @Override
    public boolean doTest(Context context, double amount, int currency) {
        showDialog();

        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);

        sendResetSignal(new ResponseCallback() {
            @Override
            public void onResult(int lastErrorCode, boolean lastResult, Object lastResponse) {
                // The progress dialog is dismissed before the message box opens; lastResult is
                // true only when LanriTecApi.signOn reported success.
                dismissDialog();
                if (lastResult) {
                    pMessage.ShowMessage(mContext,
                            cCore.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.getMasterLanguageString("PAYMENT_DEVICE_FOUND"),
                            MensajeKind.Information);
                } else {
                    pMessage.ShowMessage(mContext,
                            cCore.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"),
                            MensajeKind.Error);
                }
            }
        });
        return true;
    }

    /**
     * Runs the same sign-on probe and shows the same messages as doTest.
     */
    @Override
    public boolean doCheck(Context context, double amount, int currency) {
        showDialog();

        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);

        sendResetSignal(new ResponseCallback() {
            @Override
            public void onResult(int lastErrorCode, boolean lastResult, Object lastResponse) {
                dismissDialog();
                if (lastResult) {
                    pMessage.ShowMessage(mContext,
                            cCore.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.getMasterLanguageString("PAYMENT_DEVICE_FOUND"),
                            MensajeKind.Information);
                } else {
                    pMessage.ShowMessage(mContext,
                            cCore.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"),
                            MensajeKind.Error);
                }
            }
        });
        return true;
    }

    /**
     * Order of work: sign-on, sale POST, a second sign-on, then this callback on the main thread.
     * A currency of -1 selects getDefaultCurrency(). Returns true as soon as the thread starts;
     * the real outcome reaches the base class through PrefetchExporterPaymentCallBackResult.
     */
    @Override
    public boolean doAutoPayment(Context context, final double mAmount, Double gratuity, int currency, final boolean inTable, final String reference, sdTicketPago ticketpago) {
        this.ticketpago = ticketpago;

        mCurrency = currency == -1 ? getDefaultCurrency() : currency;
        this.mAmount = mAmount;
        mTest = false;

        showDialog();
        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);

        // gratuity may be null, which lets sendPayment_internal send "Prompt" when prompting is
        // enabled; a non-zero value is sent as a fixed amount and zero is left out.
        sendPayment(mAmount, gratuity, reference,
                new ResponseCallback() {
                    @Override
                    public void onResult(int lastErrorCode, boolean lastResult, Object lastResponse) {
                        dismissDialog();
                        // inTable reaches ProcessResponse as imTable and matters only when
                        // onlyPreAuth() is OnlyTables.
                        ProcessResponse(lastErrorCode, lastResult, lastResponse, inTable);
                        // Must follow ProcessResponse, which sets the transactionResult passed
                        // here.
                        PrefetchExporterPaymentCallBackResult(transactionResult, "", 0);
                    }
                });

        return true;
    }

    /**
     * Formats with two decimals and a dot separator in any default locale: 12.5 becomes "12.50",
     * and where the locale writes "12,50" the comma is replaced. DecimalFormat rounds half-even,
     * so 0.125 gives "0.12". If formatting throws, "0.00" is returned.
     */
    protected String getAmountString(double amount) {
        DecimalFormat formatterEUR;
        String result;

        formatterEUR = new DecimalFormat("0.00");

        try {

            result = formatterEUR.format(amount);

            if (result != null) {
                // The pattern has no grouping separator, so the only comma that can appear is the
                // decimal one and replacing it cannot merge digit groups.
                result = result.replace(',', '.');
                return result;
            }
        } catch (Exception e) {
        }

        result = "0.00";

        return result;
    }

    /**
     * Adjusts an approved sale. total is boxed and passed as sendAdjust's Gratuity, so a total of
     * 0 makes sendAdjust_internal answer locally with the stored sale data and make no POST. The
     * dialog is shown and dismissed only when showdialog is true, but the adjust runs either way.
     */
    @Override
    public boolean doPostAuth(Context context, double mAmount, final double total, int currency, String reference, final PaymentStructCommon infoPayment, sdTicketPago ticketpago, boolean showdialog) {
        this.ticketpago = ticketpago;

        mCurrency = currency == -1 ? getDefaultCurrency() : currency;
        this.mAmount = mAmount;
        mTest = false;

        if (showdialog) {
            showDialog();
            setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_ADJUSTING"), StatusKind.Normal);
            setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_ADJUSTING"), StatusKind.Normal);
        }

        // No sign-on runs before the adjust; sendAdjust goes straight to the worker thread.
        sendAdjust(mAmount, total, reference, infoPayment,
                new ResponseCallback() {
                    @Override
                    public void onResult(int lastErrorCode, boolean lastResult, Object lastResponse) {
                        if (showdialog) {
                            dismissDialog();
                        }
                        // The two-argument ProcessResponse passes imTable as false; the adjust
                        // branch does not read it.
                        ProcessResponse(lastErrorCode, lastResult, lastResponse);
                        PrefetchExporterPaymentCallBackResult(transactionResult, "", 0, true);
                    }
                });

        return true;
    }

    /**
     * Voids the sale described by infoPayment: its referenceNumber, authCode, transactionAmount
     * and the RecordNo and AcqRefData kept in infoExtra go into the request, while reference
     * becomes InvoiceNo. No sign-on precedes the void.
     */
    @Override
    public boolean doVoid(Context context, double mAmount, int currency, String reference, final PaymentStructCommon infoPayment, sdTicketPago ticketpago) {
        this.ticketpago = ticketpago;

        mCurrency = currency == -1 ? getDefaultCurrency() : currency;
        this.mAmount = mAmount;
        mTest = false;

        showDialog();

        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_VOIDING"), StatusKind.Normal);
        setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_VOIDING"), StatusKind.Normal);

        sendVoid(mAmount, reference, infoPayment,
                new ResponseCallback() {
                    @Override
                    public void onResult(int lastErrorCode, boolean lastResult, Object lastResponse) {
                        dismissDialog();
                        ProcessResponse(lastErrorCode, lastResult, lastResponse);
                        PrefetchExporterPaymentCallBackResult(transactionResult, "", 0, true);
                    }
                });

        return true;
    }

    /**
     * Reports enabled without checking any setting.
     */
    @Override
    protected Boolean isPaymentEnabled(Context context) {
        return true;
    }

    /**
     * deviceDisconnect has an empty body in this class, so closing only dismisses the dialog
     * unless a subclass overrides it.
     */
    @Override
    protected void beforeClosing() {
        // Clear Dialog control    
        dismissDialog();

        deviceDisconnect();
    }


    @Override
    protected void requestScreenSignature() {
        showDialogSignature();
    }

    @Override
    public boolean mustSignOnScreen() {
        // True only for the value "S"; any other value, including an empty one, means no on-screen
        // signature.
        return pBasics.isEquals("S", getField("signOnScreen").value);
    }

    /**
     * Both switches must be "S": the client-wide TIPS_ACTIVATED setting and this terminal's
     * emvPromptGratuity field. sendPayment_internal reads this only when no gratuity amount was
     * given.
     */
    public boolean promptForGratuity() {

        if (!pBasics.isEquals("S", gsConfigData.GetConfig("CLNT", "TIPS_ACTIVATED"))) {
            return false;
        }

        return pBasics.isEquals("S", getField("emvPromptGratuity").value);
    }

    /**
     * Maps printVoucher codes: "S" to Standalone, "N" to Never, "C" to Embedded; any other value,
     * such as an empty one, also gives Never. getField is looked up again for each comparison.
     */
    @Override
    public printVoucherEnum mustPrintVoucher() {
        if (pBasics.isEquals("S", getField("printVoucher").value)) {
            return printVoucherEnum.Standalone;
        }
        if (pBasics.isEquals("N", getField("printVoucher").value)) {
            return printVoucherEnum.Never;
        }
        if (pBasics.isEquals("C", getField("printVoucher").value)) {
            return printVoucherEnum.Embedded;
        }

        return printVoucherEnum.Never;
    }

    /**
     * Maps "S" to Always, "N" to Never and "T" to OnlyTables, with Never for unknown values.
     * ProcessResponse calls it only for an approved sale that carried no gratuity.
     */
    @Override
    public preAuthEnum onlyPreAuth() {
        if (pBasics.isEquals("S", getField("onlyPreAuth").value)) {
            return preAuthEnum.Always;
        }
        if (pBasics.isEquals("N", getField("onlyPreAuth").value)) {
            return preAuthEnum.Never;
        }
        if (pBasics.isEquals("T", getField("onlyPreAuth").value)) {
            return preAuthEnum.OnlyTables;
        }

        return preAuthEnum.Never;
    }

    /**
     * True only when the emailVoucher switch is "S".
     */
    @Override
    public boolean mustEmailVoucher() {
        return pBasics.isEquals("S", getField("emailVoucher").value);
    }

    /**
     * Calls deviceDisconnect, whose body is empty here, so dismissing the dialog has no further
     * effect in this class.
     */
    @Override
    protected void onDismissDialog() {
        deviceDisconnect();
    }

    /**
     * Returns the Gratuity stored in the payment's infoExtra JSON, for example "1.50" from
     * {"Gratuity":"1.50"}. Returns "0" when infoPayment is null or the text fails to parse; when
     * the JSON parses but has no Gratuity key, the result is null.
     */
    @Override
    public String GetGratuity(PaymentStructCommon infoPayment) {
        if (infoPayment != null) {
            String result = "0";
            String InfoExtra = infoPayment.infoExtra;
            Gson gson = new GsonBuilder().create();
            try {
                // Parsing with JSONObject first makes malformed text throw here, where the catch
                // keeps the "0" default, before Gson maps the text onto datacapInfoExtra.
                JSONObject json = new JSONObject(InfoExtra);
                datacapInfoExtra sInfoExtra = gson.fromJson(json.toString(), datacapInfoExtra.class);
                result = sInfoExtra.Gratuity;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        } else {
            return "0";
        }
    }

    /**
     * Convenience overload for void and adjust replies, which never take the table-dependent
     * pre-auth path.
     */
    protected void ProcessResponse(int statusCode, boolean resp, Object lastResponse) {
        ProcessResponse(statusCode, resp, lastResponse, false);
    }

    /**
     * Maps a gateway answer onto the transaction fields the base class reads. A 9998 code wins
     * over any response. CmdStatus is compared ignoring case: ERROR, APPROVED, DECLINED and
     * DECLINED OFFLINE are recognised, and anything else becomes PaymentError. When lastResponse
     * is null or not one of the three response types, no branch runs and transactionResult is
     * ConnectionError, as on a new instance.
     */
    protected void ProcessResponse(int statusCode, boolean resp, Object lastResponse, boolean imTable) {
        // Bypass user cancel
        if (statusCode == 9998) {
            // 9998 comes from doPost when a dialog cancel aborted the POST. This early return
            // leaves every card field from an earlier result as it was.
            transactionResult = PaymentResult.UserCancel;
            transactionResultText = cCore.getMasterLanguageString("USER_CANCELLED");
            return;
        }

        // Clearing the text here means a ConnectionError carries an empty message, as for a failed
        // sign-on (code 200, null response) or a timeout (9999, null response).
        transactionResult = PaymentResult.ConnectionError;
        transactionResultText = "";

        // Sale reply. The outcome is decided by RStream.CmdStatus, read without regard to case.
        if (lastResponse instanceof PadTransactionResponse) {
            PadTransactionResponse lanriTecPadResetResponse = (PadTransactionResponse) lastResponse;
            // Merchant and terminal IDs come from this terminal's settings. Date and time are the
            // device clock at processing time in the default locale's short style, not the
            // gateway's Date and Time fields.
            merchantID = getMerchantID();
            terminalID = getTerminalID();
            transactionStringDate = String.format(
                    "%s",
                    DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(new Date())
            );
            transactionStringTime = String.format(
                    "%s",
                    DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(new Date())
            );

            if (lanriTecPadResetResponse != null) {
                // Example: DSIXReturnCode "X" and TextResponse "Y" give the PR_ERROR text, a
                // space, "X", a line break and "Y".
                if (pBasics.isEqualsIgnoreCase("ERROR", lanriTecPadResetResponse.RStream.CmdStatus)) {
                    transactionResult = PaymentResult.PaymentError;
                    transactionResultText = cCore.getMasterLanguageString("PR_ERROR") + " " + lanriTecPadResetResponse.RStream.DSIXReturnCode + "\n" + lanriTecPadResetResponse.RStream.TextResponse;
                    return;
                }

                if (pBasics.isEqualsIgnoreCase("APPROVED", lanriTecPadResetResponse.RStream.CmdStatus)) {
                    transactionResult = PaymentResult.Success;
                    transactionResultText = cCore.getMasterLanguageString("PR_APPROVED");

                    // Only an approved reply fills the card fields. Expiry and holder name are
                    // cleared, and the gateway's AcqRefData is kept both as purchaseSequence and
                    // inside infoExtra.
                    carholderNumber = lanriTecPadResetResponse.RStream.AcctNo;
                    transactionAmount = lanriTecPadResetResponse.RStream.Purchase;
                    carholderExpires = "";
                    authCode = lanriTecPadResetResponse.RStream.AuthCode;
                    carholderName = "";

                    referenceNumber = lanriTecPadResetResponse.RStream.RefNo;
                    traceNumber = lanriTecPadResetResponse.RStream.UserTrace;

                    cardBrand = lanriTecPadResetResponse.RStream.CardType;
                    purchaseSequence = lanriTecPadResetResponse.RStream.AcqRefData;
                    entryMethod = lanriTecPadResetResponse.RStream.EntryMethod;

                    transactionType = lanriTecPadResetResponse.RStream.TranCode;
                    // The currency symbol is the fixed "$" for every approval, whatever mCurrency
                    // holds.
                    transactionSymbol = "$";

                    // A non-zero gratuity marks the sale as final, so onlyAuth stays false.
                    // Example: Gratuity "2.00" parses to 2.0, isFinalAuth is true and
                    // onlyPreAuth() is not consulted; with a null or empty Gratuity the setting
                    // decides.
                    boolean isFinalAuth = pBasics.isNotNullAndEmpty(lanriTecPadResetResponse.RStream.Gratuity) && Double.valueOf(lanriTecPadResetResponse.RStream.Gratuity) != 0;
                    // Reset before the switch so that a final sale, or an OnlyTables setting
                    // outside a table, ends with false rather than a value left from an earlier
                    // transaction.
                    onlyAuth = false;
                    if (!isFinalAuth) {
                        switch (onlyPreAuth()) {
                            case Always:
                                onlyAuth = true;
                                break;
                            case Never:
                                onlyAuth = false;
                                break;
                            case OnlyTables:
                                // imTable comes from doAutoPayment's inTable; the two-argument
                                // overload always passes false.
                                if (imTable) {
                                    onlyAuth = true;
                                }
                                break;
                        }
                    }


                    // A later void or adjust reads these three values back from infoExtra, so this
                    // JSON shape must stay in step with datacapInfoExtra and with the readers in
                    // GetGratuity, sendVoid_internal and sendAdjust_internal.
                    datacapInfoExtra InfoExtra = new datacapInfoExtra();
                    InfoExtra.AcqRefData = lanriTecPadResetResponse.RStream.AcqRefData;
                    InfoExtra.Gratuity = lanriTecPadResetResponse.RStream.Gratuity;
                    InfoExtra.RecordNo = lanriTecPadResetResponse.RStream.RecordNo;

                    Gson gson = new GsonBuilder().create();
                    // Produces text such as {"AcqRefData":"a","Gratuity":"2.00","RecordNo":"r"};
                    // with Gson's default settings any null field is left out.
                    infoExtra = gson.toJson(InfoExtra, datacapInfoExtra.class);

                    return;
                }
                // DECLINED and DECLINED OFFLINE give the same Denied result and PR_DENIED text.
                if (pBasics.isEqualsIgnoreCase("DECLINED", lanriTecPadResetResponse.RStream.CmdStatus)) {
                    transactionResult = PaymentResult.Denied;
                    transactionResultText = cCore.getMasterLanguageString("PR_DENIED");

                    return;
                }
                if (pBasics.isEqualsIgnoreCase("DECLINED OFFLINE", lanriTecPadResetResponse.RStream.CmdStatus)) {
                    transactionResult = PaymentResult.Denied;
                    transactionResultText = cCore.getMasterLanguageString("PR_DENIED");

                    return;
                }

                // Any other CmdStatus value ends as PaymentError with only the PR_ERROR text and
                // no gateway detail.
                transactionResult = PaymentResult.PaymentError;
                transactionResultText = cCore.getMasterLanguageString("PR_ERROR");
            } else {

                transactionResult = PaymentResult.PaymentError;
                transactionResultText = cCore.getMasterLanguageString("PR_ERROR");
            }
        }

        // Void reply, handled like the sale branch except that onlyAuth is not assigned, so it
        // keeps its previous value.
        if (lastResponse instanceof PadVoidResponse) {
            PadVoidResponse lanriTecPadResetResponse = (PadVoidResponse) lastResponse;
            merchantID = getMerchantID();
            terminalID = getTerminalID();
            transactionStringDate = String.format(
                    "%s",
                    DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(new Date())
            );
            transactionStringTime = String.format(
                    "%s",
                    DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(new Date())
            );

            if (lanriTecPadResetResponse != null) {
                if (pBasics.isEqualsIgnoreCase("ERROR", lanriTecPadResetResponse.RStream.CmdStatus)) {
                    transactionResult = PaymentResult.PaymentError;
                    transactionResultText = cCore.getMasterLanguageString("PR_ERROR") + " " + lanriTecPadResetResponse.RStream.DSIXReturnCode + "\n" + lanriTecPadResetResponse.RStream.TextResponse;
                    return;
                }

                if (pBasics.isEqualsIgnoreCase("APPROVED", lanriTecPadResetResponse.RStream.CmdStatus)) {
                    transactionResult = PaymentResult.Success;
                    transactionResultText = cCore.getMasterLanguageString("PR_APPROVED");

                    carholderNumber = lanriTecPadResetResponse.RStream.AcctNo;
                    transactionAmount = lanriTecPadResetResponse.RStream.Purchase;
                    carholderExpires = "";
                    authCode = lanriTecPadResetResponse.RStream.AuthCode;
                    carholderName = "";

                    referenceNumber = lanriTecPadResetResponse.RStream.RefNo;
                    traceNumber = lanriTecPadResetResponse.RStream.UserTrace;

                    cardBrand = lanriTecPadResetResponse.RStream.CardType;
                    purchaseSequence = lanriTecPadResetResponse.RStream.AcqRefData;
                    entryMethod = lanriTecPadResetResponse.RStream.EntryMethod;

                    transactionType = lanriTecPadResetResponse.RStream.TranCode;
                    transactionSymbol = "$";

                    // infoExtra is overwritten with the RecordNo, AcqRefData and Gratuity returned
                    // for the void.
                    datacapInfoExtra InfoExtra = new datacapInfoExtra();
                    InfoExtra.AcqRefData = lanriTecPadResetResponse.RStream.AcqRefData;
                    InfoExtra.Gratuity = lanriTecPadResetResponse.RStream.Gratuity;
                    InfoExtra.RecordNo = lanriTecPadResetResponse.RStream.RecordNo;

                    Gson gson = new GsonBuilder().create();
                    infoExtra = gson.toJson(InfoExtra, datacapInfoExtra.class);

                    return;
                }
                if (pBasics.isEqualsIgnoreCase("DECLINED", lanriTecPadResetResponse.RStream.CmdStatus)) {
                    transactionResult = PaymentResult.Denied;
                    transactionResultText = cCore.getMasterLanguageString("PR_DENIED");

                    return;
                }
                if (pBasics.isEqualsIgnoreCase("DECLINED OFFLINE", lanriTecPadResetResponse.RStream.CmdStatus)) {
                    transactionResult = PaymentResult.Denied;
                    transactionResultText = cCore.getMasterLanguageString("PR_DENIED");

                    return;
                }

                transactionResult = PaymentResult.PaymentError;
                transactionResultText = cCore.getMasterLanguageString("PR_ERROR");
            } else {

                transactionResult = PaymentResult.PaymentError;
                transactionResultText = cCore.getMasterLanguageString("PR_ERROR");
            }
        }

        // Adjust reply. When sendAdjust_internal built this answer locally, its fields were copied
        // from the stored payment, so this branch writes the same card data back.
        if (lastResponse instanceof PadAdjustResponse) {
            PadAdjustResponse lanriTecPadResetResponse = (PadAdjustResponse) lastResponse;
            merchantID = getMerchantID();
            terminalID = getTerminalID();
            transactionStringDate = String.format(
                    "%s",
                    DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(new Date())
            );
            transactionStringTime = String.format(
                    "%s",
                    DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(new Date())
            );

            if (lanriTecPadResetResponse != null) {
                if (pBasics.isEqualsIgnoreCase("ERROR", lanriTecPadResetResponse.RStream.CmdStatus)) {
                    transactionResult = PaymentResult.PaymentError;
                    transactionResultText = cCore.getMasterLanguageString("PR_ERROR") + " " + lanriTecPadResetResponse.RStream.DSIXReturnCode + "\n" + lanriTecPadResetResponse.RStream.TextResponse;
                    return;
                }

                if (pBasics.isEqualsIgnoreCase("APPROVED", lanriTecPadResetResponse.RStream.CmdStatus)) {
                    transactionResult = PaymentResult.Success;
                    transactionResultText = cCore.getMasterLanguageString("PR_APPROVED");

                    carholderNumber = lanriTecPadResetResponse.RStream.AcctNo;
                    transactionAmount = lanriTecPadResetResponse.RStream.Purchase;
                    carholderExpires = "";
                    authCode = lanriTecPadResetResponse.RStream.AuthCode;
                    carholderName = "";

                    referenceNumber = lanriTecPadResetResponse.RStream.RefNo;
                    traceNumber = lanriTecPadResetResponse.RStream.UserTrace;

                    cardBrand = lanriTecPadResetResponse.RStream.CardType;
                    purchaseSequence = lanriTecPadResetResponse.RStream.AcqRefData;
                    entryMethod = lanriTecPadResetResponse.RStream.EntryMethod;

                    transactionType = lanriTecPadResetResponse.RStream.TranCode;
                    transactionSymbol = "$";

                    // After a real adjust, Gratuity here is the gateway's value, which a later
                    // GetGratuity call returns.
                    datacapInfoExtra InfoExtra = new datacapInfoExtra();
                    InfoExtra.AcqRefData = lanriTecPadResetResponse.RStream.AcqRefData;
                    InfoExtra.Gratuity = lanriTecPadResetResponse.RStream.Gratuity;
                    InfoExtra.RecordNo = lanriTecPadResetResponse.RStream.RecordNo;

                    Gson gson = new GsonBuilder().create();
                    infoExtra = gson.toJson(InfoExtra, datacapInfoExtra.class);

                    return;
                }
                if (pBasics.isEqualsIgnoreCase("DECLINED", lanriTecPadResetResponse.RStream.CmdStatus)) {
                    transactionResult = PaymentResult.Denied;
                    transactionResultText = cCore.getMasterLanguageString("PR_DENIED");

                    return;
                }
                if (pBasics.isEqualsIgnoreCase("DECLINED OFFLINE", lanriTecPadResetResponse.RStream.CmdStatus)) {
                    transactionResult = PaymentResult.Denied;
                    transactionResultText = cCore.getMasterLanguageString("PR_DENIED");

                    return;
                }

                transactionResult = PaymentResult.PaymentError;
                transactionResultText = cCore.getMasterLanguageString("PR_ERROR");
            } else {

                transactionResult = PaymentResult.PaymentError;
                transactionResultText = cCore.getMasterLanguageString("PR_ERROR");
            }
        }
    }

    /**
     * Registers the settings this exporter edits and reads. loadParameters runs after every
     * addField call and before the currency check, which reads a loaded value.
     */
    @Override
    protected void defineFields() {
        // Each key is the name passed to getField elsewhere, e.g. "printVoucher" for
        // mustPrintVoucher and "onlyPreAuth" for onlyPreAuth(); renaming one here breaks that
        // lookup.
        addField("printVoucher", EditorKindEnum.ComboBox, 3, 200, cCore.getMasterLanguageString("EXP_TRX_PrintVoucher"), "DM_PRINTVOUCHER_SELECTOR", false, "PRINTVOUCHER", variableClassEnum.Terminal, "S", true);
        addField("onlyPreAuth", EditorKindEnum.ComboBox, 3, 200, cCore.getMasterLanguageString("EXP_TRX_OnlyPreAuth"), "DM_POSTAUTH_SELECTOR", false, "ONLYPREAUTH", variableClassEnum.Terminal, "S", true);       // Option
        addField("signOnScreen", EditorKindEnum.Switch, 4, 100, cCore.getMasterLanguageString("EXP_TRX_SignOnScreen"), "DM_SINO", false, "SIGNONSCREEN", variableClassEnum.Terminal, "S", true);       // Option
        addField("emailVoucher", EditorKindEnum.Switch, 4, 100, cCore.getMasterLanguageString("EXP_TRX_EmailVoucher"), "DM_SINO", false, "EMAILVOUCHER", variableClassEnum.Terminal, "S", true);       // Option
        addField("emvPromptGratuity", EditorKindEnum.Switch, 4, 150, cCore.getMasterLanguageString("EXP_TRX_EmvPromptGratuity"), "DM_SINO", false, "EMVPROMPTGRATUITY", variableClassEnum.Terminal, "S", true);       // Option

        addField("defaultCurrency", EditorKindEnum.ComboBox, 5, 200, cCore.getMasterLanguageString("EXP_TRX_CurrencyCode"), "DM_PAYMENT_CURRENCY", false, "DEFAULTCURRENCY", variableClassEnum.Terminal, "", true);
        // gatewayUser and gatewayPassword are sent both to LanriTecApi.signOn and as the
        // basic-auth header of every POST.
        addField("gatewayUser", EditorKindEnum.Edit, 6, 220, cCore.getMasterLanguageString("GATEWAYUSER"), "DM_NOMBRE_60", false, "GATEWAYUSER", variableClassEnum.Terminal, "", true);
        addField("gatewayPassword", EditorKindEnum.Edit, 6, 220, cCore.getMasterLanguageString("GATEWAYPASSWORD"), "DM_NOMBRE_60", false, "GATEWAYPASSWORD", variableClassEnum.Terminal, "", true);

        // Button field; it stores no value read by this class.
        addField("testButton", EditorKindEnum.Button, 8, 180, cCore.getMasterLanguageString("EXP_TRX_GetTerminalStatus"), "", false, "", variableClassEnum.Terminal, "", true);

        loadParameters();

        // Fix
        if (!pBasics.isNotNullAndEmpty(getField("defaultCurrency").value)) {
            // An empty defaultCurrency is set to "840" and saved at once, so the next load finds a
            // value and skips this branch.
            getField("defaultCurrency").value = "840";
            saveParameters();
        }

        // saveDefaultValues has an empty body here, so beta builds behave like others in this
        // class.
        if (psCommon.currentPragma.ISBETA) {
            saveDefaultValues();
        }
    }

    /**
     * These getters read values by field key at call time, so a setting changed after construction
     * shows up in the next request built.
     */
    public String getMerchantID() {
        return getField("merchantID").value;
    }

    public String getTerminalID() {
        return getField("terminalID").value;
    }

    /**
     * Copied into every request body as TranDeviceID by the inner request constructors.
     */
    public String getTranDeviceID() {
        return getField("trandeviceID").value;
    }

    /**
     * Called on the worker thread for each sign-on and each POST.
     */
    public String getGatewayUser() {
        return getField("gatewayUser").value;
    }

    public String getGatewayPassword() {
        return getField("gatewayPassword").value;
    }

    public String getPromptGratuity() {
        return getField("emvPromptGratuity").value;
    }

    /**
     * True only for that one product code; every other code, including null, gives false.
     */
    public static boolean isInstanciable(String productCode) {
        if (pBasics.isEquals("TEF00017", productCode)) {
            return true;
        }

        return false;
    }

    @Override
    public String getConfigurationCaption() {
        return cCore.getMasterLanguageString("EXP_DCAP_ConfigCaption");
    }

    /**
     * Fixed answers that ignore productCode.
     */
    public static boolean isForSingleTerminal(String productCode) {
        return true;
    }

    public static boolean isCloseInBatchAvailable(String productCode) {
        return false;
    }

    public static boolean isConfigurable(String productCode) {
        return true;
    }

    /**
     * Empty body; defineFields calls it only when psCommon.currentPragma.ISBETA is true.
     */
    private void saveDefaultValues() {
    }

    /**
     * Empty body, called from beforeClosing and onDismissDialog; it is protected, so a subclass
     * can give it work.
     */
    protected void deviceDisconnect() {
    }

    /**
     * Batch post-authorisation, refund and manual card entry are not offered: these overrides
     * return false or do nothing.
     */
    @Override
    public boolean doBatchPostAuth(Context context, boolean showDialog) {
        return false;
    }

    /**
     * Returns true without stopping anything; an in-flight POST is stopped through
     * cancelDialogAction instead.
     */
    @Override
    public boolean doCancelCurrentOperation(Context context) {
        return true;
    }

    @Override
    protected void doInternalManualPayment(String cardNumber, String cardExpires, String cardCvv, String cardHolder) {
    }

    @Override
    public boolean doManualPayment(Context context, double amount, int currency, sdTicketPago ticketpago) {
        return false;
    }

    @Override
    public boolean doRefund(Context context, double amount, int currency, String reference, String transactionId, sdTicketPago ticketpago) {
        return false;
    }

    /**
     * Fixed keys returned for any productCode.
     */
    @Override
    public String getConfigurationCaption(String productCode) {
        return "ConfiguracionParametrosDCAP";
    }

    @Override
    public String getConfigurationHelpCaption(String productCode) {
        return "Ayuda___CONFIGURACIONIPAY";
    }

    @Override
    public String getConfigurationHelpContent(String productCode) {
        return "HELPCONFIGURACIONIPAY";
    }

    @Override
    protected String getFieldHeader() {
        return "DCAP_";
    }

    @Override
    public String getOptionMenuImage(String productCode) {
        return "a_menu_datacap";
    }

    @Override
    public String getOptionMenuText(String productCode) {
        return "DATACAP";
    }


    /**
     * Carries a status code (the HTTP status, 0 or 200 from sign-on, 9998 or 9999 from doPost
     * failures), a success flag and the parsed response object or null.
     */
    public interface ResponseCallback {
        public void onResult(int lastErrorCode, boolean lastResult, Object lastResponse);
    }


    /**
     * Null callbacks are ignored. With mustRunOnUIThread true the callback runs inline when
     * already on the main thread, and is posted to the main Looper otherwise; with false it runs
     * on the caller's thread. Every call in this class passes true.
     */
    protected void SendResponseCallback(final ResponseCallback callback, boolean mustRunOnUIThread, final int statusCode, final boolean resp, final Object lastResponse) {
        if (callback != null) {
            if (!mustRunOnUIThread) {
                callback.onResult(statusCode, resp, lastResponse);
            } else {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    callback.onResult(statusCode, resp, lastResponse);
                } else {
                    // Posting lets the worker thread return before the callback runs, so callbacks
                    // run in the main queue's order.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(statusCode, resp, lastResponse);
                        }
                    });
                }
            }
        }
    }


    //
    // Signals
    //
    private void sendResetSignal(final ResponseCallback callback) {
        // Used by doTest and doCheck; it relays the sign-on result unchanged. The inner call
        // already delivers on the main thread, so this relay runs inline there.
        sendResetSignal_internal(false,
                new ResponseCallback() {
                    @Override
                    public void onResult(int lastErrorCode, boolean lastResult, Object lastResponse) {
                        SendResponseCallback(callback, true, lastErrorCode, lastResult, lastResponse);
                    }
                }
        );
    }

    /**
     * Runs LanriTecApi.signOn on a new thread with the gateway user and password. Success is
     * reported as code 0 with true and failure as code 200 with false; no response object is
     * passed either way, so the error text only reaches the log.
     */
    protected void sendResetSignal_internal(final boolean mustRunOnUIThread, final ResponseCallback callback) {
        Thread signonthread = new Thread(new Runnable() {
            @Override
            public void run() {
                SignOnRequest request = new SignOnRequest(getGatewayUser(), getGatewayPassword());
                final SignOnResponse response = LanriTecApi.signOn(request);
                if (response.isSuccessful()) {
                    Log.v("THE RESULT", "Sign on successful");
                    SendResponseCallback(callback, true, 0, true, null);
                } else {
                    SendResponseCallback(callback, true, 200, false, null);
                    Log.v("THE RESULT", response.getErrorMessage());
                }
            }
        });

        signonthread.start();
    }




    /**
     * Signs on first, and only on success updates the dialog and starts the sale. On failure the
     * sign-on result (200, false, null) goes straight to the caller, and ProcessResponse turns it
     * into ConnectionError. The dialog updates run on the main thread because the sign-on callback
     * is delivered there.
     */
    private void sendPayment(final double Amount, final Double Gratuity, final String ref, final ResponseCallback callback) {
        sendResetSignal_internal(false,
            new ResponseCallback() {
                        @Override
                        public void onResult(int lastErrorCode, boolean lastResult, Object lastResponse) {
                            if (lastResult) {
                                setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
                                setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
                                sendPayment_loop(Amount, Gratuity, ref, callback);
                            } else {
                                SendResponseCallback(callback, true, lastErrorCode, lastResult, lastResponse);
                            }
                        }
                    }
        );

    }


    /**
     * After the sale reply arrives a second sign-on runs, and only then are the sale's own code,
     * flag and response passed on. The second sign-on's result is dropped, so it cannot change the
     * sale's outcome.
     */
    protected void sendPayment_loop(final double Amount, final Double Gratuity, final String ref, final ResponseCallback callback) {
        sendPayment_internal(Amount, Gratuity, ref,
            new ResponseCallback() {
                @Override
                public void onResult(final int lastErrorCode, final boolean lastResult, final Object lastResponse) {
                    Log.v("sendPayment_loop", "onResult received");
                    sendResetSignal_internal(true,
                            new ResponseCallback() {
                                @Override
                                public void onResult(int finalErrorCode, boolean finalResult, Object finalResponse) {
                                    cExporterEVOPAYMENTS.this.SendResponseCallback(callback, true, lastErrorCode, lastResult, lastResponse);
                                }
                            }
                    );
                }
            }
        );
    }

    /**
     * Controls the request loop shared by sale, void and adjust. Each loop clears it at the top,
     * so the body runs once unless something sets it back to true during the POST.
     */
    protected boolean sendPayment_internal_reint;
    /**
     * Builds the EMVSale body, posts it on a new thread stored in CURRENT_PROCESS, and parses the
     * reply as PadTransactionResponse. ref is used as both RefNo and InvoiceNo.
     */
    protected void sendPayment_internal(final double Amount, final Double Gratuity, final String ref, final ResponseCallback callback) {
        CURRENT_PROCESS = new Thread(new Runnable() {
            @Override
            public void run() {
                PadTransaction lanriTecPadTransaction = new PadTransaction();
                // OperatorID, UserTrace, SecureDevice and SequenceNo are the same fixed literals
                // in every sale, void and adjust body built by this class.
                lanriTecPadTransaction.TStream.Transaction.OperatorID = "TEST";
                lanriTecPadTransaction.TStream.Transaction.UserTrace = "Dev1";
                lanriTecPadTransaction.TStream.Transaction.SecureDevice = "CloudEMV1";
                lanriTecPadTransaction.TStream.Transaction.SequenceNo = "0000000000001";
                lanriTecPadTransaction.TStream.Transaction.RefNo = ref;
                lanriTecPadTransaction.TStream.Transaction.InvoiceNo = ref;
                // Example: an Amount of 25 is sent as "25.00".
                lanriTecPadTransaction.TStream.Transaction.Amount.Purchase = getAmountString(Amount);
                // Three cases: a non-zero Gratuity such as 3.5 is sent as "3.50"; zero leaves the
                // field null, so Gson omits it; null sends "Prompt" when promptForGratuity() is
                // true and omits the field otherwise.
                if (Gratuity != null) {
                    if (Gratuity != 0.0f) {
                        lanriTecPadTransaction.TStream.Transaction.Amount.Gratuity = getAmountString(Gratuity);
                    }
                } else {
                    if (promptForGratuity()) {
                        lanriTecPadTransaction.TStream.Transaction.Amount.Gratuity = "Prompt";
                    }
                }

                Gson gson = new GsonBuilder().create();
                // Serialized once, before the loop, so a repeat of the loop would post the same
                // body.
                final String jsonObject = gson.toJson(lanriTecPadTransaction, PadTransaction.class);

                sendPayment_internal_reint = true;
                while (sendPayment_internal_reint) {
                    sendPayment_internal_reint = false;

                    String urlWebservice = HOST_ADRESS;
                    String usernameWebservice = getGatewayUser();
                    String passwordWebservice = getGatewayPassword();
                    String[] serviceheader = new String[0];
                    // 300000 ms, five minutes; doPost applies this one value to both the connect
                    // and the read timeout.
                    int serviceTimeout = 300000;
                    // doPost blocks this worker thread and calls the callback on it before
                    // returning; SendResponseCallback then moves the outcome to the main thread.
                    final String json = RestClient.doPost(urlWebservice, jsonObject, serviceheader, usernameWebservice, passwordWebservice, serviceTimeout,
                            new RestClient.RequestCallback() {
                                @Override
                                public void onResponseReceived(int statusCode, String reasonPhrase, String json) {
                                    // Any non-200 status, including the 9998 and 9999 codes doPost
                                    // makes up for failures, skips parsing; ErrorStatusGear shows
                                    // a popup for every such code except 9998.
                                    if (!ErrorStatusGear(statusCode, reasonPhrase)) {
                                        Gson gson = new GsonBuilder().create();
                                        try {
                                            JSONObject jObj = new JSONObject(json);
                                            PadTransactionResponse fileList = gson.fromJson(jObj.toString(), PadTransactionResponse.class);
                                            if (fileList != null) {
                                                // A reply with CmdStatus ERROR still carries the
                                                // parsed object, so ProcessResponse can show its
                                                // return code and text; every other status, DECLINED
                                                // included, is passed with true.
                                                if (pBasics.isEqualsIgnoreCase("ERROR", fileList.RStream.CmdStatus)) {
                                                    SendResponseCallback(callback, true, statusCode, false, fileList);
                                                }
                                                else {
                                                    SendResponseCallback(callback, true, statusCode, true, fileList);
                                                }
                                            } else {
                                                ErrorStatusGear("Error parsing response from Trancloud platform. Contact dealer", "");
                                                SendResponseCallback(callback, true, statusCode, false, null);
                                            }
                                        } catch (Exception e) {
                                            // Malformed JSON, or a body without RStream so that
                                            // reading CmdStatus throws, ends here with false and
                                            // no object, which ProcessResponse reports as
                                            // ConnectionError.
                                            SendResponseCallback(callback, true, statusCode, false, null);
                                        }
                                    } else {
                                        SendResponseCallback(callback, true, statusCode, false, null);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                }
                            }, cExporterEVOPAYMENTS.this);

                    Log.v("THE RESULT", json);
                }
            }
        });

        CURRENT_PROCESS.start();
    }

    /**
     * No sign-on step; the void goes straight to sendVoid_loop, which only relays the result.
     */
    private void sendVoid(final double amount, final String reference, final PaymentStructCommon infoPayment, final ResponseCallback callback) {
        sendVoid_loop(amount, reference, infoPayment, callback);
    }

    private void sendVoid_loop(final double amount, final String reference, final PaymentStructCommon infoPayment, final ResponseCallback callback) {
        sendVoid_internal(amount, reference, infoPayment,
            new ResponseCallback() {
                @Override
                public void onResult(int lastErrorCode, boolean lastResult, Object lastResponse) {
                    Log.v("sendPayment_loop", "onResult received");
                    cExporterEVOPAYMENTS.this.SendResponseCallback(callback, true, lastErrorCode, lastResult, lastResponse);
                }
            }
        );
    }

    /**
     * Builds a VoidSaleByRecordNo body from the stored payment and posts it on a new thread.
     * infoPayment must not be null, since its fields are read on that thread; Purchase comes from
     * infoPayment.transactionAmount.
     */
    private void sendVoid_internal(final double amount, final String ref, final PaymentStructCommon infoPayment, final ResponseCallback callback) {
        CURRENT_PROCESS = new Thread(new Runnable() {
            @Override
            public void run() {
                PadVoid lanriTecPadTransaction = new PadVoid();
                lanriTecPadTransaction.TStream.Transaction.OperatorID = "TEST";
                lanriTecPadTransaction.TStream.Transaction.UserTrace = "Dev1";
                lanriTecPadTransaction.TStream.Transaction.SecureDevice = "CloudEMV1";
                lanriTecPadTransaction.TStream.Transaction.SequenceNo = "0000000000001";
                lanriTecPadTransaction.TStream.Transaction.RefNo = infoPayment.referenceNumber;
                lanriTecPadTransaction.TStream.Transaction.InvoiceNo = ref;
                lanriTecPadTransaction.TStream.Transaction.AuthCode = infoPayment.authCode;

                // If infoExtra fails to parse, AcqRefData, RecordNo and Gratuity stay null and are
                // left out of the JSON, and the void is still posted.
                String InfoExtra = infoPayment.infoExtra;
                Gson gson = new GsonBuilder().create();
                try {
                    JSONObject json = new JSONObject(InfoExtra);
                    datacapInfoExtra sInfoExtra = gson.fromJson(json.toString(), datacapInfoExtra.class);
                    lanriTecPadTransaction.TStream.Transaction.AcqRefData = sInfoExtra.AcqRefData;
                    lanriTecPadTransaction.TStream.Transaction.RecordNo = sInfoExtra.RecordNo;
                    lanriTecPadTransaction.TStream.Transaction.Amount.Gratuity = sInfoExtra.Gratuity;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                lanriTecPadTransaction.TStream.Transaction.Amount.Purchase = infoPayment.transactionAmount;

                gson = new GsonBuilder().create();
                final String jsonObject = gson.toJson(lanriTecPadTransaction, PadVoid.class);

                sendPayment_internal_reint = true;
                while (sendPayment_internal_reint) {
                    sendPayment_internal_reint = false;

                    String urlWebservice = HOST_ADRESS;
                    String usernameWebservice = getGatewayUser();
                    String passwordWebservice = getGatewayPassword();
                    String[] serviceheader = new String[0];
                    int serviceTimeout = 300000;
                    final String json = RestClient.doPost(urlWebservice, jsonObject, serviceheader, usernameWebservice, passwordWebservice, serviceTimeout,
                            new RestClient.RequestCallback() {
                                @Override
                                public void onResponseReceived(int statusCode, String reasonPhrase, String json) {
                                    // Same status handling as the sale path, but the reply is read
                                    // as PadVoidResponse, which selects ProcessResponse's void
                                    // branch.
                                    if (!ErrorStatusGear(statusCode, reasonPhrase)) {
                                        Gson gson = new GsonBuilder().create();
                                        try {
                                            JSONObject jObj = new JSONObject(json);
                                            PadVoidResponse fileList = gson.fromJson(jObj.toString(), PadVoidResponse.class);
                                            if (fileList != null) {
                                                if (pBasics.isEqualsIgnoreCase("ERROR", fileList.RStream.CmdStatus)) {
                                                    SendResponseCallback(callback, true, statusCode, false, fileList);
                                                }
                                                else {
                                                    SendResponseCallback(callback, true, statusCode, true, fileList);
                                                }
                                            } else {
                                                ErrorStatusGear("Error parsing response from Trancloud platform. Contact dealer", "");
                                                SendResponseCallback(callback, true, statusCode, false, null);
                                            }
                                        } catch (Exception e) {
                                            SendResponseCallback(callback, true, statusCode, false, null);
                                        }
                                    } else {
                                        SendResponseCallback(callback, true, statusCode, false, null);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                }
                            }, cExporterEVOPAYMENTS.this);

                    Log.v("THE RESULT", json);
                }
            }
        });

        CURRENT_PROCESS.start();
    }

    /**
     * Gratuity receives doPostAuth's total argument.
     */
    private void sendAdjust(final double amount, final Double Gratuity, final String reference, final PaymentStructCommon infoPayment, final ResponseCallback callback) {
        sendAdjust_loop(amount, Gratuity, reference, infoPayment, callback);
    }

    /**
     * Only relays the adjust result to the caller's callback on the main thread.
     */
    private void sendAdjust_loop(final double amount, final Double Gratuity, final String reference, final PaymentStructCommon infoPayment, final ResponseCallback callback) {
        sendAdjust_internal(amount, Gratuity, reference, infoPayment,
            new ResponseCallback() {
                @Override
                public void onResult(int lastErrorCode, boolean lastResult, Object lastResponse) {
                    Log.v("sendAdjust_loop", "onResult received");
                    cExporterEVOPAYMENTS.this.SendResponseCallback(callback, true, lastErrorCode, lastResult, lastResponse);
                }
            }
        );
    }

    /**
     * Builds an AdjustByRecordNo body from the stored payment, then either answers locally when
     * there is no gratuity or posts it on a new thread.
     */
    protected void sendAdjust_internal(final double amount, final Double Gratuity, final String ref, final PaymentStructCommon InfoPayment, final ResponseCallback callback) {
        CURRENT_PROCESS = new Thread(new Runnable() {
            @Override
            public void run() {
                PadAdjust lanriTecPadTransaction = new PadAdjust();
                lanriTecPadTransaction.TStream.Transaction.OperatorID = "TEST";
                lanriTecPadTransaction.TStream.Transaction.UserTrace = "Dev1";
                lanriTecPadTransaction.TStream.Transaction.SecureDevice = "CloudEMV1";
                lanriTecPadTransaction.TStream.Transaction.SequenceNo = "0000000000001";
                lanriTecPadTransaction.TStream.Transaction.RefNo = InfoPayment.referenceNumber;
                lanriTecPadTransaction.TStream.Transaction.InvoiceNo = ref;
                lanriTecPadTransaction.TStream.Transaction.AuthCode = InfoPayment.authCode;

                String InfoExtra = InfoPayment.infoExtra;
                Gson gson = new GsonBuilder().create();
                try {
                    JSONObject json = new JSONObject(InfoExtra);
                    datacapInfoExtra sInfoExtra = gson.fromJson(json.toString(), datacapInfoExtra.class);
                    // Gratuity is not copied from infoExtra here as it is for a void; it is set
                    // from the Gratuity argument below.
                    lanriTecPadTransaction.TStream.Transaction.AcqRefData = sInfoExtra.AcqRefData;
                    lanriTecPadTransaction.TStream.Transaction.RecordNo = sInfoExtra.RecordNo;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                lanriTecPadTransaction.TStream.Transaction.Amount.Purchase = InfoPayment.transactionAmount;
                // Example: Gratuity 4.0 gives "4.00" and a POST; 0.0 or null both give "0.00".
                if (Gratuity != null) {
                    if (Gratuity != 0.0f) {
                        lanriTecPadTransaction.TStream.Transaction.Amount.Gratuity = getAmountString(Gratuity);
                    } else {
                        lanriTecPadTransaction.TStream.Transaction.Amount.Gratuity = getAmountString(0);
                    }
                } else {
                    lanriTecPadTransaction.TStream.Transaction.Amount.Gratuity = getAmountString(0);
                }

                // No gratuity to adjust: answer locally with the stored payment data
                if (Double.valueOf(lanriTecPadTransaction.TStream.Transaction.Amount.Gratuity) == 0d) {
                    // Double.valueOf("0.00") is zero, so this branch runs exactly when the
                    // argument was null or zero.
                    PadAdjustResponse fileList = new PadAdjustResponse();
                    // The inner response class is non-static, so its instance is created through
                    // the outer response object.
                    fileList.RStream = fileList.new PadAdjustResponseInside();

                    fileList.RStream.AcctNo = InfoPayment.carholderNumber;
                    fileList.RStream.Purchase = InfoPayment.transactionAmount;
                    fileList.RStream.AuthCode = InfoPayment.authCode;
                    fileList.RStream.RefNo = InfoPayment.referenceNumber;
                    fileList.RStream.UserTrace = InfoPayment.traceNumber;
                    fileList.RStream.CardType = InfoPayment.cardBrand;
                    // purchaseSequence is used first and replaced below by AcqRefData from
                    // infoExtra when that text parses.
                    fileList.RStream.AcqRefData = InfoPayment.purchaseSequence;
                    fileList.RStream.EntryMethod = InfoPayment.entryMethod;
                    fileList.RStream.TranCode = InfoPayment.transactionType;

                    try {
                        JSONObject json = new JSONObject(InfoExtra);
                        datacapInfoExtra sInfoExtra = gson.fromJson(json.toString(), datacapInfoExtra.class);
                        fileList.RStream.AcqRefData = sInfoExtra.AcqRefData;
                        fileList.RStream.RecordNo = sInfoExtra.RecordNo;
                        fileList.RStream.Gratuity = sInfoExtra.Gratuity;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Marked APPROVED with code 200 so ProcessResponse takes its approval path;
                    // the result is posted to the main thread like a gateway reply.
                    fileList.RStream.CmdStatus = "APPROVED";
                    SendResponseCallback(callback, true, 200, true, fileList);
                } else {
                    gson = new GsonBuilder().create();
                    // Same POST and parsing as the sale path, reading the reply as
                    // PadAdjustResponse.
                    final String jsonObject = gson.toJson(lanriTecPadTransaction, PadAdjust.class);

                    sendPayment_internal_reint = true;
                    while (sendPayment_internal_reint) {
                        sendPayment_internal_reint = false;

                        String urlWebservice = HOST_ADRESS;
                        String usernameWebservice = getGatewayUser();
                        String passwordWebservice = getGatewayPassword();
                        String[] serviceheader = new String[0];
                        int serviceTimeout = 300000;
                        final String json = RestClient.doPost(urlWebservice, jsonObject, serviceheader, usernameWebservice, passwordWebservice, serviceTimeout,
                                new RestClient.RequestCallback() {
                                    @Override
                                    public void onResponseReceived(int statusCode, String reasonPhrase, String json) {
                                        if (!ErrorStatusGear(statusCode, reasonPhrase)) {
                                            Gson gson = new GsonBuilder().create();
                                            try {
                                                JSONObject jObj = new JSONObject(json);
                                                PadAdjustResponse fileList = gson.fromJson(jObj.toString(), PadAdjustResponse.class);
                                                if (fileList != null) {
                                                    if (pBasics.isEqualsIgnoreCase("ERROR", fileList.RStream.CmdStatus)) {
                                                        SendResponseCallback(callback, true, statusCode, false, fileList);
                                                    }
                                                    else {
                                                        SendResponseCallback(callback, true, statusCode, true, fileList);
                                                    }
                                                } else {
                                                    ErrorStatusGear("Error parsing response from Trancloud platform. Contact dealer", "");
                                                    SendResponseCallback(callback, true, statusCode, false, null);
                                                }
                                            } catch (Exception e) {
                                                SendResponseCallback(callback, true, statusCode, false, null);
                                            }
                                        } else {
                                            SendResponseCallback(callback, true, statusCode, false, null);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                    }
                                }, cExporterEVOPAYMENTS.this);

                        Log.v("THE RESULT", json);
                    }
                }
            }
        });

        CURRENT_PROCESS.start();
    }

    /**
     * Returns true for any status other than 200. Example: 404 shows a popup and returns true,
     * while 9998 returns true silently.
     */
    public boolean ErrorStatusGear(final int statusCode, final String reasonPhrase) {
        return ErrorStatusGear(statusCode, reasonPhrase, false);
    }

    /**
     * The popup is skipped for 9998 and when supressPopUpShow is true; the return value is the
     * same either way.
     */
    public boolean ErrorStatusGear(final int statusCode, final String reasonPhrase, final boolean supressPopUpShow) {
        if (statusCode != 200) {
            if (statusCode != 9998) {
                if (supressPopUpShow == false) {
                    // The text "Error " plus the code goes through getMasterLanguageString as a
                    // lookup key, and the reason phrase is added on a second line when present.
                    ErrorStatusGear("Error " + statusCode, reasonPhrase);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Can be called from any thread; see the three-argument overload.
     */
    public void ErrorStatusGear(final String error_message, final String reasonPhrase) {
        ErrorStatusGear(error_message, reasonPhrase, false);
    }

    /**
     * On the main thread the message shows at once; from any other thread it is posted to the main
     * Looper, so a worker thread does not wait for it.
     */
    public void ErrorStatusGear(final String error_message, final String reasonPhrase, final boolean supressPopUpShow) {
        if (supressPopUpShow == false) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ErrorStatusGear_Internal(error_message, reasonPhrase);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ErrorStatusGear_Internal(error_message, reasonPhrase);
                    }
                });
            }
        }
    }

    /**
     * Shows the localized error text, adding the reason phrase on its own line only when it is
     * non-empty.
     */
    private void ErrorStatusGear_Internal(String error_message, String reasonPhrase) {
        if (pBasics.isNotNullAndEmpty(reasonPhrase)) {
            pMessage.ShowMessage(mContext,
                    cCore.getMasterLanguageString("Informacion_al_usuario"),
                    cCore.getMasterLanguageString(error_message) + "\n" + reasonPhrase,
                    MensajeKind.Error);
        } else {
            pMessage.ShowMessage(mContext,
                    cCore.getMasterLanguageString("Informacion_al_usuario"),
                    cCore.getMasterLanguageString(error_message),
                    MensajeKind.Error);
        }
    }



    /**
     * Static helpers around the Apache HttpClient. doPost is what the sale, void and adjust paths
     * call, and it runs on the caller's thread, whereas doPut and doDelete start their own
     * threads.
     */
    public static class RestClient {
        /**
         * Static, so it holds the status of the latest POST that got a response from any caller; a
         * failure before a response leaves it unchanged.
         */
        static private int LAST_WEB_STATUS = 0;

        /**
         * Splits at the first "/": "host/api/x" gives address "host" and action "/api/x" followed
         * by the characters 2 and 3 and a newline. The port is always 8080. The url must contain
         * "/", otherwise indexOf returns -1 and substring throws.
         */
        public static SIODROIDRequest getSIODROIDRequest(String url) {
            int sepPos = url.indexOf("/");
            SIODROIDRequest result = new SIODROIDRequest();
            result.SIODROIDSERVER_ADDRESS = url.substring(0, sepPos);
            result.SIODROIDSERVER_PORT = 8080;
            result.SIODROIDSERVER_ACTION = url.substring(sepPos) + (char) 2 + (char) 3 + "\n";

            return result;
        }

        /**
         * Tries up to three times with 10-second connect and read timeouts, building a new client
         * for each attempt. Any exception, timeout or not, counts as one failed attempt, and after
         * the third "IOERROR" is returned. A response without a body returns null at once, with no
         * retry.
         */
        public static String doGet(String url) {
            int intento = 3;
            Log.i("doGet", " - url: " + url);
            String json = null;

            int intentoActual = 0;
            while (intentoActual < intento) {
                HttpClient httpclient = null;
                try {
                    httpclient = new DefaultHttpClient();
                    HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000); //10 sec timeout
                    HttpConnectionParams.setSoTimeout(httpclient.getParams(), 10000);
                    HttpGet request = new HttpGet(url);
                    HttpResponse response = httpclient.execute(request);
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        InputStream stream = null;
                        stream = entity.getContent();
                        json = convertStreamToString(stream);
                        stream.close();
                        // The client is shut down on each return path that follows a response.
                        httpclient.getConnectionManager().closeExpiredConnections();
                        httpclient.getConnectionManager().shutdown();
                        return json;
                    }
                    httpclient.getConnectionManager().closeExpiredConnections();
                    httpclient.getConnectionManager().shutdown();
                    return null;
                } catch (SocketTimeoutException e) {
                    if (httpclient != null) {
                        httpclient.getConnectionManager().closeExpiredConnections();
                    }
                    intentoActual = intentoActual + 1;
                    if (intentoActual > intento) {
                        return "IOERROR";
                    }
                } catch (Exception e) {
                    if (httpclient != null) {
                        httpclient.getConnectionManager().closeExpiredConnections();
                    }
                    intentoActual = intentoActual + 1;
                }
            }
            Log.e("doGet", "Max retries reached in request " + url);
            return "IOERROR";
        }

        /**
         * Reads the whole stream line by line and ends every line with "\n", so "a\r\nb" becomes
         * "a\nb\n". A read error keeps the text read so far; the stream is closed in every case,
         * and any other failure gives "".
         */
        private static String convertStreamToString(InputStream is) {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        is), 8192);
                StringBuilder sb = new StringBuilder();
                String line = null;
                try {
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return sb.toString();
            } catch (Exception e) {
                return "";
            }
        }

        /**
         * Sends JSON with preemptive basic authentication and returns the body, null or "IOERROR".
         * A given callback is called on this same thread before return, with the real status and
         * body, or with 9999 or 9998 and "IOERROR" when execute throws. exporter must be non-null,
         * since its cancel flag is read on failure.
         */
        public static String doPost(String url, String JSON, String[] header, String usernameWebservice, String passwordWebservice,int timeOutWebservices, final RequestCallback callback, cExporterEVOPAYMENTS exporter) {
            Log.i("doPost a url: " + url, "- JSON: " + JSON.toString());

            // A timeout of 0 becomes 10000 ms; one value serves both the connect and the socket
            // read timeout.
            if (timeOutWebservices == 0) {
                timeOutWebservices = 10000;
            }
            HttpClient httpclient =  new DefaultHttpClient();
            UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(usernameWebservice, passwordWebservice);

            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), timeOutWebservices);
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), timeOutWebservices);
            HttpPost request = new HttpPost(url);
            request.addHeader("Accept", "application/json");
            request.addHeader("Content-Type", "application/json");
            BasicScheme basicScheme = new BasicScheme();
            // The Authorization header is built up front from the user and password in US-ASCII,
            // for a server rather than a proxy, so the first request already carries credentials.
            request.addHeader(basicScheme.authenticate(credentials, "US-ASCII",false));
            try {
                String json = null;
                StringEntity stringEntity = new StringEntity(JSON, "UTF-8");
                request.setEntity(stringEntity);

                // This is published before execute so that cancelDialogAction can abort this exact
                // request while it blocks. The field is static, so it holds the running POST from
                // any instance, and it is cleared once that POST ends.
                httpPostMaster = request;
                HttpResponse response = httpclient.execute(request);
                LAST_WEB_STATUS = response.getStatusLine().getStatusCode();
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    try {
                        InputStream stream = null;
                        stream = entity.getContent();
                        json = convertStreamToString(stream);
                        stream.close();
                        if (callback != null) {
                            // Reached only when the response has a body; with no entity, null is
                            // returned and the callback is not called.
                            callback.onResponseReceived(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase(), json);
                        }
                        return json;
                    } catch (IllegalStateException e) {
                        // A body that cannot be read still reports the real status, with null as
                        // the body.
                        if (callback != null) {
                            callback.onResponseReceived(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase(), null);
                        }
                        return null;
                    }
                }
                return null;
            } catch (SocketTimeoutException e) {
                httpclient.getConnectionManager().closeExpiredConnections();
                if (callback != null) {
                    callback.onResponseReceived(9999, "IOERROR", "IOERROR");
                }
                return "IOERROR";
            } catch (Exception e) {
                e.printStackTrace();
                httpclient.getConnectionManager().closeExpiredConnections();
                int statusCode = 9999;
                // Because the flag is reset here, a later failure without a new cancel reports
                // 9999 again.
                if (exporter.USER_CANCEL_FLAG == true) {
                    statusCode = 9998;
                    exporter.USER_CANCEL_FLAG = false;
                }
                if (callback != null) {
                    callback.onResponseReceived(statusCode, "IOERROR", "IOERROR");
                }
                return "IOERROR";
            } finally {
                // Cleared only when it still points at this request, so a newer POST published by
                // another call is not wiped.
                if (httpPostMaster == request) {
                    httpPostMaster = null;
                }
                // Runs on every path, so each call releases its own client's connections.
                httpclient.getConnectionManager().shutdown();
            }
        }

        /**
         * Holder that getSIODROIDRequest fills with address, port and action.
         */
        public static class SIODROIDRequest {
            String SIODROIDSERVER_ACTION;
            String SIODROIDSERVER_ADDRESS;
            Integer SIODROIDSERVER_PORT;
        }

        /**
         * Returns at once; the request runs on a new thread. A completed execute reports (0, "",
         * "") whatever the HTTP status, and any exception goes to onError. Connect timeout is 10 s
         * and read timeout 6 s; callback must be non-null.
         */
        public static void doPut(final String url, final JSONObject json, final RequestCallback callback) {
            Log.i("doPut a url: " + url, "- JSON: " + json.toString());

            final HttpClient httpclient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000); //10 sec timeout
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), 6000);

            Thread nt = new Thread() {
                public void run() {
                    HttpPut request = new HttpPut(url);
                    request.addHeader("Accept", "application/json");
                    request.addHeader("Content-Type", "application/json");
                    try {
                        StringEntity stringEntity = new StringEntity(
                                json.toString(), "UTF-8");
                        stringEntity.setContentType("application/json");
                        request.setEntity(stringEntity);
                        httpclient.execute(request);
                        callback.onResponseReceived(0, "", "");
                    } catch (Exception e) {
                        callback.onError(e);
                    }
                }
            };
            nt.start();
        }

        /**
         * Same threading, timeouts and callback rules as doPut, with no request body.
         */
        public static void doDelete(final String url, final RequestCallback callback) {
            Log.i("doDelete", " - url: " + url);

            final HttpClient httpclient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000); //10 sec timeout
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), 6000);

            Thread nt = new Thread() {
                public void run() {
                    HttpDelete request = new HttpDelete(url);
                    request.addHeader("Accept", "application/json");
                    try {
                        httpclient.execute(request);
                        callback.onResponseReceived(0, "", "");
                    } catch (Exception e) {
                        callback.onError(e);
                    }
                }
            };
            nt.start();

        }

        /**
         * Request call back
         */
        public interface RequestCallback {
            /**
             * statusCode is the HTTP status, 9999 or 9998 from doPost failures, or 0 from doPut
             * and doDelete; json is the body, null, "" or "IOERROR".
             */
            void onResponseReceived(int statusCode, String statusLine, String json);

            /**
             * Called only by doPut and doDelete; doPost reports its failures through
             * onResponseReceived.
             */
            void onError(Throwable t);
        }

    }



    /**
     * Sale request body. Field names are the JSON keys Gson writes, so renaming one changes the
     * request; the nesting gives {"TStream":{"Transaction":{...}}}.
     */
    class PadTransaction {
        public PadTransactionEntity TStream = new PadTransactionEntity();

        class PadTransactionEntity {
            public PadTransactionInside Transaction = new PadTransactionInside();
            /**
             * Copies the merchant, terminal and device IDs from the enclosing exporter's settings,
             * which needs the non-static inner class to reach its getters.
             */
            public PadTransactionEntity() {
                Transaction.MerchantID = getMerchantID();
                Transaction.TerminalID = getTerminalID();
                Transaction.TranDeviceID = getTranDeviceID();
            }

            class PadTransactionInside {
                public PadTransactionInside () {

                }
                String MerchantID;
                String TerminalID;
                String OperatorID;
                String UserTrace;
                String SecureDevice;
                String SequenceNo;
                /**
                 * Defaults sent with every sale: TranCode EMVSale, CollectData CardholderName,
                 * PartialAuth Allow, RecordNo RecordNumberRequested and Frequency OneTime. The
                 * RecordNo in the reply is what a later void or adjust sends.
                 */
                String TranCode = "EMVSale";
                /**
                 * Account is never filled, so Gson writes it as an empty object; Amount.CashBack
                 * is never set and is omitted.
                 */
                PadTransactionAccount Account = new PadTransactionAccount();
                PadTransactionAmount Amount = new PadTransactionAmount();
                String InvoiceNo;
                String CollectData = "CardholderName";
                String RefNo;
                String PartialAuth = "Allow";
                String TranDeviceID;
                String RecordNo = "RecordNumberRequested";
                String Frequency = "OneTime";

                class PadTransactionAccount {
                    String AcctNo;
                }

                class PadTransactionAmount {
                    String Purchase;
                    String CashBack;
                    String Gratuity;
                }
            }
        }

    }

    /**
     * Gson fills this from the reply, and a key missing from the JSON leaves its field null.
     * RStream itself is null when the reply has no RStream key, a case the sale path's catch
     * handles.
     */
    class PadTransactionResponse {
        public PadTransactionResponseInside RStream;

        class PadTransactionResponseInside {

            String CmdStatus;
            String TextResponse;
            String DSIXReturnCode;
            String SequenceNo;
            String UserTrace;
            String AcctNo;
            String AuthCode;
            String RefNo;
            String ProcessData;
            String InvoiceNo;
            String MerchantID;
            String TerminalID;
            String OperatorID;
            String Date;
            String Time;
            String CardholderName;
            String Purchase;
            String PostProcess;
            String TranCode ;
            String Authorize;
            String Cashback;
            String Gratuity;
            String EntryMethod;
            String CaptureStatus;
            String ResponseOrigin;
            String ApplicationLabel;
            String RecordNo;
            String CardType;
            String AcqRefData;

        }
    }


    /**
     * Void request body with TranCode VoidSaleByRecordNo; unlike the sale it carries AuthCode,
     * RecordNo and AcqRefData from the original payment.
     */
    class PadVoid {
        public PadVoidEntity TStream = new PadVoidEntity();

        class PadVoidEntity {
            public PadVoidInside Transaction = new PadVoidInside();
            public PadVoidEntity() {
                Transaction.MerchantID = getMerchantID();
                Transaction.TerminalID = getTerminalID();
                Transaction.TranDeviceID = getTranDeviceID();
            }

            class PadVoidInside {
                public PadVoidInside () {

                }
                String MerchantID;
                String TerminalID;
                String OperatorID;
                String UserTrace;
                String SecureDevice;
                String SequenceNo;
                String TranCode = "VoidSaleByRecordNo";
                PadVoidAccount Account = new PadVoidAccount();
                PadVoidAmount Amount = new PadVoidAmount();
                String InvoiceNo;
                String RefNo;
                String Frequency = "OneTime";
                String AuthCode;
                String TranDeviceID;
                String RecordNo;
                String ProcessData;
                String AcqRefData;

                class PadVoidAccount {
                    String AcctNo;
                }

                class PadVoidAmount {
                    String Purchase;
                    String CashBack;
                    String Gratuity;
                }
            }
        }

    }


    /**
     * Same fields as the sale reply; a separate class so ProcessResponse can pick the void branch
     * with instanceof.
     */
    class PadVoidResponse {
        public PadVoidResponseInside RStream;

        class PadVoidResponseInside {

            String CmdStatus;
            String TextResponse;
            String DSIXReturnCode;
            String SequenceNo;
            String UserTrace;
            String AcctNo;
            String AuthCode;
            String RefNo;
            String ProcessData;
            String InvoiceNo;
            String MerchantID;
            String TerminalID;
            String OperatorID;
            String Date;
            String Time;
            String CardholderName;
            String Purchase;
            String PostProcess;
            String TranCode ;
            String Authorize;
            String Cashback;
            String Gratuity;
            String EntryMethod;
            String CaptureStatus;
            String ResponseOrigin;
            String ApplicationLabel;
            String RecordNo;
            String CardType;
            String AcqRefData;

        }
    }

    /**
     * Adjust request body with TranCode AdjustByRecordNo; it has no Account block, and its Amount
     * holds only Purchase and Gratuity.
     */
    class PadAdjust {
        public PadAdjustEntity TStream = new PadAdjustEntity();

        class PadAdjustEntity {
            public PadAdjustInside Transaction = new PadAdjustInside();
            public PadAdjustEntity() {
                Transaction.MerchantID = getMerchantID();
                Transaction.TerminalID = getTerminalID();
                Transaction.TranDeviceID = getTranDeviceID();
            }

            class PadAdjustInside {
                public PadAdjustInside () {

                }
                String MerchantID;
                String TerminalID;
                String OperatorID;
                String UserTrace;
                String SecureDevice;
                String SequenceNo;
                String TranCode = "AdjustByRecordNo";
                String InvoiceNo;
                String RefNo;
                String PartialAuth = "Allow";
                String RecordNo;
                String Frequency = "OneTime";
                String AuthCode;
                String TranDeviceID;
                String ProcessData;
                String AcqRefData;
                PadAdjustAmount Amount = new PadAdjustAmount();

                class PadAdjustAmount {
                    String Purchase;
                    String Gratuity;
                }
            }
        }

    }

    /**
     * Filled by Gson from a gateway reply, or built by hand in sendAdjust_internal when there is
     * no gratuity to adjust.
     */
    class PadAdjustResponse {
        public PadAdjustResponseInside RStream;

        class PadAdjustResponseInside {

            String CmdStatus;
            String TextResponse;
            String DSIXReturnCode;
            String SequenceNo;
            String UserTrace;
            String AcctNo;
            String AuthCode;
            String RefNo;
            String ProcessData;
            String InvoiceNo;
            String MerchantID;
            String TerminalID;
            String OperatorID;
            String Date;
            String Time;
            String CardholderName;
            String Purchase;
            String PostProcess;
            String TranCode ;
            String Authorize;
            String Cashback;
            String Gratuity;
            String EntryMethod;
            String CaptureStatus;
            String ResponseOrigin;
            String ApplicationLabel;
            String RecordNo;
            String CardType;
            String AcqRefData;

        }
    }

    /**
     * Body with an Admin block instead of Transaction and TranCode EMVPadReset; its constructor
     * copies the IDs from settings like the other request bodies.
     */
    class PadReset {
        public PadResetEntity TStream = new PadResetEntity();

        class PadResetEntity {
            public PadResetInside Admin = new PadResetInside();
            public PadResetEntity() {
                Admin.MerchantID = getMerchantID();
                Admin.TerminalID = getTerminalID();
                Admin.TranDeviceID = getTranDeviceID();
            }

            class PadResetInside {
                public PadResetInside () {

                }
                String MerchantID;
                String TerminalID;
                String OperatorID;
                String UserTrace;
                String SecureDevice;
                String SequenceNo;
                String TranCode = "EMVPadReset";
                String TranDeviceID;
            }
        }

    }


    /**
     * Holds only the status, text, sequence, trace and origin fields of a reply.
     */
    class PadResetResponse {
        public PadResetResponseInside RStream;

        class PadResetResponseInside {

            String CmdStatus;
            String TextResponse;
            String SequenceNo;
            String UserTrace;
            String ResponseOrigin;

        }
    }

    /**
     * The three values kept in a payment's infoExtra JSON between the sale and a later void or
     * adjust. ProcessResponse writes them and GetGratuity, sendVoid_internal and
     * sendAdjust_internal read them, so the field names are the JSON keys on both sides.
     */
    class datacapInfoExtra {
        public String AcqRefData;
        public String Gratuity;
        public String RecordNo;
    }


}
