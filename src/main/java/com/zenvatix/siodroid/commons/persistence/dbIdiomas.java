/*
 * Stores language records in t0_IdiomasTextos and later fills in their images. ToDatabase opens a
 * "main" connection and clears the table through dbGeneric.ClearDatabase. For a non-null array, it
 * inserts every language in one transaction before closing. Images go through the static
 * DSIMAGESIDIOMAS connection in a fixed order. BeginImagesIdiomas opens it and starts a
 * transaction, IdiomaImageToDatabase updates one row per call, and EndImagesIdiomas commits,
 * closes and clears the field.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbIdiomas extends dbGeneric {
    public static String DataTable = "t0_IdiomasTextos";

    public static Boolean ToDatabase(sdIdioma[] pStruct) {
        gsGenericDataSource mCFDataSource = new gsGenericDataSource(null);
        mCFDataSource.setConnectionId("main");
        mCFDataSource.ActivateDataConnection();

        Boolean result = ClearDatabase(mCFDataSource, DataTable);

        if (pStruct!=null) {
            mCFDataSource.StartTransaction();
            for (sdIdioma item : pStruct) {
                ContentValues values = new ContentValues();
                values.put("Codigo", item.Codigo);
                values.put("Nombre", item.Nombre);
                // A null image becomes an explicit SQL NULL. All the other fields are copied
                // without conversion.
                if (item.Imagen == null)
                    values.putNull("Imagen");
                else
                    values.put("Imagen", item.Imagen);
                values.put("Estado", item.Estado);
                values.put("Orden", item.Orden);
                values.put("IdiomaRef", item.IdiomaRef);
                values.put("Imprimir", item.Imprimir);
                values.put("Cocina", item.Cocina);
                // A rejected insert marks the result false, but the loop continues and the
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

    //Las imagenes las cargo luego
    private static gsGenericDataSource DSIMAGESIDIOMAS = null;
    public static Boolean BeginImagesIdiomas(){
        DSIMAGESIDIOMAS = new gsGenericDataSource(null);
        DSIMAGESIDIOMAS.setConnectionId("main");
        DSIMAGESIDIOMAS.ActivateDataConnection();
        DSIMAGESIDIOMAS.StartTransaction();

        return true;
    }

    public static Boolean IdiomaImageToDatabase(String Codigo, byte[] imagen){
        Boolean result=true;

        // A null or empty image is skipped and still counts as success, so any existing picture
        // for that code is kept.
        if (imagen!=null)
        if (imagen.length>0) {
            ContentValues values = new ContentValues();
            values.put("Imagen", imagen);
            // The update is matched by Codigo and belongs to the transaction started in
            // BeginImagesIdiomas.
            if (!DSIMAGESIDIOMAS.Modify(DataTable, values, "Codigo=?", new String[]{Codigo}))
                result = false;
        }

        return result;
    }

    public static Boolean EndImagesIdiomas(){
        // Commits every update made since BeginImagesIdiomas. The field is then set to null, so
        // another batch needs a new Begin call.
        DSIMAGESIDIOMAS.CommitTransaction();
        DSIMAGESIDIOMAS.CloseDataConnection();
        DSIMAGESIDIOMAS.Destroy();
        DSIMAGESIDIOMAS = null;

        return true;
    }

}
