package com.elrorio.inet.mft.transport.web.multipart;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A request whose multipart body has been parsed: its form fields are its parameters, and its
 * files are got by field name.
 */
public interface MultipartHttpServletRequest extends HttpServletRequest {

    /**
     * Returns the names of the fields that hold files.
     */
    Iterator getFieldNames();

    MultipartFile getFile(String name);

    /**
     * A field can carry several files. This returns all of them, and getFile returns only one.
     */
    MultipartFile[] getFileValues(String name);

    /**
     * Returns the files keyed by field name, each value an array of {@link MultipartFile}.
     */
    Map getFileMap();
}
