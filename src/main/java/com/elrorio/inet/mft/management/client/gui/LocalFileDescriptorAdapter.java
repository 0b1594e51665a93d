/*
 * Presents a VirtualLocalFileDescriptor through the VirtualFileInfo interface. Name, path and
 * label map to the descriptor's path, its real path and its formatted access permissions.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.Assert;

class LocalFileDescriptorAdapter implements VirtualFileInfo {

    /**
     * One formatter is shared by every adapter instance.
     */
    private static final AccessPermissionsFormatter permissionFormatter = new AccessPermissionsFormatter();

    private final VirtualLocalFileDescriptor descriptor;

    public LocalFileDescriptorAdapter(VirtualLocalFileDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getName() {
        String path = descriptor.getPath();
        // A separator is appended only when it is missing, so with separator "/" the path "/data"
        // becomes "/data/", while "/data/" is returned as it is.
        if (!path.endsWith(PathUtils.getSeparator())) {
            path = new StringBuffer().append(path).append(PathUtils.getSeparator()).toString();
        }
        return path;
    }

    public String getPath() {
        return descriptor.getRealPath();
    }

    public String getLabel() {
        return permissionFormatter.format(descriptor.getAccessPermissions());
    }

    public VirtualFileDescriptor getDescriptor() {
        return descriptor;
    }

}
