/*
 * Plain holder for a from date, a to date and an all-dates flag.
 */
package com.zenvatix.siobase.common;

import java.util.Date;

public class pDateRange 
{
	public Date FromDate;
	public Date ToDate;
	public boolean AllDates;
	
	public pDateRange()
	{
	}	
}
