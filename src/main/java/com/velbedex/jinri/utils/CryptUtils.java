package com.velbedex.jinri.utils;

import android.util.Base64;

/**
 * Reads values stored locally in encoded form (Base64 text of the raw bytes).
 */
public class CryptUtils {
    /** The bytes of the stored text; empty for empty text. */
    public static byte[] decrypt(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
