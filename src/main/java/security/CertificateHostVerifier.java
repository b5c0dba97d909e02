/*
 * Decides whether an X.509 certificate was issued for a given host name, in the way a TLS hostname
 * check does. verify lower-cases and trims the host, then tests it first against the subject's
 * common name and then against each DNS subject alternative name, stopping at the first match.
 * matchHostname compares exact names, or handles "*." wildcard patterns by suffix match. For
 * wildcards it also requires a second dot, rejects short two-letter-country registry patterns via
 * isRegistrableDomain, and never lets a wildcard match an IP-address target. The class holds no
 * per-call state.
 */
package security;

import android.util.Patterns;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

final class CertificateHostVerifier  {

    /**
     * Second-level labels that registries commonly use under two-letter country codes. The static
     * block sorts them because Arrays.binarySearch gives defined results only on a sorted array.
     */
    private static final String[] publicSuffixes
            = new String[]{"ac", "co", "com", "ed", "edu", "go", "gouv", "gov", "info", "lg", "ne", "net", "or", "org"};

    static {
        Arrays.sort(publicSuffixes);
    }

    // Rejects wildcard patterns that sit directly on a two-letter country second-level domain (e.g. "*.co.uk").
    private boolean isRegistrableDomain(String hostname) {
        boolean result = true;
        int length = hostname.length();
        // Only patterns shaped "*." + label of two to four characters + "." + two letters fall in
        // this range. For example, "*.co.uk" has length 7, the dot at index 4, and the label "co"
        // is found, so it yields false; "*.example.uk" has length 12 and passes.
        if (length >= 7 && length <= 9) {
            int previousDot = length - 3;
            if (hostname.charAt(previousDot) == '.') {
                // Index 2 skips the leading "*.", so testName is the label between the wildcard
                // and the country code.
                String testName = hostname.substring(2, previousDot);
                int i = Arrays.binarySearch(publicSuffixes, testName);
                if (i >= 0) {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Returns only the DNS-type alternative names, or an empty list when the certificate has none
     * or cannot be parsed, so callers can iterate without null checks.
     */
    private List getDnsSubjectAltNames(X509Certificate cert) {
        Collection subjectAlternativeNames;
        try {
            subjectAlternativeNames = cert.getSubjectAlternativeNames();
        }
        catch (CertificateParsingException ex) {
            Logger.getLogger(CertificateHostVerifier.class.getName()).log(Level.FINE, "Error parsing certificate.", ex);
            return Collections.emptyList();
        }

        if (subjectAlternativeNames == null) {
            return Collections.emptyList();
        }

        List result = new ArrayList();
        Iterator iterator = subjectAlternativeNames.iterator();
        while (iterator.hasNext()) {
            // Each entry is a two-element list of a GeneralName type code and a value; code 2 is
            // dNSName in X.509, whose value is a String.
            List entry = (List) iterator.next();
            int type = ((Integer) entry.get(0)).intValue();
            if (type == 2) {
                result.add((String) entry.get(1));
            }
        }

        return result;
    }

    private String getCommonName(X509Certificate cert) {
        String cn = null;
        String dn = cert.getSubjectX500Principal().toString();
        // Splitting on commas yields RDNs such as "CN=host" and " O=Org". The first one containing
        // "CN=" wins, and the text after it is returned, or null when there is none.
        StringTokenizer tokenizer = new StringTokenizer(dn, ",");
        while (tokenizer.hasMoreTokens()) {
            String rdn = tokenizer.nextToken();
            int index = rdn.indexOf("CN=");
            if (index >= 0) {
                index += 3;
                cn = rdn.substring(index);
                break;
            }
        }

        return cn;
    }

    private boolean matchHostname(String target, String hostname) {
        if (hostname == null) {
            return false;
        }
        
        Pattern ipPattern = Patterns.IP_ADDRESS;
        String h = hostname.toLowerCase(Locale.ENGLISH);
        if (h.startsWith("*.")) {
            // For the pattern "*.example.com", len is 12, the length of ".example.com". For the
            // target "a.example.com" (13 chars), startIndex is 1, so the region after "a" must
            // equal h from index 1. A target shorter than the suffix gives a negative startIndex,
            // and regionMatches then returns false.
            int len = h.length() - 1;
            int startIndex = target.length() - len;
            // The indexOf check rejects a bare "*.com"-style pattern that has no dot after the
            // label. The IP check stops a wildcard from ever matching an address literal.
            return target.regionMatches(startIndex, h, 1, len) && h.indexOf('.', 2) != -1 && this.isRegistrableDomain(h) && !ipPattern.matcher(target).matches();
        } 
        else {
            return target.equals(h);
        }
    }

    public final boolean verify(String host, X509Certificate cert) {
        // Normalising the host here matches the lower-casing done to each certificate name in
        // matchHostname.
        host = host.trim().toLowerCase(Locale.ENGLISH);
        if (this.matchHostname(host, getCommonName(cert))) {
            return true;
        }

        List subjectAltNames = getDnsSubjectAltNames(cert);
        Iterator iterator = subjectAltNames.iterator();
        while (iterator.hasNext()) {
            String altName = (String) iterator.next();
            if (this.matchHostname(host, altName)) {
                return true;
            }
        }

        return false;
    }
}
