package com.zenvatix.siodroid.commons.persistence;

import android.database.Cursor;
import android.os.AsyncTask;

import com.zenvatix.siobase.common.DefaultExecutorSupplier;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.syncro.syArticulos;

import java.util.ArrayList;

/**
 * Holds the article list for one family and the language used to name them; the getters fill the
 * list lazily if Initialize was never called.
 */
public class cPersistArticulos {
	
    /**
     * Family code used in the WHERE clause of Fill; the value "*****" switches the queries to
     * favourites.
     */
    private String familia;
    /**
     * Stays null until Initialize or Fill runs, which is what the lazy getters test for.
     */
    private ArrayList<cArticulo> Articulos = null;
    
    /**
     * Language passed to ComposeArticulo; -1 means names are kept as stored in the database.
     */
    private int mCurrentLanguage = -1;
    
    public void Initialize(String familia){
    	Initialize(familia, -1);
    }
    
    /**
     * Sets family and language before Fill, because Fill reads both fields to build the query and
     * translate names.
     */
    public void Initialize(String familia, int idioma){
        this.familia = familia;
        mCurrentLanguage = idioma;
        Articulos = new ArrayList<cArticulo>();
        this.Fill();
    }
    
    //Duplica las comillas simples para poder incluir el valor en un literal SQL
    private static String escapeSql(String value){
    	if (value == null) return null;
    	return value.replace("'", "''");
    }
        
    /**
     * Maps the current cursor row to a new cArticulo without moving the cursor; withImage must be
     * false whenever the query did not select Imagen, since the column is then absent.
     */
    protected static cArticulo ComposeArticulo(Cursor cur, boolean withImage, int idioma){
		cArticulo current_articulo = new cArticulo();
		current_articulo.codigo = cur.getString(cur.getColumnIndex("Codigo"));
		// Name comes from the database unless a translation applies, see
		// getProductoNombreTranslated.
		current_articulo.nombre = getProductoNombreTranslated(current_articulo.codigo, cur.getString(cur.getColumnIndex("Nombre")), idioma);

		//Imagen
		if (withImage){
			// Only the presence of the blob is recorded; the image bytes themselves are not kept
			// in the article.
			byte[] artImg = cur.getBlob(cur.getColumnIndex("Imagen"));
			if (artImg!=null){current_articulo.hasimage = true;}else{current_articulo.hasimage = false;}
		}else{
			// Also the path for generateArticulo and for Fill with images turned off, where no
			// Imagen column exists.
			current_articulo.hasimage = false;
		}

		//Color
		if (cur.isNull(cur.getColumnIndex("Color"))){
			// A NULL Color gives hascolor false and color 0, so color 0 alone does not mean "no
			// color".
			current_articulo.hascolor = false;
			current_articulo.color = 0;
		}else{
			current_articulo.hascolor=true;
			current_articulo.color = cur.getInt(cur.getColumnIndex("Color"));
		}

		//Precios libres
		current_articulo.canchangeprice = cur.getString(cur.getColumnIndex("PrecioLibre"));
		
		//Favoritos
		if (pBasics.isEquals(cur.getString(cur.getColumnIndex("Favorito")), "S"))
			current_articulo.isfavorito = true;
		else
			current_articulo.isfavorito = false;
		
		//Hijos
		if (pBasics.isEquals(cur.getString(cur.getColumnIndex("HasChildren")), "S")) {
			current_articulo.haschildren = true;
		} else {
			current_articulo.haschildren = false;
		}


		//Tipo
		current_articulo.tipo = cur.getString(cur.getColumnIndex("Tipo"));
		current_articulo.tipopack = cur.getString(cur.getColumnIndex("TipoPack"));

		//IVA
		current_articulo.IVA1 = cur.getString(cur.getColumnIndex("IVA"));
		current_articulo.IVA2 = cur.getString(cur.getColumnIndex("IVA2"));

		//Modificadores obligatorios
		if (pBasics.isEquals(cur.getString(cur.getColumnIndex("FuerzaModificadores")), "S"))
			current_articulo.modificadoresobligatorios = true;
		else
			current_articulo.modificadoresobligatorios = false;

		//Suplementos obligatorios
		if (pBasics.isEquals(cur.getString(cur.getColumnIndex("FuerzaSuplementos")), "S"))
			current_articulo.suplementosobligatorios = true;
		else
			current_articulo.suplementosobligatorios = false;

		//Pertenece a
		if (cur.getColumnIndex("PerteneceA")>=0)
			current_articulo.pertenecea = cur.getString(cur.getColumnIndex("PerteneceA"));

		//Balanza
		if (pBasics.isEquals(cur.getString(cur.getColumnIndex("Balanza")), "S"))
			current_articulo.haspeso = true;
		else
			current_articulo.haspeso = false;

		//Codigo Unidad
		current_articulo.unidadcodigo = cur.getString(cur.getColumnIndex("UnidadCodigo"));
		// Float columns read with getFloat come back as 0 when the stored value is NULL, as
		// SQLite's cursor conversion does.
		current_articulo.unidadvalor = cur.getFloat(cur.getColumnIndex("UnidadValor"));
		current_articulo.ageverification = cur.getString(cur.getColumnIndex("AgeVerification"));

		//Control de Stock
		current_articulo.stockminimo = cur.getFloat(cur.getColumnIndex("StMin"));
		// Stock control is on unless the column is exactly "N", so any other value, including an
		// empty one, turns it on.
		if (pBasics.isEquals("N", cur.getString(cur.getColumnIndex("ControlaStock")))){
			current_articulo.controlastock = false;
		} else {
			current_articulo.controlastock = true;
		}
		// Only "A" allows selling without stock; every other value leaves it off.
		if (pBasics.isEquals("A", cur.getString(cur.getColumnIndex("VenderSinStock")))) {
			current_articulo.vendersinstock = true;
		} else {
			current_articulo.vendersinstock = false;
		}
		// Stock is not loaded here; it stays unknown until FillStocksInfo or SetStock completes.
		current_articulo.isstockinfoupgraded = false;

		current_articulo.ordercocina = cur.getString(cur.getColumnIndex("OrderCocina"));

		current_articulo.unidaddefecto = cur.getFloat(cur.getColumnIndex("UnidadDefecto"));

		//Finish
		return current_articulo;
    }
    
