/*
 * Replaces the contents of ts_Permisos with permission code/name pairs. ToDatabase opens a "main"
 * connection and empties the table with ClearDatabase on it. It then inserts every record
 * directly, without a transaction, before closing. The result is false when clearing or any insert
 * failed.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbPermisos {

	public static String DataTable = "ts_Permisos"; 
	
	/**
	 * With a null ds, it opens and destroys its own connection; with a given ds, it clears on it
	 * and leaves it open. Exceptions are printed and returned as false.
	 */
	public static Boolean ClearDatabase(gsGenericDataSource ds) {
		Boolean response = true;
		
		try
		{
			if (ds == null)
			{
				ds = new gsGenericDataSource(null);
				ds.setConnectionId("main");
				ds.ActivateDataConnection();
				ds.Clear(DataTable);
				ds.CloseDataConnection();
				ds.Destroy();
			}
			else
				ds.Clear(DataTable);
		}
		catch(Exception ex)
		{
			response = false;
			ex.printStackTrace();
		}
		
		return response;
	}
	
	public static Boolean ToDatabase(sdPermiso[] Data) {
		
		 gsGenericDataSource ds;
		 Boolean response;
		
		 ds = new gsGenericDataSource(null);
		 ds.setConnectionId("main");
		 ds.ActivateDataConnection();
		
		 response = ClearDatabase(ds);
		
		 if (Data!=null) {
			for (sdPermiso s: Data) {
				ContentValues values = new ContentValues();
			    values.put("Codigo", s.Codigo);
  				values.put("Nombre", s.Nombre);
			   
			    // A failed insert is remembered in the result, and the remaining records are still
			    // inserted.
			    if (!ds.Insert(DataTable, values))
			    	response = false;
			}
		 }
		 
		 ds.CloseDataConnection();
		 ds.Destroy();
		 
		 return response;
	}
	
}
