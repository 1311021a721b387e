/*
 * Replaces the contents of t0_ModificadoresValores; each row links a value code to its
 * Codigo_Modificador. It clears the table through the inherited ClearDatabase on its own "main"
 * connection. It then inserts all records in a single transaction and commits before closing. The
 * result is false if clearing or any insert failed.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbModificadoresValores extends dbGeneric {

	public static String DataTable = "t0_ModificadoresValores"; 
	
	public static Boolean ToDatabase(sdModificadoresValores[] Data) {
		
		 gsGenericDataSource ds;
		 Boolean response;
		
		 ds = new gsGenericDataSource(null);
		 ds.setConnectionId("main");
		 ds.ActivateDataConnection();
		
		 // The clear's result seeds the response, so a failed clear is reported even when every
		 // insert succeeds.
		 response= ClearDatabase(ds, DataTable);
		 
		 ds.StartTransaction();
		 
		 if (Data!=null) {
			for (sdModificadoresValores s: Data) {
				ContentValues values = new ContentValues();
			    values.put("Codigo", s.Codigo);
			    values.put("Codigo_Modificador", s.Codigo_Modificador);
			    values.put("Nombre", s.Nombre);
			   
			    if (!ds.Insert(DataTable, values))
			    	response = false;
			}
		 }
		 
		 // With null Data nothing is inserted, and the table is left empty by the earlier clear.
		 ds.CommitTransaction();
		 
		 ds.CloseDataConnection();
		 ds.Destroy();
		 
		 return response;
	}
	
}
