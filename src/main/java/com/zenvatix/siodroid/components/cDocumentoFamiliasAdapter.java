/*
 * Keeps one entry per product family, loaded once from cPersistDocFamilias when the adapter is
 * built, and draws each entry with a cDocumentoFamiliasAdapterItem view. It also remembers the
 * code of the selected family. A tap fires the OnElementSelected callback, stores the tapped code
 * as the selection and redraws, so the highlight moves to that entry. A long press only fires the
 * callback. getItem returns family codes rather than item objects, so callers work with codes
 * throughout.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.database.cPersistDocFamilias;

import java.util.ArrayList;
import java.util.Iterator;

public class cDocumentoFamiliasAdapter extends BaseAdapter {

    /**
     * Callback for taps on entries; sender is the tapped view and value is that entry's family
     * code.
     */
    public interface OnElementSelected {
        void onClick(Object sender, Object value);

        void onLongClick(Object sender, Object value);
    }

    private OnElementSelected onElementSelected;
    private ArrayList<cDocumentoFamiliasAdapterItemSimple> items = new ArrayList<cDocumentoFamiliasAdapterItemSimple>();
    /**
     * getView compares this code with each row's code to decide which entry is drawn as selected.
     */
    private String FamiliaSeleccionada = "";
    private Context mContext;
    LayoutInflater infalInflater;

    public cDocumentoFamiliasAdapter(Context con) {
        this.mContext = con;
        infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items.clear();
        // The list is filled only here; families persisted later do not show until a new adapter
        // is created.
        for (cPersistDocFamilias.cFamilia f : cPersistDocFamilias.getFamilias()) {
            items.add(AddProducto(f));
        }
    }

    /**
     * Selects the first persisted family and redraws, so the highlight moves without a user tap.
     */
    public void ResetFamiliaSelected() {
        FamiliaSeleccionada = cPersistDocFamilias.getFirstFamilia();
        notifyDataSetChanged();
    }

    /**
     * Only builds an item from a family and does not add it to the list. The image bytes start
     * null, and the bitmap is loaded later by the item view.
     */
    public cDocumentoFamiliasAdapterItemSimple AddProducto(cPersistDocFamilias.cFamilia fam) {
        cDocumentoFamiliasAdapterItemSimple item = new cDocumentoFamiliasAdapterItemSimple();
        item.setCodigo(fam.codigo);
        item.setNombre(fam.nombre);
        item.setImagen(null);
        item.setHasColor(fam.hascolor);
        item.setHasImage(fam.hasimage);
        item.setColor(fam.color);
        return item;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Returns the family code String for the position, not the item object.
     */
    public Object getItem(int position) {
        return items.get(position).getCodigo();
    }


    /**
     * Linear search for the first item whose code matches. A code that is not found returns 0,
     * which cannot be told apart from a match at the first position.
     */
    public int getItemPos(String code) {
        Iterator<cDocumentoFamiliasAdapterItemSimple> it = items.iterator();
        while (it.hasNext()) {
            cDocumentoFamiliasAdapterItemSimple i = it.next();
            if (pBasics.isEquals(code, i.getCodigo())) {
                return items.indexOf(i);
            }
        }
        return 0;
    }


    /**
     * Positions serve as ids, so ids are only stable while the list is unchanged.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * One listener is shared by all rows. It casts the view to cDocumentoFamiliasAdapterItem, so
     * it must only be attached to those views. The callback runs before the selection changes, so
     * inside the callback FamiliaSeleccionada still holds the previous code.
     */
    View.OnClickListener OCL = new View.OnClickListener() {

        // Override onClick method
        public void onClick(View view) {
            doOnClick(view, ((cDocumentoFamiliasAdapterItem) view).getCodigo());
            FamiliaSeleccionada = ((cDocumentoFamiliasAdapterItem) view).getCodigo();
            notifyDataSetChanged();
        }

    };

    View.OnLongClickListener OLCL = new View.OnLongClickListener() {

        // Override onLongClick method
        public boolean onLongClick(View view) {
            // Returning true consumes the long press, so no click follows and the selection stays
            // the same.
            doOnLongClick(view, ((cDocumentoFamiliasAdapterItem) view).getCodigo());
            return true;
        }

    };


    // create or reuse a family item view for each entry of the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are cast directly, which assumes this list only ever holds
        // cDocumentoFamiliasAdapterItem views.
        cDocumentoFamiliasAdapterItem tagView = (cDocumentoFamiliasAdapterItem) convertView;

        // if convertView is null then inflate the appropiate layout file
        if (tagView == null) {
            // When isPlus8Inch is true the documento_familias_item layout is used; otherwise the
            // _8pulgadas layout is used.
            if (pBasics.isPlus8Inch()) {
                tagView = (cDocumentoFamiliasAdapterItem) infalInflater
                        .inflate(R.layout.documento_familias_item, parent, false);
            } else {

                tagView = (cDocumentoFamiliasAdapterItem) infalInflater.inflate(
                        R.layout.documento_familias_item_8pulgadas, parent, false);
            }

        }

        Boolean isSE = false;

        if (pBasics.isEquals(FamiliaSeleccionada, (items.get(position).getCodigo())))
            isSE = true;

        tagView.setClickable(true);
        tagView.setOnClickListener(OCL);
        tagView.setOnLongClickListener(OLCL);

        // If the recycled view already shows this very item object with the same selection state,
        // ConstructView(false) only repaints the background and text style. Any change of item or
        // selection triggers a full rebuild of the text and image.
        if (tagView.getSimple() == items.get(position) && tagView.isSe == isSE) {
            tagView.isSe = isSE;
            tagView.setCodigo(items.get(position).getCodigo());
            tagView.setNombre(items.get(position).getNombre());
            tagView.setImagen(items.get(position).getImagen());
            tagView.setSimple(items.get(position));
            tagView.ConstructView(false);
        } else {
            tagView.isSe = isSE;
            tagView.setCodigo(items.get(position).getCodigo());
            tagView.setNombre(items.get(position).getNombre());
            tagView.setImagen(items.get(position).getImagen());
            tagView.setSimple(items.get(position));
            tagView.ConstructView(true);
        }

        return tagView;
    }


    /**
     * Passing null turns callbacks off, because doOnClick and doOnLongClick check for null.
     */
    public void setOnElementSelected(OnElementSelected caller) {
        onElementSelected = caller;
    }

    protected void doOnClick(Object sender, Object value) {
        if (onElementSelected != null)
            onElementSelected.onClick(sender, value);
    }

    protected void doOnLongClick(Object sender, Object value) {
        if (onElementSelected != null)
            onElementSelected.onLongClick(sender, value);
    }
}
