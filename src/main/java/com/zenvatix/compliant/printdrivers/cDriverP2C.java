/*
 * Emits raw escape-sequence bytes for a text printer. Most commands come in two parts: a prefix
 * method returns the command bytes, and the matching _Value, _Font or _Mode method returns only
 * the parameter bytes, so a full command needs both. Font and character size share one parameter
 * byte, so each setter reads the other's last value from private static fields, which
 * commandSetTable resets. doBitmapProcess packs a bitmap at one bit per pixel with an optional
 * size header, and commandDefineImage_Image(byte[]) centres such data on a 576-dot line.
 */
package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zenvatix.siobase.common.pPrinterCommon;
import com.zenrato.printer.ZenratoImage;

import java.lang.reflect.Array;

public class cDriverP2C extends cDriverGeneric {
	private static pPrinterCommon.CustomPrinterFontType _LASTFONTTYPE = pPrinterCommon.CustomPrinterFontType.FontLarge;
	private static byte _LAST_X_SIZE = 1;
	private static byte _LAST_Y_SIZE = 1;

	@Override
	public byte[] commandColorRed () {
		return new byte[]{};
	}

	@Override
	public byte[] commandColorBlack() {
		return new byte[]{};
	}
	
	@Override
	public byte[] commandInverted () {
		return new byte[]{};
	}
	
	@Override
	public byte[] commandNoInverted() {
		return new byte[]{};
	}
	
	@Override
	public byte[] commandPrintAndFeed_LineNumber(int pNumber) {
		// The count is cut to its low byte, so 300 becomes 44.
		return new byte[]{(byte) pNumber};
	}
	
	@Override
	public byte[] commandPrintAndFeed() {
		return new byte[]{0x1B, 0x64};
	}
	
	@Override
	public byte[] commandSetLeftMargin() {
		return new byte[] {0x1D, 0x4C};
	}
	
	/**
	 * Low byte first, then high byte, and bits above 16 are dropped; 300 gives 0x2C, 0x01.
	 * commandSetPosition_Value uses the same encoding.
	 */
	@Override
	public byte[] commandSetLeftMargin_Value(int pNumber) {
		// nL, nH
		
		return new byte[]{(byte)(pNumber & 0xff), (byte)((pNumber & 0xff00) >> 8) };
	}
	
	@Override
	public byte[] commandSetFont() {
		return new byte[]{0x1B, 0x21};
	}
	
