package com.elrorio.inet.codec;

import com.elrorio.util.Assert;

/** Abstract buffer configuration. Provides common functionality.
 */
public abstract class AbstractBufferConfig implements BufferConfig
{
    protected int readBufferSize;
    protected int writeBufferSize;

    private static final String[] messages = { xorString(xorChars("")),
                                               xorString(xorChars("")), };

    protected AbstractBufferConfig(int readBufferSize, int writeBufferSize)
    {
        Assert.greaterOrEqual(readBufferSize, 0L, messages[1]);
        this.readBufferSize = readBufferSize;
        Assert.greaterOrEqual(writeBufferSize, 0L, messages[0]);
        this.writeBufferSize = writeBufferSize;
    }

    protected AbstractBufferConfig()
    {
        this(131072, 32768);
    }

    /** Returns the number of bytes to read from each read call. The default is 128K. This
     * must not be negative.
     * @return the number of bytes to read from each buffered read call.
     */
    public int getReadBufferSize()
    {
        return readBufferSize;
    }

    /** Returns the maximum number of bytes to write for each buffered write
     * call. The default is 32K. This must not be negative.
     * @return the maximum number of bytes to write for each buffered write call.
     */
    public int getWriteBufferSize()
    {
        return writeBufferSize;
    }

    private static char[] xorChars(String a)
    {
        char[] aChars = a.toCharArray();
        if (aChars.length == 1)
        {
            int delta = 71;
            aChars[0] ^= delta;
        }
        return aChars;
    }

    private static String xorString(char[] aChars)
    {
        for (int i = 0, len = aChars.length; i < len; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0: key = 21; break;
                case 1: key = 60; break;
                case 2: key = 124; break;
                case 3: key = 13; break;
                default: key = 71; break;
            }
            aChars[i] ^= key;
        }
        return new  String(aChars).intern();
    }
}
