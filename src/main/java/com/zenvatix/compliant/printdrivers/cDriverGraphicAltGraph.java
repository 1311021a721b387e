/*
 * Builds printer byte streams in which most command methods return an empty payload wrapped in the
 * raw-printing begin and end tags inherited from cDriverGraphicGeneric. getProcessedImage walks a
 * command stream through cRasterizeCommands and copies byte chunks as they come. Each bitmap it
 * meets is turned into bands 24 dots high, with three bytes per column. The image-mode method
 * closes the begin tag that commandPrintImageDefined opens, placing a single mode byte before the
 * end tag.
 */
package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pPrinterCommon;

import java.io.ByteArrayOutputStream;

/** Graphic Oriented Driver for that model of printer.
 */

public class cDriverGraphicAltGraph extends cDriverGraphicGeneric {

    @Override public boolean supportsImageStorage() { return false; };

    @Override public byte[] doBitmapProcess(Bitmap bitmap, Boolean HORZSIZE, Boolean VERTSIZE) { return new byte[]{}; };
    @Override public byte[] commandDefineImage() { return pBasics.concat( getRawPrintingBeginTag(), new byte[]{} ); };
    @Override public byte[] commandDefineImage_Image(byte[] image) { return pBasics.concat(image,getRawPrintingEndTag()); };
    /**
     * The bitmap argument is ignored, so only the end tag is returned; it closes the begin tag
     * opened by commandDefineImage.
     */
    @Override public byte[] commandDefineImage_Image(Bitmap bitmap) {

        return pBasics.concat(new byte[]{},getRawPrintingEndTag());

    };
    @Override public byte[] commandPrintImageDefined() { return pBasics.concat( getRawPrintingBeginTag(), new byte[]{} ); };
    /**
     * Maps the mode to one byte: DoubleWidth 1, DoubleHeight 2, DoubleDouble 3 and any other value
     * 0, so DoubleHeight gives {2} followed by the end tag bytes. The begin tag comes from
     * commandPrintImageDefined.
     */
    @Override public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType mode) {

        byte[] args=new byte[1];

        switch (mode) {
            case DoubleWidth:
                args=new byte[]{1};
                break;
            case DoubleHeight:
                args=new byte[]{2};
                break;
            case DoubleDouble:
                args=new byte[]{3};
                break;
            default:
                // Normal !!
                args=new byte[]{0};
                break;
        };

        return pBasics.concat( args ,getRawPrintingEndTag() );

    };
    @Override public byte[] commandResetImageDefined() { return pBasics.concat( getRawPrintingBeginTag(), new byte[]{} ,getRawPrintingEndTag()); };
    @Override public byte[] commandReset() { return pBasics.concat( getRawPrintingBeginTag(), new byte[]{}, getRawPrintingEndTag() ); };
    @Override public byte[] commandBeep() { return new byte[]{}; };
    @Override public byte[] commandOpenCashDrawer() { return pBasics.concat( getRawPrintingBeginTag(), new byte[]{}, getRawPrintingEndTag() ); };
    @Override public String adjustText(String texttoadjust) { return texttoadjust; }

    @Override public boolean implementsImage() { return true; };
    @Override public boolean doubleBytesSize() { return true; };
    @Override public boolean ownBitmapProcess() { return false; };
    @Override public boolean imageAsBitmap() { return false; };

    /**
     * Both the threshold and the printer width go to the rasterizer, which is polled until
     * isEnded. Null results and empty byte chunks add nothing to the output.
     */
    @Override public byte[] getProcessedImage(byte[] orgstream, int BITMAPBASETHRESHOLD) {

        // Get processed image
        ByteArrayOutputStream mstream=new ByteArrayOutputStream();
        cRasterizeCommands rst=new cRasterizeCommands(BITMAPBASETHRESHOLD,this.mPrinterWidth);
        rst.setCommandToProcess(orgstream);
        while (!rst.isEnded()) {
            Object o = rst.processNextCommandGeneric();
            if (o!=null) {
                if (o instanceof byte[]) {
                    byte[] bBuffer = (byte[]) o;
                    if (bBuffer.length!=0) {
                        mstream.write(bBuffer, 0, bBuffer.length);
                    };
                } else if (o instanceof Bitmap) {
                    // Drive the bitmap
                    Bitmap map = (Bitmap) o;
                    // The bitmap is converted with the horizontal flag true and the vertical flag
                    // false.
                    byte[] bBuffer = ConvertBitmapInternalESCPOS(map, true, false);
                    if (bBuffer!=null) {
                        byte[] xx=new byte[]{};
                        mstream.write(xx, 0, xx.length);
                        mstream.write(bBuffer, 0, bBuffer.length);
                    };
                    // The bitmap is recycled right after conversion, so it must not be used again
                    // once this loop has seen it.
                    map.recycle();
                }
            };
        } // while

        return mstream.toByteArray();

    };

    /**
     * Output starts with the width as two little-endian bytes, so width 300 gives 0x2C, 0x01.
     * Then, for every band of 24 rows and for every column, three bytes each hold 8 vertical
     * pixels with the top pixel in the high bit, and each band ends with a newline. Height 30
     * gives two bands (i = 0 and i = 24), and rows 30 to 47 of the second band stay zero.
     */
    protected static byte[] ConvertBitmapInternalESCPOS(Bitmap bitmap, Boolean highDensityHorizontal, Boolean highDensityVertical)
    {
        ByteArrayOutputStream os=new ByteArrayOutputStream();

        os.write((byte) (bitmap.getWidth() & 0xff));
        os.write((byte) ((bitmap.getWidth() & 0xff00) >> 8));

        for (int i = 0; i < bitmap.getHeight(); i += 24)
        {
            for (int x = 0; x < bitmap.getWidth(); ++x)
            {
                for (int k = 0; k < 3; ++k)
                {
                    byte slice = 0x00;
                    for (int b = 0; b < 8; ++b)
                    {
                        // Because i is a multiple of 24, i/8 is the first byte row of the band; k
                        // picks one of its three byte rows and b the pixel inside it. For example,
                        // i=24, k=1, b=3 gives y=(3+1)*8+3=35.
                        int y = (((i / 8) + k) * 8) + b;
                        if (y < bitmap.getHeight())
                        {
                            int color = bitmap.getPixel(x, y);
                            // A pixel counts as white and leaves its bit clear only if red and
                            // green are 255 and blue is at least 128. Light grey (250,250,250) and
                            // pure yellow (255,255,0) therefore both print dark.
                            if (RGBGreatEgual(color,255,255,128)) continue;
                            byte bit = 0x01;

                            slice |= (byte)(bit << (7 - b));
                        }
                    }

                    os.write(slice);
                }
            }

            os.write('\n');
        }

        return os.toByteArray();
    }

    /**
     * True only when all three channels reach their minimums; the alpha channel is not examined.
     */
    protected static Boolean RGBGreatEgual(int source, int r, int g, int b) {

       if (Color.red(source)>=r && Color.green(source)>=g && Color.blue(source)>=b ) return true;
        return false;
    }

}
