package com.elrorio.inet.mft.management.descriptors;

/**
 * Marks the settings of a service that a domain runs; the server deploys a service
 * by the class of its descriptor.
 */
public interface ServiceDescriptor {
}
