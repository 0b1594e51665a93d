/*
 * Accepts any certificate chain: each of the six check methods returns without throwing, which the
 * SSL layer reads as trusted, for client and server in the plain, socket and engine forms.
 */
package com.elrorio.inet.util.ssl;

import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * A trust manager that checks nothing: it trusts every certificate chain.
 */
public class NullTrustManager extends X509ExtendedTrustManager {

    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) {
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) {
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
    }

    /**
     * An empty array names no issuer to the peer when a client certificate is requested.
     */
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

}
