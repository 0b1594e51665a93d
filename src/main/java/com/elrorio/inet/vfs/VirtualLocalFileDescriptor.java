package com.elrorio.inet.vfs;

/**
 * Describes a directory of the server's file system mounted under a virtual
 * path.
 */
public class VirtualLocalFileDescriptor extends VirtualFileDescriptor {
    private String realPath;

    public VirtualLocalFileDescriptor() {
    }

    public VirtualLocalFileDescriptor(String path, AccessPermissions permissions, String realPath, boolean secured) {
        setPath(path);
        setAccessPermissions(permissions);
        setSecured(secured);
        this.realPath = realPath;
    }

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }
}
