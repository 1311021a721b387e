/*
 * Supplies the byte sequences one printer model uses for formatting, positioning, image and paper
 * commands, overriding the generic driver method by method. Several commands are split in two: one
 * method returns a fixed two-byte prefix, and a matching _Value, _Font or _Mode method returns
 * only the parameter bytes, which mean something only when sent right after that prefix. Methods
 * that return an empty array add no bytes for that feature, and the boolean methods report which
 * capabilities this model declares.
 */
package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;

import com.zenvatix.siobase.common.pPrinterCommon;

public class cDriverProtech6610 extends cDriverGeneric
{
	@Override
	public boolean doubleBytesSize() {
		return false;
	}

	@Override
	public byte[] commandColorRed()
	{
		return new byte[]{};
	}
	
	@Override
	public byte[] commandColorBlack()
	{
		return new byte[]{};
	}
	
	@Override
	public byte[] commandInverted()
	{
		return new byte[]{};
	}
	
	@Override
	public byte[] commandNoInverted()
	{
		return new byte[]{};
	}
	
	@Override
	public byte[] commandPrintAndFeed()
	{
		byte[] result = new byte[]{};
		// Only the two-byte prefix is returned, with no count byte; commandPrintAndFeed_LineNumber
		// builds a one-byte count separately.
		result = new byte[]{(byte)0x1b, (byte)0x64};
		
		return result;
	}

    //Margen izquierdo
	@Override
	public byte[] commandSetLeftMargin() {
        return new byte[]{(byte)0x1d, (byte)0x4c };
	}
    
	@Override
	public byte[] commandSetLeftMargin_Value(int value)
	{
		byte[] result = new byte[]{};
        // Writes the low byte first and then the high byte, so 300 (0x12C) becomes {0x2C, 0x01};
        // bits above the lowest sixteen are dropped, so only 0 to 65535 come through intact.
        result = new byte[]{(byte)(value & 0xff), (byte)((value & 0xff00) >> 8)};
		return result;
	}
	
	@Override
	public boolean supportsImageStorage()
	{
		return true;
	}

	@Override
	public byte[] commandSetFont()
	{
		return new byte[]{(byte)0x1b, (byte)0x4d};
	}
	
