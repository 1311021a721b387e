/*
 * Loads every tm_PuestosConsumo row for one zone once, in the constructor, copies each row into a
 * ContentValues and closes the data source, so every later call reads only from memory. Positions
 * index the CVAL array directly. getView shows a row's name and an image decoded from its blob and
 * cached per position. The other accessors read layout coordinates, a raw drawable resource chosen
 * from the graphic code, and floor and decorator flags from the same row.
 */
package com.zenvatix.siodroid.components;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvatix.siobase.common.advCursor;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.commons.persistence.cCore;

public class cPuestosAdapter extends BaseAdapter {

	private Context mContext;
	private String[] lTextos;
	private String[] lCodigos;
	private Drawable[] lImages;
  	/**
  	 * Used only inside the constructor and set to null once the rows are copied.
  	 */
  	gsGenericDataSource VACT;
  	/**
  	 * One entry per row, in query order; lImages is a parallel cache of the decoded images.
  	 */
  	private ContentValues[] CVAL;  
  	advCursor THECURSOR;

 	public cPuestosAdapter(Context c, String Zona_Codigo) {
		mContext = c;
		
      	VACT = new gsGenericDataSource(null);
      	VACT.setConnectionId("main");
      	// Casting Codigo to INTEGER sorts numerically, so code "2" comes before "10".
      	VACT.setQuery("SELECT * from tm_PuestosConsumo where Zona_Codigo = '" + Zona_Codigo + "' order by CAST (Codigo as INTEGER)");
      	VACT.ActivateDataConnection();     
      	THECURSOR =   VACT.GetCursor().getCursor();  	
  		
      	// Both arrays are sized from the row count; with no rows they are empty, getCount returns
      	// 0 and the loop below does nothing.
      	CVAL = new ContentValues[THECURSOR.getCount()];
      	lImages = new Drawable[THECURSOR.getCount()];

          THECURSOR.moveToFirst();
          int p = 0;
          
          while (THECURSOR.isAfterLast() == false) {
          	CVAL[p] = pBasics.getRecord(THECURSOR); 
          	
          	p++;
              
              THECURSOR.moveToNext();
          } 	
          
          // Everything the adapter needs is now in CVAL, so the connection can close here.
          VACT.CloseDataConnection();
          VACT.Destroy();
          VACT = null;
 		
	}

	@Override
	public int getCount() {
		return CVAL.length;
	}

