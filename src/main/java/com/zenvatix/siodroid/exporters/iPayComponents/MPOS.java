/*
 * Turns each public command into a job on a background worker that talks to the payment device and
 * reports results through the status-changed callbacks this class inherits. An entry point writes
 * the command name and its inputs into the data model and starts the worker. The worker checks
 * readiness and the connection, may check and complete the previous transaction, builds a request
 * for the command, swaps in the matching transaction flow, runs it and routes the response to one
 * of three notifier methods. Complete is the exception: it runs settlement on the caller's thread.
 * The request field is static, so every instance shares it, while the flow and data model belong
 * to the instance and are replaced or rewritten on each command.
 */
package com.zenvatix.siodroid.exporters.iPayComponents;

import android.os.SystemClock;
import android.util.Log;

import com.zenvatix.siodroid.exporters.iPayComponents.Models.DataModel;
import com.zenvatix.siodroid.exporters.iPayComponents.Transactions.TransactionFlow;
import com.zenvatix.siodroid.exporters.iPayComponents.Transactions.TransactionPurchase;
import com.zenvatix.siodroid.exporters.iPayComponents.Transactions.TransactionReversal;
import com.zenvatix.siodroid.exporters.iPayComponents.Transactions.TransactionVoid;

import java.util.UUID;

public class MPOS extends NotiffyStuff {
    /**
     * Static, so all instances read and overwrite the same request; the worker replaces it for
     * each command before building the flow from it.
     */
    private static MPOSRequest mTransRequest = new MPOSRequest();

    /**
     * Language code passed to the last-transaction check and completion; GET_TRN_DATA uses the
     * data model's own language field instead.
     */
    private int mLang = 2;

    /**
     * Starts as a plain flow over the shared request and is replaced by the worker with the flow
     * type for each command, so a later command's last-transaction check runs on the flow the
     * previous command left.
     */
    private TransactionFlow mTranFlow;
    /**
     * Carries the command name and inputs from the entry points to the worker; each entry point
     * overwrites only the fields it sets, and the rest keep values from earlier calls.
     */
    private DataModel mDataModel;
    private String mSerialPort = null;
    /**
     * Line width handed to Receipt before each receipt is built.
     */
    private int mPrinterLineChars = 32;
    // The last worker started by StartCommunication; the next one waits up to a second for it.
    private Thread mWorker;

    public MPOS() {
        mDataModel = new DataModel();
        mTranFlow = new TransactionFlow(mTransRequest);
    }


