/*
 * Reads active, stock-controlled products of one family from tm_Articulos on the "main" connection
 * and turns each row into a cArticulo for display, optionally keeping only rows allowed by the
 * document class and a supplier's tariff. Initialize stores the filter values and calls Fill,
 * which clears and rebuilds the list; getArticulos, getLength and getPosition rebuild it lazily
 * when the list is still null. generateArticulo reads a single product by code and needs no
 * instance. Each cArticulo can load stock figures on a background thread through FillStocksInfo
 * and reports updates to its OnCacheArticuloListener. getTicketFormat copies a product into the
 * cPersistArticulos shape.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;

import java.util.ArrayList;
import java.util.Date;

/**
 * Clase que genera un array de articulos adecuado para visualizacion
 * 
 */
public class cPersistDocArticulos {

	/**
	 * Stays null until Initialize or a lazy getter builds it; Fill clears and refills it in place.
	 */
	private ArrayList<cArticulo> Articulos = null;
 	private String familia;
	private String analitica;
	private String clase;
	/**
	 * When true, every row returned by the query is kept and the class and supplier checks in Fill
	 * are skipped.
	 */
	private boolean todos;

	/**
	 * Inicializa la lista y la rellena
	 * 
	 * @param familia
	 *            : String que define la familia sobre la que se va trabajar
	 */
	public void Initialize(String familia, String clase, String analitica, boolean todos) {
		// The filters must be stored before Fill runs, because Fill builds its query and its row
		// filter from these fields.
		this.familia = familia;
		this.clase = clase;
		this.analitica = analitica;
		this.todos = todos;
		this.Articulos = new ArrayList<cArticulo>();
		this.Fill();
	}

	// Duplica las comillas simples para usar el valor dentro de un literal SQL
	private static String escapeSql(String value) {
		if (value == null)
			return null;
		// Doubling each quote keeps it inside the literal, so a family such as O'Neil becomes
		// O''Neil; null passes through unchanged.
		return value.replace("'", "''");
	}

