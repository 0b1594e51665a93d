package com.elrorio.util.keystore;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public class KeyPairMapAssembler$CertificateAssembler {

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

    private KeyPairMapAssembler$CertificateAssembler() {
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
