/*
 * Replaces tm_Tarifas with the given sdTarifa records. It clears the table with the inherited
 * two-argument ClearDatabase on a "main" connection, inserts one row each inside a transaction,
 * then commits and closes. Returns false if the clear or any insert reported failure.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbTarifas extends dbGeneric {
	public static String DataTable = "tm_Tarifas";

	public static Boolean ToDatabase(sdTarifa[] recs){
		ContentValues dbValues;
		gsGenericDataSource pDs = new gsGenericDataSource(null);
		pDs.setConnectionId("main");
		pDs.ActivateDataConnection();
		
		Boolean ret = ClearDatabase(pDs, DataTable);
		
		pDs.StartTransaction();
		if (recs != null){

			for(sdTarifa rec : recs)      {
				dbValues = new ContentValues();
				dbValues.put("Codigo", rec.Codigo);
				dbValues.put("Nombre", rec.Nombre);
				dbValues.put("Estado", rec.Estado);
				dbValues.put("Tipo", rec.Tipo);
				dbValues.put("Impuesto", rec.Impuesto);
				dbValues.put("ImpuestoTarifa", rec.ImpuestoTarifa);
				
				dbValues.put("ImpuestoIncluido", rec.ImpuestoIncluido);
				// DefaultComensales is stored as NULL when pBasics.isNotNullAndEmpty rejects it;
				// otherwise it is parsed with comma-to-dot. There is no catch here, so an
				// unparsable value throws out before the commit and close.
				if (!pBasics.isNotNullAndEmpty(rec.DefaultComensales))
					dbValues.put("DefaultComensales", (Double)null);
				else
					dbValues.put("DefaultComensales", Double.valueOf(rec.DefaultComensales.trim().replaceAll(",", ".")));
				
				dbValues.put("AskComensales", rec.AskComensales);
				dbValues.put("AskCustomer", rec.AskCustomer);
				dbValues.put("ChangePrices", rec.ChangePrices);
				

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