	@Override
	public byte[] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType pValue) {
		// Leer el último tamaño de carácter y mantenerlo...

		byte _Xm = 1, _Ym = 1, _Font = 0;
		// Reuses the last character size so that changing the font keeps the current size.
		_Xm = _LAST_X_SIZE;
		_Ym = _LAST_Y_SIZE;
		
		switch (pValue){
		case FontLarge:
			_Font = 0;
			break;
		case FontSmall:
			_Font = 1;
			break;
		}

		_LASTFONTTYPE = pValue;

		// Packs (width-1) at bit 5, (height-1) at bit 4 and the font at bit 0; for example, size
		// 2x2 with FontSmall gives 0x20|0x10|0x01 = 0x31.
		return new byte[]{ (byte) (  (_Xm-1) << 5 | (_Ym-1) << 4 | _Font) };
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
	public byte[] commandSetUnderline(pPrinterCommon.UnderlineType pUnderline) {
		byte[] _ref = new byte[] {0x1B, 0x2D};
		byte _undl = 0;
		
		switch (pUnderline) {
		case Null:
			_undl = 0;
			break;
		case Single:
			_undl = 1;
			break;
		case Double:
			_undl = 2;
			break;
		}
		// An unmatched underline value keeps the default 0.
		return new byte[] {_ref[0], _ref[1], _undl};
	}
	
	@Override
	public byte[] commandSetHAlign(pPrinterCommon.HAlignType pAlign) {
		byte[] _ref = new byte[] {0x1B, 0x61};
		byte _align = 0;
		
		switch (pAlign) {
		case Left:
			_align = 0;
			break;
		case Center:
			_align = 1;
			break;
		case Right:
			_align = 2;
			break;
		}
		return new byte[] {_ref[0], _ref[1], _align};
	}
	
	@Override
	public byte[] commandSetPosition() {
		return new byte[]{0x1B, 0x24};
	}

	@Override
	public byte[] commandSetPosition_Value(int pNumber) {
		return new byte[]{(byte)(pNumber & 0xff), (byte)((pNumber & 0xff00) >> 8) };
	}
	
	@Override
	public byte[] commandSetCharSize() {
		return new byte[] {0x1B, 0x21};
	}
	
	@Override
	public byte[] commandSetCharSize_Value(byte pXSize, byte pYSize) {
			byte _n = 0x00;
		// Conservamos el tipo de fuente anterior...

		switch (_LASTFONTTYPE){
		case FontLarge:
			_n = 0;
			break;
		case FontSmall:
			_n = 1;
			break;
		}
		// Uses the same layout as commandSetFont_Font with the last font; FontLarge with (2, 1)
		// gives 0x20. The sizes are stored afterwards so the next font change keeps them.
		_n = (byte) (_n | ((pXSize-1) << 5 | (pYSize-1) << 4) );

		_LAST_X_SIZE = pXSize;
		_LAST_Y_SIZE = pYSize;

		return new byte[] {_n};
	}
	
	@Override
	public byte[] commandSetTabs() {

		return new byte[]{0x1B,0x44};
	}
	
	@Override
	public byte[] commandSetTabs_Values(byte[] pValues) {
		// Copies the tab stops and appends a 0x00 terminator; an empty input gives just {0x00}.
		byte[] _result = new byte[pValues.length + 1];
		System.arraycopy(pValues, 0, _result, 0, pValues.length);
		_result[_result.length - 1] = 0x00;
		return _result;
	}
	
	@Override
	public byte[] commandSetTable(int pTable) {
		byte[] _result = new byte[] {};
		_LAST_X_SIZE = 1;
		_LAST_Y_SIZE = 1;
		_LASTFONTTYPE = pPrinterCommon.CustomPrinterFontType.FontLarge;
		// Every case returns an empty array, so the only effect is the reset above.
		switch (pTable) {
		case 9:
			_result = new byte[] {};
			break;
		case 11:
			_result = new byte[] {};
			break;
		case 15:
			_result = new byte[] {};
			break;
		case 16:
			_result = new byte[] {};
			break;
		case 17:
			_result = new byte[] {};
			break;
		default:
			_result = new byte[] {};
		}
		return _result;
	}
	
	@Override
	public byte[] commandCutPaper() {
		return new byte[]{0x1B, 0x69};
	}

	@Override
	public byte[] commandAlignPaperToCut() {
		return new byte[]{0x1D, (byte)0xF8};
	}

	/**
	 * Returns a new array holding a followed by b; a's component type is byte, so the reflective
	 * allocation yields a byte[].
	 */
	public byte[] concatenate (byte[] a, byte[] b) {
	    int aLen = a.length;
	    int bLen = b.length;
	    @SuppressWarnings("unchecked")
	    byte[] c = (byte[]) Array.newInstance(a.getClass().getComponentType(), aLen+bLen);
	    System.arraycopy(a, 0, c, 0, aLen);
	    System.arraycopy(b, 0, c, aLen, bLen);
	    return c;
	}

	private int mod (int pvalue, int pmovulo){
		// Java's % keeps the dividend's sign, so a negative remainder is shifted up; mod(-10, 256)
		// gives 246.
		int ret = pvalue % pmovulo;
		if (ret < 0) {ret = ret + pmovulo;}
		return ret;
	}

	
	@Override
	public byte[] commandDefineImage() {
		return new byte[0];
	}
	

	@Override
	public byte[] commandDefineImage_Image(byte[] pBitmapData) {
		
		// Centra la imagen en un ancho de 576 puntos
		
		int _offset = 0;
		if (pBitmapData != null && pBitmapData.length >= 1 ) {
			// The first data byte is read as the width in bytes, as written in doBitmapProcess's
			// size header, and times 8 gives dots.
			_offset = pBitmapData[0] * 8;
		}
		// For a 40-byte width, (576 - 320) / 2 = 128, which splits into low 128 and high 0.
		int _offsetTotal = (576 - _offset);
		_offsetTotal /= 2;
		int _offset_200 = _offsetTotal / 256;		
		int _offset_1 = mod(_offsetTotal,256);
		
		// Sets the horizontal position with 1B 24 nL nH, then adds the 1B 58 34 prefix before the
		// image data.
		return concatenate(new byte[]{0x1B, 0x24, (byte) _offset_1, (byte)_offset_200, 0x1B, 0x58, 0x34}, pBitmapData);
	}

	@Override
	public byte[] commandDefineImage_Image(Bitmap pBitmap) {
		// Delegates encoding to the imported image library, drawing at origin (0, 0).
		return ZenratoImage.drawBitmap(0, 0, pBitmap);
	}
	
	@Override
	public byte[] commandPrintImageDefined() {
		return new byte[]{0x1D, 0x2F};
	}
	
	@Override
	public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType pMode) {
		byte _command = 0;
		switch (pMode) {
		case Normal:
			_command = 0;
			break;
		case DoubleWidth:
			_command = 1;
			break;
		case DoubleHeight:
			_command = 2;
			break;
		case DoubleDouble:
			_command = 3;
			break;
		}
		
		return new byte[]{_command};
	}
	
	@Override
	public byte[] commandResetImageDefined() {
		return new byte[]{0x1D, 0x71};
	}

	@Override
	public byte[] commandReset() {
		return new byte[]{0x1B, 0x40};
	}
	
	@Override
	public byte[] commandOpenCashDrawer() {
		return new byte[]{};
	}
	
	@Override
	public byte[] commandBeep() {
		return new byte[]{};
	}




	@Override
	public boolean imageAsBitmap (){
		return false;
	}

	@Override
	public boolean implementsImage (){
		return true;
	}

	private static Boolean RGBGreatEgual(int pRGB, int R, int G, int B) {
		// Returns true only when all three channels reach their thresholds.
		return Color.red(pRGB) >=R && Color.green(pRGB) >= G && Color.blue(pRGB) >= B;
	}
	
	
	@Override
	public byte[] doBitmapProcess(Bitmap pBitmap, Boolean pDoSize, Boolean pDoWide) {
		byte[] res = null;
		
		int size = 0;
		// size is the header length ahead of the pixel data: 0, 2 with one byte each for width and
		// height, or 4 with two bytes each.
		if (pDoSize) {
			if (pDoWide){
				size = 4;
			} else {
				size = 2;
			}
		}
		
		// The width is rounded up to whole bytes, so a 50-pixel row takes 7 bytes.
		int wpixels  = pBitmap.getWidth()/8;
		if (wpixels * 8 != pBitmap.getWidth()) {
			wpixels++;
		}
		int hpixels = pBitmap.getHeight();
		res = new byte[wpixels*hpixels + (pDoSize?2:0) + (pDoWide?2:0)];
		 
		for (int i = 0; i < res.length; i++){
			res[i] = 0;
		}
		
		if (pDoSize){
			if (!pDoWide) {
				// The short header keeps only the low byte of each dimension.
				res[0] = (byte) (wpixels & 255);
				res[1] = (byte) (hpixels & 255);
			} else {
				res[0] = (byte) (wpixels & 255);
				res[1] = (byte) ((wpixels & 65280) >> 8);
				res[2] = (byte) (hpixels & 255);
				res[3] = (byte) ((hpixels & 65280) >> 8);
			}
		}
		
		
		for (int y = 0; y < pBitmap.getHeight(); y++) {
			for (int x = 0; x < pBitmap.getWidth(); x++) {
				// A pixel is set unless its red and green are 255 and its blue is at least 128;
				// alpha is not checked.
				int pixel = pBitmap.getPixel(x, y);
				// check if this is black, then set the pixel 
				if (!RGBGreatEgual(pixel, 255, 255, 128)) {
					
					// Bits run most significant first; with 7 bytes per row, x=10 at y=2 sets bit
					// 0x20 in byte 1+14=15 after the header.
					int pos = (x/8) + (wpixels * y);
					byte value = (byte) (128 >> (x%8));
					res[pos + size] = (byte) (res[pos + size] | value);
				}
			}
		}
		
		return res;
	}

	@Override
	public boolean ownBitmapProcess(){
		return true;
	}

	@Override
	public String adjustText (String pText){
		return pText;
	}


	@Override
	public byte[] euroCharacter() {
		return new byte[]{(byte) 0xD5};
	}

	@Override
	public byte[] yenCharacter() {
		return new byte[0];
	}


	@Override
	public boolean doubleBytesSize() {
		return false;
	}

	@Override
	public boolean supportsImageStorage() {
		return false;
	}
}
