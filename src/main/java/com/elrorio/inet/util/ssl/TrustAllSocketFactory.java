/*
 * A SocketFactory whose instances each build one SSLContext, set up with an empty key manager
 * array and a NullTrustManager. Every createSocket overload forwards to that context's
 * SSLSocketFactory, so all sockets from one instance share the context. The static getDefault
 * returns a new instance on each call and turns the checked setup exceptions into
 * RuntimeException.
 */
package com.elrorio.inet.util.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class TrustAllSocketFactory extends SocketFactory
{
    /**
     * Hides SocketFactory.getDefault; each call builds a new context, and NoSuchAlgorithmException
     * or KeyManagementException is rethrown wrapped in RuntimeException.
     */
    public static SocketFactory getDefault()
    {
        try
        {
            return new TrustAllSocketFactory();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public TrustAllSocketFactory() throws NoSuchAlgorithmException, KeyManagementException
    {
        // The context is built once per factory and only its socket factory is kept.
        impl = createContext().getSocketFactory();
    }

    public Socket createSocket(String host, int port) throws IOException
    {
        return impl.createSocket(host, port);
    }

    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException
    {
        return impl.createSocket(host, port, localHost, localPort);
    }

    public Socket createSocket(InetAddress host, int port) throws IOException
    {
        return impl.createSocket(host, port);
    }

    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException
    {
        return impl.createSocket(address, port, localAddress, localPort);
    }

    private SSLContext createContext() throws NoSuchAlgorithmException, KeyManagementException
    {
        // Throws NoSuchAlgorithmException if no installed provider supports the protocol in the
        // static field.
        SSLContext ctx = SSLContext.getInstance(protocol);
        // The empty KeyManager array means no local certificate is available to present.
        ctx.init(
            new KeyManager[0],
            new TrustManager[] {
                new NullTrustManager()
            },
            new SecureRandom());
        return ctx;
    }

    private final SSLSocketFactory impl;
    private static final String protocol;
    static {
        protocol = unmaskString(maskChars(""));
    }

    private static char[] maskChars(String rhs)
    {
        char[] _chars = rhs.toCharArray();
        if(_chars.length == 1)
            _chars[0] ^= 0x32;
        return _chars;
    }

    /**
     * XORs each char in place with a key picked by index mod 5, e.g. index 1 uses 0x1e; the result
     * is interned.
     */
    private static String unmaskString(char[] rhs)
    {
        char[] _chars = rhs;
        for (int i = 0, _length = rhs.length; i < _length; i++) {
            switch (i % 5)
            {
                case 0:
                    _chars[i] ^= 0x3c;
                    break;
                case 1:
                    _chars[i] ^= 0x1e;
                    break;
                case 2:
                    _chars[i] ^= 0x2f;
                    break;
                case 3:
                    _chars[i] ^= 0x32;
                    break;

                default:
                    _chars[i] ^= 0x32;
            }
        }
        return new String(_chars).intern();
    }
}
