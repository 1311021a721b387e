/*
 * Static helpers over the "main" connection that read and write the language table
 * t0_IdiomasTextos and two translation tables, tm_Traducciones and tm_TraduccionesPad, which share
 * the same layout. Every method opens its own gsGenericDataSource in a fixed order: set the
 * connection id, set any query, activate, read the cursor or delete or insert, then close and
 * destroy. No state is kept between calls, so each call sees the tables as they are right then.
 * Languages are known by the internal Codigo, where 0 marks the default, and by IdiomaRef, which
 * the Iso methods take. The Iso-based lookups turn IdiomaRef into Codigo through
 * GetLanguageFromIso before they query translations.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;

import java.util.ArrayList;

public class cTranslations {
	/**
	 * Turns the value into a quoted SQL literal with embedded quotes doubled, so O'Neil becomes
	 * 'O''Neil'; String.valueOf first turns a null into the text "null", which then matches the
	 * same "null" keys that the setters write through String.valueOf.
	 */
	private static String quoteValue(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Counts the languages whose Estado is 'A', the default one included; it returns 0 when the
	 * query gives no row or a null count.
	 */
	public static int GetCount() {
		int result = 0;
		gsGenericDataSource gDs = new gsGenericDataSource(null);
		gDs.setConnectionId("main");
		gDs.setQuery("SELECT count(*) FROM t0_IdiomasTextos where Estado = 'A'");
		gDs.ActivateDataConnection();
		if (gDs.GetCursor().getCount() > 0){
			gDs.GetCursor().moveToFirst();
			if (!gDs.GetCursor().isNull(0))
				result = gDs.GetCursor().getInt(0);
		}
		gDs.CloseDataConnection();
		gDs.Destroy();

		return result;
	}
	
	/**
	 * Reads the Imagen blob of the row with Codigo 0, the lowest Orden first if there are several,
	 * and decodes it through pImage with the shared psCommon context; it returns null when there
	 * is no such row or the blob is null.
	 */
	public static Drawable GetDefaultLanguageFlag() {
		Drawable result = null;
		gsGenericDataSource gDs = new gsGenericDataSource(null);
		gDs.setConnectionId("main");
		gDs.setQuery("SELECT * FROM t0_IdiomasTextos where Codigo = 0 order by Orden asc");
		gDs.ActivateDataConnection();
		if (gDs.GetCursor().getCount() > 0){
			gDs.GetCursor().moveToFirst();
			if (!gDs.GetCursor().isNull("Imagen"))
				result = pImage.GetImagefromBytes(gDs.GetCursor().getBlob("Imagen"), psCommon.context);
		}
		gDs.CloseDataConnection();
		gDs.Destroy();

		return result;
	}

	/**
	 * Returns the IdiomaRef of the default row chosen as in GetDefaultLanguageFlag, or -1 when
	 * there is no default row or its IdiomaRef is null.
	 */
	public static int GetDefaultLanguageIso() {
		int result = -1;
		gsGenericDataSource gDs = new gsGenericDataSource(null);
		gDs.setConnectionId("main");
		gDs.setQuery("SELECT * FROM t0_IdiomasTextos where Codigo = 0 order by Orden asc");
		gDs.ActivateDataConnection();
		if (gDs.GetCursor().getCount() > 0){
			gDs.GetCursor().moveToFirst();
			if (!gDs.GetCursor().isNull("IdiomaRef"))
				result = gDs.GetCursor().getInt("IdiomaRef");
		}
		gDs.CloseDataConnection();
		gDs.Destroy();

		return result;
	}

	/**
	 * The position counts only the active, non-default languages ordered by Orden, so idx 0 is the
	 * first such language and not the default; the three AtPos methods share this query, so the
	 * same idx gives the flag, code and IdiomaRef of one row.
	 */
	public static Drawable GetLanguageFlagAtPos(int idx) {
		Drawable result = null;
		gsGenericDataSource gDs = new gsGenericDataSource(null);
		gDs.setConnectionId("main");
		gDs.setQuery("SELECT * FROM t0_IdiomasTextos where Codigo <> 0 and Estado = 'A' order by Orden asc");
		gDs.ActivateDataConnection();
		if (gDs.GetCursor().getCount() > 0){
			gDs.GetCursor().moveToPosition(idx);
			if (!gDs.GetCursor().isNull("Imagen"))
				result = pImage.GetImagefromBytes(gDs.GetCursor().getBlob("Imagen"), psCommon.context);
		}
		gDs.CloseDataConnection();
		gDs.Destroy();

		return result;
	}

	/**
	 * Returns the Codigo at position idx in the list described above, or 0 when the list is empty
	 * or the column is null; 0 is also the code of the default language.
	 */
	public static int GetLanguageCodeAtPos(int idx) {
		int result = 0;
		gsGenericDataSource gDs = new gsGenericDataSource(null);
		gDs.setConnectionId("main");
		gDs.setQuery("SELECT * FROM t0_IdiomasTextos where Codigo <> 0 and Estado = 'A' order by Orden asc");
		gDs.ActivateDataConnection();
		if (gDs.GetCursor().getCount() > 0){
			gDs.GetCursor().moveToPosition(idx);
			if (!gDs.GetCursor().isNull("Codigo"))
				result = gDs.GetCursor().getInt("Codigo");
		}
		gDs.CloseDataConnection();
		gDs.Destroy();

		return result;
	}

	/**
	 * Same position list as the two methods above, returning IdiomaRef, with 0 when nothing is
	 * found.
	 */
	public static int GetLanguageIsoAtPos(int idx) {
		int result = 0;
		gsGenericDataSource gDs = new gsGenericDataSource(null);
		gDs.setConnectionId("main");
		gDs.setQuery("SELECT * FROM t0_IdiomasTextos where Codigo <> 0 and Estado = 'A' order by Orden asc");
		gDs.ActivateDataConnection();
		if (gDs.GetCursor().getCount() > 0){
			gDs.GetCursor().moveToPosition(idx);
			if (!gDs.GetCursor().isNull("IdiomaRef"))
				result = gDs.GetCursor().getInt("IdiomaRef");
		}
		gDs.CloseDataConnection();
		gDs.Destroy();

		return result;
	}

	/**
	 * Maps an IdiomaRef to its Codigo, taking the row with the lowest Orden if several share it;
	 * -1 means not found, and the Iso-based translation getters check for exactly that value. The
	 * int is joined straight into the SQL as a number.
	 */
	public static int GetLanguageFromIso(int iso) {
		int result = -1;
		gsGenericDataSource gDs = new gsGenericDataSource(null);
		gDs.setConnectionId("main");
		gDs.setQuery("SELECT * FROM t0_IdiomasTextos where IdiomaRef = " + iso + " order by Orden asc");
		gDs.ActivateDataConnection();
		// Unlike the other readers, this one checks for a null cursor before counting rows, and
		// then returns -1.
		if (gDs.GetCursor() != null && gDs.GetCursor().getCount() > 0){
			gDs.GetCursor().moveToFirst();
			if (!gDs.GetCursor().isNull("Codigo"))
				result = gDs.GetCursor().getInt("Codigo");
		}
		gDs.CloseDataConnection();
		gDs.Destroy();

		return result;
	}

	/**
	 * Two steps: the IdiomaRef is first resolved to Codigo, then tm_Traducciones is searched by
	 * class, code and that Codigo. For example, if IdiomaRef 5 maps to Codigo 3, the text of the
	 * row with trIdioma 3 is returned. An empty string means either an unknown IdiomaRef or no
	 * translation.
	 */
	public static String GetTranslationForClassIso(String trClase, String trCodigo, int trIso) {
		String result = "";
		int trIdioma = GetLanguageFromIso(trIso);
		if (trIdioma == -1) return result;
		
		gsGenericDataSource gDs = new gsGenericDataSource(null);
		gDs.setConnectionId("main");
		gDs.setQuery("SELECT * FROM tm_Traducciones where trClase = " + quoteValue(trClase) + " and trCodigo = " + quoteValue(trCodigo) + " and trIdioma = " + trIdioma);
		gDs.ActivateDataConnection();
		if (gDs.GetCursor().getCount() > 0){
			gDs.GetCursor().moveToFirst();
			result = gDs.GetCursor().getString("Descripcion");
		}
		gDs.CloseDataConnection();
		gDs.Destroy();

		return result;
	}

	/**
	 * Same as GetTranslationForClassIso but reads tm_TraduccionesPad.
	 */
	public static String GetTranslationPadForClassIso(String trClase, String trCodigo, int trIso) {
		String result = "";
		int trIdioma = GetLanguageFromIso(trIso);
		if (trIdioma == -1) return result;
		
		gsGenericDataSource gDs = new gsGenericDataSource(null);
		gDs.setConnectionId("main");
		gDs.setQuery("SELECT * FROM tm_TraduccionesPad where trClase = " + quoteValue(trClase) + " and trCodigo = " + quoteValue(trCodigo) + " and trIdioma = " + trIdioma);
		gDs.ActivateDataConnection();
		if (gDs.GetCursor().getCount() > 0){
			gDs.GetCursor().moveToFirst();
			result = gDs.GetCursor().getString("Descripcion");
		}
		gDs.CloseDataConnection();
		gDs.Destroy();

		return result;
	}

	/**
	 * Takes the internal Codigo directly, with no IdiomaRef lookup, and returns "" when no row
	 * matches; if several rows match, the first row the cursor gives is used.
	 */
	public static String GetTranslationForClassCode(String trClase, String trCodigo, int trIdioma) {
		String result = "";
		
		gsGenericDataSource gDs = new gsGenericDataSource(null);
		gDs.setConnectionId("main");
		gDs.setQuery("SELECT * FROM tm_Traducciones where trClase = " + quoteValue(trClase) + " and trCodigo = " + quoteValue(trCodigo) + " and trIdioma = " + trIdioma);
		gDs.ActivateDataConnection();
		if (gDs.GetCursor().getCount() > 0){
			gDs.GetCursor().moveToFirst();
			result = gDs.GetCursor().getString("Descripcion");
		}
		gDs.CloseDataConnection();
		gDs.Destroy();

		return result;
	}

	/**
	 * Same as GetTranslationForClassCode but reads tm_TraduccionesPad.
	 */
	public static String GetTranslationPadForClassCode(String trClase, String trCodigo, int trIdioma) {
		String result = "";
		
		gsGenericDataSource gDs = new gsGenericDataSource(null);
		gDs.setConnectionId("main");
		gDs.setQuery("SELECT * FROM tm_TraduccionesPad where trClase = " + quoteValue(trClase) + " and trCodigo = " + quoteValue(trCodigo) + " and trIdioma = " + trIdioma);
		gDs.ActivateDataConnection();
		if (gDs.GetCursor().getCount() > 0){
			gDs.GetCursor().moveToFirst();
			result = gDs.GetCursor().getString("Descripcion");
		}
		gDs.CloseDataConnection();
		gDs.Destroy();

		return result;
	}

	/**
	 * Replaces the text for one class, code and language: the delete runs before the insert, so
	 * repeated calls leave one row for that key from this method rather than adding more.
	 */
	public static void SetTranslationForClassCode(String trClase, String trCodigo, int trIdioma, String Description) {
		gsGenericDataSource gDs = new gsGenericDataSource(null);
		gDs.setConnectionId("main");

		gDs.ActivateDataConnection();

		// Class and code go in as bound arguments and the int language is joined into the clause;
		// String.valueOf writes a null key as "null", the same value the readers' quoteValue
		// searches for.
		gDs.Delete("tm_Traducciones", "trClase = ? and trCodigo = ? and trIdioma = " + trIdioma, new String[]{String.valueOf(trClase), String.valueOf(trCodigo)});

		ContentValues cv = new ContentValues();
		cv.put("trClase",trClase);
		cv.put("trCodigo",trCodigo);
		cv.put("trIdioma",trIdioma);
		cv.put("Descripcion",Description);

		gDs.Insert("tm_Traducciones", cv);
		
		gDs.CloseDataConnection();
		gDs.Destroy();

	}

	/**
	 * Same replace-by-delete-and-insert as SetTranslationForClassCode, on tm_TraduccionesPad.
	 */
	public static void SetTranslationPadForClassCode(String trClase, String trCodigo, int trIdioma, String Description) {
		gsGenericDataSource gDs = new gsGenericDataSource(null);
		gDs.setConnectionId("main");

		gDs.ActivateDataConnection();

		gDs.Delete("tm_TraduccionesPad", "trClase = ? and trCodigo = ? and trIdioma = " + trIdioma, new String[]{String.valueOf(trClase), String.valueOf(trCodigo)});

		ContentValues cv = new ContentValues();
		cv.put("trClase",trClase);
		cv.put("trCodigo",trCodigo);
		cv.put("trIdioma",trIdioma);
		cv.put("Descripcion",Description);

		gDs.Insert("tm_TraduccionesPad", cv);
		
		gDs.CloseDataConnection();
		gDs.Destroy();

	}

	/**
	 * Deletes the tm_Traducciones rows for the class and code in every language.
	 */
	public static void ClearTranslationsForClassCode (String trClase, String trCodigo){
		gsGenericDataSource gDs = new gsGenericDataSource(null);
		gDs.setConnectionId("main");

		gDs.ActivateDataConnection();
		gDs.Delete("tm_Traducciones", "trClase = ? and trCodigo = ?", new String[]{String.valueOf(trClase), String.valueOf(trCodigo)});
		gDs.CloseDataConnection();
		gDs.Destroy();
	}

	/**
	 * Deletes the tm_TraduccionesPad rows for the class and code in every language.
	 */
	public static void ClearTranslationsPadForClassCode (String trClase, String trCodigo){
		gsGenericDataSource gDs = new gsGenericDataSource(null);
		gDs.setConnectionId("main");

		gDs.ActivateDataConnection();
		gDs.Delete("tm_TraduccionesPad", "trClase = ? and trCodigo = ?", new String[]{String.valueOf(trClase), String.valueOf(trCodigo)});
		gDs.CloseDataConnection();
		gDs.Destroy();
	}

	/**
	 * Collects every language's row for the class and code, each turned into ContentValues by
	 * pBasics.getRecord; the result is empty when nothing matches, because the loop stops once the
	 * cursor is past the last row.
	 */
	public static ArrayList<ContentValues> GetAllTranslations (String trClase, String trCodigo){
		
		ArrayList<ContentValues> result = new ArrayList<ContentValues>();
		
		gsGenericDataSource gDs = new gsGenericDataSource(null);
		gDs.setConnectionId("main");
		gDs.setQuery("SELECT * FROM tm_Traducciones where trClase= " + quoteValue(trClase) + " and trCodigo = " + quoteValue(trCodigo));
		gDs.ActivateDataConnection();
		// Starting at the first row and stepping with moveToNext until the cursor is past the end
		// visits each row once.
		gDs.GetCursor().moveToFirst();
		while (!gDs.GetCursor().getCursor().isAfterLast()){
			result.add(pBasics.getRecord(gDs.GetCursor().getCursor()));
			gDs.GetCursor().moveToNext();
		}
		gDs.CloseDataConnection();
		gDs.Destroy();

		return result;
	}

	/**
	 * Same as GetAllTranslations, over tm_TraduccionesPad.
	 */
	public static ArrayList<ContentValues> GetAllTranslationsPad (String trClase, String trCodigo){
		
		ArrayList<ContentValues> result = new ArrayList<ContentValues>();
		
		gsGenericDataSource gDs = new gsGenericDataSource(null);
		gDs.setConnectionId("main");
		gDs.setQuery("SELECT * FROM tm_TraduccionesPad where trClase= " + quoteValue(trClase) + " and trCodigo = " + quoteValue(trCodigo));
		gDs.ActivateDataConnection();
		gDs.GetCursor().moveToFirst();
		while (!gDs.GetCursor().getCursor().isAfterLast()){
			result.add(pBasics.getRecord(gDs.GetCursor().getCursor()));
			gDs.GetCursor().moveToNext();
		}
		gDs.CloseDataConnection();
		gDs.Destroy();

		return result;
	}

	/**
	 * Builds the list in two passes, so the active default row or rows (Codigo 0) come first and
	 * the other active languages follow in Orden order. With one active default, entry i+1 here is
	 * position i in the AtPos methods.
	 */
	public static ArrayList<ContentValues> GetDefinedLanguages (){
		
		ArrayList<ContentValues> result = new ArrayList<ContentValues>();
		
		//Cargar el idioma principal primero
		
		gsGenericDataSource gDs = new gsGenericDataSource(null);
		gDs.setConnectionId("main");
		gDs.setQuery("SELECT * FROM t0_IdiomasTextos where Estado = 'A' and Codigo = 0");
		gDs.ActivateDataConnection();
		gDs.GetCursor().moveToFirst();
		while (!gDs.GetCursor().getCursor().isAfterLast()){
			result.add(pBasics.getRecord(gDs.GetCursor().getCursor()));
			gDs.GetCursor().moveToNext();
		}
		gDs.CloseDataConnection();
		gDs.Destroy();

		gDs = new gsGenericDataSource(null);
		gDs.setConnectionId("main");
		// A new data source is opened for the second pass, since the first was closed and
		// destroyed.
		gDs.setQuery("SELECT * FROM t0_IdiomasTextos where Estado = 'A' and Codigo <> 0 order by Orden asc");
		gDs.ActivateDataConnection();
		gDs.GetCursor().moveToFirst();
		while (!gDs.GetCursor().getCursor().isAfterLast()){
			result.add(pBasics.getRecord(gDs.GetCursor().getCursor()));
			gDs.GetCursor().moveToNext();
		}
		gDs.CloseDataConnection();
		gDs.Destroy();

		return result;
	}

	/**
	 * One query over all active languages ordered only by Orden, so the default lands wherever its
	 * Orden puts it rather than always first.
	 */
	public static ArrayList<ContentValues> GetDefinedLanguagesSortedByOrden (){
		
		ArrayList<ContentValues> result = new ArrayList<ContentValues>();
		
		gsGenericDataSource gDs = new gsGenericDataSource(null);
		gDs.setConnectionId("main");
		gDs.setQuery("SELECT * FROM t0_IdiomasTextos where Estado = 'A' order by Orden asc");
		gDs.ActivateDataConnection();
		gDs.GetCursor().moveToFirst();
		while (!gDs.GetCursor().getCursor().isAfterLast()){
			result.add(pBasics.getRecord(gDs.GetCursor().getCursor()));
			gDs.GetCursor().moveToNext();
		}
		gDs.CloseDataConnection();
		gDs.Destroy();

		return result;
	}

	/**
	 * Only active languages whose Imprimir flag is 'A', in Orden order.
	 */
	public static ArrayList<ContentValues> GetDefinedLanguagesForPrinting (){
		
		ArrayList<ContentValues> result = new ArrayList<ContentValues>();
		
		gsGenericDataSource gDs = new gsGenericDataSource(null);
		gDs.setConnectionId("main");
		gDs.setQuery("SELECT * FROM t0_IdiomasTextos where Estado = 'A' and Imprimir = 'A' order by Orden asc");
		gDs.ActivateDataConnection();
		gDs.GetCursor().moveToFirst();
		while (!gDs.GetCursor().getCursor().isAfterLast()){
			result.add(pBasics.getRecord(gDs.GetCursor().getCursor()));
			gDs.GetCursor().moveToNext();
		}
		gDs.CloseDataConnection();
		gDs.Destroy();

		return result;
	}

	/**
	 * Only active languages whose Cocina flag is 'A', in Orden order.
	 */
	public static ArrayList<ContentValues> GetDefinedLanguagesForKitchen (){
		
		ArrayList<ContentValues> result = new ArrayList<ContentValues>();
		
		gsGenericDataSource gDs = new gsGenericDataSource(null);
		gDs.setConnectionId("main");
		gDs.setQuery("SELECT * FROM t0_IdiomasTextos where Estado = 'A' and Cocina = 'A' order by Orden asc");
		gDs.ActivateDataConnection();
		gDs.GetCursor().moveToFirst();
		while (!gDs.GetCursor().getCursor().isAfterLast()){
			result.add(pBasics.getRecord(gDs.GetCursor().getCursor()));
			gDs.GetCursor().moveToNext();
		}
		gDs.CloseDataConnection();
		gDs.Destroy();

		return result;
	}

	/**
	 * Replaces the whole set of translations for a class and code: it first deletes the matching
	 * rows with keys passed through pBasics.Normalize, then inserts each given ContentValues as it
	 * stands. The inserted rows keep whatever trClase, trCodigo and trIdioma they carry, since
	 * this method does not set them. A null list leaves the key with no rows.
	 */
	public static void SaveAllTranslations (String trClase, String trCodigo, ArrayList<ContentValues> contentValues){
		ArrayList<ContentValues> result = new ArrayList<ContentValues>();
		
		gsGenericDataSource gDs = new gsGenericDataSource(null);
		gDs.setConnectionId("main");
		gDs.ActivateDataConnection(false);
		gDs.Delete("tm_Traducciones", "trClase = ? and trCodigo = ?",
				new String[]{
				pBasics.Normalize(trClase),
				pBasics.Normalize(trCodigo)
			});

		gDs.CloseDataConnection();
		gDs.Destroy();

		// A second data source does the inserts after the delete source has been closed and
		// destroyed.
		gDs = new gsGenericDataSource(null);
		gDs.setConnectionId("main");
		gDs.setQuery("SELECT * FROM tm_Traducciones where trClase= " + quoteValue(trClase) + " and trCodigo = " + quoteValue(trCodigo));
		gDs.ActivateDataConnection(false);
		if (contentValues!= null) {
			for (ContentValues cv:contentValues) {
				gDs.Insert("tm_Traducciones", cv);
			}
		}
		gDs.CloseDataConnection();
		gDs.Destroy();	
	}

	/**
	 * Same delete-then-insert replacement as SaveAllTranslations, on tm_TraduccionesPad.
	 */
	public static void SaveAllTranslationsPad (String trClase, String trCodigo, ArrayList<ContentValues> contentValues){
		ArrayList<ContentValues> result = new ArrayList<ContentValues>();
		
		gsGenericDataSource gDs = new gsGenericDataSource(null);
		gDs.setConnectionId("main");
		gDs.ActivateDataConnection(false);
		gDs.Delete("tm_TraduccionesPad", "trClase = ? and trCodigo = ?",
				new String[]{
				pBasics.Normalize(trClase),
				pBasics.Normalize(trCodigo)
			});

		gDs.CloseDataConnection();
		gDs.Destroy();

		gDs = new gsGenericDataSource(null);
		gDs.setConnectionId("main");
		gDs.setQuery("SELECT * FROM tm_TraduccionesPad where trClase= " + quoteValue(trClase) + " and trCodigo = " + quoteValue(trCodigo));
		gDs.ActivateDataConnection(false);
		if (contentValues!= null) {
			for (ContentValues cv:contentValues) {
				gDs.Insert("tm_TraduccionesPad", cv);
			}
		}
		gDs.CloseDataConnection();
		gDs.Destroy();	
	}
	
	/**
	 * Maps the numeric language value to a short language string, with several inputs sharing one
	 * result. For example, 0 and 19 both give "es", 4, 12 and 20 give "en", and 8 and 13 give
	 * "pt".
	 */
	public static String GetStrIsoFromIso(int Iso){
		switch (Iso){
		case 0:
		case 19:
			return "es";
		case 1:
			return "ca";
		case 20:
		case 12:
		case 4:
			return "en";
		case 5:
			return "fr";
		case 6:
			return "de";
		case 8:
		case 13:
			return "pt";
		case 9:
			return "zh-CN";
		case 10:
			return "nl";
		case 11:
			return "ru";
		case 14:
			return "no";
		case 15:
			return "iw";
		case 16:
			return "tr";
		case 17:
			return "ar";
		case 18:
			return "ja";
		case 22:
			return "da";
		case 23:
			return "in";
		case 24:
			return "zh-TW";
		// Any value not listed, for example 7 or -1, also gives "en".
		default:
			return "en";
		}
	}
}
