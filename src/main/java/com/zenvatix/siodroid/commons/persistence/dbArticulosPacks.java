/*
 * Inserts article pack rows into "tm_ArticulosPacks" inside one transaction on a private "main"
 * data source, normalising the surcharge fields before each insert. Returns false when any insert
 * reports failure; a null Table commits an empty transaction and returns true.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbArticulosPacks extends dbGeneric {


    public static String DataTable = "tm_ArticulosPacks";

    public static Boolean ToDatabase(sdArticuloPacks[] Table) {

        //Creamos un DataSource propio
        gsGenericDataSource DS = new gsGenericDataSource(null);
        DS.setConnectionId("main");
        DS.ActivateDataConnection();

        Boolean Result = true;

        DS.StartTransaction();

        if (Table != null) {

            //Recorremos la Tabla de valores y almacenamos en el DataSource
            for (sdArticuloPacks Item : Table) {

                ContentValues Values = new ContentValues();

                Values.put("Codigo_Articulo", Item.Codigo_Articulo);
                Values.put("Codigo_Pack", Item.Codigo_Pack);
                Values.put("Grupo", Item.Grupo);

                // When pBasics.isNotNullAndEmpty returns false for TipoRecargo, an empty string is
                // stored instead of the raw value.
                if (!pBasics.isNotNullAndEmpty(Item.TipoRecargo)) {
                    Values.put("TipoRecargo", "");
                } else {
                    Values.put("TipoRecargo", Item.TipoRecargo);
                }
                // A null or blank Recargo becomes a NULL column. Otherwise the comma-decimal text
                // is parsed: "1,25" is stored as 1.25. Non-numeric text raises
                // NumberFormatException, which is not caught in this method.
                if (Item.Recargo == null || Item.Recargo.trim().equals("")) {
                    Values.put("Recargo", (Double) null);
                } else {
                    Values.put("Recargo", Double.parseDouble(Item.Recargo.trim().replaceAll(",", ".")));//Los Recargos se almacenan como double
                }
                Values.put("ModoImpresion", Item.ModoImpresion);
                Values.put("AutoInsercion", Item.AutoInsercion);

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
