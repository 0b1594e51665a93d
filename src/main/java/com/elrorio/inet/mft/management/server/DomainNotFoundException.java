package com.elrorio.inet.mft.management.server;

/**
 * No domain of the given name exists.
 */
public class DomainNotFoundException extends Exception {

    /**
     * The message is the domain name alone.
     */
    public DomainNotFoundException(String domainName) {
        super(domainName);
    }
}
