/*
 * Inserts article differentiation rows (article code, differentiation code and value) into
 * "tm_ArticulosDiferenciaciones" through a private "main" data source, inside one transaction.
 * Returns false if any insert reports failure.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbArticulosDiferenciaciones extends dbGeneric {


    public static String DataTable = "tm_ArticulosDiferenciaciones";

    public static Boolean ToDatabase(sdArticuloDiferenciaciones[] Table) {

        //Creamos un DataSource propio
        gsGenericDataSource DS = new gsGenericDataSource(null);
        DS.setConnectionId("main");
        DS.ActivateDataConnection();

        Boolean Result = true;

        // The transaction is opened before the null check, so a null Table commits an empty
        // transaction and returns true.
        DS.StartTransaction();

        if (Table != null) {

            //Recorremos la Tabla de valores y almacenamos en el DataSource
            for (sdArticuloDiferenciaciones Item : Table) {

                ContentValues Values = new ContentValues();

                Values.put("Codigo_Articulo", Item.Codigo_Articulo);
                Values.put("Codigo_Diferenciacion", Item.Codigo_Diferenciacion);
                Values.put("Valor_Diferenciacion", Item.Valor_Diferenciacion);

                // A failed insert only flips Result; the remaining rows are still inserted and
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
