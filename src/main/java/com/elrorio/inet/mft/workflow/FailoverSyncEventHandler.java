/*
 * Connects a domain's failover synchronization events to the trigger machinery. The handler
 * registers itself on the domain when built, passes each received event to fireEvent, and
 * unregisters in destroy.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FailoverSynchronizationEvent;
import com.elrorio.inet.mft.common.FailoverSynchronizationListener;
import com.elrorio.util.event.Event;

public class FailoverSyncEventHandler extends TriggerContainer implements FailoverSynchronizationListener
{

    public FailoverSyncEventHandler(Domain domain)
    {
        super(domain);
        // Binds under a class looked up by name once and cached in boundClass; destroy reuses that
        // cached class, so its unbind matches this bind.
        this.domain.bind(boundClass == null ? (boundClass = loadClass(CLASS_NAME)) : boundClass, this);
    }

    public void destroy()
    {
        domain.unbind(boundClass == null ? (boundClass = loadClass(CLASS_NAME)) : boundClass, this);
    }

    public void handle(FailoverSynchronizationEvent event)
    {
        // The listener's event type is cast to Event; an event object that is not an Event throws
        // ClassCastException here.
        fireEvent((Event) event);
    }

    private static final String CLASS_NAME;
    static Class boundClass;
    static
    {
        CLASS_NAME = decode(prepare(""));
    }

    private static String decode(char[] chars)
    {
        for (int i = 0, length = chars.length; i < length; i++)
            chars[i] ^= (char) (i % 5 != 0 ? (i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 61 : 16 : 16 : 121) : 43);
        return new String(chars).intern();
    }

    private static char[] prepare(String string)
    {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 61;
        return chars;
    }

    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
