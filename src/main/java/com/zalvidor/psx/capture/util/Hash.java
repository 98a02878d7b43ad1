/*
 * Computes a SHA-256 digest of a byte array and returns it as lowercase hex, or null if the
 * algorithm is unavailable.
 */
package com.zalvidor.psx.capture.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Hash {
    private static final Logger LOGGER = LoggerFactory.getLogger(Hash.class);

    public static final String HASH_ALGORITHM = "sha256";

    private static final String ALGORITHM = "SHA-256";

    public static String generateHash(byte[] data) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance(ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            LOGGER.error("failed to generate {} hash", ALGORITHM, e);
        }

        if (digest != null)
            return bytesToHex(digest.digest(data));
        else
            return null;
    }

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private static String bytesToHex(byte[] bytes) {
        char[] result = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            // Each byte gives two characters, high nibble first; masking with 0xFF keeps negative
            // bytes in 0-255, e.g. -1 becomes 255 and "ff". A SHA-256 digest yields 64 characters.
            result[i * 2] = HEX[v >>> 4];
            result[i * 2 + 1] = HEX[v & 0xF];
        }
        return new String(result);
    }
}
