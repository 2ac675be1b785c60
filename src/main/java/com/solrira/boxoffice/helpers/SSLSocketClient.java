/*
 * Hands out the platform's default hostname verifier, the one HttpsURLConnection uses for HTTPS.
 */
package com.solrira.boxoffice.helpers;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

public class SSLSocketClient {

    public static HostnameVerifier getHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }
}
