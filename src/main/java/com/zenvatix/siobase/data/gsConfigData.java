package com.zenvatix.siobase.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataConnection;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siobase.data.database.gsGenericDataSource;

import java.util.ArrayList;

/**
 * Configuration of the program from t0_Configuracion (Clase, Codigo, Valor), addressed by section
 * (Clase: "CLNT" for the shared settings, "CAJA" for the ones of this terminal) and key (Codigo).
 * Values read are cached in a static list until Clear() is called.
 * The CAJA section is also kept in the private preferences of the app, so the settings of the
 * terminal survive a database that loses them; ClearCajaBackup() forgets that copy.
 * The properties of the licence, as the licence server sends them, are kept in the same table
 * under the section LICENSE_CLASS.
 */
public class gsConfigData {

	public static final String DataTable = "t0_Configuracion";
	private static final String CONNECTION = "main";
	private static final String CAJA_CLASS = "CAJA";
	private static final String CAJA_BACKUP = "gsConfigData_CAJA";
	private static final String LICENSE_CLASS = "LICP";

	static class Pair {
		public String Clase;
		public String Codigo;
		public String Valor;
		public boolean Exists;
	}

	static ArrayList<Pair> Pairs = new ArrayList<Pair>();

	private static Pair findPair(String clase, String codigo) {
		for (Pair p : Pairs) {
			if (pBasics.isEquals(clase, p.Clase) && pBasics.isEquals(codigo, p.Codigo)) return p;
		}
		return null;
	}

	private static void setPair(String clase, String codigo, String valor, boolean exists) {
		Pair p = findPair(clase, codigo);
		if (p == null) {
			p = new Pair();
			p.Clase = clase;
			p.Codigo = codigo;
			Pairs.add(p);
		}
		p.Valor = valor;
		p.Exists = exists;
	}

	private static gsGenericDataConnection getConnection() {
		if (gsGenericDataConnections.DataConnections == null) return null;
		for (gsGenericDataConnection item : gsGenericDataConnections.DataConnections) {
			if (pBasics.isEquals(item.DatabaseName, CONNECTION)) {
				if (!item.IsConnectionOpened) item.OpenDataConnection();
				return item;
			}
		}
		return null;
	}

	/**
	 * Reads Valor of the row from the database: null when there is no row, "" for a NULL value.
	 */
	private static String readRow(String clase, String codigo) {
		String valor = null;
		gsGenericDataConnection connection = getConnection();
		if (connection != null) {
			Cursor c = gsGenericDataConnection.rawQuery(connection.Database,
					"SELECT Valor FROM " + DataTable + " WHERE Clase = ? AND Codigo = ?", new String[]{clase, codigo});
			if (c != null) {
				if (c.moveToFirst()) valor = c.isNull(0) ? "" : c.getString(0);
				c.close();
			}
		}
		return valor;
	}

	/**
	 * The cached pair, read first when not cached. A missing row is cached as missing (""); for
	 * the CAJA section the copy kept outside the database stands in for it.
	 */
	private static Pair readPair(String clase, String codigo) {
		Pair p = findPair(clase, codigo);
		if (p != null) return p;

		String valor = readRow(clase, codigo);
		if (valor == null && CAJA_CLASS.equals(clase)) {
			SharedPreferences backup = getCajaBackup();
			if (backup != null && backup.contains(codigo)) valor = backup.getString(codigo, "");
		}
		setPair(clase, codigo, valor == null ? "" : valor, valor != null);
		return findPair(clase, codigo);
	}

	private static SharedPreferences getCajaBackup() {
		if (psCommon.context == null) return null;
		return psCommon.context.getSharedPreferences(CAJA_BACKUP, Context.MODE_PRIVATE);
	}

	//region Generic access

	public static synchronized String GetConfig(String clase, String codigo) {
		return readPair(clase, codigo).Valor;
	}

	/**
	 * The default stands for a key that is missing or empty.
	 */
	public static synchronized String GetConfigWithDefault(String clase, String codigo, String defaultValue) {
		String valor = GetConfig(clase, codigo);
		if (pBasics.isNotNullAndEmpty(valor)) return valor;
		return defaultValue;
	}

	/**
	 * True when the key is stored, even with an empty value.
	 */
	public static synchronized boolean IsConfig(String clase, String codigo) {
		return readPair(clase, codigo).Exists;
	}

	public static synchronized Boolean SetConfig(String clase, String codigo, String valor) {
		boolean exists = readRow(clase, codigo) != null;

		gsGenericDataSource ds = new gsGenericDataSource(null);
		ds.setConnectionId(CONNECTION);
		ds.ActivateDataConnection();

		ContentValues values = new ContentValues();
		values.put("Valor", valor);
		Boolean result;
		if (exists) {
			result = ds.Modify(DataTable, values, "Clase = ? AND Codigo = ?", new String[]{clase, codigo});
		} else {
			values.put("Clase", clase);
			values.put("Codigo", codigo);
			result = ds.Insert(DataTable, values);
		}

		ds.CloseDataConnection();
		ds.Destroy();

		if (Boolean.TRUE.equals(result)) {
			setPair(clase, codigo, valor == null ? "" : valor, true);
			if (CAJA_CLASS.equals(clase)) {
				SharedPreferences backup = getCajaBackup();
				if (backup != null) backup.edit().putString(codigo, valor).apply();
			}
		}
		return result;
	}

