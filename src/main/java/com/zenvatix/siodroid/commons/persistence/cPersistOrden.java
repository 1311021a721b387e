/*
 * Caches every row of tm_Orders in a static list sorted by Orden, with names translated for the
 * selected language, and answers lookups by code, name or position. Rows without a Color take one
 * from getStandardColor using their Orden value. Accessors build the cache lazily, and
 * getOrders(int) rebuilds it when the requested language changes, since Fill reads
 * mCurrentLanguage through getOrderNombreTranslated.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.database.Cursor;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;

import java.util.ArrayList;

public class cPersistOrden {

	public static class cOrden{
		public String codigo;
		public String nombre;
		public int orden;
		public int color;
		public String nombrecorto;

		public cOrden(){
				
		}
	}

	static ArrayList<cPersistOrden.cOrden> Ordenes; 
	private static int mCurrentLanguage = -1;	//If -1, no translation is applied


	public static void Initialize() {
		Ordenes = new ArrayList<cPersistOrden.cOrden>();
		
		Fill();
	}

	/**
	 * Keeps every row, with no content filter, clearing the existing list first.
	 */
	public static void Fill() {
		Cursor cur = null;
		
		
		if (Ordenes == null) Ordenes = new ArrayList<cOrden>();
		
		Ordenes.clear();
		
		gsGenericDataSource ds = new gsGenericDataSource(null);
		ds.setConnectionId("main");
		ds.setQuery("SELECT * from tm_Orders order by Orden");

		ds.ActivateDataConnection();
		cur = ds.GetCursor().getCursor();
		cur.moveToFirst();
		while (cur.isAfterLast() == false) {

			cOrden oOrden = new cOrden();
			
			oOrden.codigo = cur.getString(cur.getColumnIndex("Codigo"));
			oOrden.nombre = getOrderNombreTranslated(oOrden.codigo, cur.getString(cur.getColumnIndex("Nombre")));
			oOrden.orden = cur.getInt(cur.getColumnIndex("Orden"));
			
			// A stored Color, including 0, is used as is; only a null Color falls back to the
			// palette by Orden, so orders 1 and 17 share a colour.
			if (!cur.isNull(cur.getColumnIndex("Color"))) {
				oOrden.color = 0;
				oOrden.color = cur.getInt(cur.getColumnIndex("Color"));
			} else {
				oOrden.color = getStandardColor(oOrden.orden);
			}	
				
			oOrden.nombrecorto = cur.getString(cur.getColumnIndex("NombreCorto"));
			
			Ordenes.add(oOrden);

			cur.moveToNext();
		}
		cur.close();
		cur=null;
		
		ds.CloseDataConnection();
		ds.Destroy();
		ds = null;
	}
	
	/**
	 * Negative positions get a fixed colour. Others wrap by the palette size, so 17 % 16 = 1 selects
	 * the second entry.
	 */
	public static int getStandardColor(int Position){
		int result;
		
		int[] colors = { 
				 0xfff44336
				,0xff9c27b0
				,0xff3f51b5
				,0xff4caf50
				,0xffff9800
				,0xffe91e63
				,0xff673ab7
				,0xff2196f3
				,0xff03a9f4
				,0xff00bcd4
				,0xff009688
				,0xff8bc34a
				,0xffcddc39
				,0xffffeb3b
				,0xffffc107
				,0xffff5722
				};
		
		if (Position<0) result = 0xff795548;
		else {
			result = colors[Position % colors.length];
		}
		
		return result;
	}

	public static int getStandardColor_(int Position){
		int result;
		
		int[] colors = { 240116,48340,38536,4149685,5025616,2201331,9159498 };
		
		// Wraps by the seven entries: Position 9 gives 9 % 7 = 2, the third value.
		result = colors[Position % colors.length];
		
		return result;
	}
	
	/**
	 * Same rule as family names: -1 or the default language keeps tsNombre; any other selects the
	 * ORDN translation.
	 */
	public static String getOrderNombreTranslated(String tsCodigo, String tsNombre){
		if (cPersistOrden.mCurrentLanguage == -1) return tsNombre;
		
		final int mCurrentLanguageIso = cPersistOrden.mCurrentLanguage; 
		
		if (cTranslations.GetDefaultLanguageIso() == mCurrentLanguageIso) return tsNombre;
		else return cTranslations.GetTranslationForClassIso("ORDN", tsCodigo, mCurrentLanguageIso);
	}

	public static String getOrderNombreTranslatedTo(String tsCodigo, int tiRang){
		return cTranslations.GetTranslationForClassIso("ORDN", tsCodigo, tiRang); 
	}

	public static ArrayList<cOrden> getOrders(){
		if (Ordenes == null) Initialize();
		
		return Ordenes;
	}
	
	/**
	 * A changed tiRang reloads the whole list so names match the new language.
	 */
	public static ArrayList<cOrden> getOrders(int tiRang){
		if (Ordenes == null || cPersistOrden.mCurrentLanguage != tiRang) {
			cPersistOrden.mCurrentLanguage=tiRang;
			Initialize();
		}
			
		cPersistOrden.mCurrentLanguage=tiRang;
		
		return Ordenes;
	}
	
	public static int getLength(){
		int Result = 0;
		
		if (Ordenes == null) Initialize();

		if (Ordenes==null) Result = 0;
		else Result = Ordenes.size();
		
		return Result;
	}
	
	public static int getPosition(String codigo) {

		if (Ordenes == null) Initialize();

		if (Ordenes == null)
			return -1;
		
		for (int i = 0; i < Ordenes.size(); i++) {
			if (pBasics.isEquals(codigo,Ordenes.get(i).codigo))
				return i; 
		}
		return -1;
	}
	
	/**
	 * Compares against the possibly translated nombre, so results depend on the language loaded;
	 * returns the first match or -1.
	 */
	public static int getPositionByName(String nombre) {

		if (Ordenes == null) Initialize();

		if (Ordenes == null)
			return -1;
		
		for (int i = 0; i < Ordenes.size(); i++) {
			if (pBasics.isEquals(nombre,Ordenes.get(i).nombre))
				return i; 
		}
		return -1;
	}

	public static String getNombre(String codigo) {
		String Result="";
		
		int pos = getPosition(codigo);
		if (pos > -1) Result = Ordenes.get(pos).nombre;
		return Result;
	}

	/**
	 * No lazy load or bounds check: the cache must exist and pos must be in range.
	 */
	public  static String getCodigo(int pos) {
		return Ordenes.get(pos).codigo;
	}

	/**
	 * Returns the cached object itself, so changes to its fields show in the shared list.
	 */
	public  static cOrden getOrderByPosition(int pos) {
		return Ordenes.get(pos);
	}

}
