/*
 * Builds a workflow Context from an object's readable properties, turning each getter value into a
 * Variable named after its property. Properties are collected type by type: first those of one
 * class loaded by name, then long, int, short, byte and boolean. Variables are added in that
 * order.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.Event;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.Context;
import com.elrorio.util.workflow.Variable;

public class ContextBuilder
{
    public Context buildContext(Object value) throws Exception
    {
        int controlFlag = TriggerContainer.controlFlag;
        Context context = new Context();

        // The first type is resolved once and kept in the static propertyType for later calls.
        addReadableProperties(context, value, propertyType == null ? (propertyType = loadClass(CLASS_NAME)) : propertyType);
        addReadableProperties(context, value, long.class);
        addReadableProperties(context, value, int.class);
        addReadableProperties(context, value, short.class);
        addReadableProperties(context, value, byte.class);
        addReadableProperties(context, value, boolean.class);

        // A nonzero flag, read at the start, flips the shared static Event.controlToggle once per
        // built context.
        if (controlFlag != 0)
        {
            Event.controlToggle = !Event.controlToggle;
        }

        return context;
    }

    private void addReadableProperties(Context context, Object value, Class type) throws Exception
    {
        int controlFlag = TriggerContainer.controlFlag;
        // A null value throws NullPointerException at getClass, and an exception from a getter in
        // applyGet propagates to the caller.
        ObjectProperty[] readableProperties = ObjectProperty.getReadableProperties(value.getClass(), type);
        for (int i = 0; i < readableProperties.length; i++)
        {
            ObjectProperty property = readableProperties[i];
            Object propertyValue = property.applyGet(value);

            context.addVariable(new Variable(property.getName(), propertyValue));

            // With a nonzero flag, only the first matching property of each type is added.
            if (controlFlag != 0)
            {
                break;
            }
        }
    }

    private static final String CLASS_NAME;
    static Class propertyType;
    static
    {
        CLASS_NAME = decode(prepare(""));
    }

    private static String decode(char[] chars)
    {
        for (int i = 0, length = chars.length; i < length; i++)
            chars[i] ^= (char) (i % 5 != 0 ? (i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 93 : 29 : 91 : 19) : 45);
        return new String(chars).intern();
    }

    private static char[] prepare(String string)
    {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 93;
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
