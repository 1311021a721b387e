/*
 * Drives a card payment on a configured terminal as an asynchronous chain of device commands. An
 * entry method stores the amount and currency, shows the status dialog and connects, either
 * through a Bluetooth socket thread or through the device's own port. It then publishes the
 * streams into ConnectThread and creates the MPOS. Each step installs one of the listener fields
 * on mMpos and sends its command 300 ms later on a timer, and the reply handler picks the next
 * step: status, certificates, activation, update, pending-transaction recovery, purchase and
 * completion. Every outcome goes through PrefetchExporterPaymentCallBackResult, which closes the
 * device, fills the receipt fields and reports.
 */
package com.zenvatix.siodroid.exporters;

import android.content.Context;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDeviceTEF;
import com.zenvatix.siobase.components.hardware.bluetooth.BluetoothConnection;
import com.zenvatix.siobase.components.hardware.bluetooth.BluetoothPort;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.exporters.iPayComponents.App;
import com.zenvatix.siodroid.exporters.iPayComponents.ByteArray;
import com.zenvatix.siodroid.exporters.iPayComponents.ConnectThread;
import com.zenvatix.siodroid.exporters.iPayComponents.MPOS;
import com.zenvatix.siodroid.exporters.iPayComponents.MPOSResponse;
import com.zenvatix.siodroid.exporters.iPayComponents.MPOSStatusEventArgs;
import com.zenvatix.siodroid.exporters.iPayComponents.MPOSTransactionEventArgs;
import com.zenvatix.siodroid.exporters.iPayComponents.NotiffyStuff;
import com.zenvatix.siodroid.exporters.iPayComponents.Receipt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Payment exporter for the four terminal model codes TEF00012 to TEF00015. The models split into
 * pairs: 12/13 connect through a ConnectThread socket and 14/15 through the device object's own
 * port. Separately, 13/15 count as having a printer and get receipt setting 1.
 */
