/*
 * Each of the 16 digest bytes becomes two hex chars, high nibble first, giving 32 characters.
 */
package com.jaltevia.core;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a string's UTF-8 bytes as lowercase hex, used for request signatures and row hashes.
 */
public class MD5Util {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String md5Hex(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The byte is sign-extended to an int before the shift, so the mask keeps only the
                // four wanted bits. For example, 0xA7 gives 'a' then '7'.
                out[i * 2] = HEX[(digest[i] >>> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
