package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;

/**
 * The management client's main window as its actions see it: the domains it shows.
 */
public interface ClientServices {
    NavigationNodes[] getDomains();

    /**
     * Declares Throwable, so callers must catch or rethrow Throwable itself.
     */
    NavigationNodes addDomain(DomainDescriptor domainConfig) throws Throwable;

    void removeDomain(String domainName);

    boolean hasDomain(String domainName);
}
