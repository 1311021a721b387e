// Stand-in for SwipeMenuListView's com.baoyz.swipemenulistview.SwipeMenu (not served by any registry
// here). Written from its callers, pSiocloudTasksActivity and pInternalTasksActivity.
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The buttons behind one row; the row's adapter view type tells which menu it gets. */
public class SwipeMenu {

	private final Context mContext;
	private final int mViewType;
	private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	SwipeMenu(Context context, int viewType) {
		mContext = context;
		mViewType = viewType;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public int getViewType() {
		return mViewType;
	}

	Context getContext() {
		return mContext;
	}

	List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
