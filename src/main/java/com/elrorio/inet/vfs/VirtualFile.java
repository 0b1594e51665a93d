package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class VirtualFile {

    protected final String path;
    protected final AccessPermissions accessPermissions;
    protected final boolean secured;
    protected final boolean denied;

    /**
     * @param fileDescriptor given VirtualFileDescriptor
     */
    protected VirtualFile(VirtualFileDescriptor fileDescriptor) {
        this.path = PathUtils.resolve(PathUtils.getEmptyPath(), fileDescriptor.getPath());

        Assert.notNull(fileDescriptor.getAccessPermissions());
        this.accessPermissions = fileDescriptor.getAccessPermissions();
        this.secured = fileDescriptor.isSecured();
        this.denied = fileDescriptor.isDenied();
    }

    /**
     * @return the file name
     */
    public String getPath() {
        return PathUtils.getName(path);
    }

    /**
     * Gets the internal file path.
     * @return resolved virtual path
     */
    public String getInternalPath() {
        return path;
    }

    /**
     * @return this file's access permissions
     */
    public AccessPermissions getAccessPermissions() {
        return new AccessPermissions(accessPermissions);
    }

    public boolean isSecured() {
        return secured;
    }

    public boolean isDenied() {
        return denied;
    }

    /**
     * Creates successor virtual files derived from current one.
     * <br><b>Note!</b> In case of failure the behavior is undefined.
     * @param path successor path
     * @return successor file
     */
    public abstract VirtualFile createSuccessor(String path);

    /**
     * @return true if this virtual file represents the directory
     */
    public abstract boolean isDirectory();

    /**
     * @return true if corresponding real file exists
     */
    public abstract boolean exists();

    /**
     * @return true file length in bytes
     */
    public abstract long  getLength();

    /**
     * @return true file modification time
     */
    public abstract long  getModificationTime();

    /**
     * Sets the files modification time
     * @param modificationTime the modification time
     * @throws IOException if an error occurs
     */
    public abstract void setModificationTime(final long modificationTime)
      throws IOException;

    /**
     * Creates temporary file in this directory with given prefix.
     * @param prefix given prefix
     * @return temporary file
     * @throws IOException file create() error
     */
    public abstract VirtualFile createUniqueFile(String prefix) throws IOException;

    /**
     * Deletes this virtual file.
     * @param recursive if this file represents directory, <b>true</b> indicates to
     *                  to delete the directory and its contents recursively,
     *                  <b>false</b> indicates to fail if directory is not empty
     * @throws IOException if deletion fails
     * @throws SecurityException if deletion isn't allowed
     */
    public abstract void delete(boolean recursive) throws IOException;

    /**
     * Creates corresponding directory in underlying file system.
     * @throws IOException if directory creation fails
     */
    public abstract void createDirectory() throws IOException;

    /**
     * Renames one file in the underlying file system to another.
     * @param newFile target file
     * @throws IOException if rename fails
     * @see java.io.File#renameTo(File) 
     */
    public abstract void rename(VirtualFile newFile) throws IOException;

    /**
     * @return array of {@link com.elrorio.util.FileInfo} elements derived from contained objects. Empty array
     * is returned if this virtual object represents an empty directory.
     * @throws IOException if some error occurs
     */
    public abstract FileInfo[] list() throws IOException;

    /**
     * @return input stream to read this file from underlying file system
     * @throws IOException if stream creation fails
     */
    public abstract InputStream getInputStream(long offset) throws IOException;

    /**
     * @return output stream to write this file to underlying file system
     * @throws IOException if stream creation fails
     */
    public abstract OutputStream getOutputStream(long offset) throws IOException;

    /**
     * @return file info representing this virtual file
     */
    public abstract FileInfo asFileInfo();

    /**
     * @param file given {@link VirtualFile}
     * @return <b>true</b> if given file is contained in directory represented by this file
     */
    public boolean contains(VirtualFile file) {
        return this.path.equals(file.path) || file.path.startsWith(this.path + PathUtils.getSeparator());
    }


    /**
     * @param resolvedPath given resolved path
     * @return <b>true</b> if given resolved path is contained in directory represented by this file
     */
    public boolean contains(String resolvedPath) {
        String path = PathUtils.resolve(PathUtils.getEmptyPath(), resolvedPath);
        return this.path.equals(path) || path.startsWith(this.path + PathUtils.getSeparator());
    }

    public boolean hasSamePath(VirtualFile file) {
        return path.equals(file.path);
    }

    public String toString() {
        return path;
    }

}
