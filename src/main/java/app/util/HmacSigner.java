/*
 * Computes an HMAC-SHA1 of value under key and returns it as lowercase hex, 40 characters for the
 * 20-byte result. Both strings are turned into bytes with the platform default charset, and any
 * failure is rethrown as SignatureException with the cause's message.
 */
package app.util;

import java.security.SignatureException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class HmacSigner {

    public static String hmacSha1Hex(String value, String key)
            throws SignatureException {
        try {
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(value.getBytes());

            StringBuilder sb = new StringBuilder(rawHmac.length * 2);
            for (byte el : rawHmac) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, and a one-digit
                // result gets a leading zero, so 10 becomes "0a".
                String hex = Integer.toHexString(el & 0xFF);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (Exception e) {
            throw new SignatureException("Failed to generate HMAC : " + e.getMessage());
        }
    }
}
