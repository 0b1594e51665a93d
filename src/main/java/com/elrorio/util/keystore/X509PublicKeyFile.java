/*
 * Reads and writes a public key file holding the key's standard X.509 encoding. When reading, it
 * tries the RSA, DSA and EC key factories in turn. The file holds no date, so each read yields a
 * record dated now.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * Represents a public key stored as DER-encoded X.509 <code>SubjectPublicKeyInfo</code>.
 */
public class X509PublicKeyFile implements PublicKeyImporter, PublicKeyExporter {

    private static final String[] ALGORITHMS = {"RSA", "DSA", "EC"};

    protected File file;

    public X509PublicKeyFile(File file) {
        setFile(file);
    }

    public synchronized File getFile() {
        return file;
    }

    public synchronized void setFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public synchronized PublicKeyRecord getPublicKey() throws IOException {
        X509EncodedKeySpec spec = new X509EncodedKeySpec(IOTools.readFile(file));
        // The first factory that accepts the bytes wins. If all three reject them, the file's path
        // becomes the exception's message.
        for (int i = 0; i < ALGORITHMS.length; i++) {
            try {
                return new PublicKeyRecord(KeyFactory.getInstance(ALGORITHMS[i]).generatePublic(spec));
            } catch (Exception ignored) {
            }
        }
        throw new IOException(file.getPath());
    }

    public synchronized void setPublicKey(PublicKeyRecord record) throws IOException {
        PublicKey key = record.getKey();
        // Only the key bytes are written; the record's date is lost.
        IOTools.writeFile(file, key.getEncoded());
    }

}
