/*
 * Decodes big-endian binary data from an InputStream. It reads single bytes, booleans, 32- and
 * 64-bit integers, and length-prefixed byte arrays, plus the strings and BigIntegers built on
 * those arrays. It also reads CR/LF-terminated lines. Every read that hits end of stream throws
 * EOFException instead of returning a marker.
 */
package com.elrorio.inet.codec;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.StringTokenizer;

public class DataReader {

    private static final int CHUNK_SIZE = 8192;

    private final InputStream input;
    /**
     * The byte-array constructor passes true, so close releases the wrapped in-memory stream.
     */
    private final boolean closeOnRelease;

    public DataReader(byte[] data) {
        this(new ByteArrayInputStream(data), true);
    }

    public DataReader(InputStream input, boolean closeOnRelease) {
        Assert.notNull(input);
        this.input = input;
        this.closeOnRelease = closeOnRelease;
    }

    /**
     * Errors raised while closing are swallowed.
     */
    public void close() {
        if (closeOnRelease) {
            try {
                input.close();
            } catch (IOException e) {
                /* ignore */
            }
        }
    }

    /**
     * Consumes one byte. Returns true for any value from 1 to 255 and false for 0; at end of
     * stream it throws EOFException instead of returning false.
     */
    public boolean hasMore()
            throws IOException {
        return readByte() > 0;
    }

    public boolean readBoolean()
        throws IOException
    {
        return readByte() != 0;
    }

    /**
     * Returns 0..255, never negative, because -1 is turned into EOFException.
     */
    public int readByte()
            throws IOException {
        int b = input.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    /**
     * Example: bytes FF FF FF FF give readInt -1, and the mask turns that into 4294967295.
     */
    public long readUnsignedInt()
            throws IOException {
        return readInt() & 0xFFFFFFFFL;
    }

    public int readInt()
            throws IOException {
        // Java evaluates the operands left to right, so the first byte read is the most
        // significant. For example, 00 00 01 02 gives 258.
        return readByte() << 24 | readByte() << 16 | readByte() << 8 | readByte() << 0;
    }

    public BigInteger readBigIntegerAbs()
            throws IOException {
        // The signed long is widened to BigInteger before abs. Long.MIN_VALUE therefore becomes
        // the positive 2^63 instead of staying negative.
        return BigInteger.valueOf(readLong()).abs();
    }

    public long readLong()
            throws IOException {
        // Each byte is cast to long before shifting; an int shift by 56 or 48 would use only the
        // low five bits of the shift count.
        return (long) readByte() << 56 | (long) readByte() << 48 | (long) readByte() << 40 | (long) readByte() << 32 | (long) readByte() << 24 | (long) readByte() << 16 | (long) readByte() << 8 | (long) readByte() << 0;
    }

    public String readString()
            throws IOException {
        // Uses the platform default charset.
        return new String(readByteArray());
    }

    public byte[] readByteArray()
            throws IOException {
        // The 4-byte length prefix is read as unsigned, and anything above Integer.MAX_VALUE is
        // rejected before it is cast to int.
        long length = readUnsignedInt();
        if (length > Integer.MAX_VALUE) {
            throw new IOException("Invalid length: " + length);
        }
        int remaining = (int) length;
        // Arrays up to 8192 bytes are read directly. Longer ones are read in 8192-byte chunks, so
        // memory grows only as data arrives; for example, a length of 20000 reads 8192, 8192 and
        // then 3616 bytes.
        if (remaining <= CHUNK_SIZE) {
            byte[] result = new byte[remaining];
            readFully(result);
            return result;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(CHUNK_SIZE);
        byte[] chunk = new byte[CHUNK_SIZE];
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            readFully(chunk, 0, n);
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    public BigInteger readBigInteger()
            throws IOException {
        // The bytes are a big-endian two's-complement value. A zero-length array makes the
        // BigInteger constructor throw NumberFormatException.
        return new BigInteger(readByteArray());
    }

    public String[] readStringArray()
            throws IOException {
        // StringTokenizer skips empty tokens, so "a,,b" gives ["a","b"] and an empty string gives
        // an empty array.
        StringTokenizer st = new StringTokenizer(readString(), ",");
        String[] result = new String[st.countTokens()];
        for (int i = 0; i < result.length; i++) {
            result[i] = st.nextToken();
        }
        return result;
    }

    /**
     * Each byte is cast straight to a char. CR is dropped wherever it appears, and LF characters
     * before any content are skipped. For example, "\r\n\r\nabc\n" returns "abc".
     */
    public String readLine()
            throws IOException {
        StringBuffer sb = new StringBuffer();
        while (true) {
            char c = (char) readByte();
            if (c == '\r') {
                continue;
            } else if (c == '\n') {
                if (sb.length() == 0) {
                    continue;
                }
            } else {
                sb.append(c);
                continue;
            }
            break;
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    public void readFully(byte[] b)
            throws IOException {
        readFully(b, 0, b.length);
    }

    /**
     * Loops because read may return fewer bytes than asked for. Reaching end of stream before len
     * bytes arrive throws EOFException.
     */
    public void readFully(byte[] b, int off, int len)
            throws IOException {
        int n = 0;
        while (n < len) {
            int count = input.read(b, off + n, len - n);
            if (count < 0) {
                throw new EOFException();
            }
            n += count;
        }
    }
}
