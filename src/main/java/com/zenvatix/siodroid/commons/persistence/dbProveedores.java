/*
 * Writes supplier records into tm_Proveedores. ToDatabase inserts every record on its own "main"
 * connection, without a transaction. It does not call ClearDatabase, so existing rows stay and the
 * new ones are added to them. ClearDatabase can be called separately to empty the table, either on
 * a given connection or on one it opens and destroys itself.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbProveedores {

	public static String DataTable = "tm_Proveedores"; 
	
	/**
	 * Exceptions during the clear are printed and reported as false instead of propagating.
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
	
	public static Boolean ToDatabase(sdProveedor[] Data) {
		
		 gsGenericDataSource ds;
		 // Starts as true because no clear result seeds it; only a failed insert turns it false.
		 Boolean response=true;
		
		 ds = new gsGenericDataSource(null);
		 ds.setConnectionId("main");
		 ds.ActivateDataConnection();
		 
		 // Every field is copied as it arrives, with no conversion or blank handling.
		 if (Data!=null) {
			for (sdProveedor s: Data) {
				ContentValues values = new ContentValues();
			    values.put("Codigo", s.Codigo);
			    values.put("Nombre", s.Nombre);
			    values.put("Direccion", s.Direccion);
			    values.put("Poblacion", s.Poblacion);
			    values.put("CPostal", s.CPostal);
			    values.put("Provincia", s.Provincia);
			    values.put("Telefono", s.Telefono);
			    values.put("Tarifa", s.Tarifa);
			    values.put("Descuento", s.Descuento);
			    values.put("Email", s.Email);
			    values.put("NIF", s.NIF);
			    values.put("Estado", s.Estado);
			    values.put("TipoImpuesto", s.TipoImpuesto);
			   
			    if (!ds.Insert(DataTable, values))
			    	response = false;
			}
		 }
		 
		 ds.CloseDataConnection();
		 ds.Destroy();
		 
		 return response;
	}
	  
	
}
