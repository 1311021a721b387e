/*
 * Derives a device identifier by hashing the Android ANDROID_ID setting with MD5 and returning it
 * as upper-case hex.
 */
package com.zenvatix.siobase.common;

import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class pAdMob {

    public static String getDeviceId(){

        String res = Settings.Secure.getString(psCommon.context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Gives a 32-character hex string, or an empty one if MD5 is unavailable.
        res= md5(res).toUpperCase();

        return res;
    }

    private static final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF stops negative bytes from sign-extending, and the loop pads
                // each byte to two digits: byte 0x0A gives a, then 0a.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
        }
        return "";
    }

}
