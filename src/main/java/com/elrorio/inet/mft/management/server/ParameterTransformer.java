package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

/**
 * Hides the secrets of a service descriptor before it is written to disk, and restores them after reading.
 * Both return a copy; the given descriptor stays unchanged.
 */
interface ParameterTransformer {

    ServiceDescriptor encode(ServiceDescriptor descriptor);

    /**
     * Must undo encode, so decoding an encoded descriptor restores its secrets.
     */
    ServiceDescriptor decode(ServiceDescriptor descriptor);
}
