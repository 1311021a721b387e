/*
 * Forwards MPOS device and transaction status changes to a single registered listener, posting
 * each callback onto the UI thread of the activity returned by App.getCurrentActivity(). The
 * integer overloads wrap raw codes in event-args objects, and the transaction overload first maps
 * its code through TranslateStatus. CheckStateReady announces transaction status 1, then gates an
 * operation on the method name being in a fixed list and on ConnectThread.isConnected. The only
 * shared state is mListener, which can be replaced or cleared at any time.
 */
package com.zenvatix.siodroid.exporters.iPayComponents;

import android.util.Log;

public class NotiffyStuff {
    /**
     * Callbacks run on the UI thread; tranStatusChanged may receive a null response when the event
     * came from a bare status code.
     */
    public interface StatusChangedListener {
        void mposStatusChanged(MPOSStatusEventArgs pStatus);
        void tranStatusChanged(MPOSTransactionEventArgs pStatus, MPOSResponse pResponseToSave);
    }

    /**
     * Only one listener is held; setting a new one replaces the old, and passing null stops
     * further notifications.
     */
    private StatusChangedListener mListener;

    public void setListener(StatusChangedListener aListener) {
        mListener = aListener;
    }

    public void OnMPOSTransactionStatusChanged(final MPOSTransactionEventArgs transactionEventArgs, final MPOSResponse mResponse) {
        // Nothing is posted when no listener is set, so events raised before setListener are
        // dropped.
        if (mListener != null) {
            App.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The field is read again inside the runnable because the listener can be
                    // cleared between posting and running; the local copy keeps the null check and
                    // the call consistent.
                    StatusChangedListener listener = mListener;
                    if (listener != null)
                        listener.tranStatusChanged(transactionEventArgs, mResponse);
                }
            });
        }
    }
    /**
     * Translates the device code before wrapping it, so device code 13 reaches listeners as 8; no
     * response object is attached.
     */
    public void OnMPOSTransactionStatusChanged(int aStatus){
        int newStatus = TranslateStatus(aStatus);

        OnMPOSTransactionStatusChanged(new MPOSTransactionEventArgs(newStatus), null);
    }
    public void OnMPOSStatusChanged(final MPOSStatusEventArgs statusEventArgs) {
        if (mListener != null) {
            App.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StatusChangedListener listener = mListener;
                    if (listener != null)
                        listener.mposStatusChanged(statusEventArgs);
                }
            });

        }
    }
    /**
     * Unlike the transaction overload, the code is passed through untranslated.
     */
    public void OnMPOSStatusChanged(int aStatus){
        OnMPOSStatusChanged(new MPOSStatusEventArgs(aStatus));
    }

    protected boolean CheckStateReady(String aMethod) {
        // Status 1 is sent before any check, so listeners see it even when this method returns
        // false.
        OnMPOSTransactionStatusChanged(new MPOSTransactionEventArgs(1), null);
        Log.v("NotiffyStuff", "CheckStateReady STEP 1");
        // The method name is checked first, so an invalid name fails even while connected.
        if (IsValidMethod(aMethod) == false)
            return false;

        Log.v("NotiffyStuff", "CheckStateReady STEP 1");
        if (ConnectThread.isConnected == false){
            return false;
        }
        return true;
    }
    /**
     * Matching ignores case, so "purchase" is accepted; null and empty strings are rejected before
     * the list is compared.
     */
    private boolean IsValidMethod(String aMethod) {
        if (aMethod == null || aMethod.equalsIgnoreCase(""))
            return false;

        if (
            aMethod.equalsIgnoreCase("PURCHASE")
            || aMethod.equalsIgnoreCase("REVERSAL")
            || aMethod.equalsIgnoreCase("REFUND")
            || aMethod.equalsIgnoreCase("COMPLETE_TX")
            || aMethod.equalsIgnoreCase("GET_STATUS")
            || aMethod.equalsIgnoreCase("PRINT_EXT")
            || aMethod.equalsIgnoreCase("ACTIVATE")
            || aMethod.equalsIgnoreCase("UPDATE")
            || aMethod.equalsIgnoreCase("REPRINT_RECEIPT")
            || aMethod.equalsIgnoreCase("DEACTIVATE")
            || aMethod.equalsIgnoreCase("GET_CERTIFICATE")
            || aMethod.equalsIgnoreCase("GET_TRN_DATA")
            )
        {
            return true;
        }
        return false;
    }

    // Maps a device status code to the transaction status code reported to listeners.
    public static int TranslateStatus(int aStatus) {
        // Several device codes can share one result: 0, 8, 9 and 20 all become 11, and 2 and 19
        // both become 7. Any code not listed, such as 14, falls to the default and also becomes
        // 11.
        switch (aStatus){
            case 0:
            case 8:
            case 9:
            case 20:
                return 11;

            case 1:
                return 9;

            case 2:
                return 7;

            case 10:
                return 12;

            case 11:
                return 0;

            case 12:
            case 15:
            case 16:
                return 13;

            case 13:
                return 8;

            case 18:
            case 17:
                return 16;

            case 19:
                return 7;

            case 21:
                return 17;

            case 22:
                return 18;

            case 23:
                return 19;

            case 24:
                return 20;

            case 25:
                return 21;

            case 26:
                return 22;

            case 27:
                return 23;

            case 28:
                return 24;

            case 29:
                return 25;

            case 30:
                return 26;

            case 31:
                return 27;

            case 32:
                return 28;

            case 33:
                return 29;
            case 34:
                return 30;
            case 35:
                return 31;
            case 36:
                return 32;
            case 37:
                return 33;
            case 100:
                return 5;
            default:
                return 11;
        }
    }

}
