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
        Assert.greaterOrEqual(i, 0L, strings[3]);
        maxConnections = i;
        logger.log(Level.INFO, (new StringBuffer()).append(strings[4]).append(context).toString());
        bindEvents();
    }

    public synchronized int getMaxConnections()
    {
        return maxConnections;
    }

    public synchronized void checkConnection(ResourcePermissionRequest resourcepermissionrequest)
    {
        if(resourcepermissionrequest.isGranted() && activeConnections > maxConnections)
            resourcepermissionrequest.setDenied(new SessionExpiredException());
    }

    public synchronized void handle(UserConnectEvent userconnectevent)
    {
        activeConnections++;
    }

    public synchronized void handle(UserDisconnectEvent userdisconnectevent)
    {
        activeConnections--;
    }

    protected synchronized void bindEvents()
    {
        super.bindEvents();
        EventContext eventcontext = context;
        Class class1 = connectEventClass;
        if(class1 == null)
            class1 = connectEventClass = loadClass(strings[0]);
        eventcontext.bind(class1, this);
        eventcontext = context;
        class1 = disconnectEventClass;
        if(class1 == null)
            class1 = disconnectEventClass = loadClass(strings[2]);
        eventcontext.bind(class1, this);
        eventcontext = context;
        class1 = limitCheckEventClass;
        if(class1 == null)
            class1 = limitCheckEventClass = loadClass(strings[1]);
        eventcontext.bind(class1, this);
    }

    protected synchronized void unbindEvents()
    {
        EventContext eventcontext = context;
        Class class1 = connectEventClass;
        if(class1 == null)
            class1 = connectEventClass = loadClass(strings[0]);
        eventcontext.unbind(class1, this);
        eventcontext = context;
        class1 = disconnectEventClass;
        if(class1 == null)
            class1 = disconnectEventClass = loadClass(strings[2]);
        eventcontext.unbind(class1, this);
        eventcontext = context;
        class1 = limitCheckEventClass;
        if(class1 == null)
            class1 = limitCheckEventClass = loadClass(strings[1]);
        eventcontext.unbind(class1, this);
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
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    private static char[] toChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x17;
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
        String as[] = new String[5];
        as[0] = decodeString(toChars(""));
        as[1] = decodeString(toChars(""));
        as[2] = decodeString(toChars(""));
        as[3] = decodeString(toChars(""));
        as[4] = decodeString(toChars(""));
        strings = as;
    }
}
