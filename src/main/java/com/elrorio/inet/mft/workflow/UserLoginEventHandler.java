/*
 * Passes a domain's user login events to fireEvent, binding to the domain on construction and
 * unbinding in destroy.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;

public class UserLoginEventHandler extends TriggerContainer implements UserLoginEvent.Handler
{
    public UserLoginEventHandler(Domain domain)
    {
        super(domain);

        // The class is looked up by name on first use and cached in boundClass, which all
        // instances share.
        Class clazz = boundClass == null ? (boundClass = loadClass(CLASS_NAME)) : boundClass;
        this.domain.bind(clazz, this);
    }

    public void destroy()
    {
        Class clazz = boundClass == null ? (boundClass = loadClass(CLASS_NAME)) : boundClass;
        // Unbinds with the same key as the constructor; until this runs, the handler remains bound
        // to its domain.
        domain.unbind(clazz, this);
    }

    public void handle(UserLoginEvent event)
    {
        // No filtering: every login event received is passed on.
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
        // The key comes from the index modulo 5: index 6 gives 6 % 5 = 1, so key 109.
        for (int i = 0, length = chars.length; i < length; i++)
            chars[i] ^= (char) (i % 5 != 0 ? (i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 44 : 13 : 123 : 109) : 94);
        return new String(chars).intern();
    }

    private static char[] prepare(String string)
    {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 44;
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
