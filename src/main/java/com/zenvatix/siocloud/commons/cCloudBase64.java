/*
 * Encodes bytes to standard Base64 text and decodes it back, using the 64-character alphabet below
 * with '=' padding. The encoder appends to a StringBuffer and inserts CRLF after every 60 output
 * characters. The decoder reads four characters at a time, skips whitespace and control characters
 * only between quartets, and writes bytes to an OutputStream or collects them into an array.
 */
package com.zenvatix.siocloud.commons;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class cCloudBase64 {

    /**
     * Maps each 6-bit value to a character by index; decode(char) is the inverse mapping.
     */
    static final char[] charTab = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
            .toCharArray();

    public static String encode(byte[] rawData) {
        StringBuffer sb = new StringBuffer(rawData.length * 3 / 2);
        sb = encode(rawData,0, rawData.length,sb) ;
        return sb.toString() ;
    }

    /**
     * Appends the encoding of rawData[off, off+len) to sb and returns the buffer it used, creating
     * one when sb is null.
     */
    public static StringBuffer encode(byte[] rawData, int off, int len,StringBuffer sb) {
        if (sb == null) {
            sb = new StringBuffer() ;
            sb.ensureCapacity(rawData.length * 3 / 2);
        }
        int end = off + len - 3;
        int i = off ;
        int n = 0;
        // Each pass packs three bytes into 24 bits and emits four 6-bit characters. For example,
        // 'M','a','n' (0x4D,0x61,0x6E) gives d=0x4D616E and indices 19,22,5,46, which is "TWFu".
        while (i <= end) {
            int d = ((((int) rawData[i]) & 0x0ff) << 16)
                    | ((((int) rawData[i + 1]) & 0x0ff) << 8)
                    | (((int) rawData[i + 2]) & 0x0ff);
            sb.append(charTab[(d >> 18) & 0x3f]);
            sb.append(charTab[(d >> 12) & 0x3f]);
            sb.append(charTab[(d >> 6) & 0x3f]);
            sb.append(charTab[d & 0x3f]);
            i += 3;
            // n counts groups since the last break and the test fires on the 15th group, so CRLF
            // follows every 60 characters. This includes after the last group when the input
            // length is a multiple of 45 bytes.
            if (n++ >= 14) {
                n = 0;
                sb.append("\r\n");
            }
        }

        len = off + len ;
        // One or two leftover bytes are zero-filled to 24 bits. A single byte 0x4D gives
        // d=0x4D0000, indices 19 and 16, and output "TQ==".
        if (i == len - 2) {
            int d = ((((int) rawData[i]) & 0x0ff) << 16)
                    | ((((int) rawData[i + 1]) & 255) << 8);
            sb.append(charTab[(d >> 18) & 0x3f]);
            sb.append(charTab[(d >> 12) & 0x3f]);
            sb.append(charTab[(d >> 6) & 0x3f]);
            sb.append("=");
        } else if (i == len - 1) {
            int d = (((int) rawData[i]) & 0x0ff) << 16;
            sb.append(charTab[(d >> 18) & 0x3f]);
            sb.append(charTab[(d >> 12) & 0x3f]);
            sb.append("==");
        }

        return sb;
    }

    /**
     * Returns 0..63 for alphabet characters. '=' counts as 0 so padding adds no bits, and any
     * other character throws.
     */
    static int decode(char c) {
        if (c >= 'A' && c <= 'Z') {
            return c - 'A';
        } else if (c >= 'a' && c <= 'z') {
            return c - 'a' + 26;
        } else if (c >= '0' && c <= '9') {
            return c - '0' + 26 + 26;
        }
        switch (c) {
            case '+':
                return 62;
            case '/':
                return 63;
            case '=':
                return 0;
            default:
                throw new RuntimeException("unexpected code: " + c);
        }
    }

    /**
     * Decodes the given Base64 encoded String to a new byte array. The byte
     * array holding the decoded data is returned.
     */

    public static byte[] decode(String s) {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            decode(s, bos);
        } catch (IOException e) {
            // The IOException is replaced by an unchecked exception that does not carry the
            // original as its cause.
            throw new RuntimeException();
        }
        return bos.toByteArray();
    }

    /**
     * Decodes the given Base64 encoded String to the given OutputStream.
     *
     */

    public static void decode(String s, OutputStream os) throws IOException {
        int i = 0;

        int len = s.length();

        // Whitespace is skipped only before a quartet, so a line break inside a quartet reaches
        // decode(char) and throws. A final quartet shorter than four characters fails in charAt.
        // The encoder breaks lines only after whole quartets, so its own output decodes.
        while (true) {
            while (i < len && s.charAt(i) <= ' ')
                i++;

            if (i == len)
                break;

            int tri = (decode(s.charAt(i)) << 18)
                    + (decode(s.charAt(i + 1)) << 12)
                    + (decode(s.charAt(i + 2)) << 6)
                    + (decode(s.charAt(i + 3)));

            os.write((tri >> 16) & 255);
            // Padding ends decoding: "TQ==" gives tri=0x4D0000 and writes 0x4D, then stops because
            // the third character is '='. Anything after the first padded quartet is ignored.
            if (s.charAt(i + 2) == '=')
                break;

            os.write((tri >> 8) & 255);
            if (s.charAt(i + 3) == '=')
                break;

            os.write(tri & 255);

            i += 4;
        }
    }

}
