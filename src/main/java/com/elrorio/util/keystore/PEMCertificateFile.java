/*
 * Loads one certificate from a file into a CertificateRecord, and stores one as a text block of a
 * begin marker line, the Base64 form of the certificate's encoding and an end marker line. The
 * default type and both markers come from a static array built at class load through prepareChars
 * and xorDecode. The accessors and both transfer methods are synchronized on the instance, so
 * type, provider and file cannot change while a transfer runs.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public class PEMCertificateFile implements CertificateImporter, CertificateExporter {

    private String type;
    /**
     * Optional provider name; null, or any value that StringTools.isValidString rejects, makes the
     * factory lookup run without a provider.
     */
    private String provider;
    private File file;

    private static final String[] pemMarkers = new String[]{xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")),};

    public PEMCertificateFile(String type, String provider, File file) {
        setType(type);
        setProvider(provider);
        setFile(file);
    }

    public PEMCertificateFile(String type, File file) {
        this(type, null, file);
    }

    public PEMCertificateFile(File file) {
        // Takes entry 0 of pemMarkers as the type and leaves provider null.
        this(pemMarkers[0], file);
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

    public synchronized CertificateRecord getCertificate() throws IOException {
        // Opened outside the try, so a missing file throws FileNotFoundException straight to the
        // caller.
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            CertificateFactory factory = StringTools.isValidString(provider)
                    ? CertificateFactory.getInstance(type, provider)
                    : CertificateFactory.getInstance(type);
            // generateCertificate returns only the first certificate in the stream; anything after
            // it is left unread.
            return new CertificateRecord(factory.generateCertificate(in));
        } catch (Exception e) {
            // Factory or parsing failures become an IOException carrying only the original
            // message, and the finally block still closes the stream.
            throw new IOException(e.getMessage());
        } finally {
            IOTools.close(in);
        }
    }

    public synchronized void setCertificate(CertificateRecord record) throws IOException {
        // Opening the FileWriter replaces the old content before the certificate is encoded, so
        // that content is gone even when encoding fails later.
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));
        try {
            writer.write(pemMarkers[1]);
            writer.newLine();
            // getEncoded can throw CertificateEncodingException, which the catch below handles as
            // a CertificateException.
            writer.write(Base64Format.formatData(record.getCertificate().getEncoded()));
            writer.newLine();
            writer.write(pemMarkers[2]);
            writer.newLine();
        } catch (CertificateException e) {
            throw new IOException(e.getMessage());
        } finally {
            IOTools.close(writer);
        }
    }


    // First step of decoding an obfuscated string constant.
    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        // Only a one-character input gets this extra XOR, using the same key that xorDecode
        // applies at index 4.
        if (chars.length == 1) {
            chars[0] ^= '@';
        }
        return chars;
    }

    // XORs each character with a key that repeats every five positions.
    private static String xorDecode(char[] raw) {
        for (int i = 0, length = raw.length; i < length; i++) {
            int key;
            // i % 5 stays between 0 and 4 for every index, so the default branch is never taken;
            // the result is interned.
            switch (i % 5) {
                case 1:
                    key = '\017';
                    break;

                case 2:
                    key = 'U';
                    break;

                case 3:
                    key = ';';
                    break;

                case 4:
                    key = '@';
                    break;

                case 0:
                    key = ';';
                    break;

                default:
                    key = '\0';
            }
            raw[i] ^= key;
        }
        return new String(raw).intern();
    }
}
