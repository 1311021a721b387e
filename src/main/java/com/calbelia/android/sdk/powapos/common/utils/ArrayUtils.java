/*
 * Builds new arrays by joining several arrays end to end, for any object type and for bytes, and
 * copies a run of bytes out of a byte array. Each join first adds up all the lengths. It then
 * copies the first array, padded to that total, and appends the other arrays in argument order at
 * a running offset.
 */
package com.calbelia.android.sdk.powapos.common.utils;

import java.util.Arrays;

public final class ArrayUtils {

	public static <T> T[] concatAll(T[] first, T[]... rest) {
		int totalLength = first.length;

		for (T[] array: rest) {
			totalLength += array.length;
		}

		// Arrays.copyOf keeps the runtime array type of first, so the elements of rest must fit
		// that type. For example, lengths 2 and 3 give a total of 5, and the second array lands at
		// offset 2.
		T[] result = Arrays.copyOf(first, totalLength);

		int offset = first.length;
		for (T[] array: rest) {
			System.arraycopy(array, 0, result, offset, array.length);
			offset += array.length;
		}

		return result;
	}

	public static byte[] concatAll(final byte[] first, byte[]... rest) {
		int totalLength = first.length;
		for (byte[] array: rest) {
			totalLength += array.length;
		}
		byte[] result = Arrays.copyOf(first, totalLength);
		int offset = first.length;
		for (byte[] array: rest) {
			System.arraycopy(array, 0, result, offset, array.length);
			offset += array.length;
		}
		return result;
	}

	public static byte[] subArray(byte[] array, int startIndex, int length) {

		// Only a length larger than the whole array returns an empty array. Otherwise the copy
		// reads array[startIndex] through array[startIndex + length - 1].
		if (length > array.length) {
			return new byte[0];
		}

		byte[] subArray = new byte[length];

		for (int i = 0; i < length; i++) {
			subArray[i] = array[startIndex+i];
		}

		return subArray;

	}
}
