/*
 * Builds and pages a kiosk grid of product buttons inside a caller-supplied LinearLayout. Either
 * constructor (or MoveToNewFamily) fills the items list: one from the active components of a pack
 * read from the database, the other from a family's article list with an optional trailing
 * "create" entry. setDimensions builds the grid of cells, and setPage/constructPage then put item
 * views, previous/next buttons and empty fillers into those cells. Because constructPage reads
 * cells, setDimensions must run first. Item views ask this adapter for their price and units
 * through callbacks, and those values come from the current tariff and the ticket's lines.
 * setTarifa and setTicket refresh the views already shown.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBTicket;

import java.util.ArrayList;
import java.util.concurrent.Future;

/**
 * Not an Android Adapter subclass: it keeps its own item list and writes views straight into the
 * cell layouts it creates, so paging never goes through a ListView or GridView.
 */
public class cKioskProductosTableAdapter {
	
	LayoutInflater infalInflater;
	private Context mContext;
	
	/**
	 * Layout de construccion: tabla con filas (horizontales) que contienen 
	 * celdas (LinearLayout horizontal).
	 * Estos LinearLayouts son los que al final se unen con el "getView" y el inflador 
	 */
	int TABLE_ROWS = 5;
	int TABLE_COLUMNS = 5;
	
	private boolean imagesVisibility = true;
	/**
	 * An empty or null tariff makes getProductPrice return null, so items show no price until
	 * setTarifa gives a non-empty value.
	 */
	private String mTarifa = "";
	private int mLanguage;
	/**
	 * Source of the per-product unit counts; while it is null, every item reports 0 units.
	 */
	private sdTicket mTicket;

	public void setLanguage(int language) {
		this.mLanguage = language;
	}

	public void setTarifa(String tarifa) {
		this.mTarifa = tarifa;
		// Only views already placed in cells are refreshed; items drawn later ask for their price
		// themselves through RPRCB.
		this.recalculateAllPrices();
	}

	public void setTicket(sdTicket ticket) {
		mTicket = ticket;

		// Asks every displayed item to re-request its units, which then come from the new ticket's
		// lines through getProductUnits.
		this.recalculateAllUnits();
	}
	public void setImagesVisibility(boolean visible) {
		imagesVisibility = visible;
	}
	
	private ArrayList<cKioskProductosAdapterItemSimple> items = new ArrayList<cKioskProductosAdapterItemSimple>();
	/**
	 * Flat, row-major cell array: the cell at (row, col) is at index row * TABLE_COLUMNS + col.
	 * With 5x5, (1, 2) is index 7.
	 */
	LinearLayout[] cells;
	LinearLayout TABLE_LAYOUT;
	/**
	 * Cleared by setDimensions when the size changes, so contructInternalTable rebuilds the grid;
	 * it stays true otherwise.
	 */
	boolean isConstructed = false;
	/**
	 * When true, a creator entry is appended as the last item, and it renders as the "new" button.
	 */
	public boolean CANCREATE = true;
	/**
	 * One-based page number; getElementPosition and the corner-button logic treat page 1
	 * specially.
	 */
	int PAGINA_ACTUAL = 1;
	
	
	/**
	 * Listener for user actions on the grid. Each callback receives the item view, its product
	 * code and the article; onCreateClick is fired with null from the create button.
	 */
	public interface OnElementSelected {
		public void onClick(Object itemView, Object key, cPersistArticulos.cArticulo obj);
		public void onLongClick(Object itemView, Object key, cPersistArticulos.cArticulo obj);
		public void onMinus(Object itemView, Object key, cPersistArticulos.cArticulo obj);
		public void onPlus(Object itemView, Object key, cPersistArticulos.cArticulo obj);
		public void onCreateClick(Object itemView);
	}
	
