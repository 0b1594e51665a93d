package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Writes and reads byte strings as their {@link Uint32} length followed by their bytes,
 * text as such a byte string in a given charset, and dates as their time in milliseconds.
 */
final class Data {

    public static void writeValue(byte[] data, OutputStream out) throws IOException {
        // The length comes first, e.g. 3 bytes are written as length 3 followed by the bytes.
        Uint32.writeValue(data.length, out);
        out.write(data);
    }

    public static byte[] readValue(InputStream in) throws IOException {
        long length = Uint32.readValue(in);
        // A length above Integer.MAX_VALUE cannot size a Java array, so it fails with the length
        // as the message.
        if (length > Integer.MAX_VALUE) {
            throw new IOException(String.valueOf(length));
        }
        byte[] data = new byte[(int) length];
        IOTools.read(data, in);
        return data;
    }

    public static void writeValue(String text, String charset, OutputStream out) throws IOException {
        writeValue(text.getBytes(charset), out);
    }

    public static String readValue(InputStream in, String charset) throws IOException {
        return new String(readValue(in), charset);
    }

    public static void writeDate(Date date, OutputStream out) throws IOException {
        long time = date.getTime();
        // The high 32 bits are written first, then the low ones; readDate joins them in that
        // order.
        Uint32.writeValue(time >>> 32, out);
        Uint32.writeValue(time, out);
    }

    public static Date readDate(InputStream in) throws IOException {
        long high = Uint32.readValue(in);
        // For example, high 1 and low 5 give 4294967301 ms.
        return new Date((high << 32) | Uint32.readValue(in));
    }

    private Data() {
    }

}
