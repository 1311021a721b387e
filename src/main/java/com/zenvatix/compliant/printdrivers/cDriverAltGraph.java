/*
 * Supplies the command bytes for one printer model by overriding cDriverGeneric, and each method
 * builds a fresh byte array for one action. Several settings come in pairs: a fixed two-byte
 * prefix method such as commandSetLeftMargin, commandSetPosition or commandSetCharSize, and a
 * matching _Value, _Font or _LineNumber method that returns only the argument bytes. Colour,
 * inversion, logos, the cash drawer, the beep and the euro and yen characters return empty arrays.
 * Neither doBitmapProcess nor the Bitmap overload of commandDefineImage_Image turns a bitmap into
 * bytes.
 */
package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;

import com.zenvatix.siobase.common.pPrinterCommon;

public class cDriverAltGraph extends cDriverGeneric {
	
	public cDriverAltGraph(){
		
	}
	
	public boolean doubleBytesSize() { return true; }
	
	//region Comandos de referencia sobre específicos
	
	@Override
	public byte[] commandColorRed() { return new byte[]{ }; }
	
	@Override
	public byte[] commandColorBlack() { return new byte[]{ }; }
	
	@Override
	public byte[] commandInverted() { return new byte[] { }; }
	
	@Override
	public byte[] commandNoInverted() { return new byte[] { }; }
	
	@Override
	public byte[] commandPrintAndFeed() { return new byte[] { 0x1B, (byte)0x64 }; }
	
	/**
	 * Returns only the count byte that goes with the commandPrintAndFeed prefix; the int is cut to
	 * its low 8 bits, so 300 becomes 44.
	 */
	@Override
	public byte[] commandPrintAndFeed_LineNumber(int line) { return new byte[] { (byte)line }; }
	
	@Override
	public byte[] commandSetLeftMargin() {return new byte[] { 0x1D, 0x4C }; }
	
	/**
	 * Splits the margin into two bytes, low byte first: 300 (0x012C) gives {0x2C, 0x01}, and bits
	 * above the lowest 16 are dropped.
	 */
	@Override
	public byte[] commandSetLeftMargin_Value(int size) {
    
        byte d = (byte) (size & 0xFF);
        byte d2 =  (byte) ((size & 0xFF00)>>8);
        
        return new byte[] { d, d2 };
        
	}
	
	@Override
	public byte[] commandSetFont() {return new byte[] { 0x1B, 0x4D }; }
	
