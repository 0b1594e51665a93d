/*
 * Abstract base for handlers that register themselves with an EventContext for one event class as
 * soon as they are constructed. That class is named by a string decoded once during static
 * initialization. The first constructor call loads it, and a static field caches it for every
 * later instance. Class-loading failures reach the caller unchanged through loadClass and rethrow.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public abstract class AbstractEventSubscriber implements ConfigurationEventHandler
{
    // member variables --------------------------------------------------------

    private final EventContext context;
    static Class eventClass;
    public static boolean enabled;
    private static final String encodedName;

    // constructors ------------------------------------------------------------

    protected AbstractEventSubscriber(EventContext context)
    {
        Assert.notNull(context);
        this.context = context;
        // Because the binding happens here, a subclass instance is registered with the context
        // before the subclass constructor body runs.
        this.context.bind((eventClass == null ? (eventClass = loadClass(encodedName)) : eventClass), this);
    }

    static
    {
        encodedName = xorDecode(toXorChars(""));
    }

    static Class loadClass(String name)
    {
        try
        {
            try
            {
                return Class.forName(name);
            }
            catch (ClassNotFoundException e)
            {
                throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
            }
        }
        catch (Throwable t)
        {
            throw (RuntimeException)rethrow(t);
        }
    }

    private static char[] toXorChars(String targetString)
    {
        char[] input = targetString.toCharArray();
        if (input.length == 1) input[0] ^= 19;
        return input;
    }

    private static String xorDecode(char[] input)
    {
        int n = input.length;
        for (int i = 0; n > i; i++)
        {
            // Each character is XORed with the key entry at index i % 5, so the key repeats every
            // five characters. Interning makes equal decoded strings the same instance.
            input[i] ^= new char[] {
                17,
                103,
                109,
                114,
                19
            }[(i % 5)];
        }
        return (new String(input)).intern();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
    {
        throw (T)t;
    }
}
