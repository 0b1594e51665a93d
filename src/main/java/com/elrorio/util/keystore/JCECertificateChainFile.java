package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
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
public class JCECertificateChainFile implements CertificateChainImporter {

    private String type;
    private String provider;
    private File file;
    private char[] password;
    private String alias;

    public JCECertificateChainFile(String type, String provider, File file, String alias) {
        setType(type);
        setProvider(provider);
        setFile(file);
        setPassword(new char[0]);
        setAlias(alias);
    }

    public JCECertificateChainFile(String type, File file, String alias) {
        this(type, null, file, alias);
    }

    public synchronized String getType() {
        return type;
    }

    public synchronized void setType(String type) {
        Assert.isValidString(type);
        this.type = type;
    }

    public synchronized String getProvider() {
        return provider;
    }

    public synchronized void setProvider(String provider) {
        this.provider = provider;
    }

    public synchronized File getFile() {
        return file;
    }

    public synchronized void setFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public synchronized char[] getPassword() {
        return password;
    }

    public synchronized void setPassword(char[] password) {
        Assert.notNull(password);
        this.password = password;
    }

    public synchronized String getAlias() {
        return alias;
    }

    public synchronized void setAlias(String alias) {
        this.alias = alias;
    }

    public synchronized Certificate[] getCertificateChain() throws IOException {
        Certificate[] chain;
        try {
            KeyStore store = KeyStoreTools.load(file.getAbsolutePath(), password, type, provider);
            chain = getChain(store);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
        if (chain == null) {
            throw new IOException(file.getPath());
        }
        return chain;
    }

    private Certificate[] getChain(KeyStore store) throws KeyStoreException {
        if (StringTools.isValidString(alias)) {
            return getChain(store, alias);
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
        if (chain != null && chain.length > 0) {
            return chain;
        }
        Certificate certificate = store.getCertificate(alias);
        return certificate != null ? new Certificate[]{certificate} : null;
    }

}