    /**
     * Start Communicate with D200
     */
    private void StartCommunication() {
        // Make thread to begin new session
        Thread thread = new Thread() {
            @Override
            public void run() {

                Log.v("MPOS", "StartCommunication STEP 1");

                // When the state check refuses the command, the worker ends without sending an
                // event of its own.
                if (!CheckStateReady(mDataModel.mMethod)) {
                    return;
                }

                Log.v("MPOS", "StartCommunication STEP 2");


                try {
                    // The new communication object is attached to the current flow so the
                    // last-transaction step can talk to the device; the command's own flow gets
                    // the same object again after the swap further down.
                    MPOSCommunication mPOSComm = new MPOSCommunication();
                    mTranFlow.setMPOSComm(mPOSComm);
                    // Session id for this run only, separate from the one the entry point stored
                    // in the data model; it goes into a reversal request and into the receipt
                    // event.
                    String sessionID = UUID.randomUUID().toString();
                    //Make Connection with D200
                    if (!MakeConn()) {
                        // MakeConn has already reported code 10, so a missing connection sends
                        // that event followed by code 11.
                        OnMPOSTransactionStatusChanged(new MPOSTransactionEventArgs(11), null);
                        return;
                    }

                    Log.v("MPOS", "StartCommunication STEP 3");

                    // PURCHASE, REFUND, REVERSAL, DEACTIVATE and GET_STATUS pass this test and
                    // first deal with the previous transaction; the print, activation, update,
                    // certificate and transaction-data commands skip that step.
                    if (!mDataModel.mMethod.equalsIgnoreCase("PRINT_EXT") && !mDataModel.mMethod.equalsIgnoreCase("ACTIVATE")
                            && !mDataModel.mMethod.equalsIgnoreCase("UPDATE") && !mDataModel.mMethod.equalsIgnoreCase("REPRINT_RECEIPT") &&
                            !mDataModel.mMethod.equalsIgnoreCase("GET_CERTIFICATE") && !mDataModel.mMethod.equalsIgnoreCase("GET_TRN_DATA")) {

                        Log.v("MPOS", "StartCommunication STEP 3-1");

                        if (!DoWithLastTransaction(mTranFlow)) {
                            // On failure the command stops here; only GET_STATUS still reports
                            // whatever status the flow holds, and other commands end with the log
                            // line alone.
                            if ("GET_STATUS".equalsIgnoreCase(mDataModel.mMethod)) {
                                MPOSResponse mpsr = mTranFlow.getResponse();
                                NottifyParentAboutStatus(mpsr);
                            }

                            Log.v("MPOS", "StartCommunication STEP 3-2");

                            return;
                        } else {
                            // On success GET_STATUS reports at once and carries on, so the
                            // fingerprints in the same response are saved further down.
                            if ("GET_STATUS".equalsIgnoreCase(mDataModel.mMethod)) {
                                MPOSResponse mpsr = mTranFlow.getResponse();
                                NottifyParentAboutStatus(mpsr);

                                Log.v("MPOS", "StartCommunication STEP 3-3");
                            }
                        }
                    }

                    // GET_STATUS builds no request or flow; its exchange was the last-transaction
                    // check already done.
                    if (mDataModel.mMethod.equalsIgnoreCase("GET_STATUS")) {
                        Log.v("MPOS", "StartCommunication STEP 4");

                        Log.v("MPOS", "StartCommunication STEP 5");

                    } else {
                        // Each branch builds the request from the data model and wraps it in the
                        // flow class for that command; REFUND uses the void flow. A method name
                        // matching none of these leaves both unchanged.
                        if (mDataModel.mMethod.equalsIgnoreCase("PURCHASE")) {
                            mTransRequest = MPOSRequest.Purchase(mDataModel);
                            mTranFlow = new TransactionPurchase(mTransRequest);

                        } else if (mDataModel.mMethod.equalsIgnoreCase("REFUND")) {
                            mTransRequest = MPOSRequest.Refund(mDataModel);
                            mTranFlow = new TransactionVoid(mTransRequest);

                        } else if (mDataModel.mMethod.equalsIgnoreCase("REVERSAL")) {
                            // Copies into the data model the response held by the flow that just
                            // ran the last-transaction check, before that flow is replaced, so the
                            // reversal request is built from it.
                            mDataModel.setData(mTranFlow.getResponse());
                            mTransRequest = MPOSRequest.Reversal(mDataModel, sessionID, "");
                            mTranFlow = new TransactionReversal(mTransRequest);

                        } else if (mDataModel.mMethod.equalsIgnoreCase("PRINT_EXT")) {
                            mTransRequest = MPOSRequest.Print(mDataModel, "PRINT_EXT");
                            mTranFlow = new MPOSPrint(mTransRequest);

                        } else if (mDataModel.mMethod.equalsIgnoreCase("ACTIVATE")) {
                            mTransRequest = MPOSRequest.Activate(mDataModel);
                            mTranFlow = new MPOSActivate(mTransRequest);

                        } else if (mDataModel.mMethod.equalsIgnoreCase("UPDATE")) {
                            mTransRequest = MPOSRequest.Update(mDataModel);
                            mTranFlow = new MPOSUpdate(mTransRequest);

                        } else if (mDataModel.mMethod.equalsIgnoreCase("REPRINT_RECEIPT")) {
                            mTransRequest = MPOSRequest.Print(mDataModel, "REPRINT_RECEIPT");
                            mTranFlow = new MPOSPrint(mTransRequest);

                        } else if (mDataModel.mMethod.equalsIgnoreCase("DEACTIVATE")) {
                            mTransRequest = MPOSRequest.Deactivate(mDataModel);
                            mTranFlow = new MPOSDeactivate(mTransRequest);
                        } else if (mDataModel.mMethod.equalsIgnoreCase("GET_CERTIFICATE")) {
                            MPOSGetCertificate mpgc = new MPOSGetCertificate();
                            // The fingerprint is read here to go into the request and read again
                            // after the reply to compare with the one the device returns.
                            byte[] fingerprint = mpgc.ReadFingerprints(mDataModel.mPrimaryFingerprint, mDataModel.mFingerprintIndex);
                            mTransRequest = MPOSRequest.GetCertificate(mDataModel.mSessionID, fingerprint);
                            mTranFlow = new MPOSGetCertificate(mTransRequest);
                        } else if (mDataModel.mMethod.equalsIgnoreCase("GET_TRN_DATA")) {
                            mTransRequest = MPOSRequest.GetTransactionData(mDataModel.mSessionID, mDataModel.mLang);
                            mTranFlow = new MPOSGetTrnData(mTransRequest);
                        }
                    }

                    // Stays 2 when a failed flow has no readable STATUS, so that value is then
                    // reported.
                    int lStatus = 2;
                    // Every command except GET_STATUS runs its exchange here.
                    if (mDataModel.mMethod.equalsIgnoreCase("PURCHASE") || mDataModel.mMethod.equalsIgnoreCase("REVERSAL")
                            || mDataModel.mMethod.equalsIgnoreCase("REFUND") || mDataModel.mMethod.equalsIgnoreCase("PRINT_EXT")
                            || mDataModel.mMethod.equalsIgnoreCase("ACTIVATE") || mDataModel.mMethod.equalsIgnoreCase("UPDATE") ||
                            mDataModel.mMethod.equalsIgnoreCase("REPRINT_RECEIPT") || mDataModel.mMethod.equalsIgnoreCase("DEACTIVATE") ||
                            mDataModel.mMethod.equalsIgnoreCase("GET_CERTIFICATE") || mDataModel.mMethod.equalsIgnoreCase("GET_TRN_DATA")) {
                        Log.e("Request: ", mTransRequest.toString());
                        mTranFlow.setMPOSComm(mPOSComm);
                        // Failure path: the device status picks the event. Example: a purchase
                        // whose response carries STATUS 5 reports 5, while STATUS 0 or 100 reports
                        // code 11 instead.
                        if (!mTranFlow.MakeTransaction()) {
                            try {
                                MPOSResponse mpsr = mTranFlow.getResponse();
                                byte[] tmpData = mpsr.getResponse("STATUS");
                                lStatus = ByteArray.byteArrayToInt(tmpData);
                            } catch (Exception ex) {
                                // no status
                            }
                            // Activation and deactivation report through the device-status
                            // callback instead of the transaction one, with an event object for 0
                            // and the raw number otherwise.
                            if (mDataModel.mMethod.equalsIgnoreCase("ACTIVATE") ||
                                    mDataModel.mMethod.equalsIgnoreCase("DEACTIVATE")) {
                                if (lStatus == 0) {
                                    OnMPOSStatusChanged(new MPOSStatusEventArgs(lStatus));
                                } else {
                                    OnMPOSStatusChanged(lStatus);
                                }
                            } else {
                                if (lStatus == 0 || lStatus == 100) {
                                    OnMPOSTransactionStatusChanged(new MPOSTransactionEventArgs(11), null);
                                } else {
                                    OnMPOSTransactionStatusChanged(lStatus);
                                }
                            }
                            Thread.currentThread().interrupt();
                            return;
                        } else {
                            MPOSResponse mResp = mTranFlow.getResponse();
                            // Success path routes by command: the two print commands, the four
                            // status-like commands, and everything else (purchase, refund,
                            // reversal and transaction data), which gets a receipt.
                            if (mDataModel.mMethod.equalsIgnoreCase("REPRINT_RECEIPT") || mDataModel.mMethod.equalsIgnoreCase("PRINT_EXT")) {
                                NottifyParentAboutPrinting(mResp);
                            } else if (mDataModel.mMethod.equalsIgnoreCase("GET_CERTIFICATE") || mDataModel.mMethod.equalsIgnoreCase("ACTIVATE") ||
                                    mDataModel.mMethod.equalsIgnoreCase("UPDATE") || mDataModel.mMethod.equalsIgnoreCase("DEACTIVATE")) {
                                NottifyParentAboutStatus(mResp);
                            } else {
                                NottifyParentAndMakeReceipt(mResp, sessionID);
                            }
                        }
                    } else if (mDataModel.mMethod.equalsIgnoreCase("GET_STATUS")) {
                        // The status response is passed on to be stored as fingerprints.
                        MPOSResponse mResp = mTranFlow.getResponse();
                        MPOSGetCertificate mpgc = new MPOSGetCertificate();
                        mpgc.SaveFingerprints(mResp);
                    }
                    // Runs after the status notification above, so the caller already has the
                    // result before the certificate is stored.
                    if (mDataModel.mMethod.equalsIgnoreCase("GET_CERTIFICATE")) {
                        MPOSResponse mResp = mTranFlow.getResponse();
                        MPOSGetCertificate mpgc = new MPOSGetCertificate();
                        int certStatus = ByteArray.byteArrayToInt(mResp.getResponse("STATUS"));
                        // The certificate is kept only when the device reports 0 and mpgc.equals
                        // accepts the fingerprint read for this request against the returned one.
                        if (certStatus == 0) {
                            byte[] fp = mpgc.ReadFingerprints(mDataModel.mPrimaryFingerprint, mDataModel.mFingerprintIndex);
                            byte[] fprint = mResp.getResponse("FINGERPRINT");
                            if (mpgc.equals(fp, fprint)) {
                                // certificate data starts after a 2-byte header
                                byte[] cert = mResp.getResponse("CERT");
                                // Example: a 10-byte CERT field yields 8 bytes copied from index
                                // 2; a field shorter than 2 bytes throws and ends in the catch
                                // below with code 11.
                                byte[] responseCert = new byte[cert.length - 2];
                                System.arraycopy(cert, 2, responseCert, 0, cert.length - 2);
                                mpgc.SaveCertificates(mDataModel.mPrimaryFingerprint, responseCert, mDataModel.mFingerprintIndex);
                            }
                        }
                    }
                    if (mDataModel.mMethod == "GET_TRN_DATA") {
                        MPOSResponse mResp = mTranFlow.getResponse();
                        Receipt mReceipt = new Receipt();
                        mReceipt.setmLineChars(mPrinterLineChars);
                        mReceipt.Make(mResp);
                    }
                } catch (Exception e) {
                    // Any exception ends the worker with a stack trace and the general code 11.
                    e.printStackTrace();
                    OnMPOSTransactionStatusChanged(new MPOSTransactionEventArgs(11), null);
                }
            }
        };
        try {
            // If the previous worker outlives the one-second wait, the new worker starts anyway
            // and both can run at once.
            if (mWorker != null) mWorker.join(1000);
        } catch (InterruptedException ix) {
            ix.printStackTrace();
        }
        // The public entry points wait up to a second for the previous worker, then return. The
        // exchange runs on this worker thread.
        mWorker = thread;
        thread.start();
    }

