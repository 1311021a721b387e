/*
 * Converts between density-independent units and pixels from the display metrics of
 * psCommon.context, which must be set before any call.
 */
package com.zenvatix.siobase.common;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class pUnits {

    public static int dpToPx(int dp)
    {
        DisplayMetrics displayMetrics = psCommon.context.getResources().getDisplayMetrics();
        // Scales by xdpi/160. With an xdpi of 320, 10 dp gives 20 px, and pxToDp divides by the
        // same factor.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }
    public static int pxToDp(int px)
    {
        DisplayMetrics displayMetrics = psCommon.context.getResources().getDisplayMetrics();
        return Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public static int getPixelValue(int dimenId) {
        Resources resources = psCommon.context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The argument is treated as a dp amount, not a resource ID. applyDimension multiplies it
        // by the logical density and the cast truncates, so 10 at density 1.5 gives 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimenId, metrics);

    }

}
