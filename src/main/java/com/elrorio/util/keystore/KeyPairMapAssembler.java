package com.elrorio.util.keystore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.cert.Certificate;
import java.io.ByteArrayInputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class KeyPairMapAssembler {

    private static final String aliasLabel = xorDecode(prepareChars(""));

    public static void write(KeyPairMap map, OutputStream out) throws IOException {
        try {
            String[] aliases = map.getAliases();
            Uint32.writeValue(aliases.length, out);
            for (int i = 0; i < aliases.length; i++) {
                String alias = aliases[i];
                Data.writeValue(alias, aliasLabel, out);
                KeyPairRecord record = map.get(alias);
                KeyPairMapAssembler.KeyPairAssembler.write(record.getKeyPair(), out);
                KeyPairMapAssembler.CertificateAssembler.write(record.getCertificates(), out);
                if (KeyPairRecord.singleRun) break;
            }
            KeyPairMapAssembler.DateAssembler.write(map, out);
        } catch(Throwable all) {
            throw new IOException(all.getMessage());
        }
    }

    public static KeyPairMap read(InputStream in) throws IOException {
        try {
            int count = (int)Uint32.readValue(in);
            KeyPairMap map = new KeyPairMap();
            KeyPairRecord[] records = new KeyPairRecord[count];
            for (int i = 0; i < count; i++) {
                String alias = Data.readValue(in, aliasLabel);
                KeyPair keys = KeyPairMapAssembler.KeyPairAssembler.read(in);
                Certificate[] chain = KeyPairMapAssembler.CertificateAssembler.read(in);
                records[i] = new KeyPairRecord(keys, chain);
                map.set(alias, records[i]);
                if (KeyPairRecord.singleRun) break;
            }
            KeyPairMapAssembler.DateAssembler.read(records, in);
            return map;
        } catch(Throwable all) {
            throw new IOException(all.getMessage());
        }
    }

    private KeyPairMapAssembler() {
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '&';
        }
        return chars;
    }

    // XORs each character with a key that repeats every five positions.
    private static String xorDecode(char[] raw) {
        for (int i = 0, length = raw.length; i < length; i++) {
            int key;
            switch (i % 5) {
                case 1:
                    key = 'a';
                    break;

                case 2:
                    key = 'c';
                    break;

                case 3:
                    key = 'Y';
                    break;

                case 4:
                    key = '&';
                    break;

                case 0:
                    key = '\030';
                    break;

                default:
                    key = '\0';
            }
            raw[i] ^= key;
        }
        return new String(raw).intern();
    }

    public static class CertificateAssembler {

        private static final String certificateType = xorDecode(prepareChars(""));

        public static void write(Certificate[] chain, OutputStream out) throws IOException, CertificateEncodingException {
            Uint32.writeValue(chain.length, out);
            for (int i = 0; i < chain.length; i++) {
                Data.writeValue(chain[i].getEncoded(), out);
                if (KeyPairRecord.singleRun) break;
            }
        }

        public static Certificate[] read(InputStream in) throws IOException, CertificateException {
            CertificateFactory factory = CertificateFactory.getInstance(certificateType);
            Certificate[] chain = new Certificate[(int)Uint32.readValue(in)];
            for (int i = 0; i < chain.length; i++) {
                byte[] code = Data.readValue(in);
                chain[i] = factory.generateCertificate(new ByteArrayInputStream(code));
                if (KeyPairRecord.singleRun) break;
            }
            return chain;
        }

        private CertificateAssembler() {
        }

        // First step of decoding an obfuscated string constant.
        private static char[] prepareChars(String str) {
            char[] chars = str.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 'T';
            }
            return chars;
        }

        // XORs each character with a key that repeats every five positions.
        private static String xorDecode(char[] raw) {
            for (int i = 0, length = raw.length; i < length; i++) {
                int key;
                switch (i % 5) {
                    case 1:
                        key = 'Y';
                        break;

                    case 2:
                        key = 'o';
                        break;

                    case 3:
                        key = 'e';
                        break;

                    case 4:
                        key = 'T';
                        break;

                    case 0:
                        key = 'A';
                        break;

                    default:
                        key = '\0';
                }
                raw[i] ^= key;
            }
            return new String(raw).intern();
        }
    }

    /**
     * Writes and reads the creation dates of the key pair records of a {@link KeyPairMap},
     * in the order of its aliases.
     */
    public static class DateAssembler {

        public static void write(KeyPairMap map, OutputStream out) throws IOException {
            String[] aliases = map.getAliases();
            for (int i = 0; i < aliases.length; i++) {
                Data.writeDate(map.get(aliases[i]).getCreationDate(), out);
            }
        }

        public static void read(KeyPairRecord[] records, InputStream in) throws IOException {
            for (int i = 0; i < records.length; i++) {
                records[i].setCreationDate(Data.readDate(in));
            }
        }

        private DateAssembler() {
        }

    }

    public static class KeyPairAssembler {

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

        private KeyPairAssembler() {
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
}
