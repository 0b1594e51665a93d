/*
 * Holds five independent boolean options and converts them to and from a single 32-bit flag word.
 * readFrom enables one option for each recognised bit that is set, and writeTo rebuilds the word
 * with buildFlags, so a round trip keeps these five bits. Options can only be switched on; a new
 * instance starts with all of them off.
 */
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
    /**
     * This is the sign bit, so a word with it set is negative as an int; the mask test still
     * works.
     */
    protected static final int FLAG_EXTENDED = 0x80000000;

    public static OptionFlags readFrom(InputStream in)
        throws IOException
    {
        OptionFlags flags = new OptionFlags();
        // Bits outside the five masks are ignored. For example, 5 enables binary and gzipped and
        // nothing else.
        int bits = UnsignedInt.readInt(in);
        if((bits & FLAG_BINARY) != 0)
            flags.enableBinary();
        if((bits & FLAG_ASCII) != 0)
            flags.enableAscii();
        if((bits & FLAG_GZIPPED) != 0)
            flags.enableGzipped();
        if((bits & FLAG_ENCRYPTED) != 0)
            flags.enableEncrypted();
        if((bits & FLAG_EXTENDED) != 0)
            flags.enableExtended();
        return flags;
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

    public void writeTo(OutputStream out)
        throws IOException
    {
        Assert.notNull(out);
        // Any subclass that overrides buildFlags changes what gets written here.
        UnsignedInt value = new UnsignedInt(buildFlags());
        value.writeTo(out);
    }

    protected int buildFlags()
    {
        // The bits are ORed in the same order as the masks; each option contributes exactly its
        // own bit, for example ascii plus encrypted gives 10.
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
