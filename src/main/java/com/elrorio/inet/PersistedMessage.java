package com.elrorio.inet;

import com.elrorio.inet.filesystem.ConnectionOptions;
import com.elrorio.inet.filesystem.FileAttributes;
import com.elrorio.inet.message.Packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PersistedMessage extends FileAttributesMessage {

    public PersistedMessage(String fileName, FileAttributes attrs, ConnectionOptions accessType, ConfigFlags flags) {
        super(fileName, attrs, accessType, flags);
    }

    public static Packet readFrom(InputStream in)
        throws IOException
    {
        long l = UnsignedInt.readUnsignedInt(in);
        String s = ByteBlock.readString(in);
        ExtendedOptions extendedOptions = (ExtendedOptions)ExtendedOptions.readFrom4(in);
        ConfigFlags extendedOptions1 = (ConfigFlags)ConfigFlags.readFrom2(in);
        Packet d = new PersistedMessage(s, extendedOptions.toAttributes(), extendedOptions.toSettings(), extendedOptions1);
        d.setSequence(l);
        return d;
    }

    public void writeTo(OutputStream out)
        throws IOException
    {
        super.writeTo(out);
        ByteBlock.writeString(fileName, out);
        ExtendedOptions.writeTo(flags, accessType, out);
        attrs.writeTo(out);
    }

}
