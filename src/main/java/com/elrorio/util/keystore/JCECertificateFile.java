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
 * Imports and exports a {@link java.security.cert.Certificate}
 * to/from a JCE KeyStore file.
 */
public class JCECertificateFile implements CertificateImporter, CertificateExporter { 
    private String type;
    private String provider;
    private File file;
    private char[] password;
    private String alias;
    private static final String[] messages = {
   		decodeString(stringToChars("")), 
   		decodeString(stringToChars(""))};

    /**
     * Creates a new JCECertificateFile with the supplied details,
     * initializing the file's password to an empty char[].
     *
     * @param type store file type, must be valid.
     * @param provider store file provider, may be null.
     * @param file store file, must not be null.
     * @param alias that CertificateRecord associates with, may be null.
     */
    public JCECertificateFile(String type, String provider, File file, String alias) {
        setType(type);
        setProvider(provider);
        setFile(file);
        setPassword(new char[0]);
        setAlias(alias);
    }

    /**
     * Creates a new JCECertificateFile with the supplied details,
     * initializing the file's password to an empty char[].
     *
     * @param type store file type, must be valid.
     * @param file store file, must not be null.
     * @param alias that CertificateRecord associates with, may be null.
     */		
    public JCECertificateFile(String type, File file, String alias) {
        this(type, null, file, alias);
    }

    /**
     * @return file's type, won't be null.
     */
    public synchronized String getType() {
        return type;
    }

    /**
     * Sets file's type.
     * @param type of file, must be valid.
     */
    public synchronized void setType(String type) {
        Assert.isValidString(type);
        this.type = type;
    }

    /**
     * @return file's provider, may be null.
     */
    public synchronized String getProvider() {
        return provider;
    }

    /**
     * Sets the file's provider.
     * @param provider name to set, may be null.
     */
    public synchronized void setProvider(String provider) {
        this.provider = provider;
    }

    /**
     * @return the store file, won't be null.
     */
    public synchronized File getFile() {
        return file;
    }

    /**
     * Sets the store file.
     * @param file JCE file, must not be null.
     */			
    public synchronized void setFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    /**
     * @return file's password.
     */
    public synchronized char[] getPassword() {
        return password;
    }
	
    /**
     * Sets the keystore's password
     * @param password to use, this cannot be null.
     */
    public synchronized void setPassword(char[] password) {
        Assert.notNull(password);
        this.password = password;
    }

    /**
     * @return alias to associate with the CertificateRecord,
     *         may be null. null implies the first available alias.
     */
    public synchronized String getAlias() {
        return alias;
    }

    /**
     * Sets the alias.
     * @param alias to set, may be null. null implies the first available alias.
     */
    public synchronized void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Loads a certificate from the key store file.
     *
     * @throws IOException if loading failed or no certificate was found.
     */		
    public synchronized CertificateRecord getCertificate() throws IOException {
        try {						
            KeyStore store = KeyStoreTools.load(file.getAbsolutePath(), password, type, provider);
            Certificate certificate = getCertificate(store);
            if (certificate != null) {
                return new CertificateRecord(certificate);
            } else {
                throw new IOException(messages[0]);
            }
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Writes the CertificateRecord into a new key store saved to the file.
     *
     * @param record CertificateRecord to export.
     * @throws IOException if alias is null or export failed.
     */		
    public synchronized void setCertificate(CertificateRecord record) throws IOException {
        KeyStore store = KeyStoreTools.createNew(type, provider);
        if (alias == null) {
            throw new IOException(messages[1]);
        }
        try {
            store.setCertificateEntry(alias, record.getCertificate());
            KeyStoreTools.store(store, file.getAbsolutePath(), password);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    private Certificate getCertificate(KeyStore store) throws KeyStoreException {
        boolean flag = KeyPairRecord.flag;
        if (StringTools.isValidString(alias)) {
            return store.getCertificate(alias);
        }
        for (Enumeration aliases = store.aliases(); aliases.hasMoreElements(); ) {
            Certificate cert = store.getCertificate((String)aliases.nextElement());
            if (cert != null) {
                return cert;
            }
            if (flag) {
                break;
            }
        }
        return null;
    }

    private static char[] stringToChars(String string) {
        char[] arr = string.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= 65;
        }
        return arr;
    }

    // Removes the XOR mask from an encoded string constant.
    private static String decodeString(char[] encode) {
        char[] cArray = encode;
        for (int i = 0; i < cArray.length; ++i) {
            cArray[i] = (char)(cArray[i] ^ (i % 5 == 0 ? 62 : (i % 5 == 1 ? 3 : (i % 5 == 2 ? 9 : (i % 5 == 3 ? 55 : 65)))));
        }
        return new String(cArray).intern();
    }
}
