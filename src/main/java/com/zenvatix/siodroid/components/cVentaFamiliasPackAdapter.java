/*
 * Backs a grid of pack value choices for a sale item. The constructor reads the article's TipoPack
 * from tm_Articulos, then copies each matching t0_PacksValores row into the in-memory items list,
 * in Orden order and with its name translated for the given language. getView draws each item as a
 * bi-state cVentaFamiliasAdapterItem with no image, highlighted when its code equals
 * FamiliaSeleccionada. A tap reports the code through OnElementSelected, then makes that item the
 * selection and redraws. setFamiliaCompleted and setFamiliaIncompleted toggle an item's checked
 * state by code.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.commons.persistence.cPersistPacksValores;

import java.util.ArrayList;

public class cVentaFamiliasPackAdapter extends BaseAdapter {

	/**
	 * Callback for item taps: sender is the tapped item view and Codigo is that item's code
	 * string.
	 */
	public interface OnElementSelected {
		void onClick(Object sender, Object Codigo);
		void onLongClick(Object sender, Object Codigo);
	}

	/**
	 * Stays null until setOnElementSelected is called; while it is null, doOnClick and
	 * doOnLongClick do nothing.
	 */
	private OnElementSelected onElementSelected;

    LayoutInflater infalInflater;
    private Context mContext;
    
    gsGenericDataSource VACT;
    Cursor THECURSOR;

    /**
     * Language index handed to the name translation; it is set from NumVal before any item is
     * loaded.
     */
    protected int mLanguage = -1;
	
	private ArrayList<cVentaFamiliasAdapterItemSimple> items = new ArrayList<cVentaFamiliasAdapterItemSimple>();
	
	/**
	 * Code of the highlighted item, compared with pBasics.isEquals against each item code;
	 * ResetFamiliaSelected sets it back to empty.
	 */
	public String FamiliaSeleccionada  = "";
    
    public ArrayList<cVentaFamiliasAdapterItemSimple> getItems(){
		return this.items;
	}
    
    public void ResetFamiliaSelected(){
    	FamiliaSeleccionada = "";
    	notifyDataSetChanged();
    }
    
    /**
     * Only builds the item and does not add it to items; the caller adds it. New items start
     * unchecked.
     */
    public cVentaFamiliasAdapterItemSimple AddProducto (String codigo, String nombre, byte[] bitmap)
    {
    	cVentaFamiliasAdapterItemSimple val=new cVentaFamiliasAdapterItemSimple();
    	val.setCodigo(codigo);val.setNombre(nombre);val.setImagen(bitmap);val.setIsBiStateChecked(false);
		return val;
    }

    public cVentaFamiliasPackAdapter(Context context, String CodigoArticulo, int NumVal) {
		mContext = context;
        mLanguage = NumVal;
        Boolean busy=false;

        items.clear();
		
		infalInflater = (LayoutInflater) mContext
			    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
    	//Primero recuperamos el articulo
    	gsGenericDataSource DSART = new gsGenericDataSource(null);
		DSART.setConnectionId("main");
    	
    	DSART.setQuery("SELECT * FROM tm_Articulos where Codigo = '" + pBasics.Normalize(CodigoArticulo) + "'");
    	DSART.ActivateDataConnection(busy);
    	
    	// When no article matches, no query is run for pack values, the list stays empty and
    	// getCount returns 0.
    	if (DSART.GetCursor().getCount()>0) {
            DSART.GetCursor().moveToFirst();

            String TipoPack = DSART.GetCursor().getString("TipoPack");

            //Ahora recupero as familias
            gsGenericDataSource VACT = new gsGenericDataSource(null);
            VACT.setConnectionId("main");
            // Ordering by Orden fixes each value's position in items and therefore in the grid.
            VACT.setQuery("SELECT * FROM t0_PacksValores where Codigo_Pack = '" + TipoPack  + "' order by Orden");

            VACT.ActivateDataConnection(busy);

            VACT.GetCursor().moveToFirst();

            // On an empty result isAfterLast is already true after moveToFirst, so no items are
            // added.
            while (!VACT.GetCursor().getCursor().isAfterLast()) {
                String Nombre = cPersistPacksValores.getPackValorNombreTranslated(VACT.GetCursor().getString("Codigo"), VACT.GetCursor().getString("Nombre"), mLanguage);
                items.add(AddProducto(VACT.GetCursor().getString("Codigo"), Nombre, null));
                VACT.GetCursor().moveToNext();
            }
            // The names and codes have been copied into items, so this cursor is no longer needed
            // once the loop ends.
            VACT.CloseDataConnection();
            VACT.Destroy();
        }
    	
		DSART.CloseDataConnection();
    	
    	if (DSART != null)
    		DSART.Destroy();

    }
    
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the code string of the item, not the item object itself.
        return items.get(position).getCodigo();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the index of the first item whose code equals FamiliaSeleccionada, or 0 when none
     * matches. Example: codes A, B, C with B selected give 1; an empty list gives 0.
     */
    public int getSelectedPosition(){
        int res = 0;

        for(int i=0;i<getCount();i++) {
            if (pBasics.isEquals(FamiliaSeleccionada, items.get(i).getCodigo())){
                res = i;
                break;
            }
        }

        return res;
    }
    
    /**
     * Checks every item with this code, not only the first match, then redraws.
     */
    public void setFamiliaCompleted(String codigo){
        for(int i=0;i<getCount();i++) {
            if (pBasics.isEquals(codigo, items.get(i).getCodigo()))
                items.get(i).setIsBiStateChecked(true);
        }
        
        notifyDataSetChanged();
    }
    
    public void setFamiliaIncompleted(String codigo){
        for(int i=0;i<getCount();i++) {
            if (pBasics.isEquals(codigo, items.get(i).getCodigo()))
                items.get(i).setIsBiStateChecked(false);
        }
        
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        cVentaFamiliasAdapterItem res = null;

        // When isPlus8Inch is true familias_pack_item is used; otherwise the
        // familias_pack_item_8pulgadas layout is used. convertView is never reused, so each call
        // inflates a fresh view.
        if (pBasics.isPlus8Inch())
            res = (cVentaFamiliasAdapterItem) infalInflater.inflate(R.layout.familias_pack_item, parent, false);
        else
            res = (cVentaFamiliasAdapterItem) infalInflater.inflate(R.layout.familias_pack_item_8pulgadas, parent,false);

        res.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

        boolean se = false;

        // The highlight comes only from FamiliaSeleccionada, so the drawn selection always follows
        // that field.
        if (pBasics.isEquals(FamiliaSeleccionada, items.get(position).getCodigo())) {
            res.setBackgroundResource(R.drawable.button_familia_drawable_itemselected);
            se=true;
        } else
            res.setBackgroundResource(R.drawable.button_familia_drawable);

        // Every item view shares the same two listeners, which read the code back from the tapped
        // view.
        res.setClickable(true);
        res.setOnClickListener(OCL);
        res.setOnLongClickListener(OLCL);

        pBasics.isEquals(res.getCodigo(), items.get(position).getCodigo());
        res.isSe = se;

        res.setCodigo(items.get(position).getCodigo());
        res.setNombre(items.get(position).getNombre());
        res.setImagen(items.get(position).getImagen());
        res.setSimple(items.get(position));
        res.setIsBiState(true);
        res.setNoImage(true);

        // Runs last so the view is built from the values set above.
        res.ConstructView(true);

        return res;
    }

    View.OnClickListener OCL = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The listener runs before FamiliaSeleccionada changes, so during the callback the
			// adapter still holds the previous selection.
			doOnClick(v, ((cVentaFamiliasAdapterItem)v).getCodigo());
			FamiliaSeleccionada = ((cVentaFamiliasAdapterItem)v).getCodigo();
			notifyDataSetChanged();
		}
	};
	
	View.OnLongClickListener OLCL = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			doOnLongClick(v, ((cVentaFamiliasAdapterItem)v).getCodigo());
			// Returning true consumes the long press, so the click listener does not also fire for
			// it.
			return true;
		}
	};

    public void setOnElementSelected(OnElementSelected onElementSelected){
		this.onElementSelected = onElementSelected;
	}

	protected void doOnClick(Object sender, Object Codigo){
		if (this.onElementSelected != null)
			this.onElementSelected.onClick(sender, Codigo);
	}
	
	protected void doOnLongClick(Object sender, Object Codigo){
		if (this.onElementSelected != null)
			this.onElementSelected.onLongClick(sender, Codigo);
	}
}
