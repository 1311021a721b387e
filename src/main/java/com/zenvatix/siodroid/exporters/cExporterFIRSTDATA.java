/*
 * Card-payment exporter that builds on its parent's gateway plumbing. It sends a payment either as
 * a full sale or as a pre-authorization, and can later capture a pre-authorization with the final
 * gratuity. sendPayment_loop picks the path and waits for that request's result. It then sends a
 * reset signal, and only after the reset answers does it forward the original result to the
 * caller. sendPreauth_internal and sendAdjust_internal each build a request object, serialize it
 * with Gson and post it on a new thread kept in the shared CURRENT_PROCESS field, and both map the
 * gateway's reply onto the callback in the same way.
 */
package com.zenvatix.siodroid.exporters;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;

import org.json.JSONObject;

public class cExporterFIRSTDATA extends cExporterDATACAP {

    /**
     * Sets the inherited mAllowManual and mAllowCancelTransaction flags to false after the parent
     * constructor has run, so every instance of this exporter starts with both turned off.
     */
    public cExporterFIRSTDATA(String aName, String aPort) {
        super(aName, aPort);
        mAllowManual = false;
        mAllowCancelTransaction = false;
    }

    /**
     * A pre-authorization is only possible when no tip was given (null or 0.0). onlyAuth is reset
     * to false first, so a value from an earlier call never carries over. Under OnlyTables with
     * isFromTable false, no case changes it, so the payment goes as a sale. Example: a gratuity of
     * 2.50 always goes to sendPayment_internal, whatever onlyPreAuth() returns.
     */
    @Override
    protected void sendPayment_loop(double amount, Double gratuityAmount, String aReference, boolean isFromTable, final ResponseCallback callback) {
        //send for approvement
        boolean promptforgratuity = ((gratuityAmount == null) || (gratuityAmount == 0.0));
        onlyAuth = false;

        if (promptforgratuity) {
            switch (onlyPreAuth()) {
                case Always:
                    onlyAuth = true;
                    break;
                case Never:
                    onlyAuth = false;
                    break;
                case OnlyTables:
                    if (isFromTable) onlyAuth = true;
                    break;
            }
        }

        if (!onlyAuth)
            sendPayment_internal(amount, gratuityAmount, aReference, isFromTable, new ResponseCallback() {
                @Override
                public void onResult(int errorCode, final boolean LAST_RESULT, final Object LAST_RESPONSE) {
                    Log.v("sendPayment_loop", "onResult received");
                    // A null response is reported with error code -1 instead of the gateway's
                    // code. The reset's own result is ignored, and the caller is answered only
                    // once the reset completes.
                    final int LAST_ERROR_CODE = (LAST_RESPONSE == null) ? -1 : errorCode;
                    sendResetSignal_internal(true, new ResponseCallback() {
                        @Override
                        public void onResult(int resetErrorCode, boolean resetResult, Object resetResponse) {
                            SendResponseCallback(callback, true, LAST_ERROR_CODE, LAST_RESULT, LAST_RESPONSE);
                        }
                    });
                }
            });
        else
            sendPreauth_internal(amount, gratuityAmount, aReference, isFromTable, new ResponseCallback() {
                @Override
                public void onResult(int errorCode, final boolean LAST_RESULT, final Object LAST_RESPONSE) {
                    Log.v("sendPreauth_loop", "onResult received");
                    // Same handling as the sale path: a null response becomes code -1, and the
                    // caller is answered only after the reset signal completes.
                    final int LAST_ERROR_CODE = (LAST_RESPONSE == null) ? -1 : errorCode;
                    sendResetSignal_internal(true, new ResponseCallback() {
                        @Override
                        public void onResult(int resetErrorCode, boolean resetResult, Object resetResponse) {
                            SendResponseCallback(callback, true, LAST_ERROR_CODE, LAST_RESULT, LAST_RESPONSE);
                        }
                    });
                }
            });

    }

