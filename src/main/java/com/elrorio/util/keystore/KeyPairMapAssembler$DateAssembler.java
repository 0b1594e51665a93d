package com.elrorio.util.keystore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes and reads the creation dates of the key pair records of a {@link KeyPairMap},
 * in the order of its aliases.
 */
public class KeyPairMapAssembler$DateAssembler {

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

    private KeyPairMapAssembler$DateAssembler() {
    }

}
