/*
 * Converts a version made of a yyyyMMdd date, a sub-version and a level to one int and back, and
 * builds VersionEntity values. pack turns the date into days since 1970-01-01 in UTC and combines
 * it with the two small values through the byte helpers; unpack splits the int again and formats
 * the day count as a date. The singleton holds no state besides itself.
 */
package com.pax.neptunelite.serviceinterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 版本处理类
 *
 *  日期表示为 1970.1.1 之后的第 N 天，占 2 字节
 */

public class Version {
    private static Version instance;

    private Version() {

    }

    public synchronized static Version getInstance() {
        if (instance == null) {
            instance = new Version();
        }
        return instance;
    }

    // 高两字节：1970.1.1 之后的天数；第三字节：子版本号；低字节：级别
    public int pack(VersionEntity v) {
        // Example: "19700102" with subVer 0 and level 1 gives 1 day, bytes 00 01 00 01, so pack
        // returns 0x00010001 = 65537.
        short date = parseDaysSinceEpoch(v.getDate());

        byte[] s = shortToBytes(date);
        byte[] b = new byte[4];
        b[0] = s[0];
        b[1] = s[1];
        // Only the low 8 bits of subVer and level are kept; 256 would be stored as 0.
        b[2] = (byte) v.getSubVer();
        b[3] = (byte) v.getLevel();

        return bytesToInt(b, 0);
    }

    public VersionEntity unpack(int ver) {
        byte[] b = intToBytes(ver);
        byte[] date = new byte[2];
        date[0] = b[0];
        date[1] = b[1];

        // The two bytes are read as a signed short, so day counts past 32767 come back negative.
        int days = bytesToShort(date, 0);
        String dateStr = formatDaysSinceEpoch(days);
        // b[2] and b[3] are signed bytes, so a stored value of 200 comes back as -56.
        VersionEntity v = new VersionEntity(dateStr, b[2], b[3]);

        return v;
    }

    public VersionEntity createEntity(String date, int subVer, int level) {
        return new VersionEntity(date, subVer, level);
    }

    private short parseDaysSinceEpoch(String iso8601date) {
        int daysSinceEpoch = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date d = format.parse(iso8601date);
            Date e = format.parse("19700101");
            // Both dates are parsed in UTC, so the difference is whole days; the cast keeps only
            // the low 16 bits, and a parse failure leaves 0.
            daysSinceEpoch = (short) ((d.getTime() - e.getTime()) / (1000 * 60 * 60 * 24)); // ms -> day

        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        return (short) daysSinceEpoch;
    }

    private String formatDaysSinceEpoch(int daysSinceEpoch) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            Date e = format.parse("19700101");

            // The long literal makes the product long; in int arithmetic it would overflow after
            // 24 days.
            Date d = new Date(daysSinceEpoch * (1000 * 60 * 60 * 24l) + e.getTime());
            return format.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Reached only when parsing the fixed start date fails.
        return null;
    }

    private int bytesToInt(byte[] b, int s) {
        // Masking after each shift drops sign extension: (byte) 0xFF is -1, and -1 & 0xff gives
        // 255.
        return (b[s + 0] << 24) & 0xff000000
                | (b[s + 1] << 16) & 0x00ff0000
                | (b[s + 2] << 8) & 0x0000ff00
                | (b[s + 3] << 0) & 0x000000ff;
    }

    private short bytesToShort(byte[] b, int s) {
        return (short) ((b[s + 0] << 8) & 0xff00
                | (b[s + 1] << 0) & 0x00ff);
    }

    private byte[] shortToBytes(short v) {
        byte[] bytes = new byte[2];
        // The unsigned shift and mask take the high byte, e.g. 0x0102 gives 0x01 then 0x02.
        bytes[0] = (byte) ((v >>> 8) & 0xFF);
        bytes[1] = (byte) (v & 0xFF);
        return bytes;
    }

    private byte[] intToBytes(int v) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) ((v >>> 24) & 0xFF);
        bytes[1] = (byte) ((v >>> 16) & 0xFF);
        bytes[2] = (byte) ((v >>> 8) & 0xFF);
        bytes[3] = (byte) (v & 0xFF);
        return bytes;
    }

    /**
     * Non-static inner class, so each entity needs a Version instance; createEntity supplies it.
     */
    public class VersionEntity {
        private String date;    // yyyyMMdd
        private int subVer;

        private int level;

        public VersionEntity(String date, int subVer, int level) {
            this.date = date;
            this.subVer = subVer;
            this.level = level;
        }

        public String getDate() {
            return date;
        }

        public int getSubVer() {
            return subVer;
        }

        public int getLevel() {
            return level;
        }
    }
}
