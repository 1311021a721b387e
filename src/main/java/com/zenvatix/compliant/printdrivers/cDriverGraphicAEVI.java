/*
 * Emits tagged text instead of printer byte codes: QR codes, barcodes and bitmaps travel as
 * payloads between named opening and closing tags, and the font choice becomes a tag as well.
 * Barcodes are serialised to JSON with Gson, and bitmaps become hex text of a Base64-encoded PNG.
 * doBitmapProcess returns no bytes and instead keeps the latest bitmap in the static mBitmap.
 * ownBitmapProcess and imageAsBitmap both report true.
 */
package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pPrinterCommon;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class cDriverGraphicAEVI extends cDriverGraphicGeneric {
    /**
     * Holds the last bitmap given to doBitmapProcess. It is static, so all instances share it, and
     * it is null until the first call.
     */
    public static Bitmap mBitmap = null;


    // cDriver INTERFACE

    @Override
    public byte[] commandQrCode(byte[] Value) {
        // The output is the opening tag, the raw value bytes and the closing tag. A null Value
        // throws inside the try and is swallowed, so only the opening tag is returned.
        ByteArrayOutputStream Output = new ByteArrayOutputStream();
        try {
            byte[] QrCodeDefinitionBegin = "<printqrcode>".getBytes();
            Output.write(QrCodeDefinitionBegin);
            Output.write(Value);
            byte[] QrCodeDefinitionEnd = "</printqrcode>".getBytes();
            Output.write(QrCodeDefinitionEnd);
        } catch (Exception ex) { }

        return Output.toByteArray();
    }

    @Override
    public byte[] commandCodeBar(int AlignType, int WidthType, int codeHeight, int codeType, byte[] Value) {
        // The barcode definition is sent as JSON between tags
        cRasterizeCommands.CodeBarClass newCodeBar = new cRasterizeCommands.CodeBarClass();
        // The third and fourth arguments are stored as the barcode height and type; Gson writes
        // the byte array Value as a JSON array of numbers.
        newCodeBar.codeHeight = codeHeight;
        newCodeBar.codeType = codeType;
        newCodeBar.codeValue = Value;
        Gson gson = new GsonBuilder().create();
        String CodeBarDef = gson.toJson(newCodeBar, cRasterizeCommands.CodeBarClass.class);

        ByteArrayOutputStream Output = new ByteArrayOutputStream();
        try {
            byte[] CodeBarDefinitionBegin = "<printbarcode>".getBytes();
            Output.write(CodeBarDefinitionBegin);
            Output.write(CodeBarDef.getBytes());
            byte[] CodeBarDefinitionEnd = "</printbarcode>".getBytes();
            Output.write(CodeBarDefinitionEnd);
        } catch (Exception ex) { }

        return Output.toByteArray();
    }


    @Override
    public byte[] commandCutPaper() {
        return pBasics.concat(getRawPrintingBeginTag(), new byte[] { }, getRawPrintingEndTag());
    }

    @Override
    public byte[] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType Value) {
        _LASTFONTTYPE = Value;
        // Both branches build the same tag, so every font sends <charsizefontlarge>; the chosen
        // font is still recorded in _LASTFONTTYPE.
        byte[] ReturnValue = "".getBytes();
        switch (Value) {
            case FontLarge: {
                ReturnValue = "<charsizefontlarge>".getBytes();
                break;
            }
            default: {
                ReturnValue = "<charsizefontlarge>".getBytes();
                break;
            }
        }
        return ReturnValue;
    }

    @Override
    public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType Value) {
        // The print mode is ignored and no bytes are produced.
        byte[] ReturnValue =  "".getBytes();

        return ReturnValue;
    }

    @Override
    public String adjustText(String value) {
        return value;
    }

    // Image handling should be done using a bitmap
    @Override
    public byte[] doBitmapProcess(Bitmap bmp, Boolean disableScaling, Boolean asBitmap) {
        // Keeps a reference to the bitmap rather than converting it, and a later call replaces it.
        mBitmap = bmp;
        return new byte[0];
    }

    @Override
    public byte[] getProcessedImage(byte[] data, int paperWidth) {
        // The result is four 0xFF bytes followed by the data, so 3 data bytes give a 7-byte array.
        // An IOException is only printed, leaving whatever was already written.
        ByteArrayOutputStream Output = new ByteArrayOutputStream();

        try {
            // Raster header marker followed by the image data
            byte aRasterizeInfo[] = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
            Output.write(aRasterizeInfo);
            Output.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Output.toByteArray();
    }

    // The bitmap is sent as hex-encoded Base64 PNG between tags
    @Override
    public byte[] commandDefineImage_Image(Bitmap _bitmap) {
        ByteArrayOutputStream PngOutput = new ByteArrayOutputStream();
        // A null bitmap throws here, outside the try. PNG is lossless, so the quality of 100 does
        // not change the bytes.
        _bitmap.compress(Bitmap.CompressFormat.PNG, 100, PngOutput);
        // Base64.DEFAULT wraps lines with newline characters, and those newlines are hex-encoded
        // along with the rest.
        String EncodedImage = Base64.encodeToString(PngOutput.toByteArray(), Base64.DEFAULT);

        ByteArrayOutputStream Output = new ByteArrayOutputStream();
        try {
            Output.write("<printbitmap>".getBytes());
            // Hex encoding turns each Base64 character into two characters, doubling the payload
            // length.
            Output.write(pBasics.toHexString(EncodedImage.getBytes()).getBytes());
            Output.write("</printbitmap>".getBytes());
        } catch (Exception ex) { }

        return Output.toByteArray();
    }

    @Override
    public boolean ownBitmapProcess() { return true; }

    @Override
    public boolean imageAsBitmap() {
        return true;
    }

    /**
     * Images are always sent inline as tagged bitmaps, never stored on the printer.
     */
    @Override
    public boolean supportsImageStorage() { return false; }

    /**
     * Empty because commandDefineImage_Image(Bitmap) already writes its own opening and closing
     * tags.
     */
    @Override
    public byte[] commandDefineImage() { return new byte[0]; }
}
