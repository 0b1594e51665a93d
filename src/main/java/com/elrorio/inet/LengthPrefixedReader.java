/*
 * Reads length-prefixed values from a wrapped DataInputStream: single unsigned bytes, a length in
 * short or long form, and big integers whose byte count is given by such a length. readBigInteger
 * depends on readLength, and readLength depends on readUnsignedByte.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class LengthPrefixedReader {

    private final DataInputStream input;


    public LengthPrefixedReader(InputStream inputStream) {
        Assert.notNull(inputStream);
        input = new DataInputStream(inputStream);
    }


    /**
     * Masks the signed byte into the range 0..255; at end of stream DataInputStream.readByte
     * throws EOFException.
     */
    public int readUnsignedByte() throws IOException {
        return input.readByte() & 0xFF;
    }


    /**
     * Reads the length, then copies exactly that many bytes in chunks of at most 8192, so a large
     * claimed length does not allocate its full size up front. The bytes are read as a big-endian
     * two's-complement value. A stream that ends early raises EOFException, and running out of
     * memory is reported as an IOException.
     */
    public BigInteger readBigInteger() throws IOException {
        int length = readLength();
        if (length < 0) {
            throw new IOException(errorMessage);
        }
        try {
            int chunkSize = Math.min(length, 8192);
            ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
            byte[] chunk = new byte[chunkSize];
            int remaining = length;
            while (remaining > 0) {
                int count = input.read(chunk, 0, Math.min(remaining, chunk.length));
                if (count < 0) {
                    throw new EOFException();
                }
                out.write(chunk, 0, count);
                remaining -= count;
            }
            return new BigInteger(out.toByteArray());
        }
        catch (OutOfMemoryError e) {
            throw new IOException(errorMessage);
        }
    }


    // short form is a single byte; long form gives the count of following length bytes
    public int readLength() throws IOException {
        boolean bool = KeyPairReader.loopBreakFlag;
        int high = readUnsignedByte();

        // Example of the long form: the bytes 0x82 0x01 0x00 give a count of 2 and n = 0x0100 =
        // 256. The count is capped at 4 so that n fits in an int.
        if ((high & 128) != 0) {
            int n = 0;
            int length = 0;
            length = high % 128;
            if (length > 4) {
                throw new IOException(errorMessage);
            }
            while (length > 0) {
                n = (n << 8) | readUnsignedByte();
                length--;
                if (bool) {
                    break;
                }
            }

            // A four-byte length whose top bit is set shifts into the sign bit and is rejected
            // here.
            if (n < 0) {
                throw new IOException(errorMessage);
            }
            return n;
        } else {
            return high;
        }
    }

    private static char[] encodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x53);
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5 and returns the
     * interned string.
     */
    private static String decryptString(char[] chars) {
        for (int length = chars.length, i = 0; length > i; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }

    private final static String errorMessage = decryptString(encodeChars(""));
}
