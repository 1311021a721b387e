/*
 * Holds an incoming captured image: the constructor parses a ten-byte little-endian descriptor,
 * and later chunks are appended with addData until the byte count the descriptor announced has
 * arrived.
 */
package com.calbelia.android.sdk.powapos.drivers.s10;

import android.graphics.Bitmap;

import com.calbelia.android.sdk.powapos.common.utils.ArrayUtils;

class S10ImageCaptured {

    protected int fileSize;
    protected int imgW;
    protected int imgH;
    protected ImgType imgType;
    protected int bitsPerPixel;
    protected byte[] imgData;

    public S10ImageCaptured(byte[] data) {
        // Bytes 0 to 3 give the size, least significant first; & binds tighter than |, so data[0]
        // is masked too. Bytes 00 10 00 00 give 4096.
        fileSize = ((data[3] & 0xFF) << 24) | ((data[2] & 0xFF) << 16) | ((data[1] & 0xFF) << 8) | data[0] & 0xFF;
        imgW = ((data[5] & 0xFF) << 8) | (data[4] & 0xFF);
        imgH = ((data[7] & 0xFF) << 8) | (data[6] & 0xFF);
        // An unknown type code leaves imgType null, because valueOf returns null rather than
        // throwing.
        imgType = ImgType.valueOf(data[8]);

        // 0x00     1-bit mono
        // 0x01     4-bit gray scale
        // 0x02     8-bit gray scale
        switch (data[9]) {
            // A code outside these three leaves bitsPerPixel at its default 0.
            case 0x00:
                bitsPerPixel = 1;
                break;
            case 0x01:
                bitsPerPixel = 4;
                break;
            case 0x02:
                bitsPerPixel = 8;
                break;
        }

        // Descriptor bytes are not kept as image data; only addData fills imgData.
        imgData = new byte[0];
    }

    public void addData(byte[] data) {
        imgData = ArrayUtils.concatAll(imgData, data);
    }

    public boolean isCompleted() {
        // Uses >= so that a final chunk overshooting fileSize still counts as complete.
        return (imgData.length >= fileSize);
    }

    public Bitmap getImage() {
        return null;
    }

    public enum ImgType {
        JPEG((byte)0x31), BMP((byte)0x33), TIFF((byte)0x34);

        private byte value;
        private ImgType(byte value){
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        public static ImgType valueOf(byte value) {
            for(ImgType imgType:values()){
                if(imgType.getValue() == value) return imgType;
            }
            return null;
        }
    }
}
