package com.zenvatix.siobase.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Project-wide static helpers of the siobase layer: null-safe string tests, SQL quoting, the text
 * form dates take in the database, display formatters, screen metrics, device-model probes, enum
 * converters for the device tables and cursor helpers. Never instantiated.
 */
public final class pBasics {

    private pBasics() {
    }

    //region Null-safe string tests

    /**
     * Two nulls are equal, a null never equals a non-null, otherwise equals() decides. Use
     * isNotNullAndEquals when a null must not match.
     */
    public static boolean isEquals(String a, String b) {
        if (a == null) return b == null;
        return a.equals(b);
    }

    public static boolean isEquals(Integer a, Integer b) {
        if (a == null) return b == null;
        return a.equals(b);
    }

    public static boolean isEqualsIgnoreCase(String a, String b) {
        if (a == null) return b == null;
        return a.equalsIgnoreCase(b);
    }

    public static boolean isNotNull(String value) {
        return value != null;
    }

    /** False for null and for "", true otherwise (a blank " " passes). */
    public static boolean isNotNullAndEmpty(String value) {
        return value != null && value.length() > 0;
    }

    /** As isNotNullAndEmpty, but a value made only of blanks is also rejected. */
    public static boolean isNotNullAndEmptyTRIM(String value) {
        return value != null && value.trim().length() > 0;
    }

    /** Unlike isEquals, a null first value never matches, not even another null. */
    public static boolean isNotNullAndEquals(String a, String b) {
        return a != null && a.equals(b);
    }

    //endregion

    //region SQL quoting and text helpers

    /**
     * Makes a value safe to place between single quotes in SQL by doubling every quote, so
     * O'Neil becomes O''Neil. A null value gives "".
     */
    public static String Normalize(String value) {
        if (value == null) return "";
        return value.replace("'", "''");
    }

    /**
     * Normalize for the exported SQL scripts: the value is first cut to maxlen characters (a
     * maxlen below 1 keeps it whole), the quotes are doubled and every line break becomes the two
     * characters \n, so each value stays on one script line (the demo loader turns \n back).
     */
    public static String NormalizeAndEnter(String value, int maxlen) {
        if (value == null) return "";
        String result = value;
        if (maxlen > 0 && result.length() > maxlen) result = result.substring(0, maxlen);
        result = Normalize(result);
        result = result.replace("\r\n", "\\n").replace("\n", "\\n").replace("\r", "\\n");
        return result;
    }

    /**
     * Till codes are kept as two digits: "5" and "005" give "05"; a non-numeric code is only
     * trimmed, and an empty one gives defaultCaja.
     */
    public static String normalizeCaja(String caja, String defaultCaja) {
        if (caja == null || caja.trim().length() == 0) return defaultCaja;
        String c = caja.trim();
        try {
            int n = Integer.parseInt(c);
            if (n >= 0) return String.format(Locale.ROOT, "%02d", n);
        } catch (NumberFormatException e) {
            // not numeric: kept as typed
        }
        return c;
    }

    /** As normalizeCaja(String, String); an empty code stays "". */
    public static String normalizeCaja(String caja) {
        return normalizeCaja(caja, "");
    }

    /** Adds blanks on the right up to length characters; a longer text is not cut. */
    public static String padRight(String text, int length) {
        StringBuilder sb = new StringBuilder(text == null ? "" : text);
        while (sb.length() < length) sb.append(' ');
        return sb.toString();
    }

    /** Adds blanks on the left up to length characters; a longer text is not cut. */
    public static String padLeft(String text, int length) {
        StringBuilder sb = new StringBuilder(text == null ? "" : text);
        while (sb.length() < length) sb.insert(0, ' ');
        return sb.toString();
    }

