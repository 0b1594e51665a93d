/*
 * Reads a public key from a text file by finding a block between marker lines, Base64-decoding its
 * body and rebuilding the key from an X.509 key specification. It writes a key back in the same
 * block layout. Rebuilding tries one algorithm name from pemLabels and falls back to a second,
 * using the provider for the KeyFactory when one is set. Every pemLabels entry is built at class
 * load through prepareChars and xorDecode.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

public class PEMPublicKeyFile
        implements PublicKeyImporter, PublicKeyExporter {

    private String provider;
    /**
     * Protected, so subclasses can reach it directly; setFile runs it through Assert.notNull
     * before storing it.
     */
    protected File file;

    private static final String[] pemLabels = new String[]{xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")),};

    public PEMPublicKeyFile(String provider, File file) {
        setProvider(provider);
        setFile(file);
    }

    public PEMPublicKeyFile(File file) {
        this(null, file);
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public synchronized File getFile() {
        return file;
    }

    public synchronized void setFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public synchronized PublicKeyRecord getPublicKey() throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            String line = null;
            while((line = reader.readLine()) != null) {
                // Any line that contains pemLabels[4] as a substring starts a block; every other
                // line before it is skipped.
                if (line.indexOf(pemLabels[4]) == -1) continue;
                // Each block gets a fresh buffer, so text from a block that yields no key never
                // reaches the next one.
                StringBuffer code = new StringBuffer();
                String fragment = null;
                while((fragment = reader.readLine()) != null) {
                    // The body ends at the first line containing pemLabels[3], or at end of file.
                    // Each body line is trimmed before joining, so indentation and trailing spaces
                    // never reach the Base64 parser.
                    if (fragment.indexOf(pemLabels[3]) != -1) break;
                    code.append(fragment.trim());
                    if (KeyPairRecord.singleRun) {
                        Event.toggled = !Event.toggled;
                        break;
                    }
                }
                PublicKey key = restoreKey(Base64Format.parseData(code.toString()));
                // A null key means neither algorithm accepted the data, so scanning resumes after
                // this block and a later block may still succeed.
                if (key != null) {
                    return new PublicKeyRecord(key);
                }
                if (KeyPairRecord.singleRun) break;
            }
            // Reached when the file ends without a block that gave a key, including a file with no
            // start line at all.
            throw new IOException(pemLabels[2]);
        } finally {
            IOTools.close(reader);
        }
    }

    public synchronized void setPublicKey(PublicKeyRecord record) throws IOException {
        // Replaces the file's content; the begin and end lines come from pemLabels[6] and
        // pemLabels[5].
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));
        try {
            writer.write(pemLabels[6]);
            writer.newLine();
            writer.write(Base64Format.formatData(record.getKey().getEncoded()));
            writer.newLine();
            writer.write(pemLabels[5]);
            writer.newLine();
        } finally {
            IOTools.close(writer);
        }
    }

    private PublicKey restoreKey(byte[] keyData) throws IOException {
        try {
            // The spec constructor is the only step here that can throw, for example on null data,
            // because generateKey absorbs its own failures.
            X509EncodedKeySpec spec = new X509EncodedKeySpec(keyData);
            // Tries pemLabels[1] first and uses pemLabels[0] only when that returns null, so data
            // that both accept is built with pemLabels[1].
            PublicKey publicKey = generateKey(spec, pemLabels[1]);
            if (publicKey == null) {
                publicKey = generateKey(spec, pemLabels[0]);
            }
            return publicKey;
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    private PublicKey generateKey(KeySpec spec, String algorithm) {
        PublicKey key = null;
        try {
            KeyFactory factory = StringTools.isValidString(provider)
                    ? KeyFactory.getInstance(algorithm, provider)
                    : KeyFactory.getInstance(algorithm);
            key = factory.generatePublic(spec);
        } catch (Exception ignore) {
        }
        return key;
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        // The extra XOR applies only to a one-character input, with the key that xorDecode uses at
        // index 4.
        if (chars.length == 1) {
            chars[0] ^= '\"';
        }
        return chars;
    }

    // XORs each character with a key that repeats every five positions.
    private static String xorDecode(char[] raw) {
        for (int i = 0, length = raw.length; i < length; i++) {
            int key;
            switch (i % 5) {
                case 1:
                    key = '1';
                    break;

                case 2:
                    key = 'n';
                    break;

                case 3:
                    key = '\033';
                    break;

                case 4:
                    key = '\"';
                    break;

                case 0:
                    key = 'v';
                    break;

                default:
                    key = '\0';
            }
            raw[i] ^= key;
        }
        return new String(raw).intern();
    }
}
