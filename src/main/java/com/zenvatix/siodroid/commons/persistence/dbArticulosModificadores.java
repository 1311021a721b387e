/*
 * Links articles to modifiers by inserting one "tm_ArticulosModificadores" row per item through
 * its own "main" data source, wrapped in a single transaction. Returns false when any insert
 * reports failure.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbArticulosModificadores extends dbGeneric {


    public static String DataTable = "tm_ArticulosModificadores";

    public static Boolean ToDatabase(sdArticuloModificadores[] Table) {

        //Creamos un DataSource propio
        gsGenericDataSource DS = new gsGenericDataSource(null);
        DS.setConnectionId("main");
        DS.ActivateDataConnection();

        Boolean Result = true;

        // Started before the null check, so a null Table yields an empty commit and true.
        DS.StartTransaction();

        if (Table != null) {

            //Recorremos la Tabla de valores y almacenamos en el DataSource
            for (sdArticuloModificadores Item : Table) {

                ContentValues Values = new ContentValues();

                Values.put("Codigo_Articulo", Item.Codigo_Articulo);
                Values.put("Codigo_Modificador", Item.Codigo_Modificador);

                // A failure is recorded but not acted on; later rows still go in, and the commit
                // happens regardless.
                if (DS.Insert(DataTable, Values) == false) {
                    //Check for errors
                    Result = false;
                }

            }

        }

        DS.CommitTransaction();
        DS.CloseDataConnection();
        DS.Destroy();

        return Result;

    }


}
