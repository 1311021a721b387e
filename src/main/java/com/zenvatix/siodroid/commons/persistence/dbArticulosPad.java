/*
 * Stores pad articles (code, image, info) in "tm_ArticulosPad" and offers the same Begin, update
 * and End image sequence as dbArticulos. ToDatabase first clears the table through
 * dbGeneric.ClearDatabase on its own data source, then inserts the list in one transaction, so the
 * table's contents are replaced by the list passed. The image methods share the static
 * DSIMAGESARTICULOS. BeginImagesArticulos must open it before ArticuloImageToDatabase and
 * EndImagesArticulos use it.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

import java.util.ArrayList;

public class dbArticulosPad extends dbGeneric {


    public static String DataTable = "tm_ArticulosPad";

    public static Boolean ToDatabase(ArrayList<sdArticuloPad> articulosPad) {

        //Creamos un DataSource propio
        gsGenericDataSource DS = new gsGenericDataSource(null);
        DS.setConnectionId("main");
        DS.ActivateDataConnection();


        // Result starts as the outcome of the clear, so a failed clear makes the call return false
        // even if every insert succeeds. A null list still runs the clear and inserts nothing.
        Boolean Result = dbArticulosPad.ClearDatabase(DS, DataTable);

        if (articulosPad != null) {

            DS.StartTransaction();

            //Recorremos la Tabla de valores y almacenamos en el DataSource
            for (sdArticuloPad Item : articulosPad) {

                ContentValues Values = new ContentValues();

                Values.put("Codigo", Item.Codigo);
                // The typed null makes the column be written as NULL.
                if (Item.Imagen == null) {
                    Values.put("Imagen", (byte[]) null);
                } else {
                    Values.put("Imagen", Item.Imagen);
                }
                Values.put("Info", Item.Info);

                if (DS.Insert(DataTable, Values) == false) {
                    //Check for errors
                    Result = false;
                }

            }

            //Realizamos el commit de la transacción...
            DS.CommitTransaction();

        }

        DS.CloseDataConnection();
        DS.Destroy();

        return Result;

    }

    /**
     * Separate from dbArticulos' field of the same name. It is set only between
     * BeginImagesArticulos and EndImagesArticulos.
     */
    private static gsGenericDataSource DSIMAGESARTICULOS;

    public static Boolean BeginImagesArticulos() {

        //Creamos un DataSource propio
        DSIMAGESARTICULOS = new gsGenericDataSource(null);
        DSIMAGESARTICULOS.setConnectionId("main");
        DSIMAGESARTICULOS.ActivateDataConnection();

        DSIMAGESARTICULOS.StartTransaction();

        return true;

    }

    /**
     * Overwrites Imagen for the row with the given code. Unlike dbArticulos, this version stores
     * the bytes exactly as given, with no empty check and no resizing.
     */
    public static Boolean ArticuloImageToDatabase(String codigo, byte[] imagen) {

        Boolean Result = true;

        ContentValues Values = new ContentValues();
        Values.put("Imagen", imagen);

        if (DSIMAGESARTICULOS.Modify(DataTable, Values, "Codigo=?", new String[]{codigo}) == false)

        {
            return false;

        }

        return Result;

    }

    /**
     * Commits the pending image updates, releases the connection and clears the shared field.
     */
    public static Boolean EndImagesArticulos() {
        DSIMAGESARTICULOS.CommitTransaction();

        DSIMAGESARTICULOS.CloseDataConnection();


        DSIMAGESARTICULOS.Destroy();
        DSIMAGESARTICULOS = null;

        return true;

    }

}