	/**
	 * Genera el array de articulos necesario utilizando la familia citada
	 */
	public void Fill() {
		
		// Fill can also be called directly to refresh, so it creates the list if Initialize has
		// not run yet.
		if (this.Articulos == null)
 			this.Articulos = new ArrayList<cArticulo>();

		// Clearing first means repeated Fill calls replace the contents rather than appending
		// duplicates.
		this.Articulos.clear();
		
		// Images are shown unless config CAJA/SHOWPRODUCTDOCIMAGES equals "N"; any other value
		// keeps them on.
		boolean showimages = true;
		//Si el valor de busqueda es NO imágenes false de lo contrario true
		if (pBasics.isEquals(gsConfigData.GetConfig("CAJA","SHOWPRODUCTDOCIMAGES"), "N")) 
			showimages = false;

		gsGenericDataSource mDatasource = new gsGenericDataSource(null);
		mDatasource.setConnectionId("main");
		// The two queries differ only in the Imagen column, and the loop reads Imagen only when
		// showimages is true, so the flag and the chosen query must stay in step.
		if (showimages)
			mDatasource.setQuery("SELECT Codigo, Nombre, Imagen, Color, PrecioLibre, Favorito, HasChildren, Tipo, IVA, IVA2, TipoPack, FuerzaModificadores, FuerzaSuplementos, Balanza, UnidadCodigo, UnidadValor, AgeVerification " +
					"from tm_Articulos " +
					"where Estado='A' " +
					"and ControlaStock='S' " +
					"and (Tipo='1' or Tipo='3') " +
					"and (PerteneceA is null or PerteneceA = '') " +
					"and Familia = '" + escapeSql(this.familia) + "' order by Orden, Nombre");
		else
			mDatasource.setQuery("SELECT Codigo, Nombre, Color, PrecioLibre, Favorito, HasChildren, Tipo, IVA, IVA2, TipoPack, FuerzaModificadores, FuerzaSuplementos, Balanza, UnidadCodigo, UnidadValor, AgeVerification " +
					"from tm_Articulos " +
					"where Estado='A' " +
					"and ControlaStock='S' " +
					"and (Tipo='1' or Tipo='3') " +
					"and (PerteneceA is null or PerteneceA = '') " +
					"and Familia = '" + escapeSql(this.familia) + "' order by Orden, Nombre");

		mDatasource.ActivateDataConnection();

		Cursor mCursor = mDatasource.GetCursor().getCursor();

		// On an empty result the cursor is already after the last row, so the loop body never runs
		// and the list stays empty.
		mCursor.moveToFirst();
		
		while (!mCursor.isAfterLast()) {
			// Decides whether the current row becomes a cArticulo.
			boolean tocover = true;

			if (!this.todos) {
				// Classes "PP" and "IN" keep every row; "PC" and "AC" keep a row only if analitica
				// names a supplier and that supplier's Tarifa has a price row for the product
				// code; any other class keeps nothing. For example, with clase "AC" and a tariff
				// pricing code 100 but not 200, only 100 is listed.
				tocover = pBasics.isEquals("PP", this.clase);
				if (pBasics.isEquals("IN", this.clase))
					tocover = true;

				if (pBasics.isEquals("PC", this.clase) || pBasics.isEquals("AC", this.clase)) {
					if (pBasics.isNotNullAndEmpty(this.analitica)) {
						// The supplier lookup is repeated for every row, since it sits inside the
						// cursor loop.
						ContentValues mRow = cDocumento.GetProveedorByCodigo(this.analitica);
						if (mRow != null) {
							ContentValues row = cDocumento.GetPrecioArticuloRow(mRow.getAsString("Tarifa"), mCursor.getString(mCursor.getColumnIndex("Codigo")));
							if (row != null) {
								tocover = true;
							}
						}
					}
				}
			}

			if (tocover) {
				cArticulo mArticulo = new cArticulo();

				// Every product takes the class of this list, which StockChecker later uses to
				// find the last document.
				mArticulo.clase = this.clase;

				mArticulo.codigo = mCursor.getString(mCursor.getColumnIndex("Codigo"));
				mArticulo.nombre = mCursor.getString(mCursor.getColumnIndex("Nombre"));

				if (showimages) {
					// Only the presence of the blob is recorded; the image bytes are not kept in
					// the object.
					if (mCursor.getBlob(mCursor.getColumnIndex("Imagen")) != null) {
						mArticulo.hasimage = true;
					} else {
						mArticulo.hasimage = false;
					}
				}
				else
					mArticulo.hasimage = false;
				
				// A null Color gives hascolor false and color 0, so callers must check hascolor to
				// tell a missing color from a stored 0.
				if (mCursor.isNull(mCursor.getColumnIndex("Color"))) {
					mArticulo.hascolor = false;
					mArticulo.color = 0;
				} else {
					mArticulo.hascolor = true;
					mArticulo.color = mCursor.getInt(mCursor.getColumnIndex("Color"));
				}

				mArticulo.canchangeprice = mCursor.getString(mCursor.getColumnIndex("PrecioLibre"));

				// These flag columns map "S" to true and any other value to false.
				String favo = mCursor.getString(mCursor.getColumnIndex("Favorito"));
				if (pBasics.isEquals(favo, "S")) {
					mArticulo.isfavorito = true;
				} else {
					mArticulo.isfavorito = false;
				}

				String haschild = mCursor.getString(mCursor.getColumnIndex("HasChildren"));
				if (pBasics.isEquals(haschild, "S")) {
					mArticulo.haschildren = true;
				} else {
					mArticulo.haschildren = false;
				}

				mArticulo.tipo = mCursor.getString(mCursor.getColumnIndex("Tipo"));
				mArticulo.tipopack = mCursor.getString(mCursor.getColumnIndex("TipoPack"));
				mArticulo.IVA1 = mCursor.getString(mCursor.getColumnIndex("IVA"));
				mArticulo.IVA2 = mCursor.getString(mCursor.getColumnIndex("IVA2"));

				String fuerza = mCursor.getString(mCursor.getColumnIndex("FuerzaModificadores"));
				if (pBasics.isEquals(fuerza, "S")) {
					mArticulo.modificadoresobligatorios = true;
				} else {
					mArticulo.modificadoresobligatorios = false;
				}

				fuerza = mCursor.getString(mCursor.getColumnIndex("FuerzaSuplementos"));
				if (pBasics.isEquals(fuerza, "S")) {
					mArticulo.suplementosobligatorios = true;
				} else {
					mArticulo.suplementosobligatorios = false;
				}
				
				String haspeso = mCursor.getString(mCursor.getColumnIndex("Balanza"));
				if (pBasics.isEquals(haspeso, "S")) {
					mArticulo.haspeso = true;
				} else {
					mArticulo.haspeso = false;
				}
				
				mArticulo.unidadcodigo = mCursor.getString(mCursor.getColumnIndex("UnidadCodigo"));
				mArticulo.unidadvalor = mCursor.getFloat(mCursor.getColumnIndex("UnidadValor"));
				mArticulo.ageverification = mCursor.getString(mCursor.getColumnIndex("AgeVerification"));

				// Stock figures are not loaded here; FillStocksInfo sets this flag once its
				// background query finishes.
				mArticulo.isstockinfoupgraded = false;

				this.Articulos.add(mArticulo);

			}

			mCursor.moveToNext();
		}

		// The cursor is closed before the connection is closed and the data source destroyed.
		mCursor.close();

		mDatasource.CloseDataConnection();
		mDatasource.Destroy();

	}

	
	/**
	 * Devuelve un objeto tipo cArticulo con datos consulado mediante el codigo de articulo
	 */
	public static cArticulo generateArticulo(String id, String clase) {
		// Stays null when no row has the given code.
		cArticulo result = null;

		gsGenericDataSource mDatasource = new gsGenericDataSource(null);
		mDatasource.setConnectionId("main");
		// Unlike Fill, this query applies no Estado, stock, Tipo or PerteneceA filter, reads
		// PerteneceA and never reads Imagen.
		mDatasource.setQuery("SELECT Codigo, Nombre, Color, PrecioLibre, Favorito, HasChildren, Tipo, IVA, IVA2, TipoPack, FuerzaModificadores, FuerzaSuplementos, PerteneceA, Balanza, UnidadCodigo, UnidadValor, AgeVerification " +
				"from tm_Articulos " +
				"where Codigo = '" + escapeSql(id) + "'");
		mDatasource.ActivateDataConnection();

		Cursor mCursor = mDatasource.GetCursor().getCursor();

		// If several rows share the code, only the first one is used.
		if(mCursor.getCount() > 0){
			
			mCursor.moveToFirst();
			
			cArticulo mArticulo = new cArticulo();
	
			mArticulo.clase = clase;
	
			mArticulo.codigo = mCursor.getString(mCursor.getColumnIndex("Codigo"));
			mArticulo.nombre = mCursor.getString(mCursor.getColumnIndex("Nombre"));
			// Always false here because the query does not select the image column.
			mArticulo.hasimage = false;
	
			if (mCursor.isNull(mCursor.getColumnIndex("Color"))) {
				mArticulo.hascolor = false;
				mArticulo.color = 0;
			} else {
				mArticulo.hascolor = true;
				mArticulo.color = mCursor.getInt(mCursor.getColumnIndex("Color"));
			}
	
			mArticulo.canchangeprice = mCursor.getString(mCursor.getColumnIndex("PrecioLibre"));
	
			String favo = mCursor.getString(mCursor.getColumnIndex("Favorito"));
			if (pBasics.isEquals(favo, "S")) {
				mArticulo.isfavorito = true;
			} else {
				mArticulo.isfavorito = false;
			}
	
			String haschild = mCursor.getString(mCursor.getColumnIndex("HasChildren"));
			if (pBasics.isEquals(haschild, "S")) {
				mArticulo.haschildren = true;
			} else {
				mArticulo.haschildren = false;
			}
	
			mArticulo.tipo = mCursor.getString(mCursor.getColumnIndex("Tipo"));
			mArticulo.tipopack = mCursor.getString(mCursor.getColumnIndex("TipoPack"));
			mArticulo.IVA1 = mCursor.getString(mCursor.getColumnIndex("IVA"));
			mArticulo.IVA2 = mCursor.getString(mCursor.getColumnIndex("IVA2"));
	
			String fuerza = mCursor.getString(mCursor.getColumnIndex("FuerzaModificadores"));
			if (pBasics.isEquals(fuerza, "S")) {
				mArticulo.modificadoresobligatorios = true;
			} else {
				mArticulo.modificadoresobligatorios = false;
			}
	
			fuerza = mCursor.getString(mCursor.getColumnIndex("FuerzaSuplementos"));
			if (pBasics.isEquals(fuerza, "S")) {
				mArticulo.suplementosobligatorios = true;
			} else {
				mArticulo.suplementosobligatorios = false;
			}
			
			mArticulo.pertenecea = mCursor.getString(mCursor.getColumnIndex("PerteneceA"));
			
			String haspeso = mCursor.getString(mCursor.getColumnIndex("Balanza"));
			if (pBasics.isEquals(haspeso, "S")) {
				mArticulo.haspeso = true;
			} else {
				mArticulo.haspeso = false;
			}
			
			mArticulo.unidadcodigo = mCursor.getString(mCursor.getColumnIndex("UnidadCodigo"));
			mArticulo.unidadvalor = mCursor.getFloat(mCursor.getColumnIndex("UnidadValor"));
			mArticulo.ageverification = mCursor.getString(mCursor.getColumnIndex("AgeVerification"));
			
			result = mArticulo;
		}

		mCursor.close();

		mDatasource.CloseDataConnection();
		mDatasource.Destroy();
		

		return result;
	}
	
