package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Builds bitmap data column by column. Each byte holds 8 vertical pixels, with the top pixel in
 * bit 0x80.
 */
public  class cDriver1C70 extends cDriverEscP2
{
	@Override
	public boolean doubleBytesSize() 
	{
		return true;
	}

	//////////////////////////////////////////////////////////////////////////////////
	/////////////////////////Primitivas - Logo en memoria (NV)////////////////////////
	//////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public boolean ownBitmapProcess()
	{
		return true;
	}
	
	@Override
	public byte[] doBitmapProcess(Bitmap bitmap, Boolean addBitsSize, Boolean extendedBitsSize)
	{
		// Add 2 or 4 chars for bit dimension
        int extraBytes = 0;
        // The header is 2 bytes (columns and rows, low byte only) or 4 bytes (both as 16-bit
        // little-endian values).
        if (addBitsSize)
        {
            if (extendedBitsSize)
            {
                extraBytes = 4;
            }
            else
            {
                extraBytes = 2;
            }
        }
         
        // Y : columns, Z : rows
        // Get the number of pixels containers to store all rows and columns
        int Y = bitmap.getWidth() / 8;  // Number of virtual columns
        // Y and Z are counts of 8-pixel groups, rounded up; for example, a width of 20 gives Y =
        // 3.
        if (Y * 8 != bitmap.getWidth())
        {
            // If not integer, add one more column, as the bitmap has a non integer width in bytes
            Y++;
        }
 
        int Z = bitmap.getHeight() / 8; // Number of virtual rows (each one stores 8 vertical pixels)
        if (Z * 8 != bitmap.getHeight())
        {
            // If not integer, add one more row, as the bitmap has a non integer height in bytes
            Z++;
        }
        
        // The image part holds Y*Z*8 bytes. A 20x10 bitmap gives Y=3, Z=2 and 48 bytes, of which
        // only width*Z = 40 are written.
        byte buffer[] = new byte[(Y * Z * 8) + (addBitsSize == true ? 2 : 0) + (extendedBitsSize == true ? 2 : 0)];
        
        for (int i = 0; i < buffer.length; i++) 
        {
            buffer[i] = 0x00;   // Clean buffer
        }

        // Set the size in bytes in case the header has to contain it
        if (addBitsSize)
        {
        	if(!extendedBitsSize)
        	{
        		// Values above 255 are truncated to their low byte here.
        		buffer[0] = (byte)(Y & 0x000000FF);
        		buffer[1] = (byte)(Z & 0x000000FF);		
        	}
        	else
        	{
        		buffer[0] = (byte)(((Y) & 0x000000FF));
        		buffer[1] = (byte)(((Y) & 0x0000FF00) >> 8);
        		
        		buffer[2] = (byte)(((Z) & 0x000000FF));
        		buffer[3] = (byte)(((Z) & 0x0000FF00) >> 8);
        	}
        }

        // Bit map
        for (int z = 0; z < bitmap.getWidth(); z++)
        {
            for (int y = 0; y < bitmap.getHeight(); y++)
            {
                // Get pixel
                int pixel = bitmap.getPixel(z, y);
                // A pixel prints unless red >= 0xFF, green >= 0xFF and blue >= 0x80, so white and
                // pale yellow count as paper. Alpha is ignored, so a transparent black pixel
                // prints.
                if (!RGBGreatEgual(pixel,0xFF,0xFF,0x80))
                {
                    // Enable pixel for printing
                    // In this language, each byte stores 8 vertical bits (pixels)
                    int indexY = y / 8; // Current virtual row index
                    int deltaY;
                    // Both branches yield y mod 8.
                    if (indexY == Z - 1)
                    {
                        // If it's the last virtual row, get the vertical offset inside it
                        deltaY = y - (indexY * 8);
                    }
                    else
                    {
                        // Otherwise, get the vertical offset
                        deltaY = y % 8;
                    }
                    int pixelVPos = 0x80 >> deltaY; // Set the pixel bit on the proper vertical position
                    // Each pixel column takes Z consecutive bytes after the header. For example,
                    // pixel (5,9) with Z=2 goes to byte 5*2+1, bit 0x40.
                    buffer[z * Z + indexY + extraBytes] |= pixelVPos;
                }
            }
        }
        
        return buffer;
	}
	
	@Override
	public byte[] commandDefineImage()
	{
		byte[] buffer = new byte[3];
		  
        // Command to start definition of bitmap
        buffer[0] = (byte)0x1C;
        buffer[1] = (byte)0x71;
        buffer[2] = (byte)0x01;

        return buffer;
	}
	
    @Override
    public byte[] commandPrintImageDefined()
    {
        byte[] buffer = new byte[3];
		
		// Command to print the previously defined bitmap
        buffer[0] = (byte)0x1C;
        buffer[1] = (byte)0x70;
        buffer[2] = (byte)0x01;
        
		return buffer;
    }
    
	//////////////////////////////////////////////////////////////////////////////////
	/////////////////////////Functions
	//////////////////////////////////////////////////////////////////////////////////
    // Check if all of the compound colors of the pixel are greater than or equal to those of the target color
    private static Boolean RGBGreatEgual(int pixeColor, int r, int g, int b)
    {
        // Get pixel color from image
        int pixelR = Color.red(pixeColor);
        int pixelG = Color.green(pixeColor);
        int pixelB = Color.blue(pixeColor);
        return pixelR >= r
            && pixelG >= g
            && pixelB >= b;
    }
}
