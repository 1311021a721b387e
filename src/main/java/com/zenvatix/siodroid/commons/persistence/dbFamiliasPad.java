/*
 * Replaces the tm_FamiliasPad table with a list of pad entries and offers a separate pass for
 * images. ToDatabase clears the table on its own "main" connection and, for a non-null list,
 * inserts each entry in one transaction. The image methods share the static DSIMAGESARTICULOS
 * connection. BeginImagesArticulos opens it and starts a transaction. ArticuloImageToDatabase
 * updates the Imagen of the row with the given Codigo. EndImagesArticulos commits, closes and
 * nulls the field.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

import java.util.ArrayList;

public class dbFamiliasPad extends dbGeneric {
    public static String DataTable = "tm_FamiliasPad";


    public static Boolean ToDatabase(ArrayList<sdFamiliaPad> pStruct) {
        gsGenericDataSource mCFDataSource = new gsGenericDataSource(null);
        mCFDataSource.setConnectionId("main");
        mCFDataSource.ActivateDataConnection();

        Boolean result = ClearDatabase(mCFDataSource, DataTable);

        if (pStruct!=null) {
            mCFDataSource.StartTransaction();
            for (sdFamiliaPad item : pStruct) {
                ContentValues values = new ContentValues();

                values.put("Codigo", item.Codigo);

                // A missing image is put as a null byte array, which stores SQL NULL in Imagen.
                if (item.Imagen==null)
                    values.put("Imagen", (byte[])null);
                else
                    values.put("Imagen", item.Imagen);

                values.put("Info", item.Info);

                // A failed insert only marks the result false. Later entries are still inserted,
                // and the transaction is committed.
                if (!mCFDataSource.Insert(DataTable, values)) {
                    result = false;
                }
            }
            mCFDataSource.CommitTransaction();
        }

        mCFDataSource.CloseDataConnection();
        mCFDataSource.Destroy();



        return result;
    }


    //Las imagenes las cargo luego
    private static gsGenericDataSource  DSIMAGESARTICULOS=null;
    public static Boolean BeginImagesArticulos(){
        DSIMAGESARTICULOS = new gsGenericDataSource(null);
        DSIMAGESARTICULOS.setConnectionId("main");
        DSIMAGESARTICULOS.ActivateDataConnection();
        DSIMAGESARTICULOS.StartTransaction();

        return true;
    }

    public static Boolean ArticuloImageToDatabase(String Codigo, byte[] imagen){
        Boolean result=true;

        ContentValues values = new ContentValues();
        // The image is written as given, with no null or length check, so a null array sets the
        // column to NULL.
        values.put("Imagen", imagen);
        if ( ! DSIMAGESARTICULOS.Modify(DataTable, values, "Codigo=?", new String[]{Codigo}))
            result=false;

        return result;
    }

    public static Boolean EndImagesArticulos(){
        // Commits every image update since BeginImagesArticulos, then drops the static reference.
        DSIMAGESARTICULOS.CommitTransaction();
        DSIMAGESARTICULOS.CloseDataConnection();
        DSIMAGESARTICULOS.Destroy();
        DSIMAGESARTICULOS = null;

        return true;
    }


}