    /**
     * Rebuilds the list from scratch each call, so repeated calls do not accumulate duplicates.
     */
    public void Fill(){
    	if (Articulos==null){
    		Articulos = new ArrayList<cArticulo>();
    	}
    	Articulos.clear();
    	
    	//Check Images Show
		boolean showImages = !pBasics.isEquals(gsConfigData.GetConfig("CAJA", "SHOWPRODUCTIMAGES"), "N");

		//Artículo para favoritos
		cArticulo art_favs = new cArticulo();
		// This favourites pseudo-article is built with the same family code that selects the
		// favourites queries, but Fill never adds it to the list.
		art_favs.codigo = "*****";
		art_favs.nombre = cCore.getMasterLanguageString("Favoritos");
        
    	String query = "";
    	// Connection opened on "main" and released at the end of this method after the cursor is
    	// closed.
    	gsGenericDataSource da = new gsGenericDataSource(null);
		da.setConnectionId("main");
    	switch (psCommon.currentPragma.PRAGMAKIND) {
		case neo_cli_market:
			if (showImages){
		    	// All variants keep the same filters: Estado 'A', Visible 'S', Tipo '1' or '2', no
		    	// PerteneceA parent, ordered by Orden then Nombre.
		    	if (pBasics.isEquals(familia, "*****")) {
		    		query = "SELECT "+ //Articulos
		    					"ART.Codigo, ART.Nombre, ART.Imagen, ART.Color, ART.PrecioLibre, ART.Favorito, " +
					    			"ART.HasChildren, ART.Tipo, ART.IVA, ART.IVA2, TipoPack, " +
					    			"ART.FuerzaModificadores, ART.FuerzaSuplementos, ART.Balanza, " +
					    			"ART.UnidadCodigo, ART.UnidadValor, ART.AgeVerification, " + 
					    			"ART.StMin, ART.ControlaStock, ART.VenderSinStock, ART.OrderCocina, ART.UnidadDefecto " +
		    					"from " +

								"tm_TarifasArticulos TAF, tm_Articulos ART " +
								"where TAF.Codigo_Tarifa = '"+cCore.CURRENT_TARIFA+"' and ART.Codigo = TAF.Codigo_Articulo and " +
										     "ART.Estado='A' and ART.Visible='S' and (ART.Tipo='1' or ART.Tipo='2') and " +
										     "(ART.PerteneceA is null or ART.PerteneceA = '') and "+
										     "ART.Favorito='S' order by ART.Orden, ART.Nombre";
		    	} else {
		    		// Family is passed through escapeSql so a quote inside a family code cannot
		    		// end the SQL literal early.
		    		query = "SELECT "+ //Articulos
		    					"ART.Codigo, ART.Nombre, ART.Imagen, ART.Color, ART.PrecioLibre, ART.Favorito, " +
		    						"ART.HasChildren, ART.Tipo, ART.IVA, ART.IVA2, TipoPack, " +
		    						"ART.FuerzaModificadores, ART.FuerzaSuplementos, ART.Balanza, " +
		    						"ART.UnidadCodigo, ART.UnidadValor, ART.AgeVerification, " + 
		    						"ART.StMin, ART.ControlaStock, ART.VenderSinStock, ART.OrderCocina, ART.UnidadDefecto " +
		    					"from " +

		    					"tm_TarifasArticulos TAF, tm_Articulos ART " +
		    					"where TAF.Codigo_Tarifa = '"+cCore.CURRENT_TARIFA+"' and ART.Codigo = TAF.Codigo_Articulo and " +
		    								      "ART.Estado='A' and ART.Visible='S' and (ART.Tipo='1' or ART.Tipo='2') and " +
		    								      "(ART.PerteneceA is null or ART.PerteneceA = '') and "+
		    								      "ART.Familia = '"+escapeSql(familia)+"' "+
		    					"order by ART.Orden, ART.Nombre";
		    	}
			}else{
		    	// Same selects without ART.Imagen, which is why ComposeArticulo must be told
		    	// showImages is false here.
		    	if (pBasics.isEquals(familia, "*****")) {
		    		query = "SELECT "+ //Articulos
		    					"ART.Codigo, ART.Nombre, ART.Color, ART.PrecioLibre, ART.Favorito, " +
		    						"ART.HasChildren, ART.Tipo, ART.IVA, ART.IVA2, ART.TipoPack, " +
		    						"ART.FuerzaModificadores, ART.FuerzaSuplementos, ART.Balanza, " +
		    						"ART.UnidadCodigo, ART.UnidadValor, ART.AgeVerification, " + 
		    						"ART.StMin, ART.ControlaStock, ART.VenderSinStock, ART.OrderCocina, ART.UnidadDefecto " +
	    						"from " +

	    						"tm_TarifasArticulos TAF, tm_Articulos ART "+
	    						"where TAF.Codigo_Tarifa = '"+cCore.CURRENT_TARIFA+"' and ART.Codigo = TAF.Codigo_Articulo and " +
	    								      "ART.Estado='A' and ART.Visible='S' and (ART.Tipo='1' or ART.Tipo='2') and " +
	    								      "(ART.PerteneceA is null or ART.PerteneceA = '') and "+
	    								      "ART.Favorito='S' order by ART.Orden, ART.Nombre";
		    	} else {
		    		query = "SELECT "+ //Articulos
		    					"ART.Codigo, ART.Nombre, ART.Color, ART.PrecioLibre, ART.Favorito, " +
		    						"ART.HasChildren, ART.Tipo, ART.IVA, ART.IVA2, ART.TipoPack, " +
		    						"ART.FuerzaModificadores, ART.FuerzaSuplementos, ART.Balanza, " +
		    						"ART.UnidadCodigo, ART.UnidadValor, ART.AgeVerification, " + 
		    						"ART.StMin, ART.ControlaStock, ART.VenderSinStock, ART.OrderCocina, ART.UnidadDefecto " +
		    					"from " +

		    					"tm_TarifasArticulos TAF, tm_Articulos ART " +
		    					"where TAF.Codigo_Tarifa = '"+cCore.CURRENT_TARIFA+"' and ART.Codigo = TAF.Codigo_Articulo and " +
		    								      "ART.Estado='A' and ART.Visible='S' and (ART.Tipo='1' or ART.Tipo='2') and " +
		    								      "(ART.PerteneceA is null or ART.PerteneceA = '') and "+
		    								      "ART.Familia = '"+escapeSql(familia)+"' "+
		    					"order by ART.Orden, ART.Nombre";
		    	}//if(isEquals(familia, "*****"))
			}
		    
			break;
    	default:
			if (showImages){
				if (pBasics.isEquals(familia, "*****")) {
					// Without the tariff join, every active visible article matching the filters
					// is listed regardless of price list.
					query = "SELECT ART.Codigo, ART.Nombre, ART.Imagen, ART.Color, ART.PrecioLibre, ART.Favorito, " +
							"ART.HasChildren, ART.Tipo, ART.IVA, ART.IVA2, TipoPack, " +
							"ART.FuerzaModificadores, ART.FuerzaSuplementos, ART.Balanza, " +
							"ART.UnidadCodigo, ART.UnidadValor, ART.AgeVerification, " +
							"ART.StMin, ART.ControlaStock, ART.VenderSinStock, ART.OrderCocina, ART.UnidadDefecto " +
							"from tm_Articulos ART where " +
							"ART.Estado='A' and ART.Visible='S' and (ART.Tipo='1' or ART.Tipo='2') and " +
							"(ART.PerteneceA is null or ART.PerteneceA = '') and " +
							"ART.Favorito='S' order by ART.Orden, ART.Nombre";
				} else {
					query = "SELECT ART.Codigo, ART.Nombre, ART.Imagen, ART.Color, ART.PrecioLibre, ART.Favorito, " +
							"ART.HasChildren, ART.Tipo, ART.IVA, ART.IVA2, TipoPack, " +
							"ART.FuerzaModificadores, ART.FuerzaSuplementos, ART.Balanza, " +
							"ART.UnidadCodigo, ART.UnidadValor, ART.AgeVerification, " +
							"ART.StMin, ART.ControlaStock, ART.VenderSinStock, ART.OrderCocina, ART.UnidadDefecto " +
							"from tm_Articulos ART where " +
							"ART.Estado='A' and ART.Visible='S' and (ART.Tipo='1' or ART.Tipo='2') and " +
							"(ART.PerteneceA is null or ART.PerteneceA = '') and " +
							"ART.Familia = '" + escapeSql(familia) + "' " +
							"order by ART.Orden, ART.Nombre";
				}
			}else{
				if (pBasics.isEquals(familia, "*****")) {
					query = "SELECT ART.Codigo, ART.Nombre, ART.Color, ART.PrecioLibre, ART.Favorito, " +
							"ART.HasChildren, ART.Tipo, ART.IVA, ART.IVA2, ART.TipoPack, " +
							"ART.FuerzaModificadores, ART.FuerzaSuplementos, ART.Balanza, " +
							"ART.UnidadCodigo, ART.UnidadValor, ART.AgeVerification, " +
							"ART.StMin, ART.ControlaStock, ART.VenderSinStock, ART.OrderCocina, ART.UnidadDefecto " +
							"from tm_Articulos ART where " +
							"ART.Estado='A' and ART.Visible='S' and (ART.Tipo='1' or ART.Tipo='2') and " +
							"(ART.PerteneceA is null or ART.PerteneceA = '') and " +
							"ART.Favorito='S' order by ART.Orden, ART.Nombre";
				} else {
					query = "SELECT ART.Codigo, ART.Nombre, ART.Color, ART.PrecioLibre, ART.Favorito, " +
							"ART.HasChildren, ART.Tipo, ART.IVA, ART.IVA2, ART.TipoPack, " +
							"ART.FuerzaModificadores, ART.FuerzaSuplementos, ART.Balanza, " +
							"ART.UnidadCodigo, ART.UnidadValor, ART.AgeVerification, " +
							"ART.StMin, ART.ControlaStock, ART.VenderSinStock, ART.OrderCocina, ART.UnidadDefecto " +
							"from tm_Articulos ART where " +
							"ART.Estado='A' and ART.Visible='S' and (ART.Tipo='1' or ART.Tipo='2') and " +
							"(ART.PerteneceA is null or ART.PerteneceA = '') and " +
							"ART.Familia = '" + escapeSql(familia) + "' " +
							"order by ART.Orden, ART.Nombre";
				}
			}
			break;
    	}
    	
		// PerteneceA is not selected by any list query, so ComposeArticulo leaves pertenecea null
		// for these articles.
		da.setQuery(query);
		da.ActivateDataConnection();
		Cursor _cur = da.GetCursor().getCursor();
		// On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
		// skipped and the list stays empty.
		_cur.moveToFirst();
		cArticulo current_articulo; 
		while (!_cur.isAfterLast())
		{
			// canAddProduct returns true for every code, so at present every row becomes an
			// article.
			if (canAddProduct(_cur.getString(_cur.getColumnIndex("Codigo")))){
				current_articulo = ComposeArticulo(_cur, showImages, mCurrentLanguage);
				Articulos.add(current_articulo);
			}
			_cur.moveToNext();
		}	
		//Paranoia
		_cur.close();
		// Closing happens after the loop has consumed the cursor; closing earlier would invalidate
		// it.
		da.CloseDataConnection();
		da.Destroy();
    }
    