    public static String capitalizeFirstLetter(String text) {
        if (text == null || text.length() == 0) return text;
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /** Splits a multi-line text into its lines (CRLF, LF or CR); null gives an empty list. */
    public static ArrayList<String> StringToArrayList(String text) {
        ArrayList<String> result = new ArrayList<String>();
        if (text == null) return result;
        String[] lines = text.split("\r\n|\n|\r", -1);
        int count = lines.length;
        // a trailing line break does not add an empty last line
        if (count > 0 && lines[count - 1].length() == 0) count--;
        for (int i = 0; i < count; i++) result.add(lines[i]);
        return result;
    }

    /**
     * Block number block of blockSize elements: block 0 is elements 0..blockSize-1, block 1 the
     * next ones, and the last block may be shorter.
     */
    public static String[] getSubArray(String[] array, int block, int blockSize) {
        if (array == null) return new String[0];
        int from = Math.min(block * blockSize, array.length);
        int to = Math.min(from + blockSize, array.length);
        String[] result = new String[to - from];
        System.arraycopy(array, from, result, 0, to - from);
        return result;
    }

    /**
     * Text for a customer display with only plain characters: accents and other marks are
     * removed (á becomes a, ñ becomes n) and the euro sign is written EUR. Null gives "".
     */
    public static String vfdString(String text) {
        if (text == null) return "";
        String result = java.text.Normalizer.normalize(text, java.text.Normalizer.Form.NFD);
        result = result.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        return result.replace("\u20AC", "EUR");
    }

    /**
     * Text for a display that is sent in the region's code page: letters are kept, only the euro
     * sign, which those code pages lack, is written EUR. Null gives "".
     */
    public static String vfdStringIntl(String text) {
        if (text == null) return "";
        return text.replace("\u20AC", "EUR");
    }

    /**
     * Replaces the brand words of the running flavour (the pragma's dictionary) and then the
     * region's terms (pRegionDictionarys) in a text shown to the user.
     */
    public static String debrandString(String text, pPragma pragma, String region) {
        if (text == null) return null;
        String result = text;
        if (pragma != null && pragma.hasDictionaryElements()) {
            for (pPragma.dictionary d : pragma.dictionaries) {
                if (isNotNullAndEmpty(d.origen) && d.destino != null) {
                    result = result.replace(d.origen, d.destino);
                }
            }
        }
        return pRegionDictionarys.FindEntry(result, region);
    }

    //endregion

    //region Bytes and hexadecimal

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** Two lowercase hex digits per byte: {0x1B, 0x40} gives "1b40". */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) return "";
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    /** Inverse of toHexString, read back as text: "414243" gives "ABC". */
    public static String fromHexString(String hex) {
        return new String(hexToBytes(hex), Charset.forName("ISO-8859-1"));
    }

