/*
 * Encrypts and decrypts strings with AES in CBC mode, using an IV and key spec held in static
 * fields, and passes ciphertext around as lowercase hex. The constructor must run before Encrypt
 * or Decrypt, because it fills the static specs that both read, and every instance shares them.
 * Encrypt zero-pads the text to a 16-byte multiple, encrypts it and hex-encodes the result.
 * Decrypt turns the hex back into bytes and decrypts them. Both return null when any step throws.
 */
package com.zenvatix.siobase.jsonlicense;

import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class cCrypt {
    /**
     * Static state, so each constructor call replaces the IV and key for all instances at once.
     */
    static IvParameterSpec ivspec;
    static KeyGenerator keygen;
    static Key key;
    static SecretKeySpec keyspec;
    /**
     * Sixteen ASCII characters become 16 bytes, which matches the AES block size that a CBC IV
     * must have.
     */
    static String iv = "fedcba9876543210";

    public cCrypt()
            throws NoSuchAlgorithmException {
        ivspec = new IvParameterSpec(iv.getBytes());
        keygen = KeyGenerator.getInstance("AES");
        keygen.init(128);
        key = keygen.generateKey();

        // AES accepts only 16, 24 or 32 key bytes; any other length makes cipher.init throw, and
        // the caller then gets null.
        keyspec = new SecretKeySpec("REPLACE_WITH_KEY".getBytes(), "AES");

    }

    // encryption
    public String Encrypt(String str) {
        try {
            // NoPadding needs input that is a whole number of 16-byte blocks, which is why the
            // text goes through padString first.
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
            byte[] encrypted = cipher.doFinal((padString(str)).getBytes("UTF-8"));
            // bytesToHex gives two lowercase hex characters per byte, so 32 bytes of ciphertext
            // become 64 characters.
            String encryptedHex = bytesToHex(encrypted);      // returns the encrypted message as hex
            return encryptedHex;
        } catch (Exception ex) {
        }

        return null;
    }

    // decrypt
    public String Decrypt(String cod) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
            // The input must be lowercase hex whose byte length is a multiple of 16; otherwise
            // doFinal throws and null is returned.
            byte[] decrypted = cipher.doFinal(hexToBytes(cod));
            // Uses the platform default charset, and the '\0' characters added by padString are
            // left at the end of the result.
            String s = new String(decrypted);       // full decrypted message
            return s;
        } catch (Exception ex) {
        }

        return null;
    }

    private byte[] hexToBytes(String cod) {
        int j, isum;
        isum = 0;
        j = 0;
        // An odd-length input drops its last character, since the length is halved with integer
        // division.
        byte[] vbyt = new byte[cod.length() / 2];
        for (int n = 0; n < vbyt.length; n++) {
            // For example, "a5" gives (10 << 4) + 5 = 165, stored as byte -91. A character outside
            // the lowercase set gives indexOf -1, which masks to 15.
            isum = (("0123456789abcdef".indexOf(cod.charAt(j++)) & 0x000F) << 4) + ("0123456789abcdef".indexOf(cod.charAt(j++)) & 0x000F);

            vbyt[n] = (byte) isum;
        }
        return vbyt;
    }

    protected static final char[] hexArray = "0123456789abcdef".toCharArray();

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            // For example, 0xA5 gives v = 165, so the high nibble 10 maps to 'a' and the low
            // nibble 5 maps to '5'.
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    String bytArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder();
        for (byte b : a) {
            // Gives the same lowercase two-digit output as bytesToHex, built with String.format
            // instead of a lookup table.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    // Pads with '\0' up to the next multiple of the AES block size
    private String padString(String source) {
        char paddingChar = (char) 0;
        int size = 16;
        int x = source.length() % size;
        // Length 5 gives x = 5 and adds 11 characters, for 16 in total. Length 16 gives x = 0 and
        // adds a full block of 16, for 32.
        int padLength = size - x;

        for (int i = 0; i < padLength; i++) {
            source += paddingChar;
        }

        return source;
    }
}
