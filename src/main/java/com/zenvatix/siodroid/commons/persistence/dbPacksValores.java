/*
 * Replaces the contents of t0_PacksValores with the values of each pack, linked by Codigo_Pack.
 * After the inherited ClearDatabase, rows are inserted in one transaction; the commit and the
 * connection release sit in a finally block. Numeric fields arrive as text, and empty text is
 * stored as null. A null unit field or a null PoliticaCalculo leaves that column out of the insert
 * entirely.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbPacksValores extends dbGeneric {

	public static String DataTable = "t0_PacksValores"; 
	
	public static Boolean ToDatabase(sdPacksValores[] Data) {
		
		 gsGenericDataSource ds;
		 Boolean response;
		
		 ds = new gsGenericDataSource(null);
		 ds.setConnectionId("main");
		 ds.ActivateDataConnection();
		
		 response= ClearDatabase(ds, DataTable);
		 
		 ds.StartTransaction();
		 
		 try {
		 if (Data!=null) {
			for (sdPacksValores s: Data) {
				ContentValues values = new ContentValues();
			    values.put("Codigo", s.Codigo);
			    values.put("Codigo_Pack", s.Codigo_Pack);
			    values.put("Nombre", s.Nombre);
			    // Orden is read without a null check; empty text is stored as null.
			    if (s.Orden.equals(""))
					values.put("Orden", (Integer)null);
				else
					values.put("Orden", Integer.valueOf(s.Orden.trim().replaceAll(",", ".")));
				
			    // Commas become periods before Integer.valueOf, so "4" gives 4, but "4,0" becomes
			    // "4.0" and throws NumberFormatException. The finally block then commits the
			    // earlier rows and closes the connection.
			    if (s.UnidMinimas != null) {
				    if (s.UnidMinimas.equals(""))
						values.put("UnidMinimas", (Integer)null);
					else
						values.put("UnidMinimas", Integer.valueOf(s.UnidMinimas.trim().replaceAll(",", ".")));
			    }
			    
			    if (s.UnidMaximas != null) {
				    if (s.UnidMaximas.equals(""))
						values.put("UnidMaximas", (Integer)null);
					else
						values.put("UnidMaximas", Integer.valueOf(s.UnidMaximas.trim().replaceAll(",", ".")));
			    }
			    
			    if (s.UnidSalto != null) {
				    if (s.UnidSalto.equals(""))
						values.put("UnidSalto", (Integer)null);
					else
						values.put("UnidSalto", Integer.valueOf(s.UnidSalto.trim().replaceAll(",", ".")));
			    }
			    
			    if (s.UnidIncluidas != null) {
				    if (s.UnidIncluidas.equals(""))
						values.put("UnidIncluidas", (Integer)null);
					else
						values.put("UnidIncluidas", Integer.valueOf(s.UnidIncluidas.trim().replaceAll(",", ".")));
			    }
			    
			    // Only a non-null policy is written; otherwise the column is not part of the
			    // insert.
			    if (s.PoliticaCalculo != null)
					values.put("PoliticaCalculo", s.PoliticaCalculo);
			    
			    if (!ds.Insert(DataTable, values))
			    	response = false;
			}
		 }
		 
		 } finally {
		 // Runs even when parsing throws, so rows inserted before the failure are committed.
		 ds.CommitTransaction();
		 
		 ds.CloseDataConnection();
		 ds.Destroy();
		 }
		 
		 return response;
	}
	
}
