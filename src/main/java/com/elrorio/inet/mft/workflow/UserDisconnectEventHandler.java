/*
 * Feeds a domain's user disconnect events into fireEvent. The handler registers on the domain when
 * constructed and unregisters in destroy.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;

public class UserDisconnectEventHandler extends TriggerContainer implements UserDisconnectEvent.Handler
{
    public UserDisconnectEventHandler(Domain domain)
    {
        super(domain);

        // Binding key resolved once by name and cached in the static boundClass; a missing class
        // throws NoClassDefFoundError from this constructor.
        Class clazz = boundClass == null ? (boundClass = loadClass(CLASS_NAME)) : boundClass;
        this.domain.bind(clazz, this);
    }

    public void destroy()
    {
        Class clazz = boundClass == null ? (boundClass = loadClass(CLASS_NAME)) : boundClass;
        // The same cached class as the bind, so this removes the registration made in the
        // constructor.
        domain.unbind(clazz, this);
    }

    public void handle(UserDisconnectEvent event)
    {
        // Each event is handed to fireEvent unchanged.
        fireEvent(event);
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
            chars[i] ^= (char) (i % 5 != 0 ? (i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 38 : 90 : 57 : 113) : 2);
        return new String(chars).intern();
    }

    private static char[] prepare(String string)
    {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 38;
        return chars;
    }

    /**
     * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError that keeps it
     * as the cause, so callers need no try block.
     */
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
