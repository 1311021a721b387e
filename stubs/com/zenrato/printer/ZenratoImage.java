// Stand-in for the Zenrato printer library's image encoder (com.zenrato.printer.ZenratoImage), which no registry
// serves. Written from compliant.printdrivers.cDriverP2C, which sends the result to the printer as the image to
// print. It gives the bitmap as an ESC/POS raster bit image ("GS v 0"), one bit per pixel with dark pixels set,
// moved right by x and down by y pixels.
package com.zenrato.printer;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public final class ZenratoImage {

    private ZenratoImage() {
    }

    public static byte[] drawBitmap(int x, int y, Bitmap bitmap) {
        if (bitmap == null) {
            return new byte[0];
        }
        int srcWidth = bitmap.getWidth();
        int width = x + srcWidth;
        int height = y + bitmap.getHeight();
        int rowBytes = (width + 7) / 8;
        byte[] data = new byte[rowBytes * height];
        int[] row = new int[srcWidth];
        for (int sy = 0; sy < bitmap.getHeight(); sy++) {
            bitmap.getPixels(row, 0, srcWidth, 0, sy, srcWidth, 1);
            for (int sx = 0; sx < srcWidth; sx++) {
                int c = row[sx];
                int luminance = (((c >> 16) & 0xFF) * 299 + ((c >> 8) & 0xFF) * 587 + (c & 0xFF) * 114) / 1000;
                if (((c >>> 24) & 0xFF) >= 128 && luminance < 128) {
                    int px = x + sx;
                    data[(y + sy) * rowBytes + px / 8] |= (byte) (0x80 >> (px % 8));
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1D);
        out.write(0x76);
        out.write(0x30);
        out.write(0x00);
        out.write(rowBytes & 0xFF);
        out.write((rowBytes >> 8) & 0xFF);
        out.write(height & 0xFF);
        out.write((height >> 8) & 0xFF);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }
}
