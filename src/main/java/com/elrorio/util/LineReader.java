package com.elrorio.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads lines from a byte stream, one byte at a time, so that nothing after the line is
 * consumed from the stream. Without a delimiter given, a line ends with LF or CR LF;
 * else with the given delimiter sequence. Lines are decoded with the platform's charset.
 */
public class LineReader {

    private final InputStream in;
    private final byte[] delimiter;
    private boolean delimited;

    public LineReader(InputStream in) {
        this(in, null);
    }

    public LineReader(InputStream in, char[] delimiter) {
        Assert.notNull(in);
        Assert.isTrue(delimiter == null || delimiter.length > 0, "empty delimiter");
        this.in = in;
        if (delimiter == null) {
            this.delimiter = null;
        } else {
            this.delimiter = new byte[delimiter.length];
            for (int i = 0; i < delimiter.length; i++) {
                this.delimiter[i] = (byte) delimiter[i];
            }
        }
    }

    /**
     * Reads the next line, without its delimiter.
     *
     * @return the line, or null at the end of the stream
     */
    public String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        byte[] pattern = delimiter != null ? delimiter : new byte[] {'\n'};
        delimited = false;
        int matched = 0;
        int c;
        while ((c = in.read()) != -1) {
            line.write(c);
            if ((byte) c == pattern[matched]) {
                matched++;
                if (matched == pattern.length) {
                    delimited = true;
                    break;
                }
            } else {
                matched = fallback(pattern, matched, (byte) c);
            }
        }
        if (!delimited && line.size() == 0) {
            return null;
        }
        byte[] bytes = line.toByteArray();
        int length = bytes.length - (delimited ? pattern.length : 0);
        if (delimited && delimiter == null && length > 0 && bytes[length - 1] == '\r') {
            length--;
        }
        return new String(bytes, 0, length);
    }

    /**
     * The length of the longest start of the pattern that ends the bytes matched so far followed by c.
     */
    public static int fallback(byte[] pattern, int matched, byte c) {
        for (int k = matched; k > 0; k--) {
            if (pattern[k - 1] != c) {
                continue;
            }
            boolean ok = true;
            for (int i = 0; i < k - 1; i++) {
                if (pattern[matched - k + 1 + i] != pattern[i]) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                return k;
            }
        }
        return 0;
    }

    /**
     * Whether the line last read ended with a delimiter (the last line of a stream may not).
     */
    public boolean hasDelimiter() {
        return delimited;
    }
}
