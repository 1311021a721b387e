/*
 * Shows the families held by cPersistDocFamilias as a paged grid of tappable cells inside a
 * LinearLayout that the caller supplies. The constructor and RefreshView load the families into
 * items. setDimensions then gives the grid size and container, contructInternalTable builds the
 * rows and cells once, and constructPage fills them for PAGINA_ACTUAL. On page 1 every cell holds
 * an item, except that the bottom-right cell becomes a next arrow when more pages follow; later
 * pages put a previous arrow in the top-left cell, and getElementPosition, GetItemPage and
 * processNumPages all rely on this layout. Tapping an item reports it to the OnElementSelected
 * listener, stores it as FamiliaSeleccionada and redraws the page.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cPersistDocFamilias;

import java.util.ArrayList;

public class cDocumentoFamiliasTableAdapter {
	private Context				mContext;
	/**
	 * Container given by setDimensions; contructInternalTable empties it and fills it with one
	 * horizontal LinearLayout per row.
	 */
	LinearLayout TABLE_LAYOUT;
	/**
	 * Row-major: cell (i, j) sits at index TABLE_COLUMNS * i + j. It is allocated only once, by
	 * contructInternalTable, and constructPage walks it using the current TABLE_ROWS and
	 * TABLE_COLUMNS.
	 */
	LinearLayout[] cells;
	LayoutInflater infalInflater;
	/**
	 * A 5 x 5 grid is used until setDimensions replaces these values.
	 */
	int TABLE_ROWS = 5;
	int TABLE_COLUMNS = 5;
	
	/**
	 * Code of the highlighted family; getView compares each item's code with it to decide the
	 * selected look.
	 */
	private String FamiliaSeleccionada = "";
	
	private boolean imagesVisibility = true;
	public void setImagesVisibility(boolean imagesVisibility) {
		this.imagesVisibility = imagesVisibility;
	}
	
	/**
	 * Reloads items and goes back to page 1 but does not call constructPage, so the cells keep
	 * their old views until setPage, ResetFamiliaSelected or a click redraws them. If the grid is
	 * not built yet, TABLE_LAYOUT must already be set.
	 */
	public void RefreshView(){
		items.clear();
		if (cPersistDocFamilias.getFamilias()!= null){
			for (cPersistDocFamilias.cFamilia f : cPersistDocFamilias.getFamilias()){
				items.add(AddFamilia(f));
			}
		}
		
		PAGINA_ACTUAL = 1;
		contructInternalTable();
	}

	public void setDimensions(int filas, int columnas, LinearLayout celdas){
		// The first argument becomes the column count and the second becomes the row count.
		TABLE_COLUMNS = filas;
		TABLE_ROWS = columnas;
		TABLE_LAYOUT = celdas;
		
		// Because of the isConstructed guard, only the first call builds the cells; later calls
		// leave the existing grid in place.
		contructInternalTable();
	}

	boolean isConstructed = false; 
	private void contructInternalTable(){
		if (!isConstructed)
		{
			cells = new LinearLayout[TABLE_ROWS * TABLE_COLUMNS];

			//Limpio la pantalla de botones anterior
			TABLE_LAYOUT.removeAllViews();
			TABLE_LAYOUT.setOrientation(LinearLayout.VERTICAL);
			
			// Creo las filas 
			for(int i = 0; i< TABLE_ROWS; i ++){

				LinearLayout tableRow = new LinearLayout(mContext);
				// Each row gets height 0 and weight 1, so all rows share the container's height
				// equally.
				LinearLayout.LayoutParams tableRowParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 0,1.0f);
				tableRow.setLayoutParams(tableRowParams);
				// The weightSum equals the column count and each cell has width 0 and weight 1, so
				// the cells in a row are equally wide.
				tableRow.setWeightSum(TABLE_COLUMNS);
				tableRow.setOrientation(LinearLayout.HORIZONTAL);
			    
				// Para cada fila creo las columnas
				for(int j = 0; j< TABLE_COLUMNS; j ++){
	
					cells[(TABLE_COLUMNS * i) + j] = new LinearLayout(mContext);
					cells[(TABLE_COLUMNS * i) + j].setPadding(2, 2, 2, 2);
					
					LinearLayout.LayoutParams celdaParams = new LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
					cells[(TABLE_COLUMNS * i) + j].setLayoutParams(celdaParams);

					tableRow.addView(cells[(TABLE_COLUMNS * i) + j]);
				}
			
				TABLE_LAYOUT.addView(tableRow, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 0,1.0f));
			}
			isConstructed = true;
		}
	}
	
	public void setFamiliaSeleccionada(String pFamilia){
		// Nothing changes when the given code is already the selected one.
		if (!pBasics.isEquals(FamiliaSeleccionada , pFamilia)){
			//Selecciono la pagina donde está
			FamiliaSeleccionada = pFamilia;
			int nPage = GetItemPage(FamiliaSeleccionada);
			// The page is redrawn here only when the selected family lies on a different page from
			// the one shown.
			if (PAGINA_ACTUAL != nPage){
				PAGINA_ACTUAL = nPage;
				constructPage();
			}
		}
	}
	
	/**
	 * Maps a family code to the page that shows it. With a 5 x 5 grid, page 1 holds positions 0 to
	 * 23 and each middle page holds 23 items, so position 50 of 4 pages gives 50 - 24 = 26, which
	 * lies in the second middle range (23 to 45), giving page 3.
	 */
	private int GetItemPage(String pFamilia){
		int iItemPosition = 0;
		// A code that is not found leaves the position at 0, which maps to page 1.
		for (cDocumentoFamiliasAdapterItemSimple i : items){
			if (pBasics.isEquals(i.getCodigo(), pFamilia)){
				iItemPosition = items.indexOf(i);
			}
		}

		if (getNumPages() == 0) return 0;
		if (getNumPages() == 1) return 1;
		if (getNumPages() == 2) {
			// With two pages, page 1 holds SIZE - 1 items because its last cell is the next arrow.
			if (iItemPosition < (TABLE_ROWS * TABLE_COLUMNS)-1) 
				return 1; 
			else 
				return 2;
		}
		
		if (iItemPosition < (TABLE_ROWS * TABLE_COLUMNS)-1) return 1;
		
		// Positions from SIZE - 1 plus SIZE - 2 for each middle page onward belong to the last
		// page.
		if (iItemPosition >= (TABLE_ROWS * TABLE_COLUMNS)-1 +((TABLE_ROWS * TABLE_COLUMNS)-2)*(getNumPages()-2)) return getNumPages();
					
		iItemPosition-= ((TABLE_ROWS * TABLE_COLUMNS)-1);
		
		if (iItemPosition < 0) return 2;
		
		//Me las miro todas
		for (int i = 0; i < getNumPages()-2; i++){
			if ((iItemPosition >= ((TABLE_ROWS * TABLE_COLUMNS)-2) * (i )) && (iItemPosition <= ((TABLE_ROWS * TABLE_COLUMNS)-2) * (i +1)-1)){
				return 2+i;
			}
		}
		
		// Reached only if no middle range matched; the last middle page is returned.
		return getNumPages() - 1;
	}
	
	public String getFamiliaSeleccionada(){
		return FamiliaSeleccionada;
	}

	public void ResetFamiliaSelected(){
		// Selects the first family reported by cPersistDocFamilias and shows page 1.
		FamiliaSeleccionada = cPersistDocFamilias.getFirstFamilia();
		PAGINA_ACTUAL = 1;
		constructPage();
	}

	/**
	 * The page number starts at 1; getElementPosition and GetItemPage use this same numbering.
	 */
	int PAGINA_ACTUAL = 1;
	
	/**
	 * The order matches cPersistDocFamilias.getFamilias(), and an item's index here is the
	 * position used by all the paging math.
	 */
	private ArrayList<cDocumentoFamiliasAdapterItemSimple> items = new ArrayList<cDocumentoFamiliasAdapterItemSimple>();

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		// Returns the family code, not the wrapper item.
		return items.get(position).getCodigo();
	}
	
	public cPersistDocFamilias.cFamilia getItemFamilia(int position) {
		return items.get(position).FAMILIA;
	}
	
	public static Boolean IsHoneycomb() {
	    // Can use static final constants like HONEYCOMB, declared in later versions
	    // of the OS since they are inlined at compile time. This is guaranteed behavior.
	    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)  
	        return false;
	    return true;
	} 
	
	public View getEmptyView(){
		return new LinearLayout(mContext);
	}
	
	public View getPreviousView(){
		
		LinearLayout pagearrow =  new LinearLayout(mContext);
		pagearrow.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		pagearrow.setGravity(Gravity.CENTER);
		ImageView img =  new ImageView(mContext);
		img.setImageResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "page_prev", ""));
		pagearrow.addView(img);
		pagearrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				previousPage();		
			}
		});
		pagearrow.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "stdbtn_siodroid_despl", ""));
		return pagearrow;
	}
	
	/**
	 * Mirrors getPreviousView, but the click calls nextPage.
	 */
	public View getNextView(){
		LinearLayout pagearrow =  new LinearLayout(mContext);
		pagearrow.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		pagearrow.setGravity(Gravity.CENTER);
		ImageView img =  new ImageView(mContext);
		img.setImageResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "page_next", ""));
		pagearrow.addView(img);
		pagearrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				nextPage();
			}
		});
		pagearrow.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "stdbtn_siodroid_despl", ""));
		return pagearrow;
	}

	/**
	 * constructPage always passes null for convertView and parent, so each call inflates a new
	 * item; the layout used depends on pBasics.isPlus8Inch().
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		cDocumentoFamiliasAdapterItem item;
		if (convertView == null) {
			if (pBasics.isPlus8Inch())
				item = (cDocumentoFamiliasAdapterItem) infalInflater.inflate(R.layout.documento_familias_item, parent,false);
			else
				item = (cDocumentoFamiliasAdapterItem) infalInflater.inflate(R.layout.documento_familias_item_8pulgadas, parent,false);
		} else {
			item = (cDocumentoFamiliasAdapterItem) convertView;
		}
		
		item.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		Boolean isSelected = pBasics.isEquals(FamiliaSeleccionada, items.get(position).getCodigo());
		
		// isFastEnough always returns false, so every item gets the touch listener below instead
		// of the click listeners.
		if (isFastEnough()){
			item.setClickable(true);
			item.setOnClickListener(OCL);
			item.setOnLongClickListener(OLCL);
		}else{
			item.setClickable(false);
			//Si el view no es muy rapido utilizo un onTouch para procesar el click
			item.setOnTouchListener(new View.OnTouchListener() {
				
			    private static final int INVALID_POINTER_ID = -1;
			    private float mLastTouchX;
			    private float mLastTouchY;
			    private float mPosX;
			    private float mPosY;
			    private int mActivePointerId = INVALID_POINTER_ID;
			    private Thread interruptor;
            
			    private boolean isScrolling = false;
				
				private float mPriX;
				private float mPriY;
				private boolean longClickFired = false;
	
				@Override
				public boolean onTouch(final View v, MotionEvent event) {
	
					// ACTION_DOWN selects the item at once through OCL and shows it as pressed;
					// returning true makes the view receive the rest of the gesture.
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						// Pulsacion inicial
			            OCL.onClick(v);
						((cDocumentoFamiliasAdapterItem)v).setPressed();
						return true ;
							
					} else if(event.getAction() == MotionEvent.ACTION_CANCEL){
						//Pulsacion cancelada
						((cDocumentoFamiliasAdapterItem)v).setUnpressed();
						return true;
				    } else if(event.getAction() == MotionEvent.ACTION_UP){
			    		//Le damos un poco de retardo al unset... quedará mas fluida la pantalla
	            		v.postDelayed(new Runnable() {
	                        @Override
	                        public void run() {
	                        	((cDocumentoFamiliasAdapterItem)v).setUnpressed();
	                        }
	            		}, 50);
			    		OCL.onClick(v);
			    		return true;
	            	} else if(event.getAction() == MotionEvent.ACTION_MOVE){
	            		
	            		((cDocumentoFamiliasAdapterItem)v).setUnpressed();
			    		return true;
	            	}
					
					((cDocumentoFamiliasAdapterItem)v).setUnpressed();
					return false;
				}
			});
		}
		
		// Both branches copy the same fields. ConstructView gets true only when the item was bound
		// to a different entry object, compared by reference, or its selected state changed.
		if (item.getSimple() != items.get(position) || item.isSe != isSelected){
			item.isSe = isSelected;
			item.setCodigo(items.get(position).getCodigo());
			item.setNombre(items.get(position).getNombre());
			item.setImagen(items.get(position).getImagen());
			item.setSimple(items.get(position));	
			item.ConstructView(true);
		}else{
			item.isSe = isSelected;
			item.setCodigo(items.get(position).getCodigo());
			item.setNombre(items.get(position).getNombre());
			item.setImagen(items.get(position).getImagen());
			item.setSimple(items.get(position));
			item.ConstructView(false);
		}
		
		return item;
	}
	
	/**
	 * Callbacks receive the item view, the family code and the cFamilia it came from.
	 */
	public static interface OnElementSelected {
		public void onClick(Object view, Object codigo, cPersistDocFamilias.cFamilia familia);
		public void onLongClick(Object view, Object codigo, cPersistDocFamilias.cFamilia familia);
	}
	
	private OnElementSelected onElementSelected;

	public void setOnElementSelected(OnElementSelected onElementSelected) {
		this.onElementSelected = onElementSelected;
	}
	
	/**
	 * Wraps one family for display and returns it without adding it to items; the callers add it.
	 */
	public cDocumentoFamiliasAdapterItemSimple AddFamilia(cPersistDocFamilias.cFamilia item) {
    
    	cDocumentoFamiliasAdapterItemSimple itm = new cDocumentoFamiliasAdapterItemSimple();
    	itm.setCodigo(item.codigo);
    	itm.setNombre(item.nombre);
    	itm.setImagen(null);
    	itm.setHasImage(item.hasimage);
    	itm.setHasColor(item.hascolor);
    	itm.setColor(item.color);
    	// The family is kept so that OCL and OLCL can pass it to the listener.
    	itm.FAMILIA = item;
		    	
    	return itm;
    }
	
	/**
	 * The listener is called first. Then the code is stored as selected and the page is rebuilt so
	 * the highlight moves to the tapped item.
	 */
	protected void doOnClick(Object View, Object Codigo, cPersistDocFamilias.cFamilia pElement) {
		if (onElementSelected!=null){
			onElementSelected.onClick(View, Codigo, pElement);		
		}
		FamiliaSeleccionada = (String)Codigo;
		constructPage();
	}

	protected void doOnLongClick(Object View, Object Codigo, cPersistDocFamilias.cFamilia pElement) {
		if (onElementSelected!=null){
			onElementSelected.onLongClick(View, Codigo, pElement);		
		}	
	}

	//Listener de click.de la celda
	View.OnClickListener OCL = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			pMessage.logDiffTime("getView", "Mouse Press", true);
			// Reads the code and family from the view, so the view must be a
			// cDocumentoFamiliasAdapterItem already bound by getView.
			doOnClick(view,((cDocumentoFamiliasAdapterItem)view).getCodigo(),((cDocumentoFamiliasAdapterItem)view).getSimple().FAMILIA);
		}
	};
	View.OnLongClickListener OLCL = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			doOnLongClick(view,((cDocumentoFamiliasAdapterItem)view).getCodigo(),((cDocumentoFamiliasAdapterItem)view).getSimple().FAMILIA);
			return true;
		}
	};
		
	public long getItemId(int position) {
		return position;
	}

	/**
	 * An item count up to one grid's size, including zero, gives exactly one page.
	 */
	public int getNumPages(){
		int TABLE_SIZE = TABLE_COLUMNS * TABLE_ROWS;

		if (items != null)
		{
			if (items.size() <= TABLE_SIZE) return 1;
			else
			return processNumPages(TABLE_SIZE,items.size());
		}else return 0;
	}
	
	/**
	 * The page is used as given; callers keep it between 1 and getNumPages().
	 */
	public void setPage(int numPagina){
		PAGINA_ACTUAL = numPagina;
		constructPage();
	}
	
	public void nextPage(){
		// Does nothing on the last page, and previousPage does nothing on page 1.
		if (PAGINA_ACTUAL < getNumPages())
		{
			setPage(PAGINA_ACTUAL + 1);
			constructPage();
		}
	}
	
	public void previousPage(){
		if (PAGINA_ACTUAL > 1)
		{
			setPage(PAGINA_ACTUAL - 1);
			constructPage();
		}
	}

	//¿Se usa?
	public int getItemPage(String Codigo){
		//Me las miro todas
		for (int i = 1; i<=getNumPages(); i++){
			
		}
		
		return 0;
	}
	
	/**
	 * Clears every cell and then fills it for PAGINA_ACTUAL. Cells past the end of items get an
	 * empty view. This needs cells to have been allocated by contructInternalTable.
	 */
	public void constructPage(){
	
		//Limpiamos la mierda anterior
		for(int i= 0; i< TABLE_COLUMNS * TABLE_ROWS; i ++){
			if (cells[i] != null){
				cells[i].removeAllViews();
			}
		}
	
		// With no items the grid is left with all cells empty.
		if (items == null) return;
		if (items.size() <= 0) return;
	
		// Asigno items a las celdas
		for(int i = 0; i< TABLE_ROWS; i ++){
			for(int j = 0; j< TABLE_COLUMNS; j ++){
				//En el caso de no ser página 1 y ser primera celda.. es boton cargar
				if ((i==0)&&(j==0)){
					//Y no es página 1
					if (PAGINA_ACTUAL>1){
						//Pongo un botón para cargar más
						cells[(TABLE_COLUMNS * i) + j].addView(getPreviousView());
					}else{
						if (getElementPosition(PAGINA_ACTUAL, i, j) < items.size()){
    						View out = this.getView(getElementPosition(PAGINA_ACTUAL, i, j), null, null);
    						cells[(TABLE_COLUMNS * i) + j].addView(out);   						
    					}else{
    						cells[(TABLE_COLUMNS * i) + j].addView(getEmptyView());
    					}
					}
				}else if ((i==TABLE_ROWS-1)&&(j==TABLE_COLUMNS-1)){
					if (PAGINA_ACTUAL<getNumPages()){
						//Pongo un botón para cargar más
						cells[(TABLE_COLUMNS * i) + j].addView(getNextView());
					}else{
						if (getElementPosition(PAGINA_ACTUAL, i, j) < items.size()){
    						View out = this.getView(getElementPosition(PAGINA_ACTUAL, i, j), null, null);
    						cells[(TABLE_COLUMNS * i) + j].addView(out);   						
    					}else{
    						cells[(TABLE_COLUMNS * i) + j].addView(getEmptyView());
    					}
					}
				}else{
					//Si existe un item para esa posición
					if (getElementPosition(PAGINA_ACTUAL, i, j) < items.size()){
						View out = this.getView(getElementPosition(PAGINA_ACTUAL, i, j), null, null);
						cells[(TABLE_COLUMNS * i) + j].addView(out);   						
					}else{
						cells[(TABLE_COLUMNS * i) + j].addView(getEmptyView());
					}
				}
			}
		 }
	}
	
	/**
	 * Maps a page and cell to an index in items. Page 1 uses the cell index directly. Later pages
	 * skip the SIZE - 1 items on page 1 and SIZE - 2 items for each middle page, then subtract 1
	 * for the arrow cell. With 5 x 5, page 3 at cell (0,1) gives 24 + 23 + 1 - 1 = 47.
	 */
	public int getElementPosition(int numeroPagina, int numeroFila, int numeroColumna){
		
		if (numeroPagina == 1) return (numeroFila*TABLE_COLUMNS)+numeroColumna;
		
		return ((TABLE_COLUMNS*TABLE_ROWS)-1)+((numeroPagina-2)*((TABLE_ROWS*TABLE_COLUMNS)-2))+((numeroFila*TABLE_COLUMNS)+numeroColumna)-1;
		
	}
	
	/**
	 * Counts pages by stepping i over the items each page holds: SIZE - 1 for the first page and
	 * SIZE - 2 for each later one. With 25 cells and 30 items, i goes 0 → 24 → 47, which gives 2
	 * pages.
	 */
	private int processNumPages(int TABLE_SIZE,int items){
		int toreturn = 0;
		// One is subtracted because the last page can use its bottom-right cell for an item. With
		// 48 items the loop stops at 47 and gives 2 pages; with 49 items it gives 3.
		int mItems = items-1;
		int i = 0;
		while (i<mItems){
			//Sé que hay como mínimo una página (y se supone que los casos en los que hay solo una página ya han sido tratados)
			//en estos casos el primer item es el next y los demás todos excepto el último son el previous y el next
			//el último es solo el previous
			if (i==0){
				i = i+TABLE_SIZE -1;
			}else{
				i=i+TABLE_SIZE -2;
			}
			toreturn++;
		}
		return toreturn;
	}
	
	/**
	 * Only items is cleared; the cells keep their views until the next constructPage.
	 */
	public void Close()
	{
		items.clear();
	}
	
	
	
	/**
	 * Loads the families and gets the inflater, but builds no grid; setDimensions must be called
	 * before a page can be shown.
	 */
	public cDocumentoFamiliasTableAdapter(Context context) {
		mContext = context;
		
		items.clear();

		infalInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		
		
		if (cPersistDocFamilias.getFamilias()!= null){
			for (cPersistDocFamilias.cFamilia f : cPersistDocFamilias.getFamilias()){
				items.add(AddFamilia(f));
			}
		}
	}
	
	/**
	 * The constant false decides which listener branch getView takes.
	 */
	public boolean isFastEnough(){
	    return false;
	}
	
	
}
