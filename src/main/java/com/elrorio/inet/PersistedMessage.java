/*
 * Packet that holds a file name with attributes, access settings and flags, and reads itself from
 * or writes itself to a byte stream. readFrom parses a sequence number, a path, an ExtendedOptions
 * block that yields both the attributes and the settings, and a ConfigFlags block, then builds the
 * message. writeTo starts with a type byte that readFrom never reads, so readFrom expects that
 * byte to be consumed already.
 */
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
        long sequenceNumber = UnsignedInt.readUnsignedInt(in);
        String path = ByteBlock.readString(in);
        ExtendedOptions extendedOptions = (ExtendedOptions)ExtendedOptions.readFrom4(in);
        ConfigFlags extendedOptions1 = (ConfigFlags)ConfigFlags.readFrom2(in);
        Packet d = new PersistedMessage(path, extendedOptions.toAttributes(), extendedOptions.toSettings(), extendedOptions1);
        // The sequence is set after construction because the constructor does not take it.
        d.setSequence(sequenceNumber);
        return d;
    }

    public void writeTo(OutputStream out)
        throws IOException
    {
        UnsignedByte.writeUnsigned(type, out);
        UnsignedInt.writeUnsignedInt(sequence, out);
        ByteBlock.writeString(fileName, out);
        // Flags and access type are written together as one ExtendedOptions block, and the
        // attributes follow on their own.
        ExtendedOptions.writeTo(flags, accessType, out);
        attrs.writeTo(out);
    }

}