	@Override
	public byte[] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType value)
	{
		byte[] result = new byte[]{};
		// FontLarge and any other font map to 0, and FontSmall maps to 1; a null value throws
		// NullPointerException in the enum switch.
		switch (value)
		{
		case FontLarge: result = new byte[]{(byte)0x00}; break;
		case FontSmall: result = new byte[]{(byte)0x01}; break;
		default: result = new byte[]{(byte)0x00}; break;
		}
		return result;
	}
	
	@Override
	public byte[] commandNewLine()
	{
		return new byte[]{(byte)0x0d,(byte)0x0a};
	}
	
	@Override
	public byte[] commandPrintLogotipoCabecera()
	{
		return new byte[]{};
	}
	
	@Override
	public byte[] commandPrintLogotipoPie()
	{
		return new byte[]{};
	}
	
	@Override
	public byte[] commandSetUnderline(pPrinterCommon.UnderlineType value)
	{
		byte[] result = new byte[]{(byte)0x1b, (byte)0x2d};
		// The two-byte prefix is rebuilt with a third selector byte: Null gives 0, Single 1,
		// Double 2, and any other value 0.
		switch (value)
		{
		case Null: result = new byte[]{result[0], result[1], (byte)0x00}; break;
		case Single: result = new byte[]{result[0], result[1], (byte)0x01}; break;
		case Double: result = new byte[]{result[0], result[1], (byte)0x02}; break;
		default: result = new byte[]{result[0], result[1], (byte)0x00}; break;
		}
		return result;
	}
	
	@Override
	public byte[] commandSetHAlign(pPrinterCommon.HAlignType value)
	{
		byte[] result = new byte[]{(byte)0x1b, (byte)0x61};
		// The same prefix-plus-selector pattern as underline: Left gives 0, Center 1, Right 2, and
		// anything else falls back to 0.
		switch (value)
		{
		case Left: result = new byte[]{result[0], result[1], (byte)0x00}; break;
		case Center: result = new byte[]{result[0], result[1], (byte)0x01}; break;
		case Right: result = new byte[]{result[0], result[1], (byte)0x02}; break;
		default: result = new byte[]{result[0], result[1], (byte)0x00}; break;
		}
		return result;
	}
	
	@Override
	public byte[] commandSetPosition()
	{
		return new byte[]{(byte)0x1b, (byte)0x24};
	}
	
	@Override
	public byte[] commandSetPosition_Value(int value)
	{
		byte[] result = new byte[]{};
        // Same low-then-high byte order as the left margin, so 513 (0x201) becomes {0x01, 0x02}.
        result = new byte[]{(byte)(value & 0xff), (byte)((value & 0xff00) >> 8)};
		return result;
	}
	
	@Override
	public byte[] commandSetCharSize()
	{
		return new byte[]{(byte)0x1d, (byte)0x21};
	}
	
	@Override
	public byte[] commandSetCharSize_Value(byte width, byte height)
	{
		byte[] result = new byte[]{};
		// Packs width minus one into the upper four bits and height minus one into the lower four,
		// so width 2 and height 3 give 0x12; inputs from 1 to 16 keep each part in its own four
		// bits, while a height above 16 carries into the width bits.
		result = new byte[]{(byte)((width-1) << 4 | (height-1))};
		return result;
	}
	
	@Override
	public byte[] commandSetTabs()
	{
		return new byte[]{(byte)0x1b, (byte)0x44};
	}
	
	@Override
	public byte[] commandSetTabs_Values(byte[] values)
	{
		byte[] result = new byte[]{};
		// Copies the tab stops and appends a terminating 0, so {8, 16} becomes {8, 16, 0} and an
		// empty array becomes {0}; a null array throws NullPointerException.
		result = new byte[values.length+1];
		System.arraycopy(values, 0, result, 0, values.length);
		result[result.length-1] = (byte)0x00;
		return result;
	}
	
	@Override
	public byte[] commandSetTable(int value)
	{
		return new byte[]{};
	}
	
	@Override
	public byte[] commandCutPaper()
	{
		byte[] result = new byte[]{};
		result = new byte[]{(byte)0x1b, (byte)0x69};
		return result;
	}
	
	@Override
	public byte[] commandAlignPaperToCut()
	{
		byte[] result = new byte[]{};
		result = new byte[]{(byte)0x1d, (byte)0xf8};
		return result;
	}
	
	@Override
	public byte[] commandDefineImage()
	{
		return new byte[]{(byte)0x1d, (byte)0x2a};
	}
	
	@Override
	public byte[] commandDefineImage_Image(Bitmap image)
	{
		return new byte[]{};
	}

    @Override
	public byte[] commandDefineImage_Image(byte[] image)
	{
		// Returns the caller's own array reference rather than a copy, so later changes to it show
		// up here.
		return image;
	}
	
	@Override
	public byte[] commandPrintImageDefined()
	{
		return new byte[]{(byte)0x1d, (byte)0x2f};
	}
	
	@Override
	public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType mode)
	{
		byte[] result = new byte[]{};
		switch (mode)
		{
		// The width and height modes use 1 and 2, and DoubleDouble's 3 is those two combined; any
		// unlisted mode falls back to 0.
		case Normal: result = new byte[]{(byte)0x00}; break;
		case DoubleHeight: result = new byte[]{(byte)0x02}; break;
		case DoubleWidth: result = new byte[]{(byte)0x01}; break;
		case DoubleDouble: result = new byte[]{(byte)0x03}; break;
		default: result = new byte[]{(byte)0x00}; break;
		}
		return result;
	}
	
	@Override
	public byte[] commandResetImageDefined()
	{
		return new byte[]{(byte)0x1d, (byte)0x71};
	}
	
	@Override
	public byte[] commandReset()
	{
		return new byte[]{(byte)0x1b, (byte)0x40};
	}
	
	@Override
	public byte[] commandOpenCashDrawer()
	{
		return new byte[]{};
	}

	@Override
	public boolean implementsImage()
	{
		return false;
	}

	@Override
	public boolean imageAsBitmap() {
		return false;
	}

	@Override
	public byte[] euroCharacter() {
		int[] list = new int[]{0x80};
		return new byte[]{};
	}
	

	@Override
	public byte[] yenCharacter() {
		return new byte[]{};
	}

	@Override
	public String adjustText(String value) {
		return value;
	}

	@Override
	public byte[] commandBeep() {
		return new byte[]{};
	}


	@Override
	public byte[] doBitmapProcess(Bitmap value, Boolean center, Boolean cut) {
		return new byte[]{};
	}


	@Override
	public boolean ownBitmapProcess() {
		return false;
	}


	@Override
	public byte[] commandPrintAndFeed_LineNumber(int value) {
		// The cast keeps only the low eight bits, so 300 is sent as 44.
		return new byte[]{(byte)value};
	}

}