    /**
     * Returns as soon as the thread starts; callback is invoked later from the post's response
     * handler, not from this method.
     */
    protected void sendPreauth_internal(final double Amount, final Double Gratuity, final String ref, boolean isTableOrder, final ResponseCallback callback) {
        CURRENT_PROCESS = new Thread(new Runnable() {
            @Override
            public void run() {
                PadTransaction transaction = new PadTransaction();

                transaction.TStream.Transaction.OperatorID = "TEST";
                transaction.TStream.Transaction.UserTrace = "Dev1";
                transaction.TStream.Transaction.SecureDevice = "CloudEMV1";
                transaction.TStream.Transaction.SequenceNo = getSequenceNo();
                // The same reference is used as both the reference number and the invoice number.
                transaction.TStream.Transaction.RefNo = ref;
                transaction.TStream.Transaction.InvoiceNo = ref;
                transaction.TStream.Transaction.Amount.Purchase = getAmountString(Amount);
                // A non-zero gratuity is sent as a formatted amount and 0.0 leaves the field
                // unset. A null gratuity asks for a tip prompt only when promptForGratuity() is
                // true; otherwise the field is left unset as well.
                if (Gratuity != null) {
                    if (Gratuity != 0.0)
                        transaction.TStream.Transaction.Amount.Gratuity = getAmountString(Gratuity);
                } else
                    if (promptForGratuity())
                        transaction.TStream.Transaction.Amount.Gratuity = "Prompt";

                // Asks for a record number in the reply; sendAdjust_internal reads a RecordNo from
                // the stored payment's infoExtra when it builds its capture request.
                transaction.TStream.Transaction.RecordNo = "RecordNumberRequested";
                transaction.TStream.Transaction.TranCode = "EMVPreAuth";

                String postPreAuthResponse = null;

                final Gson gson = new GsonBuilder().create();

                String json = gson.toJson(transaction, PadTransaction.class);

                // The flag is cleared at the top of each pass, so the post runs once unless
                // sendPayment_internal_reint is set to true again while it is in progress. It is a
                // shared field that sendAdjust_internal also uses.
                sendPayment_internal_reint = true;
                while (sendPayment_internal_reint) {
                    sendPayment_internal_reint = false;

                    postPreAuthResponse = RestClient
                            .doPost(HOST_ADRESS
                                    , json
                                    , new String[]{}
                                    , getGatewayUser()
                                    , getGatewayPassword()
                                    , 5 * 60 * 1000
                                    , new RestClient.RequestCallback() {
                                // Transport errors reach only this empty handler, so callback is
                                // not invoked for them.
                                @Override
                                public void onError(Throwable throwable) {
                                }

                                @Override
                                public void onResponseReceived(final int statusCode, final String responseHeader, final String bodyRespnse) {
                                    // When ErrorStatusGear reports a failing status or header, the
                                    // caller gets result false with a null response.
                                    if (!ErrorStatusGear(statusCode, responseHeader)) {

                                        PadTransactionResponse transactionResponse = null;
                                        try {
                                            // The body is parsed with JSONObject and re-serialized
                                            // before Gson reads it; a body that is not a JSON
                                            // object throws here, and the catch reports a failure
                                            // with a null response.
                                            String fixedJson = new JSONObject(bodyRespnse).toString();
                                            transactionResponse = gson.fromJson(fixedJson, PadTransactionResponse.class);
                                            if (transactionResponse != null) {
                                                // A reply whose CmdStatus is ERROR fails. The "In
                                                // Process with Pay Point" text is shown through
                                                // ErrorStatusGear and answered with a null response,
                                                // which sendPayment_loop turns into code -1. Any
                                                // other error keeps the parsed response, so the
                                                // caller can read its details.
                                                if (pBasics.isEqualsIgnoreCase("ERROR", transactionResponse.RStream.CmdStatus)) {
                                                    if (pBasics.isEqualsIgnoreCase("In Process with Pay Point", transactionResponse.RStream.TextResponse)) {
                                                        ErrorStatusGear("Payment platform error", transactionResponse.RStream.TextResponse, false);
                                                        SendResponseCallback(callback, true, statusCode, false, null);
                                                    } else {
                                                        SendResponseCallback(callback, true, statusCode, false, transactionResponse);
                                                    }
                                                } else {
                                                    SendResponseCallback(callback, true, statusCode, true, transactionResponse);
                                                }
                                            } else {
                                                // Parsing produced no object, so a localized error
                                                // is shown and the caller gets a failure with a null
                                                // response.
                                                ErrorStatusGear(cCore.getMasterLanguageString("Error parsing response from Trancloud platform. Contact dealer"), "");
                                                SendResponseCallback(callback, true, statusCode, false, null);
                                            }
                                        } catch (Exception e) {
                                            SendResponseCallback(callback, true, statusCode, false, null);
                                        }
                                    } else {
                                        SendResponseCallback(callback, true, statusCode, false, null);
                                    }
                                }
                            }
                            , cExporterFIRSTDATA.this);

                    Log.v("THE RESULT", postPreAuthResponse);
                }
            }
        });
        CURRENT_PROCESS.start();
    }

