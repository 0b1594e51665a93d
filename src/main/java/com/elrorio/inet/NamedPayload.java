/*
 * A FileRecord packet read from a stream in fixed order: sequence number, file name, then
 * ConfigFlags. The sequence is set on the packet after it is constructed.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.Packet;

import java.io.IOException;
import java.io.InputStream;

public class NamedPayload extends FileRecord {

    public static Packet readFrom(InputStream inputStream) throws IOException {
        long sequence = UnsignedInt.readUnsignedInt(inputStream);
        String filename = ByteBlock.readString(inputStream);
        // The cast fails with ClassCastException if readFrom2 returns anything other than
        // ConfigFlags.
        ConfigFlags statusFlags = (ConfigFlags) ConfigFlags.readFrom2(inputStream);
        Packet packet = new NamedPayload(filename, statusFlags);
        packet.setSequence(sequence);
        return packet;
    }

    public NamedPayload(String filename, ConfigFlags statusFlags) {
        super(filename, statusFlags);
    }
}
