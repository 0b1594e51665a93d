package com.elrorio.util.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <code>DataSource</code> specifies a place (file, resource, ...) from which data
 * can be read and to which data can be written as a byte stream.
 */
public interface DataSource {

    /**
     * @return <code>true</code> if there is data to read from this source.
     */
    boolean isAvailable();

    /**
     * Opens a new stream reading the data of this source; the caller closes it.
     */
    InputStream getInputStream() throws IOException;

    /**
     * Opens a new stream replacing the data of this source; the caller closes it.
     */
    OutputStream getOutputStream() throws IOException;

}
