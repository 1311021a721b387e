/*
 * Counts td_CabecerasTicket rows with Estado 'A' whose FechaCobro falls in the current calendar
 * month, sums their Importe, and returns both as sdStatsGlobal JSON. The month range is built
 * first, then the query runs on "main", then the values are read and the source closed before
 * serialising.
 */
package com.zenvatix.siodroid.server.functions;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.commons.persistence.sdStatsGlobal;

import java.util.Calendar;
import java.util.Date;

public class fStats
{
	public String getStatsGlobal()
	{
		sdStatsGlobal ret = new sdStatsGlobal();

		gsGenericDataSource d = new gsGenericDataSource(null);
		d.setConnectionId("main");

		pDateRange range = new pDateRange();

		Date now = new Date();
		// The deprecated Date constructor takes year minus 1900, which is what getYear returns, so
		// this is day 1 of the current month at 00:00:00.
		range.FromDate = new Date(now.getYear(), now.getMonth(), 1, 0, 0, 0);

		// Pillamos el último día del mes
		Calendar cal = Calendar.getInstance();
		cal.setTime(range.FromDate);
		// getActualMaximum gives the month's length, e.g. 30 in a 30-day month, so ToDate is day
		// 30 at 23:59:59, covering the whole last day under the <= test.
		range.ToDate = new Date(now.getYear(), now.getMonth(), cal.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);

		d.setQuery("SELECT count(*) \"NUMERO\", sum(Importe) \"TOTALIMPORTE\" FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(range.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(range.ToDate) + "' order by FechaCobro desc");
		d.ActivateDataConnection(false);

		if (d.GetCursor().getCount() > 0)
		{
			d.GetCursor().moveToFirst();

			// An aggregate with no matching rows still gives one row, but sum() is NULL then, so
			// each value falls back to 0.
			if (!d.GetCursor().isNull("NUMERO"))
				ret.NumberTicketsToday = d.GetCursor().getInt("NUMERO");
			else
				ret.NumberTicketsToday = 0;

			if (!d.GetCursor().isNull("TOTALIMPORTE"))
				ret.TotalTicketsToday = d.GetCursor().getFloat("TOTALIMPORTE");
			else
				ret.TotalTicketsToday = (float) 0;
		}
		else
		{
			ret.NumberTicketsToday = 0;
			ret.TotalTicketsToday = (float) 0;
		}

		d.CloseDataConnection();
		d.Destroy();

		// Pasamos a JSON
		Gson gson = new GsonBuilder().create();
		return gson.toJson(ret, sdStatsGlobal.class);
	}
}
