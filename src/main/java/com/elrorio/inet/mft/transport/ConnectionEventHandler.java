/*
 * Announces user connect and disconnect events at the domain level, each carrying the local and
 * remote address and port of the underlying connection. handle(SourceEvent) binds this one
 * instance on each new session for two listener types, resolving their classes by name once and
 * caching them statically. The session then calls onTransfer, which fires UserConnectEvent, and
 * handle(HandleEvent), which fires UserDisconnectEvent. No account or login is attached to either
 * event; the domain config is the only per-instance state.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.CommandEventHandler2;
import com.elrorio.inet.Connection2;
import com.elrorio.inet.HandleEvent;
import com.elrorio.inet.SessionEvent2;
import com.elrorio.inet.SessionEventHandler4;
import com.elrorio.inet.Session;
import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.TransferEventHandler4;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.util.Assert;

public class ConnectionEventHandler
implements CommandEventHandler2,
TransferEventHandler4,
SessionEventHandler4 {
    /**
     * Domain attached to each connect and disconnect event; never null after construction.
     */
    private final Domain config;
    /**
     * Lazily filled caches for the two bound listener classes; firstBoundClass holds the class
     * named at strings[1] and secondBoundClass the one at strings[0].
     */
    static Class firstBoundClass;
    static Class secondBoundClass;
    private static final String[] strings;

    public ConnectionEventHandler(Domain aConfig) {
        Assert.notNull(aConfig);
        this.config = aConfig;
    }

    /**
     * Binds in index order 1 then 0; keep each cache field paired with its index when adding
     * listener types.
     */
    public void handle(SourceEvent anEvent) {
        Session source = anEvent.getSource();
        source.bind(firstBoundClass == null ? (ConnectionEventHandler.firstBoundClass = ConnectionEventHandler.loadClass(strings[1])) : firstBoundClass, this);
        source.bind(secondBoundClass == null ? (ConnectionEventHandler.secondBoundClass = ConnectionEventHandler.loadClass(strings[0])) : secondBoundClass, this);
    }

    public void onTransfer(SessionEvent2 anEvent) {
        Connection2 connection = anEvent.getSource();
        // Endpoint data only, read straight from the transport of the connection; this event needs
        // no lookup of an account option.
        new UserConnectEvent(this.config, connection.getConnection().getLocalAddress(), connection.getConnection().getLocalPort(), connection.getConnection().getRemoteAddress(), connection.getConnection().getRemotePort()).fire();
    }

    public void handle(HandleEvent anEvent) {
        Connection2 connection = anEvent.getSource();
        new UserDisconnectEvent(this.config, connection.getConnection().getLocalAddress(), connection.getConnection().getLocalPort(), connection.getConnection().getRemoteAddress(), connection.getConnection().getRemotePort()).fire();
    }

    /**
     * Gives the same result as Object.hashCode, and equals is not overridden, so handlers compare
     * by identity.
     */
    public int hashCode() {
        return (super.hashCode());
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError with the cause kept, so binding fails
     * with an Error if a listener class is absent.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Alters only a one-character input, by XOR with the value decrypt uses at positions 4, 9 and
     * so on; input of any other length is returned unchanged.
     */
    private static char[] prepareKey(String aString) {
        char[] data = aString.toCharArray();
        if (data.length == 1) {
            data[0] = (char)(data[0] ^ 34);
        }
        return (data);
    }

    // Decodes an obfuscated string constant.
    private static String decrypt(char[] data) {
        // XORs each char in place with one of five keys picked by index modulo 5, then interns the
        // result.
        int len = data.length;
        int i = 0;
        while (len > i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 34;
                    break;
            }
            data[i] = (char)(data[i] ^ key);
            ++i;
            len = data.length;
        }
        return (new String(data).intern());
    }

    static {
        // Runs at class initialization, before handle(SourceEvent) can index into strings.
        strings = new String[]{ConnectionEventHandler.decrypt(ConnectionEventHandler.prepareKey("")), ConnectionEventHandler.decrypt(ConnectionEventHandler.prepareKey(""))};
    }
}
