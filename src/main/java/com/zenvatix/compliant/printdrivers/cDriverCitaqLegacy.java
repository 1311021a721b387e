/*
 * Supplies the bytes a legacy Citaq printer driver sends for each command of cDriverGeneric, and
 * many commands return empty arrays so they add nothing to the output. Commands that take an
 * argument are split in two. One method returns the fixed prefix, and a matching _Value, _Font,
 * _Mode or _LineNumber method returns the argument bytes, as with commandSetLeftMargin and
 * commandSetLeftMargin_Value. The class holds no state, so its methods can be called in any order.
 * Every array-returning method except commandDefineImage_Image(byte[]) builds a new array on each
 * call.
 */
package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;
import android.util.Log;

import com.zenvatix.siobase.common.pPrinterCommon;

public class cDriverCitaqLegacy extends cDriverGeneric {
    @Override
    public byte[] commandColorRed() {
        // An empty array means no bytes are sent for this command; the same holds for every other
        // method below that returns an empty array.
        return new byte[]{ };
    }

    @Override
    public byte[] commandColorBlack() {
        return new byte[]{ };
    }

    @Override
    public byte[] commandInverted() {
        return new byte[]{ };
    }

    @Override
    public byte[] commandNoInverted() {
        return new byte[]{ };
    }

    @Override
    public byte[] commandPrintAndFeed() {
        // Carries no line count; commandPrintAndFeed_LineNumber supplies that byte separately.
        return new byte[]{ 0x1B, 0x64 };
    }

    @Override
    public byte[] commandSetLeftMargin() {
        return new byte[]{ 0x1D, 0x4C };
    }

    @Override
    public byte[] commandSetFont() {
        // Uses the same prefix as commandSetCharSize, but its argument byte comes from
        // commandSetFont_Font, which knows nothing of the last size sent.
        return new byte[]{ 0x1D, 0x21 };
    }

