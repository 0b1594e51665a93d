package com.elrorio.util.keystore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.cert.Certificate;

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
                KeyPairMapAssembler$KeyPairAssembler.write(record.getKeyPair(), out);
                KeyPairMapAssembler$CertificateAssembler.write(record.getCertificates(), out);
                if (KeyPairRecord.singleRun) break;
            }
            KeyPairMapAssembler$DateAssembler.write(map, out);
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
                KeyPair keys = KeyPairMapAssembler$KeyPairAssembler.read(in);
                Certificate[] chain = KeyPairMapAssembler$CertificateAssembler.read(in);
                records[i] = new KeyPairRecord(keys, chain);
                map.set(alias, records[i]);
                if (KeyPairRecord.singleRun) break;
            }
            KeyPairMapAssembler$DateAssembler.read(records, in);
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
}
