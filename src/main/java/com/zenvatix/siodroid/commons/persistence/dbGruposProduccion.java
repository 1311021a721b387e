/*
 * Rebuilds tm_GruposProduccion from an array of production groups. ToDatabase opens a "main"
 * connection and empties the table with this class's ClearDatabase on that connection. It then
 * inserts one row per group without a transaction, and closes the connection at the end. Fields
 * are copied as received, except Precios and Cabecera, which fall back to "I". ClearDatabase can
 * be called on its own with null to open, clear and close a temporary connection.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbGruposProduccion {
    public static String DataTable = "tm_GruposProduccion";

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
            ex.printStackTrace();
            // The exception is printed and swallowed, so only the false result tells the caller
            // the clear failed.
            result=false;
        }

        return result;
    }


    public static Boolean ToDatabase(sdGrupoProduccion[] pStruct) {
        gsGenericDataSource mCFDataSource = new gsGenericDataSource(null);
        mCFDataSource.setConnectionId("main");
        mCFDataSource.ActivateDataConnection();

        // A failed clear leaves result false but does not stop the inserts that follow.
        Boolean result = ClearDatabase(mCFDataSource);

        if (pStruct!=null) {
            for (sdGrupoProduccion item : pStruct) {
                ContentValues values = new ContentValues();

                values.put("Codigo", item.Codigo);
                values.put("Nombre", item.Nombre);
                values.put("Agrupado", item.Agrupado);
                values.put("TipoImpresion", item.TipoImpresion);
                // The six printer slots and the monitor are stored exactly as received.
                values.put("Impresora1", item.Impresora1);
                values.put("Impresora2", item.Impresora2);
                values.put("Impresora3", item.Impresora3);
                values.put("Impresora4", item.Impresora4);
                values.put("Impresora5", item.Impresora5);
                values.put("Impresora6", item.Impresora6);
                values.put("Monitor", item.Monitor);

                // When pBasics.isNotNullAndEmpty rejects Precios, the literal "I" is stored in its
                // place. The same fallback applies to Cabecera just below.
                if (pBasics.isNotNullAndEmpty(item.Precios))
                    values.put("Precios", item.Precios);
                else
                    values.put("Precios", "I");

                if (pBasics.isNotNullAndEmpty(item.Cabecera))
                    values.put("Cabecera", item.Cabecera);
                else
                    values.put("Cabecera", "I");

                // A rejected insert only marks the result false, and the remaining groups are
                // still inserted.
                if (!mCFDataSource.Insert(DataTable, values)) {
                    result = false;
                }
            }

        }
        mCFDataSource.CloseDataConnection();
        mCFDataSource.Destroy();


        return result;
    }

}