    private static byte[] hexToBytes(String hex) {
        if (hex == null) return new byte[0];
        String h = hex.trim();
        if (h.length() % 2 != 0) h = "0" + h;
        byte[] result = new byte[h.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(h.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }

    /** Joins the arrays in order; a null array counts as empty. */
    public static byte[] concat(byte[]... arrays) {
        int length = 0;
        for (byte[] a : arrays) if (a != null) length += a.length;
        byte[] result = new byte[length];
        int pos = 0;
        for (byte[] a : arrays) {
            if (a != null) {
                System.arraycopy(a, 0, result, pos, a.length);
                pos += a.length;
            }
        }
        return result;
    }

    /** Index of the first occurrence of needle in data, or -1. */
    public static int findArray(byte[] data, byte[] needle) {
        if (data == null || needle == null || needle.length == 0 || needle.length > data.length) return -1;
        for (int i = 0; i <= data.length - needle.length; i++) {
            int j = 0;
            while (j < needle.length && data[i + j] == needle[j]) j++;
            if (j == needle.length) return i;
        }
        return -1;
    }

    /**
     * Device command values are stored as text in the given base. For Base16 the bytes are hex
     * pairs, optionally separated by blanks, commas or semicolons and with a 0x prefix:
     * "1B 40", "1B40" and "0x1B,0x40" all give ESC @.
     */
    public static byte[] TextToByteArrayNoString(String text, pEnum.StringBase base) {
        if (text == null) return new byte[0];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String token : text.trim().split("[\\s,;]+")) {
            if (token.length() == 0) continue;
            if (token.startsWith("0x") || token.startsWith("0X")) token = token.substring(2);
            byte[] b = hexToBytes(token);
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }

    /** As TextToByteArrayNoString, each byte kept as one char (ISO-8859-1) of the result. */
    public static String TextToByteArray(String text, pEnum.StringBase base) {
        return new String(TextToByteArrayNoString(text, base), Charset.forName("ISO-8859-1"));
    }

    //endregion

    //region Numbers

    public static double pow(double a, double b) {
        return Math.pow(a, b);
    }

    /**
     * decimal is the multiplier (10, 100, ...), not a digit count: round(2.345f, 100) gives 2.35.
     * The same rule as cCore.round: a small offset, scaled to the multiplier, lifts values that
     * float arithmetic leaves just under .5.
     */
    public static Float round(Float valor, double decimal) {
        double hack = 0.05d;
        if (decimal > 10.01) hack = 0.005d;
        if (decimal > 100.01) hack = 0.0005d;
        if (decimal > 1000.01) hack = 0.00005d;
        if (decimal > 10000.01) hack = 0.000005d;

        float pow = (float) decimal;

        return Math.round(valor * pow + hack) / pow;
    }

    /** round for doubles, with the same multiplier and offset rule. */
    public static Double roundd(double valor, double decimal) {
        double hack = 0.05d;
        if (decimal > 10.01) hack = 0.005d;
        if (decimal > 100.01) hack = 0.0005d;
        if (decimal > 1000.01) hack = 0.00005d;
        if (decimal > 10000.01) hack = 0.000005d;

        return Math.round(valor * decimal + hack) / decimal;
    }

    /**
     * The double written the way the float prints, so 0.1f gives 0.1 and not 0.10000000149. Null
     * gives 0.
     */
    public static double getFloatAsDouble(Float value) {
        if (value == null) return 0d;
        return Double.parseDouble(value.toString());
    }

    //endregion

    //region Dates

    /**
     * Layout of the date columns (FechaCobro, FechaCreacion, ...): yyyyMMddHHmmss in local time.
     * It sorts in date order as text, and SQL reads substr(field,1,8) as the day, substr(field,5,2)
     * as the month and substr(field,9,2) as the hour.
     */
    private static final String FIELD_FORMAT = "yyyyMMddHHmmss";

    /** Date as stored in the date columns; null gives "". */
    public static String getFieldFromDate(Date date) {
        if (date == null) return "";
        return new SimpleDateFormat(FIELD_FORMAT, Locale.ROOT).format(date);
    }

    /**
     * Inverse of getFieldFromDate. Null, empty or unparsable text (for example only the 8 digits
     * of the day) gives null.
     */
    public static Date getDateFromField(String field) {
        if (!isNotNullAndEmpty(field)) return null;
        try {
            return new SimpleDateFormat(FIELD_FORMAT, Locale.ROOT).parse(field.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** Payment date and time as kept with a ticket payment, in the date-column layout. */
    public static String getTransactionFieldFromDate(Date date) {
        return getFieldFromDate(date);
    }

    /** Date literal for the sioges (SQL Server) scripts: yyyyMMdd HH:mm:ss, read alike in any language. */
    public static String getSiogesFieldFromDate(Date date) {
        if (date == null) return "";
        return new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.ROOT).format(date);
    }

    /** Up to the millisecond, to give files saved one after another distinct names. */
    public static String getIdentifierFromDate(Date date) {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ROOT).format(date);
    }

    /** Compact day, yyyyMMdd. */
    public static String getStrDateFromDate(Date date) {
        return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(date);
    }

    /** dd/MM/yyyy. No date (an open cash part's closing date, shown in its grid) gives "". */
    public static String getStringFromDate(Date date) {
        if (date == null) return "";
        return new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(date);
    }

    /** dd/MM/yy. */
    public static String getShortStringFromDate(Date date) {
        if (date == null) return "";
        return new SimpleDateFormat("dd/MM/yy", Locale.ROOT).format(date);
    }

    /** dd/MM/yyyy. */
    public static String getStringFromDateDDMMYYYY(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(date);
    }

    /** German short date, dd.MM.yy. */
    public static String getStringFromDateDDMMYYGermany(Date date) {
        return new SimpleDateFormat("dd.MM.yy", Locale.ROOT).format(date);
    }

    /** HH:mm. */
    public static String getStringFromTime(Date date) {
        if (date == null) return "";
        return new SimpleDateFormat("HH:mm", Locale.ROOT).format(date);
    }

    /** HH:mm:ss. */
    public static String getStringFromTimeHHMMSS(Date date) {
        return new SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(date);
    }

    /** German time, HH:mm. */
    public static String getStringFromTimeHHMMGermany(Date date) {
        return new SimpleDateFormat("HH:mm", Locale.ROOT).format(date);
    }

    private static Locale getCultureLocale() {
        return psCommon.siodroidLocale != null ? psCommon.siodroidLocale : Locale.getDefault();
    }

    /**
     * Day, month and four-digit year in the order and with the separator of the app's locale:
     * 15/03/2024 in Spain, 03/15/2024 in the USA, 15.03.2024 in Germany.
     */
    public static String getStringFromDateDDMMYYYYCulture(Date date) {
        Locale locale = getCultureLocale();
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, locale);
        if (df instanceof SimpleDateFormat) {
            String pattern = ((SimpleDateFormat) df).toPattern();
            pattern = pattern.replaceAll("y+", "yyyy")
                    .replaceAll("(?<!d)d(?!d)", "dd")
                    .replaceAll("(?<!M)M(?!M)", "MM");
            return new SimpleDateFormat(pattern, locale).format(date);
        }
        return df.format(date);
    }

    /** Hours and minutes as the app's locale writes them (15:30, or 3:30 PM in the USA). */
    public static String getStringFromTimeHHMMCulture(Date date) {
        return DateFormat.getTimeInstance(DateFormat.SHORT, getCultureLocale()).format(date);
    }

    /**
     * RFC 3339 in local time with its offset, e.g. 2024-03-15T10:30:00+01:00. Null gives null.
     */
    public static String getRFC3339FromDateTime(Date date) {
        if (date == null) return null;
        String base = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(date);
        int offsetMinutes = TimeZone.getDefault().getOffset(date.getTime()) / 60000;
        if (offsetMinutes == 0) return base + "Z";
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);
        return base + String.format(Locale.ROOT, "%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }

    /**
     * Reads RFC 3339 text: date, 'T' (or a blank), time with optional fraction and a Z or +hh:mm
     * offset; without an offset the time is taken as local. Unreadable text gives null.
     */
    public static Date getDateFromRFC3339(String text) {
        if (!isNotNullAndEmpty(text)) return null;
        String s = text.trim().replace(' ', 'T');
        TimeZone zone = TimeZone.getDefault();
        if (s.endsWith("Z") || s.endsWith("z")) {
            zone = TimeZone.getTimeZone("UTC");
            s = s.substring(0, s.length() - 1);
        } else if (s.length() > 19) {
            int p = Math.max(s.lastIndexOf('+'), s.lastIndexOf('-'));
            if (p > 18) {
                zone = TimeZone.getTimeZone("GMT" + s.substring(p));
                s = s.substring(0, p);
            }
        }
        int dot = s.indexOf('.');
        int millis = 0;
        if (dot > 0) {
            String frac = (s.substring(dot + 1) + "000").substring(0, 3);
            try {
                millis = Integer.parseInt(frac);
            } catch (NumberFormatException e) {
                return null;
            }
            s = s.substring(0, dot);
        }
        SimpleDateFormat sdf = new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd", Locale.ROOT);
        sdf.setTimeZone(zone);
        try {
            Date d = sdf.parse(s);
            return new Date(d.getTime() + millis);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date CalendarToDate(Calendar calendar) {
        return calendar == null ? null : calendar.getTime();
    }

    public static Calendar DateToCalendar(Date date) {
        if (date == null) return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /** Days of the month; month counts from 0 (Calendar.JANUARY) as in Calendar.set. */
    public static int GetMaxDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    //endregion

    //region Screen metrics and form factor

    /** Screen diagonal in inches; setScreenInches measures it again from the running activity. */
    public static double screenInches = initialScreenInches();

    /** Set false while a combo box reloads its images, so image views do not refresh meanwhile. */
    public static boolean autoRefreshImagenes = true;

    private static double initialScreenInches() {
        try {
            return inchesOf(Resources.getSystem().getDisplayMetrics());
        } catch (Throwable e) {
            return 0d;
        }
    }

    private static double inchesOf(DisplayMetrics dm) {
        double w = dm.widthPixels / (double) dm.xdpi;
        double h = dm.heightPixels / (double) dm.ydpi;
        return Math.sqrt(w * w + h * h);
    }

    private static DisplayMetrics systemMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    /** Metrics of the window area of context (the whole display for real = true). */
    private static DisplayMetrics metricsOf(Context context, boolean real) {
        if (context == null) return systemMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null || wm.getDefaultDisplay() == null) return context.getResources().getDisplayMetrics();
        DisplayMetrics dm = new DisplayMetrics();
        if (real) wm.getDefaultDisplay().getRealMetrics(dm);
        else wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static void setScreenInches(Activity activity) {
        screenInches = getScreenInches(activity);
    }

    public static double getScreenInches(Context context) {
        return inchesOf(metricsOf(context, true));
    }

    public static float getScreenWidthInches(Context context) {
        DisplayMetrics dm = metricsOf(context, true);
        return dm.widthPixels / dm.xdpi;
    }

    public static float getScreenHeightInches(Context context) {
        DisplayMetrics dm = metricsOf(context, true);
        return dm.heightPixels / dm.ydpi;
    }

    /** Width in pixels of the display. */
    public static int getScreenWidth() {
        return systemMetrics().widthPixels;
    }

    public static int getScreenWidth(Context context) {
        return metricsOf(context, false).widthPixels;
    }

    /** Height in pixels of the display. */
    public static int getScreenHeight() {
        return systemMetrics().heightPixels;
    }

    public static int getScreenHeight(Context context) {
        return metricsOf(context, false).heightPixels;
    }

    /** dp to pixels: 10 dp at density 2.0 gives 20. */
    public static int DPtoPixels(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, systemMetrics()));
    }

    /** dp to pixels, as DPtoPixels. */
    public static int DPixelsPto(int dp) {
        return DPtoPixels(dp);
    }

    public static int dpToPx(Context context, int dp) {
        DisplayMetrics dm = context != null ? context.getResources().getDisplayMetrics() : systemMetrics();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm));
    }

    /** value in the given TypedValue unit (COMPLEX_UNIT_IN, ...) converted to pixels. */
    public static float convertDimmension(int unit, float value) {
        return TypedValue.applyDimension(unit, value, systemMetrics());
    }

    /** Width in pixels of inches inches, never wider than the screen. */
    public static int setMaxWidthInDP(int inches) {
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN, inches, systemMetrics()));
        return Math.min(px, getScreenWidth());
    }

