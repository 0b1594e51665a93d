/*
 * Writes a byte array as a length prefix followed by its contents, and reads it back into an array
 * of exactly that length.
 */
package com.elrorio.util.serialization.binary;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a byte array as its length ({@link IntSerializer}) followed by its bytes.
 */
final public class ByteArraySerializer {

    public static void serialize(byte[] data, OutputStream outputStream) throws IOException {
        // For example, {7, 8} becomes the length 2 followed by the bytes 07 08. An empty array
        // writes only the length 0.
        IntSerializer.serialize(data.length, outputStream);
        outputStream.write(data);
    }

    public static byte[] deserialize(InputStream inputStream) throws IOException {
        long length = IntSerializer.deserialize(inputStream);
        // The length is read as a long, so values past Integer.MAX_VALUE are rejected before the
        // array is sized.
        if (length > Integer.MAX_VALUE) {
            throw new IOException(String.valueOf(length));
        }
        byte[] data = new byte[(int) length];
        IOTools.read(data, inputStream);
        return data;
    }

    private ByteArraySerializer() {
    }

}
