/*
 * Starts each session in plain text and moves the control connection to TLS only on request.
 * Unlike the superclass, its handleConnect sets the timeout and sends the welcome without
 * wrapping. handle(NamedParameterEvent) then performs the upgrade through the inherited
 * wrapWithSsl when the parameter matches one of two table values. Data connection setup and the
 * socket factory come from TlsCommandHandler. One codec and one event binding are added on top of
 * the superclass ones.
 */
package com.elrorio.inet.session;

import com.elrorio.inet.NamedParameterEventHandler;
import com.elrorio.inet.TextMessageCodec4;
import com.elrorio.inet.ConnectTask;
import com.elrorio.inet.InvalidCredentialsException;
import com.elrorio.inet.NamedParameterEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.SessionExpiredException;
import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.EventContext;

import java.util.logging.Level;

public class TlsUpgradeHandler extends TlsCommandHandler implements NamedParameterEventHandler {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Constants
    ////////////////////////////////////////////////////////////////////////////////////////////////

    protected static final String stringConstantC = decodeString(decodeChars(""));
    protected static final String stringConstantA = decodeString(decodeChars(""));
    protected static final String stringConstantB = decodeString(decodeChars(""));
    /**
     * One codec instance shared by all instances and added to each session in registerCommands.
     */
    protected static final Codec2 tlsProtocol = new TextMessageCodec4();

    public TlsUpgradeHandler(SslConfig config) {
        super(config);
    }

    /**
     * Uses the same failure handling as the superclass but with its own table: each path replies
     * 421 and closes the session.
     */
    public void handleConnect(ConnectTask event) {
        Session session = event.getSession();
        try {
            checkRemoteAddress(session);
            // The connection stays plain here; TLS begins only when handle accepts an upgrade
            // request.
            session.getConnection().setTimeout(timeout);
            sendWelcome(session);
        } catch (SessionExpiredException sessionExpired) {
            sendMessage(session, 421, getLocalizedString((EventContext) session, stringTable2[2]));
            session.close();
        } catch (InvalidCredentialsException credentials) {
            sendMessage(session, 421, getLocalizedString((EventContext) session, stringTable2[1]));
            session.close();
        } catch (Throwable t) {
            log.log(Level.INFO, stringTable2[0], t);
            reportMessage(session, 421);
            session.close();
        } finally {
            event.setHandled();
        }
    }

    public void handle(NamedParameterEvent event) {
        Session session = event.getSession();
        String proto = event.getParameter();
        Connection connection = session.getConnection();
        // An upgrade needs a SocketConnection, which the cast in wrapWithSsl requires, and a
        // parameter matching stringTable2[5] or stringTable2[4], ignoring case.
        if (connection instanceof SocketConnection &&
                (stringTable2[5].equalsIgnoreCase(proto) ||
                        stringTable2[4].equalsIgnoreCase(proto))) {
            clearAccount(session);
            // 234 is sent over the plain connection before wrapping, so the peer receives it
            // before the handshake starts.
            reportMessage(session, 234);
            try {
                session.setConnection(wrapWithSsl(session, connection, false, clientAuthMode, false));
            } catch (Throwable t) {
                reportMessage(session, 421);
                session.close();
            } finally {
                event.setHandled();
            }
        } else {
            reportMessage(session, 534);
            event.setHandled();
        }
    }

    protected void registerCommands(Session session) {
        super.registerCommands(session);
        addListeners(session, new Codec2[]{tlsProtocol});
    }

    protected void bindEventTypes(Session session) {
        super.bindEventTypes(session);
        // Adds one binding on top of the four made by the superclass; the class is resolved once
        // and cached.
        session.bind(cachedClass != null ? cachedClass : (cachedClass = classForName2(stringTable2[3])), this);
    }

    static Class cachedClass;

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the cause attached.
     */
    static Class classForName2(String s)
     {
        
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException e)
        {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }
    /**
     * Six entries: handleConnect uses indices 0 to 2, bindEventTypes uses 3, and handle uses 4 and
     * 5.
     */
    private static String stringTable2[];

    // XOR-decodes an obfuscated string literal with a five-value key cycle
    private static final String decodeString(char chars[])
    {
        int length = chars.length;
        char result[] = chars;
        for(int j = 0; length > j; j++)
        {
            char target[] = result;
            int index = j;
            char c = result[j];
            int key;
            // The key depends on position modulo 5; e.g. index 9 gives 9 % 5 = 4 and falls to the
            // default key 63.
            switch(j % 5)
            {
            case 0:
                key = 49;
                break;

            case 1:
                key = 35;
                break;

            case 2:
                key = 112;
                break;

            case 3:
                key = 127;
                break;

            default:
                key = 63;
                break;
            }
            target[index] = (char)(c ^ key);
        }

        return (new String(result)).intern();
    }

    /**
     * A one-char input is first XORed with 63, matching the default key; other lengths are
     * returned unchanged.
     */
    private static final char[] decodeChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
        {
            chars[0] ^= 63;
        }
        return chars;
    }

    /**
     * Runs once at class load, after TlsCommandHandler's initializer and after the three constants
     * above, which are set in declaration order.
     */
    static 
    {
        String as[] = new String[6];
        as[0] = decodeString(decodeChars(""));
        as[1] = decodeString(decodeChars(""));
        as[2] = decodeString(decodeChars(""));
        as[3] = decodeString(decodeChars(""));
        as[4] = decodeString(decodeChars(""));
        as[5] = decodeString(decodeChars(""));
        stringTable2 = as;
    }
}