	/**
	 * Metodo destinado a facilitar el acceso al array de articulos desde fuera
	 */
	public ArrayList<cArticulo> getArticulos() {
		// The lazy rebuild reuses the stored filters, which are null and false if Initialize was
		// never called.
		if (this.Articulos == null)
			this.Initialize(this.familia, this.clase, this.analitica, this.todos);
		return this.Articulos;
	}

	/**
	 * Metodo destinado a facilitar el acceso longitud del array de articulos desde fuera
	 */
	public int getLength() {
		if (this.Articulos == null)
			this.Initialize(this.familia, this.clase, this.analitica, this.todos);
		if (this.Articulos == null)
			return 0;
		else
 			return this.Articulos.size();
	}


	/**
	 * Metodo destinado a devolver el nombre del articulo que tiene un determinado codigo
	 */
	public String getNombre(String Codigo) {
		// Returns an empty string when the code is not in the list.
		int posicion = this.getPosition(Codigo);
		if (posicion > -1)
			return this.Articulos.get(posicion).nombre;
		else
			return "";
	}

	/**
	 * Metodo destinado a devolver la posicion de un articulo con un codigo determinado
	 */
	public int getPosition(String Codigo) {
		if (this.Articulos == null)
			this.Initialize(this.familia, this.clase, this.analitica, this.todos);
		
		if (this.Articulos == null)
			return -1;
		else {
			
			// Linear scan that returns the index of the first matching code.
			for (int i = 0; i < this.Articulos.size(); i++) {
				if (pBasics.isEquals(Codigo, this.Articulos.get(i).codigo))
					return i;
			}
			
			return -1;
		}
	}

