/*
 * Loads payment methods into tm_MediosPago and later attaches images to those rows. ToDatabase
 * clears the table on its own connection and inserts each record without a transaction. Images go
 * through a shared static connection. BeginImagesMediosPago must run first, then any number of
 * MedioPagoImageToDatabase calls, then EndImagesMediosPago to commit and release it.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbMediosPago {

	public static String DataTable = "tm_MediosPago"; 
	
	/**
	 * Connection shared by the three image methods; it is null outside a Begin/End pair.
	 */
	private static gsGenericDataSource DSIMAGESMEDIOSPAGO; 
	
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
	
	public static Boolean ToDatabase(sdMedioPago[] Data) {
		
		 gsGenericDataSource ds;
		 Boolean response;
		
		 ds = new gsGenericDataSource(null);
		 ds.setConnectionId("main");
		 ds.ActivateDataConnection();
		
		 response = ClearDatabase(ds);
		 
		 if (Data!=null) {
			for (sdMedioPago s: Data) {
				ContentValues values = new ContentValues();
			    values.put("Codigo", s.Codigo);
  				values.put("Nombre", s.Nombre);
  				values.put("Estado", s.Estado);
  				values.put("Tipo", s.Tipo);
  				
  				// An empty Valor is stored as null; otherwise a comma is read as the decimal
  				// point, so "2,50" is stored as 2.5.
  				if (s.Valor.equals(""))
					values.put("Valor", (Double)null);
				else
					values.put("Valor", Double.valueOf(s.Valor.trim().replaceAll(",", ".")));
			   
			    if (!ds.Insert(DataTable, values))
			    	response = false;
			}
		 }
		 
		 ds.CloseDataConnection();
		 ds.Destroy();
		 
		 return response;
	}

	public static Boolean BeginImagesMediosPago() {
		DSIMAGESMEDIOSPAGO = new gsGenericDataSource(null);
		DSIMAGESMEDIOSPAGO.setConnectionId("main");
		DSIMAGESMEDIOSPAGO.ActivateDataConnection();
		
		// All image updates between Begin and End go into this one transaction, which
		// EndImagesMediosPago commits.
		DSIMAGESMEDIOSPAGO.StartTransaction();
		return true;
	}
	
	public static Boolean EndImagesMediosPago() {
		DSIMAGESMEDIOSPAGO.CommitTransaction();
		
		DSIMAGESMEDIOSPAGO.CloseDataConnection();
		DSIMAGESMEDIOSPAGO.Destroy();
		// Reset so that the next Begin creates a fresh connection.
		DSIMAGESMEDIOSPAGO = null;
		return true;
	}
	
	public static Boolean MedioPagoImageToDatabase(String medioPagoCodigo, byte[] imagen) {
		Boolean response = true;
		
		ContentValues values = new ContentValues();
	    values.put("Imagen", imagen);
	   
	    // Updates only the row whose Codigo matches, replacing its Imagen column with the given
	    // bytes.
	    if (!DSIMAGESMEDIOSPAGO.Modify(DataTable, values, "Codigo=?", new String[]{medioPagoCodigo}))
			return false;
		 
		return response;
	}
	
}
