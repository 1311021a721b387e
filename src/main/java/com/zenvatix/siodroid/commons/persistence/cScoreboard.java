/*
 * Builds a sales scoreboard from the Z report rows in td_InformesZ and queues it as JSON for the
 * cloud. SendScoreboardToCloud_Inner takes the highest Z number as the current Z and loads it with
 * its decoded ZData. It then fetches the Zs covering yesterday, seven days back and the matching
 * weekday a year back. It walks back 30 days to sum hourly slots, employee totals and payment
 * totals, both for the current Z alone and across distinct Zs. Each database helper opens, reads,
 * closes and destroys its own data source on the "main" connection, so calls share no state.
 */
package com.zenvatix.siodroid.commons.persistence;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siocloud.commons.cCloudCommon;
import com.zenvatix.siocloud.commons.structs.cScoreboardInformation;
import com.zenvatix.siocloud.commons.sync.cQueueManager;
import com.zenvatix.siodroid.commons.structs.ZData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class cScoreboard {

    /**
     * Starts a new thread and returns at once; the boolean result of the inner call is dropped, so
     * the caller cannot tell whether anything was queued.
     */
    public static void SendScoreboardToCloud()
    {
        Thread t=new Thread() {
            public void run() {
                cScoreboard.SendScoreboardToCloud_Inner();
            }
        };
        t.start();
    }

    /**
     * Runs the same work synchronously on the calling thread and, like the threaded variant,
     * ignores the result.
     */
    public static void SendScoreboardToCloudInsideThread()
    {
        cScoreboard.SendScoreboardToCloud_Inner();
    }

    /**
     * Returns false when td_InformesZ has no Z, when the row for that number is missing, when its
     * Generated JSON was empty or failed to parse (mZInformation null), or when building or
     * queuing the element throws; otherwise true once addElement has returned.
     */
    public static boolean SendScoreboardToCloud_Inner()
    {

        // -1 comes back when the table is empty or max(Codigo_Z) is null, and it stops the send
        // here.
        int currentzint = GetCurrentZNumber();

        if (currentzint==-1)
            return false;

        ZCompound currentz=GetCurrentZ(currentzint);

        if (currentz == null)
            return false;

        if (currentz.mZInformation == null)
            return false;

        cScoreboardInformation information=new cScoreboardInformation();

        // updated is the wall-clock send time, while scoreboarddate and every comparison below
        // come from the Z's own dates.
        information.updated = pBasics.getRFC3339FromDateTime(new Date());

        // The raw field strings from the Z row are parsed with getDateFromField and re-encoded as
        // RFC 3339, so both ends of the current Z's range are sent as stored.
        information.scoreboardfromdate=pBasics.getRFC3339FromDateTime(pBasics.getDateFromField(currentz.mFromDate));
        information.scoreboardtodate=pBasics.getRFC3339FromDateTime(pBasics.getDateFromField(currentz.mToDate));

        // Keeps the day (yyyyMMdd) of the Z's from-date and appends "000000" as the time part.
        // All yesterday, week, year and 30-day lookups are taken relative to the current Z's
        // start, not the wall clock.
        Date now=pBasics.getDateFromField(currentz.mFromDate.substring(0, 8)+"000000");
        // mFromDate must hold at least eight characters for the substring used to build now; the
        // day at midnight is what gets reported as the scoreboard date.
        information.scoreboarddate=pBasics.getRFC3339FromDateTime(now);
        // Today's figures are the whole current Z: NS_TOTAL as the sales amount and NS_COUNT as
        // the receipt count.
        information.salestoday=currentz.mZInformation.NS_TOTAL;
        information.receiptstoday=currentz.mZInformation.NS_COUNT;
        // The lookup key is the field form of midnight on the previous day, matched against any Z
        // whose range contains it; with no such Z, or one whose JSON did not decode, both
        // yesterday figures stay at zero.
        ZCompound yesterdaycompound=GetZForDate(pBasics.getFieldFromDate(Yesterday(now)));
        if ((yesterdaycompound!=null) && (yesterdaycompound.mZInformation!=null))
        {
            information.salesyesterday=yesterdaycompound.mZInformation.NS_TOTAL;
            information.receiptsyesterday=yesterdaycompound.mZInformation.NS_COUNT;
        }
        else
        {
            information.salesyesterday=0;
            information.receiptsyesterday=0;
        }
        // Seven calendar days back from the same midnight, with the same zero fallback when no
        // decodable Z covers that moment.
        ZCompound weekagocompound=GetZForDate(pBasics.getFieldFromDate(WeekAgo(now)));
        if ((weekagocompound!=null) && (weekagocompound.mZInformation!=null))
        {
            information.sales7daysago=weekagocompound.mZInformation.NS_TOTAL;
            information.receipts7daysago=weekagocompound.mZInformation.NS_COUNT;
        }
        else
        {
            information.sales7daysago=0;
            information.receipts7daysago=0;
        }
        // YearAgo keeps the weekday, so this compares, for example, a Wednesday with a Wednesday
        // of last year rather than with the same date.
        ZCompound yearagocompound=GetZForDate(pBasics.getFieldFromDate(YearAgo(now)));
        if ((yearagocompound!=null) && (yearagocompound.mZInformation!=null))
        {
            information.sales365daysago=yearagocompound.mZInformation.NS_TOTAL;
            information.receipts365daysago=yearagocompound.mZInformation.NS_COUNT;
        }
        else
        {
            information.sales365daysago=0;
            information.receipts365daysago=0;
        }

        //set hourly slots, shifted by the configured time displacement
        int i_displacement=cZReport.GetTimeDisplacement();
        // The "00" pattern pads hours to two digits, e.g. 7 becomes "07", matching the first two
        // characters of ZTramData.tramo compared below.
        DecimalFormat df = new DecimalFormat("00");

        // Slot x holds hour x plus the displacement, wrapped once past 23; with a displacement of
        // 6, slot 0 is "06", slot 17 is "23" and slot 18 wraps to "00". Each of the two lists ends
        // with 24 entries in that order.
        for (int x=0;x<24;x++)
        {
            int hour = x+i_displacement;
            if (hour > 23)
            {
                hour = hour - 24;
            }
            // Separate slot objects with the same label go into each list, so current and
            // aggregate sums never share an instance.
            cScoreboardInformation.cScoreboardTramo tramo=new cScoreboardInformation.cScoreboardTramo();
            tramo.numreceipts = 0f;
            tramo.salesamount = 0f;
            tramo.tramo = df.format(hour);
            information.currenttramos.add(tramo);

            tramo=new cScoreboardInformation.cScoreboardTramo();
            tramo.numreceipts = 0f;
            tramo.salesamount = 0f;
            tramo.tramo = df.format(hour);
            information.aggregatetramos.add(tramo);
        }

        //get last 30 days
        ArrayList<Integer> countedz=new ArrayList<Integer>();
        // Day 0 is the current Z itself; days 1 to 29 look up the Z that covers midnight of that
        // earlier day.
        for (int daynumber=0;daynumber<30;daynumber++)
        {
            ZCompound iZ=null;
            if (daynumber==0)
            {
                iZ=currentz;
            }
            else
            {
                iZ=GetZForDate(pBasics.getFieldFromDate(MinusDays(now, daynumber)));
                // A Z can span several days, so consecutive lookups may return the same Z; e.g. if
                // Z 41 covers days 3 to 5, it is counted at daynumber 3 and dropped at 4 and 5. A
                // lookup that returns the current Z is dropped too, since its number was recorded
                // at day 0.
                if ((iZ != null) && countedz.contains(iZ.mZNum))
                    iZ=null;
            }
            // The number is recorded even when mZInformation is null, so that Z is skipped on
            // later days as well.
            if (iZ != null)
                countedz.add(iZ.mZNum);

            //current hourly slots
            if (daynumber==0)
            {
                // Only day 0 fills the current slots, so they reflect the current Z alone.
                if ((iZ != null) && (iZ.mZInformation != null) && (iZ.mZInformation.Tramos != null))
                {
                    for (ZData.ZTramData tram : iZ.mZInformation.Tramos)
                    {
                        if (tram != null)
                        {
                            for (int x=0;x<=23;x++)
                            {
                                // Matching uses the first two characters of tram.tramo, so tramo
                                // must be non-null and at least two characters long; unidades add
                                // to numreceipts and importe to salesamount of each slot with that
                                // label.
                                if (pBasics.isEquals(information.currenttramos.get(x).tramo, tram.tramo.substring(0, 2)))
                                {
                                    information.currenttramos.get(x).numreceipts = information.currenttramos.get(x).numreceipts + tram.unidades;
                                    information.currenttramos.get(x).salesamount = information.currenttramos.get(x).salesamount + tram.importe;
                                }
                            }
                        }
                    }
                }
            }

            //aggregate hourly slots
            if (iZ != null)
            {
                // The aggregate includes day 0, so it sums the current Z plus every distinct
                // earlier Z found in the 29 previous days.
                if ((iZ != null) && (iZ.mZInformation != null) && (iZ.mZInformation.Tramos != null))
                {
                    for (ZData.ZTramData tram : iZ.mZInformation.Tramos)
                    {
                        if (tram != null)
                        {
                            for (int x=0;x<=23;x++)
                            {
                                if (pBasics.isEquals(information.aggregatetramos.get(x).tramo, tram.tramo.substring(0, 2)))
                                {
                                    information.aggregatetramos.get(x).numreceipts = information.aggregatetramos.get(x).numreceipts + tram.unidades;
                                    information.aggregatetramos.get(x).salesamount = information.aggregatetramos.get(x).salesamount + tram.importe;
                                }
                            }
                        }
                    }
                }
            }

            //current employees
            if (daynumber==0)
            {
                if ((iZ != null) && (iZ.mZInformation != null) && (iZ.mZInformation.Vendedores != null))
                {
                    for (ZData.ZVenData ven : iZ.mZInformation.Vendedores)
                    {
                        if (ven != null)
                        {
                            boolean found =false;
                            // Entries are keyed by codigovendedor through pBasics.isEquals; a
                            // repeated code adds its importe to the existing entry instead of
                            // adding a row.
                            for (cScoreboardInformation.cScoreboardPair item : information.currentemployees)
                            {
                                if (pBasics.isEquals(item.code, ven.codigovendedor))
                                {
                                    item.value = item.value + ven.importe;
                                    found =true;
                                }
                            }
                            if (!found)
                            {
                                // A code seen for the first time is appended, so the list keeps
                                // first-seen order and the name from the first record with that
                                // code.
                                cScoreboardInformation.cScoreboardPair item=new cScoreboardInformation.cScoreboardPair();
                                item.code = ven.codigovendedor;
                                item.name = ven.vendedor;
                                item.value = ven.importe;

                                information.currentemployees.add(item);
                            }
                        }
                    }
                }
            }


            //aggregate employees
            if (iZ != null)
            {
                if ((iZ != null) && (iZ.mZInformation != null) && (iZ.mZInformation.Vendedores != null))
                {
                    for (ZData.ZVenData ven : iZ.mZInformation.Vendedores)
                    {
                        if (ven != null)
                        {
                            boolean found =false;
                            // Same merge as for the current employees, but across all distinct Zs
                            // in the window, so one code's amounts from several days end up in one
                            // entry.
                            for (cScoreboardInformation.cScoreboardPair item : information.aggregateemployees)
                            {
                                if (pBasics.isEquals(item.code, ven.codigovendedor))
                                {
                                    item.value = item.value + ven.importe;
                                    found =true;
                                }
                            }
                            if (!found)
                            {
                                cScoreboardInformation.cScoreboardPair item=new cScoreboardInformation.cScoreboardPair();
                                item.code = ven.codigovendedor;
                                item.name = ven.vendedor;
                                item.value = ven.importe;

                                information.aggregateemployees.add(item);
                            }
                        }
                    }
                }
            }

            //current payments
            if (daynumber==0)
            {
                if ((iZ != null) && (iZ.mZInformation != null) && (iZ.mZInformation.Medios != null))
                {
                    for (ZData.ZEntData ent : iZ.mZInformation.Medios)
                    {
                        if (ent != null)
                        {
                            boolean found =false;
                            // Payment means are keyed by codigo, with medio_pago kept as the name
                            // from the first record seen; amounts with a matching code are summed.
                            for (cScoreboardInformation.cScoreboardPair item : information.currentpayments)
                            {
                                if (pBasics.isEquals(item.code, ent.codigo))
                                {
                                    item.value = item.value + ent.importe;
                                    found =true;
                                }
                            }
                            if (!found)
                            {
                                cScoreboardInformation.cScoreboardPair item=new cScoreboardInformation.cScoreboardPair();
                                item.code = ent.codigo;
                                item.name = ent.medio_pago;
                                item.value = ent.importe;

                                information.currentpayments.add(item);
                            }
                        }
                    }
                }
            }


            //aggregate payments
            if (iZ != null)
            {
                if ((iZ != null) && (iZ.mZInformation != null) && (iZ.mZInformation.Medios != null))
                {
                    for (ZData.ZEntData ent : iZ.mZInformation.Medios)
                    {
                        if (ent != null)
                        {
                            boolean found =false;
                            // Same merge over every distinct Z in the window, giving one total per
                            // payment code for the whole period.
                            for (cScoreboardInformation.cScoreboardPair item : information.aggregatepayments)
                            {
                                if (pBasics.isEquals(item.code, ent.codigo))
                                {
                                    item.value = item.value + ent.importe;
                                    found =true;
                                }
                            }
                            if (!found)
                            {
                                cScoreboardInformation.cScoreboardPair item=new cScoreboardInformation.cScoreboardPair();
                                item.code = ent.codigo;
                                item.name = ent.medio_pago;
                                item.value = ent.importe;

                                information.aggregatepayments.add(item);
                            }
                        }
                    }
                }
            }

        }



        try
        {
            // The scoreboard travels as one queue element of kind Scoreboard, tagged with the
            // selected store as origin and a localized description.
            cQueueManager.cQueueElement item = new cQueueManager.cQueueElement();
            item.mItemKind = cQueueManager.ItemKind.Scoreboard;
            item.mOriginID = cCloudCommon.GetSelectedStore();

            item.mPriority = 50;

            item.mDescription = psCommon.getMasterLanguageString("SCOREBOARD_ANNOTATION");

            Gson gsonbuilder = new GsonBuilder().create();
            // The whole information object, with all four pair lists and both slot lists, is
            // serialized as the element payload.
            String json = gsonbuilder.toJson(information, cScoreboardInformation.class);

            item.mItemData = json;

            cQueueManager.addElement(item, true);

            return true;
        }
        catch (Exception ex)
        {
            // A failure here only prints the trace and returns false; the computed scoreboard is
            // not kept anywhere.
            ex.printStackTrace();
            return false;
        }

    }

    //Returns the datetime that falls 'f_previousdays' before 'd'
    private static Date MinusDays(Date d,int f_previousdays)
    {
        // Calendar uses the default time zone and rolls across month and year boundaries, e.g.
        // March 1 minus one day gives the last day of February.
        Calendar c=Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.DATE, -f_previousdays);

        return c.getTime();
    }

    //Returns the datetime that falls 1 day before 'd'
	private static Date Yesterday(Date d)
	{
		// Gives the same result as MinusDays(d, 1).
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		calendar.add(Calendar.DATE, -1);
		
		return calendar.getTime();
	}
	
	private static Date WeekAgo(Date d)
	{
		// Adding to DAY_OF_MONTH shifts by whole days just as DATE does, crossing month
		// boundaries.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
        calendar.add(Calendar.DAY_OF_MONTH, -7);
		
		return calendar.getTime();
	}
	
	//Returns the date one year before 'd', moved to the same day of the week as 'd'
	private static Date YearAgo(Date d)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		// Calendar numbers weekdays 1 (Sunday) to 7 (Saturday); the weekday of d is saved before
		// the year is moved back.
		int dayadjust = calendar.get(Calendar.DAY_OF_WEEK);
		
        calendar.add(Calendar.YEAR, -1);
        
        int dayadjustprev= calendar.get(Calendar.DAY_OF_WEEK);
        // The difference is undone in whole days: d on Wednesday (4) with the year-ago date on
        // Tuesday (3) gives -1, so one day is added; d on Sunday (1) and year-ago on Saturday (7)
        // gives 6, so six days are removed. The result lies within six days of the same date last
        // year.
        int dayadjustbreal = dayadjustprev - dayadjust;
        calendar.add(Calendar.DAY_OF_WEEK, -dayadjustbreal);

        return calendar.getTime();
	}
	
    private static int GetCurrentZNumber()
    {
        // Each call creates, activates, reads, closes and destroys its own data source, so no
        // connection is held between calls.
        gsGenericDataSource gds = new gsGenericDataSource(null);
        gds.setConnectionId("main");
        gds.setQuery("SELECT max(Codigo_Z) FROM td_InformesZ");

        int ret_Z = -1;

        gds.ActivateDataConnection();

        // An aggregate query returns one row even for an empty table, with a null value; the
        // isNull check turns that into -1.
        if (gds.GetCursor().getCount() > 0)
        {
            gds.GetCursor().moveToFirst();
            if (!gds.GetCursor().isNull(0))
                ret_Z = gds.GetCursor().getInt(0);
        }

        gds.CloseDataConnection();

        gds.Destroy();

        return ret_Z;
    }

    private static ZCompound GetCurrentZ(int i_ZNumber)
    {
    	ZCompound mZTotal = null;
    	
        gsGenericDataSource gds = new gsGenericDataSource(null);
        gds.setConnectionId("main");
        // The first matching row fills the compound; with no row the method returns null and the
        // caller stops.
        gds.setQuery("select * from td_InformesZ where Codigo_Z = " + i_ZNumber);

        gds.ActivateDataConnection(false);

        if (gds.GetCursor().getCount() > 0)
        {
            gds.GetCursor().moveToFirst();

            mZTotal=new ZCompound();

            mZTotal.mZNum = gds.GetCursor().getInt("Codigo_Z");

            mZTotal.mFromDate = gds.GetCursor().getString("DeFecha_Z");
            mZTotal.mToDate = gds.GetCursor().getString("AFecha_Z");

            String mZInier = gds.GetCursor().getString("Generated");
            ZData mZIni = null;
            // A null or empty Generated value, or JSON that Gson cannot parse, leaves
            // mZInformation null, which the caller treats as a failed send for the current Z and
            // as zero figures for other days.
            if (pBasics.isNotNullAndEmpty(mZInier))
            {
                try
                {
                    Gson gsonbuilder = new GsonBuilder().create();
                    mZIni = gsonbuilder.fromJson(mZInier, ZData.class);
                }
                catch (Exception ex)
                {

                }

            }
            mZTotal.mZInformation = mZIni;
        }

        gds.CloseDataConnection();

        gds.Destroy();

        return mZTotal;
    }
    
    private static ZCompound GetZForDate(String d_selected)
    {
    	ZCompound mZTotal = null;
    	
        gsGenericDataSource gds = new gsGenericDataSource(null);
        gds.setConnectionId("main");
        // The stored from and to fields are compared to d_selected as text, so a Z matches when
        // its range contains that moment under string ordering; if several rows match, only the
        // first returned is used.
        gds.setQuery("select * from td_InformesZ where DeFecha_Z <= '" + d_selected + "' and AFecha_Z >= '" + d_selected + "'");

        gds.ActivateDataConnection(false);

        if (gds.GetCursor().getCount() > 0)
        {
            gds.GetCursor().moveToFirst();

            mZTotal=new ZCompound();

            mZTotal.mZNum = gds.GetCursor().getInt("Codigo_Z");

            mZTotal.mFromDate = gds.GetCursor().getString("DeFecha_Z");
            mZTotal.mToDate = gds.GetCursor().getString("AFecha_Z");

            String mZInier = gds.GetCursor().getString("Generated");
            ZData mZIni = null;
            if (pBasics.isNotNullAndEmpty(mZInier))
            {
                try
                {
                    Gson gsonbuilder = new GsonBuilder().create();
                    mZIni = gsonbuilder.fromJson(mZInier, ZData.class);
                }
                catch (Exception ex)
                {

                }

            }
            mZTotal.mZInformation = mZIni;
        }

        gds.CloseDataConnection();

        gds.Destroy();

        return mZTotal;
    }

    private static ArrayList<ZData> GetLast30DaysZ(Date currentdate)
    {
    	return null;
    }

    /**
     * Holder filled by the two lookups: the Z number, the raw from and to field strings, and the
     * decoded ZData, which may be null.
     */
    public static class ZCompound
    {
        int mZNum;
        String mFromDate;
        String mToDate;

        ZData mZInformation;
    }

}
