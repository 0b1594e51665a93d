package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Packet serializer for channel close messages ({@link NumericCommand}): the recipient channel
 * number as an unsigned 32-bit value.
 */
public final class ChannelCloseSerializer implements PacketSerializer {

    public int getMessageType() {
        // Message number 97 is the secure shell channel close message.
        return 97;
    }

    public Class[] getPayloadClasses() {
        return new Class[] { NumericCommand.class };
    }

    public void writePacket(Message3 payload, OutputStream out) throws IOException {
        // Only the recipient channel follows the message number.
        UnsignedInt.writeUnsignedInt(((NumericCommand)payload).getNumber(), out);
    }

    public Message3 readPacket(Session owner, InputStream in) throws IOException {
        // Read into a long, so channel numbers above Integer.MAX_VALUE keep their value.
        return new NumericCommand(owner, UnsignedInt.readUnsignedInt(in));
    }
}
