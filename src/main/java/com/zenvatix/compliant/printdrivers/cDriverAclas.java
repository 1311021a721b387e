/*
 * Supplies the byte sequences that the cDriverGeneric interface asks for, built from 0x1B and 0x1D
 * command codes. The capability flags report no image or bitmap handling but support for stored
 * images. The methods for image definition, beep, colour, inversion, plain print-and-feed, left
 * margin and yen return empty arrays, so they yield no bytes. Several commands come in pairs: one
 * method returns only the command bytes and its _Value, _Font or _Values partner only the
 * parameter bytes, so the two outputs belong together in that order. Logos are printed from stored
 * slots 1 and 2 rather than sent as images.
 */
package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;

import com.zenvatix.siobase.common.pPrinterCommon;

public class cDriverAclas extends cDriverGeneric
{
	@Override
	public boolean imageAsBitmap()
	{
		return false;
	}
	
	@Override
	public boolean implementsImage()
	{
		return false;
	}
	
	@Override
	public boolean supportsImageStorage()
	{
		return true;
	}
	
	@Override
	public boolean doubleBytesSize()
	{
		return false;
	}

	//////////////////////////////////////////////////////////////////////////////////
	/////////////////////////Primitivas//////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////
	@Override
	public byte[] doBitmapProcess(Bitmap it, Boolean doubleBytesSize, Boolean ewDoubleBytesSize)
	{
		return new byte[0];
	}
	
	@Override
	public boolean ownBitmapProcess()
	{
		return false;
	}
	
	@Override
	public byte[] commandBeep()
	{
		return new byte[0];
	}
	
	@Override
	public byte[] commandColorBlack()
	{
		return new byte[0];
	}
	
	@Override
	public byte[] commandColorRed()
	{
		return new byte[0];
	}
	
	@Override
	public byte[] commandDefineImage()
	{
		return new byte[0];
	}
	
	@Override
	public byte[] commandDefineImage_Image(Bitmap it)
	{
		return new byte[0];
	}
	
	@Override
	public byte[] commandDefineImage_Image(byte[] it)
	{
		return new byte[0];
	}
	
	/**
	 * Two bytes with no parameter, while the other image-definition commands return nothing.
	 */
	@Override
    public byte[] commandResetImageDefined()
    {
        byte[] buffer = new byte[2];     
        // Command to reset bit image data
        buffer[0] = (byte)0x1D;
        buffer[1] = (byte)0x71;
        return buffer;
    }
	
	@Override
	public byte[] commandInverted()
	{
		return new byte[0];
	}
	
	@Override
	public byte[] commandNoInverted()
	{
		return new byte[0];
	}
	
	@Override
	public byte[] commandPrintAndFeed()
	{
		return new byte[0];
	}
	
	/**
	 * Seven CR LF pairs per requested line: LineNumber 2 gives 14 pairs, 28 bytes. Zero gives an
	 * empty array; a negative count makes the array size negative and throws
	 * NegativeArraySizeException.
	 */
	@Override
	public byte[] commandPrintAndFeed_LineNumber(int LineNumber)
	{
		if(LineNumber*7==0)
			return (new byte[0]);
		
		byte[] buffer = new byte[LineNumber*7*2];
				
		for (int i = 0; i < LineNumber*7; i++)
		{
			// Line Feed	
			buffer[2*i] = (byte)0x0D;
			buffer[2*i+1] = (byte)0x0A;
		}

		return buffer;
	}
	
	@Override
	public byte[] commandNewLine()
	{
		byte[] buffer = new byte[2];
		
		// Carriage return + line feed
		buffer[0] = (byte)0x0D;
		buffer[1] = (byte)0x0A;
		
		return buffer;
	}
	
	/**
	 * Prints stored image slot 1; commandPrintLogotipoPie differs only in the third byte, slot 2.
	 */
	@Override
	public byte[] commandPrintLogotipoCabecera()
	{
		byte[] buffer = new byte[4];
		
		// Print stored image 1
		buffer[0] = (byte)0x1C;
		buffer[1] = (byte)0x70;
		buffer[2] = (byte)0x01;
		buffer[3] = (byte)0x00;
		
		return buffer;
	}
	
	@Override
	public byte[] commandPrintLogotipoPie()
	{
		byte[] buffer = new byte[4];
		
		// Print stored image 2
		buffer[0] = (byte)0x1C;
		buffer[1] = (byte)0x70;
		buffer[2] = (byte)0x02;
		buffer[3] = (byte)0x00;
		
		return buffer;
	}
	
	@Override
	public byte[] commandPrintImageDefined()
	{
		return new byte[0];
	}
	
