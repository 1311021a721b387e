/*
 * Replaces the contents of tm_Monitors with monitor records. ToDatabase opens a "main" connection
 * and empties the table with ClearDatabase on that connection. It then inserts each record
 * directly, with no transaction, before closing. The text Modo field is stored as an integer
 * column.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbMonitors {

	public static String DataTable = "tm_Monitors"; 
	
	/**
	 * With a null ds, it opens and destroys its own connection; with a given ds, it clears on it
	 * and leaves it open. Exceptions are printed and reported as false.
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
	
	public static Boolean ToDatabase(sdMonitor[] Data) {
		
		 gsGenericDataSource ds;
		 Boolean response;
		
		 ds = new gsGenericDataSource(null);
		 ds.setConnectionId("main");
		 ds.ActivateDataConnection();
		
		 response = ClearDatabase(ds);
		
		 if (Data!=null) {
			for (sdMonitor s: Data) {
				ContentValues values = new ContentValues();
			    values.put("Codigo", s.Codigo);
			    values.put("Nombre", s.Nombre);
			    
			    // An empty Modo is stored as 0; otherwise it is trimmed and parsed, so " 2"
			    // becomes 2. Non-numeric text throws NumberFormatException out of the method.
			    if (s.Modo.equals(""))
					values.put("Modo", (Integer)0);
				else
					values.put("Modo", Integer.parseInt(s.Modo.trim()));
			   
			    // A failed insert only makes the result false; the loop carries on with the next
			    // record.
			    if (!ds.Insert(DataTable, values))
			    	response = false;
			}
		 }
		 
		 ds.CloseDataConnection();
		 ds.Destroy();
		 
		 return response;
	}
	
}
