/*
 * Builds a list adapter over the articles that belong to one pack group. The constructor queries
 * tm_Articulos joined with tm_ArticulosPacks once, copies each row into a cArticulo, and wraps it
 * in a cVentaProductosAdapterItemSimple kept in imListaProductos. getView binds those items to
 * inflated cVentaProductosAdapterItem views of fixed height. The shared OCL and OLCL listeners
 * pass taps back through doOnClick and doOnLongClick to the OnElementSelected callback, together
 * with the tapped item's article. Close empties the list, and nothing here refills it.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos.cArticulo;

import java.util.ArrayList;

public class cVentaProductosPackAdapter extends BaseAdapter
{
	/**
	 * Callback for taps on an item: Id receives the tapped View, identifying receives its Codigo,
	 * and data receives the cArticulo built for that row.
	 */
	public interface OnElementSelected {
		public void onClick(Object Id, Object identifying, cArticulo data);
		public void onLongClick(Object Id, Object identifying, cArticulo data);
	}
    /**
     * Handed to each item view as getView binds it, so a change takes effect on views bound
     * afterwards.
     */
    private boolean imagesVisibility = true;

	private OnElementSelected onElementSelected;
	
	/**
	 * Raw list whose entries are cVentaProductosAdapterItemSimple; every read casts back to that
	 * type.
	 */
	@SuppressWarnings("rawtypes")
	private ArrayList imListaProductos = null;
	
    public void setImagesVisibility(boolean imagesVisibility) {
        this.imagesVisibility = imagesVisibility;
    }

    /**
     * pack_articulo and pack_Grupo select tm_ArticulosPacks rows by Codigo_Articulo and Grupo.
     * Only joined articles with Estado 'A' are kept, in Orden order.
     */
    public cVentaProductosPackAdapter(Context c, String pack_articulo, String pack_Grupo)
    {
    	mContext = c;
    	imListaProductos = new ArrayList<cVentaProductosAdapterItemSimple>();
        imListaProductos.clear();
        
        infalInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
    	// Images stay on unless config CAJA/SHOWPRODUCTIMAGES equals "N"; any other value keeps
    	// them on.
    	boolean theProductImages = !pBasics.isEquals(gsConfigData.GetConfig("CAJA", "SHOWPRODUCTIMAGES"), "N");
		
    	VACT = new gsGenericDataSource(null);
		VACT.setConnectionId("main");

    	// The two queries differ only in the Imagen column, which is selected just when images are
    	// on, so the loop below may read Imagen only under the same flag.
    	if (theProductImages)
    	{
			VACT.setQuery("SELECT A.Codigo, A.Nombre, A.Imagen, A.Color, A.PrecioLibre, A.Favorito, A.HasChildren, A.Tipo, A.IVA, A.IVA2, A.TipoPack, A.FuerzaModificadores, A.FuerzaSuplementos " +
					"FROM tm_Articulos A, tm_ArticulosPacks P " +
					"where A.Codigo = P.Codigo_Pack and P.Codigo_Articulo = '" + pBasics.Normalize(pack_articulo) + "' and P.Grupo = '" + pBasics.Normalize(pack_Grupo) + "' and A.Estado = 'A' order by Orden");
    	}
    	else
    	{
			VACT.setQuery("SELECT A.Codigo, A.Nombre, A.Color, A.PrecioLibre, A.Favorito, A.HasChildren, A.Tipo, A.IVA, A.IVA2, A.TipoPack, A.FuerzaModificadores, A.FuerzaSuplementos " +
					"FROM tm_Articulos A, tm_ArticulosPacks P " +
					"where A.Codigo = P.Codigo_Pack and P.Codigo_Articulo = '" + pBasics.Normalize(pack_articulo) + "' and P.Grupo = '" + pBasics.Normalize(pack_Grupo) + "' and A.Estado = 'A' order by Orden");
    	}

		// The connection is activated before GetCursor. The cursor is read fully and closed within
		// this constructor, so the adapter holds no open cursor afterwards.
		VACT.ActivateDataConnection(); 
		THECURSOR = VACT.GetCursor().getCursor();
        // On an empty result the cursor is already after last, so the loop never runs and the list
        // stays empty.
        THECURSOR.moveToFirst();
		
        while (!THECURSOR.isAfterLast()) 
        {
			cArticulo data = new cArticulo();
			data.codigo = THECURSOR.getString(THECURSOR.getColumnIndex("Codigo"));
			data.nombre = THECURSOR.getString(THECURSOR.getColumnIndex("Nombre"));
            // Only whether an image blob exists is kept; the bytes are dropped, and AddProducto
            // sets the item image to null.
            if(theProductImages)  {
                byte[] img = THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen"));
                if(img != null)
                    data.hasimage = true;
                else
                    data.hasimage = false;
            } else
                    data.hasimage = false;
            // A NULL Color gives hascolor false and color 0, without reading the column as an int.
            data.hascolor = !THECURSOR.isNull(THECURSOR.getColumnIndex("Color"));
			data.color = (!data.hascolor ? 0 : THECURSOR.getInt(THECURSOR.getColumnIndex("Color")));
            data.canchangeprice = THECURSOR.getString(THECURSOR.getColumnIndex("PrecioLibre"));
			// These flag columns are true only for exactly "S"; any other value gives false.
			data.isfavorito = pBasics.isEquals(THECURSOR.getString(THECURSOR.getColumnIndex("Favorito")), "S");
            data.haschildren = pBasics.isEquals(THECURSOR.getString(THECURSOR.getColumnIndex("HasChildren")), "S");
            data.tipo = THECURSOR.getString(THECURSOR.getColumnIndex("Tipo"));
            data.tipopack = THECURSOR.getString(THECURSOR.getColumnIndex("TipoPack"));
            data.IVA1 = THECURSOR.getString(THECURSOR.getColumnIndex("IVA"));
            data.IVA2 = THECURSOR.getString(THECURSOR.getColumnIndex("IVA2"));
            data.modificadoresobligatorios = pBasics.isEquals(THECURSOR.getString(THECURSOR.getColumnIndex("FuerzaModificadores")), "S");
            data.suplementosobligatorios = pBasics.isEquals(THECURSOR.getString(THECURSOR.getColumnIndex("FuerzaSuplementos")), "S");
			
			// AddProducto only builds the item, so it must be appended to the list here.
			cVentaProductosAdapterItemSimple item = AddProducto(data);
			imListaProductos.add(item);
			
			THECURSOR.moveToNext();
        }

        THECURSOR.close();
        THECURSOR = null;
	
		VACT.CloseDataConnection(); 
		VACT.Destroy();
		VACT = null;
    }
    
    /**
     * Observers are invalidated before the list is emptied; getCount returns 0 from then on.
     */
    public void Close()
    {
        notifyDataSetInvalidated();
    	imListaProductos.clear();
    }

    /**
     * Builds the wrapper without adding it to the list. The cArticulo is kept in ARTICULO, which
     * is how the click listeners hand it back.
     */
    public cVentaProductosAdapterItemSimple AddProducto(cArticulo data) 
    {        
        cVentaProductosAdapterItemSimple newItem = new cVentaProductosAdapterItemSimple();
        
    	newItem.setCodigo(data.codigo);
    	newItem.setNombre(data.nombre);
        newItem.setImagen(null);
        newItem.setHasImage(data.hasimage);
        newItem.setHasColor(data.hascolor);
        newItem.setColor(data.color);
        newItem.ARTICULO = data;

    	return newItem;
    }


    
    public int getCount() 
    {
    	return imListaProductos.size();
    }

    /**
     * Returns the item's Codigo rather than the item; getItemArticulo returns the full article.
     */
    @SuppressWarnings("rawtypes")
	public Object getItem(int position) 
    {
    	return ((cVentaProductosAdapterItemSimple)imListaProductos.get(position)).getCodigo();
    }
    
    public cArticulo getItemArticulo(int position)
    {
        return ((cVentaProductosAdapterItemSimple)imListaProductos.get(position)).ARTICULO;
    }
    
    public static Boolean IsHoneycomb() 
    {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
            return false; // Running on a pre-Honeycomb device.
        else
            return true; // Running on a Honeycomb or above device.
    }
    
    /**
     * Uses the configured orientation, with square counting as portrait. When it is undefined, the
     * method compares the default display's size instead: 800x1280 gives portrait and 1280x800
     * does not.
     */
    protected Boolean IsDisplayPortrait()
    {
        Display getOrient = ((WindowManager) cMain.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int orientation = cMain.context.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_UNDEFINED)
        {
            if (getOrient.getWidth() < getOrient.getHeight()) return true;
            else return false;
        }
        else
        {
            if (orientation == Configuration.ORIENTATION_PORTRAIT || orientation == Configuration.ORIENTATION_SQUARE) return true;
            else return false;
        }
    }
    
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	// convertView is cast to cVentaProductosAdapterItem, the type inflated below from
    	// productos_item_venta.
    	cVentaProductosAdapterItem lfl = (cVentaProductosAdapterItem)convertView;
    	
    	if (lfl == null)
    	{
            lfl = (cVentaProductosAdapterItem)infalInflater.inflate(R.layout.productos_item_venta, parent, false);
            
            // Width wraps content and height is 140dp converted with the display metrics; at
            // density 2.0 that is 280 pixels.
            lfl.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, cMain.context.getResources().getDisplayMetrics())));
    	}
    	
		// The same two listener instances are set on every bound view; each listener reads the
		// tapped view's own item.
		lfl.setClickable(true);
		lfl.setOnClickListener(OCL);
		lfl.setOnLongClickListener(OLCL);
		
		// Both branches set the same fields from the item at this position. The only difference is
		// that ConstructView gets true when the view did not already hold this item, and false
		// when it did.
		if (lfl.getSimple() != ((cVentaProductosAdapterItemSimple) imListaProductos.get(position)))
		{
	    	lfl.setCodigo(((cVentaProductosAdapterItemSimple) imListaProductos.get(position)).getCodigo());
	    	lfl.setNombre(((cVentaProductosAdapterItemSimple) imListaProductos.get(position)).getNombre());
			lfl.setImagen(((cVentaProductosAdapterItemSimple) imListaProductos.get(position)).getImagen());
		
			lfl.setSimple(((cVentaProductosAdapterItemSimple) imListaProductos.get(position)));
			lfl.setImagesVisibility(imagesVisibility);
            lfl.ConstructView(true);
		}
		else
		{
			lfl.setCodigo(((cVentaProductosAdapterItemSimple) imListaProductos.get(position)).getCodigo());
	    	lfl.setNombre(((cVentaProductosAdapterItemSimple) imListaProductos.get(position)).getNombre());
			lfl.setImagen(((cVentaProductosAdapterItemSimple) imListaProductos.get(position)).getImagen());
			
			lfl.setSimple(((cVentaProductosAdapterItemSimple) imListaProductos.get(position)));
			lfl.setImagesVisibility(imagesVisibility);
            lfl.ConstructView(false);
		}

        return lfl;
    }
    
    /**
     * Only one listener is held; a later call replaces it, and null stops callbacks.
     */
    public void setOnElementSelected(OnElementSelected on) {
    	onElementSelected = on;
    }
    
    /**
     * Without a listener the tap is ignored.
     */
    protected void doOnClick(Object Id, Object identifying, cArticulo data) {
    	if (onElementSelected != null)
    		onElementSelected.onClick(Id, identifying, data);
    }
    
    protected void doOnLongClick(Object Id, Object identifying, cArticulo data) {
    	if (onElementSelected != null)
    		onElementSelected.onLongClick(Id, identifying, data);
    }
    
    @SuppressWarnings("rawtypes")
	View.OnClickListener OCL = new View.OnClickListener() {
		public void onClick(View v) {
			cVentaProductosAdapterItem Btn = (cVentaProductosAdapterItem) v;
			Object Iden = Btn.getCodigo();
			doOnClick(v, Iden, Btn.getSimple().ARTICULO);
		}
	};
    
    @SuppressWarnings("rawtypes")
	View.OnLongClickListener OLCL = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			cVentaProductosAdapterItem Btn = (cVentaProductosAdapterItem) v;
			Object Iden = Btn.getCodigo();
			doOnLongClick(v, Iden, Btn.getSimple().ARTICULO);
			// Returning true consumes the long press, so no ordinary click follows it.
			return true;
		}
	};

	public long getItemId(int position) 
    {
        // The id is just the position.
        return position;
    }

	private Context mContext;
	
	// View inflation:
	LayoutInflater infalInflater;
	
	/**
	 * VACT and THECURSOR are used only inside the constructor and are null once it finishes.
	 */
	gsGenericDataSource VACT;
	Cursor THECURSOR;
}
