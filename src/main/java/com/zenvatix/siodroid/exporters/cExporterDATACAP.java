package com.zenvatix.siodroid.exporters;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum.EditorKindEnum;
import com.zenvatix.siobase.common.pEnum.MensajeKind;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;

import org.json.JSONObject;

/**
 * DataCap (TranCloud) payment exporter, device code TEF00016. It works as cExporterEVOPAYMENTS
 * (the same DataCap EMV JSON posted to HOST_ADRESS with the gateway user and password), but checks
 * the pad with an EMVPadReset admin request instead of the LanriTec sign-on, keeps the SequenceNo
 * the pad answers, and adds the merchant fields and the parameter download and test mode buttons.
 * cExporterFIRSTDATA (TEF00018) builds on it.
 */
public class cExporterDATACAP extends cExporterEVOPAYMENTS {

    public cExporterDATACAP(String groupFilter, String keyFilter) {
        super(groupFilter, keyFilter);
    }

    /**
     * Asks the pad to download its EMV parameters (admin TranCode EMVParamDownload) and tells the
     * user whether the pad answered.
     */
    public void doParamDownload(Context context, double amount, int currency) {
        doAdmin("EMVParamDownload");
    }

    /**
     * Asks the pad to switch to test mode (admin TranCode EMVTestMode) and tells the user whether
     * the pad answered.
     */
    public void doForceTestMode(Context context, double amount, int currency) {
        doAdmin("EMVTestMode");
    }

    private void doAdmin(String tranCode) {
        showDialog();

        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);

