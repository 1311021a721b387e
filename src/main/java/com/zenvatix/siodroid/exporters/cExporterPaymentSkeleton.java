/*
 * Base class for card-payment terminal exporters. Static helpers pick one concrete exporter by
 * device code, and each instance runs a transaction, shows its progress dialogs and reports the
 * outcome. A subclass gets its context through startPaymentProcedure and setExtraData, drives the
 * terminal in its abstract do* methods, and stores the device's answer in the public
 * datafromdevice fields. It then calls PrefetchExporterPaymentCallBackResult, which runs
 * beforeClosing, may show a localized message, and passes a PaymentStructCommon built from those
 * fields to the registered OnExporterPaymentCallBack. The shared dialog field holds at most one
 * popup at a time, and mSilenced suppresses every popup and most messages.
 */
package com.zenvatix.siodroid.exporters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.cCaptureSignature;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericDataView;
import com.zenvatix.siobase.persistence.gsCommonDomains;
import com.zenvatix.siobase.persistence.gsDataDomain;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;

public abstract class cExporterPaymentSkeleton extends cExporterSkeleton {

    //region FIELDS
    private String deviceCode = "";
    /**
     * Bluetooth-style address passed to the constructor next to the device code; subclasses read
     * it through getDeviceBTADDR.
     */
    private String deviceBTADDR = "";
    protected String userid;
    protected String username;
    /**
     * Payment medium set by setExtraData together with the ticket and user fields; nothing in this
     * class reads it.
     */
    protected String mediopago;
    /**
     * Amount and currency that the dialog buttons pass on when they fall back to doManualPayment;
     * subclasses are expected to fill them before showing a dialog.
     */
    protected double mAmount;
    protected int mCurrency;
    /**
     * Invoice number handed to doInternalManualPayment when the manual-entry dialog is confirmed;
     * setInvoiceNumber sets it and it starts as an empty string.
     */
    protected String mInvoiceNumber = "";
    /**
     * The one popup currently shown, or null. Every showDialog variant dismisses the previous
     * popup first, so a new dialog always replaces the old one.
     */
    protected Dialog dialog;
    /**
     * When false, showDialog disables the cancel button and labels it with the text that tells the
     * user to cancel on the device.
     */
    protected boolean mAllowCancelTransaction = true;
    /**
     * Context used by every dialog, message and question in this class. It is only assigned in
     * startPaymentProcedure, so that method must run before any dialog or result message is shown.
     */
    protected Context mContext;
    /**
     * Suppresses all popups and the success, denied and error messages, so results go straight to
     * the callback. A user-cancel result still shows its alert.
     */
    protected boolean mSilenced = false;
    /**
     * showDialog clears this flag and setUSER_CANCEL_FLAG raises it; subclasses read it to learn
     * whether the user asked to stop.
     */
    protected boolean USER_CANCEL_FLAG = false;
    /**
     * Chooses between the two layouts of showDialog and whether its manual-entry button is wired
     * to doManualPayment.
     */
    protected boolean mAllowManual = true;
    protected sdTicket ticket;
    /**
     * Payment row passed back unchanged with every callback result and used by GetCurrencyCode to
     * find the currency; subclasses assign it.
     */
    protected sdTicketPago ticketpago;
    public Activity mCallerActivity;
    /**
     * Listener that receives each final result; ExporterPaymentCallBackResult does nothing when it
     * is null.
     */
    public OnExporterPaymentCallBack onExporterPaymentCallBack = null;
    /**
     * Public status codes available to subclasses; they are not final, so any code can reassign
     * them.
     */
    public static int PYM_ERROR_TIMEOUT = 1;
    public static int PYM_ERROR_CONTACT_SERVER = 2;
    public static int PYM_STATUS_OK = 0;
    //endregion

    public PaymentResult transactionResult = PaymentResult.ConnectionError;

    /**
     * Device code given to the constructor, as chosen by instantiatePayment.
     */
    protected String getDeviceCode() {
        return deviceCode;
    }

    protected String getDeviceBTADDR() {
        return deviceBTADDR;
    }

    protected double getAmount() {
        return mAmount;
    }

    public int getCurrency() {
        return mCurrency;
    }

    //region EXTERNAL
    public static boolean isConfigurable(String deviceCode) {

        // The same dispatch order is used by isConfigurable, isForSingleTerminal,
        // isCloseInBatchAvailable and instantiatePayment. The concrete exporters are probed one
        // after another, the first whose isInstanciable accepts the code answers, and a code no
        // exporter accepts yields false.
        if (cExporterIPAY.isInstanciable(deviceCode))
            return cExporterIPAY.isConfigurable(deviceCode);

        if (cExporterDATACAP.isInstanciable(deviceCode))
            return cExporterDATACAP.isConfigurable(deviceCode);

        if (cExporterFIRSTDATA.isInstanciable(deviceCode))
            return cExporterFIRSTDATA.isConfigurable(deviceCode);

        if (cExporterEVOPAYMENTS.isInstanciable(deviceCode))
            return cExporterEVOPAYMENTS.isConfigurable(deviceCode);

        if (cExporterPAX.isInstanciable(deviceCode))
            return cExporterPAX.isConfigurable(deviceCode);

        if (cExporterAEVI.isInstanciable(deviceCode))
            return cExporterAEVI.isConfigurable(deviceCode);

        if (cExporterCLEARONE.isInstanciable(deviceCode))
            return cExporterCLEARONE.isConfigurable(deviceCode);

        if (cExporterLARO.isInstanciable(deviceCode))
            return cExporterLARO.isConfigurable(deviceCode);

        if (cExporterINGENICO.isInstanciable(deviceCode))
            return cExporterINGENICO.isConfigurable(deviceCode);


        //new instances should implement ...
        return false;

    }

    /**
     * Static methods are not overridden, so this base version is only reached when called through
     * this class, and it always returns false; each concrete exporter declares its own
     * isInstanciable, which the dispatchers call.
     */
    public static boolean isInstanciable(String deviceCode) {

        return false;

    }

    /**
     * Same dispatch as isConfigurable, asking the matching exporter whether the device serves a
     * single terminal; unknown codes give false.
     */
    public static boolean isForSingleTerminal(String deviceCode) {

        if (cExporterIPAY.isInstanciable(deviceCode))
            return cExporterIPAY.isForSingleTerminal(deviceCode);

        if (cExporterDATACAP.isInstanciable(deviceCode))
            return cExporterDATACAP.isForSingleTerminal(deviceCode);

        if (cExporterFIRSTDATA.isInstanciable(deviceCode))
            return cExporterFIRSTDATA.isForSingleTerminal(deviceCode);

        if (cExporterEVOPAYMENTS.isInstanciable(deviceCode))
            return cExporterEVOPAYMENTS.isForSingleTerminal(deviceCode);

        if (cExporterPAX.isInstanciable(deviceCode))
            return cExporterPAX.isForSingleTerminal(deviceCode);

        if (cExporterAEVI.isInstanciable(deviceCode))
            return cExporterAEVI.isForSingleTerminal(deviceCode);

        if (cExporterCLEARONE.isInstanciable(deviceCode))
            return cExporterCLEARONE.isForSingleTerminal(deviceCode);

        if (cExporterLARO.isInstanciable(deviceCode))
            return cExporterLARO.isForSingleTerminal(deviceCode);

        if (cExporterINGENICO.isInstanciable(deviceCode))
            return cExporterINGENICO.isForSingleTerminal(deviceCode);


        //new instances should implement ...
        return false;

    }

