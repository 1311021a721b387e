/*
 * Replaces the contents of tm_PuestosConsumo with an array of sdPuesto records. ToDatabase opens a
 * "main" connection and empties the table through ClearDatabase on that same connection. It then
 * inserts one row per record inside a transaction, and commits, closes and destroys the
 * connection. Empty text fields become SQL NULL, and the others are parsed as numbers after commas
 * are turned into dots.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbPuestos {
	public static String DataTable = "tm_PuestosConsumo";

	/**
	 * With a null argument, it opens, clears through and tears down its own "main" connection.
	 * Otherwise it clears through the caller's connection and leaves that connection open. Any
	 * exception gives false.
	 */
	public static Boolean ClearDatabase(gsGenericDataSource dataSource){
		Boolean ret = true;
		try{
			if (dataSource == null){
				dataSource = new gsGenericDataSource(null);
				dataSource.setConnectionId("main");
				dataSource.ActivateDataConnection();
				dataSource.Clear( DataTable );
				dataSource.CloseDataConnection();
				dataSource.Destroy();
			}else{
				dataSource.Clear( DataTable );
			}
		}
		catch(Exception e){
			ret = false;
			e.printStackTrace();
		}
		
		return ret;
	}
	public static Boolean ToDatabase(sdPuesto[] recs){
		ContentValues dbValues;
		gsGenericDataSource pDs = new gsGenericDataSource(null);
		pDs.setConnectionId("main");
		pDs.ActivateDataConnection();
		
		// The clear result seeds ret, so a failed clear still lets the inserts run but makes the
		// method return false.
		Boolean ret = dbPuestos.ClearDatabase(pDs);
		
		pDs.StartTransaction();
		if (recs != null){

			for(sdPuesto rec : recs)      {
				// Per-record catch: a null field or a number that fails to parse skips only this
				// record, sets ret to false, and the loop goes on.
				try{
				dbValues = new ContentValues();
				dbValues.put("Zona_Codigo", rec.Zona_Codigo);
				dbValues.put("Codigo", rec.Codigo);
				dbValues.put("Nombre", rec.Nombre);
				dbValues.put("Tipo", rec.Tipo);
				// For example, " 12,5 " is trimmed and stored as 12.5.
				if (rec.XPOS.equals(""))
					dbValues.put("XPOS", (Double)null);
				else
					dbValues.put("XPOS", Double.valueOf(rec.XPOS.trim().replaceAll(",", ".")));
				if (rec.XRESIZE.equals(""))
					dbValues.put("XRESIZE", (Double)null);
				else
					dbValues.put("XRESIZE", Double.valueOf(rec.XRESIZE.trim().replaceAll(",", ".")));
				if (rec.YPOS.equals(""))
					dbValues.put("YPOS", (Double)null);
				else
					dbValues.put("YPOS", Double.valueOf(rec.YPOS.trim().replaceAll(",", ".")));
				if (rec.YRESIZE.equals(""))
					dbValues.put("YRESIZE", (Double)null);
				else
					dbValues.put("YRESIZE", Double.valueOf(rec.YRESIZE.trim().replaceAll(",", ".")));
				if (rec.HEIGHT.equals(""))
					dbValues.put("HEIGHT", (Double)null);
				else
					dbValues.put("HEIGHT", Double.valueOf(rec.HEIGHT.trim().replaceAll(",", ".")));
				if (rec.WIDTH.equals(""))
					dbValues.put("WIDTH", (Double)null);
				else
					dbValues.put("WIDTH", Double.valueOf(rec.WIDTH.trim().replaceAll(",", ".")));
				// Parsed as an integer, so "4" gives 4, but "4,0" becomes "4.0" and throws into
				// the catch.
				if (rec.NumComensales.equals(""))
					dbValues.put("NumComensales", (Integer)null);
				else
					dbValues.put("NumComensales", Integer.valueOf(rec.NumComensales.trim().replaceAll(",", ".")));
				dbValues.put("Agrupable", rec.Agrupable);
				dbValues.put("Texto", rec.Texto);
				dbValues.put("Codigo_Grafico", rec.Codigo_Grafico);
				if (rec.Color.equals(""))
					dbValues.put("Color", (Double)null);
				else
					dbValues.put("Color", Double.valueOf(rec.Color.trim().replaceAll(",", ".")));
				if (rec.ColorTexto.equals(""))
					dbValues.put("ColorTexto", (Double)null);
				else
					dbValues.put("ColorTexto", Double.valueOf(rec.ColorTexto.trim().replaceAll(",", ".")));

				// Insert returning false also marks the whole call as failed without stopping the
				// loop.
				if(!pDs.Insert( "tm_PuestosConsumo",  dbValues))
					ret = false;
				}catch(Exception e){
					ret = false;
					e.printStackTrace();
				}
			}  
		}
		pDs.CommitTransaction();
		pDs.CloseDataConnection();
		pDs.Destroy();
		
		return ret;
	}
}
