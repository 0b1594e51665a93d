/*
 * Read-only view of a virtual file that exposes its name, path, display label and underlying
 * descriptor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.VirtualFileDescriptor;

public interface VirtualFileInfo {

    String getName();

    String getPath();

    String getLabel();

    VirtualFileDescriptor getDescriptor();

}
