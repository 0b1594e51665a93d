package com.elrorio.inet;

import com.elrorio.inet.io.ByteStreamReader;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Defines unsigned byte integer. This class is used instead of 'byte' to provide extended functionality,
 * such as validation logic and reader/writer utility methods, as well as guaranteeing unsigned data.
 *
 */
public final class UnsignedByte implements Comparable {

    public static final int MIN_VALUE = 0;
    public static final int MAX_VALUE = 255;
    public static final int ONE = 1;

    private final int value;

    private static final String prefix = decode(toCharArray(""));

    /**
     * Reads a single byte from a specified stream.
     *
     * @param in stream to read data from
     * @return the byte read
     * @throws IOException when an I/O error occurs
     */
    public static int readByte(InputStream in)
        throws IOException {

        return IOTools.read(in);
    }

    /**
     * Writes a single byte to a specified stream. When <code>value</code> exceeds 8-bits, the excess will
     * be simply ignored.
     *
     * @param value value to write
     * @param out stream to write to
     * @throws IOException when an I/O error occurs
     */
    public static void writeByte(int value, OutputStream out)
        throws IOException {

        out.write(value);
    }

    /**
     * Reads an unsigned single byte integer from a specified stream.
     *
     * @param in stream to read an integer from
     * @return un-signed single byte integer read from <code>in</code>
     * @throws IOException when an I/O error occurs
     */
    public static int readUnsigned(InputStream in)
        throws IOException {

        Assert.notNull(in);

        return ByteStreamReader.readByte(in) & 0xff;
    }

    /**
     * readFrom() implementation.
     *
     * @param in stream to read integer from
     * @return single-byte integer read from <code>in</code>
     * @throws IOException when an I/O error occurs
     */
    public static UnsignedByte readFrom(InputStream in)
        throws IOException {

        return new UnsignedByte(readUnsigned(in));
    }

    /**
     * Writes an unsigned single byte integer to a specified stream.
     *
     * @param value value to write
     * @param out   stream to write <code>value</code> to
     * @throws IOException when an I/O error occurs
     */
    public static void writeUnsigned(int value, OutputStream out)
        throws IOException {

        Assert.notNull(out);
        out.write((value & 0xff));
    }


    /**
     * Constructs a new instance of type <code>UnsignedByte</code>.
     *
     * @param value value to set
     */
    public UnsignedByte(int value) {

        Assert.inRangeInclusive(value, MIN_VALUE, MAX_VALUE, prefix + value);

        this.value = value;
    }

    /**
     * @return a value
     */
    public int getValue() {
        return value;
    }

    /**
     * @return a string representation of this object
     */
    public String toString() {
        return Integer.toString(value);
    }

    /**
     * Compares another object to this one.
     *
     * @param thatObject object to compare this one to
     * @return <code>true</code> when <code>thatObject</code> has the same value as this one
     *         or <code>false</code> otherwise
     */
    public boolean equals(Object thatObject) {

        if (this == thatObject) {
            return true;
        }
        if (!(thatObject instanceof UnsignedByte)) {
            return false;
        }

        UnsignedByte other = (UnsignedByte)thatObject;

        return value == other.value;
    }

    /**
     * @return hash code for this object
     */
    public int hashCode() {
        return value;
    }


    public int compareTo(Object obj) {

        UnsignedByte other = (UnsignedByte)obj;

        if (this.value < other.value) {
            return -1;
        } else if (this.value > other.value) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Writes this value to a specified stream.
     *
     * @param out stream to write to
     * @throws IOException when an I/O error occurs
     */
    public void writeTo(OutputStream out)
        throws IOException {

        UnsignedByte.writeUnsigned(value, out);
    }

    public static int byteAt(byte[] buffer, int index) {
        return buffer[index] & 0xFF;
    }

    private static char[] toCharArray(String data) {
        char[] chars = data.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'T';
        }
        return chars;
    }

    private static String decode(final char[] chars) {
        char[] buffer = chars;
        for (int i=0, length; ((length = chars.length) > i); i++) {
            char c = buffer[i];
            int key;
            switch (i % 5) {
                case 0: key = 'd'; break;
                case 1: key = '5'; break;
                case 2: key = 'F'; break;
                case 3: key = 'i'; break;
                default: key = 'T';
            }
            buffer[i] = (char) (c ^ key);
        }
        return new String(buffer).intern();
    }

}