	@Override
	public Object getItem(int position) {
		return CVAL[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id because the array order is fixed after construction.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View lView = mInflater.inflate(R.layout.productos_item, parent, false);

		((TextView) lView.findViewById(R.id.productos_item_textmain)).setText(getNombrePuesto(position));
		((TextView) lView.findViewById(R.id.productos_item_textmain)).setSingleLine(false);
			
        ImageView imageView = (ImageView) lView.findViewById(R.id.productos_item_image);	
        
        // The image is decoded on first display and then reused; a row with no Imagen blob stays
        // null, so its image view is cleared.
        if (lImages[position] == null) {
        	byte[] vblob = CVAL[position].getAsByteArray("Imagen");
			if (vblob != null) lImages[position] = pImage.GetImagefromBytes(vblob, cCore.context);
        }
        
        imageView.setImageDrawable(lImages[position]);
        
        return lView;

	}
	
	/**
	 * For example XPOS 10, YPOS 20, WIDTH 100, HEIGHT 50 give left 10, top 20, right 110, bottom
	 * 70. If any of the four values is missing or not an integer, getAsInteger returns null,
	 * unboxing throws, and the whole rectangle is reset to zero.
	 */
	public Rect getCoordinates(int position) {
		Rect r = new Rect();
		try {
			r.left = CVAL[position].getAsInteger("XPOS");
			r.top = CVAL[position].getAsInteger("YPOS");
			r.bottom = r.top + CVAL[position].getAsInteger("HEIGHT");
			r.right = r.left + CVAL[position].getAsInteger("WIDTH");
		} catch (Exception e) {
			r.left = 0;
			r.top = 0;
			r.bottom = 0;
			r.right = 0;
		}
		return r;
	}
	
	public String getNombrePuesto(int position) {
		return CVAL[position].getAsString("Nombre");
	}
	public String getCodigoPuesto(int position) {
		return CVAL[position].getAsString("Codigo");
	}
	/**
	 * Every comparison runs in turn and the last match wins. A null code gives mesa01, and a code
	 * not in the list keeps the mesa01 set by the first comparison, so "MESA.03" gives mesa03
	 * while "X.01" gives mesa01.
	 */
	public int getImage(int position) {
		int rRef = -1;

		if (CVAL[position].getAsString("Codigo_Grafico") == null) {
			rRef = R.raw.mesa01; 
		} else {
			rRef = CVAL[position].getAsString("Codigo_Grafico").equals("BARRA.01")?R.raw.barra01:R.raw.mesa01;
			rRef = CVAL[position].getAsString("Codigo_Grafico").equals("BARRA.02")?R.raw.barra02:rRef;
			rRef = CVAL[position].getAsString("Codigo_Grafico").equals("BARRA.03")?R.raw.barra03:rRef;

			rRef = CVAL[position].getAsString("Codigo_Grafico").equals("MESA.01")?R.raw.mesa01:rRef;
			rRef = CVAL[position].getAsString("Codigo_Grafico").equals("MESA.02")?R.raw.mesa02:rRef;
			rRef = CVAL[position].getAsString("Codigo_Grafico").equals("MESA.03")?R.raw.mesa03:rRef;
			rRef = CVAL[position].getAsString("Codigo_Grafico").equals("MESA.04")?R.raw.mesa04:rRef;
			rRef = CVAL[position].getAsString("Codigo_Grafico").equals("MESA.05")?R.raw.mesa05:rRef;
			rRef = CVAL[position].getAsString("Codigo_Grafico").equals("MESA.06")?R.raw.mesa06:rRef;
			rRef = CVAL[position].getAsString("Codigo_Grafico").equals("MESA.07")?R.raw.mesa07:rRef;
			rRef = CVAL[position].getAsString("Codigo_Grafico").equals("MESA.08")?R.raw.mesa08:rRef;
			rRef = CVAL[position].getAsString("Codigo_Grafico").equals("MESA.09")?R.raw.mesa09:rRef;
			rRef = CVAL[position].getAsString("Codigo_Grafico").equals("MESA.99")?R.raw.mesa99:rRef;

			rRef = CVAL[position].getAsString("Codigo_Grafico").equals("COLUMNA.01")?R.raw.columna01:rRef;
			rRef = CVAL[position].getAsString("Codigo_Grafico").equals("COLUMNA.02")?R.raw.columna02:rRef;

			rRef = CVAL[position].getAsString("Codigo_Grafico").equals("PLANTA.01")?R.raw.planta01:rRef;
			rRef = CVAL[position].getAsString("Codigo_Grafico").equals("PLANTA.02")?R.raw.planta02:rRef;
			rRef = CVAL[position].getAsString("Codigo_Grafico").equals("PLANTA.03")?R.raw.planta03:rRef;

			rRef = CVAL[position].getAsString("Codigo_Grafico").equals("MOTO.01")?R.raw.moto01:rRef;
			rRef = CVAL[position].getAsString("Codigo_Grafico").equals("MOTO.02")?R.raw.moto02:rRef;	
		}
		
		return rRef;
	}	
	
	/**
	 * Throws if the row has no Codigo, because equals is called on the stored value.
	 */
	public Boolean getIsFloor(int position) {
		return (CVAL[position].getAsString("Codigo").equals("FLOOR"));
	}	
	
	/**
	 * Throws if the row has no Tipo, for the same reason.
	 */
	public Boolean getIsDecorator(int position) {
		return (CVAL[position].getAsString("Tipo").equals("DEC"));
	}	
	

}
