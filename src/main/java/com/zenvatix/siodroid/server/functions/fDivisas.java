/*
 * Serves currency data from tm_Divisas on the "main" connection: the whole table as a JSON array,
 * or the Imagen blob of one currency, chosen by code, in Base64.
 */
package com.zenvatix.siodroid.server.functions;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.server.common.jSonUtils;

import org.zenvatix.base64.Base64;

public class fDivisas {
	
	public String GetDivisasList(String someArgs) {
		gsGenericDataSource dsDivisas;
		dsDivisas = new gsGenericDataSource(null);
		dsDivisas.setConnectionId("main"); 
		dsDivisas.setQuery("SELECT * FROM tm_Divisas");
		dsDivisas.ActivateDataConnection(false);
		String result = "";
		result += "[";
		dsDivisas.GetCursor().moveToFirst();
		while (!dsDivisas.GetCursor().getCursor().isAfterLast()) {
			result += jSonUtils.GetJson(pBasics.getRecord(dsDivisas.GetCursor().getCursor())) + ",";
			dsDivisas.GetCursor().moveToNext();
		}
		// With no rows this removes "[" rather than a comma, leaving "]", which becomes an empty
		// string.
		result = result.substring(0, result.length() - 1);
		result += "]";
		
		if ("]".equals(result))
			result = "";

		dsDivisas.CloseDataConnection();
		dsDivisas.Destroy();
		
		return result;
	}
	
	/**
	 * Returns null when no row has the given code or that row's Imagen is null; only the first
	 * matching row is used.
	 */
	public String GetDivisaImage(String someArgs, String CodigoDivisa) {
		
		String sResult = null;

		// Quotes are doubled so the code cannot break out of the SQL literal
		String codigoEscaped = (CodigoDivisa == null) ? null : CodigoDivisa.replace("'", "''");

		gsGenericDataSource dsDivisas;
		dsDivisas = new gsGenericDataSource(null);
		dsDivisas.setConnectionId("main"); 
		// A null code is concatenated as the text null, so it matches only a currency whose code
		// is literally that word.
		dsDivisas.setQuery("SELECT * FROM tm_Divisas where Codigo = '" + codigoEscaped + "'");
		dsDivisas.ActivateDataConnection(false);
		if (dsDivisas.GetCursor().getCursor().getCount() > 0) {
			dsDivisas.GetCursor().getCursor().moveToFirst();
			byte[] dummyBytes = dsDivisas.GetCursor().getBlob("Imagen");
			
			if (dummyBytes != null)
					sResult = Base64.encode(dummyBytes);
		}

		dsDivisas.CloseDataConnection();
		dsDivisas.Destroy();
		
		return sResult;
	}

}
