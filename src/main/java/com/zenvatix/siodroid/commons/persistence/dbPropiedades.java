/*
 * Replaces the contents of t0_Propiedades with property code/name pairs. It empties the table with
 * the inherited ClearDatabase on a fresh "main" connection. It then inserts every record in one
 * transaction and commits before closing. Any failed step makes the result false.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbPropiedades extends dbGeneric {

	public static String DataTable = "t0_Propiedades"; 
	
	public static Boolean ToDatabase(sdPropiedades[] Data) {
		
		 gsGenericDataSource ds;
		 Boolean response;
		
		 ds = new gsGenericDataSource(null);
		 ds.setConnectionId("main");
		 ds.ActivateDataConnection();
		
		 response= ClearDatabase(ds, DataTable);
		 
		 ds.StartTransaction();
		 
		 if (Data!=null) {
			for (sdPropiedades s: Data) {
				ContentValues values = new ContentValues();
			    values.put("Codigo", s.Codigo);
			    values.put("Nombre", s.Nombre);
			   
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
