package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a management message of one type to the wire and reads it back.
 * Sessions look an assembler up both by its message type and by its message class.
 */
public interface ManagerMsgAssembler {

    int getMessageType();

    Class getMessageClass();

    void store(ManagerMsg msg, OutputStream out) throws IOException;

    /**
     * Must read exactly what store writes for this message type; id is given with the stream.
     */
    ManagerMsg restore(Session session, long id, InputStream in) throws IOException;
}
