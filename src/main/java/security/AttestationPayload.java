/*
 * Reads JSON into the @Key fields of a JSON web signature payload: parse fills each field from the
 * key of the same name, and the getters return them.
 */
package security;

import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.json.webtoken.JsonWebSignature;
import com.google.api.client.util.Key;

import java.io.IOException;

public class AttestationPayload extends JsonWebSignature.Payload {
    @Key private String nonce;
    @Key private long timestampMs;
    @Key private String apkPackageName;
    @Key private String apkDigestSha256;
    @Key private String[] apkCertificateDigestSha256;
    @Key private boolean ctsProfileMatch;
    @Key private boolean basicIntegrity;

    public static AttestationPayload parse(String json) {
        try {
            return JacksonFactory.getDefaultInstance().fromString(json, AttestationPayload.class);
        } catch (IOException e) {
            // An IOException while parsing, such as from malformed JSON, yields null instead of
            // propagating, so callers must check for null.
            return null;
        }
    }

    public String getNonce() { return nonce; }
    public long getTimestampMs() { return timestampMs; }
    public String getApkPackageName() { return apkPackageName; }
    public String getApkDigest() { return apkDigestSha256; }
    public String[] getApkCertificateDigests() { return apkCertificateDigestSha256; }
    /**
     * True only when both flags are true; JSON lacking either key leaves that field false.
     */
    public boolean isIntegrityVerified() { return ctsProfileMatch && basicIntegrity; }
}
