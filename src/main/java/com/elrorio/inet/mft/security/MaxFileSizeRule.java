/*
 * Refuses moves to a file offset at or beyond a fixed size limit for a domain. The constructor
 * validates and stores the limit, logs it and binds the handler to one event class, and onMove
 * marks offending requests denied with FileSizeLimitException.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.FileOffsetRequest;
import com.elrorio.inet.vfs.FileSizeLimitException;
import com.elrorio.inet.vfs.MoveHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.logging.Level;

public class MaxFileSizeRule extends BindableEventHandler
    implements MoveHandler
{

    public MaxFileSizeRule(Domain domain, long limit)
    {
        super(domain);
        // A limit of zero is accepted and then denies every offset from zero upward.
        Assert.greaterOrEqual(limit, 0L, strings[1]);
        maxSize = limit;
        logger.log(Level.INFO, (new StringBuffer()).append(strings[0]).append(context).toString());
        bindEvents();
    }

    public long getMaxSize()
    {
        return maxSize;
    }

    public void onMove(FileOffsetRequest request)
    {
        // The bound is inclusive: with maxSize 1000, offset 999 passes and offset 1000 is denied,
        // whatever the request's earlier grant state.
        if(request.getOffset() >= maxSize)
            request.setDenied(new FileSizeLimitException());
    }

    protected synchronized void bindEvents()
    {
        super.bindEvents();
        EventContext eventContext = context;
        Class eventClass = fileEventClass;
        // Resolved once via loadClass and cached in a static field shared by all instances.
        if(eventClass == null)
            eventClass = fileEventClass = loadClass(strings[2]);
        eventContext.bind(eventClass, this);
    }

    protected synchronized void unbindEvents()
    {
        EventContext eventContext = context;
        Class eventClass = fileEventClass;
        if(eventClass == null)
            eventClass = fileEventClass = loadClass(strings[2]);
        // Unbinds its own class before the superclass, the reverse of bindEvents.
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
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    private static char[] toChars(String s)
    {
        char ac[] = s.toCharArray();
        // Only one-character arrays get this extra XOR before decodeString.
        if(ac.length == 1)
            ac[0] ^= 0x7c;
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
        108, 99, 98, 32, 124
    };
    private final long maxSize;
    static Class fileEventClass;
    private static final String strings[];

    static 
    {
        // Index 2 names the bound event class, 1 is the assertion message and 0 the log prefix.
        String as[] = new String[3];
        as[0] = decodeString(toChars(""));
        as[1] = decodeString(toChars(""));
        as[2] = decodeString(toChars(""));
        strings = as;
    }
}
