/*
 * Feeds an AbsListView the twenty raw SVG resource ids that also appear in Furnishing.furnishings,
 * showing each as a 100 by 100 image. getItem and getItemId hand back the resource id itself, the
 * kind of value Furnishing.setImage takes.
 */
package com.zenvatix.siodroid.plano;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.larvalabs.svgandroid.SVGParser;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

public class ImageAdapter extends BaseAdapter {
	private Context context;

	public ImageAdapter(Context c) {
		context = c;
	}

	public int getCount() {
		return ThumbIds.length;
	}

	public Object getItem(int position) {
		return ThumbIds[position];
	}

	/**
	 * Parses the SVG anew on every call, unlike getView, which takes its drawable from cCommon.
	 */
	public Drawable getDrawable(int position) {
		return SVGParser.getSVGFromResource(context.getResources(),
				ThumbIds[position]).createPictureDrawable();
	}

	public long getItemId(int position) {
		return ThumbIds[position];
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Only newly created views get sizing and padding; recycled ones keep theirs and just get
		// a new drawable.
		if (convertView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(100, 100));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setPadding(10, 10, 10, 10);
			// setLayerType exists only from API 11, just above GINGERBREAD_MR1, so older devices
			// skip the call.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}

		} else {
			imageView = (ImageView) convertView;
		}

		imageView.setImageDrawable(cCommon.getPuestoDrawableById(
				ThumbIds[position], true));
		return imageView;
	}

	// references to our images
	private Integer[] ThumbIds = { R.raw.mesa01, R.raw.mesa02, R.raw.mesa03,
			R.raw.mesa04, R.raw.mesa05, R.raw.mesa06, R.raw.mesa07,
			R.raw.mesa08, R.raw.mesa09, R.raw.mesa99, R.raw.barra01,
			R.raw.barra02, R.raw.barra03, R.raw.planta01, R.raw.planta02,
			R.raw.planta03, R.raw.columna01, R.raw.columna02, R.raw.moto01,
			R.raw.moto02 };

}
