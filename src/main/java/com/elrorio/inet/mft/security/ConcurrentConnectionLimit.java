/*
 * Limits how many connections a domain has open at once. Connect and disconnect events move a
 * shared counter up and down, and permission checks deny a granted request once that counter is
 * above the configured maximum. The constructor validates the limit, logs it and binds all three
 * event classes to the context, and unbindEvents detaches them again. Every method that touches
 * the counter holds the instance lock.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.ResourcePermissionHandler;
import com.elrorio.inet.ResourcePermissionRequest;
import com.elrorio.inet.SessionExpiredException;
import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.logging.Level;

public class ConcurrentConnectionLimit extends BindableEventHandler
    implements ResourcePermissionHandler, UserConnectEvent.Handler, UserDisconnectEvent.Handler
{

    public ConcurrentConnectionLimit(Domain domain, int i)
    {
        super(domain);
        // Zero is accepted; with maxConnections 0, a single counted connection already exceeds it.
        Assert.greaterOrEqual(i, 0L, strings[3]);
        maxConnections = i;
        logger.log(Level.INFO, (new StringBuffer()).append(strings[4]).append(context).toString());
        // Binding comes last so that no event reaches the handler before maxConnections is set.
        bindEvents();
    }

    public synchronized int getMaxConnections()
    {
        return maxConnections;
    }

    public synchronized void checkConnection(ResourcePermissionRequest request)
    {
        // The test is strictly greater: with a maximum of 2, a count of 2 passes and 3 is denied,
        // and requests already refused elsewhere are left untouched.
        if(request.isGranted() && activeConnections > maxConnections)
            request.setDenied(new SessionExpiredException());
    }

    public synchronized void handle(UserConnectEvent event)
    {
        activeConnections++;
    }

    public synchronized void handle(UserDisconnectEvent event)
    {
        // Nothing clamps the count, so it stays correct only while each disconnect pairs with an
        // earlier connect.
        activeConnections--;
    }

    protected synchronized void bindEvents()
    {
        super.bindEvents();
        EventContext eventContext = context;
        Class eventClass = connectEventClass;
        // Each event class is looked up once through loadClass and cached in a static field shared
        // by all instances.
        if(eventClass == null)
            eventClass = connectEventClass = loadClass(strings[0]);
        eventContext.bind(eventClass, this);
        eventContext = context;
        eventClass = disconnectEventClass;
        if(eventClass == null)
            eventClass = disconnectEventClass = loadClass(strings[2]);
        eventContext.bind(eventClass, this);
        eventContext = context;
        eventClass = limitCheckEventClass;
        if(eventClass == null)
            eventClass = limitCheckEventClass = loadClass(strings[1]);
        eventContext.bind(eventClass, this);
    }

    protected synchronized void unbindEvents()
    {
        // Detaches this handler's own bindings before the superclass ones, the reverse of
        // bindEvents.
        EventContext eventContext = context;
        Class eventClass = connectEventClass;
        if(eventClass == null)
            eventClass = connectEventClass = loadClass(strings[0]);
        eventContext.unbind(eventClass, this);
        eventContext = context;
        eventClass = disconnectEventClass;
        if(eventClass == null)
            eventClass = disconnectEventClass = loadClass(strings[2]);
        eventContext.unbind(eventClass, this);
        eventContext = context;
        eventClass = limitCheckEventClass;
        if(eventClass == null)
            eventClass = limitCheckEventClass = loadClass(strings[1]);
        eventContext.unbind(eventClass, this);
        super.unbindEvents();
    }

    // Resolves an event class by its name
    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            // Turns the checked lookup failure into an error, keeping the original exception as
            // its cause.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    private static char[] toChars(String s)
    {
        char ac[] = s.toCharArray();
        // Only one-character arrays get this extra XOR before decodeString; longer ones pass
        // through unchanged.
        if(ac.length == 1)
            ac[0] ^= 0x17;
        return ac;
    }

    // Reverses the XOR applied to the embedded strings
    private static String decodeString(char ac[])
    {
        int i = ac.length;
        // The key index cycles with j % 5, so the fifth character uses bytes[4] and the sixth
        // starts again at bytes[0].
        for(int j = 0; i > j; j++)
            ac[j] ^= bytes[j % 5];

        return (new String(ac)).intern();
    }

    private static final byte bytes[] = {
        119, 68, 29, 92, 23
    };
    private static final String strings[];
    private final int maxConnections;
    private int activeConnections;
    static Class connectEventClass;
    static Class disconnectEventClass;
    static Class limitCheckEventClass;

    static 
    {
        // Index 0 names the connect event class, 2 the disconnect class and 1 the limit check
        // class; 3 is the assertion message and 4 the log prefix.
        String as[] = new String[5];
        as[0] = decodeString(toChars(""));
        as[1] = decodeString(toChars(""));
        as[2] = decodeString(toChars(""));
        as[3] = decodeString(toChars(""));
        as[4] = decodeString(toChars(""));
        strings = as;
    }
}
