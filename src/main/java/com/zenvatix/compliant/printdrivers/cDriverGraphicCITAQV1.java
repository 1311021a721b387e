/*
 * Defers image work to a later stage: doBitmapProcess only keeps the bitmap in a shared static
 * field and returns nothing, and getProcessedImage passes the whole stream through unchanged
 * behind a 4-byte marker. Fonts, image modes, QR codes and barcodes become text tags, with barcode
 * fields carried as Gson-serialised JSON.
 */
package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;

import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pPrinterCommon;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** Graphic Oriented Driver for that model of printer.
 */

public class cDriverGraphicCITAQV1 extends cDriverGraphicGeneric {

    /**
     * Static, so it is shared by every instance and holds only the most recent bitmap, overwritten
     * on each doBitmapProcess call.
     */
    public static Bitmap mBitmap;

    @Override public boolean ownBitmapProcess() { return true; };
    @Override public byte[] doBitmapProcess(Bitmap bitmap, Boolean HORZSIZE, Boolean VERTSIZE) {
        // DOES NOT PROCESS SIMPLY STORE THE BITMAP TO BE PROCESSED WHEN GRAPHICS PROJECTION IS COMPLETED
        mBitmap=bitmap;
        return new byte[]{};
    }

    @Override
    public byte[] getProcessedImage(byte[] stream, int BITMAPBASETHRESHOLD) {

        ByteArrayOutputStream mstream=new ByteArrayOutputStream();

        // Marker followed by the raw stream
        try {
            // Four bytes of -1 (0xFF) are written ahead of the stream, and the stream itself
            // follows unmodified.
            byte[] dimensiontoreceived=new byte[]{-1,-1, -1,-1};
            mstream.write(dimensiontoreceived);
            mstream.write(stream);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return mstream.toByteArray();

    }

    /**
     * Records the font in _LASTFONTTYPE and returns the same tag text for every font value.
     */
    @Override public byte[] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType font) {

        _LASTFONTTYPE = font;


        switch (font) {
            case FontLarge:
                return "<charsizefontlarge>".getBytes();
            default:
                return "<charsizefontlarge>".getBytes();
        }
    }
    /**
     * Each of the four modes maps to its own tag; any other value leaves the block empty, so an
     * empty array is returned.
     */
    @Override public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType mode) {

        String block="";
        switch (mode) {
            case Normal:
                block="<printimagedefinednormal>";
                break;
            case DoubleWidth:
                block="<printimagedefineddwidth>";
                break;
            case DoubleHeight:
                block="<printimagedefineddheight>";
                break;
            case DoubleDouble:
                block="<printimagedefineddouble>";
                break;
            default:
                break;
        };

        return block.getBytes();
    };
    /**
     * Cutting paper is sent as the begin and end tag pair with nothing between them.
     */
    @Override public byte[] commandCutPaper() { return pBasics.concat( getRawPrintingBeginTag(), new byte[]{}, getRawPrintingEndTag() ); };
    @Override public String adjustText(String texttoadjust) { return texttoadjust; }
    /**
     * Wraps the raw value in QR tags; write failures are swallowed, and the bytes written so far
     * are returned.
     */
    @Override public byte[] commandQrCode(byte[] codevalue) {
        ByteArrayOutputStream output_stream=new ByteArrayOutputStream();

        try {
            output_stream.write("<printqrcode>".getBytes());
            output_stream.write(codevalue);
            output_stream.write("</printqrcode>".getBytes());
        } catch (Exception ignored) {
        };
        return output_stream.toByteArray();
    };

    @Override public byte[] commandCodeBar(int x, int y, int height, int codetype, byte[] codevalue) {

        cRasterizeCommands.CodeBarClass obj=null;
        {
            obj=new cRasterizeCommands.CodeBarClass();
            obj.codeHeight=height;
            obj.codeType=codetype;
            obj.codeValue=codevalue;
        }
        // Height, type and value are serialised to JSON with Gson and placed between the barcode
        // tags; x and y do not appear in the output.
        String txtvalue = new GsonBuilder().create().toJson(obj, cRasterizeCommands.CodeBarClass.class);

        ByteArrayOutputStream output_stream=new ByteArrayOutputStream();

        try {
            output_stream.write("<printbarcode>".getBytes());
            output_stream.write(txtvalue.getBytes());
            output_stream.write("</printbarcode>".getBytes());

        } catch (Exception ex) {
        };
        byte[] writtenbytes = output_stream.toByteArray();

        return writtenbytes;

    };

}
