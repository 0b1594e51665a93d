package com.elrorio.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Splits a {@link ByteBuffer} into the tokens between delimiters. The delimiter is either
 * a whole byte sequence, or a set of single delimiter bytes. Empty tokens are skipped
 * unless asked for.
 */
public class ByteBufferTokenizer implements Enumeration {

    private final ByteBuffer buffer;
    private final byte[] delimiter;
    private final boolean sequence;
    private final boolean skipEmpty;
    private int position;
    private ByteBuffer next;

    public ByteBufferTokenizer(ByteBuffer buffer, byte[] delimiters) {
        this(buffer, delimiters, false);
    }

    /**
     * @param sequence true: the delimiter bytes form one sequence; false: each byte delimits.
     */
    public ByteBufferTokenizer(ByteBuffer buffer, byte[] delimiter, boolean sequence) {
        this(buffer, delimiter, sequence, true);
    }

    public ByteBufferTokenizer(ByteBuffer buffer, byte[] delimiter, boolean sequence, boolean skipEmpty) {
        Assert.notNull(buffer);
        // An empty sequence delimiter would match at every position with a skip of 0, so advance
        // would never move forward.
        Assert.isTrue(delimiter != null && delimiter.length > 0, "no delimiter");
        this.buffer = buffer;
        this.delimiter = delimiter;
        this.sequence = sequence;
        this.skipEmpty = skipEmpty;
        // The first token is found up front, so hasMoreTokens is just a null check.
        advance();
    }

    public boolean hasMoreTokens() {
        return next != null;
    }

    public ByteBuffer nextToken() {
        if (next == null) {
            throw new NoSuchElementException();
        }
        ByteBuffer token = next;
        advance();
        return token;
    }

    public boolean hasMoreElements() {
        return hasMoreTokens();
    }

    public Object nextElement() {
        return nextToken();
    }

    private void advance() {
        next = null;
        while (position < buffer.length()) {
            int start = position;
            int end;
            int skip;
            if (sequence) {
                end = buffer.indexOf(delimiter, start);
                skip = delimiter.length;
            } else {
                end = -1;
                for (int i = start; i < buffer.length() && end == -1; i++) {
                    for (int j = 0; j < delimiter.length; j++) {
                        if (buffer.byteAt(i) == delimiter[j]) {
                            end = i;
                            break;
                        }
                    }
                }
                skip = 1;
            }
            // With no further delimiter, the rest of the buffer is the last token.
            if (end == -1) {
                end = buffer.length();
                position = end;
            } else {
                position = end + skip;
            }
            // For "a,,b" split on ',', skipping gives "a" and "b", and not skipping gives "a", ""
            // and "b". A leading delimiter yields an empty first token when not skipping. A
            // trailing one never yields an empty last token, because scanning stops at the end.
            if (end > start || !skipEmpty) {
                next = buffer.getBuffer(start, end);
                return;
            }
        }
    }
}
