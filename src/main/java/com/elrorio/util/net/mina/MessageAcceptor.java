/*
 * Server-side message connector: start binds the IoAcceptor to the configured address with this
 * object as the handler. Each opened session is wrapped by the inherited ConnectionManager logic
 * and then handed to the listener. The object also registers as a service listener, so it learns
 * the address that was actually bound, which getBindedAddress and toString report. start must come
 * before any session opens, because sessionOpened uses the stored listener.
 */
package com.elrorio.util.net.mina;

import com.elrorio.util.Assert;
import com.elrorio.util.net.AsyncMessageConnection;
import com.elrorio.util.net.ConnectorException;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.net.connectors.AsyncMessageAsyncConnector;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.mina.common.IoAcceptor;
import org.apache.mina.common.IoHandler;
import org.apache.mina.common.IoService;
import org.apache.mina.common.IoServiceConfig;
import org.apache.mina.common.IoServiceListener;
import org.apache.mina.common.IoSession;

public class MessageAcceptor extends ConnectionManager implements AsyncMessageAsyncConnector, IoServiceListener {

    private final IoAcceptor acceptor;
    /**
     * The requested bind address; bindedAddress holds the address the acceptor actually reports.
     */
    private final TransportAddress address;
    private final Logger logger;
    private AsyncMessageAsyncConnector.Listener listener;
    /**
     * Stays null until serviceActivated runs after a successful bind.
     */
    private TransportAddress bindedAddress;

    public MessageAcceptor(IoAcceptor acceptor, TransportAddress address, ConnectionFactory factory) {
        super(factory);
        Assert.notNull(acceptor);
        this.acceptor = acceptor;
        // Registering here makes serviceActivated and serviceDeactivated fire for binds made by
        // start.
        this.acceptor.addListener(this);
        Assert.notNull(address);
        this.address = address;
        this.logger = Logger.getLogger(messages[0]);
    }

    public synchronized void start(AsyncMessageAsyncConnector.Listener listener) throws ConnectorException {
        Assert.notNull(listener);
        // Set before binding because sessionOpened uses it as soon as a client connects.
        this.listener = listener;
        try {
            acceptor.bind(address.asSocketAddress(), this);
        } catch (Exception e) {
            ConnectorException ce = new ConnectorException(e);
            // The listener is told of the failure first, and then the same exception is thrown to
            // the caller.
            listener.onError(this, ce);
            throw ce;
        }
    }

    public synchronized void stop() {
        // Whether open sessions survive depends on the acceptor's disconnect-on-unbind setting,
        // which IoAcceptorFactory turns off.
        acceptor.unbindAll();
    }

    public TransportAddress getBindedAddress() {
        return bindedAddress;
    }

    public void serviceActivated(IoService service, SocketAddress address, IoHandler handler, IoServiceConfig config) {
        // Uses the address MINA reports, which can differ from the requested one, for example when
        // port 0 is replaced by an assigned port.
        bindedAddress = new TransportAddress((InetSocketAddress) address);
        logger.log(Level.INFO, messages[4] + bindedAddress);
    }

    public void serviceDeactivated(IoService service, SocketAddress address, IoHandler handler, IoServiceConfig config) {
        logger.log(Level.INFO, messages[1] + bindedAddress);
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

    public String toString() {
        String[] str = messages;
        return str[2] + address +
                str[3] + bindedAddress +
                "";
    }

    /**
     * Text pieces used for the logger name, log lines and toString, built once in the static
     * initializer.
     */
    private static final String[] messages;

    private static char[] scrambleChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\\';
        }
        return chars;
    }

    private static String unscrambleString(char str[]) {
        char chars[] = str;
        int len = str.length;
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= '\25';
                    break;
                case 1:
                    str[i] ^= 'a';
                    break;
                case 2:
                    str[i] ^= '_';
                    break;
                case 3:
                    str[i] ^= '%';
                    break;
                default:
                    str[i] ^= '\\';
            }
        }
        return (new String(chars)).intern();
    }

    static {
        String str1[] = new String[5];
        str1[0] = unscrambleString(scrambleChars(""));
        str1[1] = unscrambleString(scrambleChars(""));
        str1[2] = unscrambleString(scrambleChars(""));
        str1[3] = unscrambleString(scrambleChars(""));
        str1[4] = unscrambleString(scrambleChars(""));
        String temp[] = str1;
        messages = temp;
    }
}
