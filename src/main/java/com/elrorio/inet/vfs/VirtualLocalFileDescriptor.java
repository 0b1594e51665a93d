package com.elrorio.inet.vfs;

/**
 * Describes a directory of the server's file system mounted under a virtual
 * path.
 */
public class VirtualLocalFileDescriptor extends VirtualFileDescriptor {
    private String realPath;
    private boolean createIfNotExists;

    public VirtualLocalFileDescriptor() {
    }

    public VirtualLocalFileDescriptor(String path, AccessPermissions permissions, String realPath, boolean createIfNotExists) {
        setPath(path);
        setAccessPermissions(permissions);
        this.realPath = realPath;
        this.createIfNotExists = createIfNotExists;
    }

    /**
     * Copies another descriptor.
     */
    public VirtualLocalFileDescriptor(VirtualLocalFileDescriptor other) {
        // The permissions object is shared, not copied: a change through either descriptor shows
        // in both.
        this(other.getPath(), other.getAccessPermissions(), other.getRealPath(), other.getCreateIfNotExists());
        // Set here because the four-argument constructor leaves secured and denied false.
        setSecured(other.isSecured());
        setDenied(other.isDenied());
    }

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    /**
     * @return whether the directory is created when it does not exist yet
     */
    public boolean getCreateIfNotExists() {
        return createIfNotExists;
    }

    public void setCreateIfNotExists(boolean createIfNotExists) {
        this.createIfNotExists = createIfNotExists;
    }
}
