package com.elrorio.inet.filesystem;

/**
 * A file system: opens its files by path.
 */
public interface FileSession {

    Request2 openFile(String path);

    /**
     * Names the file by parent and name instead of by a full path.
     */
    Request2 openFile(Request2 parent, String name);

    boolean isClosed();

    void close();
}
