/*
 * Exposes two tables on the "main" connection, t0_Diferenciaciones and t0_DiferenciacionesValores,
 * each returned whole as a JSON array with one object per row. Both methods follow the same steps.
 * They open the source, walk the cursor appending each row's JSON and a comma, trim the end, then
 * close and destroy the source.
 */
package com.zenvatix.siodroid.server.functions;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.server.common.jSonUtils;

public class fDiferenciaciones {
	
	public String GetDiferenciacionesList(String someArgs) {
		gsGenericDataSource dsDiferenciaciones;
		dsDiferenciaciones = new gsGenericDataSource(null);
		dsDiferenciaciones.setConnectionId("main"); 
		dsDiferenciaciones.setQuery("SELECT * FROM t0_Diferenciaciones");
		dsDiferenciaciones.ActivateDataConnection(false);
		String result = "";
		result += "[";
		dsDiferenciaciones.GetCursor().moveToFirst();
		while (!dsDiferenciaciones.GetCursor().getCursor().isAfterLast()) {
			result += jSonUtils.GetJson(pBasics.getRecord(dsDiferenciaciones.GetCursor().getCursor())) + ",";
			dsDiferenciaciones.GetCursor().moveToNext();
		}
		// Two rows give "[a,b," before this step and "[a,b]" after it; no rows give "]", which is
		// replaced by an empty string.
		result = result.substring(0, result.length() - 1);
		result += "]";
		
		if ("]".equals(result))
			result = "";

		dsDiferenciaciones.CloseDataConnection();
		dsDiferenciaciones.Destroy();
		
		return result;
	}
	

	/**
	 * Same output rules as GetDiferenciacionesList, applied to the values table.
	 */
	public String GetDiferenciacionesValuesList(String someArgs) {
		gsGenericDataSource dsDiferenciacionesValues;
		dsDiferenciacionesValues = new gsGenericDataSource(null);
		dsDiferenciacionesValues.setConnectionId("main"); 
		dsDiferenciacionesValues.setQuery("SELECT * FROM t0_DiferenciacionesValores");
		dsDiferenciacionesValues.ActivateDataConnection(false);
		String result = "";
		result += "[";
		dsDiferenciacionesValues.GetCursor().moveToFirst();
		while (!dsDiferenciacionesValues.GetCursor().getCursor().isAfterLast()) {
			result += jSonUtils.GetJson(pBasics.getRecord(dsDiferenciacionesValues.GetCursor().getCursor())) + ",";
			dsDiferenciacionesValues.GetCursor().moveToNext();
		}
		result = result.substring(0, result.length() - 1);
		result += "]";
		
		if ("]".equals(result))
			result = "";

		dsDiferenciacionesValues.CloseDataConnection();
		dsDiferenciacionesValues.Destroy();
		
		return result;
	}

}
