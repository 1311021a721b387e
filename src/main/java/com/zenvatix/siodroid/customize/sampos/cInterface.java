/*
 * Maps names to Android resources for one variant by joining the caller's prefix, the infix in
 * morphology and the caller's suffix, then resolving the id through the package's Resources. It
 * also loads two action-bar logos whose names end in the infix. All calls go through the static
 * psCommon.context, which must already be set. Drawable and layout lookups log and return null or
 * 0 on failure, color lookups throw, and boolean and dimension lookups retry without the infix
 * before defaulting to false or 0.
 */
package com.zenvatix.siodroid.customize.sampos;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.psCommon;

public class cInterface {

	/**
	 * Infix used in each lookup name, e.g. "logo" + "_sampos" + "_big" gives "logo_sampos_big";
	 * the action-bar logo methods append it at the end instead.
	 */
	private static String morphology = "_sampos";
	private static Drawable getDrawable(int res){
		return psCommon.context.getResources().getDrawable(res);
	}
	
	/**
	 * A missing name resolves to id 0, whose load throws Resources.NotFoundException; the catch
	 * logs the name and leaves the result null.
	 */
	public static Drawable getDrawableElement(String constant, String extraName){
		String ref = constant + morphology + extraName;
		Drawable ret = null;
		
		try{
			ret = getDrawable(psCommon.context.getResources().getIdentifier(ref, "drawable", psCommon.context.getPackageName()));
		}catch (Exception e){
			Log.w("GetMasterDrawable", "Resource not found: " + ref);
		}
		return ret;
	}
	/**
	 * Gives back just the id, with 0 when no drawable has that name; nothing is loaded here.
	 */
	public static int getDrawableElementAsResource(String constant, String extraName){
		
		String ref = constant + morphology + extraName;
		int ret = 0;
		
		try{
			ret = psCommon.context.getResources().getIdentifier(ref, "drawable", psCommon.context.getPackageName());
		}catch (Exception e){
			Log.w("customize.base.getDrawableElementAsResource()", "Resource not found: " + ref);
		}
		return ret;
	}
	/**
	 * Resolves a layout id the same way as the drawable id lookup; 0 means no layout has that
	 * name.
	 */
	public static int getLayoutElementAsResource(String constant, String extraName){
		
		String ref = constant + morphology + extraName;
		int ret = 0;
		
		try{
			ret = psCommon.context.getResources().getIdentifier(ref, "layout", psCommon.context.getPackageName());
		}catch (Exception e){
			Log.w("customize.base.getLayoutElementAsResource()", "Resource not found: " + ref);
		}
		return ret;
	}
	
	/**
	 * Keeps the left, right and bottom margins, forces the top margin to 0, and returns the same
	 * mutated object it was given.
	 */
	public static RelativeLayout.LayoutParams adjustSplashLiteralTopMargin(RelativeLayout.LayoutParams input) {
		input.setMargins(input.leftMargin, 0, input.rightMargin, input.bottomMargin);
		return input;
	}
	
	private static int getColor(int resource){
		return psCommon.context.getResources().getColor(resource);
	}
	/**
	 * No plain-name fallback: an unknown color resolves to 0 and getColor throws NotFoundException
	 * to the caller.
	 */
	public static int getColorElement(String constant, String extraName) throws android.content.res.Resources.NotFoundException{
		String ref = constant + morphology + extraName;
		
		return getColor(psCommon.context.getResources().getIdentifier( ref, "color", psCommon.context.getPackageName()));
	}
	
	/**
	 * The name is the fixed base with the infix as a suffix, "actionbarlogo_sampos"; a missing
	 * drawable is logged and null is returned.
	 */
	public static Drawable getActionBarIcon(){
		String ref = "actionbarlogo" + morphology;
		Drawable ret = null;
		
		try{
			ret = getDrawable(psCommon.context.getResources().getIdentifier(ref, "drawable", psCommon.context.getPackageName()));
		}catch (Exception e){
			Log.w("GetMasterDrawable", "Resource not found: " + ref);
		}
		return ret;
	}
	/**
	 * Loads "menuactionbarlogo_sampos" the same way, returning null when it is absent.
	 */
	public static Drawable getMenuActionBarIcon(){
		String ref = "menuactionbarlogo" + morphology;
		Drawable ret = null;
		
		try{
			ret = getDrawable(psCommon.context.getResources().getIdentifier(ref, "drawable", psCommon.context.getPackageName()));
		}catch (Exception e){
			Log.w("GetMasterDrawable", "Resource not found: " + ref);
		}
		return ret;
	}
	
	private static boolean getBoolean(int resource){
		return psCommon.context.getResources().getBoolean(resource);
	}
	/**
	 * Looks up the infixed name first and, only when its id is 0, the plain constant + extraName,
	 * e.g. "show_sampos_x" and then "show_x"; false if neither exists.
	 */
	public static boolean getBooleanElement(String constant, String extraName) throws android.content.res.Resources.NotFoundException{
		boolean ret = false;
		String ref = constant + morphology + extraName;

		int res = psCommon.context.getResources().getIdentifier( ref, "bool", psCommon.context.getPackageName());
		if (res != 0)
			ret = getBoolean(res);
		else{
			ref = constant + extraName;
			res = psCommon.context.getResources().getIdentifier( ref, "bool", psCommon.context.getPackageName());
			if (res != 0)
				ret = getBoolean(res);
		}
		
		return ret;
	}
	
	private static float getDimension(int resource){
		return psCommon.context.getResources().getDimension(resource);
	}
	/**
	 * Uses the same order as getBooleanElement; getDimension returns a pixel value, and 0 is
	 * returned when neither name exists.
	 */
	public static float getDimensionElement(String constant, String extraName) throws android.content.res.Resources.NotFoundException{
		float ret = 0;
		String ref = constant + morphology + extraName;

		int res = psCommon.context.getResources().getIdentifier( ref, "dimen", psCommon.context.getPackageName());
		if (res != 0)
			ret = getDimension(res);
		else{
			ref = constant + extraName;
			res = psCommon.context.getResources().getIdentifier( ref, "dimen", psCommon.context.getPackageName());
			if (res != 0)
				ret = getDimension(res);
		}
		
		return ret;
	}
}
