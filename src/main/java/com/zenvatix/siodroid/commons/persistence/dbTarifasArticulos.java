/*
 * Writes sdTarifaArticulos records into tm_TarifasArticulos, one row each, inside a transaction on
 * a "main" connection, then commits and closes. The table is not cleared first, so rows are added
 * to what it already holds. The result is false if any insert fails.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbTarifasArticulos extends dbGeneric {
	public static String DataTable = "tm_TarifasArticulos";

	public static Boolean ToDatabase(sdTarifaArticulos[] recs){
		ContentValues dbValues;
		gsGenericDataSource pDs = new gsGenericDataSource(null);
		pDs.setConnectionId("main");
		pDs.ActivateDataConnection();
		
		Boolean ret = true;
		
		pDs.StartTransaction();
		if (recs != null){

			for(sdTarifaArticulos rec : recs)      {
				dbValues = new ContentValues();
				dbValues.put("Codigo_Tarifa", rec.Tarifa);
				dbValues.put("Codigo_Articulo", rec.Articulo);
				dbValues.put("Impuesto", rec.Impuesto);
				// An empty Importe becomes NULL.
				if (rec.Importe.equals(""))
					dbValues.put("Importe", (Double)null);
				else
					dbValues.put("Importe", Double.valueOf(rec.Importe.trim().replaceAll(",", ".")));

				if(!pDs.Insert( DataTable,  dbValues))
					ret = false;
			}  
		}
		pDs.CommitTransaction();
		pDs.CloseDataConnection();
		pDs.Destroy();
		
		return ret;
	}
	
}
