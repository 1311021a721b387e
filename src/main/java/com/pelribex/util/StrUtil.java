/*
 * Small byte helpers: hex formatting, loading a raw resource or an asset into a byte array,
 * copying a range and finding a byte pattern. Both getBinary methods size the array from
 * available(), fill it with a single read and close their streams on every path. They return null
 * when opening, sizing or reading fails.
 */
package com.pelribex.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StrUtil {
	public static String toHexString(byte[] bytes) {
		if (bytes == null) return null;

		return toHexString(bytes, 0, bytes.length);
	}

	/**
	 * Lowercase, two digits per byte, single spaces between, from sPos up to but not including
	 * ePos; {0x0A, (byte) 0xFF} gives "0a ff" and an empty range gives an empty string.
	 */
	public static String toHexString(byte[] bytes, int sPos, int ePos) {
		if (bytes == null) return null;
		StringBuffer buffer = new StringBuffer();

		for (int i = sPos; i < ePos; i++) {
			String s = Integer.toHexString(bytes[i] & 0xFF);
			if (s.length() == 1) buffer.append('0');
			buffer.append(s);
			if (i < ePos - 1)
				buffer.append(' ');
		}

		return buffer.toString();
	}

	public static byte[] getBinary(Context context, int resId) {
		InputStream inputStream = context.getResources().openRawResource(resId);

		BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

		int length = 0;

		try {
			length = bufferedInputStream.available();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				bufferedInputStream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return null;
		}

		byte[] data = new byte[length];

		int read = 0;

		try {
			read = bufferedInputStream.read(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				bufferedInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// An IOException during read leaves read at 0, so that case also returns null.
		if (read == 0) return null;

		return data;
	}

	public static byte[] getBinary(Context context, String filePath) {
		AssetManager assetManager = context.getAssets();

		InputStream inputStream = null;

		try {
			inputStream = assetManager.open(filePath);

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

		int length = 0;

		try {
			length = bufferedInputStream.available();

		} catch (IOException e) {
			e.printStackTrace();
			try {
				bufferedInputStream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				inputStream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return null;
		}


		byte[] data = new byte[length];

		int read = 0;

		try {
			read = bufferedInputStream.read(data);

		} catch (IOException e) {
			e.printStackTrace();
			return null;

		} finally {
			try {
				bufferedInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// A read that got no bytes or reached end of stream returns null.
		if (read <= 0) return null;

		return data;
	}

	/**
	 * Copies src[start] up to but not including src[end]; copyOfRange({1, 2, 3, 4}, 1, 3) gives
	 * {2, 3}. An end past src.length fails with ArrayIndexOutOfBoundsException during the copy.
	 */
	public static byte[] copyOfRange(byte[] src, int start, int end) throws ArrayIndexOutOfBoundsException, IllegalArgumentException, NullPointerException {
		if (src == null) throw new NullPointerException();

		if (start < 0 || start > src.length) {
			throw new ArrayIndexOutOfBoundsException();
		}

		if (start > end) throw new IllegalArgumentException();

		byte[] result = new byte[end - start];

		for (int i = start; i < end; i++)
			result[i - start] = src[i];

		return result;
	}

	/**
	 * Returns the index of the first match of searchTool in source, or -1 for null or empty input,
	 * a longer pattern or no match; source {1, 2, 3, 2, 3} with {2, 3} gives 1.
	 */
	public static int linearSearch(byte[] source, byte[] searchTool) {
		if (source == null || searchTool == null) return -1;
		if (source.length == 0 || searchTool.length == 0) return -1;
		if (source.length < searchTool.length) return -1;

		// Stopping at source.length - searchTool.length keeps source[i + j] inside the array.
		for (int i = 0; i <= source.length - searchTool.length; i++) {
			if (searchTool[0] == source[i]) {
				int j = 0;
				while (j < searchTool.length && searchTool[j] == source[i + j])
					j++;

				if (j == searchTool.length) {
					return i;
				}
			}
		}

		return -1;
	}
}
