/*
 * Rebuilds the t0_Diferenciaciones table from an array of records on a freshly opened "main"
 * connection. It empties the table with the shared dbGeneric.ClearDatabase, then inserts one row
 * per item inside a single transaction. The commit and the release of the connection sit in a
 * finally block.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbDiferenciaciones extends dbGeneric {
    public static String DataTable = "t0_Diferenciaciones";


    public static Boolean ToDatabase(sdDiferenciaciones[] pStruct) {
        gsGenericDataSource mCFDataSource = new gsGenericDataSource(null);
        mCFDataSource.setConnectionId("main");
        mCFDataSource.ActivateDataConnection();

        Boolean result = ClearDatabase(mCFDataSource, DataTable);

        // The clear runs before the transaction starts, so it is not part of the batch that gets
        // committed.
        mCFDataSource.StartTransaction();

        try {
        if (pStruct!=null)
        for (sdDiferenciaciones item : pStruct) {
            ContentValues values = new ContentValues();

            values.put("Codigo", item.Codigo);
            values.put("Nombre", item.Nombre);
            // The exact empty string becomes NULL. Other text is trimmed and parsed as a whole
            // number, so " 7 " is stored as 7.
            if (item.PosCodBarra.equals(""))
                values.put("PosCodBarra", (Integer)null);
            else
                values.put("PosCodBarra", Integer.valueOf(item.PosCodBarra.trim().replaceAll(",",".")));
            if (item.PosCodigo.equals(""))
                values.put("PosCodigo", (Integer)null);
            else
                values.put("PosCodigo", Integer.valueOf(item.PosCodigo.trim().replaceAll(",",".")));

            if (!mCFDataSource.Insert(DataTable, values)) {
                result = false;
            }
        }

        } finally {
        // Commit, close and Destroy run even when building or inserting a row throws. That
        // exception still reaches the caller afterwards.
        mCFDataSource.CommitTransaction();
        mCFDataSource.CloseDataConnection();
        mCFDataSource.Destroy();
        }



        return result;
    }

}
