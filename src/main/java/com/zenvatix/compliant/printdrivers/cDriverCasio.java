/*
 * Supplies command bytes for one printer model by overriding cDriverGeneric. Alignment, underline
 * and character size start with the two-byte prefix 0x1B 0x7C followed by short parameter bytes.
 * Line feeds are sent as repeated CR LF pairs, and the margin, position, tab, cut, image and reset
 * commands return empty arrays. supportsImageStorage and implementsImage return true, yet
 * doBitmapProcess and both commandDefineImage_Image overloads return no bytes.
 */
package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;

import com.zenvatix.siobase.common.pPrinterCommon;

public class cDriverCasio extends cDriverGeneric{
	
	public cDriverCasio(){}
	
	@Override
	public boolean doubleBytesSize() { return false; }
	
	//region Comandos de referencia sobre específicos
	
	@Override
	public byte[] commandColorRed() { return new byte[]{ }; }
	
	@Override
	public byte[] commandColorBlack() { return new byte[]{ }; }
	
	public byte[] commandInverted() { return new byte[] { }; }
	
	@Override
	public byte[] commandNoInverted() { return new byte[] { }; }
	
	@Override
	public byte[] commandPrintAndFeed() { return new byte[] { }; }
	
	@Override
	public byte[] commandSetLeftMargin() { return new byte[] { }; }
	
	@Override
	public byte[] commandSetLeftMargin_Value(int offset) { return new byte[] { }; }
	
	@Override
	public byte[] commandSetFont() { return new byte[] { }; }
	
	/**
	 * Builds one CR LF pair per line, so 3 gives 6 bytes and a count of zero or less gives an
	 * empty array.
	 */
	@Override
	public byte[] commandPrintAndFeed_LineNumber(int line) {
		String tmp= "";
		for(int i = 0; i < line; i++)
			tmp = tmp+"\r\n";
	
		return tmp.getBytes();
	}
	// TODO : Poner valores reales
	@Override
	public byte[] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType type) {
			// Both listed font types give empty arrays, as does any other value.
			switch(type) {
				case FontSmall:	return  new byte[] {  };
				case FontLarge:	return  new byte[] {  };
			}
		return new byte[0];
	}
	
	@Override
	public byte[] commandNewLine() {return new byte[] { 0x0d, 0x0a }; }
	
	@Override
	public byte[] commandPrintLogotipoCabecera() { return new byte[] { }; }
	
	@Override
	public byte[] commandPrintLogotipoPie() {return new byte[] { }; }
	
	/**
	 * Each level is the prefix plus three parameter bytes that differ only in the first (0x21,
	 * 0x31 or 0x32); a constant that is not listed gives an empty array.
	 */
	@Override
	public byte[] commandSetUnderline(pPrinterCommon.UnderlineType value) {
		byte[] y = { 0x1B, 0x7C };
        // 0x1B 0x7C nP + sU + nW
		switch (value) {
		
        case Null:
            return new byte [] { y[0], y[1], 0x21,0x75,67};

        case Single:
             return new byte [] { y[0], y[1], 0x31,0x75,67};

        case Double:
            return new byte [] { y[0], y[1], 0x32,0x75,67};
		}
		return new byte [] { };
	}
	
	/**
	 * Alignment is the prefix, one selector byte and a closing 0x41; a value that is not listed
	 * gives an empty array rather than a default.
	 */
	@Override
	public byte[] commandSetHAlign(pPrinterCommon.HAlignType value) {
		  byte[] y = { 0x1B, 0x7C };
		
		switch (value) {
		
			case Left: return new byte[] { y[0], y[1], 0x6C, 0x41 };
			case Center: return new byte[] { y[0], y[1], 0x63, 0x41 };
			case Right: return new byte[] { y[0], y[1], 0x72, 0x41 };
		}
		
		return new byte[] {};

	}
	
	@Override
	public byte[] commandSetPosition() {return new byte[] { }; }
	
	@Override
	public byte[] commandSetPosition_Value(int size) { return new byte[] { }; }
	
	@Override
	public byte[] commandSetCharSize() { return new byte[] { 0x1B, 0x7C }; }
	
	/**
	 * Only tests whether each value is above 1, so any larger size counts as doubled: x=3, y=0
	 * gives 0x32 then 0x43, which follow the prefix from commandSetCharSize.
	 */
	@Override
	// 0x1B 0x7C nC: 1 normal, 2 double width, 3 double height, 4 both
	public byte[] commandSetCharSize_Value(byte x, byte y) { return new byte[] { (byte) (x > 1 ? (y > 1 ? 0x34 : 0x32) : (y > 1 ? 0x33 : 0x31)), 0x43 }; }

	
	@Override
	public byte[] commandSetTabs() { return new byte[] { }; }
	
	@Override
	public byte[] commandSetTabs_Values(byte[]values){ return new byte[] { };}
	
	@Override
	public byte[] commandCutPaper() { return new byte[] { }; }
	
	@Override
	public byte[] commandAlignPaperToCut() { return new byte[] {}; }
	
	@Override
    public byte[] doBitmapProcess(Bitmap value,  Boolean wantHeader, Boolean doubleSize) { return new byte[0];}

	@Override
	public byte[] commandDefineImage() { return new byte[]{ }; }
	
	@Override
	public byte[] commandPrintImageDefined() { return new byte[] { }; }
	
	@Override
	public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType type) { return new byte[] { }; }
	
	@Override
	public byte[] commandResetImageDefined() { return new byte[] { }; }
	
	@Override
	public byte[] commandReset() { return new byte[] { }; }

	@Override
	public byte[] commandOpenCashDrawer() { return new byte[0]; }
	
	@Override
	public byte[] commandSetTable(int value) {return new byte[0]; }
	
	@Override
	public byte[] euroCharacter() { return new byte[] { }; }
	
	@Override
	public byte[] commandBeep() { return new byte[0]; }

	/**
	 * Unlike the pass-through in cDriverAltGraph, ignores the given bytes and returns an empty
	 * array.
	 */
	@Override
	public byte[] commandDefineImage_Image(byte[] value) { return new byte[0]; }

	
	@Override
	public byte[] commandDefineImage_Image(Bitmap value) { return new byte[0]; }
	
	@Override
	public String adjustText(String text) {
		return text;
	}

	@Override
	public byte[] yenCharacter() {
		return new byte[0];
	}
	
	@Override
	// Si la impresora puede imprimir imagenes de tipo bitmap
	public boolean imageAsBitmap() {
		return false;
	}
	
	@Override
	public boolean ownBitmapProcess() { return false; }
	
	@Override
	// Si la impresora implementa el estándar para bitmap monocromoatico ESC*
	public boolean implementsImage() { return true; }
	
	@Override
	// Si la impresora puede almacenar imagenes
	public boolean supportsImageStorage() { return true; }
	
}
