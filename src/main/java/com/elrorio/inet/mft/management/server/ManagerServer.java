/*
 * Runs a management endpoint that listens on the configured host and port through a
 * PassiveSocketConnector started on its own thread. Each new session is given a message channel,
 * assemblers and event bindings. On a connection request, onRequest checks the remote address,
 * wraps the socket in server-side SSL that requires client certificates, sends a hello and waits
 * for a password before replying OK. Once a session is logged in, its handlers answer heartbeat,
 * quit, and get or set configuration messages. Setting a configuration rebinds the listener when
 * host or port change, writes the new configuration to the data file, then replaces the in-memory
 * copy. The configuration handlers are synchronized on this instance, and connectionTask holds the
 * current listener.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.BroadcastEvent;
import com.elrorio.inet.CommandEventHandler2;
import com.elrorio.inet.ConnectionTaskRunner;
import com.elrorio.inet.HandleEvent;
import com.elrorio.inet.HandlerEvent;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.RequestEventHandler;
import com.elrorio.inet.ResourcePermissionRequest;
import com.elrorio.inet.Session;
import com.elrorio.inet.SessionEvent2;
import com.elrorio.inet.SessionEventHandler4;
import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.TransferEventHandler4;
import com.elrorio.inet.mft.common.ManagerConnectedEvent;
import com.elrorio.inet.mft.common.ManagerDisconnectedEvent;
import com.elrorio.inet.mft.management.common.AbstractManagerService;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.ErrorMsgAssembler;
import com.elrorio.inet.mft.management.common.HelloMsg;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.ManagerMsgUnknown;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.common.OkMsgAssembler;
import com.elrorio.inet.mft.management.common.PasswordMsg;
import com.elrorio.inet.mft.management.messages.GetManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.HeartBeatMsg;
import com.elrorio.inet.mft.management.messages.ManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.inet.mft.management.messages.SetManagerConfigurationMsg;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.ConnectionTask;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.inet.util.connection.SSLSocketConnection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.Sequence;
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.task.MultiThreadedExecutor;
import com.elrorio.util.task.TaskExecutor;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ManagerServer extends AbstractManagerService implements
    com.elrorio.util.application.StartApplicationRequest.Handler,
    com.elrorio.util.application.ApplicationDisposedEvent.Handler,
    CommandEventHandler2,
    RequestEventHandler,
    ManagerMsgUnknown.Handler,
    HeartBeatMsg.Handler,
    QuitMsg.Handler,
    GetManagerConfigurationMsg.Handler,
    SetManagerConfigurationMsg.Handler,
    TransferEventHandler4,
    SessionEventHandler4
{

    //~ Instance Fields ------------------------------------------------------------------------------------------------

    protected static final ManagerMsgAssembler[] messageAssemblers = {
        new HeartBeatMsg.Assembler(),
        new QuitMsg.Assembler(),
        new GetManagerConfigurationMsg.Assembler(),
        new ManagerConfigurationMsg.Assembler(),
        new SetManagerConfigurationMsg.Assembler(),
        new OkMsgAssembler(),
        new ErrorMsgAssembler()
    };
    /**
     * Holds the file the configuration was read from, which is written again on every accepted
     * SetManagerConfigurationMsg.
     */
    private final DataFile dataFile;
    /**
     * The executor is shared with every ConnectionTaskRunner and is stopped when the application
     * is disposed.
     */
    private final TaskExecutor taskExecutor;
    private final Logger logger;
    /**
     * Refers only to the most recent listener task, so starting a new connector drops the
     * reference to any earlier one.
     */
    private ConnectionTask connectionTask;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public ManagerServer(EventContext context, String resourceUri, String local, DataFile configFile) throws Exception {
        // The configuration is read before any field is assigned. A read failure, or content that
        // is not a ManagerConfiguration, aborts construction with an exception.
        super(context, resourceUri, local, (ManagerConfiguration) configFile.read());
        // The static interruptFlag is sampled here, so that when Event.controlFlag is set it can
        // end up as the inverse of its value on entry.
        boolean previousFlag = interruptFlag;

        dataFile = configFile;
        taskExecutor = new MultiThreadedExecutor(true);
        logger = Logger.getLogger(encodedStrings[21]);
        logger.log(Level.INFO, encodedStrings[24]);

        // Binds this instance into the context under three classes that are resolved by name and
        // cached statically.
        this.context.bind(firstContextEventClass == null ? (firstContextEventClass = classForName(encodedStrings[23])) : firstContextEventClass, this);
        this.context.bind(secondContextEventClass == null ? (secondContextEventClass = classForName(encodedStrings[25])) : secondContextEventClass, this);
        this.context.bind(thirdContextEventClass == null ? (thirdContextEventClass = classForName(encodedStrings[22])) : thirdContextEventClass, this);
        if (Event.controlFlag) {
            // Because interruptFlag is static, this change affects every instance's domain loops
            // and bindSessionEvents.
            interruptFlag = !previousFlag;
        }
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public void handle(StartApplicationRequest startApplicationRequest) {
        Connector connector = null;
        try {
            // If creating or starting the connector fails, it is closed and the error is only
            // logged, so the server stays up without a listener.
            connector = new PassiveSocketConnector(configuration.getHost(), configuration.getPort(), null, null);
            startConnector(connector);
        } catch (Throwable e) {
            if (connector != null) {
                connector.close();
            }
            logger.log(Level.WARNING, encodedStrings[20], e);
        }
    }

    public void handle(ApplicationDisposedEvent applicationDisposedEvent) {
        // The listener task is cancelled first, then the executor it used is stopped, and finally
        // a BroadcastEvent is fired on the context.
        cancelConnection();
        taskExecutor.stop();
        new BroadcastEvent(context).fire();
    }

    public void handle(SourceEvent sourceEvent) {
        Session session = sourceEvent.getSource();
        // The session option covers the range 0 to 2147483647, which is Integer.MAX_VALUE.
        session.setOption(encodedStrings[0], new Sequence(0L, 2147483647L));
        initMessageChannel(session);
        // The shared base assemblers are bound before this class's own message assemblers.
        bindMessageAssemblers(session, AbstractManagerService.ASSEMBLERS);
        bindMessageAssemblers(session, messageAssemblers);
        bindSessionEvents(session);
    }

    public void onTransfer(SessionEvent2 sessionEvent) {
        // When interruptFlag is true at entry, only the first domain receives a
        // ManagerConnectedEvent. With no domains, no event is fired.
        boolean interrupted = interruptFlag;
        com.elrorio.inet.mft.common.Domain[] domains = new com.elrorio.inet.mft.common.DomainProvider(context).execute().getDomains();
        for (int i = 0; i < domains.length; i++) {
            new ManagerConnectedEvent(domains[i], sessionEvent.getSession().getConnection().getRemoteAddress()).fire();
            if (interrupted) {
                break;
            }
        }
    }

    public void handle(HandleEvent handleEvent) {
        // This loop uses the same snapshot rule as onTransfer, firing a ManagerDisconnectedEvent
        // per domain, or only for the first domain when the flag was set.
        boolean interrupted = interruptFlag;
        com.elrorio.inet.mft.common.Domain[] domains = new com.elrorio.inet.mft.common.DomainProvider(context).execute().getDomains();
        for (int i = 0; i < domains.length; i++) {
            new ManagerDisconnectedEvent(domains[i], handleEvent.getSession().getConnection().getRemoteAddress()).fire();
            if (interrupted) {
                break;
            }
        }
    }

    public void onRequest(RequestEvent request) {
        Session session = request.getConnection();
        // messageId stays 0 until the password message is read, so error replies for earlier
        // failures carry id 0.
        long messageId = 0L;
        try {
            Connection connection = session.getConnection();
            // The address check runs before SSL wrapping, and the session still holds the plain
            // connection at that point.
            new ResourcePermissionRequest(context, connection.getRemoteAddress(), connection.getRemotePort(), false).iterateAndCheck();

            connection = wrapWithSsl(connection);
            // During the handshake the timeout comes from a dispatched TimeoutEvent that is given
            // the configured timeout. After the password is accepted, the plain configured value
            // is applied instead.
            connection.setTimeout(new TimeoutEvent(context).dispatch().getTimeout(configuration.getConnectionTimeout()));
            session.setConnection(connection);

            HelloMsg.createOutgoing(session)
                .send();

            // The handler returned by the fired HandlerEvent is cast to PasswordMsg. Any other
            // message type fails with a ClassCastException and ends in the generic Exception
            // branch.
            PasswordMsg passwordMsgRes = (PasswordMsg) new HandlerEvent(session)
                .fire()
                .getHandler();

            messageId = passwordMsgRes.getId();
            verifyPassword(passwordMsgRes);
            connection.setTimeout(configuration.getConnectionTimeout());
            new OkMsg(session, messageId)
                .send();
            new UserLoginEvent(context, session, "", true)
                .fire();
        } catch (InterruptedIOException e) {
            logger.log(Level.WARNING, encodedStrings[4], e);
            new UserLoginEvent(context, session, "", false)
                .fire();
            session.close();
        } catch (IOException e) {
            logger.log(Level.WARNING, encodedStrings[2], e);
            session.close();
        } catch (PermissionException e) {
            logger.log(Level.WARNING, encodedStrings[8], e);
            new ErrorMsg(session, messageId, encodedStrings[7], "")
                .send();
            session.close();
        } catch (BadPasswordException e) {
            logger.log(Level.WARNING, encodedStrings[6], e);
            new ErrorMsg(session, messageId, encodedStrings[9], "")
                .send();
            new UserLoginEvent(context, session, "", false)
                .fire();
            session.close();
        } catch (Exception e) {
            logger.log(Level.WARNING, encodedStrings[3], e);
            new ErrorMsg(session, messageId, encodedStrings[5], "")
                .send();
            session.close();
        } finally {
            // The request is marked handled on every path, including after a failure.
            request.setHandled();
        }
    }

    public void handle(ManagerMsgUnknown msgUnknown) {
        // The unknown message's toString is sent back as the error detail.
        new ErrorMsg(msgUnknown.getSession(), msgUnknown.getId(), encodedStrings[1], msgUnknown.toString())
            .send();
        msgUnknown.setHandled();
    }

    public void handle(HeartBeatMsg heartBeatMsg) {
        heartBeatMsg.setHandled();
    }

    public void handle(QuitMsg quitMsg) {
        // The session is closed before the message is marked handled.
        quitMsg.getSession().close();
        quitMsg.setHandled();
    }

    public synchronized void handle(GetManagerConfigurationMsg getManagerConfigurationMsg) {
        // The method is synchronized with the setter, so it sends whichever configuration object
        // is current when it takes the lock.
        new ManagerConfigurationMsg(getManagerConfigurationMsg.getSession(), getManagerConfigurationMsg.getId(), configuration).send();
        getManagerConfigurationMsg.setHandled();
    }

    public synchronized void handle(SetManagerConfigurationMsg setManagerConfigurationMsg) {
        ManagerConfiguration newConfiguration = setManagerConfigurationMsg.getConfiguration();
        Connector newConnector = null;
        try {
            // The order is to rebind if host or port changed, then persist, then swap. If the new
            // connector fails to start, the old task has already been cancelled while the stored
            // and in-memory configurations stay unchanged.
            if (!configuration.isSameBinding(newConfiguration)) {
                cancelConnection();
                newConnector = new PassiveSocketConnector(newConfiguration.getHost(), newConfiguration.getPort(), null, null);
                startConnector(newConnector);
            }
            // The file is written before the field is assigned, so a write failure leaves the
            // in-memory configuration as it was and closes any connector just started.
            dataFile.write(newConfiguration);
            configuration = newConfiguration;
            // Message logging follows the debug setting of the newly accepted configuration.
            logMessages = configuration.getDebug();
            new OkMsg(setManagerConfigurationMsg.getSession(), setManagerConfigurationMsg.getId())
                .send();
        } catch (Throwable e) {
            if (newConnector != null) {
                newConnector.close();
            }
            logger.log(Level.WARNING, encodedStrings[18], e);
            // The exception's message is sent as the error detail, and it may be null.
            new ErrorMsg(
                setManagerConfigurationMsg.getSession(),
                setManagerConfigurationMsg.getId(),
                encodedStrings[19],
                e.getMessage())
                .send();
        } finally {
            setManagerConfigurationMsg.setHandled();
        }
    }

    public String toString() {
        return encodedStrings[26];
    }

    protected void bindSessionEvents(Session session) {
        // The flag is sampled before binding. If it was true, Event.controlFlag is flipped once
        // all eight session bindings are made.
        boolean interrupted = interruptFlag;
        // The base class bindings are made before the eight classes resolved by name here.
        super.bindSessionEvents(session);
        session.bind(firstSessionEventClass == null ? (firstSessionEventClass = classForName(encodedStrings[11])) : firstSessionEventClass, this);
        session.bind(secondSessionEventClass == null ? (secondSessionEventClass = classForName(encodedStrings[10])) : secondSessionEventClass, this);
        session.bind(thirdSessionEventClass == null ? (thirdSessionEventClass = classForName(encodedStrings[15])) : thirdSessionEventClass, this);
        session.bind(fourthSessionEventClass == null ? (fourthSessionEventClass = classForName(encodedStrings[17])) : fourthSessionEventClass, this);
        session.bind(fifthSessionEventClass == null ? (fifthSessionEventClass = classForName(encodedStrings[13])) : fifthSessionEventClass, this);
        session.bind(sixthSessionEventClass == null ? (sixthSessionEventClass = classForName(encodedStrings[16])) : sixthSessionEventClass, this);
        session.bind(seventhSessionEventClass == null ? (seventhSessionEventClass = classForName(encodedStrings[14])) : seventhSessionEventClass, this);
        session.bind(eighthSessionEventClass == null ? (eighthSessionEventClass = classForName(encodedStrings[12])) : eighthSessionEventClass, this);
        if (interrupted) {
            Event.controlFlag = !Event.controlFlag;
        }
    }

    private void startConnector(Connector connector) {
        // The field is overwritten without cancelling a previous task, which is why the
        // configuration setter cancels the old task first.
        connectionTask = new ConnectionTaskRunner(connector, context, taskExecutor);
        Thread thread = new Thread(connectionTask);
        // The thread is non-daemon, so the listener keeps the JVM running until its task is
        // cancelled.
        thread.setDaemon(false);
        thread.start();
    }

    private Connection wrapWithSsl(Connection connection) throws IOException {
        // The cast requires the session's connection to be a SocketConnection, otherwise a
        // ClassCastException is thrown.
        SSLSocketConnection sslConnection = new SSLSocketConnection((SocketConnection) connection, sslContext.getSocketFactory());
        sslConnection.setOwner(true);
        // Server mode with setNeedClientAuth(true) makes the handshake fail for clients that
        // present no certificate.
        sslConnection.getSocket().setUseClientMode(false);
        sslConnection.getSocket().setNeedClientAuth(true);
        sslConnection.setShutdownSSL(true);
        return sslConnection;
    }

    private void verifyPassword(PasswordMsg loginRequest) throws Exception {
        // The password is compared by equals on the configured value, so a null configured
        // password throws a NullPointerException, which is handled by the generic branch.
        if (!configuration.getPassword().equals(loginRequest.getPassword())) {
            throw new BadPasswordException(null);
        }
    }

    private void cancelConnection() {
        // Nothing happens when no listener has been started, and the field is not cleared after
        // cancelling.
        if (connectionTask != null) {
            connectionTask.cancel();
        }
    }

    private static final String[] encodedStrings = {
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))};

    /**
     * Only a one-character input gets an extra XOR with 0x19; other lengths come back unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] result = s.toCharArray();
        int len = result.length;
        if (len == 1) {
            result[0] = (char) (result[0] ^ '\u0019');
        }

        return result;
    }

    // Each character is XORed with a key that cycles every five positions.
    private static String fromXorChars(char[] xorChars) {
        // cached is the same array as the input, which is overwritten in place. For example, index
        // 5 gives 5 % 5 = 0 and so uses key 23.
        char[] cached = xorChars;
        for (int i = 0, n = xorChars.length; i < n; i = i + 1) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 25;
                    break;
            }
            cached[i] = (char) (xorChars[i] ^ key);
        }

        return new String(cached)
                .intern();
    }

    //~ Static Variables / Initializers --------------------------------------------------------------------------------

    static Class firstContextEventClass;
    /**
     * These class fields, together with the one declared just above, are resolved by name on first
     * use and cached statically across all instances.
     */
    static Class secondContextEventClass;
    static Class thirdContextEventClass;
    static Class firstSessionEventClass;
    static Class secondSessionEventClass;
    static Class thirdSessionEventClass;
    static Class fourthSessionEventClass;
    static Class fifthSessionEventClass;
    static Class sixthSessionEventClass;
    static Class seventhSessionEventClass;
    static Class eighthSessionEventClass;
    //~ Methods --------------------------------------------------------------------------------------------------------

    static Class classForName(String x0) {
        try {
            // A missing class is rethrown as a NoClassDefFoundError with the
            // ClassNotFoundException as its cause.
            return Class.forName(x0);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

/**
 * The flag is public, static and mutable. Methods read it once at entry, so a change made while a
 * loop is running does not affect that loop.
 */
public static boolean interruptFlag = false;
}
