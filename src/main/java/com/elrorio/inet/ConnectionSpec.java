package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * Address, port and network protocol of a data connection endpoint as the extended port
 * commands (<code>EPRT</code>, <code>EPSV</code>) carry them.
 */
public final class ConnectionSpec {

    private final byte[] address;
    private final int port;
    private final StatusCode status;

    public ConnectionSpec(byte[] address, int port, StatusCode status) {
        // The address array is stored and returned without copying, so callers share it.
        Assert.notNull(address);
        this.address = address;
        // The port is not range-checked.
        this.port = port;
        Assert.notNull(status);
        this.status = status;
    }

    public byte[] getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    /**
     * Returns the network protocol.
     */
    public StatusCode getStatus() {
        return status;
    }
}
