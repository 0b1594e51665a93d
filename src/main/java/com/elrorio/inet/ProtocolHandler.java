/*
 * Contract for a codec that names itself, lists the message classes it supports, writes a
 * Message3, and reads one back from a header, a body and the rest of the stream.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ProtocolHandler {

    String getName();

    Class[] getSupportedClasses();

    void writeMessage(Message3 m, OutputStream out) throws IOException;

    Message3 readMessage(Session connection, byte[] header, byte[] body, InputStream in) throws IOException;
}
