/*
 * Converts rows of an Android Bitmap into 1-bit raster data for a printer command, either raw or
 * PackBits-compressed. Each method walks rows chunkOffsetY to chunkOffsetY+chunkHeight-1 from left
 * to right and maps each pixel to a gray level. It sets a bit for each dark pixel and packs eight
 * bits per byte, with the leftmost pixel in the high bit. A five-byte header holding a command
 * code and the chunk height, low byte first, fills the front of the result. The black-detection
 * variant also reports, through a one-element array, whether most recent pixels were dark, tuned
 * by two public static fields shared by all callers.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.calbelia.android.sdk.powapos.common.utils.PackBits;

import java.util.LinkedList;

class TSeriesImageUtils
{
    /**
     * Size of the sliding window of pixel results used by black detection: 288*100 = 28800 pixels.
     * It is also the divisor of the dark percentage, so changing it at run time affects every
     * later call.
     */
    public static int BlackListMax = 288*100;
    /**
     * Percentage of the window that must be dark, and strictly exceeded, for isBlackFound to be
     * set.
     */
    public static int BlackPercent = 50;

    /**
     * Returns an uncompressed raster chunk. bitmapWidth may exceed the bitmap's width, and the
     * extra columns then print white; rows outside the bitmap make getPixel throw.
     */
    public static byte[] getImageChunkData(Bitmap imageData, int bitmapWidth, int chunkHeight, int chunkOffsetY)
    {
        // Integer division drops trailing bits: width 576 and height 24 give 576*24/8 + 5 = 1733
        // bytes, but when width*height is not a multiple of eight the last partial byte is never
        // written.
        byte[] chunkData = new byte[(bitmapWidth*chunkHeight/8)+5]; //+5 for command meta data not directly part of image data
        int binaryHolder = 0;
        int binaryHolderCounter = 0;
        int chunkDataCounter = 5; //offset 5 for command meta data

        for (int j=chunkOffsetY; j<chunkOffsetY+chunkHeight; j++)
        {
            for(int i=0;i<bitmapWidth;i++)
            {
                // Default white, used for columns past the bitmap's width and for pixels with
                // alpha below 200, so transparent areas print blank.
                int pixelColor = 255;
                if(i < imageData.getWidth() && Color.alpha(imageData.getPixel(i, j))>=200)
                {
                    // Gray is roughly the channel average: white (255,255,255) gives 765*.33 = 252
                    // and prints blank, while (230,230,230) gives 227 and prints dark.
                    pixelColor = (int)(((Color.red(imageData.getPixel(i, j)) + Color.green(imageData.getPixel(i, j)) + Color.blue(imageData.getPixel(i, j)))*.33));
                }

                if(pixelColor<230)  //activate threshold if below 230
                {
                    // The byte cast keeps only the low eight bits, so after eight shifts the
                    // oldest pixel sits in the high bit.
                    binaryHolder=(byte)((binaryHolder<< 1) | 1);
                }
                else
                {
                    binaryHolder=(byte)((binaryHolder<< 1) & 254);
                }

                binaryHolderCounter++;
                if(binaryHolderCounter==8)
                {
                    chunkData[chunkDataCounter] = (byte)binaryHolder;
                    chunkDataCounter++;
                    binaryHolderCounter = 0;
                }
            }
        }

        // The header fills the five reserved leading bytes; height 24 gives 0x18 then 0x00.
        chunkData[0] = 0x1B;
        chunkData[1] = 0x2A;
        chunkData[2] = 0x61;
        chunkData[3] = (byte)(chunkHeight & 0x000000FF);
        chunkData[4] = (byte)((chunkHeight >> 8) & 0x000000FF);

        return chunkData;
    }

    /**
     * Same packing with an adjustable threshold, followed by PackBits compression; returns null if
     * compression throws.
     */
    public static byte[] getImageChunkDataPackbits(Bitmap imageData, int bitmapWidth, int chunkHeight, int chunkOffsetY, int biasControl)
    {
        // No header space is reserved here; the header is written into the compressed array
        // instead.
        byte[] chunkData = new byte[(bitmapWidth*chunkHeight/8)];
        int binaryHolder = 0;
        int binaryHolderCounter = 0;
        int chunkDataCounter = 0; //no offset 5 for command meta data

        for (int j=chunkOffsetY; j<chunkOffsetY+chunkHeight; j++)
        {
            for(int i=0;i<bitmapWidth;i++)
            {
                int pixelColor = 255;
                if(i < imageData.getWidth() && Color.alpha(imageData.getPixel(i, j))>=200)
                {
                    pixelColor = (int)(((Color.red(imageData.getPixel(i, j)) + Color.green(imageData.getPixel(i, j)) + Color.blue(imageData.getPixel(i, j)))*.33));
                }

                // Threshold as a percentage of 255: biasControl 90 gives 90*255/100 = 229, so
                // grays up to 228 become dark, and 0 makes every pixel white.
                int bias = biasControl*255/100;

                if(pixelColor<bias)  //activate threshold if below
                {
                    binaryHolder=(byte)((binaryHolder<< 1) | 1);
                }
                else
                {
                    binaryHolder=(byte)((binaryHolder<< 1) & 254);
                }

                binaryHolderCounter++;
                if(binaryHolderCounter==8)
                {
                    chunkData[chunkDataCounter] = (byte)binaryHolder;
                    chunkDataCounter++;
                    binaryHolderCounter = 0;
                }
            }
        }

        //do pack bits
        PackBits packBits = new PackBits();
        try
        {
            // The first five bytes of the returned array are overwritten with the header below.
            chunkData = packBits.compress(chunkData, 5);
        }
        catch (Exception e)
        {
            return null;
        }

        chunkData[0] = 0x1B;
        chunkData[1] = 0x2A;
        // The header differs from the uncompressed one only in this byte.
        chunkData[2] = (byte)0xE1;
        chunkData[3] = (byte)(chunkHeight & 0x000000FF);
        chunkData[4] = (byte)((chunkHeight >> 8) & 0x000000FF);

        return chunkData;
    }


    /**
     * Like the PackBits method but with a fixed threshold of 230, and it tracks dark pixels when
     * isDetectBlack is true. isBlackFound needs at least one element; it is cleared first and set
     * once the window turns mostly dark, after which tracking stops for the rest of the call.
     */
    public static byte[] getImageChunkDataPackbitsBlack(Bitmap imageData, int bitmapWidth, int chunkHeight, int chunkOffsetY, boolean isDetectBlack, boolean[] isBlackFound)
    {
        byte[] chunkData = new byte[(bitmapWidth*chunkHeight/8)];
        int binaryHolder = 0;
        int binaryHolderCounter = 0;
        int chunkDataCounter = 0; //no offset 5 for command meta data

        isBlackFound[0] = false;

        //detect black variables
        int blackCounter = 0;
        // Queue of 0/1 results for the most recent pixels, oldest first; blackCounter always
        // equals the sum of its entries.
        LinkedList dataList = new LinkedList();
        int blackListMax = TSeriesImageUtils.BlackListMax;

        for (int j=chunkOffsetY; j<chunkOffsetY+chunkHeight; j++)
        {
            for(int i=0;i<bitmapWidth;i++)
            {
                int pixelColor = 255;

                if(i < imageData.getWidth() && Color.alpha(imageData.getPixel(i, j))>=200)
                {
                    pixelColor = imageData.getPixel(i, j);
                    pixelColor = (int)(((Color.red(pixelColor) + Color.green(pixelColor) + Color.blue(pixelColor))*.33));
                }

                int bias = 230;

                int blackIndicator = 0;

                if(pixelColor<bias)  //activate threshold if below 230
                {
                    binaryHolder=(byte)((binaryHolder<< 1) | 1);
                    blackIndicator = 1;
                }
                else
                {
                    binaryHolder=(byte)((binaryHolder<< 1) & 254);
                    blackIndicator = 0;
                }

                if (!isBlackFound[0] && isDetectBlack)
                {
                    if (dataList.size() < blackListMax)
                    {
                        dataList.addLast(blackIndicator);
                        blackCounter += blackIndicator;
                    }
                    else
                    {
                        //remove top of queue
                        blackCounter -= (Integer) dataList.removeFirst();

                        //add new bit to queue
                        dataList.addLast(blackIndicator);
                        blackCounter += blackIndicator;
                    }

                    //check if blackCounter reach tolerable limit
                    float percent = (((float)blackCounter / (float)TSeriesImageUtils.BlackListMax)) * 100f;
                    // The divisor is the full window size even while the queue is still filling,
                    // so at least 14401 dark pixels (14401/28800 = 50.003%) are needed before the
                    // flag can be set.
                    if (percent > TSeriesImageUtils.BlackPercent)
                    {
                        isBlackFound[0] = true;
                    }

                }

                binaryHolderCounter++;
                if(binaryHolderCounter==8)
                {
                    chunkData[chunkDataCounter] = (byte)binaryHolder;
                    chunkDataCounter++;
                    binaryHolderCounter = 0;
                }
            }
        }

        //do pack bits
        PackBits packBits = new PackBits();
        try
        {
            chunkData = packBits.compress(chunkData, 5);
        }
        catch (Exception e)
        {
            return null;
        }

        chunkData[0] = 0x1B;
        chunkData[1] = 0x2A;
        chunkData[2] = (byte)0xE1;
        chunkData[3] = (byte)(chunkHeight & 0x000000FF);
        chunkData[4] = (byte)((chunkHeight >> 8) & 0x000000FF);

        return chunkData;
    }

}
