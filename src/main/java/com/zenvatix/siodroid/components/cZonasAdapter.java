/*
 * Supplies spinner rows for the zones in tm_Zonas, loaded once in the constructor into parallel
 * arrays of codes and names. Unless config CLNT/FORZARMESASINO is "S", position 0 holds an extra
 * entry with an empty code and the SIN_ZONA text, which shifts every zone down by one. Row views
 * are built fresh from the arrays on each call, showing the name in bold with the code beneath,
 * and the dropdown uses the same views.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

public class cZonasAdapter extends BaseAdapter implements SpinnerAdapter
{
	private Context mContext;
	gsGenericDataSource VACT;
	Cursor THECURSOR;
    private Drawable[] lImages = null;
	/**
	 * lCodigos and lTextos share indexes, so position i has the code lCodigos[i] and the text
	 * lTextos[i]; getItem returns the code.
	 */
	private String[] lCodigos = null;
	private String[] lTextos = null;
	
	public cZonasAdapter(Context c) 
    {
    	mContext = c;

		VACT = new gsGenericDataSource(null);
		VACT.setConnectionId("main");
		VACT.setQuery("SELECT * from tm_Zonas");
		VACT.ActivateDataConnection(); 
		THECURSOR = VACT.GetCursor().getCursor();
        THECURSOR.moveToFirst();
		
        int index = 0;
        // With 3 zones and the flag not "S", the arrays have 4 slots: slot 0 is the no-zone entry
        // and zones fill 1 to 3. With "S" they have 3 slots and zones start at 0.
        if(!pBasics.isEquals(gsConfigData.GetConfig("CLNT","FORZARMESASINO"), "S"))
        {
        	lCodigos = new String[THECURSOR.getCount() + 1];
        	lTextos = new String[THECURSOR.getCount() + 1];
            lImages = new Drawable[THECURSOR.getCount() + 1];

            lCodigos[0] = "";
        	lTextos[0] = cCommon.getLanguageString(R.string.SIN_ZONA);
        	index = 1;
        }
        else
        {
	    	lCodigos = new String[THECURSOR.getCount()];
	    	lTextos = new String[THECURSOR.getCount()];
            lImages = new Drawable[THECURSOR.getCount()];
        }
        
        // index starts at 0 or 1 to match the array size chosen above, so the last row lands in
        // the last slot.
        while (!THECURSOR.isAfterLast()) 
        {
			lCodigos[index] = THECURSOR.getString(THECURSOR.getColumnIndex("Codigo"));
			lTextos[index] = THECURSOR.getString(THECURSOR.getColumnIndex("Nombre"));
			
			index ++;
			
			THECURSOR.moveToNext();
        }

		VACT.CloseDataConnection(); 
		VACT.Destroy();
		VACT = null;
    }

	public boolean hasStableIds()
	{
		return false;
	}
    
    /**
     * The count includes the no-zone entry when it was added.
     */
    public int getCount() 
    {
    	return lCodigos.length;
    }

    public Object getItem(int position) 
    {
    	return lCodigos[position];
    }

    public long getItemId(int position) 
    {
        return position;
    }
    
    @SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) 
    {
		// convertView is not reused; each call builds a new two-line layout.
		TextView texto = new TextView(mContext);
		texto.setText(lTextos[position]);
		texto.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		texto.setPadding(0, 0, 0, 2);
        texto.setTextSize(15);
		texto.setTypeface(psCommon.tf_Bold);
		// ARGB colour value with full opacity.
		texto.setTextColor(0xFF000080);
		
        TextView textoS = new TextView(mContext);
        textoS.setText(cCommon.getLanguageString(R.string.Codigo) + ": " + lCodigos[position]);
        textoS.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        textoS.setPadding(0, 0, 0, 0);
        textoS.setTextSize(11);
        textoS.setTypeface(psCommon.tf_Normal);
        textoS.setTextColor(Color.DKGRAY);
		
		LinearLayout linearText = new LinearLayout(mContext);
		linearText.setOrientation(LinearLayout.VERTICAL);
		linearText.setPadding(10, 0, 0, 0);
		linearText.addView(texto);
        linearText.addView(textoS);
		LinearLayout linea = new LinearLayout(mContext);
		linea.setPadding(4, 8, 4, 8);
		linea.addView(linearText);
		return linea;
    }

    
    /**
     * The dropdown rows are the same views as the closed spinner.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) 
    {
    	return getView(position,convertView, parent);
    }

	@Override
	public int getItemViewType(int arg0) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver arg0) {
		
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver arg0) {
		
	}
}
