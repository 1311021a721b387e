package com.zenvatix.siobase.components;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh container of the task lists, inflated from their layouts.
 */
public class cSioSwipeRefresh extends SwipeRefreshLayout {

    public cSioSwipeRefresh(Context context) {
        super(context);
    }

    public cSioSwipeRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