    /**
     * Captures an earlier pre-authorization together with the final gratuity. Like
     * sendPreauth_internal, it returns once its thread starts and answers through callback from
     * the response handler.
     */
    @Override
    protected void sendAdjust_internal(double amount, final Double Gratuity, final String aReferenceNumber, final cTicket.PaymentStructCommon InfoPayment, final ResponseCallback callback) {
        CURRENT_PROCESS = new Thread(new Runnable() {
            @Override
            public void run() {
                PadAdjust transaction = new PadAdjust();

                transaction.TStream.Transaction.OperatorID = "TEST";
                transaction.TStream.Transaction.UserTrace = "Dev1";
                transaction.TStream.Transaction.SecureDevice = "CloudEMV1";
                transaction.TStream.Transaction.SequenceNo = getSequenceNo();
                // RefNo comes from the stored payment, while the invoice number is the reference
                // passed in for this capture.
                transaction.TStream.Transaction.RefNo = InfoPayment.referenceNumber;
                transaction.TStream.Transaction.InvoiceNo = aReferenceNumber;
                transaction.TStream.Transaction.AuthCode = InfoPayment.authCode;
                transaction.TStream.Transaction.TranCode = "PreAuthCaptureByRecordNo";
                final Gson gs = new GsonBuilder().create();
                try {
                    // AcqRefData and RecordNo are read from the payment's infoExtra JSON. If
                    // parsing fails, the exception is only printed and the request is still sent
                    // without these two fields.
                    String fixedJson = new JSONObject(InfoPayment.infoExtra).toString();
                    datacapInfoExtra di = gs.fromJson(fixedJson, datacapInfoExtra.class);
                    transaction.TStream.Transaction.AcqRefData = di.AcqRefData;
                    transaction.TStream.Transaction.RecordNo = di.RecordNo;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Purchase is the stored transactionAmount string as recorded; it is not
                // re-formatted through getAmountString.
                transaction.TStream.Transaction.Amount.Purchase = InfoPayment.transactionAmount;

                // Unlike the pre-authorization, a gratuity is always sent here: null and 0.0 both
                // become getAmountString(0.0), and any other value is formatted as given.
                if (Gratuity != null) {
                    if (Gratuity != 0.0)
                        transaction.TStream.Transaction.Amount.Gratuity = getAmountString(Gratuity);
                    else
                        transaction.TStream.Transaction.Amount.Gratuity = getAmountString(0.0);

                } else
                    transaction.TStream.Transaction.Amount.Gratuity = getAmountString(0.0);

                String json = gs.toJson(transaction, PadAdjust.class);

                sendPayment_internal_reint = true;
                while (sendPayment_internal_reint) {
                    sendPayment_internal_reint = false;

                    final String postPreAuthResponse = RestClient
                            .doPost(HOST_ADRESS
                                    , json
                                    , new String[]{}
                                    , getGatewayUser()
                                    , getGatewayPassword()
                                    , 5 * 60 * 1000
                                    , new RestClient.RequestCallback() {
                                @Override
                                public void onError(Throwable throwable) {
                                }

                                @Override
                                public void onResponseReceived(final int statusCode, final String responseHeader, final String bodyRespnse) {
                                    // Same outcome mapping as in sendPreauth_internal, using
                                    // PadAdjustResponse: a status error, a parse failure or the
                                    // "In Process with Pay Point" error gives a null response,
                                    // while other ERROR replies keep the parsed object.
                                    if (!ErrorStatusGear(statusCode, responseHeader)) {

                                        PadAdjustResponse transactionResponse = null;
                                        try {
                                            String fixedJson = new JSONObject(bodyRespnse).toString();
                                            transactionResponse = gs.fromJson(fixedJson, PadAdjustResponse.class);
                                            if (transactionResponse != null) {
                                                if (pBasics.isEqualsIgnoreCase("ERROR", transactionResponse.RStream.CmdStatus)) {
                                                    if (pBasics.isEqualsIgnoreCase("In Process with Pay Point", transactionResponse.RStream.TextResponse)) {
                                                        ErrorStatusGear("Payment platform error", transactionResponse.RStream.TextResponse, false);
                                                        SendResponseCallback(callback, true, statusCode, false, null);
                                                    } else {
                                                        SendResponseCallback(callback, true, statusCode, false, transactionResponse);
                                                    }
                                                } else {
                                                    SendResponseCallback(callback, true, statusCode, true, transactionResponse);
                                                }
                                            } else {
                                                ErrorStatusGear(cCore.getMasterLanguageString("Error parsing response from Trancloud platform. Contact dealer"), "");
                                                SendResponseCallback(callback, true, statusCode, false, null);
                                            }
                                        } catch (Exception e) {
                                            SendResponseCallback(callback, true, statusCode, false, null);
                                        }
                                    } else {
                                        SendResponseCallback(callback, true, statusCode, false, null);
                                    }
                                }
                            }
                            , cExporterFIRSTDATA.this);

                    Log.v("THE RESULT", postPreAuthResponse);
                }
            }
        });
        CURRENT_PROCESS.start();
    }

    //region Misc
    public static boolean isInstanciable(String exporterPort) {
        // Only the port identifier TEF00018 makes this exporter instantiable; any other value
        // gives false.
        if (pBasics.isEquals("TEF00018", exporterPort))
            return true;
        return false;
    }

    /**
     * Returns true for every port passed in.
     */
    public static boolean isConfigurable(String exporterPort) {
        return true;
    }

    /**
     * Looks up the caption by key through cCore.getMasterLanguageString, while the per-port
     * overload below returns a fixed identifier string with no lookup.
     */
    @Override
    public String getConfigurationCaption() {
        return cCore.getMasterLanguageString("EXP_DCAPFD_ConfigCaption");
    }

    @Override
    public String getConfigurationCaption(String exporterPort) {
        return "ConfiguracionParametrosDCAPFD";
    }

    /**
     * The menu label is the same for every port.
     */
    @Override
    public String getOptionMenuText(String exporterPort) {
        return "DATACAP (First Data)";
    }
    //endregion

}
