/*
 * Extends OptionFlags with six more on/off options, each mapped to one bit from 8 through 256.
 * readFrom3 reads one int and switches on every option, inherited or new, whose bit is set.
 * buildFlags reverses this by ORing the parent's mask with the new bits. No setter clears an
 * option, so an instance's flags can only be added to.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;

public class FlaggedMessage extends OptionFlags
{
    /**
     * Each constant is a distinct single bit so they combine by OR. They must stay distinct from
     * the parent's bits for readFrom3 and buildFlags to round-trip.
     */
    protected static final int FLAG_COMPRESSED = 8;
    protected static final int FLAG_ENCRYPTED2 = 16;
    protected static final int FLAG_SIGNED = 32;
    protected static final int FLAG_AUTHENTICATED = 64;
    protected static final int FLAG_STREAMED = 128;
    protected static final int FLAG_CHECKED = 256;
    protected boolean compressed;
    protected boolean encrypted2;
    protected boolean signed;
    protected boolean authenticated;
    protected boolean streamed;
    protected boolean checked;

    /**
     * Example: an int of 72 (64 + 8) sets compressed and authenticated, and bits without a
     * matching constant are ignored. The declared return type is OptionFlags, so callers cast to
     * reach the new getters.
     */
    public static OptionFlags readFrom3(InputStream stream) throws IOException
    {
        FlaggedMessage message = new FlaggedMessage();
        int flags = UnsignedInt.readInt(stream);

        if ((flags & FLAG_BINARY) != 0)
        {
            message.enableBinary();
        }

        if ((flags & FLAG_ASCII) != 0)
        {
            message.enableAscii();
        }

        if ((flags & FLAG_GZIPPED) != 0)
        {
            message.enableGzipped();
        }

        if ((flags & FLAG_ENCRYPTED) != 0)
        {
            message.enableEncrypted();
        }

        if ((flags & FLAG_EXTENDED) != 0)
        {
            message.enableExtended();
        }

        if ((flags & FLAG_COMPRESSED) != 0)
        {
            message.setCompressed();
        }

        // This bit sets the encrypted2 field through setEncrypted, separately from the parent's
        // encrypted option enabled via FLAG_ENCRYPTED.
        if ((flags & FLAG_ENCRYPTED2) != 0)
        {
            message.setEncrypted();
        }

        if ((flags & FLAG_SIGNED) != 0)
        {
            message.setSigned();
        }

        if ((flags & FLAG_AUTHENTICATED) != 0)
        {
            message.setAuthenticated();
        }

        if ((flags & FLAG_STREAMED) != 0)
        {
            message.setStreamed();
        }

        if ((flags & FLAG_CHECKED) != 0)
        {
            message.setChecked();
        }

        return message;
    }

    public boolean isCompressed()
    {
        return compressed;
    }

    public void setCompressed()
    {
        compressed = true;
    }

    public boolean isEncrypted2()
    {
        return encrypted2;
    }

    public void setEncrypted()
    {
        encrypted2 = true;
    }

    public boolean isSigned()
    {
        return signed;
    }

    public void setSigned()
    {
        signed = true;
    }

    public boolean isAuthenticated()
    {
        return authenticated;
    }

    public void setAuthenticated()
    {
        authenticated = true;
    }

    public boolean isStreamed()
    {
        return streamed;
    }

    public void setStreamed()
    {
        streamed = true;
    }

    public boolean isChecked()
    {
        return checked;
    }

    public void setChecked()
    {
        checked = true;
    }

    /**
     * Starts from the parent's mask and adds each set option. Example: compressed and checked set
     * with no parent bits gives 8 | 256 = 264.
     */
    protected int buildFlags()
    {
        int flags = super.buildFlags();

        if (isCompressed())
        {
            flags |= FLAG_COMPRESSED;
        }

        if (isEncrypted2())
        {
            flags |= FLAG_ENCRYPTED2;
        }

        if (isSigned())
        {
            flags |= FLAG_SIGNED;
        }

        if (isAuthenticated())
        {
            flags |= FLAG_AUTHENTICATED;
        }

        if (isStreamed())
        {
            flags |= FLAG_STREAMED;
        }

        if (isChecked())
        {
            flags |= FLAG_CHECKED;
        }

        return flags;
    }
}
