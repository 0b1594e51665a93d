package com.elrorio.inet.mft.management.descriptors;

/**
 * Descriptor of the service that keeps the log of a domain.
 */
public interface LogServiceDescriptor extends ServiceDescriptor {
}
