package com.calbelia.android.sdk.powapos.common.communication;

import android.util.Log;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;

/**
 * Powa request messages are used for sending data to MCU with registered receiver, which will be notified when required data incoming.
 */
public abstract class PowaReqMsg extends PowaMsg {

    private static String TAG = PowaReqMsg.class.getSimpleName();

    /**
     * The receiver is registered when devices want to get their data.
     */
    protected Receiver receiver;

    /**
     * Instantiates a new Powa req msg.
     *
     * @param commandLauncher the command launcher
     * @param receiver        the receiver
     */
    public PowaReqMsg(PowaDriverConn commandLauncher, Receiver receiver) {
        super(commandLauncher);
        // Every request message carries the callback flag. The receiver may still be null, in
        // which case notify does nothing.
        this.hasCallback = true;
        this.receiver = receiver;
    }

    @Override
    public void onReceive(byte[] dataWithHeader) {
        super.onReceive(dataWithHeader);
    }

    @Override
    public void dataReceived(byte[] dataWithHeader) {
        try {
            new PowaMsgHeader(dataWithHeader);
            byte[] data = getOnlyData(dataWithHeader);
            notify(data, getDataConverted(data, ""));
        } catch (Exception e) {
            Log.e(TAG, "Failed to handle reply data", e);
        }
    }

    /**
     * Notify {@link #receiver} that required data arrived from MCU.
     *
     * @param data      received from MCU
     * @param converted received from MCU
     */
    protected void notify(byte[] data, Object converted) {
        // With no receiver, the reply data is dropped without any notice.
        if (receiver != null) {
            receiver.onReceive(this, data, converted);
        }
    }

    /**
     * Converts data to a string, one char per byte, with the given separator between chars. If data length is 0, returned String shall be empty too.
     *
     * @param data               to be converted
     * @param accentTableChanged separator inserted between chars
     * @return data converted to string
     */
    protected String getDataConverted(byte[] data, String accentTableChanged) {
        // The separator goes only between chars. For example, bytes {0x41, 0x42, 0x43} with "-"
        // give "A-B-C", and with "" they give "ABC".
        String sData = "";
        for (int i = 0; i < data.length; i++) {
            sData += ((char) data[i]);
            if (i < data.length - 1) {
                sData += accentTableChanged;
            }
        }
        return sData;
    }

    /**
     * Interface for receiving callback when required data returned from MCU.
     */
    public interface Receiver {

        /**
         * Received required data.
         *
         * @param reqMessage for MCU
         * @param data       received from MCU
         * @param converted  received from MCU
         */
        void onReceive(PowaReqMsg reqMessage, byte[] data, Object converted);
    }
}
