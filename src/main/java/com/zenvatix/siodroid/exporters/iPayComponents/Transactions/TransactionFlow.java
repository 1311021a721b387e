/*
 * Runs transactions as chains of the stage methods inherited from StageHandler: each stage returns
 * a boolean, and a chain stops at the first false. The request to send is kept in mRequest, which
 * the constructor sets and the status and completion methods rebuild, while replies are read from
 * the inherited mResponse. Subclasses extend MakeTransaction with more stages.
 * CheckLastTransStatus queries the last transaction, and CompleteLastTransaction uses the fields
 * of that reply to finish it.
 */
package com.zenvatix.siodroid.exporters.iPayComponents.Transactions;

import android.util.Log;

import com.zenvatix.siodroid.exporters.iPayComponents.ByteArray;
import com.zenvatix.siodroid.exporters.iPayComponents.MPOSCommunication;
import com.zenvatix.siodroid.exporters.iPayComponents.MPOSRequest;
import com.zenvatix.siodroid.exporters.iPayComponents.MPOSResponse;
import com.zenvatix.siodroid.exporters.iPayComponents.Stages.StageHandler;

import java.util.UUID;

public class TransactionFlow extends StageHandler {

    /**
     * With the no-argument constructor this stays null, so MakeTransaction then hands null to
     * FirstStage unless a subclass or caller sets it first.
     */
    protected MPOSRequest mRequest = null;

    public TransactionFlow() { super(); }
    public TransactionFlow(MPOSRequest request) { super(); mRequest = request; }

    public boolean MakeTransaction() {
        return FirstStage(mRequest);
    }

    /**
     * A random UUID is used as the request identifier, so every status query carries a fresh one.
     * FifthStage runs only after FirstStage succeeds.
     */
    public boolean CheckLastTransStatus(int lastTransResult) {
        Log.e("FLOW:", "Get Last Transaction");
        mRequest = MPOSRequest.GetTransactionStatus(UUID.randomUUID().toString(), lastTransResult);

        boolean result = FirstStage(mRequest);

        if(result) {
            result = FifthStage();
        }

        return result;
    }

    /**
     * Reads the original transaction id, credential, method, receipt type and status from
     * mResponse, so it must come after a call that left such a reply in mResponse.
     */
    public boolean CompleteLastTransaction(int lastTransResult) {
        Log.e("FLOW", "Last Transaction Is Not Completed");

        boolean result = true;

        String transId = new String(mResponse.getResponse("SID_ORIGINAL"));
        String credential = new String(mResponse.getResponse("CREDENTIAL"));
        String method = new String(mResponse.getResponse("METHOD"));
        int receiptType = ByteArray.byteArrayToInt(mResponse.getResponse("RECEIPT_TYPE"));
        int status = ByteArray.byteArrayToInt(mResponse.getResponse("STATUS"));

        Log.e("TEST LAST TRAN ID: ", transId);
        Log.e("TEST LAST RESPONSE: ", String.valueOf(mResponse));

        // Statuses 0, 26 and 34 need no completion; only 20 and 100 are completed
        if ((status != 0) && (status != 26) && (status != 34)) {
            // Traced through the branches: status 20 or 100 leads to completion. Status 36 with
            // method GET_STATUS returns true without sending anything. Any other value, such as 36
            // with a different method, returns false.
            if ((status != 20) && (status != 100)) {
                if (status == 36 && method.equalsIgnoreCase("GET_STATUS")) {
                    return true;
                }
                result = false;
            }

            if (result) {
                mRequest = MPOSRequest.CompleteTransaction(transId, receiptType, credential, lastTransResult);
                Log.e("FLOW ", String.valueOf(mRequest));

                result = FirstStage(mRequest);
                if (result) {
                    result = FourthAndFifthStage();
                }
            }
        }

        return result;
    }

    /**
     * Runs the same completion steps without the status checks. Only the original transaction id
     * comes from mResponse; receiptType, credential and status are taken from the arguments.
     */
    public boolean CompleteLastTransaction(String serviceId, int receiptType, String credential, int status) {
        mRequest = MPOSRequest.CompleteTransaction(new String(mResponse.getResponse("SID_ORIGINAL")), receiptType, credential, status);
        Log.e("FLOW ", String.valueOf(mRequest));

        boolean result = FirstStage(mRequest);
        if(result) {
            result = FourthAndFifthStage();
        }

        return result;
    }

    public MPOSCommunication getMPOSComm() {
        return mMPOSCommunication;
    }
    public void setMPOSComm(MPOSCommunication MPOSComm) {
        mMPOSCommunication = MPOSComm;
    }

    public MPOSResponse getResponse() {
        return mResponse;
    }
}
