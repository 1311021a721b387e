/*
 * String helpers. Text is encoded as Shift_JIS, falling back to the platform default charset. The
 * digit check needs at least one digit, while the ASCII alphanumeric check also accepts an empty
 * string.
 */
package com.calbelia.android.sdk.powapos.common.utils;

import java.io.UnsupportedEncodingException;

public final class TextUtils {

	public static byte[] createShiftJIS(String text) {
		byte[] bytes;
		try {
			bytes = text.getBytes("Shift_JIS");
		} catch (UnsupportedEncodingException ex) {
			bytes = text.getBytes();
		}

		return bytes;
	}

	public static boolean hasOnlyNumbers(String text) {
		return text.matches("[0-9]+");
	}

	public static boolean hasOnlyAlphaNumeric(String text) {
		return text.matches("^[a-zA-Z0-9]*$");
	}
}
