/*
 * Resolves Android resources by name for the posg customization, forming names as base name +
 * "_posg" + suffix and reading them through psCommon.context, which each lookup uses. Drawable and
 * layout lookups absorb failures as null or 0, whereas the color lookup throws
 * Resources.NotFoundException when the name is unknown. Boolean and dimension lookups fall back to
 * the name without "_posg" and then to false or 0. Action bar icon names are fixed strings chosen
 * by pBasics.isPlus8Inch().
 */
package com.zenvatix.siodroid.customize.posg;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;

public class cInterface
{
	/**
	 * Placed between base name and suffix in every built name, so "splash" with "_bg" is looked up
	 * as "splash_posg_bg".
	 */
	private static String morphology = "_posg";

	// Returns the drawable using id
	private static Drawable GetMasterDrawable(int drawableId)
	{
		return psCommon.context.getResources().getDrawable(drawableId);
	}

	/*
	 * Params: name::String - drawable name
	 * Returns: Drawable element
	 */

	public static Drawable getDrawableElement(String name, String drawableNameSuffix)
	{
		// Attempts to retrieve customized drawable
		String resourceName = name + morphology + drawableNameSuffix;
		Drawable drawable = null;
		try
		{
			// An unknown name makes getIdentifier return 0, getDrawable(0) then throws
			// Resources.NotFoundException, and the catch logs it and leaves the result null.
			drawable = GetMasterDrawable(psCommon.context.getResources().getIdentifier(
				resourceName,
				"drawable",
				psCommon.context.getPackageName()
			));
		}
		catch (Exception e)
		{
			Log.w("GetMasterDrawable", "Resource not found: " + resourceName);
		}
		return drawable;
	}

	/*
	 * Params: name::String - drawable name
	 * Returns: Resource Id of drawable 
	 */

	public static int getDrawableElementAsResource(String name, String drawableNameSuffix)
	{
		// Attempts to retrieve customized drawable
		String resourceName = name + morphology + drawableNameSuffix;
		int resourceId = 0;
		try
		{
			// getIdentifier signals a missing drawable by returning 0, which is passed back
			// unchanged; callers must treat 0 as not found.
			resourceId = psCommon.context.getResources().getIdentifier(
				resourceName,
				"drawable",
				psCommon.context.getPackageName()
			);
		}
		catch (Exception e)
		{
			Log.w("customize.base.getDrawableElementAsResource()", "Resource not found: " + resourceName);
		}
		return resourceId;
	}

	/*
	 * Params: name::String - resource name
	 * Returns: Resource Id of resource (layout) 
	 */

	public static int getLayoutElementAsResource(String name, String drawableNameSuffix)
	{
		// Attempts to retrieve customized resource
		String resourceName = name + morphology + drawableNameSuffix;
		int resourceId = 0;
		try
		{
			// Searches the "layout" type with the same name scheme as the drawable lookup; 0 means
			// no such layout.
			resourceId = psCommon.context.getResources().getIdentifier(
				resourceName,
				"layout",
				psCommon.context.getPackageName()
			);
		}
		catch (Exception e)
		{
			Log.w("customize.base.getLayoutElementAsResource()", "Resource not found: " + resourceName);
		}
		return resourceId;
	}
	
