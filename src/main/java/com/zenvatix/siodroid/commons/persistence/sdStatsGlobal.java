/*
 * Day's ticket count and total; the constructor starts both at zero instead of null.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdStatsGlobal {
	
	public Integer NumberTicketsToday;
	public Float TotalTicketsToday;
	
	public sdStatsGlobal(){
		NumberTicketsToday = new Integer(0);
		TotalTicketsToday = new Float(0.0f);
	}
}
