/*
 * Holds a status code and the session ID it belongs to, as a plain mutable value object.
 */
package com.zenvatix.siodroid.exporters.iPayComponents;

@SuppressWarnings("unused")
public class MPOSStatusEventArgs
{
    /**
     * The status stays -1 only with the no-argument constructor. The session ID defaults to an
     * empty string, not null.
     */
    private int mStatus = -1;
    private String mTransactionSessionID = "";

    public MPOSStatusEventArgs()
    {

    }

    public MPOSStatusEventArgs(int status)
    {
        this.mStatus = status;
    }

    public MPOSStatusEventArgs(int status, String transactionSessionID)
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
}
