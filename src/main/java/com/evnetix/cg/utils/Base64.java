/*
 * Wraps Android Base64 with NO_WRAP, so output carries no line breaks; only decode is static.
 */
package com.evnetix.cg.utils;

public class Base64 {
    public byte[] encode(byte[] data) {
        return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] data) {
        return android.util.Base64.decode(data, android.util.Base64.NO_WRAP);
    }
}
