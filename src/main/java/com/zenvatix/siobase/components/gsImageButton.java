/*
 * Image-over-caption button. After IMAGE and CAPTION are set, CreateVisualComponent builds a
 * clickable RelativeLayout with a two-line centred caption at the bottom and the image filling the
 * space above it.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class gsImageButton extends RelativeLayout {
	/**
	 * IMAGE and CAPTION are read only when CreateVisualComponent runs; later changes do not update
	 * the views.
	 */
	public Drawable IMAGE;
	public String CAPTION;
	
	public gsImageButton(Context context) {
		super(context);
	}
	
	public void CreateVisualComponent() {
		
		
		
		setBackgroundResource(R.drawable.button_botonera_drawable_transparent_2);
		setClickable(true); setEnabled(true);
		
		TextView labelCaption = new TextView(getContext()); 
			labelCaption.setText(CAPTION);
			labelCaption.setTextColor(0xFF212121);
			
			// setLines(2) reserves two lines even for short captions, so the image area keeps the
			// same height.
			labelCaption.setLines(2);
			labelCaption.setMaxLines(2);
			// The image's ABOVE rule refers to this id, which keeps the image from overlapping the
			// caption.
			labelCaption.setId(1);
			labelCaption.setGravity(Gravity.CENTER);

			RelativeLayout.LayoutParams ParamsTexto = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			ParamsTexto.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			labelCaption.setLayoutParams(ParamsTexto);
			
   		this.addView(labelCaption);
			
		
		ImageView imgImage = new ImageView(getContext());
			imgImage.setImageDrawable(IMAGE);
			RelativeLayout.LayoutParams ParamsImagen = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			ParamsImagen.addRule(RelativeLayout.ABOVE, 1);
			imgImage.setLayoutParams(ParamsImagen);
		this.addView(imgImage);
		
	}	

	
	
}
