/*
 * Keeps an ordered list of listeners in which each id occurs at most once.
 */
package com.calbelia.android.sdk.powapos.common.base;

import java.util.ArrayList;
import java.util.List;

public abstract class PowaCallbackIntMgr <T extends PowaCallbackInt>
{
	protected List<T> listeners = new ArrayList<T>();
	
	protected PowaCallbackIntMgr()
	{
		reset();
	}
	
	public void reset()
	{
		listeners = new ArrayList<T>();
	}

	public void addListener(T listener)
	{
		// Removing by id first means that adding a listener whose id is already present replaces
		// the old one and moves it to the end of the list.
		removeListener(listener.getId());
		listeners.add(listener);
	}
	
	public boolean removeListener(String id)
	{
		int index = findListener(id);
		if (index != -1)
		{
			listeners.remove(index);
			return true;
		}
		return false;
	}
	
	public boolean removeListener(T listener)
	{
		// Matches by equals, not by id.
		if (listeners.contains(listener))
		{
			listeners.remove(listener);
			return true;
		}
		return false;
	}
	
	/**
	 * Linear scan returning the first index whose id equals the given one, or -1.
	 */
	protected int findListener(String id)
	{
		for (int i = 0; i < listeners.size(); ++i)
		{
			if (listeners.get(i).getId().equals(id))
				return i;
		}
		return -1;
	}	
}
