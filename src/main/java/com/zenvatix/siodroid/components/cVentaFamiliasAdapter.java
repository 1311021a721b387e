/*
 * Backs a list or grid of product families for the sales screen, loading them from
 * cPersistFamilias into simple items and drawing each one through a cVentaFamiliasAdapterItem. A
 * tap records the family's code as selected and calls notifyDataSetChanged, so getView redraws the
 * cells whose selected flag changed. ResetFamiliaSelected clears that highlight the same way. Taps
 * and long taps are passed on by code to an OnElementSelected listener.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;

import java.util.ArrayList;

public class cVentaFamiliasAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<cVentaFamiliasAdapterItemSimple> items = new ArrayList<cVentaFamiliasAdapterItemSimple>();
    /**
     * Code of the highlighted family, compared with each item's code in getView.
     */
    private String FamiliaSeleccionada = "";

    private OnElementSelected onElementSelected;

    public cVentaFamiliasAdapter(Context pContext) {
        mContext = pContext;
        infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items.clear();

        // Construir las familias
        for (cPersistFamilias.cFamilia cF : cPersistFamilias.getFamilias()) {
            items.add(AddProducto(cF));
        }
    }

    /**
     * Sets a value that matches no family unless one has the code "*****", so after the redraw no
     * cell is highlighted.
     */
    public void ResetFamiliaSelected() {
        FamiliaSeleccionada = "*****";
        this.notifyDataSetChanged();
    }

    /**
     * Reloads from cPersistFamilias without calling notifyDataSetChanged, so the view shows the
     * new list only after a later notify.
     */
    public void RefreshElements() {
        items.clear();

        // Construir las familias
        for (cPersistFamilias.cFamilia cF : cPersistFamilias.getFamilias()) {
            items.add(AddProducto(cF));
        }
    }

    /**
     * The image is left null; the color and the hascolor and hasimage flags are copied from the
     * family.
     */
    public cVentaFamiliasAdapterItemSimple AddProducto(cPersistFamilias.cFamilia vFamilia) {
        // add the item to the simple list of articles
        cVentaFamiliasAdapterItemSimple simple_item = new cVentaFamiliasAdapterItemSimple();
        simple_item.setCodigo(vFamilia.codigo);
        simple_item.setNombre(vFamilia.nombre);
        simple_item.setImagen(null);
        simple_item.setHasColor(vFamilia.hascolor);
        simple_item.setHasImage(vFamilia.hasimage);
        simple_item.setColor(vFamilia.color);
        return simple_item;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position).getCodigo();
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the index of the first family with that code, or 0 when none matches, which is also
     * the first family's index.
     */
    public int getItemPos(String pCodigo) {
        for (cVentaFamiliasAdapterItemSimple i : items) {
            if (pBasics.isEquals(pCodigo, i.getCodigo()))
                return items.indexOf(i);
        }
        return 0;
    }

    LayoutInflater infalInflater;

    // Funciones de Selección
    View.OnClickListener OCL = new View.OnClickListener() {
        // The listener runs before FamiliaSeleccionada changes, so it still sees the old
        // selection. The notify then redraws the highlight.
        public void onClick(View v) {

            doOnClick(v, ((cVentaFamiliasAdapterItem) v).getCodigo());
            FamiliaSeleccionada = ((cVentaFamiliasAdapterItem) v).getCodigo();
            cVentaFamiliasAdapter.this.notifyDataSetChanged();
        }
    };
    View.OnLongClickListener OLCL = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {

            doOnLongClick(v, ((cVentaFamiliasAdapterItem) v).getCodigo());
            return true;
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates familias_item when isPlus8Inch is true and familias_item_8pulgadas otherwise.
        cVentaFamiliasAdapterItem item = (cVentaFamiliasAdapterItem) convertView;
        if (item == null) {
            if (pBasics.isPlus8Inch())
                item = (cVentaFamiliasAdapterItem) infalInflater.inflate(R.layout.familias_item, parent, false);
            else
                item = (cVentaFamiliasAdapterItem) infalInflater.inflate(R.layout.familias_item_8pulgadas, parent, false);
        }

        Boolean isSe = false;
        isSe = pBasics.isEquals(FamiliaSeleccionada, items.get(position).getCodigo());

        item.setClickable(true);
        item.setOnClickListener(OCL);
        item.setOnLongClickListener(OLCL);

		/*
         * Habría que ver la alternativa para las familias
		 * de rejilla
		 */

        if ((item.getSimple() != items.get(position)) || (item.isSe != isSe)) {
            // Calls ConstructView(true) when the recycled view showed another family or its
            // selected flag changed, and ConstructView(false) otherwise.
            item.isSe = isSe;
            item.setCodigo(items.get(position).getCodigo());
            item.setNombre(items.get(position).getNombre());
            item.setImagen(items.get(position).getImagen());
            item.setSimple(items.get(position));
            item.ConstructView(true);
        } else {
            item.isSe = isSe;
            item.setCodigo(items.get(position).getCodigo());
            item.setNombre(items.get(position).getNombre());
            item.setImagen(items.get(position).getImagen());
            item.setSimple(items.get(position));
            item.ConstructView(false);
        }

        return item;
    }

    // /////////////////////////////
    // Implementación de funciones //
    // /////////////////////////////

    public void setOnElementSelected(OnElementSelected pOnElementSelected) {

        this.onElementSelected = pOnElementSelected;

    }

    /**
     * Does nothing without a listener.
     */
    protected void doOnClick(Object pView, Object pCodigo) {

        if (onElementSelected != null)

            onElementSelected.onClick(pView, pCodigo);
    }

    protected void doOnLongClick(Object pView, Object pCodigo) {

        if (onElementSelected != null)

            onElementSelected.onLongClick(pView, pCodigo);
    }

    public static interface OnElementSelected {

        void onClick(Object pView, Object pCodigo);

        void onLongClick(Object pView, Object pCodigo);
    }

    ;

}