    /**
     * Runs on the caller's thread and does not wait for a running worker. It uses whatever flow
     * the last worker left, reports 4 or 11 from the completion, and returns with no event of its
     * own when the state check or the last-status check fails.
     */
    private void StartSettlement() {
        if (!CheckStateReady(mDataModel.mMethod)) return;
        try {
            MPOSCommunication mPOSComm = new MPOSCommunication();
            mTranFlow.setMPOSComm(mPOSComm);
            //Make Connection with D200
            if (!MakeConn()) {
                OnMPOSTransactionStatusChanged(new MPOSTransactionEventArgs(11), null);
                return;
            }
            if (!mTranFlow.CheckLastTransStatus(mLang)) return;

            // Uses the session id left by the previous entry point together with the receipt type
            // and credentials set by Complete.
            if (mTranFlow.CompleteLastTransaction(mDataModel.mSessionID, mDataModel.mReceiptType, mDataModel.mCredentials, mLang)) {
                OnMPOSTransactionStatusChanged(new MPOSTransactionEventArgs(4), null);
            } else {
                Log.e("Warning: ", "Last Transaction Not Completed");
                OnMPOSTransactionStatusChanged(new MPOSTransactionEventArgs(11), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            OnMPOSTransactionStatusChanged(new MPOSTransactionEventArgs(11), null);
        }
    }

    /**
     * Reports the print result as a transaction event: device STATUS 0 becomes 3 and any other
     * status passes through unchanged.
     */
    private void NottifyParentAboutPrinting(MPOSResponse responseTran) {
        MPOSTransactionEventArgs e = new MPOSTransactionEventArgs();

        byte[] lTmp = responseTran.getResponse("STATUS");
        int lStatus = ByteArray.byteArrayToInt(lTmp);

        e.setmStatus(lStatus);
        if (e.getmStatus() == 0) {
            e.setmStatus(3);
        }
        OnMPOSTransactionStatusChanged(e, responseTran);
        Log.e("Log: ", "Request Completed With Success");
    }

    /**
     * Unlike the print path, an unreadable STATUS becomes 15, and -1 is reported as 0.
     */
    private void NottifyParentAboutStatus(MPOSResponse responseTran) {
        MPOSStatusEventArgs e = new MPOSStatusEventArgs();
        try {
            byte[] lTmp = responseTran.getResponse("STATUS");
            int lStatus = ByteArray.byteArrayToInt(lTmp);
            e.setmStatus(lStatus);
        } catch (Exception ex) {
            e.setmStatus(15);
        }
        if (e.getmStatus() == -1) {
            e.setmStatus(0);
        }
        OnMPOSStatusChanged(e);
        Log.e("Log: ", "Request Completed With Success");
    }

    /**
     * Builds the receipt and the transaction event for purchase, refund, reversal and
     * transaction-data responses.
     */
    private void NottifyParentAndMakeReceipt(MPOSResponse responseTran, String lSession) {
        Receipt mReceipt = new Receipt();
        MPOSTransactionEventArgs e = new MPOSTransactionEventArgs();

        byte[] tmpData = responseTran.getResponse("STATUS");
        int lResult = ByteArray.byteArrayToInt(tmpData);

        // These four device statuses end the call with no event and no receipt.
        if (lResult == 26 ||
                lResult == 25 ||
                lResult == 27 ||
                lResult == 34) {
            return;
        }

        // Decoded with the platform default charset; "00" counts as approved below.
        String transResult = new String(responseTran.getResponse("APPROVAL"));
        mReceipt.setmLineChars(getmPrinterLineChars());
        mReceipt.Make(responseTran);

        if (!transResult.equals("00")) // transaction result "00" means, transaction approved, but there could are receipt.
        {
            Log.e("Log: ", "Transaction(Stage 5)): Transaction Declined");

            // An empty approval sends no decline event; one starting with TR in any case sends 15,
            // anything else 14. Either way the method continues and still sends the status-2 event
            // with the receipt.
            if (transResult.length() > 0) {
                if (transResult.regionMatches(true, 0, "TR", 0, 2)) {
                    OnMPOSTransactionStatusChanged(new MPOSTransactionEventArgs(15), responseTran);
                } else {
                    OnMPOSTransactionStatusChanged(new MPOSTransactionEventArgs(14), responseTran);
                }
            }
        }
        e.setmStatus(2);
        Log.e("Log: ", mReceipt.toString());
        e.setmTransactionSessionID(lSession);
        e.setmReceipt(mReceipt);
        // Completion is requested only for an approved result outside REVERSAL and PRINT_EXT.
        // Example: a purchase with "00" sets true; a refund with "05" sets false after its 14
        // event.
        e.setmCompleteMethodRequired(mDataModel.mMethod.equalsIgnoreCase("REVERSAL") || mDataModel.mMethod.equalsIgnoreCase("PRINT_EXT") || !transResult.equalsIgnoreCase("00") ? false : true);
        OnMPOSTransactionStatusChanged(e, responseTran);

        Log.e("Log: ", "Request Completed With Success");
    }

    /**
     * Asks the flow for the last transaction's status and, unless the command is GET_STATUS,
     * completes it; either failure logs and returns false. On success it pauses one second before
     * the worker sends its own request.
     */
    private boolean DoWithLastTransaction(TransactionFlow mTransFlow) {
        if (!mTransFlow.CheckLastTransStatus(mLang)) {
            Log.e("Log: ", "Can not get last Transaction Status");
            return false;
        }
        // complete the last transaction
        if (!mDataModel.mMethod.equalsIgnoreCase("GET_STATUS")) {
            if (!mTransFlow.CompleteLastTransaction(mLang)) {
                Log.e("Log: ", "Last Transaction Not Completed");
                return false;
            }
            Log.e("Log: ", "Last Transaction Completed With Success");
        }
        SystemClock.sleep(1000);
        return true;
    }

    /**
     * Only reads the connection flag kept by ConnectThread and opens nothing; on false it reports
     * code 10 before returning.
     */
    public boolean MakeConn() {
        if (!ConnectThread.isConnected) {
            OnMPOSTransactionStatusChanged(new MPOSTransactionEventArgs(10), null);
            return false;
        }
        return true;
    }


    /// <summary>
    /// Start purchase process
    /// </summary>
    public void Purchase(String mSum, int mCurrCode, String mRefCode, int mReceiptConfiguration) {
        // Each entry point stores a fresh session id and the method name the worker reads; fields
        // it does not set keep their values from earlier calls.
        mDataModel.mSessionID = UUID.randomUUID().toString();
        mDataModel.mMethod = "PURCHASE";
        mDataModel.mSum = mSum;
        mDataModel.mCurrCode = mCurrCode;
        mDataModel.mRefCode = mRefCode;
        mDataModel.mReceiptConfiguration = mReceiptConfiguration;
        StartCommunication();
    }

    public void Reversal() {
        // Sets no session id or amounts, so the reversal uses the data model as the last command
        // left it, plus the response the worker copies in.
        mDataModel.mMethod = "REVERSAL";
        StartCommunication();
    }

    public void Refund(String mSum, int mCurrCode, String mRefCode, int mReceiptConfiguratio) {
        mDataModel.mSessionID = UUID.randomUUID().toString();
        mDataModel.mMethod = "REFUND";
        mDataModel.mSum = mSum;
        mDataModel.mCurrCode = mCurrCode;
        mDataModel.mRefCode = mRefCode;
        mDataModel.mReceiptConfiguration = mReceiptConfiguratio;
        StartCommunication();
    }

    /**
     * Send COMPLETE TRANSACTION message.
     */
    public void Complete(String sessionID, int pinPadEntry, String credentials) {
        // Settlement starts at once on this thread, not on a worker.
        mDataModel.mMethod = "COMPLETE_TX";
        mDataModel.mReceiptType = pinPadEntry;
        mDataModel.mCredentials = credentials;
        StartSettlement();
    }

    public void Print(String printData) {
        mDataModel.mSessionID = UUID.randomUUID().toString();
        mDataModel.mMethod = "PRINT_EXT";
        mDataModel.mPrintData = printData;
        StartCommunication();
    }

    public void ReprintReceipt() {
        mDataModel.mSessionID = UUID.randomUUID().toString();
        mDataModel.mMethod = "REPRINT_RECEIPT";
        StartCommunication();
    }

    public void GetStatus() {
        mDataModel.mSessionID = UUID.randomUUID().toString();
        mDataModel.mMethod = "GET_STATUS";
        StartCommunication();
    }

    public void Activate() {
        mDataModel.mSessionID = UUID.randomUUID().toString();
        mDataModel.mMethod = "ACTIVATE";
        StartCommunication();
    }

    public void Update() {
        mDataModel.mSessionID = UUID.randomUUID().toString();
        mDataModel.mMethod = "UPDATE";
        StartCommunication();
    }

    public void Deactivate() {
        mDataModel.mSessionID = UUID.randomUUID().toString();
        mDataModel.mMethod = "DEACTIVATE";
        StartCommunication();
    }

    public void GetCertificate(boolean primaryFingerPrint, int fingerprintIndex) {
        mDataModel.mSessionID = UUID.randomUUID().toString();
        mDataModel.mMethod = "GET_CERTIFICATE";
        // The flag and index choose which stored fingerprint is read before the request and again
        // when checking the reply.
        mDataModel.mPrimaryFingerprint = primaryFingerPrint;
        mDataModel.mFingerprintIndex = fingerprintIndex;
        StartCommunication();
    }

    public void GetTrnData() {
        mDataModel.mSessionID = UUID.randomUUID().toString();
        mDataModel.mMethod = "GET_TRN_DATA";
        StartCommunication();
    }


    /// <summary>
    /// Getter/Setter for mSerialPort
    /// </summary>
    public void setmSerialPort(String mSerialPort) {
        this.mSerialPort = mSerialPort;
    }

    public String getmSerialPort() {
        return mSerialPort;
    }

    public void setmLang(int lang) {
        this.mLang = lang;
    }

    public int getmLang() {
        return mLang;
    }

    /**
     * Applies to receipts built after the call.
     */
    public void setmPrinterLineChars(int mPrinterLineChars) {
        this.mPrinterLineChars = mPrinterLineChars;
    }

    public int getmPrinterLineChars() {
        return mPrinterLineChars;
    }

}
