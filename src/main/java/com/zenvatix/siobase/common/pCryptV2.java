/*
 * Encrypts and decrypts strings with AES-GCM under a key derived from a password by PBKDF2 with
 * HMAC-SHA256. encryptString derives a 128-bit key from a fresh random salt and passes it to
 * encrypt, which prefixes a fresh random 12-byte nonce. It then Base64-encodes the salt followed
 * by that output, and decryptString undoes these steps in reverse order. For a 3-byte plaintext
 * the layout is 16 salt bytes, 12 nonce bytes, 3 ciphertext bytes and a 16-byte tag, 47 bytes in
 * all.
 */
package com.zenvatix.siobase.common;

import android.util.Base64;
import android.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class pCryptV2 {

	private static final int ALGORITHM_KEY_SIZE = 128;
    private static final int ALGORITHM_NONCE_SIZE = 12;
    private static final int ALGORITHM_TAG_SIZE = 128;
    private static final int PBKDF2_SALT_SIZE = 16;
    /**
     * Both directions must use the same iteration count and salt size, or decryption derives a
     * different key and fails.
     */
    private static final int PBKDF2_ITERATIONS = 32767;
    private static final String PBKDF2_NAME = "PBKDF2WithHmacSHA256";
    private static final String ALGORITHM_NAME  = "AES/GCM/NoPadding";
    

    public static String encryptString(String plaintext, String password)
            throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException, InvalidAlgorithmParameterException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {

        SecureRandom random = new SecureRandom();

        byte[] salt = new byte[PBKDF2_SALT_SIZE];
        // A new salt on each call means the same plaintext and password give different output each
        // time.
        random.nextBytes(salt);

        PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, PBKDF2_ITERATIONS, ALGORITHM_KEY_SIZE);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(PBKDF2_NAME);
        byte[] keyBytes = keyFactory.generateSecret(keySpec).getEncoded();

        byte[] cipher = new byte[0];
        try {
            // If encryption throws, the error is swallowed and cipher stays empty, so the result
            // encodes only the salt.
            cipher = encrypt(plaintext.getBytes("UTF-8"), keyBytes);
        } catch (Exception e) {
        }

        byte[] withSalt = new byte[salt.length + cipher.length];
        System.arraycopy(salt, 0, withSalt, 0, salt.length);
        System.arraycopy(cipher, 0, withSalt, salt.length, cipher.length);

        // decryptString decodes with the same DEFAULT flag.
        return Base64.encodeToString(withSalt, Base64.DEFAULT);
    }

    public static String decryptString(String cipherBase64, String password)
            throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException {

        byte[] withSalt;
        byte[] salt = null;
        byte[] keyBytes;
        byte[] cipherText = null;
        try {
            withSalt = Base64.decode(cipherBase64, Base64.DEFAULT);
            Log.e("decryptString","Crifrado: " + cipherBase64);
            Log.e("decryptString","DesCrifrado: " + withSalt);
            salt = new byte[PBKDF2_SALT_SIZE];
            // Input shorter than 16 bytes gives a negative length here; the exception is caught
            // below and null is returned.
            cipherText = new byte[withSalt.length - salt.length];
            System.arraycopy(withSalt, 0, salt, 0, salt.length);
            System.arraycopy(withSalt, salt.length, cipherText, 0, cipherText.length);

            PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, PBKDF2_ITERATIONS, ALGORITHM_KEY_SIZE);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(PBKDF2_NAME);
            // The same salt, password and iteration count used at encryption reproduce the same
            // key bytes.
            keyBytes = keyFactory.generateSecret(keySpec).getEncoded();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        try {
            // A wrong password or altered data fails the GCM tag check and returns null; the bytes
            // are turned into text with the platform default charset, while encryption used UTF-8.
            return new String(decrypt(cipherText, keyBytes));
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] encrypt(byte[] plaintext, byte[] keyBytes)
            throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
        SecureRandom random = new SecureRandom();
        byte[] nonce = new byte[ALGORITHM_NONCE_SIZE];
        // A fresh nonce is drawn on each call because GCM requires that a nonce never repeat under
        // the same key.
        random.nextBytes(nonce);

        Cipher cipher = Cipher.getInstance(ALGORITHM_NAME);
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec paramSpec = new IvParameterSpec(nonce);

        cipher.init(Cipher.ENCRYPT_MODE, keySpec, paramSpec);
        byte[] cipherText = cipher.doFinal(plaintext);

        byte[] withNonce = new byte[nonce.length + cipherText.length];
        System.arraycopy(nonce, 0, withNonce, 0, nonce.length);
        System.arraycopy(cipherText, 0, withNonce, nonce.length, cipherText.length);

        // The output is the nonce followed by the ciphertext with its tag appended, the layout
        // that decrypt expects.
        return withNonce;
    }

    public static byte[] decrypt(byte[] cipher, byte[] keyBytes)
            throws InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException {
        byte[] nonce = new byte[ALGORITHM_NONCE_SIZE];
        // Input shorter than 12 bytes gives a negative length here and throws
        // NegativeArraySizeException, which is not among the declared exceptions.
        byte[] cipherText = new byte[cipher.length - nonce.length];

        System.arraycopy(cipher, 0, nonce, 0, nonce.length);
        System.arraycopy(cipher, nonce.length, cipherText, 0, cipherText.length);

        Cipher cipher2 = Cipher.getInstance(ALGORITHM_NAME);
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec paramSpec = new IvParameterSpec(nonce);

        cipher2.init(Cipher.DECRYPT_MODE, keySpec, paramSpec);

        // doFinal checks the tag before returning plaintext and throws AEADBadTagException, a
        // subclass of BadPaddingException, on a mismatch.
        return cipher2.doFinal(cipherText);
    }

}
