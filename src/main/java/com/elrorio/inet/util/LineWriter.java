package com.elrorio.inet.util;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes lines ended by a given separator to a byte stream, chars mapped to bytes one to
 * one (ISO-8859-1), as {@link LineReader} reads them.
 */
public class LineWriter {

    /**
     * Chars above 255 have no byte in this charset and are written as '?'.
     */
    private static final String CHARSET = "ISO-8859-1";

    private final OutputStream out;
    private final String separator;

    public LineWriter(OutputStream out, String separator) {
        Assert.notNull(out);
        Assert.notNull(separator);
        this.out = out;
        this.separator = separator;
    }

    /**
     * Writes <code>line</code> followed by the separator.
     */
    public void writeLine(String line) throws IOException {
        // Two separate writes, so the stream may get the line before its separator.
        write(line);
        write(separator);
    }

    /**
     * Writes <code>text</code> as it is.
     */
    public void write(String text) throws IOException {
        out.write(text.getBytes(CHARSET));
    }

    /**
     * Flushes and closes the stream, ignoring errors.
     */
    public void safeClose() {
        // Flushes first so buffered bytes go out even if close fails; close is still tried when
        // flush fails.
        try {
            out.flush();
        } catch (IOException ignored) {
        }
        try {
            out.close();
        } catch (IOException ignored) {
        }
    }

}
