/*
 * Base class for components, with helpers that read the screen size class and orientation through
 * cMain.context, a platform-level check, and an empty document hook for subclasses.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.sdDocumento;

public class cSiodroidComponent {

protected Boolean IsXLarge() {
  // The mask keeps only the size bits, so only XLARGE returns true, and LARGE returns false.
  int screenLayout = cMain.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
  if (screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE) return true; else  return false;
}

protected Boolean IsDisplayPortrait() {
	WindowManager wm = (WindowManager) cMain.context.getSystemService(Context.WINDOW_SERVICE);
	Display display = wm.getDefaultDisplay();
	int screenOrientation = cMain.context.getResources().getConfiguration().orientation;
	boolean lHorizontalTablet = ((display.getWidth() > display.getHeight()));
	boolean isPortrait;
	switch(screenOrientation) {
	    case Configuration.ORIENTATION_PORTRAIT:
	    	isPortrait = true;
	        break;
	    case Configuration.ORIENTATION_LANDSCAPE:
	    	isPortrait = false;
	        break;
	    // With no orientation reported, the display's shape decides: 800 wide by 1280 high counts
	    // as portrait.
	    case Configuration.ORIENTATION_UNDEFINED:
	    	if (lHorizontalTablet) isPortrait = false;
	    	else isPortrait = true;
	    	break;
	    case Configuration.ORIENTATION_SQUARE: 
	    	isPortrait = true;
	    	break;
	    // Any orientation value not listed counts as landscape.
	    default:  
	    	isPortrait = false;     
	    	break;
	}		
	return isPortrait;
}

public static Boolean IsHoneycomb() {   
    final int sdkVersion = Build.VERSION.SDK_INT; 
    // True from API level 11 (Honeycomb) upward.
    if(sdkVersion < Build.VERSION_CODES.HONEYCOMB) { 
        return false;
    } else if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) { 
        return true;
    } 
    return true;
} 

/**
 * Hands the current document to the component; the base has none to keep, subclasses that show one override it.
 */
public void SetDocumento(sdDocumento oDoc) {
}

}