    /**
     * Same dispatch again, asking whether the matching exporter can close transactions in a batch;
     * unknown codes give false.
     */
    public static boolean isCloseInBatchAvailable(String deviceCode) {

        if (cExporterIPAY.isInstanciable(deviceCode))
            return cExporterIPAY.isCloseInBatchAvailable(deviceCode);

        if (cExporterDATACAP.isInstanciable(deviceCode))
            return cExporterDATACAP.isCloseInBatchAvailable(deviceCode);

        if (cExporterFIRSTDATA.isInstanciable(deviceCode))
            return cExporterFIRSTDATA.isCloseInBatchAvailable(deviceCode);

        if (cExporterEVOPAYMENTS.isInstanciable(deviceCode))
            return cExporterEVOPAYMENTS.isCloseInBatchAvailable(deviceCode);

        if (cExporterPAX.isInstanciable(deviceCode))
            return cExporterPAX.isCloseInBatchAvailable(deviceCode);

        if (cExporterAEVI.isInstanciable(deviceCode))
            return cExporterAEVI.isCloseInBatchAvailable(deviceCode);

        if (cExporterCLEARONE.isInstanciable(deviceCode))
            return cExporterCLEARONE.isCloseInBatchAvailable(deviceCode);

        if (cExporterLARO.isInstanciable(deviceCode))
            return cExporterLARO.isCloseInBatchAvailable(deviceCode);

        if (cExporterINGENICO.isInstanciable(deviceCode))
            return cExporterINGENICO.isCloseInBatchAvailable(deviceCode);

        //new instances should implement ...
        return false;

    }

    /**
     * Factory that builds the exporter for a device code and the address. It returns null when
     * pBasics.isNotNullAndEmpty rejects the code or when no exporter accepts it, so callers must
     * check for null.
     */
    public static cExporterPaymentSkeleton instantiatePayment(String deviceCode, String deviceBTADDR) {
        if (pBasics.isNotNullAndEmpty(deviceCode)) {

            if (cExporterIPAY.isInstanciable(deviceCode))
                return new cExporterIPAY(deviceCode, deviceBTADDR);

            if (cExporterDATACAP.isInstanciable(deviceCode))
                return new cExporterDATACAP(deviceCode, deviceBTADDR);

            if (cExporterFIRSTDATA.isInstanciable(deviceCode))
                return new cExporterFIRSTDATA(deviceCode, deviceBTADDR);

            if (cExporterEVOPAYMENTS.isInstanciable(deviceCode))
                return new cExporterEVOPAYMENTS(deviceCode, deviceBTADDR);

            if (cExporterPAX.isInstanciable(deviceCode))
                return new cExporterPAX(deviceCode, deviceBTADDR);

            if (cExporterAEVI.isInstanciable(deviceCode))
                return new cExporterAEVI(deviceCode, deviceBTADDR);

            if (cExporterCLEARONE.isInstanciable(deviceCode))
                return new cExporterCLEARONE(deviceCode, deviceBTADDR);

            if (cExporterLARO.isInstanciable(deviceCode))
                return new cExporterLARO(deviceCode, deviceBTADDR);

            if (cExporterINGENICO.isInstanciable(deviceCode))
                return new cExporterINGENICO(deviceCode, deviceBTADDR);

            //new instances should implement ...
            return null;

        } else
            return null;
    }

    public abstract boolean mustEmailVoucher();

    public abstract boolean mustSignOnScreen();

    /**
     * Abstract operations that each terminal exporter implements. Their boolean results come from
     * the subclass; the outcome shown to the user is reported separately through
     * PrefetchExporterPaymentCallBackResult and the callback.
     */
    public abstract boolean doVoid(Context context, double amount, int currency, String serialNo, cTicket.PaymentStructCommon payLogInfo, sdTicketPago ticketpago);

    public abstract boolean doRefund(Context context, double amount, int currency, String serialNo, String invoiceId, sdTicketPago ticketpago);

    public abstract boolean doPostAuth(Context context, double amount, double gratuity, int currency, String serialNo, cTicket.PaymentStructCommon payLogInfo, sdTicketPago ticketpago, boolean procesar);

    public abstract boolean doCheck(Context context, double amount, int currency);

    /**
     * Used by the manual button of showDialog and showDialogInjected, and by the
     * PaymentDeviceNotFound branch when the user agrees to pay manually.
     */
    public abstract boolean doManualPayment(Context context, double amount, int currency, sdTicketPago ticketpago);

    public abstract boolean doAutoPayment(Context context, double amount, Double tip_amount, int currency, boolean procesar, String invoiceId, sdTicketPago ticketpago);

    public abstract boolean doTest(Context context, double amount, int currency);

    public abstract String GetGratuity(cTicket.PaymentStructCommon payLogInfo);

    public abstract boolean doBatchPostAuth(Context context, boolean individual_track);

    /**
     * Subclass check for whether payments are possible with the given context.
     */
    protected abstract Boolean isPaymentEnabled(Context context);

    /**
     * Subclass hook to abort the operation currently running on the terminal.
     */
    public abstract boolean doCancelCurrentOperation(Context context);

    /**
     * Free-text extra information copied into the callback data as infoExtra.
     */
    public String infoExtra;

    //region datafromdevice
    public String terminalID = "";
    /**
     * The fields in this region hold the terminal's answer for the current transaction.
     * ExporterPaymentCallBackResult copies them into the PaymentStructCommon given to the
     * listener. They are not reset here, so values from an earlier transaction remain until a
     * subclass overwrites them.
     */
    public String stroreID = "";
    public String merchantID = "";
    public String transactionStringDate = "";
    public String transactionStringTime = "";
    public String carholderType = "";
    public String carholderName = "";
    public String carholderNumber = "";
    public String carholderExpires = "";
    /**
     * Signature image. showDialogSignature fills it when the user accepts a drawn signature.
     */
    public Bitmap carholderSignature = null;
    public String transactionAmount = "";
    public String traceNumber = "";
    public String referenceNumber = "";
    public String authCode = "";
    public String RRN = "";
    public String AID = "";
    public boolean onlyAuth = false;
    public String cardBrand = "";
    public String transactionType = "";
    /**
     * Result text from the device. It is sent as transactionResult in the callback data and shown
     * as the error message when a PaymentError arrives with an empty message.
     */
    public String transactionResultText = "";
    /**
     * This field is not copied into the callback data; ExporterPaymentCallBackResult stamps the
     * data with the time of the callback instead.
     */
    public Date transactionTime;
    public String entryMethod = "";
    public String purchaseSequence = "";
    public String transactionSymbol = "";

    //endregion

    //region GENERAL
    public void setInvoiceNumber(String invoiceNumber) {
        // Stored for doInternalManualPayment, which receives it when the manual-entry dialog is
        // confirmed.
        mInvoiceNumber = invoiceNumber;
    }

    /**
     * Reads the configured field "defaultCurrency" and parses it as an integer. Any exception,
     * such as a missing field or text that is not a number, returns 840. For example "978" gives
     * 978 and "abc" gives 840, which GetCurrencyFromIso maps to USD.
     */
    public int getDefaultCurrency() {
        try {
            String tmpDefaultCurrency = getField("defaultCurrency").value;
            return Integer.parseInt(tmpDefaultCurrency);
        } catch (Exception e) {
            return 840; // valor por defecto
        }
    }