	// ======================================================
	// cArticulo
	// ======================================================

	public static  class cArticulo {

		public String codigo;
		public String nombre;
		public boolean hasimage;
		public boolean hascolor;
		public int color;
		public String canchangeprice;
		public boolean isfavorito;
		public boolean haschildren;
		public String tipo;
		public String tipopack;
		public String IVA1;
		public String IVA2;
		public String clase;
		public boolean modificadoresobligatorios;
		public boolean suplementosobligatorios;
		public String pertenecea;
		public boolean haspeso;
		public String unidadcodigo;
		public Float unidadvalor;
		public String ageverification;

		/**
		 * Flips to true once StockChecker has written stockactual, fechaultimodoc and udvendidas.
		 */
		public boolean isstockinfoupgraded = false;
		public Date fechaultimodoc = null;
		/**
		 * Both totals start at zero until the background load replaces them.
		 */
		public Float udvendidas= new Float(0);
		public Float stockactual = new Float(0);
		
		/**
		 * Changed only through setProductIsInUse so that the listener is told about each change.
		 */
		private boolean productinuse = false;
		
		/**
		 * Callbacks for the two kinds of update a cached product can receive.
		 */
		public interface OnCacheArticuloListener {
			void onStockInfoUpgraded(cArticulo articulo);
			void onProducUseInfoUpgraded(cArticulo articulo);
		};
		
