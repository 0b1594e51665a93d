package com.elrorio.inet.mft.resources;

import com.elrorio.inet.vfs.VirtualFileDescriptor;

/**
 * A virtual path of an account that leads to a remote resource of the domain;
 * the name is the name of the resource.
 */
public class VirtualRemoteFileDescriptor extends VirtualFileDescriptor {

    private String name;

    /**
     * Leaves the name null until setName is called.
     */
    public VirtualRemoteFileDescriptor() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