    /**
     * Turns popups and most result messages off or on for later calls; it does not close a dialog
     * that is already shown.
     */
    public void setSilenced(boolean silenced) {
        mSilenced = silenced;
    }

    /**
     * Public order id for subclasses; this class never reads it.
     */
    public String orderid = "";
    /**
     * When true, a PartialSuccess result skips its alert and goes straight to the callback, as if
     * silenced.
     */
    public boolean partial_aproval_silenced = false;
    public boolean mIncluyePropina = false;

    /**
     * Stores the ticket, payment medium and user identity that subclasses use when they send a
     * transaction. It does not touch ticketpago, which is handled separately.
     */
    public void setExtraData(sdTicket ticket, String mediopago, String userid, String username) {
        this.ticket = ticket;
        this.mediopago = mediopago;
        this.userid = userid;
        this.username = username;
    }

    //endregion

    public cExporterPaymentSkeleton(String deviceCode, String btaddr) {
        // Marks this exporter as the payment kind for the inherited exporter machinery before
        // storing the device code and address.
        mExporterKind = ExporterKindEnum.Payment;
        this.deviceCode = deviceCode;
        this.deviceBTADDR = btaddr;
    }

    //region VERSATILE
    protected void resetUSER_CANCEL_FLAG() {
        // Called at the start of showDialog, so each new payment dialog starts with no pending
        // user cancel.
        USER_CANCEL_FLAG = false;
    }

    /**
     * Raised by subclasses when the user cancels. This class only clears it and never reads it.
     */
    protected void setUSER_CANCEL_FLAG() {
        USER_CANCEL_FLAG = true;
    }
    //endregion

    //region PAYMENT
    public boolean startPaymentProcedure(Context context) {
        // Only stores the context used later for dialogs and messages and always reports true;
        // subclasses extend it to open the terminal connection.
        mContext = context;
        return true;
    }

    /**
     * Empty by default; subclasses override it to release the device.
     */
    public void doClose(Context context) {

    }

    /**
     * Closes any open payment dialog, ignoring any exception so the call can be made at any point
     * in the life cycle.
     */
    public void stopPaymentProcedure() {
        try {
            dismissDialog();
        } catch (Exception e) {

        }
    }

    //endregion

    //region CONFIGURATION
    public boolean doCanSaveParameters(gsGenericDataView source) {
        // Default configuration hooks: parameters can always be saved, field changes are not
        // handled, and the exporter is not closeable. Subclasses override these as needed.
        return true;
    }

    public boolean doFieldValueChanged(String fieldName, Object value) {
        return false;
    }

    public boolean isCloseable() {
        return false;
    }

    public abstract String getOptionMenuText(String key);

    public abstract String getOptionMenuImage(String key);

    public abstract String getConfigurationHelpCaption(String key);

    public abstract String getConfigurationHelpContent(String key);

    public abstract String getConfigurationCaption(String key);

    public abstract pEnum.preAuthEnum onlyPreAuth();

    public abstract pEnum.printVoucherEnum mustPrintVoucher();
    //endregion

    //region WORK FLOW
    protected abstract void beforeClosing();
    //endregion

    //region PAYMENT DEFAULT MANAGEMENT

    public interface OnExporterPaymentCallBack {
        /**
         * Receives the exporter, the outcome, the message, the numeric code, the card data copied
         * from the device fields, and the ticketpago in use.
         */
        void onResult(Object exporter, PaymentResult result, String message, int code, cTicket.PaymentStructCommon data, sdTicketPago ticketpago);
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnExporterPaymentCallBack(OnExporterPaymentCallBack onExporterPaymentCallBack) {
        this.onExporterPaymentCallBack = onExporterPaymentCallBack;
    }

    /**
     * Builds a new result record from the datafromdevice fields and passes it, with the result,
     * message and code, to the listener. The dialog paths call it directly for user cancel (code
     * 0) and for an accepted signature (Success, code 0), so no message is shown and beforeClosing
     * is not run.
     */
    protected void ExporterPaymentCallBackResult(PaymentResult result, String message, int code) {

        // A new record is made on every call, so the listener can keep it while later transactions
        // change the exporter's fields.
        cTicket.PaymentStructCommon tmpVal = new cTicket.PaymentStructCommon();
        tmpVal.carholderExpires = this.carholderExpires;
        tmpVal.carholderName = this.carholderName;
        tmpVal.carholderNumber = this.carholderNumber;
        tmpVal.referenceNumber = this.referenceNumber;
        tmpVal.traceNumber = this.traceNumber;
        tmpVal.carholderSignature = this.carholderSignature;
        // Time of the callback, not the value of the transactionTime field.
        tmpVal.transactionTime = new Date();
        tmpVal.AID = this.AID;
        tmpVal.authCode = this.authCode;
        tmpVal.carholderType = this.carholderType;
        tmpVal.merchantID = this.merchantID;
        tmpVal.RRN = this.RRN;
        tmpVal.terminalID = this.terminalID;
        tmpVal.transactionAmount = this.transactionAmount;
        tmpVal.transactionStringDate = this.transactionStringDate;
        tmpVal.transactionStringTime = this.transactionStringTime;
        tmpVal.cardBrand = this.cardBrand;
        tmpVal.transactionType = this.transactionType;
        tmpVal.transactionResult = this.transactionResultText;
        tmpVal.entryMethod = this.entryMethod;
        tmpVal.purchaseSequence = this.purchaseSequence;
        tmpVal.transactionSymbol = this.transactionSymbol;
        tmpVal.onlyAuth = this.onlyAuth;
        tmpVal.infoExtra = this.infoExtra;

        // The result is dropped without error when no listener is registered.
        if (onExporterPaymentCallBack != null)
            onExporterPaymentCallBack.onResult(this, result, message, code, tmpVal, ticketpago);

    }

    /**
     * Shortcut for the four-argument form with onlySilentMessage false, so whether a message is
     * shown depends only on mSilenced and the other flags.
     */
    protected void PrefetchExporterPaymentCallBackResult(final PaymentResult result, final String message, final int code) {

        PrefetchExporterPaymentCallBackResult(result, message, code, false);

    }

