/*
 * Carries a transaction outcome: status code, session ID, receipt, and whether a completion call
 * is still needed. Getters and setters change these fields with no validation.
 */
package com.zenvatix.siodroid.exporters.iPayComponents;

@SuppressWarnings("unused")
public class MPOSTransactionEventArgs
{
    /**
     * When a constructor leaves a field unset, the defaults are status 0, session ID and receipt
     * null, and the completion flag true, so a receiver must allow for a null ID and receipt.
     */
    private int mStatus = 0;
    private String mTransactionSessionID = null;
    private Receipt mReceipt = null;
    /**
     * Starts true, and no constructor sets it, so only setmCompleteMethodRequired can turn it
     * false.
     */
    private boolean mCompleteMethodRequired = true;

    public MPOSTransactionEventArgs()
    {

    }

    public MPOSTransactionEventArgs(int status)
    {
        this.mStatus = status;
    }

    public MPOSTransactionEventArgs(int status, String transactionSessionID)
    {
        this.mStatus = status;
        this.mTransactionSessionID = transactionSessionID;
    }

    public int getmStatus()
    {
        return mStatus;
    }

    public void setmStatus(int mStatus)
    {
        this.mStatus = mStatus;
    }

    public String getmTransactionSessionID()
    {
        return mTransactionSessionID;
    }

    public void setmTransactionSessionID(String mTransactionSessionID)
    {
        this.mTransactionSessionID = mTransactionSessionID;
    }

    public Receipt getmReceipt()
    {
        return mReceipt;
    }

    public void setmReceipt(Receipt mReceipt)
    {
        this.mReceipt = mReceipt;
    }

    public boolean ismCompleteMethodRequired()
    {
        return mCompleteMethodRequired;
    }

    public void setmCompleteMethodRequired(boolean mCompleteMethodRequired)
    {
        this.mCompleteMethodRequired = mCompleteMethodRequired;
    }
}
