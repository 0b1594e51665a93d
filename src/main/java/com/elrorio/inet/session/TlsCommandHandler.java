/*
 * Serves a session over TLS from the moment it connects. handleConnect wraps the accepted socket
 * in an SSLSocketConnection and runs the handshake before the welcome is sent. Commands reach the
 * handler through the event types bound in bindEventTypes and the codecs added in
 * registerCommands, and the handlers record their state as session options. openDataSocket later
 * reads those options to decide whether a data connection is also wrapped in SSL. Every SSL socket
 * is built by wrapWithSsl, which takes its factory from createSocketFactory and its enabled suites
 * from applyCipherSuites.
 */
package com.elrorio.inet.session;

import com.elrorio.inet.ConnectTask;
import com.elrorio.inet.CertificateEvent;
import com.elrorio.inet.DescriptorConverter;
import com.elrorio.inet.FileEventHandler;
import com.elrorio.inet.IndexedEvent;
import com.elrorio.inet.IndexedEventHandler;
import com.elrorio.inet.IntValueCodec;
import com.elrorio.inet.InvalidCredentialsException;
import com.elrorio.inet.LoadableCommand;
import com.elrorio.inet.NamedParameterCommand;
import com.elrorio.inet.NamedStringCodec;
import com.elrorio.inet.OptionRequest;
import com.elrorio.inet.PingMessageSerializer;
import com.elrorio.inet.PortBoundConnector;
import com.elrorio.inet.RequestHandler3;
import com.elrorio.inet.ResultEvent2;
import com.elrorio.inet.ResultEvent3;
import com.elrorio.inet.Session;
import com.elrorio.inet.SessionExpiredException;
import com.elrorio.inet.StreamTransferTask;
import com.elrorio.inet.StringCommand;
import com.elrorio.inet.StringValueCodec;
import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Transfer;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.SSLSocketConnection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.util.ssl.SSLContextTools;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Intersection;
import com.elrorio.util.collections.ObjectEqualityCriterion;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.List;
import java.util.logging.Level;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsCommandHandler extends SessionHandler implements RequestHandler3, IndexedEventHandler, DescriptorConverter, FileEventHandler {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Constants
    ////////////////////////////////////////////////////////////////////////////////////////////////

    protected static final String protocolVersionOption;
    protected static final String secureDataOption;
    /**
     * Shared by every instance; registerCommands adds these four codecs as listeners on each
     * session.
     */
    protected static final Codec2[] protocols = new Codec2[] {
        new PingMessageSerializer(),
        new IntValueCodec(),
        new NamedStringCodec(),
        new StringValueCodec(),
    };

    /**
     * Asserted non-null in the constructor; used with the chain in every SSL context built by
     * createSocketFactory.
     */
    protected final PrivateKey privateKey;
    protected final Certificate[] certificateChain;
    /**
     * Applied to the SSL wrapper just before visit(LoadableCommand) closes it.
     */
    protected final boolean shutdownSslOnClose;
    /**
     * Passed to wrapWithSsl for data connections only; the control connection always gets false.
     */
    protected final boolean shutdownSsl;
    /**
     * Passed as the clientAuth argument of wrapWithSsl for the control connection, which sets
     * need-client-auth on the socket.
     */
    protected final boolean clientAuthMode;
    /**
     * Used instead of clientAuthMode when openDataSocket wraps a data connection.
     */
    protected final boolean needClientAuth;
    /**
     * The constructor requires at least one entry; only those the socket also supports get
     * enabled.
     */
    protected final String[] cipherSuites;

    public TlsCommandHandler(SslConfig config) {
        super(config);
        this.privateKey = config.getPrivateKey();
        Assert.notNull(privateKey);
        this.certificateChain = config.getCertificateChain();
        Assert.notNull(certificateChain);
        this.shutdownSslOnClose = config.isShutdownSslOnClose();
        this.shutdownSsl = config.isShutdownSsl();
        this.clientAuthMode = config.isClientAuthWanted();
        this.needClientAuth = config.isNeedClientAuth();
        this.cipherSuites = config.getCipherSuites();
        // Construction fails when the configured suite list has no entries, since the intersection
        // in applyCipherSuites could then enable nothing.
        Assert.greaterOrEqual(cipherSuites.length, 1L, stringTable[3]);
    }

    protected void registerCommands(Session session) {
        super.registerCommands(session);
        // Runs after the superclass registration, adding the shared codec list to the session.
        addListeners(session, protocols);
    }

    @Override
    public void handleConnect(ConnectTask event) {
        Session session = event.getSession();
        try {
            checkRemoteAddress(session);
            Connection connection = session.getConnection();
            // Swaps in the SSL connection in server mode; the handshake finishes inside
            // wrapWithSsl, so a failed handshake reaches the catch blocks before any welcome is
            // sent.
            session.setConnection(wrapWithSsl(session, connection, false, clientAuthMode, false));
            // Set after the swap, so the timeout goes on the wrapped connection that the session
            // now holds.
            session.getConnection().setTimeout(timeout);
            sendWelcome(session);
        } catch (SessionExpiredException sessionExpired) {
            sendMessage(session, 421, getLocalizedString((EventContext) session, stringTable[14]));
            session.close();
        } catch (InvalidCredentialsException credentials) {
            sendMessage(session, 421, getLocalizedString((EventContext) session, stringTable[15]));
            session.close();
        } catch (Throwable t) {
            log.log(Level.INFO, stringTable[13], t);
            reportMessage(session, 421);
            session.close();
        } finally {
            event.setHandled();
        }
    }

    /**
     * Drops TLS on the control connection. If the connection is SSL, it replies 200, installs the
     * plain socket connection and then closes the SSL wrapper; otherwise it replies 534 and keeps
     * the connection.
     */
    public void visit(LoadableCommand cmd) {
        Session session = cmd.getSession();
        Connection connection = session.getConnection();
        if (connection instanceof SSLSocketConnection) {
            // The reply goes out before the swap, so it is still sent over SSL.
            reportMessage(session, 200);
            SSLSocketConnection sslc = (SSLSocketConnection) connection;
            // Set before the close below, so closing the wrapper uses the configured
            // shutdownSslOnClose flag.
            sslc.setShutdownSSL(shutdownSslOnClose);
            // The session already points at the plain connection by the time the wrapper is
            // closed.
            session.setConnection(sslc.toSocketConnection());
            sslc.close();
        } else {
            reportMessage(session, 534);
        }
        cmd.setHandled();
    }

    /**
     * Index 0 is stored as a Long under protocolVersionOption and gets the standard 200 reply. Any
     * other index leaves the options unchanged and replies 200 with fixed table text; e.g. index 3
     * stores nothing.
     */
    public void onIndexedEvent(IndexedEvent event) {
        Session session = event.getSession();
        int index = event.getIndex();
        if (index == 0) {
            session.setOption(protocolVersionOption, new Long(index));
            reportMessage(session, 200);
        } else {
            sendMessage(session, 200, stringTable[0]);
        }
        event.setHandled();
    }

    /**
     * The flag stored under stringTable[4] here is what openDataSocket checks before wrapping a
     * data connection in SSL. A parameter that matches no branch gets 536.
     */
    public void handleNamedParameterCommand(NamedParameterCommand event) {
        Session session = event.getSession();
        String param = event.getParameter();
        if ("".equalsIgnoreCase(param)) {
            session.setOption(stringTable[4], Boolean.TRUE);
            reportMessage(session, 200);
        } else if ("".equalsIgnoreCase(param)) {
            session.removeOption(stringTable[4]);
            reportMessage(session, 200);
        } else {
            reportMessage(session, 536);
        }
        event.setHandled();
    }

    /**
     * Toggles secureDataOption: a value matching stringTable[7] sets it, one matching
     * stringTable[5] removes it, and anything else only reports the current state. Each case
     * replies 200 with the text for the resulting state: stringTable[6] when set, stringTable[8]
     * when not.
     */
    public void handleStringCommand(StringCommand event) {
        Session session = event.getSession();
        String param = event.getValue();
        if (stringTable[7].equalsIgnoreCase(param)) {
            session.setOption(secureDataOption, Boolean.TRUE);
            sendMessage(session, 200, stringTable[6]);
        } else if (stringTable[5].equalsIgnoreCase(param)) {
            session.removeOption(secureDataOption);
            sendMessage(session, 200, stringTable[8]);
        } else {
            sendMessage(session, 200, session.getOption(secureDataOption) != null ? stringTable[6] : stringTable[8]);
        }
        event.setHandled();
    }

    /**
     * Binds this handler to four event classes named in the string table; each Class is resolved
     * once and cached in a static field shared by all instances.
     */
    protected void bindEventTypes(Session session) {
        super.bindEventTypes(session);
        session.bind(cachedClass1 != null ? cachedClass1 : (cachedClass1 = classForName(stringTable[11])), this);
        session.bind(cachedClass2 != null ? cachedClass2 : (cachedClass2 = classForName(stringTable[10])), this);
        session.bind(cachedClass3 != null ? cachedClass3 : (cachedClass3 = classForName(stringTable[9])), this);
        session.bind(cachedClass4 != null ? cachedClass4 : (cachedClass4 = classForName(stringTable[12])), this);
    }

    /**
     * Builds the SSL wrapper and completes the handshake before returning, so callers get either a
     * ready connection or an exception. The connection must be a SocketConnection or the cast
     * throws. client selects client or server mode, clientAuth sets need-client-auth, and
     * shutdownSsl is passed on to the wrapper.
     */
    protected Connection wrapWithSsl(Session session, Connection connection, boolean client, boolean clientAuth, boolean shutdownSsl)
            throws IOException, HandleException {
        SSLSocketConnection sslc = new SSLSocketConnection((SocketConnection) connection, createSocketFactory(session));
        sslc.setOwner(true);
        sslc.getSocket().setUseClientMode(client);
        sslc.getSocket().setNeedClientAuth(clientAuth);
        applyCipherSuites(sslc.getSocket());
        sslc.setShutdownSSL(shutdownSsl);
        // The handshake runs last, because mode, client auth and enabled suites must all be set
        // before negotiation starts.
        sslc.getSocket().startHandshake();
        return sslc;
    }

    // Enables only the configured cipher suites that the socket also supports
    protected void applyCipherSuites(SSLSocket socket) {
        String[] supported = socket.getSupportedCipherSuites();
        List list = new Intersection(new ObjectEqualityCriterion())
                .find(supported, cipherSuites);
        // If the two lists share no suite, the socket is left with no enabled suites.
        socket.setEnabledCipherSuites((String[]) list.toArray(new String[list.size()]));
    }

    /**
     * Obtains a PortBoundConnector through OptionRequest and sends 150, with the port number when
     * passive. It then opens and verifies the connection and wraps it in SSL when the
     * stringTable[4] flag is set. Finally it builds a StreamTransferTask for the Transfer from
     * ResultEvent3 and stores the task as a session option. Any failure replies 425 and returns
     * null, so callers must handle a null task.
     */
    protected StreamTransferTask openDataSocket(ResultEvent2 event) {
        Session session = (Session) event.getContext();
        Connection connection = null;
        try {
            PortBoundConnector request = new OptionRequest(session).dispatch().getResult();
            if (request.isPassive()) {
                sendMessage(session, 150, Integer.toString(request.getPort()));
            } else {
                reportMessage(session, 150);
            }
            connection = request.openConnection();
            verifyDataConnection(session, connection, request.isPassive());
            if (session.getOption(stringTable[4]) != null) {
                // The data socket uses client mode only when secureDataOption is set and the event
                // is not valid; e.g. option set with isValid() false gives client mode, and every
                // other combination gives server mode.
                boolean secureData = session.getOption(secureDataOption) != null && !event.isValid();
                connection = wrapWithSsl(session, connection, secureData, needClientAuth, shutdownSsl);
            }
            Transfer transfer = new ResultEvent3(session).dispatch().getResult();
            StreamTransferTask task = new StreamTransferTask(session, connection, transfer);
            session.setOption(stringTable[16], task);
            return task;
        } catch (Throwable t) {
            // connection stays null until openConnection returns; if wrapping throws, the
            // still-plain connection is the one closed.
            if (connection != null) connection.close();
            reportMessage(session, 425);
            return null;
        }
    }

    /**
     * Before the superclass close runs, an SSL control connection is set as owner of its socket
     * with SSL shutdown turned off.
     */
    protected void closeSession(Session session) {
        Connection connection = session.getConnection();
        if (connection instanceof SSLSocketConnection) {
            ((SSLSocketConnection) connection).setOwner(true);
            ((SSLSocketConnection) connection).setShutdownSSL(false);
        }
        super.closeSession(session);
    }

    /**
     * Dispatches a CertificateEvent on each call to collect the session's trusted certificates,
     * then builds an SSL context from them plus this handler's key and chain.
     */
    protected SSLSocketFactory createSocketFactory(Session session) throws HandleException {
        CertificateEvent ce = new CertificateEvent(session).dispatch();
        Certificate[] trustedCertificates = ce.getCertificates();
        try {
            return SSLContextTools.create(
                stringTable[1], privateKey, certificateChain, trustedCertificates, "").getSocketFactory();
        } catch (Throwable t) {
            // Any failure is replaced by an unchecked RuntimeException carrying a table message.
            throw new RuntimeException(stringTable[2]);
        }
    }

    /**
     * Filled lazily by bindEventTypes, one per bound event class.
     */
    static Class cachedClass1, cachedClass2, cachedClass3, cachedClass4;

    /**
     * Turns a missing class into NoClassDefFoundError with the ClassNotFoundException as its
     * cause, so callers need not handle a checked exception.
     */
    static Class classForName(String s)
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
     * Holds the 17 messages, class names and option keys that the methods above index; filled once
     * by the static initializer.
     */
    private static String stringTable[];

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
            // The key depends on position modulo 5; e.g. index 6 gives 6 % 5 = 1 and key 14.
            switch(j % 5)
            {
            case 0:
                key = 82;
                break;

            case 1:
                key = 14;
                break;

            case 2:
                key = 121;
                break;

            case 3:
                key = 65;
                break;

            default:
                key = 103;
                break;
            }
            // Overwrites the caller's array in place.
            target[index] = (char)(c ^ key);
        }

        return (new String(result)).intern();
    }

    /**
     * A one-char input is first XORed with 103, the same value the default case uses; other
     * lengths are returned unchanged.
     */
    private static final char[] decodeChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
        {
            chars[0] ^= 103;
        }
        return chars;
    }

    /**
     * Runs once at class load. It sets the two option keys, then fills all 17 entries before
     * assigning the table, so no method ever sees a partly filled table.
     */
    static 
    {
        String as[] = new String[17];
        protocolVersionOption = decodeString(decodeChars(""));
        secureDataOption = decodeString(decodeChars(""));
        as[0] = decodeString(decodeChars(""));
        as[1] = decodeString(decodeChars(""));
        as[2] = decodeString(decodeChars(""));
        as[3] = decodeString(decodeChars(""));
        as[4] = decodeString(decodeChars(""));
        as[5] = decodeString(decodeChars(""));
        as[6] = decodeString(decodeChars(""));
        as[7] = decodeString(decodeChars(""));
        as[8] = decodeString(decodeChars(""));
        as[9] = decodeString(decodeChars(""));
        as[10] = decodeString(decodeChars(""));
        as[11] = decodeString(decodeChars(""));
        as[12] = decodeString(decodeChars(""));
        as[13] = decodeString(decodeChars(""));
        as[14] = decodeString(decodeChars(""));
        as[15] = decodeString(decodeChars(""));
        as[16] = decodeString(decodeChars(""));
        stringTable = as;
    }
}
