/*
 * Static hub through which the components reach app resources: a shared Context for local string
 * and drawable lookups, and an optional OnMasterResourceCall callback that supplies language
 * strings, drawables, theme resources and the language index once it is registered. The context
 * field must be assigned before any local lookup, or those calls throw a NullPointerException.
 * With no callback set, the master getters fall back to fixed defaults: "ZZZZ" for strings, null
 * for drawables and 0 for the language. Only getMasterDrawableThemeResource falls back to a local
 * identifier lookup, through psCommon.context.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.hardware.bluetooth.BluetoothPort;

public class cComponentsCommon {
	
	public static Context context;
	public static gsEditGridView.orderAdapter ORDERADAPTER;
	public static boolean UseThreadsForImages = false;
	public static OnMasterResourceCall onMasterResourceCall;	

    public static void Initialize(){
        BluetoothPort.Initialize();
    }

    public static String getLanguageString(int resid){
        String result = "";
        result = context.getResources().getString(resid);
        return result;
    }   
    
    public static Drawable getDrawable(int resid){
    	Drawable result = null;
    	result = context.getResources().getDrawable(resid);
    	return result;
    }
    
    public static Drawable getDrawable(String resid){
    	Drawable result = null;
		// getIdentifier returns 0 when no drawable has that name, and getDrawable(0) then throws
		// instead of returning null.
		result = getDrawable(context.getResources().getIdentifier(resid,"drawable",context.getPackageName()));
    	return result;
    }

    /**
     * Replaces any earlier callback, and passing null restores the fallback defaults.
     */
    public static void setOnMasterResourceCall(OnMasterResourceCall event){
    	onMasterResourceCall = event;
    }

    public static String getMasterLanguageString(String defval, int index){
    	String result="ZZZZ";
    	
    	if(onMasterResourceCall!=null){
    		result = onMasterResourceCall.onGetLanguageString(defval, index);
    	}
    	
    	return result;
    }

	public static String getMasterLanguageString(String defval){
		String result="ZZZZ";

		if(onMasterResourceCall!=null){
			result = onMasterResourceCall.onGetLanguageString(defval);
		}

		return result;
	}

    public static Drawable getMasterDrawable(String resid){
    	Drawable result = null;
    	
    	if(onMasterResourceCall!=null){
    		result = onMasterResourceCall.onGetDrawable(resid);
    	}
    	
    	return result;
    }
    
    public static Drawable getMasterDrawableTheme(String resid){
    	Drawable result = null;
    	
    	if(onMasterResourceCall != null){
    		result = onMasterResourceCall.onGetDrawableTheme(resid);
    	}
    	
    	return result;
    }
    
    public static int getMasterDrawableThemeResource(String resid){
    	int result = -1;
    	
    	if(onMasterResourceCall != null){
    		result = onMasterResourceCall.onGetDrawableThemeResource(resid);
    	}
    	else{
    		try{
    			// Resolves the name against psCommon.context, not the context field above. It
    			// gives -1 if the lookup throws, while an unknown name yields 0.
    			result = psCommon.context.getResources().getIdentifier(resid, "drawable", psCommon.context.getPackageName());
    		}
    		catch(Exception ex){
    			result = -1;
    		}
    	}
    	    	
    	return result;
    }
    
    public static int getLanguage(){
    	int result = 0;
    	
    	if(onMasterResourceCall!=null){
    		result = onMasterResourceCall.onGetLanguage();
    	}
    	
    	return result;
    }
    
    public interface OnMasterResourceCall
	{ 
	    public String onGetLanguageString(String defval, int index);
	    public String onGetLanguageString(String defval);
	    public Drawable onGetDrawable(String resid);
	    public Drawable onGetDrawableTheme(String resid);
	    public int onGetDrawableThemeResource(String resid);
	    public int onGetLanguage();
	}
}
