/*
 * Reads t0_Empresa on the "main" connection, either as a JSON array of all rows or as the Imagen
 * blob of the first row encoded in Base64.
 */
package com.zenvatix.siodroid.server.functions;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.server.common.jSonUtils;

import org.zenvatix.base64.Base64;

public class fDataInfoEmpresa {
	
	public String GetDataInfoEmpresaList(String someArgs) {
		gsGenericDataSource dsDataInfoEmpresa;
		dsDataInfoEmpresa = new gsGenericDataSource(null);
		dsDataInfoEmpresa.setConnectionId("main"); 
		dsDataInfoEmpresa.setQuery("SELECT * FROM t0_Empresa");
		dsDataInfoEmpresa.ActivateDataConnection(false);
		String result = "";
		result += "[";
		dsDataInfoEmpresa.GetCursor().moveToFirst();
		while (!dsDataInfoEmpresa.GetCursor().getCursor().isAfterLast()) {
			result += jSonUtils.GetJson(pBasics.getRecord(dsDataInfoEmpresa.GetCursor().getCursor())) + ",";
			dsDataInfoEmpresa.GetCursor().moveToNext();
		}
		// With no rows only "]" remains after this step, and it is turned into an empty string.
		result = result.substring(0, result.length() - 1);
		result += "]";
		
		if ("]".equals(result))
			result = "";

		dsDataInfoEmpresa.CloseDataConnection();
		dsDataInfoEmpresa.Destroy();
		
		return result;
	}
	

	/**
	 * Returns null when the table is empty or the first row's Imagen is null; rows after the first
	 * are never read.
	 */
	public String GetDataInfoEmpresaImage(String someArgs) {
		
		String sResult = null;

		gsGenericDataSource dsDataInfoEmpresa;
		dsDataInfoEmpresa = new gsGenericDataSource(null);
		dsDataInfoEmpresa.setConnectionId("main"); 
		dsDataInfoEmpresa.setQuery("SELECT * FROM t0_Empresa");
		dsDataInfoEmpresa.ActivateDataConnection(false);
		// Checking the count first keeps moveToFirst and getBlob off an empty cursor.
		if (dsDataInfoEmpresa.GetCursor().getCursor().getCount() > 0) {
			dsDataInfoEmpresa.GetCursor().getCursor().moveToFirst();
			byte[] dummyBytes = dsDataInfoEmpresa.GetCursor().getBlob("Imagen");
			
			if (dummyBytes != null)
					sResult = Base64.encode(dummyBytes);
		}

		dsDataInfoEmpresa.CloseDataConnection();
		dsDataInfoEmpresa.Destroy();
		
		return sResult;
	}
	


}
