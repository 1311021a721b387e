/*
 * Resolves the name of a payment method code, reading tm_MediosPago for language -1 or the default
 * language and the MPAG translation class otherwise.
 */
package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class cPersistMediosPago {

	public static String GetMedioNombre(String Codigo, int Language){
		if (Language == -1 || Language == cTranslations.GetDefaultLanguageIso()) {
			return GetMedioNombreInteral(Codigo);
		}else return cTranslations.GetTranslationForClassIso("MPAG", Codigo, Language);
	}

	/**
	 * Returns null when no row matches or the read throws, as the exception is swallowed; only the
	 * first row is used.
	 */
	public static String GetMedioNombreInteral(String Codigo) {
		String Result = null;

		gsGenericDataSource ds = new gsGenericDataSource(null);
		ds.setConnectionId("main");
		ds.setQuery("SELECT Nombre FROM tm_MediosPago where Codigo = '" + escapeSql(Codigo) + "'");

		ds.ActivateDataConnection();

		try{
			if (ds.GetCursor().getCount() > 0) {
				ds.GetCursor().moveToFirst();
				Result = ds.GetCursor().getString(0);
			}
		}catch(Exception ef){

		}
		ds.CloseDataConnection();
		ds.Destroy();
		ds = null;

		return Result;
	}

	//Doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value){
		if (value == null) return null;
		return value.replace("'", "''");
	}
	
}
