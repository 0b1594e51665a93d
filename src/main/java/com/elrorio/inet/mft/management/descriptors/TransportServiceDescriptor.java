package com.elrorio.inet.mft.management.descriptors;

/**
 * Descriptor of a file transfer service (FTP, SFTP, HTTP, WebDAV).
 */
public interface TransportServiceDescriptor extends ServiceDescriptor {
}
