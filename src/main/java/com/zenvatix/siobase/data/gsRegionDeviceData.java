/*
 * Reads per-region, per-device settings from table t0_Parametros over the "dev" connection and
 * caches each answer in a static list of Pair. GetConfig tries the exact region first and falls
 * back to region '*'; the result, including an empty string when neither row exists, is stored so
 * later calls for the same pair skip the database. GetConfigBoolean treats only "S" as true.
 */
package com.zenvatix.siobase.data;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;

import java.util.ArrayList;

public class gsRegionDeviceData {
	
	/**
	 * Returned by getSelectedModelo and used by the one-argument GetConfigBoolean; changing it
	 * clears no cached values, since those are keyed by region.
	 */
	private static String selectedRegion = "1";
	
	public static void setSelectedRegion(String region) {
		selectedRegion = region;
	}
	
	public static String getSelectedModelo() {
		return selectedRegion;
	}
	
	/**
	 * Searched linearly on every lookup; the shown code never removes entries, so the cache lives
	 * for the whole process.
	 */
	static ArrayList<Pair> Pairs = new ArrayList<Pair>(); 
	
	private static boolean keyExists(String pRegion, String pDispositivo) {
		if(Pairs == null)
			Pairs = new ArrayList<gsRegionDeviceData.Pair>();
		for(int i = 0; i < Pairs.size(); i++) {
			if(pBasics.isEquals(pRegion, Pairs.get(i).Region) && pBasics.isEquals(pDispositivo, Pairs.get(i).Dispositivo)) {
				return true;
			}
		}
		return false;
	}
	
	private static String getKeyValue(String pRegion, String pDispositivo) {
		if(Pairs == null)
			Pairs = new ArrayList<gsRegionDeviceData.Pair>();
		for(int i = 0; i < Pairs.size(); i++) {
			if(pBasics.isEquals(pRegion, Pairs.get(i).Region) && pBasics.isEquals(pDispositivo, Pairs.get(i).Dispositivo)) {
				return Pairs.get(i).Valor;
			}
		}
		return "";
	}
	
	/**
	 * Updates the value in place when the pair exists and appends otherwise, so each region and
	 * device pair appears at most once.
	 */
	private static void setKeyValue(String pRegion, String pDispositivo, String value) {
		if(Pairs == null)
			Pairs = new ArrayList<gsRegionDeviceData.Pair>();
		for(int i = 0; i < Pairs.size(); i++) {
			if(pBasics.isEquals(pRegion, Pairs.get(i).Region) && pBasics.isEquals(pDispositivo, Pairs.get(i).Dispositivo)) {
				Pairs.get(i).Valor = value;
				return;
			}
		}
		Pair vPair = new Pair();
		vPair.Region = pRegion;
		vPair.Dispositivo = pDispositivo;
		vPair.Valor = value; 
		Pairs.add(vPair);
	}
	
	// Duplica las comillas simples para que el valor no rompa la consulta
	private static String escapeSql(String pValue) {
		// Example: O'Brien becomes O''Brien, which SQL reads back as one quote inside the literal.
		return pValue == null ? null : pValue.replace("'", "''");
	}
	
	private static String GetConfig(String pRegion, String pDispositivo) {
		// A cached empty string also counts as found, so a setting missing from the table is not
		// queried again.
		if(keyExists(pRegion, pDispositivo))
			return getKeyValue(pRegion, pDispositivo);
		
		// Primero busco los parametros para la region especificada
		String vQ = "SELECT * FROM t0_Parametros where REGION = '" + escapeSql(pRegion) + "' and DISPOSITIVO = '" + escapeSql(pDispositivo) + "'";
		
		gsGenericDataSource vDS = new gsGenericDataSource(null);
		vDS.setConnectionId("dev");
		vDS.setQuery(vQ);
		vDS.ActivateDataConnection();
		
		String vResultado = "";
		// No matching row leaves vResultado empty, which triggers the '*' lookup below.
		if(vDS.GetCursor().getCount() <= 0) {
			vResultado = "";
		}else{
			vDS.GetCursor().moveToFirst();
			// When several rows match, only the first row's VALOR is used.
			vResultado = vDS.GetCursor().getString("VALOR");
		}
		
		vDS.CloseDataConnection();
		vDS.Destroy();
		
		// Si no encuentro nada...busco los parametros genericos (asterisco)
		if(pBasics.isEquals(vResultado, "")) {
			vQ = "SELECT * FROM t0_Parametros where REGION = '*' and DISPOSITIVO = '" + escapeSql(pDispositivo) + "'";
			
			vDS = new gsGenericDataSource(null);
			vDS.setConnectionId("dev");
			vDS.setQuery(vQ);
			vDS.ActivateDataConnection();

			vResultado = "";
			if(vDS.GetCursor().getCount() > 0) {
				vDS.GetCursor().moveToFirst();
				vResultado = vDS.GetCursor().getString("VALOR");
			}
			vDS.CloseDataConnection();
			vDS.Destroy();
		}
		
		// Stored under the requested region, not '*': region "1" that falls back to '*' caches the
		// '*' value under ("1", device).
		setKeyValue(pRegion, pDispositivo, vResultado);
		
		return vResultado;
	}
	
	public static boolean GetConfigBoolean(String pRegion, String pDispositivo) {
		// Example: a stored "S" gives true, while "N" or an empty result gives false.
		if(pBasics.isEquals(GetConfig(pRegion, pDispositivo), "S"))
			return true;
		else
			return false;
	}
	
	public static boolean GetConfigBoolean(String pDispositivo) {
		if(pBasics.isEquals(GetConfig(selectedRegion, pDispositivo), "S"))
			return true;
		else
			return false;
	}
	
	static class Pair {
		public String Region;
		public String Dispositivo;
		public String Valor;
	}
}
