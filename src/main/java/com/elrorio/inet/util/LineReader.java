package com.elrorio.inet.util;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads lines ended by a given separator from a byte stream. Bytes map to chars one to one
 * (ISO-8859-1), so that {@link LineWriter} writes back the same bytes.
 */
public class LineReader {

    private static final String CHARSET = "ISO-8859-1";

    private final InputStream in;
    private final byte[] separator;
    private boolean delimiter;

    public LineReader(InputStream in, String separator) {
        Assert.notNull(in);
        Assert.isValidString(separator);
        this.in = in;
        try {
            // Every Java platform supports ISO-8859-1, so this exception should not occur.
            this.separator = separator.getBytes(CHARSET);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Reads the next line, without its separator.
     *
     * @return the line, or <code>null</code> at the end of the stream.
     */
    public String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int matched = 0;
        int b;
        // Reset on each call so hasDelimiter speaks only of the line just read.
        delimiter = false;
        while ((b = in.read()) != -1) {
            line.write(b);
            // read returns 0..255 but bytes are signed: 0xE9 is -23 as a byte, so it is masked to
            // 233.
            if (b == (separator[matched] & 0xff)) {
                if (++matched == separator.length) {
                    delimiter = true;
                    break;
                }
            } else {
                // On a mismatch, fallback gives how many separator bytes are still matched.
                matched = com.elrorio.util.LineReader.fallback(separator, matched, (byte) b);
            }
        }
        // Only an end with no bytes gives null; an empty line still wrote its separator, so it
        // returns "".
        if (b == -1 && line.size() == 0) {
            return null;
        }
        byte[] data = line.toByteArray();
        // The separator is cut only when found: "ab\r\n" with "\r\n" is 4 bytes, giving "ab".
        return new String(data, 0, delimiter ? data.length - separator.length : data.length, CHARSET);
    }

    /**
     * @return <code>true</code> if the last line read ended with the separator (the last
     *         line of a stream may not).
     */
    public boolean hasDelimiter() {
        return delimiter;
    }

    /**
     * Closes the stream, ignoring errors.
     */
    public void safeClose() {
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }

}
