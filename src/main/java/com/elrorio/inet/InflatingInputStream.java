package com.elrorio.inet;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 * Defined to provide inflation features while pulling data from an {@link InputStream}.
 * </p>
 */
public class InflatingInputStream extends FilterInputStream
{
    /**
     * Protected member properties.
     */
    protected ZStream2 zstream = new ZStream2();
    protected int bufferSize = 512;
    protected int flush = 0;
    protected byte[] inBuf = new byte[bufferSize];
    protected byte[] singleByte = new byte[1];
    protected boolean nowrap;

    /**
     * Private member properties.
     */
    private InputStream input = null;
    private boolean eof = false;

    /**
     * Creates an inflating input stream, specifying the input stream
     * from which to pull data.
     *
     * @param input The input stream from which to pull data.
     */
    public InflatingInputStream(InputStream input)
    {
        super(input);
        this.input = input;
        this.zstream.inflateInit();
        nowrap = false;
        this.zstream.nextIn = inBuf;
        this.zstream.nextInIndex = 0;
        this.zstream.availIn = 0;
    }

    /**
     * Creates an inflating input stream, specifying the input stream
     * from which to pull data, and a wrap mode in which to accept
     * data.
     *
     * @param input The input stream from which to pull data.
     * @param nowrap The wrap mode to accept of the input.
     */
    public InflatingInputStream(InputStream input, int nowrap)
    {
        super(input);
        this.input = input;
        this.zstream.inflateInitWithBits(-nowrap);
        this.nowrap = true;
        this.zstream.nextIn = inBuf;
        this.zstream.nextInIndex = 0;
        this.zstream.availIn = 0;
    }

    /**
     * Returns the read data, or -1 if the end of the stream is reached.
     * @return The data, or -1 if the end of the stream was reached.
     * @throws IOException if any error occurs.
     */
    public int read() throws IOException
    {
        if (read(singleByte, 0, 1) == -1)
            return -1;
        return singleByte[0] & 0xff;
    }

    /**
     * Reads data and applies inflation (if necessary) until either
     * the specified buffer has been satisfied, or until the end of
     * the stream has been reached.
     * @param buffer The buffer to read into.
     * @param offset The offset in the buffer at which to start storing data.
     * @param length The length of data to read.
     * @return The number of bytes read, or -1 at the end of the stream.
     * @throws IOException if an I/O error occurs during the operation.
     */
    public int read(byte[] buffer, int offset, int length) throws IOException
    {
        int returnVal;
        if(length == 0)
        {
            return 0;
        }
        zstream.nextOut = buffer;
        zstream.nextOutIndex = offset;
        zstream.availOut = length;

        do
        {
            if ((zstream.availIn == 0) && (!eof))
            {
                zstream.nextInIndex = 0;
                zstream.availIn = input.read(this.inBuf, 0, bufferSize);
                if (zstream.availIn == -1)
                {
                    zstream.availIn = 0;
                    eof = true;
                }
            }
            if (nowrap)
            {
                returnVal = zstream.inflate(flush);
            }
            else
            {
                returnVal = zstream.inflate(flush);
            }
            if (eof && returnVal == -5)
            {
                return -1;
            }
            if (returnVal != 0 && returnVal != 1)
            {
                throw new InflateException(
                        ((nowrap ? strings[1] : strings[0]) +
                                strings[2] + zstream.msg));
            }
            if ((eof) && (zstream.availOut == length))
                return -1;
        }
        while (zstream.availOut == length && returnVal == 0);
        return (length - zstream.availOut);
    }

    /**
     * Skips the specified number of bytes in the stream.
     * @param n The number of bytes to skip.
     * @return The return code from the underlying read method.
     * @throws IOException if an I/O error occurs during the skip.
     */
    public long skip(long n) throws IOException
    {
        int len = 512;
        if (n < len)
        {
            len = (int) n;
        }
        return read(new byte[len]);
    }

    /**
     * Gets the flush mode that will be used during inflation.
     * @return The flush mode that will be used during inflation.
     */
    public int getFlush()
    {
        return flush;
    }

    /**
     * Sets the flush mode that will be used during inflation.
     *
     * @param flush The flush mode that will be used.
     */
    public void setFlush(int flush)
    {
        this.flush = flush;
    }

    /**
     * Gets the total number of input bytes read so far.
     */
    public long getTotalIn()
    {
        return zstream.totalIn;
    }

    /**
     * Gets the total number of output bytes read so far.
     */
    public long getTotalOut()
    {
        return zstream.totalOut;
    }

    /**
     * Closes the underlying stream.
     * @throws IOException if an error occurs.
     */
    public void close() throws IOException
    {
        input.close();
    }

    /**
     * Static strings for the streams
     */
    private static final String[] strings;
    static
    {
        strings = new String[3];
        strings[0] = unmask(prepare(""));
        strings[1] = unmask(prepare(""));
        strings[2] = unmask(prepare(""));
    }

    /**
     * Turns a masked string constant into its character array.
     */
    private static char[] prepare(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x77;
        }
        return chars;
    }

    /**
     * Unmasks an embedded string constant.
     */
    private static String unmask(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
