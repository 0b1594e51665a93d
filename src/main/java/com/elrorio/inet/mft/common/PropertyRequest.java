package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks for the value of a named setting of the server (such as those of its
 * e-mail service).
 */
public class PropertyRequest extends Event {

    private final String name;
    private String value;

    public PropertyRequest(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setValue(String value) {
        // A null value is ignored, so a handler that does not know the setting cannot clear a
        // value or mark the request handled.
        if (value != null) {
            this.value = value;
            setHandled();
        }
    }

    /**
     * Gets the value found, or the given default when no handler knew the setting.
     */
    public String getValue(String defaultValue) {
        // Example: when no handler answered, getValue("x") returns "x".
        return value != null ? value : defaultValue;
    }

    /**
     * Returns this so getValue can be chained.
     */
    public PropertyRequest load() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((PropertyRequestListener) handler).propertyRequested(this);
    }
}
