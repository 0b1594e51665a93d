/*
 * Serializes a CertificateMap to a stream and rebuilds it from one, using the Uint32 and Data
 * helpers. The layout is an entry count, then each entry's alias and encoded certificate, then one
 * creation date per entry in the same order, handled by the nested DateAssembler. Both directions
 * close the given stream and report any failure as an IOException carrying only the original
 * message.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

public class CertificateMapAssembler {
    private static final String[] messages = {
        decodeString(stringToChars("")),
        decodeString(stringToChars(""))
    };

    /**
     * The map must not change while this runs, because getAliases is called here and again in
     * DateAssembler.write, and the dates line up with the entries only if both calls give the same
     * order.
     */
    public static void write(CertificateMap map, OutputStream out) throws IOException {
        boolean flag = KeyPairRecord.flag;
        try {
            String[] aliases = map.getAliases();
            Uint32.writeValue(aliases.length, out);
            for (int i = 0; i < aliases.length; i++) {
                String alias = aliases[i];
                // messages[1] is also passed to Data.readValue in read, so aliases are written and
                // read with the same argument.
                Data.writeValue(alias, messages[1], out);
                CertificateRecord record = map.get(alias);
                Data.writeValue(record.getCertificate().getEncoded(), out);
                if (flag) {
                    break;
                }
            }
            CertificateMapAssembler.DateAssembler.write(map, out);
        } catch (Throwable e) {
            throw new IOException(e.getMessage());
        } finally {
            // Because the stream is closed even on success, the caller cannot write more to out
            // after this returns.
            IOTools.close(out);
        }
    }

    public static CertificateMap read(InputStream in) throws IOException {
        boolean flag = KeyPairRecord.flag;
        try {
            // For example, a map with aliases a and b is read back as the count 2, then a and its
            // certificate, then b and its certificate, then the date for a and the date for b.
            int size = (int)Uint32.readValue(in);
            CertificateMap map = new CertificateMap();
            // records keeps the stream's order so that DateAssembler.read can assign each date by
            // position, which the map itself does not preserve.
            CertificateRecord[] records = new CertificateRecord[size];
            CertificateFactory factory = CertificateFactory.getInstance(messages[0]);
            for (int i = 0; i < size; i++) {
                String alias = Data.readValue(in, messages[1]);
                byte[] data = Data.readValue(in);
                Certificate cert = factory.generateCertificate(new ByteArrayInputStream(data));
                records[i] = new CertificateRecord(cert);
                // set rejects an alias that has already been read, so a stream with a duplicate
                // alias fails here and the caller gets an IOException.
                map.set(alias, records[i]);
                if (flag) {
                    break;
                }
            }
            CertificateMapAssembler.DateAssembler.read(records, in);
            return map;
        } catch (Throwable e) {
            throw new IOException(e.getMessage());
        } finally {
            IOTools.close(in);
        }
    }

    private CertificateMapAssembler() {
    }

    private static char[] stringToChars(String string) {
        char[] arr = string.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= 42;
        }
        return arr;
    }

    // Removes the XOR mask from an encoded string constant.
    private static String decodeString(char[] encode) {
        char[] cArray = encode;
        for (int i = 0; i < cArray.length; ++i) {
            cArray[i] = (char)(cArray[i] ^ (i % 5 == 0 ? 117 : (i % 5 == 1 ? 117 : (i % 5 == 2 ? 91 : (i % 5 == 3 ? 56 : 42)))));
        }
        return new String(cArray).intern();
    }

    /**
     * Writes and reads the creation dates of the certificate records of a {@link CertificateMap},
     * in the order of its aliases.
     */
    public static class DateAssembler {

        public static void write(CertificateMap map, OutputStream out) throws IOException {
            String[] aliases = map.getAliases();
            for (int i = 0; i < aliases.length; i++) {
                Data.writeDate(map.get(aliases[i]).getCreationDate(), out);
            }
        }

        public static void read(CertificateRecord[] records, InputStream in) throws IOException {
            for (int i = 0; i < records.length; i++) {
                records[i].setCreationDate(Data.readDate(in));
            }
        }

        private DateAssembler() {
        }

    }
}
