/*
 * Static helpers that compare, resolve and probe host names and ports through InetAddress. When a
 * lookup fails, each one falls back to a plain value instead of throwing. verifyPort uses
 * PassiveSocketConnector to test whether a local port can be bound.
 */
package com.elrorio.inet.util.connection;

import java.io.IOException;
import java.net.InetAddress;

public class InetTools
{
    private InetTools()
    {
    }

    /**
     * Two hosts match when their resolved InetAddress values are equal; if either lookup throws,
     * the names are compared ignoring case, so two unresolvable names that differ only in case
     * still match.
     */
    public static boolean sameHost(String host1, String host2)
    {
        try
        {
            return InetAddress.getByName(host1).equals(InetAddress.getByName(host2));
        }
        catch (Throwable _t)
        {
            return host1.equalsIgnoreCase(host2);
        }
    }

    public static boolean sameBinding(String host1, int port1, String host2, int port2)
    {
        // Ports are compared first, so no name lookup is done when they differ.
        return port1 == port2 && sameHost(host1, host2);
    }

    public static String getIP(String host)
    {
        try
        {
            return InetAddress.getByName(host).getHostAddress();
        }
        catch (Throwable _t)
        {
            // On a failed lookup the input is returned unchanged, so the result may be a name
            // rather than an address.
            return host;
        }
    }

    public static String getLocalIP()
    {
        try
        {
            return InetAddress.getLocalHost().getHostAddress();
        }
        catch (Throwable _t)
        {
            return fallbackIP;
        }
    }

    /**
     * Binds a listening socket and closes it at once; a successful bind returns true. An
     * IOException, including a failed name lookup, returns false or is rethrown wrapped in
     * RuntimeException when isThrow is set. Port 0 binds any free port and so returns true.
     */
    public static boolean verifyPort(String hostname, int port, boolean isThrow)
    {
        try
        {
            new PassiveSocketConnector(hostname, port, null, null).close();
        }
        catch (IOException e)
        {
            if (isThrow)
                throw new RuntimeException(e);
            return false;
        }
        return true;
    }

    private static final String fallbackIP;
    static {
        fallbackIP = unmaskString(maskChars(""));
    }

    private static char[] maskChars(String rhs)
    {
        char[] _chars = rhs.toCharArray();
        if(_chars.length == 1)
            _chars[0] ^= 0x64;
        return _chars;
    }

    /**
     * XORs each char in place with a key picked by index mod 5, e.g. index 5 wraps to case 0 and
     * uses 0x6f; the result is interned.
     */
    private static String unmaskString(char[] rhs)
    {
        char[] _chars = rhs;
        for (int i = 0, _length = rhs.length; i < _length; i++) {
            switch (i % 5)
            {
                case 0:
                    _chars[i] ^= 0x6f;
                    break;
                case 1:
                    _chars[i] ^= 0x5e;
                    break;
                case 2:
                    _chars[i] ^= 0x1f;
                    break;

                case 3:
                    _chars[i] ^= 0x39;
                    break;

                default:
                    _chars[i] ^= 0x64;
            }
        }
        return new String(_chars).intern();
    }
}
