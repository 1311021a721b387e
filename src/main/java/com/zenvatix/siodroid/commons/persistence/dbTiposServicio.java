/*
 * Loads tm_TiposServicio and then fills in its images. ToDatabase clears the table on a "main"
 * connection and inserts one row per record. Images go through a separate session that must run in
 * order. BeginImagesTiposServicio opens a connection held in a static field and starts a
 * transaction. TiposServicioImageToDatabase updates the Imagen column of the row with a given
 * Codigo. EndImagesTiposServicio commits, closes and clears that field.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbTiposServicio {
	public static String DataTable = "tm_TiposServicio";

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
	public static Boolean ToDatabase(sdTiposServicio[] recs){
		ContentValues dbValues;
		gsGenericDataSource pDs = new gsGenericDataSource(null);
		pDs.setConnectionId("main");
		pDs.ActivateDataConnection();
		
		Boolean ret = dbTiposServicio.ClearDatabase(pDs);
		
		if (recs != null){

			for(sdTiposServicio rec : recs)      {
				dbValues = new ContentValues();
				dbValues.put("Codigo", rec.Codigo);
				dbValues.put("Nombre", rec.Nombre);
				dbValues.put("Estado", rec.Estado);
				// A null image is written as an explicit SQL NULL.
				if (rec.Imagen == null)
					dbValues.putNull("Imagen");
				else
					dbValues.put("Imagen", rec.Imagen);
				dbValues.put("Ambito", rec.Ambito);
				dbValues.put("Tipo", rec.Tipo);
				dbValues.put("Tarifa", rec.Tarifa);

				if(!pDs.Insert( DataTable,  dbValues))
					ret = false;
			}  
		}
		pDs.CloseDataConnection();
		pDs.Destroy();
		
		return ret;
	}

	/**
	 * Shared by the three image methods. It is null outside a Begin/End pair, where the image
	 * update would throw NullPointerException.
	 */
	private static gsGenericDataSource DSIMAGESTIPOSSERVICIO;
	public static Boolean BeginImagesTiposServicio(){
		DSIMAGESTIPOSSERVICIO = new gsGenericDataSource(null);
		DSIMAGESTIPOSSERVICIO.setConnectionId("main");
		DSIMAGESTIPOSSERVICIO.ActivateDataConnection();
		
		DSIMAGESTIPOSSERVICIO.StartTransaction();
		
		return true;
	}
	public static Boolean TiposServicioImageToDatabase(String Codigo, byte[] bImagen){
		Boolean ret = true;
		
		// A null or zero-length image skips the update and still returns true.
		if (bImagen != null && bImagen.length > 0){

			if (psCommon.currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.neo_cli_market)
				bImagen = pImage.ResizeImageBytes(bImagen, 360, 360);
			
				
			ContentValues dbValues = new ContentValues();
			dbValues.put("Imagen", bImagen);
			
			// Returns false when Modify reports failure for that Codigo.
			if (!DSIMAGESTIPOSSERVICIO.Modify(DataTable, dbValues, "Codigo=?", new String[]{ Codigo }))
				ret = false;
		}
		
		return ret;
	}	
	
	
	public static Boolean EndImagesTiposServicio(){
		DSIMAGESTIPOSSERVICIO.CommitTransaction();
		DSIMAGESTIPOSSERVICIO.CloseDataConnection();
		DSIMAGESTIPOSSERVICIO.Destroy();
		DSIMAGESTIPOSSERVICIO = null;
		
		return true;
	}
}
