/*
 * Reads a certificate chain from a file as a CertPath and returns its certificates as an array; it
 * has no writing side. The default type is built at class load by prepareChars and xorDecode.
 * Type, provider and file are read and changed only under the instance lock.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.List;

public class PKCS7CertifcateChainFile
        implements CertificateChainImporter {

    private String type;
    private String provider;
    /**
     * Read again on each getCertificateChain call; setFile runs it through Assert.notNull.
     */
    private File file;

    private static final String defaultType = xorDecode(prepareChars(""));

    public PKCS7CertifcateChainFile(String type, String provider, File file) {
        setType(type);
        setProvider(provider);
        setFile(file);
    }

    public PKCS7CertifcateChainFile(String type, File file) {
        this(type, null, file);
    }

    public PKCS7CertifcateChainFile(File file) {
        // Uses defaultType and no provider.
        this(defaultType, file);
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

    public synchronized Certificate[] getCertificateChain() throws IOException {
        // Opened outside the try, so a missing file throws FileNotFoundException directly.
        FileInputStream in = new FileInputStream(file);
        try {
            CertificateFactory factory = StringTools.isValidString(provider)
                    ? CertificateFactory.getInstance(type, provider)
                    : CertificateFactory.getInstance(type);
            // generateCertPath with no encoding argument uses the factory's default CertPath
            // encoding, and the array copy keeps the order of the path's certificate list.
            List chain = factory.generateCertPath(in).getCertificates();
            return (Certificate[])chain.toArray(new Certificate[chain.size()]);
        } catch (Exception e) {
            // Any lookup or parse failure is rethrown as an IOException that keeps only the
            // message.
            throw new IOException(e.getMessage());
        } finally {
            IOTools.close(in);
        }
    }


    // First step of decoding an obfuscated string constant.
    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        // Only a one-character input gets this XOR, using the same key that xorDecode applies at
        // index 4.
        if (chars.length == 1) {
            chars[0] ^= '\027';
        }
        return chars;
    }

    // XORs each character with a key that repeats every five positions.
    private static String xorDecode(char[] raw) {
        for (int i = 0, length = raw.length; i < length; i++) {
            int key;
            // Each index gives i % 5 between 0 and 4, so the default branch is unreachable; the
            // decoded string is interned.
            switch (i % 5) {
                case 1:
                    key = '?';
                    break;

                case 2:
                    key = '9';
                    break;

                case 3:
                    key = ',';
                    break;

                case 4:
                    key = '\027';
                    break;

                case 0:
                    key = 's';
                    break;

                default:
                    key = '\0';
            }
            raw[i] ^= key;
        }
        return new String(raw).intern();
    }
}
