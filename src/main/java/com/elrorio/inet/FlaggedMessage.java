package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;

public class FlaggedMessage extends OptionFlags
{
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

    public static OptionFlags readFrom3(InputStream stream) throws IOException
    {
        FlaggedMessage message = new FlaggedMessage();
        int flags = UnsignedInt.readInt(stream);

        if ((flags & 1) != 0)
        {
            message.enableBinary();
        }

        if ((flags & 2) != 0)
        {
            message.enableAscii();
        }

        if ((flags & 4) != 0)
        {
            message.enableGzipped();
        }

        if ((flags & 8) != 0)
        {
            message.enableEncrypted();
        }

        if ((flags & Integer.MIN_VALUE) != 0)
        {
            message.enableExtended();
        }

        if ((flags & 8) != 0)
        {
            message.setCompressed();
        }

        if ((flags & 16) != 0)
        {
            message.setEncrypted();
        }

        if ((flags & 32) != 0)
        {
            message.setSigned();
        }

        if ((flags & 64) != 0)
        {
            message.setAuthenticated();
        }

        if ((flags & 128) != 0)
        {
            message.setStreamed();
        }

        if ((flags & 256) != 0)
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

    protected int buildFlags()
    {
        int flags = super.buildFlags();

        if (isCompressed())
        {
            flags |= 8;
        }

        if (isEncrypted2())
        {
            flags |= 16;
        }

        if (isSigned())
        {
            flags |= 32;
        }

        if (isAuthenticated())
        {
            flags |= 64;
        }

        if (isStreamed())
        {
            flags |= 128;
        }

        if (isChecked())
        {
            flags |= 256;
        }

        return flags;
    }
}
