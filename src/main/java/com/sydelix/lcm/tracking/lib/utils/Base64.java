package com.sydelix.lcm.tracking.lib.utils;

/**
 * Decodes the URL-safe Base64 of token segments; the padding may be left out.
 */
public class Base64 {
    public static byte[] decode(byte[] source) throws Base64DecoderException {
        try {
            return android.util.Base64.decode(source, android.util.Base64.URL_SAFE);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException("bad Base64 input", e);
        }
    }
}
