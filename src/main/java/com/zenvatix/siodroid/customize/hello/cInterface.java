/*
 * Reads Android resources for the hello variant by building names as prefix, "_hello" and tail and
 * resolving them in the app package through psCommon.context, which must already be set. Drawables
 * are returned loaded or as ids, and layouts as ids. The action-bar and menu logos each use one
 * fixed name, with no screen-size choice. Failed drawable and layout lookups give null or 0,
 * colors throw, and booleans and dimensions retry without the suffix before defaulting to false or
 * 0.
 */
package com.zenvatix.siodroid.customize.hello;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.psCommon;

public class cInterface {
	/**
	 * Placed between prefix and tail in composed names, e.g. "splash" and "_bg" give
	 * splash_hello_bg.
	 */
	private static String morphology = "_hello";

	//////////////////////////////////////////////////////////////////
	// 1: DRAWABLE
	//////////////////////////////////////////////////////////////////

	/**
	 * Gets a drawable
	 */
	@SuppressWarnings("deprecation")
	private static Drawable getDrawable(int r){
		return psCommon.context.getResources().getDrawable(r);
	}

	public static Drawable getDrawableElement(String morphological, String instance){

		try {
			String morphed = morphological + morphology + instance;
			// A name with no drawable resolves to 0, getDrawable then throws, and the catch
			// returns null after logging.
			return getDrawable(psCommon.context.getResources().getIdentifier(morphed, "drawable", psCommon.context.getPackageName()));
		} catch (Exception e)
		{
			Log.w("GetMasterDrawable","Resource not found: " + morphological + morphology + instance);
			return null;
		}
		
	}
	
	public static int getDrawableElementAsResource(String morphological, String instance){

		try {
			String morphed = morphological + morphology + instance;
			// Returns only the id; 0 means the name was not found.
			return psCommon.context.getResources().getIdentifier(morphed, "drawable", psCommon.context.getPackageName());
		} catch (Exception e)
		{
			Log.w("customize.base.getDrawableElementAsResource()","Resource not found: " + morphological + morphology + instance);
			return 0;
		}
	}
	
	public static int getLayoutElementAsResource(String morphological, String instance){

		try {
			String morphed = morphological + morphology + instance;
			// This resolves the layout id, with 0 again marking a missing layout.
			return psCommon.context.getResources().getIdentifier(morphed, "layout", psCommon.context.getPackageName());
		} catch (Exception e)
		{
			Log.w("customize.base.getLayoutElementAsResource()","Resource not found: " + morphological + morphology + instance);
			return 0;
		}
	}

	/**
	 * Sets the top margin of the given layout params to 0, keeping the other margins
	 */
    public static RelativeLayout.LayoutParams adjustSplashLiteralTopMargin(RelativeLayout.LayoutParams params)
	{
		// Changes the given params object itself and hands the same object back.
		params.setMargins(params.leftMargin, 0, params.rightMargin, params.bottomMargin);
		return params;
	}

    //////////////////////////////////////////////////////////////////
	// 1: COLOR
	//////////////////////////////////////////////////////////////////

	/**
	 * Gets a color
	 */
	private static int getColor(int r){
		return psCommon.context.getResources().getColor(r);
	}

	public static int getColorElement(String morphological, String instance) throws Resources.NotFoundException
	{
		String morphed = morphological + morphology + instance;
		// With no catch, an unknown color name propagates Resources.NotFoundException to the
		// caller.
		int color = getColor(psCommon.context.getResources().getIdentifier(morphed, "color", psCommon.context.getPackageName()));

		return color;
	}

	public static Drawable getActionBarIcon()
	{
		// Always the single name actionbarlogo_hello, regardless of screen size.
		String morphed = "actionbarlogo" + morphology;
		try {
			return getDrawable(psCommon.context.getResources().getIdentifier(morphed, "drawable", psCommon.context.getPackageName()));
		} catch (Exception e)
		{
			Log.w("GetMasterDrawable","Resource not found: " + morphed);
			return null;
		}

	}
	public static Drawable getMenuActionBarIcon()
	{
		// Always menuactionbarlogo_hello; if it is missing, the catch below returns null.
		String morphed = "menuactionbarlogo" + morphology;
		try {
			return getDrawable(psCommon.context.getResources().getIdentifier(morphed, "drawable", psCommon.context.getPackageName()));
		} catch (Exception e)
		{
			Log.w("GetMasterDrawable","Resource not found: " + morphed);
			return null;
		}

	}

	
	//////////////////////////////////////////////////////////////////
	// 1: BOOLEAN
	//////////////////////////////////////////////////////////////////

	/**
	 * Gets a boolean
	 */
	private static boolean getBoolean(int r){
		return psCommon.context.getResources().getBoolean(r);
	}

	public static boolean getBooleanElement(String morphological, String instance) throws Resources.NotFoundException
	{
		String morphed = morphological + morphology + instance;
		int id = psCommon.context.getResources().getIdentifier(morphed, "bool", psCommon.context.getPackageName());
        if (id!=0)
		    return getBoolean(id);
        else
        {
            // If hello has no own value, the plain name is tried, e.g. splash_bg for
            // splash_hello_bg; false is returned when both are missing.
            morphed = morphological + instance;
            id = psCommon.context.getResources().getIdentifier(morphed, "bool", psCommon.context.getPackageName());
            if (id!=0)
                return getBoolean(id);
            else
                return false;
        }
	}

	//////////////////////////////////////////////////////////////////
	// 1: DIMENSION
	//////////////////////////////////////////////////////////////////

	/**
	 * Gets a dimension
	 */
	private static float getDimension(int r){
		// The dimension is returned in pixels, scaled by the display metrics.
		return psCommon.context.getResources().getDimension(r);
	}

	public static float getDimensionElement(String morphological, String instance) throws Resources.NotFoundException
	{
		String morphed = morphological + morphology + instance;
		int id = psCommon.context.getResources().getIdentifier(morphed, "dimen", psCommon.context.getPackageName());
		if (id!=0)
            return getDimension(id);
		else
        {
            // The unsuffixed name is used only after the variant name fails, and 0 is returned if
            // it also fails.
            morphed = morphological + instance;
            id = psCommon.context.getResources().getIdentifier(morphed, "dimen", psCommon.context.getPackageName());
            if (id!=0)
                return getDimension(id);
            else
                return 0;
        }

	}


}
