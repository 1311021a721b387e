package com.zenvatix.siobase.components;

import android.graphics.drawable.StateListDrawable;

import com.zenvatix.siodroid.components.cVentaProductosAdapterItemSimple;

/**
 * Data of one gsEditGridView cell. It is the sales tile's data holder with a price, a text size
 * (0 = the layout's default) and a pressed-state drawable cache.
 */
public class gsEditGridViewItemSimple extends cVentaProductosAdapterItemSimple {

	public Float price = null;

	// Hides the tile's LayerDrawable cache: grid cells cache a StateListDrawable.
	public StateListDrawable COLORDRAWABLE = null;

	private float textSize = 0;

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}
}
