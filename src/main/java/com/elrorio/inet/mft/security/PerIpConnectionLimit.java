/*
 * Limits open connections per client address. Connect and disconnect events keep a Counter for
 * each address in a map, and a permission check denies a granted request when the counter for the
 * address in its resource name is above the maximum. An address enters the map on its first
 * connect and leaves it when its count returns to zero. Every read and write of the map happens
 * under the instance lock, while address parsing happens before the lock is taken.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.ResourcePermissionHandler;
import com.elrorio.inet.ResourcePermissionRequest;
import com.elrorio.inet.SessionExpiredException;
import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.Counter;
import com.elrorio.util.event.EventContext;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class PerIpConnectionLimit extends BindableEventHandler
    implements ResourcePermissionHandler, UserConnectEvent.Handler, UserDisconnectEvent.Handler
{

    public PerIpConnectionLimit(Domain domain, int limit)
    {
        super(domain);
        // Zero is allowed; with a limit of 0, a counter at 1 is already above it.
        Assert.greaterOrEqual(limit, 0L, strings[4]);
        maxPerIp = limit;
        countersByIp = new HashMap();
        logger.log(Level.INFO, (new StringBuffer()).append(strings[3]).append(context).toString());
        bindEvents();
    }

    public int getMaxPerIp()
    {
        return maxPerIp;
    }

    public void checkConnection(ResourcePermissionRequest request)
    {
        // Requests already refused elsewhere are left as they are, and no lock is taken for them.
        if(!request.isGranted())
            return;
        // Parsed with the same InetTools.getIP call that the event handlers use to build their map
        // keys.
        String ip = InetTools.getIP(request.getResourceName());
        synchronized(this)
        {
            Counter counter = getCounter(ip);
            // An address with no counter is never denied; with maxPerIp 2, a count of 2 passes and
            // 3 is refused.
            if(counter != null && counter.getValue() > (long)maxPerIp)
                request.setDenied(new SessionExpiredException());
        }
    }

    public void handle(UserConnectEvent event)
    {
        String ip = InetTools.getIP(event.getClientIP());
        synchronized(this)
        {
            Counter counter = getCounter(ip);
            if(counter == null)
            {
                // The counter's bounds run from 0 to 0x7fffffff, the largest int, which matches
                // the int limit it is compared with.
                counter = new Counter(0L, 0x7fffffffL, false);
                countersByIp.put(ip, counter);
            }
            counter.increment();
        }
    }

    public void handle(UserDisconnectEvent event)
    {
        String ip = InetTools.getIP(event.getClientIP());
        synchronized(this)
        {
            Counter counter = getCounter(ip);
            // A disconnect from an address with no counter is ignored rather than creating one.
            if(counter != null)
            {
                counter.decrement();
                // Addresses without open connections are no longer tracked
                if(counter.getValue() == 0L)
                    countersByIp.remove(ip);
            }
        }
    }

    protected synchronized void bindEvents()
    {
        super.bindEvents();
        EventContext eventContext = context;
        Class eventClass = connectEventClass;
        if(eventClass == null)
            eventClass = connectEventClass = loadClass(strings[2]);
        eventContext.bind(eventClass, this);
        eventContext = context;
        eventClass = disconnectEventClass;
        if(eventClass == null)
            eventClass = disconnectEventClass = loadClass(strings[0]);
        eventContext.bind(eventClass, this);
        eventContext = context;
        eventClass = checkEventClass;
        if(eventClass == null)
            eventClass = checkEventClass = loadClass(strings[1]);
        eventContext.bind(eventClass, this);
    }

    protected synchronized void unbindEvents()
    {
        EventContext eventContext = context;
        Class eventClass = connectEventClass;
        // Unbinds in the same order as bindEvents, then lets the superclass unbind last.
        if(eventClass == null)
            eventClass = connectEventClass = loadClass(strings[2]);
        eventContext.unbind(eventClass, this);
        eventContext = context;
        eventClass = disconnectEventClass;
        if(eventClass == null)
            eventClass = disconnectEventClass = loadClass(strings[0]);
        eventContext.unbind(eventClass, this);
        eventContext = context;
        eventClass = checkEventClass;
        if(eventClass == null)
            eventClass = checkEventClass = loadClass(strings[1]);
        eventContext.unbind(eventClass, this);
        super.unbindEvents();
    }

    private Counter getCounter(String ip)
    {
        return (Counter)countersByIp.get(ip);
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
            // Wraps the checked lookup failure in an error, with the original exception as its
            // cause.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    private static char[] toChars(String s)
    {
        char ac[] = s.toCharArray();
        // Only one-character arrays get this extra XOR before decodeString.
        if(ac.length == 1)
            ac[0] ^= 0x78;
        return ac;
    }

    // Reverses the XOR applied to the embedded strings
    private static String decodeString(char ac[])
    {
        int i = ac.length;
        for(int j = 0; i > j; j++)
            ac[j] ^= bytes[j % 5];

        return (new String(ac)).intern();
    }

    private static final byte bytes[] = {
        72, 98, 94, 38, 120
    };
    private static final String strings[];
    private final int maxPerIp;
    private final Map countersByIp;
    static Class connectEventClass;
    static Class disconnectEventClass;
    static Class checkEventClass;

    static 
    {
        // Indexes 0 to 2 name event classes, 3 is the log prefix and 4 the assertion message.
        String as[] = new String[5];
        as[0] = decodeString(toChars(""));
        as[1] = decodeString(toChars(""));
        as[2] = decodeString(toChars(""));
        as[3] = decodeString(toChars(""));
        as[4] = decodeString(toChars(""));
        strings = as;
    }
}
