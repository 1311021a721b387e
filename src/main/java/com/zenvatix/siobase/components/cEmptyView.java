/*
 * Placeholder layout that fills its parent and holds one white text label on a background image.
 * The label's message comes from psCommon.getMasterLanguageString with a Spanish default, and its
 * typeface is psCommon's normal one.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.psCommon;

public class cEmptyView extends LinearLayout{
	
	private Context context;
	private TextView emptyMessage;
	
	public cEmptyView(Context _context) {
		super(_context);
		context = _context;
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);		
		setLayoutParams(lp);
		ConstructView();
	}
	
	/**
	 * Public, and each call adds a new TextView, so calling it again after the constructor stacks
	 * a second label and points emptyMessage at it.
	 */
	public void ConstructView(){
		emptyMessage = new TextView(context);
        RelativeLayout.LayoutParams lpt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        emptyMessage.setLayoutParams(lpt);
        ((RelativeLayout.LayoutParams)emptyMessage.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
        emptyMessage.setBackgroundResource(R.drawable.image_presstoedit);
        emptyMessage.setTextColor(Color.WHITE); 
        emptyMessage.setTypeface(psCommon.tf_Normal);
        // The value is in scaled pixels, the TextView default unit.
        emptyMessage.setTextSize(12);
        emptyMessage.setText(psCommon.getMasterLanguageString("Pulse para seleccionar una imagen"));
        emptyMessage.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(emptyMessage);
	}
}
