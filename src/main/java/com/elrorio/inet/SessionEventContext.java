/*
 * Per-connection event context that binds itself as handler for seven event types and keeps an
 * account, a group and a file system in the connection's options. onRequest is the main path: it
 * announces the source, installs a shared default option, receives an IndexedCommand from the
 * transport, announces the target, and then dispatches ConnectionEvents with falling indexes until
 * one is handled. A failure anywhere on that path is logged and closes the connection. The get
 * handlers fill an event only when the option is present, while the set handlers store the value
 * and mark the event handled.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountEvent;
import com.elrorio.inet.vfs.AccountHandler;
import com.elrorio.inet.vfs.ClosedHandler;
import com.elrorio.inet.vfs.FileSystemEvent;
import com.elrorio.inet.vfs.FileSystemEventHandler;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.GroupEvent;
import com.elrorio.inet.vfs.GroupEvent2;
import com.elrorio.inet.vfs.GroupEventHandler;
import com.elrorio.inet.vfs.GroupHandler;
import com.elrorio.inet.vfs.GroupListener;
import com.elrorio.inet.vfs.HandledAccountEvent;
import com.elrorio.inet.vfs.SessionEvent;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SessionEventContext extends CommonEventContext implements ConnectHandler,
        RequestEventHandler, AccountHandler, GroupListener,
        GroupHandler, GroupEventHandler, ClosedHandler, FileSystemEventHandler {


    /**
     * A single instance shared by all connections; onRequest stores it under its own type code.
     */
    protected static final IntSerializer defaultOptions
            = new IntSerializer();


    /**
     * Option keys under which the account, group and file system live on each connection; each get
     * handler reads the key that its matching set handler writes.
     */
    private static final String ACCOUNT_OPTION_KEY = decryptString(encodeChars(""));
    private static final String GROUP_OPTION_KEY = decryptString(encodeChars(""));
    private static final String SERVICE_OPTION_KEY = decryptString(encodeChars(""));


    /**
     * Transport used to receive the command for each request.
     */
    protected final MessageTransport registry = new MessageTransport();

    protected final Logger logger = Logger.getLogger(strings[0]);

    public SessionEventContext() {
    }

    /**
     * Always returns true once the handlers are bound.
     */
    public boolean initialize(Session connection) {
        bindHandlers(connection);
        return true;
    }

    /**
     * The request is marked handled only when receiving and dispatching both succeed. Any
     * exception instead logs a warning and closes the connection, which leaves the event
     * unhandled.
     */
    public void onRequest(RequestEvent requestEvent) {
        Session connection = requestEvent.getConnection();
        new SourceEvent(this, connection).dispatch();
        // The key is the serializer's type code boxed as an Integer, and the same shared instance
        // is placed on every connection.
        connection.setOption(new Integer(SessionEventContext.defaultOptions.getTypeCode()), defaultOptions);

        try {
            IndexedCommand message = (IndexedCommand) registry.receiveMessage(connection);
            new TargetEvent(connection, message).dispatch();

            runWithRetry(connection, message);
            requestEvent.setHandled();
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, strings[8], ex);
            connection.close();
        }
    }

    /**
     * Leaves the event untouched when no account has been stored, so other handlers can still
     * supply one.
     */
    public void onGetAccount(AccountEvent accountEvent) {
        Account account = (Account) accountEvent.getContext().getOption(ACCOUNT_OPTION_KEY);
        if (account != null) {
            accountEvent.setAccount(account);
        }
    }

    /**
     * Overwrites any account stored earlier on this connection.
     */
    public void onSetAccount(HandledAccountEvent accountEvent) {
        accountEvent.getContext().setOption(ACCOUNT_OPTION_KEY, accountEvent.getAccount());
        accountEvent.setHandled();
    }

    /**
     * Like onGetAccount, sets the group only when one was stored under GROUP_OPTION_KEY.
     */
    public void onGetGroup(GroupEvent groupEvent) {
        Group group = (Group) groupEvent.getContext().getOption(GROUP_OPTION_KEY);
        if (group != null) {
            groupEvent.setGroup(group);
        }
    }

    public void onSetGroup(GroupEvent2 groupEvent) {
        groupEvent.getContext().setOption(GROUP_OPTION_KEY, groupEvent.getGroup());
        groupEvent.setHandled();
    }

    /**
     * Sets the session only when a file system was stored by onFileSystemEvent on this connection.
     */
    public void onSession(SessionEvent sessionEvent) {
        VirtualFileSystem session = (VirtualFileSystem)
                sessionEvent.getContext().getOption(SERVICE_OPTION_KEY);
        if (session != null) {
            sessionEvent.setSession(session);
        }
    }

    public void onFileSystemEvent(FileSystemEvent fileSystemEvent) {
        fileSystemEvent.getContext().setOption(SERVICE_OPTION_KEY, fileSystemEvent.getFileSystem());
        fileSystemEvent.setHandled();
    }

    /**
     * Each class is loaded by name on first use and kept in a static cache field, so later
     * connections skip Class.forName. This same instance is bound as the handler for all seven
     * classes.
     */
    protected void bindHandlers(Session connection) {
        connection.bind(cachedClass1 == null ? (cachedClass1 = loadClass(strings[3])) : cachedClass1, this);
        connection.bind(cachedClass2 == null ? (cachedClass2 = loadClass(strings[1])) : cachedClass2, this);
        connection.bind(cachedClass3 == null ? (cachedClass3 = loadClass(strings[5])) : cachedClass3, this);
        connection.bind(cachedClass4 == null ? (cachedClass4 = loadClass(strings[7])) : cachedClass4, this);
        connection.bind(cachedClass5 == null ? (cachedClass5 = loadClass(strings[2])) : cachedClass5, this);
        connection.bind(cachedClass6 == null ? (cachedClass6 = loadClass(strings[6])) : cachedClass6, this);
        connection.bind(cachedClass7 == null ? (cachedClass7 = loadClass(strings[4])) : cachedClass7, this);
    }

    // tries each index from the highest down until one is handled
    protected void runWithRetry(Session connection, IndexedCommand message)
            throws Exception {
        int index = message.getIndex();
        while (index > 0) {
            try {
                new ConnectionEvent(this, connection, index).dispatch();
                return;
            }
            catch (HandleException e) {
                index--;
            }
        }
        throw new Exception(strings[9]);
    }

    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError that keeps the original
     * as its cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (final ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] encodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x04);
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5 and returns the
     * interned string.
     */
    private static String decryptString(char[] chars) {
        for (int length = chars.length, i = 0; length > i; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }

    private final static String[] strings = {
            decryptString(encodeChars("")),
            decryptString(encodeChars("")),
            decryptString(encodeChars("")),
            decryptString(encodeChars("")),
            decryptString(encodeChars("")),
            decryptString(encodeChars("")),
            decryptString(encodeChars("")),
            decryptString(encodeChars("")),
            decryptString(encodeChars("")),
            decryptString(encodeChars("")),
    };

    /**
     * Filled lazily by bindHandlers; null means the class has not been loaded yet.
     */
    static Class cachedClass1;
    static Class cachedClass2;
    static Class cachedClass3;
    static Class cachedClass4;
    static Class cachedClass5;
    static Class cachedClass6;
    static Class cachedClass7;
}