	/**
	 * FontSmall maps to 1 and every other font type to 0; a null type makes the enum switch throw
	 * NullPointerException.
	 */
	@Override
	public byte[] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType type) {
		
		int ret = 0;
		
		switch (type) {
	    
			case FontSmall: ret = 1; break;
		}
		return new byte[] { (byte)ret };
	}
	
	@Override
	public byte[] commandNewLine() {return new byte[] { 0x0d, 0x0a }; }
	
	@Override
	public byte[] commandPrintLogotipoCabecera() { return new byte[] { }; }
	
	@Override
	public byte[] commandPrintLogotipoPie() {return new byte[] { }; }
	
	/**
	 * Appends the underline level to the two-byte prefix: Null gives 0, Single 1 and Double 2, and
	 * any other constant keeps 0.
	 */
	@Override
	public byte[] commandSetUnderline(pPrinterCommon.UnderlineType value) {
        byte[] d = { 0x1B, 0x2D };
		int ret = 0;
		
		switch (value) {
		
		case Null:
            ret = 0;
            break;

        case Single:
            ret = 1;
            break;

        case Double:
            ret = 2;
            break;
		}
		
		return new byte [] { d[0], d[1], (byte) (ret & 0xFF) };
		
	}
	
	@Override
	public byte[] commandSetHAlign(pPrinterCommon.HAlignType value) {
		//{  ESC  a    n

		int ret = 0;        //  0=left
		
		switch (value) {
		
			case Left: ret = 0; break ;
			case Center: ret = 1; break ;
			case Right: ret = 2; break ;
		}
		
		return new byte[] { 0x1B, 0x61, (byte) (ret & 0xFF) };

	}
	
	@Override
	public byte[] commandSetPosition() {return new byte[] { 0x1B, 0x24 }; }
	
	/**
	 * Encoded the same way as the margin value, low byte first: 300 gives {0x2C, 0x01}.
	 */
	@Override
	public byte[] commandSetPosition_Value(int size) {
		byte d = (byte) (size & 0xFF);
		byte d2 =  (byte) ((size & 0xFF00)>>8);
	
		return new byte[] { d, d2 };
	}
	
	@Override
	public byte[] commandSetCharSize() { return new byte[] { 0x1D, 0x21 }; }
	
	/**
	 * Packs 1-based sizes into one byte, with width minus one in the high nibble and height minus
	 * one in the low nibble, because << binds tighter than |: x=2, y=3 gives 0x10 | 0x02 = 0x12.
	 */
	@Override
	public byte[] commandSetCharSize_Value(byte x, byte y) {
		
		byte ret = (byte) ((y - 1) | (x - 1) << 4);
		
		return new byte[] { ret };
	}
	
	
	@Override
	public byte[] commandSetTabs() { return new byte[] { 0x1B, 0x44 }; }
	
	/**
	 * Copies the tab positions and appends a terminating 0, so {8, 16} becomes {8, 16, 0} and an
	 * empty array becomes {0}; a null array throws NullPointerException.
	 */
	@Override
	public byte[] commandSetTabs_Values(byte[]values){
		byte[] thebuffer = new byte[values.length + 1];
		
		System.arraycopy(values, 0, thebuffer, 0, values.length);
		thebuffer[thebuffer.length-1]=0;
		return thebuffer;
	}
	
	@Override
	public byte[] commandCutPaper() { return new byte[] { 0x1B, 0x69 }; }
	
	@Override
	public byte[] commandAlignPaperToCut() { return new byte[] { 0x1D, (byte) 0xF8 }; }

	@Override
    public byte[] doBitmapProcess(Bitmap value, Boolean wantHeader, Boolean doubleSize) {
        return new byte[0];
    }
		
	@Override
	public byte[] commandPrintImageDefined() { return new byte[] { 0x1D, 0x2F }; }
        
	@Override
	public byte[] commandResetImageDefined() { return new byte[] { 0x1D, 0x71 }; }
	
	@Override
	public byte[] commandReset() { return new byte[] { 0x1B, 0x40 }; }

	@Override
	public byte[] commandOpenCashDrawer(){ return new byte[] { }; }
	
	@Override
	public byte[] commandBeep(){ return new byte[] {}; }


	@Override
	public byte[] commandDefineImage() { return new byte[] { }; }
	

	
	/**
	 * DoubleWidth maps to 1, DoubleHeight to 2 and DoubleDouble to 3, and any other mode gives 0.
	 */
	@Override
	public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType type) {
		int ret = 0;
		
		switch (type) {
			case DoubleWidth: ret = 1; break;
			case DoubleHeight: ret = 2; break;
			case DoubleDouble: ret = 3; break;
		}
		
		return new byte[] { (byte)ret };
	}
	
	
	@Override
	public byte[] commandSetTable(int value) {
		return new byte[0];
	}
	
	@Override
	public byte[] euroCharacter() {
		return new byte[0];
	}
	
	/**
	 * Hands back the caller's array itself, not a copy, so later changes to that array show in the
	 * returned command.
	 */
	@Override
    public byte[] commandDefineImage_Image(byte[] value) {
    	return value;
    }

	@Override
	// Si la impresora implementa el estándar para bitmap monocromoatico ESC*
	public boolean implementsImage() { return true; }
   
    @Override
    public byte[] commandDefineImage_Image(Bitmap value) { return new byte[0]; }
    
    @Override
    // Define si la impresora tiene bitmap a nivel de almacenamiento no volatil
    public boolean supportsImageStorage() { return false; }
	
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
	
}
