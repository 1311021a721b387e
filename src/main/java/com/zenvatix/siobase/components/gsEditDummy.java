/*
 * Inflates the template layout without a parent, casts its root to LinearLayout (so the root must
 * be one) and gives it the fixed id 77777777.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class gsEditDummy {

	public static LinearLayout getComponent (Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		LinearLayout ret = null;
		
		ret = (LinearLayout)inflater.inflate(R.layout.template, null);
		
		ret.setId(77777777);
		
		return ret;
	}
}
