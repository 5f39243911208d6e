package com.draberen.common.sync.http;

import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class SyncHostnameVerifier implements HostnameVerifier {
     
    public boolean verify(String host, SSLSession session) {
        try {
            X509Certificate cert = ((X509Certificate) session.getPeerCertificates()[0]);
            // Takes the first RDN of the leaf subject and drops its first three characters. For
            // example, "CN=*.cloudsync.example, O=x" gives "*.cloudsync.example".
            String cn = cert.getSubjectDN().getName().split(",")[0].substring(3);
            // Only this one wildcard name is accepted; any other certificate name, or any
            // exception, rejects the host.
            if (cn.equals("*.cloudsync.example") 
                    && matchesHostname(host, cn)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Returns true iff {@code hostname} matches the domain name {@code pattern}.
     *
     * @param hostname the lower-case host name to validate.
     * @param pattern the domain name pattern from a certificate.  May be a wildcard pattern such as
     *     {@code *.android.com}.
     */
    public static boolean matchesHostname(String hostname, String pattern) {
        // Basic sanity checks
        if (hostname == null || hostname.length() == 0 || pattern == null || pattern.length() == 0) {
            return false;
        }

        pattern = pattern.toLowerCase(Locale.US);
        if (!pattern.contains("*")) {
            // The hostname is not lower-cased here, so the caller must pass it in lower case.
            return hostname.equals(pattern);
        }

        // A "*." pattern also accepts a host equal to the pattern's domain part.
        if (pattern.startsWith("*.") && hostname.equals(pattern.substring(2))) {
            return true;
        }

        int starIndex = pattern.indexOf('*');
        // With no dot in the pattern, indexOf gives -1, so any star is rejected.
        if (starIndex > pattern.indexOf('.')) {
            // A star in the left-most component may only match within the left-most component.
            return false;
        }

        // Check the parts of the hostname before and after the '*', if any.

        if (!hostname.regionMatches(0, pattern, 0, starIndex)) {
            return false;
        }

        int wildcardEnd = starIndex + 1;
        int suffixLength = pattern.length() - wildcardEnd;
        // For example, pattern "*.cloudsync.example" (19 chars) has star 0 and suffixLength 18, so
        // host "a.cloudsync.example" (19 chars) gives suffixStart 1.
        int suffixStart = hostname.length() - suffixLength;
        if (suffixStart < starIndex) {
            return false;
        }
        int dotIndex = hostname.indexOf('.', starIndex);
        // For example, "a.b.cloudsync.example" has suffixStart 3 and its first dot at 1, so it
        // fails.
        if (dotIndex >= 0 && dotIndex < suffixStart) {
            return false; // wildcard '*' can't match a '.'
        }
        if (!hostname.regionMatches(suffixStart, pattern, wildcardEnd, suffixLength)) {
            return false;
        }

        return true;
    }

}
