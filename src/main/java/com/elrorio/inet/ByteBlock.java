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

    private static final int CHUNK_SIZE = 8192;
    private final byte bytes[];

    private static int checkLength(long l)
        throws IOException
    {
        if(l < 0L || l > Integer.MAX_VALUE)
            throw new IOException("Invalid block length: " + l);
        return (int)l;
    }

    public static byte[] readBytes(InputStream inputstream)
        throws IOException
    {
        int n = checkLength(UnsignedInt.readUnsignedInt(inputstream));
        if(n <= CHUNK_SIZE)
        {
            byte abyte0[] = new byte[n];
            IOTools.read(abyte0, 0, abyte0.length, inputstream);
            return abyte0;
        }
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream(CHUNK_SIZE);
        byte chunk[] = new byte[CHUNK_SIZE];
        for(int remaining = n; remaining > 0;)
        {
            int k = Math.min(CHUNK_SIZE, remaining);
            IOTools.read(chunk, 0, k, inputstream);
            bytearrayoutputstream.write(chunk, 0, k);
            remaining -= k;
        }
        return bytearrayoutputstream.toByteArray();
    }

    public static String readEncodedString(InputStream inputstream, String s)
        throws IOException
    {
        return StringTools.decode(readBytes(inputstream), s);
    }

    public static void writeBytes(byte abyte0[], OutputStream outputstream)
        throws IOException
    {
        writeRange(abyte0, 0, abyte0.length, outputstream);
    }

    public static void writeRange(byte abyte0[], int i, int j, OutputStream outputstream)
        throws IOException
    {
        UnsignedInt.writeUnsignedInt((long)j, outputstream);
        outputstream.write(abyte0, i, j);
    }

    public static void writeEncodedString(String s, String s1, OutputStream outputstream)
        throws IOException
    {
        writeBytes(StringTools.encode(s, s1), outputstream);
    }

    public static String readString(InputStream inputstream)
        throws IOException
    {
        return new String(readPrefixedBytes(inputstream));
    }

    public static byte[] readPrefixedBytes(InputStream inputstream)
        throws IOException
    {
        Assert.notNull(inputstream);
        int n = checkLength(UnsignedInt.readInt(inputstream));
        if(n <= CHUNK_SIZE)
        {
            byte abyte0[] = new byte[n];
            ByteStreamReader.readFully(abyte0, inputstream);
            return abyte0;
        }
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream(CHUNK_SIZE);
        for(int remaining = n; remaining > 0;)
        {
            byte chunk[] = new byte[Math.min(CHUNK_SIZE, remaining)];
            ByteStreamReader.readFully(chunk, inputstream);
            bytearrayoutputstream.write(chunk, 0, chunk.length);
            remaining -= chunk.length;
        }
        return bytearrayoutputstream.toByteArray();
    }

    public static ByteBlock readBlock(InputStream inputstream)
        throws IOException
    {
        return new ByteBlock(readPrefixedBytes(inputstream));
    }

    public static void writeString(String s, OutputStream outputstream)
        throws IOException
    {
        writePrefixedBytes(s.getBytes(), outputstream);
    }

    public static void writePrefixedBytes(byte abyte0[], OutputStream outputstream)
        throws IOException
    {
        Assert.notNull(outputstream);
        UnsignedInt.writeInt(abyte0.length, outputstream);
        outputstream.write(abyte0);
    }

    public ByteBlock(byte abyte0[])
    {
        this(abyte0, 0, abyte0.length);
    }

    public ByteBlock(byte abyte0[], int i, int j)
    {
        bytes = new byte[j];
        System.arraycopy(abyte0, i, bytes, 0, bytes.length);
    }

    public ByteBlock(String s)
    {
        this(s.getBytes());
    }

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
        ByteBlock byteblock = (ByteBlock)obj;
        return Arrays.equals(bytes, byteblock.bytes);
    }

    public int hashCode()
    {
        return Arrays.hashCode(bytes);
    }

    public int compareTo(Object obj)
    {
        return toString().compareTo(((ByteBlock)obj).toString());
    }

    public void writeTo(OutputStream outputstream)
        throws IOException
    {
        writePrefixedBytes(bytes, outputstream);
    }

}
