/*
 * Feeds a spinner with the active currencies, read once from tm_Divisas rows whose Estado is 'A'.
 * The constructor copies each row's code, name and decoded image into three parallel arrays and
 * places the default currency at index 0, falling back to GetFirstDivisa when there is no default.
 * getView and getDropDownView build a fresh row from those arrays, and getItem returns the code
 * string. The arrays are never reloaded, and observer registration does nothing, so showing
 * changed data takes a new adapter.
 */
package com.zenvatix.siodroid.components;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.database.cDBDivisas;

public class cDivisasAdapter extends BaseAdapter implements SpinnerAdapter
{
	/* Local Data */
	private Context mContext;
	/**
	 * Parallel arrays of equal length: the same index holds the code, name and image of one
	 * currency.
	 */
	private String[] lTextos;
	private String[] lCodigos;
	private Drawable[] lImages;

	/* VA Cursor */
	gsGenericDataSource VACT;
	/**
	 * The cursor is used only inside the constructor and is released there through VACT.
	 */
	Cursor THECURSOR;
	
	/* Constructor */
	public cDivisasAdapter(Context c) 
	{ 
		mContext = c;

		ContentValues mVal = cDBDivisas.GetDefaultDivisa();
		if (mVal == null) {
			mVal = cDBDivisas.GetFirstDivisa();
		}

		// With neither a default nor a first currency, no query runs and all three arrays are
		// empty, so getCount is 0 and isEmpty is true.
		if (mVal == null) {
			// No hay divisa. Devolver vacío.
			lCodigos = new String[0];
			lTextos = new String[0];
			lImages = new Drawable[0];

		} else {
			int i;

			/* Open Cursor */
			VACT = new gsGenericDataSource(null);
			VACT.setConnectionId("main");
			String sSql1 = "SELECT * from tm_Divisas where Estado='A'";

			VACT.setQuery(sSql1);
			VACT.ActivateDataConnection();
			THECURSOR = VACT.GetCursor().getCursor();
			// The arrays are sized to the number of active rows, and the two passes below fill
			// them.
			int mNumber = THECURSOR.getCount();

			lCodigos = new String[mNumber];
			lTextos = new String[mNumber];
			lImages = new Drawable[mNumber];

			// Primero el valor por defecto.
			i = 0;
			// The first pass writes the row whose Codigo equals the default's into slot 0 and
			// advances i, so the second pass starts at 1. Example: active EUR, USD, GBP with
			// default USD gives USD at 0, then EUR at 1 and GBP at 2.
			THECURSOR.moveToFirst();
			while (THECURSOR.isAfterLast() == false) {
				if (pBasics.isEquals(THECURSOR.getString(THECURSOR.getColumnIndex("Codigo")), mVal.getAsString("Codigo"))) {
					lCodigos[0] = THECURSOR.getString(THECURSOR.getColumnIndex("Codigo"));
					lTextos[0] = THECURSOR.getString(THECURSOR.getColumnIndex("Nombre"));
					// A null Imagen blob is not decoded, so that slot's drawable stays null and
					// the row shows no image.
					byte[] bmp = THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen"));
					if (bmp != null)
						lImages[0] = pImage.GetImagefromBytes(bmp, cCore.context);
					++i;
				}
				THECURSOR.moveToNext();
			}

			// Y luego, el resto.
			THECURSOR.moveToFirst();
			// The second pass skips the default code and keeps the cursor order for all the other
			// currencies.
			while (THECURSOR.isAfterLast() == false) {
				if (!pBasics.isEquals(THECURSOR.getString(THECURSOR.getColumnIndex("Codigo")), mVal.getAsString("Codigo"))) {
					lCodigos[i] = THECURSOR.getString(THECURSOR.getColumnIndex("Codigo"));
					lTextos[i] = THECURSOR.getString(THECURSOR.getColumnIndex("Nombre"));
					byte[] bmp = THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen"));
					if (bmp != null)
						lImages[i] = pImage.GetImagefromBytes(bmp, cCore.context);
					++i;
				}
				THECURSOR.moveToNext();
			}
			// The data connection is closed once the arrays are filled; from then on, all adapter
			// calls read only the arrays.
			VACT.CloseDataConnection();
			VACT.Destroy();
			VACT = null;
		}
	}

	@Override
	public int getCount()
	{ 
		return lCodigos.length; 
	}
	
	@Override
	public Object getItem(int i) 
	{ 
		return lCodigos[i]; 
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, because the entries have no numeric key.
		return position;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) 
	{
		// The drop-down list uses the same two-line row with image as the closed spinner.
		return getView(position, convertView, parent);
	}
	
	/**
	 * convertView is ignored, so each call builds a new view tree.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// El Texto
		TextView texto = new TextView(mContext);
		texto.setText(lTextos[position]); 
		texto.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		texto.setPadding(0, 0, 0, 2);
		texto.setTextSize(15);
		texto.setTypeface(psCommon.tf_Bold);
		// Index 0, the default currency, gets a different text color from every other entry.
		if (position == 0)
			texto.setTextColor(0xffff9000);
		else
			texto.setTextColor(0xff000080);

		// El Codigo
		TextView codigo = new TextView(mContext);
		codigo.setText(cCommon.getLanguageString(R.string.Codigo)+": "+lCodigos[position]); 
		codigo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		codigo.setPadding(0, 0, 0, 0);
		codigo.setTextSize(11);
		codigo.setTypeface(psCommon.tf_Normal);
		codigo.setTextColor(0xff444444);

		// El texto-codigo envuelto
		LinearLayout tela = new LinearLayout(mContext);
		tela.setOrientation(LinearLayout.VERTICAL);
		tela.setPadding(10,0,0,0);
		tela.addView(texto);
		tela.addView(codigo);

		// La Imagen
		ImageView imagen = new ImageView(mContext);
		// The image box has a fixed size of 85 by 75 pixels, whatever the size of the drawable.
		imagen.setLayoutParams(new LinearLayout.LayoutParams(85, 75));
		imagen.setImageDrawable(lImages[position]);

		// El contenedor
		LinearLayout ola = new LinearLayout(mContext);
		ola.setOrientation(LinearLayout.HORIZONTAL);
		ola.setPadding(4,8,4,8);
		ola.addView(imagen);
		ola.addView(tela);
		
		return (ola);
		
	}

	@Override
	public boolean hasStableIds() {return false;}

	/**
	 * Observers are discarded, so attached widgets never hear of data changes; this matches arrays
	 * that never change.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {}

	/**
	 * Every row has the same layout, so there is a single view type, 0.
	 */
	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean isEmpty() {return getCount() == 0;}


}
