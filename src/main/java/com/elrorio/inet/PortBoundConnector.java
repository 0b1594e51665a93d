/*
 * Wraps either an active (outgoing) or a passive (listening) socket connector and ties its
 * lifetime to a session. The constructor binds this object to the session, so a HandleEvent for
 * that session closes it. close shuts the connector, returns any port taken from a PortRange and
 * unbinds. Timeouts and the address are delegated to the wrapped connector, and every opened
 * connection gets the connector's current timeout.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.PortRange;
import com.elrorio.inet.util.connection.ActiveSocketConnector;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.InetAddress;

public class PortBoundConnector implements Connector, SessionEventHandler4
{

    public static PortBoundConnector createActive(Session session, String host, int port,
                                                  Integer connectTimeout, Integer readTimeout)
        throws IOException
    {
        // The host name is resolved here, so an unknown name fails with an UnknownHostException
        // before any connector is built.
        return createActive(session, InetAddress.getByName(host), port, connectTimeout, readTimeout);
    }

    public static PortBoundConnector createActive(Session session, byte[] host, int port,
                                                  Integer connectTimeout, Integer readTimeout)
        throws IOException
    {
        // InetAddress.getByAddress accepts only 4-byte or 16-byte arrays and throws
        // UnknownHostException for any other length.
        return createActive(session, InetAddress.getByAddress(host), port, connectTimeout, readTimeout);
    }

    public static PortBoundConnector createActive(Session session, InetAddress host, int port,
                                                  Integer connectTimeout, Integer readTimeout)
        throws IOException
    {
        // The local address of the session's control connection is passed on, so the new socket
        // uses the same local interface as the session.
        ActiveSocketConnector connector = new ActiveSocketConnector(host, port,
                                                                    InetAddress.getByName(session.getConnection().getLocalAddress()),
                                                                    0, 0L, connectTimeout, readTimeout);
        return new PortBoundConnector(session, connector, null);
    }

    public static PortBoundConnector createPassive(Session session, String host, PortRange portRange,
                                              Integer connectTimeout, Integer readTimeout)
        throws IOException, com.elrorio.inet.util.PortRange.AllocationException
    {
        // With no range, port 0 is passed and nothing is reserved. With a range, the allocated
        // port must later be released, which close does.
        int port = portRange != null ? portRange.allocatePort() : 0;
        PassiveSocketConnector connector = new PassiveSocketConnector(host, port, connectTimeout, readTimeout);
        return new PortBoundConnector(session, connector, portRange);
    }

    private PortBoundConnector(Session session, Connector connector, PortRange portRange)
    {
        Assert.notNull(session);
        this.session = session;
        Assert.notNull(connector);
        this.connector = connector;
        this.portRange = portRange;
        // Binding here is what makes handle receive session events; close removes the same
        // binding.
        session.bind(bindingClass == null ? (bindingClass = classForName(className)) : bindingClass, this);
    }

    public boolean isPassive()
    {
        return connector instanceof PassiveSocketConnector;
    }

    public String getAddress()
    {
        return connector.getAddress();
    }

    public int getPort()
    {
        return connector.getPort();
    }

    public long getTimeout()
        throws IOException
    {
        return connector.getTimeout();
    }

    public void setTimeout(long timeout)
        throws IOException
    {
        connector.setTimeout(timeout);
    }

    public Connection openConnection()
        throws IOException
    {
        Connection connection = connector.openConnection();
        // The connector's timeout is copied onto each new connection, so a later setTimeout
        // affects only connections opened after it.
        connection.setTimeout(connector.getTimeout());
        return connection;
    }

    public void handle(HandleEvent event)
    {
        // Events from other sessions bound to the same class are ignored.
        if(session != event.getSession())
            return;
        close();
    }

    public void close()
    {
        // The port is read before the connector is closed so that the same number is handed back
        // to the range.
        int port = connector.getPort();
        connector.close();
        // Only passive connectors created from a range hold a reserved port; active ones have a
        // null range.
        if(portRange != null)
            portRange.releasePort(port);
        session.unbind(bindingClass == null ? (bindingClass = classForName(className)) : bindingClass, this);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is changed, XORed with 0x2c.
            chars[0] ^= 0x2c;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant.
    private static String xorDecode(char[] arr) {
        int len = arr.length;
        for (int i = 0; i < len; i++) {
            arr[i] = (char) (arr[i] ^ switch (i % 5) {
                case 0 ->
                        'q';
                case 1 ->
                        '%';
                case 2 ->
                        '\u001f';
                case 3 ->
                        ']';
                default ->
                        ',';
            });
        }
        return new String(arr).intern();
    }

    private final Session session;
    private final Connector connector;
    /**
     * This is null unless createPassive was given a range.
     */
    private final PortRange portRange;
    static Class bindingClass;
    private static final String className = xorDecode(toXorChars(""));
}
