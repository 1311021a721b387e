/*
 * Resolves theme-specific Android resources (drawables, layouts, colors, booleans and dimensions)
 * by building names of the form prefix + "_white" + suffix. Each name is looked up with
 * getIdentifier on the shared psCommon.context. Missing drawables are logged and returned as null.
 * Missing resource ids come back as 0. The boolean and dimension getters retry the name without
 * the theme tag. The color getter lets the not-found exception reach the caller. The action bar
 * icon getters choose between two fixed names using pBasics.isPlus8Inch. There is also one helper
 * that zeroes a splash layout's top margin.
 */
package com.zenvatix.siodroid.customize.white;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;

/**
 * Clase que administra otros elementos de apariencia como el icono de la
 * actionbar o el margen superior del splash
 */
public class cInterface {
    /**
     * Theme tag inserted between prefix and suffix in every name this class builds, so prefix
     * "logo" with suffix "_big" looks up "logo_white_big".
     */
    private static String morphology = "_white";

    public cInterface() {
    }

    /**
     * Shared by the drawable getters; getIdentifier returns 0 for an unknown name, and
     * getDrawable(0) throws Resources.NotFoundException, which those callers catch.
     */
    private static Drawable getDrawable(int R_DRAWABLE_ID) {
        return psCommon.context.getResources().getDrawable(R_DRAWABLE_ID);
    }

    public static Drawable getDrawableElement(String Prefix, String Sufix) {
        String DrawableBaseName = Prefix + morphology + Sufix;

        try {
            return getDrawable(psCommon.context.getResources().getIdentifier(
                    DrawableBaseName, "drawable",
                    psCommon.context.getPackageName()));
        } catch (Exception ex) {
            // Missing names end here: the warning is logged and the caller gets null, so it must
            // handle a null drawable.
            Log.w("GetMasterDrawable", "Resource not found: "
                    + DrawableBaseName);
            return null;
        }
    }

    /**
     * Returns the id instead of loading the drawable; getIdentifier yields 0 for an unknown name,
     * so 0 is the not-found value.
     */
    public static int getDrawableElementAsResource(String Prefix,
                                                   String Sufix) {
        int ret = 0;
        String ResourceBaseName = Prefix + morphology + Sufix;

        try {
            ret = psCommon.context.getResources().getIdentifier(
                    ResourceBaseName, "drawable",
                    psCommon.context.getPackageName());
        } catch (Exception ex) {
            Log.w("customize.base.getDrawableElementAsResource()",
                    "Resource not found: " + ResourceBaseName);
            ret = 0;
        }
        return ret;
    }

    /**
     * Same lookup as the drawable id variant but in the layout type; 0 means no layout with the
     * composed name exists.
     */
    public static int getLayoutElementAsResource(String Prefix, String Sufix) {
        int ret = 0;
        String ResourceBaseName = Prefix + morphology + Sufix;

        try {
            ret = psCommon.context.getResources().getIdentifier(
                    ResourceBaseName, "layout",
                    psCommon.context.getPackageName());
        } catch (Exception ex) {
            Log.w("customize.base.getLayoutElementAsResource()",
                    "Resource not found: " + ResourceBaseName);
            ret = 0;
        }
        return ret;
    }

    /**
     * Sets only the top margin to 0, keeping left, right and bottom, and returns the same params
     * object it modified.
     */
    public static RelativeLayout.LayoutParams adjustSplashLiteralTopMargin(RelativeLayout.LayoutParams p) {
        p.setMargins(p.leftMargin, 0, p.rightMargin, p.bottomMargin);
        return p;
    }

    private static int getColor(int R_COLOR_ID) {
        return psCommon.context.getResources().getColor(R_COLOR_ID);
    }

    /**
     * There is no catch or fallback here: an unknown name gives id 0, and getColor then throws
     * Resources.NotFoundException to the caller.
     */
    public static int getColorElement(String Prefix, String Sufix)
            throws Resources.NotFoundException {
        String ColorBaseName = Prefix + morphology + Sufix;

        int id = psCommon.context.getResources().getIdentifier(ColorBaseName,
                "color", psCommon.context.getPackageName());

        return getColor(id);
    }

    /**
     * Cargar el icono de la actionbar segun la resolucion de la pantalla.
     */
    public static Drawable getActionBarIcon() {
        String DrawableBaseName = "actionbarlogo" + morphology;

        // Both branches reassign the name, so only this check decides it: "actionbarlogo_white"
        // when isPlus8Inch is true, otherwise "actionbarlogominus8_white".
        if (pBasics.isPlus8Inch() == true)
            DrawableBaseName = "actionbarlogo" + morphology;
        else
            DrawableBaseName = "actionbarlogominus8" + morphology;

        try {
            return getDrawable(psCommon.context.getResources().getIdentifier(
                    DrawableBaseName, "drawable",
                    psCommon.context.getPackageName()));
        } catch (Exception ex) {
            Log.w("GetMasterDrawable", "Resource not found: "
                    + DrawableBaseName);
            return null;
        }


    }

    /**
     * Same scheme as getActionBarIcon with the menu logo names; a missing drawable yields null
     * after a warning.
     */
    public static Drawable getMenuActionBarIcon() {
        String DrawableBaseName;

        if (pBasics.isPlus8Inch() == true)
            DrawableBaseName = "menuactionbarlogo" + morphology;
        else
            DrawableBaseName = "menuactionbarlogominus8" + morphology;

        try {
            return getDrawable(psCommon.context.getResources().getIdentifier(
                    DrawableBaseName, "drawable",
                    psCommon.context.getPackageName()));
        } catch (Exception ex) {
            Log.w("GetMasterDrawable", "Resource not found: "
                    + DrawableBaseName);
            return null;
        }

    }

    private static boolean getBoolean(int R_BOOLEAN_ID) {
        return psCommon.context.getResources().getBoolean(R_BOOLEAN_ID);
    }

    /**
     * Tries the themed name first, then the plain one, then returns false; prefix "show" with
     * suffix "_logo" checks "show_white_logo", then "show_logo".
     */
    public static boolean getBooleanElement(String Prefix, String Sufix)
            throws Resources.NotFoundException {
        String ColorBaseName = Prefix + morphology + Sufix;

        int id = psCommon.context.getResources().getIdentifier(ColorBaseName,
                "bool", psCommon.context.getPackageName());

        if (id != 0)
            return getBoolean(id);
        else {
            ColorBaseName = Prefix + Sufix;

            id = psCommon.context.getResources().getIdentifier(ColorBaseName,
                    "bool", psCommon.context.getPackageName());

            if (id != 0)
                return getBoolean(id);
            else
                return false;
        } // if
    }

    private static float getDimension(int R_DIMENSION_ID) {
        return psCommon.context.getResources().getDimension(R_DIMENSION_ID);
    }

    /**
     * Same two-step fallback as getBooleanElement for dimen resources, returning 0 when neither
     * name exists; getDimension gives the value converted to pixels for the current display.
     */
    public static float getDimensionElement(String Prefix, String Sufix)
            throws Resources.NotFoundException {
        String ColorBaseName = Prefix + morphology + Sufix;

        int id = psCommon.context.getResources().getIdentifier(ColorBaseName,
                "dimen", psCommon.context.getPackageName());

        if (id != 0)
            return getDimension(id);
        else {
            ColorBaseName = Prefix + Sufix;

            id = psCommon.context.getResources().getIdentifier(ColorBaseName,
                    "dimen", psCommon.context.getPackageName());

            if (id != 0)
                return getDimension(id);
            else
                return 0;
        } // if
    }
}
