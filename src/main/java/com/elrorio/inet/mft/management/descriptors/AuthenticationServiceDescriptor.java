package com.elrorio.inet.mft.management.descriptors;

/**
 * Descriptor of the service that checks the logins of a domain.
 */
public interface AuthenticationServiceDescriptor extends ServiceDescriptor {
}
