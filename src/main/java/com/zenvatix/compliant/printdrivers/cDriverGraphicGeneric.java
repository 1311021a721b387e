/*
 * Turns printer commands into readable angle-bracket text tags, with a few raw byte pairs, for
 * drivers whose output is rendered as graphics rather than sent as device escape codes. The three
 * static fields hold the last font and character size, and every subclass shares them.
 * commandSetTable resets them and commandSetFont_Font records the font. getProcessedData stores
 * the paper width and then hands the image bytes to the subclass's getProcessedImage. Commands
 * with no equivalent return empty arrays, so callers can concatenate every result without special
 * cases.
 */
package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pPrinterCommon;

public abstract class cDriverGraphicGeneric extends cDriverGeneric {
	/**
	 * Static, so one value is shared by all instances and subclasses; commandSetFont_Font
	 * overwrites it on each call.
	 */
	protected static pPrinterCommon.CustomPrinterFontType _LASTFONTTYPE = pPrinterCommon.CustomPrinterFontType.FontLarge;
	/**
	 * In this class the X and Y sizes are only reset by commandSetTable; commandSetCharSize_Value
	 * here does not record them.
	 */
	protected static byte _LAST_X_SIZE = 1;
	protected static byte _LAST_Y_SIZE = 1;

	@Override
	public byte[] commandColorRed () {
		return "<colorred>".getBytes();
	}

	@Override
	public byte[] commandColorBlack() {
		return "<colorblack>".getBytes();
	}
	
	@Override
	public byte[] commandInverted () {
		return "<inverted>".getBytes();
	}
	
	@Override
	public byte[] commandNoInverted() {
		return "<noinverted>".getBytes();
	}
	
	@Override
	public byte[] commandPrintAndFeed_LineNumber(int pNumber) {
		String command = "";
		// Emits pNumber CRLF pairs, so 3 gives six bytes, and zero or a negative count gives an
		// empty array.
		for (int i = 0; i<pNumber; i++){
			command += "\r\n";
		}
		return command.getBytes();
	}
	
	@Override
	public byte[] commandSetLeftMargin_Value(int pNumber) {
		return ("<leftmargin value=" + pNumber + ">").getBytes();
	}
	
