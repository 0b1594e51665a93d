package com.elrorio.util.keystore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class KeyPairMapAssembler$KeyPairAssembler {

    private static final String[] algorithmNames = new String[]{xorDecode(prepareChars("")), xorDecode(prepareChars(""))};

    public static void write(KeyPair keys, OutputStream out) throws IOException {
        Data.writeValue(keys.getPublic().getEncoded(), out);
        Data.writeValue(keys.getPrivate().getEncoded(), out);
    }

    public static KeyPair read(InputStream in) throws IOException {
        PublicKey publicKey = restorePublicKey(Data.readValue(in));
        PrivateKey privateKey = restorePrivateKey(Data.readValue(in));
        return new KeyPair(publicKey, privateKey);
    }

    private static PublicKey restorePublicKey(byte[] keyData) throws IOException {
        try {
            X509EncodedKeySpec spec = new X509EncodedKeySpec(keyData);
            PublicKey publicKey = generateKey(spec, algorithmNames[1]);
            if (publicKey == null) {
                publicKey = generateKey(spec, algorithmNames[0]);
            }
            return publicKey;
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    private static PublicKey generateKey(KeySpec spec, String algorithm) {
        PublicKey key = null;
        try {
            KeyFactory factory = KeyFactory.getInstance(algorithm);
            key = factory.generatePublic(spec);
        } catch (Exception ignore) {
        }
        return key;
    }

    private static PrivateKey restorePrivateKey(byte[] keyData) throws IOException {
        try {
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(keyData);
            PrivateKey privateKey = getPrivateKey(spec, algorithmNames[1]);
            if (privateKey == null) {
                privateKey = getPrivateKey(spec, algorithmNames[0]);
            }
            return privateKey;
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    private static PrivateKey getPrivateKey(PKCS8EncodedKeySpec spec, String algorithm) {
        PrivateKey key = null;
        try {
            KeyFactory factory = KeyFactory.getInstance(algorithm);
            key = factory.generatePrivate(spec);
        } catch (Exception ignore) {
        }
        return key;
    }

    private KeyPairMapAssembler$KeyPairAssembler() {
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '+';
        }
        return chars;
    }

    // XORs each character with a key that repeats every five positions.
    private static String xorDecode(char[] raw) {
        for (int i = 0, length = raw.length; i < length; i++) {
            int key;
            switch (i % 5) {
                case 1:
                    key = '\u000f';
                    break;

                case 2:
                    key = '~';
                    break;

                case 3:
                    key = 'j';
                    break;

                case 4:
                    key = '+';
                    break;

                case 0:
                    key = 'S';
                    break;

                default:
                    key = '\0';
            }
            raw[i] ^= key;
        }
        return new String(raw).intern();
    }
}
