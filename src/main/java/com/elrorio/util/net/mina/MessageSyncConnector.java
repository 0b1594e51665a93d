/*
 * Opens client connections through a MINA IoConnector, passing itself as the session handler so
 * session events reach the ConnectionManager methods it inherits. connect() blocks until the
 * attempt finishes, then returns the connection findConnection holds for the new session. As a
 * service listener it only logs activations.
 */
package com.elrorio.util.net.mina;

import com.elrorio.util.Assert;
import com.elrorio.util.net.AsyncMessageConnection;
import com.elrorio.util.net.ConnectionDescriptor;
import com.elrorio.util.net.ConnectorException;
import com.elrorio.util.net.connectors.AsyncMessageSyncConnector;

import java.net.SocketAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.mina.common.IoConnector;
import org.apache.mina.common.IoFuture;
import org.apache.mina.common.IoHandler;
import org.apache.mina.common.IoService;
import org.apache.mina.common.IoServiceConfig;
import org.apache.mina.common.IoServiceListener;
import org.apache.mina.common.IoSession;

public class MessageSyncConnector extends ConnectionManager implements AsyncMessageSyncConnector, IoServiceListener {
    private final IoConnector connector;
    private final ConnectionDescriptor descriptor;
    private final Logger logger;
    /**
     * Built once at class load. Index 2 names the logger, index 1 prefixes the activation log line
     * and index 0 prefixes toString().
     */
    private static final String[] messages = new String[]{decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars(""))};

    public MessageSyncConnector(IoConnector connector, ConnectionDescriptor descriptor, ConnectionFactory factory) {
        super(factory);
        Assert.notNull(connector);
        this.connector = connector;
        // Registered before any connect, so the first activation is logged.
        this.connector.addListener(this);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        logger = Logger.getLogger(messages[2]);
    }

    /**
     * Synchronized, so callers connect one at a time. join() has no timeout, and any exception in
     * the block becomes a ConnectorException, including a failed lookup or a connection of another
     * type failing the cast.
     */
    public synchronized AsyncMessageConnection connect() throws ConnectorException {
        try {
            IoFuture future = connector.connect(descriptor.getRemoteAddress().asSocketAddress(),
                    descriptor.getLocalAddress().asSocketAddress(), this);
            future.join();
            return (AsyncMessageConnection) findConnection(future.getSession());
        } catch (Exception e) {
            throw new ConnectorException(e);
        }
    }

    public void serviceActivated(IoService service, SocketAddress address, IoHandler handler, IoServiceConfig config) {
        logger.log(Level.INFO, new StringBuffer().append(messages[1]).append(address).toString());
    }

    /**
     * The remaining service and session events need no action here.
     */
    public void serviceDeactivated(IoService service, SocketAddress address, IoHandler handler, IoServiceConfig config) {
    }

    public void sessionCreated(IoSession session) {
    }

    public void sessionDestroyed(IoSession session) {
    }

    public String toString() {
        return new StringBuffer().append(messages[0]).append(descriptor).append("").toString();
    }

    private static char[] encodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x15;
        }
        return chars;
    }

    /**
     * XORs each char in place with a mask chosen by its index mod 5 and returns the interned
     * string.
     */
    private static String decodeString(char[] input) {
        int length = input.length;
        char[] result = input;
        for (int i = 0; (length = length) > i; i++) {
            char[] target = result;
            int index = i;
            char current = target[index];
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 119;
                    break;

                case 1:
                    mask = 122;
                    break;

                case 2:
                    mask = 114;
                    break;

                case 3:
                    mask = 73;
                    break;

                default:
                    mask = 21;
                    break;
            }
            target[index] = (char) (current ^ mask);
        }
        return new String(result).intern();
    }
}
