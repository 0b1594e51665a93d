package com.elrorio.inet.io;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads bytes from a stream, failing at its end.
 */
public final class ByteStreamReader {

    private ByteStreamReader() {
    }

    /**
     * Reads one byte.
     *
     * @throws EOFException at the end of the stream
     */
    public static int readByte(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    /**
     * Fills the array from the stream.
     *
     * @throws EOFException if the stream ends first
     */
    public static void readFully(byte[] bytes, InputStream in) throws IOException {
        int offset = 0;
        while (offset < bytes.length) {
            // A read may return fewer bytes than asked, so the loop runs until the array is full;
            // an empty array reads nothing.
            int n = in.read(bytes, offset, bytes.length - offset);
            if (n < 0) {
                throw new EOFException();
            }
            offset += n;
        }
    }

    /**
     * Reads a line of ASCII text ended by LF, or by CR LF, without its end.
     *
     * @return the line, or <code>null</code> at the end of the stream
     */
    public static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b = in.read();
        // Null only when the stream ends before any byte; a last line without LF is still
        // returned.
        if (b < 0) {
            return null;
        }
        while (b >= 0 && b != '\n') {
            line.write(b);
            b = in.read();
        }
        // Only one trailing CR is dropped; a CR elsewhere stays in the line.
        String text = line.toString("US-ASCII");
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }
}
