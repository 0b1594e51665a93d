package com.elrorio.util.serialization;

import java.io.IOException;

/**
 * <code>DataFile</code> specifies a store of one object, kept in some format.
 *
 * @see XmlFile
 * @see PropertiesFile
 */
public interface DataFile {

    /**
     * @return <code>true</code> if the file holds data that can be read.
     */
    boolean isAvailable();

    /**
     * Stores <code>data</code>, replacing what the file held.
     */
    void write(Object data) throws IOException;

    /**
     * Restores the object the file holds.
     */
    Object read() throws IOException;

}
