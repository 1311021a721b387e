/*
 * Replaces the translated texts held in tm_TraduccionesPad. It opens a "main" connection and
 * clears the table via dbGeneric.ClearDatabase. For a non-null array, it inserts each text's
 * trClase, trCodigo, trIdioma and Descripcion within one committed transaction.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;
import android.util.Log;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbIdiomasPadTextos extends dbGeneric {
    public static String DataTable = "tm_TraduccionesPad";

    public static Boolean ToDatabase(sdIdiomaTextos[] pStruct) {
        gsGenericDataSource mCFDataSource = new gsGenericDataSource(null);
        mCFDataSource.setConnectionId("main");
        mCFDataSource.ActivateDataConnection();

        Boolean result = ClearDatabase(mCFDataSource, DataTable);
        if (pStruct!=null) {
            mCFDataSource.StartTransaction();
            // Logs the number of incoming texts at debug level before any row is inserted.
            Log.d("dbIdiomasPadTextos", "Struct size: " + pStruct.length);
            for (sdIdiomaTextos item : pStruct) {
                ContentValues values = new ContentValues();
                values.put("trClase", item.trClase);
                values.put("trCodigo", item.trCodigo);
                values.put("trIdioma", item.trIdioma);
                values.put("Descripcion", item.Descripcion);
                // A failed insert sets the result to false, while the loop continues and the
                // transaction is still committed.
                if (!mCFDataSource.Insert(DataTable, values))
                    result = false;
            }
            mCFDataSource.CommitTransaction();
        }

        mCFDataSource.CloseDataConnection();
        mCFDataSource.Destroy();



        return result;
    }
}
