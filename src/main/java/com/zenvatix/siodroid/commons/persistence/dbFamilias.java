/*
 * Loads product families into tm_Familias and later attaches their images. ToDatabase opens a
 * "main" connection and clears the table via dbGeneric.ClearDatabase. When the array is not null,
 * it inserts each family inside one transaction. Image updates share the static DSIMAGESFAMILIAS
 * connection and must be called in order. BeginImagesFamilias opens it and starts a transaction.
 * FamiliaImageToDatabase performs one row update per call. EndImagesFamilias then commits and
 * releases it.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbFamilias  extends dbGeneric {
    public static String DataTable = "tm_Familias";


    public static Boolean ToDatabase(sdFamilia[] pStruct) {
        gsGenericDataSource mCFDataSource = new gsGenericDataSource(null);
        mCFDataSource.setConnectionId("main");
        mCFDataSource.ActivateDataConnection();

        Boolean result = ClearDatabase(mCFDataSource, DataTable);

        if (pStruct!=null) {
            mCFDataSource.StartTransaction();
            for (sdFamilia item : pStruct) {
                // Each item has its own try, so a row whose Orden or Color fails to parse is
                // logged and skipped. The result is left unchanged, and the rest of the batch is
                // still inserted and committed.
                try {
                    ContentValues values = new ContentValues();
                    values.put("Codigo", item.Codigo);
                    values.put("Nombre", item.Nombre);
                    // A null image is stored explicitly as SQL NULL. Otherwise the bytes are put
                    // as they are.
                    if (item.Imagen == null)
                        values.putNull("Imagen");
                    else
                        values.put("Imagen", item.Imagen);
                    values.put("Visible", item.Visible);
                    // Orden and Color become NULL for the exact empty string. Otherwise the
                    // trimmed text is parsed as an integer, so " 3" gives 3.
                    if (item.Orden.equals(""))
                        values.put("Orden", (Integer) null);
                    else
                        values.put("Orden", Integer.parseInt(item.Orden.trim()));
                    if (item.Color.equals(""))
                        values.put("Color", (Integer) null);
                    else
                        values.put("Color", Integer.parseInt(item.Color.trim()));

                    if (!mCFDataSource.Insert(DataTable, values)) {
                            result = false;
                        }

                } catch (Exception ex) {
                    pMessage.AddErrorLog("dbArticulos.ToDatabase()", ex.getMessage(), ex.getCause());
                }
            }
            mCFDataSource.CommitTransaction();
        }



        mCFDataSource.CloseDataConnection();
        mCFDataSource.Destroy();



        return result;
    }

    //Las imagenes las cargo luego
    private static gsGenericDataSource  DSIMAGESFAMILIAS=null;
    public static Boolean BeginImagesFamilias(){
        DSIMAGESFAMILIAS = new gsGenericDataSource(null);
        DSIMAGESFAMILIAS.setConnectionId("main");
        DSIMAGESFAMILIAS.ActivateDataConnection();
        DSIMAGESFAMILIAS.StartTransaction();

        return true;
    }

    public static Boolean FamiliaImageToDatabase(String Codigo, byte[] imagen){
        Boolean result=true;

        // Null or zero-length images are ignored and reported as success, which leaves the row's
        // current Imagen untouched.
        if (imagen!=null)
        if (imagen.length>0) {
            //Hacemos resample si es Neo_cli_market
            if (psCommon.currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.neo_cli_market)
                imagen = pImage.ResizeImageBytes(imagen, 360, 360);

            ContentValues values = new ContentValues();
            values.put("Imagen", imagen);
            // The update joins the transaction opened by BeginImagesFamilias and matches the row
            // by Codigo.
            if (!DSIMAGESFAMILIAS.Modify(DataTable, values, "Codigo=?", new String[]{Codigo}))
                result = false;
        }

        return result;
    }

    public static Boolean EndImagesFamilias(){
        DSIMAGESFAMILIAS.CommitTransaction();
        DSIMAGESFAMILIAS.CloseDataConnection();
        DSIMAGESFAMILIAS.Destroy();
        DSIMAGESFAMILIAS = null;

        return true;
    }

}
