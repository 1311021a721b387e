/*
 * Returns a tariff's name from tm_Tarifas by its code, embedding the code as an escaped SQL
 * literal, or an empty string when no row matches.
 */
package com.zenvatix.siodroid.database;

import android.database.Cursor;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class cDBTarifas {

	// Doubles single quotes so a value can be embedded in a quoted SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	public static String getNombreTarifa(String codigo) { 
		String tname = "";
		
		gsGenericDataSource dsFinder = new gsGenericDataSource(null);
		dsFinder.setConnectionId("main");
		
		String ss = "SELECT * FROM tm_Tarifas where Codigo ='"+escapeSql(codigo)+"'";
		dsFinder.setQuery(ss);
		dsFinder.ActivateDataConnection();
		
		Cursor cursor = dsFinder.GetCursor().getCursor();
		cursor.moveToFirst();

		// The count check matters because on an empty cursor moveToFirst finds no row, so reading
		// a column there would fail.
		if(cursor.getCount()>0) tname = cursor.getString(cursor.getColumnIndex("Nombre"));
		
		cursor.close();
		dsFinder.CloseDataConnection();
		dsFinder.Destroy();
		
		return tname;
	}
}
