/*
 * Inserts article property rows (article code, property code, value) into
 * "tm_ArticulosPropiedades" through a private "main" data source inside one transaction. Returns
 * false if any insert reports failure.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbArticulosPropiedades extends dbGeneric {


    public static String DataTable = "tm_ArticulosPropiedades";

    public static Boolean ToDatabase(sdArticuloPropiedades[] Table) {

        //Creamos un DataSource propio
        gsGenericDataSource DS = new gsGenericDataSource(null);
        DS.setConnectionId("main");
        DS.ActivateDataConnection();

        Boolean Result = true;

        // Opened before the null check, so a null Table commits an empty transaction and returns
        // true.
        DS.StartTransaction();

        if (Table != null) {

            //Recorremos la Tabla de valores y almacenamos en el DataSource
            for (sdArticuloPropiedades Item : Table) {

                ContentValues Values = new ContentValues();

                Values.put("Codigo_Articulo", Item.Codigo_Articulo);
                Values.put("Codigo_Propiedad", Item.Codigo_Propiedad);
                Values.put("Valor_Propiedad", Item.Valor_Propiedad);

                // A failed insert leaves the loop running, and the successful rows are still
                // committed.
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
