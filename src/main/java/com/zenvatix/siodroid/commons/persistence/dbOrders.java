/*
 * Replaces the contents of tm_Orders with order records, filling gaps with derived values.
 * ToDatabase empties the table through ClearDatabase on its own "main" connection and inserts each
 * record without a transaction. A missing short name is cut from the name, and a missing color
 * comes from cPersistOrden for the row's order number. For that reason, Orden must be put into the
 * values before Color.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbOrders {

	public static String DataTable = "tm_Orders"; 
	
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
	
	public static Boolean ToDatabase(sdOrder[] Data) {
		
		 gsGenericDataSource ds;
		 Boolean response;
		
		 ds = new gsGenericDataSource(null);
		 ds.setConnectionId("main");
		 ds.ActivateDataConnection();
		
		 response = ClearDatabase(ds);
		
		 if (Data!=null) {
			for (sdOrder s: Data) {
				ContentValues values = new ContentValues();
			    values.put("Codigo", s.Codigo);
			    values.put("Nombre", s.Nombre);
			    // An empty Orden is stored as 0; otherwise it is trimmed and parsed, so "3 " gives
			    // 3.
			    if (s.Orden.equals(""))
					values.put("Orden", (Integer)0);
				else
					values.put("Orden", Integer.parseInt(s.Orden.trim()));
			    
			    // Without a short name, use up to the first three characters of the name
			    if (!pBasics.isNotNullAndEmpty(s.NombreCorto))
					values.put("NombreCorto", s.Nombre.substring(0, Math.min(3, s.Nombre.length())));
				else
					values.put("NombreCorto", s.NombreCorto);
			    
			    // Reads back the Orden just placed in values, so an empty Orden leads to
			    // getStandardColor(0). A given Color is trimmed and parsed as an integer.
			    if (!pBasics.isNotNullAndEmpty(s.Color))
			    	values.put("Color", cPersistOrden.getStandardColor(values.getAsInteger("Orden")));
				else
					values.put("Color", Integer.parseInt(s.Color.trim()));
			   
			    // A failed insert makes the result false without stopping the loop.
			    if (!ds.Insert(DataTable, values))
			    	response = false;
			}
		 }
		 
		 ds.CloseDataConnection();
		 ds.Destroy();
		 
		 return response;
	}
	
}
