/*
 * Replaces the contents of t0_Modificadores with code/name pairs. The table is emptied through the
 * inherited ClearDatabase on a fresh "main" connection. Every record is then inserted in one
 * transaction, which is committed before the connection closes. The result is false if the clear
 * or any insert failed.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbModificadores extends dbGeneric {
	
	public static String DataTable = "t0_Modificadores";
	
	public static Boolean ToDatabase(sdModificadores[] Data) {
		gsGenericDataSource ds;
		Boolean response;
		
		ds = new gsGenericDataSource(null);
		ds.setConnectionId("main");
		ds.ActivateDataConnection();
	
		response = ClearDatabase(ds, DataTable);
		
		ds.StartTransaction();
		
		if (Data!=null) {
			for (sdModificadores s: Data) {
				ContentValues values = new ContentValues();
				values.put("Codigo", s.Codigo);
				values.put("Nombre", s.Nombre);
			   
			    // A failed insert is recorded in the result, but the remaining records are still
			    // inserted.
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
