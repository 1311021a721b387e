// Stand-in for SwipeMenuListView's com.baoyz.swipemenulistview.SwipeMenuItem (not served by any registry
// here). Written from its callers, pSiocloudTasksActivity and pInternalTasksActivity.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** One button of a swipe menu: background, icon, title, and its width in px. */
public class SwipeMenuItem {

	private final Context mContext;
	private Drawable mBackground;
	private Drawable mIcon;
	private String mTitle;
	private int mTitleColor;
	private int mTitleSize;
	private int mWidth;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public void setIcon(int resId) {
		mIcon = mContext.getResources().getDrawable(resId);
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTitleColor(int color) {
		mTitleColor = color;
	}

	/** Title text size in sp. */
	public void setTitleSize(int size) {
		mTitleSize = size;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	Drawable getBackground() {
		return mBackground;
	}

	Drawable getIcon() {
		return mIcon;
	}

	String getTitle() {
		return mTitle;
	}

	int getTitleColor() {
		return mTitleColor;
	}

	int getTitleSize() {
		return mTitleSize;
	}

	int getWidth() {
		return mWidth;
	}
}
