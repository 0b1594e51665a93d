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
        if((i & 1) != 0)
            settingflags.enableBinary();
        if((i & 2) != 0)
            settingflags.enableAscii();
        if((i & 4) != 0)
            settingflags.enableGzipped();
        if((i & 8) != 0)
            settingflags.enableEncrypted();
        if((i & 0x80000000) != 0)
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
            i |= 1;
        if(isAscii())
            i |= 2;
        if(isGzipped())
            i |= 4;
        if(isEncrypted())
            i |= 8;
        if(isExtended())
            i |= 0x80000000;
        return i;
    }

    protected boolean binary;
    protected boolean ascii;
    protected boolean gzipped;
    protected boolean encrypted;
    protected boolean extended;
}
