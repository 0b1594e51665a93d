/*
 * Loads a private key with its certificate chain from a KeyStore file, and saves a key entry into
 * a store built by KeyStoreTools.createNew at that file's path. The constructor sets both
 * passwords to empty arrays, and all state is kept in synchronized fields. getKeyPair resolves the
 * alias, reads the key and chain, and builds the KeyPair from the chain's first certificate.
 * setKeyPair needs alias and certificateChain set beforehand, either through setCertificateChain
 * or by an earlier getKeyPair.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.KeyStoreTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.io.File;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Enumeration;

public class JCEKeyPairFile implements KeyPairImporter, KeyPairExporter {

    private String type;
    private String provider;
    private File file;
    private char[] password;
    private String alias;
    /**
     * This is kept apart from password: password opens and saves the store, while keyPassword
     * unlocks or protects the private key entry.
     */
    private char[] keyPassword;
    /**
     * getKeyPair fills this as a side effect, and setKeyPair requires it as the chain stored with
     * the key; the getter and setter hand over the array itself.
     */
    private Certificate[] certificateChain;
    private static final String[] messages = {
   		decodeString(stringToChars("")), 
   		decodeString(stringToChars(""))};

    public JCEKeyPairFile(String type, String provider, File file, String alias) {
        setType(type);
        setProvider(provider);
        setFile(file);
        setPassword(new char[0]);
        setAlias(alias);
        setKeyPassword(new char[0]);
    }

    public JCEKeyPairFile(String type, File file, String alias) {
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

    public synchronized char[] getKeyPassword() {
        return keyPassword;
    }

    public synchronized void setKeyPassword(char[] keyPassword) {
        Assert.notNull(keyPassword);
        this.keyPassword = keyPassword;
    }

    public synchronized Certificate[] getCertificateChain() {
        return certificateChain;
    }

    public synchronized void setCertificateChain(Certificate[] chain) {
        certificateChain = chain;
    }

    public synchronized KeyPairRecord getKeyPair() throws IOException {
        boolean flag = KeyPairRecord.flag;
        KeyPairRecord record;
        try {
            KeyStore store = KeyStoreTools.load(file.getAbsolutePath(), password, type, provider);						
            String keyAlias = getAlias(store);
            PrivateKey key = (PrivateKey)store.getKey(keyAlias, keyPassword);
            // KeyStore.getCertificateChain returns null for an alias with no chain, so the next
            // line then throws a NullPointerException that the catch turns into an IOException,
            // leaving this field null.
            certificateChain = store.getCertificateChain(keyAlias);
            // The public key is taken from the chain's first certificate, the key owner's own,
            // because the store holds only the private key.
            record = new KeyPairRecord(new KeyPair(certificateChain[0].getPublicKey(), key));
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
        if (Event.flag) {
            KeyPairRecord.flag = !flag;
        }
        return record;
    }

    public synchronized void setKeyPair(KeyPairRecord keyPair) throws IOException  {
        // Only null is rejected here; unlike getAlias, this check lets an empty alias through.
        if (alias == null) {
            throw new IOException(messages[1]);
        }
        if (certificateChain == null) {
            throw new IOException(messages[0]);
        }				
        KeyStore store = KeyStoreTools.createNew(type, provider);
        try {
            // Only the private half of keyPair is written; the public key is carried by
            // certificateChain.
            store.setKeyEntry(alias, keyPair.getPrivate(), keyPassword, certificateChain);
            KeyStoreTools.store(store, file.getAbsolutePath(), password);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }			
    }

    /**
     * An alias that passes isValidString is returned without checking that the store holds it.
     * Otherwise the first alias in the store's enumeration that is a key entry is chosen, and null
     * is returned if there is none.
     */
    private String getAlias(KeyStore store) throws KeyStoreException {
        boolean flag = KeyPairRecord.flag;
        if (StringTools.isValidString(alias)) {
            return alias;
        }
        for (Enumeration aliases = store.aliases(); aliases.hasMoreElements(); ) {
            String a = (String)aliases.nextElement();
            if (store.isKeyEntry(a)) {
                return a;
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
            arr[0] ^= 127;
        }
        return arr;
    }

    // Removes the XOR mask from an encoded string constant.
    private static String decodeString(char[] encode) {
        char[] cArray = encode;
        for (int i = 0; i < cArray.length; ++i) {
            cArray[i] = (char)(cArray[i] ^ (i % 5 == 0 ? 121 : (i % 5 == 1 ? 54 : (i % 5 == 2 ? 89 : (i % 5 == 3 ? 46 : 127)))));
        }
        return new String(cArray).intern();
    }
}
