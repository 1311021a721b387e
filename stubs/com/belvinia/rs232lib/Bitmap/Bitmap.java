// Stand-in for the rs232lib monochrome bitmap (com.belvinia.rs232lib.Bitmap.Bitmap), part of the CHD device library
// that no registry serves. Written from compliant.printdrivers.cDriverGraphicCHDROID, which reads widthInPixels,
// heightInPixels and bitmap: one bit per pixel, rows of widthInPixels / 8 bytes, most significant bit first, a dark
// pixel set. The width is rounded up to whole bytes.
package com.belvinia.rs232lib.Bitmap;

public class Bitmap {

    public final int widthInPixels;
    public final int heightInPixels;
    public final byte[] bitmap;

    public Bitmap(android.graphics.Bitmap source) {
        int width = source.getWidth();
        heightInPixels = source.getHeight();
        widthInPixels = (width + 7) / 8 * 8;
        int rowBytes = widthInPixels / 8;
        bitmap = new byte[rowBytes * heightInPixels];
        int[] row = new int[width];
        for (int y = 0; y < heightInPixels; y++) {
            source.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int c = row[x];
                int alpha = (c >>> 24) & 0xFF;
                int luminance = (((c >> 16) & 0xFF) * 299 + ((c >> 8) & 0xFF) * 587 + (c & 0xFF) * 114) / 1000;
                if (alpha >= 128 && luminance < 128) {
                    bitmap[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
    }
}