    /** Width in dp of inches inches, never wider than the screen (DPixelsPto turns it into pixels). */
    public static int setMaxWidthInInches(double inches) {
        DisplayMetrics dm = systemMetrics();
        double px = Math.min(inches * dm.xdpi, dm.widthPixels);
        return (int) (px / dm.density);
    }

    /** Grid buttons are never lower than psCommon.GLOBAL_MIN_BUTTON_HEIGHT dp. */
    public static int NormalizeHeight(int height) {
        return Math.max(height, DPtoPixels(psCommon.GLOBAL_MIN_BUTTON_HEIGHT));
    }

    /** Height in pixels of the action bar of the app's theme, 56 dp when the theme has none. */
    public static int getActionBarHeight() {
        Context context = psCommon.context;
        if (context != null) {
            TypedValue tv = new TypedValue();
            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
            }
        }
        return DPtoPixels(56);
    }

    /** Caption heights below 48 dp are raised to 48 dp so the caption text fits. */
    public static int getCaptionNormalizedSize(int height) {
        return Math.max(height, DPtoPixels(48));
    }

    public static boolean isPlus5Inch() {
        return screenInches >= 5;
    }

    public static boolean isPlus6Inch() {
        return screenInches >= 6;
    }

    public static boolean isPlus7Inch() {
        return screenInches >= 7;
    }

    public static boolean isPlus8Inch() {
        return screenInches >= 8;
    }

    public static boolean isPlus12Inch() {
        return screenInches >= 12;
    }

    /** Tablet screens (7 inches or more) get the full layouts; smaller ones the compact ones. */
    public static boolean IsFullSize() {
        return isPlus7Inch();
    }

    /** A kiosk on a small screen (below 15 inches) rather than a floor-standing one. */
    public static boolean isPlusMiniKiosk() {
        return screenInches < 15;
    }

    /** Android 3.0 (API 11) or later. */
    public static boolean isPlus30() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** Android 4.0 (API 14) or later. */
    public static boolean isPlus40() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Orientation from the configuration; when it is undefined, from the display size. Square
     * counts as portrait.
     */
    public static boolean IsDisplayPortrait() {
        Resources res = psCommon.context != null ? psCommon.context.getResources() : Resources.getSystem();
        int orientation = res.getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) return true;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) return false;
        DisplayMetrics dm = res.getDisplayMetrics();
        return dm.widthPixels <= dm.heightPixels;
    }

    /** A screen mounted upright (a portrait kiosk), or the emulator set to act as one. */
    public static boolean isForcedPortrait() {
        if (psCommon.IS_EMULATOR_KIOSK_PORTRAIT) return true;
        DisplayMetrics dm = metricsOf(psCommon.context, true);
        return dm.heightPixels > dm.widthPixels;
    }

    public static boolean isForcedLandscape() {
        if (psCommon.IS_EMULATOR_KIOSK_PORTRAIT) return false;
        DisplayMetrics dm = metricsOf(psCommon.context, true);
        return dm.widthPixels > dm.heightPixels;
    }

    /** Windows and dialogs are shown full screen (psCommon.isFullScreen). */
    public static boolean forceFullScreen() {
        return psCommon.isFullScreen;
    }

    /** Hides the navigation and status bars over layout (launcher builds), they come back on a swipe. */
    public static void hideLowerBar(Activity activity, RelativeLayout layout) {
        View view = layout != null ? layout : activity.getWindow().getDecorView();
        view.setSystemUiVisibility(view.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    //endregion

    //region Views

    public static LayoutInflater GetLayoutInflater(Context context) {
        return LayoutInflater.from(context);
    }

    public static void HideKeyboard(Dialog dialog) {
        if (dialog == null || dialog.getWindow() == null) return;
        View view = dialog.getCurrentFocus();
        if (view == null) view = dialog.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /** View ids for API levels below 17 (View.generateViewId): never 0 and outside the aapt range. */
    public static int generateViewId() {
        for (;;) {
            final int result = sNextGeneratedId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1;
            if (sNextGeneratedId.compareAndSet(result, newValue)) return result;
        }
    }

    /** A darker shade (80 % of each channel, alpha kept), for borders and pressed states. */
    public static int GetDarkerColor(int color) {
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) * 0.8f),
                (int) (Color.green(color) * 0.8f),
                (int) (Color.blue(color) * 0.8f));
    }

    public static Bitmap getBitmapFromPicture(Picture picture) {
        if (picture == null) return null;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, picture.getWidth()), Math.max(1, picture.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawPicture(picture);
        return bitmap;
    }

    /** PNG bytes of the bitmap, as stored in the Imagen columns. */
    public static byte[] getBytesFromImage(Bitmap bitmap) {
        if (bitmap == null) return null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /** PNG bytes of the drawable drawn at its own size. */
    public static byte[] getBytesFromDrawable(Drawable drawable) {
        if (drawable == null) return null;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return getBytesFromImage(((BitmapDrawable) drawable).getBitmap());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return getBytesFromImage(bitmap);
    }

    //endregion

    //region Application and languages

    public static final String ARABIAN_LANGUAGE = "ar";
    public static final String ARABIAN_COUNTRY = "AE";

    public static String GetPackageName() {
        return psCommon.context != null ? psCommon.context.getPackageName() : "";
    }

    /** versionName of the installed package, "" when it cannot be read. */
    public static String GetVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static String GetVersion() {
        return GetVersion(psCommon.context);
    }

    /** versionCode of the installed package, 0 when it cannot be read. */
    public static int GetBuild(Context context) {
        PackageInfo info = packageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    public static int GetBuild() {
        return GetBuild(psCommon.context);
    }

    private static PackageInfo packageInfo(Context context) {
        if (context == null) return null;
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Whether the word "Version" goes before the number ("Version 1.2") in the language (ISO
     * code); Chinese, Japanese and Korean put it after.
     */
    public static boolean isVersionBeforeBuild(String language) {
        if (language == null) return true;
        String l = language.toLowerCase(Locale.ROOT);
        return !(l.startsWith("zh") || l.startsWith("ja") || l.startsWith("ko"));
    }

    /**
     * Script family of an app language id (psCommon.CURRENT_LANGUAGE numbering): 9 and 24 are
     * Chinese, 18 Japanese, 25 Thai; the rest is NotAsian.
     */
    public static pEnum.enumLanguageKind getLanguageKind(int language) {
        switch (language) {
            case 9:
            case 24:
                return pEnum.enumLanguageKind.Chinesse;
            case 18:
                return pEnum.enumLanguageKind.Japanese;
            case 25:
                return pEnum.enumLanguageKind.Thai;
            default:
                return pEnum.enumLanguageKind.NotAsian;
        }
    }

    /** Script family of a region: region 21 (Japan) is Japanese, the rest NotAsian. */
    public static pEnum.enumLanguageKind getLanguageKindFromRegion(int region) {
        if (region == 21) return pEnum.enumLanguageKind.Japanese;
        return pEnum.enumLanguageKind.NotAsian;
    }

    /** Hebrew (15) and Arabic (17) are written right to left. */
    public static boolean IsLanguageRTL(int language) {
        return language == 15 || language == 17;
    }

    //endregion

    //region Device probes (Build.MANUFACTURER / Build.MODEL); on any other device they give false

    private static String upper(String s) {
        return s == null ? "" : s.trim().toUpperCase(Locale.ROOT);
    }

    private static String model() {
        return upper(Build.MODEL);
    }

    private static String manufacturer() {
        return upper(Build.MANUFACTURER);
    }

    private static boolean modelIs(String... names) {
        String m = model();
        for (String n : names) if (m.equals(n)) return true;
        return false;
    }

    private static boolean isSunmi() {
        return manufacturer().contains("SUNMI");
    }

    private static boolean isCitaq() {
        return manufacturer().contains("CITAQ");
    }

    private static boolean isPelribex() {
        return manufacturer().contains("PELRIBEX");
    }

    public static boolean isECOPLUS() {
        return modelIs("ECOPLUS", "ECO PLUS");
    }

    public static boolean isECOPLUSA9() {
        return modelIs("ECOPLUS-A9", "ECOPLUS A9");
    }

    public static boolean isECOPLUSOCTACORE() {
        return modelIs("ECOPLUS-8CORE", "ECOPLUS OCTACORE");
    }

    public static boolean isECOPLUS66() {
        return modelIs("ECOPLUS66", "ECOPLUS-66");
    }

    public static boolean isDYNAMICA910inch() {
        return modelIs("DYNAMIC-A9-10", "DYNAMICA9-10");
    }

    public static boolean isECONANO() {
        return modelIs("ECONANO", "ECO NANO");
    }

    public static boolean isECO60() {
        return modelIs("ECO60", "ECO-60");
    }

    public static boolean isECOMINI() {
        return modelIs("ECOMINI", "ECO MINI");
    }

    public static boolean isEcoIntel() {
        return modelIs("ECOINTEL", "ECO INTEL");
    }

    public static boolean isSAM4S_SAP4000() {
        return modelIs("SAP4000", "SAP-4000");
    }

    public static boolean isSAM4S_SAP6600() {
        return modelIs("SAP6600", "SAP-6600");
    }

    public static boolean isCHDROID() {
        return modelIs("CHDROID", "CHD-680");
    }

    /** The CHD board sold under the ithqan brand. */
    public static boolean isCHDROID_ITHQAN() {
        return modelIs("CHDROID_ITHQAN", "CHDROID-ITHQAN");
    }

    /** Citaq H series (H10, H14). */
    public static boolean isCitaqH() {
        return isCitaq() && model().startsWith("H");
    }

    /** Citaq V series except the V1. */
    public static boolean isCitaqV() {
        return isCitaq() && model().startsWith("V") && !isCitaqV1();
    }

    public static boolean isCitaqV1() {
        String m = model();
        return isCitaq() && (m.equals("V1") || m.startsWith("V1-") || m.startsWith("V1 "));
    }

    /** Citaq V with the 2-inch (58 mm) printer. */
    public static boolean isCitaqV2inches() {
        String m = model();
        return isCitaqV() && (m.contains("2I") || m.contains("58"));
    }

    /** Sunmi T1 family; the T2 and T2 Lite are driven as a T1 too. */
    public static boolean isSunmiT1() {
        String m = model();
        return isSunmi() && ((m.startsWith("T1") && !m.contains("MINI")) || isSunmiT2() || isSunmiT2Lite());
    }

    /** Sunmi T1 mini; the T2 mini is driven as a T1 mini too. */
    public static boolean isSunmiT1Mini() {
        String m = model();
        return isSunmi() && ((m.startsWith("T1") && m.contains("MINI")) || isSunmiT2Mini());
    }

    public static boolean isSunmiT2() {
        String m = model();
        return isSunmi() && m.startsWith("T2") && !m.contains("LITE") && !m.contains("MINI");
    }

    public static boolean isSunmiT2Lite() {
        String m = model();
        return isSunmi() && m.startsWith("T2") && m.contains("LITE");
    }

    public static boolean isSunmiT2Mini() {
        String m = model();
        return isSunmi() && m.startsWith("T2") && m.contains("MINI");
    }

    public static boolean isSunmiK1() {
        return isSunmi() && model().startsWith("K1");
    }

    public static boolean isZONERICH() {
        return manufacturer().contains("ZONERICH");
    }

    public static boolean isP2C() {
        return modelIs("P2C");
    }

    public static boolean isP2CIntel() {
        return modelIs("P2CINTEL", "P2C-INTEL", "P2C INTEL");
    }

    public static boolean isFLYTECH() {
        return manufacturer().contains("FLYTECH");
    }

    /** Casio V-R200. */
    public static boolean isVX200() {
        return modelIs("V-R200", "VR200", "VX200");
    }

    /** Casio V-R7000. */
    public static boolean isVR7000() {
        return modelIs("V-R7000", "VR7000", "VX7000");
    }

    public static boolean isApexa() {
        return !isPelribex() && modelIs("APEXA");
    }

    public static boolean isPelribex_Apexa() {
        return isPelribex() && modelIs("APEXA");
    }

    /** The second Pelribex Apexa board. */
    public static boolean isNewPelribex_Apexa() {
        return isPelribex() && modelIs("APEXA2", "APEXA-2", "APEXA II");
    }

    public static boolean isPelribex_DCR() {
        return isPelribex() && model().startsWith("DCR");
    }

    public static boolean isVELOPOS() {
        return manufacturer().contains("VELOPOS") || model().contains("VELOPOS");
    }

    /** Ingenico Axium D7. */
    public static boolean isAxiumD7() {
        return model().replace(" ", "").contains("AXIUMD7");
    }

    /** Ingenico APOS (A8). */
    public static boolean isAPOS() {
        return model().startsWith("APOS");
    }

    public static boolean isRCH() {
        return manufacturer().equals("RCH");
    }

    public static boolean isYarvik() {
        return manufacturer().contains("YARVIK");
    }

    /** The Android SDK emulator (and Genymotion). */
    public static boolean isEMULATOR() {
        String fp = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
        String m = model();
        return fp.startsWith("generic") || fp.startsWith("unknown")
                || m.contains("GOOGLE_SDK") || m.contains("EMULATOR") || m.contains("ANDROID SDK BUILT FOR")
                || manufacturer().contains("GENYMOTION")
                || (upper(Build.BRAND).startsWith("GENERIC") && upper(Build.DEVICE).startsWith("GENERIC"));
    }

    /**
     * Boards whose licence is bound to the motherboard serial (CHD and Econano), see
     * cLicenseManager.FillSerialStruct.
     */
    public static boolean isMotherboardBased() {
        return isCHDROID() || isCHDROID_ITHQAN() || isECONANO();
    }

    /**
     * Devices the app can set up by itself beyond those pCompliant identifies, so the start-up
     * configuration screen is skipped for them.
     */
    public static boolean isKnownDevice() {
        return isCHDROID_ITHQAN() || isNewPelribex_Apexa() || isRCH() || isECOMINI()
                || isSunmiT2() || isSunmiT2Lite() || isSunmiT2Mini();
    }

    public static boolean isCameraPresent() {
        Context context = psCommon.context;
        if (context == null) return false;
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /** A presentation (second) display is attached. */
    public static boolean isSuitableForSecondDisplay() {
        Context context = psCommon.context;
        if (context == null) return false;
        DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        if (dm == null) return false;
        Display[] displays = dm.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        return displays != null && displays.length > 0;
    }

    //endregion

    //region Enum converters for the device tables

    /** Baud rate of the speed; devices store this number in device_speed. */
    public static int BaudFromEnum(pEnum.SerialPortSpeedEnum speed) {
        if (speed == null) speed = pEnum.SerialPortSpeedEnum.bps_9600;
        return Integer.parseInt(pEnum.SerialPortSpeedLit[speed.ordinal()]);
    }

    /** Inverse of BaudFromEnum; a rate not in the list gives 9600. */
    public static pEnum.SerialPortSpeedEnum EnumFromBaud(int baud) {
        pEnum.SerialPortSpeedEnum e = pEnum.SerialPortSpeedEnum.getByLit(String.valueOf(baud));
        return e != null ? e : pEnum.SerialPortSpeedEnum.bps_9600;
    }

    /** The number stored in the devices table (0 serial, ... 7 Bluetooth, 8 internal); unknown gives Serial. */
    public static pEnum.DeviceConnectionKindEnum EnumFromConnectionKind(int kind) {
        pEnum.DeviceConnectionKindEnum[] values = pEnum.DeviceConnectionKindEnum.values();
        if (kind < 0 || kind >= values.length) return pEnum.DeviceConnectionKindEnum.Serial;
        return values[kind];
    }

    /** The device kind code (PRT, VFD, ...) as stored; an unknown code gives null. */
    public static pEnum.DeviceKindEnum EnumFromDeviceKind(String kind) {
        if (kind == null) return null;
        String k = kind.trim();
        for (pEnum.DeviceKindEnum e : pEnum.DeviceKindEnum.values()) {
            if (k.equalsIgnoreCase(pEnum.DeviceKindLit[e.ordinal()])) return e;
        }
        return null;
    }

    /** From the value() stored in device_bits; unknown gives 8 bits. */
    public static pEnum.SerialPortBitsEnum EnumFromSerialPortBits(int value) {
        for (pEnum.SerialPortBitsEnum e : pEnum.SerialPortBitsEnum.values()) if (e.value() == value) return e;
        return pEnum.SerialPortBitsEnum.b_8;
    }

    /** From the value() stored in device_parity; unknown gives no parity. */
    public static pEnum.SerialPortParityEnum EnumFromSerialPortParity(int value) {
        for (pEnum.SerialPortParityEnum e : pEnum.SerialPortParityEnum.values()) if (e.value() == value) return e;
        return pEnum.SerialPortParityEnum.prt_None;
    }

    /** From the value() stored in device_stopbits; unknown gives 1 stop bit. */
    public static pEnum.SerialPortStopBitsEnum EnumFromSerialPortStopBits(int value) {
        for (pEnum.SerialPortStopBitsEnum e : pEnum.SerialPortStopBitsEnum.values()) if (e.value() == value) return e;
        return pEnum.SerialPortStopBitsEnum.sb_1;
    }

    /** From the value() stored in device_protocol; unknown gives no flow control. */
    public static pEnum.SerialPortProtocolEnum EnumFromSerialPortProtocol(int value) {
        for (pEnum.SerialPortProtocolEnum e : pEnum.SerialPortProtocolEnum.values()) if (e.value() == value) return e;
        return pEnum.SerialPortProtocolEnum.None;
    }

    //endregion

    //region Cursor records

    /**
     * The cursor's current row as ContentValues, one entry per column (calculated join columns
     * included) with the type the column holds: NULL, integer (Long), real (Double), text or
     * blob; null when the cursor stands on no row.
     */
    public static ContentValues getRecord(advCursor cursor) {
        return readRecord(cursor, null, true, false);
    }

    /** As getRecord, but blob (image) columns are empty (null). */
    public static ContentValues getRecordWithoutImages(advCursor cursor) {
        return readRecord(cursor, null, false, false);
    }

    /**
     * As getRecordWithoutImages, and a Color column is written as #AARRGGBB text (so red is
     * #FFFF0000), the form the importer reads back with Color.parseColor.
     */
    public static ContentValues getRecordWithoutImagesHexColor(advCursor cursor) {
        return readRecord(cursor, null, false, true);
    }

    /** As getRecordWithoutImagesHexColor, only for the given columns, in that order. */
    public static ContentValues getRecordWithoutImagesHexColor(String[] columns, advCursor cursor) {
        return readRecord(cursor, columns, false, true);
    }

    private static ContentValues readRecord(advCursor cursor, String[] columns, boolean withBlobs, boolean hexColor) {
        ContentValues values = new ContentValues();
        if (cursor == null) return values;
        // No current row (an empty result after moveToFirst): callers take null as "no record".
        if (cursor.isBeforeFirst() || cursor.isAfterLast()) return null;
        int count = columns != null ? columns.length : cursor.getColumnCount();
        for (int n = 0; n < count; n++) {
            int i = columns != null ? cursor.getColumnIndex(columns[n]) : n;
            if (i < 0) continue;
            String name = cursor.getColumnName(i);
            int type = cursor.getType(i);
            if (type != Cursor.FIELD_TYPE_NULL && cursor.isNull(i)) type = Cursor.FIELD_TYPE_NULL;
            switch (type) {
                case Cursor.FIELD_TYPE_NULL:
                    values.putNull(name);
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    if (hexColor && "Color".equalsIgnoreCase(name)) {
                        values.put(name, String.format(Locale.ROOT, "#%08X", cursor.getInt(i)));
                    } else {
                        values.put(name, cursor.getLong(i));
                    }
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    values.put(name, cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    // without images the column stays, empty as in a row without one, so every row has the same columns
                    if (withBlobs) values.put(name, cursor.getBlob(i)); else values.putNull(name);
                    break;
                default:
                    values.put(name, cursor.getString(i));
                    break;
            }
        }
        return values;
    }

    //endregion
}
