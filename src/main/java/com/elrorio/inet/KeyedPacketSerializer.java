/*
 * Contract for a named serializer that writes Message3 packets, reports the payload classes it
 * handles, and reads a packet back from a stream given a session, handle bytes and an extended
 * flag.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface KeyedPacketSerializer {

    public String getName();

    public void writePacket(Message3 packet, OutputStream stream) throws IOException;

    public Class[] getPayloadClasses();

    public Message3 readPacket(Session session, byte[] handle, boolean extended, InputStream stream) throws IOException;
}
