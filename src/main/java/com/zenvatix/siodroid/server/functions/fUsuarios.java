/*
 * Serves user data from the "main" connection: all ts_Usuarios rows as a JSON array string, one
 * user's Imagen blob as Base64, and that user's ts_PermisosUsuario rows as a JSON array string.
 * Each call builds, activates, reads, closes and destroys its own data source in that order.
 */
package com.zenvatix.siodroid.server.functions;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.server.common.jSonUtils;

import org.zenvatix.base64.Base64;

public class fUsuarios
{
	public String GetUsuariosList(String parameter)
	{
		String ret = "";

		gsGenericDataSource d = new gsGenericDataSource(null);
		d.setConnectionId("main");
		d.setQuery("SELECT * FROM ts_Usuarios");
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

		// An empty user table returns "" rather than "[]".
		if ("]".equals(ret))
			ret = "";

		d.CloseDataConnection();
		d.Destroy();

		return ret;
	}

	public String GetUsuarioImage(String parameter, String code)
	{
		String ret = null;

		// Escapamos las comillas simples del literal SQL
		String safeCode = String.valueOf(code).replace("'", "''");

		gsGenericDataSource d = new gsGenericDataSource(null);
		d.setConnectionId("main");
		// Quotes in code were doubled so the value stays inside the SQL literal; null becomes the
		// text "null".
		d.setQuery("SELECT * FROM ts_Usuarios where Codigo = '"+safeCode+"'");
		d.ActivateDataConnection(false);

		// Returns null, not "", when no user matches or the Imagen blob is null; only the first
		// matching row is read.
		if (d.GetCursor().getCursor().getCount() > 0)
		{
			d.GetCursor().getCursor().moveToFirst();
			byte[] image = d.GetCursor().getBlob("Imagen");
			if (image != null)
				ret = Base64.encode(image);
		}

		d.CloseDataConnection();
		d.Destroy();

		return ret;
	}

	public String GetUsuarioPermisos(String parameter1, String usuario)
	{
		String ret = "";

		// Escapamos las comillas simples del literal SQL
		String safeUsuario = String.valueOf(usuario).replace("'", "''");

		gsGenericDataSource d = new gsGenericDataSource(null);
		d.setConnectionId("main");
		// The user code is filtered on Codigo_Usuario after the same quote doubling, so a name
		// such as O'Neil is sent as O''Neil.
		d.setQuery("SELECT * FROM ts_PermisosUsuario where Codigo_Usuario = '"+safeUsuario+"'");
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

		// A user with no permission rows gets "" rather than "[]".
		if ("]".equals(ret))
			ret = "";

		d.CloseDataConnection();
		d.Destroy();

		return ret;
	}
}
