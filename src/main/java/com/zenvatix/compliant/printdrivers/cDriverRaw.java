/*
 * Overrides the ESC/P2 driver so every command builder returns an empty, non-null array, except
 * the line-feed count, which returns CR LF pairs; the two capability flags report no image
 * support. Callers can keep concatenating or measuring command bytes without null checks.
 */
package com.zenvatix.compliant.printdrivers;

import com.zenvatix.siobase.common.pPrinterCommon;

/**
 * Protocol RAW: the text alone, with line ends and line feeds, and no printer control codes.
 * Formatting, images and codes are dropped.
 */
public class cDriverRaw extends cDriverEscP2 {

    @Override
    public byte[] commandPrintAndFeed() {
        // Length 0 rather than null, as in each no-op override below.
        return new byte[]{};
    }

    @Override
    public byte[] commandSetLeftMargin() {
        return new byte[]{};
    }

    @Override
    public byte[] commandSetFont() {
        return new byte[]{};
    }

    @Override
    public byte[] commandSetPosition() {
        return new byte[]{};
    }

    @Override
    public byte[] commandSetCharSize() {
        return new byte[]{};
    }

    @Override
    public byte[] commandSetTabs() {
        return new byte[]{};
    }

    @Override
    public byte[] commandAlignPaperToCut() {
        return new byte[]{};
    }

    @Override
    public byte[] commandDefineImage() {
        return new byte[]{};
    }

    @Override
    public byte[] commandPrintImageDefined() {
        return new byte[]{};
    }

    @Override
    public byte[] commandResetImageDefined() {
        return new byte[]{};
    }

    @Override
    public byte[] commandReset() {
        return new byte[]{};
    }

    /**
     * The font, underline, alignment, tab and character-size values passed to these overloads are
     * ignored.
     */
    @Override
    public byte[] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType Value) {
        return new byte[]{};
    }

    @Override
    public byte[] commandSetUnderline(pPrinterCommon.UnderlineType Value) {
        return new byte[]{};
    }

    @Override
    public byte[] commandSetHAlign(pPrinterCommon.HAlignType Value) {
        return new byte[]{};
    }

    @Override
    public byte[] commandSetTabs_Values(byte[] Values) {
        return new byte[]{};
    }

    @Override
    public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType Value) {
        return new byte[]{};
    }

    /**
     * The QR payload is dropped: nothing of its value is returned as text either.
     */
    @Override
    public byte[] commandQrCode(byte[] Value) {
        return new byte[]{};
    }

    @Override
    public byte[] commandSetCharSize_Value(byte X, byte Y) {
        return new byte[]{};
    }

    @Override
    public byte[] commandSetLeftMargin_Value(int offset) {
        return new byte[]{};
    }

    @Override
    public byte[] commandSetPosition_Value(int offset) {
        return new byte[]{};
    }

    /**
     * The bitmap is ignored, matching supportsImageStorage and implementsImage returning false.
     */
    @Override
    public byte[] commandDefineImage_Image(byte[] _bitmap) {
        return new byte[]{};
    }

    @Override
    public byte[] commandPrintAndFeed_LineNumber(int LineNumber) {
        // One CR LF pair per line, with a negative count clamped to 0 so the array size stays
        // valid: 3 gives 0D 0A 0D 0A 0D 0A, and -2 gives an empty array.
        byte[] result = new byte[Math.max(LineNumber, 0) * 2];
        // The length is always even, so i + 1 never runs past the end.
        for (int i = 0; i < result.length; i += 2) {
            result[i] = 0x0D;
            result[i + 1] = 0x0A;
        }
        return result;
    }

    @Override
    public boolean supportsImageStorage() {
        return false;
    }

    @Override
    public boolean implementsImage() {
        return false;
    }
}