public class cExporterIPAY extends cExporterPaymentSkeleton {
    /**
     * Starts true, and is set to true again in getStatus and after the secondary certificate is
     * read. While it is false, status 26 or 34 leads to a certificate fetch instead of an update
     * prompt.
     */
    private boolean mCertLoaded = true;
    /**
     * When true, doPurchase reports success without sending a purchase to the terminal. doTest and
     * doCheck set it and doAutoPayment clears it.
     */
    private boolean mTest = false;
    /**
     * Static, so every instance shares it. It is cleared by getStatus and after the secondary
     * certificate, and set before a certificate fetch from the status handler. It is read to
     * choose between fetching the primary certificate and purchasing.
     */
    private static boolean mIsFirstTime;
    /**
     * Terminal description loaded in deviceConnectDirect. Its model code selects the connection
     * path, the disconnect method, the printer flag and the receipt setting. While it is null,
     * every model check falls through to its default.
     */
    protected gsDeviceTEF DeviceTEF;
    /**
     * Amount and currency read by doPurchase when the delayed purchase command runs. The entry
     * methods set them before connecting, and the connection code sets them again with the same
     * values.
     */
    protected double mAmount;
    protected int mCurrency;
    public static boolean getIsFirstTime() {
        return mIsFirstTime;
    }
    public static void setIsFirstTime(boolean IsFirstTime) {
        mIsFirstTime = IsFirstTime;
    }
    /**
     * Formats with pattern 0.00, which gives exactly two decimals and no grouping. It then swaps a
     * comma for a dot, because DecimalFormat uses the default locale's decimal separator. For
     * example, 12.5 gives 12.50, or 12,50 under a comma locale, which is turned into 12.50. Any
     * exception returns the preset 0.00.
     */
    private String getAmountString(double dAmount){
        String formattedLong = "0.00";
        DecimalFormat decimalFormat = new DecimalFormat("0.00");

        try {
            formattedLong = decimalFormat.format(dAmount);
            if (formattedLong != null) {
                formattedLong = formattedLong.replace(',','.');
                return formattedLong;
            }
        } catch(Exception e) { }
        return formattedLong;
    }
    /**
     * Value passed as the last argument of Purchase. It is 1 for TEF00013 and TEF00015, and 0 for
     * TEF00012, TEF00014, any other code or no device. The grouping matches hasPrinter.
     */
    private int getDefaultReceiptConfiguration(){
        if (DeviceTEF != null) {
            if (pBasics.isEquals("TEF00012", DeviceTEF.getDeviceModel().getDeviceCode())){
                return 0;
            }
            if (pBasics.isEquals("TEF00014", DeviceTEF.getDeviceModel().getDeviceCode())){
                return 0;
            }

            if (pBasics.isEquals("TEF00013", DeviceTEF.getDeviceModel().getDeviceCode())){
                return 1;
            }
            if (pBasics.isEquals("TEF00015", DeviceTEF.getDeviceModel().getDeviceCode())){
                return 1;
            }
        }
        return 0;
    }
    /**
     * Connects over Bluetooth to a fixed port address instead of the configured device and returns
     * true at once. The StreamsSet callback publishes the socket streams to ConnectThread, stores
     * the amount and currency, builds an MPOS with the same settings as deviceConnectDirect, and
     * then starts with getStatus. The other callbacks do nothing.
     */
    protected  boolean deviceConnectLEGACY(Context cntx, final double mAmount, final int mCurrency) {
        DeviceTEF = new gsDeviceTEF();
        DeviceTEF.setPort("00:07:80:07:B7:94");
        DeviceTEF.setIsBluetooth21AndUp(true);
        Log.v("",DeviceTEF.getPort());
        if (DeviceTEF != null){
            BluetoothPort.Setup(DeviceTEF.getPort(), null, BluetoothPort.BlueMode.stream_read_write, new BluetoothConnection.OnBluetoothReceiveInfo() {
                @Override
                public void ReceivedInfo(byte[] bytes, int i) {
                }

                @Override
                public void StreamsSet(InputStream inputStream, OutputStream outputStream) {
                    // The streams and the connected flag are static on ConnectThread, which is
                    // where clearInputBuffer reads them before each command.
                    ConnectThread.setInputStream(inputStream);
                    ConnectThread.setOutputStream(outputStream);
                    ConnectThread.isConnected = true;
                    App.setCurrentActivity(mCallerActivity);
                    cExporterIPAY.this.mAmount = mAmount;
                    cExporterIPAY.this.mCurrency = mCurrency;
                    mMpos = new MPOS();
                    mMpos.setmLang(2);
                    mMpos.setmPrinterLineChars(32);
                    getStatus();
                }

                @Override
                public void SocketClosed() {

                }

                @Override
                public void Failed() {

                }

                @Override
                public byte[] MustClose() {
                    return null;
                }
            },true, UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        }

        return true;
    }
    /**
     * Loads the configured terminal and opens it according to its model pair. For TEF00012/13 it
     * starts a ConnectThread on the Bluetooth device at the configured address, and the thread's
     * status callback either starts the status step or reports device not found. For TEF00014/15
     * it creates and opens the device port and publishes its streams. A null device or any other
     * model code returns true with nothing started; only a port failure returns false.
     */
    protected  boolean deviceConnectDirect(Context cntx, final double mAmount, final int mCurrency) {
        DeviceTEF = dDevices.LoadDeviceTEF();

        if (DeviceTEF != null){
            setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_STAT_CONTACTING_DEVICE"), StatusKind.Normal);
            Log.v("",DeviceTEF.getPort());
            if (pBasics.isEquals("TEF00012", DeviceTEF.getDeviceModel().getDeviceCode())||pBasics.isEquals("TEF00013", DeviceTEF.getDeviceModel().getDeviceCode())){
                App.setCurrentActivity(mCallerActivity);

                thread = new ConnectThread(BluetoothPort.getDeviceFromAddress(DeviceTEF.getPort()), cntx);
                thread.setOnSocketStatusChange(new ConnectThread.socketStatusChange() {
                    @Override
                    public void newSocketStatus(boolean newStatus) {
                        // On true, a fresh MPOS is built for this connection and the status query
                        // starts. On false, the payment ends as device not found.
                        if(newStatus){
                            mMpos = new MPOS();
                            mMpos.setmLang(2);
                            mMpos.setmPrinterLineChars(32);
                            getStatus();
                        }else{
                            setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_STAT_DEVICE_NOT_FOUND"),  StatusKind.Error);
                            doDeviceNotFound();
                        }
                    }
                });
                // The thread starts before mAmount and mCurrency are assigned below. The entry
                // methods stored the same values before calling, so the purchase step sees them
                // either way.
                thread.start();

                this.mAmount = mAmount;
                this.mCurrency = mCurrency;
            }

            if (pBasics.isEquals("TEF00014", DeviceTEF.getDeviceModel().getDeviceCode())||pBasics.isEquals("TEF00015", DeviceTEF.getDeviceModel().getDeviceCode())){
                App.setCurrentActivity(mCallerActivity);

                // A -1 from CreatePort or from OpenPort is treated as failure. Either one ends the
                // payment as device not found and returns false before any MPOS is created.
                int newFD = DeviceTEF.CreatePort();
                if (newFD == -1){
                    setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_STAT_DEVICE_NOT_FOUND"),  StatusKind.Error);
                    doDeviceNotFound();
                    return false;
                }

                newFD = DeviceTEF.OpenPort();
                if (newFD == -1) {
                    setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_STAT_DEVICE_NOT_FOUND"),  StatusKind.Error);
                    doDeviceNotFound();
                    return false;
                }
                else{
                    // Publishing the port streams into ConnectThread lets clearInputBuffer flush
                    // this port the same way as the Bluetooth socket.
                    ConnectThread.setInputStream(DeviceTEF.getInputStream());
                    ConnectThread.setOutputStream(DeviceTEF.getOutputStream());
                    ConnectThread.isConnected = true;

                    this.mAmount = mAmount;
                    this.mCurrency = mCurrency;
                    mMpos = new MPOS();
                    mMpos.setmLang(2);
                    mMpos.setmPrinterLineChars(32);
                    getStatus();
                }
            }
        }
        return true;
    }
    /**
     * First step of every cycle, and the step several handlers return to after activation, update,
     * certificates, printing or recovery. It marks certificates as loaded, clears the first-time
     * flag, installs SCLGETSTATUS and sends GetStatus after 300 ms on a new Timer. If mMpos has
     * not been created yet, nothing happens.
     */
    protected void getStatus(){

        Log.d("cExporterIPAY", "getStatus() called");

        if (mMpos != null) {

            mCertLoaded = true;
            cExporterIPAY.setIsFirstTime(false);

            setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_STAT_GET_STATUS"),  StatusKind.Normal);

            // The listener is set before the command is scheduled, so this step's handler is in
            // place before any reply can come back. Every step below keeps the same order.
            mMpos.setListener(SCLGETSTATUS);
            // Each step creates its own Timer. The 300 ms delay, the input flush and the command
            // all run on the timer thread, not on the caller's.
            Timer mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    clearInputBuffer();
                    mMpos.GetStatus();
                }
            }, 300);
        }
    }
    /**
     * Requests the certificate with true as the first argument and index 0. SCLPRICERT moves on to
     * the secondary certificate when the reply status is 0.
     */
    protected void getPrimaryCertificate(){

        Log.d("cExporterIPAY", "getPrimaryCertificate() called");

        if (mMpos != null) {
            setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_STAT_READING_CONFIGURATION"),  StatusKind.Normal);

            mMpos.setListener(SCLPRICERT);
            Timer mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    clearInputBuffer();
                    mMpos.GetCertificate(true, 0);
                }
            }, 300);
        }
    }
    /**
     * Same request with false as the first argument. On status 0, SCLSECCERT marks certificates as
     * loaded and returns to getStatus.
     */
    protected void getSecondaryCertificate(){

        Log.d("cExporterIPAY", "getSecondaryCertificate() called");

        if (mMpos != null) {
            setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_STAT_READING_CONFIGURATION"),  StatusKind.Normal);
            mMpos.setListener(SCLSECCERT);
            Timer mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    clearInputBuffer();
                    mMpos.GetCertificate(false, 0);
                }
            }, 300);
        }
    }
    /**
     * Reached from SCLCOMPLETE with auto false. If the device reports that completion is required,
     * the non-auto path asks the user again through doLastTransactionIncomplete and the auto path
     * completes directly. Otherwise it sends Print with an empty string under SCLPRINTED, which
     * goes back to getStatus when the print reports back.
     */
    private void PrintReceipt(final String transactionSessionId, Receipt receipt, final boolean completeRequired, final boolean auto){
        if (completeRequired){
            if (!auto){
                doLastTransactionIncomplete(transactionSessionId, receipt, completeRequired);
            }
            else{
                completingTransaction(transactionSessionId, receipt, completeRequired);
            }
        }
        else {
            Log.d("cExporterIPAY", "printReceipt() called");

            if (mMpos != null) {
                setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_STAT_PRINTING_RECEIPT"), StatusKind.Normal);
                mMpos.setListener(SCLPRINTED);
                Timer mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        clearInputBuffer();
                        mMpos.Print("");
                    }
                }, 300);
            }
        }
    }
    /**
     * Reached from SCLPURCHASE status 2 with auto true, and acts only when completion is required.
     * It sends Complete for the session, passing 1 as the second argument when hasPrinter is true
     * and 0 otherwise. SCLPURCHASE stays the listener, so the completion's outcome is reported as
     * the purchase result. With no completion required, nothing is sent here.
     */
    private void PrintReceiptFinal(final String transactionSessionId, Receipt receipt, final boolean completeRequired, final boolean auto){
        if (completeRequired){
            Log.d("cExporterIPAY", "PrintReceiptFinal() called");
            if (mMpos != null) {
                setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_STAT_COMPLETING_TRANSACTION"), StatusKind.Normal);
                mMpos.setListener(SCLPURCHASE);
                Timer mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        clearInputBuffer();
                        if (hasPrinter()) {
                            mMpos.Complete(transactionSessionId, 1, "");
                        } else {
                            mMpos.Complete(transactionSessionId, 0, "");
                        }
                    }
                }, 300);
            }
        }
    }
    /**
     * Reached from status 0 or from a declined optional update. In test mode it closes the device,
     * shows a success message unless silenced, and calls ExporterPaymentCallBackResult directly,
     * skipping the receipt fields and the signature check. Otherwise it sends Purchase under
     * SCLPURCHASE with the formatted amount (7.5 becomes 7.50), mCurrency, mInvoiceNumber and the
     * model's receipt setting.
     */
    protected void doPurchase(){
        if (mTest) {
            beforeClosing();
            if (!mSilenced)
                pMessage.ShowMessageModal(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("TEST_SUCCESSFUL"));
            ExporterPaymentCallBackResult(PaymentResult.Success, "", 0);
        }
        else{
            Log.d("cExporterIPAY", "doPurchase() called");
            if (mMpos != null) {
                setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_STAT_PURCHASE_PROCESS"),  StatusKind.Normal);
                mMpos.setListener(SCLPURCHASE);
                Timer mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        clearInputBuffer();
                        mMpos.Purchase(getAmountString(mAmount), mCurrency, mInvoiceNumber, getDefaultReceiptConfiguration());
                    }
                }, 300);
            }
        }
    }
    /**
     * Response kept from purchase status 2. Statuses 3 and 4 report it in preference to their own
     * response, so the receipt fields come from that earlier reply whenever one was stored. Only
     * the SCLPURCHASE handler assigns it.
     */
    MPOSResponse lastAskForReceipt = null;
    /**
     * Non-modal prompt for status 25. OK sends Activate; any other answer ends the payment as
     * cancelled by the user.
     */
    protected void doActivationRequired(){
        Log.d("cExporterIPAY", "doActivationRequired() called");
        pQuestion.RunNoModal(
                cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"),
                cComponentsCommon.getMasterLanguageString("DEVICE_PENDING_ACTIVATION"),
                mContext,
                new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, pQuestion.DialogResult result) {
                        if (result == pQuestion.DialogResult.OK) {
                            doActivation();
                        }
                        else{
                            doUserCancelled();
                        }
                    }
                });
    }
    /**
     * Prompt shown for status 20 and for a non-auto receipt that still needs completing. OK
     * completes the pending session through launchLastTransaction; any other answer ends the
     * payment as cancelled.
     */
    protected void doLastTransactionIncomplete(final String transactionSessionId, final Receipt receipt, final boolean completeRequired){
        Log.d("cExporterIPAY", "doLastTransactionIncomplete() called");
        pQuestion.RunNoModal(
                cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"),
                cComponentsCommon.getMasterLanguageString("LAST_TRANSACTION_PENDING_QUESTION"),
                mContext,
                new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, pQuestion.DialogResult result) {
                        if (result == pQuestion.DialogResult.OK) {
                            launchLastTransaction(transactionSessionId, receipt, completeRequired);
                        }
                        else{
                            doUserCancelled();
                        }
                    }
                });
    }
    /**
     * Completes the pending session under SCLCOMPLETE rather than SCLPURCHASE. Its statuses 3 and
     * 4 therefore lead back to getStatus and on to the current purchase, instead of ending the
     * payment. With completeRequired false, nothing is sent.
     */
    private void launchLastTransaction(final String transactionSessionId, Receipt receipt, final boolean completeRequired){
        if (completeRequired){
            Log.d("cExporterIPAY", "launchLastTransaction() called");
            if (mMpos != null) {
                setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_STAT_RECOVERING_LAST_TRANSACTION"), StatusKind.Normal);
                mMpos.setListener(SCLCOMPLETE);
                Timer mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        clearInputBuffer();
                        if (hasPrinter()) {
                            mMpos.Complete(transactionSessionId, 1, "");
                        } else {
                            mMpos.Complete(transactionSessionId, 1, "");
                        }
                    }
                }, 300);
            }
        }
    }
    /**
     * Direct completion used by PrintReceipt when auto is true. It sends Complete with 1 under
     * SCLPURCHASE, so the outcome is reported as the payment result.
     */
    private void completingTransaction(final String transactionSessionId, Receipt receipt, final boolean completeRequired){
        if (completeRequired){
            Log.d("cExporterIPAY", "completingTransaction() called");
            if (mMpos != null) {
                setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_STAT_COMPLETING_TRANSACTION"), StatusKind.Normal);
                mMpos.setListener(SCLPURCHASE);
                Timer mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        clearInputBuffer();

                        mMpos.Complete(transactionSessionId, 1, "");
                    }
                }, 300);
            }
        }
    }
    /**
     * Sends Activate under SCLACTIVATE. On success the handler shows a confirmation whose OK
     * restarts at getStatus.
     */
    protected void doActivation(){
        Log.d("cExporterIPAY", "doActivation() called");
        if (mMpos != null) {
            setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_STAT_ACTIVATING_DEVICE"),  StatusKind.Normal);
            mMpos.setListener(SCLACTIVATE);
            Timer mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run()
                {
                    clearInputBuffer();
                    mMpos.Activate();
                }
            }, 300);
        }
    }
    /**
     * Prompt for status 34 once certificates count as loaded. OK runs the update. Declining
     * carries on without it: a primary certificate fetch when the first-time flag is set,
     * otherwise the purchase.
     */
    protected void doUpdateOptional(){
        Log.d("cExporterIPAY", "doUpdateOptional() called");
        pQuestion.RunNoModal(
                cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"),
                cComponentsCommon.getMasterLanguageString("DEVICE_PENDING_OPTIONAL_UPDATE"),
                mContext,
                new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, pQuestion.DialogResult result) {
                        if (result == pQuestion.DialogResult.OK) {
                            doUpdate();
                        }
                        else{
                            if (cExporterIPAY.getIsFirstTime() == true) {
                                getPrimaryCertificate();
                            }else{
                                doPurchase();
                            }
                        }
                    }
                });
    }
    /**
     * Prompt for status 26 once certificates count as loaded. OK runs the update; declining ends
     * the payment as cancelled by the user, so no purchase is tried.
     */
    protected void doUpdateMandatory(){
        Log.d("cExporterIPAY", "doUpdateOptional() called");
        pQuestion.RunNoModal(
                cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"),
                cComponentsCommon.getMasterLanguageString("DEVICE_PENDING_MANDATORY_UPDATE"),
                mContext,
                new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, pQuestion.DialogResult result) {
                        if (result == pQuestion.DialogResult.OK) {
                            doUpdate();
                        }
                        else{
                            doUserCancelled();
                        }
                    }
                });
    }
    /**
     * Sends Update under SCLUPDATE. The dialog status is High, the only step that uses that kind.
     * Transaction events from SCLUPDATE close the payment with the update outcome, while its
     * status events can return to getStatus.
     */
    protected void doUpdate(){

        Log.d("cExporterIPAY", "doUpdate() called");

        if (mMpos != null) {
            setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_STAT_UPGRADING_DEVICE"),  StatusKind.High);
            mMpos.setListener(SCLUPDATE);
            Timer mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    clearInputBuffer();
                    mMpos.Update();
                }
            }, 300);
        }
    }
    /**
     * Confirmation after a successful activation. OK starts a new status query, so the chain
     * continues towards the purchase; anything else cancels.
     */
    protected void doActivationOK(){
        pQuestion.RunNoModal(
                cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"),
                cComponentsCommon.getMasterLanguageString("DEVICE_ACTIVATED_OK"),
                mContext,
                new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, pQuestion.DialogResult result) {
                        if (result == pQuestion.DialogResult.OK) {
                            getStatus();
                        }
                        else{
                            doUserCancelled();
                        }
                    }
                });
    }
    /**
     * This and the result helpers below all call PrefetchExporterPaymentCallBackResult with code 0
     * and no response. Each therefore closes the device and shows its message unless silenced.
     */
    protected void doActivationError(){
        PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.getMasterLanguageString("ACTIVATION_PROCESS_FAILED"),0, null);
    }
    protected void doUserCancelled(){
        PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.getMasterLanguageString("OPERATION_CANCELLED_BY_USER"),0, null);
    }
    protected void doDeviceNotFound(){
        PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentDeviceNotFound, cCore.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"),0, null);
    }
    protected void doUpdateNotFound(){
        PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.getMasterLanguageString("UPDATE_NOT_FOUND"),0, null);
    }
    protected void doUpdateUnsuccessful(){
        PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.getMasterLanguageString("UPDATE_NOT_FOUND"),0, null);
    }
    /**
     * The only helper that reports UpdateOK, whose message is the UPDATE_SUCCESS text.
     */
    protected void doUpdateSuccessful(){
        PrefetchExporterPaymentCallBackResult(PaymentResult.UpdateOK, cCore.getMasterLanguageString("UPDATE_SUCCESS"),0, null);
    }
    /**
     * Releases the connection according to the model pair: TEF00012/13 cancel the socket thread if
     * one was started, and TEF00014/15 close and then dispose the port. A null device or any other
     * code does nothing. It is called from beforeClosing and onDismissDialog.
     */
    protected void deviceDisconnect() {
        if (DeviceTEF != null){
            if (pBasics.isEquals("TEF00012", DeviceTEF.getDeviceModel().getDeviceCode())||pBasics.isEquals("TEF00013", DeviceTEF.getDeviceModel().getDeviceCode())){
                if (thread!= null) {
                    thread.cancel();
                }
            }
            if (pBasics.isEquals("TEF00014", DeviceTEF.getDeviceModel().getDeviceCode())||pBasics.isEquals("TEF00015", DeviceTEF.getDeviceModel().getDeviceCode())){
                DeviceTEF.ClosePort();
                DeviceTEF.DisposePort();
            }
        }
    }
    /**
     * Runs right before every command, so bytes left from an earlier reply are dropped rather than
     * read as part of the next response. It skips as many bytes as available() reports at that
     * moment; bytes that arrive later are kept. It needs a device, the connected flag and a
     * stream. An IOException is printed and the command is still sent.
     */
    protected void clearInputBuffer() {
        if ((DeviceTEF != null) && (ConnectThread.isConnected) && ConnectThread.getInputStream() != null) {
            try {
                ConnectThread.getInputStream().skip(ConnectThread.getInputStream().available());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Routes the reply to GetStatus. Status 0 goes to the purchase, or to the primary certificate
     * when the first-time flag is set. 20 asks about the pending transaction with its session id,
     * and 25 asks for activation. 26 and 34 fetch certificates when mCertLoaded is false and
     * otherwise prompt for a mandatory or optional update. Other values, and all transaction
     * events, start no step.
     */
    NotiffyStuff.StatusChangedListener SCLGETSTATUS = new NotiffyStuff.StatusChangedListener() {
        @Override
        public void mposStatusChanged(MPOSStatusEventArgs e) {
            Log.d("mposStatusChanged", "VALUE RECEIVED: " + e.getmStatus());

            switch (e.getmStatus()) {
                // getStatus cleared the first-time flag just before sending this query.
                case 0:
                    if (getIsFirstTime() == true) {
                        getPrimaryCertificate();
                    }else{
                        doPurchase();
                    }
                    break;
                case 20:
                    doLastTransactionIncomplete(e.getmTransactionSessionID(), null, true);
                    break;
                case 25:
                    doActivationRequired();
                    break;
                case 26:
                    // Sets the first-time flag before fetching certificates; SCLSECCERT clears it
                    // again once both are read.
                    if(!mCertLoaded){
                        cExporterIPAY.setIsFirstTime(true);
                        getPrimaryCertificate();
                    }else {
                        doUpdateMandatory();
                    }
                    break;
                case 34:
                    if(!mCertLoaded){
                        cExporterIPAY.setIsFirstTime(true);
                        getPrimaryCertificate();
                    }else {
                        doUpdateOptional();
                    }
                    break;
                default:
                    break;
            }
        }
        @Override
        public void tranStatusChanged(MPOSTransactionEventArgs e, MPOSResponse mPOSResponse) {
        }
    };
    /**
     * Both callbacks use the same mapping. 0 shows the activation confirmation, 13 cancels, 27
     * queries status again and 28 reports an activation failure; other values start no step.
     */
    NotiffyStuff.StatusChangedListener SCLACTIVATE = new NotiffyStuff.StatusChangedListener() {
        @Override
        public void tranStatusChanged(MPOSTransactionEventArgs e, MPOSResponse mPOSResponse) {
            switch (e.getmStatus()) {
                case 0:
                    doActivationOK();
                    break;
                case 13:
                    doUserCancelled();
                    break;
                case 27:
                    getStatus();
                    break;
                case 28:
                    doActivationError();
                    break;
                default:
                    break;
            }
        }
        @Override
        public void mposStatusChanged(MPOSStatusEventArgs e) {
            switch (e.getmStatus()) {
                case 0:
                    doActivationOK();
                    break;
                case 13:
                    doUserCancelled();
                    break;
                case 27:
                    getStatus();
                    break;
                case 28:
                    doActivationError();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Transaction events carry the update outcome and close the payment: 0 is success as UpdateOK,
     * 13 is cancelled, 29 is not found and 30 is unsuccessful. Status events continue instead: 0
     * and 27 query status again, 13 cancels and 28 reports the activation failure message.
     */
    NotiffyStuff.StatusChangedListener SCLUPDATE = new NotiffyStuff.StatusChangedListener() {
        @Override
        public void tranStatusChanged(MPOSTransactionEventArgs e, MPOSResponse mPOSResponse) {
            switch (e.getmStatus()) {
                case 0:
                    doUpdateSuccessful();
                    break;
                case 13:
                    doUserCancelled();
                    break;
                case 29:
                    doUpdateNotFound();
                    break;
                case 30:
                    doUpdateUnsuccessful();
                    break;
                default:
                    break;
            }
        }
        @Override
        public void mposStatusChanged(MPOSStatusEventArgs e) {
            switch (e.getmStatus()) {
                case 0:
                    getStatus();
                    break;
                case 13:
                    doUserCancelled();
                    break;
                case 27:
                    getStatus();
                    break;
                case 28:
                    doActivationError();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Status 0 from either callback moves on to the secondary certificate; other values start no
     * step.
     */
    NotiffyStuff.StatusChangedListener SCLPRICERT = new NotiffyStuff.StatusChangedListener() {
        @Override
        public void tranStatusChanged(MPOSTransactionEventArgs e, MPOSResponse mPOSResponse) {
            if (e.getmStatus()==0) {
                getSecondaryCertificate();
            }
        }
        @Override
        public void mposStatusChanged(MPOSStatusEventArgs e) {
            if (e.getmStatus()==0) {
                getSecondaryCertificate();
            }
        }
    };
    /**
     * On 0 from either callback, it marks certificates as loaded, clears the first-time flag and
     * returns to getStatus. Status 0 from that query then leads to the purchase.
     */
    NotiffyStuff.StatusChangedListener SCLSECCERT = new NotiffyStuff.StatusChangedListener() {
        @Override
        public void tranStatusChanged(MPOSTransactionEventArgs e, MPOSResponse mPOSResponse) {
            if (e.getmStatus()==0) {
                cExporterIPAY.setIsFirstTime(false);
                mCertLoaded = true;
                getStatus();
            }
        }
        @Override
        public void mposStatusChanged(MPOSStatusEventArgs e) {
            if (e.getmStatus()==0) {
                cExporterIPAY.setIsFirstTime(false);
                mCertLoaded = true;
                getStatus();
            }
        }
    };
    /**
     * Handles purchase and completion results. 1 and 6 start no step. 2 keeps the response and
     * sends the completion when one is required. 3 and 4 report Success. The commented error codes
     * become PaymentError with the raw status as code, 14 and 15 become Denied, and any other
     * value is reported as an unknown-status error.
     */
    NotiffyStuff.StatusChangedListener SCLPURCHASE = new NotiffyStuff.StatusChangedListener() {
        @Override
        public void tranStatusChanged(MPOSTransactionEventArgs e, MPOSResponse mPOSResponse) {

            Log.d("SCLPURCHASE", "STATUS RECEIVED: " + e.getmStatus());

            switch (e.getmStatus()) {
                case 1:
                    break;
                case 2:
                    // Stored before completing, so a later 3 or 4 can report this reply's fields,
                    // such as card, auth code and RRN, instead of the completion's own response.
                    lastAskForReceipt = mPOSResponse;
                    PrintReceiptFinal(e.getmTransactionSessionID(), e.getmReceipt(), e.ismCompleteMethodRequired(), true);
                    break;
                case 3:
                    // Uses the response stored at status 2, falling back to this event's response
                    // when none was stored.
                    if (lastAskForReceipt != null){
                        PrefetchExporterPaymentCallBackResult(PaymentResult.Success, cCore.getMasterLanguageString("TRANSACTION_COMPLETED_SUCCESS"), 0, lastAskForReceipt);
                    }else {
                        PrefetchExporterPaymentCallBackResult(PaymentResult.Success, cCore.getMasterLanguageString("TRANSACTION_COMPLETED_SUCCESS"), 0, mPOSResponse);
                    }
                    break;
                case 4:
                    if (lastAskForReceipt != null){
                        PrefetchExporterPaymentCallBackResult(PaymentResult.Success, cCore.getMasterLanguageString("TRANSACTION_COMPLETED_SUCCESS"), 0, lastAskForReceipt);
                    }else {
                        PrefetchExporterPaymentCallBackResult(PaymentResult.Success, cCore.getMasterLanguageString("TRANSACTION_COMPLETED_SUCCESS"), 0, mPOSResponse);
                    }
                    break;
                case 6:
                    break;
                // The message joins the translated prefix, a space and the status, so status 7
                // gives the prefix followed by " 7".
                case 7://ERROR
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.getMasterLanguageString("Payment error. Error code:") + " " + e.getmStatus(), e.getmStatus(), mPOSResponse);
                    break;
                case 8://OPERATION_CANCELLED_BY_USER
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.getMasterLanguageString("OPERATION_CANCELLED_BY_USER"), e.getmStatus(), mPOSResponse);
                    break;
                case 9://TERMINAL_IS_BUSY
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.getMasterLanguageString("TERMINAL_IS_BUSY"), e.getmStatus(), mPOSResponse);
                    break;
                case 10://BLUETOOTH_NOT_CONNECTED
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.getMasterLanguageString("BLUETOOTH_NOT_CONNECTED"), e.getmStatus(), mPOSResponse);
                    break;
                case 11://TRANSACTION_ABORTED
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.getMasterLanguageString("TRANSACTION_ABORTED"), e.getmStatus(), mPOSResponse);
                    break;
                case 12://CARD_IS_BLOCKED
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.getMasterLanguageString("CARD_IS_BLOCKED"), e.getmStatus(), mPOSResponse);
                    break;
                case 13://HOST_COMM_ERROR
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.getMasterLanguageString("HOST_COMM_ERROR"), e.getmStatus(), mPOSResponse);
                    break;
                case 14://DECLINED_BY_HOST
                    // Denied passes code 1 here and 2 for terminal declines instead of the raw
                    // status. PrefetchExporterPaymentCallBackResult shows that code after
                    // PAYMENT_ERROR_CODE.
                    PrefetchExporterPaymentCallBackResult(PaymentResult.Denied, cCore.getMasterLanguageString("TRANSACTION_DECLINED_HOST"), 1, mPOSResponse);
                    break;
                case 15://DECLINED_BY_TERMINAL
                    PrefetchExporterPaymentCallBackResult(PaymentResult.Denied, cCore.getMasterLanguageString("TRANSACTION_DECLINED_TERMINAL"), 2, mPOSResponse);
                    break;
                case 16://TRANSACTION_STATUS_NOT_FOUND
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.getMasterLanguageString("TRANSACTION_STATUS_NOT_FOUND"), e.getmStatus(), mPOSResponse);
                    break;
                case 22://UPDATE_IS_REQUIRED
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.getMasterLanguageString("UPDATE_IS_REQUIRED"), e.getmStatus(), mPOSResponse);
                    break;
                default:
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.getMasterLanguageString("UNKNOWN_TRANSACTION_STATUS"), e.getmStatus(), mPOSResponse);
                    break;
            }
        }
        @Override
        public void mposStatusChanged(MPOSStatusEventArgs e) {

        }
    };


    /**
     * Any transaction event after a print restarts at getStatus, whatever its status; status
     * events are ignored.
     */
    NotiffyStuff.StatusChangedListener SCLPRINTED = new NotiffyStuff.StatusChangedListener() {
        @Override
        public void tranStatusChanged(MPOSTransactionEventArgs e, MPOSResponse mPOSResponse) {
            getStatus();
        }
        @Override
        public void mposStatusChanged(MPOSStatusEventArgs e) {
        }
    };
    /**
     * Handles completion of a recovered transaction. Unlike SCLPURCHASE, status 2 goes through
     * PrintReceipt with auto false, and 3 and 4 query the status again so the current purchase can
     * still go ahead. Error codes map to the same results as in SCLPURCHASE and end the payment.
     */
    NotiffyStuff.StatusChangedListener SCLCOMPLETE = new NotiffyStuff.StatusChangedListener() {
        @Override
        public void tranStatusChanged(MPOSTransactionEventArgs e, MPOSResponse mPOSResponse) {

            Log.d("SCLCOMPLETE", "STATUS RECEIVED: " + e.getmStatus());

            switch (e.getmStatus()) {
                case 1:
                    break;
                case 2:
                    // If the completion is still required, PrintReceipt asks the user again;
                    // otherwise it prints and then returns to getStatus.
                    PrintReceipt(e.getmTransactionSessionID(), e.getmReceipt(), e.ismCompleteMethodRequired(), false);
                    break;
                case 3:
                    getStatus();
                    break;
                case 4:
                   getStatus();
                    break;
                case 6:
                    break;
                case 7://ERROR
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.getMasterLanguageString("Payment error. Error code:") + " " + e.getmStatus(), e.getmStatus(), mPOSResponse);
                    break;
                case 8://OPERATION_CANCELLED_BY_USER
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.getMasterLanguageString("OPERATION_CANCELLED_BY_USER"), e.getmStatus(), mPOSResponse);
                    break;
                case 9://TERMINAL_IS_BUSY
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.getMasterLanguageString("TERMINAL_IS_BUSY"), e.getmStatus(), mPOSResponse);
                    break;
                case 10://BLUETOOTH_NOT_CONNECTED
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.getMasterLanguageString("BLUETOOTH_NOT_CONNECTED"), e.getmStatus(), mPOSResponse);
                    break;
                case 11://TRANSACTION_ABORTED
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.getMasterLanguageString("TRANSACTION_ABORTED"), e.getmStatus(), mPOSResponse);
                    break;
                case 12://CARD_IS_BLOCKED
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.getMasterLanguageString("CARD_IS_BLOCKED"), e.getmStatus(), mPOSResponse);
                    break;
                case 13://HOST_COMM_ERROR
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.getMasterLanguageString("HOST_COMM_ERROR"), e.getmStatus(), mPOSResponse);
                    break;
                case 14://DECLINED_BY_HOST
                    PrefetchExporterPaymentCallBackResult(PaymentResult.Denied, cCore.getMasterLanguageString("TRANSACTION_DECLINED_HOST"), 1, mPOSResponse);
                    break;
                case 15://DECLINED_BY_TERMINAL
                    PrefetchExporterPaymentCallBackResult(PaymentResult.Denied, cCore.getMasterLanguageString("TRANSACTION_DECLINED_TERMINAL"), 2, mPOSResponse);
                    break;
                case 16://TRANSACTION_STATUS_NOT_FOUND
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.getMasterLanguageString("TRANSACTION_STATUS_NOT_FOUND"), e.getmStatus(), mPOSResponse);
                    break;
                case 22://UPDATE_IS_REQUIRED
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.getMasterLanguageString("UPDATE_IS_REQUIRED"), e.getmStatus(), mPOSResponse);
                    break;
                default:
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.getMasterLanguageString("UNKNOWN_TRANSACTION_STATUS"), e.getmStatus(), mPOSResponse);
                    break;
            }
        }
        @Override
        public void mposStatusChanged(MPOSStatusEventArgs e) {

        }
    };
    /**
     * Socket thread for TEF00012/13, created in deviceConnectDirect and cancelled by
     * deviceDisconnect.
     */
    ConnectThread thread;
    /**
     * Terminal protocol object, created again on each successful connection. Every step method
     * does nothing while it is null.
     */
    MPOS mMpos;
    /**
     * Stores the amount and currency, replacing -1 with getDefaultCurrency(), turns on test mode,
     * shows the dialog and connects. It returns true whatever happens, since failures arrive later
     * through the result callback. The chain still runs status and certificates, but doPurchase
     * reports success instead of charging.
     */
    @Override
    public boolean doTest(final Context cntx, double dAmount, int iCurrency) {
        this.mAmount = dAmount;
        if (iCurrency == -1)
            iCurrency = getDefaultCurrency();
        this.mCurrency = iCurrency;
        this.mTest = true;
        showDialog();
        deviceConnectDirect(cntx,dAmount,iCurrency);
        return true;
    }
    /**
     * Same sequence as doTest, including test mode, so no purchase is sent to the terminal.
     */
    @Override
    public boolean doCheck(final Context cntx, double dAmount, int iCurrency) {
        this.mAmount = dAmount;
        if (iCurrency == -1)
            iCurrency = getDefaultCurrency();
        this.mCurrency = iCurrency;
        this.mTest = true;
        showDialog();
        deviceConnectDirect(cntx,dAmount,iCurrency);
        return true;
    }
    /**
     * Real payment. It also keeps ticketpago and clears test mode, so doPurchase sends the amount
     * to the terminal. It returns true before any device reply; the outcome arrives through the
     * result callback.
     */
    @Override
    public boolean doAutoPayment(final Context cntx, double dAmount, Double aDouble, int iCurrency, boolean bCheckCard, String strURL, sdTicketPago ticketpago) {
        this.ticketpago = ticketpago;
        this.mAmount = dAmount;
        if (iCurrency == -1)
            iCurrency = getDefaultCurrency();
        this.mCurrency = iCurrency;
        this.mTest = false;
        showDialog();
        deviceConnectDirect(cntx,dAmount,iCurrency);
        return true;
    }
    /**
     * Manual entry is switched off; doManualPayment only stores the ticket and returns false.
     */
    public cExporterIPAY(String id, String name) {
        super(id,name);
        this.mAllowManual =false;
    }
    @Override
    protected void doInternalManualPayment(String from, String port, String mobile_pos, String expdate) {
    }
    @Override
    protected Boolean isPaymentEnabled(Context cntx) {
        return true;
    }
    /**
     * First action of every result branch: it dismisses the dialog, then releases the device.
     */
    @Override
    protected void beforeClosing() {
       dismissDialog();
       deviceDisconnect();
    }

    @Override
    protected void requestScreenSignature() {
        showDialogSignature();
    }

    /**
     * True when the signOnScreen field holds S. On Success this replaces the final report with the
     * signature request.
     */
    @Override
    public boolean mustSignOnScreen() {
        return pBasics.isEquals("S", getField("signOnScreen").value);
    }
    /**
     * Maps the printVoucher field: S gives Standalone, N gives Never and C gives Embedded. Any
     * other value, including an empty one, gives Never.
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
    public pEnum.preAuthEnum onlyPreAuth() {
        return pEnum.preAuthEnum.Always;
    }
    @Override
    public boolean mustEmailVoucher() {
        return pBasics.isEquals("S", getField("emailVoucher").value);
    }

    @Override
    protected void onDismissDialog() {
       deviceDisconnect();
    }
    /**
     * Cuts the value to at most max characters, so ("ABCDEF", 3) gives "ABC"; shorter values come
     * back unchanged. A null value throws when its length is read.
     */
    private String TruncateAt(String value, int max){
        String retval = value;
        if (value.length() > max) {
            retval = value.substring(0, max);
        }
        return retval;
    }
    /**
     * True only for TEF00013 and TEF00015; TEF00012, TEF00014, other codes and no device give
     * false. It chooses the second argument of Complete in PrintReceiptFinal.
     */
    protected boolean hasPrinter() {
        if (DeviceTEF != null){
            if (pBasics.isEquals("TEF00012", DeviceTEF.getDeviceModel().getDeviceCode())){
                return false;
            }
            if (pBasics.isEquals("TEF00014", DeviceTEF.getDeviceModel().getDeviceCode())){
                return false;
            }
            if (pBasics.isEquals("TEF00013", DeviceTEF.getDeviceModel().getDeviceCode())){
                return true;
            }
            if (pBasics.isEquals("TEF00015", DeviceTEF.getDeviceModel().getDeviceCode())){
                return true;
            }
        }

        return false;
    }

    /**
     * Central exit for every result. Each branch first calls beforeClosing, then shows a message
     * unless mSilenced, and the method ends by passing the result, message and code to
     * ExporterPaymentCallBackResult. The one exception is Success with on-screen signature, which
     * returns after requesting the signature without making that final call.
     */
    protected void PrefetchExporterPaymentCallBackResult(PaymentResult result, String sMessage, int iCode, MPOSResponse mPOSResponse){
        switch (result) {
            case Success:
                beforeClosing();
                // Receipt fields are filled only when a response is given, and each tag's bytes
                // are decoded with the platform default charset.
                if (mPOSResponse != null) {
                    terminalID = new String(mPOSResponse.getResponse("TERMINAL_ID"));
                    merchantID = new String(mPOSResponse.getResponse("MERCHANT_ID"));
                    transactionStringDate = new String(mPOSResponse.getResponse("TX_DATE_LOCAL"));
                    transactionStringTime = new String(mPOSResponse.getResponse("TX_TIME_LOCAL"));
                    carholderType = new String(mPOSResponse.getResponse("AID_NAME"));
                    String cardnumber = new String(mPOSResponse.getResponse("PAN_MASKED"));
                    // Keeps only the last four characters behind a fixed mask. A value ending in
                    // 1234 gives XXXX-XXXX-XXXX-1234, and fewer than four characters give
                    // XXXX-XXXX-XXXX-XXXX.
                    if (cardnumber != null && cardnumber.length() >= 4) {
                        cardnumber = "XXXX-XXXX-XXXX-". concat(cardnumber.substring(cardnumber.length() - 4));
                    }else {
                        cardnumber = "XXXX-XXXX-XXXX-". concat("XXXX");
                    }
                    carholderNumber = cardnumber;
                    carholderName = new String(mPOSResponse.getResponse("EMBOSS_NAME"));

                    // The AMOUNT bytes are read as a float and a space is appended, so 12.5
                    // becomes "12.5 ". This text does not get the two-decimal formatting used for
                    // the purchase request.
                    float amount = ByteArray.byteArrayToFloat(mPOSResponse.getResponse("AMOUNT"));
                    ByteArray.byteArrayToInt(mPOSResponse.getResponse("CURRENCY"));
                    transactionAmount = String.valueOf(amount) + " ";

                    new String(mPOSResponse.getResponse("APPROVAL")).equalsIgnoreCase("00");
                    authCode = new String(mPOSResponse.getResponse("AUTH_CODE"));

                    RRN = new String(mPOSResponse.getResponse("RRN"));
                    traceNumber = new String(mPOSResponse.getResponse("STAN"));
                    AID = new String(mPOSResponse.getResponse("AID"));
                }
                if (!mSilenced)
                    pMessage.ShowMessageModal(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("PAYMENT_SUCCESSFUL"));
                // Early return: the signature step takes over from here.
                if (mustSignOnScreen()){
                    requestScreenSignature();
                    return;
                }
                break;
            case ConnectionError:
                beforeClosing();
                if (!mSilenced)
                    pMessage.ShowMessageModal(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), sMessage + "\n" + cCore.getMasterLanguageString("PAYMENT_RETRY"));
                break;
            // Shows the denial with the code passed in, which is 1 or 2 from the purchase
            // handlers.
            case Denied:
                beforeClosing();
                if (!mSilenced)
                    pMessage.ShowMessageModal(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("PAYMENT_DENIED") + "\n" + cCore.getMasterLanguageString("PAYMENT_ERROR_CODE") + " " + iCode);
                break;
            case PaymentError:
                beforeClosing();
                if (!mSilenced)
                    pMessage.ShowMessageModal(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), sMessage);
                break;
            case MessageError:
                beforeClosing();
                if (!mSilenced)
                    pMessage.ShowMessageModal(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), sMessage);
                break;
            case ExternalLibraryNeeded:
                beforeClosing();
                if (!mSilenced)
                    pMessage.ShowMessageModal(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), sMessage + "\n" + cCore.getMasterLanguageString("PAYMENT_INSTALL_LIBRARY"));
                break;
            case PaymentDeviceNotFound:
                beforeClosing();
                if (!mSilenced)
                    pMessage.ShowMessageModal(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND_NO_MANUALLY"));
                break;
            case UpdateOK:
                beforeClosing();
                if (!mSilenced)
                    pMessage.ShowMessageModal(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), sMessage);
                break;
            // Any other result still closes the device but shows nothing.
            default:
                beforeClosing();
                break;
        }

        ExporterPaymentCallBackResult(result, sMessage, iCode);
    }

    /**
     * Post-authorisation, refund, void and manual payment all return false here, and
     * doCancelCurrentOperation returns true without acting.
     */
    @Override
    public boolean doBatchPostAuth(Context cntx, boolean deviceConnected) {
        return false;
    }

    @Override
    public boolean doCancelCurrentOperation(Context cntx){
        return true;
    }

    @Override
    public boolean doManualPayment(Context cntx, double dAmount, final int iCurrency, sdTicketPago ticketpago) {
        this.ticketpago = ticketpago;
        return false;
    }

    @Override
    public boolean doPostAuth(Context cntx, double dAmount, double aDouble, int iCurrency, String strURL, cTicket.PaymentStructCommon payStruct, sdTicketPago ticketpago, boolean deviceConnected) {
        return false;
    }

    @Override
    public boolean doRefund(Context cntx, double dAmount, int iCurrency, String strURL, String op_code, sdTicketPago ticketpago) {
        return false;
    }

    @Override
    public boolean doVoid(Context cntx, double dAmount, int iCurrency, String strURL, cTicket.PaymentStructCommon payStruct, sdTicketPago ticketpago) {
        return false;
    }

    /**
     * Declares five terminal-level fields and then loads the stored values. The loading must come
     * before the currency check below, so that a stored currency is not replaced by the default.
     */
    @Override
    protected void defineFields() {
       addField("signOnScreen", pEnum.EditorKindEnum.Switch, 4, 100, cCore.getMasterLanguageString("EXP_TRX_SignOnScreen"), "DM_SINO", false, "SIGNONSCREEN", cExporterSkeleton.variableClassEnum.Terminal, "S",true);
       addField("printVoucher", pEnum.EditorKindEnum.ComboBox, 4, 100, cCore.getMasterLanguageString("EXP_TRX_PrintVoucher"), "DM_PRINTVOUCHER_SELECTOR", false, "PRINTVOUCHER", cExporterSkeleton.variableClassEnum.Terminal, "S",true);
       addField("emailVoucher", pEnum.EditorKindEnum.Switch, 4, 100, cCore.getMasterLanguageString("EXP_TRX_EmailVoucher"), "DM_SINO", false, "EMAILVOUCHER", cExporterSkeleton.variableClassEnum.Terminal, "S",true);
       addField("defaultCurrency",  pEnum.EditorKindEnum.ComboBox, 5, 200, cCore.getMasterLanguageString("EXP_TRX_CurrencyCode"), "DM_PAYMENT_CURRENCY", false, "DEFAULTCURRENCY", cExporterSkeleton.variableClassEnum.Terminal, "",true);
       addField("testButton",  pEnum.EditorKindEnum.Button, 6, 180, cCore.getMasterLanguageString("EXP_TRX_GetTerminalStatus"), "", false, "", cExporterSkeleton.variableClassEnum.Terminal, "",true);
       loadParameters();

       // The default 840 is written and saved only when the loaded value is null or empty.
       if (!pBasics.isNotNullAndEmpty(getField("defaultCurrency").value)) {
               getField("defaultCurrency").value = "840";
               saveParameters();
       }

       // In beta builds saveDefaultValues runs after the currency default has been settled.
       if (psCommon.currentPragma.ISBETA)
          saveDefaultValues();
    }

    private void saveDefaultValues() {
    }

    @Override
    protected String getFieldHeader() {
       return "IPAY_";
    }

    /**
     * Answers true for every device code, as isForSingleTerminal does; isCloseInBatchAvailable
     * answers false for every code.
     */
    public static boolean isConfigurable(String deviceCode) {
      return true;
    }

    public static boolean isForSingleTerminal(String deviceCode) {
      return true;
    }

    @Override
    public String getConfigurationCaption() {
      return cCore.getMasterLanguageString("EXP_IPAY_ConfigCaption");
    }

    /**
     * Accepts exactly the four model codes handled by the connection, disconnect and printer
     * checks.
     */
    public static boolean isInstanciable(String deviceCode) {
        if (pBasics.isEquals("TEF00012", deviceCode))
            return true;
        if (pBasics.isEquals("TEF00013", deviceCode))
            return true;
        if (pBasics.isEquals("TEF00014", deviceCode))
            return true;
        if (pBasics.isEquals("TEF00015", deviceCode))
            return true;
        return false;
    }

    @Override
    public String getOptionMenuImage(String sessionName) {
        return "a_menu_exporter_ipay";
    }

    @Override
    public String getOptionMenuText(String sessionName) {
        return "iPAY";
    }

    @Override
    public String getConfigurationHelpContent(String sessionName) {
        return "HELPCONFIGURACIONIPAY";
    }

    @Override
    public String getConfigurationHelpCaption(String sessionName) {
        return "Ayuda___CONFIGURACIONIPAY";
    }

    @Override
    public String getConfigurationCaption(String sessionName) {
        return "ConfiguracionParametrosIPAY";
    }

    @Override
    public String GetGratuity(cTicket.PaymentStructCommon payStruct) {
        return "0";
    }

    public static boolean isCloseInBatchAvailable(String deviceCode)
    {
        return false;
    }

}
