package com.elrorio.inet.mft.transport.web.multipart;

import java.io.IOException;
import java.io.InputStream;

/**
 * A file received in a multipart request.
 */
public interface MultipartFile {

    /**
     * Returns the file's name as the client sent it, without any path.
     */
    String getName();

    String getFieldName();

    long getSize();

    boolean isEmpty();

    String getContentType();

    /**
     * Returns the whole file as one array in memory; getInputStream reads it without that.
     */
    byte[] getBytes() throws IOException;

    InputStream getInputStream() throws IOException;

    /**
     * Deletes the temporary storage of the file.
     */
    void delete();
}
