/*
 * Returns the MD5 digest of a string as 32 lowercase hex characters, or null for null or empty
 * input.
 */
package com.sina.jr.newshare.lib.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    public static String md5Hex(String str) {

        String result = null;

        if (!TextUtils.isEmpty(str)) {
            MessageDigest md5 = null;
            try {
                md5 = MessageDigest.getInstance("MD5");
                // getBytes uses the platform default charset, so the hash of non-ASCII text
                // depends on that encoding.
                md5.update(str.getBytes());
                byte[] bytes = md5.digest();
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    // Pads values below 16: 0x0A yields "0a" rather than "a", so every byte takes
                    // exactly two characters.
                    if ((b & 0xFF) < 0x10) {
                        sb.append("0");
                    }
                    sb.append(Integer.toHexString(b & 0xFF));
                }
                result = sb.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
