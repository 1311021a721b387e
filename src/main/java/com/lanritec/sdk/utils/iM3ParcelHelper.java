/*
 * Static helpers that write values to an Android Parcel and read them back, giving each nullable
 * type a null encoding: a leading presence flag for Integer, a null string for BigDecimal, and -1
 * for Date, Calendar and Enum. Each read must be called in the same order and for the same type as
 * the matching write, since Parcel entries carry no name or type.
 */
package com.lanritec.sdk.utils;

import android.os.Parcel;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

/**
 * This class implements the methods used to Read and Write to a Parcel
 */
public final class iM3ParcelHelper {
    private iM3ParcelHelper() { }

    /**
     * Booleans travel as one byte, 1 or 0; readBoolean treats any nonzero byte as true.
     */
    public static void writeBoolean(Parcel target, boolean b) {
        target.writeByte((byte)(b ? 1 : 0));
    }

    public static boolean readBoolean(Parcel source) {
        return source.readByte() != 0;
    }

    /**
     * Writes a presence flag, then the int only when present: 7 becomes flag 1 followed by int 7,
     * while null is just flag 0.
     */
    public static void writeIntegerObject(Parcel target, Integer i) {
        if (i == null) {
            writeBoolean(target, false);
        } else {
            writeBoolean(target, true);
            target.writeInt(i);
        }
    }

    public static Integer readIntegerObject(Parcel source) {
        if (readBoolean(source)) {
            return source.readInt();
        }

        return null;
    }

    /**
     * Goes through toString so the scale survives; new BigDecimal on that string rebuilds the same
     * value, e.g. 1.50 stays 1.50.
     */
    public static void writeBigDecimal(Parcel target, BigDecimal d) {
        target.writeString((d == null) ? null : d.toString());
    }

    public static BigDecimal readBigDecimal(Parcel source) {
        String s = source.readString();

        return (s == null) ? null : new BigDecimal(s);
    }

    /**
     * -1 is reserved for null, so a time of exactly -1 ms also reads back as null.
     */
    public static void writeDate(Parcel target, Date date) {
        target.writeLong((date == null) ? -1L : date.getTime());
    }

    public static Date readDate(Parcel source) {
        final long t = source.readLong();

        if (t == -1) {
            return null;
        }

        return new Date(t);
    }

    public static void writeCalendar(Parcel target, Calendar c) {
        target.writeLong((c == null) ? -1L : c.getTimeInMillis());
    }

    public static  Calendar readCalendar(Parcel source) {
        final long timeInMillis = source.readLong();

        if (timeInMillis == -1L) {
            return null;
        }

        // Rebuilt in the reading side's default time zone and locale; only the instant is carried
        // over.
        final Calendar c = Calendar.getInstance();

        c.setTimeInMillis(timeInMillis);

        return c;
    }

    /**
     * Stores the ordinal, so writer and reader need the same constant order; -1 stands for null.
     */
    public static void writeEnum(Parcel target, Enum e) {
        target.writeInt((e == null) ? -1 : e.ordinal());
    }

    public static <T extends Enum<T>> T readEnum(Parcel source, Class<T> clazz) {
        final int index = source.readInt();

        // An index outside the constants array throws ArrayIndexOutOfBoundsException.
        return (index == -1) ? null : clazz.getEnumConstants()[index];
    }
}
