package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Port-forwarding session bound to an address and port on the remote side.
 */
public class ServerSession {

    public static final String CLIENT_TAG;
    public static final String SERVER_TAG;
    public static final String HANDSHAKE_TAG;
    public static final int NO_PORT = 0;

    private final InetAddress address;
    private final List pending = Collections.synchronizedList(new ArrayList());
    private final SshConnectionHandler connector;

    private int port = NO_PORT;
    private volatile boolean closed = false;

    private static final String[] strings = {
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
    };

    static {
        HANDSHAKE_TAG = decodeString(toCharArray(""));
        CLIENT_TAG = decodeString(toCharArray(""));
        SERVER_TAG = decodeString(toCharArray(""));
    }

    /**
     * Constructs a new instance of type <code>ServerSession</code>.
     *
     * @param address request bind address
     * @param port    request bind port
     * @param handler handler for requesting message delivery
     * @throws IOException      when an I/O error occurs
     * @throws ChannelException when the bound port differs from the requested one
     */
    public ServerSession(InetAddress address,
                         int port,
                         SshConnectionHandler handler)
        throws IOException, ChannelException {

        Assert.notNull(address);
        Assert.notNull(handler);

        this.address = address;
        this.port = port;
        this.connector = handler;

        readResponse(connector.sendNamedRequest(CLIENT_TAG,
                                                true,
                                                buildRequest()));
    }

    private byte[] buildRequest() throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        ByteBlock.writePrefixedBytes(address.getHostAddress().getBytes(strings[0]), stream);
        UnsignedInt.writeInt(port, stream);

        return stream.toByteArray();
    }

    private void readResponse(BinaryPacket response)
        throws IOException, ChannelException {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(response.getData());
        int result = UnsignedInt.readInt(inputStream);

        // If a value was not chosen, choose it.
        if (port == NO_PORT) {
            port = result;
        } else if (port != result) {
            throw new ChannelException(new StringBuffer().append(strings[1]).append(port).toString());
        }
    }

    /**
     * @return address being bound
     */
    public InetAddress getAddress() {
        return address;
    }

    /**
     * @return port being bound
     */
    public int getPort() {
        return port;
    }

    /**
     * Blocks until a new session in this context is found. This method won't return until a session
     * has been signalled or the session's closed.
     *
     * @return forwarded session
     * @throws IOException when an I/O error occurs
     */
    public synchronized AbstractSession take() throws IOException {

        while (pending.isEmpty()
               && !isClosed()) {

            try {
                wait();
            } catch (InterruptedException ignored) { }
        }

        if (isClosed()) {
            throw new IOException(strings[2]);
        }

        return (AbstractSession)pending.remove(0);
    }

    /**
     * Wakes up threads waiting for a new session.
     *
     * @param openPacket packet received
     * @return <code>null</code>
     */
    public synchronized AbstractMessage signal(ChannelOpenPacket openPacket) {

        notifyAll();
        return null;
    }

    /**
     * Closes this port-forwarding session.
     */
    public void close() {

        if (isClosed()) {
            return;
        }

        closed = true;
        synchronized (this) {
            notifyAll();
        }

        try {
            connector.send(new GlobalRequest(SERVER_TAG,
                                             false,
                                             buildRequest()));
        } catch (Exception ignored) { }
    }

    /**
     * @return <code>true</code> when this tunnel is closed
     *
     */
    public boolean isClosed() {
        return closed;
    }

    private static char[] toCharArray(String data) {
        char[] chars = data.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\'';
        }
        return chars;
    }

    private static String decodeString(final char[] chars) {
        char[] buffer = chars;
        for (int i=0, length; ((length = chars.length) > i); i++) {
            char c = buffer[i];
            int key;
            switch (i % 5) {
                case 0: key = 'o'; break;
                case 1: key = '8'; break;
                case 2: key = '2'; break;
                case 3: key = 'N'; break;
                default: key = '\'';
            }
            buffer[i] = (char) (c ^ key);
        }
        return new String(buffer).intern();
    }

}
