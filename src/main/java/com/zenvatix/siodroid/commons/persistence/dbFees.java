/*
 * Replaces the contents of tm_Fees with an array of fee records. ToDatabase opens a "main"
 * connection and empties the table through this class's own ClearDatabase on that connection. It
 * then inserts one row per fee with no explicit transaction. The finally block closes and destroys
 * the connection even if a value fails to parse. ClearDatabase may also be called with null to
 * clear the table through a short-lived connection of its own.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbFees {
    public static String DataTable = "tm_Fees";

    public static Boolean ClearDatabase(gsGenericDataSource mCFDataSource) {
        Boolean result= true;
        try {
            if (mCFDataSource == null) {
                // Without a data source, open a temporary connection just for the clear
                gsGenericDataSource mTempDataSource = new gsGenericDataSource(null);
                mTempDataSource.setConnectionId("main");
                mTempDataSource.ActivateDataConnection();
                mTempDataSource.Clear(DataTable);
                mTempDataSource.CloseDataConnection();
                mTempDataSource.Destroy();
            }
            else
                mCFDataSource.Clear(DataTable);
        } catch (Exception ex) {
            // Printing and swallowing the exception leaves a false result as the only signal of a
            // failed clear.
            ex.printStackTrace();
            result=false;
        }

        return result;
    }


    public static Boolean ToDatabase(sdFee[] pStruct) {
        gsGenericDataSource mCFDataSource = new gsGenericDataSource(null);
        mCFDataSource.setConnectionId("main");
        mCFDataSource.ActivateDataConnection();

        Boolean result = ClearDatabase(mCFDataSource);

        // An exception from parsing or inserting still propagates to the caller, but only after
        // the finally block has released the connection.
        try {
        if (pStruct!=null)
        for (sdFee item : pStruct) {
            ContentValues values = new ContentValues();

            values.put("Code", item.Code);
            // Amount, FlatFee and Percentage each default to 0.0 for the exact empty string.
            // Otherwise text such as "2,50" is trimmed and its comma converted, giving 2.5.
            if (item.Amount.equals(""))
                values.put("Amount", 0.0);
            else
                values.put("Amount", Double.valueOf(item.Amount.trim().replaceAll(",", ".")));
            if (item.FlatFee.equals(""))
                values.put("FlatFee", 0.0);
            else
                values.put("FlatFee", Double.valueOf(item.FlatFee.trim().replaceAll(",", ".")));
            if (item.Percentage.equals(""))
                values.put("Percentage", 0.0);
            else
                values.put("Percentage", Double.valueOf(item.Percentage.trim().replaceAll(",", ".")));

            // A rejected insert marks the result false, and the loop goes on with the next fee.
            if (!mCFDataSource.Insert(DataTable, values)) {
                result = false;
            }
        }
        } finally {
        mCFDataSource.CloseDataConnection();
        mCFDataSource.Destroy();
        }



        return result;
    }

}
