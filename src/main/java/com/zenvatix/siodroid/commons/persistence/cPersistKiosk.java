/*
 * Stores and reads kiosk settings in t0_Kiosk. Row Codigo '1' holds the banner image plus the
 * extra parameters as JSON in InfoExtra, and row '2' holds the background image. saveParameters
 * empties the table and writes both rows again, and getDefinedImages and getDefinedParams read
 * them back. The payment method list and the dark theme flag call getDefinedParams again each
 * time, with no caching.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;

import java.util.ArrayList;

public class cPersistKiosk {

	/**
	 * Raw bytes from the Imagen column; a field stays null when its row or blob is absent.
	 */
	public static class cKioskImages {
		public byte[] background;
		public byte[] banner;
	}

	/**
	 * Stored as Gson JSON in InfoExtra; the initial values here are returned as they stand when
	 * nothing is stored.
	 */
	public static class cKioskExtraParams {
		public String cobroenbarra = "N";
		public String[] mediospago;
		public String[] tiposservicio;
		/**
		 * IsDarkTheme treats only "O" as dark, so this default "C" is not dark.
		 */
		public String darktheme = "C";
	}

	private static boolean initialized;

	public static cKioskImages getDefinedImages() {
		cKioskImages res = new cKioskImages();

		gsGenericDataSource ds = new gsGenericDataSource(null);
		ds.setConnectionId("main");
		ds.setQuery("SELECT * FROM t0_Kiosk where Codigo='1'");
		
		ds.ActivateDataConnection();

		// Each row is read on its own connection; a missing row or a failed read leaves that field
		// null.
		if (ds.GetCursor() != null && ds.GetCursor().getCount() > 0) {
			ds.GetCursor().moveToFirst();
			try {
				res.banner = ds.GetCursor().getBlob("Imagen");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		ds.CloseDataConnection();
		ds.Destroy();
		ds = null;


		ds = new gsGenericDataSource(null);
		ds.setConnectionId("main");
		ds.setQuery("SELECT * FROM t0_Kiosk where Codigo='2'");

		ds.ActivateDataConnection();

		if (ds.GetCursor() != null && ds.GetCursor().getCount() > 0) {
			ds.GetCursor().moveToFirst();
			try {
				res.background = ds.GetCursor().getBlob("Imagen");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		ds.CloseDataConnection();
		ds.Destroy();
		ds = null;

		return res;

	}

	/**
	 * Returns the default instance when the row or its InfoExtra is missing, and also when parsing
	 * throws, because the exception is swallowed before res is replaced.
	 */
	public static cKioskExtraParams getDefinedParams(){
		cKioskExtraParams res = new cKioskExtraParams();

		gsGenericDataSource ds = new gsGenericDataSource(null);
		ds.setConnectionId("main");
		ds.setQuery("SELECT * FROM t0_Kiosk where Codigo='1'");

		ds.ActivateDataConnection();

		if (ds.GetCursor() != null && ds.GetCursor().getCount() > 0) {
			ds.GetCursor().moveToFirst();
			try {
				String jvalue = ds.GetCursor().getString("InfoExtra");

				if (pBasics.isNotNullAndEmpty(jvalue)){
					Gson gson = new GsonBuilder().create();
					res = gson.fromJson(jvalue,cKioskExtraParams.class);
				}
			} catch (Exception e) {
			}
		}

		ds.CloseDataConnection();
		ds.Destroy();
		ds = null;

		return res;

	}

	/**
	 * Clear runs on its own connection before the inserts. With null imagenes both rows are still
	 * written without Imagen; with null extras row '1' gets no InfoExtra.
	 */
	public static void saveParameters(cKioskImages imagenes, cKioskExtraParams extras){
		gsGenericDataSource ds = new gsGenericDataSource(null);
		ds.setConnectionId("main");

		ds.ActivateDataConnection();
		ds.Clear("t0_Kiosk");
		ds.CloseDataConnection();
		ds.Destroy();
		ds = null;

		ds = new gsGenericDataSource(null);
		ds.setConnectionId("main");

		ds.ActivateDataConnection();

		ContentValues info = new ContentValues();

		info.put("Codigo","1");

		if (imagenes!=null) info.put("Imagen", imagenes.banner);
		
		if (extras!=null) {
			Gson gson = new GsonBuilder().create();
			info.put("InfoExtra", gson.toJson(extras, cKioskExtraParams.class));
		}

		ds.Insert("t0_Kiosk", info);

		info = new ContentValues();

		info.put("Codigo","2");

		if (imagenes!=null) info.put("Imagen", imagenes.background);

		ds.Insert("t0_Kiosk", info);

		ds.CloseDataConnection();
		ds.Destroy();
		ds = null;
	}

	/**
	 * Joins one comparison per configured code with " or "; example {"01","02"} gives Codigo =
	 * '01' or Codigo = '02'. Returns "" when none are configured.
	 */
	private static String ComposeFilter(){
		String Result = "";

		cKioskExtraParams p = getDefinedParams();
		if (p != null) {
			if (p.mediospago != null){
				for (String sMedioPago : p.mediospago) {
					if (pBasics.isNotNullAndEmpty(Result)) Result = Result + " or ";
					Result = Result + "Codigo = '" + escapeSql(sMedioPago) + "'"; 
				}
			}
		}

		return Result;

	}

	/**
	 * Returns an empty array without querying when no codes are configured; otherwise only codes
	 * with state A in tm_MediosPago. A read error is swallowed and keeps the codes collected so
	 * far.
	 */
	public static String[] GetMediosPago(){
		String Result[] = {};

		String filtro = ComposeFilter();
		if (!pBasics.isNotNullAndEmpty(filtro)) return Result;

		ArrayList<String> resultado = new ArrayList<String>();

		gsGenericDataSource ds = new gsGenericDataSource(null);
		ds.setConnectionId("main");
		// Parentheses keep the ORs of the filter from binding against the Estado condition.
		ds.setQuery("SELECT Codigo FROM tm_MediosPago where Estado = 'A' and (" + filtro + ")");

		ds.ActivateDataConnection();

		try{
			if (ds.GetCursor().getCount() > 0) {
				ds.GetCursor().moveToFirst();
				while (!ds.GetCursor().getCursor().isAfterLast()){
					resultado.add(ds.GetCursor().getString(0));
					ds.GetCursor().moveToNext();
				}
			}
		}catch(Exception ef){

		}
		ds.CloseDataConnection();
		ds.Destroy();
		ds = null;

		Result = new String[resultado.size()];
		Result = resultado.toArray(Result);

		return Result;

	}

	public static boolean IsDarkTheme(){
		cKioskExtraParams p = getDefinedParams();
		return p!=null && pBasics.isEquals("O", p.darktheme);
	}

	//Doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value){
		if (value == null) return null;
		return value.replace("'", "''");
	}

}
