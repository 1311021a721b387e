/*
 * Unchecked exception for SDK errors that reports itself as it is built. It logs through PowaLog,
 * records its message in a static field readable by getLastMessage, and shows a long toast when
 * the static context has been set.
 */
package com.calbelia.android.sdk.powapos.common.base;

import android.content.Context;
import android.widget.Toast;

public class PowaException extends IllegalArgumentException
{
	protected static String lastMessage;
	public static Context context;
	protected String powaMessage;
	protected String tag;

	public PowaException(String tag, String message)
	{
		super (message);
		this.tag = tag;
		// Overwritten by each new exception, so it holds only the most recent message.
		lastMessage = message;
		powaMessage = message;
		PowaLog.getInstance().log(tag, "Exception: " + message);
		if (context != null)
		{
			Toast.makeText(context, tag + " - Exception:"  + message, Toast.LENGTH_LONG).show();
		}
	}
	
	public static String getLastMessage()
	{
		return lastMessage;
	}
	
	@Override
	public String getMessage()
	{
		return powaMessage;
	}
	
	public String getTag()
	{
		return tag;
	}
	
}
