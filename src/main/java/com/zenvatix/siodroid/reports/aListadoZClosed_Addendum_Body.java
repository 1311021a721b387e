/*
 * Builds sales-dashboard figures from accepted ticket headers, meaning rows with Estado 'A'. Each
 * public method takes a pDateRange and derives its own query window from it. It then runs SQL
 * through a gsGenericDataSource and returns either a single total or a list of small row objects.
 * The monthly and daily reports first fill a list with zeroed buckets for the whole window, then
 * copy in matching grouped rows, so periods without sales still appear. Payment-medium and
 * employee reports combine grouped totals with a catalog lookup for display names, and every data
 * source opened is closed and destroyed before returning.
 */
package com.zenvatix.siodroid.reports;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class aListadoZClosed_Addendum_Body {

    /**
     * One bucket of the monthly report; Year and Month are zero-padded strings so they compare
     * directly with the substr columns of the query, and the three amounts stay 0.0 until a query
     * row fills them.
     */
    public static class SalesByMonth {
        public String Year;
        public String Month;
        public Double BImp;
        public Double Couta;
        public Double Total;
    }

    /**
     * One bucket of the daily report; Day and Month are two-digit strings matched against the DAY
     * and MES columns.
     */
    public static class SalesByDay {
        public String Day;
        public String Month;
        public Double BImp;
        public Double Couta;
        public Double Total;
    }

    /**
     * One hour slot: Hour is a display label, Total the summed Importe and Units the count of
     * tickets in that hour.
     */
    public static class SalesByHour {
        public String Hour;
        public Double Total;
        public int Units;
    }

    public static class SalesByMedia {
        public String Media;
        public Double Total;
    }

    public static class SalesByEmpleado {
        public String Empleado;
        public Double Total;
    }

    /**
     * Returns thirteen monthly buckets, from ToDate's month one year earlier through ToDate's
     * month, each with summed base, tax and gross. Example: a ToDate in March gives prior-year
     * March to December (10 buckets) plus January to March (3 buckets).
     */
    public static ArrayList<SalesByMonth> GetSalesByMonthLast12Months(pDateRange datePeriod) {
        Calendar _tmp = Calendar.getInstance();
        _tmp.setTime(datePeriod.ToDate);
        int _year = _tmp.get(Calendar.YEAR);

        //Rellenem les dates
        pDateRange retVal = new pDateRange();
        Calendar _zero = Calendar.getInstance();
        _zero.setTime(datePeriod.ToDate);
        // Window start: day 1 at 00:00:00 of the same month in the previous year.
        _zero.set(_year - 1, _zero.get(Calendar.MONTH), 1, 0, 0, 0);
        retVal.FromDate = _zero.getTime();
        _zero = Calendar.getInstance();
        _zero.setTime(datePeriod.ToDate);
        // Window end: ToDate's own day at 23:59:59, so the whole of that day is included.
        _zero.set(_year, _tmp.get(Calendar.MONTH), _tmp.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        retVal.ToDate = _zero.getTime();

        // FechaCobro is read as text, with characters 1-4 as year and 5-6 as month; grouping on
        // the first six characters yields one row per year-month, and text comparison with the
        // formatted bounds selects the window.
        String _query = "SELECT " +
                "substr (FechaCobro, 5, 2) \"MES\", " +
                "substr (FechaCobro, 1, 4) \"YEAR\", " +
                "sum (BaseImponible) \"BI\", " +
                "sum (Impuestos) \"IMP\", " +
                "sum (Importe) \"BRUTO\" " +
                "FROM td_CabecerasTicket " +
                "where Estado = 'A' and FechaCobro >= '$D1' and FechaCobro <= '$D2' " +
                "group by substr (FechaCobro, 1, 6) " +
                "order by substr (FechaCobro, 1, 6) asc";

        _query = _query.replace("$D1", pBasics.getFieldFromDate(retVal.FromDate));
        _query = _query.replace("$D2", pBasics.getFieldFromDate(retVal.ToDate));

        ArrayList<SalesByMonth> data = new ArrayList<SalesByMonth>();

        gsGenericDataSource ds = new gsGenericDataSource(null);
        // The training flag chooses which database connection the report reads.
        if (cCore._TrainingUsuario == false)
            ds.setConnectionId("main");
        else
            ds.setConnectionId("training");
        ds.setQuery(_query);
        ds.ActivateDataConnection();
        ds.GetCursor().moveToFirst();

        // Date.getYear counts from 1900 and getMonth from 0, hence the +1900 here and the +1 on
        // months below.
        int year = retVal.FromDate.getYear() + 1900;
        DecimalFormat _moneyFormat = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);
        DecimalFormat _moneyFormatYYYY = new DecimalFormat("0000", psCommon.siodroidDecimalFormatSymbols);

        // First pass: from the start month to December of the start year.
        for (int q = retVal.FromDate.getMonth() + 1; q <= 12; q++) {
            SalesByMonth tmp = new SalesByMonth();
            tmp.Year = _moneyFormatYYYY.format(year);
            tmp.Month = _moneyFormat.format(q);
            tmp.BImp = 0.0;
            tmp.Couta = 0.0;
            tmp.Total = 0.0;
            data.add(tmp);
        }

        year = retVal.ToDate.getYear() + 1900;

        // Second pass: January through ToDate's month of the end year.
        for (int q = 1; q <= retVal.ToDate.getMonth() + 1; q++) {
            SalesByMonth tmp = new SalesByMonth();
            tmp.Year = _moneyFormatYYYY.format(year);
            tmp.Month = _moneyFormat.format(q);
            tmp.BImp = 0.0;
            tmp.Couta = 0.0;
            tmp.Total = 0.0;
            data.add(tmp);
        }

        // Each query row overwrites the bucket whose Year and Month match; a row with no bucket is
        // dropped, and a bucket with no row keeps 0.0.
        while (!ds.GetCursor().getCursor().isAfterLast()) {

            for (SalesByMonth x : data) {
                if (pBasics.isEquals(x.Year, ds.GetCursor().getString("YEAR")))
                    if (pBasics.isEquals(x.Month, ds.GetCursor().getString("MES"))) {
                        x.BImp = ds.GetCursor().getDouble("BI");
                        x.Couta = ds.GetCursor().getDouble("IMP");
                        x.Total = ds.GetCursor().getDouble("BRUTO");
                    }
            }

            ds.GetCursor().moveToNext();
        }

        ds.CloseDataConnection();
        ds.Destroy();

        return data;
    }

    /**
     * Returns daily buckets from the same day of the previous month through ToDate, with summed
     * base, tax and gross. Example: a ToDate on the 10th following a 30-day month gives days 10 to
     * 30 (21 buckets) plus days 1 to 10 (10 buckets).
     */
    public static ArrayList<SalesByDay> GetSalesByDayLast30Days(pDateRange datePeriod) {
        Calendar _tmp = Calendar.getInstance();
        _tmp.setTime(datePeriod.ToDate);
        int _year = _tmp.get(Calendar.YEAR);

        //Rellenem les dates
        pDateRange retVal = new pDateRange();
        Calendar _zero = Calendar.getInstance();
        _zero.setTime(datePeriod.ToDate);
        int _tmp_month = _zero.get(Calendar.MONTH);
        int _tmp_day = _zero.get(Calendar.DAY_OF_MONTH);

        // Step back one month; January, index 0, wraps to December of the previous year.
        _tmp_month--;
        if (_tmp_month < 0) {
            _tmp_month = 11;
            _year--;
        }

        // Setting day 1 first lets getActualMaximum measure the target month; setting the original
        // day directly could roll over, as day 31 in a 30-day month lands in the next month.
        _zero.set(_year, _tmp_month, 1, 0, 0, 0);
        int maxDay = _zero.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Clamp the day: a ToDate on the 31st after a 30-day month starts the window on the 30th.
        if (_tmp_day > maxDay)
            _tmp_day = maxDay;

        _zero.set(_year, _tmp_month, _tmp_day, 0, 0, 0);
        retVal.FromDate = _zero.getTime();

        _zero = Calendar.getInstance();
        _zero.setTime(datePeriod.ToDate);
        _zero.set(_tmp.get(Calendar.YEAR), _tmp.get(Calendar.MONTH), _tmp.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        retVal.ToDate = _zero.getTime();

        // Characters 7-8 of FechaCobro are read as the day; grouping on characters 5-8 gives one
        // row per month-day with no year, which the buckets omit as well.
        String _query = "SELECT " +
                "substr (FechaCobro, 5, 2) \"MES\", " +
                "substr (FechaCobro, 7, 2) \"DAY\", " +
                "sum (BaseImponible) \"BI\", " +
                "sum (Impuestos) \"IMP\", " +
                "sum (Importe) \"BRUTO\" " +
                "FROM td_CabecerasTicket " +
                "where Estado = 'A' and FechaCobro >= '$D1' and FechaCobro <= '$D2' " +
                "group by substr (FechaCobro, 5, 4) " +
                "order by substr (FechaCobro, 5, 4) asc";

        _query = _query.replace("$D1", pBasics.getFieldFromDate(retVal.FromDate));
        _query = _query.replace("$D2", pBasics.getFieldFromDate(retVal.ToDate));

        ArrayList<SalesByDay> data = new ArrayList<SalesByDay>();

        gsGenericDataSource ds = new gsGenericDataSource(null);
        if (cCore._TrainingUsuario == false)
            ds.setConnectionId("main");
        else
            ds.setConnectionId("training");
        ds.setQuery(_query);
        ds.ActivateDataConnection();
        ds.GetCursor().moveToFirst();

        int year = retVal.FromDate.getYear() + 1900;
        DecimalFormat _moneyFormat = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);
        DecimalFormat _moneyFormatYYYY = new DecimalFormat("0000", psCommon.siodroidDecimalFormatSymbols);

        Calendar _zero2 = Calendar.getInstance();
        _zero2.setTime(retVal.FromDate);
        // First pass: from the start day to the last day of the start month, all tagged with the
        // start month.
        int q = retVal.FromDate.getDate();
        int MAX = _zero2.getActualMaximum(Calendar.DAY_OF_MONTH);
        while (q <= MAX) {
            SalesByDay tmp = new SalesByDay();
            tmp.Day = _moneyFormat.format(q);
            tmp.Month = _moneyFormat.format(retVal.FromDate.getMonth() + 1);
            tmp.BImp = 0.0;
            tmp.Couta = 0.0;
            tmp.Total = 0.0;
            data.add(tmp);
            q++;
        }

        q = 1;
        // Second pass: day 1 through ToDate's day, tagged with ToDate's month.
        while (q <= retVal.ToDate.getDate()) {
            SalesByDay tmp = new SalesByDay();
            tmp.Day = _moneyFormat.format(q);
            tmp.Month = _moneyFormat.format(retVal.ToDate.getMonth() + 1);
            tmp.BImp = 0.0;
            tmp.Couta = 0.0;
            tmp.Total = 0.0;
            data.add(tmp);
            q++;
        }

        // Rows are matched to buckets on Day and Month only, because the query groups without the
        // year.
        while (!ds.GetCursor().getCursor().isAfterLast()) {

            for (SalesByDay x : data) {
                if (pBasics.isEquals(x.Day, ds.GetCursor().getString("DAY")))
                    if (pBasics.isEquals(x.Month, ds.GetCursor().getString("MES"))) {
                        x.BImp = ds.GetCursor().getDouble("BI");
                        x.Couta = ds.GetCursor().getDouble("IMP");
                        x.Total = ds.GetCursor().getDouble("BRUTO");
                    }
            }

            ds.GetCursor().moveToNext();
        }

        ds.CloseDataConnection();
        ds.Destroy();

        return data;
    }

    /**
     * Returns the summed gross Importe of accepted tickets between the range's own bounds, with no
     * widening to whole days.
     */
    public static double GetTodaySales(pDateRange range) {
        pDateRange retVal = new pDateRange();
        retVal.FromDate = range.FromDate;
        retVal.ToDate = range.ToDate;

        String _query = "SELECT " +
                "sum (BaseImponible) \"BI\", " +
                "sum (Impuestos) \"IMP\", " +
                "sum (Importe) \"BRUTO\" " +
                "FROM td_CabecerasTicket " +
                "where Estado = 'A' and FechaCobro >= '$D1' and FechaCobro <= '$D2'";

        _query = _query.replace("$D1", pBasics.getFieldFromDate(retVal.FromDate));
        _query = _query.replace("$D2", pBasics.getFieldFromDate(retVal.ToDate));

        double data = 0.0;

        gsGenericDataSource ds = new gsGenericDataSource(null);
        if (cCore._TrainingUsuario == false)
            ds.setConnectionId("main");
        else
            ds.setConnectionId("training");
        ds.setQuery(_query);
        ds.ActivateDataConnection();
        ds.GetCursor().moveToFirst();

        // With no GROUP BY the aggregate gives one row, so the loop leaves data holding that row's
        // BRUTO.
        while (!ds.GetCursor().getCursor().isAfterLast()) {
            data = ds.GetCursor().getDouble("BRUTO");

            ds.GetCursor().moveToNext();
        }

        ds.CloseDataConnection();
        ds.Destroy();

        return data;
    }

    /**
     * Calendar.add on DATE keeps the time of day and carries across month and year ends; a count
     * of 0 returns a separate Date at the same instant.
     */
    public static Date addDays(Date a, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(a);
        cal.add(Calendar.DATE, days); //minus number would decrement the days
        return cal.getTime();
    }

    /**
     * Same gross sum as GetTodaySales, but for the range moved back exactly seven days, so it
     * covers the same weekdays one week earlier.
     */
    public static double Get7DaysAgoSales(pDateRange range) {
        pDateRange retVal = new pDateRange();
        retVal.FromDate = addDays(range.FromDate, -7);
        retVal.ToDate = addDays(range.ToDate, -7);

        String _query = "SELECT " +
                "sum (BaseImponible) \"BI\", " +
                "sum (Impuestos) \"IMP\", " +
                "sum (Importe) \"BRUTO\" " +
                "FROM td_CabecerasTicket " +
                "where Estado = 'A' and FechaCobro >= '$D1' and FechaCobro <= '$D2'";

        _query = _query.replace("$D1", pBasics.getFieldFromDate(retVal.FromDate));
        _query = _query.replace("$D2", pBasics.getFieldFromDate(retVal.ToDate));

        double data = 0.0;

        gsGenericDataSource ds = new gsGenericDataSource(null);
        if (cCore._TrainingUsuario == false)
            ds.setConnectionId("main");
        else
            ds.setConnectionId("training");
        ds.setQuery(_query);
        ds.ActivateDataConnection();
        ds.GetCursor().moveToFirst();

        while (!ds.GetCursor().getCursor().isAfterLast()) {
            data = ds.GetCursor().getDouble("BRUTO");

            ds.GetCursor().moveToNext();
        }

        ds.CloseDataConnection();
        ds.Destroy();

        return data;

    }

    /**
     * Gross sum for the range moved back about one year, then aligned to the weekday of the range
     * start.
     */
    public static double Get365DaysAgoSales(pDateRange range) {
        pDateRange retVal84 = new pDateRange();
        // Adding 0 days produces new Date objects, so the caller's range is not touched.
        retVal84.FromDate = addDays(range.FromDate, 0);
        retVal84.ToDate = addDays(range.ToDate, 0);

        Calendar _tmpx = Calendar.getInstance();
        _tmpx.setTime(retVal84.FromDate);
        int weekdayx = _tmpx.get(Calendar.DAY_OF_WEEK);

        pDateRange retVal = new pDateRange();
        retVal.FromDate = addDays(retVal84.FromDate, -365);
        retVal.ToDate = addDays(retVal84.ToDate, -365);

        // Align the period one year back to the same weekday
        _tmpx = Calendar.getInstance();
        _tmpx.setTime(retVal.FromDate);
        int weekday = _tmpx.get(Calendar.DAY_OF_WEEK);

        // Since 365 days is 52 weeks plus one day, the shifted start is one weekday earlier and
        // the offset undoes that. Example: a Wednesday start (4) lands on Tuesday (3), offset +1,
        // net 364 days back; a Sunday start (1) lands on Saturday (7), offset -6, net 371 days
        // back.
        retVal.FromDate = addDays(retVal.FromDate, weekdayx - weekday);
        // Both ends take the same offset, so the window length is kept.
        retVal.ToDate = addDays(retVal.ToDate, weekdayx - weekday);

        String _query = "SELECT " +
                "sum (BaseImponible) \"BI\", " +
                "sum (Impuestos) \"IMP\", " +
                "sum (Importe) \"BRUTO\" " +
                "FROM td_CabecerasTicket " +
                "where Estado = 'A' and FechaCobro >= '$D1' and FechaCobro <= '$D2'";

        _query = _query.replace("$D1", pBasics.getFieldFromDate(retVal.FromDate));
        _query = _query.replace("$D2", pBasics.getFieldFromDate(retVal.ToDate));

        double data = 0.0;

        gsGenericDataSource ds = new gsGenericDataSource(null);
        if (cCore._TrainingUsuario == false)
            ds.setConnectionId("main");
        else
            ds.setConnectionId("training");
        ds.setQuery(_query);
        ds.ActivateDataConnection();
        ds.GetCursor().moveToFirst();

        while (!ds.GetCursor().getCursor().isAfterLast()) {
            data = ds.GetCursor().getDouble("BRUTO");

            ds.GetCursor().moveToNext();
        }

        ds.CloseDataConnection();
        ds.Destroy();

        return data;

    }

    /**
     * Returns 24 hourly slots in hour order 0 to 23, covering 30 days before FromDate through
     * ToDate; each slot comes from its own query in GenerateTramData.
     */
    public static ArrayList<SalesByHour> GetSalesByHourLast30Days(pDateRange range) {
        ArrayList<SalesByHour> data = new ArrayList<SalesByHour>();

        pDateRange retVal = new pDateRange();
        retVal.FromDate = addDays(range.FromDate, -30);
        retVal.ToDate = addDays(range.ToDate, 0);

        for (int x = 0; x < 24; x++) {
            data.add(GenerateTramData(x, retVal));
        }

        return data;
    }

    /**
     * Counts and sums accepted tickets in the range whose FechaCobro characters 9-10 equal the
     * hour index formatted by cMain.hourFormat; the connection is chosen from cMain.TRAINING.
     */
    private static SalesByHour GenerateTramData(int index, pDateRange range) {
        gsGenericDataSource ds = new gsGenericDataSource(null);
        if (cMain.TRAINING == false)
            ds.setConnectionId("main");
        else
            ds.setConnectionId("training");

        String _query = "select count(*) \"UNIDADES\", sum (Importe) \"TOTAL\" from td_CabecerasTicket where Estado = 'A' and FechaCobro >= '$DT1' and FechaCobro <= '$DT2' and substr(FechaCobro,9,2) = '$T1'";

        _query = _query.replace("$DT1", pBasics.getFieldFromDate(range.FromDate));
        _query = _query.replace("$DT2", pBasics.getFieldFromDate(range.ToDate));
        _query = _query.replace("$T1", cMain.hourFormat.format(index));

        ds.setQuery(_query);
        ds.ActivateDataConnection(false);


        SalesByHour data = new SalesByHour();
        // The label spans index to index+1, so slot 23 is labelled with 24 as its end.
        data.Hour = cMain.hourFormat.format(index) + " - " + cMain.hourFormat.format(index + 1);

        // SQL SUM over no matching tickets is NULL, so the null checks turn an empty hour into 0.0
        // and 0 units; the getCount branch covers a cursor with no rows.
        if (ds.GetCursor().getCount() > 0) {
            ds.GetCursor().moveToFirst();
            if (!ds.GetCursor().isNull("TOTAL"))
                data.Total = ds.GetCursor().getDouble("TOTAL");
            else
                data.Total = 0.0;

            if (!ds.GetCursor().isNull("UNIDADES"))
                data.Units = ds.GetCursor().getInt("UNIDADES");
            else
                data.Units = 0;

        } else {
            data.Units = 0;
            data.Total = 0.0;
        }

        ds.CloseDataConnection();
        ds.Destroy();
        return data;

    }

    /**
     * Payment-medium totals for the range exactly as given.
     */
    public static ArrayList<SalesByMedia> GetSalesByFormasDePagoToday(pDateRange range) {
        pDateRange retVal = new pDateRange();
        retVal.FromDate = range.FromDate;
        retVal.ToDate = range.ToDate;

        return GetSalesByFormasDePagoByPeriodo(retVal);
    }

    /**
     * Payment-medium totals from 30 days before FromDate through ToDate.
     */
    public static ArrayList<SalesByMedia> GetSalesByFormasDePago30Days(pDateRange range) {
        pDateRange retVal = new pDateRange();
        retVal.FromDate = addDays(range.FromDate, -30);
        retVal.ToDate = addDays(range.ToDate, 0);

        return GetSalesByFormasDePagoByPeriodo(retVal);
    }

    /**
     * Sums ticket payments per payment medium over the range and returns one entry per medium in
     * medium-code order, labelled with the medium's Nombre when the catalog has it. Mediums whose
     * cTicket.getTipoMedio type is "P" are left out of the list.
     */
    private static ArrayList<SalesByMedia> GetSalesByFormasDePagoByPeriodo(pDateRange range) {
        ArrayList<SalesByMedia> data = new ArrayList<SalesByMedia>();

        // The catalog source reads from the "main" connection whatever the training flag; its
        // first query is replaced for each medium below.
        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("main");
        String _query = "SELECT * FROM tm_MediosPago where Estado = 'A' order by Nombre";
        ds.setQuery(_query);
        ds.ActivateDataConnection(false);

        gsGenericDataSource dsx = new gsGenericDataSource(null);
        if (cMain.TRAINING == false)
            dsx.setConnectionId("main");
        else
            dsx.setConnectionId("training");

        // Payments are joined to their ticket header on ticket code and till; only accepted
        // headers count, and payments in state D, G or U are excluded.
        String _query1 = "select"
                + " COBT.MedioPago \"MEDIO\", sum(COBT.Importe) \"IMP\""
                + " from td_CobrosTicket COBT, td_CabecerasTicket CABT where"
                + " CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja"
                + " and CABT.Estado = 'A' and"
                + " (COBT.Estado <> 'D' and COBT.Estado <> 'G' and COBT.Estado <> 'U') and"
                + " FechaCobro >= '$D1' and FechaCobro <= '$D2'";

        _query1 += " group by COBT.MedioPago";
        _query1 += " order by COBT.MedioPago asc";

        _query1 = _query1.replace("$D1", pBasics.getFieldFromDate(range.FromDate));
        _query1 = _query1.replace("$D2", pBasics.getFieldFromDate(range.ToDate));

        dsx.setQuery(_query1);

        dsx.ActivateDataConnection(false);

        if (dsx.GetCursor().getCount() > 0) {
            dsx.GetCursor().moveToFirst();
            while (!dsx.GetCursor().getCursor().isAfterLast()) {
                // Reuses the catalog source: a query by Codigo plus RefreshCursor loads only this
                // medium's row.
                ds.setQuery("SELECT * from tm_MediosPago where Codigo='" + dsx.GetCursor().getString("MEDIO") + "'");
                ds.RefreshCursor();

                String tipo = cTicket.getTipoMedio(dsx.GetCursor().getString("MEDIO"));

                if (pBasics.isEquals(tipo, "P") == false) {
                    SalesByMedia dt = new SalesByMedia();
                    if (ds.GetCursor().getCount() > 0) {
                        ds.GetCursor().moveToFirst();
                        dt.Media = ds.GetCursor().getString("Nombre");
                    } else
                        dt.Media = dsx.GetCursor().getString("MEDIO");
                    // The summed amount goes through pBasics.roundd with a factor of 100.0.
                    dt.Total = pBasics.roundd(dsx.GetCursor().getDouble("IMP"), 100.0);

                    data.add(dt);
                }
                dsx.GetCursor().moveToNext();
            }
        }
        dsx.CloseDataConnection();
        dsx.Destroy();

        ds.CloseDataConnection();
        ds.Destroy();

        return data;
    }

    /**
     * Employee totals for the range exactly as given.
     */
    public static ArrayList<SalesByEmpleado> GetSalesByEmpleadoToday(pDateRange range) {
        pDateRange retVal = new pDateRange();
        retVal.FromDate = range.FromDate;
        retVal.ToDate = range.ToDate;

        return GetSalesByEmpleadoByPeriodo(retVal);
    }

    /**
     * Employee totals from 30 days before FromDate through ToDate.
     */
    public static ArrayList<SalesByEmpleado> GetSalesByEmpleado30Days(pDateRange range) {
        pDateRange retVal = new pDateRange();
        retVal.FromDate = addDays(range.FromDate, -30);
        retVal.ToDate = addDays(range.ToDate, 0);

        return GetSalesByEmpleadoByPeriodo(retVal);
    }

    /**
     * Sums accepted ticket Importe per charging user (UsuarioCobro) over the range, returning one
     * entry per user in code order. Each entry is named from ts_Usuarios when the code is found
     * there and by the code itself otherwise.
     */
    private static ArrayList<SalesByEmpleado> GetSalesByEmpleadoByPeriodo(pDateRange range) {
        ArrayList<SalesByEmpleado> data = new ArrayList<SalesByEmpleado>();

        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("main");
        String _query = "SELECT * FROM ts_Usuarios order by Codigo";
        ds.setQuery(_query);
        ds.ActivateDataConnection(false);

        gsGenericDataSource dsx = new gsGenericDataSource(null);
        if (cMain.TRAINING == false)
            dsx.setConnectionId("main");
        else
            dsx.setConnectionId("training");

        String _query1 = "";

        _query1 += "select"
                + " CABT.UsuarioCobro \"USUARIO\", sum(CABT.Importe) \"IMP\""
                + " from td_CabecerasTicket CABT where";

        // Date bounds are written straight into the text here, in the same getFieldFromDate form
        // that the placeholder replacements use elsewhere.
        _query1 += " CABT.Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(range.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(range.ToDate) + "' ";

        _query1 += "group by CABT.UsuarioCobro order by CABT.UsuarioCobro asc";

        dsx.setQuery(_query1);

        dsx.ActivateDataConnection(false);
        dsx.GetCursor().moveToFirst();

        if (dsx.GetCursor().getCount() > 0) {
            dsx.GetCursor().moveToFirst();
            while (!dsx.GetCursor().getCursor().isAfterLast()) {
                // Reloads the user catalog cursor with only the row for this user code.
                ds.setQuery("SELECT * from ts_Usuarios where Codigo='" + dsx.GetCursor().getString("USUARIO") + "'");
                ds.RefreshCursor();

                SalesByEmpleado dt = new SalesByEmpleado();
                if (ds.GetCursor().getCount() > 0) {
                    ds.GetCursor().moveToFirst();
                    dt.Empleado = ds.GetCursor().getString("Nombre");
                } else {
                    dt.Empleado = dsx.GetCursor().getString("USUARIO");
                }
                dt.Total = pBasics.roundd(dsx.GetCursor().getDouble("IMP"), 100.0);
                data.add(dt);

                dsx.GetCursor().moveToNext();
            }
        }
        dsx.CloseDataConnection();
        dsx.Destroy();

        ds.CloseDataConnection();
        ds.Destroy();

        return data;
    }

    /**
     * Moves dt1 and, when given, dt2 forward in place by the hours and minutes of the
     * CLNT/USE_INFORMEZHORA setting, read as HHmm. Example: "0630" turns a 00:00 start into 06:30.
     * Changes reach the caller through setTime on its own Date objects; an empty setting or a
     * parse failure leaves both dates unchanged.
     */
    private static void AdjustRange(Date dt1, Date dt2) {
        String _time = gsConfigData.GetConfig("CLNT", "USE_INFORMEZHORA");
        if (pBasics.isNotNullAndEmpty(_time)) {
            SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
            Date df = new Date();
            try {
                Date d = sdf.parse(_time);
                Calendar cal = Calendar.getInstance();
                cal.setTime(d);

                // Only the hour and minute of the parsed value are used; its date part plays no
                // role.
                int t1 = cal.get(Calendar.HOUR_OF_DAY);
                int t2 = cal.get(Calendar.MINUTE);

                Calendar _zero = Calendar.getInstance();
                _zero.setTime(dt1);
                _zero.add(Calendar.HOUR_OF_DAY, t1);
                _zero.add(Calendar.MINUTE, t2);

                dt1.setTime(_zero.getTime().getTime());

                if (dt2 != null) {
                    _zero = Calendar.getInstance();
                    _zero.setTime(dt2);
                    _zero.add(Calendar.HOUR_OF_DAY, t1);
                    _zero.add(Calendar.MINUTE, t2);

                    dt2.setTime(_zero.getTime().getTime());
                }
            } catch (ParseException ex) {
                return;
            }
        }
    }

}
