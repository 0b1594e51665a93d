/*
 * Fixes the key entry used in every SSL handshake: the four choose methods return the configured
 * alias whatever key type, issuers, socket or engine they are given, and every lookup of
 * certificates, keys and aliases is handed to the wrapped key manager.
 */
package com.elrorio.inet.util.ssl;

import com.elrorio.util.Assert;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509KeyManager;

/**
 * A key manager that always presents the key entry <code>alias</code> of another
 * key manager, as client and as server.
 */
public class KeyManager extends X509ExtendedKeyManager {

    private final X509KeyManager base;
    private final String alias;

    public KeyManager(X509KeyManager base, String alias) {
        Assert.notNull(base);
        Assert.isValidString(alias);
        this.base = base;
        this.alias = alias;
    }

    public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
        return alias;
    }

    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        return alias;
    }

    public String chooseEngineClientAlias(String[] keyTypes, Principal[] issuers, SSLEngine engine) {
        return alias;
    }

    public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine) {
        return alias;
    }

    /**
     * The parameter hides the field, so the chain is looked up for whatever alias the SSL layer
     * passes, normally the one chosen above; the same holds for getPrivateKey.
     */
    public X509Certificate[] getCertificateChain(String alias) {
        return base.getCertificateChain(alias);
    }

    /**
     * These listings come from the wrapped manager and so may name entries other than the fixed
     * alias.
     */
    public String[] getClientAliases(String keyType, Principal[] issuers) {
        return base.getClientAliases(keyType, issuers);
    }

    public String[] getServerAliases(String keyType, Principal[] issuers) {
        return base.getServerAliases(keyType, issuers);
    }

    public PrivateKey getPrivateKey(String alias) {
        return base.getPrivateKey(alias);
    }

}
