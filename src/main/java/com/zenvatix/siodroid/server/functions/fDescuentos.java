/*
 * Returns every row of tm_Descuentos on the "main" connection as a JSON array, or an empty string
 * when the table is empty.
 */
package com.zenvatix.siodroid.server.functions;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.server.common.jSonUtils;

public class fDescuentos {
	
	public String GetDescuentosList(String someArgs) {
		gsGenericDataSource dsDescuentos;
		dsDescuentos = new gsGenericDataSource(null);
		dsDescuentos.setConnectionId("main"); 
		dsDescuentos.setQuery("SELECT * FROM tm_Descuentos");
		dsDescuentos.ActivateDataConnection(false);
		String result = "";
		result += "[";
		dsDescuentos.GetCursor().moveToFirst();
		while (!dsDescuentos.GetCursor().getCursor().isAfterLast()) {
			result += jSonUtils.GetJson(pBasics.getRecord(dsDescuentos.GetCursor().getCursor())) + ",";
			dsDescuentos.GetCursor().moveToNext();
		}
		// Dropping the last character removes the trailing comma; with no rows it removes "[" and
		// the leftover "]" is then cleared.
		result = result.substring(0, result.length() - 1);
		result += "]";
		
		if ("]".equals(result))
			result = "";

		dsDescuentos.CloseDataConnection();
		dsDescuentos.Destroy();
		
		return result;
	}

}
