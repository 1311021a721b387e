/*
 * Replaces the contents of tm_Impuestos with a set of tax records. ToDatabase opens its own "main"
 * connection and empties the table through ClearDatabase on that same connection. It then inserts
 * one row per record inside a transaction, which a finally block commits before closing the
 * connection. Rate and percentage fields arrive as text and are converted to Double, with a comma
 * accepted as the decimal separator; blank values are stored as null. The Boolean result is false
 * if clearing or any insert failed.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbImpuestos {

	public static String DataTable = "tm_Impuestos"; 
	
	/**
	 * With a null ds, the method opens, uses and destroys its own "main" connection; otherwise it
	 * clears on the caller's connection and leaves it open. Any exception is printed and turns the
	 * result into false instead of propagating.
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
	
	public static Boolean ToDatabase(sdImpuesto[] Data) {
		
		 gsGenericDataSource ds;
		 Boolean response;
		
		 ds = new gsGenericDataSource(null);
		 ds.setConnectionId("main");
		 ds.ActivateDataConnection();
		
		 // The clear runs before StartTransaction, so it is not part of the insert transaction.
		 response = ClearDatabase(ds);
		
		 ds.StartTransaction();
		 
		 // A parse failure throws out of the loop; the finally block still commits the rows
		 // inserted so far and releases the connection before the exception propagates.
		 try {
		 if (Data!=null) {
			for (sdImpuesto s: Data) {
				ContentValues values = new ContentValues();
			    values.put("Codigo", s.Codigo);
			    values.put("Nombre", s.Nombre);
			    values.put("ImpuestoGrupo_1", s.ImpuestoGrupo_1);
			    values.put("ImpuestoGrupo_2", s.ImpuestoGrupo_2);
			    values.put("ImpuestoGrupo_3", s.ImpuestoGrupo_3);
			    values.put("ImpuestoGrupo_4", s.ImpuestoGrupo_4);
			    values.put("ImpuestoGrupo_5", s.ImpuestoGrupo_5);
			    values.put("ImpuestoGrupo_6", s.ImpuestoGrupo_6);
			    values.put("ImpuestoGrupo_7", s.ImpuestoGrupo_7);
			    values.put("ImpuestoGrupo_8", s.ImpuestoGrupo_8);
			    values.put("ImpuestoGrupo_9", s.ImpuestoGrupo_9);
			    values.put("ImpuestoGrupo_10", s.ImpuestoGrupo_10);
			    values.put("TIPO_IMPUESTO", s.TIPO_IMPUESTO);
  				// Example: " 21,5 " is trimmed to "21,5", becomes "21.5" and is stored as 21.5.
  				if (!pBasics.isNotNullAndEmpty(s.IMPUESTO_LINEAL))
					values.put("IMPUESTO_LINEAL", (Double)null);
				else
					values.put("IMPUESTO_LINEAL", Double.valueOf(s.IMPUESTO_LINEAL.trim().replaceAll(",", ".")));
  				values.put("CALCULO_IMPUESTO", s.CALCULO_IMPUESTO);
  				if (!pBasics.isNotNullAndEmpty(s.PorFicheRepas))
					values.put("PorFicheRepas", (Double)null);
				else
					values.put("PorFicheRepas", Double.valueOf(s.PorFicheRepas.trim().replaceAll(",", ".")));
			    if (!pBasics.isNotNullAndEmpty(s.PorImpuesto))
					values.put("PorImpuesto", (Double)null);
				else
					values.put("PorImpuesto", Double.valueOf(s.PorImpuesto.trim().replaceAll(",", ".")));
			    
			    if (!pBasics.isNotNullAndEmpty(s.PorRecargo))
					values.put("PorRecargo", (Double)null);
				else
					values.put("PorRecargo", Double.valueOf(s.PorRecargo.trim().replaceAll(",", ".")));
			   
			    // A failed insert does not stop the loop; it only makes the final result false.
			    if (!ds.Insert("tm_Impuestos", values))
			    	response = false;
			}
		 }
		 
		 } finally {
		 ds.CommitTransaction();
		 ds.CloseDataConnection();
		 ds.Destroy();
		 }
		 
		 return response;
	}
	
}
