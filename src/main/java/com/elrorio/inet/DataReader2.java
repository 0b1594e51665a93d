package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * Low-level data reader for length-prefixed values.
 */
public class DataReader2 {

    private static final char[] ENCODED_MASKS = { 124, 58, 2, 86, 75 };

    private static final String ENCODED_STRINGS;
    private static final String CHARSET;

    static {
        ENCODED_STRINGS = decode(toXorChars(""));
        CHARSET = decode(toXorChars(""));
    }
    
    private final DataInputStream input;

    /**
     * Constructs data reader from the specified stream.
     *
     * @param in data stream.
     * @throws NullPointerException in case when <code>in</code> argument is null.
     */
    public DataReader2(final InputStream in) {
        Assert.notNull(in);
        this.input = new DataInputStream(in);
    }

    /**
     * Reads integer value from the stream.
     *
     * @return integer value.
     * @throws IOException in case of I/O exception.
     */
    public int readInt() throws IOException {
        return input.readInt();
    }

    /**
     * Reads byte array from data stream.
     * <p/>
     * Byte array must be prefixed with its length.
     *
     * @return byte array.
     * @throws IOException in case of I/O exception, a negative length or a length too big to allocate.
     */
    public byte[] readByteArray() throws IOException {
        final int length = readInt();
        if (length < 0) {
            throw new IOException(ENCODED_STRINGS);
        }
        try {
            return readBytes(length);
        } catch (OutOfMemoryError e) {
            throw new IOException(ENCODED_STRINGS);
        }
    }

    private byte[] readBytes(final int length) throws IOException {
        final byte[] chunk = new byte[Math.min(length, 8192)];
        final ByteArrayOutputStream data = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (remaining > 0) {
            final int count = Math.min(remaining, chunk.length);
            input.readFully(chunk, 0, count);
            data.write(chunk, 0, count);
            remaining -= count;
        }
        return data.toByteArray();
    }

    /**
     * Reads string from the data stream.
     *
     * @return string.
     * @throws IOException in case of I/O exception.
     */
    public String readString() throws IOException {
        return new String(readByteArray(), CHARSET);
    }

    /**
     * Reads BigInteger value from the data stream.
     *
     * @return BigInteger value.
     * @throws IOException in case of I/O exception.
     */
    public BigInteger readBigInteger() throws IOException {
        byte[] data = readByteArray();

        // data is always treated as a positive magnitude
        return new BigInteger(padToPositive(data));
    }

    private byte[] padToPositive(byte[] array) {
        if (array[0] < 0) {
            byte[] temp = new byte[array.length + 1];
            System.arraycopy(array, 0, temp, 1, array.length);
            array = temp;
        }
        return array;
    }
    

    private static String decode(final char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= ENCODED_MASKS[i % ENCODED_MASKS.length];
        }

        return new String(chars).intern();
    }

    private static char[] toXorChars(final String s) {
        final char[] chars = s.toCharArray();

        if(chars.length == 1) {
            chars[0] ^= ENCODED_MASKS[4];
        }

        return chars;
    }
}
