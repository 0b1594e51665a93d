/*
 * Adds to ConnectionSettings the key, certificate chain, shutdown and client-auth flags and cipher
 * suite list that the TLS handlers copy once in their constructor.
 */
package com.elrorio.inet.session;

import java.security.PrivateKey;
import java.security.cert.Certificate;

public interface SslConfig extends ConnectionSettings {

    PrivateKey getPrivateKey();

    Certificate[] getCertificateChain();

    boolean isShutdownSslOnClose();

    boolean isShutdownSsl();

    boolean isClientAuthWanted();

    boolean isNeedClientAuth();

    String[] getCipherSuites();
}