    /**
     * Instance form of the translation rule, using mCurrentLanguage in place of a parameter.
     */
    private String getProductoNombreTranslated(String codigo, String nombre){
    	if (mCurrentLanguage==-1) return nombre;
    	//Traductor
    	int masterIso = cTranslations.GetDefaultLanguageIso();
    	if (masterIso==mCurrentLanguage) return nombre;
    	return cTranslations.GetTranslationForClassIso("PROD", codigo, mCurrentLanguage);
    }
    
    /**
     * Looks up the translation without the default-language or -1 shortcuts that
     * getProductoNombreTranslated applies.
     */
    public static String getProductoNombreTranslatedTo(String codigo, int idioma){
    	return cTranslations.GetTranslationForClassIso("PROD", codigo, idioma);
    }

	/**
	 * Same lookup as above but through the pad translation table of cTranslations.
	 */
	public static String getProductoPadNombreTranslatedTo(String codigo, int idioma){
		return cTranslations.GetTranslationPadForClassIso("PROD", codigo, idioma);
	}
    
    /**
     * Returns the stored name when idioma is -1 or equals the default language ISO; for example
     * with default 1 and idioma 2 it returns the PROD translation for the code.
     */
    public static String getProductoNombreTranslated(String codigo, String nombre, int idioma){
    	if (idioma==-1) return nombre;
    	//Traductor
    	int masterIso = cTranslations.GetDefaultLanguageIso();
    	if (masterIso==idioma) return nombre;
    	return cTranslations.GetTranslationForClassIso("PROD", codigo, idioma);
    }
    