        sendAdmin_internal(tranCode, new ResponseCallback() {
            @Override
            public void onResult(int lastErrorCode, boolean lastResult, Object lastResponse) {
                dismissDialog();
                String text = ((lastResponse instanceof PadResetResponse) && ((PadResetResponse) lastResponse).RStream != null) ? "\n" + ((PadResetResponse) lastResponse).RStream.TextResponse : "";
                pMessage.ShowMessage(mContext,
                        cCore.getMasterLanguageString("Informacion_al_usuario"),
                        cCore.getMasterLanguageString(lastResult ? "PAYMENT_DEVICE_FOUND" : "PAYMENT_DEVICE_NOT_FOUND") + text,
                        lastResult ? MensajeKind.Information : MensajeKind.Error);
            }
        });
    }

    /**
     * Whether the payment under way comes from a table; sendPayment_loop hands it on.
     */
    private boolean mInTable;

    @Override
    public boolean doAutoPayment(Context context, final double mAmount, Double gratuity, int currency, final boolean inTable, final String reference, sdTicketPago ticketpago) {
        mInTable = inTable;
        return super.doAutoPayment(context, mAmount, gratuity, currency, inTable, reference, ticketpago);
    }

    @Override
    protected void defineFields() {
        addField("printVoucher", EditorKindEnum.ComboBox, 3, 200, cCore.getMasterLanguageString("EXP_TRX_PrintVoucher"), "DM_PRINTVOUCHER_SELECTOR", false, "PRINTVOUCHER", variableClassEnum.Terminal, "S", true);
        addField("onlyPreAuth", EditorKindEnum.ComboBox, 3, 200, cCore.getMasterLanguageString("EXP_TRX_OnlyPreAuth"), "DM_POSTAUTH_SELECTOR", false, "ONLYPREAUTH", variableClassEnum.Terminal, "S", true);       // Option
        addField("signOnScreen", EditorKindEnum.Switch, 4, 100, cCore.getMasterLanguageString("EXP_TRX_SignOnScreen"), "DM_SINO", false, "SIGNONSCREEN", variableClassEnum.Terminal, "S", true);       // Option
        addField("emailVoucher", EditorKindEnum.Switch, 4, 100, cCore.getMasterLanguageString("EXP_TRX_EmailVoucher"), "DM_SINO", false, "EMAILVOUCHER", variableClassEnum.Terminal, "S", true);       // Option
        addField("emvPromptGratuity", EditorKindEnum.Switch, 4, 150, cCore.getMasterLanguageString("EXP_TRX_EmvPromptGratuity"), "DM_SINO", false, "EMVPROMPTGRATUITY", variableClassEnum.Terminal, "S", true);       // Option

        addField("defaultCurrency", EditorKindEnum.ComboBox, 5, 200, cCore.getMasterLanguageString("EXP_TRX_CurrencyCode"), "DM_PAYMENT_CURRENCY", false, "DEFAULTCURRENCY", variableClassEnum.Terminal, "", true);
        addField("gatewayUser", EditorKindEnum.Edit, 6, 220, cCore.getMasterLanguageString("GATEWAYUSER"), "DM_NOMBRE_60", false, "GATEWAYUSER", variableClassEnum.Terminal, "", true);
        addField("gatewayPassword", EditorKindEnum.Edit, 6, 220, cCore.getMasterLanguageString("GATEWAYPASSWORD"), "DM_NOMBRE_60", false, "GATEWAYPASSWORD", variableClassEnum.Terminal, "", true);
        addField("merchantID", EditorKindEnum.Edit, 7, 220, cCore.getMasterLanguageString("EXP_TRX_MerchantID"), "DM_NOMBRE_60", false, "MERCHANTID", variableClassEnum.Terminal, "", true);
        addField("terminalID", EditorKindEnum.Edit, 7, 220, cCore.getMasterLanguageString("EXP_TRX_TerminalID"), "DM_NOMBRE_60", false, "TERMINALID", variableClassEnum.Terminal, "", true);
        addField("trandeviceID", EditorKindEnum.Edit, 7, 220, cCore.getMasterLanguageString("EXP_TRX_TranDeviceID"), "DM_NOMBRE_60", false, "TRANDEVICEID", variableClassEnum.Terminal, "", true);

        addField("testButton", EditorKindEnum.Button, 8, 180, cCore.getMasterLanguageString("EXP_TRX_GetTerminalStatus"), "", false, "", variableClassEnum.Terminal, "", true);
        // aParametrosExporters runs doParamDownload and doForceTestMode for these two buttons.
        addField("paramDownloadButton", EditorKindEnum.Button, 8, 180, cCore.getMasterLanguageString("EXP_TRX_ParamDownload"), "", false, "", variableClassEnum.Terminal, "", true);
        addField("testModeButton", EditorKindEnum.Button, 8, 180, cCore.getMasterLanguageString("EXP_TRX_ForceTestMode"), "", false, "", variableClassEnum.Terminal, "", true);

        // Stored values are loaded after every field is declared; the currency check below reads
        // the loaded value.
        loadParameters();

        if (!pBasics.isNotNullAndEmpty(getField("defaultCurrency").value)) {
            // An empty currency falls back to 840 and is saved at once, so later loads find a
            // value.
            getField("defaultCurrency").value = "840";
            saveParameters();
        }
    }

    /**
     * Returns true only for product code TEF00016.
     */
    public static boolean isInstanciable(String productCode) {
        if (pBasics.isEquals("TEF00016", productCode)) {
            return true;
        }

        return false;
    }

    @Override
    protected void SendResponseCallback(final ResponseCallback callback, boolean mustRunOnUIThread, final int statusCode, final boolean resp, final Object lastResponse) {
        keepSequenceNo(lastResponse);
        super.SendResponseCallback(callback, mustRunOnUIThread, statusCode, resp, lastResponse);
    }

    /**
     * Resets the pad with an EMVPadReset admin request. Results always reach the callback through
     * the main thread: true when the host answers 200 with a CmdStatus other than ERROR, false
     * otherwise (9999 when the host cannot be reached), with the PadResetResponse when one was
     * parsed.
     */
    @Override
    protected void sendResetSignal_internal(final boolean mustRunOnUIThread, final ResponseCallback callback) {
        sendAdmin_internal("EMVPadReset", callback);
    }

    /**
     * Posts a TStream.Admin request with the given TranCode on its own worker thread. No popup is
     * shown here; callers tell the user through the callback.
     */
    private void sendAdmin_internal(final String tranCode, final ResponseCallback callback) {
        Thread adminthread = new Thread(new Runnable() {
            @Override
            public void run() {
                PadReset padReset = new PadReset();
                padReset.TStream.Admin.OperatorID = "TEST";
                padReset.TStream.Admin.UserTrace = "Dev1";
                padReset.TStream.Admin.SecureDevice = "CloudEMV1";
                padReset.TStream.Admin.SequenceNo = getSequenceNo();
                padReset.TStream.Admin.TranCode = tranCode;

                final Gson gson = new GsonBuilder().create();
                String json = RestClient.doPost(HOST_ADRESS, gson.toJson(padReset, PadReset.class), new String[0], getGatewayUser(), getGatewayPassword(), 0,
                        new RestClient.RequestCallback() {
                            @Override
                            public void onResponseReceived(int statusCode, String reasonPhrase, String json) {
                                PadResetResponse response = null;
                                if (!ErrorStatusGear(statusCode, reasonPhrase, true)) {
                                    try {
                                        response = gson.fromJson(new JSONObject(json).toString(), PadResetResponse.class);
                                    } catch (Exception e) {
                                        response = null;
                                    }
                                }
                                boolean ok = (response != null) && (response.RStream != null) && !pBasics.isEqualsIgnoreCase("ERROR", response.RStream.CmdStatus);
                                SendResponseCallback(callback, true, statusCode, ok, response);
                            }

                            @Override
                            public void onError(Throwable e) {
                            }
                        }, cExporterDATACAP.this);

                Log.v("THE RESULT", tranCode + ": " + json);
            }
        });

        adminthread.start();
    }

    /**
     * The pad answers every request with the SequenceNo to send next; until the first answer the
     * initial one is used.
     */
    private String mSequenceNo = "0000000000001";

    protected String getSequenceNo() {
        return mSequenceNo;
    }

    private void keepSequenceNo(Object lastResponse) {
        String sequenceNo = null;
        if (lastResponse instanceof PadTransactionResponse && ((PadTransactionResponse) lastResponse).RStream != null)
            sequenceNo = ((PadTransactionResponse) lastResponse).RStream.SequenceNo;
        if (lastResponse instanceof PadVoidResponse && ((PadVoidResponse) lastResponse).RStream != null)
            sequenceNo = ((PadVoidResponse) lastResponse).RStream.SequenceNo;
        if (lastResponse instanceof PadAdjustResponse && ((PadAdjustResponse) lastResponse).RStream != null)
            sequenceNo = ((PadAdjustResponse) lastResponse).RStream.SequenceNo;
        if (lastResponse instanceof PadResetResponse && ((PadResetResponse) lastResponse).RStream != null)
            sequenceNo = ((PadResetResponse) lastResponse).RStream.SequenceNo;
        if (pBasics.isNotNullAndEmpty(sequenceNo))
            mSequenceNo = sequenceNo;
    }

    @Override
    protected void sendPayment_loop(final double Amount, final Double Gratuity, final String ref, final ResponseCallback callback) {
        sendPayment_loop(Amount, Gratuity, ref, mInTable, callback);
    }

    /**
     * Runs the transaction, then a second pad reset, as cExporterEVOPAYMENTS does; isFromTable
     * lets cExporterFIRSTDATA choose a pre-authorisation.
     */
    protected void sendPayment_loop(final double Amount, final Double Gratuity, final String ref, final boolean isFromTable, final ResponseCallback callback) {
        super.sendPayment_loop(Amount, Gratuity, ref, callback);
    }

    protected void sendPayment_internal(final double Amount, final Double Gratuity, final String ref, final boolean isFromTable, final ResponseCallback callback) {
        sendPayment_internal(Amount, Gratuity, ref, callback);
    }

    /**
     * Its field names are the JSON keys of the infoExtra stored with each payment. Renaming one
     * means payments stored earlier no longer yield that value.
     */
    public static class datacapInfoExtra {
        public String AcqRefData;
        public String Gratuity;
        public String RecordNo;
    }
}
