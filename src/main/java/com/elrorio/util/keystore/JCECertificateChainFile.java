/*
 * Reads a certificate chain from a JCE key store file. It uses the file, password, type, provider
 * and alias of the superclass. Each call loads the store again from disk, then takes the chain of
 * the named alias. With no valid alias, it takes the first alias in enumeration order that has a
 * chain or a certificate. A single certificate entry becomes a one-element chain.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.KeyStoreTools;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.util.Enumeration;

/**
 * Represents a certificate chain kept in a JCE key store: the chain of the key entry
 * <code>alias</code>, or the certificate of that entry. Without alias, the first entry
 * that holds one is taken.
 */
public class JCECertificateChainFile extends JCECertificateFile implements CertificateChainImporter {

    public JCECertificateChainFile(String type, String provider, File file, String alias) {
        super(type, provider, file, alias);
    }

    public JCECertificateChainFile(String type, File file, String alias) {
        super(type, file, alias);
    }

    /**
     * Loading and lookup failures of any kind are rethrown as IOException with the original
     * message.
     */
    public synchronized Certificate[] getCertificateChain() throws IOException {
        Certificate[] chain;
        try {
            KeyStore store = KeyStoreTools.load(getFile().getAbsolutePath(), getPassword(), getType(), getProvider());
            chain = getChain(store);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
        // Null means no entry held a chain or certificate; the error then names the file path.
        if (chain == null) {
            throw new IOException(getFile().getPath());
        }
        return chain;
    }

    private Certificate[] getChain(KeyStore store) throws KeyStoreException {
        // With an alias set, only that entry is tried; the other entries are not searched as a
        // fallback.
        if (StringTools.isValidString(getAlias())) {
            return getChain(store, getAlias());
        }
        for (Enumeration aliases = store.aliases(); aliases.hasMoreElements(); ) {
            Certificate[] chain = getChain(store, (String) aliases.nextElement());
            if (chain != null) {
                return chain;
            }
        }
        return null;
    }

    private static Certificate[] getChain(KeyStore store, String alias) throws KeyStoreException {
        Certificate[] chain = store.getCertificateChain(alias);
        // An empty chain is treated like a missing one, so the entry's single certificate is tried
        // next. For example, a trusted certificate entry has no chain but does have a certificate.
        if (chain != null && chain.length > 0) {
            return chain;
        }
        Certificate certificate = store.getCertificate(alias);
        return certificate != null ? new Certificate[]{certificate} : null;
    }

}