    /**
     * Builds one article by code with language -1, so the stored name is kept.
     */
    public static cArticulo generateArticulo(String codigo){
    	return generateArticulo(codigo, -1);
    }
    
    /**
     * Returns null when no tm_Articulos row has this code; unlike Fill it applies no state,
     * visibility or type filter and does select PerteneceA.
     */
    public static cArticulo generateArticulo(String codigo, int idioma){
    	cArticulo result = null;
    	
    	String query = "SELECT Codigo, Nombre, Color, PrecioLibre, Favorito, " +
				"HasChildren, Tipo, IVA, IVA2, TipoPack, " +
				"FuerzaModificadores, FuerzaSuplementos, PerteneceA, Balanza, " +
				"UnidadCodigo, UnidadValor, AgeVerification, " + 
				"StMin, ControlaStock, VenderSinStock, OrderCocina, UnidadDefecto " +
    				"from tm_Articulos where Codigo = '"+escapeSql(codigo)+"'";
				
    	gsGenericDataSource da = new gsGenericDataSource(null);
		da.setConnectionId("main");
		da.setQuery(query);
		da.ActivateDataConnection();
		Cursor _cur = da.GetCursor().getCursor();
		// Only the first row is used if several share the code.
		if (_cur.getCount()>0){
			_cur.moveToFirst();
			result = ComposeArticulo(_cur, false, idioma);
		}
		
		//Paranoia
		_cur.close();
		da.CloseDataConnection();
		da.Destroy();
    	
    	return result;
    }
    
