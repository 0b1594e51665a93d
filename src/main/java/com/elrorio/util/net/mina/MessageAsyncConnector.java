/*
 * Client-side message connector: start opens one outbound connection from the descriptor's local
 * address to its remote address. This object serves as both the session handler and the future
 * listener. A successful connect goes through the inherited ConnectionManager sessionOpened and
 * reaches the listener as a connection. A failed connect reaches the listener from
 * operationComplete. Registering as a service listener records the address reported on activation.
 */
package com.elrorio.util.net.mina;

import com.elrorio.util.Assert;
import com.elrorio.util.net.AsyncMessageConnection;
import com.elrorio.util.net.ConnectionDescriptor;
import com.elrorio.util.net.ConnectorException;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.net.connectors.AsyncMessageAsyncConnector;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.mina.common.IoConnector;
import org.apache.mina.common.IoFuture;
import org.apache.mina.common.IoFutureListener;
import org.apache.mina.common.IoHandler;
import org.apache.mina.common.IoService;
import org.apache.mina.common.IoServiceConfig;
import org.apache.mina.common.IoServiceListener;
import org.apache.mina.common.IoSession;

public class MessageAsyncConnector extends ConnectionManager implements AsyncMessageAsyncConnector, IoServiceListener, IoFutureListener {

    private final IoConnector connector;
    /**
     * Supplies both the remote address to connect to and the local address to bind from.
     */
    private final ConnectionDescriptor descriptor;
    private final Logger logger;
    private AsyncMessageAsyncConnector.Listener listener;
    /**
     * Stays null until serviceActivated runs.
     */
    private TransportAddress bindedAddress;

    public MessageAsyncConnector(IoConnector connector,
                                 ConnectionDescriptor descriptor,
                                 ConnectionFactory factory) {
        super(factory);
        Assert.notNull(connector);
        this.connector = connector;
        // Registering here makes serviceActivated fire for the connection opened by start.
        this.connector.addListener(this);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        this.logger = Logger.getLogger(messages[2]);
    }

    public void start(AsyncMessageAsyncConnector.Listener listener) throws ConnectorException {
        Assert.notNull(listener);
        // Set before connecting because sessionOpened and operationComplete both use it.
        this.listener = listener;
        try {
            IoFuture future = connector.connect(descriptor.getRemoteAddress().asSocketAddress(),
                    descriptor.getLocalAddress().asSocketAddress(),
                    this);
            // The future reports failures that happen after connect returns; the catch block
            // covers only failures thrown at once.
            future.addListener(this);
        } catch (Exception e) {
            // The listener and the caller get separate ConnectorException objects that wrap the
            // same cause.
            listener.onError(this, new ConnectorException(e));
            throw new ConnectorException(e);
        }
    }

    public void stop() {

    }

    public TransportAddress getBindedAddress() {
        return bindedAddress;
    }

    public void serviceActivated(IoService service, SocketAddress address, IoHandler handler, IoServiceConfig config) {
        // Records the address MINA passes when the service activates.
        bindedAddress = new TransportAddress((InetSocketAddress) address);
        logger.log(Level.INFO, messages[3] + bindedAddress);
    }

    public void serviceDeactivated(IoService service, SocketAddress address, IoHandler handler, IoServiceConfig config) {

    }

    public void sessionCreated(IoSession session) {

    }

    public void sessionDestroyed(IoSession session) {

    }

    public void sessionOpened(IoSession session) throws Exception {
        // The superclass stores the connection first, so findConnection returns it; the cast
        // requires the factory to build AsyncMessageConnection instances.
        super.sessionOpened(session);
        listener.onConnection(this, (AsyncMessageConnection) findConnection(session));
    }

    public void operationComplete(IoFuture future) {
        try {
            // Called only for its exception: a failed connect throws here and is reported to the
            // listener. On success the session is ignored, because sessionOpened has already
            // delivered it.
            future.getSession();
        } catch (Exception e) {
            listener.onError(this, new ConnectorException(e));
        }
    }

    public String toString() {
        String[] str = messages;
        // Combines the descriptor and the bound address with text pieces from messages.
        return str[1] + descriptor +
                str[0] + bindedAddress +
                "";
    }

    /**
     * Text pieces used for the logger name, the activation log line and toString, built once in
     * the static initializer.
     */
    private static final String messages[];

    private static char[] scrambleChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1d;
        }
        return chars;
    }

    private static String unscrambleString(char str[]) {
        char chars[] = str;
        int len = str.length;
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= '\034';
                    break;
                case 1:
                    str[i] ^= 'e';
                    break;
                case 2:
                    str[i] ^= '\b';
                    break;
                case 3:
                    str[i] ^= 'E';
                    break;
                default:
                    str[i] ^= '\035';
            }
        }
        return (new String(chars)).intern();
    }

    static {
        String str1[] = new String[4];
        str1[0] = unscrambleString(scrambleChars(""));
        str1[1] = unscrambleString(scrambleChars(""));
        str1[2] = unscrambleString(scrambleChars(""));
        str1[3] = unscrambleString(scrambleChars(""));
        messages = str1;
    }
}
