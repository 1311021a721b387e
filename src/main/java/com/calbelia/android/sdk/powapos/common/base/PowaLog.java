/*
 * Process-wide logger, reached through the lazily created instance from getInstance. Public log
 * and logError write to Logcat under the tag prefixed with PowaLog_ while isLogActive is on. log
 * also forwards each line to an optional callback on the main thread. The internal variants follow
 * the separate isInternalLogActive flag, which starts off.
 */
package com.calbelia.android.sdk.powapos.common.base;

import android.content.Context;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class PowaLog {
	
    public interface Callback{
    	void onLog(String tag, String log);
    }
    
	private String serverURL = "";
	private Context context;
    private Callback callback;
	private boolean isLogActive = true;
    boolean isInternalLogActive = false;
    
	private static PowaLog instance; 

	protected PowaLog()
	{

	}
	
	public static PowaLog getInstance()
	{
		if (instance == null)
		{
			instance = new PowaLog();
		}
	
		return instance;
	}
	
	public void setupServer(Context context, String url)
	{
		this.serverURL = url;
		this.context = context;
	}
	
	public void setupCallback(Callback callback)
	{
		this.callback = callback;
	}
	
	/**
	 * Besides gating log and logError, this starts Android method and native tracing when turned
	 * on and stops both when turned off.
	 */
	public void setIsLogActive(boolean active)
	{
		this.isLogActive = active;
		if (isLogActive)
		{
			Debug.startMethodTracing();
			Debug.startNativeTracing();
		}
		else
		{
			Debug.stopMethodTracing();
			Debug.stopNativeTracing();
		}
	}
	
	public void log(final String tag, final String log)
	{
		if (log == null || !isLogActive)
			return;
		
		Log.d("PowaLog_"+tag, log);

		// Copied to a local so the posted task uses the callback set at logging time, even if
		// setupCallback changes it before the task runs.
		final Callback currentCallback = callback;
		if (currentCallback != null)
		{
			// Posting to the main looper runs onLog on the UI thread, later than the Logcat line
			// and possibly after this method returns.
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					currentCallback.onLog(tag, log);					
				}
			});
		}	
	}
	
	public void logError(String tag, String log)
	{
		// Errors go to Logcat only; the callback is not notified.
		if (log == null || !isLogActive)
			return;

		
		Log.e("PowaLog_"+tag, log);
	}
	
	public void logInternal(String tag, String log)
	{
		if (log == null || !isInternalLogActive)
			return;

		Log.d("PowaLog_"+tag, log);
		
	}
	
	public void logErrorInternal(String tag, String log)
	{
		if (log == null || !isInternalLogActive)
			return;

		Log.e("PowaLog_"+tag, log);
	}	
}