	@Override
	public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType mode)
	{
		return new byte[0];
	}
	
	@Override
	public byte[] commandSetCharSize()
	{
		byte[] buffer = new byte[2];  
        // Command to set char size
        buffer[0] = (byte)0x1D;
        buffer[1] = (byte)0x21;
        return buffer;
	}
	
	@Override
	public byte[] commandSetCharSize_Value(byte x, byte y)
	{
		byte[] buffer = new byte[1];     
        // Packs x-1 into the high nibble and y-1 into the low one: x 2, y 3 gives 0x12, and 1, 1
        // gives 0x00. A zero y makes y-1 equal -1, so the OR sets every bit and the byte is 0xFF.
        buffer[0] = (byte)(((x-1) << 4) | (y-1));
		return buffer;
	}
	
	@Override
	public byte[] commandSetFont()
	{
		byte[] buffer = new byte[2];
		
        // Command to set the font
        buffer[0] = (byte)0x1B;
        buffer[1] = (byte)0x21;
        
        return buffer;
	}
	
	@Override
	public byte[] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType font)
	{
        // Font type numerical code
        int fontCode = 0;
        
        	// Any font without a case is sent as code 0, the same as FontLarge.
        	switch(font)
    		{
    			case FontLarge:
    				fontCode = 0;
    				break;
    			case FontSmall:
    				fontCode = 1;
    				break;
    		}
        
        byte[] buffer = new byte[1];

        buffer[0] = (byte)fontCode;   // Font type              
        
        return buffer;
	}
	
	@Override
	public byte[] commandSetUnderline(pPrinterCommon.UnderlineType underline)
	{
        // Underline numerical code
        int underlineCode = 0;
        
        // Any value other than Single or Double sends code 0.
        switch (underline)
        {
			case Single:
				underlineCode = 1;
				break;
			case Double:
				underlineCode = 2;
				break;
			default:
				break;
		}
        
        byte[] buffer = new byte[3];

        // Command to set underline mode
	        buffer[0] = (byte)0x1B;
	        buffer[1] = (byte)0x2D;
	        buffer[2] = (byte)underlineCode;
        
        return buffer;
	}
	
	@Override
	public byte[] commandSetHAlign(pPrinterCommon.HAlignType align)
	{
        // Align numerical code
        int alignCode = 0;
        
        switch (align)
        {
			case Left:
				alignCode = 0;
				break;
			case Center:
				alignCode = 1;
				break;
			// Right has no break, but default only breaks, so the code stays 2.
			case Right:
				alignCode = 2;
			default:
				break;
		}
        
        byte[] buffer = new byte[3];

        // Command to set horizontal justification
	        buffer[0] = (byte)0x1B;
	        buffer[1] = (byte)0x61;
	        buffer[2] = (byte)alignCode;
        
        return buffer;
	}
	
	@Override
	public byte[] commandSetLeftMargin()
	{
		return new byte[0];
	}
	
	@Override
	public byte[] commandSetLeftMargin_Value(int dotNumber)
	{
		return new byte[0];
	}
	
	@Override
	public byte[] commandSetPosition()
	{
		byte[] buffer = new byte[2];
		
	     buffer[0] = (byte)0x1B;
	     buffer[1] = (byte)0x24;

	    return buffer;
	}
	
	@Override
	public byte[] commandSetPosition_Value(int position)
	{
		byte[] buffer = new byte[2];

	     // Low byte first: position 300 gives 0x2C, 0x01. Only the low 16 bits are kept.
	     buffer[0] = (byte)(position & 0x00FF);
	     buffer[1] = (byte)((position & 0xFF00) >> 8);

	    return buffer;
	}
	
	@Override
	public byte[] commandSetTabs()
	{
		byte[] buffer = new byte[2];
    	
		// Command to set the tabs
        buffer[0] = (byte)0x1B;
        buffer[1] = (byte)0x44;
    	
		return buffer;
	}
	
	@Override
	public byte[] commandSetTabs_Values(byte[] TabPositions)
	{		
        // Appends one 0 after the positions: {8, 16} becomes {8, 16, 0}, and an empty array gives
        // just {0}.
        byte[] newBuffer = new byte[TabPositions.length + 1];   
        System.arraycopy(TabPositions, 0, newBuffer, 0, TabPositions.length);
    	
    	//Stop set tabs
        newBuffer[newBuffer.length - 1] = 0x00;

        return newBuffer;
	}
	
	@Override
	public byte[] commandSetTable(int TableNumber)
	{
		// Table selection
		// TableNumber not used, always the same table
		 
        byte[] buffer = new byte[3];

    	buffer[0] = (byte) 0x1B;
    	buffer[1] = (byte) 0x74;
        buffer[2] = (byte) 0x13;
        
		return buffer;
	}

	@Override
	public byte[] euroCharacter()
	{
		byte[] buffer = new byte[4];

		// [Select code table] + euro character
		buffer[0] = (byte) 0x1B;
		buffer[1] = (byte) 0x74;
		buffer[2] = (byte) 0x13;
		buffer[3] = (byte) 0xD5;
        
		return buffer;
	}
	
	
 	@Override
 	public byte[] yenCharacter()
 	{
		return new byte[0];
 	}
 	
	@Override
	public byte[] commandReset()
	{
		byte[] buffer = new byte[2];		
		 
	     buffer[0] = (byte)0x1B;
	     buffer[1] = (byte)0x40;

		return buffer;
	}
	
	@Override
	public byte[] commandOpenCashDrawer()
	{
		// A fixed five-byte sequence; the caller chooses no parameter.
		byte[] buffer = new byte[5];
		 
        buffer[0] = (byte)0x1B;
        buffer[1] = (byte)0x70;
        buffer[2] = (byte)0x00;
        buffer[3] = (byte)0x3c;
        buffer[4] = (byte)0xf0;
 
        return buffer;
	}
	
	
	@Override
	public byte[] commandCutPaper()
	{
		byte[] buffer = new byte[3];
        // Command to cut the paper
        buffer[0] = (byte)0x1D;
        buffer[1] = (byte)0x56;
        // Always sent with parameter byte 0.
        buffer[2] = (byte)0x00;

        return buffer;
	}
	
	@Override
	public byte[] commandAlignPaperToCut()
	{
		byte[] buffer = new byte[2];
		
	  	// Command to perform the executive paper cut
        buffer[0] = (byte)0x1D;
        buffer[1] = (byte)0xF8;
        
        return buffer;
	}
	
	@Override
	public String adjustText(String unix)
	 {
		// Returns the text unchanged, null included.
		return unix;
	 }
}
