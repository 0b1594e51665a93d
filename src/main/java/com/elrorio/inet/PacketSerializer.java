/*
 * Contract for a serializer bound to one message type code that writes Message3 packets, lists its
 * payload classes and reads a packet for a session.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface PacketSerializer {

    int getMessageType();

    void writePacket(Message3 packet, OutputStream stream) throws IOException;

    Class[] getPayloadClasses();

    Message3 readPacket(Session session, InputStream stream) throws IOException;
}
