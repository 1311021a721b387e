/*
 * Reads every row of t0_Configuracion on the "main" connection and returns them as one JSON array,
 * one object per row built by jSonUtils.GetJson.
 */
package com.zenvatix.siodroid.server.functions;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.server.common.jSonUtils;

public class fConfiguracion {
	
	public String GetConfiguracionList(String someArgs) {
		gsGenericDataSource dsConfiguracion;
		dsConfiguracion = new gsGenericDataSource(null);
		dsConfiguracion.setConnectionId("main"); 
		dsConfiguracion.setQuery("SELECT * FROM t0_Configuracion");
		dsConfiguracion.ActivateDataConnection(false);
		String result = "";
		result += "[";
		dsConfiguracion.GetCursor().moveToFirst();
		while (!dsConfiguracion.GetCursor().getCursor().isAfterLast()) {
			result += jSonUtils.GetJson(pBasics.getRecord(dsConfiguracion.GetCursor().getCursor())) + ",";
			dsConfiguracion.GetCursor().moveToNext();
		}
		// Removing the last character drops the trailing comma or, with no rows, the "[" itself;
		// the lone "]" left then becomes an empty string.
		result = result.substring(0, result.length() - 1);
		result += "]";
		
		if ("]".equals(result))
			result = "";

		dsConfiguracion.CloseDataConnection();
		dsConfiguracion.Destroy();
		
		return result;
	}

}
