/*
 * Wraps the image commands inherited from cDriverGraphicEscP2 in the begin and end tags from
 * getRawPrintingBeginTag and getRawPrintingEndTag. Defining and printing an image are each split
 * across two calls. The prefix method emits only the begin tag, and the data or mode method
 * appends the end tag, so the pair must be called in that order for the tags to match up.
 */
package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pPrinterCommon;

public class cDriverGraphic1C70 extends cDriverGraphicEscP2 {

    @Override
    public byte[] commandDefineImage() { return pBasics.concat(getRawPrintingBeginTag(), new byte[] { }); }

    @Override
    public byte[] commandDefineImage_Image(byte[] _bitmap) {
        // Appends the end tag after the image bytes, closing the tag opened by commandDefineImage.
        return pBasics.concat(_bitmap, getRawPrintingEndTag());
    }

    @Override
    public byte[] commandDefineImage_Image(Bitmap _bitmap) {
        // No image bytes are produced from the Bitmap, so only the end tag is returned, which
        // still closes the begin tag.
        byte[] bitmap_bytes = new byte[0];
        return pBasics.concat(bitmap_bytes, getRawPrintingEndTag());
    }

    @Override
    public byte[] commandPrintImageDefined() {
        return pBasics.concat(getRawPrintingBeginTag(), new byte[] { });
    }

    @Override
    public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType Value) {
        byte ReturnValue = 0x03;
        switch (Value) {
            case DoubleWidth:
                ReturnValue = 0x01;
                break;
            case DoubleHeight:
                ReturnValue = 0x02;
                break;
            case DoubleDouble:
                ReturnValue = 0x03;
                break;
            default:
                ReturnValue = 0x00;
                break;
        }

        // Sends the mode byte (DoubleWidth 1, DoubleHeight 2, DoubleDouble 3, else 0) and then the
        // end tag that closes commandPrintImageDefined's begin tag.
        return pBasics.concat(new byte[] { ReturnValue }, getRawPrintingEndTag());
    }

    @Override
    public byte[] commandResetImageDefined() {
        // Begin and end tags with nothing between them, complete in a single call.
        return pBasics.concat(getRawPrintingBeginTag(), new byte[] { }, getRawPrintingEndTag());
    }

}
