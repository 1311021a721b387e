/*
 * Returns one page of tm_Proveedores rows from the "main" connection as a JSON array string, with
 * 200 rows per page.
 */
package com.zenvatix.siodroid.server.functions;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.server.common.jSonUtils;

public class fProveedores
{
	public String GetProveedoresList(String parameter, String offset)
	{
		String ret = "";

		// offset is a page number, not a row offset: "2" gives of = 400 and the clause " LIMIT 200
		// OFFSET 400"; a non-numeric value makes Integer.parseInt throw before any query runs.
		int of = Integer.parseInt(offset)*200;
		String limit = " LIMIT " + String.valueOf(200) + " OFFSET " + String.valueOf(of);

		gsGenericDataSource d = new gsGenericDataSource(null);
		d.setConnectionId("main");
		d.setQuery("SELECT * FROM tm_Proveedores"+limit);
		d.ActivateDataConnection(false);

		ret += "[";
		d.GetCursor().moveToFirst();
		while (!d.GetCursor().getCursor().isAfterLast())
		{
			ret += jSonUtils.GetJson(pBasics.getRecord(d.GetCursor().getCursor())) + ",";
			d.GetCursor().moveToNext();
		}
		// Eliminaremos la ultima coma
		ret = ret.substring(0, ret.length() - 1);
		ret += "]";

		// A page past the end returns "" rather than "[]".
		if ("]".equals(ret))
			ret = "";

		d.CloseDataConnection();
		d.Destroy();

		return ret;
	}
}