    /**
     * May trigger a database load on first call; afterwards returns the same list instance, which
     * Fill clears and refills.
     */
    public ArrayList<cArticulo> getArticulos(){
    	if (Articulos == null){
    		Initialize(familia);
    	}
        return Articulos;
    }
    
    /**
     * Triggers Initialize with language -1 if the list was never loaded.
     */
    public int getLength(){
    	if (Articulos == null){
    		Initialize(familia);
    	}
    	if (Articulos==null){
    		return 0;
    	}else{
    		return Articulos.size();
    	}
    }
    
    /**
     * Linear search returning the index in Orden/Nombre order, or -1 when the code is not in the
     * list.
     */
    public int getPosition(String codigo){
    	if (Articulos == null){
    		Initialize(familia);
    	}
    	if (Articulos==null){
    		return -1;
    	}else{
    		for (int i=0;i<Articulos.size();i++){
    			if (pBasics.isEquals(codigo, Articulos.get(i).codigo))
    				return i;
    		}
    		return -1;
    	}
    }

	/**
	 * Returns an empty string, not null, for codes not in the current list.
	 */
	public String getNombre(String codigo){
		int pos = getPosition(codigo);
		if(pos >-1){
			return Articulos.get(pos).nombre;
		}else{
			return "";
		}
	}
	