	@Override
	public byte[] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType pValue) {
		_LASTFONTTYPE = pValue;

		// Any font other than FontLarge, not just FontSmall, maps to the small tag.
		switch (pValue){
			case FontLarge:
				return "<charsizefontlarge>".getBytes();
			default:
				return "<charsizefontsmall>".getBytes();
		}
	}
	
	@Override
	public byte[] commandNewLine() {
		return new byte[]{0x0D, 0x0A};
	}

	@Override
	public byte[] commandPrintLogotipoCabecera() {
		return new byte[]{};
	}

	@Override
	public byte[] commandPrintLogotipoPie() {
		return new byte[]{};
	}
	
	@Override
	public byte[] commandSetHAlign(pPrinterCommon.HAlignType value) {
		switch (value) {
			case Left:
				return "<alignleft>".getBytes();
			case Center:
				return "<aligncenter>".getBytes();
			case Right:
				return "<alignright>".getBytes();
			default:
				// An unmatched alignment yields a zero-length array, so nothing is emitted.
				return "".getBytes();
		}
	}
	
	@Override
	public byte[] commandSetPosition() {
		return new byte[]{0x1B, 0x24};
	}
	
	@Override
	public byte[] commandSetPosition_Value(int pNumber) {
		return ("<setposition value=" + pNumber + ">").getBytes();
	}

	@Override
	public byte[] commandSetCharSize_Value(byte pXSize, byte pYSize) {
		String _Command = "";
		// A size of 1 or less, including 0 and negatives, counts as normal, and any larger value
		// as double; for example (2, 1) gives the double-width and normal-height tags.
		if (pXSize <=1) {
			_Command += "<charsizenormalwidth>";
		} else {
			_Command += "<charsizedoublewidth>";
		}
		if (pYSize <= 1){
			_Command += "<charsizenormalheight>";
		} else {
			_Command += "<charsizedoubleheight>";
		}
		return _Command.getBytes();
	}
	
	@Override
	public byte[] commandSetTable(int pTable) {
		// Only resets the cached size and font to their defaults; the table number is ignored and
		// no bytes are produced.
		_LAST_X_SIZE = 1;
		_LAST_Y_SIZE = 1;
		_LASTFONTTYPE = pPrinterCommon.CustomPrinterFontType.FontLarge;
		return new byte[]{};
	}
	
	@Override
	public byte[] commandCutPaper() {
		return new byte[]{};
	}

	@Override
	public byte[] commandAlignPaperToCut() {
		return new byte[]{0x1D, (byte) 0xF8};
	}

	/**
	 * Subclasses wrap raw payloads between this tag and the end tag, as their commandCutPaper does
	 * with an empty body.
	 */
	protected byte[] getRawPrintingBeginTag(){
		return "<rawdata>".getBytes();
	}

	protected byte[] getRawPrintingEndTag(){
		return "</rawdata>".getBytes();
	}

	@Override
	public byte[] getProcessedData(byte[] pBitmap, int poffset, pEnum.PrinterWidth pPrinterWidth) {
		// The width is stored before the image is built, so the subclass's getProcessedImage runs
		// with it already set.
		setPawerWidth(pPrinterWidth);
		return this.getProcessedImage(pBitmap, poffset);
	}

	/**
	 * Subclasses build the final image bytes from the raw bitmap data; poffset is passed through
	 * unchanged.
	 */
	public abstract byte[] getProcessedImage(byte[] pBitmap, int poffset);

	@Override
	public byte[] commandDefineImage() {
		return new byte[]{0x1D, 0x2A};
	}


	@Override
	public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType pMode) {
		String comma = "";
		// A mode that matches no case leaves the string empty and produces a zero-length array.
		switch (pMode) {
			case Normal:
				comma = "<printimagedefinednormal>";
				break;
			case DoubleWidth:
				comma = "<printimagedefineddwidth>";
				break;
			case DoubleHeight:
				comma = "<printimagedefineddheight>";
				break;
			case DoubleDouble:
				comma = "<printimagedefineddouble>";
				break;
		}
		return comma.getBytes();
	}
	
	@Override
	public byte[] commandResetImageDefined() {
		return "<resetimagedefined>".getBytes();
	}

	@Override
	public byte[] commandOpenCashDrawer() {
		return new byte[]{};
	}

	@Override
	public boolean imageAsBitmap (){
		return false;
	};

	@Override
	public boolean implementsImage (){
		return true;
	}

	
	@Override
	public String adjustText (String pText){
		return pText;
	}

	@Override
	public boolean ownBitmapProcess(){
		return false;
	}
	@Override
	public byte[] doBitmapProcess(Bitmap pBitmap, Boolean pDoSize, Boolean pDoWide) {
		return new byte[0];
	}

	@Override
	public boolean supportsImageStorage() {
		return true;
	}

	@Override
	public boolean isGraphicPrinting() {
		return true;
	}

	@Override
	public byte[] commandPrintAndFeed() {
		return new byte[0];
	}

	@Override
	public byte[] commandSetLeftMargin() {
		return new byte[0];
	}

	@Override
	public byte[] commandSetFont() {
		return new byte[0];
	}

	@Override
	public byte[] commandSetCharSize() {
		return new byte[0];
	}

	@Override
	public byte[] commandSetTabs() {
		return new byte[0];
	}

	@Override
	public byte[] commandSetTabs_Values(byte[] pValues) {
		return new byte[0];
	}

	@Override
	public byte[] commandPrintImageDefined() {
		return new byte[0];
	}

	@Override
	public byte[] commandSetUnderline(pPrinterCommon.UnderlineType pValue) {
		return new byte[0];
	}



	@Override
	public byte[] commandDefineImage_Image(Bitmap pBitmap) {
		return new byte[0];
	}

	@Override
	public byte[] commandDefineImage_Image(byte[] pBitmapData) {
		// Returns the caller's array itself, with no framing added.
		return pBitmapData;
	}



	@Override
	public byte[] commandReset() {
		return new byte[0];
	}

	@Override
	public byte[] commandBeep() {
		return new byte[0];
	}

	@Override
	public byte[] euroCharacter() {
		return new byte[0];
	}

	@Override
	public byte[] yenCharacter() {
		return new byte[0];
	}

	@Override
	public boolean doubleBytesSize() {
		return false;
	}


}