    @Override
    public byte[] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType Value) {
        // Only FontLarge changes the byte, to 0x22; every other font, FontSmall included, sends
        // 0x00. A null value throws NullPointerException at the switch.
        byte ReturnValue = 0x00;  //A
        switch (Value) {
            case FontLarge:
                ReturnValue = 0x22;  //B
                break;
        }
        return new byte[]{ReturnValue};
    }

    @Override
    public byte[] commandNewLine() {
        return new byte[]{ 0x0D, 0x0A };
    }

    @Override
    public byte[] commandPrintLogotipoCabecera() {
        return new byte[]{  };
    }

    @Override
    public byte[] commandPrintLogotipoPie() {
        return new byte[]{  };
    }


    @Override
    public byte[] commandSetUnderline(pPrinterCommon.UnderlineType Value) {
        // The third byte starts at 0 and changes only for Single (1) or Double (2), so any other
        // underline value sends 0.
        byte[] ReturnValue = new byte[]{ 0x1B, 0x2D, 0 };
        switch (Value) {
            case Single:
                ReturnValue[2] = 1;
                break;
            case Double:
                ReturnValue[2] = 2;
                break;
        }
        return ReturnValue;
    }

    @Override
    public byte[] commandSetHAlign(pPrinterCommon.HAlignType Value) {
        // Center sets the third byte to 1 and Right sets it to 2; any other value keeps 0.
        byte[] ReturnValue = new byte[]{ 0x1B, 0x61, 0 };

        switch (Value) {
            case Center:
                ReturnValue[2] = 1;
                break;
            case Right:
                ReturnValue[2] = 2;
                break;
        }
        return ReturnValue;
    }

    @Override
    public byte[] commandSetPosition() {
        return new byte[]{ 0x1B, 0x24 };
    }

    @Override
    public byte[] commandSetCharSize() {
        return new byte[]{ 0x1D, 0x21 };
    }

    @Override
    public byte[] commandSetTabs() {
        return new byte[]{ 0x1B, 0x44 };
    }

    @Override
    public byte[] commandSetTabs_Values(byte[] Values) {
        // Copies the tab stops and appends a 0x00 terminator, so {8, 16} becomes {8, 16, 0} and an
        // empty array becomes {0}.
        byte[] ReturnValue = new byte[Values.length + 1];
        System.arraycopy(Values, 0, ReturnValue, 0, Values.length);
        ReturnValue[ReturnValue.length - 1] = 0x00;
        return ReturnValue;
    }

    @Override
    public byte[] commandCutPaper() {
        // Logs the call but returns no bytes, so no cut command reaches this printer.
        Log.d("cDriverCitaq", "commandCutPaper()");
        return new byte[] {  };
    }

    @Override
    public byte[] commandAlignPaperToCut() {
        Log.d("cDriverCitaq", "commandAlignCutPaper()");
        return new byte[] { 0X1D, (byte)0XF8  };
    }

    @Override
    public byte[] commandDefineImage() {
        return new byte[] { };
    }

    @Override
    public byte[] commandDefineImage_Image(Bitmap _bitmap) {
        return new byte[] { };
    }

    @Override
    public byte[] commandDefineImage_Image(byte[] _bitmap) {
        // Returns the caller's array itself, not a copy, so the image bytes pass through unchanged
        // and share storage with the caller.
        return _bitmap;
    }

    @Override
    public byte[] commandPrintImageDefined() {
        return new byte[] {  };
    }

    @Override
    public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType Value) {
        // The starting 0x03 never survives, because the default branch covers every value not
        // listed: DoubleWidth gives 1, DoubleHeight 2, DoubleDouble 3, and anything else 0.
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

        return new byte[] { ReturnValue };
    }

    @Override
    public byte[] commandResetImageDefined() {
        return new byte[] { 0X1D, 0X71 } ;
    }

    @Override
    public byte[] commandReset() {
        return new byte[] { 0x1B, 0x40 };
    }

    @Override
    public byte[] commandOpenCashDrawer() {
        return new byte[] {  };
    }

    @Override
    public byte[] euroCharacter() {
        return new byte[] { };
    }


    @Override
    public byte[] commandSetCharSize_Value(byte X, byte Y) {
        // Width goes in the high nibble and height in the low nibble, each stored minus one. For
        // X=2 and Y=3: (1 << 4) | 2 = 0x12, and a 1 by 1 size gives 0x00.
        byte _X = (byte) (X - 1);
        byte _Y = (byte) (Y - 1);
        byte value = (byte) ((_X << 4) | _Y);
        return new byte[]{value};
    }

    @Override
    public byte[] commandSetLeftMargin_Value(int offset) {
        // Low byte first, and only the low 16 bits are kept. An offset of 300 (0x12C) becomes
        // {0x2C, 0x01}.
        return new byte[]{(byte) (offset & 0xFF),
                (byte) ((offset & 0xFF00) >> 8)};
    }

    @Override
    public byte[] commandSetPosition_Value(int offset) {
        return new byte[]{(byte) (offset & 0xFF),
                (byte) ((offset & 0xFF00) >> 8) };
    }

    @Override
    public byte[] commandPrintAndFeed_LineNumber(int LineNumber) {
        // The cast keeps only the low 8 bits, so 300 lines would send 44.
        return new byte[]{(byte)LineNumber};
    }

    @Override
    public boolean ownBitmapProcess() {
        // Reporting false together with an empty doBitmapProcess means this driver does no bitmap
        // conversion of its own.
        return false;
    }

    @Override
    public byte[] doBitmapProcess(Bitmap bmp, Boolean disableScaling, Boolean asBitmap) {
        return new byte[0];
    }

    @Override
    public String adjustText(String value) {
        return value;
    }

    @Override
    public byte[] commandSetTable(int TableCode) {
        // Sends nothing and, unlike cDriverEscP2, has no remembered font or size state to reset.
        return new byte[0];
    }

    @Override
    public boolean imageAsBitmap() {
        return false;
    }

    @Override
    public boolean doubleBytesSize() {
        return true;
    }

    @Override
    public boolean supportsImageStorage() {return false;}

    @Override
    public boolean implementsImage() { return true; }

    @Override
    public byte[] yenCharacter() {
        return new byte[]{};
    }

    @Override
    public byte[] commandBeep() {
        return new byte[0];
    }
}
