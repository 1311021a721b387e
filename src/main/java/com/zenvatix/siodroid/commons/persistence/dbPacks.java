/*
 * Replaces the contents of t0_Packs with pack code/name pairs. The table is emptied with the
 * inherited ClearDatabase on a fresh "main" connection. Every record is then inserted in a single
 * transaction, which is committed before the connection closes. A failed clear or insert makes the
 * result false without stopping the loop.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbPacks extends dbGeneric {
	
	public static String DataTable = "t0_Packs";
	
	public static Boolean ToDatabase(sdPacks[] Data) {
		
		gsGenericDataSource ds;
		Boolean response;
		
		ds = new gsGenericDataSource(null);
		ds.setConnectionId("main");
		ds.ActivateDataConnection();
		
		response = ClearDatabase(ds, DataTable);
		 
		 ds.StartTransaction();
		 
		 if (Data!=null) {
			for (sdPacks s: Data) {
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
