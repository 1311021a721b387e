package com.zenvatix.siobase.data;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;

import java.util.ArrayList;

public class gsRegionData {
	
	static class Pair { 
		public String Region;
		public String Clave;
		public String Valor;
    } 
	
	/**
	 * Process-wide cache whose entries stay until the list is replaced.
	 */
	static ArrayList<Pair> Pairs = new ArrayList<Pair>();
	
	/**
	 * Default region until setSelectedRegion is called.
	 */
	private static String selectedRegion = "1";
	

	public static void setSelectedRegion(String selectedRegion) {
		gsRegionData.selectedRegion = selectedRegion;
		// Passes the same region to gsRegionDeviceData, so the two selections stay in step.
		gsRegionDeviceData.setSelectedRegion(selectedRegion);
	}

	public static String getSelectedRegion() {
		return selectedRegion;
	}

	
	private static boolean keyExists(String region, String clave){
		if (Pairs == null) {
			Pairs = new ArrayList<Pair>();			
		}
		for (int i = 0; i < Pairs.size(); i++) {
			if (pBasics.isEquals(region, Pairs.get(i).Region) && pBasics.isEquals(clave, Pairs.get(i).Clave)) {
				return true;
			}
		}
		return false;
	}


	private static String getKeyValue(String region, String clave){
		if (Pairs == null) {
			Pairs = new ArrayList<Pair>();			
		}
		for (int i = 0; i < Pairs.size(); i++) {
			if (pBasics.isEquals(region, Pairs.get(i).Region) && pBasics.isEquals(clave, Pairs.get(i).Clave)) {
				return Pairs.get(i).Valor;
			}
		}
		return "";
	}

	private static void setKeyValue(String region, String clave, String value){
		if (Pairs == null) {
			Pairs = new ArrayList<Pair>();			
		}
		for (int i = 0; i < Pairs.size(); i++) {
			// An existing pair is updated in place, so each region and key pair appears at most
			// once.
			if (pBasics.isEquals(region, Pairs.get(i).Region) && pBasics.isEquals(clave, Pairs.get(i).Clave)) {
				Pairs.get(i).Valor = value;
				return;
			}
		}
		Pair pair = new Pair();
		pair.Region = region;
		pair.Clave = clave;
		pair.Valor = value;
		Pairs.add(pair);
	}

	// escapa las comillas simples para usar el valor dentro de un literal SQL
	private static String escapeSql(String value){
		// A null value becomes the text "null", not SQL NULL. Example: a'b becomes a''b.
		return String.valueOf(value).replace("'", "''");
	}
	
		
	private static String GetConfig(String REGION,String KEY){
    	gsGenericDataSource dsConfig;

		String retVal = "";

		
		if (keyExists(REGION, KEY)) {
			return getKeyValue(REGION, KEY);
		} else {			
			// leemos configuracion 
			String query = "SELECT * FROM t0_Parametros where REGION = '" + escapeSql(REGION) + "' and CLAVE = '" + escapeSql(KEY) + "'";
	    	dsConfig = new gsGenericDataSource(null);
	    	dsConfig.setConnectionId("glo");
			dsConfig.setQuery(query);
			dsConfig.ActivateDataConnection();
			
			// A null cursor is treated like an empty result. retVal stays empty, so the wildcard
			// query below still runs.
			if (dsConfig.GetCursor() != null && dsConfig.GetCursor().getCount() > 0) {
				dsConfig.GetCursor().moveToFirst();
				retVal = dsConfig.GetCursor().getString("VALOR");
			}
		
			dsConfig.CloseDataConnection();
			dsConfig.Destroy();
			dsConfig = null;
		
			if (pBasics.isEquals(retVal, "") ) {
				// si no hemos encontrado nada hacemos una ultima pasada en los *
				
				query = "SELECT * FROM t0_Parametros where REGION = '*' and CLAVE = '" + escapeSql(KEY) + "'";
		    	dsConfig = new gsGenericDataSource(null);
		    	dsConfig.setConnectionId("glo");
				dsConfig.setQuery(query);
				dsConfig.ActivateDataConnection();
				
				if (dsConfig.GetCursor() != null &&  dsConfig.GetCursor().getCount() > 0) {
					dsConfig.GetCursor().moveToFirst();
					retVal = dsConfig.GetCursor().getString("VALOR");
				}
				
				dsConfig.CloseDataConnection();
				dsConfig.Destroy();
				dsConfig = null;
				
			}
			
			// Cached under the requested region, not '*', so later calls for this region and key
			// skip both queries.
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

		if ((pBasics.isEquals("NO_TRAINING",KEY)) &&
				(psCommon.currentPragma.PRAGMAKIND== pPragma.pragmaKindEnum.pulsa_cashr_market))
			return false;

		if ((pBasics.isEquals("NO_TRAINING",KEY)) &&
				(psCommon.currentPragma.PRAGMAKIND== pPragma.pragmaKindEnum.pulsa_cli_market))
			return false;

		if ((pBasics.isEquals("NO_TRAINING",KEY)) &&
				(psCommon.currentPragma.PRAGMAKIND== pPragma.pragmaKindEnum.pulsa_market))
			return false;


		// Uses selectedRegion as last set. Unlike the model lookup, this form does not re-read it
		// from configuration.
		if (pBasics.isEquals(GetConfig(selectedRegion, KEY), "S")){
    		return true;
    	} else {
    		return false;
    	}
    }

}
