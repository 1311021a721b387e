/*
 * Replaces tm_TiposTicket with the given records. ClearDatabase empties the table through a "main"
 * connection, then each record is inserted, and the connection is closed and destroyed. When
 * passed null, ClearDatabase opens and closes its own connection. The result is false if the clear
 * or any insert fails.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbTiposTicket {
	public static String DataTable = "tm_TiposTicket";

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
	public static Boolean ToDatabase(sdTiposTicket[] recs){
		ContentValues dbValues;
		gsGenericDataSource pDs = new gsGenericDataSource(null);
		pDs.setConnectionId("main");
		pDs.ActivateDataConnection();
		
		Boolean ret = dbTiposTicket.ClearDatabase(pDs);
		
		if (recs != null){

			for(sdTiposTicket rec : recs)      {
				dbValues = new ContentValues();
				dbValues.put("Codigo", rec.Codigo);
				dbValues.put("Nombre", rec.Nombre);
				dbValues.put("Estado", rec.Estado);
				dbValues.put("Serie", rec.Serie);
				dbValues.put("TextoTicket", rec.TextoTicket);
				dbValues.put("ObligaCliente", rec.ObligaCliente);
				dbValues.put("PermiteCliente", rec.PermiteCliente);
				dbValues.put("AfectaImporte", rec.AfectaImporte);
				dbValues.put("AfectaMinimo", rec.AfectaMinimo);
				
				// A value rejected by pBasics.isNotNullAndEmpty is stored as 0.0 rather than NULL.
				// Otherwise the text is parsed with comma-to-dot, so "2,50" becomes 2.5.
				if (!pBasics.isNotNullAndEmpty(rec.ObligaImporte))
					dbValues.put("ObligaImporte", 0.0);
				else
					dbValues.put("ObligaImporte", Double.valueOf(rec.ObligaImporte.trim().replaceAll(",", ".")));
				
				if (!pBasics.isNotNullAndEmpty(rec.MinimoImporte))
					dbValues.put("MinimoImporte", 0.0);
				else
					dbValues.put("MinimoImporte", Double.valueOf(rec.MinimoImporte.trim().replaceAll(",", ".")));
				
				// There is no per-record catch, so a value that fails to parse throws out of the
				// method before the close.
				if(!pDs.Insert( DataTable,  dbValues))
					ret = false;
			}  
		}
		pDs.CloseDataConnection();
		pDs.Destroy();
		
		return ret;
	}
}
