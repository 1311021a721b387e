/*
 * Emits text tags for fonts, QR codes and barcodes, and turns rasterised images into RLE-encoded
 * strips on a white canvas 384 pixels wide. getProcessedImage stacks consecutive bitmaps with
 * AggregateBitmap. Once the stack reaches TRESHOLD_MAX rows, SendBitmapToStream cuts it into
 * TRESHOLD_LIN-row segments, encodes the full ones with BitmapProcessor.BitmapRleEncode and hands
 * back the shorter remainder to keep stacking. A byte chunk, a change of width or the end of the
 * stream flushes the stack, padding its last short segment to full height. doBitmapProcess and
 * getBitmapRleForPrint are separate encoders that build a column-major bit array and a row-chunked
 * RLE stream.
 */
package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.belvinia.rs232lib.Bitmap.BitmapProcessor;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pPrinterCommon;
import com.zenvatix.siobase.common.psCommon;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/** Graphic Oriented Driver for CHD   Printer.
 */

public class cDriverGraphicCHDROID extends cDriverGraphicGeneric {

    // Fragmentation Threshold for the digitation
    private static int TRESHOLD_LIN = 30;
    /**
     * TRESHOLD_MAX is the stacked height that triggers a flush and TRESHOLD_LIN is the segment
     * height. Since both are 30, every flush leaves a remainder shorter than one segment.
     */
    private static int TRESHOLD_MAX = 30;

    @Override public boolean supportsImageStorage() { return false; };