	private boolean canAddProduct(String codigo){
	   	return true;
	}
    
    /**
     * Plain data holder filled by ComposeArticulo, plus stock state that is refreshed
     * asynchronously and announced to onCacheArticuloListener.
     */
    public static class cArticulo{
    	public String codigo;
    	public String nombre;
    	public String tipo;
    	public String tipopack;
    	public String IVA1;
    	public String IVA2;
    	public Float price;
    	
    	public boolean hasimage;
    	public boolean haschildren;
    	public String canchangeprice;
    	public boolean isfavorito;
    	public boolean hascolor;
    	public int color;
    	
    	public boolean modificadoresobligatorios;
    	public boolean suplementosobligatorios;
    	
    	public String pertenecea;
    	public boolean haspeso;
    	public String unidadcodigo;
    	public Float unidadvalor;
    	public String ageverification;
    	public String ordercocina;
    	public Float unidaddefecto;
    	
    	/**
    	 * Defaults used by articles not built through ComposeArticulo, which overwrites
    	 * controlastock and vendersinstock.
    	 */
    	public boolean controlastock = false;
    	public boolean vendersinstock = false;
    	public Float stockminimo = new Float(0);
    	public Float stockactual = new Float(0);
    	public boolean isstockinfoupgraded = false;
    	
    	/**
    	 * Quantity subtracted from the fetched stock; kept between calls, so FillStocksInfo()
    	 * without argument reuses the last value set.
    	 */
    	private Float adescontar = new Float(0);
    	
    	public cPersistArticulos.cArticulo.OnCacheArticuloListener onCacheArticuloListener;
    	
    	public void setOnCacheArticuloListener(cPersistArticulos.cArticulo.OnCacheArticuloListener listener){
    		onCacheArticuloListener = listener;
    	}
    	
        /**
         * Called each time stockactual has been replaced and isstockinfoupgraded set true.
         */
        public interface OnCacheArticuloListener {
        	public void onStockInfoUpgraded(cPersistArticulos.cArticulo article);
        }
    	
    	/**
    	 * Runs on the light-weight background executor; either starts a remote stock request or,
    	 * for articles without stock control, reports zero stock at once.
    	 */
    	class StockChecker implements Runnable {
    		
    		cPersistArticulos.cArticulo mArticulo = null;
    		
    		public StockChecker(cPersistArticulos.cArticulo articulo){
    			this.mArticulo = articulo;
    		}

			@Override
			public void run() {
				// Articles with stock control get the value from cCommGetStock; the listener fires
				// later when the request finishes.
				if (mArticulo.controlastock){
					if (mArticulo!=null){
						cCommGetStock stockGetter = new cCommGetStock();
						cCommGetStockData data = new cCommGetStockData();
						data.ARTICULO = mArticulo.codigo;
						stockGetter.execute(data);
						stockGetter.setOnCommGetStockListener(new cCommGetStock.OnCommGetStockListener(){
							@Override
							public void onStockReceived(Boolean exito, Float stocks, String articulo){
								if (exito){
									// For example a fetched stock of 10 with adescontar 2 stores
									// 8; a failed request stores 0 - 2 = -2.
									mArticulo.stockactual = stocks - adescontar;
								}else{
									mArticulo.stockactual = new Float(0) - adescontar;
								}
								mArticulo.isstockinfoupgraded = true;
								if (mArticulo.onCacheArticuloListener!=null){
									mArticulo.onCacheArticuloListener.onStockInfoUpgraded(mArticulo);
								}
							}
						});
					}
				}else{
					// Without stock control no request is made and stock is fixed at 0.
					mArticulo.stockactual = new Float(0);
					mArticulo.isstockinfoupgraded = true;
					if (mArticulo.onCacheArticuloListener!=null){
						mArticulo.onCacheArticuloListener.onStockInfoUpgraded(mArticulo);
					}
				}
			}
    		
    	}
    	
