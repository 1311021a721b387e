/*
 * Supplies one article's pack values to a spinner, reading them straight from a database cursor.
 * The constructor finds the article's TipoPack in tm_Articulos and runs the t0_PacksValores query
 * for it, keeping that query's cursor in THECURSOR. getCount, getItem and getView all read this
 * one shared cursor, moving it to the requested position before each read. Each row shows the
 * stored Nombre as it is, with no translation, above a localized code label.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

public class cVentaFamiliasPackAdapterSpinner extends BaseAdapter {

    private Context mContext;
    /**
     * Stays null when the article is not found. Otherwise the adapter reads rows from it on demand
     * after the constructor returns.
     */
    public Cursor THECURSOR;

    public cVentaFamiliasPackAdapterSpinner(Context c, String Codigo) {
        mContext = c;

        Boolean busy = false;

        //Primero Recupero el tipo de Pack de producto...
        gsGenericDataSource DSART = new gsGenericDataSource(null);
        DSART.setConnectionId("main");
        DSART.setQuery("SELECT * FROM tm_Articulos where Codigo = '" + pBasics.Normalize(Codigo) + "'");
        DSART.ActivateDataConnection(busy);

        // With no matching article THECURSOR stays null, and getCount then reports 0 rows.
        if (DSART.GetCursor().getCount() > 0) {
            DSART.GetCursor().moveToFirst();

                String TipoPack = DSART.GetCursor().getString("TipoPack");

                //Ahora recupero as familias
                gsGenericDataSource VACT = new gsGenericDataSource(null);
                VACT.setConnectionId("main");
                VACT.setQuery("SELECT * FROM t0_PacksValores where Codigo_Pack = '" + TipoPack  + "' order by Orden");

                VACT.ActivateDataConnection(busy);
                // Keeps the raw Android cursor, rows ordered by Orden, for direct positional
                // reads.
                THECURSOR = VACT.GetCursor().getCursor();
        }

        DSART.CloseDataConnection();

        if (DSART != null)
            DSART.Destroy();
    }

    public int getCount() {
    	
    	if (THECURSOR == null)
    		return 0;
    	else
			return THECURSOR.getCount();
    }

    public Object getItem(int position) {
    	// The cursor is shared, so it must be moved to the requested position before each read.
    	THECURSOR.moveToPosition(position);
        return THECURSOR.getString(THECURSOR.getColumnIndex("Codigo"));
    }

    public long getItemId(int position) {
        return position;
    }	 
    
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Builds a new view on every call instead of reusing convertView, after moving the shared
    	// cursor to this row.
    	THECURSOR.moveToPosition(position);
		TextView tvName = new TextView(mContext); 
		
		tvName.setText(THECURSOR.getString(THECURSOR.getColumnIndex("Nombre")));
		tvName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
	    tvName.setPadding(0,0,0,2);
	    tvName.setTextSize(15);
	    tvName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
	    tvName.setTextColor(0xff000080);
	    
		TextView tvCodigo = new TextView(mContext); 
		
		// The code line pairs the localized Codigo_ label with the row's code.
		tvCodigo.setText (cCommon.getLanguageString(R.string.Codigo_) + " " + THECURSOR.getString(THECURSOR.getColumnIndex("Codigo")));
		tvCodigo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
	    tvCodigo.setPadding(0,0,0,0);
	    tvCodigo.setTextSize(11);
	    tvCodigo.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
	    tvCodigo.setTextColor(0xff444444);
	    
	    // The name and code are stacked vertically and indented 10 pixels from the left.
	    LinearLayout llLeft = new LinearLayout(mContext);
	    llLeft.setOrientation(LinearLayout.VERTICAL);
	    llLeft.setPadding(10, 0, 0, 0);
	    llLeft.addView(tvName);
	    llLeft.addView(tvCodigo);
	    
		LinearLayout llMain = new LinearLayout(mContext); 
	    llMain.setPadding(0, 3, 0, 3);
	    llMain.addView(llLeft);
		
	    return llMain;
    }
}
