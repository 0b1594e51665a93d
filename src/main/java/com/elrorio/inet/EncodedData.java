package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * Address and port of a data connection endpoint as the <code>PORT</code> and <code>PASV</code>
 * commands carry them.
 */
public final class EncodedData {

    private final byte[] address;
    private final int port;

    public EncodedData(byte[] address, int port) {
        Assert.notNull(address);
        // The array is kept without copying, so later changes to it show through getAddress.
        this.address = address;
        this.port = port;
    }

    public byte[] getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }
}
