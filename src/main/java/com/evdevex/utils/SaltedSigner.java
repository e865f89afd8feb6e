package com.evdevex.utils;

import android.util.Base64;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * SaltedSigner — generates MD5 salted signatures for API request authentication.
 *
 * Algorithm: signature = md5(SECRET + salt)
 *            where salt = random number 0-899
 */
public class SaltedSigner {

    private static final String API_SECRET = "YOUR_API_SECRET";

    @Expose
    @SerializedName("salt")
    private String salt;

    @Expose
    @SerializedName("sign")
    private String sign;

    /**
     * Salt and sign are fixed at construction. For example, salt 7 gives sign = md5(API_SECRET +
     * "7").
     */
    public SaltedSigner() {
        this.salt = String.valueOf(randomSalt());
        this.sign = md5(API_SECRET + this.salt);
    }

    /**
     * Get random salt value for current request
     */
    private int randomSalt() {
        // The bound is exclusive, so salts run from 0 to 899.
        return new Random().nextInt(900);
    }

    /**
     * Compute MD5 hash of input string
     */
    public static String md5(final String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            md.update(input.getBytes());
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                // Each byte becomes two lowercase hex digits, e.g. -1 gives "ff" and 10 gives
                // "0a", so 16 bytes give 32 characters.
                sb.append(String.format("%02x", digest[i]));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // This is reached only when MD5 is unavailable, and the caller gets null.
        return null;
    }

    /**
     * Base64 encode a string
     */
    public static String base64Encode(final String str) {
        // Base64.DEFAULT wraps lines and ends with a newline, e.g. "abc" gives "YWJj\n".
        byte[] data = Base64.encode(str.getBytes(), Base64.DEFAULT);
        return new String(data);
    }
}
