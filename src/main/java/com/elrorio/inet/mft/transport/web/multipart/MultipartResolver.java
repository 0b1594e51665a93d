package com.elrorio.inet.mft.transport.web.multipart;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

/**
 * Parses multipart requests (file uploads).
 */
public interface MultipartResolver {

    /**
     * Sets the largest request accepted, in bytes; -1 for no limit.
     */
    void setMaxUploadSize(long maxUploadSize);

    /**
     * Sets the directory that uploaded files are stored in while the request is processed.
     */
    void setUploadTempDir(File uploadTempDir);

    boolean isMultipart(HttpServletRequest request);

    /**
     * Throws MultipartException when the body cannot be parsed, for example when it is larger than
     * the maximum upload size.
     */
    MultipartHttpServletRequest resolveMultipart(HttpServletRequest request) throws MultipartException;

    /**
     * Deletes the temporary storage of the files of a parsed request.
     */
    void cleanupMultipart(MultipartHttpServletRequest request);
}
