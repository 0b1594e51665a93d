/*
 * Adapts a VirtualRemoteFileDescriptor to VirtualFileInfo. getName returns the descriptor's path,
 * ending in the separator. getPath returns the descriptor's name. getLabel formats the access
 * permissions with one shared formatter.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;

class RemoteFileEntry
    implements VirtualFileInfo
{

    public RemoteFileEntry(VirtualRemoteFileDescriptor descriptor)
    {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getName()
    {
        String path = descriptor.getPath();
        // If the separator is "/", then "a/b" becomes "a/b/", while "a/b/" is returned as it is.
        return path.endsWith(PathUtils.getSeparator()) ? path : (new StringBuffer()).append(path).append(PathUtils.getSeparator()).toString();
    }

    public String getPath()
    {
        return descriptor.getName();
    }

    public String getLabel()
    {
        return permissionFormatter.format(descriptor.getAccessPermissions());
    }

    public VirtualFileDescriptor getDescriptor()
    {
        return descriptor;
    }

    private static final AccessPermissionsFormatter permissionFormatter = new AccessPermissionsFormatter();
    private final VirtualRemoteFileDescriptor descriptor;

}
