/*
 * Encodes a string's bytes in the named charset as Base64 on a single line, since NO_WRAP
 * suppresses line breaks. An unknown charset name becomes a RuntimeException.
 */
package app.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public abstract class Base64Encoder {
    public static String encodeBase64(String s, String charSetName) {
        byte[] input;
        try {
            input = s.getBytes(charSetName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new RuntimeException("Unsupported charset: " + charSetName);
        }
        return Base64.encodeToString(input, Base64.DEFAULT | Base64.NO_WRAP);
    }
}
