/*
 * Supplies AbstractEventBinder with a single event class to accept and with a new
 * ReportCompletedHandler for each domain it is asked about.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.audit.reporting.ReportCompletedEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

public class CommandWorkflowFactory extends AbstractEventBinder
{
    public CommandWorkflowFactory(EventContext eventContext)
    {
        super(eventContext);
    }

    protected boolean matches(Class clazz)
    {
        // Compares by reference against a class loaded by name on first use and cached in
        // acceptedClass, so subclasses do not match; a missing class throws NoClassDefFoundError
        // from this call.
        return clazz == (acceptedClass == null ? (acceptedClass = loadClass(CLASS_NAME)) : acceptedClass);
    }

    protected TriggerContainer createHandler(Domain domain)
    {
        // A fresh handler on every call; nothing is cached or shared between domains here.
        return new ReportCompletedHandler(domain);
    }

    private static final String CLASS_NAME;
    static Class acceptedClass;
    static
    {
        CLASS_NAME = decode(prepare(""));
    }

    private static String decode(char[] chars)
    {
        for (int i = 0, length = chars.length; i < length; i++)
            chars[i] ^= (char) (i % 5 != 0 ? (i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 95 : 100 : 36 : 109) : 38);
        return new String(chars).intern();
    }

    private static char[] prepare(String string)
    {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 95;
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
