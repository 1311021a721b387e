package com.zenvatix.siobase.common;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class pCryptV1 {

    static String iv = "fedcba9876543210";//16 bytes IV
    static IvParameterSpec ivspec;
    static KeyGenerator keygen;
    static Key key;
    static SecretKeySpec keyspec;
    protected static final char[] hexArray = "0123456789abcdef".toCharArray();

    public pCryptV1() throws NoSuchAlgorithmException {
        ivspec = new IvParameterSpec(iv.getBytes());
        keygen = KeyGenerator.getInstance("AES");
        keygen.init(128);//key size
        key = keygen.generateKey();
        byte[] raw = "AES_KEY_PLACEHOLDER_32_BYTES_XXX".getBytes();
        keyspec = new SecretKeySpec(raw, "AES");
    }

    public String Encrypt(String message) {
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding"); //transformation of the algorithm
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
            byte[] encrypted_bytes = cipher.doFinal(padString(message).getBytes("UTF-8"));
            return bytesToHex(encrypted_bytes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String Decrypt(String message) {
        String decrypted;
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);

            byte[] secretencrypt = hexToBytes(message);
            byte[] decrypted_bytes = cipher.doFinal(secretencrypt);
            decrypted = new String(decrypted_bytes);
            decrypted = decrypted.replaceAll("\\u0000+$", "");

            return decrypted;
        } catch (Exception e) {
            return null;
        }
    }


    //Genero arrays de bytes
    private byte[] hexToBytes(String str) {
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < bytes.length; i++)
        {
            bytes[i] = (byte) ((("0123456789abcdef".indexOf(str.charAt(2 * i)) & 0xF) << 4)
                    + ("0123456789abcdef".indexOf(str.charAt(2 * i + 1)) & 0xF));
        }
        return bytes;
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    //Covierto de bytes a hexadecimal
    String bytArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder();
        for(byte b: a){
            sb.append(String.format("%02x", b&0xff));
        }
        return sb.toString();
    }

    // Pads with NUL characters up to the next multiple of 16
    private String padString(String source)
    {
        char paddingChar = 0;
        int size = 16;
        int x = source.getBytes(StandardCharsets.UTF_8).length % size;
        int padLength = size - x;

        for (int i = 0; i < padLength; i++)
        {
            source += paddingChar;
        }

        return source;
    }
}