		public OnCacheArticuloListener onCacheArticuloListener;
		
		public void setOnCacheArticuloListener (OnCacheArticuloListener listener){
			this.onCacheArticuloListener = listener;
		}
		
		 /**
		  * Captures the product's class when constructed, so a later change to clase does not
		  * affect a run already started.
		  */
		 class StockChecker implements Runnable {
			
			cArticulo mArticulo = null;
			String clase = "";
			
			public StockChecker(cArticulo mArticulo) {
				this.mArticulo = mArticulo;
				this.clase = this.mArticulo.clase;
			}

            public void run() {
		    	// Background priority keeps these database reads from competing with the UI
		    	// thread.
		    	android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		    	
				if (mArticulo != null){
					// The last document date must be read before the sales query, because
					// GetVentasAfterDate counts from fechaultimodoc.
					mArticulo.stockactual = cDocumento.GetArticuloStock(this.mArticulo.codigo);
					mArticulo.fechaultimodoc = cDocumento.GetLastDocumentoDate(this.mArticulo.codigo, this.clase);
					mArticulo.udvendidas = cDocumento.GetVentasAfterDate(this.mArticulo.codigo, this.mArticulo.fechaultimodoc);
					
					// Set before the post, so the listener already sees the product marked as
					// updated.
					mArticulo.isstockinfoupgraded = true;
					
					// The listener sets the tile's texts, so it is called on the main thread.
					final cArticulo articulo = mArticulo;
					new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							if (articulo.onCacheArticuloListener != null)
								articulo.onCacheArticuloListener.onStockInfoUpgraded(articulo);
						}
					});
				}
            	
            }
		}
		
		
		
		
		public void FillStocksInfo (){
			 
			// Each call starts a new thread; nothing stops two loads for the same product from
			// running at once.
			Thread stockChecker = new Thread(new StockChecker(this));
			stockChecker.start();
			
			
		}

		
		/**
		 * Metodo que devuelve el true/false en funcion si el articulo esta en uso
		 */
		public boolean getProductIsInUse () {
			return this.productinuse;
		}

		/**
		 * Metodo que establece si el articulo está en uso
		 * 
		 * @param flag
		 *            : true si el articulo está en uso
		 */
		public void setProductIsInUse (boolean flag) {
			// The listener fires only on an actual change, so calling with true twice notifies
			// once, on the caller's thread.
			if (flag != this.productinuse) {
				this.productinuse = flag;
				if (this.onCacheArticuloListener != null)
					this.onCacheArticuloListener.onProducUseInfoUpgraded(this);
			}
		}
		

		/**
		 * Copies identity, price, tax and flag fields but not clase, the stock figures, the in-use
		 * state or the listener.
		 */
		public cPersistArticulos.cArticulo getTicketFormat() {
			cPersistArticulos.cArticulo mArticulo = new cPersistArticulos.cArticulo();

			mArticulo.codigo = this.codigo;
			mArticulo.nombre = this.nombre;
			mArticulo.hasimage = this.hasimage;
			mArticulo.color = this.color;
			mArticulo.hascolor = this.hascolor;
			mArticulo.canchangeprice = this.canchangeprice;
			mArticulo.isfavorito = this.isfavorito;
			mArticulo.haschildren = this.haschildren;
			mArticulo.tipo = this.tipo;
			mArticulo.tipopack = this.tipopack;
			mArticulo.IVA1 = this.IVA1;
			mArticulo.IVA2 = this.IVA2;
			mArticulo.suplementosobligatorios = this.suplementosobligatorios;
			mArticulo.modificadoresobligatorios = this.modificadoresobligatorios;
			mArticulo.pertenecea = this.pertenecea;
			mArticulo.haspeso = this.haspeso;
			mArticulo.unidadcodigo = this.unidadcodigo;
			mArticulo.unidadvalor = this.unidadvalor;
			mArticulo.ageverification = this.ageverification;

			return mArticulo;
		}
	}
}
