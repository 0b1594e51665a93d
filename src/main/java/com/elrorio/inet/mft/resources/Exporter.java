package com.elrorio.inet.mft.resources;

import com.elrorio.util.resources.ResourceDescriptor;

/**
 * Receives the remote resources of a domain (to save its configuration).
 */
public interface Exporter {

    /**
     * Given all of the domain's remote resource descriptors in one call.
     */
    void setDescriptors(ResourceDescriptor[] descriptors);
}