    /**
     * Central result handler for subclasses. Every branch except PaymentDeviceNotFound first calls
     * beforeClosing, then either reports straight to the listener or shows a localized message and
     * reports when the user closes it. Because of that order, the listener runs after the subclass
     * has tidied up.
     */
    protected void PrefetchExporterPaymentCallBackResult(final PaymentResult resultado, final String message, final int errorcode, final boolean onlySilentMessage) {


        // PaymentResult values without their own case, currently only UpdateOK, fall to the
        // default branch and are reported at once without a message.
        switch (resultado) {
            // A successful payment is reported straight away when silenced or when
            // onlySilentMessage is set; otherwise it is reported after the "payment successful"
            // message is closed. In both paths an on-screen signature is requested first when
            // mustSignOnScreen is true.
            case Success:

                // Runs before any message or signature request, so the subclass can release the
                // terminal while the user is still reading.
                beforeClosing();

                if (mSilenced || onlySilentMessage) {
                    if (mustSignOnScreen())
                        requestScreenSignature();
                    ExporterPaymentCallBackResult(resultado, message, errorcode);
                } else
                    pMessage.ShowMessage(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("PAYMENT_SUCCESSFUL"), pEnum.MensajeKind.Information, new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {

                            if (mustSignOnScreen())
                                requestScreenSignature();
                            ExporterPaymentCallBackResult(resultado, message, errorcode);


                        }
                    });

                break;


            // A user cancel always shows the alert, even when mSilenced is true, and is reported
            // only after the alert is closed.
            case UserCancel:

                beforeClosing();

                pMessage.ShowMessage(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("USER_CANCELLED"), pEnum.MensajeKind.Alert, new pMessage.OnMessageCallback() {
                    @Override
                    public void MessageCallback() {

                        ExporterPaymentCallBackResult(resultado, message, errorcode);

                    }
                });

                break;

            // Like Success, but partial_aproval_silenced also skips the alert, and the alert uses
            // the partial-approval text.
            case PartialSuccess:

                beforeClosing();

                if (mSilenced || onlySilentMessage || partial_aproval_silenced) {
                    if (mustSignOnScreen())
                        requestScreenSignature();
                    ExporterPaymentCallBackResult(resultado, message, errorcode);
                } else
                    pMessage.ShowMessage(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("PAYMENT_PARTIAL_SUCCESSFUL"), pEnum.MensajeKind.Alert, new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {

                            if (mustSignOnScreen())
                                requestScreenSignature();
                            ExporterPaymentCallBackResult(resultado, message, errorcode);


                        }
                    });

                break;


            // The only branch that never calls the listener from here. When silenced it just
            // closes. Otherwise it asks whether to pay manually: yes starts doManualPayment with
            // the stored amount and currency, no closes.
            case PaymentDeviceNotFound:

                if (mSilenced) {

                    beforeClosing();

                } else {
                    // beforeClosing is skipped on the manual path, so the subclass connection
                    // stays open while doManualPayment runs.
                    if (pQuestion.Run(cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"), mContext)) {
                        doManualPayment(mContext, getAmount(), getCurrency(), ticketpago);
                    } else {

                        beforeClosing();

                    }
                }

                break;

            // The message shown is the message given, a line break, then the localized hint about
            // installing the library.
            case ExternalLibraryNeeded:

                beforeClosing();

                if (mSilenced) {
                    ExporterPaymentCallBackResult(resultado, message, errorcode);
                } else {
                    pMessage.ShowMessage(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), message + "\n" + cCore.getMasterLanguageString("PAYMENT_INSTALL_LIBRARY"), pEnum.MensajeKind.Error, new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {

                            ExporterPaymentCallBackResult(resultado, message, errorcode);

                        }
                    });
                }

                break;

            // The message shows the denied text and the numeric code, for example "… code 51" when
            // errorcode is 51. The listener still receives the original message argument.
            case Denied:

                beforeClosing();

