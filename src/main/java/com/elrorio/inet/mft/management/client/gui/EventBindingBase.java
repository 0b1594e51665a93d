/*
 * Base for PropertyQueryEventHandler implementations that register themselves with an EventContext
 * on construction. The class they bind under is loaded by name when the first instance is built.
 * It is then cached in the static boundClass field, so later instances reuse it. activeCount is a
 * public static counter that this class never reads or writes.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public abstract class EventBindingBase
    implements PropertyQueryEventHandler
{

    protected final EventContext context;
    static Class boundClass;
    public static int activeCount;
    private static final String className = decodeString(toKeyChars(""));

    protected EventBindingBase(EventContext context)
    {
        Assert.notNull(context);
        this.context = context;
        // The context must be non-null; bind uses the cached boundClass and loads it only while
        // the field is still null.
        this.context.bind((boundClass != null ? boundClass : (boundClass = loadClass(className))), this);
    }

    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e)
        {
            // Wraps the checked ClassNotFoundException in a NoClassDefFoundError with the original
            // as its cause, so callers need no throws clause.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    private static char[] toKeyChars(String name)
    {
        char temp[] = name.toCharArray();
        if(temp.length == 1)
        {
            temp[0] ^= 0x17;
        }
        return temp;
    }

    // Reverses the XOR obfuscation of a string constant.
    private static String decodeString(char temp[])
    {
        // XORs each char in place with one of five keys selected by index modulo 5, then interns
        // the result.
        char _ch[] = temp;
        int _len = temp.length;
        for(int i = 0; i < _len; i++)
        {
            byte key;
            switch(i % 5)
            {
            case 0: // '\0'
                key = 39;
                break;

            case 1: // '\001'
                key = 62;
                break;

            case 2: // '\002'
                key = 27;
                break;

            case 3: // '\003'
                key = 113;
                break;

            default:
                key = 23;
                break;
            }
            _ch[i] ^= key;
        }

        return (new String(_ch)).intern();
    }

}
