/*
 * Looks up Android resources by name at runtime: each element lookup joins group and element into
 * one name, for example "pad_" and "bg" give "pad_bg", and resolves it in the app package through
 * psCommon.context, which must be set before any call. Android's getIdentifier returns 0 for an
 * unknown name, and each method handles that differently. Drawables come back null, colours
 * Color.RED, dimensions and integers 0, booleans throw, and the id lookups return 0, or -1 only
 * when the lookup itself throws.
 */
package com.zenvatix.siodroid.customize.base;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;

public class cInterface {

    /**
     * Any failure, including id 0 for an unknown name, yields null; no theme is passed.
     */
    private static Drawable getDrawable(int id) {
        try {
            return ResourcesCompat.getDrawable(psCommon.context.getResources(), id, null);
        } catch (Exception ex) {
            return null;
        }
    }

    public static Drawable getDrawableElement(String group, String element) {
        String _default = group + element;

        try {
            return getDrawable(psCommon.context.getResources().getIdentifier(_default, "drawable", psCommon.context.getPackageName()));
        } catch (Exception ex) {
            Log.w("customize.base.getDrawableElement()", "Resource not found: " + _default);
            return null;
        }
    }

    /**
     * An unknown name gives 0 from getIdentifier; -1 comes only if the lookup throws, such as when
     * the context is missing.
     */
    public static int getDrawableElementAsResource(String group, String element) {
        String _default = group + element;

        try {
            return psCommon.context.getResources().getIdentifier(_default, "drawable", psCommon.context.getPackageName());
        } catch (Exception ex) {
            Log.w("customize.base.getDrawableElementAsResource()", "Resource not found: " + _default);
            return -1;
        }
    }

    public static int getLayoutElementAsResource(String group, String element) {
        String _default = group + element;

        try {
            return psCommon.context.getResources().getIdentifier(_default, "layout", psCommon.context.getPackageName());
        } catch (Exception ex) {
            Log.w("customize.base.getLayoutElementAsResource()", "Resource not found: " + _default);
            return -1;
        }
    }

    private static int getColor(int id) {
        return psCommon.context.getResources().getColor(id);
    }

    /**
     * An unknown name resolves to id 0, getColor then throws, and red is returned so the missing
     * colour is visible on screen.
     */
    public static int getColorElement(String group, String element) {
        String _default = group + element;

        try {
            return getColor(psCommon.context.getResources().getIdentifier(_default, "color", psCommon.context.getPackageName()));
        } catch (Exception ex) {
            Log.w("customize.base.getDrawableElement()", "Resource not found: " + _default);
            return Color.RED;
        }
    }

    private static boolean getBoolean(int id) {
        return psCommon.context.getResources().getBoolean(id);
    }

    /**
     * No fallback here: an unknown name gives id 0 and the NotFoundException from getBoolean
     * reaches the caller.
     */
    public static boolean getBooleanElement(String group, String element) throws Resources.NotFoundException {
        String _default = group + element;
        return getBoolean(psCommon.context.getResources().getIdentifier(_default, "bool", psCommon.context.getPackageName()));
    }

    private static float getDimension(int id) {
        return psCommon.context.getResources().getDimension(id);
    }

    /**
     * Checking for id 0 avoids the exception that getDimension would throw, so an unknown name
     * gives 0f. A found value is returned in pixels, scaled for the display.
     */
    public static float getDimensionElement(String group, String element) throws Resources.NotFoundException {
        String _default = group + element;
        int _resource = psCommon.context.getResources().getIdentifier(_default, "dimen", psCommon.context.getPackageName());
        if (_resource != 0)
            return getDimension(_resource);

        return 0f;
    }

    private static int getInteger(int id) {
        return psCommon.context.getResources().getInteger(id);
    }

    /**
     * As with dimensions, an unknown name returns 0 instead of throwing.
     */
    public static int getIntegerElement(String group, String element) throws Resources.NotFoundException {
        String _default = group + element;
        int _resource = psCommon.context.getResources().getIdentifier(_default, "integer", psCommon.context.getPackageName());
        if (_resource != 0)
            return getInteger(_resource);

        return 0;
    }


    /**
     * Picks the larger logo when pBasics.isPlus8Inch is true and the "minus8" variant otherwise; a
     * missing drawable gives null.
     */
    public static Drawable getActionBarIcon() {
        String _default="";
        if (pBasics.isPlus8Inch())
            _default = "actionbarlogo";
        else
            _default = "actionbarlogominus8";

        try {
            return getDrawable(psCommon.context.getResources().getIdentifier(_default, "drawable", psCommon.context.getPackageName()));
        } catch (Exception ex) {
            Log.w("GetMasterDrawable", "Resource not found: " + _default);
            return null;
        }
    }

    /**
     * Same screen-size choice as getActionBarIcon, but for the menu action bar logo.
     */
    public static Drawable getMenuActionBarIcon() {
        String _default="";
        if (pBasics.isPlus8Inch())
            _default = "menuactionbarlogo";
        else
            _default = "menuactionbarlogominus8";

        try {
            return getDrawable(psCommon.context.getResources().getIdentifier(_default, "drawable", psCommon.context.getPackageName()));
        } catch (Exception ex) {
            Log.w("GetMasterDrawable", "Resource not found: " + _default);
            return null;
        }
    }

    /**
     * Returns the given params unchanged.
     */
    public static RelativeLayout.LayoutParams adjustSplashLiteralTopMargin(RelativeLayout.LayoutParams params) {
        return params;
    }
}
