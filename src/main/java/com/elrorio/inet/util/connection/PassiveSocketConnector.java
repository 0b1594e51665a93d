/*
 * Accepts inbound TCP connections for the Connector interface. The constructor binds a
 * ServerSocket straight away, and each openConnection blocks in accept and wraps the accepted
 * socket in a SocketConnection. The listening socket is held from construction, so the port stays
 * taken until close or finalize runs. Closing it also makes a blocked accept throw.
 */
package com.elrorio.inet.util.connection;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public final class PassiveSocketConnector implements Connector
{
    /**
     * Length of the queue for pending connections that accept has not yet taken.
     */
    private static final int BACK_LOG = 5;
    private final ServerSocket server;
    private final Integer sendBufferSize;

    public PassiveSocketConnector(InetAddress address, int port, Integer receiveBufferSize, Integer sendBufferSize) throws IOException
    {
        Assert.isTrue(sendBufferSize == null || sendBufferSize > 0, message);
        this.sendBufferSize = sendBufferSize;
        server = new ServerSocket();
        // Set on the server socket before bind so accepted sockets inherit it; sizes above 64K
        // only take effect when set before bind.
        if (receiveBufferSize != null)
            server.setReceiveBufferSize(receiveBufferSize);
        // SO_REUSEADDR must be set before bind; it allows binding a port that still has
        // connections in TIME_WAIT.
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, port), BACK_LOG);
    }

    public PassiveSocketConnector(String address, int port, Integer receiveBufferSize, Integer sendBufferSize) throws IOException
    {
        this(
                InetAddress.getByName(address),
                port,
                receiveBufferSize, sendBufferSize
        );
    }

    public String getAddress()
    {
        return server.getInetAddress().getHostAddress();
    }

    public int getPort()
    {
        // Reports the port actually bound, so a connector created with port 0 returns the port the
        // system chose.
        return server.getLocalPort();
    }

    /**
     * The accept timeout in milliseconds; 0 waits forever, and once it runs out accept throws
     * SocketTimeoutException.
     */
    public long getTimeout() throws IOException
    {
        return server.getSoTimeout();
    }

    public void setTimeout(long timeout) throws IOException
    {
        server.setSoTimeout((int) timeout);
    }

    public Connection openConnection() throws IOException
    {
        Socket socket = server.accept();
        // The send buffer is set on each accepted socket because ServerSocket has no send buffer
        // option.
        if (sendBufferSize != null)
            socket.setSendBufferSize(sendBufferSize);
        return new SocketConnection(socket);
    }

    /**
     * Exceptions are dropped so close can be called more than once, for example from cancel,
     * onDone and finalize.
     */
    public void close()
    {
        try
        {
            server.close();
        }
        catch (Exception e)
        {
            // no op
        }
    }

    protected void finalize() throws Throwable
    {
        close();
        super.finalize();
    }

    private static final String message;
    static {
        message = unmaskString(maskChars(""));
    }

    private static char[] maskChars(String rhs)
    {
        char[] _chars = rhs.toCharArray();
        if(_chars.length == 1)
            _chars[0] ^= 0x58;
        return _chars;
    }

    private static String unmaskString(char[] rhs)
    {
        char[] _chars = rhs;
        for (int i = 0, _length = rhs.length; i < _length; i++) {
            switch (i % 5)
            {
                case 0:
                    _chars[i] ^= 0x03;
                    break;
                case 1:
                    _chars[i] ^= 0x2B;
                    break;
                case 2:
                    _chars[i] ^= 0x58;
                    break;

                case 3:
                    _chars[i] ^= 0x19;
                    break;

                default:
                    _chars[i] ^= 0x58;
            }
        }
        return new String(_chars).intern();
    }
}
