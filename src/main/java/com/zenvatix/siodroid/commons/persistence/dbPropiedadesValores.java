/*
 * Replaces the contents of t0_PropiedadesValores; each row ties a value code to its
 * Codigo_Propiedad. The inherited ClearDatabase empties the table on a fresh "main" connection.
 * All records are then inserted in a single transaction, committed before the connection is
 * released. The result is false if the clear or any insert failed.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbPropiedadesValores extends dbGeneric {

	public static String DataTable = "t0_PropiedadesValores"; 
	
	public static Boolean ToDatabase(sdPropiedadesValores[] Data) {
		
		 gsGenericDataSource ds;
		 Boolean response;
		
		 ds = new gsGenericDataSource(null);
		 ds.setConnectionId("main");
		 ds.ActivateDataConnection();
		
		 response= ClearDatabase(ds, DataTable);
		 
		 ds.StartTransaction();
		 
		 if (Data!=null) {
			for (sdPropiedadesValores s: Data) {
				ContentValues values = new ContentValues();
			    values.put("Codigo", s.Codigo);
			    values.put("Codigo_Propiedad", s.Codigo_Propiedad);
			    values.put("Nombre", s.Nombre);
			   
			    // A failed insert only clears the result flag; later records are still written.
			    if (!ds.Insert(DataTable, values))
			    	response = false;
			}
		 }
		 
		 ds.CommitTransaction();
		 
		 ds.CloseDataConnection();
		 ds.Destroy();
		 
		 return response;
	}
	
}
