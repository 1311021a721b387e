/*
 * Builds X and Z sales reports from the ticket tables of the "main" and "training" connections and
 * keeps the closed Z reports in td_InformesZ. A Z day runs from the configured start hour and
 * minute to one second before the same time next day, and ZDayOf and ZDayRange convert between
 * moments and days. CloseAllZReports finds each unclosed past day with GetUnclosedZReports, then
 * CloseZReport numbers it, stamps its tickets and stores the report. GenerateZInsideThread
 * assembles a ZData report through one Filter, which every query in Fill shares, so all sections
 * count the same tickets. The cloud methods place stored or regenerated reports on cQueueManager
 * as JSON.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siocloud.commons.cCloudCommon;
import com.zenvatix.siocloud.commons.structs.cZDataWithNotification;
import com.zenvatix.siocloud.commons.sync.cQueueManager;
import com.zenvatix.siodroid.commons.structs.ZData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * X and Z reports. An X sums the charged tickets not yet in a closed Z; a Z of a range sums the
 * tickets charged in it; a closed Z sums the tickets marked with its number (ReportZ). A Z day
 * starts at the hour of CLNT/USE_INFORMEZHORA ("0600"), so a ticket charged at 02:00 belongs to
 * the day before. Closing writes one td_InformesZ row per pending day (Codigo_Z, DeFecha_Z,
 * AFecha_Z, Estado_Z 'A', Email_Z 'N', Generated = the ZData as JSON) and marks its tickets.
 */
public class cZReport {

	/**
	 * X covers unmarked tickets, ZNormal covers tickets charged in a date range, and ClosedZ
	 * covers tickets stamped with given Z numbers; Filter turns each kind into its SQL condition.
	 */
	public enum ZKIND { X, ZNormal, ClosedZ }

	/**
	 * Called once per generation, on the worker thread that built the report; the argument is null
	 * when generation threw.
	 */
	public interface ZGeneratedCallback {
		void onGenerated(ZData Z);
	}

	/**
	 * onClosing reports each item before it is handled, and onCompleted lists only the items that
	 * succeeded. onPendingTickets replaces both when open tickets block closing.
	 */
	public interface OnCloseAllReports {
		void onClosing(String ZReport);
		void onCompleted(ArrayList<String> zReports, ArrayList<Integer> zReportsNumbers);
		void onPendingTickets();
	}

	public interface OnReportsQueued {
		void onCompleted(boolean OK);
	}

	/**
	 * Both databases are scanned when finding and stamping unclosed tickets, so training sales
	 * also get a Z number.
	 */
	private static final String[] CONNECTIONS = new String[]{"main", "training"};

	/** Decimals for rounding in report SQL: the currency's for amounts, three for units. */
	public static int GetDecimales(boolean importes) {
		// For example, with currencyDecimals 2, amounts round to two places and unit counts to
		// three.
		return importes ? cCore.currencyDecimals : 3;
	}

