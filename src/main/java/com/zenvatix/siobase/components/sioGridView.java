package com.zenvatix.siobase.components;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.GridView;

public class sioGridView extends GridView {
    public sioGridView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // While dragging, the parent is told not to intercept. The event is then passed to the
        // base handling.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        return super.onTouchEvent(ev);
    }
}
