package com.elrorio.inet.mft.resources;

import com.elrorio.util.resources.ResourceDescriptor;

/**
 * Holds the remote resources that a domain is configured with.
 */
public interface Importer {

    /**
     * Counterpart of Exporter: this one supplies the configured descriptors, the other receives
     * them.
     */
    ResourceDescriptor[] getDescriptors();
}
