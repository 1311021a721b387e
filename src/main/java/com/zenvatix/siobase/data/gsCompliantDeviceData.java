package com.zenvatix.siobase.data;

import android.database.Cursor;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.data.database.gsGenericDataConnection;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;

import java.util.ArrayList;

/**
 * Which device models each compliant (integrated) hardware allows, from t0_ParametrosCompliant
 * (COMPLIANT, DISPOSITIVO, VALOR) of the devices database. COMPLIANT is the name of the
 * pCompliant.InternalDeviceEnum value; the '*' rows hold the general answer. Answers are cached.
 */
public class gsCompliantDeviceData {

	static class Pair {
		public String Compliant;
		public String Dispositivo;
		public String Valor;
	}

	static ArrayList<Pair> Pairs = new ArrayList<Pair>();

	private static Pair findPair(String pCompliantId, String pDispositivo) {
		for (Pair p : Pairs) {
			if (pBasics.isEquals(pCompliantId, p.Compliant) && pBasics.isEquals(pDispositivo, p.Dispositivo)) return p;
		}
		return null;
	}

	private static String readValor(String pCompliantId, String pDispositivo) {
		String valor = "";
		if (gsGenericDataConnections.DataConnections == null) return valor;
		for (gsGenericDataConnection item : gsGenericDataConnections.DataConnections) {
			if (pBasics.isEquals(item.DatabaseName, "dev")) {
				if (!item.IsConnectionOpened) item.OpenDataConnection();
				Cursor c = gsGenericDataConnection.rawQuery(item.Database,
						"SELECT VALOR FROM t0_ParametrosCompliant WHERE COMPLIANT = ? AND DISPOSITIVO = ?",
						new String[]{pCompliantId, pDispositivo});
				if (c != null) {
					if (c.moveToFirst() && !c.isNull(0)) valor = c.getString(0);
					c.close();
				}
				break;
			}
		}
		return valor;
	}

	/**
	 * A row for the given hardware wins; when it is missing or empty the '*' row is used.
	 */
	private static String GetConfig(String pCompliantId, String pDispositivo) {
		Pair p = findPair(pCompliantId, pDispositivo);
		if (p != null) return p.Valor;

		String valor = readValor(pCompliantId, pDispositivo);
		if (pBasics.isEquals(valor, "")) valor = readValor("*", pDispositivo);

		p = new Pair();
		p.Compliant = pCompliantId;
		p.Dispositivo = pDispositivo;
		p.Valor = valor;
		Pairs.add(p);
		return valor;
	}

	public static synchronized boolean GetConfigBoolean(String pCompliantId, String pDispositivo) {
		return pBasics.isEquals(GetConfig(pCompliantId, pDispositivo), "S");
	}

	/**
	 * For the hardware this program runs on.
	 */
	public static synchronized boolean GetConfigBoolean(String pDispositivo) {
		return GetConfigBoolean(pCompliant.getDeviceIdentifier().name(), pDispositivo);
	}
}
