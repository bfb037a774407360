package de.sollazo.SollazoAndroid.my_classes;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checksum of the device id, sent as the h parameter next to udid.
 */
public class CSString {

    /**
     * Lower-case MD5 hex of the text. A null id is hashed as the text "null", which is also what
     * the udid parameter then carries.
     */
    public static String cs(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }
}
