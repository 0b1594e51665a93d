/*
 * Reads a body framed in chunks, where each chunk is a line giving its size in hexadecimal
 * followed by that many data bytes, and a size of zero ends the body. read takes bytes only from
 * the current chunk and calls readChunkSize whenever the count left reaches zero. A zero size
 * triggers readTrailers, which collects name/value lines into two parallel vectors. Creating those
 * vectors marks the end: after that read returns -1 and the header and total accessors start
 * answering. Lines are split on a fixed boundary sequence built at class load.
 */
package com.elrorio.inet.chunked;

import com.elrorio.inet.client.ProtocolException;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

class ChunkedInputStream extends FilterInputStream {
    private DataInputStream reader;
    /**
     * Sum of declared chunk sizes, not of bytes actually handed to callers.
     */
    private int bytesRead;
    private static final String boundary;
    /**
     * One-byte scratch buffer reused by the single-byte read.
     */
    private byte singleByte[];
    /**
     * Data bytes left in the current chunk; zero means the next read must first parse a size line.
     */
    private int remaining;
    /**
     * Trailer names, lowercased; stays null until the zero-size chunk, so null means the body has
     * not ended.
     */
    private Vector headerNames;
    /**
     * Values at the same positions as their names in headerNames.
     */
    private Vector headerValues;

    static {
        char[] chars = prepareChars("");
        String decoded = decodeString(chars);
        boundary = new String(decoded);
    }

    public ChunkedInputStream(InputStream stream) {
        super(new DataInputStream(stream));
        this.singleByte = new byte[1];
        this.remaining = 0;
        this.headerNames = null;
        this.headerValues = null;

        this.reader = (DataInputStream) this.in;
        this.bytesRead = 0;
    }

    public int read() throws IOException {
        if (read(this.singleByte, 0, 1) == -1) {
            return -1;
        }
        // Masks to 0..255 so a data byte of 0xFF is not mistaken for end of stream.
        return this.singleByte[0] & 0xFF;
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (this.remaining == 0) {
            // Once trailers are read the body is over, and every later call returns -1 without
            // touching the stream.
            if (hasHeaders()) {
                return -1;
            }
            readChunkSize();
            if (this.remaining == 0) {
                return -1;
            }
        }
        // Never reads past the chunk: with 10 bytes left and length 64, at most 10 are requested
        // and the rest waits for the next call.
        int toRead = Math.min(this.remaining, length);
        int count = this.reader.read(buffer, offset, toRead);
        // End of stream inside a chunk means the body was cut short.
        if (count == -1) {
            throw new EOFException();
        }
        this.remaining -= count;
        return count;
    }

    private void readChunkSize() throws IOException {
        int flag = ProtocolException.debugFlag;
        String line = readLine();
        // Empty lines before the size line are skipped.
        while (line != null && line.length() == 0) {
            line = readLine();
            if (flag != 0) {
                break;
            }
        }
        if (line == null) {
            throw new EOFException();
        }

        // The whole trimmed line must be hex digits: "1a" gives 26, while anything else, such as
        // text after the size, fails parsing and surfaces as IOException.
        String sizeText = line.trim();
        try {
            int size = Integer.parseInt(sizeText, 16);
            this.remaining = size;
        } catch (NumberFormatException e) {
            throw new IOException(encodedStrings);
        }
        // Counts the declared size, so the total grows before the chunk's bytes are read.
        this.bytesRead += this.remaining;
        if (this.remaining == 0) {
            readTrailers();
        }
    }

    /**
     * Stops at the first empty line or end of stream and drops lines without a colon; duplicate
     * names are all kept, but getHeader returns the first.
     */
    private void readTrailers() throws IOException {
        int flag = ProtocolException.debugFlag;
        this.headerNames = new Vector();
        this.headerValues = new Vector();
        do {
            do {
                String line = readLine();
                if (line == null || line.length() == 0) {
                    return;
                }
                int separator = line.indexOf(':');
                if (separator == -1) {
                    continue;
                }
                // Only the first colon splits, so "a: b:c" gives name a and value b:c.
                String name = line.substring(0, separator).toLowerCase().trim();
                String value = line.substring(separator + 1).trim();
                this.headerNames.addElement(name.toLowerCase());
                this.headerValues.addElement(value);
            } while (flag == 0);
            break;
        } while (true);
    }

    /**
     * Null until the body has ended; lookup ignores case because stored names are lowercased.
     */
    public String getHeader(String name) {
        if (!hasHeaders()) {
            return null;
        }
        int index = this.headerNames.indexOf(name.toLowerCase());
        if (index == -1) {
            return null;
        }
        return (String) this.headerValues.elementAt(index);
    }

    public Enumeration getHeaderNames() {
        if (!hasHeaders()) {
            return null;
        }
        return this.headerNames.elements();
    }

    /**
     * -1 until the zero-size chunk has been read, afterwards the sum of all declared chunk sizes.
     */
    public int getTotalBytes() {
        if (!hasHeaders()) {
            return -1;
        }
        return this.bytesRead;
    }

    public boolean hasHeaders() {
        return this.headerNames != null;
    }

    // reads up to the boundary sequence, which is not part of the returned line; null at end of stream
    private String readLine() throws IOException {
        int flag = ProtocolException.debugFlag;
        StringBuffer line = new StringBuffer();
        int matched = 0;
        while (matched != boundary.length()) {
            int read = this.reader.read();
            // End of stream with nothing collected gives null; otherwise the text gathered so far
            // is returned as a last line.
            if (read == -1) {
                if (line.length() == 0 && matched == 0) {
                    return null;
                }
                break;
            }
            char ch = (char) read;
            // Tracks how much of the boundary has matched; a mismatch flushes the matched prefix
            // back into the line, so a partial boundary inside text is kept as text.
            if (ch == boundary.charAt(matched)) {
                matched++;
                if (flag == 0) {
                    continue;
                }
            }
            if (matched > 0) {
                line.append(boundary.substring(0, matched));
                matched = 0;
            }
            line.append(ch);
            if (flag != 0) {
                break;
            }
        }
        return line.toString();
    }

    private static final String encodedStrings;

    static {
        char[] chars = prepareChars("");
        String decoded = decodeString(chars);
        encodedStrings = decoded;
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        if (length == 1) {
            // strings shorter than two characters get an extra mask on the first character
            char first = chars[0];
            first ^= 46;
            chars[0] = first;
        }
        return chars;
    }

    /**
     * Each char is XORed with the key for its index modulo 5 and the result interned; this class
     * uses its own five keys.
     */
    private static String decodeString(char[] input) {
        char key;
        int index = 0;
        char[] chars = input;
        int length = chars.length;
        while (length > index) {
            int slot = index % 5;
            switch (slot) {
                case 1:
                    key = (char) 20;
                    break;
                case 0:
                    key = (char) 103;
                    break;
                case 3:
                    key = (char) 41;
                    break;
                case 2:
                    key = (char) 23;
                    break;
                default:
                    key = (char) 46;
            }
            char value = chars[index];

            value = (char) (value ^ key);
            chars[index] = value;
            index++;
        }
        String decoded = new String(chars);
        return decoded.intern();
    }

}
