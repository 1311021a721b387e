/*
 * Backs the checkout grid with a fixed set of three actions, Continuar, Proforma and Finalizar,
 * whose codes, localized labels and icons sit in parallel arrays filled once by the constructor.
 * getItem returns the code at a position, which the grid's click listener passes on, while getView
 * shows the label and icon stored at that same index.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

public class cMenuCobroAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Parallel arrays indexed by grid position; AddMenuItem writes one slot of each so they stay
	 * aligned.
	 */
	private String[] lCodigos;

	private String[] lTextos;

	private Drawable[] lImages;


	public cMenuCobroAdapter(Context context) {
		mContext = context;
		
		FillMenu();
	}
	
	private void FillMenu(){
		
		// The size 3 must match the number of AddMenuItem calls, since getCount returns
		// lCodigos.length and unfilled slots would be null.
		lCodigos = new String[3];
		lTextos = new String[3];
		lImages = new Drawable[3];

		AddMenuItem(0, "Continuar", cCommon.getLanguageString(R.string.Continuar), mContext.getResources().getDrawable(R.drawable.bt_continuar));
		AddMenuItem(1, "Proforma", cCommon.getLanguageString(R.string.Proforma), mContext.getResources().getDrawable(R.drawable.bt_proforma));
		AddMenuItem(2, "Finalizar", cCommon.getLanguageString(R.string.Finalizar), mContext.getResources().getDrawable(R.drawable.bt_finalizar));
	}
	
	private void AddMenuItem(int pos, String cod, String txt, Drawable image){
		lCodigos[pos] = cod;
		lTextos[pos] = txt;
		lImages[pos] = image;
	}

	@Override
	public int getCount() {
		return lCodigos.length;
	}

	@Override
	public Object getItem(int position) {
		return lCodigos[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * True on API level 11 and above.
	 */
	public static Boolean IsHoneycomb() {
		boolean res = false;
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			res = false;
	    } else {
	        res = true;
	    }
		
		return res;
	}

	
	/**
	 * A fresh cell is inflated on every call; convertView is not reused.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View cartItemLayout = inflater.inflate(R.layout.actions_item,
				parent, /*attachToParent=*/false);
		

		// On API 11 and above cells wrap their content; older versions get full width and a fixed
		// height of 60 px.
		if (IsHoneycomb())
		{
	        int columnWidth;
	        GridView grid;
            // The parent must be a GridView, or this cast throws.
            grid = (GridView) parent;
            columnWidth = grid.getWidth() / grid.getNumColumns();
            cartItemLayout.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.WRAP_CONTENT, GridView.LayoutParams.WRAP_CONTENT));
		}
		else
		{
            cartItemLayout.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, 60));
		}
		
		((TextView)cartItemLayout.findViewById(R.id.actions_item_textmain)).setText(lTextos[position]);
		
		((TextView)cartItemLayout.findViewById(R.id.actions_item_textmain)).setSingleLine(false);

		ImageView imageView = (ImageView) cartItemLayout.findViewById(R.id.actions_item_image);

		// An icon failure leaves the cell with its label only.
		try
		{
			imageView.setImageDrawable(lImages[position]);
		}
		catch (Exception e)
		{
			// Do nothing ... error loading image
		}

		return cartItemLayout;

	}
}
