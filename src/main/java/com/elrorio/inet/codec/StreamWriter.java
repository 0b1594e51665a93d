package com.elrorio.inet.codec;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Utility for writing attributes to byte streams.
 */
public class StreamWriter {
    private final OutputStream out;
    private final boolean closeOnRelease;
    
    /**
     * @param out the stream to which bytes are written.
     * @param releaseOnClose close stream when the writer is closed.
     */
    public StreamWriter(OutputStream out, boolean releaseOnClose) {
        Assert.notNull(out);
        this.out = out;
        closeOnRelease = releaseOnClose;
    }
    
    /**
     * Close the writer, closing the stream if requested.
     */
    public void close() {
        if (closeOnRelease) {
            try {
                out.close();
            }
            catch (IOException ignored) {}
        }
    }

    /**
     * Write the boolean attribute to the stream.
     * 
     * @param b such boolean.
     */
    public void writeBoolean(boolean b) throws IOException {
        writeByte(b?1:0);
    }

    /**
     * Write the byte attributes to the stream.
     * 
     * @param b such byte.
     */
    public void writeByte(int b) throws IOException {
        out.write(b);
    }

    /**
     * Write the unsigned int attribute to the stream.
     * 
     * @param value such long.
     */
    public void writeUnsignedInt(long value) throws IOException {
        writeInt((int)(value & 0xffffffffL));
    }

    /**
     * Write the int attribute to the stream.
     * 
     * @param num such int.
     */
    public void writeInt(int num) throws IOException {
        writeByte((num >> 24) & 0xFF);
        writeByte((num >> 16) & 0xFF);
        writeByte((num >> 8) & 0xFF);
        writeByte((num >> 0) & 0xFF);
    }

    /**
     * Write the BigInteger as a long value.
     *
     * @param n number to send as a long.
     */
    public void writeBigInteger(BigInteger n) throws IOException {
        writeLong(n.longValue());
    }

    /**
     * Write the long attribute to the stream.
     *
     * @param value such long.
     */
    public void writeLong(long value) throws IOException {
        writeByte((int)((value >> 56) & 0xFF));
        writeByte((int)((value >> 48) & 0xFF));
        writeByte((int)((value >> 40) & 0xFF));
        writeByte((int)((value >> 32) & 0xFF));
        writeByte((int)((value >> 24) & 0xFF));
        writeByte((int)((value >> 16) & 0xFF));
        writeByte((int)((value >> 8) & 0xFF));
        writeByte((int)((value >> 0) & 0xFF));
    }

    /**
     * Write the string attribute to the stream.
     * 
     * @param text such string.
     */
    public void writeString(String text) throws IOException {
        writeBytes(text.getBytes());
    }

    /**
     * Write the bytes attribute to the stream.
     * 
     * @param bytes such bytes.
     */
    public void writeBytes(byte[] bytes) throws IOException {
        writeByteRange(bytes,0,bytes.length);
    }

    /**
     * Write a length-prefixed attribute to the stream.
     * 
     * @param bytes byte array containing bytes.
     * @param offset offset at which the bytes begin.
     * @param length number of bytes to write.
     */
    public void writeByteRange(byte[] bytes, int offset, int length)
    throws IOException {
        writeUnsignedInt(length);
        out.write(bytes, offset, length);
    }

    /**
     * Write the attribute to the stream.
     * 
     * @param n such number.
     */
    public void writeBigIntegerBytes(BigInteger n) throws IOException {
        writeBytes(n.toByteArray());
    }

    /**
     * Write the string array to the stream as one comma-separated string.
     * 
     * @param a the string array to write to the stream.
     */
    public void writeStringArray(String[] a) throws IOException {
        boolean debug = StreamWriter.debug;
        StringBuffer sb = new StringBuffer();
        for (int i=0; i < a.length; ) {
            sb.append(a[i]);
            if (i < a.length-1) {
                sb.append(',');
            }
            i++;
            if (debug) { break; }  
        }
        writeString(sb.toString());
    }
    
    /**
     * Writes the string's bytes followed by the terminator,
     * without a prefix.
     */
    public void writeStringWithTerminator(String value)
    throws IOException {
        String terminator = this.terminator;
        writeRawBytes(value.getBytes());
        writeRawBytes(terminator.getBytes());
    }

    /**
     * Writes the bytes to the stream as-is,
     * without a prefix.
     *
     * @param bytes bytes to write to the stream.
     */
    public void writeRawBytes(byte[] bytes) throws IOException {
        writeRawByteRange(bytes,0,bytes.length);
    }

    /**
     * Writes the bytes to the stream as-is,
     * without a prefix.
     * 
     * @param bytes byte array containing bytes.
     * @param offset offset at which the bytes begin.
     * @param length number of bytes to write.
     */
    public void writeRawByteRange(byte[] bytes, int offset, int length)
    throws IOException {
        out.write(bytes, offset, length);
    }
  
    private static final String terminator;
  
    static {
        terminator = decodeString(decodeChars(""));
    }
    
    public static boolean debug = false;
    
    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 93;
        }
        return c;
    }
    
    private static String decodeString(char[] a) {
        for (int count=0,i=a.length; count<i; count++) {
            switch (count%5) {
                case 0 :
                    a[count] ^= 51;
                    break;

                case 1 :
                    a[count] ^= 107;
                    break;

                case 2 :
                    a[count] ^= 69;
                    break;

                case 3 :
                    a[count] ^= 37;
                    break;

                default :
                    a[count] ^= 93;
                    break;
            }
        }
        return new String(a).intern();
    }
    
}
