/*
 * Stores currencies in tm_Divisas in two phases. ToDatabase clears the table on its own "main"
 * connection, then inserts one row per currency, with defaults for blank numeric fields. Images
 * are written afterwards through a shared static connection. BeginImagesDivisas must run first to
 * open it and start a transaction. DivisaImageToDatabase is then called per currency to update the
 * Imagen column of the matching row. Finally EndImagesDivisas commits, closes and resets the field
 * to null.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbDivisas {
    public static String DataTable = "tm_Divisas";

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
            result=false;
        }

        return result;
    }


    public static Boolean ToDatabase(sdDivisa[] pStruct) {
        gsGenericDataSource mCFDataSource = new gsGenericDataSource(null);
        mCFDataSource.setConnectionId("main");
        mCFDataSource.ActivateDataConnection();

        Boolean result = ClearDatabase(mCFDataSource);

        if (pStruct!=null)
        for (sdDivisa item : pStruct) {
            ContentValues values = new ContentValues();

            values.put("Codigo", item.Codigo);
            values.put("Nombre", item.Nombre);
            values.put("Estado", item.Estado);
            values.put("Simbolo", item.Simbolo);
            values.put("Derecha", item.Derecha);
            // A blank conversion defaults to a factor of 1.0 rather than NULL. Otherwise text such
            // as " 0,85" is trimmed, its comma becomes a point, and 0.85 is stored.
            if (item.Conversion.equals(""))
                values.put("Conversion", 1.0);
            else
                values.put("Conversion", Double.valueOf(item.Conversion.trim().replaceAll(",", ".")));
            // A blank count of decimals is stored as 0. Other text is trimmed and parsed as an
            // integer, with no comma replacement.
            if (item.Decimales.equals(""))
                values.put("Decimales", 0);
            else
                values.put("Decimales", Integer.parseInt(item.Decimales.trim()));
            values.put("CurrencyCode", item.CurrencyCode);

            if (!mCFDataSource.Insert(DataTable, values)) {
                result = false;
            }
        }

        mCFDataSource.CloseDataConnection();
        mCFDataSource.Destroy();



        return result;
    }

    //Las imagenes las cargo luego
    private static gsGenericDataSource DSIMAGESDIVISAS = null;
    /**
     * Opens the shared connection and starts the transaction that every later
     * DivisaImageToDatabase call writes into.
     */
    public static Boolean BeginImagesDivisas(){
        DSIMAGESDIVISAS = new gsGenericDataSource(null);
        DSIMAGESDIVISAS.setConnectionId("main");
        DSIMAGESDIVISAS.ActivateDataConnection();
        DSIMAGESDIVISAS.StartTransaction();

        return true;
    }

    public static Boolean DivisaImageToDatabase(String Codigo, byte[] imagen){
        Boolean result=true;

        ContentValues values = new ContentValues();
        values.put("Imagen", imagen);
        // Updates only the row whose Codigo equals the given code. The change belongs to the open
        // transaction and is committed by EndImagesDivisas.
        if ( ! DSIMAGESDIVISAS.Modify(DataTable, values, "Codigo=?", new String[]{Codigo}))
            result=false;

        return result;
    }

    public static Boolean EndImagesDivisas(){
        // Commits all image updates of the batch. Setting the field to null afterwards means a new
        // batch needs another BeginImagesDivisas call.
        DSIMAGESDIVISAS.CommitTransaction();
        DSIMAGESDIVISAS.CloseDataConnection();
        DSIMAGESDIVISAS.Destroy();
        DSIMAGESDIVISAS = null;

        return true;
    }
}
