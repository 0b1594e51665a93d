/*
 * Client side of the manager connection. It holds the current configuration and answers events
 * that read it, update it, open a connection or ask for the live session. The constructor binds
 * the instance to four event classes named in MESSAGES. connect opens a socket, configures the
 * channel and switches it to client-mode SSL. It then sends the password after the server
 * greeting, checks the reply type and starts a heartbeat. Updates are saved through the optional
 * DataFile before the in-memory copy changes.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.Session;
import com.elrorio.inet.HandledEvent;
import com.elrorio.inet.HandlerEvent;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.AbstractManagerService;
import com.elrorio.inet.mft.management.common.HelloMsg;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.PasswordMsg;
import com.elrorio.inet.mft.management.messages.HeartBeatMsg;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.inet.util.connection.ActiveSocketConnector;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.SSLSocketConnection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ManagerClient extends AbstractManagerService
                           implements ConfigurationRequestHandler, ConfigurationUpdateHandler,
                                      ConnectHandler, SessionHandler
{
    /**
     * Entries are used by position, as noted on each line, so their order must stay in step with
     * the index references below.
     */
    private static final String[] MESSAGES = {
       decode(prepare("")), // [0] connect failure logging
       decode(prepare("")), // [1] rejected handshake message
       decode(prepare("")), // [2] expected reply class name
       decode(prepare("")), // [3] channel option name
       decode(prepare("")), // [4] bound event class name
       decode(prepare("")), // [5] bound event class name
       decode(prepare("")), // [6] bound event class name
       decode(prepare("")), // [7] logger name
       decode(prepare("")), // [8] bound event class name
       decode(prepare(""))  // [9] configuration update failure logging
    };


    /**
     * Hides the inherited table of the same name; setUpChannel binds both, the inherited one
     * first.
     */
    protected static final ManagerMsgAssembler[] ASSEMBLERS =  new ManagerMsgAssembler[]{
        new HeartBeatMsg.Assembler(),
        new QuitMsg.Assembler(),
    };

    /**
     * Each is resolved once from a MESSAGES entry and cached: first from [8], second from [5],
     * third from [4], fourth from [6]; expectedReplyClass comes from [2] at the first handshake.
     */
    static Class firstEventClass;
    static Class secondEventClass;
    static Class thirdEventClass;
    static Class fourthEventClass;
    static Class expectedReplyClass;

    private final EventContext eventContext;
    private final DataFile dataFile;
    /**
     * True when the configuration's password fails StringTools.isValidString; reported with the
     * configuration to readers and refreshed by each successful update.
     */
    private boolean passwordMissing;
    /**
     * Null until the first connect; a later connect replaces it only when the current channel is
     * null or closed.
     */
    private Session messageChannel;
    private final Logger logger;

    public ManagerClient(EventContext eventContext,
                         String configFileName,
                         String configFileInfo,
                         ManagerConfiguration initConfiguration,
                         DataFile dataFile)
            throws Exception
    {
        // configuration read below is the inherited field set up by this super call, which runs
        // before eventContext is checked.
        super(eventContext, configFileName, configFileInfo, initConfiguration);

        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        // May be null, in which case saveConfiguration writes nothing.
        this.dataFile = dataFile;
        passwordMissing = !StringTools.isValidString(configuration.getPassword());
        logger = Logger.getLogger(MESSAGES[7]);

        this.eventContext.bind(firstEventClass == null ? (firstEventClass = classForName(MESSAGES[8])) : firstEventClass, this);
        this.eventContext.bind(secondEventClass == null ? (secondEventClass = classForName(MESSAGES[5])) : secondEventClass, this);
        this.eventContext.bind(thirdEventClass == null ? (thirdEventClass = classForName(MESSAGES[4])) : thirdEventClass, this);
        this.eventContext.bind(fourthEventClass == null ? (fourthEventClass = classForName(MESSAGES[6])) : fourthEventClass, this);
    }

    public ManagerClient(EventContext eventContext, String configFileName, String configFileInfo, DataFile dataFile) throws Exception
    {
        // Takes the initial configuration from the data file itself; a read error or a wrong type
        // propagates out of the constructor.
        this(eventContext, configFileName, configFileInfo, (ManagerConfiguration)dataFile.read(), dataFile);
    }

    public ManagerClient(EventContext eventContext,
                         String configFileName,
                         String configFileInfo,
                         ManagerConfiguration initConfiguration) throws Exception
    {
        this(eventContext, configFileName, configFileInfo, initConfiguration, null);
    }

    public void provideConfiguration(final ConfigurationAccessor event) {
        event.setConfiguration(configuration, passwordMissing);
    }

    public void applyConfiguration(final ConfigurationSaver event) {
        final ManagerConfiguration newConfiguration = event.getConfiguration();

        try {
            // The save runs before any field changes, so a failed write leaves configuration,
            // passwordMissing and logMessages as they were and the event unhandled; the Throwable
            // is logged, not rethrown.
            saveConfiguration(newConfiguration, event.isPasswordOmitted());
            configuration = newConfiguration;
            passwordMissing = event.isPasswordOmitted();
            logMessages = configuration.getDebug();
            event.setHandled();
        }
        catch (Throwable t) {
            logger.log(Level.WARNING, MESSAGES[9], t);
        }
    }

    public void connect(final ConnectCommand event) {
        // An open channel is handed out again instead of reconnecting.
        if (isConnected()) {
            event.setSession(messageChannel);
        }
        else {
            try {
                ActiveSocketConnector connector = new ActiveSocketConnector(configuration.getHost(), configuration.getPort(), null, null);
                // The configured timeout is applied before the socket is opened, and is applied
                // again to the SSL connection in performHandshake.
                connector.setTimeout(configuration.getConnectionTimeout());
                Connection connection = connector.openConnection();
                messageChannel = new SessionContext(eventContext, connection, true);
                // The channel is set up before the handshake, which already sends and receives
                // messages on it.
                setUpChannel();
                performHandshake();

                // The heartbeat starts only after the handshake succeeds, and it binds itself to
                // this session.
                HeartbeatTask.create(messageChannel);
                event.setSession(messageChannel);
            }
            catch (Throwable t) {
                // Any Throwable, Errors included, is logged with MESSAGES[0] and the partly opened
                // channel is closed; the event then gets no session.
                logger.log(Level.WARNING, MESSAGES[0], t);
                disconnect();
            }
        }
    }

    public void provideSession(final SessionEvent event) {
        // When not connected the event is left unhandled, so SessionEvent.dispatch, which checks
        // handling afterwards, finds no session.
        if (isConnected()) {
            event.setSession(messageChannel);
        }
    }

    private void setUpChannel() {
        // The option value spans 0 to 2147483647, which is Integer.MAX_VALUE.
        messageChannel.setOption(MESSAGES[3], new Sequence(0L, 2147483647L));
        initMessageChannel(messageChannel);
        bindMessageAssemblers(messageChannel, AbstractManagerService.ASSEMBLERS);
        bindMessageAssemblers(messageChannel, ManagerClient.ASSEMBLERS);
        bindSessionEvents(messageChannel);
    }

    private void performHandshake() throws Exception {
        // The plain connection is replaced on the channel before any greeting is read, so the
        // greeting, the password and the reply all travel over SSL.
        Connection connection = wrapWithSsl(messageChannel.getConnection());
        connection.setTimeout(configuration.getConnectionTimeout());
        messageChannel.setConnection(connection);

        // awaits the greeting, sends the password and checks the type of the reply
        HelloMsg hello = (HelloMsg) new HandlerEvent(messageChannel).fire().getHandler();
        PasswordMsg.createOutgoing(messageChannel, configuration.getPassword()).send();
        HandledEvent status = new HandlerEvent(messageChannel).fire().getHandler();
        // The reply's exact class must equal the expected one; any other class, including a
        // subclass, counts as a rejection and raises MESSAGES[1].
        if (!(expectedReplyClass == null ? (expectedReplyClass = classForName(MESSAGES[2])) : expectedReplyClass).equals(status.getClass()))
        {
            throw new Exception(MESSAGES[1]);
        }
    }

    private boolean isConnected() {
        // A channel that was never opened and a closed one both count as disconnected.
        return messageChannel != null && !messageChannel.isClosed();
    }

    private void disconnect() {
        if(messageChannel != null)
            messageChannel.close();
    }

    private Connection wrapWithSsl(final Connection connection) throws IOException {
        // The cast requires the connector to have produced a SocketConnection; sslContext is
        // inherited from AbstractManagerService.
        SSLSocketConnection sslConnection = new SSLSocketConnection((SocketConnection) connection, sslContext.getSocketFactory());
        sslConnection.setOwner(true);
        // Client mode makes this side start the TLS handshake, and setNeedClientAuth(false) means
        // no client certificate is required.
        sslConnection.getSocket().setUseClientMode(true);
        sslConnection.getSocket().setNeedClientAuth(false);
        sslConnection.setShutdownSSL(true);
        return sslConnection;
    }

    private void saveConfiguration(ManagerConfiguration newConfiguration, boolean passwordEvent) throws IOException {
        if (dataFile == null) {
            return;
        }
        ManagerConfiguration toSave = newConfiguration;
        // When the event says the password was omitted, a copy with its password replaced is
        // written, and the caller's object keeps its password in memory.
        if(passwordEvent) {
            toSave = new ManagerConfiguration(newConfiguration);
            toSave.setPassword("");
        }
        dataFile.write(toSave);
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the original as cause, so the lazy
     * class lookups can sit inside expressions.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] prepare(String s) {
        // Only a one-character input has its char XORed with 0x5a; other lengths go to decode
        // unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5a;
        }
        return chars;
    }

    // Restores an obfuscated string constant with a repeating five-value key.
    private static String decode(char[] chars) {
        // Each char is XORed with the key for its index modulo 5, for example index 9 uses the
        // default branch and key 90; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 90;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
