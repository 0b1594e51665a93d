package com.elrorio.inet.mft.management.descriptors;

/**
 * Descriptor of the service that stores the accounts and groups of a domain.
 */
public interface DatastoreServiceDescriptor extends ServiceDescriptor {
}
