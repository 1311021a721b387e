package com.zenvatix.siodroid.exporters.iPayComponents;

import java.util.List;

/**
 * Byte helpers of the iPay protocol. Response values travel as ASCII text (STATUS "0", CURRENCY
 * "978", AMOUNT "12.50"), so numbers are read from their text.
 */
public class ByteArray {

    /**
     * "978" gives 978. Throws NumberFormatException on text that is not an integer (callers
     * catch it where a value may be missing).
     */
    public static int byteArrayToInt(byte[] data) {
        return Integer.parseInt(new String(data).trim());
    }

    public static float byteArrayToFloat(byte[] data) {
        return Float.parseFloat(new String(data).trim().replace(',', '.'));
    }

    public static byte[] toByteArray(List<Byte> list) {
        byte[] result = new byte[list.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = list.get(i);
        return result;
    }
}
