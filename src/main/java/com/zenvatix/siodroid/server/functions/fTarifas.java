/*
 * Lists tm_Tarifas in full, and tm_TarifasArticulos one page at a time filtered by tariff code,
 * returning each as a JSON array string built row by row over the "main" connection.
 */
package com.zenvatix.siodroid.server.functions;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.server.common.jSonUtils;

public class fTarifas
{
	public String GetTarifasList(String parameter)
	{
		String ret = "";

		gsGenericDataSource d = new gsGenericDataSource(null);
		d.setConnectionId("main");
		d.setQuery("SELECT * FROM tm_Tarifas");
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

		// Empty table returns "" instead of "[]".
		if ("]".equals(ret))
			ret = "";

		d.CloseDataConnection();
		d.Destroy();

		return ret;
	}

	public String GetTarifasArticulosList(String parameter1, String tarifa, String offSet)
	{
		String ret = "";

		// offSet is a page number of 100 rows: "3" gives " LIMIT 100 OFFSET 300"; a non-numeric
		// value throws NumberFormatException.
		int of = Integer.parseInt(offSet)*100;
		String limit = " LIMIT " + String.valueOf(100) + " OFFSET " + String.valueOf(of);

		// Escapamos las comillas simples del literal SQL
		String safeTarifa = String.valueOf(tarifa).replace("'", "''");

		gsGenericDataSource d = new gsGenericDataSource(null);
		d.setConnectionId("main");
		// The tariff code goes into an SQL literal after doubling its single quotes; a null tariff
		// arrives as the text "null".
		d.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_Tarifa = '"+safeTarifa+"'"+limit);
		d.ActivateDataConnection(false);

		ret += "[";
		d.GetCursor().moveToFirst();
		while (!d.GetCursor().getCursor().isAfterLast())
		{
			// Field names are renamed in the serialised text, Codigo_Tarifa to Tarifa and
			// Codigo_Articulo to Articulo; String.replace acts on the whole JSON text, so matching
			// text inside values changes too.
			ret += jSonUtils.GetJson(pBasics.getRecord(d.GetCursor().getCursor()))
					.replace("Codigo_Tarifa","Tarifa")
					.replace("Codigo_Articulo","Articulo")
					.replace("Importe","Importe")
					.replace("Impuesto","Impuesto")
					+ ",";
			d.GetCursor().moveToNext();
		}
		// Eliminaremos la ultima coma
		ret = ret.substring(0, ret.length() - 1);
		ret += "]";

		// An empty page returns "" rather than "[]".
		if ("]".equals(ret))
			ret = "";

		d.CloseDataConnection();
		d.Destroy();

		return ret;
	}
}
