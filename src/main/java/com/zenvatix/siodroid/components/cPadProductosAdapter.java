/*
 * Grid adapter that inflates one pad_item cell for each product row of a cursor. THECURSOR and
 * TARIFA are filled in from outside, by cPadProductosAdapterDB in the same package. Each cell
 * shows the product name twice and a price looked up for TARIFA. It also has two buttons that pass
 * the row's code and name to OnProductoListener, one as an add and one as an info request.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.database.cDBProductos;

public class cPadProductosAdapter extends BaseAdapter{
    private Context mContext;
    Cursor THECURSOR;
    public String TARIFA;

    //listener: avisar de eventos
    public interface OnProductoListener
    {
        void onProductoAdd(String Codigo, String Nombre);
        void onProductoInfo(String Codigo, String Nombre);
    }
    OnProductoListener onProductoListener = null;

    public void setOnProductoListener(OnProductoListener l){
        onProductoListener = l;
    }

    public cPadProductosAdapter(Context c, String tarifa) {
        mContext = c;
    }

    public int getCount() {
        if (THECURSOR==null)
            return 0;
        return THECURSOR.getCount();
    }

    public Object getItem(int position) {
        // The shared cursor itself is returned after being moved, so any later move changes what
        // the returned object reads.
        THECURSOR.moveToPosition(position);
        return THECURSOR;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new cell is inflated on every call, and convertView is not reused.
        View gridView = inflater.inflate(R.layout.pad_item, parent, false);

        try {
            THECURSOR.moveToPosition(position);

            //textproducto
            TextView tx = (TextView) gridView.findViewById(R.id.pad_item_textproducto);
            tx.setText(THECURSOR.getString(THECURSOR.getColumnIndex("Nombre")));
            tx.setTypeface(cMain.tf_bi);

            //textextendido
            tx = (TextView) gridView.findViewById(R.id.pad_item_textextendido);
            tx.setText(THECURSOR.getString(THECURSOR.getColumnIndex("Nombre")));
            tx.setTypeface(cMain.tf_ni);

            //texttotal
            tx = (TextView) gridView.findViewById(R.id.pad_item_texttotal);
            // The price is queried again each time a cell is bound; a null result leaves the total
            // text empty.
            Float importe = cDBProductos.GetProductoImporte(THECURSOR.getString(THECURSOR.getColumnIndex("Codigo")), TARIFA, null);
            String importestr = (importe != null) ? cMain.nFormat.format(importe) : "";
            tx.setText(importestr);
            tx.setTypeface(cMain.tf_bi);

            //btplus
            Button btn = (Button)gridView.findViewById(R.id.pad_item_btplus);
            // The tag stores the row position so the click handler can move the cursor to that row
            // at click time, whatever position getView left it at.
            btn.setTag(position);
            btn.setTypeface(cMain.tf_bi);
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    cAnimations.RunAnimation_xplode(mContext, view);
                    // enviar al listener de cambios en el ticket
                    if (onProductoListener!=null){
                        // Code and name are read at click time from whatever cursor THECURSOR
                        // holds then.
                        THECURSOR.moveToPosition((Integer) view.getTag());
                        String Codigo = THECURSOR.getString(THECURSOR.getColumnIndex("Codigo"));
                        String Nombre = THECURSOR.getString(THECURSOR.getColumnIndex("Nombre"));
                        onProductoListener.onProductoAdd(Codigo, Nombre);
                    }
                }
            });

            //btinfo
            btn = (Button)gridView.findViewById(R.id.pad_item_btinfo);
            btn.setTag(position);
            btn.setTypeface(cMain.tf_bi);
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    cAnimations.RunAnimation_xplode(mContext, view);
                    // enviar al listener de cambios en el ticket
                    if (onProductoListener!=null){
                        THECURSOR.moveToPosition((Integer) view.getTag());
                        String Codigo = THECURSOR.getString(THECURSOR.getColumnIndex("Codigo"));
                        String Nombre = THECURSOR.getString(THECURSOR.getColumnIndex("Nombre"));
                        onProductoListener.onProductoInfo(Codigo, Nombre);
                    }
                }
            });
        } catch (Exception ex) {
            // After a failure the cell is still returned, holding whatever was filled in before
            // the error.
            Log.e("cPadProductosAdapter", "Error binding product cell at position " + position, ex);
        }

        return gridView;
    }
}
