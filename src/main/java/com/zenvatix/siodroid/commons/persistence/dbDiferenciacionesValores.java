/*
 * Rebuilds the t0_DiferenciacionesValores table. It opens a "main" connection, empties the table
 * via dbGeneric.ClearDatabase, and inserts every record inside one transaction that is committed
 * before the connection is closed and destroyed. Every field is copied as received, with no
 * parsing or defaulting.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbDiferenciacionesValores  extends dbGeneric {
    public static String DataTable = "t0_DiferenciacionesValores";


    public static Boolean ToDatabase(sdDiferenciacionesValores[] pStruct) {
        gsGenericDataSource mCFDataSource = new gsGenericDataSource(null);
        mCFDataSource.setConnectionId("main");
        mCFDataSource.ActivateDataConnection();

        Boolean result = ClearDatabase(mCFDataSource, DataTable);

        mCFDataSource.StartTransaction();

        if (pStruct!=null)
        for (sdDiferenciacionesValores item : pStruct) {
            ContentValues values = new ContentValues();

            values.put("Codigo", item.Codigo);
            values.put("Codigo_Diferenciacion", item.Codigo_Diferenciacion);
            values.put("Nombre", item.Nombre);
            values.put("Extender_Articulo", item.Extender_Articulo);
            values.put("Extender_CodBarras", item.Extender_CodBarras);

            // A rejected insert sets result to false, but the remaining items are still inserted
            // and committed.
            if (!mCFDataSource.Insert(DataTable, values)) {
                result = false;
            }
        }

        mCFDataSource.CommitTransaction();
        mCFDataSource.CloseDataConnection();
        mCFDataSource.Destroy();



        return result;
    }

}
