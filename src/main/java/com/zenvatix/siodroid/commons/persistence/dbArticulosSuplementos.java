/*
 * Links articles to supplements by inserting one "tm_ArticulosSuplementos" row per item through
 * its own "main" data source, inside a single transaction. Returns false if any insert reports
 * failure.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbArticulosSuplementos extends dbGeneric {


    public static String DataTable = "tm_ArticulosSuplementos";

    public static Boolean ToDatabase(sdArticuloSuplementos[] Table) {

        //Creamos un DataSource propio
        gsGenericDataSource DS = new gsGenericDataSource(null);
        DS.setConnectionId("main");
        DS.ActivateDataConnection();

        Boolean Result = true;

        // Started before the null check, so a null Table commits nothing and returns true.
        DS.StartTransaction();

        if (Table != null) {

            //Recorremos la Tabla de valores y almacenamos en el DataSource
            for (sdArticuloSuplementos Item : Table) {

                ContentValues Values = new ContentValues();

                Values.put("Codigo_Articulo", Item.Codigo_Articulo);
                Values.put("Codigo_Suplemento", Item.Codigo_Suplemento);

                // A failure is only recorded; later rows are still inserted and committed.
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
