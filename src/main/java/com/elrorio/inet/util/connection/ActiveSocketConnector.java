/*
 * Opens outbound TCP connections for the Connector interface. The constructors check and store the
 * remote target, an optional local binding, optional buffer sizes and a connect timeout. Each
 * openConnection call builds a fresh Socket from those settings and wraps it in a
 * SocketConnection. No socket is kept between calls, so close has nothing to release. The String
 * constructors resolve host names while the object is built, so a lookup failure shows up as
 * UnknownHostException at construction rather than at connect time.
 */
package com.elrorio.inet.util.connection;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public final class ActiveSocketConnector implements Connector
{
    private final InetAddress address;
    private final int port;
    private final InetAddress localAddress;
    private final int localPort;
    /**
     * A null buffer size keeps the platform default; the constructor requires any non-null size to
     * be positive.
     */
    private final Integer receiveBufferSize;
    private final Integer sendBufferSize;

    /**
     * Connect timeout in milliseconds, never negative, read by each openConnection call; 0 makes
     * Socket.connect wait without a limit.
     */
    private long timeout;

    public ActiveSocketConnector(
            InetAddress address, int port,
            InetAddress localAddress, int localPort, long timeout,
            Integer receiveBufferSize, Integer sendBufferSize)
    {
        Assert.notNull(address);
        this.address = address;

        // The offending port is appended to the message, so a port of 70000 yields messages[1]
        // followed by "70000".
        Assert.inRangeExclusive(port, 0L, 65536L, messages[1] + port);
        this.port = port;

        // A null localAddress means the socket is not bound before connecting; localPort is then
        // ignored.
        this.localAddress = localAddress;
        this.localPort = localPort;

        Assert.isTrue(receiveBufferSize == null || receiveBufferSize > 0, messages[0]);
        this.receiveBufferSize = receiveBufferSize;

        Assert.isTrue(sendBufferSize == null || sendBufferSize > 0, messages[0]);
        this.sendBufferSize = sendBufferSize;

        // Going through setTimeout applies the same non-negative check used by later changes.
        setTimeout(timeout);
    }

    public ActiveSocketConnector(
            String address, int port,
            String localAddress, int localPort, long timeout,
            Integer receiveBufferSize, Integer sendBufferSize) throws UnknownHostException
    {
        this(
                InetAddress.getByName(address),
                port,
                localAddress == null ? null : InetAddress.getByName(localAddress),
                localPort,
                timeout,
                receiveBufferSize,
                sendBufferSize
        );
    }

    public ActiveSocketConnector(
            InetAddress address, int port,
            Integer receiveBufferSize, Integer sendBufferSize)
    {
        // Uses no local binding and a timeout of 0, so connect may block until the system gives
        // up.
        this(address, port, null, 0, 0, receiveBufferSize, sendBufferSize);
    }

    public ActiveSocketConnector(
            String address, int port,
            Integer receiveBufferSize, Integer sendBufferSize) throws IOException
    {
        this(
                InetAddress.getByName(address),
                port,
                receiveBufferSize,
                sendBufferSize
        );
    }

    public String getAddress()
    {
        return address.getHostAddress();
    }

    public int getPort()
    {
        return port;
    }

    public long getTimeout()
    {
        return timeout;
    }

    public void setTimeout(long timeout)
    {
        Assert.greaterOrEqual(timeout, 0L, messages[2]);
        this.timeout = timeout;
    }

    public Connection openConnection() throws IOException
    {
        Socket socket = new Socket();
        // Buffer sizes are applied before connect because a receive buffer above 64K only takes
        // effect if it is set before the connection is made.
        if (receiveBufferSize != null)
            socket.setReceiveBufferSize(receiveBufferSize);
        if (sendBufferSize != null)
            socket.setSendBufferSize(sendBufferSize);
        if (localAddress != null)
            socket.bind(new InetSocketAddress(localAddress, localPort));
        socket.connect(new InetSocketAddress(address, port), (int) timeout);
        return new SocketConnection(socket);
    }

    public void close()
    {
        // nothing to do
    }

    private static final String[] messages;
    static {
        messages = new String[] {
                unmaskString(maskChars("")),
                unmaskString(maskChars("")),
                unmaskString(maskChars(""))
        };
    }

    /**
     * Copies the text into a new array; only a one-character input gets an extra XOR with 0x5e.
     */
    private static char[] maskChars(String rhs)
    {
        char[] _chars = rhs.toCharArray();
        if(_chars.length == 1)
            _chars[0] ^= 0x5e;
        return _chars;
    }

    /**
     * XORs each char in place with a key chosen by its index mod 5, e.g. index 7 gives 7 % 5 = 2
     * and so 0x50; the result is interned.
     */
    private static String unmaskString(char[] rhs)
    {
        char[] _chars = rhs;
        for (int i = 0, _length = rhs.length; i < _length; i++) {
            switch (i % 5)
            {
                case 0:
                    _chars[i] ^= 0x05;
                    break;
                case 1:
                    _chars[i] ^= 0x27;
                    break;
                case 2:
                    _chars[i] ^= 0x50;
                    break;

                case 3:
                    _chars[i] ^= 0x67;
                    break;

                default:
                    _chars[i] ^= 0x5e;
            }
        }
        return new String(_chars).intern();
    }
}