	View.OnClickListener OCL = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			pMessage.logDiffTime("getView", "Mouse Press", true);
			// The cast relies on this listener being attached only in getView, to inflated
			// cKioskProductosAdapterItem views.
			doOnClick(v, ((cKioskProductosAdapterItem)v).getCodigo(), ((cKioskProductosAdapterItem)v).getSimple().ARTICULO);

		}
	};
	
	/**
	 * Forwards the plus and minus buttons of an item view to the listener, passing the view's code
	 * and article; nothing happens when no listener is set.
	 */
	cKioskProductosAdapterItem.ButtonsCallback OPPL = new cKioskProductosAdapterItem.ButtonsCallback() {

		public void onPlusPress(cKioskProductosAdapterItem v) {
			if (cKioskProductosTableAdapter.this.onElementSelected != null)
				cKioskProductosTableAdapter.this.onElementSelected.onPlus(v, v.getCodigo(), v.getSimple().ARTICULO);
		}

		public void onMinusPress(cKioskProductosAdapterItem v) {
			if (cKioskProductosTableAdapter.this.onElementSelected != null)
				cKioskProductosTableAdapter.this.onElementSelected.onMinus(v, v.getCodigo(), v.getSimple().ARTICULO);
		}

	};

	/**
	 * Lets each item view pull its own price and unit count by product code, so the views hold no
	 * tariff or ticket state.
	 */
	cKioskProductosAdapterItem.RequestInfoCallback RPRCB = new cKioskProductosAdapterItem.RequestInfoCallback() {

		public Float requestPrice(cKioskProductosAdapterItem v) {
			return getProductPrice(v.getCodigo());
		}

		public double requestUnits(cKioskProductosAdapterItem v) {
			return getProductUnits(v.getCodigo());
		}
	};

	View.OnLongClickListener OLCL = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {

			doOnLongClick(v, ((cKioskProductosAdapterItem)v).getCodigo(), ((cKioskProductosAdapterItem)v).getSimple().ARTICULO);
			
			// Returning true consumes the long press, so Android does not also fire the normal
			// click after it.
			return true;
		}
	};
	
	private OnElementSelected onElementSelected;
	
	
    /**
     * Pack constructor: the items are the active articles linked to ArticuloCodigo in the given
     * Grupo, in Orden order. It never adds a creator entry.
     */
    public cKioskProductosTableAdapter(Context context, String ArticuloCodigo, String Grupo) {
		this.mContext = context;
		CANCREATE = false;

		items.clear();
		infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Rellenamos los items según consulta
        boolean showimages = !pBasics.isEquals(gsConfigData.GetConfig("CAJA", "SHOWPRODUCTIMAGES"),"N");

		// The Imagen column is only selected when SHOWPRODUCTIMAGES is not "N". The row reading
		// below must match this choice, so hasimage is only read from the blob in that case.
		gsGenericDataSource ds = new gsGenericDataSource(null);
		ds.setConnectionId("main");
		if (showimages)
			ds.setQuery("SELECT A.Codigo, A.Nombre, A.Imagen, A.Color, A.PrecioLibre, A.Favorito, A.HasChildren, A.Tipo, A.IVA, A.IVA2, A.TipoPack, A.FuerzaModificadores, A.FuerzaSuplementos " +
					"FROM tm_Articulos A, tm_ArticulosPacks P " +
					"where A.Codigo = P.Codigo_Pack " +
					"and P.Codigo_Articulo = '" + pBasics.Normalize(ArticuloCodigo) + "' " +
					"and P.Grupo = '" + pBasics.Normalize(Grupo) + "' " +
					"and A.Estado = 'A' " +
					"order by Orden");
		else
			ds.setQuery("SELECT A.Codigo, A.Nombre, A.Color, A.PrecioLibre, A.Favorito, A.HasChildren, A.Tipo, A.IVA, A.IVA2, A.TipoPack, A.FuerzaModificadores, A.FuerzaSuplementos " +
					"FROM tm_Articulos A, tm_ArticulosPacks P " +
					"where A.Codigo = P.Codigo_Pack " +
					"and P.Codigo_Articulo = '" + pBasics.Normalize(ArticuloCodigo) + "' " +
					"and P.Grupo = '" + pBasics.Normalize(Grupo) + "' " +
					"and A.Estado = 'A' " +
					"order by Orden");
		// The cursor is walked from first to last, one cArticulo per row. An empty result leaves
		// items empty.
		ds.ActivateDataConnection();

		Cursor cu = ds.GetCursor().getCursor();
		cu.moveToFirst();
		while (!cu.isAfterLast()) {
			cPersistArticulos.cArticulo a = new cPersistArticulos.cArticulo();
			a.codigo = cu.getString(cu.getColumnIndex("Codigo"));
			a.nombre = cu.getString(cu.getColumnIndex("Nombre"));
			// An item is marked as having an image only when the blob is non-null; the blob itself
			// is not kept, and setImagen(null) in AddProducto leaves the picture for the view to
			// load.
			if (showimages)
				if (cu.getBlob(cu.getColumnIndex("Imagen")) != null) a.hasimage = true; else a.hasimage = false;
			else a.hasimage = false;
			// A NULL Color means no colour (hascolor false, color 0) instead of the 0 that getInt
			// would return.
			if (cu.isNull(cu.getColumnIndex("Color"))) {
				a.hascolor=false;
				a.color=0;
			} else {
				a.hascolor = true;
				a.color = cu.getInt(cu.getColumnIndex("Color"));
			}

			a.canchangeprice = cu.getString(cu.getColumnIndex("PrecioLibre"));
			// Yes/no columns hold "S" for true; any other value, including NULL, gives false. The
			// same rule is used for HasChildren and the two Fuerza flags below.
			if (pBasics.isEquals(cu.getString(cu.getColumnIndex("Favorito")),"S")) {
				a.isfavorito = true;
			} else
				a.isfavorito = false;
			if (pBasics.isEquals(cu.getString(cu.getColumnIndex("HasChildren")),"S")) {
				a.haschildren = true;
			} else
				a.haschildren = false;
			a.tipo = cu.getString(cu.getColumnIndex("Tipo"));
			a.tipopack = cu.getString(cu.getColumnIndex("TipoPack"));
			a.IVA1 = cu.getString(cu.getColumnIndex("IVA"));
			a.IVA2 = cu.getString(cu.getColumnIndex("IVA2"));
			if (pBasics.isEquals(cu.getString(cu.getColumnIndex("FuerzaModificadores")),"S")) {
				a.modificadoresobligatorios = true;
			} else
				a.modificadoresobligatorios = false;
			if (pBasics.isEquals(cu.getString(cu.getColumnIndex("FuerzaSuplementos")),"S")) {
				a.suplementosobligatorios = true;
			} else
				a.suplementosobligatorios = false;

			items.add(AddProducto(a));
			cu.moveToNext();
		}
		// The cursor is closed before the connection is closed and the data source destroyed.
		cu.close();

		ds.CloseDataConnection();
		ds.Destroy();

	}
	
	/**
	 * Family constructor: loads the family's articles and, when cancreate holds, appends a creator
	 * entry at the end.
	 */
	public cKioskProductosTableAdapter(Context context, String Familia, boolean cancreate, boolean isFilled) {
		this.mContext = context;
		this.CANCREATE = cancreate;
		// The family code "*****" always turns off the creator entry, whatever cancreate says.
		if (pBasics.isEquals("*****", Familia)) this.CANCREATE = false;
		
		items.clear();
		infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// An unknown family (null article list) leaves only the optional creator entry. With
		// isFilled, Fill() runs on the list before its articles are read.
		if (cPersistFamilias.getArticulos(Familia) != null) {
			if (isFilled)
				cPersistFamilias.getArticulos(Familia).Fill();

			for (cPersistArticulos.cArticulo a : cPersistFamilias.getArticulos(Familia).getArticulos())
				items.add(AddProducto(a));
		}
		
		if (CANCREATE)
			items.add(AddCreator());
	}
	
	
	/**
	 * width is the number of columns and height the number of rows. The layout is stored every
	 * time, but the grid is only rebuilt when the size differs from the current one or no grid has
	 * been built yet.
	 */
	public void setDimensions(int width, int height, LinearLayout ll) {
		if (width != this.TABLE_COLUMNS || height != this.TABLE_ROWS)
			isConstructed = false;
		this.TABLE_COLUMNS = width;
		this.TABLE_ROWS = height;
		
		this.TABLE_LAYOUT = ll;
		
		contructInternalTable();
	}
	
	public ArrayList<cKioskProductosAdapterItemSimple> getItems() {
		return this.items;
	}
	
	/**
	 * Swaps the items to another family with the same creator rules as the constructor. It leaves
	 * PAGINA_ACTUAL and the cells unchanged, so setPage must be called to show the new items.
	 */
	public void MoveToNewFamily(String Familia, boolean cancreate, boolean isFilled ) {
		
		this.CANCREATE = cancreate;
		if (pBasics.isEquals("*****", Familia)) this.CANCREATE = false;
		
		this.items.clear();
		
		if (cPersistFamilias.getArticulos(Familia) != null) {
			if (isFilled)
				cPersistFamilias.getArticulos(Familia).Fill();
			for (cPersistArticulos.cArticulo a : cPersistFamilias.getArticulos(Familia).getArticulos())
				this.items.add(AddProducto(a));
		}
		
		
		if (this.CANCREATE)
			this.items.add(AddCreator());
	}
	
	
	private void contructInternalTable() {
	
		// Only the first call builds the grid. Later calls to setDimensions rebuild it only when
		// TABLE_ROWS or TABLE_COLUMNS change, so the cells array always matches the paging size.
		if (!isConstructed) {
		
			// All earlier rows and cells are discarded; any views placed in them are lost with
			// them.
			cells = new LinearLayout[TABLE_ROWS * TABLE_COLUMNS];
			TABLE_LAYOUT.removeAllViews();

			TABLE_LAYOUT.setOrientation(LinearLayout.VERTICAL);
            
 			for (int r_i = 0; r_i < TABLE_ROWS; r_i++) {

				LinearLayout new_row = new LinearLayout(mContext);
                // With splitting off, a second finger on another cell is not sent to that cell as
                // a separate touch, so two products cannot be pressed at once within a row.
                new_row.setMotionEventSplittingEnabled(false);

				// A height of 0 with weight 1 makes every row take an equal share of the table
				// height.
				LinearLayout.LayoutParams paramsRows = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 
						0, 
						1);
				
				new_row.setLayoutParams(paramsRows);
				
				// Weight sum equals the column count and each cell has weight 1 and width 0, so
				// cells share the row width equally.
				new_row.setWeightSum(TABLE_COLUMNS);
				new_row.setOrientation(LinearLayout.HORIZONTAL);
				
				for (int c_i = 0; c_i < TABLE_COLUMNS; c_i++) {
					cells[(r_i * TABLE_COLUMNS) + c_i] = new LinearLayout(mContext);
                    cells[(r_i * TABLE_COLUMNS) + c_i].setMotionEventSplittingEnabled(false);
                    
                    
					if ( cInterface.getBooleanElement(cMain.currentPragma.PRAGMAKIND,"KioskProductsWithElevation","")) {
						
						int kioskProductsSeparation;
						
						// Padding source: portrait uses KioskProductsSeparationMinus15 unless
						// isPlusMiniKiosk() holds, in which case it uses KioskProductsSeparation;
						// landscape uses KioskProductsSeparationLandscape. The same value goes on
						// all four sides.
						if (pBasics.isForcedPortrait()) {
							if (!pBasics.isPlusMiniKiosk())
								// Separacion para este kiosco
								kioskProductsSeparation = (int)cInterface.getDimensionElement(cMain.currentPragma.PRAGMAKIND,"KioskProductsSeparationMinus15","");
							else
								//Separacion por defecto para Kioskco vertical
								kioskProductsSeparation = (int)cInterface.getDimensionElement(cMain.currentPragma.PRAGMAKIND,"KioskProductsSeparation","");
						} else {
							//Separacion por defecto para Kioskco horizontal
							kioskProductsSeparation = (int)cInterface.getDimensionElement(cMain.currentPragma.PRAGMAKIND,"KioskProductsSeparationLandscape","");
						}
						cells[(r_i * TABLE_COLUMNS) + c_i].setPadding(kioskProductsSeparation,kioskProductsSeparation,kioskProductsSeparation,kioskProductsSeparation);
						
					} else {
						
						int kioskProductsSeparation;
						
						if (pBasics.isForcedPortrait()) {
							if (!pBasics.isPlusMiniKiosk())
								// Separacion para este kiosco
								kioskProductsSeparation = (int)cInterface.getDimensionElement(cMain.currentPragma.PRAGMAKIND,"KioskProductsSeparationMinus15","");
							else
								//Separacion por defecto para Kioskco vertical
								kioskProductsSeparation = (int)cInterface.getDimensionElement(cMain.currentPragma.PRAGMAKIND,"KioskProductsSeparation","");
						} else {
							//Separacion por defecto para Kioskco horizontal
							kioskProductsSeparation = (int)cInterface.getDimensionElement(cMain.currentPragma.PRAGMAKIND,"KioskProductsSeparationLandscape","");
						}
						cells[(r_i * TABLE_COLUMNS) + c_i].setPadding(kioskProductsSeparation,kioskProductsSeparation,kioskProductsSeparation,kioskProductsSeparation);
					}
                    
					LinearLayout.LayoutParams paramsCols = new LinearLayout.LayoutParams(
							0,
							LinearLayout.LayoutParams.MATCH_PARENT, 
							1);
					
					cells[(r_i * TABLE_COLUMNS) + c_i].setLayoutParams(paramsCols);

                    // From Lollipop on, cells do not clip, so children may draw over the padding
                    // and past the cell bounds; on older versions drawing stays inside the padded
                    // area.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        cells[(r_i * TABLE_COLUMNS) + c_i].setClipToPadding(false);
                    	cells[(r_i * TABLE_COLUMNS) + c_i].setClipChildren(false);
                    } else {
                    	cells[(r_i * TABLE_COLUMNS) + c_i].setClipToPadding(true);
                    	cells[(r_i * TABLE_COLUMNS) + c_i].setClipChildren(true);
                    }
					
					new_row.addView(cells[(r_i * TABLE_COLUMNS) + c_i]);
					
				}
				TABLE_LAYOUT.addView(new_row, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 
						0, 
						1));
			}
 			
			// Set only after every row has been added, so a failure partway leaves the flag false
			// and the next setDimensions tries again.
			isConstructed = true;
		}	
		
	}
	
	/**
	 * Returns the item count, including the creator entry when one was appended.
	 */
	private int getItemsSize() {
		
		if (!CANCREATE)
			return items.size();
		
		return items.size();
	}
	
	/**
	 * Up to rows*columns items fit on a single page. Above that, the reserved navigation cells
	 * change the capacity per page, so processNumPages does the count.
	 */
	public int getNumPages() {
		
		int num_pags = 0;
		if (items == null) {
			num_pags = 0;
		} else {
			int maxColumnsRow = TABLE_COLUMNS * TABLE_ROWS;
			if (getItemsSize() <= maxColumnsRow)
				num_pags = 1;
			else {
				num_pags = this.processNumPages(maxColumnsRow,getItemsSize());  
			}
		}
		
		return num_pags;
	}
	
	/**
	 * No bounds check: the page number is stored as given and the cells are rebuilt at once.
	 */
	public void setPage(int page) {
		this.PAGINA_ACTUAL = page;
		Log.d("setPage","Construyendo ... " + page);
		constructPage();
		
	}
	
	public int getCurrentPage() {
		return this.PAGINA_ACTUAL;
	}
	
	/**
	 * Stops at the last page, so the next button never moves past getNumPages().
	 */
	public void nextPage() {
		if (this.PAGINA_ACTUAL < getNumPages())
			setPage(this.PAGINA_ACTUAL + 1);
		
	}
	
	public void previousPage() {
		if (this.PAGINA_ACTUAL > 1)
			setPage(this.PAGINA_ACTUAL - 1); 
	}
	
	/**
	 * Clears every cell, then fills page PAGINA_ACTUAL. Cell 0 holds the previous button from page
	 * 2 on, and the last cell holds the next button while more pages follow. Every other cell gets
	 * the item at getElementPosition, or an empty filler past the end of the list.
	 */
	public void constructPage() {
		
		Log.d("PRODUCTOSTABLE","ContructPage()");
		
		for (int cell_i = 0; cell_i < TABLE_COLUMNS * TABLE_ROWS; cell_i++) {
			if (cells[cell_i] == null)
				continue;
			
			// A non-null cell tag must be a Future; it is cancelled before the cell's views are
			// removed.
			if (cells[cell_i].getTag() != null)
				((Future<?>) cells[cell_i].getTag()).cancel(true);

			cells[cell_i].removeAllViews();
			
			
		}
		
		// With no items, the cells stay empty; not even navigation buttons are drawn.
		if (items == null) return;
		if (getItemsSize() <= 0) return;
		
		for (int row = 0; row < TABLE_ROWS; row++) {
			for (int col = 0; col < TABLE_COLUMNS; col++) {
				
				
				
				if ( (row == 0) && (col == 0) ) {
					
					// On page 1 the first cell holds an item, since there is no page to go back
					// to.
					if (PAGINA_ACTUAL > 1) {
						
						cells[(row * TABLE_COLUMNS) + col].addView(getPreviousView());
						
					} else {
						
						if (getElementPosition(PAGINA_ACTUAL, row, col) <  (items.size())) {

							getViewThreaded(cells[(row * TABLE_COLUMNS) + col], getElementPosition(PAGINA_ACTUAL, row, col));
						
						} else
							cells[(row * TABLE_COLUMNS) + col].addView(getEmptyView());
					}
					
				} else if ( (row == TABLE_ROWS - 1) && (col == TABLE_COLUMNS - 1) ) {
				
					
					// On the last page the bottom-right cell shows an item instead of a next
					// button, which is why processNumPages counts one extra slot there.
					if (PAGINA_ACTUAL < getNumPages()) {
						
						cells[(row * TABLE_COLUMNS) + col].addView(getNextView());
						
					} else {
						
						if (getElementPosition(PAGINA_ACTUAL, row, col) <  (items.size())) {
							
							getViewThreaded(cells[(row * TABLE_COLUMNS) + col], getElementPosition(PAGINA_ACTUAL, row, col));
						
						} else
							cells[(row * TABLE_COLUMNS) + col].addView(getEmptyView());
					}
					
				} else {
					
					if (getElementPosition(PAGINA_ACTUAL, row, col) <  (items.size())) {
					
						getViewThreaded(cells[(row * TABLE_COLUMNS) + col], getElementPosition(PAGINA_ACTUAL, row, col));
					
					} else
							cells[(row * TABLE_COLUMNS) + col].addView(getEmptyView());
				}
					
			}
		}
	}
	
	/**
	 * Maps a cell to an item index. Example with 5x5 (25 cells): page 1 holds items 0 to 23, and
	 * cell 24 is the next button. On page 2, cell (0, 1) gives 24 + 0 + 1 - 1 = 24. Page 3, cell
	 * (0, 1) gives 24 + 23 + 1 - 1 = 47, because page 2 held 23 items in cells 1 to 23.
	 */
	public int getElementPosition(int page, int row, int column) {
		int pos = 0;
		
		// Si estamos en pagina 1, meinicializa normal
		if (page == 1) {
			pos = (row * TABLE_COLUMNS) + column;
		}
		else {
			// La primera pagina reserva una celda (siguiente); las demas, dos (anterior y siguiente)
			pos = ((TABLE_COLUMNS * TABLE_ROWS) - 1) + ((page - 2) * ((TABLE_COLUMNS * TABLE_ROWS) - 2)) + ((row * TABLE_COLUMNS) + column) - 1;
		}
		
		return pos;
	}
	
	
	
	/**
	 * Only empties the item list; the cells keep the views already placed in them until the next
	 * constructPage.
	 */
	public void Close() {
		items.clear();
	}
	
	/**
	 * Wraps an article as a grid item; ARTICULO keeps the full article so clicks can pass it to
	 * the listener.
	 */
	public cKioskProductosAdapterItemSimple AddProducto(cPersistArticulos.cArticulo a) {
		cKioskProductosAdapterItemSimple item = new cKioskProductosAdapterItemSimple();
			
    	item.setCodigo(a.codigo);
        item.setNombre(a.nombre);
    	item.setImagen(null);
    	item.setHasImage(a.hasimage);
    	item.setHasColor(a.hascolor);
    	item.setColor(a.color);
    	item.ARTICULO = a;

    	return item;
	}
	
	/**
	 * The creator entry is recognised only by this fixed code. Its ARTICULO is null, so
	 * getItemArticulo returns null for it.
	 */
	public cKioskProductosAdapterItemSimple AddCreator() {
		cKioskProductosAdapterItemSimple item = new cKioskProductosAdapterItemSimple();
			
    	item.setCodigo("=!=!CREATOR!=!=");
        item.setNombre("");
    	item.setImagen(null);
    	item.setHasImage(false);
    	item.setHasColor(false);
    	item.setColor(0);
    	item.ARTICULO = null;

    	return item;
	}

	
	
	/**
	 * Null-safe check for the creator code; getView uses it to draw the create button instead of a
	 * product view.
	 */
	private boolean IsCreator(cKioskProductosAdapterItemSimple item) {
		if (item == null) return false;
		if (pBasics.isEquals("=!=!CREATOR!=!=", item.getCodigo()))
			return true;
		else
			return false;
	}
	
	
	public int getCount() {
		return items.size();
	}

	/**
	 * Returns the product code, not the item object.
	 */
	public Object getItem(int position) {
		return items.get(position).getCodigo();
	}
	
	public cPersistArticulos.cArticulo getItemArticulo(int position) {
		return items.get(position).ARTICULO;
	}


	public long getItemId(int position) {
		return position;
	}
	
	
	/**
	 * True on API level 11 and above.
	 */
	public static Boolean IsHoneycomb() {
	    return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? false : true;
	}

	public boolean isFastEnough() {
		return true;
	}
	
	/**
	 * Blank filler that keeps a cell occupied past the end of the list.
	 */
	public View getEmptyView() {
		
		LinearLayout ll = new LinearLayout(mContext);
		
		return ll;
		
	}
	
	public View getPreviousView() {
		// Layout general
		LinearLayout button = new LinearLayout(mContext);
		TableLayout.LayoutParams p = new TableLayout.LayoutParams(
						TableLayout.LayoutParams.MATCH_PARENT,
						TableLayout.LayoutParams.MATCH_PARENT);
		button.setLayoutParams(p);
		button.setGravity(Gravity.CENTER);
		
		ImageView SimbolImage = new ImageView(mContext);
        SimbolImage.setImageResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,"page_prev", ""));

		button.addView(SimbolImage);

		button.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				previousPage();
				
			}
		});

		button.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,"stdbtn_siodroid_despl", ""));
		
		return (View) button;
		
	}
	
	/**
	 * Mirror of getPreviousView for the bottom-right cell, using the page_next icon and calling
	 * nextPage.
	 */
	public View getNextView() {
		// Layout general
		LinearLayout button = new LinearLayout(mContext);
		TableLayout.LayoutParams p = new TableLayout.LayoutParams(
						TableLayout.LayoutParams.MATCH_PARENT,
						TableLayout.LayoutParams.MATCH_PARENT);
		button.setLayoutParams(p);
		button.setGravity(Gravity.CENTER);
		
		ImageView SimbolImage = new ImageView(mContext);
        SimbolImage.setImageResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,"page_next", ""));

		button.addView(SimbolImage);

		button.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				nextPage();
				
			}
		});

		button.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,"stdbtn_siodroid_despl", ""));
		
		return (View) button;
		
	}
	
	/**
	 * Button drawn for the creator entry; clicking it calls onCreateClick with null as the view.
	 */
	public View getCreateView() {
		// Layout general
		LinearLayout button = new LinearLayout(mContext);
		TableLayout.LayoutParams p = new TableLayout.LayoutParams(
						TableLayout.LayoutParams.MATCH_PARENT,
						TableLayout.LayoutParams.MATCH_PARENT);
		button.setLayoutParams(p);
		button.setGravity(Gravity.CENTER);
		
		ImageView SimbolImage = new ImageView(mContext);
        SimbolImage.setImageResource(R.drawable.page_new);

		button.addView(SimbolImage);

		button.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				if (onElementSelected != null)
					onElementSelected.onCreateClick(null);
			}
		});

		// The selected border is shown while pressed or focused; the empty state set matches every
		// other state, so it must be added last.
		StateListDrawable backgroundSelector = new StateListDrawable();
		backgroundSelector.addState(new int[] {android.R.attr.state_pressed}, mContext.getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
		backgroundSelector.addState(new int[] {android.R.attr.state_focused}, mContext.getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
		backgroundSelector.addState(new int[] {}, mContext.getResources().getDrawable(R.drawable.gridview_closedborder_3_dummy));
		
		button.setBackgroundDrawable(backgroundSelector);
		
		return (View) button;
		
	}

	
	/**
	 * Despite the name, the view is built and added to the cell on the calling thread.
	 */
	public void getViewThreaded(final LinearLayout cell, int itemPosition) {

         cell.addView(getView(itemPosition,null, null));

	}

    @SuppressWarnings("deprecation")
	public View getView(int position, View convertView, final ViewGroup parent) {
    	
    	// convertView is null on every call from getViewThreaded, so a fresh item view is inflated
    	// each time.
    	cKioskProductosAdapterItem item = (cKioskProductosAdapterItem)convertView;

		if (IsCreator(items.get(position))) {
			
			return getCreateView();
			
		} else {
		
			if (item == null) {
				item = (cKioskProductosAdapterItem) infalInflater.inflate(R.layout.productos_item_kiosko, parent, false);
			}

              item.setGravity(Gravity.CENTER_HORIZONTAL);
              item.setClickable(true);
              // Listeners and callbacks are reattached on every call, so a reused view always
              // reports to this adapter.
              item.setOnClickListener(OCL);
              item.setOnLongClickListener(OLCL);

			item.setOnButtonsCallback(OPPL);
			item.setOnRequestInfoCallback(RPRCB);

			  // ConstructView gets true when the view was bound to a different item than this one,
			  // and false when it is being refreshed for the same item.
			  if (item.getSimple() != items.get(position)) {
					item.setCodigo(items.get(position).getCodigo());
					item.setNombre(items.get(position).getNombre());
					item.setImagen(items.get(position).getImagen());
					item.setSimple(items.get(position));
					item.ConstructView(true);
					
			  } else {
					item.setCodigo(items.get(position).getCodigo());
					item.setNombre(items.get(position).getNombre());
					item.setImagen(items.get(position).getImagen());
					item.setSimple(items.get(position));
					item.ConstructView(false);

			  }

              return item;
		}
		
    }

	public void setOnElementSelected(OnElementSelected onElementSelected) {
		this.onElementSelected = onElementSelected;
	}

	protected void doOnClick(Object item, Object key, cPersistArticulos.cArticulo obj) {
		if (this.onElementSelected != null)
			this.onElementSelected.onClick(item, key, obj);
	}

	protected void doOnLongClick(Object item, Object key, cPersistArticulos.cArticulo obj) {
		if (this.onElementSelected != null)
			this.onElementSelected.onLongClick(item, key, obj);
	}

	/**
	 * Obtiene el precio completo dado el código del producto
	 *
	 * @param codigo
	 *            {@link String} con el COD del producto
	 * @return P(V)P
	 */
	public Float getProductPrice(String codigo) {
		// A null or empty tariff means no price at all (null), not zero.
		if (!pBasics.isNotNullAndEmpty(this.mTarifa)) return null;

		// With a ticket set, its header is passed to the price lookup; without one, null is passed
		// in its place.
		if (mTicket != null)
			return cDBTicket.GetPriceAsIs(codigo, this.mTarifa, null, null, mTicket.GetCabecera());
		else
			return cDBTicket.GetPriceAsIs(codigo, this.mTarifa, null, null, null);
	}

	/**
	 * The guards skip cells that do not exist yet (before setDimensions), empty cells, and cells
	 * whose first child is a navigation, create or empty view.
	 */
	private void recalculateAllPrices() {
		for (int i = 0; i < TABLE_COLUMNS * TABLE_ROWS; i++) {
			if (cells == null) continue;
			if (cells.length < i + 1) continue;
			if (cells[i] == null) continue;
			if (cells[i].getChildCount() <= 0) continue;
			if (cells[i].getChildAt(0) instanceof cKioskProductosAdapterItem)
				((cKioskProductosAdapterItem)cells[i].getChildAt(0)).RequestRefreshPrice();
		}
	}

	/**
	 * Sums the units of every ticket line with this article code whose state is not "D". For
	 * example, lines of 2 and 1 units plus a "D" line of 3 give 3.0.
	 */
	private double getProductUnits(String idArticulo) {

		double result = 0.0;

		if (mTicket == null) return result;

		if (mTicket.GetLineasTicket() != null) {

			// The ticket's lines are read while holding its lock object, so other code that also
			// takes that lock cannot change them during the sum.
			synchronized (mTicket.lineasLockObject) {

				for (sdTicketLinea tl : mTicket.GetLineasTicket()) {

					if (pBasics.isEquals(idArticulo, tl.getCodigoArticulo())) {

						if (!pBasics.isEquals("D", tl.getEstado()))
							result = result + tl.getUnidades();

					}

				}

			}

		}

		return result;

	}

	/**
	 * Same cell guards as recalculateAllPrices, but it asks each shown product view to refresh its
	 * units.
	 */
	private void recalculateAllUnits() {

		for (int i = 0; i < TABLE_COLUMNS * TABLE_ROWS; i++) {

			if (cells == null) continue;

			if (cells.length < i + 1) continue;

			if (cells[i] == null) continue;

			if (cells[i].getChildCount() <= 0) continue;

			if (cells[i].getChildAt(0) instanceof cKioskProductosAdapterItem)
				((cKioskProductosAdapterItem) cells[i].getChildAt(0)).RequestRefreshUnits();

		}

	}

	/**
	 * Counts pages by stepping over each page's item capacity: rows*columns - 1 on page 1 (the
	 * next button takes a cell) and rows*columns - 2 on later pages (previous and next).
	 */
	private int processNumPages(int maxColumnsRow, int cant) {
		int result = 0;
		int posicion = 0;
		
		// The loop stops once the items up to index cant - 1 are covered. The last page's spare
		// corner cell lets one more item fit there. With 25 cells and 30 items: 0 goes to 24 (page
		// 1), 24 goes to 47 (page 2), then the loop stops at 2 pages.
		while (posicion < cant-1) {
			if (posicion == 0) posicion = posicion + maxColumnsRow - 1;
			else posicion = posicion + maxColumnsRow - 2;
			
			result++;

		}
		
		return result;
	}
}
