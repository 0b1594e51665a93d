package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface MessageCodec2 {
    String getName();
    Class[] getSupportedClasses();
    void write(HexDataBase hexDataBase, OutputStream outputStream) throws IOException;
    HexDataBase read(Connection2 connection, long type, long typeMajor, long typeSubMinor, InputStream inputStream)
            throws IOException;
}
