/*
 * Publishes a domain-level event for each command a connection receives and each reply it sends,
 * tagged with both socket endpoints and the login of the account attached to the connection. When
 * a session source is announced, handle(SourceEvent) registers this same instance on that session
 * for two listener types, whose classes are loaded by name once and cached in static fields. The
 * session then calls handle(TargetEvent), which fires CommandReceivedEvent, and
 * handle(SessionEvent), which fires ReplySentEvent. The only per-instance state is the immutable
 * domain config, so one handler can be bound to many sessions.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.BlockEventHandler;
import com.elrorio.inet.CommandEventHandler2;
import com.elrorio.inet.Connection2;
import com.elrorio.inet.SessionEvent;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.TargetEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.CommandReceivedEvent;
import com.elrorio.inet.mft.transport.events.ReplySentEvent;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

public class CommandEventHandler
implements CommandEventHandler2,
BlockEventHandler,
SessionEventHandler {
    /**
     * Domain passed into every event fired here; the constructor rejects null, so it is always
     * set.
     */
    private final Domain config;
    /**
     * Lazily filled caches for the two listener classes bound in handle(SourceEvent); both stay
     * null until the first session is seen.
     */
    static Class firstBoundClass;
    static Class secondBoundClass;
    private static final String[] strings;

    public CommandEventHandler(Domain aConfig) {
        Assert.notNull(aConfig);
        this.config = aConfig;
    }

    /**
     * Binds this one instance twice on the session, once per listener type; the class cache is
     * filled on the first call and reused after that.
     */
    public void handle(SourceEvent anEvent) {
        Session source = anEvent.getSource();
        source.bind(firstBoundClass == null ? (CommandEventHandler.firstBoundClass = CommandEventHandler.loadClass(strings[0])) : firstBoundClass, this);
        source.bind(secondBoundClass == null ? (CommandEventHandler.secondBoundClass = CommandEventHandler.loadClass(strings[1])) : secondBoundClass, this);
    }

    public void handle(SessionEvent anEvent) {
        Connection2 connection = anEvent.getSource();
        Connection transport = connection.getConnection();
        // The login comes from resolveLogin and may be null when the connection carries no account
        // option; the event fires either way.
        new ReplySentEvent(this.config, transport.getLocalAddress(), transport.getLocalPort(), transport.getRemoteAddress(), transport.getRemotePort(), this.resolveLogin(connection), anEvent.getOwner()).fire();
    }

    public void handle(TargetEvent anEvent) {
        Connection2 connection = anEvent.getSource();
        Connection transport = connection.getConnection();
        new CommandReceivedEvent(this.config, transport.getLocalAddress(), transport.getLocalPort(), transport.getRemoteAddress(), transport.getRemotePort(), this.resolveLogin(connection), anEvent.getTarget()).fire();
    }

    /**
     * Reads the account stored as a connection option under the key at strings[2]; when none is
     * set it returns null instead of failing.
     */
    private String resolveLogin(Connection2 aConnection) {
        Account account = (Account) aConnection.getOption(strings[2]);
        return (account != null ? account.getLogin() : null);
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the cause kept, so a missing
     * listener class surfaces as an Error from handle(SourceEvent), not as a checked exception.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-character input is changed here, by XOR with the same value decrypt uses at every
     * fifth position; input of any other length passes through as is.
     */
    private static char[] prepareKey(String aString) {
        char[] data = aString.toCharArray();
        if (data.length == 1) {
            data[0] = (char)(data[0] ^ 45);
        }
        return (data);
    }

    // Decodes an obfuscated string constant.
    private static String decrypt(char[] data) {
        // Each char is XORed in place with one of five keys picked by its index modulo 5; the
        // result is interned, so equal constants share one String instance.
        int len = data.length;
        int i = 0;
        while (len > i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 45;
                    break;
            }
            data[i] = (char)(data[i] ^ key);
            ++i;
            len = data.length;
        }
        return (new String(data).intern());
    }

    static {
        // Filled in the class initializer, so the two listener class names and the option key at
        // indexes 0 to 2 exist before any constructor or handler reads them.
        strings = new String[]{CommandEventHandler.decrypt(CommandEventHandler.prepareKey("")), CommandEventHandler.decrypt(CommandEventHandler.prepareKey("")), CommandEventHandler.decrypt(CommandEventHandler.prepareKey(""))};
    }
}
