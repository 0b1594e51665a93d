/*
 * Contract for codecs that serialize Message3 instances and rebuild them from a stream, given the
 * session and three long type values.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface MessageCodec2 {
    String getName();
    Class[] getSupportedClasses();
    void write(Message3 hexDataBase, OutputStream outputStream) throws IOException;
    Message3 read(Session connection, long type, long typeMajor, long typeSubMinor, InputStream inputStream)
            throws IOException;
}
