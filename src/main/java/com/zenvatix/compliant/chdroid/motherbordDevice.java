/*
 * Reads a board id once and caches it in a static field as a lowercase hex string, while the batch
 * id line is read afresh on each call. On an emulator the board id is a fixed string of sixteen
 * 'f' characters. Any read failure yields an empty string, and for the board id that empty result
 * is cached too, so later calls do not retry.
 */
package com.zenvatix.compliant.chdroid;

import com.zenvatix.siobase.common.pBasics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;

public class motherbordDevice
{
    private static final String DRIVER_PATH_BOARD_ID = "/dev/board_id";
    private static final String DRIVER_PATH_BATCH_ID = "/device/batch_id";

    /**
     * Null until the first GetBoardIdStr call, after which it holds that call's result, an empty
     * string included.
     */
    private static String LAST_SERIAL_NUMBER = null;

    /**
     * GetBoardIdStr.
     *
     * @return the Board Id in Hexa string.
     */
    public static String GetBoardIdStr()
    {
        if (LAST_SERIAL_NUMBER != null)
        {
            return LAST_SERIAL_NUMBER;
        }

        if(pBasics.isEMULATOR())
        {
            LAST_SERIAL_NUMBER = "ffffffffffffffff";
            return "ffffffffffffffff";
        }

        String result = "";
        try
        {
            FileInputStream fileInputStream = new FileInputStream(DRIVER_PATH_BOARD_ID);
            byte [] buff = new byte[8];
            // Only one read is made, and anything other than exactly 8 bytes counts as an error.
            // End of file returns -1, which is neither 0 nor 8, so it also ends in the generic
            // error.
            int bytesReaded = fileInputStream.read(buff, 0, buff.length);
            fileInputStream.close();

            if(0 == bytesReaded)
                throw new IOException("Empty board_id.");
            else if(bytesReaded != buff.length)
                throw new IOException("Error in reading board_id.");

            // The 8 bytes become 16 hex characters.
            result = bytesToHexStr(buff);
        }
        catch (IOException e)
        {
        }

        LAST_SERIAL_NUMBER = result;

        return result;
    }

    /**
     * GetBatchIdStr.
     *
     * @return the first line of the batch id file, or an empty string on error.
     */
    public static String GetBatchIdStr()
    {
        String result = "";
        try
        {
            File batchIdFile =  new File(DRIVER_PATH_BATCH_ID);
            BufferedReader fileReader = new BufferedReader(new FileReader(batchIdFile));
            // readLine returns null for an empty file, so in that case the result is null, not an
            // empty string.
            result = fileReader.readLine();
            fileReader.close();
        }
        catch (IOException e)
        {
            result = "";
        }

        return result;
    }

    /**
     * Bytes to string.
     *
     * @param src
     *            Source byte array. Can not be null.
     * @return Converted string.
     */
    private static String bytesToHexStr(byte[] src)
    {
        char[] bcdLookup =
                {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        char[] chars = new char[2 * src.length];
        for (int i = 0; i < src.length; i++)
        {
            // Masking with 0xff turns the signed byte into 0..255, which keeps both lookup indexes
            // in 0..15. Example: byte -1 becomes 255, 255 >>> 4 is 15 and 255 & 0x0f is 15, giving
            // "ff".
            int current = src[i] & 0xff;
            chars[i * 2] = bcdLookup[current >>> 4];
            chars[i * 2 + 1] = bcdLookup[current & 0x0f];
        }

        return new String(chars);
    }
}
