/*
 * Reads every row of ts_Permisos through a gsGenericDataSource on the "main" connection and
 * returns them as one JSON array string, built row by row.
 */
package com.zenvatix.siodroid.server.functions;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.server.common.jSonUtils;

public class fPermisos
{
	public String GetPermisosList()
	{
		String ret = "";

		gsGenericDataSource d = new gsGenericDataSource(null);
		d.setConnectionId("main");
		d.setQuery("SELECT * FROM ts_Permisos");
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

		// With no rows, ret goes from "[" to "" after the comma trim and then to "]", so an empty
		// table yields "" rather than "[]".
		if ("]".equals(ret))
			ret = "";

		d.CloseDataConnection();
		d.Destroy();

		return ret;
	}
}
