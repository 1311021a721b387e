// Stand-in for SwipeMenuListView's com.baoyz.swipemenulistview.SwipeMenuCreator (not served by any registry
// here). Written from its callers, pSiocloudTasksActivity and pInternalTasksActivity.
package com.baoyz.swipemenulistview;

/** Fills the swipe menu of each row view type with its items. */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
