package com.elrorio.inet;

import com.elrorio.inet.io.ByteStreamReader;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class is a wrapper for unsigned 32-bit integer value.
 * <p/>
 * The bounds for this number are <code>UNSIGNED_MIN</code> and  <code>UNSIGNED_MAX</code>.
 */
public final class UnsignedInt implements Comparable {

    /**
     * Minimal possible value.
     */
    public static final long UNSIGNED_MIN = 0;

    /**
     * Maximal possible value.
     */
    public static final long UNSIGNED_MAX = 0xFFFFFFFFL;

    /**
     * Data size.
     */
    public static final int BYTE_LENGTH = 4;

    private static final char[] ENCODED_MASKS = { 87, 8, 43, 46, 102 };

    private static final String ENCODED_STRINGS = decode(toXorChars(""));
    private final long value;

    /**
     * Reads unsigned integer from the specified input stream.
     * <p/>
     * Those bytes represent long value.
     *
     * @param in  input stream to read four bytes from.
     * @return unsigned integer encoded with four bytes.
     * @throws IOException in case of I/O exception.
     */
    public static long readUnsignedInt(final InputStream in) throws IOException {
        final int b1 = IOTools.read(in) << (Integer.SIZE - Byte.SIZE);
        final int b2 = IOTools.read(in) << (Integer.SIZE - 2 * Byte.SIZE);
        final int b3 = IOTools.read(in) << (Integer.SIZE - 3 * Byte.SIZE);
        final int b4 = IOTools.read(in);
        return (b1 | b2 | b3 | b4) & 0xFFFFFFFFL;
    }

    /**
     * Writes unsigned integer to the specified output stream.
     * <p/>
     * Those bytes represent long value.
     *
     * @param value unsigned integer to encode.
     * @param out   output stream to write four bytes to.
     * @throws IOException in case of I/O exception.
     */
    public static void writeUnsignedInt(final long value, final OutputStream out) throws IOException {
        final int v = (int) (value & 0xFFFFFFFF);
        out.write(v >>> (Integer.SIZE - Byte.SIZE) & 255);
        out.write(v >>> (Integer.SIZE - 2 * Byte.SIZE) & 255);
        out.write(v >>> (Integer.SIZE - 3 * Byte.SIZE) & 255);
        out.write(v & 255);
    }

    /**
     * Reads four bytes from the specified stream.
     *
     * @param inputStream input stream to read data from.
     * @return four bytes in a single <code>long</code> value.
     * @throws IOException          in case of I/O exception.
     * @throws NullPointerException in case when <code>inputStream</code> is null.
     */
    public static long readFourBytes(final InputStream inputStream) throws IOException {
        Assert.notNull(inputStream);
        return ((ByteStreamReader.readByte(inputStream) & 0xFFL) << 24) |
                ((ByteStreamReader.readByte(inputStream) & 0xFF) << 16) |
                ((ByteStreamReader.readByte(inputStream) & 0xFF) << 8) |
                ((ByteStreamReader.readByte(inputStream) & 0xFF) << 0);
    }

    /**
     * Reads four bytes from the source and encodes them as <code>int</code>
     *
     * @param in stream to read int from
     * @return reading an int
     * @throws IOException in case of I/O error
     */
    public static int readInt(final InputStream in) throws IOException {
        return (int) readFourBytes(in);
    }

    /**
     * Reads bytes from input stream and returns UnsignedInt instance.
     *
     * @param in input stream to read data from.
     * @return unsigned integer.
     * @throws IOException in case of I/O exception.
     * @throws NullPointerException in case when <code>inputStream</code> is null.
     */
    public static UnsignedInt readValue(final InputStream in) throws IOException {
        return new UnsignedInt(readFourBytes(in));
    }


    /**
     * Writes four bytes to the specified stream.
     *
     * @param value long value which should be encoded.
     * @param out output stream.
     * @throws IOException          in case of I/O exception.
     * @throws NullPointerException in case when <code>outputStream</code> is null.
     */
    public static void writeFourBytes(final long value, final OutputStream out) throws IOException {
        Assert.notNull(out);
        out.write(((int) (value >>> 24)) & 0xFF);
        out.write(((int) (value >>> 16)) & 0xFF);
        out.write(((int) (value >>> 8)) & 0xFF);
        out.write(((int) (value >>> 0)) & 0xFF);
    }

