package com.elrorio.util.keystore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes and reads the creation dates of the certificate records of a {@link CertificateMap},
 * in the order of its aliases.
 */
public class CertificateMapAssembler$DateAssembler {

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

    private CertificateMapAssembler$DateAssembler() {
    }

}
