package com.zenvatix.siobase.common;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Just a helper for export (usually from an SQL database) to CSV format
 */
public class pCSVExporter {

    /** charset for the conversion */
    private static String CHARSET="ISO-8859-1";

    /**
     * Writes one CSV line; returns true if it was written
     * @param fos the output stream
     * @param add the CSV column values to add
     */
    public static boolean AddCSVLine(FileOutputStream fos,String... add){

        if(fos==null)
            return false;

        String result="";

        for(String elem:add){
            // Semicolons are stripped from each value because ';' separates the columns. A null
            // value throws NullPointerException.
            result+=(elem.replace(";", "")+";");
        }

        // Drops the trailing ';' and ends the line with CRLF, so ("a","b;c") becomes "a;bc\r\n".
        // With no values, substring(0,-1) throws.
        result=result.substring(0,result.length()-1)+"\r\n";

        try {
            fos.write(result.getBytes(CHARSET));

        }catch (UnsupportedEncodingException ueex) {
            try {
                // The failure message is written into the file in the default charset.
                fos.write(("Character conversion failure using "+CHARSET).getBytes());
            } catch (Exception ex){}
            return false;
        }catch (IOException ex) {
            return false;
        }

        return true;
    }

}
