/*
 * Looks up per-model configuration values from the t0_ParametrosModelo table on the glo connection
 * and caches them in a static list. GetConfig checks the cache first, then queries the given
 * model, then falls back to model '*'. It caches whatever it found, an empty result included,
 * under the model and key asked for. The public GetConfigBoolean methods return true only when the
 * value equals "S"; the one-argument form first reloads the selected model from gsConfigData.
 */
package com.zenvatix.siobase.data;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;

import java.util.ArrayList;

public class gsModeloData {
	
	static class Pair { 
		public String Modelo;
		public String Clave;
		public String Valor;
    } 
	
	/**
	 * Shared by all callers, and no entry is ever removed, so a database change is seen only for
	 * keys not yet looked up.
	 */
	static ArrayList<Pair> Pairs = new ArrayList<Pair>();
	
	/**
	 * Default model until setSelectedModelo is called.
	 */
	private static String selectedModelo = "1";
	

	public static void setSelectedModelo(String selectedModelo) {
		gsModeloData.selectedModelo = selectedModelo;
	}

	public static String getSelectedModelo() {
		return selectedModelo;
	}

	
	/**
	 * Linear scan over Pairs. The null guard here and in the two helpers below recreates the list
	 * if Pairs was set to null.
	 */
	private static boolean keyExists(String modelo, String clave){
		if (Pairs == null) {
			Pairs = new ArrayList<Pair>();			
		}
		for (int i = 0; i < Pairs.size(); i++) {
			if (pBasics.isEquals(modelo, Pairs.get(i).Modelo) && pBasics.isEquals(clave, Pairs.get(i).Clave)) {
				return true;
			}
		}
		return false;
	}


	private static String getKeyValue(String modelo, String clave){
		if (Pairs == null) {
			Pairs = new ArrayList<Pair>();			
		}
		for (int i = 0; i < Pairs.size(); i++) {
			if (pBasics.isEquals(modelo, Pairs.get(i).Modelo) && pBasics.isEquals(clave, Pairs.get(i).Clave)) {
				return Pairs.get(i).Valor;
			}
		}
		return "";
	}

	private static void setKeyValue(String modelo, String clave, String value){
		if (Pairs == null) {
			Pairs = new ArrayList<Pair>();			
		}
		for (int i = 0; i < Pairs.size(); i++) {
			if (pBasics.isEquals(modelo, Pairs.get(i).Modelo) && pBasics.isEquals(clave, Pairs.get(i).Clave)) {
				Pairs.get(i).Valor = value;
				return;
			}
		}
		Pair pair = new Pair();
		pair.Modelo = modelo;
		pair.Clave = clave;
		pair.Valor = value;
		Pairs.add(pair);
	}

	// escapa las comillas simples para usar el valor dentro de un literal SQL
	private static String escapeSql(String value){
		// String.valueOf turns null into the text "null", so a null model or key is searched as
		// that literal. Example: a'b becomes a''b.
		return String.valueOf(value).replace("'", "''");
	}
	
		
	private static String GetConfig(String REGION,String KEY){
    	gsGenericDataSource dsConfig;

		String retVal = "";

		
		// A cached empty string also counts as found, so a key missing from both queries is not
		// queried again.
		if (keyExists(REGION, KEY)) {
			return getKeyValue(REGION, KEY);
		} else {			
			// leemos configuracion 
			String query = "SELECT * FROM t0_ParametrosModelo where MODELO = '" + escapeSql(REGION) + "' and CLAVE = '" + escapeSql(KEY) + "'";
	    	dsConfig = new gsGenericDataSource(null);
	    	dsConfig.setConnectionId("glo");
			dsConfig.setQuery(query);
			dsConfig.ActivateDataConnection();
			
			if (dsConfig.GetCursor().getCount() > 0) {
				dsConfig.GetCursor().moveToFirst();
				retVal = dsConfig.GetCursor().getString("VALOR");
			}
		
			dsConfig.CloseDataConnection();
			dsConfig.Destroy();
			dsConfig = null;
			
			// An empty VALOR and a missing row are treated alike, and both trigger the wildcard
			// query.
			if (pBasics.isEquals(retVal, "")) {
				// si no hemos encontrado nada hacemos una ultima pasada en los *
				
				query = "SELECT * FROM t0_ParametrosModelo where MODELO = '*' and CLAVE = '" + escapeSql(KEY) + "'";
		    	dsConfig = new gsGenericDataSource(null);
		    	dsConfig.setConnectionId("glo");
				dsConfig.setQuery(query);
				dsConfig.ActivateDataConnection();
				
				if (dsConfig.GetCursor().getCount() > 0) {
					dsConfig.GetCursor().moveToFirst();
					retVal = dsConfig.GetCursor().getString("VALOR");
				}
				
				dsConfig.CloseDataConnection();
				dsConfig.Destroy();
				dsConfig = null;
				
			}
			
			setKeyValue(REGION, KEY, retVal);
			
			return retVal;
		}
    }
    
    public static boolean GetConfigBoolean(String REGION,String KEY){
    	if (pBasics.isEquals(GetConfig(REGION, KEY), "S")){
    		return true;
    	} else {
    		return false;
    	}
    }

	public static boolean GetConfigBoolean(String KEY){
		// The selected model is re-read from gsConfigData on every call, so this form follows the
		// current CLNT MODELO setting.
		setSelectedModelo(gsConfigData.GetConfig("CLNT", "MODELO"));
		if (pBasics.isEquals(GetConfig(selectedModelo, KEY), "S")){
			return true;
		} else {
			return false;
		}
	}


}
