package com.elrorio.inet;

import com.elrorio.inet.security.HostVerifier;
import com.elrorio.util.Assert;

import java.io.Serializable;
import java.net.InetAddress;

public class AcceptAllAddresses implements HostVerifier, Serializable
{

    public boolean isAllowed(InetAddress addr, byte publickeyBlob[])
    {
        Assert.notNull(addr);
        Assert.notNull(publickeyBlob);
        return true;
    }
}