    @Override public byte[] commandDefineImage() { return pBasics.concat( getRawPrintingBeginTag(), new byte[]{} ); };
    @Override public byte[] commandDefineImage_Image(byte[] image) { return pBasics.concat(image,getRawPrintingEndTag()); };
    /**
     * The image argument is ignored; only the end tag is returned, closing the begin tag from
     * commandDefineImage.
     */
    @Override public byte[] commandDefineImage_Image(Bitmap image) { return pBasics.concat(new byte[0],getRawPrintingEndTag()); };
    @Override public byte[] commandPrintImageDefined() { return pBasics.concat( getRawPrintingBeginTag(), new byte[]{} ); };
    /**
     * Same mode-to-byte mapping as the begin/end pairing above: 1, 2 or 3 for the double modes and
     * 0 for anything else, followed by the end tag.
     */
    @Override public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType mode) {

        byte[] args=new byte[1];

        switch (mode) {
            case DoubleWidth:
                args=new byte[]{1};
                break;
            case DoubleHeight:
                args=new byte[]{2};
                break;
            case DoubleDouble:
                args=new byte[]{3};
                break;
            default:
                // Normal !!
                args=new byte[]{0};
                break;
        };

        return pBasics.concat( args ,getRawPrintingEndTag() );
    };
    @Override public byte[] commandResetImageDefined() { return pBasics.concat( getRawPrintingBeginTag(), new byte[]{} ,getRawPrintingEndTag()); };
    @Override public byte[] commandReset() { return pBasics.concat( getRawPrintingBeginTag(), new byte[]{}, getRawPrintingEndTag() ); };
    @Override public byte[] commandBeep() { return new byte[]{}; };
    @Override public byte[] commandOpenCashDrawer() { return pBasics.concat( getRawPrintingBeginTag(), new byte[]{}, getRawPrintingEndTag() ); };
    @Override public String adjustText(String texttoadjust) { return texttoadjust; }

    /**
     * Stores the requested font in _LASTFONTTYPE, then returns the same tag text for every font
     * value.
     */
    @Override
    public byte[] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType font) {

        _LASTFONTTYPE = font;

        switch (font) {
            case FontLarge:
                return "<charsizefontlarge>".getBytes();
            default:
                return "<charsizefontlarge>".getBytes();
        }
    }

    @Override public boolean implementsImage() { return true; };
    @Override public boolean doubleBytesSize() { return false; };
    @Override public boolean ownBitmapProcess() { return true; };
    @Override public boolean imageAsBitmap() { return false; };

    /**
     * The header is 4 bytes when both flags are set, 2 with only bitmapheader and 0 otherwise.
     * When only imageheader is set, the array still reserves two extra bytes, which stay zero at
     * the end.
     */
    @Override public byte[] doBitmapProcess(Bitmap bitmap, Boolean bitmapheader, Boolean imageheader) {

        int header = 0;
        if (bitmapheader) {
            if (imageheader) {
                header = 4;
            } else {
                header = 2;
            }
        };

        // Both dimensions are counted in units of 8 pixels, rounded up: width 20 gives wdiv 3 and
        // height 17 gives hdiv 3, so the bit area is 3*3*8=72 bytes.
        int wdiv = bitmap.getWidth() / 8;
        if (wdiv * 8 != bitmap.getWidth()) wdiv++;
        int hdiv = bitmap.getHeight() / 8;
        if (hdiv * 8 != bitmap.getHeight()) hdiv++;

        byte[] data = new byte[(wdiv*hdiv*8) + (bitmapheader ? 2 : 0) + (imageheader ? 2 : 0)];
        for (int i = 0; i < data.length; i++) data[i] = (byte) 0x00;

        if (bitmapheader) {
            if (!imageheader) {
                // The 2-byte header keeps only the low byte of each count; the 4-byte form stores
                // wdiv and hdiv as little-endian 16-bit values.
                data[0] = (byte) (wdiv & 0x00ff);
                data[1] = (byte) (hdiv & 0x00ff);
            } else {
                data[0] = (byte) (wdiv & 0x00ff);
                data[1] = (byte) ((wdiv & 0xff00) >> 8);
                data[2] = (byte) (hdiv & 0x00ff);
                data[3] = (byte) ((hdiv & 0xff00) >> 8);
            }
        };

        // Column-major layout: each column takes hdiv bytes
        for (int x=0;x<bitmap.getWidth();x++) for (int y=0;y<bitmap.getHeight();y++) {
            if (!RGBGreatEgual(bitmap.getPixel(x,y),255,255,128)) {
                // Set the bit
                int idx = (hdiv * x) + (y / 8);
                byte cmp = (byte)(0x80 >> (y % 8));
                data[idx + header] = (byte)(data[idx + header] | cmp);
            }
        };

        return data;

    };




    /// Override graphic functions in order to fit
    //  particular functionality for driver

    @Override public byte[] commandCutPaper() {
        switch (psCommon.currentPragma.PRAGMAKIND) {
            case royal_market:
            case royal_cli_market:
                return pBasics.concat( getRawPrintingBeginTag(), new byte[]{}, getRawPrintingEndTag() );
        }
        return pBasics.concat( getRawPrintingBeginTag(), new byte[]{}, getRawPrintingEndTag() );
    };

    /**
     * Wraps the raw value in QR tags; any write failure is swallowed, and whatever was already
     * written is returned.
     */
    @Override public byte[] commandQrCode(byte[] codevalue) {
        ByteArrayOutputStream output_stream=new ByteArrayOutputStream();

        try {
            output_stream.write("<printqrcode>".getBytes());
            output_stream.write(codevalue);
            output_stream.write("</printqrcode>".getBytes());
        } catch (Exception ignored) {
        };
        return output_stream.toByteArray();
    };

    @Override public byte[] commandCodeBar(int x, int y, int height, int codetype, byte[] codevalue) {

        cRasterizeCommands.CodeBarClass obj=null;
        {
            obj=new cRasterizeCommands.CodeBarClass();
            obj.codeHeight=height;
            obj.codeType=codetype;
            obj.codeValue=codevalue;
        }
        // Height, type and value are serialised to JSON with Gson, which is placed between the
        // barcode tags; x and y are not part of the output.
        String txtvalue = new GsonBuilder().create().toJson(obj, cRasterizeCommands.CodeBarClass.class);

        ByteArrayOutputStream output_stream=new ByteArrayOutputStream();

        try {
            output_stream.write("<printbarcode>".getBytes());
            output_stream.write(txtvalue.getBytes());
            output_stream.write("</printbarcode>".getBytes());

        } catch (Exception ex) {
        };
        byte[] writtenbytes = output_stream.toByteArray();

        return writtenbytes;

    };

    @Override public byte[] getProcessedImage(byte[] orgstream, int BITMAPBASETHRESHOLD) {

        // Get processed image
        ByteArrayOutputStream mstream=new ByteArrayOutputStream();
        cRasterizeCommands rst=new cRasterizeCommands(384,this.mPrinterWidth);
        rst.setCommandToProcess(orgstream);

        Bitmap accbitmap=null;

        while (!rst.isEnded()) {
            Object o = rst.processNextCommandGeneric();
            if (o!=null) {
                if (o instanceof byte[]) {

                    // A byte chunk must come after the image rows already seen, so the pending
                    // stack is flushed and padded before the chunk is written, keeping the output
                    // in stream order.
                    if (accbitmap !=null) {
                        Bitmap toSend=SendBitmapToStream(mstream,accbitmap,false);
                        accbitmap=null;
                    };

                    byte[] bBuffer = (byte[]) o;
                    if (bBuffer.length!=0) {
                        mstream.write(bBuffer, 0, bBuffer.length);
                    };

                } else if (o instanceof Bitmap) {

                    // A width change flushes the pending rows first, so each stack is built only
                    // from bitmaps of one width.
                    if (accbitmap !=null && accbitmap.getWidth()!=((Bitmap) o).getWidth()) {
                        Bitmap toSend=SendBitmapToStream(mstream,accbitmap,false);
                        accbitmap=null;
                    };

                    accbitmap=AggregateBitmap(accbitmap, (Bitmap)o);
                    // With roundpiecering true, only full segments are written. For example, 15
                    // stacked rows plus a 100-row bitmap make 115 rows, written as three 30-row
                    // segments, and the 25-row remainder comes back as the new stack, or null if
                    // nothing remains.
                    if (accbitmap !=null && accbitmap.getHeight()>=TRESHOLD_MAX) {
                        Bitmap toSend=SendBitmapToStream(mstream,accbitmap,true);
                        accbitmap=toSend;
                    }

                }
            };
        } // while

        // Whatever is still stacked at the end is written with its last segment padded to full
        // height.
        if (accbitmap !=null) {
            Bitmap toSend=SendBitmapToStream(mstream,accbitmap,false);
            accbitmap=null;
        };

        return mstream.toByteArray();

    };

    /**
     * Splits the bitmap, writes each full-height segment as RLE and recycles it. It returns the
     * short last segment unencoded when roundpiecering is set; otherwise it pads and writes that
     * segment and returns null.
     */
    private static Bitmap SendBitmapToStream(ByteArrayOutputStream mstream, Bitmap bitmap, boolean roundpiecering) {

        final Bitmap[] segmentedbitmap = SegmentateBitmap(bitmap);

        // Only a bitmap taller than one segment is recycled here, because for shorter ones
        // SegmentateBitmap returns the same object, which is encoded, recycled or returned below.
        if (bitmap != null) if (bitmap.getHeight() > TRESHOLD_LIN) bitmap.recycle();

        if (segmentedbitmap!=null) {

            for (Bitmap cbitmap:segmentedbitmap) {

                // Convert bitmap
                if (cbitmap!=null) {

                    // Segments come out at most TRESHOLD_LIN rows high, so any other height can
                    // only be the last, shorter segment.
                    if (cbitmap.getHeight()==TRESHOLD_LIN) {

                        byte[] bBuffer = BitmapProcessor.BitmapRleEncode(cbitmap);
                        if (bBuffer!=null) mstream.write(bBuffer, 0, bBuffer.length);
                        cbitmap.recycle() ;

                    } else {

                        // No write... Return
                        if (roundpiecering) return cbitmap;

                        // Complement
                        Bitmap mcomBitma=ComplementBitmap(cbitmap);

                        if (mcomBitma!=null) {
                            byte[] bBuffer = BitmapProcessor.BitmapRleEncode(mcomBitma);
                            if (bBuffer!=null) mstream.write(bBuffer, 0, bBuffer.length);
                            mcomBitma.recycle();
                        };

                        // Recycling is possible here because ComplementBitmap drew a separate
                        // padded copy for this segment, which is shorter than TRESHOLD_LIN.
                        cbitmap.recycle();

                    }

                };
            };

        }

        return null;

    }

    /**
     * Copies a bitmap shorter than TRESHOLD_LIN onto the top-left of a white 384 x TRESHOLD_LIN
     * canvas without centering. A bitmap that is already tall enough is returned as is, and null
     * input gives null.
     */
    protected static Bitmap ComplementBitmap(Bitmap bitmap) {

        if (bitmap!=null) {

            int width = 384;
            int height=bitmap.getHeight();
            if (height<TRESHOLD_LIN) {

                final Bitmap bmpWithBorder = Bitmap.createBitmap(width, TRESHOLD_LIN, Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(bmpWithBorder);

                //Fill with white
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(bitmap, new Rect(0,0,bitmap.getWidth(),bitmap.getHeight()), new Rect(0,0,bitmap.getWidth(),bitmap.getHeight()), null);

                return bmpWithBorder;

            } else {
                return bitmap;
            }

        };

        return null;

    }

    /**
     * Builds a new white canvas 384 wide and as tall as both inputs together, keeps the old stack
     * at the top and recycles it. A null bitmap returns null, dropping the stack without recycling
     * it.
     */
    protected static Bitmap AggregateBitmap(Bitmap accumulator, Bitmap bitmap) {

        if (bitmap==null) return null;
        int width=384;
        int haa=0;

        if (accumulator!=null) {
            haa=accumulator.getHeight();
        };

        int wbb=bitmap.getWidth();
        int hbb=bitmap.getHeight();

        final Bitmap bmpWithBorder = Bitmap.createBitmap(width, haa+hbb, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmpWithBorder);

        //Fill with white
        canvas.drawColor(Color.WHITE);
        if (accumulator!=null) canvas.drawBitmap(accumulator, new Rect(0,0,width,haa), new Rect(0,0,width,haa), null);

        // Centers the new bitmap horizontally: width 200 gives offset 92. A bitmap wider than 384,
        // such as 400 with offset -8, is cropped on both sides.
        int offx=(width-wbb)/2;
        canvas.drawBitmap(bitmap, new Rect(0,0,wbb,hbb), new Rect(0+offx, 0+haa, wbb+offx, haa+hbb), null);

        if (accumulator!=null) accumulator.recycle();
        return bmpWithBorder;

    }

    /**
     * Cuts the bitmap into ceil(height/TRESHOLD_LIN) white-backed copies. A height of 65 gives
     * segments of 30, 30 and 5 rows, while 60 gives exactly two. A bitmap no taller than one
     * segment, including height 0, comes back itself in a one-element array rather than as a copy.
     */
    protected static Bitmap[] SegmentateBitmap(Bitmap bitmap) {
        if (bitmap!=null) {

            // Dimension of bitmap
            int width=bitmap.getWidth();
            int height=TRESHOLD_LIN;

            int cheight=bitmap.getHeight();
            int nseg=(cheight/height)+1;
            if ((nseg-1)*height==cheight) nseg--;

            if (cheight<=height) {
                Bitmap[] x={bitmap};
                return x;
            };

            Bitmap[] toreturn=new Bitmap[nseg];
            for (int i=0;i<toreturn.length;i++) {

                int headeroffset=i*height;

                int elefty=height;
                if ((i+1)*height>cheight) {
                    elefty=cheight-(i*height);
                };

                toreturn[i]=Bitmap.createBitmap(width, elefty, Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(toreturn[i]);

                //Fill with white
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(bitmap, new Rect(0,headeroffset,width,headeroffset+elefty), new Rect(0,0,width,elefty), null);

            };

            return toreturn;

        }
        return null;

    }

    ///// UTILITES
    protected static Boolean RGBGreatEgual(int source, int r, int g, int b) {

        if (Color.red(source)>=r && Color.green(source)>=g && Color.blue(source)>=b ) return true;
        return false;
    }


    public byte[] androidBitmapToPrintableRleBitmap(Bitmap bitmap) {
        com.belvinia.rs232lib.Bitmap.Bitmap _bitmap = new com.belvinia.rs232lib.Bitmap.Bitmap(bitmap);
        byte[] bytes = getBitmapRleForPrint(_bitmap);
        return  bytes;
    }

    /**
     * Rows are grouped into chunks of 30, and each chunk is emitted with the 4-byte header and a
     * 2-byte little-endian length. Within a chunk, a run is written as the value twice followed by
     * its count, and single bytes are written raw, so A A A B becomes A, A, 3, B. Counts stop at
     * 255, after which the next equal byte starts a new run.
     */
    byte[] getBitmapRleForPrint(com.belvinia.rs232lib.Bitmap.Bitmap image) {
        ArrayList<Byte> bytes = new ArrayList<Byte>();
        // Bytes per row are taken as widthInPixels/8 rounded down, so 384 pixels gives 48.
        int ROW_LENGTH_BYTES = image.widthInPixels / 8;
        int ROWS_PER_RLE_CHUNK = 30;


        ArrayList<Byte> encodedBlock = new ArrayList<Byte>();
        byte previousByte = 0;
        int rle_byte_counter = 0;
        for (int row = 0; row < image.heightInPixels; row++) {

            // Every 30 rows we encode the rows into RLE and flush the current RLE block, then start a new one
            if (row % ROWS_PER_RLE_CHUNK == 0) {
                // At row 0 the block is still empty, so the first header is written only from row
                // 30 onward.
                if (rle_byte_counter > 0) {
                    // Close the current RLE block
                    encodedBlock.add((byte) rle_byte_counter);
                    rle_byte_counter = 0;
                }

                // Add encoded block to list, it it's not empty
                if (encodedBlock.size() > 0) {
                    // RLE 'GS q' command header ('x01' means RLE raster format)
                    bytes.add((byte) 0x1D);
                    bytes.add((byte) 0x71);
                    bytes.add((byte) 0x1E);
                    bytes.add((byte) 0x01);

                    bytes.add((byte) (encodedBlock.size() & 0xFF));            // data length low byte
                    bytes.add((byte) ((encodedBlock.size() >> 8) & 0xFF));    // data length high byte
                    // Add the encoded row data
                    bytes.addAll(encodedBlock);
                }

                // Empty block
                encodedBlock = new ArrayList<Byte>();
            }

            for (int i = 0; i < ROW_LENGTH_BYTES; i++) {
                byte value = image.bitmap[row * ROW_LENGTH_BYTES + i];

                // Starting a new block?
                boolean addByte = true;
                // At the start of a chunk the block is empty, so the first byte is always added
                // raw, even if it equals previousByte from the previous chunk.
                if (encodedBlock.size() > 0) {
                    // If there is a RLE counter, same value and counter still below maximum
                    if (previousByte == value && rle_byte_counter < 0xFF) {
                        addByte = rle_byte_counter == 0;    // For a two-byte block, we need to add the non-repeating byte
                        rle_byte_counter = rle_byte_counter == 0 ? 2 : rle_byte_counter + 1;
                    } else {
                        // Reached the end of an RLE sequence
                        if (rle_byte_counter > 0) {
                            encodedBlock.add((byte) rle_byte_counter);
                            rle_byte_counter = 0;
                        }
                    }
                }
                if (addByte) {
                    encodedBlock.add(value);
                    previousByte = value;
                }
            }
        }

        // Last RLE count
        if (rle_byte_counter > 0) encodedBlock.add((byte) rle_byte_counter);

        // How many bytes remain to complete the image?
        int remainingBytes = image.heightInPixels % ROWS_PER_RLE_CHUNK != 0 ? ROWS_PER_RLE_CHUNK - (image.heightInPixels % ROWS_PER_RLE_CHUNK) : 0;
        // Missing rows up to the next multiple of 30 are filled with zero bytes. With height 100
        // and 48 bytes per row, 20 rows give 960 bytes: three 0,0,255 triples and then 0,0,195. A
        // remainder of exactly 1 adds only a single 0.
        remainingBytes *= ROW_LENGTH_BYTES;

        // Fill up with empty data
        int blocksOf255 = remainingBytes / 0xFF;
        for (int i = 0; i < blocksOf255; i++) {
            encodedBlock.add((byte) 0);
            encodedBlock.add((byte) 0);
            encodedBlock.add((byte) 0xFF);
        }

        // Remaining values
        int remaining = remainingBytes % 0xFF;
        if (remaining > 0) {
            encodedBlock.add((byte) 0);
            if (remaining >= 2) {
                encodedBlock.add((byte) 0);
                encodedBlock.add((byte) remaining);
            }
        }

        // Add final RLE sequence
        if (encodedBlock.size() > 0) {
            // 'GS q' command header
            bytes.add((byte) 0x1D);
            bytes.add((byte) 0x71);
            bytes.add((byte) 0x1E);
            bytes.add((byte) 0x01);

            bytes.add((byte) (encodedBlock.size() & 0xFF));            // data length low byte
            bytes.add((byte) ((encodedBlock.size() >> 8) & 0xFF));    // data length high byte
            // Add the encoded row data
            bytes.addAll(encodedBlock);
        }

        // Convert the ArrayList<Byte> to byte[]
        byte[] resultBytes = new byte[bytes.size()];
        int counter = 0;
        for (Byte val : bytes) {
            resultBytes[counter++] = val.byteValue();
        }
        return resultBytes;
    }

}
