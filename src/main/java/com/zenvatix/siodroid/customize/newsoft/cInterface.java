/*
 * Resolves resources for one skin by building a name from a base name, the fixed "_newsoft" suffix
 * and a caller-given ending, then looking that name up in the app package through the shared
 * psCommon.context. Drawable and layout lookups catch failures and return null or 0. Color lookups
 * let Resources.NotFoundException reach the caller. Boolean and dimension lookups retry the name
 * without the suffix before returning a default. Every method reads psCommon.context, so it must
 * be set before any call.
 */
package com.zenvatix.siodroid.customize.newsoft;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;

public class cInterface {

    /**
     * Placed between baseName and specific in every composed name, and at the end of both
     * action-bar icon names; for example "logo" and "_small" give "logo_newsoft_small".
     */
    private static String morphology = "_newsoft";

    private static Drawable getDrawable(int mdrawable){
        return psCommon.context.getResources().getDrawable(mdrawable);
    }

    public static Drawable getDrawableElement(String baseName, String specific){
        String name = baseName + morphology + specific;
        try {
            // getIdentifier yields 0 for an unknown name, and loading id 0 throws, so a missing
            // drawable is logged and reported as null.
            return getDrawable(psCommon.context.getResources().getIdentifier(name,"drawable",psCommon.context.getPackageName()));
        } catch (Exception ex){
            Log.w("GetMasterDrawable","Resource not found: " + name);
        }
        return null;
    }

    public static int getDrawableElementAsResource(String baseName, String specific){
        String resName = baseName + morphology + specific;
        int res = 0;
        try {
            // An unknown name leaves res at 0, the value getIdentifier returns for no match, so
            // callers must test for 0 rather than expect an exception.
            res = psCommon.context.getResources().getIdentifier(resName, "drawable", psCommon.context.getPackageName());
        } catch (Exception ex){
            Log.w("customize.base.getDrawableElementAsResource()", "Resource not found: " + resName);
        }
        return res;
    }

    public static int getLayoutElementAsResource(String baseName, String specific){
        String resName = baseName + morphology + specific;
        int res = 0;
        try {
            // Same lookup as the drawable id but in the "layout" type; 0 means no such layout.
            res = psCommon.context.getResources().getIdentifier(resName,"layout",psCommon.context.getPackageName());
        } catch (Exception ex){
            Log.w("customize.base.getLayoutElementAsResource()","Resource not found: " + resName);
        }
        return res;
    }

    //<editor-fold desc="splash corner literal position">
    public static RelativeLayout.LayoutParams adjustSplashLiteralTopMargin(RelativeLayout.LayoutParams insparam){
        // Only the top margin is forced to 0; left, right and bottom are kept, and the same params
        // object is modified and returned.
        insparam.setMargins(insparam.leftMargin, 0, insparam.rightMargin, insparam.bottomMargin);
        return insparam;
    }
    //</editor-fold>

    private static int getColor(int c){
        return psCommon.context.getResources().getColor(c);
    }

    public static int getColorElement(String baseName, String specific) throws Resources.NotFoundException {
        String name = baseName + morphology + specific;
        // There is no catch or fallback here: an unknown name gives id 0, and getColor then throws
        // Resources.NotFoundException to the caller.
        int hardcodedColor = psCommon.context.getResources().getIdentifier(name,"color",psCommon.context.getPackageName());
        return getColor(hardcodedColor);
    }

    public static Drawable getActionBarIcon(){
        String iconName = "actionbarlogo" + morphology;
        // When pBasics.isPlus8Inch() is false the "minus8" name is used, giving
        // "actionbarlogominus8_newsoft"; no specific ending is added to icon names.
        if (!pBasics.isPlus8Inch()) iconName = "actionbarlogominus8" + morphology;
        try { return getDrawable(psCommon.context.getResources().getIdentifier(iconName,"drawable",psCommon.context.getPackageName()));}
        catch (Exception ex){Log.w("GetMasterDrawable","Resource not found: " + iconName);}
        return null;
    }

    public static Drawable getMenuActionBarIcon(){
        String iconName;
        // Same size choice as getActionBarIcon, but with the "menu"-prefixed names.
        if (pBasics.isPlus8Inch()) iconName = "menuactionbarlogo" + morphology;
        else iconName = "menuactionbarlogominus8" + morphology;
        try { return getDrawable(psCommon.context.getResources().getIdentifier(iconName,"drawable",psCommon.context.getPackageName()));}
        catch (Exception ex){Log.w("GetMasterDrawable","Resource not found: " + iconName);}
        return null;
    }

    private static boolean getBoolean(int b){
        return psCommon.context.getResources().getBoolean(b);
    }

    public static boolean getBooleanElement(String baseName, String specific) throws Resources.NotFoundException {
        String name = baseName + morphology + specific;
        int hardcodedBoolean = psCommon.context.getResources().getIdentifier(name,"bool",psCommon.context.getPackageName());
        // The suffixed name is tried first; an id of 0 means it is absent, so the plain
        // baseName+specific name is tried next, e.g. "flag_newsoft_on" then "flag_on", and false
        // is returned if neither exists.
        if (hardcodedBoolean != 0) return getBoolean(hardcodedBoolean);

        name = baseName+specific;
        hardcodedBoolean = psCommon.context.getResources().getIdentifier(name,"bool",psCommon.context.getPackageName());
        if (hardcodedBoolean != 0) return getBoolean(hardcodedBoolean);

        return false;
    }

    private static float getDimension(int b){
        // Resources.getDimension returns the value already converted to pixels for the current
        // display metrics.
        return psCommon.context.getResources().getDimension(b);
    }

    public static float getDimensionElement(String baseName, String specific) throws Resources.NotFoundException {
        String name = baseName + morphology + specific;
        int hardcodedDimension = psCommon.context.getResources().getIdentifier(name,"dimen",psCommon.context.getPackageName());
        // Same two-step lookup as getBooleanElement: suffixed name, then the plain name, then 0 if
        // neither resolves.
        if (hardcodedDimension != 0) return getDimension(hardcodedDimension);

        name = baseName+specific;
        hardcodedDimension = psCommon.context.getResources().getIdentifier(name,"dimen",psCommon.context.getPackageName());
        if (hardcodedDimension != 0) return getDimension(hardcodedDimension);

        return 0;
    }
}