	public static synchronized void DelConfig(String clase, String codigo) {
		gsGenericDataSource ds = new gsGenericDataSource(null);
		ds.setConnectionId(CONNECTION);
		ds.ActivateDataConnection();
		ds.Delete(DataTable, "Clase = ? AND Codigo = ?", new String[]{clase, codigo});
		ds.CloseDataConnection();
		ds.Destroy();

		if (CAJA_CLASS.equals(clase)) {
			SharedPreferences backup = getCajaBackup();
			if (backup != null) backup.edit().remove(codigo).apply();
		}
		setPair(clase, codigo, "", false);
	}

	/**
	 * Forgets the cached values, so the next reads come from the database.
	 */
	public static synchronized void Clear() {
		Pairs.clear();
	}

	/**
	 * Forgets the copy of the CAJA section kept outside the database.
	 */
	public static synchronized void ClearCajaBackup() {
		SharedPreferences backup = getCajaBackup();
		if (backup != null) backup.edit().clear().apply();
		for (int i = Pairs.size() - 1; i >= 0; i--) {
			if (CAJA_CLASS.equals(Pairs.get(i).Clase)) Pairs.remove(i);
		}
	}

	//endregion

	//region Terminal

	/**
	 * The code of this terminal (till), stored as CAJA/CAJA.
	 */
	public static String GetTerminal() {
		return GetConfig(CAJA_CLASS, "CAJA");
	}

	//endregion

	//region Licence properties

	public static synchronized void ClearAllLicenseProperties() {
		gsGenericDataSource ds = new gsGenericDataSource(null);
		ds.setConnectionId(CONNECTION);
		ds.ActivateDataConnection();
		ds.Delete(DataTable, "Clase = ?", new String[]{LICENSE_CLASS});
		ds.CloseDataConnection();
		ds.Destroy();

		for (int i = Pairs.size() - 1; i >= 0; i--) {
			if (LICENSE_CLASS.equals(Pairs.get(i).Clase)) Pairs.remove(i);
		}
	}

	public static void SetLicenseProperty(String property, String value) {
		SetConfig(LICENSE_CLASS, property, value);
	}

	private static String GetLicenseProperty(String property) {
		return GetConfig(LICENSE_CLASS, property);
	}

	/**
	 * A property is enabled when the licence server sent it as "S", "1" or "true".
	 */
	public static boolean IsLicensePropertyEnabled(String property) {
		String value = GetLicenseProperty(property);
		return pBasics.isEquals("S", value) || pBasics.isEquals("1", value) || "true".equalsIgnoreCase(value);
	}

	public static boolean CORE_GetDatabaseUpgrade() {
		return IsLicensePropertyEnabled("CORE_DATABASE_UPGRADE");
	}

	public static boolean CORE_GetAdvancedUpgrade() {
		return IsLicensePropertyEnabled("CORE_ADVANCED_UPGRADE");
	}

	public static boolean CORE_GetStocksUpgrade() {
		return IsLicensePropertyEnabled("CORE_STOCKS_UPGRADE");
	}

	public static boolean INTERFACES_IsGHotelEnabled() {
		return IsLicensePropertyEnabled("INTERFACES_GHOTEL");
	}

	//endregion

	//region Servers given by the licence (empty: the built-in ones)

	public static String GetCloudServer_Login() {
		return GetLicenseProperty("CLOUDSERVER_LOGIN");
	}

	public static String GetCloudServer_Enrollment() {
		return GetLicenseProperty("CLOUDSERVER_ENROLLMENT");
	}

	public static String GetCloudServer_Reporting() {
		return GetLicenseProperty("CLOUDSERVER_REPORTING");
	}

	public static String GetCloudServer_Accesories() {
		return GetLicenseProperty("CLOUDSERVER_ACCESORIES");
	}

	public static String GetCloudServer_Licenses() {
		return GetLicenseProperty("CLOUDSERVER_LICENSES");
	}

	public static String GetCloudServer_Notifications() {
		return GetLicenseProperty("CLOUDSERVER_NOTIFICATIONS");
	}

	/**
	 * Host of the chart image service used in the mailed reports (reached over https).
	 */
	public static String GetImageChartsServer() {
		return GetConfigWithDefault(LICENSE_CLASS, "IMAGECHARTSSERVER", "image-charts.com");
	}

	/**
	 * Sales web page for royal licences: empty for the general one, "disabled" for none.
	 */
	public static String GetRoyalSalesWebUsa() {
		return GetLicenseProperty("ROYALSALESWEB_USA");
	}

	public static String GetRoyalSalesWebNoUsa() {
		return GetLicenseProperty("ROYALSALESWEB_NOUSA");
	}

	//endregion

	//region Mail (SMTP) settings given by the licence

	public static String SMTP_GetServer() {
		return GetLicenseProperty("SMTP_SERVER");
	}

	public static String SMTP_GetPort() {
		return GetLicenseProperty("SMTP_PORT");
	}

	public static String SMTP_GetUser() {
		return GetLicenseProperty("SMTP_USER");
	}

	public static String SMTP_GetPasswd() {
		return GetLicenseProperty("SMTP_PASSWD");
	}

	public static String SMTP_GetFrom() {
		return GetLicenseProperty("SMTP_FROM");
	}

	public static boolean SMTP_GetStartTls() {
		return IsLicensePropertyEnabled("SMTP_STARTTLS");
	}

	/**
	 * True when mails go through the cloud notification service instead of the SMTP server.
	 */
	public static boolean SMTP_GetSendToNotifications() {
		return IsLicensePropertyEnabled("SMTP_SENDTONOTIFICATIONS");
	}

	//endregion
}
