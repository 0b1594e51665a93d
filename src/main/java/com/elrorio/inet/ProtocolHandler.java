package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ProtocolHandler {

    String getName();

    Class[] getSupportedClasses();

    void writeMessage(HexDataBase m, OutputStream out) throws IOException;

    HexDataBase readMessage(Connection2 connection, byte[] header, byte[] body, InputStream in) throws IOException;
}
