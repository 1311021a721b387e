// Stand-in for svg-android's com.larvalabs.svgandroid.SVG (not served by any registry here).
// Written from its callers (zWidgetProvider, ImageAdapter): the drawing an SVG file was parsed into.
package com.larvalabs.svgandroid;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

public class SVG {

	private final Picture mPicture;

	SVG(Picture picture) {
		mPicture = picture;
	}

	public Picture getPicture() {
		return mPicture;
	}

	public PictureDrawable createPictureDrawable() {
		return new PictureDrawable(mPicture);
	}
}