	public static RelativeLayout.LayoutParams adjustSplashLiteralTopMargin(RelativeLayout.LayoutParams layoutParams)
	{
		// Changes the passed params in place and returns them, keeping left, right and bottom: (8,
		// 30, 8, 4) becomes (8, 0, 8, 4).
		layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin, layoutParams.bottomMargin);
		return layoutParams;
	}
	
	// Returns the color using id
	private static int GetMasterColor(int colorId)
	{
		return psCommon.context.getResources().getColor(colorId);
	}

	public static int getColorElement(String name, String colorNameSuffix) throws Resources.NotFoundException
	{
		// Attempts to retrieve customized color
		String resourceName = name + morphology + colorNameSuffix;
		// Unlike the drawable lookups, a missing "_posg" color is not caught: id 0 reaches
		// getColor, which throws Resources.NotFoundException.
		return GetMasterColor(psCommon.context.getResources().getIdentifier(
			resourceName,
			"color",
			psCommon.context.getPackageName()
		));
	}

	public static Drawable getActionBarIcon()
	{
		String actionbarName = "actionbarlogo" + morphology;
		// If pBasics.isPlus8Inch() reports false, "actionbarlogominus8_posg" replaces the default
		// name; a missing drawable is logged and null is returned.
		if (!pBasics.isPlus8Inch())
		{
			actionbarName = "actionbarlogominus8" + morphology;
		}
		Drawable drawable = null;
		try
		{
			drawable = GetMasterDrawable(psCommon.context.getResources().getIdentifier(
				actionbarName,
				"drawable",
				psCommon.context.getPackageName()
			));
		}
		catch (Exception e)
		{
			Log.w("GetMasterDrawable", "Resource not found: " + actionbarName);
		}
		return drawable;
	}

	public static Drawable getMenuActionBarIcon()
	{
		String actionbarName;
		// Picks "menuactionbarlogo_posg" or "menuactionbarlogominus8_posg" by the same check,
		// returning null if the drawable is absent.
		if (pBasics.isPlus8Inch())
		{
			actionbarName = "menuactionbarlogo" + morphology;
		}
		else
		{
			actionbarName = "menuactionbarlogominus8" + morphology;
		}
		Drawable drawable = null;
		try
		{
			drawable = GetMasterDrawable(psCommon.context.getResources().getIdentifier(
				actionbarName,
				"drawable",
				psCommon.context.getPackageName()
			));
		}
		catch (Exception e)
		{
			Log.w("GetMasterDrawable", "Resource not found: " + actionbarName);
		}
		return drawable;
	}

	// Returns the boolean using id
	private static boolean GetMasterBoolean(int booleanId)
	{
		return psCommon.context.getResources().getBoolean(booleanId);
	}

	public static boolean getBooleanElement(String name, String booleanNameSuffix) throws Resources.NotFoundException
	{
		// Attempts to retrieve customized boolean
		String resourceName = name + morphology + booleanNameSuffix;
		int booleanId = psCommon.context.getResources().getIdentifier(
			resourceName,
			"bool",
			psCommon.context.getPackageName()
		);
		// Tries "flag_posg_x" before "flag_x"; when neither is defined the method returns false,
		// indistinguishable from a resource set to false.
		if(0 != booleanId){
			return GetMasterBoolean(booleanId);
		}else{
			// Falls back to the non-customized boolean
			resourceName = name + booleanNameSuffix;
			booleanId = psCommon.context.getResources().getIdentifier(
				resourceName,
				"bool",
				psCommon.context.getPackageName()
			);
			if(0 != booleanId){
				return GetMasterBoolean(booleanId);
			}else{
				return false;	
			}
		}
	}	
	
	// Returns the dimension using id
	private static float GetMasterDimension(int dimenId)
	{
		return  psCommon.context.getResources().getDimension(dimenId);
	}

	public static float getDimensionElement(String name, String dimenNameSuffix) throws Resources.NotFoundException
	{
		// Attempts to retrieve customized dimension
		String resourceName = name + morphology + dimenNameSuffix;
		int dimenId = psCommon.context.getResources().getIdentifier(
			resourceName,
			"dimen",
			psCommon.context.getPackageName()
		);
		// "header" with "_height" tries "header_posg_height", then "header_height", and returns 0
		// if both are missing; a found value comes back from getDimension in pixels as a float.
		if(0 != dimenId){
			return GetMasterDimension(dimenId);
		}else{
			// Falls back to the non-customized dimension
			resourceName = name + dimenNameSuffix;
			dimenId = psCommon.context.getResources().getIdentifier(
				resourceName,
				"dimen",
				psCommon.context.getPackageName()
			);
			if(0 != dimenId){
				return GetMasterDimension(dimenId);
			}else{
				return 0;	
			}
		}
	}	
	
}
