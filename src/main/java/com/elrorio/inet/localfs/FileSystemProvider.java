/*
 * Gives the local file system as a FileSession: both static getters return one shared instance,
 * files open as LocalFile objects, and the session never reports itself closed while its close
 * does nothing.
 */
package com.elrorio.inet.localfs;

import com.elrorio.inet.filesystem.FileSession;
import com.elrorio.inet.filesystem.Request2;

/**
 * The local file system.
 */
public class FileSystemProvider implements FileSession {

    private static final FileSystemProvider DEFAULT = new FileSystemProvider();

    public static FileSession getDefault() {
        return DEFAULT;
    }

    public static FileSession getFileSystem() {
        return DEFAULT;
    }

    public Request2 openFile(String path) {
        return new LocalFile(path);
    }

    public Request2 openFile(Request2 parent, String name) {
        return new LocalFile(parent, name);
    }

    public boolean isClosed() {
        return false;
    }

    public void close() {
    }
}
