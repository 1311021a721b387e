/*
 * Turns a raw print job into printer bytes: getProcessedImage runs the job through
 * cRasterizeCommands, copies byte results straight to the output and stacks bitmap results into
 * one white-backed image. That image is cut into 24-row strips, each written as a two-byte width
 * followed by column-packed dot bytes and a line feed; past 100 rows the full strips are flushed
 * and the short tail waits for the next bitmap. QR and barcode commands are emitted as tagged
 * text, with a JSON body for barcodes, and drawn with ZXing when they come back from the
 * rasterizer as strings. Other command methods return fixed tag-wrapped bytes or flags.
 */
package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pPrinterCommon;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class cDriverGraphicCitaq extends cDriverGraphicGeneric {

    /**
     * Strip height in pixel rows: SegmentateBitmap cuts images into pieces of this height, and
     * SendBitmapToStream always writes a strip of exactly this height, while a shorter one may be
     * held back. It matches the 24 rows (three bytes per column) that ConvertBitmapInternalESCPOS
     * packs into one band.
     */
    private static int TRESHOLD_LIN = 24;
    /**
     * Height in rows above which the stacked image in getProcessedImage is flushed, keeping only
     * its partial last strip. For example, 60 + 40 = 100 rows stays buffered; adding 30 more gives
     * 130, which flushes five 24-row strips and leaves 10 rows.
     */
    private static int TRESHOLD_MAX = 100;

    public cDriverGraphicCitaq() {
    }

    @Override
    public boolean implementsImage(){
        return true;
    }

    @Override
    public byte[] commandDefineImage() {
        return pBasics.concat(getRawPrintingBeginTag(), new byte[0]);
    }

    @Override
    public byte[] commandDefineImage_Image(byte[] data) {
        return pBasics.concat(data, getRawPrintingEndTag());
    }

    @Override
    public byte[] commandDefineImage_Image(Bitmap image) {
        byte[] ret = new byte[0];
        return pBasics.concat(ret, getRawPrintingEndTag());
    }

    @Override
    public byte[] commandPrintImageDefined() {
        return pBasics.concat(getRawPrintingBeginTag(), new byte[0]);
    }

    @Override
    public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType aModeType) {
        // The mode becomes one byte followed by the end tag: DoubleWidth gives 1, DoubleHeight 2,
        // DoubleDouble 3, and any other mode 0. Every branch overwrites the initial 3.
        int aPrintMode = 0x03;

        switch (aModeType) {
            case DoubleWidth:
                aPrintMode = 0x01;
                break;
            case DoubleHeight:
                aPrintMode = 0x02;
                break;
            case DoubleDouble:
                aPrintMode = 0x03;
                break;
            default:
                aPrintMode = 0x00;
                break;
        }

        return pBasics.concat(new byte[]{(byte) aPrintMode}, getRawPrintingEndTag());
    }

    @Override
    public boolean supportsImageStorage() {
        return false;
    }

    @Override
    public byte[] commandResetImageDefined() {
        // Begin and end tags with an empty body between them; commandReset, commandOpenCashDrawer
        // and commandCutPaper produce the same bytes.
        return pBasics.concat(getRawPrintingBeginTag(), new byte[0], getRawPrintingEndTag());
    }

    @Override
    public byte[] commandBeep() {
        // A beep adds no bytes to the output for this driver.
        return new byte[0];
    }

    @Override
    public byte[] commandReset() {
        return pBasics.concat(getRawPrintingBeginTag(), new byte[0], getRawPrintingEndTag());
    }

    @Override
    public byte[] commandOpenCashDrawer() {
        return pBasics.concat(getRawPrintingBeginTag(), new byte[0], getRawPrintingEndTag());
    }

    @Override
    public byte[] commandCutPaper() {
        return pBasics.concat(getRawPrintingBeginTag(), new byte[0], getRawPrintingEndTag());
    }

    @Override
    public String adjustText(String aText) {
        return aText;
    }

    @Override
    public boolean ownBitmapProcess() {
        return false;
    }

    @Override
    public boolean imageAsBitmap(){
        return false;
    }

    @Override
    public boolean doubleBytesSize(){
        return true;
    }

    @Override
    public byte[] doBitmapProcess(Bitmap aImage, Boolean aForceDPI, Boolean aDeleteImage) {
        return new byte[0];
    }

    @Override
    public byte[] commandQrCode(byte[] qrcode)
    {
        // Wraps the QR payload in <printqrcode> tags as plain bytes, without the raw-printing
        // tags. getProcessedImage later cuts the payload out from offset 13, the opening tag's
        // length, and draws it as a 200x200 QR code. Text is converted with the platform default
        // charset, and write exceptions are caught and ignored.
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        try {
            output.write("<printqrcode>".getBytes());
            output.write(qrcode);
            output.write("</printqrcode>".getBytes());
        } catch (Exception e)
        {

        }
        return output.toByteArray();
    }

    @Override
    public byte[] commandCodeBar(int mode, int println, int barcodeHeight, int codeType, byte[] barcodeInput) {
        //GSON
        cRasterizeCommands.CodeBarClass data = new cRasterizeCommands.CodeBarClass();
        // Height, type and value are packed into CodeBarClass and serialized with Gson. This lets
        // getProcessedImage rebuild the same object from the text between the <printbarcode> tags.
        data.codeHeight = barcodeHeight;
        data.codeType = codeType;
        data.codeValue = barcodeInput;

        //Now, convert the code to json
        Gson gson = new GsonBuilder().create();
        String tmps = gson.toJson(data, cRasterizeCommands.CodeBarClass.class);

        ByteArrayOutputStream output = new ByteArrayOutputStream();

        try {
            output.write("<printbarcode>".getBytes());
            output.write(tmps.getBytes());
            output.write("</printbarcode>".getBytes());
        } catch (Exception e)
        {

        }
        return output.toByteArray();
    }

    @Override
    public byte[] getProcessedImage(byte[] rawImage, int aPrinterWidth)
    {
        // Drains the rasterizer in order. Byte results are copied as they are, while QR/barcode
        // strings and bitmaps are stacked into aggregatedImage, which between flushes holds at
        // most a partial strip plus new rows. Output order is kept because any pending image is
        // flushed before raw bytes are written.
        ByteArrayOutputStream back = new ByteArrayOutputStream();
        cRasterizeCommands rasterizer = new cRasterizeCommands(  aPrinterWidth, mPrinterWidth);
        rasterizer.setCommandToProcess(rawImage);

        //*************************************
        //Save init
        //*************************************
        back.write(new byte[]{},0,0);
        // Both writes have zero length and leave the stream empty.
        back.write(new byte[]{},0,0);

        Bitmap aggregatedImage = null;
        Bitmap tmp = null;

        while (! rasterizer.isEnded())
        {
            // Each call consumes the next command; a null result produces no output.
            Object argument = rasterizer.processNextCommandGeneric();

            if (argument != null) {

                //If we have a string, we have to evaluate if we have a QRCODE
                if (argument instanceof String) {
                    Bitmap imgQR = null;
                    Bitmap imgBarCode = null;
                    int endPosition = 0;
                    byte[] Meta = null;
                    String MetaStr = null;
                    String tmps = (String) argument;

                    // The payload is copied from fixed offset 13, the length of "<printqrcode>",
                    // so the tag has to start the string. The copy ends at the position findArray
                    // reports for the closing tag.
                    if (tmps.contains("<printqrcode>")) {
                        endPosition = pBasics.findArray(tmps.getBytes(), "</printqrcode>".getBytes());
                        Meta = Arrays.copyOfRange(tmps.getBytes(), 13, endPosition);
                        MetaStr = new String(Meta);
                        MultiFormatWriter mfw = new MultiFormatWriter();
                        BitMatrix bitMatrix = null;
                        try {
                            // A WriterException leaves imgQR null, so this command adds nothing to
                            // the image.
                            bitMatrix = mfw.encode(MetaStr, BarcodeFormat.QR_CODE, 200, 200);
                            BarcodeEncoder be = new BarcodeEncoder();
                            imgQR = be.createBitmap(bitMatrix);
                        } catch (WriterException e) {
                        }
                    }

                    if (tmps.contains("<printbarcode>")) {
                        endPosition = pBasics.findArray(tmps.getBytes(), "</printbarcode>".getBytes());
                        // Offset 14 is the length of "<printbarcode>". The JSON between the tags
                        // is parsed back into the CodeBarClass written by commandCodeBar.
                        Meta = Arrays.copyOfRange(tmps.getBytes(), 14, endPosition);
                        MetaStr = new String(Meta);
                        cRasterizeCommands.CodeBarClass data = new GsonBuilder().create().fromJson(MetaStr, cRasterizeCommands.CodeBarClass.class);
                        MultiFormatWriter mfw = new MultiFormatWriter();
                        BitMatrix bitMatrix = null;
                        try {
                            // Drawn as CODE_39, 350 pixels wide and codeHeight pixels tall; a
                            // WriterException leaves imgBarCode null.
                            bitMatrix = mfw.encode(new String(data.codeValue), BarcodeFormat.CODE_39, 350, data.codeHeight);
                            BarcodeEncoder be = new BarcodeEncoder();
                            imgBarCode = be.createBitmap(bitMatrix);
                        } catch (WriterException e)
                        {
                        }
                    }

                    // A barcode tag takes the place of a QR code in the same command
                    tmp = tmps.contains("<printbarcode>") ? imgBarCode : imgQR;

                    if (tmp != null) {
                        if (aggregatedImage != null)
                        {
                            // Stacked pieces must share one width, because AggregateBitmap sizes
                            // its result to the new piece. On a mismatch the old image is written
                            // in full, and SendBitmapToStream returns null, so stacking starts
                            // fresh.
                            if ( aggregatedImage.getWidth()!= tmp.getWidth()) {
                                aggregatedImage = SendBitmapToStream(back, aggregatedImage, false);
                            }
                        }

                        if (tmp != null) {
                            aggregatedImage = AggregateBitmap(aggregatedImage, tmp);
                            // Past TRESHOLD_MAX rows the full 24-row strips are written, and only
                            // the short tail, if any, stays stacked.
                            if (aggregatedImage != null && aggregatedImage.getHeight() > TRESHOLD_MAX) {
                                aggregatedImage = SendBitmapToStream(back, aggregatedImage, true);
                            }
                            // The pixels now live in the aggregate, so the source bitmap is
                            // released.
                            tmp.recycle();
                        }
                    }
                } else if (argument instanceof byte[])
                {
                    // Raw bytes must come after any image that preceded them, so the pending image
                    // is flushed first.
                    if (aggregatedImage != null)
                    {
                        aggregatedImage = SendBitmapToStream(back, aggregatedImage, false);
                    }
                    byte[] tmps = (byte[]) argument;
                    back.write(tmps, 0, tmps.length);
                }else if (argument instanceof Bitmap)
                {
                    if (aggregatedImage != null)
                    {
                       // Same width rule as for QR and barcode images above.
                       if ( aggregatedImage.getWidth()!= ((Bitmap)argument).getWidth()) {
                            aggregatedImage = SendBitmapToStream(back, aggregatedImage, false);
                        }
                    }

                    tmp = (( Bitmap) argument);
                    if (tmp != null) {
                        aggregatedImage = AggregateBitmap(aggregatedImage, tmp);
                        if (aggregatedImage != null && aggregatedImage.getHeight() > TRESHOLD_MAX) {
                            aggregatedImage = SendBitmapToStream(back, aggregatedImage, true);
                        }
                        tmp.recycle();
                    }
                }
            }
        }

        // Writes whatever is still stacked, including a final partial strip, since no later bitmap
        // will join it.
        if (aggregatedImage != null) {
            SendBitmapToStream(back, aggregatedImage, false);
        }

        return back.toByteArray();
    }

    /**
     * Splits the image into 24-row strips and writes each through ConvertBitmapInternalESCPOS.
     * With returnremaining false every strip is written and null is returned; with true a short
     * last strip is returned unwritten for the caller to extend. The input is either recycled or
     * returned, so callers replace their reference with the result. Example: 130 rows write five
     * strips and return a 10-row strip; 120 rows write five strips and return null.
     */
    public static Bitmap SendBitmapToStream(ByteArrayOutputStream output, Bitmap partialimage, boolean returnremaining) {
        Bitmap remaining = null;
        Bitmap image = null;
        Bitmap savedimage[] = SegmentateBitmap(partialimage);

        // For 24 rows or fewer, SegmentateBitmap returns the input itself as the only strip, so it
        // must not be recycled here; the loop below recycles or returns it.
        if ((partialimage != null) && (partialimage.getHeight() > TRESHOLD_LIN)) {
            partialimage.recycle();
            partialimage = null;
        }

        if (savedimage != null) {
            for (int k = 0; k < savedimage.length; k++) {
                image = savedimage[k];
                if (image!=null) {

                    if (image.getHeight() == TRESHOLD_LIN) {
                        byte[] bitmap = ConvertBitmapInternalESCPOS(image, true, false);

                        if (bitmap != null) {
                            output.write(new byte[]{}, 0, 0);
                            output.write(bitmap, 0, bitmap.length);
                        }
                        image.recycle();
                        image = null;
                    } else {
                        if (!returnremaining) {
                            byte[] bitmap = ConvertBitmapInternalESCPOS(image, true, false);

                            if (bitmap != null) {
                                output.write(new byte[]{}, 0, 0);
                                output.write(bitmap, 0, bitmap.length);
                            }
                            image.recycle();
                            image = null;
                        } else
                        {
                            // Only the last strip can be shorter than 24 rows, so stopping here
                            // skips no full strip.
                            remaining = image;
                            image = null;
                            break;
                        }
                    }
                }

            }
        }
        return remaining;
    }

    /**
     * True only when every colour channel reaches its threshold; alpha is not checked. With
     * (255,255,128) as used below, pure white is blank, while light grey such as (250,250,250)
     * becomes a dot.
     */
    protected static Boolean RGBGreatEgual(int pixel, int r, int g, int b) {
        return (Color.red(pixel) >= r) && (Color.green(pixel) >= g) && (Color.blue(pixel) >= b);
    }

    /**
     * Returns a new white ARGB bitmap with destination on top and partialimage directly below it,
     * then recycles destination, so the caller must drop its old reference. The width is taken
     * from partialimage. Example: 300x100 plus 300x30 gives 300x130, with the new piece starting
     * at row 100. A null partialimage returns null and leaves destination untouched.
     */
    protected static Bitmap AggregateBitmap(Bitmap destination, Bitmap partialimage) {
        int targetwidth;
        int targetheight;
        int origwidth;
        int origheight;

        if (partialimage == null)
            return null;

        if (destination != null) {
            targetwidth = destination.getWidth();
            targetheight = destination.getHeight();
        } else {
            targetwidth = 0;
            targetheight = 0;
        }

        origwidth = partialimage.getWidth();
        origheight = partialimage.getHeight();

        Bitmap targetimage = Bitmap.createBitmap(origwidth, origheight + targetheight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetimage);
        // The white fill makes any area the drawn images leave uncovered print as blank.
        canvas.drawColor(Color.WHITE);

        if (destination != null) {
            canvas.drawBitmap(destination, new Rect(0, 0, targetwidth, targetheight), new Rect(0, 0, targetwidth, targetheight), null);
        }
        canvas.drawBitmap(partialimage, new Rect(0, 0, origwidth, origheight), new Rect(0, targetheight, origwidth, origheight + targetheight), null);

        if (destination != null) {
            destination.recycle();
            destination = null;
        }
        return targetimage;
    }

    /**
     * Cuts the image from the top into strips of TRESHOLD_LIN rows, with the remainder in the last
     * strip. segments is h/24 + 1, less one when h divides evenly. Example: 130 rows give six
     * strips (five of 24, one of 10); 120 rows give five. An image of 24 rows or fewer is returned
     * uncopied as the only element, and null input gives null.
     */
    protected static Bitmap[] SegmentateBitmap(Bitmap input) {
        Canvas canvas;

        if (input == null)
            return null;

        int w = input.getWidth();
        int thres_used = TRESHOLD_LIN;
        int h = input.getHeight();
        int segments = h / thres_used + 1;

        if (h - (segments - 1) * thres_used == 0) {
            segments--;
        }

        if (h <= thres_used)
        {
            Bitmap[] array = new Bitmap[1];
            array[0] = input;
            return array;
        }

        Bitmap[] let_return = new Bitmap[segments];

        for (int k = 0; k < segments; k++) {
            // h was overwritten in the previous pass, so it is reloaded before this strip's height
            // is computed.
            h = input.getHeight();
            if ((k + 1) * thres_used > h) {
                h = h - k * thres_used;
            } else {
                h = thres_used;
            }
            let_return[k] = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            canvas = new Canvas(let_return[k]);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(input, new Rect(0, k * thres_used, w, k * thres_used + h), new Rect(0, 0, w, h), null);
        }
        return let_return;
    }

    /**
     * Encodes a bitmap as a little-endian width, then for each 24-row band three bytes per column
     * and a line feed. Each byte packs 8 vertical pixels with the top one in bit 7, and a set bit
     * marks a dark pixel; rows past the image bottom stay 0. Example: a 300-wide, 10-row strip
     * gives 0x2C 0x01, then 900 bytes, then 0x0a.
     */
    protected static byte[] ConvertBitmapInternalESCPOS(Bitmap input, Boolean usecolor, Boolean plane_ordered) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        int h = input.getHeight();
        int w = input.getWidth();

        //******** Values of the image *********************
        output.write((byte) (w & 0xff)); //WIDTH, low byte
        output.write((byte) ((w & 0xff00) >> 8)); //WIDTH, high byte

        //*********** Print all rows *********************
        for (int i = 0; i < h; i = i + 24) {
            for (int j = 0; j < w; j++) {
                for (int h8 = 0; h8 < 3; h8++) {
                    byte num = 0;

                    for (int k = 0; k != 8; k++) {
                        // Since i steps by 24, target is i + 8*h8 + k, so byte h8 covers rows
                        // i+8*h8 through i+8*h8+7 of the band.
                        int target = (i / 8 + h8) * 8 + k;

                        //Ahora que lo tenemos, si es color, vemos si es menor a 255 ó  no.
                        if (target < input.getHeight()) {
                            // A pixel becomes a dot unless red and green are 255 and blue is at
                            // least 128.
                            if (!RGBGreatEgual(input.getPixel(j, target), 255, 255, 128)) {
                                num |= 1 << (7 - k);
                            }
                        }

                    }
                    output.write(num);
                }
            }
            // Each band ends with the byte 0x0a.
            output.write(0x0a);
        }

        return output.toByteArray();

    }
}
