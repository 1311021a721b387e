/*
 * Packs an image stored as rows of ceil(width / 8) bytes, eight pixels per byte, into banded
 * run-length data. encode cuts the rows into bands of at most 600 rows for the first and 300 for
 * each later one. It wraps each band's compress output in a seven-byte header and a four-byte
 * trailer, and compress uses getCodeCount to collapse runs of 0x00 or 0xFF.
 */
package com.pelribex.util;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class RunLengthEncoding {
	private static byte[] RLE_COMMAND1 = {0x08, 0x43, 0x52};
	private static byte[] RLE_COMMAND3 = {0x08, 0x43, 0x52, (byte) 0xff};
	private static int HEIGHT_OFFSET = 600;
	private static int CAPACITY = 1024 * 256;
	
	public static byte[] encode(byte[] sample, int width, int height) {
		// Allows two output bytes per input byte plus 11 header and trailer bytes for each
		// possible band.
		ByteBuffer buffer = ByteBuffer.allocate(Math.max(CAPACITY,
				2 * ((width + 7) / 8) * height + 11 * (height / 300 + 2)));
		int nTemp = width % 8;
		int nSampleOffset = 0;
		int nBufferOffset = 0;
		int nValue = width / 8;
		
		if (nTemp != 0)
			nValue = nValue + 1;
		
		int nMaxHeight = HEIGHT_OFFSET;
		boolean is1st = true;
		
		// Example: height 1000 gives bands of 600, 300 and 100 rows.
		while (height > 0) {
			if (height > nMaxHeight) {
				buffer.put(RLE_COMMAND1);
				int nVal = nValue * 8;
				// Width goes out in pixels rounded up to whole bytes, low byte first: width 100
				// means 13 bytes per row, sent as 104 (0x68 0x00).
				buffer.put((byte) (nVal % 256)); // width
				buffer.put((byte) (nVal / 256)); // width
				buffer.put((byte) (nMaxHeight % 256)); // height
				buffer.put((byte) (nMaxHeight / 256)); // height
				// Moved to the end of this band before compressing, so runs cannot cross into the
				// next band.
				nBufferOffset = nBufferOffset + nMaxHeight * nValue;
				nSampleOffset += compress(sample, buffer, nMaxHeight * nValue, nSampleOffset, nBufferOffset);
				buffer.put(RLE_COMMAND3);
				height = height - nMaxHeight;
				if (is1st) {
					nMaxHeight = 300;
					is1st = false;
				}
			} else {
				buffer.put(RLE_COMMAND1);
				int nVal = nValue * 8;
				buffer.put((byte) (nVal % 256)); // width
				buffer.put((byte) (nVal / 256)); // width
				buffer.put((byte) (height % 256)); // height
				buffer.put((byte) (height / 256)); // height
				nBufferOffset = nBufferOffset + height * nValue;
				nSampleOffset += compress(sample, buffer, height * nValue, nSampleOffset, nBufferOffset);
				buffer.put(RLE_COMMAND3);
				break;
			}
		}
		
		return Arrays.copyOfRange(buffer.array(), 0, buffer.position());
	}
	
	/**
	 * Writes 0x00 or 0xFF followed by its run length and copies other bytes as they are, so 00 00
	 * 00 5A FF becomes 00 03 5A FF 01. Returns the bytes consumed, which equals nHeight.
	 */
	private static int compress(byte[] pSample, ByteBuffer pBuffer,
			int nHeight, int nSampleOffset, int nBufferOffset) {
		int i;
		byte byVal;
		for (i = 0; i < nHeight; i++) {
			int nCodeCount = 0;
			if (pSample[i + nSampleOffset] == 0x00) {
				nCodeCount = getCodeCount(pSample, (byte) 0x00, i
						+ nSampleOffset, nBufferOffset);
				byVal = (byte) nCodeCount;
				pBuffer.put((byte) 0);
				pBuffer.put(byVal);
				i = i + (nCodeCount - 1);
			} else if ((pSample[i + nSampleOffset] & 0xff) == 0xff) {
				nCodeCount = getCodeCount(pSample, (byte) 0xff, i
						+ nSampleOffset, nBufferOffset);
				byVal = (byte) nCodeCount;
				pBuffer.put((byte) 0xFF);
				pBuffer.put(byVal);
				i = i + (nCodeCount - 1);
			} else {
				pBuffer.put(pSample[i + nSampleOffset]);
			}
		}
		return i;
	}
	
	/**
	 * Stops at a different byte, at nEndPos, or at 255 so the count fits in one byte.
	 */
	private static int getCodeCount(byte[] pSample, byte byBaseVal,
			int nCurrentPos, int nEndPos) {
		int nCount = 0;
		while (nCurrentPos < nEndPos) {
			if (byBaseVal != pSample[nCurrentPos++]) {
				break;
			}
			nCount++;
			if (nCount == 255) {
				break;
			}
		}
		return nCount;
	}
}
