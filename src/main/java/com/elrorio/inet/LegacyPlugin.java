package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serializer of the secure shell packet that accepts a requested service ({@link DataCommand3}): the
 * service's name.
 */
public final class LegacyPlugin implements PacketSerializer {

    public int getMessageType() {
        // Message type number that selects this serializer.
        return 6;
    }

    public Class[] getPayloadClasses() {
        return new Class[] {DataCommand3.class};
    }

    public void writePacket(Message3 packet, OutputStream stream) throws IOException {
        // Only DataCommand3 packets can be written; any other packet fails with a
        // ClassCastException.
        ByteBlock.writeBytes(((DataCommand3) packet).getData(), stream);
    }

    public Message3 readPacket(Session session, InputStream stream) throws IOException {
        // The whole payload is the service name as one length-prefixed block.
        return new DataCommand3(session, ByteBlock.readBytes(stream));
    }
}
