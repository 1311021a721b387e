/*
 * Encrypts and decrypts byte arrays with Triple DES in ECB mode with PKCS5 padding, using the
 * fixed key in KEY. Each call builds a new Cipher, turns KEY into hex text and parses it back into
 * key bytes, then runs one doFinal. Any failure is printed and returned to the caller as null
 * rather than thrown.
 */
package com.pelribex.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class Encryptor {
	private static final String ALGORITHM = "DESede";
	private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";
	
	// placeholder: 24-byte DESede key
	private static final byte[] KEY = {
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
	};
	
	/**
	 * Parses hex digits of either case into bytes, high nibble first, and skips whitespace, so "1A
	 * 2b" gives {0x1A, 0x2B}. A last unpaired digit is dropped, and any other character throws
	 * RuntimeException.
	 */
	private static byte[] hexToBytes(String hex) {
		char[] chars = hex.toCharArray();
		byte[] bytes = new byte[chars.length / 2];
		byte b = 0;
		int i = 0;
		for (char c : chars) {
			if (Character.isWhitespace(c)) continue;
			int i2 = Character.digit(c, 16);
			if (i2 != -1) {
				if ((i++ & 1) != 0) {
					bytes[(i - 1) / 2] = (byte) (b << 4 | i2);
					b = 0;
				} else {
					b = (byte) i2;
				}
			} else {
				throw new RuntimeException("invalid digit");
			}
		}
		// The first array was sized from the whole string, whitespace included, so it is trimmed
		// to the i / 2 bytes actually filled.
		byte[] bytes2 = new byte[i / 2];
		System.arraycopy(bytes, 0, bytes2, 0, bytes2.length);
		return bytes2;
	}
	
	private static String bytesToHex(byte[] pBytes) {
		int nBytes = pBytes.length;
		StringBuilder hex = new StringBuilder(2 * nBytes);
		for (int i = 0; i < nBytes; ++i) {
			// Each byte becomes exactly two uppercase hex digits, so a 24-byte key gives 48
			// characters.
			hex.append(String.format("%02X", pBytes[i]));
		}
		return hex.toString();
	}
	
	public static byte[] encrypt(byte[] data) {
		Cipher cipher;
		
		try {
			cipher = Cipher.getInstance(TRANSFORMATION);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
			return null;
		} catch (NoSuchPaddingException e1) {
			e1.printStackTrace();
			return null;
		}
		
		String keyHex = bytesToHex(KEY);
		byte[] key = null;
		try {
			key = hexToBytes(keyHex);
		} catch (RuntimeException e1) {
			e1.printStackTrace();
			return null;
		}
		
		SecretKeySpec k = new SecretKeySpec(key, ALGORITHM);
		try {
			cipher.init(Cipher.ENCRYPT_MODE, k);
		} catch (InvalidKeyException e1) {
			e1.printStackTrace();
			return null;
		}
		
		byte[] encrypted = null;
		try {
			// PKCS5 padding always adds 1 to 8 bytes, so 10 input bytes give 16 output bytes and
			// 16 give 24.
			encrypted = cipher.doFinal(data);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		
		return encrypted;
	}
	
	public static byte[] decrypt(byte[] data) {
		Cipher cipher;
		
		try {
			cipher = Cipher.getInstance(TRANSFORMATION);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			return null;
		}
		
		String keyHex = bytesToHex(KEY);
		byte[] key = null;
		try {
			key = hexToBytes(keyHex);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
		
		SecretKeySpec k = new SecretKeySpec(key, ALGORITHM);
		try {
			cipher.init(Cipher.DECRYPT_MODE, k);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			return null;
		}
		
		byte[] decrypted = null;
		try {
			// Input whose length is not a multiple of 8, or that was not made with this key and
			// padding, normally fails here and null is returned.
			decrypted = cipher.doFinal(data);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		
		return decrypted;
	}
}
