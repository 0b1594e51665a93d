/*
 * Turns a string key into text by firing a GetStringRequest in the given event context. The result
 * is formatted with a parameter, either stored on the object or given on each call.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class StringResource {
    private final EventContext context;
    private final String       key;
    private Object             parameter;

    public StringResource(EventContext context, String key) {
        this(context, key, null);
    }

    public StringResource(EventContext context, String key, Object parameter) {
        this.context = context;
        Assert.notNull(key);
        this.key = key;

        this.parameter = parameter;
    }

    public Object getParameter() {
        return parameter;
    }

    public void setParameter(Object parameter) {
        this.parameter = parameter;
    }

    public String toString(Object[] values) {
    	// The cast sends the whole array as one value to toString(Object). Without it, this method
    	// would call itself.
    	return toString((Object)values);
    }

    public String toString(Object value) {
        return getMessage(value);
    }

    public String toString() {
        return toString(parameter);
    }

    private String getMessage(Object value) {
        // With no context, the key itself is returned, so text is still produced without a lookup.
        return context != null ? new GetStringRequest(context, key).fire().getValue(value) : key;
    }

    public static boolean invertedRendering = false;
    public static boolean singlePass = false;
}
