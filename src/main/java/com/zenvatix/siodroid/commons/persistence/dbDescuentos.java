/*
 * Replaces the contents of the tm_Descuentos table with an array of discount records. ToDatabase
 * opens its own "main" connection and empties the table through ClearDatabase on that same
 * connection. It then inserts one row per item and closes the connection. ClearDatabase can also
 * be called alone with null, in which case it opens and closes a temporary connection itself. A
 * false result reports either a clear that threw or an insert that did not succeed.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbDescuentos {
    public static String DataTable = "tm_Descuentos";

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
            // The exception is printed and swallowed, so the caller sees only the false result.
            ex.printStackTrace();
            result=false;
        }
        return result;
    }


    public static Boolean ToDatabase(sdDescuento[] pStruct) {
        gsGenericDataSource mCFDataSource = new gsGenericDataSource(null);
        mCFDataSource.setConnectionId("main");
        mCFDataSource.ActivateDataConnection();

        // Clearing first leaves the table holding only this batch. If the clear fails, result
        // becomes false, but the inserts still run.
        Boolean result = ClearDatabase(mCFDataSource);

        if (pStruct!=null)
        for (sdDescuento item : pStruct) {
            ContentValues values = new ContentValues();

            values.put("Codigo", item.Codigo);
            values.put("Nombre", item.Nombre);
            values.put("Tipo", item.Tipo);
            // Only the exact empty string is stored as SQL NULL. Any other text is trimmed and its
            // decimal comma turned into a point, so " 12,5" is stored as 12.5.
            if (item.Porcentaje.equals(""))
                values.put("Porcentaje", (Double)null);
            else
                values.put("Porcentaje", Double.valueOf(item.Porcentaje.trim().replaceAll(",",".")));
            if (item.Importe.equals(""))
                values.put("Importe", (Double)null);
            else
                values.put("Importe", Double.valueOf(item.Importe.trim().replaceAll(",",".")));

            // A rejected insert only sets result to false, and the loop carries on with the next
            // item.
            if (!mCFDataSource.Insert(DataTable, values)) {
                result = false;
            }
        }

        mCFDataSource.CloseDataConnection();
        mCFDataSource.Destroy();



        return result;
    }

}
