/*
 * Turns a URL string into a fixed-length lowercase hex name, identical across runs and devices for
 * the same text.
 */
package org.jallator.android.moapp2.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stable cache file names for URLs: the hex SHA-1 of the URL text.
 */
public class UrlHashing {
    public static String hash(final String url) {
        try {
            final byte[] digest = MessageDigest.getInstance("SHA-1").digest(url.getBytes(StandardCharsets.UTF_8));
            final StringBuilder hex = new StringBuilder(digest.length * 2);
            for (final byte b : digest) {
                // Two hex digits per byte, a byte of -1 giving "ff", so the 20-byte digest yields
                // a 40-char name.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (final NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