    	/**
    	 * Marks stock as pending before submitting so readers can tell stale data from fresh until
    	 * the listener fires.
    	 */
    	public void FillStocksInfo(){
    		isstockinfoupgraded = false;
    		DefaultExecutorSupplier.getInstance().forLightWeightBackgroundTasks()
    				.submit(new StockChecker(this));
    	}
    	
    	/**
    	 * Stores the quantity to subtract before submitting, since StockChecker reads adescontar
    	 * when the result arrives.
    	 */
    	public void FillStocksInfo(Float aDescontar){
    		this.adescontar = aDescontar;
    		isstockinfoupgraded = false;
    		DefaultExecutorSupplier.getInstance().forLightWeightBackgroundTasks()
    				.submit(new StockChecker(this));
    	}
    	
    	/**
    	 * Sets stock directly without a request, and notifies the listener the same way a fetched
    	 * value would.
    	 */
    	public void SetStock(Float newStock){
			stockactual = newStock;
			isstockinfoupgraded = true;
			if (onCacheArticuloListener!=null){
				onCacheArticuloListener.onStockInfoUpgraded(this);
			}
    	}
    	
    	//Async Comm getting the stock
    	public static class cCommGetStock extends AsyncTask<cCommGetStockData,String,Boolean>{
    		
    		/**
    		 * Parsed stock; stays 0 when the response cannot be parsed.
    		 */
    		public Float VALOR = new Float(0);
    		/**
    		 * Set in doInBackground and read again in onPostExecute for the article code.
    		 */
    		private cCommGetStockData DATA;
    		
    		OnCommGetStockListener onCommGetStockListener = null;
            
            public interface OnCommGetStockListener {
            	public void onStockReceived(Boolean exito, Float stocks, String articulo);
            }
            
            public void setOnCommGetStockListener(OnCommGetStockListener listener) {
            	onCommGetStockListener = listener;
            }
    		
    		/**
    		 * Runs on the AsyncTask background thread; success means the service returned
    		 * something other than null or the exact error reply.
    		 */
    		private Boolean RunThread(){
    			Boolean result = false;

    			// Queries stock for the article code through syArticulos, passing
    			// cCore._TrainingUsuario.
    			String sock = syArticulos.getArticuloStock(DATA.ARTICULO, cCore._TrainingUsuario);
    			if (sock!=null){
    				if (!sock.equals("\"ERROR\"\n")){
    					// Cleans the reply before parsing, e.g. "\"12,5\"\n" becomes "12.5" and
    					// parses to 12.5.
    					sock = sock.replaceAll("\"", "");
    					sock = sock.replaceAll("\n", "");
    					sock = sock.replaceAll(",", ".");
    					try{
    						VALOR = Float.parseFloat(sock);
    					}catch(Exception e){
    						// A reply that is not a number still counts as success, with stock 0.
    						VALOR = new Float(0);
    					}
    					result = true;
    				}
    			}
    			
    			return result;
    		}
    		
    		@Override
    		protected Boolean doInBackground(cCommGetStockData... params) {
    			// Only the first parameter is used; StockChecker always passes exactly one.
    			DATA = params[0];
    			return RunThread();
    		}
    		@Override
    		protected void onPreExecute(){
    			super.onPreExecute();
    		}
    		/**
    		 * Runs on the UI thread and forwards the result, stock and article code to the
    		 * listener whether the request succeeded or not.
    		 */
    		@Override
    		protected void onPostExecute(Boolean result){
    			super.onPostExecute(result);
    			if (result)
    			{
    				if (onCommGetStockListener != null)
    					onCommGetStockListener.onStockReceived(result, VALOR, DATA.ARTICULO);
    			}else{
    				if (onCommGetStockListener != null)
    					onCommGetStockListener.onStockReceived(result, VALOR, DATA.ARTICULO);
    			}
    		}
    		@Override
    		protected void onProgressUpdate(String ... values){
    			super.onProgressUpdate(values);
    		}
    		@Override
    		protected void onCancelled(){
    			super.onCancelled();
    		}
    	}
    	
    	public static class cCommGetStockData {
    		public String ARTICULO;
    	}
    	
    }

}
