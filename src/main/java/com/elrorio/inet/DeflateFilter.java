/*
 * Wraps a ZStream2 as a named cipher that compresses or decompresses each block passed to encrypt,
 * depending on the mode chosen by the constructor or by the two set...Mode methods. Every call
 * feeds the whole input range to a single deflate or inflate step and copies the produced bytes
 * out of one reusable 128 KiB buffer.
 */
package com.elrorio.inet;

public class DeflateFilter extends AbstractCipher {

    private static final String errorMessage = decodeString(toKeyChars(""));

    public static final String NAME = decodeString(toKeyChars(""));

    /**
     * Upper bound on the number of bytes that one encryptRange call can return.
     */
    private static final int    BUFFER_SIZE  = 128 * 1024;
    private boolean compress = false;
    private final ZStream2  zstream      = new   ZStream2();
    private final byte[]    outputBuffer = new byte[BUFFER_SIZE];

    public DeflateFilter(boolean compress) {
        super(NAME);
        this.compress = compress;

        if (this.compress) {
            zstream.deflateInit(-1);
            if (!DefaultBufferFactory.enabled) {
                return;
            }
        }
        zstream.inflateInit();
    }

    /**
     * Reinitialises the stream for compression, so any state left over from earlier blocks is
     * dropped.
     */
    public void setCompressMode() {
        zstream.deflateInit(-1);
        compress = true;
    }

    /**
     * Reinitialises the stream for decompression and switches encryptRange to call inflate.
     */
    public void setDecompressMode() {
        zstream.inflateInit();
        compress = false;
    }

    public String getName() {
        return NAME;
    }

    public byte[] encrypt(byte[] data) {
        return encryptRange(data, 0, data.length);
    }

    /**
     * Example: if the step leaves availOut at 131000, the result is 131072 - 131000 = 72 bytes,
     * copied into a new array. outputBuffer itself is overwritten on the next call, and any
     * nonzero status from the step becomes a RuntimeException.
     */
    public byte[] encryptRange(byte[] data, int offset, int length) {
        zstream.nextIn  = data;
        zstream.nextInIndex  = offset;
        zstream.availIn = length;
        zstream.nextOut = outputBuffer;
        zstream.nextOutIndex = 0;
        zstream.availOut = BUFFER_SIZE;

        int i = compress? zstream.deflate(1): zstream.inflate(1);
        if (i != 0) {
            throw new RuntimeException(errorMessage);
        }

        int resultLength = BUFFER_SIZE - zstream.availOut;
        byte[] result = new byte[resultLength];
        System.arraycopy(outputBuffer, 0, result, 0, resultLength);
        return result;
    }

    private static char[] toKeyChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x2c);
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5 and returns the
     * interned string.
     */
    private static String decodeString(char[] chars) {
        for (int length = chars.length, i = 0; length > i; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
