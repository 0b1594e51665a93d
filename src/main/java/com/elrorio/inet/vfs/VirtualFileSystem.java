package com.elrorio.inet.vfs;

import com.elrorio.util.FileInfo;

import java.io.IOException;

/**
 * Represents virtual file system. Aggregate virtual file system objects.
 */
public interface VirtualFileSystem {

    /**
     * Gets the list of system roots.
     * @return array of {@link VirtualFile}s
     */
    VirtualFile[] getRoots();

    VirtualFile getFile(String path) throws FileException;

    VirtualFile getRoot();

    /**
     * Assigns default root virtual file.
     * NOTE! See documentation related to {@link MountedFileSystem} class
     * @param root root to set
     */
    void setRoot(VirtualFile root);

    /**
     * Lists given path.
     * @param virtualFile given path
     * @return array of resource information elements
     * @throws IOException if some error occurs
     */
    FileInfo[] list(VirtualFile virtualFile) throws IOException;

}
