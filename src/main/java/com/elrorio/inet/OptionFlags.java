package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OptionFlags
{
    protected static final int FLAG_BINARY = 1;
    protected static final int FLAG_ASCII = 2;
    protected static final int FLAG_GZIPPED = 4;
    protected static final int FLAG_ENCRYPTED = 8;
    protected static final int FLAG_EXTENDED = 0x80000000;

    public static OptionFlags readFrom(InputStream inputstream)
        throws IOException
    {
        OptionFlags settingflags = new OptionFlags();
        int i = UnsignedInt.readInt(inputstream);
        if((i & FLAG_BINARY) != 0)
            settingflags.enableBinary();
        if((i & FLAG_ASCII) != 0)
            settingflags.enableAscii();
        if((i & FLAG_GZIPPED) != 0)
            settingflags.enableGzipped();
        if((i & FLAG_ENCRYPTED) != 0)
            settingflags.enableEncrypted();
        if((i & FLAG_EXTENDED) != 0)
            settingflags.enableExtended();
        return settingflags;
    }

    public boolean isBinary()
    {
        return binary;
    }

    public void enableBinary()
    {
        binary = true;
    }

    public boolean isAscii()
    {
        return ascii;
    }

    public void enableAscii()
    {
        ascii = true;
    }

    public boolean isGzipped()
    {
        return gzipped;
    }

    public void enableGzipped()
    {
        gzipped = true;
    }

    public boolean isEncrypted()
    {
        return encrypted;
    }

    public void enableEncrypted()
    {
        encrypted = true;
    }

    public boolean isExtended()
    {
        return extended;
    }

    public void enableExtended()
    {
        extended = true;
    }

    public void writeTo(OutputStream outputstream)
        throws IOException
    {
        Assert.notNull(outputstream);
        UnsignedInt unsignedint = new UnsignedInt(buildFlags());
        unsignedint.writeTo(outputstream);
    }

    protected int buildFlags()
    {
        int i = 0;
        if(isBinary())
            i |= FLAG_BINARY;
        if(isAscii())
            i |= FLAG_ASCII;
        if(isGzipped())
            i |= FLAG_GZIPPED;
        if(isEncrypted())
            i |= FLAG_ENCRYPTED;
        if(isExtended())
            i |= FLAG_EXTENDED;
        return i;
    }

    protected boolean binary;
    protected boolean ascii;
    protected boolean gzipped;
    protected boolean encrypted;
    protected boolean extended;
}