	/** Hour the Z day starts at, from CLNT/USE_INFORMEZHORA ("HHmm"); 0 when unset. */
	public static int GetTimeDisplacement() {
		// For example, "0630" gives 6, while "6" (shorter than two characters) or "ab30" (not
		// numeric) gives 0.
		String hora = gsConfigData.GetConfig("CLNT", "USE_INFORMEZHORA");
		if (!pBasics.isNotNullAndEmpty(hora) || hora.length() < 2)
			return 0;
		try {
			return Integer.parseInt(hora.substring(0, 2));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Reads the minute half of the same "HHmm" setting: "0630" gives 30, and anything shorter than
	 * four characters gives 0.
	 */
	private static int GetMinuteDisplacement() {
		String hora = gsConfigData.GetConfig("CLNT", "USE_INFORMEZHORA");
		if (!pBasics.isNotNullAndEmpty(hora) || hora.length() < 4)
			return 0;
		try {
			return Integer.parseInt(hora.substring(2, 4));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The Z day (yyyyMMdd) a moment belongs to. */
	private static String ZDayOf(Date date) {
		// Moving the moment back by the start offset maps it onto its calendar day. With "0600",
		// 02:00 on day D becomes 20:00 on D-1, so the ticket is in Z day D-1, while 07:00 on D
		// stays in D.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.HOUR_OF_DAY, -GetTimeDisplacement());
		c.add(Calendar.MINUTE, -GetMinuteDisplacement());
		return pBasics.getStrDateFromDate(c.getTime());
	}

	/** From the start of a Z day (yyyyMMdd) to the second before the next one starts. */
	private static pDateRange ZDayRange(String zday) {
		Calendar c = Calendar.getInstance();
		// Appending "000000" turns yyyyMMdd into the yyyyMMddHHmmss field form that
		// getDateFromField reads, here midnight of that day.
		c.setTime(pBasics.getDateFromField(zday + "000000"));
		c.add(Calendar.HOUR_OF_DAY, GetTimeDisplacement());
		c.add(Calendar.MINUTE, GetMinuteDisplacement());
		pDateRange r = new pDateRange();
		r.FromDate = c.getTime();
		// With "0600", day D spans D 06:00:00 to D+1 05:59:59; subtracting one second keeps the
		// next day's first moment out of this range.
		c.add(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.SECOND, -1);
		r.ToDate = c.getTime();
		return r;
	}

	/** Today's Z day, as shown to the user (dd/MM/yyyy). */
	public static String GetClosingDate() {
		// ZDayOf gives the Z day, which is re-parsed only to format it; at 02:00 with a 06:00
		// start this shows yesterday's date.
		return pBasics.getStringFromDate(pBasics.getDateFromField(ZDayOf(new Date()) + "000000"));
	}

	/** A duration in milliseconds as HH:mm:ss (hours may pass 24). */
	public static String getDurationBreakdown(long millis) {
		// Negative input is clamped so the output never carries a minus sign.
		if (millis < 0)
			millis = 0;
		// Each unit is taken out before the next is measured. For example, 90061000 ms gives 25 h,
		// then 1 min, then 1 s, so "25:01:01".
		long hours = TimeUnit.MILLISECONDS.toHours(millis);
		millis -= TimeUnit.HOURS.toMillis(hours);
		long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
		millis -= TimeUnit.MINUTES.toMillis(minutes);
		long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}

	private static boolean IsZActive() {
		// Z reports count as enabled only when CLNT/USE_INFORMEZ is exactly "A"; CanEnterNewSales
		// lets any other value through.
		return pBasics.isEquals("A", gsConfigData.GetConfig("CLNT", "USE_INFORMEZ"));
	}

	// -------------------------------------------------------------------------------------------
	// Closed Z table
	// -------------------------------------------------------------------------------------------

	/** True once any Z report has been closed. */
	public static boolean AreZReports() {
		return GetZReportsCount() > 0;
	}

	/**
	 * Counts only rows in state 'A'. A missing row or a null count gives 0.
	 */
	public static int GetZReportsCount() {
		ContentValues row = cTicket.QueryFirst("main", "SELECT count(*) as N FROM td_InformesZ where Estado_Z = 'A'");
		return (row == null || row.getAsInteger("N") == null) ? 0 : row.getAsInteger("N");
	}

	private static ContentValues GetZReport(int codigo) {
		// Looks up by number alone, whatever the row's state; QueueZReport and GetZReportDateRange
		// both read through this.
		return cTicket.QueryFirst("main", "SELECT * FROM td_InformesZ where Codigo_Z = ?", String.valueOf(codigo));
	}

	public static pDateRange GetZReportDateRange(double codigo) {
		// A fractional number is truncated by the int cast, so 3.9 looks up Z 3.
		return GetZReportDateRange((int) codigo);
	}

	public static pDateRange GetZReportDateRange(Double codigo) {
		return codigo == null ? null : GetZReportDateRange(codigo.intValue());
	}

	/** The range a closed Z covers, or null for an unknown number. */
	public static pDateRange GetZReportDateRange(int codigo) {
		ContentValues row = GetZReport(codigo);
		if (row == null)
			return null;
		pDateRange r = new pDateRange();
		// DeFecha_Z and AFecha_Z hold the yyyyMMddHHmmss fields CloseZReport wrote, so the range
		// matches the day closed.
		r.FromDate = pBasics.getDateFromField(row.getAsString("DeFecha_Z"));
		r.ToDate = pBasics.getDateFromField(row.getAsString("AFecha_Z"));
		return r;
	}

	/** "dd/MM/yyyy HH:mm - dd/MM/yyyy HH:mm" of a closed Z, "" for an unknown number. */
	public static String GetZReportRange(int codigo) {
		pDateRange r = GetZReportDateRange(codigo);
		// Also returns "" when a stored date field cannot be parsed to a date.
		if (r == null || r.FromDate == null || r.ToDate == null)
			return "";
		return pBasics.getStringFromDate(r.FromDate) + " " + pBasics.getStringFromTime(r.FromDate) + " - "
				+ pBasics.getStringFromDate(r.ToDate) + " " + pBasics.getStringFromTime(r.ToDate);
	}

	public static ArrayList<Integer> GetZReportsNotSendedByEmail() {
		ArrayList<Integer> res = new ArrayList<Integer>();
		// A null Email_Z counts as not sent, as does 'N', which CloseZReport writes; only 'S' is
		// excluded. Numbers come back in ascending order.
		for (ContentValues row : cTicket.Query("main", "SELECT Codigo_Z FROM td_InformesZ where Estado_Z = 'A' and (Email_Z is null or Email_Z <> 'S') order by Codigo_Z"))
			res.add(row.getAsInteger("Codigo_Z"));
		return res;
	}

	public static void SetZReportAsSendedByEmail(int codigo) {
		ContentValues v = new ContentValues();
		v.put("Email_Z", "S");
		// SetZReportAsSendedByEmail writes Email_Z 'S', the one value the not-sent query excludes,
		// so the report drops out of that list.
		Modify("main", "td_InformesZ", v, "Codigo_Z = ?", new String[]{String.valueOf(codigo)});
	}

	public static void SetZReportAsSendedByEmail(Integer codigo) {
		if (codigo != null)
			SetZReportAsSendedByEmail(codigo.intValue());
	}

	private static void Modify(String connection, String table, ContentValues v, String where, String[] args) {
		// Opens its own data source on the named connection for one update, then closes and
		// destroys it; nothing is kept between calls.
		gsGenericDataSource gds = new gsGenericDataSource(null);
		gds.setConnectionId(connection);
		gds.ActivateDataConnection(false);
		gds.Modify(table, v, where, args);
		gds.CloseDataConnection();
		gds.Destroy();
	}

	// -------------------------------------------------------------------------------------------
	// Pending days and closing
	// -------------------------------------------------------------------------------------------

	/**
	 * The Z days (yyyyMMdd, oldest first) holding charged or discarded tickets that no closed Z
	 * holds yet; today's only with includeToday.
	 */
	public static ArrayList<String> GetUnclosedZReports(boolean includeToday) {
		ArrayList<String> days = new ArrayList<String>();
		// Both sides of the comparison below are yyyyMMdd strings, so string order is date order.
		String today = ZDayOf(new Date());
		for (String con : CONNECTIONS) {
			// Discarded ('D') tickets count as well as charged ('A') ones, and a ReportZ of 0 is
			// treated like null as unmarked.
			for (ContentValues row : cTicket.Query(con, "SELECT FechaCobro FROM td_CabecerasTicket where (Estado = 'A' or Estado = 'D') and (ReportZ is null or ReportZ = 0) and FechaCobro is not null and FechaCobro <> ''")) {
				Date d = pBasics.getDateFromField(row.getAsString("FechaCobro"));
				if (d == null)
					continue;
				String day = ZDayOf(d);
				// Without includeToday, today and any later day (from a clock set back) are
				// skipped, so only finished days are offered for closing.
				if (!includeToday && day.compareTo(today) >= 0)
					continue;
				// The same day can appear many times across tickets and both connections; it is
				// stored once.
				if (!days.contains(day))
					days.add(day);
			}
		}
		// Sorting oldest first lets CloseAllZReports give earlier days lower Z numbers.
		java.util.Collections.sort(days);
		return days;
	}

	private static boolean ArePendingTickets() {
		for (String con : CONNECTIONS)
			if (cTicket.QueryFirst(con, "SELECT Codigo FROM td_CabecerasTicket where Estado = 'P' LIMIT 1") != null)
				return true;
		return false;
	}

	/**
	 * Closes every pending Z day, oldest first: each gets the next Z number, its tickets are
	 * marked and its figures are stored. Open (parked) tickets stop it before anything closes.
	 */
	public static synchronized void CloseAllZReports(boolean includeToday, OnCloseAllReports callback) {
		// The check runs before any day is closed, so a blocked call closes nothing and
		// onCompleted is not called.
		if (ArePendingTickets()) {
			if (callback != null) callback.onPendingTickets();
			return;
		}
		ArrayList<String> closed = new ArrayList<String>();
		ArrayList<Integer> numbers = new ArrayList<Integer>();
		for (String day : GetUnclosedZReports(includeToday)) {
			if (callback != null)
				callback.onClosing(pBasics.getStringFromDate(pBasics.getDateFromField(day + "000000")));
			int codigo = CloseZReport(day);
			// A failed insert returns -1, and that day is left out of both lists handed to
			// onCompleted.
			if (codigo > 0) {
				closed.add(day);
				numbers.add(codigo);
			}
		}
		if (callback != null) callback.onCompleted(closed, numbers);
	}

	private static int GetNextZNumber() {
		// The maximum covers every row, whatever its state. An empty table yields null and so
		// number 1; a maximum of 7 yields 8.
		ContentValues row = cTicket.QueryFirst("main", "SELECT max(Codigo_Z) as N FROM td_InformesZ");
		Integer max = row == null ? null : row.getAsInteger("N");
		return max == null ? 1 : max + 1;
	}

	private static int CloseZReport(String day) {
		pDateRange range = ZDayRange(day);
		// The number is read before anything is written; CloseAllZReports is synchronized, so two
		// closings through it cannot take the same number.
		int codigo = GetNextZNumber();
		String from = pBasics.getFieldFromDate(range.FromDate);
		String to = pBasics.getFieldFromDate(range.ToDate);

		ContentValues marca = new ContentValues();
		marca.put("ReportZ", codigo);
		for (String con : CONNECTIONS)
			Modify(con, "td_CabecerasTicket", marca, "(Estado = 'A' or Estado = 'D') and (ReportZ is null or ReportZ = 0) and FechaCobro >= ? and FechaCobro <= ?", new String[]{from, to});

		// The row for this number is not inserted yet, so GenerateZInsideThread finds no stored
		// range and keeps the day's range passed here. withTraining true adds the training
		// figures.
		ZData z = GenerateZInsideThread(ZKIND.ClosedZ, true, true, range, codigo, true);

		ContentValues v = new ContentValues();
		v.put("Codigo_Z", codigo);
		v.put("DeFecha_Z", from);
		v.put("AFecha_Z", to);
		v.put("Estado_Z", "A");
		v.put("Email_Z", "N");
		if (z != null) {
			// The logo bytes are cleared before serializing, so the stored JSON carries no image.
			z.Logotipo = new byte[0];
			// QueueZReport reads this JSON back instead of regenerating the report.
			v.put("Generated", new GsonBuilder().create().toJson(z, ZData.class));
		}
		gsGenericDataSource gds = new gsGenericDataSource(null);
		gds.setConnectionId("main");
		gds.ActivateDataConnection(false);
		boolean ok = gds.Insert("td_InformesZ", v);
		gds.CloseDataConnection();
		gds.Destroy();
		// Callers treat any value of 0 or less as a failed closing.
		return ok ? codigo : -1;
	}

	// -------------------------------------------------------------------------------------------
	// Sales lock
	// -------------------------------------------------------------------------------------------

	/**
	 * False when Z reports are on, new tickets are forbidden while a Z is pending
	 * (CLNT/USE_INFORMEZTICKETS "N") and a past day is still unclosed. With showMessages the
	 * user is told why.
	 */
	public static boolean CanEnterNewSales(boolean showMessages, boolean includeToday) {
		// Each early return lets sales go on; a lock needs Z reports on, the "N" setting, and at
		// least one unclosed day.
		if (!IsZActive())
			return true;
		if (!pBasics.isEquals("N", gsConfigData.GetConfig("CLNT", "USE_INFORMEZTICKETS")))
			return true;
		// With includeToday, today's unclosed tickets also lock sales, not just past days.
		if (GetUnclosedZReports(includeToday).size() == 0)
			return true;
		if (showMessages)
			CanEnterNewSalesOnlyMessages(true, includeToday);
		return false;
	}

	/** Only the message CanEnterNewSales would show for a locked journey. */
	public static void CanEnterNewSalesOnlyMessages(boolean showMessages, boolean includeToday) {
		// With no context there is nothing to show the message on, so it returns silently; the
		// includeToday argument is not read.
		if (!showMessages || psCommon.context == null)
			return;
		pMessage.ShowMessage(psCommon.context, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"),
				cComponentsCommon.getMasterLanguageString("JORNADA_IS_CLOSED"));
	}

	// -------------------------------------------------------------------------------------------
	// Generation
	// -------------------------------------------------------------------------------------------

	/** True when the report would hold at least one charged ticket. */
	public static boolean IsDataPresent(ZKIND kind, pDateRange range, double codigo) {
		// Builds the same Filter as the report would, so the count matches what
		// GenerateZInsideThread would sum.
		Filter f = new Filter(kind, range, new double[]{codigo});
		// Reads the same connection as the report, so for a training user the X and range Z checks
		// look at training data.
		ContentValues row = cTicket.QueryFirst(PrimaryConnection(kind), "SELECT count(*) as N FROM td_CabecerasTicket CABT where CABT.Estado = 'A'" + f.sql, f.args());
		return row != null && row.getAsInteger("N") != null && row.getAsInteger("N") > 0;
	}

	public static void GenerateZ(final ZKIND kind, final boolean articulos, final boolean tramos, final pDateRange range, final double codigo, final boolean withTraining, final ZGeneratedCallback callback) {
		// Wraps the single number in an array; the number is read only for ClosedZ.
		GenerateZ(kind, articulos, tramos, range, new double[]{codigo}, withTraining, callback);
	}

	/** GenerateZInsideThread on a worker thread; the callback gets the report (null on error) there. */
	public static void GenerateZ(final ZKIND kind, final boolean articulos, final boolean tramos, final pDateRange range, final double[] codigos, final boolean withTraining, final ZGeneratedCallback callback) {
		// A new thread is started per call, so the callback runs off the calling thread and must
		// move any UI work back itself.
		new Thread() {
			@Override
			public void run() {
				ZData z = null;
				try {
					z = GenerateZInsideThread(kind, articulos, tramos, range, codigos, withTraining);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (callback != null) callback.onGenerated(z);
			}
		}.start();
	}

	public static ZData GenerateZInsideThread(ZKIND kind, boolean articulos, boolean tramos, pDateRange range, int codigo, boolean withTraining) {
		// The int and double overloads only wrap the number in an array for the main method.
		return GenerateZInsideThread(kind, articulos, tramos, range, new double[]{codigo}, withTraining);
	}

	public static ZData GenerateZInsideThread(ZKIND kind, boolean articulos, boolean tramos, pDateRange range, double codigo, boolean withTraining) {
		return GenerateZInsideThread(kind, articulos, tramos, range, new double[]{codigo}, withTraining);
	}

	/**
	 * Builds the report. The sums come from the training data when the user works in training
	 * (X and range Z) and from the real data otherwise; withTraining fills the *Training twins
	 * from the training data as well.
	 */
	public static ZData GenerateZInsideThread(ZKIND kind, boolean articulos, boolean tramos, pDateRange range, double[] codigos, boolean withTraining) {
		ZData z = new ZData();
		// These constant flags and the Yes/No strings below are set for every kind, before any
		// query runs.
		z.BetType = "multiple";
		Filter f = new Filter(kind, range, codigos);

		FillEmpresa(z);
		z.imprimir_lineas_articulos = articulos ? "Yes" : "No";
		z.imprimir_tramos = tramos ? "Yes" : "No";
		z.imprimir_ticketsdescartados = "Yes";
		z.imprimir_lineasdescartadas = "Yes";
		z.ISTIPENABLED = pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_ACTIVATED"), "S") ? "Yes" : "No";
		z.ISTRAINING = cCore._TrainingUsuario ? "Yes" : "No";
		z.ISNOTTRAINING = cCore._TrainingUsuario ? "No" : "Yes";
		z.INCLUDETRAINING = withTraining ? "Yes" : "No";
		z.ZVERSION = "2";

		// For ClosedZ the numbers are joined for display. For example, {3, 4} gives "3, 4", with
		// fractions truncated by the int cast.
		if (kind == ZKIND.ClosedZ) {
			StringBuilder sb = new StringBuilder();
			for (double c : codigos) {
				if (sb.length() > 0) sb.append(", ");
				sb.append((int) c);
			}
			z.CODIGO_Z = sb.toString();
			if (codigos.length == 1) {
				// With a single number, the stored range of that closed Z replaces the one passed
				// in, so callers may pass an empty range. With several numbers, the given range is
				// used for the dates.
				pDateRange zr = GetZReportDateRange(codigos[0]);
				if (zr != null && zr.FromDate != null) range = zr;
			}
		}
		// AllDates or a missing end falls to the else branch, which labels the report with today's
		// date and Z day.
		if (range != null && !range.AllDates && range.FromDate != null && range.ToDate != null) {
			z.FROMDATE = pBasics.getFieldFromDate(range.FromDate);
			z.TODATE = pBasics.getFieldFromDate(range.ToDate);
			// REFDATE is the Z day of the range start. A range from D 06:00 with a 06:00 start
			// gives D.
			z.REFDATE = ZDayOf(range.FromDate);
			z.Fecha = pBasics.getStringFromDate(range.FromDate) + " - " + pBasics.getStringFromDate(range.ToDate);
		} else {
			z.REFDATE = ZDayOf(new Date());
			z.Fecha = pBasics.getStringFromDate(new Date());
		}
		z.FechaInforme = pBasics.getStringFromDate(new Date()) + " " + pBasics.getStringFromTime(new Date());

		// The primary connection fills the real lists first. With withTraining, the training
		// connection then fills only the *Training twins with the same filter.
		Fill(z, PrimaryConnection(kind), f, articulos, tramos, false);
		if (withTraining)
			Fill(z, "training", f, articulos, tramos, true);
		return z;
	}

	private static String PrimaryConnection(ZKIND kind) {
		// Closed Z reports always read "main", since those reports are stored there; X and range Z
		// follow the user's training mode.
		return (kind != ZKIND.ClosedZ && cCore._TrainingUsuario) ? "training" : "main";
	}

	/** The tickets a report takes, as a condition on CABT plus its arguments. */
	private static class Filter {
		/**
		 * Holds the condition starting with " and " so it can be appended directly after any WHERE
		 * clause below.
		 */
		String sql = "";
		/**
		 * Collects one argument per placeholder in sql, in the order the placeholders appear.
		 */
		ArrayList<String> a = new ArrayList<String>();

		Filter(ZKIND kind, pDateRange range, double[] codigos) {
			// ClosedZ ignores the range entirely. For example, {3, 4} gives " and CABT.ReportZ in
			// (?, ?)" with the arguments "3" and "4".
			if (kind == ZKIND.ClosedZ) {
				StringBuilder in = new StringBuilder();
				for (double c : codigos) {
					if (in.length() > 0) in.append(", ");
					in.append("?");
					a.add(String.valueOf((int) c));
				}
				sql += " and CABT.ReportZ in (" + in + ")";
				return;
			}
			// X adds the unmarked test. ZNormal adds none, so with no usable range it takes every
			// charged ticket.
			if (kind == ZKIND.X)
				sql += " and (CABT.ReportZ is null or CABT.ReportZ = 0)";
			if (range != null && !range.AllDates && range.FromDate != null && range.ToDate != null) {
				sql += " and CABT.FechaCobro >= ? and CABT.FechaCobro <= ?";
				a.add(pBasics.getFieldFromDate(range.FromDate));
				a.add(pBasics.getFieldFromDate(range.ToDate));
			}
		}

		String[] args() {
			return a.toArray(new String[a.size()]);
		}

		/**
		 * The extra values go after the filter's own arguments. Callers must therefore put their
		 * extra placeholders after f.sql in the SQL, as the seller and hour queries do.
		 */
		String[] args(String... more) {
			ArrayList<String> all = new ArrayList<String>(a);
			for (String m : more) all.add(m);
			return all.toArray(new String[all.size()]);
		}
	}

	private static float F(ContentValues row, String key) {
		// A null column, such as the sum over no rows, reads as 0.
		Float v = row.getAsFloat(key);
		return v == null ? 0F : v;
	}

	private static float Round(float v) {
		// Rounds to the currency's decimals. With 2 decimals the factor is 10^2 = 100.
		return cCore.round(v, cCore.pow(10.0D, (double) cCore.currencyDecimals));
	}

	private static void FillEmpresa(ZData z) {
		// Only the first company row is used. If none exists, the company and header fields keep
		// their defaults.
		ContentValues e = cTicket.QueryFirst("main", "SELECT * FROM t0_Empresa");
		if (e == null)
			return;
		z.Logotipo = e.getAsByteArray("Imagen");
		// A company without an image gets "No", which tells the template not to load a logo.
		z.cargar_logotipo = z.Logotipo != null ? "Yes" : "No";
		if (pBasics.isEquals(e.getAsString("UsaCabeceraLibre"), "S")) {
			z.ISCABECERALIBRE = "Yes";
			z.ISNOTCABECERALIBRE = "No";
			// The free header text is split into lines, and each line is added as a header line.
			for (String cs : pBasics.StringToArrayList(e.getAsString("CabeceraLibre")))
				z.AddCabecera(cs);
		} else {
			z.ISCABECERALIBRE = "No";
			z.ISNOTCABECERALIBRE = "Yes";
		}
		z.NombreFiscal = e.getAsString("NombreFiscal");
		z.NombreEmpresa = e.getAsString("NombreComercial");
		z.Direccion = e.getAsString("Direccion");
		z.Poblacion = e.getAsString("Poblacion");
		z.CPostal = e.getAsString("CPostal");
		z.Provincia = e.getAsString("Provincia");
		z.Telefono = e.getAsString("Telefono");
		z.Fax = e.getAsString("Fax");
		z.Email = e.getAsString("Email");
		z.NIF = e.getAsString("NIF");
	}

	/** Fills the real lists, or with training the *Training twins, from one connection. */
	private static void Fill(ZData z, String con, Filter f, boolean articulos, boolean tramos, boolean training) {
		// The shared condition restricts every section to charged tickets ('A') that pass the
		// filter.
		final String cab = "from td_CabecerasTicket CABT where CABT.Estado = 'A'" + f.sql;
		// Collections in state D, G or U are left out of the payment sums.
		final String joinCob = "from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A'"
				+ " and (COBT.Estado <> 'D' and COBT.Estado <> 'G' and COBT.Estado <> 'U')" + f.sql;
		final String joinLin = "from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D'" + f.sql;

		// Total and ticket counts (NS normal sales, NR refunds).
		float total = 0F;
		for (ContentValues r : cTicket.Query(con, "select CABT.Importe \"IMP\", CABT.Tipo \"TIPO\" " + cab, f.args())) {
			float imp = F(r, "IMP");
			total += imp;
			if (!training) {
				// A ticket of type "A" or with a negative amount counts as a refund. The NS/NR
				// counts are filled only for the real data.
				if (pBasics.isEquals(r.getAsString("TIPO"), "A") || imp < 0) {
					z.NR_COUNT++;
					z.NR_TOTAL += imp;
				} else {
					z.NS_COUNT++;
					z.NS_TOTAL += imp;
				}
			}
		}
		// The total is rounded once, after summing, rather than per ticket.
		if (training) z.totalTraining = Round(total); else z.total = Round(total);

		// Payment methods: tips ("P") go to Tips, the rest to Medios; fees ("F") and cash
		// discounts ("D") are listed apart as well.
		for (ContentValues r : cTicket.Query(con, "select COBT.MedioPago \"MEDIO\", sum(COBT.Importe) \"IMP\", count(*) \"UNI\" " + joinCob + " group by COBT.MedioPago order by COBT.MedioPago asc", f.args())) {
			String medio = r.getAsString("MEDIO");
			String tipo = cTicket.getTipoMedio(medio);
			ZData.ZEntData d = z.new ZEntData();
			d.codigo = medio;
			String nombre = cTicket.GetNombreMedioPagoByCodigo(medio);
			d.medio_pago = pBasics.isNotNullAndEmpty(nombre) ? nombre : medio;
			d.importe = F(r, "IMP");
			d.unidades = F(r, "UNI");
			// Tips go only to the tip lists; the continue keeps them out of the payment methods
			// and of the net figures.
			if (pBasics.isEquals(tipo, "P")) {
				if (training) { z.AddTipsTraining(d); z.tipamounttraining += d.importe; z.tipunitstraining += d.unidades; }
				else { z.AddTips(d); z.tipamount += d.importe; z.tipunits += d.unidades; }
				continue;
			}
			// Fees and cash discounts appear in the payment method list and also in their own
			// list, so they are counted in both places.
			if (training) z.AddMediosTraining(d); else z.AddMedios(d);
			if (pBasics.isEquals(tipo, "F")) {
				if (training) { z.AddFeesTraining(d); z.feeamounttraining += d.importe; z.feeunitstraining += d.unidades; }
				else { z.AddFees(d); z.feeamount += d.importe; z.feeunits += d.unidades; }
			} else if (pBasics.isEquals(tipo, "D")) {
				if (training) { z.AddCashDiscountsTraining(d); z.cashdiscountamounttraining += d.importe; z.cashdiscountunitstraining += d.unidades; }
				else { z.AddCashDiscounts(d); z.cashdiscountamount += d.importe; z.cashdiscountunits += d.unidades; }
			}
		}

		// Articles.
		if (articulos) {
			// Article names fall back to the code when the master data has no name.
			for (ContentValues r : cTicket.Query(con, "select LINT.Articulo \"ARTICULO\", sum(LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" " + joinLin + " group by LINT.Articulo order by LINT.Articulo asc", f.args())) {
				ZData.ZArtData a = z.new ZArtData();
				a.codigo = r.getAsString("ARTICULO");
				String nombre = cTicket.GetNombreArticulo(a.codigo);
				a.articulo = pBasics.isNotNullAndEmpty(nombre) ? nombre : a.codigo;
				a.unidades = F(r, "UNI");
				a.importe = Round(F(r, "IMP"));
				if (training) z.AddArticulosTraining(a); else z.AddArticulos(a);
			}
		}

		// Families, through each article's family in the master data.
		for (ContentValues r : cTicket.Query(con, "select LINT.Articulo \"ARTICULO\", sum(LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" " + joinLin + " group by LINT.Articulo order by LINT.Articulo asc", f.args())) {
			ContentValues art = cTicket.GetArticuloByCodigo(r.getAsString("ARTICULO"));
			// Articles missing from the master data, or with no family, are left out of the family
			// totals.
			if (art == null || !pBasics.isNotNullAndEmpty(art.getAsString("Familia")))
				continue;
			String codFam = art.getAsString("Familia");
			ZData.ZFamData fam = training ? z.CreateFamiliaTraining(codFam) : z.CreateFamilia(codFam);
			fam.codigo = codFam;
			String nombre = cTicket.GetNombreFamilia(codFam);
			fam.familia = pBasics.isNotNullAndEmpty(nombre) ? nombre : codFam;
			// Each article's units and amount are added to what the family entry already holds, so
			// all articles of one family sum into it.
			fam.unidades = fam.unidades + F(r, "UNI");
			fam.importe = Round(fam.importe + F(r, "IMP"));
		}

		// Sellers, with their tickets and payment methods.
		for (ContentValues r : cTicket.Query(con, "select CABT.UsuarioCobro \"USUARIO\", sum(CABT.Importe) \"IMP\", count(*) \"NUM\" " + cab + " group by CABT.UsuarioCobro order by CABT.UsuarioCobro asc", f.args())) {
			String usuario = r.getAsString("USUARIO");
			ZData.ZVenData v = z.new ZVenData();
			v.codigovendedor = usuario;
			String nombre = cTicket.getNombreUsuario(usuario);
			v.vendedor = pBasics.isNotNullAndEmpty(nombre) ? nombre : (usuario == null ? "" : usuario);
			v.importe = Round(F(r, "IMP"));
			v.tickets = F(r, "NUM");
			// tickets with no charging user count under a seller with no code
			String byUser = usuario == null ? " and CABT.UsuarioCobro is null" : " and CABT.UsuarioCobro = ?";
			for (ContentValues m : cTicket.Query(con, "select COBT.MedioPago \"MEDIO\", sum(COBT.Importe) \"IMP\", count(*) \"UNI\" " + joinCob + byUser + " group by COBT.MedioPago order by COBT.MedioPago asc", usuario == null ? f.args() : f.args(usuario))) {
				ZData.ZEntData d = z.new ZEntData();
				d.codigo = m.getAsString("MEDIO");
				String nm = cTicket.GetNombreMedioPagoByCodigo(d.codigo);
				d.medio_pago = pBasics.isNotNullAndEmpty(nm) ? nm : d.codigo;
				d.importe = F(m, "IMP");
				d.unidades = F(m, "UNI");
				// As for the totals, tip-type methods go to the seller's tips and are kept out of
				// its payment methods.
				if (pBasics.isEquals(cTicket.getTipoMedio(d.codigo), "P")) {
					v.AddTips(d);
					v.tipammount += d.importe;
					v.tipunits += d.unidades;
				} else {
					v.AddMedios(d);
				}
			}
			if (training) z.AddVendedoresTraining(v); else z.AddVendedores(v);
		}

		// Taxes.
		for (ContentValues r : cTicket.Query(con, "select IMPT.Impuesto \"IMPUESTO\", sum(IMPT.BaseCalculo) \"BASE\", sum(IMPT.ImporteCuota)+sum(IMPT.ImporteRecargo) \"CUOTA\" "
				+ "from td_ImpuestosTicket IMPT, td_CabecerasTicket CABT where CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja and CABT.Estado = 'A'" + f.sql
				+ " group by IMPT.Impuesto order by IMPT.Impuesto asc", f.args())) {
			ZData.ZImpData i = z.new ZImpData();
			i.codigo_impuesto = r.getAsString("IMPUESTO");
			ContentValues imp = cTicket.GetImpuestoByCodigo(i.codigo_impuesto);
			// When the tax is missing from the master data, or has no rate, the code stands in for
			// the percentage and the name stays unset.
			if (imp != null && imp.getAsFloat("PorImpuesto") != null) {
				i.porcentaje = cCore.percentFormat.format(imp.getAsFloat("PorImpuesto")) + "%";
				i.nombre_impuesto = imp.getAsString("Nombre");
			} else {
				i.porcentaje = i.codigo_impuesto;
			}
			i.base_imponible = Round(F(r, "BASE"));
			i.cuota_impuesto = Round(F(r, "CUOTA"));
			if (training) z.AddImpsTraining(i); else z.AddImps(i);
		}

		// Ranges of ticket numbers per till.
		for (ContentValues r : cTicket.Query(con, "select CABT.Caja \"CAJA\", min(CABT.Codigo) \"DE\", max(CABT.Codigo) \"A\", min(CABT.FechaCobro) \"DEF\", max(CABT.FechaCobro) \"AF\", count(*) \"NUM\", sum(CABT.Importe) \"IMP\" "
				+ cab + " group by CABT.Caja order by CABT.Caja asc", f.args())) {
			String caja = r.getAsString("CAJA");
			ZData.ZRangosData rg = training ? z.CreateRangosTrainingPorSerieCaja(caja, caja) : z.CreateRangosPorSerieCaja(caja, caja);
			rg.denumero = r.getAsString("DE");
			rg.anumero = r.getAsString("A");
			rg.defechafield = r.getAsString("DEF");
			rg.afechafield = r.getAsString("AF");
			rg.defecha = pBasics.getStringFromDate(pBasics.getDateFromField(rg.defechafield));
			rg.afecha = pBasics.getStringFromDate(pBasics.getDateFromField(rg.afechafield));
			rg.numtickets = F(r, "NUM");
			rg.imptickets = Round(F(r, "IMP"));
		}

		// Hourly slots, starting at the hour the Z day starts.
		if (tramos) {
			int desp = GetTimeDisplacement();
			for (int x = 0; x < 24; x++) {
				// The slots wrap around midnight. With a start of 06 they run 06, 07 … 23, 00 …
				// 05.
				int hora = (x + desp) % 24;
				String hh = String.format("%02d", hora);
				// Characters 9 and 10 of the yyyyMMddHHmmss charge field are the hour, so each
				// slot counts tickets charged in that hour.
				ContentValues r = cTicket.QueryFirst(con, "select count(*) \"NUM\", sum(CABT.Importe) \"IMP\" " + cab + " and substr(CABT.FechaCobro,9,2) = ?", f.args(hh));
				ZData.ZTramData t = z.new ZTramData();
				t.tramo = hh + ":00 - " + hh + ":59";
				t.unidades = r == null ? 0F : F(r, "NUM");
				t.importe = r == null ? 0F : Round(F(r, "IMP"));
				if (training) z.AddTramosTraining(t); else z.AddTramos(t);
			}
		}

		// Discarded tickets.
		String discarded = "from td_CabecerasTicket CABT where CABT.Estado = 'D' and CABT.UsuarioCobro is not null" + f.sql;
		// The list is ordered by charge time, newest first. Counts and totals are kept only for
		// the real data.
		for (ContentValues r : cTicket.Query(con, "select * " + discarded + " order by CABT.FechaCobro desc", f.args())) {
			ZData.ZTicketDescartadoData t = z.new ZTicketDescartadoData();
			String nombre = cTicket.getNombreUsuario(r.getAsString("UsuarioCobro"));
			t.usuario = nombre == null ? "" : nombre;
			t.caja = r.getAsString("Caja");
			// The ticket number is read as a float and formatted with dFormat, so the text follows
			// that format.
			t.ticket = cCore.dFormat.format(F(r, "Codigo"));
			t.fechafield = r.getAsString("FechaCobro");
			Date d = pBasics.getDateFromField(t.fechafield);
			t.fecha = d == null ? "" : pBasics.getStringFromDate(d);
			t.total = F(r, "Importe");
			if (training) {
				z.AddTicketDescartadoTraining(t);
			} else {
				z.AddTicketDescartado(t);
				z.TICKETS_ANULADOS_COUNT++;
				z.TICKETS_ANULADOS_TOTAL += t.total;
			}
		}

		// Discarded lines of charged tickets.
		for (ContentValues r : cTicket.Query(con, "select LINT.*, CABT.FechaCobro \"FECHACOBRO\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado = 'D'" + f.sql, f.args())) {
			ZData.ZLineaDescartadaData l = z.new ZLineaDescartadaData();
			l.caja = r.getAsString("CodigoCaja");
			l.ticket = cCore.dFormat.format(F(r, "CodigoTicket"));
			String nombre = cTicket.getNombreUsuario(r.getAsString("UsuarioDescarte"));
			l.usuario = nombre == null ? "" : nombre;
			// When the line has no discard time, the ticket's charge time is used in its place.
			l.fechafield = pBasics.isNotNullAndEmpty(r.getAsString("FechaDescarte")) ? r.getAsString("FechaDescarte") : r.getAsString("FECHACOBRO");
			Date d = pBasics.getDateFromField(l.fechafield);
			l.fecha = d == null ? "" : pBasics.getStringFromDate(d);
			// The line's stored name is preferred, with the article code as the fallback.
			l.articulo = pBasics.isNotNullAndEmpty(r.getAsString("Nombre")) ? r.getAsString("Nombre") : r.getAsString("Articulo");
			l.unidades = F(r, "Unidades");
			l.total = F(r, "ImporteTotal");
			if (training) {
				z.AddLineaDescartadaTraining(l);
			} else {
				z.AddLineaDescartada(l);
				z.LINEAS_ANULADAS_COUNT++;
				z.LINEAS_ANULADAS_TOTAL += l.total;
			}
		}

		// Discounts.
		for (ContentValues r : cTicket.Query(con, "select DTOT.Descuento \"DESCUENTO\", count(*) \"NUM\", sum(DTOT.Importe) \"IMP\" from td_DescuentosTicket DTOT, td_CabecerasTicket CABT where CABT.Codigo = DTOT.CodigoTicket and CABT.Caja = DTOT.CodigoCaja and CABT.Estado = 'A'" + f.sql + " group by DTOT.Descuento", f.args())) {
			String codigo = r.getAsString("DESCUENTO");
			// Each group is added to the discount list of the side being filled.
			ZData.ZDtoData d = training ? z.AddDescuentosTrainingPorDescuento(codigo) : z.AddDescuentosPorDescuento(codigo);
			d.codigo_descuento = codigo;
			ContentValues dto = cTicket.GetDescuentoByCodigo(codigo);
			// The discount's master name is used when present; otherwise the code is shown.
			d.nombre_descuento = dto != null && dto.getAsString("Nombre") != null ? dto.getAsString("Nombre") : codigo;
			d.unidades_descuento = F(r, "NUM");
			d.importe_descuento = Round(F(r, "IMP"));
			if (training) {
				// The grand totals use the rounded amounts, so they match the sum of the listed
				// lines.
				z.TOTAL_NUMERO_DESCUENTOS_TRAINING += d.unidades_descuento;
				z.TOTAL_IMPORTE_DESCUENTOS_TRAINING += d.importe_descuento;
			} else {
				z.TOTAL_NUMERO_DESCUENTOS += d.unidades_descuento;
				z.TOTAL_IMPORTE_DESCUENTOS += d.importe_descuento;
			}
		}
	}

	// -------------------------------------------------------------------------------------------
	// Cloud
	// -------------------------------------------------------------------------------------------

	private static boolean QueueZReport(int codigo, boolean notify, boolean inBackground) {
		try {
			// The report stored when the Z was closed is preferred, so the cloud gets the figures
			// as they stood at closing.
			ContentValues row = GetZReport(codigo);
			ZData z = null;
			if (row != null && pBasics.isNotNullAndEmpty(row.getAsString("Generated")))
				z = new GsonBuilder().create().fromJson(row.getAsString("Generated"), ZData.class);
			if (z == null)
				z = GenerateZInsideThread(ZKIND.ClosedZ, true, true, new pDateRange(), codigo, true);
			// The logo is cleared on both paths, keeping images out of the queued JSON.
			z.Logotipo = new byte[0];

			cZDataWithNotification payload = new cZDataWithNotification();
			payload.ZReport = z;
			// The Notify flag travels with the report inside the payload.
			payload.Notify = notify;

			cQueueManager.cQueueElement item = new cQueueManager.cQueueElement();
			item.mItemKind = cQueueManager.ItemKind.zReport;
			item.mOriginID = cCloudCommon.GetSelectedStore();
			item.mPriority = 50;
			// The Z number is filled into the translated ZREPORT_ANNOTATION text to form the
			// item's description.
			item.mDescription = String.format(psCommon.getMasterLanguageString("ZREPORT_ANNOTATION"), String.valueOf(codigo));
			item.mItemData = new Gson().toJson(payload, cZDataWithNotification.class);
			cQueueManager.addElement(item, inBackground);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Queues the given closed Z reports for the cloud; the callback says whether all were queued. */
	public static void SendRangeZReportsToCloud(Integer[] codigos, boolean notify, OnReportsQueued callback) {
		boolean ok = true;
		if (codigos != null)
			for (Integer c : codigos)
				if (c != null)
					ok &= QueueZReport(c, notify, false);
		if (callback != null) callback.onCompleted(ok);
	}

	/**
	 * Queues every closed Z report for the cloud, telling each one to the callback; with
	 * inBackground each is stored in the queue on its own thread.
	 */
	public static void SendAllZReportsToCloud(boolean notify, boolean inBackground, OnCloseAllReports callback) {
		ArrayList<String> sent = new ArrayList<String>();
		ArrayList<Integer> numbers = new ArrayList<Integer>();
		// Every closed Z in state 'A' is sent, including reports already sent before.
		for (ContentValues row : cTicket.Query("main", "SELECT Codigo_Z FROM td_InformesZ where Estado_Z = 'A' order by Codigo_Z")) {
			Integer codigo = row.getAsInteger("Codigo_Z");
			if (codigo == null)
				continue;
			// onClosing is reused to report the number about to be queued. The lists passed to
			// onCompleted hold only the reports queued without error.
			if (callback != null) callback.onClosing(String.valueOf(codigo));
			if (QueueZReport(codigo, notify, inBackground)) {
				sent.add(String.valueOf(codigo));
				numbers.add(codigo);
			}
		}
		if (callback != null) callback.onCompleted(sent, numbers);
	}

	/** Queues the current X report (the sales no Z holds yet) for the cloud. */
	public static void SendXReportToCloud() {
		try {
			pDateRange all = new pDateRange();
			// AllDates removes the date condition, so the X covers every charged ticket not yet in
			// a Z.
			all.AllDates = true;
			// withTraining false leaves out the training figures. The X reads training data only
			// when the user is in training mode.
			ZData x = GenerateZInsideThread(ZKIND.X, true, true, all, 0, false);
			x.Logotipo = new byte[0];

			cQueueManager.cQueueElement item = new cQueueManager.cQueueElement();
			item.mItemKind = cQueueManager.ItemKind.xReport;
			item.mOriginID = cCloudCommon.GetSelectedStore();
			item.mPriority = 50;
			item.mDescription = psCommon.getMasterLanguageString("XREPORT_ANNOTATION");
			// mOnlyOne is set only for the X report, not for the Z reports.
			item.mOnlyOne = true;
			item.mItemData = new Gson().toJson(x, ZData.class);
			cQueueManager.addElement(item, true);
		} catch (Exception e) {
			// Failures are printed only; callers get no result from this method.
			e.printStackTrace();
		}
	}
}
