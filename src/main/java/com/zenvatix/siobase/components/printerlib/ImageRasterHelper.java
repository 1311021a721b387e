package com.zenvatix.siobase.components.printerlib;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zenvatix.compliant.printdrivers.cDriver1C70;

/**
 * The printer templates use the same raster conversions as the view templates, plus the two
 * forms for printers whose image sizes take two bytes.
 */
public class ImageRasterHelper extends com.zenvatix.siobase.components.viewlib.ImageRasterHelper {

	/**
	 * Column raster (8 vertical pixels a byte). With DoubleBytes the header holds columns and rows
	 * as 16-bit little-endian values, as the 1C70 driver builds it; otherwise the one-byte form.
	 */
	public static byte[] ConvertBitmap(Bitmap bmp, Boolean HasInitBytes, Boolean DoubleBytes) {
		if (!DoubleBytes)
			return ConvertBitmap(bmp, HasInitBytes);
		return new cDriver1C70().doBitmapProcess(bmp, HasInitBytes, true);
	}

	/**
	 * Whole ESC/POS print command for the image, GS v 0 (raster bit image, normal size): width in
	 * bytes and height in dots as 16-bit little-endian values, then the rows top to bottom with the
	 * leftmost pixel in bit 0x80. Like the other conversions, white and pale yellow pixels are paper.
	 */
	public static byte[] decodeBitmap(Bitmap bmp) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int bytesPerRow = (w + 7) / 8;
		byte[] out = new byte[8 + bytesPerRow * h];
		out[0] = 0x1D;
		out[1] = 0x76;
		out[2] = 0x30;
		out[3] = 0x00;
		out[4] = (byte) (bytesPerRow & 0xFF);
		out[5] = (byte) ((bytesPerRow >> 8) & 0xFF);
		out[6] = (byte) (h & 0xFF);
		out[7] = (byte) ((h >> 8) & 0xFF);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int p = bmp.getPixel(x, y);
				if (!(Color.red(p) >= 255 && Color.green(p) >= 255 && Color.blue(p) >= 128))
					out[8 + y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
			}
		}
		return out;
	}
}