    /**
     * Encodes int value into four bytes
     *
     * @param value value to encode
     * @param out   stream to write encoded value to
     * @throws IOException in case of I/O failure
     */
    public static void writeInt(int value, OutputStream out) throws IOException {
        writeFourBytes(value, out);
    }

    /**
     * Constructs the <code>UnsignedInt</code> object with specified value.
     * <p/>
     * Allowed values are between <code>UNSIGNED_MIN</code> and <code>UNSIGNED_MAX</code>.
     *
     * @param value value.
     * @throws IllegalArgumentException in case when value is out of range between <code>UNSIGNED_MIN</code> and <code>UNSIGNED_MAX</code>.
     */
    public UnsignedInt(final long value) {
        Assert.inRangeInclusive(value, UNSIGNED_MIN, UNSIGNED_MAX, ENCODED_STRINGS + value);
        this.value = value;
    }

    /**
     * Returns int value of this object.
     *
     * @return int value.
     */
    public int intValue() {
        return (int) value;
    }

    /**
     * Returns long value of this object.
     *
     * @return long value.
     */
    public long longValue() {
        return value;
    }

    /**
     * Returns a string representation of this object.
     *
     * @return string representation of this object.
     */
    public String toString() {
        return Long.toString(value);
    }

    /**
     * Compares this object with the specified object.
     *
     * @param o another object.
     * @return true if and only if both objects have equal long values.
     */
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof UnsignedInt)) {
            return false;
        }

        final UnsignedInt _o = (UnsignedInt) o;
        return (value == _o.value);
    }

    /**
     * Returns the hash code for this object.
     *
     * @return the hash code for this object.
     */
    public int hashCode() {
        return (int) (value ^ (value >>> 32));
    }

    /**
     * Compares this object with the specified object for order.
     *
     * @param o another object.
     * @return -1, 0, 1 as this value is less, equals or greater than the specified object value.
     */
    public int compareTo(final Object o) {
        final UnsignedInt other = (UnsignedInt) o;

        if (value < other.value) {
            return -1;
        } else if (value > other.value) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Writes object to the specified output stream.
     *
     * @param out output stream.
     * @throws IOException in case of I/O exception.
     */
    public void writeTo(final OutputStream out) throws IOException {
        writeFourBytes(value, out);
    }

    /**
     * Reads four bytes from byte array
     *
     * @param array  source
     * @param offset start offset
     * @return encoded int value
     */
    public static int readIntAt(byte[] array, int offset) {
        return ((array[offset] & 0xFF) << (Integer.SIZE - Byte.SIZE)) |
                ((array[offset + 1] & 0xFF) << (Integer.SIZE - 2 * Byte.SIZE)) |
                ((array[offset + 2] & 0xFF) << (Integer.SIZE - 3 * Byte.SIZE)) |
                (array[offset + 3] & 0xFF);
    }

    /**
     * Writes integer value to byte array size four
     *
     * @param value  value to encode
     * @param array  target array
     * @param offset start offset
     */
    public static void writeIntAt(int value, byte[] array, int offset) {
        array[offset] = (byte) ((value >> (Integer.SIZE - Byte.SIZE)) & 0xFF);
        array[offset + 1] = (byte) ((value >> (Integer.SIZE - 2 * Byte.SIZE)) & 0xFF);
        array[offset + 2] = (byte) ((value >> (Integer.SIZE - 3 * Byte.SIZE)) & 0xFF);
        array[offset + 3] = (byte) (value & 0xFF);
    }

    private static String decode(final char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= ENCODED_MASKS[i % ENCODED_MASKS.length];
        }

        return new String(chars).intern();
    }

    private static char[] toXorChars(final String s) {
        final char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= ENCODED_MASKS[4];
        }

        return chars;
    }
}
