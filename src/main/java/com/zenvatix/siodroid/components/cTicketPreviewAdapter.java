/*
 * Adapts a list of rendered template items for the ticket preview ListView, with one row per item.
 * A row shows the item's _Image if present, otherwise its _TextImage, otherwise its text styled by
 * tag. getView reuses recycled rows only for the two bitmap cases, and text rows are always built
 * fresh by getView_Legacy. With no item list the count is 0. The OnLineaPagoListener is only
 * stored here.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.components.viewlib.TemplateManager;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.sdTicket;

import java.util.ArrayList;

public class cTicketPreviewAdapter extends BaseAdapter {


	
	public interface OnLineaPagoListener {

		public void onTicketChanged(sdTicket Linea);

		public void onTicketReaded(sdTicket Linea);

		public void onLineaPagoRemove(Object l);
	}

	private Context mContext;

	public ArrayList<View> Vistas = new ArrayList<View>();

	/**
	 * cTicketPreview replaces this list directly and clears the items it held.
	 */
	public ArrayList<TemplateManager.TemplateCreatedItem> TC = null;

	OnLineaPagoListener onLineaPagoListener = null;

	public cTicketPreviewAdapter(Context c, ArrayList<TemplateManager.TemplateCreatedItem> temp) {
		mContext = c;
		TC = temp;
		
	}
	
	@Override
    public int getCount() {
        return TC == null ? 0 : TC.size();
    }
 
	@Override
    public Object getItem(int position) {
        // This returns the TemplateCreatedItem itself. A position outside the list still throws.
        return TC != null ? TC.get(position) : null;
    }
 
	@Override
    public long getItemId(int position) {
        return position;
    }
	

	public void setOnProductoTicketListener(OnLineaPagoListener l) {
		onLineaPagoListener = l;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Reuse the recycled row when available
		LinearLayout convView;
		ImageView imgView;
		// A recycled row is reused when it is the LinearLayout built below, with the ImageView as its
		// first child.
		if(convertView != null && ((LinearLayout) convertView).getChildAt(0) instanceof ImageView) {
			convView = (LinearLayout) convertView;
			imgView = (ImageView) convView.getChildAt(0);
		} 
		else{
			imgView = new ImageView(mContext);   
			imgView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			convView = new LinearLayout(mContext);
			convView.setPadding(0, 0, 0, 0);
			convView.setBackgroundColor(Color.WHITE);
			convView.addView(imgView);
		}
		
		// Image, adjust-bounds and scale settings are applied on every bind, because a recycled
		// row may still carry those of a different kind of item. A logo-style _Image is centred as
		// is, while a _TextImage is stretched to the row.
		if (TC.get(position)._Image != null) {
			imgView.setImageBitmap(TC.get(position)._Image);
			imgView.setAdjustViewBounds(false);
			imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			return convView;
		}
		
		if (TC.get(position)._TextImage != null) {
			imgView.setImageBitmap(TC.get(position)._TextImage);
			imgView.setAdjustViewBounds(true);
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			
			return convView;
		}
		
		// An item with neither bitmap is drawn as text by getView_Legacy.
		return getView_Legacy(position, null, parent);
	}

	/**
	 * convertView is ignored, so every call builds a new row, and bitmap items render as they do
	 * in getView.
	 */
	public View getView_Legacy(final int position, View convertView, ViewGroup parent) {

		
		if (TC.get(position)._Image != null) {
			ImageView r1 = new ImageView(mContext);
			r1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			r1.setImageBitmap(TC.get(position)._Image);

			LinearLayout rr1 = new LinearLayout(mContext);
			rr1.setPadding(0, 0, 0, 0);
			rr1.setBackgroundColor(Color.WHITE);
			rr1.addView(r1);

			return rr1;
		}else
		if (TC.get(position)._TextImage != null) {
			ImageView r1 = new ImageView(mContext);
			r1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			r1.setImageBitmap(TC.get(position)._TextImage);
			r1.setAdjustViewBounds(true);
			r1.setScaleType(ImageView.ScaleType.FIT_XY);

			LinearLayout rr1 = new LinearLayout(mContext);
			rr1.setPadding(0, 0, 0, 0);
			rr1.setBackgroundColor(Color.WHITE);
			rr1.addView(r1);

			return rr1;
		}else

		{

			TextView r1 = new TextView(mContext);
			r1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			r1.setTypeface(cMain.tf_pasounico);
			r1.setText(TC.get(position)._AccessText.getText());
			r1.setGravity(TC.get(position)._AccessText.getGravity());

			//HardCode de estilo
			float ts = TC.get(position)._AccessText.getTextSize();
			int textSize = 8;

			// The scale maps a 383-unit template width onto the parent's content width. For
			// example, a width of 800 minus 16 and 16 padding gives 768 / 383, about 2.005, so a
			// size-10 text becomes about 20 px.
			float scale = (float) (parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight())
					/ (float) 383;
			
			// A null tag or tag 11 uses the template size times the scale. Tag 12 does the same in
			// bold, and tags 21 and 22 use bold at 15 × scale, about 30 px in the example above.
			// Any other tag keeps the TextView default size.
			if (TC.get(position)._AccessText.getTag() != null && !pBasics.isEquals(TC.get(position)._AccessText.getTag(), "11")){
				if (pBasics.isEquals(TC.get(position)._AccessText.getTag(), "12")) {
					r1.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts * scale);
					r1.setTypeface(cMain.tf_pasounico, Typeface.BOLD);
				}
				if (pBasics.isEquals(TC.get(position)._AccessText.getTag(), "21")) {
					r1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize+7) * scale);
					r1.setTypeface(cMain.tf_pasounico, Typeface.BOLD);
				}
				if (pBasics.isEquals(TC.get(position)._AccessText.getTag(), "22")) {
					r1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize+7) * scale);
					r1.setTypeface(cMain.tf_pasounico, Typeface.BOLD);
				}
			} else {
				r1.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * ts);
			}

			// Text is forced to black on white whatever colour the template item had.
			r1.setTextColor(Color.BLACK);

			LinearLayout rr1 = new LinearLayout(mContext);
			rr1.setPadding(0, 0, 0, 0);
			rr1.setBackgroundColor(Color.WHITE);
			rr1.addView(r1);

			return rr1;
		}
	}
}
