/*
 * Replaces tm_Zonas with the given zone records. It clears the table through ClearDatabase on a
 * "main" connection, inserts code, name and tariff for each record inside a transaction, then
 * commits and closes. After a successful clear, a null array leaves the table empty. Returns false
 * if clearing or any insert failed.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbZonas {
	public static String DataTable = "tm_Zonas";

	/**
	 * Passing null makes it open and close its own connection; any exception yields false.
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
	public static Boolean ToDatabase(sdZona[] recs){
		ContentValues dbValues;
		gsGenericDataSource pDs = new gsGenericDataSource(null);
		pDs.setConnectionId("main");
		pDs.ActivateDataConnection();
		
		Boolean ret = dbZonas.ClearDatabase(pDs);
		
		pDs.StartTransaction();
		if (recs != null){

			for(sdZona rec : recs)      {
				dbValues = new ContentValues();
				dbValues.put("Codigo", rec.Codigo);
				dbValues.put("Nombre", rec.Nombre);
				dbValues.put("Tarifa", rec.Tarifa);

				if(!pDs.Insert( "tm_Zonas",  dbValues))
					ret = false;
			}  
		}
		pDs.CommitTransaction();
		pDs.CloseDataConnection();
		pDs.Destroy();
		
		return ret;
	}
}
