/*
 * Reads and writes length-prefixed byte arrays on streams, and wraps a copied byte array as a
 * value compared by content. There are two prefix formats. readBytes and writeRange go through
 * UnsignedInt.readUnsignedInt and writeUnsignedInt, while readPrefixedBytes and writePrefixedBytes
 * use readInt and writeInt. Data must therefore be read back with the partner of the method that
 * wrote it. Strings are framed either with an explicit charset through StringTools or with the
 * platform default charset. A ByteBlock keeps its own copy made at construction and writes itself
 * through writePrefixedBytes.
 */
package com.elrorio.inet;

import com.elrorio.inet.io.ByteStreamReader;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public final class ByteBlock
    implements Comparable
{

    /**
     * Largest piece read at one time. For lengths above this, memory grows with the bytes actually
     * received rather than with the declared length.
     */
    private static final int CHUNK_SIZE = 8192;
    private final byte bytes[];

    /**
     * Accepts 0 through Integer.MAX_VALUE and narrows the value to int. A negative or larger value
     * fails with IOException before any array is allocated.
     */
    private static int checkLength(long length)
        throws IOException
    {
        if(length < 0L || length > Integer.MAX_VALUE)
            throw new IOException("Invalid block length: " + length);
        return (int)length;
    }

    public static byte[] readBytes(InputStream in)
        throws IOException
    {
        int n = checkLength(UnsignedInt.readUnsignedInt(in));
        // A length of up to CHUNK_SIZE bytes is read straight into an array of exactly that size.
        if(n <= CHUNK_SIZE)
        {
            byte data[] = new byte[n];
            IOTools.read(data, 0, data.length, in);
            return data;
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(CHUNK_SIZE);
        byte chunk[] = new byte[CHUNK_SIZE];
        // Example: n = 20000 reads 8192, then 8192, then 3616 bytes, reusing one chunk buffer each
        // time.
        for(int remaining = n; remaining > 0;)
        {
            int k = Math.min(CHUNK_SIZE, remaining);
            IOTools.read(chunk, 0, k, in);
            buffer.write(chunk, 0, k);
            remaining -= k;
        }
        return buffer.toByteArray();
    }

    public static String readEncodedString(InputStream in, String encoding)
        throws IOException
    {
        return StringTools.decode(readBytes(in), encoding);
    }

    public static void writeBytes(byte data[], OutputStream out)
        throws IOException
    {
        writeRange(data, 0, data.length, out);
    }

    /**
     * j is a byte count, not an end index. It is written as the length prefix, and then j bytes
     * starting at index i follow.
     */
    public static void writeRange(byte data[], int i, int j, OutputStream out)
        throws IOException
    {
        UnsignedInt.writeUnsignedInt((long)j, out);
        out.write(data, i, j);
    }

    public static void writeEncodedString(String text, String encoding, OutputStream out)
        throws IOException
    {
        writeBytes(StringTools.encode(text, encoding), out);
    }

    public static String readString(InputStream in)
        throws IOException
    {
        // Decodes with the platform default charset, matching writeString.
        return new String(readPrefixedBytes(in));
    }

    public static byte[] readPrefixedBytes(InputStream in)
        throws IOException
    {
        Assert.notNull(in);
        // Uses a signed int prefix, unlike readBytes. checkLength rejects a negative value here.
        int n = checkLength(UnsignedInt.readInt(in));
        if(n <= CHUNK_SIZE)
        {
            byte data[] = new byte[n];
            ByteStreamReader.readFully(data, in);
            return data;
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(CHUNK_SIZE);
        for(int remaining = n; remaining > 0;)
        {
            // Each pass allocates a chunk sized to what remains, so the last chunk is exactly the
            // length of the tail.
            byte chunk[] = new byte[Math.min(CHUNK_SIZE, remaining)];
            ByteStreamReader.readFully(chunk, in);
            buffer.write(chunk, 0, chunk.length);
            remaining -= chunk.length;
        }
        return buffer.toByteArray();
    }

    public static ByteBlock readBlock(InputStream in)
        throws IOException
    {
        return new ByteBlock(readPrefixedBytes(in));
    }

    public static void writeString(String text, OutputStream out)
        throws IOException
    {
        writePrefixedBytes(text.getBytes(), out);
    }

    public static void writePrefixedBytes(byte data[], OutputStream out)
        throws IOException
    {
        Assert.notNull(out);
        UnsignedInt.writeInt(data.length, out);
        out.write(data);
    }

    public ByteBlock(byte data[])
    {
        this(data, 0, data.length);
    }

    /**
     * Copies j bytes starting at index i. Later changes to the source array do not reach the
     * block.
     */
    public ByteBlock(byte data[], int i, int j)
    {
        bytes = new byte[j];
        System.arraycopy(data, i, bytes, 0, bytes.length);
    }

    public ByteBlock(String text)
    {
        this(text.getBytes());
    }

    /**
     * Returns the internal array itself, so writing into it changes this block and its hashCode.
     */
    public byte[] getBytes()
    {
        return bytes;
    }

    public String toString()
    {
        return new String(bytes);
    }

    public String decodeWith(String s)
        throws UnsupportedEncodingException
    {
        return new String(bytes, s);
    }

    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(!(obj instanceof ByteBlock))
            return false;
        ByteBlock other = (ByteBlock)obj;
        return Arrays.equals(bytes, other.bytes);
    }

    public int hashCode()
    {
        return Arrays.hashCode(bytes);
    }

    /**
     * Orders blocks by their default-charset strings rather than by raw bytes. A non-ByteBlock
     * argument fails with ClassCastException.
     */
    public int compareTo(Object obj)
    {
        return toString().compareTo(((ByteBlock)obj).toString());
    }

    /**
     * Uses the signed-int prefix form, so readBlock or readPrefixedBytes reads it back.
     */
    public void writeTo(OutputStream out)
        throws IOException
    {
        writePrefixedBytes(bytes, out);
    }

}
