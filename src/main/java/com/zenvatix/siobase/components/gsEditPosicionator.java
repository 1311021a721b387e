/*
 * Inflates the template layout with no parent and returns it as a LinearLayout carrying the fixed
 * id 77777777.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class gsEditPosicionator {

    public static LinearLayout getComponent(Context c) {

        LayoutInflater m_vi = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout v = (LinearLayout)m_vi.inflate(R.layout.template, null);
        v.setId(77777777);

        return v;
    }

}
