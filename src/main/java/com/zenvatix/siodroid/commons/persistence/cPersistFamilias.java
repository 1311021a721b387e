/*
 * Builds and caches, in a static list, the product families shown for sale, each with its own
 * article list, and answers lookups against that list. Fill may first add a Favorites
 * pseudo-family under code "*****". It then adds each visible family from tm_Familias that
 * FamilyHasContent confirms has sellable articles, in Orden then Nombre order. Accessors call
 * Initialize when the list is null, and getFamilias(int) rebuilds it whenever the requested
 * language differs from mCurrentLanguage, which Fill reads through getFamiliaNombreTranslated. The
 * pad image and text helpers query the database on every call and never touch the cache.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.zenvatix.siobase.common.advCursor;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;

import java.util.ArrayList;

public class cPersistFamilias	{

	/**
	 * One cached family: hascolor tells whether color holds a stored value, and articulos starts
	 * empty here and is loaded by Fill through its Initialize.
	 */
	public static class cFamilia	{
		public String codigo;
		public String nombre;
		public boolean hasimage;
		public boolean hascolor;
		public int color;
		public cPersistArticulos articulos;

		public cFamilia(){
			this.articulos = new cPersistArticulos();
		}
	}

	/**
	 * Shared cache filled by Fill; it is null until the first Initialize, so readers go through
	 * getters that build it on demand.
	 */
	static ArrayList<cPersistFamilias.cFamilia> Familias;
	/**
	 * Set only by getFamilias(int), and also handed to each regular family's article list so
	 * article names follow the same language.
	 */
	private static int mCurrentLanguage = -1;	//If -1, no translation is applied


	public static void Initialize() {
		// A new list object replaces the old one, so a caller still holding the previous list
		// keeps its old contents.
		Familias = new ArrayList<cPersistFamilias.cFamilia>();
		
		Fill();
	}

	/**
	 * Refreshes stock data only for articles with controlastock set, skipping null families,
	 * holders or lists; before the cache exists it does nothing, and it never reloads families or
	 * articles.
	 */
	public static void RecalculateStocks(){
		
		if (Familias!=null){
			
			//Arrancamos el bucle
			for (cPersistFamilias.cFamilia oFam:Familias){

				if (oFam==null) continue;
				if (oFam.articulos==null) continue;
				if (oFam.articulos.getArticulos()==null) continue;
				
				//Arrancamos el otro bucle
				for (cPersistArticulos.cArticulo oArt : oFam.articulos.getArticulos()) {
					
					if (oArt==null) continue;
					
					if (oArt.controlastock) oArt.FillStocksInfo();
				}
				
			}
			
		}
	}

	/**
	 * Counts favorites with the same filters FamilyHasContent applies to code "*****": state A,
	 * visible, type 1 or 2, and no PerteneceA value.
	 */
	public static boolean FavoritesHasContent(){
		boolean res = false;
		
		gsGenericDataSource ds = new gsGenericDataSource(null);
		ds.setConnectionId("main");
		ds.setQuery("SELECT COUNT(*) from tm_Articulos where Estado='A' and Visible='S' and (Tipo='1' or Tipo='2') and (PerteneceA is null or PerteneceA = '') and Favorito='S'");

		ds.ActivateDataConnection();
		advCursor acu = null;
		ds.GetCursor().moveToFirst();
		acu = ds.GetCursor().getCursor();
		// COUNT(*) returns one row even when nothing matches, so the result rests on the counted
		// value, read as 0 when null.
		if (acu.getCount() > 0) {
			
			int count = 0;
			
			if (!ds.GetCursor().isNull(0)) count = ds.GetCursor().getInt(0);
			
			res = count>0;
		}
		
		ds.CloseDataConnection();
		ds.Destroy();
		ds = null;

		return res;
	}
	
	/**
	 * True when the article query returns at least one row; code "*****" tests the Favorito flag
	 * instead of the Familia column. Only the row count is used, not the selected columns.
	 */
	public static boolean FamilyHasContent(String codigo){
		boolean res = false;
		
		gsGenericDataSource ds = new gsGenericDataSource(null);
		
		// In neo_cli_market mode an article counts only if it has a row for the current tariff in
		// tm_TarifasArticulos; every other mode reads tm_Articulos alone.
		switch (psCommon.currentPragma.PRAGMAKIND){
		case neo_cli_market:
			// parteQuery ends with "and" so the shared article conditions can be appended straight
			// after it.
			String parteQuery = "from tm_TarifasArticulos TAF, tm_Articulos ART" + " where TAF.Codigo_Tarifa = '" + cCore.CURRENT_TARIFA + "' and ART.Codigo = TAF.Codigo_Articulo and";
			if (pBasics.isEquals(codigo,"*****"))
				ds.setQuery("SELECT ART.Codigo, ART.Nombre, ART.Color, ART.PrecioLibre, ART.Favorito, ART.HasChildren, ART.Tipo, ART.IVA, ART.IVA2, ART.TipoPack, ART.FuerzaModificadores, ART.FuerzaSuplementos, ART.Balanza, ART.UnidadCodigo, ART.UnidadValor, ART.AgeVerification, ART.StMin, ART.ControlaStock, ART.VenderSinStock, ART.OrderCocina " +
						parteQuery +
						" ART.Estado='A' and ART.Visible='S' and (ART.Tipo='1' or ART.Tipo='2') and (ART.PerteneceA is null or ART.PerteneceA = '') and ART.Favorito='S' order by ART.Orden, ART.Nombre");
			else
				ds.setQuery("SELECT ART.Codigo, ART.Nombre, ART.Color, ART.PrecioLibre, ART.Favorito, ART.HasChildren, ART.Tipo, ART.IVA, ART.IVA2, ART.TipoPack, ART.FuerzaModificadores, ART.FuerzaSuplementos, ART.Balanza, ART.UnidadCodigo, ART.UnidadValor, ART.AgeVerification, ART.StMin, ART.ControlaStock, ART.VenderSinStock, ART.OrderCocina " +
						parteQuery +
						" ART.Estado='A' and ART.Visible='S' and (ART.Tipo='1' or ART.Tipo='2') and (ART.PerteneceA is null or ART.PerteneceA = '') and ART.Familia = '" + escapeSql(codigo) + "' order by ART.Orden, ART.Nombre");
			
			break;
			
		default:
			
			if (pBasics.isEquals(codigo,"*****"))
				ds.setQuery("SELECT ART.Codigo, ART.Nombre, ART.Color, ART.PrecioLibre, ART.Favorito, ART.HasChildren, ART.Tipo, ART.IVA, ART.IVA2, ART.TipoPack, ART.FuerzaModificadores, ART.FuerzaSuplementos, ART.Balanza, ART.UnidadCodigo, ART.UnidadValor, ART.AgeVerification, ART.StMin, ART.ControlaStock, ART.VenderSinStock, ART.OrderCocina from tm_Articulos ART" + " where ART.Estado='A' and ART.Visible='S' and (ART.Tipo='1' or ART.Tipo='2') and (ART.PerteneceA is null or ART.PerteneceA = '') and ART.Favorito='S' order by ART.Orden, ART.Nombre");
			else
				ds.setQuery("SELECT ART.Codigo, ART.Nombre, ART.Color, ART.PrecioLibre, ART.Favorito, ART.HasChildren, ART.Tipo, ART.IVA, ART.IVA2, ART.TipoPack, ART.FuerzaModificadores, ART.FuerzaSuplementos, ART.Balanza, ART.UnidadCodigo, ART.UnidadValor, ART.AgeVerification, ART.StMin, ART.ControlaStock, ART.VenderSinStock, ART.OrderCocina from tm_Articulos ART" + " where ART.Estado='A' and ART.Visible='S' and (ART.Tipo='1' or ART.Tipo='2') and (ART.PerteneceA is null or ART.PerteneceA = '') and ART.Familia = '" + escapeSql(codigo) + "' order by ART.Orden, ART.Nombre");
			
		}
		
		ds.setConnectionId("main");
		ds.ActivateDataConnection();
		advCursor acu = null;
		ds.GetCursor().moveToFirst();
		acu = ds.GetCursor().getCursor();
		if (acu.getCount() > 0) res=true;
		
		ds.CloseDataConnection();
		ds.Destroy();
		ds = null;

		return res;
	}
	
	
	/**
	 * Rebuilds the cache in place: Favorites first when it applies, then families in query order.
	 * Each family costs an extra FamilyHasContent query plus its article load, so the work grows
	 * with the number of visible families.
	 */
	public static void Fill() {
		Cursor cur = null;
		cFamilia oFam = null;
		
		if (Familias == null) Familias = new ArrayList<cFamilia>();
		
		Familias.clear();
		
		// Images stay on unless the CAJA/SHOWPRODUCTIMAGES setting equals "N".
		boolean showImages = (!pBasics.isEquals(gsConfigData.GetConfig("CAJA", "SHOWPRODUCTIMAGES"),"N"));

		// Kiosk mode never gets the Favorites entry; outside it, the entry exists only when
		// FavoritesHasContent finds a favorite.
		if (!psCommon.currentPragma.ISKIOSK && FavoritesHasContent()) {
			//Add the Favorites familia to fill favorite articulos
			oFam = new cFamilia();
			oFam.codigo="*****";
			oFam.nombre = psCommon.getMasterLanguageString("Favoritos");
			oFam.hascolor = false;
			// No picture is read for Favorites; hasimage just follows the image setting.
			if (showImages) oFam.hasimage = true;
			else oFam.hasimage = false;
			
			// Favorites articles load through the one-argument Initialize, without
			// mCurrentLanguage, unlike regular families.
			oFam.articulos.Initialize(oFam.codigo);
			
			Familias.add(oFam);
		}
		
		gsGenericDataSource ds = new gsGenericDataSource(null);
		ds.setConnectionId("main");
		// Imagen is selected only when images are shown, because the loop reads that column only
		// in that case.
		if (showImages)
			ds.setQuery("SELECT Codigo, Nombre, Imagen, Color from tm_Familias where Visible='A' order by Orden, Nombre");
		else
			ds.setQuery("SELECT Codigo, Nombre, Color from tm_Familias where Visible='A' order by Orden, Nombre");

		ds.ActivateDataConnection();
		cur = ds.GetCursor().getCursor();
		cur.moveToFirst();
		while (cur.isAfterLast() == false) {

			// Families without sellable articles are skipped, so list positions need not match row
			// positions in tm_Familias.
			if (FamilyHasContent(cur.getString(cur.getColumnIndex("Codigo")))){
				
				oFam = new cFamilia();
				oFam.codigo = cur.getString(cur.getColumnIndex("Codigo"));
				oFam.nombre = getFamiliaNombreTranslated(oFam.codigo, cur.getString(cur.getColumnIndex("Nombre")));

				if (showImages) {
					// Only the presence of a blob is recorded; the image bytes are not kept.
					if (cur.getBlob(cur.getColumnIndex("Imagen")) != null) oFam.hasimage = true;
					else oFam.hasimage = false;
				} else {
					oFam.hasimage = false;
				}
					
				// A null Color gives hascolor false and color 0; any stored value, including 0,
				// gives hascolor true.
				if (cur.isNull(cur.getColumnIndex("Color"))) {
					oFam.hascolor = false;
					oFam.color = 0;
				} else {
					oFam.hascolor = true;
					oFam.color = cur.getInt(cur.getColumnIndex("Color"));
				}

				oFam.articulos.Initialize(oFam.codigo,mCurrentLanguage);
				Familias.add(oFam);
			}

			cur.moveToNext();
		}
		cur.close();
		
		cur=null;
		
		ds.CloseDataConnection();
		ds.Destroy();
		ds = null;


	}
	
	/**
	 * Language -1 or the default language keeps the stored name; otherwise the FAMI translation of
	 * the code replaces it. Example: mCurrentLanguage 3 with a different default returns the FAMI
	 * text for language 3.
	 */
	private static String getFamiliaNombreTranslated(String ArticuloCodigo, String ArticuloNombreOri){
		
		if (cPersistFamilias.mCurrentLanguage == -1) return ArticuloNombreOri;
		
		final int mCurrentLanguageIso = cPersistFamilias.mCurrentLanguage; 
		
		if (cTranslations.GetDefaultLanguageIso() == mCurrentLanguageIso) return ArticuloNombreOri;
		else return cTranslations.GetTranslationForClassIso("FAMI", ArticuloCodigo, mCurrentLanguageIso);
		
	}
	
	/**
	 * Always asks for the FAMI translation, without the -1 or default-language shortcut used while
	 * filling.
	 */
	public static String getFamiliaNombreTranslatedTo(String ArticuloCodigo, int Language){
		return cTranslations.GetTranslationForClassIso("FAMI", ArticuloCodigo, Language);
	}
	
	public static ArrayList<cFamilia> getFamilias(){
		if (Familias == null) Initialize();
		
		return Familias;
	}
	
	/**
	 * Rebuilds when the cache is missing or tiRang differs from the last language, so a switch
	 * reloads every family and its articles; the same tiRang returns the cached list unchanged.
	 */
	public static ArrayList<cFamilia> getFamilias(int tiRang){
		if (Familias == null || cPersistFamilias.mCurrentLanguage != tiRang) {
			cPersistFamilias.mCurrentLanguage=tiRang;
			Initialize();
		}
			
		cPersistFamilias.mCurrentLanguage=tiRang;
		
		return Familias;
	}

	public static int getLength(){
		int result = 0;

		// Triggers a full load if the cache does not exist yet.
		if (Familias == null) Initialize();

		if (Familias==null) result = 0;
		else result = Familias.size();
		
		return result;
	}
	
	/**
	 * Returns the size without the Favorites entry when present.
	 */
	public static int getLengthWithoutFavorites(){
		int result = 0;
		
		if (Familias == null) Initialize();
		
		if (Familias==null) result = 0;
		else result = Familias.size();
		
		// Example: Favorites plus 5 families gives size 6, minus 1 is 5; without Favorites the
		// size is returned unchanged.
		if (getPosition("*****") > -1) result--;
		
		return result;
	}

	/**
	 * Linear search returning the first index whose code matches through pBasics.isEquals, or -1.
	 */
	public static int getPosition(String codigo) {

		if (Familias == null) Initialize();

		if (Familias == null)
			return -1;
		
		for (int i = 0; i < Familias.size(); i++) {
			if (pBasics.isEquals(codigo,Familias.get(i).codigo))
				return i;
		}
		return -1;
	}

	/**
	 * Returns an empty string, not null, for an unknown code.
	 */
	public static String getNombre(String codigo) {
		String Result="";
		
		int pos = getPosition(codigo);
		if (pos > -1) Result = Familias.get(pos).nombre;
		return Result;
	}

	/**
	 * Returns null for an unknown code; "*****" gives the favorites list when that entry exists.
	 */
	public static cPersistArticulos getArticulos(String Familia) {
		cPersistArticulos Result=null;
		
		int pos = getPosition(Familia);
		if (pos > -1) Result = Familias.get(pos).articulos;
		return Result;
	}

	/**
	 * No lazy load or range check: the cache must already exist and pos must lie in 0 to size-1,
	 * or the list access throws.
	 */
	public  static String getCodigo(int pos) {
		return Familias.get(pos).codigo;
	}

	/**
	 * Reads tm_FamiliasPad on each call and returns null when there is no row or no blob; the
	 * finally block closes the connection even if decoding throws.
	 */
	public static Bitmap getFamiliaPadImage(String FamiliaCodigo){
		Bitmap Result=null;
		
		gsGenericDataSource ds = new gsGenericDataSource(null);
		ds.setConnectionId("main");
		ds.setQuery("SELECT Imagen from tm_FamiliasPad where Codigo = '" + escapeSql(FamiliaCodigo) + "'");

		try	{
			
			ds.ActivateDataConnection();
			advCursor acu = ds.GetCursor().getCursor();
			
			if (acu.getCount() > 0) {
				acu.moveToFirst();
				if (acu.getBlob(acu.getColumnIndex("Imagen"))!=null) Result = pImage.GetImagefromBytesNew(acu.getBlob(acu.getColumnIndex("Imagen")));
			}
			
		}finally {
			ds.CloseDataConnection();
			ds.Destroy();
			ds = null;
		}
		
		return Result;
	}
	
	/**
	 * Language -1 or the default reads Info from tm_FamiliasPad, giving "" when no row exists; any
	 * other language uses the FAMI pad translation.
	 */
	public static String getFamiliaPadText(String FamiliaCodigo, int Language){
		String Result="";
		
		if (Language == -1 || Language == cTranslations.GetDefaultLanguageIso()) {
			gsGenericDataSource ds = new gsGenericDataSource(null);
			ds.setConnectionId("main");
			ds.setQuery("SELECT Info from tm_FamiliasPad where Codigo = '" + escapeSql(FamiliaCodigo) + "'");
	
			try	{
				
				ds.ActivateDataConnection();
				advCursor acu = ds.GetCursor().getCursor();
				
				if (acu.getCount() > 0) {
					acu.moveToFirst();
					Result=acu.getString(acu.getColumnIndex("Info"));
				}
				
			}finally {
				ds.CloseDataConnection();
				ds.Destroy();
				ds = null;
			}
		} else {
			Result = cTranslations.GetTranslationPadForClassIso("FAMI", FamiliaCodigo, Language);
		}
		
		return Result;
	}

	/**
	 * Same pattern as getFamiliaPadText, but with tm_ArticulosPad and the PROD translation class.
	 */
	public static String getProductoPadText(String ArticuloCodigo, int Language){
		String Result="";
		
		if (Language == -1 || Language == cTranslations.GetDefaultLanguageIso()) {
			gsGenericDataSource ds = new gsGenericDataSource(null);
			ds.setConnectionId("main");
			ds.setQuery("SELECT Info from tm_ArticulosPad where Codigo = '" + escapeSql(ArticuloCodigo) + "'");
	
			try	{
				
				ds.ActivateDataConnection();
				advCursor acu = ds.GetCursor().getCursor();
				
				if (acu.getCount() > 0) {
					acu.moveToFirst();
					Result=acu.getString(acu.getColumnIndex("Info"));
				}
				
			}finally {
				ds.CloseDataConnection();
				ds.Destroy();
				ds = null;
			}
		} else {
			Result = cTranslations.GetTranslationPadForClassIso("PROD", ArticuloCodigo, Language);
		}
		
		return Result;
	}

	//Doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value){
		if (value == null) return null;
		return value.replace("'", "''");
	}

}
