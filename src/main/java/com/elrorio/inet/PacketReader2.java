/*
 * Reads length-prefixed fields from a stream. Each field is a four-byte big-endian signed length
 * followed by that many bytes. The bytes are returned raw, as a string in a fixed charset, or as a
 * two's-complement BigInteger.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Arrays;

public class PacketReader2 {

    private static final String charset;
    private final DataInputStream input;
    private static final String sizeError = decode(toChars(""));

    static {
        charset = decode(toChars(""));
    }

    public PacketReader2(final InputStream in) {
        Assert.notNull(in);
        this.input = new DataInputStream(in);
    }

    public byte[] readBytes() throws IOException {
        try {
            final int length = this.input.readInt();
            if (length < 0) {
                throw new IOException(PacketReader2.sizeError);
            }
            // Starts with at most 8192 bytes and grows toward the declared length only as data
            // actually arrives, so a large declared length does not force a large allocation up
            // front. For example, a length of 20000 gives buffers of 8192, 16384 and then 20000
            // bytes.
            byte[] b = new byte[Math.min(length, 8192)];
            int count = 0;
            while (count < length) {
                if (count == b.length) {
                    b = Arrays.copyOf(b, (int) Math.min((long) length, 2L * b.length));
                }
                // read may return fewer bytes than requested, so the loop repeats until count
                // reaches length. A return of -1 means the stream ended early.
                final int n = this.input.read(b, count, b.length - count);
                if (n < 0) {
                    throw new EOFException();
                }
                count += n;
            }
            // Growth is capped at the declared length, so the array length equals it exactly. A
            // length of 0 returns an empty array.
            return b;
        } catch (NegativeArraySizeException ex) {
            throw new IOException(PacketReader2.sizeError);
        } catch (OutOfMemoryError ex2) {
            // A failed allocation is reported as the same size-error IOException rather than as an
            // Error.
            throw new IOException(PacketReader2.sizeError);
        }
    }

    public String readString() throws IOException {
        return new String(this.readBytes(), PacketReader2.charset);
    }

    public BigInteger readBigInteger() throws IOException {
        // A zero-length field makes the BigInteger constructor throw NumberFormatException, and a
        // first byte with its high bit set yields a negative value.
        return new BigInteger(this.readBytes());
    }

    private static char[] toChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xe;
        }
        return chars;
    }

    /**
     * XORs each character in place with a five-position repeating key, then interns the result.
     */
    private static String decode(final char[] array) {
        for (int length = array.length, i = 0; length > i; ++i) {
            final int n = i % 5;
            char c;
            if (n == 0) {
                c = 14;
            } else if (n == 1) {
                c = 103;
            } else if (n == 2) {
                c = 81;
            } else if (n == 3) {
                c = 109;
            } else {
                c = 14;
            }
            array[i] ^= c;
        }
        return new String(array).intern();
    }
}
