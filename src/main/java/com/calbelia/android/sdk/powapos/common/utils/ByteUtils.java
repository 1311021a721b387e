/*
 * Low-level byte helpers that share no state. They encode an int as packed BCD and compute a
 * two's-complement sum checksum. They also write a long as big-endian bytes, read a whole stream
 * into an array, test that bytes hold only digits, and convert between bytes and hex text.
 */
package com.calbelia.android.sdk.powapos.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public final class ByteUtils {
	private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

	public static byte[] intToBCDArray(int value) {
		int tempVal = value;
		int digits = 0;
		// Counts the decimal digits, so a value of 0 gives zero digits and an empty array.
		while (tempVal != 0)
		{
			tempVal /= 10;
			digits += 1;
		}

		int bcdLength;
		boolean odd;

		if (digits % 2 == 0){
			bcdLength = digits / 2;
			odd = false;
		}else
		{
			bcdLength = (digits + 1) / 2;
			odd = true;
		}

		byte[] bcd = new byte[bcdLength];

		// Digits are taken least significant first. An even i fills the low nibble of byte i/2 and
		// an odd i fills its high nibble, and a leftover last digit sits alone. For example, 12345
		// builds 45 23 01, and the reversal below turns this into 01 23 45.
		for (int i = 0; i < digits; i += 1) {
			byte tempDigit = (byte) (value % 10);
			if (i != (digits -1) || !odd) {
				if (i % 2 == 0) {
					bcd[i / 2] = tempDigit;
				} else {
					bcd[i / 2] = (byte) (bcd[i / 2] | (byte) (tempDigit << 4));
				}
			}else
			{
				bcd[i / 2] = tempDigit;
			}
			value /= 10;
		}
		//reverse bcd
		for (int i = 0; i < bcd.length / 2; i += 1)
		{
			byte temp = bcd[i];
			bcd[i] = bcd[bcd.length - i - 1];
			bcd[bcd.length - i - 1] = temp;
		}

		return bcd;
	}

	/** Two's complement sum checksum
	 *
	 * @param data the buffer which you need to get the checksum for
	 * @return an integer value representing the checksum
	 */
	public static int checksum(byte[] data) {
		int checksum = 0;
		for (byte b: data) {
			// we have to turn b in to an unsigned integer first
			checksum += b & 0xFF;
		}
		// Returns the negated unsigned sum. For example, bytes 0x01 and 0x02 give -3, whose low
		// byte 0xFD brings the byte total to 0 modulo 256.
		return ((~checksum) + 1);
	}

	public static byte[] longToBytes(long longValue){
		byte[] stringBytes = new byte[8];
		// ByteBuffer defaults to big-endian order, so the most significant byte comes first.
		ByteBuffer.wrap(stringBytes).putLong(longValue);
		return stringBytes;
	}

	public static byte[] toByteArray(InputStream stream) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count = 0;

		// Reads until read returns -1. The input stream is left open for the caller.
		while (count != -1) {
			count = stream.read(buffer);
			if (count != -1)
				output.write(buffer, 0, count);
		}

		output.close();
		return output.toByteArray();
	}
	public static boolean hasOnlyNumbers(byte[] bytes){
		// An empty array gives false, because the pattern needs at least one digit.
		return new String(bytes, StandardCharsets.UTF_8).matches("[0-9]+");
	}

	public static String byteArrayToHexStringPretty(byte[] bytes) {
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			int v = bytes[i] & 0xFF;
			// Pads values below 16 to two lowercase hex digits. Each byte is followed by a space,
			// so {0x0A, 0xFF} gives "0a ff ".
			if(v < 16) {
				stringBuilder.append("0");
			}
			stringBuilder.append(Integer.toHexString(v)).append(" ");
		}
		return stringBuilder.toString();
	}

	public static byte[] hexStringToByteArray(String hexString) {
		// Expects an even length, with each character pair giving the high nibble first.
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < hexString.length(); i += 2) {
			byte octet = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) | Character.digit(hexString.charAt(i + 1), 16));
			int newValue = octet & 0xFF;
			result[i / 2] = (byte) newValue;
		}
		return result;
	}
}
