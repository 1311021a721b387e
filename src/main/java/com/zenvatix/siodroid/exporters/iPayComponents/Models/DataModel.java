/*
 * Holds the fields of one payment session as public values; setData fills the session ID, amount,
 * currency code and reference from an mPOS response and sets mReason to 1.
 */
package com.zenvatix.siodroid.exporters.iPayComponents.Models;

import com.zenvatix.siodroid.exporters.iPayComponents.ByteArray;
import com.zenvatix.siodroid.exporters.iPayComponents.MPOSResponse;

import java.util.UUID;

public class DataModel {
    public int mLang;
    public String mSessionID;
    public String mSum;
    public int mCurrCode;
    public String mRefCode;
    public int mReason;
    public String mMethod;
    public String mCredentials;
    public int mFingerprintIndex;
    public boolean mPrimaryFingerprint;
    public int mReceiptType;
    public int mReceiptConfiguration;
    public String mPrintData;

    public void setData(MPOSResponse mposResp) {
        mSessionID = new String(mposResp.getResponse("SID"));
        mSum = new String(mposResp.getResponse("AMOUNT"));
        mCurrCode = ByteArray.byteArrayToInt(mposResp.getResponse("CURRENCY"));
        // REFERENCE is optional, so mRefCode keeps its earlier value when it is absent; SID and
        // AMOUNT are read without this check.
        if (mposResp.getResponse("REFERENCE") != null) {
            mRefCode = new String(mposResp.getResponse("REFERENCE"));
        }
        UUID.randomUUID().toString();
        mReason = 1;
    }
}
