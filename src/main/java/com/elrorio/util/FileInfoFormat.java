package com.elrorio.util;

/**
 * Formats the information of one file as a line of a listing.
 */
public interface FileInfoFormat {

    String format(FileInfo info);
}
