/*
 * Looks up Android resources by name for the chd variant. Each name is the caller's prefix, then
 * "_chd", then the caller's tail, resolved against the app package through the shared
 * psCommon.context, which must be set before any call. A missing drawable becomes null and a
 * missing color throws to the caller. Booleans and dimensions retry without the suffix before
 * falling back to a default.
 */
package com.zenvatix.siodroid.customize.chd;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.psCommon;

public class cInterface {
	/**
	 * Inserted between the two caller parts of every name, so "splash" and "_bg" become
	 * splash_chd_bg.
	 */
	private static String morphology = "_chd";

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
			// getIdentifier yields 0 for an unknown name, and getDrawable(0) throws
			// Resources.NotFoundException, so a missing image ends in the catch below.
			return getDrawable(psCommon.context.getResources().getIdentifier(morphed, "drawable", psCommon.context.getPackageName()));
		} catch (Exception e)
		{
			Log.w("GetMasterDrawable","Resource not found: " + morphological + morphology + instance);
			return null;
		}
		
	}

	/**
	 * Sets the top margin of the given layout params to 0, keeping the other margins
	 */
    public static RelativeLayout.LayoutParams adjustSplashLiteralTopMargin(RelativeLayout.LayoutParams params)
	{
		// Changes the passed object in place and returns that same instance.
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
		// There is no fallback here: an unknown name gives id 0, and getColor throws
		// Resources.NotFoundException to the caller.
		return getColor(psCommon.context.getResources().getIdentifier(morphed, "color", psCommon.context.getPackageName()));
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
            // The second try drops the variant suffix, so splash_bg serves when splash_chd_bg is
            // absent; if both are missing the result is false.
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
		// The value comes back already scaled to pixels for the device's display metrics.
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
            morphed = morphological + instance;
            id = psCommon.context.getResources().getIdentifier(morphed, "dimen", psCommon.context.getPackageName());
            // As with booleans, the suffixed name wins over the plain one, and 0 is returned when
            // neither exists.
            if (id!=0)
                return getDimension(id);
            else
                return 0;
        }

	}


}
