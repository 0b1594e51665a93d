package com.elrorio.inet.mft.audit.logging;

import java.io.File;

/**
 * When a file audit log begins a new file, and how the files are named.
 */
public interface LogFileStrategy {

    String getDirectory();

    File newLogFile();

    /**
     * Asked about the current file to decide whether the next record goes into a new one.
     */
    boolean shouldRotate(File currentFile);
}
