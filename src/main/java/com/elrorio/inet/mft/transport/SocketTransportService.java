/*
 * A listening transport service tied to a domain, with no local port range. The constructor
 * validates host, port and protocol settings from TransportConfig and registers for domain start
 * and stop events. A start event opens a PassiveSocketConnector on the host and port with null
 * range bounds, runs a ConnectionTaskRunner on a daemon thread and fires a ServiceStartEvent. A
 * stop event cancels the task, broadcasts on the private context and fires a ServiceStopEvent.
 * connectionTask, guarded by the instance lock, marks the running state, so duplicate events do
 * nothing.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.BroadcastEvent;
import com.elrorio.inet.ConnectionTaskRunner;
import com.elrorio.inet.session.SessionHandler;
import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.ServiceEventHandler;
import com.elrorio.inet.mft.common.ServiceListener;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.util.connection.ConnectionTask;
import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.util.Assert;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.MultiThreadedExecutor;

import java.util.logging.Level;

public class SocketTransportService
        extends BindableEventHandler
        implements ServiceListener, ServiceEventHandler {

    private static final String[] resourceKeys = new String[]{
            xorToString(toCharArray2("")),
            xorToString(toCharArray2("")),
            xorToString(toCharArray2("")),
            xorToString(toCharArray2("")),
            xorToString(toCharArray2("")),
            xorToString(toCharArray2("")),
            xorToString(toCharArray2(""))
    };

    /**
     * A private context for connection-level events; the protocol handler and the runner are
     * created on it, and stop broadcasts on it.
     */
    private final EventContext eventContext = new CommonEventContext();
    private final String host;
    private final int port;
    private final String description;

    private final SessionHandler securityConfig;
    /**
     * Non-null exactly while the listener runs; read and written only under the instance lock.
     */
    private ConnectionTask connectionTask;

    public static int counter;

    /**
     * The port must lie in 1..65535 inclusive; the key alias is kept without a null check, unlike
     * host and protocol. bindEvents runs only after every final field is set.
     */
    public SocketTransportService(Domain domain, TransportConfig transportConfig) {
        super(domain);
        int c = counter;
        host = transportConfig.getHost();
        Assert.notNull(host);
        port = transportConfig.getPort();
        Assert.inRangeInclusive(port, 1L, 65535L, resourceKeys[6]);
        description = transportConfig.getKeyAlias();
        securityConfig = transportConfig.createProtocol(eventContext);
        Assert.notNull(securityConfig);
        logger.log(Level.INFO, new StringBuffer(resourceKeys[5]).append(context).toString());
        bindEvents();
        if (c != 0) {
            Event.eventToggle = !Event.eventToggle;
        }
    }

    /**
     * Copies host, port, key alias and protocol handler back into the settings object, the reverse
     * of the constructor.
     */
    public void exportConfig(TransportSettings ts) {
        ts.setHost(host);
        ts.setPort(port);
        ts.setKeyAlias(description);
        ts.setProtocolType(securityConfig);
    }

    /**
     * The connector gets null for both range bounds. On failure a start event with success false
     * carries the configured host in place of the connector's address.
     */
    public synchronized void handle(DomainStartedEvent event) {
        if (connectionTask != null) {
            return;
        }
        try {
            PassiveSocketConnector connectionFactory = new PassiveSocketConnector(host, port, null, null);
            connectionTask = new ConnectionTaskRunner(connectionFactory, eventContext, new MultiThreadedExecutor(true));
            Thread thread = new Thread(connectionTask);
            // A daemon thread, so the listener does not keep the JVM alive on its own.
            thread.setDaemon(true);
            thread.start();
            new ServiceStartEvent(context, toString(), connectionTask.getConnector().getAddress(), port, true).fire();
        } catch (Throwable throwable) {
            logger.log(Level.WARNING, resourceKeys[0], throwable);
            new ServiceStartEvent(context, toString(), host, port, false).fire();
        }
    }

    /**
     * The address is read before cancel, and connectionTask is set to null before the events fire,
     * so a later start event can open a new listener; a failure here is only logged.
     */
    public synchronized void handle(DomainStoppedEvent event) {
        if (connectionTask == null) {
            return;
        }
        try {
            String address = connectionTask.getConnector().getAddress();
            connectionTask.cancel();
            connectionTask = null;
            new BroadcastEvent(eventContext).fire();
            new ServiceStopEvent(context, toString(), address, port).fire();
        } catch (Throwable throwable) {
            logger.log(Level.WARNING, resourceKeys[4], throwable);
        }
    }

    /**
     * resourceKeys[3] followed by host and port, used as the service name in start and stop
     * events.
     */
    public String toString() {
        return new StringBuffer(resourceKeys[3]).append(host).append("").append(port).toString();
    }

    // Event classes, resolved by name on first use
    static Class startEventClass;
    static Class stopEventClass;

    /**
     * The start class is looked up under resourceKeys[2] and the stop class under resourceKeys[1];
     * each is loaded once and cached in its static field.
     */
    protected synchronized void bindEvents() {
        super.bindEvents();
        context.bind(startEventClass == null ?
                     startEventClass = loadClass(resourceKeys[2]) : startEventClass, this);
        context.bind(stopEventClass == null ?
                     stopEventClass = loadClass(resourceKeys[1]) : stopEventClass, this);
    }

    /**
     * Removes this class's bindings before the superclass's, the reverse of bindEvents.
     */
    protected synchronized void unbindEvents() {
        int c = counter;
        context.unbind(startEventClass == null ?
                       startEventClass = loadClass(resourceKeys[2]) : startEventClass, this);
        context.unbind(stopEventClass == null ?
                       stopEventClass = loadClass(resourceKeys[1]) : stopEventClass, this);
        super.unbindEvents();
        if (Event.eventToggle) {
            counter = ++c;
        }
    }

    /**
     * Wraps ClassNotFoundException as the cause of a NoClassDefFoundError, so the lazy lookups
     * above throw no checked exception.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Changes only a one-character input, XORing it with 81 in place before xorToString runs.
     */
    private static char[] toCharArray2(String str) {
        char[] arr = str.toCharArray();
        if (arr.length == 1) {
            arr[0] = (char) (arr[0] ^ 81);
        }
        return arr;
    }

    /**
     * XORs each char with one of five keys picked by its index mod 5 (index 0 uses 31, index 9
     * uses 81), writes it back, and interns the result.
     */
    private static String xorToString(char[] arr) {
        for (int i = 0, len = arr.length; i < len; ++i) {
            char c = arr[i];
            switch (i % 5) {
                case 0:
                    c = (char) (c ^ 31);
                    break;
                case 1:
                    c = (char) (c ^ 10);
                    break;
                case 2:
                    c = (char) (c ^ 13);
                    break;
                case 3:
                    c = (char) (c ^ 23);
                    break;
                default:
                    c = (char) (c ^ 81);
            }
            arr[i] = c;
        }
        return new String(arr).intern();
    }
}
