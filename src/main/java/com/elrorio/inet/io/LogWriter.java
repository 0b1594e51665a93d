package com.elrorio.inet.io;

import java.net.InetAddress;

/**
 * Decides whether a server's host key is accepted for the address it was reached at.
 */
public interface LogWriter {

    /**
     * @param address the server's address
     * @param publicKeyBlob the host key in the secure shell protocol's format
     * @return whether the key is accepted
     */
    boolean isAllowed(InetAddress address, byte[] publicKeyBlob);
}
