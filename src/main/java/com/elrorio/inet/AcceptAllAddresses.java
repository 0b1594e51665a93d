/*
 * Access check that accepts every connection: isAllowed passes the address and key blob to
 * Assert.notNull, then returns true.
 */
package com.elrorio.inet;

import com.elrorio.inet.io.LogWriter;
import com.elrorio.util.Assert;

import java.io.Serializable;
import java.net.InetAddress;

public class AcceptAllAddresses implements LogWriter, Serializable
{

    public boolean isAllowed(InetAddress addr, byte publickeyBlob[])
    {
        Assert.notNull(addr);
        Assert.notNull(publickeyBlob);
        return true;
    }
}
