package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * Address, port and address family of a data connection endpoint as the long forms of the port
 * commands (<code>LPRT</code>, <code>LPSV</code>) carry them.
 */
public final class Ipv4Endpoint {

    private final byte[] address;
    private final int port;
    private final TransferMode mode;

    public Ipv4Endpoint(byte[] address, int port, TransferMode mode) {
        Assert.notNull(address);
        // The address array is stored without copying, and its length is not checked here.
        this.address = address;
        this.port = port;
        Assert.notNull(mode);
        this.mode = mode;
    }

    public byte[] getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    /**
     * Returns the address family.
     */
    public TransferMode getMode() {
        // Ipv4Formatter writes the name of this family as the first field.
        return mode;
    }
}
