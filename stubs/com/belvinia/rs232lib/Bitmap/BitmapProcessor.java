// Stand-in for the rs232lib bitmap encoder (com.belvinia.rs232lib.Bitmap.BitmapProcessor), part of the CHD device
// library that no registry serves. Written from compliant.printdrivers.cDriverGraphicCHDROID, which writes the result
// straight to the printer: the image as RLE raster blocks in the format that driver builds itself ("GS q" 0x1E 0x01,
// data length low/high, then the data where a repeated byte is written twice followed by its count), 30 rows a block.
package com.belvinia.rs232lib.Bitmap;

import java.io.ByteArrayOutputStream;

public final class BitmapProcessor {

    private static final int ROWS_PER_BLOCK = 30;

    private BitmapProcessor() {
    }

    public static byte[] BitmapRleEncode(android.graphics.Bitmap source) {
        if (source == null) {
            return null;
        }
        Bitmap image = new Bitmap(source);
        int rowBytes = image.widthInPixels / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int start = 0; start < image.heightInPixels; start += ROWS_PER_BLOCK) {
            int rows = Math.min(ROWS_PER_BLOCK, image.heightInPixels - start);
            ByteArrayOutputStream block = new ByteArrayOutputStream();
            int from = start * rowBytes;
            int to = (start + rows) * rowBytes;
            int i = from;
            while (i < to) {
                byte value = image.bitmap[i];
                int run = 1;
                while (i + run < to && image.bitmap[i + run] == value && run < 0xFF) {
                    run++;
                }
                block.write(value);
                if (run > 1) {
                    block.write(value);
                    block.write(run);
                }
                i += run;
            }
            out.write(0x1D);
            out.write(0x71);
            out.write(0x1E);
            out.write(0x01);
            out.write(block.size() & 0xFF);
            out.write((block.size() >> 8) & 0xFF);
            byte[] data = block.toByteArray();
            out.write(data, 0, data.length);
        }
        return out.toByteArray();
    }
}
