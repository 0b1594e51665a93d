/*
 * Stores a boolean as a single byte and reads it back.
 */
package com.elrorio.util.serialization.binary;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a boolean as one byte: 1 for <code>true</code>, 0 for <code>false</code>.
 */
final public class BooleanSerializer {

    public static void serialize(boolean value, OutputStream outputStream) throws IOException {
        outputStream.write(value ? 1 : 0);
    }

    public static boolean deserialize(InputStream inputStream) throws IOException {
        // Any nonzero byte reads as true, so only 0 means false. For example, a byte of 2 yields
        // true.
        return IOTools.read(inputStream) != 0;
    }

    private BooleanSerializer() {
    }

}