                if (mSilenced) {
                    ExporterPaymentCallBackResult(resultado, message, errorcode);
                } else
                    pMessage.ShowMessage(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("PAYMENT_DENIED") + "\n" + cCore.getMasterLanguageString("PAYMENT_ERROR_CODE") + " " + errorcode, pEnum.MensajeKind.Error, new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {

                            ExporterPaymentCallBackResult(resultado, message, errorcode);

                        }
                    });

                break;

            // Shows the given message followed by a retry hint, unless silenced or errorcode is
            // -1; with -1 the error is reported quietly, even when not silenced.
            case ConnectionError:

                beforeClosing();

                // Example: ConnectionError with errorcode 5 and mSilenced false shows the message,
                // while errorcode -1 calls the listener at once.
                if (mSilenced || errorcode == -1) {
                    ExporterPaymentCallBackResult(resultado, message, errorcode);
                } else
                    pMessage.ShowMessage(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), message + "\n" + cCore.getMasterLanguageString("PAYMENT_RETRY"), pEnum.MensajeKind.Error, new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {

                            ExporterPaymentCallBackResult(resultado, message, errorcode);

                        }
                    });

                break;

            // For a non-empty message the text is shown as "[code] message", e.g. "[12] Timeout".
            // When the message is empty, the device's transactionResultText is shown instead.
            case PaymentError:

                beforeClosing();

                if (mSilenced) {
                    ExporterPaymentCallBackResult(resultado, message, errorcode);
                } else if (pBasics.isNotNullAndEmpty(message)) {
                    // The listener receives the raw message and code, not the bracketed text built
                    // for display.
                    pMessage.ShowMessage(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), "[" + errorcode + "] " + message, pEnum.MensajeKind.Error, new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {

                            ExporterPaymentCallBackResult(resultado, message, errorcode);

                        }
                    });
                } else {
                    pMessage.ShowMessage(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), transactionResultText, pEnum.MensajeKind.Error, new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {

                            ExporterPaymentCallBackResult(resultado, message, errorcode);

                        }
                    });
                }

                break;

            // Shows the given message as it is, with no localized prefix, before reporting.
            case MessageError:

                beforeClosing();

                if (mSilenced) {
                    ExporterPaymentCallBackResult(resultado, message, errorcode);
                } else
                    pMessage.ShowMessage(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), message, pEnum.MensajeKind.Error, new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {

                            ExporterPaymentCallBackResult(resultado, message, errorcode);

                        }
                    });

                break;
            // Catch-all branch that closes and reports without any message, whatever mSilenced is.
            default:

                beforeClosing();

                ExporterPaymentCallBackResult(resultado, message, errorcode);

                break;
        }


    }
    //endregion

    //region TOOLS

    public static void AddCurrencyDomain() {

        // Builds a static lookup domain whose keys are the numeric currency codes shown here. The
        // 840 entry is the only one flagged True, the display text is not translated, and each
        // call appends a new domain object to the shared gsCommonDomains collection.
        gsDataDomain classfam = new gsDataDomain();
        classfam.setDomain_Id("DM_PAYMENT_CURRENCY");
        classfam.setDomain_Align(pEnum.DataDomainAlign.Left);
        classfam.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        classfam.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        classfam.setMustBeTranstated(false);
        classfam.setDomain_FieldSize(20);
        // Each entry pairs the key stored in configuration with its display label;
        // GetCurrencyFromIso has branches for 840, 978 and 826.
        classfam.getDomain_Lookup().CreateValue("840", "US DOLLAR", pEnum.gsDataDomainLookUpValueStatEnum.True);
        classfam.getDomain_Lookup().CreateValue("978", "EURO", pEnum.gsDataDomainLookUpValueStatEnum.False);
        classfam.getDomain_Lookup().CreateValue("826", "GBP (UK)", pEnum.gsDataDomainLookUpValueStatEnum.False);
        classfam.getDomain_Lookup().CreateValue("975", "BGN", pEnum.gsDataDomainLookUpValueStatEnum.False);

        classfam.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        classfam.getDomain_Lookup().setLookupName("DM_PAYMENT_CURRENCY");
        classfam.getDomain_Lookup().setLookupSourceKey("Key");
        classfam.getDomain_Lookup().setLookupSourceDisplay("Value");

        // Registering the domain makes it available to configuration views that look up
        // "DM_PAYMENT_CURRENCY" by name.
        gsCommonDomains.DomainCollection.add(classfam);

    }

    /**
     * Maps a numeric code to a java.util.Currency. Only 840, 978 and 826 have their own branch;
     * any other value, including 975 from AddCurrencyDomain, returns the USD instance.
     */
    public static Currency GetCurrencyFromIso(long currencyIso) {

        if (currencyIso == 840) {

            return Currency.getInstance("USD");

        } else if (currencyIso == 978) {

            return Currency.getInstance("EUR");

        } else if (currencyIso == 826) {

            return Currency.getInstance("GBP");

        } else {

            return Currency.getInstance("USD");

        }

    }

    /**
     * Same mapping as GetCurrencyFromIso but returns the three-letter code as text, again with USD
     * for every code it does not list.
     */
    public static String GetCurrencyStringFromIso(long currencyIso) {

        if (currencyIso == 840) {

            return "USD";

        } else if (currencyIso == 978) {

            return "EUR";

        } else if (currencyIso == 826) {

            return "GBP";

        } else {

            return "USD";

        }

    }
    //endregion

    //region DIALOG MANAGER

    protected void cancelDialogAction() {

        // Reports UserCancel with an empty message and code 0 straight to the listener, without
        // beforeClosing and without an alert.
        ExporterPaymentCallBackResult(PaymentResult.UserCancel, "",0);

    }

    /**
     * Subclass hook called when a dialog's cancel or manual button is pressed, so it can stop the
     * terminal operation. A RemoteException from it is printed and the dialog flow carries on.
     */
    protected abstract void onDismissDialog() throws RemoteException;

    /**
     * Safe to call repeatedly: once the dialog is dismissed the field is cleared, so a second call
     * does nothing.
     */
    protected void dismissDialog() {

        if (dialog != null) {

            dialog.dismiss();
            dialog = null;

        }

    }

    /**
     * Shows the main waiting dialog for a terminal transaction. When silenced, no dialog exists
     * and setDialogStatus calls are ignored because they check for null.
     */
    protected void showDialog() {

        // Clearing the cancel flag first means a cancel from an earlier transaction cannot affect
        // this one.
        resetUSER_CANCEL_FLAG();

        // Dismissing first keeps a single popup; without it the old dialog would stay on screen
        // with no field pointing at it.
        dismissDialog();

        if (mSilenced)
            dialog = null;
        else {

            // Uses mContext, so startPaymentProcedure must have run; a dialog style from the
            // shared components library is applied.
            dialog = new Dialog(mContext, com.zenvatix.siobase.components.R.style.DialogForPopup);

            dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);

            // The layout with the manual button is used only when manual entry is allowed; both
            // layouts are expected to contain cancelButton and textAction.
            if (mAllowManual)
                dialog.setContentView(R.layout.payment_transax_dialog);
            else
                dialog.setContentView(R.layout.payment_ipay_dialog);

            dialog.setTitle(cCore.getMasterLanguageString("Payment Process"));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            // On devices where pBasics.isPlus8Inch is true the dialog attributes ask for half the
            // screen width and half the height. Other devices get full width and half height; for
            // example a 1200×1920 screen gives 600×960 on the larger devices and 1200×960
            // otherwise.
            if (pBasics.isPlus8Inch()) {
                WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
                wl.x = 0;
                wl.y = 0;
                wl.width = pBasics.getScreenWidth() / 2;
                wl.height = pBasics.getScreenHeight() / 2;
                wl.gravity = Gravity.CENTER_HORIZONTAL;
                wl.dimAmount = 0;
            } else {
                WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
                wl.x = 0;
                wl.y = 0;
                wl.width = pBasics.getScreenWidth();
                wl.height = pBasics.getScreenHeight() / 2;
                wl.gravity = Gravity.CENTER_HORIZONTAL;
                wl.dimAmount = 0;
            }

            // manual

            if (mAllowManual) {

                // Manual entry closes this dialog before starting doManualPayment with the stored
                // amount, currency and ticketpago; onDismissDialog is not called on this path.
                dialog.findViewById(R.id.manualButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                        doManualPayment(mContext, getAmount(), getCurrency(), ticketpago);
                    }
                });
                dialog.findViewById(R.id.manualButton).setBackgroundResource(R.drawable.btn_siodroid_blue);
                ((Button) dialog.findViewById(R.id.manualButton)).setText(cCore.getMasterLanguageString("PAYMENT_MANUAL"));

            }

            // cancel

            if (mAllowCancelTransaction) {

                // Cancelling needs a confirmation. Only an OK answer stops the terminal through
                // onDismissDialog, closes the dialog and reports UserCancel; any other answer
                // leaves the transaction running.
                dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        pQuestion tmpquestion = new pQuestion(cComponentsCommon.getMasterLanguageString("Cancelar"), cComponentsCommon.getMasterLanguageString("SURE_TO_CANCEL"), mContext);
                        tmpquestion.setOnDialogResult(new pQuestion.OnDialogResult() {
                            @Override
                            public void onResult(Object sender, pQuestion.DialogResult result) {
                                if (result == pQuestion.DialogResult.OK) {

                                    try {
                                        onDismissDialog();
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }

                                    // The dialog is dismissed after onDismissDialog, so the
                                    // subclass can still reach the dialog while it stops the
                                    // terminal.
                                    dismissDialog();
                                    cancelDialogAction();
                                }
                            }
                        });
                        tmpquestion.Run();

                    }
                });
                dialog.findViewById(R.id.cancelButton).setBackgroundResource(R.drawable.btn_siodroid_red);
                ((Button) dialog.findViewById(R.id.cancelButton)).setText(cCore.getMasterLanguageString("PAYMENT_CANCEL"));
            } else {
                // When cancelling here is not allowed the button stays visible but disabled, and
                // its label tells the user to cancel on the device.
                dialog.findViewById(R.id.cancelButton).setEnabled(false);
                ((Button) dialog.findViewById(R.id.cancelButton)).setText(cCore.getMasterLanguageString("PAYMENT_CANCEL_USING_RED_BUTTON"));
            }

            // The prompt text matches the layout chosen above: the sound variant with the manual
            // layout, the plain variant otherwise.
            if (mAllowManual)
                ((TextView) dialog.findViewById(R.id.textAction)).setText(cCore.getMasterLanguageString("PAYMENT_PROCEED_SOUND"));
            else
                ((TextView) dialog.findViewById(R.id.textAction)).setText(cCore.getMasterLanguageString("PAYMENT_PROCEED"));

            dialog.setFeatureDrawable(Window.FEATURE_LEFT_ICON, cComponentsCommon.getMasterDrawableTheme("icon"));
            dialog.show();

        }

    }

    /**
     * Status levels for setDialogStatus and setDialogStatusMain: Normal gives a green background,
     * High orange, Error red.
     */
    protected enum StatusKind {

        Normal, Error, High

    }

    /**
     * Updates the secondary status line textAction1 of the current dialog. Calls from a background
     * thread are posted to the main looper, since Android views may only be touched on the main
     * thread.
     */
    protected void setDialogStatus(final String theStatus, final StatusKind theStatusKind) {
        //region
        if (Looper.myLooper() != Looper.getMainLooper()) {

            // The null check on dialog runs inside the posted task, so a dialog closed before the
            // task runs is skipped quietly.
            Handler tmpHandler = new Handler(Looper.getMainLooper());

            tmpHandler.post(new Runnable() {
                @Override
                public void run() {

                    // Any failure while updating the label, such as a layout without textAction1,
                    // is ignored so status updates never break the payment flow.
                    if (dialog != null) {

                        try {

                            TextView tmplbl = (TextView) dialog.findViewById(R.id.textAction1);

                            if (tmplbl != null) {

                                tmplbl.setText(theStatus);

                                switch (theStatusKind) {

                                    case Normal:

                                        tmplbl.setBackgroundResource(R.drawable.backgroudusbinfo_green);

                                        break;
                                    case High:

                                        tmplbl.setBackgroundResource(R.drawable.backgroudusbinfo_orange);

                                        break;
                                    case Error:

                                        tmplbl.setBackgroundResource(R.drawable.backgroudusbinfo_red);

                                        break;
                                }

                            }

                        } catch (Exception ex) {


                        }

                    }

                }
            });

        } else {

            if (dialog != null) {
                try {

                    TextView tmplbl = (TextView) dialog.findViewById(R.id.textAction1);

                    if (tmplbl != null) {
                        tmplbl.setText(theStatus);

                        switch (theStatusKind) {

                            case Normal:

                                tmplbl.setBackgroundResource(R.drawable.backgroudusbinfo_green);

                                break;
                            case High:

                                tmplbl.setBackgroundResource(R.drawable.backgroudusbinfo_orange);

                                break;
                            case Error:

                                tmplbl.setBackgroundResource(R.drawable.backgroudusbinfo_red);

                                break;
                        }

                    }

                } catch (Exception ex) {

                }

            }
        }
        //endregion
    }

    /**
     * Same as setDialogStatus but writes the main prompt line textAction, the one showDialog fills
     * with the proceed text.
     */
    protected void setDialogStatusMain(final String theStatus, final StatusKind theStatusKind) {
        //region
        if (Looper.myLooper() != Looper.getMainLooper()) {

            Handler tmpHandler = new Handler(Looper.getMainLooper());

            tmpHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (dialog != null) {

                        try {

                            // Only the posted path also sets the coloured background; a call made
                            // on the main thread changes only the text.
                            TextView tmplbl = (TextView) dialog.findViewById(R.id.textAction);

                            if (tmplbl != null) {

                                tmplbl.setText(theStatus);

                                switch (theStatusKind) {

                                    case Normal:

                                        tmplbl.setBackgroundResource(R.drawable.backgroudusbinfo_green);

                                        break;
                                    case High:

                                        tmplbl.setBackgroundResource(R.drawable.backgroudusbinfo_orange);

                                        break;
                                    case Error:

                                        tmplbl.setBackgroundResource(R.drawable.backgroudusbinfo_red);

                                        break;
                                }

                            }

                        } catch (Exception ex) {


                        }

                    }

                }
            });

        } else {

            // Main-thread path: only the label text is replaced and statusKind is not used.
            if (dialog != null) {
                try {

                    TextView tmplbl = (TextView) dialog.findViewById(R.id.textAction);

                    if (tmplbl != null) {
                        tmplbl.setText(theStatus);
                    }

                } catch (Exception ex) {

                }

            }
        }
        //endregion
    }

    /**
     * Variant of the waiting dialog for card data typed into a text field. Proceed stays disabled
     * until that field receives a line break, and neither proceed nor cancel reports a result to
     * the listener from here.
     */
    protected void showDialogInjected() {

        // Unlike showDialog, this does not clear USER_CANCEL_FLAG.
        dismissDialog();

        if (mSilenced)
            dialog = null;
        else {

            dialog = new Dialog(mContext, com.zenvatix.siobase.components.R.style.DialogForPopup);

            dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);

            // This layout must contain proceedButton, manualButton, cancelButton, textCard and
            // textAction, which are all looked up below without null checks.
            dialog.setContentView(R.layout.payment_transax_dialog_injected);

            dialog.setTitle(cCore.getMasterLanguageString("Payment Process"));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            if (pBasics.isPlus8Inch()) {
                WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
                wl.x = 0;
                wl.y = 0;
                wl.width = pBasics.getScreenWidth() / 2;
                wl.height = pBasics.getScreenHeight() / 2;
                wl.gravity = Gravity.CENTER_HORIZONTAL;
                wl.dimAmount = 0;
            } else {
                WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
                wl.x = 0;
                wl.y = 0;
                wl.width = pBasics.getScreenWidth();
                // Phone-sized screens get a taller window. With a height of 1280, isPlus6Inch
                // gives (int)(1280/1.8) = 711, otherwise (int)(1280/1.3) = 984.
                if (pBasics.isPlus6Inch()) {
                    wl.height = (int) (pBasics.getScreenHeight() / 1.8);
                } else {
                    wl.height = (int) (pBasics.getScreenHeight() / 1.3);
                }
                wl.gravity = Gravity.CENTER_HORIZONTAL;
                wl.dimAmount = 0;
            }

            // Proceed only closes the dialog; the subclass carries on with the entered card data
            // on its own.
            dialog.findViewById(R.id.proceedButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });
            dialog.findViewById(R.id.proceedButton).setBackgroundResource(R.drawable.btn_siodroid_green);
            ((Button) dialog.findViewById(R.id.proceedButton)).setText(cCore.getMasterLanguageString("PAYMENT_GO"));

            // The order differs from showDialog's manual button: here the dialog is dismissed,
            // then onDismissDialog stops the terminal, then manual payment starts.
            dialog.findViewById(R.id.manualButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                    try {
                        onDismissDialog();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    doManualPayment(mContext, getAmount(), getCurrency(), ticketpago);
                }
            });
            dialog.findViewById(R.id.manualButton).setBackgroundResource(R.drawable.btn_siodroid_blue);
            ((Button) dialog.findViewById(R.id.manualButton)).setText(cCore.getMasterLanguageString("PAYMENT_MANUAL"));

            // Cancel stops the terminal and closes the dialog but does not call
            // cancelDialogAction, so no UserCancel is reported from this dialog.
            dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        onDismissDialog();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    dismissDialog();
                }
            });
            ((EditText) dialog.findViewById(R.id.textCard)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    try {

                        // A line break anywhere in the typed text enables proceed. Removing the
                        // text later does not disable it again.
                        if (s.toString().contains("\n")) {
                            dialog.findViewById(R.id.proceedButton).setEnabled(true);
                        }

                    } catch (Exception ex) {

                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            dialog.findViewById(R.id.cancelButton).setBackgroundResource(R.drawable.btn_siodroid_red);
            ((Button) dialog.findViewById(R.id.cancelButton)).setText(cCore.getMasterLanguageString("PAYMENT_CANCEL"));
            ((TextView) dialog.findViewById(R.id.textAction)).setText(cCore.getMasterLanguageString("PAYMENT_PROCEED_NOSOUND"));

            // Proceed starts disabled; only the text watcher above can enable it.
            dialog.findViewById(R.id.proceedButton).setEnabled(false);

            dialog.setFeatureDrawable(Window.FEATURE_LEFT_ICON, cComponentsCommon.getMasterDrawableTheme("icon"));
            dialog.show();

        }

    }

    /**
     * Dialog for typing card number, expiry and CVV by hand. Proceed is enabled only when the card
     * number has exactly 16 characters and the CVV exactly 3, and pressing it hands the values to
     * doInternalManualPayment.
     */
    protected void showDialogManual() {

        dismissDialog();

        if (mSilenced)
            dialog = null;
        else {

            dialog = new Dialog(mContext, com.zenvatix.siobase.components.R.style.DialogForPopup);

            dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);

            dialog.setContentView(R.layout.payment_transax_dialog_manual);

            dialog.setTitle(cCore.getMasterLanguageString("Payment Process"));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            if (pBasics.isPlus8Inch()) {
                WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
                wl.x = 0;
                wl.y = 0;
                wl.width = pBasics.getScreenWidth() / 2;
                // On the larger devices the window takes half the width and (int)(height/1.6); for
                // example 1920 gives 1200. Smaller screens use half the height or
                // (int)(height/1.4).
                wl.height = (int) (pBasics.getScreenHeight() / 1.6);
                wl.gravity = Gravity.CENTER_HORIZONTAL;
                wl.dimAmount = 0;
            } else {
                WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
                wl.x = 0;
                wl.y = 0;
                wl.width = pBasics.getScreenWidth();
                if (pBasics.isPlus6Inch()) {
                    wl.height = pBasics.getScreenHeight() / 2;
                } else {
                    wl.height = (int) (pBasics.getScreenHeight() / 1.4);
                }

                wl.gravity = Gravity.CENTER_HORIZONTAL;
                wl.dimAmount = 0;
            }


            dialog.findViewById(R.id.proceedButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        // The values are read as plain text; their length was already checked by
                        // the watchers that enabled this button.
                        final String card_num = ((EditText) dialog.findViewById(R.id.etCardNumber)).getText().toString();
                        final String cvv = ((EditText) dialog.findViewById(R.id.etCVV)).getText().toString();
                        // Expiry is the year item followed by the month item, for example year
                        // "27" and month "05" give "2705".
                        String expires = ((Spinner) dialog.findViewById(R.id.spinnerYear)).getSelectedItem() + "" + ((Spinner) dialog.findViewById(R.id.spinnerMonth)).getSelectedItem();

                        ((EditText) dialog.findViewById(R.id.etCardNumber)).setEnabled(false);
                        ((EditText) dialog.findViewById(R.id.etCVV)).setEnabled(false);
                        ((Spinner) dialog.findViewById(R.id.spinnerMonth)).setEnabled(false);
                        ((Spinner) dialog.findViewById(R.id.spinnerYear)).setEnabled(false);
                        // All inputs and the button are locked before the call so the same card
                        // cannot be sent twice; nothing here unlocks them again.
                        dialog.findViewById(R.id.proceedButton).setEnabled(false);

                        // The invoice number comes from setInvoiceNumber. Any exception from
                        // reading the views or from the subclass is printed and the dialog stays
                        // open but locked.
                        doInternalManualPayment(card_num, expires, cvv, mInvoiceNumber);

                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }

                }
            });
            // Proceed starts disabled and stays so until both length checks below pass.
            dialog.findViewById(R.id.proceedButton).setEnabled(false);
            dialog.findViewById(R.id.proceedButton).setBackgroundResource(R.drawable.btn_siodroid_green);
            ((Button) dialog.findViewById(R.id.proceedButton)).setText(cCore.getMasterLanguageString("PAYMENT_GO"));

            dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        onDismissDialog();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    dismissDialog();
                }
            });
            dialog.findViewById(R.id.cancelButton).setBackgroundResource(R.drawable.btn_siodroid_red);
            ((Button) dialog.findViewById(R.id.cancelButton)).setText(cCore.getMasterLanguageString("PAYMENT_CANCEL"));
            ((TextView) dialog.findViewById(R.id.textV1)).setText(cCore.getMasterLanguageString("PAYMENT_CARD_NUMBER"));
            ((TextView) dialog.findViewById(R.id.textV2)).setText(cCore.getMasterLanguageString("PAYMENT_CARD_EXPIRES"));
            ((TextView) dialog.findViewById(R.id.textV3)).setText(cCore.getMasterLanguageString("PAYMENT_CARD_CVV"));
            ((TextView) dialog.findViewById(R.id.textMonth)).setText(cCore.getMasterLanguageString("PAYMENT_CARD_MONTH"));
            ((TextView) dialog.findViewById(R.id.textYear)).setText(cCore.getMasterLanguageString("PAYMENT_CARD_YEAR"));

            // Populate months
            List<String> list = new ArrayList<String>();

            // Month spinner items are two-digit strings "01" to "12", so the expiry built on
            // proceed always has a two-digit month.
            list.add("01");
            list.add("02");
            list.add("03");
            list.add("04");
            list.add("05");
            list.add("06");
            list.add("07");
            list.add("08");
            list.add("09");
            list.add("10");
            list.add("11");
            list.add("12");

            ArrayAdapter<String> dataAdapter;
            dataAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, list);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) dialog.findViewById(R.id.spinnerMonth)).setAdapter(dataAdapter);

            // Populate years

            List<String> list2 = new ArrayList<String>();

            // Year spinner items are two-digit strings from "13" to "44"; the first one is
            // selected by default.
            list2.add("13");
            list2.add("14");
            list2.add("15");
            list2.add("16");
            list2.add("17");
            list2.add("18");
            list2.add("19");
            list2.add("20");
            list2.add("21");
            list2.add("22");
            list2.add("23");
            list2.add("24");
            list2.add("25");
            list2.add("26");
            list2.add("27");
            list2.add("28");
            list2.add("29");
            list2.add("30");
            list2.add("31");
            list2.add("32");
            list2.add("33");
            list2.add("34");
            list2.add("35");
            list2.add("36");
            list2.add("37");
            list2.add("38");
            list2.add("39");
            list2.add("40");
            list2.add("41");
            list2.add("42");
            list2.add("43");
            list2.add("44");

            ArrayAdapter<String> dataAdapter2;
            // The year adapter takes the dialog's context while the month adapter above uses
            // mContext.
            dataAdapter2 = new ArrayAdapter<String>(dialog.getContext(), android.R.layout.simple_spinner_item, list2);
            dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) dialog.findViewById(R.id.spinnerYear)).setAdapter(dataAdapter2);

            ((EditText) dialog.findViewById(R.id.etCardNumber)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                // Initialized from the field's current text when the watcher is created, so the
                // first change is compared against what was there at that moment.
                String previousText = ((EditText) dialog.findViewById(R.id.etCardNumber)).getText().toString();

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // The button state is rechecked only when the text really changed. For example
                    // typing the 16th digit with a 3-digit CVV already entered enables proceed,
                    // and a 17th digit disables it again.
                    if (!pBasics.isEquals(s.toString(), previousText)) {

                        // Exact length checks: a 15-digit number or a 4-digit CVV never enables
                        // proceed.
                        if (s.toString().length() == 16) {

                            int cvvsize = ((EditText) dialog.findViewById(R.id.etCVV)).getText().length();

                            if (cvvsize == 3)
                                dialog.findViewById(R.id.proceedButton).setEnabled(true);
                            else
                                dialog.findViewById(R.id.proceedButton).setEnabled(false);

                        } else
                            dialog.findViewById(R.id.proceedButton).setEnabled(false);

                    }

                    // Remembers the latest text so the next event can tell whether anything
                    // changed.
                    previousText = s.toString();

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            ((EditText) dialog.findViewById(R.id.etCVV)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                // Mirror of the card-number watcher: a 3-character CVV enables proceed only when
                // the card number already has 16 characters.
                String previousText = ((EditText) dialog.findViewById(R.id.etCVV)).getText().toString();

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if (!pBasics.isEquals(s.toString(), previousText)) {

                        // Any other CVV length, including 4, disables proceed.
                        if (s.toString().length() == 3) {

                            int cardnumbersize = ((EditText) dialog.findViewById(R.id.etCardNumber)).getText().length();

                            if (cardnumbersize == 16)
                                dialog.findViewById(R.id.proceedButton).setEnabled(true);
                            else
                                dialog.findViewById(R.id.proceedButton).setEnabled(false);

                        } else
                            dialog.findViewById(R.id.proceedButton).setEnabled(false);

                    }

                    previousText = s.toString();

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            // Disabled once more after the watchers are attached, so proceed is off when the
            // dialog first appears.
            dialog.findViewById(R.id.proceedButton).setEnabled(false);

            dialog.setFeatureDrawable(Window.FEATURE_LEFT_ICON, cComponentsCommon.getMasterDrawableTheme("icon"));
            dialog.show();

        }

    }

    /**
     * Called with the raw text from the manual dialog: the 16-digit card number, the
     * year-then-month expiry and the 3-character CVV.
     */
    protected abstract void doInternalManualPayment(String card_num, String expires, String cvv, String invoiceNumber);

    /**
     * Collects an on-screen signature. Accepting a non-empty signature stores the bitmap in
     * carholderSignature and reports Success with code 0 directly to the listener. Subclasses
     * reach it through requestScreenSignature, which the Success and PartialSuccess branches call
     * when mustSignOnScreen is true.
     */
    protected void showDialogSignature() {

        dismissDialog();

        if (mSilenced)
            dialog = null;
        else {

            dialog = new Dialog(mContext, com.zenvatix.siobase.components.R.style.DialogForPopup);

            dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);

            dialog.setContentView(R.layout.payment_transax_dialog_signature);

            dialog.setTitle(cCore.getMasterLanguageString("PAYMENT_SIGNING"));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            if (pBasics.isPlus8Inch()) {
                WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
                wl.x = 0;
                wl.y = 0;
                wl.width = pBasics.getScreenWidth() / 2;
                wl.height = pBasics.getScreenHeight() / 2;
                wl.gravity = Gravity.CENTER_HORIZONTAL;
                wl.dimAmount = 0;
            } else {
                WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
                wl.x = 0;
                wl.y = 0;
                wl.width = pBasics.getScreenWidth();
                if (pBasics.isPlus6Inch()) {
                    wl.height = pBasics.getScreenHeight() / 2;
                } else {
                    wl.height = (int) (pBasics.getScreenHeight() / 1.4);
                }
                wl.gravity = Gravity.CENTER_HORIZONTAL;
                wl.dimAmount = 0;
            }

            // Only the accept button ends this dialog; there is no cancel button, and clear just
            // wipes the drawing.
            dialog.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        // An empty drawing only shows a message and returns, so the dialog stays
                        // open and no result is reported.
                        if (((cCaptureSignature) dialog.findViewById(R.id.cCaptureSignature1)).hasPath == false) {
                            pMessage.ShowMessage(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("PAYMENT_EMPTY_SIGNATURE"));
                            return;
                        } else {
                            // Stored before the callback so ExporterPaymentCallBackResult copies
                            // the new bitmap into the result data.
                            carholderSignature = cCaptureSignature.getBitmapFromView((cCaptureSignature) dialog.findViewById(R.id.cCaptureSignature1));
                        }

                    } catch (Exception ex) {

                        ex.printStackTrace();

                    }

                    // Reached after a successful capture and also after an exception during
                    // capture, which is printed; in that case Success is reported with whatever
                    // signature was stored before.
                    dismissDialog();
                    ExporterPaymentCallBackResult(PaymentResult.Success, "",0);

                }
            });
            dialog.findViewById(R.id.saveButton).setBackgroundResource(R.drawable.btn_siodroid_blue);
            ((Button) dialog.findViewById(R.id.saveButton)).setText(cCore.getMasterLanguageString("PAYMENT_SIGNATURE_ACCEPT"));

            // Wipes the drawing on the capture view, so the next accept finds it empty until the
            // user signs again.
            dialog.findViewById(R.id.clearButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        ((cCaptureSignature) dialog.findViewById(R.id.cCaptureSignature1)).clear();

                    } catch (Exception ex) {

                        ex.printStackTrace();

                    }

                }
            });
            dialog.findViewById(R.id.clearButton).setBackgroundResource(R.drawable.btn_siodroid_red);
            ((Button) dialog.findViewById(R.id.clearButton)).setText(cCore.getMasterLanguageString("PAYMENT_SIGNATURE_CLEAR"));
            ((TextView) dialog.findViewById(R.id.textAction)).setText(cCore.getMasterLanguageString("PAYMENT_PLEASESIGN"));

            dialog.setFeatureDrawable(Window.FEATURE_LEFT_ICON, cComponentsCommon.getMasterDrawableTheme("icon"));
            dialog.show();

        }

    }

    /**
     * Implemented by subclasses to collect the signature, for example by showing
     * showDialogSignature.
     */
    protected abstract void requestScreenSignature();
    //endregion

    private static iPaymentGategayIntentResultCallback paymentGategayIntentResultCallback;

    /**
     * Listener for Activity results from external payment apps. It is held in a static field, so
     * exactly one listener exists for all exporters and the last one registered wins.
     */
    public interface iPaymentGategayIntentResultCallback {

        void onResult(int requestCode, Intent data);

    }

    /**
     * Replaces any earlier listener; passing null turns off forwarding in ProcessIntentResult.
     */
    public static void setPaymentGategayIntentResultCallback(iPaymentGategayIntentResultCallback callback) {

        paymentGategayIntentResultCallback = callback;

    }

    public static iPaymentGategayIntentResultCallback getPaymentGategayIntentResultCallback() {

        return paymentGategayIntentResultCallback;

    }

    /**
     * Called with an Activity result and forwards it to the registered static listener, or drops
     * it when none is set. The first argument arrives at the listener as its requestCode
     * parameter.
     */
    public static void ProcessIntentResult(int resultCode, Intent intent) {
        if (getPaymentGategayIntentResultCallback() != null)
            getPaymentGategayIntentResultCallback().onResult(resultCode, intent);
    }

    /**
     * Resolves the currency code in two steps: first from the currency of the current ticketpago,
     * then, if that gives nothing, from the client configuration value DIVISA. It can still return
     * null or empty when neither source yields a code.
     */
    protected String GetCurrencyCode() {
        String theCurrencyCode = null;

        // Skipped when no payment row has been assigned, so the configured currency is used.
        if (ticketpago != null)
            theCurrencyCode = cTicket.GetCurrencyCodeFromDivisa(ticketpago.getDivisa());

        // Covers both a missing ticketpago and a currency that cTicket could not map.
        if (!pBasics.isNotNullAndEmpty(theCurrencyCode))
            theCurrencyCode = cTicket.GetCurrencyCodeFromDivisa(gsConfigData.GetConfig("CLNT", "DIVISA"));

        return theCurrencyCode;
    }

    /**
     * Outcomes that PrefetchExporterPaymentCallBackResult handles. Each value except UpdateOK has
     * its own branch there; UpdateOK is reported through the default branch.
     */
    public enum PaymentResult {

        Success, Denied, ConnectionError, MessageError, PaymentError, ExternalLibraryNeeded, PaymentDeviceNotFound, UserCancel, UpdateOK, PartialSuccess

    }

}
