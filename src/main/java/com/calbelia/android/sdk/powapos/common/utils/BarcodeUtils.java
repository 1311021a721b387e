/*
 * Expands a UPC-E code into a 12-digit UPC-A string. The input is first cut down to its six core
 * digits. Those digits are placed according to the sixth digit, a leading "0" is added, and a
 * computed check digit is appended. Any length other than 6, 7 or 8 returns an empty string, and a
 * non-digit character makes Integer.valueOf throw.
 */
package com.calbelia.android.sdk.powapos.common.utils;

public class BarcodeUtils {

	public static String upcE2A(String value) {
		switch (value.length()) {
			case 6:
				break;
			case 8:
				value = value.substring(1, 7); // strip number system digit and checksum
				break;
			case 7:
				// Seven characters are taken as six digits plus a trailing digit, which is
				// dropped.
				value = value.substring(0, 6);
				break;
			default: // invalid upc
				return "";
		}

		String n1 = value.substring(0, 1);
		String n2 = value.substring(1, 2);
		String n3 = value.substring(2, 3);
		String n4 = value.substring(3, 4);
		String n5 = value.substring(4, 5);
		String n6 = value.substring(5, 6);

		String body;
		String suffix;
		// For example, "123455" ends in 5 and takes the default branch. This gives body "12345"
		// and suffix "00005", so the result is "01234500005" followed by check digit 8.
		switch(Integer.valueOf(n6)){

			case 0:
			case 1:
			case 2:
				body = n1 + n2 + n6 + "00";
				suffix = "00" + n3 + n4 + n5;
				break;
			case 3:
				body = n1 + n2 + n3 + "00";
				suffix = "000" + n4 + n5;
				break;
			case 4:
				body = n1 + n2 + n3 + n4 + "0";
				suffix = "0000" + n5;
				break;
			default:
				body = n1 + n2 + n3 + n4 + n5;
				suffix = "0000" + n6;
				break;
		}

		String result = "0" + body + suffix;
		return result + calcCheckDigit(result);
	}

	// weights 7 and 9 are the negated UPC weights 3 and 1 modulo 10
	private static String calcCheckDigit(String value) {

		int sum = 0;

		// Only the first 11 characters are weighted, alternating 7 and 9, starting with 7.
		for (int i = 1; i <= 11; i++) {

			String numAsString = value.substring(i - 1, i);
			if (i % 2 != 0) {
				sum += (7 * Integer.valueOf(numAsString));
			} else {
				sum += (9 * Integer.valueOf(numAsString));
			}
		}
		// Adding 48 turns the 0 to 9 remainder into the ASCII digit character. In the example, the
		// sum is 158, so the check digit is '8'.
		int lastDigit = sum%10+48;
		return new String(Character.toChars(lastDigit));
	}
}
